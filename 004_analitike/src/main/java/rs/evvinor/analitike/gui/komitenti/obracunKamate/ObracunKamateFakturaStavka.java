/*
 * Holds one row of an invoice interest calculation: a span of days inside one month of one year,
 * the monthly rate that applies to it, and a coefficient computed from that rate for the span. The
 * Kamatnastopa constructor copies the month, day range, year and rate, and uses a calendar to
 * measure how many days that month and year have. preracunajKoeficijente then fills koeficijent
 * with either a compounding (power) formula or a simple proportional one. The odDana and doDana
 * setters keep brojDana in step, while amounts, dates, interest and base are plain fields set from
 * outside.
 */
package rs.evvinor.analitike.gui.komitenti.obracunKamate;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.GregorianCalendar;

import rs.evvinor.db.entity.Kamatnastopa;

public class ObracunKamateFakturaStavka {
	public static final Integer METHOD_KONFORMNI = 0;
	public static final Integer METHOD_PROST_RACUN = 1;
	
	private String brojFakture = "";
	private BigDecimal iznosFakture = BigDecimal.ZERO;
	private Date datumDospeca;
	private Date datumValute;
	private BigDecimal iznosUplate = BigDecimal.ZERO;
	private Integer mesec;
	private Integer odDana = 1;
	private Integer doDana = 1;
	private Integer brojDana = 0;
	private Integer brojDanaUMesecu = 0;
	private BigDecimal koeficijent;
	private BigDecimal  kamata;
	private Double stopa;
	private BigDecimal osnovica = BigDecimal.ZERO;
	private Integer godina;
	private Integer brojDanaUGodini;

	private GregorianCalendar cal;

	public ObracunKamateFakturaStavka() { }

	public ObracunKamateFakturaStavka(Kamatnastopa kamatnaStopa) {
		this.mesec = kamatnaStopa.getId().getMesec();
		
		this.odDana = kamatnaStopa.getId().getPocetni();
		this.doDana = kamatnaStopa.getId().getKrajnji();
		
		this.godina = kamatnaStopa.getId().getGodina();
		
		// The day range is inclusive: odDana 1 and doDana 15 give 15 days.
		this.brojDana = doDana - odDana + 1;
		
		this.stopa = kamatnaStopa.getStopa();
		
		// Calendar months are zero-based, so mesec 1..12 becomes 0..11; day 1 only fixes which
		// month is measured.
		this.cal = new GregorianCalendar(kamatnaStopa.getId().getGodina(), kamatnaStopa.getId().getMesec() - 1, 1);
		
		// Actual maxima follow the calendar: 365 or 366 days in the year and 28 to 31 in the
		// month, so February of a leap year yields 366 and 29.
		this.brojDanaUGodini = cal.getActualMaximum(cal.DAY_OF_YEAR);
		this.brojDanaUMesecu = cal.getActualMaximum(cal.DAY_OF_MONTH);
	}
	
	/**
	 * Stores the result in koeficijent; any value other than the two constants leaves it as it
	 * was. Both formulas need stopa, brojDana and the month or year length already set, as the
	 * Kamatnastopa constructor does.
	 */
	public void preracunajKoeficijente(Integer metod) {
		if(metod == ObracunKamateFakturaStavka.METHOD_KONFORMNI) {
			this.koeficijent = preracunStopeKonformnaMetoda();
		} else if(metod == ObracunKamateFakturaStavka.METHOD_PROST_RACUN) {
			this.koeficijent = preracunStopeProstimRacunom();
		}
	}
	
	/**
	 * Compounds the rate over the share of the month covered: (1 +
	 * stopa/100)^(brojDana/brojDanaUMesecu) - 1. Example: stopa 12 over 15 of 30 days gives
	 * 1.12^0.5 - 1 ≈ 0.0583. A brojDanaUMesecu of 0 makes the result infinite or NaN, and the
	 * BigDecimal constructor then throws NumberFormatException.
	 */
	private BigDecimal preracunStopeKonformnaMetoda() {
		Double exponent = new Double(brojDana) / new Double(brojDanaUMesecu);
		
		Double result = 1 + this.stopa/100;
		
		result = Math.pow(result, exponent);
		
		result = result - 1;

		// new BigDecimal(double) keeps the exact binary value of the double, so the coefficient
		// carries many digits rather than a rounded decimal.
		return new BigDecimal(result);
	}
	
	/**
	 * Spreads the rate evenly over the days of the year: brojDana * stopa / (100 *
	 * brojDanaUGodini). Example: 15 days at 12 in a 365-day year gives 180 / 36500 ≈ 0.00493.
	 */
	private BigDecimal preracunStopeProstimRacunom() {
		Double temp = brojDana * this.stopa;
		
		Double result = temp/(100*brojDanaUGodini);
		
		return new BigDecimal(result);
	}
	
	public String getBrojFakture() {
		return brojFakture;
	}

	public void setBrojFakture(String brojFakture) {
		this.brojFakture = brojFakture;
	}

	public BigDecimal getIznosFakture() {
		return iznosFakture;
	}

	public void setIznosFakture(BigDecimal iznosFakture) {
		this.iznosFakture = iznosFakture;
	}

	public Date getDatumDospeca() {
		return datumDospeca;
	}

	public void setDatumDospeca(Date datumDospeca) {
		this.datumDospeca = datumDospeca;
	}

	public Date getDatumValute() {
		return datumValute;
	}

	public void setDatumValute(Date datumValute) {
		this.datumValute = datumValute;
	}

	public BigDecimal getIznosUplate() {
		return iznosUplate;
	}

	public void setIznosUplate(BigDecimal iznosUplate) {
		this.iznosUplate = iznosUplate;
	}

	public Integer getMesec() {
		return mesec;
	}

	public void setMesec(Integer mesec) {
		this.mesec = mesec;
	}

	public Integer getOdDana() {
		return odDana;
	}

	public void setOdDana(Integer odDana) {
		this.odDana = odDana;
		// Recomputed from both ends on every change, so after setting only one end the count uses
		// the other end's current value; only the final pair counts.
		this.brojDana = this.doDana - this.odDana + 1;
	}

	public Integer getDoDana() {
		return doDana;
	}

	public void setDoDana(Integer doDana) {
		this.doDana = doDana;
		this.brojDana = this.doDana - this.odDana + 1;
	}

	public Integer getBrojDana() {
		return brojDana;
	}

	public void setBrojDana(Integer brojDana) {
		// Writes the count directly without touching odDana or doDana, so the two can disagree
		// until either setter runs again.
		this.brojDana = brojDana;
	}
	
	public Integer getBrojDanaUMesecu() {
		return brojDanaUMesecu;
	}

	public void setBrojDanaUMesecu(Integer brojDanaUMesecu) {
		this.brojDanaUMesecu = brojDanaUMesecu;
	}

	public BigDecimal getKoeficijent() {
		return koeficijent;
	}
	
	public void setKoeficijent(BigDecimal koeficijent) {
		this.koeficijent = koeficijent;
	}
	
	public BigDecimal getKamata() {
		return kamata;
	}

	public void setKamata(BigDecimal kamata) {
		this.kamata = kamata;
	}

	
	public Integer getGodina() {
		return godina;
	}

	public void setGodina(Integer godina) {
		this.godina = godina;
	}

	public Double getStopa() {
		return stopa;
	}

	public void setStopa(Double stopa) {
		this.stopa = stopa;
	}

	public BigDecimal getOsnovica() {
		return osnovica;
	}

	public void setOsnovica(BigDecimal osnovica) {
		this.osnovica = osnovica;
	}

	public static void main(String[] args) {
	}

	public Integer getBrojDanaUGodini() {
		return brojDanaUGodini;
	}

	public void setBrojDanaUGodini(Integer brojDanaUGodini) {
		this.brojDanaUGodini = brojDanaUGodini;
	}
	
	@Override
	public ObracunKamateFakturaStavka clone() {
		ObracunKamateFakturaStavka temp = new ObracunKamateFakturaStavka();
		
		temp.setBrojDana(this.getBrojDana());
		temp.setBrojDanaUMesecu(this.getBrojDanaUMesecu());
		temp.setBrojFakture(this.getBrojFakture());
		temp.setDatumDospeca(this.getDatumDospeca());
		temp.setDatumValute(this.getDatumValute());
		// setDoDana and setOdDana both recompute brojDana, so the value copied by setBrojDana
		// above is replaced by doDana - odDana + 1 once setOdDana runs.
		temp.setDoDana(this.getDoDana());
		temp.setGodina(this.getGodina());
		temp.setIznosFakture(this.getIznosFakture());
		temp.setIznosUplate(this.getIznosUplate());
		temp.setKamata(this.getKamata());
		temp.setKoeficijent(this.getKoeficijent());
		temp.setMesec(this.getMesec());
		temp.setOdDana(this.getOdDana());
		temp.setStopa(this.getStopa());
		temp.setBrojDanaUGodini(this.getBrojDanaUGodini());
		
		
		return temp;
	}
	
	public void printInfoHeader() {
		System.out.println("Br fakture; iznos; datum dospeca; datum valute; iznos Uplate, mesec, godina; oddana; DoDana, brojDana, broj dana u mesecu; koeficijent; kamata; stopa");
	}
	
	/**
	 * Prints one semicolon-separated line in the same column order as printInfoHeader; null fields
	 * print as "null".
	 */
	public void printInfo() {

		System.out.print(brojFakture + "; ");
		System.out.print(iznosFakture + "; ");
		System.out.print(datumDospeca + "; ");
		System.out.print(datumValute + "; ");
		System.out.print(iznosUplate + "; ");
		System.out.print(mesec + "; ");
		System.out.print(godina + "; ");
		System.out.print(odDana + "; ");
		System.out.print(doDana + "; ");
		System.out.print(brojDana + "; ");
		System.out.print(brojDanaUMesecu + "; ");
		System.out.print(koeficijent + "; ");
		System.out.print(kamata + "; ");
		System.out.println(stopa);
	}
}
