/*
 * Fills an order or offer list with stock items chosen by one of six filters, set in a small
 * dialog. The caller passes the list, the work unit and the target table through the session. The
 * user picks a filter in the radio group, which shows only the matching lookup field, and the
 * entity chosen there reaches the dialog through setEntity. Confirming runs dopuniti on a
 * background worker inside one transaction: a query chosen by filter and list type returns stock
 * rows, and each row becomes a new list item added to both the list and the table. When the worker
 * ends, the table insert is committed or the error is reported, and the dialog closes.
 */
package rs.evvinor.liste.gui.narudzbenice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.ArtikallistaPK;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Model;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.liste.ListaUtil;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogModeli;
import rs.evvinor.sifarnici.gui.PzDialogRobneGrupe;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;

public class DopunaPoStoku extends PzDialog 
{
   private PzPanelHeader header;
	
   private PzPanel panel;
	
   private PzPanel mainPanel;
	
   private PzTextField tfTip;
	
   private JLabel jlTarifa;
   private PzTextField tfTarifa;
   private PzTextField tfRGR;
	
   private PzTextField tfProizvodjac;
	
   private PzRadioGroup radioGroup ;
   private PzPanel panelButtons;
   private PzButton btnOk;
	
   /**
    * List being filled, read from the session in the PzDialog constructor; its type decides which
    * query runs and how each row's columns are mapped.
    */
   private Lista lista;
   /**
    * Table that receives every new item through insert inside the transaction, and commitInsert
    * only after that transaction succeeds.
    */
   private PzTable table;
	
   private JLabel jlTip;
	
   /**
    * Work unit whose stock is queried; the native queries use its key, the JPQL queries use the
    * entity itself.
    */
   private Radnajedinica rj;

   private JLabel jlRGR;
	
   private JLabel jlProizv;
	
   /**
    * Filter entities filled in by setEntity; each is read only by the dopuniti branch of its own
    * radio option, and komitent is shared by the producer and supplier options.
    */
   private Tarifnagrupa tarGrupa;
	
   private Komitent komitent;

   private Robnagrupa robnaGrupa;

   private Model model;
	
   /**
    * Entity manager opened on confirm and kept here so both the worker and thisWindowClosing can
    * close it; it stays null until the first confirm.
    */
   private EntityManager em;

   /**
    * Builds the dialog without reading the session, so lista, rj and table stay null and dopuniti
    * cannot run; the JFrame constructor behaves the same way.
    */
   public DopunaPoStoku()
   {
      initGUI();
   }
	
   /**
    * Opens the dialog standalone and disposes it on close; no list is loaded, so only the layout
    * can be seen.
    */
   public static void main(String[] args) 
   {
      try 
      {
         DopunaPoStoku dialog = new DopunaPoStoku();
         dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         dialog.setVisible(true);
      } catch (Exception e) 
      {
         e.printStackTrace();
      }
   }

   public DopunaPoStoku(JFrame frame) 
   {
      super(frame);
      initGUI();
   }

   /**
    * The only constructor that loads the inputs: the session keys lista, rj and tabela must hold a
    * Lista, a Radnajedinica and a PzTable, or the casts fail.
    */
   public DopunaPoStoku(PzDialog dialog) 
   {
      super(dialog);
      lista = (Lista) getSession().getParameter("lista");
      rj = (Radnajedinica) getSession().getParameter("rj");
      table = (PzTable) getSession().getParameter("tabela");
      initGUI();
   }

   /**
    * Lays out a six-column grid: the radio group in column 1 spanning five rows, one label and
    * field pair in columns 3 and 4, and the button panel across the bottom row.
    */
   protected void initGUI() 
   {
      setLayout(new BorderLayout());
		
      mainPanel = new PzPanel();
      mainPanel.setPaintGradient(true);
      BorderLayout mainPanelLayout = new BorderLayout();
      mainPanel.setLayout(mainPanelLayout);
      getContentPane().add(mainPanel, BorderLayout.CENTER);

      setTitle("Dopuna dokumenta po stoku minimuma i maksimuma");
		
      panel = new PzPanel();
      mainPanel.add(panel, BorderLayout.CENTER);
      GridBagLayout panelLayout = new GridBagLayout();
      panelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
      panelLayout.rowHeights = new int[] {25, 24, 25, 0, 0, 49};
      panelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
      panelLayout.columnWidths = new int[] {31, 185, 20, 0, 100, 20};
      panel.setLayout(panelLayout);
		
      // The first option is selected before the listener is attached, while the labels and fields
      // it toggles do not exist yet; they are created hidden below, which matches that option.
      radioGroup = createRadioGroup();
      radioGroup.setSelectedIndex(0);
      radioGroup.setOpaque(false);
      GridBagConstraints gbc_pzRadioGroupIntervalKonta = new GridBagConstraints();
      gbc_pzRadioGroupIntervalKonta.fill = GridBagConstraints.HORIZONTAL;
      gbc_pzRadioGroupIntervalKonta.anchor = GridBagConstraints.NORTH;
      gbc_pzRadioGroupIntervalKonta.gridheight = 5;
      gbc_pzRadioGroupIntervalKonta.insets = new Insets(0, 5, 5, 5);
      gbc_pzRadioGroupIntervalKonta.gridx = 1;
      gbc_pzRadioGroupIntervalKonta.gridy = 0;
      panel.add(radioGroup, gbc_pzRadioGroupIntervalKonta);
		
      // Switches which label and field pair is visible by the option's text. The texts must match
      // createRadioGroup exactly, and their order there must match the indexes dopuniti tests.
      radioGroup.addRadioGroupListener(new PzRadioGroupListener() {
         public void selectionChanged(PzRadioGroupEvent evt) {
            // Deselection events return here, so only the selection of a change redraws
            // the fields; otherwise the fields would be switched twice per click.
            if(evt.getStateChange() == ItemEvent.DESELECTED) return;
            if(evt.getValue().equals("Klasična"))
            {
               jlProizv.setVisible(false);
               jlRGR.setVisible(false);
               jlTarifa.setVisible(false);
               jlTip.setVisible(false);
               tfProizvodjac.setVisible(false);
               tfRGR.setVisible(false);
               tfTarifa.setVisible(false);
               tfTip.setVisible(false);
            }
            else if(evt.getValue().equals("Za određeni tip"))
            {
               jlProizv.setVisible(false);
               jlRGR.setVisible(false);
               jlTarifa.setVisible(false);
               jlTip.setVisible(true);
               tfProizvodjac.setVisible(false);
               tfRGR.setVisible(false);
               tfTarifa.setVisible(false);
               tfTip.setVisible(true);
            }
            else if(evt.getValue().equals("Ista tarifa"))
            {
               jlProizv.setVisible(false);
               jlRGR.setVisible(false);
               jlTarifa.setVisible(true);
               jlTip.setVisible(false);
               tfProizvodjac.setVisible(false);
               tfRGR.setVisible(false);
               tfTarifa.setVisible(true); 
               tfTip.setVisible(false);
            }
            else if(evt.getValue().equals("Ista robna grupa"))
            {
               jlProizv.setVisible(false);
               jlRGR.setVisible(true);
               jlTarifa.setVisible(false);
               jlTip.setVisible(false);
               tfProizvodjac.setVisible(false);
               tfRGR.setVisible(true); 
               tfTarifa.setVisible(false);
               tfTip.setVisible(false);
            }
            else if(evt.getValue().equals("Isti proizvođač"))
            {
               // Producer and supplier share one field and the komitent entity; only this label
               // text tells the two apart.
               jlProizv.setVisible(true);
               jlProizv.setText("Proizvođač");
               jlRGR.setVisible(false);
               jlTarifa.setVisible(false);
               jlTip.setVisible(false);
               tfProizvodjac.setVisible(true);
               tfRGR.setVisible(false);
               tfTarifa.setVisible(false);
               tfTip.setVisible(false);
            }
            else if(evt.getValue().equals("Isti dobavljač"))
            {
               jlProizv.setVisible(true);
               jlProizv.setText("Dobavljač");
               jlRGR.setVisible(false);
               jlTarifa.setVisible(false);
               jlTip.setVisible(false);
               tfProizvodjac.setVisible(true);
               tfRGR.setVisible(false);
               tfTarifa.setVisible(false);
               tfTip.setVisible(false);
            }
         }
      });
		
      // All four labels are added at cell (3,2) and all four fields at (4,2), so they overlap; the
      // listener keeps at most one pair visible at a time.
      jlTip = new JLabel();
      jlTip.setText("Tip        ");
      GridBagConstraints gbc_lblP = new GridBagConstraints();
      gbc_lblP.anchor = GridBagConstraints.EAST;
      gbc_lblP.insets = new Insets(0, 0, 5, 5);
      gbc_lblP.gridx = 3;
      gbc_lblP.gridy = 0;
      panel.add(jlTip, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
      jlTip.setVisible(false);
		
      tfTip = new PzTextField();
      panel.add(tfTip, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
      tfTip.setVisible(false);
      // Makes the field a lookup for Model with PzDialogModeli as its picker; setEntity is where a
      // Model is stored for the type filter.
      tfTip.setFKField(Model.class, PzDialogModeli.class, true, "Neispravna oznaka modela!");
		
      jlTarifa = new JLabel();
      panel.add(jlTarifa, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
      jlTarifa.setText("Tarifa     ");
      jlTarifa.setVisible(false);
		
      tfTarifa = new PzTextField();
      panel.add(tfTarifa, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
      tfTarifa.setPreferredSize(new Dimension(60, 24));
      tfTarifa.setSize(60, 24);
      tfTarifa.setVisible(false);
      tfTarifa.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, true, "Uneta tarifna grupa nije nađena!");
		
      jlRGR = new JLabel("Robna grupa");
      GridBagConstraints gbc_label = new GridBagConstraints();
      gbc_label.insets = new Insets(0, 0, 5, 5);
      gbc_label.gridx = 3;
      gbc_label.gridy = 2;
      panel.add(jlRGR, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
      jlRGR.setVisible(false);
		
      tfRGR = new PzTextField();
      panel.add(tfRGR, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
      tfRGR.setPreferredSize(new Dimension(60, 24));
      tfRGR.setSize(60, 24);
      tfRGR.setVisible(false);
      tfRGR.setFKField(Robnagrupa.class, PzDialogRobneGrupe.class, true, "Uneta robna grupa nije nađena!");
		
      jlProizv = new JLabel("Proizvođač");
      GridBagConstraints gbc_label1 = new GridBagConstraints();
      gbc_label1.insets = new Insets(0, 0, 5, 5);
      gbc_label1.gridx = 3;
      gbc_label1.gridy = 3;
      panel.add(jlProizv, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
      jlProizv.setVisible(false);
		
      tfProizvodjac = new PzTextField();
      panel.add(tfProizvodjac, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
		
      tfProizvodjac.setSize(60, 24);
      tfProizvodjac.setVisible(false);
      // No error text is passed here, unlike the other three lookup fields.
      tfProizvodjac.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
		
      panelButtons = new PzPanel();
      // Spans all six columns of row 5, the 49-pixel row, and keeps its preferred size.
      panel.add(panelButtons, new GridBagConstraints(0, 5, 6, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
      btnOk = new PzButton();
      panelButtons.add(btnOk);
      btnOk.setText("Potvrdi");
      btnOk.setActionCommand("potvrdi");
      // The dialog itself handles the click; actionPerformed matches on the command string
      // potvrdi.
      btnOk.addActionListener(this);
		
      header = new PzPanelHeader();
      mainPanel.add(header, BorderLayout.NORTH);
      header.setTitle("Dopuna po stoku");
		
      // The fixed size set after pack replaces the packed size, and the dialog cannot be resized.
      pack();
      this.setSize(460, 290);
      this.setResizable(false);
      // Applies the class's resource map to the content pane's components, which can override
      // texts set above.
      Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
   }
	
   /**
    * Runs the fill on a SwingWorker so the query and inserts stay off the event thread, with a
    * wait status shown meanwhile.
    */
   public void actionPerformed(ActionEvent e) 
   {
      // The cast expects a PzButton source; btnOk is the only component that registers this dialog
      // as its listener.
      String actionCommand = ((PzButton)e.getSource()).getActionCommand();
      if(actionCommand.equals("potvrdi"))
      {
         // A new entity manager per confirm, stored in the field so thisWindowClosing can also
         // close it.
         em = PzEntityManager.getEm();
         PzWorkerDialog.showStatus("Molimo sačekajte...", this);
         SwingWorker<Object, Object> sw = new SwingWorker<Object, Object>() 
         {
            // One transaction: commit is reached only if dopuniti returns normally; otherwise the
            // finally block rolls back and the exception goes on to done through get.
            protected Object doInBackground() throws Exception 
            {				
               em.getTransaction().begin();
               try
               {
                  dopuniti(em);
                  em.getTransaction().commit();
               }
               finally
               {
                  if(em.getTransaction().isActive())
                  {
                     em.getTransaction().rollback();
                  }
               }
					
               return null;
            }
				
            // Runs on the event thread after the background work ends.
            protected void done() 
            {
               try
               {
                  get();
                  // The get call above rethrows any worker failure wrapped in an
                  // ExecutionException, so commitInsert is reached only after the transaction
                  // committed.
                  table.commitInsert();
               }
               catch(Exception e)
               {
                  // On failure the error is reported and the status hidden; the return still runs
                  // the finally block.
                  PzMysqlExceptionHandler.handle(e);
								
                  PzWorkerDialog.hideStatus();
                  return;
               }
               finally
               {
                  // Runs on success and failure alike, closing the entity manager and disposing
                  // the dialog.
                  em.close();
                  dispose();
               }
            }
         };
			
         sw.execute();
      }
   }

   /**
    * Picks one query from the radio index and the list type, then turns each row into a new list
    * item. NARUDZBENICA lists use native SQL returning articles whose stock is below stokMin, with
    * the amount needed to reach stokMax; PONUDA lists use JPQL returning stock with a positive
    * free quantity. Every branch filters by the work unit, and indexes 1 to 5 add the model,
    * tariff, goods group, producer or supplier stored by setEntity, which must be set first.
    */
   private void dopuniti(EntityManager em) 
   {
      Query q = null;
      if(radioGroup.getSelectedIndex() == 0)
      {
         if(lista.getTip().equals(ListaUtil.getTipListe("NARUDZBENICA")))
         {
            // Columns: 0 product code, 1 supplier code, 2 name, 3 description, 4 unit, 5 sale
            // price, 6 free quantity, 7 stokMax minus free quantity, 8 and 9 model code and name.
            // Example: stokMin 10, stokMax 50, kolicina 6, alocKolicina 2 gives a row because 6 is
            // under 10, with free quantity 4 and 46 to order. The left join keeps articles with no
            // model, leaving columns 8 and 9 null.
            q = em.createNativeQuery ( 
               "SELECT s.sfrProizvod, a.dobSifra, a.naziv, a.bliziOpis, a.jedMere, s.prodCena, s.kolicina-s.alocKolicina, " +
               "a.stokMax-(s.kolicina-s.alocKolicina), m.oznModel, m.naziv  FROM Stanje s, Artikal a LEFT JOIN Model m ON a.oznModel = m.oznModel " +
               "WHERE s.sfrProizvod = a.sfrProizvod and (a.stokMin != 0 OR a.stokMax !=0) AND s.kolicina < a.stokMin AND a.stokMin > 0 AND " +
               "s.oznRj=?1");
            q.setParameter(1, rj.getId().getOznRj());
         }
         else if(lista.getTip().equals(ListaUtil.getTipListe("PONUDA"))) 
         {          
            // Returns only columns 0 to 6, in the same order as the native query, so the loop
            // reads columns 7 to 9 only for NARUDZBENICA.
            q = em.createQuery( 
               "SELECT s.id.sfrProizvod, s.artikal.dobSifra, s.artikal.naziv, " +
               "s.artikal.bliziOpis, s.artikal.jedMere, s.prodCena, s.kolicina-s.alocKolicina " +
               "FROM Stanje s WHERE s.kolicina-s.alocKolicina > 0 AND s.radnajedinica=:rj" );
            q.setParameter("rj", rj);
         }
      }		
      else if(radioGroup.getSelectedIndex() == 1)
      {
         if(lista.getTip().equals(ListaUtil.getTipListe("NARUDZBENICA")))
         {
            q = em.createNativeQuery (
               "SELECT s.sfrProizvod, a.dobSifra, a.naziv, a.bliziOpis, a.jedMere, s.prodCena, s.kolicina-s.alocKolicina, " +
               "a.stokMax-(s.kolicina-s.alocKolicina), m.oznModel, m.naziv FROM Stanje s, Artikal a LEFT JOIN Model m ON a.oznModel = m.oznModel " +
               "WHERE s.sfrProizvod = a.sfrProizvod and (a.stokMin != 0 OR a.stokMax !=0) AND s.kolicina < a.stokMin AND a.stokMin > 0 AND " +
               "s.oznRj=?1 AND a.oznModel=?2"); 
            q.setParameter(1, rj.getId().getOznRj());
            q.setParameter(2, model.getOznModel());
         }
         else if(lista.getTip().equals(ListaUtil.getTipListe("PONUDA"))) 
         {          
            q = em.createQuery( 
               "SELECT s.id.sfrProizvod, s.artikal.dobSifra, s.artikal.naziv, " +
               "s.artikal.bliziOpis, s.artikal.jedMere, s.prodCena, s.kolicina-s.alocKolicina " +
               "FROM Stanje s WHERE s.kolicina-s.alocKolicina > 0 AND s.radnajedinica=:rj AND s.artikal.model=:md" );
            q.setParameter("rj", rj);
            q.setParameter("md", model);
         }		
      }
      else if(radioGroup.getSelectedIndex() == 2)
      {
         if(lista.getTip().equals(ListaUtil.getTipListe("NARUDZBENICA")))
         {
            // Tariff rows join through TGArtikal and keep only PDV tariff groups whose code
            // matches the chosen one.
            q = em.createNativeQuery (
               "SELECT s.sfrProizvod, a.dobSifra, a.naziv, a.bliziOpis, a.jedMere, s.prodCena, s.kolicina-s.alocKolicina, " +
               "a.stokMax-(s.kolicina-s.alocKolicina), m.oznModel, m.naziv FROM Stanje s, Tarifnagrupa t, TGArtikal c, Artikal a " +
               "LEFT JOIN Model m ON a.oznModel = m.oznModel WHERE s.sfrProizvod = a.sfrProizvod and (a.stokMin != 0 OR a.stokMax !=0) AND " +
               "s.kolicina < a.stokMin AND a.stokMin > 0  and " +
               "s.oznRj=?1 " +
               "and t.oznVrstaTG='PDV' and " +
               "t.oznTarGr=c.oznTarGr and " +
               "c.sfrProizvod=a.sfrProizvod and "+
               "t.oznTarGr=?2");
            q.setParameter(1, rj.getId().getOznRj());
            q.setParameter(2, tarGrupa.getOznTarGr());
         }
         else if(lista.getTip().equals(ListaUtil.getTipListe("PONUDA"))) 
         {          
            // Joins each article's tariff groups and keeps stock whose article has the chosen
            // group.
            q = em.createQuery( 
               "SELECT s.id.sfrProizvod, s.artikal.dobSifra, s.artikal.naziv, " +
               "s.artikal.bliziOpis, s.artikal.jedMere, s.prodCena, s.kolicina-s.alocKolicina " +
               "FROM Stanje s, IN(s.artikal.tarifnagrupas) tg WHERE s.kolicina-s.alocKolicina > 0 AND s.radnajedinica=:rj AND tg=:tgr" );
            q.setParameter("rj", rj);
            q.setParameter("tgr", tarGrupa);
         }
      }
      else if(radioGroup.getSelectedIndex() == 3)
      {
         if(lista.getTip().equals(ListaUtil.getTipListe("NARUDZBENICA")))
         {		
            q = em.createNativeQuery (
               "SELECT s.sfrProizvod, a.dobSifra, a.naziv, a.bliziOpis, a.jedMere, s.prodCena, s.kolicina-s.alocKolicina, " +
               "a.stokMax-(s.kolicina-s.alocKolicina), m.oznModel, m.naziv FROM Stanje s, Artikal a LEFT JOIN Model m ON a.oznModel = m.oznModel " +
               "WHERE s.sfrProizvod = a.sfrProizvod and (a.stokMin != 0 OR a.stokMax !=0) AND s.kolicina < a.stokMin AND a.stokMin > 0 and " +
               "s.oznRj=?1 AND a.oznRobGr=?2");
            q.setParameter(1, rj.getId().getOznRj());
            q.setParameter(2, robnaGrupa.getOznRobGr());
         }
         else if(lista.getTip().equals(ListaUtil.getTipListe("PONUDA"))) 
         {          
            q = em.createQuery( 
               "SELECT s.id.sfrProizvod, s.artikal.dobSifra, s.artikal.naziv, " +
               "s.artikal.bliziOpis, s.artikal.jedMere, s.prodCena, s.kolicina-s.alocKolicina " +
               "FROM Stanje s WHERE s.kolicina-s.alocKolicina > 0 AND s.radnajedinica=:rj AND s.artikal.robnagrupa=:rgr" );
            q.setParameter("rj", rj);
            q.setParameter("rgr", robnaGrupa);
         }
      }
      else if(radioGroup.getSelectedIndex() == 4)
      {
         if(lista.getTip().equals(ListaUtil.getTipListe("NARUDZBENICA")))
         {
            // Indexes 4 and 5 differ only in comparing the article's producer or its supplier
            // column with the same komitent code.
            q = em.createNativeQuery (
               "SELECT s.sfrProizvod, a.dobSifra, a.naziv, a.bliziOpis, a.jedMere, s.prodCena, s.kolicina-s.alocKolicina, " +
               "a.stokMax-(s.kolicina-s.alocKolicina), m.oznModel, m.naziv FROM Stanje s, Artikal a LEFT JOIN Model m ON a.oznModel = m.oznModel " +
               "WHERE s.sfrProizvod = a.sfrProizvod and (a.stokMin != 0 OR a.stokMax !=0) AND s.kolicina < a.stokMin AND a.stokMin > 0 and " +
               "s.oznRj=?1 AND a.proizvodjac=?2");
            q.setParameter(1, rj.getId().getOznRj());
            q.setParameter(2, komitent.getSfrKomitent());
         }
         else if(lista.getTip().equals(ListaUtil.getTipListe("PONUDA"))) 
         {          
            q = em.createQuery( 
               "SELECT s.id.sfrProizvod, s.artikal.dobSifra, s.artikal.naziv, " +
               "s.artikal.bliziOpis, s.artikal.jedMere, s.prodCena, s.kolicina-s.alocKolicina " +
               "FROM Stanje s WHERE s.kolicina-s.alocKolicina > 0 AND s.radnajedinica=:rj AND s.artikal.proizvodjac=:pr" );
            q.setParameter("rj", rj);
            q.setParameter("pr", komitent);
         }
      }	
      else if(radioGroup.getSelectedIndex() == 5)
      {
         if(lista.getTip().equals(ListaUtil.getTipListe("NARUDZBENICA")))
         {	            
            q = em.createNativeQuery (
               "SELECT s.sfrProizvod, a.dobSifra, a.naziv, a.bliziOpis, a.jedMere, s.prodCena, s.kolicina-s.alocKolicina, " +
               "a.stokMax-(s.kolicina-s.alocKolicina), m.oznModel, m.naziv FROM Stanje s, Artikal a LEFT JOIN Model m ON a.oznModel = m.oznModel " +
               "WHERE s.sfrProizvod = a.sfrProizvod and (a.stokMin != 0 OR a.stokMax !=0) AND s.kolicina < a.stokMin AND a.stokMin > 0 and " +
               "s.oznRj=?1 AND a.dobavljac=?2");
            q.setParameter(1, rj.getId().getOznRj());
            q.setParameter(2, komitent.getSfrKomitent());
         }
         else if(lista.getTip().equals(ListaUtil.getTipListe("PONUDA"))) 
         {          
            q = em.createQuery( 
               "SELECT s.id.sfrProizvod, s.artikal.dobSifra, s.artikal.naziv, " +
               "s.artikal.bliziOpis, s.artikal.jedMere, s.prodCena, s.kolicina-s.alocKolicina " +
               "FROM Stanje s WHERE s.kolicina-s.alocKolicina > 0 AND s.radnajedinica=:rj AND s.artikal.dobavljac=:pr" );
            q.setParameter("rj", rj);
            q.setParameter("pr", komitent);
         }
      }
		
		
      // The result is cast to a Vector of Object arrays and read by column position, so the select
      // lists above fix the indexes used here.
      Vector<Object[]> stavke = (Vector<Object[]>) q.getResultList();
      for (Object[] obj : stavke)
      {	
         String sifra = (String) obj[0];
  		   String sifraDob = (String) obj[1];
         String naziv = (String) obj[2];
         String bliziOpis = (String) obj[3];
         String jm = (String) obj[4];
         // Column 6 is read as a Double in both query kinds.
         double raspolozivaKolicina = ((Double)obj[6]).doubleValue();
			
         // Defaults cover the columns only one list type returns; the price comes from a
         // BigDecimal for native rows and from a Double for JPQL rows.
         BigDecimal cenaB = new BigDecimal(0);
         Double cenaD = 0.0;
         Double kolicina = 0.0;
         String model="";
         String nazivModela="";
			
			
         if(lista.getTip().equals(ListaUtil.getTipListe("NARUDZBENICA")))
         {
            kolicina = (Double)obj[7];
            model = (String)obj[8];
            nazivModela = (String)obj[9];
            cenaB = (BigDecimal) obj[5];
         }
         else
         {
            cenaD = (Double)obj[5];
         }
			
         // Advances the list's counter before building the key, so each item gets the next ordinal
         // under the list's id.
         lista.setCounter(lista.getNextRBrojArtikli());
         Artikallista artLista = new Artikallista();
         ArtikallistaPK artPK = new ArtikallistaPK(lista.getIdLista(), lista.getCounter());
         artLista.setId(artPK);
         artLista.setSfrProizvod(sifra);
         artLista.setDobSifra(sifraDob);
         artLista.setNaziv(naziv);
         artLista.setBliziOpis(bliziOpis);
         artLista.setJm(jm);
         // Offer items take the free quantity, with pomKolicina 0 and tip 1; order items take the
         // amount to reach stokMax as quantity and keep the free quantity in pomKolicina, so the
         // example above gives 46 and 4.
         if(lista.getTip().equals(ListaUtil.getTipListe("PONUDA")))
         {
            artLista.setKolicina(raspolozivaKolicina);
            artLista.setPomKolicina(0.0);
            artLista.setTip("1");
            artLista.setCena(BDConverter.getProdCena(cenaD.doubleValue()));
         }
         else
         {
            artLista.setOznModel(model);
            artLista.setNazivModel(nazivModela);
            artLista.setKolicina(kolicina);
            artLista.setPomKolicina(raspolozivaKolicina);
            artLista.setCena(BDConverter.getProdCena(cenaB.doubleValue()));
         }
			
         artLista.setLista(lista);		
         // The item joins the list's collection, and the table receives it along with the worker's
         // entity manager.
         lista.getArtikallistas().add(artLista);
         table.insert(artLista, em);
      }
      // Merges the list once after all rows, in the still open transaction, so its new counter and
      // collection go through the same commit; with no rows the unchanged list is merged.
      em.merge(lista);
   }
	
   /**
    * The order of these texts fixes the indexes dopuniti tests, 0 for Klasična through 5 for Isti
    * dobavljač, and the listener compares the same texts, so both must change together.
    */
   public static PzRadioGroup createRadioGroup()
   {
      PzRadioGroup radiogroup = PzRadioGroup.create(new String[] {"Klasična", "Za određeni tip", "Ista tarifa", "Ista robna grupa", "Isti proizvođač", "Isti dobavljač"});
      radiogroup.setLayoutAxis(BoxLayout.Y_AXIS);
      return radiogroup;
   }	
	
   protected void thisWindowClosing(final WindowEvent evt) 
   {
      // em is null before the first confirm; otherwise an entity manager that is still open is
      // closed before the window closes.
      if ((em != null) && em.isOpen()) 
      {
         em.close();
      }  
      super.thisWindowClosing(evt);
   }
   
   /**
    * Stores a lookup result by its type and shows its key in the matching field; null is ignored
    * and other entity types are dropped, and one Komitent serves both the producer and supplier
    * options.
    */
   public void setEntity(PzEntity entity, Component component) 
   {
      if(entity == null)return;
      
      if(entity instanceof Tarifnagrupa)
      {
         tarGrupa = (Tarifnagrupa)entity;
         tfTarifa.setVal(tarGrupa.getOznTarGr());
      }
      else if(entity instanceof Robnagrupa)
      {
         robnaGrupa = (Robnagrupa)entity;
         tfRGR.setVal(robnaGrupa.getOznRobGr());
      }
      else if(entity instanceof Komitent)
      {
         komitent = (Komitent)entity;
         tfProizvodjac.setVal(komitent.getSfrKomitent());
      }
      else if(entity instanceof Model)
      {
         model = (Model)entity;
         tfTip.setVal(model.getOznModel());
      }
   }  
}
