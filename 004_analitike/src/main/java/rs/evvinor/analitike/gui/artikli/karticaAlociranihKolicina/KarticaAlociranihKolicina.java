/*
 * Lets the user pick a work unit and then an article, and reports that article's allocated
 * quantities on unarchived invoices of that work unit. shouldBeShown asks for the work unit and
 * keeps it in rj. The OK action reads the article. fillInTheInfo then runs the invoice query and,
 * when rows exist, builds the table. showReport hands that table to the Jasper report with the
 * article, company, work unit and branch.
 */
package rs.evvinor.analitike.gui.artikli.karticaAlociranihKolicina;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rs.evvinor.analitike.gui.Settings;
import rs.evvinor.analitike.gui.artikli.IzborArtikla;
import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzTable;
import rs.evvinor.analitike.tableModels.PzTableModelKarticaAlociranihKolicina;

public class KarticaAlociranihKolicina extends IzborArtikla {

	private static final long serialVersionUID = 1L;
	/**
	 * JPQL templates keyed by entity name. Each %s is filled with the document-type condition from
	 * getQuery, and :art and :rj are bound when the query is created.
	 */
	private HashMap<String, String> tables = new HashMap<String, String>();
	private Radnajedinica rj;
	private Artikal artikal;
	private PzTable table;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				KarticaAlociranihKolicina inst = new KarticaAlociranihKolicina(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Every action event from this dialog is handled as a press of OK.
	 */
	public void actionPerformed(ActionEvent e) {
		onBtnOkPressed();
	}

	public KarticaAlociranihKolicina(JFrame frame) {
		super(frame);
		initGUI();

		tables.put("Artikalfaktura",
			"SELECT a FROM Artikalfaktura a WHERE %s AND a.faktura.arhiviran=0 AND a.artikal.sfrProizvod=:art AND a.faktura.radnajedinica =:rj");
		tables
				.put(
					"Artikalinterniracun",
					"SELECT a FROM Artikalinterniracun a WHERE %s AND a.interniracun.arhiviran=0 AND a.artikal.sfrProizvod=:art AND a.interniracun.izlaznaRJ =:rj");

		tables
				.put(
					"Artikalkonsignacija",
					"SELECT a FROM Artikalkonsignacija a WHERE %s AND a.konsignacija.arhiviran=0 AND a.artikal.sfrProizvod=:art AND a.konsignacija.radnajedinica =:rj");

	}

	@Override
	public boolean shouldBeShown() {
		// Keeps the chosen work unit for the later query and report; a null work unit keeps the
		// window from showing.
		rj = PzDialogRJ.getRJ(this);
		if (rj != null)
			return true;
		else
			return false;
	}

	public void onBtnOkPressed() {
		artikal = getArtikalInstance();
		// A null article closes the window. An empty result leaves it open with a message, so
		// another article can be chosen.
		if (artikal != null) {
			if (!fillInTheInfo())
				JOptionPane.showMessageDialog(this, "Nema alociranih količina za ovaj artikal na ovoj radnoj jedinici.");
			else
				showReport();
		}
		else
			dispose();
	}

	private void showReport() {
		Vector<PzEntity> data = new Vector<PzEntity>();
		try {
			data.add(artikal);
			data.add(PzFirma.getFirma());
			// the work unit is added through the raw type
			((Vector) data).add(rj);
			data.add(rj.getOgranak());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The table built by fillInTheInfo supplies the rows, and data supplies the header
		// entities in the order article, company, work unit, branch.
		PzTableDataSource ds = new PzTableDataSource(table, data);
		try {
			PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/KarticaAlociranihKolicina.jasper",
				null, "karticaAlocKolic_" + artikal.getSfrProizvod());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean fillInTheInfo() {
		Query q = null;
		Vector<PzArtikalDokument> data = new Vector<PzArtikalDokument>();
		EntityManager em = PzEntityManager.getEm();
		String query = getQuery("Artikalfaktura");
		q = em.createQuery(query);
		q.setParameter("rj", rj);
		q.setParameter("art", artikal.getSfrProizvod());
		data.addAll(q.getResultList());
		// Clearing detaches the loaded rows, so the table model works with detached entities after
		// the manager is closed.
		em.clear();
		em.close();
		// With no rows, table keeps its previous value and no report follows.
		if (data.size() == 0)
			return false;
		table = new PzTable();
		PzTableModelKarticaAlociranihKolicina model = new PzTableModelKarticaAlociranihKolicina(data);
		table.setModel(model);
		return true;
	}

	private String getQuery(String tabela) {
		String dokumenta = new String();
		// builds an OR condition over the document types configured for this table
		for (int i = 0; i < Settings.karticaAlociranihKolicina.length; i++) {
			if (Settings.karticaAlociranihKolicina[i][0].equalsIgnoreCase(tabela))
				dokumenta += "a.faktura.tip = '" + Settings.karticaAlociranihKolicina[i][1] + "' OR ";
		}
		// At least one settings row must name the table, because the last three characters are
		// cut. Rows X and Y give "a.faktura.tip = 'X' OR a.faktura.tip = 'Y' OR ", which becomes
		// "(a.faktura.tip = 'X' OR a.faktura.tip = 'Y' )".
		dokumenta = "(" + dokumenta.subSequence(0, dokumenta.length() - 3) + ")";
		return String.format(tables.get(tabela), dokumenta);

	}

}
