/*
 * Computes interest over a set of documents. Each document whose type is in
 * Settings.obracunKamateDokumenta is treated as an invoice and paired with the payments that share
 * its document mark and have a type in Settings.obracunKamateUplateKupac. Each invoice, with the
 * rates and the date range, goes to its own ObracunKamateFaktura. The item lists from all invoices
 * are then joined into one display list, and their interest is summed into ukupnaKamata. All the
 * work is done in the constructor, so the getters only return results already computed.
 */
package rs.evvinor.analitike.gui.komitenti.obracunKamate;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import rs.evvinor.analitike.gui.Settings;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Kamatnastopa;

public class ObracunKamate {

	private Vector<PzDokument> dokumenta;
	private Vector<ObracunKamateFaktura> obracunKamateFakture;
	private List<ObracunKamateFakturaStavka> obracunKamateFaktureStavke; 
	
	private Vector<Kamatnastopa> kamStope;
	private Date krajnjiDatum;
	private Date pocetniDatum;
	
	private Integer metod;
	private BigDecimal ukupnaKamata=BigDecimal.ZERO;
	
	
	/**
	 * Any exception from an invoice calculation, such as a month with no defined rate, escapes
	 * from this constructor.
	 */
	public ObracunKamate(Vector<PzDokument> dokumenta,Vector<Kamatnastopa> kamStope,Date krajnjiDatum,Date pocetniDatum,Integer metod) throws Exception
	{
		this.dokumenta=dokumenta;
		this.kamStope=kamStope;
		this.krajnjiDatum=krajnjiDatum;
		this.pocetniDatum=pocetniDatum;
		obracunKamateFakture=new Vector<ObracunKamateFaktura>();
		this.metod=metod;
		// Must run after stvoriListuFaktura, because it reads obracunKamateFakture.
		stvoriListuFaktura();
		popuniListuStavkiZaPrikaz();
		
	}
	
	private void stvoriListuFaktura() throws Exception
	{
		for(int i=0; i < dokumenta.size();i++)
		{
			PzDokument dokument=dokumenta.get(i);
			if(Settings.obracunKamateDokumenta.contains(dokument.getTip()))
			{
				Vector<PzDokument> uplate=uzmiUplateZaFakturu(dokument);
				// The payment that brings the balance to zero or below sets the closing date; if
				// no payment does, the result is null.
				Date datumDoKogSeRacuna=datumKadaJeFakturaZatvorena(dokument, dokumenta);
				// Passed on even when null. ObracunKamateFaktura then starts from the invoice
				// value date, and otherwise uses the later of the two dates.
				Date datumOdKogSeRacuna=pocetniDatum;
				// Interest never runs past krajnjiDatum. For example, an invoice closed on 20
				// March with an end date of 10 March is counted up to 10 March.
				if(datumDoKogSeRacuna==null || datumDoKogSeRacuna.after(krajnjiDatum)) 
				{
					datumDoKogSeRacuna=krajnjiDatum;
				}
				ObracunKamateFaktura obracunKamateFaktura=new ObracunKamateFaktura(dokument, uplate, kamStope, datumDoKogSeRacuna, metod,datumOdKogSeRacuna);
				
				obracunKamateFakture.add(obracunKamateFaktura);
			}
			
		}
	}
	/**
	 * Uzmi sve uplate za tekuću fakturu
	 * @param faktura
	 * @return
	 */
	private Vector<PzDokument> uzmiUplateZaFakturu(PzDokument faktura)
	{
		Vector<PzDokument> uplate=new Vector<PzDokument>();
		for(int i=0;i<dokumenta.size();i++)
		{
			// Matching uses the document mark within the same input list, so an invoice counts as
			// its own payment only if its type is also a payment type.
			if(dokumenta.get(i).getOznDokumenta().equals(faktura.getOznDokumenta()) 
					&& Settings.obracunKamateUplateKupac.contains(dokumenta.get(i).getTip())
				)
			{
				uplate.add(dokumenta.get(i));
			}
		}
		return uplate;
		
	}
	private void popuniListuStavkiZaPrikaz()
	{
		obracunKamateFaktureStavke=new Vector<ObracunKamateFakturaStavka>();
		for(int i=0;i<obracunKamateFakture.size();i++)
		{
			
			obracunKamateFaktureStavke.addAll(obracunKamateFakture.get(i).getListaStavki());
			// The total starts at zero, so with no invoices it stays zero.
			ukupnaKamata=ukupnaKamata.add(obracunKamateFakture.get(i).getUkupnaKamata());
		}
		
	}
	
	
	
	private Date datumKadaJeFakturaZatvorena(PzDokument dokument,Vector<PzDokument> dokumentaiUplate)
	{
		// Payments are subtracted in list order, not by date. For example, an amount of 100 with
		// payments of 60 and then 50 returns the date of the 50 payment.
		BigDecimal iznos=dokument.getIznos();
		Vector<PzDokument> uplate =uzmiUplateZaFakturu(dokument);
		for(int i=0;i<uplate.size();i++)
			{
			iznos=iznos.subtract(uplate.get(i).getIznos());
			// doubleValue is used only to test the sign.
			if(iznos.doubleValue()<=0)	return uplate.get(i).getDatum();
			}
		
		return null;
	}
	
	
	
	
	
	public List<ObracunKamateFakturaStavka> getListaStavki()
	{
		return obracunKamateFaktureStavke;
	}

	public void printInfo()
	{
		for(int i=0; i < obracunKamateFakture.size();i++)
			{
			obracunKamateFakture.get(i).printstatus();
			}
		
		
	}
	
	public BigDecimal getUkupnaKamata()
	{
		return ukupnaKamata;
	}

	public void setUkupnaKamata(BigDecimal ukupnaKamata) {
		this.ukupnaKamata = ukupnaKamata;
	}
}
