/*
 * Swing dialog that enters a new firm or edits an existing one, and can prefill its fields from
 * the NBS_GETKOMITENT service by registration number or PIB. onInsert or onUpdate picks the mode:
 * each sets the OK button's action command and reads the target table from the session, and
 * actionPerformed then branches on that command. An insert builds a Firma from the fields and
 * makes sure its database exists on the chosen server. It fills that database in a SwingWorker and
 * only then adds the row to the table and closes. The server address is kept between runs in
 * server.properties in the application data folder: postInit reads it when the dialog is built and
 * thisWindowClosing writes it back.
 */
package rs.evvinor.agencija.qui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rs.evvinor.agencija.util.DbTools;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.core.gui.menu.PzDialogGeneralijeFirme;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * 
 * Odgovornost: dodavanje, izmena.
 * 
 * Parametri: firma, tabela
 * 
 * Povratne informacije: ne vraca nikakve informacije
 * 
 */
public class DodavanjeNew extends PzDialogInsert {
	
	/**
	 * Key for the server address in server.properties; postInit reads it and thisWindowClosing
	 * writes it.
	 */
	private static final String ADRESA_SERVERA = "ADRESA_SERVERA";

	private static final long serialVersionUID = -5400802022141681511L;

	/**
	 * Static, so every instance of the dialog shares it and each initGUI run replaces it;
	 * actionPerformed validates the form and calls updateAllFieldsState through it.
	 */
	private static PzPanel pnlFields;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private PzTextField email;
	private PzTextField fax;
	private PzTextField telefoni;
	private PzTextField grad;
	private PzFieldIndikator indMaticniBroj;
	private PzFieldIndikator indPIB;
	private PzFieldIndikator indNaziv;
	private PzNumericOnlyTextField tfGodina;
	private JLabel lblGodina;
	private PzTextField tfBaza;
	private JLabel lblBaza;
	private PzTextField tfServer;
	private JLabel lblServer;
	private JPanel pnlKonekcija;
	private static PzButton btnPreuzmi;
	private JLabel jLabel7;
	private PzComboBox cbPDVObracun;
	private JCheckBox pdvObveznik;
	private PzTextField mestoReg;
	private PzNumericOnlyTextField sifDelatnosti;
	private PzTextField regBroj;
	private PzNumericOnlyTextField matBroj;
	private PzNumericOnlyTextField pib;
	private PzNumericOnlyTextField postBroj;
	private PzTextField adresa;
	private PzTextField naziv;
	private JLabel jLabel12;
	private JLabel jLabel11;
	private JLabel jLabel10;
	private JLabel jLabel9;
	private JLabel jLabel8;
	private JLabel jLabel6;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	/**
	 * Also static, like pnlFields, btnPreuzmi and pnlButtons, so a later instance replaces these
	 * references too.
	 */
	private static PzButton btnOK;
	private static JPanel pnlButtons;
	/**
	 * The firm being edited or inserted. onUpdate takes it from the session, onInsert replaces it
	 * with a new Firma, and the insert branch replaces it again with createEntity;
	 * napraviNovuBazu, the background worker and callBack all read this field.
	 */
	private Firma firma;
	private PzPanelHeader pzPanelHeader1;
	/**
	 * Table that receives the result, taken from the session parameter "tabela": its selected row
	 * is updated on edit, and callBack appends a row on insert.
	 */
	private PzTable tblFirme;
	/**
	 * Whole contents of server.properties, held for the dialog's lifetime so that closing writes
	 * any other keys back unchanged along with the new address.
	 */
	private Properties localProperties;
	private File propertiesFile;

	/**
	 * Opens a PzDialogGeneralijeFirme, not this class, on the event dispatch thread, with a new
	 * frame that is never shown as its owner.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogGeneralijeFirme inst = new PzDialogGeneralijeFirme(frame);
				inst.setVisible(true);
			}
		});
	}

	public DodavanjeNew(PzDialog dialog) {
		super(dialog);
		postInit();
	}
	
	/**
	 * tfServer must already exist here. It gets the saved address, or "localhost" when the key is
	 * absent, which includes a file that was just created empty. Any I/O failure goes to the
	 * exception handler and leaves tfServer as it was built.
	 */
	private void postInit() {
		localProperties = new Properties();
		
		try {
			propertiesFile = new File(PzApplication.getApplication().getDataFolder().getPath()+File.separator+"server.properties");
			
			// A missing file is created empty so the load below and the store in thisWindowClosing
			// have a file to use; loading an empty file yields no properties.
			if(!propertiesFile.exists()) {
				propertiesFile.createNewFile();
			}
			
			InputStream is = new FileInputStream(propertiesFile);
			localProperties.load(is);

			tfServer.setVal(localProperties.getProperty(ADRESA_SERVERA, "localhost"));
			
			is.close();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Builds three regions: the header (north), the field grid (center) and the buttons (south).
	 * Grid rows 0 to 12 hold label and input pairs, and row 13 holds the connection panel. Any
	 * exception is only printed, so a failure can leave later fields unbuilt.
	 */
	protected void initGUI() {
		try {
			BorderLayout bLayout = new BorderLayout();
			setLayout(bLayout);
			this.setTitle("Generalije firme");
			{
				pzPanelHeader1 = new PzPanelHeader();
				pzPanelHeader1.setIcon(getHeaderIcon());
				pzPanelHeader1.setTitle(getHeaderTitle());
				getContentPane().add(pzPanelHeader1, BorderLayout.NORTH);
			}
			{
				pnlFields = new PzPanel();
				GridBagLayout pnlFieldsLayout = new GridBagLayout();
				this.add(pnlFields, BorderLayout.CENTER);
				// Fifteen rows, of which only the last has weight, so extra height collects below
				// the connection panel and the rows above keep their fixed heights.
				pnlFieldsLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
				pnlFieldsLayout.rowHeights = new int[] { 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 40, 119, 20 };
				pnlFieldsLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0 };
				pnlFieldsLayout.columnWidths = new int[] { 129, 65, 27, 136, 120 };
				pnlFields.setLayout(pnlFieldsLayout);
				pnlFields.setTransferFocusOnEnter(true);
				pnlFields.setPreferredSize(new java.awt.Dimension(495, 335));
				pnlFields.setSize(300, 300);
				{
					jLabel1 = new JLabel();
					pnlFields.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabel1.setText("Naziv firme");
				}
				{
					jLabel2 = new JLabel();
					pnlFields.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabel2.setText("Adresa");
				}
				{
					jLabel3 = new JLabel();
					pnlFields.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabel3.setText("Poštanski broj i grad");
				}
				{
					jLabel4 = new JLabel();
					pnlFields.add(jLabel4, new GridBagConstraints(0, 3, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabel4.setText("Telefoni");
				}
				{
					jLabel5 = new JLabel();
					pnlFields.add(jLabel5, new GridBagConstraints(0, 4, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabel5.setText("Fax");
				}
				{
					jLabel6 = new JLabel();
					pnlFields.add(jLabel6, new GridBagConstraints(0, 5, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabel6.setText("Email");
				}
				{
					jLabel8 = new JLabel();
					pnlFields.add(jLabel8, new GridBagConstraints(0, 6, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabel8.setText("PIB");
				}
				{
					jLabel9 = new JLabel();
					pnlFields.add(jLabel9, new GridBagConstraints(0, 7, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabel9.setText("Matični broj");
				}
				{
					jLabel10 = new JLabel();
					pnlFields.add(jLabel10, new GridBagConstraints(0, 8, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabel10.setText("Registracioni broj");
				}
				{
					jLabel11 = new JLabel();
					pnlFields.add(jLabel11, new GridBagConstraints(0, 9, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabel11.setText("Šifra delatnosti");
				}
				{
					jLabel12 = new JLabel();
					pnlFields.add(jLabel12, new GridBagConstraints(0, 10, 1, 1,
							0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabel12.setText("Registrovan u");
				}

				{
					naziv = new PzTextField();
					naziv.setName("naziv");
					pnlFields.add(naziv, new GridBagConstraints(1, 0, 4, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 3, 0),
							0, 0));
					naziv.setSize(348, 25);
					naziv.setPreferredSize(new Dimension(6, 25));
					// This verifier returns true in both cases, so focus always leaves the field;
					// an empty name only turns the attached indicator invalid.
					naziv.setInputVerifier(new InputVerifier() {
						@Override
						public boolean verify(JComponent component) {
							PzField field = (PzField) component;
							if (naziv.getVal().equals("")) {
								field.setState(PzFieldIndikator.STATE_INVALID);

								return true;
							}
							field.setState(PzFieldIndikator.STATE_VALID);

							return true;
						}
					});
				}
				{
					adresa = new PzTextField();
					adresa.setName("adresa");
					pnlFields.add(adresa, new GridBagConstraints(1, 1, 4, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 3, 0),
							0, 0));
				}
				{
					postBroj = new PzNumericOnlyTextField();
					postBroj.setName("postBroj");
					pnlFields.add(postBroj, new GridBagConstraints(1, 2, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 3, 0),
							0, 0));
					postBroj.setHorizontalAlignment(SwingConstants.LEFT);
				}
				{
					grad = new PzTextField();
					grad.setName("grad");
					pnlFields.add(grad, new GridBagConstraints(3, 2, 1, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 3, 0),
							0, 0));
				}
				{
					telefoni = new PzTextField();
					telefoni.setName("telefoni");
					pnlFields.add(telefoni, new GridBagConstraints(1, 3, 4, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 3, 0),
							0, 0));
				}
				{
					fax = new PzTextField();
					fax.setName("fax");
					pnlFields.add(fax, new GridBagConstraints(1, 4, 3, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 3, 0),
							0, 0));
				}
				{
					email = new PzTextField();
					email.setName("email");
					pnlFields.add(email, new GridBagConstraints(1, 5, 3, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 3, 0),
							0, 0));
				}
				{
					pib = new PzNumericOnlyTextField();
					pib.setName("pib");
					pnlFields.add(pib, new GridBagConstraints(1, 6, 2, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 3, 0),
							0, 0));
					pib.setHorizontalAlignment(SwingConstants.LEFT);
					// Makes leaving the field run its input verifier.
					pib.setVerifyInput(true);
				}
				{
					matBroj = new PzNumericOnlyTextField();
					matBroj.setName("matBroj");
					pnlFields.add(matBroj, new GridBagConstraints(1, 7, 3, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 3, 0),
							0, 0));
					matBroj.setHorizontalAlignment(SwingConstants.LEFT);
					matBroj.setVerifyInput(true);
					// A value of "0" counts as no number: verify returns false, and Swing keeps
					// the focus in the field. Any other value first recomputes the database name
					// and then marks the field valid, so tfBaza follows each change to matBroj.
					matBroj.setInputVerifier(new InputVerifier() {
						@Override
						public boolean verify(JComponent component) {
							PzField field = (PzField) component;
							if (matBroj.getVal().equals("0")) {
								field.setState(PzFieldIndikator.STATE_INVALID);

								return false;
							}
							matBrojInputVerifier();
							
							field.setState(PzFieldIndikator.STATE_VALID);

							return true;
						}
					});
				}
				{
					regBroj = new PzTextField();
					regBroj.setName("regBroj");
					pnlFields.add(regBroj, new GridBagConstraints(1, 8, 2, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 3, 0),
							0, 0));
					regBroj.setHorizontalAlignment(SwingConstants.LEFT);
				}
				{
					sifDelatnosti = new PzNumericOnlyTextField();
					sifDelatnosti.setName("sifDelatnosti");
					pnlFields.add(sifDelatnosti,
							new GridBagConstraints(1, 9, 2, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.BOTH,
									new Insets(0, 0, 3, 0), 0, 0));
					sifDelatnosti.setHorizontalAlignment(SwingConstants.LEFT);
				}
				{
					mestoReg = new PzTextField();
					mestoReg.setName("mestoReg");
					pnlFields.add(mestoReg, new GridBagConstraints(1, 10, 3, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 3, 0),
							0, 0));
				}
				{
					pdvObveznik = new JCheckBox();
					pnlFields
							.add(pdvObveznik, new GridBagConstraints(1, 11, 3, 1,
									0.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.VERTICAL,
									new Insets(0, -3, 0, 0), 0, 0));
					pdvObveznik.setText("Registrovan za PDV");
					// The handler enables the period combo only while the box is selected. A
					// ChangeListener also fires on rollover and press, which does no harm because
					// the handler only mirrors the selection.
					pdvObveznik.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent evt) {
							pdvObveznikStateChanged(evt);
						}
					});
				}
				{
					cbPDVObracun = new PzComboBox();

					// The blank first choice, with an empty value, means no period; both the
					// update and insert branches reject it when the firm is marked as a PDV payer.
					cbPDVObracun.addItem(new PzChoice("", ""));
					cbPDVObracun.addItem(new PzChoice("Jednomesečni PDV obračun", "jednomesecni"));
					cbPDVObracun.addItem(new PzChoice("Tromesečni PDV obračun", "tromesecni"));

					pnlFields.add(cbPDVObracun,
							new GridBagConstraints(1, 12, 3, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
									0, 0));
				}
				{
					jLabel7 = new JLabel();
					pnlFields.add(jLabel7, new GridBagConstraints(0, 12, 1, 1,
							0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabel7.setText("PDV period");
				}
				{
					// Nested grid with the year in row 0, the server in row 1 and the database in
					// row 2; its last row and its right three columns share the spare space.
					pnlKonekcija = new JPanel();
					pnlFields.add(pnlKonekcija,
							new GridBagConstraints(1, 13, 3, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.BOTH,
									new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pnlKonekcijaLayout = new GridBagLayout();
					pnlKonekcijaLayout.columnWidths = new int[] { 52, 7, 7, 7 };
					pnlKonekcijaLayout.rowHeights = new int[] { 7, 7, 7, 7 };
					pnlKonekcijaLayout.columnWeights = new double[] { 0.0, 0.1, 0.1,
							0.1 };
					pnlKonekcijaLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
					pnlKonekcija.setBorder(BorderFactory
							.createTitledBorder("Konfiguracija konekcije"));
					pnlKonekcija.setLayout(pnlKonekcijaLayout);
					pnlKonekcija.setName("pnlKonekcija");
					{
						lblServer = new JLabel();
						pnlKonekcija.add(lblServer, new GridBagConstraints(0, 1, 1,
								1, 0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 9), 0,
								0));
						lblServer.setText("Server");
					}
					{
						tfServer = new PzTextField();
						pnlKonekcija.add(tfServer, new GridBagConstraints(1, 1, 3, 1,
								0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 3, 5),
								0, 0));
					}
					{
						lblBaza = new JLabel();
						pnlKonekcija.add(lblBaza, new GridBagConstraints(0, 2, 1, 1,
								0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 9), 0,
								0));
						lblBaza.setText("Baza");
					}
					{
						tfBaza = new PzTextField();
						pnlKonekcija.add(tfBaza, new GridBagConstraints(1, 2, 3, 1,
								0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 3, 5),
								0, 0));
					}
					{
						lblGodina = new JLabel();
						pnlKonekcija.add(lblGodina, new GridBagConstraints(0, 0, 1, 1,
								0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 9), 0,
								0));
						lblGodina.setText("Godina");
					}
					{
						tfGodina = new PzNumericOnlyTextField();
						pnlKonekcija.add(tfGodina, new GridBagConstraints(1, 0, 3, 1,
								0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 3, 5),
								0, 0));
						// Defaults to the current year, which matBrojInputVerifier uses as the
						// prefix of the database name.
						tfGodina.setVal(PzDateUtility.getCurrentYear());
					}
				}
				{
					indNaziv = new PzFieldIndikator();
					pnlFields
							.add(indNaziv, new GridBagConstraints(5, 0, 1, 1, 0.0,
									0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH,
									new Insets(0, 5, 0, 0), 0, 0));
				}

				{
					indPIB = new PzFieldIndikator();
					pnlFields.add(indPIB, new GridBagConstraints(3, 6, 1, 1, 0.0,
							0.0, GridBagConstraints.WEST,
							GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
				}
				{
					indMaticniBroj = new PzFieldIndikator();
					pnlFields
							.add(indMaticniBroj, new GridBagConstraints(4, 7, 1, 1,
									0.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.VERTICAL,
									new Insets(0, 5, 0, 0), 0, 0));
				}
			}
			{
				pnlButtons = new PzPanel();
				this.add(pnlButtons, BorderLayout.SOUTH);
				pnlButtons.setPreferredSize(new Dimension(446, 46));
				{
					btnOK = new PzButton();
					pnlButtons.add(btnOK);
					btnOK.setText("Potvrdi");
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/agencija/resource/img/check.png")));
					btnOK.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
					btnOK.setBounds(638, 7, 143, 30);
					btnOK.setPreferredSize(new java.awt.Dimension(128, 31));
					btnOK.addActionListener(this);
				}
				{
					btnPreuzmi = new PzButton();
					pnlButtons.add(btnPreuzmi);
					btnPreuzmi
							.setIcon(new ImageIcon(getClass().getClassLoader()
									.getResource(
											"rs/evvinor/agencija/resource/img/businessman_add_small.png")));
					btnPreuzmi.setPreferredSize(new java.awt.Dimension(148, 31));
					btnPreuzmi.setBounds(638, 7, 143, 30);
					btnPreuzmi.setText("Preuzmi podatke");
					btnPreuzmi.addActionListener(this);
					btnPreuzmi.setActionCommand("preuzmi");
				}
			}
			// Indicators are attached only after every field exists, so the setState calls in the
			// verifiers appear beside naziv, pib and matBroj.
			naziv.setStateIndikator(indNaziv);
			pib.setStateIndikator(indPIB);
			matBroj.setStateIndikator(indMaticniBroj);

			// pack computes preferred sizes, and then setSize overrides them with a fixed 539 by
			// 660 window that cannot be resized.
			pack();
			setResizable(false);
			setRestorable(false);
			setSize(539, 660);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Database name is the year field's value, an underscore, then matBroj as an int: year 2023
	 * and number 12345678 give "2023_12345678". Called from the matBroj verifier and after an NBS
	 * fetch; onUpdate instead loads the stored name directly.
	 */
	private void matBrojInputVerifier() {
		tfBaza.setVal(tfGodina.getValue() + "_" + matBroj.getIntVal());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only PzButtons register this listener. The command picks the branch: "update" or
		// "insert" on the OK button, set by onUpdate or onInsert, and "preuzmi" on the fetch
		// button.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		try {
			// Metoda za update entiteta firma
			if (actionCommand.equals("update")) {
				// Validating the whole field panel first stops the update before any value is
				// written into firma.
				if (!pnlFields.validateForm(true)) {
					return;
				}

				// A PDV payer must choose a period. The stored period is the choice's display
				// text, which is also what setObracunskiPeriod matches when the dialog reopens;
				// non-payers get an empty period.
				if (pdvObveznik.isSelected() && ((String) ((PzChoice) cbPDVObracun.getSelectedItem()).getValue()).equals("")) {
					PzSwingUtility.showErrorMessage(this, "Polje obračunskog perioda ne može ostati prazno.");

					return;
				} else if (pdvObveznik.isSelected()) {
					firma.setPDVPeriod(((PzChoice) cbPDVObracun.getSelectedItem()).getText());
				} else {
					firma.setPDVPeriod("");
				}

				// firma is the instance taken from the session, so these setters change that
				// object in place before the table is told to refresh its selected row.
				firma.setAdresa(adresa.getVal());
				firma.setEmail(email.getVal());
				firma.setFax(fax.getVal());
				firma.setGrad(grad.getVal());
				firma.setMatBroj(matBroj.getVal());
				firma.setMestoReg(mestoReg.getVal());
				firma.setNaziv(naziv.getVal());
				firma.setPib(pib.getVal());
				firma.setPostBroj(postBroj.getVal());
				firma.setRegBroj(regBroj.getVal());
				firma.setSifDelatnosti(sifDelatnosti.getVal());
				firma.setTelefoni(telefoni.getVal());
				firma.setOznFirma(1);
				firma.setGodina(tfGodina.getIntVal());
				firma.setBaza(tfBaza.getVal());
				firma.setServer(tfServer.getVal());
				firma.setPdvObveznik((short) (pdvObveznik.isSelected() ? 1 : 0));

				tblFirme.updateSelectedEntityGUI(firma);

				dispose();

				// Sets the session flag restoreData to true after closing, just as callBack does
				// after an insert.
				getSession().putParameter("restoreData", true);

				return;
			} else if (actionCommand.equals("insert")) {
				if (!pnlFields.validateForm(true)) {
					return;
				}

				// Builds a fresh Firma from pnlFields, replacing the one made in onInsert; the
				// setters below then copy each widget value explicitly.
				firma = (Firma) PzSwingUtility.createEntity(Firma.class,
						pnlFields);

				firma.setPdvObveznik((short) (pdvObveznik.isSelected() ? 1 : 0));

				// The period check comes before any database work, so a missing period aborts with
				// nothing created.
				if (pdvObveznik.isSelected() && ((String) ((PzChoice) cbPDVObracun.getSelectedItem()).getValue()).equals("")) {
					PzSwingUtility.showErrorMessage(this, "Polje obračunskog perioda ne može ostati prazno.");

					return;
				} else if (pdvObveznik.isSelected()) {
					firma.setPDVPeriod(((PzChoice) cbPDVObracun.getSelectedItem()).getText());
				} else {
					firma.setPDVPeriod("");
				}

				firma.setAdresa(adresa.getVal());
				firma.setEmail(email.getVal());
				firma.setFax(fax.getVal());
				firma.setGrad(grad.getVal());
				firma.setMatBroj(matBroj.getVal());
				firma.setMestoReg(mestoReg.getVal());
				firma.setNaziv(naziv.getVal());
				firma.setPib(pib.getVal());
				firma.setPostBroj(postBroj.getVal());
				firma.setRegBroj(regBroj.getVal());
				firma.setSifDelatnosti(sifDelatnosti.getVal());
				firma.setTelefoni(telefoni.getVal());
				firma.setOznFirma(1);
				firma.setGodina(tfGodina.getIntVal());
				firma.setBaza(tfBaza.getVal());
				firma.setServer(tfServer.getVal());

				// Creating the database and inserting the row both happen in napraviNovuBazu; the
				// dialog stays open until its worker finishes or the user declines a reload.
				napraviNovuBazu(firma);

				return;
			}

			// Any other command ends here; only "preuzmi" goes on to the lookup.
			if (!actionCommand.equals("preuzmi")) {
				return;
			}

			int rez = PzSwingUtility
					.daNeDijalog(
							this,
							"<html>Ovom opcijom preuzimate podatke privrednih društava i preduzetnika iz sistama NBS po matičnom broju ili PIB-u.<br>Postojeći podaci će biti zamenjeni sa novim. Da li želite da nastavite?",
							"Informacija", null, false);

			if (rez != JOptionPane.YES_OPTION) {
				return;
			}

			// Both numbers at "0" count as neither given; the lookup needs at least one of them.
			if (matBroj.getVal().equals("0") && pib.getVal().equals("0")) {
				PzSwingUtility.showInformationMessage(this, "Morate uneti matični broj ili PIB");

				return;
			}

			// The service is looked up by name in the application registry. The map sends both
			// numbers under the keys MBR and PIB, and the result is cast to a Vector of Komitent.
			PzGenericService service = PzApplication
					.getApplication()
					.getGenericServiceRegistry()
					.getService("NBS_GETKOMITENT");
			HashMap<Object, Object> map = new HashMap<Object, Object>();

			map.put("MBR", matBroj.getVal());
			map.put("PIB", pib.getVal());

			Vector<Komitent> komitenti = (Vector<Komitent>) service.run(map);

			// Only the first match is used. The registration place is filled from the komitent's
			// city. Clearing the PDV box disables the period combo through its listener. The
			// database name is recomputed because setVal does not run the matBroj verifier, and
			// then all indicators are refreshed.
			if (komitenti.size() != 0) {
				Komitent k = komitenti.get(0);

				naziv.setVal(k.getNaziv());
				adresa.setVal(k.getAdresa());
				email.setVal(k.getEmail());
				fax.setVal(k.getBrFaxa());
				grad.setVal(k.getGrad());
				matBroj.setVal(k.getMatBroj());
				mestoReg.setVal(k.getGrad());
				pib.setVal(k.getPib());
				postBroj.setVal(k.getPostBroj());
				regBroj.setVal(k.getRegBroj());
				sifDelatnosti.setVal(k.getSifDelatnosti());
				telefoni.setVal(k.getTelefoni());

				pdvObveznik.setSelected(false);

				matBrojInputVerifier();
				
				pnlFields.updateAllFieldsState();
			} else {
				PzSwingUtility.showInformationMessage(this, "Nije pronađen nijedan komitent.");
			}
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}

	/**
	 * Last step of an insert: it adds firma to the table, closes the dialog and flags the session.
	 * It runs from the worker's done on success, or directly when the user keeps an existing
	 * database and declines reloading it.
	 */
	private void callBack() {
		// Ubacivanje entiteta u tabelu
		tblFirme.insertGUI(firma);

		dispose();

		getSession().putParameter("restoreData", true);
	}

	/**
	 * Reads the firma field, which is the same object as the argument at its one call. If the
	 * database already exists on the server, the user either drops and recreates it empty, or
	 * keeps it and chooses whether to reload the standard data; declining the reload skips
	 * createDB and finishes through callBack. A missing database is created, and then createDB
	 * fills it in the background.
	 */
	private void napraviNovuBazu(Firma novaFirma) throws Exception {
		if (DbTools.databaseExists(firma.getServer(), firma.getBaza())) {
			int res = PzSwingUtility
					.daNeDijalog(
							this,
							"Baza "+firma.getBaza()+" već postoji. Da li želite da je obrišete?",
							"Baza postoji", null, true);

			if (res == JOptionPane.YES_OPTION) {
				DbTools.dropDatabase(firma.getServer(), firma.getBaza());
				DbTools.createDatabase(firma.getServer(), firma.getBaza());
			} else {
				res = PzSwingUtility
						.daNeDijalog(
								this,
								"Da li želite ponovni unos standardnih podataka u bazu?",
								"Baza postoji", null, true);

				if (res != JOptionPane.YES_OPTION) {
					callBack();

					return;
				}
			}
		} else {
			DbTools.createDatabase(firma.getServer(), firma.getBaza());
		}

		// The status window is shown before the worker starts and hidden in done's finally block,
		// so it closes on both success and failure.
		PzWorkerDialog.showStatus("Otvaranje nove baze podataka u toku.", this);

		SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
			@Override
			protected Object doInBackground() throws Exception {
				// Runs off the event thread. done runs on the event thread, so the table and
				// window calls in callBack happen there.
				DbTools.createDB(firma);

				return null;
			}

			@Override
			protected void done() {
				try {
					get();

					callBack();
				} catch (Exception e) {
					PzMysqlExceptionHandler.handle(e);
				} finally {
					PzWorkerDialog.hideStatus();
				}
			}
		};
		worker.execute();
	}

	private void pdvObveznikStateChanged(ChangeEvent evt) {
		if (pdvObveznik.isSelected()) {
			cbPDVObracun.setEnabled(true);
		} else {
			cbPDVObracun.setEnabled(false);
		}
	}

	/**
	 * Selects the choice whose text equals the firm's stored period. With no match the selection
	 * stays as it was. Any failure goes to the error handler.
	 */
	private void setObracunskiPeriod() {
		try {
			for (int i = 0; i < cbPDVObracun.getItemCount(); i++) {
				// No break, so the last match wins; the three choice texts are distinct, so at
				// most one matches.
				if (firma.getPDVPeriod().equals(((PzChoice) cbPDVObracun.getItemAt(i)).getText())) {
					cbPDVObracun.setSelectedIndex(i);
				}
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	protected void setHeaderOnUpdate() {
		// Title and icon for edit mode; initGUI copies getHeaderTitle and getHeaderIcon into the
		// header panel.
		setHeaderTitle("Izmena podataka o firmi");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/businessman_edit.png")));
	}

	protected void setHeaderOnInsert() {
		// Title and icon for insert mode, copied into the header in the same way.
		setHeaderTitle("Dodavanje nove firme");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/businessman_new.png")));
	}

	/**
	 * Puts the dialog into edit mode and loads the session's "firma" into the widgets. A null firm
	 * leaves the fields as built, and the later update branch then calls setters on null, which
	 * the exception handler catches.
	 */
	protected void onUpdate() {
		try {
			btnOK.setActionCommand("update");

			// Uzima vrednosti iz firma entiteta i setuje ih u tekstualna polja
			firma = ((Firma) getSession().getParameter("firma"));
			tblFirme = ((PzTable) getSession().getParameter("tabela"));

			if (firma != null) {
				naziv.setVal(firma.getNaziv());
				adresa.setVal(firma.getAdresa());
				email.setVal(firma.getEmail());
				fax.setVal(firma.getFax());
				grad.setVal(firma.getGrad());
				matBroj.setVal(firma.getMatBroj());
				mestoReg.setVal(firma.getMestoReg());
				pib.setVal(firma.getPib());
				postBroj.setVal(firma.getPostBroj());
				regBroj.setVal(firma.getRegBroj());
				sifDelatnosti.setVal(firma.getSifDelatnosti());
				telefoni.setVal(firma.getTelefoni());

				// Setting false and then true for a payer makes the box change, so the listener
				// sets the combo's enabled state before setObracunskiPeriod selects the stored
				// period.
				pdvObveznik.setSelected(false);
				pnlFields.updateAllFieldsState();

				if (firma.getPdvObveznik() == 1) {
					pdvObveznik.setSelected(true);
					setObracunskiPeriod();
				} else {
					pdvObveznik.setSelected(false);
				}

				// The connection fields come from the stored firm rather than being recomputed, so
				// tfBaza keeps the saved name until the matBroj verifier runs again.
				tfGodina.setVal(firma.getGodina());
				tfBaza.setVal(firma.getBaza());
				tfServer.setVal(firma.getServer());
			}

			// Second refresh, so the indicators also reflect the PDV and connection values set
			// after the first one.
			pnlFields.updateAllFieldsState();

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Puts the dialog into insert mode with an empty Firma; the insert branch later replaces it
	 * with one built from the panel.
	 */
	protected void onInsert() {
		btnOK.setActionCommand("insert");

		tblFirme = ((PzTable) getSession().getParameter("tabela"));

		firma = new Firma();
	}

	/**
	 * Does nothing; edit mode loads its entity from the session in onUpdate instead.
	 */
	public void setEntity(PzEntity entity, Component component) {

	}

	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		// The base class's closing handling runs first, then the current server address is saved.
		// Only ADRESA_SERVERA changes, and the other keys loaded in postInit are written back as
		// they were.
		super.thisWindowClosing(evt);

		try {
			localProperties.remove(ADRESA_SERVERA);
			localProperties.setProperty(ADRESA_SERVERA, tfServer.getVal());
			
			FileOutputStream fos = new FileOutputStream(propertiesFile);
			localProperties.store(fos, "");
			
			fos.flush();
			fos.close();
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	};
}
