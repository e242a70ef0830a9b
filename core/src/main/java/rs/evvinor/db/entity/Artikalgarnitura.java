/*
 * Persistent link between a set article and one of its parts, with a quantity and a second code
 * (oznakarj). Both articles are read-only relations, and the embedded key writes their codes.
 * getValues and getColumnNames supply one row of four columns in matching order, for display.
 */
package rs.evvinor.db.entity;


import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A part of a set of articles (garnitura, deo), table artikalgarnitura.
 */
@Entity
@Table(name = "artikalgarnitura")
public class Artikalgarnitura implements PzEntity {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikalgarnituraPK id;

	/**
	 * Read-only: the part's code comes from the key. Setting this field does not change which part
	 * is stored.
	 */
	@ManyToOne
	@JoinColumn(name = "deo", referencedColumnName = "sfrproizvod", insertable = false, updatable = false)
	private Artikal deo;

	@Column(name = "kolicina")
	private Double kolicina;

	@Column(name = "oznakarj")
	private String oznakaRj;

	/**
	 * Read-only: the set's code comes from the key, as with deo.
	 */
	@ManyToOne
	@JoinColumn(name = "garnitura", referencedColumnName = "sfrproizvod", insertable = false, updatable = false)
	private Artikal garnitura;

	public Artikalgarnitura() {
	}

	public ArtikalgarnituraPK getId() {
		return id;
	}

	public void setId(ArtikalgarnituraPK id) {
		this.id = id;
	}

	/**
	 * The set's code comes first and the part's code second, and the key is replaced as a whole.
	 */
	public void setId(String garnitura, String deo) {
		this.id = new ArtikalgarnituraPK(garnitura, deo);
	}

	public Artikal getDeo() {
		return deo;
	}

	public void setDeo(Artikal deo) {
		this.deo = deo;
	}

	public Double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public String getOznakaRj() {
		return oznakaRj;
	}

	public void setOznakaRj(String oznakaRj) {
		this.oznakaRj = oznakaRj;
	}

	public Artikal getGarnitura() {
		return garnitura;
	}

	public void setGarnitura(Artikal garnitura) {
		this.garnitura = garnitura;
	}

	/** The part's columns: the coefficient is column 2, which the sets' tables format. */
	@Override
	public Object[] getValues() {
		// Takes the part code from the key rather than the deo relation, so a row shows the code
		// even when deo is not loaded. A missing key or part gives null in that cell.
		return new Object[] { id == null ? null : id.getDeo(), deo == null ? null : deo.getNaziv(), kolicina, oznakaRj };
	}

	@Override
	public String[] getColumnNames() {
		// Must keep the same length and order as getValues, because the two arrays are paired by
		// index.
		return new String[] { "Šifra komponente", "Naziv komponente", "Koeficijent ugradnje", "Magacin izuzimanja" };
	}
}
