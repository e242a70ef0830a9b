/*
 * Holds one stock-list line as a JPA entity: product code, name, unit, quantity, tax-group mark,
 * goods-group mark and price. These are read and set through plain getters and setters.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista.importListe;

import java.io.Serializable;

import javax.persistence.Entity;

import rs.evvinor.db.PzEntity;

@Entity
public class LagerListaStanje implements Serializable, PzEntity{

	private String sfrProizvod;
	private String naziv;
	private String jm;
	private double kolicina;
	private String oznTarGr;
	private String oznRobGr;
	private double cena;
	
	
    
	@Override
	public Object[] getValues() {
		return null;
	}

	@Override
	public String[] getColumnNames() {
		return null;
	}

	/**
	 * JPA needs a no-argument constructor to build the entity when loading it.
	 */
	public LagerListaStanje() {
	}
	
	/**
	 * Parameter order differs from field order: the goods group comes before the tax group, and
	 * both come before quantity. So a call with (code, name, unit, "RG", "TG", 5, 12.5) stores
	 * "RG" as oznRobGr and 5 as kolicina.
	 */
	public LagerListaStanje(String sfrProizvod, String naziv, String jm,
			String oznRobGr, String oznTarGr, double kolicina, double cena) {
		this.sfrProizvod = sfrProizvod;
		this.naziv = naziv;
		this.jm = jm;
		this.oznRobGr = oznRobGr;
		this.oznTarGr = oznTarGr;
		this.kolicina = kolicina;
		this.cena = cena;
	}
	
	public String getSfrProizvod() {
		return sfrProizvod;
	}
	public void setSfrProizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}
	public String getNaziv() {
		return naziv;
	}
	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
	public String getJm() {
		return jm;
	}
	public void setJm(String jm) {
		this.jm = jm;
	}
	public double getKolicina() {
		return kolicina;
	}
	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}
	public String getOznTarGr() {
		return oznTarGr;
	}
	public void setOznTarGr(String oznTarGr) {
		this.oznTarGr = oznTarGr;
	}
	public String getOznRobGr() {
		return oznRobGr;
	}
	public void setOznRobGr(String oznRobGr) {
		this.oznRobGr = oznRobGr;
	}
	public double getCena() {
		return cena;
	}
	public void setCena(double cena) {
		this.cena = cena;
	}
}
