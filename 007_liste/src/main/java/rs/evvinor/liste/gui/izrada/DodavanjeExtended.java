/*
 * Swing dialog for adding or editing one item row (Artikallista) of a list (Lista), with an option
 * to prefill the fields from a catalogue article (Artikal) found by its code. initGUI builds the
 * form from titled panels placed at fixed coordinates. onInsert or onUpdate sets the OK button's
 * action command; onUpdate also loads the selected row into the fields. On OK, actionPerformed
 * turns the typed codes into entities through the shared EntityManager, collectData copies every
 * field into artikal, and then the database transaction and the list table are committed in turn.
 * The two-argument PzDialog constructor takes em, tableLista and lista from the session, and
 * actionPerformed relies on all three.
 */
package rs.evvinor.liste.gui.izrada;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.ArtikallistaPK;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Model;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogModeli;
import rs.evvinor.sifarnici.gui.PzDialogRobneGrupe;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzScrollableTableEntity;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Klasa koja nasleduje PzDialogInsert i vrsi dodavanje prosirenog seta
 * podataka na artikal
 */
public class DodavanjeExtended extends PzDialogInsert {

	private static final long serialVersionUID = -6209371327850434917L;
	private PzPanel pzPanelGlavni;
	private PzPanel pnlPodaci;
	private PzDoubleField dfCena;
	private PzDoubleField dfKolicina;
	private JLabel lblCena;
	private JLabel lblKolicina;
	private PzPanelHeader header;
	private PzNumericOnlyTextField txtPrSifra;
	private PzNumericOnlyTextField txtDobSifra;
	private JLabel jLabel27;
	private JLabel jLabel26;
	private PzPanel pnlPomSifre;
	private PzTextField txtDobavljacOpis;
	private PzTextField txtProizvodjacOpis;
	private PzTextField txtRGOpis;
	private PzButton btnOK;
	private JLabel jLabel11;
	private PzTextField txtModelOpis;
	private PzTextField txtModelProizvoda;
	private PzDoubleField txtFi;
	private PzDoubleField txtVisina;
	private PzDoubleField txtSirina;
	private PzDoubleField txtDuzina;
	private PzDoubleField txtTezina;
	private JLabel jLabel25;
	private JLabel jLabel24;
	private JLabel jLabel23;
	private JLabel jLabel22;
	private JLabel jLabel21;
	private PzDoubleField txtProcenatKALA;
	private PzDoubleField txtStokMax;
	private PzDoubleField txtStokMin;
	private PzDoubleField txtStandPakovanje;
	private JLabel jLabel18;
	private JLabel jLabel17;
	private JLabel jLabel16;
	private JLabel jLabel15;
	private PzTextField txtDobavljac;
	private PzTextField txtProizvodjac;
	private JLabel jLabel14;
	private JLabel jLabel13;
	private PzNumericOnlyTextField txtSifraArtikla;
	private PzTextField txtTipProizvoda;
	private PzTextField txtRobnaGrupa;
	private PzTextField txtJedinicaMere;
	private PzTextField txtBarKod;
	private PzTextField txtBliziOpis;
	private PzTextField txtNazivArtikla;
	private JLabel jLabel5;
	private JLabel jLabel10;
	private JLabel jLabel8;
	private JLabel jLabel6;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanel pnlDimenzije;
	private PzPanel pnlGranice;
	private PzPanel pnlKomitenti;
	private PzPanel pnlOsnovniPodaci;
	/**
	 * Row being written: actionPerformed creates it in the insert branch, and onUpdate sets it to
	 * the selected table row for the update branch. collectData fills it in both cases.
	 */
	private Artikallista artikal;
	
	/**
	 * The four entities below are resolved by actionPerformed just before collectData reads them.
	 * Each is null when its code field is empty or no entity has that code.
	 */
	private Komitent entDobavljac;
	private Komitent entProizvodjac;
	private Robnagrupa entRobnaGrupa;
	private Model entModel;
	
	/**
	 * Taken from the "em" session parameter. Every lookup and the begin/commit/rollback in
	 * actionPerformed go through this one manager.
	 */
	private EntityManager em;
	/**
	 * Table of the list's rows, from the "table_lista" session parameter. It receives the new or
	 * changed row, and its commitInsert/commitUpdate is called only after the database commit.
	 */
	private PzScrollableTableEntity tableLista;
	/**
	 * List that was selected in the session's "table" when the dialog was constructed. Its counter
	 * supplies the row number of each inserted row.
	 */
	private Lista lista;
	
	/**
	* Auto-generated main method to display this JDialog
	*/
	public static void main(String[] args) {
		// Builds the dialog on the event thread with a bare JFrame. That constructor only lays out
		// the form, so em, tableLista and lista stay unset in this instance.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				DodavanjeExtended inst = new DodavanjeExtended(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Konstruktor
	 * @param frame
	 */
	public DodavanjeExtended(JFrame frame) {
		super(frame);
		// Builds the components right after the superclass is set up. This is the constructor that
		// main uses.
		initGUI();
	}
	
	/**
	 * Konstruktor
	 * @param frame
	 */
	public DodavanjeExtended(PzDialog frame) {
		super(frame);
		// The session must hold these keys with these types, otherwise the casts throw. The
		// selection of "table" is read once, here, so changing the selection later does not change
		// the list that rows are added to.
		this.em = (EntityManager)this.getSession().getParameter("em");
		this.tableLista = (PzScrollableTableEntity)this.getSession().getParameter("table_lista");
		this.lista = (Lista)((PzTable)this.getSession().getParameter("table")).getSelectedEntity();
	}
	
	/**
	 * Konstruktor
	 * @param frame
	 */
	public DodavanjeExtended(PzDialog frame, boolean izmena, Object data1, Object data2) {
		// Only forwards to the superclass, with data1 cast to PzTable. The session lookups done by
		// the other PzDialog constructor are not made here.
		super(frame, izmena, (PzTable)data1, data2);
	}

	/**
	 * Metoda koja inicijalizuje GUI
	 */
	@Override
	protected void initGUI() {
		// Every step is inside one try block. Any exception, such as a missing image resource, is
		// printed, and the dialog is left with whatever was built up to that point.
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			{
				pzPanelGlavni = new PzPanel();
				BorderLayout pzPanelGlavniLayout = new BorderLayout();
				pzPanelGlavni.setPaintGradient(true);
				getContentPane().add(pzPanelGlavni, BorderLayout.CENTER);
				pzPanelGlavni.setLayout(pzPanelGlavniLayout);
				{
					header = new PzPanelHeader();
					pzPanelGlavni.add(header, BorderLayout.NORTH);
					// Icon and title are read once here. The header therefore shows the values
					// that setHeaderOnInsert or setHeaderOnUpdate set before this point.
					header.setIcon(this.getHeaderIcon());
					header.setTitle(this.getHeaderTitle());
					header.setPreferredSize(new java.awt.Dimension(594, 84));
					header.setOpaque(false);
				}
				{
					pnlPodaci = new PzPanel();
					pzPanelGlavni.add(pnlPodaci, BorderLayout.CENTER);
					// With no layout manager, each sub-panel sits at its setBounds coordinates.
					// The left column stacks "Osnovni podaci" at y=24 with height 318, then
					// "Komitenti" at y=342 (24+318). The right column starts at x=376 (32+344) and
					// stacks "Granice" at 24–157, "Pomoćne šifre" at 157–250 and "Dimenzije" at
					// 250–415, with the OK button below at y=436.
					pnlPodaci.setLayout(null);
					{
						pnlOsnovniPodaci = new PzPanel();
						pnlPodaci.add(pnlOsnovniPodaci);
						GridBagLayout pnlOsnovniPodaciLayout = new GridBagLayout();
						pnlOsnovniPodaci.setOpaque(false);
						pnlOsnovniPodaci.setBounds(32, 24, 344, 318);
						pnlOsnovniPodaci.setBorder(BorderFactory.createTitledBorder(null, "Osnovni podaci", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
						// Ten rows of about 25 px each hold the ten label/field pairs. Only the
						// fourth column has a weight, so any extra width goes there and not into
						// the field columns.
						pnlOsnovniPodaciLayout.rowWeights = new double[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
						pnlOsnovniPodaciLayout.rowHeights = new int[] {25, 25, 25, 24, 25, 25, 25, 25, 25, 25};
						pnlOsnovniPodaciLayout.columnWeights = new double[] {0, 0, 0, 0.10000000000000001};
						pnlOsnovniPodaciLayout.columnWidths = new int[] {111, 70, 123, 20};
						pnlOsnovniPodaci.setLayout(pnlOsnovniPodaciLayout);
						{
							jLabel1 = new JLabel();
							pnlOsnovniPodaci.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
							jLabel1.setText("Šifra artikla:");
						}
						{
							jLabel2 = new JLabel();
							pnlOsnovniPodaci.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
							jLabel2.setText("Naziv artikla:");
						}
						{
							jLabel3 = new JLabel();
							pnlOsnovniPodaci.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
							jLabel3.setText("Bliži opis:");
						}
						{
							jLabel5 = new JLabel();
							pnlOsnovniPodaci.add(jLabel5, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
							jLabel5.setText("Bar kod:");
						}
						{
							jLabel6 = new JLabel();
							pnlOsnovniPodaci.add(jLabel6, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
							jLabel6.setText("Jedinica mere:");
						}
						{
							jLabel8 = new JLabel();
							pnlOsnovniPodaci.add(jLabel8, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
							jLabel8.setText("Robna grupa:");
						}
						{
							jLabel10 = new JLabel();
							pnlOsnovniPodaci.add(jLabel10, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
							jLabel10.setText("Tip proizvoda:");
						}
						{
							txtNazivArtikla = new PzTextField();
							pnlOsnovniPodaci.add(txtNazivArtikla, new GridBagConstraints(1, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtNazivArtikla.setPreferredSize(new java.awt.Dimension(6, 25));
							// The name field accepts at most 30 characters, and the longer
							// description at 46 accepts 40.
							txtNazivArtikla.setMaxLength(30);
						}
						{
							txtBliziOpis = new PzTextField();
							pnlOsnovniPodaci.add(txtBliziOpis, new GridBagConstraints(1, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtBliziOpis.setPreferredSize(new java.awt.Dimension(6, 25));
							txtBliziOpis.setMaxLength(40);
						}
						{
							txtBarKod = new PzTextField();
							pnlOsnovniPodaci.add(txtBarKod, new GridBagConstraints(1, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtBarKod.setPreferredSize(new java.awt.Dimension(150, 25));
						}
						{
							txtJedinicaMere = new PzTextField();
							pnlOsnovniPodaci.add(txtJedinicaMere, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtJedinicaMere.setPreferredSize(new java.awt.Dimension(60, 25));
						}
						{
							txtRobnaGrupa = new PzTextField();
							pnlOsnovniPodaci.add(txtRobnaGrupa, new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtRobnaGrupa.setPreferredSize(new java.awt.Dimension(60, 25));
							// Ties this field to Robnagrupa and its lookup dialog. When setEntity
							// receives an entity for this component, it writes both the code here
							// and the name into txtRGOpis.
							txtRobnaGrupa.setFKField(Robnagrupa.class, PzDialogRobneGrupe.class, false, null);
						}
						{
							txtTipProizvoda = new PzTextField();
							pnlOsnovniPodaci.add(txtTipProizvoda, new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtTipProizvoda.setPreferredSize(new java.awt.Dimension(60, 25));
						}
						{
							txtSifraArtikla = new PzNumericOnlyTextField();
							pnlOsnovniPodaci.add(txtSifraArtikla, new GridBagConstraints(1, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtSifraArtikla.setPreferredSize(new java.awt.Dimension(150, 25));
							txtSifraArtikla.setSize(150, 24);
							// Runs when focus tries to leave the code field. It looks the code up
							// through the static PzEntityManager, not through em, and prefills the
							// form. It always returns true, so focus moves on even when no article
							// is found (updateForm then does nothing) or the lookup throws (the
							// handler reports the error).
							txtSifraArtikla.setInputVerifier(new InputVerifier() {
								public boolean verify(JComponent input) {
									try {
										updateForm(PzEntityManager.find(Artikal.class, txtSifraArtikla.getVal()));
									} catch (Exception e) {
										PzMysqlExceptionHandler.handle(DodavanjeExtended.this, e);
									}
									return true;
								}
							});
						}
						{
							txtModelProizvoda = new PzTextField();
							pnlOsnovniPodaci.add(txtModelProizvoda, new GridBagConstraints(1, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtModelProizvoda.setPreferredSize(new java.awt.Dimension(60, 25));
							// Same lookup binding as the group field, but for Model; setEntity
							// fills txtModelOpis for it.
							txtModelProizvoda.setFKField(Model.class, PzDialogModeli.class, false, null);
						}
						{
							jLabel11 = new JLabel();
							pnlOsnovniPodaci.add(jLabel11, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
							jLabel11.setText("Model proizvoda:");
						}
						{
							txtRGOpis = new PzTextField();
							// The description fields are blue and cannot take focus, so only code
							// (setEntity, updateForm, onUpdate) fills them. collectData does not
							// read them; it takes names from the resolved entities instead.
							pnlOsnovniPodaci.add(txtRGOpis, new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtRGOpis.setPreferredSize(new java.awt.Dimension(6, 24));
							txtRGOpis.setForeground(new java.awt.Color(0,0,255));
							txtRGOpis.setFocusable(false);
						}
						{
							txtModelOpis = new PzTextField();
							pnlOsnovniPodaci.add(txtModelOpis, new GridBagConstraints(2, 7, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtModelOpis.setPreferredSize(new java.awt.Dimension(6, 25));
							txtModelOpis.setForeground(new java.awt.Color(0,0,255));
							txtModelOpis.setFocusable(false);
						}
						{
							lblKolicina = new JLabel();
							pnlOsnovniPodaci.add(lblKolicina, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
							lblKolicina.setText("Količina:");
						}
						{
							lblCena = new JLabel();
							pnlOsnovniPodaci.add(lblCena, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
							lblCena.setText("Cena:");
						}
						{
							// The quantity and price fields are read only by collectData and
							// onUpdate. The catalogue prefill in updateForm leaves them as they
							// are.
							dfKolicina = new PzDoubleField();
							pnlOsnovniPodaci.add(dfKolicina, new GridBagConstraints(1, 8, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							dfKolicina.setPreferredSize(new java.awt.Dimension(26, 25));
						}
						{
							dfCena = new PzDoubleField();
							pnlOsnovniPodaci.add(dfCena, new GridBagConstraints(1, 9, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							dfCena.setPreferredSize(new java.awt.Dimension(26, 25));
						}
					}
					{
						pnlKomitenti = new PzPanel();
						pnlPodaci.add(pnlKomitenti);
						GridBagLayout pnlKomitentiLayout = new GridBagLayout();
						// Each party's code field is in column 2. Its description field, below it,
						// spans columns 0–2 (gridwidth 3), so long names get the full panel width.
						pnlKomitenti.setBounds(32, 342, 344, 138);
						pnlKomitenti.setBorder(BorderFactory.createTitledBorder("Komitenti"));
						pnlKomitentiLayout.rowWeights = new double[] {0, 0, 0, 0, 0.10000000000000001};
						pnlKomitentiLayout.rowHeights = new int[] {25, 25, 25, 25, 20};
						pnlKomitentiLayout.columnWeights = new double[] {0, 0, 0, 0.10000000000000001};
						pnlKomitentiLayout.columnWidths = new int[] {83, 55, 129, 20};
						pnlKomitenti.setLayout(pnlKomitentiLayout);
						{
							jLabel13 = new JLabel();
							pnlKomitenti.add(jLabel13, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel13.setText("Proizvođač:");
						}
						{
							jLabel14 = new JLabel();
							pnlKomitenti.add(jLabel14, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel14.setText("Dobavljač:");
						}
						{
							txtProizvodjac = new PzTextField();
							pnlKomitenti.add(txtProizvodjac, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtProizvodjac.setPreferredSize(new java.awt.Dimension(6, 25));
							// Both party fields bind to Komitent with the same lookup dialog.
							// setEntity tells them apart only by which component the entity
							// arrives for.
							txtProizvodjac.setFKField(Komitent.class, PzDialogKomintenti.class, false, null);
							txtProizvodjac.setSize(100, 25);
						}
						{
							txtDobavljac = new PzTextField();
							pnlKomitenti.add(txtDobavljac, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtDobavljac.setPreferredSize(new java.awt.Dimension(6, 25));
							txtDobavljac.setFKField(Komitent.class, PzDialogKomintenti.class, false, null);
						}
						{
							txtProizvodjacOpis = new PzTextField();
							pnlKomitenti.add(txtProizvodjacOpis, new GridBagConstraints(0, 1, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
							txtProizvodjacOpis.setPreferredSize(new java.awt.Dimension(6, 24));
							txtProizvodjacOpis.setForeground(new java.awt.Color(0,0,255));
							txtProizvodjacOpis.setFocusable(false);
						}
						{
							txtDobavljacOpis = new PzTextField();
							pnlKomitenti.add(txtDobavljacOpis, new GridBagConstraints(0, 3, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
							txtDobavljacOpis.setPreferredSize(new java.awt.Dimension(6, 24));
							txtDobavljacOpis.setForeground(new java.awt.Color(0,0,255));
							txtDobavljacOpis.setFocusable(false);
						}
					}
					{
						pnlGranice = new PzPanel();
						pnlPodaci.add(pnlGranice);
						GridBagLayout pnlGraniceLayout = new GridBagLayout();
						pnlGranice.setBounds(376, 24, 303, 133);
						pnlGranice.setBorder(BorderFactory.createTitledBorder("Granice"));
						pnlGraniceLayout.rowWeights = new double[] {0, 0, 0, 0};
						pnlGraniceLayout.rowHeights = new int[] {25, 25, 25, 25};
						// The input column carries weight 0.9 against 0.1 for the labels, so most
						// of the panel's spare width goes to the fields.
						pnlGraniceLayout.columnWeights = new double[] {0.10000000000000001, 0.90000000000000002};
						pnlGraniceLayout.columnWidths = new int[] {7, 7};
						pnlGranice.setLayout(pnlGraniceLayout);
						{
							jLabel15 = new JLabel();
							pnlGranice.add(jLabel15, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel15.setText("Standardno pakovanje:");
						}
						{
							jLabel16 = new JLabel();
							pnlGranice.add(jLabel16, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel16.setText("Stok MINimuma:");
						}
						{
							jLabel17 = new JLabel();
							pnlGranice.add(jLabel17, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel17.setText("Stok MAXimuma:");
						}
						{
							jLabel18 = new JLabel();
							pnlGranice.add(jLabel18, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel18.setText("Procenat KALA:");
						}
						{
							txtStandPakovanje = new PzDoubleField();
							pnlGranice.add(txtStandPakovanje, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtStandPakovanje.setPreferredSize(new java.awt.Dimension(26, 25));
						}
						{
							txtStokMin = new PzDoubleField();
							pnlGranice.add(txtStokMin, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtStokMin.setPreferredSize(new java.awt.Dimension(26, 25));
						}
						{
							txtStokMax = new PzDoubleField();
							pnlGranice.add(txtStokMax, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtStokMax.setPreferredSize(new java.awt.Dimension(26, 25));
						}
						{
							txtProcenatKALA = new PzDoubleField();
							pnlGranice.add(txtProcenatKALA, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtProcenatKALA.setPreferredSize(new java.awt.Dimension(26, 25));
						}
					}
					{
						pnlDimenzije = new PzPanel();
						pnlPodaci.add(pnlDimenzije);
						GridBagLayout pnlDimenzijeLayout = new GridBagLayout();
						// Placed below "Pomoćne šifre" (157+93=250). Its height of 165 fits five
						// 25 px rows plus the titled border.
						pnlDimenzije.setBounds(376, 250, 303, 165);
						pnlDimenzije.setBorder(BorderFactory.createTitledBorder("Dimenzije"));
						pnlDimenzijeLayout.rowWeights = new double[] {0, 0, 0, 0, 0};
						pnlDimenzijeLayout.rowHeights = new int[] {25, 25, 25, 25, 25};
						pnlDimenzijeLayout.columnWeights = new double[] {0, 0.90000000000000002};
						pnlDimenzijeLayout.columnWidths = new int[] {115, 7};
						pnlDimenzije.setLayout(pnlDimenzijeLayout);
						{
							jLabel21 = new JLabel();
							pnlDimenzije.add(jLabel21, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel21.setText("Težina:");
						}
						{
							jLabel22 = new JLabel();
							pnlDimenzije.add(jLabel22, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel22.setText("Dužina:");
						}
						{
							jLabel23 = new JLabel();
							pnlDimenzije.add(jLabel23, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel23.setText("Širina:");
						}
						{
							jLabel24 = new JLabel();
							pnlDimenzije.add(jLabel24, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel24.setText("Visina:");
						}
						{
							jLabel25 = new JLabel();
							pnlDimenzije.add(jLabel25, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel25.setText("Fi:");
						}
						{
							txtTezina = new PzDoubleField();
							pnlDimenzije.add(txtTezina, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtTezina.setPreferredSize(new java.awt.Dimension(26, 25));
							txtTezina.setSize(177, 25);
						}
						{
							txtDuzina = new PzDoubleField();
							pnlDimenzije.add(txtDuzina, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtDuzina.setPreferredSize(new java.awt.Dimension(26, 25));
							txtDuzina.setSize(177, 25);
						}
						{
							txtSirina = new PzDoubleField();
							pnlDimenzije.add(txtSirina, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtSirina.setPreferredSize(new java.awt.Dimension(26, 25));
							txtSirina.setSize(177, 25);
						}
						{
							txtVisina = new PzDoubleField();
							pnlDimenzije.add(txtVisina, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtVisina.setPreferredSize(new java.awt.Dimension(26, 25));
							txtVisina.setSize(177, 25);
						}
						{
							txtFi = new PzDoubleField();
							pnlDimenzije.add(txtFi, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtFi.setPreferredSize(new java.awt.Dimension(26, 25));
							txtFi.setSize(177, 25);
						}
					}
					{
						btnOK = new PzButton();
						pnlPodaci.add(btnOK);
						btnOK.setText("OK");
						btnOK.setBounds(496, 436, 182, 33);
						// Loaded from the classpath. If the resource is missing, getResource gives
						// null, the ImageIcon constructor throws, and the catch in initGUI stops
						// the build here.
						btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/check.png")));
						// The dialog itself handles the click. The action command set by onInsert
						// or onUpdate decides which branch of actionPerformed runs.
						btnOK.addActionListener(this);
					}
					{
						pnlPomSifre = new PzPanel();
						pnlPodaci.add(pnlPomSifre);
						GridBagLayout pnlPomSifreLayout = new GridBagLayout();
						pnlPomSifre.setBounds(376, 157, 303, 93);
						pnlPomSifre.setBorder(BorderFactory.createTitledBorder("Pomoćne šifre"));
						pnlPomSifreLayout.rowWeights = new double[] {0, 0};
						pnlPomSifreLayout.rowHeights = new int[] {25, 25};
						pnlPomSifreLayout.columnWeights = new double[] {0, 0.10000000000000001};
						// The first column is fixed at 188 px so the two-line HTML labels fit. The
						// code fields take the remaining weighted width.
						pnlPomSifreLayout.columnWidths = new int[] {188, 7};
						pnlPomSifre.setLayout(pnlPomSifreLayout);
						{
							jLabel26 = new JLabel();
							pnlPomSifre.add(jLabel26, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
							jLabel26.setText("<html>Šifra koju je dodelio<br>dobavljač(kataloški broj):</html>");
						}
						{
							jLabel27 = new JLabel();
							pnlPomSifre.add(jLabel27, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
							jLabel27.setText("<html>Šifra koju je dodelio<br>proizvođač:</html>");
						}
						{
							txtDobSifra = new PzNumericOnlyTextField();
							pnlPomSifre.add(txtDobSifra, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtDobSifra.setSize(99, 25);
							txtDobSifra.setPreferredSize(new java.awt.Dimension(6, 25));
						}
						{
							txtPrSifra = new PzNumericOnlyTextField();
							pnlPomSifre.add(txtPrSifra, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							txtPrSifra.setPreferredSize(new java.awt.Dimension(6, 25));
						}
					}
				}
			}
			// pack computes a size, but setSize then replaces it with a fixed 751×655, which the
			// absolute bounds above are designed to fit. Resizing is turned off because
			// null-layout panels would not adapt.
			this.pack();
			this.setSize(751, 655);
			this.setResizable(false);		
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Akcije pri pritisku na dugme
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		// The transaction starts before the try block, so every exception path below reaches the
		// rollback check.
		em.getTransaction().begin();
		try {
			
			// An empty code becomes null without a query. A code that em.find does not match also
			// gives null. For example, if txtRobnaGrupa is "", entRobnaGrupa is null and
			// collectData stores null for both the group code and the group name.
			entDobavljac = txtDobavljac.getVal().equals("") ? null : em.find(Komitent.class, txtDobavljac.getVal());
			entProizvodjac = txtProizvodjac.getVal().equals("") ? null : em.find(Komitent.class, txtProizvodjac.getVal());
			entRobnaGrupa = txtRobnaGrupa.getVal().equals("") ? null : em.find(Robnagrupa.class, txtRobnaGrupa.getVal());
			entModel = txtModelProizvoda.getVal().equals("") ? null : em.find(Model.class, txtModelProizvoda.getVal());
			
			if (actionCommand.equalsIgnoreCase("insert")) {
				artikal = new Artikallista();
				// The list's counter is raised before the key is built. A counter of 7 gives the
				// new row the key (idLista, 8), and the merge below stores 8 on the list in the
				// same transaction.
				lista.setCounter(lista.getCounter() + 1);
				artikal.setId(new ArtikallistaPK(lista.getIdLista(), lista.getCounter()));
				artikal.setSfrProizvod(txtSifraArtikla.getVal());
				collectData();
				// Order matters here: the table records the insert through em, the changed list is
				// merged, the transaction commits, and only then is the table's insert committed.
				// A failure in any step before the commit leaves the table's commit uncalled.
				tableLista.insert(artikal, em);
				em.merge(lista);
				em.getTransaction().commit();
				tableLista.commitInsert();
				((PzNumericOnlyTextField)this.getSession().getParameter("brojStavki")).setVal((((PzNumericOnlyTextField)this.getSession().getParameter("brojStavki")).getIntVal() + 1) + "");
				// Before closing, the session's "brojStavki" field is raised by one (for example,
				// 12 becomes 13) to show the new row count.
				this.dispose();
			}
			// Uses the row that onUpdate took from the table. Its key and product code are kept,
			// and collectData overwrites every other column it sets.
			if (actionCommand.equalsIgnoreCase("update")) {					
				collectData();
				tableLista.updateSelectedEntity(artikal, em);
				em.getTransaction().commit();
				tableLista.commitUpdate();
				this.dispose();
			}
		} catch (Exception e1) {
			// Rolls back only if the transaction is still open, because a commit that already ran
			// has closed it. The dialog is not disposed, so the user can correct the input and
			// press OK again.
			if (em.getTransaction().isActive()) em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}
	
	/**
	 * Metoda koja popunjava informacije u objekat
	 */
	private void collectData() {
		// Copies the form into artikal, and the caller must set artikal first. Group, model,
		// manufacturer and supplier codes and names come from the entities resolved in
		// actionPerformed, so they are stored as plain values on the row. The description is
		// always set to "".
		artikal.setNaziv(txtNazivArtikla.getVal());
		artikal.setOpis("");
		artikal.setDobSifra(txtDobSifra.getVal());
		artikal.setPrSifra(txtPrSifra.getVal());
		artikal.setJm(txtJedinicaMere.getVal());
		artikal.setOznRobGr(entRobnaGrupa == null ? null : entRobnaGrupa.getOznRobGr());
		artikal.setNazivRobGr(entRobnaGrupa == null ? null : entRobnaGrupa.getNaziv());
		artikal.setTip(txtTipProizvoda.getVal());
		artikal.setNazivModel(entModel == null ? null : entModel.getNaziv());
		artikal.setOznModel(entModel == null ? null : entModel.getOznModel());
		artikal.setBliziOpis(txtBliziOpis.getVal());
		artikal.setSfrProizvodjac(entProizvodjac == null ? null : entProizvodjac.getSfrKomitent());
		artikal.setNazivProizvodjac(entProizvodjac == null ? null : entProizvodjac.getNaziv());
		artikal.setSfrDobavljac(entDobavljac == null ? null : entDobavljac.getSfrKomitent());
		artikal.setNazivDobavljac(entDobavljac == null ? null : entDobavljac.getNaziv());
		artikal.setStandPak(txtStandPakovanje.getVal());
		artikal.setStokMin(txtStokMin.getVal());
		artikal.setStokMax(txtStokMax.getVal());
		artikal.setTezina(txtTezina.getVal());
		artikal.setDuzina(txtDuzina.getVal());
		artikal.setSirina(txtSirina.getVal());
		artikal.setVisina(txtVisina.getVal());
		artikal.setFi(txtFi.getVal());
		// Quantity uses getVal, while price uses getBigDecimal, matching the setter types on the
		// row.
		artikal.setKolicina(dfKolicina.getVal());
		artikal.setCena(dfCena.getBigDecimal());

	}
	
	/**
	 * Metoda koja osvezava formu informacijama
	 * @param artikal
	 */
	private void updateForm(Artikal artikal) {
		// A null article, for example an unknown code from the verifier, leaves the whole form
		// unchanged.
		if (artikal == null) return;
		// Values come from the catalogue article and its related entities. A missing model,
		// manufacturer or supplier becomes "" in both its code field and its description field, so
		// actionPerformed later resolves it to null.
		txtSifraArtikla.setVal(artikal.getSfrProizvod());
		txtNazivArtikla.setVal(artikal.getNaziv());
		txtDobSifra.setVal(artikal.getDobSifra());
		txtPrSifra.setVal(artikal.getPrSifra());
		txtBarKod.setVal(artikal.getBarKod());
		txtJedinicaMere.setVal(artikal.getJedMere());
		txtRobnaGrupa.setVal(artikal.getRobnagrupa().getOznRobGr());
		txtRGOpis.setVal(artikal.getRobnagrupa().getNaziv());
		txtTipProizvoda.setVal(artikal.getTip());
		txtModelProizvoda.setVal(artikal.getModel() == null ? "" : artikal.getModel().getOznModel());
		txtModelOpis.setVal(artikal.getModel() == null ? "" : artikal.getModel().getNaziv());
		txtProizvodjac.setVal(artikal.getProizvodjac() == null ? "" : artikal.getProizvodjac().getSfrKomitent());
		txtProizvodjacOpis.setVal(artikal.getProizvodjac() == null ? "" : artikal.getProizvodjac().getNaziv());
		txtDobavljac.setVal(artikal.getDobavljac() == null ? "" : artikal.getDobavljac().getSfrKomitent());
		txtDobavljacOpis.setVal(artikal.getDobavljac() == null ? "" : artikal.getDobavljac().getNaziv());
		txtStandPakovanje.setVal(artikal.getStandPak());
		txtStokMin.setVal(artikal.getStokMin());
		txtStokMax.setVal(artikal.getStokMax());
		txtProcenatKALA.setVal(artikal.getProcKala());
		txtSirina.setVal(artikal.getSirina());
		txtDuzina.setVal(artikal.getDuzina());
		txtVisina.setVal(artikal.getVisina());
		txtTezina.setVal(artikal.getTezina());
		txtFi.setVal(artikal.getFi());
		txtBliziOpis.setVal(artikal.getBliziOpis());
	}

	/**
	 * Metoda koja povezuje PzTextField sa entitetima
	 */
	@Override
	public void setEntity(PzEntity entity, Component component) {
		// Chooses the target by comparing the component reference, not by the entity type. The
		// cast in each branch assumes the entity matches the class given to that field's
		// setFKField. A component that matches no branch is ignored.
		if (entity == null) return;
		if (component == txtRobnaGrupa) {
			txtRobnaGrupa.setVal(((Robnagrupa)entity).getOznRobGr());
			txtRGOpis.setVal(((Robnagrupa)entity).getNaziv());
		} else if (component == txtModelProizvoda) {
			txtModelProizvoda.setVal(((Model)entity).getOznModel());
			txtModelOpis.setVal(((Model)entity).getNaziv());
		} else if (component == txtProizvodjac) {
			txtProizvodjac.setVal(((Komitent)entity).getSfrKomitent());
			txtProizvodjacOpis.setVal(((Komitent)entity).getNaziv());
		} else if (component == txtDobavljac) {
			txtDobavljac.setVal(((Komitent)entity).getSfrKomitent());
			txtDobavljacOpis.setVal(((Komitent)entity).getNaziv());
		} else if (component == txtSifraArtikla) {
			// Choosing an article for the code field prefills the form the same way the code
			// field's verifier does.
			updateForm((Artikal)entity);
		}
	}
	
	/**
	 * Metoda koja se poziva pri insertu
	 */
	@Override
	protected void onInsert() {
		// Only the action command distinguishes the insert path. The new row itself is created
		// when OK is pressed.
		this.setTitle("Dodavanje artikla");
		btnOK.setActionCommand("insert");
	}

	/**
	 * Metoda koja se poziva pri updateu
	 */
	@Override
	protected void onUpdate() {
		this.setTitle("Izmena artikla");
		btnOK.setActionCommand("update");
		
		// A field that cannot take focus can't be retyped, and its input verifier, which would
		// reload catalogue data over the row's values, is never triggered.
		txtSifraArtikla.setFocusable(false);
		
		// The row being edited is the current selection of "table_lista" when this runs. That same
		// object is later passed to updateSelectedEntity.
		artikal = (Artikallista)((PzScrollableTableEntity)this.getSession().getParameter("table_lista")).getSelectedEntity();
		
		// Fills the form from the values stored on the row, including its copied group, model and
		// party names, rather than looking them up again.
		txtSifraArtikla.setVal(artikal.getSfrProizvod());
		txtNazivArtikla.setVal(artikal.getNaziv());
		txtDobSifra.setVal(artikal.getDobSifra());
		txtPrSifra.setVal(artikal.getPrSifra());
		txtJedinicaMere.setVal(artikal.getJm());
		txtRobnaGrupa.setVal(artikal.getOznRobGr());
		txtRGOpis.setVal(artikal.getNazivRobGr());
		txtTipProizvoda.setVal(artikal.getTip());
		txtModelProizvoda.setVal(artikal.getOznModel());
		txtModelOpis.setVal(artikal.getNazivModel());
		txtProizvodjac.setVal(artikal.getSfrProizvodjac());
		txtProizvodjacOpis.setVal(artikal.getNazivProizvodjac());
		txtDobavljac.setVal(artikal.getSfrDobavljac());
		txtDobavljacOpis.setVal(artikal.getNazivDobavljac());
		txtStandPakovanje.setVal(artikal.getStandPak());
		txtStokMin.setVal(artikal.getStokMin());
		txtStokMax.setVal(artikal.getStokMax());
		txtSirina.setVal(artikal.getSirina());
		txtDuzina.setVal(artikal.getDuzina());
		txtVisina.setVal(artikal.getVisina());
		txtTezina.setVal(artikal.getTezina());
		txtFi.setVal(artikal.getFi());
		txtBliziOpis.setVal(artikal.getBliziOpis());
		dfKolicina.setVal(artikal.getKolicina());
		dfCena.setVal(artikal.getCena());
		
	}

	/**
	 * The two header methods below set the title and icon that initGUI reads into the header
	 * panel.
	 */
	@Override
	protected void setHeaderOnInsert() {
		this.setHeaderTitle("Dodavanje novog artikla");
		// Loaded from the classpath the same way as the OK icon, so a missing file throws at this
		// point.
		this.setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/product_new.png")));
	}

	@Override
	protected void setHeaderOnUpdate() {
		this.setHeaderTitle("Izmena na artiklu");
		this.setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/product_edit.png")));				
	}

	/**
	 * Metoda koja vraca instancu ove klase
	 * @return {@link Object}
	 */
	public static Object getGUIBuilderInstance() {
		// Uses the Boolean constructor, which ignores its argument and does not call initGUI
		// itself. The returned object therefore has none of the form's components or session data.
		return new DodavanjeExtended(false);
	}

	/**
	 * Konstruktor bez inicijalizacije GUI-ja
	 * @param initGUI
	 */
	public DodavanjeExtended(Boolean initGUI) {
	}

}
