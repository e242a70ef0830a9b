package rs.evvinor.prostoKnjigovodstvo.engine.izvod;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Izvodbanke;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.prostoKnjigovodstvo.gui.izvod.PzDialogIzvodImport;
import rs.evvinor.prostoKnjigovodstvo.gui.izvod.PzPanelIzvodInfo;
import rs.evvinor.prostoKnjigovodstvo.gui.izvod.PzPanelTransakcija;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * The import of one statement read from a file: its transaction panels, and the booking of their
 * payments into the statement being booked (session "izvod").
 */
public class IzvodManager {

	private final IzvodBanke izvod;
	private final List<PzPanelTransakcija> panels = new ArrayList<PzPanelTransakcija>();
	private PzDialogIzvodImport dlg;
	private PzPanelIzvodInfo pnlIzvodInfo;

	public IzvodManager(IzvodBanke izvod) {
		this.izvod = izvod;
	}

	public IzvodBanke getIzvod() {
		return izvod;
	}

	public void addPanel(PzPanelTransakcija pnl) {
		panels.add(pnl);
	}

	/** The komitent chosen for a transaction goes also to the others paid from the same account. */
	public void setKomitentByBrRacuna(TransakcijaIzvodaBanke t, Komitent k, EntityManager em) {
		for (PzPanelTransakcija pnl : panels) {
			if (pnl.getKomitent() == null && t.getBrRacuna() != null && t.getBrRacuna().equals(pnl.getTransakcijaIzvodaBanke().getBrRacuna())) {
				pnl.setKomitentAndCheck(k);
				pnl.setUplate(em, false, true);
			}
		}
	}

	/**
	 * Books the payments of the panels that have a komitent into the statement of session "izvod"
	 * (marked with the journal order nalog where there is one), in one transaction, then moves on
	 * to the file's next statement.
	 */
	public void knjiziIzvod(Nzk nalog) {
		Izvodbanke izvodbanke = (Izvodbanke) PzApplication.getApplication().getSession().getParameter("izvod");
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		List<Uplata> uplate = new ArrayList<Uplata>();
		try {
			em.getTransaction().begin();
			for (PzPanelTransakcija pnl : panels) {
				Uplata u = pnl.getUplata();
				if (u == null) continue;
				u.setOriginal(izvodbanke);
				u.setArhiviran((short) 1);
				u.setProknjizen((short) 1);
				if (nalog != null) u.setNzk(nalog.getIdNalog());
				PzDokumentManager.getInstance().arhivirajDokument(u, true, null, em);
				uplate.add(u);
			}
			em.getTransaction().commit();
			izvodbanke.getOriginals().addAll(uplate);
		} catch (Exception e) {
			if (em.getTransaction().isActive()) em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(dlg, e);
			return;
		} finally {
			em.close();
		}
		panels.clear();
		dlg.dalje();
	}

	public void setDlg(PzDialogIzvodImport dlg) {
		this.dlg = dlg;
	}

	public PzDialogIzvodImport getDlg() {
		return dlg;
	}

	public void setPnlIzvodInfo(PzPanelIzvodInfo pnlIzvodInfo) {
		this.pnlIzvodInfo = pnlIzvodInfo;
	}

	public PzPanelIzvodInfo getPnlIzvodInfo() {
		return pnlIzvodInfo;
	}
}
