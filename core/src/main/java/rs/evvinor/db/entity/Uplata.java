package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A payment of a document (or an advance), in table opstidokument; int1 is the document paid.
 */
@Entity
@DiscriminatorValue("UPLATA")
public class Uplata extends Opstidokument {

	private static final long serialVersionUID = 1L;

	/** The payment's VAT category (SA_PDV, SA_PRAVOM, BEZ_PRAVA, ...), in the column the VAT reports' SQL reads. */
	@Column(name = "str3")
	private String porez;

	@Column(name = "sfrknjizenja")
	private Integer sfrKnjizenja;

	@Column(name = "nzk")
	private Integer nzk;

	@Column(name = "tipdokumentaupl")
	private String tipDokumentaUpl;

	/** What of the payment is already covered; nothing, until a part sets it. */
	@Column(name = "pokriveno")
	private BigDecimal pokriveno = BigDecimal.ZERO;

	public Uplata() {
	}

	/**
	 * A payment's amount is its amount with tax too: the payments' writers set iznos, while the
	 * statements, the advance card and turnover and the payment's own form read iznossaporezom.
	 */
	@Override
	public void setIznos(BigDecimal iznos) {
		super.setIznos(iznos);
		setIznosSaPorezom(iznos);
	}

	public String getPorez() {
		return porez;
	}

	public void setPorez(String porez) {
		this.porez = porez;
	}

	public Integer getSfrKnjizenja() {
		return sfrKnjizenja;
	}

	public void setSfrKnjizenja(Integer sfrKnjizenja) {
		this.sfrKnjizenja = sfrKnjizenja;
	}

	public Integer getNzk() {
		return nzk;
	}

	public void setNzk(Integer nzk) {
		this.nzk = nzk;
	}

	public String getTipDokumentaUpl() {
		return tipDokumentaUpl;
	}

	public void setTipDokumentaUpl(String tipDokumentaUpl) {
		this.tipDokumentaUpl = tipDokumentaUpl;
	}

	public BigDecimal getPokriveno() {
		return pokriveno;
	}

	public void setPokriveno(BigDecimal pokriveno) {
		this.pokriveno = pokriveno;
	}


	/** The tax row of the payment of the kind of tax (e.g. "PDV"), or null. */
	public Taksaopstidokument getTaksaopstidokument(String taksa) {
		if (getTaksaopstidokuments() != null) {
			for (Taksaopstidokument t : getTaksaopstidokuments()) {
				if (taksa.equals(t.getVrsta()) || (t.getTarifnagrupa() != null && t.getTarifnagrupa().getVrstatg() != null
						&& taksa.equals(t.getTarifnagrupa().getVrstatg().getOznVrstaTG()))) {
					return t;
				}
			}
		}
		return null;
	}

	/** Captions of the turnover of advances (client, name, advances less refunds, closed; the list adds Saldo). */
	public static String[] getColumnNamesAvansi() {
		return new String[] { "Komitent", "Naziv", "Avansi", "Zatvoreno" };
	}

	/** Captions of the comparison of advances given and received (each less its closings and refunds) and their difference. */
	public static String[] getColumnNamesUporedniPregledAvansa() {
		return new String[] { "Komitent", "Naziv", "Dati avansi", "Primljeni avansi", "Saldo" };
	}
}
