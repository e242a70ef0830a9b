/*
 * Shows the logged user's UMANJENJE_LAGERA documents in a table and lets the user add, edit or
 * delete them. Adding and editing open PzDialogUmanjenje after two session parameters, "update"
 * and "tabela", are set. Deletion is done here in a JPA transaction. Toolbar icons go through
 * actionPerformed, and the table's Enter key opens the editor directly. refresh copies the table's
 * row count into the status bar.
 */
package rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.analitike.PzExtensionLoader;
import rs.evvinor.db.PZDBF;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class PzDialogDokumentiUmanjenje extends PzDialog {
    private static final long serialVersionUID = 1L;
    private JToolBar toolbar;
    private PzToolBarIcon icnBrisanjeKalkulacije;
    private PzToolBarIcon icnIzmenaKalk;
    private PzToolBarIcon icnDodKalk;
    private JScrollPane scrollPane;
    private PzTable table;
    private PzPanel mainPanel;
    private PzComponentGroup kIcnGroup;
    /**
     * Holds the document chosen for deletion. It is set each time the delete command runs and is
     * read only within that call.
     */
    private Opstidokument umanjenjeBrisanje;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Label that refresh fills with the document count, for example "12 " for twelve rows.
     */
    private final JLabel brDok = new JLabel();

    /**
     * Main method to display this JDialog
     */
    public static void main(String[] args) {
	// Creates the dialog on the event dispatch thread, owned by a bare frame, using the
	// constructor that does not create the table.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		JFrame frame = new JFrame();
		PzDialogDokumentiUmanjenje inst = new PzDialogDokumentiUmanjenje(
			frame);
		inst.setVisible(true);
	    }
	});
    }

    /**
     * Builds only the components from initGUI. The table field stays null and the scroll pane
     * stays empty, because only the constructor that takes a parameter creates the table.
     */
    public PzDialogDokumentiUmanjenje(JFrame frame) {
	super(frame);
	initGUI();
    }

    public PzDialogDokumentiUmanjenje(JFrame frame, String parameter) {
	super(frame);
	initGUI();
	// initGUI has already created scrollPane, so the table can be placed in it below. Rows come
	// from PZDBF.getDokumenti, given the logged user, the caller's parameter and the type key
	// UMANJENJE_LAGERA.
	table = new PzTable(PZDBF.getDokumenti(PzExtensionLoader
		.getLoggedUser(), parameter, 0, 0, "UMANJENJE_LAGERA"),
		Opstidokument.class);

	table.setEnterAction(new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// getSelectedRow returns -1 when no row is selected, so Enter then does nothing.
		if (table.getSelectedRow() == -1)
		    return;
		// Sets the same session parameters as the update toolbar command, before showDialog, so
		// PzDialogUmanjenje can read them.
		getSession().putParameter("update", true);
		getSession().putParameter("tabela", table);
		showDialog(PzDialogUmanjenje.class);
	    }
	});
	scrollPane.setViewportView(table);
	refresh();
    }

    private void initGUI() {
	try {
	    // The title shows the logged user's username, then the first and last name in parentheses.
	    setTitle(new StringBuilder("Umanjenje zaliha u pripremi za korisnika ").append(PzExtensionLoader.getLoggedUser().getPzusername()).append(" (").append(PzExtensionLoader.getLoggedUser().getIme()).append(" ").append(PzExtensionLoader.getLoggedUser().getPrezime()).append(")").toString());
	    mainPanel = new PzPanel();
	    mainPanel.setPaintGradient(true);
	    GridBagLayout mainPanelLayout = new GridBagLayout();
	    getContentPane().add(mainPanel, BorderLayout.CENTER);
	    // Row 0 has weight 0 and minimum height 98, so the toolbar keeps a fixed height. Rows 1 to
	    // 3 share the extra space and hold the scroll pane, which spans all four columns.
	    mainPanelLayout.rowWeights = new double[] { 0, 0.1, 0.1, 0.10 };
	    mainPanelLayout.rowHeights = new int[] { 98, 7, 7, 7 };
	    mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.10 };
	    mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
	    mainPanel.setLayout(mainPanelLayout);
	    scrollPane = new JScrollPane();
	    mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0,
		    0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		    new Insets(10, 10, 10, 10), 0, 0));
	    toolbar = new JToolBar();
	    mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0,
		    GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
		    0));
	    FlowLayout toolbarLayout = new FlowLayout();
	    toolbar.setLayout(toolbarLayout);
	    toolbarLayout.setAlignment(FlowLayout.LEFT);
	    {
		kIcnGroup = new PzComponentGroup();

		{
			toolbar.setOpaque(false);
			icnDodKalk = new PzToolBarIcon();
			kIcnGroup.add(icnDodKalk);
			toolbar.add(icnDodKalk);
			icnDodKalk.setText("Novo umanjenje|lagera (ins)");
			icnDodKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_add.png")));
			// Every icon reports to this dialog's actionPerformed, which tells them apart by
			// action command.
			icnDodKalk.addActionListener(this);
			icnDodKalk.setActionCommand("insert_umanjenje");
			icnDodKalk.setShortcut("insert");
        }
        {
			icnIzmenaKalk = new PzToolBarIcon();
			kIcnGroup.add(icnIzmenaKalk);
			toolbar.add(icnIzmenaKalk);
			icnIzmenaKalk.setText("Izmena umanjenja|lagera (f3)");
			icnIzmenaKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_edit.png")));
			icnIzmenaKalk.setActionCommand("update_umanjenje");
			icnIzmenaKalk.addActionListener(this);
			icnIzmenaKalk.setShortcut("f3");
        }
        {
			icnBrisanjeKalkulacije = new PzToolBarIcon();
			kIcnGroup.add(icnBrisanjeKalkulacije);
			toolbar.add(icnBrisanjeKalkulacije);
			icnBrisanjeKalkulacije.setText("Brisanje umanjenja |lagera (del)");
			icnBrisanjeKalkulacije.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_delete.png")));
			icnBrisanjeKalkulacije.addActionListener(this);
			icnBrisanjeKalkulacije.setActionCommand("delete_umanjenje");
			icnBrisanjeKalkulacije.setShortcut("delete");
        }
	    }
	    {
		statusBar = new PzStatusBar();
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		statusBar.add(jlStatusBar);
		jlStatusBar.setText("  Broj dokumenata");
		statusBar.add(brDok);
		brDok.setFocusable(false);
		brDok.setOpaque(false);
	    }
	    this.setSize(985, 665);
	    setMinimumSize(new Dimension(985, 665));
	} catch (Exception e) {
	    // Any failure while building the UI goes to the shared handler, and the dialog stays
	    // partly built.
	    PzMysqlExceptionHandler.handle(this, e);
	}
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	// Every event source must be a PzToolBarIcon. The cast runs before the try block, so a failed
	// cast is not caught here.
	String actionCommand = (((PzToolBarIcon) e.getSource())
		.getActionCommand());
	// An entity manager is opened for every command, though only delete uses it. The finally block
	// closes it on every path, including the early returns.
	EntityManager em = PzEntityManager.getEm();
	try {
	    if (actionCommand.equals("insert_umanjenje")) {
		getSession().putParameter("update", false);
		getSession().putParameter("tabela", table);
		showDialog(PzDialogUmanjenje.class);
	    } else if (actionCommand.equals("update_umanjenje")) {
		// Update needs only a non-empty table, not a selected row as the Enter action does.
		if (table.getRowCount() != 0) {
		    getSession().putParameter("update", true);
		    getSession().putParameter("tabela", table);
		    showDialog(PzDialogUmanjenje.class);
		}
	    } else if (actionCommand.equals("delete_umanjenje")) {
		// u bazi se briše odabrano umanjenje
		umanjenjeBrisanje = (Opstidokument) table.getSelectedEntity();
		if (umanjenjeBrisanje == null) {
		    JOptionPane.showMessageDialog(SwingUtilities
			    .getRoot(PzDialogDokumentiUmanjenje.this),
			    "Niste odabrali dokument za brisanje.",
			    "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
		    return;
		}
		// OK_OPTION and YES_OPTION share the value 0, so answering Yes gives true. Answering No or
		// closing the prompt returns without deleting.
		boolean result = JOptionPane.showConfirmDialog(this,
			"Da li ste sigurni?", "Brisanje",
			JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION ? true
			: false;
		if (!result)
		    return;
		else {
		    em.getTransaction().begin();
		    // The selected instance is looked up again by id in this entity manager, because JPA
		    // remove accepts only a managed entity.
		    em.remove(em.find(Opstidokument.class, umanjenjeBrisanje.getIdDok()));
		    em.getTransaction().commit();
		    // After the commit the row is dropped from the table directly rather than reloaded.
		    table.removeSelectedEntity(false, false);
		    refresh();
		    // Returning here skips the reload below. The finally block still
		    // closes the entity manager.
		    return;
		}
	    }
	    // Reached after insert, after update and after any unmatched command. It reloads the table
	    // data and then updates the count.
	    table.refreshData();
	    refresh();
	} catch (Exception e1) {
	    // Rolls back only a transaction that delete began but did not commit, so a failure in find
	    // or remove changes nothing in the database.
	    if (em.getTransaction().isActive())
		em.getTransaction().rollback();
	    PzMysqlExceptionHandler.handle(this, e1);
	    return;
	} finally {
	    em.close();
	}
    }

    public void finish() {
	// Drops the selected row from the table, with the same two false flags the delete path uses
	// after its commit.
	table.removeSelectedEntity(false, false);
    }

    private void refresh() {
	// The count is read when the queued task runs on the event dispatch thread, not when refresh
	// is called.
	SwingUtilities.invokeLater(new Runnable() {
	    @Override
	    public void run() {
		brDok.setText(new StringBuilder().append(table.getRowCount())
			.append(" ").toString());

	    }
	});
    }

}
