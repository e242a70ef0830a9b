/*
 * Builds a dialog that creates or edits a Pzuser through four panels (user data, personal data,
 * employee data, permissions) held in a docking area inside the dialog. When opened from another
 * PzDialog, the mode, the target table and, in edit mode, the user come from session parameters.
 * The frame constructor always starts in insert mode with no table. On OK, snimi runs one JPA
 * transaction: it builds or reloads the user, lets each panel write its fields into it, persists a
 * new user and commits. It then pushes the result into the calling table and closes.
 */
package rs.evvinor.korisnici.gui;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.util.ComponentWindowProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Pzuserinfo;
import rs.evvinor.korisnici.PzUserException;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogKorisnikMain extends PzDialog {

    private PzButtonPanel btnPanel;
    private PzPanel pnlMain;
    private PzButton btnCancel;
    private PzButton btnOK;
    private PzPanelLicniPodaci licniPodaci;
    private PzPanelPodaciOZaposlenom podaciOZaposlenom;
    private PzPanelKorisnickiPodaci korisnickiPodaci;
	private CControl control;
	private DefaultSingleCDockable dockLicniPodaci;
	private DefaultSingleCDockable dockKorisnickiPodaci;
	private CGrid grid;
	private DefaultSingleCDockable dockPodaciOZaposlenom;
	/**
	 * Mode flag, where false means insert and true means edit. It is set once in a constructor and
	 * then read by initPanels and snimi.
	 */
	private Boolean update;
	/**
	 * In edit mode this holds the session user, later replaced by the copy reloaded in snimi. In
	 * insert mode it holds the object made by createUser.
	 */
	private Pzuser user;
	private PzPanelDozvoleKorisnika dozvoleKorisnika;
	private DefaultSingleCDockable dockDozvoleKorisnika;
	/**
	 * Table of the calling dialog that receives the saved user. It is null when the dialog is
	 * opened with a JFrame, and snimi then skips the table update.
	 */
	private PzTable table;
	
	private PzTextField podaciOZaposlenomNadredjeni;

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	JFrame frame = new JFrame();
                PzDialogKorisnikMain inst = new PzDialogKorisnikMain(frame);
                inst.setVisible(true);
            }
        });
    }
    
    public PzDialogKorisnikMain(JFrame frame) {
        super(frame);
        update = false;
        initGUI();
    }
    
    public PzDialogKorisnikMain(PzDialog dialog) {
        super(dialog);
        
        // The caller must put "update" and "table" (and "user" when editing) into the session
        // before building this dialog.
        update = (Boolean) getSession().getParameter("update");
        table = (PzTable) getSession().getParameter("table");
        
        // The user is read only in edit mode. On insert it stays null until snimi creates a new
        // Pzuser.
        if (update) 
        	user = (Pzuser) getSession().getParameter("user");
        
        // Runs after the fields above are set, because initPanels reads update and user.
        initGUI();
        
        // In insert mode, focus goes to the user name field. invokeLater defers the request until
        // the events already queued have run.
        if (!update) 
        	SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					
					korisnickiPodaci.getKorIme().requestFocus();
					
				}
			});
    }
    
    /**
     * Lays out the button bar at the bottom and the docking area in the centre, then builds and
     * docks the panels. Any exception is only printed, so a failure leaves a partly built dialog
     * open.
     */
    private void initGUI() {
        try {
        	setTitle("Definicija korisnika");
            {
                btnPanel = new PzButtonPanel();
                getContentPane().add(btnPanel, BorderLayout.SOUTH);
                btnPanel.setPreferredSize(new java.awt.Dimension(541, 44));
                {
                    btnOK = new PzButton();
                    btnPanel.add(btnOK);
                    btnOK.setName("btnOK");
                    btnOK.setPreferredSize(new java.awt.Dimension(75, 33));
                    btnOK.setText("OK");
                    btnOK.addActionListener(this);
                    // The action command, not the button text, decides what actionPerformed does.
                    btnOK.setActionCommand("ok");
                    btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/check.png")));
                }
                {
                    btnCancel = new PzButton();
                    btnPanel.add(btnCancel);
                    btnCancel.setName("btnCancel");
                    btnCancel.setPreferredSize(new java.awt.Dimension(90, 33));
                    btnCancel.setText("Nazad");
                    btnCancel.addActionListener(this);
                    btnCancel.setActionCommand("nazad");
                    btnCancel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/x.png")));
                }
            }
            {
                pnlMain = new PzPanel();
                BorderLayout pnlMainLayout = new BorderLayout();
                pnlMain.setLayout(pnlMainLayout);
                getContentPane().add(pnlMain, BorderLayout.CENTER);
                pnlMain.setBackground(Color.BLUE);
            }
            this.setSize(557, 439);
            
            initPanels();
            startupDockFrames();
            
            // injectComponents matches components by the names set above, such as btnOK and
            // btnCancel.
            org.jdesktop.application.Application.getInstance().getContext().getResourceMap
            	(getClass()).injectComponents(getContentPane());
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every event source is cast to PzButton. "nazad" closes without saving. Any other command
     * first requires a non-empty user name and password, then saves. The check compares with the
     * empty string, so blanks alone pass.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    	PzButton btn = (PzButton)e.getSource();
    	String actionCommand = btn.getActionCommand();

    	
    	if(actionCommand.equalsIgnoreCase("nazad")) {
    		
    		dispose();
    		
    	}else {
    		
    		if(korisnickiPodaci.getUserName().equals("") || korisnickiPodaci.getPassword().equals("")) {
    			
    			PzSwingUtility.showErrorMessage(this, "Morate popuniti sva polja na panelu Korisnički podaci.");
    			return;
    			
    		}else {
    			
    			snimi();
    		}
    	}
    }

    
    /**
     * Must run before startupDockFrames, which docks the dockables of the panels created here. In
     * edit mode all four panels receive the same user to fill their fields.
     */
    void initPanels() {

    	podaciOZaposlenom = new PzPanelPodaciOZaposlenom();
    	korisnickiPodaci = new PzPanelKorisnickiPodaci();
    	licniPodaci = new PzPanelLicniPodaci();
    	dozvoleKorisnika = new PzPanelDozvoleKorisnika();  
    	
    	if(update){
    		
    		podaciOZaposlenom.setUser(user);
    		korisnickiPodaci.setUser(user);
    		licniPodaci.setUser(user);
    		dozvoleKorisnika.setUser(user);
    		
    	} 	
    }
    
    /**
     * Binds a CControl to pnlMain through a ComponentWindowProvider, so docking windows belong to
     * this dialog. It then deploys one grid holding all four dockables.
     */
    void startupDockFrames(){

		ComponentWindowProvider provider = new ComponentWindowProvider( pnlMain );		

	    control = new CControl(provider);
	    control.setTheme( "eclipse" );		
	    pnlMain.add( control.getContentArea() );		
	
	    dockLicniPodaci = licniPodaci.getDockable(); 
	    dockKorisnickiPodaci = korisnickiPodaci.getDockable();
	    dockPodaciOZaposlenom = podaciOZaposlenom.getDockable();
	    dockDozvoleKorisnika = dozvoleKorisnika.getDockable();
	    
	    // all panels share one cell, so they are stacked as tabs
	    grid = new CGrid(control);
	    grid.add(0,0,1,1,dockKorisnickiPodaci);
	    grid.add(0,0,1,1,dockLicniPodaci);
	    grid.add(0,0,1,1,dockPodaciOZaposlenom);
	    grid.add(0,0,1,1,dockDozvoleKorisnika);
	    // toFront below has no effect before the dialog shows: the stack starts on the user data
	    grid.select(0,0,1,1,dockKorisnickiPodaci);
	    
	    control.getContentArea().deploy(grid);
	    
	    dockKorisnickiPodaci.toFront();	
	}
    
    /**
     * Saves every panel in one transaction on an entity manager that the finally block closes on
     * every path. A PzUserException shows its own message, and any other exception goes to
     * PzMysqlExceptionHandler. Both paths roll back and keep the dialog open for another try.
     */
    private void snimi() { 
    	
    	EntityManager em = PzEntityManager.getEm();
    
    	try{
    		
    		// A new user is built afresh on every try, so a failed save can be retried.
    		if(!update) 
    			user = createUser();
    		else {
    			
    			// reload the user so it is managed by this entity manager
    			user = em.find(Pzuser.class, user.getPzusername());
    			
    			// An existing user may lack an info record, so one is added to give the panels and
    			// the username copy below a target.
    			if(user.getPzuserInfo() == null)
    				user.setPzuserInfo(new Pzuserinfo());
    		}
    		
    		em.getTransaction().begin();
    		
    		// All four panels write into the same user with the same em. An exception from any of
    		// them reaches the catch, which rolls back.
    		korisnickiPodaci.saveData(user, update, em);
    		podaciOZaposlenom.saveData(user, update, em);    		
    		licniPodaci.saveData(user, update, em);
    		dozvoleKorisnika.saveData(user, update, em);
    		
    		// Runs after the panels, so the info record takes the user name as they left it.
    		user.getPzuserInfo().setPzusername(user.getPzusername());
    		
    		// Only a new user is persisted. In edit mode the reloaded user is already managed, so
    		// its changes are flushed at commit.
    		if(!update)
    			em.persist(user);
    		
    		em.getTransaction().commit();		
    			
    		// The table changes only after a successful commit.
    		if(table != null) {
    		if(!update)
    			table.insert(user, false);
    		else
    			table.updateSelectedEntity(user, false);
    		}
    		
    		dispose();
    		
		} catch (Exception e) {
			
			// The check is needed because find or createUser can fail before begin, when no
			// transaction is active.
			if(em.getTransaction().isActive())
				em.getTransaction().rollback();
			
			if(e instanceof PzUserException){
				
				PzSwingUtility.showErrorMessage(this, e.getMessage());
				return;
				
			} else {
				
				PzMysqlExceptionHandler.handle(this, e);
				return;
			}
		} finally {
			
			em.close();
		}
	}
    
    /**
     * Links user and info in both directions and gives the user empty permission, e-mail and phone
     * lists, so the panels can add to them without null checks.
     */
    private Pzuser createUser() {
    	
    	Pzuser user = new Pzuser();
    	
    	user.setPzuserInfo(new Pzuserinfo());
    	user.getPzuserInfo().setPzuser(user);
    	
    	user.setDozvolas(new ArrayList<>());
        user.setEmails(new ArrayList<>());
        user.setTelefons(new ArrayList<>());
    	
    	return user;
    }
    
    /**
     * Receives a chosen entity for a component. Only podaciOZaposlenomNadredjeni is handled: a
     * null entity leaves it as is, otherwise it takes the chosen user's username.
     */
    public void setEntity(PzEntity entity, Component component) {

    	if(component == podaciOZaposlenomNadredjeni) {
    		
    		if(entity == null) return;
    		
    		Pzuser user = (Pzuser)entity;
    		podaciOZaposlenomNadredjeni.setVal(user.getPzusername());
    	}
    }
}
