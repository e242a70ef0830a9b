/*
 * Shows, for a chosen date range, a read-only table of archived documents of six configured types,
 * with their VAT bases and amounts summed per tax group. initGUI builds a toolbar, two date fields
 * and an OK button above a table that starts empty. Pressing OK runs fillInTheInfo, which builds a
 * native SQL query, opens an EclipseLink scrollable cursor on it and gives that cursor to the
 * table model. The cursor and entity manager are kept in fields while the table reads from them,
 * and thisWindowClosing closes both.
 */
package rs.evvinor.analitike.gui.porez;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.tableModels.PzTableModelKorekcijaOsnovice;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.fields.PzDateField;

public class PzDialogKorekcijaOsnovicePdva extends PzDialog {
	private PzPanel plLabele;
	private JLabel lblKrajnjiDatum;
	private PzDateField dfKrajnjiDatum;
	private PzButton btnOK;
	private PzToolBarIcon btnIzmeni;
	private JToolBar toolbar;
	private PzTable tblKorekcijaPdva;
	private JScrollPane scPane;
	private PzPanel plTabela;
	private PzDateField dfPocetniDatum;
	private JLabel lblPocetniDatum;
	/**
	 * Overwritten by every fillInTheInfo call, so thisWindowClosing closes the entity manager that
	 * the last query used.
	 */
	private EntityManager em;
	/**
	 * Open cursor behind the current table model. It must stay open while the table reads rows
	 * from it, and it is closed before a new query replaces it and again when the window closes.
	 */
	private ScrollableCursor cursor;

	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Standalone launch on the event dispatch thread, with a JFrame that is never shown as the
		// dialog's owner.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogKorekcijaOsnovicePdva inst = new PzDialogKorekcijaOsnovicePdva(
						frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogKorekcijaOsnovicePdva(JFrame frame) {
		super(frame);
		// Builds the whole component tree at construction time; the table has no data until OK is
		// pressed.
		initGUI();
	}

	private void initGUI() {
		try {
			setTitle("Korekcija osnovice PDV-a");
			setPreferredSize(new Dimension(711, 494));
			{
				plTabela = new PzPanel();
				GridBagLayout plTabelaLayout = new GridBagLayout();
				getContentPane().add(plTabela, BorderLayout.CENTER);
				// Row 0, the controls panel, has weight 0, so all extra height goes to row 1, the
				// table's scroll pane; the single column takes all extra width.
				plTabelaLayout.rowWeights = new double[] { 0.0, 0.1 };
				plTabelaLayout.rowHeights = new int[] { 124, 7 };
				plTabelaLayout.columnWeights = new double[] { 0.1 };
				plTabelaLayout.columnWidths = new int[] { 7 };
				plTabela.setLayout(plTabelaLayout);
				plTabela.setPaintGradient(true);
				{
					toolbar = new JToolBar();
					toolbar.setLayout(new BorderLayout());
					toolbar.setOpaque(false);
					{
						btnIzmeni = new PzToolBarIcon();
						btnIzmeni.setName("btnIzmeni");
						btnIzmeni.setText("Izmeni|F3");
						btnIzmeni
								.setIcon(new ImageIcon(getClass()
										.getClassLoader()
										.getResource(
												"rs/evvinor/analitike/resource/img/product_edit.png")));
						btnIzmeni.setPreferredSize(new java.awt.Dimension(79,
								77));
						// F3 fires the same action as a click, and actionPerformed only answers it
						// with a notice.
						btnIzmeni.setShortcut("f3");
						btnIzmeni.addActionListener(this);

					}
					{
						btnOK = new PzButton();
						btnOK.setText("Ok");
						btnOK.setName("btnOK");
						btnOK.addActionListener(this);
					}
					// Only btnIzmeni goes into the toolbar; btnOK is placed directly in plLabele
					// further down.
					toolbar.add(btnIzmeni, BorderLayout.WEST);
				}
				{
					plLabele = new PzPanel();
					plTabela.add(plLabele,
							new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(
											0, 0, 0, 0), 0, 0));
					GridBagLayout plLabeleLayout = new GridBagLayout();
					plLabeleLayout.rowWeights = new double[] { 0.0, 0.1 };
					plLabeleLayout.rowHeights = new int[] { 81, 7 };
					// Only the last column has weight, so the label and field columns keep their
					// fixed widths and spare width collects at the right edge.
					plLabeleLayout.columnWeights = new double[] { 0.0, 0.0,
							0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
					plLabeleLayout.columnWidths = new int[] { 7, 125, 101, 14,
							7, 114, 103, 118, 20 };
					plLabele.setLayout(plLabeleLayout);
					plLabele.setPreferredSize(new java.awt.Dimension(852, 118));
					plLabele.setBorder(BorderFactory
							.createBevelBorder(BevelBorder.LOWERED));
					{
						lblPocetniDatum = new JLabel();
						// Row 1 holds the date controls: start label in column 1, start field
						// across columns 2 and 3, end label in 5, end field in 6 and OK in 7.
						plLabele.add(lblPocetniDatum, new GridBagConstraints(1,
								1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
										10), 0, 0));
						lblPocetniDatum.setText("Početni datum");
						lblPocetniDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN,
								14));
					}
					{
						lblKrajnjiDatum = new JLabel();
						plLabele.add(lblKrajnjiDatum, new GridBagConstraints(5,
								1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
										10), 0, 0));
						lblKrajnjiDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN,
								14));
						lblKrajnjiDatum.setName("lblKrajnjiDatum");
					}
					{
						dfPocetniDatum = new PzDateField();
						plLabele
								.add(dfPocetniDatum, new GridBagConstraints(2,
										1, 2, 1, 0.0, 0.0,
										GridBagConstraints.WEST,
										GridBagConstraints.HORIZONTAL, new Insets(0,
												0, 0, 0), 0, 0));
						dfPocetniDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN,
								14));
					}
					{
						dfKrajnjiDatum = new PzDateField();
						plLabele.add(dfKrajnjiDatum, new GridBagConstraints(6,
								1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
								0, 0));
					}
					// The toolbar spans all nine columns of row 0.
					plLabele.add(toolbar, new GridBagConstraints(0, 0, 9, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));
					plLabele.add(btnOK, new GridBagConstraints(7, 1, 1, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
							0));
					{
						dfKrajnjiDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN,
								14));
					}
				}
				{
					scPane = new JScrollPane();
					plTabela.add(scPane, new GridBagConstraints(0, 1, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 7, 7,
									7), 0, 0));
					{
						// Empty placeholder model; fillInTheInfo replaces it with the
						// cursor-backed model.
						TableModel tblKorekcijaPdvaModel = new DefaultTableModel();
						tblKorekcijaPdva = new PzTable();
						scPane.setViewportView(tblKorekcijaPdva);

						tblKorekcijaPdva.setModel(tblKorekcijaPdvaModel);
					}
				}
			}
			pack();
			// Forces the fixed 711x494 size after pack, overriding the size that pack computed
			// from the preferred sizes.
			this.setSize(711, 494);
			// The application framework's resource map fills in component properties by component
			// name, so it runs after every component exists; the names given through setName are
			// what it matches.
			Application
					.getInstance()
					.getContext()
					.getResourceMap(getClass())
					.injectComponents(getContentPane());
		} catch (Exception e) {
			// A failure while building is only printed, and the dialog can then appear with some
			// components missing.
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each OK press reruns the query and replaces the table model. Izmeni changes no data and
		// only shows an information dialog.
		if (e.getSource().equals(btnOK)) {
			this.fillInTheInfo();
		} else if (e.getSource().equals(btnIzmeni)) {
			JOptionPane.showMessageDialog(this,
					"Zabranjena opcija izmene osnovice!", "Zabranjeno",
					JOptionPane.INFORMATION_MESSAGE);
		}

	}

	private void fillInTheInfo() {
		// Single-quoted, comma-separated list of the six document-type codes from
		// TipDokumentConfig, which fills the a.tip IN (...) filter; two codes A and B would give
		// 'A','B'.
		String dokumenta = "'"
				+ TipDokumentConfig.get().KALKULACIJA
				+ "',"
				+ "'"
				+ TipDokumentConfig.get().ZAPISNIK_OTPREMNICE
				+ "',"
				+ "'"
				+ TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA
				+ "',"
				+ "'"
				+ TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA
				+ "',"
				+ "'"
				+ TipDokumentConfig.get().RACUN_DOBAVLJACA
				+ "',"
				+ "'"
				+ TipDokumentConfig.get().TROSAK + "'";

		// Subtypes to leave out. Rows whose podtip is NULL are kept by the explicit IS NULL
		// branch, because in SQL NOT ... IN on NULL is not true and would drop them.
		String podtip = "'" + TipDokumentConfig.get().OTPREMNICA + "',"
				+ " 'INTERNI', " + "'Kupac'";

		// The five %s slots are filled in order by dokumenta, podtip and three single spaces. This
		// leaves the filter after rbrdok, the clause after the date range and the ORDER BY prefix
		// blank, so rows sort by datpor alone. The inner select is wrapped as PDV so that a
		// {where} condition can refer to aliases such as pdvkalk, pdvodob or rj. The sums come
		// from dtaksa for T1/T11/U1, T2/U2 and T3/U3, from taksakalkulacija where porezkoduvoza =
		// 1, and from taksakalkulacija for S1; every sum excludes tip 'UK'.
		String que = String
				.format("SELECT * FROM"
						+ " (SELECT"
						+ " 	a.ozndokumenta,"
						+ " 	a.tip,"
						+ " 	a.podtip,"
						+ " 	a.datPrometa datpor,"
						+ " 	a.sfrkomitent,"
						+ " 	a.storno,"
						+ " 	(SELECT ka.rbroj FROM kalkulacija ka WHERE ka.iddok = a.iddok),"
						+ " 	(SELECT ka.pdv FROM kalkulacija ka WHERE ka.iddok = a.iddok) as pdvkalk,"
						+ " 	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'),"
						+ " 	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'),"
						+ " 	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'),"
						+ " 	(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'),"
						+ " 	(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'),"
						+ " 	(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'),"
						+ " 	k.naziv,"
						+ " 	k.grad,"
						+ " 	k.pib,"
						+ " 	k.srbija,"
						+ " 	k.zemljakomitenta,"
						+ " 	k.domacikomitent,"
						+ " 	(SELECT ka.iznos FROM kalkulacija ka WHERE ka.iddok = a.iddok),"
						+ " 	k.obveznikpdv,"
						+ " 	a.iddok AS grupa,"
						+ " 	(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),"
						+ " 	(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),"
						+ " 	(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),"
						+ " 	(SELECT t.osnovica FROM kalkulacija t WHERE a.iddok = t.iddok),"
						+ " 	(SELECT t.bezprava FROM kalkulacija t WHERE a.iddok = t.iddok),"
						+ " 	(SELECT t.oslobodjeno FROM kalkulacija t WHERE a.iddok = t.iddok),"
						+ " 	a.iznos,"
						+ " 	(SELECT p.str1 FROM opstidokument p WHERE a.iddok = p.iddok) as pdvodob,"
						+ " 	(SELECT p.str2 FROM opstidokument p WHERE a.iddok = p.iddok),"
						+ " 	CASE"
						+ " 		WHEN a.oznrj IS NULL THEN 'nema'"
						+ " 		ELSE a.oznrj"
						+ " 	END AS rj,"
						+ " 	a.oznOgranak,"
						+ "	k.tip, "
						+ "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),"
						+ "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),"
						+ "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),"
						+ "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND NOT p.tip = 'UK'),"
						+ "	(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND NOT p.tip = 'UK')"

						+ " FROM"
						+ " 	dokument a,"
						+ " komitent k"
						+ " WHERE"
						+ " 	a.sfrkomitent = k.sfrkomitent AND"
						+ " 	a.tip IN (%s) AND"
						+ " 	(NOT a.podtip IN (%s) OR a.podtip IS NULL) AND"
						+ " 	a.arhiviran = 1 and not a.rbrdok = -1"
						+ " 	%s AND"
						+ " 	a.datprometa >= ?1" + " 	AND a.datprometa <= ?2"
						+ " 	%s" + " ) as PDV"
						+ "    {where} "
						+ " ORDER BY"
						+ "	%s datpor ", dokumenta, podtip, " ",
						" ", " ");
		// No kind of VAT is left out: the {where} placeholder is emptied.
		que = que.replace("{where}", "");

		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que);
		// Both bounds are bound as their String.valueOf text and are inclusive (>= and <= on
		// datprometa).
		q.setParameter(1, String.valueOf(dfPocetniDatum.getVal()));
		q.setParameter(2, String.valueOf(dfKrajnjiDatum.getVal()));

		// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over all matching
		// rows instead of a single row.
		q.setHint("eclipselink.cursor.scrollable", "True");
		// Closes the previous run's cursor before it is replaced, so repeated OK presses keep only
		// one cursor open.
		if (cursor != null) {
			cursor.close();
		}
		cursor = (ScrollableCursor) q.getSingleResult();

		// The model reads the live cursor, which is why the cursor is kept in a field instead of
		// being closed here.
		PzTableModelKorekcijaOsnovice tableModel = new PzTableModelKorekcijaOsnovice(
				cursor);
		tblKorekcijaPdva.setModel(tableModel);
		scPane.setViewportView(tblKorekcijaPdva);
		
	}

	public static Object getGUIBuilderInstance() {
		// Builder-tool entry point that uses the Boolean constructor. That constructor runs only
		// the implicit super() and skips initGUI, so every component field stays null.
		return new PzDialogKorekcijaOsnovicePdva(Boolean.FALSE);
	}

	public PzDialogKorekcijaOsnovicePdva(Boolean initGUI) {
	}

	/*
	 * Override thisWindowClosing
	 * close cursor and em if not closed already
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		// The cursor is closed before its entity manager, and the superclass then does the actual
		// closing.
		if (cursor != null) {
			cursor.close();
		}
		if (em != null && em.isOpen()) {
			em.close();
		}
		super.thisWindowClosing(evt);
	}

}
