/*
 * Defines a user form contract: fill the form from a Pzuser, and save it into a Pzuser through a
 * given EntityManager.
 */
package rs.evvinor.korisnici.gui;

import javax.persistence.EntityManager;

import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.korisnici.PzUserException;

public interface PzInterfaceKorisnik {

    public void setUser(Pzuser e);

    public void saveData(Pzuser e,Boolean update,EntityManager em)throws PzUserException;
    
}
