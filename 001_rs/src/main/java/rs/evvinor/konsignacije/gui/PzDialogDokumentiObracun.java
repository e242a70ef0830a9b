/*
 * Shows the logged-in user's consignment settlement documents in a table, with a toolbar and a
 * document count in the status bar. The two-argument constructor builds the layout through
 * initGUI, loads the rows through PZDBF for the user and the given parameter, and binds Enter to
 * open the selected row in PzDialogObracunKonsignacije. Only the three settlement buttons are
 * wired to actionPerformed. Insert and update open that same dialog and then reload the table,
 * while delete removes the selected record in its own transaction. refresh brings the count label
 * up to date after every change.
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
import rs.evvinor.db.entity.Obracunkonsignacije;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.konsignacije.PzExtensionLoader;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class PzDialogDokumentiObracun extends PzDialog{

	private static final long serialVersionUID = 1L;
    private javax.swing.JToolBar toolbar;
	private PzToolBarIcon icnDodavanje;
	private PzToolBarIcon icnBrisanjeKalkulacije;
	private PzToolBarIcon icnIzmenaKalk;
	private PzToolBarIcon icnDodKalk;

	private javax.swing.JScrollPane scrollPane;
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
     * kIcnGroup holds the settlement buttons, which have actions. fIcnGroup holds the other
     * document buttons, which get no listener here and are hidden as a group for the
     * Obracunkonsignacije parameter.
     */
    private PzComponentGroup kIcnGroup, fIcnGroup;

    /**
     * Holds the record selected when delete starts; it is read only inside that delete path.
     */
    private Obracunkonsignacije obracunBrisanje;
    private Stanje stanje;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the row count that refresh writes.
     */
    private final JLabel brDok = new JLabel();



	/**
	 * Opens the dialog over a new frame through the one-argument constructor, which builds the
	 * layout but creates no table.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
                JFrame frame = new JFrame();
                PzDialogDokumentiObracun inst = new PzDialogDokumentiObracun(frame);
				inst.setVisible(true);
			}
		});
	}


    public PzDialogDokumentiObracun(JFrame frame) {
		super(frame);
		initGUI();

	}

    public PzDialogDokumentiObracun(JFrame frame, String parameter) {
		super(frame);
		initGUI();
        // The match ignores case; for this parameter the fIcnGroup buttons are hidden, so only the
        // settlement buttons remain.
        if (parameter.equalsIgnoreCase("Obracunkonsignacije")) {
            this.fIcnGroup.hideAll();
        } else if (parameter.equalsIgnoreCase("")) {
            
        }
        // The same parameter also goes into the query, together with the logged user, two zero
        // arguments and the document type key.
        table = new PzTable(
               PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(),parameter, 0, 0,"OBRACUN_TUDJA_KONSIGNACIJA"),
            Obracunkonsignacije.class);
        table.setEnterAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Enter with no row selected, where getSelectedRow returns -1, does nothing.
                if (table.getSelectedRow() == -1)return;
                showDialog(PzDialogObracunKonsignacije.class, true, table, table.getSelectedEntity());
            }
        });
        // The table is built after initGUI, so only at this point does it replace the empty scroll
        // pane view.
        scrollPane.setViewportView(table);
        refresh();
	}

    /**
     * Posts the label update to the event queue, so the count is read from the table when the
     * update runs rather than when refresh is called.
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

			mainPanel = new PzPanel();
            GridBagLayout mainPanelLayout = new GridBagLayout();
            getContentPane().add(mainPanel, BorderLayout.CENTER);
			// Row 0 holds the toolbar at a fixed 103-pixel height with zero weight. Rows 1 to 3
			// hold the table and share the extra height, and the four equally weighted columns
			// share the width.
			mainPanelLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
			mainPanelLayout.rowHeights = new int[] {103, 7, 7, 7};
			mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
			mainPanel.setLayout(mainPanelLayout);


            scrollPane = new JScrollPane();
			// Places the table at grid cell (0,1), spanning 4 columns and 3 rows, filling both
			// directions with a 10-pixel margin.
			mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
            toolbar = new javax.swing.JToolBar();
			mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            FlowLayout toolbarLayout = new FlowLayout();
            toolbar.setLayout(toolbarLayout);
			toolbarLayout.setAlignment(FlowLayout.LEFT);

			kIcnGroup = new PzComponentGroup();
			fIcnGroup = new PzComponentGroup();

			toolbar.setOpaque(false);

			icnDodavanje = new PzToolBarIcon();
			fIcnGroup.add(icnDodavanje);
			toolbar.add(icnDodavanje);
			icnDodavanje.setText("Otvaranje novog|dokumenta (ins)");
            icnDodavanje.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));

            icnIzmena = new PzToolBarIcon();
            this.fIcnGroup.add(icnIzmena);
			toolbar.add(icnIzmena);
			icnIzmena.setText("Izmena na|dokumentu (f3)");
            icnIzmena.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));

            icnOtvori = new PzToolBarIcon();
            this.fIcnGroup.add(icnOtvori);
			toolbar.add(icnOtvori);
			icnOtvori.setText("Otvori dok.|(enter)");
            icnOtvori.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));

			icnUpitKomitent = new PzToolBarIcon();
			fIcnGroup.add(icnUpitKomitent);
			toolbar.add(icnUpitKomitent);
			icnUpitKomitent.setText("Upit u pod.|komitenta (f2)");
            icnUpitKomitent.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));

			icnNalog = new PzToolBarIcon();
			fIcnGroup.add(icnNalog);
			toolbar.add(icnNalog);
			icnNalog.setText("Nalog magacinu|da izda (f4)");
            icnNalog.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));

			icnTraziKupca = new PzToolBarIcon();
			fIcnGroup.add(icnTraziKupca);
			toolbar.add(icnTraziKupca);
			icnTraziKupca.setText("Pretraga po|kupcu (f8)");
            icnTraziKupca.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/businessman.png")));


			icnUzmiOdKorisnika = new PzToolBarIcon();
			fIcnGroup.add(icnUzmiOdKorisnika);
			toolbar.add(icnUzmiOdKorisnika);
			icnUzmiOdKorisnika.setText("Preuzmi od|korisnika(alt+f5)");
            icnUzmiOdKorisnika.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));

			icnPosaljiKorisniku = new PzToolBarIcon();
			fIcnGroup.add(icnPosaljiKorisniku);
			toolbar.add(icnPosaljiKorisniku);
			toolbar.add(icnPosaljiKorisniku);
			icnPosaljiKorisniku.setText("Pošalji|korisniku (alt+f6)");
            icnPosaljiKorisniku.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document.png")));

			icnDodKalk = new PzToolBarIcon();
			this.kIcnGroup.add(icnDodKalk);
			toolbar.add(icnDodKalk);
			icnDodKalk.setText("Novi obra\u010dun|(ins)");
            icnDodKalk.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_add.png")));
			// Registering the dialog as listener routes this button to actionPerformed, which
			// tells the buttons apart by the command string set next.
			icnDodKalk.addActionListener(this);
			icnDodKalk.setActionCommand("insert_obracun");
			icnDodKalk.setShortcut("insert");

			icnIzmenaKalk = new PzToolBarIcon();
			kIcnGroup.add(icnIzmenaKalk);
			toolbar.add(icnIzmenaKalk);
			icnIzmenaKalk.setText("Izmena obra\u010duna|(f3)");
            icnIzmenaKalk.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_edit.png")));
			icnIzmenaKalk.setActionCommand("update_obracun");
			icnIzmenaKalk.addActionListener(this);
			icnIzmenaKalk.setShortcut("f3");

			icnBrisanjeKalkulacije = new PzToolBarIcon();
			kIcnGroup.add(icnBrisanjeKalkulacije);
			toolbar.add(icnBrisanjeKalkulacije);
			icnBrisanjeKalkulacije.setText("Brisanje obra\u010duna |(del)");
            icnBrisanjeKalkulacije.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_delete.png")));
			icnBrisanjeKalkulacije.addActionListener(this);
			icnBrisanjeKalkulacije.setActionCommand("delete_obracun");
			icnBrisanjeKalkulacije.setShortcut("delete");

            statusBar = new PzStatusBar();
            getContentPane().add(statusBar, BorderLayout.SOUTH);
            statusBar.add(jlStatusBar);
            jlStatusBar.setText("  Broj dokumenata");
            statusBar.add(brDok);
            brDok.setFocusable(false);
            brDok.setOpaque(false);
			this.setMinimumSize(new Dimension(900, 600));
		} catch (Exception e) {
			// A failure while building is passed to the handler, and the constructor goes on with
			// whatever components were already created.
			PzMysqlExceptionHandler.handle(this,e);
		}
	}

	@Override
    public void actionPerformed(ActionEvent e) {
        // The cast holds because only the three settlement icons register this dialog as their
        // listener.
        String actionCommand = ((PzToolBarIcon) e.getSource()).getActionCommand();
        boolean izmena = false;
        // Insert and update differ only in the izmena flag passed to showDialog below.
        if (actionCommand.equals("insert_obracun")) {
        } else if (actionCommand.equals("update_obracun")) {
            izmena = true;
        } else if (actionCommand.equals("delete_obracun")){
            // The selection is read before asking, so a missing selection ends with a message
            // before any confirmation.
            this.obracunBrisanje = (Obracunkonsignacije) table.getSelectedEntity();
            if(this.obracunBrisanje == null){
                JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Niste odabrali obračun za brisanje.", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            boolean result = JOptionPane.showConfirmDialog(this, "Da li ste sigurni?", "Brisanje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            if(!result){return;}
            // A separate entity manager is opened for this delete and closed in finally whatever
            // the outcome.
            EntityManager em =  PzEntityManager.getEm();

            try {
                em.getTransaction().begin();
                // Looks the record up again by id through this manager, so remove receives an
                // instance loaded by the same manager.
                em.remove(em.find(Obracunkonsignacije.class, this.obracunBrisanje.getIdDok()));
                em.getTransaction().commit();
                // The row is dropped from the table only after the commit succeeds, and refresh
                // then lowers the count, for example from 12 to 11.
                table.removeSelectedEntity(false, false);
                this.refresh();
                return;
            } catch (Exception ex) {
                // Rolls back only while the transaction is still active, because the exception may
                // come from a step after the commit.
                if(em.getTransaction().isActive()){
                    em.getTransaction().rollback();
                }
                PzMysqlExceptionHandler.handle(this,ex);
                // Both delete outcomes return here, so the editing dialog below is not opened.
                return;
            } finally {
                em.close();
            }
        }
        // Passes null rather than the selected entity, then reloads the rows and the count.
        showDialog(PzDialogObracunKonsignacije.class, izmena, table, null);
        table.refreshData();
        this.refresh();
    }


	@Override
	public void finish() {
		// Removes the selected row from the table view with both flags false, the same call that
		// delete makes after its commit.
		table.removeSelectedEntity(false, false);
	}

	@Override
	public boolean shouldBeShown() {
		// Turns on the panel gradient on every call, and the dialog is always allowed to show.
		mainPanel.setPaintGradient(true);
		return true;
	}

    /**
     * Uses the Boolean constructor, whose empty body skips initGUI, so every component field stays
     * null.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogDokumentiObracun(Boolean.FALSE);
    }
    
    public PzDialogDokumentiObracun(Boolean initGUI) {
    }

}
