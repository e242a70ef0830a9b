/*
 * getDodajAnalitikaDialog builds the dialog and then takes one of two paths. For obrisan 1 it
 * saves at once; otherwise it shows the form modally and waits. The saved flag tells the caller
 * whether save committed. actionPerformed copies the form into the caller's PodaciAnalitike
 * object, and save reads only from that object. The caller's object therefore holds the typed
 * values afterwards, even when the write fails. save picks UPDATE by idpdv or INSERT, and binds
 * the same twelve values in the same order to either statement.
 */
package rs.evvinor.analitike.gui.porez.analitikaUkalkulisanogPDVa;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JLabel;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Adds, edits or deletes one row of calculated VAT (table UkalkulisaniPDV). A row added by hand
 * (obrisan 2) stands alone; editing or deleting a document's row stores its values (obrisan 0) or
 * hides it (obrisan 1) in a row joined to the document by iddok. Deleting, already confirmed by
 * the caller, is written at once; adding and editing show the form.
 */
public class DodajAnalitiku extends PzDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the caller's object; it is changed in place and not copied.
	 */
	private final PodaciAnalitike podaci;
	private PzDateField dfDatum;
	private PzTextField tfRj;
	private PzTextField tfKomitent;
	private PzTextField tfDokument;
	private PzTextField tfOpis;
	private PzDoubleField dblNeoporezivo;
	private PzDoubleField dblVisaOsn;
	private PzDoubleField dblVisaPdv;
	private PzDoubleField dblNizaOsn;
	private PzDoubleField dblNizaPdv;
	private PzButton btnSacuvaj;
	private PzButton btnOdustani;
	/**
	 * Set only after a commit, so it stays false on cancel, on closing the window and on a failed
	 * write.
	 */
	private boolean saved;

	/** Shows the form (or deletes at once) and tells whether the row was written. */
	public static boolean getDodajAnalitikaDialog(PzDialog parent, PodaciAnalitike podaci, boolean izmena) {
		DodajAnalitiku dialog = new DodajAnalitiku(parent, podaci, izmena);
		// On the delete path the fields are still built but never read; save uses podaci exactly
		// as the caller filled it.
		if (podaci.getObrisan() == 1) {
			dialog.save();
			dialog.dispose();
			return dialog.saved;
		}
		// Because the dialog is modal, setVisible blocks until dispose, so saved is read only
		// after the user has finished.
		dialog.setModal(true);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		return dialog.saved;
	}

	public DodajAnalitiku(PzDialog parent, PodaciAnalitike podaci, boolean izmena) {
		super(parent);
		this.podaci = podaci;
		setTitle(izmena ? "Izmena analitike ukalkulisanog PDV-a" : "Dodavanje analitike ukalkulisanog PDV-a");
		getContentPane().setLayout(new GridBagLayout());
		dfDatum = new PzDateField();
		tfRj = new PzTextField();
		tfKomitent = new PzTextField();
		tfDokument = new PzTextField();
		tfOpis = new PzTextField();
		dblNeoporezivo = new PzDoubleField();
		dblVisaOsn = new PzDoubleField();
		dblVisaPdv = new PzDoubleField();
		dblNizaOsn = new PzDoubleField();
		dblNizaPdv = new PzDoubleField();
		String[] labels = {"Datum:", "Radna jedinica:", "Komitent:", "Oznaka dokumenta:", "Opis:", "Neoporezivo:",
				"Vi\u0161a osnovica:", "Vi\u0161i PDV:", "Ni\u017ea osnovica:", "Ni\u017ei PDV:"};
		javax.swing.JComponent[] fields = {dfDatum, tfRj, tfKomitent, tfDokument, tfOpis, dblNeoporezivo, dblVisaOsn,
				dblVisaPdv, dblNizaOsn, dblNizaPdv};
		// Labels and fields are paired by index, so both arrays must keep the same length and
		// order. The cast requires every field type to extend JTextField.
		for (int i = 0; i < fields.length; i++) {
			getContentPane().add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
			((javax.swing.JTextField) fields[i]).setColumns(20);
			getContentPane().add(fields[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		}
		btnSacuvaj = new PzButton();
		btnSacuvaj.setText("Sa\u010duvaj");
		btnSacuvaj.addActionListener(this);
		btnOdustani = new PzButton();
		btnOdustani.setText("Odustani");
		btnOdustani.addActionListener(this);
		// The buttons take the grid row after the last field.
		getContentPane().add(btnSacuvaj, new GridBagConstraints(0, fields.length, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		getContentPane().add(btnOdustani, new GridBagConstraints(1, fields.length, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// When adding, every field starts empty.
		if (izmena) {
			dfDatum.setVal(podaci.getDatum());
			tfRj.setVal(podaci.getOznrj());
			tfKomitent.setVal(podaci.getSfrKomitenta());
			tfDokument.setVal(podaci.getOznDokumenta());
			tfOpis.setVal(podaci.getOpis());
			dblNeoporezivo.setVal(podaci.getNeoporezivo());
			dblVisaOsn.setVal(podaci.getVisaOsnovica());
			dblVisaPdv.setVal(podaci.getVisaPdv());
			dblNizaOsn.setVal(podaci.getNizaOsnovica());
			dblNizaPdv.setVal(podaci.getNizaPdv());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnSacuvaj) {
			// Only the date is required; every other field may stay empty.
			if (dfDatum.getVal() == null) {
				PzSwingUtility.showErrorMessage(this, "Unesite datum.");
				return;
			}
			podaci.setDatum(dfDatum.getVal());
			// no unit is stored as none (the list keeps rows of type E units and rows without one)
			podaci.setOznrj(tfRj.getVal().trim().length() == 0 ? null : tfRj.getVal());
			podaci.setSfrKomitenta(tfKomitent.getVal());
			podaci.setOznDokumenta(tfDokument.getVal());
			podaci.setOpis(tfOpis.getVal());
			// Any null amount is written as 0 by nvl in save.
			podaci.setNeoporezivo(dblNeoporezivo.getBigDecimal());
			podaci.setVisaOsnovica(dblVisaOsn.getBigDecimal());
			podaci.setVisaPdv(dblVisaPdv.getBigDecimal());
			podaci.setNizaOsnovica(dblNizaOsn.getBigDecimal());
			podaci.setNizaPdv(dblNizaPdv.getBigDecimal());
			// The dialog closes whether or not save committed; the caller learns the outcome from
			// saved.
			save();
			dispose();
		} else if (e.getSource() == btnOdustani) {
			dispose();
		}
	}

	/**
	 * Writes the row: a row of its own (idpdv) is updated, a hand-made one keeps obrisan 2 unless
	 * deleted; a document's row without one is inserted with its iddok.
	 */
	void save() {
		// Both null and 0 mean no document, and either is stored as SQL NULL.
		Integer iddok = podaci.getIddok() == null || podaci.getIddok() == 0 ? null : podaci.getIddok();
		int obrisan = podaci.getObrisan();
		// For example, a new hand-made row (iddok null, obrisan 0) is written with obrisan 2. An
		// edited row of document 57 keeps obrisan 0. A deleted hand-made row keeps obrisan 1.
		if (iddok == null && obrisan == 0) {
			obrisan = 2;
		}
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			Query q;
			// An idpdv of null or 0 means the row does not exist yet, so it is inserted.
			if (podaci.getIdpdv() != null && podaci.getIdpdv() != 0) {
				// The CAST makes the first parameter an integer, including when iddok is bound as
				// null.
				q = em.createNativeQuery("UPDATE ukalkulisanipdv SET iddok = CAST(? AS integer), obrisan = ?, datum = ?, sfrkomitent = ?, "
						+ "ozndokumenta = ?, opis = ?, oznrj = ?, neoporezivo = ?, visaosnovica = ?, visapdv = ?, "
						+ "nizaosnovica = ?, nizapdv = ? WHERE idpdv = ?");
				// Only the UPDATE has a thirteenth placeholder, its WHERE key; the INSERT takes
				// twelve.
				q.setParameter(13, podaci.getIdpdv());
			} else {
				q = em.createNativeQuery("INSERT INTO ukalkulisanipdv (iddok, obrisan, datum, sfrkomitent, ozndokumenta, "
						+ "opis, oznrj, neoporezivo, visaosnovica, visapdv, nizaosnovica, nizapdv) "
						+ "VALUES (CAST(? AS integer), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			}
			// Positions 1 to 12 follow the same column order in both statements, so one set of
			// bindings serves either.
			q.setParameter(1, iddok);
			q.setParameter(2, obrisan);
			q.setParameter(3, podaci.getDatum());
			q.setParameter(4, podaci.getSfrKomitenta());
			q.setParameter(5, podaci.getOznDokumenta());
			q.setParameter(6, podaci.getOpis());
			q.setParameter(7, podaci.getOznrj());
			// Null amounts are stored as 0 and never as NULL.
			q.setParameter(8, nvl(podaci.getNeoporezivo()));
			q.setParameter(9, nvl(podaci.getVisaOsnovica()));
			q.setParameter(10, nvl(podaci.getVisaPdv()));
			q.setParameter(11, nvl(podaci.getNizaOsnovica()));
			q.setParameter(12, nvl(podaci.getNizaPdv()));
			q.executeUpdate();
			em.getTransaction().commit();
			saved = true;
		} catch (RuntimeException e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzSwingUtility.showErrorMessage(this, e.getMessage());
		} finally {
			em.close();
		}
	}

	private static BigDecimal nvl(BigDecimal value) {
		return value == null ? BigDecimal.ZERO : value;
	}
}
