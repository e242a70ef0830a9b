package rs.evvinor.db;

/**
 * Tells a table which columns to show for its entities and the values of one entity's row.
 */
public interface PzEntityFilter {

	Object[] getValues(PzEntity entity);

	String[] getColumnNames();
}
