/*
 * Shows a stock list for one work unit and lets the user filter it, open a product's card or stock
 * query, and print it. shouldBeShown asks for the unit and a '|'-separated criterion, splits it
 * into krit, and labels the header fields. It then calls initializationTable with SQL from
 * createQuery and getVrednostQuery. A SwingWorker runs both native queries, keeps the rows as an
 * EclipseLink scrollable cursor, and fills the table, total and row count back on the event
 * thread. rj, krit, qFilter and cursor are shared state: the query builders and showReport read
 * krit and rj, so they only work after shouldBeShown has set them. The filter button rebuilds both
 * queries with a new qFilter. Each query is a template whose %name% tokens are replaced per
 * criterion kind, and the table's header arrays must match each template's select list column for
 * column.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.util.AnalitikaUtil;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.rf.LagerListaRF;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.artikli.Upit;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.renderers.PzDoubleCellRenderer;
import rs.evvinor.util.PzDateUtility;

/**
 * Dialog listing StanjeArtikal rows for one work unit, with header fields naming the quantity and
 * price modes and a field for the total value. Toolbar buttons that register this dialog as their
 * listener are handled in actionPerformed, which tells them apart by comparing the event source
 * with the button fields.
 */
public class PzDialogLagerListaZaAnalizu extends PzDialog {
    private static final long serialVersionUID = 1824157487300032779L;

    /**
     * Builds and shows the dialog on the event dispatch thread, with a new empty JFrame as its
     * owner.
     */
    public static void main(String[] args) {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JFrame frame = new JFrame();
                PzDialogLagerListaZaAnalizu inst = new PzDialogLagerListaZaAnalizu(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Work unit chosen in shouldBeShown. Its oznRj and oznOgranak are quoted into every query, and
     * it is passed to the product card and to the report, so it must be set before any query is
     * built.
     */
    private Radnajedinica rj;
    /**
     * Rows of the latest load, opened by the worker and handed to the table. A new load closes the
     * previous cursor before replacing it, and closing the window closes it as well.
     */
    private ScrollableCursor cursor;
    private PzTextField tfKolicina;

    private PzScrollableTable tblLagerLista;

    private JScrollPane scPane;
    private PzPanel plTabela;
    private JLabel lblCena;
    private JLabel lblKolicina;
    private PzDoubleField dfUkupnaVrednost;
    private JLabel lblUkupnaVrednost;
    private JLabel jLabel1;
    private PzTextField tfCena;
    private PzTextField tfRj;
    private PzPanel plLabeleDugmici;
    private JToolBar toolbar;
    private PzToolBarIcon btnStampanje;
    private PzToolBarIcon btnNadjiArtikal;
    private PzToolBarIcon btnFilter;
    private PzToolBarIcon btnUpitURJ;
    private PzToolBarIcon btnKartica;

    private EntityManager em;
    /**
     * Extra SQL from the filter dialog, pasted verbatim right after an 'IS NOT NULL' test in each
     * query, so it must be empty or begin with its own connective. It starts empty, so the first
     * load is unfiltered, and it keeps its value for every later reload.
     */
    private String qFilter = "";
    /**
     * Raw criterion string from the criterion dialog. createQuery and getVrednostQuery split it
     * again into local arrays, while the krit field holds the split form used by the rest of the
     * class.
     */
    private String kriterijum;
    private PzPanel pnlContent;
    private Firma firma;
    private String queryG;
    private String queryV;
    /**
     * Heading built in shouldBeShown and shown as the titled border of the header panel;
     * showReport reads it back from that border as the default report title.
     */
    private String panelTitle;

    /**
     * Total written by the background query and read in done(). The kumulativ kinds skip the total
     * query, so for them it keeps its earlier value, which is 0 on a fresh dialog.
     */
    BigDecimal vrednost = new BigDecimal(0);
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Status-bar label that receives the cursor's row count, next to the 'Broj šifara' caption.
     */
    private final JLabel brDok = new JLabel("");
    /**
     * Criterion split on '|': index 0 is the kind, 1 the quantity mode, 2 the price mode, 3 the
     * extra text and 4 the sort option. Set in shouldBeShown and read by the worker, the query
     * helpers and showReport.
     */
    private String[] krit;

    /**
     * Builds the widgets only. No rows are loaded until shouldBeShown has picked a work unit and a
     * criterion.
     */
    public PzDialogLagerListaZaAnalizu(JFrame frame) {
        super(frame);
        initGUI();

    }

    /**
     * Same widget setup, for a dialog created without an owner frame.
     */
    public PzDialogLagerListaZaAnalizu() {
        initGUI();
    }

    /**
     * Stacks three rows in pnlContent: the toolbar, the header panel with the quantity, price,
     * unit and total fields, and the table panel. Only the third row has a non-zero row weight, so
     * it takes any extra height. The status bar sits below in the content pane's south area.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("Lager lista");
            pnlContent = new PzPanel();
            pnlContent.setPaintGradient(true);
            GridBagLayout pnlContentLayout = new GridBagLayout();
            pnlContentLayout.columnWidths = new int[] { 7 };
            pnlContentLayout.rowHeights = new int[] { 91, 78, 7 };
            pnlContentLayout.columnWeights = new double[] { 0.1 };
            pnlContentLayout.rowWeights = new double[] { 0.0, 0.0, 1.0 };
            getContentPane().add(pnlContent, BorderLayout.CENTER);
            pnlContent.setLayout(pnlContentLayout);
            {
                toolbar = new JToolBar();
                pnlContent.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                FlowLayout toolbarLayout = new FlowLayout();
                toolbarLayout.setAlignment(FlowLayout.LEFT);
                toolbarLayout.setHgap(20);
                toolbar.setLayout(toolbarLayout);
                toolbar.setOpaque(false);
                {
                    // Each button that should act must call addActionListener(this), because
                    // actionPerformed only sees sources that were registered here. The setShortcut
                    // string attaches the key shown in the caption.
                    btnKartica = new PzToolBarIcon();
                    toolbar.add(btnKartica);
                    btnKartica.setText("Kartica|(F2)");
                    btnKartica.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_header.png")));
                    btnKartica.addActionListener(this);
                    btnKartica.setShortcut("f2");
                }
                {
                    btnUpitURJ = new PzToolBarIcon();
                    toolbar.add(btnUpitURJ);
                    btnUpitURJ.setText("Upit u RJ|(F3)");
                    btnUpitURJ.addActionListener(this);
                    btnUpitURJ.setShortcut("F3");
                    btnUpitURJ.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/message.png")));
                }
                {
                    btnFilter = new PzToolBarIcon();
                    toolbar.add(btnFilter);
                    btnFilter.setText("Filter|(F4)");
                    btnFilter.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/funnel.png")));
                    btnFilter.addActionListener(this);
                    btnFilter.setShortcut("f4");
                }
                {
                    btnNadjiArtikal = new PzToolBarIcon();
                    toolbar.add(btnNadjiArtikal);
                    btnNadjiArtikal.setText("Nađi artikal|(F8)");
                    btnNadjiArtikal.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find_text.png")));
                }
                {
                    btnStampanje = new PzToolBarIcon();
                    toolbar.add(btnStampanje);
                    btnStampanje.setText("Štampanje|(Alt+S)");
                    btnStampanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                    btnStampanje.addActionListener(this);
                    btnStampanje.setShortcut("alt+s");
                }
            }
            {
                plLabeleDugmici = new PzPanel();
                pnlContent.add(plLabeleDugmici, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                GridBagLayout plLabeleDugmiciLayout = new GridBagLayout();
                plLabeleDugmici.setLayout(plLabeleDugmiciLayout);
                plLabeleDugmiciLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0 };
                plLabeleDugmiciLayout.rowHeights = new int[] { 12, 25, 25, 12 };
                plLabeleDugmiciLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.1, 0.0, 0.1 };
                plLabeleDugmiciLayout.columnWidths = new int[] { 74, 124, 141, 7, 75, 20 };
                plLabeleDugmici.setOpaque(false);
                {
                    // The value fields in this panel are read-only and unfocusable. shouldBeShown
                    // fills tfRj, tfCena and tfKolicina, and the worker's done() fills
                    // dfUkupnaVrednost.
                    tfRj = new PzTextField();
                    plLabeleDugmici.add(tfRj, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    tfRj.setName("tfRj");
                    tfRj.setEditable(false);
                    tfRj.setFocusable(false);
                    tfRj.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
                }
                {
                    tfCena = new PzTextField();
                    plLabeleDugmici.add(tfCena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    tfCena.setName("tfCena");
                    tfCena.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
                    tfCena.setEditable(false);
                    tfCena.setFocusable(false);
                    tfCena.setSize(124, 25);
                }
                {
                    tfKolicina = new PzTextField();
                    plLabeleDugmici.add(tfKolicina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    tfKolicina.setName("tfKolicina");
                    tfKolicina.setFocusable(false);
                    tfKolicina.setEditable(false);
                    tfKolicina.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
                }
                {
                    jLabel1 = new JLabel();
                    plLabeleDugmici.add(jLabel1, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                    jLabel1.setName("jLabel1");
                    jLabel1.setText("Radna jedinica:");
                    jLabel1.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
                    jLabel1.setForeground(new java.awt.Color(0, 0, 255));
                }
                {
                    lblUkupnaVrednost = new JLabel();
                    plLabeleDugmici.add(lblUkupnaVrednost, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    lblUkupnaVrednost.setText("Ukupna vrednost:");
                    lblUkupnaVrednost.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
                    lblUkupnaVrednost.setForeground(new java.awt.Color(0, 0, 255));

                }
                {
                    dfUkupnaVrednost = new PzDoubleField();
                    plLabeleDugmici.add(dfUkupnaVrednost, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    dfUkupnaVrednost.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
                    dfUkupnaVrednost.setEditable(false);
                    dfUkupnaVrednost.setFocusable(false);
                }
                {
                    lblKolicina = new JLabel();
                    plLabeleDugmici.add(lblKolicina, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                    lblKolicina.setText("Količina:");
                    lblKolicina.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
                    lblKolicina.setForeground(new java.awt.Color(0, 0, 255));
                }
                {
                    lblCena = new JLabel();
                    plLabeleDugmici.add(lblCena, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    lblCena.setText("Cena:");
                    lblCena.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
                    lblCena.setForeground(new java.awt.Color(0, 0, 255));
                }
            }
            {
                plTabela = new PzPanel();
                pnlContent.add(plTabela, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                AnchorLayout plTabelaLayout = new AnchorLayout();
                plTabela.setLayout(plTabelaLayout);
                plTabela.setOpaque(false);
                {
                    // The scroll pane starts empty; the worker later creates or refills
                    // tblLagerLista and sets it as the view.
                    scPane = new JScrollPane();
                    plTabela.add(scPane, new AnchorConstraint(37, 987, 976, 14, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL,
                            AnchorConstraint.ANCHOR_REL));
                }
            }
            {
                // The second status label starts blank and receives the row count after each load.
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText(" Broj šifara");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }

            // The fixed size set after pack() replaces the packed size, and the minimum size
            // limits how far the user can shrink the dialog.
            pack();
            setSize(900, 740);
            setMinimumSize(new Dimension(950, 740));
        } catch (Exception e) {

            // Any failure while building the widgets is reported through the shared handler and
            // printed; the dialog object still exists afterwards.
            PzMysqlExceptionHandler.handle(this, e);
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == btnFilter) {
                // The filter dialog returns the SQL fragment, or null on cancel; on cancel both
                // the old filter and the current list stay as they are.
                qFilter = PzDialogFilter.getQuery(this);
                if (qFilter == null)
                    return;
                // Setting a fresh table first makes done() take its read() branch on this new
                // instance, which then becomes the scroll pane's view.
                tblLagerLista = new PzScrollableTable();
                // Both queries are rebuilt from the stored criterion string, so the new qFilter
                // reaches both the list and the total.
                initializationTable(createQuery(kriterijum), getVrednostQuery(kriterijum), "Filtriranje lager liste je u toku. Molim, sačekajte.");
            }
            else if (e.getSource() == btnStampanje) {
                showReport();
            }
            else if (e.getSource() == btnKartica) {
                // The index is compared with -1 for no selection. The product code is read from
                // model column 0, which is Šifra in every header array used by done().
                int selectedRow = tblLagerLista.getRealSelectedRowIndex();
                if (selectedRow == -1)
                    JOptionPane.showMessageDialog(this, "Morate obeležiti artikal u tabeli.");
                else {
                    String sifra = tblLagerLista.getModel().getValueAt(selectedRow, 0).toString();
                    // The code is looked up as the Artikal key. The card then opens for this work
                    // unit, with null as the last argument.
                    Artikal artikal = PzEntityManager.find(Artikal.class, sifra);
                    AnalitikaUtil.karticaArtikla(this, artikal, rj, (String) null);
                }
            }
            else if (e.getSource() == btnUpitURJ) {
                // Same selection check and lookup as the card branch; the product then goes to
                // Upit.upit instead.
                int selectedRow = tblLagerLista.getRealSelectedRowIndex();
                if (selectedRow == -1)
                    JOptionPane.showMessageDialog(this, "Morate obeležiti artikal u tabeli.");
                else {
                    String sifra = tblLagerLista.getModel().getValueAt(selectedRow, 0).toString();
                    Artikal artikal = PzEntityManager.find(Artikal.class, sifra);
                    Upit.upit(this, artikal);
                }
            }
        } catch (Exception ex) {
            PzMysqlExceptionHandler.handle(this, ex);
        }
    }

    /**
     * Runs the total query and the list query off the event thread, then fills the total, the row
     * count and the table in done(). The status dialog is shown before execute and hidden in
     * done()'s finally block, whether the load succeeded or failed.
     */
    private void initializationTable(final String queryGlavni, final String queryVrednost, String poruka) {

        // Each load gets its own EntityManager, captured by the worker and closed in done(); this
        // local shadows the em field.
        final EntityManager em = PzEntityManager.getEm();
        PzWorkerDialog.showStatus(poruka, this);
        SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

            @Override
            protected Object doInBackground() throws Exception {
                // Closing the old cursor matters on filter reloads, where this method runs again
                // while the previous cursor is still held.
                if (cursor != null) {
                    cursor.close();
                }

                // Both native queries run inside one transaction, which is committed before the
                // worker returns.
                em.getTransaction().begin();
                Query q = null;
                // The kumulativ kinds select no price, so no total is fetched for them.
                if (!krit[0].equals("najveca_nabavka") && !krit[0].equals("najveca_prodaja")) {
                    q = em.createNativeQuery(queryVrednost);
                    vrednost = (BigDecimal) q.getSingleResult();
                }

                q = em.createNativeQuery(queryGlavni);
                // With this EclipseLink hint, getSingleResult returns a ScrollableCursor over all
                // result rows rather than a single row, which the cast below relies on.
                q.setHint("eclipselink.cursor.scrollable", true);
                cursor = (ScrollableCursor) q.getSingleResult();
                em.getTransaction().commit();
                return null;

            }

            @Override
            protected void done() {
                // get() rethrows any exception from doInBackground, so a failed query ends up in
                // the catch below instead of leaving a half-filled table.
                try {
                    get();
                    System.out.println(vrednost);
                    // A SQL SUM over no rows is NULL, and a NULL total is shown as 0.
                    dfUkupnaVrednost.setVal(vrednost == null ? 0 : vrednost.doubleValue());
                    brDok.setText(cursor.size() + "");
                    // The header arrays follow each kind's SELECT list column for column: nine for
                    // the kumulativ kinds, twelve for neprodati_od with Datum izlaza, fifteen for
                    // promet with its four SUM columns, and eleven for every other kind.
                    String[] columnNames;
                    if (krit[0].equals("najveca_nabavka")) {
                        columnNames = new String[] { "Šifra", "Naziv", "Bliži opis", "JM", "Kumulativ ulaza", "Robna grupa", "Model", "Proizvođač", "Lokacija" };
                    } else if (krit[0].equals("najveca_prodaja")) {
                        columnNames = new String[] { "Šifra", "Naziv", "Bliži opis", "JM", "Kumulativ izlaza", "Robna grupa", "Model", "Proizvođač", "Lokacija" };
                    } else if (krit[0].equals("neprodati_od")) {
                        columnNames = new String[] { "Šifra", "Naziv", "Bliži opis", "JM", "Količina", "Cena", "Vrednost", "Datum izlaza", "Robna grupa", "Model",
                                "Proizvođač", "Lokacija" };
                    } else if(krit[0].equals("promet")){
                        columnNames = new String[] { "Šifra", "Naziv", "Bliži opis", "JM", "Količina", "Cena", "Vrednost", "Robna grupa", "Model", "Proizvođač", "Lokacija", "Nabavka N", "Storno N", "Prodaja P", "Storno P" };
                    } else {
                        columnNames = new String[] { "Šifra", "Naziv", "Bliži opis", "JM", "Količina", "Cena", "Vrednost", "Robna grupa", "Model", "Proizvođač", "Lokacija" };
                    }
                    // Only the first load constructs the table; later loads refill it with read(),
                    // and each filter reload creates a fresh instance before it gets here.
                    if (tblLagerLista == null) {
                        tblLagerLista = new PzScrollableTable(cursor, columnNames);
                    }
                    else {
                        tblLagerLista.read(cursor, columnNames);
                    }
                    scPane.setViewportView(tblLagerLista);
                    if (cursor.size() > 0) {
                        if (krit[0].equals("promet")) {
                            // The promet header ends with Nabavka N, Storno N, Prodaja P and
                            // Storno P at indices 11 to 14. The first insert at 11 uses $11$ and
                            // $12$, which pushes the raw sums right to 12–15. The second insert,
                            // at 14, therefore uses $14$ and $15$, the Prodaja pair. The raw sums
                            // then sit at 12, 13, 15 and 16, exactly the columns hidden below, so
                            // only Nabavka and Prodaja show.
                            tblLagerLista.insertColumn(11, "$11$-$12$", "Nabavka");
                            tblLagerLista.insertColumn(14, "$14$-$15$", "Prodaja");
                            tblLagerLista.getColumnExt(16).setVisible(false);
                            tblLagerLista.getColumnExt(15).setVisible(false);
                            tblLagerLista.getColumnExt(13).setVisible(false);
                            tblLagerLista.getColumnExt(12).setVisible(false);
                        }
                        // Looked up by header text, so the name must match the header arrays
                        // above; the kumulativ kinds have no Količina column.
                        if (tblLagerLista.getColumnByName("Količina") != null)
                            tblLagerLista.getColumnByName("Količina").setCellRenderer(new PzDoubleCellRenderer(PzFormatFactory.getKolicinaFormat()));
                        // This line is reached only when the cursor has rows, so selecting row 0
                        // is valid; a JTable rejects that interval when it has no rows.
                        tblLagerLista.setRowSelectionInterval(0, 0);
                        tblLagerLista.requestFocusInWindow();
                    }
                } catch (Exception e) {
                    // After a failed load the error is reported and the dialog is closed, not left
                    // with an empty table.
                    PzMysqlExceptionHandler.handle(PzDialogLagerListaZaAnalizu.this, e);
                    PzDialogLagerListaZaAnalizu.this.dispose();
                } finally {
                    // The EntityManager is closed only after the table has been built from the
                    // cursor, whether or not the load succeeded.
                    em.close();
                    PzWorkerDialog.hideStatus();
                }
            }

        };
        worker.execute();

    }

    /**
     * Collects the work unit and the criterion, sets the header labels and starts the load.
     * Returns false if either prompt is cancelled or anything throws. It returns true as soon as
     * the load has started, before any rows arrive.
     */
    @Override
    public boolean shouldBeShown() {
        try {
            rj = PzDialogRJ.getRJ(this);
            if (rj == null)
                return false;
            kriterijum = PzDialogKriterijumZaAnalizu.getKriterijum(this);
            if (kriterijum == null)
                return false;
            // The pipe is escaped because split takes a regex. Positions used: 0 kind, 1 quantity
            // mode, 2 price mode, 3 extra text (name, date, or "from;to" range), and 4 sort
            // option. The negative limit keeps trailing empty fields, so "trenutna|ukupna|bazna||"
            // yields all five elements.
            krit = kriterijum.split("\\|", -1);
            // The four stock-based kinds share the quantity and price modes, so both labels follow
            // krit[1] and krit[2]. Any quantity mode other than raspoloziva or ukupna is shown as
            // ALOCIRANA, matching createQuery's fallback to a.alocKolicina.
            if (krit[0].equals("trenutna") || krit[0].equals("pocetak_naziva") || krit[0].equals("kljucna_rec") || krit[0].equals("promet")) {
                // For example, pocetak_naziva with krit[3] set to 'ol' gives the heading 'PO
                // POČETKU NAZIVA: ol'.
                panelTitle = krit[0].equals("trenutna") ? "LAGER LISTA"
                        : krit[0].equals("pocetak_naziva") ? "PO POČETKU NAZIVA: " + krit[3] : krit[0].equals("promet") ? "LAGER LISTA SA PROMETOM" : "KLJUČNA REČ: " + krit[3];
                if (krit[2].equals("trenutna"))
                    tfCena.setVal("PRODAJNA");
                else if (krit[2].equals("poeni"))
                    tfCena.setVal("U POENIMA");
                else if (krit[2].equals("bazna"))
                    tfCena.setVal("BAZNA");
                else if (krit[2].equals("prnc"))
                    tfCena.setVal("PROS. NABAVNA");
                else if (krit[2].equals("zadnjaNabavna"))
                    tfCena.setVal("ZAD. NABAVNA");
                if (krit[1].equals("raspoloziva"))
                    tfKolicina.setVal("RASPOLOŽIVA");
                else if (krit[1].equals("ukupna"))
                    tfKolicina.setVal("UKUPNA");
                else
                    tfKolicina.setVal("ALOCIRANA");
            }
            else if (krit[0].equals("pocetno_stanje")) {
                // Opening-balance lists use fixed opening quantity and price columns, so neither
                // mode from the criterion applies.
                panelTitle = "LAGER LISTA POČETNOG STANJA";
                tfCena.setVal("POČETNA");
                tfKolicina.setVal("POČETNA");
            }
            else if (krit[0].equals("najveca_nabavka")) {
                // The kumulativ kinds select no price, so the price label names the cumulative
                // measure instead.
                panelTitle = "PO KUMULATIVU ULAZA";
                tfCena.setVal("KUMULATIV ULAZA");
                tfKolicina.setVal("BEZ CENE");
                dfUkupnaVrednost.setEditable(false);
            }
            else if (krit[0].equals("najveca_prodaja")) {
                panelTitle = "PO KUMULATIVU IZLAZA";
                tfCena.setVal("KUMULATIV IZLAZA");
                tfKolicina.setVal("BEZ CENE");
                dfUkupnaVrednost.setEditable(false);
            }
            else if (krit[0].equals("neprodati_od")) {
                // krit[3] must be in the yyyy-mm-dd form that Date.valueOf accepts. Otherwise it
                // throws, the catch below reports the error, and the method returns false.
                panelTitle = "LAGER NEPRODATIH OD " + PzDateUtility.formatDate(Date.valueOf(krit[3]));
                tfCena.setVal("TRENUTNA");
                tfKolicina.setVal("ZATEČENA");
                dfUkupnaVrednost.setEditable(false);
            } else if (krit[0].equals("bez_promene_u_godini")) {
                // The first day of the current year used by this kind is computed inside the query
                // builders, not here.
                panelTitle = "LAGER BEZ PROMENA U GODINI";
                tfCena.setVal("TRENUTNA");
                tfKolicina.setVal("ZATEČENA");
            } else if (krit[0].equals("pali_na_nulu")) {
                // Only the price mode applies here; the query fixes quantity and value at zero.
                panelTitle = "LAGER LISTA ARTIKALA SA KOLIČINOM NULA";
                tfKolicina.setVal("PALI NA NULU");
                if (krit[2].equals("trenutna"))
                    tfCena.setVal("PRODAJNA");
                else if (krit[2].equals("poeni"))
                    tfCena.setVal("U POENIMA");
                else if (krit[2].equals("bazna"))
                    tfCena.setVal("BAZNA");
                else if (krit[2].equals("prnc"))
                    tfCena.setVal("PROS. NABAVNA");
                else if (krit[2].equals("zadnjaNabavna"))
                    tfCena.setVal("ZAD. NABAVNA");
            } else if (krit[0].equals("sa_pali_na_nulu")) {
                // Quantity here is always the available stock, so only the price mode is read from
                // the criterion.
                panelTitle = "LAGER LISTA ARTIKALA SA ARTIKLIMA SA KOLIČINOM NULA";
                tfKolicina.setVal("RASPOLOZIVA");
                if (krit[2].equals("trenutna"))
                    tfCena.setVal("PRODAJNA");
                else if (krit[2].equals("poeni"))
                    tfCena.setVal("U POENIMA");
                else if (krit[2].equals("bazna"))
                    tfCena.setVal("BAZNA");
                else if (krit[2].equals("prnc"))
                    tfCena.setVal("PROS. NABAVNA");
                else if (krit[2].equals("zadnjaNabavna"))
                    tfCena.setVal("ZAD. NABAVNA");
            }
            // The load runs asynchronously, so the unit field and the border below are set while
            // the worker is still busy.
            initializationTable(createQuery(kriterijum), getVrednostQuery(kriterijum), "Sastavljanje lager liste je u toku. Molim, sačekajte.");
            tfRj.setVal("[" + rj.getId().getOznRj() + "] " + rj.getNaziv());
            // showReport later casts this border back to TitledBorder to read the heading, so the
            // header panel must keep a titled border.
            plLabeleDugmici.setBorder(BorderFactory.createTitledBorder(null, panelTitle, TitledBorder.CENTER, TitledBorder.DEFAULT_JUSTIFICATION, new java.awt.Font(
                    "Tahoma", java.awt.Font.BOLD, 18)));
            return true;
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
            return false;
        }
    }

    /**
     * Returns the SELECT-list tail for promet. It reads krit[3] as 'from;to', so it needs the
     * field krit set and a ';' in that text; otherwise datum[1] throws.
     */
    private String getPrometS() {
        // Adds four SUM columns in the order Nabavka N, Storno N, Prodaja P, Storno P. Sums 1 and
        // 3 count d1/ad1 items, and sums 2 and 4 the linked items that getPrometF sums per item.
        // Each counts only dates inside the inclusive range; everything else adds 0, including
        // NULL ad2 rows from the LEFT JOIN.
        String upit = ", sum(CASE WHEN (d1.tip = '%tipK%' and d1.datum>='%datumOD%' and d1.datum<='%datumDO%') THEN ad1.kolicina ELSE 0 END),  sum(coalesce(ad2.stornoN, 0)), sum(CASE WHEN (ad1.vrstaPromene = 'P' and d1.datum>='%datumOD%' and d1.datum<='%datumDO%' ) THEN ad1.kolicina ELSE 0 END), sum(coalesce(ad2.stornoP, 0)) ";
        // String.replace swaps every occurrence of a token, so each date and type token is filled
        // wherever it appears in the text.
        upit = upit.replace("%tipK%", TipDokumentConfig.get().KALKULACIJA);
        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
        upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
        upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
        String[] datum = krit[3].split(";");
        // Single quotes in each date are doubled so that the value stays inside its SQL literal.
        upit = upit.replace("%datumOD%", datum[0].replace("'", "''"));
        upit = upit.replace("%datumDO%", datum[1].replace("'", "''"));
        return upit;
    }

    /**
     * Returns the extra FROM items for promet. It uses the same 'from;to' split of krit[3] as
     * getPrometS, so both parts must be present.
     */
    private String getPrometF() {
        // The leading comma makes this a second FROM item after StanjeArtikal; %prometW% then ties
        // it to the stock row by sfrProizvod. The LEFT JOIN pairs each item with the items of
        // documents whose original (d0) is that document, for the same product, summed so that
        // several such documents meet the item once. The prices must also be equal: purchase
        // price for KALKULACIJA documents, selling price otherwise. Items with no such
        // counterpart are kept.
        String upit = ",(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok ) LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, CASE WHEN (d0.tip = '%tipK%' ) THEN ad2.nabCena ELSE ad2.prodCena END AS cenaVeze, "
                + "sum(CASE WHEN (d2.tip = '%tipK%' and d2.datum>='%datumOD%' and d2.datum<='%datumDO%' ) THEN ad2.kolicina ELSE 0 END) AS stornoN, sum(CASE WHEN (ad2.vrstaPromene = 'PS' and d2.datum>='%datumOD%' and d2.datum<='%datumDO%' ) THEN ad2.kolicina ELSE 0 END) AS stornoP "
                + "FROM Dokument d0 INNER JOIN Dokument d2 ON d0.idDok = d2.original INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, 3) ad2 "
                + "ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND CASE WHEN (d1.tip = '%tipK%' ) THEN ad1.nabCena = ad2.cenaVeze ELSE ad1.prodCena = ad2.cenaVeze END ";
        // Only %tipK% and the two date tokens occur in this text, each replaced at every
        // occurrence.
        upit = upit.replace("%tipK%", TipDokumentConfig.get().KALKULACIJA);
        String[] datum = krit[3].split(";");
        upit = upit.replace("%datumOD%", datum[0].replace("'", "''"));
        upit = upit.replace("%datumDO%", datum[1].replace("'", "''"));
        return upit;
    }
    /**
     * Builds the list SQL for the criterion by filling a template's tokens in a fixed order:
     * filter, the promet parts, the kind-specific quantity, price and name parts, the work-unit
     * tail, the tariff-group join, and finally the sort. The local krit has the same split as the
     * field.
     */
    private String createQuery(String kriterijum) {

        String[] krit = kriterijum.split("\\|", -1);
        String filKrit = (String) getSession().getParameter("filter");
        // The base template serves most kinds, with eleven columns and quantity, price and their
        // product each cast to NUMERIC. %kritWhere% and %prometW% must each expand to nothing or
        // to text ending in 'and', because they sit just before the IS NOT NULL test.
        String query = "SELECT a.sfrProizvod, a.naziv, a.bliziOpis, a.jedMere, CAST(%kolicina% AS NUMERIC), CAST(%cena% AS NUMERIC), CAST(%kolicina%*%cena% AS NUMERIC), a.oznRobGr, a.oznModel, a.proizvodjac, (a.stalaza || a.nivo || a.paleta) as lokacija %prometS% FROM StanjeArtikal a %kritFrom% %prometF% WHERE %kritWhere% %prometW% %kolicina% IS NOT NULL %filter% ";
        query = query.replaceAll("%filter%", qFilter);
        // For promet, the three promet tokens add the SUM columns, the document join and the
        // product link; for every other kind they are erased.
        query = krit[0].equals("promet")?query.replaceAll("%prometS%", getPrometS()):query.replaceAll("%prometS%", "");
        query = krit[0].equals("promet")?query.replaceAll("%prometF%", getPrometF()):query.replaceAll("%prometF%", "");

        query = krit[0].equals("promet")?query.replaceAll("%prometW%", " a.sfrProizvod = ad1.sfrProizvod and "):query.replaceAll("%prometW%", "");
        if(krit[0].equals("promet")){
            // Documents counted in the promet sums must belong to the same work unit and branch as
            // the stock row.
            query += " and d1.oznRj=a.oznRj and d1.oznOgranak=a.oznOgranak "; 	

            // Because promet adds SUMs, every other selected column is grouped. Its ORDER BY is
            // written here, so the shared tail near the end is skipped for promet.
            query += " AND a.oznRj = %oznRj% AND a.oznOgranak = %oznOgranak%  "+
            		" GROUP BY a.sfrProizvod, a.naziv, a.bliziOpis, a.jedMere, %kolicina% , %cena% , a.oznRobGr, a.oznModel, a.proizvodjac, a.stalaza, a.nivo,a.paleta ORDER BY %sort%";
            query = query.replaceAll("%oznRj%", "'" + rj.getId().getOznRj() + "'").replaceAll("%oznOgranak%", "'" + rj.getId().getOznOgranak() + "'");
         }
        // pocetak_naziva and kljucna_rec get ' AND %upitNaziv% ' after the WHERE conditions;
        // trenutna and promet get a %krit% token that is erased below. For promet that token lands
        // after ORDER BY.
        if (krit[0].equals("trenutna") || krit[0].equals("kljucna_rec") || krit[0].equals("pocetak_naziva") || krit[0].equals("promet")) {
            query += (krit[0].equals("pocetak_naziva") || krit[0].equals("kljucna_rec")) ? " AND %upitNaziv% " : "%krit%";

            // Example: 'kljucna_rec|raspoloziva|prnc|crna olovka|sort_naziv' gives (a.kolicina -
            // a.alocKolicina) as quantity, a.prosNabCena as price, two LIKE terms from
            // getUpitNaziv, and ORDER BY a.naziv ASC. Any quantity mode other than raspoloziva or
            // ukupna gives a.alocKolicina, and any price mode outside the four named ones gives
            // a.zadNabCena.
            query = query.replaceAll("%kolicina%", krit[1].equals("raspoloziva") ? "(a.kolicina - a.alocKolicina)" : krit[1].equals("ukupna") ? "a.kolicina"
                    : "a.alocKolicina");

            query = query.replaceAll("%cena%", krit[2].equals("trenutna") ? "a.prodCena" : krit[2].equals("poeni") ? "a.cenaPoeni" : krit[2].equals("bazna") ? "a.cenaBazna"
                    : krit[2].equals("prnc") ? "a.prosNabCena" : "a.zadNabCena");

            // Each of these two lines fills %upitNaziv% for its own kind and otherwise only erases
            // %krit%, so together they cover all four kinds of this branch.
            query = krit[0].equals("kljucna_rec") ? query.replace("%upitNaziv%", getUpitNaziv()) : query.replaceAll("%krit%", "");
            query = krit[0].equals("pocetak_naziva") ? query.replace("%upitNaziv%", getUpitNazivPoc()) : query.replaceAll("%krit%", "");

        }

        else if (krit[0].equals("pocetno_stanje")) {
            // Opening-balance quantity and price replace the tokens in the base template, and rows
            // with zero quantity are kept.
            query = query.replaceAll("%kolicina%", "a.kolPop").replaceAll("%cena%", "a.cenaNaPs");
        }

        else if (krit[0].equals("najveca_nabavka")) {
            // The kumulativ kinds replace the whole template with a nine-column list without price
            // or value, and drop rows whose cumulative is zero or NULL. This text has no
            // %kritFrom% or %kritWhere% token.
            query = "SELECT a.sfrProizvod, a.naziv, a.bliziOpis, a.jedMere, CAST(%kolicina% AS NUMERIC), a.oznRobGr, a.oznModel, a.proizvodjac, (a.stalaza || a.nivo || a.paleta) as lokacija FROM StanjeArtikal a WHERE %kolicina%<>0 AND %kolicina% IS NOT NULL %filter% ";
            query = query.replaceAll("%filter%", qFilter);
            query = query.replaceAll("%kolicina%", "a.kumUlaza");
        } else if (krit[0].equals("najveca_prodaja")) {
            query = "SELECT a.sfrProizvod, a.naziv, a.bliziOpis, a.jedMere, CAST(%kolicina% AS NUMERIC), a.oznRobGr, a.oznModel, a.proizvodjac, (a.stalaza || a.nivo || a.paleta) as lokacija FROM StanjeArtikal a WHERE %kolicina%<>0 AND %kolicina% IS NOT NULL %filter% ";
            query = query.replaceAll("%filter%", qFilter);
            query = query.replaceAll("%kolicina%", "a.kumIzlaza");
        } else if (krit[0].equals("neprodati_od")) {
            // Keeps stock with non-zero quantity whose last issue date is on or before krit[3], or
            // that has never been issued. Quotes in the date are doubled.
            query = "SELECT a.sfrProizvod, a.naziv, a.bliziOpis, a.jedMere, CAST(%kolicina% AS NUMERIC), CAST(%cena% AS NUMERIC), CAST(%kolicina%*%cena% AS NUMERIC), a.datZadIzlaza, a.oznRobGr, a.oznModel, a.proizvodjac, (a.stalaza || a.nivo || a.paleta) as lokacija FROM StanjeArtikal a WHERE %kolicina%<>0 and (a.datZadIzlaza<='%datum%' or a.datZadIzlaza is null) AND %kolicina% IS NOT NULL %filter% ";
            query = query.replaceAll("%filter%", qFilter);
            query = query.replaceAll("%kolicina%", "a.kolicina").replaceAll("%cena%", "a.prodCena").replace("%datum%", krit[3].replace("'", "''"));
        } else if (krit[0].equals("bez_promene_u_godini")) {
            // A row counts as unchanged in the year when both its last issue and its last receipt
            // fall before the first day of the current year, or are NULL.
            query += " AND (a.datZadIzlaza < '%datum%' or a.datZadIzlaza is null) AND (a.datZadUlaza < '%datum%' or a.datZadUlaza is null)";
            query = query.replaceAll("%kolicina%", "a.kolicina").replaceAll("%cena%", "a.prodCena")
                    .replaceAll("%datum%", PzDateUtility.getFirstDayOfCurrentYear().toString());

        } else if (krit[0].equals("pali_na_nulu")) {
            // Lists products whose available quantity is zero and that appear on at least one 'I'
            // item of a document from this work unit and branch; quantity and value are literal
            // zeros. The %oznRj% and %oznOgranak% tokens inside the subquery are filled by the
            // shared tail below, because replaceAll changes every occurrence.
            query = "SELECT a.sfrProizvod, a.naziv, a.bliziOpis, a.jedMere, CAST(0.0 AS NUMERIC), CAST(%cena% AS NUMERIC), CAST(0.0 AS NUMERIC), a.oznRobGr, a.oznModel, a.proizvodjac, (a.stalaza || a.nivo || a.paleta) as lokacija FROM StanjeArtikal a WHERE a.sfrProizvod IN (Select distinct art.sfrProizvod FROM Artikaldokument art, Dokument dok "
                    + " Where art.iddok = dok.iddok and art.vrsta = 'I' and dok.oznRj = %oznRj% AND dok.oznOgranak = %oznOgranak%) and (a.kolicina - a.alocKolicina) = 0 AND (a.kolicina - a.alocKolicina) IS NOT NULL %filter% ";
            query = query.replaceAll("%filter%", qFilter);
            query = query.replaceAll("%cena%",
                    krit[2].equals("trenutna") ? "a.prodCena" : krit[2].equals("poeni") ? "a.cenaPoeni" : krit[2].equals("bazna") ? "a.cenaBazna"
                            : krit[2].equals("prnc") ? "a.prosNabCena" : "a.zadNabCena");
        } else if (krit[0].equals("sa_pali_na_nulu")) {
            // Includes every row with a non-NULL available quantity, zero included; the value
            // column is a literal zero.
            query = "SELECT a.sfrProizvod, a.naziv, a.bliziOpis, a.jedMere, CAST(%kolicina% AS NUMERIC), CAST(%cena% AS NUMERIC), CAST(0.0 AS NUMERIC), a.oznRobGr, a.oznModel, a.proizvodjac, (a.stalaza || a.nivo || a.paleta) as lokacija FROM StanjeArtikal a WHERE  %kolicina% IS NOT NULL %filter% ";
            query = query.replaceAll("%filter%", qFilter);
            query = query.replaceAll("%kolicina%", "(a.kolicina - a.alocKolicina)");
            query = query.replaceAll("%cena%",
                    krit[2].equals("trenutna") ? "a.prodCena" : krit[2].equals("poeni") ? "a.cenaPoeni" : krit[2].equals("bazna") ? "a.cenaBazna"
                            : krit[2].equals("prnc") ? "a.prosNabCena" : "a.zadNabCena");
        }

        // Every kind except promet gets the work-unit restriction and the ORDER BY token here,
        // with both unit codes quoted as string literals.
        if (!krit[0].equals("promet")) {
            query += " AND a.oznRj = %oznRj% AND a.oznOgranak = %oznOgranak%  ORDER BY %sort%";
            query = query.replaceAll("%oznRj%", "'" + rj.getId().getOznRj() + "'").replaceAll("%oznOgranak%", "'" + rj.getId().getOznOgranak() + "'");
        }
        // A session filter with code 'T' adds the tariff-group tables, limited to the PDV tariff
        // kind, through %kritFrom% and %kritWhere%. Any other code, or no filter, erases both
        // tokens.
        if (filKrit != null && !filKrit.equals("")) {
            String[] fk = filKrit.split(";");

            if (fk[0].equals("T")) {
                query = query.replaceAll("%kritFrom%", ", Tarifnagrupa t, TGArtikal c ").replaceAll("%kritWhere%",
                        "t.oznVrstaTG='PDV' and t.oznTarGr=c.oznTarGr and c.sfrProizvod=a.sfrProizvod and ");
            } else {
                query = query.replaceAll("%kritFrom%", "").replaceAll("%kritWhere%", "");
            }
        } else {
            query = query.replaceAll("%kritFrom%", "").replaceAll("%kritWhere%", "");
        }
        // krit[4] is read without a guard, so the criterion must have at least five '|'-separated
        // fields. sort_naziv orders by name; anything else orders by a.sfrSort.
        if (krit[4] != null && krit[4].equals("sort_naziv")) {
            query = query.replace("%sort%", " a.naziv ASC");
        } else {
            query = query.replace("%sort%", " a.sfrSort");
        }

        return query;
    }

    /**
     * Builds the one-row total for the criterion, using the same quantity and price columns per
     * kind as createQuery but without the promet joins, grouping or sorting. The worker never runs
     * it for the kumulativ kinds, which also have no branch here.
     */
    private String getVrednostQuery(String kriterijum) {
        // Without the -1 limit, trailing empty fields are dropped. This method reads indices up to
        // 2 itself, and index 3 only for neprodati_od.
        String[] krit = kriterijum.split("\\|");
        String filKrit = (String) getSession().getParameter("filter");
        // Each row is rounded to two decimals before summing. For example, two rows worth 1.004
        // each add up to 2.00, whereas rounding their raw sum of 2.008 would give 2.01.
        // Zero-quantity rows are left out.
        String query = "SELECT SUM(ROUND(CAST(%kolicina%*%cena% AS NUMERIC), 2)) FROM Stanjeartikal a %kritFrom% WHERE %kritWhere% %kolicina%<>0 AND %kolicina% IS NOT NULL "
                + "%filter% AND a.oznRj = %oznRj% AND a.oznOgranak = %oznOgranak%";
        query = query.replaceAll("%filter%", qFilter);
        // promet's total uses the same stock-only formula as trenutna, without any document sums.
        if (krit[0].equals("trenutna") || krit[0].equals("kljucna_rec") || krit[0].equals("pocetak_naziva") || krit[0].equals("promet")) {
            query += (krit[0].equals("pocetak_naziva") || krit[0].equals("kljucna_rec")) ? " AND %upitNaziv% " : "%krit%";

            query = query.replaceAll("%kolicina%", krit[1].equals("raspoloziva") ? "(a.kolicina - a.alocKolicina)" : krit[1].equals("ukupna") ? "a.kolicina"
                    : "a.alocKolicina");
            query = query.replaceAll("%cena%", krit[2].equals("trenutna") ? "a.prodCena" : krit[2].equals("poeni") ? "a.cenaPoeni" : krit[2].equals("bazna") ? "a.cenaBazna"
                    : krit[2].equals("prnc") ? "a.prosNabCena" : "a.zadNabCena");
            query = (krit[0].equals("pocetak_naziva") || krit[0].equals("kljucna_rec"))
                    ? query.replace("%upitNaziv%", krit[0].equals("pocetak_naziva") ? getUpitNazivPoc() : getUpitNaziv())
                    : query.replaceAll("%krit%", "");
        } else if (krit[0].equals("pocetno_stanje")) {
            query = query.replaceAll("%kolicina%", "a.kolPop").replaceAll("%cena%", "a.cenaNaPs");
        } else if (krit[0].equals("neprodati_od")) {
            query = "SELECT SUM(ROUND(CAST(%kolicina%*%cena% AS NUMERIC), 2)) FROM Stanjeartikal a WHERE %kolicina%<>0 AND %kolicina% IS NOT NULL "
                    + "%filter% AND a.oznRj = %oznRj% AND a.oznOgranak = %oznOgranak% and (a.datZadIzlaza<='%datum%' or a.datZadIzlaza is null)";
            query = query.replaceAll("%filter%", qFilter);
            query = query.replaceAll("%kolicina%", "a.kolicina").replaceAll("%cena%", "a.prodCena").replace("%datum%", krit[3].replace("'", "''"));
        } else if (krit[0].equals("bez_promene_u_godini")) {
            query += " AND (a.datZadIzlaza < '%datum%' or a.datZadIzlaza is null) AND (a.datZadUlaza < '%datum%' or a.datZadUlaza is null)";
            query = query.replaceAll("%kolicina%", "a.kolicina").replaceAll("%cena%", "a.prodCena")
                    .replaceAll("%datum%", PzDateUtility.getFirstDayOfCurrentYear().toString());

        } else if (krit[0].equals("pali_na_nulu")) {
            // For pali_na_nulu the total is a sum of zeros, which is 0, or NULL when no row
            // matches; done() shows NULL as 0.
            query = "SELECT SUM(0.00) FROM Stanjeartikal a WHERE  %kolicina%=0 AND %kolicina% IS NOT NULL %filter% AND a.oznRj = %oznRj% AND a.oznOgranak = %oznOgranak%";
            query = query.replaceAll("%filter%", qFilter);
            query = query.replaceAll("%kolicina%", "(a.kolicina - a.alocKolicina)");
        } else if (krit[0].equals("sa_pali_na_nulu")) {
            query = "SELECT SUM(ROUND(CAST(%kolicina%*%cena% AS NUMERIC), 2)) FROM Stanjeartikal a WHERE %kolicina% IS NOT NULL %filter% AND a.oznRj = %oznRj% AND a.oznOgranak = %oznOgranak%";
            query = query.replaceAll("%filter%", qFilter);
            query = query.replaceAll("%cena%",
                    krit[2].equals("trenutna") ? "a.prodCena" : krit[2].equals("poeni") ? "a.cenaPoeni" : krit[2].equals("bazna") ? "a.cenaBazna"
                            : krit[2].equals("prnc") ? "a.prosNabCena" : "a.zadNabCena");
            query = query.replaceAll("%kolicina%", "(a.kolicina - a.alocKolicina)");
        }

        // The unit codes are filled last, after every branch, so each template variant must
        // contain both tokens.
        query = query.replaceAll("%oznRj%", "'" + rj.getId().getOznRj() + "'").replaceAll("%oznOgranak%", "'" + rj.getId().getOznOgranak() + "'");
        if (filKrit != null && !filKrit.equals("")) {
            String[] fk = filKrit.split(";");

            if (fk[0].equals("T")) {
                query = query.replaceAll("%kritFrom%", ", Tarifnagrupa t, TGArtikal c ").replaceAll("%kritWhere%",
                        "t.oznVrstaTG='PDV' and t.oznTarGr=c.oznTarGr and c.sfrProizvod=a.sfrProizvod and ");
            } else {
                query = query.replaceAll("%kritFrom%", "").replaceAll("%kritWhere%", "");
            }
        } else {
            query = query.replaceAll("%kritFrom%", "").replaceAll("%kritWhere%", "");
        }
        return query;
    }

    /**
     * Splits krit[3] at each single space and ANDs one case-insensitive substring LIKE per word.
     * For example, 'crna olovka' gives LOWER(a.naziv) LIKE '%crna%' AND LOWER(a.naziv) LIKE
     * '%olovka%'. Two spaces in a row add an empty word whose '%%' pattern matches any non-NULL
     * name. An empty krit[3] returns an empty string. The method reads the field krit, not
     * createQuery's local copy.
     */
    private String getUpitNaziv() {
        Vector<String> vector = new Vector<String>();
        String pomString = "";
        String pomString1 = "";
        String upitNaziv = "";
        if (!krit[3].equals("")) {
            for (int i = 0; i < krit[3].length(); i++) {
                pomString = krit[3].substring(i, i + 1);
                if (!pomString.equals(" ")) {
                    pomString1 = pomString1 + pomString;
                } else {
                    vector.add(pomString1);
                    pomString1 = "";
                }
            }

            // The last word is not followed by a space, so it is added after the loop ends.
            vector.add(pomString1);
            for (int i = 0; i < vector.size(); i++) {
                // single quotes are doubled so the word stays inside the SQL literal
                upitNaziv += "LOWER(a.naziv) LIKE '%" + vector.elementAt(i).toLowerCase().replace("'", "''") + "%'";
                // AND goes only between terms, never after the last one.
                if (i != vector.size() - 1)
                    upitNaziv += " AND ";
            }
            return upitNaziv;
        } else {
            return upitNaziv;
        }
    }

    /**
     * Builds one prefix LIKE from all of krit[3], spaces included; for example, 'ol' gives
     * LOWER(a.naziv) LIKE 'ol%'. The character loop rebuilds the same text, and the vector holds
     * exactly one element, so no AND is added. An empty krit[3] returns an empty string.
     */
    private String getUpitNazivPoc() {
        Vector<String> vector = new Vector<String>();
        String pomString = "";
        String pomString1 = "";
        String upitNaziv = "";
        if (!krit[3].equals("")) {
            for (int i = 0; i < krit[3].length(); i++) {
                pomString = krit[3].substring(i, i + 1);
                pomString1 = pomString1 + pomString;
            }
            vector.add(pomString1);
            for (int i = 0; i < vector.size(); i++) {
                // single quotes are doubled so the text stays inside the SQL literal
                upitNaziv += "LOWER(a.naziv) LIKE '" + vector.elementAt(i).toLowerCase().replace("'", "''") + "%'";
                if (i != vector.size() - 1)
                    upitNaziv += " AND ";
            }
            return upitNaziv;
        } else {
            return upitNaziv;
        }
    }

    /**
     * Asks which print layout to use, then picks a compiled report file and heading texts from
     * that choice and krit[0], and passes the current table with the work unit and company to
     * LagerListaRF. Cancelling the choice returns without printing, and any exception goes to the
     * shared handler.
     */
    private void showReport() {
        try {
            String izbor = PzDialogIzborStampe.getIzborZaStampu(this);
            if (izbor == null)
                return;
            // The title defaults to the heading that shouldBeShown put on the titled border. Only
            // the two layouts without price or without quantity replace it.
            String sort = "", cenaKolicina = "", pregled = "", fname = "", title = ((TitledBorder) plLabeleDugmici.getBorder()).getTitle();
            String kolKrit = (String) getSession().getParameter("kolicina");
            String filKrit = (String) getSession().getParameter("filter");
            String kolicina = "", filter = "", fk[];
            // The readable filter description is built only when both session parameters are
            // present; otherwise it stays empty.
            if (kolKrit != null && filKrit != null) {
                if (kolKrit.equals("manja"))
                    kolicina = "Količina je manja od 0";
                else if (kolKrit.equals("veca"))
                    kolicina = "Količina je vaća od 0";

                if (!filKrit.equals("")) {
                    // The first ';' part is the filter code and the second its value; for example,
                    // 'R;X' gives 'Robna grupa je: X'.
                    fk = filKrit.split(";");

                    if (fk[0].equals("R"))
                        filter = "Robna grupa je: " + fk[1];
                    else if (fk[0].equals("P"))
                        filter = "Proizvođač je:" + fk[1];
                    else if (fk[0].equals("M"))
                        filter = "Model je:" + fk[1];
                    else if (fk[0].equals("T"))
                        filter = "Tarifna grupa je:" + fk[1];
                }
            }

            // This local shadows the kriterijum field and holds only the description text. For
            // example, with both parts set it becomes 'Količina je manja od 0;Robna grupa je: X'.
            String kriterijum = "";
            if (!kolicina.equals("") && !filter.equals(""))
                kriterijum = kolicina + ";" + filter;
            else
                kriterijum = kolicina + filter;

            HashMap<String, Object> params = new HashMap<String, Object>();
            // Each layout picks a report file by kind. The sort parameter carries a caption, often
            // followed by the quantity and price labels from the header fields.
            if (izbor.equals("kolicinaIcenaBezL")) {
                if (krit[0].equals("trenutna") || krit[0].equals("sa_pali_na_nulu")) {
                    sort = "šifra      KOLIČINA: " + tfKolicina.getVal() + "      CENA: " + tfCena.getVal();
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.pocetno.stanje.jasper";
                } else if (krit[0].equals("najveca_nabavka") || krit[0].equals("najveca_prodaja")) {
                    sort = "Šifra";
                    pregled = krit[0].equals("najveca_nabavka") ? "nabavka" : "prodaja";
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.nabavka.prodaja.jasper";
                } else if (krit[0].equals("pali_na_nulu")) {
                    sort = "šifra      KOLIČINA: " + tfKolicina.getVal() + "      CENA: " + tfCena.getVal();
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.bez.lokacija.jasper";

                }else if (krit[0].equals("promet")) {
                    sort = "šifra      KOLIČINA: " + tfKolicina.getVal() + "      CENA: " + tfCena.getVal();
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.promet.jasper";

                }
                else {
                    sort = "Šifra";
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.pocetno.stanje.jasper";
                }
            } else if (izbor.equals("kolicinaIcenaSaL")) {
                if (krit[0].equals("trenutna")) {
                    sort = "Lokacija+šifra      KOLIČINA: " + tfKolicina.getVal() + "      CENA: " + tfCena.getVal();
                    pregled = krit[0].equals("pali_na_nulu") ? "nula" : "";
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.cena.i.kolicina.jasper";
                } else if (krit[0].equals("najveca_nabavka") || krit[0].equals("najveca_prodaja")) {
                    sort = "Lokacija+šifra ";
                    pregled = krit[0].equals("najveca_nabavka") ? "nabavka" : "prodaja";
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.nabavka.prodaja.sa.lok.jasper";
                } else if (krit[0].equals("pali_na_nulu")) {
                    sort = "Lokacija+šifra      KOLIČINA: " + tfKolicina.getVal() + "      CENA: " + tfCena.getVal();
                    pregled = krit[0].equals("pali_na_nulu") ? "nula" : "";
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.sa.lokacijom.jasper";
                } else if (krit[0].equals("promet")) {
                    sort = "Lokacija+šifra      KOLIČINA: " + tfKolicina.getVal() + "      CENA: " + tfCena.getVal();
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.promet.lokacija.jasper";

                } else {
                    sort = "Lokacija+šifra ";
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.cena.i.kolicina.jasper";
                }
            } else if (izbor.equals("bezCene")) {
                title = "LAGER LISTA PO LOKACIJAMA BEZ CENE";
                if (krit[0].equals("najveca_nabavka") || krit[0].equals("najveca_prodaja")) {
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.bez.cene.kolicine.kumulativ.jasper";
                } else if (krit[0].equals("promet")) {
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.promet.bez.cene.kolicine.jasper";
                } else {
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.bez.cene.kolicine.jasper";
                }
                // cenaKolicina is set only for these two layouts and tells the report which one
                // was chosen; it stays empty otherwise.
                cenaKolicina = izbor;
            } else if (izbor.equals("bezKolicine")) {
                title = "LAGER LISTA PO LOKACIJAMA BEZ KOLIČINA";
                if (krit[0].equals("najveca_nabavka") || krit[0].equals("najveca_prodaja")) {
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.bez.cene.kolicine.kumulativ.jasper";
                } else if (krit[0].equals("promet")) {
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.promet.bez.cene.kolicine.jasper";
                } else {
                    fname = "rs/evvinor/reports/compiled/lager.lista.analiza.bez.cene.kolicine.jasper";
                }
                cenaKolicina = izbor;
            }

            // The report data gets the work unit first and the company second.
            Vector<PzEntity> eData = new Vector<PzEntity>();
            eData.add(rj);
            eData.add(PzFirma.getFirma());
            params.put("title", title);
            params.put("sort", sort);
            params.put("izbor", cenaKolicina);
            params.put("izborK", pregled);
            params.put("krit", kriterijum);
            // The sort option from the criterion is passed to the report unchanged.
            params.put("sortiranje", krit[4]);
            LagerListaRF.showReport(tblLagerLista, eData, this, title, fname, params);
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Closes the current cursor, and the em field if it is open, before the base class handles the
     * window closing.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        if (cursor != null) {
            cursor.close();
        }
        if (em != null && em.isOpen()) {
            em.close();
        }
        super.thisWindowClosing(evt);
    }

}
