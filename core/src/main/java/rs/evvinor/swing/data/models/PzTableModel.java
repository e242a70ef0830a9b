package rs.evvinor.swing.data.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.swing.PzGenericTableDialog.FieldFilter;
import rs.evvinor.swing.event.PzTableCheckboxListener;

/**
 * The model of an entity table: one row per entity of its list (the list itself, so that changes
 * to it show after fireTableDataChanged), the columns those of its filter (without one, the
 * entity class's own fields), with a column of check boxes where one is set. Subclasses that
 * compute their own columns override getColumnCount, getColumnName and getValueAt.
 */
public class PzTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	protected List<PzEntity> entities = new ArrayList<PzEntity>();
	protected Class<?> entityClass;
	private PzEntityFilter filter;
	private int checkboxColumn = -1;
	private final Set<PzEntity> checked = Collections.newSetFromMap(new IdentityHashMap<PzEntity, Boolean>());
	private final List<PzTableCheckboxListener> checkboxListeners = new ArrayList<PzTableCheckboxListener>();

	public PzTableModel() {
	}

	@SuppressWarnings("unchecked")
	public PzTableModel(List<?> data, Class<?> entityClass) {
		setData((List<? extends PzEntity>) data, entityClass);
	}

	/** Shows the entities of the list (not a copy). */
	@SuppressWarnings("unchecked")
	public void setData(List<? extends PzEntity> data, Class<?> entityClass) {
		this.entities = data == null ? new ArrayList<PzEntity>() : (List<PzEntity>) data;
		if (entityClass != null && entityClass != this.entityClass) {
			this.entityClass = entityClass;
			if (filter instanceof FieldFilter) {
				filter = null;
			}
		}
		checked.clear();
		fireTableStructureChanged();
	}

	public List<PzEntity> getEntities() {
		return entities;
	}

	public PzEntity getEntity(int row) {
		return entities.get(row);
	}

	public Class<?> getEntityClass() {
		return entityClass;
	}

	public void setFilter(PzEntityFilter filter) {
		this.filter = filter;
		fireTableStructureChanged();
	}

	/** The filter, or the one of the entity class's own fields. */
	public PzEntityFilter getFilter() {
		if (filter == null && entityClass != null && entityClass != PzEntity.class && !entityClass.isInterface()) {
			filter = ownColumns(entityClass) ? new PzEntityFilter() {
				public Object[] getValues(PzEntity entity) {
					return entity.getValues();
				}

				public String[] getColumnNames() {
					return columnNames(entityClass);
				}
			} : new FieldFilter(entityClass);
		}
		if (filter == null && !entities.isEmpty()) {
			filter = new FieldFilter(entities.get(0).getClass());
		}
		return filter;
	}

	/** The index of the column of that name (case ignored), or -1. */
	public int getColumnIndexByName(String name) {
		for (int i = 0; i < getColumnCount(); i++) {
			if (name.equalsIgnoreCase(getColumnName(i))) {
				return i;
			}
		}
		return -1;
	}

	// ---- check boxes

	/** Whether the entity class names its columns itself (PzEntity.getColumnNames, getValues). */
	private static boolean ownColumns(Class<?> entityClass) {
		try {
			return entityClass.getMethod("getColumnNames").getDeclaringClass() != PzEntity.class;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	private static String[] columnNames(Class<?> entityClass) {
		try {
			return ((PzEntity) entityClass.getConstructor().newInstance()).getColumnNames();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A column of check boxes at that index, before the filter's columns from there on (-1: none). */
	public void setCheckboxColumn(int checkboxColumn) {
		this.checkboxColumn = checkboxColumn;
		fireTableStructureChanged();
	}

	public int getCheckboxColumn() {
		return checkboxColumn;
	}

	public boolean isChecked(int row) {
		return row >= 0 && row < entities.size() && checked.contains(entities.get(row));
	}

	/** Ticks or clears the row's box and tells the listeners when it changes. */
	public void setChecked(int row, boolean check) {
		PzEntity entity = entities.get(row);
		if (check ? checked.add(entity) : checked.remove(entity)) {
			if (checkboxColumn >= 0) {
				fireTableCellUpdated(row, checkboxColumn);
			}
			for (PzTableCheckboxListener listener : checkboxListeners) {
				listener.valueChanged(row, entity, check);
			}
		}
	}

	/** The entities of the checked rows, in the list's order. */
	public List<PzEntity> getCheckedEntities() {
		List<PzEntity> result = new ArrayList<PzEntity>();
		for (PzEntity entity : entities) {
			if (checked.contains(entity)) {
				result.add(entity);
			}
		}
		return result;
	}

	public void addCheckboxListener(PzTableCheckboxListener listener) {
		checkboxListeners.add(listener);
	}

	// ---- the table model

	public int getRowCount() {
		return entities == null ? 0 : entities.size();
	}

	private int filterColumn(int column) {
		return checkboxColumn >= 0 && column > checkboxColumn ? column - 1 : column;
	}

	/** The number of columns the table was last told of. */
	private int shownColumns = -1;

	@Override
	public void fireTableStructureChanged() {
		shownColumns = getColumnCount();
		super.fireTableStructureChanged();
	}

	/** A list that was empty had no columns: its first row brings them. */
	@Override
	public void fireTableDataChanged() {
		if (getColumnCount() != shownColumns) {
			fireTableStructureChanged();
		} else {
			super.fireTableDataChanged();
		}
	}

	public int getColumnCount() {
		PzEntityFilter f = getFilter();
		return (f == null ? 0 : f.getColumnNames().length) + (checkboxColumn >= 0 ? 1 : 0);
	}

	@Override
	public String getColumnName(int column) {
		return column == checkboxColumn ? "" : getFilter().getColumnNames()[filterColumn(column)];
	}

	public Object getValueAt(int row, int column) {
		if (column == checkboxColumn) {
			return isChecked(row);
		}
		return getFilter().getValues(entities.get(row))[filterColumn(column)];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == checkboxColumn;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column == checkboxColumn) {
			setChecked(row, Boolean.TRUE.equals(value));
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (column == checkboxColumn) {
			return Boolean.class;
		}
		Object value = getRowCount() == 0 ? null : getValueAt(0, column);
		return value == null ? Object.class : value.getClass();
	}
}
