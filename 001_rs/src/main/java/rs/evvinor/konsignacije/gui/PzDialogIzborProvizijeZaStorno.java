/*
 * A small modal dialog that asks the user for a commission percentage and hands it back to the
 * caller. getIzbor builds the dialog, shows it modally and waits. Once the dialog closes, getIzbor
 * reads the value that actionPerformed stored in the static field izborProvizije when OK was
 * pressed, then clears that field so the next call starts from null. Because the value passes
 * through a static field, it is shared by all instances and only means something between the OK
 * click and getIzbor's read. The main panel's gradient comes from the session parameter "gradient"
 * when the session has one, else the default.
 */
package rs.evvinor.konsignacije.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogIzborProvizijeZaStorno extends PzDialog
{

    private PzPanel mainPanel;
    private PzPanel pnlCenter;
    private PzButton btnOk;
    private PzDateField krajnjiDatum;
    private PzDoubleField iznosProvizijeField;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private PzPanel pnlButtons;
    /**
     * Static holder for the entered percentage. The OK handler writes it and getIzbor reads and
     * resets it; it stays null when the window is closed without pressing OK.
     */
    private static Double izborProvizije;
    private static Date izborDatuma;

    /**
     * Opens the dialog on its own on the Swing event thread, with a bare frame as owner.
     */
    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                JFrame frame = new JFrame();
                PzDialogIzborProvizijeZaStorno inst = new PzDialogIzborProvizijeZaStorno(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Builds the components before paintPanel, which needs mainPanel to exist already.
     */
    public PzDialogIzborProvizijeZaStorno(JFrame frame)
    {
        super(frame);
        initGUI();
        paintPanel();
    }

    /**
     * Same order as the frame constructor, but owned by another PzDialog; getIzbor uses this one.
     */
    public PzDialogIzborProvizijeZaStorno(PzDialog frame)
    {
        super(frame);
        initGUI();
        paintPanel();
    }

    /**
     * Turns on the gradient background of mainPanel. It uses the session's "gradient" parameter,
     * cast to PzGradient, or the default gradient when the parameter is absent.
     */
    private void paintPanel()
    {
        this.mainPanel.setPaintGradient(true);
        if (this.getSession().getParameter("gradient") != null)
        {
            this.mainPanel.setGradient((PzGradient) this.getSession().getParameter("gradient"));
        }
        else
        {
            this.mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }

    }

    protected void initGUI()
    {
        try
        {
            setTitle("Izbor obračuna");

            {
                mainPanel = new PzPanel();
                // One column with three rows: row 1 holds the label and field, and row 2 holds the
                // button, taking all extra height through its 1.0 weight.
                GridBagLayout mainPanelLayout = new GridBagLayout();
                mainPanelLayout.columnWidths = new int[] { 7 };
                mainPanelLayout.rowHeights = new int[] { 21, 87, 7 };
                mainPanelLayout.columnWeights = new double[] { 0.1 };
                mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 1.0 };
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(mainPanelLayout);
                {
                    pnlCenter = new PzPanel();
                    GridBagLayout pnlCenterLayout = new GridBagLayout();
                    mainPanel.add(pnlCenter, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlCenterLayout.rowWeights = new double[] { 0.1, 0.0, 0.1 };
                    pnlCenterLayout.rowHeights = new int[] { 20, 24, 7 };
                    pnlCenterLayout.columnWeights = new double[] { 0.0, 0.0, 5.0, 2.0 };
                    pnlCenterLayout.columnWidths = new int[] { 16, 154, 7, 7 };
                    pnlCenter.setLayout(pnlCenterLayout);
                    pnlCenter.setOpaque(false);
                    {
                        jLabel1 = new JLabel();
                        pnlCenter.add(jLabel1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel1.setText("Procenat ugovorene provizije:");
                    }
                    {
                        iznosProvizijeField = new PzDoubleField();
                        pnlCenter.add(iznosProvizijeField, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 12, 0, 0), 0, 0));
                        iznosProvizijeField.setPreferredSize(new java.awt.Dimension(80, 25));
                        iznosProvizijeField.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                    }

                }
            }
            {
                pnlButtons = new PzPanel();
                GridBagLayout pnlButtonsLayout = new GridBagLayout();
                mainPanel.add(pnlButtons, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pnlButtonsLayout.rowWeights = new double[] { 0.1 };
                pnlButtonsLayout.rowHeights = new int[] { 7 };
                pnlButtonsLayout.columnWeights = new double[] { 0.1, 0.0, 0.1 };
                pnlButtonsLayout.columnWidths = new int[] { 20, 145, 20 };
                pnlButtons.setLayout(pnlButtonsLayout);
                pnlButtons.setOpaque(false);
                {
                    btnOk = new PzButton();
                    pnlButtons.add(btnOk, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    btnOk.setText("OK");
                    btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                        "rs/evvinor/konsignacije/resource/img/check.png")));
                    btnOk.setPreferredSize(new java.awt.Dimension(160, 40));
                    btnOk.setActionCommand("OK");
                    // The dialog is its own listener, so the OK click arrives in actionPerformed
                    // with the command "OK".
                    btnOk.addActionListener(this);
                }

            }
            // pack sizes the window from its components, then setSize replaces that with a fixed
            // 365 by 236 window the user cannot resize.
            pack();
            this.setResizable(false);
            this.setSize(365, 236);
        }
        catch (Exception e)
        {
            // Any exception raised while building the components goes to the shared handler, with
            // this dialog as owner.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The cast assumes the source is a PzButton; btnOk is the only component registered with
        // this listener here.
        PzButton objectSource = (PzButton) e.getSource();
        String actionCommand = objectSource.getActionCommand();
        if (actionCommand.equals("OK"))
        {
            // The value is stored before dispose, so getIzbor can read it after the modal
            // setVisible call returns.
            izborProvizije = iznosProvizijeField.getVal();
            this.dispose();
        }
    }

    /**
     * Otvara modalni dijalog i vraca uneti procenat provizije. Ako vrednost
     * nije uneta vraca null.
     * 
     * @param parent PzDialog - parent za koji se vezuje dijalog
     * @return Double - uneti procenat provizije ili null
     */
    public static Double getIzbor(PzDialog parent)
    {
        PzDialogIzborProvizijeZaStorno dlg = new PzDialogIzborProvizijeZaStorno(parent);
        // Because the dialog is modal, setVisible blocks until the OK handler disposes it or the
        // user closes the window; only then is the static field read.
        dlg.setModal(true);
        dlg.restoreSize();
        dlg.setVisible(true);
        if (izborProvizije == null)
        {
            return null;
        }
        Double result = izborProvizije;
        // Clearing the holder stops a later call from returning this value when that dialog is
        // closed without OK.
        izborProvizije = null;
        return result;
    }

    @Override
    public void setEntity(PzEntity e, Component source)
    {
    }

    /**
     * Gives a GUI builder an instance made through the Boolean constructor, which skips initGUI
     * and paintPanel.
     */
    public static Object getGUIBuilderInstance()
    {
        return new PzDialogIzborProvizijeZaStorno(Boolean.FALSE);
    }

    /**
     * Builds nothing, so mainPanel and the other components stay null on an instance made this
     * way.
     */
    public PzDialogIzborProvizijeZaStorno(Boolean initGUI)
    {
    }
}
