/*
 * Shows one business partner (komitent) record in a read-only dialog. The constructor that takes a
 * parent dialog builds the Swing tree in initGUI, then reads the record from the session under the
 * key "komitent" and copies it into disabled text fields, radio buttons and a checkbox in
 * initFill. That order matters because initFill writes into components that initGUI creates. The
 * no-argument constructor, used by main, builds the layout only and leaves every field blank.
 * Button clicks come back to actionPerformed, where the back button disposes the dialog; the
 * insert/update hooks and setEntity inherited from PzDialogInsert have empty bodies here.
 */
package rs.evvinor.analitike.gui.avansi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Dijalog u kome se prikazuju informacije o komitentu.
 */
public class PzDialogUpitKomitent extends PzDialogInsert {
	/**
	 * Root panel in the CENTER of the content pane; it holds the header to the north, the buttons
	 * to the south and the data grid pzPanel in the center.
	 */
	private PzPanel contentPanel;
	private PzPanelHeader pzPanelHeader;
	private PzButtonPanel pzButtonPanel;
	/**
	 * Two-column grid: column 0 holds panel with the thirteen label/field rows, and column 1
	 * stacks panelPDV, pzPanel_1 and the related-entity checkbox.
	 */
	private PzPanel pzPanel;
	private PzButton btnOK;
	private PzButton btnCancel;
	private JLabel lblifraKomitenta;
	private JLabel lblNazivKomitenta;
	private JLabel lblAdresaKomitenta;
	private JLabel lblPostanskiBroj;
	private JLabel lblGrad;
	private JLabel lblTelefoni;
	private JLabel lblBrojFaxa;
	private JLabel lblifraDelatnosti;
	private JLabel lblMaticniBroj;
	private JLabel lblRegistracioniBroj;
	private JLabel lblOznakaPiba;
	private JLabel lblEmailAdresa;
	private JLabel lblLiceZaKontakt;
	/**
	 * Only the partner code uses the numeric-only field type; every other value goes into a plain
	 * PzTextField.
	 */
	private PzNumericOnlyTextField txtSfrKomitenta;
	private PzTextField txtNaziv;
	private PzTextField txtAdresa;
	private PzTextField txtPostanski;
	private PzTextField txtGrad;
	private PzTextField txtTelefon;
	private PzTextField txtFax;
	private PzTextField txtSfrDelatnosti;
	private PzTextField txtMaticni;
	private PzTextField txtRegistracioni;
	private PzTextField txtPib;
	private PzTextField txtEmail;
	private PzTextField txtKontakt;
	/**
	 * VAT block with two status radio buttons and the VAT number field.
	 */
	private PzPanel panelPDV;
	/**
	 * These radio buttons are not added to a ButtonGroup, so nothing couples them; initFill sets
	 * each one's selection directly from the stored flags.
	 */
	private JRadioButton rbtnNijeObveznik;
	private JRadioButton rbtnObveznik;
	private JLabel lblPdvBroj;
	private PzTextField txtPDVbr;
	/**
	 * Domestic/foreign block: the domestic button with Srbija and Kosovo beneath it, the foreign
	 * button, and the country field.
	 */
	private PzPanel pzPanel_1;
	private JRadioButton rbtnDomaci;
	private JRadioButton rbtnSrbija;
	private JRadioButton rbtnKosovo;
	private JRadioButton rbtnInostrani;
	private JLabel lblZemljaKomitenta;
	private PzTextField txtZemlja;
	private JCheckBox chkPovezanoPravnoLice;
	/**
	 * Left column holding the label/field pairs from partner code down to contact person.
	 */
	private PzPanel panel;
	
	
	/**
	 * Standalone launcher that opens an empty dialog, because the no-argument constructor skips
	 * initFill; DISPOSE_ON_CLOSE releases the window when it is closed.
	 */
	public static void main(final String[] args) {
		try {
			final PzDialogUpitKomitent dialog = new PzDialogUpitKomitent();
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the layout without a parent dialog and without touching the session, so every field
	 * stays blank.
	 */
	public PzDialogUpitKomitent() {
		initGUI();
	}
	
	/**
	 * Normal entry point: the parent dialog goes to the superclass first, then components are
	 * created, then filled. Calling initFill before initGUI would dereference component fields
	 * that are still null.
	 */
	public PzDialogUpitKomitent(PzDialog pzDialog) {
		super(pzDialog);
		initGUI();
		initFill();
	}

	/**
	 * Copies each property of the session's komitent into its component with setVal or
	 * setSelected; integer flags are turned into selections by comparing against 0 and 1 only.
	 */
	private void initFill() {
		// If getParameter returns null, the cast succeeds and the first getter call below throws
		// NullPointerException; an object of another type makes the cast throw ClassCastException.
		Komitent komitent = (Komitent) getSession().getParameter("komitent");
		txtSfrKomitenta.setVal(komitent.getSfrKomitent());
		txtNaziv.setVal(komitent.getNaziv());
		txtAdresa.setVal(komitent.getAdresa());
		txtPostanski.setVal(komitent.getPostBroj());
		txtGrad.setVal(komitent.getGrad());
		txtTelefon.setVal(komitent.getTelefoni());
		txtFax.setVal(komitent.getBrFaxa());
		txtSfrDelatnosti.setVal(komitent.getSifDelatnosti());
		txtMaticni.setVal(komitent.getMatBroj());
		txtRegistracioni.setVal(komitent.getRegBroj());
		txtPib.setVal(komitent.getPib());
		txtEmail.setVal(komitent.getEmail());
		txtKontakt.setVal(komitent.getKontakt());
		// One flag drives both VAT buttons: 1 selects Obveznik, 0 selects NijeObveznik, and any
		// other value leaves both cleared.
		rbtnObveznik.setSelected(komitent.getObveznikPDV()==1);
		rbtnNijeObveznik.setSelected(komitent.getObveznikPDV()==0);
		txtPDVbr.setVal(komitent.getBrojPDV());
		// The domestic and Srbija flags together decide four buttons. For example, domestic 1 and
		// srbija 0 selects Domaci and Kosovo; domestic 1 and srbija 1 selects Domaci and Srbija;
		// domestic 0 selects only Inostrani whatever srbija holds; a domestic value other than 0
		// or 1 selects none.
		rbtnDomaci.setSelected(komitent.getDomaciKomitent()==1);
		rbtnSrbija.setSelected(komitent.getDomaciKomitent()==1 && komitent.getSrbija()==1);
		rbtnKosovo.setSelected(komitent.getDomaciKomitent()==1 && komitent.getSrbija()==0);
		rbtnInostrani.setSelected(komitent.getDomaciKomitent()==0);
		// The country appears only for a foreign partner (domestic flag 0); for every other flag
		// value the field gets an empty string, so a country stored on a domestic partner is not
		// shown.
		txtZemlja.setVal(komitent.getDomaciKomitent()==0?komitent.getZemljaKomitenta():"");
		// Ticked only when the flag equals exactly 1; zero or any other value leaves it clear.
		chkPovezanoPravnoLice.setSelected(komitent.getPovPravnoLice()==1);
	}

	/**
	 * Builds the whole component tree as nested blocks, each creating one component, setting its
	 * GridBagConstraints and adding it to its parent; window size and resizability are fixed at
	 * the end.
	 */
	protected void initGUI() {
		setTitle("Upit u podatke komitenta");
		// Only the 100,100 position survives from this call; width and height are replaced by
		// setSize(753, 527) at the end of this method.
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		{
			contentPanel = new PzPanel();
			contentPanel.setPaintGradient(true);
			getContentPane().add(contentPanel, BorderLayout.CENTER);
			contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			contentPanel.setLayout(new BorderLayout(0, 0));
			{
				pzPanelHeader = new PzPanelHeader();
				contentPanel.add(pzPanelHeader, BorderLayout.NORTH);
				pzPanelHeader.setTitle("Upit u podatke komitenta");
				// The header repeats the window title and takes its icon from getHeaderIcon.
				pzPanelHeader.setIcon(getHeaderIcon());
			}
			{
				pzButtonPanel = new PzButtonPanel();
				contentPanel.add(pzButtonPanel, BorderLayout.SOUTH);
				// Buttons sit centered with 5-pixel gaps; the panel is made transparent so
				// contentPanel's background shows through.
				pzButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
				pzButtonPanel.setOpaque(false);
				{
					btnOK = new PzButton();
					// The icon is loaded from the classpath relative to the root, so the image
					// must be packaged at exactly that path.
					btnOK.setIcon(new ImageIcon(PzDialogUpitKomitent.class.getResource("/rs/evvinor/analitike/resource/img/check.png")));
					btnOK.setText("Dalje");
					pzButtonPanel.add(btnOK);
					// The dialog itself is the listener. actionPerformed compares the action
					// command, not the button text, so the label can change freely but the command
					// strings must match the ones tested there.
					btnOK.addActionListener(this);
					btnOK.setActionCommand("dalje");
				}
				{
					btnCancel = new PzButton();
					btnCancel.setIcon(new ImageIcon(PzDialogUpitKomitent.class.getResource("/rs/evvinor/analitike/resource/img/forbidden.png")));
					btnCancel.setText("Nazad");
					pzButtonPanel.add(btnCancel);
					btnCancel.addActionListener(this);
					btnCancel.setActionCommand("nazad");
				}
			}
			{
				pzPanel = new PzPanel();
				contentPanel.add(pzPanel, BorderLayout.CENTER);
				GridBagLayout gbl_pzPanel = new GridBagLayout();
				// Column 1 has weight 1.0 and takes all extra width while column 0 keeps its
				// preferred width; the trailing Double.MIN_VALUE entries cover the slot past the
				// last real column or row.
				gbl_pzPanel.columnWidths = new int[]{0, 0, 0};
				gbl_pzPanel.rowHeights = new int[]{0, 0, 0, 0, 0};
				gbl_pzPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
				// Rows 1 and 2 share extra height equally, so panelPDV and pzPanel_1 grow, while
				// row 0 and the checkbox row 3 stay at their preferred height.
				gbl_pzPanel.rowWeights = new double[]{0.0, 1.0, 1.0, 0.0, Double.MIN_VALUE};
				pzPanel.setLayout(gbl_pzPanel);
				{
					panel = new PzPanel();
					GridBagConstraints gbc_panel = new GridBagConstraints();
					gbc_panel.fill = GridBagConstraints.BOTH;
					// Spanning all four rows lets the left column run the full height beside the
					// right-hand blocks; row 0 in column 1 has no component.
					gbc_panel.gridheight = 4;
					gbc_panel.insets = new Insets(0, 0, 0, 5);
					gbc_panel.gridx = 0;
					gbc_panel.gridy = 0;
					pzPanel.add(panel, gbc_panel);
					GridBagLayout gbl_panel = new GridBagLayout();
					// Labels sit in column 0 at preferred width, followed by a 134-pixel and a
					// 235-pixel column; a field with gridwidth 2 spans both, about 369 pixels,
					// while shorter values fit in column 1 alone.
					gbl_panel.columnWidths = new int[]{0, 134, 235, 0};
					gbl_panel.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
					gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
					gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
					panel.setLayout(gbl_panel);
					{
						lblifraKomitenta = new JLabel("Šifra komitenta:");
						GridBagConstraints gbc_lblifraKomitenta = new GridBagConstraints();
						// Each label is anchored EAST so its text ends right next to its field;
						// the insets leave 5 pixels below and to the right.
						gbc_lblifraKomitenta.anchor = GridBagConstraints.EAST;
						gbc_lblifraKomitenta.insets = new Insets(0, 0, 5, 5);
						gbc_lblifraKomitenta.gridx = 0;
						gbc_lblifraKomitenta.gridy = 0;
						panel.add(lblifraKomitenta, gbc_lblifraKomitenta);
					}
					{
						txtSfrKomitenta = new PzNumericOnlyTextField();
						// Every input in this dialog is disabled, which makes it display-only;
						// values reach them only through setVal in initFill.
						txtSfrKomitenta.setEnabled(false);
						GridBagConstraints gbc_txtSfrKomitenta = new GridBagConstraints();
						gbc_txtSfrKomitenta.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtSfrKomitenta.insets = new Insets(0, 0, 5, 5);
						gbc_txtSfrKomitenta.gridx = 1;
						gbc_txtSfrKomitenta.gridy = 0;
						panel.add(txtSfrKomitenta, gbc_txtSfrKomitenta);
					}
					{
						lblNazivKomitenta = new JLabel("Naziv komitenta:");
						GridBagConstraints gbc_lblNazivKomitenta = new GridBagConstraints();
						gbc_lblNazivKomitenta.anchor = GridBagConstraints.EAST;
						gbc_lblNazivKomitenta.insets = new Insets(0, 0, 5, 5);
						gbc_lblNazivKomitenta.gridx = 0;
						gbc_lblNazivKomitenta.gridy = 1;
						panel.add(lblNazivKomitenta, gbc_lblNazivKomitenta);
					}
					{
						txtNaziv = new PzTextField();
						txtNaziv.setEnabled(false);
						GridBagConstraints gbc_txtNaziv = new GridBagConstraints();
						// The name spans columns 1 and 2 to fit long text; address, phones, fax,
						// e-mail and contact use the same two-column span.
						gbc_txtNaziv.gridwidth = 2;
						gbc_txtNaziv.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtNaziv.insets = new Insets(0, 0, 5, 5);
						gbc_txtNaziv.gridx = 1;
						gbc_txtNaziv.gridy = 1;
						panel.add(txtNaziv, gbc_txtNaziv);
					}
					{
						lblAdresaKomitenta = new JLabel("Adresa komitenta:");
						GridBagConstraints gbc_lblAdresaKomitenta = new GridBagConstraints();
						gbc_lblAdresaKomitenta.anchor = GridBagConstraints.EAST;
						gbc_lblAdresaKomitenta.insets = new Insets(0, 0, 5, 5);
						gbc_lblAdresaKomitenta.gridx = 0;
						gbc_lblAdresaKomitenta.gridy = 2;
						panel.add(lblAdresaKomitenta, gbc_lblAdresaKomitenta);
					}
					{
						txtAdresa = new PzTextField();
						txtAdresa.setEnabled(false);
						GridBagConstraints gbc_txtAdresa = new GridBagConstraints();
						gbc_txtAdresa.gridwidth = 2;
						gbc_txtAdresa.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtAdresa.insets = new Insets(0, 0, 5, 5);
						gbc_txtAdresa.gridx = 1;
						gbc_txtAdresa.gridy = 2;
						panel.add(txtAdresa, gbc_txtAdresa);
					}
					{
						lblPostanskiBroj = new JLabel("Poštanski broj:");
						GridBagConstraints gbc_lblPostanskiBroj = new GridBagConstraints();
						gbc_lblPostanskiBroj.anchor = GridBagConstraints.EAST;
						gbc_lblPostanskiBroj.insets = new Insets(0, 0, 5, 5);
						gbc_lblPostanskiBroj.gridx = 0;
						gbc_lblPostanskiBroj.gridy = 3;
						panel.add(lblPostanskiBroj, gbc_lblPostanskiBroj);
					}
					{
						txtPostanski = new PzTextField();
						txtPostanski.setEnabled(false);
						GridBagConstraints gbc_txtPostanski = new GridBagConstraints();
						// Postal code, city, activity code, registration numbers and PIB stay in
						// column 1 only, the 134-pixel width.
						gbc_txtPostanski.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtPostanski.insets = new Insets(0, 0, 5, 5);
						gbc_txtPostanski.gridx = 1;
						gbc_txtPostanski.gridy = 3;
						panel.add(txtPostanski, gbc_txtPostanski);
					}
					{
						lblGrad = new JLabel("Grad:");
						GridBagConstraints gbc_lblGrad = new GridBagConstraints();
						gbc_lblGrad.anchor = GridBagConstraints.EAST;
						gbc_lblGrad.insets = new Insets(0, 0, 5, 5);
						gbc_lblGrad.gridx = 0;
						gbc_lblGrad.gridy = 4;
						panel.add(lblGrad, gbc_lblGrad);
					}
					{
						txtGrad = new PzTextField();
						txtGrad.setEnabled(false);
						GridBagConstraints gbc_txtGrad = new GridBagConstraints();
						gbc_txtGrad.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtGrad.insets = new Insets(0, 0, 5, 5);
						gbc_txtGrad.gridx = 1;
						gbc_txtGrad.gridy = 4;
						panel.add(txtGrad, gbc_txtGrad);
					}
					{
						lblTelefoni = new JLabel("Telefoni:");
						GridBagConstraints gbc_lblTelefoni = new GridBagConstraints();
						gbc_lblTelefoni.anchor = GridBagConstraints.EAST;
						gbc_lblTelefoni.insets = new Insets(0, 0, 5, 5);
						gbc_lblTelefoni.gridx = 0;
						gbc_lblTelefoni.gridy = 5;
						panel.add(lblTelefoni, gbc_lblTelefoni);
					}
					{
						txtTelefon = new PzTextField();
						txtTelefon.setEnabled(false);
						GridBagConstraints gbc_txtTelefon = new GridBagConstraints();
						gbc_txtTelefon.gridwidth = 2;
						gbc_txtTelefon.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtTelefon.insets = new Insets(0, 0, 5, 5);
						gbc_txtTelefon.gridx = 1;
						gbc_txtTelefon.gridy = 5;
						panel.add(txtTelefon, gbc_txtTelefon);
					}
					{
						lblBrojFaxa = new JLabel("Broj faxa:");
						GridBagConstraints gbc_lblBrojFaxa = new GridBagConstraints();
						gbc_lblBrojFaxa.anchor = GridBagConstraints.EAST;
						gbc_lblBrojFaxa.insets = new Insets(0, 0, 5, 5);
						gbc_lblBrojFaxa.gridx = 0;
						gbc_lblBrojFaxa.gridy = 6;
						panel.add(lblBrojFaxa, gbc_lblBrojFaxa);
					}
					{
						txtFax = new PzTextField();
						txtFax.setEnabled(false);
						GridBagConstraints gbc_txtFax = new GridBagConstraints();
						gbc_txtFax.gridwidth = 2;
						gbc_txtFax.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtFax.insets = new Insets(0, 0, 5, 5);
						gbc_txtFax.gridx = 1;
						gbc_txtFax.gridy = 6;
						panel.add(txtFax, gbc_txtFax);
					}
					{
						lblifraDelatnosti = new JLabel("Šifra delatnosti:");
						GridBagConstraints gbc_lblifraDelatnosti = new GridBagConstraints();
						gbc_lblifraDelatnosti.anchor = GridBagConstraints.EAST;
						gbc_lblifraDelatnosti.insets = new Insets(0, 0, 5, 5);
						gbc_lblifraDelatnosti.gridx = 0;
						gbc_lblifraDelatnosti.gridy = 7;
						panel.add(lblifraDelatnosti, gbc_lblifraDelatnosti);
					}
					{
						txtSfrDelatnosti = new PzTextField();
						txtSfrDelatnosti.setEnabled(false);
						GridBagConstraints gbc_txtSfrDelatnosti = new GridBagConstraints();
						gbc_txtSfrDelatnosti.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtSfrDelatnosti.insets = new Insets(0, 0, 5, 5);
						gbc_txtSfrDelatnosti.gridx = 1;
						gbc_txtSfrDelatnosti.gridy = 7;
						panel.add(txtSfrDelatnosti, gbc_txtSfrDelatnosti);
					}
					{
						lblMaticniBroj = new JLabel("Matični broj:");
						GridBagConstraints gbc_lblMaticniBroj = new GridBagConstraints();
						gbc_lblMaticniBroj.anchor = GridBagConstraints.EAST;
						gbc_lblMaticniBroj.insets = new Insets(0, 0, 5, 5);
						gbc_lblMaticniBroj.gridx = 0;
						gbc_lblMaticniBroj.gridy = 8;
						panel.add(lblMaticniBroj, gbc_lblMaticniBroj);
					}
					{
						txtMaticni = new PzTextField();
						txtMaticni.setEnabled(false);
						GridBagConstraints gbc_txtMaticni = new GridBagConstraints();
						gbc_txtMaticni.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtMaticni.insets = new Insets(0, 0, 5, 5);
						gbc_txtMaticni.gridx = 1;
						gbc_txtMaticni.gridy = 8;
						panel.add(txtMaticni, gbc_txtMaticni);
					}
					{
						lblRegistracioniBroj = new JLabel("Registracioni broj:");
						GridBagConstraints gbc_lblRegistracioniBroj = new GridBagConstraints();
						gbc_lblRegistracioniBroj.anchor = GridBagConstraints.EAST;
						gbc_lblRegistracioniBroj.insets = new Insets(0, 0, 5, 5);
						gbc_lblRegistracioniBroj.gridx = 0;
						gbc_lblRegistracioniBroj.gridy = 9;
						panel.add(lblRegistracioniBroj, gbc_lblRegistracioniBroj);
					}
					{
						txtRegistracioni = new PzTextField();
						txtRegistracioni.setEnabled(false);
						GridBagConstraints gbc_txtRegistracioni = new GridBagConstraints();
						gbc_txtRegistracioni.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtRegistracioni.insets = new Insets(0, 0, 5, 5);
						gbc_txtRegistracioni.gridx = 1;
						gbc_txtRegistracioni.gridy = 9;
						panel.add(txtRegistracioni, gbc_txtRegistracioni);
					}
					{
						lblOznakaPiba = new JLabel("Oznaka PIB-a:");
						GridBagConstraints gbc_lblOznakaPiba = new GridBagConstraints();
						gbc_lblOznakaPiba.anchor = GridBagConstraints.EAST;
						gbc_lblOznakaPiba.insets = new Insets(0, 0, 5, 5);
						gbc_lblOznakaPiba.gridx = 0;
						gbc_lblOznakaPiba.gridy = 10;
						panel.add(lblOznakaPiba, gbc_lblOznakaPiba);
					}
					{
						txtPib = new PzTextField();
						txtPib.setEnabled(false);
						GridBagConstraints gbc_txtPib = new GridBagConstraints();
						gbc_txtPib.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtPib.insets = new Insets(0, 0, 5, 5);
						gbc_txtPib.gridx = 1;
						gbc_txtPib.gridy = 10;
						panel.add(txtPib, gbc_txtPib);
					}
					{
						lblEmailAdresa = new JLabel("E-mail adresa:");
						GridBagConstraints gbc_lblEmailAdresa = new GridBagConstraints();
						gbc_lblEmailAdresa.anchor = GridBagConstraints.EAST;
						gbc_lblEmailAdresa.insets = new Insets(0, 0, 5, 5);
						gbc_lblEmailAdresa.gridx = 0;
						gbc_lblEmailAdresa.gridy = 11;
						panel.add(lblEmailAdresa, gbc_lblEmailAdresa);
					}
					{
						txtEmail = new PzTextField();
						txtEmail.setEnabled(false);
						GridBagConstraints gbc_txtEmail = new GridBagConstraints();
						gbc_txtEmail.gridwidth = 2;
						gbc_txtEmail.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtEmail.insets = new Insets(0, 0, 5, 5);
						gbc_txtEmail.gridx = 1;
						gbc_txtEmail.gridy = 11;
						panel.add(txtEmail, gbc_txtEmail);
					}
					{
						lblLiceZaKontakt = new JLabel("Lice za kontakt:");
						GridBagConstraints gbc_lblLiceZaKontakt = new GridBagConstraints();
						gbc_lblLiceZaKontakt.anchor = GridBagConstraints.EAST;
						// The last row drops the 5-pixel bottom inset because nothing follows it.
						gbc_lblLiceZaKontakt.insets = new Insets(0, 0, 0, 5);
						gbc_lblLiceZaKontakt.gridx = 0;
						gbc_lblLiceZaKontakt.gridy = 12;
						panel.add(lblLiceZaKontakt, gbc_lblLiceZaKontakt);
					}
					{
						txtKontakt = new PzTextField();
						txtKontakt.setEnabled(false);
						GridBagConstraints gbc_txtKontakt = new GridBagConstraints();
						gbc_txtKontakt.gridwidth = 2;
						gbc_txtKontakt.insets = new Insets(0, 0, 0, 5);
						gbc_txtKontakt.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtKontakt.gridx = 1;
						gbc_txtKontakt.gridy = 12;
						panel.add(txtKontakt, gbc_txtKontakt);
					}
				}
				{
					panelPDV = new PzPanel();
					// The lowered etched border sets the VAT block apart from the neighbouring
					// blocks.
					panelPDV.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
					GridBagConstraints gbc_panelPDV = new GridBagConstraints();
					gbc_panelPDV.insets = new Insets(0, 0, 5, 0);
					gbc_panelPDV.fill = GridBagConstraints.BOTH;
					gbc_panelPDV.gridx = 1;
					gbc_panelPDV.gridy = 1;
					pzPanel.add(panelPDV, gbc_panelPDV);
					GridBagLayout gbl_panelPDV = new GridBagLayout();
					// Fixed widths of 91, 109 and 46 pixels for the label and field columns; all
					// weights are 0, so this grid does not stretch with its cell.
					gbl_panelPDV.columnWidths = new int[]{91, 109, 46, 0};
					gbl_panelPDV.rowHeights = new int[]{23, 0, 0, 0};
					gbl_panelPDV.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
					gbl_panelPDV.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
					panelPDV.setLayout(gbl_panelPDV);
					{
						rbtnNijeObveznik = new JRadioButton("Nije obveznik PDV-a");
						rbtnNijeObveznik.setEnabled(false);
						rbtnNijeObveznik.setOpaque(false);
						GridBagConstraints gbc_rbtnNijeObveznik = new GridBagConstraints();
						// Each status button spans columns 0 and 1 and hugs the top-left corner of
						// its cell, one button per row.
						gbc_rbtnNijeObveznik.gridwidth = 2;
						gbc_rbtnNijeObveznik.anchor = GridBagConstraints.NORTHWEST;
						gbc_rbtnNijeObveznik.insets = new Insets(0, 0, 5, 5);
						gbc_rbtnNijeObveznik.gridx = 0;
						gbc_rbtnNijeObveznik.gridy = 0;
						panelPDV.add(rbtnNijeObveznik, gbc_rbtnNijeObveznik);
					}
					{
						rbtnObveznik = new JRadioButton("Obveznik PDV-a");
						rbtnObveznik.setEnabled(false);
						rbtnObveznik.setOpaque(false);
						GridBagConstraints gbc_rbtnObveznik = new GridBagConstraints();
						gbc_rbtnObveznik.gridwidth = 2;
						gbc_rbtnObveznik.anchor = GridBagConstraints.NORTHWEST;
						gbc_rbtnObveznik.insets = new Insets(0, 0, 5, 5);
						gbc_rbtnObveznik.gridx = 0;
						gbc_rbtnObveznik.gridy = 1;
						panelPDV.add(rbtnObveznik, gbc_rbtnObveznik);
					}
					{
						lblPdvBroj = new JLabel("PDV broj:");
						GridBagConstraints gbc_lblPdvBroj = new GridBagConstraints();
						// The PDV label sits in column 0 of the last row, and its field spans
						// columns 1 and 2 beside it.
						gbc_lblPdvBroj.insets = new Insets(0, 0, 0, 5);
						gbc_lblPdvBroj.anchor = GridBagConstraints.EAST;
						gbc_lblPdvBroj.gridx = 0;
						gbc_lblPdvBroj.gridy = 2;
						panelPDV.add(lblPdvBroj, gbc_lblPdvBroj);
					}
					{
						txtPDVbr = new PzTextField();
						txtPDVbr.setEnabled(false);
						GridBagConstraints gbc_txtPDVbr = new GridBagConstraints();
						gbc_txtPDVbr.gridwidth = 2;
						gbc_txtPDVbr.insets = new Insets(0, 0, 0, 5);
						gbc_txtPDVbr.fill = GridBagConstraints.HORIZONTAL;
						gbc_txtPDVbr.gridx = 1;
						gbc_txtPDVbr.gridy = 2;
						panelPDV.add(txtPDVbr, gbc_txtPDVbr);
					}
				}
				{
					pzPanel_1 = new PzPanel();
					pzPanel_1.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
					GridBagConstraints gbc_pzPanel_1 = new GridBagConstraints();
					gbc_pzPanel_1.insets = new Insets(0, 0, 5, 0);
					gbc_pzPanel_1.fill = GridBagConstraints.BOTH;
					gbc_pzPanel_1.gridx = 1;
					gbc_pzPanel_1.gridy = 2;
					pzPanel.add(pzPanel_1, gbc_pzPanel_1);
					{
						GridBagLayout gbl_pzPanel_1 = new GridBagLayout();
						// The 41-pixel column 0 indents Srbija and Kosovo, which are placed in
						// column 1 beneath the domestic button.
						gbl_pzPanel_1.columnWidths = new int[]{41, 163, 0};
						gbl_pzPanel_1.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
						gbl_pzPanel_1.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
						gbl_pzPanel_1.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
						pzPanel_1.setLayout(gbl_pzPanel_1);
					}
					{
						rbtnDomaci = new JRadioButton("Domaći komitent");
						rbtnDomaci.setEnabled(false);
						rbtnDomaci.setOpaque(false);
						GridBagConstraints gbc_rbtnDomaci = new GridBagConstraints();
						// The domestic and foreign buttons span both columns, while Srbija,
						// Kosovo, the country label and its field stay in column 1.
						gbc_rbtnDomaci.gridwidth = 2;
						gbc_rbtnDomaci.fill = GridBagConstraints.HORIZONTAL;
						gbc_rbtnDomaci.insets = new Insets(0, 0, 5, 5);
						gbc_rbtnDomaci.gridx = 0;
						gbc_rbtnDomaci.gridy = 0;
						pzPanel_1.add(rbtnDomaci, gbc_rbtnDomaci);
					}
					{
						rbtnSrbija = new JRadioButton("Srbija");
						rbtnSrbija.setEnabled(false);
						rbtnSrbija.setOpaque(false);
						GridBagConstraints gbc_rbtnSrbija = new GridBagConstraints();
						gbc_rbtnSrbija.anchor = GridBagConstraints.WEST;
						gbc_rbtnSrbija.insets = new Insets(0, 0, 5, 0);
						gbc_rbtnSrbija.gridx = 1;
						gbc_rbtnSrbija.gridy = 1;
						pzPanel_1.add(rbtnSrbija, gbc_rbtnSrbija);
					}
					{
						rbtnKosovo = new JRadioButton("Kosovo");
						// Transparent like the other radio buttons, so the etched panel behind it
						// shows through.
						rbtnKosovo.setOpaque(false);
						rbtnKosovo.setEnabled(false);
						GridBagConstraints gbc_rbtnKosovo = new GridBagConstraints();
						gbc_rbtnKosovo.anchor = GridBagConstraints.WEST;
						gbc_rbtnKosovo.insets = new Insets(0, 0, 5, 0);
						gbc_rbtnKosovo.gridx = 1;
						gbc_rbtnKosovo.gridy = 2;
						pzPanel_1.add(rbtnKosovo, gbc_rbtnKosovo);
					}
					{
						rbtnInostrani = new JRadioButton("Inostrani komitent");
						rbtnInostrani.setOpaque(false);
						rbtnInostrani.setEnabled(false);
						GridBagConstraints gbc_rbtnInostrani = new GridBagConstraints();
						gbc_rbtnInostrani.anchor = GridBagConstraints.WEST;
						gbc_rbtnInostrani.gridwidth = 2;
						gbc_rbtnInostrani.insets = new Insets(0, 0, 5, 5);
						gbc_rbtnInostrani.gridx = 0;
						gbc_rbtnInostrani.gridy = 3;
						pzPanel_1.add(rbtnInostrani, gbc_rbtnInostrani);
					}
					{
						lblZemljaKomitenta = new JLabel("Zemlja komitenta");
						GridBagConstraints gbc_lblZemljaKomitenta = new GridBagConstraints();
						gbc_lblZemljaKomitenta.anchor = GridBagConstraints.WEST;
						gbc_lblZemljaKomitenta.insets = new Insets(0, 0, 5, 0);
						gbc_lblZemljaKomitenta.gridx = 1;
						gbc_lblZemljaKomitenta.gridy = 4;
						pzPanel_1.add(lblZemljaKomitenta, gbc_lblZemljaKomitenta);
					}
					{
						txtZemlja = new PzTextField();
						txtZemlja.setEnabled(false);
						GridBagConstraints gbc_txtZemlja = new GridBagConstraints();
						gbc_txtZemlja.fill = GridBagConstraints.HORIZONTAL;
						// No insets here, so the country field reaches the block's right and
						// bottom edges.
						gbc_txtZemlja.gridx = 1;
						gbc_txtZemlja.gridy = 5;
						pzPanel_1.add(txtZemlja, gbc_txtZemlja);
					}
				}
				{
					chkPovezanoPravnoLice = new JCheckBox("Povezano pravno lice");
					chkPovezanoPravnoLice.setOpaque(false);
					chkPovezanoPravnoLice.setEnabled(false);
					GridBagConstraints gbc_chkPovezanoPravnoLice = new GridBagConstraints();
					gbc_chkPovezanoPravnoLice.anchor = GridBagConstraints.WEST;
					// Row 3 of pzPanel has weight 0, so the checkbox keeps its preferred height
					// below the domestic/foreign block.
					gbc_chkPovezanoPravnoLice.gridx = 1;
					gbc_chkPovezanoPravnoLice.gridy = 3;
					pzPanel.add(chkPovezanoPravnoLice, gbc_chkPovezanoPravnoLice);
				}
			}
		}
		// Final fixed size of 753 by 527 pixels; since the window cannot be resized, the weighted
		// rows and columns are laid out only at this size.
		this.setSize(753, 527);
		setResizable(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The command is the string set with setActionCommand on each button.
		String command = e.getActionCommand();
		// "nazad" is matched ignoring case and disposes the dialog, releasing its window; "dalje"
		// is matched exactly, and its branch has no statements.
		if(command.equalsIgnoreCase("nazad")) {
			dispose();
		} else if(command.equals("dalje")) {
			
		}
	}
	
	@Override
	protected void setHeaderOnUpdate() {
		
	}

	@Override
	protected void setHeaderOnInsert() {
		
	}

	@Override
	protected void onUpdate() {
		
	}

	@Override
	protected void onInsert() {
		
	}

	/**
	 * The passed entity and grid are ignored; this dialog gets its data only from the session
	 * parameter read in initFill.
	 */
	@Override
	public void setEntity(PzEntity entity, Component grid) {
		
	}

}
