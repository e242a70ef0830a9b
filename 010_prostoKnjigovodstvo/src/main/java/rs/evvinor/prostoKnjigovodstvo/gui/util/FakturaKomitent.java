/*
 * A modal Swing dialog that lists rows in a table and returns the record the user picks, either
 * with Enter or with the confirm button. The three-argument `showDialog` builds the dialog and
 * blocks in `setVisible` until the dialog is disposed. It then takes the result from the static
 * `selectedEntity` field, which the Enter action or `btnOKactionPerformed` filled, and resets that
 * field. The chosen row's id and type are loaded through `PzEntityManager.find` as a `Faktura` or
 * a `Kalkulacija`. When `filterColumn` is not -1, an F2 toggle hides rows whose amount in that
 * column is not above zero.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RowFilter;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;

public class FakturaKomitent extends PzDialog {

	private static final long serialVersionUID = -4959628915374594247L;
	private Class<?> entityClass;
	private PzEntityFilter filter;
	private List<?> list;
	/**
	 * Static, so every instance shares it. It is written just before `dispose`, then read and
	 * reset to null by `showDialog` once the modal `setVisible` returns. If the user closes the
	 * dialog without confirming, it stays null and `showDialog` returns null.
	 */
	private static Object selectedEntity;
	private PzPanel pnlContent;
	private PzButton btnOK;
	private PzPanelHeader header;
	private JScrollPane scp;
	private JPanel panel;
	private PzTable table;
	private PzButton btnFilter;
	/**
	 * A model column index, read by the row filter and by `initGUI`. The value -1 keeps the filter
	 * button off the panel. The no-argument constructor leaves it at 0, so the button is shown.
	 */
	private int filterColumn;
	private String[] columnNames;
	
	public FakturaKomitent() {
		super();
		initGUI();
	}
	
	public FakturaKomitent(PzDialog parent, List<?> list, Class<?> type, int filterColumn, PzEntityFilter filter) {
		setId(parent.getClass().getName() + this.getClass().getName());
	}
	
	public FakturaKomitent(PzDialog parent, List<?> list, String[] columnNames, int filterColumn) {
		super(parent);
		// These fields must be assigned before `initGUI`, which reads `filterColumn`, and before
		// `instantiateTable`, which reads `list` and `columnNames`.
		this.filterColumn = filterColumn;
		this.list = list;
		this.columnNames = columnNames;
		// The order matters: `initGUI` creates `scp` and `pnlContent`, which `instantiateTable`
		// and `paintPanel` then use.
		initGUI();
		instantiateTable();
		paintPanel();
	}
	
	private void instantiateTable() {
		
		if (entityClass == null) {
			table = new PzTable();
			// Each list element must already be an `Object[]` row, or the cast throws. An empty
			// list gives an empty table with no row selected.
			Object[][] niz = new Object[list.size()][];
			for (int i = 0; i < list.size(); i++) {
				niz[i] = (Object[]) list.get(i);
			}
			table.setModel(new DefaultTableModel(niz, columnNames));
			// Selecting the first row up front lets Enter confirm at once without a click. For
			// example, with 3 rows, Enter picks row 0.
			if (table.getRowCount() > 0) {
				table.setRowSelectionInterval(0, 0);
			}
			
			// Enter does the same as the confirm button: it stores the picked entity, reports any
			// failure, and closes the dialog in every case.
			table.setEnterAction(new AbstractAction() {

				private static final long serialVersionUID = 833766127922040169L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						selectedEntity = getSelectedEntity();
					} catch (Exception ex) {
						PzMysqlExceptionHandler.handle(FakturaKomitent.this, ex);
					}
					dispose();
				}
			});
			
			// These columns are hidden only from the view. `getSelectedEntity` reads its values
			// through the model by index.
			table.hideColumnByName("ID");
			table.hideColumnByName("TIP");
			
			scp.setViewportView(table);
			return;
		}
		
		
		table = new PzTable();
		table.setFilter(filter);
		table.setId(entityClass.getName());

		table.setData((List) list, (Class) entityClass);

		table.setEnterAction(new AbstractAction() {
			
			private static final long serialVersionUID = 833766127922040169L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selectedEntity = table.getSelectedEntity();
				dispose();
			}
		});
		
		scp.setViewportView(table);
	}
	
	/**
	 * Converts the selected view row to a model row, so a sorted or filtered view still maps to
	 * the right record. It reads an `Integer` id from model column 5 and a `String` type from
	 * column 6. "FAKTURA" selects `Faktura` and "RACUN_DOBAVLJACA" selects `Kalkulacija`, then the
	 * entity is loaded by that id.
	 */
	private Object getSelectedEntity() throws Exception {
		Integer iddok = (Integer)table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 5);
		String tip = (String)table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 6);
		Class<?> dokumentClass = null;

		if (tip.equals("FAKTURA")) {
			dokumentClass = Faktura.class;
		} else if (tip.equals("RACUN_DOBAVLJACA")) {
			dokumentClass = Kalkulacija.class;
		}
		return PzEntityManager.find(dokumentClass, iddok);
	}
	
	/**
	 * Uses the session's "gradient" parameter when one is set; otherwise it uses the library
	 * default.
	 */
	private void paintPanel() {
		pnlContent.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			pnlContent.setGradient((PzGradient)getSession().getParameter("gradient"));
		} else {
			pnlContent.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}
	
	private void initGUI() {
		
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);

			pnlContent = new PzPanel();
			GridBagLayout gbl_pnlContent = new GridBagLayout();
			pnlContent.setBorder(new EmptyBorder(10, 10, 10, 10));
			getContentPane().add(pnlContent, BorderLayout.CENTER);
			// One 450-wide column with rows for the header, the table and the button bar. Only the
			// table row has a weight, so only it grows when the dialog is resized.
			gbl_pnlContent.columnWidths = new int[] {450, 0};
			gbl_pnlContent.rowHeights = new int[] {20, 0, 0, 0};
			gbl_pnlContent.columnWeights = new double[]{1.0, Double.MIN_VALUE};
			gbl_pnlContent.rowWeights = new double[]{0.0, 0.1, 0.0, Double.MIN_VALUE};
			pnlContent.setLayout(gbl_pnlContent);
			
			scp = new JScrollPane();
			GridBagConstraints gbc_scp = new GridBagConstraints();
			gbc_scp.fill = GridBagConstraints.BOTH;
			gbc_scp.insets = new Insets(0, 0, 5, 0);
			gbc_scp.gridx = 0;
			gbc_scp.gridy = 0;
			
			// The scroll pane sits in row 1, between the header in row 0 and the right-aligned
			// button bar in row 2.
			pnlContent.add(scp, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
			panel = new PzPanel();
			FlowLayout flowLayout = (FlowLayout) panel.getLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			GridBagConstraints gbc_panel = new GridBagConstraints();
			gbc_panel.fill = GridBagConstraints.VERTICAL;
			gbc_panel.gridx = 0;
			gbc_panel.gridy = 1;
			panel.setOpaque(false);
			
			pnlContent.add(panel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
			
			btnFilter = new PzButton();
			btnFilter.addActionListener(new AbstractAction() {
				private static final long serialVersionUID = 3318845716154167778L;

				@Override
				public void actionPerformed(ActionEvent e) {
					btnFilteractionPerformed(e);
				}
			});
			
			btnFilter.setIcon(new ImageIcon(FakturaKomitent.class
					.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/find.png")));
			btnFilter.setText("Filter: samo neplaćeni (F2)");
			// The action command holds the toggle state: "samo_neplacene" means the next press
			// applies the filter, and "sve" means it removes it.
			btnFilter.setActionCommand("samo_neplacene");
			btnFilter.setShortcut("F2");

			// This relies on the constructor having set `filterColumn` before calling `initGUI`.
			if (filterColumn != -1) {
				panel.add(btnFilter);
			}

			btnOK = new PzButton();
			panel.add(btnOK);
			btnOK.setText("Potvrdi (ENTER)");
			btnOK.setIcon(new ImageIcon(FakturaKomitent.class.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/check.png")));
			btnOK.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					btnOKactionPerformed(e);
				}
			});
			btnOK.setName("btnOK");
			header = new PzPanelHeader();
			pnlContent.add(header, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			header.setName("header");
			header.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/prostoKnjigovodstvo/resource/img/row.png")));
			header.setOpaque(false);
			
			// Only a starting size; `showDialog` then calls `restoreSize`.
			setSize(782, 416);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}
	
	private void setHeaderTitle(String title, String subtitle) {
		header.setTitle(title);
		header.setText(subtitle);
	}
	/**
	 * Because of `finally`, the dialog closes even when the lookup fails. `selectedEntity` then
	 * keeps its previous value, normally the null that `showDialog` left.
	 */
	protected void btnOKactionPerformed(ActionEvent e) {
		try {
			selectedEntity = getSelectedEntity();
		} catch (Exception ex) {
			PzMysqlExceptionHandler.handle(this, ex);
		} finally {
			dispose();
		}
	}
	
	public static PzEntity showDialog(PzDialog parent, Class<?> type, List<?> list, String title, String text, int filterColumn, PzEntityFilter filter) {
		FakturaKomitent dlg = new FakturaKomitent(parent, list, type, filterColumn, filter);
		dlg.setHeaderTitle(title, text);
		dlg.setModal(true);
		dlg.setLocationRelativeTo(parent);
		dlg.setId(type.getName());
		dlg.restoreSize();
		dlg.setVisible(true);
		PzEntity retVal = (PzEntity) selectedEntity;
		selectedEntity = null;
		return retVal;
	}
	
	/**
	 * Sets the id "FAKTURE_KOMITENTA" before `restoreSize`. After `setVisible` returns, it takes
	 * the shared result and clears it, so the next call cannot return a stale pick.
	 */
	public static PzEntity showDialog(PzDialog parent, List<?> list, String title, String text, int filterColumn, String[] columnNames) {
		FakturaKomitent dlg = new FakturaKomitent(parent, list, columnNames, filterColumn);
		dlg.setHeaderTitle(title, text);
		dlg.setModal(true);
		dlg.setLocationRelativeTo(parent);
		dlg.setId("FAKTURE_KOMITENTA");
		dlg.restoreSize();
		dlg.setVisible(true);
		PzEntity retVal = (PzEntity) selectedEntity;
		selectedEntity = null;
		return retVal;
	}
	
	/**
	 * Keeps a row only when the `BigDecimal` in `filterColumn` is above zero after converting to
	 * double. For example, 150.00 is kept, while 0.00 and -20.00 are hidden.
	 */
	private RowFilter<Object, Object> getFilter() {
		return new RowFilter<Object, Object>() {
			 @Override
			 public boolean include(Entry<? extends Object, ? extends Object> entry) {
				 BigDecimal val = (BigDecimal)entry.getValue(filterColumn);
				 if (val.doubleValue() > 0) {
					 return true;
				 } else {
					 return false;
				 }
			 }
		};
	}
	
	/**
	 * Each press flips between the positive-amount filter and a null row filter, which shows all
	 * rows again. It updates the button's text and command to describe the next press.
	 */
	protected void btnFilteractionPerformed(ActionEvent e) {
		if (btnFilter.getActionCommand().equals("samo_neplacene")) {
			table.setRowFilter(getFilter());
			btnFilter.setActionCommand("sve");
			btnFilter.setText("Prikaži sve (F2)");
		} else {
			table.setRowFilter(null);
			btnFilter.setActionCommand("samo_neplacene");
			btnFilter.setText("Filter: samo neplaćeni (F2)");
		}
	}
}
