/*
 * Asks whether the next step concerns customers or suppliers and opens the matching dialog. Two
 * radio buttons in a grid panel pick the side. OK passes control to showDialog with
 * PzDialogSadrzajKnjiznogZaduzenja when the customer button is selected and with
 * DodavanjeDobavljaci otherwise, while Nazad only disposes this dialog. The GUI-builder
 * constructor skips initGUI entirely, so its instance has no components.
 */
package rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;

public class PzDialogIzbor extends PzDialog{

    private PzPanelHeader pzPanelHeader1;
    private PzPanel pnlGlavni;
    private PzButtonPanel rbtnPanel;
    private PzButton btnNazad;
    private PzButton btnOK;
    private JRadioButton rbtnDobavljaci;
    private JRadioButton rbtnKupci;	
    /**
     * Holds the command of the last button pressed; actionPerformed sets it before branching on
     * it.
     */
    private String actionCommand;
    /**
    * Auto-generated main method to display this 
    * JDialog
    */
    public static void main(String[] args) {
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
    
    private void initGUI() {
        try {
            {
                // pack at the end of initGUI sizes the dialog to this preferred size of 446 by
                // 271.
                this.setPreferredSize(new java.awt.Dimension(446, 271));
                {
                    pzPanelHeader1 = new PzPanelHeader();
                    getContentPane().add(pzPanelHeader1, BorderLayout.NORTH);
                    pzPanelHeader1.setTitle("Izbor komitenta");
                }
                {
                    pnlGlavni = new PzPanel();
                    getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                    // With a null layout every child needs setBounds; a child added without bounds
                    // would stay zero-sized and invisible.
                    pnlGlavni.setLayout(null);
                    {
                        rbtnPanel = new PzButtonPanel();
                        GridBagLayout rbtnPanelLayout = new GridBagLayout();
                        pnlGlavni.add(rbtnPanel);
                        rbtnPanel.setBounds(47, 5, 249, 80);
                        rbtnPanelLayout.rowWeights = new double[] {0.1, 0.1};
                        rbtnPanelLayout.rowHeights = new int[] {7, 7};
                        rbtnPanelLayout.columnWeights = new double[] {0.1};
                        rbtnPanelLayout.columnWidths = new int[] {7};
                        rbtnPanel.setLayout(rbtnPanelLayout);
                        {
                            rbtnKupci = new JRadioButton();
                            rbtnPanel.add(rbtnKupci, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            rbtnKupci.setName("rbtnKupci");
                            rbtnKupci.setActionCommand("Kupac");
                        }
                        {
                            rbtnDobavljaci = new JRadioButton();
                            rbtnPanel.add(rbtnDobavljaci, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            rbtnDobavljaci.setName("rbtnDobavljaci");
                            rbtnDobavljaci.setActionCommand("Dobavljac");
                        }
                    }
                    {
                        btnOK = new PzButton();
                        pnlGlavni.add(btnOK);
                        btnOK.setBounds(40, 104, 84, 36);
                        btnOK.setName("btnOK");
                        btnOK.addActionListener(this);
                        btnOK.setActionCommand("ok");
                        // Class.getResource with a leading slash resolves from the classpath root;
                        // a missing image would make ImageIcon throw, and the catch below would
                        // then skip the rest of the layout.
                        btnOK.setIcon(new ImageIcon(PzDialogIzbor.class.getResource("/rs/evvinor/analitike/resource/img/check.png")));
                    }
                    {
                        btnNazad = new PzButton();
                        pnlGlavni.add(btnNazad);
                        btnNazad.setBounds(144, 104, 96, 36);
                        btnNazad.setName("btnNazad");
                        btnNazad.addActionListener(this);
                        btnNazad.setActionCommand("nazad");
                        btnNazad.setIcon(new ImageIcon(PzDialogIzbor.class.getResource("/rs/evvinor/analitike/resource/img/forbidden.png")));
                    }
                }
            }
            // The radio buttons and buttons get no text in this code; names such as rbtnKupci are
            // the keys injectComponents uses to fill their properties from the resource map.
            org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The cast assumes every event comes from a PzButton; only btnOK and btnNazad register
        // this listener.
        actionCommand = ((PzButton)e.getSource()).getActionCommand();
        if(actionCommand.equalsIgnoreCase("nazad")){
            this.dispose();
        }else if (actionCommand.equalsIgnoreCase("ok")){
            // Only rbtnKupci is tested: any other state, including neither button selected, opens
            // the supplier dialog. This dialog is not disposed on OK.
            if(rbtnKupci.isSelected()){
                showDialog(PzDialogSadrzajKnjiznogZaduzenja.class);
            }else
                showDialog(DodavanjeDobavljaci.class);
        }
    }

    /**
     * Returns an instance built by the empty Boolean constructor, so all component fields stay
     * null.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogIzbor(Boolean.FALSE);
    }
    public PzDialogIzbor(Boolean initGUI) {}
}
