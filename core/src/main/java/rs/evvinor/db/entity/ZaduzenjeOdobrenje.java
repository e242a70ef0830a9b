package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A debit or credit note to a client, in table opstidokument, with the invoices it covers.
 */
@Entity
@DiscriminatorValue("ZADUZENJE_ODOBRENJE")
public class ZaduzenjeOdobrenje extends Opstidokument {

	private static final long serialVersionUID = 1L;

	@Column(name = "datvalute")
	private Date datValute;

	@Column(name = "printindicator")
	private String printIndicator;

	@Column(name = "rbrdokumenta")
	private Integer rBrDokumenta;

	@Column(name = "vrsta")
	private String vrsta;

	public ZaduzenjeOdobrenje() {
	}

	public Date getDatValute() {
		return datValute;
	}

	public void setDatValute(Date datValute) {
		this.datValute = datValute;
	}

	public String getPrintIndicator() {
		return printIndicator;
	}

	public void setPrintIndicator(String printIndicator) {
		this.printIndicator = printIndicator;
	}

	public Integer getrBrDokumenta() {
		return rBrDokumenta;
	}

	public void setrBrDokumenta(Integer rBrDokumenta) {
		this.rBrDokumenta = rBrDokumenta;
	}

	public String getVrsta() {
		return vrsta;
	}

	public void setVrsta(String vrsta) {
		this.vrsta = vrsta;
	}


	/** A note's amount is its amount with tax (the suppliers' note gives only the latter). */
	@Override
	public void setIznosSaPorezom(BigDecimal iznosSaPorezom) {
		super.setIznosSaPorezom(iznosSaPorezom);
		setIznos(iznosSaPorezom);
	}

	/** Archiving recomputes the totals from the invoices the note covers (PDV from the taxed ones). */
	@Override
	public void adjust() {
		if (getFakturaopstidokuments() == null || getFakturaopstidokuments().isEmpty()) {
			return;
		}
		BigDecimal saPdv = BigDecimal.ZERO;
		BigDecimal pdv = BigDecimal.ZERO;
		for (Fakturaopstidokument fo : getFakturaopstidokuments()) {
			saPdv = saPdv.add(fo.getIznos());
			if ("SA_PDV".equalsIgnoreCase(fo.getPorez()) && fo.getTaksafods() != null) {
				for (Taksafod t : fo.getTaksafods()) {
					pdv = pdv.add(t.getIznos());
				}
			}
		}
		setIznosSaPorezom(saPdv);
		setPdvIznos(pdv);
		setIznosBezPoreza(saPdv.subtract(pdv));
	}

	/**
	 * The row of the customers' notes list, in its columns: print mark, type, number, client, date,
	 * amounts.
	 */
	public Object[] getPregledValues() {
		return new Object[] { getPrintIndicator(), rs.evvinor.globals.TipDokumentConfig.getNameByValue(getTip(), null), getrBrDokumenta(),
				getKomitent() == null ? null : getKomitent().getSfrKomitent(), getKomitent() == null ? null : getKomitent().getNaziv(),
				getDatum(), getIznosBezPoreza(), getPdvIznos(), getIznosSaPorezom() };
	}
}
