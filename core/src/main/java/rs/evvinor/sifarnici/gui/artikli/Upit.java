/*
 * Shows one article's stock rows (Stanjeartikal) across the work units in a code-list dialog.
 * Either constructor takes the article from data2, puts its code and name in the title and
 * refreshes the base dialog. The overridden loadRows queries the rows by the article's product
 * code, ordered by unit, and gives none without an article. The static upit finds the owner window
 * of a component and passes a new non-updating instance to the inherited choose.
 */
package rs.evvinor.sifarnici.gui.artikli;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JFrame;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.sifarnici.gui.PzDialogSifarnik;

/**
 * The query of an article in the work units: its stock (Stanjeartikal) in each unit.
 */
public class Upit extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;
	private static final String[] PROPERTIES = {"id.oznRj", "id.sfrProizvod", "naziv", "kolicina", "prodCena"};
	private static final String[] HEADERS = {"RJ", "Šifra", "Naziv", "Količina", "Cena"};
	private Artikal artikal;

	/** The form showDialog(Upit.class, false, null, artikal) builds: data2 is the article. */
	public Upit(Dialog parent, boolean update, Object data1, Object data2) {
		super(parent, "Upit u radne jedinice", Stanjeartikal.class, PROPERTIES, HEADERS);
		// data2 must be an Artikal or null; any other type makes this cast throw a
		// ClassCastException.
		setArtikal((Artikal) data2);
	}

	public Upit(JFrame parent, boolean update, Object data1, Object data2) {
		super(parent, "Upit u radne jedinice", Stanjeartikal.class, PROPERTIES, HEADERS);
		setArtikal((Artikal) data2);
	}

	private void setArtikal(Artikal artikal) {
		this.artikal = artikal;
		if (artikal != null) {
			setTitle("Upit u radne jedinice: " + artikal.getSfrProizvod() + " " + artikal.getNaziv());
		}
		refresh();
	}

	@Override
	protected List<? extends PzEntity> loadRows() {
		// With no article, as when data2 is null, the list is empty and no query runs.
		if (artikal == null) {
			return new ArrayList<PzEntity>();
		}
		EntityManager em = PzEntityManager.getEm();
		try {
			@SuppressWarnings("unchecked")
			List<PzEntity> rows = em.createQuery("SELECT s FROM Stanjeartikal s WHERE s.id.sfrProizvod = :sfrProizvod ORDER BY s.id.oznRj")
					.setParameter("sfrProizvod", artikal.getSfrProizvod()).getResultList();
			return rows;
		} finally {
			// Closing in finally releases the entity manager even when the query throws, so each
			// load uses its own.
			em.close();
		}
	}

	/** Shows the article's stock in the work units, over the component's window. */
	public static void upit(Component parent, Artikal artikal) {
		Window owner = ownerOf(parent);
		// A Dialog owner gets the Dialog constructor; a JFrame owner, any other owner or none gets
		// the JFrame constructor, with null where the owner is not a JFrame.
		choose(owner instanceof Dialog ? new Upit((Dialog) owner, false, null, artikal)
				: new Upit(owner instanceof JFrame ? (JFrame) owner : null, false, null, artikal));
	}
}
