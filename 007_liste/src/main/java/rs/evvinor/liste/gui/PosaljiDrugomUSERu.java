/*
 * Shows a dialog that hands the list or order selected in a table over to another user. The list
 * constructor reads "parameter" from the session: "lista" gives list wording in the messages and
 * any other value gives order wording. actionPerformed takes the "table" session parameter to find
 * the selected Lista. setEntity fills user and the two text fields for a Pzuser. Confirming
 * reassigns the list's owner in a transaction, messages and notifies the new owner, removes the
 * row from the table and closes.
 */
package rs.evvinor.liste.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.liste.ListaUtil;
import rs.evvinor.liste.PzExtensionLoader;
import rs.evvinor.sifarnici.gui.PzDialogUsera;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;

public class PosaljiDrugomUSERu extends PzDialog {
    private static final long serialVersionUID = 3790142934778235952L;

    private PzButton btnPotvrdi;
    private PzTextField tfOznakaUser;
    private JLabel lblOznakaUsera;
    private PzPanel plGlavni;
    private PzTextField userOpis;
    private Pzuser user;
    private String parameter;

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                PosaljiDrugomUSERu inst = new PosaljiDrugomUSERu(frame);
                inst.setVisible(true);
            }
        });

    }

    public PosaljiDrugomUSERu(JFrame frame) {
        super(frame);
        initGUI();
    }

    public PosaljiDrugomUSERu(PzDialog dialog) {
        super(dialog);
        this.parameter = (String) getSession().getParameter("parameter");
        initGUI();
    }

    private void initGUI() {
        try {
            setTitle("Pošalji drugom USER-u");
            plGlavni = new PzPanel();
            plGlavni.setPaintGradient(true);
            GridBagLayout plGlavniLayout = new GridBagLayout();
            this.getContentPane().add(plGlavni, BorderLayout.CENTER);
            // Three rows and columns; the middle row holds the label, the user code and the user
            // name, and the weighted outer rows keep it vertically centred.
            plGlavniLayout.rowWeights = new double[]{0.1, 0.0, 0.1};
            plGlavniLayout.rowHeights = new int[]{20, 25, 7};
            plGlavniLayout.columnWeights = new double[]{0.0, 0.0, 0.1};
            plGlavniLayout.columnWidths = new int[]{120, 181, 20};
            plGlavni.setLayout(plGlavniLayout);
            {
                lblOznakaUsera = new JLabel();
                plGlavni.add(lblOznakaUsera, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 0, 0), 0, 0));
                lblOznakaUsera.setText("Oznaka USER-a");
                lblOznakaUsera.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
            }
            {
                tfOznakaUser = new PzTextField();
                plGlavni.add(tfOznakaUser, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 1, 0), 0, 0));
                tfOznakaUser.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                tfOznakaUser.setPreferredSize(new java.awt.Dimension(69, 24));
                tfOznakaUser.setFKField(Pzuser.class, PzDialogUsera.class, true, null);
            }
            {
                btnPotvrdi = new PzButton();
                // Spans all three columns with 230-pixel side insets, keeping the button centred
                // and narrow.
                plGlavni.add(btnPotvrdi, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 230, 10, 230), 0, 0));
                plGlavni.add(getUserOpis(), new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 1, 5), 0, 0));
                btnPotvrdi.setText("Potvrdi");
                btnPotvrdi.setPreferredSize(new java.awt.Dimension(140, 31));
                btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/check.png")));
                btnPotvrdi.addActionListener(this);
            }

            this.setSize(615, 135);
            this.setResizable(false);
            // pack recomputes the window size from preferred sizes, so the final size comes from
            // the layout, not from the 615x135 set above.
            this.pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The button does nothing until a user has been chosen through setEntity.
        if (user == null) {
            return;
        }
        // Compares the typed code, not the stored user, with the logged-in username, so sending to
        // oneself is refused even after a different pick.
        String username = tfOznakaUser.getVal();
        if (username.equals(PzExtensionLoader.getLoggedUser().getPzusername())) {
            JOptionPane.showMessageDialog(this, "Ne možete poslati samom sebi. Odaberite drugog korisnika.", "Greška", JOptionPane.ERROR_MESSAGE);
            tfOznakaUser.requestFocus();
            return;
        }
        EntityManager em = PzEntityManager.getEm();

        try {
            PzTable table = (PzTable) getSession().getParameter("table");
            Lista lista = (Lista) table.getSelectedEntity();
            em.getTransaction().begin();
            // Reloads the user by the typed code inside the transaction, replacing the object from
            // setEntity with one from this EntityManager before it is set as owner.
            user = em.find(Pzuser.class, tfOznakaUser.getVal());
            lista.setPzuser(user);
            em.merge(lista);
            // The message and notification are sent only after the commit has succeeded.
            em.getTransaction().commit();
            System.out.println("Korisnik " + PzExtensionLoader.getLoggedUser().getFullName() + " vam je prosledio " + (parameter.equals("lista") ? "listu" : "narudžbenicu ") + " u pripremi za komitenta " + lista.getKomitent().getPunNaziv());
            System.out.println(parameter.equals("lista") ? "Pristigla je nova lista u pripremi." : "Pristigla je nova narudžbenica u pripremi");

            // Both texts depend on parameter, with list or order wording as for the console lines
            // above.
            ListaUtil.sendMessage(user, "Korisnik " + PzExtensionLoader.getLoggedUser().getFullName() + " vam je prosledio " + (parameter.equals("lista") ? "listu" : "narudžbenicu ") + " u pripremi za komitenta " + lista.getKomitent().getPunNaziv());
            ListaUtil.sendNotification(user, parameter.equals("lista") ? "Pristigla je nova lista" : "Pristigla je nova narudžbenica u pripremi");
            // The row leaves this table because the list now belongs to the other user.
            table.removeSelectedEntity(false, false);
            dispose();
        } catch (Exception ex) {
            // Rolls back only while the transaction is still active, since a failure after the
            // commit, for example while sending messages, leaves nothing to roll back.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, ex);
        } finally {
            // The EntityManager is closed whether the transfer succeeds or fails; the early
            // returns above happen before it is obtained.
            em.close();
        }

    }

    /**
     * Ignores entities of any other type; for a Pzuser it keeps the user and shows the code and
     * full name.
     */
    public void setEntity(PzEntity entity, Component c) {
        if (entity instanceof Pzuser) {
            user = (Pzuser) entity;
            tfOznakaUser.setText(user.getPzusername());
            userOpis.setText(user.getFullName());
        }
    }

    /**
     * Created on first call; initGUI calls it once to place the field in the grid.
     */
    private PzTextField getUserOpis() {
        if (userOpis == null) {
            userOpis = new PzTextField();
            userOpis.setFocusable(false);
        }
        return userOpis;
    }

}
