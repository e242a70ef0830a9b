/*
 * Shows a dialog that posts a refund of an advance previously paid to a supplier. When a Komitent
 * arrives through setEntity, three summing queries compute the advance still available and a
 * read-only table lists the tax rows of earlier advances, refunds and closings, with the last two
 * negated. The user fills the refund table and the dates, and the refund amount field is filled
 * from that table. OK validates the form and calls the inherited commit, and getNewDokument builds
 * an Uplata of the refund type from the entered values. Because the entity and the queries read
 * the komitent field, setEntity must run before the balance and history are meaningful.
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
import javax.swing.JTable;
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
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.custom.PzDialogMaloprodajaPorezIznos;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;

public class PovracajAvansaOdDobavljaca extends PzDialogAkcija {

	private static final long serialVersionUID = -610221729743683725L;
	private final PzPanel contentPanel = new PzPanel();
	private PzPanelHeader pnlHeader;
	private PzPanel pnlForm;
	private JLabel lblifraDobavljaa;
	private JLabel lblDatumKnjienja;
	private JLabel lblDatumUplate;
	private PzPanel pnlPromet;
	private PzPanel pnlPovracaj;
	private JLabel lblRaspoloivAvans;
	private PzDoubleField dblRaspolozivAvans;
	private JScrollPane scpPromet;
	private PzTablePorez tblPorezPromet;
	private JLabel lblIznosPovraaja;
	private PzDoubleField dblIznosPovracaja;
	private JScrollPane scpPovracaj;
	private PzNumericOnlyTextField numSifraDobavljaca;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			PovracajAvansaOdDobavljaca dialog = new PovracajAvansaOdDobavljaca();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public PovracajAvansaOdDobavljaca() {
		
		initGUI();
		paintPanel();
		
	}

	/**
	 * Same setup as the no-argument constructor but attached to a parent dialog through the
	 * inherited constructor.
	 */
	public PovracajAvansaOdDobavljaca(PzDialog parent)
	{
		super(parent);
	
		initGUI();
		paintPanel();
	}
	
	/**
	 * Enables the gradient on the content panel, using a session parameter named "gradient" when
	 * present and the default otherwise; the cast requires that parameter to be a PzGradient.
	 */
	private void paintPanel()
	{
		contentPanel.setPaintGradient(true);
		if(getSession().getParameter("gradient")!=null)
			contentPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		else
			contentPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
	}

	/**
	 * Builds a fixed layout: header in the north, form in the center and the OK button in the
	 * south, all on contentPanel.
	 */
	private void initGUI(){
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
				okButton.setIcon(new ImageIcon(PovracajAvansaOdDobavljaca.class
						.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/check.png")));
				okButton.addActionListener(this);
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Being the default button, OK also fires on Enter, so Enter goes through the same
				// validation and commit path.
				getRootPane().setDefaultButton(okButton);
			}
		}
		{
			pnlHeader = new PzPanelHeader();
			pnlHeader.setOpaque(false);
			pnlHeader.setTitle("Knjiženje povraćaja avansa od dobavljača");
			contentPanel.add(pnlHeader, BorderLayout.NORTH);
		}
		{
			pnlForm = new PzPanel();
			pnlForm.setOpaque(false);
			contentPanel.add(pnlForm, BorderLayout.CENTER);
			GridBagLayout gbl_pnlForm = new GridBagLayout();
			gbl_pnlForm.columnWidths = new int[]{109, 97, 172, 172, 171, 0};
			gbl_pnlForm.rowHeights = new int[]{0, 0, 0, 0, 0};
			gbl_pnlForm.columnWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, Double.MIN_VALUE};
			// Only row 3, which holds the two titled panels, has weight, so it takes all extra
			// vertical space while the date and supplier rows keep their height.
			gbl_pnlForm.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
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
				lblDatumUplate = new JLabel("Datum uplate:");
				GridBagConstraints gbc_lblDatumUplate = new GridBagConstraints();
				gbc_lblDatumUplate.anchor = GridBagConstraints.EAST;
				gbc_lblDatumUplate.insets = new Insets(0, 0, 5, 5);
				gbc_lblDatumUplate.gridx = 0;
				gbc_lblDatumUplate.gridy = 1;
				pnlForm.add(lblDatumUplate, gbc_lblDatumUplate);
			}
			{
				datDatumUplate = new PzDateField();
				GridBagConstraints gbc_datDatumUplate = new GridBagConstraints();
				gbc_datDatumUplate.insets = new Insets(0, 0, 5, 5);
				gbc_datDatumUplate.fill = GridBagConstraints.HORIZONTAL;
				gbc_datDatumUplate.gridx = 1;
				gbc_datDatumUplate.gridy = 1;
				pnlForm.add(datDatumUplate, gbc_datDatumUplate);
			}
			{
				lblifraDobavljaa = new JLabel("Šifra dobavljača:");
				GridBagConstraints gbc_lblifraDobavljaa = new GridBagConstraints();
				gbc_lblifraDobavljaa.anchor = GridBagConstraints.EAST;
				gbc_lblifraDobavljaa.insets = new Insets(0, 0, 5, 5);
				gbc_lblifraDobavljaa.gridx = 0;
				gbc_lblifraDobavljaa.gridy = 2;
				pnlForm.add(lblifraDobavljaa, gbc_lblifraDobavljaa);
			}
			{
				// Supplier code field comes from PzComponentFactory instead of a plain
				// constructor.
				numSifraDobavljaca = PzComponentFactory.createKomitentField();
				GridBagConstraints gbc_numSifraDobavljaca = new GridBagConstraints();
				gbc_numSifraDobavljaca.insets = new Insets(0, 0, 5, 5);
				gbc_numSifraDobavljaca.fill = GridBagConstraints.HORIZONTAL;
				gbc_numSifraDobavljaca.gridx = 1;
				gbc_numSifraDobavljaca.gridy = 2;
				pnlForm.add(numSifraDobavljaca, gbc_numSifraDobavljaca);
			}
			{
				// Name field is display-only (not focusable, not editable); setEntity writes the
				// supplier name into it.
				txtNazivDobavljaca = new PzTextField();
				txtNazivDobavljaca.setOpaque(false);
				txtNazivDobavljaca.setFocusable(false);
				txtNazivDobavljaca.setEditable(false);
				GridBagConstraints gbc_txtNazivDobavljaca = new GridBagConstraints();
				gbc_txtNazivDobavljaca.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtNazivDobavljaca.gridwidth = 2;
				gbc_txtNazivDobavljaca.insets = new Insets(0, 0, 5, 5);
				gbc_txtNazivDobavljaca.gridx = 2;
				gbc_txtNazivDobavljaca.gridy = 2;
				pnlForm.add(txtNazivDobavljaca, gbc_txtNazivDobavljaca);
			}
			{
				pnlPromet = new PzPanel();
				pnlPromet.setOpaque(false);
				pnlPromet.setBorder(new TitledBorder(null, "Izvod iz prometa", TitledBorder.LEADING,
						TitledBorder.TOP, null, null));
				GridBagConstraints gbc_pnlPromet = new GridBagConstraints();
				gbc_pnlPromet.gridwidth = 3;
				gbc_pnlPromet.insets = new Insets(0, 0, 0, 5);
				gbc_pnlPromet.fill = GridBagConstraints.BOTH;
				gbc_pnlPromet.gridx = 0;
				gbc_pnlPromet.gridy = 3;
				pnlForm.add(pnlPromet, gbc_pnlPromet);
				GridBagLayout gbl_pnlPromet = new GridBagLayout();
				gbl_pnlPromet.columnWidths = new int[]{122, 125, 128, 0};
				gbl_pnlPromet.rowHeights = new int[]{0, 0, 0};
				gbl_pnlPromet.columnWeights = new double[]{1.0, 0.0, 0.0, Double.MIN_VALUE};
				gbl_pnlPromet.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
				pnlPromet.setLayout(gbl_pnlPromet);
				{
					lblRaspoloivAvans = new JLabel("Raspoloživ avans:");
					GridBagConstraints gbc_lblRaspoloivAvans = new GridBagConstraints();
					gbc_lblRaspoloivAvans.anchor = GridBagConstraints.WEST;
					gbc_lblRaspoloivAvans.insets = new Insets(0, 0, 5, 5);
					gbc_lblRaspoloivAvans.gridx = 0;
					gbc_lblRaspoloivAvans.gridy = 0;
					pnlPromet.add(lblRaspoloivAvans, gbc_lblRaspoloivAvans);
				}
				{
					// Read-only, highlighted field; setEntity fills it with the computed available
					// advance.
					dblRaspolozivAvans = new PzDoubleField();
					dblRaspolozivAvans.setBackground(new Color(173, 216, 230));
					dblRaspolozivAvans.setFocusable(false);
					dblRaspolozivAvans.setEditable(false);
					GridBagConstraints gbc_dblRaspolozivAvans = new GridBagConstraints();
					gbc_dblRaspolozivAvans.insets = new Insets(0, 0, 5, 5);
					gbc_dblRaspolozivAvans.fill = GridBagConstraints.HORIZONTAL;
					gbc_dblRaspolozivAvans.gridx = 1;
					gbc_dblRaspolozivAvans.gridy = 0;
					pnlPromet.add(dblRaspolozivAvans, gbc_dblRaspolozivAvans);
				}
				{
					scpPromet = new JScrollPane();
					GridBagConstraints gbc_scpPromet = new GridBagConstraints();
					gbc_scpPromet.gridwidth = 3;
					gbc_scpPromet.insets = new Insets(0, 0, 0, 5);
					gbc_scpPromet.fill = GridBagConstraints.BOTH;
					gbc_scpPromet.gridx = 0;
					gbc_scpPromet.gridy = 1;
					pnlPromet.add(scpPromet, gbc_scpPromet);
					{
						tblPorezPromet = PzComponentFactory.createPzTablePorez();
						// Disabled, so the history table is view-only; its rows come from
						// getPorezi.
						tblPorezPromet.setEnabled(false);
						tblPorezPromet.setId("TABLE_PROMET");
						tblPorezPromet.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
						scpPromet.setViewportView(tblPorezPromet);
					}
				}
			}
			{
				pnlPovracaj = new PzPanel();
				pnlPovracaj.setOpaque(false);
				pnlPovracaj.setBorder(new TitledBorder(null, "Elementi povraćaja", TitledBorder.LEADING,
						TitledBorder.TOP, null, null));
				GridBagConstraints gbc_pnlPovracaj = new GridBagConstraints();
				gbc_pnlPovracaj.gridwidth = 2;
				gbc_pnlPovracaj.fill = GridBagConstraints.BOTH;
				gbc_pnlPovracaj.gridx = 3;
				gbc_pnlPovracaj.gridy = 3;
				pnlForm.add(pnlPovracaj, gbc_pnlPovracaj);
				GridBagLayout gbl_pnlPovracaj = new GridBagLayout();
				gbl_pnlPovracaj.columnWidths = new int[]{125, 130, 105, 0};
				gbl_pnlPovracaj.rowHeights = new int[]{0, 0, 0};
				gbl_pnlPovracaj.columnWeights = new double[]{1.0, 0.0, 0.0, Double.MIN_VALUE};
				gbl_pnlPovracaj.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
				pnlPovracaj.setLayout(gbl_pnlPovracaj);
				{
					lblIznosPovraaja = new JLabel("Iznos povraćaja:");
					GridBagConstraints gbc_lblIznosPovraaja = new GridBagConstraints();
					gbc_lblIznosPovraaja.insets = new Insets(0, 0, 5, 5);
					gbc_lblIznosPovraaja.anchor = GridBagConstraints.WEST;
					gbc_lblIznosPovraaja.gridx = 0;
					gbc_lblIznosPovraaja.gridy = 0;
					pnlPovracaj.add(lblIznosPovraaja, gbc_lblIznosPovraaja);
				}
				{
					scpPovracaj = new JScrollPane();
					GridBagConstraints gbc_scpPovracaj = new GridBagConstraints();
					gbc_scpPovracaj.gridwidth = 3;
					gbc_scpPovracaj.insets = new Insets(0, 0, 0, 5);
					gbc_scpPovracaj.fill = GridBagConstraints.BOTH;
					gbc_scpPovracaj.gridx = 0;
					gbc_scpPovracaj.gridy = 1;
					pnlPovracaj.add(scpPovracaj, gbc_scpPovracaj);
					{
						// Unlike the history table this one stays enabled, uses
						// PzDialogMaloprodajaPorezIznos as its dialog class and supplies the taxes
						// of the new refund in getNewDokument.
						tblPorezPovracaj = PzComponentFactory.createPzTablePorez();
						tblPorezPovracaj.setDialogClass(PzDialogMaloprodajaPorezIznos.class);
						tblPorezPovracaj.setId("TABLE_POVRACAJ");
						tblPorezPovracaj.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
						scpPovracaj.setViewportView(tblPorezPovracaj);
					}
				}
				{
					// The amount field is obtained from the refund table for the expression
					// "$2$+$3$" and made read-only, so the user never types the amount;
					// getNewDokument reads it as the Uplata amount.
					dblIznosPovracaja = tblPorezPovracaj.createExpresionField("$2$+$3$");
					dblIznosPovracaja.setBackground(new Color(173, 216, 230));
					dblIznosPovracaja.setFocusable(false);
					dblIznosPovracaja.setEditable(false);
					GridBagConstraints gbc_dblIznosPovracaja = new GridBagConstraints();
					gbc_dblIznosPovracaja.fill = GridBagConstraints.HORIZONTAL;
					gbc_dblIznosPovracaja.insets = new Insets(0, 0, 5, 5);
					gbc_dblIznosPovracaja.gridx = 1;
					gbc_dblIznosPovracaja.gridy = 0;
					pnlPovracaj.add(dblIznosPovracaja, gbc_dblIznosPovracaja);
				}
			}
		}
		this.pack();
		// setSize after pack replaces the packed size with a fixed 742 by 486, and the dialog
		// cannot be resized.
		this.setSize(742, 486);
		this.setResizable(false);
	}

	/**
	 * Supplier chosen through setEntity; null until then, and every query and getNewDokument
	 * dereferences it.
	 */
	private Komitent komitent;
	private PzTextField txtNazivDobavljaca;
	private PzDateField datDatumKnjizenja;
	private PzDateField datDatumUplate;
	private PzTablePorez tblPorezPovracaj;
	/**
	 * Holds the document most recently built by getNewDokument.
	 */
	private Uplata uplata;

	@Override
	public void setEntity(PzEntity entity,Component updateComponentDenied) {
		try{
			if(entity instanceof Komitent)
			{
				// Must be assigned before the helper queries below, which all read
				// komitent.getSfrKomitent().
				komitent = (Komitent)entity;
				numSifraDobavljaca.setVal(komitent.getSfrKomitent());
				txtNazivDobavljaca.setVal(komitent.getNaziv());
				dblRaspolozivAvans.setVal(getRaspolozivAvans().subtract(getPovracaj()).subtract(getZatvaranjeAvansom()));
				tblPorezPromet.setPorezi(getPorezi(), true);
				tblPorezPromet.packAll();
				tblPorezPovracaj.packAll();
			}
		}
		catch (Exception e) {
			PzMysqlExceptionHandler.handle(this,e);
		}
	}

	/**
	 * Sums the uncovered part (iznosSaPorezom minus pokriveno) of this supplier's advance
	 * payments. SUM gives null when no rows match, so null becomes zero, keeping the subtraction
	 * in setEntity from failing on a supplier with no advances.
	 */
	private BigDecimal getRaspolozivAvans() throws Exception{
		BigDecimal val = (BigDecimal) getEm().createQuery("SELECT SUM(a.iznosSaPorezom - a.pokriveno) FROM Uplata a WHERE a.tip = '"+TipDokumentConfig.get().UPLATA_DAT_AVANS+"' AND a.komitent.sfrKomitent="+komitent.getSfrKomitent())
				.getSingleResult();
		if(val==null)
			val = new BigDecimal(0);
		return val;
	}

	/**
	 * Sums the full amounts of earlier refunds of the refund type; a document saved by this dialog
	 * has that type, so it lowers the balance the next time a supplier is loaded. Null from an
	 * empty match becomes zero.
	 */
	private BigDecimal getPovracaj() throws Exception{
		BigDecimal val = (BigDecimal) getEm().createQuery("SELECT SUM(a.iznosSaPorezom) FROM Uplata a WHERE a.tip = '"+TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ+"' AND a.komitent.sfrKomitent="+komitent.getSfrKomitent())
				.getSingleResult();
		if(val==null)
			val = new BigDecimal(0);
		return val;
	}
	
	/**
	 * Sums amounts already closed against advances for this supplier, with the same null-to-zero
	 * rule.
	 */
	private BigDecimal getZatvaranjeAvansom() throws Exception{
		BigDecimal val = (BigDecimal) getEm().createQuery("SELECT SUM(a.iznosSaPorezom) FROM Uplata a WHERE a.tip = '"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC+"' AND a.komitent.sfrKomitent="+komitent.getSfrKomitent())
				.getSingleResult();
		if(val==null)
			val = new BigDecimal(0);
		return val;
	}
	
	/**
	 * Loads the tax rows of all three payment types for the supplier and negates amount and base
	 * for refunds and closings, so in the history table they appear as reductions of the advance
	 * rows. The negation changes the loaded entity objects themselves, and the Vector is returned
	 * through a raw List cast.
	 */
	private List<? extends PzTaksaDokument> getPorezi() throws Exception {
		Vector<PzEntity> takse = PzEntityManager.select(new StringBuilder()
				.append("SELECT t FROM Taksaopstidokument t WHERE (t.uplata.tip='")
				.append(TipDokumentConfig.get().UPLATA_DAT_AVANS).append("' OR t.uplata.tip='")
				.append(TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ).append("' ")
				.append("OR t.uplata.tip = '").append(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC)
				.append("') AND t.uplata.komitent.sfrKomitent=")
				.append(komitent.getSfrKomitent()).toString());
		for (PzEntity entity : takse) {
			Taksaopstidokument taksa = (Taksaopstidokument) entity;
			if(taksa.getUplata().getTip().equals(TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ) || 
					taksa.getUplata().getTip().equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC))
			{
				taksa.setIznos(taksa.getIznos().negate());
				taksa.setOsnovica(taksa.getOsnovica().negate());
			}
				
		}
		return (List) takse;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// validateForm(true) checks the form fields; on failure the action stops without
		// committing. The action command is not checked, so any action routed here commits.
		if(!pnlForm.validateForm(true))
			return;
		
		commit();
	}

	@Override
	public Date getDatKnjizenja() {
		return datDatumKnjizenja.getVal();
	}

	@Override
	public PzDokument getNewDokument() throws Exception {
		uplata = new Uplata();
		uplata.setDatum(datDatumUplate.getVal());
		uplata.setIznos(dblIznosPovracaja.getBigDecimal());
		uplata.setKomitent(komitent);
		uplata.setTaksaopstidokuments(tblPorezPovracaj.getPorezi());
		uplata.setTip(TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ);
		uplata.setSfrKnjizenja(getSfrKnjizenja());
		return uplata;
	}

}
