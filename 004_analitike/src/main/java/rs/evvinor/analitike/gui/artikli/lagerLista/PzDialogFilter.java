/*
 * Lets the user choose filter conditions for a list by quantity sign and by one of four lookup
 * values, and turns those choices into a query fragment. initGUI builds the two radio panels and
 * the lookup fields. It disables every field in the choice panel and installs a listener that
 * enables the field matching the chosen radio button. Lookup picks arrive through setEntity, which
 * keeps the picked entity and shows its code in the field. Pressing OK runs actionPerformed, which
 * builds the fragment, writes two session parameters and disposes the dialog, so the modal call in
 * the static getQuery can return the fragment.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Model;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogModeli;
import rs.evvinor.sifarnici.gui.PzDialogRobneGrupe;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.event.PzButtonPanelSelectionListener;
import rs.evvinor.swing.fields.PzTextField;

/**
 * The dialog itself is added as the OK button's action listener, which is how a press reaches
 * actionPerformed below.
 */
public class PzDialogFilter extends PzDialog {

	private PzPanelHeader phFiltriranjePodatakaLagerListe;
	private JRadioButton rbSvaKolicina;
	private PzTextField tfTarGr;
	private PzTextField tfModel;
	private PzTextField tfProizvodjac;
	private PzTextField tfRgr;
	private JLabel lblOpTG;
	private JLabel lblOpKomitent;
	private JLabel lblOpRobnaGrupa;
	private JLabel lblTarifnaGrupa;
	private JLabel lblModel;
	private JLabel lblSifraProizvodjaca;
	private JLabel lblRobnaGrupa;
	private JRadioButton rbIzabranaTarifnaGrupa;
	private JRadioButton rbIzabraniModel;
	private JRadioButton rbIzabraniProizvodjac;
	private JRadioButton rbIzabranaRobnaGrupa;
	private JRadioButton rbBezFiltera;
	private ButtonGroup bgIzbor;
	private PzButton btnOk;
	private PzButtonPanel plOkvirFilterIzbor;
	private JRadioButton rbSamoVecaOdNula;
	private JRadioButton rbSamoManjaOdNula;
	private ButtonGroup bgKolicina;
	private PzButtonPanel plOkvirFilterKolicina;
	private PzPanel plGlavni;
	private PzComponentGroup cGroup;
	/**
	 * Built by actionPerformed and returned by getQuery. It is null until OK is pressed, and each
	 * press rebuilds it from an empty string.
	 */
	private String query;
	/**
	 * The last entities passed to setEntity. They persist when the user switches radio buttons.
	 * Only entRobnaGrupa feeds the query; the other three only feed the filter text.
	 */
	private Robnagrupa entRobnaGrupa;
	private Model entModel;
	private Komitent entProizvodjac;
	private Tarifnagrupa entTarifnaGrupa;
	private PzPanel mainPanel;

	/**
	 * Runs the dialog by itself on the event thread, with a new empty JFrame as its owner.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame f = new JFrame();
				PzDialogFilter inst = new PzDialogFilter(f);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * The two constructors differ only in the owner type; getQuery uses the PzDialog form.
	 */
	public PzDialogFilter(JFrame frame) {
		super(frame);
		initGUI();
	}

	public PzDialogFilter(PzDialog frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		try {
			// This preferred size does not decide the final size, because setSize after pack at
			// the end of initGUI replaces it.
			this.setPreferredSize(new Dimension(434, 477));
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				BorderLayout mainPanelLayout = new BorderLayout();
				mainPanel.setLayout(mainPanelLayout);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				{
					plGlavni = new PzPanel();
					mainPanel.add(plGlavni, BorderLayout.CENTER);
					AnchorLayout plGlavniLayout = new AnchorLayout();
					plGlavni.setLayout(plGlavniLayout);
					plGlavni.setPreferredSize(new java.awt.Dimension(426, 359));
					plGlavni.setOpaque(false);
					{
						plOkvirFilterKolicina = new PzButtonPanel();
						GridBagLayout plOkvirFilterKolicinaLayout = new GridBagLayout();
						plGlavni.add(plOkvirFilterKolicina, new AnchorConstraint(1, 973, 262, 21, 1, 1, 0, 1));
						// Three equal rows, one per quantity radio button, matching gridy 0 to 2
						// below.
						plOkvirFilterKolicinaLayout.rowWeights = new double[] { 0.1, 0.1, 0.1 };
						plOkvirFilterKolicinaLayout.rowHeights = new int[] { 7, 7, 7 };
						plOkvirFilterKolicinaLayout.columnWeights = new double[] { 0.1 };
						plOkvirFilterKolicinaLayout.columnWidths = new int[] { 7 };
						plOkvirFilterKolicina.setLayout(plOkvirFilterKolicinaLayout);
						plOkvirFilterKolicina.setBorder(BorderFactory.createTitledBorder("PzDialogFilter: količina"));
						plOkvirFilterKolicina.setOpaque(false);
						{
							rbSvaKolicina = new JRadioButton();
							plOkvirFilterKolicina.add(rbSvaKolicina, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
							rbSvaKolicina.setText("SVA količina");
							rbSvaKolicina.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
							// SVA starts selected, so if the user changes nothing, actionPerformed
							// adds no quantity condition and stores an empty kolicina.
							rbSvaKolicina.setSelected(true);
							rbSvaKolicina.setOpaque(false);
						}
						{
							rbSamoManjaOdNula = new JRadioButton();
							plOkvirFilterKolicina.add(rbSamoManjaOdNula, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
							rbSamoManjaOdNula.setText("SAMO manja od 0");
							rbSamoManjaOdNula.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
							rbSamoManjaOdNula.setOpaque(false);
						}
						{
							rbSamoVecaOdNula = new JRadioButton();
							plOkvirFilterKolicina.add(rbSamoVecaOdNula, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
							rbSamoVecaOdNula.setText("SAMO veća od 0");
							rbSamoVecaOdNula.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
							rbSamoVecaOdNula.setOpaque(false);
						}
					}
					{
						plOkvirFilterIzbor = new PzButtonPanel();
						GridBagLayout plOkvirFilterIzborLayout = new GridBagLayout();
						plGlavni.add(plOkvirFilterIzbor, new AnchorConstraint(262, 970, 697, 24, 1, 1, 0, 1));
						// Radio buttons take rows 0 to 4 of column 0. Each lookup field sits in
						// column 1 on the same row as its radio button (rows 1 to 4), and row 0
						// has only Bez filtera.
						plOkvirFilterIzborLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.0, 0.0 };
						plOkvirFilterIzborLayout.rowHeights = new int[] { 7, 7, 7, 7, 27, 10 };
						plOkvirFilterIzborLayout.columnWeights = new double[] { 0.0, 0.0 };
						plOkvirFilterIzborLayout.columnWidths = new int[] { 184, 181 };
						plOkvirFilterIzbor.setLayout(plOkvirFilterIzborLayout);
						plOkvirFilterIzbor.setBorder(BorderFactory.createTitledBorder("PzDialogFilter: izbor"));
						plOkvirFilterIzbor.setOpaque(false);
						{
							rbBezFiltera = new JRadioButton();
							plOkvirFilterIzbor.add(rbBezFiltera, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
							rbBezFiltera.setText("Bez filtera");
							rbBezFiltera.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
							// Bez filtera starts selected and has no branch in the selection
							// listener, so choosing it enables no field and adds no condition.
							rbBezFiltera.setSelected(true);
							rbBezFiltera.setOpaque(false);
						}
						{
							rbIzabranaRobnaGrupa = new JRadioButton();
							plOkvirFilterIzbor.add(rbIzabranaRobnaGrupa, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 0, 0), 0, 0));
							rbIzabranaRobnaGrupa.setText("Izabrana robna grupa");
							rbIzabranaRobnaGrupa.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
							rbIzabranaRobnaGrupa.setOpaque(false);
						}
						{
							rbIzabraniProizvodjac = new JRadioButton();
							plOkvirFilterIzbor.add(rbIzabraniProizvodjac, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
							rbIzabraniProizvodjac.setText("Izabrani proizvođač");
							rbIzabraniProizvodjac.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
							rbIzabraniProizvodjac.setOpaque(false);
						}
						{
							rbIzabraniModel = new JRadioButton();
							plOkvirFilterIzbor.add(rbIzabraniModel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
							rbIzabraniModel.setText("Izabrani model");
							rbIzabraniModel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
							rbIzabraniModel.setOpaque(false);
						}
						{
							rbIzabranaTarifnaGrupa = new JRadioButton();
							plOkvirFilterIzbor.add(rbIzabranaTarifnaGrupa, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
							rbIzabranaTarifnaGrupa.setText("Izabrana tarifna grupa");
							rbIzabranaTarifnaGrupa.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
							rbIzabranaTarifnaGrupa.setOpaque(false);
						}
						{
							tfRgr = new PzTextField();
							plOkvirFilterIzbor.add(tfRgr, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 60), 0, 0));
							// Binds the field to the Robnagrupa entity and the PzDialogRobneGrupe
							// dialog; setEntity below handles all four entity types bound this
							// way.
							tfRgr.setFKField(Robnagrupa.class, PzDialogRobneGrupe.class, true, null);
						}
						{
							tfProizvodjac = new PzTextField();
							plOkvirFilterIzbor.add(tfProizvodjac, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 60), 0, 0));
							tfProizvodjac.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
						}
						{
							tfModel = new PzTextField();
							plOkvirFilterIzbor.add(tfModel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 60), 0, 0));
							tfModel.setFKField(Model.class, PzDialogModeli.class, true, null);
						}
						{
							tfTarGr = new PzTextField();
							plOkvirFilterIzbor.add(tfTarGr, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 60), 0, 0));
							tfTarGr.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, true, null);
						}
					}
					{
						btnOk = new PzButton();
						plGlavni.add(btnOk, new AnchorConstraint(859, 644, 959, 330, 1, 1, 1, 1));
						btnOk.setText("OK");
						// The icon is loaded from the classpath. If the resource is missing,
						// getResource yields null and the ImageIcon constructor throws, which the
						// outer catch prints and which stops the rest of initGUI.
						btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
						btnOk.setPreferredSize(new java.awt.Dimension(123, 33));
						btnOk.addActionListener(this);
					}
					{
						lblRobnaGrupa = new JLabel();
						// These labels are added hidden at 10 by 10 pixels, all with the same
						// anchor constraint.
						plGlavni.add(lblRobnaGrupa, new AnchorConstraint(-23, 1, 1, -19, 1, 1, 1, 1));
						lblRobnaGrupa.setText("Robna grupa");
						lblRobnaGrupa.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
						lblRobnaGrupa.setVisible(false);
						lblRobnaGrupa.setPreferredSize(new java.awt.Dimension(10, 10));
					}
					{
						lblSifraProizvodjaca = new JLabel();
						plGlavni.add(lblSifraProizvodjaca, new AnchorConstraint(-23, 1, 1, -19, 1, 1, 1, 1));
						lblSifraProizvodjaca.setText("Šifra proizvođača");
						lblSifraProizvodjaca.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
						lblSifraProizvodjaca.setVisible(false);
						lblSifraProizvodjaca.setPreferredSize(new java.awt.Dimension(10, 10));
					}
					{
						lblModel = new JLabel();
						plGlavni.add(lblModel, new AnchorConstraint(-23, 1, 1, -19, 1, 1, 1, 1));
						lblModel.setText("Model");
						lblModel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
						lblModel.setVisible(false);
						lblModel.setPreferredSize(new java.awt.Dimension(10, 10));
					}
					{
						lblTarifnaGrupa = new JLabel();
						plGlavni.add(lblTarifnaGrupa, new AnchorConstraint(-23, 1, 1, -19, 1, 1, 1, 1));
						// The three descriptive labels come from lazy getters, so each label is
						// created here on its first call.
						plGlavni.add(getLblOpRobnaGrupa(), new AnchorConstraint(-23, 1, 1, -19, 1, 1, 1, 1));
						plGlavni.add(getLblOpKomitent(), new AnchorConstraint(-23, 1, 1, -19, 1, 1, 1, 1));
						plGlavni.add(getLblOpTG(), new AnchorConstraint(-23, 1, 1, -19, 1, 1, 1, 1));
						lblTarifnaGrupa.setText("Tarifna grupa");
						lblTarifnaGrupa.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
						lblTarifnaGrupa.setVisible(false);
						lblTarifnaGrupa.setPreferredSize(new java.awt.Dimension(10, 10));
					}
				}
				{
					phFiltriranjePodatakaLagerListe = new PzPanelHeader();
					mainPanel.add(phFiltriranjePodatakaLagerListe, BorderLayout.NORTH);
					phFiltriranjePodatakaLagerListe.setTitle("Filtriranje podataka lager liste");
					phFiltriranjePodatakaLagerListe.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/funnel.png")));
					phFiltriranjePodatakaLagerListe.setPreferredSize(new java.awt.Dimension(426, 77));
					phFiltriranjePodatakaLagerListe.setOpaque(false);
				}
			}
			// Gathers every field of the choice panel and disables it, so a lookup field becomes
			// usable only after its radio button is chosen through the listener installed on the
			// next line.
			cGroup = new PzComponentGroup();
			cGroup.add(plOkvirFilterIzbor.getAllFields());
			cGroup.disableAll();
			plOkvirFilterIzbor.setSelectionListener(getSelectionListener());
			// pack lays out the components, then setSize replaces the packed size with a fixed 409
			// by 515 and resizing is turned off.
			pack();
			this.setSize(409, 515);
			this.setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the chosen choice-panel button to its lookup field and enables that field through
	 * cGroup. Buttons with no branch, such as Bez filtera, change nothing.
	 */
	private PzButtonPanelSelectionListener getSelectionListener() {
		return new PzButtonPanelSelectionListener() {
			@Override
			public void buttonSelected(AbstractButton b) {
				if (b == rbIzabranaRobnaGrupa)
					cGroup.enable(tfRgr);
				else if (b == rbIzabranaTarifnaGrupa)
					cGroup.enable(tfTarGr);
				else if (b == rbIzabraniProizvodjac)
					cGroup.enable(tfProizvodjac);
				else if (b == rbIzabraniModel)
					cGroup.enable(tfModel);
			}
		};
	}

	private ButtonGroup getBgKolicina() {
		if (bgKolicina == null) {
			bgKolicina = new ButtonGroup();
		}
		return bgKolicina;
	}

	private ButtonGroup getBgIzbor() {
		if (bgIzbor == null) {
			bgIzbor = new ButtonGroup();
		}
		return bgIzbor;
	}

	private JLabel getLblOpRobnaGrupa() {
		// Lazy getter: the label is created on the first call, and later calls return the same
		// instance.
		if (lblOpRobnaGrupa == null) {
			lblOpRobnaGrupa = new JLabel();
			lblOpRobnaGrupa.setText("Opisna labela robne grupe");
			lblOpRobnaGrupa.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			lblOpRobnaGrupa.setVisible(false);
			lblOpRobnaGrupa.setPreferredSize(new java.awt.Dimension(10, 10));
		}
		return lblOpRobnaGrupa;
	}

	private JLabel getLblOpKomitent() {
		if (lblOpKomitent == null) {
			lblOpKomitent = new JLabel();
			lblOpKomitent.setText("Opisna labela komitenta");
			lblOpKomitent.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			lblOpKomitent.setVisible(false);
			lblOpKomitent.setPreferredSize(new java.awt.Dimension(10, 10));
		}
		return lblOpKomitent;
	}

	private JLabel getLblOpTG() {
		if (lblOpTG == null) {
			lblOpTG = new JLabel();
			lblOpTG.setText("Opisna labela tarife");
			lblOpTG.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			lblOpTG.setVisible(false);
			lblOpTG.setPreferredSize(new java.awt.Dimension(10, 10));
		}
		return lblOpTG;
	}

	/** Escapes single quotes so a value can be placed inside a quoted literal of the query. */
	private static String escapeLiteral(Object value) {
		// Doubles each single quote, so O'Neil becomes O''Neil and stays inside the surrounding
		// quotes. A null value becomes the text null via String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each press starts again from empty, and every condition begins with AND, so the result
		// can follow an existing condition. Example: SAMO manja od 0 with model X1 gives " AND
		// %kolicina% < 0  AND a.oznModel = 'X1'" and kolicina "manja".
		query = "";
		String kolicina = "";
		String filter = "";
		// %kolicina% is written as literal text; nothing in this class replaces it.
		if (plOkvirFilterKolicina.getSelectedButton() == rbSamoManjaOdNula) {
			query = query + " AND %kolicina% < 0 ";
			kolicina = "manja";
		} else if (plOkvirFilterKolicina.getSelectedButton() == rbSamoVecaOdNula) {
			query = query + " AND %kolicina% > 0 ";
			kolicina = "veca";
		}
		if (plOkvirFilterIzbor.getSelectedButton() == rbIzabranaRobnaGrupa) {
			// The robna grupa condition uses the picked entity's list string, not the field text.
			// Without a pick, neither the condition nor the filter text is added.
			if (entRobnaGrupa != null) {
				query = query + " AND a.oznRobGr in " + entRobnaGrupa.getRobnaGrupaListAsString();
				filter = "R;[" + entRobnaGrupa.getOznRobGr() + "] " + entRobnaGrupa.getNaziv();
			}
		} else if (plOkvirFilterIzbor.getSelectedButton() == rbIzabranaTarifnaGrupa) {
			// Tariff, producer and model conditions read the field text even when nothing was
			// picked. The filter text needs the stored entity, so a condition can be added while
			// filter stays empty.
			query = query + " AND t.oznTarGr='" + escapeLiteral(tfTarGr.getVal()) + "'";
			if (entTarifnaGrupa != null)
				filter = "T;" + entTarifnaGrupa.getOznTarGr();
		} else if (plOkvirFilterIzbor.getSelectedButton() == rbIzabraniProizvodjac) {
			query = query + " AND a.proizvodjac = '" + escapeLiteral(tfProizvodjac.getVal()) + "'";
			if (entProizvodjac != null)
				filter = "P;[" + entProizvodjac.getSfrKomitent() + "] " + entProizvodjac.getNaziv();
		} else if (plOkvirFilterIzbor.getSelectedButton() == rbIzabraniModel) {
			query = query + " AND a.oznModel = '" + escapeLiteral(tfModel.getVal()) + "'";
			if (entModel != null)
				filter = "M;[" + entModel.getOznModel() + "] " + entModel.getNaziv();
		}
		// Both parameters are written on every OK press, as empty strings when no quantity or
		// choice applies.
		getSession().putParameter("kolicina", kolicina);
		getSession().putParameter("filter", filter);
		// Disposing hides the dialog, which ends the blocking setVisible call in getQuery.
		dispose();
	}

	/**
	 * Shows a new dialog modally, centred on the parent. Because setModal comes before setVisible,
	 * the call blocks until the dialog closes.
	 */
	public static String getQuery(PzDialog parent) {
		PzDialogFilter d = new PzDialogFilter(parent);
		d.setLocationRelativeTo(parent);
		d.setModal(true);
		d.setVisible(true);
		// If the dialog closes without OK, actionPerformed never ran, so this returns null and
		// neither session parameter is written.
		return d.getQuery();
	}

	private String getQuery() {
		return query;
	}

	/**
	 * Receives a picked entity, keeps it by type and writes its code into the matching field. For
	 * example, a Model puts getOznModel into tfModel. Types other than these four are ignored.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if (entity instanceof Robnagrupa) {
			entRobnaGrupa = (Robnagrupa) entity;
			tfRgr.setVal(entRobnaGrupa.getOznRobGr());
		} else if (entity instanceof Model) {
			entModel = (Model) entity;
			tfModel.setVal(entModel.getOznModel());
		} else if (entity instanceof Komitent) {
			entProizvodjac = (Komitent) entity;
			tfProizvodjac.setVal(entProizvodjac.getSfrKomitent());
		} else if (entity instanceof Tarifnagrupa) {
			entTarifnaGrupa = (Tarifnagrupa) entity;
			tfTarGr.setVal(entTarifnaGrupa.getOznTarGr());
		}
	}

}
