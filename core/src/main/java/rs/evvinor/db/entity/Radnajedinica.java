package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A unit of the firm (shop, warehouse...), table radnajedinica. gTip is the kind of unit (e.g.
 * 'E', 'V', 'T'), pTip its subkind.
 */
@Entity
@Table(name = "radnajedinica")
public class Radnajedinica implements PzEntity {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private RadnajedinicaPK id;

	@Column(name = "gtip")
	private String gTip;

	@Column(name = "ptip")
	private String pTip;

	@Column(name = "naziv")
	private String naziv;

	public Radnajedinica() {
	}

	public RadnajedinicaPK getId() {
		return id;
	}

	public void setId(RadnajedinicaPK id) {
		this.id = id;
	}

	public String getgTip() {
		return gTip;
	}

	public void setgTip(String gTip) {
		this.gTip = gTip;
	}

	public String getpTip() {
		return pTip;
	}

	public void setpTip(String pTip) {
		this.pTip = pTip;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
}
