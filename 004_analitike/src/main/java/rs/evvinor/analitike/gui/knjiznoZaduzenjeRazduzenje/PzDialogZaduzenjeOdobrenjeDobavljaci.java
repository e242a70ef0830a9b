/*
 * Collects and saves a supplier debit or credit note that refers to one archived calculation of a
 * chosen business partner. Session parameters choose the kind of note, new or edit mode, and the
 * table that receives the row. The partner and calculation lookups report back through setEntity,
 * which fills komitent and k and sets the VAT controls. Pressing Kraj checks the amounts and
 * taxes, then inserts, numbers, links and archives the document in one transaction and shows its
 * report. Closing the window any other way either offers to keep a new document as a draft or
 * writes edits back to the selected row, with two flags keeping that from running twice.
 */
package rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.ZaduzenjeOdobrenje;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.event.PzButtonPanelSelectionListener;
import rs.evvinor.swing.event.PzEntityChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextArea;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

 public class PzDialogZaduzenjeOdobrenjeDobavljaci extends PzDialogInsert {

	private JPanel contentPanel;
	private PzPanelHeader pzPanelHeader;
	/**
	 * Kind of note from the session; a case-insensitive match with "Zaduzenje" picks the debit
	 * texts in the header, any other value picks the credit texts.
	 */
	private String parameter;
	/**
	 * True when an existing document is being edited; it is unboxed in the constructor, so the
	 * session must hold a non-null "update".
	 */
	private Boolean izmena;
	/**
	 * Table that receives the saved or drafted document row; insert, removal and update of its
	 * selected row all go through it.
	 */
	private PzTable tableDialogZaduzenje;
	private PzPanel pzPanel;
	private JLabel lblDatumIzrade;
	private JLabel lblifraKomitenta;
	private PzDateField txtDatum;
	private PzTextField txtSfrKomitenta;
	private PzTextField txtOznDokumenta;
	private PzDoubleField txtIznos;
	private PzDoubleField txtPlaceno;
	private PzDoubleField txtZaUplatu;
	private JLabel lblOznakaDokumenta;
	private JLabel lblIznosDokumenta;
	private JLabel lblDoSadaNaplaeno;
	private JLabel lblOstajeZaUlatu;
	private PzDoubleField txtIznosSaPDV;
	private JLabel lblIznosDokumentasa;
	private PzFieldIndikator indSfrKomitenta;
	private PzFieldIndikator indOznDokumenta;
	private PzFieldIndikator indIznosSaPDV;
	private PzTextField txtNazivKomitenta;
	private PzPanel pzPanelPorez;
	private JScrollPane scrollPane;
	private PzTablePorez pzTablePorez;
	private JRadioButton rdbtnSaPravomNa;
	private JRadioButton rdbtnBezPravaNa;
	private JRadioButton rdbtnOslobodjenoPoreza;
	private JLabel lblObraunato;
	private PzDoubleField txtObracunato;
	private PzPanel pnlKomentar;
	private JScrollPane scrollPane_1;
	private PzTextArea pzTextArea;
	/**
	 * Set only after a successful archive, so the closing handler does not offer a draft for a
	 * document already archived.
	 */
	private boolean markerArhiviraj;
	/**
	 * Document being built or edited; created blank for new documents, taken from the session in
	 * onUpdate, and created on save if still null.
	 */
	private ZaduzenjeOdobrenje zaduzenjeOdobrenjeDobavljaci;
	private PzTable tableDialogSadrzaj;
	/**
	 * Snapshot of the tax table rows, taken just before the tax entries are copied into the
	 * document.
	 */
	private IndirectList lista;
	private Taksaopstidokument taksaO;
	/**
	 * Partner chosen in the lookup; a non-zero domestic flag together with a non-zero VAT-payer
	 * flag marks the partner whose notes need the tax table.
	 */
	private Komitent komitent;
	/**
	 * Calculation the note refers to, set by setEntity or onUpdate; its id and designation are
	 * copied into the document on save.
	 */
	private Kalkulacija k;
	private PzButton okButton;
	private PzButton cancelButton;
	/**
	 * Set once the closing logic has run, so a repeated close event skips the draft and update
	 * steps.
	 */
	private boolean markerDialogClose;


	
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Opens the dialog standalone through the no-argument constructor, which builds the GUI at
		// once; init still reads the session there.
		try {
			PzDialogZaduzenjeOdobrenjeDobavljaci dialog = new PzDialogZaduzenjeOdobrenjeDobavljaci();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init(){
		// Must run before the header is built, since the title branch calls equalsIgnoreCase on
		// parameter and would throw on a null.
		parameter=(String)getSession().getParameter("parameter");
		izmena=(Boolean)  getSession().getParameter("update");
		tableDialogZaduzenje=(PzTable) getSession().getParameter("tableDialogZaduzenje");
	}

	public PzDialogZaduzenjeOdobrenjeDobavljaci() {
		initGUI();
	}
	
	public PzDialogZaduzenjeOdobrenjeDobavljaci(PzDialog diag) {
		super(diag);
		// In edit mode the document stays null here; onUpdate later takes it from the session.
		izmena=(Boolean)  getSession().getParameter("update");
		markerArhiviraj=false;
		if(!izmena)
			zaduzenjeOdobrenjeDobavljaci=new ZaduzenjeOdobrenje();		
		tableDialogSadrzaj = (PzTable) getSession().getParameter("tableDialogSadrzaj");		
		setFirstComponentInFocus(txtDatum);
}

	protected void initGUI() {
		try {
			setBounds(100, 100, 804, 543);
			getContentPane().setLayout(new BorderLayout());
			{
				contentPanel = new JPanel();
				contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
				getContentPane().add(contentPanel, BorderLayout.CENTER);
				contentPanel.setLayout(new BorderLayout(0, 0));
				{
					init();
					pzPanelHeader = new PzPanelHeader();
					contentPanel.add(pzPanelHeader, BorderLayout.NORTH);
					if(parameter.equalsIgnoreCase("Zaduzenje")){
						pzPanelHeader.setTitle("Formiranje knjižnog zaduženja dobavljača");
						setTitle("Knjižno zaduženje");
					}
					else{
						pzPanelHeader.setTitle("Formiranje knjižnog odobrenja dobavljača");
						setTitle("Knjižno odobrenje");
					}
				}
				{
					pzPanel = new PzPanel();
					contentPanel.add(pzPanel, BorderLayout.CENTER);
					GridBagLayout gbl_pzPanel = new GridBagLayout();
					gbl_pzPanel.columnWidths = new int[]{419, 420, 0};
					gbl_pzPanel.rowHeights = new int[]{332, 37, 108, 0};
					gbl_pzPanel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
					gbl_pzPanel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
					pzPanel.setLayout(gbl_pzPanel);
					{
						pnlPodaci = new PzPanel();
						GridBagConstraints gbc_pnlPodaci = new GridBagConstraints();
						gbc_pnlPodaci.gridheight = 2;
						gbc_pnlPodaci.fill = GridBagConstraints.BOTH;
						gbc_pnlPodaci.insets = new Insets(0, 0, 5, 5);
						gbc_pnlPodaci.gridx = 0;
						gbc_pnlPodaci.gridy = 0;
						pzPanel.add(pnlPodaci, gbc_pnlPodaci);
						// Absolute positioning: every child of this panel is placed by setBounds,
						// so moving a field means changing its coordinates by hand.
						pnlPodaci.setLayout(null);
						{
							lblDatumIzrade = new JLabel("Datum izrade:");
							lblDatumIzrade.setBounds(10, 10, 67, 14);
							pnlPodaci.add(lblDatumIzrade);
						}
						{
							lblifraKomitenta = new JLabel("Šifra komitenta:");
							lblifraKomitenta.setBounds(10, 40, 76, 14);
							pnlPodaci.add(lblifraKomitenta);
						}
						{
							txtDatum = new PzDateField();
							txtDatum.setBounds(107, 3, 96, 25);
							pnlPodaci.add(txtDatum);
						}
						{
							txtSfrKomitenta = new PzTextField();
							txtSfrKomitenta.setBounds(107, 33, 96, 25);
							pnlPodaci.add(txtSfrKomitenta);
							// Lookup field for partners; setEntity writes the chosen code back
							// into the component it receives and fills the name field next to it.
							txtSfrKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
						}
						{
							txtOznDokumenta = new PzTextField();
							txtOznDokumenta.setBounds(107, 63, 152, 25);
							pnlPodaci.add(txtOznDokumenta);
							// Resolves the typed designation to a calculation of the partner
							// chosen at that moment.
							txtOznDokumenta.setEntityChecker(new PzEntityChecker() {

								@Override
								public PzEntity getEntity() {
									List<String> podTipovi = new ArrayList<String>();
									podTipovi.add(TipDokumentConfig.get()
											.PODTIP_KALKULACIJA_OTPREMNICA);
									podTipovi.add(TipDokumentConfig.get()
											.PODTIP_KALKULACIJA_PRENOSNICA);
									// Only archived, non-cancelled calculations count; the podTip
									// IS NULL branch keeps rows with no subtype, which NOT IN
									// alone would drop because a comparison with NULL is not true.
									String query = "SELECT k FROM Kalkulacija k WHERE "
											+ "k.arhiviran = 1 AND "
											+ "k.storno = 0 AND "
											+ "(k.podTip NOT IN :podTipovi "
											+ "OR k.podTip IS NULL) AND "
											+ "k.oznDokumenta= :oznDok AND k.komitent.sfrKomitent= :sfrKomitent";

									EntityManager em = PzEntityManager.getEm();
									Kalkulacija kfind = null;
									try {
										Query q = em.createQuery(query).setParameter("oznDok",
												txtOznDokumenta.getVal())
												.setParameter("podTipovi", podTipovi)
												.setParameter("sfrKomitent", komitent.getSfrKomitent());
										// getSingleResult throws when no row or more than one row
										// matches; that exception, like the one from a null
										// komitent before any partner is chosen, makes the checker
										// return null.
										kfind = (Kalkulacija) q.getSingleResult();
									} catch (Exception e) {

										return null;
									} finally {
										// The entity manager is opened per check and closed here,
										// also on the early return.
										em.clear();
										em.close();
									}
									return kfind;
								}
							});
							txtOznDokumenta.setFKField(Kalkulacija.class, PzDialogIzborDokumenata.class, true, null);
						}
						{
							txtIznos = new PzDoubleField();
							txtIznos.setBounds(107, 93, 96, 25);
							pnlPodaci.add(txtIznos);
							
							// The three amount fields are display only; setEntity and onUpdate
							// fill them from the calculation.
							txtIznos.setEditable(false);
							txtIznos.setFocusable(false);
						}
						{
							txtPlaceno = new PzDoubleField();
							txtPlaceno.setBounds(107, 124, 96, 25);
							pnlPodaci.add(txtPlaceno);
							
							txtPlaceno.setEditable(false);
							txtPlaceno.setFocusable(false);
						}
						{
							txtZaUplatu = new PzDoubleField();
							txtZaUplatu.setBounds(107, 156, 96, 25);
							pnlPodaci.add(txtZaUplatu);
							
							txtZaUplatu.setEditable(false);
							txtZaUplatu.setFocusable(false);
						}
						{
							lblOznakaDokumenta = new JLabel("Oznaka dokumenta:");
							lblOznakaDokumenta.setBounds(10, 70, 96, 14);
							pnlPodaci.add(lblOznakaDokumenta);
						}
						{
							lblIznosDokumenta = new JLabel("Iznos dokumenta:");
							lblIznosDokumenta.setBounds(10, 100, 86, 14);
							pnlPodaci.add(lblIznosDokumenta);
						}
						{
							lblDoSadaNaplaeno = new JLabel("Do sada naplaćeno:");
							lblDoSadaNaplaeno.setBounds(10, 131, 95, 14);
							pnlPodaci.add(lblDoSadaNaplaeno);
						}
						{
							lblOstajeZaUlatu = new JLabel("Ostaje za uplatu:");
							lblOstajeZaUlatu.setBounds(10, 163, 83, 14);
							pnlPodaci.add(lblOstajeZaUlatu);
						}
						{
							txtIznosSaPDV = new PzDoubleField();
							txtIznosSaPDV.setBounds(161, 187, 98, 25);
							pnlPodaci.add(txtIznosSaPDV);
							txtIznosSaPDV.setVerifyInput(true);
							// Reads komitent once one is chosen. For a domestic VAT payer, the tax
							// table becomes the first component in focus.
							txtIznosSaPDV.addFocusListener(new FocusListener() {
								@Override
								public void focusLost(FocusEvent e) {
									if (komitent != null && komitent.getDomaciKomitent() != 0 && komitent.getObveznikPDV() != 0)
										setFirstComponentInFocus(pzTablePorez);
								}
								@Override
								public void focusGained(FocusEvent e) {
								}
							});
						}
						{
							lblIznosDokumentasa = new JLabel("Iznos dokumenta (sa PDV-om):");
							lblIznosDokumentasa.setBounds(10, 192, 148, 14);
							pnlPodaci.add(lblIznosDokumentasa);
						}
						{							
							indSfrKomitenta=new PzFieldIndikator();
							indSfrKomitenta.setBounds(205, 39, 16, 16);
							pnlPodaci.add(indSfrKomitenta);
							txtSfrKomitenta.setStateIndikator(indSfrKomitenta);
						}
						{
							indOznDokumenta=new PzFieldIndikator();
							indOznDokumenta.setBounds(262, 69, 16, 16);
							pnlPodaci.add(indOznDokumenta);
							txtOznDokumenta.setStateIndikator(indOznDokumenta);
						}
						{
							indIznosSaPDV=new PzFieldIndikator();	
							indIznosSaPDV.setBounds(262, 193, 16, 16);
							pnlPodaci.add(indIznosSaPDV);
							txtIznosSaPDV.setStateIndikator(indIznosSaPDV);
						}
						{
							txtNazivKomitenta = new PzTextField();
							txtNazivKomitenta.setBounds(224, 33, 190, 25);
							pnlPodaci.add(txtNazivKomitenta);
							txtNazivKomitenta.setEnabled(false);
							txtNazivKomitenta.setFocusable(false);
						}
						{
							lblNijeObveznikPDV = new JLabel("Nije obveznik PDV-a");
							pnlPodaci.add(lblNijeObveznikPDV);
							lblNijeObveznikPDV.setForeground(new Color(165, 42, 42));
							lblNijeObveznikPDV.setBackground(new Color(255, 255, 255));
							lblNijeObveznikPDV.setFont(new Font("Tahoma", Font.BOLD, 14));
							// Occupies the same area as the radio button panel and is shown
							// instead of it when the partner is foreign or not a VAT payer.
							lblNijeObveznikPDV.setBounds(12, 227, 270, 37);
							lblNijeObveznikPDV.setVisible(false);
						}
						{
							pzButtonPanel = new PzButtonPanel();
							pzButtonPanel.setBounds(0, 223, 281, 82);
							pnlPodaci.add(pzButtonPanel);
							pzButtonPanel.setLayout(null);
							// The listener disables the tax table whenever the exempt option is
							// chosen.
							pzButtonPanel.setSelectionListener(getSelectionListener());
							{
								rdbtnOslobodjenoPoreza = new JRadioButton("Oslobođeno poreza");
								rdbtnOslobodjenoPoreza.setBounds(6, 47, 277, 17);
								pzButtonPanel.add(rdbtnOslobodjenoPoreza);
								// This command is matched case-insensitively against "OSLOBODJENO"
								// in the selection listener; with another value the tax table
								// would stay enabled for exempt documents.
								rdbtnOslobodjenoPoreza.setActionCommand("oslobodjeno");
							}
								
							rdbtnSaPravomNa = new JRadioButton(
									"Sa pravom na odbitak PDV-a");
							rdbtnSaPravomNa.setBounds(6, 7, 277, 17);
							pzButtonPanel.add(rdbtnSaPravomNa);
							// Default choice until a partner or calculation selects another.
							rdbtnSaPravomNa.setSelected(true);
							rdbtnSaPravomNa.setActionCommand("sa_pravom");
							
							rdbtnBezPravaNa = new JRadioButton("Bez prava na odbitak");
							rdbtnBezPravaNa.setBounds(6, 27, 277, 17);
							pzButtonPanel.add(rdbtnBezPravaNa);
							rdbtnBezPravaNa.setActionCommand("bez_prava");
						}
						
					}
				}
				{
					pzPanelPorez = new PzPanel();
					GridBagConstraints gbc_pzPanelPorez = new GridBagConstraints();
					gbc_pzPanelPorez.fill = GridBagConstraints.BOTH;
					gbc_pzPanelPorez.insets = new Insets(0, 0, 5, 0);
					gbc_pzPanelPorez.gridx = 1;
					gbc_pzPanelPorez.gridy = 0;
					pzPanel.add(pzPanelPorez, gbc_pzPanelPorez);
					pzPanelPorez.setLayout(null);
					{
						scrollPane = new JScrollPane();
						scrollPane.setBounds(0, 0, 410, 286);
						pzPanelPorez.add(scrollPane);
						{
							pzTablePorez = new PzTablePorez(Taksaopstidokument.class,PzDialogPorez.class, true);
							scrollPane.setViewportView(pzTablePorez);
						}
					}
					{
						lblObraunato = new JLabel("Obračunato:");
						lblObraunato.setBounds(10, 304, 74, 14);
						pzPanelPorez.add(lblObraunato);
					}
					{
						// Read-only value derived from the tax table. For documents that are not
						// exempt it is compared with the entered amount on save.
						txtObracunato = pzTablePorez.createExpresionField("$2$+$3$");
						txtObracunato.setBounds(84, 297, 146, 25);
						pzPanelPorez.add(txtObracunato);
						
						txtObracunato.setEditable(false);
						txtObracunato.setFocusable(false);
					}
					pzTablePorez.init();
				
				}
				{
					pnlKomentar = new PzPanel();
					pnlKomentar.setBorder(new TitledBorder(null, "Komentar", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					GridBagConstraints gbc_pnlKomentar = new GridBagConstraints();
					gbc_pnlKomentar.fill = GridBagConstraints.BOTH;
					gbc_pnlKomentar.gridwidth = 2;
					gbc_pnlKomentar.gridx = 0;
					gbc_pnlKomentar.gridy = 2;
					pzPanel.add(pnlKomentar, gbc_pnlKomentar);
					pnlKomentar.setLayout(new BorderLayout(0, 0));
					{
						scrollPane_1 = new JScrollPane();
						pnlKomentar.add(scrollPane_1);
						{
							pzTextArea = new PzTextArea();
							scrollPane_1.setViewportView(pzTextArea);
						}
					}
				}
				{
					JPanel buttonPane = new JPanel();
					buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
					contentPanel.add(buttonPane, BorderLayout.SOUTH);
					{
						okButton = new PzButton("Dodaj");
						okButton.setIcon(new ImageIcon(PzDialogZaduzenjeOdobrenjeDobavljaci.class.getResource("/rs/evvinor/analitike/resource/img/check.png")));
						okButton.setAlignmentX(Component.CENTER_ALIGNMENT);
						// Command "insert" runs the full check and archive path in
						// actionPerformed; as the root pane's default button, Enter triggers it
						// too.
						okButton.addActionListener(this);
						okButton.setActionCommand("insert");
						buttonPane.add(okButton);
						getRootPane().setDefaultButton(okButton);
						// Replaces the constructor text, so the button reads Kraj.
						okButton.setText("Kraj");
					}
					{
						cancelButton = new PzButton("Nazad");
						cancelButton.setIcon(new ImageIcon(PzDialogZaduzenjeOdobrenjeDobavljaci.class.getResource("/rs/evvinor/analitike/resource/img/forbidden.png")));
						cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);
						cancelButton.addActionListener(this);
						cancelButton.setActionCommand("nazad");
						buttonPane.add(cancelButton);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
		// Every source is cast to PzButton, since only the two buttons register this dialog as
		// their listener.
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		if (actionCommand.equalsIgnoreCase("nazad")) {
		dispose();
		}
		if (actionCommand.equalsIgnoreCase("insert")) {
		// Zero and negative totals are both rejected.
		if(txtIznosSaPDV.getVal() <= new Double(0)){
			PzSwingUtility.showErrorMessage(this,
					"Iznos dokumenta ne može biti 0.");
			return;
		}
		if(!rdbtnOslobodjenoPoreza.isSelected()) {
			// For a domestic VAT payer on a taxable document, the entered total must equal the
			// computed one exactly as doubles; for instance 1200.00 entered against 1199.99
			// computed stops the save.
			if(txtIznosSaPDV.getVal().doubleValue() != txtObracunato.getVal().doubleValue())
				if(komitent.getDomaciKomitent() != 0 && komitent.getObveznikPDV() != 0) {
					PzSwingUtility.showErrorMessage(this,
							"Iznos dokumenta se NE slaže sa obračunatim iznosom.");
					return;
				}
						}
		// An exempt document may not keep tax rows.
		if(rdbtnOslobodjenoPoreza.isSelected() && pzTablePorez.getPorezi().size()>0){
			PzSwingUtility.showErrorMessage(this,
					"Morate ukloniti PDV.");
					return;
			}
		// A domestic VAT payer with a taxable document needs at least one tax row; the snapshot
		// taken here is what the loop inside the transaction copies.
		if(komitent.getDomaciKomitent() != 0 && komitent.getObveznikPDV() != 0)
			if(!rdbtnOslobodjenoPoreza.isSelected()){
				lista=new IndirectList();
				lista.addAll(pzTablePorez.getPorezi());
				if(lista.size() == 0){
					PzSwingUtility.showErrorMessage(this,
							"Morate uneti PDV.");
					return;
				}
			}

				// Created here if neither the constructor nor onUpdate set it.
				if(zaduzenjeOdobrenjeDobavljaci==null) {
					zaduzenjeOdobrenjeDobavljaci=new ZaduzenjeOdobrenje();
				}
				//tip
				if(parameter.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE)){
					zaduzenjeOdobrenjeDobavljaci.setTip(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA);
				}
				else
					zaduzenjeOdobrenjeDobavljaci.setTip(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA);

				//oznaka komitenta (knjizno odobrenje dobavljaci)
				zaduzenjeOdobrenjeDobavljaci.setOznKomitenta(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_DOBAVLJACI);
				//datum
				zaduzenjeOdobrenjeDobavljaci.setDatum(txtDatum.getVal());
				//komitent
				zaduzenjeOdobrenjeDobavljaci.setKomitent(komitent);

				// Insert, numbering, original/cancel linking and archiving share this one
				// transaction, so a failure in any step rolls back all of them.
				EntityManager ema = PzEntityManager.getEm();
				try {
					ema.getTransaction().begin();
					// The row is added to the table before the remaining fields are set; the catch
					// block removes it again on failure.
					tableDialogZaduzenje.insert(zaduzenjeOdobrenjeDobavljaci,true);
					//Kalkulacija id
					zaduzenjeOdobrenjeDobavljaci.setKalkulacijaId(k.getIdDok());
					//Iznos
					zaduzenjeOdobrenjeDobavljaci.setIznosSaPorezom(txtIznosSaPDV.getBigDecimal());
					//komentar
					zaduzenjeOdobrenjeDobavljaci.setPoruka(pzTextArea.getVal().toString());
					//PDV
					if(!(komitent.getDomaciKomitent() == 0) && !(komitent.getObveznikPDV() == 0))
					if(!rdbtnOslobodjenoPoreza.isSelected()){
						// Existing tax entries are cleared, or a fresh list is created, so a
						// document reused from an earlier draft does not keep old rows next to the
						// new ones.
						if (zaduzenjeOdobrenjeDobavljaci.getTaksaopstidokuments() != null) {
							zaduzenjeOdobrenjeDobavljaci.getTaksaopstidokuments().clear();
						}
						if (zaduzenjeOdobrenjeDobavljaci.getTaksaopstidokuments()== null) {
							zaduzenjeOdobrenjeDobavljaci.setTaksaopstidokuments(new IndirectList());
						}
						for (int i= 0;i<lista.size();i++){
							taksaO=(Taksaopstidokument) lista.elementAt(i);
							// Each tax entry is keyed by the document id and its tariff group
							// code, and is linked back to the document.
							taksaO.setId(zaduzenjeOdobrenjeDobavljaci.getIdDok(), taksaO.getTarifnagrupa().getOznTarGr());
							taksaO.setOpstidokument(zaduzenjeOdobrenjeDobavljaci);
							zaduzenjeOdobrenjeDobavljaci.getTaksaopstidokuments().add(taksaO);
						}
					}
					// Exempt documents store no tax list at all.
					if(rdbtnOslobodjenoPoreza.isSelected())
						zaduzenjeOdobrenjeDobavljaci.setTaksaopstidokuments(null);
					// The radio choice is stored first, then overwritten by partner status: a
					// foreign partner always gets INO, and a domestic partner who is not a VAT
					// payer gets NIJE_OBVEZNIK, whatever button is selected.
					if (rdbtnBezPravaNa.isSelected()) {
						zaduzenjeOdobrenjeDobavljaci.setPdv("BEZ_PRAVA");
					} 
					else if (rdbtnSaPravomNa.isSelected()) {
						zaduzenjeOdobrenjeDobavljaci.setPdv("SA_PRAVOM");
					} else {
						zaduzenjeOdobrenjeDobavljaci.setPdv("OSLOBODJENO");
					}
					if (komitent.getDomaciKomitent() == 0)
						zaduzenjeOdobrenjeDobavljaci.setPdv("INO");
					else if (komitent.getObveznikPDV() == 0)
						zaduzenjeOdobrenjeDobavljaci.setPdv("NIJE_OBVEZNIK");

					// r.broj
					zaduzenjeOdobrenjeDobavljaci.setrBrDokumenta(ZaduzenjeOdobrenjeEngine.getRBroj(parameter, ema).getrBroj());
					//Oznaka dokumenta
					zaduzenjeOdobrenjeDobavljaci.setOznDokumenta(k.getOznDokumenta());

					// Linking and archiving both work through ema, so they commit or roll back
					// together with the insert.
					ZaduzenjeOdobrenjeEngine.setOriginalStorno(zaduzenjeOdobrenjeDobavljaci, ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_DOBAVLJACI, zaduzenjeOdobrenjeDobavljaci.getTip(), ema);
					PzDokumentManager.getInstance().arhivirajDokument(zaduzenjeOdobrenjeDobavljaci, true, null, ema);

					ema.getTransaction().commit();
					// The archived row leaves the table.
					tableDialogZaduzenje.removeSelectedEntity(false, false);
				} catch (Exception e1) {
					// Rollback runs only when the transaction is still active.
					if (ema.getTransaction().isActive())
						ema.getTransaction().rollback();
					// the row the insert above added goes, so that another try adds it once
					tableDialogZaduzenje.removeSelectedEntity(false, false);
					// After the handler shows the error the method returns, leaving the dialog
					// open for another try.
					PzMysqlExceptionHandler.handle(this, e1);
					return;
				} finally {
					ema.clear();
					ema.close();
				}
				//report
				PzReportManager.createAndShowReport(this,zaduzenjeOdobrenjeDobavljaci);
				// Set so that thisWindowClosing skips the draft prompt. After a rollback the
				// method returns before this point and the dialog stays open.
				markerArhiviraj = true;
				dispose(); }
		} catch (Exception e1) {
			// Any failure outside the transaction is only printed, and the dialog stays open.
			e1.printStackTrace();
		}
	}
	
	/**
	 * Radio button panel; setEntity enables it for domestic VAT payers.
	 */
	private PzButtonPanel pzButtonPanel;
	private PzPanel pnlPodaci;
	private JLabel lblNijeObveznikPDV;
	
	/**
	 * Returns a listener that ties the tax table's enabled state to the selected VAT option;
	 * matching ignores case, so the exempt button's "oslobodjeno" disables the table.
	 */
	private PzButtonPanelSelectionListener getSelectionListener() {
		PzButtonPanelSelectionListener listener = new PzButtonPanelSelectionListener() {
			@Override
			public void buttonSelected(AbstractButton b) {
				if(!b.getActionCommand().equalsIgnoreCase("OSLOBODJENO"))
					pzTablePorez.setEnabled(true);
				else
					pzTablePorez.setEnabled(false);
			};
		};
	
		return listener;
	}

	/**
	 * Left empty: the header text is set in initGUI from parameter.
	 */
	protected void setHeaderOnUpdate() {
	}

	/**
	 * The body is empty, so this constructor neither builds the GUI nor reads the session.
	 */
	public PzDialogZaduzenjeOdobrenjeDobavljaci(Boolean initGUI) {
	}

	protected void setHeaderOnInsert() {
	}

	/**
	 * Fills the dialog from the document stored in the session under "OpstiDokZapisnik" and from
	 * its calculation, which is looked up by the stored id.
	 */
	protected void onUpdate() {
		zaduzenjeOdobrenjeDobavljaci = (ZaduzenjeOdobrenje) getSession()
				.getParameter("OpstiDokZapisnik");
			k = ZaduzenjeOdobrenjeEngine.findKalkulacija(zaduzenjeOdobrenjeDobavljaci.getKalkulacijaId());

			komitent = zaduzenjeOdobrenjeDobavljaci.getKomitent();
			//Datum
			txtDatum.setVal(zaduzenjeOdobrenjeDobavljaci.getDatum());
			//Sifra Komitenta
			txtSfrKomitenta.setVal(zaduzenjeOdobrenjeDobavljaci.getKomitent().getSfrKomitent());
			// Partner and calculation cannot be changed in edit mode; their indicators are forced
			// to valid because no lookup runs.
			txtSfrKomitenta.setEnabled(false);
			//Naziv Komitenta
			txtNazivKomitenta.setVal(zaduzenjeOdobrenjeDobavljaci.getKomitent().getNaziv());
			indSfrKomitenta.setState(PzFieldIndikator.STATE_VALID);
			//Oznaka dokumenta 
			txtOznDokumenta.setVal(k.getOznDokumenta());
			txtOznDokumenta.setEnabled(false);
			indOznDokumenta.setState(PzFieldIndikator.STATE_VALID);
			//Kalkulacija detaljno
			txtIznos.setVal(k.getIznos().subtract(k.getStornoIznos()));
			txtPlaceno.setVal(k.getUplata());
			txtZaUplatu.setVal(k.getIznos().subtract(k.getStornoIznos())
				.subtract(k.getUplata()));
			//Komentar
			pzTextArea.setVal(zaduzenjeOdobrenjeDobavljaci.getPoruka());
			//Oslobodjeno poreza
			if(zaduzenjeOdobrenjeDobavljaci.getKomitent().getDomaciKomitent() != 0 &&
			zaduzenjeOdobrenjeDobavljaci.getKomitent().getObveznikPDV() != 0){
				// Any stored value other than SA_PRAVOM or BEZ_PRAVA selects the exempt button.
				if (zaduzenjeOdobrenjeDobavljaci.getPdv().equalsIgnoreCase("SA_PRAVOM")) {
					rdbtnSaPravomNa.setSelected(true);
				} else if (zaduzenjeOdobrenjeDobavljaci.getPdv()
						.equalsIgnoreCase("BEZ_PRAVA")) {
					rdbtnBezPravaNa.setSelected(true);
				} else {
					rdbtnOslobodjenoPoreza.setSelected(true);
				}
			}
			else{
				// Partners who are foreign or not VAT payers see the notice instead of the
				// options, and the document is treated as exempt.
				rdbtnSaPravomNa.setVisible(false);
				rdbtnBezPravaNa.setVisible(false);
				rdbtnOslobodjenoPoreza.setVisible(false);		
				rdbtnOslobodjenoPoreza.setSelected(true);
				lblNijeObveznikPDV.setVisible(true);
				pzTablePorez.setEnabled(false);
			}
			//Porezi
			if(zaduzenjeOdobrenjeDobavljaci.getTaksaopstidokuments() != null)
				pzTablePorez.setPorezi(
					(Vector<Taksaopstidokument>) zaduzenjeOdobrenjeDobavljaci.getTaksaopstidokuments(), false);
			
			txtIznosSaPDV
					.setVal(zaduzenjeOdobrenjeDobavljaci
							.getIznosSaPorezom());

			setFirstComponentInFocus(txtDatum);
	}
	
	/**
	 * Puts the supplier-side marker into the shared session under "oznKomitenta".
	 */
	protected void onInsert() {
		getSession().putParameter("oznKomitenta",
				ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_DOBAVLJACI);
	}

	/**
	 * Takes a chosen lookup entity together with its field. A Komitent sets the partner, its name
	 * and the VAT controls; any other entity is treated as a Kalkulacija and fills the amounts.
	 * Null is ignored.
	 */
	public void setEntity(PzEntity entity, Component component) {

		if (entity != null) {
			if (entity instanceof Komitent) {
				komitent = (Komitent) entity;
				((PzTextField) component)
						.setVal(((Komitent) entity).getSfrKomitent());
				txtNazivKomitenta.setVal(((Komitent) entity).getNaziv());
				// The partner is also stored in the session under "komitent".
				getSession().putParameter("komitent",
						(Komitent) entity);
				if(komitent.getDomaciKomitent() != 0 &&
						komitent.getObveznikPDV() != 0){
					pzButtonPanel.setEnabled(true);
					lblNijeObveznikPDV.setVisible(false);
					}
				else{
					rdbtnSaPravomNa.setVisible(false);
					rdbtnSaPravomNa.setVisible(false);
					rdbtnBezPravaNa.setVisible(false);	
					rdbtnOslobodjenoPoreza.setVisible(false);		
					lblNijeObveznikPDV.setVisible(true);
					rdbtnOslobodjenoPoreza.setSelected(true);
					pzTablePorez.setEnabled(false);

				}
			} else {
				// Any entity that is not a Komitent is cast to Kalkulacija.
				k = (Kalkulacija) entity;
				((PzTextField) component).setVal(k.getOznDokumenta());			
				txtIznos.setVal(((Kalkulacija) entity).getIznos().subtract(((Kalkulacija) entity).getStornoIznos()));
				txtPlaceno.setVal(((Kalkulacija) entity).getUplata());
				// The amount left to pay is computed from the paid amount just displayed, e.g.
				// iznos 1000, storno 200, uplata 300 gives 800 shown and 500 left.
				txtZaUplatu.setVal((((Kalkulacija) entity).getIznos().subtract(((Kalkulacija) entity).getStornoIznos())).subtract(txtPlaceno.getBigDecimal()));
				
					// The calculation's VAT option preselects the matching button; a value that
					// matches none leaves the current choice.
					if (k.getPdv().equals("BEZ_PRAVA")) {
						rdbtnBezPravaNa.setSelected(true);
					}
					if (k.getPdv().equals("SA_PRAVOM")) {
						rdbtnSaPravomNa.setSelected(true);
					}
					if (k.getPdv().equals("OSLOBODJENO")) {
						rdbtnOslobodjenoPoreza.setSelected(true);
					}
			}
	}}

	/**
	 * Asks whether to keep the unfinished document as a draft; returns the JOptionPane answer.
	 */
	private int confirmDialog() {
		return JOptionPane.showConfirmDialog(this, "Želite li da smestite dokument u pripremu?", "Dokument u pripremi", JOptionPane.YES_NO_OPTION);
	}

	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		// Runs at most once per dialog, and never after a successful archive.
		if (!markerArhiviraj && !markerDialogClose) {
			if (!izmena) {
				// With no partner code or no document designation there is nothing to keep, so the
				// window closes without a prompt.
				if (txtSfrKomitenta.getVal().equals("") || txtOznDokumenta.getVal().equals("")) {
				} else {
					int priprema = confirmDialog();
					// Yes builds the draft from the current fields without the save-time checks,
					// numbering or archiving, inserts it and then updates the selected row.
					if (priprema == JOptionPane.YES_OPTION) {
						if(zaduzenjeOdobrenjeDobavljaci==null) {
							zaduzenjeOdobrenjeDobavljaci=new ZaduzenjeOdobrenje();
						}
						//tip
						if(parameter.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE)){
							zaduzenjeOdobrenjeDobavljaci.setTip(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA);
						}
						else
							zaduzenjeOdobrenjeDobavljaci.setTip(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA);
						//oznaka komitenta
						zaduzenjeOdobrenjeDobavljaci.setOznKomitenta(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_DOBAVLJACI);
						//datum
						zaduzenjeOdobrenjeDobavljaci.setDatum(txtDatum.getVal());
						//komitent
						zaduzenjeOdobrenjeDobavljaci.setKomitent(komitent);
						//Kalkulacija id
						zaduzenjeOdobrenjeDobavljaci.setKalkulacijaId(k.getIdDok());
						//Iznos
						zaduzenjeOdobrenjeDobavljaci.setIznosSaPorezom(txtIznosSaPDV.getBigDecimal());
						//komentar
						zaduzenjeOdobrenjeDobavljaci.setPoruka(pzTextArea.getVal().toString());
						
						tableDialogZaduzenje.insert(zaduzenjeOdobrenjeDobavljaci,true);
						
						if(komitent.getDomaciKomitent() != 0 || komitent.getObveznikPDV() != 0)
						if(!rdbtnOslobodjenoPoreza.isSelected()){
							if (zaduzenjeOdobrenjeDobavljaci.getTaksaopstidokuments()== null) {
								zaduzenjeOdobrenjeDobavljaci.setTaksaopstidokuments(new IndirectList());
							}
							zaduzenjeOdobrenjeDobavljaci.getTaksaopstidokuments().clear();
							lista=new IndirectList();
							lista.addAll(pzTablePorez.getPorezi());
							if(lista.size() != 0)
								for (int i= 0;i<lista.size();i++){
									taksaO=(Taksaopstidokument) lista.elementAt(i);
									taksaO.setId(zaduzenjeOdobrenjeDobavljaci.getIdDok(), taksaO.getTarifnagrupa().getOznTarGr());
									taksaO.setOpstidokument(zaduzenjeOdobrenjeDobavljaci);
									zaduzenjeOdobrenjeDobavljaci.getTaksaopstidokuments().add(taksaO);
								}
						}
							// Here pdv follows only the radio buttons; the INO and NIJE_OBVEZNIK
							// overrides are applied only on the final save.
							if (rdbtnSaPravomNa.isSelected()) {
								zaduzenjeOdobrenjeDobavljaci.setPdv("SA_PRAVOM");
							} else if (rdbtnBezPravaNa.isSelected()) {
								zaduzenjeOdobrenjeDobavljaci.setPdv("BEZ_PRAVA");
							} else
								zaduzenjeOdobrenjeDobavljaci.setPdv("OSLOBODJENO");
						
						// Writes the filled draft back into the row that the insert above added.
						tableDialogZaduzenje.updateSelectedEntity(zaduzenjeOdobrenjeDobavljaci,true);
						markerDialogClose = true;
					}
				}
			} else {
				// Edit mode saves date, amount, comment, taxes and VAT option into the existing
				// document and updates the selected row without asking.
				zaduzenjeOdobrenjeDobavljaci.setDatum(txtDatum.getVal());
				//Iznos
				zaduzenjeOdobrenjeDobavljaci.setIznosSaPorezom(txtIznosSaPDV.getBigDecimal());
				//komentar
				zaduzenjeOdobrenjeDobavljaci.setPoruka(pzTextArea.getVal().toString());
				if(komitent.getDomaciKomitent() == 0 && komitent.getObveznikPDV() == 0
						||rdbtnOslobodjenoPoreza.isSelected()){
					// Exempt documents, and those of partners who are neither domestic nor VAT
					// payers, lose their tax list.
					zaduzenjeOdobrenjeDobavljaci.setTaksaopstidokuments(null);
				}
				else{
				if (zaduzenjeOdobrenjeDobavljaci.getTaksaopstidokuments() == null) {
					zaduzenjeOdobrenjeDobavljaci.setTaksaopstidokuments(new IndirectList());
				}
				lista=new IndirectList();
				lista.addAll(pzTablePorez.getPorezi());
				zaduzenjeOdobrenjeDobavljaci.getTaksaopstidokuments().clear();
				if(lista.size() != 0)
					for (int i= 0;i<lista.size();i++){
						taksaO=(Taksaopstidokument) lista.elementAt(i);
						taksaO.setId(zaduzenjeOdobrenjeDobavljaci.getIdDok(), taksaO.getTarifnagrupa().getOznTarGr());
						taksaO.setOpstidokument(zaduzenjeOdobrenjeDobavljaci);
						zaduzenjeOdobrenjeDobavljaci.getTaksaopstidokuments().add(taksaO);
					}
				}
				if (rdbtnSaPravomNa.isSelected()) {
					zaduzenjeOdobrenjeDobavljaci.setPdv("SA_PRAVOM");
				} else if (rdbtnBezPravaNa.isSelected()) {
					zaduzenjeOdobrenjeDobavljaci.setPdv("BEZ_PRAVA");
				} else
					zaduzenjeOdobrenjeDobavljaci.setPdv("OSLOBODJENO");
				tableDialogZaduzenje.updateSelectedEntity(zaduzenjeOdobrenjeDobavljaci,true);
			}
		}
		// Set even when nothing was saved, so later close events skip this logic.
		markerDialogClose = true;
		// The base class handles the closing itself.
		super.thisWindowClosing(evt);
	}
	
 }
