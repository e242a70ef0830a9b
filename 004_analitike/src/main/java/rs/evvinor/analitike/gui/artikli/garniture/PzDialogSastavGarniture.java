/*
 * Manages the list of articles marked as sets (Artikal with garnitura=1). initGUI loads that list
 * once into the table and shows its size. The toolbar then opens a dialog for creating a set,
 * opens the composition dialog for the selected article, or clears the set flag of an article that
 * has no parts. Dialogs get their input through the session: the table under "tabela" and the
 * selected article under "artikal". After an add or a delete, refresh updates the count in the
 * status bar.
 */
package rs.evvinor.analitike.gui.artikli.garniture;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.analitike.gui.artikli.garniture.SastavGarniture.OtvaranjeGarniture;
import rs.evvinor.analitike.gui.artikli.garniture.SastavGarniture.SastavGarniture;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogSastavGarniture extends PzDialog        {
    private static final long serialVersionUID = 1L;
    private JToolBar toolbar;
    private PzToolBarIcon icnDodavanje;
    /**
     * Filled by initializeTable. The table itself is handed to OtvaranjeGarniture through the
     * session; apart from that, rows change here only through removeGUI after a delete.
     */
    private PzTable tabelaGarnitura;
    private JScrollPane scrollPane;
    private PzPanel pnlGlavni;
    private PzToolBarIcon icnGarnitura;
    private PzToolBarIcon icnBrisiGarnituru;
    private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
  
	
    public PzDialogSastavGarniture(JFrame frame) {
        super(frame);
        initGUI();
        
    }

    /**
     * Initializes the GUI.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("Garniture");
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                pnlGlavniLayout.rowWeights = new double[]{0.0, 0.1, 0.1, 0.1};
                // Row 0 holds the toolbar; the table spans rows 1 to 3, which carry all the
                // vertical weight.
                pnlGlavniLayout.rowHeights = new int[]{110, 200, 200, 90};
                pnlGlavniLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                pnlGlavniLayout.columnWidths = new int[]{200, 200, 200, 200};

                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    scrollPane = new JScrollPane();
                    pnlGlavni.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, 10, 1, new Insets(0, 7, 7, 7), 0, 0));
                    {
                        tabelaGarnitura = new PzTable();
                        scrollPane.setViewportView(tabelaGarnitura);
                        // Enter on the table works like the "ulaz" toolbar action: with a row
                        // selected, the selected article goes into the session under "artikal" and
                        // SastavGarniture opens, and with getSelectedRow() at -1 it returns at
                        // once.
                        tabelaGarnitura.setEnterAction(new AbstractAction(){
								private static final long serialVersionUID = 1L;

								@Override
								public void actionPerformed(ActionEvent e) {
									if(tabelaGarnitura.getSelectedRow()==-1){return;}
									getSession().putParameter("artikal", tabelaGarnitura.getSelectedEntity());
									showDialog(SastavGarniture.class);
									
								}
                        	
                        });
                        
                        
                        
                        
                        
                        tabelaGarnitura.setFilter(new PzEntityFilter() {
                            @Override
                            public Object[] getValues(PzEntity entity) {
                                Artikal dok = (Artikal) entity;
                                return new Object[]{
                                    dok.getSfrProizvod(),
                                    dok.getNaziv()};
                            }

                            @Override
                            public String[] getColumnNames() {
                                return new String[]{"Šifra","Naziv"};
                            }
                        });
                        // Runs while the table is being built; if the query fails, the exception
                        // skips the toolbar, status bar and sizing steps and goes to the handler
                        // below.
                        initializeTable();
                    }
                }
                {
                    toolbar = new JToolBar();
                    pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setLayout(toolbarLayout);
                    toolbar.setOpaque(false);
                    {
                        icnDodavanje = new PzToolBarIcon();
                        toolbar.add(icnDodavanje);
                        icnDodavanje.setText("Dodavanje|(INS)");
                        icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/product_add.png")));
                        icnDodavanje.setActionCommand("dodavanje");
                        icnDodavanje.addActionListener(this);
                        icnDodavanje.setShortcut("INSERT");
                    }
                      {
                        icnGarnitura = new PzToolBarIcon();
                        toolbar.add(icnGarnitura);
                        icnGarnitura.setText("Ulaz u garnituru|(Enter)");
                        icnGarnitura.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/product_view.png")));
                        icnGarnitura.setActionCommand("ulaz");
                        icnGarnitura.addActionListener(this);
                        icnGarnitura.setShortcut("ENTER");
                        icnGarnitura.setPreferredSize(new Dimension(76, 80));
                        }
                     {
                         icnBrisiGarnituru = new PzToolBarIcon();
                        toolbar.add(icnBrisiGarnituru);
                        icnBrisiGarnituru.setText("Brisanje|(Del)");
                        icnBrisiGarnituru.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/product_delete.png")));
                        icnBrisiGarnituru.setActionCommand("brisanje");
                        icnBrisiGarnituru.addActionListener(this);
                        icnBrisiGarnituru.setShortcut("Delete");
                    }                  
                }
            }
            {
            	statusBar = new PzStatusBar();
            	getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("Broj garnitura");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
            }
            {
                // pack is followed by a fixed 800x600 size, which is also set as the minimum.
                pack();
                setSize(800, 600);
                Dimension dim = new Dimension(800, 600);
                setMinimumSize(dim);
            }
        } catch (Exception e) {
        	PzMysqlExceptionHandler.handle(this, e);
        }
    }
   

    @Override
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        // One entity manager per action, closed in finally; only the delete branch uses it.
        EntityManager em = PzEntityManager.getEm();
        try {
        	if (actionCommand.equals("dodavanje")) {
            	// OtvaranjeGarniture gets the table itself through the session; refresh then
            	// counts its rows again.
            	getSession().putParameter("tabela", tabelaGarnitura);
				showDialog(OtvaranjeGarniture.class);
				refresh();  
            }else if (actionCommand.equals("ulaz")) {
            	// Nothing happens when no row is selected.
            	if(tabelaGarnitura.getSelectedRow()!=-1){
            	getSession().putParameter("artikal", tabelaGarnitura.getSelectedEntity());
				showDialog(SastavGarniture.class);
            	}
				
          	}else if(actionCommand.equals("brisanje")){
			if(tabelaGarnitura.getSelectedRow()!=-1){
			Artikal gar = (Artikal) tabelaGarnitura.getSelectedEntity();
			// Only an article with no parts can lose its set flag; otherwise an error message is
			// shown and nothing changes.
			if(gar.getDeloviGarniture().size()==0){	
			int rez = PzSwingUtility.daNeDijalog(this,"Da li ste sigurni?!" , "Brisanje", null, false);
			if (rez == JOptionPane.YES_OPTION) {
				   em.getTransaction().begin();
				   	// The article row is kept, but its garnitura flag goes from 1 to 0, so the
				   	// query in initializeTable no longer lists it; merge applies the change within
				   	// this entity manager's transaction.
				   	gar.setGarnitura((short)0);
				    em.merge(gar);
					em.getTransaction().commit();
					// The row leaves the table only after the commit succeeds; a failure in the
					// transaction leaves the table as it was.
					tabelaGarnitura.removeGUI(tabelaGarnitura.getSelectedRow());
					refresh();
					}
			}else{
				PzSwingUtility.showErrorMessage(this, "Garnitura ima definisanu strukturu. BRISANJE NEMOGUĆE");
			}
			}
          }
                       
            
            
        } catch (Exception e1) {
        	// A failure after begin leaves the transaction active, so it is rolled back before the
        	// error is shown; failures in the other branches find no active transaction on this
        	// fresh entity manager.
        	if (em.getTransaction().isActive()) {
        		em.getTransaction().rollback();
        	}
        	PzMysqlExceptionHandler.handle(this, e1);
            } finally {
            em.close();
        }
    }

	private void refresh() {
    	// The count is read when the queued task runs on the event thread, not when refresh is
    	// called; for example, after a delete takes the table from 5 rows to 4, the label shows 4.
    	SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				brDok.setText(new StringBuilder().append(tabelaGarnitura.getRowCount()).toString());
				
			}
		});
        }
   

	private void initializeTable() throws Exception {
        // Loads every article whose garnitura flag is 1; the label is set from the list size
        // directly rather than through refresh.
        List<PzEntity> data = PzEntityManager.getList("SELECT a FROM Artikal a where a.garnitura=1");
        tabelaGarnitura.setData(data, Artikal.class);
        brDok.setText(new StringBuilder().append(data.size()).toString());
    }
}
