/*
 * Adds lines to a requisition document (an Opstidokument held in the session) from an article's
 * bill of materials, or changes the quantity of one existing line. The user picks a finished
 * article through the code field, which lands in setEntity, and enters a quantity. On insert,
 * actionPerformed expands every component into its own line, priced from stock in the component's
 * work unit, and raises the header totals. On update it reprices the selected line and shifts the
 * header totals by the difference. Which branch runs depends on the button's action command, set
 * by onInsert or onUpdate, and both branches restore the header totals when saving fails.
 */
package rs.evvinor.proizvodnja.gui.trebovanje;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalgarnitura;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.proizvodnja.gui.PzDialogSastavnicaDostavnica;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Reads the session parameters "update", "tabela" (the table of document lines), "trebovanje" (the
 * header document) and "gradient"; all but "gradient" must be present for the constructor and
 * actionPerformed to work.
 */
public class DodavanjeStavkeSastavnica extends PzDialogInsert {
	private static final long serialVersionUID = -3740379595715085827L;
	private PzPanel pnlGlavni;
	private PzPanel pnlFields;
	private PzDoubleField tfKolicina;
	private PzFieldIndikator indKoeficijent;
	private JLabel lblNaziv;
	private PzFieldIndikator indSifra;
	private JLabel lblKolicina;
	private PzTextField tfNaziv;
	private PzTextField tfSifra;
	private JLabel lblSifra;
	private PzButton btnPotvrdi;
	/**
	 * Finished article chosen through the lookup; set only in setEntity and read by the code
	 * verifier and the insert branch.
	 */
	private Artikal artikal;
	/**
	 * Article of the component most recently processed in the insert loop.
	 */
	private Artikal art;
	/**
	 * Line being built in the insert loop, or the selected line being edited in update mode.
	 */
	private Artikalopstidokument arttreb;
	private Artikalopstidokument arttrebStari;
	/**
	 * Amount and quantity of the edited line before the change, captured in onUpdate so the update
	 * branch can take them back out of the header totals.
	 */
	private BigDecimal prethodniIznosBezPDV;
	private double prethodniIznosKolicine;
	
	public DodavanjeStavkeSastavnica(PzDialog dialog) {
		super(dialog);
		// Unboxed directly, so the session must carry a non-null "update" flag.
		boolean izmena = (Boolean)getSession().getParameter("update");
		if(izmena){
			arttreb =(Artikalopstidokument)((PzTable)getSession().getParameter("tabela")).getSelectedEntity();
			// This holds the selected entity. The update failure path restores its values and puts
			// it back into the table.
			arttrebStari =(Artikalopstidokument)((PzTable)getSession().getParameter("tabela")).getSelectedEntity();
			tfKolicina.requestFocus();
		}
		paintPanel();
	}
	
	/**
	 * Uses the session gradient when one is given, otherwise the default gradient.
	 */
	private void paintPanel() {
		pnlGlavni.setPaintGradient(true);
		if (getSession().getParameter("gradient")!=null) {
			pnlGlavni.setGradient((PzGradient)getSession().getParameter("gradient"));
		} else {
			pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}
	
	protected void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			setTitle("Izbor gotovog proizvoda");
			{
				pnlGlavni = new PzPanel();
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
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
					pnlFieldsLayout.rowHeights = new int[] {29, 25, 27, 25, 25, 7};
					pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
					pnlFieldsLayout.columnWidths = new int[] {17, 126, 134, 170, 7};
					pnlFields.setLayout(pnlFieldsLayout);
					pnlFields.setOpaque(false);
					{
						lblSifra = new JLabel();
						pnlFields.add(lblSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
						lblSifra.setText("Šifra gotovog proizvoda");
					}
					{
						tfSifra = new PzTextField();
						pnlFields.add(tfSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						tfSifra.setFKField(Artikal.class, PzDialogSastavnicaDostavnica.class, true, null);
						// Runs when focus leaves the code field and relies on artikal already
						// being set through setEntity; it repeats the component and price checks
						// of the insert branch so problems show before a quantity is entered.
						tfSifra.setCustomInputVerifier(new InputVerifier() {
							public boolean verify(JComponent input) {
								
								if(artikal.getGarnitura()!=2){
									PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal nije sastavnica!");
									return false;
								}
								if(artikal.getDeloviGarniture()==null||artikal.getDeloviGarniture().size()==0){
									PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal nema komponente!");
									return false;
								}
								try {
									//provjera da li su na komponentama definisane cijene u odgovarajucoj RJ
									for(Artikalgarnitura artgar : artikal.getDeloviGarniture()){
										// The work-unit code is the part of the component's unit
										// label before "(", so a label "12(x)" gives "12"; a label
										// without "(" makes substring throw, which the catch below
										// turns into a rejected field.
										String sfrrj = artgar.getOznakaRj().substring(0,artgar.getOznakaRj().indexOf("("));
										Radnajedinica radjed = PzEntityManager.find(Radnajedinica.class,new RadnajedinicaPK("1",sfrrj));
										// Units kept as "PRNC" are priced from the stock's average
										// purchase price, all others from the article's planned
										// price, so only the matching price has to be non-zero.
										boolean prnc = radjed.getNacinVodjenja().equals("PRNC");
										
										Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(artgar.getId().getDeo(),radjed));
										if(s==null){
											PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Komponenta "+artgar.getId().getDeo()+" nema promet u "+radjed.getPunNaziv());
											return false;
										}
										if(prnc){
											if(s.getProsNabCena().doubleValue()==0){
												PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Nedefinisana prosečna nabavna cena na komponenti "+artgar.getId().getDeo());
												return false;
											}
										}
										else{
											if(s.getArtikal().getCenaPlanska()==0){
												PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Nedefinisana planska cena na komponenti "+artgar.getId().getDeo());
												return false;
											}
										}
									}
								} catch(Exception e) {
									e.printStackTrace();
									return false;
								}
								// Moves the user straight to the quantity once the article passes
								// every check.
								tfKolicina.requestFocus();
								return true;
							}
						});

					}
					{
						tfNaziv = new PzTextField();
						pnlFields.add(tfNaziv, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 0, 2, 0), 0, 0));
						// Name is only shown, filled from the chosen article or the edited line.
						tfNaziv.setEditable(false);
						tfNaziv.setFocusable(false);
					}
					{
						lblKolicina = new JLabel();
						pnlFields.add(lblKolicina, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
						lblKolicina.setText("Količina");
					}
					{
						tfKolicina = new PzDoubleField();
						pnlFields.add(tfKolicina, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						tfKolicina.setDecimalFormat(PzFormatFactory.getKolicinaFormat());
						tfKolicina.setCustomInputVerifier(new InputVerifier() {
							public boolean verify(JComponent input) {
								// Rejects zero and negative quantities, not only zero.
								if(tfKolicina.getVal()<=0){
									JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
									return false;
								}
								return true;
							}
						});
					}
					{
						btnPotvrdi = new PzButton();
						pnlFields.add(btnPotvrdi, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						btnPotvrdi.setText("Potvrdi");
						btnPotvrdi.setBounds(195, 12, 133, 30);
						btnPotvrdi.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
						btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
						btnPotvrdi.setPreferredSize(new java.awt.Dimension(115, 33));
						// The action command that actionPerformed dispatches on is set later by
						// onInsert or onUpdate.
						btnPotvrdi.addActionListener(this);
					}
					{
						lblNaziv = new JLabel();
						pnlFields.add(lblNaziv, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
						lblNaziv.setText("Naziv gotovog proizvoda");
					}
					{
						indSifra = new PzFieldIndikator();
						pnlFields.add(indSifra, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 2, 0), 0, 0));
					}
					{
						indKoeficijent = new PzFieldIndikator();
						pnlFields.add(indKoeficijent, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
					}
				}
			}
			// Ties each field to the indicator beside it so the indicator can show the field's
			// state.
			tfSifra.setStateIndikator(indSifra);
			tfKolicina.setStateIndikator(indKoeficijent);
			pack();
			this.setSize(536, 242);
			this.setResizable(false);
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch(Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Stops before any database work when any field on the form fails validation.
		if(!pnlFields.validateForm(true))
			return;
		PzButton button = (PzButton)e.getSource();
		String actionCommand = button.getActionCommand();
		EntityManager em = PzEntityManager.getEm();
		if(actionCommand.equals("insert")){
			BigDecimal stariIznos = null;
			double stariProcRabata = 0;
			int brojStavki = 0;
			boolean sacuvano = false;
			try {
				// Checks from the field verifiers are repeated here, since they only run when
				// focus leaves a field; these returns happen before any header change, so the
				// finally block restores nothing.
				if(tfKolicina.getVal()<=0){
					JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					tfKolicina.requestFocus();
					return;
				}
				if(artikal.getGarnitura()!=2){
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Artikal nije sastavnica!");
					return;
				}
				if(artikal.getDeloviGarniture()==null||artikal.getDeloviGarniture().size()==0){
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Artikal nema komponente!");
					return;
				}
				// One transaction covers every component line; a failure on any component rolls
				// back all of them.
				em.getTransaction().begin();
				Opstidokument trebovanje = (Opstidokument)getSession().getParameter("trebovanje");
				// Header totals and row count are snapshot before the loop so the finally block
				// can undo partial changes when the commit is not reached.
				stariIznos = trebovanje.getIznosBezPoreza();
				stariProcRabata = trebovanje.getProcRabata();
				// Rows from this index onward are the ones added by this insert.
				brojStavki = ((PzTable)getSession().getParameter("tabela")).getDataSize();
				for(Artikalgarnitura artgar : artikal.getDeloviGarniture()){
					//sifra RJ je dio oznake prije zagrade
					String sfrrj = artgar.getOznakaRj().substring(0,artgar.getOznakaRj().indexOf("("));
					Radnajedinica radjed = PzEntityManager.find(Radnajedinica.class,new RadnajedinicaPK("1",sfrrj));
					boolean prnc = radjed.getNacinVodjenja().equals("PRNC");
					
					//pronalazenje artikla u procitanoj RJ
					Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(artgar.getId().getDeo(),radjed));
					//provjera da li komponenta egzistira u navedenoj RJ
					if(s==null){
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Komponenta "+artgar.getId().getDeo()+" nema promet u "+radjed.getPunNaziv());
						em.getTransaction().rollback();
						tfSifra.requestFocus();
						return;
					}
					if(prnc){
						if(s.getProsNabCena().doubleValue()==0){
							PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedefinisana prosečna nabavna cena na komponenti "+artgar.getId().getDeo());
							em.getTransaction().rollback();
							tfSifra.requestFocus();
							return;
						}
					}
					else{
						if(s.getArtikal().getCenaPlanska()==0){
							PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedefinisana planska cena na komponenti "+artgar.getId().getDeo());
							em.getTransaction().rollback();
							tfSifra.requestFocus();
							return;
						}
					}
					//provjera da li je dostupna kolicina vece od potrebne po sastavnici artikla
					if(s.getKolicina()-s.getAlocKolicina()<artgar.getKolicina()*tfKolicina.getVal()){
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna količina na komponenti "+artgar.getId().getDeo()+" u RJ "+radjed.getPunNaziv());
						em.getTransaction().rollback();
						tfKolicina.requestFocus();
						return;
					}
					art = s.getArtikal();
					arttreb = new Artikalopstidokument();
					arttreb.init(art, trebovanje);
					// Line quantity is the entered product quantity times the component's quantity
					// per product, for example 10 × 4 = 40.
					arttreb.setKolicina(tfKolicina.getVal()*artgar.getKolicina());
					arttreb.setNaziv(art.getNaziv());
					// Price source matches the check above: average purchase price for "PRNC"
					// units, planned price otherwise.
					if(prnc){
						arttreb.setCenaBezPoreza(s.getProsNabCena().doubleValue());
					}
					else{
						arttreb.setCenaBezPoreza(art.getCenaPlanska());
					}
					arttreb.setJm(art.getJedMere());
					arttreb.setLokacija(radjed.getId().getOznRj());
					arttreb.setOpstidokument(trebovanje);
					
					// Each line adds quantity × price to the header amount, so 40 units at 2.5 add
					// 100 through BDConverter.getIznos.
					trebovanje.setIznosBezPoreza(trebovanje.getIznosBezPoreza().add(BDConverter.getIznos(arttreb.getKolicina()*arttreb.getCenaBezPoreza())));
					// The header's procRabata field is used here as a running sum of line
					// quantities: each inserted line adds its own quantity.
					trebovanje.setProcRabata(trebovanje.getProcRabata()+arttreb.getKolicina());
					em.merge(trebovanje);
					((PzTable)getSession().getParameter("tabela")).insert(arttreb,em);
				}
				// Only after the commit are the table inserts confirmed and the undo in finally
				// skipped.
				em.getTransaction().commit();
				sacuvano = true;
				((PzTable)getSession().getParameter("tabela")).commitInsert();
			} catch(Exception e1) {
				// Rolls back only a transaction still open, since a component check may already
				// have rolled it back before returning.
				if(em.getTransaction().isActive()){
					em.getTransaction().rollback();
				}
				PzMysqlExceptionHandler.handle(this, e1);
				getTable().removeSelectedEntity(false, false);
			} finally {
				// Header totals raised and lines added for earlier components are taken back when
				// nothing was saved.
				if(!sacuvano && stariIznos!=null){
					vratiZaglavlje(stariIznos, stariProcRabata);
					PzTable tabela = (PzTable)getSession().getParameter("tabela");
					// Rows are removed from the last down to brojStavki so earlier indexes stay
					// valid, and each model index is converted to the view index that removeGUI
					// takes.
					for(int i = tabela.getDataSize() - 1; i >= brojStavki; i--)
						tabela.removeGUI(tabela.convertRowIndexToView(i));
					tabela.commitRemove();
				}
				em.close();
			}
		}
		else{
			if(actionCommand.equals("update")){
				BigDecimal stariIznos = null;
				double stariProcRabata = 0, staraKolicina = 0, staraCena = 0;
				boolean sacuvano = false;
				try{
					if(tfKolicina.getVal()<=0){
						JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					// The line's location holds the work-unit code stored at insert time.
					Radnajedinica radjed = PzEntityManager.find(Radnajedinica.class, new RadnajedinicaPK("1",arttreb.getLokacija()));
					boolean prnc = radjed.getNacinVodjenja().equals("PRNC");
					Opstidokument trebovanje = (Opstidokument)getSession().getParameter("trebovanje");
					
					Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(arttreb.getId().getSfrProizvod(),radjed));
					
					// Compares the whole new quantity, not just the increase, with the free stock.
					if(tfKolicina.getVal()>(s.getKolicina()-s.getAlocKolicina())){
						 // Shortage is refused outright when the unit forbids negative stock, or
						 // when the header's work unit is of type "S" and kept as "PRNC";
						 // otherwise the user may confirm it.
						 if(radjed.getMinusKolicine().equals("ZABRANJEN") || (trebovanje.getRadnajedinica().getgTip().equals("S")&&trebovanje.getRadnajedinica().getNacinVodjenja().equals("PRNC"))){
							JOptionPane.showMessageDialog(null, "Nema dovoljno raspoložive količine!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
						// Any answer other than yes returns with the dialog open and focus on the
						// quantity.
						int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),"Nedovoljna količina! Nastavak rada?","Nedovoljna količina",null,false);
						if(rez!=JOptionPane.YES_OPTION){
							tfKolicina.requestFocus();
							return;
						}
					}
					// Header totals and line values are saved before the in-memory changes so the
					// catch block can put them back.
					stariIznos = trebovanje.getIznosBezPoreza();
					stariProcRabata = trebovanje.getProcRabata();
					staraKolicina = arttreb.getKolicina();
					staraCena = arttreb.getCenaBezPoreza();
					arttreb.setKolicina(tfKolicina.getVal());
					if(prnc){
						arttreb.setCenaBezPoreza(s.getProsNabCena().doubleValue());
					}
					else{
						arttreb.setCenaBezPoreza(s.getArtikal().getCenaPlanska());
					}
					//aktuelizacija postojece agregatne vrijednosti
					trebovanje.setIznosBezPoreza(trebovanje.getIznosBezPoreza().subtract(prethodniIznosBezPDV).add(BDConverter.getIznos(arttreb.getKolicina()*arttreb.getCenaBezPoreza())));
					trebovanje.setProcRabata(trebovanje.getProcRabata()-prethodniIznosKolicine+arttreb.getKolicina());
					// The transaction starts only after the header and line are changed in memory,
					// so a failure before this point leaves no transaction to roll back.
					em.getTransaction().begin();
					em.merge(trebovanje);
					((PzTable)getSession().getParameter("tabela")).updateSelectedEntity(arttreb, em);
					em.getTransaction().commit();
					sacuvano = true;
					((PzTable)getSession().getParameter("tabela")).commitUpdate();

			} catch(Exception e1) {
				// Undoes the in-memory changes when the commit was not reached and the snapshot
				// was taken.
				if(!sacuvano && stariIznos!=null){
					vratiZaglavlje(stariIznos, stariProcRabata);
					arttreb.setKolicina(staraKolicina);
					arttreb.setCenaBezPoreza(staraCena);
				}
				if(em.getTransaction().isActive()){
					em.getTransaction().rollback();
					// This shows the row's previous state again, but only when the failure happened
					// inside an active transaction.
					getTable().updateSelectedEntity(arttrebStari, false);
				}
				PzMysqlExceptionHandler.handle(this, e1);
			} finally {
				em.close();
			}
			}
		}
		// Reached after a save and after a caught exception, so the dialog closes in both cases;
		// only the early returns keep it open.
		dispose();
	}
	
	/**
	 * Receives the article chosen in the code lookup; a null choice leaves the current article and
	 * fields unchanged.
	 */
	public void setEntity(PzEntity entity, Component component) {
		try{
			if(entity == null)
			return;
			artikal = (Artikal)entity;
			tfSifra.setVal(artikal.getSfrProizvod());
			tfNaziv.setVal(artikal.getNaziv());
		} catch(Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}
	
	/**
	 * Writes the saved amount and quantity sum back onto the session's header document, without
	 * touching the database.
	 */
	private void vratiZaglavlje(BigDecimal iznos, double procRabata) {
		Opstidokument trebovanje = (Opstidokument)getSession().getParameter("trebovanje");
		trebovanje.setIznosBezPoreza(iznos);
		trebovanje.setProcRabata(procRabata);
	}
	
	public static Object getGUIBuilderInstance() {
		// Builds an instance through the constructor that skips all setup.
		return new DodavanjeStavkeSastavnica(Boolean.FALSE);
	}
	/**
	 * Does nothing, so the dialog's fields stay unset.
	 */
	public DodavanjeStavkeSastavnica(Boolean initGUI) {
	}
	
	/**
	 * Header totals are changed in actionPerformed, not here.
	 */
	@Override
	protected void setHeaderOnUpdate() {

	}

	@Override
	protected void setHeaderOnInsert() {

	}

	/**
	 * Fills the form from the selected line and locks the code, so only the quantity can change on
	 * an existing line.
	 */
	@Override
	protected void onUpdate() {
		btnPotvrdi.setActionCommand("update");
		Artikalopstidokument arttr = (Artikalopstidokument)((PzTable)getSession().getParameter("tabela")).getSelectedEntity();
		tfSifra.setVal(arttr.getId().getSfrProizvod());
		tfSifra.setEnabled(false);
		tfKolicina.setVal(arttr.getKolicina());
		tfKolicina.setEnabled(true);
		tfNaziv.setVal(arttr.getNaziv());
		// Stored as quantity × price of the line before editing; the update branch subtracts these
		// from the header totals.
		prethodniIznosBezPDV =BDConverter.getIznos(arttr.getKolicina()*arttr.getCenaBezPoreza());
		prethodniIznosKolicine = arttr.getKolicina();
		pnlFields.updateAllFieldsState();
	}

	@Override
	protected void onInsert() {
		// Sends the confirm button into the insert branch of actionPerformed.
		btnPotvrdi.setActionCommand("insert");
	}

}
