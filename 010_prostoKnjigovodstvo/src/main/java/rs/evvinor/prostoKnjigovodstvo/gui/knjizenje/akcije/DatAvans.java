/*
 * Collects the data for an advance payment to a supplier and turns it into an Uplata document. The
 * form takes a booking date, a payment date, a document mark and an amount. The supplier arrives
 * as a Komitent through setEntity, and its VAT flag decides whether the VAT radio group and tax
 * table are shown. Picking a radio option shows or hides the table, and the table feeds two
 * read-only computed fields. OK validates the form, then commit remembers both dates and either
 * blocks on an amount mismatch or passes control to the parent commit. getNewDokument builds the
 * Uplata from the current field values and the stored supplier.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije;

import com.swtdesigner.FocusTraversalOnArray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.sql.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Knjiženje uplate avansa dobavljaču.
 */
public class DatAvans extends PzDialogAkcija {

	private static final long serialVersionUID = 7209610856161412476L;
	/**
	 * Root panel painted with a gradient; it holds the header at the north, the form in the centre
	 * and the button row at the south.
	 */
	private final PzPanel contentPanel = new PzPanel();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Standalone launch uses the no-argument constructor, so there is no parent and the
		// remembered dates are not pre-filled.
		try {
			DatAvans dialog = new DatAvans();
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public DatAvans() {

		initGUI();
		paintPanel();

	}

	/**
	 * Used from a parent dialog. After building the form it pre-fills both date fields with the
	 * values the last commit stored, so consecutive entries keep their dates.
	 */
	public DatAvans(PzDialog parent) {
		super(parent);
		initGUI();
		paintPanel();

		datDatumKnjizenja.setVal(getDatKnjizenjaTemp());
		datDatumUplate.setVal(getDatUplateTemp());
	}

	/**
	 * Takes the gradient from the session parameter "gradient" when one is set, otherwise falls
	 * back to the default gradient; it must run after initGUI, which lays out contentPanel.
	 */
	private void paintPanel() {
		contentPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null)
			contentPanel.setGradient((PzGradient) getSession().getParameter(
					"gradient"));
		else
			contentPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
	}

	private void initGUI() {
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
				okButton.setIcon(new ImageIcon(DatAvans.class.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/check.png")));
				okButton.addActionListener(this);
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Making OK the root pane's default button lets Enter in any field fire
				// actionPerformed the same way a click does.
				getRootPane().setDefaultButton(okButton);
			}
		}
		pnlHeader = new PzPanelHeader();
		pnlHeader.setOpaque(false);
		pnlHeader.setTitle("Knjiženje uplate avansa dobavljaču");
		contentPanel.add(pnlHeader, BorderLayout.NORTH);
		
		pnlForm = new PzPanel();
		pnlForm.setOpaque(false);
		contentPanel.add(pnlForm, BorderLayout.CENTER);
		GridBagLayout gbl_pnlForm = new GridBagLayout();
		// Column 2 is the only column with a non-zero weight, so it takes all extra width. Row 6
		// has weight 1.0 and no components, so it soaks up extra height below the tax table.
		gbl_pnlForm.columnWidths = new int[] {112, 120, 98, 111, 108, 0};
		gbl_pnlForm.rowHeights = new int[] {0, 0, 0, 0, 31, 110, 19, 0};
		gbl_pnlForm.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_pnlForm.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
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
			lblBrojAvansnogRauna = new JLabel("Oznaka av. računa:");
			GridBagConstraints gbc_lblBrojAvansnogRauna = new GridBagConstraints();
			gbc_lblBrojAvansnogRauna.anchor = GridBagConstraints.EAST;
			gbc_lblBrojAvansnogRauna.insets = new Insets(0, 0, 5, 5);
			gbc_lblBrojAvansnogRauna.gridx = 2;
			gbc_lblBrojAvansnogRauna.gridy = 0;
			pnlForm.add(lblBrojAvansnogRauna, gbc_lblBrojAvansnogRauna);
		}
		{
			txtOznAvansnogRacuna = new PzTextField();
			txtOznAvansnogRacuna.setVerifyInput(true);
			
			GridBagConstraints gbc_txtOznAvansnogRacuna = new GridBagConstraints();
			gbc_txtOznAvansnogRacuna.gridwidth = 2;
			gbc_txtOznAvansnogRacuna.insets = new Insets(0, 0, 5, 0);
			gbc_txtOznAvansnogRacuna.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtOznAvansnogRacuna.gridx = 3;
			gbc_txtOznAvansnogRacuna.gridy = 0;
			pnlForm.add(txtOznAvansnogRacuna, gbc_txtOznAvansnogRacuna);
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
			lblIznosUplate = new JLabel("Iznos uplate:");
			GridBagConstraints gbc_lblIznosUplate = new GridBagConstraints();
			gbc_lblIznosUplate.anchor = GridBagConstraints.EAST;
			gbc_lblIznosUplate.insets = new Insets(0, 0, 5, 5);
			gbc_lblIznosUplate.gridx = 2;
			gbc_lblIznosUplate.gridy = 1;
			pnlForm.add(lblIznosUplate, gbc_lblIznosUplate);
		}
		{
			dblIznosUplate = new PzDoubleField();
			dblIznosUplate.setVerifyInput(true);
			
			GridBagConstraints gbc_dblIznosUplate = new GridBagConstraints();
			gbc_dblIznosUplate.insets = new Insets(0, 0, 5, 5);
			gbc_dblIznosUplate.fill = GridBagConstraints.HORIZONTAL;
			gbc_dblIznosUplate.gridx = 3;
			gbc_dblIznosUplate.gridy = 1;
			pnlForm.add(dblIznosUplate, gbc_dblIznosUplate);
		}
		{
			lblifraDobavljaa = new JLabel("Šifra dobavljača");
			GridBagConstraints gbc_lblifraDobavljaa = new GridBagConstraints();
			gbc_lblifraDobavljaa.anchor = GridBagConstraints.EAST;
			gbc_lblifraDobavljaa.insets = new Insets(0, 0, 5, 5);
			gbc_lblifraDobavljaa.gridx = 0;
			gbc_lblifraDobavljaa.gridy = 2;
			pnlForm.add(lblifraDobavljaa, gbc_lblifraDobavljaa);
		}
		{
			// The supplier code field comes from the shared factory; its value is filled by
			// setEntity when a Komitent is chosen.
			numSifraDobavljaca = PzComponentFactory.createKomitentField();
			GridBagConstraints gbc_numSifraDobavljaca = new GridBagConstraints();
			gbc_numSifraDobavljaca.insets = new Insets(0, 0, 5, 5);
			gbc_numSifraDobavljaca.fill = GridBagConstraints.HORIZONTAL;
			gbc_numSifraDobavljaca.gridx = 1;
			gbc_numSifraDobavljaca.gridy = 2;
			pnlForm.add(numSifraDobavljaca, gbc_numSifraDobavljaca);
		}
		{
			// The radio group is created and its listener attached here, while its border and grid
			// position are set in the later row-5 block. It has to exist early because the focus
			// array at the end reads its selected button.
			rgrPdv = PzComponentFactory.createRadioGroup();
			rgrPdv.addRadioGroupListener(new PzRadioGroupListener() {
				public void selectionChanged(final PzRadioGroupEvent evt) {
					selectionChangedrgrPdv(evt);
				}
			});
			
			{
				txtNazivDobavljaca = new PzTextField();
				// Read-only and skipped by focus; the supplier name is only ever set from
				// setEntity.
				txtNazivDobavljaca.setEditable(false);
				txtNazivDobavljaca.setFocusable(false);
				GridBagConstraints gbc_txtNazivDobavljaca = new GridBagConstraints();
				gbc_txtNazivDobavljaca.gridwidth = 3;
				gbc_txtNazivDobavljaca.insets = new Insets(0, 0, 5, 0);
				gbc_txtNazivDobavljaca.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtNazivDobavljaca.gridx = 2;
				gbc_txtNazivDobavljaca.gridy = 2;
				pnlForm.add(txtNazivDobavljaca, gbc_txtNazivDobavljaca);
			}
		}
		{
			lblObveznik = new JLabel("Komitent nije PDV obveznik");
			// Hidden until setEntity receives a supplier whose VAT flag is 0.
			lblObveznik.setVisible(false);
			lblObveznik.setForeground(Color.BLUE);
			GridBagConstraints gbc_lblObveznik = new GridBagConstraints();
			gbc_lblObveznik.gridwidth = 2;
			gbc_lblObveznik.insets = new Insets(0, 0, 5, 5);
			gbc_lblObveznik.gridx = 0;
			gbc_lblObveznik.gridy = 3;
			pnlForm.add(lblObveznik, gbc_lblObveznik);
		}
		{
			scp = new JScrollPane();
			GridBagConstraints gbc_scp = new GridBagConstraints();
			gbc_scp.insets = new Insets(0, 0, 5, 0);
			gbc_scp.gridwidth = 3;
			gbc_scp.fill = GridBagConstraints.BOTH;
			gbc_scp.gridx = 2;
			gbc_scp.gridy = 5;
			pnlForm.add(scp, gbc_scp);
			{
				tblPorez = PzComponentFactory.createPzTablePorez();
				scp.setViewportView(tblPorez);
			}
		}
		{
			lblPdv = new JLabel("PDV:");
			GridBagConstraints gbc_lblPdv = new GridBagConstraints();
			gbc_lblPdv.anchor = GridBagConstraints.EAST;
			gbc_lblPdv.insets = new Insets(0, 0, 5, 5);
			gbc_lblPdv.gridx = 2;
			gbc_lblPdv.gridy = 3;
			pnlForm.add(lblPdv, gbc_lblPdv);
		}
		{
			// Computed by the tax table from the given expression, so it can only be created after
			// tblPorez exists; that is why the scroll pane block comes first.
			dblPDV = tblPorez.createExpresionField("$3$");
			dblPDV.setBackground(new Color(173, 216, 230));
			dblPDV.setFocusable(false);
			dblPDV.setEditable(false);
			GridBagConstraints gbc_dblPDV = new GridBagConstraints();
			gbc_dblPDV.insets = new Insets(0, 0, 5, 5);
			gbc_dblPDV.fill = GridBagConstraints.HORIZONTAL;
			gbc_dblPDV.gridx = 3;
			gbc_dblPDV.gridy = 3;
			pnlForm.add(dblPDV, gbc_dblPDV);
		}
		{
			lblOsnovicaPdv = new JLabel("Osnovica + PDV:");
			GridBagConstraints gbc_lblOsnovicaPdv = new GridBagConstraints();
			gbc_lblOsnovicaPdv.insets = new Insets(0, 0, 5, 5);
			gbc_lblOsnovicaPdv.anchor = GridBagConstraints.EAST;
			gbc_lblOsnovicaPdv.gridx = 2;
			gbc_lblOsnovicaPdv.gridy = 4;
			pnlForm.add(lblOsnovicaPdv, gbc_lblOsnovicaPdv);
		}
		{
			// Also computed by the tax table. commit compares this value with the entered payment
			// amount.
			dblOsnovicaPDV = tblPorez.createExpresionField("$2$+$3$");
			dblOsnovicaPDV.setBackground(new Color(173, 216, 230));
			dblOsnovicaPDV.setFocusable(false);
			dblOsnovicaPDV.setEditable(false);
			GridBagConstraints gbc_dblOsnovicaPDV = new GridBagConstraints();
			gbc_dblOsnovicaPDV.insets = new Insets(0, 0, 5, 5);
			gbc_dblOsnovicaPDV.fill = GridBagConstraints.HORIZONTAL;
			gbc_dblOsnovicaPDV.gridx = 3;
			gbc_dblOsnovicaPDV.gridy = 4;
			pnlForm.add(dblOsnovicaPDV, gbc_dblOsnovicaPDV);
		}
		{
			
			{
				rgrPdv.setBorder(new TitledBorder(null, "PDV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				GridBagConstraints gbc_rgrPdv = new GridBagConstraints();
				gbc_rgrPdv.gridwidth = 2;
				gbc_rgrPdv.insets = new Insets(0, 0, 5, 5);
				gbc_rgrPdv.fill = GridBagConstraints.BOTH;
				gbc_rgrPdv.gridx = 0;
				gbc_rgrPdv.gridy = 5;
				pnlForm.add(rgrPdv, gbc_rgrPdv);
			}
		}
		pnlForm.setFocusTraversalPolicyProvider(true);
        // Focus order differs from grid order: both dates, then the supplier code, then the mark,
        // the amount, the radio button that is selected when this line runs, and the tax table.
        pnlForm.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] {
            datDatumKnjizenja, datDatumUplate, numSifraDobavljaca, txtOznAvansnogRacuna, dblIznosUplate, rgrPdv.getSelectedButton(), tblPorez}
        ));
		
		// Sizes the dialog to the preferred sizes of the laid-out form.
		pack();
	}

	@Override
	public void commit() {
		// Both dates are stored before the amount check, so they are remembered even when the
		// check blocks the commit.
		setDatKnjizenjaTemp(datDatumKnjizenja.getVal());
		setDatUplateTemp(datDatumUplate.getVal());
		
		// With VAT deduction, the paid amount must match base + VAT from the tax table
		if(!dblIznosUplate.getVal().equals(dblOsnovicaPDV.getVal())
			&& komitent.getObveznikPDV() == 1
			&& rgrPdv.getSelectedValue().getValue().equals("SA_PRAVOM")) {
			// Example: amount 1150, base plus VAT 1200, supplier flag 1 and option SA_PRAVOM gives
			// this error, and super.commit is skipped. The same mismatch passes when the flag is 0
			// or another option is selected.
			PzSwingUtility.showErrorMessage(this, "Iznos uplate se ne slaže sa zbirom osnovice i PDV-a. Ne možete nastaviti dalje.");
		} else
			super.commit();

	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The only action source is the OK button. A failed form validation returns here, so
		// commit and its amount check never run.
		if(!pnlForm.validateForm(true))
			return;
		
		commit();

	}
	private PzPanelHeader pnlHeader;
	private PzPanel pnlForm;
	private JLabel lblDatumKnjienja;
	private JLabel lblDatumUplate;
	private JLabel lblifraDobavljaa;
	private JLabel lblBrojAvansnogRauna;
	private JLabel lblIznosUplate;
	private JLabel lblPdv;
	private JLabel lblOsnovicaPdv;
	
	private PzDateField datDatumKnjizenja;
	private PzDateField datDatumUplate;
	private PzNumericOnlyTextField numSifraDobavljaca;
	private PzTextField txtOznAvansnogRacuna;
	private PzDoubleField dblIznosUplate;
	private PzDoubleField dblPDV;
	private PzDoubleField dblOsnovicaPDV;
	private PzRadioGroup<PzChoice> rgrPdv;
	
	private JScrollPane scp;
	private PzTablePorez tblPorez;
	private PzTextField txtNazivDobavljaca;
	/**
	 * Set only in getNewDokument, which replaces it with a fresh Uplata on every call.
	 */
	private Uplata uplata;
	/**
	 * Set only by setEntity. commit and getNewDokument both read its VAT flag, so a supplier must
	 * be chosen before OK.
	 */
	private Komitent komitent;
	private JLabel lblObveznik;
	
	
	
	/**
	 * Entities of any other type are ignored. A Komitent fills the code and name fields and
	 * switches the VAT widgets according to its flag.
	 */
	@Override
	public void setEntity(PzEntity entity, Component component) {
		
		if(entity instanceof Komitent) {
			komitent = (Komitent) entity;
			numSifraDobavljaca.setVal(((Komitent) entity).getSfrKomitent());
			txtNazivDobavljaca.setVal(((Komitent) entity).getNaziv());
			
			// Only a flag of 0 hides the table and radio group. Any other value shows them, while
			// commit runs its check only for a flag of exactly 1.
			if(komitent.getObveznikPDV() == 0) {
				tblPorez.setVisible(false);
				rgrPdv.setVisible(false);
				lblObveznik.setVisible(true);
			}
			else {
				tblPorez.setVisible(true);
				rgrPdv.setVisible(true);
				lblObveznik.setVisible(false);
			}
		}

	}

	/**
	 * Shows the tax table only while the selected choice's value is SA_PRAVOM. For every other
	 * option the table is hidden.
	 */
	protected void selectionChangedrgrPdv(PzRadioGroupEvent evt) {
		
		// Switching options fires a deselect for the old button and a select for the new one.
		// Acting only on SELECTED stops the table from flickering off and on.
		if(evt.getStateChange() == ItemEvent.SELECTED) {
			if(!((PzChoice)evt.getValue()).getValue().equals("SA_PRAVOM"))
				tblPorez.setVisible(false);
			else
				tblPorez.setVisible(true);	
		}
		
	}

	

	/**
	 * Reads the field directly, so the result reflects any edit made after the last commit, not
	 * the stored temporary date.
	 */
	@Override
	public Date getDatKnjizenja() {
		
		return datDatumKnjizenja.getVal();
	}

	/**
	 * Called after the checks in commit have passed. It copies the payment date, amount, mark,
	 * supplier and booking code into a new Uplata.
	 */
	@Override
	public PzDokument getNewDokument() throws Exception {
		uplata = new Uplata();
		uplata.setDatum(datDatumUplate.getVal());
		// The amount is taken as a BigDecimal from the field, not through getVal, which commit
		// uses for the comparison.
		uplata.setIznos(dblIznosUplate.getBigDecimal());
		uplata.setOznDokumenta(txtOznAvansnogRacuna.getVal());
		
		uplata.setKomitent(komitent);
		uplata.setSfrKnjizenja(getSfrKnjizenja());
		
		// A supplier with flag 0 gets the fixed tax label NIJE_OBVEZNIK. Otherwise the selected
		// radio choice's value is stored, such as SA_PRAVOM.
		if(uplata.getKomitent().getObveznikPDV() == 0)
			uplata.setPorez("NIJE_OBVEZNIK");
		else
			uplata.setPorez((String) rgrPdv.getSelectedValue().getValue());
		// The table's tax rows are attached even when the table is hidden, whether by a non-payer
		// supplier or by a non-SA_PRAVOM option.
		uplata.setTaksadokuments(tblPorez.getPorezi());
		// The document type comes from the global configuration entry for advance payments given
		// to suppliers.
		uplata.setTip(TipDokumentConfig.get().UPLATA_DAT_AVANS);
		return uplata;
	}

	
}
