/*
 * Edits a transfer document: an Opstidokument of type "TRANSFER" whose items are listed in a table
 * with toolbar actions to add, edit, delete and archive. When a new transfer is started,
 * shouldBeShown asks for the receiving work unit, fills in header defaults, saves the header in a
 * transaction and inserts it into the caller's table; when editing, the document comes from the
 * caller's selected row. Deleting removes an item and its linked item in one transaction, then
 * updates the in-memory list and the table. The static PzEntityUtil.currentType is set to
 * "TRANSFER" on construction and cleared when the window closes.
 */
package rs.evvinor.analitike.gui.artikli.transfer;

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
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.util.PzArtikalTransfer;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class PzDialogTransfer extends PzDialogInsert {
	private JScrollPane jScrollPane;
	private PzPanel mainPanel;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnDodavanje;
	private PzToolBarIcon icnIzmena;
	private JToolBar jToolBar;
	/**
	 * Table from the calling dialog: it supplies the document being edited and receives a newly
	 * saved document.
	 */
	private PzTable tableInterni;
	/**
	 * Document being edited or created; its header and item list are shown here and handed to the
	 * add, edit and archive dialogs.
	 */
	private Opstidokument transfer;
	private boolean izmena;
	private PzToolBarIcon icnBrisanje;
	/**
	 * Receiving work unit picked in shouldBeShown when a new transfer is started; it stays null
	 * when editing.
	 */
	private Radnajedinica ulaznaRJ;
	/**
	 * Table of item rows, each a PzArtikalTransfer wrapping one document item.
	 */
	private PzTable table;
	private List<Artikalopstidokument> arttransfers;
	private PzDialogDokumenti parent;
	
	/**
	* Displays this dialog in a standalone frame.
	*/
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogTransfer inst = new PzDialogTransfer(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogTransfer(JFrame frame) {
		super(frame);
		// Only sets an empty document; this constructor itself does not call initGUI.
		transfer = new Opstidokument();
	}
	
	public PzDialogTransfer(PzDialog parent, boolean izmena, Object tableArg, Object extra) {
		super(parent);
		// The parent must be a PzDialogDokumenti and tableArg a PzTable, or these casts throw
		// ClassCastException.
		this.parent = (PzDialogDokumenti) parent;
		this.tableInterni = (PzTable) tableArg;
		if(izmena){
			// Editing takes the document selected in the outer table; with no row selected there is
			// none, and the dialog is neither built nor shown.
			this.transfer = (Opstidokument) tableInterni.getSelectedEntity();
		}else{
			this.transfer = new Opstidokument();
		}
		this.izmena = izmena;
		// Shared static marker of the current document type, reset to null in thisWindowClosing.
		PzEntityUtil.currentType = "TRANSFER";
		if (this.transfer != null) {
			initGUI();
		}
	}
	
	protected void initGUI() {
		try {
			this.setPreferredSize(new Dimension(1024, 786));
			// For a new transfer the title is set later in shouldBeShown, once the work unit is
			// known.
			if (izmena) {
				setTitle("TRANSFER KOLI\u010cINA U: "
						+ this.transfer.getRadnajedinica().getId().getOznRj()
						+ "("
						+ this.transfer.getRadnajedinica().getgTip()
						+ ") "
						+ this.transfer.getRadnajedinica().getNaziv());
			}

			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			// Row 0 holds the toolbar at fixed height; row 1, with the item table, takes the extra
			// space.
			mainPanelLayout.rowWeights = new double[] { 0.0, 0.1 };
			mainPanelLayout.rowHeights = new int[] { 7, 20 };
			mainPanelLayout.columnWeights = new double[] { 0.0, 0.1 };
			mainPanelLayout.columnWidths = new int[] { 7, 7 };
			mainPanel.setLayout(mainPanelLayout);

			{
				jToolBar = new JToolBar();
				mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 2, 1, 0.0,
						0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
						0, 0));
				FlowLayout jToolBarLayout = new FlowLayout();
				jToolBar.setLayout(jToolBarLayout);
				jToolBarLayout.setAlignment(FlowLayout.LEFT);
				jToolBar.setOpaque(false);
				{
					icnDodavanje = new PzToolBarIcon();
					jToolBar.add(icnDodavanje);
					icnDodavanje.setText("Dodavanje|(ins)");
					icnDodavanje.setIcon(new ImageIcon(
							getClass()
									.getClassLoader()
									.getResource(
											"rs/evvinor/analitike/resource/img/product_add.png")));
					// The command is "Dodavanje", which actionPerformed handles as its default
					// path.
					icnDodavanje.setActionCommand(Dodavanje.class
							.getSimpleName());
					icnDodavanje.addActionListener(this);
					icnDodavanje.setShortcut("insert");
				}
				
				{
					icnIzmena = new PzToolBarIcon();
					jToolBar.add(icnIzmena);
					icnIzmena.setText("Izmena|(F3)");
					icnIzmena.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource(
									"rs/evvinor/analitike/resource/img/product_edit.png")));
					// actionPerformed turns "Izmena" into the add dialog with its edit flag set.
					icnIzmena.setActionCommand("Izmena");
					icnIzmena.addActionListener(this);
					icnIzmena.setShortcut("f3");
				}
				{
					icnBrisanje = new PzToolBarIcon();
					jToolBar.add(icnBrisanje);
					icnBrisanje.setText("Brisanje|(del)");
					icnBrisanje
							.setIcon(new ImageIcon(
									getClass()
											.getClassLoader()
											.getResource(
													"rs/evvinor/analitike/resource/img/box_delete.png")));
					icnBrisanje.setActionCommand("Brisanje");
					icnBrisanje.addActionListener(this);
					icnBrisanje.setShortcut("delete");
				}
				
				{
					icnArhiva = new PzToolBarIcon();
					jToolBar.add(icnArhiva);
					icnArhiva.setText("Arhiva|(ctrl+W)");
					icnArhiva.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource(
									"rs/evvinor/analitike/resource/img/address_book.png")));
					icnArhiva.setActionCommand(Arhiviranje.class.getSimpleName());
					icnArhiva.addActionListener(this);
					icnArhiva.setShortcut("ctrl+w");
				}
				
			}
			{
				jScrollPane = new JScrollPane();
				mainPanel.add(jScrollPane, new GridBagConstraints(0, 1, 2, 1,
						0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 5, 5, 5),
						0, 0));
				jScrollPane.setBounds(12, 0, 984, 548);
				// A row is built only for items that have a linked item, and every row uses the
				// work unit's nacinVodjenja value. Items with no linked item are not shown.
				List<PzArtikalTransfer> itemRows = new IndirectList();
				if(this.transfer.getArtikalopstidokuments()!=null){
					String cvProdajna = this.transfer.getRadnajedinica().getNacinVodjenja();
					for(Artikalopstidokument artikalOd : this.transfer.getArtikalopstidokuments()){
						if(artikalOd.getArtikalopstidokument()!=null){
							PzArtikalTransfer artTransfer = new PzArtikalTransfer(artikalOd,cvProdajna);
							itemRows.add(artTransfer);
						}
					}					
				}else{
					// Gives a new document an empty item list, so later removals work on a list
					// rather than on null.
					transfer.setArtikalopstidokuments(new IndirectList());
				}
				table = new PzTable(itemRows,PzArtikalTransfer.class);
				// Pressing Enter in the table acts like the add button.
				table.setEnterAction(new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						icnDodavanje.doClick();
					}
				});
				jScrollPane.setViewportView(table);
				table.setPreferredSize(new Dimension(966, 594));
			}
			this.setSize(1024, 786);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// A fresh EntityManager is opened on every action and closed in finally, even when the
		// action does not use it.
		EntityManager em = PzEntityManager.getEm();
		try {
			boolean izmenaFlag = false;
			Object dialogTable = null;
			Object dialogTransfer = null;
			Class akcija = Dodavanje.class;
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			if(actionCommand.equals("Brisanje")){
				if(table.getSelectedEntity()==null){
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
							"Niste odabrali stavku za brisanje.", "Obave\u0161tenje",
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Only an explicit yes proceeds with the delete.
				boolean result = JOptionPane.showConfirmDialog(PzDialogTransfer.this, "Da li ste sigurni?", "Brisanje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				if (!result) {
					return;
				}
				PzArtikalTransfer artTransfer = (PzArtikalTransfer) table.getSelectedEntity();
				// Both the item and its linked item are found again by id in this EntityManager
				// before removal. The flush sends the first delete to the database before the
				// linked item is removed, and both deletes commit together.
				em.getTransaction().begin();
				Artikalopstidokument artod = artTransfer.getArtod();
				artod = em.find(Artikalopstidokument.class, artod.getId());
				Artikalopstidokument artodPair = artod.getArtikalopstidokument();
				artodPair = em.find(Artikalopstidokument.class, artodPair.getId());
				em.remove(artod);
				em.flush();
				em.remove(artodPair);
				em.getTransaction().commit();
				// After the commit, both items are removed from the document's in-memory list and
				// the row leaves the table, so the screen matches the database without reloading.
				arttransfers = transfer.getArtikalopstidokuments();
				arttransfers.remove(artTransfer.getArtod());
				arttransfers.remove(artTransfer.getArtod().getArtikalopstidokument());
				transfer.setArtikalopstidokuments(arttransfers);
				table.removeSelectedEntity(false, false);
				table.refreshData();
				return;
			} else if(actionCommand.equals("Izmena"))
			{
				// Editing opens the same add dialog, with izmenaFlag true.
				izmenaFlag = true;
				actionCommand = Dodavanje.class.getSimpleName();
				akcija = Dodavanje.class;
			}else{
				if(actionCommand.equals(Arhiviranje.class.getSimpleName())){
					// Archiving needs at least one item row; any other command keeps akcija as
					// Dodavanje.
					if(table.getRowCount()==0){
						JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
								"Nije uneta nijedna stavka na transferu.", "Obavestenje",
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					akcija = Arhiviranje.class;
				}
			}
			dialogTable = table;
			dialogTransfer = transfer;
			// Passes the chosen dialog class, the edit flag, the item table and the transfer
			// document to showDialog.
			showDialog(akcija, izmenaFlag, dialogTable,dialogTransfer);
		}catch(Exception ex){
			// Only the delete path opens a transaction, so rollback runs only when one is still
			// active.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, ex);
		}finally{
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
		// When editing, the dialog is shown only if a document was selected.
		if(izmena){
			return transfer != null;
		}
		// ako se dodaje nov transfer proverava da li je uneta ulazna RJ
		boolean result =  false;
		// The dialog asks for the receiving work unit; if none is chosen, result stays false and
		// nothing is saved.
		ulaznaRJ = PzDialogRJ.getRJ(this);
		if(ulaznaRJ!=null){
			result = true;
			setTitle("TRANSFER KOLI\u010cINA U: "
					+ this.ulaznaRJ.getId().getOznRj()
					+ "("
					+ this.ulaznaRJ.getgTip()
					+ ") "
					+ this.ulaznaRJ.getNaziv());
			EntityManager em = PzEntityManager.getEm();
			try {
				if(transfer==null){
					transfer = new Opstidokument();
				}
				transfer.setStorno(0);
				transfer.setArhiviran((short)0);
				transfer.setTip("TRANSFER");
				transfer.setRadnajedinica(this.ulaznaRJ);
				// cvProdajna is 1 unless the work unit's nacinVodjenja is "PRNC": for "PRNC" it is
				// 0, for any other value 1. A null nacinVodjenja throws here, and the catch then
				// returns false.
				short prodajna = 1;
				if(transfer.getRadnajedinica().getNacinVodjenja().equals("PRNC")){
					prodajna = 0;
				}
				transfer.setCvProdajna(prodajna);
				// The header starts with today's date, zero amounts and a zero discount, unposted,
				// and is saved through snimiDokument inside this transaction.
				em.getTransaction().begin();
				transfer.setDatum(new Date(new java.util.Date().getTime()));
				transfer.setProknjizen((short) 0);
				transfer.setProcRabata(0.0);
				transfer.setIznosBezPoreza(new BigDecimal(0));
				transfer.setIznosSaPorezom(new BigDecimal(0));
				transfer.setPdvIznos(new BigDecimal(0));
				transfer.setRjUlaz(this.ulaznaRJ.getPunNaziv());
				PzDokumentManager.getInstance().snimiDokument(transfer,
						true, null, em);
				em.getTransaction().commit();
				// The caller's table gets the document only after the commit succeeds; any failure
				// rolls back, reports the error and keeps the dialog hidden.
				tableInterni.insert(transfer, false);
			}catch(Exception e){
				result = false;
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
				PzMysqlExceptionHandler.handle(this, e);
			}finally{
				em.close();
			}
		}
		return result;
	}

	@Override
	public void setEntity(PzEntity entity, Component component) {
	}

	@Override
	protected void setHeaderOnInsert() {
	}

	@Override
	protected void setHeaderOnUpdate() {
	}
	
	public static Object getGUIBuilderInstance() {
		// Uses the Boolean constructor, which builds no components.
		return new PzDialogTransfer(false);
	}
	
	public void finish(){
		// Tells the owning documents dialog to finish, then closes this one.
		parent.finish();
		dispose();
	}
	
	/**
	* Used by the GUI builder; does not build the interface.
	*/
	public PzDialogTransfer(Boolean initGUI) {
		super();
	}
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		// Clears the shared type marker set in the constructor.
		PzEntityUtil.currentType = null;
	}

}
