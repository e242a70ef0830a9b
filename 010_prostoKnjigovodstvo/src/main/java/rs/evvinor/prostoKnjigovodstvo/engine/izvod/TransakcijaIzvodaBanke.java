package rs.evvinor.prostoKnjigovodstvo.engine.izvod;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * One transaction of a bank statement: the partner's account and name, the amount, whether it
 * came in (ulaz) or went out, the purpose and the bank's id of the transaction.
 */
public class TransakcijaIzvodaBanke {

	private String idTransakcije;
	private String brRacuna;
	private String naziv;
	private String opis;
	private Date datum;
	private BigDecimal iznos;
	private boolean ulaz;
	private IzvodBanke izvod;

	/** The bank's id prefixed with the statement's account, unique over all statements. */
	public String getIdTransakcijeFormatiran() {
		return (izvod == null ? "" : izvod.getBrRacuna()) + "/" + idTransakcije;
	}

	public String getIdTransakcije() {
		return idTransakcije;
	}

	public void setIdTransakcije(String idTransakcije) {
		this.idTransakcije = idTransakcije;
	}

	public String getBrRacuna() {
		return brRacuna;
	}

	public void setBrRacuna(String brRacuna) {
		this.brRacuna = brRacuna;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public BigDecimal getIznos() {
		return iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	public boolean isUlaz() {
		return ulaz;
	}

	public void setUlaz(boolean ulaz) {
		this.ulaz = ulaz;
	}

	public IzvodBanke getIzvod() {
		return izvod;
	}

	public void setIzvod(IzvodBanke izvod) {
		this.izvod = izvod;
	}
}
