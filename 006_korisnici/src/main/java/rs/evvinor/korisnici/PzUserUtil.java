/*
 * Static helpers that attach emails, phone numbers and permissions to a Pzuser through a JPA
 * EntityManager. The string-based add methods find or create the contact type and look up the
 * contact by its key. They reject a contact held by another user or by a komitent, then pass it to
 * the entity-based add. That add swaps out an earlier entry of the same type and links both sides.
 * Permissions are matched by id only and never touch the EntityManager.
 */
package rs.evvinor.korisnici;

import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.entity.Dozvola;
import rs.evvinor.db.entity.Email;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Telefon;
import rs.evvinor.db.entity.Tipemaila;
import rs.evvinor.db.entity.Tiptelefona;

public class PzUserUtil {
	public static void addEmail(String adresa, Pzuser u, Integer tip, String nazivTipa, EntityManager em) throws PzUserException {
		Tipemaila tipEmaila = em.find(Tipemaila.class, tip);
		// A missing type is created with the caller's id and name and marked not predefined (0),
		// so later calls find it.
		if(tipEmaila == null) {
			tipEmaila = new Tipemaila();
			tipEmaila.setIdTipEmaila(tip);
			tipEmaila.setNaziv(nazivTipa);
			tipEmaila.setPredefinisan(0);
			em.persist(tipEmaila);
		}
		Email email = null;
		// An empty address is never looked up, so it always goes in as a new Email.
		if(!adresa.equals("")) {
			email = em.find(Email.class, adresa);
		}
		if(email == null) {
			email = new Email();
			email.setAdresa(adresa);
			email.setTipEmaila(tipEmaila);
			addEmail(u, email, em);
		} else {
			// The owner check comes first, so an address linked to a komitent is rejected even
			// when it already belongs to this same user.
			if(email.getPzuser() != null && !email.getPzuser().getPzusername().equals(u.getPzusername())) {
				throw new PzUserException("Greška! Adresa "+email.getAdresa()+" je vec registrovana u kod korisnika "+email.getPzuser().getFullName());
			} else if(email.getKomitent() != null) {
				throw new PzUserException("Greška! Adresa "+email.getAdresa()+" je vec registrovana u kod komitenta "+email.getKomitent().getPunNaziv());
			} else {
				// An existing address with no owner, or owned by this user, is reattached to the
				// user.
				addEmail(u, email, em);
			}
		}
	}
	
	/**
	 * Same flow as the string-based addEmail, applied to phone numbers and their types.
	 */
	public static void addTelefon(String broj, Pzuser u, Integer tip, String nazivTipa, EntityManager em) throws PzUserException {
		Tiptelefona tipTelefona = em.find(Tiptelefona.class, tip);
		if(tipTelefona == null) {
			tipTelefona = new Tiptelefona();
			tipTelefona.setIdTipTelefona(tip);
			tipTelefona.setNaziv(nazivTipa);
			tipTelefona.setPredefinisan(0);
			em.persist(tipTelefona);
		}
		Telefon telefon = null;
		if(!broj.equals("")) {
			telefon = em.find(Telefon.class, broj);
		}
		if(telefon == null) {
			telefon = new Telefon();
			telefon.setBrojTelefona(broj);
			telefon.setTipTelefona(tipTelefona);
			addTelefon(u, telefon, em);
		} else {
			if(telefon.getPzuser() != null && !telefon.getPzuser().getPzusername().equals(u.getPzusername())) {
				throw new PzUserException("Greška! Broj telefona "+telefon.getBrojTelefona()+" je vec registrovan u kod korisnika "+telefon.getPzuser().getFullName());
			} else if(telefon.getKomitent() != null) {
				throw new PzUserException("Greška! Broj telefona "+telefon.getBrojTelefona()+" je vec registrovan u kod komitenta "+telefon.getKomitent().getPunNaziv());
			} else {
				addTelefon(u, telefon, em);
			}
		}
	}
	
	/**
	 * Drops at most one earlier email of the same type with a different address; the loop stops
	 * after the first removal. Example: the user has type 1 "a" and e is type 1 "b", so "a" leaves
	 * the list and the database, then "b" is added. A same-type entry with the same address is
	 * kept.
	 */
	public static void addEmail(Pzuser u, Email e, EntityManager em) {
		boolean tipExists=false;
		for(Iterator<Email> iterator = u.getEmails().iterator(); iterator.hasNext() && !tipExists;){
			Email email = iterator.next();
				if(email.getTipEmaila().getIdTipEmaila().equals(e.getTipEmaila().getIdTipEmaila())){
				    if(!email.getAdresa().equals(e.getAdresa())){
					    iterator.remove();
					    em.remove(email);
					    tipExists=true;
					}
				}
		}
		// Both sides of the relation are set so the link holds in memory and when saved.
		u.getEmails().add(e);
		e.setPzuser(u);
	}
	
	/**
	 * Unlike the add, this removes and deletes every email of the given type, not just the first.
	 */
	public static void removeEmail(Pzuser u, Integer tip, EntityManager em) {
		for(Iterator<Email> iterator = u.getEmails().iterator(); iterator.hasNext();){
			Email email = iterator.next();
				if(email.getTipEmaila().getIdTipEmaila().equals(tip)){
					iterator.remove();
					em.remove(email);
				}
		}
	}
	
	/**
	 * Same replacement rule as the entity-based addEmail, keyed on phone type and number.
	 */
	public static void addTelefon(Pzuser u, Telefon t, EntityManager em) {
		boolean tipExists=false;
		for(Iterator<Telefon> iterator = u.getTelefons().iterator(); iterator.hasNext() && !tipExists;){
			Telefon telef = iterator.next();
				if(telef.getTipTelefona().getIdTipTelefona().equals(t.getTipTelefona().getIdTipTelefona())){
				    if(!telef.getBrojTelefona().equals(t.getBrojTelefona())){
				        iterator.remove();
				        em.remove(telef);
				        tipExists=true;
				    }
				}
		}
		u.getTelefons().add(t);
		t.setPzuser(u);
	}
	
	public static void removeTelefon(Pzuser u, Integer tip, EntityManager em) {
		for(Iterator<Telefon> iterator = u.getTelefons().iterator(); iterator.hasNext();){
			Telefon telef = iterator.next();
				if(telef.getTipTelefona().getIdTipTelefona().equals(tip)){
				    iterator.remove();
				    em.remove(telef);
				}
		}
	}
	
	/**
	 * Adds d only if no permission with an equal id is already present; getId on d must not return
	 * null.
	 */
	public static void addDozvola(Pzuser u, Dozvola d) {
		boolean found=false;
		for(Iterator<Dozvola> iterator = u.getDozvolas().iterator(); iterator.hasNext() && !found;){
			Dozvola dozvola = iterator.next();
				if(d.getId().equals(dozvola.getId())){
					found = true;
				}
		}
		if(!found) {
			u.getDozvolas().add(d);	
		}
	}
	
	/**
	 * Removes only the first permission whose id matches; the permission itself is not deleted
	 * from the database.
	 */
	public static void removeDozvola(Pzuser u, Dozvola d) {
		boolean found=false;
		for(Iterator<Dozvola> iterator = u.getDozvolas().iterator(); iterator.hasNext() && !found;) {
			Dozvola dozvola = iterator.next();
				if(dozvola.getId().equals(d.getId())) {
					iterator.remove();
					found = true;
				}
		}
	}
	
	/**
	 * Keeps only the permissions whose id appears in dozvole. Example: the user holds ids 1, 2 and
	 * 3 and the list holds 2, so afterwards only 2 remains. An empty list removes them all.
	 */
	public static void removeDozvolaUnlisted(Pzuser u, List<Dozvola> dozvole){
		for(Iterator<Dozvola> iterator = u.getDozvolas().iterator(); iterator.hasNext();){
			Dozvola dozvola = iterator.next();
			boolean found=false;
			for(Iterator<Dozvola> i = dozvole.iterator(); i.hasNext() && !found;) {
				Dozvola dozvola1 = i.next();
				if(dozvola.getId().equals(dozvola1.getId())) {
					found = true;
				}
			}
			if(!found){
				iterator.remove();
			}
		}		
	}
}
