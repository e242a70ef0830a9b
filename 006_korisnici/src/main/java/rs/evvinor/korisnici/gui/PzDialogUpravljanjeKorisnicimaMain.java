/*
 * Shows a dialog for managing users and user groups. Two dockable panels, one listing users and
 * one listing groups, are stacked in a single cell of a docking grid, and a toolbar of three
 * buttons above them acts on whichever panel is visible. Adding and editing put the panel's table,
 * its selected entity and an update flag into the session and then open a separate edit dialog.
 * Deleting a user is handled by the users table, while deleting a group is done here in one JPA
 * transaction. Focus changes on the dockables relabel the buttons for users or for groups.
 */
package rs.evvinor.korisnici.gui;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.util.ComponentWindowProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * This dialog allows we to manage user and groups of users.
 */
public class PzDialogUpravljanjeKorisnicimaMain extends PzDialog implements CFocusListener {

    private PzPanel              pnlMain;
    private PzPanelKorisnici     pzPanelKorisnici;
    private PzPanelGrupeKorisnika      pzPanelGrupeKorisnika;
    private CControl        control;
    private PzToolBarIcon   icoObrisi;
    private PzToolBarIcon   icoIzmeni;
    private PzToolBarIcon   icoDodaj;
    private PzToolBar       pzToolBar1;
    /**
     * Dockables taken from the two panels; actionPerformed checks which one is visible to decide
     * which table the toolbar acts on.
     */
    private DefaultSingleCDockable dockKorisnici,dockGrupeKorsinika;
    private CGrid                  grid;
    /**
     * Cached from the panels after initGUI, so actionPerformed and deleteGroup can reach the
     * tables without going through the panels.
     */
    private PzTable                tableKorisnici;
    private PzTable                tableGrupeKorisnika;

    /**
     * Opens the dialog on the event thread with a new JFrame as owner, which lets the dialog run
     * on its own.
     */
    public static void main(String args[]) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JFrame frame = new JFrame();
                PzDialogUpravljanjeKorisnicimaMain inst = new PzDialogUpravljanjeKorisnicimaMain(frame);
                inst.setVisible(true);
            }
        });
    }

    public PzDialogUpravljanjeKorisnicimaMain(javax.swing.JFrame frame) {
        super(frame);
        initGUI();
        // Read only after initGUI has run, because initPanels inside it is what creates the
        // panels.
        tableKorisnici = pzPanelKorisnici.getTable();
        tableGrupeKorisnika = pzPanelGrupeKorisnika.getTable();
    }

    /**
     * Does the same setup as the frame constructor, but the dialog is owned by another PzDialog.
     */
    public PzDialogUpravljanjeKorisnicimaMain(PzDialog dialog) {
        super(dialog);
        initGUI();
        tableKorisnici = pzPanelKorisnici.getTable();
        tableGrupeKorisnika = pzPanelGrupeKorisnika.getTable();
    }

    /**
     * Builds the content pane: the toolbar goes on the north edge and pnlMain in the center, which
     * later holds the docking area.
     */
    private void initGUI() {
        try {
            this.setTitle("Upravljanje korisnicima");
            pnlMain = new PzPanel();
            pnlMain.setLayout(new BorderLayout());
            pnlMain.setBackground(Color.BLUE);
            getContentPane().add(pnlMain, BorderLayout.CENTER);
            pnlMain.setPreferredSize(new Dimension(384, 199));
            {
                pzToolBar1 = new PzToolBar();
                this.getContentPane().add(pzToolBar1, BorderLayout.NORTH);
                {
                    icoDodaj = new PzToolBarIcon();
                    pzToolBar1.add(icoDodaj);
                    icoDodaj.setName("icoDodaj");
                    icoDodaj.setText("Dodaj korisnika|(INS)");
                    icoDodaj.addActionListener(this);
                    // The action commands tell actionPerformed what to do: "false" means add and
                    // "true" means edit, both parsed into the update flag, and "Obrisi" means
                    // delete.
                    icoDodaj.setActionCommand("false");
                    icoDodaj.setShortcut("INSERT");
                    icoDodaj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/businessman_add.png")));
                }
                {
                    icoIzmeni = new PzToolBarIcon();
                    pzToolBar1.add(icoIzmeni);
                    icoIzmeni.setName("icoIzmeni");
                    icoIzmeni.setText("Izmeni korisnika|(F3)");
                    icoIzmeni.addActionListener(this);
                    icoIzmeni.setActionCommand("true");
                    icoIzmeni.setShortcut("F3");
                    icoIzmeni.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/businessman_edit.png")));
                }
                {
                    icoObrisi = new PzToolBarIcon();
                    pzToolBar1.add(icoObrisi);
                    icoObrisi.setName("icoObrisi");
                    icoObrisi.setText("Obriši korisnika|(DEL)");
                    icoObrisi.addActionListener(this);
                    icoObrisi.setActionCommand("Obrisi");
                    icoObrisi.setShortcut("DELETE");
                    icoObrisi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/businessman_delete.png")));
                }
            }
            setSize(400, 300);
            // initPanels must come before startupDockFrames, which takes the dockables from the
            // panels; resource injection comes last so it reaches every component already added.
            initPanels();
            startupDockFrames();
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a toolbar click to the users panel if its dockable is visible, otherwise to the groups
     * panel if that one is. Because both are stacked in one cell, the visible one is the selected
     * tab. For the edit button, the command "true" parses to update=true and the selected row is
     * passed along; for the add button, "false" gives update=false. Focus is put back on the table
     * afterwards.
     */
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        String ac = button.getActionCommand();
        if(dockKorisnici.isDockableVisible()){
            if (ac.equalsIgnoreCase("Obrisi")) {
                // Removing the selected user is left entirely to PzTable, with both of its flags
                // passed as true.
                tableKorisnici.removeSelectedEntity(true,true);
            } else {
                // The table, the selected entity and the update flag are placed in the session
                // before showDialog opens the edit dialog.
                getSession().putParameter("table",tableKorisnici);
                getSession().putParameter("user", tableKorisnici.getSelectedEntity());
                getSession().putParameter("update",Boolean.parseBoolean(ac));
                showDialog(PzDialogKorisnikMain.class);
            }
            tableKorisnici.requestFocusInWindow();
        }else if(dockGrupeKorsinika.isDockableVisible()){
            if (ac.equalsIgnoreCase("Obrisi")) {
                // Groups are not removed through PzTable but by deleteGroup, which first detaches
                // their members.
                deleteGroup();
            } else {
                getSession().putParameter("table",tableGrupeKorisnika);
                getSession().putParameter("userGroup", tableGrupeKorisnika.getSelectedEntity());
                getSession().putParameter("update", Boolean.parseBoolean(ac));
                showDialog(PzDialogGrupeKorisnika.class);
            }
            tableGrupeKorisnika.requestFocusInWindow();
        }
    }

    void initPanels(){
        pzPanelGrupeKorisnika = new PzPanelGrupeKorisnika();
        pzPanelKorisnici = new PzPanelKorisnici();
    }

    /**
     * Creates the docking control inside pnlMain and registers this dialog as a focus listener on
     * both dockables, so focusGained can relabel the toolbar.
     */
    void startupDockFrames() {
            ComponentWindowProvider provider = new ComponentWindowProvider(pnlMain);
            control = new CControl(provider);
            control.setTheme("eclipse");
            pnlMain.add(control.getContentArea());
            dockKorisnici = pzPanelKorisnici.getDockable();
            dockKorisnici.addFocusListener(this);
            dockGrupeKorsinika = pzPanelGrupeKorisnika.getDockable();
            dockGrupeKorsinika.addFocusListener(this);

            grid = new CGrid(control);

            // Both dockables go into the same grid cell (0, 0, 1, 1), so they share one stacked
            // area and only one is visible at a time.
            grid.add(0, 0, 1, 1, new CDockable[]{dockKorisnici});
            grid.add(0, 0, 1, 1, new CDockable[]{dockGrupeKorsinika});
            // toFront below has no effect before the dialog shows: the stack starts on the users
            grid.select(0, 0, 1, 1, dockKorisnici);
        control.getContentArea().deploy(grid);
        dockKorisnici.toFront();
    }

     /**
      * Deletes the selected group after a yes/no prompt; any answer other than yes does nothing.
      * In one transaction, every user whose group has the selected name gets its group reference
      * cleared and is merged. Then the group itself, looked up with its name as the identifier, is
      * removed.
      */
     private void deleteGroup() {
        Pzuser group = (Pzuser) tableGrupeKorisnika.getSelectedEntity();
        int answer = JOptionPane.showConfirmDialog(this, "Želite li da obrišete grupu korisnika?", "Brisanje", JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            EntityManager em = PzEntityManager.getEm();
            try {
                // With no row selected, group is null and this call throws; the catch below
                // handles it before any transaction has begun.
                String groupName = group.getPzusername();
                // escape single quotes so the name cannot break out of the JPQL literal
                String escapedName = groupName == null ? null : groupName.replace("'", "''");
                // For example, a group named a'b is matched as 'a''b'. The users are fetched
                // before the transaction starts, so each one is merged into em below to make its
                // change part of that transaction.
                Vector<PzEntity> users = PzEntityManager.select("Select u from Pzuser u where u.pzuser.pzusername = '" + escapedName + "'");
                em.getTransaction().begin();
                if (users != null) {
                    for (PzEntity e : users) {
                        Pzuser user = (Pzuser) e;
                        user.setPzuser(null);
                        em.merge(user);
                    }
                }
                // find returns null if the group is already gone; in that case only the member
                // updates are committed.
                Pzuser managed = em.find(Pzuser.class, groupName);
                if (managed != null)
                    em.remove(managed);
                em.getTransaction().commit();
                // The row leaves the table only after the commit; a failed delete keeps it.
                tableGrupeKorisnika.removeSelectedEntityGUI();
            } catch (Exception e) {
                // A failure before begin, such as in the select, leaves no active transaction,
                // which is why the check comes before rollback.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                PzMysqlExceptionHandler.handle(this,e);
            } finally {
                // em is closed on every path, whether the delete succeeded or not.
                em.close();
            }
        }
    }


    /**
     * Chooses labels and icons by the dockable's unique id. The users panel's ID gives user texts,
     * and any other dockable, here only the groups one, gives group texts. The action commands
     * stay unchanged, so the same add/edit/delete dispatch serves both panels.
     */
    public void focusGained(CDockable e) {
        String id =((DefaultSingleCDockable) e).getUniqueId();
        if(id.equals(pzPanelKorisnici.getID())){
            icoDodaj.setText("Dodaj korisnika|(INS)");
            icoIzmeni.setText("Izmeni korisnika|(F3)");
            icoObrisi.setText("Obriši korisnika|(DEL)");
            icoDodaj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/businessman_add.png")));
            icoIzmeni.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/businessman_edit.png")));
            icoObrisi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/businessman_delete.png")));
        }else{
            icoDodaj.setText("Dodaj grupu|korisnika (INS)");
            icoIzmeni.setText("Izmeni grupu|korisnika (F3)");
            icoObrisi.setText("Obriši grupu|korisnika (DEL)");
            icoDodaj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/grupa_add.png")));
            icoIzmeni.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/grupa_edit.png")));
            icoObrisi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/grupa_delete.png")));
        }

    }

    /**
     * Nothing is undone on focus loss; the labels stay until another dockable gains focus.
     */
    public void focusLost(CDockable e) {
    }
}
