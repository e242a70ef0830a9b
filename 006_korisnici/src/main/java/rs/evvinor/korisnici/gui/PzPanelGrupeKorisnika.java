/*
 * Lists user groups, which are the Pzuser rows with status 2, in a single-column table of group
 * names, and wraps the panel in a dockable for a docking layout. The rows are loaded once in the
 * constructor, after initGUI has created the table. A failed load is passed to
 * PzMysqlExceptionHandler, and null then goes to the table. getID supplies the dockable's unique
 * id, which is how focus listeners tell the panels apart.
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

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * This panel represents a table with groups of users.
 */
public class PzPanelGrupeKorisnika extends PzPanel {

    private JScrollPane jScrollPane1;
    private PzTable table;
    private DefaultSingleCDockable dockable;
    /**
     * Unique id of this panel's dockable. It must differ from the users panel's id, or the
     * dialog's focus handling would treat the two panels alike.
     */
    public static final String ID = "PANEL_GRUPE_KORISNIKA";

    /**
     * Shows the panel alone in a frame; building it still runs the database query.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.getContentPane().add(new PzPanelGrupeKorisnika());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    public PzPanelGrupeKorisnika() {
        initGUI();
        // Rows are set after initGUI because the table exists only once initGUI has run.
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
                    // The filter sets the columns: there is one named column, filled from
                    // getPzusername of each row.
                    table.setFilter(new PzEntityFilter() {

                        @Override
                        public Object[] getValues(PzEntity entity) {
                            Pzuser user = (Pzuser) entity;
                            return new Object[]{user.getPzusername()};
                        }

                        @Override
                        public String[] getColumnNames() {
                            return new String[]{"Naziv grupe korisnika"};
                        }
                    });
                }
            }
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups are the Pzuser rows with status 2. On failure, the error goes to the handler with
     * this panel as parent, and null is returned instead of rows.
     */
    private Vector tableData() {
        try {
            return PzEntityManager.select("Select u FROM Pzuser u WHERE u.status=2");
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
            return null;
        }
    }

    /**
     * Creates the dockable on the first call and returns the same instance afterwards, so
     * listeners added by callers, such as the dialog's, stay attached to the one placed in the
     * layout. Its own focus listener does nothing.
     */
    public DefaultSingleCDockable getDockable() {
        if (dockable == null) {
            dockable = new DefaultSingleCDockable(getID(), getTitle(), this);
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
    public boolean isCloseable() {
        return false;
    }

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return "Grupe korisnika";
    }

    /**
     * Exposes the table so the dialog can read its selection and remove rows.
     */
    public PzTable getTable(){
        return table;
    }
}
