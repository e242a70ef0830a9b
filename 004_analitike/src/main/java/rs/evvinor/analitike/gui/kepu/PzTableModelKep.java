/*
 * Exposes the rows of an EclipseLink ScrollableCursor as a seven-column table. Each read moves the
 * cursor to the requested row and takes its raw Object[]. getValueSet loads that array into the
 * shared KepuElementiDokumenta, asks RuleKep for the zaduzenje, razduzenje and uplata amounts and
 * the description, and returns a row ordered as kColNames. getSum walks every row the same way to
 * total those three amounts into fields that the getters read back. A closed cursor makes reads
 * return null or zero rows.
 */
package rs.evvinor.analitike.gui.kepu;

import java.math.BigDecimal;
import java.sql.Date;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.core.KepuElementiDokumenta;
import rs.evvinor.core.RuleKep;
import rs.evvinor.swing.data.models.PzScrollableTableModel;

public class PzTableModelKep extends PzScrollableTableModel {

    private static final long  serialVersionUID = 1L;

    /**
     * Positions in the seven-element array built by getValueSet. They match the order of
     * kColNames.
     */
    public static final byte   FIELD_RBR        = 0;
    public static final byte   FIELD_DATUM      = 1;
    public static final byte   FIELD_OPIS       = 2;
    public static final byte   FIELD_ZADUZENJE  = 3;
    public static final byte   FIELD_RAZDUZENJE = 4;
    public static final byte   FIELD_UPLATA     = 5;
    public static final byte   FIELD_IDDOK      = 6;

    /**
     * One scratch object is reused for all rows: getValueSet overwrites it before each rule call,
     * so it only ever holds the latest row.
     */
    private KepuElementiDokumenta              elementi;
    private RuleKep               rule          = null;
    ScrollableCursor                        cursor;
    /**
     * Running totals filled by getSum. They start at zero, each getSum call adds to them, and
     * nothing here sets them back.
     */
    BigDecimal zaduz = BigDecimal.ZERO;
    BigDecimal razduz = BigDecimal.ZERO;
    BigDecimal upl = BigDecimal.ZERO;
    /**
     * When true, the Rbr column shows rowIndex + 1. When false, it shows raw element 3, or 0 if
     * that element is null.
     */
    private boolean sjebiRedneBrojeve;

    public BigDecimal getZaduzenje() {
	return zaduz;
    }
    public BigDecimal getRazduzenje() {
	return razduz;
    }
    public BigDecimal getUplata() {
	return upl;
    }
    
    public final static String[]       kColNames     = { "Rbr", "Datum", "Opis", "Zadu\u017eenje", "Razdu\u017eenje", "Uplata", "IdDok" };

    public PzTableModelKep(final ScrollableCursor cursor,
	    final RuleKep ruleKepu, 
	    final boolean sjebiRedneBrojeve) {

	this.cursor = cursor;
	this.sjebiRedneBrojeve = sjebiRedneBrojeve;

	rule = ruleKepu;

	elementi = new KepuElementiDokumenta();
    }

    @Override
    public synchronized String getColumnName(int columnIndex) {

	if (cursor.isClosed()) {
	    return null;
	}

	return kColNames[columnIndex];

    }

    @Override
    public synchronized int getColumnCount() {
	return kColNames.length;
    }

    @Override
    public synchronized int getRowCount() {
	if (cursor.isClosed()) {
	    return 0;
	} else {
	    // Each call asks the cursor for its current size.
	    return cursor.size();
	}
    }

    
    /**
     * Metoda za sabiranje kolona za zaduženje, razduženje i uplatu.
     * Sume se dohvataju preko getZaduzenje, getRazduzenje i getUplata.
     */
    public void getSum() {
	ScrollableCursor sc = cursor;

	BigDecimal temp = new BigDecimal(0);

	// With a null or closed cursor the totals are left unchanged.
	if (sc == null) {
	    return;
	}
	if (sc.isClosed()) {
	    return;
	}

	sc.size();

	for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {

	    if (sc.size() > 0) {
		// If the cursor cannot be moved to the row, the loop stops, and only the rows already read
		// stay in the totals.
		if (!sc.absolute(rowIndex)) {
		    return;
		}
		Object[] e = (Object[]) sc.next();
		
		
		// getValueSet runs twice per column here, six full rule evaluations per row, and a null
		// amount counts as zero. Example: rows giving zaduzenje 100, null and 25.50 raise zaduz by
		// 125.50.
		temp = (BigDecimal)(getValueSet(e,rowIndex)[PzTableModelKep.FIELD_ZADUZENJE]==null ? BigDecimal.ZERO : getValueSet(e,rowIndex)[PzTableModelKep.FIELD_ZADUZENJE]);
		zaduz = zaduz.add(temp);
		
		temp = (BigDecimal) (getValueSet(e,rowIndex)[PzTableModelKep.FIELD_RAZDUZENJE]==null ? BigDecimal.ZERO : getValueSet(e,rowIndex)[PzTableModelKep.FIELD_RAZDUZENJE]);
		razduz = razduz.add(temp);
		
		temp = (BigDecimal) (getValueSet(e,rowIndex)[PzTableModelKep.FIELD_UPLATA]==null ? BigDecimal.ZERO : getValueSet(e,rowIndex)[PzTableModelKep.FIELD_UPLATA]);
		upl = upl.add(temp);

	    }
	    
	}
	return;
    }

    /**
     * Metoda za dohvatanje Id-a dokumenta iz Kepa.
     * 
     * @param rowIndex
     *            rbr reda u tabeli
     * @return Integer id dokumenta ili null
     */
    public Integer getKey(int rowIndex) {
	ScrollableCursor sc = cursor;

	if (sc == null) {
	    return null;
	}
	if (sc.isClosed()) {
	    return null;
	}

	sc.size();

	if (sc.size() > 0) {

	    if (!sc.absolute(rowIndex)) {
		return null;
	    }

	    Object[] e = (Object[]) sc.next();

	    // Runs the whole rule mapping only to read FIELD_IDDOK, which holds raw element 17.
	    // getidDokAt returns the same element without the mapping.
	    return (Integer) getValueSet(e, rowIndex)[PzTableModelKep.FIELD_IDDOK];
	}

	return null;
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {

	ScrollableCursor sc = cursor;

	if (sc == null) {
	    return null;
	}

	if (sc.isClosed()) {
	    return null;
	}

	sc.size();

	if (sc.size() > 0) {
	    if (!sc.absolute(rowIndex)) {
		return null;
	    }
	    
	    Object[] e = (Object[]) sc.next();
	    // columnIndex indexes the seven-element result directly, so any value outside 0–6 throws
	    // ArrayIndexOutOfBoundsException.
	    return getValueSet(e, rowIndex)[columnIndex];
	}

	return null;
    }

    /**
     * Maps one raw row, which needs at least 28 elements because index 27 is read. Null amounts
     * become zero and null strings become empty. Elements 17, 2 and 1 pass through as they are,
     * possibly null. Any element of an unexpected type throws ClassCastException at its cast.
     */
    private synchronized Object[] getValueSet(Object[] dok, int rowIndex) {
	Object[] result = null;

	Integer key = (Integer) dok[17];
	String tipDokumenta = (String) (dok[0]==null? "" : dok[0]);
	BigDecimal rabat = (BigDecimal) (dok[8]==null? new BigDecimal(0) : dok[8]);
	BigDecimal pdv = (BigDecimal) (dok[7]==null? new BigDecimal(0) : dok[7]);
	BigDecimal iznosUkupno = (BigDecimal) (dok[4]==null? new BigDecimal(0) : dok[4]);
	// Total minus PDV plus rabat. Example: 1200 − 200 + 50 = 1050.
	BigDecimal iznosBezPdviRabata = iznosUkupno.subtract(pdv).add(rabat);
	Integer storno = (Integer) (dok[5]==null? Integer.valueOf(0) : dok[5]);
	Integer rbr;
	if(sjebiRedneBrojeve){
	    rbr= rowIndex + 1;
	}else{
	    rbr= (Integer) (dok[3]==null? Integer.valueOf(0) : dok[3]);
	}
	
	Date datum = (Date) dok[2];
	Integer rbroj = (Integer) dok[1];
	BigDecimal prodajnaSaKalkbezPdv = (BigDecimal) (dok[9]==null? new BigDecimal(0) : dok[9]);
	BigDecimal popisRazlikaViskaIManjka = (BigDecimal) (dok[10]==null? new BigDecimal(0) : dok[10]);
	BigDecimal otpis = (BigDecimal) (dok[11]==null? new BigDecimal(0) : dok[11]);
	BigDecimal iznosNivelacije = (BigDecimal) (dok[12]==null? new BigDecimal(0) : dok[12]);
	String	vrstaDokumenta = (String) (dok[13]==null? "" : dok[13]);
	// vrsta "I" negates the total, so 500 becomes −500; any other vrsta keeps the sign.
	BigDecimal iznosMagacinIzlazUlaz = vrstaDokumenta.equals("I") ? iznosUkupno.negate() : iznosUkupno;
	BigDecimal fakturabezporeza = (BigDecimal) (dok[14]==null? new BigDecimal(0) : dok[14]);
	BigDecimal zaduzenje1 = (BigDecimal) (dok[15]==null? new BigDecimal(0) : dok[15]);
	BigDecimal razduzenje1 = (BigDecimal) (dok[16]==null? new BigDecimal(0) : dok[16]);
	String oznDokumenta = (String) (dok[18]==null? "" : dok[18]);
	String sifrakomitenta = (String) (dok[19]==null? "" : dok[19]);
	String opis = (String) (dok[20]==null? "" : dok[20]);
	BigDecimal osnovicaRobaFaktureServisa = (BigDecimal) (dok[21]==null? new BigDecimal(0) : dok[21]);
	BigDecimal osnovicaUslugaFaktureServisa = (BigDecimal) (dok[22]==null? new BigDecimal(0) : dok[22]);
	BigDecimal konsignacijaIznosBezPoreza = (BigDecimal) (dok[23]==null? new BigDecimal(0) : dok[23]);
	String podTip = (String) (dok[24]==null? "" : dok[24]);
	// True only for FAKTURA with TRENUTNA_SITUACIJA, or FAKTURA with SA_NALOGA and vrsta "Z".
	Boolean zaduzenjeIRazduzenje = (tipDokumenta.equals("FAKTURA") && podTip.equals("TRENUTNA_SITUACIJA")) || (tipDokumenta.equals("FAKTURA") && podTip.equals("SA_NALOGA") && vrstaDokumenta.equals("Z"));
	BigDecimal iznosUslugesaPdv = (BigDecimal) (dok[25]==null? new BigDecimal(0) : dok[25]);
	BigDecimal nabavnaVrednost = (BigDecimal) (dok[27]==null? new BigDecimal(0) : dok[27]);

	elementi.setTipDokumenta(tipDokumenta);
	elementi.setiznosBezPdviRabata(iznosBezPdviRabata);
	elementi.setIznosUkupno(iznosUkupno);
	elementi.setPdv(pdv);
	elementi.setRabat(rabat);
	elementi.setTipDokumenta(tipDokumenta);
	// Only the value 1 counts as storno; 0 or any other number gives false.
	elementi.setStorno(storno == 1);
	elementi.setProdajnaBezPdvIRabata(prodajnaSaKalkbezPdv);
	elementi.setPopisRazlikaViskaIManjka(popisRazlikaViskaIManjka);
	elementi.setOtpis(otpis);
	elementi.setIznosNivelacije(iznosNivelacije);
	elementi.setiznosMagacinIzlazUlaz(iznosMagacinIzlazUlaz);
	elementi.setFakturaBezPoreza(fakturabezporeza);
	elementi.setRazduzenje(razduzenje1);
	elementi.setZaduzenje(zaduzenje1);
	elementi.setOsnovicaRoba(osnovicaRobaFaktureServisa);
	elementi.setOsnovicaUsluge(osnovicaUslugaFaktureServisa);
	elementi.setKonsignacijaIznosBEzPoreza(konsignacijaIznosBezPoreza);
	elementi.setIzvestajUsluge(iznosUslugesaPdv);
	elementi.setNabavnaVrednost(nabavnaVrednost);

	BigDecimal zaduzenje = rule.getZaduzenje(elementi);
	BigDecimal razduzenje = rule.getRazduzenje(elementi);
	BigDecimal uplata = rule.getUplata(elementi);
	// For those invoices the rule's own zaduzenje result is dropped, and both columns show the
	// razduzenje amount.
	if (zaduzenjeIRazduzenje) {
		zaduzenje = razduzenje;
	}
	// The description is built directly from raw fields, including datum and rbroj, which may be
	// null.
	String opis1 = RuleKep.getDocumentOpis(tipDokumenta, datum, oznDokumenta, sifrakomitenta, rbroj, opis, storno, podTip);

	
	result = new Object[] {
		rbr, 
		datum, 
		opis1, 
		zaduzenje,
		razduzenje, 
		uplata,
		key};
	return result;
    }

    public Object getidDokAt(int index) {
	ScrollableCursor sc = cursor;
	if (sc == null) {
	    return null;
	}
	if (sc.isClosed()) {
	    return null;
	}
	sc.size();
	if (sc.size() > 0) {
	    if(sc.absolute(index)){
		Object[] e = (Object[]) sc.next();
		// Returns raw element 17 without a cast and without evaluating any rule.
		return e[17];
	    }else{
		return null;
	    }
	}else{
	    return null;
	}
    }
}
