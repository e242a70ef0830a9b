/*
 * Shows the NBS exchange-rate list for the current date in a titled panel: a date label, a
 * three-column table, and a refresh button. initGUI builds the widgets and wraps the content panel
 * in a layer whose UI is locked while initData loads data on a SwingWorker. The background step
 * first reads a date-keyed map from the saved object "kursnalista.sav" and fetches from NBS only
 * when today's entry is absent. The done step then fills the table, or swaps in the error pane.
 * getLayer must have run before initData, because initData uses the layerUI that getLayer creates.
 */
package rs.evvinor.webservice.client.nbs.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTitledPanel;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.swing.PzBusyPainterUI;
import rs.evvinor.swing.PzExceptionPanel;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.webservice.client.nbs.NBS;
import rs.evvinor.webservice.client.nbs.jaxb.exchangeRateDataSet.ExchangeRateDataSet.ExchangeRate;

public class PnlKursnaLista extends JXTitledPanel {

	private static final long serialVersionUID = -504871399794511530L;
	/**
	 * Replaced with a fresh model on every successful load, so column renderers are set again each
	 * time.
	 */
	private JXTable table;
	private JLabel lblNaDan;
	private PzPanel pnlContent;
	private JLabel lblIcon;
	private JButton btnOsvezi;
	private GridBagConstraints gbc_scrollPane;
	private JScrollPane scrollPane;
	private PzExceptionPanel errorPane;
	/**
	 * Created once by getLayer and reused, so repeated calls return the same wrapper.
	 */
	private JXLayer<PzPanel> layer;
	private PzBusyPainterUI layerUI;
	
	/**
	 * Standalone launcher that shows the panel without calling initData, so the table stays
	 * hidden.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new PnlKursnaLista());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * Leaves data loading to the caller, who must call initData afterwards.
	 */
	public PnlKursnaLista() {
		setPaintBorderInsets(false);
		setTitleFont(new Font("Tahoma", Font.BOLD, 16));
		setTitle("Kursna lista NBS");
		initGUI();
		paintGradient();
	}
	
	private void paintGradient() {
		pnlContent.setPaintGradient(true);
		pnlContent.setGradient(Color.GRAY, Color.WHITE, PzPanel.GRADIENT_SOUTH_NORTH);
	}
	
	private void initGUI() {
		try {
			setPreferredSize(new Dimension(198, 300));
			pnlContent = new PzPanel();
			pnlContent.setBorder(new EmptyBorder(0, 5, 2, 5));
			// Creates layerUI as a side effect, which initData needs before it can lock the panel.
			setContentContainer(getLayer(pnlContent));
			GridBagLayout gridBagLayout = new GridBagLayout();
			gridBagLayout.columnWidths = new int[] {0};
			gridBagLayout.rowHeights = new int[] {0, 0, 21, 0};
			gridBagLayout.columnWeights = new double[] {1.0};
			// Only row 1 (the table) has weight, so it takes all extra height; the label and
			// button rows keep their size.
			gridBagLayout.rowWeights = new double[] {0.0, 1.0, 0.0, Double.MIN_VALUE};
			pnlContent.setLayout(gridBagLayout);
			lblNaDan = new JLabel("na dan ");
			lblNaDan.setFont(new Font("SansSerif", Font.PLAIN, 10));
			GridBagConstraints gbc_lblNaDan = new GridBagConstraints();
			gbc_lblNaDan.anchor = GridBagConstraints.WEST;
			gbc_lblNaDan.insets = new Insets(0, 0, 5, 0);
			gbc_lblNaDan.gridx = 0;
			gbc_lblNaDan.gridy = 0;
			pnlContent.add(lblNaDan, gbc_lblNaDan);
			scrollPane = new JScrollPane();
			// Hidden until the first load succeeds, so the layout shows an empty space rather than
			// an empty table.
			scrollPane.setVisible(false);
			gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.insets = new Insets(0, 0, 2, 0);
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridx = 0;
			gbc_scrollPane.gridy = 1;
			pnlContent.add(scrollPane, gbc_scrollPane);
			table = new JXTable();
			table.setShowVerticalLines(false);
			table.getTableHeader().setFont(new Font("SansSerif", Font.BOLD, 13));
			scrollPane.setViewportView(table);
			btnOsvezi = new JButton("Osve\u017Ei");
			btnOsvezi.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// Removing the saved entry makes the next background load miss the cache and
					// fetch from NBS again.
					PzApplication.getApplication().getPropManager()
							.clear("kursnalista.sav");
					initData();
				}
			});
			btnOsvezi.setIcon(new ImageIcon(PnlKursnaLista.class
					.getResource("/rs/evvinor/webservice/client/nbs/resource/img/refresh.png")));
			GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
			gbc_btnNewButton.gridx = 0;
			gbc_btnNewButton.gridy = 2;
			pnlContent.add(btnOsvezi, gbc_btnNewButton);
			lblIcon = new JLabel();
			lblIcon.setIcon(new ImageIcon(PnlKursnaLista.class
					.getResource("/rs/evvinor/webservice/client/nbs/resource/img/nbs_32.png")));
			setRightDecoration(lblIcon);
			errorPane = new PzExceptionPanel("", null);
			errorPane.setVisible(false);
			// Uses the same constraints as the scroll pane, so both sit in row 1; done() makes
			// exactly one of them visible.
			pnlContent.add(errorPane, gbc_scrollPane);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initData() {
		// Blocks the panel until done() runs; the finally block there unlocks it on success or
		// failure.
		layerUI.setLocked(true);
		SwingWorker<List<ExchangeRate>, Object> worker = new SwingWorker<List<ExchangeRate>, Object>() {
			@Override
			protected List<ExchangeRate> doInBackground() throws Exception {
				List<ExchangeRate> list = null;
				// use today's cached rates if present, otherwise fetch and cache them
				try {
					@SuppressWarnings("unchecked")
					HashMap<String, List<ExchangeRate>> map = (HashMap<String, List<ExchangeRate>>) PzApplication
							.getApplication().getPropManager()
							.loadBufferedObject("kursnalista.sav",
									ExchangeRate.class.getClassLoader());
					// The key is today's date in the PzFormatFactory format, so a cache from an
					// earlier day gives null and forces a fetch.
					list = map.get(PzFormatFactory.getDateFormat().format(PzDateUtility.getCurrentDate()));
				} catch (FileNotFoundException e) {
				}
				if (list == null) {
					list = NBS.getKursnaLista(PzDateUtility.getCurrentDate());
					// A fresh map holds only today's entry, so saving it drops entries for any
					// other date.
					HashMap<String, List<ExchangeRate>> map = new HashMap<String, List<ExchangeRate>>();
					map.put(PzFormatFactory.getDateFormat().format(PzDateUtility.getCurrentDate()), list);					
					PzApplication.getApplication().getPropManager().saveObject(map, "kursnalista.sav");
				}
				return list;
			}

			@Override
			protected void done() {
				try {
					// get() rethrows any exception from doInBackground, including a failed NBS
					// fetch, so it lands in the catch below.
					final List<ExchangeRate> kurs = get();
					DefaultTableModel model = new DefaultTableModel();
					Object[][] data = new Object[kurs.size()][2];
					int i = 0;
					for (ExchangeRate k : kurs) {
						// Each row is replaced by a new three-element array, one per column
						// header.
						data[i] = new Object[] {
								k.getCurrencyCodeAlfaChar(), k.getUnit(),
								k.getMiddleRate() };
						i++;
					}
					model.setDataVector(data, new String[] { "Valuta",
							"Jedinica", "<html>Srednji<br/>kurs<html>" });
					table.setModel(model);
					DefaultTableCellRenderer alignCenter0 = new DefaultTableCellRenderer();
					alignCenter0.setHorizontalAlignment(JLabel.CENTER);
					table.getColumnModel().getColumn(0)
							.setCellRenderer(alignCenter0);
					DefaultTableCellRenderer alignCenter = new DefaultTableCellRenderer();
					alignCenter.setHorizontalAlignment(JLabel.CENTER);
					table.getColumnModel().getColumn(1)
							.setCellRenderer(alignCenter);
					DefaultTableCellRenderer alignRight = new DefaultTableCellRenderer();
					alignRight.setHorizontalAlignment(JLabel.RIGHT);
					table.getColumnModel().getColumn(2)
							.setCellRenderer(alignRight);
					// Kept in a field so the single mouse listener always sees the latest list
					// after a refresh.
					kursref = kurs;
					// initData can run many times (once per refresh), but the listener is added
					// only on the first success to avoid stacking duplicates.
					if (firstTime) {
						table.addMouseMotionListener(new MouseMotionAdapter() {
							@Override
							public void mouseMoved(MouseEvent e) {
								Point p = e.getPoint();
								int row = table.rowAtPoint(p);
								// Tooltips are looked up by the currency code in column 0,
								// whatever column the mouse is over.
								int column = 0;
								// rowAtPoint returns -1 when the point is outside any row.
								if (row >= table.getRowCount() || row < 0)
									return;
								table.setToolTipText(getToolTip(kursref,
										(String) table
												.getValueAt(row, column)));
							}
						});
						firstTime = false;
					}
					errorPane.setVisible(false);
					scrollPane.setVisible(true);
					// This label uses the dd.MM.yyyy pattern, which can differ from the cache-key
					// format.
					lblNaDan.setText("na dan "
							+ new SimpleDateFormat("dd.MM.yyyy")
									.format(PzDateUtility.getCurrentDate()));
				} catch (Exception e) {
					errorPane.setMessage("Greška prilikom preuzimanja kursa iz sistema NBS.");
					errorPane.setThrowable(e);
					scrollPane.setVisible(false);
					errorPane.setVisible(true);
				} finally {
					layerUI.setLocked(false);
				}
			}

		};
		worker.execute();
	}
	
	/**
	 * Lazily builds the layer on first call; later calls return the same layer, whatever panel is
	 * passed.
	 */
	public JXLayer<PzPanel> getLayer(PzPanel pnl) {
		if (layerUI == null) {
			layerUI = new PzBusyPainterUI();
			layer = new JXLayer<PzPanel>(pnl, layerUI);
		}
		return layer;
	}

	/**
	 * Linear search that stops at the first code match and returns its Serbian-Latin name, or null
	 * when none matches.
	 */
	private String getToolTip(List<ExchangeRate> kurs, String ozn) {
		String res = null;
		for (Iterator<ExchangeRate> iterator = kurs.iterator(); iterator
				.hasNext() && res == null;) {
			ExchangeRate k = iterator.next();
			if (k.getCurrencyCodeAlfaChar().equals(ozn))
				res = k.getCurrencyNameSerLat();
		}
		return res;
	}

	/**
	 * Cleared after the tooltip listener is first added.
	 */
	private boolean firstTime = true;

	/**
	 * Rates from the latest successful load, read by the tooltip listener.
	 */
	private List<ExchangeRate> kursref;
}
