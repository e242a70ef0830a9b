package rs.evvinor.swing;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceUnitUtil;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.swing.data.models.PzTableModel;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.event.PzTablePropertyListener;

/**
 * A table of entities (its model a PzTableModel): its filter gives the columns and each entity's
 * row. It shows the list it is given (changes to that list show after refreshData), adds, changes
 * and removes rows with or without the database (a change not yet committed is undone by
 * rollBack), and can have a column of check boxes.
 */
public class PzTable extends PzAbstractTable {

	private static final long serialVersionUID = 1L;
	/** The entity chosen last with Enter in a table of a dialog that closes on Enter. */
	public static PzEntity selectedEntity;
	private String query;
	/** Undoes the last insert, update or remove until it is committed. */
	private Runnable pending;
	private PzTablePropertyListener propertyListener;
	/** The entities deleted in a transaction whose rows wait for commitRemove. */
	private final List<PzEntity> removed = new ArrayList<PzEntity>();

	public PzTable() {
		setModel(new PzTableModel());
	}

	/** Shows every entity of the class (refreshData reads them anew). */
	public PzTable(Class<? extends PzEntity> entityClass) {
		setModel(new PzTableModel(null, entityClass));
		queryDB("SELECT e FROM " + entityClass.getSimpleName() + " e");
	}

	public PzTable(List<? extends PzEntity> data, Class<? extends PzEntity> entityClass) {
		setModel(new PzTableModel());
		setData(data, entityClass);
	}

	/** The table's model; one is put in place when the table has another kind. */
	public PzTableModel getEntityModel() {
		if (!(getModel() instanceof PzTableModel)) {
			setModel(new PzTableModel());
		}
		return (PzTableModel) getModel();
	}

	private List<PzEntity> entities() {
		return getEntityModel().getEntities();
	}

	public void setFilter(PzEntityFilter filter) {
		getEntityModel().setFilter(filter);
	}

	public PzEntityFilter getFilter() {
		return getEntityModel().getFilter();
	}

	/** Shows the entities of the list, one row each, in the columns of the filter. */
	public void setData(List<? extends PzEntity> data, Class<? extends PzEntity> entityClass) {
		getEntityModel().setData(data, entityClass);
		query = null;
		pending = null;
		packAll();
		calculateFields();
	}

	/** Shows the entities the JPQL query returns; refreshData runs it again. */
	@SuppressWarnings("unchecked")
	public void queryDB(String jpql) {
		setData(PzEntityManager.getList(jpql), null);
		query = jpql;
	}

	/** Shows the list's entities anew (those of the query again, where the table has one); the selected row stays selected. */
	@SuppressWarnings("unchecked")
	public void refreshData() {
		int row = getSelectedRow();
		if (query != null) {
			String q = query;
			setData(PzEntityManager.getList(q), null);
			query = q;
		} else {
			getEntityModel().fireTableDataChanged();
			calculateFields();
		}
		if (row != -1 && row < getRowCount()) {
			setRowSelectionInterval(row, row);
		}
	}

	public int getDataSize() {
		return entities().size();
	}

	/** The table's entities (a Vector that callers take as a list of their entity class). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T extends PzEntity> Vector<T> getAllEntities() {
		List<PzEntity> entities = entities();
		return entities instanceof Vector ? (Vector) entities : new Vector(entities);
	}

	/** The entity of the table's row (as shown). */
	public PzEntity getEntity(int row) {
		return entities().get(convertRowIndexToModel(row));
	}

	/** The entity of the selected row, or null. */
	public PzEntity getSelectedEntity() {
		int row = getSelectedRow();
		return row == -1 ? null : getEntity(row);
	}

	/** The entities of the selected rows. */
	public List<PzEntity> getSelectedEntities() {
		List<PzEntity> selected = new ArrayList<PzEntity>();
		for (int row : getSelectedRows()) {
			selected.add(getEntity(row));
		}
		return selected;
	}

	/** Enter in a dialog that closes on Enter chooses the row and closes it; else the enter action. */
	@Override
	protected void onEnter() {
		PzDialog dialog = PzDialog.getDialogOf(this);
		if (dialog != null && dialog.isCloseOnEnter()) {
			if (getSelectedEntity() != null) {
				selectedEntity = getSelectedEntity();
				dialog.dispose();
			}
			return;
		}
		super.onEnter();
	}

	// ---- rows in and out

	/** Adds the entity as the last row, selected, without the database. */
	public void insertGUI(final PzEntity entity) {
		final List<PzEntity> entities = entities();
		entities.add(entity);
		final int index = entities.size() - 1;
		fireChanged();
		selectModelRow(index);
		if (propertyListener != null) {
			propertyListener.entityAdded(entity);
		}
		pending = () -> {
			entities.remove(index);
			fireChanged();
			if (propertyListener != null) {
				propertyListener.entityRemoved(entity);
			}
		};
	}

	/**
	 * Persists the entity in the caller's transaction and adds its row; a document is saved as
	 * PzDokumentManager saves it (its id, users and row in table dokument).
	 */
	public void insert(PzEntity entity, EntityManager em) {
		if (entity instanceof rs.evvinor.db.PzDokument) {
			try {
				rs.evvinor.db.PzDokumentManager.getInstance().snimiDokument((rs.evvinor.db.PzDokument) entity, false, null, em);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		} else {
			em.persist(entity);
		}
		insertGUI(entity);
	}

	/**
	 * Adds the entity's row; with persist it is first stored in a transaction of its own (a
	 * document through the document manager, which gives it its id). Returns whether it was
	 * stored (a failure is shown).
	 */
	public boolean insert(PzEntity entity, boolean persist) {
		if (persist) {
			EntityManager em = PzEntityManager.getEm();
			try {
				em.getTransaction().begin();
				if (entity instanceof rs.evvinor.db.PzDokument) {
					rs.evvinor.db.PzDokumentManager.getInstance().snimiDokument((rs.evvinor.db.PzDokument) entity, false, null, em);
				} else {
					em.persist(entity);
				}
				em.getTransaction().commit();
			} catch (Exception e) {
				rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler.handle(this, e);
				return false;
			} finally {
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
				em.close();
			}
		}
		insertGUI(entity);
		return true;
	}

	/** Puts the entity in the selected row's place, without the database. */
	public void updateSelectedEntityGUI(PzEntity entity) {
		int row = getSelectedRow();
		if (row == -1) {
			return;
		}
		final List<PzEntity> entities = entities();
		final int index = convertRowIndexToModel(row);
		final boolean wasChecked = getEntityModel().isChecked(index);
		final PzEntity old = entities.set(index, entity);
		if (wasChecked) {
			getEntityModel().setChecked(index, true);
		}
		fireChanged();
		selectModelRow(index);
		pending = () -> {
			entities.set(index, old);
			fireChanged();
		};
	}

	/** Shows the entity in that row (selecting it); with merge it is first stored in a transaction of its own. */
	public void update(int row, PzEntity entity, boolean merge) {
		getSelectionModel().setSelectionInterval(row, row);
		updateSelectedEntity(entity, merge);
	}

	/** Merges the entity in the caller's transaction and shows it in the selected row. */
	public void updateSelectedEntity(PzEntity entity, EntityManager em) {
		em.merge(entity);
		updateSelectedEntityGUI(entity);
	}

	/** Shows the entity in the selected row; with merge it is first stored in a transaction of its own. Returns true. */
	public boolean updateSelectedEntity(PzEntity entity, boolean merge) {
		if (merge) {
			EntityManager em = PzEntityManager.getEm();
			try {
				em.getTransaction().begin();
				em.merge(entity);
				em.getTransaction().commit();
			} finally {
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
				em.close();
			}
		}
		updateSelectedEntityGUI(entity);
		return true;
	}

	/** Removes the row (as shown), without the database. */
	public void removeGUI(int row) {
		if (row < 0 || row >= getRowCount()) {
			return;
		}
		final List<PzEntity> entities = entities();
		final int index = convertRowIndexToModel(row);
		final boolean wasChecked = getEntityModel().isChecked(index);
		if (wasChecked) {
			getEntityModel().setChecked(index, false);
		}
		final PzEntity old = entities.remove(index);
		fireChanged();
		if (!entities.isEmpty()) {
			selectModelRow(Math.min(index, entities.size() - 1));
		}
		if (propertyListener != null) {
			propertyListener.entityRemoved(old);
		}
		pending = () -> {
			entities.add(index, old);
			if (wasChecked) {
				getEntityModel().setChecked(index, true);
			}
			fireChanged();
			if (propertyListener != null) {
				propertyListener.entityAdded(old);
			}
		};
	}

	public void removeSelectedEntityGUI() {
		removeGUI(getSelectedRow());
	}

	/**
	 * Removes the selected row, after asking the user when confirm; with removeFromDb the entity
	 * is deleted first in a transaction of its own. Returns whether the row was removed.
	 */
	public boolean removeSelectedEntity(boolean confirm, boolean removeFromDb) {
		PzEntity entity = getSelectedEntity();
		if (entity == null || (confirm && !confirmed())) {
			return false;
		}
		if (removeFromDb) {
			EntityManager em = PzEntityManager.getEm();
			try {
				em.getTransaction().begin();
				remove(em, entity);
				em.getTransaction().commit();
			} finally {
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
				em.close();
			}
		}
		removeSelectedEntityGUI();
		return true;
	}

	/**
	 * Deletes the selected row's entity in the caller's transaction, after asking when confirm;
	 * the row leaves the table at commitRemove (rollBack keeps it). Returns whether it was deleted.
	 */
	public boolean removeSelectedEntity(boolean confirm, EntityManager em) {
		return remove(getSelectedRow(), confirm, em);
	}

	/** The same for the row (as shown). */
	public boolean remove(int row, boolean confirm, EntityManager em) {
		if (row < 0 || row >= getRowCount() || (confirm && !confirmed())) {
			return false;
		}
		PzEntity entity = getEntity(row);
		remove(em, entity);
		removed.add(entity);
		return true;
	}

	/**
	 * Removes the row that holds the entity of the class with that key (looked for first at the
	 * row index); with removeFromDb it is deleted first in a transaction of its own. Returns
	 * whether such a row was found.
	 */
	public boolean remove(int row, Class<?> entityClass, Object id, boolean removeFromDb) {
		PersistenceUnitUtil util = PzEntityManagerFactory.getInstance().getEmf().getPersistenceUnitUtil();
		List<PzEntity> entities = entities();
		int index = -1;
		if (row >= 0 && row < entities.size() && holds(util, entities.get(row), entityClass, id)) {
			index = row;
		}
		for (int i = 0; i < entities.size() && index == -1; i++) {
			if (holds(util, entities.get(i), entityClass, id)) {
				index = i;
			}
		}
		if (index == -1) {
			return false;
		}
		if (removeFromDb) {
			EntityManager em = PzEntityManager.getEm();
			try {
				em.getTransaction().begin();
				remove(em, entities.get(index));
				em.getTransaction().commit();
			} finally {
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
				em.close();
			}
		}
		removeGUI(convertRowIndexToView(index));
		return true;
	}

	private static boolean holds(PersistenceUnitUtil util, PzEntity entity, Class<?> entityClass, Object id) {
		return entityClass.isInstance(entity) && id != null && id.equals(util.getIdentifier(entity));
	}

	private boolean confirmed() {
		return JOptionPane.showConfirmDialog(this, "Da li ste sigurni?", "Brisanje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/** Deletes the entity (found again by its key when it is not managed) in the transaction of em. */
	static void remove(EntityManager em, PzEntity entity) {
		Object id = em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
		Object managed = em.contains(entity) ? entity : id == null ? null : em.find(entity.getClass(), id);
		if (managed != null) {
			em.remove(managed);
		}
	}

	/** The last insert is final. */
	public void commitInsert() {
		pending = null;
		calculateFields();
	}

	/** The last update is final. */
	public void commitUpdate() {
		pending = null;
		calculateFields();
	}

	/** The removes are final: the rows deleted in a transaction leave the table. */
	public void commitRemove() {
		pending = null;
		if (!removed.isEmpty()) {
			entities().removeAll(removed);
			removed.clear();
			fireChanged();
		}
		calculateFields();
	}

	/** Undoes the last insert, update or remove that was not committed. */
	public void rollBack() {
		removed.clear();
		if (pending != null) {
			Runnable undo = pending;
			pending = null;
			undo.run();
		}
	}

	private void fireChanged() {
		getEntityModel().fireTableDataChanged();
		calculateFields();
	}

	private void selectModelRow(int index) {
		if (index < 0 || index >= entities().size()) {
			return;
		}
		int row = convertRowIndexToView(index);
		if (row != -1) {
			setRowSelectionInterval(row, row);
			scrollRectToVisible(getCellRect(row, 0, true));
		}
	}

	/** Told of each row the table gains or loses. */
	public void setPropertyListener(PzTablePropertyListener propertyListener) {
		this.propertyListener = propertyListener;
	}

	// ---- check boxes

	/** A column of check boxes at that model index, before the filter's columns from there on. */
	public void setCheckboxColumn(int column) {
		getEntityModel().setCheckboxColumn(column);
	}

	/** The same; the key switches the selected rows' boxes. */
	public void setCheckboxColumn(int column, KeyStroke switchKey) {
		setCheckboxColumn(column, switchKey, null, null, null);
	}

	/** The same; the keys switch the selected rows' boxes, check all, clear all and invert all. */
	public void setCheckboxColumn(int column, KeyStroke switchKey, KeyStroke checkAllKey, KeyStroke unCheckAllKey, KeyStroke inverseKey) {
		setCheckboxColumn(column);
		bind(switchKey, "pzSwitch", this::switchIt);
		bind(checkAllKey, "pzCheckAll", this::checkAll);
		bind(unCheckAllKey, "pzUnCheckAll", this::unCheckAll);
		bind(inverseKey, "pzInverseCheck", this::inverseCheck);
	}

	private void bind(KeyStroke key, String name, final Runnable action) {
		if (key == null) {
			return;
		}
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, name);
		getActionMap().put(name, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				action.run();
			}
		});
	}

	public int getCheckboxColumn() {
		return getEntityModel().getCheckboxColumn();
	}

	public boolean isRowChecked(int row) {
		return row >= 0 && row < getRowCount() && getEntityModel().isChecked(convertRowIndexToModel(row));
	}

	public void setRowChecked(int row, boolean check) {
		if (row >= 0 && row < getRowCount()) {
			getEntityModel().setChecked(convertRowIndexToModel(row), check);
		}
	}

	/** Switches the boxes of the selected rows. */
	public void switchIt() {
		for (int row : getSelectedRows()) {
			setRowChecked(row, !isRowChecked(row));
		}
	}

	public void checkAll() {
		for (int i = 0; i < entities().size(); i++) {
			getEntityModel().setChecked(i, true);
		}
	}

	public void unCheckAll() {
		for (int i = 0; i < entities().size(); i++) {
			getEntityModel().setChecked(i, false);
		}
	}

	public void inverseCheck() {
		for (int i = 0; i < entities().size(); i++) {
			getEntityModel().setChecked(i, !getEntityModel().isChecked(i));
		}
	}

	/** The entities of the checked rows, in the list's order (raw, as getAllEntities). */
	@SuppressWarnings("rawtypes")
	public Vector getCheckedEntities() {
		return new Vector<PzEntity>(getEntityModel().getCheckedEntities());
	}

	public void addCheckboxListener(PzTableCheckboxListener listener) {
		getEntityModel().addCheckboxListener(listener);
	}
}
