package rs.evvinor.analitike.gui.artikli.nivelacije;

import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.Kurs;
import rs.evvinor.db.entity.KursPK;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * "Podeli kursom" (F2) of PzDialogIzmanaCenaUEvrima: the old and new prices of every line of the
 * price-level document selected in its table are divided by the middle rate of the default
 * currency (DEF_VALUTA, EUR) on the document's date, so the document's prices are in euros. It
 * does its work when opened and shows no window of its own.
 */
public class podelikursom extends PzDialog {

	private static final long serialVersionUID = 1L;
	protected final PzTable table;

	public podelikursom(PzDialog parent, boolean izmena, Object table, Object data) {
		super(parent);
		this.table = (PzTable) table;
	}

	/** The documents to divide: the selected one. */
	protected List<PzEntity> dokumenti() {
		Vector<PzEntity> list = new Vector<PzEntity>();
		if (table.getSelectedEntity() != null) {
			list.add(table.getSelectedEntity());
		}
		return list;
	}

	@Override
	public boolean shouldBeShown() {
		List<PzEntity> dokumenti = dokumenti();
		dispose();
		if (dokumenti.isEmpty()) {
			PzSwingUtility.showErrorMessage(getParentDialog(), "Izaberite nivelaciju");
			return false;
		}
		EntityManager em = PzEntityManager.getEm();
		try {
			String valuta = PzParameter.getParameterValue("DEF_VALUTA", "EUR", em);
			em.getTransaction().begin();
			for (PzEntity d : dokumenti) {
				Nivelacija n = em.find(Nivelacija.class, ((Nivelacija) d).getIdDok());
				Kurs kurs = em.find(Kurs.class, new KursPK(valuta, n.getDatum()));
				if (kurs == null) {
					em.getTransaction().rollback();
					PzSwingUtility.showErrorMessage(getParentDialog(), "Na datum dokumenta " + n.getOznDokumenta()
							+ " ne postoji kurs valute " + valuta + "! Preuzmite kurs kroz opciju: Šifarnici->Kursna lista");
					return false;
				}
				double k = kurs.getSrednji().doubleValue();
				for (Artikalnivelacija a : n.getArtikalnivelacijas()) {
					a.setCenaStara(a.getCenaStara() / k);
					a.setCenaNova(a.getCenaNova() / k);
				}
				n.sumVrednost();
				dokumenti.set(dokumenti.indexOf(d), n);
			}
			em.getTransaction().commit();
			prikazi(dokumenti);
		} catch (Exception e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(getParentDialog(), e);
		} finally {
			em.close();
		}
		return false;
	}

	/** Shows the divided document in its row. */
	protected void prikazi(List<PzEntity> dokumenti) {
		table.updateSelectedEntityGUI(dokumenti.get(0));
	}
}
