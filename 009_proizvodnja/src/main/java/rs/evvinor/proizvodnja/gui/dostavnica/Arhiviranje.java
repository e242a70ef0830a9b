/*
 * Shows a small dialog that archives a delivery note moving goods from an issuing unit to a
 * receiving unit; the note is taken from the session parameter "dostavnica". When the confirm
 * button fires, actionPerformed runs one transaction. In it the note gets its date and comment,
 * and each article line gets cost and sale prices copied from stock. The issuing unit's stock rows
 * are then reduced, the receiving unit's rows are raised or created, and the document manager
 * archives the note. Only after commit is the report shown and both this dialog and its owner
 * closed; a failure rolls back a still-open transaction.
 */
package rs.evvinor.proizvodnja.gui.dostavnica;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.proizvodnja.gui.sastavnice.SastavSklopa;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzGradient;

public class Arhiviranje extends PzDialog {

    private PzPanel mainPanel;
    private PzTextAreaPanel txtAreaKomentar;
    private PzButton btnPotvrdi;
    private PzDateField dfDatumIzrade;
    private JLabel lblDatum;
    /**
     * Set once in the constructor from the session, so a note must be placed there before this
     * dialog is built.
     */
    private final Interniracun dostavnica;
    
    public Arhiviranje(PzDialog dialog) {
        super(dialog);
        initGUI();
        // Read after initGUI, so nothing built in initGUI may touch the note.
        dostavnica = (Interniracun) getSession().getParameter("dostavnica");
        paintPanel();
    }
    
    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        // Uses the session's gradient when one is set, else the default, so all dialogs of a
        // session share one look.
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("ARHIVIRANJE DOSTAVNICE");
            {
                mainPanel = new PzPanel();
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setPreferredSize(new java.awt.Dimension(85, 116));
                // Only rows 3 to 5 carry weight, so extra height goes to the comment area and the
                // button row, not to the date row.
                mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.1, 0.1, 0.1 };
                mainPanelLayout.rowHeights = new int[] { 12, 25, 5, 7, 7, 7 };
                mainPanelLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0 };
                mainPanelLayout.columnWidths = new int[] { 13, 100, 115, 100, 13 };
                mainPanel.setLayout(mainPanelLayout);
                {
                    lblDatum = new JLabel();
                    mainPanel.add(lblDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 0, 0), 0, 0));
                    lblDatum.setText("Datum izrade");
                }
                {
                    dfDatumIzrade = new PzDateField();
                    mainPanel.add(dfDatumIzrade, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    txtAreaKomentar = new PzTextAreaPanel();
                    // The comment area spans the three inner columns and rows 3 and 4, leaving the
                    // outer 13-pixel columns as margins.
                    mainPanel.add(txtAreaKomentar, new GridBagConstraints(1, 3, 3, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    txtAreaKomentar.setBorder(BorderFactory.createTitledBorder("Komentar"));
                    txtAreaKomentar.setOpaque(false);
                }
                {
                    btnPotvrdi = new PzButton();
                    mainPanel.add(btnPotvrdi, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    btnPotvrdi.setText("Potvrdi");
                    btnPotvrdi.setBounds(195, 12, 80, 30);
                    btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
                    btnPotvrdi.setPreferredSize(new java.awt.Dimension(120, 33));
                    // The listener dispatches on the action command, so the command string must
                    // stay equal to the one tested in actionPerformed.
                    btnPotvrdi.addActionListener(this);
                    btnPotvrdi.setActionCommand("potvrdi");
                    btnPotvrdi.setShortcut("Ctrl+W");
                }
            }
            pack();
            // Fixed size set after pack overrides the packed size, and the dialog cannot be
            // resized.
            this.setSize(380, 288);
            this.setResizable(false);
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();

        // The entity manager is taken before the command is checked and is closed in finally on
        // every path, including failures.
        EntityManager em = PzEntityManager.getEm();
        try {
            if (actionCommand.equals("potvrdi")) {
                em.getTransaction().begin();
                // The same field value becomes both the archive date and the document date;
                // azurirajStanje later stamps stock last-entry and last-exit dates from it, so it
                // must be set before that call.
                dostavnica.setDatArh(dfDatumIzrade.getVal());
                dostavnica.setDatum(dfDatumIzrade.getVal());
                dostavnica.setPoruka(txtAreaKomentar.getVal());
                // The note is the issuing unit's document: its row in table dokument, which the
                // article card reads by unit, takes that unit.
                dostavnica.setRadnajedinica(dostavnica.getIzlaznaRJ());
                // Stock is updated before archiving so the line prices filled in there are already
                // on the note when it is archived, all in the same transaction.
                azurirajStanje(dostavnica, em);
                PzDokumentManager.getInstance().arhivirajDokument(dostavnica, true, null, em);
                em.getTransaction().commit();
                // The report is built only after commit, so it shows stored data; a failure here
                // leaves the commit in place.
                PzReportManager.createAndShowReport(this, dostavnica);
                ((SastavSklopa) getParent()).dispose();
                this.dispose();
            }
        } catch (Exception e1) {
            // After a successful commit the transaction is no longer active, so an error from the
            // report or disposal skips the rollback.
            if(em.getTransaction().isActive())
                em.getTransaction().rollback();
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }
    
    /**
     * Stock for an article is keyed by article code and unit; each line's prices are snapshotted
     * from stock before quantities change, and the receiving unit's row is created if absent.
     */
    private void azurirajStanje(Interniracun dostavnica, EntityManager em) {
        for (Artikalinterniracun art : dostavnica.getArtikalinterniracuns()) {
            // The issuing row is used without a null check, so each article is expected to have
            // stock in the issuing unit.
            Stanje stanjeI = em.find(Stanje.class, new StanjePK(art.getSifra(), dostavnica.getIzlaznaRJ()));
            Stanje stanjeU = em.find(Stanje.class, new StanjePK(art.getSifra(), dostavnica.getUlaznaRJ()));
            art.setIzlProsNabCena(stanjeI.getProsNabCena());
            // A receiving unit with no stock row yet records an average purchase price of zero on
            // the line.
            art.setUlProsNabCena(stanjeU == null ? new BigDecimal(0.0) : stanjeU.getProsNabCena());

            // Units kept as "PRODAJNA" take their sale price from stock; any other unit takes the
            // article's planned price.
            if (dostavnica.getIzlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) {
                art.setIzlProdCena(BDConverter.getProdCena(stanjeI.getProdCena()));
            } else {
                art.setIzlProdCena(BDConverter.getPlanskaCena(stanjeI.getArtikal().getCenaPlanska()));
            }
            if (dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) {
                if (stanjeU == null) {
                    art.setUlProdCena(BDConverter.getProdCena(0.0));
                } else {
                    art.setUlProdCena(BDConverter.getProdCena(stanjeU.getProdCena()));
                }
            } else {
                if (stanjeU == null) {
                    art.setUlProdCena(BDConverter.getPlanskaCena(0.0));
                } else {
                    art.setUlProdCena(BDConverter.getPlanskaCena(stanjeU.getArtikal().getCenaPlanska()));
                }
            }

            // Allocated quantity is released only when the global parameter is the string "true";
            // any other value leaves allocation untouched.
            if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                stanjeI.setAlocKolicina(stanjeI.getAlocKolicina() - art.getKolicina());
            }
            // Quantity is subtracted with no lower bound, so the issuing stock can go negative.
            stanjeI.setKolicina(stanjeI.getKolicina() - art.getKolicina());
            stanjeI.setProdCena(new Double(stanjeI.getProdCena()) == null ? art.getIzlCena() : stanjeI.getProdCena());
            stanjeI.setDatZadIzlaza(dostavnica.getDatum());
            stanjeI.setKumIzlaza(stanjeI.getKumIzlaza() + art.getKolicina());
            
            // A new receiving row starts with the line's quantity as both stock and cumulative
            // entries and zero allocation.
            if (stanjeU == null) {
                stanjeU = new Stanje();
                stanjeU.setId(new StanjePK(art.getSifra(), dostavnica.getUlaznaRJ()));
                stanjeU.setAlocKolicina(0.0);
                stanjeU.setKolicina(art.getKolicina());
                stanjeU.setProdCena(art.getUlCena());
                stanjeU.setDatZadUlaza(dostavnica.getDatum());
                stanjeU.setKumUlaza(art.getKolicina());
                // The average purchase price is recalculated only when the receiving unit is kept
                // as "PRNC" and the unit types are V to S, S to S or S to V; a V to V move keeps
                // the existing price.
                if (dostavnica.getIzlaznaRJ().getgTip().equals("V") && dostavnica.getUlaznaRJ().getgTip().equals("S") && dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC") ||
                        dostavnica.getIzlaznaRJ().getgTip().equals("S") && dostavnica.getUlaznaRJ().getgTip().equals("S") && dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC") ||
                        dostavnica.getIzlaznaRJ().getgTip().equals("S") && dostavnica.getUlaznaRJ().getgTip().equals("V") && dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                    stanjeU.setProsNabCena(BDConverter.getPrnc(art.getIzlCena()));
                }
                em.persist(stanjeU);
            } else {
                if (dostavnica.getIzlaznaRJ().getgTip().equals("V") && dostavnica.getUlaznaRJ().getgTip().equals("S") && dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC") ||
                        dostavnica.getIzlaznaRJ().getgTip().equals("S") && dostavnica.getUlaznaRJ().getgTip().equals("S") && dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC") ||
                        dostavnica.getIzlaznaRJ().getgTip().equals("S") && dostavnica.getUlaznaRJ().getgTip().equals("V") && dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                    // With zero or negative stock the old average is not weighted in, and the
                    // issue price alone becomes the new average.
                    if (stanjeU.getKolicina() <= 0) {
                        stanjeU.setProsNabCena(BDConverter.getPrnc(art.getIzlCena()));
                    } else {
                        // Weighted average of old and incoming stock: 10 units at 5.0 plus 5 units
                        // at 8.0 gives (50 + 40) / 15 = 6.0.
                        stanjeU.setProsNabCena(BDConverter.getPrnc(((stanjeU.getKolicina() * stanjeU.getProsNabCena().doubleValue()) + (art.getKolicina() * art.getIzlCena())) / (stanjeU.getKolicina() + art.getKolicina())));
                    }
                }
                // Quantity is raised only after the average is computed, because the formula needs
                // the quantity held before this entry.
                stanjeU.setKolicina(stanjeU.getKolicina() + art.getKolicina());
                stanjeU.setProdCena(new Double(stanjeU.getProdCena()) == null ? art.getUlCena() : stanjeU.getProdCena());
                stanjeU.setDatZadUlaza(dostavnica.getDatum());
                stanjeU.setKumUlaza(stanjeU.getKumUlaza() + art.getKolicina());
            }
        }
    }
    
}
