/*
 * Shows per-partner totals of invoiced, paid and outstanding amounts in a table, with three
 * summary fields and a print action. shouldBeShown opens PzDialogPregledPrometaUplata to get a
 * criterion string and splits it into query, currency code and currency name. It then runs the
 * native query on a SwingWorker as an EclipseLink scrollable cursor. On the event thread, done()
 * loads the table from that cursor and recalculates the summary fields. The print action passes
 * the loaded table rows and the company entity to a Jasper report, labelled with the chosen
 * currency name.
 */
package rs.evvinor.analitike.gui.analize.komitenti;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogPregled extends PzDialog {

	private static final long serialVersionUID = 1L;

	private PzPanel mainPanel;

	private JToolBar toolbar;

	private JPanel pnlFields;

	private PzCalculatedField dfDug;

	private PzCalculatedField dfPlaceno;

	private PzCalculatedField dfFakturaisano;

	private JLabel lblDug;

	private JLabel lblPlaceno;

	private JLabel lblFakturisano;

	private PzScrollableTable tabela;

	private JScrollPane scrollPane;

	private PzToolBarIcon icnStampa;

	/**
	 * Holds the result of the last query; it is closed at the start of the next background run and
	 * read by done() to fill the table.
	 */
	private ScrollableCursor cursor = null;

	private String kriterijum;

	private PzStatusBar statusBar;

	private final JLabel jlStatusBar = new JLabel();

	private final JLabel brDok = new JLabel();

	/**
	 * Filled by shouldBeShown and read by both the background query and the print action; index 1
	 * is empty when amounts stay in the domestic currency.
	 */
	private String[] krit;

	public PzDialogPregled(JFrame frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			this.setTitle("Pregled prometa/uplata");
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				this.getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setPreferredSize(new Dimension(79, 124));
				// Only rows 1 and 2, which hold the table, take extra height, so resizing grows
				// the table while the toolbar and the totals row keep their sizes.
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.0 };
				mainPanelLayout.rowHeights = new int[] { 88, 7, 179, 7 };
				mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				mainPanel.setLayout(mainPanelLayout);
				{
					toolbar = new JToolBar();
					mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					toolbar.setLayout(toolbarLayout);
					toolbar.setOpaque(false);
					{
						icnStampa = new PzToolBarIcon();
						toolbar.add(icnStampa);
						icnStampa.setText("Štampa(Alt+S)");
						icnStampa.setIcon(new ImageIcon(getClass().getClassLoader()
								.getResource("rs/evvinor/analitike/resource/img/printer_view.png")));
						icnStampa.setActionCommand("listanje");
						icnStampa.addActionListener(this);
						icnStampa.setShortcut("Alt+S");
					}
				}
				{
					scrollPane = new JScrollPane();
					// Spans rows 1 and 2 (gridheight 2) across all four columns, so the table owns
					// both rows that carry vertical weight.
					mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
					{
						tabela = new PzScrollableTable();
						scrollPane.setViewportView(tabela);
					}
				}
				{
					pnlFields = new PzPanel();
					GridBagLayout pnlFieldsLayout = new GridBagLayout();
					mainPanel.add(pnlFields, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlFieldsLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
					pnlFieldsLayout.rowHeights = new int[] { 10, 25, 25, 25, 7 };
					pnlFieldsLayout.columnWeights = new double[] { 0.0, 0.0, 0.1, 0.1 };
					pnlFieldsLayout.columnWidths = new int[] { 82, 136, 7, 7 };
					pnlFields.setLayout(pnlFieldsLayout);

					lblFakturisano = new JLabel();
					pnlFields.add(lblFakturisano, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
					lblFakturisano.setText("Fakturisano");
				}
				{
					lblPlaceno = new JLabel();
					pnlFields.add(lblPlaceno, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
					lblPlaceno.setText("Plaćeno");
				}
				{
					lblDug = new JLabel();
					pnlFields.add(lblDug,
							new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
					lblDug.setText("Dug");
				}
				{
					// The expressions $2$, $3$ and $4$ match the zero-based positions of
					// "Fakturisano", "Plaćeno" and "Dug" in getColumnNames; their values are
					// refreshed by calculateFields after each load.
					dfFakturaisano = tabela.createExpresionField("$2$");
					pnlFields.add(dfFakturaisano, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					dfFakturaisano.setFocusable(false);
					dfFakturaisano.setEditable(false);
				}
				{
					dfPlaceno = tabela.createExpresionField("$3$");
					pnlFields.add(dfPlaceno, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					dfPlaceno.setFocusable(false);
					dfPlaceno.setEditable(false);
				}
				{
					dfDug = tabela.createExpresionField("$4$");
					pnlFields.add(dfDug,
							new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					dfDug.setFocusable(false);
					dfDug.setEditable(false);
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);

				statusBar.add(jlStatusBar);
				jlStatusBar.setText("  Broj stavki");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			pack();
			// The fixed size set after pack replaces the packed size, and the minimum stops the
			// user shrinking the dialog below 745x507.
			this.setSize(745, 507);
			this.setMinimumSize(new Dimension(745, 507));
			// Runs after every component exists, so resource values for this class can reach the
			// components it builds.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		// Only the print icon registers this dialog as its listener, with the command "listanje".
		if (actionCommand.equals("listanje")) {
			try {
				String fname = "";
				fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prometa.kupaca.sve.jasper";
				Vector<PzEntity> data = new Vector<PzEntity>();
				data.add(PzFirma.getFirma());
				Date today = PzDateUtility.getCurrentDate();
				// The report rows come from the table as currently loaded, and the vector carries
				// the company entity.
				PzTableDataSource ds = new PzTableDataSource(tabela, data);
				// krit[2] is the display name of the currency, which is "Dinar" when no foreign
				// currency was chosen.
				String valuta = "Vrednosti su izražene u valuti: " + krit[2];
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("title", "PREGLED OBAVEZA I UPLATA KUPACA");
				params.put("datum", today);
				params.put("reklama", "");
				params.put("valuta", valuta);
				data.add(PzFirma.getFirma());
				PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource(fname), params,
						"PREGLED OBAVEZA I UPLATA KUPACA");
			} catch (Exception e1) {
				// Report failures are shown by the handler and leave this dialog open.
				PzMysqlExceptionHandler.handle(this, e1);
			}
		}
	}

	@Override
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		kriterijum = null;
		// Blocks on the modal criteria dialog; null means it closed without Potvrdi, and returning
		// false keeps this dialog from showing.
		kriterijum = PzDialogPregledPrometaUplata.getKriterijum(this);
		if (kriterijum == null)
			return false;
		// criterion format: "<native query>|<currency code>|<currency name>"
		krit = kriterijum.split("\\|", 3);
		this.setTitle("Promet kupaca ");
		// The worker captures this entity manager, and done() closes it in its finally block after
		// the cursor has been read.
		final EntityManager em = PzEntityManager.getEm();
		PzWorkerDialog.showStatus("Molim, sačekajte...", this);
		SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
			@Override
			protected Object doInBackground() throws Exception {
				// A transaction surrounds closing the old cursor and opening the new one, and it
				// is committed before the worker returns.
				em.getTransaction().begin();

				if (cursor != null) {
					cursor.close();
				}
				Query q = null;
				q = em.createNativeQuery(krit[0]);
				// Parameter 1 is bound only when a currency code is present, because only then
				// does the query text contain ?1 and the rate join.
				if (!krit[1].equals("")) {
					q.setParameter(1, krit[1]);
				}

				// With this hint, getSingleResult returns a ScrollableCursor over all rows rather
				// than a single row.
				q.setHint("eclipselink.cursor.scrollable", "True");
				cursor = (ScrollableCursor) q.getSingleResult();
				System.out.println("Kursor je nasao faktura" + cursor.size());
				brDok.setText(cursor.size() + "");

				em.getTransaction().commit();
				return null;
			}

			@Override
			protected void done() {
				try {
					get();
					// shouldBeShown has already returned true, so an empty result is reported here
					// and the dialog is disposed instead of showing an empty table.
					if (cursor.size() == 0) {
						JOptionPane.showMessageDialog(getParent(), "Nema podataka za prikazivanje", "Informacija",
								JOptionPane.INFORMATION_MESSAGE);
						PzWorkerDialog.hideStatus();
						dispose();
						return;
					}
					// The table reads its rows through the cursor with these headers;
					// calculateFields then updates the three summary fields.
					tabela.read(cursor, getColumnNames());
					tabela.calculateFields();
				} catch (Exception e) {
					PzMysqlExceptionHandler.handle(PzDialogPregled.this, e);
					PzWorkerDialog.hideStatus();
				} finally {
					// This runs on every path, including the early return for an empty result, so
					// the entity manager is closed and the status window hidden each time.
					em.close();
					PzWorkerDialog.hideStatus();
				}
			}
		};
		worker.execute();
		return true;
	}

	/**
	 * The five headers follow the query's select order: code, name, invoiced, paid, outstanding.
	 */
	private String[] getColumnNames() {
		return new String[] { "Šifra", "Naziv", "Fakturisano", "Plaćeno", "Dug" };
	}
}
