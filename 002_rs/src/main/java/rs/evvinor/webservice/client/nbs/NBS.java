/*
 * Fetches currencies, exchange rates, companies and their bank accounts from the National Bank of
 * Serbia web services, and turns the XML replies into the application's entity objects. Every
 * public fetch method follows the same path: build a SOAP proxy, call it, repeat the call once if
 * it throws, encode the returned XML string as UTF-8, unmarshal it with JAXB into a generated
 * data-set class, and copy its rows onto Valuta, Kurs, Komitent or Tekuciracun objects. The static
 * initializer installs the certificate for webservices.nbs.rs when the class loads. The currency
 * codes that getValute stores are what getKurs later needs. Only getKomitenti opens an
 * EntityManager, and it uses it just for lookups.
 */
package rs.evvinor.webservice.client.nbs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

import rs.nbs.communicationoffice.CompanyAccountXmlServiceSoapProxy;
import rs.nbs.communicationoffice.CoreXmlServiceSoapProxy;
import rs.nbs.communicationoffice.ExchangeRateXmlServiceSoapProxy;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Email;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Kurs;
import rs.evvinor.db.entity.KursPK;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.db.entity.Tipemaila;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.util.CertUtil;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.webservice.client.nbs.jaxb.companyAccountDataSet.CompanyAccountDataSet;
import rs.evvinor.webservice.client.nbs.jaxb.companyAccountDataSet.CompanyAccountDataSet.CompanyAccount;
import rs.evvinor.webservice.client.nbs.jaxb.companyDataSet.CompanyDataSet;
import rs.evvinor.webservice.client.nbs.jaxb.companyDataSet.CompanyDataSet.Company;
import rs.evvinor.webservice.client.nbs.jaxb.currencyDataSet.CurrencyDataSet;
import rs.evvinor.webservice.client.nbs.jaxb.currencyDataSet.CurrencyDataSet.Currency;
import rs.evvinor.webservice.client.nbs.jaxb.exchangeRateDataSet.ExchangeRateDataSet;
import rs.evvinor.webservice.client.nbs.jaxb.exchangeRateDataSet.ExchangeRateDataSet.ExchangeRate;

/** Klasa NBS definiše metode za preuzimanje komitenta, valuta, kurseva,računa ...
 */
public class NBS {

	/**
	 * Value of the tip argument of getTekuciRacuni(String, Object) that selects a search by
	 * registration number; the value must then be an Integer.
	 */
	public static String TIP_MATICNI_BROJ = "MAT_BROJ";
	/**
	 * Value of the tip argument that selects a search by PIB; the value must then be a String.
	 */
	public static String TIP_PIB = "PIB";
	
	static {
		try {		  
			// This runs once, at class load, before any service call. A failure goes to the
			// exception handler and is not rethrown, so the class still loads and the methods can
			// still be called.
			CertUtil.installCert("webservices.nbs.rs",null);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(e);
		}
	}
	
	/** Vraća listu Kurs objekata, <i>kurs</i> se raspakuje iz <i>ExchangeRate</i> objekta koji
	 * vraća <i>getExchangeRateByCurrency</i> metod Web servisa Naradne Banke Srbije.
	 * */	
	public static List<Kurs> getKurs(java.util.Date datOd, java.util.Date datDo, Valuta valuta)
	throws NBSException, RemoteException, JAXBException, ParseException{
		
		// Only currencies that carry a service code can be queried, and getValute is what sets
		// that code. Any other currency ends here with an NBSException whose message is meant for
		// the user.
		if(valuta.getKodValuta()==null){
			throw new NBSException("Valuta "+valuta.getNaziv()+" nije automatski preuzeta iz sistema Naradne banke Srbije, "+
					"\npa za nju nije moguće automatski preuzeti kurs.");
		}
		
		ExchangeRateXmlServiceSoapProxy proxy = new ExchangeRateXmlServiceSoapProxy();
		String response = null;
		try{
			// Both dates go to the service as yyyyMMdd strings through formatDate. If the repeated
			// call also fails, its RemoteException reaches the caller.
			response = proxy.getExchangeRateByCurrency(valuta.getKodValuta(), formatDate(datOd), formatDate(datDo), 3);
		}catch(RemoteException e){		
			// još jedan pokušaj
			response = proxy.getExchangeRateByCurrency(valuta.getKodValuta(), formatDate(datOd), formatDate(datDo), 3);
		}
		
		// If UTF-8 were unsupported, is would stay null. Every JVM must support UTF-8, so in
		// practice this catch is never reached.
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(response.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();		
		} 			

		
		// A new JAXBContext is built on every call. Nothing is cached between calls.
		JAXBContext jc = JAXBContext.newInstance(ExchangeRateDataSet.class);
		Unmarshaller u = jc.createUnmarshaller();
		
		ExchangeRateDataSet erds = (ExchangeRateDataSet)u.unmarshal(is);
		List<Kurs> kurs = new ArrayList<Kurs>();
		
		//u slučaju da nema kursa
		if(erds.getExchangeRate().size()>0){
			
			// Each service row covers a span from getDate to getDateTo, while the local table
			// holds one Kurs per day, so each row is expanded into one record per day.
			for (ExchangeRate er:erds.getExchangeRate()){			
				java.sql.Date date = parseDate(er.getDate());
				java.sql.Date dateTo = parseDate(er.getDateTo());
				// The end of the span is clamped to datDo, so no record is produced after the
				// requested end date even when a row's span runs past it.
				if(dateTo.compareTo(datDo)>0) dateTo = new java.sql.Date(datDo.getTime());
				//broj zapisa u web servisu je različit od broja zapisa u lokalnoj bazi 
				int n = PzDateUtility.subtract(dateTo,date);	
				// With n as the difference reported by PzDateUtility.subtract, the loop makes n+1
				// records at day offsets 0 to n from the start date, so both ends of the span are
				// included.
				for(int i=0; i<n+1; i++){
					Kurs k = createKurs(valuta, er);
					// createKurs sets the key date to the row's start date; this line replaces it
					// with the day for the current offset.
					k.getId().setDatum(PzDateUtility.add(date, i));
					kurs.add(k);
				}
			}
			
			// When the service returns no rows, both branches return the same empty list.
			return kurs;
		}else{
			return kurs;
		}
	}

	/** Preuzima kursnu listu u određenom datumu*/
	public static List<ExchangeRate> getKursnaLista(java.util.Date datum)
	throws RemoteException, JAXBException, ParseException {
		
		// Unlike getKurs, this returns the raw ExchangeRate rows for one date and does not convert
		// them into Kurs objects.
		ExchangeRateXmlServiceSoapProxy proxy = new ExchangeRateXmlServiceSoapProxy();
		String response = null;
		try{
			response = proxy.getExchangeRateByDate(formatDate(datum), 3);
		}catch(RemoteException e){		
			// još jedan pokušaj
			response = proxy.getExchangeRateByDate(formatDate(datum), 3);
		}
		
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(response.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();		
		} 			


		JAXBContext jc = JAXBContext.newInstance(ExchangeRateDataSet.class);
		Unmarshaller u = jc.createUnmarshaller();

		ExchangeRateDataSet erds = (ExchangeRateDataSet)u.unmarshal(is);
		return erds.getExchangeRate();
	}

	/**
	 *  Vraća listu objekata tipa Valuta koji sadrže podatke o valutama
	 * */
	public static List<Valuta> getValute()
	throws JAXBException, ParserConfigurationException, RemoteException {
		
		CoreXmlServiceSoapProxy proxy = new CoreXmlServiceSoapProxy();		
		String response = null;
		try{
			// Every argument of getCurrency is passed as null.
			response = proxy.getCurrency(null, null, null, null);
		}catch(RemoteException e){			
			// još jedan pokušaj
			response = proxy.getCurrency(null, null, null, null);
		}		

		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(response.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();		
		} 			

		JAXBContext jc = JAXBContext.newInstance(CurrencyDataSet.class);
		Unmarshaller u = jc.createUnmarshaller();

		CurrencyDataSet cds = (CurrencyDataSet)u.unmarshal(is);
		List<Valuta> valute = new ArrayList<Valuta>();
		
		//u slučaju da nema valuta
		if(cds.getCurrency().size() > 0){
			
			for (Iterator<Currency> i = cds.getCurrency().iterator(); i.hasNext();){
				Currency c = i.next();
				Valuta valuta = new Valuta();
				valuta.setAuto(1);//1 označava da dolazi iz Web servisa	
				// This service code is the field that getKurs requires to be non-null before it
				// can fetch rates for the currency.
				valuta.setKodValuta(c.getCurrencyCode());
				valuta.setOznValuta(c.getCurrencyCodeAlfaChar());
				valuta.setZemlja(c.getCountryNameSerLat());		
				valuta.setNaziv(c.getCurrencyNameSerLat());								
				valute.add(valuta);
			}
			
			return valute;
		}else{
			return valute;
		}
		
	}
	
	/** Preuzima komitenta i njegove banke  pomoću getCompanyAccount iz servisa  https://webservices.nbs.rs/CommunicationOfficeService1_1/CompanyAccountXmlService.asmx?WSDL<br><br>
	 * <i>nationalIdentificationNumber</i> - Matični broj komitenta<br>
	 * <i>taxIdentificationNumber</i> - PIB komitenta<br>
	 * <i>city</i> - Mesto u kojem je registrovana firma komitenta<br>
	 * */
	public static List<Komitent> getKomitentRacun(Integer mbr, String pib, String naziv, String grad)
	throws RemoteException, JAXBException {
		
		CompanyAccountXmlServiceSoapProxy proxy = new CompanyAccountXmlServiceSoapProxy();
		String response = null;
		try{
			// Unlike the other methods, this repeats the call after any Exception, not only after
			// a RemoteException. An exception from the second attempt propagates to the caller.
			response = proxy.getCompanyAccount(mbr, pib, 0, 0, 0, naziv, grad, 0, 0);
		}catch(Exception e){			
			// još jedan pokušaj
			response = proxy.getCompanyAccount(mbr, pib, 0, 0, 0, naziv, grad, 0, 0);
		}

		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(response.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();		
		} 			

		JAXBContext jc = JAXBContext.newInstance(CompanyAccountDataSet.class);
		Unmarshaller u = jc.createUnmarshaller();

		CompanyAccountDataSet cads = (CompanyAccountDataSet)u.unmarshal(is);
		List<Komitent> komitenti = new Vector<Komitent>();
		Komitent k = null;
		// Only the first row supplies the company fields. Every row becomes an account attached to
		// that single Komitent, so the list returned holds at most one element.
		if(cads.getCompanyAccount()!=null && cads.getCompanyAccount().size()>0){
			
			CompanyAccount ca = cads.getCompanyAccount().get(0);			
			k = new Komitent();
			
			k.setNaziv(ca.getCompanyName());
			k.setAdresa(ca.getAddress());
			k.setDomaciKomitent((short)1);
			k.setSrbija((short)1);
			k.setGrad(ca.getCity());
			// The registration number is turned into a string and passed through
			// PzEntityUtil.strZero with a length of 8.
			k.setMatBroj(PzEntityUtil.strZero(""+ca.getNationalIdentificationNumber(), 8));
			k.setPib(ca.getTaxIdentificationNumber()!=null ? ca.getTaxIdentificationNumber().trim() : null);
			// This reply is not read for a postal code, so the postal code is set to an empty
			// string.
			k.setPostBroj("");
			k.setOpis(ca.getActivityName());
			k.setObveznikPDV((short)1);
			k.setSfrKomitent("NBS");
			
			List<Tekuciracun> trlist = new Vector<Tekuciracun>();
			for (Iterator<CompanyAccount> i = cads.getCompanyAccount().iterator(); i.hasNext();){
				CompanyAccount ca1 = i.next();
				Tekuciracun tr = new Tekuciracun();				
				// Each account keeps a back-reference to the new Komitent, which ties the two
				// together as one object graph.
				tr.setKomitent(k);
				tr.setBrRacuna(ca1.getAccount());
				tr.setBanka(ca1.getBankName());
				tr.setPodrazumevani((short)0);
				trlist.add(tr);
			}
			
			k.setTekuciracuns(trlist);			
			komitenti.add(k);
			return komitenti;
		}else{
			//vraća praznu listu
			return komitenti;
		}
		
	}	
	
	/** Vraća listu objekata tipa Tekuciracun kupca: njegove račune i pripadajuće banke.<br>
	 * <i>k</i> objekat tipa Komitent - kupca.<br><br>
	 * U slučaju da postoji mogućnost preuzimanja, vraća se lista objekata tipa Tekuciracun, 
	 * a u suprotnom se baca <b>PzInfoException</b>.
	 * */
	public static List<Tekuciracun> getTekuciRacuni(Komitent k)
		throws RemoteException, JAXBException, PzInfoException {
		
		if (k==null) throw new IllegalArgumentException("Prosleđeni komitent ne može biti null");
		List<Tekuciracun> trlist = new Vector<Tekuciracun>();
		
		//koristi se PIB, ako komitent nema PIB, koristi se matični broj
		if(k.getPib()!=null && !k.getPib().equals("") && !k.getPib().equals("0")){
			trlist = getTekuciRacuni(TIP_PIB, k.getPib());
		}else if(k.getMatBroj()!=null && !k.getMatBroj().equals("") && !k.getMatBroj().equals("0")){
			// Integer.valueOf throws NumberFormatException if the stored registration number is
			// not purely numeric; leading zeros are dropped, so "08012345" is sent as 8012345.
			trlist = getTekuciRacuni(TIP_MATICNI_BROJ, Integer.valueOf(k.getMatBroj()));	
		}else{			 
			throw new PzInfoException("Da bi preuzimanje bilo moguće, komitent mora "
					+"imati ili PIB ili matični broj, ili oba.");
		}			
		
		return trlist;
		
	}
	
	/** Vraća listu račun/banka koja odgovara određenom PIB-u ili matičnom broju<br>
	 * <i>tip</i> - jedna od konstanti klase NBS koja označava da li se koristi matični broj ili PIB<br>
	 * <i>value</i> - vrednost koja se prosleđuje web servisu u zavisnosti od toga
	 * da li se posmatra PIB ili matični broj
	 * */
	public static List<Tekuciracun> getTekuciRacuni(String tip, Object value)
		throws RemoteException, JAXBException {
		
		String pib = null;
		// The criterion that is not used stays at its default: pib null, or registration number 0.
		Integer matBroj = new Integer(0);
		
		// The tip check uses equals, so any string equal to one of the constants works. A value of
		// the wrong type fails with ClassCastException.
		if(tip.equals(NBS.TIP_MATICNI_BROJ)){
			matBroj = (Integer)value;
		}else if(tip.equals(NBS.TIP_PIB)){	
			pib = (String)value;
		}else {
			throw new IllegalArgumentException("Nedozvoljena vrednost parametra tip!");
		}
		
		CompanyAccountXmlServiceSoapProxy proxy = 
			new CompanyAccountXmlServiceSoapProxy();
		String response = null;
		try{
			response = proxy.getCompanyAccount(matBroj, pib, 0, 0, 0, null, null, 0, 0);
		}catch(RemoteException e){			
			// još jedan pokušaj
			response = proxy.getCompanyAccount(matBroj, pib, 0, 0, 0, null, null, 0, 0);
		}
				
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(response.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();		
		} 			

		JAXBContext jc = JAXBContext.newInstance(CompanyAccountDataSet.class);
		Unmarshaller u = jc.createUnmarshaller();

		CompanyAccountDataSet cads = (CompanyAccountDataSet)u.unmarshal(is);
		
		List<Tekuciracun> trlist = new Vector<Tekuciracun>();
		// Unlike getKomitentRacun, these accounts get no Komitent reference; the caller has to
		// attach them.
		for (Iterator<CompanyAccount> i = cads.getCompanyAccount().iterator(); i.hasNext();){
			CompanyAccount ca1 = i.next();
			Tekuciracun tr = new Tekuciracun();				
			tr.setBrRacuna(ca1.getAccount());
			tr.setBanka(ca1.getBankName());
			tr.setPodrazumevani((short)0);
			trlist.add(tr);
		}
		
		return trlist;
	}
	
	/** Vraća listu komitenata*/
	public static List<Komitent> getKomitenti(Integer mbr, Integer pib, String naziv, String grad)
	throws RemoteException, JAXBException {		

		CoreXmlServiceSoapProxy proxy = new CoreXmlServiceSoapProxy();
		String response = null;
		try{
			response = proxy.getCompany(null, 0, naziv, grad, mbr, pib, 0,0);
		}catch(RemoteException e){			
			// još jedan pokušaj
			response = proxy.getCompany(null, 0, naziv, grad, mbr, pib, 0,0);
		}

		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(response.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();		
		} 			

		JAXBContext jc = JAXBContext.newInstance(CompanyDataSet.class);
		Unmarshaller u = jc.createUnmarshaller();

		CompanyDataSet cds = (CompanyDataSet)u.unmarshal(is);
		List<Komitent> komitenti = new Vector<Komitent>();
		Komitent k = null;
		// A missing or empty company list returns before any EntityManager is opened.
		if(cds.getCompany()!=null){
			if(cds.getCompany().size()==0) return komitenti;
		}else{			
			return komitenti;
		}
		
		// The EntityManager is used only for find lookups and is closed in finally; nothing is
		// persisted here.
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		try{
			for(Iterator<Company> i = cds.getCompany().iterator(); i.hasNext();){
				Company c = i.next();
				k = new Komitent();

				k.setOpis(c.getName());
				
				// The short name is used as the name when it is non-empty, otherwise the full
				// name; the description always holds the full name.
				k.setNaziv(!StringUtils.isEmpty(c.getShortName()) 
						? c.getShortName() : c.getName());
				
				k.setAdresa(c.getAddress());
				// A company is marked domestic when its country is null or 0, and foreign for any
				// other country value.
				k.setDomaciKomitent((short)(
						(c.getCountry()!=null && c.getCountry().intValue()!=0) ? 0 : 1));
				k.setGrad(c.getCity()!=null ? c.getCity().trim() : "");
				k.setMatBroj(PzEntityUtil.strZero(c.getNationalIdentificationNumber()+"",8));
				k.setPib(""+c.getTaxIdentificationNumber());
				k.setPostBroj(c.getPostalCode()!=null ? ""+c.getPostalCode() : "");
				k.setSfrKomitent("NBS");
				k.setTelefoni(c.getPhone());
				k.setTip(0);
				k.setEmail(c.getEmail());
				k.setObveznikPDV((short)1);
				// An Email entity is created only when the address is not already found by key, so
				// an address that is already stored is not added a second time. Its type is looked
				// up by key 1.
				if(c.getEmail()!=null && !c.getEmail().equals("")
						&& em.find(Email.class, c.getEmail())==null){
					k.setEmails(new Vector<Email>());
					Email e = new Email();
					Tipemaila tipEmaila = em.find(Tipemaila.class, 1);
					e.setTipEmaila(tipEmaila);
					e.setAdresa(c.getEmail());
					k.getEmails().add(e);
				}
				
				short kosovo = 0;			
				/** komitent iz regiona Kosova se ne označava kao komitent iz Srbije */
				if(c.getRegion()!=null && c.getRegion().toLowerCase().indexOf("kosov")!=-1) kosovo = 1;
				k.setSrbija((short)(kosovo==0 ? 1 : 0));		

				komitenti.add(k);				
			}
			
			return komitenti;
		}finally{
			em.close();
		}
		
	}	

	/**
	 * Formatira datum u obliku yyyyMMdd
	 */
	private static String formatDate(java.util.Date d){
		// A new SimpleDateFormat is created on each call because instances of that class are not
		// safe to share between threads. A date becomes eight digits, year first.
		DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(d);
	}
	
	/**
	 * Vraća datum dobijen iz String-a u obliku dd.MM.yyyy
	 */
	private static java.sql.Date parseDate(String date)
	throws ParseException{
		// The service's day.month.year strings become java.sql.Date values. A string that does not
		// match the pattern throws ParseException.
		return new java.sql.Date(new SimpleDateFormat("dd.MM.yyyy").parse(date).getTime());
		
	}

	/**
	 * The key is made of the currency's alphabetic code and the row's start date. Only the unit
	 * and the middle rate are copied, and auto is set to 1 to mark a record taken from the
	 * service.
	 */
	private static Kurs createKurs(Valuta valuta, ExchangeRate er)
	throws ParseException{
		Kurs k = new Kurs();
		KursPK id = new KursPK();
		id.setOznValuta(valuta.getOznValuta());
		id.setDatum(parseDate(er.getDate()));
		k.setId(id);
		k.setValuta(valuta);
		k.setAuto(1);
		k.setJedinica(er.getUnit());
		k.setSrednji(er.getMiddleRate());
		return k;
	}

	
	public static void main(String args[]) throws 
	JAXBException, SAXException, IOException, ParserConfigurationException, NBSException, ParseException, InterruptedException {
		
		// Calls getValute twice and discards both results.
		getValute();
		getValute();
		
	}
}
