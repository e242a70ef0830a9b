/*
 * Compiles one document into a journal order (Nzk). The provider picks a schema, and each schema
 * item (Stavkasheme) is evaluated against the document into a debit or credit line. Items of the
 * schema's nadSheme are then appended recursively. Lines are numbered in insertion order and their
 * totals are accumulated on the order. The same line list is attached to the document's underlying
 * record. Missing analytic accounts are inserted on the fly, and the document is flagged as
 * posted.
 */
package rs.evvinor.prostoKnjigovodstvo.engine.internal;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Konto;
import rs.evvinor.db.entity.KontoPK;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Shema;
import rs.evvinor.db.entity.Stavkanzk;
import rs.evvinor.db.entity.StavkanzkPK;
import rs.evvinor.db.entity.Stavkasheme;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prostoKnjigovodstvo.engine.DokumentCompilerException;
import rs.evvinor.prostoKnjigovodstvo.engine.ShemaProvider;
import rs.evvinor.prostoKnjigovodstvo.engine.SingleDokumentCompiler;

public class PzSingleDokumentCompiler implements SingleDokumentCompiler {

	private ShemaProvider sProvider;
	
	public PzSingleDokumentCompiler(ShemaProvider sProvider) {
		this.sProvider = sProvider;
	}
	
	public Nzk compileDokument(PzDokument dokument) throws DokumentCompilerException {

		// A null document yields null rather than an exception. A schema that is missing or has no
		// items fails with a message naming the document type.
		if (dokument == null ) return null;
		
		Shema s = sProvider.getShema(dokument);
		
		if (s == null) throw new DokumentCompilerException("Za tip dokumenta " + TipDokumentConfig.getNameByValue(dokument.getTip(), null)+ " nije definisana odgovarajuća šema knjiženja.");
		
		if ( s.getStavkashemes().size() == 0) throw new DokumentCompilerException("Ne postoji sadržaj sheme za tip dokumenta " +  TipDokumentConfig.getNameByValue(dokument.getTip(), null));
		
		return primeniShemuNaDokument(s, dokument);
		
	}
	
	private Nzk primeniShemuNaDokument(Shema s, PzDokument dokument) throws DokumentCompilerException {
		Nzk nalog = new Nzk();
		List<Stavkanzk> stavke = new Vector<Stavkanzk>();
		// The document's record and the order share one list, so lines added later appear on both.
		nalog.setStavkanzks(stavke);
		dokument.getDokument().setStavkanzks(stavke); 
		addStavke(s, nalog, dokument);
		nalog.setBrSheme(s.getrBroj());	
		nalog.setRadnajedinica(dokument.getRadnajedinica());
		nalog.setArhiviran(s.getZatvori());
		// The counter equals the number of lines kept after zero-amount lines were dropped.
		nalog.setBrojac(nalog.getStavkanzks().size());
		dokument.setProknjizen((short)1);
		return nalog;
	}
	
	private void addStavke(Shema s, Nzk nalog, PzDokument dokument) throws DokumentCompilerException {
		
		Iterator<Stavkasheme> i = s.getStavkashemes().iterator();

		// Totals start from whatever the order already holds, so the recursive calls for parent
		// schemas keep adding to the same sums.
		BigDecimal duguje = nalog.getDuguje() != null ? nalog.getDuguje() : new BigDecimal("0");		
		BigDecimal potrazuje = nalog.getPotrazuje() != null ? nalog.getPotrazuje() : new BigDecimal("0");
		
		while (i.hasNext()) {
			
			List<Stavkanzk> stavke = compileStavka(i.next(), dokument);
			
			for (Stavkanzk snzk: stavke) {
			
				// Null lines come from failed item conditions and are skipped, as are lines with
				// both sides zero. Both sides are always set by compileStavka, so the doubleValue
				// calls have values to read.
				if (snzk != null && (snzk.getDuguje().doubleValue() != 0 || snzk.getPotrazuje().doubleValue() != 0)) {
					
					// rBroj is the current list size, giving consecutive numbers 0, 1, 2, … across
					// this schema and its parents.
					snzk.getId().setrBroj(nalog.getStavkanzks().size());
					nalog.getStavkanzks().add(snzk);
					duguje = duguje.add(snzk.getDuguje());
					potrazuje = potrazuje.add(snzk.getPotrazuje());
				}
			}
			nalog.setDuguje(duguje);
			nalog.setPotrazuje(potrazuje);				
		}
		
		if (s.getNadSheme() != null && s.getNadSheme().size() > 0) {
			for (Shema ss: s.getNadSheme()) {
				// Parent schemas without items are skipped. Each remaining one recurses, so its
				// own parents are also processed.
				if (ss.getStavkashemes() == null || ss.getStavkashemes().size() <= 0) continue;
				addStavke(ss,nalog, dokument);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private List<Stavkanzk> compileStavka(Stavkasheme stavka, PzDokument dokument) throws DokumentCompilerException {
		
		List<Stavkanzk> list = new Vector<Stavkanzk>();
		
		// For an expression such as SUBDOK{stavke:iznos}, the text between the braces is split at
		// the colon. The document's bean property "stavke" must be a list of documents, and
		// "iznos" is compiled once for each element of that list. Any failure, such as a missing
		// property, is wrapped in one exception.
		if (stavka.getIzraz().matches("SUBDOK\\{.+?:.+?\\}")) { 
			String s = StringUtils.substringBeforeLast(StringUtils.substringAfter(stavka.getIzraz(),"SUBDOK{"), "}");
			String[] arr = s.split(":");
			try {
				List<PzDokument> subdoks = (List<PzDokument>)PropertyUtils.getProperty(dokument, arr[0].trim());
				for (PzDokument pzdok: subdoks) {
					list.add(compileStavka(stavka, arr[1].trim(), pzdok));
				}
				return list;
			}
			catch(Exception e) {
				throw new DokumentCompilerException("Greska prilikom pristupa podlisti dokumenata" , e);
			}
		}
		else {
			list.add(compileStavka(stavka, stavka.getIzraz(), dokument));
		}
		return list;
	}

	private Stavkanzk compileStavka(Stavkasheme stavka, String izraz, PzDokument dokument) throws DokumentCompilerException {
		
		// Returns null when the item's condition is false for this document. The caller drops the
		// null line.
		if (!CompilerUtility.condition(stavka, dokument)) return null;
		
		CompilerUtility.validate(izraz);
		
		Stavkanzk stavkaNzk = new Stavkanzk();
		stavkaNzk.setId(getID(stavka, dokument));		
		stavkaNzk.setNazivAnalitike(getNazivAnalitike(stavka, dokument));
		stavkaNzk.setBrdokumenta(dokument.getOznDokumenta() != null ? dokument.getOznDokumenta() : "");
		stavkaNzk.setDatdokumenta(dokument.getDatum());	
		stavkaNzk.setDokument(dokument.getDokument());
		stavkaNzk.setDatKnjizenja(dokument.getDatum());
		stavkaNzk.setKomitent(dokument.getKomitent());
		stavkaNzk.setNazivKonta(stavka.getNazivKonta());
		stavkaNzk.setRadnajedinica(dokument.getRadnajedinica());
		// Storno documents get a "(Storno)" prefix here, and their amount is negated below.
		stavkaNzk.setOpis((dokument.getStorno() == 1 ? "(Storno)" : "") + CompilerUtility.formatirajOpis(stavka.getShema().getOpisKnjizenja(), dokument));
		
		try {			
			// Strana 0 puts the evaluated amount on the debit side; any other value puts it on the
			// credit side. The opposite side is set to zero.
			if (stavka.getStrana().intValue() == 0) {				
				stavkaNzk.setDuguje((BigDecimal)ExpressionParser.parseDoubleExpression(izraz, dokument));
				if (dokument.getStorno() == 1)	stavkaNzk.setDuguje(stavkaNzk.getDuguje().negate());
				stavkaNzk.setPotrazuje(new BigDecimal("0"));
			}			
			else {
				stavkaNzk.setPotrazuje((BigDecimal)ExpressionParser.parseDoubleExpression(izraz, dokument));
				if (dokument.getStorno() == 1)	stavkaNzk.setPotrazuje(stavkaNzk.getPotrazuje().negate());
				stavkaNzk.setDuguje(new BigDecimal("0"));
			}
			if (dokument instanceof Interniracun) {
				
			}
			return stavkaNzk;
		}
		catch(Exception e) {
			// Only the message is carried into the new exception, not the original cause.
			e.printStackTrace();
			throw new DokumentCompilerException(e.getMessage());
		}		
	}
	
	private StavkanzkPK getID(Stavkasheme stavka, PzDokument dokument) {

		// Analytics follow these rules. Type K uses the partner's code when a partner exists. Type
		// R uses the unit; for internal invoices, indicator W picks the issuing unit and Q picks
		// the receiving unit. Any other case leaves the analytic code empty.
		String oznKonto = stavka.getOznKonto();
		String analitika = "";
		
		try {
			if ("K".equals(stavka.getTipAnalitike()) && dokument.getKomitent() != null) {
				analitika = dokument.getKomitent().getSfrKomitent();
			}
			else if ("R".equals(stavka.getTipAnalitike())) {
				if (dokument instanceof Interniracun) {
					if ("W".equals(stavka.getIndikator()))
						analitika = formatAnalitika(((Interniracun)dokument).getIzlaznaRJ());
					else if ("Q".equals(stavka.getIndikator()))
						analitika = formatAnalitika(((Interniracun)dokument).getUlaznaRJ());
				}
				else {
					if (dokument.getRadnajedinica() != null)
						analitika = formatAnalitika(dokument.getRadnajedinica());
				}
			}
			KontoPK id = new KontoPK(oznKonto, analitika);
			Konto k = PzEntityManager.<Konto>find(Konto.class, id);
			// If the account with this analytic code does not exist, it is inserted. Its name is
			// copied from the account with an empty analytic code, or left empty if that account
			// is also missing.
			if (k == null) {
				Konto temp  = PzEntityManager.<Konto>find(Konto.class, new KontoPK(oznKonto,""));
				k = new Konto(oznKonto, analitika, "", (temp != null ? temp.getNaziv() : ""));
				PzEntityManager.insert(k);
			}
		}
		catch(Exception e) {
			// Errors in the lookup or insert are only printed. The key is still returned with the
			// computed analytic code.
			e.printStackTrace();
		}
		
		return new StavkanzkPK(oznKonto, analitika);
	}

	private String getNazivAnalitike(Stavkasheme stavka, PzDokument dokument) {
		
		// Uses the same K/R and W/Q rules as getID but returns the name. It stays null when no
		// rule applies.
		String nazivAnalitike = null;

		if ("K".equals(stavka.getTipAnalitike()) && dokument.getKomitent() != null) {
			nazivAnalitike = dokument.getKomitent().getNaziv();
		}
		
		if ("R".equals(stavka.getTipAnalitike())) {
			if (dokument instanceof Interniracun) {
				if ("W".equals(stavka.getIndikator()))
					nazivAnalitike = ((Interniracun)dokument).getIzlaznaRJ().getNaziv();
				else if ("Q".equals(stavka.getIndikator()))
					nazivAnalitike = ((Interniracun)dokument).getUlaznaRJ().getNaziv();
			}
			else {
				if (dokument.getRadnajedinica() != null)
					nazivAnalitike = dokument.getRadnajedinica().getNaziv();
			}
		}
		
		return nazivAnalitike;
	}

	private String formatAnalitika(Radnajedinica rj) {
		// The code is built by joining strZero of the unit's oznRj with width 3, followed by the
		// unit's gTip.
		return PzEntityUtil.strZero(rj.getId().getOznRj(), 3) + rj.getgTip();
	}
	
	public ShemaProvider getShemaProvider() {

		return sProvider;
	}

}
