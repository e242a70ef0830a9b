/*
 * Dialog for creating or editing a user group, kept as a Pzuser. Opened from a parent dialog, it
 * reads the update flag, a target table and, when updating, the group from the session. It then
 * stacks a data panel and a permissions panel in one docking cell. OK with a non-empty group name
 * saves both panels in one transaction, refreshes the table and closes. On failure it rolls back
 * and shows a message.
 */
package rs.evvinor.korisnici.gui;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.util.ComponentWindowProvider;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.korisnici.PzUserException;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogGrupeKorisnika extends PzDialog {
	private PzButtonPanel btnPanel;
	private PzButton btnCancel;
	private PzButton btnOK;
	private PzPanel pnlMain;
	private boolean update;
	private Pzuser group;
	private PzPanelPodaciGrupe podaciOGrupi;
	private PzPanelDozvoleGrupe dozvoleGrupe;
	private CControl control;
	private DefaultSingleCDockable dockPodaciOGrupi;
	private DefaultSingleCDockable dockDozvoleGrupe;
	private CGrid grid;
	private PzTable table;
	
	/**
	 * Standalone run with a bare frame: update stays false and table null, so it opens as an empty
	 * new-group form.
	 */
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				JFrame frame = new JFrame();
				PzDialogGrupeKorisnika inst = new PzDialogGrupeKorisnika(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogGrupeKorisnika(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogGrupeKorisnika(PzDialog dialog) {
		super(dialog);
		// The session must hold "update", since unboxing a missing value throws
		// NullPointerException.
		this.update = (Boolean)getSession().getParameter("update");
		table = (PzTable)getSession().getParameter("table");
		if(update)
			this.group = (Pzuser)getSession().getParameter("userGroup");
		initGUI();
	}
	
	/**
	 * Panels are built before the dock frames, which take their dockables. Resource injection runs
	 * last so it reaches the named buttons. Any exception is only printed.
	 */
	private void initGUI() {
		try {
			this.setTitle("Grupe korisnika");
			pnlMain = new PzPanel();
			BorderLayout pnlMainLayout = new BorderLayout();
			this.getContentPane().add(pnlMain, BorderLayout.CENTER);
			pnlMain.setLayout(pnlMainLayout);
			{
				btnPanel = new PzButtonPanel();
				this.getContentPane().add(btnPanel, BorderLayout.SOUTH);
				btnPanel.setPreferredSize(new java.awt.Dimension(489, 44));
				{
					btnOK = new PzButton();
					btnPanel.add(btnOK);
					btnOK.setName("btnOK");
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/check.png")));
					btnOK.addActionListener(this);
					btnOK.setActionCommand("ok");
				}
				{
					btnCancel = new PzButton();
					btnPanel.add(btnCancel);
					btnCancel.setName("btnCancel");
					btnCancel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/x.png")));
					btnCancel.addActionListener(this);
					btnCancel.setActionCommand("cancel");
				}
			}
			this.setSize(505, 412);
			initPanels();
			startupDockFrames();
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Assumes every action source is a PzButton.
		PzButton button = (PzButton)e.getSource();
		String ac = button.getActionCommand();
		if(ac.equals("cancel")) {
			this.dispose();
		} else if(ac.equals("ok")) {
			// Only the group name is checked here.
			if(podaciOGrupi.getNazivGrupe().equals("")) {
				PzSwingUtility.showErrorMessage(this, "Morate popuniti sva polja na panelu Podaci grupe.");
			} else {
				snimi();
			}
		}
	}

	void initPanels(){
		podaciOGrupi = new PzPanelPodaciGrupe();
		dozvoleGrupe = new PzPanelDozvoleGrupe();
		if(update) {
			podaciOGrupi.setUser(group);
			dozvoleGrupe.setUser(group);
		}
	}
	
	void startupDockFrames(){
		ComponentWindowProvider provider = new ComponentWindowProvider(pnlMain);
        control = new CControl(provider);
        control.setTheme("eclipse");
        pnlMain.add(control.getContentArea());
        
        dockPodaciOGrupi = podaciOGrupi.getDockable();
        dockDozvoleGrupe = dozvoleGrupe.getDockable();

        grid = new CGrid(control);
        // Both dockables share cell (0,0,1,1), so they stack as tabs rather than split the area.
        grid.add(0, 0, 1, 1, new CDockable[] { dockPodaciOGrupi });
        grid.add(0, 0, 1, 1, new CDockable[] { dockDozvoleGrupe });
        // toFront below has no effect before the dialog shows: the stack starts on the group data
        grid.select(0, 0, 1, 1, dockPodaciOGrupi);
        control.getContentArea().deploy(grid);

        dockPodaciOGrupi.toFront();
	}

	private void snimi(){
        // Taken before the try so the finally block can close it on every path.
        EntityManager em = PzEntityManager.getEm();
		try{
			// A new group is built afresh on every try, so a failed save can be retried.
			if(!update)
				group = createUser();
			else
				group = em.find(Pzuser.class, group.getPzusername());
			// Both panels write into the group inside one transaction, so a failure in either
			// undoes both.
			em.getTransaction().begin();
			podaciOGrupi.saveData(group, update, em);
			dozvoleGrupe.saveData(group, update, em);
			if(!update)
				em.persist(group);
			em.getTransaction().commit();
		    // The table is touched only after a successful commit; a missing table skips this
		    // step.
		    if(table != null) {
		    if(!update)
		    	table.insert(group, false);
		    else
		    	table.updateSelectedEntity(group, false);
		    }
			this.dispose();
		}catch(Exception e){
			// Rolls back only if the failure came while the transaction was still open.
			if(em.getTransaction().isActive())
				em.getTransaction().rollback();
			// A PzUserException carries a message meant for the user; anything else goes to the
			// database error handler.
			if(e instanceof PzUserException)
				PzSwingUtility.showErrorMessage(this, e.getMessage());
			else{
			    PzMysqlExceptionHandler.handle(this, e);
			}
		}finally{
			em.close();
		}
	}
	private Pzuser createUser(){
		Pzuser user = new Pzuser();
		// Starts with an empty permission list so the permissions panel can add to it.
		user.setDozvolas(new ArrayList<>());
		
		return user;
	}
	
}
