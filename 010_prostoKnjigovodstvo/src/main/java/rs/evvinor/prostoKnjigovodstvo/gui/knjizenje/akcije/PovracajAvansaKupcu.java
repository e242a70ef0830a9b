/*
 * Books a refund of a customer's advance payment from a Swing dialog. setEntity takes a Komitent
 * and fills the customer code and name. It then runs JPQL SUM queries built by getQuery to show
 * the advance still available, in total and split by the porez value, and loads the customer's tax
 * rows into a read-only table. The user enters a booking date, a payment date, a refund amount and
 * a VAT choice. OK validates the form and calls the inherited commit(), and getNewDokument and
 * getDatKnjizenja are the overrides that supply the refund Uplata and its booking date. setEntity
 * must run before OK, because getNewDokument attaches the komitent field it sets.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.custom.PzDialogMaloprodajaPorezIznos;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;

/**
 * Dialog action whose state lives in two fields. komitent is set by setEntity, and uplata holds
 * the document built by the most recent getNewDokument call; both stay null until those methods
 * run.
 */
public class PovracajAvansaKupcu extends PzDialogAkcija {

private static final long serialVersionUID = 4428888988861941931L;
	
	/**
	 * Root panel of the dialog. It is final because paintPanel configures its gradient after
	 * initGUI has put the header, the form and the buttons into it.
	 */
	private final PzPanel contentPanel = new PzPanel();
	private PzPanelHeader pnlHeader;
	private PzPanel pnlForm;
	private JLabel lblifraqKupca;
	private JLabel lblDatumKnjienja;
	private JLabel lblDatumUplate;
	private PzNumericOnlyTextField numSifraKupca;
	private PzDateField datDatumKnjizenja;
	private PzDateField datDatumUplate;
	private PzTextField txtNazivKupca;
	private PzPanel pnlPromet;
	private JLabel lblRaspoloivAvans;
	private JLabel lblSaPdvom;
	private JLabel lblBezPdvaSa;
	private JLabel lblBezPdvaBez;
	private PzDoubleField dblRaspolozivAvans;
	private PzDoubleField dblSaPdv;
	private PzDoubleField dblBezPdvSaPravom;
	private PzDoubleField dblBezPdvBezPrava;
	private JScrollPane scpPromet;
	private PzTablePorez tblPorezPromet;
	private PzPanel pnlPovracaj;
	private JLabel lblIznosPovraaja;
	private PzDoubleField dblIznosPovracaja;
	/**
	 * Its choice values become the Uplata porez in getNewDokument. Selecting "SA_PDV" also shows
	 * the refund tax table through selectionChangedrgrPdvSaBez.
	 */
	private PzRadioGroup<PzChoice> rgrPdvSaBez;
	private JScrollPane scpPovracaj;
	private PzTablePorez tblPorezPovracaj;
	private PzRadioGroup<PzChoice> rgrPdvPravo;
	/**
	 * Set only by setEntity. getPorezi uses it to filter tax rows, and getNewDokument attaches it
	 * to the refund, so both need setEntity to have received a Komitent first.
	 */
	private Komitent komitent;
	private Uplata uplata;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Opens the dialog on its own, with no parent and no customer, so the balance fields and
		// tables stay empty until setEntity is called.
		try {
			PovracajAvansaKupcu dialog = new PovracajAvansaKupcu();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public PovracajAvansaKupcu() {
		initGUI();
		paintPanel();
	}
	
	/**
	 * Parent-aware constructor. It builds the same components as the no-argument one and applies
	 * the session gradient.
	 */
	public PovracajAvansaKupcu(PzDialog parent){
		super(parent);
		initGUI();
		paintPanel();
	}
	
	/**
	 * A "gradient" session parameter overrides the default background. The cast means that
	 * parameter must hold a PzGradient, or a ClassCastException is thrown here.
	 */
	private void paintPanel() {
		contentPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null)
			contentPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		else
			contentPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
	}

	private void initGUI() {
		getContentPane().setLayout(new BorderLayout());
		{
			{
				{
					// contentPanel uses BorderLayout: the header goes NORTH, the form CENTER and
					// the button row SOUTH.
					contentPanel.setLayout(new BorderLayout());
					contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
					getContentPane().add(contentPanel, BorderLayout.CENTER);
				}
				{
					JPanel buttonPane = new JPanel();
					buttonPane.setOpaque(false);
					buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
					contentPanel.add(buttonPane, BorderLayout.SOUTH);
					{
						JButton okButton = new JButton("OK");
						okButton.setIcon(new ImageIcon(PovracajAvansaKupcu.class.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/check.png")));
						// The dialog itself listens, so the click reaches actionPerformed. Making
						// it the default button also lets Enter trigger validation and commit.
						okButton.addActionListener(this);
						okButton.setActionCommand("OK");
						buttonPane.add(okButton);
						getRootPane().setDefaultButton(okButton);
					}
				}
			}
		}
		{
			pnlHeader = new PzPanelHeader();
			pnlHeader.setOpaque(false);
			pnlHeader.setTitle("Knjiženje povraćaja avansa kupcu");
			contentPanel.add(pnlHeader, BorderLayout.NORTH);
		}
		{
			pnlForm = new PzPanel();
			pnlForm.setOpaque(false);
			contentPanel.add(pnlForm, BorderLayout.CENTER);
			GridBagLayout gbl_pnlForm = new GridBagLayout();
			// Four real columns plus a zero-width trailing one. Columns 0 and 3 share any extra
			// width, and row 3 takes extra height.
			gbl_pnlForm.columnWidths = new int[]{128, 110, 148, 409, 0};
			gbl_pnlForm.rowHeights = new int[]{0, 0, 0, 28, 258, 0};
			gbl_pnlForm.columnWeights = new double[]{1.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
			gbl_pnlForm.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
			pnlForm.setLayout(gbl_pnlForm);
			{
				lblDatumKnjienja = new JLabel("Datum knjiženja:");
				GridBagConstraints gbc_lblDatumKnjienja = new GridBagConstraints();
				gbc_lblDatumKnjienja.anchor = GridBagConstraints.EAST;
				gbc_lblDatumKnjienja.insets = new Insets(0, 0, 5, 5);
				gbc_lblDatumKnjienja.gridx = 0;
				gbc_lblDatumKnjienja.gridy = 0;
				pnlForm.add(lblDatumKnjienja, gbc_lblDatumKnjienja);
			}
			{
				datDatumKnjizenja = new PzDateField();
				GridBagConstraints gbc_datDatumKnjizenja = new GridBagConstraints();
				gbc_datDatumKnjizenja.insets = new Insets(0, 0, 5, 5);
				gbc_datDatumKnjizenja.fill = GridBagConstraints.HORIZONTAL;
				gbc_datDatumKnjizenja.gridx = 1;
				gbc_datDatumKnjizenja.gridy = 0;
				pnlForm.add(datDatumKnjizenja, gbc_datDatumKnjizenja);
			}
			{
				lblifraqKupca = new JLabel("Šifra kupca:");
				GridBagConstraints gbc_lblifraqKupca = new GridBagConstraints();
				gbc_lblifraqKupca.anchor = GridBagConstraints.EAST;
				gbc_lblifraqKupca.insets = new Insets(0, 0, 5, 5);
				gbc_lblifraqKupca.gridx = 0;
				gbc_lblifraqKupca.gridy = 1;
				pnlForm.add(lblifraqKupca, gbc_lblifraqKupca);
			}
			{
				// The sum queries read this field's value directly through getQuery, not the
				// komitent entity.
				numSifraKupca = PzComponentFactory.createKomitentField();
				GridBagConstraints gbc_numSifraKupca = new GridBagConstraints();
				gbc_numSifraKupca.insets = new Insets(0, 0, 5, 5);
				gbc_numSifraKupca.fill = GridBagConstraints.HORIZONTAL;
				gbc_numSifraKupca.gridx = 1;
				gbc_numSifraKupca.gridy = 1;
				pnlForm.add(numSifraKupca, gbc_numSifraKupca);
			}
			{
				// Display-only field for the customer name; setEntity fills it, and it cannot be
				// focused or edited.
				txtNazivKupca = new PzTextField();
				txtNazivKupca.setOpaque(false);
				txtNazivKupca.setFocusable(false);
				txtNazivKupca.setEditable(false);
				GridBagConstraints gbc_txtNazivKupca = new GridBagConstraints();
				gbc_txtNazivKupca.gridwidth = 2;
				gbc_txtNazivKupca.insets = new Insets(0, 0, 5, 0);
				gbc_txtNazivKupca.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtNazivKupca.gridx = 2;
				gbc_txtNazivKupca.gridy = 1;
				pnlForm.add(txtNazivKupca, gbc_txtNazivKupca);
			}
			{
				lblDatumUplate = new JLabel("Datum uplate:");
				GridBagConstraints gbc_lblDatumUplate = new GridBagConstraints();
				gbc_lblDatumUplate.anchor = GridBagConstraints.EAST;
				gbc_lblDatumUplate.insets = new Insets(0, 0, 5, 5);
				gbc_lblDatumUplate.gridx = 0;
				gbc_lblDatumUplate.gridy = 2;
				pnlForm.add(lblDatumUplate, gbc_lblDatumUplate);
			}
			{
				datDatumUplate = new PzDateField();
				GridBagConstraints gbc_datDatumUplate = new GridBagConstraints();
				gbc_datDatumUplate.insets = new Insets(0, 0, 5, 5);
				gbc_datDatumUplate.fill = GridBagConstraints.HORIZONTAL;
				gbc_datDatumUplate.gridx = 1;
				gbc_datDatumUplate.gridy = 2;
				pnlForm.add(datDatumUplate, gbc_datDatumUplate);
			}
			{
				pnlPromet = new PzPanel();
				pnlPromet.setOpaque(false);
				pnlPromet.setBorder(new TitledBorder(null, "Izvod iz prometa", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				{
					// The turnover panel fills columns 0 to 2 across rows 3 and 4, to the left of
					// the refund panel.
					GridBagConstraints gbc_pnlPromet = new GridBagConstraints();
					gbc_pnlPromet.gridheight = 2;
					gbc_pnlPromet.anchor = GridBagConstraints.WEST;
					gbc_pnlPromet.gridwidth = 3;
					gbc_pnlPromet.insets = new Insets(0, 0, 0, 5);
					gbc_pnlPromet.fill = GridBagConstraints.BOTH;
					gbc_pnlPromet.gridx = 0;
					gbc_pnlPromet.gridy = 3;
					pnlForm.add(pnlPromet, gbc_pnlPromet);
				}
				GridBagLayout gbl_pnlPromet = new GridBagLayout();
				gbl_pnlPromet.columnWidths = new int[]{260, 165, 0};
				gbl_pnlPromet.rowHeights = new int[]{0, 0, 0, 0, 150, 0};
				gbl_pnlPromet.columnWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
				gbl_pnlPromet.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
				pnlPromet.setLayout(gbl_pnlPromet);
				{
					lblRaspoloivAvans = new JLabel("Raspoloživ avans:");
					lblRaspoloivAvans.setAlignmentY(Component.TOP_ALIGNMENT);
					GridBagConstraints gbc_lblRaspoloivAvans = new GridBagConstraints();
					gbc_lblRaspoloivAvans.anchor = GridBagConstraints.EAST;
					gbc_lblRaspoloivAvans.insets = new Insets(0, 0, 5, 5);
					gbc_lblRaspoloivAvans.gridx = 0;
					gbc_lblRaspoloivAvans.gridy = 0;
					pnlPromet.add(lblRaspoloivAvans, gbc_lblRaspoloivAvans);
				}
				{
					// This field and the three below it are read-only, and their values come from
					// the SUM queries run in setEntity.
					dblRaspolozivAvans = new PzDoubleField();
					dblRaspolozivAvans.setBackground(new Color(173, 216, 230));
					dblRaspolozivAvans.setFocusable(false);
					dblRaspolozivAvans.setEditable(false);
					dblRaspolozivAvans.setAlignmentY(Component.TOP_ALIGNMENT);
					GridBagConstraints gbc_dblRaspolozivAvans = new GridBagConstraints();
					gbc_dblRaspolozivAvans.insets = new Insets(0, 0, 5, 0);
					gbc_dblRaspolozivAvans.fill = GridBagConstraints.HORIZONTAL;
					gbc_dblRaspolozivAvans.gridx = 1;
					gbc_dblRaspolozivAvans.gridy = 0;
					pnlPromet.add(dblRaspolozivAvans, gbc_dblRaspolozivAvans);
				}
				{
					lblSaPdvom = new JLabel("Sa PDV-om:");
					lblSaPdvom.setAlignmentY(Component.TOP_ALIGNMENT);
					GridBagConstraints gbc_lblSaPdvom = new GridBagConstraints();
					gbc_lblSaPdvom.insets = new Insets(0, 0, 5, 5);
					gbc_lblSaPdvom.anchor = GridBagConstraints.EAST;
					gbc_lblSaPdvom.gridx = 0;
					gbc_lblSaPdvom.gridy = 1;
					pnlPromet.add(lblSaPdvom, gbc_lblSaPdvom);
				}
				{
					dblSaPdv = new PzDoubleField();
					dblSaPdv.setBackground(new Color(173, 216, 230));
					dblSaPdv.setFocusable(false);
					dblSaPdv.setEditable(false);
					dblSaPdv.setAlignmentY(Component.TOP_ALIGNMENT);
					GridBagConstraints gbc_dblSaPdv = new GridBagConstraints();
					gbc_dblSaPdv.insets = new Insets(0, 0, 5, 0);
					gbc_dblSaPdv.fill = GridBagConstraints.HORIZONTAL;
					gbc_dblSaPdv.gridx = 1;
					gbc_dblSaPdv.gridy = 1;
					pnlPromet.add(dblSaPdv, gbc_dblSaPdv);
				}
				{
					lblBezPdvaSa = new JLabel("Bez PDV-a, sa pravom:");
					lblBezPdvaSa.setAlignmentY(Component.TOP_ALIGNMENT);
					GridBagConstraints gbc_lblBezPdvaSa = new GridBagConstraints();
					gbc_lblBezPdvaSa.anchor = GridBagConstraints.EAST;
					gbc_lblBezPdvaSa.insets = new Insets(0, 0, 5, 5);
					gbc_lblBezPdvaSa.gridx = 0;
					gbc_lblBezPdvaSa.gridy = 2;
					pnlPromet.add(lblBezPdvaSa, gbc_lblBezPdvaSa);
				}
				{
					dblBezPdvSaPravom = new PzDoubleField();
					dblBezPdvSaPravom.setBackground(new Color(173, 216, 230));
					dblBezPdvSaPravom.setFocusable(false);
					dblBezPdvSaPravom.setEditable(false);
					dblBezPdvSaPravom.setAlignmentY(Component.TOP_ALIGNMENT);
					GridBagConstraints gbc_dblBezPdvSaPravom = new GridBagConstraints();
					gbc_dblBezPdvSaPravom.insets = new Insets(0, 0, 5, 0);
					gbc_dblBezPdvSaPravom.fill = GridBagConstraints.HORIZONTAL;
					gbc_dblBezPdvSaPravom.gridx = 1;
					gbc_dblBezPdvSaPravom.gridy = 2;
					pnlPromet.add(dblBezPdvSaPravom, gbc_dblBezPdvSaPravom);
				}
				{
					lblBezPdvaBez = new JLabel("Bez PDV-a, bez prava:");
					lblBezPdvaBez.setAlignmentY(Component.TOP_ALIGNMENT);
					GridBagConstraints gbc_lblBezPdvaBez = new GridBagConstraints();
					gbc_lblBezPdvaBez.anchor = GridBagConstraints.EAST;
					gbc_lblBezPdvaBez.insets = new Insets(0, 0, 5, 5);
					gbc_lblBezPdvaBez.gridx = 0;
					gbc_lblBezPdvaBez.gridy = 3;
					pnlPromet.add(lblBezPdvaBez, gbc_lblBezPdvaBez);
				}
				{
					dblBezPdvBezPrava = new PzDoubleField();
					dblBezPdvBezPrava.setBackground(new Color(173, 216, 230));
					dblBezPdvBezPrava.setFocusable(false);
					dblBezPdvBezPrava.setEditable(false);
					dblBezPdvBezPrava.setAlignmentY(Component.TOP_ALIGNMENT);
					GridBagConstraints gbc_dblBezPdvBezPrava = new GridBagConstraints();
					gbc_dblBezPdvBezPrava.insets = new Insets(0, 0, 5, 0);
					gbc_dblBezPdvBezPrava.fill = GridBagConstraints.HORIZONTAL;
					gbc_dblBezPdvBezPrava.gridx = 1;
					gbc_dblBezPdvBezPrava.gridy = 3;
					pnlPromet.add(dblBezPdvBezPrava, gbc_dblBezPdvBezPrava);
				}
				{
					scpPromet = new JScrollPane();
					GridBagConstraints gbc_scpPromet = new GridBagConstraints();
					gbc_scpPromet.gridwidth = 2;
					gbc_scpPromet.insets = new Insets(0, 0, 0, 5);
					gbc_scpPromet.fill = GridBagConstraints.BOTH;
					gbc_scpPromet.gridx = 0;
					gbc_scpPromet.gridy = 4;
					pnlPromet.add(scpPromet, gbc_scpPromet);
					{
						// Disabled view of the tax rows that getPorezi returns for the customer's
						// advances, refunds and closings.
						tblPorezPromet = PzComponentFactory.createPzTablePorez();
						tblPorezPromet.setEnabled(false);
						scpPromet.setViewportView(tblPorezPromet);
					}
				}
			}
			{
				pnlPovracaj = new PzPanel();
				pnlPovracaj.setOpaque(false);
				pnlPovracaj.setBorder(new TitledBorder(null, "Povraćaj", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				{
					GridBagConstraints gbc_pnlPovracaj = new GridBagConstraints();
					gbc_pnlPovracaj.fill = GridBagConstraints.BOTH;
					gbc_pnlPovracaj.gridx = 3;
					gbc_pnlPovracaj.gridy = 4;
					// Placement follows the inline constraints, not gbc_pnlPovracaj. The panel
					// sits at column 3, spans rows 3 and 4 and fills both ways, so it lines up
					// beside pnlPromet.
					pnlForm.add(pnlPovracaj, new GridBagConstraints(3, 3, 1, 2, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				GridBagLayout gbl_pnlPovracaj = new GridBagLayout();
				gbl_pnlPovracaj.columnWidths = new int[]{140, 153, 101, 0};
				gbl_pnlPovracaj.rowHeights = new int[]{0, 23, 23, 135, 0};
				gbl_pnlPovracaj.columnWeights = new double[]{1.0, 0.0, 1.0, Double.MIN_VALUE};
				gbl_pnlPovracaj.rowWeights = new double[]{0.0, 1.0, 1.0, 0.0, Double.MIN_VALUE};
				pnlPovracaj.setLayout(gbl_pnlPovracaj);
				{
					lblIznosPovraaja = new JLabel("Iznos povraćaja:");
					GridBagConstraints gbc_lblIznosPovraaja = new GridBagConstraints();
					gbc_lblIznosPovraaja.anchor = GridBagConstraints.EAST;
					gbc_lblIznosPovraaja.insets = new Insets(0, 0, 5, 5);
					gbc_lblIznosPovraaja.gridx = 0;
					gbc_lblIznosPovraaja.gridy = 0;
					// The inline constraints add a 20-pixel top inset, pushing the label down from
					// the titled border.
					pnlPovracaj.add(lblIznosPovraaja, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(20, 0, 5, 5), 0, 0));
				}
				{
					dblIznosPovracaja = new PzDoubleField();
					dblIznosPovracaja.setVerifyInput(true);
					GridBagConstraints gbc_dblIznosPovracaja = new GridBagConstraints();
					gbc_dblIznosPovracaja.insets = new Insets(0, 0, 5, 5);
					gbc_dblIznosPovracaja.fill = GridBagConstraints.HORIZONTAL;
					gbc_dblIznosPovracaja.gridx = 1;
					gbc_dblIznosPovracaja.gridy = 0;
					// Same 20-pixel top inset as the label, so the amount field stays on the
					// label's baseline.
					pnlPovracaj.add(dblIznosPovracaja, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 5, 5), 0, 0));
				}
				{
					rgrPdvSaBez = PzComponentFactory.createGroupPdvSaBez();
					// Forwards each selection change to selectionChangedrgrPdvSaBez, which shows
					// or hides the refund tax table.
					rgrPdvSaBez.addRadioGroupListener(new PzRadioGroupListener() {
						public void selectionChanged(PzRadioGroupEvent evt) {
							selectionChangedrgrPdvSaBez(evt);
						}
					});
					GridBagConstraints gbc_rgrPdvSaBez = new GridBagConstraints();
					gbc_rgrPdvSaBez.insets = new Insets(0, 0, 5, 5);
					gbc_rgrPdvSaBez.fill = GridBagConstraints.BOTH;
					gbc_rgrPdvSaBez.gridx = 1;
					gbc_rgrPdvSaBez.gridy = 1;
					pnlPovracaj.add(rgrPdvSaBez, gbc_rgrPdvSaBez);
				}
				{
					rgrPdvPravo = PzComponentFactory.createGroupPdvOdbitak();
					GridBagConstraints gbc_rgrPdvPravo = new GridBagConstraints();
					gbc_rgrPdvPravo.gridwidth = 3;
					gbc_rgrPdvPravo.insets = new Insets(0, 0, 5, 5);
					gbc_rgrPdvPravo.fill = GridBagConstraints.VERTICAL;
					gbc_rgrPdvPravo.gridx = 0;
					gbc_rgrPdvPravo.gridy = 2;
					pnlPovracaj.add(rgrPdvPravo, gbc_rgrPdvPravo);
					rgrPdvPravo.setVisible(false);
				}
				{
					scpPovracaj = new JScrollPane();
					GridBagConstraints gbc_scpPovracaj = new GridBagConstraints();
					gbc_scpPovracaj.gridwidth = 3;
					gbc_scpPovracaj.fill = GridBagConstraints.BOTH;
					gbc_scpPovracaj.gridx = 0;
					gbc_scpPovracaj.gridy = 3;
					// The inline constraints put the scroll pane at row 2 spanning rows 2 and 3
					// across all three columns. This is where the user-entered tax rows appear.
					pnlPovracaj.add(scpPovracaj, new GridBagConstraints(0, 2, 3, 2, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					{
						tblPorezPovracaj = PzComponentFactory.createPzTablePorez();
						// Unlike the disabled turnover table, this table takes a dialog class and
						// stays enabled. Its rows are what getNewDokument attaches for a "SA_PDV"
						// refund.
						tblPorezPovracaj.setDialogClass(PzDialogMaloprodajaPorezIznos.class);
						scpPovracaj.setViewportView(tblPorezPovracaj);
					}
				}
			}
		}
		{
			// setSize after pack overrides the packed size, giving a fixed 802x529 window that
			// cannot be resized.
			pack();
			setSize(802, 529);
			setResizable(false);
		}
	}

	@Override
	public void setEntity(PzEntity entity, Component component) {
		// Only a Komitent is handled, and any other entity type is ignored. Any exception from the
		// queries goes to PzMysqlExceptionHandler, which can leave some fields filled and others
		// not.
		try {
			if (entity instanceof Komitent) {
				komitent = (Komitent) entity;
				// This must come before the balance calls, because getQuery reads the customer
				// code back from numSifraKupca.
				numSifraKupca.setVal(komitent.getSfrKomitent());
				txtNazivKupca.setVal(komitent.getNaziv());
				dblRaspolozivAvans.setVal(getRaspolozivAvans());
				dblSaPdv.setVal(getSaPdv());
				dblBezPdvSaPravom.setVal(getBezPdvSaPravom());
				dblBezPdvBezPrava.setVal(getBezPdvBezPrava());
				tblPorezPromet.setPorezi(getPorezi(), true);
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@SuppressWarnings("unchecked")
	private List<? extends PzTaksaDokument> getPorezi() throws Exception {
		// JPQL built by concatenation. It returns every tax row whose payment belongs to this
		// customer and has one of three types: received advance, advance refund, or closing by
		// advance.
		Vector<PzEntity> takse = PzEntityManager.select("SELECT t FROM Taksaopstidokument t " +
				"WHERE (t.uplata.tip='"+TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS+"' " +
				"OR t.uplata.tip='"+TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ+"' " +
				"OR t.uplata.tip = '"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC+"') " +
				"AND t.uplata.komitent.sfrKomitent="+komitent.getSfrKomitent()+
				"");
		//negativne vrednosti za povraćaj i zatvaranje avansom
		for (PzEntity entity : takse) {
			Taksaopstidokument taksa = (Taksaopstidokument) entity;
			// Refund rows are matched with equals and closing rows with equalsIgnoreCase. Rows of
			// either type get their sign flipped, while advance rows keep their sign.
			if (taksa.getUplata().getTip().equals(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ) 
				|| taksa.getUplata().getTip().equalsIgnoreCase(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC)) {
				// A refund row with iznos 120 and osnovica 100 becomes -120 and -100, so it shows
				// as a reduction next to the advances.
				taksa.setIznos(taksa.getIznos().negate());
				taksa.setOsnovica(taksa.getOsnovica().negate());
			}
		}
		// A Vector is a List, so this raw cast returns the same collection; the unchecked warning
		// is suppressed on the method.
		return (List) takse;
	}

	/**
	 * Net uncovered advance for "BEZ_PRAVA" payments: advances minus refunds minus closings
	 * against invoices. A SUM over no rows returns null, and null counts as 0. With no rows at all
	 * the result is 0.
	 */
	private Object getBezPdvBezPrava() throws Exception {
		BigDecimal sumAvans = (BigDecimal) getEm().createQuery(
			getQuery(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS,"","BEZ_PRAVA")
		   ).getSingleResult();
		if (sumAvans == null) sumAvans = BigDecimal.ZERO;
		BigDecimal sumPovracaj = (BigDecimal) getEm().createQuery(
			getQuery(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ,"","BEZ_PRAVA")
		   ).getSingleResult();
		if (sumPovracaj == null) sumPovracaj = BigDecimal.ZERO;
		// Unlike the other two sums, closings are also limited to payments whose tipDokumentaUpl
		// equals the FAKTURA type.
		BigDecimal sumZatvaranje = (BigDecimal) getEm().createQuery(
			getQuery(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC, TipDokumentConfig.get().FAKTURA,"BEZ_PRAVA")
		   ).getSingleResult();
		if (sumZatvaranje == null) sumZatvaranje = BigDecimal.ZERO;
		return sumAvans.subtract(sumPovracaj).subtract(sumZatvaranje);
	}

	/**
	 * Computed the same way as getBezPdvBezPrava, with advances, refunds and closings filtered by
	 * "SA_PRAVOM".
	 */
	private Object getBezPdvSaPravom() throws Exception {
		BigDecimal sumAvans = (BigDecimal) getEm().createQuery(
				getQuery(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS,"","SA_PRAVOM")
			   ).getSingleResult();
		if (sumAvans == null) sumAvans = BigDecimal.ZERO;
		BigDecimal sumPovracaj = (BigDecimal) getEm().createQuery(
				getQuery(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ,"","SA_PRAVOM")
			   ).getSingleResult();
		if (sumPovracaj == null) sumPovracaj = BigDecimal.ZERO;
		BigDecimal sumZatvaranje = (BigDecimal) getEm().createQuery(
				getQuery(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC, TipDokumentConfig.get().FAKTURA,"SA_PRAVOM")
			   ).getSingleResult();
		if (sumZatvaranje == null) sumZatvaranje = BigDecimal.ZERO;
		return sumAvans.subtract(sumPovracaj).subtract(sumZatvaranje);
	}

	/**
	 * Net uncovered advance with advances, refunds and closings filtered by "SA_PDV". A null SUM
	 * counts as BigDecimal zero.
	 */
	private Object getSaPdv() throws Exception {
		BigDecimal sumAvans = (BigDecimal) getEm().createQuery(
		getQuery(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS,"","SA_PDV")
		   ).getSingleResult();
		if (sumAvans == null) sumAvans = new BigDecimal(0);
		BigDecimal sumPovracaj = (BigDecimal) getEm().createQuery(
				getQuery(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ,"","SA_PDV")
		   ).getSingleResult();
		if (sumPovracaj == null) sumPovracaj = new BigDecimal(0);
		BigDecimal sumZatvaranje = (BigDecimal) getEm().createQuery(
				getQuery(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC, TipDokumentConfig.get().FAKTURA,"SA_PDV")
			   ).getSingleResult();
		if (sumZatvaranje == null) sumZatvaranje = new BigDecimal(0);
		return sumAvans.subtract(sumPovracaj).subtract(sumZatvaranje);
	}

	/**
	 * Total available advance, passing porez null so getQuery adds no porez filter and every porez
	 * value counts. Each SUM adds up iznosSaPorezom minus pokriveno, the uncovered remainder of
	 * each payment. For example, advances 1000, refunds 150 and closings 300 give 1000 - 150 - 300
	 * = 550. A null SUM, when no rows match, counts as 0.
	 */
	private Object getRaspolozivAvans() throws Exception {
		BigDecimal sumAvans = (BigDecimal) getEm().createQuery(
			getQuery(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS,"",null)
		   ).getSingleResult();
		if (sumAvans == null) sumAvans = new BigDecimal(0);
		BigDecimal sumPovracaj = (BigDecimal) getEm().createQuery(
				getQuery(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ,"",null)
		   ).getSingleResult();
		if (sumPovracaj == null) sumPovracaj = new BigDecimal(0);
		BigDecimal sumZatvaranje = (BigDecimal) getEm().createQuery(
				getQuery(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC, TipDokumentConfig.get().FAKTURA,null)
			   ).getSingleResult();
		if (sumZatvaranje == null) sumZatvaranje = new BigDecimal(0);
		return sumAvans.subtract(sumPovracaj).subtract(sumZatvaranje);
	}

	/**
	 * Builds a SUM query over Uplata for the customer code in numSifraKupca, plus one payment
	 * type. An empty tipDokUpl skips the tipDokumentaUpl clause, and a null porez skips the porez
	 * clause. tipDokUpl must not be null, because equals is called on it. For example, getQuery(T,
	 * "", "SA_PDV") gives "... WHERE avr.komitent.sfrKomitent=<code> AND avr.tip='T' AND
	 * avr.porez='SA_PDV'". All values are concatenated straight into the query text.
	 */
	private String getQuery(String tip, String tipDokUpl, String porez) {
		return new StringBuilder("SELECT SUM(avr.iznosSaPorezom - avr.pokriveno) FROM Uplata avr ")
			.append("WHERE avr.komitent.sfrKomitent=").append(numSifraKupca.getVal())
			.append(" AND avr.tip='").append(tip).append("'")
			.append( tipDokUpl.equals("") ? "" : new StringBuilder(" AND avr.tipDokumentaUpl = '").append(tipDokUpl).append("'").toString() )
			.append( porez != null ? new StringBuilder(" AND avr.porez='").append(porez).append("'").toString() : "")
			.toString();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		//validate
		if (!pnlForm.validateForm(true)) {
			return;
		}
		// Inherited from PzDialogAkcija; this dialog takes part through its getNewDokument and
		// getDatKnjizenja overrides.
		commit();
	}

	/**
	 * Acts only on SELECTED events, so the deselect event from the previous choice does not flip
	 * visibility back. Only the table is hidden; its scroll pane stays in the layout.
	 */
	protected void selectionChangedrgrPdvSaBez(PzRadioGroupEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			if(((PzChoice) evt.getValue()).getValue().equals("SA_PDV")){
				tblPorezPovracaj.setVisible(true);
			} else {
				tblPorezPovracaj.setVisible(false);
			}
		}
	}

	@Override
	public Date getDatKnjizenja() {
		// Booking date taken from the form, separate from the payment date that getNewDokument
		// stores on the Uplata.
		return datDatumKnjizenja.getVal();
	}

	@Override
	public PzDokument getNewDokument() throws Exception {
		// Each call creates a new Uplata and replaces the uplata field. The refund amount is
		// stored as a positive BigDecimal, and its type is what makes getPorezi negate its tax
		// rows and the sum queries subtract it.
		uplata = new Uplata();
		uplata.setDatum(datDatumUplate.getVal());
		uplata.setIznos(dblIznosPovracaja.getBigDecimal());
		uplata.setKomitent(komitent);
		uplata.setSfrKnjizenja(getSfrKnjizenja());
		// For "SA_PDV" the refund carries the tax rows entered in tblPorezPovracaj. Any other
		// choice stores its own value as porez and attaches no tax rows, even if the hidden table
		// still holds some.
		if(rgrPdvSaBez.getSelectedValue().getValue().equals("SA_PDV")){
			uplata.setPorez("SA_PDV");
			uplata.setTaksaopstidokuments(tblPorezPovracaj.getPorezi());
		}else{
			uplata.setPorez((String) rgrPdvSaBez.getSelectedValue().getValue());
		}
		// The refund type puts this payment into the sumPovracaj terms on the next load, so the
		// available advance drops by its uncovered amount.
		uplata.setTip(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ);
		return uplata;
	}

}
