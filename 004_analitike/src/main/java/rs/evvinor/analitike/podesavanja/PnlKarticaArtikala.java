/*
 * Settings tab with a two-choice radio group that stores whether the article card shows
 * otpremnice, as parameter KARTICA_ARTIKLA_OTPREMNICE. The constructor builds the group first and
 * then loadParamaters selects the stored choice, while getParameters turns the current choice back
 * into a single "true" or "false" parameter.
 */
package rs.evvinor.analitike.podesavanja;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Parameter;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelInt;
import rs.evvinor.swing.PzRadioGroup;

/**
 * <p>
 *     Panel sadrzi parametre koji se tiću Kartice artikala - <b>Da li prikazuje otpremnicu ili ne </b>
 *  </p>
 */
public class PnlKarticaArtikala extends PzPanel implements PzPanelInt {
    private static final long serialVersionUID = 7729612436055551572L;
    /**
     * These strings are both the radio button labels and the values compared in getParameters, so
     * changing one changes the stored mapping too.
     */
    public static final String NE_PRIKAZUJE_OTPREMNICU = "Ne";
    public static final String PRIKAZUJE_OTPREMNICU = "Da";
    private PzRadioGroup<String> panelRBs;

    public PnlKarticaArtikala() {
        initGUI();
        loadParamaters(PzEntityManager.getEm());
    }

    private void initGUI() {
        try {
            // With a null layout the constraints passed to add are ignored and setBounds alone
            // places the group.
            setLayout(null);
            setPaintGradient(true);
            setGradient(Color.LIGHT_GRAY, Color.WHITE, PzPanel.GRADIENT_SOUTH_NORTH);

            panelRBs = new PzRadioGroup<String>(new String[]{PRIKAZUJE_OTPREMNICU, NE_PRIKAZUJE_OTPREMNICU});
            BoxLayout panelRBsLayout = new BoxLayout(panelRBs, javax.swing.BoxLayout.Y_AXIS);
            panelRBs.setLayout(panelRBsLayout);
            this.add(panelRBs, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panelRBs.setBorder(BorderFactory.createTitledBorder("Kartica artikala prikazuje otpremnice"));
            // Default selection, replaced right after construction by loadParamaters.
            panelRBs.setSelectedValue(NE_PRIKAZUJE_OTPREMNICU);
            panelRBs.setBounds(10, 10, 237, 75);
            panelRBs.setOpaque(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "Ne" maps to "false"; any other selection gives "true", and the returned list holds
     * exactly one parameter.
     */
    @Override
    public List<Parameter> getParameters() {

        List<Parameter> parametri = new IndirectList<Parameter>();
        Parameter p = new Parameter();

        if (panelRBs.getSelectedValue().equals(NE_PRIKAZUJE_OTPREMNICU)) {
            p.setName("KARTICA_ARTIKLA_OTPREMNICE");
            p.setValue("false");
        } else {
            p.setName("KARTICA_ARTIKLA_OTPREMNICE");
            p.setValue("true");
        }
        parametri.add(p);

        return parametri;
    }

    @Override
    public String getTabName() {
        return "Kartica artikla";
    }

    @Override
    public void loadParamaters(EntityManager em) {
        // A missing parameter falls back to "false"; only the exact string "true" selects "Da",
        // and any other stored value selects "Ne".
        if (PzParameter.getParameterValue("KARTICA_ARTIKLA_OTPREMNICE", "false", em).equals("true"))
            panelRBs.setSelectedValue(PRIKAZUJE_OTPREMNICU);
        else
            panelRBs.setSelectedValue(NE_PRIKAZUJE_OTPREMNICU);
    }

}
