package rs.evvinor.swing;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.data.models.PzScrollableTableModelEntity;
import rs.evvinor.swing.data.models.PzTableModel;

/**
 * An entity table (PzTable) filled with the entities a database cursor returns.
 */
public class PzScrollableTableEntity extends PzTable {

	private static final long serialVersionUID = 1L;
	private final Class<? extends PzEntity> entityClass;

	/** Empty (no query of every entity of the class) until read. */
	public PzScrollableTableEntity(Class<? extends PzEntity> entityClass) {
		setModel(new PzTableModel(null, entityClass));
		this.entityClass = entityClass;
	}

	/** Shows the cursor's entities. */
	public void read(ScrollableCursor cursor) {
		List<PzEntity> entities = new ArrayList<PzEntity>();
		int size = cursor == null || cursor.isClosed() ? 0 : cursor.size();
		for (int row = 0; row < size; row++) {
			Object value = PzScrollableTableModelEntity.readRow(cursor, row);
			if (value instanceof PzEntity) {
				entities.add((PzEntity) value);
			}
		}
		setData(entities, entityClass);
	}
}
