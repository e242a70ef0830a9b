/*
 * Builds preconfigured Swing widgets for the booking dialogs: tax tables, radio groups of VAT and
 * payment choices, foreign-key fields for partners and accounts, and document-number fields. The
 * document-number fields carry input verifiers that read the partner code from another field, load
 * that partner's documents through a short-lived entity manager, and then either open a picker
 * when the field is empty or match the typed number. Either way, the chosen document is handed to
 * the owning dialog through setEntity. installOznKontoField links an account field to an analytics
 * field: typing in the account clears the analytics, and leaving the account resolves it and,
 * depending on its analytics type, opens a code-list dialog and creates the sub-account row if it
 * is missing. Those dialogs return their pick through the static PzTable.selectedEntity, which is
 * read and reset after each one closes.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTable;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Konto;
import rs.evvinor.db.entity.KontoPK;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Slobodnaanalitika;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.globals.TipAnalitika;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prostoKnjigovodstvo.gui.util.FakturaKomitent;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogKontniPlan;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.sifarnici.gui.kontniPlan.PzDialogAnalitikaKonta;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzGenericTableDialog;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.custom.PzDialogPorezIznos;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.event.PzEntityChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public final class PzComponentFactory {

	public static final Color COLOR_BLUE_LIGHT = Color.LIGHT_GRAY;
	
	/**
	 * Only OPT_FAKTURE_DOBAVLJACA is compared in the third createOznDokumentaField; any other
	 * value, OPT_FAKTURE_KUPCA included, selects customer invoices.
	 */
	public static final int OPT_FAKTURE_KUPCA = 1;
	public static final int OPT_FAKTURE_DOBAVLJACA = 2;
	
	/**
	 * Tax table over Taksaopstidokument rows, edited through PzDialogPorezIznos; the column
	 * control is hidden and every column stretches with the table.
	 */
	public static PzTablePorez createPzTablePorez(){
		PzTablePorez pzTablePorez = new PzTablePorez(Taksaopstidokument.class, PzDialogPorezIznos.class, true);
		pzTablePorez.setColumnControlVisible(false);
		pzTablePorez.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		return pzTablePorez;
	}
	
	/**
	 * Same setup as createPzTablePorez, but the rows are Taksakalkulacija, the tax lines of
	 * supplier calculations.
	 */
	public static PzTablePorez createPzTablePorezFakturaDobavljaca(){
		PzTablePorez pzTablePorez = new PzTablePorez(Taksakalkulacija.class, PzDialogPorezIznos.class, true);
		pzTablePorez.setColumnControlVisible(false);
		pzTablePorez.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		return pzTablePorez;
	}
	
	/**
	 * The string value of each choice, not its label, is what callers read back; the first option
	 * is preselected and the group is stacked vertically.
	 */
	public static PzRadioGroup<PzChoice> createRadioGroup(){
		PzRadioGroup<PzChoice> group = PzRadioGroup.create(new PzChoice[] {
				new PzChoice("Sa pravom na odbitak PDV-a", "SA_PRAVOM"),
				new PzChoice("Bez prava na odbitak PDV-a", "BEZ_PRAVA"),
				new PzChoice("Oslobođeno PDV-a", "OSLOBODJENO")});
		
		group.setLayoutAxis(BoxLayout.Y_AXIS);
		group.setSelectedIndex(0);
		group.setOpaque(false);
		
		return group;
	}
	/**
	 * The choice values come from TipDokumentConfig, so a failure loading that configuration
	 * surfaces as the declared Exception; Virman is preselected.
	 */
	public static PzRadioGroup<PzChoice> createGroupTipUplate() throws Exception {
		PzRadioGroup<PzChoice> group = PzRadioGroup.create(new PzChoice[] {
				new PzChoice("Virman", TipDokumentConfig.get().PODTIP_UPLATA_VIRMAN),
				new PzChoice("Gotovina", TipDokumentConfig.get().PODTIP_UPLATA_GOTOVINA),
				new PzChoice("Ček", TipDokumentConfig.get().PODTIP_UPLATA_CEK),
				new PzChoice("Kompenzacija", TipDokumentConfig.get().PODTIP_UPLATA_KOMPENZACIJA),
				new PzChoice("Multi-kompenzacija", TipDokumentConfig.get().PODTIP_UPLATA_MULTIKOMPENZACIJA),
				new PzChoice("Cesija", TipDokumentConfig.get().PODTIP_UPLATA_CESIJA),
				new PzChoice("Menica", TipDokumentConfig.get().PODTIP_UPLATA_MENICA)
		});
		
		group.setSelectedIndex(0);
		group.setLayoutAxis(BoxLayout.Y_AXIS);
		group.setOpaque(false);
		
		return group;
	}
	
	/**
	 * Two cash-deposit options laid out side by side, cash first and preselected.
	 */
	public static PzRadioGroup<PzChoice> createGroupUplataPazara() throws Exception {
		PzRadioGroup<PzChoice> group = PzRadioGroup.create(new PzChoice[] {
				new PzChoice("Gotovina/Cekovi/Pl. kartice", TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_GOTOVINA),
				new PzChoice("Virman", TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_VIRMAN)
		});
		
		group.setSelectedIndex(0);
		group.setLayoutAxis(BoxLayout.X_AXIS);
		group.setOpaque(false);
		
		return group;
	}
	
	public static PzRadioGroup<PzChoice> createGroupPdvSaBez(){
		PzRadioGroup<PzChoice> group = PzRadioGroup.create(new PzChoice[] {
				new PzChoice("Sa PDV-om", "SA_PDV"),
				new PzChoice("Bez PDV-a", "BEZ_PDV")
		});
		
		group.setSelectedIndex(0);
		group.setLayoutAxis(BoxLayout.X_AXIS);
		group.setOpaque(false);
		
		return group;
	}
	
	public static PzRadioGroup<PzChoice> createGroupPdvOdbitak(){
		PzRadioGroup<PzChoice> group = PzRadioGroup.create(new PzChoice[] {
				new PzChoice("Sa pravom na odbitak", "SA_PRAVOM"),
				new PzChoice("Bezprava na odbitak", "BEZ_PRAVA")
		});
		
		group.setSelectedIndex(0);
		group.setLayoutAxis(BoxLayout.X_AXIS);
		group.setOpaque(false);
		
		return group;
	}
	
	
	/**
	 * Numeric partner field bound to Komitent, with PzDialogKomintenti as lookup; the third
	 * argument is the flag installOznKontoField passes as showDialog.
	 */
	public static PzNumericOnlyTextField createKomitentField(){
		PzNumericOnlyTextField tf = new PzNumericOnlyTextField();
		
		tf.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
		
		return tf;
	}
	
	/**
	 * Account field for accounts without analytics: at most 6 characters, and the checker looks
	 * the account up with an empty analytics part.
	 */
	public static PzNumericOnlyTextField createKontoField(){
		PzNumericOnlyTextField tf = new PzNumericOnlyTextField();
		
		tf.setFKField(Konto.class, PzDialogKontniPlan.class, false, null);
		tf.setMaxLength(6);
		final PzNumericOnlyTextField inst = tf;
		
		tf.setEntityChecker(new PzEntityChecker() {
			
			@Override
			public PzEntity getEntity() {
				try {
					return PzEntityManager.find(Konto.class, new KontoPK(inst.getVal(), ""));
				} catch (Exception e) {
					// A lookup failure is reported against the field and the checker yields null
					// instead of throwing.
					PzMysqlExceptionHandler.handle(inst, e);
				}
				return null;
			}
		});
		
		return tf;
	}
	
	/**
	 * The checker pairs the account text with whatever the analytics field holds at check time, so
	 * changing the analytics changes which Konto row is found.
	 */
	public static PzNumericOnlyTextField createKontoField(final PzTextField txtAnalitika){
		PzNumericOnlyTextField tf = new PzNumericOnlyTextField();
		
		tf.setFKField(Konto.class, PzDialogKontniPlan.class, true, null);
		tf.setMaxLength(6);
		final PzNumericOnlyTextField inst = tf;
		
		tf.setEntityChecker(new PzEntityChecker() {
			
			@Override
			public PzEntity getEntity() {
				try {
					return PzEntityManager.find(Konto.class, new KontoPK(inst.getText(), txtAnalitika.getText()));
				} catch (Exception e) {
					PzMysqlExceptionHandler.handle(inst, e);
				}
				return null;
			}
		});
		
		return tf;
	}
	
	/**
	 * Verifier for a document number restricted to the partner in numSifraKomitenta, the given
	 * types, non-cancelled rows and the optional unit, unit type and subtype filters. Returning
	 * false keeps focus in the field, as Swing's InputVerifier does.
	 */
	public static PzTextField createOznDokumentaField(final PzNumericOnlyTextField numSifraKomitenta, 
			final Class<? extends PzDokument> dokumentClass, final List<String> tipovi, final String podTipDok, final PzDialogAkcija parent, 
			final PzEntityFilter filter, final Radnajedinica rj, final String tipRj){
		
		PzTextField tf = new PzTextField();
		
		tf.setInputVerifier(new InputVerifier() {
			
			@Override
			public boolean verify(JComponent arg0) {
				PzTextField tf = (PzTextField)arg0;
				
				EntityManager em = PzEntityManagerFactory.getInstance().createEm();
				
				
				// The simple class name serves as the JPQL entity name, so dokumentClass must be
				// mapped under that name with tip, komitent, storno and idDok fields.
				String query = "SELECT f FROM " + dokumentClass.getSimpleName() + " f WHERE f.tip in :tipovi AND f.komitent.sfrKomitent = :sfrKomitent AND f.storno = 0";
				
				// Each optional clause added here has a matching setParameter below under the same
				// condition; the two must stay paired or the query fails on a missing or unknown
				// parameter.
				if (rj != null) {
					query += " AND f.radnajedinica=:rj";
				}
				if (tipRj != null) {
					query += " AND f.radnajedinica.gTip = :tipRj";
				}
					
				if (podTipDok != null) {
					query += " AND f.podTip = :podTipDok";
				}
				
				query += " ORDER BY f.idDok";
				
				Query q = em.createQuery(query);
				
				if (rj != null) {
					q.setParameter("rj", rj);
				}
				if (tipRj != null) {
					q.setParameter("tipRj", tipRj);
				}
				if (podTipDok != null) {
					q.setParameter("podTipDok", podTipDok);
				}
				
				q.setParameter("sfrKomitent", numSifraKomitenta.getValue());
				q.setParameter("tipovi", tipovi);
				
				List<PzDokument> dokumenti = q.getResultList();
				
				// The entity manager is closed before any dialog opens, so the documents handed on
				// are detached.
				if (em.isOpen())
					em.close();
				
				// An empty field opens a picker over the loaded documents; a cancelled picker
				// fails verification.
				if (tf.getText().equals("")){
					
					PzDokument dok = (PzDokument)PzGenericTableDialog.showDialog(parent, dokumentClass, dokumenti, "Izbor dokumenta", "", filter);
					if (dok != null){
						tf.setVal(dok.getOznDokumenta());
						// The parent is told twice, first with the cast arguments and then with
						// the document itself, whose boolean result decides whether verification
						// passes.
						parent.setEntity((PzEntity)dok, (Component)tf);

						return parent.setEntity(dok, tf);
					}
					else{
						return false;
					}
				}
				else{
					boolean found = false;
					
					// The first document whose number equals the typed value wins; without a
					// match, an error message is shown and focus stays.
					for (PzDokument dok : dokumenti) {
						if (dok.getOznDokumenta().equals(tf.getVal())){
							parent.setEntity((PzEntity)dok, (Component)tf);

							found = parent.setEntity(dok, tf);
							break;
						}
					}
					
					if (!found){
						PzSwingUtility.showErrorMessage(tf, "Dokument sa unetom oznakom ne postoji za izabranog komitenta!");
					}
					
					return found;
				}
			}
		});
		
		return tf;
	}
	/**
	 * Variant driven by a caller-supplied query that must use the alias d, already contain a WHERE
	 * clause and have no ORDER BY. For example, "SELECT d FROM X d WHERE d.storno = 0" becomes
	 * "... WHERE d.storno = 0 AND d.komitent.sfrKomitent = :sfrKomitent ORDER BY d.idDok".
	 */
	public static PzTextField createOznDokumentaField(final PzNumericOnlyTextField numSifraKomitenta, final PzDialog parent, final String queryString, final Class<?> dokumentClass, final PzEntityFilter filter){
		PzTextField tf = new PzTextField();
		
		tf.setInputVerifier(new InputVerifier() {
			
			@Override
			public boolean verify(JComponent arg0) {
				PzTextField tf = (PzTextField)arg0;
				
				EntityManager em = PzEntityManagerFactory.getInstance().createEm();
								
				String query = queryString + " AND d.komitent.sfrKomitent = :sfrKomitent ORDER BY d.idDok";
				
				Query q = em.createQuery(query);
				q.setParameter("sfrKomitent", numSifraKomitenta.getValue());
				
				List<PzDokument> dokumenti = q.getResultList();
				
				if (em.isOpen())
					em.close();
				
				if (tf.getText().equals("")){
					
					PzDokument dok = (PzDokument)PzGenericTableDialog.showDialog(parent, dokumentClass, dokumenti, "Izbor dokumenta", "", filter);
					if (dok != null){
						tf.setVal(dok.getOznDokumenta());
						// Unlike the first variant, the result of setEntity is ignored here; a
						// picked or matched document always verifies.
						parent.setEntity(dok, tf);

						return true;
					}
					else{
						return false;
					}
				}
				else{
					boolean found = false;
					
					for (PzDokument dok : dokumenti) {
						if (dok.getOznDokumenta().equals(tf.getVal())){
							found = true;
							
							parent.setEntity(dok, tf);

							break;
						}
					}
					
					if (!found){
						PzSwingUtility.showErrorMessage(tf, "Dokument sa unetom oznakom ne postoji za izabranog komitenta!");
					}
					
					return found;
				}
			}
		});
		
		return tf;
	}
	/**
	 * @param fakturaOpcija OPT_FAKTURE_DOBAVLJACA bira kalkulacije, ostalo fakture.
	 * @param rj Ako nije null, dokumenti se filtriraju po radnoj jedinici.
	 * @param tipRj Ako nije null, dokumenti se filtriraju po gTip radne jedinice.
	 */
	public static PzTextField createOznDokumentaField(final PzNumericOnlyTextField numSifraKomitenta, final int fakturaOpcija, final String tipDokumenta, final String podTipDok, final PzDialogAkcija parent, final Radnajedinica rj, final String tipRj){
		// Works on projected rows instead of entities, so the picker can show amounts and debt;
		// each row is number, amount, outstanding amount, date, due date, id and a literal type
		// tag.
		PzTextField tf = new PzTextField();
		
		tf.setInputVerifier(new InputVerifier() {
			
			@Override
			public boolean verify(JComponent arg0) {
				PzTextField tf = (PzTextField)arg0;
				
				EntityManager em = PzEntityManagerFactory.getInstance().createEm();
				
				List<Object[]> dokumenti = null;
				
				// Supplier documents are archived, non-cancelled calculations. Transfer notes and
				// delivery notes are excluded, but rows with no subtype are kept explicitly,
				// because NOT IN never matches a null.
				if (fakturaOpcija == PzComponentFactory.OPT_FAKTURE_DOBAVLJACA) {
					List<String> podTipovi = new ArrayList<String>();
					podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA);
					podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA);
					
					// The outstanding column is iznos - uplata - stornoIznos; for example, 1000 -
					// 300 - 100 gives 600.
					String query = "SELECT f.oznDokumenta, f.iznos, f.iznos-f.uplata-f.stornoIznos, f.datum, f.datValute, f.idDok, 'RACUN_DOBAVLJACA' FROM Kalkulacija f WHERE (f.podTip NOT IN :podTipovi OR f.podTip IS NULL ) AND f.komitent.sfrKomitent = :sfrKomitent AND f.storno = 0 AND f.arhiviran=1";
					
					if (rj != null) {
						query += " AND f.radnajedinica=:rj";
					}
					
					if (tipRj != null) {
						query += " AND f.radnajedinica.gTip = :tipRj";
					}
					
					if (podTipDok != null) {
						query += " AND f.podTip = :podTipDok";
					}

					// Rows are ordered by date here, while the other variants order by idDok.
					query += " ORDER BY f.datum";
					
					Query q = em.createQuery(query);
					
					q.setParameter("podTipovi", podTipovi);
					q.setParameter("sfrKomitent", numSifraKomitenta.getValue());
					
					if (rj != null) {
						q.setParameter("rj", rj);
					}
					if (tipRj != null) {
						q.setParameter("tipRj", tipRj);
					}
					if (podTipDok != null) {
						q.setParameter("podTipDok", podTipDok);
					}
					
					dokumenti = q.getResultList();
				}
				else{
					// Customer invoices cover the three invoice types from the configuration,
					// again limited to archived, non-cancelled rows.
					List<String> tipovi = new ArrayList<String>();
					tipovi.add(TipDokumentConfig.get().FAKTURA);
					tipovi.add(TipDokumentConfig.get().FAKTURA_SERVISA);
					tipovi.add(TipDokumentConfig.get().FAKTURA_USLUGA);
					
					String query = "SELECT f.oznDokumenta, f.iznos, f.iznos-f.uplata-f.stornoIznos, f.datum, f.datValute, f.idDok, 'FAKTURA' FROM Faktura f WHERE f.tip IN :tipovi AND f.komitent.sfrKomitent = :sfrKomitent AND f.storno = 0 AND f.arhiviran=1";
					
					if (rj != null) {
						query += " AND f.radnajedinica=:rj";
					}
					
					if (tipRj != null) {
						query += " AND f.radnajedinica.gTip = :tipRj";
					}
						
					if (podTipDok != null) {
						query += " AND f.podTip = :podTipDok";
					}
					
					query += " ORDER BY f.datum";
					
					Query q = em.createQuery(query);
					
					q.setParameter("tipovi", tipovi);
					q.setParameter("sfrKomitent", numSifraKomitenta.getValue());
					
					if (rj != null) {
						q.setParameter("rj", rj);
					}
					if (tipRj != null) {
						q.setParameter("tipRj", tipRj);
					}
					if (podTipDok != null) {
						q.setParameter("podTipDok", podTipDok);
					}
					
					dokumenti = q.getResultList();
				}
				
				if (em.isOpen())
					em.close();
				
				if (tf.getText().equals("")){					
					// The picker receives the raw rows and one header per projected column, so the
					// header array must stay aligned with the SELECT list.
					PzDokument dok = (PzDokument)FakturaKomitent.showDialog(parent, dokumenti, "Izbor dokumenta", "", 2, new String[]{"Oznaka dok.", "Iznos dok.", "Dug po dok.", "Datum dok.", "Dat. valute", "ID", "TIP"});
					if (dok != null){
						tf.setVal(dok.getOznDokumenta());
						parent.setEntity((PzEntity)dok, (Component)tf);
						boolean ret = parent.setEntity(dok, tf);
						
						// The valid state is set only when the parent accepts the document.
						if (ret) {
							tf.setState(PzFieldIndikator.STATE_VALID);
						}
						
						return ret;
					}
					else{
						return false;
					}
				}
				else{
					boolean found = false;
					
					// A typed number is looked up among the loaded rows; the row's id and type
					// load the document, as the picker does.
					for (Object[] red : dokumenti) {
						if (tf.getVal().equals(red[0])){
							PzDokument dok = (PzDokument)PzEntityManager.find((Class<?>)("FAKTURA".equals(red[6]) ? Faktura.class : Kalkulacija.class), red[5]);
							parent.setEntity((PzEntity)dok, (Component)tf);
							found = parent.setEntity(dok, tf);
							break;
						}
					}
					
					if (!found){
						// A typed number with no match only marks the field invalid; no message is
						// shown, unlike the other variants.
						tf.setState(PzFieldIndikator.STATE_INVALID);
					}
					
					return found;
				}
			}
		});
		
		// The field starts invalid and becomes valid only after a document is picked or found.
		tf.setState(PzFieldIndikator.STATE_INVALID);
		
		return tf;
	}
	
	/**
	 * Reconfigures an existing account field in place rather than creating one; showDialog is
	 * passed straight to setFKField.
	 */
	public static void installOznKontoField(final PzNumericOnlyTextField fieldKonto, final PzTextField fieldAnalitika, final PzDialog dlg, boolean showDialog) {
		fieldKonto.setFKField(Konto.class, PzDialogKontniPlan.class, showDialog, null);
		fieldKonto.setMaxLength(6);
		fieldKonto.setCustomInputVerifier(new InputVerifier() {
			
			@Override
			public boolean verify(JComponent arg0) {
				try {
					// The analytics is cleared before the lookup, so the key is always (account,
					// ""), the base account row whose analytics type drives validateKonto.
					fieldAnalitika.setVal("");
					return validateKonto(PzEntityManager.findEntity(Konto.class, new KontoPK(fieldKonto.getText(), fieldAnalitika.getText())), fieldKonto, fieldAnalitika, dlg);
				} catch (Exception e) {
					// Any failure, including one raised in a code-list dialog, is reported and
					// keeps focus in the account field.
					PzMysqlExceptionHandler.handle(dlg, e);
					return false;
				}
			}
		});
		// The checker uses the current analytics, so it finds the sub-account after validateKonto
		// has filled that field.
		fieldKonto.setEntityChecker(new PzEntityChecker() {
			
			public PzEntity getEntity() {
				return PzEntityManager.findEntity(Konto.class, new KontoPK(fieldKonto.getText(), fieldAnalitika.getText()));
			}
		});
		
		// Any keystroke in the account clears the analytics, so a stale analytics value is never
		// paired with a newly typed account.
		fieldKonto.addKeyListener(new KeyAdapter() {
			
			public void keyReleased(KeyEvent e) {
				fieldAnalitika.setText("");
			};
		});
	}
	/**
	 * Decides whether the account field may be left, filling both fields on success. An empty
	 * account is accepted with empty analytics.
	 */
	private static boolean validateKonto(Konto konto, PzNumericOnlyTextField fieldKonto, PzTextField fieldAnalitika, PzDialog dlg) throws Exception {
		if (fieldKonto.getText().equals("")) {
			fieldAnalitika.setVal("");
			return true;
		}
		
		boolean ok = false;
		
		// A base account with an analytics type needs a concrete analytics value chosen in the
		// matching dialog. A cancelled dialog sends focus back to the account and fails
		// verification.
		if (konto.getTipAnalitike() != null && !konto.getTipAnalitike().equals("")) {
			if (konto.getTipAnalitike().equals(TipAnalitika.ANALITIKA_RJ)) {
				Radnajedinica rj = PzDialogRJ.getRJ(dlg);
				if (rj != null) {
					ok = true;
					// The analytics value is the unit's code passed through strZero with width 3,
					// followed by the unit's gTip. Unlike the other three types, no sub-account
					// row is created for it.
					fieldAnalitika.setVal(PzEntityUtil.strZero(rj.getId().getOznRj(), 3) + rj.getgTip());
				}
				else {
					fieldKonto.requestFocusInWindow();
				}
			}
			else if (konto.getTipAnalitike().equals(TipAnalitika.ANALITIKA_KOMINTENTI)) {
				Komitent komitent = (Komitent)launchSifarnik(new PzDialogKomintenti(dlg), dlg);
				if (komitent != null) {
					ok = true;
					fieldAnalitika.setVal(komitent.getSfrKomitent());
					checkAnalitikaKonta(konto, komitent.getSfrKomitent());
				}
				else {
					fieldKonto.requestFocusInWindow();
				}
			}
			else if (konto.getTipAnalitike().equals(TipAnalitika.ANALITIKA_POREZ)) {
				Tarifnagrupa tg = (Tarifnagrupa)launchSifarnik(new PzDialogStopePoreza(dlg), dlg);
				if (tg != null) {
					ok = true;
					fieldAnalitika.setVal(tg.getOznTarGr());
					checkAnalitikaKonta(konto, tg.getOznTarGr());
				}
				else {
					fieldKonto.requestFocusInWindow();
				}
			}
			else if (konto.getTipAnalitike().equals(TipAnalitika.ANALITIKA_SLOBODNA)) {
				Slobodnaanalitika analitika = (Slobodnaanalitika)launchSifarnik(new PzDialogAnalitikaKonta(dlg), dlg);
				if (analitika != null) {
					ok = true;
					fieldAnalitika.setVal(analitika.getOznAnalitika());
					checkAnalitikaKonta(konto, analitika.getOznAnalitika());
				}
				else {
					fieldKonto.requestFocusInWindow();
				}
			}
			// A non-empty analytics type matching none of the four branches leaves ok false
			// without opening any dialog.
			if (ok) {
				fieldKonto.setVal(konto.getId().getOznKonto());
			}
		}
		else {
			// Without an analytics type, the found row's own key is copied back into both fields.
			fieldKonto.setVal(konto.getId().getOznKonto());
			fieldAnalitika.setVal(konto.getId().getAnalitika());
			ok = true;
		}
		return ok;
	}
	
	/**
	 * Ensures a Konto row exists for the account paired with the chosen analytics. A missing row
	 * is inserted with the base account's name and an empty analytics type, so later lookups treat
	 * it as a plain account. For example, account 204 with partner 1501 yields the key (204,
	 * 1501).
	 */
	private static void checkAnalitikaKonta(Konto konto, String oznAnalitika) throws Exception {
		Konto ks = PzEntityManager.find(Konto.class, new KontoPK(konto.getId().getOznKonto(), oznAnalitika));
		if (ks == null) {
			ks = new Konto();
			ks.setId(new KontoPK(konto.getId().getOznKonto(), oznAnalitika));
			ks.setNaziv(konto.getNaziv());
			ks.setTipAnalitike("");
			PzEntityManager.insert(ks);
		}
	}
	
	/**
	 * setVisible blocks because the dialog is modal, so the selection is read only after it
	 * closes.
	 */
	private static PzEntity launchSifarnik(PzDialog dlg, PzDialog parent) {
		dlg.setLocationRelativeTo(parent);
		dlg.setModal(true);
		dlg.setCloseOnEnter(true);
		dlg.restoreSize();
		dlg.setVisible(true);
		PzEntity entity = PzTable.selectedEntity;
		// Resetting the static prevents a later, cancelled dialog from returning an earlier pick;
		// when nothing was selected, the result is null.
		PzTable.selectedEntity=null;
		return entity;
	}

}
