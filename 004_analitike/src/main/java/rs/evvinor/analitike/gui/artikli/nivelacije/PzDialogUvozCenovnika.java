/*
 * Imports prices from an Excel sheet, read with jxl, into Stanje records of the Radnajedinica
 * chosen through PzDialogRJ, and records the change as a Nivelacija document. shouldBeShown
 * obtains the Radnajedinica and the file. postInit opens the workbook and fills the sheet and
 * key-field combos. The user then gives the key column, the price column, the sheet and a row
 * range. On confirm, a SwingWorker reads each row, finds the Artikal by sfrProizvod or dobSifra,
 * and adds an Artikalfaktura with the price to a new Faktura; createNivelacija and arhiviraj then
 * work from that Faktura inside one transaction that is rolled back on any error. The column map
 * and row range are static state, which initParameters resets after every run.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.poi.ss.util.CellRangeAddress;
import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.PzExtensionLoader;
import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.UnosPutanje;
import rs.evvinor.core.transformation.TransformationException;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Aftaksa;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * Dialog that keeps the import settings between postInit and the worker. value, valueC, rj, file
 * and workBook persist across confirms, while the row range, the sheet and the column map are
 * static and are put back to -1 by initParameters.
 */
public class PzDialogUvozCenovnika extends PzDialog {
    /**
     * Identificator za parameter
     */
    private static int PARAMETER_OD = -1;
    /**
     * Zero-based last row to read. It stays -1 when "Do reda" gives 0, which the worker reads as
     * "to the end of the sheet". PARAMETER_OD above is the zero-based first row, e.g. "Od reda" 2
     * becomes -1 + 2 = 1.
     */
    private static int PARAMETER_DO = -1;
    /**
     * Zero-based sheet index that cbItemStateChanged computes from the sheet combo text, e.g. "2"
     * gives 1; it is -1 until a sheet is chosen.
     */
    private static int PARAMETER_STR = -1;
    /**
     * Grafički elementi
     */
    private PzPanel pnlGlavni;
    private javax.swing.JPanel pnlUputstvo;
    /**
     * Column of the price, given as letters (A, AB) or a 1-based number; its verifier stores the
     * zero-based index in valueC.
     */
    private PzTextField tfCena;
    private javax.swing.JLabel lblCena;
    /**
     * Column of the key field chosen in cbSifra, in the same format as tfCena; its verifier stores
     * the zero-based index in value.
     */
    private PzTextField tfSifra;
    /**
     * Chooses whether tfSifra's column feeds criterion 0 or criterion 1 of niz; setColumnValue
     * uses its selected index directly as the niz row.
     */
    private javax.swing.JComboBox cbSifra;
    private javax.swing.JLabel lblUputstvo;
    private PzPanel pnlPlan;
    private PzPanel pnlPlanImporta;
    private javax.swing.JPanel pnlRang;
    private javax.swing.JLabel lblOd;
    private PzNumericOnlyTextField tfOd;
    private javax.swing.JLabel lblDo;
    private PzNumericOnlyTextField tfDo;
    private javax.swing.JLabel lblStranica;
    /**
     * Holds a blank entry at index 0 followed by one entry per sheet, labelled "1" to "n".
     */
    private javax.swing.JComboBox cbStranica;
    private javax.swing.JPanel pnlButton;
    private PzButton btnPotvrdi;
    /**
     * Opened from file in postInit and read by the import worker.
     */
    private Workbook workBook;
    /**
     * Set in shouldBeShown; it goes on the Faktura and is part of every StanjePK built during the
     * import.
     */
    private Radnajedinica rj;
    private File file;
    /**
     * Zero-based sheet column of the key field, -1 until tfSifra's verifier has run on non-empty
     * text. initParameters does not reset it, so it carries over between confirms.
     */
    private int value = -1;
    /**
     * Zero-based sheet column of the price, with the same rules as value.
     */
    private int valueC = -1;
    /**
     * ArtikalFaktura
     */
    private Artikalfaktura al;
    /**
     * Codes from rows that matched no Artikal. It is cleared on each confirm, filled by the worker
     * and listed to the user in done().
     */
    private final List<String> listaSifara = new ArrayList<>();
    /**
     * Mapa za slaganje kriterijuma
     */
    private static Object[][] niz;

    /**
     * niz is static, so every new dialog replaces the table for all instances with a fresh one
     * whose column mappings are -1.
     */
    public PzDialogUvozCenovnika(JFrame frame) {
        super(frame);
        initGUI();
        niz = createCriteriasOpsti();
    }

    /**
     * Runs from shouldBeShown once file is known. If opening the workbook throws IOException or
     * BiffException, the handler is called and the combos stay empty, but shouldBeShown still
     * returns true.
     */
    private void postInit() {
        try {
            initParameters();
            // initParameters has already run at this point, so the += steps in setColumnValue
            // start from -1.
            workBook = Workbook.getWorkbook(file);
            // Adds getNumberOfSheets()+1 entries: a blank one with value 0, then "1".."n". For
            // example, 3 sheets give "", "1", "2", "3". The blank entry forces an explicit choice,
            // which the cbStranica verifier and checkAllFields both enforce.
            for (int i = 0; i <= workBook.getNumberOfSheets(); i++)
                if (i == 0)
                    cbStranica.addItem(new PzChoice("", i));
                else
                    cbStranica.addItem(new PzChoice(Integer.toString(i), i));
            // With a single sheet, its entry "1" is preselected so the user need not pick it.
            if (workBook.getNumberOfSheets() == 1)
                cbStranica.setSelectedIndex(1);

            // Adds only the labels of the first niz.length-1 criteria, the two key fields but not
            // the price, in niz order. This keeps cbSifra's selected index equal to the niz row
            // that setColumnValue writes.
            for (int i = 0; i < niz.length - 1; i++)
                cbSifra.addItem(getCriteriaOpsti(0)[i]);
        } catch (IOException e) {
            PzMysqlExceptionHandler.handle(this, e);
        } catch (BiffException e1) {
            PzMysqlExceptionHandler.handle(this, e1);
        }
    }

    /**
     * Builds the layout. The injectComponents call at the end fills in properties of named
     * components from the application resource map, and it is the only source of text for lblCena,
     * which is named here but given no text.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            this.setTitle("Plan importa");
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
                pnlGlavniLayout.rowHeights = new int[] {74, 7, 20};
                pnlGlavniLayout.columnWeights = new double[] {0.1};
                pnlGlavniLayout.columnWidths = new int[] {7};
                pnlGlavni.setLayout(pnlGlavniLayout);
                pnlGlavni.setPreferredSize(new java.awt.Dimension(681, 295));
                {
                    pnlUputstvo = new javax.swing.JPanel();
                    GridBagLayout pnlUputstvoLayout = new GridBagLayout();
                    pnlUputstvoLayout.rowWeights = new double[] {0.1};
                    pnlUputstvoLayout.rowHeights = new int[] {7};
                    pnlUputstvoLayout.columnWeights = new double[] {0.1};
                    pnlUputstvoLayout.columnWidths = new int[] {7};
                    pnlGlavni.add(pnlUputstvo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
                    TitledBorder border = BorderFactory.createTitledBorder("Uputstvo:");
                    border.setTitleFont(new Font("Tahoma", Font.PLAIN, 12));
                    pnlUputstvo.setBorder(border);
                    pnlUputstvo.setLayout(pnlUputstvoLayout);
                    pnlUputstvo.setOpaque(false);
                    {
                        lblUputstvo = new javax.swing.JLabel();
                        pnlUputstvo.add(lblUputstvo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblUputstvo
                                .setText("<Html>Dijalog služi za definisanje uvoza cenovnika iz excela.<br>Korisnik iz padajuće liste bira polje a zatim unosi slovo ili broj kolone u kojoj se podaci za izabrano polje nalaze.<br>Korisnik takođe bira list i red od kog će početi čitanje podataka. Red do kog se podaci čitaju je opcioni.</html>");
                        lblUputstvo.setForeground(new java.awt.Color(0, 0, 255));
                        lblUputstvo.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
                    }
                }
                {
                    pnlPlan = new PzPanel();
                    GridBagLayout pnlPlanLayout = new GridBagLayout();
                    pnlPlanLayout.rowWeights = new double[] {0.0, 0.0};
                    pnlPlanLayout.rowHeights = new int[] {82, 31};
                    pnlPlanLayout.columnWeights = new double[] {0.1, 0.0};
                    pnlPlanLayout.columnWidths = new int[] {397, 212};
                    pnlGlavni.add(pnlPlan, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                    pnlPlan.setLayout(pnlPlanLayout);
                    pnlPlan.setOpaque(false);
                    {
                        pnlPlanImporta = new PzPanel();
                        GridBagLayout pnlPlanImportaLayout = new GridBagLayout();
                        pnlPlan.add(pnlPlanImporta, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                        TitledBorder border = BorderFactory.createTitledBorder("Izbor polja i kolona");
                        border.setTitleFont(new Font("Tahoma", Font.PLAIN, 12));
                        pnlPlanImporta.setBorder(border);
                        pnlPlanImporta.setOpaque(false);
                        pnlPlanImporta.setBackground(new java.awt.Color(255, 255, 255));
                        pnlPlanImportaLayout.rowWeights = new double[] {0.1, 0.0, 0.0, 0.1};
                        pnlPlanImportaLayout.rowHeights = new int[] {7, 7, 7, 7};
                        pnlPlanImportaLayout.columnWeights = new double[] {0.1, 0.0, 0.1};
                        pnlPlanImportaLayout.columnWidths = new int[] {7, 124, 7};
                        pnlPlanImporta.setLayout(pnlPlanImportaLayout);
                        {
                            cbSifra = new javax.swing.JComboBox();
                            pnlPlanImporta.add(cbSifra, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
                        }
                        {
                            tfSifra = new PzTextField();
                            pnlPlanImporta.add(tfSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            // Upper case and at most two characters allow column letters up to ZZ
                            // or column numbers up to 99.
                            tfSifra.setToUpperCase(true);
                            tfSifra.setMaxLength(2);
                            // Translates the text into a zero-based column and always accepts it.
                            // Letters go through POI's cell-reference parser with row 1 appended:
                            // "B" becomes "B1", giving column 1, and "AA" becomes "AA1", giving
                            // column 26. Digits are read as 1-based: "3" gives 2, and "0" gives
                            // -1, which leaves the field unmapped. Empty text leaves value
                            // unchanged.
                            tfSifra.setInputVerifier(new InputVerifier() {

                                @Override
                                public boolean verify(JComponent comp) {
                                    if (tfSifra.getVal().equals(""))
                                        ;
                                    else if (getInteger(tfSifra.getVal()) == -1)
                                        value = CellRangeAddress.valueOf(tfSifra.getVal() + "1").getFirstColumn();
                                    else
                                        value = getInteger(tfSifra.getVal()) - 1;
                                    return true;
                                }
                            });
                        }
                        {
                            lblCena = new javax.swing.JLabel();
                            pnlPlanImporta.add(lblCena, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblCena.setName("lblCena");
                        }

                        {
                            tfCena = new PzTextField();
                            pnlPlanImporta.add(tfCena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            tfCena.setToUpperCase(true);
                            tfCena.setMaxLength(2);
                            // Applies the same translation as tfSifra's verifier, but stores the
                            // result in valueC for the price column.
                            tfCena.setInputVerifier(new InputVerifier() {

                                @Override
                                public boolean verify(JComponent comp) {
                                    if (tfCena.getVal().equals(""))
                                        ;
                                    else if (getInteger(tfCena.getVal()) == -1)
                                        valueC = CellRangeAddress.valueOf(tfCena.getVal() + "1").getFirstColumn();
                                    else
                                        valueC = getInteger(tfCena.getVal()) - 1;
                                    return true;
                                }
                            });
                        }
                    }
                    {
                        pnlRang = new javax.swing.JPanel();
                        GridBagLayout pnlRangLayout = new GridBagLayout();
                        pnlPlan.add(pnlRang,
                                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                        new Insets(0, 0, 5, 5), 0, 0));
                        pnlRangLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
                        pnlRangLayout.rowHeights = new int[] {25, 25, 10};
                        pnlRangLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0};
                        pnlRangLayout.columnWidths = new int[] {58, 40, 55, 45};
                        pnlRang.setLayout(pnlRangLayout);
                        TitledBorder border = BorderFactory.createTitledBorder("Izbor lista i rang redova");
                        border.setTitleFont(new Font("Tahoma", Font.PLAIN, 12));
                        pnlRang.setBorder(border);
                        pnlRang.setOpaque(false);
                        {
                            lblOd = new javax.swing.JLabel();
                            pnlRang.add(lblOd, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
                            lblOd.setText("Od reda");
                        }
                        {
                            tfOd = new PzNumericOnlyTextField();
                            pnlRang.add(tfOd, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                            tfOd.setVerifyInput(true);
                            // Returning false keeps focus in tfOd until a non-zero start row is
                            // entered; checkAllFields repeats the check at confirm time.
                            tfOd.setInputVerifier(new InputVerifier() {

                                @Override
                                public boolean verify(JComponent comp) {
                                    if (tfOd.getIntVal() == 0) {
                                        JOptionPane.showMessageDialog(PzDialogUvozCenovnika.this, "Niste unijeli početni red podataka",
                                                "Informacija", JOptionPane.INFORMATION_MESSAGE);
                                        return false;
                                    }
                                    return true;
                                }
                            });
                        }
                        {
                            lblDo = new javax.swing.JLabel();
                            pnlRang.add(lblDo, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
                            lblDo.setText("Do reda");
                        }
                        {
                            tfDo = new PzNumericOnlyTextField();
                            pnlRang.add(tfDo, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 0, 2, 5), 0, 0));
                            // An empty or zero end row is allowed. setColumnValue then leaves
                            // PARAMETER_DO at -1, which the worker reads as "read to the end of
                            // the sheet".
                            tfDo.setInputVerifier(new InputVerifier() {

                                @Override
                                public boolean verify(JComponent comp) {
                                    return true;
                                }
                            });
                        }
                        {
                            lblStranica = new javax.swing.JLabel();
                            pnlRang.add(lblStranica, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
                            lblStranica.setText("List");
                        }
                        {
                            cbStranica = new javax.swing.JComboBox();
                            pnlRang.add(cbStranica, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                            cbStranica.setVerifyInputWhenFocusTarget(true);
                            // Rejects the blank entry. For any other entry, verification also
                            // recomputes PARAMETER_STR from the chosen text as a side effect.
                            cbStranica.setInputVerifier(new InputVerifier() {

                                @Override
                                public boolean verify(JComponent comp) {
                                    if (cbStranica.getSelectedItem().toString().equals("")) {
                                        JOptionPane.showMessageDialog(PzDialogUvozCenovnika.this, "Molim izaberite stranicu!",
                                                "Informacija", JOptionPane.INFORMATION_MESSAGE);
                                        return false;
                                    } else {
                                        // Keeps PARAMETER_STR in step with the selection each time
                                        // the combo is verified; setColumnValue recomputes it
                                        // again at confirm.
                                        cbItemStateChanged();
                                        return true;
                                    }
                                }
                            });
                        }

                    }
                    {
                        pnlButton = new javax.swing.JPanel();
                        BorderLayout pnlButtonLayout = new BorderLayout();
                        pnlButton.setLayout(pnlButtonLayout);
                        pnlPlan.add(pnlButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.VERTICAL, new Insets(0, 2, 0, 0), 0, 0));
                        pnlButton.setOpaque(false);
                        {
                            btnPotvrdi = new PzButton();
                            pnlButton.add(btnPotvrdi, BorderLayout.CENTER);
                            btnPotvrdi.setBounds(195, 12, 133, 30);
                            btnPotvrdi.setText("Potvrdi");
                            btnPotvrdi.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
                            btnPotvrdi.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource(
                                    "rs/evvinor/analitike/resource/img/check.png")));
                            btnPotvrdi.setPreferredSize(new java.awt.Dimension(128, 33));
                            // actionPerformed compares against this command string, and this
                            // dialog is registered as the button's listener.
                            btnPotvrdi.setActionCommand("potvrdi");
                            btnPotvrdi.addActionListener(this);
                        }
                    }
                }
            }
            pack();
            // setSize after pack fixes the window at 647x289 whatever size pack computed.
            this.setSize(647, 289);
            this.setResizable(false);
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Starts the import. On the event thread it checks the fields and fixes the parameters and the
     * column map. It then hands the reading and saving to a SwingWorker and shows a status window,
     * which done() hides.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast relies on btnPotvrdi being the component this dialog registers itself on.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        // The import starts only for the "potvrdi" command and only when both column fields and
        // the start row are filled and a sheet is chosen.
        if (actionCommand.equals("potvrdi") && checkAllFields()) {
            // One EntityManager serves the whole worker run and is closed in done().
            final EntityManager em = PzEntityManager.getEm();
            // Must run before the worker starts, because it turns the fields into the static
            // PARAMETER values and niz column 2 that the worker reads. Example: "Od reda" 2, "Do
            // reda" 10, sheet "1", Šifra selected with tfSifra "A", and tfCena "C". These give
            // PARAMETER_OD 1, PARAMETER_DO 9, PARAMETER_STR 0, niz[0][2] 0 and niz[2][2] 2.
            setColumnValue(2);
            // Clears the list so codes from an earlier run do not show up in this run's message.
            listaSifara.clear();
            PzWorkerDialog.showStatus("Uvoz cenovnika je u toku. Molim sačekajte.", this);
            // The file reading and database work run off the event thread, and done() runs back on
            // it to report the result and clean up.
            SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {

                @Override
                protected Object doInBackground() throws Exception {
                    int i = 0;
                    try {
                        Faktura f = null;
                        f = new Faktura();
                        f.setTip("FAKTURA");
                        f.setArtikalfakturas(new IndirectList());
                        f.setRadnajedinica(rj);
                        // This second setArtikalfakturas call replaces the IndirectList set just
                        // above, so the items are added to this ArrayList.
                        f.setArtikalfakturas(new ArrayList<Artikalfaktura>());
                        f.setUserPoc(PzExtensionLoader.getLoggedUser());
                        f.setUserKraj(PzExtensionLoader.getLoggedUser());
                        // Everything written through em from here up to commit forms one
                        // transaction, so new Stanje rows, price changes and the Nivelacija
                        // archive are saved together or rolled back together.
                        em.getTransaction().begin();
                        // jxl numbers sheets from zero, which matches how cbItemStateChanged
                        // computes PARAMETER_STR.
                        Sheet sheet = workBook.getSheet(PARAMETER_STR);
                        if (sheet.getRows() != 0) {
                            // Sets the default end. getRows() is one past the last zero-based row
                            // index, so with 50 rows PARAMETER_DO becomes 50 and the j !=
                            // getRows() guard stops the loop after index 49.
                            if (PARAMETER_DO == -1)
                                PARAMETER_DO = sheet.getRows();
                            System.out.println("Parametar do je:" + PARAMETER_DO);
                            // Reads indexes PARAMETER_OD..PARAMETER_DO inclusive, never past the
                            // sheet's end. With "Od reda" 2 and "Do reda" 10 it reads indexes
                            // 1..9, i.e. sheet rows 2..10. If "Do reda" is larger than the sheet,
                            // the getRows() guard ends the loop instead.
                            for (int j = PARAMETER_OD; j <= PARAMETER_DO && j != sheet.getRows(); j++) {
                                Cell[] row = sheet.getRow(j);
                                // A row with no cells aborts the whole import and reports its
                                // 1-based number, e.g. index 4 is reported as red 5. Nothing is
                                // committed.
                                if (row.length == 0) {
                                    int red = j + 1;
                                    throw new TransformationException("Informacija! Red " + red + " je prazan");
                                } else {
                                    // Adds one Artikalfaktura to f, or records the row's code in
                                    // listaSifara when no Artikal matches it.
                                    createAndGetArtikalFaktura(row, f, em);
                                    i++;
                                }
                            }
                            // Runs after every item is in f and before arhiviraj writes the new
                            // prices into Stanje.
                            Nivelacija nivelacija = PzEntityUtil.createNivelacija(f, true, true, em);
                            arhiviraj(f, em);
                            // A null Nivelacija means nothing is archived, but the Stanje prices
                            // written by arhiviraj are still committed.
                            if (nivelacija != null) {
                                nivelacija.setDatum(PzDateUtility.getCurrentDate());
                                PzDokumentManager.getInstance().arhivirajDokument(nivelacija, true, null, em);
                            }
                            em.getTransaction().commit();
                            return null;
                        } else
                            throw new TransformationException("Informacija! List je prazan!");
                    } catch (Exception e1) {
                        // Rolls back only while the transaction is still open. Rethrowing makes
                        // get() in done() throw an ExecutionException with this exception as its
                        // cause.
                        if (em.getTransaction().isActive())
                            em.getTransaction().rollback();
                        throw e1;
                    }
                }

                @Override
                protected void done() {
                    try {
                        get();
                        // This point is reached only after the commit. Rows with unmatched codes
                        // were skipped, and their codes are now only reported.
                        if (!listaSifara.isEmpty())
                            JOptionPane.showMessageDialog(PzDialogUvozCenovnika.this, "Nisu pronađeni artikli sa šiframa: "
                                    + listaSifara, "Informacija", JOptionPane.INFORMATION_MESSAGE);
                        // The dialog closes only on success. On any error it stays open, so the
                        // user can change the settings and confirm again.
                        dispose();
                    } catch (InterruptedException e) {
                        PzMysqlExceptionHandler.handle(PzDialogUvozCenovnika.this, e);
                        return;
                    } catch (ExecutionException e) {
                        // A TransformationException carries a user-facing message about the sheet
                        // or a row, so only its text is shown; any other cause goes to the general
                        // handler.
                        if (e.getCause() instanceof TransformationException) {
                            PzSwingUtility.showErrorMessage(PzDialogUvozCenovnika.this, e.getCause().getMessage());
                            return;
                        } else {
                            PzMysqlExceptionHandler.handle(PzDialogUvozCenovnika.this, e);
                            return;
                        }
                    } finally {
                        // The finally block runs on every outcome. It closes the EntityManager and
                        // resets the parameters and column map so that the next confirm starts
                        // again from -1.
                        em.close();
                        initParameters();
                        PzWorkerDialog.hideStatus();
                    }
                }
            };
            sw.execute();
        }
    }

    /**
     * Ažuriranje stanja u bazi
     */
    private void arhiviraj(Faktura fak, EntityManager em) throws Exception {
        if (fak == null)
            return;
        // Each item belongs to an Artikal whose Stanje createAndGetArtikalFaktura found or
        // persisted through this same EntityManager, so em.find returns it here. The value written
        // is the item's prodCena. If the sheet lists the same article twice, both items update the
        // same Stanje and the later row's price is the one that remains.
        for (Artikalfaktura arfak : fak.getArtikalfakturas()) {
            StanjePK stanjePk = new StanjePK(arfak.getId().getSfrProizvod(), fak.getRadnajedinica());
            Stanje s = em.find(Stanje.class, stanjePk);
            s.setProdCena(arfak.getProdCena().doubleValue());
            em.merge(s);
        }
    }

    /**
     * Kreira artikalfaktura entitete i setuje parametre
     */
    private void createAndGetArtikalFaktura(Cell[] row, Faktura f, EntityManager em) throws TransformationException,
            IllegalAccessException, InvocationTargetException {
        // Creates a new Artikalfaktura for every row and keeps it in the field al.
        al = new Artikalfaktura();
        al.setAftaksas(new Vector<Aftaksa>());
        double broj;
        Stanje s = null;
        Artikal a = null;
        int i = 0;
        int red;
        int redP = 1;
        // Checks every mapped criterion, i.e. each one whose niz column 2 is not -1. Its column
        // must exist in this row and its cell must not be EMPTY; otherwise the import stops with
        // the 1-based row number. After the loop, i is the last mapped criterion index, which is 2
        // whenever the price column is mapped.
        for (int j = 0; j < niz.length; j++) {
            // The bound is row.length, the number of cells jxl returned for this row, so a row
            // shorter than a mapped column fails here with a message.
            if (getCriteriaOpstiInt(2)[j] >= row.length) {
                throw new TransformationException("Greška! Kolona za polje " + getCriteriaOpsti(0)[j] + " u redu " + redP
                        + " nije dobro definisana! ");
            } else if (getCriteriaOpstiInt(2)[j] != -1) {
                i = j;
                red = row[getCriteriaOpstiInt(2)[j]].getRow() + 1;
                redP = red;
                if (row[getCriteriaOpstiInt(2)[j]].getType() == CellType.EMPTY) {
                    throw new TransformationException("Greška! Kolona za polje " + getCriteriaOpsti(0)[j] + " je prazna. Red " + red
                            + ".");
                }
            }
        }
        // red is taken from the price cell and is used in the messages below.
        red = row[getCriteriaOpstiInt(2)[2]].getRow() + 1;
        // The length limit in niz column 4 applies only when criterion i has type T_STRING, e.g.
        // 30 characters for Šifra.
        if (getCriteriaOpsti(3)[i].equals(Type.T_STRING)
                && row[getCriteriaOpstiInt(2)[i]].getContents().length() > getCriteriaOpstiInt(4)[i]) {
            throw new TransformationException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[i] + " u " + red
                    + ". redu je predugačka. Polje " + getCriteriaOpsti(0)[i] + " ima " + getCriteriaOpstiInt(4)[i] + " karaktera");
        }
        String sifra ;
        // Criterion 0 (sfrProizvod) is used when it is mapped; otherwise the code comes from
        // criterion 1 (dobSifra). setColumnValue maps only one of the two per run.
        if (getCriteriaOpstiInt(2)[0] != -1)
            sifra= row[getCriteriaOpstiInt(2)[0]].getContents();
        else
           sifra = row[getCriteriaOpstiInt(2)[1]].getContents();
        
        // %krit% is replaced only with one of two fixed field names, and the cell text enters the
        // query only as the bound parameter.
        String upit = "Select a from Artikal a where %krit%=:sifra";
        if (getCriteriaOpstiInt(2)[0] != -1)
            upit = upit.replace("%krit%", "a.sfrProizvod");
        else
            upit = upit.replace("%krit%", "a.dobSifra");
        
        // When several Artikal rows share the code, only the first match is used.
        List<Artikal> lista = em.createQuery(upit).setParameter("sifra", sifra).getResultList();
        if (lista.size() != 0) {
            a = lista.get(0);
            // The Aftaksa is built from f.getIdDok(), the article code and the article's "PDV"
            // tariff group: its OznTarGr, Stopa and Vrstatg.
            al.getAftaksas().add(
                    new Aftaksa(f.getIdDok(), a.getSfrProizvod(), a.getTarifnaGrupa("PDV").getOznTarGr(), 0, a.getTarifnaGrupa("PDV")
                            .getStopa(), a.getTarifnaGrupa("PDV").getVrstatg().getOznVrstaTG(), ""));
        }
        // An unmatched code does not stop the import. Its row is skipped and the code is listed to
        // the user in done().
        if (a == null)
            listaSifara.add(sifra);
        else {
            s = em.find(Stanje.class, new StanjePK(a.getSfrProizvod(), rj));
            // A missing Stanje for this article and rj is created with price 0 and persisted, so
            // arhiviraj later finds one for every added item.
            if (s == null) {
                s = new Stanje();
                s.setId(new StanjePK(a.getSfrProizvod(), rj));
                s.setProdCena(0.0);
                em.persist(s);
            }
            broj = 0;
            // Criterion 2 has type T_DOUBLE in createCriteriasOpsti, so the first test is true and
            // the price cell is always parsed.
            if (getCriteriaOpsti(3)[2].equals(Type.T_DOUBLE) || getCriteriaOpsti(3)[3].equals(Type.T_BIG_DECIMAL)) {
                broj = getDouble(row[getCriteriaOpstiInt(2)[2]].getContents());
                // getDouble returns -1 on a parse failure, so a cell whose value is exactly -1 is
                // rejected the same way as text.
                if (broj == -1)
                    throw new TransformationException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[2] + " u " + red
                            + ". redu nije broj. ");
            }

            al.setArtikal(a);
            al.setId(1, a.getSfrProizvod(), 1);
            // cena and prodCena both get the parsed price, and arhiviraj copies prodCena into
            // Stanje.
            al.setCena(broj);
            al.setProdCena(broj);
            f.getArtikalfakturas().add(al);
        }
    }

    private void AzurirajStanje(Cell[] row, EntityManager em) throws TransformationException, IllegalAccessException,
            InvocationTargetException {
        double broj;
        Stanje s = null;
        int i = 0;
        int red;
        for (int j = 1; j < niz.length; j++) {
            if (getCriteriaOpstiInt(2)[j] > row.length) {
                throw new TransformationException("Greška! Kolona za polje " + getCriteriaOpsti(0)[j] + " nije dobro definisana! ");
            } else if (getCriteriaOpstiInt(2)[j] != -1) {
                i = j;
                red = row[getCriteriaOpstiInt(2)[j]].getRow() + 1;
                if (row[getCriteriaOpstiInt(2)[j]].getType() == CellType.EMPTY) {
                    throw new TransformationException("Greška! Kolona za polje " + getCriteriaOpsti(0)[j] + " je prazna. Red " + red
                            + ".");
                }
            }
        }
        red = row[getCriteriaOpstiInt(2)[2]].getRow() + 1;
        if (getCriteriaOpsti(3)[i].equals(Type.T_STRING)
                && row[getCriteriaOpstiInt(2)[i]].getContents().length() > getCriteriaOpstiInt(4)[i]) {
            throw new TransformationException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[i] + " u " + red
                    + ". redu je predugačka. Polje " + getCriteriaOpsti(0)[i] + " ima " + getCriteriaOpstiInt(4)[i] + " karaktera");
        }
        String sifra = row[getCriteriaOpstiInt(2)[i]].getContents();
        if (i == 1)
            s = em.find(Stanje.class, new StanjePK(sifra, rj));
        else {
            s = (Stanje) em.createQuery("Select s from Stanje s where s.dobSifra=:sifra").setParameter("sifra", sifra)
                    .getResultList().get(1);
        }
        if (s == null) {
            throw new TransformationException("Greška! Ne postoji stanje za artikal u redu " + red + ".");
        }
        broj = 0;
        if (getCriteriaOpsti(3)[3].equals(Type.T_DOUBLE) || getCriteriaOpsti(3)[3].equals(Type.T_BIG_DECIMAL)) {
            broj = getDouble(row[getCriteriaOpstiInt(2)[3]].getContents());
            if (broj == -1)
                throw new TransformationException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[3] + " u " + red
                        + ". redu nije broj. ");
        }
        s.setProdCena(broj);
    }

    /**
     * Holds one row per importable field, with five columns: the label shown in cbSifra and in
     * messages, the Artikal field name, the zero-based sheet column (-1 when unmapped), a Type
     * constant, and the maximum text length. The price's length is 0 because only T_STRING values
     * are length-checked. Row order matters: rows 0 and 1 are the alternative keys and row 2 is
     * the price.
     */
    private Object[][] createCriteriasOpsti() {
        return new Object[][] {{"Šifra", "sfrProizvod", -1, Type.T_STRING, 30}, {"Karaloski broj", "dobSifra", -1, Type.T_STRING, 255},
                {"Cena", "cena", -1, Type.T_DOUBLE, 0}};
    }

    /**
     * Parses using the default locale's separators and reads only a leading number; the pattern's
     * two-decimal limit does not cut digits when parsing. In a locale with comma grouping and a
     * dot decimal, "1,234.56" gives 1234.56 and "12abc" gives 12. Text that cannot be parsed at
     * all, such as "abc", gives -1.
     */
    public double getDouble(String input) {
        try {
            DecimalFormat format = new DecimalFormat("###,###.##");
            return format.parse(input).doubleValue();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Runs before setColumnValue, and the && in actionPerformed means a rejected confirm changes
     * none of the import parameters.
     */
    private boolean checkAllFields() {
        boolean rez = true;
        // Both the code column and the price column must be filled, and then the start row and
        // the sheet. Only the first missing item is reported.
        if (tfSifra.getVal().equals("") || tfCena.getVal().equals("")) {
            rez = false;
            JOptionPane.showMessageDialog(PzDialogUvozCenovnika.this, "Niste uneli sva polja", "Informacija",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        if (rez && tfOd.getIntVal() == 0) {
            rez = false;
            JOptionPane.showMessageDialog(PzDialogUvozCenovnika.this, "Niste uneli početni red podataka", "Informacija",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        if (rez && cbStranica.getSelectedItem().toString().equals("")) {
            rez = false;
            JOptionPane.showMessageDialog(PzDialogUvozCenovnika.this, "Molim izaberite stranicu!", "Informacija",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        return rez;
    }

    /**
     * Turns the dialog fields into the values the worker reads. The += steps rely on
     * initParameters having set PARAMETER_OD and PARAMETER_DO to -1, which turns the 1-based row
     * numbers into zero-based ones; without that reset a second confirm would add onto the
     * previous run's values. kolona is the niz column for the sheet column index, and the only
     * call passes 2.
     */
    private void setColumnValue(int kolona) {
        cbItemStateChanged();
        PARAMETER_DO += tfDo.getIntVal();
        PARAMETER_OD += tfOd.getIntVal();
        // Writes the key column into the niz row chosen in cbSifra. The other key row keeps the -1
        // from initParameters, so only one key is used.
        niz[cbSifra.getSelectedIndex()][kolona] = value;
        // niz row 2 always receives the price column.
        niz[2][kolona] = valueC;
    }

    /**
     * Setuje vrijednost za parametar
     */
    public static void setChoice(int index, int kolona, int val) {
        // Writes straight into the static table, so every dialog instance sees the value.
        niz[index][kolona] = val;
    }

    /**
     * Puts the row range, the sheet and every column mapping back to -1, meaning "not set". It
     * runs before the workbook is opened and after every import run. It does not touch value and
     * valueC, which setColumnValue copies into niz again on the next confirm.
     */
    private void initParameters() {
        PARAMETER_OD = -1;
        PARAMETER_DO = -1;
        PARAMETER_STR = -1;
        for (int i = 0; i < niz.length; i++)
            setChoice(i, 2, -1);
    }

    /**
     * Converts the 1-based sheet label to a zero-based index, e.g. "1" gives 0. Parsing the blank
     * entry would throw NumberFormatException, so both callers run only once a real sheet is
     * chosen.
     */
    private void cbItemStateChanged() {
        PARAMETER_STR = -1;
        PARAMETER_STR += Integer.parseInt(cbStranica.getSelectedItem().toString());
    }

    /**
     * These tags are stored in niz column 3 and compared with equals; createCriteriasOpsti uses
     * only T_STRING and T_DOUBLE.
     */
    public static class Type {
        public static final String T_DOUBLE = "DOUBLE";
        public static final String T_BIG_DECIMAL = "BIG_DECIMAL";
        public static final String T_STRING = "STRING";
        public static final String T_DATE = "DATE";
        public static final String T_INTEGER = "INTEGER";
        public static final String T_BOOLEAN= "BOOLEAN";
    }

    /**
     * Copies column x of niz into a new array on every call. It suits only the String columns 0, 1
     * and 3, because the Integer columns would fail the cast.
     */
    public String[] getCriteriaOpsti(int x) {
        Object[][] array = niz;
        String[] criterias = new String[array.length];
        for (int i = 0; i < criterias.length; i++)
            criterias[i] = (String) array[i][x];
        return criterias;
    }

    /**
     * The int counterpart of getCriteriaOpsti, for the Integer columns 2 (sheet column) and 4
     * (maximum length); a String column would fail the cast.
     */
    public int[] getCriteriaOpstiInt(int x) {
        Object[][] array = niz;
        int[] criterias = new int[array.length];
        for (int i = 0; i < criterias.length; i++)
            criterias[i] = (Integer) array[i][x];
        return criterias;
    }

    @Override
    public boolean shouldBeShown() {
        rj = PzDialogRJ.getRJ(this);
        if (rj == null)
            return false;
        showDialog(UnosPutanje.class);
        file = (File) getSession().getParameter("file");
        if (file == null)
            return false;
        postInit();
        return true;
    }

    /**
     * Returns -1 for anything that is not a plain integer, e.g. "B", which the column verifiers
     * then treat as a letter reference; "12" gives 12.
     */
    public int getInteger(String input) {
        try {
            return Integer.parseInt(input);
        } catch (Exception e) {
            return -1;
        }
    }
}
