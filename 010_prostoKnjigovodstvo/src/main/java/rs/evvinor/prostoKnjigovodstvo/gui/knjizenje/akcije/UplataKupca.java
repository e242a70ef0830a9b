/*
 * Shows a dialog for booking a customer's payment against one invoice and builds the payment
 * document that the inherited save flow stores. The user picks a customer and an invoice in linked
 * fields, and these call back into setEntity. setEntity keeps the chosen customer and invoice in
 * fields and fills the read-only totals. It also prefills the payment amount from the invoice's
 * outstanding debt. On OK the form is validated and commit() runs, which relies on getNewDokument
 * and getUplataManager reading that shared state.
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
import java.sql.Date;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.manager.UplataKupcaManager;
import rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.manager.UplataManager;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;

public class UplataKupca extends PzDialogAkcija
{
	private static final long serialVersionUID = -5862964371278645971L;
	private final PzPanel contentPanel = new PzPanel();
	private PzPanelHeader pnlHeader;
	private PzPanel pnlForm;
	private PzDateField datDatum;
	private JLabel lblDatum;
	private JLabel lblifraKupca;
	private PzNumericOnlyTextField numSifraKupca;
	private JLabel lblOznakafakture;
	private PzTextField txtOznakaFakture;
	private JLabel lblIznosFakture;
	private JLabel lblStorniranoZa;
	private JLabel lblUkupneUplate;
	private JLabel lblDug;
	private PzDoubleField dblIznosFakture;
	private PzDoubleField dblStorniranoZa;
	private PzDoubleField dblUkupneUplate;
	private PzDoubleField dblDug;
	private JLabel lblUplata;
	private PzDoubleField dblUplata;
	private PzRadioGroup<PzChoice> rgrTip;
	private PzTextField txtNazivKupca;
	/**
	 * Payment being built; it is set by initData when editing, or created on the first
	 * getNewDokument call, so it stays null until one of them runs.
	 */
	private Uplata uplata;
	/**
	 * Invoice chosen through the invoice field or loaded in initData; getNewDokument and
	 * getUplataManager read it, so it must be set before OK.
	 */
	private PzDokument faktura;
	/**
	 * Customer chosen through the customer field or taken from the edited payment; copied onto the
	 * payment as its customer.
	 */
	private Komitent komitent;

	/**
	 * Opens the dialog on its own, without a parent, so it gets no preset booking date.
	 */
	public static void main(String[] args)
	{
		try
		{
			UplataKupca dialog = new UplataKupca();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parentless constructor; unlike the parent constructor, it leaves the date field empty.
	 */
	public UplataKupca()
	{
		try
		{
			initGUI();
			paintPanel();
		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Opens under a parent dialog and prefills the date with the booking date remembered by the
	 * last confirmed dialog, so consecutive bookings keep the same date.
	 */
	public UplataKupca(PzDialog parent)
	{
		super(parent);
		try
		{
			initGUI();
			paintPanel();
			datDatum.setVal(getDatKnjizenjaTemp());
		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Uses the session's gradient when one is stored under "gradient", and otherwise falls back to
	 * the default.
	 */
	private void paintPanel()
	{
		contentPanel.setPaintGradient(true);

		if (getSession().getParameter("gradient") != null)
		{
			contentPanel.setGradient((PzGradient) getSession()
					.getParameter("gradient"));
		}
		else
		{
			contentPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * Builds a five-column grid: date and payment on row 0, customer on row 1, invoice on row 2
	 * and the read-only totals on rows 3 to 6. The payment-method group sits in column 4 and spans
	 * rows 2 to 7.
	 */
	private void initGUI() throws Exception
	{
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		buttonPane.setOpaque(false);
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
		contentPanel.add(buttonPane, BorderLayout.SOUTH);

		JButton okButton = new JButton("OK");
		okButton.setIcon(new ImageIcon(FakturaDobavljaca.class
				.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/check.png")));
		okButton.addActionListener(this);
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Makes Enter in any field act as OK.
		getRootPane().setDefaultButton(okButton);

		pnlHeader = new PzPanelHeader();
		pnlHeader.setOpaque(false);
		pnlHeader.setTitle("Knjiženje uplate kupca");
		contentPanel.add(pnlHeader, BorderLayout.NORTH);

		pnlForm = new PzPanel();
		contentPanel.add(pnlForm, BorderLayout.CENTER);
		GridBagLayout gbl_pnlForm = new GridBagLayout();
		gbl_pnlForm.columnWidths = new int[]
		{ 98, 95, 42, 116, 130, 0 };
		gbl_pnlForm.rowHeights = new int[]
		{ 0, 27, 0, 0, 0, 0, 26, 36, 0 };
		gbl_pnlForm.columnWeights = new double[]
		{ 0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
		gbl_pnlForm.rowWeights = new double[]
		{ 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		pnlForm.setLayout(gbl_pnlForm);
		pnlForm.setOpaque(false);

		lblDatum = new JLabel("Datum:");
		GridBagConstraints gbc_lblDatum = new GridBagConstraints();
		gbc_lblDatum.insets = new Insets(0, 0, 5, 5);
		gbc_lblDatum.anchor = GridBagConstraints.EAST;
		gbc_lblDatum.gridx = 0;
		gbc_lblDatum.gridy = 0;
		pnlForm.add(lblDatum, gbc_lblDatum);

		datDatum = new PzDateField();
		GridBagConstraints gbc_datDatum = new GridBagConstraints();
		gbc_datDatum.insets = new Insets(0, 0, 5, 5);
		gbc_datDatum.fill = GridBagConstraints.HORIZONTAL;
		gbc_datDatum.gridx = 1;
		gbc_datDatum.gridy = 0;
		pnlForm.add(datDatum, gbc_datDatum);

		lblUplata = new JLabel("Uplata:");
		GridBagConstraints gbc_lblUplata = new GridBagConstraints();
		gbc_lblUplata.anchor = GridBagConstraints.EAST;
		gbc_lblUplata.insets = new Insets(0, 0, 5, 5);
		gbc_lblUplata.gridx = 3;
		gbc_lblUplata.gridy = 0;
		pnlForm.add(lblUplata, gbc_lblUplata);

		dblUplata = new PzDoubleField();
		dblUplata.setVerifyInput(true);
		GridBagConstraints gbc_dblUplata = new GridBagConstraints();
		gbc_dblUplata.insets = new Insets(0, 0, 5, 0);
		gbc_dblUplata.fill = GridBagConstraints.HORIZONTAL;
		gbc_dblUplata.gridx = 4;
		gbc_dblUplata.gridy = 0;
		pnlForm.add(dblUplata, gbc_dblUplata);

		lblifraKupca = new JLabel("Šifra kupca:");
		GridBagConstraints gbc_lblifraKupca = new GridBagConstraints();
		gbc_lblifraKupca.anchor = GridBagConstraints.EAST;
		gbc_lblifraKupca.insets = new Insets(0, 0, 5, 5);
		gbc_lblifraKupca.gridx = 0;
		gbc_lblifraKupca.gridy = 1;
		pnlForm.add(lblifraKupca, gbc_lblifraKupca);

		// The customer field comes from the factory, and the invoice field below is linked to it.
		numSifraKupca = PzComponentFactory.createKomitentField();
		GridBagConstraints gbc_numSifraKupca = new GridBagConstraints();
		gbc_numSifraKupca.insets = new Insets(0, 0, 5, 5);
		gbc_numSifraKupca.fill = GridBagConstraints.HORIZONTAL;
		gbc_numSifraKupca.gridx = 1;
		gbc_numSifraKupca.gridy = 1;
		pnlForm.add(numSifraKupca, gbc_numSifraKupca);

		txtNazivKupca = new PzTextField();
		// The name is display-only, so it takes no focus and tab skips it.
		txtNazivKupca.setFocusable(false);
		txtNazivKupca.setEditable(false);
		GridBagConstraints gbc_txtNazivKupca = new GridBagConstraints();
		gbc_txtNazivKupca.gridwidth = 3;
		gbc_txtNazivKupca.insets = new Insets(0, 0, 5, 0);
		gbc_txtNazivKupca.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtNazivKupca.gridx = 2;
		gbc_txtNazivKupca.gridy = 1;
		pnlForm.add(txtNazivKupca, gbc_txtNazivKupca);

		rgrTip = PzComponentFactory.createGroupTipUplate();
		rgrTip.setBorder(new TitledBorder(null, "Način plaćanja:", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_rgrTip = new GridBagConstraints();
		gbc_rgrTip.gridheight = 6;
		gbc_rgrTip.fill = GridBagConstraints.BOTH;
		gbc_rgrTip.gridx = 4;
		gbc_rgrTip.gridy = 2;
		// Placed at column 4, row 2, spanning six rows and filling its cell.
		pnlForm.add(rgrTip, new GridBagConstraints(4, 2, 1, 6, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		lblOznakafakture = new JLabel("Oznaka fakture:");
		GridBagConstraints gbc_lblOznakafakture = new GridBagConstraints();
		gbc_lblOznakafakture.anchor = GridBagConstraints.EAST;
		gbc_lblOznakafakture.insets = new Insets(0, 0, 5, 5);
		gbc_lblOznakafakture.gridx = 0;
		gbc_lblOznakafakture.gridy = 2;
		pnlForm.add(lblOznakafakture, gbc_lblOznakafakture);

		// Ties the invoice lookup to the customer field and to this dialog, for the invoice
		// document type.
		txtOznakaFakture = PzComponentFactory.createOznDokumentaField(numSifraKupca, 1, TipDokumentConfig.get().FAKTURA, null, this, null, null);
		GridBagConstraints gbc_txtOznakaFakture = new GridBagConstraints();
		gbc_txtOznakaFakture.gridwidth = 2;
		gbc_txtOznakaFakture.insets = new Insets(0, 0, 5, 5);
		gbc_txtOznakaFakture.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtOznakaFakture.gridx = 1;
		gbc_txtOznakaFakture.gridy = 2;
		pnlForm.add(txtOznakaFakture, gbc_txtOznakaFakture);

		lblIznosFakture = new JLabel("Iznos fakture:");
		GridBagConstraints gbc_lblIznosFakture = new GridBagConstraints();
		gbc_lblIznosFakture.anchor = GridBagConstraints.EAST;
		gbc_lblIznosFakture.insets = new Insets(0, 0, 5, 5);
		gbc_lblIznosFakture.gridx = 0;
		gbc_lblIznosFakture.gridy = 3;
		pnlForm.add(lblIznosFakture, gbc_lblIznosFakture);

		dblIznosFakture = new PzDoubleField();
		dblIznosFakture.setBackground(new Color(176, 196, 222));
		// The four totals are shaded, non-focusable and read-only; only setEntity writes them.
		dblIznosFakture.setFocusable(false);
		dblIznosFakture.setEditable(false);
		GridBagConstraints gbc_dblIznosFakture = new GridBagConstraints();
		gbc_dblIznosFakture.insets = new Insets(0, 0, 5, 5);
		gbc_dblIznosFakture.fill = GridBagConstraints.HORIZONTAL;
		gbc_dblIznosFakture.gridx = 1;
		gbc_dblIznosFakture.gridy = 3;
		pnlForm.add(dblIznosFakture, gbc_dblIznosFakture);

		lblStorniranoZa = new JLabel("Stornirano za:");
		GridBagConstraints gbc_lblStorniranoZa = new GridBagConstraints();
		gbc_lblStorniranoZa.anchor = GridBagConstraints.EAST;
		gbc_lblStorniranoZa.insets = new Insets(0, 0, 5, 5);
		gbc_lblStorniranoZa.gridx = 0;
		gbc_lblStorniranoZa.gridy = 4;
		pnlForm.add(lblStorniranoZa, gbc_lblStorniranoZa);

		dblStorniranoZa = new PzDoubleField();
		dblStorniranoZa.setBackground(new Color(176, 196, 222));
		dblStorniranoZa.setFocusable(false);
		dblStorniranoZa.setEditable(false);
		GridBagConstraints gbc_dblStorniranoZa = new GridBagConstraints();
		gbc_dblStorniranoZa.insets = new Insets(0, 0, 5, 5);
		gbc_dblStorniranoZa.fill = GridBagConstraints.HORIZONTAL;
		gbc_dblStorniranoZa.gridx = 1;
		gbc_dblStorniranoZa.gridy = 4;
		pnlForm.add(dblStorniranoZa, gbc_dblStorniranoZa);

		lblUkupneUplate = new JLabel("Ukupne uplate:");
		GridBagConstraints gbc_lblUkupneUplate = new GridBagConstraints();
		gbc_lblUkupneUplate.anchor = GridBagConstraints.EAST;
		gbc_lblUkupneUplate.insets = new Insets(0, 0, 5, 5);
		gbc_lblUkupneUplate.gridx = 0;
		gbc_lblUkupneUplate.gridy = 5;
		pnlForm.add(lblUkupneUplate, gbc_lblUkupneUplate);

		dblUkupneUplate = new PzDoubleField();
		dblUkupneUplate.setBackground(new Color(176, 196, 222));
		dblUkupneUplate.setFocusable(false);
		dblUkupneUplate.setEditable(false);
		GridBagConstraints gbc_dblUkupneUplate = new GridBagConstraints();
		gbc_dblUkupneUplate.insets = new Insets(0, 0, 5, 5);
		gbc_dblUkupneUplate.fill = GridBagConstraints.HORIZONTAL;
		gbc_dblUkupneUplate.gridx = 1;
		gbc_dblUkupneUplate.gridy = 5;
		pnlForm.add(dblUkupneUplate, gbc_dblUkupneUplate);

		lblDug = new JLabel("DUG:");
		GridBagConstraints gbc_lblDug = new GridBagConstraints();
		gbc_lblDug.anchor = GridBagConstraints.EAST;
		gbc_lblDug.insets = new Insets(0, 0, 5, 5);
		gbc_lblDug.gridx = 0;
		gbc_lblDug.gridy = 6;
		pnlForm.add(lblDug, gbc_lblDug);

		dblDug = new PzDoubleField();
		dblDug.setBackground(new Color(176, 196, 222));
		dblDug.setFocusable(false);
		dblDug.setEditable(false);
		GridBagConstraints gbc_dblDug = new GridBagConstraints();
		gbc_dblDug.insets = new Insets(0, 0, 5, 5);
		gbc_dblDug.fill = GridBagConstraints.HORIZONTAL;
		gbc_dblDug.gridx = 1;
		gbc_dblDug.gridy = 6;
		pnlForm.add(dblDug, gbc_dblDug);
		// Tab order runs date, customer, invoice, payment and then the radio button selected when
		// the form is built.
		pnlForm.setFocusTraversalPolicyProvider(true);
		pnlForm.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]
		{ datDatum, numSifraKupca, txtOznakaFakture, dblUplata, rgrTip.getSelectedButton() }));

		pack();
		setSize(548, 462);
	}

	/**
	 * Callback from the lookup fields. Choosing a customer clears the invoice designation, because
	 * an invoice from the previous customer no longer applies. A document must be a Faktura or a
	 * Fakturausluga: any other PzDokument is cast to Fakturausluga and throws ClassCastException.
	 * Any other entity type, or null, changes nothing.
	 */
	public void setEntity(PzEntity entity, Component component)
	{
		if (entity instanceof Komitent)
		{
			komitent = (Komitent) entity;
			numSifraKupca.setVal(((Komitent) entity).getSfrKomitent());
			txtNazivKupca.setVal(((Komitent) entity).getNaziv());
			txtOznakaFakture.setVal("");
		}
		else if (entity instanceof PzDokument)
		{
			faktura = (PzDokument) entity;
			if (entity instanceof Faktura)
			{
				Faktura f = (Faktura) entity;

				dblIznosFakture.setVal(f.getIznos());
				dblStorniranoZa.setVal(f.getStornoIznos());
				dblUkupneUplate.setVal(f.getUplata());
				// Remaining debt is amount minus storno minus payments, for example 1000 - 200 -
				// 300 = 500.
				dblDug.setVal(f.getIznos().subtract(f.getStornoIznos()).subtract(f.getUplata()));
				// Prefills the payment with the invoice's stored debt, so by default the payment
				// settles the invoice.
				dblUplata.setVal(f.getDug());
			}
			else
			{
				Fakturausluga f = (Fakturausluga) entity;

				dblIznosFakture.setVal(f.getIznos());
				dblStorniranoZa.setVal(f.getStornoIznos());
				dblUkupneUplate.setVal(f.getUplata());
				dblDug.setVal(f.getIznos().subtract(f.getStornoIznos()).subtract(f.getUplata()));
				dblUplata.setVal(f.getDug());
			}
		}
	}

	/**
	 * Fills the form only when editing. The order matters: setEntity for the customer clears the
	 * designation, so the designation is set after it. setEntity for the invoice overwrites the
	 * payment amount, so the stored amount is set last.
	 */
	public void initData(EntityManager em)
	{
		if (isUpdate())
		{
			uplata = (Uplata) getDokument();

			datDatum.setVal(uplata.getDatum());
			setEntity((PzEntity) uplata.getKomitent(), null);
			txtOznakaFakture.setVal(uplata.getOznDokumenta());
			// The invoice is looked up by the id the payment points to. If em.find returns null,
			// the instanceof checks in setEntity fail and the totals stay empty.
			setEntity((PzEntity) em.find(Faktura.class, uplata.getPoDokumentu()), null);
			dblUplata.setVal(uplata.getIznosSaPorezom());
		}
	}

	/**
	 * Stops when validation fails. Otherwise it remembers the date for the next dialog, then
	 * commits.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (!pnlForm.validateForm(true))
			return;

		setDatKnjizenjaTemp(datDatum.getVal());

		commit();
	}

	public Date getDatKnjizenja()
	{
		return datDatum.getVal();
	}

	/**
	 * Reuses the edited payment when there is one, so an update changes the same object instead of
	 * creating a new one. Needs a chosen invoice, because faktura is dereferenced here. The date,
	 * invoice link, designation, type, customer and unit are copied from the form and the invoice.
	 */
	public PzDokument getNewDokument()
	{
		if (uplata == null)
			uplata = new Uplata();

		uplata.setDatum(datDatum.getVal());
		uplata.setIznos(dblUplata.getBigDecimal());
		uplata.setPoDokumentu(faktura.getIdDok());
		uplata.setOznDokumenta(faktura.getOznDokumenta());
		uplata.setTipDokumentaUpl(faktura.getTip());
		uplata.setKomitent(komitent);
		uplata.setSfrKnjizenja(getSfrKnjizenja());
		uplata.setRadnajedinica(faktura.getRadnajedinica());

		try
		{
			uplata.setTip(TipDokumentConfig.get().UPLATA_KUPCA);
			// The subtype is the value of the selected payment method. If reading it or the type
			// config fails, the error is shown and null is returned instead of the payment.
			uplata.setPodTip((String) rgrTip.getSelectedValue().getValue());
		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
			return null;
		}
		return uplata;
	}

	/**
	 * Creates a new manager on each call from the current invoice and payment, so it must come
	 * after getNewDokument has built the payment.
	 */
	public UplataManager getUplataManager()
	{
		return new UplataKupcaManager(faktura, uplata);
	}
}
