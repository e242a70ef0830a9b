/*
 * Archives a price-change document (Nivelacija) on a background Swing worker, all in one
 * transaction. It first rejects documents with repeated items and writes each line's new selling
 * price into the work unit's stock rows. For units whose type is not "EV" it then drops lines with
 * non-positive quantity. An emptied document is deleted; otherwise it is archived, its lines and
 * tax rows are copied into the generic document tables, old and new totals are stored, and one tax
 * summary is built per tariff group and kind. done() then shows a report or a message, rolls back
 * on failure and always closes the EntityManager.
 */
package rs.evvinor.analitike;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import rs.evvinor.analitike.gui.artikli.nivelacije.IzmenaCena;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.transformation.TransformationException;
import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Dtaksa;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Taksanivelacija;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class NivelacijaManager
{
    /**
     * Returns as soon as the worker is started; the status panel stays up over dlg until done()
     * runs on the event thread. The EntityManager is created here, shared by doInBackground and
     * done(), and closed only in done().
     */
    public static void arhivirajNivelaciju(final Nivelacija n,
            final IzmenaCena dlg)
    {
        final EntityManager em = PzEntityManagerFactory.getInstance()
                .createEm();
        PzWorkerDialog.showStatus("Arhiviranje dokumenta je u toku. Molim, "
                + "sačekajte.", dlg);

        SwingWorker<Nivelacija, Object> worker = new SwingWorker<Nivelacija, Object>()
        {
            protected Nivelacija doInBackground() throws Exception
            {
                // Everything up to the commit runs in this one transaction, so an exception thrown
                // anywhere below leaves nothing committed and done() rolls it back.
                em.getTransaction().begin();
                
                System.out.println("################# POCINJEM ARHIVIRANJE NIVELACIJE");
                // Groups the document's lines by item code; any code counted more than once aborts
                // the archive before any data is changed, and only the first such code is named in
                // the message.
                List<Object[]> duplikati = em.createQuery("SELECT "+
                    "an.id.sfrProizvod, COUNT(an.id.sfrProizvod) FROM "+
                    "Artikalnivelacija an "+
                    "WHERE an.id.idDok = " + n.getIdDok() +
                    " GROUP BY an.id.sfrProizvod "+
                    "HAVING COUNT(an.id.sfrProizvod) > 1").getResultList();

                if(duplikati.size() > 0)
                    throw new TransformationException("Greška! Artikal "+(String)duplikati.get(0)[0] +" se "+
                    "javlja više od jedanput na nivelaciji!");
                duplikati = null;
                
                // ########### pretvaranje dokumenta u stanje ###################
                List<Object[]> cene = em.createQuery("SELECT "+
                        "an.id.sfrProizvod, an.cenaNova FROM "+
                        "Artikalnivelacija an WHERE an.id.idDok="+
                        n.getIdDok()).getResultList();
                
                // Item codes of this document that already have a stock row in the document's work
                // unit; this decides insert versus update in the loop below.
                List<String> sfrList = em.createQuery("SELECT "+
                        "s.id.sfrProizvod FROM "+
                        "Stanje s WHERE s.id.sfrProizvod IN (SELECT "+
                        "an.id.sfrProizvod FROM Artikalnivelacija an WHERE "+
                        "an.id.idDok=:iddok) AND "+
                        "s.radnajedinica=:rj").setParameter("iddok", n.getIdDok()).
                        setParameter("rj", n.getRadnajedinica()).getResultList();
                
                // Example: with lines (A, 120.0) and (B, 80.0) and only A in sfrList, A's existing
                // stock row gets prodCena 120.0 by UPDATE and a new stock row for B is persisted
                // with prodCena 80.0. These price changes stay even when the document is later
                // deleted as empty.
                for(Object[] c : cene)
                {
                    if(!sfrList.contains((String)c[0]))
                    {
                        Stanje s = new Stanje();
                        s.setId(new StanjePK((String)c[0], n.getRadnajedinica()));
                        s.setRadnajedinica(n.getRadnajedinica());
                        s.setProdCena((Double)c[1]);
                        em.persist(s);
                    }
                    else
                        em.createQuery("UPDATE Stanje s SET s.prodCena="+c[1]+" "+
                            "WHERE s.id.sfrProizvod=:sfr "+
                            "AND s.id.oznRj='"+n.getRadnajedinica().getId().
                            getOznRj() +"' AND s.id.oznOgranak='"+n.
                            getRadnajedinica().getId().getOznOgranak()+"'")
                            .setParameter("sfr", c[0]).executeUpdate();
                }
                cene = null;
                // For units whose type is not "EV", lines with quantity zero or below are removed,
                // their tax rows first since those point at the line. Each remaining line's value
                // is then recomputed as quantity times price difference rounded to 2 places, e.g.
                // 3 × (120.00 − 100.00) = 60.00.
                if(!n.getRadnajedinica().getTip().equals("EV"))
                {
                    em.createQuery("DELETE FROM Antaksa t WHERE "+
                        "t.artikalnivelacija.kolicina<=0 AND "+
                        "t.artikalnivelacija.id.idDok="+
                        n.getIdDok()).executeUpdate();
                    em.createQuery("DELETE FROM Artikalnivelacija a WHERE "+
                        "a.kolicina<=0 AND a.id.idDok="+
                        n.getIdDok()).executeUpdate();
                    em.createNativeQuery("UPDATE Artikalnivelacija "+
                            "SET vrednost = ROUND(CAST(kolicina*(cenaNova-cenaStara) AS NUMERIC), 2) WHERE idDok="+
                            n.getIdDok()).executeUpdate();
                    em.flush();
                }
                // If no lines remain, the document row is deleted and the transaction committed;
                // returning null makes done() show the message that prices were changed without a
                // price-change document.
                if(((Long)em.createQuery("SELECT COUNT(an) FROM "+
                        "Artikalnivelacija an WHERE "+
                        "an.id.idDok="+n.getIdDok()).getSingleResult()).longValue() == 0)
                {
                    em.remove(em.find(Nivelacija.class, n.getIdDok()));
                    em.getTransaction().commit();
                    return null;
                }
                // The shared document manager is handed this worker's EntityManager, so its
                // archiving runs against the transaction opened above.
                PzDokumentManager.getInstance().arhivirajDokument(n,
                        false, null, em);
                
                // Copies each line into the generic line table with the new price as cena and the
                // fixed kind 'L'; the document id is pasted into the SQL text in place of the
                // :idDok token.
                String query = "INSERT INTO ArtikalDokument "+
                        "(idDok, sfrProizvod, rBroj, naziv, bliziOpis, jm, kolicina, cena, vrsta, vrednost) "+
                        "(SELECT an.idDok, an.sfrProizvod, an.rBroj, an.naziv, an.bliziOpis, an.jm, an.kolicina, an.cenaNova, 'L', an.vrednost "+
                        "FROM ArtikalNivelacija an WHERE an.idDok=:idDok)".
                        replace(":idDok", ""+n.getIdDok());
                Query q = em.createNativeQuery(query);
                q.executeUpdate();
                
                // Copies the line tax rows into the generic tax table the same way.
                query = "INSERT INTO ADTaksa "+
                        "(oznTarGr, idDok, sfrProizvod, rBroj, oznVrstaTG, stopa, opis) "+
                        "(SELECT at.oznTarGr, at.idDok, at.sfrProizvod, at.rBroj, at.oznVrstaTG, at.stopa, at.opis "+
                        "FROM ANTaksa at WHERE at.idDok=:idDok)".
                        replace(":idDok", ""+n.getIdDok());
                query = query.replaceAll(":idDok", ""+n.getIdDok());
                q = em.createNativeQuery(query);
                q.executeUpdate();
                query = "SELECT an.cenaStara*an.kolicina, an.cenaNova*an.kolicina FROM "+
                        "Artikalnivelacija an WHERE an.id.idDok="+n.getIdDok();
                List<Object[]> res = em.createQuery(query).getResultList();
                BigDecimal bdStara = new BigDecimal(0), bdNova = new BigDecimal(0);
                double stara = 0, nova = 0;
                for(Object[] val : res)
                {
                	bdStara = bdStara.add(new BigDecimal((Double)val[0])).setScale(2,BigDecimal.ROUND_HALF_UP);
                	bdNova = bdNova.add(new BigDecimal((Double)val[1])).setScale(2,BigDecimal.ROUND_HALF_UP);
                }
                stara = bdStara.doubleValue();
                nova = bdNova.doubleValue();
                
                // Written with a JPQL bulk UPDATE, which does not change entities already loaded,
                // such as n.
                q = em.createQuery("UPDATE Nivelacija n SET n.staraVrednost=:stara, "+
                        "n.novaVrednost=:nova WHERE "+
                        "n.idDok="+n.getIdDok());
                q.setParameter("stara", stara);
                q.setParameter("nova", nova);
                q.executeUpdate();
                
                // One tax summary is built for each distinct pair of tariff group and tax kind
                // found on the line tax rows; a null kind forms its own pair.
                q = em.createQuery("SELECT DISTINCT t.id.oznTarGr, t.oznVrstaTG "+
                    "FROM Antaksa t WHERE t.id.idDok="+n.getIdDok());
                List<Object[]> tarGrupe = (List<Object[]>)q.getResultList();
                for(Object[] tgr : tarGrupe)
                {
                    Tarifnagrupa tGrupa = em.find(Tarifnagrupa.class, tgr[0]);
                    
                    // The kind filter switches to IS NULL for a null kind, because an SQL equality
                    // test against null matches no row.
                    q = em.createQuery("SELECT a.kolicina, a.cenaStara, a.cenaNova, "+
                            "t.stopa FROM Artikalnivelacija a JOIN a.antaksas t "+
                            "WHERE t.id.oznTarGr=:tgr AND "+
                            (tgr[1] == null ? "t.oznVrstaTG IS NULL" : "t.oznVrstaTG=:vrsta")+
                            " AND t.id.idDok="+n.getIdDok());
                    q.setParameter("tgr", tgr[0]);
                    if(tgr[1] != null)
                        q.setParameter("vrsta", tgr[1]);
                    List<Object[]> values = (List<Object[]>)q.getResultList();                    
                    
                    // Units with gTip "V" or "T" get TIP_IZRACUNATI; every other unit gets
                    // TIP_UKALKULISANI, whose tax is extracted from the price in calculateTaksa.
                    String tip = !n.getRadnajedinica().getgTip().equals("V") &&
                            !n.getRadnajedinica().getgTip().equals("T") ?
                        PzTaksaDokument.TIP_UKALKULISANI :
                        PzTaksaDokument.TIP_IZRACUNATI;
                    Taksanivelacija tn = new Taksanivelacija(
                        n.getIdDok(),
                        tip,
                        (String)tgr[0]);
                    
                    BigDecimal osnovicaNova = new BigDecimal(0.0), osnovicaStara = new BigDecimal(0.0),
                                iznosNovi = new BigDecimal(0.0), iznosStari = new BigDecimal(0.0);
                    
                    // Columns are quantity, old price, new price and rate; each line adds its old
                    // and new base and tax, each already converted by the helpers below.
                    for(Object[] value : values)
                    {
                        osnovicaStara = osnovicaStara.add(calculateOsnovica((Double)value[0], (Double)value[1], (Double)value[3], n));
                        iznosStari = iznosStari.add(calculateTaksa((Double)value[0], (Double)value[1], (Double)value[3], n));
                        osnovicaNova = osnovicaNova.add(calculateOsnovica((Double)value[0], (Double)value[2], (Double)value[3], n));
                        iznosNovi = iznosNovi.add(calculateTaksa((Double)value[0], (Double)value[2], (Double)value[3], n));
                    }
                    
                    // For TIP_IZRACUNATI the amount is the base difference times the tariff
                    // group's own rate rather than the line rates; otherwise it is the difference
                    // of the summed line taxes.
                    if(tn.getTip().equals(PzTaksaDokument.TIP_IZRACUNATI))
                    {
                        tn.setOsnovica(osnovicaNova.subtract(osnovicaStara));
                        tn.setIznos(tn.getOsnovica().multiply(
                                BDConverter.getStopaPDVProc(tGrupa.getStopa())));
                    }
                    else
                    {
                        tn.setOsnovica(osnovicaNova.subtract(osnovicaStara));
                        tn.setIznos(iznosNovi.subtract(iznosStari));
                    }
                    tn.setNivelacija(n);
                    tn.setTarifnagrupa(tGrupa);
                    tn.setVrsta((String)tgr[1]);
                    em.persist(tn);
                    // Each summary is also linked to the generic document through a Dtaksa row,
                    // and it is added to n's list (created when still null), so the n returned to
                    // done() carries it into the report call.
                    Dtaksa dt = new Dtaksa(tn, n.getDokument());
                    em.persist(dt);
                    if(n.getTaksanivelacijas() == null)
                        n.setTaksanivelacijas(new Vector<Taksanivelacija>());
                    n.getTaksanivelacijas().add(tn);
                }
                System.out.println("################# ZAVRSAVAM ARHIVIRANJE NIVELACIJE");
                
                em.getTransaction().commit();
                
                return n;
            }
            
            // Runs on the event thread. get() rethrows any exception from doInBackground wrapped,
            // which lands in the catch, rolls back the still-open transaction and passes the error
            // to the handler. The dialog is disposed only on success.
            protected void done()
            {
                try
                {
                    if(get() == null)
                    {
                        JOptionPane.showMessageDialog(dlg,
                                "Ne postoje uslovi za izradu nivelacije, ali su cene izmenjene.");
                    }else
                    {
                        PzReportManager.createAndShowReport(dlg, 
                                get());                    
                    }
                    dlg.dispose();
                } catch(Exception e)
                {
                    if(em.getTransaction().isActive())
                        em.getTransaction().rollback();
                    PzMysqlExceptionHandler.handle(dlg, e);
                }finally
                {
                    PzWorkerDialog.hideStatus();
                    em.close();
                }
            }
        };
        worker.execute();
    }
    
    /**
     * Base for one line is quantity times price, each first converted by BDConverter and the
     * product converted as an amount, e.g. 3 × 120 = 360; both unit-type branches compute it the
     * same way.
     */
    private static BigDecimal calculateOsnovica(double kolicina, double cena, double stopa, Nivelacija n)
    {
    	BigDecimal kolicinaBD = BDConverter.getKolicina(kolicina);
    	BigDecimal cenaBD = BDConverter.getProdCena(cena);
    	if(!n.getRadnajedinica().getgTip().equals("V") &&
                !n.getRadnajedinica().getgTip().equals("T"))
            return BDConverter.getIznos(kolicinaBD.multiply(cenaBD));
        else
            return BDConverter.getIznos(kolicinaBD.multiply(cenaBD));
    }
    
    /**
     * For units with gTip other than "V" and "T" the price is treated as tax-inclusive, so the tax
     * per unit is price × rate / (100 + rate), e.g. 120 at rate 20 gives 20, then multiplied by
     * quantity. For "V" and "T" the converted rate times price is taken as an amount, then
     * multiplied by quantity and converted again.
     */
    private static BigDecimal calculateTaksa(double kolicina, double cena, double stopa, Nivelacija n)
    {
    	BigDecimal kolicinaBD = BDConverter.getKolicina(kolicina);
    	BigDecimal cenaBD = BDConverter.getProdCena(cena);
    	BigDecimal stopaBD = BDConverter.getStopaPDVProc(stopa);
    	if(!n.getRadnajedinica().getgTip().equals("V") &&
                !n.getRadnajedinica().getgTip().equals("T"))
        	return BDConverter.getIznos(kolicinaBD.multiply(BDConverter.getProdCena(cena * stopa / (100+stopa))));
        else
        {
        	return BDConverter.getIznos(BDConverter.getIznos(stopaBD.multiply(cenaBD))
        			.multiply(kolicinaBD));
        }
    }
    
    /**
     * Proverava da li neki nearhivirani dokument iste radne jedinice
     * (osim nivelacije) sadrzi dati artikal.
     * @param em
     * @param sfrProizvod
     * @param n
     * @return false ako takav dokument ne postoji
     * @throws PzInfoException ako takav dokument postoji
     */
    @SuppressWarnings("unchecked")
    public static boolean postojiDokumentUPripremi(EntityManager em, String sfrProizvod, Nivelacija n)
    throws PzInfoException
    {
        // Other price-change documents are skipped; every other document is loaded through the
        // entity class mapped to its type and its lines scanned, and the first matching item code
        // throws. With no match, including when there are no documents, the result is false; true
        // is never returned.
        List<Object[]> ids = em.createQuery("SELECT d.idDok, d.tip FROM "+
                "Dokument d "+
                "WHERE d.arhiviran=0 AND d.radnajedinica=:rj").
                setParameter("rj", n.getRadnajedinica()).getResultList();
        if(ids.size() > 0)
        {
            for(Object[] o : ids)
            {
                Integer idDok = (Integer)o[0];
                String tip = (String)o[1];
                if(tip.equals(TipDokumentConfig.get().NIVELACIJA))
                    continue;
                Class c = TipDokumentConfig.getClassByValue(tip);
                PzDokument d = (PzDokument)em.find(c, idDok);
                for(PzArtikalDokument ad : d.getArtikalDocuments())
                    if(ad.getId().getSfrProizvod().equals(sfrProizvod))
                        throw new PzInfoException("Postoji dokument u pripremi tipa " +
                                TipDokumentConfig.getNameByValue(d.getTip(), null) + " kod korisnika " +d.getUserKraj().getFullName() +
                                " koji sadrzi ovaj artikal i zbog toga "+
                                "vam je ova akcija zabranjena");
            }
        }
        return false;
    }
}
