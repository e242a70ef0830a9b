/*
 * Maps one income-and-expense book line onto the shared opstidokument table, picked out by its
 * discriminator value. It has eight numeric columns, two text columns, a turnover date, an
 * original document number and a with-tax flag. Its updateDokument runs the superclass update,
 * then copies the effective turnover date onto the linked Dokument and gives that Dokument rbrDok
 * 0 when none is set.
 */
package rs.evvinor.db.entity;

import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A line of the book of income and expenses, in table opstidokument (dbl1..dbl8, str1/str2).
 */
@Entity
@DiscriminatorValue("KNJIGA_PRIHODA_RASHODA")
public class Knjigaprihodarashoda extends Opstidokument {

	private static final long serialVersionUID = 1L;

	@Column(name = "datprometa")
	private Date datPrometa;

	@Column(name = "originaldok")
	private Integer originalDok;

	@Column(name = "str1")
	private String strVal1;

	/**
	 * All eight values start at 0.0, so a line built in code never reads null for them.
	 */
	@Column(name = "dbl1")
	private Double value1 = 0.0;

	@Column(name = "dbl2")
	private Double value2 = 0.0;

	@Column(name = "dbl3")
	private Double value3 = 0.0;

	@Column(name = "dbl4")
	private Double value4 = 0.0;

	@Column(name = "dbl5")
	private Double value5 = 0.0;

	@Column(name = "dbl6")
	private Double value6 = 0.0;

	@Column(name = "dbl7")
	private Double value7 = 0.0;

	@Column(name = "dbl8")
	private Double value8 = 0.0;

	@Column(name = "saporezom")
	private Integer saPorezom;

	@Column(name = "str2")
	private String strVal2;

	public Knjigaprihodarashoda() {
	}

	/** The turnover date; an entry without its own has it on its date, as its row in table dokument does. */
	public Date getDatPrometa() {
		// The fallback is worked out on each read, so the field itself stays null until it is set.
		return datPrometa != null ? datPrometa : getDatum();
	}

	public void setDatPrometa(Date datPrometa) {
		this.datPrometa = datPrometa;
	}

	public Integer getOriginalDok() {
		return originalDok;
	}

	public void setOriginalDok(Integer originalDok) {
		this.originalDok = originalDok;
	}

	public String getStrVal1() {
		return strVal1;
	}

	public void setStrVal1(String strVal1) {
		this.strVal1 = strVal1;
	}

	public Double getValue1() {
		return value1;
	}

	/**
	 * The value setters take a primitive double, so passing a null Double unboxes it and throws
	 * NullPointerException.
	 */
	public void setValue1(double value1) {
		this.value1 = value1;
	}

	public Double getValue2() {
		return value2;
	}

	public void setValue2(double value2) {
		this.value2 = value2;
	}

	public Double getValue3() {
		return value3;
	}

	public void setValue3(double value3) {
		this.value3 = value3;
	}

	public Double getValue4() {
		return value4;
	}

	public void setValue4(double value4) {
		this.value4 = value4;
	}

	public Double getValue5() {
		return value5;
	}

	public void setValue5(double value5) {
		this.value5 = value5;
	}

	public Double getValue6() {
		return value6;
	}

	public void setValue6(double value6) {
		this.value6 = value6;
	}

	public Double getValue7() {
		return value7;
	}

	public void setValue7(double value7) {
		this.value7 = value7;
	}

	public Double getValue8() {
		return value8;
	}

	public void setValue8(double value8) {
		this.value8 = value8;
	}

	public Integer getSaPorezom() {
		return saPorezom;
	}

	public void setSaPorezom(Integer saPorezom) {
		this.saPorezom = saPorezom;
	}

	public String getStrVal2() {
		return strVal2;
	}

	public void setStrVal2(String strVal2) {
		this.strVal2 = strVal2;
	}

	/**
	 * The book lists its lines from table dokument by their turnover date (a hand-entered line's
	 * is its date) and leaves out only the numbered-out ones (rbrdok -1).
	 */
	@Override
	public void updateDokument(boolean azuriranjeStavki) {
		// The superclass runs first, so the date and number written below come after anything it
		// sets on the same Dokument and win over it.
		super.updateDokument(azuriranjeStavki);
		Dokument d = getDokument();
		if (d != null) {
			// Same fallback as getDatPrometa: a line with no turnover date of its own gets its
			// document date.
			d.setDatPrometa(datPrometa != null ? datPrometa : getDatum());
			// Only a missing number is replaced. An existing value, -1 included, is kept, so a
			// numbered-out line stays out of the book.
			if (d.getRbrDok() == null) {
				d.setRbrDok(0);
			}
		}
	}
}
