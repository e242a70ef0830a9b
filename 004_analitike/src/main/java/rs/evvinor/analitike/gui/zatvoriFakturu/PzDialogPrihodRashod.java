/*
 * Finds archived, non-cancelled customer invoices (Faktura) or supplier calculations (Kalkulacija)
 * whose debt is not zero, where debt is amount minus cancelled amount minus payments, and closes
 * chosen amounts with income or expense records. A search fills the table. Pressing Enter on a row
 * passes the table, the chosen side and an update flag through the session to a selection dialog.
 * The archive action reads each row's zatvaranje value and writes one PrihodRashod for every row
 * where it is nonzero. All records share one counter number and one transaction, and each one
 * raises its source document's cancelled amount by the closed sum. When at least one record was
 * written, a Jasper report of them is shown, and then the dialog closes.
 */
package rs.evvinor.analitike.gui.zatvoriFakturu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.util.JRLoader;

import org.eclipse.persistence.config.QueryHints;
import org.eclipse.persistence.queries.FetchGroup;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Brojac;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.PrihodRashod;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzEntityChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzFileUtility;

/**
 * The dialog is its own action listener, so every toolbar icon and the search button reach
 * actionPerformed and are told apart by their action command.
 */
public class PzDialogPrihodRashod extends PzDialog {

    private JToolBar toolBar;
    private PzPanel pnlPretraga;
    private JScrollPane jScrollPane1;
    private JLabel jLabel5;
    private PzDoubleField txtSelektovano;
    private JLabel jLabel4;
    private PzToolBarIcon icoDatum;
    private PzToolBarIcon icoKomitent;
    private PzToolBarIcon icoDokument;
    private PzTextField txtNazivKomitent;
    private PzTextField txtKomitent;
    private PzTextField txtDokument;
    private PzDateField txtKrajDat;
    private PzDateField txtPocDat;
    private PzButton btnTrazi;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private JRadioButton rbtnDobavljac;
    private JRadioButton rbtnKupac;
    private PzButtonPanel btnPanel;
    private PzPanel panel;
    private PzPanel mainPanel;
    private PzToolBarIcon icoArhiviraj;
    private JSeparator jSeparator1;
    private PzTable table;
    /**
     * Passed to the selection dialog on Enter. At window close, if it is not null and
     * arhivirajMarker is false, the stored record with its id is deleted.
     */
    private PrihodRashod prihodRashod;
    /**
     * Set to false by the constructor. While it is false, closing the window deletes the stored
     * copy of prihodRashod when that field is set.
     */
    private boolean arhivirajMarker;
    /**
     * Counter row whose number the current archive run stamps on all of its records. It is reset
     * to null at the start of each run and stays null until the first row with a closing amount.
     */
    private Brojac brojac;
    /**
     * Records written by the last archive run. showReport reads it and needs it non-empty. It is
     * cleared after a failed run, so no report follows.
     */
    private Vector<PrihodRashod> prihodRashodVector;
    /**
     * Record being built in the archive loop. It is set to null before each row and after a
     * failure.
     */
    private PrihodRashod pr;
    /**
     * Fetch group built on the first search and reused by every later one. It limits which
     * attributes the query loads.
     */
    private FetchGroup group;
    private double selektovano;

    /**
     * Displays this dialog on its own.
     *
     * @param args
     */
    public static void main(String[] args) {
        // Builds the dialog on the Swing event thread with a bare JFrame as its owner, so it can
        // run without the rest of the application.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JFrame frame = new JFrame();
                PzDialogPrihodRashod inst = new PzDialogPrihodRashod(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Builds the components, then starts in date search mode. The document and partner fields are
     * disabled, but both date fields stay enabled, so the first search filters only by date.
     */
    public PzDialogPrihodRashod(JFrame frame) {
        super(frame);
        initGUI();
        arhivirajMarker = false;
        txtDokument.setEnabled(false);
        txtKomitent.setEnabled(false);
        // The partner name is filled only by setEntity once a partner is picked, so the field is
        // read-only and skipped by focus.
        txtNazivKomitent.setEditable(false);
        txtNazivKomitent.setFocusable(false);
        // Default range, matching the one set again by the date search mode.
        txtPocDat.setVal(PzDateUtility.getFirstDayOfCurrentYear());
        txtKrajDat.setVal(PzDateUtility.getCurrentDate());
        selektovano = 0;
    }

    /**
     * Places a toolbar row, a titled search panel and a scrollable table inside a gradient GridBag
     * panel. Any exception is only printed, and the dialog stays as far as it was built.
     */
    private void initGUI() {
        try {
            setTitle("Zatvori prihodom/rashodom");
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                // Only the last two rows have weight, and the table's scroll pane spans both.
                // Extra height therefore goes to the table, while the toolbar and search panel
                // keep their size.
                mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                mainPanelLayout.rowHeights = new int[]{7, 143, 7, 7};
                mainPanelLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                mainPanelLayout.columnWidths = new int[]{7, 7, 7, 7};
                mainPanel.setLayout(mainPanelLayout);
                {
                    toolBar = new PzToolBar();
                    mainPanel.add(toolBar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    toolBar.setOpaque(false);
                    {
                        jSeparator1 = new JSeparator();
                        toolBar.add(jSeparator1);
                    }
                    {
                        icoDokument = new PzToolBarIcon();
                        toolBar.add(icoDokument);
                        icoDokument.setName("icoKalkulacija");
                        // Each icon sends its command to actionPerformed, and its shortcut gives
                        // the same command from the keyboard.
                        icoDokument.addActionListener(this);
                        icoDokument.setActionCommand("trazi_dokument");
                        icoDokument.setShortcut("F6");
                        icoDokument.setText("Traži dokument | (F6)");
                        icoDokument.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/" + "documentsearch.png")));
                    }
                    {
                        icoKomitent = new PzToolBarIcon();
                        toolBar.add(icoKomitent);
                        icoKomitent.setName("icoKomitent");
                        icoKomitent.addActionListener(this);
                        icoKomitent.setActionCommand("trazi_komitenta");
                        icoKomitent.setShortcut("F8");
                        icoKomitent.setText("Traži po komitentu | (F8)");
                        icoKomitent.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/" + "businessman_search.png")));

                    }
                    {
                        icoDatum = new PzToolBarIcon();
                        toolBar.add(icoDatum);
                        icoDatum.setName("icoDatum");
                        icoDatum.addActionListener(this);
                        icoDatum.setActionCommand("trazi_datum");
                        icoDatum.setShortcut("F9");
                        icoDatum.setText("Traži po datumu | (F9)");
                        icoDatum.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/" + "date_search.png")));
                    }
                    {
                        // No text is set here for this icon, nor for jLabel5 below. Any label they
                        // show comes from the resource injection at the end of initGUI.
                        icoArhiviraj = new PzToolBarIcon();
                        toolBar.add(icoArhiviraj);
                        icoArhiviraj.setName("icoArhiviraj");
                        icoArhiviraj.addActionListener(this);
                        icoArhiviraj.setActionCommand("arhiviraj");
                        icoArhiviraj.setShortcut("CTRL+W");
                        icoArhiviraj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/" + "printer_preferences.png")));
                    }
                }
                {
                    panel = new PzPanel();
                    mainPanel.add(panel, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    GridBagLayout panelLayout = new GridBagLayout();
                    panelLayout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    panelLayout.rowHeights = new int[]{7, 7, 7, 7};
                    panelLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    panelLayout.columnWidths = new int[]{7, 7, 7, 7};
                    panel.setLayout(panelLayout);
                    panel.setBorder(BorderFactory.createTitledBorder("Pretraga"));
                    {
                        pnlPretraga = new PzPanel();
                        panel.add(pnlPretraga, new GridBagConstraints(0, 0, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        GridBagLayout pnlPretragaLayout = new GridBagLayout();
                        pnlPretragaLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
                        pnlPretragaLayout.rowHeights = new int[]{7, 7, 7, 7, 7};
                        pnlPretragaLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                        pnlPretragaLayout.columnWidths = new int[]{131, 105, 192, 126, 49, 7};
                        pnlPretraga.setLayout(pnlPretragaLayout);
                        {
                            btnPanel = new PzButtonPanel();
                            GridBagLayout btnPanelLayout = new GridBagLayout();
                            pnlPretraga.add(btnPanel, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            btnPanelLayout.rowWeights = new double[]{0.1};
                            btnPanelLayout.rowHeights = new int[]{7};
                            btnPanelLayout.columnWeights = new double[]{0.1, 0.1};
                            btnPanelLayout.columnWidths = new int[]{7, 7};
                            btnPanel.setLayout(btnPanelLayout);
                            btnPanel.setOpaque(false);
                            {
                                rbtnKupac = new JRadioButton();
                                btnPanel.add(rbtnKupac, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                                rbtnKupac.setName("rbtnKupac");
                                // The customer side is selected by default, so the first search
                                // looks at invoices.
                                rbtnKupac.setSelected(true);
                                rbtnKupac.setText("Kupac");
                                // This action command text is the value the Enter action stores
                                // under oznKomitenta.
                                rbtnKupac.setActionCommand("Kupac");
                                rbtnKupac.setOpaque(false);
                            }
                            {
                                rbtnDobavljac = new JRadioButton();
                                btnPanel.add(rbtnDobavljac, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                                rbtnDobavljac.setName("rbtnDobavljac");
                                rbtnDobavljac.setText("Dobavljač");
                                rbtnDobavljac.setActionCommand("Dobavljac");
                                rbtnDobavljac.setOpaque(false);
                            }
                        }
                        {
                            jLabel1 = new JLabel();
                            pnlPretraga.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                            jLabel1.setName("jLabel1");
                            jLabel1.setText("Dokument:");
                        }
                        {
                            jLabel2 = new JLabel();
                            pnlPretraga.add(jLabel2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                            jLabel2.setName("jLabel2");
                            jLabel2.setText("Komitent:");
                        }
                        {
                            jLabel3 = new JLabel();
                            pnlPretraga.add(jLabel3, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                            jLabel3.setName("jLabel3");
                            jLabel3.setText("Početni datum:");
                        }
                        {
                            jLabel4 = new JLabel();
                            pnlPretraga.add(jLabel4, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                            jLabel4.setName("jLabel4");
                            jLabel4.setText("Krajnji datum:");
                        }
                        {
                            btnTrazi = new PzButton();
                            pnlPretraga.add(btnTrazi, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                            btnTrazi.setName("btnTazi");
                            // This button is also the root pane's default button, so Enter in a
                            // search field runs the search.
                            btnTrazi.addActionListener(this);
                            btnTrazi.setActionCommand("trazi");
                            btnTrazi.setText("Traži");
                            btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/" + "find.png")));
                        }
                        {
                            txtPocDat = new PzDateField();
                            pnlPretraga.add(txtPocDat, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                            txtPocDat.setName("txtPocDat");
                        }
                        {
                            txtKrajDat = new PzDateField();
                            pnlPretraga.add(txtKrajDat, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                            txtKrajDat.setName("txtKrajDat");
                        }
                        {
                            {
                                txtDokument = new PzTextField();
                                // Looks up the one archived, non-cancelled document whose label
                                // equals the typed text. On the customer side that is an invoice
                                // outside units of gTip 'E'. On the supplier side it is a
                                // calculation of the invoice subtype, or a shipment record.
                                // getSingleResult throws when no row or more than one row matches.
                                // The manager is cleared and closed before the method returns, so
                                // the caller gets a detached entity.
                                txtDokument.setEntityChecker(new PzEntityChecker() {

                                    public PzEntity getEntity() {
                                        EntityManager em = null;
                                        String query = null;
                                        if (rbtnKupac.isSelected()) {
                                            query = "SELECT f FROM Faktura f WHERE f.oznDokumenta= :oznDok AND f.arhiviran = 1 AND f.storno = 0 AND NOT f.radnajedinica.gTip = 'E'";
                                        } else if (rbtnDobavljac.isSelected()) {
                                                query = "SELECT k FROM Kalkulacija k WHERE k.oznDokumenta= :oznDok AND k.arhiviran = 1 AND k.storno = 0 AND ((k.tip = '" +
                                                                TipDokumentConfig.get().KALKULACIJA + "' AND k.podTip='" + TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA + 
                                                                "') OR k.tip='" + TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "')";
                                        }
                                        em = PzEntityManager.getEm();
                                        try {
                                            Query q = em.createQuery(query).setParameter("oznDok", txtDokument.getVal());
                                            return (PzEntity) q.getSingleResult();
                                        } finally {
                                            em.clear();
                                            em.close();
                                        }
                                    }
                                });
                                pnlPretraga.add(txtDokument, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                            }
                            {
                                txtKomitent = new PzTextField();
                                pnlPretraga.add(txtKomitent, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                                // Makes this a foreign-key field on Komitent, with the partner
                                // dialog as its picker. The picked partner comes back through
                                // setEntity.
                                txtKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                            }
                            {
                                txtNazivKomitent = new PzTextField();
                                pnlPretraga.add(txtNazivKomitent, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

                            }
                        }
                        {
                            jLabel5 = new JLabel();
                            pnlPretraga.add(jLabel5, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            jLabel5.setName("jLabel5");
                        }
                        {
                            // Read-only running total of closing amounts. The Enter action
                            // subtracts from it and setSelektovano adds to it.
                            txtSelektovano = new PzDoubleField();
                            pnlPretraga.add(txtSelektovano, new GridBagConstraints(5, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
                            txtSelektovano.setPreferredSize(new java.awt.Dimension(142, 26));
                            txtSelektovano.setSize(142, 26);
                            txtSelektovano.setEnabled(false);
                        }
                    }
                }
                {
                    jScrollPane1 = new JScrollPane();
                    mainPanel.add(jScrollPane1, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 7, 7), 0, 0));
                    {
                        table = new PzTable();
                        jScrollPane1.setViewportView(table);
                        // Turns each invoice or calculation into one table row. Iznos is amount
                        // minus cancelled amount, and Dug also subtracts payments. For example,
                        // amount 1000, cancelled 200 and paid 300 give Iznos 800 and Dug 500. The
                        // partner's code and name are read from each entity, which the search
                        // query's join fetch loads with the row.
                        table.setFilter(new PzEntityFilter() {

                            private Faktura f;
                            private Kalkulacija k;
                            private Object[] o;

                            public Object[] getValues(PzEntity entity) {

                                if (entity instanceof Faktura) {
                                    f = (Faktura) entity;
                                    o = new Object[]{f.getKomitent().getSfrKomitent(), f.getOznDokumenta(),
                                                f.getDatValute(), f.getIznos().subtract(f.getStornoIznos()), f.getUplata(),
                                                f.getIznos().subtract(f.getStornoIznos()).subtract(f.getUplata()),
                                                f.getZatvaranje(), f.getKomitent().getNaziv()};
                                } else if (entity instanceof Kalkulacija) {
                                    k = (Kalkulacija) entity;
                                    o = new Object[]{k.getKomitent().getSfrKomitent(), k.getOznDokumenta(),
                                                k.getDatValute(), k.getIznos().subtract(k.getStornoIznos()), k.getUplata(),
                                                k.getIznos().subtract(k.getStornoIznos()).subtract(k.getUplata()),
                                                k.getZatvaranje(), k.getKomitent().getNaziv()};
                                }
                                return o;
                            }

                            public String[] getColumnNames() {
                                return new String[]{"Šifra komitenta", "Oznaka", "Datum valute", "Iznos",
                                            "Uplate", "Dug", "Zatvaranje", "Naziv komitenta"};
                            }
                        });
                        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                        // Puts the table, the side's action command and the current record into
                        // the session, then opens the selection dialog.
                        table.setEnterAction(new AbstractAction() {

                            public void actionPerformed(ActionEvent e) {
                                getSession().putParameter("tablePrihodRashod", table);
                                if (rbtnKupac.isSelected()) {
                                    getSession().putParameter("oznKomitenta", rbtnKupac.getActionCommand());
                                } else if (rbtnDobavljac.isSelected()) {
                                    getSession().putParameter("oznKomitenta", rbtnDobavljac.getActionCommand());
                                }

                                // A row that already has a closing amount is opened for update,
                                // and that amount is first taken off the running total. For
                                // example, a total of 1500 with a row holding 400 becomes 1100.
                                // With no row selected, neither instanceof test passes and no
                                // update flag is put.
                                if (table.getSelectedEntity() instanceof Faktura) {
                                    if (((Faktura) table.getSelectedEntity()).getZatvaranje() != 0) {
                                        getSession().putParameter("update", true);
                                        txtSelektovano.setVal(txtSelektovano.getVal() - ((Faktura) table.getSelectedEntity()).getZatvaranje());
                                    } else {
                                        getSession().putParameter("update", false);

                                    }
                                }
                                if (table.getSelectedEntity() instanceof Kalkulacija) {
                                    if (!(((Kalkulacija) table.getSelectedEntity()).getZatvaranje().equals(new BigDecimal(0)))) {
                                        getSession().putParameter("update", true);
                                        txtSelektovano.setVal(txtSelektovano.getVal() - ((Kalkulacija) table.getSelectedEntity()).getZatvaranje().doubleValue());
                                    } else {
                                        getSession().putParameter("update", false);

                                    }
                                }
                                getSession().putParameter("prihodRashod", prihodRashod);

                                showDialog(PzDialogSelektovanje.class);
                            }
                        });
                    }
                }
            }
            getRootPane().setDefaultButton(btnTrazi);
            setSize(800, 632);
            setMinimumSize(new java.awt.Dimension(818, 585));
            // Injects resources from the application's resource map into the content pane's
            // components, matched by their component names.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts the event source to PzButton and dispatches on its action command. Each of the three
     * search-mode commands enables only its own fields, and the later search builds its filter
     * from whichever fields are enabled.
     */
    public void actionPerformed(ActionEvent e) {

        String actionCommand;
        PzButton button = (PzButton) e.getSource();
        actionCommand = button.getActionCommand();
        // The path is chosen from the rows the table holds. A Faktura in the first row selects the
        // customer path; anything else, including an empty table, selects the supplier path. The
        // report needs at least one written record, and the dialog closes in every case.
        if (actionCommand.equalsIgnoreCase("arhiviraj")) {
            if (table.getRowCount() > 0 && table.getEntity(0) instanceof Faktura) {
                arhivirajDokumentKupac();

            } else {
                arhivirajDokumentDobavljac();

            }
            if ((prihodRashodVector != null) && (prihodRashodVector.size() != 0)) {
                showReport();
            }
            this.dispose();
        } else if (actionCommand.equalsIgnoreCase("trazi_dokument")) {
            txtDokument.setEnabled(true);
            txtKomitent.setEnabled(false);
            txtKrajDat.setEnabled(false);
            txtPocDat.setEnabled(false);
            setFirstComponentInFocus(txtDokument);
        } else if (actionCommand.equalsIgnoreCase("trazi_komitenta")) {
            txtDokument.setEnabled(false);
            txtKomitent.setEnabled(true);
            txtKrajDat.setEnabled(false);
            txtPocDat.setEnabled(false);
            setFirstComponentInFocus(txtKomitent);
        } else if (actionCommand.equalsIgnoreCase("trazi_datum")) {
            txtDokument.setEnabled(false);
            txtKomitent.setEnabled(false);
            txtKrajDat.setEnabled(true);
            txtPocDat.setEnabled(true);
            txtPocDat.setVal(PzDateUtility.getFirstDayOfCurrentYear());
            txtKrajDat.setVal(PzDateUtility.getCurrentDate());
            setFirstComponentInFocus(txtPocDat);

        } else if (actionCommand.equalsIgnoreCase("trazi")) {
            // Starts from the base query for the chosen side, then appends one clause per filter.
            // A filter counts only when its field is enabled and not empty, so text left in a
            // field from another mode is ignored.
            String query = createQuery();
            boolean poDokumentu = txtDokument.isEnabled() && !txtDokument.getVal().equals("");
            boolean poKomitentu = txtKomitent.isEnabled() && !txtKomitent.getVal().equals("");
            if (poDokumentu) {
                query += " AND d.oznDokumenta = :oznDokumenta";
            }
            if (poKomitentu) {
                query += " AND d.komitent.sfrKomitent = :sfrKomitent";
            }
            // The date bounds are written into the query text as the date fields give them. The
            // end date is used whenever the start date is enabled and filled.
            if (txtPocDat.isEnabled() && !txtPocDat.getVal().equals("")) {
                query += " AND d.datum>='" + txtPocDat.getVal() + "' AND d.datum<='" + txtKrajDat.getVal() + "'";
            }

            // Built once and kept in the field. It names the identifying, amount and status
            // attributes plus the partner's code and name.
            if (group == null) {
                group = new FetchGroup();
                group.addAttribute("idDok");
                group.addAttribute("oznDokumenta");
                group.addAttribute("datValute");
                group.addAttribute("iznos");
                group.addAttribute("tip");
                group.addAttribute("stornoIznos");
                group.addAttribute("uplata");
                group.addAttribute("storno");
                group.addAttribute("arhiviran");
                group.addAttribute("komitent.sfrKomitent");
                group.addAttribute("komitent.naziv");
            }
            EntityManager emp = PzEntityManager.getEm();
            try {
            Query jpaQuery = emp.createQuery(query);
            // Parameters are bound only under the same flags that appended their clauses, because
            // JPA rejects a parameter that the query does not contain. The supplier base query
            // always contains :podTipovi.
            if (poDokumentu) {
                jpaQuery.setParameter("oznDokumenta", txtDokument.getVal());
            }
            if (poKomitentu) {
                jpaQuery.setParameter("sfrKomitent", txtKomitent.getVal());
            }
            if (rbtnDobavljac.isSelected()) {
                // Shipment and transfer-note subtypes are excluded on the supplier side, while
                // createQuery still keeps calculations that have no subtype.
                List<String> podTipovi = new ArrayList<String>();
                podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA);
                podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA);
                jpaQuery.setParameter("podTipovi", podTipovi);
            }
            jpaQuery.setHint(QueryHints.FETCH_GROUP, group);
            Vector tableData = (Vector) jpaQuery.getResultList();

            // The entity class given to the table matches the side searched. The archive action
            // and the report later tell the side apart by the first row.
            if (rbtnKupac.isSelected()) {
                table.setData(tableData, Faktura.class);
            } else if (rbtnDobavljac.isSelected()) {
                table.setData(tableData, Kalkulacija.class);
            }
            setFirstComponentInFocus(table);
            } finally {
                // The manager is closed once the table holds the results, so the rows are detached
                // from here on.
                emp.close();
            }
        }
    }

    /**
     * Builds the base query for the chosen side. Both branches select archived, non-cancelled
     * documents with a nonzero debt, amount minus cancelled minus paid, and fetch the partner with
     * each row. Customer rows are limited to three invoice types and exclude units of gTip 'E'.
     * Supplier rows need :podTipovi bound. Returns null when neither side is selected.
     */
    private String createQuery() {
        String query = null;
        if (rbtnKupac.isSelected()) {
            query = "Select d from Faktura d join fetch d.komitent WHERE d.arhiviran=1 AND (d.tip = 'FAKTURA' OR d.tip = 'FAKTURA_USLUGA' OR d.tip = 'FAKTURA_IZ_SERVISA') "
                    + "AND d.storno=0 "
                    + "AND (d.iznos-d.stornoIznos-d.uplata)<>0 AND NOT d.radnajedinica.gTip = 'E'";
        } else if (rbtnDobavljac.isSelected()) {
            query = "Select d FROM Kalkulacija d join fetch d.komitent WHERE d.arhiviran=1 AND d.storno=0 "
                    + "AND (d.iznos-d.stornoIznos-d.uplata)<>0 AND (d.podTip NOT IN :podTipovi OR d.podTip IS NULL)";
        }
        return query;
    }

    /**
     * Receives the partner picked for a foreign-key field, writing its code into that field and
     * its name into txtNazivKomitent. A null entity leaves both fields unchanged. The component
     * must be a PzTextField and the entity a Komitent.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity != null) {
            Komitent k = (Komitent) entity;
            ((PzTextField) component).setVal(k.getSfrKomitent());
            txtNazivKomitent.setVal(k.getNaziv());
        }
    }

    /**
     * Writes an income closing for each invoice row that has a nonzero closing amount, in one
     * transaction on its own entity manager. Every row is cast to Faktura, so the table must hold
     * only invoices. On any failure the transaction rolls back, counter increment included, the
     * error is shown, and prihodRashodVector is emptied.
     */
    public void arhivirajDokumentKupac() {
        EntityManager emk = PzEntityManager.getEm();

        try {
            emk.getTransaction().begin();
            prihodRashodVector = new Vector<PrihodRashod>();
            brojac = null;
            int pomocniInt = 0;
            for (int i = 0; i < table.getRowCount(); i++) {
                pr = null;
                // The invoice's closing amount is compared as a Double, and only rows where it is
                // not zero produce a record.
                if (((Faktura) (table.getEntity(i))).getZatvaranje().compareTo(Double.valueOf(0)) != 0) {
                    pr = new PrihodRashod();
                    pomocniInt++;
                    // the counter is advanced only once, for the first closed document
                    if (pomocniInt == 1) {
                        brojac = setBrojac(emk);
                    }
                    pr.setArhiviran((short) 1);
                    // Each record of the run takes the same counter number as its parent document
                    // number.
                    pr.setPoDokumentu(brojac.getrBroj());
                    pr.setTip(TipDokumentConfig.get().ZATVARANJE_PRIHODOM);
                    pr.setDatum(PzDateUtility.getCurrentDate());
                    pr.setDatArh(PzDateUtility.getCurrentDate());
                    pr.setRadnajedinica(((Faktura) (table.getEntity(i))).getRadnajedinica());
                    // The invoice id is stored in the kalkulacijaId field, and setFakturaData
                    // finds the invoice by it.
                    pr.setIznos(new BigDecimal(((Faktura) (table.getEntity(i))).getZatvaranje()));
                    pr.setKalkulacijaId(((Faktura) (table.getEntity(i))).getIdDok());
                    pr.setKomitent(((Faktura) (table.getEntity(i))).getKomitent());
                    pr.setOznDokumenta(((Faktura) (table.getEntity(i))).getOznDokumenta());
                    pr.setOznPoDokumentu(((Faktura) (table.getEntity(i))).getOznDokumenta());
                    prihodRashodVector.add(pr);
                    // Archiving and the invoice update both use emk, so they commit or roll back
                    // together with the rest of the run.
                    PzDokumentManager.getInstance().arhivirajDokument(pr, true, null, emk);
                    setFakturaData(pr, emk);
                }
            }
            // Committed once, after the loop. If no row had a closing amount, nothing is written
            // and the counter is not touched.
            emk.getTransaction().commit();
        } catch (Exception e) {
            if (emk.getTransaction().isActive()) {
                emk.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(table, e);
            pr = null;
            prihodRashodVector.clear();
        } finally {
            if (emk.isOpen()) {
                emk.close();
            }
        }
    }

    /**
     * Follows the customer path for calculation rows, but each record is an expense with a negated
     * amount. It also runs for an empty table, where it commits an empty transaction and leaves
     * prihodRashodVector empty.
     */
    public void arhivirajDokumentDobavljac() {
        EntityManager emd = PzEntityManager.getEm();

        try {
            emd.getTransaction().begin();
            prihodRashodVector = new Vector<PrihodRashod>();
            brojac = null;
            int pomocniInt = 0;
            for (int i = 0; i < table.getRowCount(); i++) {
                pr = null;
                // Zero is tested with compareTo, so 0 and 0.00 both count as zero here.
                if (((Kalkulacija) (table.getEntity(i))).getZatvaranje().compareTo(new BigDecimal(0)) != 0) {
                    pr = new PrihodRashod();
                    pomocniInt++;
                    // the counter is advanced only once, for the first closed document
                    if (pomocniInt == 1) {
                        brojac = setBrojac(emd);
                    }
                    pr.setArhiviran((short) 1);
                    pr.setPoDokumentu(brojac.getrBroj());
                    pr.setTip(TipDokumentConfig.get().ZATVARANJE_RASHODOM);
                    pr.setDatum(PzDateUtility.getCurrentDate());
                    pr.setDatArh(PzDateUtility.getCurrentDate());
                    pr.setRadnajedinica(((Kalkulacija) (table.getEntity(i))).getRadnajedinica());
                    // An expense is stored as a negative amount, so a closing amount of 500 gives
                    // a record of -500.
                    pr.setIznos(((Kalkulacija) (table.getEntity(i))).getZatvaranje().multiply(new BigDecimal(-1)));
                    pr.setKalkulacijaId(((Kalkulacija) (table.getEntity(i))).getIdDok());
                    pr.setKomitent(((Kalkulacija) (table.getEntity(i))).getKomitent());
                    pr.setOznDokumenta(((Kalkulacija) (table.getEntity(i))).getOznDokumenta());
                    pr.setOznPoDokumentu(((Kalkulacija) (table.getEntity(i))).getOznDokumenta());
                    prihodRashodVector.add(pr);
                    PzDokumentManager.getInstance().arhivirajDokument(pr, true, null, emd);
                    setKalkulacijaData(pr, emd);
                }
            }
            emd.getTransaction().commit();
        } catch (Exception e) {
            if (emd.getTransaction().isActive()) {
                emd.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(table, e);
            pr = null;
            prihodRashodVector.clear();
        } finally {
            if (emd.isOpen()) {
                emd.close();
            }
        }
    }

    /**
     * Loads the invoice in the run's manager and adds the record's amount to its cancelled amount,
     * which lowers the debt the search computes. For example, with amount 1000, paid 300 and
     * closed 700, the cancelled amount goes from 0 to 700 and the debt to 0, so the invoice drops
     * out of later searches. The change is written at the run's commit.
     */
    private void setFakturaData(PrihodRashod pr, EntityManager em) {
        Faktura fakt = null;
        fakt = em.find(Faktura.class, pr.getKalkulacijaId());
        fakt.setStornoIznos(fakt.getStornoIznos().add((pr.getIznos())));
    }

    /**
     * Negates the record's negative amount back, so the calculation's cancelled amount grows by
     * the positive closed sum. A record of -500 adds 500.
     */
    private void setKalkulacijaData(PrihodRashod pr, EntityManager em) {
        Kalkulacija kalk = null;
        kalk = em.find(Kalkulacija.class, pr.getKalkulacijaId());
        kalk.setStornoIznos(kalk.getStornoIznos().add((pr.getIznos().multiply(new BigDecimal(-1)))));
    }

    /**
     * After the base window-closing handling, deletes the stored copy of prihodRashod in its own
     * transaction when archiving is not marked. A failure rolls back and is shown against this
     * dialog.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        if (!arhivirajMarker && prihodRashod != null) {
            EntityManager e = PzEntityManager.getEm();
            try {
                e.getTransaction().begin();
                // remove needs an instance managed by this manager, so the record is looked up by
                // its id first.
                PrihodRashod pr = e.find(PrihodRashod.class, prihodRashod.getIdDok());
                e.remove(pr);
                e.getTransaction().commit();
                e.clear();
                e.close();
            } catch (Exception e1) {
                if (e.getTransaction().isActive()) {
                    e.getTransaction().rollback();
                }
                PzMysqlExceptionHandler.handle(this, e1);
            }
        }
    }

    /**
     * Shows a Jasper report of the records in prihodRashodVector, with the company entity as
     * master data. The report file and the titles depend on the type of the first table row. Any
     * exception is only printed.
     */
    public void showReport() {
        try {
            Vector<PzEntity> data = new Vector<PzEntity>();
            data.add(PzFirma.getFirma());
            Map<String, Object> params = new HashMap<String, Object>();
            // Both branches below overwrite this date with the current date from PzDateUtility.
            params.put("datum", new Date(new java.util.Date().getTime()));
            List<PzEntity> d = new Vector<PzEntity>();
            List<Object> s = new Vector<Object>();
            String title = null;
            String fname = null;
            String title2red = null;
            // Must pick the same side as the archive path did, and both test the first table row.
            // Both titles carry the run's single counter number, since every record shares it. The
            // caller guarantees that prihodRashodVector is not empty, which get(0) needs.
            if (table.getRowCount() > 0 && table.getEntity(0) instanceof Faktura) {
                title = "ZAPISNIK O ZATVARANJU FAKTURA KUPACA prihodom";
                title2red = "broj zapisnika: " + (prihodRashodVector.get(0).getPoDokumentu());
                fname = "rs/evvinor/reports/compiled/prihodrashod.kupci.jasper";
                d.addAll(prihodRashodVector);
                params.put("datum", PzDateUtility.getCurrentDate());
            } else {
                title = "ZAPISNIK O ZATVARANJU FAKTURA DOBAVLJAČA rashodom";
                title2red = "broj zapisnika: " + brojac.getrBroj();
                fname = "rs/evvinor/reports/compiled/prihodrashod.dobavljaci.jasper";
                d.addAll(prihodRashodVector);
                params.put("datum", PzDateUtility.getCurrentDate());
            }

            params.put("title", title);
            params.put("title2red", title2red);
            // The standard header subreport is loaded from its compiled file through the report
            // manager's class loader.
            params.put("headerStandardSubreport",
                    JRLoader.loadObject(PzFileUtility.getReportFileAsInputStream("rs/evvinor/reports/compiled/header.standard.jasper", new PzReportManager().getClass().getClassLoader())));
            params.put("reklama", "");

            // The master list holds only the company entity, and the closing records form the
            // detail list.
            s.add(data.get(0));
            PzDataSourceExtended dse = new PzDataSourceExtended(s, d);
            dse.setAdapter(new PzBeanDataSourceAdapter());
            // Opens the filled report with this dialog as its owner, titled with the main title.
            PzReportManager.createAndShowReport(this, dse, fname, params, title, PzReportManager.REPORT_TYPE_JASPER);
        } catch (JRException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the counter row with key PRIHOD_RASHOD in the given manager and advances it by one; a
     * stored value of 41 yields 42. If no row exists, it creates one starting at 0. The entity
     * stays managed, so the new number is written or rolled back with the caller's transaction.
     */
    private Brojac setBrojac(EntityManager em) {
        Brojac brojac = null;
        brojac = em.find(Brojac.class, "PRIHOD_RASHOD");
        if (brojac == null) {
            brojac = new Brojac();
            brojac.setTip("PRIHOD_RASHOD");
            brojac.setrBroj(0);
            em.persist(brojac);
        } else {
            brojac.setrBroj(brojac.getrBroj() + 1);
        }
        return brojac;
    }

    /**
     * Adds value to the running total in txtSelektovano. The Enter action subtracts a row's
     * earlier amount from the same total.
     */
    public void setSelektovano(Double value) {
        this.txtSelektovano.setVal(this.txtSelektovano.getVal() + value);
    }

    /**
     * Instance for the GUI builder, created without building the components.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogPrihodRashod(Boolean.FALSE);
    }

    /**
     * Does not run initGUI or any other setup, so every component field stays null on an instance
     * built this way.
     */
    public PzDialogPrihodRashod(Boolean initGUI) {
    }
}
