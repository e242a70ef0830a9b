/*
 * Shows a dialog that takes a start and an end date and produces a report from the query
 * Porez.queueIzdateFakture. Ok disables itself, locks the busy layer and runs showReport on a
 * SwingWorker thread. showReport fills the query's placeholders, opens a scrollable EclipseLink
 * cursor and wraps it in a PzDataSourceExtended with an adapter. It then shows the report on the
 * event thread through invokeAndWait. The em and cursor fields outlive each run; they are closed
 * at the start of the next run, on window closing, or by Odustani.
 */
package rs.evvinor.analitike.gui.porez;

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
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.jxlayer.JXLayer;

import rs.evvinor.analitike.gui.porez.core.Porez;
import rs.evvinor.analitike.gui.porez.datasources.AdepterKnjigaIzdatihRacuna;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.PzBusyPainterUI;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDateField;

public class PzDialogKnjigaIzdatihRacuna extends PzDialog {

	private final PzPanel pzPanel = new PzPanel();
	private final PzDateField dfPocetniDatum = new PzDateField();
	private final PzDateField dfKrajnjiDatum = new PzDateField();
	private final JLabel lblPoetniDatum = new JLabel("Po\u010detni datum:");
	private final JLabel lblKrajnjiDatum = new JLabel("Krajnji datum:");
	private final PzButton pzbtnOk = new PzButton();
	private final PzButton pzbtnOdustani = new PzButton();
	/**
	 * em and cursor form one open pair shared by showReport, thisWindowClosing and Odustani. The
	 * cursor belongs to the query created from this em.
	 */
	private EntityManager em;
	private ScrollableCursor cursor;
	/**
	 * Locked while a report is being produced and unlocked in the worker's done().
	 */
	private PzBusyPainterUI layerUI;
	private JXLayer<PzPanel> layer;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
		    public void run() {
				JFrame frame = new JFrame();
				frame.setSize(423, 239);
				PzDialogKnjigaIzdatihRacuna inst = new PzDialogKnjigaIzdatihRacuna(frame);
				inst.setVisible(true);
		    }
		});
	}

	/**
	 * Create the dialog.
	 */
	public PzDialogKnjigaIzdatihRacuna(JFrame frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		setTitle("Knjiga izdatih ra\u010Duna");
		getContentPane().add(pzPanel, "Center");
		GridBagLayout gbl_pzPanel = new GridBagLayout();
		gbl_pzPanel.columnWidths = new int[] {39, 128, 89, 109, 51, 0};
		gbl_pzPanel.rowHeights = new int[] {80, 25, 31, 25, 30, 0};
		gbl_pzPanel.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_pzPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		pzPanel.setLayout(gbl_pzPanel);
		pzPanel.setPreferredSize(new java.awt.Dimension(416, 197));
		{
			GridBagConstraints gbc_lblPoetniDatum = new GridBagConstraints();
			gbc_lblPoetniDatum.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblPoetniDatum.insets = new Insets(0, 0, 5, 5);
			gbc_lblPoetniDatum.gridx = 1;
			gbc_lblPoetniDatum.gridy = 1;
			pzPanel.add(lblPoetniDatum, gbc_lblPoetniDatum);
		}
		{
			{
				GridBagConstraints gbc_dfPocetniDatum = new GridBagConstraints();
				gbc_dfPocetniDatum.anchor = GridBagConstraints.NORTHWEST;
				gbc_dfPocetniDatum.insets = new Insets(0, 0, 5, 5);
				gbc_dfPocetniDatum.gridx = 3;
				gbc_dfPocetniDatum.gridy = 1;
				// The constraint actually passed is the inline one: column 3, row 1, NORTHWEST
				// anchor, horizontal fill.
				pzPanel.add(dfPocetniDatum, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
						5, 5), 0, 0));
			}
		}
		{
			GridBagConstraints gbc_lblKrajnjiDatum = new GridBagConstraints();
			gbc_lblKrajnjiDatum.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblKrajnjiDatum.insets = new Insets(0, 0, 5, 5);
			gbc_lblKrajnjiDatum.gridx = 1;
			gbc_lblKrajnjiDatum.gridy = 2;
			pzPanel.add(lblKrajnjiDatum, gbc_lblKrajnjiDatum);
		}
		{
			pzbtnOk.setText("Ok");
			// Both buttons share this listener, and actionPerformed tells them apart by event
			// source.
			pzbtnOk.addActionListener(this);
		}
		{
			pzbtnOdustani.setText("Odustani");
			pzbtnOdustani.addActionListener(this);
		}
		{
			{
				GridBagConstraints gbc_dfKrajnjiDatum = new GridBagConstraints();
				gbc_dfKrajnjiDatum.anchor = GridBagConstraints.NORTHWEST;
				gbc_dfKrajnjiDatum.insets = new Insets(0, 0, 5, 5);
				gbc_dfKrajnjiDatum.gridx = 3;
				gbc_dfKrajnjiDatum.gridy = 2;
				pzPanel.add(dfKrajnjiDatum, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
						5, 5), 0, 0));
			}
		}
		{
			GridBagConstraints gbc_pzbtnOdustani = new GridBagConstraints();
			gbc_pzbtnOdustani.fill = GridBagConstraints.BOTH;
			gbc_pzbtnOdustani.insets = new Insets(0, 0, 0, 5);
			gbc_pzbtnOdustani.gridx = 3;
			gbc_pzbtnOdustani.gridy = 4;
			pzPanel.add(pzbtnOdustani, gbc_pzbtnOdustani);
		}
		{
			GridBagConstraints gbc_pzbtnOk = new GridBagConstraints();
			gbc_pzbtnOk.fill = GridBagConstraints.BOTH;
			gbc_pzbtnOk.gridx = 4;
			gbc_pzbtnOk.gridy = 4;
			pzPanel.add(pzbtnOk, gbc_pzbtnOk);
		}

		layerUI = new PzBusyPainterUI();
		// JXLayer takes pzPanel as its view, so the layer, with the panel inside it, fills the
		// Center slot and the busy painter can cover the panel.
		layer = new JXLayer<PzPanel>(pzPanel, layerUI);
		getContentPane().add(layer, "Center");

		// The dialog is sized from the panel's preferred size of 416 by 197 plus the window
		// borders.
		pack();
	}
	
	/**
	 * Called on the SwingWorker background thread, not on the event thread.
	 */
	private void showReport() {
		String que = null;
		String komitent = "";
		// This fills the query's {sort}: the date column of the union.
		String sort = " datpor, ";
		
		final String pregl = "rs/evvinor/reports/compiled/pregled.kir.jasper";
		
		String radnajedinica = "";

		// Releases the previous run's results, closing the cursor before the em that produced it.
		if (cursor != null) {
			cursor.close();
		}
		
		if (em != null && em.isOpen()) {
			em.close();
		}
		
		// Builds the body of an SQL IN list from six document types, each quoted and
		// comma-separated, as in 'A','B',...
		String dokumenta = 
			"'" + TipDokumentConfig.get().FAKTURA + "'," +
			"'" + TipDokumentConfig.get().FAKTURA_INTERNI_RACUN + "'," +
			"'" + TipDokumentConfig.get().FAKTURA_SERVISA + "'," +
			"'" + TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA + "'," +
			"'" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA + "'," +
			"'" + TipDokumentConfig.get().FAKTURA_USLUGA + "'";

		// The query's named placeholders are filled by replace (it has no format slots); komitent
		// and radnajedinica are empty strings here.
		que = Porez.queueIzdateFakture.replace("{dokumenta}", dokumenta).replace("{komitent}", komitent)
			.replace("{pocetnidatum}", String.valueOf(dfPocetniDatum.getVal()))
			.replace("{krajnjidatum}", String.valueOf(dfKrajnjiDatum.getVal()))
			.replace("{radnajedinica}", radnajedinica).replace("{sort}", sort);

		em = PzEntityManager.getEm();
		
		Query q = em.createNativeQuery(que);
		
		// With this EclipseLink hint, getSingleResult returns a ScrollableCursor that fetches rows
		// as they are read instead of loading the whole list.
		q.setHint("eclipselink.cursor.scrollable", "True");
		
		cursor = (ScrollableCursor) q.getSingleResult();
		
		// Holds the company object and radnajedinica. radnajedinica is the empty string, never
		// null, so it is added whenever getFirma succeeds; if getFirma throws, neither value is
		// added.
		List<Object> data = new Vector<Object>();

		try {
			data.add(PzFirma.getFirma());
			
			if (radnajedinica != null) {
				data.add(radnajedinica);
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		final HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("OD_DATUMA", dfPocetniDatum.getText());
		params.put("DO_DATUMA", dfKrajnjiDatum.getText());

		// The adapter turns the rows the cursor yields into report fields; data supplies the extra
		// values.
		final PzDataSourceExtended datasource = new PzDataSourceExtended(data, cursor);
		datasource.setAdapter(new AdepterKnjigaIzdatihRacuna());
		
		try {
			// invokeAndWait blocks the worker until the report has been created on the event
			// thread, so done() runs only after that. Exceptions from the report call are printed
			// inside the runnable.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					try {
						PzReportManager.createAndShowReport(PzDialogKnjigaIzdatihRacuna.this, datasource, pregl, params, "knjigaIZdatihRacuna");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		
		if (cursor != null) {
			cursor.close();
		}
		
		if (em != null && em.isOpen()) {
			em.close();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource().equals(pzbtnOk)) {
			
			// The query runs off the event thread; the report window is shown on it. done() runs
			// even when showReport throws, so the lock is always released.
			pzbtnOk.setEnabled(false);
			layerUI.setLocked(true);
			// Disabling Ok keeps a second showReport from closing the em and cursor of a run that
			// is still producing its report.
			SwingWorker<Object, Object> sw = new SwingWorker<Object, Object>() {
				@Override
				protected Object doInBackground() throws Exception {

					showReport();
					
					return null;
				}
				@Override
				protected void done() {
					super.done();
					layerUI.setLocked(false);
					pzbtnOk.setEnabled(true);
				}
			};
			
			sw.execute();
						
		} else if (e.getSource().equals(pzbtnOdustani)) {			
			// Closes the open cursor and em before the dialog is disposed.
			thisWindowClosing(null);
			dispose();
		}		
	}
	
	/**
	 * Za GUI builder, da moze da napravi instancu bez inicijalizacije GUI-ja
	 */
	public static Object getGUIBuilderInstance() {
		// Uses the Boolean constructor, so no layout, listeners or layer are set up.
		return new PzDialogKnjigaIzdatihRacuna(Boolean.FALSE);
	}
	
	/**
	 * Ne koristiti ovaj konstruktor
	 */
	public PzDialogKnjigaIzdatihRacuna(Boolean initGUI) {
		
	}
}
