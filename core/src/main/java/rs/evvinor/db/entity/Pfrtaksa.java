package rs.evvinor.db.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A tax of a fiscal receipt's item (Proizvodfiskalniracun), table pfrtaksa: the consignment
 * settlement reads its PDV rate.
 */
@Entity
@Table(name = "pfrtaksa")
public class Pfrtaksa implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private PfrtaksaPK id;

	@Column(name = "stopa")
	private Double stopa;

	@Column(name = "oznvrstatg")
	private String oznVrstaTG;

	public PfrtaksaPK getId() {
		return id;
	}

	public Double getStopa() {
		return stopa;
	}

	public String getOznVrstaTG() {
		return oznVrstaTG;
	}
}
