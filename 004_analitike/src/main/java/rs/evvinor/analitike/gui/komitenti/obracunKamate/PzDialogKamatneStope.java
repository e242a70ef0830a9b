/*
 * Shows the stored Kamatnastopa rows in a table inside a dialog, ordered by year then month, with
 * toolbar buttons to add, edit and delete a rate. initGUI builds the layout and loads the table
 * through a JPQL query when the dialog is built with a parent. Button clicks arrive in
 * actionPerformed, which routes them by action command to handlers that open DodajKamatnuStopu or
 * ask the table to remove its selection. Failures inside a handler go to PzMysqlExceptionHandler
 * instead of propagating. getKamatneStope runs the same query on the shared entity manager for
 * callers that need the list outside the dialog.
 */
package rs.evvinor.analitike.gui.komitenti.obracunKamate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdesktop.swingx.renderer.JRendererLabel;

import rs.evvinor.analitike.gui.komitenti.obracunKamate.kamatneStope.DodajKamatnuStopu;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kamatnastopa;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.renderers.PzTableCellRenderer;

public class PzDialogKamatneStope extends PzDialog {
	private PzPanel pzPanel1;
	private JToolBar toolbar;
	private PzToolBarIcon icnDodaj;
	private PzToolBarIcon pzToolBarIcon1;
	private JScrollPane jScrollPane1;
	private PzTable table;
	private PzPanel pzPanel2;
	private PzToolBarIcon icnIzmena;
	private Vector<Kamatnastopa> data;

	@Override
	public void actionPerformed(ActionEvent e) {
	  	try {
	  		// The source is cast to AbstractButton to read its command; the strings below must
	  		// match the setActionCommand values set in initGUI, and any other command does
	  		// nothing.
	  		String actionCommand = ((AbstractButton) e.getSource()).getActionCommand();

			if (actionCommand.equals("dodaj")) {
				onDodajPressed();
			} else if (actionCommand.equals("izmena")) {
				onIzmenaPressed();
			} else if (actionCommand.equals("obrisi")) {
				onObrisiPressed();
			}
		} catch (Exception e1) {
			// Any exception from a handler, including a failed cast, goes to the handler with this
			// dialog as owner rather than up to Swing.
			PzMysqlExceptionHandler.handle(this, e1);      		
		}
		
	}

	/**
	 * Builds through the Boolean constructor, which skips initGUI, so no components are created
	 * and no query runs.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogKamatneStope(false);
	}
	
	public PzDialogKamatneStope(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogKamatneStope(PzDialog dialog) {
		super(dialog);
		initGUI();
	}

	/**
	 * The flag is ignored and every component field stays null.
	 */
	public PzDialogKamatneStope(Boolean flag) {}

	/**
	 * Exceptions are rethrown (the opener reports them), so a partly built dialog is never returned.
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			this.setPreferredSize(new java.awt.Dimension(412, 561));
			this.setTitle("Mesečne kamatne stope - konformna metoda"); 
			{
				pzPanel1 = new PzPanel();
				pzPanel1.setPaintGradient(true);
				BorderLayout pzPanel1Layout = new BorderLayout();
				pzPanel1.setLayout(pzPanel1Layout);
				getContentPane().add(pzPanel1, BorderLayout.CENTER);
				pzPanel1.setPreferredSize(new java.awt.Dimension(573, 500));
				{
					toolbar = new JToolBar();
					pzPanel1.add(toolbar, BorderLayout.NORTH	);
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbar.setLayout(toolbarLayout);
					toolbar.setAlignmentY(0.5f);
					toolbar.setBounds(0, -1, 850, 104);
					toolbar.setPreferredSize(new java.awt.Dimension(695, 104));
					toolbar.setOpaque(false);
					{
						icnDodaj = new PzToolBarIcon();
						toolbar.add(icnDodaj);
						icnDodaj.setText("Dodaj (INS)");
						// Icons are loaded from the classpath; a missing resource gives a null
						// URL, ImageIcon then throws, and construction fails through the catch
						// below.
						icnDodaj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/row_add.png")));
						icnDodaj.setActionCommand("dodaj");
						icnDodaj.setPreferredSize(new java.awt.Dimension(91, 84));
						icnDodaj.setSize(91, 84);
						icnDodaj.addActionListener(this);
						icnDodaj.setShortcut("INSERT");
						icnDodaj.setToolTipText("Dodaj novu mesečnu stopu");
					}
					{
						icnIzmena = new PzToolBarIcon();
						toolbar.add(icnIzmena);
						icnIzmena.setText("Izmena(F3)");
						icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/row_edit.png")));
						icnIzmena.setActionCommand("izmena");
						icnIzmena.setPreferredSize(new java.awt.Dimension(91, 84));
						icnIzmena.setSize(91, 84);
						icnIzmena.addActionListener(this);
						icnIzmena.setShortcut("F3");
						icnIzmena.setToolTipText("Izmeni selektovanu mesečnu stopu");
					}
					{
						pzToolBarIcon1 = new PzToolBarIcon();
						toolbar.add(pzToolBarIcon1);
						pzToolBarIcon1.setText("Briši(DEL)");
						pzToolBarIcon1.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/row_delete.png")));
						pzToolBarIcon1.setActionCommand("obrisi");
						pzToolBarIcon1.setPreferredSize(new java.awt.Dimension(91, 84));
						pzToolBarIcon1.setSize(91, 84);
						pzToolBarIcon1.setToolTipText("Obriši selektovanu mesečnu stopu");
						pzToolBarIcon1.addActionListener(this);
						pzToolBarIcon1.setShortcut("DELETE");
					}
				}
				{
					pzPanel2 = new PzPanel();
					GridBagLayout pzPanel2Layout = new GridBagLayout();
					pzPanel1.add(pzPanel2, BorderLayout.CENTER);
					// A 3 x 3 grid whose outer cells are 7-pixel margins; only the middle row and
					// column have weight, so the scroll pane in cell (1,1) takes all extra space.
					pzPanel2Layout.rowWeights = new double[] {0.0, 0.1, 0.0};
					pzPanel2Layout.rowHeights = new int[] {7, 7, 7};
					pzPanel2Layout.columnWeights = new double[] {0.0, 0.1, 0.0};
					pzPanel2Layout.columnWidths = new int[] {7, 7, 7};
					pzPanel2.setLayout(pzPanel2Layout);
					{
						jScrollPane1 = new JScrollPane();
						pzPanel2.add(jScrollPane1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						{
							table = new PzTable();
							// The query runs during construction, so opening the dialog reads the
							// database; sorting is then turned off so rows keep the
							// year-then-month order from ORDER BY.
							table.queryDB("SELECT a FROM Kamatnastopa a ORDER BY a.id.godina, a.id.mesec");
							table.setSortable(false);
							// The custom renderer is installed only when the query returned at
							// least one row; with an empty result column 4 keeps its default
							// renderer.
							if(table.getRowCount() > 0) {
								table.getColumn(4).setCellRenderer(new PzTableCellRenderer() {
									@Override
						            public Component getTableCellRendererComponent(
						                    JTable table, Object value, boolean isSelected, 
						                    boolean hasFocus, int row, int column) {
						                // Configure the component with the specified value
									    Component renderer = super.getTableCellRendererComponent(
									            table, value, isSelected, hasFocus, row, column);
									    
									    // For column 4 the text set by the parent renderer is
									    // replaced with the value's own toString, so no formatting
									    // from PzTableCellRenderer remains; a null value there
									    // would throw NullPointerException.
									    if(column == 4){
									    	((JRendererLabel)renderer).setText(value.toString());
									    }
						                return renderer;
						            }
								});
							}
							jScrollPane1.setViewportView(table);
						}
					}
				}
			}

			// pack lays the dialog out from preferred sizes, then setSize pins it to 412 x 561
			// whatever pack chose.
			pack();
			this.setSize(412, 561);
		} catch (Exception e) {
		    throw new IllegalStateException(e);
		}
	}
	
	static class DecimalFormatRenderer extends DefaultTableCellRenderer {
		/**
		 * Always four decimals with an optional integer part: 12.3456789 becomes 12.3457 and 0.5
		 * becomes .5000. format throws IllegalArgumentException when the value is null or not a
		 * number.
		 */
		private static final DecimalFormat formatter = new DecimalFormat( "#.0000" );
		 
		@Override
	    public Component getTableCellRendererComponent(
	        JTable table, Object value, boolean isSelected, boolean hasFocus,
	        int row, int column) {
	            value = formatter.format( value );
	            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    }
	}
	
	public void onDodajPressed() {
		// Opens DodajKamatnuStopu against the table; the false flag is what separates adding from
		// editing, which passes true.
		showDialog(DodajKamatnuStopu.class, false, table, null);
	}
	
	private void fillInTheInfo() {
		
	}
	
	private void onIzmenaPressed() {
		showDialog(DodajKamatnuStopu.class, true, table, null);
	}
	
	private void onObrisiPressed() {
		// Deletion is left to the table, which acts on its currently selected row.
		table.removeSelectedEntity(true, true);
	}

	/**
	 * Runs the same query and ordering as the table, through the shared entity manager from
	 * PzEntityManager, so callers see the rates in the same order as the dialog shows them.
	 */
	public static Vector<Kamatnastopa> getKamatneStope() {
		Query q = null;
		EntityManager em = PzEntityManager.getEm();
		q = em.createQuery("SELECT a FROM Kamatnastopa a ORDER BY a.id.godina, a.id.mesec");
		return (Vector<Kamatnastopa>)q.getResultList();
	}
	
}
