/*
 * Lays out a header label across the top, the panel given to the constructor in a wide left cell,
 * a narrow clickable strip, and a fixed-width table of label/value rows. updateData reads a map
 * with string keys, rewrites the header text and installs a new table model built from the map.
 * The table's renderer then picks how each cell is drawn from markers inside the cell text (a
 * leading "~", a "#...#" pair) and from null or -1 amounts. foldInfo flips the fold field and
 * swaps the grid's column widths to hide or show the table. InitGUI must run before any non-null
 * updateData, because it creates the label and table that method writes to.
 */
package rs.evvinor.analitike.gui.komitenti.kartcaKomitenata;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.renderer.JRendererLabel;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class KarticaKomitentaBody extends PzPanel {

	private JXTable table;
	/**
	 * Replaced by a new instance on every non-null updateData call.
	 */
	private DefaultTableModel tableModel;
	private JScrollPane jScrollPane1;
	/**
	 * Holds the scroll pane and table in grid column 2; foldInfo hides and shows it.
	 */
	private PzPanel pzPanel;
	private GridBagLayout gridBagLayout;
	/**
	 * True while the table column is collapsed; only foldInfo changes it.
	 */
	private boolean fold = false;
	/**
	 * Clickable vertical strip in grid column 1; its arrow icon shows the current fold state.
	 */
	private JLabel lblProsiri;
	private PzPanel pzPanel_3;
	private JLabel lblKartica;

	public KarticaKomitentaBody(PzPanel panel) {
		InitGUI(panel);
	}

	/**
	 * Builds every child component, so it must finish before updateData receives a non-null map;
	 * the panel argument is placed at column 0, row 1.
	 */
	public void InitGUI(PzPanel panel) {
		setBorder(new EmptyBorder(3, 3, 3, 3));

		gridBagLayout = new GridBagLayout();
		// Column 1 (28 px) holds the strip and column 2 (232 px) holds the table; foldInfo swaps
		// this array to collapse column 2 to 5 px.
		gridBagLayout.columnWidths = new int[] { 0, 28, 232, 0 };
		gridBagLayout.rowHeights = new int[] { 43, 0, 0 };
		// Only column 0 has weight, so when the window is resized only the caller's panel changes
		// width, and the strip and table keep their widths; the same holds for row 1 vertically.
		gridBagLayout.columnWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		PzPanel leftPanel = panel;
		GridBagConstraints gbc_pzPanel_2 = new GridBagConstraints();
		gbc_pzPanel_2.insets = new Insets(0, 0, 0, 5);
		gbc_pzPanel_2.fill = GridBagConstraints.BOTH;
		gbc_pzPanel_2.gridx = 0;
		gbc_pzPanel_2.gridy = 1;
		add(leftPanel, gbc_pzPanel_2);

		pzPanel_3 = new PzPanel();
		pzPanel_3.setBorder(new EmptyBorder(3, 3, 3, 3));
		GridBagConstraints gbc_pzPanel_3 = new GridBagConstraints();
		// Spans grid columns 0 to 2, so the header runs above the left panel, the strip and the
		// table.
		gbc_pzPanel_3.gridwidth = 3;
		gbc_pzPanel_3.insets = new Insets(0, 0, 5, 5);
		gbc_pzPanel_3.fill = GridBagConstraints.BOTH;
		gbc_pzPanel_3.gridx = 0;
		gbc_pzPanel_3.gridy = 0;
		add(pzPanel_3, gbc_pzPanel_3);
		pzPanel_3.setLayout(new BorderLayout(0, 0));

		Border border = LineBorder.createGrayLineBorder();

		lblKartica = new JLabel("Kartica");
		lblKartica.setOpaque(true);
		lblKartica.setBackground(Color.LIGHT_GRAY);
		lblKartica.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 16));
		lblKartica.setBorder(border);
		pzPanel_3.add(lblKartica);

		PzPanel pzPanel_1 = new PzPanel();
		pzPanel_1.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		GridBagConstraints gbc_pzPanel_1 = new GridBagConstraints();
		gbc_pzPanel_1.insets = new Insets(0, 0, 0, 5);
		gbc_pzPanel_1.fill = GridBagConstraints.BOTH;
		gbc_pzPanel_1.gridx = 1;
		gbc_pzPanel_1.gridy = 1;
		add(pzPanel_1, gbc_pzPanel_1);
		pzPanel_1.setLayout(new BorderLayout(0, 0));

		lblProsiri = new JLabel("");
		// Any click on the strip toggles the table through foldInfo.
		lblProsiri.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				foldInfo();
			}
		});
		pzPanel_1.add(lblProsiri);
		lblProsiri.setOpaque(true);
		lblProsiri.setIcon(new VerticalTextIcon("\u25bc Info o komitentu \u25bc", false));

		pzPanel = new PzPanel();
		// A zero minimum lets the grid shrink this cell freely when space is short or when the
		// column is collapsed.
		pzPanel.setMinimumSize(new Dimension(0, 0));
		pzPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		GridBagConstraints gbc_pzPanel = new GridBagConstraints();
		gbc_pzPanel.fill = GridBagConstraints.BOTH;
		gbc_pzPanel.gridx = 2;
		gbc_pzPanel.gridy = 1;
		add(pzPanel, gbc_pzPanel);
		pzPanel.setLayout(new BorderLayout(0, 0));

		jScrollPane1 = new JScrollPane();
		jScrollPane1.setMinimumSize(new Dimension(0, 0));
		pzPanel.add(jScrollPane1, BorderLayout.CENTER);

		table = new JXTable();
		// Sorting stays off because row order carries meaning: each "~" section row must stay
		// directly above the value rows built after it in updateData.
		table.setSortsOnUpdates(false);
		table.setSortable(false);

		table.setColumnMargin(0);
		table.setEditable(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setShowGrid(false);
		// A zero preferred viewport means the table does not push its own width into the layout;
		// the 232 px column width controls it instead.
		table.setPreferredScrollableViewportSize(new Dimension(0, 0));
		// With null this returns at once, so the table starts with no rows.
		updateData(null);
		jScrollPane1.setViewportView(table);

		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = -1826950648219026579L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// Section rows: the text has every "~" removed and is drawn bold on gray with
				// lines above and below. For example "~ UKUPNO ~" becomes " UKUPNO ", and a lone
				// "~" becomes empty.
				if (value != null && value.toString().startsWith("~")) {
					// A separate renderer is created so the bold font and gray background do not
					// stay on the shared default renderer, which draws the other cells.
					DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
					renderer.setText(value.toString().replace("~", ""));
					renderer.setFont(new Font("SansSerif", Font.BOLD, 12));
					renderer.setBackground(Color.LIGHT_GRAY);
					renderer.setForeground(Color.BLACK);
					renderer.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.darkGray));
					return renderer;

				} else if (value != null && (!(value instanceof BigDecimal) || !value.equals(new BigDecimal(-1)))) {
					DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

					// For "Dug#Ukupno dugovanje#" this gives the tooltip "Ukupno dugovanje" and
					// the text "Dug". Without a "#...#" pair the tooltip is null, the text is
					// unchanged and the whole value becomes the tooltip.
					String tooltip = StringUtils.substringBetween(value.toString(), "#", "#");

					renderer.setText(value.toString().replace("#" + tooltip + "#", ""));
					if (tooltip != null && !tooltip.equals("")) {
						renderer.setToolTipText(tooltip);
					} else {
						renderer.setToolTipText(value.toString());
					}

					return renderer;
				} else {
					// Null or -1 amounts are shown as an empty white cell with a warning icon and
					// an explanatory tooltip.
					JRendererLabel renderer = new JRendererLabel();
					renderer.setBackground(Color.white);
					renderer.setText("");
					renderer.setToolTipText("Nema podataka ili kurs nije preuzet");
					renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/exclamation_16x.png")));
					return renderer;
				}
			}
		});
		table.setBorder(UIManager.getBorder("ComboBox.border"));

	}

	/**
	 * Does nothing when data is null. Otherwise it rebuilds the header text and the whole table
	 * from the map; any exception is printed and shown in an error dialog instead of being thrown.
	 */
	public synchronized void updateData(HashMap<String, Object> data) {
		try {
			if (data == null)
				return;

			// A TIP_KARTICE value of "Kupac" gives "Kartica kupca: [SIFRA] NAZIV, ADRESA, MESTO";
			// any other value gives the "dobavljača" form.
			lblKartica.setText("Kartica " + (data.get("TIP_KARTICE").equals("Kupac") ? "kupca" : "dobavlja\u010da") + ": [" + data.get("SIFRA") + "] " + data.get("NAZIV") + ", " + data.get("ADRESA") + ", " + data.get("MESTO"));

			// A value under this key that is not a java.sql.Date throws ClassCastException, which
			// the catch below reports.
			Date date = (Date) data.get("DATUM_ZADNJE_TRANSAKCIJE");
			SimpleDateFormat sdf = new SimpleDateFormat();

			BigDecimal kursnaRazlika;
			BigDecimal kursnaRazlikaDanas;

			// Computed only when DUG_STRANA is present and not -1, and DUG_ZADNJA_TRANSAKCIJA is
			// present. For example 1200 − 1000 = 200. Otherwise it stays null, which the renderer
			// draws as the warning icon.
			if ((BigDecimal) data.get("DUG_STRANA") != null && !((BigDecimal) data.get("DUG_STRANA")).equals(new BigDecimal(-1)) && (BigDecimal) data.get("DUG_ZADNJA_TRANSAKCIJA") != null) {
				kursnaRazlika = ((BigDecimal) data.get("DUG_ZADNJA_TRANSAKCIJA")).subtract((BigDecimal) data.get("DUG_STRANA"));
			} else {
				kursnaRazlika = null;
			}
			// Same rule, but uses DUG_DANAS: 1150 − 1000 = 150. A missing or -1 DUG_STRANA leaves
			// it null.
			if (data.get("DUG_DANAS") != null && ((BigDecimal) data.get("DUG_STRANA")) != null && !((BigDecimal) data.get("DUG_STRANA")).equals(new BigDecimal(-1))) {
				kursnaRazlikaDanas = ((BigDecimal) data.get("DUG_DANAS")).subtract(((BigDecimal) data.get("DUG_STRANA")));
			} else {
				kursnaRazlikaDanas = null;
			}

			// Each row is {label, value}. "~" rows are section headers for the renderer, and
			// "#...#" inside a label becomes that cell's tooltip. Month blocks read keys with
			// suffixes 0 (Januar) to 11 (Decembar). The four foreign-currency rows keep raw
			// BigDecimal values so that null or -1 can show the warning icon.
			Object[][] info = { { "~ KOMITENT ~", "~" }, { "Naziv", data.get("NAZIV") }, { "Tip", data.get("TIP_KARTICE") }, { "\u0160ifra", data.get("SIFRA") }, { "Kontakt", data.get("KONTAKT") }, { "Kontakt telefon", data.get("TELEFON") }, { "Mesto", data.get("MESTO") }, { "Adresa", data.get("ADRESA") }, { "~ STANJE ~", "~" }, { "Duguje", format(data.get("DUGUJE")) }, { "Potrazuje", format(data.get("POTRAZUJE")) }, { "Saldo", format(data.get("SALDO")) },

			{ "~ AVANS ~", "~" }, { "Avans", format(data.get("AVANS")) },

			{ "~ UKUPNO ~", "~ DUGOVANJE ~" },

			{ "Dug#Ukupno dugovanje#", format(data.get("DUG")) },

			{ "Dug - avans#Ukupno dugovane umanjeno za raspolozivi avans#", format(data.get("DUG_MINUS_AVANS")) },

			{ "Dug van valute#Dug po fakturama sa isteklom valutom#", format(data.get("VAN_VALUTE")) },

			{ "Dug[" + data.get("STRANA_VALUTA") + "] #Dug u stranoj valuti izra\u010dunat kao saldo dugovanja u stranoj valuti#", data.get("DUG_STRANA") },

			{ "Kursna razlika[" + data.get("STRANA_VALUTA") + "] #Razlika salda u starnoj valuti i salda u doma\u0107oj valuti pomno\u017eena kursom zadnje transakcije#", kursnaRazlika },
			{ "Dug val.danas[" + data.get("STRANA_VALUTA") + "] #Saldo u doma\u0107oj valuti pomno\u017een kursom na dana\u0161nji dan#", data.get("DUG_DANAS") },
			{ "K.razl.val.danas[" + data.get("STRANA_VALUTA") + "] #Razlika salda u starnoj valuti i salda u doma\u0107oj valuti pomno\u017eena kursom na dana\u0161nji dan#", kursnaRazlikaDanas },

			{ "~ DUGOVANJE PO ~", "~ MESECIMA ~" },

			{ "~ Preneto pre ~", "~ " + PzDateUtility.getCurrentYear() + "." }, { "Duguje", format(data.get("PRENETO_DUGUJE")) }, { "Potrazuje", format(data.get("PRENETO_POTRAZUJE")) }, { "Saldo", format(data.get("PRENETO_SALDO")) },

			{ "~ Januar ~", "~" }, { "Duguje", format(data.get("DUGUJE_0")) }, { "Potrazuje", format(data.get("POTRAZUJE_0")) }, { "Saldo", format(data.get("SALDO_0")) },

			{ "~ Februar ~", "~" }, { "Duguje", format(data.get("DUGUJE_1")) }, { "Potrazuje", format(data.get("POTRAZUJE_1")) }, { "Saldo", format(data.get("SALDO_1")) },

			{ "~ Mart ~", "~" }, { "Duguje", format(data.get("DUGUJE_2")) }, { "Potrazuje", format(data.get("POTRAZUJE_2")) }, { "Saldo", format(data.get("SALDO_2")) },

			{ "~ April ~", "~" }, { "Duguje", format(data.get("DUGUJE_3")) }, { "Potrazuje", format(data.get("POTRAZUJE_3")) }, { "Saldo", format(data.get("SALDO_3")) },

			{ "~ Maj ~", "~" }, { "Duguje", format(data.get("DUGUJE_4")) }, { "Potrazuje", format(data.get("POTRAZUJE_4")) }, { "Saldo", format(data.get("SALDO_4")) },

			{ "~ Jun ~", "~" }, { "Duguje", format(data.get("DUGUJE_5")) }, { "Potrazuje", format(data.get("POTRAZUJE_5")) }, { "Saldo", format(data.get("SALDO_5")) },

			{ "~ Jul ~", "~" }, { "Duguje", format(data.get("DUGUJE_6")) }, { "Potrazuje", format(data.get("POTRAZUJE_6")) }, { "Saldo", format(data.get("SALDO_6")) },

			{ "~ Avgust ~", "~" }, { "Duguje", format(data.get("DUGUJE_7")) }, { "Potrazuje", format(data.get("POTRAZUJE_7")) }, { "Saldo", format(data.get("SALDO_7")) },

			{ "~ Septembar ~", "~" }, { "Duguje", format(data.get("DUGUJE_8")) }, { "Potrazuje", format(data.get("POTRAZUJE_8")) }, { "Saldo", format(data.get("SALDO_8")) },

			{ "~ Oktobar ~", "~" }, { "Duguje", format(data.get("DUGUJE_9")) }, { "Potrazuje", format(data.get("POTRAZUJE_9")) }, { "Saldo", format(data.get("SALDO_9")) },

			{ "~ Novembar ~", "~" }, { "Duguje", format(data.get("DUGUJE_10")) }, { "Potrazuje", format(data.get("POTRAZUJE_10")) }, { "Saldo", format(data.get("SALDO_10")) },

			{ "~ Decembar ~", "~" }, { "Duguje", format(data.get("DUGUJE_11")) }, { "Potrazuje", format(data.get("POTRAZUJE_11")) }, { "Saldo", format(data.get("SALDO_11")) }

			};

			String[] kolone = { "Obele\u017eje", "Vrednost" };

			// A new model each time drops all earlier rows, so repeated calls never add rows to
			// old data.
			tableModel = new DefaultTableModel();
			tableModel.setDataVector(info, kolone);

			table.setModel(tableModel);

		} catch (Exception e) {
			e.printStackTrace();
			// The exception message is shown to the user in an error dialog parented to this
			// panel.
			PzSwingUtility.showErrorMessage(this, e.getMessage());
		}

	}

	/**
	 * A null amount is formatted as 0, so a missing amount shows as a formatted zero rather than
	 * the warning icon.
	 */
	private String format(Object iznos) {
		return PzFormatFactory.getIznosFormat().format(iznos != null ? iznos : 0d);
	}

	/**
	 * Toggles fold. When collapsed, column 2 shrinks to 5 px, the table panel is hidden and the
	 * arrows flip; when expanded, the 232 px width and the table come back.
	 */
	public void foldInfo() {

		if (fold) {
			fold = false;
		} else {
			fold = true;
		}

		if (fold) {
			gridBagLayout.columnWidths = new int[] { 0, 28, 5, 0 };
			pzPanel.setVisible(false);
			lblProsiri.setIcon(new VerticalTextIcon("\u25b2 Info o komitentu \u25b2", false));
		} else {
			gridBagLayout.columnWidths = new int[] { 0, 28, 232, 0 };
			pzPanel.setVisible(true);
			lblProsiri.setIcon(new VerticalTextIcon("\u25bc Info o komitentu \u25bc", false));
		}
	}
}
