/*
 * Splits the interest period of one invoice into items, one per rate period, and computes interest
 * on the outstanding balance of each item. The constructor first fixes the start and end as day,
 * month and year integers. It then builds items month by month from the rate table, splits items
 * at each payment date, and has each item recompute its coefficient for the chosen method. After
 * that it runs the balance and interest pass and drops items that cover zero days. This order is
 * required: payments split items by their day ranges, and the interest pass needs the
 * coefficients.
 */
package rs.evvinor.analitike.gui.komitenti.obracunKamate;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Kamatnastopa;

public class ObracunKamateFaktura {
	
	private Vector<ObracunKamateFakturaStavka> listaStavkiZaFakturu;
	private Vector<Kamatnastopa> kamStope;
	private PzDokument dokument;
	private Vector<PzDokument> uplate;
	/**
	 * Period bounds as calendar integers, with months from 1 to 12, derived once in the
	 * constructor.
	 */
	private int krajnjiDan,
			krajnjiMesec, 
			krajnjiGodina,
			pocetniDan,
			pocetniMesec,
			pocetniGodina;
	private Integer metod;
	private boolean kamataNaKamatu=false;
	private BigDecimal ukupnaKamata=BigDecimal.ZERO;
	
	
	
	private SimpleDateFormat simpleDateformatgodina;
	private SimpleDateFormat simpleDateformatMesec;
	private SimpleDateFormat simpleDateformatDan;
	
	
	/**
	 * 
	 * @param dokument
	 * @param uplateZaFakturu
	 * @param kamStopa
	 * @param krajnjiDatum
	 * @param metod
	 * @param pocetniDatum
	 * @throws Exception
	 */
	public ObracunKamateFaktura(PzDokument dokument,Vector<PzDokument> uplateZaFakturu,Vector<Kamatnastopa> kamStopa,Date krajnjiDatum,Integer metod,Date pocetniDatum) throws Exception
	{
		this.dokument=dokument;
		this.kamStope=kamStopa;
		this.uplate=uplateZaFakturu;
		simpleDateformatgodina=new SimpleDateFormat("yyyy");
		simpleDateformatMesec=new SimpleDateFormat("MM");
		simpleDateformatDan=new SimpleDateFormat("dd");
		
		krajnjiDan=Integer.parseInt(simpleDateformatDan.format(krajnjiDatum));
		krajnjiMesec=Integer.parseInt(simpleDateformatMesec.format(krajnjiDatum));
		krajnjiGodina=Integer.parseInt(simpleDateformatgodina.format(krajnjiDatum));
		
		// The start is the later of pocetniDatum and the value date. For example, a start of 1
		// March with a value date of 15 March starts on 15 March; a null start always uses the
		// value date.
		if(pocetniDatum==null)
			{
			pocetniDan=Integer.parseInt(simpleDateformatDan.format(dokument.getDatValute()));
			pocetniMesec=Integer.parseInt(simpleDateformatMesec.format(dokument.getDatValute()));
			pocetniGodina=Integer.parseInt(simpleDateformatgodina.format(dokument.getDatValute()));
			}
		else
		{
 			
 			if(pocetniDatum.after(dokument.getDatValute()))
				{
				pocetniDan=Integer.parseInt(simpleDateformatDan.format(pocetniDatum));
				pocetniMesec=Integer.parseInt(simpleDateformatMesec.format(pocetniDatum));
				pocetniGodina=Integer.parseInt(simpleDateformatgodina.format(pocetniDatum));
				}
 			else
 			{
 				pocetniDan=Integer.parseInt(simpleDateformatDan.format(dokument.getDatValute()));
				pocetniMesec=Integer.parseInt(simpleDateformatMesec.format(dokument.getDatValute()));
				pocetniGodina=Integer.parseInt(simpleDateformatgodina.format(dokument.getDatValute()));
				
 			}
		}
		
		
		listaStavkiZaFakturu=new Vector<ObracunKamateFakturaStavka>();
		stvoriListuStavki();
		ubaciUplate(uplateZaFakturu);
		
		preracunajKoeficjente(metod);
		
		
		preracunajKamatu();
		
		//uklanjanje stavki bez dana
		for(int i=0; i<listaStavkiZaFakturu.size();i++)
		{
			
			if( listaStavkiZaFakturu.get(i).getBrojDana() == 0)
			{
			listaStavkiZaFakturu.remove(i);
			// After a removal the later items shift left, so i steps back to check the item that
			// moved into slot i.
			i--;
			}
		}
		
	}
	
 	/**
 	 * Napuniti listu stavki
 	 */
	
	private boolean stvoriListuStavki() throws Exception
	{
		
		ObracunKamateFakturaStavka stavka=null;
		int tempMesec=pocetniMesec;
		int tempGodina=pocetniGodina;
		
		// Calendar months are zero-based, hence pocetniMesec-1. The day is fixed at 1 so that
		// stepping through months never meets a day that the next month lacks.
		Calendar cal = new GregorianCalendar(pocetniGodina,pocetniMesec-1,1);
		
		// An end month before the start month gives no items.
		if(krajnjiGodina<pocetniGodina || (krajnjiGodina==pocetniGodina && krajnjiMesec<pocetniMesec))
			return true;
		
		// Walks month by month from the start month up to and including the end month, and returns
		// once the end month is done.
		while(true)
		{
			tempGodina=cal.get(Calendar.YEAR);
			tempMesec=cal.get(Calendar.MONTH)+1;
			Vector<Kamatnastopa> temp=uzmiKamatneStopeZaMesec(tempMesec,tempGodina);
			if(temp==null)
				{
				// Every month in the range needs at least one rate entry, or the whole calculation
				// fails with this message.
				throw new Exception("Za mesec "+tempMesec+" godina "+tempGodina+" ne postoji definisana kamatna stopa");
				}
			for(int i=0;i<temp.size();i++)
			{
				// Rate periods in the end month that begin after the end day are skipped, as are
				// periods in the start month that end before the start day. Every other period of
				// the month becomes an item. For example, with a start day of 15 and periods 1-14
				// and 15-31, only 15-31 is kept.
				if(
						(
								//period u krajnjem mesecu koji pocinje posle krajnjeg dana
								(temp.get(i).getId().getMesec() == krajnjiMesec && temp.get(i).getId().getGodina() == krajnjiGodina && temp.get(i).getId().getPocetni() > krajnjiDan) 
								|| 
								//period u pocetnom mesecu koji se zavrsava pre pocetnog dana
								(temp.get(i).getId().getMesec() == pocetniMesec && temp.get(i).getId().getGodina() == pocetniGodina && temp.get(i).getId().getKrajnji() < pocetniDan) 
								)
				
			  	)
				{
				}
				else
				{stavka=new ObracunKamateFakturaStavka(temp.get(i));
				stavka.setBrojFakture(dokument.getOznDokumenta());
				// Each item carries the invoice amount minus its storno amount, and
				// preracunajKamatu uses the first item's value as the starting base.
				stavka.setIznosFakture(dokument.getIznos().subtract(dokument.getStornoIznos()));
				stavka.setDatumDospeca(dokument.getDatum());
				stavka.setDatumValute(dokument.getDatValute());
				listaStavkiZaFakturu.add(stavka);}
				
				
				
				
			}
			if(krajnjiGodina==tempGodina && krajnjiMesec == tempMesec)
				{
				
				if(listaStavkiZaFakturu.size()==0 || listaStavkiZaFakturu == null)
					{
					}
				else {
					// The first item is clipped to start at pocetniDan and the last to end at
					// krajnjiDan, so partial first and last months count only the days they cover.
					listaStavkiZaFakturu.get(0).setOdDana(pocetniDan);
					listaStavkiZaFakturu.get(listaStavkiZaFakturu.size()-1).setDoDana(krajnjiDan);
					}
				return true;
				}
			
			// Rolling MONTH from December wraps to January without changing the year, so the year
			// is rolled first when the current month is December.
			if(tempMesec-1==11)
			cal.roll(Calendar.YEAR, true);
			cal.roll(Calendar.MONTH, true);
			
		}
		
		
		
	}
	
	private void ubaciUplate(Vector<PzDokument> uplate)
	{
		// Payments are inserted one at a time, and a later payment can split an item that an
		// earlier payment already produced.
		for(int i=0;i<uplate.size();i++)
		{
			ubaciUplatu(uplate.get(i));
		}
	}
	
	private void ubaciUplatu(PzDokument uplata)
	{
		int danUplate=Integer.parseInt(simpleDateformatDan.format(uplata.getDatum()));
		int mesecUplata=Integer.parseInt(simpleDateformatMesec.format(uplata.getDatum()));
		int godinaUplate=Integer.parseInt(simpleDateformatgodina.format(uplata.getDatum()));
		ObracunKamateFakturaStavka stavka;
		//Da li je uplata unutar perioda?
		for(int i=0;i<listaStavkiZaFakturu.size();i++)
		{
			stavka=listaStavkiZaFakturu.get(i);
			// The payment day must fall inside an item's day range in the same month and year; a
			// payment that matches no item leaves the list unchanged.
			if(mesecUplata==stavka.getMesec() && godinaUplate==stavka.getGodina() && stavka.getOdDana()<=danUplate && stavka.getDoDana()>=danUplate)
				{
					ObracunKamateFakturaStavka stavkaTemp=stavka.clone();
					stavkaTemp.setIznosUplate(uplata.getIznos());
					// The existing item ends on the payment day, and its clone starts the next day
					// and carries the payment, so the balance drops from the day after. For
					// example, an item 1-31 with a payment on the 10th becomes 1-10 and 11-31.
					stavka.setDoDana(danUplate);
					stavkaTemp.setOdDana(danUplate+1);
					listaStavkiZaFakturu.add(i+1, stavkaTemp);
					// Only the first matching item is split.
					break;
				}
			
		}
		
	}
	
	
	/**
	 * Metod koji vraća sve stope koje se odnose na zadati mesec i godinu
	 * @param mesec
	 * @param godina
	 * @return
	 */
	public Vector<Kamatnastopa> uzmiKamatneStopeZaMesec(int mesec,int godina)
	{
		// Returns null rather than an empty vector when the month has no rates, and
		// stvoriListuStavki depends on that to raise its error.
		Vector<Kamatnastopa> temp=new Vector<Kamatnastopa>();
		for(int i=0;i<kamStope.size();i++)
		{
		Kamatnastopa kamstopa=kamStope.get(i);
		
			if(kamstopa.getId().getMesec()==mesec && kamstopa.getId().getGodina()==godina)
			{
				temp.add(kamStope.get(i));
			}
		}
		
		if(temp.size()==0)
		return null;
		else return temp;
	}
	
	private void preracunajKamatu()
	{
		BigDecimal kamata=BigDecimal.ZERO;
		
		// With no items there is no interest, and ukupnaKamata stays zero.
		if(listaStavkiZaFakturu.size()==0) return;
		
		BigDecimal osnovica=listaStavkiZaFakturu.get(0).getIznosFakture();
		
		for(int i=0;i<listaStavkiZaFakturu.size();i++)
			{
				ObracunKamateFakturaStavka stavka=listaStavkiZaFakturu.get(i);
				
				// The balance runs down cumulatively: each item's payment is subtracted before its
				// interest is computed. For example, with a base of 1000 and payments of 0 and 300
				// on the first two items, the bases are 1000 and 700.
				osnovica=osnovica.subtract(stavka.getIznosUplate());
				stavka.setOsnovica(osnovica);
				// Interest per item is the base times the coefficient, with no rounding here.
				kamata=osnovica.multiply(stavka.getKoeficijent());
				ukupnaKamata=ukupnaKamata.add(kamata);
				stavka.setKamata(kamata);
				
			}
		
	}
	
	
	
	/**
	 * Preracunaj koeficjente prema metodi
	 * @param metod
	 */
	private void preracunajKoeficjente(Integer metod)
	{
		// Must run before preracunajKamatu, which reads each item's coefficient.
		for(int i=0;i<listaStavkiZaFakturu.size();i++)
		{
			ObracunKamateFakturaStavka stavka=listaStavkiZaFakturu.get(i);
			stavka.preracunajKoeficijente(metod);
		}
		
	}
	
	public Vector<ObracunKamateFakturaStavka> getListaStavki()
	{
		return 	listaStavkiZaFakturu;
	}
	
	/**
	* Ispisuje rezultate metode.
	 */
	public void printstatus()
	{
		// The header row is printed once, taken from the first item.
		if(listaStavkiZaFakturu!=null && !listaStavkiZaFakturu.isEmpty()) listaStavkiZaFakturu.get(0).printInfoHeader();
		
		for(int i=0;i<listaStavkiZaFakturu.size();i++)
		{
			listaStavkiZaFakturu.get(i).printInfo();
		}
	}

	public BigDecimal getUkupnaKamata() {
		return ukupnaKamata;
	}

	public void setUkupnaKamata(BigDecimal ukupnaKamata) {
		this.ukupnaKamata = ukupnaKamata;
	}
	

}
