/*
 * A plain holder with one field per amount, the document type and a storno flag, each with its own
 * getter and setter. It does no arithmetic, checking or copying of its own, so each amount reads
 * back as the very object last set. Nothing ties the fields together: a setter changes only its
 * own field, and no amount here is derived from the others.
 */
package rs.evvinor.core;

import java.math.BigDecimal;

/**
 * The amounts of one document row of the KEP and KEPU books, from which RuleKep and RuleKepu
 * work out the row's zaduženje, razduženje and uplata.
 */
public class KepuElementiDokumenta {

	/**
	 * Null until set; nothing here checks it against the amounts filled in.
	 */
	private String tipDokumenta;
	/**
	 * Every BigDecimal field starts as null rather than BigDecimal.ZERO. Code that adds or
	 * compares these amounts must handle one that was never set, or it fails with a
	 * NullPointerException.
	 */
	private BigDecimal iznosBezPdviRabata;
	private BigDecimal iznosUkupno;
	private BigDecimal pdv;
	private BigDecimal rabat;
	/**
	 * Defaults to false, so a row counts as storno only once setStorno(true) has been called.
	 */
	private boolean storno;
	private BigDecimal prodajnaBezPdvIRabata;
	private BigDecimal popisRazlikaViskaIManjka;
	private BigDecimal otpis;
	private BigDecimal iznosNivelacije;
	private BigDecimal iznosMagacinIzlazUlaz;
	private BigDecimal fakturaBezPoreza;
	/**
	 * Razduzenje and zaduzenje are plain slots like the rest. Nothing in this class computes them
	 * from the other amounts, so they hold whatever the caller last stored.
	 */
	private BigDecimal razduzenje;
	private BigDecimal zaduzenje;
	private BigDecimal osnovicaRoba;
	private BigDecimal osnovicaUsluge;
	private BigDecimal konsignacijaIznosBezPoreza;
	private BigDecimal izvestajUsluge;
	private BigDecimal nabavnaVrednost;

	public String getTipDokumenta() {
		return tipDokumenta;
	}

	public void setTipDokumenta(String tipDokumenta) {
		this.tipDokumenta = tipDokumenta;
	}

	public BigDecimal getIznosBezPdviRabata() {
		return iznosBezPdviRabata;
	}

	/**
	 * Stores the reference it is given. Since BigDecimal is immutable, sharing it with the caller
	 * cannot change this amount later.
	 */
	public void setiznosBezPdviRabata(BigDecimal iznosBezPdviRabata) {
		this.iznosBezPdviRabata = iznosBezPdviRabata;
	}

	public BigDecimal getIznosUkupno() {
		return iznosUkupno;
	}

	public void setIznosUkupno(BigDecimal iznosUkupno) {
		this.iznosUkupno = iznosUkupno;
	}

	public BigDecimal getPdv() {
		return pdv;
	}

	public void setPdv(BigDecimal pdv) {
		this.pdv = pdv;
	}

	public BigDecimal getRabat() {
		return rabat;
	}

	public void setRabat(BigDecimal rabat) {
		this.rabat = rabat;
	}

	/**
	 * Named isStorno rather than getStorno, the usual form for a boolean property.
	 */
	public boolean isStorno() {
		return storno;
	}

	public void setStorno(boolean storno) {
		this.storno = storno;
	}

	public BigDecimal getProdajnaBezPdvIRabata() {
		return prodajnaBezPdvIRabata;
	}

	public void setProdajnaBezPdvIRabata(BigDecimal prodajnaBezPdvIRabata) {
		this.prodajnaBezPdvIRabata = prodajnaBezPdvIRabata;
	}

	public BigDecimal getPopisRazlikaViskaIManjka() {
		return popisRazlikaViskaIManjka;
	}

	public void setPopisRazlikaViskaIManjka(BigDecimal popisRazlikaViskaIManjka) {
		this.popisRazlikaViskaIManjka = popisRazlikaViskaIManjka;
	}

	public BigDecimal getOtpis() {
		return otpis;
	}

	public void setOtpis(BigDecimal otpis) {
		this.otpis = otpis;
	}

	public BigDecimal getIznosNivelacije() {
		return iznosNivelacije;
	}

	public void setIznosNivelacije(BigDecimal iznosNivelacije) {
		this.iznosNivelacije = iznosNivelacije;
	}

	public BigDecimal getIznosMagacinIzlazUlaz() {
		return iznosMagacinIzlazUlaz;
	}

	public void setiznosMagacinIzlazUlaz(BigDecimal iznosMagacinIzlazUlaz) {
		this.iznosMagacinIzlazUlaz = iznosMagacinIzlazUlaz;
	}

	public BigDecimal getFakturaBezPoreza() {
		return fakturaBezPoreza;
	}

	public void setFakturaBezPoreza(BigDecimal fakturaBezPoreza) {
		this.fakturaBezPoreza = fakturaBezPoreza;
	}

	public BigDecimal getRazduzenje() {
		return razduzenje;
	}

	public void setRazduzenje(BigDecimal razduzenje) {
		this.razduzenje = razduzenje;
	}

	public BigDecimal getZaduzenje() {
		return zaduzenje;
	}

	public void setZaduzenje(BigDecimal zaduzenje) {
		this.zaduzenje = zaduzenje;
	}

	public BigDecimal getOsnovicaRoba() {
		return osnovicaRoba;
	}

	public void setOsnovicaRoba(BigDecimal osnovicaRoba) {
		this.osnovicaRoba = osnovicaRoba;
	}

	public BigDecimal getOsnovicaUsluge() {
		return osnovicaUsluge;
	}

	public void setOsnovicaUsluge(BigDecimal osnovicaUsluge) {
		this.osnovicaUsluge = osnovicaUsluge;
	}

	public BigDecimal getKonsignacijaIznosBezPoreza() {
		return konsignacijaIznosBezPoreza;
	}

	public void setKonsignacijaIznosBEzPoreza(BigDecimal konsignacijaIznosBezPoreza) {
		this.konsignacijaIznosBezPoreza = konsignacijaIznosBezPoreza;
	}

	public BigDecimal getIzvestajUsluge() {
		return izvestajUsluge;
	}

	public void setIzvestajUsluge(BigDecimal izvestajUsluge) {
		this.izvestajUsluge = izvestajUsluge;
	}

	public BigDecimal getNabavnaVrednost() {
		return nabavnaVrednost;
	}

	public void setNabavnaVrednost(BigDecimal nabavnaVrednost) {
		this.nabavnaVrednost = nabavnaVrednost;
	}
}
