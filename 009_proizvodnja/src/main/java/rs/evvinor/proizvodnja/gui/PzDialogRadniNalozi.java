/*
 * Shows work orders (RadniNalog rows) in a table, with toolbar icons for adding (Insert), editing
 * (F3) and deleting (Delete). Adding and editing both open the Dodavanje dialog, with the session
 * carrying an update flag under "update" and the table under "tabela". Deleting goes straight to
 * the table. shouldBeShown sets the panel gradient and reuses one already in the session, and
 * initGUI gives column 0 a narrow custom renderer.
 */
package rs.evvinor.proizvodnja.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import rs.evvinor.db.entity.RadniNalog;
import rs.evvinor.proizvodnja.gui.radniNalozi.Dodavanje;
import rs.evvinor.proizvodnja.gui.radniNalozi.RadniNalogRenderer;
import rs.evvinor.proizvodnja.util.ProizvodnjaGradientUtil;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogRadniNalozi extends PzDialog {

	private static final long		serialVersionUID	= -7745443644331406254L;
	private PzPanel					panel;
	private JToolBar				toolbar;
	private PzToolBarIcon			icnDodavanje;
	private PzToolBarIcon			icnIzmena;
	private PzToolBarIcon			icnBrisanje;
	private PzTable					table;
	private JScrollPane				scrollPane;
	PzPanel							mainPanel;
	/**
	 * A single shared instance; adjustColumn0 compares against it by identity to tell whether
	 * column 0 is already set up.
	 */
	private final RadniNalogRenderer	renderer			= new RadniNalogRenderer();

	public PzDialogRadniNalozi(JFrame frame) {
		super(frame);
		initGUI();
	}

	public PzDialogRadniNalozi(PzDialog dialog) {
		super(dialog);
		initGUI();
	}

	private void initGUI() {
		try {
			{
				mainPanel = new PzPanel();
				mainPanel.setLayout(new BorderLayout());
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				{
					toolbar = new JToolBar();
					toolbar.setOpaque(false);
					toolbar.setFloatable(false);
					FlowLayout toolbarLayout = new FlowLayout();
					toolbar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					mainPanel.add(toolbar, BorderLayout.NORTH);
				}
				{
					icnDodavanje = new PzToolBarIcon();
					toolbar.add(icnDodavanje);
					icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/radniNalog_add.png")));
					icnDodavanje.setText("Dodavanje|(INS)");
					icnDodavanje.setActionCommand("Dodavanje");
					icnDodavanje.addActionListener(this);
					icnDodavanje.setShortcut("INSERT");
				}
				{
					icnIzmena = new PzToolBarIcon();
					toolbar.add(icnIzmena);
					icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/radniNalog_edit.png")));
					icnIzmena.setText("Izmena|(F3)");
					icnIzmena.setActionCommand("Izmena");
					icnIzmena.addActionListener(this);
					icnIzmena.setShortcut("F3");
				}
				{
					icnBrisanje = new PzToolBarIcon();
					toolbar.add(icnBrisanje);
					icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/radniNalog_delete.png")));
					icnBrisanje.setText("Brisanje| (DEL)");
					icnBrisanje.setActionCommand("brisanje");
					icnBrisanje.addActionListener(this);
					icnBrisanje.setShortcut("DELETE");
				}
			}
			this.setTitle("Radni nalozi");
			{
				panel = new PzPanel();
				panel.setOpaque(false);
				GridBagLayout panelLayout = new GridBagLayout();
				mainPanel.add(panel, BorderLayout.CENTER);
				// The preferred size pack uses for the table area; the minimum size set above
				// still keeps the dialog at 500 by 400 or larger.
				panel.setPreferredSize(new Dimension(592, 272));
				// A single cell with weight, so the scroll pane stretches to fill the panel, inset
				// 10 pixels on each side.
				panelLayout.rowWeights = new double[] { 0.1 };
				panelLayout.rowHeights = new int[] { 7 };
				panelLayout.columnWeights = new double[] { 0.1 };
				panelLayout.columnWidths = new int[] { 7 };
				panel.setLayout(panelLayout);
				{
					scrollPane = new JScrollPane();
					panel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
					scrollPane.setBackground(new Color(211, 242, 210));
					{
						table = new PzTable(RadniNalog.class);
						scrollPane.setViewportView(table);
						// Column 0 can only be adjusted once the table exists with its columns.
						adjustColumn0();
					}
				}
			}
			this.setMinimumSize(new Dimension(500, 400));
			pack();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		boolean izmena = false;
		PzToolBarIcon icon = (PzToolBarIcon) evt.getSource();
		String actionCommand = icon.getActionCommand();
		// Compared case-insensitively because the icon's command is "brisanje". Any other command
		// that is not "Izmena", such as "Dodavanje", opens Dodavanje with update false.
		if (actionCommand.equalsIgnoreCase("Brisanje")) {
			table.removeSelectedEntity(true, true);
		} else {
			if (actionCommand.equalsIgnoreCase("Izmena")) {
				izmena = true;
			}
			getSession().putParameter("update", izmena);
			getSession().putParameter("tabela", table);
			showDialog(Dodavanje.class);
		}
	}

	/**
	 * Uses a gradient already stored in the session under "gradient", such as the one
	 * PzDialogPrijemnica stores. Otherwise it uses the production gradient and stores it, so later
	 * readers of that key get the same one. Always returns true.
	 */
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			mainPanel.setGradient(((PzGradient) getSession().getParameter("gradient")));
		} else {
			mainPanel.setGradient(ProizvodnjaGradientUtil.PROIZVODNJA_GRADIENT);
			getSession().putParameter("gradient", ProizvodnjaGradientUtil.PROIZVODNJA_GRADIENT);
		}
		return true;
	}

	/**
	 * convertColumnIndexToView returns -1 when model column 0 is not shown, and the renderer
	 * identity check makes repeated calls do nothing. Setting the minimum, maximum and preferred
	 * widths all to 20 pixels fixes the column at that width.
	 */
	private void adjustColumn0() {
		int indexOfPrefix = table.convertColumnIndexToView(0);
		if (indexOfPrefix != -1 && table.getColumn(0).getCellRenderer() != renderer) {
			table.getColumn(0).setMinWidth(20);
			table.getColumn(0).setMaxWidth(20);
			table.getColumn(0).setPreferredWidth(20);
			table.getColumn(0).setCellRenderer(renderer);
		}
	}
}
