/*
 * Shows the logged-in user's retail receipt documents in a table and lets the user add, edit or
 * delete them. The rows come from PZDBF with the KONSIGNACIJA_PRIJEM_M key and the filter
 * parameter. initGUI builds the toolbar, scroll pane and status bar first. postInit then creates
 * the table and puts it into that scroll pane, so only the constructors that take a parameter
 * produce a filled list. Toolbar actions go through actionPerformed, which opens
 * PzDialogPrijemMaloprodaja or deletes in a JPA transaction, then updates the document count
 * through refresh. getKonsignacijaUPripermi reuses the dialog as a modal picker that hands back
 * the chosen row through the static selected field.
 */
package rs.evvinor.konsignacije.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PZDBF;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Konsignacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.konsignacije.PzExtensionLoader;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/*
 * ABSTRACT - Definicija ovog dialoga predstavlja formu za rad sa prijemnicama
 * 			  maloprodaje.
 * 
 */

public class PzDialogDokumentiPrijemMaloprodaja extends PzDialog {
	
	private static final long serialVersionUID = 1L;
		
	private JToolBar toolbar;
	private PzToolBarIcon icnDodavanje;
	private PzToolBarIcon icnBrisanjeKalkulacije;
	private PzToolBarIcon icnIzmenaKalk;
	private PzToolBarIcon icnDodKalk;
	private JScrollPane scrollPane;
	private PzTable table;
	private PzPanel mainPanel;
	private PzToolBarIcon icnPosaljiKorisniku;
	private PzToolBarIcon icnUzmiOdKorisnika;
	private PzToolBarIcon icnTraziKupca;
	private PzToolBarIcon icnNalog;
	private PzToolBarIcon icnUpitKomitent;
	private PzToolBarIcon icnOtvori;
	private PzToolBarIcon icnIzmena;
	
	/**
	 * fIcnGroup holds the document icons, which postInit hides for the Konsignacija parameter;
	 * kIcnGroup holds the receipt icons that are wired to actionPerformed.
	 */
	private PzComponentGroup kIcnGroup, fIcnGroup;
		
	/**
	 * Prijemnica koja ce biti obrisana
	 */
	private Konsignacija konsBrisanje;
		
	private Stanje stanje;
			
	/**
	 * Status bar
	 */
	private PzStatusBar statusBar;
	
	private final JLabel jlStatusBar = new JLabel();
	
	/**
	 * Shows the row count written by refresh; it stays empty until postInit has run.
	 */
	private final JLabel brDok = new JLabel();
	
	/**
	 * Parametar koji odredjuje vrstu dokumenata za prikaz.
	 */
	private String parameter;
	
	/**
	 * Shared by all instances: the picker's Enter action sets it, and getKonsignacijaUPripermi
	 * reads it and then clears it, so it only holds a value between a pick and the return of that
	 * call.
	 */
	protected static Konsignacija selected;
	
	/**
	* Main metoda za prikaz ovog 
	* JDialog-a
	*/
	public static void main(String[] args) {
		// Builds the dialog on the EDT through the frame-only constructor, which skips postInit,
		// so no table or count is created.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogDokumentiPrijemMaloprodaja inst = new PzDialogDokumentiPrijemMaloprodaja(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Builds only the components; table stays null and no documents are loaded.
	 */
	public PzDialogDokumentiPrijemMaloprodaja(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * initGUI must run before postInit, because postInit puts the table into the scroll pane that
	 * initGUI creates.
	 */
	public PzDialogDokumentiPrijemMaloprodaja(JFrame frame,String parameter) {
		super(frame);
		this.parameter = parameter;
		initGUI();		
		postInit();
	}
	
	/**
	 * Same as the frame constructor, but the dialog is owned by another PzDialog;
	 * getKonsignacijaUPripermi uses this one.
	 */
	public PzDialogDokumentiPrijemMaloprodaja(PzDialog dialog, String parameter) {
		super(dialog);
		this.parameter = parameter;
		initGUI();		
		postInit();
	}
	
	private void postInit(){			
		//Za konsignaciju sakrij grupu ikonica za dokumente.
		if (parameter.equalsIgnoreCase("Konsignacija")){
			fIcnGroup.hideAll();
		}else if(parameter.equalsIgnoreCase("")){
		}		
		// Rows are mapped to Konsignacija, so getSelectedEntity later returns that type or null.
		table = new PzTable(PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(), parameter, 0, 0,"KONSIGNACIJA_PRIJEM_M"), Konsignacija.class);
		// Enter opens the selected receipt in PzDialogPrijemMaloprodaja in edit mode and does
		// nothing when no row is selected (-1); getKonsignacijaUPripermi replaces this action.
		table.setEnterAction(new AbstractAction() {						
			public void actionPerformed(ActionEvent e) {
				if(table.getSelectedRow() == -1)
					return;
				showDialog(PzDialogPrijemMaloprodaja.class, true, table,table.getSelectedEntity());
			}
		});
		scrollPane.setViewportView(table);		
		refresh();	
	}
	
	/**
	 * Posts the label update to the EDT using the table's data size, e.g. 12 loaded rows give
	 * "12"; table must exist by the time the Runnable runs.
	 */
	private void refresh(){
		//azuriranje broja dokumenata na EDT-u
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				brDok.setText(Integer.toString(table.getDataSize()));
			}
		});	
	}
	
	private void initGUI() {
		try {
			// The title reads username, first name and last name from the logged user, so a user
			// must be logged in before construction.
			this.setTitle("Prijemnice u pripremi za korisnika "+PzExtensionLoader.getLoggedUser().getPzusername()+" ("+PzExtensionLoader.getLoggedUser().getIme()+" "+PzExtensionLoader.getLoggedUser().getPrezime()+")");
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				// Row 0 holds the toolbar at a fixed 106 px with no weight. Rows 1 to 3 share the
				// extra height and hold the scroll pane across all four columns, while only column
				// 3 takes extra width.
				mainPanelLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
				mainPanelLayout.rowHeights = new int[] {106, 7, 7, 7};
				mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
				mainPanel.setLayout(mainPanelLayout);
				{
					scrollPane = new JScrollPane();
					mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
					scrollPane.setOpaque(false);				
				}
				{
					toolbar = new JToolBar();
					mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					{
						FlowLayout toolbarLayout = new FlowLayout();
						toolbar.setLayout(toolbarLayout);
						toolbarLayout.setAlignment(FlowLayout.LEFT);
					}

					{
						kIcnGroup = new PzComponentGroup();
						fIcnGroup = new PzComponentGroup();
					}
					toolbar.setOpaque(false);	
					{
						//Ikonica za otvaranje dokumenta
						icnDodavanje = new PzToolBarIcon();
						fIcnGroup.add(icnDodavanje);
						toolbar.add(icnDodavanje);				
						icnDodavanje.setText("Otvaranje novog|dokumenta (ins)");
						icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						
						//Ikonica za otvaranje dokumenta i izmenu
						icnIzmena = new PzToolBarIcon();
						fIcnGroup.add(icnIzmena);
						toolbar.add(icnIzmena);				
						icnIzmena.setText("Izmena na|dokumentu (f3)");
						icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
						
					}
					{
						//Ikonica za otvaranje dokumenta
						icnOtvori = new PzToolBarIcon();
						fIcnGroup.add(icnOtvori);
						toolbar.add(icnOtvori);				
						icnOtvori.setText("Otvori dok.|(enter)");
						icnOtvori.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						//Ikonica za upit u podatke komitenta
						icnUpitKomitent = new PzToolBarIcon();
						fIcnGroup.add(icnUpitKomitent);
						toolbar.add(icnUpitKomitent);				
						icnUpitKomitent.setText("Upit u pod.|komitenta (f2)");
						icnUpitKomitent.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						//Ikonica za nalog magacinu
						icnNalog = new PzToolBarIcon();
						fIcnGroup.add(icnNalog);
						toolbar.add(icnNalog);				
						icnNalog.setText("Nalog magacinu|da izda (f4)");
						icnNalog.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						//Ikonica za pretragu dokumenta po kupcu
						icnTraziKupca = new PzToolBarIcon();
						fIcnGroup.add(icnTraziKupca);
						toolbar.add(icnTraziKupca);				
						icnTraziKupca.setText("Pretraga po|kupcu (f8)");
						icnTraziKupca.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/businessman.png")));
					}
					{
						//Ikonica za preuzimanje od korisnika
						icnUzmiOdKorisnika = new PzToolBarIcon();
						fIcnGroup.add(icnUzmiOdKorisnika);
						toolbar.add(icnUzmiOdKorisnika);				
						icnUzmiOdKorisnika.setText("Preuzmi od|korisnika(alt+f5)");
						icnUzmiOdKorisnika.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						//Ikonica za slanje korisniku
						icnPosaljiKorisniku = new PzToolBarIcon();
						fIcnGroup.add(icnPosaljiKorisniku);
						toolbar.add(icnPosaljiKorisniku);
						toolbar.add(icnPosaljiKorisniku);				
						icnPosaljiKorisniku.setText("Pošalji|korisniku (alt+f6)");
						icnPosaljiKorisniku.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						//Ikonica za dodavanje prijemnice
						icnDodKalk = new PzToolBarIcon();
						kIcnGroup.add(icnDodKalk);
						toolbar.add(icnDodKalk);
						icnDodKalk.setText("Nova prijemnica|(ins)");
						icnDodKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_add.png")));
						// Only the receipt icons register this dialog as listener. Their action
						// command string picks the branch in actionPerformed, and the shortcut
						// matches the key named in the label.
						icnDodKalk.addActionListener(this);
						icnDodKalk.setActionCommand("insert_prijemnica");
						icnDodKalk.setShortcut("insert");
					}
					{
						//Ikonica za izmenu prijemnice
						icnIzmenaKalk = new PzToolBarIcon();
						kIcnGroup.add(icnIzmenaKalk);
						toolbar.add(icnIzmenaKalk);
						icnIzmenaKalk.setText("Izmena prijemnice|(f3)");
						icnIzmenaKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_edit.png")));
						icnIzmenaKalk.setActionCommand("update_prijemnica");
						icnIzmenaKalk.addActionListener(this);
						icnIzmenaKalk.setShortcut("f3");
					}
					{
						//Ikonica za brisanje prijemnice
						icnBrisanjeKalkulacije = new PzToolBarIcon();
						kIcnGroup.add(icnBrisanjeKalkulacije);
						toolbar.add(icnBrisanjeKalkulacije);
						icnBrisanjeKalkulacije.setText("Brisanje prijemnice |(del)");
						icnBrisanjeKalkulacije.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_delete.png")));
						icnBrisanjeKalkulacije.addActionListener(this);
						icnBrisanjeKalkulacije.setActionCommand("delete_prijemnica");
						icnBrisanjeKalkulacije.setShortcut("delete");
					}	
				}
				{
					statusBar = new PzStatusBar();
					getContentPane().add(statusBar, BorderLayout.SOUTH);
					statusBar.add(jlStatusBar);
					{
						jlStatusBar.setText("  Broj dokumenata");						
					}					
					statusBar.add(brDok);
					brDok.setFocusable(false);
					brDok.setOpaque(false);	
				}
			}
			
			this.setMinimumSize(new java.awt.Dimension(900, 600));
			
		} catch (Exception e) {
			// Any exception while building is passed to PzMysqlExceptionHandler with this dialog
			// as parent instead of propagating out of the constructor.
			PzMysqlExceptionHandler.handle(this,e);
		}
	}

	/**
	 * Obrada akcija sa ikonica za prijemnice.
	 */
	public void actionPerformed(ActionEvent e) {
		// The source must be a PzToolBarIcon, since only those register this listener here; any
		// other source makes the cast throw ClassCastException.
		PzToolBarIcon buttonSource = (PzToolBarIcon)e.getSource();		
		String actionCommand = buttonSource.getActionCommand();
		boolean izmena = false;
		
		// Insert has no step of its own: with izmena false it falls through to the showDialog call
		// below, as does any command that matches no branch.
		if(actionCommand.equals("insert_prijemnica")){
			
		}else if(actionCommand.equals("update_prijemnica")){
			// Edit returns early on an empty table; otherwise izmena true is passed to showDialog
			// below.
			if(table.getRowCount() == 0)
				return;
			izmena = true;
		}else if(actionCommand.equals("delete_prijemnica")){
			//Konsignacija na kojoj je kliknuto...
			EntityManager em = PzEntityManager.getEm();
			konsBrisanje = (Konsignacija) table.getSelectedEntity();
			// A null selection means no row is chosen, so the user is told and nothing is deleted.
			if(konsBrisanje == null){
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Niste odabrali prijemnicu za brisanje.", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			// Only an explicit Yes continues; No or closing the confirmation aborts the delete.
			boolean result = JOptionPane.showConfirmDialog(this, "Da li ste sigurni?", "Brisanje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			if(!result)
				return;
			try{																
				//Uzmi originalni entitet za brisanje.
				em.getTransaction().begin();				
				// Re-reads the row by its id inside the transaction, so remove gets an instance
				// that this EntityManager manages.
				Konsignacija konsDelete = em.find(Konsignacija.class, konsBrisanje.getIdDok());
				em.remove(konsDelete);				
				em.getTransaction().commit();				
				// The table row is removed only after commit succeeds, and then the count is
				// updated; the return skips the showDialog step below.
				table.removeSelectedEntity(false, false);
				refresh();
				return;
			}catch(Exception exception){
				// Rolls back only when the transaction is active, because JPA throws on rollback
				// of an inactive transaction.
				if(em.getTransaction().isActive())
					em.getTransaction().rollback();
				PzMysqlExceptionHandler.handle(this,exception);				
				return;
			}
		}	
	
		// Opens the receipt form for insert or edit with no entity passed, then reloads the table
		// data and the count.
		showDialog(PzDialogPrijemMaloprodaja.class, izmena,table,null);
		table.refreshData();
		refresh();
	}
	
	public static Object getGUIBuilderInstance(){
		// Uses the Boolean constructor, which builds no components.
		return new PzDialogDokumentiPrijemMaloprodaja(Boolean.FALSE);
	}
	
	/**
	 * Leaves every field unset apart from the two labels created at declaration;
	 * getGUIBuilderInstance relies on this empty construction.
	 */
	public PzDialogDokumentiPrijemMaloprodaja(Boolean initGUI) {
		
	}
	
	public void finish() {
		// Drops the selected row from the table with both flags false, the same call the delete
		// branch makes after commit.
		table.removeSelectedEntity(false, false);
	}

	/**
	 * Returns the row picked with Enter, or null when shouldBeShown refuses or the dialog closes
	 * without a pick. setModal comes before setVisible, so setVisible blocks until dispose and
	 * selected is read only after the user acts. Clearing selected right away keeps a later call
	 * from returning an old pick.
	 */
	public static Konsignacija getKonsignacijaUPripermi(PzDialog parent, String parameter){
		final PzDialogDokumentiPrijemMaloprodaja dlg = new PzDialogDokumentiPrijemMaloprodaja(parent,parameter);
		
		if(!dlg.shouldBeShown())
			return null;
		
		// Replaces the Enter action set in postInit: instead of opening the form, Enter stores the
		// selection and closes the dialog.
		dlg.table.setEnterAction(new AbstractAction() {
			
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				selected = (Konsignacija) dlg.table.getSelectedEntity();
				dlg.dispose();
			}
		});
		
		dlg.restoreSize();
		dlg.setModal(true);
		dlg.setVisible(true);
		Konsignacija res = selected;
		selected = null;
		return res;
	}
	
	public boolean shouldBeShown(){
		// Turns on the panel gradient and returns true in every case, so the null branch in
		// getKonsignacijaUPripermi is never taken with this class.
		mainPanel.setPaintGradient(true);
		return true;
	}
}
