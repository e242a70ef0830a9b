/*
 * Lets the user choose filters for a VAT (PDV) report: received or issued invoices, given or
 * received advances, customer scope, company or work-unit level, detail level, VAT right category
 * and a date range. On OK, generateFilterFromDialogPDV closes the previous cursor and entity
 * manager and routes to one of five report builders. Each builder turns the selections into native
 * SQL fragments and runs the query through EclipseLink as a scrollable cursor. It then wraps the
 * cursor, the firm and the optional work unit in a PzDataSourceExtended with a row adapter and
 * hands it to PzReportManager with report parameters. The cursor and entity manager live in fields
 * and stay open until the next run, Cancel or window close.
 */
package rs.evvinor.analitike.gui.porez;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.porez.core.Porez;
import rs.evvinor.analitike.gui.porez.datasources.AdapterDatAvans;
import rs.evvinor.analitike.gui.porez.datasources.AdapterDatAvansStari;
import rs.evvinor.analitike.gui.porez.datasources.AdapterIzlazniPDV;
import rs.evvinor.analitike.gui.porez.datasources.AdapterPrimljenAvans;
import rs.evvinor.analitike.gui.porez.datasources.AdapterUlazniPdv;
import rs.evvinor.analitike.gui.porez.datasources.AdapterUlazniPdvStari;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Dialog whose radio buttons, date fields and lookup fields are read only when OK is pressed; item
 * listeners keep the detail-level and work-unit options consistent with the chosen VAT source.
 */
public class PzDialogPregledPdva extends PzDialog {

	private PzPanel plGlavni;
	private ButtonGroup bgPDV;
	private JRadioButton rbPdvUPrimljenimFakturama;
	private JRadioButton rbPdvUIzdatimFakturama;
	private PzPanelHeader header;
	private PzButtonPanel pnlbtndetaljni;
	private PzButtonPanel pnlbtnFirma;
	private PzButtonPanel pnlbtnKupci;
	private PzButtonPanel pnlbtnpdv;
	private PzNumericOnlyTextField nfSifraKomitenta;
	private PzDateField dfKrajnjiDatum;
	private PzButton btnOdustani;
	private PzButton btnOk;
	private PzDateField dfPocetniDatum;
	private JLabel lblKrajnjiDatum;
	private JLabel lblPocetniDatum;
	private JRadioButton rbZbirniPregled;
	private JRadioButton rbDetaljniPregled;
	private ButtonGroup bgPregled;
	private JLabel lblSifraKomitenta;
	private JRadioButton rbZaRadnuJedinicu;
	private JRadioButton rbNaNivouFirme;
	private ButtonGroup bgFirmaRadnaJedinica;
	private JRadioButton rbUvozUKompletu;
	private JRadioButton rbKonkretanKomitent;
	private JRadioButton rbPdvUPrimljenimAvansima;
	private JRadioButton rbInoKomitenti;
	private JRadioButton rbSamoSaKosova;
	private JRadioButton rbSamoIzSrbije;
	private JRadioButton rbSviDomaciKomitenti;
	private JRadioButton rbSviKomitenti;
	private ButtonGroup bgKomitenti;
	private JRadioButton rbPdvUDatimAvansima;
	/**
	 * Result of the most recent report query; it is passed to the report data source rather than
	 * closed after use, so it is closed before the next query, on Cancel and on window close.
	 */
	private ScrollableCursor cursor;
	private JCheckBox cbStari;
	private PzRadioGroup<PzChoice> grpVrstaPdv;
	private PzTextField textKomitent;
	private PzTextField textRadnaJedinica;
	/**
	 * Entity manager that created cursor; opened anew for each report and closed together with the
	 * cursor.
	 */
	private EntityManager em;
	/**
	 * Work unit picked through the RJ chooser or setEntity; required on OK when "Za radnu
	 * jedinicu" is selected, bound as query parameter 2 and added to the report data list after
	 * the firm.
	 */
	private Radnajedinica rj;
	private String report;
	private JRadioButton rbZbirniPregledporj;
	private JRadioButton rbDetaljniPregledporj;
	/**
	 * Customer assigned only in setEntity; OK refuses to run with "Konkretan komitent" selected
	 * while this is still null.
	 */
	private Komitent komitent;

	/**
	 * Main method to display this 
	 * JDialog
	 */
	public static void main(String[] args){
		// Runs the dialog alone on the Swing event thread, owned by a fresh invisible frame.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogPregledPdva inst = new PzDialogPregledPdva(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Builds every component in the constructor, so the dialog is complete before the caller shows
	 * it.
	 */
	public PzDialogPregledPdva(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * Places every control at fixed pixel bounds on the gradient panel, sets defaults (received
	 * invoices, all customers, company level, detailed view, "PDV u kompletu") and wires the
	 * listeners; any exception during setup is printed and the dialog stays partly built.
	 */
	private void initGUI() {
		try {
			{
				
				setTitle("Pregled PDV-a");
				plGlavni = new PzPanel();
				plGlavni.setPaintGradient(true);
				getContentPane().add(plGlavni, BorderLayout.CENTER);
				// A null layout means each child below must set its own bounds or size, otherwise
				// it is not visible.
				plGlavni.setLayout(null);
				plGlavni.setPreferredSize(new java.awt.Dimension(842, 347));
				
				{
					lblPocetniDatum = new JLabel();
					lblPocetniDatum.setText("Početni datum");
					lblPocetniDatum.setBounds(10, 296, 106, 17);
					plGlavni.add(lblPocetniDatum);
					lblPocetniDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					lblPocetniDatum.setName("lblPocetniDatum");
				}
				{
					lblKrajnjiDatum = new JLabel();
					lblKrajnjiDatum.setText("Krajnji datum");
					lblKrajnjiDatum.setBounds(214, 288, 106, 33);
					plGlavni.add(lblKrajnjiDatum);
					lblKrajnjiDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					lblKrajnjiDatum.setName("lblKrajnjiDatum");
				}
				{
					dfPocetniDatum = new PzDateField();
					dfPocetniDatum.setBounds(112, 290, 92, 29);
					plGlavni.add(dfPocetniDatum);
					dfPocetniDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				}
				{
					btnOk = new PzButton();
					btnOk.setBounds(595, 290, 97, 33);
					plGlavni.add(btnOk);
					btnOk.setText("OK");
					btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					btnOk.addActionListener(this);
				}
				{
					btnOdustani = new PzButton();
					btnOdustani.setBounds(702, 290, 115, 33);
					plGlavni.add(btnOdustani);
					btnOdustani.setText("Odustani");
					btnOdustani.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/forbidden.png")));
					btnOdustani.addActionListener(this);
				}
				{
					dfKrajnjiDatum = new PzDateField();
					dfKrajnjiDatum.setBounds(330, 290, 92, 29);
					plGlavni.add(dfKrajnjiDatum);
					dfKrajnjiDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				}
				{
					nfSifraKomitenta = new PzNumericOnlyTextField();
					nfSifraKomitenta.setBounds(476, 141, 115, 29);
					plGlavni.add(nfSifraKomitenta);
					nfSifraKomitenta.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					nfSifraKomitenta.setPreferredSize(new java.awt.Dimension(100, 24));
					// Created but hidden; the customer is entered through textKomitent instead.
					nfSifraKomitenta.setVisible(false);
				}
				{
					pnlbtnKupci = new PzButtonPanel();
					pnlbtnKupci.setBounds(275, 83, 191, 198);
					GridBagLayout pnlbtnKupciLayout = new GridBagLayout();
					plGlavni.add(pnlbtnKupci);
					// Nine rows for the customer panel: rows 0 to 6 hold the options, row 7 the
					// hidden label (weight 0 so it takes no extra space) and row 8 the customer
					// lookup field.
					pnlbtnKupciLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1,0.0, 0.1};
					pnlbtnKupciLayout.rowHeights = new int[] {7, 7, 7, 7, 20, 20, 20, 0, 39};
					pnlbtnKupciLayout.columnWeights = new double[] {0.1};
					pnlbtnKupciLayout.columnWidths = new int[] {7};
					pnlbtnKupci.setLayout(pnlbtnKupciLayout);
					pnlbtnKupci.setOpaque(false);
					{
						rbSviKomitenti = new JRadioButton();
						pnlbtnKupci.add(rbSviKomitenti, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
						rbSviKomitenti.setText("Svi komitenti (domaći i ino)");
						rbSviKomitenti.setToolTipText("Celokupan promet, uključujući i maloprodaju i interne račune (kod izlaznih računa)");
						rbSviKomitenti.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						// Default scope; with it selected the customer filter fragment is empty
						// and every document type in range is included.
						rbSviKomitenti.setSelected(true);
						rbSviKomitenti.setOpaque(false);
					}
					{
						rbSviDomaciKomitenti = new JRadioButton();
						rbSviDomaciKomitenti.setToolTipText("Domaći komitenti ne uključujući maloprodaju i interne račune");
						pnlbtnKupci.add(rbSviDomaciKomitenti, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
						rbSviDomaciKomitenti.setText("Svi DOMAĆI komitenti");
						rbSviDomaciKomitenti.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbSviDomaciKomitenti.setOpaque(false);
					}
					{
						rbSamoIzSrbije = new JRadioButton();
						rbSamoIzSrbije.setToolTipText("Porez samo prema komitentima iz Srbije, ne uključujući maloprodaju");
						pnlbtnKupci.add(rbSamoIzSrbije, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
						rbSamoIzSrbije.setText("Samo iz Srbije");
						rbSamoIzSrbije.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbSamoIzSrbije.setOpaque(false);
						
					}
					{
						rbSamoSaKosova = new JRadioButton();
						rbSamoSaKosova.setToolTipText("Porez samo prema komitentima sa Kosova, ne uključujući maloprodaju");
						pnlbtnKupci.add(rbSamoSaKosova, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
						rbSamoSaKosova.setText("Samo sa Kosova");
						rbSamoSaKosova.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbSamoSaKosova.setOpaque(false);
					}
					{
						rbInoKomitenti = new JRadioButton();
						rbInoKomitenti.setToolTipText("Izvoz");
						pnlbtnKupci.add(rbInoKomitenti, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
						rbInoKomitenti.setText("Ino komitenti");
						rbInoKomitenti.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbInoKomitenti.setOpaque(false);
					}
					{
						rbKonkretanKomitent = new JRadioButton();
						rbKonkretanKomitent.setToolTipText("Porez prema komitentu čiju šifru unesete");
						pnlbtnKupci.add(rbKonkretanKomitent, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
						rbKonkretanKomitent.setText("Konkretan komitent");
						rbKonkretanKomitent.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbKonkretanKomitent.setOpaque(false);
						// Keeps the customer lookup field usable only while "Konkretan komitent"
						// is selected, and moves focus there so the code can be typed at once.
						rbKonkretanKomitent.addChangeListener(new ChangeListener() {
							
							@Override
							public void stateChanged(ChangeEvent e) {
								if(rbKonkretanKomitent.isSelected()){
									textKomitent.setEnabled(true);
									textKomitent.requestFocus();
								}else if(!rbKonkretanKomitent.isSelected()){
									textKomitent.setEnabled(false);
								}
								
							}
						});
					}
					{
						rbUvozUKompletu = new JRadioButton();
						rbUvozUKompletu.setToolTipText("Računi ino dobavljača, carinski računi i troškovi prilikom uvoza");
						pnlbtnKupci.add(rbUvozUKompletu, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
						rbUvozUKompletu.setText("Uvoz u kompletu");
						rbUvozUKompletu.setOpaque(false);
						// Import reports support only the detailed view, so selecting import
						// forces "Detaljni pregled" and disables the other three detail options.
						rbUvozUKompletu.addItemListener(new ItemListener() {
							
							@Override
							public void itemStateChanged(ItemEvent e) {
								if(e.getStateChange()==ItemEvent.SELECTED){
									rbDetaljniPregled.setSelected(true);
									rbDetaljniPregledporj.setEnabled(false);
									rbZbirniPregled.setEnabled(false);
									rbZbirniPregledporj.setEnabled(false);
								}
								// Re-enables the detail options only if neither advance option is
								// selected, because those listeners also keep them disabled and
								// would otherwise be overridden.
								if(e.getStateChange()==ItemEvent.DESELECTED && (!rbPdvUPrimljenimAvansima.isSelected() && !rbPdvUDatimAvansima.isSelected())){
									rbDetaljniPregledporj.setEnabled(true);
									rbZbirniPregled.setEnabled(true);
									rbZbirniPregledporj.setEnabled(true);
								}
								
							}
						});
						rbUvozUKompletu.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					}
					{
						lblSifraKomitenta = new JLabel();
						GridBagConstraints gbc_lblSifraKomitenta = new GridBagConstraints();
						gbc_lblSifraKomitenta.insets = new Insets(0, 0, 5, 0);
						gbc_lblSifraKomitenta.gridx = 0;
						gbc_lblSifraKomitenta.gridy = 7;
						pnlbtnKupci.add(lblSifraKomitenta, gbc_lblSifraKomitenta);
						lblSifraKomitenta.setText("Šifra komitenta");
						lblSifraKomitenta.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						lblSifraKomitenta.setVisible(false);
						
					}
					{
						// Lookup field for a customer; its text is bound as query parameter 1 when
						// "Konkretan komitent" is chosen.
						textKomitent = new PzTextField();
						pnlbtnKupci.add(textKomitent, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						textKomitent.setEnabled(false);
						textKomitent.setSize(150, 26);
						textKomitent.setPreferredSize(new java.awt.Dimension(150, 26));
						
						
						try {
							// Configures the field as a foreign-key lookup over Komitent with the
							// customer dialog as chooser; a failure is printed and the field stays
							// a plain text field.
							textKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				{
					pnlbtnpdv = new PzButtonPanel();
					pnlbtnpdv.setBounds(10, 83, 255, 78);
					GridBagLayout pnlbtnpdvLayout = new GridBagLayout();
					plGlavni.add(pnlbtnpdv);
					pnlbtnpdv.setLayout(pnlbtnpdvLayout);
					pnlbtnpdvLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					pnlbtnpdvLayout.rowHeights = new int[] {7, 7, 7, 7};
					pnlbtnpdvLayout.columnWeights = new double[] {0.0, 0.1, 0.0};
					pnlbtnpdvLayout.columnWidths = new int[] {7, 7, 7};
					pnlbtnpdv.setOpaque(false);
					{
						rbPdvUDatimAvansima = new JRadioButton();
						pnlbtnpdv.add(rbPdvUDatimAvansima, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						rbPdvUDatimAvansima.setText("PDV u datim avansima");
						rbPdvUDatimAvansima.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbPdvUDatimAvansima.setOpaque(false);
						// Advance reports are firm-level and detailed only: selecting this forces
						// company level and detailed view and disables the work-unit and other
						// detail options; deselecting re-enables them.
						rbPdvUDatimAvansima.addItemListener(new ItemListener() {
							
							@Override
							public void itemStateChanged(ItemEvent e) {
								if(e.getStateChange()==ItemEvent.SELECTED){
									rbDetaljniPregled.setSelected(true);
									rbNaNivouFirme.setSelected(true);
									rbZaRadnuJedinicu.setEnabled(false);
									rbDetaljniPregledporj.setEnabled(false);
									rbZbirniPregled.setEnabled(false);
									rbZbirniPregledporj.setEnabled(false);
								}
								if(e.getStateChange()==ItemEvent.DESELECTED){
									rbDetaljniPregledporj.setEnabled(true);
									rbZaRadnuJedinicu.setEnabled(true);
									rbZbirniPregled.setEnabled(true);
									rbZbirniPregledporj.setEnabled(true);
								}
								
							}
						});
					}
					{
						rbPdvUPrimljenimAvansima = new JRadioButton();
						pnlbtnpdv.add(rbPdvUPrimljenimAvansima, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						rbPdvUPrimljenimAvansima.setText("PDV u primljenim avansima");
						rbPdvUPrimljenimAvansima.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbPdvUPrimljenimAvansima.setOpaque(false);
						// Same rule as for given advances: forces company level and detailed view
						// while selected and restores the options on deselect.
						rbPdvUPrimljenimAvansima.addItemListener(new ItemListener() {
							
							@Override
							public void itemStateChanged(ItemEvent e) {
								if(e.getStateChange()==ItemEvent.SELECTED){
									rbDetaljniPregled.setSelected(true);
									rbNaNivouFirme.setSelected(true);
									rbZaRadnuJedinicu.setEnabled(false);
									rbDetaljniPregledporj.setEnabled(false);
									rbZbirniPregled.setEnabled(false);
									rbZbirniPregledporj.setEnabled(false);
								}
								if(e.getStateChange()==ItemEvent.DESELECTED){
									rbDetaljniPregledporj.setEnabled(true);
									rbZaRadnuJedinicu.setEnabled(true);
									rbZbirniPregled.setEnabled(true);
									rbZbirniPregledporj.setEnabled(true);
								}
								
							}
						});
					}
					{
						rbPdvUIzdatimFakturama = new JRadioButton();
						pnlbtnpdv.add(rbPdvUIzdatimFakturama, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						rbPdvUIzdatimFakturama.setText("PDV u izdatim fakturama");
						rbPdvUIzdatimFakturama.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbPdvUIzdatimFakturama.setOpaque(false);
						
					}
					{
						rbPdvUPrimljenimFakturama = new JRadioButton();
						pnlbtnpdv.add(rbPdvUPrimljenimFakturama, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						rbPdvUPrimljenimFakturama.setText("PDV u primljenim fakturama");
						rbPdvUPrimljenimFakturama.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						// Default VAT source; together with "Svi komitenti" it routes to
						// pdvPrimljeneFaktureSviKomitenti.
						rbPdvUPrimljenimFakturama.setSelected(true);
						rbPdvUPrimljenimFakturama.setOpaque(false);
					}
				}
				{
					pnlbtnFirma = new PzButtonPanel();
					pnlbtnFirma.setBounds(641, 214, 144, 44);
					GridBagLayout pnlbtnFirmaLayout = new GridBagLayout();
					plGlavni.add(pnlbtnFirma);
					pnlbtnFirmaLayout.rowWeights = new double[] {1.0, 1.0};
					pnlbtnFirmaLayout.rowHeights = new int[] {29, 27};
					pnlbtnFirmaLayout.columnWeights = new double[] {0.1};
					pnlbtnFirmaLayout.columnWidths = new int[] {7};
					pnlbtnFirma.setLayout(pnlbtnFirmaLayout);
					pnlbtnFirma.setOpaque(false);
					{
						rbNaNivouFirme = new JRadioButton();
						pnlbtnFirma.add(rbNaNivouFirme, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
						rbNaNivouFirme.setText("Na nivou firme");
						rbNaNivouFirme.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbNaNivouFirme.setPreferredSize(new java.awt.Dimension(106, 17));
						// Default level; generateFilterFromDialogFirma returns "firma", passed to
						// the report as NIVO.
						rbNaNivouFirme.setSelected(true);
						rbNaNivouFirme.setOpaque(false);
						
					}
					{
						rbZaRadnuJedinicu = new JRadioButton();
						pnlbtnFirma.add(rbZaRadnuJedinicu, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						rbZaRadnuJedinicu.setText("Za radnu jedinicu");
						rbZaRadnuJedinicu.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbZaRadnuJedinicu.setOpaque(false);
						// Selecting work-unit level opens the work-unit chooser at once and stores
						// the result in rj; deselecting clears both rj and the shown name so no
						// stale filter remains.
						rbZaRadnuJedinicu.addItemListener(new ItemListener() {
							
							@Override
							public void itemStateChanged(ItemEvent e) {
								if(e.getStateChange()==ItemEvent.SELECTED){
									textRadnaJedinica.setEnabled(true);
									// If the chooser returns null, rj stays null and the text
									// stays empty, so OK later shows "Morate izabrati radnu
									// jedinicu" instead of running.
									rj=PzDialogRJ.getRJ(PzDialogPregledPdva.this);
									if(rj!=null){
										textRadnaJedinica.setText(rj.getPunNaziv());
									}
								}else if(e.getStateChange()== ItemEvent.DESELECTED){
									textRadnaJedinica.setEnabled(false);
									textRadnaJedinica.setText("");
									rj=null;
								}
								
							}
						});
						
						
					}
				}
				{
					pnlbtndetaljni = new PzButtonPanel();
					pnlbtndetaljni.setBounds(629, 83, 165, 86);
					GridBagLayout pnlbtndetaljniLayout = new GridBagLayout();
					plGlavni.add(pnlbtndetaljni);
					pnlbtndetaljniLayout.rowWeights = new double[] {1.0, 0.1, 1.0, 0.1};
					pnlbtndetaljniLayout.rowHeights = new int[] {7, 20, 7, 20};
					pnlbtndetaljniLayout.columnWeights = new double[] {0.0};
					pnlbtndetaljniLayout.columnWidths = new int[] {150};
					pnlbtndetaljni.setLayout(pnlbtndetaljniLayout);
					pnlbtndetaljni.setOpaque(false);
					{
						// Order within this panel is set by gridy: detailed (0), detailed by RJ
						// (1), summary (2), summary by RJ (3).
						rbZbirniPregled = new JRadioButton();
						pnlbtndetaljni.add(rbZbirniPregled, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						rbZbirniPregled.setText("Zbirni pregled");
						rbZbirniPregled.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbZbirniPregled.setOpaque(false);
						
					}
					{
						rbDetaljniPregledporj = new JRadioButton();
						pnlbtndetaljni.add(rbDetaljniPregledporj, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						rbDetaljniPregledporj.setText("Detaljni pregled po RJ");
						rbDetaljniPregledporj.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbDetaljniPregledporj.setOpaque(false);
						
					}
					{
						rbDetaljniPregled = new JRadioButton();
						pnlbtndetaljni.add(rbDetaljniPregled, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						rbDetaljniPregled.setText("Detaljni pregled");
						rbDetaljniPregled.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbDetaljniPregled.setSelected(true);
						rbDetaljniPregled.setOpaque(false);
						
					}
					{
						rbZbirniPregledporj = new JRadioButton();
						pnlbtndetaljni.add(rbZbirniPregledporj, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						rbZbirniPregledporj.setText("Zbirni pregled po RJ");
						rbZbirniPregledporj.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						rbZbirniPregledporj.setOpaque(false);
					}
				}
				{
					header = new PzPanelHeader();
					header.setLocation(0, 0);
					plGlavni.add(header);
					header.setSize(842, 72);
					header.setPreferredSize(new java.awt.Dimension(60, 80));
					header.setTitle("Pregled poreza na dodatu vrednost");
					header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/pdv_edit.png")));
				}
				{
					// Shows the chosen work unit's full name; the received and issued invoice
					// builders add the " AND a.oznrj = ?2" filter only when this text is not
					// empty.
					textRadnaJedinica = new PzTextField();
					textRadnaJedinica.setBounds(552, 175, 265, 33);
					plGlavni.add(textRadnaJedinica);
					textRadnaJedinica.setEnabled(false);
				}
				{
					// Each choice carries the code that generateFilterFromDialogVrstaPDV matches:
					// "" means no VAT-right filter, the other three codes are compared against
					// pdvkalk/pdvodob or str3.
					grpVrstaPdv = new PzRadioGroup<PzChoice>(new PzChoice[]{new PzChoice("PDV u kompletu", ""), new PzChoice("Samo sa pravom", "SA_PRAVOM"), new PzChoice("Samo bez prava", "BEZ_PRAVA"), new PzChoice("Samo interni obračun", "OBRACUNAT_SA_PRAVOM")});
					grpVrstaPdv.setOpaque(false);
					grpVrstaPdv.setLayoutAxis(1);
					grpVrstaPdv.setSelectedIndex(0);
					plGlavni.add(grpVrstaPdv);
					grpVrstaPdv.setBounds(17, 173, 141, 89);
				}
				{
					// Chooses between the filter-aware report and adapters and the older ones for
					// received invoices and given advances.
					cbStari = new JCheckBox();
					cbStari.setText("Stari format");
					cbStari.setOpaque(false);
					plGlavni.add(cbStari);
					cbStari.setBounds(17, 266, 187, 17);
				}
			}
			// pack computes preferred sizes first; setSize then fixes the window at 851 by 383 to
			// match the absolute layout, and resizing is disabled because the controls would not
			// move.
			this.pack();
			this.setSize(851, 383);
			setResizable(false);
			
			// Injects resource-map values into named components after they exist; components set
			// by setName can receive text or fonts from resources here.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// OK validates the two selections that need an extra pick before building any query;
		// Cancel releases the database resources and disposes the dialog.
		if(e.getSource().equals(btnOk)){
			if(rbZaRadnuJedinicu.isSelected() && rj==null){
				PzSwingUtility.showErrorMessage(this, "Morate izabrati radnu jedinicu");
				return;
			}
			if(rbKonkretanKomitent.isSelected() && komitent==null){
				PzSwingUtility.showErrorMessage(this, "Morate izabrati komitenta");
				return;
			}
			onbtnOk();
		}else if(e.getSource().equals(btnOdustani)){
			onbtnOdustani();
		}
		
	}

	/**
	 * Closes the cursor before its entity manager, then disposes the dialog; both may be null if
	 * no report was run.
	 */
	private void onbtnOdustani() {
		if(cursor!=null)
			cursor.close();
		if(em!=null && em.isOpen())
			em.close();
		this.dispose();
		
	}

	/**
	 * The query string returned by the builder is not used here; the report is shown as a side
	 * effect of building it.
	 */
	private void onbtnOk() {
		generateFilterFromDialogPDV();
		
		
	}
	
	/**
	 * Returns the first selected option in the fixed order ZBIRNO, DETALJNO, ZBIRNOPORJ,
	 * DETALJNOPORJ, falling back to "DETALJNO" when none is selected; the result becomes the TIP
	 * report parameter and, for the RJ variants, adds "rj," to the ORDER BY.
	 */
	private String generateFilterFromDialogPregled(){
		
		
		if(rbZbirniPregled.isSelected()){
			return "ZBIRNO";
		}else if(rbDetaljniPregled.isSelected()){
			return "DETALJNO";
		}else if(rbZbirniPregledporj.isSelected()){
			return "ZBIRNOPORJ";
		}else if(rbDetaljniPregledporj.isSelected()){
			return "DETALJNOPORJ";
		}else{
			return "DETALJNO";
		}
		
	}
	
	/**
	 * Callback that receives an entity with the component it belongs to: a Komitent is stored in
	 * komitent and its code written into the component, a Radnajedinica has its work-unit mark
	 * written there and is stored in rj; any other type or null changes nothing.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if (entity != null) {
			if (entity instanceof Komitent) {
				komitent = (Komitent) entity;
				if (komitent != null) {
					((PzField) component).setVal(komitent.getSfrKomitent());
				}
			} else if (entity instanceof Radnajedinica) {
				((PzField) component).setVal(((Radnajedinica) entity).getId().getOznRj());
				rj = (Radnajedinica) entity;
			}
		}
	}
	
	/**
	 * Builds a SQL fragment starting with AND, to be appended to a WHERE clause in which dokument
	 * is aliased as a; each option tests komitent flags through correlated subqueries on
	 * a.sfrkomitent, and "Svi komitenti" or no selection gives "".
	 */
	private String generateFilterFromDialogKomitent(){
		String komitent= "";
		if(rbSviKomitenti.isSelected()){
			komitent = "";
		}else if(rbSviDomaciKomitenti.isSelected()){
			// Domestic means domacikomitent = 1; "Samo iz Srbije" adds srbija = 1, "Samo sa
			// Kosova" srbija = 0, and foreign customers are domacikomitent = 0.
			komitent = "AND ((SELECT k.domacikomitent FROM komitent k WHERE k.sfrkomitent = a.sfrkomitent) = 1)";
		}else if(rbSamoIzSrbije.isSelected()){
			komitent = "AND ((SELECT k.domacikomitent FROM komitent k WHERE k.sfrkomitent = a.sfrkomitent) = 1) AND ((SELECT k.srbija FROM komitent k WHERE k.sfrkomitent = a.sfrkomitent) = 1)";
		}else if(rbSamoSaKosova.isSelected()){
			komitent = "AND ((SELECT k.domacikomitent FROM komitent k WHERE k.sfrkomitent = a.sfrkomitent) = 1) AND ((SELECT k.srbija FROM komitent k WHERE k.sfrkomitent = a.sfrkomitent) = 0)";
		}else if(rbInoKomitenti.isSelected()){
			komitent = "AND ((SELECT k.domacikomitent FROM komitent k WHERE k.sfrkomitent = a.sfrkomitent) = 0)";
		}else if(rbKonkretanKomitent.isSelected()){
			// the code is bound as query parameter 1
			komitent = "AND a.sfrkomitent = ?1 AND NOT a.sfrkomitent IS NULL";
		}else if(rbUvozUKompletu.isSelected()){
			// Import scope uses the same foreign-customer condition as "Ino komitenti".
			komitent = "AND ((SELECT k.domacikomitent FROM komitent k WHERE k.sfrkomitent = a.sfrkomitent) = 0)";
		}
		return komitent;
	}
	/**
	 * Returns "firma" or "rj" for the NIVO report parameter, or null if neither level button is
	 * selected.
	 */
	private String generateFilterFromDialogFirma(){
		if(rbNaNivouFirme.isSelected()){
			return "firma";
		}else if(rbZaRadnuJedinicu.isSelected()){
			return "rj";
		}
		return null;
	}
	/**
	 * Returns the VAT-right clause for the selected choice: for given advances it is an extra "
	 * AND str3='...'" inside the single query; otherwise it is a " WHERE ..." applied to the outer
	 * SELECT over the derived table PDV, where the aliases pdvkalk and pdvodob exist.
	 */
	private String generateFilterFromDialogVrstaPDV(){
		if(rbPdvUDatimAvansima.isSelected()){
			// With one %s only the first argument is used, so SA_PRAVOM yields " AND
			// str3='SA_PRAVOM'"; the later arguments are ignored by String.format.
			if(grpVrstaPdv.getSelectedValue().getValue().equals("SA_PRAVOM")){
				return String.format(" AND str3='%s'", "SA_PRAVOM","INO","SA_PRAVOM");
			}else if(grpVrstaPdv.getSelectedValue().getValue().equals("BEZ_PRAVA")){
				return String.format(" AND str3='%s'", "BEZ_PRAVA","BEZ_PRAVA");
			}else if(grpVrstaPdv.getSelectedValue().getValue().equals("OBRACUNAT_SA_PRAVOM")){
				return String.format(" AND str3='%s'","OBRACUNAT_SA_PRAVOM","OBRACUNAT_SA_PRAVOM");
			}else{
				return "";
			}
		}else{
			// Example: SA_PRAVOM gives " WHERE pdvkalk='SA_PRAVOM' OR pdvkalk='INO' OR
			// pdvodob='SA_PRAVOM'", so calculation rows marked INO also count as having the right.
			if(grpVrstaPdv.getSelectedValue().getValue().equals("SA_PRAVOM")){
				return String.format(" WHERE pdvkalk='%s' OR pdvkalk='%s' OR pdvodob='%s'","SA_PRAVOM","INO","SA_PRAVOM");
			}else if(grpVrstaPdv.getSelectedValue().getValue().equals("BEZ_PRAVA")){
				return String.format(" WHERE pdvkalk='%s' OR pdvodob='%s'","BEZ_PRAVA","BEZ_PRAVA");
			}else if(grpVrstaPdv.getSelectedValue().getValue().equals("OBRACUNAT_SA_PRAVOM")){
				return String.format(" WHERE pdvkalk='%s' OR pdvodob='%s'","OBRACUNAT_SA_PRAVOM","OBRACUNAT_SA_PRAVOM");
			}else{
				// "PDV u kompletu" maps to "", so the {where} placeholder simply disappears and
				// all rows are kept.
				return "";
			}
		}
	}
	
	/**
	 * Closes resources from the previous report first, because each builder overwrites cursor and
	 * em; then picks the builder from the VAT source and customer scope, checked in the order
	 * written.
	 */
	private String generateFilterFromDialogPDV(){
		if(cursor!=null)
			cursor.close();
		if(em!=null && em.isOpen())
			em.close();
		// For received invoices, import goes to its own builder and every other customer scope
		// shares pdvPrimljeneFaktureSviKomitenti, which applies the scope through
		// generateFilterFromDialogKomitent.
		if(rbPdvUPrimljenimFakturama.isSelected() && rbSviKomitenti.isSelected()){
			return pdvPrimljeneFaktureSviKomitenti();
		}else if(rbPdvUPrimljenimFakturama.isSelected() && rbUvozUKompletu.isSelected()){
			return pdvPrimljeneFaktureUvoz();
		}else if(rbPdvUPrimljenimFakturama.isSelected() && !rbUvozUKompletu.isSelected() && !rbSviKomitenti.isSelected()){
			return pdvPrimljeneFaktureSviKomitenti();
		}else if(rbPdvUIzdatimFakturama.isSelected() && rbSviKomitenti.isSelected()){
			return pdvIzdateFaktureSve();
		}else if(rbPdvUIzdatimFakturama.isSelected() && (rbKonkretanKomitent.isSelected() || rbInoKomitenti.isSelected() || rbSamoSaKosova.isSelected())){
			return pdvIzdateFaktureSve();
		}else if(rbPdvUIzdatimFakturama.isSelected() && (rbSviDomaciKomitenti.isSelected() || rbSamoIzSrbije.isSelected())){
			return pdvIzdateFaktureSve();
		}else if(rbPdvUDatimAvansima.isSelected()){
			return pdvDatiAvansi();
		}else if(rbPdvUPrimljenimAvansima.isSelected()){
			return pdvPrimljeniAvansi();
		}
		
		// Reached when no branch matches; no query runs and no report is shown.
		return null;
	}
	
	/**
	 * Poziva se prilikom zatvaranja dijaloga
	 * treba da se obrisu svi kursori.
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		// Same cleanup as Cancel, so closing the window does not leave the last cursor or entity
		// manager open.
		if(cursor!=null)
			cursor.close();
		if(em!=null && em.isOpen())
			em.close();
			
		super.thisWindowClosing(evt);
	}
	
	
	
	
	/**
	 * Builds and runs the received-invoice query for every customer scope except import, then
	 * shows the received-VAT report and returns the SQL text.
	 */
	@SuppressWarnings({ "static-access", "unchecked" })
	
	private String pdvPrimljeneFaktureSviKomitenti(){
		String pdv="";
		String que=null;
		// Customer filter, start date, end date and work-unit filter are spliced into the SQL in
		// this order through String.format; the customer code and work unit are bound afterwards
		// as parameters ?1 and ?2.
		String komitent= generateFilterFromDialogKomitent();
		generateFilterFromDialogFirma();
		String pregled=generateFilterFromDialogPregled();
		String sort="";
		String radnajedinica="";
		
		// Only the detailed-by-RJ view sorts by work unit first here; "rj," is prepended to
		// "datpor" in the outer ORDER BY.
		if(generateFilterFromDialogPregled().equals("DETALJNOPORJ")){
			sort="rj,";
		}
		
		// The work-unit filter is keyed on the displayed name rather than on rj, which the RJ item
		// listener keeps in step with the text.
		if(textRadnaJedinica.getText()!=null && !textRadnaJedinica.getText().equals("")){
			radnajedinica = " AND a.oznrj = ?2";
		}
		
		// Joins the non-null input document types into a quoted list such as 'A','B', followed by
		// a trailing comma that is cut off below.
		for(int i=0;i<Porez.ulaznaDokumenta.length;i++){
			if(Porez.ulaznaDokumenta[i]!=null){
				pdv =pdv + "'" + Porez.ulaznaDokumenta[i]+ "',";
			}
		}
		// Subtypes to exclude from the received documents; documents with a NULL subtype are kept
		// by the OR in the query.
		String podtip = "'" + TipDokumentConfig.get().OTPREMNICA + "','" + TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA + "' , 'INTERNI', 'Kupac', 'POCETNO'";
		// Drops the trailing comma; if every entry of Porez.ulaznaDokumenta is null the string is
		// empty and substring throws StringIndexOutOfBoundsException.
		pdv = pdv.substring(0, pdv.length()-1);
		
		// The inner query yields one row per archived input document (rbrdok not -1) in the date
		// range, with base and tax sums per tax-group family from dtaksa excluding tip 'UK',
		// import taxes from taksakalkulacija where porezkoduvoza = 1, and 'nema' as rj when oznrj
		// is NULL; the outer SELECT exists so the VAT-right WHERE can use its aliases.
		que = String.format("SELECT * FROM "
				+ "(SELECT "
				+ "\ta.ozndokumenta, "
				+ "\ta.tip, "
				+ "\ta.podtip, "
				+ "\ta.datPrometa datpor, "
				+ "\ta.sfrkomitent, "
				+ "\ta.storno, "
				+ "\t(SELECT ka.rbroj FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
				+ "\t(SELECT ka.pdv FROM kalkulacija ka WHERE ka.iddok = a.iddok) as pdvkalk, "
				+ "\t(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), "
				+ "\t(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), "
				+ "\t(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), "
				+ "\t(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), "
				+ "\t(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), "
				+ "\t(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), "
				+ "\tk.naziv, "
				+ "\tk.grad, "
				+ "\tk.pib, "
				+ "\tk.srbija, "
				+ "\tk.zemljakomitenta, "
				+ "\tk.domacikomitent, "
				+ "\t(SELECT ka.iznos FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
				+ "\tk.obveznikpdv, "
				+ "\ta.iddok AS grupa, "
				+ "\t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
				+ "\t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
				+ "\t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
				+ "\t(SELECT t.osnovica FROM kalkulacija t WHERE a.iddok = t.iddok), "
				+ "\t(SELECT t.bezprava FROM kalkulacija t WHERE a.iddok = t.iddok), "
				+ "\t(SELECT t.oslobodjeno FROM kalkulacija t WHERE a.iddok = t.iddok), "
				+ "\ta.iznos, "
				+ "\t(SELECT p.str1 FROM opstidokument p WHERE a.iddok = p.iddok) as pdvodob, "
				+ "\t(SELECT p.str2 FROM opstidokument p WHERE a.iddok = p.iddok), "
			
				+ "\tCASE "
				+ "\t\tWHEN a.oznrj IS NULL THEN 'nema' "
				+ "\t\tELSE a.oznrj "
				+ "\tEND AS rj, "
				+ "\ta.oznOgranak,"
				+ "\tk.tip, "
				+ "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
				+ "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
				+ "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
				+ "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND NOT p.tip = 'UK'),"
				+ "\t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND NOT p.tip = 'UK') "
				
				+ "FROM "
				+ "\tdokument a, komitent k "
				+ "WHERE "
				+ "\ta.sfrkomitent = k.sfrkomitent AND "
				+ "\ta.tip IN (%s) AND "
				+ "\t(NOT a.podtip IN (%s) OR a.podtip IS NULL) AND "
				+ "\ta.arhiviran = 1 and not a.rbrdok = -1 "
				+ "\t%s AND "
				+ "\ta.datprometa >= '%s' "
				+ "\tAND a.datprometa <= '%s' "
				+ "\t%s ) as PDV   "
				+ " {where} "
				+ " ORDER BY\t%s datpor ",pdv,podtip,komitent,dfPocetniDatum.getVal(),dfKrajnjiDatum.getVal(),radnajedinica,sort);
		// The {where} token is not a format specifier, so it survives String.format and is
		// replaced here with the VAT-right clause or with nothing.
		que = que.replace("{where}", generateFilterFromDialogVrstaPDV());
		// A fresh entity manager is stored in em so Cancel, window close or the next run can close
		// it.
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que);
		// Must run after createNativeQuery and before execution; parameters are bound only if the
		// fragments actually contain ?1 or ?2.
		bindFilterParameters(q, komitent, radnajedinica);
		// With this EclipseLink hint getSingleResult returns a ScrollableCursor over the rows
		// instead of loading the full result list.
		q.setHint("eclipselink.cursor.scrollable", "True");
		cursor = (ScrollableCursor) q.getSingleResult();
		
		// The report receives the firm as the first bean and the work unit second when one is set;
		// if getFirma throws, the error is printed and the list may be empty.
		List<Object> data = new Vector<Object>();
		try {
			data.add(PzFirma.getFirma());
			if (rj != null){
				data.add(rj);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Report parameters: date texts as displayed, level, a title that is summary only for
		// ZBIRNO and detailed for every other view, and the view code as TIP.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("OD_DATUMA", dfPocetniDatum.getText());
		params.put("DO_DATUMA", dfKrajnjiDatum.getText());
		params.put("NIVO", generateFilterFromDialogFirma());
		if(pregled.equals("ZBIRNO")){
			params.put("naslov", "Pregled pdv-a u ulaznim dokumentima (zbirni pregled)");
		}else{
			params.put("naslov", "Pregled pdv-a u ulaznim dokumentima (detaljni pregled)");
		}
		params.put("TIP", pregled);
		
		
		// The data source reads rows from the open cursor, so the cursor cannot be closed before
		// the report is shown.
		PzDataSourceExtended datasource = new PzDataSourceExtended(data, cursor);
		datasource.setAdapter(
				!cbStari.isSelected() ?
					new AdapterUlazniPdv(false) :
					new AdapterUlazniPdvStari(false)
				);

		try {
			// Report errors are printed only; the cursor and entity manager stay open until the
			// next cleanup.
			PzReportManager.createAndShowReport(this,
					datasource,
					!cbStari.isSelected() ?
						"rs/evvinor/reports/compiled/pregled.pdv.ulaz.filter.jasper" :
						"rs/evvinor/reports/compiled/pregled.pdv.ulaz.jasper",
					params,
					"pregled_pdv_ulaz",
					PzReportManager.REPORT_TYPE_JASPER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the SQL text, which the caller does not use.
		return que;
		
	}
	/**
	 * Import variant for received invoices: uses a prepared query template from Porez filled with
	 * document types, excluded subtypes and dates, with no customer or work-unit filter and no
	 * bound parameters.
	 */
	private String pdvPrimljeneFaktureUvoz(){
		String pdv="";
		String que=null;
		generateFilterFromDialogKomitent();
		generateFilterFromDialogFirma();
		String pregled=generateFilterFromDialogPregled();
		// Same quoting as the inline loops, over the import document types.
		pdv=getStringFromArray(Porez.ulaznaDokumentaZaUvoz);
		String podtip = "'" + TipDokumentConfig.get().OTPREMNICA + "', 'INTERNI','Kupac','POCETNO'";
		// Template placeholders are consumed in order: document types, subtypes, start date, end
		// date.
		que=String.format(Porez.queuePrimljeneFaktureUvoz, pdv,podtip, dfPocetniDatum.getVal(),dfKrajnjiDatum.getVal());
		
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que);
		q.setHint("eclipselink.cursor.scrollable", "True");
		cursor = (ScrollableCursor) q.getSingleResult();
		
		List<Object> data = new Vector<Object>();
		try {
			data.add(PzFirma.getFirma());
			if (rj != null){
				data.add(rj);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("OD_DATUMA", dfPocetniDatum.getText());
		params.put("DO_DATUMA", dfKrajnjiDatum.getText());
		params.put("NIVO", generateFilterFromDialogFirma());
		if(pregled.equals("ZBIRNO")){
			params.put("naslov", "Pregled PDV-a u ulaznim dokumentima (zbirni pregled)");
		}else{
			params.put("naslov", "Pregled PDV-a u ulaznim dokumentima (detaljni pregled)");
		}
		params.put("TIP", pregled);
		
		PzDataSourceExtended datasource = new PzDataSourceExtended(data, cursor);
		// Import always uses the older adapter in import mode (true) and the import report,
		// regardless of "Stari format".
		datasource.setAdapter(new AdapterUlazniPdvStari(true));

		try {
			PzReportManager.createAndShowReport(this,
					datasource,
					"rs/evvinor/reports/compiled/pregled.pdv.ulaz.uvoz.jasper",
					params,
					"pregled_pdv_ulaz_uvoz",
					PzReportManager.REPORT_TYPE_JASPER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return que;
		
		
	}
	/**
	 * Builds and runs the issued-invoice query from a template in Porez whose {tokens} are
	 * replaced one by one, then shows the issued-VAT report.
	 */
	private String pdvIzdateFaktureSve(){
		String pdv="";
		String que=null;
		String komitent= generateFilterFromDialogKomitent();
		generateFilterFromDialogFirma();
		String pregled=generateFilterFromDialogPregled();
		String sort="";
		String pregl="";
		String radnajedinica="";
		// Both RJ views sort by work unit and use the RJ detail report; the other two views use
		// the plain issued-invoice report unsorted by unit.
		if(!generateFilterFromDialogPregled().equals("DETALJNOPORJ") && !generateFilterFromDialogPregled().equals("ZBIRNOPORJ")){
			sort="";
			pregl="rs/evvinor/reports/compiled/pregled.pdv.izlazne.fakture.jasper";
		}else{
			sort="rj,";
			pregl="rs/evvinor/reports/compiled/pregled.pdv.izlazne.fakture.detaljno.rj.jasper";
		}
		if(textRadnaJedinica.getText()!=null && !textRadnaJedinica.getText().equals("")){
			radnajedinica = " AND a.oznrj = ?2";
		}else{
			radnajedinica ="";
		}
		// Same quoted list for output document types; an array with only nulls makes the substring
		// below throw.
		for (int i = 0; i < Porez.izlaznaDokumenta.length; i++) {
			if(Porez.izlaznaDokumenta[i]!=null){
				pdv =pdv + "'" + Porez.izlaznaDokumenta[i]+ "',";
			}
		}
		pdv = pdv.substring(0, pdv.length()-1);
		// String.replace substitutes every occurrence of each token; {komitent} and
		// {radnajedinica} may become "", removing those filters.
		que=Porez.queueIzdateFakture.replace("{dokumenta}", pdv);
		que=que.replace("{komitent}", komitent);
		que=que.replace("{pocetnidatum}", dfPocetniDatum.getVal().toString());
		que=que.replace("{krajnjidatum}", dfKrajnjiDatum.getVal().toString());
		que=que.replace("{radnajedinica}", radnajedinica);
		que=que.replace("{sort}",sort);
		
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que);
		// Binds ?1 for a specific customer and ?2 for the work unit when those fragments were
		// inserted.
		bindFilterParameters(q, komitent, radnajedinica);
		q.setHint("eclipselink.cursor.scrollable", "True");
		cursor = (ScrollableCursor) q.getSingleResult();
		
		List<Object> data = new Vector<Object>();
		try {
			data.add(PzFirma.getFirma());
			if (rj != null){
				data.add(rj);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("OD_DATUMA", dfPocetniDatum.getText());
		params.put("DO_DATUMA", dfKrajnjiDatum.getText());
		// OGRANICENJE carries the label of the selected customer option so the report can state
		// the scope.
		params.put("OGRANICENJE", getSelectedFilterText());
		params.put("NIVO", generateFilterFromDialogFirma());
		if(pregled.equals("ZBIRNO")){
			params.put("naslov", "Pregled PDV-a u izdatim fakturama (zbirni pregled)");
		}else{
			params.put("naslov", "Pregled PDV-a u izdatim fakturama (detaljni pregled)");
		}
		params.put("TIP", pregled);
		
		PzDataSourceExtended datasource = new PzDataSourceExtended(data, cursor);
		datasource.setAdapter(new AdapterIzlazniPDV());

		try {
			PzReportManager.createAndShowReport(this,
					datasource,
					pregl,
					params,
					"pregled_pdv_izlaz",
					PzReportManager.REPORT_TYPE_JASPER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return que;
	}
	
	/**
	 * Builds and runs the given-advance query: one row per archived advance document joined to its
	 * general document and customer, with tax sums per group, then shows it with the advance
	 * adapter.
	 */
	@SuppressWarnings("unchecked")
	private String pdvDatiAvansi(){
		String pdv="";
		String que=null;
		String komitent= generateFilterFromDialogKomitent();
		generateFilterFromDialogFirma();
		String pregled=generateFilterFromDialogPregled();
		
		// Quoted list of given-advance document types; empty or all-null arrays make the substring
		// below throw.
		for (int i = 0; i < Porez.izdatiAvansi.length; i++) {
			if(Porez.izdatiAvansi[i]!=null){
				pdv =pdv + "'" + Porez.izdatiAvansi[i]+ "',";
			}
		}
		pdv = pdv.substring(0, pdv.length()-1);
		// Arguments fill document types, customer filter, start date and end date; this query has
		// no outer SELECT, so the VAT-right clause is appended directly to the WHERE as " AND
		// str3=...".
		que = String.format("SELECT "
				+ "a.ozndokumenta, "
				+ "a.tip, "
				+ "a.podtip, "
				+ "a.datum, "
				+ "a.sfrkomitent, "
				+ "a.storno, "
				+ "od.iznosbezporeza, "
				+ "od.str3, "
				+ "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1')), "
				+ "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2')), "
				+ "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3')), "
				+ "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1' OR p.ozntargr = 'S1')), "
				+ "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2')), "
				+ "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3')), "
				+ "k.naziv, "
				+ "k.grad, "
				+ "k.pib, "
				+ "k.srbija, "
				+ "k.zemljakomitenta, "
				+ "k.domacikomitent, "
				+ "od.iznossaporezom, "
				+ "k.obveznikpdv, "
				+ "a.oznrj, "
				+ "a.oznOgranak, "
				+ "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1') "
				+"FROM dokument a, opstidokument od, komitent k "
				+"WHERE a.sfrkomitent = k.sfrkomitent " 
				+"AND a.tip IN (%s) "
				+"AND (NOT a.podtip = 'POCETNO' OR a.podtip IS NULL) "
				+"AND od.iddok = a.iddok "
				+"AND a.arhiviran = 1 "
				+"%s "
				+"AND a.datum >= '%s' "
				+"AND a.datum <= '%s' "
				+ " {where} "
				+"ORDER BY a.datum",pdv,komitent,dfPocetniDatum.getVal(),dfKrajnjiDatum.getVal());
		// For given advances generateFilterFromDialogVrstaPDV takes its AND branch, matching this
		// single-level query.
		que = que.replace("{where}", generateFilterFromDialogVrstaPDV());
		
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que);
		// No work-unit fragment exists here, so "" is passed and only the customer parameter can
		// be bound.
		bindFilterParameters(q, komitent, "");
		q.setHint("eclipselink.cursor.scrollable", "True");
		cursor = (ScrollableCursor) q.getSingleResult();
		
		List<Object> data = new Vector<Object>();
		try {
			data.add(PzFirma.getFirma());
			if (rj != null){
				data.add(rj);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("OD_DATUMA", dfPocetniDatum.getText());
		params.put("DO_DATUMA", dfKrajnjiDatum.getText());
		params.put("NIVO", generateFilterFromDialogFirma());
		if(pregled.equals("ZBIRNO")){
			params.put("naslov", "Pregled PDV-a u datim avansima (zbirni pregled)");
		}else{
			params.put("naslov", "Pregled PDV-a u datim avansima (detaljni pregled)");
		}
		params.put("TIP", pregled);
		
		
		
		PzDataSourceExtended datasource = new PzDataSourceExtended(data, cursor);
		// The advance adapters feed the same compiled received-VAT reports used for input
		// invoices, chosen by "Stari format".
		datasource.setAdapter(
				!cbStari.isSelected() ?
						new AdapterDatAvans() :
						new AdapterDatAvansStari()
				);

		try {
			PzReportManager.createAndShowReport(this,
					datasource,
					!cbStari.isSelected() ?
						"rs/evvinor/reports/compiled/pregled.pdv.ulaz.filter.jasper" :
						"rs/evvinor/reports/compiled/pregled.pdv.ulaz.jasper",
					params,
					"pregled_pdv_dat_avans",
					PzReportManager.REPORT_TYPE_JASPER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return que;
	}
	/**
	 * Builds and runs the received-advance query ordered by domacikomitent, then shows it through
	 * the issued-invoice report with the received-advance adapter.
	 */
	@SuppressWarnings({ "static-access", "unchecked" })
	
	private String pdvPrimljeniAvansi(){
		String pdv="";
		String pdv1="";
		String que=null;
		String komitent= generateFilterFromDialogKomitent();
		generateFilterFromDialogFirma();
		String pregled=generateFilterFromDialogPregled();
		
		// Quoted list of received-advance types fills the a.tip IN clause; the given-advance list
		// built next goes to String.format after the four consumed arguments.
		for (int i = 0; i < Porez.primljeniAvansi.length; i++) {
			if(Porez.primljeniAvansi[i]!=null){
				pdv =pdv + "'" + Porez.primljeniAvansi[i]+ "',";
			}
		}
		pdv = pdv.substring(0, pdv.length()-1);
		for (int i = 0; i < Porez.izdatiAvansi.length; i++) {
			if(Porez.izdatiAvansi[i]!=null){
				pdv1 =pdv1 + "'" + Porez.izdatiAvansi[i]+ "',";
			}
		}
		pdv1 = pdv1.substring(0, pdv1.length()-1);
		// Only the first four arguments match %s specifiers: document types, customer filter,
		// start date and end date.
		que=String.format("SELECT "
				+ "a.ozndokumenta, "
				+ "a.tip, "
				+ "a.podtip, "
				+ "a.datprometa, "
				+ "a.sfrkomitent, "
				+ "a.storno, "
				+ "od.iznossaporezom, "
				+ "od.iznosbezporeza,"
				+ "(select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' OR p.ozntargr = 'T11'  or p.ozntargr = 'U1')), "
				+ "(select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')), "
				+ "(select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' OR p.ozntargr = 'T11'  or p.ozntargr = 'U1')), "
				+ "(select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')), "
				+ "k.naziv, "
				+ "k.grad, "
				+ "k.pib, "
				+ "k.srbija, "
				+ "k.zemljakomitenta, "
				+ "k.domacikomitent, "
				+ "od.str3, "
				+ "a.oznrj, "
				+ "a.oznOgranak,"
				+ "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1') "
				+ " FROM dokument a, opstidokument od, komitent k "
				+ "WHERE a.iddok = od.iddok "
				+ "AND a.sfrkomitent = k.sfrkomitent "
				+ "AND a.tip in (%s) "
				+ "AND (NOT a.podtip = 'POCETNO' OR a.podtip IS NULL) "
				+ "AND a.arhiviran = 1 "
				+ "%s "
				+ "AND a.datprometa >= '%s' "
				+ "AND a.datprometa <= '%s' "
				+ "ORDER BY k.domacikomitent", pdv,komitent,dfPocetniDatum.getVal(),dfKrajnjiDatum.getVal(),pdv1,komitent,dfPocetniDatum.getVal(),dfKrajnjiDatum.getVal());
		
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que);
		// Only the customer parameter can apply; this query has no work-unit filter.
		bindFilterParameters(q, komitent, "");
		q.setHint("eclipselink.cursor.scrollable", "True");
		cursor = (ScrollableCursor) q.getSingleResult();
		
		List<Object> data = new Vector<Object>();
		try {
			data.add(PzFirma.getFirma());
			if (rj != null){
				data.add(rj);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("OD_DATUMA", dfPocetniDatum.getText());
		params.put("DO_DATUMA", dfKrajnjiDatum.getText());
		params.put("NIVO", generateFilterFromDialogFirma());
		if(pregled.equals("ZBIRNO")){
			params.put("naslov", "Pregled PDV-a u primljenim avansima (zbirni pregled)");
		}else{
			params.put("naslov", "Pregled PDV-a u primljenim avansima (detaljni pregled)");
		}
		params.put("TIP", pregled);
		
		PzDataSourceExtended datasource = new PzDataSourceExtended(data, cursor);
		datasource.setAdapter(new AdapterPrimljenAvans());

		try {
			PzReportManager.createAndShowReport(this,
					datasource,
					"rs/evvinor/reports/compiled/pregled.pdv.izlazne.fakture.jasper",
					params,
					"pregled_pdv_primljeni_avans",
					PzReportManager.REPORT_TYPE_JASPER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return que;
	}
	
	/**
	 * Binds positional parameters by scanning the fragments for their markers: ?1 gets the lookup
	 * field text and ?2 gets rj's mark, so rj must be non-null whenever the work-unit fragment was
	 * added.
	 */
	private void bindFilterParameters(Query q, String komitent, String radnajedinica) {
		if (komitent != null && komitent.indexOf("?1") >= 0) {
			q.setParameter(1, String.valueOf(textKomitent.getText()));
		}
		if (radnajedinica != null && radnajedinica.indexOf("?2") >= 0) {
			q.setParameter(2, rj.getId().getOznRj());
		}
	}
	
	/**
	 * Example: {"A", null, "B"} becomes "'A','B'"; an empty or all-null array leaves "" and
	 * substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	private String getStringFromArray(String[] array) {
		String result = "";
		for (int i = 0; i < array.length; i++) {
			if (array[i] != null) {
				result = result + "'" + array[i] + "',";
			}
		}
		result = result.substring(0, result.length() - 1);
		return result;
	}
	
	/**
	 * Returns the label of the first selected customer option in this order, or "" when none is
	 * selected; used as the OGRANICENJE report parameter.
	 */
	private String getSelectedFilterText() {
		if (rbSviDomaciKomitenti.isSelected()) {
			return rbSviDomaciKomitenti.getText();
		} else if (rbInoKomitenti.isSelected()) {
			return rbInoKomitenti.getText();
		} else if (rbKonkretanKomitent.isSelected()) {
			return rbKonkretanKomitent.getText();
		} else if (rbSamoIzSrbije.isSelected()) {
			return rbSamoIzSrbije.getText();
		} else if (rbSamoSaKosova.isSelected()) {
			return rbSamoSaKosova.getText();
		} else if (rbUvozUKompletu.isSelected()) {
			return rbUvozUKompletu.getText();
		} else if (rbSviKomitenti.isSelected()) {
			return rbSviKomitenti.getText();
		}
		return "";
	}

}
