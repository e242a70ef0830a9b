package rs.evvinor.db.entity;


import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A record of a price difference with a supplier, in table opstidokument.
 */
@Entity
@DiscriminatorValue("ZAPISNIK")
public class Zapisnik extends Opstidokument {

	private static final long serialVersionUID = 1L;


	public Zapisnik() {
	}

}
