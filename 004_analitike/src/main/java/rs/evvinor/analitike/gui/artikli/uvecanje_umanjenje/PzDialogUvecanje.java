/*
 * Shows a stock-increase document ("UVECANJE_LAGERA") as a header with its two totals, a toolbar
 * and a table of its items, and keeps the document, the table and the database in step. In new
 * mode, shouldBeShown asks for a unit, refuses some unit kinds, then creates and saves an empty
 * document and inserts it into the caller's table; in edit mode the caller's selected row is used.
 * Adding, editing and archiving are handed to the Dodavanje and Arhiviranje dialogs through the
 * session parameters "update", "tabela" and "uvecanje". Deleting is done here, adjusting the
 * totals and persisting inside one transaction. The shared static PzEntityUtil.currentType holds
 * "UVECANJE" from construction until the window closes.
 */
package rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje;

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
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje.uvecanje.Arhiviranje;
import rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje.uvecanje.Dodavanje;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogUvecanje extends PzDialog {
	
	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private PzPanel mainPanel;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnDodavanje;
	private PzToolBarIcon icnIzmena;
	private PzDoubleField vrednostSaPorezom;
	private JLabel jLabel2;
	private PzDoubleField vrednostBezPoreza;
	private JLabel jLabel1;
	private PzPanel pzPanelC;
	private JToolBar jToolBar;
	/**
	 * The caller's document table: its selected row is the document edited in update mode, and a
	 * newly saved document is inserted into it.
	 */
	private PzTable tableInterni;
	/**
	 * The document being shown; its item list is the list the item table is built on, so list
	 * changes appear after table.refreshData().
	 */
	private Opstidokument uvecanje;
	/**
	 * True for editing an existing document, false for creating a new one; read once from the
	 * session "update" parameter.
	 */
	private boolean izmena;
	private PzToolBarIcon icnBrisanje;
	/**
	 * Unit chosen in shouldBeShown for a new document; stays null in edit mode.
	 */
	private Radnajedinica ulaznaRJ;
	private PzTable table;
	private List<Artikalopstidokument> artuvecanjes;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows the current item row count, written by refresh().
	 */
	private final JLabel brDok = new JLabel();
	
	@SuppressWarnings("unchecked")
	public PzDialogUvecanje(PzDialog parent) {
		super(parent);
		// The session must hold "tabela" and "update" before construction; the selected row of
		// that table is the document edited in update mode (with none selected the dialog is
		// neither built nor shown).
		tableInterni = (PzTable) getSession().getParameter("tabela");
		izmena = (Boolean) getSession().getParameter("update");
		if(izmena)
			uvecanje = (Opstidokument) tableInterni.getSelectedEntity();
		else
			uvecanje = new Opstidokument();
		// Static and shared, so it stays set until thisWindowClosing clears it.
		PzEntityUtil.currentType = "UVECANJE";
		if (uvecanje != null) {
			initGUI();
			refresh();
		}
	}
	
	protected void initGUI() {
		try {
			// Only edit mode has a unit at this point; for a new document the title is set in
			// shouldBeShown once the unit is chosen.
			if(izmena)
				setTitle("UVEĆANJE LAGERA "
						+ uvecanje.getRadnajedinica().getId().getOznRj() + "("
						+ uvecanje.getRadnajedinica().getgTip() + ") "
						+ uvecanje.getRadnajedinica().getNaziv());

			
			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
			mainPanelLayout.rowHeights = new int[] {113, 42, 7, 7};
			mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.1};
			mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
			mainPanel.setLayout(mainPanelLayout);
			{
				pzPanelN = new PzPanel();
				mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				GridBagLayout pzPanelNLayout = new GridBagLayout();
				pzPanelNLayout.rowWeights = new double[] {14.0, 0.0, 14.0};
				pzPanelNLayout.rowHeights = new int[] {7, 25, 7};
				pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
				pzPanelNLayout.columnWidths = new int[] {110, 120, 31, 98, 120, 32};
				pzPanelN.setLayout(pzPanelNLayout);
				pzPanelN.setOpaque(false);
				{
					jLabel1 = new JLabel();
					pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
					jLabel1.setText("Iznos bez poreza");
				}
				{
					vrednostBezPoreza = new PzDoubleField();
					pzPanelN.add(vrednostBezPoreza, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					vrednostBezPoreza.setEditable(false);
					// Header totals are read-only and are rewritten from the document after each
					// toolbar action.
					vrednostBezPoreza.setVal(uvecanje.getIznosBezPoreza());
					vrednostBezPoreza.setFocusable(false);
				}
				{
					jLabel2 = new JLabel();
					pzPanelN.add(jLabel2, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					jLabel2.setText("Iznos sa porezom");
				}
				{
					vrednostSaPorezom = new PzDoubleField();
					pzPanelN.add(vrednostSaPorezom, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					vrednostSaPorezom.setEditable(false);
					vrednostSaPorezom.setVal(uvecanje.getIznosSaPorezom());
					vrednostSaPorezom.setFocusable(false);
				}
			}
			{
				jToolBar = new JToolBar();
				mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout FlowLayout1 = new FlowLayout();
				jToolBar.setLayout(FlowLayout1);
				FlowLayout1.setAlignment(FlowLayout.LEFT);
				jToolBar.setOpaque(false);
				{
					icnDodavanje = new PzToolBarIcon();
					jToolBar.add(icnDodavanje);
					icnDodavanje.setText("Dodavanje|(ins)");
					icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/product_add.png")));
					// Each action command is the string that actionPerformed switches on, so
					// renaming one here means changing it there too.
					icnDodavanje.setActionCommand("Dodavanje");
					icnDodavanje.addActionListener(this);
					icnDodavanje.setShortcut("insert");
				}
				{
					icnIzmena = new PzToolBarIcon();
					jToolBar.add(icnIzmena);
					icnIzmena.setText("Izmena|(F3)");
					icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/product_edit.png")));
					icnIzmena.setActionCommand("Izmena");
					icnIzmena.addActionListener(this);
					icnIzmena.setShortcut("f3");
				}
				{
					icnBrisanje = new PzToolBarIcon();
					jToolBar.add(icnBrisanje);
					icnBrisanje.setText("Brisanje|(del)");
					icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/box_delete.png")));
					icnBrisanje.setActionCommand("Brisanje");
					icnBrisanje.addActionListener(this);
					icnBrisanje.setShortcut("delete");
				}
				{
					icnArhiva = new PzToolBarIcon();
					jToolBar.add(icnArhiva);
					icnArhiva.setText("Arhiva|(ctrl+W)");
					icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/address_book.png")));
					icnArhiva.setActionCommand("Arhiviranje");
					icnArhiva.addActionListener(this);
					icnArhiva.setShortcut("ctrl+w");
				}
			}
			{
				pzPanelC = new PzPanel();
				GridBagLayout pzPanelCLayout = new GridBagLayout();
				mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pzPanelC.setLayout(pzPanelCLayout);
				pzPanelCLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				pzPanelCLayout.rowHeights = new int[] {7, 7, 7, 7};
				pzPanelCLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				pzPanelCLayout.columnWidths = new int[] {7, 7, 7, 7};
				pzPanelC.setOpaque(false);
				{
					jScrollPane = new JScrollPane();
					pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
					// The table needs a list to bind to; a document with no items gets an empty
					// IndirectList so the table and later add and delete calls work on the same
					// list object.
					if (uvecanje.getArtikalopstidokuments() == null)
						uvecanje.setArtikalopstidokuments(new IndirectList<Artikalopstidokument>());
					table = new PzTable(uvecanje.getArtikalopstidokuments(), Artikalopstidokument.class);
					// Pressing Enter in the table acts like the add button, opening Dodavanje in
					// add mode.
					table.setEnterAction(new AbstractAction(){
						@Override
						public void  actionPerformed(ActionEvent e){
							icnDodavanje.doClick();
						}			
					});
					jScrollPane.setViewportView(table);
				}
			}
			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, BorderLayout.SOUTH);
			{
				
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("  Broj dokumenata");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			setSize(900, 665);
			setMinimumSize(new Dimension(900, 665));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		} 
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// One EntityManager per action; the finally block closes it on every path, including early
		// returns.
		EntityManager em=PzEntityManager.getEm();
		try {
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			if (actionCommand.equals("Dodavanje")){			
				// Dodavanje reads its mode, the item table and the document from the session, so
				// all three are set before it opens.
				getSession().putParameter("update", false);
				getSession().putParameter("tabela", table);
				getSession().putParameter("uvecanje", uvecanje);			
				showDialog(Dodavanje.class);				
			}else if (actionCommand.equals("Izmena")){
				// Editing needs at least one item; with an empty table the click does nothing
				// apart from the total and count refresh below.
				if(table.getRowCount()!=0){
					getSession().putParameter("update", true);
					getSession().putParameter("tabela", table);
					getSession().putParameter("uvecanje", uvecanje);
					showDialog(Dodavanje.class);					
				}
			}else if (actionCommand.equals("Brisanje")){	
				if(table.getSelectedEntity() == null){
					PzSwingUtility.showInformationMessage(this, "Niste odabrali stavku za brisanje.");				
					return;
				}
				int rez = PzSwingUtility.daNeDijalog(this, "Da li ste sigurni?", "Brisanje", null, true);
				if (rez != JOptionPane.YES_OPTION)							
					return;
				Artikalopstidokument artuvecanje = (Artikalopstidokument) table.getSelectedEntity();
				// The old totals and the item's list position are kept so the in-memory document
				// can be restored exactly if the database work fails.
				BigDecimal stariBezPoreza = uvecanje.getIznosBezPoreza();
				BigDecimal stariSaPorezom = uvecanje.getIznosSaPorezom();
				BigDecimal stariPdv = uvecanje.getPdvIznos();
				int staraPozicija = uvecanje.getArtikalopstidokuments().indexOf(artuvecanje);
				// Each total drops by the item's line value, price times quantity. For example,
				// with a price of 100.0 without tax and 120.0 with tax and a quantity of 2, totals
				// of 500 and 600 become 300 and 360. The tax amount is then recomputed as their
				// difference, here 60.
				uvecanje.setIznosBezPoreza(BDConverter.getIznos(uvecanje.getIznosBezPoreza()
						.subtract(BDConverter.getIznos(artuvecanje.getCenaBezPoreza() * artuvecanje.getKolicina()))));          
				uvecanje.setIznosSaPorezom(BDConverter.getIznos(uvecanje.getIznosSaPorezom()
						.subtract(BDConverter.getIznos(artuvecanje.getCenaSaPorezom() * artuvecanje.getKolicina()))));
				uvecanje.setPdvIznos(uvecanje.getIznosSaPorezom().subtract(uvecanje.getIznosBezPoreza()));		
				artuvecanjes = uvecanje.getArtikalopstidokuments();		
				artuvecanjes.remove(artuvecanje);
				uvecanje.setArtikalopstidokuments(artuvecanjes);
				
				vrednostBezPoreza.setVal(uvecanje.getIznosBezPoreza());
				vrednostSaPorezom.setVal(uvecanje.getIznosSaPorezom());
				
				try {
				em.getTransaction().begin();
								
				// The item is looked up by id in this EntityManager, so the removed instance is a
				// managed one. The merge then stores the document's reduced totals in the same
				// transaction.
				em.remove(em.find(Artikalopstidokument.class, artuvecanje.getId()));				
				em.merge(uvecanje);
				em.getTransaction().commit();
				} catch (Exception ex) {
					// Undo the in-memory changes so the document, header fields and table again
					// match the unchanged database. The rethrow lets the outer catch roll back and
					// report the error.
					uvecanje.setIznosBezPoreza(stariBezPoreza);
					uvecanje.setIznosSaPorezom(stariSaPorezom);
					uvecanje.setPdvIznos(stariPdv);
					if (staraPozicija >= 0)
						artuvecanjes.add(staraPozicija, artuvecanje);
					vrednostBezPoreza.setVal(uvecanje.getIznosBezPoreza());
					vrednostSaPorezom.setVal(uvecanje.getIznosSaPorezom());
					table.refreshData();
					refresh();
					throw ex;
				}
				
				table.refreshData();
				refresh();
				// The totals and count were already refreshed above, so the shared refresh after
				// the if-chain is skipped.
				return;
			}else if(actionCommand.equals("Arhiviranje")){		
				// Archiving an empty document is refused with a message.
				if (table.getRowCount() == 0){
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nije uneta nijedna stavka na uvećanju.", "Obaveštenje",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				getSession().putParameter("tabela", table);
				getSession().putParameter("uvecanje", uvecanje);
				showDialog(Arhiviranje.class);				
			}
			// Re-reads the totals from the document into the header fields and schedules the row
			// count update after add, edit or archive.
			vrednostBezPoreza.setVal(uvecanje.getIznosBezPoreza());
			vrednostSaPorezom.setVal(uvecanje.getIznosSaPorezom());			
			refresh();
		} catch (Exception e1) {
			// A transaction is active only if the failure happened between begin and commit;
			// otherwise there is nothing to roll back.
			if(em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			em.close();
		}
	}

	@Override
	public boolean shouldBeShown() {
		// In edit mode the document already exists with its unit, so no unit is asked for and
		// nothing is saved; it opens only if a document was selected.
		if(izmena)
			return uvecanje != null;
		boolean result = false;
		// A null unit, meaning no unit was chosen, leaves result false so the dialog is not shown.
		ulaznaRJ = PzDialogRJ.getRJ(this);
		if (ulaznaRJ != null) {
			// Unit kinds where a stock increase is refused: gTip "E" with pTip "P", gTip "K" or
			// "N", "G", "P", and "V" kept by "PRNC". Each rejection shows a message and returns
			// false.
			if(ulaznaRJ.getgTip().equals("E") && ulaznaRJ.getpTip().equals("P")){
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Uvećanje zaliha se NE RADI na prodavnici iz proizvodnje",
						"Obaveštenje",JOptionPane.INFORMATION_MESSAGE);
				return false;				
			}else if (ulaznaRJ.getgTip().equals("K") || ulaznaRJ.getgTip().equals("N")) {
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Uvećanje zaliha se NE RADI na konsignaciji tipa \"NAŠA ROBA\"",
						"Obaveštenje",JOptionPane.INFORMATION_MESSAGE);
				return false;
			} else if (ulaznaRJ.getgTip().equals("G")) {
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Uvećanje zaliha se NE RADI na magacinu gotovih proizvoda",
						"Obaveštenje",JOptionPane.INFORMATION_MESSAGE);
				return false;
			} else if (ulaznaRJ.getgTip().equals("P")) {
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Uvećanje zaliha se NE RADI na magacinu poluproizvoda",
						"Obaveštenje",JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			// If this check throws, the stack trace is printed and the unit is accepted.
			try{
				if (ulaznaRJ.getgTip().equals("V") && ulaznaRJ.getNacinVodjenja().equals("PRNC")) {
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Uvećanje zaliha se NE RADI na magacinu koji se vodi po PRNC",
							"Obaveštenje",JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = true;
			setTitle("UVEĆANJE LAGERA " + ulaznaRJ.getId().getOznRj() + "("
					+ ulaznaRJ.getgTip() + ") " + ulaznaRJ.getNaziv());
				EntityManager em = PzEntityManager.getEm();
			try {
				// Fresh document defaults: not cancelled, not archived, not posted, no discount,
				// zero totals and today's date. The chosen unit is both the document's unit and
				// its incoming-unit name.
				if (uvecanje == null) 									
					uvecanje = new Opstidokument();
				uvecanje.setStorno(0);
				uvecanje.setArhiviran((short) 0);
				uvecanje.setTip("UVECANJE_LAGERA");
				em.getTransaction().begin();
				uvecanje.setRadnajedinica(ulaznaRJ);
				uvecanje.setDatum(new Date((new java.util.Date()).getTime()));
				uvecanje.setProknjizen((short) 0);
				uvecanje.setProcRabata(0d);
				uvecanje.setIznosBezPoreza(new BigDecimal(0));
				uvecanje.setIznosSaPorezom(new BigDecimal(0));
				uvecanje.setPdvIznos(new BigDecimal(0));
				uvecanje.setRjUlaz(ulaznaRJ.getPunNaziv());
				// The save runs inside this method's transaction; if it or the commit fails, the
				// catch rolls back and the dialog is not shown.
				PzDokumentManager.getInstance().snimiDokument(uvecanje, true, null, em);
				
				em.getTransaction().commit();
				// The caller's table only gets the new document after a successful commit.
				tableInterni.insert(uvecanje, false);
			}catch (Exception e) {
				result = false;
				if(em.getTransaction().isActive())
					em.getTransaction().rollback();
				PzMysqlExceptionHandler.handle(this, e);				
			} finally {
				em.close();
			}

		}
		return result;

	}

	/**
	 * Does nothing; no entity is pushed into this dialog from outside.
	 */
	public void setEntity(PzEntity entity, Component c) {

	}
		
	/**
	 * Returns an instance made by the do-nothing constructor, which reads no session parameters
	 * and builds no components.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogUvecanje(false);
	}

	public PzDialogUvecanje(Boolean dummy) {

	}

	/**
	 * The parent must be a PzDialogDokumentiUvecanje, or the cast fails before this dialog is
	 * disposed. The parent finishes first, then this dialog closes.
	 */
	public void finish(){
		((PzDialogDokumentiUvecanje) getParent()).finish();
		dispose();
	}
	
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		// Clears the document type that the constructor set in the shared static field.
		PzEntityUtil.currentType = null;		
	}
	
	/**
	 * The label update is queued on the event thread, so it runs after the current event,
	 * including any table refresh already made.
	 */
	private void refresh(){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				brDok.setText(table.getRowCount()+" ");
			}
		});
	}

}
