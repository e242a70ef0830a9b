/*
 * Adds or edits one Stavkanzk row of the Nzk held in the session, storing duguje, potrazuje and
 * their difference as saldo. A Konto is chosen through the tfKonto foreign-key field and delivered
 * to setEntity, which stores it in konto. When focus leaves tfKonto, the input verifier runs
 * validateKonto; for a konto with a tipAnalitike, it opens the matching picker and writes the
 * chosen code into tfAnalitika. The Potvrdi button runs actionPerformed. In insert mode it builds
 * a new row, creating the Konto/analitika pair if absent; in update mode it reuses the row loaded
 * by onUpdate. Either way it commits through the session EntityManager and updates the session
 * table.
 */
package rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeKonto;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Konto;
import rs.evvinor.db.entity.KontoPK;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Slobodnaanalitika;
import rs.evvinor.db.entity.Stavkanzk;
import rs.evvinor.db.entity.StavkanzkPK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipAnalitika;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogKontniPlan;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.sifarnici.gui.kontniPlan.PzDialogAnalitikaKonta;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzEntityChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class Dodavanje extends PzDialogInsert {

	private PzPanel pnlGlavni;
	private PzPanel pnlFields;
	private PzTextField tfNazivKonta;
	private PzFieldIndikator indKonto;
	private PzDoubleField dfPotrazuje;
	private JLabel lblPotrazuje;
	private PzDoubleField dfDuguje;
	private JLabel lblDuguje;
	private PzTextField tfAnalitika;
	private PzTextField tfKonto;
	private JLabel lblKonto;
	private PzButton btnPotvrdi;

	/**
	 * Last Konto delivered by setEntity. validateKonto fails while it is null, and actionPerformed
	 * takes the name for a new Konto and stavka from it.
	 */
	private Konto konto;
	/**
	 * Row being saved: taken from the table selection in onUpdate, or built fresh in
	 * actionPerformed on insert.
	 */
	private Stavkanzk stavka;
	private BigDecimal duguje;
	private BigDecimal potrazuje;
	/**
	 * Set by validateKonto for an RJ-type konto; a new stavka receives it only when it is not
	 * null.
	 */
	private Radnajedinica rj;

	public Dodavanje(PzDialog dialog) {
		super(dialog);
	}

	protected void initGUI() {
		try {
			{
				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
				{
					pnlGlavni = new PzPanel();
					pnlGlavni.setPaintGradient(true);
					GridBagLayout pnlGlavniLayout = new GridBagLayout();
					getContentPane().add(pnlGlavni, BorderLayout.CENTER);
					pnlGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
					pnlGlavniLayout.rowHeights = new int[] { 60, 55, 41, 7 };
					pnlGlavniLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					pnlGlavniLayout.columnWidths = new int[] { 7, 7, 7, 7 };
					pnlGlavni.setLayout(pnlGlavniLayout);
					pnlGlavni.setPreferredSize(new java.awt.Dimension(548, 266));
					{
						pnlFields = new PzPanel();
						GridBagLayout pnlFieldsLayout = new GridBagLayout();
						// pnlFields spans all four rows and columns of pnlGlavni, so it fills the
						// whole dialog body.
						pnlGlavni.add(pnlFields, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						pnlFieldsLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
						pnlFieldsLayout.rowHeights = new int[] { 49, 25, 25, 25, 20 };
						pnlFieldsLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
						pnlFieldsLayout.columnWidths = new int[] { 96, 120, 83, 120, 20 };
						pnlFields.setLayout(pnlFieldsLayout);
						pnlFields.setOpaque(false);
						{
							lblKonto = new JLabel();
							pnlFields.add(lblKonto, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 40, 0, 0), 0, 0));
							// No text is set here; injectComponents at the end of initGUI looks
							// the label text up by this name, as it does for lblDuguje and
							// lblPotrazuje.
							lblKonto.setName("lblKonto");
						}
						{
							tfKonto = new PzTextField();
							pnlFields.add(tfKonto, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
							tfKonto.setFKField(Konto.class, PzDialogKontniPlan.class, true, null);
							tfKonto.setMaxLength(6);
							// Consulted when tfKonto is about to lose focus; returning false keeps
							// focus there. An exception from validateKonto, including one from a
							// picker dialog, is reported and counts as failure.
							tfKonto.setCustomInputVerifier(new InputVerifier() {

								@Override
								public boolean verify(JComponent input) {
									try {
										return validateKonto();
									} catch (Exception e) {
										PzMysqlExceptionHandler.handle(Dodavanje.this, e);
									}
									return false;
								}
							});
							// Looks up the Konto whose key is the typed code with an empty
							// analitika. The result feeds the state indicator attached after the
							// layout is built; an error is reported and yields null.
							tfKonto.setEntityChecker(new PzEntityChecker() {

								@Override
								public PzEntity getEntity() {
									try {
										return (PzEntity) ((EntityManager) getSession().getParameter("em")).find(Konto.class,
												new KontoPK(tfKonto.getVal(), ""));
									} catch (Exception e) {
										PzMysqlExceptionHandler.handle(Dodavanje.this, e);
									}
									return null;
								}

							});

						}
						{
							tfAnalitika = new PzTextField();
							pnlFields.add(tfAnalitika, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0,
									GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 1, 0), 0, 0));
							// Not focusable because only validateKonto, setEntity and onUpdate
							// fill it.
							tfAnalitika.setFocusable(false);
						}
						{
							tfNazivKonta = new PzTextField();
							pnlFields.add(tfNazivKonta, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0,
									GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
							tfNazivKonta.setFocusable(false);
						}
						{
							lblDuguje = new JLabel();
							pnlFields.add(lblDuguje, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.VERTICAL, new Insets(0, 40, 0, 0), 0, 0));
							lblDuguje.setName("lblDuguje");
						}
						{
							dfDuguje = new PzDoubleField();
							pnlFields.add(dfDuguje, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						}
						{
							lblPotrazuje = new JLabel();
							pnlFields.add(lblPotrazuje, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.VERTICAL, new Insets(0, 30, 0, 0), 0, 0));
							lblPotrazuje.setName("lblPotrazuje");
						}
						{
							dfPotrazuje = new PzDoubleField();
							pnlFields.add(dfPotrazuje, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						}
						{
							indKonto = new PzFieldIndikator();
							// Shares cell (2,1) with tfAnalitika but is anchored WEST with a 5px
							// inset, while tfAnalitika starts 25px in, so the indicator sits in
							// that gap.
							pnlFields.add(indKonto, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
						}
						{
							btnPotvrdi = new PzButton();
							pnlFields.add(btnPotvrdi, new GridBagConstraints(0, 4, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							btnPotvrdi.setText("Potvrdi");
							btnPotvrdi.setBounds(195, 12, 133, 30);
							btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
							btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
									"rs/evvinor/analitike/resource/img/check.png")));
							btnPotvrdi.setPreferredSize(new java.awt.Dimension(120, 35));
							// The dialog itself is the listener, so a click runs actionPerformed.
							btnPotvrdi.addActionListener(this);
						}
					}
				}
			}
			// Needs both tfKonto and indKonto to exist, so it comes after all component blocks.
			tfKonto.setStateIndikator(indKonto);
			pack();
			// Fixed size set after pack replaces the packed size.
			setSize(565, 290);
			setResizable(false);
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// All work runs in one transaction on the session EntityManager; the session flag "update"
		// picks the path. If the flag is false, a new stavka is built; if true, the stavka from
		// onUpdate is reused and only its amounts change.
		EntityManager em = (EntityManager) getSession().getParameter("em");
		Nzk nalog = (Nzk) getSession().getParameter("nalog");
		PzTable tablela = (PzTable) getSession().getParameter("tabela");
		try {
			em.getTransaction().begin();
			if (!(Boolean) getSession().getParameter("update")) {
				// ubacujem stavku za novo konto!
				Konto k = em.find(Konto.class, new KontoPK(tfKonto.getText(), tfAnalitika.getVal()));
				if (k == null) {
					k = new Konto(tfKonto.getText(), tfAnalitika.getVal(), "", konto.getNaziv());
					em.persist(k);
				}
				// Database check for a stavka with the same code, analitika and nalog. On a hit,
				// the message is shown, focus goes back to tfKonto and the transaction is
				// committed, keeping any Konto persisted just above. The method then returns with
				// the dialog still open.
				if (postojiStavka(k, nalog, em)) {
					PzSwingUtility.showErrorMessage(this, "Oznaka konta se već nalaz u početnom stanju");
					tfKonto.requestFocus();
					if (em.getTransaction().isActive()) {
						em.getTransaction().commit();
					}
					return;
				}
				System.out.println("Oznaka konta je:" + k.getId().getOznKonto());
				// imamo konto, sada moze ubacivanje stavke
				stavka = new Stavkanzk();
				// rBroj comes from getBrojac; if the nalog's items are numbered up to 7, the new
				// one gets 8.
				stavka.setId(new StavkanzkPK(k.getId().getOznKonto(), k.getId().getAnalitika(), nalog.getIdNalog(),
						getBrojac(em, nalog)));

				stavka.setKonto(k);
				stavka.setNazivKonta(konto.getNaziv());
				stavka.setNazivAnalitike(getNazivAnalitike(konto, em));
				stavka.setNzk(nalog);
				stavka.setOpis("Pocetno stanje");
				stavka.setDatKnjizenja(PzDateUtility.getFirstDayOfCurrentYear());
				if (rj != null) {
					stavka.setRadnajedinica(rj);
				}
			}
			stavka.setDuguje(dfDuguje.getBigDecimal());
			stavka.setPotrazuje(dfPotrazuje.getBigDecimal());
			// saldo = duguje - potrazuje; for example, 100.00 and 30.00 give 70.00. On update this
			// overwrites the amounts of the selected row.
			stavka.setSaldo(dfDuguje.getBigDecimal().subtract(dfPotrazuje.getBigDecimal()));
			if (!((Boolean) getSession().getParameter("update"))) {
				// In-memory check against the items already on the loaded nalog, comparing the
				// full KontoPK (code and analitika). A match throws PzInfoException, which the
				// catch turns into a rollback.
				if (nalog.getStavkanzks() != null && nalog.getStavkanzks().size() > 0) {
					for (Stavkanzk st : nalog.getStavkanzks()) {
						if (st.getKonto().getId().equals(stavka.getKonto().getId())) {
							throw new PzInfoException("Početno stanje za uneti konto već postoji. Ne možete uneti 2 početna stanja za isti konto.");
						}
					}
				}
				// The row enters the table model before the commit and is confirmed with
				// commitInsert only after the commit succeeds. If anything throws, the catch
				// undoes both the transaction and the table change.
				tablela.insert(stavka, em);
				em.getTransaction().commit();
				tablela.commitInsert();

			} else {
				tablela.updateSelectedEntity(stavka, true);
				em.getTransaction().commit();
				tablela.commitUpdate();
			}
			// Reached only after a successful commit and table confirmation.
			dispose();
		} catch (Exception ex) {
			// The guard is needed because the transaction may already have been committed when a
			// later step throws.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			tablela.rollBack();
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}

	private boolean postojiStavka(Konto k, Nzk nalog, EntityManager em) {
		// Matches on all three key parts except rBroj, so any existing row for this
		// konto/analitika on the nalog counts.
		Vector<PzEntity> data = (Vector<PzEntity>) em.createQuery(
				"Select s From Stavkanzk s where s.id.oznKonto=:oznKonto and s.id.idNalog=:idNalog"
						+ " and s.id.analitika=:analitika")
				.setParameter("oznKonto", k.getId().getOznKonto())
				.setParameter("idNalog", nalog.getIdNalog())
				.setParameter("analitika", k.getId().getAnalitika()).getResultList();
		if (data.size() != 0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns the highest rBroj on the nalog plus one, or 1 when the nalog has no items yet. The
	 * caller uses it directly as the rBroj of the new item.
	 */
	private int getBrojac(EntityManager em, Nzk nalog) {
		// Max over no rows gives null, which the next check turns into 0.
		Integer rBroj = (Integer) em.createQuery(
				"Select Max(s.id.rBroj) From Stavkanzk s where s.id.idNalog=" + nalog.getIdNalog()).getSingleResult();
		if (rBroj == null) {
			rBroj = 0;
		}
		return rBroj + 1;
	}

	/**
	 * Builds the analitika name stored on the stavka from the tfAnalitika value, according to the
	 * konto's tipAnalitike; any other type yields null.
	 */
	private String getNazivAnalitike(Konto k, EntityManager em) {
		if (TipAnalitika.ANALITIKA_RJ.equals(k.getTipAnalitike())) {
			// Keeps only digits and dots, then parses as an int, so "005A" becomes 5 and the
			// lookup key is ("1", "5"). This drops the suffix that validateKonto appends after the
			// RJ code.
			String oznRj = tfAnalitika.getVal().replaceAll("[^\\d.]", "");
			Radnajedinica rj = em.find(Radnajedinica.class,
					new RadnajedinicaPK("1", String.valueOf(Integer.parseInt(oznRj))));
			return rj.getNaziv();
		} else if (TipAnalitika.ANALITIKA_KOMINTENTI.equals(k.getTipAnalitike())) {
			// TREBAMO NAJKRACU SIFRU KOMITENTA
			String sifra = tfAnalitika.getVal().replaceAll("^0+", "");
			return em.find(Komitent.class, sifra).getNaziv();
		} else if (TipAnalitika.ANALITIKA_SLOBODNA.equals(k.getTipAnalitike())) {
			return em.find(Slobodnaanalitika.class, tfAnalitika.getVal()).getNaziv();
		} else if (TipAnalitika.ANALITIKA_POREZ.equals(k.getTipAnalitike())) {
			Tarifnagrupa tg = em.find(Tarifnagrupa.class, tfAnalitika.getVal());
			// For a porez analitika, the name is the vrsta code followed by a space and the stopa.
			return tg.getVrstatg().getOznVrstaTG() + " " + tg.getStopa();
		}
		return null;
	}

	// PROVERAVA KONTO DA LI IMA ANALITIKU I PONASA SE U SKLADU SA
	// RAZREDOM SIFARNIKA
	private boolean validateKonto() throws Exception {
		// Nothing chosen yet through setEntity, so the verifier keeps focus on tfKonto.
		if (konto == null) {
			return false;
		}
		// With an analitika type, the matching picker must supply the analitika value. A cancelled
		// picker sends focus back to tfKonto and fails the verifier.
		if (konto.getTipAnalitike() != null && !konto.getTipAnalitike().equals("")) {
			boolean ok = false;
			// AKO POSTOJI TIP ANALITIKE MORA SE PRONACI I SIFARNIK!!!
			if (konto.getTipAnalitike().equals(TipAnalitika.ANALITIKA_RJ)) {
				rj = PzDialogRJ.getRJ(this);
				if (rj != null) {
					ok = true;
					// Value is the RJ code passed through strZero with 3, followed by gTip;
					// getNazivAnalitike later strips everything except digits and dots from it.
					tfAnalitika.setVal(PzEntityUtil.strZero(rj.getId().getOznRj(), 3) + rj.getgTip());
				} else {
					tfKonto.requestFocusInWindow();
					return false;
				}
			} else if (konto.getTipAnalitike().equals(TipAnalitika.ANALITIKA_KOMINTENTI)) {
				Komitent komitent = (Komitent) launchSifarnik(new PzDialogKomintenti(this));
				if (komitent != null) {
					ok = true;
					tfAnalitika.setVal(komitent.getSfrKomitent());
				} else {
					tfKonto.requestFocusInWindow();
					return false;
				}
			} else if (konto.getTipAnalitike().equals(TipAnalitika.ANALITIKA_POREZ)) {
				Tarifnagrupa tg = (Tarifnagrupa) launchSifarnik(new PzDialogStopePoreza(this));
				if (tg != null) {
					ok = true;
					tfAnalitika.setVal(tg.getOznTarGr());
				} else {
					tfKonto.requestFocusInWindow();
					return false;
				}
			} else if (konto.getTipAnalitike().equals(TipAnalitika.ANALITIKA_SLOBODNA)) {
				Slobodnaanalitika analitika = (Slobodnaanalitika) launchSifarnik(new PzDialogAnalitikaKonta(this));
				if (analitika != null) {
					ok = true;
					tfAnalitika.setVal(analitika.getOznAnalitika());
				} else {
					tfKonto.requestFocusInWindow();
					return false;
				}
			}
			if (ok) {
				tfKonto.setVal(konto.getId().getOznKonto());
			}

		} else {
			// Without a tipAnalitike, code and analitika come straight from the konto's own key.
			tfKonto.setVal(konto.getId().getOznKonto());
			tfAnalitika.setVal(konto.getId().getAnalitika());
		}
		// Returns true whenever konto is set and no picker was cancelled.
		return true;
	}

	private PzEntity launchSifarnik(PzDialog dlg) {
		// The dialog is modal, so setVisible blocks until the picker closes. The choice is then
		// read from the static PzTable.selectedEntity and cleared, so the next picker cannot
		// return a stale value; null means nothing was picked.
		dlg.setLocationRelativeTo(this);
		dlg.setModal(true);
		dlg.setCloseOnEnter(true);
		dlg.restoreSize();
		dlg.setVisible(true);
		PzEntity entity = PzTable.selectedEntity;
		PzTable.selectedEntity = null;
		return entity;
	}

	@Override
	protected void onInsert() {
		setTitle("DODAVANJE");
		// Refreshes field states for an empty insert form.
		pnlFields.updateAllFieldsState();
	}

	@Override
	protected void onUpdate() {
		setTitle("IZMENA");
		// Requires a selected row in the session table. The konto fields are filled from it and
		// made unfocusable, so only duguje and potrazuje can be edited.
		stavka = (Stavkanzk) ((PzTable) getSession().getParameter("tabela")).getSelectedEntity();
		// vec je popunjena
		tfKonto.setVal(stavka.getId().getOznKonto());
		tfAnalitika.setVal(stavka.getId().getAnalitika());
		tfNazivKonta.setVal(stavka.getKonto().getNaziv());
		dfDuguje.setVal(stavka.getDuguje());
		dfPotrazuje.setVal(stavka.getPotrazuje());
		tfKonto.setFocusable(false);
		tfAnalitika.setFocusable(false);
		tfNazivKonta.setFocusable(false);
		pnlFields.updateAllFieldsState();
		duguje = stavka.getDuguje();
		potrazuje = stavka.getPotrazuje();
	}

	@Override
	public void setEntity(PzEntity entity, Component component) {
		// A null entity is ignored, leaving the previous konto and field values in place.
		if (entity == null) {
			return;
		}
		this.konto = (Konto) entity;
		tfKonto.setVal(konto.getId().getOznKonto());
		tfNazivKonta.setVal(konto.getNaziv());
		// Analitika is copied only when it is not empty, so an earlier tfAnalitika value otherwise
		// stays.
		if (!"".equals(konto.getId().getAnalitika())) {
			tfAnalitika.setVal(konto.getId().getAnalitika());
		}
		tfNazivKonta.setVal(konto.getNaziv());
		// Moving focus out of tfKonto makes Swing consult its input verifier, which runs
		// validateKonto against the konto just stored.
		tfKonto.transferFocus();

	}

	/**
	 * Neither mode sets a header; the titles are set in onInsert and onUpdate.
	 */
	@Override
	protected void setHeaderOnInsert() {
	}

	@Override
	protected void setHeaderOnUpdate() {
	}

}
