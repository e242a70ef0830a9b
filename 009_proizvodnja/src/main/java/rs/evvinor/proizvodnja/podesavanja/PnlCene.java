/*
 * Provides a settings tab, "Cene u dostavnicama", with a radio group that chooses which price is
 * taken by default: selling (Prodajna) or purchase (Nabavna). loadParamaters sets the group from
 * the stored parameter DEFAULT_CENA_U_DOST. getParameters turns the current choice back into that
 * parameter, with the value "prodajna" or "nabavna".
 */
package rs.evvinor.proizvodnja.podesavanja;

import java.awt.Color;
import java.awt.Dimension;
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

public class PnlCene extends PzPanel implements PzPanelInt {

    private static final long serialVersionUID = 1809256981080187931L;
    public static final String CENA_NABAVNA = "Nabavna";
    public static final String CENA_PRODAJNA = "Prodajna";
    private PzRadioGroup<String> panelRBs1;

    public PnlCene() {
        super();
        initGUI();
        // Runs after initGUI because it sets the radio group that initGUI creates; the stored
        // value replaces the initial selection.
        loadParamaters(PzEntityManager.getEm());
    }

    private void initGUI() {
        try {
            this.setLayout(null);
            setPaintGradient(true);
            setGradient(Color.LIGHT_GRAY, Color.WHITE,
                    PzPanel.GRADIENT_SOUTH_NORTH);
            this.setPreferredSize(new Dimension(548, 276));
            {
                panelRBs1 = new PzRadioGroup(new String[]{CENA_PRODAJNA,
                            CENA_NABAVNA});
                BoxLayout panelRBsLayout = new BoxLayout(panelRBs1,
                        javax.swing.BoxLayout.Y_AXIS);
                panelRBs1.setLayout(panelRBsLayout);
                // The panel uses no layout manager, so setBounds below fixes the group's position.
                this.add(panelRBs1, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
                panelRBs1.setBorder(BorderFactory.createTitledBorder("Cena koja se po default-u preuzima"));
                panelRBs1.setSelectedValue(CENA_PRODAJNA);
                panelRBs1.setBounds(12, 12, 219, 71);
                panelRBs1.setOpaque(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Parameter> getParameters() {
        // Always holds exactly one Parameter, built fresh from the current selection.
        List<Parameter> parametri = new IndirectList<Parameter>();

        Parameter p = new Parameter();
        p.setName("DEFAULT_CENA_U_DOST");

        // Any selection other than Prodajna is saved as "nabavna".
        if (panelRBs1.getSelectedValue().equals(CENA_PRODAJNA)) {
            p.setValue("prodajna");
        } else {
            p.setValue("nabavna");
        }
        parametri.add(p);

        return parametri;
    }

    @Override
    public String getTabName() {
        return "Cene u dostavnicama";
    }

    @Override
    public void loadParamaters(EntityManager em) {
        // When the parameter is absent it falls back to "prodajna". The comparison ignores case,
        // so "PRODAJNA" also selects Prodajna, and any other stored value selects Nabavna.
        if (PzParameter.getParameterValue("DEFAULT_CENA_U_DOST",
                "prodajna", em).equalsIgnoreCase("prodajna")) {
            panelRBs1.setSelectedValue(CENA_PRODAJNA);
        } else {
            panelRBs1.setSelectedValue(CENA_NABAVNA);
        }
    }
}
