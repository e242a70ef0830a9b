/*
 * Lets the user choose a business partner and one of that partner's archived, unposted,
 * non-cancelled repro receipts, then moves the receipt back into preparation. Choosing the partner
 * fills entKomitent through setEntity. The receipt field's input verifier then resolves the
 * receipt into the shared prijemnica field, either by a typed document mark or through the
 * UzmiDokument picker and refreshField. The confirm button runs actionPerformed, which in one
 * transaction un-archives the receipt and its costs, logs the step and takes the receipt's
 * quantities back off stock. It also strips its calculated taxes and commits, or rolls back on any
 * exception.
 */
package rs.evvinor.proizvodnja.gui.korekcije;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.proizvodnja.gui.UzmiDokument;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogVratiUPripremu extends PzDialog {

	private PzPanel mainPanel;
	private PzTextField tfNaziv;
	private JLabel lblPrijemnica;
	private PzButton btnPotvrdi;
	private PzTextField tfPrijemnica;
	private PzTextField tfKomitent;
	private JLabel lblKomitent;
	/**
	 * Set only by setEntity; used as the partner filter both for the picker session parameter and
	 * for the mark lookup query.
	 */
	private Komitent entKomitent;
	/**
	 * The resolved receipt shared by the verifier, refreshField and actionPerformed; null means
	 * none is chosen yet.
	 */
	private Kalkulacija prijemnica;

	public PzDialogVratiUPripremu(JFrame frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		try {
			BorderLayout bLayout = new BorderLayout();
			this.setLayout(bLayout);
			{
				this.setTitle("Vraćanje prijemnica u pripremu");
				{
					mainPanel = new PzPanel();
					mainPanel.setPaintGradient(true);
					GridBagLayout mainPanelLayout = new GridBagLayout();
					this.getContentPane().add(mainPanel, BorderLayout.CENTER);
					// Four rows and four columns; only row 0 and columns 2–3 take extra space, so
					// the fields stay grouped near the top left.
					mainPanelLayout.rowWeights = new double[] { 0.1, 0.0, 0.0, 0.0 };
					mainPanelLayout.rowHeights = new int[] { 7, 7, 7, 7 };
					mainPanelLayout.columnWeights = new double[] { 0.0, 0.0, 0.1, 0.1 };
					mainPanelLayout.columnWidths = new int[] { 92, 122, 7, 7 };
					mainPanel.setLayout(mainPanelLayout);
					{
						lblKomitent = new JLabel();
						mainPanel.add(lblKomitent, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						// Component names are the keys that the resource map injection at the end
						// of initGUI uses to fill in texts.
						lblKomitent.setName("lblKomitent");
					}
					{
						tfKomitent = new PzTextField();
						mainPanel.add(tfKomitent, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
						tfKomitent.setVerifyInput(true);
						// Makes the field a lookup for Komitent backed by the partner dialog;
						// setEntity below is the only place here that handles a chosen Komitent.
						tfKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
					}
					{
						tfNaziv = new PzTextField();
						mainPanel.add(tfNaziv, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 20), 0, 0));
						tfNaziv.setEnabled(false);
						tfNaziv.setFocusable(false);
					}
					{
						lblPrijemnica = new JLabel();
						mainPanel.add(lblPrijemnica, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblPrijemnica.setName("lblPrijemnica");
					}
					{
						tfPrijemnica = new PzTextField();
						mainPanel.add(tfPrijemnica, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						tfPrijemnica.setInputVerifier(new InputVerifier() {
							@Override
							public boolean verify(JComponent c) {
								// An empty field opens the picker, while a typed mark is looked up
								// directly; returning false keeps focus in the field.
								if (tfPrijemnica.getVal().equals("")) {
									// otvori dijalog da se odabere prijemnica
									getSession().putParameter("komitent", entKomitent);
									// After the picker closes, prijemnica is checked; in this
									// class only refreshField and the else branch assign it.
									showDialog(UzmiDokument.class);
									if (prijemnica == null) {
										// ukoliko prijemnica nije odabrana pojavljuje se
										// poruka da treba da se odabere prijemnica
										javax.swing.JOptionPane.showMessageDialog(getParent(), "Nije odabrana nijedna prijemnica izabranog komitenta!", "Informacija ", javax.swing.JOptionPane.INFORMATION_MESSAGE);
										tfPrijemnica.requestFocusInWindow();
										return false;
									}
								} else {
									EntityManager em = PzEntityManager.getEm();
									try {
									Query q = null;
									// Matches receipts that are archived, not posted, not
									// cancelled, of the repro receipt type and owned by the chosen
									// partner, with exactly the typed mark.
									q = em.createQuery("SELECT k FROM Kalkulacija k where k.arhiviran=1 and k.dokument.proknjizen=0 and k.komitent.sfrKomitent=:sifra and k.storno=0 AND k.tip='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "'" + " and k.oznDokumenta=:ozn");
									q.setParameter("sifra", entKomitent.getSfrKomitent());
									q.setParameter("ozn", tfPrijemnica.getVal());
									Vector<PzEntity> data = (Vector<PzEntity>) q.getResultList();

									// Both zero matches and, say, two receipts sharing a mark are
									// rejected: the field is cleared and prijemnica reset, so no
									// ambiguous receipt is kept.
									if (data.size() != 1) {
										javax.swing.JOptionPane.showMessageDialog(getParent(), "Nijedna prijemnica izabranog komitenta sa unetom oznakom ne zadovaljava neophodne uslove pretrage!", "Informacija ", javax.swing.JOptionPane.INFORMATION_MESSAGE);
										tfPrijemnica.setText("");
										prijemnica = null;
										return false;
									}
									// getSingleResult runs the query again; it is safe here
									// because the list above held exactly one row.
									prijemnica = (Kalkulacija) q.getSingleResult();
									} finally {
										em.close();
									}
								}
								return true;
							}
						});
					}

					{
						btnPotvrdi = new PzButton();
						mainPanel.add(btnPotvrdi, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 0), 0, 0));
						btnPotvrdi.setName("btnPotvrdi");
						btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
						btnPotvrdi.addActionListener(this);
						btnPotvrdi.setActionCommand("potvrdi");
					}

				}
			}
			pack();
			this.setResizable(false);
			this.setRestorable(false);
			// Fixes the size after pack, so the packed preferred size is overridden.
			this.setSize(550, 161);
			// Fills label and button texts and icons from the class's resource map by component
			// name.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this.getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		EntityManager em = PzEntityManager.getEm();
		try {

			if (actionCommand.equals("potvrdi")) {

				// A receipt already posted in financial bookkeeping is refused before any
				// transaction is started.
				if (prijemnica.getDokument().getProknjizen() == 1) {
					throw new PzInfoException("Ne možete vratiti dokument u pripremu jer je proknjižen u finansijskom knjigovodstvu.");
				}

				em.getTransaction().begin();

				List<String> nemaDovoljno = new Vector<String>();

				// First pass only reads stock. It lists short articles just when the unit allows
				// negative quantities; when it does not, the second pass throws instead.
				for (Artikalkalkulacija artikal : prijemnica.getArtikalkalkulacijas()) {
					// pronalazim artikal na stanju
					StanjePK spk = new StanjePK(artikal.getId().getSfrProizvod(), prijemnica.getRadnajedinica().getId().getOznOgranak(), prijemnica.getRadnajedinica().getId().getOznRj());
					Stanje s = em.find(Stanje.class, spk);

					// gledam da li postoji neophodna kolicina artikla
					if (!(s.getRaspolozivaKolicina() >= artikal.getKolicina())) {
						if (prijemnica.getRadnajedinica().getMinusKolicine().equals("DOZVOLJEN")) {
							nemaDovoljno.add(" [ " + artikal.getId().getSfrProizvod() + " ] " + artikal.getNaziv());
						}
					}

				}

				// ukoliko ima artikala koji nemaju dovoljno na stanju
				// prikazujem poruku i pitam korisnika da li zaista zeli da
				// nastavi operaciju
				if (nemaDovoljno.size() > 0) {
					String poruka = "Sledeći artikli nemaju dovoljno raspoložive količine:\n";
					for (String str : nemaDovoljno) {
						poruka += str + "\n";
					}
					poruka += "Ukoliko vratite prijemnicu u pripremu, navedeni artikli će otići u minus sa količinom.\nDa li ste sigurni da to želite?";
					// Worked case: available quantity 3 against a receipt line of 5 with minus
					// allowed puts that article in the list shown here.
					int izbor = PzSwingUtility.daNeDijalog(this, poruka, "Nedovoljna količina", null, true);

					// Any answer other than Yes, including closing the dialog, throws; the catch
					// rolls back the open transaction.
					if (izbor != JOptionPane.YES_OPTION) {
						throw new PzInfoException("Operacija vraćanja dokumenta u pripremu je obustavljena.");
					}
				}

				// INFO: vracam dokument u pripremu

				prijemnica.setArhiviran((short) 0);
				// Both the calculation and its document are un-archived, and below each linked
				// cost with its document, so the whole set returns to preparation together.
				prijemnica.getDokument().setArhiviran((short) 0);

				if (prijemnica.getTrosaks() != null && prijemnica.getTrosaks().size() > 0) {
					for (Trosak tr : prijemnica.getTrosaks()) {
						tr.setArhiviran((short) 0);
						tr.getDokument().setArhiviran((short) 0);
					}
				}

				// Loads the logged-in user as an entity of this EntityManager, keyed by username,
				// so the log entry and userKraj point to a managed row.
				Pzuser user = em.find(Pzuser.class, PzApplication.getApplication().getSession().getLoggedUser().getPzusername());
				// 5 - log vracanja dokumenta u pripremu
				prijemnica.createLog(5, null, user, em);
				// Records the returning user on the receipt.
				prijemnica.setUserKraj(user);

				// INFO: oduzimam sve artikle prijemnice sa stanja
				for (Artikalkalkulacija artikal : prijemnica.getArtikalkalkulacijas()) {
					// pronalazim artikal na stanju
					StanjePK spk = new StanjePK(artikal.getId().getSfrProizvod(), prijemnica.getRadnajedinica().getId().getOznOgranak(), prijemnica.getRadnajedinica().getId().getOznRj());
					// Stock rows are found through this EntityManager, so changing them is written
					// on commit without a merge.
					Stanje s = em.find(Stanje.class, spk);

					// ukoliko postoji na stanju dovoljna kolicina artikla
					// onda oduzimam tu kolicinu sa stanja
					// a ukoliko ne postoji dovoljna kolicina a u parametrima
					// nije odabrano da se moze ici u minus onda se prekida
					// operacija
					if ((s.getRaspolozivaKolicina() >= artikal.getKolicina())) {
						// oduzimanje artikala
						s.setKolicina(s.getKolicina() - artikal.getKolicina());
						// Both the quantity and the cumulative inflow drop by the line amount.
						// With stock 4 and a line of 5, quantity becomes -1, which the minus
						// branch below allows.
						s.setKumUlaza(s.getKumUlaza() - artikal.getKolicina());
					} else if (prijemnica.getRadnajedinica().getMinusKolicine().equals("DOZVOLJEN")) {
						// oduzimanje artikala
						s.setKolicina(s.getKolicina() - artikal.getKolicina());
						s.setKumUlaza(s.getKumUlaza() - artikal.getKolicina());
					} else {
						// Thrown inside the transaction, so any stock changes made for earlier
						// lines are rolled back.
						throw new PzInfoException("Artikal [ " + artikal.getId().getSfrProizvod() + " ] " + artikal.getNaziv() + " nema dovoljno raspoložive količine, a odlazak u minus nije dozoljen. Operacija obustavljena!!!");
					}
				}

				// uklanjam ukalkulisane i izracunate takse dokumenta
				if (prijemnica.getTaksakalkulacijas() != null) {
					// Removal goes through the iterator, since removing inside a for-each loop
					// over the same collection would raise ConcurrentModificationException.
					Iterator<Taksakalkulacija> iterator = prijemnica.getTaksakalkulacijas().iterator();

					while (iterator.hasNext()) {
						Taksakalkulacija tk = iterator.next();

						// Only calculated-in and computed taxes are removed; other tax types stay
						// on the receipt.
						if (tk.getTip().equals(PzTaksaDokument.TIP_UKALKULISANI) || tk.getTip().equals(PzTaksaDokument.TIP_IZRACUNATI)) {
							iterator.remove();
						}
					}
				}

				// Merges the receipt's state changes into this transaction before committing.
				em.merge(prijemnica);
				em.getTransaction().commit();

				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Prijemnica broj " + prijemnica.getrBroj() + " je vraćena u pripremu.", "Informacija", JOptionPane.INFORMATION_MESSAGE);
			}

			// The dialog closes only when no exception was thrown; on failure it stays open for
			// another try.
			this.dispose();
		} catch (Exception exception) {
			// The check is needed because an exception can come before begin, for example on a
			// posted receipt.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, exception);
		} finally {
			em.close();
		}
	}

	@Override
	public void setEntity(PzEntity entity, Component c) {
		// Other entity types are ignored.
		if (entity instanceof Komitent) {
			entKomitent = (Komitent) entity;
			tfKomitent.setVal(entKomitent.getSfrKomitent());
			tfNaziv.setVal(entKomitent.getNaziv());
			// Moves the user on to the receipt, whose verifier runs when focus leaves that field.
			tfPrijemnica.requestFocus();
		}
	}

	/**
	 * Receives the receipt picked in the document picker. A null value means nothing was chosen;
	 * otherwise the receipt's mark is shown in the field.
	 */
	public void refreshField(Kalkulacija k) {
		prijemnica = k;
		if (prijemnica == null) {
			javax.swing.JOptionPane.showMessageDialog(getParent(), "Nije odabrana nijedna prijemnica izabranog komitenta!", "Informacija ", javax.swing.JOptionPane.INFORMATION_MESSAGE);
			tfPrijemnica.requestFocusInWindow();
			return;
		}
		tfPrijemnica.setVal(k.getOznDokumenta());
	}

}
