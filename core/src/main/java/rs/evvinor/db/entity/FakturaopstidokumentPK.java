/*
 * Embeddable composite key pairing a general document id (column iddok) with an invoice id (column
 * idfaktura). The equals and hashCode methods compare both parts by value, so a key built anew
 * finds the same row as the one the persistence provider loaded.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of fakturaopstidokument: iddok, idfaktura.
 */
@Embeddable
public class FakturaopstidokumentPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "iddok")
	private Integer opstidokument;

	@Column(name = "idfaktura")
	private Integer faktura;

	public FakturaopstidokumentPK() {
	}

	/**
	 * Takes primitive ints, so keys built here never hold null parts; only the no-argument
	 * constructor, which the persistence provider uses, leaves them null.
	 */
	public FakturaopstidokumentPK(int opstidokument, int faktura) {
		this.opstidokument = opstidokument;
		this.faktura = faktura;
	}

	public Integer getOpstidokument() {
		return opstidokument;
	}

	public void setOpstidokument(Integer opstidokument) {
		this.opstidokument = opstidokument;
	}

	public Integer getFaktura() {
		return faktura;
	}

	public void setFaktura(Integer faktura) {
		this.faktura = faktura;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FakturaopstidokumentPK)) {
			return false;
		}
		FakturaopstidokumentPK k = (FakturaopstidokumentPK) o;
		return Objects.equals(opstidokument, k.opstidokument)
				&& Objects.equals(faktura, k.faktura);
	}

	@Override
	public int hashCode() {
		return Objects.hash(opstidokument, faktura);
	}
}
