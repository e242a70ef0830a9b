/*
 * Shows a list of documents of type "KONSIGNACIJA_PRIJEM_V" for the logged-in user in a table,
 * with a toolbar above it and a document count in a status bar. initGUI builds the widgets, then
 * postInit loads the table, so postInit must run second because it uses scrollPane and fIcnGroup.
 * The three receipt icons send commands to actionPerformed. Insert and update open
 * PzDialogPrijemVelikoprodaja; delete removes the entity in a JPA transaction.
 * getKonsignacijaUPripermi reuses the same dialog as a modal picker and hands back the chosen row
 * through the static field selected.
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

public class PzDialogDokumentiPrijemVelikoprodaja extends PzDialog {

	/**
	 * Static handoff from the picker's Enter action to getKonsignacijaUPripermi. Because it is
	 * static, every instance shares it, and the caller resets it to null after each read.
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
	 * Entity picked for deletion, kept only for the span of one delete command.
	 */
	private Konsignacija konsBrisanje;
	private Stanje stanje;
	/**
	 * Stays null with the frame-only constructor. postInit calls equalsIgnoreCase on it, so it
	 * must be non-null whenever postInit runs.
	 */
	private String parameter;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Holds the row count written by refresh.
	 */
	private final JLabel brDok = new JLabel();
	/**
	* Auto-generated main method to display this JDialog
	*/
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogDokumentiPrijemVelikoprodaja inst = new PzDialogDokumentiPrijemVelikoprodaja(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Skips postInit, so no table is created and the scroll pane stays empty.
	 */
	public PzDialogDokumentiPrijemVelikoprodaja(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogDokumentiPrijemVelikoprodaja(JFrame frame, String parameter) {
		super(frame);
		this.parameter = parameter;
		initGUI();
		postInit();
	}
	
	public PzDialogDokumentiPrijemVelikoprodaja(PzDialog dialog, String parameter) {
		super(dialog);
		this.parameter = parameter;
		initGUI();
		postInit();
	}
	
	/**
	 * When the parameter is "Konsignacija" (any case), every icon in fIcnGroup is hidden. Only the
	 * three receipt icons in kIcnGroup stay visible.
	 */
	private void postInit() {
		
		if(parameter.equalsIgnoreCase("Konsignacija")) {
			fIcnGroup.hideAll();
		} else if(parameter.equalsIgnoreCase("")) {
		} 
		
		// The table is built here rather than in initGUI because the query depends on parameter.
		table = new PzTable(PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(),parameter,0,0,"KONSIGNACIJA_PRIJEM_V"), Konsignacija.class);
		// Enter opens the detail dialog for the selected row, passing true and the row's entity.
		// It does nothing when no row is selected (index -1).
		table.setEnterAction( new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (table.getSelectedRow() == -1)
					return;
				showDialog(PzDialogPrijemVelikoprodaja.class, true, table, table.getSelectedEntity());
			}
		});
		
		
		scrollPane.setViewportView(table);
		// Runs after the table is attached so the count reflects the rows just loaded.
		refresh();
	}
	
	/**
	 * Queued with invokeLater, so the label is set after the current event finishes, using the
	 * table's data size at that moment.
	 */
	private void refresh(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				brDok.setText(Integer.toString(table.getDataSize()));
				
			}
		});
	}

	private void initGUI() {
		try {
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				// Row 0 holds the toolbar at a fixed 98 px with weight 0. All extra height goes to
				// rows 1 to 3, which the scroll pane spans.
				mainPanelLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
				mainPanelLayout.rowHeights = new int[] {98, 7, 7, 7};
				mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
				mainPanel.setLayout(mainPanelLayout);
				{
					scrollPane = new JScrollPane();
					mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
					scrollPane.setOpaque(false);
				}
				{
					toolbar = new JToolBar();
					mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					{
						// Holds the three receipt icons, the only ones with listeners and action
						// commands.
						kIcnGroup = new PzComponentGroup();
					}
					{
						// Holds the eight icons that have no listener here. postInit hides them as
						// a group.
						fIcnGroup = new PzComponentGroup();
					}
					toolbar.setOpaque(false);
					{
						icnDodavanje = new PzToolBarIcon();
						fIcnGroup.add(icnDodavanje);
						toolbar.add(icnDodavanje);
						icnDodavanje.setText("Otvaranje novog\u007cdokumenta (ins)");
						icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						icnIzmena = new PzToolBarIcon();
						fIcnGroup.add(icnIzmena);
						toolbar.add(icnIzmena);
						icnIzmena.setText("Izmena na\u007cdokumentu (f3)");
						icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						icnOtvori = new PzToolBarIcon();
						fIcnGroup.add(icnOtvori);
						toolbar.add(icnOtvori);
						icnOtvori.setText("Otvori dok.\u007c(enter)");
						icnOtvori.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						icnUpitKomitent = new PzToolBarIcon();
						fIcnGroup.add(icnUpitKomitent);
						toolbar.add(icnUpitKomitent);
						icnUpitKomitent.setText("Upit u pod.\u007ckomitenta (f2)");
						icnUpitKomitent.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						icnNalog = new PzToolBarIcon();
						fIcnGroup.add(icnNalog);
						toolbar.add(icnNalog);
						icnNalog.setText("Nalog magacinu\u007cda izda (f4)");
						icnNalog.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						icnTraziKupca = new PzToolBarIcon();
						fIcnGroup.add(icnTraziKupca);
						toolbar.add(icnTraziKupca);
						icnTraziKupca.setText("Pretraga po\u007ckupcu (f8)");
						icnTraziKupca.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/businessman.png")));
					}
					{
						icnUzmiOdKorisnika = new PzToolBarIcon();
						fIcnGroup.add(icnUzmiOdKorisnika);
						toolbar.add(icnUzmiOdKorisnika);
						icnUzmiOdKorisnika.setText("Preuzmi od\u007ckorisnika(alt+f5)");
						icnUzmiOdKorisnika.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						icnPosaljiKorisniku = new PzToolBarIcon();
						fIcnGroup.add(icnPosaljiKorisniku);
						toolbar.add(icnPosaljiKorisniku);
						toolbar.add(icnPosaljiKorisniku);
						icnPosaljiKorisniku.setText("Pošalji\u007ckorisniku (alt+f6)");
						icnPosaljiKorisniku.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));
					}
					{
						icnDodKalk = new PzToolBarIcon();
						kIcnGroup.add(icnDodKalk);
						toolbar.add(icnDodKalk);
						icnDodKalk.setText("Nova prijemnica\u007c(ins)");
						icnDodKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_add.png")));
						// Each receipt icon routes its click to this dialog's actionPerformed. The
						// action command chooses the branch there.
						icnDodKalk.addActionListener(this);
						icnDodKalk.setActionCommand("insert_prijemnica");
						icnDodKalk.setShortcut("insert");
					}
					{
						icnIzmenaKalk = new PzToolBarIcon();
						kIcnGroup.add(icnIzmenaKalk);
						toolbar.add(icnIzmenaKalk);
						icnIzmenaKalk.setText("Izmena prijemnice\u007c(f3)");
						icnIzmenaKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_edit.png")));
						icnIzmenaKalk.setActionCommand("update_prijemnica");
						icnIzmenaKalk.addActionListener(this);
						icnIzmenaKalk.setShortcut("f3");
					}
					{
						icnBrisanjeKalkulacije = new PzToolBarIcon();
						kIcnGroup.add(icnBrisanjeKalkulacije);
						toolbar.add(icnBrisanjeKalkulacije);
						icnBrisanjeKalkulacije.setText("Brisanje prijemnice \u007c(del)");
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
					jlStatusBar.setText("  Broj dokumenata");
					statusBar.add(brDok);
					brDok.setFocusable(false);
					brDok.setOpaque(false);
					// Keeps the dialog at no less than 800x600.
					setMinimumSize(new Dimension(800,600));
				}
			}
		} catch (Exception e) {
			// Any exception while building the widgets goes to the shared handler, and
			// construction continues with whatever widgets were already made.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * The cast to PzToolBarIcon holds because only the three receipt icons register this listener.
	 * Insert falls through with izmena false, and update with izmena true.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = ((PzToolBarIcon)e.getSource()).getActionCommand();
		boolean izmena = false;
		
		if(actionCommand.equals("insert_prijemnica")) {
		} else if(actionCommand.equals("update_prijemnica")) {
			// With an empty table, update does nothing.
			if(table.getRowCount() == 0)
				return;
			izmena = true;
			
		} else if(actionCommand.equals("delete_prijemnica")) {
			
			// A null selection shows a notice and stops before any confirmation is asked.
			konsBrisanje  = (Konsignacija)table.getSelectedEntity();
			if (konsBrisanje == null){
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
						"Niste odabrali prijemnicu za brisanje.",
						"Obavestenje",
						JOptionPane.INFORMATION_MESSAGE);				
				return;
			}
			
			// No, or closing the confirm box, cancels the delete.
			boolean result = JOptionPane.showConfirmDialog(PzDialogDokumentiPrijemVelikoprodaja.this, "Da li ste sigurni?", "Brisanje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			if (!result)
				return;

			// The finally block closes this EntityManager on every path, including both returns
			// inside the try.
			EntityManager em = PzEntityManager.getEm();
			// on failure the delete is aborted and the dialog below is skipped
			try {
				em.getTransaction().begin();
				// The entity is looked up again by its id in this EntityManager before removal. If
				// the row is already gone, find returns null, remove throws, and the catch rolls
				// back and reports the error.
				em.remove(em.find(Konsignacija.class, konsBrisanje.getIdDok()));
				em.getTransaction().commit();
				// After a successful commit, only the selected row is dropped from the table, and
				// the data is not reloaded from the database.
				table.removeSelectedEntity(false, false);
				refresh();
				return;
			} catch (Exception ex) {
				if (em.getTransaction().isActive())
					em.getTransaction().rollback();
				PzMysqlExceptionHandler.handle(PzDialogDokumentiPrijemVelikoprodaja.this, ex);
				return;
			} finally {
				em.close();
			}
		}
		// Only insert and update reach this point. After showDialog returns, the table data is
		// reloaded and the count is updated.
		showDialog(PzDialogPrijemVelikoprodaja.class,izmena,table,null);
		table.refreshData();
		refresh();
	}	
	
	public static Object getGUIBuilderInstance() {
		return new PzDialogDokumentiPrijemVelikoprodaja(Boolean.FALSE);
	}

	/**
	 * Runs none of the setup, so every widget field stays null.
	 */
	public PzDialogDokumentiPrijemVelikoprodaja(Boolean initGUI) {
		// used by the GUI builder, skips initGUI
	}

	/**
	 * Removes the selected row from the table view only. No database call is made here.
	 */
	public void finish() {
		table.removeSelectedEntity(false, false);
	}
	
	/**
	 * Unlike the one-argument constructor, this constructor runs postInit, so the table is loaded.
	 * The Enter action is then replaced so Enter stores the selected entity and closes the dialog
	 * instead of opening the detail view.
	 */
	public static Konsignacija getKonsignacijaUPripermi(final PzDialog parent, String parameter) {
		final PzDialogDokumentiPrijemVelikoprodaja dlg = new PzDialogDokumentiPrijemVelikoprodaja(parent, parameter);
		
		if(!dlg.shouldBeShown() )
			return null;
		
		dlg.table.setEnterAction( new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				selected = (Konsignacija) dlg.table.getSelectedEntity();
				dlg.dispose();
				
			}
		} );
		dlg.restoreSize();
		// Making the dialog modal before setVisible makes setVisible block until dispose. Closing
		// without pressing Enter leaves selected null, so the method returns null.
		dlg.setModal(true);
		dlg.setVisible(true);

		Konsignacija res = selected;
		// Clearing the static field stops the next call from returning a stale choice.
		selected = null;
		return res;

	}
	
	/**
	 * Turns on gradient painting and returns true, so the null return in getKonsignacijaUPripermi
	 * is not taken for this class.
	 */
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		
		return true;
	}
}
