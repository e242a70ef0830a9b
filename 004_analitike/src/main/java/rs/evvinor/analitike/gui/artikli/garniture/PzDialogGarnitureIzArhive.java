/*
 * Lists archived set records (Garnitura with arhiviran=1) for one work unit and opens a report for
 * the chosen one. shouldBeShown must run first: it asks the user for the work unit, stores it in
 * rj and sets the dialog title from the mode in parametar. Each search in actionPerformed builds a
 * JPQL query from that mode and the optional document number. It runs the query as a read-only
 * scrollable cursor and hands the cursor to the table. The cursor is kept in a field across
 * searches.
 */
package rs.evvinor.analitike.gui.artikli.garniture;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.ResourceMap;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Garnitura;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTableEntity;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;

@SuppressWarnings("serial")
public class PzDialogGarnitureIzArhive extends PzDialog       {
    private JToolBar toolbar;
    private PzPanel pnlPretraga;
    private PzButton btnTrazi;
    private PzTextField tfDokument;
    private JLabel lblDokument;
    private PzScrollableTableEntity tabelaGarniture;
    private JScrollPane scrollPane;
    private PzPanel pnlGlavni;
    private PzToolBarIcon icnSlikaDok;
    
    /**
     * Work unit chosen in shouldBeShown and bound as the :rj parameter of every search; it stays
     * null until shouldBeShown has run.
     */
    private Radnajedinica rj;
    /**
     * Stays open between searches and is closed at the start of the next search or when the
     * dialog is disposed.
     */
    private ScrollableCursor cursor = null;
    private Vector<PzEntity> data;
    /**
     * Fixed mode: "zapisnik" selects records with storno=0 and sets the formation title, and any
     * other value selects storno=1 with the dismantling title. It must not be null, since equals
     * is called on it.
     */
    private final String parametar;
    private PzStatusBar statusBar;
	/**
	 * Fixed caption in the status bar; brDok next to it shows the row count of the last search.
	 */
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();


   
	public PzDialogGarnitureIzArhive(JFrame frame, String parametar) {
        super(frame);
        this.parametar=parametar;
        initGUI();
        
    }

    /**
     * Initializes the GUI.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);

            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                // Rows hold the toolbar (0), the search panel (1) and the table, which spans rows
                // 2 and 3; only those last two rows have weight, so extra height goes to the
                // table.
                pnlGlavniLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                pnlGlavniLayout.rowHeights = new int[]{99, 66, 166, 7};
                pnlGlavniLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                pnlGlavniLayout.columnWidths = new int[]{100, 200, 200, 130};

                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    pnlPretraga = new PzPanel();
                    GridBagLayout pnlPretragaLayout = new GridBagLayout();
                    // Anchor 10 is GridBagConstraints.CENTER and fill 1 is BOTH; the search panel
                    // spans columns 0 to 2 of row 1.
                    pnlGlavni.add(pnlPretraga, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
                    pnlPretragaLayout.rowWeights = new double[]{0.0, 0.0, 0.1};
                    pnlPretragaLayout.rowHeights = new int[]{17, 26, 7};
                    pnlPretragaLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1, 0.1, 0.1};
                    pnlPretragaLayout.columnWidths = new int[]{100, 102, 119, 20, 20, 7};

                    pnlPretraga.setLayout(pnlPretragaLayout);
                    pnlPretraga.setOpaque(false);
                    {
                         lblDokument = new JLabel();
                        pnlPretraga.add(lblDokument, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 10, 0, new Insets(0, 20, 0, 0), 0, 0));
                        lblDokument.setName("lblDokument");
                    }
                    {
                        tfDokument = new PzTextField();
                        pnlPretraga.add(tfDokument, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        btnTrazi = new PzButton();
                        // The button spans rows 0 to 2 of the search panel with vertical fill (3),
                        // so it sits beside the label and field of row 1.
                        pnlPretraga.add(btnTrazi, new GridBagConstraints(2, 0, 2, 3, 0.0, 0.0, 10, 3, new Insets(15, 30, 20, 0), 0, 0));
                        btnTrazi.setText("Traži (ENTER)");
                        btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find.png")));
                        btnTrazi.setActionCommand("trazi");
                        btnTrazi.setBounds(7, 6, 142, 24);
                        btnTrazi.addActionListener(this);
                        // The ENTER shortcut and the action command "trazi" both lead to the
                        // search branch of actionPerformed.
                        btnTrazi.setShortcut("enter");
                    }
                }
                {
                    scrollPane = new JScrollPane();
                    pnlGlavni.add(scrollPane, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, 10, 1, new Insets(0, 15, 15, 15), 0, 0));
                    {
                        tabelaGarniture = new PzScrollableTableEntity(Garnitura.class);
                        scrollPane.setViewportView(tabelaGarniture);
                        tabelaGarniture.setFilter(new PzEntityFilter() {
                            @Override
                            public Object[] getValues(PzEntity entity) {
                                Garnitura dok = (Garnitura) entity;
                                return new Object[]{
                                    dok.getOznDokumenta(),
                                    dok.getDatum(),
                                    dok.getIznos()};
                            }

                            @Override
                            public String[] getColumnNames() {
                                return new String[]{"Dokument", "datum", "Iznos"};
                            }
                        });

                    }
                }
                {
                    toolbar = new JToolBar();
                    pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setLayout(toolbarLayout);
                    toolbar.setOpaque(false);
                    {
                        icnSlikaDok = new PzToolBarIcon();
                        toolbar.add(icnSlikaDok);
                        icnSlikaDok.setText("Slika|zapisnika(F2)");
                        icnSlikaDok.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/presentation_chart.png")));
                        icnSlikaDok.setActionCommand("slika");
                        icnSlikaDok.addActionListener(this);
                        icnSlikaDok.setShortcut("F2");
                    }
                    
                   
                }
            }
            {
            	statusBar = new PzStatusBar();
            	getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("Broj dokumenata");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
            }
            {
                pack();
                setSize(664, 630);
            }
            {
                Dimension dim = new Dimension(664, 634);
                setMinimumSize(dim);
                // lblDokument gets no text in code; the resource map injects properties into the
                // content pane's components by their names, such as "lblDokument".
                ApplicationContext ac = Application.getInstance().getContext();
                ResourceMap rm = ac.getResourceMap(getClass());
                rm.injectComponents(getContentPane());
            }
        } catch (Exception e) {
            // A failure while building only prints the stack trace, so the dialog can still open
            // with whatever parts were built before it.
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The branch is chosen by the source's action command. The entity manager is opened for
        // every action and closed in finally, even for "slika", which does not use it.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        EntityManager em = PzEntityManager.getEm();
        try {
            if (actionCommand.equals("trazi")) {
            	
                // The previous search's cursor is closed before a new one replaces it in the
                // field.
                if (cursor != null) {
                    cursor.close();
                }
                Query q = null;
                String upit = "";
            	if(parametar.equals("zapisnik")){
            		upit="Select g from Garnitura g Where g.arhiviran=1 and g.radnajedinica=:rj and g.storno=0";
            	}else{
            		upit="Select g from Garnitura g Where g.arhiviran=1 and g.radnajedinica=:rj and g.storno=1";	
            	}
            	// An empty field searches every record of the mode. Input of only spaces is not
            	// empty here; it trims to "" and fails the check below, which raises the
            	// exception.
            	if (!tfDokument.getVal().equals("")) {
            		String oznDokumenta = tfDokument.getVal().trim();
            		// only a plain number may be appended to the query text
            		if (!oznDokumenta.matches("-?\\d+")) {
            			// The exception is handled like any query failure by
            			// PzMysqlExceptionHandler; for example "12" passes the check, while "12a"
            			// or "1.5" end up here.
            			throw new IllegalArgumentException("Neispravan broj dokumenta: " + oznDokumenta);
            		}
                    // Example: mode "zapisnik" and input 12 give "... and g.storno=0 and
                    // g.oznDokumenta=12".
                    upit += " and g.oznDokumenta=" + oznDokumenta;
            	}
                q = em.createQuery(upit);
                q.setParameter("rj", rj);
                // With the EclipseLink scrollable-cursor hint, the query returns one
                // ScrollableCursor instead of a list, which is why getSingleResult is cast to it.
                // The read-only hint keeps the fetched Garnitura objects out of change tracking.
                q.setHint("eclipselink.cursor.scrollable", "True");
                q.setHint("eclipselink.read-only", "True");
                cursor = (ScrollableCursor) q.getSingleResult();
                tabelaGarniture.read(cursor);
                // The count comes from cursor.size(); with zero rows nothing is selected and focus
                // is not moved to the table.
                brDok.setText(Integer.toString(cursor.size()));
                if (cursor.size() > 0) {
                    tabelaGarniture.setRowSelectionInterval(0, 0);
                    tabelaGarniture.requestFocusInWindow();
                }
            } else if (actionCommand.equals("slika")) {
            	  // The selected row's entity is handed to the report manager; which report is
            	  // produced is decided there.
            	  Garnitura zapisnik = (Garnitura) tabelaGarniture.getSelectedEntity();
                    PzReportManager.createAndShowReport(this, zapisnik);
            }
        } catch (Exception e1) {
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }

    @Override
    public void dispose() {
        // Closes the last search's cursor when the dialog goes away; the null check covers a
        // dialog disposed before any search.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        super.dispose();
    }

    @Override
    public boolean shouldBeShown() {
        try {
            // Asks the user for a work unit, passing the characters 'V' and 'E'; a null result
            // keeps the dialog from being shown.
            rj = PzDialogRJ.getRJ(this, new Character[]{'V', 'E'});
            if (rj == null) {
                return false;
            }
            if(parametar.equals("zapisnik")){
            	 setTitle("Pregled zapisnika o formiranju garnitura u RJ: " + rj.getId().getOznRj() + " " + rj.getNaziv());
            }else{
            	 setTitle("Pregled zapisnika o demontaži garnitura u RJ: " + rj.getId().getOznRj() + " " + rj.getNaziv());
            }
           
            return true;
        } catch (Exception e) {
            // Any failure while choosing is reported, and the method falls through to return
            // false.
            PzMysqlExceptionHandler.handle(this, e);
        }
        return false;
    }
}
