package rs.evvinor.db.entity;


import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A transfer of money from one invoice to another, in table opstidokument (int1 from, int2 to).
 */
@Entity
@DiscriminatorValue("PRENOS_NOVCA")
public class Prenosnovca extends Opstidokument {

	private static final long serialVersionUID = 1L;

	@Column(name = "str1")
	private String povezanaFaktura;

	public Prenosnovca() {
	}

	public String getPovezanaFaktura() {
		return povezanaFaktura;
	}

	public void setPovezanaFaktura(String povezanaFaktura) {
		this.povezanaFaktura = povezanaFaktura;
	}


	/** The invoice the money is moved from (column int1, as poDokumentu). */
	public Integer getFakturaId() {
		return getPoDokumentu();
	}

	public void setFakturaId(Integer fakturaId) {
		setPoDokumentu(fakturaId);
	}

	/** The invoice the money is moved to (column int2). */
	public Integer getPovezanaFakturaId() {
		return getKalkulacijaId();
	}

	public void setPovezanaFakturaId(Integer povezanaFakturaId) {
		setKalkulacijaId(povezanaFakturaId);
	}
}
