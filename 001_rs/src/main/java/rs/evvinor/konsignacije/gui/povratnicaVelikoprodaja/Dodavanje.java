/*
 * Swing dialog that adds one article line to a consignment document, or edits one, and keeps the
 * document's totals in step with it. In insert mode the user picks an article; setEntity loads its
 * tax rate, name, unit and location, and setStanje fills a read-only panel of stock figures and a
 * default price. In update mode the constructor and onUpdate load the selected line and remember
 * its old amounts. On confirm, actionPerformed checks quantity and price, writes the line, merges
 * the consignment's totals in one JPA transaction, and then closes the dialog.
 */
package rs.evvinor.konsignacije.gui.povratnicaVelikoprodaja;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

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

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Akonstaksa;
import rs.evvinor.db.entity.AkonstaksaPK;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkonsignacija;
import rs.evvinor.db.entity.ArtikalkonsignacijaPK;
import rs.evvinor.db.entity.Konsignacija;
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
import rs.evvinor.util.PzMathUtility;

/**
 * Dijalog za unos/ izmenu prijema artikla na partnera, ukoliko je velikoprodaja
 */
public class Dodavanje extends PzDialogInsert {

    private static final long serialVersionUID = -3362895422040638148L;

    private PzPanelHeader header;
    private PzButton btnPotvrdi;

    private PzDoubleField dfPrRabata;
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

    // OBJEKTI
    private Konsignacija konsignacija;
    /**
     * Line being written; in update mode the constructor takes it from the table's selected
     * entity, and in insert mode actionPerformed builds a new one.
     */
    private Artikalkonsignacija artkons;
    /**
     * Handed back to the table if the update transaction is rolled back; it is fetched with the
     * same getSelectedEntity call as artkons.
     */
    private Artikalkonsignacija artkonsStari;
    private ArtikalkonsignacijaPK artkonsPK;
    private Akonstaksa artkonstaksa;
    private AkonstaksaPK artkonstaksaPK;
    private StanjePK stanjePK;
    private Stanje stanje;

    private JLabel jLabel3;
    private JLabel jLabel2;
    private JLabel jLabel1;

    private JPanel jPanelPromet;
    private PzPanel jPanel1;

    /**
     * Only the update path of the constructor sets this, so it stays false in insert mode, and
     * setStanje then overwrites the price with the selling price.
     */
    private boolean izmena;
    /**
     * Percentage rate from the article's "PDV" tax group, used to derive the taxed unit price.
     */
    private double stopPDV;
    private String tg;
    /**
     * Location code built from shelf, level and pallet, copied onto the line on save.
     */
    private String lokacija;
    /**
     * Rounded line amounts from before the edit, set in onUpdate; the update path subtracts them
     * from the consignment totals before adding the new amounts.
     */
    private BigDecimal prethodniIznosBezPDV;
    private BigDecimal prethodniIznosSaPDV;
    String naziv;
    String jm;

    Stanjeartikal stanjeArtikal;
    Artikal art;

    /**
     * Main metoda za testiranje dijaloga
     * 
     * @param args
     */
    public static void main(String[] args) {
	// Test entry point: opens the dialog on the Swing event thread with an empty frame as parent
	// and no table or consignment.
	SwingUtilities.invokeLater(new Runnable() {
	    @Override
	    public void run() {
		JFrame frame = new JFrame();
		Dodavanje inst = new Dodavanje(frame);
		inst.setVisible(true);
	    }
	});
    }

    /**
     * @param frame
     *            - roditeljska forma
     */
    public Dodavanje(JFrame frame) {
	super(frame);
	initGUI();
    }

    /**
     * @param dialog
     * @param izmena
     * @param data1
     * @param data2
     */
    public Dodavanje(PzDialog dialog, boolean izmena, Object data1, Object data2) {
	// data1 must be the PzTable that lists the lines and data2 the Konsignacija being edited; both
	// are cast without checks.
	super(dialog, izmena, (PzTable) data1, data2);
	this.konsignacija = (Konsignacija) data2;
	// The article field's lookup and its entity checker both work against the consignment's
	// working unit, so only stock of that unit can be picked.
	tfSifraArtikla.setParamToPass(konsignacija.getRadnajedinica());
	tfSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(tfSifraArtikla, konsignacija
		.getRadnajedinica()));
	if (izmena) {
	    // Update mode reads the line from the table's current selection, so a row must be selected
	    // before the dialog opens.
	    artkons = (Artikalkonsignacija) getTable().getSelectedEntity();
	    artkonsStari = (Artikalkonsignacija) getTable().getSelectedEntity();

	    stanjeArtikal = null;
	    try {
		// The lookups use whatever code the article field holds at this point; onUpdate is the
		// method here that fills that field from the selected line.
		stanjeArtikal = PzEntityManager.find(Stanjeartikal.class,
			new StanjeartikalPK(tfSifraArtikla.getVal(), konsignacija.getRadnajedinica()));
		art = PzEntityManager.find(Artikal.class, tfSifraArtikla.getVal());
	    } catch (Exception e) {
		// On a lookup failure the error is shown and the confirm button is disabled, so an edit
		// without stock or article data can't be saved.
		PzMysqlExceptionHandler.handle(this, e);
		btnPotvrdi.setEnabled(false);
		paintPanel();
		return;
	    }
	    stopPDV = art.getStopa("PDV");
	    naziv = stanjeArtikal.getNaziv();
	    tg = art.getTarifnaGrupa("PDV").getOznTarGr();
	    jm = stanjeArtikal.getJedMere();
	    // When the shelf is null the whole location is "00"; otherwise shelf, level and pallet are
	    // joined, each null replaced by "00", e.g. shelf "A1", level null, pallet "03" gives
	    // "A10003".
	    lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza()
		    + (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo())
		    + (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());
	    // izmena is set before setStanje, so that the line keeps its stored price.
	    this.izmena = izmena;
	    setStanje(stanjeArtikal);
	    dfKolicina.requestFocus();
	    // Enabling here, after setStanje, keeps the price editable on an edited line even when
	    // setStanje disabled it because stock is positive.
	    dfCena.setEnabled(true);
	} else
	    tfSifraArtikla.requestFocus();
	paintPanel();
    }

    /**
     * Metoda koja iscrtava izgled panel-e
     */
    private void paintPanel() {
	// PzGradient za slikanje panela
	mainPanel.setPaintGradient(true);

	// Ako je zadat gradijent - koristi njega
	if (getSession().getParameter("gradient") != null)
	    mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
	// Ako nije zadat gradijent preko sesije koristi koristi defaultni
	// stil panela
	else
	    mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
    }

    /**
     * Inicijalizacija GUI klase
     */
    protected void initGUI() {
	// Any exception while building the layout is only passed to the MySQL handler, so the dialog
	// can still open half built.
	try {
	    setResizable(false);
	    mainPanel = new PzPanel();
	    BorderLayout mainPanelLayout = new BorderLayout();
	    mainPanel.setLayout(mainPanelLayout);
	    getContentPane().add(mainPanel, BorderLayout.CENTER);
	    header = new PzPanelHeader();
	    mainPanel.add(header);
	    header.setIcon(getHeaderIcon());
	    header.setTitle(getHeaderTitle());
	    header.setOpaque(false);
	    {
		plGlavni = new PzPanel();
		mainPanel.add(plGlavni, BorderLayout.SOUTH);
		GridBagLayout plGlavniLayout = new GridBagLayout();
		plGlavni.setPreferredSize(new java.awt.Dimension(702, 352));
		// Five rows (code, quantity, price, discount with the info panel beside it, button) and
		// three columns; only the last row and column take extra space.
		plGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
		plGlavniLayout.rowHeights = new int[] { 31, 31, 30, 195, 7 };
		plGlavniLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
		plGlavniLayout.columnWidths = new int[] { 79, 105, 7 };
		plGlavni.setLayout(plGlavniLayout);
		plGlavni.setOpaque(false);
		{
		    lblSifraArtikla = new JLabel();
		    plGlavni.add(lblSifraArtikla, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
			    0, 0));
		    lblSifraArtikla.setText("Šifra artikla");
		}
		{
		    lblKolicina = new JLabel();
		    plGlavni.add(lblKolicina, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
			    0, 0));
		    lblKolicina.setText("Količina");
		}
		{
		    lblCena = new JLabel();
		    plGlavni.add(lblCena, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
			    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
			    0, 0));
		    lblCena.setText("Cena");
		}
		{
		    // The discount label and field are laid out but hidden; insert always stores a
		    // discount of 0.0.
		    lblPrRabata = new JLabel();
		    plGlavni.add(lblPrRabata, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
			    GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
			    new Insets(7, 0, 0, 5), 0, 0));
		    lblPrRabata.setText("% rabata");
		    lblPrRabata.setVisible(false);
		}
		{
		    tfSifraArtikla = new PzTextField();
		    plGlavni.add(tfSifraArtikla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
			    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0,
				    0, 15), 0, 0));
		    tfSifraArtikla.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
		    tfSifraArtikla.setPreferredSize(new java.awt.Dimension(60, 24));
		    tfSifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true,
			    null);
		    tfSifraArtikla.setSize(60, 24);
		    // Rejects an article code that is already on this consignment and keeps focus in the
		    // field; if the check itself fails, the error is shown and focus is allowed to leave.
		    tfSifraArtikla.setCustomInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
			    try {
				if (konsignacija.artikalExists(tfSifraArtikla.getVal())) {
				    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),
					    "Artikal već postoji na prijemnici!");
				    return false;
				}
			    } catch (Exception e) {
				PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
				return true;
			    }
			    return true;
			}
		    });
		}
		{
		    dfKolicina = new PzDoubleField();
		    plGlavni.add(dfKolicina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
			    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0,
				    0, 15), 0, 0));
		    dfKolicina.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
		    dfKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
		    dfKolicina.setLimit(5, 3);
		    dfKolicina.setSize(60, 24);
		    // Blocks leaving the quantity field while the value is zero or negative;
		    // actionPerformed repeats the check in case the button is pressed first.
		    dfKolicina.setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
			    if (dfKolicina.getVal() <= 0.0) {
				JOptionPane.showMessageDialog(null, "Količina ne može biti 0!",
					"Informacija", JOptionPane.INFORMATION_MESSAGE);
				return false;
			    }
			    return true;
			}
		    });
		}
		{
		    dfCena = new PzDoubleField();
		    plGlavni.add(dfCena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
			    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0,
				    0, 15), 0, 0));
		    dfCena.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
		    dfCena.setPreferredSize(new java.awt.Dimension(60, 24));
		    dfCena.setLimit(7, 2);
		    dfCena.setSize(60, 24);
		    // Same guard for the price: zero or negative keeps focus in the field with an
		    // information message.
		    dfCena.setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
			    if (dfCena.getVal() <= 0.0) {
				JOptionPane.showMessageDialog(null, "Cena ne može biti 0!",
					"Informacija", JOptionPane.INFORMATION_MESSAGE);
				return false;
			    }
			    return true;
			}
		    });
		}
		{
		    dfPrRabata = new PzDoubleField();
		    plGlavni.add(dfPrRabata, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
			    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5,
				    0, 0, 15), 0, 0));
		    dfPrRabata.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
		    dfPrRabata.setPreferredSize(new java.awt.Dimension(60, 24));
		    dfPrRabata.setLimit(3, 2);
		    dfPrRabata.setSize(60, 24);
		    dfPrRabata.setVisible(false);
		}
		{
		    btnPotvrdi = new PzButton();
		    // The button sits in the bottom-right cell, under the info panel, which spans rows 0
		    // to 3 of the third column.
		    plGlavni.add(btnPotvrdi, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
			    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
			    0, 0));
		    plGlavni.add(getJPanel1(), new GridBagConstraints(2, 0, 1, 4, 0.0, 0.0,
			    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			    new Insets(0, 0, 0, 5), 0, 0));
		    btnPotvrdi.setText("Potvrdi");
		    btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
			    "rs/evvinor/konsignacije/resource/img/check.png")));
		    // The dialog itself handles the click; onInsert or onUpdate sets the action command
		    // that actionPerformed branches on.
		    btnPotvrdi.addActionListener(this);
		    tfSifraArtikla.requestFocus();
		}
	    }
	    pack();
	    // The fixed 530 x 490 size set after pack() decides the final window size.
	    this.setSize(530, 490);
	    this.setPreferredSize(new Dimension(530, 490));
	} catch (Exception e) {
	    PzMysqlExceptionHandler.handle(this, e);
	}
    }

    /**
     * Metoda koja obradjuje actionEvent-e koje dijalog pravi (za sada samo
     * potvrdu)
     * 
     * @param e
     *            - actionEvent koji dijalog pravi
     * 
     * @see ActionListener
     * @see ActionEvent
     * 
     */
    @Override
    public void actionPerformed(ActionEvent e) {
	// The entity manager is fetched before branching so the catch blocks can test and roll back
	// its transaction.
	EntityManager em = PzEntityManager.getEm();
	String actionCommand = ((PzButton) e.getSource()).getActionCommand();

	if (actionCommand.equals("insert")) {
	    try {

		// A failed check returns before dispose(), so the dialog stays open with focus on the bad
		// field.
		if (dfKolicina.getVal() <= 0) {
		    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
			    "Kolicina mora biti veca od 0.");
		    dfKolicina.requestFocus();
		    return;
		}
		if (dfCena.getVal() <= 0) {
		    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
			    "Cena ne moze biti manja od 0.");
		    dfCena.requestFocus();
		    return;
		}

		Konsignacija konsignacija = (Konsignacija) getData2();

		// Insert always builds a fresh line from the article and consignment picked in setEntity;
		// art, naziv, jm, lokacija and stopPDV must already be set by that call.
		artkons = new Artikalkonsignacija();
		artkons.init(art, konsignacija);

		artkons.setKolicina(dfKolicina.getVal());
		artkons.setNaziv(naziv);
		artkons.setCenaBezPoreza(dfCena.getVal());
		// Taxed price = net price × (1 + rate/100), e.g. 100.00 at 20% gives 120.00.
		artkons.setCenaSaPorezom(dfCena.getVal() * (1 + stopPDV / 100.0));
		artkons.setProcRabata(0.0);
		artkons.setJm(jm);
		artkons.setLokacija(lokacija);
		artkons.setKonsignacija(konsignacija);
		// The consignment totals grow by the rounded line amounts, e.g. quantity 3 at 120.00 adds
		// 360.00 to the taxed total.
		konsignacija.setIznosBezPoreza(konsignacija.getIznosBezPoreza().add(
			PzMathUtility.roundToBigDecimal(artkons.getKolicina() * artkons.getCenaBezPoreza())));
		konsignacija.setIznosSaPorezom(konsignacija.getIznosSaPorezom().add(
			PzMathUtility.roundToBigDecimal(artkons.getKolicina() * artkons.getCenaSaPorezom())));		
		// The VAT amount is always recomputed as taxed total minus net total, never summed line by
		// line.
		konsignacija.setPdvIznos(konsignacija.getIznosSaPorezom().subtract(konsignacija.getIznosBezPoreza() ));
		
		// Consignment and line are written in one transaction; commitInsert runs only after a
		// successful commit.
		em.getTransaction().begin();
		em.merge(konsignacija);
		getTable().insert(artkons, em);
		em.getTransaction().commit();
		getTable().commitInsert();

	    } catch (Exception e1) {
		// Rolls back only if the transaction was started, and then drops the row the table insert
		// added.
		if (em.getTransaction().isActive()) {
		    em.getTransaction().rollback();
		    getTable().removeSelectedEntity(false, false);
		}
		PzMysqlExceptionHandler.handle(this, e1);
	    }
	} else if (actionCommand.equals("update")) {
	    try {

		if (dfKolicina.getVal() <= 0) {
		    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
			    "Kolicina mora biti veca od 0.");
		    dfKolicina.requestFocus();
		    return;
		}
		if (dfCena.getVal() <= 0) {
		    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
			    "Cena ne moze biti manja od 0.");
		    dfCena.requestFocus();
		    return;
		}

		Konsignacija konsignacija = (Konsignacija) getData2();

		
		// Update changes the line taken from the selection; its article and consignment keys stay
		// as they were.
		artkons.setKolicina(dfKolicina.getVal());
		artkons.setNaziv(naziv);
		artkons.setCenaBezPoreza(dfCena.getVal());
		artkons.setCenaSaPorezom(dfCena.getVal() * (1 + stopPDV / 100.0));	
		artkons.setJm(jm);
		artkons.setLokacija(lokacija);
		
		// Replaces the line's old share of each total with the new one, e.g. net total 1000.00,
		// old 2×100=200.00, new 3×100=300.00 gives 1100.00.
		konsignacija.setIznosBezPoreza(konsignacija.getIznosBezPoreza().subtract(prethodniIznosBezPDV).add(
			PzMathUtility.roundToBigDecimal(artkons.getKolicina() * artkons.getCenaBezPoreza())));
		konsignacija.setIznosSaPorezom(konsignacija.getIznosSaPorezom().subtract(prethodniIznosSaPDV).add(
			PzMathUtility.roundToBigDecimal(artkons.getKolicina() * artkons.getCenaSaPorezom())));
		konsignacija.setPdvIznos(konsignacija.getIznosSaPorezom().subtract(konsignacija.getIznosBezPoreza() ));
		

		em.getTransaction().begin();
		em.merge(konsignacija);
		getTable().updateSelectedEntity(artkons, em);
		em.getTransaction().commit();
		getTable().commitUpdate();

	    } catch (Exception e1) {
		if (em.getTransaction().isActive()) {
		    em.getTransaction().rollback();
		    // After a rollback the table is given back the line kept from before the edit.
		    getTable().updateSelectedEntity(artkonsStari, false);
		}
		PzMysqlExceptionHandler.handle(this, e1);
	    }
	}
	// Closes the dialog after success, after a handled failure, and for any other action command;
	// only failed validation keeps it open.
	dispose();
    }

    /**
     * Metoda koja se poziva ukoliko je forma pozvana u Insert modu
     * 
     * @see PzDialogInsert
     */
    protected void onInsert() {
	// Makes the confirm button take the insert branch of actionPerformed.
	btnPotvrdi.setActionCommand("insert");
	jPanel1.setEnabled(true);
    }

    /**
     * Metoda koja se poziva ukoliko je forma pozvana u Update modu
     * 
     * @see PzDialogInsert
     */
    protected void onUpdate() {
	try {
	    // Makes the confirm button take the update branch of actionPerformed.
	    btnPotvrdi.setActionCommand("update");

	    // The local artkons hides the field of the same name; both come from the table selection.
	    Artikalkonsignacija artkons = (Artikalkonsignacija) getTable().getSelectedEntity();
	    tfSifraArtikla.setVal(artkons.getId().getSfrProizvod());
	    // The article code can't change on an edit, since it is part of the line's key.
	    tfSifraArtikla.setEnabled(false);
	    dfKolicina.setVal(artkons.getKolicina());
	    dfKolicina.setEnabled(true);
	    dfCena.setVal(artkons.getCenaBezPoreza());
	    dfCena.setEnabled(true);
	    tfSifraArtikla.setEnabled(false);
	    // These rounded amounts match what insert or an earlier update added to the consignment
	    // totals, so subtracting them removes exactly this line's share.
	    prethodniIznosBezPDV = PzMathUtility
		    .roundToBigDecimal(artkons.getKolicina() * artkons.getCenaBezPoreza());
	    prethodniIznosSaPDV = PzMathUtility
		    .roundToBigDecimal(artkons.getKolicina() * artkons.getCenaSaPorezom());

	} catch (Exception e) {
	    PzMysqlExceptionHandler.handle(this, e);
	}
    }

    /**
     * Metoda koja inicijalizuje prikaz stanja ukoliko je ono nadjeno za
     * uneti artikal
     * 
     * @param stanjeArtikal
     *            - artikal iz tabele stanja
     */
    public void setStanje(Stanjeartikal stanjeArtikal) {
	try {
	    // Fills the read-only info panel; the tariff group comes from the tg field, so setEntity
	    // or the constructor must set it first.
	    tfRG.setVal(stanjeArtikal.getOznRobGr()); // rg
	    tfTG.setVal(tg);
	    dfPakovanje.setVal(stanjeArtikal.getStandPak()); // ovo treba da bude
						     // broj u pakovanju
	    Stanje stanjeEntity = PzEntityManager.find(Stanje.class, new StanjePK(stanjeArtikal
		    .getId().getSfrProizvod(), konsignacija.getRadnajedinica()));
	    // Available quantity is stock minus allocated, e.g. 50 − 12 = 38.
	    dfRasKolicina.setVal(stanjeEntity != null ? stanjeEntity.getKolicina()
		    - stanjeEntity.getAlocKolicina() : 0);
	    dfZadnjaNC.setVal(stanjeEntity != null ? stanjeEntity.getZadNabCena() : 0);
	    dfProdajnaCena.setVal(stanjeEntity != null ? stanjeEntity.getProdCena() : 0);
	    dfProsecnaNC.setVal(stanjeEntity != null ? stanjeEntity.getProsNabCena() : Double.valueOf(0));
	    dfPlanskaCena.setVal(stanjeArtikal.getCenaPlanska());
	    // The producer code is shown only when the producer relation is non-null; otherwise the
	    // field is empty.
	    tfProizvodjac.setVal(stanjeArtikal.getProizvodjac() != null ? stanjeArtikal
		    .getSfrProizvodjac() : "");
	    tfJedMere.setVal(stanjeArtikal.getJedMere());
	    // A new line's price defaults to the current selling price, or 0 without stanje. An
	    // edited line keeps its own price.
	    if (!izmena)
		dfCena.setVal(stanjeEntity != null ? stanjeEntity.getProdCena() : 0);

	    // Replaces the info panel's plain "Promet" title with one naming the chosen article.
	    jPanel1.setBorder(BorderFactory.createTitledBorder("Promet za: " + stanjeArtikal.getNaziv()));

	    // cena se ne menja ako artikal vec ima stanje
	    if (stanjeEntity != null && stanjeEntity.getKolicina() > 0) {
		dfCena.setEnabled(false);
	    } else {
		dfCena.setEnabled(true);
	    }

	} catch (Exception e) {
	    PzMysqlExceptionHandler.handle(this, e);
	}
    }

    /**
     * Metoda koja inicijalizuje polja u formi nakon odabira artikla
     * 
     * @param entity
     *            - artikal iz sifarnika
     * @param caller
     *            - objekat koji je pozvao odabir (arg)
     * 
     */
    public void setEntity(PzEntity entity, Component caller) {
	// Called with the entity picked for the article code; null (nothing picked) leaves the form
	// unchanged. The caller argument is not used.
	if (entity == null)
	    return;
	stanjeArtikal = (Stanjeartikal) entity;
	tfSifraArtikla.setVal(stanjeArtikal.getId().getSfrProizvod());

	try {
	    // If the article lookup fails, the method returns before the tax, name, unit and location
	    // fields are refreshed, so they keep values from any earlier pick.
	    art = PzEntityManager.find(Artikal.class, stanjeArtikal.getId().getSfrProizvod());
	} catch (Exception e) {
	    PzMysqlExceptionHandler.handle(this, e);
	    return;
	}
	stopPDV = art.getStopa("PDV");
	naziv = stanjeArtikal.getNaziv();
	tg = art.getTarifnaGrupa("PDV").getOznTarGr();
	jm = stanjeArtikal.getJedMere();
	// Same location rule as in the constructor: a null shelf gives just "00".
	lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza()
		+ (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo())
		+ (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());

	dfKolicina.requestFocus();
	// setStanje runs last because it reads tg, set just above, and decides whether the price field
	// is editable.
	setStanje(stanjeArtikal);
    }

    /**
     * Metoda koja se poziva prilikom prikaza forme u Insert modu. Postavlja
     * title u headeru forme.
     * 
     * @see PzDialogInsert#setHeaderOnInsert()
     * @see PzPanelHeader
     */
    protected void setHeaderOnInsert() {
	// Header text and icon for insert mode; the icon is loaded from the classpath.
	setHeaderTitle("Unos podataka");
	setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource(
		"rs/evvinor/konsignacije/resource/img/book_blue_new.png")));

    }

    /**
     * Metoda koja se poziva prilikom prikaza forme u Update modu. Postavlja
     * title u headeru forme.
     * 
     * @see PzDialogInsert#setHeaderOnUpdate()
     * @see PzPanelHeader
     */
    protected void setHeaderOnUpdate() {
	// Header text and icon for update mode.
	setHeaderTitle("Izmena podataka");
	setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource(
		"rs/evvinor/konsignacije/resource/img/book_blue_edit.png")));

    }

    /**
     * Metoda koja se poziva prilikom instanciranja forme za potrebe
     * popunjavanja Project Browser-a.
     * 
     * @return - instanca ovog dijaloga
     */
    public static Object getGUIBuilderInstance() {
	// Builds an instance without any GUI for the builder, through the Boolean constructor.
	return new Dodavanje(Boolean.FALSE);
    }

    /**
     * Poziv iz Builder-a. Metoda koja se poziva pri pravljenju instance
     * klase ovog dijaloga
     * 
     * @param initGUI
     *            - flag indikator koji govori da li treba formirati GUI
     *            forme klase ili samo instancirati objekat
     * 
     * @see PzDialogInsert
     */
    public Dodavanje(Boolean initGUI) {
	// The flag is not read; only the no-argument super constructor runs, so no components or
	// consignment exist on this instance.
	super();
    }

    /**
     * Lazily builds the titled info panel; initGUI calls it while laying out, so jPanel1 is set
     * before onInsert or setStanje use it.
     */
    private PzPanel getJPanel1() {
	if (jPanel1 == null) {
	    jPanel1 = new PzPanel();
	    jPanel1.setOpaque(false);
	    jPanel1.setVisible(true);
	    // The info panel and its fields are not focusable, so tabbing only visits the editable
	    // inputs.
	    jPanel1.setFocusable(false);
	    jPanel1.setPreferredSize(new java.awt.Dimension(359, 320));
	    jPanel1.setBorder(BorderFactory.createTitledBorder("Promet"));

	    jPanel1.add(getJPanelPromet());
	}
	return jPanel1;
    }

    /**
     * Lazily builds a two-column grid of labels and read-only values; the row numbers pair each
     * label with its field rather than the order of the calls.
     */
    private JPanel getJPanelPromet() {
	if (jPanelPromet == null) {
	    jPanelPromet = new JPanel();
	    jPanelPromet.setOpaque(false);

	    GridBagLayout jPanelPrometLayout = new GridBagLayout();
	    jPanelPromet.setPreferredSize(new java.awt.Dimension(359, 235));
	    // Ten rows: available quantity, selling price, average purchase price, planned price, last
	    // purchase price, tariff group, goods group, producer, unit, packaging.
	    jPanelPrometLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1 };
	    jPanelPrometLayout.rowHeights = new int[] { 7, 20, 20, 20, 20, 20, 20, 7, 7, 7 };
	    jPanelPrometLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
	    jPanelPrometLayout.columnWidths = new int[] { 163, 100, 20 };
	    jPanelPromet.setLayout(jPanelPrometLayout);
	    jPanelPromet.setFocusable(false);

	    // Label rows here: available quantity 0, producer 7, unit 8, packaging 9, selling price 1,
	    // tariff group 5, goods group 6, average 2, planned 3, last purchase 4.
	    jPanelPromet.add(getJLabel1(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
	    jPanelPromet.add(getJLabel2(), new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
	    jPanelPromet.add(getJLabel3(), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
	    jPanelPromet.add(getJLabel4(), new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
	    jPanelPromet.add(getJLabel5(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
	    jPanelPromet.add(getJLabel6(), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
	    jPanelPromet.add(getJLabel7(), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
	    jPanelPromet.add(getJLabel8(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
	    jPanelPromet.add(getJLabel9(), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
	    jPanelPromet.add(getJLabel10(), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

	    // Value fields use the same row numbers as their labels above.
	    jPanelPromet.add(getDfProdajnaCena(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
		    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	    jPanelPromet.add(getDfProsecnaNC(), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
		    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	    jPanelPromet.add(getDfPlanskaCena(), new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
		    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	    jPanelPromet.add(getDfZadnjaNC(), new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
		    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	    jPanelPromet.add(getDfRasKolicina(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
		    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	    jPanelPromet.add(getDfPakovanje(), new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0,
		    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	    jPanelPromet.add(getTfTG(), new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
		    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	    jPanelPromet.add(getTfRG(), new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
		    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	    jPanelPromet.add(getTfProizvodjac(), new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0,
		    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	    jPanelPromet.add(getTfJedMere(), new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0,
		    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}
	return jPanelPromet;
    }

    /**
     * Label getters create each label once and return the same instance afterwards.
     */
    private JLabel getJLabel1() {
	if (jLabel1 == null) {
	    jLabel1 = new JLabel();
	    jLabel1.setText("Raspoloživa količina");
	}
	return jLabel1;
    }

    private JLabel getJLabel2() {
	if (jLabel2 == null) {
	    jLabel2 = new JLabel();
	    jLabel2.setText("Proizvođač");
	}
	return jLabel2;
    }

    private JLabel getJLabel3() {
	if (jLabel3 == null) {
	    jLabel3 = new JLabel();
	    jLabel3.setText("Jedinica mere");
	}
	return jLabel3;
    }

    private JLabel getJLabel4() {
	if (jLabel4 == null) {
	    jLabel4 = new JLabel();
	    jLabel4.setText("Pakovanje");
	}
	return jLabel4;
    }

    private JLabel getJLabel5() {
	if (jLabel5 == null) {
	    jLabel5 = new JLabel();
	    jLabel5.setText("Prodajna cena");
	}
	return jLabel5;
    }

    private JLabel getJLabel6() {
	if (jLabel6 == null) {
	    jLabel6 = new JLabel();
	    jLabel6.setText("Tarifna grupa");
	}
	return jLabel6;
    }

    private JLabel getJLabel7() {
	if (jLabel7 == null) {
	    jLabel7 = new JLabel();
	    jLabel7.setText("Robna grupa");
	}
	return jLabel7;
    }

    private JLabel getJLabel8() {
	if (jLabel8 == null) {
	    jLabel8 = new JLabel();
	    jLabel8.setText("Prosečna nabavna cena");
	}
	return jLabel8;
    }

    private JLabel getJLabel9() {
	if (jLabel9 == null) {
	    jLabel9 = new JLabel();
	    jLabel9.setText("Planska cena");
	}
	return jLabel9;
    }

    private JLabel getJLabel10() {
	if (jLabel10 == null) {
	    jLabel10 = new JLabel();
	    jLabel10.setText("Zadnja nabavna cena");
	}
	return jLabel10;
    }

    /**
     * Display-only value fields follow the same pattern: created once, fixed font and size, not
     * focusable; setStanje writes their values.
     */
    private PzDoubleField getDfProdajnaCena() {
	if (dfProdajnaCena == null) {
	    dfProdajnaCena = new PzDoubleField();
	    dfProdajnaCena.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
	    dfProdajnaCena.setPreferredSize(new java.awt.Dimension(60, 24));
	    dfProdajnaCena.setSize(60, 24);
	    dfProdajnaCena.setFocusable(false);
	}
	return dfProdajnaCena;
    }

    private PzDoubleField getDfProsecnaNC() {
	if (dfProsecnaNC == null) {
	    dfProsecnaNC = new PzDoubleField();
	    dfProsecnaNC.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
	    dfProsecnaNC.setPreferredSize(new java.awt.Dimension(60, 24));
	    dfProsecnaNC.setSize(60, 24);
	    dfProsecnaNC.setFocusable(false);
	}
	return dfProsecnaNC;
    }

    private PzDoubleField getDfPlanskaCena() {
	if (dfPlanskaCena == null) {
	    dfPlanskaCena = new PzDoubleField();
	    dfPlanskaCena.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
	    dfPlanskaCena.setPreferredSize(new java.awt.Dimension(60, 24));
	    dfPlanskaCena.setSize(60, 24);
	    dfPlanskaCena.setFocusable(false);
	}
	return dfPlanskaCena;
    }

    private PzDoubleField getDfZadnjaNC() {
	if (dfZadnjaNC == null) {
	    dfZadnjaNC = new PzDoubleField();
	    dfZadnjaNC.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
	    dfZadnjaNC.setPreferredSize(new java.awt.Dimension(60, 24));
	    dfZadnjaNC.setSize(60, 24);
	    dfZadnjaNC.setFocusable(false);
	}
	return dfZadnjaNC;
    }

    private PzDoubleField getDfRasKolicina() {
	if (dfRasKolicina == null) {
	    dfRasKolicina = new PzDoubleField();
	    dfRasKolicina.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
	    dfRasKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
	    dfRasKolicina.setSize(60, 24);
	    dfRasKolicina.setFocusable(false);
	}
	return dfRasKolicina;
    }

    private PzDoubleField getDfPakovanje() {
	if (dfPakovanje == null) {
	    dfPakovanje = new PzDoubleField();
	    dfPakovanje.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
	    dfPakovanje.setPreferredSize(new java.awt.Dimension(60, 24));
	    dfPakovanje.setSize(60, 24);
	    dfPakovanje.setFocusable(false);
	}
	return dfPakovanje;
    }

    /**
     * Text fields for tariff group, goods group, producer and unit follow the same display-only
     * pattern.
     */
    private PzTextField getTfTG() {
	if (tfTG == null) {
	    tfTG = new PzTextField();
	    tfTG.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
	    tfTG.setPreferredSize(new java.awt.Dimension(60, 24));
	    tfTG.setSize(60, 24);
	    tfTG.setFocusable(false);
	}
	return tfTG;
    }

    private PzTextField getTfRG() {
	if (tfRG == null) {
	    tfRG = new PzTextField();
	    tfRG.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
	    tfRG.setPreferredSize(new java.awt.Dimension(60, 24));
	    tfRG.setSize(60, 24);
	    tfRG.setFocusable(false);
	}
	return tfRG;
    }

    private PzTextField getTfProizvodjac() {
	if (tfProizvodjac == null) {
	    tfProizvodjac = new PzTextField();
	    tfProizvodjac.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
	    tfProizvodjac.setPreferredSize(new java.awt.Dimension(60, 24));
	    tfProizvodjac.setSize(60, 24);
	    tfProizvodjac.setFocusable(false);
	}
	return tfProizvodjac;
    }

    private PzTextField getTfJedMere() {
	if (tfJedMere == null) {
	    tfJedMere = new PzTextField();
	    tfJedMere.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
	    tfJedMere.setPreferredSize(new java.awt.Dimension(60, 24));
	    tfJedMere.setSize(60, 24);
	    tfJedMere.setFocusable(false);
	}
	return tfJedMere;
    }
}
