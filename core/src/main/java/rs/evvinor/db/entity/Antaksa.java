/*
 * Persistent row linking an item of a price change to a tax group, with that group's rate (stopa),
 * kind code and description stored in the row. The embedded key writes the four key columns, and
 * the tax group and the owning item are read-only relations over those same columns. Unlike the
 * other tax entities shown, it holds no base or amount.
 */
package rs.evvinor.db.entity;


import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A tax group of an item of a price change with its rate, table antaksa.
 */
@Entity
@Table(name = "antaksa")
public class Antaksa implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The only writer of iddok, sfrproizvod, rbroj and ozntargr for this table.
	 */
	@EmbeddedId
	private AntaksaPK id;

	/**
	 * Read-only: changing this field never changes ozntargr. The key decides which group is
	 * linked.
	 */
	@ManyToOne
	@JoinColumn(name = "ozntargr", referencedColumnName = "ozntargr", insertable = false, updatable = false)
	private Tarifnagrupa tarifnagrupa;

	/**
	 * Nullable: getStopa can return null, but setStopa takes a primitive and so can never store
	 * null.
	 */
	@Column(name = "stopa")
	private Double stopa;

	@Column(name = "oznvrstatg")
	private String oznVrstaTG;

	@Column(name = "opis")
	private String opis;

	/**
	 * The owning price-change item, joined on the first three key columns and read-only for the
	 * same reason as tarifnagrupa.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false),
			@JoinColumn(name = "sfrproizvod", referencedColumnName = "sfrproizvod", insertable = false, updatable = false),
			@JoinColumn(name = "rbroj", referencedColumnName = "rbroj", insertable = false, updatable = false)})
	private Artikalnivelacija artikalnivelacija;

	public Antaksa() {
	}

	public AntaksaPK getId() {
		return id;
	}

	public void setId(AntaksaPK id) {
		this.id = id;
	}

	/**
	 * Replaces the whole key with a new object, so no other holder of the old key sees a change.
	 */
	public void setId(int idDok, String sfrProizvod, int rBroj, String oznTarGr) {
		this.id = new AntaksaPK(idDok, sfrProizvod, rBroj, oznTarGr);
	}

	public Tarifnagrupa getTarifnagrupa() {
		return tarifnagrupa;
	}

	public void setTarifnagrupa(Tarifnagrupa tarifnagrupa) {
		this.tarifnagrupa = tarifnagrupa;
	}

	public Double getStopa() {
		return stopa;
	}

	public void setStopa(double stopa) {
		this.stopa = stopa;
	}

	public String getOznVrstaTG() {
		return oznVrstaTG;
	}

	public void setOznVrstaTG(String oznVrstaTG) {
		this.oznVrstaTG = oznVrstaTG;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public Artikalnivelacija getArtikalnivelacija() {
		return artikalnivelacija;
	}

	public void setArtikalnivelacija(Artikalnivelacija artikalnivelacija) {
		this.artikalnivelacija = artikalnivelacija;
	}
}
