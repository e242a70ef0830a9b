/*
 * Lets the user build or edit a single stock document: a requisition (TREBOVANJE), a requisition
 * from a bill of materials (TREBOVANJE_SASTAVNICE) or a handover note (PREDAJNICA). The
 * constructor reads the session keys "update", "trebovanje" and "tipDokumenta", then builds a
 * toolbar, a header with work order, cost centre and totals, and an item table. For a new
 * document, shouldBeShown asks for the header values and saves the document before any items
 * exist. actionPerformed handles the toolbar commands: header changes and deletions are written in
 * their own transactions, item entry goes to other dialogs through the session, and "dodajSve"
 * fills the table from stock in a SwingWorker through dopuniti. Across all paths the document's
 * iznosBezPoreza holds the running value total and procRabata holds the running quantity total.
 */
package rs.evvinor.proizvodnja.gui.trebovanje;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.ArtikalopstidokumentPK;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Prjmestotroska;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadniNalog;
import rs.evvinor.proizvodnja.gui.PzDialogTrebovanje;
import rs.evvinor.sifarnici.gui.PzDialogMestoTroska;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogIzrada extends PzDialog {

	private PzPanel pnlGlavni;
	private JToolBar toolbar;
	private PzButton btnIzmenaRj;
	private PzButton btnIzmenaRN;
	private PzDoubleField dfUkupnaKolicina;
	private JLabel lblUkupnaKolicina;
	private PzDoubleField dfUkupnaVrednost;
	private JLabel lblUkupnaVrednost;
	private PzTextField tfNazivRj;
	private PzTextField tfRj;
	private JLabel lblRj;
	private PzToolBarIcon icnDodavanjeArt;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnBrisanje;
	private PzTextField tfRadniNalog;
	private JLabel lblRadniNalog;
	private PzTable tblArtikli;
	private JScrollPane scrollPane;
	private PzPanel pnlPolja;
	/**
	 * Unit chosen in shouldBeShown; it becomes the document's radnajedinica and decides the
	 * wording of the value label.
	 */
	private Radnajedinica rj;
	/**
	 * Cost centre, picked in shouldBeShown or replaced by the "izmenaRj" command.
	 */
	private Prjmestotroska prj;
	/**
	 * The document being built. It is shared with the item dialogs under the session key
	 * "trebovanje", so their changes to its item list and totals are visible here.
	 */
	private Opstidokument trebovanje;
	private PzToolBarIcon icnDodajSve;
	private PzToolBarIcon icnArhiva;

	/**
	 * Work order, taken from a picker or, in construction mode, from the session key "radninalog".
	 */
	private RadniNalog radniNalog;

	/**
	 * The constructor argument cast to PzDialogTrebovanje; finish closes it together with this
	 * dialog.
	 */
	private final PzDialogTrebovanje parent;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brStavki = new JLabel();
	/**
	 * One of "TREBOVANJE", "TREBOVANJE_SASTAVNICE" or "PREDAJNICA". It picks the title, the table
	 * id and which item dialog opens.
	 */
	String tipDokumenta;
	private String tableID;

	/**
	 * True when an existing document is opened for editing, false when a new one is created.
	 */
	boolean izmena;

	public PzDialogIzrada(PzDialog dialog) {
		super(dialog);
		this.parent = (PzDialogTrebovanje)dialog;
		// The session must hold a Boolean under "update", because unboxing a missing value throws
		// NullPointerException.
		izmena = (Boolean)getSession().getParameter("update");

		if(izmena)
			trebovanje = (Opstidokument)getSession().getParameter("trebovanje");
		else
			trebovanje = new Opstidokument();

		// Must not be null, since the checks below call equals on it.
		tipDokumenta = (String)getSession().getParameter("tipDokumenta");

		// The plain requisition ids are the defaults. The two other types replace them so that
		// each type keeps its own table id.
		tableID = "TABLE_TREBOVANJE";

		setId("TREBOVANJE");

		if(tipDokumenta.equals("TREBOVANJE_SASTAVNICE")) {
			tableID = "TABLE_TREBOVANJE_SASTAVNICE";
			setId("TREBOVANJE_SASTAVNICE");
		} else if(tipDokumenta.equals("PREDAJNICA")) {
			tableID = "TABLE_PREDAJNICA";
			setId("PREDAJNICA");

		}

		// initGUI has to run first because postInit and checkAll use tblArtikli, which initGUI
		// creates.
		initGUI();
		postInit();
		paintPanel();
		tblArtikli.checkAll();

		// In edit mode the header is filled from the stored document, so the document must already
		// have a cost centre and a work order.
		if(izmena) {
			tfRj.setVal(trebovanje.getPrjmestotroska().getId().getOznPrj() + "/" + trebovanje.getPrjmestotroska().getId().getOznMTroska());
			tfNazivRj.setVal(trebovanje.getPrjmestotroska().getNaziv());

			tfRadniNalog.setVal(trebovanje.getRadninalog().getOznRadniNalog());

			setSelektovano();
		}
	}

	/**
	 * Reloads the table from the document's item list, but only when getArtikalDocuments is
	 * non-null.
	 */
	private void postInit() {
		if(trebovanje.getArtikalDocuments() != null)
			tblArtikli.setData(trebovanje.getArtikalopstidokuments(), Artikalopstidokument.class);
	}

	/**
	 * Shows the number of items in the status bar. invokeLater runs this after the pending events,
	 * so the count is taken once any queued table updates are done. It counts the data size, while
	 * refresh counts table rows.
	 */
	private void setSelektovano() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				brStavki.setText(tblArtikli.getDataSize() + "");
			}
		});
	}

	/**
	 * Uses the gradient stored in the session under "gradient" and falls back to the default one.
	 */
	private void paintPanel() {
		pnlGlavni.setPaintGradient(true);

		if(getSession().getParameter("gradient")!=null)
			pnlGlavni.setGradient((PzGradient)getSession().getParameter("gradient"));
		else
			pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
	}

	/**
	 * Works out both totals from the item list. Example: items of 2 at 1.50 and 3 at 2.00 give
	 * quantity 5 and value 3.00 + 6.00 = 9.00, with each line's amount passed through
	 * BDConverter.getIznos before it is added.
	 */
	private void setIznosSelektovanih() {
		double iznosSelektovanih = 0;
		double iznosKolicine = 0;

		for(Artikalopstidokument art : trebovanje.getArtikalopstidokuments()) {
			iznosKolicine += art.getKolicina();
			iznosSelektovanih += BDConverter.getIznos(art.getKolicina()*art.getCenaBezPoreza()).doubleValue();
		}

		dfUkupnaKolicina.setVal(iznosKolicine);
		dfUkupnaVrednost.setVal(iznosSelektovanih);

	}

	/**
	 * Builds the layout: row 0 holds the toolbar, row 1 the header fields, and rows 2 and 3 the
	 * item table. Only rows 2 and 3 have weight, so extra height goes to the table.
	 */
	private void initGUI() {
		try {
			{
				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
				setTitle("Izrada trebovanja");

				// The title set just above stays only for the plain requisition type.
				if(tipDokumenta.equals("TREBOVANJE_SASTAVNICE")) 
					setTitle("Izrada trebovanja preko sastavnice (normativa)");
				else if(tipDokumenta.equals("PREDAJNICA"))
					setTitle("Izrada predajnice");

			}
			{
				pnlGlavni = new PzPanel();
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.1};
				pnlGlavniLayout.rowHeights = new int[] {85, 99, 7, 7};
				pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
				pnlGlavni.setLayout(pnlGlavniLayout);
				{
					toolbar = new JToolBar();
					pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					toolbar.setLayout(toolbarLayout);
					toolbar.setOpaque(false);
					{
						icnDodavanjeArt = new PzToolBarIcon();
						toolbar.add(icnDodavanjeArt);
						icnDodavanjeArt.setText("Dodavanje|stavke|(Insert)");
						icnDodavanjeArt.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_add.png")));
						icnDodavanjeArt.addActionListener(this);
						icnDodavanjeArt.setActionCommand("dodavanje");
						icnDodavanjeArt.setShortcut("Insert");
					}
					{
						icnIzmena = new PzToolBarIcon();
						toolbar.add(icnIzmena);
						icnIzmena.setText("Izmena|stavke|(F3)");
						icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_edit.png")));
						icnIzmena.setActionCommand("izmena");
						icnIzmena.addActionListener(this);
						icnIzmena.setShortcut("F3");
					}
					{
						icnBrisanje = new PzToolBarIcon();
						toolbar.add(icnBrisanje);
						icnBrisanje.setText("Brisanje|stavke|(Delete)");
						icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_delete.png")));
						icnBrisanje.addActionListener(this);
						icnBrisanje.setActionCommand("brisanje");
						icnBrisanje.setShortcut("delete");
					}

					// The fill-from-stock button exists only for plain requisitions; otherwise
					// icnDodajSve stays null and the "dodajSve" command cannot be issued.
					if(getSession().getParameter("tipDokumenta").equals("TREBOVANJE")) {
						icnDodajSve = new PzToolBarIcon();
						toolbar.add(icnDodajSve);	
						icnDodajSve.setText("Dodavanje|artikala|iz lagera|(F5)");
						icnDodajSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_add.png")));
						icnDodajSve.setActionCommand("dodajSve");
						icnDodajSve.addActionListener(this);
						icnDodajSve.setShortcut("F5");
					}

					{
						icnArhiva = new PzToolBarIcon();
						toolbar.add(icnArhiva);
						icnArhiva.setText("Arhiva i|štampa|(CTRL+W)");
						icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/printer_preferences.png")));
						icnArhiva.addActionListener(this);
						icnArhiva.setActionCommand("arhiva");
						icnArhiva.setShortcut("CTRL+W");
					}
				}
				{
					pnlPolja = new PzPanel();
					GridBagLayout pnlPoljaLayout = new GridBagLayout();
					pnlGlavni.add(pnlPolja, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlPoljaLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pnlPoljaLayout.rowHeights = new int[] {10, 25, 25, 1, 7, 7};
					pnlPoljaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pnlPoljaLayout.columnWidths = new int[] {25, 100, 135, 138, 140, 110, 7};
					pnlPolja.setLayout(pnlPoljaLayout);
					pnlPolja.setOpaque(false);
					{
						lblRadniNalog = new JLabel();
						pnlPolja.add(lblRadniNalog, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						lblRadniNalog.setText("Radni nalog");
					}
					{
						tfRadniNalog = new PzTextField();
						pnlPolja.add(tfRadniNalog, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						tfRadniNalog.setFocusable(false);
					}
					{
						lblRj = new JLabel();
						pnlPolja.add(lblRj, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						lblRj.setText("Prj/mt");
					}
					{
						tfRj = new PzTextField();
						pnlPolja.add(tfRj, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						tfRj.setFocusable(false);
					}
					{
						tfNazivRj = new PzTextField();
						pnlPolja.add(tfNazivRj, new GridBagConstraints(3, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
						tfNazivRj.setFocusable(false);
					}
					{
						lblUkupnaKolicina = new JLabel();
						pnlPolja.add(lblUkupnaKolicina, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						lblUkupnaKolicina.setText("Ukupna kolicina");
					}
					{
						dfUkupnaKolicina = new PzDoubleField();
						pnlPolja.add(dfUkupnaKolicina, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfUkupnaKolicina.setFocusable(false);
						dfUkupnaKolicina.setDecimalFormat(new DecimalFormat("###,###.000"));
						// procRabata is used as the running quantity total, as the delete and fill
						// paths show by subtracting and adding item quantities to it.
						dfUkupnaKolicina.setVal(trebovanje.getProcRabata());
					}
					{
						lblUkupnaVrednost = new JLabel();
						pnlPolja.add(lblUkupnaVrednost, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 10), 0, 0));
						lblUkupnaVrednost.setText("Vrednost");
						// A handover note shows no quantity total, and its value is labelled as
						// planned value.
						if(getSession().getParameter("tipDokumenta").equals("PREDAJNICA")) {
							lblUkupnaKolicina.setVisible(false);
							dfUkupnaKolicina.setVisible(false);
							lblUkupnaVrednost.setText("Planska vrednost");
						}
					}
					{
						dfUkupnaVrednost = new PzDoubleField();
						pnlPolja.add(dfUkupnaVrednost, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfUkupnaVrednost.setFocusable(false);
						// The value format comes from the DEFAULT_DECIMAL_FORMAT parameter, with
						// "###,###.00" as the fallback.
						dfUkupnaVrednost.setDecimalFormat(new DecimalFormat(PzParameter.getParameterValue("DEFAULT_DECIMAL_FORMAT", "###,###.00")));
						dfUkupnaVrednost.setVal(trebovanje.getIznosBezPoreza());

					}
					{
						btnIzmenaRj = new PzButton();
						pnlPolja.add(btnIzmenaRj, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 5, 1, 0), 0, 0));
						btnIzmenaRj.setName("btnIzmenaRj");
						btnIzmenaRj.setActionCommand("izmenaRj");
						btnIzmenaRj.addActionListener(this);
						btnIzmenaRj.setFocusable(false);
						btnIzmenaRj.setText("Promena Prj/mt");
					}
					// The work-order button is added only when "gradjevinarstvo" is missing or
					// false. In construction mode the work order comes from the session instead.
					if(getSession().getParameter("gradjevinarstvo") == null || !((Boolean)getSession().getParameter("gradjevinarstvo"))) {
						btnIzmenaRN = new PzButton();
						pnlPolja.add(btnIzmenaRN, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 5, 1, 0), 0, 0));
						btnIzmenaRN.setName("btnIzmenaRN");
						btnIzmenaRN.setActionCommand("izmenaRN");
						btnIzmenaRN.addActionListener(this);
						btnIzmenaRN.setFocusable(false);
						btnIzmenaRN.setText("Promena RN");
					}
				}
				{
					scrollPane = new JScrollPane();
					pnlGlavni.add(scrollPane, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));

					// Makes sure the document has a list, so the table and the item dialogs work
					// on the same list object.
					if(trebovanje.getArtikalopstidokuments() == null)
						trebovanje.setArtikalopstidokuments(new IndirectList<Artikalopstidokument>());

					tblArtikli = new PzTable(trebovanje.getArtikalopstidokuments(), Artikalopstidokument.class);
					// Pressing Enter in the table acts like the add-item button.
					tblArtikli.setEnterAction(new AbstractAction() {
						public void actionPerformed(ActionEvent e) {
							icnDodavanjeArt.doClick();
						}
					});

					tblArtikli.setId(tableID);
					scrollPane.setViewportView(tblArtikli);
				}
			}

			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, BorderLayout.SOUTH);
			{
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("Broj stavki");
			}
			{
				statusBar.add(brStavki);
				brStavki.setFocusable(false);
				brStavki.setOpaque(false);
			}
			this.setPreferredSize(new Dimension(925, 600));
			this.setMinimumSize(new Dimension( 925, 600 ));

			if(izmena)
				setSelektovano();

			pack();

			// Values from the class's resource map are applied last, so they take precedence over
			// the properties set above.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());

		} catch (Exception e) {
			// A failure while building is printed and not rethrown.
			e.printStackTrace();
		}
	}







	/**
	 * Handles every toolbar and header button by its action command. Each call opens one
	 * EntityManager, which the outer finally closes, including after every early return.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent event) {
		PzButton button = (PzButton)event.getSource();

		String actionCommand = button.getActionCommand();

		EntityManager em = PzEntityManager.getEm();

		// Publishes the document and the table before any branch runs, so every dialog opened
		// below can reach them.
		getSession().putParameter("trebovanje", trebovanje);
		getSession().putParameter("tabela", tblArtikli);

		try {

			// Changes the cost centre. The managed copy is updated for the database and the
			// in-memory document is updated for the screen, so both stay the same.
			if(actionCommand.equals("izmenaRj")) {

				prj = PzDialogMestoTroska.getPrj(this);

				if(prj != null) {
					em.getTransaction().begin();

					Opstidokument tr = PzEntityManager.find(Opstidokument.class, trebovanje.getIdDok(), em);

					tr.setPrjmestotroska(prj);

					trebovanje.setPrjmestotroska(prj);

					em.merge(tr);
					// The isActive check guards the commit in case the transaction is no longer
					// open.
					if(em.getTransaction().isActive())
						em.getTransaction().commit();

					tfRj.setVal(prj.getId().getOznPrj() + "/" + prj.getId().getOznMTroska());
					tfNazivRj.setVal(prj.getNaziv());
				}

				return;
			}

			// Changes the work order in the same way as the cost-centre change. The picker returns
			// its choice under "radninalog", and a null map means the user cancelled.
			if(actionCommand.equals("izmenaRN")) {

				HashMap<String, Object> h = PzDialogIzborRN.getIzbor(this);

				if(h != null) {
					radniNalog = (RadniNalog)h.get("radninalog");

					em.getTransaction().begin();

					Opstidokument tr = PzEntityManager.find(Opstidokument.class, trebovanje.getIdDok(), em);

					tr.setRadninalog(radniNalog);

					trebovanje.setRadninalog(radniNalog);

					em.merge(tr);
					if(em.getTransaction().isActive())
						em.getTransaction().commit();

					tfRadniNalog.setVal(radniNalog.getOznRadniNalog());
				}

				return;
			}

			// "update" set to false tells the item dialog to add a new line. Once showDialog
			// returns, the totals are read back from the shared document, which that dialog
			// updates.
			if(actionCommand.equals("dodavanje")) {
				getSession().putParameter("update", false);
				getSession().putParameter("trebovanje", trebovanje);
				getSession().putParameter("tabela", tblArtikli);

				if(tipDokumenta.equals("TREBOVANJE"))
					showDialog(DodavanjeStavke.class);
				else if(tipDokumenta.equals("TREBOVANJE_SASTAVNICE"))
					showDialog(DodavanjeStavkeSastavnica.class);
				else if (tipDokumenta.equals("PREDAJNICA"))
					showDialog(rs.evvinor.proizvodnja.gui.predajnice.DodavanjeStavke.class);

				dfUkupnaKolicina.setVal(trebovanje.getProcRabata());
				dfUkupnaVrednost.setVal(trebovanje.getIznosBezPoreza());
				setSelektovano();

				return;
			}

			// Editing needs a selected row. Setting "update" to true makes the same item dialogs
			// edit the selected line instead of adding one.
			if(actionCommand.equals("izmena")) {
				//Izmena stavke
				if(tblArtikli.getSelectedRow()!=-1) {
					getSession().putParameter("trebovanje", trebovanje);
					getSession().putParameter("tabela", tblArtikli);
					getSession().putParameter("update", true);

					if(tipDokumenta.equals("TREBOVANJE"))
						showDialog(DodavanjeStavke.class);
					else if(tipDokumenta.equals("TREBOVANJE_SASTAVNICE"))
						showDialog(DodavanjeStavkeSastavnica.class);
					else if (tipDokumenta.equals("PREDAJNICA"))
						showDialog(rs.evvinor.proizvodnja.gui.predajnice.DodavanjeStavke.class);

					dfUkupnaKolicina.setVal(trebovanje.getProcRabata());
					dfUkupnaVrednost.setVal(trebovanje.getIznosBezPoreza());

					setSelektovano();

				}
				return;
			}

			// Deleting an item first takes the line amount and quantity off the in-memory totals,
			// then copies the totals onto the managed document and removes the entity, all in one
			// transaction. Example: totals 100.00 and 10, deleting 4 at 2.50 leaves 90.00 and 6.
			if(actionCommand.equalsIgnoreCase("brisanje")) {
				//Brisanje stavki

				if(tblArtikli.getSelectedEntity() == null)
					return;

				int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?", "Brisanje", null, false);

				if(rez != JOptionPane.YES_OPTION)
					return;

				em.getTransaction().begin();

				Artikalopstidokument arttr = (Artikalopstidokument)tblArtikli.getSelectedEntity();

				trebovanje.setIznosBezPoreza(trebovanje.getIznosBezPoreza().subtract(BDConverter.getIznos(arttr.getKolicina()*arttr.getCenaBezPoreza())));
				trebovanje.setProcRabata(trebovanje.getProcRabata()-arttr.getKolicina());

				Opstidokument tr = em.find(Opstidokument.class, trebovanje.getIdDok());
				tr.setIznosBezPoreza(trebovanje.getIznosBezPoreza());
				tr.setProcRabata(trebovanje.getProcRabata());

				dfUkupnaKolicina.setVal(tr.getProcRabata());
				dfUkupnaVrednost.setVal(tr.getIznosBezPoreza());

				// The removal goes through em before the commit, so the item deletion and the new
				// totals are saved together. commitRemove then updates the table only after the
				// commit succeeds.
				tblArtikli.removeSelectedEntity(false, em);

				em.getTransaction().commit();

				tblArtikli.commitRemove();

				refresh();

				return;
			}

			// Archiving does nothing while the table is empty. The document is reloaded from the
			// database so the archive dialog sees what is stored.
			if(actionCommand.equals("arhiva")) {

				if(tblArtikli.getRowCount()==0)
					return;

				trebovanje = em.find(Opstidokument.class, trebovanje.getIdDok());
				getSession().putParameter("trebovanje", trebovanje);

				if(trebovanje.getTip().equals("PREDAJNICA")) {
					showDialog(rs.evvinor.proizvodnja.gui.predajnice.Arhiviranje.class);
				} else {
					// The requisition archive dialog reads the list table under "tableTr". In
					// construction mode it also receives the work order under "rn".
					getSession().putParameter("tableTr", getSession().getParameter("tabelaTreb"));
					if(getSession().getParameter("gradjevinarstvo") != null && (Boolean)getSession().getParameter("gradjevinarstvo"))
						getSession().putParameter("rn", getSession().getParameter("radninalog"));

					showDialog(rs.evvinor.proizvodnja.gui.trebovanje.Arhiviranje.class);

				}

				return;
			}

			// Fills the document with every stock item of its unit that is not already on it. The
			// work runs in a SwingWorker while a status dialog is shown.
			if (actionCommand.equals("dodajSve")) {

				int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),"Preuzimanje svih artikala iz lagera?", "Preuzimanje lagera", null, false);

				if(rez != JOptionPane.YES_OPTION)
					return;

				//Pokazi statusno dijalog
				PzWorkerDialog.showStatus("Molimo sačekajte...", this);

				// What the fill changes in memory, taken back when it is not saved.
				final int brojStavki = tblArtikli.getDataSize();
				final BigDecimal stariIznos = trebovanje.getIznosBezPoreza();
				final Double staraKolicina = trebovanje.getProcRabata();

				// The worker opens its own EntityManager, because the outer finally closes em as
				// soon as this method returns, before the work has run.
				SwingWorker<Object, Object> sw = new SwingWorker<Object, Object>() {
					@Override
					protected Object doInBackground() throws Exception {

						EntityManager em = PzEntityManager.getEm();

						try {
							em.getTransaction().begin();

							dopuniti(em);

							em.getTransaction().commit();

						} catch (Exception e) {
							// Rolls back and rethrows, so that get() in done sees the failure.
							if(em.getTransaction().isActive())
								em.getTransaction().rollback();

							throw e;
						} finally {
							em.close();
						}


						return null;
					}

					// done runs on the event thread. On success the inserted rows are committed to
					// the table and the totals are shown.
					protected void done() {
						try {
							get();

							tblArtikli.commitInsert();

							dfUkupnaKolicina.setVal(trebovanje.getProcRabata());
							dfUkupnaVrednost.setVal(trebovanje.getIznosBezPoreza());
							setSelektovano();

						} catch (Exception e) {
							// Removes the rows the fill added, from the last down to index
							// brojStavki. Each data index is converted to a view index first, and
							// walking backward keeps the lower indices in place. Example: with 5
							// rows before and 3 added, indices 7, 6 and 5 are removed.
							for (int i = tblArtikli.getDataSize() - 1; i >= brojStavki; i--)
								tblArtikli.removeGUI(tblArtikli.convertRowIndexToView(i));
							tblArtikli.commitRemove();
							// Puts back the totals captured before the fill, because dopuniti
							// changed the in-memory document.
							trebovanje.setIznosBezPoreza(stariIznos);
							trebovanje.setProcRabata(staraKolicina);
							PzMysqlExceptionHandler.handle(e);
							e.printStackTrace();
						} finally {
							PzWorkerDialog.hideStatus();
						}
					};
				};

				// start worker
				sw.execute();

				return;
			}


		} catch(Exception e) {
			// Rolls back any transaction a failed branch left open, then reports the error.
			if(em.getTransaction().isActive())
				em.getTransaction().rollback();

			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			em.close();
		}
	}

	/**
	 * Adds one line for each stock row and keeps both totals up to date. The caller must have
	 * begun a transaction on em.
	 */
	private void dopuniti(EntityManager em) {

		Query q = null;
		//ako postoje cene planske onda koristimo, ako ne onda prosecne nabavne
		boolean cenePlanske = (trebovanje.getRadnajedinica().getgTip().equals("S") && trebovanje.getRadnajedinica().getNacinVodjenja().equals("PLANSKA")) || trebovanje.getRadnajedinica().getgTip().equals("P");
		double cena = 0;
		BigDecimal cenabd = new BigDecimal("0.00");

		// Both queries return only stock of the document's unit with free quantity (kolicina minus
		// alocKolicina) above zero and a non-zero price, and they leave out products already on
		// this document. Columns 0 to 5 are code, name, description, unit of measure, price and
		// free quantity.
		if(cenePlanske)
			q = em.createQuery("SELECT s.id.sfrProizvod, s.artikal.naziv, s.artikal.bliziOpis, s.artikal.jedMere, s.artikal.cenaPlanska, s.kolicina-s.alocKolicina FROM Stanje s WHERE s.kolicina-s.alocKolicina > 0 AND s.artikal.cenaPlanska != 0 AND s.radnajedinica=:rj AND s.id.sfrProizvod NOT IN (SELECT a.id.sfrProizvod FROM Artikalopstidokument a WHERE a.id.idDok =:iddok)");
		else
			q = em.createQuery("SELECT s.id.sfrProizvod, s.artikal.naziv, s.artikal.bliziOpis, s.artikal.jedMere, s.prosNabCena, s.kolicina-s.alocKolicina FROM Stanje s WHERE s.kolicina-s.alocKolicina > 0 AND s.prosNabCena != 0 AND s.radnajedinica=:rj AND s.id.sfrProizvod NOT IN (SELECT a.id.sfrProizvod FROM Artikalopstidokument a WHERE a.id.idDok =:iddok)");
		q.setParameter("rj", trebovanje.getRadnajedinica());
		q.setParameter("iddok", trebovanje.getIdDok());
		
		Vector<Object[]> stavke = (Vector<Object[]>)q.getResultList();

		Artikalopstidokument artod;
		
		Opstidokument opstiDok = em.find(Opstidokument.class, trebovanje.getIdDok());

		for (Object[] obj : stavke) {
			String sifra = (String)obj[0];
			String naziv = (String)obj[1];
			String bliziOpis = (String)obj[2];
			String jm = (String)obj[3];
			
			// The price column is a Double for planned prices and a BigDecimal for average prices,
			// so two variables hold it.
			if(cenePlanske)
				cena = (Double)obj[4];
			else
				cenabd = (BigDecimal)obj[4];
			
			double kolicina = (Double)obj[5];

			artod = new Artikalopstidokument();
			// The key is built from the document id and the product code, with 1 as its third
			// part.
			ArtikalopstidokumentPK artPK = new ArtikalopstidokumentPK(trebovanje.getIdDok(), sifra, 1);
			artod.setId(artPK);
			artod.setNaziv(naziv);
			artod.setBliziOpis(bliziOpis);
			artod.setJm(jm);
			
			if(cenePlanske)
				artod.setCenaBezPoreza(cena);
			else
				artod.setCenaBezPoreza(cenabd.doubleValue());
			
			artod.setKolicina(kolicina);

			artod.setOpstidokument(trebovanje);

			tblArtikli.insert(artod, em);
			
			// Example: a free quantity of 10 at 2.50 adds 25.00 to the value total and 10 to the
			// quantity total.
			trebovanje.setIznosBezPoreza(trebovanje.getIznosBezPoreza().add(BDConverter.getIznos(artod.getKolicina()*artod.getCenaBezPoreza())));
			trebovanje.setProcRabata(trebovanje.getProcRabata()+kolicina);
		}
		
		// The totals are copied onto the managed copy loaded before the loop, and then the
		// in-memory document is merged.
		opstiDok.setIznosBezPoreza(trebovanje.getIznosBezPoreza());
		opstiDok.setProcRabata(trebovanje.getProcRabata());
		em.merge(trebovanje);
	}

	/**
	 * In edit mode returns true without asking anything. Otherwise it asks in turn for the unit,
	 * the cost centre and the work order, and returns false if any of them is cancelled. It then
	 * saves the new header and adds it to the table stored under "tabela".
	 */
	public boolean shouldBeShown() {
		if((Boolean)getSession().getParameter("update")) {
			return true;
		}

		boolean izradaGradjevinarstvo = getSession().getParameter("gradjevinarstvo")!=null?(Boolean)getSession().getParameter("gradjevinarstvo"):false;

		boolean result = true;

		// Requisitions offer units of types S, SR and P, and handover notes offer G and P. A
		// requisition from a bill of materials asks for no unit, so rj stays null for it.
		if(getSession().getParameter("tipDokumenta").equals("TREBOVANJE"))
			rj = PzDialogRJ.getRJ(this, new String[]{"S", "SR", "P"});
		else if(getSession().getParameter("tipDokumenta").equals("PREDAJNICA"))
			rj = PzDialogRJ.getRJ(this, new String[]{"G", "P"});

		// A missing unit ends the dialog only for types that ask for one.
		if(rj==null && !getSession().getParameter("tipDokumenta").equals("TREBOVANJE_SASTAVNICE"))
			result = false;
		else {

			prj = PzDialogMestoTroska.getPrj(this);

			if(prj!=null) {

				tfRj.setVal(prj.getId().getOznPrj() + "/" + prj.getId().getOznMTroska());
				tfNazivRj.setVal(prj.getNaziv());

				HashMap<String, Object> hm = null;
				if(izradaGradjevinarstvo)
					radniNalog = (RadniNalog)getSession().getParameter("radninalog");
				else
					hm = PzDialogIzborRN.getIzbor(this);

				// Fails when neither the picker nor the session supplied a work order.
				if(hm == null && radniNalog == null)
					result = false;
				else {
					if(hm!=null)
						radniNalog = (RadniNalog)hm.get("radninalog");

					tfRadniNalog.setVal(radniNalog.getOznRadniNalog());

					EntityManager em = PzEntityManager.getEm();

					try {
						if (trebovanje == null)
							trebovanje = new Opstidokument();

						// A new document starts not cancelled, not archived and not posted, dated
						// with the current time as a java.sql.Date.
						trebovanje.setStorno(0);
						trebovanje.setArhiviran((short)0);

						if(getSession().getParameter("tipDokumenta").equals("TREBOVANJE"))
							trebovanje.setTip("TREBOVANJE");
						else if(getSession().getParameter("tipDokumenta").equals("TREBOVANJE_SASTAVNICE"))
							trebovanje.setTip("TREBOVANJE_SASTAVNICE");
						else if(getSession().getParameter("tipDokumenta").equals("PREDAJNICA"))
							trebovanje.setTip("PREDAJNICA");

						em.getTransaction().begin();

						// Only the two types that asked for a unit store it on the document.
						if(getSession().getParameter("tipDokumenta").equals("TREBOVANJE") || getSession().getParameter("tipDokumenta").equals("PREDAJNICA"))
							trebovanje.setRadnajedinica(rj);

						trebovanje.setPrjmestotroska(prj);

						trebovanje.setRadninalog(radniNalog);

						trebovanje.setDatum(new Date((new java.util.Date()).getTime()));
						trebovanje.setProknjizen((short)0);

						PzDokumentManager.getInstance().snimiDokument(trebovanje, true, null, em);
						em.getTransaction().commit();

						((PzTable)getSession().getParameter("tabela")).insert(trebovanje, false);

						// For requisitions the value label follows how the unit keeps stock:
						// planned value for PLANSKA and purchase value for PRNC.
						if(trebovanje.getTip().equals("TREBOVANJE")) {
							if(rj.getNacinVodjenja().equals("PLANSKA"))
								lblUkupnaVrednost.setText("Planska vrednost");
							else if(rj.getNacinVodjenja().equals("PRNC"))
								lblUkupnaVrednost.setText("Nabavna vrednost");
						}

					} catch(Exception e) {
						// On any failure the transaction is rolled back and false is returned, so
						// the dialog is not shown.
						if(em.getTransaction().isActive())
							em.getTransaction().rollback();

						result = false;

						PzMysqlExceptionHandler.handle(this, e);
					} finally {
						em.close();
					}
				}
			} else
				result = false;
		}

		return result;
	}

	/**
	 * Closes the parent dialog first, then this one.
	 */
	public void finish() {
		parent.finish();
		dispose();
	}

	/**
	 * Shows the table's row count in the status bar after a deletion. invokeLater lets the count
	 * run after the table's own updates.
	 */
	private void refresh() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				brStavki.setText(tblArtikli.getRowCount() + "");
			}
		});
	}

}
