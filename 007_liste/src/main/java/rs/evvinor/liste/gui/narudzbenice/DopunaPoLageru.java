/*
 * Fills the order document taken from the session ("lista") with items built from the current
 * stock of the session's working unit ("rj"). The user picks one of five options in a radio group:
 * all stock, or stock limited to one model, PDV tariff group, goods group or producer. The radio
 * listener shows only the input field for the chosen filter. The lookup fields hand the chosen
 * entity back through setEntity, which stores it for dopuniti. Pressing "Potvrdi" runs dopuniti
 * and a commit in one transaction on a SwingWorker; on success the shared table's commitInsert is
 * called and the dialog is disposed.
 */
package rs.evvinor.liste.gui.narudzbenice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.ArtikallistaPK;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Model;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.liste.ListaUtil;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogModeli;
import rs.evvinor.sifarnici.gui.PzDialogRobneGrupe;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;

public class DopunaPoLageru extends PzDialog {

    private PzPanelHeader header;
    private PzPanel panel;
    private PzTextField tfTip;
    private JLabel jlTarifa;
    private PzTextField tfTarifa;
    private PzTextField tfRGR;
    private PzTextField tfProizvodjac;
    private PzRadioGroup radioGroup;
    private PzPanel panelButtons;
    private PzButton btnOk;
    /**
     * Read from the session once, at construction. Every generated item takes its list id and
     * ordinal from this document and is appended to its item collection.
     */
    private final Lista narudzbenica = (Lista) getSession().getParameter("lista");
    /**
     * Table taken from the session. Each new item is inserted into it inside the transaction, and
     * commitInsert is called only after that transaction has committed.
     */
    private final PzTable table;
    private JLabel jlTip;
    /**
     * Working unit whose code restricts every one of the five stock queries.
     */
    private final Radnajedinica rj = (Radnajedinica) getSession().getParameter("rj");
    private JLabel jlRGR;

    /**
     * The four filter entities are written only by setEntity and hold null until a lookup supplies
     * one; dopuniti reads only the one that matches the selected option.
     */
    private Tarifnagrupa tarGrupa;
    private JLabel jlProizv;
    private Komitent proizvodjac;
    private Robnagrupa robnaGrupa;
    private Model model;
    /**
     * A new entity manager is opened for each confirmation and kept here so that either done or
     * thisWindowClosing can close it.
     */
    private EntityManager em;

    public DopunaPoLageru(PzDialog dialog) {
        super(dialog);
        this.table = (PzTable) getSession().getParameter("tabela");
        initGUI();
    }

    protected void initGUI() {
        BorderLayout blayout = new BorderLayout();
        setLayout(blayout);
        setTitle("Dopuna dokumenta po lageru");
        {
            // main panel //
            panel = new PzPanel();
            panel.setPaintGradient(true);
            GridBagLayout panelLayout1 = new GridBagLayout();
            GridBagLayout panelLayout = new GridBagLayout();
            panelLayout.rowWeights = new double[]{0, 0, 0, 0, 0, 0};
            panelLayout.rowHeights = new int[]{0, 25, 24, 25, 0, 49};
            panelLayout.columnWeights = new double[]{0, 0, 0, 1, 1, Double.MIN_VALUE};
            panelLayout.columnWidths = new int[]{31, 185, 20, 0, 100, 20};
            this.getContentPane().add(panel, BorderLayout.CENTER);
            panelLayout1.rowWeights = new double[]{0.1, 0.1, 0.1, 0, 0.1, 0.1};
            panelLayout1.rowHeights = new int[]{7, 7, 7, 7, 7, 7};
            panelLayout1.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
            panelLayout1.columnWidths = new int[]{7, 7, 7, 7, 20, 7};


            // The panel uses panelLayout1; every child is placed by the explicit constraints
            // passed to add.
            panel.setLayout(panelLayout1);
            {
                // The index of the selected option (0 to 4) picks the query branch in dopuniti.
                // Index 0 shows no filter field.
                radioGroup = createRadioGroup();
                radioGroup.setSelectedIndex(0);
                radioGroup.setOpaque(false);
                GridBagConstraints gbc_pzRadioGroupIntervalKonta = new GridBagConstraints();
                gbc_pzRadioGroupIntervalKonta.gridheight = 4;
                gbc_pzRadioGroupIntervalKonta.insets = new Insets(0, 5, 5, 5);
                gbc_pzRadioGroupIntervalKonta.fill = GridBagConstraints.BOTH;
                gbc_pzRadioGroupIntervalKonta.gridx = 1;
                gbc_pzRadioGroupIntervalKonta.gridy = 1;
                // The group spans columns 0 to 2 and rows 1 to 3, leaving columns 3 and 4 for the
                // single visible filter label and field.
                panel.add(radioGroup, new GridBagConstraints(0, 1, 3, 3, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
                // A selection change fires a deselection for the old option and a selection for
                // the new one. Only the selection is handled, so visibility follows the new value.
                // The compared strings must match the labels in createRadioGroup exactly, or that
                // option toggles nothing.
                radioGroup.addRadioGroupListener(new PzRadioGroupListener() {

                    @Override
                    public void selectionChanged(PzRadioGroupEvent evt) {
                        // ignore the deselection event
                        if (evt.getStateChange() == ItemEvent.DESELECTED) {
                            return;
                            }
                        if (evt.getValue().equals("Klasična")) {
                            jlProizv.setVisible(false);
                            jlRGR.setVisible(false);
                            jlTarifa.setVisible(false);
                            jlTip.setVisible(false);

                            tfProizvodjac.setVisible(false);
                            tfRGR.setVisible(false);
                            tfTarifa.setVisible(false);
                            tfTip.setVisible(false);

                        } else if (evt.getValue().equals("Za odredjeni tip")) {
                            jlProizv.setVisible(false);
                            jlRGR.setVisible(false);
                            jlTarifa.setVisible(false);
                            jlTip.setVisible(true);

                            tfProizvodjac.setVisible(false);
                            tfRGR.setVisible(false);
                            tfTarifa.setVisible(false);
                            tfTip.setVisible(true);
                        } else if (evt.getValue().equals("Ista tarifa")) {
                            jlProizv.setVisible(false);
                            jlRGR.setVisible(false);
                            jlTarifa.setVisible(true);
                            jlTip.setVisible(false);

                            tfProizvodjac.setVisible(false);
                            tfRGR.setVisible(false);
                            tfTarifa.setVisible(true);
                            tfTip.setVisible(false);
                        } else if (evt.getValue().equals("Ista robna grupa")) {
                            jlProizv.setVisible(false);
                            jlRGR.setVisible(true);
                            jlTarifa.setVisible(false);
                            jlTip.setVisible(false);

                            tfProizvodjac.setVisible(false);
                            tfRGR.setVisible(true);
                            tfTarifa.setVisible(false);
                            tfTip.setVisible(false);
                        } else if (evt.getValue().equals("Isti proizvodjac")) {
                            jlProizv.setVisible(true);
                            jlRGR.setVisible(false);
                            jlTarifa.setVisible(false);
                            jlTip.setVisible(false);

                            tfProizvodjac.setVisible(true);
                            tfRGR.setVisible(false);
                            tfTarifa.setVisible(false);
                            tfTip.setVisible(false);
                        }
                    }
                });
                {
                    jlTip = new JLabel();
                    jlTip.setText("Tip");
                    GridBagConstraints gbc_lblP = new GridBagConstraints();
                    gbc_lblP.anchor = GridBagConstraints.EAST;
                    gbc_lblP.insets = new Insets(0, 0, 5, 5);
                    gbc_lblP.gridx = 3;
                    gbc_lblP.gridy = 1;
                    // All four label/field pairs go into the same cells (3,3) and (4,3). They
                    // overlay each other, and the listener keeps at most one pair visible.
                    panel.add(jlTip, new GridBagConstraints(3, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
                    jlTip.setVisible(false);
                }
                {
                    tfTip = new PzTextField();
                    panel.add(tfTip, new GridBagConstraints(4, 3, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                    tfTip.setVisible(false);
                    tfTip.setMaxLength(5);
                    // The field is bound to Model and its lookup dialog, with the given error text
                    // for an unknown code; setEntity accepts Model instances and stores them for
                    // option 1.
                    tfTip.setFKField(Model.class, PzDialogModeli.class, true, "Neispravna oznaka modela!");
                }
                {
                    jlTarifa = new JLabel();
                    panel.add(jlTarifa, new GridBagConstraints(3, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                    jlTarifa.setText("Tarifa");
                    jlTarifa.setVisible(false);
                }
                {
                    tfTarifa = new PzTextField();
                    panel.add(tfTarifa, new GridBagConstraints(4, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                    tfTarifa.setVisible(false);
                    tfTarifa.setMaxLength(3);
                    // Tariff codes are limited to 3 characters and bound to Tarifnagrupa with its
                    // lookup dialog; option 2 uses the stored group's code.
                    tfTarifa.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, true, "Uneta tarifna grupa nije nađena!");
                }

                jlRGR = new JLabel("Robna grupa");
                GridBagConstraints gbc_label = new GridBagConstraints();
                gbc_label.insets = new Insets(0, 0, 5, 5);
                gbc_label.gridx = 3;
                gbc_label.gridy = 3;
                panel.add(jlRGR, new GridBagConstraints(3, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                jlRGR.setVisible(false);
                {
                    tfRGR = new PzTextField();
                    panel.add(tfRGR, new GridBagConstraints(4, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                    tfRGR.setVisible(false);
                    tfRGR.setMaxLength(3);
                    // Goods group codes are limited to 3 characters; option 3 filters articles by
                    // the stored group's code.
                    tfRGR.setFKField(Robnagrupa.class, PzDialogRobneGrupe.class, true, "Uneta robna grupa nije nađena!");
                }
                {
                    jlProizv = new JLabel("Proizvodjac");
                    GridBagConstraints gbc_label1 = new GridBagConstraints();
                    gbc_label1.insets = new Insets(0, 0, 5, 5);
                    gbc_label1.gridx = 3;
                    gbc_label1.gridy = 4;
                    panel.add(jlProizv, new GridBagConstraints(3, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
                    jlProizv.setVisible(false);
                }
                {
                    tfProizvodjac = new PzTextField();
                    panel.add(tfProizvodjac, new GridBagConstraints(4, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                    tfProizvodjac.setVisible(false);
                    // Unlike the other three fields, the producer field sets no maximum length and
                    // passes null for the error message.
                    tfProizvodjac.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                }
                {
                    panelButtons = new PzPanel();
                    panel.add(panelButtons, new GridBagConstraints(0, 5, 5, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

                    btnOk = new PzButton();
                    panelButtons.add(btnOk);
                    btnOk.setText("Potvrdi");
                    btnOk.setActionCommand("potvrdi");
                    btnOk.setPreferredSize(new Dimension(80, 30));
                    // The dialog itself listens to the button; actionPerformed acts only on the
                    // command "potvrdi".
                    btnOk.addActionListener(this);
                }
                header = new PzPanelHeader();
                panel.add(header, new GridBagConstraints(0, 0, 5, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                header.setTitle("Dopuna po lageru");
            }
            this.pack();
            // The size is fixed after pack and resizing is disabled, so the overlaid filter fields
            // keep the same cell sizes whichever one is shown.
            this.setSize(414, 264);
            this.setResizable(false);

            // Resource injection runs after every component has been added, so resources can reach
            // all of them.
            Application.getInstance().getContext().getResourceMap(getClass()).
                    injectComponents(getContentPane());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast assumes every registered action source is a PzButton; only btnOk is registered
        // here.
        String actionCommand = ((PzButton) e.getSource()).getActionCommand();
        if (actionCommand.equals("potvrdi")) {
            em = PzEntityManager.getEm();
            // The status dialog is hidden in done only on failure; on success the whole dialog is
            // disposed instead.
            PzWorkerDialog.showStatus("Molimo sačekajte...", this);
            SwingWorker<Object, Object> sw = new SwingWorker<Object, Object>() {

                @Override
                protected Object doInBackground () throws Exception {
                    // Generating the items and committing share one transaction, so either all new
                    // items and the merged document are stored or, after rollback, none are.
                    em.getTransaction().begin();
                    try {
                        dopuniti(em);
                        em.getTransaction().commit();
                    }
                    catch (Exception ex) {
                        // The rollback is guarded because a failed commit may already have ended
                        // the transaction.
                        if (em.getTransaction().isActive())
                            em.getTransaction().rollback();
                        // Rethrowing makes the failure surface from get() in done.
                        throw ex;
                    }
                    return null;
                }

                @Override
                protected void done () {
                    try {
                        get();
                        table.commitInsert();
                        dispose();
                    }
                    catch (Exception e) {
                        PzMysqlExceptionHandler.handle(e);
                        PzWorkerDialog.hideStatus();
                    }
                    finally {
                        // The entity manager is closed whatever the outcome; thisWindowClosing
                        // checks isOpen before closing it again.
                        em.close();
                    }
                }
            };
            sw.execute();
        }
    }

    /**
     * Each branch builds a native query returning the same nine columns in the same order, which
     * the loop below reads by position. Each query keeps only stock rows whose available quantity
     * (kolicina minus alocKolicina) is not zero. For example, 10 and 4 give 6 and the row is kept,
     * 10 and 10 give 0 and the row is dropped, and 3 and 5 give -2 and the row is kept.
     */
    private void dopuniti (EntityManager em) {
        Query q = null;
        if (radioGroup.getSelectedIndex() == 0) {
            // The LEFT JOIN keeps articles that have no model; for them columns 7 and 8 come back
            // null and the item gets null model fields.
            q = em.createNativeQuery("SELECT s.sfrProizvod, a.dobSifra, a.naziv, a.bliziOpis, a.jedMere, s.prodCena, " +
                    "s.kolicina-s.alocKolicina, m.oznModel, m.naziv FROM Stanje s, Artikal a LEFT JOIN Model m ON a.oznModel = m.oznModel " +
                    "WHERE s.sfrProizvod = a.sfrProizvod and s.kolicina-s.alocKolicina != 0 AND s.oznRj=?1");
            q.setParameter(1, rj.getId().getOznRj());
        }
        else if (radioGroup.getSelectedIndex() == 1) {
            // Same as option 0, further limited to articles whose model code equals the one chosen
            // in tfTip.
            q = em.createNativeQuery("SELECT s.sfrProizvod, a.dobSifra, a.naziv, a.bliziOpis, a.jedMere, s.prodCena, " +
                    "s.kolicina-s.alocKolicina, m.oznModel, m.naziv FROM Stanje s, Artikal a LEFT JOIN Model m ON a.oznModel = m.oznModel " +
                    "WHERE s.sfrProizvod = a.sfrProizvod and s.kolicina-s.alocKolicina != 0 AND s.oznRj=?1" +
                    " and a.oznModel=?2");
            q.setParameter(1, rj.getId().getOznRj());
            q.setParameter(2, model.getOznModel());
        }
        else if (radioGroup.getSelectedIndex() == 2) {
            // The tariff is matched through the TGArtikal link table, and only groups of kind
            // 'PDV' with the chosen code qualify.
            q = em.createNativeQuery("SELECT s.sfrProizvod, a.dobSifra, a.naziv, a.bliziOpis, a.jedMere, s.prodCena, " +
                    "s.kolicina-s.alocKolicina, m.oznModel, m.naziv FROM Stanje s, Tarifnagrupa t, TGArtikal c, Artikal a LEFT JOIN Model m ON a.oznModel = m.oznModel " +
                    "WHERE s.sfrProizvod = a.sfrProizvod and s.kolicina-s.alocKolicina != 0 and s.oznRj=?1 " +
                    "and t.oznVrstaTG='PDV' and t.oznTarGr=c.oznTarGr and c.sfrProizvod=a.sfrProizvod and t.oznTarGr=?2");
            q.setParameter(1, rj.getId().getOznRj());
            q.setParameter(2, tarGrupa.getOznTarGr());
        }
        else if (radioGroup.getSelectedIndex() == 3) {
            // Limits the stock to articles of the chosen goods group code.
            q = em.createNativeQuery("SELECT s.sfrProizvod, a.dobSifra, a.naziv, a.bliziOpis, a.jedMere, s.prodCena, " +
                    "s.kolicina-s.alocKolicina, m.oznModel, m.naziv FROM Stanje s, Artikal a LEFT JOIN Model m ON a.oznModel = m.oznModel " +
                    "WHERE s.sfrProizvod = a.sfrProizvod and s.kolicina-s.alocKolicina != 0 and s.oznRj=?1 " +
                    "AND a.oznRobGr=?2");
            q.setParameter(1, rj.getId().getOznRj());
            q.setParameter(2, robnaGrupa.getOznRobGr());
        }
        else if (radioGroup.getSelectedIndex() == 4) {
            // Limits the stock to articles whose producer code equals the chosen partner's code.
            q = em.createNativeQuery("SELECT s.sfrProizvod, a.dobSifra, a.naziv, a.bliziOpis, a.jedMere, s.prodCena, " +
                    "s.kolicina-s.alocKolicina, m.oznModel, m.naziv FROM Stanje s, Artikal a LEFT JOIN Model m ON a.oznModel = m.oznModel " +
                    "WHERE s.sfrProizvod = a.sfrProizvod and s.kolicina-s.alocKolicina != 0 and s.oznRj=?1 " +
                    "AND a.proizvodjac=?2");
            q.setParameter(1, rj.getId().getOznRj());
            q.setParameter(2, proizvodjac.getSfrKomitent());
        }

        // Each row is an Object[] whose indexes 0 to 8 follow the SELECT list. If no rows come
        // back, no item is added and the document is still merged.
        Vector<Object[]> stavke = (Vector) q.getResultList();
        for (Object[] obj : stavke) {
            String sifra = (String) obj[0];
            String sifraDob = (String) obj[1];
            String naziv = (String) obj[2];
            String bliziOpis = (String) obj[3];
            String jm = (String) obj[4];
            BigDecimal cena = (BigDecimal) obj[5];
            double kolicina = (Double) obj[6];
            String model = (String) obj[7];
            String nazivModela = (String) obj[8];

            // The counter is advanced for each row before use, and its value becomes the second
            // part of the item key together with the list id, giving every new item its own
            // ordinal in the list.
            narudzbenica.setCounter(narudzbenica.getNextRBrojArtikli());

            Artikallista artLista = new Artikallista();
            ArtikallistaPK artPK = new ArtikallistaPK(narudzbenica.getIdLista(), narudzbenica.getCounter());
            artLista.setId(artPK);

            artLista.setSfrProizvod(sifra);
            artLista.setDobSifra(sifraDob);
            artLista.setNaziv(naziv);
            artLista.setBliziOpis(bliziOpis);
            artLista.setJm(jm);
            // The price is passed through BDConverter.getProdCena as a double.
            artLista.setCena(BDConverter.getProdCena(cena.doubleValue()));
            artLista.setKolicina(kolicina);
            // The auxiliary quantity starts equal to the stock quantity. For a list of the
            // "PONUDA" type it is reset to 0 and the item tip is set to "1".
            artLista.setPomKolicina(kolicina);
            artLista.setOznModel(model);
            artLista.setNazivModel(nazivModela);
            if (narudzbenica.getTip().equals(ListaUtil.getTipListe("PONUDA"))) {
                artLista.setPomKolicina(0.0);
                artLista.setTip("1");
            }
            // Both sides of the relation are set, so the item points to the document and the
            // document's collection holds the item before the merge.
            artLista.setLista(narudzbenica);
            narudzbenica.getArtikallistas().add(artLista);

            // The row is added to the shared table with the same entity manager, inside the open
            // transaction.
            table.insert(artLista, em);
        }
        // Merges the document, with its grown item collection and advanced counter, into this
        // entity manager so the commit stores them.
        em.merge(narudzbenica);
    }

    /**
     * The order of the labels fixes the indexes that dopuniti branches on and the strings the
     * selection listener compares.
     */
    public static PzRadioGroup createRadioGroup() {
        PzRadioGroup radiogroup = PzRadioGroup.create(new String[]{"Klasična", "Za odredjeni tip", "Ista tarifa",
                "Ista robna grupa", "Isti proizvodjac"});
        radiogroup.setLayoutAxis(SwingConstants.VERTICAL);
        return radiogroup;
    }

    /**
     * Receives entities chosen through the bound fields. Null is ignored, and so is any type other
     * than the four filters. Each match is stored for dopuniti and its code is written back into
     * the corresponding field.
     */
    public void setEntity (PzEntity entity, Component component) {
        if (entity == null)
            return;
        if (entity instanceof Tarifnagrupa) {
            tarGrupa = (Tarifnagrupa) entity;
            tfTarifa.setVal(tarGrupa.getOznTarGr());
        }
        else if (entity instanceof Robnagrupa) {
            this.robnaGrupa = (Robnagrupa) entity;
            tfRGR.setVal(robnaGrupa.getOznRobGr());
        }
        else if (entity instanceof Komitent) {
            proizvodjac = (Komitent) entity;
            tfProizvodjac.setVal(proizvodjac.getSfrKomitent());
        }
        else if (entity instanceof Model) {
            model = (Model) entity;
            tfTip.setVal(model.getOznModel());
        }
    }

    @Override
    protected void thisWindowClosing (WindowEvent evt) {
        // If the dialog is closed while an entity manager is still open, it is closed here before
        // the normal window-closing handling runs.
        if (em != null && em.isOpen())
            em.close();
        super.thisWindowClosing(evt);
    }

}
