/*
 * Dialog for filling in the POPDV tax form for a chosen date range. Popuni shows a status dialog
 * and loads the list of Grupa trees through POPDVDataLoader on a SwingWorker. On the event thread
 * it then stores the list in grupe and rebuilds the scroll pane with nested titled panels that
 * hold each value's input field from getPolje. Stampaj hands that same grupe list to
 * POPDVReportManager, so the amounts come from the objects behind those fields. Captions come from
 * popdv.properties, loaded by the constructor, with group 8 keys rewritten by getProperty and
 * getHeaderProperty.
 */
package rs.evvinor.analitike.gui.porez.popdv;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXTitledPanel;

import rs.evvinor.analitike.gui.porez.popdv.form.Grupa;
import rs.evvinor.analitike.gui.porez.popdv.form.Red;
import rs.evvinor.analitike.gui.porez.popdv.form.Vrednost;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;

public class PzDialogPOPDV1 extends PzDialog {

	private PzPanelHeader pnlHeader;
	private JPanel pnlButtons;
	private JScrollPane scp;
	private JLabel lblDatKraj;
	private JLabel lblDatPoc;
	private PzDateField datKraj;
	private PzDateField datPoc;
	private PzPanel pnlDatumi;
	private PzButton btnStampaj;
	private PzButton btnPopuni;
	private JPanel pnlContent;
	private Properties prop;
	
	/**
	 * Null until the first Popuni load succeeds; written in done() on the event thread and read by
	 * the print listener.
	 */
	protected List<Grupa> grupe;

	
	// --------------------main-------------------------------

	public static void main(String[] args) {

		// Runs the dialog on its own, with an empty frame as owner, created on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogPOPDV1 inst = new PzDialogPOPDV1(frame);
				inst.setVisible(true);
			}
		});
	}

	// ------------------------------CONSTRUCTOR-------------------------------------
	public PzDialogPOPDV1(JFrame frame) {
		super(frame);
		initGUI();
		// Captions are first looked up when Popuni builds panels, so the properties only need to
		// be loaded before then.
		loadProperties();
	}

	// ------------------------------INIT GUI-------------------------------------
	public void initGUI() {

		try {
			{
				pnlHeader = new PzPanelHeader();
				pnlHeader.setTitle("POPUNJAVANJE OBRASCA POPDV");
				getContentPane().add(pnlHeader, BorderLayout.NORTH);
			}
			{
				pnlContent = new JPanel();
				GridBagLayout pnlContentLayout = new GridBagLayout();
				getContentPane().add(pnlContent, BorderLayout.CENTER);
				// Row 0 holds the scroll pane across both columns and takes the vertical weight;
				// row 1 holds the date fields on the left and the buttons on the right.
				pnlContentLayout.rowWeights = new double[] { 0.1, 0.0 };
				pnlContentLayout.rowHeights = new int[] { 7, 7 };
				pnlContentLayout.columnWeights = new double[] { 0.1, 0.1 };
				pnlContentLayout.columnWidths = new int[] { 20, 7 };
				pnlContent.setLayout(pnlContentLayout);
				pnlContent.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				{
					pnlButtons = new JPanel();
					FlowLayout pnlButtonsLayout = new FlowLayout();
					pnlButtonsLayout.setAlignment(FlowLayout.RIGHT);
					pnlButtons.setLayout(pnlButtonsLayout);
					pnlContent.add(pnlButtons, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					{
						btnPopuni = new PzButton("Popuni");
						btnPopuni.addActionListener(createPopuniActionListener());
						pnlButtons.add(btnPopuni);
						btnPopuni.setPreferredSize(new Dimension(95, 35));
					}
					{
						btnStampaj = new PzButton("Stampaj");
						btnStampaj.addActionListener(createStampaActionListener());
						pnlButtons.add(btnStampaj);
						btnStampaj.setPreferredSize(new Dimension(95, 35));
					}
				}
				{
					pnlDatumi = new PzPanel();
					FlowLayout pnlDatumiLayout = new FlowLayout();
					pnlDatumiLayout.setHgap(10);
					pnlDatumiLayout.setVgap(10);
					pnlDatumi.setLayout(pnlDatumiLayout);
					pnlContent.add(pnlDatumi, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					{
						lblDatPoc = new JLabel("Od datuma: ");
						pnlDatumi.add(lblDatPoc);
					}
					{
						datPoc = new PzDateField();
						pnlDatumi.add(datPoc);
						datPoc.setPreferredSize(new Dimension(92, 26));
					}
					{
						lblDatKraj = new JLabel("Do datuma: ");
						pnlDatumi.add(lblDatKraj);
					}
					{
						datKraj = new PzDateField();
						pnlDatumi.add(datKraj);
						datKraj.setPreferredSize(new Dimension(97, 26));
					}
				}
				{
					// Its viewport is replaced by a new panel on each successful load.
					scp = new JScrollPane();
					scp.setPreferredSize(new Dimension(1024, 768));
					pnlContent.add(scp, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
			}
			this.setSize(814, 614);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ActionListener createStampaActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				if (grupe == null) {
					return; //nije jos inicijalizovan
				}

				// Dates are read at print time, so they may differ from the range last loaded with
				// Popuni.
				POPDVReportManager.createAndShowReport(grupe, PzDialogPOPDV1.this, datPoc.getVal(), datKraj.getVal());
			}
		};
	}

	private ActionListener createPopuniActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SwingWorker<List<Grupa>, Object> sw = new SwingWorker<List<Grupa>, Object>() {

					@Override
					protected List<Grupa> doInBackground() throws Exception {
						POPDVDataLoader loader = new POPDVDataLoader();
						// Runs off the event thread; the range is read from the date fields when
						// the worker starts.
						return loader.loadData(datPoc.getVal(), datKraj.getVal());
					}

					@Override
					protected void done() {
						try {

							// get() rethrows a loader failure; in that case grupe keeps its
							// previous value and the old panels stay in the viewport.
							grupe = get();

							JPanel pnlGrupe = new JPanel();
							BoxLayout pnlGrupeLayout = new BoxLayout(pnlGrupe, BoxLayout.Y_AXIS);
							pnlGrupe.setLayout(pnlGrupeLayout);
							pnlGrupe.removeAll();

							for (Grupa grupa : grupe) {
								pnlGrupe.add(createGrupaPanel(grupa));
							}

							scp.setViewportView(pnlGrupe);
							scp.doLayout();

						} catch (Exception e) {
							PzMysqlExceptionHandler.handle(e);
						} finally {
							// Runs on both success and failure, closing the status dialog shown
							// before execute.
							PzWorkerDialog.hideStatus();
						}
					}
				};
				
				PzWorkerDialog.showStatus("Prikupljanje podataka u toku, molim sacekajte", PzDialogPOPDV1.this);
				sw.execute();
			}
		};
	}

	/**
	 * The buttons register their own listeners, so this dialog-level handler has no work.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Builds one titled panel per group, recursing into subgroups. A group that has subgroups
	 * shows only them; its own amount and rows are not shown here, though addParams still reports
	 * them. A subgroup title reads like "8.2. " plus the caption found under key "8.2".
	 */
	private JXTitledPanel createGrupaPanel(Grupa grupa) {

		JXTitledPanel pnlGrupaTitled = new JXTitledPanel();

		if (grupa.getNadgrupa() != null) {
			pnlGrupaTitled.setTitle(grupa.getNadgrupa().getId() + "." + grupa.getId() + ". "
					+ getProperty(grupa.getNadgrupa().getId() + "." + grupa.getId()));
		} else {
			pnlGrupaTitled.setTitle(grupa.getId() + ". " + getProperty(grupa.getId()));
		}

		pnlGrupaTitled.setTitleFont(new Font("SansSerif", Font.BOLD, 12));

		if (grupa.getPodgrupe().size() > 0) {

			JPanel pnlPodGrupe = new JPanel();
			BoxLayout pnlPodGrupeLayout = new BoxLayout(pnlPodGrupe, BoxLayout.Y_AXIS);
			pnlPodGrupe.setLayout(pnlPodGrupeLayout);

			for (Grupa podgrupa : grupa.getPodgrupe()) {
				pnlPodGrupe.add(createGrupaPanel(podgrupa));
			}

			pnlGrupaTitled.setContentContainer(pnlPodGrupe);

			return pnlGrupaTitled;
		}

		JPanel pnlGrupa = new JPanel();
		BoxLayout pnlGrupaLayout = new BoxLayout(pnlGrupa, BoxLayout.Y_AXIS);
		pnlGrupa.setLayout(pnlGrupaLayout);
		pnlGrupaTitled.setContentContainer(pnlGrupa);

		// A group-level amount gets its own line holding the input field from getPolje.
		if (grupa.getVrednost() != null) {
			JPanel pnlIznos = new JPanel();
			BoxLayout pnlIznosLayout = new BoxLayout(pnlIznos, BoxLayout.X_AXIS);
			pnlIznos.setLayout(pnlIznosLayout);

			Label lblVrednost = new Label("Iznos:                                     ");
			pnlIznos.add(lblVrednost);
			pnlIznos.add(grupa.getVrednost().getPolje());

			pnlIznos.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			pnlGrupa.add(pnlIznos);
		}

		for (Red red : grupa.getRedovi()) {

			// Full row id, e.g. "3.1" for a top-level group or "8.2.1" under parent 8; it labels
			// the row and is the caption key.
			String redIdFull = grupa.getNadgrupa() == null ? grupa.getId() + "." + red.getId()
					: grupa.getNadgrupa().getId() + "." + grupa.getId() + "." + red.getId();
			pnlGrupa.add(createRedPanel(redIdFull, red.getVrednosti(), red.isSumarni()));
		}

		return pnlGrupaTitled;
	}

	/**
	 * Lays out one row in three columns: the full id, a wrapped caption that takes the spare
	 * width, and the value fields. Summary rows are bold.
	 */
	private JPanel createRedPanel(String redIdFull, List<Vrednost> vrednosti, boolean sumarni) {

		Font font = new Font("SansSerif", sumarni ? Font.BOLD : Font.PLAIN, 12);

		JPanel pnlRed = new JPanel();
		pnlRed.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		GridBagLayout pnlRedLayout = new GridBagLayout();
		pnlRedLayout.rowWeights = new double[] { 0.1 };
		pnlRedLayout.rowHeights = new int[] { 7 };
		pnlRedLayout.columnWeights = new double[] { 0.0, 0.1, 0.0 };
		pnlRedLayout.columnWidths = new int[] { 7, 7, 7 };
		pnlRed.setLayout(pnlRedLayout);
		pnlRed.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		JLabel lblRbr = new JLabel(" " + redIdFull + " ");
		lblRbr.setFont(font);
		pnlRed.add(lblRbr, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		JXLabel lblOpis = new JXLabel(getProperty(redIdFull));
		lblOpis.setLineWrap(true);
		lblOpis.setPreferredSize(new Dimension(350, 40));
		lblOpis.setFont(font);
		pnlRed.add(lblOpis, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		JPanel pnlVred = new JPanel();
		FlowLayout flowLayout = new FlowLayout();
		pnlVred.setLayout(flowLayout);

		for (Vrednost vrednost : vrednosti) {
			// Each input field is resized every time a row panel is built.
			vrednost.getPolje().setPreferredSize(new Dimension(100, 30));

			// Rows whose full id ends in ".1" carry a small header above each field. The key is
			// "h", then the id without the row part, a dot and the value id: "3.1" with value "2"
			// gives "h3.2", and "8.2.1" gives "h8.2.2", which is later rewritten to "h82.2".
			if (redIdFull.endsWith(".1")) { // prvi red

				JPanel pnlVrednostHead = new JPanel();
				BoxLayout pnlVrednostHeadLayout = new BoxLayout(pnlVrednostHead, BoxLayout.Y_AXIS);
				pnlVrednostHead.setLayout(pnlVrednostHeadLayout);

				JLabel lblHeader = new JLabel(getHeaderProperty(
						"h" + redIdFull.substring(0, redIdFull.lastIndexOf('.')) + "." + vrednost.getId()));
				lblHeader.setFont(new Font("SansSerif", Font.BOLD, 10));
				lblHeader.setPreferredSize(new Dimension(20, 15));
				pnlVrednostHead.add(lblHeader);

				pnlVrednostHead.add(vrednost.getPolje());

				pnlVred.add(pnlVrednostHead);
			} else {
				pnlVred.add(vrednost.getPolje());
			}
		}
		pnlRed.add(pnlVred, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		return pnlRed;
	}

	/**
	 * An IOException is printed and leaves prop empty or partly filled, so captions fall back to
	 * "Opis" and headers to an empty string.
	 */
	private void loadProperties() {

		prop = new Properties();
		try {

			InputStream is = PzDialogPOPDV1.class.getClassLoader()
					.getResourceAsStream("rs/evvinor/analitike/gui/porez/popdv/resources/popdv.properties");
			prop.load(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the caption for a dotted id, or "Opis" when the key is missing. Ids starting with 8
	 * lose their first dot, so "8.2.1" is looked up as "82.1" and "8.2" as "82".
	 */
	private String getProperty(String name) {

		String id;
		if (name.startsWith("8")) { // kljucevi grupe 8 su bez prve tacke
			id = name.replaceFirst("\\.", "");
		} else {
			id = name;
		}

		if (prop.get(id) != null) {
			return (String) prop.get(id);
		}

		return "Opis";
	}

	/**
	 * Same lookup for header keys: "h8.2.2" becomes "h82.2", and a missing key yields an empty
	 * label.
	 */
	private String getHeaderProperty(String name) {

		String id;
		if (name.startsWith("h8")) { // kljucevi grupe 8 su bez prve tacke
			id = name.replaceFirst("\\.", "");
		} else {
			id = name;
		}

		if (prop.get(id) != null) {
			return (String) prop.get(id);
		}

		return "";
	}
}
