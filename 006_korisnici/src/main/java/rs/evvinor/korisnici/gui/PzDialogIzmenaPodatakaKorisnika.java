/*
 * A dialog that lets the logged-in user edit their own personal data, plus one business phone
 * number and one business email. The constructor first builds the Swing components in initGUI and
 * then fills them in postInit. That order is required, because postInit writes into fields that
 * initGUI creates. The confirm button calls actionPerformed, which reloads the user through a
 * fresh EntityManager and copies every field onto it inside one transaction. It then adds or
 * removes the type-1 email and phone through PzUserUtil, commits, and closes the dialog. The
 * gender and marital-status combos are stored by index only, and the status labels follow the
 * gender selection.
 */
package rs.evvinor.korisnici.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Email;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Telefon;
import rs.evvinor.korisnici.PzUserException;
import rs.evvinor.korisnici.PzUserUtil;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Dijalog za menjanje podataka zaposlenog(korisnika)
 * point: rs.evvinor.korisnici.gui
 */
public class PzDialogIzmenaPodatakaKorisnika extends PzDialog{
	
	private PzPanel mainPanel;
	
	private PzButton btnPotvrdi;
	
	/**
	 * Item order is fixed: index 0 is "Muški" and index 1 is "Ženksi". The selected index is what
	 * is saved as pol, and osveziBracniStatus tests for index 0.
	 */
	private PzComboBox cbPol;
	private PzTextField tfMail;
	private JLabel lblMail;
	private PzTextField tfTelefon;
	private JLabel lblTelefon;
	private PzTextField tfIzdao;
	private JLabel lblIzdao;
	private JLabel lblPol;
	private JLabel lblJmbg;
	private PzTextField tfJmbg;
	private JLabel lblBracniStatus;
	private PzTextField tfBrojLK;
	private JLabel lblBrojLK;
	private PzTextField tfPostanskiBroj;
	private JLabel lblPostanskiBroj;
	private PzTextField tfMesto;
	private JLabel lblMesto;
	private PzTextField tfAdresa;
	private JLabel lblAdresa;
	/**
	 * Always holds two items. Its selected index (0 or 1) is saved as bStatus, and only the label
	 * text changes with gender.
	 */
	private PzComboBox cbBracniStatus;
	private PzDateField tfDatum;
	private JLabel lblDatum;
	private PzTextField tfPrezime;
	private JLabel lblPrezime;
	private PzTextField tfIme;
	private JLabel lblIme;
	private PzPanel pnlPoslovniPodaci;
	private PzPanel pnlLicniPodaci;
	private PzPanelHeader header;
	
	/**
	 * Loaded in postInit. actionPerformed uses only its username, to fetch the same user again
	 * inside its own EntityManager.
	 */
	private Pzuser user;
	

	/**
	 * Konstruktor dijaloga
	 * 
	 * @param frame parent
	 */
	public PzDialogIzmenaPodatakaKorisnika(JFrame frame) {
		super(frame);
		// initGUI must run before postInit, since postInit calls setVal on components that initGUI
		// creates.
		initGUI();
		postInit();
	}
	
	private void postInit(){
		try {			
			Pzuser u = PzApplication.getApplication().getSession().getLoggedUser();
			// The session user is looked up again by username, so the form shows the user's stored
			// data and related lists.
			user = PzEntityManager.find(Pzuser.class, u.getPzusername());
			
			tfIme.setVal(user.getPzuserInfo().getIme());
			tfPrezime.setVal(user.getPzuserInfo().getPrezime());
			// The status is set before the gender. When the stored pol is 1, the change at 100
			// fires the cbPol listener, which rebuilds the labels but keeps this index.
			cbBracniStatus.setSelectedIndex(user.getPzuserInfo().getbStatus());
			tfJmbg.setVal(user.getPzuserInfo().getJmbg());
			tfDatum.setVal(user.getPzuserInfo().getDatRodj());
			// If pol is 0, the first item is presumably already selected, so no change event
			// rebuilds the male status labels.
			cbPol.setSelectedIndex(user.getPzuserInfo().getPol());
			tfAdresa.setVal(user.getPzuserInfo().getAdresa());
			tfMesto.setVal(user.getPzuserInfo().getMesto());
			tfPostanskiBroj.setVal(user.getPzuserInfo().getPostBroj());
			tfBrojLK.setVal(user.getPzuserInfo().getBrlk());
			tfIzdao.setVal(user.getPzuserInfo().getLkIzdao());
			
			// A null or empty phone list leaves the field blank. Null entries are skipped. Type id
			// 1 is the same id that createNewBusinessTelefon saves under. The loop does not stop
			// at the first match, so if several type-1 phones exist, the last one in the list is
			// shown.
			if((user.getTelefons() != null) && (user.getTelefons().size() != 0)){
				List<Telefon> telefon = user.getTelefons();
				for(int i = 0; i < telefon.size(); i++){
					if(telefon.get(i) != null && telefon.get(i).getTipTelefona().getIdTipTelefona() == 1){
						tfTelefon.setVal(telefon.get(i).getBrojTelefona());
					}
				}
			}
			// Same scan as for phones: the last type-1 email wins, and a null or empty list leaves
			// tfMail blank.
			if((user.getEmails() != null) && (user.getEmails().size() != 0)){
				List<Email> email = user.getEmails();
				for(int i = 0; i < email.size(); i++){
					if(email.get(i) != null && email.get(i).getTipEmaila().getIdTipEmaila() == 1){
						tfMail.setVal(email.get(i).getAdresa());
					}
				}
			}
		} catch (Exception e) {
			// Any failure while loading goes to this handler. Fields filled before the failure
			// keep their values.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	private void initGUI() {
		try {
			BorderLayout bLayout = new BorderLayout();
			this.setLayout(bLayout);
			{
				mainPanel = new PzPanel();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setPaintGradient(true);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				// Main grid: row 0 holds the header and row 3 the button. The personal panel fills
				// rows 1–2 of column 0, and the business panel sits in row 1 of column 1. Only
				// column 1 has weight, so any extra width goes to it.
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0};
				mainPanelLayout.rowHeights = new int[] {7, 78, 168, 7};
				mainPanelLayout.columnWeights = new double[] {0.0, 0.1};
				mainPanelLayout.columnWidths = new int[] {313, 7};
				mainPanel.setLayout(mainPanelLayout);
				{
					header = new PzPanelHeader();
					// The header spans both columns of row 0.
					mainPanel.add(header, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/businessman_edit.png")));
					header.setTitle("Izmana podataka korisnika");
				}
				{
					pnlLicniPodaci = new PzPanel();
					GridBagLayout pnlLicniPodaciLayout = new GridBagLayout();
					mainPanel.add(pnlLicniPodaci, new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 5), 0, 0));
					pnlLicniPodaci.setBorder(BorderFactory.createTitledBorder("Lični podaci"));
					pnlLicniPodaciLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
					// Eleven rows, one for each label/field pair from Ime (row 0) to LK izdao (row
					// 10). Labels go in column 0 and fields in column 1.
					pnlLicniPodaciLayout.rowHeights = new int[] {7, 7, 26, 22, 20, 26, 20, 20, 20, 20, 20};
					pnlLicniPodaciLayout.columnWeights = new double[] {0.0, 0.1};
					pnlLicniPodaciLayout.columnWidths = new int[] {91, 7};
					pnlLicniPodaci.setLayout(pnlLicniPodaciLayout);
					{
						lblIme = new JLabel();
						pnlLicniPodaci.add(lblIme, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblIme.setText("Ime:");
					}
					{
						tfIme = new PzTextField();
						pnlLicniPodaci.add(tfIme, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 20), 0, 0));
					}
					{
						lblPrezime = new JLabel();
						pnlLicniPodaci.add(lblPrezime, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblPrezime.setText("Prezime:");
					}
					{
						tfPrezime = new PzTextField();
						pnlLicniPodaci.add(tfPrezime, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 20), 0, 0));
					}
					{
						cbPol = new PzComboBox();
						pnlLicniPodaci.add(cbPol, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 20), 0, 0));
						// Adding order sets the indices that are saved as pol, so inserting or
						// reordering items would change what stored values mean.
						cbPol.addItem("Muški");
						cbPol.addItem("Ženksi");
					}
					{
						lblPol = new JLabel();
						pnlLicniPodaci.add(lblPol, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblPol.setText("Pol:");
					}
					{
						lblJmbg = new JLabel();
						pnlLicniPodaci.add(lblJmbg, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblJmbg.setText("JMBG:");
					}
					{
						tfJmbg = new PzTextField();
						pnlLicniPodaci.add(tfJmbg, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 20), 0, 0));
					}
					{
						lblDatum = new JLabel();
						pnlLicniPodaci.add(lblDatum, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblDatum.setText("Datum rođenja:");
					}
					{
						tfDatum = new PzDateField();
						pnlLicniPodaci.add(tfDatum, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 20), 0, 0));
					}
					{
						lblBracniStatus = new JLabel();
						pnlLicniPodaci.add(lblBracniStatus, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblBracniStatus.setText("Bračni status:");
					}
					{
						cbBracniStatus = new PzComboBox();
						pnlLicniPodaci.add(cbBracniStatus, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 20), 0, 0));
						// The labels are first chosen from whatever cbPol shows at that moment,
						// and are rebuilt whenever cbPol changes. Only the index is stored.
						if(cbPol.getSelectedItem().equals("Muški")){
							cbBracniStatus.addItem("Neoženjen");
							cbBracniStatus.addItem("Oženjen");
						}
						else{
							cbBracniStatus.addItem("Neudata");
							cbBracniStatus.addItem("Udata");
						}
						cbPol.addItemListener(new ItemListener() {
							public void itemStateChanged(ItemEvent ev) {
								// One selection change fires DESELECTED for the old item and
								// SELECTED for the new one. Reacting only to SELECTED keeps the
								// status labels from being rebuilt twice.
								if(ev.getStateChange() == ItemEvent.SELECTED){
									osveziBracniStatus();
								}
							}
						});
					}
					{
						lblAdresa = new JLabel();
						pnlLicniPodaci.add(lblAdresa, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblAdresa.setText("Adresa:");
					}
					{
						tfAdresa = new PzTextField();
						pnlLicniPodaci.add(tfAdresa, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 20), 0, 0));
					}
					{
						lblMesto = new JLabel();
						pnlLicniPodaci.add(lblMesto, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblMesto.setText("Mesto:");
					}
					{
						tfMesto = new PzTextField();
						pnlLicniPodaci.add(tfMesto, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 20), 0, 0));
					}
					{
						lblPostanskiBroj = new JLabel();
						pnlLicniPodaci.add(lblPostanskiBroj, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblPostanskiBroj.setText("Poštanski broj:");
					}
					{
						tfPostanskiBroj = new PzTextField();
						pnlLicniPodaci.add(tfPostanskiBroj, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 20), 0, 0));
					}
					{
						lblBrojLK = new JLabel();
						pnlLicniPodaci.add(lblBrojLK, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblBrojLK.setText("Broj LK:");
					}
					{
						tfBrojLK = new PzTextField();
						pnlLicniPodaci.add(tfBrojLK, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 20), 0, 0));
					}
					{
						lblIzdao = new JLabel();
						pnlLicniPodaci.add(lblIzdao, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblIzdao.setText("LK izdao:");
					}
					{
						tfIzdao = new PzTextField();
						pnlLicniPodaci.add(tfIzdao, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 20), 0, 0));
					}
				}
				{
					pnlPoslovniPodaci = new PzPanel();
					GridBagLayout pnlPoslovniPodaciLayout = new GridBagLayout();
					mainPanel.add(pnlPoslovniPodaci, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 10), 0, 0));
					pnlPoslovniPodaci.setBorder(BorderFactory.createTitledBorder("Poslovni podaci"));
					pnlPoslovniPodaciLayout.rowWeights = new double[] {0.0, 0.0};
					pnlPoslovniPodaciLayout.rowHeights = new int[] {7, 7};
					pnlPoslovniPodaciLayout.columnWeights = new double[] {0.0, 0.1};
					// The 92-pixel label column is one pixel wider than the personal panel's 91.
					pnlPoslovniPodaciLayout.columnWidths = new int[] {92, 7};
					pnlPoslovniPodaci.setLayout(pnlPoslovniPodaciLayout);
					{
						lblTelefon = new JLabel();
						pnlPoslovniPodaci.add(lblTelefon, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblTelefon.setText("Telefon:");
					}
					{
						tfTelefon = new PzTextField();
						pnlPoslovniPodaci.add(tfTelefon, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 20), 0, 0));
					}
					{
						lblMail = new JLabel();
						pnlPoslovniPodaci.add(lblMail, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblMail.setText("Email:");
					}
					{
						tfMail = new PzTextField();
						pnlPoslovniPodaci.add(tfMail, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 20), 0, 0));
					}
				}
				{
					btnPotvrdi = new PzButton();
					// The button spans both columns of row 3. With fill NONE it keeps its
					// preferred size and is centred.
					mainPanel.add(btnPotvrdi, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 0, 20, 0), 0, 0));
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/check.png")));
					btnPotvrdi.setActionCommand("potvrdi");
					// The dialog is its own listener. actionPerformed tells clicks apart by the
					// action command set on the line above.
					btnPotvrdi.addActionListener(this);
				}
			}
			// pack lays out the components, and the fixed setSize that follows replaces the packed
			// size. Resizing is turned off.
			pack();
			this.setResizable(false);
			this.setRestorable(false);
			this.setSize(639, 519);
		} catch (Exception e) {
			// Exceptions while building are only printed. Any component not created by then stays
			// null.
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast assumes a PzButton source. btnPotvrdi is the only component this listener is
		// registered on.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		// This EntityManager is closed in the finally block on every path, including success, a
		// user error and other failures.
		EntityManager em = PzEntityManager.getEm();
		
		try {
			if(actionCommand.equals("potvrdi")){
				
				// The user is fetched through em so that the setters below change an instance em
				// tracks. The commit then writes those changes out.
				Pzuser pzUser = em.find(Pzuser.class, user.getPzusername());
				
				em.getTransaction().begin();				
				pzUser.getPzuserInfo().setIme(tfIme.getVal());
				pzUser.getPzuserInfo().setPrezime(tfPrezime.getVal());
				// Gender and marital status are saved as combo indices. For example, "Udata" saves
				// pol 1 and bStatus 1.
				pzUser.getPzuserInfo().setPol(cbPol.getSelectedIndex());
				pzUser.getPzuserInfo().setJmbg(tfJmbg.getVal());
				pzUser.getPzuserInfo().setDatRodj(tfDatum.getVal());
				pzUser.getPzuserInfo().setbStatus(cbBracniStatus.getSelectedIndex());
				pzUser.getPzuserInfo().setAdresa(tfAdresa.getVal());
				pzUser.getPzuserInfo().setMesto(tfMesto.getVal());
				pzUser.getPzuserInfo().setPostBroj(tfPostanskiBroj.getVal());
				pzUser.getPzuserInfo().setBrlk(tfBrojLK.getVal());
				pzUser.getPzuserInfo().setLkIzdao(tfIzdao.getVal());
				// The email and phone updates run inside the same transaction as the field
				// changes. A PzUserException from either one therefore rolls back the edited
				// personal data as well.
				createNewBusinessEmail(pzUser, em);
				createNewBusinessTelefon(pzUser, em);
				em.getTransaction().commit();
				// The dialog closes only after a successful commit. On any error it stays open so
				// the input can be corrected.
				dispose();
			}
		} catch (Exception e1) {
			//handle exceptions
			if(em.getTransaction().isActive())
				em.getTransaction().rollback();
			
			//user-level errors are shown as plain messages
			if(e1 instanceof PzUserException){
				PzSwingUtility.showErrorMessage(this, e1.getMessage());
				// Returning skips the generic handler. The finally block still closes em.
				return;
			}
			
			PzMysqlExceptionHandler.handle(this, e1);
		}
		finally{
			em.close();
		}
		
	}
	/**
	 * Rebuilds the marital-status labels to match the selected gender while keeping the selected
	 * position. For example, "Oženjen" at index 1 becomes "Udata" at index 1 when switching to the
	 * female gender.
	 */
	private void osveziBracniStatus(){
		// The index is saved first, because removeAllItems loses the current selection.
		int index = cbBracniStatus.getSelectedIndex();
		cbBracniStatus.removeAllItems();
		// This tests index 0, while initGUI compares the item text. Both mean "Muški", given the
		// fixed item order.
		if(cbPol.getSelectedIndex() == 0){
			cbBracniStatus.addItem("Neoženjen");
			cbBracniStatus.addItem("Oženjen");
		}
		else{
			cbBracniStatus.addItem("Neudata");
			cbBracniStatus.addItem("Udata");
		}
		cbBracniStatus.setSelectedIndex(index);
	}
	
	/**
	 * A non-empty field is passed to addEmail with type id 1 and the name "POSLOVNI EMAIL". An
	 * empty field removes the user's type-1 email instead, so clearing the field deletes it when
	 * the changes are saved.
	 */
	private void createNewBusinessEmail(Pzuser user, EntityManager em) throws PzUserException{
		if(!tfMail.getVal().equals("")){
			PzUserUtil.addEmail(tfMail.getVal() ,user, Integer.valueOf(1), "POSLOVNI EMAIL", em);
		}
		else{
			PzUserUtil.removeEmail(user, 1, em);
		}
	}
	
	/**
	 * Same rule as for email, for the type-1 phone. Text is saved as "POSLOVNI TELEFON", and an
	 * empty field removes the existing business phone.
	 */
	private void createNewBusinessTelefon(Pzuser user, EntityManager em) throws PzUserException{
		if(!tfTelefon.getVal().equals("")){
			PzUserUtil.addTelefon(tfTelefon.getVal() ,user, Integer.valueOf(1), "POSLOVNI TELEFON", em);
		}
		else{
			PzUserUtil.removeTelefon(user, 1, em);
		}
	}	
	
}
