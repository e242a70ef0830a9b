/*
 * Shows a small dialog for changing the quantity of one document item, opened from a storno
 * dialog. The item and the table come from the session under "artikal" and "tabela". The parent
 * dialog supplies the largest allowed quantity. On OK the new value is written into the item and
 * into the selected table row, that row is marked checked, and the dialog closes.
 */
package rs.evvinor.proizvodnja.gui.trebovanje;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;

import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.proizvodnja.gui.PzDialogStornoTrebovanja;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class Kolicina extends PzDialog {

    private static final long serialVersionUID = 1L;
    private PzDoubleField kolicina;
    private JLabel jLabel1;
    private Artikalopstidokument artikal;
    private PzButton btnOK;
    private PzTable table;
    /**
     * Set from getParent() in the constructor, so the dialog must be created with a
     * PzDialogStornoTrebovanja as owner or the cast fails.
     */
    private PzDialogStornoTrebovanja parentStorno = null;
    private PzPanel mainPanel;

    public Kolicina(PzDialog dialog) {
        super(dialog);
        // The GUI must be built first, because the kolicina field it creates is filled a few lines
        // below.
        initGUI();

        artikal = (Artikalopstidokument) getSession().getParameter("artikal");
        table = (PzTable) getSession().getParameter("tabela");

        parentStorno = (PzDialogStornoTrebovanja) getParent();

        // Pre-fills the field with the item's current quantity.
        kolicina.setVal(artikal.getKolicina());

    }

    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        // A gradient stored in the session under "gradient" overrides the default one.
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter(
                    "gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    private void initGUI() {
        try {
            mainPanel = new PzPanel();
            getContentPane().add(mainPanel);
            mainPanel.setLayout(null);
            setPreferredSize(new Dimension(350, 150));
            this.setTitle("Ažuriranje količine");
            {
                kolicina = new PzDoubleField();
                mainPanel.add(kolicina);
                kolicina.setBounds(130, 25, 140, 24);
                kolicina.setFont(new Font("Tahoma", Font.PLAIN, 14));
                // Blocks leaving the field for two cases: a quantity above what the parent reports
                // for this item, and zero. If the parent reports 10, then 12 is rejected, 0 is
                // rejected and 5 passes.
                kolicina.setInputVerifier(new InputVerifier() {
                    @Override
                    public boolean verify(JComponent input) {
                        if (kolicina.getVal() > parentStorno
                                .getKolicinaFor(artikal)) {
                            JOptionPane.showMessageDialog(getParent(),
                                    "Nova količina ne može biti veća od postojeće!",
                                    "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            return false;
                        } else if (kolicina.getVal() == 0) {
                            JOptionPane.showMessageDialog(getParent(),
                                    "Količina ne može biti 0!", "Informacija",
                                    JOptionPane.INFORMATION_MESSAGE);
                            return false;
                        }
                        return true;
                    }
                });
            }
            {
                jLabel1 = new JLabel();
                mainPanel.add(jLabel1);
                jLabel1.setText("Nova količina");
                jLabel1.setBounds(55, 25, 75, 24);
            }
            {
                btnOK = new PzButton();
                mainPanel.add(btnOK);
                btnOK.setText("OK");
                btnOK.setBounds(130, 70, 140, 27);
                btnOK.setIcon(new ImageIcon(getClass()
                        .getClassLoader()
                        .getResource(
                        "rs/evvinor/proizvodnja/resource/img/check.png")));
                // The dialog is its own listener, and the OK button is the only component
                // registered with it.
                btnOK.addActionListener(this);
            }
            pack();
            paintPanel();
            setResizable(false);
            // Resources for this class are injected into the content pane after the layout and
            // size are set.
            Application.getInstance().getContext().getResourceMap(getClass())
                    .injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Writes back the field value without calling the verifier again.
        artikal.setKolicina(kolicina.getVal());
        table.updateSelectedEntity(artikal, false);
        // The selected row is a view index, so it is converted to the model index before it is
        // marked checked. This matters when the table is sorted or filtered.
        table.setRowChecked(
                table.convertRowIndexToModel(table.getSelectedRow()), true);

        dispose();
    }

    public static Object getGUIBuilderInstance() {
        // Uses the no-op constructor, so no GUI is built and no session is read.
        return new Kolicina(Boolean.FALSE);
    }

    public Kolicina(Boolean b) {
    }
}
