/*
 * Entity stored in table opstidokument under discriminator GARNITURA, adding a set number,
 * quantity, name, two prices and a code to the general document's columns.
 */
package rs.evvinor.db.entity;


import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * The assembly of a set of articles, in table opstidokument.
 */
@Entity
@DiscriminatorValue("GARNITURA")
public class Garnitura extends Opstidokument {

	private static final long serialVersionUID = 1L;

	/**
	 * The set number is an Integer column; nothing here assigns or checks it.
	 */
	@Column(name = "brojgarniture")
	private Integer brojGarniture;

	@Column(name = "kolicina")
	private Double kolicina;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "prnccena")
	private Double prncCena;

	@Column(name = "prodcena")
	private Double prodCena;

	@Column(name = "sifra")
	private String sifra;

	public Garnitura() {
	}

	public Integer getBrojGarniture() {
		return brojGarniture;
	}

	public void setBrojGarniture(Integer brojGarniture) {
		this.brojGarniture = brojGarniture;
	}

	public Double getKolicina() {
		return kolicina;
	}

	/**
	 * The setters for kolicina, prncCena and prodCena take a primitive double, so they can never
	 * store null. The getters return Double and give null for a column loaded empty.
	 */
	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public Double getPrncCena() {
		return prncCena;
	}

	public void setPrncCena(double prncCena) {
		this.prncCena = prncCena;
	}

	public Double getProdCena() {
		return prodCena;
	}

	public void setProdCena(double prodCena) {
		this.prodCena = prodCena;
	}

	public String getSifra() {
		return sifra;
	}

	public void setSifra(String sifra) {
		this.sifra = sifra;
	}
}
