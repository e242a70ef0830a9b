package rs.evvinor.analitike.util;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.analitike.gui.artikli.kartica.PzDialogPojedinacnaKartica;
import rs.evvinor.analitike.gui.komitenti.PzDialogKarticaKomitenata;
import rs.evvinor.core.transformation.DefaultDokumentTransformer;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Popis;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class AnalitikaUtil {
	
	public static final String PARAMETER_RJ_ULAZ = "ULAZNA_RJ";
	public static final String PARAMETER_TIP = "TIP_DOKUMENTA";
	public static final String PARAMETER_IZBOR = "IZBOR";
	
	/**
	 * Shows the card with a card type chosen by the caller. The EntityManager is closed as soon as
	 * showKarticaArtikla returns.
	 */
	public static void karticaArtikla(PzDialog parent, Artikal art, Radnajedinica r, String tipKartice) {
		try {
			EntityManager em = PzEntityManagerFactory.getInstance().createEm();
			try {
				PzDialogPojedinacnaKartica.showKarticaArtikla(parent, art, r, tipKartice, em);
			} finally {
				em.close();
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}
	
	public static void karticaArtikla(PzDialog parent, String sfrProizvod, String oznOgranak, String oznRj, String tipKartice) {
		try {
			EntityManager em = PzEntityManagerFactory.getInstance().createEm();
			try {
				// Both lookups use the same EntityManager that is handed to the dialog. The unit
				// is found by its composite key of branch code and unit code.
				PzDialogPojedinacnaKartica.showKarticaArtikla(parent, em.find(Artikal.class, sfrProizvod), em.find(Radnajedinica.class, new RadnajedinicaPK(oznOgranak, oznRj)), tipKartice, em);
			} finally {
				em.close();
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}
	
	public static void karticaArtikla(PzDialog parent, String sfrProizvod, String oznOgranak, String oznRj) {
		try {
			EntityManager em = PzEntityManagerFactory.getInstance().createEm();
			try {
				// The nested overload catches and reports its own exceptions, so this outer catch
				// sees failures from creating, querying or closing the EntityManager.
				karticaArtikla(parent, em.find(Artikal.class, sfrProizvod), em.find(Radnajedinica.class, new RadnajedinicaPK(oznOgranak, oznRj)), em);
			} finally {
				em.close();
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}
	
	/**
	 * Chooses the card type, then shows the card. rj must be non-null with a non-null
	 * getNacinVodjenja. Any exception is reported through the handler rather than thrown.
	 */
	public static void karticaArtikla(PzDialog parent, Artikal art, Radnajedinica rj, EntityManager em) {
		try {
			Vector<String> skupZaIzbor = new Vector<>();
			String prodajna = new String("Prodajna");
			String prosNabavna = new String("Prosečna nabavna");
			skupZaIzbor.add(prodajna);
			skupZaIzbor.add(prosNabavna);
			// Holds "true" when the unit is kept at selling price.
			String poProdajnoj = rj.getNacinVodjenja().equals("PRODAJNA")?"true":"false";
			
			String tipKartice = null;
			// The user picks a price basis only for a unit not kept at selling price whose type
			// starts with "V". For example, a unit with nacinVodjenja "PRODAJNA" goes straight to
			// "PRODAJNA", as does a unit whose type starts with another letter.
			if (poProdajnoj.equals("false") && rj.getTip().startsWith("V")) {
				String izborKartice = PzDialogChoice.showPzDialogChoice(parent, skupZaIzbor);
				// Cancelling the choice dialog shows no card.
				if(izborKartice == null) {
					return;
				}
				if(izborKartice.equals(prodajna)) {
					tipKartice = "PRODAJNA";
				} else if (izborKartice.equals(prosNabavna)) {
					tipKartice = "PROSECNA_NABAVNA";
				}
			} else {
				tipKartice = "PRODAJNA";
			}
			PzDialogPojedinacnaKartica.showKarticaArtikla(parent, art, rj, tipKartice, em);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}

	public static void karticaKomitenta(PzDialog parent, Komitent komitent, byte kupacDobavljac) {
		try {
			PzDialogKarticaKomitenata.showKarticaKomitenta(parent, komitent, kupacDobavljac);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}
	
	public static void karticaKomitenta(PzDialog parent, Komitent komitent) {
		try {
			Vector<String> choices = new Vector<>();
			choices.add("KUPAC");
			choices.add("DOBAVLJAČ");
			String izbor = PzDialogChoice.showPzDialogChoice(parent, choices);
			if(izbor == null) {
				return;
			}
			// Any answer other than "KUPAC" selects the supplier card.
			byte kartica = izbor.equals("KUPAC") ? PzDialogKarticaKomitenata.KARTICA_KUPCA : PzDialogKarticaKomitenata.KARTICA_DOBAVLJACA;
			PzDialogKarticaKomitenata.showKarticaKomitenta(parent, komitent, kartica);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}
	
	public static void karticaKomitenta(PzDialog parent, String sfrKomitent) {
		try {
			Vector<String> choices = new Vector<>();
			choices.add("KUPAC");
			choices.add("DOBAVLJAČ");
			String izbor = PzDialogChoice.showPzDialogChoice(parent, choices);
			if(izbor == null)
				return;
			byte kartica = izbor.equals("KUPAC") ? PzDialogKarticaKomitenata.KARTICA_KUPCA : PzDialogKarticaKomitenata.KARTICA_DOBAVLJACA;
			// The partner is looked up only after the user has chosen, so a cancel skips the
			// lookup.
			PzDialogKarticaKomitenata.showKarticaKomitenta(parent, PzEntityManager.find(Komitent.class, sfrKomitent), kartica);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}

	/**
	 * Opens the partner card dialog with no partner preselected. Unlike the other overloads,
	 * exceptions here are not caught.
	 */
	public static void karticaKomitenta(PzDialog parent) {
		parent.showDialog(PzDialogKarticaKomitenata.class);
	}

	
	/**
	 * Turns a Lista into a Popis through DefaultDokumentTransformer, then overwrites header fields
	 * with defaults: not cancelled, not archived, not posted, zero rebate, zero shortage, surplus,
	 * VAT and value, and today's date from the local clock. PARAMETER_RJ_ULAZ must hold a
	 * Radnajedinica, because its full name is copied into rjUlaz.
	 */
	public static PzDokument toDokumentPOU(Lista lista, HashMap<String, Object> parameters, EntityManager em) throws Exception{
		Radnajedinica rjUlaz = (Radnajedinica)parameters.get(PARAMETER_RJ_ULAZ);
		String izbor = (String)parameters.get(PARAMETER_IZBOR);
		String kolicinaNula = new String("Prazan popis");
		String kolicinaSveIzMagacina = new String("Popis popunjen svim artiklima iz magacina (količina na popisu = 0)");
		String kolicinaPopunjeno = new String("Popis popunjen svim artiklima iz magacina (količina na popisu = knjigovodstvena količina)");
		DefaultDokumentTransformer transformer = new DefaultDokumentTransformer(Popis.class, Artikalopstidokument.class);
		Popis popis = (Popis)transformer.toDokument(lista, parameters, em);
		// Sets a static field of PzEntityUtil, so the document type stays set for other code after
		// this method returns.
		PzEntityUtil.currentType = (String)parameters.get(PARAMETER_TIP);
		popis.setStorno(0);
		popis.setArhiviran((short)0);
		popis.setTip((String)parameters.get(PARAMETER_TIP));
		popis.setRadnajedinica(rjUlaz);
		popis.setDatum(new Date(new java.util.Date().getTime()));
		popis.setProknjizen((short)0);
		popis.setProcRabata(0.00);
		popis.setManjak(new BigDecimal(0));
		popis.setVisak(new BigDecimal(0));
		popis.setPdvIznos(new BigDecimal(0));
		popis.setVrednostPopisa(new BigDecimal(0));
		popis.setRjUlaz(rjUlaz.getPunNaziv());
		return popis;
	}
	
	/**
	 * Sums quantity times selling price over the unit's stock rows with a non-zero, non-null
	 * quantity. Each row is rounded to two decimals before adding: 3 × 1.333 and 2 × 0.125 give
	 * 4.00 + 0.25 = 4.25. With no matching rows SQL SUM yields NULL, so null is returned.
	 */
	public static BigDecimal getLager(String oznRj) {
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		try {
			return (BigDecimal)em.createNativeQuery("SELECT SUM(ROUND(CAST(a.kolicina*a.prodCena AS NUMERIC), 2)) FROM Stanjeartikal a WHERE a.kolicina<>0 AND a.kolicina IS NOT NULL  AND a.oznRj = ?1").setParameter(1, oznRj).getSingleResult();
		} finally {
			em.close();
		}
	}
}
