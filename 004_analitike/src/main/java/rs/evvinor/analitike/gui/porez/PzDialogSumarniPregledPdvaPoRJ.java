/*
 * Takes a date range and, on OK, fills and shows a compiled Jasper report built from a native SQL
 * query over archived documents whose type is one of the non-null codes in Porez.izlaznaDokumenta.
 * Each document row is joined with its faktura and komitent rows and ordered by rj. onbtnOk opens
 * an EclipseLink scrollable cursor on the query and passes it, with the company record and the
 * date texts, to the report through a PzDataSourceExtended with an adapter. The cursor and entity
 * manager are opened and closed within each OK press. Odustani only disposes the dialog.
 */
package rs.evvinor.analitike.gui.porez;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.gui.porez.core.Porez;
import rs.evvinor.analitike.gui.porez.datasources.AdapterIzlazniPdvPoRj;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzDateField;

public class PzDialogSumarniPregledPdvaPoRJ extends PzDialog {
	private PzPanel plGlavni;
	private JLabel lblPocetniDatum;
	private JLabel lblKrajnjiDatum;
	private PzButton btnOdustani;
	private PzPanelHeader header;
	private PzDateField dfKrajnjiDatum;
	private PzDateField dfPocetniDatum;
	private PzButton btnOk;
	/**
	 * Set on each OK press and closed in onbtnOk's finally block before it returns.
	 */
	private EntityManager em;

	/**
	* Main method to display this JDialog
	*/
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogSumarniPregledPdvaPoRJ inst = new PzDialogSumarniPregledPdvaPoRJ(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogSumarniPregledPdvaPoRJ(JFrame frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		try {
			setTitle("Pregled PDV-a");
			{
				plGlavni = new PzPanel();
				GridBagLayout plGlavniLayout = new GridBagLayout();
				// Four equally weighted rows hold the header, the start date, the end date and the
				// buttons; only the last column takes extra width.
				plGlavniLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				plGlavniLayout.rowHeights = new int[] {20, 7, 7, 7};
				plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				plGlavniLayout.columnWidths = new int[] {132, 89, 10, 70, 20};
				plGlavni.setLayout(plGlavniLayout);
				getContentPane().add(plGlavni, BorderLayout.CENTER);
				plGlavni.setPreferredSize(new java.awt.Dimension(324, 249));
				{
					header = new PzPanelHeader();
					// The header spans all five columns of row 0.
					plGlavni.add(header, new GridBagConstraints(0, 0, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					header.setPreferredSize(new java.awt.Dimension(10, 10));
					header.setTitle("Pregled PDV po RJ");
					header.setSize(10, 10);
				}
				{
					lblPocetniDatum = new JLabel();
					plGlavni.add(lblPocetniDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					lblPocetniDatum.setText("Početni datum");
					lblPocetniDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				}
				{
					lblKrajnjiDatum = new JLabel();
					plGlavni.add(lblKrajnjiDatum, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					lblKrajnjiDatum.setText("Krajnji datum");
					lblKrajnjiDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				}
				{
					btnOk = new PzButton();
					plGlavni.add(btnOk, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					btnOk.setText("OK");
					btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					btnOk.addActionListener(this);
				}
				{
					btnOdustani = new PzButton();
					plGlavni.add(btnOdustani, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					btnOdustani.setText("Odustani");
						btnOdustani.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/forbidden.png")));
					btnOdustani.addActionListener(this);
				}
				{
					dfPocetniDatum = new PzDateField();
					plGlavni.add(dfPocetniDatum, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					dfPocetniDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				}
				{
					dfKrajnjiDatum = new PzDateField();
					plGlavni.add(dfKrajnjiDatum, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					dfKrajnjiDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				}
			}
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(btnOk)) {
			this.onbtnOk();
		} else if(e.getSource().equals(btnOdustani)) {
			this.onbtnOdustani();
		}
	}

	private void onbtnOdustani() {
		// Nothing stays open outside onbtnOk, so disposing is all the cleanup needed.
		dispose();
	}

	private void onbtnOk() {
		String pdv = "";
		// Collects the non-null codes into a quoted, comma-terminated list. For example, entries
		// {"A", null, "B"} give "'A','B',", and the trim below turns that into "'A','B'".
		// Precondition: at least one non-null entry, because with none pdv is empty and
		// substring(0, -1) throws.
		for(int i = 0; i < Porez.izlaznaDokumenta.length; i++) {
			if (Porez.izlaznaDokumenta[i] != null) {
				pdv += "'" + Porez.izlaznaDokumenta[i] + "',";
			}
		}

		// Get rid of the last ','
		pdv = pdv.substring(0, pdv.length() - 1);

		// Only the type list is substituted through %s; the dates are bound as ?1 and ?2, both
		// inclusive on a.datum. Inner joins keep only documents that have a matching faktura and
		// komitent. The base and amount sums come from dtaksa for T1/U1 and T2/U2. The rj and
		// ogranak columns come from subqueries, and radnajedinica is matched on both oznrj and
		// oznogranak. ORDER BY rj places rows with equal rj next to each other.
		String que = String
				.format("SELECT a.ozndokumenta, a.tip,"
						+ " a.podtip, a.datum,"
						+ " a.sfrkomitent, a.storno,"
						+ " f.saporezom,"
						+ " f.sapravomnaodbitak,"
						+ "(select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' or p.ozntargr = 'U1')),"
						+ " (select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')),"
						+ " (select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' or p.ozntargr = 'U1')),"
						+ " (select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')),"
						+ " k.naziv,"
						+ " k.grad, k.pib, k.srbija, k.zemljakomitenta, k.domacikomitent, f.iznosbezporeza,"
						+ " (SELECT r.oznrj FROM  radnajedinica r WHERE r.oznrj = a.oznrj AND r.oznogranak = a.oznogranak) AS rj ,"
						+ "(SELECT r.naziv FROM  radnajedinica r WHERE r.oznrj = a.oznrj AND r.oznogranak = a.oznogranak),"
						+ "(SELECT r.mesto FROM  radnajedinica r WHERE r.oznrj = a.oznrj AND r.oznogranak = a.oznogranak),"
						+ "(SELECT o.oznogranak FROM   ogranak o WHERE o.oznogranak = a.oznogranak) AS ogranak,"
						+ "(SELECT o.naziv FROM   ogranak o WHERE o.oznogranak = a.oznogranak),"
						+ "(SELECT o.mesto FROM   ogranak o WHERE o.oznogranak = a.oznogranak)"
						+ "FROM"
						+ " dokument a, faktura f, komitent k"
						+ " WHERE"
						+ " a.iddok = f.iddok AND"
						+ " a.sfrkomitent = k.sfrkomitent"
						+ " AND a.tip in (%s)"
						+ " AND a.arhiviran = 1 AND"
						+ " a.datum >= ?1"
						+ " AND a.datum <= ?2"
						+ " " + "ORDER BY rj", pdv);

		em = PzEntityManager.getEm();
		ScrollableCursor cursor = null;
		// Everything after the entity manager is obtained runs inside this try, so the finally
		// block closes the cursor and em even if the query or the report fails.
		try {
		Query q = em.createNativeQuery(que);
		q.setParameter(1, String.valueOf(dfPocetniDatum.getVal()));
		q.setParameter(2, String.valueOf(dfKrajnjiDatum.getVal()));

		// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over all rows
		// instead of a single row.
		q.setHint("eclipselink.cursor.scrollable", "True");

		cursor = (ScrollableCursor) q.getSingleResult();

		// The first data item is the company record; if loading it fails, the error is printed and
		// the report still runs with an empty list.
		List<Object> data = new Vector<Object>();
		try {
			data.add(PzFirma.getFirma());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The report receives the dates as displayed text, while the query was bound with
		// String.valueOf of the field values.
		params.put("OD_DATUMA", dfPocetniDatum.getText());
		params.put("DO_DATUMA", dfKrajnjiDatum.getText());
		
		params.put("naslov",
				"Zbirni pregled izlaznog PDV-a po radnim jedinicama");
		PzDataSourceExtended datasource = new PzDataSourceExtended(data, cursor);
		// AdapterIzlazniPdvPoRj is attached before the data source reaches the report.
		datasource.setAdapter(new AdapterIzlazniPdvPoRj());
		try {
			// The report must read every row it needs during this call, because the finally block
			// closes the cursor as soon as the call returns. Report errors are only printed and do
			// not skip that cleanup.
			PzReportManager.createAndShowReport(this, datasource,
					"rs/evvinor/reports/compiled/pregled.pdv.zbirni.rj.jasper",
					params, "pregled_pdv_izlaz_po_rj");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		} finally {
		// Close cursor
		if (cursor != null) {
			cursor.close();
		}
		// Close EntityManager
		if (em != null && em.isOpen()) {
			em.close();
		}
		}
	}
}
