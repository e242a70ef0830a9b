/*
 * A plain holder with no logic. DodajAnalitiku's form writes into it, and save reads it to build
 * its UPDATE or INSERT. The caller fills it before the dialog opens and can read the typed values
 * back afterwards.
 */
package rs.evvinor.analitike.gui.porez.analitikaUkalkulisanogPDVa;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * One row of calculated VAT as the dialog hands it to DodajAnalitiku: the values of a
 * UkalkulisaniPDV row. obrisan tells what is done with it: 2 a row added by hand, 0 an edited
 * row, 1 a deleted one (a document's row then stays hidden).
 */
public class PodaciAnalitike {

	/**
	 * The key of an existing row; null or 0 makes save insert a new row instead of updating.
	 */
	private Integer idpdv;
	/**
	 * The document the row is joined to; save stores both null and 0 as NULL.
	 */
	private Integer iddok;
	/**
	 * Starts at 0 as an int. When there is no iddok, save turns 0 into 2, so a new row without a
	 * document is stored as hand-made.
	 */
	private int obrisan;
	/**
	 * The form's date field supplies this value, and DodajAnalitiku refuses to save while it is
	 * null.
	 */
	private Date datum;
	private String sfrKomitenta;
	private String oznDokumenta;
	private String opis;
	/**
	 * Null means no unit; the form turns a blank entry into null.
	 */
	private String oznrj;
	/**
	 * The amounts may stay null; save writes any null amount as 0.
	 */
	private BigDecimal neoporezivo;
	private BigDecimal visaOsnovica;
	private BigDecimal visaPdv;
	private BigDecimal nizaOsnovica;
	private BigDecimal nizaPdv;

	public Integer getIdpdv() { return idpdv; }
	public void setIdpdv(Integer idpdv) { this.idpdv = idpdv; }
	public Integer getIddok() { return iddok; }
	public void setIddok(Integer iddok) { this.iddok = iddok; }
	public int getObrisan() { return obrisan; }
	public void setObrisan(int obrisan) { this.obrisan = obrisan; }
	public Date getDatum() { return datum; }
	public void setDatum(Date datum) { this.datum = datum; }
	public String getSfrKomitenta() { return sfrKomitenta; }
	public void setSfrKomitenta(String sfrKomitenta) { this.sfrKomitenta = sfrKomitenta; }
	public String getOznDokumenta() { return oznDokumenta; }
	public void setOznDokumenta(String oznDokumenta) { this.oznDokumenta = oznDokumenta; }
	public String getOpis() { return opis; }
	public void setOpis(String opis) { this.opis = opis; }
	public String getOznrj() { return oznrj; }
	public void setOznrj(String oznrj) { this.oznrj = oznrj; }
	public BigDecimal getNeoporezivo() { return neoporezivo; }
	public void setNeoporezivo(BigDecimal neoporezivo) { this.neoporezivo = neoporezivo; }
	public BigDecimal getVisaOsnovica() { return visaOsnovica; }
	public void setVisaOsnovica(BigDecimal visaOsnovica) { this.visaOsnovica = visaOsnovica; }
	public BigDecimal getVisaPdv() { return visaPdv; }
	public void setVisaPdv(BigDecimal visaPdv) { this.visaPdv = visaPdv; }
	public BigDecimal getNizaOsnovica() { return nizaOsnovica; }
	public void setNizaOsnovica(BigDecimal nizaOsnovica) { this.nizaOsnovica = nizaOsnovica; }
	public BigDecimal getNizaPdv() { return nizaPdv; }
	public void setNizaPdv(BigDecimal nizaPdv) { this.nizaPdv = nizaPdv; }
}
