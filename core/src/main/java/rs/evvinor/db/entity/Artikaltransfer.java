package rs.evvinor.db.entity;


import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * An item of a transfer between units, paired with its counterpart item, in table artikalopstidokument.
 */
@Entity
@DiscriminatorValue("Artikaltransfer")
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

	/** In the stock journal the item goes out (I) or comes in (U) by its own vrsta. */
	@Override
	public Object[] getArtikalDokumentValues() {
		Object[] v = super.getArtikalDokumentValues();
		v[6] = vrsta;
		return v;
	}
}
