/*
 * Lists the opening-balance documents (sub-type POCETNO) of one partner group chosen by the user,
 * lets the user add, edit, delete, archive and print them, and shows their count and a calculated
 * total. shouldBeShown asks for the group, stores it in akcija and sets the title, then
 * initializeTable loads matching invoices (groups 1–3) or supplier bills (groups 4–5) on a
 * SwingWorker into the table. actionPerformed dispatches the toolbar commands and relies on akcija
 * and on idDokColumnIndex, which is set only after the first load finishes. The table filter
 * defines the column order that the total field and the hidden id column depend on.
 */
package rs.evvinor.analitike.gui.pocetnaStanja;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.eclipse.persistence.config.QueryHints;
import org.eclipse.persistence.queries.FetchGroup;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeKomitentata.Dodavanje;
import rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeKomitentata.PocetnoStanjeKomitentaIzbor;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.RacunDobavljaca;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.data.models.PzTableModel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogPocetnoStanjeKomitenta extends PzDialog{
	private static final long serialVersionUID = -9025295550542275372L;
	private JToolBar toolbar;
	private PzPanel pnlFields;
	private JScrollPane scrollPaneTable;
	private PzCalculatedField tfUkupno = null;
	private PzTable tblTabela;
	private PzPanel pnlGlavni;
	private PzToolBarIcon icnDodavanje;
	private PzNumericOnlyTextField tfBrojDokumenata;
	private JLabel lblBrojDokumenata;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnBrisanje;
	private JLabel lblUkupno;
	private PzToolBarIcon icnBrisiSve;
	private PzToolBarIcon icnArhiviranje;
	private PzToolBarIcon icnStampanje;
	/**
	 * Partner group from PocetnoStanjeKomitentaIzbor: 0 means cancel, 1–3 are customer groups read
	 * from Faktura, 4–5 are supplier groups read from Kalkulacija; it drives the title, the query,
	 * the report title and the "izbor" parameter passed to Dodavanje.
	 */
	private int akcija;
	/**
	 * Model index of the hidden "iddok" column; it stays -1 until done() finishes the first load,
	 * so the bulk delete and archive loops need a loaded table.
	 */
	private int idDokColumnIndex = -1;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	
	/**
	 * Standalone launch on the event thread with a bare frame as owner; this path only constructs
	 * the dialog and makes it visible.
	 */
	public static void main(final String[] args) {
	  SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
	       JFrame frame = new JFrame();
		  PzDialogPocetnoStanjeKomitenta inst = new PzDialogPocetnoStanjeKomitenta(frame);
		  inst.setVisible(true);
	    }
	  });
	}
	
	
	public PzDialogPocetnoStanjeKomitenta() {
		super();
      initGUI();
	}
	

	public PzDialogPocetnoStanjeKomitenta(JFrame frame) {
		super(frame);
      initGUI();
	}

	/**
	 * Lays out the toolbar in row 0, the total/count fields in row 1 and the table across rows
	 * 2–3, with a status bar below; the labels get names but no text here, and injectComponents at
	 * the end looks components up by name in this class's resource map.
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
			pnlGlavni.setPreferredSize(new java.awt.Dimension(718, 320));
			// Rows 0 and 1 have fixed heights for the toolbar and fields, and only rows 2 and 3
			// take extra height, so resizing the dialog grows the table.
			pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.1};
			pnlGlavniLayout.rowHeights = new int[] {87, 66, 7, 7};
			pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
			pnlGlavni.setLayout(pnlGlavniLayout);
			{
				pnlFields = new PzPanel();
				GridBagLayout pnlFieldsLayout = new GridBagLayout();
				pnlGlavni.add(pnlFields, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
				pnlFieldsLayout.rowHeights = new int[] {18, 25, 7};
				pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				pnlFieldsLayout.columnWidths = new int[] {94, 130, 153, 130, 7};
				pnlFields.setLayout(pnlFieldsLayout);
				pnlFields.setOpaque(false);
				{
					lblUkupno = new JLabel();
					pnlFields.add(lblUkupno, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 40, 0, 0), 0, 0));
					lblUkupno.setName("lblUkupno");
					lblUkupno.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
				}
				{
					lblBrojDokumenata = new JLabel();
					pnlFields.add(lblBrojDokumenata, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 40, 0, 0), 0, 0));
					lblBrojDokumenata.setName("lblBrojDokumenata");
					lblBrojDokumenata.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
				}
				{
					tfBrojDokumenata = new PzNumericOnlyTextField();
					pnlFields.add(tfBrojDokumenata, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					tfBrojDokumenata.setFocusable(false);
				}
			}
			{
				scrollPaneTable = new JScrollPane();
				pnlGlavni.add(scrollPaneTable, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 7, 7), 0, 0));
				scrollPaneTable.setBackground(new java.awt.Color(255,255,255));
				tblTabela = new PzTable();
				// The filter must be set before any data arrives, because its column names are
				// what done() searches for "iddok" and its column order is what the "$4$"
				// expression refers to.
				setFilter();
				scrollPaneTable.setViewportView(tblTabela);
			}
			{
				toolbar = new JToolBar();
				pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setLayout(toolbarLayout);
				toolbar.setOpaque(false);
				{
					icnDodavanje = new PzToolBarIcon();
					toolbar.add(icnDodavanje);
					icnDodavanje.setText("Dodavanje|(INSERT)");
					icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_new.png")));
					icnDodavanje.setActionCommand("dodavanje");
					icnDodavanje.addActionListener(this);
					icnDodavanje.setShortcut("INSERT");
					icnDodavanje.setPreferredSize(new java.awt.Dimension(70, 80));
				}
				{
					icnIzmena = new PzToolBarIcon();
					toolbar.add(icnIzmena);
					icnIzmena.setText("Izmena|(F3)");
					icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_edit.png")));
					icnIzmena.setActionCommand("izmena");
					icnIzmena.addActionListener(this);
					icnIzmena.setShortcut("F3");
					icnIzmena.setPreferredSize(new java.awt.Dimension(70, 80));
				}
				{
					icnBrisanje = new PzToolBarIcon();
					toolbar.add(icnBrisanje);
					icnBrisanje.setText("Brisanje|(DELETE)");
					icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_delete.png")));
					icnBrisanje.setActionCommand("brisi");
					icnBrisanje.addActionListener(this);
					icnBrisanje.setShortcut("delete");
					icnBrisanje.setPreferredSize(new java.awt.Dimension(70, 80));
				}
				{
					// Created with its shortcut but not placed on the toolbar
					icnBrisiSve = new PzToolBarIcon();
					icnBrisiSve.setText("Briši sve|(Ctrl+Q)");
					icnBrisiSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_delete.png")));
					icnBrisiSve.setActionCommand("brisisve");
					icnBrisiSve.addActionListener(this);
					icnBrisiSve.setShortcut("Ctrl+q");
					icnBrisiSve.setPreferredSize(new java.awt.Dimension(70, 80));
				}
				{
					icnArhiviranje = new PzToolBarIcon();
					toolbar.add(icnArhiviranje);
					icnArhiviranje.setText("Arhiviranje|(Ctrl+W)");
					icnArhiviranje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
					icnArhiviranje.setActionCommand("arhiviraj");
					icnArhiviranje.addActionListener(this);
					icnArhiviranje.setShortcut("Ctrl+w");
					icnArhiviranje.setPreferredSize(new java.awt.Dimension(70, 80));
					// The archive button starts disabled.
					icnArhiviranje.setEnabled(false);
				}
				{
					icnStampanje = new PzToolBarIcon();
					toolbar.add(icnStampanje);
					icnStampanje.setText("Štampanje|(Alt+S)");
					icnStampanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
					icnStampanje.setActionCommand("stampaj");
					icnStampanje.addActionListener(this);
					icnStampanje.setShortcut("Alt+s");
					icnStampanje.setPreferredSize(new java.awt.Dimension(90, 80));
				}
			}
			{
				// The expression field is created by the table, so it must come after tblTabela
				// exists; "$4$" refers to filter column 4 (0 Šifra, 1 Naziv, 2 Datum, 3 Faktura, 4
				// Iznos), and calculateFields() in done() recomputes it.
				tfUkupno = tblTabela.createExpresionField("$4$");
				pnlFields.add(tfUkupno, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				tfUkupno.setFocusable(false);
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
		}
		// pack() computes preferred sizes, then setSize replaces the packed size with a fixed
		// 986x763 that cannot shrink below 800x600.
		this.pack();
		this.setSize(986, 763);
		this.setMinimumSize(new Dimension(800,600));
		
		Application.getInstance().getContext()
        .getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			// Any failure while building the GUI is reported here, and the dialog keeps whatever
			// components were built before the failure.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Each command returns early after handling. One EntityManager is opened per event and closed
	 * in the finally block even for commands that never use it, and a failure rolls back any
	 * transaction still active. The event source is cast to PzButton, so only those buttons may
	 * trigger this method.
	 */
	public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton)e.getSource();
        String actionCommand = button.getActionCommand();
        EntityManager em = PzEntityManager.getEm();
        try {
	        if (actionCommand.equals("dodavanje")) {
		        // Passes update=false, the group number as a string and the table through the
		        // session; refreshField then copies the table's row count into both counters after
		        // showDialog returns.
		        getSession().putParameter("update", false);
		        getSession().putParameter("izbor", Integer.toString(akcija));
		        getSession().putParameter("tabela", tblTabela);
		        showDialog(Dodavanje.class);
		        refreshField();
		        return;
	        }
	        if (actionCommand.equals("izmena")) {
	        		// A type starting with "FAKTURA" covers FAKTURA, FAKTURA_USLUGA and
	        		// FAKTURA_IZ_SERVISA and sends the loaded invoice as "faktura";
	        		// RACUN_DOBAVLJACA sends the loaded bill as "racun", and other types send only
	        		// the table.
	        		PzDokument dok = (PzDokument) tblTabela.getSelectedEntity();
	        		if (dok == null)
	        			return;
			        getSession().putParameter("tabela", tblTabela);
			        if (dok.getTip().startsWith("FAKTURA")) {
			        	getSession().putParameter("tipDokumenta", "FAKTURA");
			        	getSession().putParameter("faktura", getFaktura(dok.getIdDok()));
			        } else if (dok.getTip().equals("RACUN_DOBAVLJACA")) {
			        	getSession().putParameter("tipDokumenta", "RACUN_DOBAVLJACA");
			        	getSession().putParameter("racun", getRacunDobavljaca(dok.getIdDok()));	
			        }
		            // The edit dialog opens with update=true only when a row is actually selected
		            // in the view.
		            if (tblTabela.getSelectedRow() != -1) {
			            getSession().putParameter("update", true);
		            	showDialog(Dodavanje.class);
		            }
		            return;
	        }
	        if (actionCommand.equals("brisi")) {
		        PzDokument dok = (PzDokument) tblTabela.getSelectedEntity();
		        if (dok == null)
		        	return;
		        // Deletion needs a zero payment amount, and then removes the row only if its
		        // sub-type is POCETNO. For example, a payment of 0 with a null sub-type removes
		        // nothing and shows no message, while a payment of 12.5 shows the error. The
		        // counters are refreshed in either zero-payment case.
		        if (dok.getDokument().getUplata().doubleValue() == 0.0) {
			        if (dok.getTip().startsWith("FAKTURA")) {
			        		if (dok.getPodTip()!=null && dok.getPodTip().equals("POCETNO"))						
			        			tblTabela.removeSelectedEntity(true, true);
			        	} else if (dok.getTip().equals("RACUN_DOBAVLJACA") || dok.getTip().equals("KALKULACIJA")) {
				       	if (dok.getPodTip()!=null && dok.getPodTip().equals("POCETNO")) 					
				       	tblTabela.removeSelectedEntity(true, true);
			        	}
			        refreshField();
		        } else {
		        	PzSwingUtility.showErrorMessage(this, "Ne mozete da obrišete dokument za koji je vezana uplata!");
		        }
		        return;
		        
	        }
	        if (actionCommand.equals("brisisve")) {
	        		
	        		// Bulk delete asks for confirmation and then, in one transaction, walks the
	        		// table rows, loads each Dokument by the id in the hidden column and removes
	        		// only exact FAKTURA or RACUN_DOBAVLJACA records whose sub-type is POCETNO.
	        		// The dialog is closed afterwards instead of refreshing the table.
	        		int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?!", "Brisanje", null, false);
	        		if (rez==JOptionPane.YES_OPTION) {
	        			em.getTransaction().begin();
	        			for (int i=0;i<tblTabela.getRowCount();i++) {
	        				Integer idDok = (Integer)tblTabela.getModel().getValueAt(i, idDokColumnIndex);
	        				Dokument dok = (Dokument)em.createQuery("select d from Dokument d where d.idDok="+idDok).getSingleResult();
	        				if (dok.getTip().equals("FAKTURA")) {
	        					Faktura f = em.find(Faktura.class, dok.getIdDok());
	        					if (f.getPodTip()!=null && f.getPodTip().equals("POCETNO")) {
	        						em.remove(em.find(Faktura.class, dok.getIdDok()));
	        					}
	        				} else if (dok.getTip().equals("RACUN_DOBAVLJACA")) {
	        						RacunDobavljaca r = em.find(RacunDobavljaca.class, dok.getIdDok());
	        						if (r.getPodTip()!=null && r.getPodTip().equals("POCETNO"))								
	        								em.remove(em.find(RacunDobavljaca.class, dok.getIdDok()));
	        				}
	        			}
	        			// The commit runs only if the transaction is still active; if a step
	        			// throws, the catch block rolls back the whole batch.
	        			if (em.getTransaction().isActive())
	        				em.getTransaction().commit();
	        			dispose();
	        		}
	        		return;
	        }
	        if (actionCommand.equals("arhiviraj")) {
	        		// Archiving uses the same row walk in one transaction. A FAKTURA is archived
	        		// when getArtikalfakturas() returns null, and a RACUN_DOBAVLJACA when
	        		// getArtikalkalkulacijas() returns null. The shared EntityManager is passed in
	        		// so that archiving is part of this transaction; after the commit the report
	        		// is shown without a subtitle and the dialog closes.
	        		em.getTransaction().begin();
	        		for (int i=0;i<tblTabela.getRowCount();i++) {
	        				Integer idDok = (Integer)tblTabela.getModel().getValueAt(i, idDokColumnIndex);
	        				Dokument dok = (Dokument)em.createQuery("select d from Dokument d where d.idDok="+idDok).getSingleResult();
	        				if (dok.getTip().equals("FAKTURA")) {
	        				
	        					Faktura f = em.find(Faktura.class, dok.getIdDok());
	        					if (f.getArtikalfakturas() == null)
	        						PzDokumentManager.getInstance().arhivirajDokument(f, false, null, em);
	        				}
	        				else if (dok.getTip().equals("RACUN_DOBAVLJACA")) {
	        					RacunDobavljaca r = em.find(RacunDobavljaca.class, dok.getIdDok());
	        					if (r.getArtikalkalkulacijas() == null) {
	        						PzDokumentManager.getInstance().arhivirajDokument(r, false, null, em);
	        					}
	        				}
	        			}
	        			if (em.getTransaction().isActive())
	        				em.getTransaction().commit();
	        			showReport(false);
			        dispose();
			        return;
		    }
	        // Printing shows the same report with the subtitle "Probno listanje" and leaves the
	        // dialog open.
	        if (actionCommand.equals("stampaj")) {
	        		showReport(true);
	        }
		    return;
        } catch (Exception ex) {
	        	if (em.getTransaction().isActive())
	        		em.getTransaction().rollback();
	        	PzMysqlExceptionHandler.handle(this, ex);
        }
        finally {
	       em.close();
	}
  }
	/**
	 * Keeps the counter field and the status-bar label in step with the table's current row count.
	 */
	private void refreshField() {
		tfBrojDokumenata.setVal(tblTabela.getRowCount());
		brDok.setText(tblTabela.getRowCount()+"");				
		
	}
	
	/**
	 * Returns false when the user picks 0 or when anything fails, so the dialog is not shown; any
	 * other value, including one outside 1–5, starts initializeTable, and only 1–5 set a title.
	 */
	public boolean shouldBeShown() {
		try {
			akcija = PocetnoStanjeKomitentaIzbor.getIzbor(this);
			if (akcija==0)
				return false;
			else if (akcija==1)
				setTitle("POČETNO STANJE KUPACA U ZEMLJI");
			else if (akcija==2)
				setTitle("POČETNO STANJE KUPACA U MALOPRODAJI");
			else if (akcija==3)
				setTitle("POČETNO STANJE KUPACA IZ INOSTRANSTVA");
			else if (akcija==4)
				setTitle("POČETNO STANJE DOBAVLJAČA U ZEMLJI");
			else if (akcija==5)
				setTitle("POČETNO STANJE DOBAVLJAČA U INOSTRANSTVU");
			
			initializeTable();
			return true;
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			return false;
		}
	}
	
	/**
	 * The EntityManager is obtained on the calling thread, used for the query in doInBackground,
	 * and closed in done() on the event thread. The wait popup shown first is hidden in done()'s
	 * finally block whether the load succeeds or fails.
	 */
	public void initializeTable() {
		final EntityManager em = PzEntityManager.getEm();

		PzWorkerDialog.showStatus("Učitavanje podataka je u toku. Molim sačekajte.", this);
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {
		    @Override
		    protected Object doInBackground() throws Exception {
				em.getTransaction().begin();
				String upit="";
				Query q=null;
				FetchGroup grp=null;
				// Every branch keeps only sub-type POCETNO rows with arhiviran other than -1 and
				// sorts them by partner code. Group 1 takes domestic partners and literal invoice
				// types; group 2 takes domestic partners, configured invoice types and business
				// unit gTip 'E'; group 3 takes foreign partners (domaciKomitent=0). Groups 4 and 5
				// take domestic and foreign supplier bills from Kalkulacija.
				if (akcija == 1) {
					 // Each fetch group lists exactly the attributes the table filter reads, so
					 // the EclipseLink FETCH_GROUP hint limits the load to those attributes.
					 grp  = new FetchGroup();
					 grp.addAttribute("komitent.sfrKomitent");
					 grp.addAttribute("komitent.naziv");
					 grp.addAttribute("datum");
					 grp.addAttribute("oznDokumenta");
					 grp.addAttribute("iznos");
					 grp.addAttribute("idDok");
					 upit = "Select f From Faktura f join fetch f.komitent Where  f.arhiviran != -1"
						 		+" and f.tip in ('FAKTURA', 'FAKTURA_USLUGA', 'FAKTURA_IZ_SERVISA')"
						 		+" and f.komitent.domaciKomitent=1 and f.podTip='POCETNO'"
						 		+" ORDER BY f.komitent.sfrKomitent";
				} else if (akcija == 2) {
					 
					 grp = new FetchGroup();
					 grp.addAttribute("komitent.sfrKomitent");
					 grp.addAttribute("komitent.naziv");
					 grp.addAttribute("datum");
					 grp.addAttribute("oznDokumenta");
					 grp.addAttribute("iznos");
					 grp.addAttribute("idDok");
					 upit = "Select f From Faktura f join fetch f.komitent Where f.arhiviran != -1"
								+" and f.komitent.domaciKomitent=1 and f.radnajedinica.gTip='E' and f.tip in ('"
								+TipDokumentConfig.get().FAKTURA+"', '"+TipDokumentConfig.get().FAKTURA_USLUGA+"', '"+TipDokumentConfig.get().FAKTURA_SERVISA
								+"') and "+"f.podTip='"+"POCETNO"+"'"
								+" ORDER BY f.komitent.sfrKomitent";
				} else if (akcija == 3) {
					 		 grp = new FetchGroup();
							 grp.addAttribute("komitent.sfrKomitent");
							 grp.addAttribute("komitent.naziv");
							 grp.addAttribute("datum");
							 grp.addAttribute("oznDokumenta");
							 grp.addAttribute("iznos");
							 grp.addAttribute("idDok");
							 upit = "Select f From Faktura f join fetch f.komitent Where f.komitent.domaciKomitent=0 and f.arhiviran != -1 and f.tip in ('"
								+TipDokumentConfig.get().FAKTURA+"', '"+TipDokumentConfig.get().FAKTURA_USLUGA+"', '"+TipDokumentConfig.get().FAKTURA_SERVISA
								+"') and "+"f.podTip='"+"POCETNO"+"'"
										+" ORDER BY f.komitent.sfrKomitent";

				}
				else if (akcija == 4) {
					 
					 grp = new FetchGroup();
					 grp.addAttribute("komitent.sfrKomitent");
					 grp.addAttribute("komitent.naziv");
					 grp.addAttribute("datum");
					 grp.addAttribute("oznDokumenta");
					 grp.addAttribute("iznos");
					 grp.addAttribute("idDok");
					 upit = "Select k From Kalkulacija k join fetch k.komitent Where k.tip = '"
						 +TipDokumentConfig.get().RACUN_DOBAVLJACA+"' and "
							+"k.komitent.domaciKomitent=1 and k.arhiviran != -1 and "
							+"k.podTip='"+"POCETNO"+"'"
								+" ORDER BY k.komitent.sfrKomitent";
				}
				else if (akcija == 5) {
					 grp = new FetchGroup();
					 grp.addAttribute("komitent.sfrKomitent");
					 grp.addAttribute("komitent.naziv");
					 grp.addAttribute("datum");
					 grp.addAttribute("oznDokumenta");
					 grp.addAttribute("iznos");
					 grp.addAttribute("idDok");
									upit = "Select k From Kalkulacija k join fetch k.komitent Where k.tip = '"
											 +TipDokumentConfig.get().RACUN_DOBAVLJACA+"' and "
												+"k.komitent.domaciKomitent=0 and k.arhiviran != -1 and "
												+"k.podTip='"+"POCETNO"+"'"
									+" ORDER BY k.komitent.sfrKomitent";
				}
				q = em.createQuery(upit);
				q.setHint(QueryHints.FETCH_GROUP, grp);
				List<Stanje> stanja = q.getResultList();
				System.out.println("Kursor je nasao faktura"+stanja.size());
				// The transaction only wraps a read, and it is committed before the list is handed
				// to done().
				em.getTransaction().commit();
		        return stanja;
		    }
		    protected void done() {
		    		try {
		    			// get() rethrows any failure from doInBackground wrapped in an
		    			// ExecutionException, which reaches the handler below.
		    			List<Stanje> data = (List<Stanje>)get();
		    			if (data != null) {
		    					tblTabela.setData(data, Faktura.class);
		    					// The id column is found by the filter's lowercase name "iddok"
		    					// and hidden from view only when it is currently shown, so the
		    					// bulk actions can still read it from the model.
		    					idDokColumnIndex = ((PzTableModel)tblTabela.getModel()).getColumnIndexByName("iddok");
		    					if (tblTabela.convertColumnIndexToView(idDokColumnIndex) != -1)
		    						tblTabela.getColumnExt(idDokColumnIndex).setVisible(false);
		    					scrollPaneTable.setViewportView(tblTabela);
		    					// The first row is selected and focused only when data exists,
		    					// because selecting an empty table would throw.
		    					if (data.size() > 0) {
		    						tblTabela.setRowSelectionInterval(0,0);
					            tblTabela.requestFocusInWindow();
		    					}
		    			}
		    			// Recomputes the total field from the loaded rows.
		    			tblTabela.calculateFields();
					
		    			PzDialogPocetnoStanjeKomitenta.this.tfBrojDokumenata.setVal(data.size());
		    			brDok.setText(data.size()+"");
				
		    		} catch (Exception e) {
		    			PzMysqlExceptionHandler.handle(PzDialogPocetnoStanjeKomitenta.this, e);
		    		} finally {
		    			// Closing the EntityManager here, after the rows are in the table, means
		    			// the entities shown are no longer managed.
		    			em.close();
		    			PzWorkerDialog.hideStatus();
		    		}
		    }
		};
		
		sw.execute();
	}
	/**
	 * Each document becomes six values in the order of the column names: the partner code passed
	 * through strZero with width 5, the partner name, the date, the document mark, the amount and
	 * the id. Reordering these would change what "$4$" totals and where "iddok" is found.
	 */
	private void setFilter() {
		tblTabela.setFilter(new PzEntityFilter() {
			public Object[] getValues(PzEntity entity) {
				PzDokument dok = (PzDokument)entity;
				return new Object[] {PzEntityUtil.strZero(dok.getKomitent().getSfrKomitent(), 5),
					dok.getKomitent().getNaziv(), 
					dok.getDatum(),
					dok.getOznDokumenta(),
					dok.getIznos(),
					dok.getIdDok()};
						
			}
			
			public String[] getColumnNames() {
				return new String[]{"Šifra", "Naziv", "Datum", "Faktura", "Iznos", "iddok"};
			}
		});
	}
	/**
	 * Maps the selected view row to a model row, reads the id from the hidden column and loads the
	 * matching Dokument with a fresh EntityManager; it needs a selected row and a loaded table.
	 */
	private PzEntity getSelectedEntity() {
		Integer idDok = (Integer) tblTabela.getModel().getValueAt(tblTabela.convertRowIndexToModel(tblTabela.getSelectedRow()), idDokColumnIndex);
		EntityManager em = PzEntityManager.getEm();
		return (Dokument)em.createQuery("select d from Dokument d where d.idDok="+idDok).getSingleResult();
	}
	/**
	 * Loads the invoice by id with its own EntityManager, which is closed before returning, so the
	 * caller gets a detached entity; getSingleResult throws NoResultException when no row matches.
	 */
	private Faktura getFaktura(int id) {
		EntityManager em = PzEntityManager.getEm();
		try {
			return (Faktura)em.createQuery("select f from Faktura f where f.idDok="+id).getSingleResult();
		} finally {
			em.close();
		}
	}
	/**
	 * The bill is read as a Kalkulacija by id in the same way and is passed to Dodavanje under
	 * "racun".
	 */
	private Kalkulacija getRacunDobavljaca(int id) {
		EntityManager em = PzEntityManager.getEm();
		try {
			return (Kalkulacija)em.createQuery("select r from Kalkulacija r where r.idDok="+id).getSingleResult();
		} finally {
			em.close();
		}
	}
	
	
	/**
	 * The report source combines the table's current rows with a vector holding the company
	 * entity. The parameters carry the group title, today's date, the subtitle and an empty
	 * "reklama", and the compiled pocetno.stanje.jasper is loaded from the classpath. stampa=true
	 * adds the "Probno listanje" subtitle, and false leaves it empty.
	 */
	public void showReport(boolean stampa) {
			try {
		        Vector<PzEntity> data = new Vector<PzEntity>();
			    data.add(PzFirma.getFirma());
				PzTableDataSource ds = new PzTableDataSource(tblTabela, data);
				Map<String, Object> params = new HashMap<String, Object>();
				Date today = PzDateUtility.getCurrentDate();
				String title = "";
				String subtitle = "";
				if (akcija==1){
				  title = "POČETNO STANJE KUPCA U ZEMLJI";
				}
				else if (akcija==2) {
					title = "POČETNO STANJE KUPACA U MALOPRODAJI";
				}
				else if (akcija==3) {
					title = "POČETNO STANJE KUPACA IZ INOSTRANSTVA";;
				}
				else if (akcija==4) {
					title = "POČETNO STANJE DOBAVLJAČA U ZEMLJI";
				}
				else if (akcija==5) {
					title = "POČETNO STANJE DOBAVLJAČA U INOSTRANSTVU";;
				}
				if (stampa)
					subtitle = "Probno listanje";

				params.put("title", title);
				params.put("datum", today);
				params.put("subtitle", subtitle);
				params.put("reklama", "");
				PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/reports/compiled/pocetno.stanje.jasper"), params, title);
	
				return;
		   }  catch (Exception e) {
	       	  PzMysqlExceptionHandler.handle(this, e);
	       } 
	}
	/**
	 * Returns an instance built through the Boolean constructor, which skips initGUI.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogPocetnoStanjeKomitenta(Boolean.FALSE);
	}

	/**
	 * Constructor for the GUI builder; does not build the components.
	 */
	public PzDialogPocetnoStanjeKomitenta(Boolean initGUI) {
	}

}
