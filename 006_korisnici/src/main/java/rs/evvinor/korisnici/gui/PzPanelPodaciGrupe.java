/*
 * Swing form for a user group stored as a Pzuser record, holding a group name and four role check
 * boxes. The constructor builds the components through initGUI and then gives each role box a
 * one-letter action command. setUser shows a stored group and locks its name. saveData writes the
 * name, the fixed password "1", status GRUPA_KORISNIKA and the joined letters of the checked roles
 * into the record. getDockable wraps the panel in one DefaultSingleCDockable, created on first use
 * and then reused.
 */
package rs.evvinor.korisnici.gui;

import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.intern.CDockable;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.korisnici.PzUserException;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzTextField;

public class PzPanelPodaciGrupe extends PzPanel implements PzInterfaceKorisnik{

    /**
     * Returned by getID and used as the dockable's unique id.
     */
    public static final String ID = "PODACI_GRUPE";
    private PzPanelHeader pzPanelHeader1;
    private PzPanel pnlMain;
    private JLabel jLabel1;
    private PzTextField txtNazivGrupe;
    private PzPanel pnlPrivilegije;
    private JCheckBox chkAdministrator;
    private JCheckBox chkKorisnik;
    private JCheckBox chkMenadzer;
    private JCheckBox chkModerator;
    /**
     * Same role letters as the user form, so the privilege strings of groups and users use one
     * format. For example, Korisnik and Menadzer checked gives "ks".
     */
    private String ADMINISTRATOR = "a";
    private String KORISNIK = "k";
    private String MODERATOR = "m";
    private String MENADZER = "s";
    /**
     * Stays null until getDockable first creates it.
     */
    private DefaultSingleCDockable dockable;

    /**
     * Standalone preview of the empty group form in a frame.
     */
    public static void main(String[] args) {

        JFrame frame = new JFrame();
        frame.getContentPane().add(new PzPanelPodaciGrupe());
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * The action commands are assigned after initGUI because the boxes do not exist before it
     * runs.
     */
    public PzPanelPodaciGrupe() {
        initGUI();
        chkKorisnik.setActionCommand(KORISNIK);
        chkMenadzer.setActionCommand(MENADZER);
        chkAdministrator.setActionCommand(ADMINISTRATOR);
        chkModerator.setActionCommand(MODERATOR);
    }

    private void initGUI() {
        try {
            AnchorLayout thisLayout = new AnchorLayout();
            setLayout(thisLayout);

            {
                pzPanelHeader1 = new PzPanelHeader();
                add(pzPanelHeader1, new AnchorConstraint(0, 1000, 178, 0, 2, 1, 0, 2));
                pzPanelHeader1.setTitle("Podaci o grupi korisnika");
                pzPanelHeader1.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/users2.png")));
                pzPanelHeader1.setPreferredSize(new java.awt.Dimension(505, 73));
            }
            {
                pnlMain = new PzPanel();
                GridBagLayout pnlMainLayout = new GridBagLayout();
                // The main panel sits below the header inside the AnchorLayout.
                add(pnlMain, new AnchorConstraint(226, 1000, 998, 0, 1, 1, 1, 1));
                // Row 3 has no weight and at least 118 px, so it keeps the privilege box's height.
                // The other nine rows and all ten columns share extra space evenly.
                pnlMainLayout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.0, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
                pnlMainLayout.rowHeights = new int[]{7, 7, 7, 118, 7, 7, 7, 7, 7, 7};
                pnlMainLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
                pnlMainLayout.columnWidths = new int[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
                pnlMain.setLayout(pnlMainLayout);
                pnlMain.setPreferredSize(new java.awt.Dimension(505, 271));
                {
                    jLabel1 = new JLabel();
                    pnlMain.add(jLabel1, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    jLabel1.setName("jLabel1");
                    jLabel1.setText("Naziv grupe:");
                }
                {
                    // The override only calls PzTextField's own existence check, so behavior is
                    // unchanged.
                    txtNazivGrupe = new PzTextField() {

                        @Override
                        public boolean entityExists() {
                            return super.entityExists();
                        }
                    };
                    // The name field spans columns 2 to 6 of row 2 and stretches horizontally.
                    pnlMain.add(txtNazivGrupe, new GridBagConstraints(2, 2, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    // Registers Pzuser as the entity class with the message for a name that is
                    // already in use.
                    txtNazivGrupe.setPKField(Pzuser.class, "Ime korisničke grupe već postoji. Izaberite drugo ime.");
                }
                {
                    pnlPrivilegije = new PzPanel();
                    GridBagLayout pnlPrivilegijeLayout = new GridBagLayout();
                    pnlMain.add(pnlPrivilegije, new GridBagConstraints(2, 3, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlPrivilegije.setBorder(BorderFactory.createTitledBorder("Dozvole grupe korisnika"));
                    // Row 0 is a 9 px top gap, rows 1 to 4 are 26 px each for the four boxes, and
                    // row 5 takes all leftover height.
                    pnlPrivilegijeLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlPrivilegijeLayout.rowHeights = new int[]{9, 26, 26, 26, 26, 7};
                    pnlPrivilegijeLayout.columnWeights = new double[]{0.1};
                    pnlPrivilegijeLayout.columnWidths = new int[]{7};
                    pnlPrivilegije.setLayout(pnlPrivilegijeLayout);
                    {
                        chkAdministrator = new JCheckBox();
                        // The grid rows, not the order of creation, set the on-screen order:
                        // Korisnik, Menadzer, Moderator, then Administrator in row 4.
                        pnlPrivilegije.add(chkAdministrator, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        chkAdministrator.setName("chkAdministrator");
                        chkAdministrator.setText("Administrator");
                    }
                    {
                        chkKorisnik = new JCheckBox();
                        pnlPrivilegije.add(chkKorisnik, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        chkKorisnik.setName("chkKorisnik");
                        chkKorisnik.setText("Korisnik");
                    }
                    {
                        chkMenadzer = new JCheckBox();
                        pnlPrivilegije.add(chkMenadzer, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        chkMenadzer.setName("chkMenadzer");
                        chkMenadzer.setText("Menadžer");
                    }
                    {
                        chkModerator = new JCheckBox();
                        pnlPrivilegije.add(chkModerator, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        chkModerator.setName("chkModerator");
                        chkModerator.setText("Moderator");
                    }
                }
            }
            // setSize fixes the current size, while layout managers use the preferred size of 351
            // px height.
            this.setSize(505, 412);
            this.setPreferredSize(new java.awt.Dimension(505, 351));
            // Fills component resources by the names set with setName.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUser(Pzuser grupa) {

        txtNazivGrupe.setVal(grupa.getPzusername());
        txtNazivGrupe.setEnabled(false);
        if (grupa.getPrivilegije() != null) {
            String privilegije = grupa.getPrivilegije();
            if (privilegije.contains(ADMINISTRATOR)) {
                chkAdministrator.setSelected(true);
            }
            if (privilegije.contains(KORISNIK)) {
                chkKorisnik.setSelected(true);
            }
            if (privilegije.contains(MENADZER)) {
                chkMenadzer.setSelected(true);
            }
            if (privilegije.contains(MODERATOR)) {
                chkModerator.setSelected(true);
            }
        }
    }

    @Override
    public void saveData(Pzuser grupa, Boolean update, EntityManager em) throws PzUserException {

        grupa.setPzusername(txtNazivGrupe.getVal());
        grupa.setPassword("1");
        grupa.setStatus(Pzuser.GRUPA_KORISNIKA);
        String privilegije = "";
        if (chkAdministrator.isSelected()) {
            privilegije += chkAdministrator.getActionCommand();
        }
        if (chkKorisnik.isSelected()) {
            privilegije += chkKorisnik.getActionCommand();
        }
        if (chkModerator.isSelected()) {
            privilegije += chkModerator.getActionCommand();
        }
        if (chkMenadzer.isSelected()) {
            privilegije += chkMenadzer.getActionCommand();
        }

        grupa.setPrivilegije(privilegije);
    }

    /**
     * Built once, with no actions and not closeable, and returned on every later call. Both focus
     * handlers are empty.
     */
    public DefaultSingleCDockable getDockable() {

        if (dockable == null) {
            dockable = new DefaultSingleCDockable(getID(), getTitle(), this, new CAction[0]);
            dockable.setCloseable(isCloseable());
            dockable.addFocusListener(new CFocusListener() {

                @Override
                public void focusLost(CDockable dockable) {
                }

                @Override
                public void focusGained(CDockable dockable) {
                }
            });
        }
        return dockable;
    }

    /**
     * getDockable passes this value, so the group dockable cannot be closed.
     */
    public boolean isCloseable() {
        return false;
    }

    // Info about the panel
    public String getID() {
        return ID;
    }

    public String getTitle() {

        return "Podaci grupe";
    }

    public String getNazivGrupe() {
        // Returns the live text of the name field, not the stored record's name.
        return txtNazivGrupe.getVal();
    }

    /**
     * Exposes the field itself so callers can use PzTextField's own methods on it.
     */
    public PzTextField getNazivGrupeField() {
        return txtNazivGrupe;
    }
}
