/*
 * Lists the documents of one type (TREBOVANJE, TREBOVANJE_SASTAVNICE or PREDAJNICA) that are still
 * in preparation for the logged-in user, and lets the user add, edit or delete them. A constructor
 * picks the document type, table id and dialog id from its parameter string. initGUI then builds
 * the toolbar, scroll pane and status bar, and postInit loads the table and wires the Enter key.
 * Add and edit pass their state to PzDialogIzrada only through session parameters, so the keys
 * "update", "trebovanje", "tabela", "tipDokumenta" and "gradjevinarstvo" must stay in step with
 * that dialog. The static getTrebovanjeUPripermi reuses the dialog as a modal picker that returns
 * the chosen row.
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PZDBF;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.proizvodnja.PzExtensionLoader;
import rs.evvinor.proizvodnja.gui.trebovanje.PzDialogIzrada;
import rs.evvinor.proizvodnja.util.ProizvodnjaGradientUtil;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogTrebovanje extends PzDialog {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Carries the row picked with Enter out to getTrebovanjeUPripermi after the modal dialog
	 * closes. Being static, it is shared by all instances, so it is cleared straight after it is
	 * read.
	 */
	protected static Opstidokument selected;
	private JToolBar toolbar;
	private PzToolBarIcon icnBrisanje;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnDodavanje;
	private JScrollPane scrollPane;
	private PzTable table;
	private PzPanel mainPanel;
	private PzComponentGroup kIcnGroup;
	private PzComponentGroup fIcnGroup;
	/**
	 * The row being deleted; it is set from the selection on each delete command, and a null value
	 * ends the command.
	 */
	private Opstidokument trebovanjeBrisanje;
	private String parameter;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	/**
	 * Only the PzDialog-only constructor sets this, from the session; when it is true, postInit
	 * loads rows filtered by the session's radninalog instead of using PZDBF.
	 */
	private boolean izradaGradjevinarstvo = false;
	private String tipDokumenta;
	private String tableID;

	public PzDialogTrebovanje(JFrame frame) {
		super(frame);
		parameter = "trebovanje";
		tipDokumenta = "TREBOVANJE";
		initGUI();
	}

	public PzDialogTrebovanje(PzDialog dialog) {
		super(dialog);
		parameter = "trebovanje";
		// A missing session value falls back to false; a stored value that is not a Boolean fails
		// at this cast.
		izradaGradjevinarstvo = (Boolean) (getSession()
				.getParameter("gradjevinarstvo") != null ? getSession()
				.getParameter("gradjevinarstvo") : false);
		tipDokumenta = "TREBOVANJE";
		tableID = "TABLE_TREBOVANJE";
		setId("TREBOVANJE");
		initGUI();
		postInit();
	}

	/**
	 * Matching is case-sensitive here: "trebovanje_sastavnice" gives TREBOVANJE_SASTAVNICE and
	 * "predajnica" gives PREDAJNICA. Any other value, including "Predajnica", stays TREBOVANJE,
	 * and a null parameter throws at equals.
	 */
	public PzDialogTrebovanje(JFrame frame, String parameter) {
		super(frame);

		this.parameter = parameter;
		tipDokumenta = "TREBOVANJE";
		if (parameter.equals("trebovanje_sastavnice")) {
			tipDokumenta = "TREBOVANJE_SASTAVNICE";
		} else if (parameter.equals("predajnica")) {
			tipDokumenta = "PREDAJNICA";

		}
		tableID = "TABLE_TREBOVANJE";
		setId("TREBOVANJE");
		if (tipDokumenta.equals("TREBOVANJE_SASTAVNICE")) {
			tableID = "TABLE_TREBOVANJE_SASTAVNICE";
			setId("TREBOVANJE_SASTAVNICE");
		} else if (tipDokumenta.equals("PREDAJNICA")) {
			tableID = "TABLE_PREDAJNICA";
			setId("PREDAJNICA");
		}

		initGUI();
		postInit();
	}

	/**
	 * Same mapping as the JFrame variant, but equalsIgnoreCase is used, so "Predajnica" also
	 * selects PREDAJNICA.
	 */
	public PzDialogTrebovanje(PzDialog parent, String parameter) {
		super(parent);

		this.parameter = parameter;
		tipDokumenta = "TREBOVANJE";
		tableID = "TABLE_TREBOVANJE";
		setId("TREBOVANJE");
		if (parameter.equalsIgnoreCase("trebovanje_sastavnice")) {
			tipDokumenta = "TREBOVANJE_SASTAVNICE";
			tableID = "TABLE_TREBOVANJE_SASTAVNICE";
			setId("TREBOVANJE_SASTAVNICE");
		} else if (parameter.equalsIgnoreCase("predajnica")) {
			tipDokumenta = "PREDAJNICA";
			tableID = "TABLE_PREDAJNICA";
			setId("PREDAJNICA");
		}
		initGUI();
		postInit();
	}

	/**
	 * Must run after initGUI, because it uses fIcnGroup and scrollPane from there. The parameter
	 * has to match one of the three branches, since table is only assigned inside them and is used
	 * right after.
	 */
	private void postInit() {
		if (parameter.equalsIgnoreCase("Trebovanje")) {
			fIcnGroup.hideAll();
			if (izradaGradjevinarstvo) {
				EntityManager em = PzEntityManager.getEm();
				// JPQL keeps only the logged user's rows with arhiviran 0, storno 0, tip
				// TREBOVANJE and the radninalog taken from the session.
				Query query = em
						.createQuery("select d from Opstidokument d where d.userKraj = :user "
								+ "and d.arhiviran=:arhiviran "
								+ "and d.storno = :storno "
								+ "and d.tip=:tip "
								+ "and d.radninalog=:radninalog");

				query.setParameter("user",
						PzExtensionLoader.getLoggedUser());
				query.setParameter("storno", 0);
				query.setParameter("arhiviran", 0);
				query.setParameter("tip", "TREBOVANJE");
				query.setParameter("radninalog",
						getSession().getParameter("radninalog"));

				// The entity manager is closed as soon as the list is read, so the table holds
				// detached entities.
				Vector<PzEntity> v = (Vector<PzEntity>) query.getResultList();
				em.close();
				table = new PzTable(v, Opstidokument.class);
			} else {

				table = new PzTable(PZDBF.getDokumenti(
						PzExtensionLoader.getLoggedUser(), "Opstidokument",
						0, 0, "TREBOVANJE"), Opstidokument.class);
			}
		} else if (parameter.equalsIgnoreCase("trebovanje_sastavnice")) {
			fIcnGroup.hideAll();
			table = new PzTable(PZDBF.getDokumenti(
					PzExtensionLoader.getLoggedUser(), "Opstidokument", 0, 0,
					"TREBOVANJE_SASTAVNICE"), Opstidokument.class);
		} else if (parameter.equalsIgnoreCase("predajnica")) {
			fIcnGroup.hideAll();
			table = new PzTable(PZDBF.getDokumenti(
					PzExtensionLoader.getLoggedUser(), "Opstidokument", 0, 0,
					"PREDAJNICA"), Opstidokument.class);
		}

		// Enter opens the same edit dialog as F3, but unlike F3 it does not copy radninalog or
		// tabelaTreb into the session.
		table.setEnterAction(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (table.getSelectedRow() != -1) {
					getSession().putParameter("update", true);
					getSession().putParameter("trebovanje",
							table.getSelectedEntity());
					getSession().putParameter("tabela", table);
					getSession().putParameter("tipDokumenta", tipDokumenta);
					getSession()
							.putParameter("gradjevinarstvo",
									izradaGradjevinarstvo);
					showDialog(PzDialogIzrada.class);
				}
			}
		});
		scrollPane.setViewportView(table);
		// Shows the row count in the status bar once the table is in place.
		refresh();

	}

	/**
	 * The label update is posted to the event thread with invokeLater, so it runs after the
	 * current event and reads the table's size at that moment.
	 */
	private void refresh() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				brDok.setText(Integer.toString(table.getDataSize()));
			}
		});

	}

	private void initGUI() {
		try {

			mainPanel = new PzPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();

			getContentPane().add(mainPanel, BorderLayout.CENTER);
			// Row 0 holds the toolbar at a fixed 104 px with no weight. Rows 1 to 3 share the
			// spare height and hold the scroll pane, which spans all four columns.
			mainPanelLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
			mainPanelLayout.rowHeights = new int[] { 104, 7, 7, 7 };
			mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
			mainPanel.setLayout(mainPanelLayout);
			{
				scrollPane = new JScrollPane();
				mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3,
						0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						new Insets(10, 10, 10, 10), 0, 0));
			}
			{
				toolbar = new JToolBar();
				mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0,
						0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				kIcnGroup = new PzComponentGroup();
				fIcnGroup = new PzComponentGroup();
				toolbar.setOpaque(false);

				{
					icnDodavanje = new PzToolBarIcon();
					kIcnGroup.add(icnDodavanje);
					toolbar.add(icnDodavanje);
					icnDodavanje.setText("Novo|trebovanje|(Insert)");
					if (parameter.equalsIgnoreCase("predajnica")) {
						icnDodavanje.setText("Nova|predajnica|(Insert)");
					}
					icnDodavanje
							.setIcon(new ImageIcon(
									getClass()
											.getClassLoader()
											.getResource(
													"rs/evvinor/proizvodnja/resource/img/document_add.png")));
					// Each icon reports to this dialog's actionPerformed, which branches on the
					// action command set next.
					icnDodavanje.addActionListener(this);
					icnDodavanje.setActionCommand("insert_trebovanje");
					icnDodavanje.setShortcut("insert");
				}
				{
					icnIzmena = new PzToolBarIcon();
					kIcnGroup.add(icnIzmena);
					toolbar.add(icnIzmena);
					icnIzmena.setText("Izmena|trebovanja|(F3)");
					if (parameter.equalsIgnoreCase("predajnica")) {
						icnIzmena.setText("Izmena|predajnice|(F3)");
					}
					icnIzmena
							.setIcon(new ImageIcon(
									getClass()
											.getClassLoader()
											.getResource(
													"rs/evvinor/proizvodnja/resource/img/document_edit.png")));
					icnIzmena.setActionCommand("update_trebovanje");
					icnIzmena.addActionListener(this);
					icnIzmena.setShortcut("f3");
				}
				{
					icnBrisanje = new PzToolBarIcon();
					kIcnGroup.add(icnBrisanje);
					toolbar.add(icnBrisanje);
					icnBrisanje.setText("Brisanje|trebovanja|(Delete)");
					if (parameter.equalsIgnoreCase("predajnica")) {
						icnBrisanje.setText("Brisanje|predajnice|(Delete)");
					}
					icnBrisanje
							.setIcon(new ImageIcon(
									getClass()
											.getClassLoader()
											.getResource(
													"rs/evvinor/proizvodnja/resource/img/document_delete.png")));
					icnBrisanje.addActionListener(this);
					icnBrisanje.setActionCommand("delete_trebovanje");
					icnBrisanje.setShortcut("delete");

				}
			}
			{
				statusBar = new PzStatusBar();
				this.getContentPane().add(statusBar, BorderLayout.SOUTH);
				this.statusBar.add(jlStatusBar);
				jlStatusBar.setText("  Broj dokumenata");
				statusBar.add(this.brDok);
				this.brDok.setFocusable(false);
				this.brDok.setOpaque(false);

			}
			this.setSize(1000, 600);
			setMinimumSize(new Dimension(800, 600));
			setTitle("Trebovanja u pripremi");
			if (parameter.equalsIgnoreCase("predajnica")) {
				setTitle("Predajnice u pripremi");
			}
		} catch (Exception e) {
			// Any exception while the components are built goes to the shared handler rather than
			// escaping the constructor.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// All three registered listeners are PzToolBarIcon instances, which this cast relies on.
		String actionCommand = ((PzToolBarIcon) e.getSource())
				.getActionCommand();
		if (actionCommand.equals("insert_trebovanje")) {

			getSession().putParameter("update", false);
			getSession().putParameter("tabela", table);
			getSession().putParameter("tipDokumenta", tipDokumenta);
			getSession().putParameter("gradjevinarstvo", izradaGradjevinarstvo);
			// For this mode, the session's tabelaTrebovanja is republished under the key
			// tabelaTreb, and radninalog is written back under its own key.
			if (izradaGradjevinarstvo) {
				getSession().putParameter(
						"radninalog",
						getSession().getParameter(
								"radninalog"));
				getSession().putParameter(
						"tabelaTreb",
						getSession().getParameter("tabelaTrebovanja"));
			}
			showDialog(PzDialogIzrada.class);

		} else if (actionCommand.equals("update_trebovanje")) {
			// With no selection, the command returns early and skips the table reload at the end.
			if (table.getSelectedRow() == -1) { // ako nemamo nista selektovano
												// ne radimo nista

				return;
			}
			getSession().putParameter("update", true);
			getSession().putParameter("trebovanje", table.getSelectedEntity());
			getSession().putParameter("tabela", table);
			getSession().putParameter("gradjevinarstvo", izradaGradjevinarstvo);
			if (izradaGradjevinarstvo) {
				getSession().putParameter(
						"radninalog",
						getSession().getParameter(
								"radninalog"));
				getSession().putParameter(
						"tabelaTreb",
						getSession().getParameter("tabelaTrebovanja"));

			}
			getSession().putParameter("tipDokumenta", tipDokumenta);
			showDialog(PzDialogIzrada.class);
		} else if (actionCommand.equals("delete_trebovanje")) {
			trebovanjeBrisanje = (Opstidokument) table.getSelectedEntity();
			if (trebovanjeBrisanje == null) {
				return;
			}
			// Only YES_OPTION, the confirmation, goes on to delete.
			int rez = PzSwingUtility.daNeDijalog(
					SwingUtilities.getRoot(null),
					"Da li ste sigurni?", "Brisanje", null, false);
			if (rez != JOptionPane.YES_OPTION) { // brisanje nije potvrdjeno
				return;
			}
			// em.find loads a managed copy in this entity manager, because JPA remove rejects a
			// detached instance such as the table's row.
			EntityManager em = PzEntityManager.getEm();
			try {
				em.getTransaction().begin();
				em.remove(em.find(Opstidokument.class,
						trebovanjeBrisanje.getIdDok()));

				em.getTransaction().commit();
				// After a successful commit, only the selected row is removed locally; the return
				// skips the full refreshData below.
				table.removeSelectedEntity(false, false);
				refresh();
				return;
			} catch (Exception e1) {
				// Rollback is attempted only while the transaction is still active, since a failed
				// commit may already have ended it.
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}

				PzMysqlExceptionHandler.handle(this, e1);
			} finally {
				em.close();
			}
		}
		// Reached after insert, after an update with a selection, and after a failed delete. Here
		// the table is reloaded and the count label is reset once showDialog has returned.
		table.refreshData();
		refresh();

	}

	// ISKORISCENO ZA GUI BUILDER
	public static Object getGUIBuilderInstance() {
		// Builds an instance through the Boolean constructor, which skips initGUI, so no
		// components exist on it.
		return new PzDialogTrebovanje((Boolean) false);
	}

	// ISKORISCENO ZA GUI BUILDER
	public PzDialogTrebovanje(Boolean initGUI) {
	}

	/**
	 * Drops the selected row from the table's data, without a database change.
	 */
	public void finish() {

		table.removeSelectedEntity(false, false);
	}

	/**
	 * Replaces the Enter action set in postInit: Enter now stores the selected row in the static
	 * selected field and disposes the dialog. Because the dialog is modal, setVisible blocks until
	 * then. For example, picking row 3 and pressing Enter returns that Opstidokument, while
	 * closing the window any other way returns null.
	 */
	public static Opstidokument getTrebovanjeUPripermi(PzDialog parent,
			String parameter) {
		final PzDialogTrebovanje dlg = new PzDialogTrebovanje(parent, parameter);
		if (!dlg.shouldBeShown()) {
			return null;
		}
		dlg.table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selected = (Opstidokument) dlg.table.getSelectedEntity();
				dlg.dispose();
			}
		});

		dlg.restoreSize();
		dlg.setModal(true);
		dlg.setVisible(true);
		Opstidokument res = selected;
		selected = null;
		return res;
	}

	/**
	 * Takes the gradient from the session if one is stored, otherwise the production default; it
	 * always returns true.
	 */
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) getSession().getParameter(
					"gradient"));
		} else {
			mainPanel.setGradient(ProizvodnjaGradientUtil.PROIZVODNJA_GRADIENT);
		}
		return true;
	}

}
