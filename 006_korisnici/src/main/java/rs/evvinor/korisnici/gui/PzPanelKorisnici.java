/*
 * Lists ordinary users, the Pzuser rows with status 0 or 1, in a table and wraps the panel in a
 * dockable for a docking layout. The constructor builds the table and then loads the rows once. On
 * failure the error goes to PzMysqlExceptionHandler and null is passed to the table. Unlike the
 * groups panel, no entity filter is set here, so the columns depend on how PzTable itself handles
 * Pzuser.
 */
package rs.evvinor.korisnici.gui;

import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.intern.CDockable;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * This panel represents a table with list of users.
 */
public class PzPanelKorisnici extends PzPanel {

    private JScrollPane     jScrollPane1;
    private PzTable         table;
    private DefaultSingleCDockable dockable;
    /**
     * Unique id of the dockable; the management dialog matches it in focusGained to show the user
     * labels.
     */
    public static final String ID="PANEL_KORISNICI";

    /**
     * Shows the panel alone in a frame; building it still queries the database.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.getContentPane().add(new PzPanelKorisnici());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    public PzPanelKorisnici() {
        initGUI();
        table.setData(tableData(), Pzuser.class);
    }

    private void initGUI() {
        try {
            AnchorLayout thisLayout = new AnchorLayout();
            this.setLayout(thisLayout);
            this.setPreferredSize(new Dimension(400, 300));
            {
                jScrollPane1 = new JScrollPane();
                this.add(jScrollPane1, new AnchorConstraint(1, 1001, 1001, 1, 1, 1, 1, 1));
                jScrollPane1.setPreferredSize(new java.awt.Dimension(400, 300));
                {
                    table = new PzTable();
                    jScrollPane1.setViewportView(table);
                }
            }
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 0 or 1 selects users and leaves out status 2, which the groups panel shows. On
     * failure, null is returned after the handler reports the error.
     */
    private Vector tableData() {
        try {
            return PzEntityManager.select("SELECT u FROM Pzuser u WHERE u.status=0 OR u.status=1");
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this,e);
            return null;
        }
    }
    /**
     * Built on the first call and then cached, so the dialog's focus listener and grid placement
     * act on one and the same dockable; the listener added here is empty.
     */
    public DefaultSingleCDockable getDockable(){
        if(dockable ==null){
            dockable =new DefaultSingleCDockable(getID(), getTitle(), this);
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
     * Returns false, so the dockable is made non-closeable.
     */
    public boolean isCloseable(){
        return false;
    }

    public String getID(){
        return ID;
    }

    public String getTitle(){
        return "Korisnici";
    }

    /**
     * Gives the dialog the table whose selection it edits and removes.
     */
    public PzTable getTable() {
        return table;
    }
}
