/*
 * Lets the user review stock-list rows read from a file against the stock of one chosen unit, then
 * writes the checked rows into the database. shouldBeShown runs the setup chain: it asks for the
 * unit, then for a file, then shows the import plan, and it opens this dialog only if that plan
 * leaves an "import" marker in the session. loadTable fills the table and pre-checks rows whose
 * two names look alike. Column 8 lets the user pair a row with an existing article by code. The
 * Uvoz button saves every checked row in one transaction and closes the dialog.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.ImportCellRenderer;
import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.ImportUtil;
import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.LagerLista;
import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.LagerListaStanje;
import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.PlanImporta;
import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.UnosPutanje;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.sifarnici.gui.PzDialogArtikliExtended;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzTableModel;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Lager lista
 */

public class PzDialogImportLagerListe extends PzDialog {

	private PzPanel pnlContent;
	private JToolBar toolbar;
	private PzToolBarIcon btnKartica;
	private PzToolBarIcon btnUpitURJ;
	private PzToolBarIcon btnFilter;
	private PzToolBarIcon btnNadjiArtikal;
	private PzToolBarIcon btnStampanje;
	private PzPanel plLabeleDugmici;
	private PzTable tblTable;
	private PzPanel plTabela;
	private JScrollPane scPane;

	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel("");
	private final JLabel vrednost = new JLabel("");
	/**
	 * Unit chosen in shouldBeShown; it is half of every stock key this dialog reads or writes, so
	 * it must be set before loadTable or the import run.
	 */
	private Radnajedinica rj;

	private JPanel pnlSelect;
	private PzButton icnSelektuj;
	private PzButton icnSelektujSve;
	private PzButton icnDeselektujSve;
	private PzButton icnInverznaSelekcija;

	/**
	 * Running value of the checked rows, column 4 times column 7, shown in the vrednost label;
	 * loadTable and the checkbox listener keep it current.
	 */
	private double suma;

	public PzDialogImportLagerListe(JFrame frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				setTitle("Lager lista");
			}
			{
				pnlContent = new PzPanel();
				pnlContent.setPaintGradient(true);
				GridBagLayout pnlContentLayout = new GridBagLayout();
				pnlContentLayout.columnWidths = new int[] { 7, 7 };
				pnlContentLayout.rowHeights = new int[] { 91, 7 };
				pnlContentLayout.columnWeights = new double[] { 0.0, 0.1 };
				pnlContentLayout.rowWeights = new double[] { 0.0, 0.1 };
				getContentPane().add(pnlContent, BorderLayout.CENTER);
				pnlContent.setLayout(pnlContentLayout);
				{
					toolbar = new JToolBar();
					pnlContent.add(toolbar, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);

					toolbarLayout.setHgap(20);
					toolbar.setLayout(toolbarLayout);
					toolbar.setOpaque(false);
					{
						btnKartica = new PzToolBarIcon();

						toolbar.add(btnKartica);
						// The action command "uvoz" set below, not this label, is what
						// actionPerformed tests to start the import.
						btnKartica.setText("Uvoz|(F2)");

						btnKartica.setIcon(new ImageIcon(
								this.getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/import2.png")));

						btnKartica.addActionListener(this);
						btnKartica.setShortcut("f2");
						btnKartica.setActionCommand("uvoz");
					}

					pnlSelect = new JPanel();
					FlowLayout pnlSelectLayout = new FlowLayout();
					pnlSelectLayout.setAlignment(FlowLayout.LEFT);
					pnlSelectLayout.setVgap(2);
					pnlSelect.setLayout(pnlSelectLayout);
					toolbar.add(pnlSelect);
					// Fixed height so the four selection buttons stack into one column inside the
					// toolbar.
					pnlSelect.setPreferredSize(new java.awt.Dimension(221, 113));
					pnlSelect.setOpaque(false);
					{
						icnSelektuj = new PzButton();
						pnlSelect.add(icnSelektuj);
						icnSelektuj.setText("Selektuj trenutni (f2)");
						icnSelektuj.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
						icnSelektuj.setIcon(new ImageIcon(this.getClass().getClassLoader()
								.getResource("rs/evvinor/analitike/resource/img/selektuj.png")));
						icnSelektuj.setPreferredSize(new java.awt.Dimension(207, 24));
						icnSelektuj.setHorizontalAlignment(SwingConstants.LEADING);
						icnSelektuj.setFocusable(false);
						icnSelektuj.setOpaque(false);
						icnSelektuj.addActionListener(this);
					}
					{
						icnSelektujSve = new PzButton();
						pnlSelect.add(icnSelektujSve);
						icnSelektujSve.setText("Selektuj sve (alt+f2)");
						icnSelektujSve.setOpaque(false);
						icnSelektujSve.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
						icnSelektujSve.setIcon(new ImageIcon(this.getClass().getClassLoader()
								.getResource("rs/evvinor/analitike/resource/img/selection_sve.png")));
						icnSelektujSve.setPreferredSize(new java.awt.Dimension(207, 24));
						icnSelektujSve.setHorizontalAlignment(SwingConstants.LEADING);
						icnSelektujSve.setFocusable(false);
						icnSelektujSve.addActionListener(this);
					}
					{
						icnDeselektujSve = new PzButton();
						pnlSelect.add(icnDeselektujSve);
						icnDeselektujSve.setText("Deselektuj sve (ctrl+f2)");
						icnDeselektujSve.setOpaque(false);
						icnDeselektujSve.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

						icnDeselektujSve.setIcon(new ImageIcon(this.getClass().getClassLoader()
								.getResource("rs/evvinor/analitike/resource/img/deselektuj_sve.png")));
						icnDeselektujSve.setPreferredSize(new java.awt.Dimension(207, 24));
						icnDeselektujSve.setHorizontalAlignment(SwingConstants.LEADING);
						icnDeselektujSve.setFocusable(false);
						icnDeselektujSve.addActionListener(this);
					}
					{
						icnInverznaSelekcija = new PzButton();
						pnlSelect.add(icnInverznaSelekcija);
						icnInverznaSelekcija.setText("Inverzna selekcija (ctrl+alt+f2)");
						icnInverznaSelekcija.setOpaque(false);
						icnInverznaSelekcija.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
						icnInverznaSelekcija.setIcon(new ImageIcon(this.getClass().getClassLoader()
								.getResource("rs/evvinor/analitike/resource/img/selektuj inverzno.png")));
						icnInverznaSelekcija.setPreferredSize(new java.awt.Dimension(208, 24));
						icnInverznaSelekcija.setHorizontalAlignment(SwingConstants.LEADING);
						icnInverznaSelekcija.setFocusable(false);
						icnInverznaSelekcija.addActionListener(this);
					}

				}
				{
					plTabela = new PzPanel();
					pnlContent.add(plTabela, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0, 0));
					GridBagLayout plTabelaLayout = new GridBagLayout();
					plTabelaLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					plTabelaLayout.rowHeights = new int[] { 7, 7, 7, 7 };
					plTabelaLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					plTabelaLayout.columnWidths = new int[] { 7, 7, 7, 7 };
					plTabela.setLayout(plTabelaLayout);
					plTabela.setOpaque(false);
					{
						scPane = new JScrollPane();
						plTabela.add(scPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						{
							tblTable = new PzTable();
							scPane.setViewportView(tblTable);
						}
					}
				}
			}
			{
				// status bar
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);

				statusBar.add(jlStatusBar);
				jlStatusBar.setText(" Broj Šifara");
				// These labels are added to the status bar on a later event-queue turn, after the
				// count label. That puts the row count, the total caption, the total and the red
				// hint in that order.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						JLabel lblUporedni = new JLabel();
						lblUporedni.setText("Uporedni pregled podataka iz fajla i stanja. Ako želite za završite uvoz pritisnite dugme Uvoz!");
						lblUporedni.setForeground(new Color(200, 0, 0));
						JLabel lblUkupnaVrednost = new JLabel();
						lblUkupnaVrednost.setText("Ukupna vrednost:");
						statusBar.add(brDok);
						statusBar.add(lblUkupnaVrednost);
						statusBar.add(vrednost);
						statusBar.add(lblUporedni);
						brDok.setFocusable(false);
						brDok.setOpaque(false);
					}
				});

			}

			this.pack();
			this.setRestorable(false);
			// Set after pack, so this size is the smallest the user can shrink the dialog to,
			// whatever pack computed.
			this.setMinimumSize(new java.awt.Dimension(1140, 759));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent e) {
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		// Fetched for every button; the selection buttons do not use it.
		EntityManager em = PzEntityManager.getEm();


		if (actionCommand.equals("uvoz")) {
			try {

				// An empty table starts no transaction, and the dialog stays open.
				if (tblTable.getRowCount() == 0)
					return;
				em.getTransaction().begin();
				// Only checked rows are saved; unchecked rows are ignored without any message.
				List<LagerLista> lista = tblTable.getCheckedEntities();
				for (LagerLista lagerlista : lista) {
					// No stock article is paired with this row. The article code comes from the
					// file, and an article with that code is created from the file's data if none
					// exists yet.
					if(lagerlista.getLgStanje()==null){						
						Artikal aL = em.find(Artikal.class, lagerlista.getArtikal().getSfrProizvod());
						if (aL == null) {
							Artikal a = lagerlista.getArtikal();
							em.persist(a);
						}
						// Stock is keyed by article code and unit. A new record takes both its
						// prices and both quantities from the file, and an existing record has
						// those four values overwritten with the same data.
						Stanje s = this.getStanje(lagerlista.getArtikal().getSfrProizvod(), rj, em);
						if (s == null) {
							s = new Stanje();
							s.setId(new StanjePK(lagerlista.getArtikal().getSfrProizvod(), rj));
							s.setRadnajedinica(rj);
							s.setCenaNaPS(lagerlista.getArtikal().getCenaBazna());
							s.setProdCena(lagerlista.getArtikal().getCenaBazna());
							s.setKolPop(lagerlista.getArtikal().getKolicina());
							s.setKolicina(lagerlista.getArtikal().getKolicina());
							em.persist(s);
						} else {
							s.setCenaNaPS(lagerlista.getArtikal().getCenaBazna());
							s.setProdCena(lagerlista.getArtikal().getCenaBazna());
							s.setKolicina(lagerlista.getArtikal().getKolicina());
							s.setKolPop(lagerlista.getArtikal().getKolicina());
							em.merge(s);
						}	
						// A new article keeps no base price (the file's price is the stock's, as
						// for an article already there); zeroed once the stock has taken it.
						if (aL == null)
							lagerlista.getArtikal().setCenaBazna(0.0);
					}else{
						// The row was paired with an existing article, through column 8 or the
						// plan. Stock is written under that article's code, but price and quantity
						// still come from the file's article.
						Stanje s = this.getStanje(lagerlista.getLgStanje().getSfrProizvod(), rj, em);
						if (s == null) {
							s = new Stanje();
							s.setId(new StanjePK(lagerlista.getLgStanje().getSfrProizvod(), rj));
							s.setRadnajedinica(rj);
							s.setCenaNaPS(lagerlista.getArtikal().getCenaBazna());
							s.setProdCena(lagerlista.getArtikal().getCenaBazna());
							s.setKolPop(lagerlista.getArtikal().getKolicina());
							s.setKolicina(lagerlista.getArtikal().getKolicina());
							em.persist(s);
						} else {
							s.setCenaNaPS(lagerlista.getArtikal().getCenaBazna());
							s.setProdCena(lagerlista.getArtikal().getCenaBazna());
							s.setKolicina(lagerlista.getArtikal().getKolicina());
							s.setKolPop(lagerlista.getArtikal().getKolicina());
							em.merge(s);
						}	
					}
					
				}
			
				// Commit and close only after every checked row is handled, so one failure leaves
				// nothing saved.
				em.getTransaction().commit();
				dispose();
			} catch (Exception e1) {
				// The check guards the rollback in case the failure came before begin or after
				// commit.
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
				PzMysqlExceptionHandler.handle(this, e1);
			}
		}
		// Selection buttons are matched by source, not by action command, so they work no matter
		// what their command text is.
		if (e.getSource() == icnSelektujSve) {
			tblTable.checkAll();
		} else if (e.getSource() == icnDeselektujSve) {
			tblTable.unCheckAll();
		} else if (e.getSource() == icnInverznaSelekcija) {
			tblTable.inverseCheck();
		} else if (e.getSource() == icnSelektuj) {
			tblTable.switchIt();
		}
	}

	/**
	 * Returns null when no stock exists for this code in unit rj; both import branches rely on
	 * that to choose between persist and merge.
	 */
	private Stanje getStanje(String sifra, Radnajedinica rj, EntityManager em) throws Exception {
		return PzEntityManager.find(Stanje.class, new StanjePK(sifra, rj), em);
	}

	public void loadTable(List<LagerLista> lagerLista) {

		// Cells the base model allows stay editable, and column 8 is also opened so an article
		// code can be typed or looked up.
		tblTable.setModel(new PzTableModel() {
			private static final long serialVersionUID = 2633014369978516912L;

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if (super.isCellEditable(rowIndex, columnIndex) || columnIndex == 8)
					return true;
				return false;
			}
		});
		tblTable.setData(lagerLista, LagerLista.class);
		brDok.setText(tblTable.getRowCount() + "");
		// Column 0 holds the row checkboxes that getCheckedEntities and setRowChecked work on.
		tblTable.setCheckboxColumn(0);

		tblTable.setDefaultRenderer(Object.class, new ImportCellRenderer());
		final PzTextField editorComponent = new PzTextField();
		// The editor is a lookup field for Artikal codes that can open the extended article
		// dialog.
		editorComponent.setFKField(Artikal.class, PzDialogArtikliExtended.class, true, null);
		editorComponent.setInputVerifier(new InputVerifier() {

			@Override
			public boolean verify(JComponent input) {
				// Accepts a code only if no row is already paired with it and it has stock in unit
				// rj. It then pairs the selected row with that stock, copying code, name, unit of
				// measure, group, quantity and sale price. An empty field or any failed check
				// keeps focus in the editor.
				if (!editorComponent.getVal().equals("")) {

					if (existLgStanje(editorComponent.getVal())) {
						PzSwingUtility.showErrorMessage(PzDialogImportLagerListe.this, "Artikal već postoji!");
						return false;
					}

					LagerLista ll = (LagerLista) tblTable.getSelectedEntity();
					Stanjeartikal s = PzEntityManager.findEntity(Stanjeartikal.class,
							new StanjeartikalPK(editorComponent.getVal(), rj));
					if (s == null) {
						PzSwingUtility.showErrorMessage(PzDialogImportLagerListe.this, "Artikal nema stanje u izabranoj jedinici!");
						return false;
					}
					ll.setLgStanje(new LagerListaStanje(s.getId().getSfrProizvod(), s.getNaziv(), s.getJedMere(),
							s.getOznRobGr(), "T1", s.getKolicina(), s.getProdCena()));
					tblTable.updateSelectedEntity(ll, false);
					return true;
				}
				return false;
			}
		});

		tblTable.getColumn(8).setCellEditor(new DefaultCellEditor(editorComponent));
		// Pre-checks rows whose column 2 and column 9 texts score at least 0.7 in similarity and
		// whose column 4 is non-zero, and adds each such row to suma. For example, a row with 3 in
		// column 4 and 120.5 in column 7 adds 361.5.
		for (int i = 0; i < tblTable.getRowCount(); i++) {
			if (ImportUtil.similarity(tblTable.getValueAt(i, 2).toString(), tblTable.getValueAt(i, 9).toString()) >= 0.7
					&& (Double) tblTable.getValueAt(i, 4) != 0) {
				tblTable.setRowChecked(i, true);
				suma = suma + (Double) tblTable.getValueAt(i, 4) * (Double) tblTable.getValueAt(i, 7);
				vrednost.setText(suma + "");
			}
		}

		// Added after the pre-check loop, so rows checked there are counted once, by the loop, and
		// not again here. Checking a row adds its column 4 times column 7 and unchecking subtracts
		// it, so the total always matches the checked set.
		tblTable.addCheckboxListener(new PzTableCheckboxListener() {

			@Override
			public void valueChanged(int rowIndex, PzEntity entity, boolean newValue) {

				if (newValue) {
					suma = suma + (Double) tblTable.getValueAt(rowIndex, 4) * (Double) tblTable.getValueAt(rowIndex, 7);
				} else {
					suma = suma - (Double) tblTable.getValueAt(rowIndex, 4) * (Double) tblTable.getValueAt(rowIndex, 7);
				}
				vrednost.setText(suma + "");
			}
		});

	}

	@Override
	public boolean shouldBeShown() {
		try {
			// No unit or no file means the dialog is not shown at all.
			rj = PzDialogRJ.getRJ(this);
			if (rj == null)
				return false;
			this.showDialog(UnosPutanje.class);
			File file = (File) this.getSession().getParameter("file");
			if (file == null) {
				return false;
			}
			boolean importL = false;
			// PlanImporta gets this dialog and the unit through the session. The dialog opens only
			// if an "import" parameter is present afterwards.
			this.getSession().putParameter("dlg", this);
			this.getSession().putParameter("rj", rj);
			this.showDialog(PlanImporta.class);
			importL = this.getSession().getParameter("import") != null;
			if (importL) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			return false;
		}
	}

	/**
	 * Puts the chosen article's code into the column 8 editor; a null entity leaves the editor as
	 * it is.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if (entity == null)
			return;
		PzTextField editor = (PzTextField) component;
		Artikal a = (Artikal) entity;
		editor.setText(a.getSfrProizvod());
	}

	/**
	 * Checks every row, without stopping at the first hit, for one already paired with the given
	 * article code.
	 */
	private boolean existLgStanje(String sifra) {
		boolean res = false;
		for (PzEntity lager : tblTable.getAllEntities()) {
			LagerLista ll = (LagerLista) lager;
			if (ll.existStanje(sifra)) {
				res = true;
			}
		}
		return res;
	}

}
