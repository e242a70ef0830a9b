/*
 * Shows a dialog in which the user maps spreadsheet columns to article fields and picks a sheet
 * and a row range. It then reads that sheet of an Excel workbook, through jxl, into a list of
 * articles with their stock state. The constructor builds the widgets, takes the work unit, the
 * parent dialog and the file from the session, and adds one CriteriaComponent for each row of the
 * static criteria table niz. Pressing Potvrdi resets the static parameters, validates the inputs
 * and copies the chosen columns into niz. It then runs a SwingWorker that builds an Artikal and a
 * LagerListaStanje for each row inside one transaction. On success the list goes to the parent
 * dialog's loadTable and this dialog closes; the static row, sheet and criteria state is shared by
 * every instance and reset by initParameters.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista.importListe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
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
import javax.swing.JPanel;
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
import org.jdesktop.application.Application;
import org.jdesktop.swingx.VerticalLayout;

import rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogImportLagerListe;
import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.component.CriteriaComponent;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Proizvod;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTableEntity;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PlanImporta extends PzDialog {

    /**
     * Zero-based sheet row where reading starts; -1 means not set. setColumnValue adds the typed
     * one-based row to this -1, so typing 5 gives index 4.
     */
    private static int PARAMETER_OD = -1;
    /**
     * Zero-based last row to read, built the same way as PARAMETER_OD; when the To field yields 0
     * it stays -1, and the worker then reads to the end of the sheet.
     */
    private static int PARAMETER_DO = -1;
    /**
     * Zero-based sheet index, derived by cbItemStateChanged from the selected combo number minus
     * one.
     */
    private static int PARAMETER_STR = -1;
    private JLabel lblStranica;
    private JLabel lblDo;
    private PzPanel pnlPlan;
    private JLabel lblUputstvo;
    private JLabel lblOd;
    private PzPanel pnlGlavni;
    private JPanel pnlButton;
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
     * Static so that the static checkComboBox and checkTextField can scan it; those scans and
     * setColumnValue cast every child to CriteriaComponent without checking, so nothing else may
     * be added here.
     */
    private static PzPanel pnlPlanImporta;
    private JPanel pnlRang;
    private final PzScrollableTableEntity tableLista;
    private FileInputStream inp;
    private File file;
    private POIFSFileSystem fsFileSystem;
    private JPanel pnlUputstvo;
    private Workbook workBook;
    /**
     * Overwritten by every createArtikal call, so it holds the article built last.
     */
    private Artikal al = null;
    /**
     * Parent import dialog that receives the finished list through loadTable.
     */
    private final PzDialogImportLagerListe dlg;
    private CriteriaComponent criteriaPlanImporta;
    /**
     * Work unit whose id supplies oznRj and oznOgranak to the stock query.
     */
    private final Radnajedinica rj;
    /**
     * Criteria table shared by all instances. Each row holds the display label, the bean property
     * or TG/RG key, the chosen zero-based column (-1 when unmapped), the Type constant, the
     * maximum string length, and a flag where 1 fixes and disables the row's component. Row 0 is a
     * blank placeholder, so loops over fields start at 1.
     */
    private static Object[][] niz;

    /**
     * initGUI must run first because postInit fills cbStranica and pnlPlanImporta. niz must be
     * built before postInit because initParameters and the component loop read it. The session
     * must already hold rj, table_lista, dlg and file.
     */
    public PlanImporta(PzDialog dialog) {
        super(dialog);
        initGUI();

        rj = (Radnajedinica) getSession().getParameter("rj");
        tableLista = (PzScrollableTableEntity) getSession().getParameter("table_lista");
        dlg = (PzDialogImportLagerListe) getSession().getParameter("dlg");
        niz = createCriteriasOpsti();
        postInit();
    }

    /**
     * Clears the static state left by an earlier instance, opens the workbook from the session
     * file, and fills the sheet combo and the field list. An IOException or BiffException from
     * opening the file goes to the handler, and both lists then stay empty.
     */
    private void postInit() {
        try {
            initParameters();
            file = (File) getSession().getParameter("file");
            // The workbook stays open for the life of the dialog and is closed in dispose.
            workBook = Workbook.getWorkbook(file);

            // Adds getNumberOfSheets()+1 entries. Index 0 is a blank placeholder that the verifier
            // and checkAllFields reject, and entry i is labelled i for sheet i-1; with three
            // sheets the combo holds blank, 1, 2, 3.
            for (int i = 0; i <= workBook.getNumberOfSheets(); i++) {
                if (i == 0) {
                    cbStranica.addItem(new PzChoice("", i));
                    continue;
                } else {
                    cbStranica.addItem(new PzChoice(Integer.toString(i), i));
                }
            }

            // Adds one component per field row, skipping placeholder row 0. Every row currently
            // has flag 1 in column 5, so each component is preset to its own field label and
            // disabled.
            for (int i = 1; i < niz.length; i++) {

                criteriaPlanImporta = new CriteriaComponent();
                criteriaPlanImporta.setCriterias(getCriteriaOpsti(0));
                if (getCriteriaOpstiInt(5)[i] == 1) {
                    criteriaPlanImporta.setCriteria(getCriteriaOpsti(0)[i]);
                    criteriaPlanImporta.setEnabled(false);
                }
                pnlPlanImporta.add(criteriaPlanImporta);
                criteriaPlanImporta.setPreferredSize(new java.awt.Dimension(287, 35));
                criteriaPlanImporta.setName("criteriaPlanImporta");
            }

        } catch (IOException e) {
            PzMysqlExceptionHandler.handle(this, e);
        } catch (BiffException e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Builds a two-row layout: the instruction panel on top, and below it the field list in a
     * scroll pane beside the sheet and row-range panel, with the confirm button underneath. Any
     * exception during construction goes to the handler instead of failing the constructor.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("Plan uvoza");
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                pnlGlavniLayout.rowWeights = new double[]{0.0,0.1};
                pnlGlavniLayout.rowHeights = new int[]{74,7};
                pnlGlavniLayout.columnWeights = new double[]{0.1};
                pnlGlavniLayout.columnWidths = new int[]{7};
                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    pnlUputstvo = new JPanel();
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
                    pnlUputstvo.setOpaque(false);
                    {
                        lblUputstvo = new JLabel();
                        pnlUputstvo.add(lblUputstvo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblUputstvo.setText("<Html>Dijalog služi za definisanje uvoza podataka iz excela.<br>Korisnik iz padajuće liste bira polje a zatim unosi slovo ili broj kolone u kojoj se podaci za izabrano polje nalaze.<br>Korisnik takođe bira list i red od kog će početi čitanje podataka. Red do kog se podaci čitaju je opcioni.</html>");
                        lblUputstvo.setForeground(new java.awt.Color(0, 0, 255));
                        lblUputstvo.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
                    }

                }
                {
                    pnlPlan = new PzPanel();
                    GridBagLayout pnlPlanLayout = new GridBagLayout();
                    pnlPlanLayout.rowWeights = new double[]{0.0,0.0,0.1};
                    pnlPlanLayout.rowHeights = new int[]{108,31,20};
                    pnlPlanLayout.columnWeights = new double[]{0.1,0.0};
                    pnlPlanLayout.columnWidths = new int[]{7,7};
                    pnlGlavni.add(pnlPlan, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                    pnlPlan.setLayout(pnlPlanLayout);
                    pnlPlan.setOpaque(false);
                    {
                        jspPlanImporta = new JScrollPane();
                        pnlPlan.add(jspPlanImporta, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                        TitledBorder border = BorderFactory.createTitledBorder("Izbor polja i kolona");
                        border.setTitleFont(new Font("Tahoma", Font.PLAIN, 12));
                        jspPlanImporta.setBorder(border);
                        jspPlanImporta.setOpaque(false);
                        jspPlanImporta.setBackground(java.awt.Color.WHITE);
                        {
                            pnlPlanImporta = new PzPanel();
                            jspPlanImporta.setViewportView(pnlPlanImporta);
                            // VerticalLayout stacks the field components in insertion order, which
                            // is the order of the niz rows.
                            pnlPlanImporta.setLayout(new VerticalLayout());
                            pnlPlanImporta.setName("pnlPlanImporta");
                        }
                    }
                    {
                        pnlRang = new JPanel();
                        GridBagLayout pnlRangLayout = new GridBagLayout();
                        pnlPlan.add(pnlRang, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
                        pnlRangLayout.rowWeights = new double[]{0.0,0.0,0.0};
                        pnlRangLayout.rowHeights = new int[]{25,25,25};
                        pnlRangLayout.columnWeights = new double[]{0.0,0.0,0.0,0.0};
                        pnlRangLayout.columnWidths = new int[]{58,40,44,45};
                        pnlRang.setLayout(pnlRangLayout);
                        TitledBorder border = BorderFactory.createTitledBorder("Izbor lista i rang redova");
                        border.setTitleFont(new Font("Tahoma", Font.PLAIN, 12));
                        pnlRang.setBorder(border);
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
                            // Refuses to let focus leave the From field while it holds 0, since
                            // reading needs a start row.
                            tfOd.setInputVerifier(new InputVerifier() {
                                @Override
                                public boolean verify(JComponent input) {
                                    if (tfOd.getIntVal() == 0) {
                                        JOptionPane.showMessageDialog(PlanImporta.this,
                                                "Niste unijeli početni red podataka",
                                                "Informacija",
                                                JOptionPane.INFORMATION_MESSAGE);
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
                            // Accepts any value, so the To row stays optional.
                            tfDo.setInputVerifier(new InputVerifier() {
                                @Override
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
                            cbStranica = new JComboBox();
                            pnlRang.add(cbStranica, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                            cbStranica.setVerifyInputWhenFocusTarget(true);
                            // Blocks leaving the combo while the placeholder entry is selected; on
                            // a real sheet it recomputes PARAMETER_STR right away.
                            cbStranica.setInputVerifier(new InputVerifier() {

                                @Override
                                public boolean verify(JComponent input) {
                                    if (cbStranica.getSelectedIndex() == 0) {
                                        JOptionPane.showMessageDialog(PlanImporta.this,
                                                "Molim izaberite stranicu!",
                                                "Informacija",
                                                JOptionPane.INFORMATION_MESSAGE);
                                        return false;
                                    } else {
                                        cbItemStateChanged();
                                        return true;
                                    }

                                }
                            });
                        }
                    }
                    {
                        pnlButton = new JPanel();
                        BorderLayout pnlButtonLayout = new BorderLayout();
                        pnlButton.setLayout(pnlButtonLayout);
                        pnlPlan.add(pnlButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 2, 0, 0), 0, 0));
                        pnlButton.setOpaque(false);
                        {
                            btnPotvrdi = new PzButton();
                            pnlButton.add(btnPotvrdi, BorderLayout.CENTER);
                            btnPotvrdi.setBounds(195, 12, 133, 30);
                            btnPotvrdi.setText("Potvrdi");
                            btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                            btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                            btnPotvrdi.setPreferredSize(new java.awt.Dimension(128, 33));
                            btnPotvrdi.setActionCommand("potvrdi");
                            // The dialog itself handles the click in actionPerformed, keyed by the
                            // potvrdi command.
                            btnPotvrdi.addActionListener(this);
                        }
                    }
                }
            }
            pack();
            setRestorable(false);
            // This fixed size replaces the size chosen by pack, and the same size is set as the
            // minimum.
            this.setSize(635, 401);
            this.setMinimumSize(new java.awt.Dimension(635, 401));

            // Applies the class resource map to the named components of the content pane, which
            // may set properties on them after the values above.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Only the potvrdi command is acted on. On that path the entity manager obtained here is
     * closed either in the else branch below or in the worker's done.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        final String actionCommand = button.getActionCommand();
        final EntityManager em = PzEntityManager.getEm();
        final List<LagerLista> lagerLista = new ArrayList<>();
        if (actionCommand.equals("potvrdi")) {
            // initParameters must come before setColumnValue. It puts the row and sheet parameters
            // back to -1, so the += in setColumnValue yields zero-based indices, and it marks
            // every field unmapped before the chosen columns are written.
            initParameters();
            if (checkAllFields()) {
                // Column 2 of niz is where createArtikal reads each field's spreadsheet column.
                setColumnValue(2);
                PzWorkerDialog.showStatus("Uvoz artikala je u toku. Molim sačekajte.", PlanImporta.this);
                // Reads the rows off the event thread. lagerLista is filled here and read in done
                // only after get() has returned, which waits for this method to finish.
                SwingWorker sw = new SwingWorker<Object, Integer>() {
                    @Override
                    protected Object doInBackground() throws Exception {

                        int i = 0;
                        try {
                            // One transaction covers the entity lookups of all rows; it is
                            // committed only after the last row and rolled back on any failure.
                            em.getTransaction().begin();

                            // getSheet takes the zero-based index derived from the combo.
                            Sheet sheet = workBook.getSheet(PARAMETER_STR);
                            if (sheet.getRows() != 0) {

                                // A To row of 0 leaves -1, meaning read to the last row.
                                if (PARAMETER_DO == -1) {
                                    PARAMETER_DO = sheet.getRows();
                                }

                                System.out.println("Parametar do je:" + PARAMETER_DO);
                                // Reads rows PARAMETER_OD through PARAMETER_DO inclusive, but
                                // never past the last row. With 10 rows, From 2 and To 5 give
                                // indices 1 to 4; with To left at 0 the bound becomes 10, and the
                                // j != 10 check stops the loop at index 9.
                                for (int j = PARAMETER_OD; j <= PARAMETER_DO && j != sheet.getRows(); j++) {
                                    Cell[] row = sheet.getRow(j);
                                    // An empty row aborts the whole import; the message reports it
                                    // one-based, so index 6 is shown as row 7.
                                    if (row.length != 0) {
                                        Artikal a = createArtikal(row, em);
                                        // Stock data is looked up by the code just read; it is
                                        // null when no stock row matches.
                                        LagerListaStanje stanje = getLagerListaStanje(a.getSfrProizvod(), em);
                                        LagerLista ll = new LagerLista();
                                        ll.setArtikal(a);
                                        ll.setLgStanje(stanje);
                                        lagerLista.add(ll);
                                        i++;
                                    } else {
                                        int red = j + 1;
                                        throw new PzInfoException("Informacija! Red " + red + " je prazan");
                                    }
                                }
                                em.getTransaction().commit();
                            } else {
                                throw new PzInfoException("Informacija! List je prazan!");
                            }
                        } catch (Exception e) {
                            if (em.getTransaction().isActive()) {
                                em.getTransaction().rollback();
                            }

                            // Rethrown so that get() in done receives it wrapped in an
                            // ExecutionException.
                            throw e;
                        }
                        return i;
                    }

                    @Override
                    protected void done() {
                        try {
                            // get() rethrows any failure from doInBackground. Only when it
                            // succeeds is the list handed over and the dialog closed, so after an
                            // error the dialog stays open for another attempt.
                            Integer integer = (Integer) get();

                            getSession().putParameter("import", false);

                            // loadTable runs on the event thread with the fully built list.
                            dlg.loadTable(lagerLista);

                            initParameters();
                            PlanImporta.this.dispose();
                        } catch (InterruptedException e) {
                            PzMysqlExceptionHandler.handle(PlanImporta.this, e);
                        } catch (ExecutionException e) {
                            // Info exceptions carry a text meant for the user and are shown as a
                            // plain message; anything else goes to the general handler.
                            if (e.getCause() instanceof PzInfoException) {
                                PzSwingUtility.showErrorMessage(PlanImporta.this, e.getCause().getMessage());
                            } else {
                                PzMysqlExceptionHandler.handle(PlanImporta.this, e);
                            }
                        } finally {
                            // Runs on success and failure alike: the entity manager is closed and
                            // the static parameters are reset, so a retry again starts from -1.
                            em.close();
                            initParameters();
                            PzWorkerDialog.hideStatus();
                        }
                    }
                };
                sw.execute();
            } else {
                em.close();
            }
        }
    }

    /**
     * Closes the jxl workbook opened in postInit before releasing the window; done calls this
     * after a successful import.
     */
    @Override
    public void dispose() {
        if (workBook != null) {
            workBook.close();
        }
        super.dispose();
    }

    /**
     * Queries the stock entity for one product code within this work unit's oznRj and oznOgranak.
     * The query joins the article's tariff groups of type PDV to get the tariff code. With several
     * matching rows the last one wins, and with none the result is null. Any failure, such as a
     * null quantity or price that cannot be converted, is reported through the handler and null is
     * returned.
     */
    private LagerListaStanje getLagerListaStanje(String sifra, EntityManager em) {
        LagerListaStanje stanje = null;
        try {

            String upit = "Select s.id.sfrProizvod, s.naziv, s.jedMere, t.oznTarGr, s.oznRobGr, s.kolicina, s.prodCena " +
                    "From Stanjeartikal s,  " +
                    "Artikal a join a.tarifnagrupas t " +
                    "where t.vrstatg.oznVrstaTG='PDV' AND a.sfrProizvod=s.id.sfrProizvod and s.id.oznRj = :oznRj "
                    + "and s.id.oznOgranak = :oznOgranak "
                    + "and s.id.sfrProizvod = :sifra ";
            System.out.println(upit);
            List<Object[]> rez = em.createQuery(upit)
                    .setParameter("oznRj", rj.getId().getOznRj())
                    .setParameter("oznOgranak", rj.getId().getOznOgranak())
                    .setParameter("sifra", sifra)
                    .getResultList();
            if (rez.size() != 0) {

                for (int i = 0; i < rez.size(); i++) {
                    Object[] o = rez.get(i);
                    stanje = new LagerListaStanje();

                    stanje.setSfrProizvod((String) o[0]);
                    stanje.setNaziv((String) o[1]);
                    stanje.setJm((String) o[2]);
                    stanje.setOznTarGr((String) o[3]);
                    stanje.setOznRobGr((String) o[4]);
                    // Quantity and price come back as whatever numeric type the query yields, so
                    // they go through toString to become Doubles.
                    stanje.setKolicina(new Double(o[5].toString()));
                    stanje.setCena(new Double(o[6].toString()));
                }
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
            return null;
        }
        return stanje;
    }

    @SuppressWarnings("unused")
    private boolean existsArtikal() {
        boolean rez = true;
        try {
            Sheet sheet = workBook.getSheet(PARAMETER_STR);
            if (sheet.getRows() != 0) {

                if (PARAMETER_DO == -1) {
                    PARAMETER_DO = sheet.getRows();
                }

                System.out.println("Parametar do je:" + PARAMETER_DO);
                for (int j = PARAMETER_OD; j <= PARAMETER_DO && j != sheet.getRows(); j++) {
                    Cell[] row = sheet.getRow(j);
                    if (row.length != 0) {
                        int pozicija;

                        // getPozicija returns 0, the placeholder row, if no field is labelled
                        // Šifra.
                        pozicija = getPozicija("Šifra");

                        // A column of -1 means the code field was not mapped, and the row is then
                        // skipped.
                        if (getCriteriaOpstiInt(2)[pozicija] != -1) {
                            System.out.println("Polje je: " + getCriteriaOpsti(0)[pozicija]);
                            System.out.println("Kolona je: " + getCriteriaOpstiInt(2)[pozicija]);
                            System.out.println("Vrednost celije je: " + row[getCriteriaOpstiInt(2)[pozicija]].getContents());
                            int red = row[getCriteriaOpstiInt(2)[pozicija]].getRow() + 1;
                            System.out.println("Red je: " + red);
                            if (getCriteriaOpstiInt(2)[pozicija] > row.length) {
                                throw new PzInfoException("Greška! Kolona za polje " + getCriteriaOpsti(0)[pozicija] + " nije dobro definisana! ");
                            } else {
                                if (row[getCriteriaOpstiInt(2)[pozicija]].getType() == CellType.EMPTY) {
                                    throw new PzInfoException("Greška! Kolona za polje " + getCriteriaOpsti(0)[pozicija] + " je prazna. Red " + red + ".");
                                } else if (getCriteriaOpsti(3)[pozicija].equals(Type.T_STRING)
                                        && row[getCriteriaOpstiInt(2)[pozicija]].getContents().length() > getCriteriaOpstiInt(4)[pozicija]) {
                                    throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[pozicija] + " u " + red + ". redu je predugačka. Polje " + getCriteriaOpsti(0)[pozicija] + " ima " + getCriteriaOpstiInt(4)[pozicija] + " karaktera");
                                }
                                // provera da li artikal sa datom sifrom vec postoji
                                Artikal a = PzEntityManager.find(Artikal.class, row[getCriteriaOpstiInt(2)[pozicija]].getContents());
                                // A found article means the code in this row is already in the
                                // database.
                                if (a != null) {
                                    throw new PzInfoException("Artikal " + row[getCriteriaOpstiInt(2)[pozicija]].getContents() + " vec postoji u bazi. Red " + red);
                                } else {
                                    rez = false;
                                }
                            }
                        }
                    } else {
                        // An empty row stops the check, reported with its one-based number.
                        int red = j + 1;
                        throw new PzInfoException("Informacija! Red " + red + " je prazan");
                    }
                }
            } else {
                throw new PzInfoException("Informacija! List je prazan!");
            }
        } catch (PzInfoException e) {
            PzMysqlExceptionHandler.handle(this, e);
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
        return rez;
    }

    /**
     * Builds a new Artikal from one row by walking every mapped field, validating its cell and
     * setting the value by property name through BeanUtils. A PzInfoException naming the field and
     * the one-based row is raised for any of these: a column at or past the row's cell count, an
     * empty cell, a string longer than column 4 allows, text that does not parse as a number, or
     * an unknown tariff or goods group code. The Proizvod is created last, from the code set by
     * the Šifra field.
     */
    private Artikal createArtikal(Cell[] row, EntityManager em) throws PzInfoException, IllegalAccessException, InvocationTargetException {

        al = new Artikal();
        al.setTarifnagrupas(new ArrayList<>());

        for (int j = 1; j < niz.length; j++) {
            if (getCriteriaOpstiInt(2)[j] != -1) {
                // The row array can be shorter than the mapped column, so the index is checked
                // before it is used.
                if (getCriteriaOpstiInt(2)[j] >= row.length) {
                    throw new PzInfoException("Greška! Kolona za polje " + getCriteriaOpsti(0)[j] + " nije dobro definisana! ");
                } else {
                    // The row number for messages comes from the cell itself, plus one.
                    int red = row[getCriteriaOpstiInt(2)[j]].getRow() + 1;
                    if (row[getCriteriaOpstiInt(2)[j]].getType() == CellType.EMPTY) {
                        throw new PzInfoException("Greška! Kolona za polje " + getCriteriaOpsti(0)[j] + " je prazna. Red " + red + ".");
                    } else if (getCriteriaOpsti(3)[j].equals(Type.T_STRING)) {
                        // Example: with limit 255 in column 4, a 300-character name is rejected,
                        // while Sok is stored through setProperty(al, naziv, Sok).
                        if (row[getCriteriaOpstiInt(2)[j]].getContents().length() > getCriteriaOpstiInt(4)[j]) {
                            throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[j] + " u " + red + ". redu je predugačka. Polje " + getCriteriaOpsti(0)[j] + " ima " + getCriteriaOpstiInt(4)[j] + " karaktera");
                        } else {
                            BeanUtils.setProperty(al, getCriteriaOpsti(1)[j], row[getCriteriaOpstiInt(2)[j]].getContents());
                        }
                    } else if (getCriteriaOpsti(3)[j].equals(Type.T_DOUBLE) || getCriteriaOpsti(3)[j].equals(Type.T_BIG_DECIMAL)) {
                        try {
                            // DOUBLE and BIG_DECIMAL fields are both parsed as double; BeanUtils
                            // converts the value to the property's declared type.
                            double broj = getDouble(row[getCriteriaOpstiInt(2)[j]].getContents());
                            BeanUtils.setProperty(al, getCriteriaOpsti(1)[j], broj);
                        } catch (ParseException e) {
                            throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[j] + " u " + red + ". redu nije broj. ");
                        }
                    } else if (getCriteriaOpsti(3)[j].equals(Type.T_INTEGER)) {
                        try {
                            int broj = getInteger(row[getCriteriaOpstiInt(2)[j]].getContents());
                            BeanUtils.setProperty(al, getCriteriaOpsti(1)[j], broj);
                        } catch (ParseException e) {
                            throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[j] + " u " + red + ". redu nije broj. ");
                        }
                    } else if (getCriteriaOpsti(3)[j].equals(Type.T_OBJECT)) {
                        if (getCriteriaOpsti(1)[j].equals("TG")) {
                            String tg = row[getCriteriaOpstiInt(2)[j]].getContents();
                            Tarifnagrupa tgr = em.find(Tarifnagrupa.class, tg);
                            if (tgr == null) {
                                throw new PzInfoException("Greška! Tarigna grupa " + row[getCriteriaOpstiInt(2)[j]].getContents() + " ne postoji u bazi. Red " + red + ".");
                            } else {
                                al.getTarifnagrupas().add(tgr);
                            }
                        }
                        if (getCriteriaOpsti(1)[j].equals("RG")) {
                            String rg = row[getCriteriaOpstiInt(2)[j]].getContents();
                            Robnagrupa rgr = em.find(Robnagrupa.class, rg);
                            if (rgr == null) {
                                throw new PzInfoException("Greška! Robna grupa " + row[getCriteriaOpstiInt(2)[j]].getContents() + " ne postoji u bazi. Red " + red + ".");
                            } else {
                                al.setRobnagrupa(rgr);
                            }
                        }
                    }
                }
            }
        }
        Proizvod proizvod = new Proizvod(al.getSfrProizvod());
        al.setProizvod(proizvod);
        return al;
    }

    /**
     * Returns true when at least two components in the field list hold the choice index, that is,
     * the same field is picked twice; the first match only sets prvi. Example: choices 2, 3, 2
     * with index 2 give true, while 2, 3, 4 give false.
     */
    public static boolean checkComboBox(int index) {
        {
            boolean rez = false;
            boolean prvi = false;
            int len = pnlPlanImporta.getComponents().length;
            // The copy is shifted by one with slot 0 left null, which is why the loop below starts
            // at 1.
            CriteriaComponent[] komponente = new CriteriaComponent[len + 1];
            for(int i = 1; i <= len; i++)
                komponente[i] = (CriteriaComponent) pnlPlanImporta.getComponents()[i - 1];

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
    }

    /**
     * Applies the same duplicate test as checkComboBox to the column number each component holds:
     * it returns true when val appears in two or more components.
     */
    public static boolean checkTextField(int val, int index) {
        {
            boolean rez = false;
            boolean prvi = false;
            int len = pnlPlanImporta.getComponents().length;
            CriteriaComponent[] komponente = new CriteriaComponent[len + 1];
            for(int i = 1; i <=len; i++)
                komponente[i] = (CriteriaComponent) pnlPlanImporta.getComponents()[i - 1];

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
    }

    /**
     * Turns the user's inputs into zero-based parameters and writes each component's column into
     * niz[choice][kolona]. It adds to the current values, so it expects initParameters to have
     * reset them to -1 just before; From 3 becomes index 2. A component whose choice is 0 writes
     * into the placeholder row.
     */
    private void setColumnValue(int kolona) {
        cbItemStateChanged();
        PARAMETER_DO += tfDo.getIntVal();
        PARAMETER_OD += tfOd.getIntVal();
        {
            Component[] komponente = pnlPlanImporta.getComponents();
            for (int i = 0; i < komponente.length; i++) {
                niz[((CriteriaComponent) komponente[i]).getChoice()][kolona] = ((CriteriaComponent) komponente[i]).getFieldValue();
            }
        }
    }

    /**
     * Validates, in order, the field components, the sheet choice and the From row. At most one
     * message appears because each later check needs rez to be still true. An empty field list
     * passes the first check.
     */
    private boolean checkAllFields() {
        boolean rez = true;
        {
            Component[] komponente = pnlPlanImporta.getComponents();
            for (int i = 0; i < komponente.length; i++) {
                if (!((CriteriaComponent) komponente[i]).isValidComponent()) {
                    rez = false;
                    JOptionPane.showMessageDialog(PlanImporta.this,
                            "Niste uneli sva polja",
                            "Informacija",
                            JOptionPane.INFORMATION_MESSAGE);
                    break;
                }
            }
        }
        if (rez && cbStranica.getSelectedIndex() == 0) {
            rez = false;
            JOptionPane.showMessageDialog(PlanImporta.this,
                    "Niste izabrali list",
                    "Informacija",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        if (rez && tfOd.getIntVal() == 0) {
            rez = false;
            JOptionPane.showMessageDialog(PlanImporta.this,
                    "Niste uneli početni red podataka",
                    "Informacija",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        return rez;
    }

    /**
     * Extracts column x of niz as strings; only columns 0, 1 and 3 hold strings in every row, so
     * any other column causes a ClassCastException.
     */
    public String[] getCriteriaOpsti(int x) {
        int len = niz.length;
        Object[][] array = niz;
        String[] criterias = new String[len];
        for (int i = 0; i < len; i++) {
            criterias[i] = (String) array[i][x];
        }
        return criterias;
    }

    /**
     * Extracts column x as ints; this is valid for columns 2, 4 and 5, which hold Integers in
     * every row.
     */
    public int[] getCriteriaOpstiInt(int x) {
        int len = niz.length;
        Object[][] array = niz;
        int[] criterias = new int[len];
        for (int i = 0; i < len; i++) {
            criterias[i] = (Integer) array[i][x];
        }
        return criterias;
    }

    /**
     * Returns the index of the last row whose label equals polje, or 0 when none does, which
     * points at the placeholder row.
     */
    public int getPozicija(String polje) {
        int len = niz.length;
        Object[][] array = niz;
        int pozicija = 0;
        for (int i = 0; i < len; i++) {
            if (array[i][0].equals(polje)) {
                pozicija = i;
            }
        }
        return pozicija;
    }

    /**
     * Builds a fresh criteria table with every column unmapped. Numeric rows carry length 0
     * because only STRING fields are checked against column 4.
     */
    private Object[][] createCriteriasOpsti() {
        return new Object[][]{
                    {"", "", -1, "", 0, 0},
                    {"Šifra", "sfrProizvod", -1, Type.T_STRING, 255, 1},
                    {"Naziv", "naziv", -1, Type.T_STRING, 255, 1},
                    {"Jedinica mere", "jedMere", -1, Type.T_STRING, 255, 1},
                    {"Tarifna grupa", "TG", -1, Type.T_OBJECT, 255, 1},
                    {"Robna grupa", "RG", -1, Type.T_OBJECT, 255, 1},
                    {"Količina", "kolicina", -1, Type.T_BIG_DECIMAL, 0, 1},
                    {"Cena bazna", "cenaBazna", -1, Type.T_DOUBLE, 0, 1}

                };

    }

    /**
     * Static writer into the shared table; initParameters uses it to set column 2 of each row back
     * to -1.
     */
    public static void setChoice(int index, int kolona, int val) {
        niz[index][kolona] = val;
    }

    /**
     * Resets the sheet, start and end parameters to -1 and marks every field unmapped. It is
     * called when the dialog starts, before each confirm, and after each worker run.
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
     * Maps the selected combo entry to a zero-based sheet: entry 1 gives PARAMETER_STR 0. It
     * parses the selected item's string form and is reached only once a non-placeholder entry is
     * selected, through the verifier's else branch or after checkAllFields has passed.
     */
    private void cbItemStateChanged() {
        PARAMETER_STR = -1;
        PARAMETER_STR += Integer.parseInt(cbStranica.getSelectedItem().toString());
    }

    /**
     * String tags compared with equals against column 3 of niz to decide how createArtikal
     * converts a cell.
     */
    public static class Type {

        public static final String T_DOUBLE = "DOUBLE";
        public static final String T_BIG_DECIMAL = "BIG_DECIMAL";
        public static final String T_STRING = "STRING";
        public static final String T_DATE = "DATE";
        public static final String T_INTEGER = "INTEGER";
        public static final String T_BOOLEAN = "BOOLEAN";
        /* object je kreiran zbog toga sto npr u artikal tabeli ne postoje
        * atributi Tarifna grupa,  Robna grupa i sl. ali moraju postojati posebni 
        * uslovi za proveru i unos takvih vrsta polja. ovo je samo tip za jedan takav slucaj
        */
        public static final String T_OBJECT = "OBJECT";
    }

    /**
     * Parses with the default locale's separators. DecimalFormat stops at the first character it
     * cannot use, so only text that cannot start a number fails. Any failure is rethrown as a
     * ParseException at offset 0, which createArtikal turns into a not-a-number message.
     */
    public double getDouble(String input) throws ParseException {
        try {
            return new DecimalFormat("###,###.##").parse(input).doubleValue();
        } catch (Exception e) {
            throw new ParseException("Los format realnog broja: " + input, 0);
        }
    }

    /**
     * Metoda koja na osnovu ulaznog argumenta vraca odgovarajuci ceo broj.
     * @param input
     * @return
     * @throws ParseException
     */
    public int getInteger(String input) throws ParseException {
        // Any NumberFormatException, including one for decimal text such as 2.5 or for surrounding
        // spaces, becomes a ParseException at offset 0.
        try {
            return Integer.parseInt(input);
        } catch (Exception e) {
            throw new ParseException("Los format celog broja: " + input, 0);
        }
    }
}
