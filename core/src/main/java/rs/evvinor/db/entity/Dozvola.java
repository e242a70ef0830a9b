package rs.evvinor.db.entity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * One permission of a user or group: an option (opcija) of a kind (tip), table dozvola.
 */
@Entity
@Table(name = "dozvola")
public class Dozvola implements PzEntity {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private DozvolaPK id;

	@ManyToOne
	@JoinColumn(name = "pzusername", insertable = false, updatable = false)
	private Pzuser pzuser;

	public Dozvola() {
	}

	public DozvolaPK getId() {
		return id;
	}

	public void setId(DozvolaPK id) {
		this.id = id;
	}

	public Pzuser getPzuser() {
		return pzuser;
	}

	public void setPzuser(Pzuser pzuser) {
		this.pzuser = pzuser;
	}
}
