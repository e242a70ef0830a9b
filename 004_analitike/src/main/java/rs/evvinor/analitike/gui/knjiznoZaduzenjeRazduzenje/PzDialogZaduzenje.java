/*
 * A dialog lists the logged-in user's prepared debit or credit notes (ZaduzenjeOdobrenje) and lets
 * the user search, add, edit and delete them. The parameter string picks debit or credit, and the
 * radio buttons pick customers or suppliers. Together they choose the document type in the JPQL
 * text built by getQuery. Rows are shown in a PzTable whose cell values come from the filter set
 * in setTableFilter. Add and edit open other dialogs and pass data to them only through session
 * parameters, so those keys must be put before each showDialog call. Delete removes the linked
 * invoice documents in one transaction and then drops the row.
 */
package rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje;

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
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.analitike.PzExtensionLoader;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Fakturaopstidokument;
import rs.evvinor.db.entity.ZaduzenjeOdobrenje;
import rs.evvinor.db.entity.Zapisnik;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogZaduzenje extends PzDialog {

	
	private JToolBar toolbar;
	private PzToolBarIcon icnInsert;
	private PzToolBarIcon icnBrisanje;
	private PzPanel panel;
	private PzTable table;
	private JScrollPane jScrollPane1;
	private PzPanel pnlTabela;
	private PzButton btnTrazi;
	private PzButtonPanel btnPanel;
	private JRadioButton rbtnDobavljaci;
	private JRadioButton rbtnKupci;
	private PzPanel pnlPretraga;
	private PzToolBarIcon icnIzmena;
	private ButtonGroup rbtnGroup;
	/**
	 * Holds the result list of the last search; it is replaced on every search.
	 */
	private Vector tableData;
	private String parameter;//zaduzenje ili odobrenje
	private Query q;
	/**
	 * Read from the radio group at the start of every button action. The Enter action on the table
	 * reuses the last value, which stays null until a button has been pressed.
	 */
	private String rbtnActionCommand;
	private boolean izmena;
	
	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogZaduzenje inst = new PzDialogZaduzenje(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogZaduzenje(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogZaduzenje(JFrame frame,String parameter)
	{
		// initGUI runs before parameter is set, so nothing built there may read parameter.
		super(frame);
		initGUI();
		this.parameter=parameter;
		// Any value other than the debit constant, compared without regard to case, gets the
		// credit title.
		if(parameter.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE))
			setTitle("Zaduženja u pripremi za korisnika "+PzExtensionLoader.getLoggedUser().getFullName());
		else
			setTitle("Odobrenja u pripremi za korisnika "+PzExtensionLoader.getLoggedUser().getFullName());
	}
	
	private void initGUI() {
		try {
			panel = new PzPanel();
			panel.setPaintGradient(true);
			BorderLayout panelLayout = new BorderLayout();
			panel.setLayout(panelLayout);
			getContentPane().add(panel, BorderLayout.CENTER);
			{
				toolbar = new JToolBar();
				panel.add(toolbar, BorderLayout.NORTH);
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setOpaque(false);
				{
					icnInsert = new PzToolBarIcon();
					toolbar.add(icnInsert);
					icnInsert.setName("icnInsert");
					icnInsert.addActionListener(this);
					icnInsert.setActionCommand("dodaj");
					icnInsert.setShortcut("INSERT");
					icnInsert.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/analitike/resource/img/document_add.png")));
				}
				{
					icnIzmena = new PzToolBarIcon();
					toolbar.add(icnIzmena);
					icnIzmena.setName("icnIzmena");
					icnIzmena.addActionListener(this);
					icnIzmena.setActionCommand("izmeni");
					icnIzmena.setShortcut("F3");
					icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/analitike/resource/img/document_edit.png")));
				}
				{
					icnBrisanje = new PzToolBarIcon();
					toolbar.add(icnBrisanje);
					icnBrisanje.setName("icnBrisanje");
					icnBrisanje.addActionListener(this);
					icnBrisanje.setActionCommand("obrisi");
					icnBrisanje.setShortcut("DELETE");
					icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/analitike/resource/img/document_delete.png")));
				}
				
			}
			{
				pnlPretraga = new PzPanel();
				GridBagLayout pnlPretragaLayout = new GridBagLayout();
				panel.add(pnlPretraga, BorderLayout.CENTER);
				pnlPretragaLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				pnlPretragaLayout.rowHeights = new int[] { 7, 7, 7, 7 };
				pnlPretragaLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				pnlPretragaLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				pnlPretraga.setLayout(pnlPretragaLayout);
				pnlPretraga.setBorder(BorderFactory.createTitledBorder("Pretraga"));
				{
					// Only one radio button in the group can be selected, and the customer button
					// starts selected. So getSelection in actionPerformed always has a button to
					// read.
					rbtnGroup=new ButtonGroup();
					btnPanel = new PzButtonPanel();
					GridBagLayout btnPanelLayout = new GridBagLayout();
					pnlPretraga.add(btnPanel, new GridBagConstraints(0, 1, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					btnPanelLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					btnPanelLayout.rowHeights = new int[] { 7, 7, 7, 7 };
					btnPanelLayout.columnWeights = new double[] { 0.1 };
					btnPanelLayout.columnWidths = new int[] { 7 };
					btnPanel.setLayout(btnPanelLayout);
					{
						rbtnKupci = new JRadioButton();
						btnPanel.add(rbtnKupci, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
						rbtnKupci.setName("rbtnKupci");
						rbtnGroup.add(rbtnKupci);
						rbtnKupci.setSelected(true);
						// These action commands are the constants that actionPerformed compares
						// and passes to getQuery as oznKomitenta.
						rbtnKupci.setActionCommand(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI);
						rbtnKupci.setOpaque(false);
					}
					{
						rbtnDobavljaci = new JRadioButton();
						btnPanel.add(rbtnDobavljaci, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
						rbtnDobavljaci.setName("rbtnDobavljaci");
						rbtnGroup.add(rbtnDobavljaci);
						rbtnDobavljaci.setActionCommand(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_DOBAVLJACI);
						rbtnDobavljaci.setOpaque(false);
						
					}
					
				}
				{
					btnTrazi = new PzButton();
					pnlPretraga.add(btnTrazi, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					btnTrazi.setName("btnTrazi");
					btnTrazi.addActionListener(this);
					btnTrazi.setActionCommand("trazi");
					btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/analitike/resource/img/find.png")));
					// Pressing Enter in the dialog runs a search.
					getRootPane().setDefaultButton(btnTrazi);
				}
			}
			{
				pnlTabela = new PzPanel();
				GridBagLayout pnlTabelaLayout = new GridBagLayout();
				panel.add(pnlTabela, BorderLayout.SOUTH);
				pnlTabelaLayout.rowWeights = new double[] { 0.1 };
				pnlTabelaLayout.rowHeights = new int[] { 7 };
				pnlTabelaLayout.columnWeights = new double[] { 0.1 };
				pnlTabelaLayout.columnWidths = new int[] { 7 };
				pnlTabela.setLayout(pnlTabelaLayout);
				pnlTabela.setPreferredSize(new java.awt.Dimension(864, 394));
				{
					jScrollPane1 = new JScrollPane();
					pnlTabela.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0,7,7,7), 0, 0));
					jScrollPane1.setPreferredSize(new java.awt.Dimension(837, 451));
					{
						table = new PzTable();
						// The filter is installed before any data arrives, so every row is built
						// through it.
						setTableFilter(table);
						jScrollPane1.setViewportView(table);
						// Enter opens the selected row for editing and does nothing on an empty
						// table or with no selection. Supplier documents open the supplier dialog
						// with the entity passed as OpstiDokZapisnik. All other documents open the
						// content dialog.
						table.setEnterAction(new AbstractAction() {
				            public void actionPerformed(ActionEvent e) {
				            	if(table.getRowCount()==0 || table.getSelectedEntity()==null)
				            		return;
				            		getSession().putParameter("parameter",parameter);
									getSession().putParameter("oznKomitenta", rbtnActionCommand);
									getSession().putParameter("update",true);
									getSession().putParameter("tableDialogZaduzenje", table);
									if(((ZaduzenjeOdobrenje)table.getSelectedEntity()).getOznKomitenta().equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_DOBAVLJACI))
									{
										getSession().putParameter("OpstiDokZapisnik", table.getSelectedEntity());
										showDialog(PzDialogZaduzenjeOdobrenjeDobavljaci.class);
									}
									else
										showDialog(PzDialogSadrzajKnjiznogZaduzenja.class);
				            }
				        });
					}
				}
			}
			this.pack();
			// After pack, the size is fixed at 872×612, and the same value is set as the minimum
			// so the table area cannot shrink below it.
			this.setSize(872, 612);
			this.setMinimumSize(new Dimension(872, 612));
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(
					this.getContentPane());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on the action command of the pressed button: trazi, dodaj, obrisi and izmeni.
	 * Each of the first three ends in its own return.
	 */
	public void actionPerformed(ActionEvent e) {
		izmena=false;
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		rbtnActionCommand=rbtnGroup.getSelection().getActionCommand();
		String queryPomocni="";
		if (actionCommand.equalsIgnoreCase("trazi")) {
			if(parameter.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE))
			{
				// Four combinations are possible. For example, a debit note with customers
				// selected queries type KNJIZNO_ZADUZENJE_KUPCA with the customer mark.
				if(rbtnActionCommand.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI))
					queryPomocni=getQuery(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA, ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI);
				else
					queryPomocni=getQuery(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA, ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_DOBAVLJACI);
			}
			else if(parameter.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ODOBRENJE))
			{
				if(rbtnActionCommand.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI))
					queryPomocni=getQuery(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA, ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI);
				else
					queryPomocni=getQuery(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA, ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_DOBAVLJACI);
			}
			EntityManager em = PzEntityManager.getEm();
			q = em.createQuery(queryPomocni);
			tableData = (Vector) q.getResultList();
			// Only customer results get the special renderer in column 0, which is also fixed at
			// 20 px wide. Supplier results leave that column with default rendering.
			if(rbtnActionCommand.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI))
			{
				table.setData(tableData,ZaduzenjeOdobrenje.class);
				table.getColumn(0).setCellRenderer(new ZaduzenjeTableCellRenderer());
				table.getColumn(0).setMinWidth(20);
	        	table.getColumn(0).setMaxWidth(20);
			}
			else
				table.setData(tableData,ZaduzenjeOdobrenje.class);
			// The manager is cleared and closed right after loading, so the entities in the table
			// are detached from it.
			em.clear();
			em.close();
			setFirstComponentInFocus(table);
			return;
		}
		else if(actionCommand.equalsIgnoreCase("dodaj"))
		{
			// update=false tells the opened dialog to create a new document rather than edit one.
			getSession().putParameter("update",false);
			getSession().putParameter("parameter", parameter);
			getSession().putParameter("tableDialogZaduzenje",table);
			Vector<String> izbor=new Vector();
			izbor.add("Kupci");
			izbor.add("Dobavljači");
			String rezultat=PzDialogChoice.showPzDialogChoice(this,izbor);
			// A null choice means the user cancelled, and nothing opens.
			if(rezultat==null)
				return;
			if(rezultat.equalsIgnoreCase("Kupci"))
				showDialog(PzDialogSadrzajKnjiznogZaduzenja.class);
			else if(rezultat.equalsIgnoreCase("Dobavljači"))
				showDialog(PzDialogZaduzenjeOdobrenjeDobavljaci.class);
			// Refreshes the table after the chosen dialog is shown, so that its changes appear.
			table.refreshData();
			return;
		}
		else if(actionCommand.equalsIgnoreCase("izmeni"))
		{
			if(table.getSelectedEntity()==null)
				return;
			getSession().putParameter("update",true);
			getSession().putParameter("parameter",parameter);
			// Supplier documents return here. Customer documents fall through to the code at the
			// end of the method, keeping update=true.
			if(((ZaduzenjeOdobrenje)table.getSelectedEntity()).getOznKomitenta().equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_DOBAVLJACI))
			{
				getSession().putParameter("OpstiDokZapisnik", table.getSelectedEntity());
				getSession().putParameter("tableDialogZaduzenje",table);
				showDialog(PzDialogZaduzenjeOdobrenjeDobavljaci.class);
				return;
			}
		}
		else if(actionCommand.equalsIgnoreCase("obrisi"))
		{
			if(table.getSelectedEntity()==null)
				return;
			// A document with a non-empty print indicator counts as printed and cannot be deleted.
			if(((ZaduzenjeOdobrenje)table.getSelectedEntity()).getPrintIndicator()!=null && !((ZaduzenjeOdobrenje)table.getSelectedEntity()).getPrintIndicator().equals(""))
			{
				PzSwingUtility.showErrorMessage(this,"Nije moguće obrisati dokument koji je odštampan.");
				return;
			}
			int brisanje=PzSwingUtility.daNeDijalog(this, "Da li ste sigurni?!", "Brisanje", null, false);
			// Only YES_OPTION is taken as confirmation.
			if(brisanje==JOptionPane.YES_OPTION)
			{
				deleteDokument(table.getSelectedEntity());
	    		table.removeSelectedEntity(false,true);
			}
			return;
		}
		// Reached by izmeni for a non-supplier document. It opens the content dialog with the
		// current customer/supplier mark.
		getSession().putParameter("parameter",parameter);
		getSession().putParameter("oznKomitenta", rbtnActionCommand);
		getSession().putParameter("tableDialogZaduzenje", table);
		showDialog(PzDialogSadrzajKnjiznogZaduzenja.class);
	}
	
	/**
	 * Builds the JPQL text from values, keeping only rows that are not archived and not cancelled.
	 * Doubling the quotes turns a value like O'Neil into O''Neil. String.valueOf turns a null
	 * value into the text null instead of throwing.
	 */
	public String getQuery(String tip,String oznKomitenta)
	{
		// single quotes are doubled so the values stay inside the JPQL string literals
		String query="SELECT z FROM ZaduzenjeOdobrenje z WHERE z.userKraj.pzusername='"+String.valueOf(PzExtensionLoader.getLoggedUser().getPzusername()).replace("'", "''")+"'" +
							" AND z.arhiviran=0 AND z.storno = 0" +
							" AND z.tip='"+String.valueOf(tip).replace("'", "''")+"'" +
							" AND z.oznKomitenta='"+String.valueOf(oznKomitenta).replace("'", "''")+"'";
		return query;
	}
	
	/**
	 * For customer documents, each linked Fakturaopstidokument is looked up again by id in a fresh
	 * manager and removed, all in one transaction. If one removal fails, none is committed. The
	 * ZaduzenjeOdobrenje itself is not removed here, and for any other kind nothing is deleted.
	 */
	public void deleteDokument(PzEntity entity)
	{
		EntityManager em1 = PzEntityManager.getEm();
		try {
		// The entity is cast to ZaduzenjeOdobrenje before any check, so any other type fails here
		// with a ClassCastException.
		if(((ZaduzenjeOdobrenje)entity).getOznKomitenta().equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI))
		{
			ZaduzenjeOdobrenje zo=(ZaduzenjeOdobrenje)entity;
			em1.getTransaction().begin();
			for(int i=0;i<zo.getFakturaopstidokuments().size();i++)
			{
				// Each document is fetched again by id because remove in JPA needs an instance
				// managed by em1, and the table's entities are detached.
				Fakturaopstidokument fod=em1.find(Fakturaopstidokument.class,zo.getFakturaopstidokuments().get(i).getId());
				em1.remove(fod);
			}
			em1.getTransaction().commit();
		}
		else if(entity instanceof Zapisnik)
		{
			Zapisnik zapisnik=(Zapisnik)entity;
		}
		} finally {
			// If commit was not reached, for example because a find or remove threw, the open
			// transaction is rolled back. Either way, em1 is closed.
			if(em1.getTransaction().isActive())
				em1.getTransaction().rollback();
			em1.close();
		}
	}
	
	/**
	 * Row values differ by partner kind. Supplier rows are built here with an empty first cell,
	 * while customer rows come from getPregledValues. Both must match the nine column names below.
	 */
	public void setTableFilter(PzTable table) {
		table.setFilter(new PzEntityFilter() {
			Object[] rowValues;
			public Object[] getValues(PzEntity entity) {
				if (entity != null) {
					ZaduzenjeOdobrenje z = (ZaduzenjeOdobrenje) entity;
					if(z.getOznKomitenta().equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_DOBAVLJACI))
						rowValues = new Object[] {
								"",
								TipDokumentConfig.getNameByValue(z.getTip(), null),
								z.getOznDokumenta(),
								z.getKomitent().getSfrKomitent(),
								z.getKomitent().getNaziv(),
								z.getDatum(),
								z.getIznosBezPoreza(),
								z.getPdvIznos(),
								z.getIznosSaPorezom()
								};
					else
						rowValues = z.getPregledValues();
				}
				// rowValues is kept between calls, so a null entity gets the previous row's array
				// back, or null on the first call.
				return rowValues;
			}

			public String[] getColumnNames() {
				return new String[] {
						"",
						"Tip",
						"Oznaka",
						"Šifra komitenta",
						"Naziv komitenta",
						"Datum",
						"Osnovica",
						"PDV",
						"Iznos"
						};
			}

		});
	}
	
	
	
	/**
	 * This constructor skips initGUI and leaves parameter null, so the dialog has no components.
	 */
	public PzDialogZaduzenje(Boolean initGUI) {
	}
	
	/**
	 * Returns a component-free instance built through the Boolean constructor.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogZaduzenje(Boolean.FALSE);
	}
	
}
