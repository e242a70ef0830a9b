/*
 * Asks for a document designation in a text field; pressing the search button puts the text into
 * the session as "oznDokumenta" and closes the dialog. The window size is derived from the union
 * of the components' bounds, so moving or resizing a component also changes the dialog size. The
 * caller reads the session parameter after the dialog has closed.
 */
package rs.evvinor.analitike.gui.avansi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzTextField;

public class PzDialogIzborDokumentaKarticaAvansa extends PzDialog {

    private JLabel jLabel1;
    private PzTextField txtDokument;
    private PzButton btnTrazi;

    /**
     * Main method to display this
     * JDialog
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                PzDialogIzborDokumentaKarticaAvansa inst = new PzDialogIzborDokumentaKarticaAvansa(frame);
                inst.setVisible(true);
            }
        });
    }

    public PzDialogIzborDokumentaKarticaAvansa(JFrame frame) {
        super(frame);
        initGUI();
    }

    public PzDialogIzborDokumentaKarticaAvansa(PzDialog frame) {
        super(frame);
        initGUI();
    }

    private void initGUI() {
        try {

                setTitle("Nađi dokument");
                getContentPane().setLayout(null);
                {
                    jLabel1 = new JLabel();
                    // The null layout ignores BorderLayout.CENTER, and setBounds alone decides the
                    // position.
                    getContentPane().add(jLabel1, BorderLayout.CENTER);
                    jLabel1.setName("jLabel1");
                    jLabel1.setBounds(0, 25, 113, 24);
                }
                {
                    txtDokument = new PzTextField();
                    getContentPane().add(txtDokument);
                    txtDokument.setBounds(125, 24, 203, 26);
                }
                {
                    btnTrazi = new PzButton();
                    getContentPane().add(btnTrazi);
                    btnTrazi.setBounds(125, 68, 80, 30);
                    btnTrazi.setName("btnTrazi");
                    // No action command is set; actionPerformed does not read it.
                    btnTrazi.addActionListener(this);
                }
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());

            // A null layout gives the content pane no useful preferred size, so it is set to reach
            // the right and bottom edges of all components. With the bounds here, the union is x
            // 0, y 24, width 328, height 74, giving a preferred size of 328 by 98.
            Rectangle r = jLabel1.getBounds().union(txtDokument.getBounds()).union(btnTrazi.getBounds());
            getContentPane().setPreferredSize(new Dimension(r.x + r.width, r.y + r.height));
            // pack sizes the window to that preferred size plus the window decorations.
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Stores the text without checking it, then closes the dialog.
        getSession().putParameter("oznDokumenta", txtDokument.getVal());
        this.dispose();
    }

    public static Object getGUIBuilderInstance() {
        return new PzDialogIzborDokumentaKarticaAvansa(Boolean.FALSE);
    }

    /**
     * Builds no components.
     */
    public PzDialogIzborDokumentaKarticaAvansa(Boolean initGUI) {
    }

}
