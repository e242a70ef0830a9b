/*
 * Dialog for creating or editing a work order from just a number and an opening date, acting on a
 * PzTable taken from the session parameter "tabela". initGUI builds a fixed-size form with the two
 * fields, a state indicator beside each, and one confirm button. onInsert or onUpdate then sets
 * the table and the button's action command, and onUpdate also prefills and locks the number. On
 * click, actionPerformed builds a fresh RadniNalog from the field values, inserts it or replaces
 * the selected row depending on the command, and closes the dialog.
 */
package rs.evvinor.proizvodnja.gui.radniNalozi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.RadniNalog;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;

@SuppressWarnings( { "unused", "serial" })
public class Dodavanje extends PzDialogInsert {

    private static final long serialVersionUID = -3362895422040638148L;

    private PzPanel panel;

    // Shows the state of fieldDatum; the two are linked once both exist in initGUI.
    private PzFieldIndikator indDatum;


    // Shows the state of fieldBroj.
    private PzFieldIndikator indBroj;

    private PzDateField fieldDatum;

    private PzTextField fieldBroj;

    private PzButton btnOK;

    private JLabel jLabel2;

    private JLabel jLabel1;

    private PzPanelHeader header;

    private PzPanel panelMain;

    // Set from the session in onInsert or onUpdate, so it is null until one of them has run.
    private PzTable table;

    public Dodavanje(PzDialog dialog) {
        super(dialog);
    }

    // Uses the session's "gradient" parameter when present, otherwise the default; a non-null
    // value must be a PzGradient or the cast throws.
    private void paintPanel() {
        panelMain.setPaintGradient(true);
        if (this.getSession().getParameter("gradient") != null) {
            panelMain.setGradient((PzGradient) this.getSession()
                    .getParameter("gradient"));
        } else {
            panelMain.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    protected void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);

            panelMain = new PzPanel();
            BorderLayout jPanel1Layout = new BorderLayout();
            panelMain.setLayout(jPanel1Layout);
            getContentPane().add(panelMain, BorderLayout.CENTER);
            this.setResizable(false);
            {
                header = new PzPanelHeader();
                header.setIcon(this.getHeaderIcon());
                header.setTitle(this.getHeaderTitle());
                header.setOpaque(false);
                panelMain.add(header, BorderLayout.NORTH);
            }

            panel = new PzPanel();
            panelMain.add(panel, BorderLayout.CENTER);
            panel.setTransferFocusOnEnter(true);
            {
                GridBagLayout panelLayout = new GridBagLayout();
                // Row 0 and column 0 are spacers: labels sit in column 1, fields in column 2,
                // indicators in column 3, and the button in row 3.
                panelLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0 };
                panelLayout.rowHeights = new int[] { 0, 25, 25, 30 };
                panelLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
                        0.0 };
                panelLayout.columnWidths = new int[] { 21, -37, 142, 52, 45 };
                panel.setLayout(panelLayout);
                panel.setOpaque(false);
            }
            {
                jLabel1 = new JLabel();
                panel.add(jLabel1, new GridBagConstraints(1, 1, 1, 1, 0.0,
                        0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 5), 0, 0));
                jLabel1.setText("Broj radnog naloga");
            }
            {
                jLabel2 = new JLabel();
                panel.add(jLabel2, new GridBagConstraints(1, 2, 1, 1, 0.0,
                        0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 5), 0, 0));
                jLabel2.setText("Datum otvaranja");
            }
            {
                fieldBroj = new PzTextField();
                panel.add(fieldBroj, new GridBagConstraints(2, 1, 1, 1, 0.0,
                        0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 1, 0),
                        0, 0));
                fieldBroj.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                // Caps the work order number at 16 characters.
                fieldBroj.setMaxLength(16);
                // The number is the RadniNalog key (onUpdate reads it with getOznRadniNalog and
                // then disables it), so it is registered as that entity's key field.
                fieldBroj.setPKField(RadniNalog.class, null);
            }
            {
                fieldDatum = new PzDateField();
                fieldDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                panel.add(fieldDatum, new GridBagConstraints(2, 2, 1, 1, 0.0,
                        0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 1, 0),
                        0, 0));
                fieldDatum.setVerifyInput(true);
            }
            {
                indBroj = new PzFieldIndikator();
                panel.add(indBroj, new GridBagConstraints(3, 1, 1, 1, 0.0,
                        0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0,
                        0));

            }
            {
                indDatum = new PzFieldIndikator();
                panel.add(indDatum, new GridBagConstraints(3, 2, 1, 1, 0.0,
                        0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0,
                        0));

            }
            // Linking is done after both indicators are created, because each field needs its
            // indicator object to report state to.
            fieldBroj.setStateIndikator(indBroj);
            fieldDatum.setStateIndikator(indDatum);
            {
                btnOK = new PzButton();
                btnOK.setText("Potvrdi");
                btnOK.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                btnOK.setIcon(new ImageIcon(getClass().getClassLoader()
                		.getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
                // The dialog handles the click itself; the command telling insert from update is
                // set later by onInsert or onUpdate.
                btnOK.addActionListener(this);
                panel.add(btnOK, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0,
                                5, 0), 0, 0));
            }
            paintPanel();
            // pack computes a layout, then setSize replaces the packed size with a fixed 545x192.
            pack();
            setSize(545, 192);
        } catch (Exception e) {
        	PzMysqlExceptionHandler.handle(this, e);
            e.printStackTrace();
        }

    }

    // If no command was set, JButton returns its text "Potvrdi" as the action command, so neither
    // branch matches and the dialog just closes.
    public void actionPerformed(ActionEvent e) {
        String input = e.getActionCommand();
        if (input.equalsIgnoreCase("insert")) {
            table.insert(new RadniNalog(fieldBroj.getVal(), fieldDatum.getVal())
                    ,true);
        }
        if (input.equalsIgnoreCase("update")) {
            // Builds a new RadniNalog rather than changing the selected one; the number field is
            // disabled in update mode, so the key stays the same.
            table.updateSelectedEntity(new RadniNalog(fieldBroj.getVal(),
                    fieldDatum.getVal()),true);
        }

        // Runs whether or not a branch ran, so any click closes the dialog.
        this.dispose();

    }

    // Insert mode leaves both fields empty and only records the target table and the command.
    protected void onInsert() {
        table = (PzTable) this.getSession().getParameter("tabela");
        btnOK.setActionCommand("insert");
    }

    protected void onUpdate() {
        table = (PzTable) this.getSession().getParameter("tabela");
        // Needs a selected row holding a RadniNalog; with no selection the getter's result is
        // dereferenced right away.
        RadniNalog nalog = (RadniNalog) table.getSelectedEntity();
        fieldBroj.setVal(nalog.getOznRadniNalog());
        // The key cannot be changed while editing.
        fieldBroj.setEnabled(false);
        fieldDatum.setVal(nalog.getDatumOtvaranja());
        btnOK.setActionCommand("update");
        // Refreshes the indicators so the prefilled values show their state straight away.
        panel.updateAllFieldsState();
    }

    // Left empty because neither field here looks up another entity.
    public void setEntity(PzEntity entity, Component source) {

    }

    // initGUI reads this title and icon through getHeaderTitle and getHeaderIcon when it builds
    // the header.
    protected void setHeaderOnInsert() {
        this.setHeaderTitle("Dodavanje novog radnog naloga");
        this
                .setHeaderIcon(new ImageIcon(getClass().getClassLoader()
                		.getResource("rs/evvinor/proizvodnja/resource/img/radniNalog_new.png")));
    }

    protected void setHeaderOnUpdate() {
        this.setHeaderTitle("Izmena radnog naloga");
        this
                .setHeaderIcon(new ImageIcon(getClass().getClassLoader()
                		.getResource("rs/evvinor/proizvodnja/resource/img/radniNalog_edit.png")));
    }

}
