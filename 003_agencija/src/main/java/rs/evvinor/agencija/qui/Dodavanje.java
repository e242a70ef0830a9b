/*
 * Builds and drives a form dialog that creates a new Komitent record or edits an existing one. The
 * form is laid out in initGUI, and postInit then loads the server address from a properties file
 * in the application data folder. Depending on the mode, onInsert or onUpdate fills the form from
 * the session parameters "komitent" and "tabela". actionPerformed copies the fields into a
 * Komitent and hands it to a PzTable, which inserts or updates it. A record whose code is "NBS" is
 * loaded the way an update is, but it is saved as a new client, and its current accounts can be
 * fetched through the NBS client.
 */
package rs.evvinor.agencija.qui;

import com.cloudgarden.resource.ArrayFocusTraversalPolicy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Email;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.webservice.client.nbs.NBS;

/**
 * Prozor za dodavanje komitenata u šifarnik komitenata.
 * 
 */
public class Dodavanje extends PzDialogInsert {
	/**
	 * String koji označava da je radio button \"Obveznik PDV-a\" selektovan.
	 */
	private static final String OBVEZNIK_PDV_A = "Obveznik PDV-a";
	/**
	 * String koji označava da je radio button \"Nije obveznik PDV-a\" selektovan.
	 */
	private static final String NIJE_OBVEZNIK_PDV_A = "Nije obveznik PDV-a";
	/**
	 * Labels are given names with setName so that the resource map call at the end of initGUI can
	 * inject their texts. Most labels get no text set in this class.
	 */
	private PzPanelHeader header;
	private JLabel lblSifraDelatnosti;
	private JLabel lblMaticniBroj;
	private PzTextField tfServer;
	private JLabel lblServer;
	private JPanel pnlKonekcija;
	private PzFieldIndikator indPIB;
	private PzTextField tfKontakt;
	private JLabel lbKontakt;
	private PzTextField tfEmail;
	private JLabel lblMail;
	private PzNumericOnlyTextField tfOznakaPIB;
	private JLabel lblOznakaPIB;
	private PzTextField tfRegistracioniBroj;
	private JLabel lblRegistracioniBroj;
	private PzNumericOnlyTextField tfMaticniBroj;
	private PzTextField tfSifraDelatnosti;
	private PzTextField tfBrojFaxa;
	private JLabel lblBrojFax;
	private PzTextField tfTelefon;
	private JLabel lblTelefon;
	/**
	 * Follows the zemlja field. It is shown whenever the client is marked as foreign.
	 */
	private PzFieldIndikator indZemlja;
	private PzTextField zemlja;
	/**
	 * Label of the zemlja text field, placed just above it inside the country panel.
	 */
	private JLabel jLabel18;
	/**
	 * domaci and inostrani are not in a ButtonGroup. actionPerformed keeps them exclusive by
	 * clearing the other button by hand.
	 */
	private JRadioButton inostrani;
	private JRadioButton srbija;
	private JRadioButton domaci;
	private JRadioButton kosovo;
	private JPanel jPanel2;
	private PzRadioGroup pnlPdv;
	private PzFieldIndikator indGrad;
	private PzTextField tfGrad;
	private JLabel lblGrad;
	private PzFieldIndikator indMatBroj;
	/**
	 * Year part of the derived database name. initGUI fills it with the current year.
	 */
	private PzNumericOnlyTextField tfGodina;
	private JLabel lblGodina;
	private JButton btnPotvrdi;
	private JCheckBox pravnoLice;
	/**
	 * Holds PzChoice items whose integer value is stored as the client's tip. onUpdate selects the
	 * item by matching that value.
	 */
	private JComboBox cbTip;
	private JLabel lblTip;
	/**
	 * Database name in the form year + "_" + registration number. It is recomputed by the
	 * registration number verifier and in onUpdate.
	 */
	private PzTextField tfBaza;
	private JLabel lblBaza;
	private PzFieldIndikator indPostanskiBroj;
	private PzNumericOnlyTextField nfPostanski;
	private JLabel lblPostanskiBroj;
	private PzFieldIndikator indAdresa;
	private PzTextField tfAdresa;
	private JLabel lblAdresa;
	private PzFieldIndikator indNaziv;
	private PzTextField tfNaziv;
	private JLabel lblNaziv;
	private PzFieldIndikator indSifra;
	private PzNumericOnlyTextField tfSifra;
	private PzPanel mainPanel;
	private JLabel lblSifra;
	/**
	 * Set only in onUpdate from the session. When it is non-null, this dialog was opened on an
	 * existing record, either for a real update or for an "NBS" record being entered as new.
	 * actionPerformed and pibCheck both rely on that.
	 */
	private Komitent komitent;
	/**
	 * Table that receives the insert or update. It is read from the session parameter "tabela" in
	 * both onInsert and onUpdate.
	 */
	private PzTable tabela;
	/**
	 * Loaded from evvinor.properties. Here it is used only to fill tfServer.
	 */
	private Properties localProperties;
	private File propertiesFile;

	public Dodavanje(PzDialog owner) {
		super(owner);
		postInit();
	}
	
	/**
	 * Needs tfServer to exist already, so the form must be built before this runs. A missing file
	 * is created empty first, so load succeeds and the default "localhost" is used. Any I/O error
	 * goes to the MySQL exception handler instead of stopping construction.
	 */
	private void postInit() {
		localProperties = new Properties();
		
		try {
			propertiesFile = new File(PzApplication.getApplication().getDataFolder().getPath() + File.separator + "evvinor.properties");
			if(!propertiesFile.exists()) {
				propertiesFile.createNewFile();
			}
			InputStream is = new FileInputStream(propertiesFile);
			localProperties.load(is);
			tfServer.setVal(localProperties.getProperty("ADRESA_SERVERA", "localhost"));
			is.close();
		} catch(Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Builds the whole form on one GridBagLayout. Labels sit in column 0, inputs in columns 1–2,
	 * state indicators in column 3, and the grouped panels in column 4. Any failure is only
	 * printed, so a layout error leaves a partly built dialog.
	 */
	@Override
	protected void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			setLayout(thisLayout);
			mainPanel = new PzPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			// Of the 17 rows, only the last one has a weight, so all extra height goes below the
			// button row. Of the columns, only 2 and 5 take extra width.
			mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			mainPanelLayout.rowHeights = new int[] {20, 20, 20, 20, 20, 20, 20, 20, 7, 7, 7, 7, 20, 20, 20, 20, 20};
			mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.0, 0.0, 0.1};
			mainPanelLayout.columnWidths = new int[] {130, 115, 20, 31, 219, 7};
			mainPanel.setLayout(mainPanelLayout);
			{
				header = new PzPanelHeader();
				header.setIcon(getHeaderIcon());
				header.setTitle(getHeaderTitle());
				// The header spans all six columns of row 0.
				mainPanel.add(header, new GridBagConstraints(0, 0, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				lblSifra = new JLabel();
				mainPanel.add(lblSifra, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 30, 0, 9), 0, 0));
				lblSifra.setName("lblSifra");
			}
			{
				tfSifra = new PzNumericOnlyTextField();
				mainPanel.add(tfSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
				tfSifra.setVerifyInput(true);
				// Marks the client code as the Komitent primary key field. How that is checked
				// lives in PzNumericOnlyTextField.
				tfSifra.setPKField(Komitent.class, null);
			}
			{
				indSifra = new PzFieldIndikator();
				mainPanel.add(indSifra, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				lblNaziv = new JLabel();
				mainPanel.add(lblNaziv, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 30, 0, 9), 0, 0));
				lblNaziv.setName("lblNaziv");
			}
			{
				tfNaziv = new PzTextField();
				mainPanel.add(tfNaziv, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
				tfNaziv.setVerifyInput(true);
			}
			{
				indNaziv = new PzFieldIndikator();
				mainPanel.add(indNaziv, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				lblAdresa = new JLabel();
				mainPanel.add(lblAdresa, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 30, 0, 9), 0, 0));
				lblAdresa.setName("lblAdresa");
			}
			{
				tfAdresa = new PzTextField();
				mainPanel.add(tfAdresa, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
				tfAdresa.setVerifyInput(true);
			}
			{
				indAdresa = new PzFieldIndikator();
				mainPanel.add(indAdresa, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				lblPostanskiBroj = new JLabel();
				mainPanel.add(lblPostanskiBroj, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0,9), 0, 0));
				lblPostanskiBroj.setName("lblPostanskiBroj");
			}
			{
				nfPostanski = new PzNumericOnlyTextField();
				mainPanel.add(nfPostanski, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
				nfPostanski.setVerifyInput(true);
			}
			{
				indPostanskiBroj = new PzFieldIndikator();
				mainPanel.add(indPostanskiBroj, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				lblGrad = new JLabel();
				mainPanel.add(lblGrad, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 30, 0, 9), 0, 0));
				lblGrad.setName("lblGrad");
			}
			{
				tfGrad = new PzTextField();
				mainPanel.add(tfGrad, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
				tfGrad.setVerifyInput(true);
			}
			{
				indGrad = new PzFieldIndikator();
				mainPanel.add(indGrad, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				// The two strings are both the labels of the radio options and the values compared
				// in actionPerformed and onUpdate. Changing one here without the other breaks the
				// stored obveznikPDV flag.
				pnlPdv = new PzRadioGroup(new String[]{OBVEZNIK_PDV_A, NIJE_OBVEZNIK_PDV_A});
				BoxLayout panelRBs2Layout = new BoxLayout(pnlPdv, javax.swing.BoxLayout.Y_AXIS);
				pnlPdv.setLayout(panelRBs2Layout);
				// Takes column 4, rows 1 to 3. The country panel below takes rows 4 to 9, and the
				// connection panel takes rows 10 to 13.
				mainPanel.add(pnlPdv, new GridBagConstraints(4, 1, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlPdv.setBorder(BorderFactory.createTitledBorder("PDV"));
				// A new client defaults to being a VAT payer until onUpdate says otherwise.
				pnlPdv.setSelectedValue(OBVEZNIK_PDV_A);
				pnlPdv.setOpaque(false);
			}
			{
				jPanel2 = new JPanel();
				mainPanel.add(jPanel2, new GridBagConstraints(4, 4, 1, 6, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				GridBagLayout jPanel2Layout = new GridBagLayout();
				jPanel2Layout.columnWidths = new int[] {25, 111, 7, 7};
				jPanel2Layout.rowHeights = new int[] {22, 22, 22, 22, 22, 25};
				jPanel2Layout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.1};
				jPanel2Layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
				jPanel2.setBorder(BorderFactory.createTitledBorder("Zemlja komitenta"));
				jPanel2.setLayout(jPanel2Layout);
				jPanel2.setOpaque(false);
				{
					// srbija and kosovo have no listener of their own. Only the domaci and
					// inostrani handlers in actionPerformed enable or disable them.
					srbija = new JRadioButton();
					jPanel2.add(srbija, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					srbija.setName("srbija");
					srbija.setOpaque(false);
				}
				{
					kosovo = new JRadioButton();
					jPanel2.add(kosovo, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					kosovo.setName("kosovo");
					kosovo.setOpaque(false);
				}
				{
					domaci = new JRadioButton();
					jPanel2.add(domaci, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					domaci.setName("domaci");
					// The dialog itself handles the click. actionPerformed picks the branch by the
					// event's command string "domaci".
					domaci.addActionListener(this);
					domaci.setOpaque(false);
				}
				{
					inostrani = new JRadioButton();
					jPanel2.add(inostrani, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					inostrani.setName("inostrani");
					inostrani.addActionListener(this);
					inostrani.setOpaque(false);
				}
				{
					jLabel18 = new JLabel();
					jPanel2.add(jLabel18, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					jLabel18.setName("jLabel18");
				}
				{
					zemlja = new PzTextField();
					jPanel2.add(zemlja, new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					zemlja.setName("zemlja");
				}
				{
					indZemlja = new PzFieldIndikator();
					jPanel2.add(indZemlja, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					indZemlja.setName("indZemlja");
				}
			}
			{
				lblTelefon = new JLabel();
				mainPanel.add(lblTelefon, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 9), 0, 0));
				lblTelefon.setName("lblTelefon");
			}
			{
				tfTelefon = new PzTextField();
				mainPanel.add(tfTelefon, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			}
			{
				lblBrojFax = new JLabel();
				mainPanel.add(lblBrojFax, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 3, 9), 0, 0));
				lblBrojFax.setName("lblBrojFax");
			}
			{
				tfBrojFaxa = new PzTextField();
				mainPanel.add(tfBrojFaxa, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			}
			{
				lblSifraDelatnosti = new JLabel();
				mainPanel.add(lblSifraDelatnosti, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 3, 9), 0, 0));
				lblSifraDelatnosti.setName("lblSifraDelatnosti");
			}
			{
				tfSifraDelatnosti = new PzTextField();
				mainPanel.add(tfSifraDelatnosti, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			}
			{
				lblMaticniBroj = new JLabel();
				mainPanel.add(lblMaticniBroj, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 3, 9), 0, 0));
				lblMaticniBroj.setName("lblMaticniBroj");
			}
			{
				tfMaticniBroj = new PzNumericOnlyTextField();
				mainPanel.add(tfMaticniBroj, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
				tfMaticniBroj.setVerifyInput(true);
				// Runs each time focus leaves the field and always returns true, so it never
				// blocks focus. Its only job is to rebuild tfBaza. For example, a year field of N
				// and a registration number of 123 give "N_123".
				tfMaticniBroj.setInputVerifier(new InputVerifier() {
					
					@Override
					public boolean verify(JComponent input) {
						tfBaza.setVal(tfGodina.getValue() + "_" + tfMaticniBroj.getIntVal());
						return true;
					}
				});
			}
			{
				lblRegistracioniBroj = new JLabel();
				mainPanel.add(lblRegistracioniBroj, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 9), 0, 0));
				lblRegistracioniBroj.setName("lblRegistracioniBroj");
			}
			{
				tfRegistracioniBroj = new PzTextField();
				mainPanel.add(tfRegistracioniBroj, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			}
			{
				lblOznakaPIB = new JLabel();
				mainPanel.add(lblOznakaPIB, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 9), 0, 0));
				lblOznakaPIB.setName("lblOznakaPIB");
			}
			{
				tfOznakaPIB = new PzNumericOnlyTextField();
				mainPanel.add(tfOznakaPIB, new GridBagConstraints(1, 11, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
				tfOznakaPIB.setVerifyInput(true);
			}
			{
				lblMail = new JLabel();
				mainPanel.add(lblMail, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 9), 0, 0));
				lblMail.setName("lblMail");
			}
			{
				tfEmail = new PzTextField();
				mainPanel.add(tfEmail, new GridBagConstraints(1, 12, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			}
			{
				lbKontakt = new JLabel();
				mainPanel.add(lbKontakt, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 9), 0, 0));
				lbKontakt.setName("lbKontakt");
			}
			{
				tfKontakt = new PzTextField();
				mainPanel.add(tfKontakt, new GridBagConstraints(1, 13, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			}
			{
				indPIB = new PzFieldIndikator();
				mainPanel.add(indPIB, new GridBagConstraints(3, 11, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				pnlKonekcija = new JPanel();
				GridBagLayout pnlKonekcijaLayout = new GridBagLayout();
				mainPanel.add(pnlKonekcija, new GridBagConstraints(4, 10, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlKonekcija.setBorder(BorderFactory.createTitledBorder("Konfiguracija konekcije"));
				pnlKonekcijaLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				pnlKonekcijaLayout.rowHeights = new int[] {7, 7, 7, 7};
				pnlKonekcijaLayout.columnWeights = new double[] {0.0, 0.1, 0.1, 0.1};
				pnlKonekcijaLayout.columnWidths = new int[] {52, 7, 7, 7};
				pnlKonekcija.setLayout(pnlKonekcijaLayout);
				pnlKonekcija.setOpaque(false);
				{
					lblServer = new JLabel();
					pnlKonekcija.add(lblServer, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 9), 0, 0));
					lblServer.setName("lblServer");
				}
				{
					tfServer = new PzTextField();
					pnlKonekcija.add(tfServer, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 5), 0, 0));
				}
				{
					lblBaza = new JLabel();
					pnlKonekcija.add(lblBaza, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 9), 0, 0));
					lblBaza.setName("lblBaza");
				}
				{
					tfBaza = new PzTextField();
					pnlKonekcija.add(tfBaza, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 5), 0, 0));
				}
				{
					lblGodina = new JLabel();
					pnlKonekcija.add(lblGodina, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 9), 0, 0));
					lblGodina.setName("lblGodina");
				}
				{
					tfGodina = new PzNumericOnlyTextField();
					pnlKonekcija.add(tfGodina, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 5), 0, 0));
					tfGodina.setVal(PzDateUtility.getCurrentYear());
				}
			}
			{
				lblTip = new JLabel();
				mainPanel.add(lblTip, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 9), 0, 0));
				lblTip.setName("lblTip");
			}
			{
				
				cbTip = new JComboBox();
				mainPanel.add(cbTip, new GridBagConstraints(1, 14, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
				// The type codes 0–3 are what setTip stores. The order of addItem only sets
				// display order, because onUpdate matches by value, not by index.
				cbTip.addItem(new PzChoice("Pravno lice", 0));
				cbTip.addItem(new PzChoice("Banka", 1));
				cbTip.addItem(new PzChoice("Fizičko lice", 2));
				cbTip.addItem(new PzChoice("Carina", 3));
				cbTip.setName("cbTip");
			}
			{
				pravnoLice = new JCheckBox();
				mainPanel.add(pravnoLice, new GridBagConstraints(4, 14, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				pravnoLice.setText("Povezano pravno lice");
				pravnoLice.setOpaque(false);
			}
			{
				btnPotvrdi = new JButton();
				btnPotvrdi.setText("Unesi podatke");
				mainPanel.add(btnPotvrdi, new GridBagConstraints(1, 15, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
				// The icon is loaded from the classpath. If the resource is missing, getResource
				// returns null and ImageIcon fails, which ends initGUI early through the catch.
				btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/check.png")));
				btnPotvrdi.addActionListener(this);
			}
			{
				indMatBroj = new PzFieldIndikator();
				mainPanel.add(indMatBroj, new GridBagConstraints(3, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			
			// Connects each validated field to the indicator next to it, so that field state
			// changes show up beside the input.
			tfSifra.setStateIndikator(indSifra);
			tfNaziv.setStateIndikator(indNaziv);
			tfAdresa.setStateIndikator(indAdresa);
			nfPostanski.setStateIndikator(indPostanskiBroj);
			tfGrad.setStateIndikator(indGrad);
			tfOznakaPIB.setStateIndikator(indPIB);
			tfMaticniBroj.setStateIndikator(indMatBroj);
			
			// pack is followed by a fixed setSize, so the final size is 623×559 whatever the
			// preferred sizes are.
			pack();
			this.setResizable(false);
			setRestorable(false);
			
			this.setSize(623, 559);
			// Fills component properties from the resource map by component name. This is why many
			// components are given a name with setName.
			Application.getInstance().getContext()
					.getResourceMap(this.getClass())
					.injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressWarnings({"SuspiciousMethodCalls", "unchecked"})
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		try {

			if (actionCommand.equalsIgnoreCase("odustajanje")) {

				this.dispose();

				return;

			} else if (actionCommand.equals("domaci")) {
				zemlja.setEnabled(false);
				zemlja.setVal("");
				inostrani.setSelected(false);
				srbija.setEnabled(true);
				kosovo.setEnabled(true);
				return;
			} else if (actionCommand.equals("inostrani")) {
				zemlja.setEnabled(true);
				domaci.setSelected(false);
				indZemlja.setVisible(true);
				zemlja.requestFocusInWindow();
				srbija.setEnabled(false);
				srbija.setSelected(false);
				kosovo.setEnabled(false);
				kosovo.setSelected(false);
				return;
			}

			// The button's command is set to "insert" in onInsert or "update" in onUpdate. Any
			// other command falls through to here.
			if (!actionCommand.equals("insert") && !actionCommand.equals("update")) {
				return;
			}
			
			//ako formular nije validan zaustavi metod
			if(!mainPanel.validateForm(true)) {
				return;
			}

			// The connection settings are required, even though validateForm has passed.
			if((tfServer.getVal().equals("")) || (tfBaza.getVal().equals(""))) {
				PzSwingUtility.showErrorMessage(this, "Morate definisati konfiguraciju konekcije!");
				return;
			}

			PzTable table = tabela;
			
			// An "NBS" record is saved into the table stored in the session under
			// "komitenti_table" rather than into tabela. Every other case uses tabela.
			if(komitent != null) {
				if(komitent.getSfrKomitent().equals("NBS")){
					table = (PzTable) getSession().getParameter("komitenti_table");
				}
			}
			Komitent k = null;

			if (actionCommand.equals("insert")) {
				k = new Komitent();
			} else {
				// For an update, the session's Komitent object is changed in place and then passed
				// to updateSelectedEntityGUI.
				k = (Komitent) getSession().getParameter("komitent");
			}

			k.setSfrKomitent(tfSifra.getVal());
			k.setAdresa(tfAdresa.getVal());
			k.setBrFaxa(tfBrojFaxa.getVal());
			k.setDomaciKomitent((short) (domaci.isSelected() ? 1 : 0));
			k.setEmail(tfEmail.getVal());
			k.setGrad(tfGrad.getVal());
			k.setKontakt(tfKontakt.getVal());
			// The registration number is taken from getText, while the other fields use getVal.
			k.setMatBroj(tfMaticniBroj.getText());
			k.setNaziv(tfNaziv.getVal());
			// Stored as 1 or 0. onUpdate reads back only 1 as "payer", so any other stored value
			// shows up as "not a payer".
			k.setObveznikPDV((short) ((pnlPdv.getSelectedValue().equals(OBVEZNIK_PDV_A)) ? 1 : 0));
			k.setPib(tfOznakaPIB.getVal());
			k.setPostBroj(nfPostanski.getVal());
			k.setPovPravnoLice((short) (pravnoLice.isSelected() ? 1 : 0));
			k.setRegBroj(tfRegistracioniBroj.getVal());
			k.setSifDelatnosti(tfSifraDelatnosti.getVal());
			k.setDomaciKomitent((short)(domaci.isSelected()?1:0));
			k.setSrbija((short)(srbija.isSelected()?1:0));
			k.setTelefoni(tfTelefon.getVal());
			k.setZemljaKomitenta(zemlja.getVal());
			// The selected item must be a PzChoice holding an Integer, and all four items added in
			// initGUI do.
			k.setTip((Integer) ((PzChoice) cbTip.getSelectedItem()).getValue());			
			
			if (actionCommand.equals("insert")) {

				// komitent is non-null here only on the "NBS" path, where onUpdate loaded a record
				// and then switched to insert mode through onInsert.
				if(komitent != null) {
					//preuzmi eventualno podesene e-mail adrese, dodeli ih novom komitentu
					if(komitent.getEmails() != null) {
						// The existing e-mail list is reused, and each entry is repointed at the
						// new client so it is saved with it.
						k.setEmails(komitent.getEmails());
						for(Email ee:k.getEmails()){
							ee.setKomitent(k);
						}
					}
					//preuzmi podatke o tekucim racunima iz NBS
					int opt = PzSwingUtility.daNeDijalog(this, "Da li želite da automatski preuzmem podatke o tekućim računima komitenta iz sistema NBS?", "Unos podataka o racunima", null, false);
					
					// YES_OPTION is the confirming answer here, as in pibCheck.
					if(opt == JOptionPane.YES_OPTION) {
						try {
							PzWorkerDialog.showStatus("Preuzimanje podataka u toku...", this);
							// Replaces any account list with an empty one before filling it.
							// Declining the dialog leaves the accounts as they were.
							k.setTekuciracuns(new Vector<Tekuciracun>());
							List<Tekuciracun> racuni = NBS.getTekuciRacuni(k);
							
							for(Tekuciracun r:racuni) {
								//osiguraj nam se da ovaj racun vec ne postoji u bazi podataka
								if(PzEntityManager.find(Tekuciracun.class, r.getBrRacuna()) == null) {
									k.getTekuciracuns().add(r);
								}
							}
							
							if(k.getTekuciracuns() != null) {
								//dodeli racunima ovog komitenta
								for(Tekuciracun t:k.getTekuciracuns()) {
									t.setKomitent(k);
								}
							}
						} catch (Exception ex) {
							// A fetch failure is reported, but it does not stop the save. The
							// client is still inserted below, with whatever accounts were
							// collected before the error.
							PzMysqlExceptionHandler.handle(this, ex);
						} finally {
							PzWorkerDialog.hideStatus();
						}
					}
				}
				
				//persist komitenta k
				table.insertGUI(k);
				PzSwingUtility.showInformationMessage(this, "Novi komitent je uspešno unet.");
				// Remembers the inserted code so that the next onInsert proposes code + 1 without
				// querying. Integer.valueOf throws if the code is not an integer, and in that case
				// the outer handler reports it after the row has already been inserted.
				PzApplication.getApplication().getSession().getRuntimeStore().put("KOMITENT_ID", Integer.valueOf(tfSifra.getVal()));
			} else {
				table.updateSelectedEntityGUI(k);
			}

			// Set after a successful insert or update and before the dialog closes, so whoever
			// reads the session can tell that the data changed.
			getSession().putParameter("restoreData", true);
			
			dispose();

		} catch (Exception ex) {
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}

	/**
	 * Warns about an existing client with the same PIB and then the same registration number,
	 * asking each time whether to continue. It returns false as soon as the user declines. On an
	 * update whose PIB is unchanged, it returns true at once, which requires komitent to be set.
	 */
	private boolean pibCheck() {

		if(btnPotvrdi.getActionCommand().equals("update") && tfOznakaPIB.getVal().equals(komitent.getPib())) {
			return true;
		}
		boolean option = true;
		List<PzEntity> komitenti = tabela.getAllEntities();
		Komitent kom = null;
		int j;
		// Scans every entity in tabela. If several match, the last one is the one shown in the
		// warning.
		for(int i = 0; i < komitenti.size(); i++) {
			Komitent k = (Komitent) komitenti.get(i);
			if(k.getPib().equals(tfOznakaPIB.getVal()))
				kom = k;
		}
		if(kom != null) {
			j = PzSwingUtility.daNeDijalog(this, "<html>Komitent sa ovim PIB-om već postoji:<br>[ " + kom.getSfrKomitent() + " ] " + kom.getNaziv() + "<br>Želite li da nastavite sa unosom?</html>", "Upozorenje", null, true);
			// Declining the PIB warning skips the registration number check below, because option
			// is already false.
			if(j != JOptionPane.YES_OPTION) {
				option = false;
			}
		}
		// The registration number check runs only when the PIB step allowed continuing. It
		// compares against getVal of the registration number field.
		if(option) {
			//kontrola postojanja istog maticnog broja
			kom = null;
			for(int i = 0; i < komitenti.size(); i++) {
				Komitent k = (Komitent) komitenti.get(i);
				if(k.getMatBroj().equals(tfMaticniBroj.getVal()))
					kom = k;
			}
			if(kom != null) {
				j = PzSwingUtility.daNeDijalog(this, "<html>Komitent sa ovim matičnim brojem već postoji:<br>[ " + kom.getSfrKomitent() + " ] " + kom.getNaziv() + "<br>Želite li da nastavite sa unosom?</html>", "Upozorenje", null, true);
				if(j != JOptionPane.YES_OPTION) {
					option = false;
					return option;
				}
			}
		}
		return option;
	}
	
	@Override
	protected void setHeaderOnInsert() {
		// Title and icon for a new client. The icon path is resolved through the class loader.
		setHeaderTitle("Dodavanje novog komitenta");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/businessman_new.png")));
	}
	
	@Override
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Izmena podataka o komitentu");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/businessman_edit.png")));
	}
	
	@Override
	protected void onUpdate() {
		// Both session parameters must be set before this runs: komitent is dereferenced right
		// away, and tabela is needed later by actionPerformed.
		komitent = (Komitent) getSession().getParameter("komitent");
		tabela = (PzTable) getSession().getParameter("tabela");

		tfNaziv.setVal(komitent.getNaziv());
		tfRegistracioniBroj.setVal(komitent.getRegBroj());
		tfMaticniBroj.setVal(komitent.getMatBroj());
		tfEmail.setVal(komitent.getEmail());
		tfOznakaPIB.setVal(komitent.getPib());
		tfSifraDelatnosti.setVal(komitent.getSifDelatnosti());
		tfBrojFaxa.setVal(komitent.getBrFaxa());
		tfTelefon.setVal(komitent.getTelefoni());
		tfGrad.setVal(komitent.getGrad());
		tfAdresa.setVal(komitent.getAdresa());
		tfKontakt.setVal(komitent.getKontakt());
		zemlja.setVal(komitent.getZemljaKomitenta());
		nfPostanski.setVal(komitent.getPostBroj());
		pravnoLice.setSelected((komitent.getPovPravnoLice() != 0));

		// inostrani is set to the inverse of domaci, and kosovo to the inverse of srbija, so each
		// pair always shows exactly one selection.
		domaci.setSelected(komitent.getDomaciKomitent() != 0);
		
		inostrani.setSelected(!(komitent.getDomaciKomitent() != 0));
		srbija.setSelected(komitent.getSrbija() != 0);
		kosovo.setSelected(!(komitent.getSrbija() != 0));

		// Derives the database name the same way the registration number verifier does, since that
		// verifier has not run yet for the loaded value.
		tfBaza.setVal(tfGodina.getVal() + "_" + tfMaticniBroj.getIntVal());

		if(komitent.getObveznikPDV() == 1) {
			pnlPdv.setSelectedValue(OBVEZNIK_PDV_A);
		} else {
			pnlPdv.setSelectedValue(NIJE_OBVEZNIK_PDV_A);
		}
		
		indZemlja.setVisible(komitent.getDomaciKomitent() == 0);
		// Selects the combo item whose value equals the stored tip. If no item matches, the
		// default first item stays selected.
		for(int i = 0;i < cbTip.getItemCount();i++) {
			PzChoice choice = (PzChoice)cbTip.getItemAt(i);
			if(choice.getValue().equals(komitent.getTip())) {
				cbTip.setSelectedItem(choice);
			}
		}
		// Applies the same enabling the domestic and foreign handlers in actionPerformed apply,
		// but driven by the stored flag instead of a click.
		if(komitent.getDomaciKomitent() == 0) {
			zemlja.setEnabled(true);
			srbija.setEnabled(false);
			kosovo.setEnabled(false);
			indZemlja.setVisible(true);
		} else {
			zemlja.setText("");
			zemlja.setEnabled(false);
			srbija.setEnabled(true);
			kosovo.setEnabled(true);
		}
		//proveri kojim promenljivama je moguce menjati vrednosti
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		Long count = (Long) em.createQuery("SELECT COUNT(d) FROM Dokument d WHERE d.komitent=:k")
				.setParameter("k", komitent).getSingleResult();
		em.close();
		// If any document references the client, the domestic/foreign and Serbia/Kosovo choices
		// and the country text are locked, whatever the earlier branch enabled.
		if(count.compareTo(new Long(0)) > 0) {
			zemlja.setEnabled(false);
			srbija.setEnabled(false);
			kosovo.setEnabled(false);
			domaci.setEnabled(false);
			inostrani.setEnabled(false);
		}
		// Refreshes every indicator after the programmatic setVal calls above.
		mainPanel.updateAllFieldsState();
		
		if(komitent.getSfrKomitent().equals("NBS")) {
			// Each check reads the stored name, not the edited field. For example, a name "X" with
			// a description containing both "doo" and "agencija" becomes "X DOO AGENCIJA".
			if(komitent.getNaziv().toLowerCase().indexOf("doo") == -1 && komitent.getOpis().toLowerCase().indexOf("doo") != -1) {
				tfNaziv.setVal(komitent.getNaziv() + " DOO");
			}
			if(komitent.getNaziv().toLowerCase().indexOf("agencija") == -1 && komitent.getOpis().toLowerCase().indexOf("agencija") != -1) {
				tfNaziv.setVal(tfNaziv.getVal() + " AGENCIJA");
			}
			// Turns this loaded "NBS" record into an insert. onInsert proposes a new code and sets
			// the button to "insert", while komitent stays set for actionPerformed.
			onInsert();
		} else {
			// In update mode, the focus order leaves out tfSifra because the code cannot be
			// changed.
			this.setFocusTraversalPolicy(new ArrayFocusTraversalPolicy(new Component[]{tfNaziv, tfAdresa, nfPostanski, tfGrad, tfTelefon, tfBrojFaxa, tfSifraDelatnosti, tfMaticniBroj, tfRegistracioniBroj, tfOznakaPIB, tfEmail, tfKontakt, tfServer, tfBaza, btnPotvrdi}));
			btnPotvrdi.setActionCommand("update");
			tfSifra.setVal(komitent.getSfrKomitent());
			tfSifra.setEnabled(false);
			tfSifra.setFocusable(false);
		}
		
	}
	
	@Override
	protected void onInsert() {
		try {
			tabela = (PzTable) getSession().getParameter("tabela");

			this.setFocusTraversalPolicy(new ArrayFocusTraversalPolicy(new Component[]{tfSifra, tfNaziv, tfAdresa, nfPostanski, tfGrad, tfTelefon, tfBrojFaxa, tfSifraDelatnosti, tfMaticniBroj, tfRegistracioniBroj, tfOznakaPIB, tfEmail, tfKontakt, tfServer, tfBaza, btnPotvrdi}));
			btnPotvrdi.setActionCommand("insert");

			Integer id = (Integer) PzApplication.getApplication().getSession().getRuntimeStore().get("KOMITENT_ID");
			String res = null;

			if (id == null) {
				List<String> sifre = PzEntityManager.getList("SELECT k.sfrKomitent FROM Komitent k");
				
				// Orders the codes numerically, so "10" comes after "9". Any pair where one string
				// is not an integer compares as equal, so such codes are not reliably placed.
				Collections.sort(sifre, new Comparator<String>() {
					@Override
					public int compare(String first, String second) {
						try {
							if (Integer.parseInt(first) > Integer.parseInt(second)) {
								return 1;
							} else if (Integer.parseInt(first) < Integer.parseInt(second)) {
								return -1;
							} else {
								return 0;
							}
						} catch(NumberFormatException e) {
							return 0;
						}
					}
				});
				// Takes the last sorted code plus one. For example, codes "3", "10" and "7" sort
				// to 3, 7, 10 and give "11". An empty table gives "1".
				res = sifre.size() > 0 ? String.valueOf(Integer.parseInt(sifre.get(sifre.size() - 1)) + 1) : "1";
			} else {
				res = String.valueOf(id + 1);
			}
			
			tfSifra.setVal(res);
			// The indicator is marked valid directly for the proposed code.
			indSifra.setState(PzFieldIndikator.STATE_VALID);
		} catch(Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Left empty: this dialog does not take an entity through this call.
	 */
	@Override
	public void setEntity(PzEntity entity, Component component) {		
	}
}
