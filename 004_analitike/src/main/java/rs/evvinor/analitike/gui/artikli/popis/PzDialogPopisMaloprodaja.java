/*
 * Runs a Swing dialog for a retail inventory count document (Popis) whose line items
 * (Taksaopstidokument) fill a table, with a status bar showing how many lines it holds. In insert
 * mode shouldBeShown asks for a unit, saves a new Popis with zero totals and adds it to the
 * caller's table. In edit mode the Popis comes from that table's selection. Toolbar actions add or
 * edit lines through the DodavanjeMaloprodaja dialog, delete a line while adjusting the document's
 * manjak and visak, or archive the document. Archiving prints the count list report and closes
 * both this dialog and its parent. Each action and the first save open their own EntityManager and
 * close it in a finally block.
 */
package rs.evvinor.analitike.gui.artikli.popis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Popis;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.reports.rf.PopisRF;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogPopisMaloprodaja extends PzDialogInsert {
	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private PzPanel mainPanel;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnDodavanje;
	private PzToolBarIcon icnIzmena;
	private PzDateField datumIzrade;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanel pzPanelC;
	private JToolBar jToolBar;
	private PzTable tableInterni;
	/**
	 * Document shown and edited here. It is the selected row in edit mode, or a fresh Popis that
	 * shouldBeShown fills and saves in insert mode.
	 */
	private Popis popis;
	/**
	 * Chooses between editing an existing document and creating a new one. It is read by both
	 * initGUI and shouldBeShown.
	 */
	private boolean izmena;
	private PzToolBarIcon icnBrisanje;
	/**
	 * Unit picked in shouldBeShown, used only on the insert path.
	 */
	private Radnajedinica ulaznaRJ;
	private PzTable table;
	private Stanje stanjeIzlaz;
	private PzDialogDokumentiMaloprodaja parent;
	/**
	 * Holds the item list of popis during a delete. It is the same list object the table was built
	 * on.
	 */
	private List<Taksaopstidokument> taksapopiss;
	private Brojacrj brojac;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows the line count; set only through refresh.
	 */
	private final JLabel brDok = new JLabel();

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				// This constructor does not call initGUI, so the instance has only the base
				// PzDialogInsert setup.
				PzDialogPopisMaloprodaja inst = new PzDialogPopisMaloprodaja(
						frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogPopisMaloprodaja(JFrame frame) {
		super(frame);
		popis = new Popis();
	}
	
	/**
	 * Edit mode shows the document selected in the interni table (with none selected the dialog is
	 * neither built nor shown); otherwise a new empty Popis is started. The parent must be a
	 * PzDialogDokumentiMaloprodaja and interniTable a PzTable, or the casts throw.
	 */
	public PzDialogPopisMaloprodaja(PzDialog parent, boolean izmena, Object interniTable,
			Object extra) {
		super(parent);
		this.parent=(PzDialogDokumentiMaloprodaja)parent;
		this.tableInterni = (PzTable) interniTable;
		if (izmena) {
			popis = (Popis) this.tableInterni.getSelectedEntity();
		} else {
			popis = new Popis();
		}
		this.izmena = izmena;
		if (popis != null) {
			// initGUI runs before shouldBeShown, so in insert mode the table is bound to the empty
			// Popis that shouldBeShown fills afterwards.
			initGUI();
			refresh();
		}
	}
	
	
	/**
	 * Reads the table's row count later on the event thread, after the current event has finished.
	 * A count changed by a dialog just closed is therefore picked up.
	 */
	private void refresh(){
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				brDok.setText(table.getRowCount()+"");				
			}
		});
	}

	/**
	 * Initializes the GUI.
	 */
	protected void initGUI() {
		try {
			if (izmena) {
				// Edit mode takes the title from the document's own unit. Insert mode sets it in
				// shouldBeShown once a unit has been chosen.
				this.setTitle("POPIS ROBE U: " + popis.getRadnajedinica().getId().getOznRj() + "(" + popis.getRadnajedinica().getgTip() + ") " + popis.getRadnajedinica().getNaziv());
			}
			
			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			this.getContentPane().add(mainPanel, BorderLayout.CENTER);
			GridBagLayout mainPanelLayout = new GridBagLayout();
			// The toolbar goes in row 0 and the date panel in row 1, neither growing. Rows 2 and 3
			// hold the item table and take the extra height.
			mainPanelLayout.rowWeights = new double[] { 0, 0, 0.1, 0.1 };
			mainPanelLayout.rowHeights = new int[] { 109, 57, 7, 7 };
			mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
			mainPanel.setLayout(mainPanelLayout);

			{
				pzPanelN = new PzPanel();
				GridBagLayout pzPanelNLayout = new GridBagLayout();
				mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 4, 1, 0.0,
						0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pzPanelN.setOpaque(false);
				pzPanelNLayout.rowWeights = new double[] { 0, 0, 0.1 };
				pzPanelNLayout.rowHeights = new int[] { 14, 25, 5 };
				pzPanelNLayout.columnWeights = new double[] { 0, 0, 0.1, 0.1 };
				pzPanelNLayout.columnWidths = new int[] { 102, 120, 7, 7 };
				pzPanelN.setLayout(pzPanelNLayout);
				pzPanelN.setOpaque(false);
				{
					jLabel1 = new JLabel();
					pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH,
							new Insets(0, 10, 0, 0), 0, 0));
					jLabel1.setText("Datum izrade:");
				}
				{
					datumIzrade = new PzDateField();
					pzPanelN.add(datumIzrade, new GridBagConstraints(1, 1, 1,
							1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
							0));
				}
			}
			{
				jToolBar = new JToolBar();
				mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 4, 1, 0.0,
						0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout jToolBarLayout = new FlowLayout();
				jToolBar.setLayout(jToolBarLayout);
				jToolBarLayout.setAlignment(FlowLayout.LEFT);
				jToolBar.setOpaque(false);
				{
					icnDodavanje = new PzToolBarIcon();
					jToolBar.add(icnDodavanje);
					icnDodavanje.setText("Dodavanje|(ins)");
					icnDodavanje.setPreferredSize(new Dimension(90, 90));
					icnDodavanje.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource(
									"rs/evvinor/analitike/resource/img/product_add.png")));
					icnDodavanje.setActionCommand("Dodavanje");
					icnDodavanje.addActionListener(this);
					icnDodavanje.setShortcut("insert");
				}
				{
					icnIzmena = new PzToolBarIcon();
					jToolBar.add(icnIzmena);
					icnIzmena.setText("Izmena|(F3)");
					icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource(
									"rs/evvinor/analitike/resource/img/product_edit.png")));
					icnIzmena.setPreferredSize(new Dimension(90, 90));
					icnIzmena.setActionCommand("Izmena");
					icnIzmena.addActionListener(this);
					icnIzmena.setShortcut("f3");
				}
				{
					icnBrisanje = new PzToolBarIcon();
					jToolBar.add(icnBrisanje);
					icnBrisanje.setText("Brisanje|(del)");
					icnBrisanje.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource(
									"rs/evvinor/analitike/resource/img/box_delete.png")));
					icnBrisanje.setActionCommand("Brisanje");
					icnBrisanje.addActionListener(this);
					icnBrisanje.setShortcut("delete");
					icnBrisanje.setPreferredSize(new java.awt.Dimension(77, 80));
				}
				{
					icnArhiva = new PzToolBarIcon();
					jToolBar.add(icnArhiva);
					icnArhiva.setText("Arhiva|(ctrl+W)");
					icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource(
									"rs/evvinor/analitike/resource/img/address_book.png")));
					icnArhiva.setPreferredSize(new Dimension(90, 90));
					icnArhiva.setActionCommand("Arhiviranje");
					icnArhiva.addActionListener(this);
					icnArhiva.setShortcut("ctrl+w");
				}
			}
			{
				pzPanelC = new PzPanel();
				GridBagLayout pzPanelCLayout = new GridBagLayout();
				mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 4, 2, 0.0,
						0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pzPanelC.setLayout(pzPanelCLayout);
				pzPanelCLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				pzPanelCLayout.rowHeights = new int[] { 7, 7, 7, 7 };
				pzPanelCLayout.columnWeights = new double[] { 0.1, 0.1, 0.1,
						0.1 };
				pzPanelCLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				pzPanelC.setOpaque(false);
				pzPanelC.setPreferredSize(new java.awt.Dimension(1016, 568));
				{
					jScrollPane = new JScrollPane();
					pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH,
							new Insets(0, 10, 10, 10), 0, 0));
					{
						// A null list is replaced so that the table and the delete path share one
						// list object. Brisanje removes from this list and then calls refreshData.
						if (popis.getTaksaopstidokuments() == null)
							popis.setTaksaopstidokuments(new IndirectList());
						table = new PzTable(popis.getTaksaopstidokuments(),
								Taksaopstidokument.class);						
						jScrollPane.setViewportView(table);
					}
				}
			}
			
			statusBar = new PzStatusBar();
			this.getContentPane().add(statusBar,BorderLayout.SOUTH);
			
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("  Broj stavki na popisu: ");
			
			statusBar.add(brDok);				
			brDok.setFocusable(false);
			brDok.setOpaque(false);
						

			// The fixed size set after pack replaces the packed size. The same size is used as the
			// minimum, so the dialog cannot shrink below 989 by 666.
			pack();
			this.setSize(989, 666);

			this.setMinimumSize(new java.awt.Dimension(989, 666));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// One EntityManager per action; it is closed in the finally block on every path, including
		// the early returns.
		EntityManager em = PzEntityManager.getEm();
		try {
			boolean izmena2 = false;
			// The source is cast to PzButton, so an event from any other component type throws and
			// reaches the outer handler.
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();

			if (actionCommand.equals("Brisanje")) {
				if (table.getSelectedEntity() != null) {
					int rez = PzSwingUtility.daNeDijalog(this,
							"Da li ste sigurni?", "Brisanje", null, true);
					// Only a YES_OPTION from the dialog goes ahead with the delete.
					if (rez == JOptionPane.YES_OPTION) {
						Taksaopstidokument taksaod = (Taksaopstidokument) table.getSelectedEntity();						
						// The old totals and the item's index are kept so the in-memory document
						// can be put back if the database step fails.
						BigDecimal stariManjak = popis.getManjak();
						BigDecimal stariVisak = popis.getVisak();
						int indeks = popis.getTaksaopstidokuments().indexOf(taksaod);
						try {
							// Removing a line takes its osnovica off manjak and its iznos off
							// visak. For example, manjak 100 and osnovica 30 give 70; if the
							// commit fails, manjak goes back to 100.
							popis.setManjak(popis.getManjak().subtract(taksaod.getOsnovica()));
							popis.setVisak(popis.getVisak().subtract(taksaod.getIznos()));
							taksapopiss = popis.getTaksaopstidokuments();
							taksapopiss.remove(taksaod);
							popis.setTaksadokuments(taksapopiss);
							em.getTransaction().begin();
							// The row is looked up again in this EntityManager before removal, and
							// the updated Popis is merged in the same transaction.
							em.remove(em.find(Taksaopstidokument.class, taksaod.getId()));
							em.merge(popis);
							em.getTransaction().commit();
						} catch (Exception ex) {
							popis.setManjak(stariManjak);
							popis.setVisak(stariVisak);
							List<Taksaopstidokument> stavke = popis.getTaksaopstidokuments();
							// The item goes back to its old position only if it was in the list
							// and has actually been removed. This avoids adding a duplicate when
							// the failure happened before the remove.
							if (indeks >= 0 && !stavke.contains(taksaod)) {
								stavke.add(indeks, taksaod);
							}
							// Rethrowing lets the outer catch roll back the open transaction and
							// report the error.
							throw ex;
						}
						table.refreshData();
					}
				} else {
					JOptionPane.showMessageDialog(
							SwingUtilities.getRoot(this),
							"Niste odabrali stavku za brisanje.",
							"Obave\u0161tenje", JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			} else if (actionCommand.equals("Izmena")) {
				// Izmena differs from Dodavanje only by the update flag. Both fall through to the
				// same dialog call below.
				izmena2 = true;
				actionCommand = "DodavanjeMaloprodaja";
			} else if (actionCommand.equals("Arhiviranje")) {				
				// An empty count cannot be archived; the user is told so and nothing changes.
				if (this.table.getRowCount() == 0) {
					JOptionPane.showMessageDialog(
							SwingUtilities.getRoot(this),
							"Nije uneta nijedna stavka.",
							"Obave\u0161tenje", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				int rez = PzSwingUtility.daNeDijalog(this,
						"Da li ste sigurni?", "Arhiviranje", null, false);
				if (rez == JOptionPane.YES_OPTION) {
					arhiviraj();					
				}
				return;
			}
			

			PzTable table = this.table;
			Popis popis = this.popis;			
			// The add/edit dialog gets the table, the document and the update flag through session
			// parameters, which must be set before showDialog.
			getSession().putParameter("table", this.table);
			getSession().putParameter("popis", this.popis);
			getSession().putParameter("update", izmena2);
			showDialog(DodavanjeMaloprodaja.class);
			refresh();
		} catch (Exception e1) {
			// Rollback only when a transaction is open. A failure before begin or after commit
			// leaves nothing to undo.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			em.close();
		}
	}
	
	
	private void arhiviraj(){
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			// The date typed in the form replaces the document date set at creation; the archive
			// date is always today.
			popis.setDatum(datumIzrade.getVal());
			popis.setDatArh(new Date(new java.util.Date().getTime()));
			PzDokumentManager.getInstance().arhivirajDokument(popis, true, null,
					em);
			em.getTransaction().commit();

			// The report is shown only after the commit succeeds. A report failure leaves no
			// active transaction, so nothing is rolled back.
			PopisRF.showReport(this, popis, "rs/evvinor/reports/compiled/popisna_lista_vred_maloprodaja.jasper");
			// finish closes the parent dialog as well as this one.
			finish();
		} catch (Exception e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			em.close();
		}
	}
	
	@Override
	protected void onInsert() {			
	}

	@Override
	protected void onUpdate() {		
	}

	@Override
	public boolean shouldBeShown() {		
		// Edit mode opens at once, if a document was selected. Insert mode first asks for a unit and
		// saves a new document.
		if (izmena) {
			// In edit mode the dialog is shown only if the constructor found a selected document;
			// nothing is saved here.
			return popis != null;
		}		
		boolean result =false;
		// Only units of the two listed kinds can be picked; a cancelled choice returns null and
		// the dialog is not shown.
		ulaznaRJ = PzDialogRJ.getRJ(this,new String[] {"EV", "EW"});
				

		if (ulaznaRJ != null) {
			result = true;
			this.setTitle("POPIS ROBE U: " + ulaznaRJ.getId().getOznRj() + "(" + ulaznaRJ.getgTip() + ") " + ulaznaRJ.getNaziv());
			EntityManager em = PzEntityManager.getEm();
			try {
				// popis is normally created in the constructor; the null check keeps this path
				// working if it was not.
				if (popis == null) {
					popis = new Popis();
				}
				popis.setStorno(0);
				popis.setArhiviran((short) 0);
				popis.setTip("POPIS");
				
				em.getTransaction().begin();
				
				popis.setRadnajedinica(ulaznaRJ);
				popis.setDatum(new Date(new java.util.Date().getTime()));
				popis.setProknjizen((short)0);
				popis.setProcRabata(0d);
				// A new document starts with every amount at zero. Later deletes subtract line
				// values from manjak and visak, so these must not be null.
				popis.setManjak(new BigDecimal(0));
				popis.setVisak(new BigDecimal(0));
				popis.setPdvIznos(new BigDecimal(0));
				popis.setVrednostPopisa(new BigDecimal(0));
				popis.setRjUlaz(ulaznaRJ.getPunNaziv());							
				
				// The header is saved and committed before the dialog opens, so added lines can
				// refer to a stored document.
				PzDokumentManager.getInstance().snimiDokument(popis, true, null, em);
				em.getTransaction().commit();
				// The new document is added to the caller's table only after a successful commit.
				tableInterni.insert(popis, false);

			} catch (Exception e) {
				if (em.getTransaction().isActive())
					em.getTransaction().rollback();

				PzMysqlExceptionHandler.handle(this, e);
				// A failed save keeps the dialog hidden even though a unit was chosen.
				result = false;
			} finally {
				em.close();
			}
		}

		return result;
	}

	@Override
	public void setEntity(PzEntity entity,Component parentComponent) {		
	}

	@Override
	protected void setHeaderOnInsert() {		
	}

	@Override
	protected void setHeaderOnUpdate() {
	}
	
	public static Object getGUIBuilderInstance() {
		return new PzDialogPopisMaloprodaja(false);
	}

	public PzDialogPopisMaloprodaja(Boolean initGUI) {
	}
	
	@Override
	protected void thisWindowClosing(WindowEvent evt) {		
		super.thisWindowClosing(evt);
	}

	public void finish() {		
		// The parent is cast in the PzDialog constructor, so it is set only when this dialog was
		// opened from a PzDialogDokumentiMaloprodaja.
		parent.finish();
		dispose();
	}
	
}
