package rs.evvinor.analitike.transformation;

import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.analitike.gui.artikli.popis.PzDialogDokumenti;
import rs.evvinor.analitike.gui.artikli.popis.PzDialogDokumentiMaloprodaja;
import rs.evvinor.analitike.util.AnalitikaUtil;
import rs.evvinor.core.transformation.DefaultDokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Popis;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;

public class PopisTransformer extends DokumentTransformer {

    public static final String TRANSFORMER = "POPIS_TRANSFORMER";
    public static final String PARAMETER_IZBOR = "IZBOR";
    public static final String PARAMETER_RJ_ULAZ = "ULAZNA_RJ";
    public static final String PARAMETER_TIP = "TIP_DOKUMENTA";

    @Override
    public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // The mode question is asked only after a unit is chosen; without a unit the method
        // returns null even though TIP has been set.
        Radnajedinica ulaznaRJ = PzDialogRJ.getRJ(parent);
        if (ulaznaRJ != null) {
            Vector<String> skupZaIzbor = new Vector<String>();
            String izbor1 = new String("Prazan popis");
            String izbor2 = new String("Popis popunjen svim artiklima iz magacina (količina na popisu = 0)");
            String izbor3 = new String("Popis popunjen svim artiklima iz magacina (količina na popisu = knjigovodstvena količina)");

            skupZaIzbor.add(izbor1);
            skupZaIzbor.add(izbor2);
            skupZaIzbor.add(izbor3);
            // The chosen option's full text, not an index, is what goes into the parameters.
            String izbor = PzDialogChoice.showPzDialogChoice(parent, skupZaIzbor);
            parameters.put(PARAMETER_RJ_ULAZ, ulaznaRJ);
            parameters.put(PARAMETER_IZBOR, izbor);
        }
        parameters.put(PARAMETER_TIP, "POPIS");
        if (parameters.get(PARAMETER_RJ_ULAZ) == null) {
            return null;
        }
        return parameters;
    }

    @Override
    public PzDokument getDokumentToTransform(PzDialog parent) {
        PzChoice[] choices = new PzChoice[]{new PzChoice("Izrada popisa", "IZRADA"), new PzChoice("Popis u vrednosnim prodavnicama", "POPIS_U_V_PRODAVNICAMA")};
        // The result is compared with the keys IZRADA and POPIS_U_V_PRODAVNICAMA; null means no
        // choice was made and nothing is transformed.
        String choice = (String) PzDialogChoice.showPzDialogChoice(parent, choices, "Izabor popisa");
        if (choice == null) {
            return null;
        }
        if (choice.equals("IZRADA")) {
            return PzDialogDokumenti.getPopis(parent, "Popis");
        } else {
            return PzDialogDokumentiMaloprodaja.getPopisUVProdavnicama(parent, "Popis");
        }
    }

    @Override
    public PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception {
        // All Lista-to-Popis work, including the fill mode, is done by AnalitikaUtil with the
        // parameters gathered in getDokumentParameters.
        return AnalitikaUtil.toDokumentPOU(l, parameters, em);
    }

    @Override
    public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception {
        return new DefaultDokumentTransformer(Popis.class,Artikalopstidokument.class).toLista(dokument, parameters, em);
    }

    public String getName() {
        return "Transformator popisa";
    }

    public String getDescription() {
        // No description is given; callers get null.
        return null;
    }
}
