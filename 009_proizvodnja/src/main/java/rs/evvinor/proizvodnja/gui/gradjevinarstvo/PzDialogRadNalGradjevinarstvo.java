/*
 * Shows a dialog that lists work orders (RadniNalog) in a table, with a toolbar of four icons for
 * adding, editing, entering and changing the status of an order. Each icon sends its action
 * command back to this dialog's actionPerformed, which picks the branch by that command. Before
 * opening IzmenaRadnogNaloga or PzDialogIzradaRadnogNaloga, it puts the table and other values
 * into the session. Pressing Enter in the table clicks the entry icon, and a status change is
 * written back through the table. shouldBeShown sets the construction gradient on the panel and
 * also stores it in the session.
 */
package rs.evvinor.proizvodnja.gui.gradjevinarstvo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.entity.RadniNalog;
import rs.evvinor.proizvodnja.gui.radniNalozi.RadniNalogRenderer;
import rs.evvinor.proizvodnja.util.ProizvodnjaGradientUtil;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogRadNalGradjevinarstvo extends PzDialog 
{

	private static final long serialVersionUID = -7745443644331406254L;
	
	private PzPanel panel;

	private JToolBar toolbar;
	private PzToolBarIcon icnDodavanje;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnPromjenaStatusa;
	private PzToolBarIcon icnUlaz;
	
	private PzTable table;
	private JScrollPane scrollPane;
	PzPanel mainPanel;
	/**
	 * Kept as a single instance so adjustColumn0 can check by identity whether column 0 already
	 * uses it, and skip setting it up again.
	 */
	private RadniNalogRenderer r = new RadniNalogRenderer();
	
	public PzDialogRadNalGradjevinarstvo(JFrame frame)
	{
		super(frame);
		initGUI();
	}  
	
	public PzDialogRadNalGradjevinarstvo(PzDialog dialog)
	{
		super(dialog);
		initGUI();
	}
		
	/**
	 * Builds the toolbar and the table. Any exception goes to PzMysqlExceptionHandler and is
	 * printed, and the rest of the layout is then left unbuilt, including the minimum size and
	 * pack.
	 */
	private void initGUI()
	{
		try 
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
				
				icnDodavanje = new PzToolBarIcon();
				toolbar.add(icnDodavanje);
				icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/radniNalog_add.png")));
				icnDodavanje.setText("Dodavanje|(Ins)");
				// The command string must match one of the strings that actionPerformed compares,
				// ignoring case; an icon with any other command does nothing when clicked.
				icnDodavanje.setActionCommand("Dodavanje");
				icnDodavanje.addActionListener(this);
				icnDodavanje.setShortcut("INSERT");
				
				icnIzmena = new PzToolBarIcon();
				toolbar.add(icnIzmena);
				icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/radniNalog_edit.png")));
				icnIzmena.setText("Izmena|(F3)");
				icnIzmena.setActionCommand("Izmena");
				icnIzmena.addActionListener(this);
				icnIzmena.setShortcut("F3");
				
				icnUlaz = new PzToolBarIcon();
				toolbar.add(icnUlaz);
				icnUlaz.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/radniNalog.png")));
				icnUlaz.setText("Ulaz u|radni nalog|(Enter)");
				icnUlaz.setActionCommand("ulaz");
				icnUlaz.addActionListener(this);
				icnUlaz.setShortcut("ENTER");
				
				icnPromjenaStatusa = new PzToolBarIcon();
				toolbar.add(icnPromjenaStatusa);
				icnPromjenaStatusa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/radniNalog.png")));
				icnPromjenaStatusa.setText("Promena|statusa|(F2)");
				icnPromjenaStatusa.setActionCommand("promena");
				icnPromjenaStatusa.addActionListener(this);
				icnPromjenaStatusa.setShortcut("F2");
			}
			this.setTitle("Radni nalozi");
			
			{
				panel = new PzPanel();
				panel.setOpaque(false);
				GridBagLayout jPanel1Layout = new GridBagLayout();
				mainPanel.add(panel, BorderLayout.CENTER);
				panel.setPreferredSize(new java.awt.Dimension(592, 272));
				// One row and one column, each with a non-zero weight, so the single scroll pane
				// in cell 0,0 with BOTH fill grows with the panel.
				jPanel1Layout.rowWeights = new double[] {0.1};
				jPanel1Layout.rowHeights = new int[] {7};
				jPanel1Layout.columnWeights = new double[] {0.1};
				jPanel1Layout.columnWidths = new int[] {7};
				panel.setLayout(jPanel1Layout);
				{
					scrollPane = new JScrollPane();
					panel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
					scrollPane.setBackground(new java.awt.Color(211,242,210));
				}
				table = new PzTable(RadniNalog.class);
				scrollPane.setViewportView(table);
				// Enter goes through icnUlaz.doClick, so it takes the same path as a toolbar
				// click, including the selection check and the cancelled-status check.
				table.setEnterAction(new AbstractAction()
				{
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						icnUlaz.doClick();
						
					}
				});
				// Must run after the table is created, because adjustColumn0 reads the table's
				// columns.
				adjustColumn0();
			}
			setMinimumSize(new Dimension(500, 400));
			pack();
		} 
		catch (Exception e) 
		{
			PzMysqlExceptionHandler.handle(this, e);
			e.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) 
	{
		// Stays false for adding and is set to true for editing. It is passed to the next dialog
		// as the "update" parameter, so the same IzmenaRadnogNaloga dialog serves both actions.
		boolean izmena = false;
		// The cast relies on the source being a PzToolBarIcon. Each addActionListener(this) call
		// in this dialog is made on such an icon.
		PzToolBarIcon icon = (PzToolBarIcon) event.getSource();
		String actionCommand = icon.getActionCommand();
		if(actionCommand.equalsIgnoreCase("Dodavanje"))
		{
			getSession().putParameter("update", izmena);
			getSession().putParameter("tabela", table);
			this.showDialog(IzmenaRadnogNaloga.class);
			
		}else 
		if(actionCommand.equalsIgnoreCase("Izmena"))
		{
			izmena = true;
			getSession().putParameter("update", izmena);
			getSession().putParameter("tabela", table);
			this.showDialog(IzmenaRadnogNaloga.class);
		}	
		else 
		if(actionCommand.equalsIgnoreCase("ulaz"))
		{
			// If no row is selected, getSelectedRow returns -1 and the click is ignored without
			// any message.
			if(table.getSelectedRow() != -1)
			{
				// An order with status 2 cannot be entered; the user gets an error and no session
				// values are set.
				if(((RadniNalog)table.getSelectedEntity()).getStatus() == 2)
				{
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Radni nalog je otkazan.");
					return;
				}
				getSession().putParameter("tabela", table);
				getSession().putParameter("radninalog", table.getSelectedEntity());
				this.showDialog(PzDialogIzradaRadnogNaloga.class);				
			}
		}
		else
		if(actionCommand.equalsIgnoreCase("promena"))
		{
			if(table.getSelectedRow()!=-1)
			{
				// status 0 = nezavrsen, 2 = otkazan; only these two can be switched
				RadniNalog rn = (RadniNalog)table.getSelectedEntity();
				// For example, an order with status 0 is confirmed with Yes, becomes 2, and is
				// passed to updateSelectedEntity with true. Answering No or closing the confirm
				// dialog leaves the entity unchanged.
				if(rn.getStatus() == 0)
				{
					int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Dozvoljena promena statusa iz \"nezavrsen\" u \"otkazan\" ?", "Informacija", JOptionPane.YES_NO_OPTION);
					if(rez == JOptionPane.YES_OPTION)
					{
						rn.setStatus((short) 2);
						table.updateSelectedEntity(rn, true);
					}
				}
				else
				if(rn.getStatus() == 2)
				{
					int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Dozvoljena promena statusa iz \"otkazan\" u \"nezavrsen\" ?", "Informacija", JOptionPane.YES_NO_OPTION);
					if(rez == JOptionPane.YES_OPTION)
					{
						rn.setStatus((short) 0);
						table.updateSelectedEntity(rn, true);
					}
				}
				else if(rn.getStatus() == 1)
					return;
			}
		}
	}
	
	/**
	 * Sets the gradient each time it is called, and always returns true.
	 */
	public boolean shouldBeShown() 
	{
		mainPanel.setPaintGradient(true);
		mainPanel.setGradient(ProizvodnjaGradientUtil.GRADJEVINARSTVO_GRADIENT);
		getSession().putParameter("gradient",ProizvodnjaGradientUtil.GRADJEVINARSTVO_GRADIENT);
		return true;
	}	
	
	
	/**
	 * Locks column 0 to a width of 20 pixels and gives it the work-order renderer. It does this
	 * only when the table shows that column and the renderer is not already in place, so repeated
	 * calls have no further effect.
	 */
	private void adjustColumn0() 
	{
		// convertColumnIndexToView returns -1 when model column 0 is not shown in the view, so a
		// hidden column is left as it is.
		if(table.convertColumnIndexToView(0) != -1)
		{
			if(table.getColumn(0).getCellRenderer() != r)
			{
				table.getColumn(0).setMinWidth(20);
				table.getColumn(0).setMaxWidth(20);
				table.getColumn(0).setPreferredWidth(20);
				table.getColumn(0).setCellRenderer(r);
			}
		}
	}
}
