package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A rate of default interest in percent for a span of days in a month, table kamatnastopa.
 */
@Entity
@Table(name = "kamatnastopa")
public class Kamatnastopa implements PzEntity {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private KamatnastopaPK id;

	@Column(name = "stopa")
	private Double stopa;

	public Kamatnastopa() {
	}

	public KamatnastopaPK getId() {
		return id;
	}

	public void setId(KamatnastopaPK id) {
		this.id = id;
	}

	public Double getStopa() {
		return stopa;
	}

	public void setStopa(Double stopa) {
		this.stopa = stopa;
	}
}
