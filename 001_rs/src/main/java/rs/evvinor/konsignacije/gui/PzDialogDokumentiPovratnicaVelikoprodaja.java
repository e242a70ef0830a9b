/*
 * Shows, in a Swing dialog, the logged-in user's wholesale return documents as a table of
 * Konsignacija rows, with a toolbar and a status bar that counts the rows. Each constructor that
 * takes a parameter runs initGUI to build the toolbar, scroll pane and status bar, then postInit
 * to load the table, wire Enter and place the table in the scroll pane. The table must exist
 * before actionPerformed, refresh or finish run. Three icons drive insert, update and delete
 * through actionPerformed, while getKonsignacijaUPripermi reuses the dialog as a modal picker and
 * returns the chosen row.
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

/**
 * Registered as the ActionListener of the three return icons, so actionPerformed below receives
 * their clicks and shortcuts.
 */
public class PzDialogDokumentiPovratnicaVelikoprodaja extends PzDialog {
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
	 * kIcnGroup holds the three return icons that have listeners; fIcnGroup holds the eight other
	 * icons, none of which gets a listener here, so they can be hidden together.
	 */
	private PzComponentGroup kIcnGroup;
	private PzComponentGroup fIcnGroup;
	/**
	 * Set only by the delete branch of actionPerformed to the row the user picked.
	 */
	private Konsignacija konsBrisanje;
	private Stanje stanje;
	/**
	 * Static, so it is shared by every instance; the picker's Enter action writes it and
	 * getKonsignacijaUPripermi reads and then clears it.
	 */
	protected static Konsignacija selected;
	/**
	 * Sent to PZDBF.getDokumenti as the document filter and compared in postInit; the one-argument
	 * constructor leaves it null.
	 */
	private String parameter;
	private PzStatusBar statusBar;

	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	
	/**
	 * Preview launcher on the event thread; it uses the constructor without postInit, so the
	 * scroll pane stays empty.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogDokumentiPovratnicaVelikoprodaja inst = new PzDialogDokumentiPovratnicaVelikoprodaja(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Builds only the widgets; no table is created, so table-based actions have nothing to act on.
	 */
	public PzDialogDokumentiPovratnicaVelikoprodaja(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogDokumentiPovratnicaVelikoprodaja(JFrame frame, String parameter) {
		super(frame);
		this.parameter = parameter;

		initGUI();
		postInit();
	}
	
	public PzDialogDokumentiPovratnicaVelikoprodaja(PzDialog dialog, String parameter) {
		super(dialog);
		this.parameter = parameter;
		
		initGUI();
		postInit();
	}
	
	/**
	 * Must run after initGUI, because it hides fIcnGroup icons and fills scrollPane, both created
	 * there.
	 */
	private void postInit() {
		// parameter must be non-null here; "Konsignacija" in any letter case hides the eight
		// fIcnGroup icons, while any other value leaves all icons visible.
		if (parameter.equalsIgnoreCase("Konsignacija")) {
			fIcnGroup.hideAll();
		}
		else if (parameter.equalsIgnoreCase("")) {
		}
		
		// Loads the documents for the logged user and parameter, with two zero arguments and the
		// type code, and maps each row to a Konsignacija.
		table = (new PzTable(
			PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(), 
			parameter, 0, 0, "KONSIGNACIJA_POVRATNICA_V"), Konsignacija.class));
		

		table.setEnterAction(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Enter with no row selected (index -1) does nothing; otherwise the selected row
				// opens in PzDialogPovratnicaVelikoprodaja with the same true flag that update
				// uses.
				if (table.getSelectedRow() == -1)
					return;
				
				showDialog(
				PzDialogPovratnicaVelikoprodaja.class, 
				true, 
				table,
				table.getSelectedEntity());
				
				
			}
		});
		
		scrollPane.setViewportView(table);
		// Sets the document count once the table exists.
		refresh();
	}

	/**
	 * Writes only table.getDataSize() into brDok, posted to the event queue; it does not reload,
	 * so callers change or reload the table first, e.g. after deleting one of 5 rows the label
	 * reads 4.
	 */
	private void refresh() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				brDok.setText(Integer.toString(table.getDataSize()));
			}
		});
	}

	private void initGUI() {
		try {
			// Any exception anywhere in this method goes to the catch at the end and
			// PzMysqlExceptionHandler, and the widgets after the failing step are not built.
			setTitle("Povratnice u pripremi za korisnika " + 
				PzExtensionLoader.getLoggedUser().getPzusername() + " (" +
				PzExtensionLoader.getLoggedUser().getIme() + " " +
				PzExtensionLoader.getLoggedUser().getPrezime() + ")");
			
			mainPanel = new PzPanel();
			
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			
			// Row 0 keeps the toolbar at a fixed 105 px, rows 1 to 3 share the extra height, and
			// only column 3 takes the extra width.
			mainPanelLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
			mainPanelLayout.rowHeights = new int[] {105, 7, 7, 7};
			mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
			mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
			mainPanel.setLayout(mainPanelLayout);
			
			scrollPane = new JScrollPane();
			// The scroll pane spans all four columns and rows 1 to 3, filling both ways with 10 px
			// margins on the left, right and bottom.
			mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));

			scrollPane.setOpaque(false);
			
			{
				toolbar = new JToolBar();
				// The toolbar spans row 0 across all four columns, with its icons flowing from the
				// left.
				mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				
				kIcnGroup = new PzComponentGroup();
				fIcnGroup = new PzComponentGroup();
				
				toolbar.setOpaque(false);
				
				{
					icnDodavanje = new PzToolBarIcon();
					fIcnGroup.add(icnDodavanje);
					toolbar.add(icnDodavanje);
					icnDodavanje.setText("Otvaranje novog|dokumenta (ins)");
					icnDodavanje.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
				}
				{
					icnIzmena = new PzToolBarIcon();
					fIcnGroup.add(icnIzmena);
					toolbar.add(icnIzmena);
					icnIzmena.setText("Izmena na|dokumentu (f3)");
					icnIzmena.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
				}
				{
					icnOtvori = new PzToolBarIcon();
					fIcnGroup.add(icnOtvori);
					toolbar.add(icnOtvori);
					icnOtvori.setText("Otvori dok.|(enter)");
					icnOtvori.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
				}
				{
					icnUpitKomitent = new PzToolBarIcon();
					fIcnGroup.add(icnUpitKomitent);
					toolbar.add(icnUpitKomitent);
					icnUpitKomitent.setText("Upit u pod.|komitenta (f2)");
					icnUpitKomitent.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
				}
				{
					icnNalog = new PzToolBarIcon();
					fIcnGroup.add(icnNalog);
					toolbar.add(icnNalog);
					icnNalog.setText("Nalog magacinu|da izda (f4)");
					icnNalog.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
				}
				{
					icnTraziKupca = new PzToolBarIcon();
					fIcnGroup.add(icnTraziKupca);
					toolbar.add(icnTraziKupca);
					icnTraziKupca.setText("Pretraga po|kupcu (f8)");
					icnTraziKupca.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/businessman.png")));
				}
				{
					icnUzmiOdKorisnika = new PzToolBarIcon();
					fIcnGroup.add(icnUzmiOdKorisnika);
					toolbar.add(icnUzmiOdKorisnika);
					icnUzmiOdKorisnika.setText("Preuzmi od|korisnika(alt+f5)");
					icnUzmiOdKorisnika.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
				}
				{
					icnPosaljiKorisniku = new PzToolBarIcon();
					fIcnGroup.add(icnPosaljiKorisniku);
					toolbar.add(icnPosaljiKorisniku);
					
					toolbar.add(icnPosaljiKorisniku);
					icnPosaljiKorisniku.setText("Pošalji|korisniku (alt+f6)");
					icnPosaljiKorisniku.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
				}
				{
					icnDodKalk = new PzToolBarIcon();
					kIcnGroup.add(icnDodKalk);
					toolbar.add(icnDodKalk);
					icnDodKalk.setText("Nova povratnica|(ins)");
					icnDodKalk.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_add.png")));
					// The three return icons differ only in their action command, which
					// actionPerformed matches exactly, and in their shortcut keys insert, f3 and
					// delete.
					icnDodKalk.addActionListener(this);
					icnDodKalk.setActionCommand("insert_povratnica");
					icnDodKalk.setShortcut("insert");
				}
				{
					icnIzmenaKalk = new PzToolBarIcon();
					kIcnGroup.add(icnIzmenaKalk);
					toolbar.add(icnIzmenaKalk);
					icnIzmenaKalk.setText("Izmena povratnice|(f3)");
					icnIzmenaKalk.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_edit.png")));
					icnIzmenaKalk.setActionCommand("update_povratnica");
					icnIzmenaKalk.addActionListener(this);
					icnIzmenaKalk.setShortcut("f3");
				}
				{
					icnBrisanjeKalkulacije = new PzToolBarIcon();
					kIcnGroup.add(icnBrisanjeKalkulacije);
					toolbar.add(icnBrisanjeKalkulacije);
					icnBrisanjeKalkulacije.setText("Brisanje povratnice |(del)");
					icnBrisanjeKalkulacije.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_delete.png")));
					icnBrisanjeKalkulacije.addActionListener(this);
					icnBrisanjeKalkulacije.setActionCommand("delete_povratnica");
					icnBrisanjeKalkulacije.setShortcut("delete");
				}
				
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("  Broj dokumenata");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			this.setMinimumSize(new Dimension(900, 600));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * The source is cast to PzToolBarIcon, so only icon events are expected; insert and update
	 * fall through to the dialog at the end, while delete is handled inline and returns.
	 */
	public void actionPerformed(ActionEvent e) {
		Konsignacija kalkulacija;
		Class klasa;
		
		boolean izmena = false;
		String actionCommand = ((PzToolBarIcon) e.getSource()).getActionCommand();
		
		if (actionCommand.equals("insert_povratnica")) {
			izmena = false;
		}
		else if (actionCommand.equals("update_povratnica")) {
			// Only an empty table blocks update; the row selection is not checked.
			if (table.getRowCount() == 0)
				return;
			
			izmena = true;
		}
		else if (actionCommand.equals("delete_povratnica")) {
			EntityManager em = PzEntityManager.getEm();
			
			konsBrisanje = (Konsignacija) table.getSelectedEntity();
			if (konsBrisanje == null) {
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
					"Niste odabrali povratnicu za brisanje.",
					"Obavestenje", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			// Only YES goes on; NO or closing the prompt leaves the row untouched.
			boolean result = JOptionPane.showConfirmDialog(
				this, 
				"Da li ste sigurni?", 
				"Brisanje", 
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			
			if (!result)
				return;
			
			try {
				em.getTransaction().begin();
				// The row is looked up again by getIdDok so the entity removed belongs to this
				// EntityManager's persistence context, as JPA remove requires.
				em.remove(em.find(Konsignacija.class, konsBrisanje.getIdDok()));
				em.getTransaction().commit();
				
				// The row is dropped from the table in place instead of reloading all documents,
				// then the count is updated.
				table.removeSelectedEntity(false, false);
				refresh();
				return;
			} catch (Exception e1) {
				// Rolls back only a transaction that is still open, e.g. when find or remove threw
				// before commit; the table keeps the row and the error is reported.
				if (em.getTransaction().isActive())
					em.getTransaction().rollback();

				PzMysqlExceptionHandler.handle(this, e1);
				return;
			}
		}
		
		// Insert and update both open PzDialogPovratnicaVelikoprodaja with no entity, and izmena
		// alone chooses the mode; the table is then reloaded and recounted.
		klasa = PzDialogPovratnicaVelikoprodaja.class;
		kalkulacija = null;

		showDialog(klasa, izmena, table, kalkulacija);
		table.refreshData();
		refresh();
	}

	/**
	 * Uses the Boolean constructor, which builds no widgets.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogDokumentiPovratnicaVelikoprodaja(false);
	}
	
	/**
	 * Only the implicit super() runs, so every widget field stays null.
	 */
	public PzDialogDokumentiPovratnicaVelikoprodaja(Boolean b) {
		
	}

	/**
	 * Removes the selected row from the table only, with the same flags as the delete branch.
	 */
	public void finish() {
		table.removeSelectedEntity(false, false);
	}
	
	/**
	 * Builds the dialog with postInit, so the table is loaded. Enter stores the row and closes the
	 * window; the modal setVisible blocks until then. Closing without Enter returns null.
	 */
	public static Konsignacija getKonsignacijaUPripermi(PzDialog parent, final String parameter) {
		final PzDialogDokumentiPovratnicaVelikoprodaja dlg = new PzDialogDokumentiPovratnicaVelikoprodaja(parent, parameter);
		Konsignacija res;
		
		// shouldBeShown always returns true here, so this return is never taken as written.
		if (!dlg.shouldBeShown()) {
			return null;
		}
		
		// Replaces the Enter action from postInit, so Enter picks a row instead of opening it.
		dlg.table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				selected = (Konsignacija) dlg.table.getSelectedEntity();
				dlg.dispose();
			}
		});
		
		dlg.restoreSize();
		dlg.setModal(true);
		dlg.setVisible(true);
		
		res = selected;
		// Cleared so a later call that ends without Enter does not return this row again.
		selected = null;
		
		return res;
	}
	
	/**
	 * Turns on the main panel's gradient painting as a side effect, then allows the dialog to
	 * show.
	 */
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		return true;
	}
}
