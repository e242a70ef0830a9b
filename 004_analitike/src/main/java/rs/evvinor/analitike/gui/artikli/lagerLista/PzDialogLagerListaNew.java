/*
 * Builds a stock list dialog for one chosen unit and keeps its rows open through a database
 * cursor. shouldBeShown asks for the unit and a pipe-separated criteria string, then a background
 * thread runs query(), which executes the native SQL built by getVrednostQuery and createQuery.
 * That call fills the total value, the number of rows and a table backed by the cursor. The fields
 * rj, kriterijum, qFilter, em and cursor are shared by the toolbar actions, the background threads
 * and window closing, so shouldBeShown must run before any button is used. Filtering reruns the
 * same two queries with a new filter fragment; printing, the item card and the unit query work on
 * the current table.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.util.AnalitikaUtil;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.rf.LagerListaRF;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.artikli.Upit;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusDialog;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.renderers.PzDoubleCellRenderer;
import rs.evvinor.util.PzDateUtility;

public class PzDialogLagerListaNew extends PzDialog 
{
	private static final long serialVersionUID = 1824157487300032779L;
	/**
	 * Unit chosen in shouldBeShown; its id supplies both query parameters and the unit text shown
	 * in the header, and it is also passed to the report and the item card.
	 */
	private Radnajedinica rj;
	/**
	 * Entity manager that owns the open cursor; query() closes it and opens a new one on each run,
	 * and window closing closes it.
	 */
	private EntityManager em;
	/**
	 * Scrollable result of the main query; the table reads rows from it, so it stays open until
	 * the next query or until the window closes.
	 */
	private ScrollableCursor cursor;
	private PzTextField tfKolicina;
	private JLabel lblBrojSifara;
	private PzScrollableTable tblLagerLista;
	private JScrollPane scPane;
	private PzPanel plTabela;
	private PzNumericOnlyTextField nfBrojSifara;
	private JLabel lblCena;
	private JLabel lblKolicina;
	private PzDoubleField dfUkupnaVrednost;
	private JLabel lblUkupnaVrednost;
	private JLabel jLabel1;
	private PzTextField tfCena;
	private PzTextField tfRj;
	private PzPanel plLabeleDugmici;
	private JToolBar toolbar;
	private PzToolBarIcon btnStampanje;
	private PzToolBarIcon btnNadjiArtikal;
	private PzToolBarIcon btnFilter;
	private PzToolBarIcon btnUpitURJ;
	private PzToolBarIcon btnKartica;
	/**
	 * SQL fragment put in place of %filter% in both queries; it starts empty, so the first run has
	 * no extra condition, and it is replaced only when the filter dialog returns a non-null value.
	 */
	private String qFilter = "";
	/**
	 * Pipe-separated criteria from PzDialogKriterijum, read by position in createQuery,
	 * getVrednostQuery and shouldBeShown: [0] chooses current stock or the kolPop/cenaNaPs
	 * columns, [1] the price, [2] the quantity kind, [3] the sort order.
	 */
	private String kriterijum;
	private PzPanel pnlContent;
	private Firma firma;
	
	/**
	* Main method to display this 
	* JDialog
	*/
	public static void main(String[] args) 
	{
		// Builds the dialog on the event thread with a throwaway parent frame; shouldBeShown is
		// not called here, so no data is loaded.
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
				JFrame frame = new JFrame();
				PzDialogLagerListaNew inst = new PzDialogLagerListaNew(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogLagerListaNew(JFrame frame) 
	{
		super(frame);
		initGUI();		
	}
	
	public PzDialogLagerListaNew() 
	{
		super();
		initGUI();
	}
	
	private void initGUI() 
	{
		try 
		{
			BorderLayout thisLayout = new BorderLayout();			
			getContentPane().setLayout(thisLayout);
			setTitle("Lager lista"); 
			{
				pnlContent = new PzPanel();
				pnlContent.setPaintGradient(true);
				GridBagLayout pnlContentLayout = new GridBagLayout();
				pnlContentLayout.columnWidths = new int[] {7};
				// Three rows: toolbar, header panel, then the table panel; only the last row has
				// weight, so extra height goes to the table.
				pnlContentLayout.rowHeights = new int[] {91, 75, 7};
				pnlContentLayout.columnWeights = new double[] {0.1};
				pnlContentLayout.rowWeights = new double[] {0.0, 0.0, 1.0};
				getContentPane().add(pnlContent, BorderLayout.CENTER);
				pnlContent.setLayout(pnlContentLayout);
				{
					toolbar = new JToolBar();
					// Each button registers this dialog as its listener, and actionPerformed tells
					// the buttons apart by comparing the event source.
					pnlContent.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(20);
					toolbar.setLayout(toolbarLayout);
					toolbar.setOpaque(false);
					{
						btnKartica = new PzToolBarIcon();
						toolbar.add(btnKartica);
						btnKartica.setText("Kartica|(F2)");
						btnKartica.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_header.png")));
						btnKartica.addActionListener(this);
						btnKartica.setShortcut("f2");
					}
					{
						btnUpitURJ = new PzToolBarIcon();
						toolbar.add(btnUpitURJ);
						btnUpitURJ.setText("Upit u RJ|(F3)");
						btnUpitURJ.addActionListener(this);
						btnUpitURJ.setShortcut("F3");
						btnUpitURJ.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/message.png")));
					}
					{
						btnFilter = new PzToolBarIcon();
						toolbar.add(btnFilter);
						btnFilter.setText("Filter|(F4)");
						btnFilter.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/funnel.png")));
						btnFilter.addActionListener(this);
						btnFilter.setShortcut("f4");
					}
					{
						// No action listener is registered for this button, so actionPerformed has
						// no branch for it.
						btnNadjiArtikal = new PzToolBarIcon();
						toolbar.add(btnNadjiArtikal);
						btnNadjiArtikal.setText("Nađi artikal|(F8)");
						btnNadjiArtikal.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find_text.png")));
					}
					{
						btnStampanje = new PzToolBarIcon();
						toolbar.add(btnStampanje);
						btnStampanje.setText("Štampanje|(Alt+S)");
						btnStampanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
						btnStampanje.addActionListener(this);
						btnStampanje.setShortcut("alt+s");
					}
				}
				{
					plLabeleDugmici = new PzPanel();
					pnlContent.add(plLabeleDugmici, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout plLabeleDugmiciLayout = new GridBagLayout();					
					// printing reads this border title back and passes it to the report as the
					// title, so changing the text here changes the printed heading too.
					plLabeleDugmici.setBorder(BorderFactory.createTitledBorder(null, "LAGER LISTA", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 18)));					
					plLabeleDugmici.setLayout(plLabeleDugmiciLayout);
					plLabeleDugmiciLayout.rowWeights = new double[] {0.1, 0.1};
					plLabeleDugmiciLayout.rowHeights = new int[] {7, 7};
					plLabeleDugmiciLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1, 0.0, 0.1};
					plLabeleDugmiciLayout.columnWidths = new int[] {7, 124, 7, 7, 7, 20};
					plLabeleDugmici.setOpaque(false);
					{
						tfRj = new PzTextField();
						plLabeleDugmici.add(tfRj, new GridBagConstraints(3, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
						tfRj.setName("tfRj");
						tfRj.setEditable(false);
						tfRj.setFocusable(false);
						tfRj.setFont(new Font("Tahoma",Font.BOLD,14));
					}
					{
						tfCena = new PzTextField();
						plLabeleDugmici.add(tfCena, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
						tfCena.setName("tfCena");
						tfCena.setFont(new Font("Tahoma",Font.BOLD,14));
						tfCena.setEditable(false);
						tfCena.setFocusable(false);
					}
					{
						tfKolicina = new PzTextField();
						plLabeleDugmici.add(tfKolicina, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
						tfKolicina.setName("tfKolicina");						
						tfKolicina.setFocusable(false);
						tfKolicina.setEditable(false);
						tfKolicina.setFont(new Font("Tahoma",Font.BOLD,14));
					}
					{
						jLabel1 = new JLabel();
						plLabeleDugmici.add(jLabel1, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
						jLabel1.setName("jLabel1");
						jLabel1.setText("Radna jedinica:");
						jLabel1.setFont(new Font("Tahoma",Font.BOLD,14));
						jLabel1.setForeground(new java.awt.Color(0,0,255));
					}
					{
						lblUkupnaVrednost = new JLabel();
						plLabeleDugmici.add(lblUkupnaVrednost, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
						lblUkupnaVrednost.setText("Ukupna vrednost:");
						lblUkupnaVrednost.setFont(new Font("Tahoma",Font.BOLD,14));
						lblUkupnaVrednost.setForeground(new java.awt.Color(0,0,255));
					}
					{
						dfUkupnaVrednost = new PzDoubleField();
						plLabeleDugmici.add(dfUkupnaVrednost, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
						dfUkupnaVrednost.setFont(new Font("Tahoma",Font.BOLD,14));
						dfUkupnaVrednost.setEditable(false);
						dfUkupnaVrednost.setFocusable(false);
					}
					{
						lblKolicina = new JLabel();
						plLabeleDugmici.add(lblKolicina, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
						lblKolicina.setText("Količina:");
						lblKolicina.setFont(new Font("Tahoma",Font.BOLD,14));
						lblKolicina.setForeground(new java.awt.Color(0,0,255));
					}
					{
						lblCena = new JLabel();
						plLabeleDugmici.add(lblCena, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
						lblCena.setText("Cena:");
						lblCena.setFont(new Font("Tahoma",Font.BOLD,14));
						lblCena.setForeground(new java.awt.Color(0,0,255));
					}
					{
						lblBrojSifara = new JLabel();
						plLabeleDugmici.add(lblBrojSifara, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
						lblBrojSifara.setText("Broj šifara:");
						lblBrojSifara.setFont(new Font("Tahoma",Font.BOLD,14));
						lblBrojSifara.setForeground(new java.awt.Color(0,0,255));
					}
					{
						nfBrojSifara = new PzNumericOnlyTextField();
						plLabeleDugmici.add(nfBrojSifara, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
						nfBrojSifara.setFont(new Font("Tahoma",Font.BOLD,14));
						nfBrojSifara.setEditable(false);
						nfBrojSifara.setFocusable(false);
					}
				}
				{
					plTabela = new PzPanel();
					// The scroll pane starts empty; query() puts the table into its viewport once
					// data arrives.
					pnlContent.add(plTabela, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					AnchorLayout plTabelaLayout = new AnchorLayout();
					plTabela.setLayout(plTabelaLayout);
					plTabela.setOpaque(false);
					{
						scPane = new JScrollPane();
						plTabela.add(scPane, new AnchorConstraint(37, 987, 976, 14, 1, 1, 1, 1));
					}
				}
			}
			// The same size is also set as the minimum, so the dialog cannot be made smaller than
			// its first layout.
			setSize(922,634);
			this.setMinimumSize(new Dimension(922,634));
		}
		catch (Exception e) 
		{
		    e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches the toolbar actions; any exception thrown on the event thread is shown through
	 * the MySQL exception handler.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			if(e.getSource() == btnFilter)
			{
				// A null result means the filter dialog was cancelled, so the current table and
				// qFilter-based results are left as they are.
				qFilter = PzDialogFilter.getQuery(this);  
				if(qFilter == null)
					return;
				// A fresh empty table is assigned before the thread starts, so query() takes its
				// read() branch and fills this new instance rather than the old one.
				tblLagerLista = new PzScrollableTable();
				final PzDialogLagerListaNew instance = this;
				Thread t = new Thread(new Runnable() 
				{
					public void run()
					{
						PzStatusDialog.showStatus("Filtriranje lager liste je u toku. Molim, sačekajte.", instance);						
						try
						{
							// Reuses the criteria chosen in shouldBeShown; only qFilter changes
							// between runs, and the status dialog is hidden on both success and
							// failure.
							query(createQuery(kriterijum), getVrednostQuery(kriterijum));
							PzStatusDialog.hideStatus();
						}
						catch(Exception ex)
						{
							PzStatusDialog.hideStatus();
							PzMysqlExceptionHandler.handle(instance, ex);
						}
					} 
				});				
				t.start();
			}
			else if(e.getSource() == btnStampanje)
			{
				// Both session values must be present to describe the criteria; if either is
				// missing, the printed criteria line stays empty.
				String kolKrit = (String) getSession().getParameter("kolicina");
				String filKrit = (String) getSession().getParameter("filter");
				String kolicina = "";
				String filter = "";
				if(kolKrit != null && filKrit != null)
				{
					if(kolKrit.equals("manja"))
						kolicina="Količina je manja od 0";
					else if(kolKrit.equals("veca"))
						kolicina="Količina je vaća od 0";
					if(!filKrit.equals(""))
					{
						// The filter value is "code;value": for example "R;5" becomes "Robna grupa
						// je: 5"; an unknown code leaves the text empty.
						String fk[] = filKrit.split(";");
						if(fk[0].equals("R"))
							filter = "Robna grupa je: "+fk[1];
						else if (fk[0].equals("P"))
							filter = "Proizvođač je:"+fk[1];
						else if (fk[0].equals("M"))
							filter = "Model je:"+fk[1];
						else if (fk[0].equals("T"))
							filter = "Tarifna grupa je:"+fk[1];
					}
				}					
				// Joins the two parts with ";" only when both exist; if one is empty, the other is
				// used alone.
				String kriterijum = "";
				if(!kolicina.equals("") && !filter.equals(""))
					kriterijum = kolicina+";"+filter;
				else 
					kriterijum = kolicina+filter;					
				// Unit first, then company, passed to the report as entity data together with the
				// table rows.
				Vector<PzEntity> eData = new Vector<PzEntity>();
				eData.add(rj);
				eData.add(firma);
				HashMap<String, Object> paramsSR = new HashMap<String, Object>();
				paramsSR.put("title", ((TitledBorder)plLabeleDugmici.getBorder()).getTitle());
				paramsSR.put("datum",PzDateUtility.formatDate(PzDateUtility.getCurrentDate()).toString());
				paramsSR.put("krit", kriterijum);
				LagerListaRF.showReport(tblLagerLista, eData, this, ((TitledBorder)plLabeleDugmici.getBorder()).getTitle(), "rs/evvinor/reports/compiled/lager_lista.jasper", paramsSR);				
			}
			else if(e.getSource() == btnKartica)
			{
				// The real row index is used here to read the item code from column 0 of the
				// model; -1 means nothing is selected.
				int selectedRow = tblLagerLista.getRealSelectedRowIndex();
				if (selectedRow == -1)
				{
					JOptionPane.showMessageDialog(this, "Morate obeležiti artikal u tabeli.");
				} else
				{
					String sifra = tblLagerLista.getModel().getValueAt(selectedRow, 0).toString();
					Artikal artikal = PzEntityManager.find(Artikal.class, sifra);
					AnalitikaUtil.karticaArtikla(this, artikal, rj, (String) null);
				}
			}
			else if(e.getSource() == btnUpitURJ)
			{
				System.out.println("Selektovan je red:"+tblLagerLista.getSelectedRow());
				int selectedRow = tblLagerLista.getRealSelectedRowIndex();
				if (selectedRow == -1)
				{
					JOptionPane.showMessageDialog(this, "Morate obeležiti artikal u tabeli.");
				} else
				{
					// The item code is read through the view-to-model index conversion, and the
					// lookup uses the dialog's own entity manager rather than
					// PzEntityManager.find.
					Artikal artikal =em.find(Artikal.class, tblLagerLista.getValueAt(tblLagerLista.convertRowIndexToModel(tblLagerLista.getSelectedRow()), 0));
					Upit.upit(this, artikal);
				}
			}
		}catch (Exception ex) 
		{
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}
	
	/**
	 * Returns false when either choice dialog is cancelled or setup fails, so the dialog is not
	 * meant to be shown; on true, loading continues in a background thread.
	 */
	public boolean shouldBeShown() 
	{
		try
		{
			rj = PzDialogRJ.getRJ(this);
			if(rj==null)
				return false;
			// The criteria dialog receives the chosen unit; a null result cancels the whole
			// dialog.
			kriterijum = PzDialogKriterijum.getKriterijum(this, rj);			
			if(kriterijum==null)
				return false;
			firma = PzFirma.getFirma();
			// The status dialog is opened here, before the thread starts, and the thread closes it
			// when both queries finish or fail.
			PzStatusDialog.showStatus("Sastavljanje lager liste u toku. Ova operacija može da potraje. Molim, sačekajte", this);
			Thread t = new Thread(new Runnable() 
			{
				public void run()
				{
					try
					{
						query(createQuery(kriterijum), getVrednostQuery(kriterijum));
						PzStatusDialog.hideStatus();
					}
					catch(Exception ex)
					{
						PzStatusDialog.hideStatus();
						PzMysqlExceptionHandler.handle(PzDialogLagerListaNew.this, ex);
					}
				}
			});				
			t.start();
			// These header fields are filled right away on the calling thread while the data still
			// loads; for example "trenutna|po_prnc|ukupna|sifra" shows PROS. NABAVNA and UKUPNA.
			String krit[] = kriterijum.split("\\|");
			if(krit[1].equals("po_prnc"))
				tfCena.setVal("PROS. NABAVNA");
			else
				tfCena.setVal("PRODAJNA");
			if(krit[2].equals("raspoloziva"))
				tfKolicina.setVal("RASPOLOŽIVA");
			else if(krit[2].equals("ukupna"))
				tfKolicina.setVal("UKUPNA");
			else
				tfKolicina.setVal("ALOCIRANA");
			tfRj.setVal("["+rj.getId().getOznRj()+"] "+rj.getNaziv());
			return true;
		}catch (Exception e) 
		{
			PzMysqlExceptionHandler.handle(this, e);
			PzStatusDialog.hideStatus();
			return false;
		}
	}
	
	/**
	 * Turns the criteria into the native SQL for the rows by replacing %...% placeholders; the
	 * eleven selected columns match the eleven column names set in query(), and the result has two
	 * positional parameters, unit and branch.
	 */
	private String createQuery(String kriterijum) 
	{					
		String krit[] = kriterijum.split("\\|");		
		String filKrit = (String) getSession().getParameter("filter");
		String query = "SELECT a.sfrProizvod, a.naziv, a.bliziOpis, a.jedMere, %kolicina%, %cena%, %kolicina%*%cena%, a.oznRobGr, a.oznModel, a.proizvodjac, a.dobSifra FROM StanjeArtikal a %kritFrom% WHERE %kritWhere% %kolicina%<>0 AND %kolicina% IS NOT NULL %filter% ";    	
    	// The filter text is placed first, so a placeholder inside it would be replaced by the
    	// later steps too.
    	query = query.replaceAll("%filter%", qFilter);
        boolean saKolicinom=true;
        if(krit[0].equals("trenutna"))
    	{
        	// Because && binds tighter than ||, quantities are dropped either when the unit type
        	// is "V" and KOLICINE_U_VRED_PROD is false, or when krit[2] is "bez_kolicine".
        	if("V".equals(rj.getpTip()) && !PzParameter.getBoolean("KOLICINE_U_VRED_PROD", Boolean.FALSE) || krit[2].equals("bez_kolicine"))        	
	        {
	        	// The condition on non-zero quantity is removed before the placeholders are
	        	// replaced, so rows with zero or null stock are listed; quantity and value become
	        	// literal zeros with PostgreSQL casts.
	        	query = query.replace("%kolicina%<>0 AND %kolicina% IS NOT NULL", "");
	        	query = query.replace("%kolicina%*%cena%", "0.0::double precision");
	        	query = query.replace("%kolicina%", "0.0::double precision");
	        	query = query.replace("%cena%", "0.0");
	        	saKolicinom=false;
			}        	
    		// In the zero branch no placeholders remain, so these two replacements change nothing;
    		// otherwise, for example, "ukupna" and "po_prnc" give a.kolicina and a.prosNabCena,
    		// and the value column becomes a.kolicina*a.prosNabCena.
    		query = query.replaceAll("%kolicina%", krit[2].equals("raspoloziva")?
    													"(a.kolicina - a.alocKolicina)":
    														krit[2].equals("ukupna")?"a.kolicina":"a.alocKolicina");
    		query = query.replaceAll("%cena%", krit[1].equals("po_prnc")?
    												"a.prosNabCena":"a.prodCena");
    	}
    	else
    	{
    		// Any first criterion other than "trenutna" uses these columns whatever krit[1] and
    		// krit[2] say, and always keeps the non-zero condition.
    		query = query.replaceAll("%kolicina%", "a.kolPop");
    		query = query.replaceAll("%cena%","a.cenaNaPs");	
    	}
    	// The leading AND is added only when the quantity condition is still in the text, because
    	// otherwise nothing would precede it. Sorting by code pads it to nine digits, so "12"
    	// sorts as "000000012" and comes after "9".
    	query += (saKolicinom?" AND ":"")+" a.oznRj = %oznRj% AND a.oznOgranak = %oznOgranak% ORDER BY "+(krit[3].equals("sifra")?"lpad(a.sfrProizvod, 9, '0')":"a.naziv");
    	query = query.replaceAll("%oznRj%", "?1");
    	query = query.replaceAll("%oznOgranak%", "?2");
		// Only a tax group filter (code "T") needs the extra joins, limited to VAT tax groups;
		// every other case removes both placeholders so no %...% text reaches the database.
		if(filKrit!=null && !filKrit.equals(""))
		{
			String fk[] = filKrit.split(";");
			if(fk[0].equals("T"))
			{
				query = query.replaceAll("%kritFrom%", ",Tarifnagrupa t, TGArtikal c ");
				query = query.replaceAll("%kritWhere%", "t.oznVrstaTG='PDV' and t.oznTarGr=c.oznTarGr and c.sfrProizvod=a.sfrProizvod and ");
			}
			else
			{
				query = query.replaceAll("%kritFrom%", "");
				query = query.replaceAll("%kritWhere%", "");
			}
		}
		else
		{
			query = query.replaceAll("%kritFrom%", "");
			query = query.replaceAll("%kritWhere%", "");
		}
		return query;
	}
	
	/**
	 * Builds the matching total query with the same placeholders and parameters as createQuery,
	 * but with no zero-quantity branch and no ordering. Each row value is rounded to two decimals
	 * before summing, so the total is the sum of the displayed rounded values.
	 */
	private String getVrednostQuery(String kriterijum)
	{
		String krit[] = kriterijum.split("\\|");		
		String filKrit = (String) getSession().getParameter("filter");
		String query = "SELECT SUM(ROUND(CAST(%kolicina%*%cena% AS NUMERIC), 2)) FROM Stanjeartikal a %kritFrom% WHERE %kritWhere% %kolicina%<>0 AND %kolicina% IS NOT NULL %filter% AND a.oznRj = %oznRj% AND a.oznOgranak = %oznOgranak%";    	
		query = query.replaceAll("%filter%", qFilter);
    	if(krit[0].equals("trenutna"))
    	{
    		query = query.replaceAll("%kolicina%", krit[2].equals("raspoloziva")?
    													"(a.kolicina - a.alocKolicina)":
    														krit[2].equals("ukupna")?"a.kolicina":"a.alocKolicina");
    		query = query.replaceAll("%cena%", krit[1].equals("po_prnc")?
    												"a.prosNabCena":"a.prodCena");
    	}
    	else
    	{
    		query = query.replaceAll("%kolicina%", "a.kolPop");
    		query = query.replaceAll("%cena%","a.cenaNaPs");	
    	}
    	query=query.replaceAll("%oznRj%", "?1");
    	query=query.replaceAll("%oznOgranak%", "?2");
		if(filKrit!=null && !filKrit.equals(""))
		{
			String fk[] = filKrit.split(";");
			if(fk[0].equals("T"))
			{		
				query = query.replaceAll("%kritFrom%", ", Tarifnagrupa t, TGArtikal c ");
				query = query.replaceAll("%kritWhere%", "t.oznVrstaTG='PDV' and t.oznTarGr=c.oznTarGr and c.sfrProizvod=a.sfrProizvod and ");		
			}
			else
			{
				query = query.replaceAll("%kritFrom%", "");
				query = query.replaceAll("%kritWhere%", "");
			}
		}
		else
		{
			query = query.replaceAll("%kritFrom%", "");
			query = query.replaceAll("%kritWhere%", "");
		}
		return query;
	}
	
	/**
	 * Runs the total first and then the row query on one new entity manager; the previous cursor
	 * and manager are closed first so each run holds only one open result.
	 */
	private void query(String queryGlavni, String queryVrednost)
	{
		if(cursor!=null && !cursor.isClosed())
			cursor.close();
		if(em!=null && em.isOpen())
			em.close();
		em = PzEntityManager.getEm();

		Query q = em.createNativeQuery(queryVrednost);
		q.setParameter(1, rj.getId().getOznRj());
		q.setParameter(2, rj.getId().getOznOgranak());
		// An aggregate with no matching rows gives SQL NULL, and that value is passed straight to
		// the field.
		dfUkupnaVrednost.setVal(q.getSingleResult());
		
		q = em.createNativeQuery(queryGlavni);
		q.setParameter(1, rj.getId().getOznRj());
		q.setParameter(2, rj.getId().getOznOgranak());
		// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over all rows
		// instead of a single row, so size() gives the row count without loading a list.
		q.setHint("eclipselink.cursor.scrollable", true);
		cursor = (ScrollableCursor) q.getSingleResult();	  
		nfBrojSifara.setVal(cursor.size());
		String[] columnNames = new String[]{"Šifra", "Naziv", "Bliži opis", "JM", "Količina", "Cena", "Vrednost", "Robna grupa", "Model", "Proizvođač", "Kataloški br."};

		// The table is created once with the cursor and reloaded with read() afterwards; the
		// filter action sets a new empty table first, so it also takes the read() branch.
		if(tblLagerLista==null)
			tblLagerLista = new PzScrollableTable(cursor, columnNames);
		else
			tblLagerLista.read(cursor, columnNames);
		// The renderer is set after each load because read() may rebuild the columns; only the
		// quantity column gets the quantity format.
		tblLagerLista.getColumnByName("Količina").setCellRenderer(new PzDoubleCellRenderer(PzFormatFactory.getKolicinaFormat()));
		scPane.setViewportView(tblLagerLista);
		// Selecting the first row only when there are rows avoids an invalid selection range on an
		// empty result.
		if(cursor.size() > 0) 
		{
			tblLagerLista.setRowSelectionInterval(0, 0);
			tblLagerLista.requestFocusInWindow();
		}
	}

	/**
	 * The entity manager is closed only together with a cursor, so a window closed before any
	 * query has run skips both.
	 */
	protected void thisWindowClosing(WindowEvent evt) 
	{
		if(cursor!=null)
		{
			cursor.close();
			em.close();
		}
		super.thisWindowClosing(evt);
	}
}
