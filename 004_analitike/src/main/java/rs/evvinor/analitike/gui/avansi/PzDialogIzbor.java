/*
 * Shows a modal dialog where the user picks a Komitent through a lookup text field and marks one
 * of two radio buttons, then reports which one was marked. getSelectedKomitent builds the dialog,
 * clears the static actionCommand and blocks in setVisible until actionPerformed disposes the
 * dialog. It then reads the static radio buttons and actionCommand that the closed instance left
 * behind. setEntity fills the code and name fields from a Komitent and stores it in the session
 * under "komitent". Because those three fields are static, each new instance replaces them, and
 * reading them reflects only the most recently built dialog.
 */
package rs.evvinor.analitike.gui.avansi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzTextField;

public class PzDialogIzbor extends PzDialog {

    private PzPanelHeader pzPanelHeader1;
    private PzPanel panel;
    private PzPanel mainPanel;
    private PzButtonPanel rbtnPanel;
    private PzButton btnNazad;
    private PzButton btnOK;
    /**
     * Static so that getSelectedKomitent can still read the selection after the dialog instance is
     * disposed; each initGUI call replaces both buttons.
     */
    private static JRadioButton rbtnDobavljac;
    private static JRadioButton rbtnKupac;
    private PzTextField txtNazivKomitenta;
    private PzTextField txtSfrKomitenta;
    private JLabel jLabel1;
    private Komitent k;
    /**
     * Command of the last pressed button, "ok" or "nazad"; null means no button was pressed since
     * getSelectedKomitent reset it, for example when the window was closed.
     */
    private static String actionCommand;

    /**
    * Main method to display this JDialog
    */
    public static void main(String[] args) {
        // Runs the dialog on its own on the event thread, with a throwaway frame as owner.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                PzDialogIzbor inst = new PzDialogIzbor(frame);
                inst.setVisible(true);
            }
        });
    }

    public PzDialogIzbor(JFrame frame) {
        super(frame);
        initGUI();
    }

    public PzDialogIzbor(PzDialog dialog) {
        super(dialog);
        initGUI();
    }

    /**
     * Label and button texts are not set here; injectComponents at the end applies this class's
     * resource map to the content pane, matched by component name.
     */
    private void initGUI() {
        try {

            setTitle("Izbor komitenta");
            setResizable(false);

            {
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                // Row 0 holds the header and rows 1 to 3 hold the form panel, each spanning all
                // four columns.
                mainPanelLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
                mainPanelLayout.rowHeights = new int[] {7, 7, 7, 7};
                mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
                mainPanel.setLayout(mainPanelLayout);

                {
                    panel = new PzPanel();
                    mainPanel.add(panel, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    // Null layout, so every child below is placed only by its setBounds
                    // coordinates.
                    panel.setLayout(null);

                    {
                        jLabel1 = new JLabel();
                        panel.add(jLabel1);
                        jLabel1.setName("jLabel1");
                        jLabel1.setBounds(12, 30, 116, 29);

                    }
                    {
                        txtSfrKomitenta = new PzTextField();
                        panel.add(txtSfrKomitenta);
                        txtSfrKomitenta.setBounds(97, 25, 116, 29);
                        txtSfrKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                    }
                    {
                        txtNazivKomitenta = new PzTextField();
                        panel.add(txtNazivKomitenta);
                        txtNazivKomitenta.setBounds(97, 58, 279, 29);
                        // Display only; setEntity writes the Komitent name into it.
                        txtNazivKomitenta.setEnabled(false);
                    }
                    {
                        btnOK = new PzButton();
                        panel.add(btnOK);
                        btnOK.setBounds(76, 148, 91, 33);
                        btnOK.setName("txtOK");
                        // Both buttons send events to this dialog's actionPerformed, which tells
                        // them apart by action command.
                        btnOK.addActionListener(this);
                        btnOK.setActionCommand("ok");
                        btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                    }
                    {
                        btnNazad = new PzButton();
                        panel.add(btnNazad);
                        btnNazad.setBounds(204, 148, 91, 33);
                        btnNazad.setName("txtNazad");
                        btnNazad.addActionListener(this);
                        btnNazad.setActionCommand("nazad");
                        btnNazad.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/forbidden.png")));
                    }
                    {
                        // The radio buttons' action commands, "Kupac" and "Dobavljac", are the
                        // strings getSelectedKomitent returns.
                        rbtnPanel = new PzButtonPanel();
                        panel.add(rbtnPanel);
                        rbtnPanel.setBounds(4, 87, 164, 56);
                        rbtnPanel.setOpaque(false);
                        {
                            rbtnKupac = new JRadioButton();
                            rbtnPanel.add(rbtnKupac);
                            rbtnKupac.setBounds(12, 81, 130, 20);
                            rbtnKupac.setName("rbtnKupac");
                            rbtnKupac.setActionCommand("Kupac");
                            rbtnKupac.setOpaque(false);
                        }
                        {
                            rbtnDobavljac = new JRadioButton();
                            rbtnPanel.add(rbtnDobavljac);
                            rbtnDobavljac.setBounds(12, 110, 130, 20);
                            rbtnDobavljac.setName("rbtnDobavljac");
                            rbtnDobavljac.setActionCommand("Dobavljac");
                            rbtnDobavljac.setOpaque(false);
                        }
                    }
                }
                {
                    pzPanelHeader1 = new PzPanelHeader();
                    mainPanel.add(pzPanelHeader1, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pzPanelHeader1.setTitle("Izbor komitenta");
                    pzPanelHeader1.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/businessman.png")));
                }
            }
            pack();
            // The fixed size replaces the size that pack computed.
            this.setSize(400, 300);
            this.setResizable(false);
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every source is cast to PzButton; only btnOK and btnNazad register this listener.
        actionCommand = ((PzButton) e.getSource()).getActionCommand();

        // Both commands only close the dialog; the caller tells them apart afterwards through the
        // static actionCommand.
        if (actionCommand.equalsIgnoreCase("nazad")) {
            this.dispose();
        } else if (actionCommand.equalsIgnoreCase("ok")) {
            this.dispose();
        }
    }

    /**
     * A null entity leaves the fields and the session unchanged. Otherwise the entity is cast to
     * Komitent: component, the field passed in by the caller, gets the code, txtNazivKomitenta
     * gets the name, and the session parameter "komitent" gets the entity.
     */
    public void setEntity(PzEntity entity, Component component) {

        if (entity != null) {
            k = (Komitent) entity;
            ((PzTextField) component).setVal(((Komitent) entity).getSfrKomitent());
            txtNazivKomitenta.setVal(((Komitent) entity).getNaziv());
            getSession().putParameter("komitent", k);
        }
    }

    /**
     * Returns null when neither radio button is marked, even after OK. For example, if the user
     * marks Dobavljac and presses OK, actionCommand is "ok" and Kupac is unmarked, so the result
     * is "Dobavljac".
     */
    public static String getSelectedKomitent(PzDialog parent){
        PzDialogIzbor izbor = new PzDialogIzbor(parent);
        // Reset after construction; otherwise a command left by an earlier dialog would be read as
        // this dialog's choice.
        actionCommand = null;
        // Modal, so setVisible blocks until actionPerformed disposes the dialog, and the checks
        // below see the final state.
        izbor.setModal(true);
        izbor.restoreSize();
        izbor.setVisible(true);

        if(!rbtnDobavljac.isSelected() && !rbtnKupac.isSelected()){
            return null;
        }
        String rbtnSelected;
        // Returns "" for Nazad or a closed window, otherwise "Kupac" or "Dobavljac". Kupac is checked first.
        if(actionCommand == null || actionCommand.equalsIgnoreCase("nazad")){
            rbtnSelected = "";
        }else if(rbtnKupac.isSelected()){
            rbtnSelected = rbtnKupac.getActionCommand();
        }else{
            rbtnSelected = rbtnDobavljac.getActionCommand();
        }
        return rbtnSelected;
    }

    /**
     * Returns an instance made by the constructor that skips initGUI.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogIzbor(Boolean.FALSE);
    }

    /**
     * Skips initGUI, so every component field stays unset and the dialog has no content.
     */
    public PzDialogIzbor(Boolean initGUI) {
    }
}
