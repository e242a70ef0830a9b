/*
 * Shows a modal payment recalculation dialog over an open EclipseLink ScrollableCursor, laid out
 * like the storno dialog with a header, a table of cursor rows, a saldo total and a report button.
 * showDialog stores the cursor in crsr, fills the table through PzTableModelPreracun and sums a
 * balance into the saldo field before showing the dialog. The report button rewinds that cursor
 * for a Jasper report mapped by AdapterPreracunUplata, and closing the window closes the cursor.
 */
package rs.evvinor.service.stanja.obracunUplataiStorna.pzDialogPreracunUplata;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.service.stanja.obracunUplataiStorna.AdapterPreracunUplata;
import rs.evvinor.service.stanja.obracunUplataiStorna.pzDialogPreracunUplata.tableModels.PzTableModelPreracun;
import rs.evvinor.service.stanja.preracunKolicina.PzDialogPreracunKolicina;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;

@SuppressWarnings("serial")
public class PzDialogPreracunU extends PzDialog  {
	private PzPanel pnlContent;
	private PzPanelHeader header;
	private JScrollPane scp;
	private PzPanel pnlButtons;
	private JButton btnPrikazi; 
	private PzTable table;
	/**
	 * Shared by the table fill, the report button and the close handler; set directly by
	 * showDialog or through setCrsr.
	 */
	private ScrollableCursor crsr;
	private PzPanel pzPanel;
	private JLabel lblSaldo;
	private PzDoubleField pzNumericOnlyTextField;
	
	public PzDialogPreracunU(PzDialog parent) {
		super(parent);
		initGUI();
				
	}
	
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				pnlContent = new PzPanel();
				GridBagLayout pnlContentLayout = new GridBagLayout();
				// Only row 1 has a weight, so the table's scroll pane alone grows vertically when
				// the dialog is resized.
				pnlContentLayout.rowWeights = new double[] {0.0, 0.1, 0.0, 0.0};
				pnlContentLayout.rowHeights = new int[] {7, 7, 38, 7};
				pnlContentLayout.columnWeights = new double[] {1.0};
				pnlContentLayout.columnWidths = new int[] {7};
				setTitle("Preračun uplata");
				pnlContent.setLayout(pnlContentLayout);
				getContentPane().add(pnlContent);
				{
					header = new PzPanelHeader();
					header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/service/stanja/resource/img/calculator.png")));
					header.setTitle("Preračun uplata");
					header.setText("Preračun stanja uplata po svim dokumentima");
					pnlContent.add(header, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
				}
				{
					scp = new JScrollPane();
					pnlContent.add(scp, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 5, 10), 0, 0));
				}
				{
					pzPanel = new PzPanel();
					pzPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
					GridBagConstraints gbc_pzPanel = new GridBagConstraints();
					gbc_pzPanel.insets = new Insets(0, 0, 5, 0);
					gbc_pzPanel.fill = GridBagConstraints.BOTH;
					gbc_pzPanel.gridx = 0;
					gbc_pzPanel.gridy = 2;
					pnlContent.add(pzPanel, gbc_pzPanel);
					GridBagLayout gbl_pzPanel = new GridBagLayout();
					gbl_pzPanel.columnWidths = new int[]{374, 33, 142, 0};
					gbl_pzPanel.rowHeights = new int[]{25, 0};
					// Extra width goes to the empty first column, which keeps the label and total
					// right-aligned.
					gbl_pzPanel.columnWeights = new double[]{1.0, 0.0, 0.0, Double.MIN_VALUE};
					gbl_pzPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
					pzPanel.setLayout(gbl_pzPanel);
					{
						lblSaldo = new JLabel("Saldo :");
						GridBagConstraints gbc_lblSaldo = new GridBagConstraints();
						gbc_lblSaldo.anchor = GridBagConstraints.WEST;
						gbc_lblSaldo.insets = new Insets(0, 0, 0, 5);
						gbc_lblSaldo.gridx = 1;
						gbc_lblSaldo.gridy = 0;
						pzPanel.add(lblSaldo, gbc_lblSaldo);
					}
					{
						pzNumericOnlyTextField = new PzDoubleField();
						pzNumericOnlyTextField.setText("0.00");
						GridBagConstraints gbc_pzNumericOnlyTextField = new GridBagConstraints();
						gbc_pzNumericOnlyTextField.fill = GridBagConstraints.BOTH;
						gbc_pzNumericOnlyTextField.gridx = 2;
						gbc_pzNumericOnlyTextField.gridy = 0;
						pzPanel.add(pzNumericOnlyTextField, gbc_pzNumericOnlyTextField);
						
					}
				}
				{
					pnlButtons = new PzPanel();
					pnlContent.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					{
						btnPrikazi = new JButton("Prikaži izveštaj");
						// Clicks reach actionPerformed, which matches this button by event source.
						btnPrikazi.addActionListener(this);
						btnPrikazi.setActionCommand("prikazi");
						btnPrikazi.setIcon(new ImageIcon(PzDialogPreracunKolicina.class.getResource("/rs/evvinor/service/stanja/resource/img/printer_view.png")));
						pnlButtons.add(btnPrikazi);
					}
				}
			}
			this.setSize(800, 560);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} //end initGUI
	

	/**
	 * setVisible comes last because on a modal dialog it blocks until the window closes, so the
	 * cursor and table must already be in place.
	 */
	public static void showDialog(PzDialog parent, ScrollableCursor cursor) {
		PzDialogPreracunU uplateDialog = new PzDialogPreracunU(parent);
		uplateDialog.crsr = cursor;
		uplateDialog.fillInData(uplateDialog.crsr);
		uplateDialog.setLocationRelativeTo(parent);
		uplateDialog.setModal(true);
		uplateDialog.setVisible(true);
		
		
	}
	
	/**
	 * Replaces the cursor used by the report and close handler without refilling the table.
	 */
	public void setCrsr(ScrollableCursor cursor) {
		this.crsr = cursor;
	}

	private void fillInData(ScrollableCursor cursor) {
		table = new PzTable();
		table.setModel(new PzTableModelPreracun(cursor));
		scp.setViewportView(table);
		// The balance is the table sum over rows 0 to getRowCount() - 1 for key "$6$"; with three
		// rows the range is 0 to 2.
		pzNumericOnlyTextField.setVal(table.sum(0, table.getModel().getRowCount() - 1,"$6$"));
		
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(btnPrikazi)) {
			List<Object> data = new Vector<Object>();
			// The data source wraps an empty list and the cursor, and the adapter set below maps
			// each Object[] row to report fields f0 to f4.
			PzDataSourceExtended datasource = new PzDataSourceExtended(data, crsr);
			// Rewound after the data source is built but before the report runs, so reading begins
			// at the first row.
			crsr.beforeFirst();
			datasource.setAdapter(new AdapterPreracunUplata());
			
			try {
				// Uses the preracun.uplata1 layout; failures are printed and swallowed.
				PzReportManager.createAndShowReport(this, datasource, "rs/evvinor/reports/compiled/preracun.uplata1.jasper", null, "preracun_stanja_uplata");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		this.crsr.close();
	}
}
