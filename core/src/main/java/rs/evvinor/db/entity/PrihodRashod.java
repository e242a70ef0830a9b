/*
 * A subtype of Opstidokument, told apart from the other subtypes by the discriminator
 * PRIHOD_RASHOD, that adds only the text column oznpodokumentu.
 */
package rs.evvinor.db.entity;


import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A closing of documents as income or expense, in table opstidokument.
 */
@Entity
@DiscriminatorValue("PRIHOD_RASHOD")
public class PrihodRashod extends Opstidokument {

	private static final long serialVersionUID = 1L;

	@Column(name = "oznpodokumentu")
	private String oznPoDokumentu;

	public PrihodRashod() {
	}

	public String getOznPoDokumentu() {
		return oznPoDokumentu;
	}

	public void setOznPoDokumentu(String oznPoDokumentu) {
		this.oznPoDokumentu = oznPoDokumentu;
	}
}
