/*
 * Swing dialog for editing one price-level document (Nivelacija) for one work unit
 * (Radnajedinica). shouldBeShown asks for the unit, then either reuses the logged user's
 * unarchived document of the price-level type for that unit or builds a new one. setTable then
 * reads that document's article rows through a read-only EclipseLink scrollable cursor into a
 * table, with a status bar showing the row count and a computed total. actionPerformed dispatches
 * the toolbar commands: adding rows through the Dodaj dialog, deleting one row or the whole
 * document while restoring old stock prices, and archiving. The cursor and its entity manager stay
 * open until thisWindowClosing closes them.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.NivelacijaManager;
import rs.evvinor.analitike.PzExtensionLoader;
import rs.evvinor.analitike.gui.artikli.nivelacije.IzmCena.ArhiviranjeNivelacije;
import rs.evvinor.analitike.gui.artikli.nivelacije.IzmCena.Dodaj;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTableEntity;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class IzmenaCena extends PzDialog {

	private static final long serialVersionUID = 1L;
	private javax.swing.JToolBar toolbar;
	private PzToolBarIcon icnStampa;
	private PzToolBarIcon icnDodaj;
	private PzDoubleField dblRazlika;
	private javax.swing.JLabel lblRazlika;
	private javax.swing.JScrollPane jScrollPane1;
	private PzScrollableTableEntity table;
	private PzPanel pnlContent;
	private PzToolBarIcon icnBrisiSve;
	private PzToolBarIcon icnBrisiRed;
	/**
	 * Document being edited. It is set by the four-argument constructor or by shouldBeShown, and
	 * its id selects the table rows and the rows deleted by "brisiSve".
	 */
	Nivelacija n;
	Radnajedinica rj;
	/**
	 * Open while the dialog lives, because the table reads its rows from it; closed in
	 * thisWindowClosing.
	 */
	private ScrollableCursor cursor;
	/**
	 * Manager that produced the cursor, kept in a field so it can be closed after the cursor on
	 * window close.
	 */
	private EntityManager em;
	private PzPanel pnlTable;
	private PzStatusBar statusBar;
	private JLabel lblBrojStavki;
	private PzNumericOnlyTextField numBrojStavki;

	/**
	 * Auto-generated main method to display this JDialog
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Builds the dialog on the Swing event thread with a bare frame as owner; no unit or
		// document is loaded on this path.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				IzmenaCena inst = new IzmenaCena(frame);
				inst.setVisible(true);
			}
		});
	}

	public IzmenaCena() {
		super();
		initGUI();
	}

	public IzmenaCena(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Takes the document and its unit from the arguments before building the GUI; dialog, izmena
	 * and data are not read here.
	 */
	public IzmenaCena(PzDialog dialog, boolean izmena, Object nivelacija,
			Object data) {
		this.n = (Nivelacija) nivelacija;
		this.rj = n.getRadnajedinica();
		initGUI();

	}

	/**
	 * Requires initGUI to have run, since it fills jScrollPane1, statusBar and numBrojStavki, and
	 * requires n to be set because its id filters the query.
	 */
	public void setTable() {
		table = new PzScrollableTableEntity(Artikalnivelacija.class);
		// Total field whose value the table computes from the expression "$6$". It sits in the
		// status bar after the "Ukupna razlika u ceni" label.
		dblRazlika = table.createExpresionField("$6$");
		dblRazlika.setBorder(new EmptyBorder(0, 0, 0, 0));
		dblRazlika.setOpaque(false);
		dblRazlika.setEditable(false);
		dblRazlika.setFocusable(false);
		dblRazlika.setColumns(10);
		statusBar.add(dblRazlika);
		em = PzEntityManager.getEm();
		Query q = em.createQuery(new StringBuilder(
				"SELECT an FROM Artikalnivelacija an WHERE an.id.idDok = ")
				.append(n.getIdDok()).toString());
		// With the scrollable hint, getSingleResult returns a ScrollableCursor instead of an
		// entity. The read-only hint keeps the loaded rows out of change tracking.
		q.setHint("eclipselink.cursor.scrollable", "True");
		q.setHint("eclipselink.read-only", "True");
		cursor = (ScrollableCursor) q.getSingleResult();
		jScrollPane1.setViewportView(table);
		// Read order matters: the rows are loaded first, then counted, then calculateFields runs
		// so the total reflects the loaded rows.
		table.read(cursor);
		numBrojStavki.setVal(table.getRowCount());
		table.calculateFields();

		// The initial count is set above; this listener keeps it current when Dodaj adds rows or a
		// delete removes one.
		table.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				numBrojStavki.setVal(table.getModel().getRowCount());
			}
		});
	}

	/**
	 * Creates an instance for the GUI builder without initializing the GUI.
	 */
	public static Object getGUIBuilderInstance() {
		return new IzmenaCena(Boolean.FALSE);
	}

	/**
	 * Skips initGUI, so every component field stays null; only suitable for a GUI builder.
	 */
	public IzmenaCena(Boolean initGUI) {
		super();
	}

	/**
	 * Initializes the GUI.
	 */
	private void initGUI() {
		// Any exception is printed, not rethrown, so the dialog can appear partly built.
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			pnlContent = new PzPanel();
			{
				BorderLayout pnlContentLayout = new BorderLayout();
				pnlContent.setLayout(pnlContentLayout);
				pnlContent.setPaintGradient(true);
				getContentPane().add(pnlContent, BorderLayout.CENTER);
			}
			this.setFocusableWindowState(true);
			this.setPreferredSize(new java.awt.Dimension(831, 593));
			{
				toolbar = new javax.swing.JToolBar();
				pnlContent.add(toolbar, BorderLayout.NORTH);
				{
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setHgap(10);
					toolbarLayout.setVgap(0);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbar.setLayout(toolbarLayout);
					toolbar.setOpaque(false);
					{
						icnDodaj = new PzToolBarIcon();
						toolbar.add(icnDodaj);
						icnDodaj.setText("Dodaj | (INS)");
						icnDodaj.setIcon(new ImageIcon(getClass()
								.getClassLoader()
								.getResource(
										"rs/evvinor/analitike/resource/img/row_add.png")));
						// The action command strings are what actionPerformed matches; the
						// shortcut gives the same action from the keyboard.
						icnDodaj.setActionCommand("unos");
						icnDodaj.addActionListener(this);
						icnDodaj.setShortcut("INSERT");
					}
					{
						icnBrisiRed = new PzToolBarIcon();
						toolbar.add(icnBrisiRed);
						icnBrisiRed.setText("Briši red|(DEL)");
						icnBrisiRed
								.setIcon(new ImageIcon(getClass()
										.getClassLoader()
										.getResource(
												"rs/evvinor/analitike/resource/img/row_delete.png")));
						icnBrisiRed.setActionCommand("brisiRed");
						icnBrisiRed.addActionListener(this);
						icnBrisiRed.setShortcut("DELETE");
					}
					{
						icnBrisiSve = new PzToolBarIcon();
						toolbar.add(icnBrisiSve);
						icnBrisiSve.setText("Briši sve | (CTRL+Q)");
						icnBrisiSve.setIcon(new ImageIcon(getClass()
								.getClassLoader()
								.getResource(
										"rs/evvinor/analitike/resource/img/delete.png")));
						icnBrisiSve.setActionCommand("brisiSve");
						icnBrisiSve.addActionListener(this);
						icnBrisiSve.setShortcut("CTRL+Q");
						icnBrisiSve.setBorder(BorderFactory.createEmptyBorder(
								0, 0, 0, 0));
						icnBrisiSve.setPreferredSize(new java.awt.Dimension(53,
								86));

					}
					{
						icnStampa = new PzToolBarIcon();
						toolbar.add(icnStampa);
						icnStampa.setText("Arhiva i Štampa|(CTRL+W)");
						icnStampa
								.setIcon(new ImageIcon(
										getClass()
												.getClassLoader()
												.getResource(
														"rs/evvinor/analitike/resource/img/printer_preferences.png")));
						icnStampa.setActionCommand("arhiviraj");
						icnStampa.addActionListener(this);
						icnStampa.setShortcut("CTRL+W");
					}
				}
			}
			{
				pnlTable = new PzPanel();
				pnlContent.add(pnlTable, BorderLayout.CENTER);
				GridBagLayout gbl_pnlTable = new GridBagLayout();
				// A single grid cell weighted 1.0 both ways, so the scroll pane fills the whole
				// panel minus its 10-pixel insets.
				gbl_pnlTable.columnWidths = new int[] { 133, 0 };
				gbl_pnlTable.rowHeights = new int[] { 73, 0 };
				gbl_pnlTable.columnWeights = new double[] { 1.0,
						Double.MIN_VALUE };
				gbl_pnlTable.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
				pnlTable.setLayout(gbl_pnlTable);
				pnlTable.setOpaque(false);
				{
					jScrollPane1 = new JScrollPane();
					GridBagConstraints gbc_jScrollPane1 = new GridBagConstraints();
					gbc_jScrollPane1.insets = new Insets(10, 10, 10, 10);
					gbc_jScrollPane1.fill = GridBagConstraints.BOTH;
					gbc_jScrollPane1.gridx = 0;
					gbc_jScrollPane1.gridy = 0;
					pnlTable.add(jScrollPane1, gbc_jScrollPane1);

				}
			}
			{
				statusBar = new PzStatusBar();
				pnlContent.add(statusBar, BorderLayout.SOUTH);
				{
					lblBrojStavki = new JLabel("Broj stavki:");
					statusBar.add(lblBrojStavki);
				}
				{
					numBrojStavki = new PzNumericOnlyTextField();
					numBrojStavki.setColumns(5);
					numBrojStavki.setOpaque(false);
					numBrojStavki.setFocusable(false);
					numBrojStavki.setEditable(false);
					numBrojStavki.setVal(0);
					numBrojStavki.setBorder(new EmptyBorder(0, 0, 0, 0));
					statusBar.add(numBrojStavki);
				}
				{
					lblRazlika = new javax.swing.JLabel();
					statusBar.add(lblRazlika);
					lblRazlika.setText("Ukupna razlika u ceni");
				}
			}
			// pack sizes from the 831x593 preferred size, then setSize replaces it with 781x491,
			// which is also the minimum.
			pack();
			this.setSize(781, 491);
			this.setMinimumSize(new java.awt.Dimension(781, 491));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each source is cast to PzButton and each branch returns after its work. Exceptions escaping
	 * a branch go to PzMysqlExceptionHandler.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			PzButton button = (PzButton) e.getSource();
			String actionCommand = button.getActionCommand();
			if (actionCommand.equalsIgnoreCase("unos")) {
				actionCommand = "Dodaj";

				// Dodaj reads its inputs from the session: the unit, this table so it can add
				// rows, false under "update", and the document.
				getSession().putParameter("rj", rj);
				getSession().putParameter("table", table);
				getSession().putParameter("update", false);
				getSession().putParameter("nivelacija", n);
				showDialog(Dodaj.class);
				return;
			}
			if (actionCommand.equalsIgnoreCase("brisiRed")) {
				// With an empty table there is no selected row, so nothing is done.
				if (table.getRowCount() == 0)
					return;
				Artikalnivelacija an = (Artikalnivelacija) table
						.getSelectedEntity();

				// A fresh manager, separate from the cursor's, is used so that this transaction
				// can be committed or rolled back on its own; it is closed in finally.
				EntityManager em = PzEntityManagerFactory.getInstance()
						.createEm();
				try {
					em.getTransaction().begin();
					// Stanje is keyed by product code and unit. Writing back cenaStara returns the
					// stock price to its value before the price change. If no Stanje row exists, s
					// is null, the call throws and the transaction is rolled back.
					Stanje s = em.find(Stanje.class, new StanjePK(an.getId()
							.getSfrProizvod(), n.getRadnajedinica()));
					s.setProdCena(an.getCenaStara());
					table.removeSelectedEntity(true, em);
					em.getTransaction().commit();
					// Runs only after the database commit succeeds, so the table drops the row
					// only once the delete is stored.
					table.commitRemove();
				} catch (Exception e1) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(this, e1);
				} finally {
					em.close();
				}
				return;
			}

			if (actionCommand.equals("brisiSve")) {
				if (table.getRowCount() == 0)
					return;
				// Any answer other than Yes leaves the data untouched.
				int rez = JOptionPane.showConfirmDialog(
						SwingUtilities.getRoot(this), "Da li ste sigurni?!",
						"Brisanje", JOptionPane.YES_NO_OPTION);
				if (rez == JOptionPane.YES_OPTION) {
					EntityManager em = PzEntityManager.getEm();
					try {
						em.getTransaction().begin();
						// Fetches product code and old price for every row of this document, in
						// one query, before anything is deleted.
						List<Object[]> lista = em
								.createQuery(
										new StringBuilder(
												"SELECT a.id.sfrProizvod, a.cenaStara FROM Artikalnivelacija a WHERE a.id.idDok=")
												.append(n.getIdDok())
												.toString()).getResultList();
						if (lista.size() > 0) {
							for (Object[] o : lista) {
								String sifra = (String) o[0];
								// The old price is cast to Double, passed through
								// BDConverter.getProdCena, then turned back into a double for the
								// update parameter.
								BigDecimal prodCena = BDConverter
										.getProdCena((Double) o[1]);
								// One bulk JPQL update per row, restoring that product's price in
								// this unit; bulk updates bypass the persistence context.
								em.createQuery(
										"UPDATE Stanje s SET s.prodCena=:prodCena WHERE s.radnajedinica=:rj AND s.id.sfrProizvod=:sifra")
										.setParameter("prodCena",
												prodCena.doubleValue())
										.setParameter("rj",
												n.getRadnajedinica())
										.setParameter("sifra", sifra)
										.executeUpdate();
							}
						}
						// The document itself is removed inside the same transaction, so a failure
						// here also undoes the price restores above.
						em.remove(em.find(Nivelacija.class, n.getIdDok()));
						em.getTransaction().commit();
						// The dialog closes only after a successful commit.
						dispose();
					} catch (Exception e1) {
						if (em.getTransaction().isActive()) {
							em.getTransaction().rollback();
						}
						PzMysqlExceptionHandler.handle(this, e1);
					} finally {
						em.close();
					}
				}
				return;
			}
			if (actionCommand.equalsIgnoreCase("arhiviraj")) {
				// Archiving an empty document is refused with a message.
				if (table.getRowCount() != 0)
					arhiviraj(n);
				else
					PzSwingUtility.showErrorMessage(this,
							"Nema podataka za arhiviranje!");
			}
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}

	/**
	 * After the archive dialog returns, the date and note are used only if both session parameters
	 * exist. Popping them removes them, so a later run cannot reuse stale values. If either is
	 * missing, the document is left unchanged.
	 */
	public void arhiviraj(Nivelacija n) {
		showDialog(ArhiviranjeNivelacije.class);
		if (getSession().allParamsExist(
				new String[] { "nivelacija_datum", "nivelacija_napomena" })) {
			Date datum = (Date) getSession().popParameter("nivelacija_datum");
			String napomena = (String) getSession().popParameter(
					"nivelacija_napomena");
			n.setDatum(datum);
			n.setPoruka(napomena);
			NivelacijaManager.arhivirajNivelaciju(n, this);
		}

	}

	/**
	 * Returns false when no unit is chosen, and the dialog is then not shown. Both branches set
	 * the same title and load the table; the only difference is that a new document is built when
	 * none is found. For example, branch "Centar" and unit "Magacin" give "Izmena cena u
	 * Centar-Magacin".
	 */
	public boolean shouldBeShown() {
		boolean res = false;
		rj = PzDialogRJ.getRJ(this);
		if (rj != null) {
			if (!getNivelacija()) {
				n = createNivelacija();
				this.setTitle(new StringBuilder("Izmena cena u ")
						.append(rj.getOgranak().getNaziv()).append("-")
						.append(rj.getNaziv()).toString());
				setTable();
			} else {
				this.setTitle(new StringBuilder("Izmena cena u ")
						.append(rj.getOgranak().getNaziv()).append("-")
						.append(rj.getNaziv()).toString());
				setTable();
			}
			res = true;
		}
		return res;
	}

	/**
	 * Stores the first match in n as a side effect and returns whether one was found. If several
	 * unarchived documents match, only the first one is used.
	 */
	public boolean getNivelacija() {
		EntityManager em = PzEntityManager.getEm();
		Query q = null;

		q = em.createQuery("SELECT n FROM Nivelacija n where n.userKraj=:user and n.arhiviran = 0 and n.radnajedinica=:rj and n.tip=:tipNiv");
		q.setParameter("user", PzExtensionLoader.getLoggedUser());
		q.setParameter("rj", rj);
		q.setParameter("tipNiv", TipDokumentConfig.get().NIVELACIJA);

		Iterator<Nivelacija> i = q.getResultList().iterator();
		boolean res = false;
		if (i.hasNext()) {
			n = i.next();
			System.out.println(new StringBuilder("nasao nivelacija").append(
					n.getRbrDok()).toString());
			res = true;
		}
		em.close();
		return res;
	}

	/**
	 * Builds the document in memory only; nothing is persisted here. The local n hides the field,
	 * so the caller must assign the result. The logged user is set as userKraj, the field
	 * getNivelacija filters on, so a stored copy of this document would be found again later.
	 */
	public Nivelacija createNivelacija() {
		Nivelacija n = new Nivelacija();
		n.setDatArh(null);
		n.setNovaVrednost(new BigDecimal(0));
		n.setTip(TipDokumentConfig.get().NIVELACIJA);
		n.setPodTip(TipDokumentConfig.get().PODTIP_NIVELACIJA_STANDARDNA);
		n.setArhiviran((short) 0);
		n.setProknjizen((short) 0);
		n.setRadnajedinica(rj);
		n.setUserPoc(PzExtensionLoader.getLoggedUser());
		n.setUserKraj(PzExtensionLoader.getLoggedUser());
		n.setDatum(PzDateUtility.getCurrentDate());
		return n;
	}

	/**
	 * The cursor is closed before the manager that produced it. The null checks cover the case
	 * where setTable never ran.
	 */
	protected void thisWindowClosing(WindowEvent evt) {

		if (cursor != null) {
			cursor.close();
		}
		if (em != null && em.isOpen()) {
			em.close();
		}
		super.thisWindowClosing(evt);
	}
}
