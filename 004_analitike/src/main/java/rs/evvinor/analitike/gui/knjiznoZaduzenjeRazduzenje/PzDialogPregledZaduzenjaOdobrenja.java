/*
 * Searches archived, non-cancelled ZaduzenjeOdobrenje records and lists them in a table for either
 * the buyer side or the supplier side. The constructor sets the mode string in parameter. The F6,
 * F8 and F9 toolbar icons each enable one group of criteria. The search action then builds a JPQL
 * query from createQuery plus filters for the fields that are currently enabled, and loads the
 * results through an EclipseLink fetch group. Other toolbar actions work on the table's selected
 * row or on all its rows: they show the document report, run the service registered as
 * "NZK_SERVICE", print the list through a compiled Jasper report, or export an e-invoice.
 * Component texts come from the application resource map, which is matched by component name after
 * the layout is built.
 */
package rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.queries.FetchGroup;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.knjigaPrihodaRashoda.PzDialogKnjigaPrihodaRashoda;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.ZaduzenjeOdobrenje;
import rs.evvinor.efaktura.EOdobrenjeExporter;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.reports.rf.ZaduzenjeOdobrenjeRF;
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
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/**
 * Klasa sadrzi kod za pretragu zaduzenja/odobrenja u arhivi.
 */
@SuppressWarnings("serial")
public class PzDialogPregledZaduzenjaOdobrenja extends PzDialog {

    private JToolBar toolBar;
    private PzPanel pnlPretraga;
    private PzPanel pnlTable;
    private JScrollPane jScrollPane1;
    private JLabel jLabel4;
    private PzToolBarIcon icoDatum;
    private PzToolBarIcon icoKomitent;
    private PzToolBarIcon icoDokument;
    private PzToolBarIcon icoSlikaDok;
    private PzTextField txtNazivKomitent;
    private PzTextField txtKomitent;
    private PzTextField txtDokument;
    private PzDateField txtKrajDat;
    private PzDateField txtPocDat;
    private PzButton btnTazi;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JLabel jLabel1;
    /**
     * Neither radio button is put in a button group in this code. Each handler tests rbtnKupac
     * first, so that button decides the side when both are selected.
     */
    private JRadioButton rbtnDobavljac;
    private JRadioButton rbtnKupac;
    private PzButtonPanel btnPanel;
    private PzPanel mainPanel;
    private JSeparator jSeparator1;
    private PzTable table;
    /**
     * Mode string that picks the title, the tip filter and the report title. It stays null when
     * the dialog is built without it.
     */
    private String parameter;
    /**
     * Created on the first search and reused by every later search on this dialog.
     */
    private FetchGroup group;
    private PzToolBarIcon icnUpit;
    private PzToolBarIcon icnStampanje;
  	private PzToolBarIcon icnEFaktura;

    /**
     * Opens the dialog on the Swing event thread with a bare JFrame as owner. The single-argument
     * constructor leaves parameter null, so no title is set and searches add no tip filter.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame frame = new JFrame();
                PzDialogPregledZaduzenjaOdobrenja inst = new PzDialogPregledZaduzenjaOdobrenja(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Builds the components only. Every field keeps its default enabled state and parameter stays
     * null.
     */
    public PzDialogPregledZaduzenjaOdobrenja(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * initGUI must run before the following lines, because the fields they touch are created
     * there. Only the date fields are left enabled, so a search started right away filters by date
     * from the first day of the current year. The end date is not set here.
     */
    public PzDialogPregledZaduzenjaOdobrenja(JFrame frame, String parameter) {
        super(frame);
        initGUI();
        this.parameter = parameter;
        txtDokument.setEnabled(false);
        txtKomitent.setEnabled(false);
        txtNazivKomitent.setEditable(false);
        txtNazivKomitent.setFocusable(false);
        txtPocDat.setVal(PzDateUtility.getFirstDayOfCurrentYear());
        // parameter must be non-null here. "zaduzenje" in any case gives the debit title, and any
        // other value gives the approval title.
        if (parameter.equalsIgnoreCase("zaduzenje")) {
            this.setTitle("Zaduženja iz arhive");
        } else {
            this.setTitle("Odobrenja iz arhive");
        }
    }

    /**
     * Initializing GUI for the archive search dialog
     */
    @SuppressWarnings("unchecked")
    private void initGUI() {
        // Any exception during construction is only printed. The dialog may then be shown partly
        // built.
        try {
            {
                BorderLayout thisLayout = new BorderLayout();
                getContentPane().setLayout(thisLayout);

                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);

                {
                    // Row 0 holds the toolbar, row 1 the search panel, and rows 2–3 the table.
                    // Only rows 2–3 have weight, so extra height goes to the table.
                    mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                    mainPanelLayout.rowHeights = new int[]{7, 7, 7, 7};
                    mainPanelLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    mainPanelLayout.columnWidths = new int[]{7, 7, 7, 7};
                    mainPanel.setLayout(mainPanelLayout);
                    {
                        pnlTable = new PzPanel();
                        mainPanel.add(pnlTable, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 7, 7), 0, 0));
                        GridBagLayout pnlTableLayout = new GridBagLayout();
                        pnlTableLayout.rowWeights = new double[]{0.1};
                        pnlTableLayout.rowHeights = new int[]{7};
                        pnlTableLayout.columnWeights = new double[]{0.1};
                        pnlTableLayout.columnWidths = new int[]{7};
                        pnlTable.setLayout(pnlTableLayout);
                        {
                            jScrollPane1 = new JScrollPane();
                            pnlTable.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
                            {
                                table = new PzTable();
                                jScrollPane1.setViewportView(table);
                                // The filter turns each entity into one table row. The order of
                                // values in getValues must match the order of getColumnNames.
                                table.setFilter(new PzEntityFilter() {

                                    // Both fields are overwritten on each call and only ever hold
                                    // the last row converted.
                                    private ZaduzenjeOdobrenje zo;
                                    private Object[] o;

                                    public Object[] getValues(PzEntity entity) {
                                        zo = (ZaduzenjeOdobrenje) entity;
                                        // The PDV column is the sum of iznos over the taxes whose
                                        // vrsta is exactly "PDV". For example, taxes PDV 20.00,
                                        // PDV 5.00 and one other of 3.00 give 25.00, and a null or
                                        // empty list gives 0. The cast requires the collection to
                                        // be a Vector.
                                        BigDecimal pdv = new BigDecimal(0);
                                        Vector<Taksaopstidokument> taksa = (Vector<Taksaopstidokument>) zo.getTaksaopstidokuments();
                                        if (taksa != null && taksa.size() != 0) {
                                            for (Taksaopstidokument to : taksa) {
                                                if (to.getVrsta().equals("PDV")) {
                                                    pdv = pdv.add(to.getIznos());
                                                }
                                            }
                                        }
                                        // The tip is shown through the TipDokumentConfig name
                                        // lookup rather than as a raw value. The "Oznaka" column
                                        // shows rBrDokumenta. getKomitent() must be non-null,
                                        // which the join fetch in createQuery ensures for searched
                                        // rows.
                                        o = new Object[]{TipDokumentConfig.getNameByValue(zo.getTip(), null), zo.getrBrDokumenta(), zo.getKomitent().getSfrKomitent(), zo.getKomitent().getNaziv(), zo.getDatum(), pdv, zo.getIznosSaPorezom()};
                                        return o;
                                    }

                                    public String[] getColumnNames() {
                                        return new String[]{"Tip", "Oznaka", "Šifra komitenta", "Naziv komitenta", "Datum", "PDV", "Iznos"};
                                    }
                                });
                            }
                        }
                    }
                    {
                        pnlPretraga = new PzPanel();
                        mainPanel.add(pnlPretraga, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        GridBagLayout pnlPretragaLayout = new GridBagLayout();
                        // Grid positions: column 0 holds labels, column 1 the inputs, column 2 the
                        // customer name and the end-date label, and column 3 the end date. Rows
                        // run: side choice, document, customer, dates, search button.
                        pnlPretraga.setBorder(BorderFactory.createTitledBorder("Pretraga"));
                        {
                            pnlPretragaLayout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1};
                            pnlPretragaLayout.rowHeights = new int[]{7, 7, 7, 7, 7};
                            pnlPretragaLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.0, 0.0, 0.1};
                            pnlPretragaLayout.columnWidths = new int[]{120, 105, 7, 105, 106, 7};
                            pnlPretraga.setLayout(pnlPretragaLayout);

                            btnPanel = new PzButtonPanel();
                            GridBagLayout btnPanelLayout = new GridBagLayout();
                            pnlPretraga.add(btnPanel, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            {
                                btnPanelLayout.rowWeights = new double[]{0.1};
                                btnPanelLayout.rowHeights = new int[]{7};
                                btnPanelLayout.columnWeights = new double[]{0.1, 0.1};
                                btnPanelLayout.columnWidths = new int[]{7, 7};
                                btnPanel.setLayout(btnPanelLayout);
                                {
                                    rbtnKupac = new JRadioButton();
                                    btnPanel.add(rbtnKupac, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                                    // Component names are the keys that the resource injection at
                                    // the end of initGUI uses. The radio buttons and labels get
                                    // their text only from there, so renaming them would leave
                                    // them blank.
                                    rbtnKupac.setName("rbtnKupac");
                                    // Buyer side is preselected, so the first search and report
                                    // use the buyer queries.
                                    rbtnKupac.setSelected(true);
                                    rbtnKupac.setOpaque(false);
                                }
                                {
                                    rbtnDobavljac = new JRadioButton();
                                    btnPanel.add(rbtnDobavljac, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                                    rbtnDobavljac.setName("rbtnDobavljac");
                                    rbtnDobavljac.setOpaque(false);
                                }
                            }
                            {
                                jLabel1 = new JLabel();
                                pnlPretraga.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                                jLabel1.setName("jLabel1");
                            }
                            {
                                jLabel2 = new JLabel();
                                pnlPretraga.add(jLabel2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                                jLabel2.setName("jLabel2");
                            }
                            {
                                jLabel3 = new JLabel();
                                pnlPretraga.add(jLabel3, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                                jLabel3.setName("jLabel3");
                            }
                            {
                                jLabel4 = new JLabel();
                                pnlPretraga.add(jLabel4, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                                jLabel4.setName("jLabel4");
                            }
                            {
                                btnTazi = new PzButton();
                                pnlPretraga.add(btnTazi, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                                btnTazi.setName("btnTazi");
                                // The "trazi" command routes the button to the search branch of
                                // actionPerformed.
                                btnTazi.addActionListener(this);
                                btnTazi.setActionCommand("trazi");
                                btnTazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find.png")));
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
                                txtDokument = new PzTextField();
                                // Resolves the typed document mark against Faktura on the buyer
                                // side or Kalkulacija on the supplier side. getSingleResult throws
                                // when there is no match or more than one.
                                txtDokument.setEntityChecker(new PzEntityChecker() {

                                    public PzEntity getEntity() {
                                        String query;
                                            if (rbtnKupac.isSelected()) {
                                                query = "SELECT f FROM Faktura f WHERE f.oznDokumenta= :oznDok";
                                            } else {
                                                query = "SELECT k FROM Kalkulacija k WHERE k.oznDokumenta= :oznDok";
                                            }
                                            EntityManager em = PzEntityManager.getEm();
                                            Query q = em.createQuery(query).setParameter("oznDok", txtDokument.getVal());
                                            return (PzEntity) q.getSingleResult();
                                    }
                                });
                                pnlPretraga.add(txtDokument, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                            }
                            {
                                txtKomitent = new PzTextField();
                                pnlPretraga.add(txtKomitent, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                                // Ties the field to Komitent lookups through PzDialogKomintenti.
                                txtKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                            }
                            {
                                txtNazivKomitent = new PzTextField();
                                // Shows the customer name that setEntity fills in. The parameter
                                // constructor makes it read-only and unfocusable.
                                pnlPretraga.add(txtNazivKomitent, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                            }
                        }
                    }
                    {
                        // A left-aligned FlowLayout with a 10-pixel gap replaces the toolbar's own
                        // layout, so icons sit side by side.
                        toolBar = new PzToolBar();
                        mainPanel.add(toolBar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        toolBar.setOpaque(false);
                        FlowLayout toolbarLayout = new FlowLayout();
                        toolBar.setLayout(toolbarLayout);
                        toolbarLayout.setAlignment(FlowLayout.LEFT);
                        toolbarLayout.setHgap(10);
                        {
                            // Each toolbar icon registers this dialog as its listener. Its action
                            // command selects the branch in actionPerformed, and the shortcut is
                            // given alongside it.
                            icoSlikaDok = new PzToolBarIcon();
                            toolBar.add(icoSlikaDok);
                            icoSlikaDok.setName("icoSlikaDok");
                            icoSlikaDok.addActionListener(this);
                            icoSlikaDok.setActionCommand("slika_dokumenta");
                            icoSlikaDok.setShortcut("F2");
                            icoSlikaDok.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/documents.png")));
                        }
                        jSeparator1 = new JSeparator();
                        toolBar.add(jSeparator1);
                        // A fixed preferred size keeps the separator visible under the flow
                        // layout, which would otherwise give it almost no height.
                        jSeparator1.setPreferredSize(new java.awt.Dimension(1, 63));
                        {
                            icoDokument = new PzToolBarIcon();
                            toolBar.add(icoDokument);
                            icoDokument.setName("icoKalkulacija");
                            icoDokument.addActionListener(this);
                            icoDokument.setActionCommand("trazi_dokument");
                            icoDokument.setShortcut("F6");
                            icoDokument.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/documentsearch.png")));
                        }
                        {
                            icoKomitent = new PzToolBarIcon();
                            toolBar.add(icoKomitent);
                            icoKomitent.setName("icoKomitent");
                            icoKomitent.addActionListener(this);
                            icoKomitent.setActionCommand("trazi_komitenta");
                            icoKomitent.setShortcut("F8");
                            icoKomitent.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/businessman_search.png")));
                        }
                        {
                            icoDatum = new PzToolBarIcon();
                            toolBar.add(icoDatum);
                            icoDatum.setName("icoDatum");
                            icoDatum.addActionListener(this);
                            icoDatum.setActionCommand("trazi_datum");
                            icoDatum.setShortcut("F9");
                            icoDatum.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/date_search.png")));
                        }
                        // The "nzk" command is matched case-sensitively in actionPerformed.
                        icnUpit = new PzToolBarIcon();
                        toolBar.add(icnUpit);
                        icnUpit.setText("Upit u NZK|(F5)");
                        icnUpit.setPreferredSize(new java.awt.Dimension(82, 90));
                        icnUpit.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/nzk.png")));
                        icnUpit.setShortcut("f5");
                        icnUpit.setActionCommand("nzk");
                        icnUpit.addActionListener(this);
                        icnStampanje = new rs.evvinor.swing.PzToolBarIcon();
                        // The leading slash makes the resource path absolute, so the class used
                        // here only supplies the class loader.
                        icnStampanje.setIcon(new ImageIcon(PzDialogKnjigaPrihodaRashoda.class.getResource("/rs/evvinor/analitike/resource/img/printer_preferences.png")));
                        icnStampanje.setText("Stampanje|(ALT+S)");
                        icnStampanje.setShortcut("ALT+S");
                        icnStampanje.addActionListener(this);
                        icnStampanje.setActionCommand("stampa");
                        this.toolBar.add(icnStampanje);
                        
                        //EFaktura
        				icnEFaktura = new rs.evvinor.swing.PzToolBarIcon();
        				// Reuses the print icon image.
        				icnEFaktura.setIcon(new ImageIcon(PzDialogKnjigaPrihodaRashoda.class.getResource("/rs/evvinor/analitike/resource/img/printer_preferences.png")));
        				icnEFaktura.setText("Eksportuj | E-Fakturu");
        				icnEFaktura.setShortcut("ALT+E");
        				icnEFaktura.addActionListener(this);
        				icnEFaktura.setActionCommand("efaktura");
        				toolBar.add(icnEFaktura);
                    }

                    // pack() runs first, then a fixed size and an equal minimum size replace the
                    // packed size.
                    pack();
                    this.setSize(800, 632);
                    this.setMinimumSize(new Dimension(800, 632));
                }
            }

            // Must run after every component exists and is named, since resources are matched to
            // components by name.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every event source is cast to PzButton. Most commands are compared ignoring case, but
        // "nzk", "stampa" and "efaktura" must match exactly.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        // Shows the document report for the selected row, using the buyer or supplier variant by
        // side. If neither radio button is selected, nothing happens.
        if (actionCommand.equalsIgnoreCase("slika_dokumenta")) {
            if (this.rbtnKupac.isSelected()) {
                ZaduzenjeOdobrenjeRF.showReportKupci((ZaduzenjeOdobrenje) table.getSelectedEntity(), this, false);
            } else if (this.rbtnDobavljac.isSelected()) {
                ZaduzenjeOdobrenjeRF.showReportDobavljaci((ZaduzenjeOdobrenje) table.getSelectedEntity(), this);
            }
            return;
        } else if (actionCommand.equalsIgnoreCase("trazi_dokument")) {
            txtDokument.setEnabled(true);
            txtKomitent.setEnabled(false);
            txtKrajDat.setEnabled(false);
            txtPocDat.setEnabled(false);
            this.setFirstComponentInFocus(txtDokument);
            return;
        } else if (actionCommand.equalsIgnoreCase("trazi_komitenta")) {
            txtDokument.setEnabled(false);
            txtKomitent.setEnabled(true);
            txtKrajDat.setEnabled(false);
            txtPocDat.setEnabled(false);
            this.setFirstComponentInFocus(txtKomitent);
            return;
        } else if (actionCommand.equalsIgnoreCase("trazi_datum")) {
            txtDokument.setEnabled(false);
            txtKomitent.setEnabled(false);
            txtKrajDat.setEnabled(true);
            txtPocDat.setEnabled(true);
            // Choosing the date criterion overwrites any typed range with the first day of the
            // current year through today.
            txtPocDat.setVal(PzDateUtility.getFirstDayOfCurrentYear());
            txtKrajDat.setVal(PzDateUtility.getCurrentDate());
            this.setFirstComponentInFocus(txtPocDat);
            return;
        } else if (actionCommand.equals("nzk")) {
            PzGenericService gs;
            try {
                // An empty table ends the action before the service lookup.
                if (this.table.getRowCount() == 0) {
                    return;
                }
                // The service is looked up by name each time. It receives the selected entity and
                // this dialog as parent under the two NZK_ keys, and any failure goes to the
                // exception handler with this dialog.
                gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
                HashMap<Object, Object> params = new HashMap<Object, Object>();
                params.put("NZK_DOKUMENT", table.getSelectedEntity());
                params.put("NZK_PARENT_DIALOG", this);
                gs.run(params);
            } catch (Exception e1) {
                PzMysqlExceptionHandler.handle(this, e1);
            }
            return;
        } else if (actionCommand.equalsIgnoreCase("trazi")) {
            // Adds the tip filter for the four combinations of mode and side. For example,
            // parameter equal to ZADUZENJE with the buyer side appends "AND z.tip='…'" with
            // KNJIZNO_ZADUZENJE_KUPCA. A mode matching neither constant, including null, adds no
            // tip filter.
            String query = createQuery();
            if (ZaduzenjeOdobrenjeEngine.ZADUZENJE.equalsIgnoreCase(this.parameter) && this.rbtnKupac.isSelected()) {
                query += " AND z.tip='" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA + "'";
            } else if (ZaduzenjeOdobrenjeEngine.ZADUZENJE.equalsIgnoreCase(this.parameter) && this.rbtnDobavljac.isSelected()) {
                query += " AND z.tip='" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA + "'";
            } else if (ZaduzenjeOdobrenjeEngine.ODOBRENJE.equalsIgnoreCase(this.parameter) && this.rbtnKupac.isSelected()) {
                query += " AND z.tip='" + TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA + "'";
            } else if (ZaduzenjeOdobrenjeEngine.ODOBRENJE.equalsIgnoreCase(this.parameter) && this.rbtnDobavljac.isSelected()) {
                query += " AND z.tip='" + TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA + "'";
            }
            // The emptiness test reads getText, while the bound value comes from getVal.
            boolean filterDokument = this.txtDokument.isEnabled() && !txtDokument.getText().equals("");
            if (filterDokument) {
                query += " AND z.idDok = :idDok";
            }
            // the customer code is bound as a parameter instead of being concatenated
            boolean filterKomitent = this.txtKomitent.isEnabled() && !txtKomitent.getVal().equals("");
            if (filterKomitent) {
                query += " AND z.komitent.sfrKomitent = :sfrKomitent";
            }
            // Only txtPocDat's enabled state is checked, and both bounds go into the query as
            // quoted literals from getVal. Both ends are inclusive, so a range from the 1st to the
            // 31st includes records dated on either day.
            if (this.txtPocDat.isEnabled()) {
                query += " AND z.datum>='" + txtPocDat.getVal() + "'" + " AND z.datum<='" + txtKrajDat.getVal() + "'";
            }
            // Attributes are added again on each search with the same names.
            if (group == null) {
                group = new FetchGroup();
            }
            group.addAttribute("tip");
            group.addAttribute("oznDokumenta");
            group.addAttribute("komitent.sfrKomitent");
            group.addAttribute("komitent.naziv");
            group.addAttribute("datum");
            group.addAttribute("iznosSaPorezom");
            group.addAttribute("oznKomitenta");
            group.addAttribute("taksaopstidokuments");
            group.addAttribute("arhiviran");
            group.addAttribute("storno");
            // The fetch group is passed through the "eclipselink.fetch-group" hint, so the query
            // loads the listed attributes rather than the whole entity.
            EntityManager em = PzEntityManager.getEm();
            Query q = em.createQuery(query);
            if (filterDokument) {
                q.setParameter("idDok", txtDokument.getVal());
            }
            if (filterKomitent) {
                q.setParameter("sfrKomitent", txtKomitent.getVal());
            }
            q.setHint("eclipselink.fetch-group", group);
            // The cast requires the provider to return a Vector.
            Vector tableData = (Vector) q.getResultList();
                if (this.rbtnKupac.isSelected()) {
                    table.setData(tableData, ZaduzenjeOdobrenje.class);
                } else {
                    table.setData(tableData, ZaduzenjeOdobrenje.class);
                }
            return;
        }else if(actionCommand.equals("stampa")){
        	// Printing is skipped when the table has no rows.
        	if(table.getRowCount()!=0){
        	    showReport();
        	}
        }else if(actionCommand.equals("efaktura")) {
    		// Exports the selected row: init must run before export. Failures go to the handler
    		// with no parent dialog.
    		EOdobrenjeExporter eksport = new EOdobrenjeExporter((ZaduzenjeOdobrenje) table.getSelectedEntity());
    		try {
    			eksport.init();
    			eksport.export(this);
    		} catch (Exception e1) {
    			PzMysqlExceptionHandler.handle(e1);
    		}
    	}
    }
    
    /**
     * Metoda ispisuje izvestaj
     */
    private void showReport()  {
        // The report data source pairs the table with a one-element vector holding the firm
        // entity.
        try{
	        Vector<PzEntity> data = new Vector<PzEntity>();
	        data.add(PzFirma.getFirma());
	        PzTableDataSource ds = new PzTableDataSource(table, data);
	        Map<String, Object> params = new HashMap<String, Object>();
	            params.put("datum", PzDateUtility.getCurrentDate());
	        String title = null;
	        // The subtitle always shows the current date field values, whichever criterion the
	        // last search used.
	        String subtitle = "u periodu od "+PzDateUtility.formatDate(txtPocDat.getVal())+" do "+PzDateUtility.formatDate(txtKrajDat.getVal());
	        String fname = null;
	            // The title follows the same "zaduzenje" test as the constructor and needs a
	            // non-null parameter.
	            if(parameter.equalsIgnoreCase("zaduzenje")){
	                title = "PREGLED URA\u0110ENIH ZADU\u017dENJA";
	            }else{
	                title = "PREGLED URA\u0110ENIH ODOBRENJA";
	            } 
	        fname = "rs/evvinor/reports/compiled/knjizno.zaduzenje.odobrenje.stampa.jasper";
	        params.put("title", title);
	        params.put("reklama", "");
	        params.put("subtitle", subtitle);
	        // A failure inside report creation is shown to the user. Failures before this point go to
	        // the exception handler below.
	        try {
	            PzReportManager.createAndShowReport(this, ds, fname, params, title);
	        } catch (Exception e) {
	            PzMysqlExceptionHandler.handle(this, e);
	        }
        }catch(Exception e){
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Builds the base query: archived (arhiviran=1), not cancelled (storno=0), with the customer
     * join fetched. The trailing AND is completed by the side condition. Callers append further
     * conditions, each starting with " AND".
     */
    private String createQuery() {
        String query = "Select z FROM ZaduzenjeOdobrenje z join fetch z.komitent " + "WHERE z.arhiviran=1 AND z.storno=0 AND";
        if (this.rbtnKupac.isSelected()) {
            query += " z.oznKomitenta = '" + ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI + "'";
        } else {
            query += " z.oznKomitenta = '" + ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_DOBAVLJACI + "'";
        }
        return query;
    }
    
    
    /**
     * Metoda na osnovu dobijene entitne instance setuje podatke o izabranim
     * entitetima u odgovarajuce properties entitetskih polja u okviru aktuelnog
     * GUI forma.
     *
     * @param entity selektovana instanca izabranog entiteta
     */
    public void setEntity(PzEntity entity, java.awt.Component component) {
        // A null entity leaves both fields unchanged. Otherwise entity must be a Komitent and
        // component a PzTextField: the code goes into component and the name into
        // txtNazivKomitent.
        if (entity != null) {
            Komitent k = (Komitent) entity;
            ((PzTextField) component).setVal(k.getSfrKomitent());
            txtNazivKomitent.setVal(k.getNaziv());
        }
    }
    
    /**
     * Returns an instance from the Boolean constructor, which skips initGUI, so every component
     * field is null.
     */
    public static Object getGUIBuilderInstance() {
    	return new PzDialogPregledZaduzenjaOdobrenja(false);
    }
    
    public PzDialogPregledZaduzenjaOdobrenja(Boolean initGUI) {
    	
    }
}
