/*
 * Manages users through a table of Pzuser entities and a toolbar with add, edit and delete icons.
 * Add and edit both open PzDialogKorisnikMain, passing the table, the selected user and an update
 * flag through the session. The flag comes from the button's action command, "false" for add and
 * "true" for edit. Delete is handed to the table itself, and focus returns to the table after
 * every action.
 */
package rs.evvinor.korisnici.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.core.gui.menu.PzDialogDefinicijeKorisnika;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;

/**
 * Used as the listener for all toolbar icons, which share one actionPerformed.
 */
public class PzDialogUpravljanjeKorisnicima extends PzDialog
{
    
    private JScrollPane jScrollPane;
    private PzToolBarIcon icoObrisi;
    private PzToolBarIcon icoIzmeni;
    private PzToolBarIcon icoDodaj;
    private JToolBar toolbar;
    private PzTable pzTable;
    
    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JFrame frame = new JFrame();
                PzDialogUpravljanjeKorisnicima inst = new PzDialogUpravljanjeKorisnicima(frame);
                inst.setVisible(true);
            }
        });
    }
    
    public PzDialogUpravljanjeKorisnicima(JFrame frame)
    {
        super(frame);
        initGUI();
    }
    
    public PzDialogUpravljanjeKorisnicima(PzDialog dialog)
    {
        super(dialog);
        initGUI();
    }
    
    private void initGUI()
    {
        try
        {
            this.setTitle("Upravljanje korisnicima");
            {
                jScrollPane = new JScrollPane();
                getContentPane().add(jScrollPane, BorderLayout.CENTER);
                {
                    // The table is built for Pzuser entities and supplies the selected user and
                    // the delete operation.
                    pzTable = new PzTable(Pzuser.class);
                    jScrollPane.setViewportView(pzTable);
                }
            }
            {
                toolbar = new JToolBar();
                getContentPane().add(toolbar, BorderLayout.NORTH);
                FlowLayout toolbarLayout = new FlowLayout();
                toolbar.setLayout(toolbarLayout);
                toolbarLayout.setAlignment(FlowLayout.LEFT);
                toolbarLayout.setHgap(10);
                {
                    icoDodaj = new PzToolBarIcon();
                    toolbar.add(icoDodaj);
                    icoDodaj.setText("Dodaj korisnika|(INS)");
                    icoDodaj.addActionListener(this);
                    icoDodaj.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                            "rs/evvinor/korisnici/resource/img/businessman_add.png")));
                    // This command is also the update flag: "false" means add a new user.
                    icoDodaj.setActionCommand("false");
                    icoDodaj.setShortcut("INSERT");
                }
                {
                    icoIzmeni = new PzToolBarIcon();
                    toolbar.add(icoIzmeni);
                    icoIzmeni.setText("Izmeni korisnika|(F3)");
                    icoIzmeni.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                            "rs/evvinor/korisnici/resource/img/businessman_edit.png")));
                    // "true" marks an edit of the selected user.
                    icoIzmeni.setActionCommand("true");
                    icoIzmeni.addActionListener(this);
                    icoIzmeni.setShortcut("F3");
                }
                {
                    icoObrisi = new PzToolBarIcon();
                    toolbar.add(icoObrisi);
                    icoObrisi.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                            "rs/evvinor/korisnici/resource/img/businessman_delete.png")));
                    icoObrisi.setText("Obri\u0161i korisnika|(DEL)");
                    icoObrisi.setActionCommand("Obrisi"); // ovaj actionCommand
                                                          // nije boolean, zato
                                                          // sto ova akcija
                                                          // izlazi iz logike
                    icoObrisi.addActionListener(this);
                    icoObrisi.setShortcut("delete");
                }
            }
            this.setSize(505, 400);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the dialog without calling initGUI, so no components exist; getGUIBuilderInstance
     * returns such an instance.
     */
    public PzDialogUpravljanjeKorisnicima(Boolean initGUI)
    {
    }
    
    public static Object getGUIBuilderInstance()
    {
        return new PzDialogUpravljanjeKorisnicima(Boolean.FALSE);
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The cast requires the event source to be a PzButton.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        
        // Delete is matched first; any other command goes to the add/edit branch.
        if (actionCommand.equalsIgnoreCase("Obrisi"))
        {
            // The two flags are passed unchanged to the table's removal routine.
            pzTable.removeSelectedEntity(true, true);
        }
        else
        {
            getSession().putParameter("table", pzTable);
            // For an add, the selected entity is still passed, and it may be whatever row happens
            // to be selected.
            getSession().putParameter("user", pzTable.getSelectedEntity());
            // parseBoolean gives true only for "true", ignoring case, so "false" and any other
            // command give false.
            getSession().putParameter("update", Boolean.parseBoolean(actionCommand));
            showDialog(PzDialogKorisnikMain.class);
        }
        // Focus returns to the table after deleting or after the add/edit dialog returns.
        pzTable.requestFocusInWindow();
    }
}
