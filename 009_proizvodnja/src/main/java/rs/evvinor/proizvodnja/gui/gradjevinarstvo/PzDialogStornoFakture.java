/*
 * Reverses an archived invoice, read from the session parameter "faktura", when the Storniraj
 * button is pressed. actionPerformed runs one transaction on a fresh entity manager. In it, the
 * invoice is re-read, a storno invoice is built from its header, amounts, tax rows and selected
 * parameters, the storno is saved and archived through PzDokumentManager, and the linked work
 * order's direct work is lowered. Only after commit does it touch in-memory objects: the session
 * invoice, the caller's table and work order. It then prints the storno and closes. Any exception
 * rolls back an open transaction and goes to PzMysqlExceptionHandler, and the entity manager is
 * closed on every path.
 */
package rs.evvinor.proizvodnja.gui.gradjevinarstvo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzIdGen;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.RadniNalog;
import rs.evvinor.db.entity.Taksafaktura;
import rs.evvinor.db.entity.TaksafakturaPK;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.util.PzGradient;

/**
 * Storno of an archived interim invoice (session parameter "faktura"): an archived invoice of the
 * same kind with storno 1 whose original is the invoice, carrying its amounts, taxes and
 * parameters (rad, materijal, indtroskovi), which the work order then subtracts; the order's
 * direct work loses the invoice's work. The caller's table ("tabelaFak") and work order get it.
 */
public class PzDialogStornoFakture extends PzDialog {

	private PzPanel mainPanel;
	private PzDateField dfDatum;
	private PzButton btnOK;
	/**
	 * Session copy of the invoice, used for the label, for its id and, after commit, to hold the
	 * storno in its originals; the transaction itself works on a copy found anew.
	 */
	private Faktura faktura;

	public PzDialogStornoFakture(PzDialog parent) {
		super(parent);
		// Must be read before initGUI, whose first label reads its mark and amount; a missing
		// parameter fails the constructor there.
		faktura = (Faktura) getSession().getParameter("faktura");
		initGUI();
	}

	private void initGUI() {
		mainPanel = new PzPanel();
		// Absolute bounds place every component, which is why the dialog size is fixed at 400 by
		// 170 and resizing is turned off.
		mainPanel.setLayout(null);
		mainPanel.setPaintGradient(true);
		mainPanel.setGradient(getSession().getParameter("gradient") != null ? (PzGradient) getSession().getParameter("gradient")
				: PzGradient.DEFAULT_GRADIENT);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		JLabel lblFaktura = new JLabel("Faktura: " + faktura.getOznDokumenta() + "   iznos: " + faktura.getIznos());
		lblFaktura.setBounds(20, 15, 360, 24);
		mainPanel.add(lblFaktura);
		JLabel lblDatum = new JLabel("Datum storna");
		lblDatum.setBounds(20, 50, 120, 24);
		mainPanel.add(lblDatum);
		dfDatum = new PzDateField();
		// Defaults to today; whatever date is chosen becomes both the storno's document date and
		// its archive date.
		dfDatum.setVal(new Date());
		dfDatum.setBounds(150, 50, 140, 24);
		mainPanel.add(dfDatum);
		btnOK = new PzButton();
		btnOK.setText("Storniraj");
		btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
		btnOK.setBounds(150, 90, 140, 28);
		// The dialog is its own listener, and this button is the only component registered, so
		// every actionPerformed call is a storno request.
		btnOK.addActionListener(this);
		mainPanel.add(btnOK);
		setTitle("Storniranje fakture");
		setSize(400, 170);
		setResizable(false);
	}

	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			// Found again in this entity manager so that its tax rows, parameters and work order
			// are managed; the direct-work change further down is then written at commit without
			// an explicit merge.
			Faktura original = em.find(Faktura.class, faktura.getIdDok());
			Faktura s = new Faktura();
			s.setTip(original.getTip());
			s.setPodTip(original.getPodTip());
			s.setStorno(1);
			s.setOriginal(original);
			s.setArhiviran((short) 1);
			s.setDatum(dfDatum.getVal());
			s.setDatArh(dfDatum.getVal());
			s.setDatPrometa(original.getDatPrometa());
			s.setDatValute(original.getDatValute());
			s.setKomitent(original.getKomitent());
			s.setRadnajedinica(original.getRadnajedinica());
			s.setRadninalog(original.getRadninalog());
			s.setIznos(original.getIznos());
			s.setIznosBezPoreza(original.getIznosBezPoreza());
			s.setSaPorezom(original.getSaPorezom());
			s.setSaPravomNaOdbitak(original.getSaPravomNaOdbitak());
			// The rate is copied only when the original has one, otherwise the new invoice keeps
			// its own default.
			if (original.getKurs() != null) {
				s.setKurs(original.getKurs());
			}
			s.setTekuciRacun(original.getTekuciRacun());
			s.setPotvrda(original.getPotvrda());
			s.setPoruka("Storno dokumenta " + original.getOznDokumenta());
			// The storno starts with no payment, whatever the original had received.
			s.setUplata(BigDecimal.ZERO);
			// numbered from the interim invoices' counter, as ArhivaFaktura numbers them
			s.setrBroj(PzIdGen.getNextId("FAKTURA_TRENUTNE_SIT_ID", 1, em).getIdVal());
			s.formirajOznaku();
			// Saved before the tax rows and parameters are built, because their keys take
			// s.getIdDok(), read only after this call.
			PzDokumentManager.getInstance().snimiDokument(s, false, null, em);
			// Each tax row is copied with the original's tariff group, amount and base unchanged
			// in sign, e.g. T1 with base 500 and amount 100 gives the storno the same 500 and 100;
			// an original without tax rows leaves the storno's collection untouched.
			if (original.getTaksafakturas() != null && !original.getTaksafakturas().isEmpty()) {
				s.setTaksafakturas(new Vector<Taksafaktura>());
				for (Taksafaktura t : original.getTaksafakturas()) {
					Taksafaktura taksa = new Taksafaktura();
					TaksafakturaPK id = new TaksafakturaPK();
					id.setIdDok(s.getIdDok());
					id.setOznTarGr(t.getId().getOznTarGr());
					taksa.setId(id);
					taksa.setTarifnagrupa(t.getTarifnagrupa());
					taksa.setDokument(s);
					taksa.setIznos(t.getIznos());
					taksa.setOsnovica(t.getOsnovica());
					taksa.setVrsta(t.getVrsta());
					taksa.setTip(t.getTip());
					s.getTaksafakturas().add(taksa);
				}
			}
			// Stays zero when the original has no "rad" parameter, so the work order is then
			// unchanged; with several, the last one read wins.
			BigDecimal rad = BigDecimal.ZERO;
			for (Fakturaparameter fp : original.getFakturaparameters()) {
				if (fp.getId().getName().equalsIgnoreCase("rad")) {
					rad = new BigDecimal(fp.getValue());
				}
				// Names match regardless of case; parameters other than these three are not
				// carried to the storno.
				if (fp.getId().getName().equalsIgnoreCase("rad") || fp.getId().getName().equalsIgnoreCase("materijal")
						|| fp.getId().getName().equalsIgnoreCase("indtroskovi")) {
					s.addFakturaparameter(new Fakturaparameter(s.getIdDok(), fp.getId().getName(), fp.getValue(), fp.getOpis()));
				}
			}
			RadniNalog r = original.getRadninalog();
			// Example: direct work 500 and an invoice "rad" of 500 leave 0; no work order, or a
			// null direct work, skips the step.
			if (r != null && r.getDirektanRad() != null) {
				r.setDirektanRad(r.getDirektanRad().subtract(rad));
			}
			// Archived last, in the same transaction, once its tax rows and parameters are
			// attached.
			PzDokumentManager.getInstance().arhivirajDokument(s, false, null, em);
			em.getTransaction().commit();

			// Runs only after a successful commit and replaces any earlier originals list with one
			// holding just this storno.
			faktura.setOriginals(new Vector<Faktura>());
			faktura.getOriginals().add(s);
			if (getSession().getParameter("tabelaFak") != null) {
				((PzTable) getSession().getParameter("tabelaFak")).insert(s, false);
			}
			// The work order gains the storno only when the flag is exactly FALSE; a missing flag
			// skips it.
			if (getSession().getParameter("radninalog") != null && Boolean.FALSE.equals(getSession().getParameter("pozivIzPretrage"))) {
				((RadniNalog) getSession().getParameter("radninalog")).getFakturas().add(s);
			}
			// An exception from printing or closing also reaches the catch, where the committed
			// transaction is no longer active, so nothing is rolled back.
			PzReportManager.createAndShowReport(this, s);
			dispose();
		} catch (Exception e1) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			// Each click takes its own entity manager, so it is closed here on success and on
			// failure alike.
			em.close();
		}
	}
}
