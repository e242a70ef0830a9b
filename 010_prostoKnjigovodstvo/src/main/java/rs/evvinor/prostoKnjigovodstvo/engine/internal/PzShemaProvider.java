/*
 * Picks the booking schema (Shema) for a posting document or for an existing journal order. The
 * constructor reads every Shema row once through the entity manager. Both getShema methods then
 * only scan that in-memory list.
 */
package rs.evvinor.prostoKnjigovodstvo.engine.internal;

import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Shema;
import rs.evvinor.db.entity.ShemaPK;
import rs.evvinor.prostoKnjigovodstvo.engine.ShemaProvider;

public class PzShemaProvider implements ShemaProvider {

	private List<Shema> sheme;
	
	public PzShemaProvider() {
		loadShemas();
	}

/*
 * Bira se šema sa najviše poklapanja sa dokumentom. Tip dokumenta mora da se poklapa;
 * šema čiji je tip RJ zadat (neprazan) i razlikuje se od tipa RJ dokumenta se preskače.
 * Za interni račun se posmatra izlazna RJ.
 */	
	public Shema getShema(PzDokument dokument) {
		
		// Scoring adds 1 for a matching document type. It adds up to 3 for the unit's type levels,
		// each counted only if the level before it matched. It adds 1 for the subtype and 1 for
		// the exact unit and branch, for 6 at most. A later schema needs a strictly higher score
		// to replace an earlier one, so ties keep the first schema. Because max starts at 0, the
		// result is null when no schema matches the document type.
		int count = 0;
		int max = 0;
		Shema shema = null;
		
		for (Shema s: sheme) {
			ShemaPK pk = s.getId();
			if (pk.getTipDok().equals(dokument.getTip()) ) {
				count ++;
				
				// A null unit skips both the unit-type levels and the exact unit/branch bonus.
				Radnajedinica rj = !(dokument instanceof Interniracun) ? dokument.getRadnajedinica() : ((Interniracun)dokument).getIzlaznaRJ();
				
				if (rj != null) {
					if (pk.getTipRj().equals(rj.getgTip())) {
						count ++;
						if (pk.getpTipRj().equals(rj.getpTip())) {
							count ++;						
							if (pk.getPpTipRj().equals(rj.getPpTip())) {
								count ++;
							}
						}
					}
					else if (!pk.getTipRj().equals("")) {
						// This brings the count back to 0, and continue skips the max comparison,
						// so the schema can never be chosen. The reset below is not needed because
						// count is already 0.
						count--;
						continue;
					}
				}
				
				if (pk.getPodTipDok().equals(dokument.getPodTip())) count ++;
					
				if (rj != null && pk.getOznRj().equals(rj.getId().getOznRj()) && pk.getOznOgranak().equals(rj.getId().getOznOgranak())) count ++;
			}
			if (count > max) {
				max = count;
				shema = s;
			}
			count = 0;
		}
		return shema;
	}
	
	@SuppressWarnings("unchecked")
	private void loadShemas() {
		// The manager is closed right after the query, so the list is used afterwards without it.
		EntityManager em = PzEntityManager.getEm();
		sheme = em.createQuery("SELECT s FROM Shema s").getResultList();
		em.close();
	}

	public Shema getShema(Nzk nalog) {
		// Returns the first schema whose rBroj equals the order's brSheme, or null if none does.
		Shema result = null;
		for (Shema s: sheme) {
			if (s.getrBroj() == nalog.getBrSheme()) {
				result = s;
				break;				
			}			
		}
		return result;
	}
	
}
