/*
 * Modal dialog that asks for a row number and hands back what was typed. OK copies the numeric
 * field's text into the static text field and closes the dialog, while Odustani sets text to null
 * and closes it. getRbr clears text, shows a new dialog over the parent, and returns text once the
 * dialog is gone. Because text is static, every instance shares it, and getRbr relies on reading
 * it right after the modal setVisible returns.
 */
package rs.evvinor.analitike.gui.kepu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;

public class RbrKepuSkoci extends PzDialog {

    private PzPanel pnlPanel1;
    private PzButton jButton1;
    private PzButton btnOk;
    private PzNumericOnlyTextField textrbr;
    private JLabel jLabel1;
    /**
     * Shared by all instances. It holds the last entered value, or null after a cancel or a reset
     * by getRbr.
     */
    static String text;
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Both buttons register this dialog as their listener, so the event source decides between
        // accepting and cancelling.
        if(e.getSource().equals(btnOk)) onOkPressed();
        else
        if(e.getSource().equals(jButton1)) onOdustaniPressed();

    }
    public RbrKepuSkoci(PzDialog parent) {
        super(parent);
        initGUI();
    }

    /**
     * Clearing text before closing makes a cancel look the same to getRbr as closing the window.
     */
    private void onOdustaniPressed(){
        text = null;
        dispose();
    }

    private void onOkPressed(){
        text = textrbr.getText();
        dispose();
    }

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setPreferredSize(new Dimension(292, 116));
            {
                pnlPanel1 = new PzPanel();
                
                GridBagLayout pnlPanel1Layout = new GridBagLayout();
                getContentPane().add(pnlPanel1, BorderLayout.CENTER);
                pnlPanel1.setPreferredSize(new java.awt.Dimension(315, 82));
                pnlPanel1Layout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.0};
                pnlPanel1Layout.rowHeights = new int[] {7, 7, 7, 7};
                pnlPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.0, 0.1, 0.0};
                pnlPanel1Layout.columnWidths = new int[] {7, 97, 7, 7, 7, 7};
                pnlPanel1.setLayout(pnlPanel1Layout);
                {
                    jLabel1 = new JLabel();
                    pnlPanel1.add(jLabel1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                     jLabel1.setName("jLabel1");
                    jLabel1.setText("Skoči na rbr: ");
                }
                {
                    textrbr = new PzNumericOnlyTextField();
                    pnlPanel1.add(textrbr, new GridBagConstraints(2, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    btnOk = new PzButton();
                    // Makes Enter in the text field act as OK.
                    getRootPane().setDefaultButton(btnOk);
                    pnlPanel1.add(btnOk, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    // Component names let the resource map injection after pack find and configure
                    // these components.
                    btnOk.setName("btnOk");
                    btnOk.setText("Ok");
                    btnOk.setSize(30, 25);
                    btnOk.addActionListener(this);
                }
                {
                    jButton1 = new PzButton();
                    pnlPanel1.add(jButton1, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    jButton1.setName("jButton1");
                    jButton1.setText("Odustani");
                    jButton1.setSize(65, 21);
                    jButton1.addActionListener(this);
                }
                    pack();
                    // This runs after pack and applies the resource map values for this class to
                    // the content pane's components by their names.
                    Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
            }

        } catch (Exception e) {
            // On any failure the dialog stays only partly built, and the error is only printed.
            e.printStackTrace();
        }
    }
    

    /**
     * Uses the Boolean constructor, which skips initGUI, so no components are created.
     */
    public static Object getGUIBuilderInstance(){
        return new RbrKepuSkoci(Boolean.FALSE);
    }

    /**
     * Builds nothing and takes no parent. It is only called by getGUIBuilderInstance.
     */
    public RbrKepuSkoci(Boolean initGUI){

    }


    /**
     * setVisible blocks until dispose because the dialog is modal. Only the two buttons set text,
     * so closing any other way returns null.
     */
    public static String getRbr(PzDialog parent){
        // Clearing text first keeps a value from an earlier dialog from being returned if this one
        // closes without a button.
        text = null;
        RbrKepuSkoci rbrNew = new RbrKepuSkoci(parent);
        rbrNew.setModal(true);
        rbrNew.setLocationRelativeTo(parent);
        rbrNew.setVisible(true);
        return text;
    }
}
