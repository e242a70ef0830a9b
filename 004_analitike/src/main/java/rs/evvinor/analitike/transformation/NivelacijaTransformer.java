package rs.evvinor.analitike.transformation;

import java.util.HashMap;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogNivelacijeArhivaPregled;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.transformation.DefaultDokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class NivelacijaTransformer extends DokumentTransformer {

    public static final String PARAMETER_PROCENAT = "PROCENAT";
    public static final String PARAMETER_RJ = "RJ";

    @Override
    public PzDokument toDokument(Lista lista, HashMap<String, Object> parameters, EntityManager em) throws Exception {
        if (parameters == null) {
            return null;
        }


        // The parameter already holds 100 plus the entered percent, so this is a price factor,
        // e.g. 10 entered gives 110 / 100 = 1.1.
        Double procenat = ((Double) parameters.get(PARAMETER_PROCENAT)) / 100;
        Radnajedinica rj = (Radnajedinica) parameters.get(PARAMETER_RJ);

        Nivelacija n = new Nivelacija();
        n.setTip("NIVELACIJA");
        n.setDatum(PzDateUtility.getCurrentDate());
        n.setRadnajedinica(rj);
        n.setArhiviran((short) 0);
        // The header is saved before the inserts because both of them key their rows by its idDok.
        PzDokumentManager.getInstance().snimiDokument(n, true, null, em);
        em.merge(n);

        // A factor of exactly 1, from 0 entered, keeps the list price a.cena; any other factor
        // prices from stock, e.g. prodCena 250 times 1.1 rounds to 275.
        boolean promenaCene = BDConverter.getIznos(procenat * 100).doubleValue() != 100;
        String cenaStr = promenaCene ? "ROUND(CAST(s.prodCena*?5 AS NUMERIC))" : "a.cena";
        //insert into nivelacija sa podacima
        String query = new StringBuilder("INSERT INTO ArtikalNivelacija (idDok, sfrProizvod, rBroj, naziv, bliziOpis, jm, kolicina, cenaStara, cenaNova) ")
                .append("(SELECT ?1, a.sfrProizvod, a.rBroj, art.naziv, art.bliziOpis, art.jedMere, (s.kolicina - s.alocKolicina), s.prodCena, ")
                .append(cenaStr)
                .append(" FROM ArtikalLista a, Artikal art, Stanje s WHERE idLista=?2 AND art.sfrProizvod=a.sfrProizvod AND ")
                .append("s.sfrProizvod = a.sfrProizvod AND s.oznRj = ?3 AND s.oznOgranak=?4)").toString();

        // Quantity is stock minus allocated quantity, and the old price is the stock selling
        // price, both taken from Stanje for the chosen unit and branch.
        Query q = em.createNativeQuery(query);
        q.setParameter(1, n.getIdDok());
        q.setParameter(2, lista.getIdLista());
        q.setParameter(3, rj.getId().getOznRj());
        q.setParameter(4, rj.getId().getOznOgranak());
        // ?5 appears in the SQL only when prices change, so it is bound only then.
        if (promenaCene) {
            q.setParameter(5, procenat);
        }
        q.executeUpdate();

        //ispuniti tarifne grupe
        query = "INSERT INTO ANTaksa (oznTarGr, idDok, sfrProizvod, rBroj, oznVrstaTG, stopa, opis) "
                + "(SELECT tga.oznTarGr, ?1, tga.sfrProizvod, an.rBroj, tg.oznVrstaTg, tg.stopa, '' "
                + "FROM TGArtikal tga, ArtikalNivelacija an, TarifnaGrupa tg "
                + "WHERE an.idDok=?1 AND tga.sfrProizvod = an.sfrProizvod AND tg.oznTarGr = tga.oznTarGr)";
        // Must follow the first insert, since it reads the ArtikalNivelacija rows just written and
        // adds one ANTaksa row per matching tariff group of each item.
        q = em.createNativeQuery(query);
        q.setParameter(1, n.getIdDok());
        q.executeUpdate();
        return n;
    }

    @Override
    public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception {
        Nivelacija nivelacija = (Nivelacija) dokument;
        // The document must be a Nivelacija or the cast above throws ClassCastException; items are
        // read back through the Artikalnivelacija entity.
        return new DefaultDokumentTransformer(Nivelacija.class, Artikalnivelacija.class).toLista(dokument, parameters, em);
    }

    @Override
    public String getName() {
        return "Transformator nivelacije";
    }

    @Override
    public String getDescription() {
        return "Nivelacija <-> Lista";
    }

    @Override
    public Class<? extends PzDokument> getDokumentClass() {
        return Nivelacija.class;
    }

    @Override
    public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        // A dialog closed without OK yields 0, stored as 100, which leaves prices unchanged.
        double procenat = DialogProcenat.getProcenat(parent);
        parameters.put(PARAMETER_PROCENAT, procenat + 100);
        Radnajedinica rj = PzDialogRJ.getRJ(parent);
        // Cancelling the unit choice aborts the transformation with null.
        if (rj == null) {
            return null;
        }
        parameters.put(PARAMETER_RJ, rj);

        // znaci da ne sme u pripremi da bude nijedna nivelacija
        EntityManager em = PzEntityManagerFactory.getInstance().createEm();
        // Counts unarchived Nivelacija documents started by the logged-in user in this unit; any
        // one found blocks a new one.
        Query qn = em.createQuery("SELECT count(n) FROM Nivelacija n WHERE n.radnajedinica = :rj AND n.userPoc=:user and n.arhiviran=0");
        qn.setParameter("rj", rj);
        qn.setParameter("user", PzApplication.getApplication().getSession().getLoggedUser());
        Long br = (Long) qn.getSingleResult();
        em.close();
        if (br > 0) {
            PzSwingUtility.showErrorMessage(parent, "Već postoji jedna nivelacija u pripremi u radnoj jedinici "
                    + rj.getId().getOznRj() + ". Morate prvo arhivirati ili obrisati nivelaciju iz pripreme.");
            return null;
        }
        return parameters;
    }

    @Override
    public PzDokument getDokumentToTransform(PzDialog parent) {
        // The document to turn back into a Lista is picked in the archive dialog.
        return PzDialogNivelacijeArhivaPregled.getNivelacijaIzArhive(parent);
    }
}
