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
import rs.evvinor.konsignacije.gui.PzDialogDokumentiPovratnicaMaloprodaja;
import rs.evvinor.konsignacije.gui.PzDialogPovratnicaMaloprodajaPregled;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.util.PzDateUtility;

import util.PzKonsignacijeUtil;

public class PovratnicaMaloprodajaTransformer extends DokumentTransformer {

    public static final String PARAMETER_RJ = "RJ";
    public static final String PARAMETER_TIP = "TIP_DOKUMENTA";
    /**
     * This field is set by getDokumentToTransform and read by toLista. Until a choice is made it
     * stays false, so lists keep the title the generic transformer gave them.
     */
    private boolean priprema = false;

    @Override
    public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l) {

        HashMap<String, Object> parameters = new HashMap<String, Object>();

        //izbor rj dokumenta
        Radnajedinica rj = PzDialogRJ.getRJ(parent, new String[]{"ET"});
        parameters.put(PARAMETER_RJ, rj);

        //tip dokumenta za transformaciju
        parameters.put(PARAMETER_TIP, "KONSIGNACIJA_POVRATNICA_M");

        // A missing unit makes the whole call return null even though the type is already in the
        // map, so a caller gets either both keys or nothing.
        if (parameters.get(PARAMETER_RJ) == null) {
            return null;
        }

        return parameters;
    }

    @Override
    public PzDokument getDokumentToTransform(PzDialog parent) {

        PzChoice[] choices = new PzChoice[]{new PzChoice("Povratnica iz arhive", "ARHIVA"), new PzChoice("Povratnica u pripremi", "U_PRIPREMI")};
        String choice = (String) PzDialogChoice.showPzDialogChoice(parent, choices, "Izabor povratnice");

        // A cancelled choice dialog yields null, and then no document is returned.
        if (choice == null) {
            return null;
        }

        if (choice.equals("ARHIVA")) {
            priprema = false;
            return PzDialogPovratnicaMaloprodajaPregled.getKonsignacijaIzArhive(parent);
        }

        // The flag is set to true only on this branch. toLista reads it to retitle lists built from
        // returns still in preparation.
        priprema = true;
        return PzDialogDokumentiPovratnicaMaloprodaja.getKonsignacijaUPripermi(parent, "Konsignacija");
    }

    @Override
    public PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception {
        return PzKonsignacijeUtil.toKonsignacija(l, parameters, em);
    }

    @Override
    public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception {

        // The generic transformer is built for Konsignacija documents with Artikalkonsignacija
        // items, and it produces the list. This class only adjusts the list's title.
        Lista l = new DefaultDokumentTransformer(Konsignacija.class, Artikalkonsignacija.class).toLista(dokument, parameters, em);

        //naslov liste
        if (priprema) {
            // The title is the type name, a space, and the document date as formatted by
            // PzDateUtility.
            l.setNaslov(new StringBuilder("KONSIGNACIJA_POVRATNICA_M ").append(PzDateUtility.formatDate(dokument.getDatum())).toString());
        }

        return l;
    }

    @Override
    public String getName() {
        return "Transformator povratnica kons tuđa roba maloprodaja";
    }

    @Override
    public String getDescription() {
        // No description is offered, so callers get null.
        return null;
    }
}
