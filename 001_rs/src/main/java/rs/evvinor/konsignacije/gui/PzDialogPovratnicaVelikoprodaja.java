/*
 * A Swing dialog for one wholesale return document (a Konsignacija of type
 * "KONSIGNACIJA_POVRATNICA_V") and its item rows. The dialog-parent constructor takes the document
 * from the selected row of the parent's table in edit mode. For a new document, shouldBeShown asks
 * for an RJ, saves a zero-total header and adds it to that table. Toolbar actions all go through
 * actionPerformed. Delete is handled in place, inside a transaction, and undoes its in-memory
 * changes if the save fails. Add, edit and archive open a child dialog through showDialog, passing
 * the item table and the document. Afterwards the item count and the two total fields are re-read
 * from the document.
 */
package rs.evvinor.konsignacije.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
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
import rs.evvinor.db.entity.Artikalkonsignacija;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Konsignacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.konsignacije.gui.povratnicaVelikoprodaja.Arhiviranje;
import rs.evvinor.konsignacije.gui.povratnicaVelikoprodaja.Dodavanje;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzMathUtility;

/**
 * Only the dialog-parent constructor sets parent and tableInterni, which finish and shouldBeShown
 * use. The JFrame and Boolean constructors leave both null.
 */
public class PzDialogPovratnicaVelikoprodaja extends PzDialogInsert {
	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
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
	 * The parent's table of documents. It supplies the selected document in edit mode and receives
	 * a newly saved one.
	 */
	private PzTable tableInterni;
	/**
	 * The document being edited, shared by every action. Its two totals are what the two read-only
	 * fields display.
	 */
	private Konsignacija konsignacija;
	/**
	 * True when an existing document is opened; false when a new one is created in shouldBeShown.
	 */
	private boolean izmena;
	private PzToolBarIcon icnBrisanje;
	/**
	 * The RJ picked for a new document, or null if the picker was cancelled.
	 */
	private Radnajedinica ulaznaRJ;
	/**
	 * The item rows of konsignacija. Its row count feeds the status bar and gates the edit and
	 * archive actions.
	 */
	private PzTable table;
	private Stanje stanjeIzlaz;
	/**
	 * Used only by the delete branch to remove the item and, if saving fails, put it back.
	 */
	private List<Artikalkonsignacija> artkonsigs;
	private PzDialogDokumentiPovratnicaVelikoprodaja parent;
	private Brojacrj brojac;
	private PzPanel mainPanel;
	private PzStatusBar statusBar;
	private JLabel jlStatusBar = new JLabel();
	/**
	 * Status bar label holding the current item count, set by refresh.
	 */
	private JLabel brDok= new JLabel();

	/**
	 * Auto-generated main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Opens the dialog on the event thread with an empty document.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogPovratnicaVelikoprodaja inst = new PzDialogPovratnicaVelikoprodaja(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogPovratnicaVelikoprodaja(JFrame frame) {
		super(frame);
		// This constructor itself only creates an empty document; it does not call initGUI.
		konsignacija=new Konsignacija();
	}
	/**
	 * tabela must be a PzTable, and parent must be a PzDialogDokumentiPovratnicaVelikoprodaja. In
	 * edit mode the document being edited is the selected row of tabela (with none selected the
	 * dialog is neither built nor shown).
	 */
	public PzDialogPovratnicaVelikoprodaja(PzDialog parent, boolean izmena1, Object tabela, Object extra) {
		// The casts require parent to be a PzDialogDokumentiPovratnicaVelikoprodaja and tabela to
		// be a PzTable; anything else throws ClassCastException.
		super(parent);
		this.parent=(PzDialogDokumentiPovratnicaVelikoprodaja)parent;
		tableInterni = (PzTable) tabela;
		if(izmena1)
		konsignacija=(Konsignacija)tableInterni.getSelectedEntity();
		else konsignacija = new Konsignacija();
		izmena=izmena1;
		// With no selected row in edit mode, konsignacija is null and nothing is built. initGUI
		// must run before refresh and paintPanel, because both read components that initGUI
		// creates.
		if(konsignacija!=null){
			initGUI();
			refresh();
			paintPanel();
		}
	}
	private void refresh(){
		// Deferred onto the event queue, so the count is read after updates already queued on the
		// table are applied.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				brDok.setText(""+table.getRowCount());
			};
		});
	}

	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		// A gradient stored in the session under "gradient" overrides the default.
		if (this.getSession().getParameter("gradient") != null)
			mainPanel.setGradient((PzGradient) this.getSession().getParameter(
					"gradient"));
		else
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
	}
	protected void initGUI() {
		try {
			this.setPreferredSize(new Dimension(1024, 786));
			// Only edit mode can title the dialog here, since a new document has no RJ yet.
			// shouldBeShown sets the title for new documents.
			if(izmena)this.setTitle("POVRATNICA ROBE IZ: "+konsignacija.getRadnajedinica().getId().getOznRj()+"("+konsignacija.getRadnajedinica().getgTip()+") "+konsignacija.getRadnajedinica().getNaziv());
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				// Row 0 holds the toolbar, row 1 the totals and row 2 the item table. Only row 2
				// has weight, so it takes all extra height.
				mainPanelLayout.columnWidths = new int[] {7, 7};
				mainPanelLayout.rowHeights = new int[] {104, 42, 7};
				mainPanelLayout.columnWeights = new double[] {0.0, 0.1};
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
				this.getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout);
				{
					pzPanelN = new PzPanel();
					mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pzPanelNLayout = new GridBagLayout();
					pzPanelNLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
					pzPanelNLayout.rowHeights = new int[] {8, 25, 7};
					pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pzPanelNLayout.columnWidths = new int[] {110, 150, 20, 110, 150, 99, 24};
					pzPanelN.setLayout(pzPanelNLayout);
					pzPanelN.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						jLabel1.setText("Iznos bez poreza");
					}
					{
						vrednostBezPoreza = new PzDoubleField();
						pzPanelN.add(vrednostBezPoreza, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// The totals are display-only: not focusable and refreshed by code after
						// every action.
						vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
						vrednostBezPoreza.setFocusable(false);
					}
					{
						jLabel2 = new JLabel();
						pzPanelN.add(jLabel2, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel2.setText("Iznos sa porezom");
					}
					{
						vrednostSaPorezom = new PzDoubleField();
						pzPanelN.add(vrednostSaPorezom, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());
						vrednostSaPorezom.setFocusable(false);
					}
				}
				{
					pzPanelC = new PzPanel();
					GridBagLayout pzPanelCLayout = new GridBagLayout();
					mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pzPanelC.setLayout(pzPanelCLayout);
					pzPanelC.setBounds(1030, 0, 8, 604);
					pzPanelCLayout.rowWeights = new double[] {0.1};
					pzPanelCLayout.rowHeights = new int[] {7};
					pzPanelCLayout.columnWeights = new double[] {0.1};
					pzPanelCLayout.columnWidths = new int[] {7};
					pzPanelC.setOpaque(false);
					{
						jScrollPane = new JScrollPane();
						pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
						jScrollPane.setOpaque(false);
						// A document without an item list gets an empty IndirectList, so the table
						// is never built on null.
						if (konsignacija.getArtikalkonsignacijas()
								== null)
							konsignacija
									.setArtikalkonsignacijas(new IndirectList());
						this.table = new PzTable(
								konsignacija.getArtikalkonsignacijas(),
								Artikalkonsignacija.class);
						// Enter u tabeli pokrece dodavanje stavke
						this.table.setEnterAction(new AbstractAction() {
							public void actionPerformed(ActionEvent e) {
								// icnDodavanje is created later in initGUI, but it is only read
								// when Enter is pressed, so it is set by then.
								icnDodavanje.doClick();
							}
						});
						jScrollPane.setViewportView(this.table);
					}
				}
				{
					jToolBar = new JToolBar();
					mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout jToolBarLayout = new FlowLayout();
					jToolBar.setLayout(jToolBarLayout);
					jToolBarLayout.setAlignment(FlowLayout.LEFT);
					jToolBar.setOpaque(false);
					{
						icnDodavanje = new PzToolBarIcon();
						jToolBar.add(icnDodavanje);
						icnDodavanje.setText("Dodavanje|(ins)");
						icnDodavanje.setPreferredSize(new java.awt.Dimension(67, 90));
						icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/product_add.png")));
						// These command strings must match the ones compared in actionPerformed.
						icnDodavanje.setActionCommand("Dodavanje");
						icnDodavanje.addActionListener(this);
						icnDodavanje.setShortcut("insert");
					}
					{
						icnIzmena = new PzToolBarIcon();
						jToolBar.add(icnIzmena);
						icnIzmena.setText("Izmena|(F3)");
						icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/product_edit.png")));
						icnIzmena.setPreferredSize(new java.awt.Dimension(68, 90));
						icnIzmena.setActionCommand("Izmena");
						icnIzmena.addActionListener(this);
						icnIzmena.setShortcut("f3");
					}
					{
						icnBrisanje = new PzToolBarIcon();
						jToolBar.add(icnBrisanje);
						icnBrisanje.setText("Brisanje|(del)");
						icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/box_delete.png")));
						icnBrisanje.setActionCommand("Brisanje");
						icnBrisanje.addActionListener(this);
						icnBrisanje.setShortcut("delete");
						icnBrisanje.setPreferredSize(new java.awt.Dimension(61, 80));
					}
					{
						icnArhiva = new PzToolBarIcon();
						jToolBar.add(icnArhiva);
						icnArhiva.setText("Arhiva|(ctrl+W)");
						icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/address_book.png")));
						icnArhiva.setPreferredSize(new java.awt.Dimension(78, 90));
						icnArhiva.setActionCommand("Arhiviranje");
						icnArhiva.addActionListener(this);
						icnArhiva.setShortcut("ctrl+w");
					}
				}
				{
					statusBar = new PzStatusBar();
					this.getContentPane().add(statusBar, BorderLayout.SOUTH);
					statusBar.add(jlStatusBar);
					jlStatusBar.setText("  Broj stavki ");
				}
				{
					statusBar.add(brDok);
					brDok.setFocusable(false);
					brDok.setOpaque(false);
				}
			}
			this.setMinimumSize(new java.awt.Dimension(900, 700));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	/**
	 * Any command other than "Brisanje", "Izmena" and "Arhiviranje" falls through to Dodavanje
	 * with edit false, which is how "Dodavanje" itself is handled.
	 */
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		try {
			boolean edit=false;
			Object tableData=null;
			Object konsignacijaData=null;
			Class action=Dodavanje.class;
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			if (actionCommand.equals("Brisanje")) {
				if(table.getSelectedEntity()==null){
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Niste odabrali stavku za brisanje.","Obavestenje", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				boolean result = JOptionPane.showConfirmDialog(this,
						"Da li ste sigurni?", "Brisanje",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				if (!result) {
					return;
				} else {
					Artikalkonsignacija artkons=(Artikalkonsignacija)table.getSelectedEntity();
					// Old totals are kept so the catch below can restore them exactly.
					BigDecimal stariBezPoreza=konsignacija.getIznosBezPoreza();
					BigDecimal stariSaPorezom=konsignacija.getIznosSaPorezom();
					// Each total drops by price times quantity, rounded. Example: 1000.00 minus
					// 120.50 × 2 = 241.00 gives 759.00. PDV is then recomputed as total with tax
					// minus total without tax.
					konsignacija.setIznosBezPoreza(konsignacija.getIznosBezPoreza().subtract(PzMathUtility.roundToBigDecimal(artkons.getCenaBezPoreza()*artkons.getKolicina())));
					konsignacija.setIznosSaPorezom(konsignacija.getIznosSaPorezom().subtract(PzMathUtility.roundToBigDecimal(artkons.getCenaSaPorezom()*artkons.getKolicina())));
					konsignacija.setPdvIznos(konsignacija.getIznosSaPorezom().subtract(konsignacija.getIznosBezPoreza()));
					artkonsigs= konsignacija.getArtikalkonsignacijas();
					// The position is recorded so a failed save can reinsert the item where it
					// was.
					int indeks=artkonsigs.indexOf(artkons);
					artkonsigs.remove(artkons);
					konsignacija.setArtikalkonsignacijas(artkonsigs);
					vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
					vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());
					try {
						em.getTransaction().begin();
						// The item is removed and the updated header merged in one transaction, so
						// both are saved or neither is.
						em.remove(em.find(Artikalkonsignacija.class, artkons.getId()));
						em.merge(konsignacija);
						em.getTransaction().commit();
					} catch (Exception ex1) {
						// A failed delete leaves the item and the totals in memory as they were.
						konsignacija.setIznosBezPoreza(stariBezPoreza);
						konsignacija.setIznosSaPorezom(stariSaPorezom);
						konsignacija.setPdvIznos(stariSaPorezom.subtract(stariBezPoreza));
						if(indeks>=0)artkonsigs.add(indeks, artkons);
						vrednostBezPoreza.setVal(stariBezPoreza);
						vrednostSaPorezom.setVal(stariSaPorezom);
						table.refreshData();
						// Rethrown so the outer catch rolls back the still-open transaction and
						// reports the error.
						throw ex1;
					}
					table.refreshData();
					refresh();
					return;
				}
			}
			if (actionCommand.equals("Izmena")) {
				// Editing with an empty table does nothing. Otherwise it opens the same Dodavanje
				// dialog with edit set to true.
				if(table.getRowCount()==0)return;
				edit=true;
				actionCommand="Dodavanje";
				action=Dodavanje.class;
			} else if (actionCommand.equals("Arhiviranje")) {
				// A return with no items cannot be archived; the user is told and no dialog opens.
				if(table.getRowCount()==0){
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nije uneta nijedna stavka na povratnici.","Obavestenje", JOptionPane.INFORMATION_MESSAGE);
					return;
				}action = Arhiviranje.class;
			} 
			tableData=table;
			konsignacijaData=konsignacija;
			// The child dialog gets the item table and the document itself. The lines after it
			// show whatever that dialog left in the document's totals and row count.
			showDialog(action,edit,tableData,konsignacijaData);			
			refresh();
			vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
			vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());
		} catch (Exception ex) {
			// Rolls back only a transaction still open, such as one left by a failed delete.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}

	/**
	 * Left empty: item changes are saved by the actions, not by the insert or update hooks.
	 */
	@Override
	protected void onInsert() {
	}

	@Override
	protected void onUpdate() {
	}
	/**
	 * In edit mode the dialog is shown if a document was selected. For a new document the user
	 * must pick an RJ from the "T" filter. Cancelling returns false and nothing is saved.
	 */
	public boolean shouldBeShown(){
		// In edit mode no database work is done; the dialog opens only if a document was selected.
		if(izmena)return konsignacija!=null;
		boolean result=false;
		// The picker is limited to RJs of kind "T"; a null result means the user cancelled and
		// false is returned.
		ulaznaRJ=PzDialogRJ.getRJ(this,new String[]{"T"});
		if (ulaznaRJ != null) {
			result=true;
			this.setTitle("POVRATNICA ROBE IZ: "+ulaznaRJ.getId().getOznRj()+"("+ulaznaRJ.getgTip()+") "+ulaznaRJ.getNaziv());
			//Ovde mora da se kreira entitet
			EntityManager em = PzEntityManager.getEm();
			try {
				// The new header starts with zero totals and zero discount and today's date, not
				// archived, not posted and not reversed. Its RJ is the picked one.
				if(konsignacija==null)konsignacija=new Konsignacija();
				konsignacija.setStorno(0);
				konsignacija.setArhiviran((short) 0);
				konsignacija.setTip("KONSIGNACIJA_POVRATNICA_V");
				em.getTransaction().begin();
				konsignacija.setRadnajedinica(ulaznaRJ);
				konsignacija.setDatum(new Date(new java.util.Date().getTime()));
				konsignacija.setProknjizen((short) 0);
				konsignacija.setProcRabata(0.0);
				konsignacija.setIznosBezPoreza(new BigDecimal(0));
				konsignacija.setIznosSaPorezom(new BigDecimal(0));
				konsignacija.setPdvIznos(new BigDecimal(0));
				konsignacija.setRjUlaz(ulaznaRJ.getPunNaziv());
				// The document is saved through PzDokumentManager inside the transaction begun
				// above, using this dialog's EntityManager.
				PzDokumentManager.getInstance().snimiDokument(konsignacija, true, null, em);
				em.getTransaction().commit();
				// Added to the parent's table only after a successful commit, so a failed save
				// never appears there.
				tableInterni.insert(konsignacija, false);
			} catch (Exception e) {
				// Any failure rolls back, reports the error and returns false, so the dialog is
				// not shown.
				result=false;
				if (em.getTransaction().isActive())
					em.getTransaction().rollback();
				PzMysqlExceptionHandler.handle(this, e);
			}			
		}		
		return result;
	}
	public void setEntity(PzEntity entity, Component context) {
	}

	@Override
	protected void setHeaderOnInsert() {
	}

	@Override
	protected void setHeaderOnUpdate() {
	}
	public static Object getGUIBuilderInstance() {
		// Gives a design-tool instance built through the Boolean constructor, which creates no
		// document and no components.
		return new PzDialogPovratnicaVelikoprodaja(Boolean.FALSE);
	}
	/**
	 * Leaves every field unset: no document, no parent, no GUI.
	 */
	public PzDialogPovratnicaVelikoprodaja(Boolean initGUI){
	}
	public void finish(){
		// The parent is finished before this dialog is disposed. parent is set only by the
		// dialog-parent constructor, so other instances have none to call.
		parent.finish();
		this.dispose();
	}
}
