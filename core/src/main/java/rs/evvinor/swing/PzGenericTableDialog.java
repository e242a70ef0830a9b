/*
 * Builds a modal dialog around a PzTable of the given entities, lets the user select rows, and
 * returns them once the dialog closes. The columns come either from the filter passed in or from
 * FieldFilter. FieldFilter reflects over the entity class's non-static fields, splits an
 * embeddable field into one column per inner field, and reads each cell by following that field
 * path. The single-result overload calls the list version with no preselected row.
 */
package rs.evvinor.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Embeddable;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;

/**
 * Lets the user choose entities from a list. Without a filter the columns are the entity's own
 * fields (those of its embedded key spelled out).
 */
public class PzGenericTableDialog {

	/**
	 * The rows the user selected (several with Ctrl or Shift), or null on "Odustani"; the row at
	 * selectedIndex is selected at the start.
	 */
	public static List<PzEntity> showDialog(Component parent, Class<?> entityClass, List<? extends PzEntity> data,
			String title, String text, int selectedIndex, PzEntityFilter filter) {
		// The owner is the parent's window, or the parent itself when it is a window. A null
		// parent gives a dialog with no owner.
		Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		if (parent instanceof Window) {
			owner = (Window) parent;
		}
		final JDialog dialog = new JDialog(owner, title, JDialog.DEFAULT_MODALITY_TYPE);
		final PzTable table = new PzTable();
		table.setFilter(filter != null ? filter : new FieldFilter(entityClass));
		table.getEntityModel().setData(data, entityClass);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// An index outside 0..size-1 leaves nothing selected. For example, the -1 passed by the
		// single-result overload selects no row.
		if (selectedIndex >= 0 && selectedIndex < data.size()) {
			table.setRowSelectionInterval(selectedIndex, selectedIndex);
		}
		// This one-element list holds the answer, because the lambda cannot assign a local
		// variable. It stays empty on "Odustani" or when the window is closed, which lets null be
		// told apart from an empty selection.
		final List<List<PzEntity>> result = new ArrayList<List<PzEntity>>();
		JButton btnOk = new JButton("U redu");
		btnOk.addActionListener(e -> {
			result.add(table.getSelectedEntities());
			dialog.dispose();
		});
		JButton btnOdustani = new JButton("Odustani");
		btnOdustani.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOk);
		buttons.add(btnOdustani);
		dialog.getContentPane().add(new JLabel(text), BorderLayout.NORTH);
		dialog.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.setSize(500, 350);
		dialog.setLocationRelativeTo(parent);
		// Because the dialog is modal, this call blocks until a button disposes it.
		dialog.setVisible(true);
		return result.isEmpty() ? null : result.get(0);
	}

	/** The one row the user chose (the first of several), or null on "Odustani" or when none was chosen. */
	public static PzEntity showDialog(Component parent, Class<?> entityClass, List<? extends PzEntity> data,
			String title, String text, PzEntityFilter filter) {
		List<PzEntity> chosen = showDialog(parent, entityClass, data, title, text, -1, filter);
		return chosen == null || chosen.isEmpty() ? null : chosen.get(0);
	}

	/** The columns of an entity's own fields. */
	public static class FieldFilter implements PzEntityFilter {

		private final List<Field[]> paths = new ArrayList<Field[]>();

		public FieldFilter(Class<?> entityClass) {
			for (Field field : fields(entityClass)) {
				if (field.getType().isAnnotationPresent(Embeddable.class)) {
					for (Field inner : fields(field.getType())) {
						paths.add(new Field[] {field, inner});
					}
				} else if (!Collection.class.isAssignableFrom(field.getType())) {
					paths.add(new Field[] {field});
				}
			}
		}

		private static List<Field> fields(Class<?> c) {
			List<Field> fields = new ArrayList<Field>();
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && !field.getName().startsWith("_")) {
					// Making the field accessible lets getValues read private fields.
					field.setAccessible(true);
					fields.add(field);
				}
			}
			return fields;
		}

		public Object[] getValues(PzEntity entity) {
			Object[] values = new Object[paths.size()];
			for (int i = 0; i < values.length; i++) {
				try {
					Object value = entity;
					for (Field field : paths.get(i)) {
						// A null link in a path gives a null cell instead of an exception. For
						// example, the path {key, code} on an entity whose key is null yields
						// null.
						value = value == null ? null : field.get(value);
					}
					values[i] = value;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			return values;
		}

		public String[] getColumnNames() {
			String[] names = new String[paths.size()];
			for (int i = 0; i < names.length; i++) {
				// A column is named after the last field of its path, so the columns of an
				// embedded key carry the inner field names.
				names[i] = paths.get(i)[paths.get(i).length - 1].getName();
			}
			return names;
		}
	}
}
