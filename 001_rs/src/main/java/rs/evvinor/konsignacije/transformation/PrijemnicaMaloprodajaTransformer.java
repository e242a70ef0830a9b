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
import rs.evvinor.konsignacije.gui.PzDialogDokumentiPrijemMaloprodaja;
import rs.evvinor.konsignacije.gui.PzDialogPrijemMaloprodajaPregled;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.util.PzDateUtility;

import util.PzKonsignacijeUtil;

public class PrijemnicaMaloprodajaTransformer extends DokumentTransformer {

    public static final String PARAMETER_RJ = "RJ";
    public static final String PARAMETER_TIP = "TIP_DOKUMENTA";
    /**
     * This flag is written by getDokumentToTransform and read by toLista. Until a choice is made
     * it stays false, so no retitling happens.
     */
    private boolean priprema = false;

    @Override
    public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l) {

        HashMap<String, Object> parameters = new HashMap<String, Object>();

        //izbor rj dokumenta
        Radnajedinica rj = PzDialogRJ.getRJ(parent, new String[]{"ET"});
        parameters.put(PARAMETER_RJ, rj);

        //tip dokumenta za transformaciju
        parameters.put(PARAMETER_TIP, "KONSIGNACIJA_PRIJEM_M");

        // A missing unit makes the method return null rather than a map that holds only the type.
        if (parameters.get(PARAMETER_RJ) == null) {
            return null;
        }

        return parameters;
    }

    @Override
    public PzDokument getDokumentToTransform(PzDialog parent) {

        PzChoice[] choices = new PzChoice[]{new PzChoice("Prijemnica iz arhive", "ARHIVA"), new PzChoice("Prijemnica u pripremi", "U_PRIPREMI")};
        String choice = (String) PzDialogChoice.showPzDialogChoice(parent, choices, "Izabor prijemnice");

        // If the user cancels the choice dialog, null is returned and no document is picked.
        if (choice == null) {
            return null;
        }

        if (choice.equals("ARHIVA")) {
            priprema = false;
            return PzDialogPrijemMaloprodajaPregled.getKonsignacijaIzArhive(parent);
        }

        // The flag is set to true only here, which is what lets toLista retitle receipts in preparation.
        priprema = true;
        return PzDialogDokumentiPrijemMaloprodaja.getKonsignacijaUPripermi(parent, "Konsignacija");
    }

    @Override
    public PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception {
        return PzKonsignacijeUtil.toKonsignacija(l, parameters, em);
    }

    @Override
    public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception {

        // The generic transformer, configured with Konsignacija and Artikalkonsignacija, creates
        // the list. This class only sets the title afterwards.
        Lista l = new DefaultDokumentTransformer(Konsignacija.class, Artikalkonsignacija.class).toLista(dokument, parameters, em);

        //naslov liste
        if (priprema) {
            // The title is the type name, a space, and the receipt date as formatted by
            // PzDateUtility.
            l.setNaslov(new StringBuilder("KONSIGNACIJA_PRIJEM_M ").append(PzDateUtility.formatDate(dokument.getDatum())).toString());
        }

        return l;
    }

    @Override
    public String getName() {
        return "Transformator prijemnice kons tuđa roba maloprodaja";
    }

    @Override
    public String getDescription() {
        // No description is supplied, so null is returned.
        return null;
    }
}
