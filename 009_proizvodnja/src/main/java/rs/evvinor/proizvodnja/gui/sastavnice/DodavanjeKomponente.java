/*
 * Dialog that adds a component article to a parent article's structure as an Artikalgarnitura
 * link, or edits an existing link's coefficient and work unit. shouldBeShown first asks for a work
 * unit of type 'S', and the dialog is not shown if none is chosen. onInsert or onUpdate take the
 * parent article and target table from the session, and setEntity loads the component chosen in
 * the code field. actionPerformed validates the form, writes the link in its own JPA transaction,
 * commits, tells the table, and closes; on error it rolls back and keeps the dialog open, and the
 * EntityManager is closed either way.
 */
package rs.evvinor.proizvodnja.gui.sastavnice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalgarnitura;
import rs.evvinor.db.entity.ArtikalgarnituraPK;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class DodavanjeKomponente extends PzDialogInsert {

	private static final long serialVersionUID = -3740379595715085827L;
	private PzPanel pnlGlavni;
	private PzPanel pnlFields;
	private PzDoubleField tfKolicina;
	private PzFieldIndikator indMagacin;
	private PzTextField tfMagacin;
	private JLabel lblMagacin;
	
	private PzFieldIndikator indKoeficijent;
	private JLabel lblNaziv;
	private PzFieldIndikator indSifra;
	private JLabel lblKolicina;
	private PzTextField tfNaziv;
	private PzTextField tfSifra;
	private JLabel lblSifra;
	private PzButton btnPotvrdi;
	
	/**
	 * Component article, loaded by setEntity from the chosen stock row.
	 */
	private Artikal artikal;
	/**
	 * Parent article whose structure is edited, read from the session parameter "artikal".
	 */
	private Artikal artikalCelina;
	private PzTable tabela;
	/**
	 * Link being written: created in actionPerformed for insert, or the table's selected row for
	 * update.
	 */
	private Artikalgarnitura art;

	/**
	 * Work unit chosen in shouldBeShown; its code and type form the link's warehouse label.
	 */
	private Radnajedinica rj;

	public DodavanjeKomponente(PzDialog dialog) {
		super(dialog);
		// paintPanel dereferences pnlGlavni, which only initGUI assigns, so it must run after the
		// panel has been built.
		paintPanel();
	}
	
	private void paintPanel() {
		pnlGlavni.setPaintGradient(true);
		if (this.getSession().getParameter("gradient") != null) {
			pnlGlavni.setGradient((PzGradient) this.getSession().getParameter("gradient"));
		} else {
			pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}
	
  @Override
	protected void initGUI() {
		try {
			{
				BorderLayout thisLayout = new BorderLayout();
				this.getContentPane().setLayout(thisLayout);
				this.setTitle("DODAVENJA KOMPONENTE");
				{
					pnlGlavni = new PzPanel();
					GridBagLayout pnlGlavniLayout = new GridBagLayout();
					this.getContentPane().add(pnlGlavni, BorderLayout.CENTER);
					pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
					pnlGlavniLayout.rowHeights = new int[] {44, 67, 38, 7};
					pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
					pnlGlavni.setLayout(pnlGlavniLayout);
					{
						pnlFields = new PzPanel();
						GridBagLayout pnlFieldsLayout = new GridBagLayout();
						pnlGlavni.add(pnlFields, new GridBagConstraints(0, 0, 4, 5, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						pnlFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
						// Row 0 is a spacer, rows 1 to 4 hold code, name, coefficient and
						// warehouse, and the button is in row 5.
						pnlFieldsLayout.rowHeights = new int[] {29, 25, 27, 25, 25, 7};
						pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
						pnlFieldsLayout.columnWidths = new int[] {17, 126, 134, 170, 7};
						pnlFields.setLayout(pnlFieldsLayout);
						pnlFields.setOpaque(false);
						{
							lblSifra = new JLabel();
							pnlFields.add(lblSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
							lblSifra.setText("Šifra komponente");
						}
						{
							tfSifra = new PzTextField();
							pnlFields.add(tfSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
							// Code field tied to Stanjeartikal with a browser; setEntity casts
							// what it receives to Stanjeartikal, matching this class.
							tfSifra.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
							// Checks run in order: empty, equal to the parent's code, then an
							// existing link; only when all pass may focus leave. For example, with
							// parent "A1", typing "A1" is rejected, and if a link (A1, B2) exists
							// while artikal is B2, that is rejected too.
							tfSifra.setInputVerifier(new InputVerifier() {

								@Override
								public boolean verify(final JComponent input) {
									if(tfSifra.getVal().equals("")) {
										PzSwingUtility.showErrorMessage(DodavanjeKomponente.this, "Ne možete napustiti polje dokle god unos nije validan. Ukoliko želite da prekinete unos stisnite ESC.");
										return false;
									}
									// Relies on artikalCelina, so onInsert or onUpdate must
									// already have run.
									if(tfSifra.getVal().equals(artikalCelina.getSfrProizvod())) {
										PzSwingUtility.showErrorMessage(DodavanjeKomponente.this, "Šifra komponente ne može da bude jednaka šifri sklopa");
										tfSifra.requestFocus();
										tfNaziv.setText("");
										return false;
									}
									// The duplicate lookup uses artikal, the entity loaded by
									// setEntity, not the typed text; the key order (parent,
									// component) matches the key built in actionPerformed.
									Artikalgarnitura artGar = PzEntityManager.find(Artikalgarnitura.class, new ArtikalgarnituraPK(artikalCelina.getSfrProizvod(), artikal.getSfrProizvod()));
									if(artGar != null) {
										PzSwingUtility.showErrorMessage(DodavanjeKomponente.this, "Šifra komponente je VEĆ u strukturi sklopa");
										tfSifra.requestFocus();
										tfNaziv.setText("");
										return false;
									}
									return true;
								}

							});
						}
						{
							tfNaziv = new PzTextField();
							pnlFields.add(tfNaziv, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 0, 2, 0), 0, 0));
							// Display only; filled from the loaded article.
							tfNaziv.setEditable(false);
							tfNaziv.setFocusable(false);
						}
						{
							lblKolicina = new JLabel();
							pnlFields.add(lblKolicina, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
							lblKolicina.setText("Koeficijent ugradnje");
						}
						{
							tfKolicina = new PzDoubleField();
							pnlFields.add(tfKolicina, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
							// Shows the coefficient with five decimal places.
							tfKolicina.setDecimalFormat(PzFormatFactory.createDecimalFormat("###,###.00000"));
							tfKolicina.setInputVerifier(new InputVerifier() {
								
								@Override
								public boolean verify(final JComponent input) {
									PzField field = (PzField) input;
									// The coefficient must be strictly positive: 0 and -1 fail
									// while 0.5 passes, and the field state is set only on
									// success.
									if(tfKolicina.getVal() <= 0) {
										return false;
									}
									field.setState(PzFieldIndikator.STATE_VALID);
									return true;
								}
								
							});
						}	
						{
							btnPotvrdi = new PzButton();
							pnlFields.add(btnPotvrdi, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
							btnPotvrdi.setText("Potvrdi");
							btnPotvrdi.setBounds(195, 12, 133, 30);
							btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
							btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
							btnPotvrdi.setPreferredSize(new java.awt.Dimension(115, 33));
							btnPotvrdi.addActionListener(this);
						}
						{
							lblNaziv = new JLabel();
							pnlFields.add(lblNaziv, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
							lblNaziv.setText("Naziv komponente");
						}
						{
							indSifra = new PzFieldIndikator();
							pnlFields.add(indSifra, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 2, 0), 0, 0));
						}
						{
							indKoeficijent = new PzFieldIndikator();
							pnlFields.add(indKoeficijent, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
						}
						{
							lblMagacin = new JLabel();
							pnlFields.add(lblMagacin, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
							lblMagacin.setText("Magacin izuzimanja");
						}
						{
							tfMagacin = new PzTextField();
							pnlFields.add(tfMagacin, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
							// Not editable here; only onUpdate fills it, from the link's stored
							// label, and its verifier requires non-empty text.
							tfMagacin.setFocusable(false);
							tfMagacin.setEditable(false);
							tfMagacin.setInputVerifier(new InputVerifier() {
								
								@Override
								public boolean verify(final JComponent input) {
									PzField field = (PzField) input;
									if(tfMagacin.getVal().equals("")) {
										return false;
									}
									field.setState(PzFieldIndikator.STATE_VALID);
									return true;
								}

							});
						}
					}
				}
			}
			// Only the code and coefficient fields get indicators.
			tfSifra.setStateIndikator(indSifra);
			tfKolicina.setStateIndikator(indKoeficijent);
			
			pack();
			setSize(536, 242);
			this.setResizable(false);
			
			// Applies this class's resource map from the Swing Application Framework to the
			// content pane's components.
			org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass()).
				injectComponents(this.getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e){
		// Runs the field verifiers; any failure returns before the database is touched.
		if(!pnlFields.validateForm(true)) {
			return;
		}
		PzButton button=(PzButton)e.getSource();
		String actionCommand = button.getActionCommand();
		
		// One EntityManager per click, closed in the finally block.
		EntityManager em = PzEntityManager.getEm();
		
		try {
			if(actionCommand.equals("insert")) {
				// Returning here without a work unit skips the insert, but the finally block still
				// closes the EntityManager.
				if(rj == null) {
					return;
				}
				
				em.getTransaction().begin();

				// Creates missing collections so the new link can be added below without a null
				// collection.
				if(artikalCelina.getDeloviGarniture() == null) {
					artikalCelina.setDeloviGarniture(new Vector<Artikalgarnitura>());
				}
				if(artikal.getGarniture() == null) {
					artikal.setGarniture(new Vector<Artikalgarnitura>());
				}
				
				art = new Artikalgarnitura();
				
				// Key order is parent code first, then component code, the same order the code
				// verifier looks up.
				art.setId(new ArtikalgarnituraPK(artikalCelina.getSfrProizvod(), artikal.getSfrProizvod()));
				art.setDeo(artikal);
				art.setGarnitura(artikalCelina);
				art.setKolicina(tfKolicina.getVal());
				// The label joins the unit's code and its type, so code M1 with type S gives
				// "M1(S)".
				art.setOznakaRj(rj.getId().getOznRj() + "(" + rj.getgTip() + ")");
				tabela.insert(art, em);
				artikal.getGarniture().add(art);
				
				// Both articles are merged in the same transaction so their collection changes are
				// written together with the new link.
				em.merge(artikalCelina);
				em.merge(artikal);

				em.getTransaction().commit();
				
				// Reached only after the commit succeeds; an exception jumps to the catch and
				// skips it.
				tabela.commitInsert();
			} else if(actionCommand.equals("update")) {
				em.getTransaction().begin();
				
				// Edits the selected link in place; rj is the unit chosen just before this dialog
				// opened, so the label switches to that choice.
				art.setKolicina(tfKolicina.getVal());
				art.setOznakaRj(rj.getId().getOznRj() + "(" + rj.getgTip() + ")");
				tabela.updateSelectedEntity(art, em);
				
				em.getTransaction().commit();
				
				tabela.commitUpdate();
			}
			// Closes only on success; after an error the dialog stays open for another try.
			this.dispose();
		} catch(Exception ex) {
			// Rolls back only a transaction that was actually begun, since the failure may have
			// come before begin.
			if(em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			
			PzMysqlExceptionHandler.handle(this, ex);
		} finally {
			em.close();
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void setEntity(final PzEntity entity, final Component source) {
		try {
			if(entity == null) {
				return;
			}
			
			// Loads the full Artikal by the product code held in the stock row's id, then shows
			// its code and name.
			artikal = PzEntityManager.findEntity(Artikal.class, ((Stanjeartikal)entity).getId().getSfrProizvod());
			tfSifra.setVal(artikal.getSfrProizvod());
			tfNaziv.setVal(artikal.getNaziv());
		} catch(Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Uses the Boolean constructor, which runs no initialisation of its own and takes no parent
	 * dialog.
	 */
	static public Object getGUIBuilderInstance(){
		   return new DodavanjeKomponente(Boolean.FALSE);
	}
	
	// konstruktor za gui builder
	public DodavanjeKomponente(Boolean b){
	}
	
	/**
	 * No header panel is built here; the window title is set in initGUI.
	 */
	@Override
	protected void setHeaderOnUpdate() {
	}
	
	@Override
	protected void setHeaderOnInsert() {
	}

	/**
	 * Needs a selected Artikalgarnitura row; it prefills every field and locks the code, since the
	 * code is part of the link's key.
	 */
	@Override
	protected void onUpdate() {
		artikalCelina = (Artikal) this.getSession().getParameter("artikal");
		tabela = (PzTable) this.getSession().getParameter("tabela");
		btnPotvrdi.setActionCommand("update");
		art =(Artikalgarnitura) tabela.getSelectedEntity();
		// Fills the code field from the component half of the link's key.
		tfSifra.setVal(art.getId().getDeo());
		tfSifra.setEditable(false);
		tfSifra.setFocusable(false);
		tfNaziv.setVal(art.getDeo().getNaziv());
		tfKolicina.setVal(art.getKolicina());
		tfMagacin.setVal(art.getOznakaRj());
		// Refreshes the indicators for the prefilled values.
		pnlFields.updateAllFieldsState();
	}

	@Override
	protected void onInsert() {
		// Insert mode starts with empty fields; the component comes later through setEntity.
		artikalCelina = (Artikal) this.getSession().getParameter("artikal");
		tabela = (PzTable) this.getSession().getParameter("tabela");
		btnPotvrdi.setActionCommand("insert");
	}
	
	@Override
	public boolean shouldBeShown() {
		// Limits the choice to units of type 'S'. The unit is handed to the code field and its
		// stock checker before the null check, and a cancelled choice returns false so the dialog
		// is not shown.
		rj = PzDialogRJ.getRJ(this, "Izbor radne jedinica", new Character[] {'S'});
		tfSifra.setParamToPass(rj);
		tfSifra.setEntityChecker(new PzStanjeartikalChecker(tfSifra, rj));
		if(rj == null) {
			return false;
		}
		return true;
	}
	
}
