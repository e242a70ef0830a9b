/*
 * Holds one row of a compensation proposal: the proposed amount, a customer-or-supplier string, a
 * document mark, a date and a value date, each reached through plain getters and setters.
 */
package rs.evvinor.analitike.gui.komitenti.predlogKompenzacije;

import java.math.BigDecimal;
import java.sql.Date;

import rs.evvinor.db.PzEntity;

public class PredlogKompenzacijeEntity implements PzEntity {

	/**
	 * The amount starts at zero and the text fields start empty, while both dates stay null until
	 * they are set.
	 */
	BigDecimal iznosPredlog = BigDecimal.ZERO;
	String kupacDobavljac = "";
	String oznDokumenta = "";
	Date datum;
	Date datumValute;
	
	public Date getDatumValute() {
		return datumValute;
	}

	public void setDatumValute(Date datumValute) {
		this.datumValute = datumValute;
	}

	public String getOznDokumenta() {
		return oznDokumenta;
	}

	public void setOznDokumenta(String oznDokumenta) {
		this.oznDokumenta = oznDokumenta;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public BigDecimal getIznosPredlog() {
		return iznosPredlog;
	}

	public void setIznosPredlog(BigDecimal iznos) {
		this.iznosPredlog = iznos;
	}

	public String getKupacDobavljac() {
		return kupacDobavljac;
	}

	public void setKupacDobavljac(String kupacDobavljac) {
		this.kupacDobavljac = kupacDobavljac;
	}

	/**
	 * This method and getColumnNames both return null, so the row's data is reached only through
	 * the getters and not through these PzEntity methods.
	 */
	@Override
	public Object[] getValues() {
		return null;
	}

	@Override
	public String[] getColumnNames() {
		return null;
	}
}
