/*
 * Shows the firms kept in the serialized firme.sav file in a table and lets the user add, edit,
 * activate, deactivate, delete and copy firms into the next year. The constructor builds the GUI,
 * reads the configuration path, then starts restoreData(), whose background worker loads the list
 * and rebuilds the table on the event thread. Each toolbar action changes the table or hands it to
 * the DodavanjeNew dialog through session parameters, writes the whole table back to firme.sav and
 * reloads it through restoreData(). The selected row is kept in the session runtime store between
 * openings of the dialog.
 */
package rs.evvinor.agencija.qui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.beanutils.BeanUtils;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogKomitenti extends PzDialog
{
	private PzPanel mainPanel;
	private JToolBar toolbar;
	private PzToolBarIcon icnDodavanje;
	private JScrollPane tblScrollPane;
	private PzTable tblFirme;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnNBS;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows the firm count, set from the table's row count after each reload.
	 */
	private final JLabel brDok = new JLabel("0");
	private PzToolBarIcon icnDeaktivacija;
	private Properties localProperties;
	private File f;
	/**
	 * Empty selects the single-argument load and the saveObject call for firme.sav; otherwise
	 * confFile is passed along to the buffered load and save calls.
	 */
	private String confFile = "";
	private PzToolBarIcon icnAktivacija;
	private PzToolBarIcon icnKopiranje;
	private PzToolBarIcon icnBrisanje;

	public PzDialogKomitenti(JFrame frame)
	{
		super(frame);
		// initGUI() must come first because postInit() hides icnKopiranje, and postInit() must set
		// confFile before restoreData() reads it in the worker.
		initGUI();
		postInit();
		
		try
		{
			restoreData();
		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}	
	}

	private void postInit()
	{
		localProperties = new Properties();

		try
		{
			// The Nova godina button stays visible only when today equals the last day of the
			// current year.
			if (!PzDateUtility.getCurrentDate().equals(PzDateUtility.getLastDayOfCurrentYear()))
			{
				icnKopiranje.setVisible(false);
			}		

			// Read under CONF_FILE, with the config path in the application's data folder passed
			// as the second argument; if this throws, confFile keeps its empty value and the
			// handler is called.
			confFile = PzParameter.getParameterValue("CONF_FILE",
        PzApplication.getApplication().getDataFolder().getPath() + File.separator + "config");				
		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}		
	}

	public void restoreData() throws Exception
	{			
		// The file is read off the event thread; the table is only touched in done(), which Swing
		// runs on the event thread.
		SwingWorker<List<Firma>, Object> worker = new SwingWorker<List<Firma>, Object>()
		{
			EntityManager em;

			@Override
			protected List<Firma> doInBackground() throws Exception
			{
				List<Firma> data = new ArrayList<Firma>();
				
				try
				{
					if (confFile.equals(""))
						data = (List)PzApplication.getApplication().getPropManager().loadBufferedObject("firme.sav");
					else
						data = (List)PzApplication.getApplication().getPropManager().loadBufferedObject("firme.sav", confFile);
				}
				catch (FileNotFoundException e)
				{
					// A missing file is only logged, so the dialog opens with an empty table
					// instead of failing.
					e.printStackTrace();
				}

				// A null from the loader also becomes an empty list, so done() gets a list to
				// sort.
				if (data == null)
				{
					data = new ArrayList<Firma>();
				}

				return data;
			}

			protected void done()
			{
				try
				{
					// A fresh table replaces the placeholder built in initGUI(); actionPerformed
					// and thisWindowClosing work on whichever table this field holds at the time.
					tblFirme = new PzTable();
					List<Firma> firmas = get(); 
					
					Collections.sort(firmas, new Comparator<Firma>()
					{
						public int compare(Firma o1, Firma o2)
						{
							// Negating compareTo sorts by baza in descending order, e.g. of two
							// bases ending 01 and 02 the one ending 02 comes first.
							return (-1)*o1.getBaza().compareTo(o2.getBaza());
						}
					});
										
					tblFirme.setData(firmas,	Firma.class);

					tblScrollPane.setViewportView(tblFirme);

					// The row stored by thisWindowClosing on the last close is restored only if
					// present, not 0 or -1 and still inside the reloaded table, e.g. a stored 5
					// with 3 rows is ignored.
					Integer row = (Integer)PzApplication.getApplication().getSession().
					getRuntimeStore().get("komitenti_row");

					if ((row != null) && (row != 0) && !new Integer(-1).equals(row) && (row < tblFirme.getRowCount()))
					{
						// Selection is queued to run after the new table has been placed in the
						// viewport.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								tblFirme.setRowSelectionInterval(row,	row);
								tblFirme.scrollRowToVisible(row);
							}
						});
					}

					// setRenderer() looks up the column named Status, which the filter set here
					// names, and returns early when no such column exists.
					setFilter();
					setRenderer();
					brDok.setText(String.valueOf(tblFirme.getRowCount()));
				}
				catch (Exception e)
				{
					PzMysqlExceptionHandler.handle(PzDialogKomitenti.this, e);					 
				}
				finally
				{
					if (em != null)
					{
						em.clear();
						em.close();
					}
				}
			}
		};

		worker.execute();
	}

	private void initGUI()
	{
		try
		{
			BorderLayout bLayout = new BorderLayout();
			setLayout(bLayout);
			this.setTitle("Spisak firmi za vođenje knjiga");
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				// Four weighted rows and columns: the toolbar takes row 0 across all four columns
				// and the scroll pane takes rows 1 to 3.
				mainPanelLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
				mainPanelLayout.rowHeights = new int[] {7, 7, 7, 7};
				mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
				mainPanel.setLayout(mainPanelLayout);
				{
					toolbar = new JToolBar();
					toolbar.setOpaque(false);
					FlowLayout toolbarLayout = new FlowLayout();
					toolbar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					{
						icnDodavanje = new PzToolBarIcon();
						toolbar.add(icnDodavanje);
						icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/businessman_add.png")));
						icnDodavanje.setText("Dodavanje|(INS)");
						// actionPerformed matches this action command, ignoring case, not the
						// label text.
						icnDodavanje.setActionCommand("Dodavanje");
						icnDodavanje.addActionListener(this);
						icnDodavanje.setShortcut("INSERT");
					}
					{
						icnIzmena = new PzToolBarIcon();
						toolbar.add(icnIzmena);
						icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/businessman_edit.png")));
						icnIzmena.addActionListener(this);
						icnIzmena.setActionCommand("Izmena");
						icnIzmena.setText("Izmena|(F3)");
						icnIzmena.setShortcut("F3");
					}
					{
						icnAktivacija = new PzToolBarIcon();
						toolbar.add(icnAktivacija);
						icnAktivacija.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/businessman_preferences.png")));
						icnAktivacija.addActionListener(this);
						icnAktivacija.setActionCommand("aktivacija");
						icnAktivacija.setText("Aktiviranje|(Ctrl+A)");
						icnAktivacija.setShortcut("ctrl+A");
					}
					{
						icnDeaktivacija = new PzToolBarIcon();
						toolbar.add(icnDeaktivacija);
						icnDeaktivacija.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/businessman_delete.png")));
						icnDeaktivacija.addActionListener(this);
						icnDeaktivacija.setActionCommand("deaktiviranje");
						icnDeaktivacija.setText("Deaktiviranje|(Ctrl+D)");
						icnDeaktivacija.setShortcut("Ctrl+D");
					}
					{
						icnBrisanje = new PzToolBarIcon();
						toolbar.add(icnBrisanje);
						icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/businessman_delete.png")));
						icnBrisanje.addActionListener(this);
						icnBrisanje.setActionCommand("brisanje");
						icnBrisanje.setText("Brisanje|(DEL)");
						icnBrisanje.setShortcut("DELETE");
					}
					{
						// Copies this year's firms into the next year; postInit() hides it except
						// on the last day of the year.
						icnKopiranje = new PzToolBarIcon();
						toolbar.add(icnKopiranje);
						icnKopiranje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/businessman_add.png")));
						icnKopiranje.setText("Nova godina|(INS)");
						icnKopiranje.setActionCommand("NovaGodina");
						icnKopiranje.addActionListener(this);
						icnKopiranje.setShortcut("INSERT");
					}
					
				}
				{
					tblScrollPane = new JScrollPane();
					mainPanel.add(tblScrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0, 0));
					{
						// Empty placeholder so the dialog has a table before the worker finishes
						// loading.
						tblFirme = new PzTable();
						tblScrollPane.setViewportView(tblFirme);
					}
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				{
					statusBar.add(jlStatusBar);
					jlStatusBar.setText("  Broj firmi:");
					
					// Legend for the icons the Status renderer draws: red for status -1, green for
					// 0.
					JLabel lblRed = new JLabel();
					lblRed.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/nav_plain_red.png")));
					lblRed.setText("- Ugašen ");
					
					JLabel lblGreen = new JLabel();
					lblGreen.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/nav_plain_green.png")));
					lblGreen.setText("- Aktivan ");
					
					statusBar.add(brDok);
					statusBar.add(lblRed);
					statusBar.add(lblGreen);
					
					brDok.setFocusable(false);
					brDok.setOpaque(false);
				}
			}
			setSize(505, 364);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Skips any action while no table exists.
			if (tblFirme == null)
			{
				return;
			}
			// Only PzButton sources are handled; for any other source the cast throws and the
			// handler below is called.
			PzButton button = (PzButton)e.getSource();
			
			String actionCommand = button.getActionCommand();
	
			// The table is published for the dialogs opened below, and restoreData is cleared so
			// that a non-null value afterwards can only come from the dialog, signalling that the
			// list changed.
			getSession().putParameter("tabela", tblFirme);
			getSession().putParameter("restoreData", null);
	
			if (actionCommand.equalsIgnoreCase("Izmena"))
			{
				if (tblFirme.getSelectedEntity() != null)
				{
					// Status -1 marks an inactive firm, which cannot be edited.
					if(((Firma)tblFirme.getSelectedEntity()).getStatus() == -1)
					{
						PzSwingUtility.showInformationMessage(this,"Firma nije aktivan, izmena nije moguća.");
						return;
					}
					
					// firma plus update=true tell DodavanjeNew to edit the selected firm; the
					// restoreData check right after showDialog is how a change made there is
					// detected.
					getSession().putParameter("firma", tblFirme.getSelectedEntity());
					getSession().putParameter("update", true);
					showDialog(DodavanjeNew.class);
	
					if (getSession().getParameter("restoreData") != null)
					{
						// Writes every table row back to firme.sav before reloading, so the file
						// and the table hold the same list.
						if (confFile.equals(""))
							PzApplication.getApplication().getPropManager().saveObject(tblFirme.getAllEntities(), "firme.sav");
						else
							PzApplication.getApplication().getPropManager().saveBufferedObject(tblFirme.getAllEntities(), "firme.sav", confFile);
	
						restoreData();
					}
				}
				return;
			}
	
			if (actionCommand.equalsIgnoreCase("Dodavanje"))
			{
				// update=false asks DodavanjeNew for a new firm; a non-null restoreData afterwards
				// triggers the same save and reload as an edit.
				getSession().putParameter("update", false);
				getSession().putParameter("restoreData", null);
				showDialog(DodavanjeNew.class);
	
				if (getSession().getParameter("restoreData") != null)
				{
					if (confFile.equals(""))
						PzApplication.getApplication().getPropManager().saveObject(tblFirme.getAllEntities(), "firme.sav");
					else
						PzApplication.getApplication().getPropManager().saveBufferedObject(tblFirme.getAllEntities(), "firme.sav", confFile);
	
					restoreData();
				}
				return;
			}
	
			if (actionCommand.equalsIgnoreCase("deaktiviranje"))
			{
				if (tblFirme.getSelectedEntity() != null)
				{
					Firma kom1 = (Firma)tblFirme.getSelectedEntity();
					
					// Deactivation sets status -1, which the renderer shows in red; a firm already
					// at -1 is rejected with a message.
					if (kom1.getStatus() == -1)
					{
						PzSwingUtility.showInformationMessage(this,"Firma nije aktivna, deaktivacija nije moguća.");
						return;
					}
					else
					{
						kom1.setStatus(-1);
						// the firms are kept in firme.sav (as on activation), not in this
						// database, whose own firm row a merge would overwrite
						tblFirme.updateSelectedEntityGUI(kom1);
						
						if (confFile.equals(""))
							PzApplication.getApplication().getPropManager().saveObject(tblFirme.getAllEntities(), "firme.sav");
						else
							PzApplication.getApplication().getPropManager().saveBufferedObject(tblFirme.getAllEntities(), "firme.sav", confFile);
	
						restoreData();
					}
				}
				return;
			}
	
			if (actionCommand.equalsIgnoreCase("aktivacija"))
			{
				if (tblFirme.getSelectedEntity() != null)
				{
					Firma kom1 = (Firma)tblFirme.getSelectedEntity();
					
					// A firm already at status 0 is rejected; any other status is changed to 0,
					// shown in green.
					if (kom1.getStatus() == 0)
					{
						PzSwingUtility.showInformationMessage(this,"Firma je aktivna.");
						return;
					}
					else
					{
						kom1.setStatus(0);
						tblFirme.updateSelectedEntityGUI(kom1);
						
						if (confFile.equals(""))
							PzApplication.getApplication().getPropManager().saveObject(tblFirme.getAllEntities(), "firme.sav");
						else
							PzApplication.getApplication().getPropManager().saveBufferedObject(tblFirme.getAllEntities(), "firme.sav", confFile);
	
						restoreData();
					}
				}
				return;
			}
	
			if (actionCommand.equalsIgnoreCase("brisanje"))
			{
				if (tblFirme.getSelectedEntity() != null)
				{ 
					// The row leaves only the table here; saving the remaining rows is what drops
					// it from firme.sav.
					tblFirme.removeSelectedEntityGUI();

					if (confFile.equals(""))
						PzApplication.getApplication().getPropManager().saveObject(tblFirme.getAllEntities(), "firme.sav");
					else
						PzApplication.getApplication().getPropManager().saveBufferedObject(tblFirme.getAllEntities(), "firme.sav", confFile);

					restoreData();
				}
				return;
			}
	
			if (actionCommand.equalsIgnoreCase("NovaGodina"))
			{
				List<Firma> data2;
					
				// Reads the file rather than the table, so the copies come from what was last
				// saved.
				if (confFile.equals(""))
					data2 = (List)PzApplication.getApplication().getPropManager().loadBufferedObject("firme.sav");
				else
					data2 = (List)PzApplication.getApplication().getPropManager().loadBufferedObject("firme.sav", confFile);
				
				// With no saved list there is nothing to copy and nothing is written.
				if (data2 == null)
					return;
					
				// kopije firmi tekuce godine prenose se u sledecu godinu
				List<Firma> nove = new ArrayList<Firma>();
				int godina = PzDateUtility.getCurrentYear();
				
				// Each firm of the current year is cloned bean by bean; the first occurrence of
				// the year's digits in baza becomes the next year and godina rises by one, e.g. a
				// baza of knj followed by the year gets the following year's digits. Firms of
				// other years are not copied.
				for (Firma firma : data2)
				{
					if(firma.getGodina() == godina)
					{ 
						Firma nova = (Firma)BeanUtils.cloneBean(firma);
						nova.setBaza(nova.getBaza().replaceFirst(String.valueOf(godina),	String.valueOf(godina+1)));
						nova.setGodina(godina+1);						
						
						nove.add(nova);
					}
				}
				
				// The copies come first and the whole original list follows; the reload then sorts
				// everything by baza.
				nove.addAll(data2);
				          		
				if (confFile.equals(""))
					PzApplication.getApplication().getPropManager().saveObject(nove, "firme.sav");
				else
					PzApplication.getApplication().getPropManager().saveBufferedObject(nove, "firme.sav", confFile);
	
				// There is no return here, so the action goes on to the next check, which returns
				// because the command is not stampa.
				restoreData();
			}
			if (!actionCommand.equalsIgnoreCase("stampa"))
			{
				return;
			}
	
			if (tblFirme.getRowCount() != 0)
			{
				return;
			}
		}
		catch (Exception e1)
		{
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}	

	private void setRenderer()
	{
		// Returns when the table has no column named Status.
		if (tblFirme.getColumnByName("Status") == null)
		{
			return;
		}
		tblFirme.getColumnByName("Status").setCellRenderer(new TableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				JLabel renderer = new JLabel();
	
				// Status values are cast to Integer; -1 gets the red icon and red text, 0 the
				// green icon, and any other value no icon.
				int ind = ((Integer)value).intValue();
	
				if (ind == -1)
				{
					renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/nav_plain_red.png")));
					renderer.setForeground(Color.red);
				}
				else if (ind == 0)
				{
					renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/nav_plain_green.png")));					
				}
				
				// For a selected row the background comes from the table's default renderer, so
				// the cell matches the selection highlight, and the text turns red.
				if (isSelected)
				{
					Color col = tblFirme.getDefaultRenderer(Object.class).getTableCellRendererComponent(tblFirme, value, isSelected,
							hasFocus, row, column).getBackground();
					renderer.setBackground(col);
					renderer.setForeground(Color.red);
				}
	
				// A JLabel paints its background only when opaque, so without this the background
				// set above would not show.
				renderer.setOpaque(true);
				renderer.setHorizontalAlignment(SwingConstants.CENTER);
	
				return renderer;
			}
		});
	}	

	@SuppressWarnings("serial")
	private void setFilter()
	{
		tblFirme.setFilter(new PzEntityFilter()
		{
			public Object[] getValues(PzEntity entity)
			{
				Firma f = (Firma)entity;
				
				// Values must stay in the same order as getColumnNames(). A pdvObveznik of 1 shows
				// DA with the PDV period; any other value shows NE and an empty period.
				return new Object[] {
					f.getStatus(),
					f.getNaziv(),
					f.getAdresa(),
					f.getPostBroj(),
					f.getGrad(),
					f.getTelefoni(),
					f.getPib(),
					f.getPdvObveznik() == 1 ? "DA" : "NE",
					f.getPdvObveznik() == 1 ? f.getPDVPeriod() : "",
					f.getMatBroj(),
					f.getServer(),
					f.getBaza()
				};
			}

			public String[] getColumnNames()
			{
				return new String[] {
					"Status",
					"Naziv",
					"Adresa",
					"<html>Poštanski<br/>broj</html>",
					"Grad",
					"Telefoni",
					"PIB",
					"PDV obveznik",
					"PDV period",
					"Matični broj",
					"Server",
					"Baza"
				};
			}
		});
	}


	protected void thisWindowClosing(WindowEvent evt)
	{
		super.thisWindowClosing(evt);

		try
		{
			if (tblFirme != null)
			{
				// Nothing is saved or remembered when no row is selected, so the row stored
				// earlier stays in the runtime store.
				if (tblFirme.getSelectedRow() != -1)
				{ 
					if (confFile.equals(""))
						PzApplication.getApplication().getPropManager().saveObject(tblFirme.getAllEntities(), "firme.sav");
					else
						PzApplication.getApplication().getPropManager().saveBufferedObject(tblFirme.getAllEntities(), "firme.sav", confFile);
	
					// restoreData() reads this value back under the same key when the dialog is
					// opened again.
					PzApplication.getApplication().getSession().getRuntimeStore().
					put("komitenti_row", tblFirme.getSelectedRow());
				}
			}
		}
		catch (IOException e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

}
