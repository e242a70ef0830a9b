package rs.evvinor.swing.fields;

import rs.evvinor.db.PzEntity;

/**
 * An input field of the program: it holds a value, shows its state on an indicator, and may
 * name an entity (a foreign key) that a code-list dialog helps to choose.
 */
public interface PzField {

	Object getVal();

	void setVal(Object value);

	/** Shows the state (PzFieldIndikator.STATE_...) on the field's indicator. */
	void setState(int state);

	void setStateIndikator(PzFieldIndikator indikator);

	/**
	 * The value is the key of an entity of entityClass; when it names none, dialogClass (if
	 * showDialog) lets the user choose one, else msgNotFound (or a default) is shown.
	 */
	void setFKField(Class<? extends PzEntity> entityClass, Class<?> dialogClass, boolean showDialog,
			String msgNotFound);

	boolean isValueValid();

	boolean isEmpty();
}
