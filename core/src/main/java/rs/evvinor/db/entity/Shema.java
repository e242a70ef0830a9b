/*
 * Maps one booking scheme, keyed by ShemaPK of document type and subtype, unit kind and subkind,
 * branch and unit. A scheme holds its posting description and its zatvori and rBroj values. It
 * lists its items in Stavkasheme and links to other schemes through the join table shema_nadsheme.
 * Both sides of that link use the full six-column key, so a scheme's key must be complete for the
 * link to match.
 */
package rs.evvinor.db.entity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A booking scheme of a document type in a unit, table shema.
 */
@Entity
@Table(name = "shema")
public class Shema implements PzEntity {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ShemaPK id;

	/** The schemes whose items are posted after this one's (table shema_nadsheme). */
	@ManyToMany
	@JoinTable(name = "shema_nadsheme", joinColumns = {
			@JoinColumn(name = "tipdok", referencedColumnName = "tipdok"),
			@JoinColumn(name = "podtipdok", referencedColumnName = "podtipdok"),
			@JoinColumn(name = "tiprj", referencedColumnName = "tiprj"),
			@JoinColumn(name = "ptiprj", referencedColumnName = "ptiprj"),
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "oznrj", referencedColumnName = "oznrj")}, inverseJoinColumns = {
			@JoinColumn(name = "nad_tipdok", referencedColumnName = "tipdok"),
			@JoinColumn(name = "nad_podtipdok", referencedColumnName = "podtipdok"),
			@JoinColumn(name = "nad_tiprj", referencedColumnName = "tiprj"),
			@JoinColumn(name = "nad_ptiprj", referencedColumnName = "ptiprj"),
			@JoinColumn(name = "nad_oznogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "nad_oznrj", referencedColumnName = "oznrj")})
	private List<Shema> nadSheme;

	@Column(name = "opisknjizenja")
	private String opisKnjizenja;

	/**
	 * Inverse side: each Stavkasheme holds the key columns in its shema field, so adding to this
	 * list alone stores nothing.
	 */
	@OneToMany(mappedBy = "shema")
	private List<Stavkasheme> stavkashemes;

	@Column(name = "zatvori")
	private Integer zatvori;

	@Column(name = "rbroj")
	private Integer rBroj;

	public Shema() {
	}

	public ShemaPK getId() {
		return id;
	}

	public void setId(ShemaPK id) {
		this.id = id;
	}

	/**
	 * Builds a new ShemaPK from the six parts, passed in the same order as that key's constructor
	 * takes them.
	 */
	public void setId(String tipDok, String podTipDok, String tipRj, String pTipRj, String oznOgranak, String oznRj) {
		this.id = new ShemaPK(tipDok, podTipDok, tipRj, pTipRj, oznOgranak, oznRj);
	}

	public List<Shema> getNadSheme() {
		return nadSheme;
	}

	/**
	 * nadSheme is the owning side of shema_nadsheme, since it has no mappedBy, so replacing this
	 * list rewrites this scheme's join table rows when the change is stored.
	 */
	public void setNadSheme(List<Shema> nadSheme) {
		this.nadSheme = nadSheme;
	}

	public String getOpisKnjizenja() {
		return opisKnjizenja;
	}

	public void setOpisKnjizenja(String opisKnjizenja) {
		this.opisKnjizenja = opisKnjizenja;
	}

	public List<Stavkasheme> getStavkashemes() {
		return stavkashemes;
	}

	public void setStavkashemes(List<Stavkasheme> stavkashemes) {
		this.stavkashemes = stavkashemes;
	}

	public Integer getZatvori() {
		return zatvori;
	}

	public void setZatvori(Integer zatvori) {
		this.zatvori = zatvori;
	}

	public Integer getrBroj() {
		return rBroj;
	}

	public void setrBroj(Integer rBroj) {
		this.rBroj = rBroj;
	}
}
