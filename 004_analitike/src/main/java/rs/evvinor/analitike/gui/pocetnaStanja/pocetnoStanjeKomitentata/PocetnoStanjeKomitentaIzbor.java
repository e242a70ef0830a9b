/*
 * A modal Swing dialog that shows five labelled radio options and reports which one the user
 * confirmed as a number from 1 to 5, or 0 if nothing was confirmed. getIzbor opens the dialog
 * through the parent's showDialog and waits on setVisible. actionPerformed maps the selected label
 * to a number, stores it in the static akcija and disposes the dialog. getIzbor then copies akcija
 * and resets it. The labels are compared as exact strings, so the array in initGUI and the checks
 * in actionPerformed must stay in step.
 */
package rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeKomitentata;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class PocetnoStanjeKomitentaIzbor extends PzDialog {

    private PzPanel pnlGlavni;
    private PzPanel pnlRadioButton;
    private JLabel lblPocetnoStajeIzmena;
    private PzRadioGroup<String> panelRBs;
    private PzButton btnPotvrdi;
    /**
     * Holds the result between actionPerformed and getIzbor: 0 means no confirmation, and 1 to 5
     * follow the order of the radio labels. Being static, it is shared by every instance of the
     * dialog.
     */
    private static int akcija = 0;

    /**
     * Builds the whole component tree at once, so the fields below are set before the dialog is
     * shown.
     */
    public PocetnoStanjeKomitentaIzbor(PzDialog dialog) {
        super(dialog);
        initGUI();
    }

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            this.getContentPane().setLayout(thisLayout);
            this.setTitle("IZBOR?");
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout1 = new GridBagLayout();
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                pnlGlavniLayout.columnWidths = new int[]{7, 7, 7, 7};
                pnlGlavniLayout.rowHeights = new int[]{7, 7, 7, 7};
                pnlGlavniLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                this.getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                pnlGlavniLayout1.rowWeights = new double[]{0, 0, 0, 0.1};
                // The first three rows have fixed heights of 71, 54 and 90 with zero weight; only
                // the last row takes extra space through its 0.1 weight.
                pnlGlavniLayout1.rowHeights = new int[]{71, 54, 90, 7};
                pnlGlavniLayout1.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout1.columnWidths = new int[]{7, 7, 7, 7};
                pnlGlavni.setLayout(pnlGlavniLayout1);
                {
                    pnlRadioButton = new PzPanel();
                    GridBagLayout pnlRadioButtonLayout = new GridBagLayout();
                    // The radio panel spans all four columns and rows of the main grid and fills
                    // them (BOTH), so it takes the whole dialog area.
                    pnlGlavni.add(pnlRadioButton, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlRadioButtonLayout.rowWeights = new double[]{0, 0, 0, 0, 0, 0.1};
                    pnlRadioButtonLayout.rowHeights = new int[]{20, 42, 82, 20, 26, 7};
                    pnlRadioButtonLayout.columnWeights = new double[]{0, 0, 0, 0.1, 0.1};
                    pnlRadioButtonLayout.columnWidths = new int[]{47, 119, 92, 7, 7};
                    pnlRadioButton.setLayout(pnlRadioButtonLayout);
                    pnlRadioButton.setOpaque(false);
                    {
                        // These labels are the values that actionPerformed compares. Renaming one
                        // here without changing the matching comparison leaves akcija unchanged
                        // for that option.
                        panelRBs = new PzRadioGroup<>(new String[]{"Kupci u zemlji", "Kupci u zemlji iz maloprodaje", "Kupci iz inostranstva", "Dobavljaci u zemlji", "Dobavljaci iz inostranstva"});
                        BoxLayout panelRBsLayout = new BoxLayout(panelRBs, javax.swing.BoxLayout.Y_AXIS);
                        panelRBs.setLayout(panelRBsLayout);
                        pnlRadioButton.add(panelRBs, new GridBagConstraints(0, 1, 5, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                        panelRBs.setBorder(BorderFactory.createTitledBorder("Izbor"));
                        // Preselects the first option, so confirming without touching the group
                        // yields 1.
                        panelRBs.setSelectedValue("Kupci u zemlji");
                        panelRBs.setOpaque(false);
                        {
                            lblPocetnoStajeIzmena = new JLabel();
                            pnlRadioButton.add(lblPocetnoStajeIzmena, new GridBagConstraints(0, 4, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                            lblPocetnoStajeIzmena.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
                            lblPocetnoStajeIzmena.setForeground(new java.awt.Color(202, 0, 0));
                            lblPocetnoStajeIzmena.setText("DOZVOLJENA IZMENA");
                            lblPocetnoStajeIzmena.setOpaque(false);
                        }
                        {
                            btnPotvrdi = new PzButton();
                            pnlRadioButton.add(btnPotvrdi, new GridBagConstraints(0, 5, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            btnPotvrdi.setText("Potvrdi");
                            // Under GridBagLayout the layout manager recomputes the bounds, so the
                            // preferred size below is what sizes the button.
                            btnPotvrdi.setBounds(195, 12, 133, 30);
                            btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                            btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                            btnPotvrdi.setPreferredSize(new java.awt.Dimension(120, 35));
                            btnPotvrdi.setActionCommand("potvrdi");
                            // The dialog handles its own button; actionPerformed tells the source
                            // apart by its "potvrdi" action command.
                            btnPotvrdi.addActionListener(this);
                        }
                    }
                }
            }
            pack();
            // Called after pack, this replaces the packed size with a fixed 335x336, and
            // setResizable keeps it there.
            this.setSize(335, 336);
            this.setResizable(false);
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
        // Any failure while building the interface goes to this handler instead of the caller, and
        // the dialog may stay partly built.
        PzMysqlExceptionHandler.handle(this, e);
    }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast assumes every registered source is a PzButton; here only btnPotvrdi adds this
        // listener.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();

        // For example, if "Kupci iz inostranstva" is selected, the third branch sets akcija to 3.
        // If the value matches no label, akcija keeps its previous value.
        if (actionCommand.equals("potvrdi")) {
            if (panelRBs.getSelectedValue().equals("Kupci u zemlji")) {
                akcija = 1;
            } else if (panelRBs.getSelectedValue().equals("Kupci u zemlji iz maloprodaje")) {
                akcija = 2;
            } else if (panelRBs.getSelectedValue().equals("Kupci iz inostranstva")) {
                akcija = 3;
            } else if (panelRBs.getSelectedValue().equals("Dobavljaci u zemlji")) {
                akcija = 4;
            } else if (panelRBs.getSelectedValue().equals("Dobavljaci iz inostranstva")) {
                akcija = 5;
            }
            // Disposing the dialog ends the wait in getIzbor, which then reads akcija.
            this.dispose();
        }
    }

    public static int getIzbor(PzDialog parent) {
        // The cast relies on showDialog returning an instance of the requested class.
        PocetnoStanjeKomitentaIzbor dlg = (PocetnoStanjeKomitentaIzbor) parent.showDialog(PocetnoStanjeKomitentaIzbor.class, parent, true, true, false);
        dlg.setCloseOnEnter(true);
        // Reading akcija right after this call relies on the dialog being modal, so that
        // setVisible blocks until the dialog is disposed.
        dlg.setVisible(true);
        // The value is copied and then reset to 0, so a later dialog closed without confirming
        // returns 0 instead of this choice.
        int res = akcija;
        akcija = 0;
        return res;
    }

    /**
     * Builds an instance through the Boolean constructor, which skips initGUI.
     */
    public static Object getGUIBuilderInstance() {
        return new PocetnoStanjeKomitentaIzbor(Boolean.FALSE);
    }

    /**
     * Leaves every component field null; this instance cannot run actionPerformed until a UI is
     * built.
     */
    public PocetnoStanjeKomitentaIzbor(Boolean initGUI) {}

}
