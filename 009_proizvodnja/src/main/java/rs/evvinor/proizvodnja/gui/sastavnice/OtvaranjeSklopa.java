/*
 * Lets the user pick an article and mark it as an assembly by setting its garnitura value to 2 and
 * saving it. The article arrives through setEntity, which fills the code and name fields. The
 * input verifier on the code field then rejects a missing article, one whose unit of measure is
 * GAR, or one already marked with 2. Pressing Potvrdi merges the change in a transaction and adds
 * the article to the table the caller left in the session under "tabela". It then closes the
 * dialog and calls ulaz on the parent dialog.
 */
package rs.evvinor.proizvodnja.gui.sastavnice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.proizvodnja.gui.PzDialogSastavnicaDostavnica;
import rs.evvinor.sifarnici.gui.PzDialogArtikliExtended;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Dijalog za otvaranje nove sastavnice: izabrani artikal se oznacava kao sklop.
 */
public class OtvaranjeSklopa extends PzDialog {

    private PzPanel pnlGlavni;
    private PzPanel pnlFields;
    private PzFieldIndikator indSifra;
    private JLabel lblNaziv;
    private PzTextField tfNazivArtikla;
    private PzTextField tfSifra;
    private JLabel lblSifra;
    private PzButton btnPotvrdi;
    /**
     * Set only by setEntity and read by both the input verifier and the confirm action, so both
     * depend on setEntity having run first.
     */
    private Artikal artikal;
    /**
     * Taken from the session in the constructor; the confirmed article is added to it through
     * insertGUI.
     */
    private PzTable tabela;
    /**
     * The constructor argument cast to PzDialogSastavnicaDostavnica, so any other dialog type
     * fails with a ClassCastException; its ulaz method runs after a successful confirmation.
     */
    private PzDialogSastavnicaDostavnica parent;

    public OtvaranjeSklopa(PzDialog dialog) {

        super(dialog);
        parent = (PzDialogSastavnicaDostavnica) dialog;
        // The components are built before the session table is read and before painting, because
        // paintPanel works on pnlGlavni, which initGUI creates.
        initGUI();
        tabela = (PzTable) getSession().getParameter("tabela");

        paintPanel();
    }

    /**
     * Uses the gradient stored in the session under "gradient" when one is present, otherwise the
     * default gradient.
     */
    private void paintPanel() {
        pnlGlavni.setPaintGradient(true);

        if (getSession().getParameter("gradient") != null) {
            pnlGlavni.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    /**
     * Any exception while building the form goes to PzMysqlExceptionHandler with this dialog as
     * owner instead of being rethrown.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            this.getContentPane().setLayout(thisLayout);
            this.setTitle("OTVARANJE SASTAVNICE");
            {
                pnlGlavni = new PzPanel();
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                pnlGlavni.setPreferredSize(new Dimension(192, 120));
                pnlGlavniLayout.rowWeights = new double[]{0.1, 0.0, 0.0, 0.1};
                pnlGlavniLayout.rowHeights = new int[]{7, 53, 36, 7};
                pnlGlavniLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout.columnWidths = new int[]{7, 7, 7, 7};
                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    pnlFields = new PzPanel();
                    GridBagLayout pnlFieldsLayout = new GridBagLayout();
                    // pnlFields spans all four rows and columns of pnlGlavni, so the outer grid
                    // only frames it.
                    pnlGlavni.add(pnlFields, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlFieldsLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.rowHeights = new int[]{33, 25, 25, 7};
                    pnlFieldsLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.columnWidths = new int[]{116, 115, 118, 7};
                    pnlFields.setLayout(pnlFieldsLayout);
                    pnlFields.setOpaque(false);

                    {
                        lblSifra = new JLabel();
                        pnlFields.add(lblSifra, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 30, 0, 0), 0, 0));
                        lblSifra.setText("Šifra sklopa");
                    }
                    {
                        tfSifra = new PzTextField();
                        pnlFields.add(tfSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        tfSifra.setFKField(Artikal.class, PzDialogArtikliExtended.class, true, null);
                        // Returning false keeps focus in the code field, as Swing input
                        // verification does, until an acceptable article has been chosen.
                        tfSifra.setInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent input) {
                                
                                if (artikal == null) {
                                    return false;
                                }
                                // Each rejection clears both text fields. The GAR test comes
                                // first, so a GAR article gets that message even if it is also
                                // marked 2.
                                if (artikal.getJedMere().equals("GAR")){
                                    PzSwingUtility.showErrorMessage(OtvaranjeSklopa.this,
                                            "Artikal je garnitura! Molim izaberite drugi artikal.");
                                    tfSifra.setText("");
                                    tfNazivArtikla.setText("");
                                    return false;
                                }
                                else if (artikal.getGarnitura() == 2) {
                                    PzSwingUtility.showErrorMessage(OtvaranjeSklopa.this,
                                            "Artikal je vec ubačen u bazu kao sklop artikala");
                                    tfSifra.setText("");
                                    tfNazivArtikla.setText("");
                                    return false;
                                }
                                
                                
                                return true;
                            }
                        });
                    }
                    {
                        tfNazivArtikla = new PzTextField();
                        pnlFields.add(tfNazivArtikla, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Not focusable because the name is for display only and is filled by
                        // setEntity.
                        tfNazivArtikla.setFocusable(false);
                    }
                    {
                        btnPotvrdi = new PzButton();
                        pnlFields.add(btnPotvrdi, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setBounds(195, 12, 133, 30);

                        btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                        btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new Dimension(115, 33));
                        btnPotvrdi.setActionCommand("potvrdi");
                        // Clicks arrive at actionPerformed, which acts only on the "potvrdi"
                        // command.
                        btnPotvrdi.addActionListener(this);
                    }
                    {
                        lblNaziv = new JLabel();
                        pnlFields.add(lblNaziv, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        lblNaziv.setText("Naziv sklopa");
                    }
                    {
                        indSifra = new PzFieldIndikator();
                        pnlFields.add(indSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 2, 0), 0, 0));
                        // Attaches indSifra, placed to the right of the code field, as that
                        // field's state indicator.
                        tfSifra.setStateIndikator(indSifra);
                    }
                }
            }
            pack();
            // setSize after pack replaces the packed size with a fixed one, and the dialog cannot
            // be resized.
            this.setSize(424, 206);
            this.setResizable(false);
            // Resource injection runs last so it reaches every component added above.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        final String actionCommand = button.getActionCommand();
        // A fresh EntityManager is taken on every action and closed in finally, whatever the
        // command or outcome.
        final EntityManager em = PzEntityManager.getEm();

        try {
            if (actionCommand.equals("potvrdi")) {
                // garnitura is set and merged inside one transaction, and the table is updated and
                // the dialog closed only after commit. If artikal is still null or the commit
                // fails, the catch rolls back the active transaction, reports the error, and the
                // dialog stays open.
                em.getTransaction().begin();
                artikal.setGarnitura((short) 2);
                em.merge(artikal);
                em.getTransaction().commit();
                tabela.insertGUI(artikal);
                this.dispose();
                // ulaz on the parent runs after dispose, so the parent continues once this dialog
                // is gone.
                parent.ulaz();
            }
        } catch (Exception e1) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }

            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }
    
    
    /**
     * Receives the chosen entity. A null entity is ignored and leaves any earlier article and
     * field values in place. A non-Artikal entity causes a ClassCastException, which goes to the
     * handler.
     */
    public void setEntity(PzEntity entity, Component callerDialog) {
        
        try {
            if (entity == null) {
                return;
            }

            artikal = (Artikal) entity;
            tfSifra.setVal(artikal.getSfrProizvod());
            tfNazivArtikla.setVal(artikal.getNaziv());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }    
    
}
