/*
 * Pairs one article record with one stock-list record that share a product code, so both can be
 * shown side by side in one table row. getValues and getColumnNames give fourteen matching
 * positions, the first seven from the article and the last seven from the stock record.
 * existStanje tells whether the stock side carries a given code.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista.importListe;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Artikal;

@Entity
public class LagerLista implements Serializable, PzEntity{

	
	/**
	 * Both relations join on the same sfrProizvod column and neither inserts nor updates it, so
	 * that column's value alone links the article to its stock record.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="sfrProizvod", nullable=false, insertable=false, updatable=false)
	private Artikal artikal;
	
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="sfrProizvod", nullable=false, insertable=false, updatable=false)
	private LagerListaStanje lgStanje;
		
	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}

	public LagerListaStanje getLgStanje() {
		return lgStanje;
	}

	public void setLgStanje(LagerListaStanje lgStanje) {
		this.lgStanje = lgStanje;
	}

	

	/**
	 * A missing side yields empty strings in its seven positions, so a row without a match still
	 * has fourteen cells.
	 */
	public Object[] getValues(){
		return new Object[]{
			artikal == null? "" : artikal.getSfrProizvod(),
			artikal == null? "" : artikal.getNaziv(),
			artikal == null? "" : artikal.getJedMere(),
			artikal == null? "" : artikal.getKolicina(),
			artikal == null? "" : artikal.getTarifnaGrupa("PDV").getOznTarGr(),
			artikal == null? "" : artikal.getRobnagrupa().getOznRobGr(),
			artikal == null? "" : artikal.getCenaBazna(),
			
			lgStanje == null? "" : lgStanje.getSfrProizvod(),
			lgStanje == null? "" : lgStanje.getNaziv(),
			lgStanje == null? "" : lgStanje.getJm(),
			lgStanje == null? "" : lgStanje.getKolicina(),
			lgStanje == null? "" : lgStanje.getOznTarGr(),
			lgStanje == null? "" : lgStanje.getOznRobGr(),
			lgStanje == null? "" : lgStanje.getCena()
		};
	}
	public String[] getColumnNames() {
		return new String[]{
		          "Šifra-F",
				  "Naziv-F", 
				  "JM-F" , 
				  "Kolicina-F", 
				  "Tg-F", 
				  "Rg-F", 
				  "Cena-F",
				  
				  "Šifra-S", 
				  "Naziv-S", 
				  "JM-S",
				  "Kolicina-S",
				  "Tg-S" , 
				  "Rg-S", 
				  "Cena-S"};
	}

	/**
	 * False when there is no stock record or when its code differs from sifra.
	 */
	public boolean existStanje(String sifra) {
		
		if(lgStanje != null && lgStanje.getSfrProizvod().equals(sifra))
			return true;
		
		return false;
	}

		
}
