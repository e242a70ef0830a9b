/*
 * Opens a modal dialog where the user picks a work order (radni nalog) by its code and returns it
 * to the caller. getIzbor creates the dialog, blocks while it is shown, and then reads the static
 * izborRN that the OK handler filled. It then clears izborRN so the next call starts empty. The
 * code field is a foreign-key field tied to the work-order list dialog, and setEntity copies a
 * chosen entity's code into it. A verifier on the field rejects work orders whose status is
 * finished or cancelled.
 */
package rs.evvinor.proizvodnja.gui.trebovanje;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.RadniNalog;
import rs.evvinor.proizvodnja.gui.PzDialogRadniNalozi;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogIzborRN extends PzDialog {

    private PzPanel mainPanel;
    private PzPanel pnlCenter;
    private PzButton btnOk;
    private PzTextField oznRadnogNaloga;
    private JLabel jLabel1;
    /**
     * Static, so the result outlives the disposed dialog and getIzbor can read it after setVisible
     * returns. It is shared by every instance, so only one selection should be in progress at a
     * time.
     */
    private static RadniNalog izborRN;

    public PzDialogIzborRN(JFrame frame) {
        super(frame);
        initGUI();
        paintPanel();
    }

    public PzDialogIzborRN(PzDialog frame) {
        super(frame);
        initGUI();
        paintPanel();
    }

    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter(
                    "gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    protected void initGUI() {

        try {
            setResizable(false);
            setTitle("Izbor radnog naloga");
            mainPanel = new PzPanel();
            BorderLayout mainPanelLayout1 = new BorderLayout();
            mainPanel.setLayout(mainPanelLayout1);
            GridBagLayout mainPanelLayout = new GridBagLayout();
            // This GridBagLayout is configured but never installed on a panel; mainPanel keeps its
            // BorderLayout.
            mainPanelLayout.columnWidths = new int[]{7};
            mainPanelLayout.rowHeights = new int[]{21, 87, 7};
            mainPanelLayout.columnWeights = new double[]{.1};
            mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 1.0};
            getContentPane().add(mainPanel, BorderLayout.CENTER);

            {
                pnlCenter = new PzPanel();
                mainPanel.add(pnlCenter, BorderLayout.CENTER);
                GridBagLayout pnlCenterLayout = new GridBagLayout();
                // The outer rows and columns carry the weights, so the label, field and button
                // stay centered. The two inner columns are 163 and 188 pixels wide.
                pnlCenterLayout.rowWeights = new double[]{.1, 0.0, 0.0, .1};
                pnlCenterLayout.rowHeights = new int[]{7, 27, 27, 7};
                pnlCenterLayout.columnWeights = new double[]{2.0, 0.0, 0.0,
                    2.0};
                pnlCenterLayout.columnWidths = new int[]{7, 163, 188, 7};
                pnlCenter.setLayout(pnlCenterLayout);
                pnlCenter.setOpaque(false);
                {
                    jLabel1 = new JLabel();
                    pnlCenter.add(jLabel1, new GridBagConstraints(1, 1, 1, 1,
                            0.0, 0.0, GridBagConstraints.EAST,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
                            0));
                    jLabel1.setText("Radni nalog:");
                }
                {
                    oznRadnogNaloga = new PzTextField();
                    pnlCenter.add(oznRadnogNaloga,
                            new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.BOTH,
                            new Insets(0, 0, 2, 0), 0, 0));
                    oznRadnogNaloga.setFont(new Font("Tahoma", Font.PLAIN, 14));
                    // Ties the field to RadniNalog entities, with PzDialogRadniNalozi as the
                    // dialog used to pick one.
                    oznRadnogNaloga.setFKField(RadniNalog.class,
                            PzDialogRadniNalozi.class, true, null);
                    oznRadnogNaloga.setCustomInputVerifier(new InputVerifier() {
                        @Override
                        public boolean verify(JComponent input) {
                            // Looks up the work order by the typed code. Status 1 (finished) and
                            // status 2 (cancelled) are rejected with an error message, and any
                            // other status passes. If the lookup throws, the error is reported and
                            // the field is still accepted.
                            try {
                                RadniNalog radniNalog = PzEntityManager.find(RadniNalog.class, oznRadnogNaloga.getVal());

                                if (radniNalog.getStatus() == 1) {
                                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Radni nalog je zavrsen!");
                                    return false;
                                } else if (radniNalog.getStatus() == 2) {
                                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Radni nalog je otkazan!");
                                    return false;
                                }

                            } catch (Exception e) {
                                PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
                            }
                            return true;
                        }
                    });
                }
                {
                    btnOk = new PzButton();
                    // The button spans both inner columns in the row below the field.
                    pnlCenter.add(btnOk, new GridBagConstraints(1, 3, 2, 1, 0.0,
                            0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
                            0));
                    btnOk.setText("OK");
                    btnOk.setIcon(new ImageIcon(getClass()
                            .getClassLoader()
                            .getResource(
                            "rs/evvinor/proizvodnja/resource/img/check.png")));
                    btnOk.setPreferredSize(new Dimension(140, 35));
                    btnOk.setActionCommand("OK");
                    btnOk.addActionListener(this);
                }
            }
            pack();
            // Overrides the size pack() computed with a fixed 380x200.
            this.setSize(380, 200);
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = ((PzButton) e.getSource()).getActionCommand();

        // The action command is set only on btnOk, so this is the one handled action.
        if (actionCommand.equals("OK")) {
            try {
                izborRN = PzEntityManager.find(RadniNalog.class, oznRadnogNaloga.getVal());
            } catch (Exception ex) {
                PzMysqlExceptionHandler.handle(this, ex);
            } finally {
                // In finally, so the dialog closes even when the lookup fails. In that case
                // izborRN keeps whatever value it had before.
                dispose();
            }

        }
    }

    public static HashMap<String, Object> getIzbor(PzDialog parent) {
        PzDialogIzborRN dlg = new PzDialogIzborRN(parent);
        // Modal, so setVisible below blocks until the OK handler or the window close disposes the
        // dialog.
        dlg.setModal(true);
        dlg.setLocationRelativeTo(parent);

        dlg.restoreSize();
        dlg.setVisible(true);

        // Null when the dialog was closed without OK or the lookup found nothing.
        if (izborRN == null) {
            return null;
        }

        HashMap<String, Object> hm = new HashMap<String, Object>();
        // The caller reads the chosen work order under the key "radninalog".
        hm.put("radninalog", izborRN);

        // Cleared so that a later call cancelled by the user does not return this old selection.
        izborRN = null;

        return hm;
    }

    @Override
    public void setEntity(PzEntity entity, Component component) {
        // A null entity leaves the field as it is.
        if (entity == null) {
            return;
        }
        oznRadnogNaloga.setVal(((RadniNalog) entity).getOznRadniNalog());
    }

    public static Object getGUIBuilderInstance() {
        return new PzDialogIzborRN(Boolean.FALSE);
    }

    public PzDialogIzborRN(Boolean b) {
    }
}
