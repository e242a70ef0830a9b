/*
 * Lets the user pick a start and end date and shows the received-invoices book for that period as
 * a report. Pressing Ok locks the panel and runs showReport on a SwingWorker thread. showReport
 * builds a native SQL query and opens it as a scrollable EclipseLink cursor. It wraps the cursor
 * in a report data source and has the report window made on the event thread. The entity manager
 * and cursor are shared by showReport, its error handler and thisWindowClosing, which closes both.
 */
package rs.evvinor.analitike.gui.porez;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.jxlayer.JXLayer;

import rs.evvinor.analitike.gui.porez.datasources.AdapterKnjigaPrimljenihRacuna;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.PzBusyPainterUI;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDateField;

public class PzDialogKnjigaPrimljenihRacuna extends PzDialog {

	private final PzPanel pzPanel = new PzPanel();
	private final PzDateField dfPocetniDatum = new PzDateField();
	private final PzDateField dfKrajnjiDatum = new PzDateField();
	private final JLabel lblPoetniDatum = new JLabel("Početni datum:");
	private final JLabel lblKrajnjiDatum = new JLabel("Krajnji datum:");
	private final PzButton pzbtnOk = new PzButton();
	private final PzButton pzbtnOdustani = new PzButton();
	/**
	 * Opened in showReport on the worker thread, and closed at the start of the next run or when
	 * the dialog is closed.
	 */
	private EntityManager em;
	/**
	 * Null until the first Ok, then set from the query result in showReport.
	 */
	private ScrollableCursor cursor;
	/**
	 * Created in initGUI, so it stays null for an instance made by the Boolean constructor.
	 */
	private PzBusyPainterUI layerUI;
	private JXLayer<PzPanel> layer;

	/**
	 * Displays this dialog in a test frame.
	 */
	public static void main(String[] args) {
		// The dialog needs a JFrame owner, so a 423 by 239 frame is made but never shown; only the
		// dialog becomes visible.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				
				JFrame frame = new JFrame();
				frame.setSize(423, 239);
				PzDialogKnjigaPrimljenihRacuna inst = new PzDialogKnjigaPrimljenihRacuna(frame);
				inst.setVisible(true);
			}
		});
		
	}
	
	public PzDialogKnjigaPrimljenihRacuna(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	private void initGUI() {
			setTitle("Knjiga primljenih računa");
			
			// The panel is first put in the centre, but further down it is wrapped by the layer,
			// which is added to the same BorderLayout region, so the layer is what ends up shown.
			getContentPane().add(pzPanel, BorderLayout.CENTER);
			
			GridBagLayout gbl_pzPanel = new GridBagLayout();
			// All weights are zero, so no cell takes extra space when the dialog grows. Row 0 is
			// an 80-pixel top margin, rows 1 and 2 hold the dates, and row 3 is an empty gap above
			// the buttons in row 4.
			gbl_pzPanel.columnWidths = new int[] {39, 128, 89, 109, 51, 0};
			gbl_pzPanel.rowHeights = new int[] {80, 25, 31, 25, 30, 0};
			gbl_pzPanel.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			gbl_pzPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			pzPanel.setLayout(gbl_pzPanel);
			pzPanel.setPreferredSize(new Dimension(416, 197));
			
			GridBagConstraints gbc_lblPoetniDatum = new GridBagConstraints();
			gbc_lblPoetniDatum.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblPoetniDatum.insets = new Insets(0, 0, 5, 5);
			gbc_lblPoetniDatum.gridx = 1;
			gbc_lblPoetniDatum.gridy = 1;
			pzPanel.add(lblPoetniDatum, gbc_lblPoetniDatum);
			
			GridBagConstraints gbc_dfPocetniDatum = new GridBagConstraints();
			gbc_dfPocetniDatum.anchor = GridBagConstraints.NORTHWEST;
			gbc_dfPocetniDatum.insets = new Insets(0, 0, 5, 5);
			gbc_dfPocetniDatum.gridx = 3;
			gbc_dfPocetniDatum.gridy = 1;
			// The field goes in column 3 of row 1, anchored north-west and stretched across its
			// cell, with a 5-pixel gap below and to the right.
			pzPanel.add(dfPocetniDatum, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
			
			GridBagConstraints gbc_lblKrajnjiDatum = new GridBagConstraints();
			gbc_lblKrajnjiDatum.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblKrajnjiDatum.insets = new Insets(0, 0, 5, 5);
			gbc_lblKrajnjiDatum.gridx = 1;
			gbc_lblKrajnjiDatum.gridy = 2;
			pzPanel.add(lblKrajnjiDatum, gbc_lblKrajnjiDatum);
			
			pzbtnOk.setText("Ok");
			// Both buttons report to this dialog's actionPerformed, which tells them apart by the
			// event source.
			pzbtnOk.addActionListener(this);
			
			pzbtnOdustani.setText("Odustani");
			pzbtnOdustani.addActionListener(this);
			
			GridBagConstraints gbc_dfKrajnjiDatum = new GridBagConstraints();
			gbc_dfKrajnjiDatum.anchor = GridBagConstraints.NORTHWEST;
			gbc_dfKrajnjiDatum.insets = new Insets(0, 0, 5, 5);
			gbc_dfKrajnjiDatum.gridx = 3;
			gbc_dfKrajnjiDatum.gridy = 2;
			pzPanel.add(dfKrajnjiDatum, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
			
			GridBagConstraints gbc_pzbtnOdustani = new GridBagConstraints();
			gbc_pzbtnOdustani.fill = GridBagConstraints.BOTH;
			gbc_pzbtnOdustani.insets = new Insets(0, 0, 0, 5);
			gbc_pzbtnOdustani.gridx = 3;
			gbc_pzbtnOdustani.gridy = 4;
			pzPanel.add(pzbtnOdustani, gbc_pzbtnOdustani);
			
			GridBagConstraints gbc_pzbtnOk = new GridBagConstraints();
			gbc_pzbtnOk.fill = GridBagConstraints.BOTH;
			gbc_pzbtnOk.gridx = 4;
			gbc_pzbtnOk.gridy = 4;
			pzPanel.add(pzbtnOk, gbc_pzbtnOk);
			
			layerUI = new PzBusyPainterUI();
			// Wrapping the panel lets layerUI lock it while a report runs.
			layer = new JXLayer<PzPanel>(pzPanel, layerUI);
			
			getContentPane().add(layer, BorderLayout.CENTER);
			
			pack();
	}
	
	private void showReport() {

		// Classpath location of the compiled report layout that PzReportManager fills.
		final String pregl	= "rs/evvinor/reports/compiled/pregled.kir.jasper";
		// Builds the list for the a.tip IN clause: each of the six configured type codes is
		// wrapped in single quotes and joined by commas, so two codes A and B would give 'A','B'.
		String dokumenta = new StringBuilder().append("'").append(TipDokumentConfig.get().KALKULACIJA).append("',")
											 .append("'").append(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE).append("',")
											 .append("'").append(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA).append("',")
											 .append("'").append(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA).append("',")
											 .append("'").append(TipDokumentConfig.get().RACUN_DOBAVLJACA).append("',")
											 .append("'").append(TipDokumentConfig.get().TROSAK).append("'")
											 .toString();

		// Subtypes to exclude: the configured OTPREMNICA subtype plus the literals INTERNI and
		// Kupac. The query's OR a.podtip IS NULL keeps documents without a subtype, which NOT IN
		// alone would drop because comparing NULL gives unknown.
		String podtip = new StringBuilder().append("'").append(TipDokumentConfig.get().OTPREMNICA).append("', 'INTERNI', 'Kupac'").toString();

		// The five %s slots take the type list, the excluded subtypes and three blanks, in that
		// order, so no extra filter is added and rows are ordered by datpor only. For each
		// document, the query sums base (osnovica) and tax (iznos) by tariff group T1/T11/U1,
		// T2/U2 and T3/U3, skipping rows whose tip is UK. The taksakalkulacija sums also require
		// porezkoduvoza = 1, and S1 is summed on its own. Only archived documents whose rbrdok is
		// not -1 and whose date falls in the range are kept.
		String que = String.format("SELECT * FROM " +
				"(SELECT "+
				"	a.ozndokumenta, "+
				"	a.tip, "+
				"	a.podtip, "+
				"	a.datPrometa datpor, "+
				"	a.sfrkomitent, "+
				"	a.storno, "+
				"	(SELECT ka.rbroj FROM kalkulacija ka WHERE ka.iddok = a.iddok), "+
				"	(SELECT ka.pdv FROM kalkulacija ka WHERE ka.iddok = a.iddok) as pdvkalk, "+
				"	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), "+
				"	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), "+
				"	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), "+
				"	(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), "+
				"	(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), "+
				"	(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), "+
				"	k.naziv, "+
				"	k.grad, "+
				"	k.pib, "+
				"	k.srbija, "+
				"	k.zemljakomitenta, "+
				"	k.domacikomitent, "+
				"	(SELECT ka.iznos FROM kalkulacija ka WHERE ka.iddok = a.iddok), "+
				"	k.obveznikpdv, "+
				"	a.iddok AS grupa, "+
				"	(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "+
				"	(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "+
				"	(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "+
				"	(SELECT t.osnovica FROM kalkulacija t WHERE a.iddok = t.iddok), "+
				"	(SELECT t.bezprava FROM kalkulacija t WHERE a.iddok = t.iddok), "+
				"	(SELECT t.oslobodjeno FROM kalkulacija t WHERE a.iddok = t.iddok), "+
				"	a.iznos, "+
				"	(SELECT p.str1 FROM opstidokument p WHERE a.iddok = p.iddok) as pdvodob, "+
				"	(SELECT p.str2 FROM opstidokument p WHERE a.iddok = p.iddok), "+
				"	CASE "+
				"		WHEN a.oznrj IS NULL THEN 'nema' "+
				"		ELSE a.oznrj "+
				"	END AS rj, "+
				"	a.oznOgranak,"+
				"	k.tip,    (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),"+				
				"    (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),"+
				"    (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),"+
				"    (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND NOT p.tip = 'UK'),"+
				"	(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND NOT p.tip = 'UK')"+
				" FROM "+
				"	dokument a, komitent k WHERE "+
				"	a.sfrkomitent = k.sfrkomitent AND "+
				"	a.tip IN (%s) AND "+
				"	(NOT a.podtip IN (%s) OR a.podtip IS NULL) AND "+
				"	a.arhiviran = 1 and not a.rbrdok = -1 "+
				"	%s AND "+
				"	a.datprometa >= ? "+
				"	AND a.datprometa <= ? "+
				"	%s "+
				") as PDV    {where}  ORDER BY"+
				"	%s datpor ",dokumenta,podtip, " ", " ", " ");
		// The book takes every kind of VAT: no {where} filter.
		que = que.replace("{where}", "");

		// The entity manager and cursor are fields because they must stay open while the report
		// reads rows; the next run or thisWindowClosing releases them.
		if(cursor != null)
			cursor.close();
		if(em != null && em.isOpen())
			em.close();
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que);
		// Positional parameters 1 and 2 bind the two ? marks in order, so the start and end dates
		// are both inclusive bounds.
		q.setParameter(1, dfPocetniDatum.getVal());
		q.setParameter(2, dfKrajnjiDatum.getVal());
		// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over the rows
		// rather than a single row. Rows are then fetched as they are read instead of being loaded
		// at once.
		q.setHint("eclipselink.cursor.scrollable", "True");
		cursor = (ScrollableCursor) q.getSingleResult();

		List<Object> data = new Vector<Object>();
		final HashMap<String, Object> params = new HashMap<String, Object>();
		// The report header gets the dates as text from the fields, while the query is bound to
		// their values.
		params.put("OD_DATUMA", dfPocetniDatum.getText());
		params.put("DO_DATUMA", dfKrajnjiDatum.getText());
		final PzDataSourceExtended datasource = new PzDataSourceExtended(data, cursor);

		datasource.setAdapter(new AdapterKnjigaPrimljenihRacuna(false));

		// The report window is made on the event thread. A report failure is printed and shown
		// to the user.
		try {
			// invokeAndWait keeps the worker thread waiting until the report call returns, so
			// done() does not re-enable Ok early. invokeAndWait must not be called from the event
			// thread; here it is only reached from doInBackground.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					try {
						PzReportManager.createAndShowReport(PzDialogKnjigaPrimljenihRacuna.this, datasource, pregl, params, "knjigaPrimljenihRacuna");
					} catch (Exception e) {
						e.printStackTrace();
						// On failure the cursor is closed at once, but the entity manager stays
						// open until the next run or until the dialog closes.
						cursor.close();
						JOptionPane.showMessageDialog(PzDialogKnjigaPrimljenihRacuna.this, e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		} catch (Exception e) {
			// An interruption while waiting, or an error escaping the runnable, is only printed
			// here.
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Odustani also calls this with a null event, which the body never reads.
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		if(cursor != null)
			cursor.close();
		if(em != null && em.isOpen())
			em.close();
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Ok starts a run; Odustani releases resources and closes the dialog.
		if(e.getSource().equals(pzbtnOk)) {
			
			// The button stays off until the run ends, so one run at a time uses the cursor.
			pzbtnOk.setEnabled(false);
			layerUI.setLocked(true);
			SwingWorker<Object, Object> sw = new SwingWorker<Object, Object>() {

				@Override
				protected Object doInBackground() throws Exception {

					showReport();
					return null;
				}
				@Override
				protected void done() {
					
					// done() runs on the event thread after doInBackground ends, whether it
					// returned or threw, so in both cases the lock is lifted and Ok is enabled
					// again.
					super.done();
					layerUI.setLocked(false);
					pzbtnOk.setEnabled(true);
				}
			};
			
			sw.execute();
			
		} else if(e.getSource().equals(pzbtnOdustani)) {
			// dispose() does not fire a window-closing event, so the release hook is called first
			// by hand.
			thisWindowClosing(null);
			dispose();
		}
	}
	
	/**
	 * Makes an instance without calling super(frame) or initGUI, so no controls are laid out and
	 * layerUI and layer stay null; getGUIBuilderInstance returns such an instance.
	 */
	public PzDialogKnjigaPrimljenihRacuna(Boolean initGUI) { }
	
	public static Object getGUIBuilderInstance() {
		return new PzDialogKnjigaPrimljenihRacuna(Boolean.FALSE);
	}

}
