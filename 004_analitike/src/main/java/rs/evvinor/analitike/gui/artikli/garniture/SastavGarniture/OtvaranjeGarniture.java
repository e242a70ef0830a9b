/*
 * Marks an existing article as a set by setting its garnitura flag to 1, then shows it in the
 * table found in the session. The constructor builds the form and reads that table from session
 * parameter "tabela". setEntity stores the chosen article and shows its code and name. The code
 * field's verifier rejects an article whose flag is already 1 and clears the choice. On confirm,
 * actionPerformed writes the flag in one transaction and adds the article to the table only after
 * the commit.
 */
package rs.evvinor.analitike.gui.artikli.garniture.SastavGarniture;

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
import rs.evvinor.sifarnici.gui.PzDialogArtikliExtended;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Dijalog za oznacavanje postojeceg artikla kao garniture
 *
 */
public class OtvaranjeGarniture extends PzDialog {

    private PzPanel pnlGlavni;
    private PzPanel pnlFields;
    private PzFieldIndikator indSifra;
    private JLabel lblNaziv;
    private PzTextField tfNazivArtikla;
    private PzTextField tfSifra;
    private JLabel lblSifra;
    private PzButton btnPotvrdi;
    /**
     * The article chosen through setEntity. It is null before any choice and again after the
     * verifier rejects one.
     */
    private Artikal artikal;
    /**
     * Table from the session; it receives the article only after a successful commit.
     */
    private PzTable tabela;

    /*
     * Glavni konstruktor
     */
    public OtvaranjeGarniture(PzDialog dialog) {
        super(dialog);
        initGUI();

        // Read after initGUI; nothing in initGUI needs it.
        tabela = (PzTable) getSession().getParameter("tabela");
    }

    /**
     * AUTO-GENERATED Inicijalizuje komponente.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("OTVARANJE GARNITURE");

            pnlGlavni = new PzPanel();
            pnlGlavni.setPaintGradient(true);
            GridBagLayout pnlGlavniLayout = new GridBagLayout();
            getContentPane().add(pnlGlavni, BorderLayout.CENTER);
            // The dialog size set after pack overrides this preferred size.
            pnlGlavni.setPreferredSize(new Dimension(192, 120));
            pnlGlavniLayout.rowWeights = new double[]{0.1, 0.0, 0.0, 0.1};
            pnlGlavniLayout.rowHeights = new int[]{7, 53, 36, 7};
            pnlGlavniLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
            pnlGlavniLayout.columnWidths = new int[]{7, 7, 7, 7};
            pnlGlavni.setLayout(pnlGlavniLayout);

            {
                pnlFields = new PzPanel();
                GridBagLayout pnlFieldsLayout = new GridBagLayout();
                pnlGlavni.add(pnlFields, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pnlFieldsLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                pnlFieldsLayout.rowHeights = new int[]{33, 25, 25, 7};
                pnlFieldsLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                pnlFieldsLayout.columnWidths = new int[]{116, 115, 118, 7};
                pnlFields.setLayout(pnlFieldsLayout);
                pnlFields.setOpaque(false);

                // In the pnlFields grid, column 0 holds the labels, column 1 the inputs and column
                // 2 the indicator. Rows 1 to 3 hold code, name and the button.
                lblSifra = new JLabel();
                pnlFields.add(lblSifra, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 30, 0, 0), 0, 0));
                lblSifra.setName("lblSifra");
                {
                    tfSifra = new PzTextField();
                    pnlFields.add(tfSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    tfSifra.setFKField(Artikal.class, PzDialogArtikliExtended.class, true, null);
                    tfSifra.setCustomInputVerifier(new InputVerifier() {

                        @Override
                        public boolean verify(JComponent input) {
                            PzField field = (PzField) input;

                            // Only an article whose flag is already 1 is rejected; with no article
                            // yet, or a flag of 0, the field passes. On rejection the field is
                            // marked invalid, and code, name and artikal are all cleared so no old
                            // choice is left to save.
                            if (artikal != null && artikal.getGarnitura() == 1) {
                                PzSwingUtility.showErrorMessage(OtvaranjeGarniture.this, "Artikal je vec ubačen u bazu garnitura");
                                field.setState(PzFieldIndikator.STATE_INVALID);
                                tfSifra.setText("");
                                tfNazivArtikla.setText("");
                                artikal = null;
                                return false;
                            }

                            return true;
                        }
                    });
                }
                tfNazivArtikla = new PzTextField();
                // The name spans two columns and is display-only, filled by setEntity.
                pnlFields.add(tfNazivArtikla, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                tfNazivArtikla.setFocusable(false);
                {
                    btnPotvrdi = new PzButton();
                    // With NONE fill the button keeps its preferred size of 115 by 33 instead of
                    // stretching across the column.
                    pnlFields.add(btnPotvrdi, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    btnPotvrdi.setText("Potvrdi");
                    btnPotvrdi.setBounds(195, 12, 133, 30);
                    btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                    btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                    btnPotvrdi.setPreferredSize(new Dimension(115, 33));
                    btnPotvrdi.setActionCommand("potvrdi");
                    btnPotvrdi.addActionListener(this);
                }
                lblNaziv = new JLabel();
                pnlFields.add(lblNaziv, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                lblNaziv.setName("lblNaziv");
                {
                    indSifra = new PzFieldIndikator();
                    pnlFields.add(indSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 2, 0), 0, 0));
                }
            }
            // The code field reports its validation state to the indicator beside it.
            tfSifra.setStateIndikator(indSifra);

            pack();
            this.setSize(424, 206);
            this.setResizable(false);
            // Label texts come from the resource map, matched by the names given with setName.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        // A new EntityManager is opened for each button event and closed in finally on every path.
        EntityManager em = PzEntityManager.getEm();

        try {
            if (actionCommand.equals("potvrdi")) {
                em.getTransaction().begin();

                // The flag is set on the stored instance and merged; the cast matches the short
                // value the verifier compares with 1.
                artikal.setGarnitura((short) 1);

                em.merge(artikal);

                em.getTransaction().commit();
                // Because the article is added here only after commit, a failed save never shows
                // up in the table.
                tabela.insertGUI(artikal);

                dispose();
            }
        } catch (Exception e1) {
            // Rollback happens only while the transaction is still open, which is the case when
            // begin, merge or commit failed.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }

    public void setEntity(PzEntity entity, Component component) {
        try {
            // A null entity is ignored and the earlier choice is kept. Any other entity is cast to
            // Artikal and shown in both fields.
            if (entity == null) {
                return;
            }

            this.artikal = (Artikal) entity;
            tfSifra.setVal(artikal.getSfrProizvod());
            tfNazivArtikla.setVal(artikal.getNaziv());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Samo za GUI builder, bez inicijalizacije komponenti.
     */
    public static Object getGUIBuilderInstance() {
        return new OtvaranjeGarniture(Boolean.FALSE);
    }

    /**
     * This constructor skips initGUI and the session read, so all fields stay null;
     * getGUIBuilderInstance uses it.
     */
    public OtvaranjeGarniture(Boolean initGUI) {
    }
}
