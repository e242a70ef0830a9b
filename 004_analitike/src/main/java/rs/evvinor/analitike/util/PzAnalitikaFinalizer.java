/*
 * Sets a debt-kind code on documents whose type is one of six entries read from TipDokumentConfig.
 * The constructor fills four lists of type codes and their union. appliesTo tests a document's
 * type against the union, and finalize writes the code that belongs to the list holding the type.
 */
package rs.evvinor.analitike.util;

import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentFinalizer;
import rs.evvinor.globals.TipDokumentConfig;

public class PzAnalitikaFinalizer implements PzDokumentFinalizer {
	
	List<String> tipoviUplKup = new Vector<String>();
	List<String> tipoviUplKupStorno = new Vector<String>();
	List<String> tipoviUplDob = new Vector<String>();
	List<String> tipoviUplDobStorno = new Vector<String>();
	List<String> tipovi = new Vector<String>();

	public PzAnalitikaFinalizer() {
		this.tipoviUplKup.add(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC);
		this.tipoviUplKup.add(TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC);
		this.tipoviUplKupStorno.add(TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC);
		this.tipoviUplDob.add(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC);
		this.tipoviUplDob.add(TipDokumentConfig.get().PRENOS_NA_FAKTURU_DOBAVLJAC);
		this.tipoviUplDobStorno.add(TipDokumentConfig.get().PRENOS_SA_FAKTURE_DOBAVLJAC);
		this.tipovi.addAll(tipoviUplDob);
		this.tipovi.addAll(tipoviUplDobStorno);
		this.tipovi.addAll(tipoviUplKup);
		this.tipovi.addAll(tipoviUplKupStorno);
	}

	public boolean appliesTo(PzDokument d) {
		return tipovi.contains(d.getTip());
	}
	
	public void finalize(PzDokument d, EntityManager em) {
		// Lists are checked in this order, so a type present in more than one list gets the first
		// match's code, tried as "UK", then "UKS", "UD", "UDS". Types in none of the lists are
		// left unchanged.
		if(tipoviUplKup.contains(d.getTip())) {			
			d.getDokument().setVrstaDuga("UK");
		} else if (tipoviUplKupStorno.contains(d.getTip())) {
			d.getDokument().setVrstaDuga("UKS");
		} else if (tipoviUplDob.contains(d.getTip())) {
			d.getDokument().setVrstaDuga("UD");
		} else if (tipoviUplDobStorno.contains(d.getTip())) {
			d.getDokument().setVrstaDuga("UDS");
		}
	}
}
