/*
 * A Swing dialog that archives a handover document ("predajnica"), or its reversal ("storno"), and
 * books its item quantities into stock records. The constructor reads the document, mode flag,
 * reversal document and item list from session parameters, and the OK button routes to one of two
 * archive methods. Each archive method runs in one JPA transaction: it updates a Stanje row per
 * item, recomputes document totals, calls PzDokumentManager and commits. After the commit it shows
 * a report and calls finish on the calling dialog. The calling dialog must be a PzDialogIzrada in
 * normal mode and a PzDialogStornoTrebovanja in storno mode, since the constructor casts it.
 */
package rs.evvinor.proizvodnja.gui.predajnice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.ArtikalopstidokumentPK;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.proizvodnja.gui.PzDialogStornoTrebovanja;
import rs.evvinor.proizvodnja.gui.trebovanje.PzDialogIzrada;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzGradient;

/**
 * Dialog whose mode is fixed at construction by whether the session holds an "storniranje"
 * parameter; the mode picks the title, the date field's editability and which archive routine OK
 * runs.
 */
public class Arhiviranje extends PzDialog {

    private PzPanel mainPanel;
    private PzPanel pnlNorth;
    private JLabel jLabel7;
    private PzButton btnOk;
    private JLabel jLabel1;
    private PzPanel pnlButtons;
    private PzPanel pnlSouth;
    private PzDateField datum;
    private PzTextAreaPanel razlog;
    /**
     * Caller in normal mode, told to finish after a successful archive; stays null in storno mode.
     */
    private PzDialogIzrada parent;

    /**
     * Document being archived in normal mode; in storno mode it is the original whose stock
     * location, id and mark the reversal reuses.
     */
    private Opstidokument predajnica;
    private Opstidokument stornoPredajnica;
    /**
     * True when any non-null "storniranje" session parameter exists; only presence matters, not
     * its value.
     */
    private boolean storniranje = false;

    /**
     * Caller in storno mode, told to finish after the reversal is archived; stays null in normal
     * mode.
     */
    private PzDialogStornoTrebovanja parentStorno;

    /**
     * Opens the dialog on the event thread with a blank frame; this constructor reads no document
     * from the session, so only the layout can be checked this way.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                Arhiviranje inst = new Arhiviranje(frame);
                inst.setVisible(true);
            }
        });
    }

    public Arhiviranje(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * initGUI must run before the session reads, because storno mode writes into the date field
     * that initGUI creates.
     */
    public Arhiviranje(PzDialog dialog) {
        super(dialog);
        initGUI();
        predajnica = (Opstidokument) getSession().getParameter("trebovanje");
        storniranje = getSession().getParameter("storniranje") != null;

        if (storniranje) {
            parentStorno = (PzDialogStornoTrebovanja) dialog;
            stornoPredajnica = (Opstidokument) getSession().getParameter("storno");
            // A reversal keeps the original document's date, replacing the default of today, and
            // the field is locked so it cannot be edited.
            datum.setVal(predajnica.getDatum());
            datum.setEnabled(false);
        } else {
            parent = (PzDialogIzrada) dialog;
        }



        paintPanel();
    }

    /**
     * Uses the session's "gradient" parameter when present, otherwise PzGradient.DEFAULT_GRADIENT.
     */
    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    /**
     * Builds the layout: a top row with the date, a middle row with the reason text, a bottom row
     * with the OK button. Any exception is printed and swallowed, leaving a partly built dialog.
     */
    protected void initGUI() {
        try {
            if (getSession().getParameter("storniranje") == null) {
                setTitle("Arhiviranje predajnice");
            } else {
                setTitle("Arhiviranje storna predajnice");
            }

            mainPanel = new PzPanel();
            GridBagLayout pnlMainLayout = new GridBagLayout();
            pnlMainLayout.columnWidths = new int[]{7};
            pnlMainLayout.rowHeights = new int[]{3, 76, 247, 3};
            pnlMainLayout.columnWeights = new double[]{0.1};
            // Only the last row has vertical weight, so extra height goes to the button row and
            // the fields stay at the top.
            pnlMainLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 2.0};
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            mainPanel.setLayout(pnlMainLayout);
            {
                pnlNorth = new PzPanel();
                GridBagLayout pnlNorthLayout = new GridBagLayout();
                mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                pnlNorthLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
                pnlNorthLayout.rowHeights = new int[]{38, 16, 24};
                pnlNorthLayout.columnWeights = new double[]{0.0, 0.0, 1.0, 0.1};
                pnlNorthLayout.columnWidths = new int[]{106, 125, 7, 20};
                pnlNorth.setLayout(pnlNorthLayout);
                {
                    jLabel7 = new JLabel();
                    pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    jLabel7.setText("Datum izrade:");
                }
                {
                    datum = new PzDateField();
                    pnlNorth.add(datum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 8, 0, 0), 0, 0));
                    // Defaults to the current time as a java.sql.Date; in normal mode this is the
                    // date written onto the document.
                    datum.setVal(new Date(new java.util.Date().getTime()));
                }
                pnlNorth.setPreferredSize(new java.awt.Dimension(583, 44));
                pnlNorth.setOpaque(false);
            }
            {
                pnlSouth = new PzPanel();
                GridBagLayout pnlSouthLayout = new GridBagLayout();
                mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                pnlSouthLayout.rowWeights = new double[]{0.0, 0.1};
                pnlSouthLayout.rowHeights = new int[]{25, 7};
                pnlSouthLayout.columnWeights = new double[]{5.0};
                pnlSouthLayout.columnWidths = new int[]{0};
                pnlSouth.setLayout(pnlSouthLayout);
                pnlSouth.setOpaque(false);
                {
                    jLabel1 = new JLabel();
                    pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 18, 0, 0), 0, 0));
                    jLabel1.setText("Razlog izrade");
                    jLabel1.setPreferredSize(new java.awt.Dimension(123, 14));
                }
                {
                    razlog = new PzTextAreaPanel();
                    pnlSouth.add(razlog, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 6), 0, 0));
                }
            }
        {
            pnlButtons = new PzPanel();
            GridBagLayout pnlButtonsLayout = new GridBagLayout();
            mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            pnlButtons.setLayout(pnlButtonsLayout);
            {
                btnOk = new PzButton();
                pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                btnOk.setText("OK");
                btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
                btnOk.setSize(100, 40);
                btnOk.setPreferredSize(new java.awt.Dimension(160, 40));
                // actionPerformed acts only on this command string; changing one side without the
                // other makes OK close the dialog without archiving.
                btnOk.setActionCommand("arhiva");
                btnOk.addActionListener(this);

                btnOk.setShortcut("ctrl+w");


            }
            pnlButtonsLayout.rowWeights = new double[]{0.1};
            pnlButtonsLayout.rowHeights = new int[]{7};
            pnlButtonsLayout.columnWeights = new double[]{0.0};
            pnlButtonsLayout.columnWidths = new int[]{325};
            pnlButtons.setOpaque(false);
            pnlButtons.setPreferredSize(new java.awt.Dimension(583, 65));
        }
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The source is cast to PzButton, so only PzButton sources are expected here.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            String actionCommand = ((PzButton) e.getSource()).getActionCommand();

            if (actionCommand.equals("arhiva")) {

                if (storniranje) {
                    arhivirajStorno();
                } else {
                    arhiviraj();
                }
            }
            // Runs after either archive method returns; both catch their own exceptions, so the
            // dialog closes even when archiving failed and the error was reported.
            dispose();
        } catch (Exception e1) {
            PzMysqlExceptionHandler.handle(this, e1);
        }
    }

    /**
     * Posts a normal handover into stock. It sets the chosen date, today's archive date and the
     * reason text, then adds each item's quantity to its stock row. The totals are rebuilt from
     * the items, and the document manager is called inside the same transaction before commit.
     */
    private void arhiviraj() {
        Stanje stanje = null;
        EntityManager em = PzEntityManager.getEm();
        try {
            em.getTransaction().begin();
            this.predajnica.setDatum(this.datum.getVal());
            this.predajnica.setDatArh(new Date(new java.util.Date().getTime()));
            this.predajnica.setPoruka(this.razlog.getVal());

            // Totals start from zero because the loop rebuilds them from every item; any earlier
            // values would otherwise be counted twice.
            this.predajnica.setProcRabata(0d);
            this.predajnica.setIznosBezPoreza(new BigDecimal("0.00"));

            // A missing parameter counts as "true"; any other value selects the net price
            // (cenaBezPoreza) as the stock selling price instead of prodCena.
            boolean dvojno = PzParameter.getParameterValue("DVOJNO_KNJIGOVODSTVO", "true").equals("true");

            for (Artikalopstidokument arttreb : this.predajnica.getArtikalopstidokuments()) {

                // Stock is keyed by product code and the document's working unit, so two items
                // with the same product update the same row.
                StanjePK stanjepk = new StanjePK(arttreb.getId().getSfrProizvod(), predajnica.getRadnajedinica());
                stanje = em.find(Stanje.class, stanjepk);

                // A first receipt creates the row with nothing allocated and both quantity and
                // cumulative intake equal to this item's quantity.
                if (stanje == null) {
                    stanje = new Stanje();
                    stanje.setId(stanjepk);
                    stanje.setAlocKolicina(0d);
                    stanje.setKolicina(arttreb.getKolicina());
                    stanje.setKumUlaza(arttreb.getKolicina());
                    stanje.setDatZadUlaza(this.datum.getVal());
                if (dvojno) {
                    stanje.setProdCena(arttreb.getProdCena().doubleValue());
                } else {
                    stanje.setProdCena(arttreb.getCenaBezPoreza());
                }
                } else {
                    // Example: stock 10 and cumulative intake 50, item quantity 4, gives 14 and
                    // 54; the last-receipt date and the price are overwritten.
                    stanje.setKolicina(stanje.getKolicina() + arttreb.getKolicina());
                    stanje.setKumUlaza(stanje.getKumUlaza() + arttreb.getKolicina());
                    stanje.setDatZadUlaza(this.datum.getVal());
                if (dvojno) {
                    stanje.setProdCena(arttreb.getProdCena().doubleValue());
                } else {
                    stanje.setProdCena(arttreb.getCenaBezPoreza());
                }
                }
                // procRabata ovde sabira ukupnu kolicinu predajnice
                this.predajnica.setProcRabata(this.predajnica.getProcRabata() + arttreb.getKolicina());
                // Example: items 3 × 2.50 and 2 × 1.00 give a quantity total of 5 and an amount
                // built from 7.50 plus 2.00, each product converted through BDConverter.getIznos.
                this.predajnica.setIznosBezPoreza(this.predajnica.getIznosBezPoreza().add(BDConverter.getIznos(arttreb.getKolicina() * arttreb.getCenaBezPoreza())));

                // Both the stock row and the item are merged into the same transaction, so a later
                // failure rolls back every item's stock change together.
                em.merge(stanje);
                em.merge(arttreb);
            }
			// Called before commit with the same EntityManager, so its writes belong to this
			// transaction.
			PzDokumentManager.getInstance().arhivirajDokument(predajnica, true, null, em);

            em.getTransaction().commit();

            // The report and finish run only after a successful commit; on failure they are
            // skipped.
            PzReportManager.createAndShowReport(this, this.predajnica);

            parent.finish();
            dispose();

        } catch (Exception e1) {
            // The rollback is guarded because the failure may come after commit or before begin,
            // when no transaction is active.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }

    /**
     * Posts a reversal. It takes the items in the session's "artikli" Vector, subtracts their
     * quantities from stock, and records on each original item how much was reversed. It then
     * archives the storno document marked as archived.
     */
    private void arhivirajStorno() {
        EntityManager em = PzEntityManager.getEm();
        try {
            em.getTransaction().begin();
            // The cast is unchecked; the session must hold a Vector of items under "artikli", and
            // each one becomes an item of the reversal document.
            Vector<Artikalopstidokument> artikli = (Vector<Artikalopstidokument>) getSession().getParameter("artikli");

            // The reversal's item list is replaced, not appended to, so it holds exactly the
            // session's items.
            stornoPredajnica.setArtikalopstidokuments(new Vector<Artikalopstidokument>());
            // the storno's totals are those of its own items, not the original's
            stornoPredajnica.setProcRabata(0d);
            stornoPredajnica.setIznosBezPoreza(new BigDecimal("0.00"));
            Stanje s = null;
            Artikalopstidokument aobr = null;

            boolean dvojno = PzParameter.getParameterValue("DVOJNO_KNJIGOVODSTVO", "true").equals("true");

            for (Artikalopstidokument aob : artikli) {
                // Each reversal item starts with no taxes and a zero base quantity.
                aob.setAodtaksas(new Vector<>());
                aob.setKolicinaBaza(0d);
                stornoPredajnica.getArtikalopstidokuments().add(aob);
                stornoPredajnica.setProcRabata(stornoPredajnica.getProcRabata() + aob.getKolicina());
                stornoPredajnica.setIznosBezPoreza(stornoPredajnica.getIznosBezPoreza().add(BDConverter.getIznos(aob.getKolicina() * aob.getCenaBezPoreza())));


                // The stock row is looked up at the original document's working unit, the same
                // place the original receipt booked into.
                s = PzEntityManager.find(Stanje.class, new StanjePK(aob.getId().getSfrProizvod(), predajnica.getRadnajedinica()), em);
                // When no stock row exists the item is skipped for stock, but its quantity still
                // counts in the totals and the original item is still updated.
                if (s != null) {
                    // Example: stock 14 and cumulative intake 54, reversal quantity 4, gives 10
                    // and 50.
                    s.setKolicina(s.getKolicina() - aob.getKolicina());
                    s.setKumUlaza(s.getKumUlaza() - aob.getKolicina());
                    s.setDatZadUlaza(this.datum.getVal());
                if (dvojno) {
                    s.setProdCena(aob.getProdCena().doubleValue());
                } else {
                    s.setProdCena(aob.getCenaBezPoreza());
                }
                    em.merge(s);
                }
                // Finds the matching original item by the original document's id, product code and
                // line number, and adds the reversed quantity to its kolicinaBaza. Example: 0 plus
                // 4 gives 4, so repeated reversals add up.
                aobr = PzEntityManager.find(Artikalopstidokument.class, new ArtikalopstidokumentPK(predajnica.getIdDok(), aob.getId().getSfrProizvod(), aob.getId().getrBroj()), em);
                aobr.setKolicinaBaza(aobr.getKolicinaBaza() + aob.getKolicina());
                em.merge(aobr);
            }

            stornoPredajnica.setArhiviran((short) 1);
            // The reversal takes over the original document's mark.
            stornoPredajnica.setOznDokumenta(predajnica.getOznDokumenta());
            stornoPredajnica.setDatArh(new Date(new java.util.Date().getTime()));
			// The two constants are passed to the manager as they stand; the call joins the
			// current transaction through the shared EntityManager.
			PzDokumentManager.getInstance().arhivirajStorno(stornoPredajnica, PzEntityManager.KOLICINE_NEPROMENJENE, PzEntityManager.KOLICINA_UKUPNA, true, null, em);
            em.getTransaction().commit();

            PzReportManager.createAndShowReport(this, stornoPredajnica);

            parentStorno.finish();
            dispose();

        } catch (Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e);
        } finally {
            em.close();
        }
    }

    /**
     * Returns an instance built by the empty constructor, which skips initGUI and the session
     * reads, so every component field stays null.
     */
    public static Object getGUIBuilderInstance() {
        return new Arhiviranje(Boolean.FALSE);
    }

    /**
     * Leaves every field unset; the argument is ignored.
     */
    public Arhiviranje(Boolean initGUI) {
    }
}
