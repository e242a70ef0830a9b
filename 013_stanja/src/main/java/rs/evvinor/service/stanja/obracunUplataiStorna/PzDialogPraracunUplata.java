/*
 * Recalculates, for each archived document that is not reversed, two totals from the documents
 * that share its document mark and partner code: payments (uplata) and reversals (stornoiznos). It
 * then either writes them back or shows them in a report. Each of the dialog's two rows has a run
 * button and a pair of radio buttons. actionPerformed sends a click to onOkStorno or onOkUplata.
 * These first close whatever cursor and entity manager the last run left in the em and cursor
 * fields. Then they either run a single transaction of native UPDATEs or open a scrollable cursor
 * over the matching SELECT and hand it to a report dialog. Cancelling or closing the window
 * releases the same two fields.
 */
package rs.evvinor.service.stanja.obracunUplataiStorna;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.service.stanja.obracunUplataiStorna.pzDialogPreracunUplata.PzDialogPreracunS;
import rs.evvinor.service.stanja.obracunUplataiStorna.pzDialogPreracunUplata.PzDialogPreracunU;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;

/**
 * Reached through the two constructors, which build the whole UI at once. Every other action comes
 * from button clicks that the dialog receives as its own ActionListener.
 */
public class PzDialogPraracunUplata extends PzDialog {

    private JPanel pnlContent;
    private PzButton pzButton1;
    private PzPanel pzPanel1;
    private JLabel lblPreracunStorna;
    private JLabel lblPreracunUplata;
    private PzButton pzButton2;
    /**
     * Shared by the update and report paths. Each run reassigns it from PzEntityManager.getEm(),
     * and the next run or cancel closes it.
     */
    private EntityManager em;
    /**
     * Left open after a report so that the report dialog can keep scrolling it. It is closed at
     * the start of the next run or in onCancel.
     */
    private ScrollableCursor cursor;
    private JRadioButton pbtnIzmeniUpalte;
    private JRadioButton rbtnIzvestajUplate;
    private PzButtonPanel pnlUplate;
    private JRadioButton rbtnIzvestaj1;
    private JRadioButton rbtnIzmeniUbazi;
    private PzButtonPanel pnlStorno;
    private JLabel lblCheckUplate;
    private JLabel lblCheckStorno;
    private JButton btnOk;
    /**
     * Filter for the payment report when "only differing" is checked. The cast to NUMERIC lets
     * ROUND take a scale of 2, so stored 100.004 against computed 100.001 gives a difference of
     * 0.003, which rounds to 0.00, and the row is left out.
     */
    private String uplataSamoIzmena = "ROUND(CAST( (uplata_iz_baze - uplata) AS NUMERIC),2) <> 0";
    /**
     * The same two-decimal difference test, applied to the reversal columns of the storna query.
     */
    private String stornoSamoIzmena = "ROUND(CAST( (storno_iz_baze - storno) AS NUMERIC),2) <> 0";
    /**
     * Keeps every row where the stored or the computed payment is nonzero. It drops only rows
     * where both are 0, and an update would not change those anyway.
     */
    private String uplataSve = "NOT uplata_iz_baze = 0 OR NOT uplata = 0";
    private String stornoSve = "NOT storno_iz_baze = 0 OR NOT storno = 0";
    /**
     * Payment query with a single %s slot that String.format fills with one of the filters above;
     * the UPDATE constants embed this text and fill the same slot. Document a is joined to every
     * archived document b with the same mark and partner, and the CASE arms of b's type are
     * summed. For example, a customer payment of 100 and a customer refund of 30 give uplata 70.
     * The first branch covers customer invoices and the second supplier-side documents. Because
     * the CASE lists only payment types, a's own row in the join falls to ELSE and adds 0.
     */
    private final String uplate =
            //FAKTURE
            "SELECT * from ( "
            + "(SELECT " //KL TRGOVACKE FAKTURE
            + "	a.iddok, "
            + "	a.tip, "
            + "	a.datum, "
            + "	a.ozndokumenta, "
            + "	SUM(CASE "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().UPLATA_KUPCA + "') "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().GOTOVINSKA_UPLATA_KUPCA + "') "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC + "') "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC + "') "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().UPLATA_PAZARA + "') "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS + "') "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ + "') "
            + "			THEN -(b.iznos) "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ + "') "
            + "			THEN -(b.iznos) "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC + "') "
            + "			THEN -(b.iznos) "
            + "		ELSE"
            + "			0 "
            + "		END) AS uplata, "
            + "	a.uplata AS uplata_iz_baze "
            + "FROM "
            + "	dokument a, "
            + "	dokument b "
            + "WHERE "
            + "	(a.tip = '" + TipDokumentConfig.get().FAKTURA + "' OR "
            + "	a.tip =  '" + TipDokumentConfig.get().FAKTURA_SERVISA + "' OR "
            + "	a.tip = '" + TipDokumentConfig.get().FAKTURA_USLUGA + "' OR "
            + "	a.tip = '" + TipDokumentConfig.get().FAKTURA + "') "
            + "	AND a.arhiviran = 1 "
            + "	AND a.storno = 0"
            + "	AND a.arhiviran = 1 "
            + " and "
            + "	b.ozndokumenta = a.ozndokumenta "
            + "	and b.sfrkomitent = a.sfrkomitent"
            + "	and b.arhiviran = 1 "
            + "GROUP BY "
            + "	a.iddok, "
            + "	a.tip, "
            + "	a.datum, "
            + "	a.ozndokumenta, "
            + "	a.stornoiznos, "
            + "	a.uplata "
            + " ) "
            + "UNION "
            + "(SELECT "
            + "	a.iddok, "
            + "	a.tip, "
            + "	a.datum, "
            + "	a.ozndokumenta, "
            + "	SUM(CASE "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().UPLATA_DOBAVLJACU + "') "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().GOTOVINSKA_UPLATA_DOBAVLJACU + "') "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().PRENOS_NA_FAKTURU_DOBAVLJAC + "') "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC + "') "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().UPLATA_DOBAVLJACU_POVRACAJ + "') "
            + "			THEN -(b.iznos) "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().PRENOS_SA_FAKTURE_DOBAVLJAC + "') "
            + "			THEN -(b.iznos) "
            + "		ELSE "
            + "			0 "
            + "	     END) AS uplata, "
            + "	a.uplata AS uplata_iz_baze "
            + "FROM "
            + "	dokument a, "
            + "	dokument b "
            + "WHERE "
            + "	(a.tip = '" + TipDokumentConfig.get().RACUN_DOBAVLJACA + "' OR "
            + "	a.tip = '" + TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "' OR "
            + "	a.tip = '" + TipDokumentConfig.get().TROSAK + "' OR "
            + "	(a.tip = '" + TipDokumentConfig.get().KALKULACIJA + "' AND a.podtip = '" + TipDokumentConfig.get().FAKTURA + "') OR "
            + "	(a.tip = '" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND a.podtip = '" + TipDokumentConfig.get().FAKTURA + "') OR "
            + "	(a.tip = '" + TipDokumentConfig.get().KALKULACIJA + "' AND a.podtip = 'POCETNO')"
            + ") "
            + "AND a.arhiviran = 1 "
            + "AND a.storno = 0 "
            + "AND a.arhiviran = 1 "
            + "AND "
            + "	b.ozndokumenta = a.ozndokumenta "
            + "and b.sfrkomitent = a.sfrkomitent "
            + "and b.arhiviran = 1 "
            + "AND "
            + "	b.sfrkomitent = a.sfrkomitent "
            + "GROUP BY "
            + "	a.iddok, "
            + "	a.tip, "
            + "	a.datum, "
            + "	a.ozndokumenta, "
            + "	a.stornoiznos,"
            + "	a.uplata "
            + ") "
            + ") x WHERE (%s)"
            + "ORDER BY	"
            + "	x.tip ";
    /**
     * Writes each computed payment into dokument by joining the filtered query result on iddok.
     * Rows the filter excludes keep their stored value.
     */
    private final String updateUplate =
            "UPDATE dokument  SET uplata = n.uplata  "
            + "FROM  ( "
            + uplate + ")n "
            + " WHERE dokument.iddok = n.iddok";
    /**
     * This constant and the next repeat the same join-by-iddok update, aimed at faktura and
     * kalkulacija instead of dokument.
     */
    private final String updateUplateFaktura = "UPDATE faktura  SET uplata = n.uplata  "
            + "FROM  ( "
            + uplate + ")n "
            + " WHERE faktura.iddok = n.iddok";
    private final String updateUplateKalkulacija = "UPDATE kalkulacija  SET uplata = n.uplata  "
            + "FROM  ( "
            + uplate + ")n "
            + " WHERE kalkulacija.iddok = n.iddok";
    private JCheckBox chkBoxSamoRazlicite;
    /**
     * Reversal query, built the same way as uplate with one %s slot. Being static, it is
     * concatenated once when the class initializes, so TipDokumentConfig.get() must already work
     * before the class is first used. For each document it sums b's amounts. Reversed copies
     * (storno = 1) of the same document types add their amount, write-offs, credit notes and
     * closings (storno = 0) also add, and debit notes subtract. For example, a credit note of 20
     * and a debit note of 5 give storno 15. Since a.storno = 0, a's own row never meets the storno
     * = 1 arms.
     */
    private static final String storna =
            //FAKTURE
            "SELECT * from ( "
            + "(SELECT " //KL TRGOVACKE FAKTURE
            + "	a.iddok, "
            + "	a.tip, "
            + "	a.datum, "
            + "	a.ozndokumenta, "
            + "	SUM(CASE "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().FAKTURA + "' AND b.storno = 1) "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().OTPREMNICA + "' AND b.storno = 1)"
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().FAKTURA_SERVISA + "' AND b.storno  = 1)"
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().FAKTURA_USLUGA + "' AND b.storno = 1) "
            + "			THEN b.iznos "
            + "		WHEN ( (b.tip='" + TipDokumentConfig.get().OTPIS_POTRAZIVANJA + "' AND b.podTip='OTPIS_FAKTURA') AND b.storno = 0) "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA + "' AND b.storno = 0) "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().ZATVARANJE_PRIHODOM + "' and b.storno = 0)"
            + "			THEN (b.iznos) "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA + "' AND b.storno = 0)	"
            + "			THEN -(b.iznos)"
            + "		ELSE"
            + "			0 "
            + "		END) AS storno, "
            + "	a.stornoiznos AS storno_iz_baze "
            + "FROM "
            + "	dokument a, "
            + "	dokument b "
            + "WHERE "
            + "	(a.tip = '" + TipDokumentConfig.get().FAKTURA + "' OR "
            + "	a.tip =  '" + TipDokumentConfig.get().FAKTURA_SERVISA + "' OR "
            + "	a.tip = '" + TipDokumentConfig.get().FAKTURA_USLUGA + "' OR "
            + "	a.tip = '" + TipDokumentConfig.get().OTPREMNICA + "') "
            + "	AND a.arhiviran = 1 "
            + "	AND a.storno = 0 "
            + " and "
            + "	b.ozndokumenta = a.ozndokumenta "
            + "	and b.sfrkomitent = a.sfrkomitent"
            + "	and b.arhiviran = 1 "
            + "GROUP BY "
            + "	a.iddok, "
            + "	a.tip, "
            + "	a.datum, "
            + "	a.ozndokumenta, "
            + "	a.stornoiznos "
            + " ) "
            + "UNION "
            + "(SELECT "
            + "	a.iddok, "
            + "	a.tip, "
            + "	a.datum, "
            + "	a.ozndokumenta, "
            + "	SUM(CASE "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().RACUN_DOBAVLJACA + "' AND b.storno = 1) "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "' AND b.storno = 1) "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().TROSAK + "' AND b.storno = 1) "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().KALKULACIJA + "' AND b.podTip NOT IN ('OTPREMNICA', 'PRENOSNICA') AND b.storno = 1) "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND b.podTip NOT IN ('OTPREMNICA', 'PRENOSNICA') AND b.storno = 1) "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA + "' AND b.storno = 0 "
            //ovaj deo izuzima odobrenja koja pripadaju kalkulaciji otpremnici
            + " AND NOT (a.tip = '" + TipDokumentConfig.get().KALKULACIJA + "' AND a.podtip = '" + TipDokumentConfig.get().OTPREMNICA + "' )) "
            + "			THEN b.iznos "
            + "		WHEN ( (b.tip= '" + TipDokumentConfig.get().OTPIS_POTRAZIVANJA + "' AND b.podTip='OTPIS_RACUN_DOBAVLJACA' ) AND b.storno = 0) "
            + "			THEN b.iznos "
            + "		WHEN (b.tip ='" + TipDokumentConfig.get().ZATVARANJE_RASHODOM + "' AND b.storno = 0) "
            + "			THEN b.iznos "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA + "' AND b.storno = 0) "
            + "			THEN -(b.iznos) "
            + "		WHEN (b.tip = '" + TipDokumentConfig.get().ZATVARANJE_OTPREMNICE_RAZLIKOM + "' AND NOT a.tip = '" + TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "' " + " AND b.storno = 0) "
            + "			THEN (b.iznos) "
            + "		ELSE "
            + "			0 "
            + "	     END) AS storno, "
            + "	a.stornoiznos AS storno_iz_baze "
            + "FROM "
            + "	dokument a, "
            + "	dokument b "
            + "WHERE "
            + "	(a.tip = '" + TipDokumentConfig.get().RACUN_DOBAVLJACA + "' OR "
            + "	a.tip = '" + TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "' OR "
            + "	a.tip = '" + TipDokumentConfig.get().TROSAK + "' OR "
            + "	(a.tip = '" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND a.podtip = '" + TipDokumentConfig.get().FAKTURA + "') OR "
            + "	(a.tip = '" + TipDokumentConfig.get().KALKULACIJA + "' AND a.podTip NOT IN ('OTPREMNICA', 'PRENOSNICA'))) "
            + "AND a.arhiviran = 1 "
            + "AND a.storno = 0 "
            + "AND a.arhiviran = 1 "
            + "AND "
            + "	b.ozndokumenta = a.ozndokumenta "
            + "and b.sfrkomitent = a.sfrkomitent "
            + "and b.arhiviran = 1 "
            + "AND "
            + "	b.sfrkomitent = a.sfrkomitent "
            + "GROUP BY "
            + "	a.iddok, "
            + "	a.tip, "
            + "	a.datum, "
            + "	a.ozndokumenta, "
            + "	a.stornoiznos "
            + ") "
            + ") x WHERE (%s)"
            + "ORDER BY	"
            + "	x.tip ";
    /**
     * This constant and the next three run the same computed-reversal update against dokument,
     * faktura, opstidokument and kalkulacija, each matched on iddok.
     */
    private static final String updateStorno =
            "UPDATE dokument  SET stornoiznos = n.storno  "
            + "FROM  ( "
            + storna + ")n "
            + " WHERE dokument.iddok = n.iddok";
    private static final String updateStornoFaktura =
            "UPDATE faktura  SET stornoiznos = n.storno  "
            + "FROM  ( "
            + storna + ")n "
            + " WHERE faktura.iddok = n.iddok";
    private static final String updateStornoOpstidokument =
            "UPDATE opstidokument  SET stornoiznos = n.storno  "
            + "FROM  ( "
            + storna + ")n "
            + " WHERE opstidokument.iddok = n.iddok";
    private static final String updateStornoKalkulacija =
            "UPDATE kalkulacija  SET stornoiznos = n.storno  "
            + "FROM  ( "
            + storna + ")n "
            + " WHERE kalkulacija.iddok = n.iddok";

    /**
     * Builds the dialog with no owner window.
     */
    public PzDialogPraracunUplata() {
        super();
        initGUI();
    }

    /**
     * Builds the dialog owned by the given frame, then lays out the same components.
     */
    public PzDialogPraracunUplata(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * Lays out one grid, with the reversal row at gridy 0 and the payment row at gridy 1. Column 0
     * holds the label, column 1 a check icon shown after a database update, column 2 the
     * update/report radio pair, and column 3 the run button. The "only differing" checkbox and the
     * cancel button sit below the grid.
     */
    private void initGUI() {
        BorderLayout thisLayout = new BorderLayout();
        getContentPane().setLayout(thisLayout);
        setBounds(0, 0, 450, 300);
        setName("this");
        setTitle("Preračuni stanja i ispravke");
        {
            pnlContent = new JPanel();
            pnlContent.setPreferredSize(new java.awt.Dimension(702, 317));
            pnlContent.setMinimumSize(new java.awt.Dimension(0, 0));
            // Replaces the default content pane, so every component below is added to pnlContent.
            // The BorderLayout set just before no longer has any effect.
            setContentPane(pnlContent);
            AnchorLayout pnlContentLayout = new AnchorLayout();
            pnlContent.setLayout(pnlContentLayout);
            {
                chkBoxSamoRazlicite = new JCheckBox();
                // The checkbox has no text set here. Its text can only come from the resource
                // injection at the end, which matches it by the name set next.
                pnlContent.add(chkBoxSamoRazlicite, new AnchorConstraint(712, 973, 780, 44, 1, 1, 1, 1));
                chkBoxSamoRazlicite.setName("chkBoxSamoRazlicite");
                // Starts checked, so by default reports list only rows whose stored and computed
                // values differ.
                chkBoxSamoRazlicite.setSelected(true);
            }
            {
                pzPanel1 = new PzPanel();
                GridBagLayout pzPanel1Layout = new GridBagLayout();
                // AnchorLayout places the grid panel against pnlContent, and the checkbox and
                // cancel button are anchored the same way.
                pnlContent.add(pzPanel1, new AnchorConstraint(100, 973, 698, 44, 1, 1, 1, 1));
                pzPanel1Layout.rowWeights = new double[]{0.0, 0.0};
                pzPanel1Layout.rowHeights = new int[]{7, 7};
                pzPanel1Layout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                pzPanel1Layout.columnWidths = new int[]{162, 48, 115, 7};
                pzPanel1.setLayout(pzPanel1Layout);
                pzPanel1.setBorder(new EmptyBorder(10, 10, 10, 10));
                {
                    lblPreracunStorna = new JLabel();
                    pzPanel1.add(lblPreracunStorna, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
                    lblPreracunStorna.setName("lblPreracunStorna");
                    lblPreracunStorna.setText("Preračun stanja storna ");
                }
                {
                    // Run button for the reversal row. Clicks reach actionPerformed, which
                    // compares the event source against this field.
                    pzButton1 = new PzButton();
                    pzButton1.setIcon(new ImageIcon(PzDialogPraracunUplata.class.getResource("/rs/evvinor/service/stanja/resource/img/navigate_right.png")));
                    GridBagConstraints gbc_pzButton1 = new GridBagConstraints();
                    gbc_pzButton1.insets = new Insets(0, 0, 5, 0);
                    gbc_pzButton1.gridx = 4;
                    gbc_pzButton1.gridy = 0;
                    pzPanel1.add(pzButton1, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
                    pzButton1.setName("pzButton1");
                    pzButton1.setText("");
                    pzButton1.addActionListener(this);
                }
                {
                    lblPreracunUplata = new JLabel();
                    pzPanel1.add(lblPreracunUplata, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                    lblPreracunUplata.setName("lblPreracunUplata");
                    lblPreracunUplata.setText("Preračun stanja uplata ");
                }
                // Check icons start hidden. onOkStorno and onOkUplata show them after an update
                // and hide them again after a report.
                lblCheckStorno = new JLabel();
                pzPanel1.add(lblCheckStorno, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
                lblCheckStorno.setName("lblCheckStorno");
                lblCheckStorno.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/service/stanja/resource/img/check_small.png")));
                lblCheckStorno.setVisible(false);
                lblCheckUplate = new JLabel();
                pzPanel1.add(lblCheckUplate, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                lblCheckUplate.setName("lblCheckUplate");
                lblCheckUplate.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/service/stanja/resource/img/check_small.png")));
                // Run button for the payment row, placed in grid column 3 of the second row.
                btnOk = new JButton("");
                btnOk.setIcon(new ImageIcon(PzDialogPraracunUplata.class.getResource("/rs/evvinor/service/stanja/resource/img/navigate_right.png")));
                btnOk.addActionListener(this);
                GridBagConstraints gbc_btnOk = new GridBagConstraints();
                gbc_btnOk.insets = new Insets(0, 0, 5, 0);
                gbc_btnOk.gridx = 4;
                gbc_btnOk.gridy = 1;
                pzPanel1.add(btnOk, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                {
                    // Reversal mode pair. onOkStorno checks rbtnIzmeniUbazi first, so that update
                    // branch wins whenever it is selected.
                    pnlStorno = new PzButtonPanel();
                    GridBagLayout pnlStornoLayout = new GridBagLayout();
                    pzPanel1.add(pnlStorno, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
                    pnlStornoLayout.rowWeights = new double[]{0.1};
                    pnlStornoLayout.rowHeights = new int[]{7};
                    pnlStornoLayout.columnWeights = new double[]{1.0, 0.1};
                    pnlStornoLayout.columnWidths = new int[]{57, 59};
                    pnlStorno.setLayout(pnlStornoLayout);
                    {
                        rbtnIzmeniUbazi = new JRadioButton();
                        pnlStorno.add(rbtnIzmeniUbazi, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        rbtnIzmeniUbazi.setName("rbtnIzmeniUbazi");
                        rbtnIzmeniUbazi.setSelected(false);
                    }
                    {
                        rbtnIzvestaj1 = new JRadioButton();
                        pnlStorno.add(rbtnIzvestaj1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        rbtnIzvestaj1.setName("rbtnIzvestaj1");
                        // Report is the default mode, so a first click only reads data and changes
                        // nothing.
                        rbtnIzvestaj1.setSelected(true);
                    }
                }
                {
                    // Payment mode pair, matching the reversal pair: pbtnIzmeniUpalte updates the
                    // database and rbtnIzvestajUplate shows the report, which is the default.
                    pnlUplate = new PzButtonPanel();
                    GridBagLayout pnlUplateLayout = new GridBagLayout();
                    pzPanel1.add(pnlUplate, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
                    pnlUplateLayout.rowWeights = new double[]{0.1};
                    pnlUplateLayout.rowHeights = new int[]{7};
                    pnlUplateLayout.columnWeights = new double[]{0.1, 0.1};
                    pnlUplateLayout.columnWidths = new int[]{60, 58};
                    pnlUplate.setLayout(pnlUplateLayout);
                    {
                        pbtnIzmeniUpalte = new JRadioButton();
                        pnlUplate.add(pbtnIzmeniUpalte, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        pbtnIzmeniUpalte.setName("pbtnIzmeniUpalte");
                        pbtnIzmeniUpalte.setSelected(false);
                    }
                    {
                        rbtnIzvestajUplate = new JRadioButton();
                        pnlUplate.add(rbtnIzvestajUplate, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        rbtnIzvestajUplate.setName("rbtnIzvestajUplate");
                        rbtnIzvestajUplate.setSelected(true);
                    }
                }
            }
        }
        // Hides the payment check icon, the counterpart of lblCheckStorno being hidden above.
        lblCheckUplate.setVisible(false);
        {
            pzButton2 = new PzButton();
            // The cancel button, which leads to onCancel and releases em and cursor before
            // disposing.
            pnlContent.add(pzButton2, new AnchorConstraint(851, 976, 960, 790, 1, 1, 1, 1));
            pzButton2.setName("pzButton2");
            pzButton2.setText("Odustani");
            pzButton2.addActionListener(this);
        }

        // Sets component properties from the class resource map by component name. Changing a
        // setName value above stops that component from getting its resources.
        Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());

        // Sizes the window from pnlContent's preferred size of 702 by 317 plus decorations,
        // replacing the size given in setBounds.
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog listens to all three buttons, so the event source decides which action runs.
        // Clicks from other sources do nothing.
        if (e.getSource().equals(pzButton1)) {
            onOkStorno();
        } else if (e.getSource().equals(btnOk)) {
            onOkUplata();
        } else if (e.getSource().equals(pzButton2)) {
            onCancel();
        }
    }

    /**
     * Releases the cursor before the entity manager that created it, then disposes the dialog.
     * Closing the window uses the same path.
     */
    private void onCancel() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        // The isOpen check keeps a second close from running on a manager that is already closed.
        if (em != null && em.isOpen()) {
            em.close();
        }
        dispose();
    }

    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        onCancel();
    }

    /**
     * Closes what the previous run of either row left open, then runs the mode chosen by the
     * reversal radio pair. If neither button is selected, nothing runs.
     */
    private void onOkStorno() {
        if (cursor != null) {
            cursor.close();
        }
        if (em != null) {
            if (em.isOpen()) {
                em.close();
            }
        }
        // The check icon is shown only after the update transaction returns. Had it failed, the
        // exception would skip this line.
        if (rbtnIzmeniUbazi.isSelected()) {
            UpdateStornoPreracun();
            lblCheckStorno.setVisible(true);
        } else if (rbtnIzvestaj1.isSelected()) {
            fillIntheInfoStornoPreracun();
            lblCheckStorno.setVisible(false);
        }

    }

    /**
     * The payment counterpart of onOkStorno. It closes earlier resources, then updates or reports
     * depending on the payment radio pair, and shows or hides lblCheckUplate to match.
     */
    private void onOkUplata() {
        if (cursor != null) {
            cursor.close();
        }
        if (em != null) {
            if (em.isOpen()) {
                em.close();
            }
        }
        if (pbtnIzmeniUpalte.isSelected()) {
            UpdateUplatePreracun();
            lblCheckUplate.setVisible(true);
        } else if (rbtnIzvestajUplate.isSelected()) {
            fillIntheInfoUplatePreracun();
            lblCheckUplate.setVisible(false);
        }
    }

    /**
     * Runs one transaction. First, dokument.uplata is rewritten from the computed totals. Then the
     * new values are copied into faktura and kalkulacija wherever they differ. It returns the row
     * count of the last kalkulacija copy.
     */
    private Integer UpdateUplatePreracun() {

        String que = null;
        // The manager is kept in the field so that the next run or onCancel closes it.
        em = PzEntityManager.getEm();

        em.getTransaction().begin();
        // The uplataSve filter fills the %s slot inside the embedded uplate query. This updates
        // every row whose value could change, not only those past the two-decimal test.
        que = String.format(updateUplate, uplataSve);

        Query q = em.createNativeQuery(que);
        q.executeUpdate();

        // Must run after the dokument update, because it copies d.uplata. Run earlier, it would
        // copy the old values. The inequality limits the writes to rows that actually differ.
        que = "UPDATE faktura f"
                + " SET uplata = d.uplata "
                + "FROM dokument d "
                + "WHERE d.iddok = f.iddok AND d.uplata != f.uplata";
        q = em.createNativeQuery(que);
        q.executeUpdate();
        // The same copy into kalkulacija. Its affected row count is the value this method returns.
        que = "UPDATE kalkulacija f"
                + " SET uplata = d.uplata "
                + "FROM dokument d "
                + "WHERE d.iddok = f.iddok AND d.uplata != f.uplata";
        q = em.createNativeQuery(que);
        Integer result = q.executeUpdate();
        // A single commit covers all three updates, so they become visible together.
        em.getTransaction().commit();

        return result;
    }

    /**
     * Runs one transaction that writes computed reversals into dokument, kalkulacija, faktura and
     * opstidokument, each through the storna subquery with the stornoSve filter. It then copies
     * dokument.stornoiznos into the same three side tables wherever they still differ. It returns
     * the row count of the opstidokument update.
     */
    private Integer UpdateStornoPreracun() {
        String que = null;
        em = PzEntityManager.getEm();

        em.getTransaction().begin();
         // The dokument update runs first, because the copy steps at the end read d.stornoiznos
         // from it.
         que = String.format(PzDialogPraracunUplata.updateStorno, stornoSve);

        Query q = em.createNativeQuery(que);
        q.executeUpdate();

        que = String.format(PzDialogPraracunUplata.updateStornoKalkulacija, stornoSve);
        q = em.createNativeQuery(que);
        q.executeUpdate();

        que = String.format(PzDialogPraracunUplata.updateStornoFaktura, stornoSve);
        q = em.createNativeQuery(que);
        q.executeUpdate();

        //OpstiDokument
        que = String.format(PzDialogPraracunUplata.updateStornoOpstidokument, stornoSve);
        // The count from this update is kept as the method's return value. Later updates do not
        // change it.
        q = em.createNativeQuery(que);
        Integer result = q.executeUpdate();

        // Copies dokument's freshly written value into rows of faktura, kalkulacija and
        // opstidokument whose stornoiznos still differs, keyed by iddok.
        que = "UPDATE faktura f "
                + "SET stornoiznos = d.stornoiznos "
                + "FROM dokument d "
                + "WHERE d.iddok = f.iddok AND d.stornoiznos != f.stornoiznos";
        q = em.createNativeQuery(que);
        q.executeUpdate();

        que = "UPDATE kalkulacija f "
                + "SET stornoiznos = d.stornoiznos "
                + "FROM dokument d "
                + "WHERE d.iddok = f.iddok AND d.stornoiznos != f.stornoiznos";
        q = em.createNativeQuery(que);
        q.executeUpdate();

        que = "UPDATE opstidokument f "
                + "SET stornoiznos = d.stornoiznos "
                + "FROM dokument d "
                + "WHERE d.iddok = f.iddok AND d.stornoiznos != f.stornoiznos";
        q = em.createNativeQuery(que);
        q.executeUpdate();

        // Commits all seven updates as one unit.
        em.getTransaction().commit();

        return result;
    }

    /**
     * Builds the storno report. The checkbox picks between differing rows only and all nonzero
     * rows. The query result is handed to the report dialog as an open cursor. The manager and
     * cursor stay open until the next run of either row or closing the dialog closes them.
     */
    private void fillIntheInfoStornoPreracun() {
        // The checkbox decides which filter fills the %s slot: the two-decimal difference test, or
        // every row with any nonzero value.
        String que = null;
        if (chkBoxSamoRazlicite.isSelected()) {
            que = String.format(PzDialogPraracunUplata.storna, stornoSamoIzmena);
        } else {
            que = String.format(PzDialogPraracunUplata.storna, stornoSve);
        }

        em = PzEntityManager.getEm();

       Query q = em.createNativeQuery(que);
        // This EclipseLink hint makes getSingleResult return a ScrollableCursor instead of a row,
        // so rows are read while the report scrolls.
        q.setHint("eclipselink.cursor.scrollable","True");
        cursor = (ScrollableCursor)q.getSingleResult();
        List<Vector> result = new Vector<Vector>();
        if (rbtnIzvestaj1.isSelected()) {
            // The report dialog reads from the open cursor, which is why neither the cursor nor em
            // is closed here.
            PzDialogPreracunS.showDialog(this, cursor);
        }


    }

    /**
     * Builds the payment report the same way. The checkbox picks the filter, and the query result
     * is passed as an open scrollable cursor to the report dialog. The manager and cursor stay
     * open until the next run or onCancel closes them.
     */
    private void fillIntheInfoUplatePreracun() {
        String que = null;
        if (chkBoxSamoRazlicite.isSelected()) {
            que = String.format(uplate, uplataSamoIzmena);
        } else {
            que = String.format(uplate, uplataSve);
        }
        em = PzEntityManager.getEm();

        Query q = em.createNativeQuery(que);
       q.setHint("eclipselink.cursor.scrollable","True");
        // The cast depends on the scrollable hint set just above. Without it, getSingleResult
        // would return an ordinary row.
        cursor = (ScrollableCursor)q.getSingleResult();
        // This method is only called when the report button is selected, so the check always
        // passes on that path.
        if (rbtnIzvestajUplate.isSelected()) {
            PzDialogPreracunU.showDialog(this, cursor);
        }
    }
}
