/*
 * Imports bank statements one by one. shouldBeShown asks the user for a loader format and an XML
 * file, loads the statements and keeps an iterator over them. sledeciIzvod moves to the next
 * statement that has transactions, creates an IzvodManager for it and starts loadTransakcije.
 * loadTransakcije uses a SwingWorker to build one PzPanelTransakcija per nonzero transaction while
 * a progress dialog counts them. setEntity applies a chosen Komitent to the current panel. The
 * Dalje button links komitents to bank accounts, then hands the statement to
 * IzvodManager.knjiziIzvod, and dalje moves on to the next statement or closes. shouldBeShown must
 * run first, because it is the only place that sets the iterator.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.izvod;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.jdesktop.swingx.VerticalLayout;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.prostoKnjigovodstvo.engine.izvod.IzvodBanke;
import rs.evvinor.prostoKnjigovodstvo.engine.izvod.IzvodDbManager;
import rs.evvinor.prostoKnjigovodstvo.engine.izvod.IzvodLoader;
import rs.evvinor.prostoKnjigovodstvo.engine.izvod.IzvodLoaderManager;
import rs.evvinor.prostoKnjigovodstvo.engine.izvod.IzvodManager;
import rs.evvinor.prostoKnjigovodstvo.engine.izvod.TransakcijaIzvodaBanke;
import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.PzDialogIzradaNaloga;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzFileUtility;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogIzvodImport extends PzDialog {

    private static final long serialVersionUID = -6881633320550496934L;
    private PzPanel pnContent;
    private JScrollPane scp;
    private JButton btnOdustajanje;
    private JButton btnDalje;
    private JPanel pnlButtons;
    private PzPanel pnlTransakcije;
    private PzPanelIzvodInfo pnlIzvodInfo;
    /**
     * Panels built for the current statement. Each loadTransakcije run replaces the list, and
     * btnDaljeActionPerformed walks it.
     */
    private ArrayList<PzPanelTransakcija> lpt;
    /**
     * The panel that setEntity applies a selected Komitent to; it is set from outside through
     * setCurrent.
     */
    private PzPanelTransakcija current;
    private EntityManager em;
    /**
     * Set in shouldBeShown and advanced by each call to sledeciIzvod.
     */
    private Iterator<IzvodBanke> iterator;
    private IzvodManager izvodManager;
    /**
     * Becomes true once any statement with transactions has been shown. This stops the "no
     * transactions" error from appearing when later advancing simply runs out of statements.
     */
    private boolean postojiIzvod;
    /**
     * Assigned only by the PzDialog constructor; with the other constructors it stays null, but
     * dalje relies on it.
     */
    private PzDialogIzradaNaloga parentDlg;

    /**
     * Main method to display this JDialog
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JFrame frame = new JFrame();
                PzDialogIzvodImport inst = new PzDialogIzvodImport(frame);
                inst.setVisible(true);
            }
        });
    }

    public PzDialogIzvodImport(JFrame frame) {
        super(frame);
        initGUI();
    }

    public PzDialogIzvodImport() {

        initGUI();
    }

    public PzDialogIzvodImport(PzDialog parent) {
        super(parent);
        // The cast requires the parent to be a PzDialogIzradaNaloga.
        parentDlg = (PzDialogIzradaNaloga) parent;
        initGUI();
    }

    private void initGUI() {
        try {
            setTitle("Uvoz izvoda banke");
            {
                pnContent = new PzPanel();
                GridBagLayout pnContentLayout = new GridBagLayout();
                getContentPane().add(pnContent, BorderLayout.CENTER);
                // Only the middle row, the transaction list, has weight, so the info panel and the
                // buttons keep their preferred heights.
                pnContentLayout.rowWeights = new double[]{0.0, 0.1, 0.0};
                pnContentLayout.rowHeights = new int[]{7, 7, 7};
                pnContentLayout.columnWeights = new double[]{0.1};
                pnContentLayout.columnWidths = new int[]{7};
                pnContent.setLayout(pnContentLayout);
                pnContent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                {
                    pnlIzvodInfo = new PzPanelIzvodInfo();
                    pnContent.add(pnlIzvodInfo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    scp = new JScrollPane();
                    pnContent.add(scp, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    {
                        pnlTransakcije = new PzPanel();
                        // Stacks the transaction panels top to bottom with a 5px gap.
                        pnlTransakcije.setLayout(new VerticalLayout(5));
                        scp.setViewportView(pnlTransakcije);
                        pnlTransakcije.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                    }
                }
                {
                    pnlButtons = new JPanel();
                    FlowLayout pnlButtonsLayout = new FlowLayout();
                    pnlButtonsLayout.setAlignment(FlowLayout.RIGHT);
                    pnlButtonsLayout.setVgap(2);
                    pnlButtonsLayout.setHgap(2);
                    pnlButtons.setLayout(pnlButtonsLayout);
                    pnContent.add(pnlButtons, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    {
                        btnOdustajanje = new JButton();
                        pnlButtons.add(btnOdustajanje);
                        btnOdustajanje.setText("Odustajanje");
                        btnOdustajanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/finansije/resource/img/forbidden.png")));
                        btnOdustajanje.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent evt) {
                                PzDialogIzvodImport.this.dispose();
                            }
                        });
                    }
                    {
                        btnDalje = new JButton();
                        pnlButtons.add(btnDalje);
                        btnDalje.setText("Dalje          ");
                        btnDalje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/finansije/resource/img/nav_right_green.png")));
                        btnDalje.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent evt) {
                                btnDaljeActionPerformed(evt);
                            }
                        });
                    }
                }
            }
            this.setSize(800, 600);
        } catch (Exception e) {
            // GUI build failures are only printed; the dialog is still created.
            e.printStackTrace();
        }

    }

    public boolean shouldBeShown() {
        List<IzvodLoader> ils = IzvodLoaderManager.getIzvodLoaderList();
        // One choice per registered loader, labelled with its toString.
        PzChoice[] choices = new PzChoice[ils.size()];
        for (int i = 0; i < ils.size(); i++) {
            choices[i] = new PzChoice(ils.get(i).toString(), ils.get(i));
        }
        IzvodLoader il = (IzvodLoader) PzDialogChoice.showPzDialogChoice(this, choices, "Izaberite format izvoda koji se uvezuje");
        // Null means the user dismissed the format choice.
        if (il == null) {
            return false;
        }
        File f = PzFileUtility.selectFile(new String[]{"xml"}, "Izaberite fajl u kome se nalazi izvod banke", this, JFileChooser.FILES_ONLY);
        if (f == null) {
            return false;
        }
        try {
            List<IzvodBanke> izvodi = il.loadIzvodList(f);
            // A file with no statements ends the import without a message.
            if (izvodi.size() == 0) {
                return false;
            }
            iterator = izvodi.iterator();
        } catch (Exception e) {
            // Only a wrapped cause is shown to the user; an exception without a cause returns
            // false silently.
            if (e.getCause() != null) {
                PzMysqlExceptionHandler.handle(this, e.getCause());
            }
            return false;
        }
        return sledeciIzvod();
    }

    private boolean sledeciIzvod() {
        IzvodBanke izvod = null;
        // skip statements that contain no transactions
        while (iterator.hasNext() && (izvod = iterator.next()).getTransakcije().size() == 0) {
        }
        // Handles both ways of failing. For example, with statements [empty, empty] the loop ends
        // with izvod set to the second one, its size is 0, and the method returns false.
        if (izvod == null || izvod.getTransakcije().size() == 0) {
            if (!postojiIzvod) {
                PzSwingUtility.showErrorMessage(this, "Ni jedan od izvoda u selektovanom fajlu ne sadr\ufffdi transakcije. Uvoz nemogu\ufffd!");
            }
            return false;
        }
        postojiIzvod = true;
        // A new manager is created per statement. The info panel and the manager are then wired to
        // each other.
        izvodManager = new IzvodManager(izvod);

        pnlIzvodInfo.setIzvod(izvodManager);

        izvodManager.setDlg(this);
        izvodManager.setPnlIzvodInfo(pnlIzvodInfo);

        PzWorkerDialog.showStatus("Uvoz izvoda u toku. Ova operacija mo\ufffde da potraje, molim sa\ufffdekajte.", this);
        PzWorkerDialog.getDialogInstance().getProgressBar().setIndeterminate(false);
        // A determinate bar from 0 to the transaction count. Each published panel advances it by
        // one, and skipped zero-amount transactions do not.
        PzWorkerDialog.getDialogInstance().setProgresSize(0, izvod.getTransakcije().size());

        loadTransakcije(izvod.getTransakcije());
        return true;
    }

    private void loadTransakcije(final List<TransakcijaIzvodaBanke> lt) {
        // Clears the previous statement's panels and hides the list while the worker runs.
        pnlTransakcije.removeAll();
        pnlTransakcije.setVisible(false);
        SwingWorker<List<PzPanelTransakcija>, Integer> worker = new SwingWorker<List<PzPanelTransakcija>, Integer>() {

            @Override
            protected List<PzPanelTransakcija> doInBackground() throws Exception {
                // A separate EntityManager is used on the background thread and closed in the
                // finally block.
                em = PzEntityManagerFactory.getInstance().createEm();
                try {
                lpt = new ArrayList<PzPanelTransakcija>();

                lpt = new ArrayList<PzPanelTransakcija>();
                for (TransakcijaIzvodaBanke t : lt) {
                    PzPanelTransakcija pt;
                    // A transaction whose formatted ID already exists in the database goes through
                    // srediTransakciju before the zero check.
                    if (IzvodDbManager.postojiTransakcija(t.getIdTransakcijeFormatiran(), em)) {
                        IzvodDbManager.srediTransakciju(t, em);
                    }
                    // compareTo ignores scale, so 0, 0.0 and 0.00 all match, and such transactions
                    // get no panel.
                    if (t.getIznos().compareTo(new BigDecimal("0.00")) == 0) {
                        continue;
                    }
                    pt = new PzPanelTransakcija(izvodManager);
                    pt.setTransakcija(t, em);
                    lpt.add(pt);
                    // Publishes one item per built panel. process receives them in batches, so
                    // chunks.size() is the number of panels added since its last run.
                    publish(1);
                }
                } finally {
                    em.close();
                }
                return lpt;
            }

            @Override
            protected void process(List<Integer> chunks) {

                PzWorkerDialog.getDialogInstance().incProgress(chunks.size());
            }

            @Override
            protected void done() {

                try {
                    // get rethrows any background exception wrapped in ExecutionException, which
                    // the catch below reports.
                    List<PzPanelTransakcija> lpt = get();
                    if (lpt.size() == 0) {
                        PzSwingUtility.showErrorMessage(PzDialogIzvodImport.this, "Izvod ne sadr\ufffdi ni jednu transakciju, ili su sve transakcije ve\ufffd uvezene.");
                        PzDialogIzvodImport.this.dispose();
                    }
                    for (PzPanelTransakcija pt : lpt) {
                        pnlTransakcije.add(pt);
                    }
                } catch (Exception e) {

                    PzMysqlExceptionHandler.handle(PzDialogIzvodImport.this, e);
                } finally {
                    // Runs on success or failure, so the list is shown again and the progress
                    // dialog is always hidden.
                    pnlTransakcije.setVisible(true);
                    PzWorkerDialog.hideStatus();
                }

            }
        };
        worker.execute();

    }

    /**
     * The buttons use their own anonymous listeners, so nothing is routed here.
     */
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public void setEntity(PzEntity entity, Component component) {
        // Only Komitent entities have an effect; the component argument is not used.
        if (entity instanceof Komitent) {
            Komitent k = (Komitent) entity;
            // Acts only when a panel is current and its komitent is missing or has a different
            // sfrKomitent. Choosing the same komitent again does nothing.
            if (current != null && (current.getKomitent() == null || !current.getKomitent().getSfrKomitent().equals(k.getSfrKomitent()))) {
                boolean ok = current.setKomitentAndCheck(k);
                // A short-lived EntityManager for this update, closed in the finally block.
                EntityManager em = PzEntityManagerFactory.getInstance().createEm();
                try {
                // The panel's uplate and the manager are updated only when setKomitentAndCheck
                // accepts k.
                if (ok) {
                    current.setUplate(em, false,true);
                    izvodManager.setKomitentByBrRacuna(current.getTransakcijaIzvodaBanke(), k, em);
                }
                } finally {
                    em.close();
                }
            }
        }

    }

    public PzPanelTransakcija getCurrent() {
        return current;
    }

    public void setCurrent(PzPanelTransakcija current) {
        this.current = current;
    }

    private void btnDaljeActionPerformed(ActionEvent evt) {
        EntityManager em = PzEntityManagerFactory.getInstance().createEm();
        try {
 
            // All account updates share one transaction, so a failure on any panel rolls back
            // every change. The exception is not reported.
            em.getTransaction().begin();
            for (PzPanelTransakcija pnl : lpt) {


                if (pnl.getKomitent() != null) {
                    Tekuciracun tr = pnl.getTekuciRacun(em);
                    // Accounts that already have a komitent keep it; only unlinked accounts get
                    // the panel's komitent.
                    if (tr != null && tr.getKomitent() == null) {
                        tr.setKomitent(pnl.getKomitent());
                        em.merge(tr);
                    }
                }
            }
            em.getTransaction().commit();
        } catch (Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
        }finally
        {
            em.close();
        }

        // Runs after the EntityManager is closed, whether the commit succeeded or not. It uses the
        // Nzk stored in the session under "nzk".
        izvodManager.knjiziIzvod((Nzk) getSession().getParameter("nzk"));

    }

    /**
     * Moves to the next statement with transactions. When there are none left, it closes this
     * dialog and reloads the parent dialog's item table.
     */
    public void dalje() {
        boolean jos = sledeciIzvod();
        if (!jos) {
            dispose();
            parentDlg.getTableStavke().refreshData();
        }
    }
}
