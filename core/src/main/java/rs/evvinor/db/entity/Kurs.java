/*
 * Maps a row of the kurs table: the key KursPK names the currency and the date, and the row holds
 * the middle rate, its unit count and an auto flag, with a read-only link to the Valuta row.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * The middle exchange rate of a currency on a day, table kurs: srednji dinars for jedinica units.
 */
@Entity
@Table(name = "kurs")
public class Kurs implements PzEntity {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private KursPK id;

	@Column(name = "srednji")
	private BigDecimal srednji;

	@Column(name = "jedinica")
	private Integer jedinica;

	@Column(name = "auto")
	private Integer auto;

	/**
	 * This link reuses the oznvaluta column of the key and is neither inserted nor updated, so the
	 * stored currency comes only from KursPK; changing valuta alone does not change the row.
	 */
	@ManyToOne
	@JoinColumn(name = "oznvaluta", insertable = false, updatable = false)
	private Valuta valuta;

	public Kurs() {
	}

	public KursPK getId() {
		return id;
	}

	public void setId(KursPK id) {
		this.id = id;
	}

	public BigDecimal getSrednji() {
		return srednji;
	}

	public void setSrednji(BigDecimal srednji) {
		this.srednji = srednji;
	}

	public Integer getJedinica() {
		return jedinica;
	}

	public void setJedinica(Integer jedinica) {
		this.jedinica = jedinica;
	}

	public Integer getAuto() {
		return auto;
	}

	public void setAuto(Integer auto) {
		this.auto = auto;
	}

	public Valuta getValuta() {
		return valuta;
	}

	public void setValuta(Valuta valuta) {
		this.valuta = valuta;
	}
}
