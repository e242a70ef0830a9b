/*
 * Shows the components of one article in a table and lets the user add or delete them. The
 * constructor reads the article from the session parameter "artikal", builds the dialog with
 * initGUI and then calls refresh. Each toolbar button sends its action command to actionPerformed.
 * "dodavanje" passes the table and the article to DodavanjeKomponente through the session and
 * opens it. "brisanje" removes the selected row inside a database transaction. After either
 * action, refresh re-renders the third column and shows the row count in the status bar.
 */
package rs.evvinor.analitike.gui.artikli.garniture.SastavGarniture;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalgarnitura;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.renderers.PzDoubleCellRenderer;

public class SastavGarniture extends PzDialog {

	private static final long serialVersionUID = 2020718806330562548L;
	private JToolBar toolbar;
	private PzToolBarIcon icnDodavanje;
	private PzTable tabelaArtikli;
	private JScrollPane scrollPane;
	private PzPanel pnlGlavni;
	private PzToolBarIcon icnBrisiGarnituru;
	/**
	 * Must be set before initGUI runs, because the title and the table rows both come from this
	 * article.
	 */
	private Artikal garnitura;

	@Override
	public void actionPerformed(ActionEvent e) {

		// The cast expects the source to be a PzButton; both toolbar icons register this dialog as
		// their listener, and the table's Enter key goes through icnDodavanje.doClick, so the
		// source is still an icon.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		// A fresh EntityManager is taken for every action and closed in the finally block, even in
		// the add branch, which never uses it.
		EntityManager em = PzEntityManager.getEm();
		try {
			if (actionCommand.equals("dodavanje")) {
				getSession().putParameter("tabela", tabelaArtikli);
				getSession().putParameter("artikal", garnitura);
				showDialog(DodavanjeKomponente.class);
				refresh();

			} else if (actionCommand.equals("brisanje") && tabelaArtikli.getRowCount() != 0) {
				em.getTransaction().begin();
				tabelaArtikli.removeSelectedEntity(true, em);
				em.getTransaction().commit();
				// Reached only after the database commit succeeds; if the commit throws, control
				// jumps to the catch and the table-side removal is skipped.
				tabelaArtikli.commitRemove();
				refresh();
			}

		} catch (Exception e1) {
			// Checking isActive is needed because the exception may come from the add branch or
			// from before begin, where no transaction exists to roll back.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}

			PzMysqlExceptionHandler.handle(this, e1);

		} finally {
			em.close();
		}

	}

	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();

	public SastavGarniture(PzDialog dialog) {
		super(dialog);
		// Reading the parameter before initGUI is required, since initGUI dereferences garnitura
		// for the title and the table model.
		garnitura = (Artikal) getSession().getParameter("artikal");
		initGUI();
		refresh();

	}

	private void initGUI() {

		try {

			{
				BorderLayout thisLayout = new BorderLayout();
				this.getContentPane().setLayout(thisLayout);
				this.setTitle("SASTAV GARNITURE: [ " + garnitura.getSfrProizvod() + " ] " + garnitura.getNaziv());
			}

			pnlGlavni = new PzPanel();
			pnlGlavni.setPaintGradient(true);
			{
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);

				{
					{
						// Row 0 has weight 0 and holds the toolbar; rows 1 to 3 share the extra
						// height between them and hold the scroll pane.
						pnlGlavniLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
						pnlGlavniLayout.rowHeights = new int[] { 100, 7, 7, 7 };
						pnlGlavniLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
						pnlGlavniLayout.columnWidths = new int[] { 7, 7, 7, 7 };

						pnlGlavni.setLayout(pnlGlavniLayout);
					}
					{
						scrollPane = new JScrollPane();

						// The scroll pane spans all four columns and rows 1 to 3, below the
						// toolbar in row 0.
						pnlGlavni.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
						{
							tabelaArtikli = new PzTable(garnitura.getDeloviGarniture(), Artikalgarnitura.class);
							scrollPane.setViewportView(tabelaArtikli);
							// Pressing Enter in the table acts like clicking the add button.
							tabelaArtikli.setEnterAction(new AbstractAction() {
								@Override
								public void actionPerformed(ActionEvent e) {
									icnDodavanje.doClick();
								}
							});

							if (tabelaArtikli.getColumnCount() > 0) {
								tabelaArtikli.getColumn(2).setCellRenderer(
										new PzDoubleCellRenderer(PzFormatFactory.getGarKoefUgradnjeFormat()));
							}

						}
					}
					{
						toolbar = new JToolBar();
						pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						{
							FlowLayout toolbarLayout = new FlowLayout();
							toolbarLayout.setAlignment(FlowLayout.LEFT);
							toolbarLayout.setHgap(10);
							toolbar.setLayout(toolbarLayout);
							toolbar.setOpaque(false);
							{
								icnDodavanje = new PzToolBarIcon();
								toolbar.add(icnDodavanje);
								icnDodavanje.setText("Dodavanje|(INS)");
								icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader()
										.getResource("rs/evvinor/analitike/resource/img/product_add.png")));
								icnDodavanje.setActionCommand("dodavanje");
								icnDodavanje.addActionListener(this);
								icnDodavanje.setShortcut("INSERT");
							}
							{
								icnBrisiGarnituru = new PzToolBarIcon();
								toolbar.add(icnBrisiGarnituru);
								icnBrisiGarnituru.setText("Brisanje|(Del)");
								icnBrisiGarnituru.setIcon(new ImageIcon(getClass().getClassLoader()
										.getResource("rs/evvinor/analitike/resource/img/product_delete.png")));
								icnBrisiGarnituru.setActionCommand("brisanje");
								icnBrisiGarnituru.addActionListener(this);
								icnBrisiGarnituru.setShortcut("Delete");
							}
						}
					}
				}
			}

			{
				statusBar = new PzStatusBar();
				this.getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("  Broj artikala");

				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}

			this.pack();
			// setSize after pack replaces the packed size, and the minimum is the same 688 by 557,
			// so the dialog cannot shrink below its opening size.
			this.setSize(688, 557);
			this.setMinimumSize(new Dimension(688, 557));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void refresh() {
		// Deferred to the event thread, so it runs after the current event is handled, for example
		// after the add dialog has returned.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// Applies the same column 2 renderer that initGUI sets.
				if (tabelaArtikli.getColumnCount() > 0) {
					tabelaArtikli.getColumn(2).setCellRenderer(
							new PzDoubleCellRenderer(PzFormatFactory.getGarKoefUgradnjeFormat()));
				}
				// Shows the plain row count, for example 3 rows give "3".
				brDok.setText(tabelaArtikli.getRowCount() + "");

			}
		});

	}

	public static Object getGUIBuilderInstance() {
		return new SastavGarniture(Boolean.FALSE);
	}

	/**
	 * The argument is ignored and neither super(dialog) nor initGUI is called, so garnitura, the
	 * table and the toolbar stay null.
	 */
	public SastavGarniture(Boolean initGUI) {
	}
}
