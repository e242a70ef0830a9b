/*
 * Lets the user add an article line to a document read from the session under "trebovanje", or
 * change the quantity and price of the line selected in the session's "tabela" table. The line and
 * the document's running totals are then saved in one transaction. The article is set either
 * through setEntity or, in update mode, from the selected line; both paths fill naziv, jm,
 * lokacija and art and call setStanje to show stock figures in the side panel. onInsert or
 * onUpdate sets the confirm button's command, and onUpdate also records the line's old amount and
 * quantity for actionPerformed to subtract from the totals. On a failed save, actionPerformed
 * rolls back and restores both the line and the in-memory totals.
 */
package rs.evvinor.proizvodnja.gui.predajnice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class DodavanjeStavke extends PzDialogInsert {

	private static final long serialVersionUID = -3362895422040638148L;
	private PzPanelHeader header;
	private PzButton btnPotvrdi;
	private PzDoubleField dfCena;
	private PzPanel mainPanel;
	private JLabel lblSifraArtikla;
	private PzTextField tfJedMere;
	private PzTextField tfProizvodjac;
	private PzTextField tfRG;
	private PzTextField tfTG;
	private PzDoubleField dfPakovanje;
	private PzDoubleField dfRasKolicina;
	private PzDoubleField dfZadnjaNC;
	private PzDoubleField dfPlanskaCena;
	private PzDoubleField dfProsecnaNC;
	private PzDoubleField dfProdajnaCena;
	private JLabel jLabel10;
	private JLabel jLabel9;
	private JLabel jLabel8;
	private JLabel jLabel7;
	private JLabel jLabel6;
	private JLabel jLabel5;
	private JLabel jLabel4;
	private PzDoubleField dfKolicina;
	private PzTextField tfSifraArtikla;
	private JLabel lblPrRabata;
	private JLabel lblCena;
	private JLabel lblKolicina;
	private PzPanel plGlavni;
	/**
	 * The document being edited; its radnajedinica is half of the key for every stock lookup in
	 * this dialog.
	 */
	private Opstidokument trebovanje;
	/**
	 * The line being built on insert or edited on update; actionPerformed writes it to the table.
	 */
	private Artikalopstidokument arttreb;
	private Artikalopstidokument arttrebStari;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JPanel jPanelPromet;
	private PzPanel jPanel1;
	/**
	 * True when the dialog was opened to edit an existing line, as read from the session's
	 * "update" flag.
	 */
	private boolean izmena;
	/**
	 * Shelf location stored on the line, built from the stock row's stalaza, nivo and paleta.
	 */
	private String lokacija;
	/**
	 * Amount of the edited line before the edit (quantity times cenaBezPoreza), set by onUpdate
	 * and subtracted from the document total on update.
	 */
	private BigDecimal prethodniIznosBezPDV;
	/**
	 * Quantity of the edited line before the edit, set by onUpdate and subtracted from the
	 * document's procRabata sum on update.
	 */
	private double prethodniIznosKolicine;
	String naziv;
	String jm;
	/**
	 * Stock row of the chosen article for the document's work unit; it supplies naziv, jm,
	 * lokacija and the side-panel figures.
	 */
	Stanjeartikal stanjeArtikal;
	/**
	 * Article entity passed to Artikalopstidokument.init when a new line is created.
	 */
	Artikal art;

	public DodavanjeStavke(JFrame frame) {
		super(frame);
		initGUI();
	}
	/**
	 * Reads the document and mode from the session, then in update mode loads the selected line's
	 * stock and article data so the fields and side panel start filled.
	 */
	public DodavanjeStavke(PzDialog dialog) {
		super(dialog);
		trebovanje = (Opstidokument) getSession().getParameter("trebovanje");
		// The session must hold a Boolean under "update"; a null value would fail when unboxed to
		// the boolean field.
		izmena = (Boolean) getSession().getParameter("update");
		// Binds the code field's lookup and entity checker to the document's work unit, so only
		// that unit's stock rows are offered and accepted.
		tfSifraArtikla.setParamToPass(trebovanje.getRadnajedinica());
		tfSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(tfSifraArtikla, trebovanje.getRadnajedinica()));
		if(izmena){
			arttreb = (Artikalopstidokument) ((PzTable)getSession().getParameter("tabela")).getSelectedEntity();
			arttrebStari = (Artikalopstidokument) ((PzTable)getSession().getParameter("tabela")).getSelectedEntity();
			stanjeArtikal = null;
			try {
				// The code field must already hold the selected line's article code here; onUpdate
				// is the method that fills it from the table.
				stanjeArtikal = PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(tfSifraArtikla.getVal(), trebovanje.getRadnajedinica()));
				art = PzEntityManager.find(Artikal.class, tfSifraArtikla.getVal());
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}
			// With a stock row the derived values are set exactly as setEntity sets them, so
			// insert and update save the same kind of data.
			if(stanjeArtikal != null){
			naziv =	stanjeArtikal.getNaziv();
			jm =	stanjeArtikal.getJedMere();
			// For example, stalaza "A1", nivo "03" and a null paleta give "A10300".
			lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza() + (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo()) + (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());
			setStanje(stanjeArtikal);
			} else {
				// without the article's stock the line can't be saved with its name and price
				btnPotvrdi.setEnabled(false);
			}
			// In update mode the code is locked, so focus goes straight to the quantity.
			dfKolicina.requestFocus();
		} else {
			tfSifraArtikla.requestFocus();
		}
		// The gradient is applied after the fields are set up; the session's "gradient" parameter
		// overrides the default.
		paintPanel();
	}
	
	private void paintPanel(){
		mainPanel.setPaintGradient(true);
		// A PzGradient stored in the session under "gradient" wins; otherwise
		// PzGradient.DEFAULT_GRADIENT is used.
		if(getSession().getParameter("gradient") != null)
			mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		else
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
	}

	/** Initializes the GUI. */
	@Override
	protected void initGUI() {
		// Builds a header plus a grid with code, quantity and price in the first two columns. The
		// third column holds the stock panel across rows 0 to 3 and the confirm button in row 4.
		// Any exception during the build goes to the exception handler rather than propagating.
		try {
			setResizable(false);
			{
				mainPanel = new PzPanel();
				BorderLayout mainPanelLayout = new BorderLayout();
				mainPanel.setLayout(mainPanelLayout);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				{
					header = new PzPanelHeader();
					mainPanel.add(header);
					header.setIcon(getHeaderIcon());
					header.setTitle(getHeaderTitle());
					header.setOpaque(false);
				}
				{
					plGlavni = new PzPanel();
					mainPanel.add(plGlavni, BorderLayout.SOUTH);
					GridBagLayout plGlavniLayout = new GridBagLayout();
					// The fixed 702x352 preferred size and the row heights below keep the form
					// rows compact, with the fourth row tall enough for the stock panel.
					plGlavni.setPreferredSize(new java.awt.Dimension(702, 352));
					plGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
					plGlavniLayout.rowHeights = new int[] {31, 31, 30, 195, 7};
					plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
					plGlavniLayout.columnWidths = new int[] {79, 105, 7};
					plGlavni.setLayout(plGlavniLayout);
					plGlavni.setOpaque(false);
					{
						lblSifraArtikla = new JLabel();
						plGlavni.add(lblSifraArtikla, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						lblSifraArtikla.setText("Šifra artikla");
					}
					{
						lblKolicina = new JLabel();
						plGlavni.add(lblKolicina, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						lblKolicina.setText("Količina");
					}
					{
						lblCena = new JLabel();
						plGlavni.add(lblCena, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						lblCena.setText("Cena");
					}
					{
						lblPrRabata = new JLabel();
						plGlavni.add(lblPrRabata, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(7, 0, 0, 5), 0, 0));
						lblPrRabata.setText("% rabata");
						// The discount label keeps its grid cell but is hidden, and no field is
						// placed beside it.
						lblPrRabata.setVisible(false);
					}
					{
						dfCena = new PzDoubleField();
						plGlavni.add(dfCena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
						dfCena.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						dfCena.setPreferredSize(new java.awt.Dimension(60, 24));
						dfCena.setSize(60, 24);
						// The price format comes from the DEFAULT_DECIMAL_FORMAT parameter,
						// falling back to two decimals with grouping.
						dfCena.setDecimalFormat(new DecimalFormat(PzParameter.getParameterValue("DEFAULT_DECIMAL_FORMAT", "###,###.00")));
					}
					{
						tfSifraArtikla = new PzTextField();
						plGlavni.add(tfSifraArtikla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
						tfSifraArtikla.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						tfSifraArtikla.setPreferredSize(new java.awt.Dimension(60, 24));
						// Makes the code field a foreign-key field on Stanjeartikal, with
						// PzArtikliBrowser as its picker.
						tfSifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
						tfSifraArtikla.setSize(60, 24);
						// Runs when focus leaves the code field; returning false keeps focus there
						// so a rejected code can't be passed over.
						tfSifraArtikla.setCustomInputVerifier(new InputVerifier() {
							@Override
							public boolean verify(JComponent input) {
								try {
									// Each article may appear only once on a document, so a code
									// already on it is refused.
									if (trebovanje.artikalExists(tfSifraArtikla.getVal()) == true){
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal već postoji na trebovanju!");
										return false;
									}
									// This local stockArtikal shadows the field of the same name;
									// the field is not changed by the verifier.
									Stanjeartikal stanjeArtikal = PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(tfSifraArtikla.getVal(), trebovanje.getRadnajedinica()));
									// The parameter defaults to "true", so the planned-price check
									// applies unless DVOJNO_KNJIGOVODSTVO is set to something
									// else. Under this mode the planned price becomes the line's
									// cenaBezPoreza, so zero is rejected.
									if(PzParameter.getParameterValue("DVOJNO_KNJIGOVODSTVO", "true").equals("true") && stanjeArtikal.getCenaPlanska()==0){
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal nema definisanu plansku cenu!");
										return false;
									}
									// Pre-fills the price with the stock sale price.
									dfCena.setVal(stanjeArtikal.getProdCena());
									// The price is locked only when it is non-zero and some
									// quantity is available. For example, kolicina 10 with
									// alocKolicina 4 and price 120 locks it, while kolicina 10
									// with alocKolicina 10 leaves it editable.
									if(dfCena.getVal() != 0 && stanjeArtikal.getKolicina() - stanjeArtikal.getAlocKolicina() != 0)
										dfCena.setEnabled(false);
								} catch (Exception e) {
									// Failures are reported here, and the method then falls
									// through to return true.
									PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
								} 
								return true;
							}
						});
					}
					{
						dfKolicina = new PzDoubleField();
						plGlavni.add(dfKolicina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
						dfKolicina.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						dfKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
						dfKolicina.setDecimalFormat(new DecimalFormat("###,###.0000"));
						dfKolicina.setSize(60, 24);
						// Blocks leaving the quantity field until its value is above zero.
						dfKolicina.setInputVerifier(new InputVerifier() {
							@Override
							public boolean verify(JComponent input) {
								if(dfKolicina.getVal() > 0){
									return true;
								} else {
									JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
									return false;
								}
							}
						});
					}
					{
						btnPotvrdi = new PzButton();
						// The button sits in column 2, row 4, under the stock panel, which spans
						// rows 0 to 3 of the same column.
						plGlavni.add(btnPotvrdi, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						plGlavni.add(getJPanel1(), new GridBagConstraints(2, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
						btnPotvrdi.setText("Potvrdi");
						btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
						btnPotvrdi.addActionListener(this);
					}
					tfSifraArtikla.requestFocus();
				}
			}
			// pack lays out the components first; the explicit size set next then replaces the
			// packed size.
			pack();
			this.setSize(530, 490);
			this.setPreferredSize(new java.awt.Dimension(530, 490));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	/**
	 * Saves the line for the command set by onInsert or onUpdate, inside one transaction on a
	 * fresh EntityManager. Zero quantity or price shows a message and returns with the dialog
	 * still open. Every other path, including a handled failure, ends in dispose.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		// Only PzButton sources are expected, since the cast would fail for anything else.
		String actionCommand = ((PzButton)e.getSource()).getActionCommand();
		BigDecimal stariIznosBezPoreza = null;
		Double staraProcRabata = null;
		// Any other command saves nothing and only closes the dialog.
		if(actionCommand.equals("insert")){
			try {
				// This check repeats the quantity verifier because clicking the button doesn't
				// always move focus out of the quantity field.
				if(dfKolicina.getVal() > 0){	
					if(dfCena.getVal() > 0){
						// A new line is built each time, from art, naziv, jm and lokacija, which
						// setEntity must have set before the click.
						arttreb = new Artikalopstidokument();
						arttreb.init(art, trebovanje);
						arttreb.setKolicina(dfKolicina.getVal());
						arttreb.setNaziv(naziv);
						arttreb.setJm(jm);
						arttreb.setLokacija(lokacija);
						arttreb.setProdCena(BDConverter.getIznos(dfCena.getVal()));
						// In double-entry mode the line is valued at the planned price shown by
						// setStanje, not at the entered price; the entered price is still kept as
						// prodCena.
						if(PzParameter.getParameterValue("DVOJNO_KNJIGOVODSTVO", "true").equals("true"))
							arttreb.setCenaBezPoreza(dfPlanskaCena.getVal());
						else arttreb.setCenaBezPoreza(dfCena.getVal());
						arttreb.setOpstidokument(trebovanje);
						stariIznosBezPoreza = trebovanje.getIznosBezPoreza();
						staraProcRabata = trebovanje.getProcRabata();
						// The line amount is rounded through BDConverter.getIznos before it is
						// added. For example, a total of 1000.00 plus 5 units at 20.0 gives
						// 1100.00.
						trebovanje.setIznosBezPoreza(trebovanje.getIznosBezPoreza().add(BDConverter.getIznos(arttreb.getKolicina() * arttreb.getCenaBezPoreza())));
						// The document's procRabata is used here as a running sum of line
						// quantities. For example, 12 plus a new line of 5 gives 17.
						trebovanje.setProcRabata(trebovanje.getProcRabata() + arttreb.getKolicina());
						// The managed copy gets the same totals, and merging trebovanje onto it
						// makes the commit write them together with the new line.
						Opstidokument t = em.find(Opstidokument.class, trebovanje.getIdDok());
						t.setIznosBezPoreza(trebovanje.getIznosBezPoreza());
						t.setProcRabata(trebovanje.getProcRabata());
						// The document merge and the table insert run in one transaction, so they
						// commit or roll back together.
						em.getTransaction().begin();
						em.merge(trebovanje);
						((PzTable)getSession().getParameter("tabela")).insert(arttreb, em);
						em.getTransaction().commit();
						((PzTable)getSession().getParameter("tabela")).commitInsert();
					} else {
						JOptionPane.showMessageDialog(null, "Cena ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
				} else {
					JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}	
		    } catch (Exception e1) {
				// The transaction is active only if the failure came after begin; only then is the
				// row added by insert removed from the table.
				if(em.getTransaction().isActive()){
		    		em.getTransaction().rollback();
					((PzTable)getSession().getParameter("tabela")).removeSelectedEntity(false, false);
				}	
				// The totals were captured only if execution got past building the line, so they
				// are restored only in that case.
				if(stariIznosBezPoreza != null){
					trebovanje.setIznosBezPoreza(stariIznosBezPoreza);
					trebovanje.setProcRabata(staraProcRabata);
				}
				PzMysqlExceptionHandler.handle(this, e1);
		    } finally {
				// Runs on every path, including the early returns for zero quantity or price.
				em.close();
			}
		} else if (actionCommand.equals("update")) {
			// arttrebStari is the same object as arttreb, so the line's old values are kept here.
			Double staraKolicina = arttreb.getKolicina(), staraCena = arttreb.getCenaBezPoreza();
			// These old values are restored on the line if the save fails.
			BigDecimal staraProdCena = arttreb.getProdCena();
			String stariNaziv = arttreb.getNaziv(), staraJm = arttreb.getJm(), staraLokacija = arttreb.getLokacija();
			try {
				// Same checks as insert, since clicking the button may bypass the field verifiers.
				if(dfKolicina.getVal() > 0){	
					if(dfCena.getVal() > 0){
						arttreb.setKolicina(dfKolicina.getVal());
						arttreb.setNaziv(naziv);
						arttreb.setProdCena(BDConverter.getIznos(dfCena.getVal()));
						if(PzParameter.getParameterValue("DVOJNO_KNJIGOVODSTVO", "true").equals("true"))
							arttreb.setCenaBezPoreza(dfPlanskaCena.getVal());
						else arttreb.setCenaBezPoreza(dfCena.getVal());
						arttreb.setJm(jm);
						arttreb.setLokacija(lokacija);
						// The totals are captured before the change so the catch block can restore
						// them.
						stariIznosBezPoreza = trebovanje.getIznosBezPoreza();
						staraProcRabata = trebovanje.getProcRabata();
						// The old line amount from onUpdate is replaced by the new one. For
						// example, 1100.00 minus 5 x 20.0 plus 8 x 20.0 gives 1160.00.
						trebovanje.setIznosBezPoreza(trebovanje.getIznosBezPoreza().subtract(prethodniIznosBezPDV).add(BDConverter.getIznos(arttreb.getKolicina() * arttreb.getCenaBezPoreza())));
						// The quantity sum is adjusted the same way. For example, 17 minus 5 plus
						// 8 gives 20.
						trebovanje.setProcRabata(trebovanje.getProcRabata() - prethodniIznosKolicine + arttreb.getKolicina());
						Opstidokument t = em.find(Opstidokument.class, trebovanje.getIdDok());
						t.setIznosBezPoreza(trebovanje.getIznosBezPoreza());
						t.setProcRabata(trebovanje.getProcRabata());
						em.getTransaction().begin();
						em.merge(trebovanje);
						((PzTable)getSession().getParameter("tabela")).updateSelectedEntity(arttreb, em);
						em.getTransaction().commit();
						((PzTable)getSession().getParameter("tabela")).commitUpdate();
					} else {
						JOptionPane.showMessageDialog(null, "Cena ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
				} else {
					JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}	
			} catch (Exception e2) {
				// On a failed commit, the table row is reset to arttrebStari, with its old values.
				arttreb.setKolicina(staraKolicina);
				arttreb.setCenaBezPoreza(staraCena);
				arttreb.setProdCena(staraProdCena);
				arttreb.setNaziv(stariNaziv);
				arttreb.setJm(staraJm);
				arttreb.setLokacija(staraLokacija);
				// The table row is reset only when the transaction had started, which matches the
				// insert branch.
				if(em.getTransaction().isActive()){
		    		em.getTransaction().rollback();
		    		((PzTable)getSession().getParameter("tabela")).updateSelectedEntity(arttrebStari, false);
				}
				// If the failure came before the totals were changed, stariIznosBezPoreza is still
				// null and nothing is restored.
				if(stariIznosBezPoreza != null){
					trebovanje.setIznosBezPoreza(stariIznosBezPoreza);
					trebovanje.setProcRabata(staraProcRabata);
				}
				PzMysqlExceptionHandler.handle(this, e2);
			} finally {
				em.close();
			}
		}
		// Closes the dialog after a commit or a handled failure.
		dispose();
	}
	
	/**
	 * Marks the confirm button for the insert branch of actionPerformed and enables the stock
	 * panel.
	 */
	protected void onInsert() {
		btnPotvrdi.setActionCommand("insert");
		jPanel1.setEnabled(true);
	}
	
	/**
	 * Fills the form from the selected table line and records its old amount and quantity. It must
	 * run before confirming an update, because actionPerformed subtracts these values from the
	 * document totals.
	 */
	@Override
	protected void onUpdate() {
	    try {	
		   btnPotvrdi.setActionCommand("update");
		   // Reads the same selected entity that the constructor stores in arttreb.
		   Artikalopstidokument arttr = (Artikalopstidokument) ((PzTable)getSession().getParameter("tabela")).getSelectedEntity();
		   tfSifraArtikla.setVal(arttr.getId().getSfrProizvod());
		   tfSifraArtikla.setEnabled(false);
		   dfKolicina.setVal(arttr.getKolicina());
		   dfKolicina.setEnabled(true);
		   // The price field shows cenaBezPoreza. In double-entry mode that is the planned price
		   // rather than the sale price.
		   dfCena.setVal(arttr.getCenaBezPoreza());
		   // Uses the same rounding as actionPerformed, so subtracting this value removes exactly
		   // what was added earlier. For example, 5 x 20.0 gives 100.00.
		   prethodniIznosBezPDV = BDConverter.getIznos(arttr.getKolicina() * arttr.getCenaBezPoreza());
		   prethodniIznosKolicine = arttr.getKolicina();
	 	} catch (Exception e) {
	 		PzMysqlExceptionHandler.handle(this, e);
	 	}
	}
	/**
	 * Shows the article's stock figures in the side panel. It also sets dfPlanskaCena, which
	 * actionPerformed reads as the line price in double-entry mode, so it must run before
	 * confirming.
	 */
	public void setStanje(Stanjeartikal stanjeArtikal) {
		try {
			tfRG.setVal(stanjeArtikal.getOznRobGr());
			dfPakovanje.setVal(stanjeArtikal.getStandPak());
			// The Stanje row uses the same code and work-unit key as the stock row.
			Stanje s = PzEntityManager.find(
					Stanje.class,
					new StanjePK(stanjeArtikal.getId().getSfrProizvod(), trebovanje
							.getRadnajedinica()));
			// Available quantity is stock minus allocated quantity, or 0 when there is no Stanje
			// row. For example, 10 minus 4 gives 6.
			dfRasKolicina.setVal(s != null ? s.getKolicina()
					- s.getAlocKolicina() : 0);
			dfZadnjaNC.setVal(s != null ? s.getZadNabCena() : 0);
			dfProdajnaCena.setVal(s != null ? s.getProdCena() : 0);
			dfProsecnaNC.setVal(s != null ? s.getProsNabCena() : Double.valueOf(0.0));
			// The planned price comes from the stock-article row, not from Stanje, so it is set
			// even when no Stanje row exists.
			dfPlanskaCena.setVal(stanjeArtikal.getCenaPlanska());
			// The producer code is shown only when a producer entity is linked; otherwise the
			// field is blank.
			tfProizvodjac
					.setVal(stanjeArtikal.getProizvodjac() != null ? stanjeArtikal
							.getSfrProizvodjac() : "");
			tfJedMere.setVal(stanjeArtikal.getJedMere());
			// The panel title names the chosen article.
			jPanel1
					.setBorder(BorderFactory.createTitledBorder("Promet za: "
							+ stanjeArtikal.getNaziv()));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Takes the chosen stock row, which must be a Stanjeartikal, and fills everything an insert
	 * needs. A null entity leaves the dialog unchanged.
	 */
	public void setEntity(PzEntity entity, Component component){
		if(entity == null) 
			return;
		// The field is replaced, so later saves use this article's naziv, jm and lokacija.
		stanjeArtikal = (Stanjeartikal) entity;
		tfSifraArtikla.setVal(stanjeArtikal.getId().getSfrProizvod());
		try {
			art = PzEntityManager.find(Artikal.class, stanjeArtikal.getId().getSfrProizvod());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
		naziv =	stanjeArtikal.getNaziv();
		jm =	stanjeArtikal.getJedMere();
		// Same location rule as in the constructor. For example, "B2" with a null nivo and paleta
		// "01" gives "B20001".
		lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza() + (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo()) + (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());
		// Pre-fills the price with the stock sale price, as the code verifier also does.
		dfCena.setVal(stanjeArtikal.getProdCena());
		dfKolicina.requestFocus();
		setStanje(stanjeArtikal);
	}
	
	/**
	 * Title and icon used when the dialog adds a line.
	 */
	@Override
    protected void setHeaderOnInsert(){
        setHeaderTitle("Unos podataka");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/book_blue_new.png")));
    }
    
	/**
	 * Title and icon used when the dialog edits a line.
	 */
	@Override
    protected void setHeaderOnUpdate(){
        setHeaderTitle("Izmena podataka");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/book_blue_edit.png")));
    }
	
	/**
	 * Returns an instance built through the empty Boolean constructor, which reads no session
	 * parameters.
	 */
	public static Object getGUIBuilderInstance(){
        return new DodavanjeStavke(Boolean.FALSE);
    }
    
    /**
     * This body does nothing itself. Fields that are not built stay null, so nothing in the
     * dialog's other methods can be used on such an instance.
     */
    public DodavanjeStavke(Boolean initGUI){
		
	}
    
	
	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return rs.evvinor.swing.PzPanel	
	 */
	private PzPanel getJPanel1() {
		// Built once and reused, so repeated calls return the same panel and its border can later
		// be retitled by setStanje.
		if (jPanel1 == null) {
			jPanel1 = new PzPanel();
			jPanel1.setOpaque(false);
			jPanel1.setVisible(true);
			jPanel1.setFocusable(false);
			jPanel1.setPreferredSize(new java.awt.Dimension(359,320));
			jPanel1.setBorder(BorderFactory
					.createTitledBorder("Promet"));
			jPanel1.add(getJPanelPromet());
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanelPromet	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelPromet() {
		if (jPanelPromet == null) {
			// Ten rows, with labels in column 0 and values in column 1.
			GridBagLayout gridBagLayout8 = new GridBagLayout();
			jPanelPromet = new JPanel();
			jPanelPromet.setOpaque(false);
			jPanelPromet.setLayout(gridBagLayout8);
			// Every row has the same weight, so spare height is shared evenly across the ten rows.
			gridBagLayout8
					.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1 };
			gridBagLayout8.rowHeights = new int[] { 7, 20, 20, 20, 20, 20,
					20, 7, 7, 7 };
			jPanelPromet.setPreferredSize(new java.awt.Dimension(359,235));
			gridBagLayout8
					.columnWeights = new double[] { 0.0, 0.0, 0.1 };
			gridBagLayout8.columnWidths = new int[] { 163, 100, 20 };
			jPanelPromet.setFocusable(false);
			// Labels are added out of row order. By row, they read: available quantity, sale
			// price, average purchase price, planned price, last purchase price, tariff group,
			// goods group, producer, unit and packaging.
			jPanelPromet.add(getJLabel1(), new GridBagConstraints(0, 0, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel2(), new GridBagConstraints(0, 7, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel3(), new GridBagConstraints(0, 8, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel4(), new GridBagConstraints(0, 9, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel5(), new GridBagConstraints(0, 1, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel6(), new GridBagConstraints(0, 5, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel7(), new GridBagConstraints(0, 6, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel8(), new GridBagConstraints(0, 2, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel9(), new GridBagConstraints(0, 3, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel10(), new GridBagConstraints(0, 4, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			// Each value field sits in column 1 of the same row as its label.
			jPanelPromet.add(getDfProdajnaCena(), new GridBagConstraints(1, 1, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
					0));
			jPanelPromet.add(getDfProsecnaNC(), new GridBagConstraints(1, 2, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
					0));
			jPanelPromet.add(getDfPlanskaCena(), new GridBagConstraints(1, 3, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
					0));
			jPanelPromet.add(getDfZadnjaNC(), new GridBagConstraints(1, 4, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
					0));
			jPanelPromet.add(getDfRasKolicina(), new GridBagConstraints(1, 0, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
					0));
			jPanelPromet.add(getDfPakovanje(), new GridBagConstraints(1, 9, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
					0));
			jPanelPromet.add(getTfTG(), new GridBagConstraints(1, 5, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
					0));
			jPanelPromet.add(getTfRG(), new GridBagConstraints(1, 6, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
					0));
			jPanelPromet.add(getTfProizvodjac(), new GridBagConstraints(1, 7, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
					0));
			jPanelPromet.add(getTfJedMere(), new GridBagConstraints(1, 8, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
					0));
		}
		return jPanelPromet;
	}

	/**
	 * This method initializes jLabel1	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabel1() {
		// Created on first use; later calls return the same label.
		if (jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("Raspoloživa količina");
		}
		return jLabel1;
	}

	/**
	 * This method initializes jLabel2	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabel2() {
		if (jLabel2 == null) {
			jLabel2 = new JLabel();
			jLabel2.setText("Proizvođač");
		}
		return jLabel2;
	}

	/**
	 * This method initializes jLabel3	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabel3() {
		if (jLabel3 == null) {
			jLabel3 = new JLabel();
			jLabel3.setText("Jedinica mere");
		}
		return jLabel3;
	}

	/**
	 * This method initializes jLabel4	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabel4() {
		if (jLabel4 == null) {
			jLabel4 = new JLabel();
			jLabel4.setText("Pakovanje");
		}
		return jLabel4;
	}

	/**
	 * This method initializes jLabel5	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabel5() {
		if (jLabel5 == null) {
			jLabel5 = new JLabel();
			jLabel5.setText("Prodajna cena");
		}
		return jLabel5;
	}

	/**
	 * This method initializes jLabel6	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabel6() {
		if (jLabel6 == null) {
			jLabel6 = new JLabel();
			jLabel6.setText("Tarifna grupa");
		}
		return jLabel6;
	}

	/**
	 * This method initializes jLabel7	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabel7() {
		if (jLabel7 == null) {
			jLabel7 = new JLabel();
			jLabel7.setText("Robna grupa");
		}
		return jLabel7;
	}

	/**
	 * This method initializes jLabel8	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabel8() {
		if (jLabel8 == null) {
			jLabel8 = new JLabel();
			jLabel8.setText("Prosečna nabavna cena");
		}
		return jLabel8;
	}

	/**
	 * This method initializes jLabel9	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabel9() {
		if (jLabel9 == null) {
			jLabel9 = new JLabel();
			jLabel9.setText("Planska cena");
		}
		return jLabel9;
	}

	/**
	 * This method initializes jLabel10	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabel10() {
		if (jLabel10 == null) {
			jLabel10 = new JLabel();
			jLabel10.setText("Zadnja nabavna cena");
		}
		return jLabel10;
	}

	/**
	 * This method initializes dfProdajnaCena	
	 * 	
	 * @return rs.evvinor.swing.fields.PzDoubleField	
	 */
	private PzDoubleField getDfProdajnaCena() {
		// Display-only field filled by setStanje.
		if (dfProdajnaCena == null) {
			dfProdajnaCena = new PzDoubleField();
			dfProdajnaCena.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfProdajnaCena.setPreferredSize(new java.awt.Dimension(60, 24));
			dfProdajnaCena.setSize(60, 24);
			// Not focusable, so tabbing skips it; this holds for every value field in the stock
			// panel.
			dfProdajnaCena.setFocusable(false);
		}
		return dfProdajnaCena;
	}

	/**
	 * This method initializes dfProsecnaNC	
	 * 	
	 * @return rs.evvinor.swing.fields.PzDoubleField	
	 */
	private PzDoubleField getDfProsecnaNC() {
		if (dfProsecnaNC == null) {
			dfProsecnaNC = new PzDoubleField();
			dfProsecnaNC.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfProsecnaNC.setPreferredSize(new java.awt.Dimension(60, 24));
			dfProsecnaNC.setSize(60, 24);
			dfProsecnaNC.setFocusable(false);
		}
		return dfProsecnaNC;
	}

	/**
	 * This method initializes dfPlanskaCena	
	 * 	
	 * @return rs.evvinor.swing.fields.PzDoubleField	
	 */
	private PzDoubleField getDfPlanskaCena() {
		if (dfPlanskaCena == null) {
			dfPlanskaCena = new PzDoubleField();
			dfPlanskaCena.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfPlanskaCena.setPreferredSize(new java.awt.Dimension(60, 24));
			dfPlanskaCena.setSize(60, 24);
			dfPlanskaCena.setFocusable(false);
		}
		return dfPlanskaCena;
	}

	/**
	 * This method initializes dfZadnjaNC	
	 * 	
	 * @return rs.evvinor.swing.fields.PzDoubleField	
	 */
	private PzDoubleField getDfZadnjaNC() {
		if (dfZadnjaNC == null) {
			dfZadnjaNC = new PzDoubleField();
			dfZadnjaNC.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfZadnjaNC.setPreferredSize(new java.awt.Dimension(60, 24));
			dfZadnjaNC.setSize(60, 24);
			dfZadnjaNC.setFocusable(false);
		}
		return dfZadnjaNC;
	}

	/**
	 * This method initializes dfRasKolicina	
	 * 	
	 * @return rs.evvinor.swing.fields.PzDoubleField	
	 */
	private PzDoubleField getDfRasKolicina() {
		if (dfRasKolicina == null) {
			dfRasKolicina = new PzDoubleField();
			dfRasKolicina.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfRasKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
			dfRasKolicina.setSize(60, 24);
			dfRasKolicina.setFocusable(false);
		}
		return dfRasKolicina;
	}
	
	/**
	 * This method initializes dfPakovanje	
	 * 	
	 * @return rs.evvinor.swing.fields.PzDoubleField	
	 */
	private PzDoubleField getDfPakovanje() {
		// Packaging is placed in the last grid row, next to the "Pakovanje" label.
		if (dfPakovanje == null) {
			dfPakovanje = new PzDoubleField();
			dfPakovanje.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfPakovanje.setPreferredSize(new java.awt.Dimension(60, 24));
			dfPakovanje.setSize(60, 24);
			dfPakovanje.setFocusable(false);
		}
		return dfPakovanje;
	}
	
	/**
	 * This method initializes tfTG	
	 * 	
	 * @return rs.evvinor.swing.fields.PzTextField	
	 */
	private PzTextField getTfTG() {
		// No method in the dialog assigns a value to tfTG, so the tariff group field stays empty.
		if (tfTG == null) {
			tfTG = new PzTextField();
			tfTG.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			tfTG.setPreferredSize(new java.awt.Dimension(60, 24));
			tfTG.setSize(60, 24);
			tfTG.setFocusable(false);
		}
		return tfTG;
	}
	
	/**
	 * This method initializes tfRG	
	 * 	
	 * @return rs.evvinor.swing.fields.PzTextField	
	 */
	private PzTextField getTfRG() {
		if (tfRG == null) {
			tfRG = new PzTextField();
			tfRG.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			tfRG.setPreferredSize(new java.awt.Dimension(60, 24));
			tfRG.setSize(60, 24);
			tfRG.setFocusable(false);
		}
		return tfRG;
	}

	/**
	 * This method initializes tfProizvodjac	
	 * 	
	 * @return rs.evvinor.swing.fields.PzTextField	
	 */
	private PzTextField getTfProizvodjac() {
		if (tfProizvodjac == null) {
			tfProizvodjac = new PzTextField();
			tfProizvodjac.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			tfProizvodjac.setPreferredSize(new java.awt.Dimension(60, 24));
			tfProizvodjac.setSize(60, 24);
			tfProizvodjac.setFocusable(false);
		}
		return tfProizvodjac;
	}

	/**
	 * This method initializes tfJedMere	
	 * 	
	 * @return rs.evvinor.swing.fields.PzTextField	
	 */
	private PzTextField getTfJedMere() {
		if (tfJedMere == null) {
			tfJedMere = new PzTextField();
			tfJedMere.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			tfJedMere.setPreferredSize(new java.awt.Dimension(60, 24));
			tfJedMere.setSize(60, 24);
			tfJedMere.setFocusable(false);
		}
		return tfJedMere;
	}

}
