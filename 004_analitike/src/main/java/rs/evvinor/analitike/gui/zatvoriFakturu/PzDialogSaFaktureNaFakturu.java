/*
 * Swing dialog that moves an amount of money from one archived, non-cancelled document to another:
 * a Faktura when the combo says "Kupac", otherwise a Kalkulacija. The user picks the side, then a
 * partner and a document number in the source ("SA") and target ("NA") panels. Each document
 * field's entity checker finds the document through JPA. setEntity shows the document's amount,
 * paid sum and balance and keeps it in fSA/fNA or kSA/kNA. Focusing the amount field proposes a
 * value from the two balances, and OK runs one transaction that changes both paid sums and merges
 * two mirrored Prenosnovca records.
 */
package rs.evvinor.analitike.gui.zatvoriFakturu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzBrojacRj;
import rs.evvinor.db.entity.Brojac;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Id_gen;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Prenosnovca;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.event.PzEntityChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogSaFaktureNaFakturu extends PzDialog {

    private PzPanel pnlGlavni;
    private PzPanel pnlZaglavlje;
    private PzFieldIndikator indBrNAFakture;
    private PzFieldIndikator indSfrNAKomitenta;
    private PzFieldIndikator indBrSAFakture;
    private PzFieldIndikator indSfrSAKomitenta;
    private PzTextField txtNazivNAKomitenta;
    private PzTextField txtNazivSAKomitenta;
    private PzDoubleField txtVisePlaceno;
    private JLabel jLabel12;
    private PzDoubleField txtDugNA;
    private PzDoubleField txtKumulNAUplate;
    private PzDoubleField txtIznosNAFakture;
    private PzTextField txtBrNAFakture;
    private PzTextField txtSfrNAKomitenta;
    private JLabel jLabel11;
    private PzPanel pnlNaFakturu;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel10;
    private JLabel jLabel9;
    private JLabel jLabel8;
    private JLabel jLabel7;
    private JLabel jLabel6;
    private PzDoubleField txtDugSA;
    private PzDoubleField txtKumulSAUplate;
    private PzDoubleField txtIznosSAFakture;
    private PzTextField txtBrSAFakture;
    private PzTextField txtSfrSAKomitenta;
    private JLabel jLabel2;
    private JComboBox cmbIzbor;
    private PzDateField txtDate;
    private JLabel jLabel1;
    private PzButton btnOdustajanje;
    private PzButton btnOK;
    private PzPanel pnlButton;
    private PzPanel pnlPodnozje;
    private PzPanel pnlSaFakture;
    /**
     * Source and target invoices, assigned only by setEntity when the chosen document is a
     * Faktura; prenosFaktura reads their ids, so both must be set before OK in "Kupac" mode.
     */
    private Faktura fNA;
    private Faktura fSA;
    /**
     * Source and target Kalkulacija, assigned only by setEntity for non-Faktura documents and read
     * by prenosKalkulacija in supplier mode.
     */
    private Kalkulacija kSA;
    private Kalkulacija kNA;
    /**
     * The two transfer records, created anew on every prenosFaktura or prenosKalkulacija call, so
     * nothing carries over between confirmations.
     */
    private Prenosnovca prenosSa;
    private Prenosnovca prenosNa;

    /**
     * Stand-alone launcher that opens the dialog on the event thread with a bare, invisible JFrame
     * as owner.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame frame = new JFrame();
                PzDialogSaFaktureNaFakturu inst = new PzDialogSaFaktureNaFakturu(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Builds every component first, because setFirstComponentInFocus needs txtDate to exist.
     */
    public PzDialogSaFaktureNaFakturu(JFrame frame) {
        super(frame);
        initGUI();
        setFirstComponentInFocus(txtDate);
    }

    /**
     * Builds the whole component tree; any exception during construction is only printed, so the
     * dialog can still open with part of its content missing.
     */
    private void initGUI() {
        try {
            setTitle("Prenos novca sa fakture na fakturu");
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                // Five rows of the main panel, top to bottom: header with date and side, source
                // panel, target panel, amount footer, buttons; the two document panels get fixed
                // 130-pixel heights.
                pnlGlavniLayout.rowWeights = new double[]{0.1, 0.0, 0.0, 0.1, 0.1};
                pnlGlavniLayout.rowHeights = new int[]{7, 130, 130, 7, 7};
                pnlGlavniLayout.columnWeights = new double[]{0.1};
                pnlGlavniLayout.columnWidths = new int[]{7};
                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    pnlZaglavlje = new PzPanel();
                    GridBagLayout pnlZaglavljeLayout = new GridBagLayout();
                    // The header row holds the date field and the Kupac/Dobavljač combo.
                    pnlGlavni.add(pnlZaglavlje, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlZaglavljeLayout.rowWeights = new double[]{0.1};
                    pnlZaglavljeLayout.rowHeights = new int[]{7};
                    pnlZaglavljeLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1, 0.1};
                    pnlZaglavljeLayout.columnWidths = new int[]{133, 135, 158, 7, 7};
                    pnlZaglavlje.setLayout(pnlZaglavljeLayout);
                    {
                        jLabel1 = new JLabel();
                        pnlZaglavlje.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                        // The component name is the key the resource map at the end of initGUI
                        // uses to inject this label's text.
                        jLabel1.setName("jLabel1");
                    }
                    {
                        txtDate = new PzDateField();
                        pnlZaglavlje.add(txtDate, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        txtDate.setPreferredSize(new java.awt.Dimension(100, 22));
                    }
                    {
                        // The combo's text decides, in several places, which entity type is
                        // searched and moved: the exact text "Kupac" selects Faktura, and any
                        // other item selects Kalkulacija.
                        cmbIzbor = new JComboBox<>();
                        pnlZaglavlje.add(cmbIzbor, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        cmbIzbor.addItem(new PzChoice("Kupac", ""));
                        cmbIzbor.addItem(new PzChoice("Dobavljač", ""));
                        // The document fields are reconfigured only when the combo loses focus, so
                        // the side has to be chosen and left before document numbers are looked up
                        // through the selection dialog.
                        cmbIzbor.addFocusListener(new FocusListener() {

                            public void focusLost(FocusEvent e) {
                                // Both number fields get the same lookup entity, so source and
                                // target are always of one kind.
                                if (cmbIzbor.getSelectedItem().toString().equals("Kupac")) {
                                    txtBrSAFakture.setFKField(Faktura.class, PzDialogIzborDokumenata.class, true, null);
                                    txtBrNAFakture.setFKField(Faktura.class, PzDialogIzborDokumenata.class, true, null);
                                } else {
                                    txtBrSAFakture.setFKField(Kalkulacija.class, PzDialogIzborDokumenata.class, true, null);
                                    txtBrNAFakture.setFKField(Kalkulacija.class, PzDialogIzborDokumenata.class, true, null);
                                }
                                // Publishes the chosen side in the session under "oznKomitenta",
                                // where other screens opened from this dialog can read it.
                                getSession().putParameter("oznKomitenta", cmbIzbor.getSelectedItem().toString());
                            }

                            public void focusGained(FocusEvent e) {
                            }
                        });
                    }
                }
                {
                    pnlSaFakture = new PzPanel();
                    pnlGlavni.add(pnlSaFakture, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlSaFakture.setBorder(BorderFactory.createTitledBorder("Faktura sa koje se prebacuje novac"));
                    // With a null layout, each child's position comes from its setBounds call, not
                    // from the GridBagConstraints passed to add.
                    pnlSaFakture.setLayout(null);
                    {
                        jLabel2 = new JLabel();
                        pnlSaFakture.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        jLabel2.setName("jLabel2");
                        jLabel2.setBounds(9, 33, 83, 16);
                    }
                    {
                        jLabel3 = new JLabel();
                        pnlSaFakture.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        jLabel3.setName("jLabel3");
                        jLabel3.setBounds(9, 68, 64, 16);
                    }
                    {
                        txtSfrSAKomitenta = new PzTextField();
                        pnlSaFakture.add(txtSfrSAKomitenta, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        txtSfrSAKomitenta.setBounds(151, 26, 100, 26);
                        // Partner code field with a foreign-key lookup on Komitent, using
                        // PzDialogKomintenti as its picker.
                        txtSfrSAKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                        txtSfrSAKomitenta.setName("txtSfrSAKomitenta");
                    }
                    {
                        txtBrSAFakture = new PzTextField();
                        // The checker finds the source document from the typed partner code and
                        // document number, and returns null if either is unusable or the match is
                        // not unique.
                        txtBrSAFakture.setEntityChecker(new PzEntityChecker() {

                            public PzEntity getEntity() {
                                // Only an all-digit code (optionally negative) passes, because the
                                // code is placed straight into the query text; for example, "A12"
                                // yields null and no query runs.
                                String sfrKomitenta = sifraKomitenta(txtSfrSAKomitenta.getVal());
                                if (sfrKomitenta == null) {
                                    return null;
                                }
                                String query;
                                // Customer side: archived (arhiviran = 1), non-cancelled invoices
                                // of that partner with the typed document number.
                                if (cmbIzbor.getSelectedItem().toString().equals("Kupac")) {
                                    query = "SELECT f FROM Faktura f WHERE "
                                            + "f.arhiviran = 1 AND f.storno = 0 AND f.komitent.sfrKomitent="
                                            + sfrKomitenta
                                            + " AND f.oznDokumenta=:oznDokumenta";
                                } else {
                                    // Supplier side: the same filters on Kalkulacija, but the
                                    // otpremnica and prenosnica subtypes are left out, while rows
                                    // with no subtype still match.
                                    query = "SELECT k FROM Kalkulacija k WHERE "
                                            + "k.arhiviran=1 AND k.storno = 0 and k.komitent.sfrKomitent="
                                            + sfrKomitenta + " AND "
                                            + "(k.podTip NOT IN ('"
                                            + TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA + "',"
                                            + "'" + TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA + "') "
                                            + "OR k.podTip IS NULL)"
                                            + " AND k.oznDokumenta=:oznDokumenta";
                                }
                                EntityManager em = PzEntityManager.getEm();
                                Query q = em.createQuery(query);
                                // The document number goes in as a bound parameter, unlike the
                                // partner code.
                                q.setParameter("oznDokumenta", txtBrSAFakture.getVal());
                                // getSingleResult throws when no row or more than one row matches,
                                // and either case yields null.
                                try {
                                    return (PzEntity) q.getSingleResult();
                                } catch (Exception e) {
                                    return null;
                                } finally {
                                    // The manager is closed in every case, so the returned entity
                                    // is detached and is looked up again by id when OK is pressed.
                                    em.close();
                                }
                            }
                        });
                        pnlSaFakture.add(txtBrSAFakture, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        txtBrSAFakture.setBounds(93, 61, 158, 26);
                        txtBrSAFakture.setName("txtBrSAFakture");
                    }
                    {
                        txtIznosSAFakture = new PzDoubleField();
                        pnlSaFakture.add(txtIznosSAFakture, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
                        // Amount, paid-sum and balance fields are display-only and are skipped in
                        // tab order; setEntity fills them.
                        txtIznosSAFakture.setEditable(false);
                        txtIznosSAFakture.setFocusable(false);
                        txtIznosSAFakture.setBounds(571, 26, 159, 26);
                    }
                    {
                        txtKumulSAUplate = new PzDoubleField();
                        pnlSaFakture.add(txtKumulSAUplate, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
                        txtKumulSAUplate.setEditable(false);
                        txtKumulSAUplate.setFocusable(false);
                        txtKumulSAUplate.setBounds(571, 61, 159, 26);
                    }
                    {
                        txtDugSA = new PzDoubleField();
                        pnlSaFakture.add(txtDugSA, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
                        // This name appears nowhere else in the dialog, so setEntity's name
                        // dispatch never reaches this field.
                        txtDugSA.setName("txtDug");
                        txtDugSA.setEditable(false);
                        txtDugSA.setFocusable(false);
                        txtDugSA.setBounds(571, 96, 159, 26);
                    }
                    {
                        jLabel4 = new JLabel();
                        pnlSaFakture.add(jLabel4, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        jLabel4.setName("jLabel4");
                        jLabel4.setBounds(466, 31, 70, 16);
                    }
                    {
                        jLabel5 = new JLabel();
                        pnlSaFakture.add(jLabel5, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        jLabel5.setName("jLabel5");
                        jLabel5.setBounds(466, 66, 93, 16);
                    }
                    {
                        jLabel6 = new JLabel();
                        pnlSaFakture.add(jLabel6, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        jLabel6.setName("jLabel6");
                        jLabel6.setBounds(466, 101, 27, 16);
                    }
                    {
                        txtNazivSAKomitenta = new PzTextField();
                        pnlSaFakture.add(txtNazivSAKomitenta, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        txtNazivSAKomitenta.setEditable(false);
                        txtNazivSAKomitenta.setFocusable(false);
                        txtNazivSAKomitenta.setBounds(278, 26, 176, 26);
                    }
                    {
                        indSfrSAKomitenta = new PzFieldIndikator();
                        // Indicator icon next to the partner code; it is linked to its field near
                        // the end of initGUI.
                        pnlSaFakture.add(indSfrSAKomitenta);
                        indSfrSAKomitenta.setBounds(255, 31, 16, 16);
                    }
                    {
                        indBrSAFakture = new PzFieldIndikator();
                        pnlSaFakture.add(indBrSAFakture);
                        indBrSAFakture.setBounds(255, 68, 16, 16);
                    }
                }
                {
                    pnlNaFakturu = new PzPanel();
                    pnlGlavni.add(pnlNaFakturu, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlNaFakturu.setBorder(BorderFactory.createTitledBorder("Faktura NA koju se prebacuje novac"));
                    // The target panel mirrors the source panel, with slightly shifted bounds and
                    // its own set of fields.
                    pnlNaFakturu.setLayout(null);
                    {
                        jLabel7 = new JLabel();
                        pnlNaFakturu.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        jLabel7.setName("jLabel7");
                        jLabel7.setBounds(9, 33, 83, 16);
                    }
                    {
                        jLabel8 = new JLabel();
                        pnlNaFakturu.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        jLabel8.setName("jLabel8");
                        jLabel8.setBounds(9, 68, 64, 16);
                    }
                    {
                        jLabel9 = new JLabel();
                        pnlNaFakturu.add(jLabel9, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        jLabel9.setName("jLabel9");
                        jLabel9.setBounds(467, 101, 27, 16);
                    }
                    {
                        jLabel10 = new JLabel();
                        pnlNaFakturu.add(jLabel10, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        jLabel10.setName("jLabel10");
                        jLabel10.setBounds(467, 66, 93, 16);
                    }
                    {
                        jLabel11 = new JLabel();
                        pnlNaFakturu.add(jLabel11, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        jLabel11.setName("jLabel11");
                        jLabel11.setBounds(467, 31, 70, 16);
                    }
                    {
                        txtSfrNAKomitenta = new PzTextField();
                        pnlNaFakturu.add(txtSfrNAKomitenta, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        txtSfrNAKomitenta.setBounds(145, 26, 101, 26);
                        txtSfrNAKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                        txtSfrNAKomitenta.setName("txtSfrNAKomitenta");
                    }
                    {
                        txtBrNAFakture = new PzTextField();
                        // Same lookup as the source checker, but it reads the target partner code
                        // and document number.
                        txtBrNAFakture.setEntityChecker(new PzEntityChecker() {

                            public PzEntity getEntity() {
                                // A non-numeric or empty target partner code ends the lookup with
                                // null before any query is built.
                                String sfrKomitenta = sifraKomitenta(txtSfrNAKomitenta.getVal());
                                if (sfrKomitenta == null) {
                                    return null;
                                }
                                String query;
                                if (cmbIzbor.getSelectedItem().toString().equals("Kupac")) {
                                    query = "SELECT f FROM Faktura f WHERE "
                                            + "f.arhiviran=1 AND f.storno=0 AND f.komitent.sfrKomitent="
                                            + sfrKomitenta + " AND "
                                            + "f.oznDokumenta=:oznDokumenta";
                                } else {
                                    query = "SELECT k FROM Kalkulacija k WHERE k.arhiviran=1 AND k.storno = 0 and "
                                            + "k.komitent.sfrKomitent=" + sfrKomitenta + " AND "
                                            + "(k.podTip NOT IN ('" + TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA + "',"
                                            + "'" + TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA + "') OR k.podTip IS NULL)"
                                            + " AND k.oznDokumenta=:oznDokumenta";
                                }

                                // The checker opens its own short-lived manager, separate from the
                                // one used in actionPerformed.
                                EntityManager em = PzEntityManager.getEm();
                                Query q = em.createQuery(query);
                                q.setParameter("oznDokumenta", txtBrNAFakture.getVal());
                                try {
                                    return (PzEntity) q.getSingleResult();
                                } catch (Exception e) {
                                    return null;
                                } finally {
                                    em.close();
                                }
                            }
                        });
                        pnlNaFakturu.add(txtBrNAFakture, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        txtBrNAFakture.setBounds(91, 61, 155, 26);
                        txtBrNAFakture.setName("txtBrNAFakture");
                    }
                    {
                        txtIznosNAFakture = new PzDoubleField();
                        pnlNaFakturu.add(txtIznosNAFakture, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
                        txtIznosNAFakture.setEditable(false);
                        txtIznosNAFakture.setFocusable(false);
                        txtIznosNAFakture.setBounds(572, 26, 159, 26);
                    }
                    {
                        txtKumulNAUplate = new PzDoubleField();
                        pnlNaFakturu.add(txtKumulNAUplate, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
                        txtKumulNAUplate.setEditable(false);
                        txtKumulNAUplate.setFocusable(false);
                        txtKumulNAUplate.setBounds(572, 61, 159, 26);
                    }
                    {
                        txtDugNA = new PzDoubleField();
                        pnlNaFakturu.add(txtDugNA, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
                        txtDugNA.setName("pzDoubleField3");
                        txtDugNA.setEditable(false);
                        txtDugNA.setFocusable(false);
                        txtDugNA.setBounds(572, 96, 159, 26);
                    }
                    {
                        txtNazivNAKomitenta = new PzTextField();
                        pnlNaFakturu.add(txtNazivNAKomitenta, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        txtNazivNAKomitenta.setEditable(false);
                        txtNazivNAKomitenta.setFocusable(false);
                        txtNazivNAKomitenta.setBounds(279, 26, 176, 26);
                    }
                    {
                        indSfrNAKomitenta = new PzFieldIndikator();
                        pnlNaFakturu.add(indSfrNAKomitenta);
                        indSfrNAKomitenta.setBounds(253, 32, 16, 16);
                    }
                    {
                        indBrNAFakture = new PzFieldIndikator();
                        pnlNaFakturu.add(indBrNAFakture);
                        indBrNAFakture.setBounds(252, 66, 16, 16);
                    }
                }
                {
                    pnlPodnozje = new PzPanel();
                    // Footer row with the label and the field for the amount to move.
                    GridBagLayout pnlPodnozjeLayout1 = new GridBagLayout();
                    pnlGlavni.add(pnlPodnozje, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlPodnozjeLayout1.rowWeights = new double[]{0.0};
                    pnlPodnozjeLayout1.rowHeights = new int[]{78};
                    pnlPodnozjeLayout1.columnWeights = new double[]{0.0, 0.1};
                    pnlPodnozjeLayout1.columnWidths = new int[]{141, 7};
                    pnlPodnozje.setLayout(pnlPodnozjeLayout1);
                    {
                        jLabel12 = new JLabel();
                        pnlPodnozje.add(jLabel12, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel12.setName("jLabel12");
                    }
                    {
                        txtVisePlaceno = new PzDoubleField();
                        pnlPodnozje.add(txtVisePlaceno, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        txtVisePlaceno.setName("txtVisePlaceno");
                        txtVisePlaceno.setPreferredSize(new java.awt.Dimension(104, 26));
                        // When the amount field gains focus, it proposes an amount, but only if
                        // the source is overpaid (balance zero or less); otherwise the typed value
                        // is left as is.
                        txtVisePlaceno.addFocusListener(new FocusAdapter() {

                            @Override
                            public void focusGained(FocusEvent e) {
                                if (txtDugSA.getVal() <= 0) {
                                    // If the target debt covers the whole overpayment, the
                                    // proposal is the full overpayment: source balance -300 and
                                    // target balance 500 give a sum of 200, so 300 is proposed.
                                    if ((txtDugNA.getVal() + txtDugSA.getVal()) >= 0) {
                                        txtVisePlaceno.setVal(txtDugSA.getBigDecimal().abs().doubleValue());
                                    } else if ((txtDugNA.getVal() + txtDugSA.getVal()) < 0) {
                                        // Otherwise the proposal is capped at the target debt:
                                        // source -300 and target 200 give a sum of -100, so 200 is
                                        // proposed.
                                        txtVisePlaceno.setVal(txtDugNA.getVal());
                                    }
                                }
                            }
                        });
                    }
                }
                {
                    pnlButton = new PzPanel();
                    pnlGlavni.add(pnlButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    {
                        btnOK = new PzButton();
                        pnlButton.add(btnOK);
                        btnOK.setName("btnOK");
                        btnOK.setPreferredSize(new java.awt.Dimension(115, 31));
                        btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/analitike/resource/img/check.png")));
                        // Both buttons send their clicks to this dialog's actionPerformed, which
                        // tells them apart by action command.
                        btnOK.addActionListener(this);
                        btnOK.setActionCommand("ok");
                    }
                    {
                        btnOdustajanje = new PzButton();
                        pnlButton.add(btnOdustajanje);
                        btnOdustajanje.setName("btnOdustajanje");
                        btnOdustajanje.setPreferredSize(new java.awt.Dimension(115, 31));
                        btnOdustajanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/analitike/resource/img/x.png")));
                        btnOdustajanje.addActionListener(this);
                        btnOdustajanje.setActionCommand("nazad");
                    }
                }

                /* Mapiranje indikatora */
                txtSfrSAKomitenta.setStateIndikator(indSfrSAKomitenta);
                // Each partner and document field is tied to the indicator icon placed next to it
                // in its panel.
                txtSfrNAKomitenta.setStateIndikator(indSfrNAKomitenta);
                txtBrSAFakture.setStateIndikator(indBrSAFakture);
                txtBrNAFakture.setStateIndikator(indBrNAFakture);

            }
            // Fixed dialog size that fits the null-layout panels, whose widest fields end at about
            // x = 731.
            setSize(764, 533);
            // Fills texts and icons of named components from this class's resource map, so
            // components given names through setName get their labels here.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both buttons: "nazad" only closes the dialog, while "ok" validates the amount and
     * performs the transfer.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = ((PzButton) e.getSource()).getActionCommand();
        if (actionCommand.equalsIgnoreCase("nazad")) {
            dispose();
        }
        if (actionCommand.equalsIgnoreCase("ok")) {
            // Zero or negative amounts are rejected before any database work, for example when the
            // focus proposal did not fill the field.
            if (txtVisePlaceno.getVal() <= 0) {
                PzSwingUtility.showErrorMessage(this, "Vrednost prenosa mora biti veća od nule.");
                return;
            }
            // One manager and one transaction cover both paid-sum changes and both transfer
            // records, so a failure rolls back all four together.
            EntityManager em = PzEntityManager.getEm();
            try {
                em.getTransaction().begin();
                // The combo text chosen at this moment picks the path, so it must match the kind
                // of documents stored in fSA/fNA or kSA/kNA.
                if (cmbIzbor.getSelectedItem().toString().equalsIgnoreCase("Kupac")) {
                    prenosFaktura(em);
                } else {
                    prenosKalkulacija(em);
                }
                em.getTransaction().commit();
            } catch (Exception e1) {
                // Rollback happens only if the transaction is still active, because the failure
                // may come after commit has already ended it.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                PzMysqlExceptionHandler.handle(this, e1);
            } finally {
                if (em.isOpen()) {
                    em.close();
                }
            }
            // The dialog closes after the attempt, whether it committed or not.
            dispose();
        }
    }

    /**
     * Receives a chosen entity for a component and dispatches on the component's name; a null
     * entity changes nothing.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity != null) {
            if (component.getName().equalsIgnoreCase("txtSfrSAKomitenta")) {
                ((PzTextField) component).setVal(((Komitent) entity).getSfrKomitent());
                txtNazivSAKomitenta.setVal(((Komitent) entity).getNaziv());
                // Both partner fields store their Komitent under the same session key, so the one
                // chosen last is what the session holds.
                getSession().putParameter("komitent", entity);
            } else if (component.getName().equalsIgnoreCase("txtSfrNAKomitenta")) {
                ((PzTextField) component).setVal(((Komitent) entity).getSfrKomitent());
                txtNazivNAKomitenta.setVal(((Komitent) entity).getNaziv());
                getSession().putParameter("komitent", entity);
            } else if (component.getName().equalsIgnoreCase("txtBrSAFakture")) {
                // Faktura and Kalkulacija are told apart by runtime type; anything that is not a
                // Faktura is cast to Kalkulacija.
                if (entity instanceof Faktura) {
                    fSA = (Faktura) entity;
                    ((PzTextField) component).setVal(fSA.getOznDokumenta());
                    // The shown amount is net of cancellations, and the balance also subtracts
                    // payments: amount 1000, storno 100 and paid 1200 show 900 and a balance of
                    // -300, which means overpaid.
                    txtIznosSAFakture.setVal(fSA.getIznos().subtract(fSA.getStornoIznos()));
                    txtKumulSAUplate.setVal(fSA.getUplata());
                    txtDugSA.setVal(fSA.getIznos().subtract(fSA.getStornoIznos()).subtract(fSA.getUplata()));
                } else {
                    kSA = (Kalkulacija) entity;
                    ((PzTextField) component).setVal(kSA.getOznDokumenta());
                    txtIznosSAFakture.setVal(kSA.getIznos().subtract(kSA.getStornoIznos()));
                    txtKumulSAUplate.setVal(kSA.getUplata());
                    txtDugSA.setVal(kSA.getIznos().subtract(kSA.getStornoIznos()).subtract(kSA.getUplata()));
                }
            } else if (component.getName().equalsIgnoreCase("txtBrNAFakture")) {
                if (entity instanceof Faktura) {
                    // The target side fills the NA fields with the same arithmetic; a negative
                    // balance there means the target is itself overpaid.
                    fNA = (Faktura) entity;
                    ((PzTextField) component).setVal(((Faktura) entity).getOznDokumenta());
                    txtIznosNAFakture.setVal(((Faktura) entity).getIznos().subtract(((Faktura) entity).getStornoIznos()));
                    txtKumulNAUplate.setVal(((Faktura) entity).getUplata());
                    txtDugNA.setVal(((Faktura) entity).getIznos().subtract(((Faktura) entity).getStornoIznos()).subtract(((Faktura) entity).getUplata()));
                } else {
                    kNA = (Kalkulacija) entity;
                    ((PzTextField) component).setVal(((Kalkulacija) entity).getOznDokumenta());
                    txtIznosNAFakture.setVal(((Kalkulacija) entity).getIznos().subtract(((Kalkulacija) entity).getStornoIznos()));
                    txtKumulNAUplate.setVal(((Kalkulacija) entity).getUplata());
                    txtDugNA.setVal(((Kalkulacija) entity).getIznos().subtract(((Kalkulacija) entity).getStornoIznos()).subtract(((Kalkulacija) entity).getUplata()));
                }
            }
        }
    }

    /**
     * Moves the confirmed amount between two invoices inside the caller's transaction and writes
     * one "from" and one "to" record.
     */
    private void prenosFaktura(EntityManager em) {
        prenosNa = new Prenosnovca();
        prenosSa = new Prenosnovca();
        // Reloading by id gives managed instances in this transaction, so the paid-sum changes are
        // written at commit; for 200 moved, source paid 1200 becomes 1000 and target paid 300
        // becomes 500.
        Faktura saFaktura = em.find(Faktura.class, fSA.getIdDok());
        saFaktura.setUplata(saFaktura.getUplata().subtract(txtVisePlaceno.getBigDecimal()));
        Faktura naFaktura = em.find(Faktura.class, fNA.getIdDok());
        naFaktura.setUplata(naFaktura.getUplata().add(txtVisePlaceno.getBigDecimal()));
        prenosSa.setTip(TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC);
        prenosSa.setKomitent(saFaktura.getKomitent());
        prenosSa.setOznDokumenta(saFaktura.getOznDokumenta());
        prenosSa.setFakturaId(saFaktura.getIdDok());
        // Each record stores its own document as the main one and the other document, with its
        // partner code, as the linked one, so the two records point at each other.
        prenosSa.setOznKomitenta(naFaktura.getKomitent().getSfrKomitent());
        prenosSa.setPovezanaFaktura(naFaktura.getOznDokumenta());
        prenosSa.setPovezanaFakturaId(naFaktura.getIdDok());
        prenosSa.setRadnajedinica(saFaktura.getRadnajedinica());

        // The subtype joins both units' gTip values, source first, and is set only when both
        // invoices have a unit.
        if (saFaktura.getRadnajedinica() != null && naFaktura.getRadnajedinica() != null) {
            prenosSa.setPodTip(saFaktura.getRadnajedinica().getgTip() + "" + naFaktura.getRadnajedinica().getgTip());
        }

        // Numbering, dates, id and Dokument link are filled in and the record is merged; the
        // source record is handled first, so it takes the lower counter and id.
        setPrenosNovca(prenosSa, em);

        prenosNa.setTip(TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC);
        prenosNa.setKomitent(naFaktura.getKomitent());
        prenosNa.setOznDokumenta(naFaktura.getOznDokumenta());
        prenosNa.setFakturaId(naFaktura.getIdDok());
        prenosNa.setOznKomitenta(saFaktura.getKomitent().getSfrKomitent());
        prenosNa.setPovezanaFaktura(saFaktura.getOznDokumenta());
        prenosNa.setPovezanaFakturaId(saFaktura.getIdDok());
        prenosNa.setRadnajedinica(naFaktura.getRadnajedinica());

        if (saFaktura.getRadnajedinica() != null && naFaktura.getRadnajedinica() != null) {
            prenosNa.setPodTip(saFaktura.getRadnajedinica().getgTip() + "" + naFaktura.getRadnajedinica().getgTip());
        }
        setPrenosNovca(prenosNa, em);
    }

    /**
     * Supplier version of prenosFaktura, working on Kalkulacija records, with no unit-based
     * subtype.
     */
    private void prenosKalkulacija(EntityManager em) {
        prenosNa = new Prenosnovca();
        prenosSa = new Prenosnovca();
        // setBrojac commits in its own manager and transaction, so its change to the
        // "PRENOS_NOVCA" counter persists even if the transfer below is rolled back.
        setBrojac();
        Kalkulacija saKalkulacija = em.find(Kalkulacija.class, kSA.getIdDok());
        // Same move of the amount as for invoices: the source paid sum shrinks and the target paid
        // sum grows by the confirmed value.
        saKalkulacija.setUplata(saKalkulacija.getUplata().subtract(txtVisePlaceno.getBigDecimal()));
        Kalkulacija naKalkulacija = em.find(Kalkulacija.class, kNA.getIdDok());
        naKalkulacija.setUplata(naKalkulacija.getUplata().add(txtVisePlaceno.getBigDecimal()));
        prenosSa.setTip(TipDokumentConfig.get().PRENOS_SA_FAKTURE_DOBAVLJAC);
        prenosSa.setKomitent(saKalkulacija.getKomitent());
        prenosSa.setOznDokumenta(saKalkulacija.getOznDokumenta());
        prenosSa.setFakturaId(saKalkulacija.getIdDok());
        prenosSa.setOznKomitenta(naKalkulacija.getKomitent().getSfrKomitent());
        prenosSa.setPovezanaFaktura(naKalkulacija.getOznDokumenta());
        prenosSa.setPovezanaFakturaId(naKalkulacija.getIdDok());
        prenosSa.setRadnajedinica(saKalkulacija.getRadnajedinica());

        setPrenosNovca(prenosSa, em);

        prenosNa.setTip(TipDokumentConfig.get().PRENOS_NA_FAKTURU_DOBAVLJAC);
        prenosNa.setKomitent(naKalkulacija.getKomitent());
        prenosNa.setOznDokumenta(naKalkulacija.getOznDokumenta());
        prenosNa.setFakturaId(naKalkulacija.getIdDok());
        prenosNa.setOznKomitenta(saKalkulacija.getKomitent().getSfrKomitent());
        prenosNa.setPovezanaFaktura(saKalkulacija.getOznDokumenta());
        prenosNa.setPovezanaFakturaId(saKalkulacija.getIdDok());
        prenosNa.setRadnajedinica(naKalkulacija.getRadnajedinica());

        setPrenosNovca(prenosNa, em);
    }

    /**
     * Completes a transfer record: it takes the next number from the record's counter, stamps
     * dates and users, assigns a document id if needed, links a Dokument and merges it.
     */
    private void setPrenosNovca(Prenosnovca dokument, EntityManager em) {
        // PzBrojacRj chooses the counter for this record; raising it here in the caller's manager
        // gives two records in one transaction consecutive numbers, for example 41 and 42.
        Brojac brojac = PzBrojacRj.getBrojac(dokument, em);
        brojac.setrBroj(brojac.getrBroj() + 1);
        // The record date is the client's current date, while the archive date comes from the
        // server through the same manager.
        dokument.setDatum(PzDateUtility.getCurrentDate());
        dokument.setDatArh(PzDateUtility.getServerDate(em));
        dokument.setArhiviran((short) 1);
        dokument.setrBroj(brojac.getrBroj());
        dokument.setIznosSaPorezom(txtVisePlaceno.getBigDecimal());
        dokument.setUserPoc(PzApplication.getApplication().getSession().getLoggedUser());
        dokument.setUserKraj(PzApplication.getApplication().getSession().getLoggedUser());
        dokument.setCvProdajna((short) 1);
        // The "DOKUMENT_ID" generator row supplies ids; it is read even when the record already
        // has an id.
        Id_gen dokId = em.find(Id_gen.class, "DOKUMENT_ID");
        // An id is assigned only while it is 0. On an empty table the generator starts at 0 and
        // the first record gets 1.
        if (dokument.getIdDok() == 0) {
            if (dokId == null) {
                dokId = new Id_gen();
                dokId.setIdName("DOKUMENT_ID");
                dokId.setIdVal(0);
            }
            dokId.setIdVal(dokId.getIdVal() + 1);
            // Merging the generator in the same transaction means a rollback also undoes the id
            // increments.
            em.merge(dokId);
            dokument.setIdDok(dokId.getIdVal());
        }
        dokument.setRbrDok(0);
        // A record without a Dokument gets a new one built from it; otherwise the existing one is
        // refreshed from the record.
        if (dokument.getDokument() == null) {
            Dokument dok = new Dokument(dokument, true);
            dokument.setDokument(dok);
        } else {
            dokument.updateDokument(true);
        }
        // When the record has no document mark (null or empty), one is formed, and the linked
        // Dokument is given that mark and the record's description.
        if (dokument.getOznDokumenta() == null || dokument.getOznDokumenta().length() == 0) {
            dokument.formirajOznaku();
            dokument.getDokument().setOznDokumenta(dokument.getOznDokumenta());
            dokument.getDokument().setOpis(dokument.getOpis());
        }
        em.merge(dokument);
    }

    /**
     * Raises the "PRENOS_NOVCA" counter in its own short transaction; on first use it creates the
     * counter with value 0, and later calls add one each time.
     */
    private Brojac setBrojac() {
        Brojac brojac = null;

        EntityManager em1 = PzEntityManager.getEm();
        em1.getTransaction().begin();
        brojac = em1.find(Brojac.class, "PRENOS_NOVCA");
        if (brojac == null) {
            brojac = new Brojac();
            brojac.setTip("PRENOS_NOVCA");
            brojac.setrBroj(0);
            em1.persist(brojac);
        } else {
            brojac.setrBroj(brojac.getrBroj() + 1);
        }
        em1.getTransaction().commit();
        // The manager is cleared and closed, so the returned counter is detached and later changes
        // to it are not saved.
        em1.clear();
        em1.close();
        return brojac;
    }

    /**
     * Accepts a partner code only when its trimmed text is an optional minus followed by digits: "
     * 42 " gives "42", while null, "" or "4a" give null.
     */
    private static String sifraKomitenta(Object val) {
        if (val == null) {
            return null;
        }
        String s = val.toString().trim();
        return s.matches("-?\\d+") ? s : null;
    }

    /**
     * Returns an instance made by the constructor that builds no components.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogSaFaktureNaFakturu(Boolean.FALSE);
    }

    /* Konstruktor za GUI builder, ne gradi komponente */
    public PzDialogSaFaktureNaFakturu(Boolean initGUI) {
    }

}
