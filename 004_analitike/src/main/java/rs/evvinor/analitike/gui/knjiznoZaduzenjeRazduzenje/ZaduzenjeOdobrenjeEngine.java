/*
 * Archives a ZaduzenjeOdobrenje-style document inside one transaction. It stamps the users, draws
 * a sequence number from a Brojac row keyed ZADUZENJE or ODOBRENJE, assigns an id from the shared
 * DOKUMENT_ID Id_gen row, forms the marking and merges the document. For KUPAC it then creates one
 * Dokument row per linked invoice and moves each Faktura's storno amount; for DOBAVLJAC it moves
 * the linked Kalkulacija's storno amount instead. Helpers repeat parts of this flow for callers
 * that hold their own EntityManager, and they also look up a Kalkulacija, net archived amounts
 * against it and group tax lines. Mode strings are compared case-insensitively, and any parameter
 * other than ZADUZENJE is handled as ODOBRENJE.
 */
package rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Brojac;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaopstidokument;
import rs.evvinor.db.entity.Id_gen;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Taksafod;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.ZaduzenjeOdobrenje;
import rs.evvinor.db.entity.Zapisnik;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.util.PzDateUtility;

public class ZaduzenjeOdobrenjeEngine {
	
	/**
	 * Values of the komitent argument. A value matching neither skips both the invoice and the
	 * Kalkulacija updates during archiving.
	 */
	public static String ZADUZENJE_ODOBRENJE_KUPCI ="KUPAC";
	public static String ZADUZENJE_ODOBRENJE_DOBAVLJACI ="DOBAVLJAC";
	
	/**
	 * Values of the parameter argument that also serve as the Brojac primary keys, so ZADUZENJE
	 * and ODOBRENJE documents are numbered in separate sequences.
	 */
	public static String ZADUZENJE = "ZADUZENJE";
	public static String ODOBRENJE = "ODOBRENJE";
	
	/**
	 * Opens its own EntityManager and runs the whole archive in one transaction, so the counter,
	 * id, document and storno changes commit together. It rolls back on any exception, rethrows
	 * it, and closes the manager if it is still open.
	 */
	public static void arhivirajZaduzenjeOdobrenje(PzDokument dokument, boolean azuriranjeStavki,String parameter, String komitent) throws Exception {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			arhivirajZaduzenjeOdobrenje(dokument, azuriranjeStavki,parameter,komitent, em);
			em.getTransaction().commit();
		} catch (Exception e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			throw e;
		} finally {
			if (em.isOpen()) {
				em.close();
			}
		}
	}

	/**
	 * Works inside the caller's transaction and commits nothing itself. dokumentK must be an
	 * Opstidokument, and also a ZaduzenjeOdobrenje for KUPAC or a Zapisnik for DOBAVLJAC, because
	 * of the casts below.
	 */
	private static void arhivirajZaduzenjeOdobrenje(PzDokument dokumentK, boolean azuriranjeStavki, String parameter, String komitent, EntityManager em) throws Exception {

		// The creating user is set only once and kept when a document is archived again; the
		// finishing user is always the current logged user.
		if (dokumentK.getUserPoc() == null) {
			dokumentK.setUserPoc(em.find(Pzuser.class, PzApplication.getApplication().getSession().getLoggedUser().getPzusername()));
		}
		dokumentK.setUserKraj(em.find(Pzuser.class, PzApplication.getApplication().getSession().getLoggedUser().getPzusername()));
		dokumentK.setCvProdajna((short) 1);

		// A missing counter row is created at zero and persisted, so the first archived document
		// of each kind gets number 1.
		Brojac rBroj = null;
		if(parameter.equalsIgnoreCase(ZADUZENJE)){
			rBroj = em.find(Brojac.class, ZADUZENJE);
			if (rBroj == null) {
				rBroj = new Brojac();
				rBroj.setTip(ZADUZENJE);
				rBroj.setrBroj(0);
				em.persist(rBroj);
			}
		}else {
			rBroj = em.find(Brojac.class, ODOBRENJE);
			if (rBroj == null) {
				rBroj = new Brojac();
				rBroj.setTip(ODOBRENJE);
				rBroj.setrBroj(0);
				em.persist(rBroj);
			}
		}

		// Only a document without an id takes one. A missing DOKUMENT_ID row starts at 1 and is
		// raised before use, so the first id handed out is 2; merge writes the raised value back.
		if (dokumentK.getIdDok() == 0) {
			Id_gen dokId = em.find(Id_gen.class, "DOKUMENT_ID");
			if (dokId == null) {
				dokId = new Id_gen();
				dokId.setIdName("DOKUMENT_ID");
				dokId.setIdVal(1);
			}
			dokId.setIdVal(dokId.getIdVal() + 1);
			em.merge(dokId);
			dokumentK.setIdDok(dokId.getIdVal());
		}

		// The counter is bumped on every archive, including for a document that already had an id;
		// for example, counter 7 gives rBroj 8.
		rBroj.setrBroj(rBroj.getrBroj() + 1);
		dokumentK.setrBroj(rBroj.getrBroj());

		// adjust runs before the archive flag and date are set, and addTaksas runs after; both run
		// only when items are being updated.
		if (azuriranjeStavki) {
			dokumentK.adjust();
		}

		dokumentK.setArhiviran((short) 1);
		dokumentK.setDatArh(PzDateUtility.getCurrentDate());

		if (azuriranjeStavki) {
			dokumentK.addTaksas();
		}

		// updateDokument and the RbrKepu reset are skipped when dokumentK is itself a Dokument.
		if (!(dokumentK instanceof Dokument)) {
			dokumentK.updateDokument(azuriranjeStavki);
		}

		dokumentK.setRbrDok(0);
		if (!(dokumentK instanceof Dokument)) {
			dokumentK.getDokument().setRbrKepu(0);
		}

		// A marking is formed only when none exists. Both branches copy the marking and the
		// Opstidokument message to the underlying Dokument.
		if (dokumentK.getOznDokumenta() == null || dokumentK.getOznDokumenta().length() == 0) {
			dokumentK.formirajOznaku();
			dokumentK.getDokument().setOznDokumenta(dokumentK.getOznDokumenta());
			dokumentK.getDokument().setOpis(((Opstidokument) dokumentK).getPoruka());
		} else {
			dokumentK.getDokument().setOznDokumenta(dokumentK.getOznDokumenta());
			dokumentK.getDokument().setOpis(((Opstidokument) dokumentK).getPoruka());
		}

		em.merge(dokumentK);
		// za svaku fakturu kupca pravi se posebna stavka dokumenta
		if (komitent.equalsIgnoreCase(ZADUZENJE_ODOBRENJE_KUPCI)) {
			for (int i = 0; i < ((ZaduzenjeOdobrenje) dokumentK).getFakturaopstidokuments().size(); i++) {
				// Each item draws the next DOKUMENT_ID value and takes the parent's rBroj, dates,
				// users and original Dokument. From its invoice line it takes the invoice's
				// marking, komitent, unit and the line amount.
				Dokument d = new Dokument();
				if (d.getIdDok() == 0) {
					Id_gen dokId = em.find(Id_gen.class, "DOKUMENT_ID");
					if (dokId == null) {
						dokId = new Id_gen();
						dokId.setIdName("DOKUMENT_ID");
						dokId.setIdVal(1);
					}
					dokId.setIdVal(dokId.getIdVal() + 1);
					em.merge(dokId);
					d.setIdDok(dokId.getIdVal());
					if(parameter.equalsIgnoreCase(ZADUZENJE))
						d.setTip(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA);
					else
						d.setTip(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA);
					d.setOznDokumenta(((ZaduzenjeOdobrenje) dokumentK).getFakturaopstidokuments().get(i).getFaktura().getOznDokumenta());
					d.setDatum(dokumentK.getDatum());
					d.setDatArh(dokumentK.getDatArh());
					d.setIznos(((ZaduzenjeOdobrenje) dokumentK).getFakturaopstidokuments().get(i).getIznos());
					d.setArhiviran((short)1);
					d.setrBroj(dokumentK.getrBroj());
					d.setKomitent(((ZaduzenjeOdobrenje) dokumentK).getFakturaopstidokuments().get(i).getFaktura().getKomitent());
					d.setRadnajedinica(((ZaduzenjeOdobrenje) dokumentK).getFakturaopstidokuments().get(i).getFaktura().getRadnajedinica());
					d.setUserKraj(dokumentK.getUserKraj());
					d.setUserPoc(dokumentK.getUserPoc());
					d.setCvProdajna((short) 1);
					d.setVrsta("N");
					d.setOriginal(dokumentK.getDokument());
					em.merge(d);
				}
			}
		}
		
		// The storno totals change on entities fetched with em.find, which are managed, so the
		// enclosing transaction writes them at commit. ZADUZENJE subtracts and ODOBRENJE adds; for
		// example, storno 100 with a ZADUZENJE of 30 becomes 70. The Kalkulacija id is read
		// through a Zapisnik cast.
		if (komitent.equalsIgnoreCase(ZADUZENJE_ODOBRENJE_DOBAVLJACI)) {
			Kalkulacija kalk = em.find(Kalkulacija.class, ((Zapisnik) dokumentK).getKalkulacijaId());
			if (parameter.equalsIgnoreCase(ZADUZENJE))
				kalk.setStornoIznos(kalk.getStornoIznos().subtract(dokumentK.getIznos()));
			else
				kalk.setStornoIznos(kalk.getStornoIznos().add(dokumentK.getIznos()));
		} else if (komitent.equalsIgnoreCase(ZADUZENJE_ODOBRENJE_KUPCI)) {
			// Each linked invoice's storno moves by its own line amount, not by the document
			// total.
			for (int i = 0; i < ((ZaduzenjeOdobrenje) dokumentK).getFakturaopstidokuments().size(); i++) {
				Faktura fakt = em.find(Faktura.class,((ZaduzenjeOdobrenje) dokumentK).getFakturaopstidokuments().get(i).getFaktura().getIdDok());
				if (parameter.equalsIgnoreCase(ZADUZENJE))
					fakt.setStornoIznos(fakt.getStornoIznos().subtract(((ZaduzenjeOdobrenje) dokumentK).getFakturaopstidokuments().get(i).getIznos()));
				else
					fakt.setStornoIznos(fakt.getStornoIznos().add(((ZaduzenjeOdobrenje) dokumentK).getFakturaopstidokuments().get(i).getIznos()));
			}
		}
	}
	
	/**
	 * Applies the same storno adjustment in the caller's transaction. The direction is chosen by
	 * comparing parameter with the TipDokumentConfig codes KNJIZNO_ZADUZENJE_DOBAVLJACA or
	 * KNJIZNO_ZADUZENJE_KUPCA, not with ZADUZENJE, and any other value adds. The Kalkulacija id is
	 * read through a ZaduzenjeOdobrenje cast here.
	 */
	public static void setOriginalStorno(PzDokument dok, String tipKomitent, String parameter, EntityManager em) {
		if (tipKomitent.equalsIgnoreCase(ZADUZENJE_ODOBRENJE_DOBAVLJACI)) {
			Kalkulacija kalk = em.find(Kalkulacija.class, ((ZaduzenjeOdobrenje) dok).getKalkulacijaId());
			if (parameter.equalsIgnoreCase(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA))
				kalk.setStornoIznos(kalk.getStornoIznos().subtract(dok.getIznos()));
			else
				kalk.setStornoIznos(kalk.getStornoIznos().add(dok.getIznos()));
		} else if (tipKomitent.equalsIgnoreCase(ZADUZENJE_ODOBRENJE_KUPCI)) {
			for (int i = 0; i < ((ZaduzenjeOdobrenje) dok).getFakturaopstidokuments().size(); i++) {
				Faktura fakt = em.find(Faktura.class,((ZaduzenjeOdobrenje) dok).getFakturaopstidokuments().get(i).getFaktura().getIdDok());
				if (parameter.equalsIgnoreCase(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA))
					fakt.setStornoIznos(fakt.getStornoIznos().subtract(((ZaduzenjeOdobrenje) dok).getFakturaopstidokuments().get(i).getIznos()));
				else
					fakt.setStornoIznos(fakt.getStornoIznos().add(((ZaduzenjeOdobrenje) dok).getFakturaopstidokuments().get(i).getIznos()));
			}
		}
	}
	
	/**
	 * Builds a ZaduzenjeOdobrenje item for one invoice line without persisting it. It copies the
	 * parent document's rBrDokumenta into both rBrDokumenta and rBroj, takes the invoice's
	 * marking, komitent and unit along with the line amount, and creates one tax line per
	 * Taksafod.
	 */
	public static PzDokument getStavkaZaduzenja(Fakturaopstidokument fod, EntityManager em, String parameter) {
		ZaduzenjeOdobrenje d = null; 
		d = new ZaduzenjeOdobrenje();
		if (d.getIdDok() == 0) {
			// Unlike archiving, a missing DOKUMENT_ID row is persisted with value 1 and that value
			// is used directly, so the first id here is 1. An existing row is raised by one while
			// it is managed.
			Id_gen dokId = em.find(Id_gen.class, "DOKUMENT_ID");
			if (dokId == null) {
				dokId = new Id_gen();
				dokId.setIdName("DOKUMENT_ID");
				dokId.setIdVal(1);
				em.persist(dokId);
			} else {
				dokId.setIdVal(dokId.getIdVal() + 1);
			}
			d.setIdDok(dokId.getIdVal());
		}
		if(parameter.equalsIgnoreCase(ZADUZENJE))
			d.setTip(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA);
		else
			d.setTip(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA);
		d.setrBrDokumenta(fod.getZaduzenjeodobrenje().getrBrDokumenta());
		d.setrBroj(fod.getZaduzenjeodobrenje().getrBrDokumenta());
		d.setOznDokumenta(fod.getFaktura().getOznDokumenta());
		d.setDatum(fod.getZaduzenjeodobrenje().getDatum());
		d.setDatArh(fod.getZaduzenjeodobrenje().getDatArh());
		d.setIznos(fod.getIznos());
		d.setKomitent(fod.getFaktura().getKomitent());
		d.setRadnajedinica(fod.getFaktura().getRadnajedinica());
		d.setVrsta("N");
		// When porez is SA_PDV, that string itself is stored as Pdv; otherwise the sapravom value
		// is used.
		if (fod.getPorez().equalsIgnoreCase("SA_PDV"))
			d.setPdv(fod.getPorez());
		else
			d.setPdv(fod.getSapravom());
		// Tax lines are appended to the item's list, which is created empty if absent. Each line
		// carries the item id, so the id has to be set before this loop.
		if (d.getTaksaopstidokuments() == null)
			d.setTaksaopstidokuments(new IndirectList());
		for (int i = 0; i < fod.getTaksafods().size(); i++) {
			Taksaopstidokument tod = new Taksaopstidokument(d.getIdDok(),fod.getTaksafods().get(i).getTarifnagrupa().getOznTarGr(), "N");
			tod.setVrsta("PDV");
			tod.setTip("N");
			tod.setTarifnagrupa(fod.getTaksafods().get(i).getTarifnagrupa());
			tod.setIznos(fod.getTaksafods().get(i).getIznos());
			tod.setOsnovica(fod.getTaksafods().get(i).getOsnovica());
			d.getTaksaopstidokuments().add(tod);
		}
		return d;
	}
	
	/**
	 * Returns the counter for ZADUZENJE, or for ODOBRENJE on any other value. If the row is absent
	 * it is created and persisted at zero, and the counter is not incremented here.
	 */
	public static Brojac rBrojDokumenta(String parameter, EntityManager em){
		Brojac rBroj = null;
		if (parameter.equalsIgnoreCase(ZADUZENJE)) {
			rBroj = em.find(Brojac.class, ZADUZENJE);
			if (rBroj == null) {
				rBroj = new Brojac();
				rBroj.setTip(ZADUZENJE);
				rBroj.setrBroj(0);
				em.persist(rBroj);
			}
		}else {
			rBroj = em.find(Brojac.class, ODOBRENJE);
			if (rBroj == null) {
				rBroj = new Brojac();
				rBroj.setTip(ODOBRENJE);
				rBroj.setrBroj(0);
				em.persist(rBroj);
			}
		}
		return rBroj;
	}
	
	/**
	 * Reserves the next number: counter 4 becomes 5 and the same Brojac is returned, so callers
	 * read the new value with getrBroj.
	 */
	public static Brojac getRBroj(String parameter, EntityManager em1) {
		Brojac rb = rBrojDokumenta(parameter, em1);
		rb.setrBroj(rb.getrBroj()+1);
		em1.persist(rb);
		return rb;
	}
	
	/**
	 * Uses a short-lived EntityManager and returns the archived, non-storno Kalkulacija with that
	 * id, or null if none matches. Subtypes PODTIP_KALKULACIJA_OTPREMNICA and
	 * PODTIP_KALKULACIJA_PRENOSNICA are excluded, and clearing before close detaches the result.
	 */
	public static Kalkulacija findKalkulacija(int kalkulacijaId) {
		Kalkulacija k = null;
		List<String> podTipovi = new ArrayList<>();
		podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA);
		podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA);
		// IS NULL is needed because NOT IN alone never matches a null podTip.
		String query = "SELECT k FROM Kalkulacija k WHERE k.arhiviran = 1 AND k.storno = 0 AND (k.podTip NOT IN :podTipovi OR k.podTip IS NULL) AND k.idDok=:kalkIdDok";
		EntityManager em1 = PzEntityManager.getEm();
		try {
			Query q = em1.createQuery(query).setParameter("podTipovi", podTipovi).setParameter("kalkIdDok", kalkulacijaId);
			List<?> rezultat = q.getResultList();
			if (!rezultat.isEmpty())
				k = (Kalkulacija) rezultat.get(0);
		} finally {
			em1.clear();
			em1.close();
		}
		return k;
	}
	
	/**
	 * Returns the net of archived supplier documents on this Kalkulacija: the iznosSaPorezom sum
	 * for KNJIZNO_ZADUZENJE_DOBAVLJACA minus the sum for KNJIZNO_ODOBRENJE_DOBAVLJACA. SUM over no
	 * rows yields null, so the zero default stays; for example, 500 against no ODOBRENJE gives
	 * 500.
	 */
	public static BigDecimal getIznosDokumenta(Kalkulacija entity) {

		EntityManager em = PzEntityManager.getEm();
		BigDecimal zaduzenje = new BigDecimal(0);
		BigDecimal odobrenje = new BigDecimal(0);
		
		 String query = new StringBuilder("SELECT SUM(z.iznosSaPorezom) FROM ZaduzenjeOdobrenje z WHERE z.tip = :tipDok AND z.arhiviran=1 AND z.kalkulacijaId=").append(entity.getIdDok()).toString();          
	     Query q = em.createQuery(query).setParameter("tipDok", TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA);
	     if (q.getSingleResult() != null)
	    	 zaduzenje = (BigDecimal) q.getSingleResult();

		query = new StringBuilder("SELECT SUM(z.iznosSaPorezom) FROM ZaduzenjeOdobrenje z WHERE z.tip = :tipDok AND z.arhiviran=1 AND z.kalkulacijaId=").append(entity.getIdDok()).toString();
        q = em.createQuery(query).setParameter("tipDok", TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA);
        if (q.getSingleResult() != null)
        	odobrenje = (BigDecimal) q.getSingleResult();
        	
        em.clear();
    	em.close();
    	return zaduzenje.subtract(odobrenje);
	}
	
	/**
	 * Rebuilds the document's tax lines from scratch by merging every Taksafod of every invoice
	 * line into one Taksaopstidokument per tariff group mark, summing iznos and osnovica. When the
	 * invoice list is null, the existing tax lines are left untouched.
	 */
	public static void setPorezi(ZaduzenjeOdobrenje dokument) {
		boolean dodat = false;
		if (dokument.getFakturaopstidokuments() != null) {
			if (dokument.getTaksaopstidokuments() == null)
				dokument.setTaksaopstidokuments(new IndirectList());
			else
				dokument.getTaksaopstidokuments().clear();
			for (int i = 0; i < dokument.getFakturaopstidokuments().size(); i++) {
				Fakturaopstidokument fo = dokument.getFakturaopstidokuments().get(i);
				if (fo.getTaksafods()!=null) {
					for (int j = 0; j < fo.getTaksafods().size(); j++) {
						dodat= false;
						// For example, lines with group A of 10 and 20 plus one with group B of 5
						// give A 30 and B 5. The first Taksafod is added directly because the list
						// is still empty.
						if (dokument.getTaksaopstidokuments().size() != 0) {
							for (int k = 0; k < dokument.getTaksaopstidokuments().size(); k++) {
								if (dokument.getTaksaopstidokuments().get(k).getTarifnagrupa().getOznTarGr().equals(fo.getTaksafods().get(j).getTarifnagrupa().getOznTarGr())) {
									dokument.getTaksaopstidokuments().get(k).setIznos(dokument.getTaksaopstidokuments().get(k).getIznos().add(fo.getTaksafods().get(j).getIznos()));
									dokument.getTaksaopstidokuments().get(k).setOsnovica(dokument.getTaksaopstidokuments().get(k).getOsnovica().add(fo.getTaksafods().get(j).getOsnovica()));
									dodat = true;
								}
							}
							if (!dodat) {
								// New lines are typed PzTaksaDokument.TIP_ULAZ, unlike the literal
								// N used for item tax lines in getStavkaZaduzenja.
								Taksaopstidokument tod = new Taksaopstidokument(dokument.getIdDok(),fo.getTaksafods().get(j).getTarifnagrupa().getOznTarGr(), PzTaksaDokument.TIP_ULAZ);
								tod.setVrsta("PDV");
								tod.setTarifnagrupa(fo.getTaksafods().get(j).getTarifnagrupa());
								tod.setIznos(fo.getTaksafods().get(j).getIznos());
								tod.setOsnovica(fo.getTaksafods().get(j).getOsnovica());
								dokument.getTaksaopstidokuments().add(tod);
							}
						} else {
							Taksaopstidokument tod = new Taksaopstidokument(dokument.getIdDok(),fo.getTaksafods().get(j).getTarifnagrupa().getOznTarGr(), PzTaksaDokument.TIP_ULAZ);
							tod.setVrsta("PDV");
							tod.setTarifnagrupa(fo.getTaksafods().get(j).getTarifnagrupa());
							tod.setIznos(fo.getTaksafods().get(j).getIznos());
							tod.setOsnovica(fo.getTaksafods().get(j).getOsnovica());
							dokument.getTaksaopstidokuments().add(tod);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reserves an id only for a document without one. The DOKUMENT_ID increment commits in its own
	 * transaction, so the id stays taken even if later work fails. A missing row yields 2, as in
	 * archiving.
	 */
	public static void setIdDokumenta(ZaduzenjeOdobrenje dokument) throws Exception {
		if (dokument.getIdDok()==0){
			EntityManager em1 = PzEntityManager.getEm();
			try {
				em1.getTransaction().begin();
				Id_gen dokId = em1.find(Id_gen.class, "DOKUMENT_ID");
				if (dokId == null){
					dokId = new Id_gen();
					dokId.setIdName("DOKUMENT_ID");
					dokId.setIdVal(1);
				}
				dokId.setIdVal(dokId.getIdVal()+1);
				em1.merge(dokId);
				dokument.setIdDok(dokId.getIdVal());
				em1.getTransaction().commit();
			}catch(Exception e){
				if (em1.getTransaction().isActive())
					em1.getTransaction().rollback();
				throw e;
			}finally {
				if (em1.isOpen())
					em1.close();
			}
		}	
	}
}
