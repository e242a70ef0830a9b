/*
 * Swing form panel that shows and edits a user's employment data: workplace, group, business phone
 * and email, start and end dates, warehouse mark and a free-text note. initGUI builds a GridBag
 * form and fills two combo boxes from JPA queries, each starting with a placeholder string at
 * index 0. setUser copies a Pzuser into the fields. saveData writes them back, resolving the
 * selected combo entries through the caller's EntityManager before adding or removing the business
 * email and phone through PzUserUtil. getDockable lazily wraps the panel as a non-closeable
 * dockable, and the "sifrarnik" button opens a modal workplace editor and then reloads the
 * workplace combo.
 */
package rs.evvinor.korisnici.gui;

import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.intern.CDockable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Email;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnomesto;
import rs.evvinor.db.entity.Telefon;
import rs.evvinor.korisnici.PzUserException;
import rs.evvinor.korisnici.PzUserUtil;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextArea;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Acts as its own ActionListener for the workplace button, so action commands from any button it
 * is registered on arrive in actionPerformed.
 */
public class PzPanelPodaciOZaposlenom extends PzPanel implements PzInterfaceKorisnik, ActionListener{

	
	private static final long serialVersionUID = 5519430179567846983L;
	/**
	 * Used as the dockable's id through getID, so it must stay unique among dockables in the same
	 * control.
	 */
	public final static String ID = "PANEL_PODACI_O_ZAPOSLENOM";
	/**
	 * Standalone preview of the panel in a frame; construction runs the combo queries, so
	 * PzEntityManager must be able to supply an EntityManager.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new PzPanelPodaciOZaposlenom());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * Type id compared with each phone's type in setUser and passed to PzUserUtil when saving, so
	 * display and save target the same phone entry.
	 */
	private static int POSLOVNI_TELEFON=1;
	/**
	 * Email counterpart of POSLOVNI_TELEFON, used the same way for reading and saving the business
	 * address.
	 */
	private static int POSLOVNI_EMAIL=1;
	private static int KORISNICKI_DEFINISAN=1;
	
	private PzPanelHeader pzPanelHeader1;
	private PzPanel pzPanel1;
	private JLabel lblRadnoMesto;
	private JLabel lblNadredjeni;
	private JLabel lblTelefon;
	private JLabel lblEmail;
	private JLabel lblDatPrestanka;
	private JComboBox txtRadnoMesto;
	private JScrollPane jScrollPane1;
	private PzTextArea txtZabeleska;
	private PzTextField txtTelefon;
	private PzTextField txtEmail;
	private PzDateField txtDatZasnivanja;
	private PzButton btnSifGrupa;
	private JComboBox txtGrupaKorisnika;
	private PzNumericOnlyTextField txtIdRadnoMesto;
	private JLabel lblDatPocetak;
	private PzPanel pnlZabeleska;
	private PzDateField txtDatPrestanka;
	private JLabel lblMagacin;
	private PzTextField txtMagacin;
	private PzButton btnSifrarnik;
	private PzDialogKorisnikMain main;
	private DefaultSingleCDockable dockable;
	/**
	 * Overwritten by the workplace renderer with whichever item it last painted; setUser declares
	 * its own local rm and does not touch this field.
	 */
	private Radnomesto rm;
	private Telefon poslovni;
	private Email poslovniEmail;
	
	private PzTextField txtIdGrupaKorisnika;
	/**
	 * Overwritten by the group renderer with the last painted Pzuser.
	 */
	private Pzuser usr;
	private Integer idRM;

	/**
	 * Building the form also runs both combo queries, so the database is accessed when the panel
	 * is created.
	 */
	public PzPanelPodaciOZaposlenom() {
		super();
		initGUI();
	}
	
	/**
	 * Any exception thrown while building, including from the queries or the icon lookup, is
	 * printed and swallowed, so construction stops at that point without reaching the caller.
	 */
	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			// Only row 2, the note panel, has vertical weight, so extra height goes to the note
			// area while the header and form rows keep their preferred height.
			thisLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
			thisLayout.columnWeights = new double[] {0.1};
			this.setLayout(thisLayout);
			
			{
				pnlZabeleska = new PzPanel();
				BorderLayout pnlZabeleskaLayout = new BorderLayout();
				pnlZabeleska.setLayout(pnlZabeleskaLayout);
				this.add(pnlZabeleska, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlZabeleska.setBorder(BorderFactory.createTitledBorder("Zabeleška"));
				{
					jScrollPane1 = new JScrollPane();
					pnlZabeleska.add(jScrollPane1, BorderLayout.CENTER);
					{
						txtZabeleska = new PzTextArea();
						jScrollPane1.add(txtZabeleska);
						jScrollPane1.setViewportView(txtZabeleska);
					}
				}
			}
			{
				pzPanelHeader1 = new PzPanelHeader();
				this.add(pzPanelHeader1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				pzPanelHeader1.setTitle("Podaci o zaposlenom");
				pzPanelHeader1.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/businessman.png")));
			}
			{
				pzPanel1 = new PzPanel();
				GridBagLayout pzPanel1Layout = new GridBagLayout();
				this.add(pzPanel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 2), 0, 0));
				pzPanel1.setLayout(pzPanel1Layout);
				pzPanel1.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
				pzPanel1Layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
				pzPanel1Layout.rowHeights = new int[] {7, 7, 7, 7, 7, 7, 7};
				pzPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
				// Minimum column widths in pixels for label, field, spacer, button and trailing
				// column; form components span columns 1 to 3.
				pzPanel1Layout.columnWidths = new int[] {7, 86, 22, 66, 175};
				{
					lblRadnoMesto = new JLabel();
					pzPanel1.add(lblRadnoMesto, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
					lblRadnoMesto.setName("lblRadnoMesto");
				}
				{
					lblNadredjeni = new JLabel();
					pzPanel1.add(lblNadredjeni, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
					lblNadredjeni.setName("lblNadredjeni");
				}
				{
					lblTelefon = new JLabel();
					pzPanel1.add(lblTelefon, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
					lblTelefon.setName("lblTelefon");
				}
				{
					lblEmail = new JLabel();
					pzPanel1.add(lblEmail, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
					lblEmail.setName("lblEmail");
				}
				{
					lblDatPrestanka = new JLabel();
					pzPanel1.add(lblDatPrestanka, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
					lblDatPrestanka.setName("lblDatPrestanka");
				}
				{
					txtIdRadnoMesto = new PzNumericOnlyTextField();
				}
				{
					txtRadnoMesto = new JComboBox();
					txtRadnoMesto.setFont(new java.awt.Font("SansSerif",java.awt.Font.PLAIN,14));
					// Fills the combo with the "Izaberite..." string followed by every Radnomesto
					// entity; later code relies on that string being at index 0.
					setComboBox(txtRadnoMesto);
					// Radnomesto items are painted by their name. The placeholder string is not a
					// Radnomesto, so it keeps the default text set by the superclass.
					txtRadnoMesto.setRenderer(new DefaultListCellRenderer(){

						@Override
						public Component getListCellRendererComponent(
								JList list, Object value, int index,
								boolean isSelected, boolean cellHasFocus) {
							super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				        	
				        	if (value instanceof Radnomesto) {
				        		rm = (Radnomesto) value;
				        		setText(rm.getNaziv());
				        	}
				        	return this;
						}
						
					});
					pzPanel1.add(txtRadnoMesto, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
					txtRadnoMesto.setName("txtRadnoMesto");
				}
				{
					txtTelefon = new PzTextField();
					pzPanel1.add(txtTelefon, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
					txtTelefon.setName("txtTelefon");
				}
				{
					txtEmail = new PzTextField();
					pzPanel1.add(txtEmail, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
					txtEmail.setName("txtEmail");
				}
				{
					txtDatZasnivanja = new PzDateField();
					pzPanel1.add(txtDatZasnivanja, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
					txtDatZasnivanja.setName("txtDatZasnivanja");
				}
				{
					txtDatPrestanka = new PzDateField();
					pzPanel1.add(txtDatPrestanka, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
					txtDatPrestanka.setName("txtDatPrestanka");
				}
				{
					lblMagacin = new JLabel();
					pzPanel1.add(lblMagacin, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
					lblMagacin.setName("lblMagacin");
				}
				{
					txtMagacin = new PzTextField();
					pzPanel1.add(txtMagacin, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
					txtMagacin.setName("txtMagacin");
				}
				{
					btnSifrarnik = new PzButton();
					pzPanel1.add(btnSifrarnik, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 2, 2), 0, 0));
					btnSifrarnik.setName("btnSifrarnik");
					btnSifrarnik.addActionListener(this);
					btnSifrarnik.setActionCommand("sifrarnik");
				}
				{
					lblDatPocetak = new JLabel();
					pzPanel1.add(lblDatPocetak, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
					lblDatPocetak.setName("lblDatPocetak");
				}
				{
					txtGrupaKorisnika = new JComboBox();
					txtGrupaKorisnika.setFont(new java.awt.Font("SansSerif",java.awt.Font.PLAIN,14));
					// Fills the group combo once with the placeholder and the candidate group
					// users; unlike the workplace combo, it is never reloaded.
					setKorisnickaGrupa(txtGrupaKorisnika);
					// Group entries are painted by username; the placeholder string keeps its
					// default rendering.
					txtGrupaKorisnika.setRenderer(new DefaultListCellRenderer(){
		
						@Override
						public Component getListCellRendererComponent(
								JList list, Object value, int index,
								boolean isSelected, boolean cellHasFocus) {
							super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				        	
				        	if (value instanceof Pzuser) {
				        		usr = (Pzuser) value;
				        		setText(usr.getPzusername());
				        	}
				        	return this;
						}
						
					});
					pzPanel1.add(txtGrupaKorisnika, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					btnSifGrupa = new PzButton();
					pzPanel1.add(btnSifGrupa, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 2, 2), 0, 0));
					btnSifGrupa.setName("btnSifGrupa");
				}

			}
			
			this.setPreferredSize(new java.awt.Dimension(512, 536));
			// The Swing Application Framework resource map injects properties such as label texts
			// into components by their setName names, so renaming a component changes which
			// resources it receives.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The user must be non-null, because its phone list is read directly. Both contact fields are
	 * cleared first so that values from a previously shown user do not remain when this user has
	 * no matching entry.
	 */
	@Override
	public void setUser(Pzuser user) {
		// Only phones of type POSLOVNI_TELEFON are shown; if there are several, the last one in
		// the list ends up in the field. A null or empty list leaves the field empty.
		txtTelefon.setVal("");
		// The email loop follows the same rule as the phones: only the business type is shown, and
		// the last match in the list wins.
		txtEmail.setVal("");
		if(user.getTelefons()!=null && user.getTelefons().size()!=0){
			List<Telefon> telefon=user.getTelefons();
			for(int i=0;i<telefon.size();i++){
				// Each non-null phone must have a non-null type; null entries in the list are
				// skipped.
				if(telefon.get(i)!=null && telefon.get(i).getTipTelefona().getIdTipTelefona()==POSLOVNI_TELEFON){
					txtTelefon.setVal(telefon.get(i).getBrojTelefona());
				}
			}
		}
		if(user.getEmails()!=null && user.getEmails().size()!=0){
			List<Email> email=user.getEmails();
			for(int i=0;i<email.size();i++){
				if(email.get(i)!=null && email.get(i).getTipEmaila().getIdTipEmaila()==POSLOVNI_EMAIL){
					txtEmail.setVal(email.get(i).getAdresa());
				}
			}
		}
		// A missing info row or a null date shows as an empty field; the same rule applies to the
		// end date and the note below.
		txtDatZasnivanja.setVal(user.getPzuserInfo()!=null && user.getPzuserInfo().getDatPocetka()!=null?user.getPzuserInfo().getDatPocetka():"");
		txtDatPrestanka.setVal(user.getPzuserInfo()!=null && user.getPzuserInfo().getDatKraja()!=null?user.getPzuserInfo().getDatKraja():"");
		// A null warehouse mark is shown as "0" rather than left blank.
		txtMagacin.setVal(user.getOznMagacin()==null?"0":user.getOznMagacin());
		txtZabeleska.setVal(user.getPzuserInfo()!=null && user.getPzuserInfo().getZabeleska()!=null?user.getPzuserInfo().getZabeleska():"");

		Pzuser grupa=user.getPzuser();
		// A null group selects the placeholder at index 0. For a non-null group, the loop below
		// selects the entry whose username matches.
		txtGrupaKorisnika.setSelectedItem(grupa==null?txtGrupaKorisnika.getItemAt(0):grupa.getPzusername());
		if(user.getPzuser()!=null){
			// Starts at 1 because index 0 holds the placeholder string, which the Pzuser cast
			// would reject.
			for(int i=1;i<txtGrupaKorisnika.getItemCount();i++){
				System.out.println(((Pzuser)txtGrupaKorisnika.getItemAt(i)).getPzusername());
				if(((Pzuser)txtGrupaKorisnika.getItemAt(i)).getPzusername().equals(grupa.getPzusername())){
					txtGrupaKorisnika.setSelectedIndex(i);
				}
			}
		}
		
		Radnomesto rm=user.getRadnoMesto();
		// A null workplace selects the placeholder; otherwise the loop below selects the combo
		// entry with the same workplace id.
		txtRadnoMesto.setSelectedItem(rm==null?txtRadnoMesto.getItemAt(0):user.getRadnoMesto().getNaziv());
		if(user.getRadnoMesto()!=null){
			for(int i=1;i<txtRadnoMesto.getItemCount();i++){
				
				if(((Radnomesto)txtRadnoMesto.getItemAt(i)).getIdRadnoMesto()==user.getRadnoMesto().getIdRadnoMesto()){
					txtRadnoMesto.setSelectedIndex(i);
				}
			}
		}
	}

	/**
	 * Requires user.getPzuserInfo() to be non-null, because dates and the note are written into it
	 * without a check. Selected combo entries are looked up again with em.find, so the user
	 * references instances managed by the caller's EntityManager rather than the ones loaded for
	 * the combo. Choosing the placeholder sets the relation to null. Email is handled before
	 * phone, and a PzUserException from either call is passed on to the caller.
	 */
	@Override
	public void saveData(Pzuser user,Boolean update,EntityManager em) throws PzUserException {
		Pzuser grupa=null;
		Radnomesto radMesto=null;

		// index 0 is the "Izaberite..." placeholder item
		radMesto=txtRadnoMesto.getSelectedIndex()==0?null:em.find(Radnomesto.class, ((Radnomesto)txtRadnoMesto.getSelectedItem()).getIdRadnoMesto());
		// The username serves as the key for looking up the group user.
		grupa=txtGrupaKorisnika.getSelectedIndex()==0?null:em.find(Pzuser.class, ((Pzuser)txtGrupaKorisnika.getSelectedItem()).getPzusername());
		user.getPzuserInfo().setDatPocetka(txtDatZasnivanja.getVal());
		user.getPzuserInfo().setDatKraja(txtDatPrestanka.getVal());
		user.getPzuserInfo().setZabeleska(txtZabeleska.getVal().toString());
		user.setOznMagacin(txtMagacin.getVal());
		user.setPzuser(grupa);
		user.setRadnoMesto(radMesto);
		createNewBusinessEmail(user,em);
		createNewBusinessTelefon(user,em);
	}
	
	/**
	 * A non-empty field adds the address as the business email through PzUserUtil, and an empty
	 * field removes the business email. The check is an exact comparison with "", so a value made
	 * only of spaces counts as non-empty.
	 */
	private void createNewBusinessEmail(Pzuser user,EntityManager em) throws PzUserException {
		if(!txtEmail.getVal().equals("")){
			PzUserUtil.addEmail(txtEmail.getVal(), user, POSLOVNI_EMAIL, "POSLOVNI EMAIL",em);
		}
		else{
			PzUserUtil.removeEmail(user,POSLOVNI_EMAIL, em);
		}
	}
	
	/**
	 * Same add-or-remove rule as the email, applied to the business phone.
	 */
	private void createNewBusinessTelefon(Pzuser user,EntityManager em) throws PzUserException{
		if(!txtTelefon.getVal().equals("")){
			PzUserUtil.addTelefon(txtTelefon.getVal(), user, POSLOVNI_TELEFON, "POSLOVNI TELEFON",em);
		}
		else{
			PzUserUtil.removeTelefon(user,POSLOVNI_TELEFON, em);
		}
	}
	
	public Telefon getPoslovnitelefon() {
		return poslovni;
	}

	public Email getPoslovniEmail() {
		return poslovniEmail;
	}

	/**
	 * Creates the dockable on the first call and returns the same instance afterwards, using this
	 * panel's id, title and non-closeable setting.
	 */
	public DefaultSingleCDockable getDockable() {
		if(dockable==null){
			dockable=new DefaultSingleCDockable(getID(),getTitle(),this);
			dockable.setCloseable(isCloseable());
			dockable.addFocusListener(new CFocusListener(){
				@Override
				public void focusGained(CDockable cd) {
				}
				@Override
				public void focusLost(CDockable cd) {
				}
			});
		}
		return dockable;
	}

	public boolean isCloseable() {
		return false;
	}

	public String getID() {
		return ID;
	}

	public String getTitle() {
		return "Podaci o zaposlenom";
	}

	public void setMain(PzDialogKorisnikMain userMain) {
		main=userMain;
	}
	
	/**
	 * The event source is cast to PzButton, so this listener must only be registered on PzButtons.
	 * Only the "sifrarnik" command is handled; any other command does nothing.
	 */
	public void actionPerformed(ActionEvent e){
		String actionCommand=((PzButton)e.getSource()).getActionCommand();
		if(actionCommand.equalsIgnoreCase("sifrarnik")){
			PzDialogRadnoMesto radnoMesto=new PzDialogRadnoMesto();
			// Modal, so setVisible blocks until the dialog closes; the combo is reloaded
			// afterwards to pick up workplaces changed there. The previous selection is restored
			// by id after the reload.
			radnoMesto.setModal(true);
			radnoMesto.setLocationRelativeTo(this);
			radnoMesto.setVisible(true);
			// The selection is read after the dialog closes but before the reload, because
			// removeAllItems clears it. If the placeholder was selected, the instanceof check
			// fails, and the reloaded combo stays on its first item, which is the placeholder.
			Object izabrano=txtRadnoMesto.getSelectedItem();
			setComboBox(txtRadnoMesto);
			if(izabrano instanceof Radnomesto){
				for(int i=1;i<txtRadnoMesto.getItemCount();i++){
					// Matches by id with equals, because the reloaded items are new instances and
					// reference comparison would never match.
					if(((Radnomesto)txtRadnoMesto.getItemAt(i)).getIdRadnoMesto().equals(((Radnomesto)izabrano).getIdRadnoMesto())){
						txtRadnoMesto.setSelectedIndex(i);
					}
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void setComboBox(JComboBox cb){
		cb.removeAllItems();
		EntityManager em=PzEntityManager.getEm();
		String query="Select rm From Radnomesto rm";
		Query q=em.createQuery(query);
		Vector<PzEntity> data=(Vector<PzEntity>) q.getResultList();
		cb.addItem("Izaberite...");
		for(int i=0;i<data.size();i++){
			cb.addItem(data.get(i));
		}
		em.close();
	}
	
	@SuppressWarnings("unchecked")
	private void setKorisnickaGrupa(JComboBox cb){
		cb.removeAllItems();
		EntityManager e=PzEntityManager.getEm();
		String query="SELECT kg FROM Pzuser kg WHERE kg.status=2";
		Query q=e.createQuery(query);
		Vector<PzEntity> data=(Vector<PzEntity>) q.getResultList();
		cb.addItem("Izaberite...");
		for(int i=0;i<data.size();i++){
			cb.addItem(data.get(i));
		}
		e.close();
	}
}
