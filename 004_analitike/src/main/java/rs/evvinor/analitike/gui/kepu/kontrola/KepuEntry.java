/*
 * Holds one row for the kontrola table: an idDok, opis, datum, zaduzenje and razduzenje taken from
 * the caller's list, plus a linked StavkanzkEntry. getValues and getColumnNames expose these as a
 * seven-column row.
 */
package rs.evvinor.analitike.gui.kepu.kontrola;

import java.math.BigDecimal;
import java.sql.Date;

import rs.evvinor.db.PzEntity;

public class KepuEntry implements PzEntity {

	private Integer idDok;
	private String opis;
	private Date datum;
	private BigDecimal zaduzenje;
	private BigDecimal razduzenje;
	
	/**
	 * This is the Stavkanzk row the entry is compared with. KontrolaUtil.traziGresku sets it on
	 * every entry it returns.
	 */
	private StavkanzkEntry stavkanzk;

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public BigDecimal getZaduzenje() {
		return zaduzenje;
	}

	public void setZaduzenje(BigDecimal zaduzenje) {
		this.zaduzenje = zaduzenje;
	}

	public BigDecimal getRazduzenje() {
		return razduzenje;
	}

	public void setRazduzenje(BigDecimal razduzenje) {
		this.razduzenje = razduzenje;
	}

	public StavkanzkEntry getStavkanzk() {
		return stavkanzk;
	}

	public void setStavkanzk(StavkanzkEntry stavkanzk) {
		this.stavkanzk = stavkanzk;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	/**
	 * The values line up index by index with getColumnNames. The last three come from stavkanzk,
	 * so stavkanzk must be set before this is called. Entries that KontrolaUtil builds from a
	 * Stavkanzk row alone have only stavkanzk set, so their first four cells are null.
	 */
	public Object[] getValues() {
		return new Object[] { idDok, datum, zaduzenje, razduzenje, stavkanzk.getOpis(), stavkanzk.getDuguje(), stavkanzk.getPotrazuje() };
	}

	public String[] getColumnNames() {
		return new String[] { "ID", "Datum", "Zaduzenje", "Razduzenje", "Opis", "Duguje", "Potrazuje" };
	}

}
