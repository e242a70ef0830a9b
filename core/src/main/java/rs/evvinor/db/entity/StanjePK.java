package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of Stanje: unit code and product code.
 */
@Embeddable
public class StanjePK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "oznrj")
	private String oznRj;

	@Column(name = "sfrproizvod")
	private String sfrProizvod;

	public StanjePK() {
	}

	public String getOznRj() {
		return oznRj;
	}

	public void setOznRj(String oznRj) {
		this.oznRj = oznRj;
	}

	public String getSfrProizvod() {
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof StanjePK))
			return false;
		StanjePK other = (StanjePK) o;
		return Objects.equals(oznRj, other.oznRj) && Objects.equals(sfrProizvod, other.sfrProizvod);
	}

	@Override
	public int hashCode() {
		return Objects.hash(oznRj, sfrProizvod);
	}
}
