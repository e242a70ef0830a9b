package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A line of the book of flat-rate taxpayers (KPO), in table opstidokument.
 */
@Entity
@DiscriminatorValue("KNJIGA_PAUSALNIH_OBVEZNIKA")
public class Knjigapausalnihobveznika extends Opstidokument {

	private static final long serialVersionUID = 1L;

	@Column(name = "dbl1")
	private BigDecimal vrednostRobe;

	@Column(name = "dbl2")
	private BigDecimal vrednostUsluga;

	public Knjigapausalnihobveznika() {
	}

	public BigDecimal getVrednostRobe() {
		return vrednostRobe;
	}

	public void setVrednostRobe(BigDecimal vrednostRobe) {
		this.vrednostRobe = vrednostRobe;
	}

	public BigDecimal getVrednostUsluga() {
		return vrednostUsluga;
	}

	public void setVrednostUsluga(BigDecimal vrednostUsluga) {
		this.vrednostUsluga = vrednostUsluga;
	}

	/**
	 * The book lists its lines from table dokument by their turnover date and values, and leaves
	 * out only the numbered-out ones (rbrdok -1).
	 */
	@Override
	public void updateDokument(boolean azuriranjeStavki) {
		super.updateDokument(azuriranjeStavki);
		Dokument d = getDokument();
		if (d != null) {
			d.setVrednostRobe(vrednostRobe);
			d.setVrednostUsluga(vrednostUsluga);
			d.setDatPrometa(getDatum());
			if (d.getRbrDok() == null) {
				d.setRbrDok(0);
			}
		}
	}
}
