package rs.evvinor.reports.util;

/**
 * One tax row of a report: the tariff group, its rate, and the base and tax summed over a
 * document's items.
 */
public class TaksaReport {

	private String oznTarGr;
	private double stopa;
	private double osnovica;
	private double iznos;

	public String getOznTarGr() {
		return oznTarGr;
	}

	public void setOznTarGr(String oznTarGr) {
		this.oznTarGr = oznTarGr;
	}

	public double getStopa() {
		return stopa;
	}

	public void setStopa(double stopa) {
		this.stopa = stopa;
	}

	public double getOsnovica() {
		return osnovica;
	}

	public void setOsnovica(double osnovica) {
		this.osnovica = osnovica;
	}

	public double getIznos() {
		return iznos;
	}

	public void setIznos(double iznos) {
		this.iznos = iznos;
	}
}
