/*
 * Lets the user choose one Kalkulacija of the session's komitent and hands it to the parent
 * PzDialogVratiUPripremu through refreshField. Only rows with arhiviran 1, storno 0, tip
 * PRIJEMNICA_REPRO and a dokument with proknjizen 0 are offered. The constructor reads the
 * komitent from the session, and initGUI builds a toolbar, a table loaded once, and a status bar.
 * F2 opens a report for the selected row, and Enter confirms the choice and closes the dialog.
 */
package rs.evvinor.proizvodnja.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.proizvodnja.gui.korekcije.PzDialogVratiUPripremu;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class UzmiDokument extends PzDialog {

	private PzPanel mainPanel;
	private JToolBar toolbar;
	private PzTable tblTabela;
	private JScrollPane scrollPane;
	private PzToolBarIcon btnSlika;
	/**
	 * Read once from the session in the constructor; a null value fails at the query parameter
	 * inside initGUI and goes to the exception handler.
	 */
	private final Komitent komitent;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	protected Kalkulacija selektovanaKalkulacija;

	public UzmiDokument(PzDialog dialog) {
		super(dialog);
		this.komitent = (Komitent) getSession().getParameter("komitent");
		initGUI();
	}

	private void initGUI() {
		try {
			final BorderLayout bLayout = new BorderLayout();
			setLayout(bLayout);

			setTitle("Izaberite prijemnicu za vraćanje u pripremu");

			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			GridBagLayout mainPanelLayout = new GridBagLayout();

			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanelLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
			mainPanelLayout.rowHeights = new int[] { 7, 7, 7, 7 };
			mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
			mainPanel.setLayout(mainPanelLayout);
			{
				toolbar = new JToolBar();
				mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0,
						0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setLayout(toolbarLayout);
				toolbar.setOpaque(false);

				{
					btnSlika = new PzToolBarIcon();
					toolbar.add(btnSlika);
					btnSlika.setText("Slika|dokumenta|(F2)");
					btnSlika.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource(
									"rs/evvinor/proizvodnja/resource/img/presentation.png")));
					btnSlika.setActionCommand("slika");
					btnSlika.addActionListener(this);
					btnSlika.setShortcut("F2");
				}
			}
			{
				scrollPane = new JScrollPane();
				mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3,
						0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0, 0));
				{
					tblTabela = new PzTable();
					scrollPane.setViewportView(tblTabela);
					// Maps each Kalkulacija to five columns in the order of getColumnNames; the
					// second and third columns both come from getIznos.
					tblTabela.setFilter(new PzEntityFilter() {

						@Override
						public Object[] getValues(PzEntity entity) {
							Kalkulacija dok = (Kalkulacija) entity;
							return new Object[] { dok.getOznDokumenta(),
									dok.getIznos(), dok.getIznos(),
									dok.getDatum(), dok.getDatValute() };
						}

						@Override
						public String[] getColumnNames() {
							return new String[] { "Oznaka dokumenta",
									"Iznos dokumenta", "Dug po dokumentu",
									"Datum dokumenta", "Datum valute" };
						}
					});

					EntityManager em = PzEntityManager.getEm();
					try {
					Query q = null;

					System.out.println("Komitent je: " + komitent);

					// The komitent code is bound as a parameter, while the type value is
					// concatenated into the JPQL text from TipDokumentConfig.
					q = em
							.createQuery("SELECT k FROM Kalkulacija k where k.arhiviran=1 and k.dokument.proknjizen=0 and k.komitent.sfrKomitent=:sifra and k.storno=0 AND k.tip='"
									+ TipDokumentConfig.get().PRIJEMNICA_REPRO
									+ "'");

					q.setParameter("sifra", komitent.getSfrKomitent());
					Vector<PzEntity> data = (Vector<PzEntity>) q
							.getResultList();
					System.out.println("Nasao je kalkulacija: " + data.size());
					tblTabela.setData(data, Kalkulacija.class);

					} finally {
					// The entity manager is closed even when the query fails, before the exception
					// reaches the outer handler.
					em.close();
					}

					tblTabela.getTableHeader().setFocusable(false);
					tblTabela.requestFocusInWindow();

					// Selects the first row when there is one, so Enter works immediately without
					// a click.
					if (tblTabela.getDataSize() > 0) {
						tblTabela.setRowSelectionInterval(0, 0);
					}

				}
				// Does nothing on an empty table. The parent is cast to PzDialogVratiUPripremu, so
				// this dialog has to be opened from one, and any failure goes to the handler.
				tblTabela.setEnterAction(new AbstractAction() {

					public void actionPerformed(ActionEvent e) {

						if (tblTabela.getDataSize() > 0) {

							EntityManager em = PzEntityManager.getEm();
							try {
								selektovanaKalkulacija = (Kalkulacija) tblTabela
										.getSelectedEntity();

								((PzDialogVratiUPripremu) UzmiDokument.this.getParent()).refreshField(selektovanaKalkulacija);
								UzmiDokument.this.dispose();
							} catch (Exception ex) {

								PzMysqlExceptionHandler.handle(null, ex);
								if (em.getTransaction().isActive()) {
									em.getTransaction().rollback();
								}
							} finally {
								em.close();
							}
						}
					}
				});
			}
			{
				statusBar = new PzStatusBar();
				this.getContentPane().add(statusBar, BorderLayout.SOUTH);
				this.statusBar.add(jlStatusBar);
				jlStatusBar.setText(" Broj stavki");
				statusBar.add(this.brDok);
				this.brDok.setFocusable(false);
				this.brDok.setOpaque(false);
			}
			// pack resizes the window to its preferred size afterwards, while the minimum of 800
			// by 450 still limits it.
			this.setSize(800, 450);
			setMinimumSize(new Dimension(800, 450));
			pack();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(null, e);
		}
	}

	/**
	 * Only the "slika" command from btnSlika is handled; any other command is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		if (actionCommand.equals("slika")) {
			showReport();
		}
	}

	/**
	 * Does nothing without a selection, and report errors go to the exception handler instead of
	 * propagating.
	 */
	public void showReport() {
		try {
			if (tblTabela.getSelectedEntity() != null) {
				Kalkulacija k = (Kalkulacija) tblTabela.getSelectedEntity();

				PzReportManager.createAndShowReport(this, k);

			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

}
