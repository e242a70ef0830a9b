/*
 * Lists the bank-statement formats offered for import; XmlIzvodLoader, the only one, reads each
 * izvod element into an IzvodBanke and each of its transakcija elements into a
 * TransakcijaIzvodaBanke linked back to that statement.
 */
package rs.evvinor.prostoKnjigovodstvo.engine.izvod;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The formats a bank statement can be imported from. The one format here is plain XML:
 * {@code <izvodi><izvod racun=".." broj=".." datum="yyyy-mm-dd"><transakcija id=".." racun=".."
 * naziv=".." iznos="1200.00" smer="U|I" opis=".."/>...</izvod>...</izvodi>} (smer U: in, I: out).
 */
public class IzvodLoaderManager {

	/**
	 * A new list with new loader instances is built on every call.
	 */
	public static List<IzvodLoader> getIzvodLoaderList() {
		List<IzvodLoader> list = new ArrayList<IzvodLoader>();
		list.add(new XmlIzvodLoader());
		return list;
	}

	static class XmlIzvodLoader implements IzvodLoader {

		@Override
		public List<IzvodBanke> loadIzvodList(File f) throws Exception {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External entities and external DTD loading are switched off, so the parser does not
			// fetch anything the file names.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = dbf.newDocumentBuilder().parse(f);
			List<IzvodBanke> izvodi = new ArrayList<IzvodBanke>();
			// Statements are found at any depth under the root, in document order.
			NodeList nl = doc.getDocumentElement().getElementsByTagName("izvod");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				IzvodBanke izvod = new IzvodBanke();
				izvod.setBrRacuna(e.getAttribute("racun"));
				izvod.setBroj(e.getAttribute("broj"));
				// datum must be yyyy-mm-dd; a missing attribute reads as "" and Date.valueOf
				// throws, which ends the whole load.
				izvod.setDatum(Date.valueOf(e.getAttribute("datum")));
				// Only the transactions nested under this izvod element are read.
				NodeList tl = e.getElementsByTagName("transakcija");
				for (int j = 0; j < tl.getLength(); j++) {
					Element te = (Element) tl.item(j);
					TransakcijaIzvodaBanke t = new TransakcijaIzvodaBanke();
					t.setIdTransakcije(te.getAttribute("id"));
					t.setBrRacuna(te.getAttribute("racun"));
					t.setNaziv(te.getAttribute("naziv"));
					t.setOpis(te.getAttribute("opis"));
					// An empty or non-numeric iznos throws NumberFormatException out of the load.
					t.setIznos(new BigDecimal(te.getAttribute("iznos")));
					// Only smer I (any case) marks an outgoing transaction; a missing or other
					// value counts as incoming.
					t.setUlaz(!"I".equalsIgnoreCase(te.getAttribute("smer")));
					t.setDatum(izvod.getDatum());
					// addTransakcija sets the back-link, which getIdTransakcijeFormatiran needs to
					// prefix the statement's account.
					izvod.addTransakcija(t);
				}
				izvodi.add(izvod);
			}
			return izvodi;
		}

		@Override
		public String toString() {
			return "XML izvod";
		}
	}
}
