/*
 * Lets the user add a component article to the set article found in the session and give the
 * quantity it counts in the set. The constructor builds the form, then reads the set and the parts
 * table from the session. setEntity stores the chosen component and shows its code and name. The
 * field verifiers reject an empty code, the set's own code, a pair already stored, and a quantity
 * that is not above zero. On confirm, actionPerformed builds one link row keyed by set code and
 * component code, passes it to the table, attaches it to the component, and saves both articles in
 * one transaction.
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
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalgarnitura;
import rs.evvinor.db.entity.ArtikalgarnituraPK;
import rs.evvinor.sifarnici.gui.PzDialogArtikliExtended;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Dijalog za uspostavljanje veze izmedju dva artikla
 *
 */
public class DodavanjeKomponente extends PzDialog {

    private static final long serialVersionUID = -3740379595715085827L;
    private PzPanel pnlGlavni;
    private PzPanel pnlFields;
    private PzDoubleField tfKolicina;
    private PzFieldIndikator indKoeficijent;
    private JLabel lblNaziv;
    private PzFieldIndikator indSifra;
    private JLabel lblKolicina;
    private PzTextField tfNaziv;
    private PzTextField tfSifra;
    private JLabel lblSifra;
    private PzButton btnPotvrdi;
    //Entiteti koje zelim da spojim
    private Artikal artikal;
    /**
     * The set that the component is added to, read from session parameter "artikal"; its code is
     * the first half of every link key.
     */
    private Artikal artikalCelina;
    /**
     * Parts table from session parameter "tabela"; the new link is inserted through it, and the
     * insert is confirmed there only after the database commit.
     */
    private PzTable tabela;

    /*
     * Glavni konstruktor
     */
    public DodavanjeKomponente(PzDialog dialog) {
        super(dialog);
        initGUI();

        // These are read after initGUI. The verifiers built there can still use them because
        // verifiers only run later, when the user leaves a field.
        artikalCelina = (Artikal) getSession().getParameter("artikal");
        tabela = (PzTable) getSession().getParameter("tabela");

        tfKolicina.setDecimalFormat(PzFormatFactory.getGarKoefUgradnjeFormat());
    }

    /**
     * AUTO-GENERATED Inicijalizuje komponente.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("DODAVENJA KOMPONENTE");

            pnlGlavni = new PzPanel();
            pnlGlavni.setPaintGradient(true);
            GridBagLayout pnlGlavniLayout = new GridBagLayout();
            getContentPane().add(pnlGlavni, BorderLayout.CENTER);
            pnlGlavniLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
            pnlGlavniLayout.rowHeights = new int[]{44, 67, 38, 7};
            pnlGlavniLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
            pnlGlavniLayout.columnWidths = new int[]{7, 7, 7, 7};
            pnlGlavni.setLayout(pnlGlavniLayout);

            {
                pnlFields = new PzPanel();
                GridBagLayout pnlFieldsLayout = new GridBagLayout();
                // pnlFields spans all four cells of the main grid from (0,0), so it fills the
                // whole dialog.
                pnlGlavni.add(pnlFields, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pnlFieldsLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
                pnlFieldsLayout.rowHeights = new int[]{29, 25, 27, 25, 7};
                pnlFieldsLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
                pnlFieldsLayout.columnWidths = new int[]{17, 126, 134, 170, 7};
                pnlFields.setLayout(pnlFieldsLayout);
                pnlFields.setOpaque(false);

                // In the pnlFields grid, column 1 holds the labels, column 2 the inputs and column
                // 3 the state indicators. Rows 1 to 4 hold code, name, quantity and the button,
                // and row 0 and column 0 are empty margins.
                lblSifra = new JLabel();
                pnlFields.add(lblSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
                lblSifra.setName("lblSifra");
                {
                    tfSifra = new PzTextField();
                    pnlFields.add(tfSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    tfSifra.setFKField(Artikal.class, PzDialogArtikliExtended.class, true, null);
                    tfSifra.setInputVerifier(new InputVerifier() {

                        @Override
                        public boolean verify(JComponent input) {
                            // The checks run in order and stop at the first failure: empty code,
                            // the set's own code, then an existing link. A false return keeps
                            // focus in the field, as the Swing InputVerifier contract requires.
                            if (tfSifra.getVal().equals("")) {
                                PzSwingUtility.showErrorMessage(DodavanjeKomponente.this, "Ne možete napustiti polje dokle god unos nije validan. Ukoliko želite da prekinete unos stisnite ESC.");
                                return false;
                            } else if (tfSifra.getVal().equals(artikalCelina.getSfrProizvod())) {
                                PzSwingUtility.showErrorMessage(DodavanjeKomponente.this, "Šifra komponente ne može da bude jednaka šifri garniture");
                                tfSifra.requestFocus();
                                tfNaziv.setText("");
                                return false;
                            }
                            //Da li je vec komponenta u sastavu garniture
                            EntityManager emProvera = PzEntityManager.getEm();
                            Artikalgarnitura artGar;
                            try {
                                // The key is (set code, code of the article stored by setEntity);
                                // find returns null when no such link is stored yet.
                                artGar = emProvera.find(Artikalgarnitura.class, new ArtikalgarnituraPK(artikalCelina.getSfrProizvod(), artikal.getSfrProizvod()));
                            } finally {
                                emProvera.close();
                            }
                            if (artGar != null) {
                                PzSwingUtility.showErrorMessage(DodavanjeKomponente.this, "Šifra komponente je VEĆ u strukturi garniture");
                                tfSifra.requestFocus();
                                tfNaziv.setText("");
                                return false;
                            }
                            return true;
                        }
                    });
                }
                tfNaziv = new PzTextField();
                pnlFields.add(tfNaziv, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 0, 2, 0), 0, 0));
                // The name field is display-only: it is filled by setEntity and cleared whenever
                // the code is rejected.
                tfNaziv.setFocusable(false);
                lblKolicina = new JLabel();
                pnlFields.add(lblKolicina, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
                lblKolicina.setName("lblKolicina");
                {
                    tfKolicina = new PzDoubleField();
                    pnlFields.add(tfKolicina, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    tfKolicina.setInputVerifier(new InputVerifier() {

                        @Override
                        public boolean verify(JComponent input) {
                            PzField field = (PzField) input;

                            // A quantity of 0 or a negative value returns false and sets no state
                            // here. Any positive value, such as 1.5, marks the field valid.
                            if (tfKolicina.getVal() <= 0) {
                                return false;
                            } else {
                                field.setState(PzFieldIndikator.STATE_VALID);
                            }

                            return true;
                        }
                    });
                }
                {
                    btnPotvrdi = new PzButton();
                    pnlFields.add(btnPotvrdi, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    btnPotvrdi.setText("Potvrdi");
                    btnPotvrdi.setBounds(195, 12, 133, 30);
                    btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                    btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                    btnPotvrdi.setPreferredSize(new Dimension(115, 33));
                    btnPotvrdi.setActionCommand("potvrdi");
                    // The dialog is its own listener, and actionPerformed acts only on the
                    // "potvrdi" command.
                    btnPotvrdi.addActionListener(this);
                }
                lblNaziv = new JLabel();
                pnlFields.add(lblNaziv, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                lblNaziv.setName("lblNaziv");
                {
                    indSifra = new PzFieldIndikator();
                    pnlFields.add(indSifra, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 2, 0), 0, 0));
                }
                {
                    indKoeficijent = new PzFieldIndikator();
                    pnlFields.add(indKoeficijent, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
                }
            }
            // Each field reports its validation state to the indicator beside it in column 3.
            tfSifra.setStateIndikator(indSifra);
            tfKolicina.setStateIndikator(indKoeficijent);

            pack();
            // The fixed size set after pack replaces the packed size.
            this.setSize(534, 225);
            this.setResizable(false);
            // Label texts are not set in code. The resource map injects them by the names given
            // with setName, so renaming a label needs a matching resource key.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // A failure while building is passed to the shared handler, and the dialog may then be
            // only partly built.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Every field must pass validation first; otherwise nothing is opened or saved.
        if (!pnlFields.validateForm(true)) {
            return;
        }

        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        // The EntityManager is opened before the command is checked; finally closes it on every
        // path.
        EntityManager em = PzEntityManager.getEm();

        try {
            if (actionCommand.equals("potvrdi")) {
                // One transaction covers the table insert and both merges, so a failure in any of
                // them is rolled back together.
                em.getTransaction().begin();

                // Either article may arrive without a collection. An empty Vector is put in its
                // place so the adds that follow cannot hit null.
                if (artikalCelina.getDeloviGarniture() == null) {
                    artikalCelina.setDeloviGarniture(new Vector<Artikalgarnitura>());
                }
                if (artikal.getGarniture() == null) {
                    artikal.setGarniture(new Vector<Artikalgarnitura>());
                }

                Artikalgarnitura art = new Artikalgarnitura();
                // The key uses the same pair the code verifier checked. For set "1001" and
                // component "2002" it is ("1001", "2002").
                art.setId(new ArtikalgarnituraPK(artikalCelina.getSfrProizvod(), artikal.getSfrProizvod()));
                art.setDeo(artikal);
                art.setGarnitura(artikalCelina);

                art.setKolicina(tfKolicina.getVal());

                // The insert runs with the open em, inside the transaction begun above.
                tabela.insert(art, em);

                // The set's list of parts is the table's list, so tabela.insert already added the
                // new link there; only the part's list of sets receives it here.
                artikal.getGarniture().add(art);

                // Both ends of the link are merged in the same transaction.
                em.merge(artikalCelina);
                em.merge(artikal);

                em.getTransaction().commit();
                // The table's insert is confirmed only after the commit succeeds. If the commit
                // throws, this line and dispose are skipped and the dialog stays open.
                tabela.commitInsert();

                dispose();
            }
        } catch (Exception e1) {
            // Rollback happens only while the transaction is still open; a failure after commit
            // has nothing left to undo.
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
            // Artikal and becomes the component, and a failed cast goes to the handler.
            if (entity == null) {
                return;
            }

            this.artikal = (Artikal) entity;
            tfSifra.setVal(artikal.getSfrProizvod());
            tfNaziv.setVal(artikal.getNaziv());

        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Samo za GUI builder, bez inicijalizacije komponenti.
     */
    public static Object getGUIBuilderInstance() {
        return new DodavanjeKomponente(Boolean.FALSE);
    }

    /**
     * This constructor skips initGUI and the session reads, so every component and entity field
     * stays null, and actionPerformed or setEntity cannot run on such an instance.
     */
    public DodavanjeKomponente(Boolean initGUI) {
    }
}
