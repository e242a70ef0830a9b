package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A counter of a unit's documents of one kind, table brojacrj: rBroj is the last number given.
 */
@Entity
@Table(name = "brojacrj")
public class Brojacrj implements PzEntity {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private BrojacrjPK id;

	@Column(name = "rbroj")
	private Integer rBroj;

	public Brojacrj() {
	}

	public BrojacrjPK getId() {
		return id;
	}

	public void setId(BrojacrjPK id) {
		this.id = id;
	}

	public Integer getrBroj() {
		return rBroj;
	}

	public void setrBroj(Integer rBroj) {
		this.rBroj = rBroj;
	}
}
