/*
 * Asks for a single date; pressing the button stores the field's value in the session under
 * "datumDo" and closes the dialog. The caller reads the date from the session after the dialog
 * closes. Closing the window any other way stores nothing, so the session keeps whatever "datumDo"
 * held before.
 */
package rs.evvinor.analitike.gui.avansi;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzDateField;

public class PzDialogIzborDatumaKarticaAvansa extends PzDialog {

    private JLabel jLabel1;
    private PzDateField txtDatum;
    private PzButton btnOK;

    /**
     * Main method to display this
     * JDialog
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                PzDialogIzborDatumaKarticaAvansa inst = new PzDialogIzborDatumaKarticaAvansa(frame);
                inst.setVisible(true);
            }
        });
    }

    public PzDialogIzborDatumaKarticaAvansa(JFrame frame) {
        super(frame);
        initGUI();
    }

    public PzDialogIzborDatumaKarticaAvansa(PzDialog frame) {
        super(frame);
        initGUI();
    }

    /**
     * Null layout, so components sit at fixed coordinates; the label text comes from the resource
     * map, matched by the name "jLabel1".
     */
    private void initGUI() {
        try {
                setTitle("Zadnji datum:");
                getContentPane().setLayout(null);
                {
                    jLabel1 = new JLabel();
                    getContentPane().add(jLabel1);
                    jLabel1.setBounds(12, 71, 74, 16);
                    jLabel1.setName("jLabel1");
                }
                {
                    txtDatum = new PzDateField();
                    getContentPane().add(txtDatum);
                    txtDatum.setBounds(104, 66, 96, 26);
                }
                {
                    btnOK = new PzButton();
                    getContentPane().add(btnOK);
                    btnOK.setBounds(70, 126, 90, 30);
                    btnOK.setName("btnOK");
                    btnOK.addActionListener(this);
                    btnOK.setActionCommand("ok");
                }
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
            
            pack();
            // the layout is absolute: pack alone leaves the dialog without a size
            this.setSize(230, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Stores whatever txtDatum.getVal() returns, without checking it; only btnOK registers
        // this listener.
        getSession().putParameter("datumDo", txtDatum.getVal());
        this.dispose();
    }

    public static Object getGUIBuilderInstance() {
        return new PzDialogIzborDatumaKarticaAvansa(Boolean.FALSE);
    }

    /**
     * Builds no components.
     */
    public PzDialogIzborDatumaKarticaAvansa(Boolean initGUI) {
    }

}
