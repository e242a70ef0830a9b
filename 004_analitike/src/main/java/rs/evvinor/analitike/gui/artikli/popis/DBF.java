/*
 * Loads documents through JPQL, filtered by userKraj, arhiviran, storno and tip. Both methods put
 * the entity name passed as dokument directly into the query text and bind every filter value as a
 * named parameter. getPopisMaloprodaja also limits results to documents whose radnajedinica has
 * gTip "E" and pTip "V" or "W".
 */
package rs.evvinor.analitike.gui.artikli.popis;

import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;

public class DBF {

    public static Vector<PzEntity> getPopis(Pzuser user, String dokument,  int arhiviran, int storno, String tip ){
        EntityManager em = PzEntityManager.getEm();
        // dokument becomes the from clause, so it must name a mapped entity with userKraj,
        // arhiviran, storno and tip properties, or the query fails when it is created.
        Query query = em.createQuery("select d from "+dokument+" d where d.userKraj = :user and d.arhiviran=:arhiviran and d.storno = :storno and d.tip=:tip ");
        query.setParameter("user",user);
        query.setParameter("storno",storno);
        query.setParameter("arhiviran",arhiviran);
        query.setParameter("tip", tip);
        return (Vector<PzEntity>)query.getResultList();
    }

    public static Vector<PzEntity> getPopisMaloprodaja(Pzuser user, String dokument,  int arhiviran, int storno, String tip ){
        EntityManager em = PzEntityManager.getEm();
        // The pTip alternatives are in parentheses so the "or" applies only to those two values
        // and not to the whole condition.
        Query query = em.createQuery("select d from "+dokument+" d where d.userKraj = :user and d.arhiviran=:arhiviran and d.storno = :storno and d.tip=:tip and d.radnajedinica.gTip=:gtip and " +
                                        "(d.radnajedinica.pTip=:rj2 or d.radnajedinica.pTip=:rj3) ");
        query.setParameter("user",user);
        query.setParameter("storno",storno);
        query.setParameter("arhiviran",arhiviran);
        query.setParameter("tip", tip);
        query.setParameter("gtip","E");
        query.setParameter("rj2","V");
        query.setParameter("rj3","W");
        return (Vector<PzEntity>)query.getResultList();
    }
}
