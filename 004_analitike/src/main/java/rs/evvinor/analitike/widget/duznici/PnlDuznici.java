/*
 * Titled dashboard panel listing the partners that owe the most, with a total row. The constructor
 * builds the layout inside a busy-indicator layer. The refresh button stores the requested count
 * in the TOP_DUZNICI parameter and calls initData. initData runs the debt query on a SwingWorker
 * thread; its done() step, on the event thread, turns the rows into Duznik objects, keeps positive
 * debts, sorts them largest first and fills the table. The layer is locked for the whole load and
 * unlocked in a finally block. The table stays hidden until a load succeeds.
 */
package rs.evvinor.analitike.widget.duznici;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTitledPanel;
import org.jdesktop.swingx.decorator.HighlighterFactory;

import rs.evvinor.analitike.gui.komitenti.ukupnoDugovanje.UkupnoDugovanjeUtil;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.swing.PzBusyPainterUI;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.util.PzDateUtility;

public class PnlDuznici extends JXTitledPanel {

	private static final long serialVersionUID = -504871399794511530L;
	private JXTable table;
	private PzPanel pnlContent;
	private PzNumericOnlyTextField howMany;
	private JButton btnOsvezi;
	private GridBagConstraints gbc_scrollPane;
	private JScrollPane scrollPane;
	private JXLayer<PzPanel> layer;
	private JLabel lblHowMany;
	private PzBusyPainterUI layerUI;

	/**
	 * One debtor row. The formatted amount is computed once in the constructor; the raw amount is
	 * kept for sorting and for the total.
	 */
	private class Duznik implements Comparable<Duznik>{
		private final String komitent;
		private final String dug;
		private final BigDecimal iznosDuga;
		
		public Duznik(String komitent, BigDecimal iznosDuga) {
			this.komitent = komitent;
			this.iznosDuga = iznosDuga;
			this.dug = PzFormatFactory.getIznosFormat().format(iznosDuga);
		}

		public String getKomitent() {
			return komitent;
		}

		public String getDug() {
			return dug;
		}

		public BigDecimal getIznosDuga() {
			return iznosDuga;
		}

		// descending by amount owed
		@Override
		public int compareTo(Duznik other) {
			// Arguments are swapped to sort in descending order: for this = 100 and other = 300,
			// 300.compareTo(100) is positive, so 300 comes first.
			return other.iznosDuga.compareTo(this.iznosDuga);
		}
		
		@Override
		public String toString() {
			return new StringBuilder()
			.append(this.komitent)
			.append(" ")
			.append(this.dug)
			.toString();
		}
	}

	public PnlDuznici() {
		setPaintBorderInsets(false);
		setTitleFont(new Font("Tahoma", Font.BOLD, 16));
		// The title date comes from the server clock and is fixed when the panel is created.
		String datum = PzFormatFactory.getDateFormat().format(PzDateUtility.getServerDate())+".";
		setTitle(new StringBuilder()
		.append("Najveći dužnici")
		.append(" (")
		.append(datum)
		.append(")")
		.toString());
		initGUI();
		paintGradient();
	}
	
	private void paintGradient() {
		pnlContent.setPaintGradient(true);
		pnlContent.setGradient(Color.LIGHT_GRAY, Color.WHITE, PzPanel.GRADIENT_SOUTH_NORTH);
	}

	private void initGUI() {
		try {
			pnlContent = new PzPanel();
			pnlContent.setBorder(new EmptyBorder(0, 5, 2, 5));
			// getLayer creates layerUI here, and initData relies on it when it locks the layer.
			setContentContainer(getLayer(pnlContent));
			GridBagLayout gridBagLayout = new GridBagLayout();
			gridBagLayout.columnWidths = new int[]{10, 20, 10};
			gridBagLayout.rowHeights = new int[] {150, 30};
			gridBagLayout.columnWeights = new double[]{0.0, 1.0, 0.0};
			gridBagLayout.rowWeights = new double[]{0.1, 0.0};
			pnlContent.setLayout(gridBagLayout);
			
			scrollPane = new JScrollPane();
			// Hidden until the first successful load in done(), and hidden again if a load fails.
			scrollPane.setVisible(false);
			gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.insets = new Insets(0, 0, 2, 0);
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridx = 0;
			gbc_scrollPane.gridy = 0;
			// The table area spans all three columns of the top row. Only row 0 has weight, so it
			// takes the extra height.
			pnlContent.add(scrollPane, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));

			table = new JXTable();
			table.setEditable(false);
			table.addHighlighter(HighlighterFactory.createSimpleStriping());
			table.getTableHeader().setFont(new Font("SansSerif", Font.BOLD, 13));
			table.getTableHeader().setAlignmentY(JLabel.LEFT_ALIGNMENT);
			scrollPane.setViewportView(table);
			
			btnOsvezi = new JButton("Prikaži dužnike");
			btnOsvezi.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					
					// An empty count field is refilled from the stored TOP_DUZNICI value (default
					// "5") before saving, so an empty field falls back to the last saved count.
					if (PnlDuznici.this.howMany.getText().length() == 0) {
						PnlDuznici.this.howMany.setVal(PzParameter.getParameterValue("TOP_DUZNICI", "5"));
					}
					try {
						// A failure to save is only printed; the refresh still runs.
						PzParameter.setParameter("TOP_DUZNICI", PnlDuznici.this.howMany.getIntVal() + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					initData();
				}
			});
			
			lblHowMany = new JLabel();
			pnlContent.add(lblHowMany, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(2, 2, 3, 0), 0, 0));
			lblHowMany.setText("Prikazati top:");

			howMany = new PzNumericOnlyTextField();
			howMany.setColumns(5);
			howMany.setVal(PzParameter.getParameterValue("TOP_DUZNICI", "5"));
			pnlContent.add(howMany, new GridBagConstraints(1, 1, 1, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 3, 5), 0, 0));
			btnOsvezi.setIcon(new ImageIcon(PnlDuznici.class.getResource("/rs/evvinor/analitike/resource/img/refresh.png")));
			pnlContent.add(btnOsvezi, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 0, 2, 0), 0, 0));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public void initData() {
		// Locks the layer so the panel shows as busy while the query runs. done() unlocks it
		// whatever the outcome.
		layerUI.setLocked(true);		
		SwingWorker<List<Object[]>, Object> worker = new SwingWorker<List<Object[]>, Object> () {

			@Override
			protected List<Object[]> doInBackground() throws Exception {
				// The query text comes from UkupnoDugovanjeUtil. Its result rows are read by
				// column position in done().
				String baseQuery = UkupnoDugovanjeUtil.createDependentQuery(0, 1, 0, 0, PzDateUtility.getCurrentDate(), false, true);
				EntityManager em = PzEntityManager.getEm();
				try {
					Query q = em.createNativeQuery(baseQuery);
					return (List<Object[]>)q.getResultList();
				} finally {
					em.close();
				}
			}

			@Override
			protected void done() {
				try {
					BigDecimal ukupanDug = new BigDecimal(0);
					// get() rethrows any failure from the background step, and that failure lands
					// in the catch below.
					List<Object[]> duznici = get();
					DefaultTableModel model = new DefaultTableModel();
					List<Duznik> listaDuznika = new ArrayList<>(duznici.size());

					for(Object[] red : duznici) {
						// Columns 0 and 1 form the partner label. Columns 2 and 4 give the
						// invoiced amount and the payments, with null read as 0.00.
						String komitent = red[0].toString() + ", " + red[1].toString();
						BigDecimal fakturisano = new BigDecimal(red[2]!=null?red[2].toString():"0.00");
						BigDecimal nezatvoreno = new BigDecimal(red[3]!=null?red[3].toString():"0.00");
						BigDecimal uplate = new BigDecimal(red[4]!=null?red[4].toString():"0.00");
						BigDecimal povecanjaTuzbi = new BigDecimal(red[5]!=null?red[5].toString():"0.00");
						// Debt is the invoiced amount minus payments, and only strictly positive
						// debts are listed. For example, 1000.00 invoiced and 1000.00 paid gives
						// 0, so that partner is dropped.
						BigDecimal dug = fakturisano.subtract(uplate);
						if (dug.compareTo(BigDecimal.ZERO) == 1) {
							listaDuznika.add(new Duznik(komitent, dug));
						}
					}
					Collections.sort(listaDuznika);
					// Shows at most the requested count. With 7 debtors and a count of 5, rows 1
					// to 5 are filled and index 5 holds the total.
					int brojDuznika = listaDuznika.size()<howMany.getIntVal()?listaDuznika.size():howMany.getIntVal();
					Object[][] data = new Object[brojDuznika+1][3];
					for(int i=0; i<brojDuznika; i++) {
						Duznik duznik = listaDuznika.get(i);
						data[i] = new Object[]{
							new StringBuilder()
							.append(i+1)
							.append(".").toString(),
							duznik.getKomitent(),
							duznik.getDug()
						};
						// The total adds only the listed debtors, not every positive debt
						// returned.
						ukupanDug = ukupanDug.add(duznik.getIznosDuga());
					}
					// The total row goes last, with the label and amount in bold HTML.
					data[brojDuznika] = new Object[] {"", "<html><strong>UKUPNO</strong></html>", "<html><strong>" + PzFormatFactory.getIznosFormat().format(ukupanDug) + "</strong></html>"};
					model.setDataVector(data, new String[]{"RBR", "Komitent", "Dugovanje"});
					table.setModel(model);
					table.getColumnModel().getColumn(0).setPreferredWidth(50);
					table.getColumnModel().getColumn(0).setMaxWidth(50);
					DefaultTableCellRenderer renderer1 = new DefaultTableCellRenderer();
					renderer1.setHorizontalAlignment(SwingConstants.CENTER);
					table.getColumnModel().getColumn(0).setCellRenderer(renderer1);
					DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer();
					table.getColumnModel().getColumn(1).setMinWidth(125);
					renderer2.setHorizontalAlignment(SwingConstants.LEFT);
					table.getColumnModel().getColumn(1).setCellRenderer(renderer2);
					DefaultTableCellRenderer renderer3 = new DefaultTableCellRenderer();
					renderer3.setHorizontalAlignment(SwingConstants.RIGHT);
					table.getColumnModel().getColumn(2).setPreferredWidth(90);
					table.getColumnModel().getColumn(2).setMaxWidth(90);
					table.getColumnModel().getColumn(2).setCellRenderer(renderer3);
					// Sorting is turned off so the total row stays at the bottom.
					table.setSortable(false);
					scrollPane.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
					scrollPane.setVisible(false);
				} finally {
					layerUI.setLocked(false);
				}
			}
		};
		
		worker.execute();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public JXLayer<PzPanel> getLayer(PzPanel pnl) {
		// Creates the layer and its busy UI only on the first call. Later calls return the same
		// layer, whatever panel is passed.
		if(layerUI == null) {
			layerUI = new PzBusyPainterUI();
			layer = new JXLayer(pnl, layerUI);
		}
		return layer;
	}
}
