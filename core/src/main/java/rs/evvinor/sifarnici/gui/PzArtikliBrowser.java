package rs.evvinor.sifarnici.gui;

import java.awt.Dialog;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JFrame;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;

/**
 * The code list of the articles' stock (Stanjeartikal): article, unit, quantity, price; only the
 * stock of one work unit where the field hands one over (setParamToPass).
 */
public class PzArtikliBrowser extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;
	private static final String[] PROPERTIES = {"id.sfrProizvod", "naziv", "id.oznRj", "kolicina", "prodCena"};
	private static final String[] HEADERS = {"Šifra", "Naziv", "RJ", "Količina", "Cena"};
	private Radnajedinica rj;

	public PzArtikliBrowser(Dialog parent) {
		super(parent, "Artikli na stanju", Stanjeartikal.class, PROPERTIES, HEADERS);
	}

	public PzArtikliBrowser(JFrame parent) {
		super(parent, "Artikli na stanju", Stanjeartikal.class, PROPERTIES, HEADERS);
	}

	/** The work unit whose stock the list shows. */
	public void setParamToPass(Object param) {
		if (param instanceof Radnajedinica) {
			rj = (Radnajedinica) param;
			setTitle("Artikli na stanju: " + rj.getNaziv());
			refresh();
		}
	}

	@Override
	protected List<? extends PzEntity> loadRows() {
		if (rj == null) {
			return super.loadRows();
		}
		EntityManager em = PzEntityManager.getEm();
		try {
			@SuppressWarnings("unchecked")
			List<PzEntity> rows = em.createQuery("SELECT s FROM Stanjeartikal s WHERE s.id.oznRj = :oznRj AND s.id.oznOgranak = :oznOgranak ORDER BY s.id.sfrProizvod")
					.setParameter("oznRj", rj.getId().getOznRj()).setParameter("oznOgranak", rj.getId().getOznOgranak()).getResultList();
			return rows;
		} finally {
			em.close();
		}
	}
}
