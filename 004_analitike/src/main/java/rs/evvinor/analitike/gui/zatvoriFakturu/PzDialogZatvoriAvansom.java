/*
 * Shows a dialog for closing a document with an advance payment: the user picks a komitent
 * (partner) and enters a document mark. The Kupac/Dobavljač radio pair decides whether that mark
 * is resolved as a Faktura or as a Kalkulacija. initGUI builds the form. The entity checker and
 * setEntity fill the komitent, faktura and kalkulacija fields and the read-only amount fields. On
 * OK, actionPerformed copies the komitent, date, debt and chosen document into the session, then
 * hands over to PzDialogZatvoriFakturuAvansom. The two public sum methods read the current field
 * values to net credit notes against debit notes for the entered document.
 */
package rs.evvinor.analitike.gui.zatvoriFakturu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.util.KomitentPrometUtility;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.event.PzEntityChecker;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogZatvoriAvansom extends PzDialog {

	private PzPanel pnlGlavni;
	private PzPanelHeader pnlHeader;
	private PzPanel pnlButton;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private PzDoubleField txtOstatakAvansa;
	private JRadioButton rbtnDobavljac;
	private JRadioButton rbtnKupac;
	private PzButtonPanel pzButtonPanel1;
	private PzFieldIndikator indBrojFakture;
	private PzFieldIndikator indSfrKomitenta;
	private PzTextField txtNazivkomitenta;
	private PzButton btnCancel;
	private PzButton btnOK;
	private PzDoubleField txtDug;
	private PzDoubleField txtUkupneUplate;
	private PzDoubleField txtStorno;
	private PzDoubleField txtIznosFakture;
	private PzTextField txtFaktura;
	private PzTextField txtSfrKomitent;
	private PzDateField txtDatum;
	private JLabel jLabel8;
	private JLabel jLabel7;
	private JLabel jLabel6;
	private JLabel jLabel1;
	private PzPanel pnlCentral;
	private ButtonGroup btnGroup;

	/**
	 * Set only by setEntity; actionPerformed reads komitent and stores it in the session under
	 * "komitent".
	 */
	private Komitent komitent;
	/**
	 * Filled by setEntity when a Kalkulacija arrives; on OK it is read only while Dobavljač is
	 * selected, and getZaduzenjeOdobrenjeDobavljac needs it to be non-null.
	 */
	private Kalkulacija kalkulacija;
	/**
	 * Filled by setEntity when a Faktura arrives; on OK it is read only while Kupac is selected.
	 */
	private Faktura faktura;

	/**
	 * Builds the whole form at once, so every component field is non-null once construction ends,
	 * unless initGUI caught an exception partway.
	 */
	public PzDialogZatvoriAvansom(JFrame frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		try {
			{
				
				setTitle("Zatvaranje fakture avansom");
			}
			{
				this.setResizable(false);
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				BorderLayout pnlGlavniLayout = new BorderLayout();
				pnlGlavni.setLayout(pnlGlavniLayout);
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				{
					pnlCentral = new PzPanel();
					pnlGlavni.add(pnlCentral, BorderLayout.CENTER);
					GridBagLayout pnlCentralLayout = new GridBagLayout();
					pnlCentral.setPreferredSize(new Dimension(568, 189));
					// Eight rows and five columns. Column 0 holds the radio panel, 1 the labels, 2
					// the inputs, 3 the state indicators and 4 the komitent name. Only columns
					// with a non-zero weight (column 4) and the weighted rows share any extra
					// space.
					pnlCentralLayout.rowWeights = new double[] { 0.1, 0.0, 0.0, 0.1, 0.1, 0.1, 0.1, 0.1 };
					pnlCentralLayout.rowHeights = new int[] { 7, 31, 30, 7, 7, 7, 7, 7 };
					pnlCentralLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
					pnlCentralLayout.columnWidths = new int[] { 159, 98, 174, 30, 7 };
					pnlCentral.setLayout(pnlCentralLayout);
					{
						jLabel1 = new JLabel();
						pnlCentral
								.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
										GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
						jLabel1.setName("jLabel1");
						jLabel1.setText("Datum:");
					}
					{
						jLabel2 = new JLabel();
						pnlCentral
								.add(jLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
										GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
						jLabel2.setName("jLabel2");
						jLabel2.setText("Šifra komitenta:");
					}
					{
						jLabel3 = new JLabel();
						pnlCentral
								.add(jLabel3, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
										GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
						jLabel3.setName("jLabel3");
						jLabel3.setText("Ostatak avansa:");
					}
					{
						jLabel4 = new JLabel();
						pnlCentral
								.add(jLabel4, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
										GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
						jLabel4.setName("jLabel4");
						jLabel4.setText("Broj fakture:");
					}
					{
						jLabel5 = new JLabel();
						pnlCentral
								.add(jLabel5, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
										GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
						jLabel5.setName("jLabel5");
						jLabel5.setText("Iznos fakture:");
					}
					{
						jLabel6 = new JLabel();
						pnlCentral
								.add(jLabel6, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
										GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
						jLabel6.setName("jLabel6");
						jLabel6.setText("Stornirano za:");
					}
					{
						jLabel7 = new JLabel();
						pnlCentral
								.add(jLabel7, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
										GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
						jLabel7.setName("jLabel7");
						jLabel7.setText("Ukupne uplate:");
					}
					{
						jLabel8 = new JLabel();
						pnlCentral
								.add(jLabel8, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
										GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
						jLabel8.setName("jLabel8");
						jLabel8.setText("DUG:");
					}
					{
						txtDatum = new PzDateField();
						pnlCentral.add(txtDatum, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
						txtDatum.setPreferredSize(new Dimension(90, 26));
					}
					{
						txtSfrKomitent = new PzTextField();
						pnlCentral.add(txtSfrKomitent, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
						// Binds the komitent code field to the Komitent entity with
						// PzDialogKomintenti as its dialog; the indicator is attached near the end
						// of initGUI.
						txtSfrKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
					}
					{
						txtOstatakAvansa = new PzDoubleField();
						pnlCentral.add(txtOstatakAvansa, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
						txtOstatakAvansa.setName("txtOstatakAvansa");
						// Read-only and not focusable, so Tab skips it; its value comes only from
						// setEntity.
						txtOstatakAvansa.setEditable(false);
						txtOstatakAvansa.setFocusable(false);
					}
					{
						txtFaktura = new PzTextField();
						// Resolves the typed document mark to an entity. The radio button selected
						// at check time decides which table is queried, so changing the side
						// changes what the same mark resolves to.
						txtFaktura.setEntityChecker(new PzEntityChecker() {
							@Override
							public PzEntity getEntity() {
								String query = null;
								EntityManager em = PzEntityManager.getEm();
								Query q;
								if (rbtnKupac.isSelected()) {
									// Customer side: only archived, non-cancelled invoices of the
									// entered komitent whose document mark equals the typed text.
									query = "SELECT f FROM Faktura f WHERE f.arhiviran=1 AND f.storno = 0 AND f.komitent.sfrKomitent=:sfrKom and f.oznDokumenta = :oznDok";
									q = em.createQuery(query).setParameter("sfrKom", txtSfrKomitent.getVal())
											.setParameter("oznDok", txtFaktura.getVal());
								} else {
									// Supplier side: the otpremnica and prenosnica subtypes are
									// excluded. The extra "podTip IS NULL" is needed because in
									// SQL, NOT IN against a null podTip is unknown rather than
									// true, so calculations without a subtype would otherwise be
									// dropped.
									List<String> podTipovi = new ArrayList<>();
									podTipovi.add(
											TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA);
									podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA);
									query = "SELECT k FROM Kalkulacija k WHERE k.arhiviran = 1 AND k.storno = 0 AND (k.podTip NOT IN :podTipovi OR k.podTip IS NULL) AND k.komitent.sfrKomitent=:sfrKom AND k.oznDokumenta=:oznDok";
									q = em.createQuery(query).setParameter("sfrKom", txtSfrKomitent.getVal())
											.setParameter("oznDok", txtFaktura.getVal())
											.setParameter("podTipovi", podTipovi);
								}
								// no match or several matches means no entity
								try {
									// Any exception, not only NoResultException or
									// NonUniqueResultException, ends in null here.
									return (PzEntity) q.getSingleResult();
								} catch (Exception e) {
									return null;
								} finally {
									// The EntityManager is closed whether the lookup succeeds or
									// fails, so a returned entity is detached from it.
									em.close();
								}
							}
						});
						pnlCentral.add(txtFaktura, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
						// Links the document field to Faktura with PzDialogIzborDokumenata as its
						// dialog, whichever side is selected.
						txtFaktura.setFKField(Faktura.class, PzDialogIzborDokumenata.class, true, null);
						txtFaktura.addFocusListener(new FocusListener() {

							@Override
							public void focusLost(FocusEvent e) {
							}

							@Override
							public void focusGained(FocusEvent e) {
								// Each time the field gains focus, the session's oznKomitenta is
								// rewritten with the selected button's action command ("Kupac" or
								// "Dobavljac"), so a side change is in the session before the next
								// entry here.
								if (rbtnKupac.isSelected()) {
									getSession().putParameter("oznKomitenta", rbtnKupac.getActionCommand());
								} else {
									getSession().putParameter("oznKomitenta", rbtnDobavljac.getActionCommand());
								}

							}
						});
					}
					{
						// The four amount fields below are display-only, like txtOstatakAvansa,
						// and are written only by setEntity.
						txtIznosFakture = new PzDoubleField();
						pnlCentral.add(txtIznosFakture, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
						txtIznosFakture.setName("txtIznosFakture");
						txtIznosFakture.setEditable(false);
						txtIznosFakture.setFocusable(false);
					}
					{
						txtStorno = new PzDoubleField();
						pnlCentral.add(txtStorno, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
						txtStorno.setName("txtStorno");
						txtStorno.setEditable(false);
						txtStorno.setFocusable(false);
					}
					{
						txtUkupneUplate = new PzDoubleField();
						pnlCentral.add(txtUkupneUplate, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
						txtUkupneUplate.setName("txtUkupneUplate");
						txtUkupneUplate.setEditable(false);
						txtUkupneUplate.setFocusable(false);
					}
					{
						txtDug = new PzDoubleField();
						pnlCentral.add(txtDug, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
						txtDug.setName("txtDug");
						txtDug.setEditable(false);
						txtDug.setFocusable(false);
					}
					{
						pzButtonPanel1 = new PzButtonPanel();
						GridBagLayout pzButtonPanel1Layout = new GridBagLayout();
						// The radio panel sits in column 0 and spans rows 1 and 2 (gridheight 2),
						// beside the komitent code and remaining-advance rows.
						pnlCentral.add(pzButtonPanel1, new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
						pzButtonPanel1Layout.rowWeights = new double[] { 0.1, 0.1 };
						pzButtonPanel1Layout.rowHeights = new int[] { 7, 7 };
						pzButtonPanel1Layout.columnWeights = new double[] { 0.1 };
						pzButtonPanel1Layout.columnWidths = new int[] { 7 };
						pzButtonPanel1.setLayout(pzButtonPanel1Layout);
						pzButtonPanel1.setBorder(BorderFactory.createTitledBorder(""));
						pzButtonPanel1.setOpaque(false);
						{
							// The ButtonGroup makes the two buttons mutually exclusive. Kupac
							// starts selected, so the checker, focus listener and OK handler all
							// begin on the customer side.
							btnGroup = new ButtonGroup();
							rbtnKupac = new JRadioButton();
							pzButtonPanel1.add(rbtnKupac, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
									GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0,
									0));
							rbtnKupac.setName("rbtnKupac");
							btnGroup.add(rbtnKupac);
							rbtnKupac.setSelected(true);
							rbtnKupac.setText("Kupac");
							// These action commands are the exact strings written to the session
							// as oznKomitenta.
							rbtnKupac.setActionCommand("Kupac");
							rbtnKupac.setOpaque(false);
						}
						{
							rbtnDobavljac = new JRadioButton();
							pzButtonPanel1.add(rbtnDobavljac, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0,
									0));
							rbtnDobavljac.setName("rbtnDobavljac");
							btnGroup.add(rbtnDobavljac);
							rbtnDobavljac.setText("Dobavljač");
							rbtnDobavljac.setActionCommand("Dobavljac");
							rbtnDobavljac.setOpaque(false);
						}
						// Each button gets its own adapter; Enter on either one moves focus to the
						// next component.
						rbtnKupac.addKeyListener(getTransferFocusKeyListener());
						rbtnDobavljac.addKeyListener(getTransferFocusKeyListener());
					}
					{
						txtNazivkomitenta = new PzTextField();
						pnlCentral.add(txtNazivkomitenta, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 9, 0, 9), 0, 0));
						txtNazivkomitenta.setName("txtNazivkomitenta");
						txtNazivkomitenta.setEditable(false);
						txtNazivkomitenta.setFocusable(false);
					}
					{
						indSfrKomitenta = new PzFieldIndikator();
						pnlCentral.add(indSfrKomitenta, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						indBrojFakture = new PzFieldIndikator();
						pnlCentral.add(indBrojFakture, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
				}
			}
			{
				pnlHeader = new PzPanelHeader();
				pnlGlavni.add(pnlHeader, BorderLayout.NORTH);
				pnlHeader.setPreferredSize(new Dimension(561, 70));
				pnlHeader.setTitle("Zatvori fakturu avansom");
			}
			{
				pnlButton = new PzPanel();
				pnlGlavni.add(pnlButton, BorderLayout.SOUTH);
				pnlButton.setPreferredSize(new Dimension(568, 43));
				{
					btnOK = new PzButton();
					pnlButton.add(btnOK);
					btnOK.setName("btnOK");
					// "ok" and "nazad" are the commands that actionPerformed matches, ignoring
					// case.
					btnOK.setActionCommand("ok");
					btnOK.addActionListener(this);
					btnOK.setText("OK");
					btnOK.setIcon(new ImageIcon(
							getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					btnOK.setPreferredSize(new Dimension(101, 31));
				}
				{
					btnCancel = new PzButton();
					pnlButton.add(btnCancel);
					btnCancel.setName("btnCancel");
					btnCancel.setActionCommand("nazad");
					btnCancel.addActionListener(this);
					btnCancel.setText("Nazad");
					btnCancel.setIcon(new ImageIcon(
							getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/forbidden.png")));
					btnCancel.setPreferredSize(new Dimension(101, 31));
				}
			}
			// Indicators can be attached only here, after both fields and both indicators exist.
			txtSfrKomitent.setStateIndikator(indSfrKomitenta);
			txtFaktura.setStateIndikator(indBrojFakture);
			// A fixed size, together with setResizable(false), decides the final dialog size
			// regardless of the panels' preferred sizes.
			this.setSize(673, 370);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new KeyAdapter on every call. The cast in keyReleased assumes the listener is
	 * attached only to JRadioButtons, as in initGUI.
	 */
	private KeyListener getTransferFocusKeyListener() {
		KeyAdapter keyListener = new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					((JRadioButton) e.getSource()).transferFocus();
				}
			}
		};
		return keyListener;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast holds because only btnOK and btnCancel register this dialog as their action
		// listener.
		final String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		if (actionCommand.equalsIgnoreCase("ok")) {
			// Both the komitent code and the document mark must be non-null and non-empty before
			// anything is written to the session.
			if ((txtSfrKomitent.getVal() == null || txtSfrKomitent.getVal().equals(""))
					|| (txtFaktura.getVal() == null || txtFaktura.getVal().equals(""))) {
				PzSwingUtility.showErrorMessage(this, "Morate uneti šifru komitenta i broj fakture");
				return;
			}
			// These three parameters are stored before the document check below, so they stay in
			// the session even when that check returns early.
			getSession().putParameter("komitent", komitent);
			System.out.println(txtDatum.getVal());
			getSession().putParameter("datumDokumenta", txtDatum.getVal());
			// The debt is the value setEntity computed last; it is left unchanged if no document
			// has been set yet.
			getSession().putParameter("dugPoFakturi", txtDug.getBigDecimal());
			if (rbtnKupac.isSelected()) {
				// The error appears only when both fields report valid values yet no Faktura has
				// been received. In every other case the current faktura, possibly null, is stored
				// as "dokument".
				if (txtSfrKomitent.isValueValid() && txtFaktura.isValueValid() && faktura == null) {
					PzSwingUtility.showErrorMessage(this, "Morate pritiskom na ENTER potvrditi unos obaveznih polja.");
					return;
				} else {
					getSession().putParameter("dokument", faktura);
				}
			} else {
				// Same rule for the supplier side, using kalkulacija instead of faktura.
				if (txtSfrKomitent.isValueValid() && txtFaktura.isValueValid() && kalkulacija == null) {
					PzSwingUtility.showErrorMessage(this, "Morate pritiskom na ENTER potvrditi unos obaveznih polja.");
					return;
				} else {
					getSession().putParameter("dokument", kalkulacija);
				}
			}
			// Opens the follow-up dialog and then disposes this one; the session carries komitent,
			// datumDokumenta, dugPoFakturi and dokument to it.
			showDialog(PzDialogZatvoriFakturuAvansom.class);
			this.dispose();

		} else if (actionCommand.equalsIgnoreCase("nazad")) {
			this.dispose();
			return;
		}

	}

	/**
	 * Receives a chosen entity together with the field it belongs to. A Komitent is handled by the
	 * first branch; a Faktura or Kalkulacija by the second chain. Other types change nothing.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if (entity instanceof Komitent) {
			try {
				this.komitent = (Komitent) entity;
				((PzFieldImpl) component).setVal(((Komitent) entity).getSfrKomitent());
				txtNazivkomitenta.setText(((Komitent) entity).getNaziv());
				this.komitent = (Komitent) entity;
				// The komitent is put into the session at once, not only on OK.
				getSession().putParameter("komitent", komitent);

				// The remaining advance is looked up from txtSfrKomitent's current text. It
				// matches the new komitent only when component is that field, because setVal has
				// just written the code there.
				if (rbtnKupac.isSelected()) {
					txtOstatakAvansa.setVal(KomitentPrometUtility.getOstatakAvansaKupci(txtSfrKomitent.getVal()));
				} else {
					txtOstatakAvansa
							.setVal(KomitentPrometUtility.getOstatakAvansaDobavljaci(txtSfrKomitent.getVal()));
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (entity instanceof Faktura) {
			this.faktura = (Faktura) entity;
			((PzTextField) component).setVal(((Faktura) entity).getOznDokumenta());
			txtIznosFakture.setVal(((Faktura) entity).getIznos());
			txtStorno.setVal(((Faktura) entity).getStornoIznos());
			txtUkupneUplate.setVal(((Faktura) entity).getUplata());
			// Debt is amount minus cancelled amount minus payments; for example 1000 − 100 − 300 =
			// 600. All three BigDecimal getters must return non-null values for the subtraction to
			// run.
			txtDug.setVal(faktura.getIznos().subtract(faktura.getStornoIznos()).subtract(faktura.getUplata()));
		} else if (entity instanceof Kalkulacija) {
			this.kalkulacija = (Kalkulacija) entity;
			((PzTextField) component).setVal(((Kalkulacija) entity).getOznDokumenta());
			txtIznosFakture.setVal(((Kalkulacija) entity).getIznos());
			txtStorno.setVal(((Kalkulacija) entity).getStornoIznos());
			txtUkupneUplate.setVal(((Kalkulacija) entity).getUplata());
			// Same formula for a calculation: with amount 500, storno 0 and payments 500, the debt
			// is 0.
			txtDug.setVal(kalkulacija.getIznos().subtract(kalkulacija.getStornoIznos()).subtract(kalkulacija.getUplata()));
		}
	}

	/**
	 * Uses the Boolean constructor, so it returns an instance with no components built.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogZatvoriAvansom(Boolean.FALSE);
	}

	/**
	 * Skips initGUI. Only the superclass's no-argument constructor runs implicitly, so every
	 * component field stays null.
	 */
	public PzDialogZatvoriAvansom(Boolean initGUI) {
	}

	/**
	 * Sums the amounts with tax of archived credit notes (odobrenje) and debit notes (zaduzenje)
	 * linked to the entered invoice mark and komitent, and returns credit minus debit. For
	 * example, credits of 200 and debits of 50 give 150.
	 */
	public BigDecimal getZaduzenjeOdobrenjeKupac() {
		EntityManager em = PzEntityManager.getEm();
		String query = "SELECT SUM(fo.zaduzenjeodobrenje.iznosSaPorezom) FROM Fakturaopstidokument fo WHERE fo.zaduzenjeodobrenje.tip = 'ZADUZENJE_ODOBRENJE' AND fo.zaduzenjeodobrenje.podTip = 'zaduzenje' AND fo.faktura.oznDokumenta = :oznDok"
				+ " AND fo.zaduzenjeodobrenje.komitent.sfrKomitent = :sfrKom"
				+ " AND fo.zaduzenjeodobrenje.arhiviran=1";
		BigDecimal zaduzenje = (BigDecimal) em.createQuery(query).setParameter("oznDok", txtFaktura.getVal())
				.setParameter("sfrKom", txtSfrKomitent.getVal()).getSingleResult();
		// SUM over no rows yields null in JPQL, so an empty match becomes zero instead of breaking
		// the subtraction.
		if (zaduzenje == null) {
			// Built from the double 0.0, this BigDecimal is zero with scale 0.
			zaduzenje = new BigDecimal(0.0);
		}
		query = "SELECT SUM(fo.zaduzenjeodobrenje.iznosSaPorezom) FROM Fakturaopstidokument fo WHERE fo.zaduzenjeodobrenje.tip = 'ZADUZENJE_ODOBRENJE' AND fo.zaduzenjeodobrenje.podTip = 'odobrenje' AND fo.faktura.oznDokumenta = :oznDok"
				+ " AND fo.zaduzenjeodobrenje.komitent.sfrKomitent = :sfrKom"
				+ " AND fo.zaduzenjeodobrenje.arhiviran=1";
		BigDecimal odobrenje = (BigDecimal) em.createQuery(query).setParameter("oznDok", txtFaktura.getVal())
				.setParameter("sfrKom", txtSfrKomitent.getVal()).getSingleResult();
		if (odobrenje == null) {
			odobrenje = new BigDecimal(0.0);
		}
		// A negative result means debit notes exceed credit notes for this document.
		return odobrenje.subtract(zaduzenje);
	}

	/**
	 * Supplier counterpart: sums Zapisnik rows linked by kalkulacijaId to the current
	 * kalkulacija's id. Unlike the customer version, cancelled rows (storno ≠ 0) are excluded.
	 * kalkulacija must be non-null, or building the query string throws.
	 */
	public BigDecimal getZaduzenjeOdobrenjeDobavljac() {
		EntityManager em = PzEntityManager.getEm();
		String query = "SELECT SUM(z.iznosSaPorezom) FROM Zapisnik z WHERE z.tip = 'ZADUZENJE_ODOBRENJE' AND z.podTip = 'zaduzenje' AND z.kalkulacijaId = '"
				+ kalkulacija.getIdDok() + "' AND z.komitent.sfrKomitent = :sfrKom"
				+ " AND z.arhiviran=1 AND z.storno=0";
		BigDecimal zaduzenje = (BigDecimal) em.createQuery(query).setParameter("sfrKom", txtSfrKomitent.getVal())
				.getSingleResult();
		// As in the customer method, a null SUM over no matching rows is replaced by zero.
		if (zaduzenje == null) {
			zaduzenje = new BigDecimal(0.0);
		}
		query = "SELECT SUM(z.iznosSaPorezom) FROM Zapisnik z WHERE z.tip = 'ZADUZENJE_ODOBRENJE' AND z.podTip = 'odobrenje' AND z.kalkulacijaId = '"
				+ kalkulacija.getIdDok() + "' AND z.komitent.sfrKomitent = :sfrKom"
				+ " AND z.arhiviran=1 AND z.storno=0";
		BigDecimal odobrenje = (BigDecimal) em.createQuery(query).setParameter("sfrKom", txtSfrKomitent.getVal())
				.getSingleResult();
		if (odobrenje == null) {
			odobrenje = new BigDecimal(0.0);
		}
		// Returns credit minus debit; for example, 0 credit and 80 debit give −80.
		return odobrenje.subtract(zaduzenje);
	}

}
