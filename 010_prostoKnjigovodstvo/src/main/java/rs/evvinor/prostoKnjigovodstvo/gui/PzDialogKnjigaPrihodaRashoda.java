/*
 * Builds a dialog with a left-aligned toolbar of three buttons (add, edit, print) above a table in
 * a scroll pane, all placed in a four-by-four grid bag layout. Each button gets an action command
 * and a keyboard shortcut, and registers this dialog as its listener, so every click arrives at
 * actionPerformed. The table is created without data, and the whole layout is built once, from the
 * constructor.
 */
package rs.evvinor.prostoKnjigovodstvo.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;

public class PzDialogKnjigaPrihodaRashoda extends PzDialog {

	private PzPanel mainPanel;
	private JToolBar toolbar;
	private PzToolBarIcon icnDodavanje;
	private PzTable tblTabela;
	private JScrollPane scrollPane;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnStampa;

	public PzDialogKnjigaPrihodaRashoda() {
		super();
		initGUI();
	}

	/**
	 * Builds the component tree in one pass. Any exception thrown while building, for example
	 * while loading an icon, is printed, and the dialog keeps whatever was added before the
	 * failure.
	 */
	private void initGUI() {

		try {

			BorderLayout bLayout = new BorderLayout();
			this.setLayout(bLayout);
			{
				mainPanel = new PzPanel();
				this.getContentPane().add(mainPanel, BorderLayout.CENTER);

				GridBagLayout mainPanelLayout = new GridBagLayout();
				// Row 0 has zero weight, so the toolbar keeps its preferred height while rows 1 to
				// 3, which hold the table, take the extra vertical space.
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
				mainPanelLayout.rowHeights = new int[] { 7, 7, 7, 7 };
				mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				mainPanel.setLayout(mainPanelLayout);

				{
					this.toolbar = new JToolBar();
					// The toolbar spans all four columns of row 0 with no insets.
					mainPanel.add(this.toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbar.setLayout(toolbarLayout);
					toolbar.setOpaque(false);
					{
						icnDodavanje = new PzToolBarIcon();
						toolbar.add(icnDodavanje);
						icnDodavanje.setText("Dodavanje|(INS)");
						// The path is resolved through the class loader, so unlike
						// Class.getResource it must not start with a slash.
						URL url = getClass().getClassLoader().getResource("rs/evvinor/prostoKnjigovodstvo/resource/img/document_add.png");
						icnDodavanje.setIcon(new ImageIcon(url));
						// The action command is the string actionPerformed receives from
						// ActionEvent.getActionCommand for this button; the other buttons use
						// "izmena" and "sstampa".
						icnDodavanje.setActionCommand("dodavanje");
						icnDodavanje.addActionListener(this);
						icnDodavanje.setShortcut("INSERT");
					}
					{
						icnIzmena = new PzToolBarIcon();
						toolbar.add(icnIzmena);
						icnIzmena.setText("Izmena|(F3)");
						URL url = getClass().getClassLoader().getResource("rs/evvinor/prostoKnjigovodstvo/resource/img/document_edit.png");
						icnIzmena.setIcon(new ImageIcon(url));
						icnIzmena.setActionCommand("izmena");
						icnIzmena.setShortcut("F3");
						icnIzmena.addActionListener(this);
					}
					{
						icnStampa = new PzToolBarIcon();
						toolbar.add(icnStampa);
						icnStampa.setText("Štampanje|(ALT+S)");
						URL url = getClass().getClassLoader().getResource("rs/evvinor/prostoKnjigovodstvo/resource/img/printer_preferences.png");
						icnStampa.setIcon(new ImageIcon(url));
						icnStampa.setActionCommand("sstampa");
						icnStampa.setShortcut("ALT+S");
						icnStampa.addActionListener(this);
					}
				}
				{
					scrollPane = new JScrollPane();
					// The scroll pane covers columns 0 to 3 and rows 1 to 3, with a 7-pixel margin
					// on every side.
					mainPanel.add(scrollPane,
							new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0, 0));
					{
						tblTabela = new PzTable();
						scrollPane.setViewportView(tblTabela);
					}
				}
			}
			// The fixed size is set after all components are added and replaces any size computed
			// from their preferred sizes.
			this.setSize(575, 454);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

	}

}
