/*
 * Swing form for one Pzuser record: login name, password with a repeat field, an active or
 * inactive status, and four role check boxes, exchanged with the record through the
 * PzInterfaceKorisnik methods. The constructor calls initGUI to build and lay out the components,
 * then gives each role box a one-letter action command. saveData reads those commands, so the
 * constructor must finish before any save. setUser copies a stored user into the fields and
 * disables the name field. saveData writes the fields back and joins the letters of the checked
 * roles into one privilege string. getDockable wraps the panel in a single DefaultSingleCDockable
 * that it creates on first call and keeps.
 */
package rs.evvinor.korisnici.gui;

import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.intern.CDockable;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import org.jdesktop.application.Application;

import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzPanelKorisnickiPodaci extends PzPanel implements PzInterfaceKorisnik {

    /**
     * Serves as the panel's identifier through getID, which getDockable passes as the unique id of
     * the dockable.
     */
    public static final String ID = "PANEL_KORISNICKI_PODACI";
    /**
     * Stays null until the first getDockable call, which creates it; later calls return the same
     * instance.
     */
    private DefaultSingleCDockable dockable;
    private PzPanelHeader pzPanelHeader1;
    private JCheckBox chkKorisnik;
    private JCheckBox chkMenadzer;
    private JCheckBox chkAdministrator;
    private JCheckBox chkModerator;
    private PzPanel pnlUlogaKorisnika;
    private JLabel jLabel1;
    private PzPanel pzPanel1;
    private JLabel lblKorIme;
    private JLabel lblLozinka;
    private JLabel lblPonLozinka;
    private PzPanel pnlStatus;
    private JCheckBox chkAktivan;
    private JCheckBox chkNeaktivan;
    private PzTextField txtKorIme;
    private JPasswordField txtLozinka;
    private JPasswordField txtPonLozinka;

    /**
     * Standalone preview that shows the empty form in a frame with no user loaded.
     */
    public static void main(String[] args) {

        JFrame frame = new JFrame();
        frame.getContentPane().add(new PzPanelKorisnickiPodaci());
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
    /**
     * Role letters that become the role boxes' action commands. saveData concatenates them and
     * setUser looks for each with contains. For example, with Administrator and Moderator checked,
     * the stored string is "am".
     */
    private String ADMINISTRATOR = "a";
    private String KORISNIK = "k";
    private String MODERATOR = "m";
    private String MENADZER = "s";

    public PzPanelKorisnickiPodaci() {
        // Must come first because the check boxes stay null until initGUI creates them.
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
                add(pzPanelHeader1, new AnchorConstraint(0, 1000, 156, 0, 2, 1, 0, 2));
                pzPanelHeader1.setTitle("Korisnički podaci");
                pzPanelHeader1.setPreferredSize(new java.awt.Dimension(552, 70));
                pzPanelHeader1.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/businessman_preferences.png")));
            }
            {
                pzPanel1 = new PzPanel();
                GridBagLayout pzPanel1Layout = new GridBagLayout();
                // The header and this form panel are placed by AnchorLayout, and the form's
                // contents by GridBagLayout.
                add(pzPanel1, new AnchorConstraint(70, 1000, 1001, 0, 2, 0, 0, 2));
                pzPanel1.setLayout(pzPanel1Layout);
                pzPanel1.setPreferredSize(new java.awt.Dimension(552, 381));
                // Only row 5, which holds no component, has a weight, so it takes all extra height
                // and keeps rows 0 to 4 at the top. Column 2 is at least 165 px wide.
                pzPanel1Layout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0};
                pzPanel1Layout.rowHeights = new int[]{7, 7, 7, 121, 88, 20, 7};
                pzPanel1Layout.columnWeights = new double[]{0.0, 0.0, 0.0};
                pzPanel1Layout.columnWidths = new int[]{0, 0, 165};
                {
                    lblKorIme = new JLabel();
                    // Labels sit in column 0, right-aligned, with a 5 px gap before the field
                    // column. Their texts are not set here.
                    pzPanel1.add(lblKorIme, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    // GridBagLayout sets each child's bounds when it lays out the panel, so these
                    // fixed bounds are replaced at layout time.
                    lblKorIme.setBounds(19, 33, 81, 16);
                    // Names set with setName are the keys the application framework's resource map
                    // uses in injectComponents at the end of initGUI.
                    lblKorIme.setName("lblKorIme");
                }
                {
                    lblLozinka = new JLabel();
                    pzPanel1.add(lblLozinka, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    lblLozinka.setBounds(19, 61, 50, 16);
                    lblLozinka.setName("lblLozinka");
                }
                {
                    lblPonLozinka = new JLabel();
                    pzPanel1.add(lblPonLozinka, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    lblPonLozinka.setBounds(19, 89, 107, 16);
                    lblPonLozinka.setName("lblPonLozinka");
                }
                {
                    pnlStatus = new PzPanel();
                    GridBagLayout pnlStatusLayout = new GridBagLayout();
                    // The status box sits in column 2 of row 4, under the role box in row 3, and
                    // fills its cell.
                    pzPanel1.add(pnlStatus, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlStatus.setBorder(BorderFactory.createTitledBorder("Status"));
                    pnlStatus.setLayout(pnlStatusLayout);
                    pnlStatusLayout.rowWeights = new double[]{0.0, 0.0};
                    pnlStatusLayout.rowHeights = new int[]{7, 7};
                    pnlStatusLayout.columnWeights = new double[]{0.1};
                    pnlStatusLayout.columnWidths = new int[]{7};
                    {
                        chkAktivan = new JCheckBox();
                        pnlStatus.add(chkAktivan, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        chkAktivan.setName("chkAktivan");
                        chkAktivan.setBounds(16, 26, 111, 20);
                    }
                    {
                        chkNeaktivan = new JCheckBox();
                        pnlStatus.add(chkNeaktivan, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        chkNeaktivan.setName("chkNeaktivan");
                        chkNeaktivan.setBounds(17, 53, 110, 20);
                    }
                }
                {
                    // This override only delegates to PzTextField's own existence check, so the
                    // field behaves like a plain PzTextField.
                    txtKorIme = new PzTextField() {

                        @Override
                        public boolean entityExists() {
                            return super.entityExists();
                        }
                    };
                    // The three input fields span columns 1 and 2 and stretch horizontally, with 2
                    // px below each.
                    pzPanel1.add(txtKorIme, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
                    txtKorIme.setName("txtKorIme");
                    // Passes the Pzuser entity class and the message for a name that already
                    // exists to PzTextField's key-field setup.
                    txtKorIme.setPKField(Pzuser.class, "Korisničko ime već postoji. Molimo izaberite drugo korisničko ime.");
                }
                {
                    txtLozinka = new JPasswordField();
                    pzPanel1.add(txtLozinka, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
                    txtLozinka.setName("txtLozinka");
                    txtLozinka.setFont(new Font("SansSerif", Font.PLAIN, 14));
                }
                {
                    txtPonLozinka = new JPasswordField();
                    pzPanel1.add(txtPonLozinka, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
                    txtPonLozinka.setName("txtPonLozinka");
                    txtPonLozinka.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    // The repeated password must match the password
                    txtPonLozinka.setInputVerifier(new InputVerifier() {

                        @Override
                        public boolean verify(JComponent input) {

                            // Both arrays become Strings and are compared with equals, so two
                            // empty fields count as a match. On a mismatch, verify shows the
                            // error, clears the repeat field and returns false, and Swing then
                            // keeps focus in that field.
                            String lozinka = new String(txtLozinka.getPassword());
                            String ponLozinka = new String(txtPonLozinka.getPassword());
                            if (!lozinka.equals(ponLozinka)) {

                                PzSwingUtility.showErrorMessage(txtPonLozinka, "Ponovljena lozinka nije ista kao lozinka. Molimo unesite je ponovo");
                                txtPonLozinka.setText("");
                                return false;
                            }
                            return true;
                        }
                    });
                }
                {
                    jLabel1 = new JLabel();
                    pzPanel1.add(jLabel1, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    jLabel1.setName("jLabel1");
                }
                {
                    // The role boxes use rows 1 to 4 of a six-row grid. Rows 0 and 5 stay empty,
                    // and because every row has the same weight, extra height is spread evenly.
                    pnlUlogaKorisnika = new PzPanel();
                    GridBagLayout pnlUlogaKorisnikaLayout = new GridBagLayout();
                    pzPanel1.add(pnlUlogaKorisnika, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlUlogaKorisnika.setBorder(BorderFactory.createTitledBorder("Uloga korisnika"));
                    pnlUlogaKorisnikaLayout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
                    pnlUlogaKorisnikaLayout.rowHeights = new int[]{7, 7, 7, 7, 7, 7};
                    pnlUlogaKorisnikaLayout.columnWeights = new double[]{0.1};
                    pnlUlogaKorisnikaLayout.columnWidths = new int[]{7};
                    pnlUlogaKorisnika.setLayout(pnlUlogaKorisnikaLayout);
                    {
                        chkKorisnik = new JCheckBox();
                        pnlUlogaKorisnika.add(chkKorisnik, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        chkKorisnik.setName("chkKorisnik");
                    }
                    {
                        chkMenadzer = new JCheckBox();
                        pnlUlogaKorisnika.add(chkMenadzer, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        chkMenadzer.setName("chkMenadzer");
                    }
                    {
                        chkModerator = new JCheckBox();
                        pnlUlogaKorisnika.add(chkModerator, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        chkModerator.setName("chkModerator");
                    }
                    {
                        chkAdministrator = new JCheckBox();
                        pnlUlogaKorisnika.add(chkAdministrator, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        chkAdministrator.setName("chkAdministrator");
                    }
                }
            }
            this.setPreferredSize(new java.awt.Dimension(552, 451));
            // Only the two status boxes are grouped, so at most one can be checked. Until setUser
            // runs, neither is checked, and saveData then stores STATUS_NEAKTIVAN. The role boxes
            // stay independent.
            ButtonGroup group = new ButtonGroup();
            group.add(chkAktivan);
            group.add(chkNeaktivan);

            // Runs after all components are named and added, so the resource map can find them by
            // name.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a stored user into the form. A null status or any value other than STATUS_AKTIVAN
     * checks the inactive box.
     */
    @Override
    public void setUser(Pzuser user) {

        txtKorIme.setVal(user.getPzusername());
        txtLozinka.setText(user.getPassword());
        if (user.getStatus() != null && user.getStatus() == Pzuser.STATUS_AKTIVAN) {
            chkAktivan.setSelected(true);
        } else {
            chkNeaktivan.setSelected(true);
        }
        // The repeat field gets the same stored password, so the match check passes unless the
        // user edits one of the two fields.
        txtPonLozinka.setText(user.getPassword());
        // The name of a loaded user cannot be edited. Only the password, status and roles can
        // change.
        txtKorIme.setEnabled(false);
        // Each letter is tested on its own with contains. For example, "ks" checks Korisnik and
        // Menadzer. This code only sets boxes, so boxes that were already checked stay checked.
        if (user.getPrivilegije() != null) {
            String privilegije = user.getPrivilegije();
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
    public void saveData(Pzuser user, Boolean update, EntityManager em) {

        user.setPzusername(txtKorIme.getVal());
        user.setPassword(new String(txtLozinka.getPassword()));
        // Any state other than the active box checked, including neither box checked, stores
        // STATUS_NEAKTIVAN.
        if (chkAktivan.isSelected()) {
            user.setStatus(Pzuser.STATUS_AKTIVAN);
        } else {
            user.setStatus(Pzuser.STATUS_NEAKTIVAN);
        }
        // Letters are appended in the fixed order a, k, m, s. For example, all four checked gives
        // "akms", and none checked stores an empty string rather than null.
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

        user.setPrivilegije(privilegije);
    }

    /**
     * Lazily creates the dockable with no actions, and its closeable setting comes from
     * isCloseable. Both focus handlers are empty, so focus changes trigger nothing.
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
     * getDockable uses this value, so the dockable cannot be closed.
     */
    public boolean isCloseable() {
        return false;
    }

    // Info about the panel
    public String getID() {
        return ID;
    }

    public String getTitle() {

        return "Korisnički podaci";
    }

    public String getUserName() {

        // Returns the current text of the name field, which may differ from the stored user if it
        // has not been saved.
        return txtKorIme.getVal();
    }

    public String getPassword() {
        // Builds a new String from the field's char array on each call.
        return new String(txtLozinka.getPassword());
    }

    /**
     * Hands out the field itself rather than its text, so callers can use PzTextField's own
     * methods on it.
     */
    public PzTextField getKorIme() {
        return txtKorIme;
    }
}
