package rs.evvinor.db.entity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A user of the program or a group of users (status GRUPA_KORISNIKA), table pzuser. privilegije
 * holds letters: 'a' administrator, 'k' korisnik, 'm' moderator, 's' menadžer. pzuser is the group
 * a user belongs to; pzuserInfo holds the personal data.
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

	@OneToMany(mappedBy = "pzuser", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Dozvola> dozvolas;

	@Column(name = "oznmagacin")
	private String oznMagacin;

	@ManyToOne
	@JoinColumn(name = "grupa")
	private Pzuser pzuser;

	@ManyToOne
	@JoinColumn(name = "idradnomesto")
	private Radnomesto radnoMesto;

	@OneToOne(mappedBy = "pzuser", cascade = CascadeType.ALL)
	private Pzuserinfo pzuserInfo;

	@OneToMany(mappedBy = "pzuser", cascade = CascadeType.ALL)
	private List<Email> emails;

	@OneToMany(mappedBy = "pzuser", cascade = CascadeType.ALL)
	private List<Telefon> telefons;

	public Pzuser() {
	}

	/** True when the privileges hold 's' (menadžer). */
	public boolean isManager() {
		return privilegije != null && privilegije.contains("s");
	}

	/** The permission of that tip and opcija the user or his group holds, or null when neither does. */
	public Dozvola getDozvola(String tip, String opcija) {
		for (Dozvola d : dozvolas == null ? List.<Dozvola>of() : dozvolas) {
			if (d.getId() != null && tip.equals(d.getId().getTip()) && opcija.equals(d.getId().getOpcija()))
				return d;
		}
		return pzuser == null ? null : pzuser.getDozvola(tip, opcija);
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

	public String getOznMagacin() {
		return oznMagacin;
	}

	public void setOznMagacin(String oznMagacin) {
		this.oznMagacin = oznMagacin;
	}

	public Pzuser getPzuser() {
		return pzuser;
	}

	public void setPzuser(Pzuser pzuser) {
		this.pzuser = pzuser;
	}

	public Radnomesto getRadnoMesto() {
		return radnoMesto;
	}

	public void setRadnoMesto(Radnomesto radnoMesto) {
		this.radnoMesto = radnoMesto;
	}

	public Pzuserinfo getPzuserInfo() {
		return pzuserInfo;
	}

	public void setPzuserInfo(Pzuserinfo pzuserInfo) {
		this.pzuserInfo = pzuserInfo;
	}

	public List<Email> getEmails() {
		return emails;
	}

	public void setEmails(List<Email> emails) {
		this.emails = emails;
	}

	public List<Telefon> getTelefons() {
		return telefons;
	}

	public void setTelefons(List<Telefon> telefons) {
		this.telefons = telefons;
	}

	/** The first name from the user's personal data, null when there are none. */
	public String getIme() {
		return pzuserInfo == null ? null : pzuserInfo.getIme();
	}

	/** The last name from the user's personal data, null when there are none. */
	public String getPrezime() {
		return pzuserInfo == null ? null : pzuserInfo.getPrezime();
	}

	/** First and last name, or the user name when they are not known. */
	public String getFullName() {
		String ime = getIme() == null ? "" : getIme();
		String prezime = getPrezime() == null ? "" : getPrezime();
		String fullName = (ime + " " + prezime).trim();
		return fullName.isEmpty() ? pzusername : fullName;
	}
}
