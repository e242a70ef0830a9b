/*
 * A booking action that pays a supplier's invoice. The user chooses the supplier and then an
 * invoice by its mark; the form shows the invoice's debt and proposes it as the payment, and OK
 * validates the form and commits. The caller then asks getNewDokument for the Uplata built from
 * the form and the chosen invoice, and getUplataManager for the manager that applies that payment
 * to the invoice. Both methods read the faktura and uplata fields, so getNewDokument has to run
 * before getUplataManager. The date typed here is kept as the date proposed to the next action.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.manager.UplataManager;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Booking of a payment to a supplier for his invoice (the archived calculation chosen by its mark):
 * an Uplata of type UPLATA_DOBAVLJACU; the invoice's paid amount grows by it.
 */
public class FakturaDobavljaca extends PzDialogAkcija {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a field because red adds rows to it and actionPerformed validates it.
	 */
	private PzPanel pnlForm;
	private PzDateField datDatum;
	private PzNumericOnlyTextField numSifraDobavljaca;
	private PzTextField txtNazivDobavljaca;
	private PzTextField txtOznakaFakture;
	private PzDoubleField dblDug;
	private PzDoubleField dblUplata;
	/**
	 * komitent and faktura are set by setEntity as the user makes a choice; uplata is set only by
	 * getNewDokument.
	 */
	private Komitent komitent;
	private PzDokument faktura;
	private Uplata uplata;

	public FakturaDobavljaca(PzDialog parent) {
		super(parent);
		initGUI();
	}

	private void initGUI() {
		setTitle("Plaćanje fakture dobavljača");
		PzPanel contentPanel = new PzPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		PzPanelHeader pnlHeader = new PzPanelHeader();
		pnlHeader.setTitle("Knjiženje uplate dobavljaču");
		contentPanel.add(pnlHeader, BorderLayout.NORTH);

		pnlForm = new PzPanel();
		pnlForm.setLayout(new GridBagLayout());
		contentPanel.add(pnlForm, BorderLayout.CENTER);
		datDatum = new PzDateField();
		// Proposes the date of the last booking, which is shared by all actions through a static
		// field; it is null until some action has stored one.
		datDatum.setVal(getDatKnjizenjaTemp());
		numSifraDobavljaca = PzComponentFactory.createKomitentField();
		txtNazivDobavljaca = new PzTextField();
		txtNazivDobavljaca.setEditable(false);
		txtNazivDobavljaca.setFocusable(false);
		// The mark field is given the supplier code field and this dialog, and the document picked
		// in it comes back through setEntity.
		txtOznakaFakture = PzComponentFactory.createOznDokumentaField(numSifraDobavljaca, PzComponentFactory.OPT_FAKTURE_DOBAVLJACA, null, null, this, null, null);
		dblDug = new PzDoubleField();
		dblDug.setEditable(false);
		dblDug.setFocusable(false);
		dblUplata = new PzDoubleField();
		// Only the payment is checked on input; the name and the debt are read-only and
		// unfocusable, and are filled from the chosen entities.
		dblUplata.setVerifyInput(true);
		red(0, "Datum:", datDatum);
		red(1, "Šifra dobavljača:", numSifraDobavljaca);
		red(2, "Naziv:", txtNazivDobavljaca);
		red(3, "Oznaka fakture:", txtOznakaFakture);
		red(4, "Dug po fakturi:", dblDug);
		red(5, "Uplata:", dblUplata);

		JButton okButton = new JButton("OK");
		okButton.setIcon(new ImageIcon(FakturaDobavljaca.class.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/check.png")));
		okButton.addActionListener(this);
		okButton.setActionCommand("OK");
		contentPanel.add(okButton, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		// pack lays out the components first, then setSize fixes the window at 480 by 330 whatever
		// the packed size was.
		pack();
		setSize(480, 330);
	}

	/**
	 * Adds form row y: the label is right-aligned in column 0, the field is stretched across
	 * column 1, and each row has 5 pixels of space below it.
	 */
	private void red(int y, String label, Component field) {
		pnlForm.add(new JLabel(label), new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		pnlForm.add(field, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
	}

	@Override
	public void setEntity(PzEntity entity, Component component) {
		// A newly chosen supplier clears the invoice mark, so that a mark is entered again for
		// this supplier.
		if (entity instanceof Komitent) {
			komitent = (Komitent) entity;
			numSifraDobavljaca.setVal(komitent.getSfrKomitent());
			txtNazivDobavljaca.setVal(komitent.getNaziv());
			txtOznakaFakture.setVal("");
		} else if (entity instanceof PzDokument) {
			// The document is cast to Kalkulacija to read its debt. The debt and the proposed
			// payment both start at the full debt: a debt of 1000 proposes a payment of 1000,
			// which the user can lower to make a partial payment.
			faktura = (PzDokument) entity;
			dblDug.setVal(((Kalkulacija) faktura).getDug());
			dblUplata.setVal(((Kalkulacija) faktura).getDug());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Invalid fields stop the booking here and leave the form open.
		if (!pnlForm.validateForm(true)) return;
		// The date is stored before commit so that the next action opens with it.
		setDatKnjizenjaTemp(datDatum.getVal());
		commit();
	}

	@Override
	public Date getDatKnjizenja() {
		return datDatum.getVal();
	}

	@Override
	public PzDokument getNewDokument() {
		// Builds a new Uplata on each call and keeps it in the uplata field for getUplataManager.
		// faktura must already be chosen, because its id, mark, type and unit are read directly to
		// link the payment to it.
		uplata = new Uplata();
		uplata.setDatum(datDatum.getVal());
		uplata.setIznos(dblUplata.getBigDecimal());
		uplata.setPoDokumentu(faktura.getIdDok());
		uplata.setOznDokumenta(faktura.getOznDokumenta());
		uplata.setTipDokumentaUpl(faktura.getTip());
		uplata.setKomitent(komitent);
		uplata.setRadnajedinica(faktura.getRadnajedinica());
		uplata.setTip(TipDokumentConfig.get().UPLATA_DOBAVLJACU);
		// The booking code is the one the caller set on the dialog, and it is null if none was
		// set.
		uplata.setSfrKnjizenja(getSfrKnjizenja());
		return uplata;
	}

	@Override
	public UplataManager getUplataManager() {
		// A new manager over the same invoice and the payment from the most recent getNewDokument
		// call.
		return new UplataManager(faktura, uplata);
	}
}
