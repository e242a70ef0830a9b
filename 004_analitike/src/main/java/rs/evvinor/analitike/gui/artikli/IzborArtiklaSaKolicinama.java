/*
 * A modal dialog for choosing an article within a work unit (rj). Its code field looks up
 * Stanjeartikal rows through PzArtikliBrowser, with rj handed to the browser and to a stock
 * checker. A chosen Stanjeartikal is turned into its Artikal by product code, and the rj-taking
 * getArtikal can preselect the row highlighted in the shared PzTable selection before showing the
 * dialog. The order of calls matters: rj must be set before initGUI reads it, and initGUI must run
 * before setArtikal writes into the field and label. The chosen article is returned only if OK was
 * pressed.
 */
package rs.evvinor.analitike.gui.artikli;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Izbor artikla sa kolicinama
 * 
 *
 */
public class IzborArtiklaSaKolicinama extends PzDialog {

	private static final long serialVersionUID = 1L;
	private PzButton btnOK;
	private PzPanelHeader header;
	/**
	 * Static, so every instance shares one field, reassigned by each initGUI; setArtikal writes
	 * into whichever field was built last.
	 */
	private static PzTextField pztxtArtikal;
	private PzPanel pzPanel;
	private Artikal artikal;
	private PzPanel jPanel1;
	private JLabel lblNaziv;
	private JLabel jLabel2;
	private JLabel jLabel1;
	/**
	 * Read only while initGUI configures the field, so a later setRj does not reach a field that
	 * is already built.
	 */
	private Radnajedinica rj;

	/**
	 * Set only by OK, and it gates getArtikalInstance.
	 */
	private boolean pressed = false;

	/**
	 * Postavlja radnu jedinicu za koju se prikazuju artikli
	 * @param rj
	 */
	public void setRj(Radnajedinica rj) {
		this.rj = rj;
	}

	/**
	 * Vraca radnu jedinicu za koju se prikazuju artikli
	 * @return
	 */
	public Radnajedinica getRj() {
		return rj;
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				IzborArtikla inst = new IzborArtikla(frame);
				inst.setVisible(true);
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		onBtnOkPressed();		
	}
  
	/**
	 * Konstruktor, pravi instancu izbora artikla za prosledjenu radnu jedinicu
	 * @param frame
	 * @param rj
	 */
	public IzborArtiklaSaKolicinama(JFrame frame, Radnajedinica rj) {
		// rj is assigned before initGUI because initGUI passes it to the field and the checker.
		super(frame);
		this.rj = rj;
		initGUI();
	}
    
    /**
     * Does not call initGUI; getArtikal(PzDialog, Radnajedinica) builds the form and then presets
     * the article selected in the table.
     */
    public IzborArtiklaSaKolicinama(PzDialog dialog) {
		// Does not call initGUI; getArtikal(PzDialog, Radnajedinica) builds the form and then
		// presets the article selected in the table.
		super(dialog);
	}
    
	/**
	 * An Artikal selection is used directly. A Stanjeartikal or PzArtikalDokument is resolved with
	 * em.find on the product code in its id; for example, a selected stock row with code X loads
	 * the Artikal whose key is X. Any other type leaves artikal unchanged.
	 */
	private void setArtikal(){
    	PzEntity e = PzTable.selectedEntity;//dohvatamo selektovan artikal/dokument u tabeli
    	
    	if(e == null)
    		return;
    	
    	EntityManager em = PzEntityManagerFactory.getInstance().createEm();
    	
    	if(e instanceof Artikal){
    		artikal = (Artikal)e;
    	}else if(e instanceof Stanjeartikal){//dohvata artikal po sifri proizvoda
    		artikal = em.find(Artikal.class,((Stanjeartikal)e).getId().getSfrProizvod());
    	}else if(e instanceof PzArtikalDokument){//dohvata artikal po sifri proizvoda
    		artikal = em.find(Artikal.class,((PzArtikalDokument)e).getId().getSfrProizvod());
    	}
    	// The manager is closed before the form is touched, and the found article stays usable for
    	// reading its code and name.
    	em.close();
    	// em.find returns null when no row has that key, and the form then stays empty.
    	if(artikal == null)
    		return;

		pztxtArtikal.setVal(artikal.getSfrProizvod());
		lblNaziv.setText(artikal.getNaziv());
    		
    	// Queued on the event thread, so the request is not made while the dialog, shown only
    	// later by getArtikal, is still hidden.
    	SwingUtilities.invokeLater(new Runnable() {//postavlja fokus na dugme OK
    		public void run() {
    			btnOK.requestFocusInWindow();
    		}
    	});
    }

	/**
	 * Sets no rj and builds no form; the caller must call initGUI.
	 */
	public IzborArtiklaSaKolicinama(JFrame frame) {
		super(frame);
	}

	protected void initGUI() {
		try {
			
			pzPanel = new PzPanel();
			pzPanel.setPaintGradient(true);
			pzPanel.setLayout(null);
			getContentPane().add(pzPanel, BorderLayout.CENTER);
			pzPanel.setPreferredSize(new java.awt.Dimension(379, 205));
			{
				header = new PzPanelHeader();
				pzPanel.add(header);
				header.setBounds(0, 0, 377, 70);
				header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/box_view.png")));
				header.setTitle("Izbor artikla");
				header.setOpaque(false);
			}
			{
				jPanel1 = new PzPanel();
				GridBagLayout jPanel1Layout = new GridBagLayout();
				pzPanel.add(jPanel1);
				jPanel1.setBounds(5, 67, 362, 96);
				jPanel1.setBorder(BorderFactory.createTitledBorder("Artikal"));
				jPanel1Layout.rowWeights = new double[] {0.0, 0.0, 0.1};
				jPanel1Layout.rowHeights = new int[] {-1, 25, 7};
				jPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
				jPanel1Layout.columnWidths = new int[] {7, 44, 36, 35, 160, 20};
				jPanel1.setLayout(jPanel1Layout);
				jPanel1.setOpaque(false);
				{
					jLabel1 = new JLabel();
					jPanel1.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
					jLabel1.setText("Šifra");
				}
				{
					pztxtArtikal = new PzTextField();
					jPanel1.add(pztxtArtikal, new GridBagConstraints(3, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
					pztxtArtikal.setHorizontalAlignment(SwingConstants.RIGHT);
					// The entity class, browser, passed parameter and checker all take the rj
					// value current at this moment, which may be null.
					pztxtArtikal.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
					pztxtArtikal.setParamToPass(rj);
					pztxtArtikal.setEntityChecker(new PzStanjeartikalChecker(pztxtArtikal, rj));
				}
				{
					jLabel2 = new JLabel();
					jPanel1.add(jLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
					jLabel2.setText("Naziv");
				}
				{
					lblNaziv = new JLabel();
					lblNaziv.setHorizontalAlignment(SwingConstants.RIGHT);
					jPanel1.add(lblNaziv, new GridBagConstraints(3, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
					lblNaziv.setBounds(134, 127, 135, 14);
					lblNaziv.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
				}
			}
			{
				btnOK = new PzButton();
				pzPanel.add(btnOK);
				btnOK.setText("OK");
				btnOK.setBounds(309, 170, 58, 24);
				btnOK.addActionListener(this);
				btnOK.setActionCommand("OK");
			}

			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Object getGUIBuilderInstance() {
		return new IzborArtikla(Boolean.FALSE);
	}
	
	public IzborArtiklaSaKolicinama(Boolean initGUI){}
		
	/**
	 * A non-null entity is cast to Stanjeartikal and its product code is looked up. A failed
	 * lookup is only printed and keeps the earlier article. On null, the earlier article, for
	 * example one preset by setArtikal, is written back to the field.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if(entity!=null){
			String sfrProizvod = ((Stanjeartikal)entity).getId().getSfrProizvod();
	    	try {
				artikal = PzEntityManager.find(Artikal.class, sfrProizvod);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(artikal!=null){
			((PzFieldImpl)component).setVal(artikal.getSfrProizvod());
			lblNaziv.setText(artikal.getNaziv());
    		btnOK.requestFocusInWindow();
		}
	}

	/**
	 * rj is still null when initGUI runs, so the browser and checker receive null and nothing is
	 * preselected.
	 */
	public static Artikal getArtikal(PzDialog parent){
		IzborArtiklaSaKolicinama izbor = new IzborArtiklaSaKolicinama(parent);
		izbor.initGUI();
		izbor.setModal(true);
		izbor.setVisible(true);		
		return izbor.getArtikalInstance();
	}
	
	/**
	 * Vraca artikal izabran za prosledjenu radnu jedinicu
	 * @param parent
	 * @param rj
	 * @return
	 */
	public static Artikal getArtikal(PzDialog parent, Radnajedinica rj){
		IzborArtiklaSaKolicinama izbor = new IzborArtiklaSaKolicinama(parent);
		izbor.setRj(rj);
		izbor.initGUI();
		izbor.setArtikal();
		izbor.shouldBeShown();
		izbor.setModal(true);
		izbor.setLocationRelativeTo(parent);
		izbor.setVisible(true);		
		return izbor.getArtikalInstance();
	}
	
	/**
	 * Closing the window without OK yields null, even if an article is shown.
	 */
	public Artikal getArtikalInstance(){
		if(pressed){
			return artikal;
		}else
			return null;
	}
	
	/**
	 * The flag is set before dispose because dispose ends the modal wait and getArtikal reads the
	 * result right after.
	 */
	private void onBtnOkPressed(){
		pressed = true;
		dispose();
	}
	
}
