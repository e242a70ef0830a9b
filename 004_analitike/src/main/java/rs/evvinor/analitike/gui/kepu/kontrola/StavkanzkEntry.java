package rs.evvinor.analitike.gui.kepu.kontrola;

import java.math.BigDecimal;

/**
 * One journal-order row (stavkanzk) of a document, as the control compares it with the document's
 * KEPU row: the document, its debit and credit, and the row's description.
 */
public class StavkanzkEntry {

	private Integer idDok;
	private BigDecimal duguje;
	private BigDecimal potrazuje;
	private String opis;

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public BigDecimal getDuguje() {
		return duguje;
	}

	public void setDuguje(BigDecimal duguje) {
		this.duguje = duguje;
	}

	public BigDecimal getPotrazuje() {
		return potrazuje;
	}

	public void setPotrazuje(BigDecimal potrazuje) {
		this.potrazuje = potrazuje;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}
}
