/*
 * Modal dialog that asks for one number and hands it back through the static getProcenat.
 * getProcenat opens the dialog and blocks while it is visible. The ok action stores the field's
 * value in the static procenat field and disposes the dialog, after which getProcenat reads that
 * field and clears it. Closing without OK leaves the field null, which is returned as 0.
 */
package rs.evvinor.analitike.transformation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationActionMap;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzDoubleField;

public class DialogProcenat extends PzDialog {

    private static final long serialVersionUID = 4803938822118286085L;
    private JPanel pnlContent;
    private PzDoubleField dfProcenat;
    private PzButton btnOK;
    private JLabel lbl;
    /**
     * Shared by all instances: it carries the value from ok() to getProcenat() and is reset to
     * null after each read.
     */
    private static Double procenat;

    /**
     * Main method to display this JDialog
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JFrame frame = new JFrame();
                DialogProcenat inst = new DialogProcenat(frame);
                inst.setVisible(true);
            }
        });
    }

    public DialogProcenat(JFrame frame) {
        super(frame);
        initGUI();
    }

    public DialogProcenat(PzDialog parent) {
        super(parent);
        initGUI();
    }

    private void initGUI() {
        try {
            pnlContent = new JPanel();
            FlowLayout pnlContentLayout = new FlowLayout();
            pnlContentLayout.setVgap(15);
            pnlContent.setLayout(pnlContentLayout);
            getContentPane().add(pnlContent, BorderLayout.CENTER);

            {
                lbl = new JLabel();
                pnlContent.add(lbl);
                lbl.setName("lbl");
            }
            {
                dfProcenat = new PzDoubleField();
                pnlContent.add(dfProcenat);
                dfProcenat.setPreferredSize(new java.awt.Dimension(134, 26));
            }
            {
                btnOK = new PzButton();
                pnlContent.add(btnOK);
                btnOK.setName("btnOK");
                // Binds the button to the @Action method ok, looked up by name in the
                // application's action map.
                btnOK.setAction(getAppActionMap().get("ok"));
            }
            setSize(568, 100);
            // Fills texts and other properties of named components such as lbl and btnOK from this
            // class's resource map; any exception during setup is only printed.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Action
    public void ok() {
        this.procenat = dfProcenat.getVal();
        this.dispose();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    private ApplicationActionMap getAppActionMap() {
        return Application.getInstance().getContext().getActionMap(this);
    }

    public static double getProcenat(PzDialog parent) {
        DialogProcenat dlg = new DialogProcenat(parent);
        // Because the dialog is modal, setVisible blocks until ok() or closing disposes it, so
        // procenat is read only afterwards.
        dlg.setModal(true);
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
        double ret = ((procenat != null) ? procenat : 0);
        // Cleared so that a later dialog closed without OK returns 0 instead of the previous
        // value.
        procenat = null;

        return ret;
    }
}
