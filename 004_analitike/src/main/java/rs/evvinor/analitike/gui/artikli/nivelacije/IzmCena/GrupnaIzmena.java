/*
 * Shows a modal dialog for choosing how to build a price-level change document (Nivelacija) for
 * one work unit, then builds it from stock rows when Potvrdi is pressed. A radio group picks one
 * of eight modes. The selection listener shows or hides the lookup row and the percentage/point
 * field to match, and setEntity fills the lookup row from a chosen record. On insert,
 * actionPerformed reads the selected mode and queries Stanje rows with positive quantity through
 * an EclipseLink scrollable cursor. It adds one Artikalnivelacija per row with an old and a new
 * price. Callers use getNivelacija, which sets the work unit, blocks on the modal dialog and takes
 * the result from a static field that actionPerformed fills.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije.IzmCena;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.PzExtensionLoader;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.ArtikalnivelacijaPK;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRobneGrupe;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzButtonPanelSelectionListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class GrupnaIzmena extends PzDialog {

	private static final long serialVersionUID = 1L;
	private PzButtonPanel pzPanel1;
	private JPanel pnlButton;
	private PzButton btnPotvrdi;
	private ButtonGroup buttonGroup;
	private JRadioButton rbtnIzmenaPoRobnojGrupi;
	private JLabel jLabel2;
	private PzDoubleField dblProcenatPoen;
	private JRadioButton rbtnPoPoenimazaProizvodjaca;
	private JRadioButton rbtnPoPoenima;
	private JRadioButton rbtnIzmenaPoDobavljacu;
	private JRadioButton rbtnIzmenaPoProizvodjacu;
	private JRadioButton rbtnIzmenaPoTarifi;
	private JRadioButton rbtnIzmenaSvihCena;
	private JRadioButton rbtnIzmenaPojedinacna;
	private JLabel jLabel1;
	private JLabel jLabel3;
	private PzTextField pzFields;
	private PzDoubleField jFieldTarifnaGrupa;
	private PzTextField jFieldOpis;
	private PzFieldIndikator indFields;
	/**
	 * Work unit whose stock is queried and which the new document belongs to; setRJ must set it
	 * before Potvrdi is pressed, since createNivelacija and every query read it.
	 */
	private Radnajedinica rj;
	/**
	 * Last item built inside the actionPerformed loops; each row overwrites it with a fresh
	 * object.
	 */
	private Artikalnivelacija an;
	/**
	 * Document being built; createNivelacija replaces it on every insert, and actionPerformed
	 * publishes it through the static nivelacija field.
	 */
	private Nivelacija n;
	/**
	 * These three hold the last record handed to setEntity, one field per record type.
	 */
	Tarifnagrupa entTarifnaGrupa;
	Robnagrupa entRobnaGrupa;
	Komitent entKomitent;
	PzTable table;
	/**
	 * Auto-generated main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Builds the dialog on the event thread with a bare frame; no work unit is set on this
		// path.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				GrupnaIzmena inst = new GrupnaIzmena(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Both real constructors build the full component tree through initGUI.
	 */
	public GrupnaIzmena(JFrame frame) {
		super(frame);
		initGUI();
	}

	public GrupnaIzmena(PzDialog parent) {
		super(parent);
		initGUI();
		
	}
	
	public void createNivelacija()
	{
		n = new Nivelacija();
		n.setDatArh(null);
		n.setNovaVrednost(new BigDecimal(0));
		n.setTip("NIVELACIJA");
		n.setArhiviran((short)0);
		n.setProknjizen((short)0);
		n.setRadnajedinica(rj);
		n.setUserPoc(PzExtensionLoader.getLoggedUser());
		n.setUserKraj(PzExtensionLoader.getLoggedUser());
		n.setDatum(new Date(new java.util.Date().getTime()));
	}

	/**
	 * Returns an instance made by the Boolean constructor, so no components are created.
	 */
	public static Object getGUIBuilderInstance()
	{
		return new GrupnaIzmena(Boolean.FALSE);
	}
	
	/**
	 * Deliberately skips initGUI, so every component field stays null on instances made this way.
	 */
	public GrupnaIzmena(Boolean initGUI) {
	}

	/**
	 * Lays out a 14-row, 5-column grid. Row 0 holds the warning, rows 1 to 8 the mode buttons, row
	 * 10 the lookup row and row 12 the percentage or point value. The Potvrdi button sits in a
	 * strip below the grid.
	 */
	protected void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			setTitle("GRUPNA IZMENA CENA - IZBOR");
			{
				pzPanel1 = new PzButtonPanel();
				GridBagLayout pzPanel1Layout = new GridBagLayout();
				pzPanel1.setLayout(pzPanel1Layout);
				getContentPane().add(pzPanel1, BorderLayout.CENTER);
				pzPanel1.setPreferredSize(new Dimension(594, 345));
				// Only the last row and the last column have non-zero weight (0.1), so they take
				// all extra space and the fixed rows above keep their heights.
				pzPanel1Layout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
				pzPanel1Layout.rowHeights = new int[] { 40, 27, 27, 27, 27,27, 27, 27, 27, 15, 25, 8, 25, 7 };
				pzPanel1Layout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
				pzPanel1Layout.columnWidths = new int[] { 231, 98, 24, 233, 7 };
				// Every mode change goes through this listener, which shows or hides the row 10
				// and row 12 widgets for the chosen mode.
				pzPanel1.setSelectionListener(getSelectionListener());
				{
					jLabel1 = new JLabel();
					pzPanel1.add(jLabel1, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 0, 0), 0, 0));
					jLabel1.setText("PA\u017dNJA: Menjaju se samo cene na artiklima sa koli\u010dinom");
					jLabel1.setBounds(12, 20, 332, 14);
					jLabel1.setFont(new Font("Tahoma",Font.BOLD,11));
				}
				{
					// Grid rows are added out of order here, but the gridy values put them on
					// screen in the order: single, all, tariff, goods group, producer, supplier,
					// points, points for producer.
					pzPanel1.add(getJRbtnSvihCena(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 15, 0, 0), 0, 0));
					pzPanel1.add(getJRbtnPoDobavljacu(), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 15, 0, 0), 0, 0));
					pzPanel1.add(getRbtnIzmenaPoRobnojGrupi(), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 15, 0, 0), 0, 0));
					pzPanel1.add(getRbtnIzmenaPoProizvodjacu(), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 15, 0, 0), 0, 0));
					pzPanel1.add(getJRbtnPoTarifi(), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 15, 0, 0), 0, 0));
					pzPanel1.add(getRbtnPoPoenima(), new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 15, 0, 0), 0, 0));
					pzPanel1.add(getRbtnPoPoenimazaProizvodjaca(), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 15, 0, 0), 0, 0));
					{
						rbtnIzmenaPojedinacna = new JRadioButton();
						pzPanel1.add(rbtnIzmenaPojedinacna, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
						// Starts in single-change mode, which matches every lookup and value
						// widget below being created hidden.
						rbtnIzmenaPojedinacna.setSelected(true);
						rbtnIzmenaPojedinacna.setText("Pojedina\u010dna izmena cena");
						rbtnIzmenaPojedinacna.setBounds(30, 86, 174, 18);
						rbtnIzmenaPojedinacna.setActionCommand("izmenapojedinacna");
					}
				}
				{
					dblProcenatPoen = new PzDoubleField();
					// Holds a percentage in the price-change modes and a point value in the two
					// point modes; jLabel2 is relabelled to match.
					pzPanel1.add(dblProcenatPoen, new GridBagConstraints(1, 12, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					dblProcenatPoen.setVisible(false);
				}
				{
					jLabel2 = new JLabel();
					pzPanel1.add(jLabel2, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 0), 0, 0));
					jLabel2.setText("% Pove\u0107anja/Smanjenja");
					jLabel2.setVisible(false);
				}
				{
					jLabel3 = new JLabel();
					pzPanel1.add(jLabel3, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 0), 0, 0));
					jLabel3.setText("");
					jLabel3.setVisible(false);
					jLabel3.setVisible(false);
				}
				{
					pzFields = new PzTextField();
					pzPanel1.add(pzFields, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					// Its action events reach actionPerformed, which returns at once for any
					// command other than insert.
					pzFields.addActionListener(this);
					pzFields.setVisible(false);
					pzFields.setToUpperCase(true);
				}
				{
					jFieldTarifnaGrupa = new PzDoubleField();
					// The rate field and the description field share grid cell (3,10); the
					// listener makes at most one of them visible, the rate in tariff mode and the
					// description in goods-group and partner modes.
					pzPanel1.add(jFieldTarifnaGrupa, new GridBagConstraints(3, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					jFieldTarifnaGrupa.setEditable(false);
					jFieldTarifnaGrupa.setFocusable(false);
					jFieldTarifnaGrupa.setVisible(false);
				}
				{
					jFieldOpis = new PzTextField();
					pzPanel1.add(jFieldOpis, new GridBagConstraints(3, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					jFieldOpis.setText("");
					jFieldOpis.setEditable(false);
					jFieldOpis.setFocusable(false);
					jFieldOpis.setVisible(false);
				}
				{
					indFields = new PzFieldIndikator();
					pzPanel1.add(indFields, new GridBagConstraints(2, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
					indFields.setVisible(false);
				}
				{
					// Called for its side effect of creating the group, so the buttonGroup field
					// is non-null before the adds. Adding all eight buttons makes exactly one mode
					// selected at a time.
					this.getButtonGroup();
					this.buttonGroup.add(rbtnIzmenaPojedinacna);
					this.buttonGroup.add(rbtnIzmenaSvihCena);
					this.buttonGroup.add(rbtnIzmenaPoTarifi);
					this.buttonGroup.add(rbtnIzmenaPoRobnojGrupi);
					this.buttonGroup.add(rbtnIzmenaPoDobavljacu);
					this.buttonGroup.add(rbtnIzmenaPoProizvodjacu);
					this.buttonGroup.add(rbtnPoPoenima);
					this.buttonGroup.add(rbtnPoPoenimazaProizvodjaca);
				}
			}
			pnlButton = new JPanel();
			FlowLayout pnlButtonLayout1 = new FlowLayout();
			pnlButton.setLayout(pnlButtonLayout1);
			getContentPane().add(pnlButton, "South");
			GridBagLayout pnlButtonLayout = new GridBagLayout();
			pnlButton.setBounds(12, 238, 261, 43);
			{
				btnPotvrdi = new PzButton();
				pnlButton.add(btnPotvrdi);
				// If the icon resource is missing, getResource gives null and ImageIcon throws.
				// The catch below then only prints it, and the rest of the setup, including pack,
				// is skipped.
				btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
				btnPotvrdi.setText("Potvrdi");
				btnPotvrdi.setPreferredSize(new java.awt.Dimension(133, 31));
				btnPotvrdi.setSize(12, 12);
				// insert is the only command actionPerformed acts on.
				btnPotvrdi.setActionCommand("insert");
				btnPotvrdi.addActionListener(this);
			}
			pnlButtonLayout.rowWeights = new double[] {0.1,0.1 };
			pnlButtonLayout.rowHeights = new int[] { 7,7 };
			pnlButtonLayout.columnWeights = new double[] {0.1,0.1,0.1 };
			pnlButtonLayout.columnWidths = new int[] { 7,7,7 };
			// Done after both indFields and pzFields exist, linking the field to its indicator.
			pzFields.setStateIndikator(indFields);

			// Sizes the window from the panel's preferred 594x345 plus the button strip.
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Each branch matches one radio action command. The lookup modes call clearText first, so a
	 * code picked in one mode is not carried into another. They then point pzFields at the entity
	 * type and lookup dialog for that mode.
	 */
	private PzButtonPanelSelectionListener getSelectionListener() {
		return new PzButtonPanelSelectionListener() {

			public void buttonSelected(AbstractButton b) {
				String actionCommand = b.getActionCommand();
				
				// Single change needs no input, so every lookup and value widget is hidden.
				if (actionCommand.equals("izmenapojedinacna")){
					pzFields.setVisible(false);
					jFieldOpis.setVisible(false);
					jLabel3.setVisible(false);
					jFieldTarifnaGrupa.setVisible(false);
					indFields.setVisible(false);
					dblProcenatPoen.setVisible(false);
					jLabel2.setVisible(false);
				}else
					if (actionCommand.equals("izmenasvihcena")){
						clearText();
						pzFields.setVisible(false);
						jFieldOpis.setVisible(false);
						jLabel3.setVisible(false);
						jFieldTarifnaGrupa.setVisible(false);
						indFields.setVisible(false);
						jLabel2.setText("% Pove\u0107anja/Smanjenja");
						jLabel2.setVisible(true);
						dblProcenatPoen.setVisible(true);
					}else
						if (actionCommand.equals("izmenapotarifi"))	{
							clearText();
							jLabel3.setText("Tarifna grupa");
							jLabel3.setVisible(true);
							// The tariff code entered or picked here later becomes the oznTarGr
							// query parameter; the rate is shown in the numeric field, not in
							// jFieldOpis.
							pzFields.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, true,null);
							pzFields.setVisible(true);
							jFieldTarifnaGrupa.setVisible(true);
							jFieldOpis.setVisible(false);
							indFields.setVisible(true);
							jLabel2.setText("% Pove\u0107anja/Smanjenja");
							jLabel2.setVisible(true);
							dblProcenatPoen.setVisible(true);
							}else
								if (actionCommand.equals("izmenaporobnoj")){
									clearText();
									jLabel3.setText("Robna grupa");
									jLabel3.setVisible(true);
									pzFields.setFKField(Robnagrupa.class, PzDialogRobneGrupe.class, true,null);
									pzFields.setVisible(true);
									jFieldTarifnaGrupa.setVisible(false);
									jFieldOpis.setVisible(true);
									indFields.setVisible(true);
									jLabel2.setText("% Pove\u0107anja/Smanjenja");
									jLabel2.setVisible(true);
									dblProcenatPoen.setVisible(true);
								}else
									if (actionCommand.equals("izmenapoproizvodjacu")) {
										clearText();
										jLabel3.setText("Proizvodjac");
										jLabel3.setVisible(true);
										// Producer, supplier and points-per-producer modes all
										// look up Komitent records; only the query in
										// actionPerformed tells them apart.
										pzFields.setFKField(Komitent.class, PzDialogKomintenti.class, true,null);
										pzFields.setVisible(true);
										jFieldTarifnaGrupa.setVisible(false);
										jFieldOpis.setVisible(true);
										indFields.setVisible(true);
										jLabel2.setText("% Pove\u0107anja/Smanjenja");
										jLabel2.setVisible(true);
										dblProcenatPoen.setVisible(true);
									}else
										if (actionCommand.equals("izmenapodobavljacu")) {
											clearText();
											jLabel3.setText("Dobavljac");
											jLabel3.setVisible(true);
											pzFields.setFKField(Komitent.class, PzDialogKomintenti.class, true,null);
											pzFields.setVisible(true);
											jFieldTarifnaGrupa.setVisible(false);
											jFieldOpis.setVisible(true);
											indFields.setVisible(true);
											jLabel2.setText("% Pove\u0107anja/Smanjenja");
											jLabel2.setVisible(true);
											dblProcenatPoen.setVisible(true);
										}else
											if (actionCommand.equals("popoenima")) {
												jLabel3.setVisible(false);
												pzFields.setVisible(false);
												jFieldTarifnaGrupa.setVisible(false);
												jFieldOpis.setVisible(false);
												indFields.setVisible(false);
												// From here on, dblProcenatPoen is read as a
												// multiplier of each article's point count, not as a
												// percentage.
												jLabel2.setText("Vrednost poena");
												jLabel2.setVisible(true);
												dblProcenatPoen.setVisible(true);
											}else
												if (actionCommand.equals("popoenimazaproizvodjaca")) {
													clearText();
													jLabel3.setText("Proizvodjac");
													jLabel3.setVisible(true);
													pzFields.setFKField(Komitent.class, PzDialogKomintenti.class, true,null);
													pzFields.setVisible(true);
													jFieldTarifnaGrupa.setVisible(false);
													jFieldOpis.setVisible(true);
													indFields.setVisible(true);
													jLabel2.setText("Vrednost poena");
													jLabel2.setVisible(true);
													dblProcenatPoen.setVisible(true);
												}
				
			}

			
		};	

}
	
	@Override
	public void actionPerformed(ActionEvent e) {

		
		// Flow: create a new header, branch on the selected mode, open a cursor over matching
		// stock, save the header, add one item per row, commit. The result is published through
		// the static field after the finally block.
		String actionCommand = e.getActionCommand();
		if (!"insert".equals(actionCommand))
			return;
		EntityManager em = PzEntityManager.getEm();
		ScrollableCursor cursor = null;
		// Only the insert command reaches this point. Each branch commits on its own
		// inside the try. The catch rolls back only if the transaction is still active, and the
		// finally always closes the EntityManager.
		em.getTransaction().begin();
		
		try {
			
		if(actionCommand.equals("insert")){
			
		// Builds a fresh header for this run, so repeated presses never reuse a previous n.
		createNivelacija();
			
			 // Single change runs no query and calls no save; the caller receives the header with
			 // an empty item list to fill by other means.
			 if(PzSwingUtility.getSelectedValue(buttonGroup).equals("izmenapojedinacna")){
				 {n.setArtikalnivelacijas(new IndirectList());
				}
			}
			
			else if(PzSwingUtility.getSelectedValue(buttonGroup).equals("izmenapotarifi")){
						
				Query q=null;
				// Returns columns rather than entities, in the order quantity, sale price, product
				// code, name and unit. The loop below reads them by index 0 to 4 in that order.
				// The join through a.tarifnagrupas matches an article if any of its tariff groups
				// has the given code.
				q = em.createQuery("SELECT s.kolicina, s.prodCena, a.sfrProizvod, a.naziv, a.jedMere FROM Stanje s JOIN s.artikal a JOIN a.tarifnagrupas tg where s.radnajedinica=:rj and s.kolicina > 0.0 and tg.oznTarGr=:oznTarGr");
				q.setParameter("rj",this.rj);
				q.setParameter("oznTarGr", pzFields.getVal());
				// The scrollable-cursor hint makes EclipseLink return a ScrollableCursor as the
				// single result, so rows are fetched as the loop advances. The read-only hint
				// keeps the read rows out of change tracking.
				q.setHint("eclipselink.cursor.scrollable", "True");
				q.setHint("eclipselink.read-only","True"); //activate read-only hint as required
				cursor = (ScrollableCursor) q.getSingleResult();
				
				
				// An empty cursor means no article in the unit has stock in that tariff group. The
				// error is shown and the dialog is closed, and the commit and close after this
				// if/else still run.
				if(cursor.hasNext()){
					 {n.setArtikalnivelacijas(new IndirectList());
					}
					
				// The document is saved before the loop, and each item key below takes its
				// document id from n.
				PzDokumentManager.getInstance().snimiDokument(n, true,  null);
				Object[] stanje =null;
				int rBroj=0;
				while (cursor.hasNext()) {
					stanje = (Object[])cursor.next();
				
					an = new Artikalnivelacija();
					// Items are numbered from rBroj 0 upward in cursor order, so the key (document
					// id, product code, row number) stays unique even if a product code appears
					// twice.
					an.setId(new ArtikalnivelacijaPK(n.getIdDok(),(String)stanje[2],rBroj));
					an.setNaziv((String)stanje[3]);
					an.setJm((String)stanje[4]);
					an.setKolicina((Double)stanje[0]);
					an.setCenaStara((Double)stanje[1]);
					// New price = old + old × percent / 100. For example, old 200 with 10 gives
					// 220, and with -5 gives 190; 0 keeps the price.
					an.setCenaNova((Double)stanje[1] + ((Double)stanje[1]*dblProcenatPoen.getVal()/100) );
					n.getArtikalnivelacijas().add(an);
					an.setNivelacija(n);
					// In this branch each item is persisted on its own, while the other query
					// branches add items to n and merge n once after the loop.
					em.persist(an);
					rBroj++;
				}
				
			} else {
				PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "U radnoj jedinici " + rj.getNaziv() + " nema artikala");
				this.dispose();
			}
			em.getTransaction().commit();
			cursor.close();
		}
		
			else if(PzSwingUtility.getSelectedValue(buttonGroup).equals("izmenasvihcena")){
			
				Query q=null;
				// Every stock row of the unit with positive quantity, as entities; the same cursor
				// hints and empty-result handling apply as in the tariff branch.
				q = em.createQuery("SELECT s FROM Stanje s where s.radnajedinica=:rj and s.kolicina > 0.0");
				q.setParameter("rj",this.rj);
				q.setHint("eclipselink.cursor.scrollable", "True");
				q.setHint("eclipselink.read-only","True"); //activate read-only hint as required
				cursor = (ScrollableCursor) q.getSingleResult();
				
				
				if(cursor.hasNext()){
					 {n.setArtikalnivelacijas(new IndirectList());
					}
					
				PzDokumentManager.getInstance().snimiDokument(n, true,  null);
				
				while (cursor.hasNext()) {
					Stanje s = (Stanje)cursor.next();

					an = new Artikalnivelacija();
					// init receives the article and the document; the code then sets quantity and
					// prices from the stock row.
					an.init(s.getArtikal(), n);
					an.setKolicina(s.getKolicina());
					an.setCenaStara(s.getProdCena());
					an.setCenaNova(s.getProdCena() + ((s.getProdCena()*dblProcenatPoen.getVal()/100)));
					n.getArtikalnivelacijas().add(an);
					
				}
				// Items reach the database through this merge of n, not through per-item persist
				// calls.
				em.merge(n);
			} else {
				PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "U radnoj jedinici " + rj.getNaziv() + " nema artikala");
				this.dispose();
			}
			em.getTransaction().commit();
			cursor.close();
		}
			else if(PzSwingUtility.getSelectedValue(buttonGroup).equals("izmenaporobnoj")){
				
				Query q=null;
				// The goods group code typed or picked in pzFields becomes rgrupa; it must match
				// oznRobGr, which setEntity copies into the field.
				q = em.createQuery("SELECT s FROM Stanje s where s.artikal.robnagrupa.oznRobGr=:rgrupa and s.radnajedinica=:rj and s.kolicina > 0.0");
				q.setParameter("rgrupa", pzFields.getVal());
				q.setParameter("rj",this.rj);
				q.setHint("eclipselink.cursor.scrollable", "True");
				q.setHint("eclipselink.read-only","True"); //activate read-only hint as required
				cursor = (ScrollableCursor) q.getSingleResult();
				
				
				if(cursor.hasNext()){
					 {n.setArtikalnivelacijas(new IndirectList());
					}
					
				PzDokumentManager.getInstance().snimiDokument(n, true,  null);
				while (cursor.hasNext()) {
					Stanje s = (Stanje)cursor.next();

					an = new Artikalnivelacija();
					an.init(s.getArtikal(), n);
					an.setKolicina(s.getKolicina());
					an.setCenaStara(s.getProdCena());
					an.setCenaNova(s.getProdCena() + ((s.getProdCena()*dblProcenatPoen.getVal()/100)));
					n.getArtikalnivelacijas().add(an);
				}
				em.merge(n);
			} else {
				PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "U radnoj jedinici " + rj.getNaziv() + " ne postoji artikal sa robnom grupom "+ pzFields.getVal());
				this.dispose();
			}
			em.getTransaction().commit();
			cursor.close();
		}
	else	if(PzSwingUtility.getSelectedValue(buttonGroup).equals("izmenapoproizvodjacu")){
		Query q=null;
		// Filters on the article's producer partner code, the value setEntity copies from
		// Komitent.sfrKomitent.
		q = em.createQuery("SELECT s FROM Stanje s where s.artikal.proizvodjac.sfrKomitent=:komitent and s.radnajedinica=:rj and s.kolicina > 0.0");
		q.setParameter("komitent", pzFields.getVal());
		q.setParameter("rj",this.rj);
		q.setHint("eclipselink.cursor.scrollable", "True");
		q.setHint("eclipselink.read-only","True"); //activate read-only hint as required
		cursor = (ScrollableCursor) q.getSingleResult();
	
			if(cursor.hasNext()){
				 {n.setArtikalnivelacijas(new IndirectList());
				}
				
			PzDokumentManager.getInstance().snimiDokument(n, true,  null);
			while (cursor.hasNext()) 
			{
				Stanje s = (Stanje)cursor.next();

				an = new Artikalnivelacija();
				an.init(s.getArtikal(), n);
				an.setKolicina(s.getKolicina());
				an.setCenaStara(s.getProdCena());
				an.setCenaNova(s.getProdCena() + ((s.getProdCena()*dblProcenatPoen.getVal()/100)));
				n.getArtikalnivelacijas().add(an);
			}
			em.merge(n);
		} else {
			PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "U radnoj jedinici " + rj.getNaziv() + " ne postoje artikali sa proizvodjačem "+ pzFields.getVal());
			this.dispose();
		}
		em.getTransaction().commit();
		cursor.close();
	}else					
	if(PzSwingUtility.getSelectedValue(buttonGroup).equals("izmenapodobavljacu")){
		Query q=null;
		// Same shape as the producer branch, but through the article's supplier link.
		q = em.createQuery("SELECT s FROM Stanje s where s.artikal.dobavljac.sfrKomitent=:dobavljac and s.radnajedinica=:rj and s.kolicina > 0.0");
		q.setParameter("dobavljac", pzFields.getVal());
		q.setParameter("rj",this.rj);
		q.setHint("eclipselink.cursor.scrollable", "True");
		q.setHint("eclipselink.read-only","True"); //activate read-only hint as required
		cursor = (ScrollableCursor) q.getSingleResult();
		if(cursor.hasNext()){
			 {n.setArtikalnivelacijas(new IndirectList());
			}
			
		PzDokumentManager.getInstance().snimiDokument(n, true,  null);
		while (cursor.hasNext()) 
		{
			Stanje s = (Stanje)cursor.next();

			an = new Artikalnivelacija();
			an.init(s.getArtikal(), n);
			an.setKolicina(s.getKolicina());
			an.setCenaStara(s.getProdCena());
			an.setCenaNova(s.getProdCena() + ((s.getProdCena()*dblProcenatPoen.getVal()/100)));
			n.getArtikalnivelacijas().add(an);
		}
		em.merge(n);
	} else {
		PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "U radnoj jedinici " + rj.getNaziv() + 
				" ne postoje artikali sa dobavljačem "+ pzFields.getVal());
		this.dispose();
	}
	em.getTransaction().commit();
	cursor.close();
}else	
		if(PzSwingUtility.getSelectedValue(buttonGroup).equals("popoenima")){
			Query q=null;
			// Same selection as the all-prices branch; only the price formula differs.
			q = em.createQuery("SELECT s FROM Stanje s where s.radnajedinica=:rj and s.kolicina > 0.0");
			q.setParameter("rj",this.rj);
			q.setHint("eclipselink.cursor.scrollable", "True");
			q.setHint("eclipselink.read-only","True"); //activate read-only hint as required
			cursor = (ScrollableCursor) q.getSingleResult();
			if(cursor.hasNext()){
				 {n.setArtikalnivelacijas(new IndirectList());
				}
				
			PzDokumentManager.getInstance().snimiDokument(n, true,  null);
			while (cursor.hasNext()) 
			{
				Stanje s = (Stanje)cursor.next();
				an = new Artikalnivelacija();
				an.init(s.getArtikal(), n);
				// Unlike the other init-based branches, this one also sets the document link
				// explicitly after init.
				an.setNivelacija(n);
				an.setKolicina(s.getKolicina());
				an.setCenaStara(s.getProdCena());
				// The old price is only recorded. The new price is the article's point count times
				// the entered point value, for example 15 points at 2.5 gives 37.5.
				an.setCenaNova(s.getArtikal().getCenaPoeni()*dblProcenatPoen.getVal());
				n.getArtikalnivelacijas().add(an);
			}
			em.merge(n);
		} else {
			PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "U radnoj jedinici " + rj.getNaziv() + " nema artikala");
			this.dispose();
		}
		em.getTransaction().commit();
		cursor.close();
	}
		else
		if(PzSwingUtility.getSelectedValue(buttonGroup).equals("popoenimazaproizvodjaca")){
			Query q=null;
			// Same filter as producer mode, combined with the point-based price formula.
			q = em.createQuery("SELECT s FROM Stanje s where s.artikal.proizvodjac.sfrKomitent=:komitent and s.radnajedinica=:rj and s.kolicina > 0.0");
			q.setParameter("komitent", pzFields.getVal());
			q.setParameter("rj",this.rj);
			q.setHint("eclipselink.cursor.scrollable", "True");
			q.setHint("eclipselink.read-only","True"); //activate read-only hint as required
			cursor = (ScrollableCursor) q.getSingleResult();
			if(cursor.hasNext()){
				 {n.setArtikalnivelacijas(new IndirectList());
				}
				
			PzDokumentManager.getInstance().snimiDokument(n, true,  null);
			while (cursor.hasNext()) 
			{
				Stanje s = (Stanje)cursor.next();
				an = new Artikalnivelacija();
				an.init(s.getArtikal(), n);
				an.setKolicina(s.getKolicina());
				an.setCenaStara(s.getProdCena());
				// Old price is ignored here as well: new price = cenaPoeni × value entered in
				// dblProcenatPoen.
				an.setCenaNova(s.getArtikal().getCenaPoeni()*dblProcenatPoen.getVal());
				n.getArtikalnivelacijas().add(an);
			}
			em.merge(n);
		} else {
			PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "U radnoj jedinici " + rj.getNaziv() + " ne postoje artikli sa proizvodjačem "+ pzFields.getVal());
			this.dispose();
		}
		em.getTransaction().commit();
		cursor.close();
	}
		}
		} catch(Exception e1){
			// Rolls back only when the branch failed before its commit, then hands the exception
			// to the shared MySQL handler for display.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
		} finally
		{
			// A cursor left open by an exception is closed here. Any transaction still active at
			// this point is rolled back before the EntityManager is closed.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
			// Runs after success and failure alike, so the caller receives n whenever insert was
			// handled, even if the save was rolled back.
			nivelacija=n;
			this.dispose();
	}
	
	
	/**
	 * Empties the lookup code and its description and sets the rate to 0.0, so a value from the
	 * previous mode is not sent as a query parameter.
	 */
	public void clearText()
	{
		this.jFieldOpis.setText("");
		this.pzFields.setText("");
		this.jFieldTarifnaGrupa.setVal(0.0);
	}
	
	
	/**
	 * Lazily creates the group once; initGUI relies on the field being set after this call.
	 */
	private ButtonGroup getButtonGroup() {
		if(buttonGroup == null) {
			buttonGroup = new ButtonGroup();
		}
		return buttonGroup;
	}
	
	/**
	 * Each lazy factory below fixes an action command that must match the strings tested in the
	 * selection listener and in actionPerformed exactly.
	 */
	private JRadioButton getJRbtnSvihCena() {
		if(rbtnIzmenaSvihCena == null) {
			rbtnIzmenaSvihCena = new JRadioButton();
			rbtnIzmenaSvihCena.setText("Izmena  svih cena");
			rbtnIzmenaSvihCena.setBounds(30, 86, 174, 18);
			rbtnIzmenaSvihCena.setActionCommand("izmenasvihcena");
		}
		return rbtnIzmenaSvihCena;
	}
	
	private JRadioButton getJRbtnPoTarifi() {
		if(rbtnIzmenaPoTarifi == null) {
			rbtnIzmenaPoTarifi = new JRadioButton();
			rbtnIzmenaPoTarifi.setText("Izmena  po tarifi");
			rbtnIzmenaPoTarifi.setBounds(30, 86, 174, 18);
			rbtnIzmenaPoTarifi.setActionCommand("izmenapotarifi");
		}
		return rbtnIzmenaPoTarifi;
	}

	private JRadioButton getRbtnIzmenaPoRobnojGrupi() {
		if(rbtnIzmenaPoRobnojGrupi == null) {
			rbtnIzmenaPoRobnojGrupi = new JRadioButton();
			rbtnIzmenaPoRobnojGrupi.setText("Izmena po robnoj grupi");
			rbtnIzmenaPoRobnojGrupi.setBounds(30, 113, 174, 18);
			rbtnIzmenaPoRobnojGrupi.setActionCommand("izmenaporobnoj");
		}
		return rbtnIzmenaPoRobnojGrupi;
	}
	
	private JRadioButton getRbtnIzmenaPoProizvodjacu() {
		if(rbtnIzmenaPoProizvodjacu == null) {
			rbtnIzmenaPoProizvodjacu = new JRadioButton();
			rbtnIzmenaPoProizvodjacu.setText("Izmena po Proizvodjaču");
			rbtnIzmenaPoProizvodjacu.setBounds(30, 142, 181, 18);
			rbtnIzmenaPoProizvodjacu.setActionCommand("izmenapoproizvodjacu");
		}
		return rbtnIzmenaPoProizvodjacu;
	}
	
	private JRadioButton getJRbtnPoDobavljacu() {
		if(rbtnIzmenaPoDobavljacu == null) {
			rbtnIzmenaPoDobavljacu = new JRadioButton();
			rbtnIzmenaPoDobavljacu.setText("Izmena Po Dobavljaču");
			rbtnIzmenaPoDobavljacu.setBounds(30, 167, 181, 18);
			rbtnIzmenaPoDobavljacu.setActionCommand("izmenapodobavljacu");
		}
		return rbtnIzmenaPoDobavljacu;
	}

	private JRadioButton getRbtnPoPoenima() {
		if(rbtnPoPoenima == null) {
			rbtnPoPoenima = new JRadioButton();
			rbtnPoPoenima.setText("Po Poenima");
			rbtnPoPoenima.setBounds(30, 194, 167, 18);
			rbtnPoPoenima.setActionCommand("popoenima");
		}
		return rbtnPoPoenima;
	}
	
	private JRadioButton getRbtnPoPoenimazaProizvodjaca() {
		if(rbtnPoPoenimazaProizvodjaca == null) {
			rbtnPoPoenimazaProizvodjaca = new JRadioButton();
			rbtnPoPoenimazaProizvodjaca.setText("Po poenima za proizvodjača");
			rbtnPoPoenimazaProizvodjaca.setBounds(30, 221, 181, 18);
			rbtnPoPoenimazaProizvodjaca.setActionCommand("popoenimazaproizvodjaca");
		}
		return rbtnPoPoenimazaProizvodjaca;
	}
	
	/**
	 * Fills the lookup row from a chosen record. pzFields gets the record's key (tariff, goods
	 * group or partner code), which actionPerformed later passes to its query. The record is kept
	 * in its field, and the side field shows the tax rate or the name.
	 */
	public void setEntity(PzEntity entity, Component component) {

		if (entity instanceof Tarifnagrupa) {
			pzFields.setVal(((Tarifnagrupa) entity).getOznTarGr());
			entTarifnaGrupa = ((Tarifnagrupa) entity);
			jFieldTarifnaGrupa.setVal(entTarifnaGrupa.getStopa());
		}else
		if (entity instanceof Robnagrupa) {
			pzFields.setVal(((Robnagrupa) entity).getOznRobGr());
			entRobnaGrupa = ((Robnagrupa) entity);
			jFieldOpis.setVal(entRobnaGrupa.getNaziv());
		}else
		if (entity instanceof Komitent) {
			pzFields.setVal(((Komitent) entity).getSfrKomitent());
			entKomitent = ((Komitent) entity);
			jFieldOpis.setVal(entKomitent.getNaziv());
		}else
		if (entity instanceof Komitent) {
			pzFields.setVal(((Komitent) entity).getSfrKomitent());
			entKomitent = ((Komitent) entity);
			jFieldOpis.setVal(entKomitent.getNaziv());
		} else	if (entity instanceof Robnagrupa) {
			pzFields.setVal(((Komitent) entity).getSfrKomitent());
			entKomitent = ((Komitent) entity);
			jFieldOpis.setVal(entKomitent.getNaziv());
		}
	}
	
	/**
	 * Blocks on the modal dialog until it is disposed, then takes the result and clears the static
	 * field so a later call cannot see an old document. Returns null when the dialog closes
	 * without a handled insert.
	 */
	public static Nivelacija getNivelacija(Radnajedinica rj, PzDialog parent)
	{
		GrupnaIzmena dlg = new GrupnaIzmena(parent);
		// The work unit must be set before setVisible, because the modal call does not return
		// until the dialog closes.
		dlg.setRJ(rj);
		dlg.setModal(true);
		dlg.setVisible(true);
		Nivelacija res = nivelacija;
		nivelacija=null;
		return res;
	}
	
	public void setRJ(Radnajedinica rj) {
		this.rj = rj;
	}
	/**
	 * Shared by every instance; actionPerformed writes it and getNivelacija reads and clears it,
	 * so two dialogs open at once would share one slot.
	 */
	public static Nivelacija nivelacija;
}
