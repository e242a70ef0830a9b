/*
 * Shows a modal dialog that asks for a date and an e-invoice flag, and hands the answer back
 * through the static datum Vector. getDatum builds the dialog over a parent dialog, makes it modal
 * and shows it. setVisible blocks until actionPerformed disposes the window, so the Vector already
 * holds the answer when getDatum returns. Each constructor first seeds the Vector with "cancel"
 * and null, so closing the window without a button still reads as a cancel.
 */
package rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzDateField;

public class PzDialogDatum extends PzDialog {
    
    private PzButtonPanel btnPanel;
    private PzDateField txtDate;
    private JLabel jLabel1;
    private PzButton btnNazad;
    private PzButton btnOK;
    private PzPanel pnlMain;
    private PzPanelHeader pnlHeader;
    /**
     * Static, so only one answer is held at a time. Each new dialog replaces it.
     */
    private static Vector datum;
    private JCheckBox cbEFaktura;
    
    /**
    * Auto-generated main method to display this 
    * JDialog
    */
    public static void main(String[] args) {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                PzDialogDatum inst = new PzDialogDatum(frame);
                inst.setVisible(true);
            }
        });
    }
    
    /**
     * Used by the standalone main preview; unlike the PzDialog constructor it skips postInit, so
     * the checkbox keeps its default state.
     */
    public PzDialogDatum(JFrame frame) {
        super(frame);
        datum = new Vector();
        datum.add("cancel");
        datum.add(null);
        initGUI();
    }
    
    public PzDialogDatum(PzDialog dialog) {
        super(dialog);
        datum = new Vector();
        datum.add("cancel");
        datum.add(null);
        initGUI();
        postInit();
    }
    
    /**
     * Both enables and preselects the e-invoice checkbox from the EFAKTURA parameter, which
     * defaults to false, so without that parameter the option is greyed out and unticked.
     */
    private void postInit(){
    	cbEFaktura.setEnabled(PzParameter.getBoolean("EFAKTURA", false));
    	cbEFaktura.setSelected(PzParameter.getBoolean("EFAKTURA", false));
    }

    private void initGUI() {
        // Any exception while building is printed and swallowed, so a failure leaves the remaining
        // components unadded while the dialog can still be shown.
        try {
            setTitle("Datum");
            {
                btnPanel = new PzButtonPanel();
                getContentPane().add(btnPanel, BorderLayout.SOUTH);
                {
                    btnOK = new PzButton();
                    btnPanel.add(btnOK);
                    // Component names such as this one are the keys that injectComponents uses at
                    // the end of initGUI to look up properties; the label and checkbox get no text
                    // in this code.
                    btnOK.setName("btnOK");
                    btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                    btnOK.setPreferredSize(new java.awt.Dimension(94, 31));
                    btnOK.addActionListener(this);
                    btnOK.setActionCommand("ok");
                }
                {
                    btnNazad = new PzButton();
                    btnPanel.add(btnNazad);
                    btnNazad.setName("btnNazad");
                    btnNazad.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/x.png")));
                    btnNazad.setPreferredSize(new java.awt.Dimension(101, 29));
                    btnNazad.addActionListener(this);
                    btnNazad.setActionCommand("nazad");
                }
            }
            {
                pnlHeader = new PzPanelHeader();
                getContentPane().add(pnlHeader, BorderLayout.NORTH);
                pnlHeader.setTitle("Potvrda datuma");
                pnlHeader.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/calendar.png")));
            }
            {
                pnlMain = new PzPanel();
                GridBagLayout pnlMainLayout = new GridBagLayout();
                getContentPane().add(pnlMain, BorderLayout.CENTER);
                // An 8-row by 10-column grid with equal weights and 7-pixel minimums; the label
                // sits in column 1 and the date field spans columns 2 to 4 on row 3, with the
                // checkbox on row 6.
                pnlMainLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
                pnlMainLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7, 7, 7};
                pnlMainLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
                pnlMainLayout.columnWidths = new int[] {7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
                pnlMain.setLayout(pnlMainLayout);
                {
                    jLabel1 = new JLabel();
                    pnlMain.add(jLabel1, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    jLabel1.setName("jLabel1");
                }
                {
                    txtDate = new PzDateField();
                    pnlMain.add(txtDate, new GridBagConstraints(2, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    cbEFaktura = new JCheckBox();
                    pnlMain.add(cbEFaktura, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    cbEFaktura.setName("cbEFaktura");
                }
            }
            setSize(400, 235);
            setResizable(false);
            org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Only the two PzButtons register this listener, so the cast holds for every event.
        PzButton button = (PzButton) e.getSource();
        String ac = button.getActionCommand();
        if (ac.equals("ok")){
            // Clearing first replaces the seeded cancel pair, leaving exactly three elements:
            // "ok", the date value and the Boolean checkbox state.
            datum.clear();
            datum.add("ok");
            datum.add(txtDate.getVal());
            datum.add(cbEFaktura.isSelected());
        }
        else{
        	// The cancel pair is appended without clearing, after the pair the constructor already
        	// put there, so element 0 is "cancel" and element 1 is null either way.
        	datum.add("cancel");
        	datum.add(null);
        }
        dispose();
    }
    
    /**
     * Links the new dialog and parent in both directions and shows it modally; the returned Vector
     * is the static field itself, so callers check element 0 for "ok" before reading elements 1
     * and 2.
     */
    public static Vector getDatum(PzDialog parent) {
        PzDialog dialogDatum = new PzDialogDatum(parent);
        dialogDatum.setParentDialog(parent);
        parent.setChildDialog(dialogDatum);
        dialogDatum.setModal(true);
        dialogDatum.setLocationRelativeTo(parent);
        dialogDatum.restoreSize();
        dialogDatum.setVisible(true);
        return datum;
    }

    
}
