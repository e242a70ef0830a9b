/*
 * Dialog that collects the final net purchase amount, a choice between archiving with or without
 * "nivelacija", and a free-text note, then asks the parent receipt dialog to archive. The
 * constructor reads the Kalkulacija object and the two amounts from the session, builds the
 * components, fills the amount fields and applies the background gradient, in that order. When the
 * "Dalje" button is pressed, actionPerformed writes the amount and note into the shared
 * Kalkulacija, calls arhiviraj on the parent with the chosen mode and amount, and closes the
 * dialog.
 */
package rs.evvinor.proizvodnja.gui.prijemnice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.jdesktop.application.Application;

import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextArea;
import rs.evvinor.swing.util.PzGradient;

/**
 * The second constructor, which takes a Boolean, builds nothing, so a GUI builder can instantiate
 * the class without a session or a parent dialog.
 */
public class PzDialogPrijemnicaArhiviranje extends PzDialog {
    private PzPanelHeader header;
    private PzButtonPanel pzButtonPanel2;
    private PzTextArea txtNapomena;
    private JScrollPane jScrollPane1;
    private JRadioButton rbBezNivelacije;
    private PzPanel pnlIzborRada;
    private JRadioButton rbSaNivelacijom;
    private PzDoubleField txtPrijavljena;
    private PzDoubleField txtObracunata;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private PzButton btnOK;
    private PzPanel panel;
    private ButtonGroup buttonGroupIzborRada;
    /**
     * Obtained from the session in the constructor and changed in place by actionPerformed, so the
     * caller sees the new amount and note through the same object.
     */
    private Kalkulacija kalkulacija;
    private PzDialogIzradaPrijemnice pzDialogPrijemnica;
    private PzPanel mainPanel;

    public PzDialogPrijemnicaArhiviranje(PzDialog dialog) {
        super(dialog);
        // The parent must be a PzDialogIzradaPrijemnice, or this cast throws ClassCastException
        // before any component is built; arhiviraj is later called on it.
        pzDialogPrijemnica = (PzDialogIzradaPrijemnice) dialog;
        kalkulacija = (Kalkulacija) getSession().getParameter("kalkulacija");
        initGUI();
        // These setVal calls must come after initGUI, because the fields are created there.
        txtPrijavljena.setVal(getSession().getParameter("iznos_dokumenta"));
        txtObracunata.setVal(getSession().getParameter("nabavna"));
        // If the reported and computed amounts are equal, the computed field is locked as well,
        // leaving nothing to edit; otherwise the user may correct it. A missing "iznos_dokumenta"
        // parameter makes this call throw NullPointerException.
        if (getSession().getParameter("iznos_dokumenta").equals(getSession().getParameter("nabavna"))) {
            txtObracunata.setEnabled(false);
        }
        // Must run after initGUI, because mainPanel is created there.
        paintPanel();
    }

    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        // Uses the session's gradient when one is stored and falls back to the default otherwise.
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    private void initGUI() {
        try {
            mainPanel = new PzPanel();
            BorderLayout mainPanelLayout = new BorderLayout();
            mainPanel.setLayout(mainPanelLayout);
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            // The preferred size is applied before pack; after pack the same 600 by 350 is set as
            // the minimum, so the dialog cannot be shrunk below it.
            setPreferredSize(new Dimension(600, 350));
            header = new PzPanelHeader();
            header.setOpaque(false);
            mainPanel.add(header, BorderLayout.NORTH);
            header.setTitle("Arhiviranje prijemnice repromaterijala");
            panel = new PzPanel();
            GridBagLayout pzPanel1Layout = new GridBagLayout();
            mainPanel.add(panel, BorderLayout.CENTER);
            // Six rows: two fixed 25 px rows for the amount fields, three 7 px rows that share the
            // extra height and hold the note area, and a 40 px row for the button.
            pzPanel1Layout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.1, 0.1, 0.0};
            pzPanel1Layout.rowHeights = new int[]{25, 25, 7, 7, 7, 40};
            pzPanel1Layout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.1, 0.1};
            // Column 0 (80 px) holds the labels and column 1 (130 px) the amount fields. Columns 2
            // to 4 absorb the extra width.
            pzPanel1Layout.columnWidths = new int[]{80, 130, 7, 7, 7};
            panel.setLayout(pzPanel1Layout);
            panel.setOpaque(false);
            {
                jLabel1 = new JLabel();
                panel.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 20, 1, 5), 0, 0));
                jLabel1.setText("Prijavljena neto nabavna");
            }
            {
                jLabel2 = new JLabel();
                panel.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 20, 1, 5), 0, 0));
                jLabel2.setText("Obračunata neto nabavna");
            }
            {
                txtObracunata = new PzDoubleField();
                panel.add(txtObracunata, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
            }
            {
                txtPrijavljena = new PzDoubleField();
                panel.add(txtPrijavljena, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                // The reported amount is display-only; only the computed amount can be edited.
                txtPrijavljena.setEnabled(false);
            }
            {
                pnlIzborRada = new PzPanel();
                GridBagLayout pnlIzborRadaLayout = new GridBagLayout();
                // Spans columns 2 and 3 and rows 0 and 1, beside the two amount fields.
                panel.add(pnlIzborRada, new GridBagConstraints(2, 0, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pnlIzborRada.setBorder(BorderFactory.createTitledBorder("Izbor rada"));
                pnlIzborRadaLayout.rowWeights = new double[]{0.0};
                pnlIzborRadaLayout.rowHeights = new int[]{25};
                pnlIzborRadaLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                pnlIzborRadaLayout.columnWidths = new int[]{7, 7, 7, 7};
                pnlIzborRada.setLayout(pnlIzborRadaLayout);
                pnlIzborRada.setOpaque(false);
                {
                    pzButtonPanel2 = new PzButtonPanel();
                    GridBagLayout pzButtonPanel2Layout = new GridBagLayout();
                    pnlIzborRada.add(pzButtonPanel2, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pzButtonPanel2Layout.rowWeights = new double[]{0.1};
                    pzButtonPanel2Layout.rowHeights = new int[]{7};
                    pzButtonPanel2Layout.columnWeights = new double[]{0.1, 0.1};
                    pzButtonPanel2Layout.columnWidths = new int[]{7, 20};
                    pzButtonPanel2.setLayout(pzButtonPanel2Layout);
                    pzButtonPanel2.setOpaque(false);
                    {
                        buttonGroupIzborRada = new ButtonGroup();
                        rbSaNivelacijom = new JRadioButton();
                        pzButtonPanel2.add(rbSaNivelacijom, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
                        rbSaNivelacijom.setText("SA nivelacijom");
                        // The default selection matters: ButtonGroup.add adopts an
                        // already-selected button as the group's selection. getSelection in
                        // actionPerformed is therefore never null, and with only these two buttons
                        // the user cannot clear it.
                        rbSaNivelacijom.setSelected(true);
                        // These action commands are set on the button models and read back through
                        // buttonGroupIzborRada.getSelection() in actionPerformed, so their text
                        // must match the strings compared there.
                        rbSaNivelacijom.setActionCommand("sa_nivelacijom");
                        rbSaNivelacijom.setOpaque(false);
                    }
                    {
                        rbBezNivelacije = new JRadioButton();
                        pzButtonPanel2.add(rbBezNivelacije, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
                        rbBezNivelacije.setText("BEZ nivelacije");
                        rbBezNivelacije.setActionCommand("bez_nivelacije");
                        rbBezNivelacije.setOpaque(false);
                        buttonGroupIzborRada.add(rbBezNivelacije);
                        buttonGroupIzborRada.add(rbSaNivelacijom);
                    }
                }
            }
            {
                jScrollPane1 = new JScrollPane();
                // The note area spans columns 1 to 3 and rows 2 to 4, so it takes up the weighted
                // rows.
                panel.add(jScrollPane1, new GridBagConstraints(1, 2, 3, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 2), 0, 0));
                jScrollPane1.setBorder(BorderFactory.createTitledBorder("Napomena"));
                jScrollPane1.setOpaque(false);
                {
                    txtNapomena = new PzTextArea();
                    jScrollPane1.setViewportView(txtNapomena);
                    // The name lets the resource map in initGUI inject properties into this text
                    // area.
                    txtNapomena.setName("txtNapomena");
                }
            }
            {
                btnOK = new PzButton();
                panel.add(btnOK, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 10, 0), 0, 0));
                btnOK.setText("Dalje");
                // If the icon resource is missing, getResource returns null and the ImageIcon
                // constructor throws. The catch block below then handles it, and the remaining
                // setup lines are skipped.
                btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
                btnOK.addActionListener(this);
                // "insert" is the only command actionPerformed acts on.
                btnOK.setActionCommand("insert");
                btnOK.setShortcut("CTRL+W");
            }
            pack();
            setMinimumSize(new Dimension(600, 350));
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // Any failure during construction goes to the shared handler, and the dialog may be
            // left partly built.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Only btnOK registers this listener, so the cast to PzButton holds.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        try {
            if (actionCommand.equalsIgnoreCase("insert")) {
                // The same computed amount is stored on the Kalkulacija and passed to arhiviraj.
                // The two branches below differ only in the boolean: true for "sa_nivelacijom",
                // false for "bez_nivelacije".
                kalkulacija.setIznos(txtObracunata.getBigDecimal());
                if (buttonGroupIzborRada.getSelection().getActionCommand().equalsIgnoreCase("bez_nivelacije")) {
                    kalkulacija.setPoruka(txtNapomena.getVal().toString());
                    pzDialogPrijemnica.arhiviraj(false, txtObracunata.getBigDecimal());
                } else {
                    kalkulacija.setPoruka(txtNapomena.getVal().toString());
                    pzDialogPrijemnica.arhiviraj(true, txtObracunata.getBigDecimal());
                }
                // The dialog is disposed only if arhiviraj returns normally. If it throws, the
                // handler reports the error and the dialog stays open so the user can retry.
                this.dispose();
            }
        } catch (Exception ex) {
            PzMysqlExceptionHandler.handle(this, ex);
        }
    }

    /**
     * Returns an instance that skips initGUI and the session reads, so no components or parameters
     * are required.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogPrijemnicaArhiviranje(false);
    }

    /**
     * @wbp.parser.constructor
     */
    public PzDialogPrijemnicaArhiviranje(Boolean initGUI) {

    }

}
