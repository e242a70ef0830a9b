/*
 * A Swing dialog for posting one entry that has no analytic breakdown. The user picks whether the
 * entry goes into PK1, enters debit (Duguje) and credit (Potražuje) amounts, a description and a
 * posting date, then presses OK. The radio-group listener switches the form between its two modes:
 * in the PK1 mode the expense-category combo is enabled, and the debit field is zeroed and taken
 * out of focus order. actionPerformed validates the form and calls the inherited commit.
 * getNewDokument builds a Vananalitike from the current field values, and its subtype comes from
 * the radio choice and the combo.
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
import java.math.BigDecimal;
import java.sql.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Stavkanzk;
import rs.evvinor.db.entity.Vananalitike;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class KnjizenjeBezAnalitike extends PzDialogAkcija {

	private static final long serialVersionUID = -4946878880917611410L;

	/**
	 * These two strings are the radio button labels and also the values the listener and
	 * getNewDokument compare against, so renaming a label changes that logic too.
	 */
	public static final String NE_IDE_U_PK1="Ne ide u PK1";
	public static final String IDE_U_PK1="Ide u PK1";

	private final PzPanel contentPanel = new PzPanel();
	private PzPanelHeader pnlHeader;
	private PzComboBox cbBox;
	private PzRadioGroup<String> panelRbs;
	private PzPanel pnlForm;
	private JLabel lblDuguje;
	private PzDoubleField dblUplata;
	private PzDoubleField dblIsplata;
	private JLabel lblPotrazuje;
	private JLabel lblOpis;
	private PzTextField txtOpis;
	private JLabel lblDatum;
	private PzDateField dateField;
	private Stavkanzk stavka=new Stavkanzk();
	/**
	 * Holds the document built by the latest getNewDokument call; each call replaces it with a
	 * fresh Vananalitike.
	 */
	private Vananalitike uplata;
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The standalone launch uses the no-argument constructor, which does not call paintPanel,
		// so no session gradient is applied.
		try {
			KnjizenjeBezAnalitike dialog = new KnjizenjeBezAnalitike();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public KnjizenjeBezAnalitike() {
		initGUI();
	}

	/**
	 * Uses the session's "gradient" parameter when one is set and falls back to
	 * PzGradient.DEFAULT_GRADIENT otherwise.
	 */
	private void paintPanel() {
		contentPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null)
			contentPanel.setGradient((PzGradient) getSession().getParameter(
					"gradient"));
		else
			contentPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
	}
	
	public KnjizenjeBezAnalitike(PzDialog parent) {
		super(parent);
		initGUI();
		paintPanel();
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
				okButton.setIcon(new ImageIcon(KnjizenjeBezAnalitike.class.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/check.png")));
				okButton.setActionCommand("OK");
				okButton.addActionListener(this);
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
		}
		pnlHeader = new PzPanelHeader();
		pnlHeader.setOpaque(false);
		pnlHeader.setTitle("Knjiženje bez analitike");
		contentPanel.add(pnlHeader, BorderLayout.NORTH);
		pnlForm = new PzPanel();
		GridBagLayout gbl_pnlForm = new GridBagLayout();
		pnlForm.setOpaque(false);
		contentPanel.add(pnlForm, BorderLayout.CENTER);
		// The trailing 0 width and Double.MIN_VALUE weight close the grid, so column 6, with
		// weight 1.0, takes all extra horizontal space.
		gbl_pnlForm.columnWidths = new int[] { 93, 99, 32, 66, 128, 36, 52, 0 };
		gbl_pnlForm.rowHeights = new int[] { 0, 20, -1, 0, 0, 25, 20 };
		gbl_pnlForm.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 1.0, Double.MIN_VALUE };
		gbl_pnlForm.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.1 };
		pnlForm.setLayout(gbl_pnlForm);

		lblDuguje = new JLabel("Duguje:");
		GridBagConstraints gbc_lblDuguje = new GridBagConstraints();
		gbc_lblDuguje.anchor = GridBagConstraints.EAST;
		gbc_lblDuguje.insets = new Insets(0, 0, 5, 5);
		gbc_lblDuguje.gridx = 0;
		gbc_lblDuguje.gridy = 1;
		// The label is placed by the inline constraints, at column 0 and row 2. Row 1 is taken by
		// the radio group added further down.
		pnlForm.add(lblDuguje, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 5), 0, 0));
		lblDuguje.setName("lblDuguje");

		dblUplata = new PzDoubleField();
		GridBagConstraints gbc_dblUplata = new GridBagConstraints();
		gbc_dblUplata.gridwidth = 2;
		gbc_dblUplata.insets = new Insets(0, 0, 5, 5);
		gbc_dblUplata.fill = GridBagConstraints.BOTH;
		gbc_dblUplata.gridx = 1;
		gbc_dblUplata.gridy = 1;
		pnlForm.add(dblUplata, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0));
		lblPotrazuje = new JLabel("Potražuje:");
		GridBagConstraints gbc_lblPotrazuje = new GridBagConstraints();
		gbc_lblPotrazuje.insets = new Insets(0, 0, 5, 5);
		gbc_lblPotrazuje.anchor = GridBagConstraints.EAST;
		gbc_lblPotrazuje.gridx = 3;
		gbc_lblPotrazuje.gridy = 1;
		pnlForm.add(lblPotrazuje, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 5), 0, 0));
		lblPotrazuje.setName("lblPotrazuje");

		dblIsplata = new PzDoubleField();
		GridBagConstraints gbc_dblIsplata = new GridBagConstraints();
		gbc_dblIsplata.insets = new Insets(0, 0, 5, 5);
		gbc_dblIsplata.fill = GridBagConstraints.BOTH;
		gbc_dblIsplata.gridx = 4;
		gbc_dblIsplata.gridy = 1;
		pnlForm.add(dblIsplata, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 5), 0, 0));

		lblOpis = new JLabel("Opis promene:");
		GridBagConstraints gbc_lblOpis = new GridBagConstraints();
		gbc_lblOpis.anchor = GridBagConstraints.EAST;
		gbc_lblOpis.insets = new Insets(0, 0, 5, 5);
		gbc_lblOpis.gridx = 0;
		gbc_lblOpis.gridy = 2;
		pnlForm.add(lblOpis, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 5), 0, 0));

		txtOpis = new PzTextField();
		// Input verification is on and the text is capped at 255 characters; the form check in
		// actionPerformed can reject the dialog on this field.
		txtOpis.setVerifyInput(true);
		txtOpis.setMaxLength(255);
		GridBagConstraints gbc_txtOpis = new GridBagConstraints();
		gbc_txtOpis.insets = new Insets(0, 0, 5, 0);
		gbc_txtOpis.gridwidth = 6;
		gbc_txtOpis.fill = GridBagConstraints.BOTH;
		gbc_txtOpis.gridx = 1;
		gbc_txtOpis.gridy = 2;
		pnlForm.add(txtOpis, new GridBagConstraints(1, 3, 6, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0));
		lblDatum = new JLabel("Datum knjiženja:");
		GridBagConstraints gbc_lblDatum = new GridBagConstraints();
		gbc_lblDatum.anchor = GridBagConstraints.EAST;
		gbc_lblDatum.insets = new Insets(0, 0, 0, 5);
		gbc_lblDatum.gridx = 0;
		gbc_lblDatum.gridy = 3;
		pnlForm.add(lblDatum, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 5), 0, 0));

		dateField = new PzDateField();

		GridBagConstraints gbc_dateField = new GridBagConstraints();
		gbc_dateField.insets = new Insets(0, 0, 0, 5);
		gbc_dateField.fill = GridBagConstraints.BOTH;
		gbc_dateField.gridx = 1;
		gbc_dateField.gridy = 3;
		pnlForm.add(dateField, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
						0, 3, 5), 0, 0));

		cbBox = new PzComboBox();
		// The combo spans all seven columns on row 5. Its item values 17, 18 and 19 are the
		// numbers getNewDokument matches to choose a subtype.
		pnlForm.add(cbBox, new GridBagConstraints(0, 5, 7, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 0), 0, 0));
		cbBox.addItem(new PzChoice("17)Troškovi zarade, naknada i ostali lični rashodi(52)",17));
		cbBox.addItem(new PzChoice("18)Troškovi proizvodnih usluga, amortizacija i nematerijalnih troškova (grupe 53 do 55)",18));
		cbBox.addItem(new PzChoice("19)Finansijski i ostali rashodi(grupe 56 do 59)",19));
		cbBox.setFocusable(false);
		// The combo starts disabled to match the default NE_IDE_U_PK1 selection made below.
		cbBox.setEnabled(false);
		
		panelRbs=new PzRadioGroup<String>(new String[]{NE_IDE_U_PK1,IDE_U_PK1});
		BoxLayout panelRBsLayout=new BoxLayout(panelRbs,BoxLayout.Y_AXIS);
		panelRbs.setLayout(panelRBsLayout);
		pnlForm.add(panelRbs, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		
		panelRbs.setBorder(BorderFactory.createTitledBorder("Izbor"));
		// The default is selected before the listener is registered, so this selection fires no
		// event, and the initial combo and field state is set by hand above.
		panelRbs.setSelectedValue(NE_IDE_U_PK1);
		panelRbs.setOpaque(false);
		panelRbs.addRadioGroupListener(new PzRadioGroupListener() {

			@Override
			public void selectionChanged(PzRadioGroupEvent evt) {
				// Only SELECTED events are handled, so the deselection of the other button does
				// not run either branch a second time.
				if(evt.getStateChange()==ItemEvent.SELECTED){
					if(evt.getValue().equals(KnjizenjeBezAnalitike.IDE_U_PK1)){
						cbBox.setFocusable(true);
						cbBox.setEnabled(true);
						// In PK1 mode only the credit amount is posted, so debit is reset to 0 and
						// skipped by focus traversal. Focus then moves to the credit field.
						dblUplata.setFocusable(false);
						dblUplata.setVal((double)0);
						dblIsplata.requestFocus();
					}else{
						cbBox.setFocusable(false);
						cbBox.setEnabled(false);
						dblUplata.setFocusable(true);
						// Leaving PK1 mode also resets debit to 0, so a value typed earlier does
						// not carry over.
						dblUplata.setVal((double)0);
						dblUplata.requestFocus();
					}
				}
			}
		});
		
		pack();
		// This fixed size replaces the size that pack just computed.
		setSize(554,324);
		// Injects resource values into components by their names, which is why the labels are
		// given names with setName.
		Application.getInstance().getContext().getResourceMap(getClass())
				.injectComponents(getContentPane());

	}

	/**
	 * The entity and source are ignored, so the dialog always opens with a blank form.
	 */
	@Override
	public void setEntity(PzEntity entity, Component source) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// If form validation fails, nothing is committed and the dialog stays open.
		if (!pnlForm.validateForm(true)) {
			return;
		}
		// Equal values with the credit at 0 means both are 0. For example, 0 and 0 is rejected,
		// while 0 and 150 passes.
		if(dblUplata.getVal().equals(dblIsplata.getVal()) && dblIsplata.getVal().equals((double)0)){
			PzSwingUtility.showErrorMessage(this, "Nije dozvoljeno da oba polja, duguje i potražuje, imaju vrednost 0.");
			return;
		}
		commit();

	}

	@Override
	public Date getDatKnjizenja() {
		// Always returns null; the posting date is carried on the document built in
		// getNewDokument.
		return null;
	}

	@Override
	public PzDokument getNewDokument() {
		// Every call creates a new document from whatever the fields hold at that moment.
		uplata=new Vananalitike();
		uplata.setDatum(dateField.getVal());
		uplata.setOznDokumenta(txtOpis.getVal());
		// The amount is debit minus credit. BigDecimal.valueOf goes through Double.toString, so
		// 100.1 stays 100.1 rather than its binary expansion. For example, debit 0 and credit
		// 250.5 gives an amount of -250.5.
		uplata.setIznos(BigDecimal.valueOf(dblUplata.getVal()).subtract(BigDecimal.valueOf(dblIsplata.getVal())));
		uplata.setTip(TipDokumentConfig.get().VAN_ANALITIKE);
		// In the non-PK1 mode, both amounts are stored exactly as entered.
		if(panelRbs.getSelectedValue().equalsIgnoreCase(NE_IDE_U_PK1)){
			uplata.setPodTip(TipDokumentConfig.get().PODTIP_NE_IDE_U_PK1);
			uplata.setUplata(dblUplata.getVal());
			uplata.setIsplata(dblIsplata.getVal());
		}else{
			// Each PK1 category stores a debit of 0 and the entered credit, and differs only in
			// the subtype. The numbers compared are the item values given to the combo in initGUI.
			if(cbBox.getSelectedChoice().getValue().equals(17)){
				uplata.setPodTip(TipDokumentConfig.get().PODTIP_TROSKOVI_ZARADE);
				uplata.setUplata(0d);
				uplata.setIsplata(dblIsplata.getVal());
			}else if(cbBox.getSelectedChoice().getValue().equals(18)){
				uplata.setUplata(0d);
				uplata.setIsplata(dblIsplata.getVal());
				uplata.setPodTip(TipDokumentConfig.get().PODTIP_TROSKOVI_USLUGA);
			}else if(cbBox.getSelectedChoice().getValue().equals(19)){
				uplata.setUplata(0d);
				uplata.setIsplata(dblIsplata.getVal());
				uplata.setPodTip(TipDokumentConfig.get().PODTIP_FINANSIJKSI_RASHODI);
			}
		}
		// The posting code comes from the inherited getSfrKnjizenja and is set last, after the
		// type and subtype.
		uplata.setSfrKnjizenja(getSfrKnjizenja());
		return uplata;
	}

}
