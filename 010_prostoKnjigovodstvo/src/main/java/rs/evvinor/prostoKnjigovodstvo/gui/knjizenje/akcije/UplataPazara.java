/*
 * Builds and runs a dialog that books a takings payment as one or more Uplata documents, either
 * split by payment kind or as a single transfer against one invoice. shouldBeShown asks for a work
 * unit, loads settings, builds the form, restores the last-used dates and returns whether the
 * dialog may open. The rgrTip radio group shows either pnlGotovina or pnlVirman. setEntity fills
 * the customer and invoice fields from entities picked elsewhere. The OK button validates the
 * visible panel, fills the dokumenti list, saves both dates and calls commit; getNewDokuments and
 * getUplataManager then hand the result to the base class.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.manager.UplataManager;
import rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.manager.UplataPazaraManager;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class UplataPazara extends PzDialogAkcija {

	private static final long serialVersionUID = -756865764194830481L;
	private final PzPanel contentPanel = new PzPanel();
	private PzPanelHeader pnlHeader;
	private PzPanel pnlForm;
	private JLabel lblDatumKnjienja;
	private JLabel lblDatumUplate;
	private PzDateField datDatumKnjizenja;
	private PzDateField datDatumUplate;
	private PzRadioGroup<PzChoice> rgrTip;
	private PzPanel pnlGotovina;
	private JLabel lblGotovina;
	private JLabel lblekovi;
	private JLabel lblPlatneKartice;
	private PzDoubleField dblGotovina;
	private PzDoubleField dblCekovi;
	private PzDoubleField dblPlatneKartice;
	private PzPanel pnlVirman;
	private JLabel lblifraKupca_1;
	private JLabel lblOznakaFakture_1;
	private JLabel lblIznosUplate;
	private JLabel lblOpis;
	private PzNumericOnlyTextField numSifraKupcaVirman;
	private PzTextField txtOznFaktureVirman;
	private PzDoubleField dblIznosUplate;
	private PzNumericOnlyTextField numKonto;
	private PzTextField txtOpis;
	private PzTextField txtNazivKupcaVirman;
	private PropertiesConfiguration props;
	private File confFile;
	private Komitent komitent;
	/**
	 * Work unit chosen in shouldBeShown; it is stamped on every payment built and passed to the
	 * invoice-number field, so it must be set before initGUI runs.
	 */
	private Radnajedinica rj;
	/**
	 * Invoice last passed to setEntity; the transfer payment takes its id and type from it.
	 */
	private PzDokument faktura;
	/**
	 * Rebuilt from scratch on every OK press, so an earlier failed attempt leaves no stale
	 * payments; it stays null until the first press.
	 */
	private Vector<PzDokument> dokumenti;
	/**
	 * Kept after sastaviStavkeIDokumente so getUplataManager can hand the same transfer payment to
	 * its manager.
	 */
	private Uplata uplataVirman;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			UplataPazara dialog = new UplataPazara();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public UplataPazara() {
		paintPanel();
	}
	
	public UplataPazara(PzDialog parent) {
		super(parent);
		paintPanel();
	}

	private void paintPanel() {
		contentPanel.setPaintGradient(true);
		// A gradient stored in the session under "gradient" overrides the default, so every dialog
		// in the session can share one look.
		if (getSession().getParameter("gradient") != null) {
			contentPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
		} else {
			contentPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}
	
	private void loadProperties() {
		// A fresh configuration is made on each call, so settings read on an earlier opening are
		// never merged with new ones.
		props = new PropertiesConfiguration();
		
		// The user's own copy in the application data folder takes priority; the bundled resource
		// is only the fallback when that file does not exist.
		confFile = new File(PzApplication.getApplication().getDataFolder().getAbsolutePath()+File.separator+"UplataPazara.properties");
		
		paintPanel();
		
		try {
			if (!confFile.exists()) {
				props.load(getClass().getClassLoader().getResource("rs/evvinor/prostoKnjigovodstvo/gui/knjizenje/akcije/resource/UplataPazara.properties"));			
				
			} else {
				props.load(confFile);
			}
		} catch (ConfigurationException e) {
			// A load failure is reported and the method returns normally, so the dialog still
			// opens with whatever the configuration holds.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	private void initGUI() throws Exception {
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setOpaque(false);
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
			contentPanel.add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.setIcon(new ImageIcon(UplataPazara.class.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/check.png")));
				okButton.addActionListener(this);
				okButton.setActionCommand("OK");
				okButton.setName("okButton");
				buttonPane.add(okButton);
			}
		}
		
		pnlHeader = new PzPanelHeader();
		pnlHeader.setOpaque(false);
		pnlHeader.setTitle("Knjiženje uplate pazara");
		contentPanel.add(pnlHeader, BorderLayout.NORTH);
		
		pnlForm = new PzPanel();
		GridBagLayout gbl_pnlForm = new GridBagLayout();
		
		contentPanel.add(pnlForm, BorderLayout.CENTER);
		// Only the last row and column get weight, so they absorb any extra space and the labelled
		// cells keep their preferred sizes.
		gbl_pnlForm.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
		gbl_pnlForm.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
		gbl_pnlForm.columnWidths = new int[]{7, 105, 7, 111, 7};
		gbl_pnlForm.rowHeights = new int[]{7, 7, 7, 7, 7};
		pnlForm.setLayout(gbl_pnlForm);
		lblDatumKnjienja = new JLabel("Datum knjiženja:");
		GridBagConstraints gbc_lblDatumKnjienja = new GridBagConstraints();
		gbc_lblDatumKnjienja.anchor = GridBagConstraints.EAST;
		gbc_lblDatumKnjienja.insets = new Insets(0, 0, 5, 5);
		gbc_lblDatumKnjienja.gridx = 0;
		gbc_lblDatumKnjienja.gridy = 0;
		// The constraints object passed here is the one that places the component; the gbc_ object
		// built just above is not used for it. The same pattern recurs for several later fields.
		pnlForm.add(lblDatumKnjienja, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		datDatumKnjizenja = new PzDateField();
		datDatumKnjizenja.setColumns(6);
		GridBagConstraints gbc_datDatumKnjizenja= new GridBagConstraints();
		gbc_datDatumKnjizenja.insets = new Insets(0, 0, 5, 5);
		gbc_datDatumKnjizenja.fill = GridBagConstraints.HORIZONTAL;
		gbc_datDatumKnjizenja.gridx = 1;
		gbc_datDatumKnjizenja.gridy = 0;
		pnlForm.add(datDatumKnjizenja, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5,
						5), 0, 0));
		datDatumKnjizenja.setName("datDatumKnjizenja");
		lblDatumUplate = new JLabel("Datum uplate:");
		GridBagConstraints gbc_lblDatumUplate = new GridBagConstraints();
		gbc_lblDatumUplate.anchor = GridBagConstraints.EAST;
		gbc_lblDatumUplate.insets = new Insets(0, 0, 5, 5);
		gbc_lblDatumUplate.gridx = 2;
		gbc_lblDatumUplate.gridy = 0;
		pnlForm.add(lblDatumUplate, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
		datDatumUplate = new PzDateField();
		datDatumUplate.setColumns(6);
		GridBagConstraints gbc_datDatumUplate= new GridBagConstraints();
		gbc_datDatumUplate.insets = new Insets(0, 0, 5, 5);
		gbc_datDatumUplate.fill = GridBagConstraints.HORIZONTAL;
		gbc_datDatumUplate.gridx = 3;
		gbc_datDatumUplate.gridy = 0;
		pnlForm.add(datDatumUplate, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5,
						5), 0, 0));
		datDatumUplate.setName("datDatumUplate");
		// Each choice in this group carries a payment subtype value; actionPerformed,
		// sastaviStavkeIDokumente and getUplataManager all compare that value with the
		// TipDokumentConfig subtypes.
		rgrTip = PzComponentFactory.createGroupUplataPazara();
		rgrTip.setBorder(new TitledBorder(null, "Način uplate", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_rgrTip = new GridBagConstraints();
		gbc_rgrTip.gridwidth = 3;
		gbc_rgrTip.insets = new Insets(0, 0, 5, 5);
		gbc_rgrTip.fill = GridBagConstraints.BOTH;
		gbc_rgrTip.gridx = 1;
		gbc_rgrTip.gridy = 1;
		pnlForm.add(rgrTip, gbc_rgrTip);
		pnlForm.setOpaque(false);
		// Switching the payment kind only toggles which panel is visible; values already typed
		// into the hidden panel are kept.
		rgrTip.addRadioGroupListener(new PzRadioGroupListener() {
			
			@Override
			public void selectionChanged(PzRadioGroupEvent evt) {
				selectionChangedrgrTip(evt);
			}
		});
		pnlGotovina = new PzPanel();
		GridBagLayout gbl_pnlGotovina = new GridBagLayout();
		GridBagConstraints gbc_pnlGotovina = new GridBagConstraints();
		gbc_pnlGotovina.gridwidth = 6;
		gbc_pnlGotovina.insets = new Insets(0, 0, 5, 0);
		gbc_pnlGotovina.fill = GridBagConstraints.BOTH;
		gbc_pnlGotovina.gridx = 0;
		gbc_pnlGotovina.gridy = 2;
		// Placed in row 2 spanning three columns, directly below the radio group.
		pnlForm.add(pnlGotovina, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
		gbl_pnlGotovina.columnWidths = new int[]{89, 140, 0};
		gbl_pnlGotovina.rowHeights = new int[3];
		gbl_pnlGotovina.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_pnlGotovina.rowWeights = new double[]{0.0, 0.0, 0.0};
		pnlGotovina.setLayout(gbl_pnlGotovina);
		pnlGotovina.setOpaque(false);
		lblGotovina = new JLabel("Gotovina:");
		GridBagConstraints gbc_lblGotovina = new GridBagConstraints();
		gbc_lblGotovina.anchor = GridBagConstraints.EAST;
		gbc_lblGotovina.insets = new Insets(0, 0, 5, 5);
		gbc_lblGotovina.gridx = 0;
		gbc_lblGotovina.gridy = 0;
		pnlGotovina.add(lblGotovina, gbc_lblGotovina);
		dblGotovina = new PzDoubleField();
		GridBagConstraints gbc_dblGotovina= new GridBagConstraints();
		gbc_dblGotovina.insets = new Insets(0, 0, 5, 5);
		gbc_dblGotovina.fill = GridBagConstraints.HORIZONTAL;
		gbc_dblGotovina.gridx = 1;
		gbc_dblGotovina.gridy = 0;
		pnlGotovina.add(dblGotovina, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5,
						5), 0, 0));
		lblekovi = new JLabel("Čekovi:");
		GridBagConstraints gbc_lblekovi = new GridBagConstraints();
		gbc_lblekovi.anchor = GridBagConstraints.EAST;
		gbc_lblekovi.insets = new Insets(0, 0, 5, 5);
		gbc_lblekovi.gridx = 0;
		gbc_lblekovi.gridy = 1;
		pnlGotovina.add(lblekovi, gbc_lblekovi);
		dblCekovi = new PzDoubleField();
		GridBagConstraints gbc_dblCekovi= new GridBagConstraints();
		gbc_dblCekovi.insets = new Insets(0, 0, 5, 5);
		gbc_dblCekovi.fill = GridBagConstraints.HORIZONTAL;
		gbc_dblCekovi.gridx = 1;
		gbc_dblCekovi.gridy = 1;
		pnlGotovina.add(dblCekovi, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5,
						5), 0, 0));
		lblPlatneKartice = new JLabel("Platne kartice:");
		GridBagConstraints gbc_lblPlatneKartice = new GridBagConstraints();
		gbc_lblPlatneKartice.anchor = GridBagConstraints.EAST;
		gbc_lblPlatneKartice.insets = new Insets(0, 0, 5, 5);
		gbc_lblPlatneKartice.gridx = 0;
		gbc_lblPlatneKartice.gridy = 2;
		pnlGotovina.add(lblPlatneKartice, gbc_lblPlatneKartice);
		dblPlatneKartice = new PzDoubleField();
		GridBagConstraints gbc_dblPlatneKartice= new GridBagConstraints();
		gbc_dblPlatneKartice.insets = new Insets(0, 0, 5, 5);
		gbc_dblPlatneKartice.fill = GridBagConstraints.HORIZONTAL;
		gbc_dblPlatneKartice.gridx = 1;
		gbc_dblPlatneKartice.gridy = 2;
		pnlGotovina.add(dblPlatneKartice, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5,
						5), 0, 0));
		pnlVirman = new PzPanel();
		GridBagLayout gbl_pnlVirman = new GridBagLayout();
		GridBagConstraints gbc_pnlVirman = new GridBagConstraints();
		gbc_pnlVirman.gridwidth = 6;
		gbc_pnlVirman.fill = GridBagConstraints.BOTH;
		gbc_pnlVirman.gridx = 0;
		gbc_pnlVirman.gridy = 3;
		// Placed in row 3 spanning five columns; both panels have their own rows, so hiding one
		// closes its gap after re-layout.
		pnlForm.add(pnlVirman, new GridBagConstraints(0, 3, 5, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		gbl_pnlVirman.columnWidths = new int[]{88, 82, 50, 136, 276, 0};
		gbl_pnlVirman.rowHeights = new int[5];
		gbl_pnlVirman.columnWeights = new double[]{0.0, 0.0, 1.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_pnlVirman.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		pnlVirman.setLayout(gbl_pnlVirman);
		pnlVirman.setOpaque(false);
		lblifraKupca_1 = new JLabel("Šifra kupca:");
		GridBagConstraints gbc_lblifraKupca_1 = new GridBagConstraints();
		gbc_lblifraKupca_1.anchor = GridBagConstraints.EAST;
		gbc_lblifraKupca_1.insets = new Insets(0, 0, 5, 5);
		gbc_lblifraKupca_1.gridx = 0;
		gbc_lblifraKupca_1.gridy = 0;
		pnlVirman.add(lblifraKupca_1, gbc_lblifraKupca_1);
		// Customer code field from the shared factory; the invoice field below is tied to it, so
		// the invoice lookup can depend on the customer entered here.
		numSifraKupcaVirman = PzComponentFactory.createKomitentField();
		GridBagConstraints gbc_numSifraKupcaVirman= new GridBagConstraints();
		gbc_numSifraKupcaVirman.insets = new Insets(0, 0, 5, 5);
		gbc_numSifraKupcaVirman.fill = GridBagConstraints.HORIZONTAL;
		gbc_numSifraKupcaVirman.gridx = 1;
		gbc_numSifraKupcaVirman.gridy = 0;
		pnlVirman.add(numSifraKupcaVirman, gbc_numSifraKupcaVirman);
		txtNazivKupcaVirman = new PzTextField();
		// Read-only display of the customer name, filled by setEntity when a Komitent arrives.
		txtNazivKupcaVirman.setFocusable(false);
		txtNazivKupcaVirman.setEditable(false);
		GridBagConstraints gbc_txtNazivKupcaVirman= new GridBagConstraints();
		gbc_txtNazivKupcaVirman.gridwidth = 3;
		gbc_txtNazivKupcaVirman.insets = new Insets(0, 0, 5, 5);
		gbc_txtNazivKupcaVirman.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtNazivKupcaVirman.gridx = 2;
		gbc_txtNazivKupcaVirman.gridy = 0;
		pnlVirman.add(txtNazivKupcaVirman, gbc_txtNazivKupcaVirman);
		lblOznakaFakture_1 = new JLabel("Oznaka fakture:");
		GridBagConstraints gbc_lblOznakaFakture_1 = new GridBagConstraints();
		gbc_lblOznakaFakture_1.anchor = GridBagConstraints.EAST;
		gbc_lblOznakaFakture_1.insets = new Insets(0, 0, 5, 5);
		gbc_lblOznakaFakture_1.gridx = 0;
		gbc_lblOznakaFakture_1.gridy = 1;
		pnlVirman.add(lblOznakaFakture_1, gbc_lblOznakaFakture_1);
		
		// Built with the current rj, which is why shouldBeShown picks the work unit before calling
		// initGUI; with rj still null the field would receive null.
		txtOznFaktureVirman = PzComponentFactory.createOznDokumentaField(numSifraKupcaVirman, 1, TipDokumentConfig.get().FAKTURA, null, this, rj, "E");
		GridBagConstraints gbc_txtOznFaktureVirman= new GridBagConstraints();
		gbc_txtOznFaktureVirman.gridwidth = 2;
		gbc_txtOznFaktureVirman.insets = new Insets(0, 0, 5, 5);
		gbc_txtOznFaktureVirman.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtOznFaktureVirman.gridx = 1;
		gbc_txtOznFaktureVirman.gridy = 1;
		pnlVirman.add(txtOznFaktureVirman, gbc_txtOznFaktureVirman);
		lblIznosUplate = new JLabel("Iznos uplate:");
		GridBagConstraints gbc_lblIznosUplate = new GridBagConstraints();
		gbc_lblIznosUplate.anchor = GridBagConstraints.EAST;
		gbc_lblIznosUplate.insets = new Insets(0, 0, 5, 5);
		gbc_lblIznosUplate.gridx = 0;
		gbc_lblIznosUplate.gridy = 2;
		pnlVirman.add(lblIznosUplate, gbc_lblIznosUplate);
		dblIznosUplate = new PzDoubleField();
		dblIznosUplate.setVerifyInput(true);
		GridBagConstraints gbc_dblIznosUplate= new GridBagConstraints();
		gbc_dblIznosUplate.insets = new Insets(0, 0, 5, 5);
		gbc_dblIznosUplate.fill = GridBagConstraints.HORIZONTAL;
		gbc_dblIznosUplate.gridx = 1;
		gbc_dblIznosUplate.gridy = 2;
		pnlVirman.add(dblIznosUplate, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5,
						5), 0, 0));
		lblOpis = new JLabel("Opis:");
		GridBagConstraints gbc_lblOpis = new GridBagConstraints();
		gbc_lblOpis.anchor = GridBagConstraints.EAST;
		gbc_lblOpis.insets = new Insets(0, 0, 0, 5);
		gbc_lblOpis.gridx = 0;
		gbc_lblOpis.gridy = 4;
		pnlVirman.add(lblOpis, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		txtOpis = new PzTextField();
		GridBagConstraints gbc_txtOpis = new GridBagConstraints();
		gbc_txtOpis.gridwidth = 4;
		gbc_txtOpis.insets = new Insets(0, 0, 0, 5);
		gbc_txtOpis.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtOpis.gridx = 1;
		gbc_txtOpis.gridy = 4;
		pnlVirman.add(txtOpis, new GridBagConstraints(1, 3, 4, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
						5), 0, 0));

		// Sizes the dialog to the preferred sizes of its contents at this point.
		pack();
		

	}
	
	@Override
	public void setEntity(PzEntity entity, Component component) {
		// Two kinds of entity are accepted: a document sets the invoice and prefills the amount,
		// and a Komitent sets the customer. Any other entity is ignored.
		if (entity instanceof PzDokument) {
			this.faktura = (PzDokument)entity;
			
			if (entity instanceof Faktura) {								
				Faktura f = ((Faktura)entity);
				// Prefills the amount still open on the invoice: total minus cancelled minus
				// already paid, e.g. 1000.00 - 200.00 - 300.00 = 500.00.
				this.dblIznosUplate.setVal(f.getIznos().subtract(f.getStornoIznos()).subtract(f.getUplata()));
				// The description uses komitent, so a Komitent must have been passed in before the
				// invoice.
				this.txtOpis.setVal("Upl. po fak. "+this.faktura.getOznDokumenta()+" od kup. "+this.komitent.getSfrKomitent());
			} else {
				// Any document that is not a Faktura is treated as a Fakturausluga; another
				// PzDokument subtype would fail this cast.
				Fakturausluga f = ((Fakturausluga)entity);
				this.dblIznosUplate.setVal(f.getIznos().subtract(f.getStornoIznos()).subtract(f.getUplata()));
				this.txtOpis.setVal("Upl. po fak. "+this.faktura.getOznDokumenta()+" od kup. "+this.komitent.getSfrKomitent());
			}
			
		} else if (entity instanceof Komitent) {
			this.komitent = (Komitent)entity;
			
			this.txtNazivKupcaVirman.setVal(this.komitent.getNaziv());
			this.numSifraKupcaVirman.setVal(this.komitent.getSfrKomitent());
			// Choosing a customer clears the invoice code, since a code typed for the previous
			// customer no longer applies.
			this.txtOznFaktureVirman.setVal("");
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			
			// Each payment kind validates differently: the split-by-kind panel needs one positive
			// amount, while the transfer panel relies on the form's own field validation.
			if (this.rgrTip.getSelectedValue().getValue().equals(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_GOTOVINA)) {
				BigDecimal nula = new BigDecimal("0.00");
				// compareTo ignores scale, so 0, 0.0 and 0.00 all count as zero. At least one
				// field must be above zero to go on.
				if ((this.dblCekovi.getBigDecimal().compareTo(nula) > 0) || 
					(this.dblGotovina.getBigDecimal().compareTo(nula) > 0) ||
					(this.dblPlatneKartice.getBigDecimal().compareTo(nula) > 0)) {
					
					//OK - knjiži se
				} else {
					PzSwingUtility.showErrorMessage(this, "Greška! Makar jedan od iznosa mora biti veći od 0.00!");
					return;
				}
				
			} else { //virman
				// With true, validateForm checks the fields on pnlForm; a false result stops the
				// booking before any payment is built.
				if (!this.pnlForm.validateForm(true)) {
					return;
				}
			}
			
			// The payments must exist before commit, which reads them back through
			// getNewDokuments.
			sastaviStavkeIDokumente();
			
			// Both dates are saved before commit so the next opening of the dialog starts with
			// them, as shouldBeShown restores them from these values.
			setDatKnjizenjaTemp(this.datDatumKnjizenja.getVal());
			setDatUplateTemp(this.datDatumUplate.getVal());
			
			commit();
			
		} catch (Exception e) {
			// Any failure in validation, building or committing is reported here, and the dialog
			// stays open.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	protected void selectionChangedrgrTip(PzRadioGroupEvent evt) {
		try {
			// A radio change also fires for the choice being deselected; only the SELECTED event
			// is handled, so the panels switch once per change.
			if (evt.getStateChange() == ItemEvent.SELECTED) {
				if (((PzChoice)evt.getValue()).getValue().equals(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_GOTOVINA)) {
					this.pnlGotovina.setVisible(true);
					this.pnlVirman.setVisible(false);
					
				} else {
					this.pnlGotovina.setVisible(false);
					this.pnlVirman.setVisible(true);
				}
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public PzDokument getNewDokument() throws Exception {
		// Returns null; this dialog hands over its payments as a list through getNewDokuments.
		return null;
	}

	@Override
	public Date getDatKnjizenja() {
		return datDatumKnjizenja.getVal();
	}

	@Override
	public List<PzDokument> getNewDokuments() {
		// Null until the first OK press, then the list built by the last press, which may be
		// empty.
		return dokumenti;
	}

	private void sastaviStavkeIDokumente() {
		// For the split-by-kind option, each positive amount becomes its own payment with a
		// matching subtype. For example, cash 1500.00, cheques 0 and cards 250.00 give two
		// payments, one with the cash subtype and one with the card subtype. Amounts of zero or
		// less are skipped.
		dokumenti = new Vector<PzDokument>();
		
		if (this.rgrTip.getSelectedValue().getValue().equals(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_GOTOVINA)) {
		
			if (this.dblGotovina.getBigDecimal().compareTo(new BigDecimal("0.00")) > 0) {
				Uplata uplata = createUplata();
				uplata.setIznos(this.dblGotovina.getBigDecimal());
				uplata.setPodTip(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_GOTOVINA);
				dokumenti.add(uplata);
			}
			
			if (this.dblCekovi.getBigDecimal().compareTo(new BigDecimal("0.00")) > 0) {
				Uplata uplata = createUplata();
				uplata.setIznos(this.dblCekovi.getBigDecimal());
				uplata.setPodTip(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_CEKOVI);
				dokumenti.add(uplata);
			}
			
			if (this.dblPlatneKartice.getBigDecimal().compareTo(new BigDecimal("0.00")) > 0) {
				Uplata uplata = createUplata();
				uplata.setIznos(this.dblPlatneKartice.getBigDecimal());
				uplata.setPodTip(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_PL_KARTICE);
				dokumenti.add(uplata);			
			}
		} else {
			//virmanska uplata
			if (this.dblIznosUplate.getBigDecimal().compareTo(new BigDecimal("0.00")) > 0) {
				
				// The transfer payment links to the chosen invoice by id and type; the invoice
				// field does not hold this link, so an invoice must have been passed through
				// setEntity.
				uplataVirman = new Uplata();
				
				uplataVirman.setDatum(this.datDatumUplate.getVal());
				uplataVirman.setIznos(this.dblIznosUplate.getBigDecimal());
				uplataVirman.setPoDokumentu(faktura.getIdDok());
				uplataVirman.setTipDokumentaUpl(faktura.getTip());
				
				uplataVirman.setOznDokumenta(this.txtOznFaktureVirman.getVal());
				uplataVirman.setKomitent(komitent);

				uplataVirman.setTip(TipDokumentConfig.get().UPLATA_PAZARA);
				uplataVirman.setPodTip(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_VIRMAN);
				
				uplataVirman.setRadnajedinica(rj);
				
				// The booking code comes from the base class, the same source createUplata uses
				// for the split-by-kind payments.
				uplataVirman.setSfrKnjizenja(getSfrKnjizenja());
				
				dokumenti.add(uplataVirman);
			}
		}
	}
	
	private Uplata createUplata() {
		// Holds what the split-by-kind payments share: payment date, customer, type, work unit and
		// booking code. The caller adds the amount and subtype.
		Uplata uplata = new Uplata();
		
		uplata.setDatum(this.datDatumUplate.getVal());
		// Takes whatever customer setEntity last stored, which is null if none was picked.
		uplata.setKomitent(komitent);

		uplata.setTip(TipDokumentConfig.get().UPLATA_PAZARA);
		uplata.setRadnajedinica(rj);

		uplata.setSfrKnjizenja(getSfrKnjizenja());

		return uplata;
	}

	@Override
	public boolean shouldBeShown() {
		// The user picks a work unit, limited to the codes "EL" and "EV"; a cancelled choice
		// returns null and the dialog does not open.
		rj = PzDialogRJ.getRJ(this, new String[] {"EL","EV"});
		if (rj != null) {
			try {
				// Order matters: settings first, then the form, which needs rj; the date fields
				// exist only after initGUI, so they are filled afterwards.
				loadProperties();
				
				initGUI();
				
				datDatumKnjizenja.setVal(getDatKnjizenjaTemp());
				datDatumUplate.setVal(getDatUplateTemp());
				
				// The form opens with only pnlGotovina showing; the radio listener switches panels
				// from then on.
				pnlVirman.setVisible(false);
				
				return true;
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}
			// Reached only when setup threw; the error has already been reported, so the dialog is
			// not opened.
			return false;
		}
		
		return false;
	}
	
	@Override
	public UplataManager getUplataManager() {
		// A dedicated manager is returned only for the transfer subtype. It receives the invoice,
		// the transfer payment and the chosen subtype under "TIP". For the other subtype the
		// result is null.
		if (this.rgrTip.getSelectedValue().getValue().equals(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_VIRMAN)) {
			return (new UplataPazaraManager(faktura, uplataVirman)).addValue("TIP", this.rgrTip.getSelectedValue().getValue());			
		}
		
		return null;
	}
}
