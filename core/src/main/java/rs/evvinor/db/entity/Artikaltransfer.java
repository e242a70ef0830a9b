package rs.evvinor.db.entity;


import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Row of table artikalopstidokument.
 */
@Entity
@DiscriminatorValue("TRANSFER")
public class Artikaltransfer extends Artikalopstidokument {

	private static final long serialVersionUID = 1L;

	@Column(name = "vrsta")
	private String vrsta;

	public Artikaltransfer() {
	}

	public String getVrsta() {
		return vrsta;
	}

	public void setVrsta(String vrsta) {
		this.vrsta = vrsta;
	}
}
