/*
 * Builds a consignment document from a list. A generic transformer creates the header and its
 * lines, and then each line is checked and priced. Stock rows for the work unit are loaded by one
 * query. They give the name, price and location for products the unit already holds, while other
 * products take their name, price and unit from the list entry. The document type parameter
 * decides whether the source price is net or gross, and the other price is derived from the
 * product's PDV rate. Header totals are added up line by line.
 */
package util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.evvinor.core.transformation.DefaultDokumentTransformer;
import rs.evvinor.core.transformation.TransformationException;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkonsignacija;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Konsignacija;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzMathUtility;

public class PzKonsignacijeUtil {

	/**
	 * Key for the Radnajedinica in the parameters map; it must be present, since its full name is
	 * read for the receiving-unit field.
	 */
	public static final String PARAMETER_RJ = "RJ";
	/**
	 * Key for the document type string, which is stored on the header and decides how prices are
	 * split into net and gross.
	 */
	public static final String PARAMETER_TIP = "TIP_DOKUMENTA";

	/**
	 * Throws TransformationException on a duplicated product or a non-positive quantity.
	 */
	public static PzDokument toKonsignacija(Lista l, HashMap<String, Object> parameters, EntityManager em)
			throws Exception {
		Radnajedinica rj = (Radnajedinica) parameters.get(PARAMETER_RJ);
		Konsignacija kons = null;

		DefaultDokumentTransformer ddt = new DefaultDokumentTransformer(Konsignacija.class,
				Artikalkonsignacija.class);
		kons = (Konsignacija) ddt.toDokument(l, parameters, em);
		// A new document starts not cancelled, unarchived, unposted and dated today.
		kons.setStorno(0);
		kons.setArhiviran((short) 0);
		kons.setTip((String) parameters.get(PARAMETER_TIP));
		kons.setRadnajedinica(rj);
		kons.setDatum((PzDateUtility.getCurrentDate()));
		kons.setProknjizen((short) 0);

		// Totals start at zero because the loop adds each line's rounded amounts to them.
		kons.setProcRabata(0.0);
		kons.setIznosBezPoreza(new BigDecimal(0));
		kons.setIznosSaPorezom(new BigDecimal(0));
		kons.setPdvIznos(new BigDecimal(0));

		kons.setRjUlaz(rj.getPunNaziv());
		// Stanja artikala iz liste za datu radnu jedinicu
		List<Object[]> stanja = getStanja(rj, l, em);
		
		for (Artikalkonsignacija artikal : kons.getArtikalkonsignacijas()) {

			// Rejects a product code that the document counts more than once, since the lookups
			// below return only the first match.
			if (kons.getCountArtikal(artikal.getId().getSfrProizvod()) > 1) {
				throw new TransformationException(
						"Greška! Artikal " + artikal.getId().getSfrProizvod() + " se nalazi u listi dva ili više puta");
			}

			// findKolicina returns 0 for a code absent from the list, so a missing entry fails
			// here just as a zero or negative quantity does.
			if (Double.valueOf(findKolicina(l, artikal.getId().getSfrProizvod())) <= 0) {
				throw new TransformationException("Greška! Količina ne može biti 0!");
			}
			artikal.setKolicina(findKolicina(l, artikal.getId().getSfrProizvod()));
			// A null in column 0 means the work unit has no stock row for this product.
			if (findValue(stanja, artikal.getId().getSfrProizvod(), 0) == null) {
				// IF - Ako NE postoji record u BP-u
				artikal.setNaziv(findArtikal(l, artikal.getId().getSfrProizvod()).getNaziv());
				Double cena = findArtikal(l, artikal.getId().getSfrProizvod()).getCena().doubleValue();
				Artikal art = PzEntityManager.find(Artikal.class, artikal.getId().getSfrProizvod());
				Double stopaPDV = art.getTarifnaGrupa("PDV").getStopa();
				// Only the receipt type treats the list price as net: a price of 100 at 20% PDV
				// gives gross 120, while other types treat 100 as gross and derive net 83.33.
				if (parameters.get(PARAMETER_TIP).equals("KONSIGNACIJA_PRIJEM_V")) {
					// IF - Ako se radi o prijemu
					artikal.setCenaBezPoreza(findArtikal(l, artikal.getId().getSfrProizvod()).getCena().doubleValue());
					artikal.setCenaSaPorezom(cena * (1 + stopaPDV / 100));
				} else {
					// Else - samo se preuzima cena iz liste
					artikal.setCenaSaPorezom(findArtikal(l, artikal.getId().getSfrProizvod()).getCena().doubleValue());
					artikal.setCenaBezPoreza(cena / (1 + stopaPDV / 100));
				}

				artikal.setProcRabata(0.0);
				artikal.setJm(findArtikal(l, artikal.getId().getSfrProizvod()).getJm());

				// Else - Ako POSTOJI zapis u BP-u
			} else {
				artikal.setNaziv((String) findValue(stanja, artikal.getId().getSfrProizvod(), 1));
				Double cena = ((Double) findValue(stanja, artikal.getId().getSfrProizvod(), 3));
				Artikal art = PzEntityManager.find(Artikal.class, artikal.getId().getSfrProizvod());
				Double stopaPDV = art.getTarifnaGrupa("PDV").getStopa();
				// Here both the receipt and return types read the stored column 3 price (prodCena)
				// as net; any other type reads it as gross.
				if (!(parameters.get(PARAMETER_TIP).equals("KONSIGNACIJA_PRIJEM_V") || parameters.get(PARAMETER_TIP).equals("KONSIGNACIJA_POVRATNICA_V"))) {
					// IF - Ako se ne radi o prijemu ni povratnici
					artikal.setCenaSaPorezom(((Double) findValue(stanja, artikal.getId().getSfrProizvod(), 3)));
					artikal.setCenaBezPoreza(cena / (1 + stopaPDV / 100));

				} else {
					// Else - cena koja je u bp, Bez poreza!
					artikal.setCenaBezPoreza(((Double) findValue(stanja, artikal.getId().getSfrProizvod(), 3)));
					artikal.setCenaSaPorezom(cena * (1 + stopaPDV / 100));
				}

				artikal.setProcRabata(0.0);
				// The unit of measure comes from the Artikal record here, not from the list entry
				// as in the other branch.
				artikal.setJm(art.getJedMere());
				artikal.setLokacija(findLokacija(stanja, artikal.getId().getSfrProizvod()));
			}
			artikal.setKonsignacija(kons); // Bidirectional
			// Each line amount is rounded by PzMathUtility before it is added, so the totals are
			// sums of rounded line values.
			kons.setIznosBezPoreza(kons.getIznosBezPoreza().add(PzMathUtility.roundToBigDecimal(artikal.getKolicina() * artikal.getCenaBezPoreza())));
			kons.setIznosSaPorezom(kons.getIznosSaPorezom().add(PzMathUtility.roundToBigDecimal(artikal.getKolicina() * artikal.getCenaSaPorezom())));
			// PDV is recomputed from the running totals after every line, so after the loop it
			// equals the gross total minus the net total.
			kons.setPdvIznos(kons.getIznosSaPorezom().subtract(kons.getIznosBezPoreza()));
		}

		return kons;

	}

	@SuppressWarnings("unchecked")
	private static List<Object[]> getStanja(Radnajedinica rj, Lista l, EntityManager em) {
		// Callers read the results by index, so the column order matters: 0 sfrProizvod, 1 naziv,
		// 2 prosNabCena, 3 prodCena, 4 to 6 stalaza, nivo and paleta.
		Query q = em.createQuery(
				"SELECT s.id.sfrProizvod, s.artikal.naziv, s.prosNabCena, s.prodCena, s.stalaza, s.nivo, s.paleta FROM Stanje s WHERE s.radnajedinica=:rj AND s.id.sfrProizvod IN (SELECT al.sfrProizvod FROM Artikallista al WHERE al.id.idLista=:idLista)");
		q.setParameter("rj", rj);
		q.setParameter("idLista", l.getIdLista());
		return q.getResultList();
	}

	private static String findLokacija(List<Object[]> stanja, String sfrProizvod) {
		String res = null;
		for (Object[] stanje : stanja) {
			if (stanje[0].equals(sfrProizvod)) {
				// The location is the three fields joined with no separator.
				res = (String) stanje[4] + (String) stanje[5] + (String) stanje[6];
				break;
			}
		}
		return res;
	}

	/**
	 * Returns column i of the first row whose code matches, or null when no row matches.
	 */
	private static Object findValue(List<Object[]> stanja, String sfrProizvod, int i) {
		Object res = null;
		for (Object[] stanje : stanja) {
			if (stanje[0].equals(sfrProizvod)) {
				res = stanje[i];
				break;
			}
		}
		return res;
	}

	/**
	 * Returns the first matching entry's quantity, or 0 when no entry matches.
	 */
	private static double findKolicina(Lista l, String sfrProizvod) {
		double res = 0D;
		for (Artikallista al : l.getArtikallistas()) {
			if (al.getSfrProizvod().equals(sfrProizvod)) {
				res = al.getKolicina();
				break;
			}
		}
		return res;
	}

	/**
	 * Returns the first list entry with this code, or null when there is none.
	 */
	private static Artikallista findArtikal(Lista l, String sfrProizvod) {
		Artikallista res = null;
		for (Artikallista al : l.getArtikallistas()) {
			if (al.getSfrProizvod().equals(sfrProizvod)) {
				res = al;
				break;
			}
		}
		return res;
	}

}
