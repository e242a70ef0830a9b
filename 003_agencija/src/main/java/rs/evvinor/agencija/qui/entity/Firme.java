package rs.evvinor.agencija.qui.entity;

import java.util.List;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Firma;

/**
 * A year of the agency with its client firms: a node of the firms' tree.
 */
public class Firme implements PzEntity {

	private static final long serialVersionUID = 1L;
	private int godina;
	private List<Firma> firmas;

	public int getGodina() {
		return godina;
	}

	public void setGodina(int godina) {
		this.godina = godina;
	}

	public List<Firma> getFirmas() {
		return firmas;
	}

	public void setFirmas(List<Firma> firmas) {
		this.firmas = firmas;
	}
}
