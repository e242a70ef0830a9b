/*
 * Lists the guarantee payments of the client held in the session parameter "komitent". The
 * parameter is read each time loadRows runs, not at construction; loadRows then retitles the
 * dialog with the client's code and name and queries that client's Uplata rows whose podTip equals
 * the configured guarantee subtype, ordered by date.
 */
package rs.evvinor.sifarnici.gui.komintenti;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JFrame;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.sifarnici.gui.PzDialogSifarnik;

/**
 * The guarantees a client paid: his payments (Uplata) of podTip UPLATA_GARANCIJA. The client is
 * the session's parameter "komitent".
 */
public class Garancije extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;
	private static final String[] PROPERTIES = {"oznDokumenta", "datum", "iznos", "datValute"};
	private static final String[] HEADERS = {"Dokument", "Datum", "Iznos", "Datum valute"};

	public Garancije(Dialog parent) {
		// The entity class given is the general PzEntity; the rows themselves are the Uplata that
		// loadRows queries.
		super(parent, "Garancije", PzEntity.class, PROPERTIES, HEADERS);
	}

	public Garancije(JFrame parent) {
		super(parent, "Garancije", PzEntity.class, PROPERTIES, HEADERS);
	}

	@Override
	protected List<? extends PzEntity> loadRows() {
		// Anything but a Komitent in the parameter makes the cast throw; a missing parameter gives
		// null and so an empty list, with the title unchanged.
		Komitent komitent = (Komitent) getSession().getParameter("komitent");
		if (komitent == null) {
			return new ArrayList<PzEntity>();
		}
		setTitle("Garancije: " + komitent.getSfrKomitent() + " " + komitent.getNaziv());
		EntityManager em = PzEntityManager.getEm();
		try {
			@SuppressWarnings("unchecked")
			List<PzEntity> rows = em.createQuery("SELECT u FROM Uplata u WHERE u.komitent.sfrKomitent = :sfrKomitent AND u.podTip = :podTip ORDER BY u.datum")
					.setParameter("sfrKomitent", komitent.getSfrKomitent())
					.setParameter("podTip", TipDokumentConfig.get().PODTIP_UPLATA_GARANCIJA).getResultList();
			return rows;
		} finally {
			// The entity manager is closed in finally, so a failing query still releases it.
			em.close();
		}
	}
}
