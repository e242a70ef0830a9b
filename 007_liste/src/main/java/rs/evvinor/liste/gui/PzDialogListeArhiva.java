/*
 * Swing dialog for searching archived lists (Lista rows with arhiviran=1) by type, date range and
 * an optional list number. Each constructor builds the widgets and then fills the type combo. The
 * Traži button runs the query and fills the table, and the status bar shows the hit count. Typing
 * a list number disables both date fields, and the query then uses fixed default dates instead.
 * The toolbar button or F2 hands the selected row to the Arhiviranje dialog through the session,
 * with the "arhiva" flag set only while that dialog is shown.
 */
package rs.evvinor.liste.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.JXStatusBar;

import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.liste.gui.izrada.Arhiviranje;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzIntegerField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogListeArhiva extends PzDialog {
	private static final long serialVersionUID = 1448469294084323367L;

	private final PzPanel contentPanel = new PzPanel();
	private PzToolBar toolbar;
	private PzPanel pnlPretraga;
	private PzPanel pnlTabela;
	private JXStatusBar statusBar;
	private PzButton icnStampanje;
	private JLabel lblTipListe;
	private JComboBox cbTip;
	private JLabel lblDatumOd;
	private PzDateField datOd;
	private JLabel lblDatumDo;
	private PzDateField datDo;
	private PzButton btnTrazi;
	private JScrollPane scrPane;
	private JLabel lbl1;
	private JLabel lblBrojPogodaka;

	private PzTable table;

	private JLabel lblBrojListe;

	private PzIntegerField intBrojListe;

	/**
	 * Launch the application.
	 */
	public static void main(final String[] args) {
		try {
			final PzDialogListeArhiva dialog = new PzDialogListeArhiva();
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public PzDialogListeArhiva() {
		// initGUI must run before setTip, because setTip adds items to cbTip, which initGUI
		// creates; the reverse order would throw a NullPointerException.
		initGUI();
		setTip();
	}

	public PzDialogListeArhiva(JFrame parent) {
		super(parent);
		initGUI();

		// Only the constructor that takes a parent turns on the gradient background.
		contentPanel.setPaintGradient(true);
		setTip();
	}

	private void initGUI() {
		setTitle("Liste iz arhive");
		setSize(1024, 768);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		final GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[] { 0, 0 };
		// Four layout rows plus the trailing GridBagLayout entry; row 1, the search panel, gets a
		// minimum height of 66 pixels.
		final int[] contentRowHeights = new int[] { 0, 0, 0, 0, 0 };
		contentRowHeights[1] = 66;
		gbl_contentPanel.rowHeights = contentRowHeights;
		gbl_contentPanel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		// Only row 2, the table panel, has weight, so it takes all extra vertical space when the
		// dialog is resized.
		gbl_contentPanel.rowWeights = new double[] { 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
		contentPanel.setLayout(gbl_contentPanel);

		toolbar = new PzToolBar();
		final GridBagConstraints gbc_toolbar = new GridBagConstraints();
		gbc_toolbar.insets = new Insets(0, 0, 5, 0);
		gbc_toolbar.fill = GridBagConstraints.HORIZONTAL;
		gbc_toolbar.gridx = 0;
		gbc_toolbar.gridy = 0;
		contentPanel.add(toolbar, gbc_toolbar);
		toolbar.setOpaque(false);

		icnStampanje = new PzButton();
		icnStampanje.setFocusable(false);
		icnStampanje.setText("Štampanje|liste (F2)");
		icnStampanje.setIcon(new ImageIcon(PzDialogListeArhiva.class
				.getResource("/rs/evvinor/liste/resource/img/printer_preferences.png")));
		icnStampanje.setOpaque(false);
		icnStampanje.addActionListener(new AbstractAction() {
			private static final long serialVersionUID = 1492632102210114132L;

			@Override
			public void actionPerformed(final ActionEvent event) {
				showReport();
			}
		});
		// The F2 shortcut matches the text on the button, so keyboard and mouse both reach
		// showReport.
		icnStampanje.setShortcut("F2");
		toolbar.add(icnStampanje);

		pnlPretraga = new PzPanel();
		pnlPretraga.setBorder(new TitledBorder(null, "Pretraga", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		final GridBagConstraints gbc_pnlPretraga = new GridBagConstraints();
		gbc_pnlPretraga.insets = new Insets(0, 0, 5, 0);
		gbc_pnlPretraga.fill = GridBagConstraints.BOTH;
		gbc_pnlPretraga.gridx = 0;
		gbc_pnlPretraga.gridy = 1;
		contentPanel.add(pnlPretraga, gbc_pnlPretraga);
		final GridBagLayout gbl_pnlPretraga = new GridBagLayout();
		// Nine columns (0 to 8) plus the trailing entry; minimum widths are set for the type combo
		// (200), the two date fields (100 each) and the search button (128).
		final int[] pretragaColumnWidths = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		pretragaColumnWidths[1] = 200;
		pretragaColumnWidths[5] = 100;
		pretragaColumnWidths[7] = 100;
		pretragaColumnWidths[8] = 128;
		gbl_pnlPretraga.columnWidths = pretragaColumnWidths;
		final int[] pretragaRowHeights = new int[] { 0, 0 };
		pretragaRowHeights[0] = 22;
		gbl_pnlPretraga.rowHeights = pretragaRowHeights;
		gbl_pnlPretraga.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_pnlPretraga.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		pnlPretraga.setLayout(gbl_pnlPretraga);
		pnlPretraga.setOpaque(false);

		lblTipListe = new JLabel("Tip liste:");
		final GridBagConstraints gbc_lblTipListe = new GridBagConstraints();
		gbc_lblTipListe.fill = GridBagConstraints.VERTICAL;
		gbc_lblTipListe.insets = new Insets(0, 0, 0, 5);
		gbc_lblTipListe.anchor = GridBagConstraints.EAST;
		gbc_lblTipListe.gridx = 0;
		gbc_lblTipListe.gridy = 0;
		pnlPretraga.add(lblTipListe, gbc_lblTipListe);

		cbTip = new JComboBox();
		cbTip.setFont(new Font("SansSerif", Font.PLAIN, 14));
		final GridBagConstraints gbc_cbTip = new GridBagConstraints();
		gbc_cbTip.insets = new Insets(0, 0, 0, 5);
		gbc_cbTip.fill = GridBagConstraints.HORIZONTAL;
		gbc_cbTip.gridx = 1;
		gbc_cbTip.gridy = 0;
		pnlPretraga.add(cbTip, gbc_cbTip);

		lblBrojListe = new JLabel("Broj liste:");
		final GridBagConstraints gbc_lblBrojListe = new GridBagConstraints();
		gbc_lblBrojListe.anchor = GridBagConstraints.EAST;
		gbc_lblBrojListe.insets = new Insets(0, 0, 0, 5);
		gbc_lblBrojListe.gridx = 2;
		gbc_lblBrojListe.gridy = 0;
		pnlPretraga.add(lblBrojListe, gbc_lblBrojListe);

		intBrojListe = new PzIntegerField();
		// keyReleased is used so that the field text already includes the typed key when the date
		// fields are toggled.
		intBrojListe.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent event) {
				intBrojListekeyReleased(event);
			}
		});
		intBrojListe.setColumns(5);
		final GridBagConstraints gbc_intBrojListe = new GridBagConstraints();
		gbc_intBrojListe.insets = new Insets(0, 0, 0, 5);
		gbc_intBrojListe.fill = GridBagConstraints.HORIZONTAL;
		gbc_intBrojListe.gridx = 3;
		gbc_intBrojListe.gridy = 0;
		pnlPretraga.add(intBrojListe, gbc_intBrojListe);

		lblDatumOd = new JLabel("Datum od:");
		final GridBagConstraints gbc_lblDatumOd = new GridBagConstraints();
		gbc_lblDatumOd.insets = new Insets(0, 0, 0, 5);
		gbc_lblDatumOd.anchor = GridBagConstraints.EAST;
		gbc_lblDatumOd.gridx = 4;
		gbc_lblDatumOd.gridy = 0;
		pnlPretraga.add(lblDatumOd, gbc_lblDatumOd);

		datOd = new PzDateField();
		// This start date and datDo's current date match the fallbacks setData uses when the date
		// fields are disabled.
		datOd.setVal(PzDateUtility.getFirstDayOfCurrentYear());
		final GridBagConstraints gbc_datOd = new GridBagConstraints();
		gbc_datOd.insets = new Insets(0, 0, 0, 5);
		gbc_datOd.fill = GridBagConstraints.HORIZONTAL;
		gbc_datOd.gridx = 5;
		gbc_datOd.gridy = 0;
		pnlPretraga.add(datOd, gbc_datOd);

		lblDatumDo = new JLabel("Datum do:");
		final GridBagConstraints gbc_lblDatumDo = new GridBagConstraints();
		gbc_lblDatumDo.insets = new Insets(0, 0, 0, 5);
		gbc_lblDatumDo.anchor = GridBagConstraints.EAST;
		gbc_lblDatumDo.gridx = 6;
		gbc_lblDatumDo.gridy = 0;
		pnlPretraga.add(lblDatumDo, gbc_lblDatumDo);

		datDo = new PzDateField();
		datDo.setDefaultDate(PzDateUtility.getCurrentDate());
		final GridBagConstraints gbc_datDo = new GridBagConstraints();
		gbc_datDo.insets = new Insets(0, 0, 0, 5);
		gbc_datDo.fill = GridBagConstraints.HORIZONTAL;
		gbc_datDo.gridx = 7;
		gbc_datDo.gridy = 0;
		pnlPretraga.add(datDo, gbc_datDo);

		btnTrazi = new PzButton();
		btnTrazi.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				btnTraziactionPerformed(event);
			}
		});
		btnTrazi.setIcon(new ImageIcon(PzDialogListeArhiva.class.getResource("/rs/evvinor/liste/resource/img/find.png")));
		btnTrazi.setText("Traži");
		final GridBagConstraints gbc_btnTrazi = new GridBagConstraints();
		gbc_btnTrazi.gridx = 8;
		gbc_btnTrazi.gridy = 0;
		pnlPretraga.add(btnTrazi, gbc_btnTrazi);

		pnlTabela = new PzPanel();
		pnlTabela.setOpaque(false);
		pnlTabela.setBorder(new EmptyBorder(0, 7, 7, 7));
		final GridBagConstraints gbc_pnlTabela = new GridBagConstraints();
		gbc_pnlTabela.insets = new Insets(0, 0, 5, 0);
		gbc_pnlTabela.fill = GridBagConstraints.BOTH;
		gbc_pnlTabela.gridx = 0;
		gbc_pnlTabela.gridy = 2;
		contentPanel.add(pnlTabela, gbc_pnlTabela);
		pnlTabela.setLayout(new BorderLayout(0, 0));

		scrPane = new JScrollPane();
		pnlTabela.add(scrPane, BorderLayout.CENTER);

		// setData fills this table, and showReport reads its selected row.
		table = new PzTable();
		scrPane.setViewportView(table);

		statusBar = new JXStatusBar();
		final GridBagConstraints gbc_statusBar = new GridBagConstraints();
		gbc_statusBar.fill = GridBagConstraints.HORIZONTAL;
		gbc_statusBar.gridx = 0;
		gbc_statusBar.gridy = 3;
		contentPanel.add(statusBar, gbc_statusBar);

		lbl1 = new JLabel("Broj pogodaka");
		statusBar.add(lbl1);

		// Stays empty until the first search sets it to the result count.
		lblBrojPogodaka = new JLabel();
		statusBar.add(lblBrojPogodaka);
	}

	protected void showReport() {
		// getSelectedRow returns -1 when no row is selected, so printing does nothing until the
		// user picks a list.
		if (table.getSelectedRow() == -1) {
			return;
		}
		// The selected Lista travels to Arhiviranje as session parameters, which must be set
		// before showDialog is called.
		getSession().putParameter("lista", table.getSelectedEntity());
		getSession().putParameter("arhiva", Boolean.TRUE);
		showDialog(Arhiviranje.class);
		// The "arhiva" flag is cleared after showDialog returns so later session readers do not
		// see it still set; "lista" is left in place.
		getSession().putParameter("arhiva", null);
	}

	/**
	 * Fills the type combo from tip.properties and preselects STANDARDNA if that key exists. Both
	 * constructors call this.
	 */
	private void setTip() {
		try {
			final Properties props = new Properties();
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("rs/evvinor/liste/resource/tip.properties")) {
				props.load(in);
			}
			// Properties keeps its keys in a hash table, so combo order follows the key array, not
			// the file order.
			final Object[] tipovi = props.keySet().toArray();
			for (int i = 0; i < tipovi.length; i++) {
				cbTip.addItem(new PzChoice((String) tipovi[i], props.get(tipovi[i])));
				// Each key is added in turn, so index i in the array equals its index in the
				// combo. For example, if STANDARDNA comes third, i = 2 selects it. If the key is
				// absent, JComboBox keeps its first added item selected.
				if (tipovi[i].equals("STANDARDNA")) {
					cbTip.setSelectedIndex(i);
				}
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	private void setData() {
		final EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		// The rBroj clause is appended only when the number field has text, and the same check
		// guards the setParameter call below. Both must stay in step, because binding a parameter
		// the query lacks, or leaving one unbound, makes the query fail. For example, text "12"
		// makes the query end with "AND l.rBroj=:rBroj".
		final Query q = em.createQuery(
				"SELECT l FROM Lista l WHERE " + "l.arhiviran=1 AND l.datum >=:datumOd AND l.datum<=:datumDo AND "
						+ "l.tip=:tip" + (intBrojListe.getText().equals("") ? "" : " AND l.rBroj=:rBroj"));
		// The date fields are disabled only while a list number is typed. In that case the range
		// falls back to the first day of the current year through today, so a number search still
		// only matches lists dated in the current year.
		if (datOd.isEnabled()) {
			q.setParameter("datumOd", datOd.getVal());
		} else {
			q.setParameter("datumOd", PzDateUtility.getFirstDayOfCurrentYear());
		}
		if (datDo.isEnabled()) {
			q.setParameter("datumDo", datDo.getVal());
		} else {
			q.setParameter("datumDo", PzDateUtility.getCurrentDate());
		}
		if (!intBrojListe.getText().equals("")) {
			q.setParameter("rBroj", intBrojListe.getVal());
		}
		// Casts the selection to PzChoice, the only type setTip adds; its value becomes the tip
		// filter.
		q.setParameter("tip", ((PzChoice) cbTip.getSelectedItem()).getValue());
		final List<Lista> liste;
		try {
			// The result list is read inside the try, and the finally block closes the
			// EntityManager even if the query throws; the returned entities are used after it is
			// closed.
			liste = q.getResultList();
		} finally {
			em.close();
		}
		table.setData(liste, Lista.class);
		// Shows the number of rows found, including 0 when nothing matches.
		lblBrojPogodaka.setText(String.valueOf(liste.size()));
		// Moves focus to the table so the user can pick a row with the keyboard before pressing
		// F2.
		table.requestFocus();
	}

	/**
	 * Each press runs a fresh query and replaces the table contents.
	 */
	protected void btnTraziactionPerformed(final ActionEvent event) {
		setData();
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
	}

	protected void intBrojListekeyReleased(final KeyEvent event) {
		// An empty number field turns the date fields back on so the range applies again; any text
		// disables them, and setData then uses its default dates.
		if (intBrojListe.getText().equals("")) {
			datOd.setEnabled(true);
			datDo.setEnabled(true);
		} else {
			datOd.setEnabled(false);
			datDo.setEnabled(false);
		}
	}
}
