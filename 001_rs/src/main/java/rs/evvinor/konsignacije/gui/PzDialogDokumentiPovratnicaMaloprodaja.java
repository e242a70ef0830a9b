/*
 * Lists the logged-in user's return documents (povratnice) held in preparation for retail, and
 * lets the user create, edit or delete them or pick one. The two-argument constructors build the
 * widgets in initGUI, then postInit loads the rows into a PzTable and refresh copies the row count
 * into the status bar. Toolbar buttons and the Enter key route through actionPerformed or the
 * table's Enter action to PzDialogPovratnicaMaloprodaja. getKonsignacijaUPripermi reuses the
 * dialog as a modal picker and hands the chosen row back through the static field selected.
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

public class PzDialogDokumentiPovratnicaMaloprodaja extends PzDialog {

	/**
	 * Carries the row picked in getKonsignacijaUPripermi from the Enter action back to that
	 * method; being static, it is shared by every instance, so only one picker should be open at a
	 * time.
	 */
	protected static Konsignacija selected;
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
	private PzComponentGroup kIcnGroup;
	private PzComponentGroup fIcnGroup;
	/**
	 * Row chosen for deletion in actionPerformed, kept after the confirmation prompt so its id can
	 * be looked up.
	 */
	private Konsignacija konsBrisanje;
	private Stanje stanje;
	/**
	 * Source filter passed to PZDBF.getDokumenti; postInit calls equalsIgnoreCase on it, so it
	 * must be non-null in the constructors that call postInit.
	 */
	private String parameter;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	/**
	* Main Method if class is executed as application
	*/
	public static void main(String[] args) {
		// Builds the dialog on the Swing event thread; the one-argument constructor runs only
		// initGUI, so no documents are loaded.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame();
				PzDialogDokumentiPovratnicaMaloprodaja inst = new PzDialogDokumentiPovratnicaMaloprodaja(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	* Constructor from super class
	* */
	public PzDialogDokumentiPovratnicaMaloprodaja(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	* Main Constructor
	* */
	public PzDialogDokumentiPovratnicaMaloprodaja(JFrame frame, String parameter) {
		super(frame);
		this.parameter = parameter;
		initGUI();
		postInit();
	}

	/**
	 * Constructor with a parent dialog
	 */
	public PzDialogDokumentiPovratnicaMaloprodaja(PzDialog dialog, String parameter) {
		super(dialog);
		this.parameter = parameter;
		initGUI();
		postInit();
	}
	
	private void postInit() {
		// For "Konsignacija" in any letter case, the eight icons in fIcnGroup are hidden, leaving
		// only the new, edit and delete buttons that have listeners.
		if(parameter.equalsIgnoreCase("Konsignacija")) {
			fIcnGroup.hideAll();
		} else {
			
		}
		
		// Rows come from the database for the logged-in user and parameter and are shown as
		// Konsignacija entities; the table must exist before refresh reads its size.
		table = new PzTable(PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(), parameter, 0, 0, "KONSIGNACIJA_POVRATNICA_M"), Konsignacija.class);
		table.setEnterAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Enter with no selected row (index -1) does nothing.
				if(table.getSelectedRow() == -1) return;
				showDialog(PzDialogPovratnicaMaloprodaja.class, true, table, table.getSelectedEntity());
			}
		});
		scrollPane.setViewportView(table);
		// Runs after the table is set into the scroll pane so the count label reflects the loaded
		// rows.
		refresh();
	}
	
	private void refresh() {
		// Posted to the event thread so the label is updated after the current UI work finishes.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				brDok.setText(Integer.toString(table.getDataSize()));
			}
		});
	}
	/**
	* Initializes the GUI.
	*/
	private void initGUI() {
		try {
			// Title names the logged-in user by username plus first and last name; any exception
			// here or below goes to PzMysqlExceptionHandler instead of propagating.
			setTitle("Povratnice u pripremi za korisnika " + PzExtensionLoader.getLoggedUser().getPzusername() + " (" + PzExtensionLoader.getLoggedUser().getIme() + " " + PzExtensionLoader.getLoggedUser().getPrezime() + ")");
			
			{
				mainPanel = new PzPanel();
				
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				// Row 0 (the toolbar) has weight 0 and keeps its height, while rows 1 to 3 share
				// the extra height equally; only column 3 takes extra width.
				mainPanelLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
				mainPanelLayout.rowHeights = new int[] {100, 7, 7, 7};
				mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
				mainPanel.setLayout(mainPanelLayout);
				{
					scrollPane = new JScrollPane();
					// Spans all four columns and rows 1 to 3 with a 10-pixel margin, filling the
					// space below the toolbar.
					mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
					scrollPane.setOpaque(false);
				}
				{
					toolbar = new JToolBar();
					mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					// fIcnGroup collects the icons postInit can hide; kIcnGroup collects the three
					// buttons wired to actionPerformed.
					kIcnGroup = new PzComponentGroup();
					fIcnGroup = new PzComponentGroup();
					toolbar.setOpaque(false);
					{
						icnDodavanje = new PzToolBarIcon();
						fIcnGroup.add(icnDodavanje);
						toolbar.add(icnDodavanje);
						icnDodavanje.setText("Otvaranje novog|dokumenta (ins)");
						icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						icnIzmena = new PzToolBarIcon();
						fIcnGroup.add(icnIzmena);
						toolbar.add(icnIzmena);
						icnIzmena.setText("Izmena na|dokumentu (f3)");
						icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						icnOtvori = new PzToolBarIcon();
						fIcnGroup.add(icnOtvori);
						toolbar.add(icnOtvori);
						icnOtvori.setText("Otvori dok.|(enter)");
						icnOtvori.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						icnUpitKomitent = new PzToolBarIcon();
						fIcnGroup.add(icnUpitKomitent);
						toolbar.add(icnUpitKomitent);
						icnUpitKomitent.setText("Upit u pod.|komitenta (f2)");
						icnUpitKomitent.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						icnNalog = new PzToolBarIcon();
						fIcnGroup.add(icnNalog);
						toolbar.add(icnNalog);
						icnNalog.setText("Nalog magacinu|da izda (f4)");
						icnNalog.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						icnTraziKupca = new PzToolBarIcon();
						fIcnGroup.add(icnTraziKupca);
						toolbar.add(icnTraziKupca);
						icnTraziKupca.setText("Pretraga po|kupcu (f8)");
						icnTraziKupca.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/businessman.png")));
					}
					{
						icnUzmiOdKorisnika = new PzToolBarIcon();
						fIcnGroup.add(icnUzmiOdKorisnika);
						toolbar.add(icnUzmiOdKorisnika);
						icnUzmiOdKorisnika.setText("Preuzmi od|korisnika(alt+f5)");
						icnUzmiOdKorisnika.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						icnPosaljiKorisniku = new PzToolBarIcon();
						fIcnGroup.add(icnPosaljiKorisniku);
						toolbar.add(icnPosaljiKorisniku);
						toolbar.add(icnPosaljiKorisniku);
						icnPosaljiKorisniku.setText("Pošalji|korisniku (alt+f6)");
						icnPosaljiKorisniku.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						// The action command set here is what actionPerformed compares against to
						// pick the insert branch.
						icnDodKalk = new PzToolBarIcon();
						kIcnGroup.add(icnDodKalk);
						toolbar.add(icnDodKalk);
						icnDodKalk.setText("Nova povratnica|(ins)");
						icnDodKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_add.png")));
						icnDodKalk.addActionListener(this);
						icnDodKalk.setActionCommand("insert_prijemnica");
						icnDodKalk.setShortcut("insert");
					}
					{
						icnIzmenaKalk = new PzToolBarIcon();
						kIcnGroup.add(icnIzmenaKalk);
						toolbar.add(icnIzmenaKalk);
						icnIzmenaKalk.setText("Izmena povratnice|(f3)");
						icnIzmenaKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_edit.png")));
						icnIzmenaKalk.setActionCommand("update_prijemnica");
						icnIzmenaKalk.addActionListener(this);
						icnIzmenaKalk.setShortcut("f3");
					}
					{
						icnBrisanjeKalkulacije = new PzToolBarIcon();
						kIcnGroup.add(icnBrisanjeKalkulacije);
						toolbar.add(icnBrisanjeKalkulacije);
						icnBrisanjeKalkulacije.setText("Brisanje povratnice |(del)");
						icnBrisanjeKalkulacije.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_delete.png")));
						icnBrisanjeKalkulacije.addActionListener(this);
						icnBrisanjeKalkulacije.setActionCommand("delete_prijemnica");
						icnBrisanjeKalkulacije.setShortcut("delete");
					}
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				{
					statusBar.add(jlStatusBar);
					jlStatusBar.setText("  Broj dokumenata");
				}
				{
					statusBar.add(brDok);
					brDok.setFocusable(false);
					brDok.setOpaque(false);
				}
			}
			{
				this.setMinimumSize(new Dimension(900, 600));
			}
		} catch (Exception e) {
			// Failure in building the GUI is reported to the user and leaves the dialog partly
			// built.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast assumes every registered source is a PzToolBarIcon; only the three kIcnGroup
		// buttons add this listener.
		String actionCommand = ((PzToolBarIcon) e.getSource()).getActionCommand();
		// Stays false for insert and becomes true for update; it is passed to showDialog as the
		// edit flag.
		boolean izmena = false;
		if(actionCommand.equals("insert_prijemnica")) {
			
		} else if (actionCommand.equals("update_prijemnica")) {
			izmena = true;
		} else if (actionCommand.equals("delete_prijemnica")) {
			EntityManager em = PzEntityManager.getEm();
			konsBrisanje = (Konsignacija) table.getSelectedEntity();
			if(konsBrisanje == null) {
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Niste odabrali povratnicu za brisanje.", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Deletion proceeds only on an explicit Yes; No or closing the prompt returns without
			// touching the database.
			boolean result = JOptionPane.showConfirmDialog(this, "Da li ste sigurni?", "Brisanje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			if(!result) {
				return;
			}
			try {
				 em.getTransaction().begin();
				 // Removing requires a managed entity, so the row is reloaded by its document id
				 // through find inside the transaction rather than removing the table's object.
				 em.remove(em.find(Konsignacija.class, konsBrisanje.getIdDok()));
				 em.getTransaction().commit();
				 // The row leaves the table only after the commit succeeds, keeping the list in
				 // step with the database.
				 table.removeSelectedEntity(false, false);
				 return;
			 } catch (Exception e1) {
				 // Rollback is attempted only while the transaction is still active; the table row
				 // is kept and the error is shown.
				 if (em.getTransaction().isActive()) {
					 em.getTransaction().rollback();
				 }
				 PzMysqlExceptionHandler.handle(this, e1);
				 return;
			 }
		}
		// Reached for insert and update only; the list is reloaded after showDialog returns so new
		// or changed documents appear.
		showDialog(PzDialogPovratnicaMaloprodaja.class, izmena, table, null);
		table.refreshData();
	}
	
	public static Object getGUIBuilderInstance() {
		// Goes through the Boolean constructor, which skips initGUI, so the returned instance has
		// no widgets or table.
		return new PzDialogDokumentiPovratnicaMaloprodaja(Boolean.FALSE);
	}
	
	public PzDialogDokumentiPovratnicaMaloprodaja(Boolean initGUI) {
		
	}
	
	public void finish() {
		// Drops the selected row from the table with the same flags used after a successful
		// delete, without touching the database.
		table.removeSelectedEntity(false, false);
	}
	
	public static Konsignacija getKonsignacijaUPripermi (PzDialog parent, String parameter) {
		
		// Builds the full dialog, including the table loaded by postInit, before the picker
		// behaviour is applied.
		final PzDialogDokumentiPovratnicaMaloprodaja dlg = new PzDialogDokumentiPovratnicaMaloprodaja(parent, parameter);
		if(!dlg.shouldBeShown()) return null;
		
		/* Special configuration of table */
		dlg.table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Replaces the default Enter action: instead of opening the document, it stores
				// the row in the static field and closes the dialog.
				selected = (Konsignacija) dlg.table.getSelectedEntity();
				dlg.dispose();
			}
		});
		
		/* Configure the dialog */
		dlg.restoreSize();
		dlg.setModal(true);
		// Being modal, this call blocks until the Enter action or the user closes the dialog.
		dlg.setVisible(true);
		Konsignacija res = selected;
		// Cleared so a later call that ends without Enter returns null rather than the previous
		// pick.
		selected = null;
		return res;
	}

	public boolean shouldBeShown() {
		// Turns on the panel's gradient painting and always returns true, so
		// getKonsignacijaUPripermi never stops at this check.
		mainPanel.setPaintGradient(true);
		return true;
	}

}
