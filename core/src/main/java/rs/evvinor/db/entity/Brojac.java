package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A counter of numbered documents by kind (e.g. PRENOS_NOVCA), table brojac: rBroj is the last number
 * given.
 */
@Entity
@Table(name = "brojac")
public class Brojac implements PzEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "tip")
	private String tip;

	@Column(name = "rbroj")
	private int rBroj;

	public Brojac() {
	}

	public Brojac(String tip) {
		this.tip = tip;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int getrBroj() {
		return rBroj;
	}

	public void setrBroj(int rBroj) {
		this.rBroj = rBroj;
	}
}
