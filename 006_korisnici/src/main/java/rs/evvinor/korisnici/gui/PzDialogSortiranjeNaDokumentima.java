/*
 * Lets the user set a sort value for each document type and saves those values as
 * Dokumentparameter rows whose parameter is "SORT". The constructor's order matters:
 * getDokumentParameter fills mapBase from the database, setCBData builds mapNew with one entry per
 * document type, and initGUI then builds the table from mapNew. Pressing Enter on a row opens
 * PzDialogUnosSortiranja through the session, and the returned sort is written into both mapNew
 * and the table. OK compares mapNew with mapBase in a single transaction and deletes, updates or
 * inserts rows.
 */
package rs.evvinor.korisnici.gui;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dokumentparameter;
import rs.evvinor.db.entity.DokumentparameterPK;
import rs.evvinor.globals.TipDokumentStructure;
import rs.evvinor.globals.TipDokumentStructure.Tip;
import rs.evvinor.korisnici.gui.sortiranjeNaDokumentima.PzDialogUnosSortiranja;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;

public class PzDialogSortiranjeNaDokumentima extends PzDialog
{
    private PzPanelHeader pzPanelHeader1;
    private PzButtonPanel btnPanel;
    private JScrollPane jScrollPane1;
    private PzTable table;
    private PzButton btnCancel;
    private PzButton btnOK;
    private PzPanel pnlMain;
    /**
     * Edited values keyed by document type name, with "" meaning no sort; the LinkedHashMap keeps
     * tipovi order, so table rows follow the same order.
     */
    private HashMap<String, String> mapNew;
    /**
     * Loaded once per dialog and used both to map stored type codes to names and, in getTipDok,
     * names back to codes.
     */
    private List<Tip> tipovi = TipDokumentStructure.loadStructure();
    /**
     * Values as stored when the dialog opened, keyed by type name; only types that already have a
     * SORT row appear here.
     */
    private HashMap<String, String> mapBase;
    
    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JFrame frame = new JFrame();
                PzDialogSortiranjeNaDokumentima inst = new PzDialogSortiranjeNaDokumentima(frame);
                inst.setVisible(true);
            }
        });
    }
    
    public PzDialogSortiranjeNaDokumentima(JFrame frame)
    {
        super(frame);
        mapNew = new LinkedHashMap<String, String>();
        mapBase = new HashMap<String, String>();
        // mapBase must be filled before setCBData reads it, and mapNew before initGUI, because
        // model() builds the rows from mapNew.
        getDokumentParameter();
        setCBData();
        initGUI();
    }
    
    private void initGUI()
    {
        try
        {
            AnchorLayout thisLayout = new AnchorLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("Sortiranje na dokumentima");
            {
                pzPanelHeader1 = new PzPanelHeader();
                getContentPane().add(pzPanelHeader1, new AnchorConstraint(0, 0, 161, 0,
                        2, 2, 0, 2));
                pzPanelHeader1.setTitle("Sortiranje na dokumentima");
                pzPanelHeader1.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                        "rs/evvinor/korisnici/resource/img/document_refresh.png")));
            }
            {
                btnPanel = new PzButtonPanel();
                GridBagLayout btnPanelLayout = new GridBagLayout();
                getContentPane().add(btnPanel, new AnchorConstraint(927, 0, 0, 0, 0, 2,
                        2, 2));
                btnPanelLayout.rowWeights = new double[] { 0.1 };
                btnPanelLayout.rowHeights = new int[] { 7 };
                btnPanelLayout.columnWeights = new double[] { 0.1, 0.1 };
                btnPanelLayout.columnWidths = new int[] { 7, 7 };
                btnPanel.setLayout(btnPanelLayout);
                btnPanel.setPreferredSize(new java.awt.Dimension(565, 54));
                {
                	btnOK = new PzButton();
                    btnPanel.add(btnOK, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
                    btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                            "rs/evvinor/korisnici/resource/img/check.png")));
                    btnOK.setName("btnOK");
                    btnOK.setText("OK");
                    btnOK.addActionListener(this);
                    btnOK.setActionCommand("ok");
                }
                {
                    btnCancel = new PzButton();
                    btnPanel.add(btnCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 1, 0), 0, 0));
                    btnCancel.setName("btnCancel");
                    btnCancel.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                            "rs/evvinor/korisnici/resource/img/forbidden.png")));
                    btnCancel.setText("Nazad");
                    btnCancel.addActionListener(this);
                    btnCancel.setActionCommand("nazad");
                }
            }
            {
                pnlMain = new PzPanel();
                BorderLayout pnlMainLayout = new BorderLayout();
                getContentPane().add(pnlMain, new AnchorConstraint(70, 1000, 927, 0, 2,
                        1, 0, 2));
                pnlMain.setLayout(pnlMainLayout);
                pnlMain.setPreferredSize(new java.awt.Dimension(542, 284));
                {
                    jScrollPane1 = new JScrollPane();
                    pnlMain.add(jScrollPane1, BorderLayout.CENTER);
                    {
                        table = new PzTable();
                        jScrollPane1.setViewportView(table);
                        // The model is a snapshot of mapNew; later edits go to mapNew and the
                        // model separately, in the Enter action.
                        table.setModel(model());
                        table.setHorizontalScrollEnabled(true);
                        // Enter is the only way to change a value, because the model makes every
                        // cell read-only.
                        table.setEnterAction(new AbstractAction()
                        {
                            @Override
                            public void actionPerformed(ActionEvent e)
                            {
                                // With no row selected the action does nothing.
                                if (table.getSelectedRow() < 0)
                                {
                                    return;
                                }
                                String key = (String) table.getValueAt(table.getSelectedRow(), 0);
                                String value = (String) table.getValueAt(table.getSelectedRow(), 1);
                                // The selected name and current sort reach PzDialogUnosSortiranja
                                // through session parameters, and the result is read back from its
                                // static getSort() once showDialog returns.
                                getSession().putParameter("key", key);
                                getSession().putParameter("value", value);
                                showDialog(PzDialogUnosSortiranja.class);
                                // setValue changes values in place without altering the map's
                                // structure, so the loop can change the entry while iterating.
                                for (Map.Entry<String, String> entry : mapNew.entrySet())
                                {
                                    if (entry.getKey().equals(key))
                                    {
                                        entry.setValue(PzDialogUnosSortiranja.getSort());
                                    }
                                }
                                value = PzDialogUnosSortiranja.getSort();
                                ((DefaultTableModel) table.getModel()).setValueAt(value, table
                                        .getSelectedRow(), 1);
                                ((DefaultTableModel) table.getModel()).fireTableCellUpdated(table
                                        .getSelectedRow(), 1);
                            }
                        });
                    }
                }
            }
            pack();
            this.setSize(558, 446);
            this.setResizable(false);
            // Runs after every component is added, so the resource map's properties reach all of
            // them.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(
                    getContentPane());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // "nazad" closes without saving, "ok" saves and closes, and "cb" does nothing.
        String actionCommand = e.getActionCommand();
        if (actionCommand.equalsIgnoreCase("nazad"))
        {
            dispose();
        }
        else if (actionCommand.equalsIgnoreCase("ok"))
        {
            EntityManager em = PzEntityManager.getEm();
            try
            {
                // All deletes, updates and inserts share one transaction, so a failure on any
                // entry discards every change.
                em.getTransaction().begin();
                for (Map.Entry<String, String> entry : mapNew.entrySet())
                {
                    // The branches are checked in order; for example, with mapBase {A:"x", B:"x",
                    // C:"x"} and mapNew {A:"", B:"x", C:"z", D:"y", E:""}, A is removed, B is
                    // skipped, C is updated to "z", D is added and E matches nothing.
                    if ((mapBase.containsKey(entry.getKey()) && entry.getValue().equals("")))
                    {
                        // brise iz tabele
                        removeDocParam(entry, em);
                    }
                    else if ((mapBase.containsKey(entry.getKey()) && (mapBase.get(entry.getKey()).equals(entry.getValue()))))
                    {
                        // ne updeit bazu
                    }
                    else if ((mapBase.containsKey(entry.getKey()) && (!(mapBase.get(entry.getKey()).equals(entry.getValue())))))
                    {
                        // updeit bazu
                        updateDocParam(entry, em);
                    }
                    else if (!(entry.getValue().equals("")))
                    {
                        // dodaj u bazu
                        addDocParam(entry, em);
                    }
                }
                em.getTransaction().commit();
            }
            catch (Exception ex)
            {
                // Rollback is attempted only if the transaction is still active, then the user
                // sees an error message.
                if (em.getTransaction().isActive())
                {
                    em.getTransaction().rollback();
                }
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, "Promene nisu sacuvane.", getTitle(),
                        JOptionPane.ERROR_MESSAGE);
            }
            finally
            {
                // Runs after either commit or failure, so the dialog closes in both cases.
                em.close();
                dispose();
            }
        }
        else if (actionCommand.equalsIgnoreCase("cb"))
        {
            
        }
    }
    
    /**
     * Builds the composite key from the type code of the entry's name plus "SORT" and removes the
     * row found under it.
     */
    private void removeDocParam(Entry<String, String> e, EntityManager em)
    {
        DokumentparameterPK dpRemovePK = new DokumentparameterPK();
        dpRemovePK.setTipDok(getTipDok(e.getKey()));
        dpRemovePK.setTipParam("SORT");
        Dokumentparameter dpRemove = em.find(Dokumentparameter.class, dpRemovePK);
        em.remove(dpRemove);
    }
    
    /**
     * Loads the stored row by the same composite key, sets the new value, and merges it; the
     * commit writes it.
     */
    private void updateDocParam(Entry<String, String> e, EntityManager em)
    {
        DokumentparameterPK dpRemovePK = new DokumentparameterPK();
        dpRemovePK.setTipDok(getTipDok(e.getKey()));
        dpRemovePK.setTipParam("SORT");
        Dokumentparameter dpUpdate = em.find(Dokumentparameter.class, dpRemovePK);
        dpUpdate.setVrednost(e.getValue());
        em.merge(dpUpdate);
    }
    
    /**
     * Creates a new row keyed by the type code and "SORT", holding the entry's value; it is
     * inserted when the transaction commits.
     */
    private void addDocParam(Entry<String, String> e, EntityManager em)
    {
        Dokumentparameter dp = new Dokumentparameter();
        DokumentparameterPK dpPK = new DokumentparameterPK();
        dpPK.setTipDok(getTipDok(e.getKey()));
        dpPK.setTipParam("SORT");
        dp.setId(dpPK);
        dp.setVrednost(e.getValue());
        em.persist(dp);
    }
    
    /**
     * Gives every document type an entry in mapNew, using the saved value or "" when none exists;
     * a repeated name keeps its first position but takes the later value.
     */
    private void setCBData()
    {
        for (Tip tip : tipovi)
        {
            if (mapBase.containsKey(tip.getNaziv()))
            {
                mapNew.put(tip.getNaziv(), mapBase.get(tip.getNaziv()));
            }
            else
            {
                mapNew.put(tip.getNaziv(), "");
            }
        }
    }
    
    /**
     * Scans all types, so the last type with a matching name wins; returns "" when no name
     * matches.
     */
    private String getTipDok(String Naziv)
    {
        String pomTip = "";
        for (Tip tip : tipovi)
        {
            if (tip.getNaziv().equals(Naziv))
            {
                pomTip = tip.getTip();
            }
        }
        return pomTip;
    }
    
    /**
     * Reads every SORT row and, for each document type, stores the value of any row whose type
     * code matches under that type's name; rows whose codes match no type are ignored.
     */
    private void getDokumentParameter()
    {
        EntityManager emDP = PzEntityManager.getEm();
        Vector<Dokumentparameter> dpBaseTemp = new Vector<Dokumentparameter>();
        
        String query = "SELECT dp FROM Dokumentparameter dp" + " WHERE dp.id.tipParam ='SORT'";
        
        try
        {
        Query q = emDP.createQuery(query);
        dpBaseTemp = (Vector<Dokumentparameter>) q.getResultList();
        if (dpBaseTemp != null || dpBaseTemp.size() != 0)
        {
            for (Tip tip : tipovi)
            {
                
                for (int i = 0; i < dpBaseTemp.size(); i++)
                {
                    if (tip.getTip().equals(dpBaseTemp.get(i).getId().getTipDok()))
                    {
                        mapBase.put(tip.getNaziv(), dpBaseTemp.get(i).getVrednost());
                    }
                }
            }
        }
        }
        finally
        {
            // The entity manager is closed whether or not the query succeeds.
            emDP.close();
        }
    }
    
    /**
     * Builds a two-column model, name and sort, with one row per mapNew entry; the isCellEditable
     * override blocks in-place editing.
     */
    private DefaultTableModel model()
    {
        DefaultTableModel model = new DefaultTableModel()
        {
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return false;
            }
        };
        
        String[] tableColumnNames =
        { "Naziv dokumenta", "Sortiranje" };
        model.setColumnIdentifiers(tableColumnNames);
        
        Object[] object = new Object[2];
        
        for (Map.Entry<String, String> entry : mapNew.entrySet())
        {
            object[0] = entry.getKey();
            object[1] = entry.getValue();
            model.addRow(object);
        }
        return model;
    }
}
