/*
 * Maps a tax group keyed by its code ozntargr, with a name, a Double rate and a link to its kind.
 * The oznvrstatg column is mapped twice: the vrstatg link writes it, and oznVrstaTG is a read-only
 * copy with no setter. The artikals list is the inverse side of a many-to-many owned by
 * Artikal.tarifnagrupas, so changes made to it here are not written.
 */
package rs.evvinor.db.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A tax group with its rate in percent, table tarifnagrupa; vrstatg is the kind of tax.
 */
@Entity
@Table(name = "tarifnagrupa")
public class Tarifnagrupa implements PzEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ozntargr")
	private String oznTarGr;

	@Column(name = "naziv")
	private String naziv;

	/**
	 * A Double, so an unset rate is null rather than zero.
	 */
	@Column(name = "stopa")
	private Double stopa;

	/**
	 * Filled when the entity is loaded; setVrstatg does not change this field.
	 */
	@Column(name = "oznvrstatg", insertable = false, updatable = false)
	private String oznVrstaTG;

	@ManyToOne
	@JoinColumn(name = "oznvrstatg")
	private Vrstatg vrstatg;

	@ManyToMany(mappedBy = "tarifnagrupas")
	private List<Artikal> artikals;

	public Tarifnagrupa() {
	}

	public String getOznTarGr() {
		return oznTarGr;
	}

	public void setOznTarGr(String oznTarGr) {
		this.oznTarGr = oznTarGr;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public Double getStopa() {
		return stopa;
	}

	public void setStopa(Double stopa) {
		this.stopa = stopa;
	}

	public String getOznVrstaTG() {
		return oznVrstaTG;
	}

	public Vrstatg getVrstatg() {
		return vrstatg;
	}

	public void setVrstatg(Vrstatg vrstatg) {
		this.vrstatg = vrstatg;
	}

	public List<Artikal> getArtikals() {
		return artikals;
	}

	public void setArtikals(List<Artikal> artikals) {
		this.artikals = artikals;
	}

	/** The group's code, as the tax rows name it. */
	public String getSfrTarGr() {
		return oznTarGr;
	}
}
