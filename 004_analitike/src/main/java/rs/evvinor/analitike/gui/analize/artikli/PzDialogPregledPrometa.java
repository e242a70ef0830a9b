/*
 * Shows a per-article listing for one work unit, chosen when shouldBeShown runs, in one of two
 * modes fixed by the constructor's parameter. In the CENOVNIK mode it lists net and gross prices
 * from stock rows, optionally filtered by one goods group. In the other mode it totals incoming
 * and outgoing quantities and values from archived documents since the first day of the current
 * year, optionally up to an end date and optionally converted by exchange rates. The Ok button
 * runs the query on a SwingWorker, keeps the resulting scrollable cursor in a field and loads it
 * into the table. The toolbar icon turns the loaded table into a Jasper report, so a listing is
 * normally run before printing.
 */
package rs.evvinor.analitike.gui.analize.artikli;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.PzDialogRobneGrupe;
import rs.evvinor.swing.PzAbstractTable;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/**
 * The dialog is the action listener for both the Ok button and the listing icon and dispatches on
 * their action commands in actionPerformed; the radio group, date field and goods-group fields
 * only shape the query that Ok builds.
 */
public class PzDialogPregledPrometa extends PzDialog
{

    /**
     * The radio labels double as the selected values, so the listener and actionPerformed compare
     * these exact strings; renaming a label changes behaviour, not just text.
     */
    public static final String BEZ_OGRANICENJA = "Bez ograničenja";
    public static final String DO_DATUMA = "Do datuma";
    public static final String PREMA_SIFARNIKU = "Prema šifarniku";
    public static final String PREMA_LAGERU = "Prema lageru";
    public static final String PO_RG = "Po robnoj grupi";
    /**
     * Compared with the constructor parameter in every method that branches on mode; any other
     * parameter value selects the turnover mode.
     */
    public static final String CENOVNIK = "cenovnik";
    private PzPanel mainPanel;
    private JToolBar toolbar;
    private JPanel pnlValuta;
    private PzDateField dfKrajnji;
    private PzCalculatedField dfSaldo;
    private PzCalculatedField dfVrednostIzlaza;
    private PzCalculatedField dfVrednostUlaza;
    private JLabel lblSaldo;
    private JLabel lblVrednostIzlaza;
    private JLabel lblVrednostUlaza;
    private JPanel pnlVrednost;
    private PzButton btnOk;
    private PzAbstractTable tblArtikli;
    private JScrollPane scpArtikli;
    private JLabel lblKranji;
    private PzRadioGroup<String> panelRBs;
    private JLabel lblSort;
    private PzPanel pnlIzbor;
    private PzToolBarIcon icnListanje;
    private Radnajedinica rj;
    /**
     * Survives between Ok clicks: each run closes the previous cursor before opening a new one,
     * and done reads whichever cursor the latest run stored.
     */
    private ScrollableCursor cursor = null;
    private PzComboBox cbValuta;
    /**
     * Final and read by almost every method, so the mode cannot change after construction; it must
     * not be null, since it is the receiver of equals calls.
     */
    private final String parameter;
    private PzTextField tfNazivRg;
    private PzFieldIndikator indRobnaGrupa;
    private PzTextField tfRobnaGrupa;
    private JLabel lblRobnaGrupa;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    private final JLabel brDok = new JLabel();
    /**
     * Null means no goods-group filter in the price query; set only by setEntity and reset to null
     * by setEnabledRG(false).
     */
    private Robnagrupa entRobnaGrupa;

    /**
     * initGUI must run first because postInit touches the currency combo, labels and goods-group
     * fields it creates.
     */
    public PzDialogPregledPrometa(JFrame frame, String parameter)
    {
        super(frame);
        this.parameter = parameter;
        initGUI();
        postInit();
    }

    private void postInit()
    {
        // The date field starts disabled to match the default radio choice, which in the turnover
        // mode is BEZ_OGRANICENJA.
        setEnabledDatum(false);
        if (!parameter.equals(PzDialogPregledPrometa.CENOVNIK))
        {
            // Clearing the goods group here guarantees entRobnaGrupa is null and the indicator
            // invalid until the user picks a group.
            setEnabledRG(false);
            Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
            Iterator<Valuta> i = q.getResultList().iterator();
            // The empty-valued first choice means "no conversion": actionPerformed then leaves the
            // currency placeholders blank and showReports labels the values as Dinar.
            cbValuta.addItem(new PzChoice("", ""));
            while (i.hasNext())
            {
                Valuta v = i.next();
                // Each currency shows its name but carries its code as the value, which becomes
                // query parameter ?5.
                cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
            }
        } else
        {
            // In price-list mode the totals and currency controls are disabled because that query
            // has no value columns to total or convert.
            lblVrednostIzlaza.setEnabled(false);
            lblVrednostUlaza.setEnabled(false);
            lblSaldo.setEnabled(false);
            cbValuta.setFocusable(false);
            cbValuta.setEnabled(false);
            setEnabledRG(false);
        }
    }

    /**
     * Builds the whole component tree; any exception during construction is routed to the shared
     * exception handler rather than thrown to the caller, so the dialog can end up partly built.
     */
    private void initGUI()
    {
        try
        {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("Pregled: PRNC");
            mainPanel = new PzPanel();
            GridBagLayout mainPanelLayout = new GridBagLayout();
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            // Four rows: toolbar, selection panel, table and totals; only the table row has a
            // weight, so it alone takes extra height when the dialog is resized.
            mainPanelLayout.rowWeights = new double[]
            {
                0.0, 0.0, 0.1, 0.0
            };
            mainPanelLayout.rowHeights = new int[]
            {
                86, 65, 182, 7
            };
            mainPanelLayout.columnWeights = new double[]
            {
                0.0, 0.0, 0.0, 0.1
            };
            mainPanelLayout.columnWidths = new int[]
            {
                186, 233, 172, 7
            };
            mainPanel.setLayout(mainPanelLayout);
            {
                toolbar = new JToolBar();
                mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                {
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setLayout(toolbarLayout);
                    toolbar.setOpaque(false);
                    {
                        icnListanje = new PzToolBarIcon();
                        toolbar.add(icnListanje);
                        icnListanje.setText("Listanje(Alt+S)");
                        icnListanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_view.png")));
                        // The "listanje" command sends a click to showReports through
                        // actionPerformed.
                        icnListanje.setActionCommand("listanje");
                        icnListanje.addActionListener(this);
                        icnListanje.setShortcut("Alt+S");
                    }
                }
            }
            {
                pnlIzbor = new PzPanel();
                GridBagLayout pnlIzborLayout = new GridBagLayout();
                mainPanel.add(pnlIzbor, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pnlIzborLayout.rowWeights = new double[]
                {
                    0.0, 0.0, 0.0, 0.0, 0.0
                };
                pnlIzborLayout.rowHeights = new int[]
                {
                    5, 20, 7, 25, 7
                };
                pnlIzborLayout.columnWeights = new double[]
                {
                    0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1
                };
                pnlIzborLayout.columnWidths = new int[]
                {
                    138, 114, 93, 125, 96, 20, 7
                };
                pnlIzbor.setLayout(pnlIzborLayout);
                {
                    lblSort = new JLabel();
                    pnlIzbor.add(lblSort, new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
                    lblSort.setText("Sort: Šifra");
                    lblSort.setForeground(new Color(0, 0, 255));
                    lblSort.setFont(new Font("Tahoma", Font.BOLD, 12));
                }
                {
                    // The choice list depends on mode: three price-list variants in CENOVNIK mode,
                    // otherwise the unlimited or up-to-date turnover choices.
                    if (parameter.equals(PzDialogPregledPrometa.CENOVNIK))
                    {
                        panelRBs = new PzRadioGroup<String>(new String[]
                                {
                                    PzDialogPregledPrometa.PREMA_SIFARNIKU, PzDialogPregledPrometa.PREMA_LAGERU, PzDialogPregledPrometa.PO_RG
                                });
                    } else
                    {
                        panelRBs = new PzRadioGroup<String>(new String[]
                                {
                                    PzDialogPregledPrometa.BEZ_OGRANICENJA, PzDialogPregledPrometa.DO_DATUMA
                                });
                    }
                    BoxLayout panelRBsLayout = new BoxLayout(panelRBs, javax.swing.BoxLayout.Y_AXIS);
                    panelRBs.setLayout(panelRBsLayout);
                    pnlIzbor.add(panelRBs, new GridBagConstraints(1, 1, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                    panelRBs.setBorder(BorderFactory.createTitledBorder("Izbor pregleda"));
                    if (parameter.equals(PzDialogPregledPrometa.CENOVNIK))
                    {
                        panelRBs.setSelectedValue(PzDialogPregledPrometa.PREMA_SIFARNIKU);
                    } else
                    {
                        panelRBs.setSelectedValue(PzDialogPregledPrometa.BEZ_OGRANICENJA);
                    }
                    panelRBs.setOpaque(false);
                    // The listener acts only on SELECTED events, so the deselect event of the
                    // previous button does nothing. Each mode reaches only its own branches; in
                    // price-list mode both PREMA_SIFARNIKU and PREMA_LAGERU fall into the last
                    // branch, which disables and clears the goods group.
                    panelRBs.addRadioGroupListener(new PzRadioGroupListener()
                    {

                        public void selectionChanged(PzRadioGroupEvent evt)
                        {
                            if (evt.getStateChange() == ItemEvent.SELECTED)
                            {
                                if (evt.getValue().equals(PzDialogPregledPrometa.BEZ_OGRANICENJA))
                                {
                                    setEnabledDatum(false);
                                } else if (evt.getValue().equals(PzDialogPregledPrometa.DO_DATUMA))
                                {
                                    setEnabledDatum(true);
                                } else if (evt.getValue().equals(PzDialogPregledPrometa.PO_RG))
                                {
                                    setEnabledRG(true);
                                } else
                                {
                                    setEnabledRG(false);
                                }
                            }
                        }
                    });
                }
                {
                    lblKranji = new JLabel();
                    pnlIzbor.add(lblKranji, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
                    lblKranji.setText("Krajnji datum");
                }
                {
                    dfKrajnji = new PzDateField();
                    pnlIzbor.add(dfKrajnji, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                }
                {
                    btnOk = new PzButton();
                    pnlIzbor.add(btnOk, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
                    btnOk.setText("Ok");
                    // The "ok" command starts the background query in actionPerformed.
                    btnOk.setActionCommand("ok");
                    btnOk.addActionListener(this);
                }
                {
                    pnlValuta = new PzPanel();
                    GridBagLayout pnlValutaLayout = new GridBagLayout();
                    // The currency box sits in column 0 and spans rows 1 to 4, beside the radio
                    // group in column 1.
                    pnlIzbor.add(pnlValuta, new GridBagConstraints(0, 1, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 5, 0), 0, 0));
                    pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                    pnlValutaLayout.rowWeights = new double[]
                    {
                        0.0, 0.0, 0.1
                    };
                    pnlValutaLayout.rowHeights = new int[]
                    {
                        15, 27, 7
                    };
                    pnlValutaLayout.columnWeights = new double[]
                    {
                        0.0, 0.0, 0.1
                    };
                    pnlValutaLayout.columnWidths = new int[]
                    {
                        12, 7, 7
                    };
                    pnlValuta.setLayout(pnlValutaLayout);
                    {
                        cbValuta = new PzComboBox();
                        pnlValuta.add(cbValuta, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                }
                {
                    lblRobnaGrupa = new JLabel();
                    pnlIzbor.add(lblRobnaGrupa, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
                    // The label gets a name instead of text; the resource injection at the end of
                    // initGUI looks components up by name, which is how its text is expected to be
                    // supplied.
                    lblRobnaGrupa.setName("lblRobnaGrupa");
                }
                {
                    tfRobnaGrupa = new PzTextField();
                    pnlIzbor.add(tfRobnaGrupa, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                    // Set up as a foreign-key field on Robnagrupa with PzDialogRobneGrupe as the
                    // lookup dialog. setEntity is where a passed Robnagrupa is stored and its code
                    // written back here.
                    tfRobnaGrupa.setFKField(Robnagrupa.class, PzDialogRobneGrupe.class, true, null);
                    tfRobnaGrupa.setVerifyInput(true);

                }
                {
                    indRobnaGrupa = new PzFieldIndikator();
                    pnlIzbor.add(indRobnaGrupa, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
                }
                {
                    tfNazivRg = new PzTextField();
                    // Shares grid cell (4,2) with the indicator; the 20-pixel left inset places
                    // the read-only group name to the right of it. It is filled only by setEntity
                    // and cleared by setEnabledRG(false).
                    pnlIzbor.add(tfNazivRg, new GridBagConstraints(4, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 3, 0), 0, 0));
                    tfNazivRg.setEditable(false);
                    tfNazivRg.setFocusable(false);
                }


            }
            {
                scpArtikli = new JScrollPane();
                mainPanel.add(scpArtikli, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
                {
                    // Created as a PzScrollableTable because done casts it to that type to read
                    // rows from the cursor.
                    tblArtikli = new PzScrollableTable();
                    scpArtikli.setViewportView(tblArtikli);
                }
            }

            {
                pnlVrednost = new PzPanel();
                GridBagLayout pnlVrednostLayout = new GridBagLayout();
                mainPanel.add(pnlVrednost, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pnlVrednostLayout.rowWeights = new double[]
                {
                    0.0, 0.0, 0.0, 0.0, 0.1
                };
                pnlVrednostLayout.rowHeights = new int[]
                {
                    10, 25, 25, 25, 7
                };
                pnlVrednostLayout.columnWeights = new double[]
                {
                    0.0, 0.0, 0.1, 0.1
                };
                pnlVrednostLayout.columnWidths = new int[]
                {
                    104, 139, 7, 7
                };
                pnlVrednost.setLayout(pnlVrednostLayout);
                {
                    lblVrednostUlaza = new JLabel();
                    pnlVrednost.add(lblVrednostUlaza, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    lblVrednostUlaza.setText("Vrednost ulaza");
                }
                {
                    lblVrednostIzlaza = new JLabel();
                    pnlVrednost.add(lblVrednostIzlaza, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    lblVrednostIzlaza.setText("Vrednost izlaza");
                }
                {
                    lblSaldo = new JLabel();
                    pnlVrednost.add(lblSaldo, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    lblSaldo.setText("Saldo");
                }
                {
                    // In turnover mode the three totals are expression fields created by the table
                    // and refreshed by calculateFields in done. In price-list mode they are plain
                    // fields that nothing in this class fills.
                    if (!parameter.equals(PzDialogPregledPrometa.CENOVNIK))
                    {
                        dfVrednostUlaza = tblArtikli.createExpresionField("$7$");
                    } else
                    {
                        dfVrednostUlaza = new PzCalculatedField();
                    }
                    pnlVrednost.add(dfVrednostUlaza, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    dfVrednostUlaza.setFocusable(false);
                    dfVrednostUlaza.setEditable(false);
                }
                {
                    if (parameter.equals(PzDialogPregledPrometa.CENOVNIK))
                    {
                        dfVrednostIzlaza = new PzCalculatedField();
                    } else
                    {
                        dfVrednostIzlaza = tblArtikli.createExpresionField("$8$");
                    }
                    pnlVrednost.add(dfVrednostIzlaza, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    dfVrednostIzlaza.setFocusable(false);
                    dfVrednostIzlaza.setEditable(false);
                }
                {
                    if (parameter.equals(PzDialogPregledPrometa.CENOVNIK))
                    {
                        dfSaldo = new PzCalculatedField();
                    } else
                    {
                        dfSaldo = tblArtikli.createExpresionField("$9$");
                    }
                    pnlVrednost.add(dfSaldo, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    dfSaldo.setFocusable(false);
                    dfSaldo.setEditable(false);
                }
            }
            {
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("  Broj stavki");
                // brDok displays the cursor's row count after each successful run.
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }
            // Links the indicator to the goods-group field so the indicator reflects whether the
            // entered code is valid.
            tfRobnaGrupa.setStateIndikator(indRobnaGrupa);
            pack();
            // The fixed size set after pack replaces the packed size, and the minimum size keeps
            // the grid columns from collapsing.
            this.setSize(853, 507);
            this.setMinimumSize(new Dimension(745, 507));
            // The application framework injects resource values into named components here, after
            // every component exists, so it must remain the last step of building the tree.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e)
        {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Both the Ok button and the listing icon are cast to PzButton, so every source registered
     * with this listener must be one; any other command is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        if (actionCommand.equals("ok"))
        {
            //get entity manager
            final EntityManager em = PzEntityManager.getEm();
            //create the worker
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>()
            {

                @Override
                protected Object doInBackground() throws Exception
                {
                    // The query and the cursor are opened inside a transaction that is committed
                    // before doInBackground returns.
                    em.getTransaction().begin();
                    // Releases the previous run's cursor before a new one replaces it in the
                    // field; the table keeps showing the old rows until done reads the new cursor.
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    String upit = "";
                    Query q = null;
                    if (parameter.equals(PzDialogPregledPrometa.CENOVNIK))
                    {
                        // Prices come from stock rows joined to the article's PDV tariff group. A
                        // unit with gTip 'V' stores the net price, so gross is
                        // prodCena*(1+stopa/100); other units store the gross price, so net is
                        // prodCena/(1+stopa/100). For example, with stopa 20, prodCena 100 in a
                        // 'V' unit gives 100 and 120, and prodCena 120 elsewhere gives 100 and
                        // 120.
                        upit = "SELECT DISTINCT s.id.sfrProizvod, a.naziv, a.jedMere, a.robnagrupa.oznRobGr, tg.oznTarGr,"
                                + " CASE WHEN s.radnajedinica.gTip ='V' THEN s.prodCena "
                                + " ELSE (s.prodCena/(1+tg.stopa/100)) END,"
                                + " CASE WHEN s.radnajedinica.gTip ='V' THEN (s.prodCena*(1+tg.stopa/100))"
                                + " ELSE s.prodCena  END"
                                + " FROM Stanje s JOIN s.artikal a JOIN s.artikal.tarifnagrupas tg"
                                + " WHERE tg.vrstatg.oznVrstaTG='PDV' and s.radnajedinica=:rj %rgUpit% ORDER BY a.sfrSort";
                        // The %rgUpit% placeholder must be replaced in both branches; otherwise
                        // the literal placeholder would remain in the JPQL text. The parameter is
                        // bound only when the filter clause was inserted.
                        if (entRobnaGrupa != null)
                        {
                            upit = upit.replace("%rgUpit%", "and a.robnagrupa.oznRobGr=:oznRobGr");
                        } else
                        {
                            upit = upit.replace("%rgUpit%", "");
                        }
                        q = em.createQuery(upit);
                        q.setParameter("rj", rj);
                        if (entRobnaGrupa != null)
                        {
                            q.setParameter("oznRobGr", entRobnaGrupa.getOznRobGr());
                        }
                        // The EclipseLink scrollable-cursor hint makes getSingleResult return a
                        // ScrollableCursor instead of a single row; read-only applies to the
                        // price-list query only.
                        q.setHint("eclipselink.read-only", "True");
                        q.setHint("eclipselink.cursor.scrollable", "True");
                    } else
                    {
                        // An empty value is the "no currency" choice added first in postInit.
                        String valuta = cbValuta.getSelectedChoice().getValue().toString();
                        // A receipt counts as 'U' not cancelled or 'I' cancelled (storno 1), and
                        // an issue is the reverse. Rows U 10, I 4 and cancelled I 1 give receipts
                        // 11, issues 4 and stock 7. Receipt value uses nabCena, issue value uses
                        // prodCena, and the last column is their difference, with COALESCE turning
                        // a null difference into 0.
                        upit = "SELECT a.sfrProizvod, a.naziv, au.jm,rg.oznRobGr,"
                                + " sum(CASE WHEN ((au.vrsta='U' AND d.storno=0) OR (au.vrsta='I' AND d.storno=1))  THEN au.kolicina ELSE 0 END) as ulaznakolicina,"
                                + " sum(CASE WHEN ((au.vrsta='I' AND d.storno=0) OR (au.vrsta='U' AND d.storno=1))  THEN au.kolicina ELSE 0 END) as izlaznakolicina,"
                                + "COALESCE(sum(CASE WHEN ((au.vrsta='U' AND d.storno=0) OR (au.vrsta='I' AND d.storno=1))  THEN au.kolicina ELSE 0 END) - sum(CASE WHEN ((au.vrsta='I' AND d.storno=0) OR (au.vrsta='U' AND d.storno=1))  THEN au.kolicina ELSE 0 END), 0),"
                                + " sum(CASE WHEN ((au.vrsta='U' AND d.storno=0) OR (au.vrsta='I' AND d.storno=1))  THEN (au.kolicina*au.nabCena)%valuta1% ELSE 0 END),"
                                + " sum(CASE WHEN ((au.vrsta='I' AND d.storno=0) OR (au.vrsta='U' AND d.storno=1))  THEN (au.kolicina*au.prodCena)%valuta1% ELSE 0 END),"
                                + " COALESCE(sum(CASE WHEN ((au.vrsta='U' AND d.storno=0) OR (au.vrsta='I' AND d.storno=1))  THEN (au.kolicina*au.nabCena)%valuta1% ELSE 0 END) - sum(CASE WHEN ((au.vrsta='I' AND d.storno=0) OR (au.vrsta='U' AND d.storno=1)) THEN (au.kolicina*au.prodCena)%valuta1% ELSE 0 END),"
                                + " 0)"
                                + " FROM Robnagrupa rg, Radnajedinica rj, (Artikal a LEFT JOIN ArtikalDokument au ON a.sfrProizvod = au.sfrProizvod) LEFT JOIN Dokument d ON au.idDok = d.idDok and d.arhiviran = 1 %valutaF%"
                                + " Where a.oznRobGr = rg.oznRobGr and d.oznRj = rj.oznRj and d.oznOgranak = rj.oznOgranak %valutaW% and rj.oznRj=?1 and rj.oznOgranak=?2 and d.datum >=?3 ";
                        // Only the DO_DATUMA choice adds the upper bound ?4; parameter ?3, the
                        // year start, is always bound.
                        boolean doDatuma = panelRBs.getSelectedValue().equals(PzDialogPregledPrometa.DO_DATUMA);
                        if (doDatuma)
                        //ako je pregled ograničen dodaj upitu
                        {
                            upit += " and d.datum<=?4 ";
                        }
                        // GROUP BY includes the unit column, so an article recorded with two units
                        // yields two rows; rows are ordered by the article code cast to a number.
                        upit += "GROUP BY a.sfrProizvod, a.naziv, rg.oznRobGr, au.jm ORDER BY CAST(a.sfrProizvod AS NUMERIC)";
                        // With a currency chosen, each value is multiplied by k.jedinica/k.srednji
                        // from the Kurs row matching the document's datPrometa and currency ?5.
                        // For example, 1000 with jedinica 1 and srednji 125 becomes 8. Without a
                        // currency, all three placeholders become blanks.
                        upit = upit.replace("%valuta1%", valuta.equals("") ? " " : "*k.jedinica/k.srednji");
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " LEFT JOIN Kurs k ON k.datum = d.datPrometa");
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " and k.oznValuta=?5");
                        q = em.createNativeQuery(upit);
                        q.setParameter(1, rj.getId().getOznRj());
                        q.setParameter(2, rj.getId().getOznOgranak());
                        // Dates are passed to the native query as their toString text, and the
                        // lower bound is always January 1 of the current year.
                        q.setParameter(3, PzDateUtility.getFirstDayOfCurrentYear().toString());
                        if (doDatuma)
                        {
                            q.setParameter(4, dfKrajnji.getVal().toString());
                        }
                        if (!valuta.equals(""))
                        {
                            // ?5 is bound only when the %valutaW% clause that uses it was
                            // inserted, keeping parameters and placeholders in step.
                            q.setParameter(5, valuta);
                        }
                        q.setHint("eclipselink.cursor.scrollable", "True");
                    }
                    // The cursor is stored in the field before the commit so that done, which runs
                    // later on the event thread, can read it.
                    cursor = (ScrollableCursor) q.getSingleResult();
                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    //commit transaction
                    em.getTransaction().commit();
                    return null;
                }

                // get() rethrows any exception from doInBackground, so query failures reach the
                // handler here instead of being lost.
                @Override
                protected void done()
                {
                    try
                    {
                        get();
                        if (cursor != null)
                        {
                            // Column names come from getColumnNames, whose order and count must
                            // match the select list of the query just run.
                            brDok.setText(String.valueOf(cursor.size()));
                            ((PzScrollableTable) tblArtikli).read(cursor, getColumnNames());

                            // The first row is selected and focused only when rows exist, since
                            // selecting row 0 of an empty table would fail.
                            if (tblArtikli.getRowCount() > 0)
                            {
                                tblArtikli.setRowSelectionInterval(0, 0);
                                tblArtikli.requestFocusInWindow();
                            }
                            // Totals are recomputed only in turnover mode, where the three fields
                            // are expression fields bound to the table.
                            if (!parameter.equals(PzDialogPregledPrometa.CENOVNIK))
                            {
                                tblArtikli.calculateFields();
                            }
                        }
                    } catch (Exception e)
                    {
                        PzMysqlExceptionHandler.handle(PzDialogPregledPrometa.this, e);
                        PzWorkerDialog.hideStatus();
                    } finally
                    {
                        //hide the status dialog
                        PzWorkerDialog.hideStatus();
                        //close the EntityManager
                        em.close();
                    }
                }
            };
            //start the worker
            worker.execute();
        } else if (actionCommand.equals("listanje"))
        {
            // Report errors, including a report run before any listing, go to the same handler as
            // query errors.
            try
            {
                showReports();
            } catch (Exception e1)
            {
                PzMysqlExceptionHandler.handle(this, e1);
            }
        }
    }

    /**
     * Seven headers for the price-list select and ten for the turnover select, in select-list
     * order; changing either query requires changing the matching array.
     */
    public String[] getColumnNames()
    {
        if (parameter.equals(PzDialogPregledPrometa.CENOVNIK))
        {
            return new String[]
                    {
                        "Šifra", "Naziv", "JM", "Rgr(*)", "Tg", "CenaBP", "CenaSP"
                    };
        } else
        {
            return new String[]
                    {
                        "Šifra", "Naziv", "JM", "Rbg(*)", "Količina ulaza", "Količina izlaza", "Stanje", "Vrednost ulaza", "Vrednost izlaza", "Saldo"
                    };
        }
    }

    /**
     * Disabling only blocks editing and focus and keeps the entered date; the query reads the date
     * only when DO_DATUMA is selected.
     */
    private void setEnabledDatum(Boolean enabled)
    {
        lblKranji.setEnabled(enabled);
        dfKrajnji.setEditable(enabled);
        dfKrajnji.setFocusable(enabled);
    }

    /**
     * Disabling also clears the chosen group, its code and name, and marks the indicator invalid,
     * so a hidden filter cannot remain active. Enabling leaves the fields empty until setEntity
     * supplies a group.
     */
    private void setEnabledRG(Boolean enabled)
    {
        lblRobnaGrupa.setEnabled(enabled);
        tfRobnaGrupa.setEditable(enabled);
        tfRobnaGrupa.setFocusable(enabled);
        indRobnaGrupa.setEnabled(enabled);
        if (!enabled)
        {
            entRobnaGrupa = null;
            tfRobnaGrupa.setVal("");
            tfNazivRg.setVal("");
            indRobnaGrupa.setState(PzFieldIndikator.STATE_INVALID);
        }
    }

    /**
     * Metoda u zavisnosti od izabranog pregleda puni izvestaj sa potrebnim podacima
     */
    private void showReports() throws Exception
    {
        //get the data source
        Vector<PzEntity> data = new Vector<PzEntity>();
        // The firm and the work unit are handed to the data source alongside the table, so the
        // report shows whatever rows the last Ok run loaded.
        data.add(PzFirma.getFirma());
        data.add(rj);

        PzTableDataSource ds = new PzTableDataSource(tblArtikli, data);
        String title = "";
        String fname = "";
        String valuta = "";
        //report location
        if (parameter.equals(PzDialogPregledPrometa.CENOVNIK))
        {
            // Each mode has its own compiled report loaded from the classpath; only the turnover
            // title includes the work unit's full name.
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.cenovnik.jasper";
            title = "C E N O V N I K";
        } else
        {
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prometa.jasper";
            title = "SPECIFIKACIJA PROMETA ARTIKALA U RJ: " + rj.getPunNaziv();
            // An empty currency value is reported as Dinar, matching the unconverted amounts the
            // query returns in that case.
            valuta = "Vrednosti su izražene u valuti: " + (cbValuta.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValuta.getSelectedChoice().getText());
        }
        //report params
        Map<String, Object> params = new HashMap<String, Object>();
        // The subtitle is fixed because both queries always sort by article code; the reklama
        // parameter is always empty.
        Date today = PzDateUtility.getCurrentDate();
        params.put("title", title);
        params.put("datum", today);
        params.put("subtitle", "Sort: ŠIFRA");
        params.put("reklama", "");
        params.put("valuta", valuta);
        PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource(fname), params, title);
    }

    /**
     * Only Robnagrupa entities are handled; any other entity is ignored. The group is stored for
     * the next query, and updateAllFieldsState refreshes the field indicators in the selection
     * panel.
     */
    public void setEntity(PzEntity entity, Component component)
    {
        if (entity instanceof Robnagrupa)
        {
            entRobnaGrupa = (Robnagrupa) entity;
            tfRobnaGrupa.setVal(entRobnaGrupa.getOznRobGr());
            tfNazivRg.setVal(entRobnaGrupa.getNaziv());
            pnlIzbor.updateAllFieldsState();
        }



    }

    /**
     * Asks the user for a work unit each time the dialog is about to open; a null answer returns
     * false before the title is set. The unit stored in rj is needed by both queries and by the
     * report, and the title set here replaces the one set in initGUI.
     */
    @Override
    public boolean shouldBeShown()
    {
        mainPanel.setPaintGradient(true);
        rj = PzDialogRJ.getRJ(this);
        if (rj == null) //ako nema izabranih rj izlazi
        {
            return false;
        }
        if (parameter.equals(PzDialogPregledPrometa.CENOVNIK))
        {
            setTitle("Cenovnik u radnoj jedinici: " + rj.getPunNaziv());
        } else
        {
            setTitle("Pregled prometa po artiklima za radnu jedinicu: " + rj.getPunNaziv());
        }
        return true;
    }
}
