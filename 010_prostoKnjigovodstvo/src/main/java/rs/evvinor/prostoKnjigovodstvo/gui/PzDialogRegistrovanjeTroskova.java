/*
 * Shows supplier invoice records in a table and opens a separate entry dialog to add or edit them.
 * The constructor builds the toolbar, the table and the status bar. The table is filled once from
 * a query that leaves out records whose podTip is 'POCETNO'. Both toolbar icons send their events
 * to this dialog's actionPerformed. That method puts the table and an update flag into the
 * session, opens KnjizenjeTroska, and keeps the status bar row count current through refresh.
 */
package rs.evvinor.prostoKnjigovodstvo.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.RacunDobavljaca;
import rs.evvinor.prostoKnjigovodstvo.gui.trosak.KnjizenjeTroska;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * addActionListener(this) compiles only because this dialog is an ActionListener, so both toolbar
 * icons are handled by actionPerformed below.
 */
public class PzDialogRegistrovanjeTroskova extends PzDialog {

    private PzPanel mainPanel;
    private JToolBar toolbar;
    private PzToolBarIcon icnDodavanje;
    private PzTable tblTrosak;
    private JScrollPane scrollPane;
    private PzToolBarIcon icnIzmena;
    private PzStatusBar statusBar;
    /**
     * Fixed caption label in the status bar, placed just before brDok.
     */
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Holds the table's row count as text; only refresh writes to it.
     */
    private final JLabel brDok = new JLabel();

    public PzDialogRegistrovanjeTroskova(JFrame frame) {
        super(frame);
        initGUI();
    }

 

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("AŽURIRANJE TROŠKOVA");
            {
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                // Row 0 has weight 0, so the toolbar stays at its height of at least 92px. Row 1
                // has weight 0.1 and takes all extra vertical space for the table, and the single
                // column stretches to full width.
                mainPanelLayout.rowWeights = new double[]{0.0, 0.1};
                mainPanelLayout.rowHeights = new int[]{92, 7};
                mainPanelLayout.columnWeights = new double[]{0.1};
                mainPanelLayout.columnWidths = new int[]{7};
                mainPanel.setLayout(mainPanelLayout);
                {
                    toolbar = new JToolBar();
                    mainPanel.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    {
                        FlowLayout toolbarLayout = new FlowLayout();
                        toolbarLayout.setAlignment(FlowLayout.LEFT);
                        toolbar.setLayout(toolbarLayout);
                        toolbar.setOpaque(false);
                        {
                            icnDodavanje = new PzToolBarIcon();
                            toolbar.add(icnDodavanje);
                            icnDodavanje.setText("Dodavanje|(INS)");
                            // The icon is loaded through the class loader. If the resource is
                            // missing, getResource returns null and the ImageIcon constructor
                            // throws, which ends up in the catch block at the bottom.
                            icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prostoKnjigovodstvo/resource/img/money_envelope_add.png")));
                            icnDodavanje.setActionCommand("dodavanje");
                            icnDodavanje.addActionListener(this);
                            icnDodavanje.setShortcut("INSERT");
                        }
                        {
                            icnIzmena = new PzToolBarIcon();
                            toolbar.add(icnIzmena);
                            icnIzmena.setText("Izmena|(F3)");
                            icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prostoKnjigovodstvo/resource/img/money_envelope_edit.png")));
                            icnIzmena.setActionCommand("izmena");
                            icnIzmena.setShortcut("F3");
                            icnIzmena.addActionListener(this);
                        }
                    }
                }
                {
                    scrollPane = new JScrollPane();
                    // The table cell is inset 10px on every side and fills its grid cell.
                    mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                    {
                        // The rows are loaded once here; nothing in this class reloads the list
                        // later. The table is bound to RacunDobavljaca so it can build its columns
                        // from that class.
                        tblTrosak = new PzTable(PzEntityManager.getList("SELECT r FROM RacunDobavljaca r WHERE r.podTip !='POCETNO'"), RacunDobavljaca.class);
                        scrollPane.setViewportView(tblTrosak);
                    }
                }
            }
            {

                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("  Broj stavki");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);



            }
            // Called before pack, but refresh only queues the update on the event thread, so the
            // count is read after construction finishes.
            refresh();
            pack();
            // The initial size and the minimum size are the same, so the user can enlarge the
            // dialog but never shrink it below 781x508.
            this.setSize(781, 508);
            setMinimumSize(new Dimension(781, 508));
        } catch (Exception e) {
            // Any failure while building the GUI, including the query, is passed to the handler
            // with this dialog as parent.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    private void refresh() {
        // Deferring to the event dispatch thread means the count is read after pending table
        // updates have run.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // The int is turned into label text by string concatenation; for example, 12 rows
                // gives "12".
                brDok.setText(PzDialogRegistrovanjeTroskova.this.tblTrosak.getRowCount()
                        + "");
            }
        });

    }

    public void actionPerformed(ActionEvent e) {
        // The cast requires the event source to be a PzButton, and it runs outside the try block.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        try {
            if (actionCommand.equals("dodavanje")) {
                // The opened dialog reads the table and the update flag from the shared session. A
                // flag of false marks a new entry.
                getSession().putParameter("tabela", tblTrosak);
                getSession().putParameter("update", false);

                showDialog(KnjizenjeTroska.class);
                // Updates the row count after showDialog returns from the add dialog.
                refresh();
            }else if (actionCommand.equals("izmena")) {
                getSession().putParameter("tabela", tblTrosak);
                // A flag of true tells the same dialog to edit rather than add.
                getSession().putParameter("update", true);

                showDialog(KnjizenjeTroska.class);
                
            }
  
        } catch (Exception e1) {
            // Errors from the session or from opening the dialog are reported through the handler.
            PzMysqlExceptionHandler.handle(this, e1);
        }
    }
}
