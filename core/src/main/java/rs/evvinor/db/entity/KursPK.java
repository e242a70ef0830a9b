/*
 * Composite key of Kurs that pairs a currency code with a java.sql.Date; equals and hashCode both
 * cover the two fields.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of Kurs: currency and date.
 */
@Embeddable
public class KursPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "oznvaluta")
	private String oznValuta;

	@Column(name = "datum")
	private Date datum;

	public KursPK() {
	}

	public KursPK(String oznValuta, Date datum) {
		this.oznValuta = oznValuta;
		this.datum = datum;
	}

	public String getOznValuta() {
		return oznValuta;
	}

	public void setOznValuta(String oznValuta) {
		this.oznValuta = oznValuta;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	/**
	 * Date equality comes from java.util.Date, which compares milliseconds, so two dates of the
	 * same day with different times of day give different keys.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof KursPK))
			return false;
		KursPK other = (KursPK) o;
		return Objects.equals(oznValuta, other.oznValuta) && Objects.equals(datum, other.datum);
	}

	/**
	 * Uses the same two fields as equals, so equal keys hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(oznValuta, datum);
	}
}
