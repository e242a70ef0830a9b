/*
 * Builds a dialog that lists a customer's received advance payments which can be used to close an
 * invoice. The constructor taking a PzDialog reads the invoice, customer, document date and debt
 * from the shared session. initGUI then lays out the components, and populateGUI loads the
 * matching payments into the table. getAvansniRacuni picks a VAT category from the invoice's two
 * flags and queries Uplata rows of that customer and category through PzEntityManager. The table
 * filter turns each row into number, net amount and date, and the text of named components comes
 * from the application resource map.
 */
package rs.evvinor.analitike.gui.zatvoriFakturu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;

public class ZatvoriFakturuKupcaAvansom extends PzDialog {
    /**
     * Set only when the session's "dokument" parameter is a Faktura; otherwise it stays null and
     * populateGUI leaves the table empty.
     */
    private Faktura faktura;
    private JPanel pnlButtons;
    private JScrollPane jScrollPane1;
    private PzButton btnPotvrdi;
    private PzDoubleField dfUkupno;
    private PzDoubleField dfIznosFakture;
    private JLabel lblIznosFakture;
    private JPanel pnlFaktura;
    private JLabel lblUkupno;
    private JPanel pnlSummary;
    private PzTable tblZatvaranje;
    private PzButton btnBrisiAvans;
    private PzButton btnDodajAvans;
    private JPanel content;
    /**
     * Taken from the session without a type check; getAvansniRacuni reads its sfrKomitent, so a
     * null value ends in a NullPointerException that populateGUI passes to the exception handler.
     */
    private Komitent komitent;
    private Date datum;
    private BigDecimal dugPoFakturi;

    /**
     * Opens the dialog on the Swing event thread over a new empty frame; that constructor reads no
     * session values, so the table shows no rows.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame();
                ZatvoriFakturuKupcaAvansom inst = new ZatvoriFakturuKupcaAvansom(frame);
                inst.setVisible(true);
            }
        });
    }

    public ZatvoriFakturuKupcaAvansom(JFrame parent) {
        super(parent);
        initGUI();
    }

    /**
     * Session values are read before initGUI and populateGUI because the query in getAvansniRacuni
     * needs faktura and komitent, and populateGUI must follow initGUI since the table is created
     * there.
     */
    public ZatvoriFakturuKupcaAvansom(PzDialog parent) {
        super(parent);
        if (getSession().getParameter("dokument") instanceof Faktura)
            faktura = (Faktura) getSession().getParameter("dokument");
        // Plain casts: a null parameter gives a null field, while a value of another type throws
        // ClassCastException out of the constructor.
        komitent = (Komitent) getSession().getParameter("komitent");
        datum = (Date) getSession().getParameter("datumDokumenta");
        dugPoFakturi = (BigDecimal) getSession().getParameter("dugPoFakturi");

        initGUI();
        populateGUI();
    }

    /**
     * Lays out a single column in four rows: invoice amount panel in row 0, add and delete buttons
     * in row 1, the scroll pane with the table in row 2, and the total with the confirm button in
     * row 3. Any exception is only printed, so the dialog can open partly built.
     */
    private void initGUI() {
        try {
            content = new JPanel();
            GridBagLayout contentLayout = new GridBagLayout();
            contentLayout.columnWidths = new int[]{7};
            contentLayout.rowHeights = new int[]{20, 7, 7, 20};
            contentLayout.columnWeights = new double[]{0.1};
            // Only row 2 has a weight, so when the dialog grows the extra height goes to the table
            // while the other rows keep their preferred height.
            contentLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.0};
            getContentPane().add(content, BorderLayout.CENTER);
            content.setLayout(contentLayout);
            {
                pnlButtons = new JPanel();
                FlowLayout pnlButtonsLayout = new FlowLayout();
                pnlButtonsLayout.setAlignment(FlowLayout.LEFT);
                pnlButtons.setLayout(pnlButtonsLayout);
                // Row position comes from gridy in the constraints, not from the order of add
                // calls, which is why pnlFaktura, added last, still appears on top.
                content.add(pnlButtons,
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                {
                    btnDodajAvans = new PzButton();
                    pnlButtons.add(btnDodajAvans);
                    // The name is the key under which the resource map injection at the end of
                    // initGUI looks up this button's text and other properties.
                    btnDodajAvans.setName("btnDodajAvans");
                }
                {
                    btnBrisiAvans = new PzButton();
                    pnlButtons.add(btnBrisiAvans);
                    btnBrisiAvans.setName("btnBrisiAvans");
                }
            }
            {
                jScrollPane1 = new JScrollPane();
                content.add(jScrollPane1,
                        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                {
                    tblZatvaranje = new PzTable();
                    jScrollPane1.setViewportView(tblZatvaranje);
                    tblZatvaranje.setFilter(new PzEntityFilter() {
                        @Override
                        public Object[] getValues(PzEntity entity) {
                            Uplata dok = (Uplata) entity;
                            // The middle column shows the amount left after storno, e.g. iznos
                            // 1000.00 and stornoIznos 250.00 give 750.00.
                            return new Object[]{dok.getOznDokumenta(), dok.getIznos().subtract(dok.getStornoIznos()), dok.getDatum()};
                        }

                        @Override
                        public String[] getColumnNames() {
                            // Names are matched by position to the values from getValues, so both
                            // arrays must keep the same order and length.
                            return new String[]{"Broj av. racuna", "Iznos", "Datum av. racuna"};
                        }
                    });
                }
            }
            {
                pnlSummary = new JPanel();
                FlowLayout pnlSummaryLayout = new FlowLayout();
                pnlSummaryLayout.setAlignment(FlowLayout.RIGHT);
                pnlSummary.setLayout(pnlSummaryLayout);
                content.add(pnlSummary,
                        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                {
                    lblUkupno = new JLabel();
                    pnlSummary.add(lblUkupno);
                    lblUkupno.setName("lblUkupno");
                }
                {
                    dfUkupno = new PzDoubleField();
                    pnlSummary.add(dfUkupno);
                    // FlowLayout sizes children by preferred size, so this fixes the total field
                    // at 125 by 26 pixels.
                    dfUkupno.setPreferredSize(new Dimension(125, 26));
                }
                {
                    btnPotvrdi = new PzButton();
                    pnlSummary.add(btnPotvrdi);
                    btnPotvrdi.setName("btnPotvrdi");
                }
            }
            {
                pnlFaktura = new JPanel();
                GridBagLayout pnlFakturaLayout = new GridBagLayout();
                content.add(pnlFaktura,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pnlFakturaLayout.rowWeights = new double[]{0.0};
                pnlFakturaLayout.rowHeights = new int[]{7};
                pnlFakturaLayout.columnWeights = new double[]{0.1, 0.1};
                pnlFakturaLayout.columnWidths = new int[]{7, 7};
                pnlFaktura.setLayout(pnlFakturaLayout);
                {
                    lblIznosFakture = new JLabel();
                    pnlFaktura.add(lblIznosFakture,
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    lblIznosFakture.setName("lblIznosFakture");
                }
                {
                    dfIznosFakture = new PzDoubleField();
                    pnlFaktura.add(dfIznosFakture,
                            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                }
            }
            setSize(587, 440);
            // Injection walks the components present at this moment and fills their named
            // resources, so it has to run after every component is added; components added later
            // get no text from the resource map.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

    }

    /**
     * Fills the table only when an invoice was found in the session; query or mapping errors go to
     * PzMysqlExceptionHandler instead of reaching the constructor.
     */
    private void populateGUI() {
        try {
            if (faktura != null)
                tblZatvaranje.setData(getAvansniRacuni(faktura), Uplata.class);
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(e);
        }
    }

    /**
     * <pre>
     *     Vraca listu avansnih racuna komitenta koji TACNO odgovaraju tipu PDV
     *     koji ima i trenutna faktura.
     * </pre>
     *
     * @param f Faktura
     * @return lista uplata koje predstavlja avansne racune
     */
    private List<Uplata> getAvansniRacuni(Faktura f) throws Exception {
        // SA_PDV holds whenever getSaPorezom is not 0; with getSaPorezom 0 the second flag
        // decides: 1 gives SA_PRAVOM, and any other value, e.g. 0 or 2, gives BEZ_PRAVA.
        String tipPDV = "SA_PDV";
        if (f.getSaPorezom() == 0) {
            if (f.getSaPravomNaOdbitak() == 1)
                tipPDV = "SA_PRAVOM";
            else
                tipPDV = "BEZ_PRAVA";
        }

        // Selects only payments whose tip equals the configured received-advance type, whose
        // arhiviran is not -1, which belong to this customer and whose porez equals the derived
        // VAT category exactly.
        List<PzEntity> list = PzEntityManager.select(
                "SELECT u FROM Uplata u WHERE u.tip='" +
                TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS + "' " +
                "AND u.arhiviran != -1 and u.komitent.sfrKomitent='" + komitent.getSfrKomitent() + "' and u.porez='" +
                tipPDV + "'"
        );

        // Copies the untyped result into a Vector so the table gets a List of Uplata; each element
        // is cast, and an empty result gives an empty list.
        Vector<Uplata> uplate = new Vector<Uplata>();
        for (PzEntity e : list) {
            uplate.add((Uplata) e);
        }
        return uplate;
    }
}
