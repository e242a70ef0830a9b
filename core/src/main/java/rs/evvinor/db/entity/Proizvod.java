/*
 * A JPA entity whose only column is the product code sfrproizvod, which is also its primary key.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * The code of a product, table proizvod; every article has one.
 */
@Entity
@Table(name = "proizvod")
public class Proizvod implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The code is given by the caller and not generated, so it must be set through the constructor
	 * or setter before persisting.
	 */
	@Id
	@Column(name = "sfrproizvod")
	private String sfrProizvod;

	public Proizvod() {
	}

	public Proizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}

	public String getSfrProizvod() {
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}
}
