package rs.evvinor.db.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A user of the program or a group of users (status GRUPA_KORISNIKA), table pzuser. privilegije
 * holds letters: 'a' administrator, 'k' korisnik, 'm' moderator, 's' menadžer.
 */
@Entity
@Table(name = "pzuser")
public class Pzuser implements PzEntity {

	private static final long serialVersionUID = 1L;

	public static final int STATUS_NEAKTIVAN = 0;
	public static final int STATUS_AKTIVAN = 1;
	public static final int GRUPA_KORISNIKA = 2;

	@Id
	@Column(name = "pzusername")
	private String pzusername;

	@Column(name = "password")
	private String password;

	@Column(name = "status")
	private Integer status;

	@Column(name = "privilegije")
	private String privilegije;

	@OneToMany(mappedBy = "pzuser")
	private List<Dozvola> dozvolas;

	public Pzuser() {
	}

	/** True when the privileges hold 's' (menadžer). */
	public boolean isManager() {
		return privilegije != null && privilegije.contains("s");
	}

	/** The user's permission of that tip and opcija, or null when there is none. */
	public Dozvola getDozvola(String tip, String opcija) {
		if (dozvolas == null)
			return null;
		for (Dozvola d : dozvolas) {
			if (d.getId() != null && tip.equals(d.getId().getTip()) && opcija.equals(d.getId().getOpcija()))
				return d;
		}
		return null;
	}

	public String getPzusername() {
		return pzusername;
	}

	public void setPzusername(String pzusername) {
		this.pzusername = pzusername;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getPrivilegije() {
		return privilegije;
	}

	public void setPrivilegije(String privilegije) {
		this.privilegije = privilegije;
	}

	public List<Dozvola> getDozvolas() {
		return dozvolas;
	}

	public void setDozvolas(List<Dozvola> dozvolas) {
		this.dozvolas = dozvolas;
	}
}
