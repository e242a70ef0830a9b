/*
 * Shows the PDV rows (Taksakalkulacija entities) of the kalkulacija held in the session, in a
 * table with add, edit and delete toolbar buttons. The session's "storno" flag decides whether the
 * parent is treated as a receipt cancellation dialog or a receipt creation dialog, and
 * cancellation mode disables adding. Every row added to or removed from the table calls the
 * parent's calculatePDV, so the parent's totals follow the table. Adding and editing both open the
 * pdv Dodavanje dialog after putting the kalkulacija, an update flag and this table into the
 * session.
 */
package rs.evvinor.proizvodnja.gui.prijemnice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzTablePropertyListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogPDV extends PzDialog {

	private static final long serialVersionUID = -7745443644331406254L;
	private PzToolBarIcon icnDodavanje;
	private JPanel jPanel1;
	private PzToolBarIcon icnIzmena;
	private PzTable table;
	private JScrollPane scp;
	private JToolBar toolbar;
	private PzToolBarIcon icnBrisanje;
	private PzDialogStornoPrijemnice dlgStorno;
	private Kalkulacija kalkulacija;
	private PzDialogIzradaPrijemnice dlgKalk;
	private boolean storno;
	private PzPanel mainPanel;
	
	/**
	 * The session must hold a Kalkulacija under "kalkulacija" and a Boolean under "storno" before
	 * construction. When storno is true the parent must be a PzDialogStornoPrijemnice, and
	 * otherwise a PzDialogIzradaPrijemnice, or the cast throws.
	 */
	public PzDialogPDV(PzDialog parent) {
		super(parent);
		kalkulacija = (Kalkulacija) getSession().getParameter("kalkulacija");
		storno=(Boolean) getSession().getParameter("storno");
		if(storno){
			dlgStorno=(PzDialogStornoPrijemnice)parent;
		}else{
			dlgKalk=(PzDialogIzradaPrijemnice)parent;
		}
		initGUI();
		// This must run after initGUI, because the add icon exists only once the toolbar is built.
		if(storno){
			icnDodavanje.setEnabled(false);
		}
		paintPanel();
	}

	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if(getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}
	
	private void initGUI() {
		try {
			mainPanel = new PzPanel();
			BorderLayout mainPanelLayout = new BorderLayout();
			mainPanel.setLayout(mainPanelLayout);
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			setTitle("PDV");
			{
				jPanel1 = new JPanel();
				GridBagLayout jPanel1Layout = new GridBagLayout();
				jPanel1Layout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				jPanel1Layout.rowHeights = new int[] {7, 7, 7, 7};
				jPanel1Layout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				jPanel1Layout.columnWidths = new int[] {7, 7, 7, 7};
				jPanel1.setLayout(jPanel1Layout);
				mainPanel.add(jPanel1, BorderLayout.CENTER);
				jPanel1.setPreferredSize(new java.awt.Dimension(592, 272));
				jPanel1.setOpaque(false);
				{
					scp = new JScrollPane();
					// The scroll pane spans all four grid cells with a 10-pixel margin, so the
					// table fills the panel.
					jPanel1.add(scp, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
					scp.setBackground(new Color(211,242,210));
					{
						// The table works directly on the kalkulacija's own Taksakalkulacija
						// collection, which must be a Vector at runtime for this cast to succeed.
						table = new PzTable((Vector)kalkulacija.getTaksakalkulacijas(), Taksakalkulacija.class);
						scp.setViewportView(table);
						table.setPropertyListener(new PzTablePropertyListener(){

							public void entityRemoved(PzEntity entity) {
								// In creation mode, removing the last row disables the parent's
								// whole table group. entityAdded enables the group again once a
								// row is added.
								if(table.getRowCount() == 0){
									if(!storno) dlgKalk.getTableGroup().disableAll();
								}
								if(storno){
									dlgStorno.calculatePDV();
								}else{
									dlgKalk.calculatePDV();
								}
							}

							public void entityAdded(PzEntity entity) {
								if(storno){
									dlgStorno.calculatePDV();
								}else {
									dlgKalk.getTableGroup().enableAll();
									dlgKalk.calculatePDV();
								}
							}
							
						});
					}
				}
			}
			{
				toolbar = new JToolBar();
				toolbar.setOpaque(false);
				toolbar.setFloatable(false);
				mainPanel.add(toolbar, BorderLayout.NORTH);
				{
					FlowLayout toolbarLayout = new FlowLayout();					
					toolbar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
				}
				{
					icnDodavanje = new PzToolBarIcon();
					toolbar.add(icnDodavanje);
					icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/row_add.png")));
					icnDodavanje.setText("Dodavanje|(INS)");
					icnDodavanje.setActionCommand("Dodavanje");
					icnDodavanje.addActionListener(this);
					icnDodavanje.setShortcut("INSERT");
				}
				{
					
					icnIzmena = new PzToolBarIcon();
					toolbar.add(icnIzmena);
					icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/row_edit.png")));
					icnIzmena.setText("Izmena|(F3)");
					icnIzmena.setActionCommand("Izmena");
					icnIzmena.addActionListener(this);
					icnIzmena.setShortcut("F3");
				}
				{
					
					icnBrisanje = new PzToolBarIcon();
					toolbar.add(icnBrisanje);
					icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/row_delete.png")));
					icnBrisanje.setText("Brisanje| (DEL)");
					icnBrisanje.setActionCommand("brisanje");
					icnBrisanje.addActionListener(this);
					icnBrisanje.setShortcut("DELETE");
				}
			}
			
			setSize(600, 400);
			setMinimumSize(new Dimension(600, 400));
			setLocationRelativeTo(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void actionPerformed(ActionEvent event) {
		try {
			boolean izmena = false;
			PzToolBarIcon icon = (PzToolBarIcon)event.getSource();
			String actionCommand = icon.getActionCommand();
			// Edit and delete act only when a row is selected; adding works without a selection.
			if(table.getSelectedEntity() != null){
				if(actionCommand.equalsIgnoreCase("Brisanje")){
					// Cancellation mode passes false as the second flag, while creation mode
					// passes true.
					if(storno) table.removeSelectedEntity(true, false);
					else table.removeSelectedEntity(true, true);
				}
				// Editing puts update=true into the session and returns, so the add branch below
				// cannot also run for the same click.
				if(actionCommand.equalsIgnoreCase("Izmena")){
					izmena=true;
					getSession().putParameter("kalkulacija", kalkulacija);
					getSession().putParameter("update", izmena);
					getSession().putParameter("table", table);
					showDialog(rs.evvinor.proizvodnja.gui.prijemnice.pdv.Dodavanje.class);
					return;
				}	
			}
			// Adding uses the same three session keys as editing, with update left false.
			if(actionCommand.equalsIgnoreCase("dodavanje")){
				
				getSession().putParameter("kalkulacija",kalkulacija);
				getSession().putParameter("update",izmena);
				getSession().putParameter("table",table);
				showDialog(rs.evvinor.proizvodnja.gui.prijemnice.pdv.Dodavanje.class);
			}
					
	} catch (Exception e) {
		PzMysqlExceptionHandler.handle(this, e);
	}
	}
	
	/**
	 * Returns an instance made through the empty Boolean constructor, which skips the session
	 * reads, the parent casts and initGUI.
	 */
	public static Object getGUIBuilderInstance(){
		return new PzDialogPDV(false);
	}

	public PzDialogPDV(Boolean initGUI) {}
}
