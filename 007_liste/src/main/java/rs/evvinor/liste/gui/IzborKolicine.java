/*
 * Shows a dialog where the user picks which quantity to write into the articles of a list, and
 * builds the matching SQL UPDATE statement without running it. The radio-button group chooses
 * either a stock figure from Stanje or a total of inward or outward movements from ArtikalDokument
 * over a date range, optionally for one partner. The selection listener keeps the table field and
 * the enabled date and partner inputs in step with that choice. Pressing OK fills the placeholders
 * of the templates and leaves the statement in a static field. getQuery opens the dialog modally,
 * then takes that field and clears it, so the caller gets null unless OK was pressed.
 */
package rs.evvinor.liste.gui;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Resource;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.event.PzButtonPanelSelectionListener;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class IzborKolicine extends PzDialog {

	private static final long serialVersionUID = -5806620672228046700L;
	private PzPanelHeader header;
	private PzPanel content;
	private JRadioButton btnUkupna;
	private PzButton btnOk;
	private PzDateField datumDo;
	private JLabel lblDo;
	private PzDateField datumOd;
	private JLabel lblOd;
	private JRadioButton btnUlazna;
	private JRadioButton btnIzlazna;
	private JRadioButton alocirana;
	private JRadioButton btnRaspoloziva;
	private PzButtonPanel group;
	/**
	 * Comma-separated list of quoted unit codes, spliced into every IN (<listaRj>) clause; for
	 * example, units A and B give 'A','B'.
	 */
	private String rj;
	private String ogranak;
	/**
	 * Holds either tableStanje or tableArtikaldokument; actionPerformed only checks whether it
	 * equals tableStanje to pick the subquery template.
	 */
	private String table;
	private final String tableStanje = "Stanje";
	private final String tableArtikaldokument = "ArtikalDokument";

	private java.util.List<PzEntity> artikals;
	private PzPanel pnlGlavni;
	private JLabel lblKolona;
	private JComboBox cbKolicina;
	private PzFieldIndikator komitentIndikator;
	private PzTextField nazivKomitenta;
	private PzNumericOnlyTextField sfrKomitent;
	private JLabel lblKomitent;

	/**
	 * <field> receives the selected button's action command, so the SUM runs over a column
	 * expression such as (s.kolicina - s.alocKolicina).
	 */
	private final String queryStanje = "SELECT SUM(<field>) FROM Stanje s WHERE s.sfrProizvod = Artikallista.sfrProizvod AND s.oznRj IN (<listaRj>) AND s.oznOgranak = '<oznOgranak>'";
	private final String queryArtikaldokument = "SELECT COALESCE(SUM(a.kolicina),0) FROM ArtikalDokument a, Dokument d WHERE a.sfrProizvod = ArtikalLista.sfrProizvod AND a.vrsta='<vrsta>' AND a.idDok = d.idDok AND d.datum >= '<datumOd>' AND d.datum<='<datumDo>' AND d.oznRj IN (<listaRj>) AND <tip> AND d.oznOgranak='<oznOgranak>' <kom> AND d.sfrKomitent='<sfrKomitent>' <kom>";
	private String subQuery;
	private Lista lista;
	/**
	 * The subquery result becomes the new value of the chosen column for each row of the list;
	 * with no list, <idLista> becomes 0.
	 */
	private final String updateQuery = "UPDATE ArtikalLista SET <kolona> = (<subQuery>) WHERE ArtikalLista.idLista = <idLista>";
	private Komitent komitent;
	/**
	 * Static hand-off between actionPerformed and getQuery, shared by all instances.
	 */
	private static String query;

	/**
	 * Filled only by the resource injection in the list constructor; used as the display texts of
	 * the two column choices.
	 */
	@Resource
	private String kolicina;
	@Resource
	private String pomKolicina;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				IzborKolicine inst = new IzborKolicine(frame);
				inst.setVisible(true);
			}
		});
	}

	public IzborKolicine(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Resources are injected before initGUI because initGUI uses kolicina and pomKolicina for the
	 * combo items; table starts as Stanje to match the preselected stock option.
	 */
	public IzborKolicine(PzDialog parent, java.util.List<PzEntity> radnejedinice, Lista izabranaLista, java.util.List<PzEntity> artikals) {
		super(parent);
		ogranak = "1";
		this.rj = "";
		// Builds the quoted, comma-joined unit list; an empty radnejedinice leaves rj empty.
		for (int i = 0; i < radnejedinice.size(); i++) {
			rj += (i > 0 ? "," : "") + "" + "'" + ((Radnajedinica) radnejedinice.get(i)).getId().getOznRj() + "'" + "";
		}
		this.artikals = artikals;
		this.lista = izabranaLista;
		table = tableStanje;
		org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass()).injectFields(this);
		initGUI();
	}

	private void initGUI() {
		try {

			setTitle("Popunjavanje količinama");
			setSize(751, 393);

			{
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				BorderLayout pnlGlavniLayout = new BorderLayout();
				pnlGlavni.setLayout(pnlGlavniLayout);
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				{
					content = new PzPanel();
					pnlGlavni.add(content, BorderLayout.CENTER);
					// Null layout: every child of content is placed by its own setBounds call.
					content.setLayout(null);
					{
						group = new PzButtonPanel();
						AnchorLayout groupLayout = new AnchorLayout();
						group.setLayout(groupLayout);
						content.add(group);
						group.setBounds(12, 5, 270, 173);
						group.setBorder(BorderFactory.createTitledBorder("Izbor količine"));
						group.setSelectionListener(getSelectionListener());
						group.setOpaque(false);
						{
							btnUlazna = new JRadioButton();
							group.add(btnUlazna, new AnchorConstraint(752, 512, 789, 57, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
							btnUlazna.setText("Količina ulaza u periodu");
							btnUlazna.setPreferredSize(new java.awt.Dimension(242, 17));
							// The action command is what gets substituted into the query: "U" and
							// "I" become <vrsta> for movements, while the stock options carry the
							// column expression that replaces <field>.
							btnUlazna.setActionCommand("U");
							btnUlazna.setOpaque(false);
						}
						{
							btnIzlazna = new JRadioButton();
							group.add(btnIzlazna, new AnchorConstraint(604, 512, 654, 57, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
							btnIzlazna.setText("Količina izlaza u periodu");
							btnIzlazna.setPreferredSize(new java.awt.Dimension(242, 16));
							btnIzlazna.setActionCommand("I");
							btnIzlazna.setOpaque(false);
						}
						{
							alocirana = new JRadioButton();
							group.add(alocirana, new AnchorConstraint(456, 512, 525, 57, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
							alocirana.setText("Alocirana količina");
							alocirana.setPreferredSize(new java.awt.Dimension(242, 16));
							alocirana.setActionCommand("s.alocKolicina");
							alocirana.setOpaque(false);
						}
						{
							btnUkupna = new JRadioButton();
							group.add(btnUkupna, new AnchorConstraint(303, 512, 396, 57, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
							btnUkupna.setText("Ukupna količina");
							btnUkupna.setPreferredSize(new java.awt.Dimension(242, 17));
							btnUkupna.setActionCommand("s.kolicina");
							btnUkupna.setOpaque(false);
						}
						{
							btnRaspoloziva = new JRadioButton();
							group.add(btnRaspoloziva, new AnchorConstraint(155, 512, 261, 57, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
							btnRaspoloziva.setText("Raspoloživa količina");
							btnRaspoloziva.setPreferredSize(new java.awt.Dimension(242, 16));
							// Selected by default, consistent with table starting as tableStanje.
							btnRaspoloziva.setSelected(true);
							btnRaspoloziva.setActionCommand("(s.kolicina - s.alocKolicina)");
							btnRaspoloziva.setOpaque(false);
						}
					}
					{
						lblOd = new JLabel();
						content.add(lblOd);
						lblOd.setText("Datum od:");
						lblOd.setBounds(320, 11, 161, 14);
					}
					{
						datumOd = new PzDateField();
						content.add(datumOd);
						datumOd.setBounds(319, 26, 162, 26);
						datumOd.setDefaultDate(PzDateUtility.getCurrentDate());
					}
					{
						lblDo = new JLabel();
						content.add(lblDo);
						lblDo.setText("Datum do:");
						lblDo.setBounds(319, 53, 162, 14);
					}
					{
						datumDo = new PzDateField();
						content.add(datumDo);
						datumDo.setBounds(319, 68, 162, 26);
						datumDo.setDefaultDate(PzDateUtility.getCurrentDate());
					}
					{
						btnOk = new PzButton();
						content.add(btnOk);
						btnOk.setBounds(483, 222, 162, 31);
						btnOk.setName("btnOk");
						btnOk.addActionListener(this);
					}
					{
						lblKomitent = new JLabel();
						content.add(lblKomitent);
						lblKomitent.setBounds(320, 97, 93, 16);
					}
					{
						sfrKomitent = new PzNumericOnlyTextField();
						content.add(sfrKomitent);
						sfrKomitent.setBounds(319, 115, 93, 26);
						sfrKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, false, null);
						sfrKomitent.setEnabled(false);
						// A code of "0" drops the chosen partner and its name, which removes the
						// partner filter from the query; returning true means focus is never held
						// here.
						sfrKomitent.setCustomInputVerifier(new InputVerifier() {
							@Override
							public boolean verify(JComponent comp) {
								if (sfrKomitent.getVal().equals("0")) {
									komitent = null;
									nazivKomitenta.setVal("");
								}
								return true;
							}
						});
					}
					{
						nazivKomitenta = new PzTextField();
						content.add(nazivKomitenta);
						nazivKomitenta.setBounds(319, 147, 326, 26);
						nazivKomitenta.setFocusable(false);
						nazivKomitenta.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
					}
					{
						komitentIndikator = new PzFieldIndikator();
						content.add(komitentIndikator);
						komitentIndikator.setBounds(418, 120, 16, 16);
						sfrKomitent.setStateIndikator(komitentIndikator);

					}
					{
						cbKolicina = new JComboBox();
						content.add(cbKolicina);
						cbKolicina.setBounds(456, 180, 189, 26);
					}
					{
						lblKolona = new JLabel();
						content.add(lblKolona);
						lblKolona.setBounds(319, 185, 86, 16);
						lblKolona.setName("lblKolona");
					}
				}
				{
					header = new PzPanelHeader();
					pnlGlavni.add(header, BorderLayout.NORTH);
					header.setTitle("Količina kojom se dopunjavaju artikli na listi");
					header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/preuzimanje_kolicine.png")));
					header.setPreferredSize(new java.awt.Dimension(567, 70));
				}
			}
			// Each choice shows resource text and carries the name of the ArtikalLista column that
			// will be overwritten.
			cbKolicina.addItem(new PzChoice(kolicina, "kolicina"));
			cbKolicina.addItem(new PzChoice(pomKolicina, "pomKolicina"));
			// Runs after all components exist so resource values reach named components such as
			// btnOk and lblKolona.
			org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Movement options enable the date range and partner input and switch to ArtikalDokument,
	 * labelling the partner as source or destination. Stock options disable them and switch back.
	 * A partner chosen earlier stays in komitent, but the Stanje template has no <kom> or
	 * <sfrKomitent> placeholder, so it has no effect there.
	 */
	private PzButtonPanelSelectionListener getSelectionListener() {
		return new PzButtonPanelSelectionListener() {

			public void buttonSelected(javax.swing.AbstractButton b) {
				if (b == btnUlazna || b == btnIzlazna) {
					datumOd.setEnabled(true);
					datumDo.setEnabled(true);
					sfrKomitent.setEnabled(true);
					komitentIndikator.setEnabled(true);
					table = tableArtikaldokument;
                    if (b == btnUlazna) {
                        lblKomitent.setText("Od komitenta:");
                    } else {
                        lblKomitent.setText("Za komitenta:");
                    }
				} else {
					datumOd.setEnabled(false);
					datumDo.setEnabled(false);
					sfrKomitent.setEnabled(false);
					komitentIndikator.setEnabled(false);
					table = tableStanje;
				}
			}
		};
	}

	/**
	 * Stores the picked partner and shows its code and name; the entity is cast to Komitent.
	 */
	public void setEntity(PzEntity entity, Component c) {
		sfrKomitent.setVal(((Komitent) entity).getSfrKomitent());
		nazivKomitenta.setVal(((Komitent) entity).getNaziv());
		this.komitent = (Komitent) entity;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String kolona = (String) ((PzChoice) cbKolicina.getSelectedItem()).getValue();
		// The movement version is a net figure: the sum over non-cancelled documents (storno=0)
		// minus the sum over cancelled ones, each COALESCEd to 0, so a product with no movement
		// gets 0 rather than NULL.
		subQuery = table.equals(tableStanje)
				? queryStanje
				: "(SELECT COALESCE(SUM(a.kolicina),0) FROM ArtikalDokument a, Dokument d WHERE a.sfrProizvod = ArtikalLista.sfrProizvod AND a.vrsta='<vrsta>' AND a.idDok = d.idDok AND d.datum >= '<datumOd>' AND d.datum<='<datumDo>' AND d.oznRj IN (<listaRj>) AND <tip> AND d.oznOgranak='<oznOgranak>' <kom> AND d.sfrKomitent='<sfrKomitent>' <kom> AND d.storno=0) - (SELECT COALESCE(SUM(a.kolicina),0) FROM ArtikalDokument a, Dokument d WHERE a.sfrProizvod = ArtikalLista.sfrProizvod AND a.vrsta='<vrsta>' AND a.idDok = d.idDok AND d.datum >= '<datumOd>' AND d.datum<='<datumDo>' AND d.oznRj IN (<listaRj>) AND <tip> AND d.oznOgranak='<oznOgranak>' <kom> AND d.sfrKomitent='<sfrKomitent>' <kom> AND d.storno<>0)";
		// <subQuery> must be replaced before the others because the remaining placeholders live
		// inside it. <vrsta> and <field> both take the same action command, but each template
		// contains only one of them. "I" selects invoice and fiscal document types; any other
		// command yields kalkulacija, and the Stanje template has no <tip>.
		String query = updateQuery.replace("<kolona>", kolona).replace("<subQuery>", subQuery)
				.replace("<idLista>", (lista == null ? 0 : lista.getIdLista()) + "").replace("<vrsta>", group.getSelectedButtonActionCommand())
				.replace("<tip>", group.getSelectedButtonActionCommand().equals("I")
						? "d.tip IN ('" + TipDokumentConfig.get().FAKTURA + "', '" + TipDokumentConfig.get().FISKALNI_RACUN + "', '" + TipDokumentConfig.get().FISKALNI_IZVESTAJ + "')"
						: " d.tip='" + TipDokumentConfig.get().KALKULACIJA + "'")
				.replace("<field>", group.getSelectedButtonActionCommand()).replace("<listaRj>", rj).replace("<oznOgranak>", ogranak).replace("<datumOd>", datumOd.getVal().toString())
				.replace("<datumDo>", datumDo.getVal().toString());
		// With a partner, only the markers are removed and the partner condition stays. Without
		// one, the lazy regex cuts from each <kom> to the next. For example, "d.oznOgranak='1'
		// <kom> AND d.sfrKomitent='<sfrKomitent>' <kom> AND d.storno=0" becomes "d.oznOgranak='1'
		// AND d.storno=0". Laziness makes the two pairs in the net query be removed separately,
		// keeping the text between them.
		if (komitent != null) {
			query = query.replace("<kom>", "").replace("<sfrKomitent>", komitent.getSfrKomitent());
		} else {
			query = query.replaceAll("<kom>.+?<kom>", "");
		}
		// Limits the UPDATE to the given articles; for articles P1 and P2 the loop yields
		// "'P1','P2',", and the substring drops the trailing comma.
		if (artikals != null && artikals.size() > 0) {
			query += " AND ArtikalLista.sfrProizvod IN (<values>)";
			String values = "";
			for (PzEntity artikal : artikals) {
				values += "'" + ((Artikallista) artikal).getSfrProizvod() + "',";
			}
			values = values.substring(0, values.length() - 1);
			query = query.replace("<values>", values);
		}
		// dispose closes the modal dialog, which lets getQuery continue and read this value.
		IzborKolicine.query = query;
		System.out.println(query);
		dispose();
	}

	public static String getQuery(PzDialog parent, java.util.List<PzEntity> radnejedinice, Lista izabranaLista, java.util.List<PzEntity> artikals) {
		IzborKolicine dialog = new IzborKolicine(parent, radnejedinice, izabranaLista, artikals);
		dialog.setModal(true);
		dialog.setLocationRelativeTo(parent);
		dialog.restoreSize();
		dialog.setVisible(true);
		// The field is cleared after reading so that a later cancelled dialog does not return an
		// old statement.
		String ret = query;
		query = null;
		return ret;
	}
}
