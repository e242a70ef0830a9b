package rs.evvinor.konsignacije.transformation;

import java.util.HashMap;

import javax.persistence.EntityManager;

import rs.evvinor.core.transformation.DefaultDokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Artikalkonsignacija;
import rs.evvinor.db.entity.Konsignacija;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.konsignacije.gui.PzDialogDokumentiPrijemVelikoprodaja;
import rs.evvinor.konsignacije.gui.PzDialogPrijemVelikoprodajaPregled;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.util.PzDateUtility;

import util.PzKonsignacijeUtil;

public class PrijemnicaVelikoprodajaTransformer extends DokumentTransformer {

    public static final String PARAMETER_RJ = "RJ";
    public static final String PARAMETER_TIP = "TIP_DOKUMENTA";
    /**
     * This field links getDokumentToTransform, which sets it, and toLista, which reads it. While
     * it is false, toLista keeps the generic title.
     */
    private boolean priprema = false;

    @Override
    public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l) {

        HashMap<String, Object> parameters = new HashMap<String, Object>();

        //izbor rj dokumenta
        Radnajedinica rj = PzDialogRJ.getRJ(parent, new String[]{"T"});
        parameters.put(PARAMETER_RJ, rj);

        //tip dokumenta za transformaciju
        parameters.put(PARAMETER_TIP, "KONSIGNACIJA_PRIJEM_V");

        // Without a unit the method returns null instead of the map, so callers get both keys or
        // no map at all.
        if (parameters.get(PARAMETER_RJ) == null) {
            return null;
        }

        return parameters;
    }

    @Override
    public PzDokument getDokumentToTransform(PzDialog parent) {

        PzChoice[] choices = new PzChoice[]{new PzChoice("Prijemnica iz arhive", "ARHIVA"), new PzChoice("Prijemnica u pripremi", "U_PRIPREMI")};
        String choice = (String) PzDialogChoice.showPzDialogChoice(parent, choices, "Izabor prijemnica");

        // A cancelled choice dialog yields null, and no receipt is returned.
        if (choice == null) {
            return null;
        }

        if (choice.equals("ARHIVA")) {
            priprema = false;
            return PzDialogPrijemVelikoprodajaPregled.getKonsignacijaIzArhive(parent);
        }

        // This is the only place the flag is set to true. toLista uses it to retitle lists from receipts
        // in preparation.
        priprema = true;
        return PzDialogDokumentiPrijemVelikoprodaja.getKonsignacijaUPripermi(parent, "Konsignacija");
    }

    @Override
    public PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception{
        return PzKonsignacijeUtil.toKonsignacija(l, parameters, em);
    }

    @Override
    public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception{

        // The generic transformer for Konsignacija with Artikalkonsignacija items builds the list.
        // This class changes only its title.
        Lista l = new DefaultDokumentTransformer(Konsignacija.class, Artikalkonsignacija.class).toLista(dokument, parameters, em);

        //naslov liste
        if (priprema) {
            // The title is the type name, a space, and the receipt date as formatted by
            // PzDateUtility.
            l.setNaslov(new StringBuilder("KONSIGNACIJA_PRIJEM_V ").append(PzDateUtility.formatDate(dokument.getDatum())).toString());
        }

        return l;
    }

    @Override
    public String getName() {
        return "Transformator prijemnice kons tuđa roba velikoprodaja";
    }

    @Override
    public String getDescription() {
        // No description is given, so null is returned.
        return null;
    }
}
