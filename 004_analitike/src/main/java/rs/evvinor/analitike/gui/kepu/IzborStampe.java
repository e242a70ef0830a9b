/*
 * Builds a print-options dialog. initGUI creates the whole component tree once, and the
 * constructor calls it right after the superclass constructor. The content pane uses BorderLayout:
 * a titled header sits to the north and a confirm/cancel bar to the south. The center holds a
 * GridBagLayout panel with a column of print-scope radio buttons, a column of sort radio buttons
 * and a bordered box with start and end date fields. The main method shows the dialog on its own,
 * on the event thread.
 */
package rs.evvinor.analitike.gui.kepu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzDateField;

public class IzborStampe extends PzDialogInsert {

    private PzPanelHeader phIzborStampe;
    private PzPanel        plDugmici;
    private PzButton       btnOdustani;
    private PzPanel        pzPanel1;
    private PzButtonPanel  pzButtonPanel2;
    private PzButtonPanel  pzButtonPanel1;
    private PzDateField    dfKrajnjiDatum;
    private PzDateField    dfPocetniDatum;
    private JLabel         lblKrajnjiDatum;
    private JLabel         lblPocetniDatum;
    private JRadioButton   rbSortDatumPromene;
    private JRadioButton   rbSortRedniBroj;
    /**
     * Stays null until getBgSort first runs, which creates it.
     */
    private ButtonGroup    bgSort;
    private JRadioButton   rbStampajZadateGranice;
    private JRadioButton   rbStampajOpsegDatuma;
    private JRadioButton   rbStampajNeodstampano;
    private JRadioButton   rbStampajSve;
    /**
     * Stays null until getBgIzborStampe first runs, which creates it.
     */
    private ButtonGroup    bgIzborStampe;
    /**
     * Center panel, laid out as a four-row, three-column grid.
     */
    private PzPanel        plGlavni;
    private PzButton       btnPotvrdi;

    /**
     * Auto-generated main method to display this JDialog
     */
    public static void main(final String[] args) {

        // Swing components should be created on the event dispatch thread, so construction is
        // queued there instead of running on the main thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                // The frame only serves as the dialog's owner and is never made visible here.
                JFrame frame = new JFrame();
                IzborStampe inst = new IzborStampe(frame);
                inst.setVisible(true);
            }
        });
    }

    public IzborStampe(final JFrame frame) {

        super(frame);
        // Every component field stays null until initGUI returns, so nothing may touch them before
        // this call.
        initGUI();
    }

    protected void initGUI() {

        // Any exception while building is caught below, so the dialog keeps only the components
        // added before the failure.
        try {
            phIzborStampe = new PzPanelHeader();
            phIzborStampe.setTitle("Izbor \u0161tampe");
            // The class loader resolves the path from the classpath root, so it has no leading
            // slash. If the image is missing, getResource returns null, ImageIcon then throws, and
            // the catch at the end stops the build.
            phIzborStampe.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
            getContentPane().add(phIzborStampe, BorderLayout.NORTH);
            {
                plDugmici = new PzPanel();
                GridBagLayout plDugmiciLayout = new GridBagLayout();
                getContentPane().add(plDugmici, BorderLayout.SOUTH);
                // Only the 40-pixel height matters to BorderLayout for the south region; the
                // overall size is fixed later by setSize(500, 300).
                plDugmici.setPreferredSize(new Dimension(492, 40));
                // One row and two columns. Column widths are minimums: column 0 is at least 357
                // pixels, and column 1, the only one with non-zero weight, takes all spare width.
                plDugmiciLayout.rowWeights = new double[] {0.1};
                plDugmiciLayout.rowHeights = new int[] {7};
                plDugmiciLayout.columnWeights = new double[] {0.0, 0.1};
                plDugmiciLayout.columnWidths = new int[] {357, 7};
                plDugmici.setLayout(plDugmiciLayout);
                {
                    btnPotvrdi = new PzButton();
                    // Anchored EAST, so the confirm button hugs the right edge of the wide first
                    // column and sits next to the cancel button.
                    plDugmici.add(btnPotvrdi, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
                            0, 0, 0), 0, 0));
                    btnPotvrdi.setText("Potvrdi");
                    btnPotvrdi.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                }
                {
                    btnOdustani = new PzButton();
                    // Centered within the second column, which grows to the button's width plus
                    // any spare width.
                    plDugmici.add(btnOdustani, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
                            0, 0, 0), 0, 0));
                    btnOdustani.setText("Odustani");
                    btnOdustani.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/forbidden.png")));
                }
            }
            {
                plGlavni = new PzPanel();
                GridBagLayout plGlavniLayout = new GridBagLayout();
                getContentPane().add(plGlavni, BorderLayout.CENTER);
                // Four equal-weight rows share the extra height. The first two columns have fixed
                // minimums of 250 and 210 and zero weight. The 7-pixel third column takes all
                // spare width, so the content stays at the left.
                plGlavniLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                plGlavniLayout.rowHeights = new int[] {7, 7, 7, 7};
                plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
                plGlavniLayout.columnWidths = new int[] {250, 210, 7};
                plGlavni.setLayout(plGlavniLayout);
                plGlavni.setPreferredSize(new Dimension(492, 139));
                {
                    pzButtonPanel1 = new PzButtonPanel();
                    // Spans all four rows of column 0 and fills its cell in both directions.
                    plGlavni.add(pzButtonPanel1, new GridBagConstraints(0, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));
                    // With a null layout, each radio button is placed only by its setBounds call.
                    pzButtonPanel1.setLayout(null);
                    {
                        rbStampajSve = new JRadioButton();
                        pzButtonPanel1.add(rbStampajSve);
                        rbStampajSve.setText("\u0160tampaj: sve");
                        rbStampajSve.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        // On screen the top-to-bottom order comes from the y values (12, 40, 68,
                        // 98): sve, zadate granice, opseg datuma, neodštampano. To reorder them,
                        // change those y values; moving these blocks does nothing.
                        rbStampajSve.setBounds(12, 12, 211, 21);
                    }
                    {
                        rbStampajOpsegDatuma = new JRadioButton();
                        pzButtonPanel1.add(rbStampajOpsegDatuma);
                        rbStampajOpsegDatuma.setText("\u0160tampaj: opseg datuma");
                        rbStampajOpsegDatuma.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        rbStampajOpsegDatuma.setBounds(12, 68, 214, 21);
                    }
                    {
                        rbStampajNeodstampano = new JRadioButton();
                        pzButtonPanel1.add(rbStampajNeodstampano);
                        rbStampajNeodstampano.setText("\u0160tampaj: neod\u0161tampano");
                        rbStampajNeodstampano.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        rbStampajNeodstampano.setBounds(12, 98, 214, 21);
                    }
                    {
                        rbStampajZadateGranice = new JRadioButton();
                        pzButtonPanel1.add(rbStampajZadateGranice);
                        rbStampajZadateGranice.setText("\u0160tampaj: zadate granice");
                        rbStampajZadateGranice.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        // y = 40 puts this button second from the top, although it is created
                        // last.
                        rbStampajZadateGranice.setBounds(12, 40, 214, 21);
                    }
                }
                {
                    pzButtonPanel2 = new PzButtonPanel();
                    // Occupies rows 0–1 of column 1, above the date box.
                    plGlavni.add(pzButtonPanel2, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));
                    pzButtonPanel2.setLayout(null);
                    {
                        rbSortRedniBroj = new JRadioButton();
                        pzButtonPanel2.add(rbSortRedniBroj);
                        rbSortRedniBroj.setText("Sort: redni broj");
                        rbSortRedniBroj.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        rbSortRedniBroj.setBounds(5, 10, 174, 21);
                    }
                    {
                        rbSortDatumPromene = new JRadioButton();
                        pzButtonPanel2.add(rbSortDatumPromene);
                        rbSortDatumPromene.setText("Sort: datum promene");
                        rbSortDatumPromene.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        rbSortDatumPromene.setBounds(5, 38, 194, 21);
                    }
                }
                {
                    pzPanel1 = new PzPanel();
                    GridBagLayout pzPanel1Layout = new GridBagLayout();
                    // Occupies rows 2–3 of column 1 and stretches horizontally only.
                    plGlavni.add(pzPanel1, new GridBagConstraints(1, 2, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
                            0, 0), 0, 0));
                    // Rows 0 and 3 have zero weight and are 7 pixels tall, so they act as top and
                    // bottom padding. Extra height is split between rows 1 and 2, which hold the
                    // labels and fields.
                    pzPanel1Layout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.0};
                    pzPanel1Layout.rowHeights = new int[] {7, 7, 7, 7};
                    pzPanel1Layout.columnWeights = new double[] {0.0, 0.1};
                    pzPanel1Layout.columnWidths = new int[] {107, 7};
                    pzPanel1.setLayout(pzPanel1Layout);
                    pzPanel1.setPreferredSize(new Dimension(210, 62));
                    // A 1-pixel black border with square corners; false means not rounded.
                    pzPanel1.setBorder(new LineBorder(new java.awt.Color(0, 0, 0), 1, false));
                    {
                        lblPocetniDatum = new JLabel();
                        // Labels go in column 0 and the matching date fields in column 1 of the
                        // same row.
                        pzPanel1.add(lblPocetniDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                new Insets(0, 0, 0, 0), 0, 0));
                        lblPocetniDatum.setText("Po\u010detni datum");
                        lblPocetniDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        lblPocetniDatum.setPreferredSize(new Dimension(94, 24));
                    }
                    {
                        lblKrajnjiDatum = new JLabel();
                        pzPanel1.add(lblKrajnjiDatum, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                new Insets(0, 0, 0, 0), 0, 0));
                        lblKrajnjiDatum.setText("Krajnji datum");
                        lblKrajnjiDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        lblKrajnjiDatum.setPreferredSize(new Dimension(94, 24));
                    }
                    {
                        dfKrajnjiDatum = new PzDateField();
                        // Added before the start date, but gridy 2 places the end date below the
                        // start date (gridy 1). Adding order does not decide position.
                        pzPanel1.add(dfKrajnjiDatum, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                new Insets(0, 0, 0, 0), 0, 0));
                        dfKrajnjiDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        dfKrajnjiDatum.setPreferredSize(new Dimension(110, 24));
                    }
                    {
                        dfPocetniDatum = new PzDateField();
                        pzPanel1.add(dfPocetniDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                new Insets(0, 0, 0, 0), 0, 0));
                        dfPocetniDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        dfPocetniDatum.setPreferredSize(new Dimension(110, 24));
                    }
                }
            }
            // A fixed size rather than pack(), so the preferred sizes above only steer the layouts
            // inside this frame.
            this.setSize(500, 300);
        } catch (Exception e) {
            // The exception is printed and not rethrown, so the constructor still returns
            // normally.
            e.printStackTrace();
        }
    }

    public void setEntity(final PzEntity entity, final Component component) {

    }

    protected void setHeaderOnInsert() {

    }

    protected void setHeaderOnUpdate() {

    }

    protected void onInsert() {

    }

    protected void onUpdate() {

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

    }

    /**
     * Lazily creates the button group for the print choice.
     */
    private ButtonGroup getBgIzborStampe() {

        if (bgIzborStampe == null) {
            bgIzborStampe = new ButtonGroup();
        }
        return bgIzborStampe;
    }

    /**
     * Lazily creates the button group for the sort choice.
     */
    private ButtonGroup getBgSort() {

        if (bgSort == null) {
            bgSort = new ButtonGroup();
        }
        return bgSort;
    }

}
