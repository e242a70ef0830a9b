/*
 * Reads article rows from a spreadsheet (through jxl) or a delimited text file (through opencsv),
 * maps user-chosen columns onto Artikallista bean properties, and persists the rows under a Lista
 * in one JPA transaction. The constructor builds the form, reads its inputs from the session,
 * builds the field table niz and, through postInit, fills the sheet selector and adds one
 * CriteriaComponent per importable field. On confirm, checkAllFields validates, setColumnValue
 * copies the chosen columns and row range into static state, and a SwingWorker walks the rows and
 * calls createArtikalLista for each. The static fields niz, pnlPlanImporta and the PARAMETER_
 * values are shared by every instance, and initParameters resets them before and after each
 * import.
 */
package rs.evvinor.liste.gui.importLista;

import au.com.bytecode.opencsv.CSVReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.jdesktop.swingx.VerticalLayout;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.ArtikallistaPK;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.liste.gui.PzDialogIzradaListe;
import rs.evvinor.liste.gui.importLista.component.CriteriaComponent;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTableEntity;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Modal import plan dialog: the user picks a field per CriteriaComponent, the column it comes
 * from, the sheet and the row range, then confirms to run the import in the background.
 */
public class PlanImporta extends PzDialog {

    /**
     * Zero-based index of the first data row. -1 means unset; setColumnValue adds the user's
     * 1-based row to it, so an entered 2 becomes index 1.
     */
    private static int PARAMETER_OD = -1;
    /**
     * Zero-based index of the last row read, inclusive. It is built like PARAMETER_OD, and when it
     * is still -1 in the worker it is replaced by the total row count.
     */
    private static int PARAMETER_DO = -1;
    /**
     * Zero-based sheet index for spreadsheet imports, computed by cbItemStateChanged from the
     * selected sheet label. It stays -1 for CSV.
     */
    private static int PARAMETER_STR = -1;
    private JLabel lblStranica;
    private JLabel lblDo;
    private PzPanel pnlPlan;
    private JLabel lblUputstvo;
    private JLabel lblOd;
    private PzPanel pnlGlavni;
    private PzPanel pnlButton;
    private JComboBox cbStranica;
    private PzNumericOnlyTextField tfDo;
    private PzNumericOnlyTextField tfOd;
    private PzButton btnPotvrdi;
    boolean comboBox1 = false;
    boolean comboBox2 = false;
    boolean comboBox3 = false;
    boolean comboBox4 = false;
    boolean comboBox5 = false;
    private JScrollPane jspPlanImporta;
    /**
     * Static so the static checkComboBox and chackTextField can reach it. The casts there and in
     * setColumnValue and checkAllFields require every child to be a CriteriaComponent.
     */
    private static PzPanel pnlPlanImporta;
    private PzPanel pnlRang;
    private final PzScrollableTableEntity tableLista;
    private final Lista l;
    /**
     * Source kind taken from the session. postInit treats anything other than "csv" as a workbook,
     * while the worker and the checks test for "xls".
     */
    private final String izbor;
    private CriteriaComponent criteriaPlanImporta;
    private FileInputStream inp;
    private File file;
    private POIFSFileSystem fsFileSystem;
    private PzPanel pnlUputstvo;
    private PzTextField tfSeparator;
    private JLabel lblSeparator;
    private Workbook workBook;

    /**
     * Entity being filled for the current row. Each call to createArtikalLista replaces it with a
     * new instance.
     */
    private Artikallista al = null;
    private final PzDialogIzradaListe dlg;

    /**
     * Kind names stored in column 3 of niz. createArtikalLista has branches only for STRING,
     * DOUBLE/BIG_DECIMAL and INTEGER, so a field of any other kind is read but nothing is set on
     * the entity.
     */
    public static class Type {

        public static final String T_DOUBLE = "DOUBLE";
        public static final String T_BIG_DECIMAL = "BIG_DECIMAL";
        public static final String T_STRING = "STRING";
        public static final String T_DATE = "DATE";
        public static final String T_INTEGER = "INTEGER";
        public static final String T_BOOLEAN = "BOOLEAN";
    }



    /**
     * Field table, one row per importable property: display label, bean property name, chosen
     * column (-1 when none), kind from Type, and maximum text length. Row 0 is a blank
     * placeholder, so a choice of 0 means no field and every loop over fields starts at 1. It is
     * static and rebuilt by each new instance.
     */
    private static Object[][] niz;

    /**
     * initGUI must run before postInit, which fills cbStranica, tfSeparator and pnlPlanImporta.
     * niz must exist before postInit because initParameters and the component loop read it.
     */
    public PlanImporta(PzDialog parent) {
        super(parent);
        initGUI();
        tableLista = (PzScrollableTableEntity) getSession().getParameter("table_lista");
        l = (Lista) getSession().getParameter("lista");
        izbor = (String) getSession().getParameter("izbor");
        dlg = (PzDialogIzradaListe) getSession().getParameter("dlg");
        niz = createCriteriasOpsti();
        postInit();

    }

    /**
     * Resets shared state, then configures the form for the chosen source kind. Load errors
     * disable the confirm button so no import can start without a workbook.
     */
    private void postInit() {
        try {
            initParameters();
            file = (File) getSession().getParameter("file");
            if (!izbor.equals("csv")) {
                // jxl opens the whole workbook here. It is kept in workBook for the worker, which
                // reads the sheet selected later.
                workBook = Workbook.getWorkbook(file);
                // Adds numberOfSheets + 1 entries: a blank entry at 0 and labels "1".."n" after
                // it. For 3 sheets the items are "", "1", "2", "3", and cbItemStateChanged turns
                // "2" into sheet index 1.
                for (int i = 0; i <= workBook.getNumberOfSheets(); i++) {
                    if (i == 0) {
                        cbStranica.addItem(new PzChoice("", i));
                    } else {
                        cbStranica.addItem(new PzChoice(Integer.toString(i), i));
                    }
                }
                // The separator only applies to CSV, so it is disabled and skipped by focus for
                // workbooks.
                tfSeparator.setEnabled(false);
                lblSeparator.setEnabled(false);
                tfSeparator.setFocusable(false);
            } else {
                lblStranica.setEnabled(false);
                cbStranica.setEditable(false);
                cbStranica.setFocusable(false);
            }

            // Creates niz.length - 1 selectors (7 for the table built by createCriteriasOpsti),
            // one per field the user may map. Each receives the full label column, including the
            // blank label at index 0.
            for (int i = 1; i < niz.length; i++) {
                criteriaPlanImporta = new CriteriaComponent();
                criteriaPlanImporta.setCriterias(getCriteriaOpsti(0));
                pnlPlanImporta.add(criteriaPlanImporta);

                criteriaPlanImporta.setPreferredSize(new java.awt.Dimension(287, 35));
                criteriaPlanImporta.setName("criteriaPlanImporta");

            }

        } catch (IOException e) {
            e.printStackTrace();
            btnPotvrdi.setEnabled(false);
            PzMysqlExceptionHandler.handle(this, e);
        } catch (BiffException e1) {
            e1.printStackTrace();
            btnPotvrdi.setEnabled(false);
            PzMysqlExceptionHandler.handle(this, e1);
        }

    }

    /**
     * Builds the form: an instructions panel on top, then a scrollable list of CriteriaComponent
     * rows on the left and the sheet, row range and separator controls plus the confirm button on
     * the right. Any exception during construction goes to the shared handler and leaves the
     * dialog partly built.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("Plan importa");
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                GridBagLayout pnlGlavniLayout1 = new GridBagLayout();
                pnlGlavniLayout1.rowWeights = new double[]{0.0, 0.1};
                pnlGlavniLayout1.rowHeights = new int[]{74, 7};
                pnlGlavniLayout1.columnWeights = new double[]{0.1};
                pnlGlavniLayout1.columnWidths = new int[]{7};
                pnlGlavni.setLayout(pnlGlavniLayout1);
                {
                    pnlUputstvo = new PzPanel();
                    GridBagLayout pnlUputstvoLayout = new GridBagLayout();
                    pnlUputstvoLayout.rowWeights = new double[]{0.1};
                    pnlUputstvoLayout.rowHeights = new int[]{7};
                    pnlUputstvoLayout.columnWeights = new double[]{0.1};
                    pnlUputstvoLayout.columnWidths = new int[]{7};
                    pnlGlavni.add(pnlUputstvo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
                    TitledBorder border = BorderFactory.createTitledBorder("Uputstvo:");
                    border.setTitleFont(new Font("Tahoma", Font.PLAIN, 12));
                    pnlUputstvo.setBorder(border);
                    pnlUputstvo.setLayout(pnlUputstvoLayout);
                    {
                        lblUputstvo = new JLabel();
                        pnlUputstvo.add(lblUputstvo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblUputstvo.setText("<Html>Dijalog služi za definisanje importa podataka iz excela.<br>" + "Korisnik iz padajuće liste bira polje a zatim unosi slovo ili broj kolone u kojoj se podaci za izabrano polje nalaze.<br>" + "Korisnik takođe bira list i red od kog će početi čitanje podataka. Red do kog se podaci čitaju je opcioni.</html>");
                        lblUputstvo.setForeground(new java.awt.Color(0, 0, 255));
                        lblUputstvo.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
                    }
                }
                {
                    pnlPlan = new PzPanel();
                    GridBagLayout pnlPlanLayout = new GridBagLayout();
                    pnlPlanLayout.rowWeights = new double[]{0.0, 0.0, 0.1};
                    pnlPlanLayout.rowHeights = new int[]{108, 31, 20};
                    pnlPlanLayout.columnWeights = new double[]{0.1, 0.0};
                    pnlPlanLayout.columnWidths = new int[]{7, 7};
                    pnlGlavni.add(pnlPlan, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                    pnlPlan.setLayout(pnlPlanLayout);
                    {
                        jspPlanImporta = new JScrollPane();
                        pnlPlan.add(jspPlanImporta, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                        TitledBorder border1 = BorderFactory.createTitledBorder("Izbor polja i kolona");
                        border1.setTitleFont(new Font("Tahoma", Font.PLAIN, 12));
                        jspPlanImporta.setBorder(border1);
                        jspPlanImporta.setOpaque(false);
                        jspPlanImporta.setBackground(Color.WHITE);
                        {
                            pnlPlanImporta = new PzPanel();
                            jspPlanImporta.setViewportView(pnlPlanImporta);
                            pnlPlanImporta.setLayout(new VerticalLayout());
                            pnlPlanImporta.setName("pnlPlanImporta");
                        }
                    }
                    {
                        pnlRang = new PzPanel();
                        GridBagLayout pnlRangLayout = new GridBagLayout();
                        pnlPlan.add(pnlRang, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
                        pnlRangLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
                        pnlRangLayout.rowHeights = new int[]{25, 25, 25};
                        pnlRangLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0};
                        pnlRangLayout.columnWidths = new int[]{58, 40, 44, 45};
                        pnlRang.setLayout(pnlRangLayout);
                        TitledBorder border2 = BorderFactory.createTitledBorder("Izbor lista i rang redova");
                        border2.setTitleFont(new Font("Tahoma", Font.PLAIN, 12));
                        pnlRang.setBorder(border2);
                        pnlRang.setOpaque(false);
                        {
                            lblOd = new JLabel();
                            pnlRang.add(lblOd, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
                            lblOd.setText("Od reda");
                        }
                        {
                            tfOd = new PzNumericOnlyTextField();
                            pnlRang.add(tfOd, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                            tfOd.setVerifyInput(true);
                            tfOd.setMaxLength(4);
                            // Keeps focus in the start-row field while its value is 0, because a
                            // start row is required. checkAllFields repeats the check in case
                            // focus never entered the field.
                            tfOd.setInputVerifier(new InputVerifier() {

                                public boolean verify(JComponent input) {
                                    if (tfOd.getIntVal() == 0) {
                                        JOptionPane.showMessageDialog(PlanImporta.this, "Niste unijeli početni red podataka", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                                        return false;
                                    }
                                    return true;
                                }
                            });
                        }
                        {
                            lblDo = new JLabel();
                            pnlRang.add(lblDo, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
                            lblDo.setText("Do reda");
                        }
                        {
                            tfDo = new PzNumericOnlyTextField();
                            pnlRang.add(tfDo, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 5), 0, 0));
                            tfDo.setMaxLength(4);
                            // Always accepts, since the end row is optional. An empty end means
                            // reading up to the last row.
                            tfDo.setInputVerifier(new InputVerifier() {

                                public boolean verify(JComponent input) {
                                    return true;
                                }
                            });
                        }
                        {
                            lblStranica = new JLabel();
                            pnlRang.add(lblStranica, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
                            lblStranica.setText("List");
                        }
                        {
                            cbStranica = new JComboBox<String>();
                            pnlRang.add(cbStranica, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));

                            cbStranica.setVerifyInputWhenFocusTarget(true);
                            // A blank sheet selection keeps focus in the combo box. Any other
                            // selection recomputes PARAMETER_STR right away through
                            // cbItemStateChanged.
                            cbStranica.setInputVerifier(new InputVerifier() {

                                public boolean verify(JComponent input) {
                                    if (cbStranica.getSelectedItem().toString().equals("")) {
                                        JOptionPane.showMessageDialog(PlanImporta.this, "Molim izaberite stranicu!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                                        return false;
                                    } else {
                                        cbItemStateChanged();
                                    }
                                    return true;
                                }
                            });

                        }
                        {
                            // No text is set here. The label gets its text from the resource map
                            // injected at the end of initGUI, which matches components by the name
                            // set below.
                            lblSeparator = new JLabel();
                            pnlRang.add(lblSeparator, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                            lblSeparator.setName("lblSeparator");
                        }
                        {
                            tfSeparator = new PzTextField();
                            pnlRang.add(tfSeparator, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            // Limited to one character because only the first character is passed
                            // to the CSV reader as the delimiter.
                            tfSeparator.setMaxLength(1);
                        }
                    }
                    {
                        pnlButton = new PzPanel();
                        BorderLayout pnlButtonLayout = new BorderLayout();
                        pnlButton.setLayout(pnlButtonLayout);
                        pnlPlan.add(pnlButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 2, 0, 0), 0, 0));
                        pnlButton.setOpaque(false);
                        {
                            btnPotvrdi = new PzButton();
                            pnlButton.add(btnPotvrdi, BorderLayout.CENTER);
                            // Under BorderLayout the layout manager sets the bounds of the
                            // component, so the preferred size below is what actually shapes the
                            // button.
                            btnPotvrdi.setBounds(195, 12, 133, 30);
                            btnPotvrdi.setText("Potvrdi");
                            btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                            btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/check.png")));
                            btnPotvrdi.setPreferredSize(new java.awt.Dimension(128, 33));
                            btnPotvrdi.setActionCommand("potvrdi");
                            // Routes the click to actionPerformed, which looks for the "potvrdi"
                            // action command.
                            btnPotvrdi.addActionListener(this);
                        }
                    }
                }
            }
            pack();
            // Fixed size applied after pack, and resizing is then turned off.
            this.setSize(630, 317);
            setResizable(false);
            // Swing Application Framework resource injection: sets properties such as text on
            // components whose names match keys in this class's resource map.
            org.jdesktop.application.Application.getInstance().getContext().getResourceMap(this.getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Handles only the confirm command. The event source is cast to PzButton, so only PzButton
     * sources may be registered here.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        final String actionCommand = button.getActionCommand();

        if (actionCommand.equals("potvrdi")) {
            if (checkAllFields()) {
                final EntityManager em = PzEntityManager.getEm();


                // Runs on the event thread before the worker starts. It fills column 2 of niz and
                // the PARAMETER_ values that the background code reads.
                setColumnValue(2);

                PzWorkerDialog.showStatus("Import liste je u toku. Molim sačekajte.", this);

                // Returns the number of imported rows. Any exception rolls back the whole
                // transaction, so either every row in the range is stored or none is.
                SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {

                    @Override
                    protected Object doInBackground() throws Exception {
                        int i = 0;
                        try {
                            em.getTransaction().begin();

                            if (izbor.equals("xls")) {
                                // jxl sheet indexes are zero-based, which is why PARAMETER_STR is
                                // the selected label minus one.
                                Sheet sheet = workBook.getSheet(PARAMETER_STR);
                                if (sheet.getRows() == 0) {
                                    throw new PzInfoException("Informacija! List je prazan!");

                                }
                                if (PARAMETER_DO == -1) {
                                    PARAMETER_DO = sheet.getRows();
                                }
                                System.out.println("Parametar do je:" + PARAMETER_DO);
                                // Reads zero-based rows PARAMETER_OD through PARAMETER_DO
                                // inclusive, and stops early at the sheet's row count. For entered
                                // rows 2 to 5, OD=1 and DO=4, so sheet rows 2 to 5 are read.
                                for (int j = PARAMETER_OD; ((j <= PARAMETER_DO) && (j != sheet.getRows())); j++) {

                                    Cell[] row = sheet.getRow(j);
                                    if (row.length == 0) {
                                        // Converts the zero-based index back to the 1-based row
                                        // number shown to the user.
                                        int red = j + 1;
                                        throw new PzInfoException("Informacija! Red " + red + " je prazan");
                                    }
                                    createArtikalLista(row, l, em);
                                    i++;
                                }

                            } else {
                                // An empty separator field falls back to ';'.
                                Character separator = tfSeparator.getVal().equals("") ? ';' : tfSeparator.getVal().charAt(0);
                                CSVReader reader = new CSVReader(new FileReader(file), separator);
                                List<String[]> nextLine;
                                try {
                                    // Loads the whole file into memory. The finally block closes
                                    // the reader even when parsing fails.
                                    nextLine = reader.readAll();
                                } finally {
                                    reader.close();
                                }
                                if (nextLine.size() == 0) {
                                    throw new PzInfoException("Informacija! List je prazan!");

                                }

                                if (PARAMETER_DO == -1) {
                                    PARAMETER_DO = nextLine.size();
                                }
                                // Same inclusive range rule as the workbook loop. A line index
                                // equal to the number of lines read ends the loop.
                                for (int j = PARAMETER_OD; j <= PARAMETER_DO && (j != nextLine.size()); j++) {

                                    // The reader's fields are used as they are for every
                                    // separator.
                                    String[] row = nextLine.get(j);
                                    if (row.length == 0) {
                                        int red = j + 1;
                                        throw new PzInfoException("Informacija! Red " + red + " je prazan");
                                    }
                                    // Passes the 1-based line number, because plain strings carry
                                    // no row position the way jxl cells do.
                                    createArtikalLista(row, l, j + 1, em);
                                    i++;
                                }

                            }

                            // Merges the list so the counter raised once per row by
                            // createArtikalLista is saved with the items.
                            em.merge(l);
                            em.getTransaction().commit();
                        } catch (Exception e) {
                            if (em.getTransaction().isActive()) {
                                em.getTransaction().rollback();
                            }
                            // Rethrown so get() in done reports it as an ExecutionException.
                            throw e;
                        }
                        return i;
                    }

                    @Override
                    protected void done() {
                        try {
                            int i = (Integer) get();
                            dlg.reloadTable();
                            ((PzNumericOnlyTextField) getSession().getParameter("brojStavki")).setVal(((PzNumericOnlyTextField) getSession().getParameter("brojStavki")).getIntVal() + i + "");
                            dispose();
                        } catch (InterruptedException e) {
                            PzMysqlExceptionHandler.handle(PlanImporta.this, e);
                        } catch (ExecutionException e) {
                            // Messages of PzInfoException are written for the user and shown as
                            // they are. Any other failure goes to the general handler.
                            if (e.getCause() instanceof PzInfoException) {
                                PzSwingUtility.showErrorMessage(PlanImporta.this, e.getCause().getMessage());
                            } else {
                                PzMysqlExceptionHandler.handle(PlanImporta.this, e);
                            }
                        } finally {
                            em.close();
                            initParameters();
                            PzWorkerDialog.hideStatus();
                        }
                    }
                };

                sw.execute();
            }
        }
    }

    /**
     * Builds and persists one entity from a workbook row. The key is the list id plus the list
     * counter, incremented first, so a list at counter 4 gives its next item number 5. Only fields
     * with a column set in niz are filled, and the first bad cell aborts the row with a
     * PzInfoException.
     */
    private void createArtikalLista(Cell[] row, Lista l, EntityManager em) throws PzInfoException, IllegalAccessException, InvocationTargetException {
        al = new Artikallista();
        l.setCounter(l.getCounter() + 1);
        al.setId(new ArtikallistaPK(l.getIdLista(), l.getCounter()));
        for (int j = 1; j < niz.length; j++) {
            if (getCriteriaOpstiInt(2)[j] != -1) {
                // A column index past the end of the row array is reported as a badly defined
                // column instead of failing with an array index error.
                if (getCriteriaOpstiInt(2)[j] >= row.length) {
                    throw new PzInfoException("Greška! Kolona za polje " + getCriteriaOpsti(0)[j] + " nije dobro definisana! ");
                }
                // 1-based row number taken from the cell itself, for messages.
                int red = row[getCriteriaOpstiInt(2)[j]].getRow() + 1;
                if (row[getCriteriaOpstiInt(2)[j]].getType() == CellType.EMPTY) {
                    throw new PzInfoException("Greška! Kolona za polje " + getCriteriaOpsti(0)[j] + " je prazna. Red " + red + ".");
                } else if (getCriteriaOpsti(3)[j].equals(Type.T_STRING)) {
                    // Text longer than the field's limit in column 4 of niz is rejected. For Šifra
                    // the limit is 30, so 31 characters fail.
                    if ((row[getCriteriaOpstiInt(2)[j]].getContents().length() > getCriteriaOpstiInt(4)[j])) {
                        throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[j] + " u " + red + ". redu je predugačka. Polje " + getCriteriaOpsti(0)[j] + " ima " + getCriteriaOpstiInt(4)[j] + " karaktera");
                    }
                    BeanUtils.setProperty(al, getCriteriaOpsti(1)[j], row[getCriteriaOpstiInt(2)[j]].getContents());
                } else if (getCriteriaOpsti(3)[j].equals(Type.T_DOUBLE) || getCriteriaOpsti(3)[j].equals(Type.T_BIG_DECIMAL)) {
                    // -1 is the parse failure marker of getDouble, so a cell whose value is
                    // exactly -1 is reported in the same way. BeanUtils converts the double to the
                    // property's own type.
                    double broj = getDouble(row[getCriteriaOpstiInt(2)[j]].getContents());
                    if (broj == -1) {
                        throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[j] + " u " + red + ". redu nije broj. ");
                    }
                    BeanUtils.setProperty(al, getCriteriaOpsti(1)[j], broj);
                } else if (getCriteriaOpsti(3)[j].equals(Type.T_INTEGER)) {
                    int broj = getInteger(row[getCriteriaOpstiInt(2)[j]].getContents());
                    if (broj == -1) {
                        throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[j] + " u " + red + ". redu nije broj. ");
                    }
                    BeanUtils.setProperty(al, getCriteriaOpsti(1)[j], broj);

                }
            }
        }
        em.persist(al);

    }

    /**
     * Text-file version of the row builder. It follows the same key, bounds, length and number
     * rules, but takes the 1-based line number from the caller. An empty field is a non-null empty
     * string, so it passes the null check and only fails in the numeric branches.
     */
    private void createArtikalLista(String[] row, Lista l, int red, EntityManager em) throws Exception {
        al = new Artikallista();
        l.setCounter(l.getCounter() + 1);
        al.setId(new ArtikallistaPK(l.getIdLista(), l.getCounter()));
        for (int j = 1; j < niz.length; j++) {
            if (getCriteriaOpstiInt(2)[j] != -1) {
                if (getCriteriaOpstiInt(2)[j] >= row.length) {
                    throw new PzInfoException("Greška! Kolona za polje " + getCriteriaOpsti(0)[j] + " nije dobro definisana! ");
                }
                if (row[getCriteriaOpstiInt(2)[j]] == null) {
                    throw new PzInfoException("Greška! Kolona za polje " + getCriteriaOpsti(0)[j] + " je prazna");
                } else if (getCriteriaOpsti(3)[j].equals(Type.T_STRING)) {
                    if ((row[getCriteriaOpstiInt(2)[j]].length() > getCriteriaOpstiInt(4)[j])) {
                        throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[j] + " u " + red + ". redu je predugačka. Polje " + getCriteriaOpsti(0)[j] + " ima " + getCriteriaOpstiInt(4)[j] + " karaktera");
                    }
                    BeanUtils.setProperty(al, getCriteriaOpsti(1)[j], row[getCriteriaOpstiInt(2)[j]]);
                } else if (getCriteriaOpsti(3)[j].equals(Type.T_DOUBLE) || getCriteriaOpsti(3)[j].equals(Type.T_BIG_DECIMAL)) {
                    double broj = getDouble(row[getCriteriaOpstiInt(2)[j]]);
                    if (broj == -1) {
                        throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[j] + " u " + red + ". redu nije broj. ");
                    }
                    BeanUtils.setProperty(al, getCriteriaOpsti(1)[j], broj);
                } else if (getCriteriaOpsti(3)[j].equals(Type.T_INTEGER)) {
                    int broj = getInteger(row[getCriteriaOpstiInt(2)[j]]);
                    if (broj == -1) {
                        throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[j] + " u " + red + ". redu nije broj. ");
                    }
                    BeanUtils.setProperty(al, getCriteriaOpsti(1)[j], broj);

                }
            }
        }

        em.persist(al);
    }

    /**
     * Returns true when at least two selectors on the panel have the field choice index. The first
     * match only sets prvi and a second match sets rez. For choices 3, 1, 3 and index 3 the result
     * is true. The array is filled from position 1, and slot 0 stays null and is never read. Each
     * component's choice and text are printed to standard output.
     */
    public static boolean checkComboBox(int index) {
        boolean rez = false;
        boolean prvi = false;
        int len = pnlPlanImporta.getComponents().length;
        CriteriaComponent[] komponente = new CriteriaComponent[len + 1];
        for (int i = 1; i <= len; i++) {
            komponente[i] = (CriteriaComponent) pnlPlanImporta.getComponents()[i - 1];


        }
        for (int i = 1; i < komponente.length; i++) {
            System.out.println(komponente[i].getChoice());
            System.out.println(komponente[i].getText());
            if (komponente[i].getChoice() == index) {
                if (prvi) {
                    rez = true;
                } else {
                    prvi = true;

                }
            }
        }

        return rez;
    }

    /**
     * Same duplicate test as checkComboBox, but on the column value entered in each selector. It
     * returns true when val appears in two or more of them.
     */
    public static boolean chackTextField(int val, int index) {
        boolean rez = false;
        boolean prvi = false;
        int len = pnlPlanImporta.getComponents().length;
        CriteriaComponent[] komponente = new CriteriaComponent[len + 1];
        for (int i = 1; i <= len; i++) {
            komponente[i] = (CriteriaComponent) pnlPlanImporta.getComponents()[i - 1];


        }
        for (int i = 1; i < komponente.length; i++) {
            if (komponente[i].getFieldValue() == val) {
                if (prvi) {
                    rez = true;
                } else {
                    prvi = true;

                }
            }
        }

        return rez;
    }

    /**
     * Copies each selector's entered value into column kolona of the niz row of the field it
     * chose. Selectors that chose nothing write into placeholder row 0, which every field loop
     * skips. Fields that no selector chose keep the -1 set by initParameters and are ignored
     * during import.
     */
    private void setColumnValue(int kolona) {
        // Recomputed here because the combo box verifier only runs when focus leaves the combo
        // box.
        this.cbItemStateChanged();
        // rows entered by the user are 1-based, the parameters start at -1
        PARAMETER_DO += tfDo.getIntVal();
        PARAMETER_OD += tfOd.getIntVal();
        Component[] komponente = pnlPlanImporta.getComponents();

        for (int i = 0; i < komponente.length; i++) {
            niz[((CriteriaComponent) komponente[i]).getChoice()][kolona] = ((CriteriaComponent) komponente[i]).getFieldValue();
        }

    }

    /**
     * Checks in order: every selector is complete, the start row is nonzero, and for workbooks a
     * sheet is chosen. Each later check runs only while rez is still true, so at most one message
     * is shown per click.
     */
    private boolean checkAllFields() {
        boolean rez = true;
        Component[] komponente = pnlPlanImporta.getComponents();

        for (int i = 0; i < komponente.length; i++) {
            if (!((CriteriaComponent) komponente[i]).isValidComponent()) {
                rez = false;
                JOptionPane.showMessageDialog(this, "Niste uneli sva polja", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                break;
            }
        }
        if (rez) {
            if (tfOd.getIntVal() == 0) {
                rez = false;
                JOptionPane.showMessageDialog(this, "Niste uneli početni red podataka", "Informacija", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        // Also guarantees that the sheet label is numeric before cbItemStateChanged parses it in
        // setColumnValue.
        if (rez && izbor.equals("xls") && cbStranica.getSelectedItem().toString().equals("")) {
            rez = false;
            JOptionPane.showMessageDialog(this, "Molim izaberite stranicu!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
        }

        return rez;
    }

    /**
     * Returns column x of niz for every row, including the blank row 0. Only columns 0, 1 and 3
     * hold strings. Columns 2 and 4 hold Integers and would fail the cast.
     */
    public String[] getCriteriaOpsti(int x) {
        int duzina = niz.length;
        Object[][] array = niz;
        String[] criterias;
        criterias = new String[duzina];

        for (int i = 0; i < duzina; i++) {
            criterias[i] = (String) array[i][x];
        }

        return criterias;
    }

    /**
     * Integer counterpart of getCriteriaOpsti, for columns 2 (chosen column) and 4 (maximum
     * length). A new array is built on each call.
     */
    public int[] getCriteriaOpstiInt(int x) {
        int duzina = niz.length;
        Object[][] array = niz;
        int[] criterias;
        criterias = new int[duzina];

        for (int i = 0; i < duzina; i++) {
            criterias[i] = (Integer) array[i][x];
        }

        return criterias;
    }

    /**
     * Row order sets the choice index used by the selectors and by setColumnValue. The maximum
     * length of 0 on the amount and price rows has no effect, because lengths are only checked for
     * STRING fields.
     */
    private Object[][] createCriteriasOpsti() {
        return new Object[][]{
                    {"", "", -1, "", 0},
                    {"Šifra", "sfrProizvod", -1, Type.T_STRING, 30},
                    {"Naziv", "naziv", -1, Type.T_STRING, 255},
                    {"Bliži opis", "bliziOpis", -1, Type.T_STRING, 255},
                    {"Šifra dobavljača", "sfrDobavljac", -1, Type.T_STRING, 30},
                    {"Jedinica mere", "jm", -1, Type.T_STRING, 10},
                    {"Količina", "kolicina", -1, Type.T_BIG_DECIMAL, 0},
                    {"Cena", "cena", -1, Type.T_BIG_DECIMAL, 0}
                };
    }

    /**
     * Writes straight into the shared table. The int is boxed to Integer, so getCriteriaOpstiInt
     * can read it back.
     */
    public static void setChoice(int index, int kolona, int val) {
        niz[index][kolona] = val;

    }

    /**
     * Clears the row range, the sheet index and every field's chosen column. Runs when the dialog
     * opens and after each import attempt.
     */
    private void initParameters() {
        PARAMETER_OD = -1;
        PARAMETER_DO = -1;
        PARAMETER_STR = -1;
        for (int i = 0; i < niz.length; i++) {
            setChoice(i, 2, -1);
        }

    }

    /**
     * Turns the 1-based sheet label into a zero-based index: "1" gives 0. For CSV the index stays
     * -1. A blank label would fail to parse, which checkAllFields rules out for workbooks before
     * this is reached from setColumnValue.
     */
    private void cbItemStateChanged() {
        PARAMETER_STR = -1;
        if (izbor.equals("xls")) {
            PARAMETER_STR += Integer.parseInt(cbStranica.getSelectedItem().toString());
        }

    }

    /**
     * Parses with the default locale's grouping and decimal symbols. DecimalFormat reads the
     * longest leading number and ignores what follows, so "12abc" gives 12. Null, empty or
     * non-numeric input returns -1.
     */
    public double getDouble(String input) {
        try {
            return new DecimalFormat("###,###.##").parse(input).doubleValue();
        } catch (Exception e) {

            return -1;

        }
    }

    /**
     * Integer.parseInt needs the whole string to be an integer, so "12.0" gives -1. No row in the
     * table built by createCriteriasOpsti has the INTEGER kind that uses this.
     */
    public int getInteger(String input) {
        try {
            return Integer.parseInt(input);
        } catch (Exception e) {

            return -1;

        }
    }
}
