/*
 * A dialog for entering a new work order or editing the one selected in a table: an investor
 * chosen from a client lookup, a launch date, a description and five indirect cost amounts whose
 * sum is shown in a read-only total. initGUI builds the whole form and picks the window title from
 * the session flag "update". onInsert or onUpdate then takes the shared table from the session
 * parameter "tabela" and sets the confirm button's action command, which actionPerformed branches
 * on. The chosen investor lives in the komitent field, filled through setEntity, and is read by
 * the investor verifier and by the insert branch. onInsert and onUpdate rely on initGUI having
 * already created the button and every field they touch.
 */
package rs.evvinor.proizvodnja.gui.gradjevinarstvo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzIdGen;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.RadniNalog;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzDateUtility;

public class IzmenaRadnogNaloga extends PzDialogInsert {

    private PzPanel mainPanel;
    private PzPanel pnlTroskovi;
    private PzTextAreaPanel tfOpis;
    private PzTextField fieldInvestitor;
    private PzDateField dfDatum;
    private JLabel lblDatum;
    private JLabel lblOpis;
    private JLabel lblInvestitor;
    private JLabel lblRadniNalog;
    private PzDoubleField dfUkupno;
    private JLabel lblUkupno;
    private JLabel lblAmortizacija;
    private PzDoubleField dfAmortizacija;
    private PzDoubleField dfOstalo;
    private JLabel lblOstalo;
    private PzDoubleField dfEnergija;
    private JLabel lblEnergija;
    private PzDoubleField dfRad;
    private JLabel lblRad;
    private PzDoubleField dfMaterijal;
    private JLabel lblMaterijal;
    private PzPanel pnlRadniNalog;
    private PzTable table;
    private PzButton btnOk;
    /**
     * The selected investor; null until setEntity receives a non-null entity, and set to null
     * again if setEntity receives null.
     */
    private Komitent komitent; 
    
    public IzmenaRadnogNaloga(PzDialog dialog) {
        super(dialog);
    }
    
    /**
     * Uses the session's "gradient" parameter when it is present, otherwise the default gradient;
     * a present value must be a PzGradient or the cast throws.
     */
    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }
    
    @Override
    protected void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            // The session parameter is cast and unboxed, so it must be present: a null value
            // throws during unboxing and the rest of the layout is skipped in favour of the catch
            // block.
            if ((Boolean)getSession().getParameter("update")) {
                this.setTitle("Izmena radnog naloga");
            } else {
                this.setTitle("Unos radnog naloga");
            }
            mainPanel = new PzPanel();
            GridBagLayout mainPanelLayout = new GridBagLayout();
            getContentPane().add(mainPanel, BorderLayout.CENTER);            
            // Four rows and four columns; only the last row and column carry weight, so extra
            // window space goes to them and the sized cells keep their pixel sizes.
            mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
            mainPanelLayout.rowHeights = new int[] {76, 71, 61, 7};
            mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
            mainPanelLayout.columnWidths = new int[] {183, 202, 169, 7};
            mainPanel.setLayout(mainPanelLayout);
            mainPanel.setPreferredSize(new Dimension(694, 270));
            pnlRadniNalog = new PzPanel();
            GridBagLayout pnlRadniNalogLayout = new GridBagLayout();
            // The order panel covers columns 0 to 1 and rows 0 to 2, the cost panel covers columns
            // 2 to 3 over the same rows, and the button sits below them in row 3.
            mainPanel.add(pnlRadniNalog, new GridBagConstraints(0, 0, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            pnlRadniNalog.setName("pnlRadniNalog");
            pnlRadniNalog.setBorder(BorderFactory.createTitledBorder("Elementi radnog naloga"));
            // Row 0 is a 15-pixel spacer; the investor sits in row 1, the date in row 2, and the
            // description in row 3 across all three columns.
            pnlRadniNalogLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
            pnlRadniNalogLayout.rowHeights = new int[] {15, 25, 28, 113, 7};
            pnlRadniNalogLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
            pnlRadniNalogLayout.columnWidths = new int[] {96, 81, 7};
            pnlRadniNalog.setLayout(pnlRadniNalogLayout);
            pnlRadniNalog.setOpaque(false);
                lblRadniNalog = new JLabel();
                pnlRadniNalog.add(lblRadniNalog, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                // This label holds the caption, while lblInvestitor, placed to the right of the
                // field, shows the chosen client's name.
                lblRadniNalog.setText("Investitor");
                fieldInvestitor = new PzTextField();                
                pnlRadniNalog.add(fieldInvestitor, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                fieldInvestitor.setFont(new Font("Tahoma", Font.PLAIN, 14));
                fieldInvestitor.requestFocus();
                fieldInvestitor.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                // The verifier ignores the typed text and accepts only once komitent is non-null,
                // so focus cannot leave the investor field until setEntity has delivered a client.
                fieldInvestitor.setCustomInputVerifier(new InputVerifier() {

                    @Override
                    public boolean verify(JComponent input) {
                        if (komitent == null) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                });
                lblInvestitor = new JLabel();
                pnlRadniNalog.add(lblInvestitor, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                lblInvestitor.setText("");
                tfOpis = new PzTextAreaPanel();
                pnlRadniNalog.add(tfOpis, new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                tfOpis.setBorder(BorderFactory.createTitledBorder("Opis"));
                tfOpis.setOpaque(false);
                lblDatum = new JLabel();
                pnlRadniNalog.add(lblDatum, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                lblDatum.setText("Datum lansiranja");
                dfDatum = new PzDateField();
                pnlRadniNalog.add(dfDatum, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                // A new order starts with today's date; in update mode onUpdate overwrites it with
                // the stored opening date.
                dfDatum.setDefaultDate(PzDateUtility.getCurrentDate());
                dfDatum.setVerifyInput(true);
            pnlTroskovi = new PzPanel();
            GridBagLayout pnlTroskoviLayout = new GridBagLayout();
            mainPanel.add(pnlTroskovi, new GridBagConstraints(2, 0, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            pnlTroskovi.setBorder(BorderFactory.createTitledBorder("Indirektni troškovi"));
            pnlTroskoviLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
            pnlTroskoviLayout.rowHeights = new int[] {15, 25, 25, 25, 25, 25, 25, 20};
            pnlTroskoviLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
            pnlTroskoviLayout.columnWidths = new int[] {110, 150, 7};
            pnlTroskovi.setLayout(pnlTroskoviLayout);
            pnlTroskovi.setOpaque(false);
            
            
                lblMaterijal = new JLabel();
                pnlTroskovi.add(lblMaterijal, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                lblMaterijal.setText("Materijal");
                dfMaterijal = new PzDoubleField();
                pnlTroskovi.add(dfMaterijal, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                dfMaterijal.setDecimalFormat(PzFormatFactory.getIznosFormat());
                // Each of the five cost verifiers recomputes the total as material + labour +
                // energy + depreciation + other and always returns true, so focus is never held.
                // Example: 100 + 50 + 0 + 0 + 25 gives 175 in the total field. The fields it reads
                // are created further down in this method, which works because verify only runs on
                // focus changes after initGUI has finished. The same sum appears five times here
                // and once in onUpdate, so any change to the formula must be made in all six
                // places.
                dfMaterijal.setInputVerifier(new InputVerifier() {

                    @Override
                    public boolean verify(JComponent input) {
                        dfUkupno.setVal(
                        dfMaterijal.getBigDecimal().add(dfRad.getBigDecimal()).add(dfEnergija.getBigDecimal())
                                    .add(dfAmortizacija.getBigDecimal()).add(dfOstalo.getBigDecimal()));
                        return true;
                    }
                });
                lblRad = new JLabel();
                pnlTroskovi.add(lblRad, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                lblRad.setText("Rad");
                dfRad = new PzDoubleField();
                pnlTroskovi.add(dfRad, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                dfRad.setDecimalFormat(PzFormatFactory.getIznosFormat());
                // Same total recalculation as the material field, triggered when focus leaves the
                // labour field.
                dfRad.setInputVerifier(new InputVerifier() {

                    @Override
                    public boolean verify(JComponent input) {
                        dfUkupno.setVal(
                        dfMaterijal.getBigDecimal().add(dfRad.getBigDecimal()).add(dfEnergija.getBigDecimal())
                                    .add(dfAmortizacija.getBigDecimal()).add(dfOstalo.getBigDecimal()));
                        return true;
                    }
                });
                lblEnergija = new JLabel();
                pnlTroskovi.add(lblEnergija, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                lblEnergija.setText("Energija");
                dfEnergija = new PzDoubleField();
                pnlTroskovi.add(dfEnergija, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                dfEnergija.setDecimalFormat(PzFormatFactory.getIznosFormat());
                // Same total recalculation, triggered when focus leaves the energy field.
                dfEnergija.setInputVerifier(new InputVerifier() {

                    @Override
                    public boolean verify(JComponent input) {
                        dfUkupno.setVal(
                        dfMaterijal.getBigDecimal().add(dfRad.getBigDecimal()).add(dfEnergija.getBigDecimal())
                                    .add(dfAmortizacija.getBigDecimal()).add(dfOstalo.getBigDecimal()));
                        return true;
                    }
                });
                lblAmortizacija = new JLabel();
                pnlTroskovi.add(lblAmortizacija, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                lblAmortizacija.setText("Amortizacija");
                dfAmortizacija = new PzDoubleField();
                pnlTroskovi.add(dfAmortizacija, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                dfAmortizacija.setDecimalFormat(PzFormatFactory.getIznosFormat());
                // Same total recalculation, triggered when focus leaves the depreciation field.
                dfAmortizacija.setInputVerifier(new InputVerifier() {

                    @Override
                    public boolean verify(JComponent input) {
                        dfUkupno.setVal(
                        dfMaterijal.getBigDecimal().add(dfRad.getBigDecimal()).add(dfEnergija.getBigDecimal())
                                    .add(dfAmortizacija.getBigDecimal()).add(dfOstalo.getBigDecimal()));
                        return true;
                    }
                });
                lblOstalo = new JLabel();
                pnlTroskovi.add(lblOstalo, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                lblOstalo.setText("Ostalo");
                dfOstalo = new PzDoubleField();
                pnlTroskovi.add(dfOstalo, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                dfOstalo.setDecimalFormat(PzFormatFactory.getIznosFormat());
                // Same total recalculation, triggered when focus leaves the other-costs field.
                dfOstalo.setInputVerifier(new InputVerifier() {

                    @Override
                    public boolean verify(JComponent input) {
                        dfUkupno.setVal(
                        dfMaterijal.getBigDecimal().add(dfRad.getBigDecimal()).add(dfEnergija.getBigDecimal())
                                    .add(dfAmortizacija.getBigDecimal()).add(dfOstalo.getBigDecimal()));
                        return true;
                    }
                });
                lblUkupno = new JLabel();
                pnlTroskovi.add(lblUkupno, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                lblUkupno.setText("Ukupni ind.troškovi");
                dfUkupno = new PzDoubleField();
                pnlTroskovi.add(dfUkupno, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                dfUkupno.setDecimalFormat(PzFormatFactory.getIznosFormat());
                // The total is display only: it cannot take focus, it is filled only by the cost
                // verifiers and by onUpdate, and actionPerformed never reads it back.
                dfUkupno.setFocusable(false);
            btnOk = new PzButton();
            // The 60-pixel left inset shifts the button within column 1, and the button sits in
            // the weighted last row of the main layout.
            mainPanel.add(btnOk, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 60, 10, 0), 0, 0));
            btnOk.setText("Potvrdi");
            btnOk.setIcon(new ImageIcon(getClass().getClassLoader().
                    getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
            // This starting command is replaced by onInsert or onUpdate; actionPerformed has no
            // branch for it, so if it were still set, pressing the button would only close the
            // dialog.
            btnOk.setActionCommand("potvrdi");
            btnOk.addActionListener(this);
            btnOk.setShortcut("ctrl+w");
            // pack, called below, resizes the window to the components' preferred sizes (the main
            // panel asks for 694 by 270), so this explicit size does not survive.
            this.setSize(708, 306);
            paintPanel();
            pack();
        } catch (Exception e) {
            // Any exception while building the form, including a missing "update" flag, is handed
            // to the shared handler together with this dialog.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
                
        String actionCommand = e.getActionCommand();
        
        if (actionCommand.equalsIgnoreCase("insert")) {
            // The sequence number comes from the id generator under the key "RADNINALOG_ID".
            int rbroj = PzIdGen.getNextId("RADNINALOG_ID", 1).getIdVal();
            // The order label is the sequence number and the investor's code, each passed through
            // strZero with width 5, joined by "-" and followed by "/" and the current year.
            // komitent must be non-null here or this line throws; the investor verifier is what
            // keeps it set before confirmation.
            String oznRN = PzEntityUtil.strZero(rbroj+"", 5) +  "-"
                    +  PzEntityUtil.strZero(komitent.getSfrKomitent(), 5)+
                    "/" + PzDateUtility.getCurrentYear();
            RadniNalog rn = new RadniNalog(oznRN, dfDatum.getVal());
            rn.setOpis(tfOpis.getVal());
            rn.setKomitent(komitent);
            rn.setIndirektanMaterijal(dfMaterijal.getBigDecimal());
            rn.setIndirektanRad(dfRad.getBigDecimal());
            rn.setEnergija(dfEnergija.getBigDecimal());
            rn.setAmortizacija(dfAmortizacija.getBigDecimal());
            rn.setOstalo(dfOstalo.getBigDecimal());
            // New orders are always stored with status 0.
            rn.setStatus((short) 0);
            table.insert(rn, true);
        } if (actionCommand.equalsIgnoreCase("update")) {
            // The selected entity is changed in place and then written back through the table.
            // Only the description and the five costs are copied, so the investor and the date
            // keep their stored values even if the date field was edited.
            RadniNalog rn = (RadniNalog) table.getSelectedEntity();
            rn.setOpis(tfOpis.getVal());            
            rn.setIndirektanMaterijal(dfMaterijal.getBigDecimal());
            rn.setIndirektanRad(dfRad.getBigDecimal());
            rn.setEnergija(dfEnergija.getBigDecimal());
            rn.setAmortizacija(dfAmortizacija.getBigDecimal());
            rn.setOstalo(dfOstalo.getBigDecimal());
            table.updateSelectedEntity(rn,true);
        }
        // The dialog closes after every command, whether or not either branch matched.
        dispose();
    }

    @Override
    protected void onInsert() {
        // In insert mode only the table and the button command are prepared; the fields keep the
        // defaults set in initGUI.
        table = (PzTable) getSession().getParameter("tabela");
        btnOk.setActionCommand("insert");
    }

    @Override
    protected void onUpdate() {
        table = (PzTable) getSession().getParameter("tabela");
        // Update mode requires a RadniNalog to be selected in the table; every field is then
        // loaded from it.
        RadniNalog nalog = (RadniNalog) table.getSelectedEntity();
        fieldInvestitor.setVal(nalog.getKomitent() != null ? 
                nalog.getKomitent().getSfrKomitent() : null);
        // The investor cannot be changed during an edit. komitent is left unset here, which does
        // not matter because the update branch never reads it.
        fieldInvestitor.setEnabled(false);
        dfDatum.setVal(nalog.getDatumOtvaranja());
        lblInvestitor.setText(nalog.getKomitent() != null ? 
                nalog.getKomitent().getNaziv() : null);
        dfMaterijal.setVal(nalog.getIndirektanMaterijal());
        dfRad.setVal(nalog.getIndirektanRad());
        dfEnergija.setVal(nalog.getEnergija());
        dfAmortizacija.setVal(nalog.getAmortizacija());
        dfOstalo.setVal(nalog.getOstalo());
        tfOpis.setVal(nalog.getOpis());
        // The total is computed straight from the stored amounts using the same five-term sum as
        // the verifiers; each of the five getters must return a non-null value or this line
        // throws.
        dfUkupno.setVal(
        nalog.getIndirektanMaterijal().add(nalog.getIndirektanRad()).add(nalog.getEnergija())
                .add(nalog.getAmortizacija()).add(nalog.getOstalo()));
        btnOk.setActionCommand("update");
        pnlRadniNalog.updateAllFieldsState();
        pnlTroskovi.updateAllFieldsState();
    }
    
    @Override
    public void setEntity(PzEntity entity, Component component) {
        // The entity is treated as a Komitent. On null, the field and the name label keep whatever
        // they showed, but komitent becomes null, so the investor verifier rejects again.
        komitent = (Komitent) entity;
        if (komitent != null) {
            fieldInvestitor.setVal(komitent.getSfrKomitent());
            lblInvestitor.setText(komitent.getNaziv());
        }
        // After an investor is chosen, focus moves on to the date field.
        dfDatum.requestFocus();
    }

    @Override
    protected void setHeaderOnInsert() {
        // The header title and icon for insert mode; the icon is loaded from the classpath
        // resource path shown.
        setHeaderTitle("Dodavanje novog radnog naloga");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().
                getResource("rs/evvinor/proizvodnja/resource/img/radniNalog_new.png")));
    }

    @Override
    protected void setHeaderOnUpdate() {
        // The update-mode counterpart, with its own title and edit icon from the same resource
        // folder.
        setHeaderTitle("Izmena radnog naloga");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().
                getResource("rs/evvinor/proizvodnja/resource/img/radniNalog_edit.png")));
    }
}
