package rs.evvinor.sifarnici.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * A code list: the rows of one table, narrowed by the text typed above them. Enter, a double
 * click or "Izaberi" chooses the row: it is left in PzTable.selectedEntity and the dialog
 * closes, the way the lookups of the fields and the parts' launchSifarnik read it.
 */
public abstract class PzDialogSifarnik extends PzDialog {

	private static final long serialVersionUID = 1L;
	protected final PzTable table = new PzTable();
	private final JTextField tfTrazi = new JTextField(25);
	private final Class<? extends PzEntity> entityClass;
	private final String[] properties;
	private final String[] headers;

	protected PzDialogSifarnik(Dialog parent, String title, Class<? extends PzEntity> entityClass, String[] properties, String[] headers) {
		super(parent);
		this.entityClass = entityClass;
		this.properties = properties;
		this.headers = headers;
		initGUI(title);
	}

	protected PzDialogSifarnik(Frame parent, String title, Class<? extends PzEntity> entityClass, String[] properties, String[] headers) {
		super(parent);
		this.entityClass = entityClass;
		this.properties = properties;
		this.headers = headers;
		initGUI(title);
	}

	private void initGUI(String title) {
		setTitle(title);
		setModal(true);
		setCloseOnEnter(true);
		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
		north.add(new JLabel("Traži:"));
		north.add(tfTrazi);
		JButton btnIzaberi = new JButton("Izaberi");
		btnIzaberi.addActionListener(e -> choose());
		JButton btnOdustani = new JButton("Odustani");
		btnOdustani.addActionListener(e -> dispose());
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(btnIzaberi);
		south.add(btnOdustani);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					choose();
				}
			}
		});
		KeyAdapter keys = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					e.consume();
					choose();
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					dispose();
				} else if (e.getSource() == tfTrazi && table.getRowCount() > 0
						&& (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP)) {
					int row = Math.max(0, Math.min(table.getRowCount() - 1,
							table.getSelectedRow() + (e.getKeyCode() == KeyEvent.VK_DOWN ? 1 : -1)));
					table.setRowSelectionInterval(row, row);
					table.scrollRectToVisible(table.getCellRect(row, 0, true));
				}
			}
		};
		table.addKeyListener(keys);
		tfTrazi.addKeyListener(keys);
		tfTrazi.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				narrow();
			}

			public void removeUpdate(DocumentEvent e) {
				narrow();
			}

			public void changedUpdate(DocumentEvent e) {
				narrow();
			}
		});
		setFirstComponentInFocus(tfTrazi);
		refresh();
		setSize(650, 450);
	}

	/** Reads the rows again. */
	public void refresh() {
		try {
			table.setFilter(new PropertyFilter());
			table.setData(loadRows(), entityClass);
			narrow();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/** The rows of the list: by default every row of the table, ordered by the first column. */
	protected List<? extends PzEntity> loadRows() {
		List<PzEntity> rows = new ArrayList<PzEntity>(PzEntityManager.selectAll(entityClass));
		rows.sort(Comparator.comparing(e -> String.valueOf(value(e, properties[0]))));
		return rows;
	}

	private void narrow() {
		String text = tfTrazi.getText().trim();
		table.setRowFilter(text.isEmpty() ? null : RowFilter.regexFilter("(?i)" + Pattern.quote(text)));
		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}
	}

	/** Leaves the selected row in PzTable.selectedEntity and closes the dialog. */
	protected void choose() {
		PzEntity entity = table.getSelectedEntity();
		if (entity != null) {
			PzTable.selectedEntity = entity;
			dispose();
		}
	}

	/** A bean property of the row (a path such as id.oznRj), null where it has none. */
	protected static Object value(Object row, String property) {
		try {
			return PropertyUtils.getProperty(row, property);
		} catch (Exception e) {
			return null;
		}
	}

	/** The window a code list opened from the component belongs to. */
	protected static Window ownerOf(Component component) {
		return component == null ? null : component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
	}

	/** Shows the code list modally over its owner and returns the row chosen, or null. */
	protected static PzEntity choose(PzDialogSifarnik dialog) {
		PzTable.selectedEntity = null;
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.restoreSize();
		dialog.setVisible(true);
		PzEntity entity = PzTable.selectedEntity;
		PzTable.selectedEntity = null;
		return entity;
	}

	/** The columns: the properties given, under their headers. */
	private class PropertyFilter implements PzEntityFilter {

		public Object[] getValues(PzEntity entity) {
			Object[] values = new Object[properties.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = value(entity, properties[i]);
			}
			return values;
		}

		public String[] getColumnNames() {
			return headers;
		}
	}
}
