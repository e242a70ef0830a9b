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
import rs.evvinor.konsignacije.gui.PzDialogDokumentiPovratnicaVelikoprodaja;
import rs.evvinor.konsignacije.gui.PzDialogPovratnicaVelikoprodajaPregled;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.util.PzDateUtility;

import util.PzKonsignacijeUtil;

public class PovratnicaVelikoprodajaTransformer extends DokumentTransformer {

    public static final String PARAMETER_RJ = "RJ";
    public static final String PARAMETER_TIP = "TIP_DOKUMENTA";
    /**
     * This state is shared by getDokumentToTransform, which sets it, and toLista, which reads it.
     * While it is false, the list keeps the title the generic transformer gave it.
     */
    private boolean priprema = false;

    @Override
    public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l) {

        HashMap<String, Object> parameters = new HashMap<String, Object>();

        //izbor rj dokumenta
        Radnajedinica rj = PzDialogRJ.getRJ(parent, new String[]{"T"});
        parameters.put(PARAMETER_RJ, rj);

        //tip dokumenta za transformaciju
        parameters.put(PARAMETER_TIP, "KONSIGNACIJA_POVRATNICA_V");

        // With no unit chosen the caller gets null instead of a partial map, although the type was
        // already put.
        if (parameters.get(PARAMETER_RJ) == null) {
            return null;
        }

        return parameters;
    }

    @Override
    public PzDokument getDokumentToTransform(PzDialog parent) {

        PzChoice[] choices = new PzChoice[]{new PzChoice("Povratnica iz arhive", "ARHIVA"), new PzChoice("Povratnica u pripremi", "U_PRIPREMI")};
        String choice = (String) PzDialogChoice.showPzDialogChoice(parent, choices, "Izabor povratnice" );
        // The flag is cleared before the null check, so a cancelled choice or an archive pick both
        // leave it false.
        priprema = false;

        // A closed or cancelled choice dialog returns null, and then there is no document to
        // transform.
        if (choice == null) {
            return null;
        }

        if (choice.equals("ARHIVA")) {
            return PzDialogPovratnicaVelikoprodajaPregled.getKonsignacijaIzArhive(parent);
        }

        // Only this branch raises the flag, so toLista retitles only lists from returns in
        // preparation.
        priprema = true;
        return PzDialogDokumentiPovratnicaVelikoprodaja.getKonsignacijaUPripermi(parent, "Konsignacija");
    }

    @Override
    public PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception{
        return PzKonsignacijeUtil.toKonsignacija(l, parameters, em);
    }

    @Override
    public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception{

        // The list is built by the generic transformer for Konsignacija with Artikalkonsignacija
        // items. This class only changes the title.
        Lista l = new DefaultDokumentTransformer(Konsignacija.class, Artikalkonsignacija.class).toLista(dokument, parameters, em);

        //naslov liste
        if (priprema) {
            // The title is the type name, a space, and the document date as formatted by
            // PzDateUtility.
            l.setNaslov(new StringBuilder("KONSIGNACIJA_POVRATNICA_V ").append(PzDateUtility.formatDate(dokument.getDatum())).toString());
        }

        return l;
    }

    @Override
    public String getName() {
        return "Transformator povratnica kons tuđa roba velikoprodaja";
    }

    @Override
    public String getDescription() {
        // No description is provided, so null is returned.
        return null;
    }
}
