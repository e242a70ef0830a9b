/*
 * Dialog that creates or edits an opening-balance advance payment (Uplata) for one partner, either
 * received from a customer (Kupac) or given to a supplier (Dobavljač). onInsert or onUpdate first
 * puts the dialog in add or edit mode and takes the owning table from the session, loading the
 * selected document when editing. The partner lookup feeds setEntity, and the radio groups choose
 * the direction and VAT treatment, showing or hiding the matching group and the tax table.
 * Pressing Potvrdi builds or updates the Uplata, maps the radio choices to stored tax codes,
 * copies tax rows, archives the document and refreshes the owning table. The mode flag, the
 * document, the chosen partner and the owning table are shared fields read across these steps.
 */
package rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeAvansa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.custom.PzDialogMaloprodajaPorezIznos;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class Dodavanje extends PzDialogInsert{
	private PzPanel pnlGlavni;
	private PzRadioGroup<String> panelRBs1;
	private PzTextField tfSifraKomitenta;
	private JLabel lblPdv;
	private PzDoubleField dfIznosUplate;
	private JLabel lblIznosUplate;
	private PzTextField tfOznakaAvansa;
	private JLabel lblOznakaAvansa;
	private PzRadioGroup<String> panelRBs2;
	private JLabel lblOsnovicaPdv;
	private PzCalculatedField dfOsnovicaPdv;
	private PzCalculatedField dfPdv;
	private PzFieldIndikator indSifraKomitenta;
	private PzPanel pnlFields;
	private PzTextField tfNazivKomitenta;
	private JLabel lblSifraKomitenta;
	private PzTablePorez tabelaPorezi;
	private JScrollPane scrollPane;
	private PzButton btnPotvrdi;
	/**
	 * Document being saved: built fresh in actionPerformed when adding, or taken from the owning
	 * table's selected row in onUpdate and changed in place.
	 */
	private Uplata uplata;
	private JPanel pnlButton;
	/**
	 * True after onUpdate, false after onInsert; decides whether a new Uplata is built and whether
	 * the owning table gets an update or an insert.
	 */
	private boolean izmena;
	/**
	 * Partner from the last lookup; it stays null until setEntity runs, and the input verifier
	 * does nothing while it is null.
	 */
	private Komitent entKomitent;
	/**
	 * Owning table read from the session parameter "tabela"; it is refreshed after a successful
	 * save.
	 */
	private PzTable tabela;
	
	/**
	 * These strings are both the radio button labels and the keys compared in the listeners and in
	 * actionPerformed, so renaming one changes both.
	 */
	private static final String KUPAC = "Kupac";
	private static final String DOBAVLJAČ = "Dobavljač";
	private static final String SA_PRAVOM_NA_ODBITAK = "Sa pravom na odbitak PDV-a";
	private static final String BEZ_PRAVA_NA_ODBITAK = "Bez prava na odbitak PDV-a";
	private static final String OSLOBODJENO_PDV_A = "Oslobođeno PDV-a";
	private static final String NIJE_U_PDV_U = "Nije u PDV-u";
	private static final String SA_PDV_OM = "Sa PDV-om";
	private static final String BEZ_PDV_SA_PRAVOM = "Bez PDV-a sa pravom";
	private static final String BEZ_PDV_BEZ_PRAVA = "Bez PDV-a bez prava";
	private PzRadioGroup<String> panelRBKupac;
	
	public Dodavanje(PzDialog parent) {
		super(parent);
		// Runs after super(parent) returns and reads panelRBs1, panelRBs2 and tabelaPorezi, so
		// those components must already exist by then.
		postInit();
	}

	private void postInit() {
		
		if(panelRBs1.getSelectedValue().equals(KUPAC)) {
			panelRBs2.getChildButton(OSLOBODJENO_PDV_A).setEnabled(false);
		}
	
		if(izmena) {
			// An edited document with no "PDV" tax entry starts with the tax table hidden.
			if(uplata.getTaksaopstidokument("PDV") == null) {
				tabelaPorezi.setVisible(false);
			}
		}
		
		
	}

	@Override
	protected void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			this.setPreferredSize(new java.awt.Dimension(700, 400));
			{
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				GridBagLayout pnlGlavniLayout1 = new GridBagLayout();
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
				pnlGlavniLayout.rowHeights = new int[] {7, 7, 7, 7};
				pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				pnlGlavniLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				pnlGlavniLayout1.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				pnlGlavniLayout1.rowHeights = new int[] {86, 88, 123, 47, 7};
				pnlGlavniLayout1.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				pnlGlavniLayout1.columnWidths = new int[] {7, 7, 7, 7};
				pnlGlavni.setLayout(pnlGlavniLayout1);
				{
					pnlFields = new PzPanel();
					GridBagLayout pnlFieldsLayout = new GridBagLayout();
					// The field panel fills rows 0 to 2 of the main grid, and the button panel
					// takes rows 3 and 4 below it.
					pnlGlavni.add(pnlFields, new GridBagConstraints(0, 0, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
					pnlFieldsLayout.rowHeights = new int[] {9, 15, 25, 25, 25, 25, 25, 15, 35, 32, 36};
					pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pnlFieldsLayout.columnWidths = new int[] {20, 115, 120, 116, 177, 119, 20};
					pnlFields.setLayout(pnlFieldsLayout);
					pnlFields.setOpaque(false);
					{
						scrollPane = new JScrollPane();
						pnlFields.add(scrollPane, new GridBagConstraints(3, 8, 3, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 7, 7), 0, 0));
						{
							tabelaPorezi = new PzTablePorez(Taksaopstidokument.class,
									PzDialogMaloprodajaPorezIznos.class, true);
							tabelaPorezi.init();
							scrollPane.setViewportView(tabelaPorezi);
						}
					}
					{
						
						// Chooses the direction of the advance; Kupac saves as
						// UPLATA_PRIMLJEN_AVANS and Dobavljač as UPLATA_DAT_AVANS.
						panelRBs1 = new PzRadioGroup<String>(new String[] {KUPAC, DOBAVLJAČ});
						BoxLayout panelRBs1Layout = new BoxLayout(panelRBs1, javax.swing.BoxLayout.Y_AXIS);
						panelRBs1.setLayout(panelRBs1Layout);
						pnlFields.add(panelRBs1, new GridBagConstraints(1, 1, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						panelRBs1.setBorder(BorderFactory.createTitledBorder(""));
						panelRBs1.setSelectedValue(KUPAC);
						panelRBs1.setOpaque(false);
						panelRBs1.addRadioGroupListener(new PzRadioGroupListener() {
							
							@Override
							public void selectionChanged(PzRadioGroupEvent evt) {
								
								// Only the SELECTED event is handled, so the matching deselection
								// of the other button does not undo the switch.
								if(evt.getStateChange() == ItemEvent.SELECTED) {
									
									if (evt.getValue().equals(KUPAC)) {
										// Just one of the two VAT groups is visible, since both
										// sit in the same grid cell.
										panelRBKupac.setVisible(true);
										panelRBs2.setVisible(false);
										panelRBs2.getChildButton(OSLOBODJENO_PDV_A).setEnabled(false);
										
									}
									else if (evt.getValue().equals(DOBAVLJAČ)) {
										panelRBKupac.setVisible(false);
										panelRBs2.setVisible(true);
										panelRBs2.getChildButton(OSLOBODJENO_PDV_A).setEnabled(true);
										
									}
									
								}
								
							}
						});
					}
					{
						lblSifraKomitenta = new JLabel();
						pnlFields.add(lblSifraKomitenta, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
						lblSifraKomitenta.setName("lblSifraKomitenta");
					}
					{
						
						tfSifraKomitenta = new PzTextField(); 
						pnlFields.add(tfSifraKomitenta, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 25), 0, 0));
						// Makes the code field a foreign-key lookup on Komitent through
						// PzDialogKomintenti; a picked partner arrives in setEntity.
						tfSifraKomitenta.setFKField(Komitent.class,PzDialogKomintenti.class, true, null);
						// The verifier returns true on every path, so it never holds focus in the
						// field; it is used only for its side effects when focus leaves the
						// partner code.
						tfSifraKomitenta.setInputVerifier(new InputVerifier() {
							
							@Override
							public boolean verify(JComponent input) {
								
								if(entKomitent == null) {
									return true;
								}
								
								// A partner with obveznikPDV 0 gets the VAT group of the current
								// direction disabled and the tax table hidden; otherwise the group
								// is enabled and takes focus.
								if(entKomitent.getObveznikPDV() == 0) {
									if(panelRBs1.getSelectedValue().equals(KUPAC)) {
										panelRBKupac.setEnabled(false);
									}
									else {
										panelRBs2.setEnabled(false);
									}
									
									tabelaPorezi.setVisible(false);
								}
								else {
									if(panelRBs1.getSelectedValue().equals(KUPAC)) {
										panelRBKupac.setEnabled(true);
										panelRBKupac.requestFocus();
									}
										
									else {
										panelRBs2.setEnabled(true);
										panelRBs2.requestFocus();
									}
										
									tabelaPorezi.setVisible(true);
								}
								return true;
							}
						});
					}
					{
						tfNazivKomitenta = new PzTextField();
						pnlFields.add(tfNazivKomitenta, new GridBagConstraints(3, 4, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						tfNazivKomitenta.setFocusable(false);
						tfNazivKomitenta.setMaxLength(55);
					}
					{
						indSifraKomitenta = new PzFieldIndikator();
						// Shares grid cell (2,4) with tfSifraKomitenta, anchored east; the field's
						// right inset of 25 leaves room for it.
						pnlFields.add(indSifraKomitenta, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 5), 0, 0));
					}
					{
						lblOznakaAvansa = new JLabel();
						pnlFields.add(lblOznakaAvansa, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 10), 0, 0));
						lblOznakaAvansa.setName("lblOznakaAvansa");
					}
					{
						tfOznakaAvansa = new PzTextField();
						pnlFields.add(tfOznakaAvansa, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						lblIznosUplate = new JLabel();
						pnlFields.add(lblIznosUplate, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 10), 0, 0));
						lblIznosUplate.setName("lblIznosUplate");
					}
					{
						dfIznosUplate = new PzDoubleField();
						pnlFields.add(dfIznosUplate, new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfIznosUplate.setName("dfIznosUplate");
					}
					{
						lblPdv = new JLabel();
						pnlFields.add(lblPdv, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 10), 0, 0));
						lblPdv.setName("lblPdv");
					}
					{
						// Both calculated fields get their values from tabelaPorezi through the
						// given expression, not from typing, which is why they are not focusable.
						dfPdv = tabelaPorezi.createExpresionField("$3$");
						pnlFields.add(dfPdv, new GridBagConstraints(5, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfPdv.setBackground(new Color(202,233,244));
						dfPdv.setFont(new Font("Tahoma", Font.PLAIN, 12));
						dfPdv.setFocusable(false);
					}
					{
						dfOsnovicaPdv = tabelaPorezi.createExpresionField("$2$+$3$");
						pnlFields.add(dfOsnovicaPdv, new GridBagConstraints(5, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfOsnovicaPdv.setBackground(new Color(202,233,244));
						dfOsnovicaPdv.setFont(new Font("Tahoma", Font.PLAIN, 12));
						dfOsnovicaPdv.setFocusable(false);
					}
					{
						lblOsnovicaPdv = new JLabel();
						pnlFields.add(lblOsnovicaPdv, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 10), 0, 0));
						lblOsnovicaPdv.setName("lblOsnovicaPdv");
					}
					{
						panelRBs2 = new PzRadioGroup<String>(new String[] {SA_PRAVOM_NA_ODBITAK, BEZ_PRAVA_NA_ODBITAK,
								OSLOBODJENO_PDV_A, NIJE_U_PDV_U});
						BoxLayout panelRBs2Layout = new BoxLayout(panelRBs2, javax.swing.BoxLayout.Y_AXIS);
						panelRBs2.setLayout(panelRBs2Layout);
						// panelRBs2 and panelRBKupac share grid cell (1,8) spanning 2×3;
						// visibility is switched by panelRBs1's listener and by onInsert and
						// onUpdate.
						pnlFields.add(panelRBs2, new GridBagConstraints(1, 8, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						panelRBs2.setBorder(BorderFactory.createTitledBorder("PDV"));
						panelRBs2.setSelectedValue(SA_PRAVOM_NA_ODBITAK);
						panelRBs2.setOpaque(false);
						panelRBs2.addRadioGroupListener(new PzRadioGroupListener() {
							
							@Override
							public void selectionChanged(PzRadioGroupEvent evt) {
								
								if(evt.getStateChange() == ItemEvent.SELECTED) {
									
									// Only "Sa pravom na odbitak PDV-a" shows the tax table, which
									// matches the one Dobavljač case where actionPerformed copies
									// tax rows.
									if (evt.getValue().equals(SA_PRAVOM_NA_ODBITAK)) {
										tabelaPorezi.setVisible(true);
									}
									else if (evt.getValue().equals(BEZ_PRAVA_NA_ODBITAK)) {
										tabelaPorezi.setVisible(false);
									}
									else if (evt.getValue().equals(OSLOBODJENO_PDV_A)) {
										tabelaPorezi.setVisible(false);
									}
									else if (evt.getValue().equals(NIJE_U_PDV_U)) {
										tabelaPorezi.setVisible(false);
									}
									
								}
								
							}
						});
					}
					
					{
						panelRBKupac = new PzRadioGroup<String>(new String[] {SA_PDV_OM, BEZ_PDV_SA_PRAVOM,BEZ_PDV_BEZ_PRAVA});
						BoxLayout panelRBKupacLayout = new BoxLayout(panelRBKupac, javax.swing.BoxLayout.Y_AXIS);
						panelRBKupac.setLayout(panelRBKupacLayout);
						pnlFields.add(panelRBKupac, new GridBagConstraints(1, 8, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						panelRBKupac.setBorder(BorderFactory.createTitledBorder("PDV"));
						panelRBKupac.setSelectedValue(SA_PDV_OM);
						panelRBKupac.setOpaque(false);
						panelRBKupac.addRadioGroupListener(new PzRadioGroupListener() {
							
							@Override
							public void selectionChanged(PzRadioGroupEvent evt) {
								
								if(evt.getStateChange() == ItemEvent.SELECTED) {
									
									// Only "Sa PDV-om" keeps the tax table, matching the Kupac
									// case in which tax rows are saved.
									if (evt.getValue().equals(SA_PDV_OM)) {
										tabelaPorezi.setVisible(true);
									}
									else if (evt.getValue().equals(BEZ_PDV_SA_PRAVOM)) {
										tabelaPorezi.setVisible(false);
									}
									else if (evt.getValue().equals(BEZ_PDV_BEZ_PRAVA)) {
										tabelaPorezi.setVisible(false);
									}
									
								}
								
							}
						});
					}
					
				}
				{
					pnlButton = new JPanel();
					pnlGlavni.add(pnlButton, new GridBagConstraints(0, 3, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlButton.setOpaque(false);
					{
						btnPotvrdi = new PzButton();
						pnlButton.add(btnPotvrdi, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 25), 0, 0));
						btnPotvrdi.setText("Potvrdi");
						btnPotvrdi.setBounds(195, 12, 133, 30);
						btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
						btnPotvrdi.setIcon(new ImageIcon(this
								.getClass()
								.getClassLoader()
								.getResource(
										"rs/evvinor/analitike/resource/img/check.png")));
						btnPotvrdi.setPreferredSize(new java.awt.Dimension(120, 35));
						btnPotvrdi.addActionListener(this);
						btnPotvrdi.setActionCommand("potvrdi");
						btnPotvrdi.setShortcut("Ctrl+W");
					}
				}
			}
			// Links the indicator to the code field so the field can report its lookup state on
			// it.
			tfSifraKomitenta.setStateIndikator(indSifraKomitenta);
			pack();
			// This fixed size replaces whatever size pack() computed, and the dialog cannot be
			// resized.
			this.setSize(763, 411);
			this.setResizable(false);
			// Label texts come from the application resource map, matched by the names given with
			// setName, so the labels have no text set in code.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this,e);
		}
	}

	

	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The source is cast to PzButton, so this handler expects button events.
		PzButton button = (PzButton)e.getSource();
		String actionCommand = button.getActionCommand();
		
		if(actionCommand.equals("potvrdi")) {
			
			if(!izmena) {
				// A new document is a posted opening entry: podTip "POCETNO", archived 1, both
				// dates today, the logged user as start and end user, an empty tax list and rbrDok
				// -1.
				uplata = new Uplata();
				uplata.setPodTip("POCETNO");
				uplata.setKomitent(entKomitent);
				uplata.setArhiviran((short) 1);
				uplata.setDatum(PzDateUtility.getCurrentDate());
				uplata.setDatArh(PzDateUtility.getCurrentDate());
				uplata.setOznDokumenta(tfOznakaAvansa.getVal());
				uplata.setUserPoc(PzApplication.getApplication().getSession().getLoggedUser());
				uplata.setUserKraj(PzApplication.getApplication().getSession().getLoggedUser());
				uplata.setTaksaopstidokuments(new Vector<Taksaopstidokument>());
				uplata.setRbrDok(-1);
			}
			
			// Maps the visible group's choice to a stored code. Example: Kupac with "Bez PDV-a sa
			// pravom" gives UPLATA_PRIMLJEN_AVANS with porez "SA_PRAVOM", while Dobavljač with
			// "Oslobođeno PDV-a" gives UPLATA_DAT_AVANS with "OSLOBODJENO". "SA_PRAVOM" is used by
			// both directions, and onUpdate tells them apart by tip.
			if(panelRBs1.getSelectedValue().equals(KUPAC)) {
				uplata.setTip(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS);
				
				if(panelRBKupac.getSelectedValue().equals(SA_PDV_OM)) {
					uplata.setPorez("SA_PDV");
				}
				else if(panelRBKupac.getSelectedValue().equals(BEZ_PDV_SA_PRAVOM)) {
					uplata.setPorez("SA_PRAVOM");
				}
				else if(panelRBKupac.getSelectedValue().equals(BEZ_PDV_BEZ_PRAVA)) {
					uplata.setPorez("BEZ_PRAVA");
				}
			}
			
			else {
				uplata.setTip(TipDokumentConfig.get().UPLATA_DAT_AVANS);
				
				if(panelRBs2.getSelectedValue().equals(SA_PRAVOM_NA_ODBITAK)) {
					uplata.setPorez("SA_PRAVOM");
				}
				else if(panelRBs2.getSelectedValue().equals(BEZ_PRAVA_NA_ODBITAK)) {
					uplata.setPorez("BEZ_PRAVA");
				}
				else if(panelRBs2.getSelectedValue().equals(OSLOBODJENO_PDV_A)) {
					uplata.setPorez("OSLOBODJENO");
				}
				else if(panelRBs2.getSelectedValue().equals(NIJE_U_PDV_U)) {
					uplata.setPorez("NIJE_OBVEZNIK");
				}
			}
			
			uplata.setIznos(dfIznosUplate.getBigDecimal());
			
			// An existing "PDV" entry causes the whole tax list to be replaced with an empty one,
			// so an option without tax leaves no old rows behind.
			if(uplata.getTaksaopstidokument("PDV") != null) {
				uplata.setTaksaopstidokuments(new Vector<Taksaopstidokument>());
			}
			
			// Because && binds tighter than ||, this reads as (Kupac and "Sa PDV-om") or
			// (Dobavljač and "Sa pravom na odbitak PDV-a"); only these two cases copy the table's
			// taxes.
			if(panelRBs1.getSelectedValue().equals(KUPAC) &&
					panelRBKupac.getSelectedValue().equals(SA_PDV_OM) ||
					panelRBs1.getSelectedValue().equals(DOBAVLJAČ) &&
					panelRBs2.getSelectedValue().equals(SA_PRAVOM_NA_ODBITAK)) {
				
				IndirectList lista = new IndirectList();
				Taksaopstidokument taksa = null;
				
				if (!izmena) {
					lista.addAll(tabelaPorezi.getPorezi());
					for (int i = 0; i < lista.size(); i++) {
						taksa = (Taksaopstidokument) lista.elementAt(i);
						// Each tax row is keyed by the document id and its tariff group code,
						// linked back to the document and marked TIP_ULAZ.
						taksa.setId(uplata.getIdDok(), taksa.getTarifnagrupa()
								.getOznTarGr());
						taksa.setOpstidokument(uplata);
						taksa.setTip(PzTaksaDokument.TIP_ULAZ);
						uplata.getTaksaopstidokuments().add(taksa);
					}
				}
				else{
					lista.addAll(tabelaPorezi.getPorezi());
					// When editing, the existing list is cleared first so the rows read from the
					// table are not added on top of the stored ones.
					uplata.getTaksaopstidokuments().clear();
					for(int i = 0; i < lista.size(); i++){
						taksa = (Taksaopstidokument)lista.elementAt(i);
						taksa.setId(uplata.getIdDok(),
								taksa.getTarifnagrupa().getOznTarGr());
						taksa.setOpstidokument(uplata);
						taksa.setTip(PzTaksaDokument.TIP_ULAZ);
						uplata.getTaksaopstidokuments().add(taksa);
					}
				}
			}
			
		}
		
		try {
			// Every save marks the document posted and sets rbrDok to -1 before archiving.
			uplata.setProknjizen((short) 1);
			uplata.setRbrDok(-1);

			PzDokumentManager.getInstance().arhivirajDokument(uplata, true, null);

			// The owning table is refreshed in place: the edited row is replaced, or a new row is
			// inserted.
			if (izmena) {
				tabela.updateSelectedEntityGUI(uplata);
			} else {
				tabela.insertGUI(uplata);
			}

			// The dialog closes only after archiving and the table refresh succeed; on an
			// exception it stays open and the error goes to PzMysqlExceptionHandler.
			dispose();
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	
		
	}
	
	@Override
	protected void onInsert() {
		setTitle("POČETNO STANJE AVANSNI RAČUN - DODAVANJE");
		izmena = false;
		// The caller must put the owning table in the session under "tabela" before opening the
		// dialog; both modes read it from there.
		tabela = (PzTable) getSession().getParameter("tabela");
		// Kupac is the default direction, so its VAT group is shown and the Dobavljač group is
		// hidden.
		panelRBKupac.setVisible(true);
		panelRBs2.setVisible(false);

	}

	@Override
	protected void onUpdate() {
		setTitle("POČETNO STANJE AVANSNI RAČUN - IZMENA");
		izmena = true;
		tabela = (PzTable) getSession().getParameter("tabela");
		// The document to edit is the row currently selected in the owning table.
		uplata = (Uplata) tabela.getSelectedEntity();
		
		if(uplata.getTip().equals(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS)) {
			
			// For a received advance whose partner has obveznikPDV 0, the Kupac VAT group is
			// locked.
			if(uplata.getKomitent().getObveznikPDV() == 0) {
				panelRBKupac.setEnabled(false);
			}
			
			panelRBs1.setSelectedValue(KUPAC);
			panelRBKupac.setVisible(true);
			panelRBs2.setVisible(false);
			
			// Turns the stored porez code back into a radio choice, the reverse of
			// actionPerformed; an unknown code leaves the default selection in place.
			if(uplata.getPorez().equals("SA_PDV")) {
				
				panelRBKupac.setSelectedValue(SA_PDV_OM);
			}
			else if(uplata.getPorez().equals("SA_PRAVOM")) {
				panelRBKupac.setSelectedValue(BEZ_PDV_SA_PRAVOM);
			}
			else if(uplata.getPorez().equals("BEZ_PRAVA")) {
				panelRBKupac.setSelectedValue(BEZ_PDV_BEZ_PRAVA);
			}
		}
		
		else {
		
			panelRBs1.setSelectedValue(DOBAVLJAČ);
			panelRBKupac.setVisible(false);
			panelRBs2.setVisible(true);
			
			if(uplata.getPorez().equals("SA_PRAVOM")) {
				panelRBs2.setSelectedValue(SA_PRAVOM_NA_ODBITAK);
			}
			else if(uplata.getPorez().equals("BEZ_PRAVA")) {
				panelRBs2.setSelectedValue(BEZ_PRAVA_NA_ODBITAK);
			}
			else if(uplata.getPorez().equals("OSLOBODJENO")) {
				panelRBs2.setSelectedValue(OSLOBODJENO_PDV_A);
			}
			else if(uplata.getPorez().equals("NIJE_OBVEZNIK")) {
				panelRBs2.setSelectedValue(NIJE_U_PDV_U);
			}
		}
		
		tfSifraKomitenta.setVal(uplata.getKomitent().getSfrKomitent());
		tfNazivKomitenta.setVal(uplata.getKomitent().getNaziv());
		tfOznakaAvansa.setVal(uplata.getOznDokumenta());
		// Loads the stored tax rows into the table so the calculated PDV fields show the saved
		// values.
		tabelaPorezi.setPorezi(uplata.getTaksaopstidokuments(), false);
		dfIznosUplate.setVal(uplata.getIznos());
		
		if(uplata.getTaksaopstidokument("PDV") != null) {
			dfPdv.setVal(uplata.getTaksaopstidokument("PDV").getIznos());
		}
		
		// The base field starts with the stored payment amount.
		dfOsnovicaPdv.setVal(uplata.getIznos());
		// The partner comes from the stored document and not from a lookup, so the indicator is
		// set valid directly.
		indSifraKomitenta.setState(PzFieldIndikator.STATE_VALID);
		setEnabledFields();

	}
	
	private void setEnabledFields(){
		// Locks the direction and makes the partner code and advance label unreachable by focus,
		// so an edit keeps the document's type, partner and label.
		panelRBs1.setEnabled(false);
		tfSifraKomitenta.setFocusable(false);
		tfOznakaAvansa.setFocusable(false);
	}

	@Override
	protected void setHeaderOnInsert() {

	}

	@Override
	protected void setHeaderOnUpdate() {

	}
	
	/**
	 * This receives the partner picked in the lookup and keeps it in entKomitent, which a new
	 * document uses on save. A partner that is not a VAT payer gets "Nije u PDV-u" in the Dobavljač
	 * VAT group, which is then disabled.
	 */
	@Override
	public void setEntity(PzEntity ent, Component component) {
		
		if (ent instanceof Komitent) {

			entKomitent = (Komitent) ent;
			tfSifraKomitenta.setVal(entKomitent.getSfrKomitent());
			tfNazivKomitenta.setVal(entKomitent.getNaziv());
			
			// A partner that is not a VAT payer is handled for the Dobavljač group here; the Kupac
			// group is handled by the input verifier when focus leaves the code field.
			if(entKomitent.getObveznikPDV() == 0) {
				panelRBs2.setSelectedValue(NIJE_U_PDV_U);
				panelRBs2.setEnabled(false);
			}	
			else {
				panelRBs2.setEnabled(true);
			}	
			
			// After a pick, focus moves to the payment amount, the next value to enter.
			dfIznosUplate.requestFocus();
		}
	}

	/**
	 * Returns an instance from the Boolean constructor, so initGUI and postInit do not run.
	 */
	public static Object getGUIBuilderInstance() {
		return new Dodavanje(Boolean.FALSE);
	}

	// GUI builder constructor; builds nothing
	public Dodavanje(Boolean initGUI) {
	}

}
