/*
 * Fills the order list taken from the session ("lista") with items from archived invoices in a
 * date range, where the item's manufacturer or supplier code equals the list's komitent. Pressing
 * Potvrdi opens an EntityManager, shows a wait status and runs dopuniti on a SwingWorker thread
 * inside one transaction. done() then finalizes the table's inserts and closes the dialog, or
 * reports the error. dopuniti picks one of two native queries by the radio index and binds them
 * through postaviParametre. For each result row it either changes the quantity of an item already
 * on the list or builds a new Artikallista and inserts it into the shared table.
 */
package rs.evvinor.liste.gui.narudzbenice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.ArtikallistaPK;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Model;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.liste.ListaUtil;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextField;

public class DopunaPoProdaji extends PzDialog{

	private PzPanelHeader header;
	private PzPanel panel;
	private PzPanel mainPanel;
	private PzTextField tfTip;
	private JLabel jlTarifa;
	private PzTextField tfTarifa;
	private PzDateField pocetniDatum;
	private PzDateField krajnjiDatum;	
	private PzPanel panelButtons;
	private PzButton btnOk;
	private PzRadioGroup radioGroup;
	/**
	 * The rollback path of the worker reassigns this field, which is why it is not final; the unit
	 * rj and the table are read from the session once.
	 */
	private Lista narudzbenica = (Lista)getSession().getParameter("lista");
	private final PzTable table;
	private JLabel jlTip;
	/**
	 * Supplies the organizational unit code bound as query parameter 1, limiting stock rows to
	 * this unit.
	 */
	private final Radnajedinica rj = (Radnajedinica)getSession().getParameter("rj");
	private Model model;
	/**
	 * Opened on each confirmation and shared by the worker, done() and thisWindowClosing, so each
	 * of them can reach the same instance to commit, roll back or close it.
	 */
	private EntityManager em;
	
    public DopunaPoProdaji(PzDialog dialog) {
        super(dialog);
        // New rows are inserted into this session table during dopuniti, and commitInsert is
        // called on it only after the transaction succeeds.
        table = (PzTable)getSession().getParameter("tabela");        
        initGUI();
    }

    
    protected void initGUI() {
        BorderLayout blayout = new BorderLayout();
        setLayout(blayout);
        
        mainPanel = new PzPanel();    
        mainPanel.setPaintGradient(true);
        BorderLayout mainPanelLayout = new BorderLayout();
        mainPanel.setLayout(mainPanelLayout);
        getContentPane().add(mainPanel, "Center");
        setTitle("Prema prodaji izabranom komitentu");
               
        panel = new PzPanel();
        mainPanel.add(panel, "Center");
        GridBagLayout panelLayout = new GridBagLayout();
        // The layout has five rows and five columns; row 4 holds the button panel across all five
        // columns, and column 0 is a fixed 31-pixel left margin.
        panelLayout.rowWeights = new double[] {0.0, 0.0,0.0,0.0, 0.0};
        panelLayout.rowHeights = new int[] {25, 24,25,0,27};
        panelLayout.columnWeights = new double[] {0.0, 0.0,0.0,0.0, Double.MIN_VALUE};
        panelLayout.columnWidths = new int[] {31, 159, 85, 100,  20};
        panel.setLayout(panelLayout);
        
        // Index 0 filters by manufacturer and index 1 by supplier, in the order of
        // createRadioGroup's labels; 0 is preselected.
        radioGroup = createRadioGroup();
        radioGroup.setSelectedIndex(0);
        radioGroup.setOpaque(false);
        GridBagConstraints gbc_pzRadioGroupIntervalKonta = new GridBagConstraints();
        gbc_pzRadioGroupIntervalKonta.gridheight = 4;
        gbc_pzRadioGroupIntervalKonta.insets = new Insets(0, 5, 5, 5);
        gbc_pzRadioGroupIntervalKonta.fill = GridBagConstraints.BOTH;
        gbc_pzRadioGroupIntervalKonta.gridx = 1;
        gbc_pzRadioGroupIntervalKonta.gridy = 0;
        
        // The radio group spans rows 0 to 2 of column 1, to the left of the date labels and
        // fields.
        panel.add(radioGroup, new GridBagConstraints(1, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
              
        GridBagConstraints gbc_lblP = new GridBagConstraints();
		gbc_lblP.anchor = GridBagConstraints.EAST;
		gbc_lblP.insets = new Insets(0, 0, 5, 5);
		gbc_lblP.gridx = 3;
		gbc_lblP.gridy = 1;
                		
		jlTip = new JLabel();
        jlTip.setText("Početni datum:");
               panel.add(jlTip, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
                
        
      pocetniDatum = new PzDateField();         
              panel.add(pocetniDatum, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
      // Both dates default to today, and the query uses >= and <=, so an unedited range covers one
      // day of invoices.
      pocetniDatum.setVal(new Date(new java.util.Date().getTime()));
    
        
      
      jlTarifa = new JLabel();
              panel.add(jlTarifa, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
                jlTarifa.setText("Krajnji datum:");

               krajnjiDatum = new PzDateField();
             panel.add(krajnjiDatum, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
             krajnjiDatum.setVal(new Date(new java.util.Date().getTime()));
                
        panelButtons = new PzPanel();
   panel.add(panelButtons, new GridBagConstraints(0, 4, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

             btnOk = new PzButton();
            panelButtons.add(btnOk);
                btnOk.setText("Potvrdi");
                btnOk.setActionCommand("potvrdi");
                btnOk.setPreferredSize(new Dimension(70, 25));
                btnOk.addActionListener(this);
                
                header = new PzPanelHeader();
                mainPanel.add(header, BorderLayout.NORTH);
                header.setTitle("Dopuna po prodaji");
                
                pack();
                // The fixed size of 541x317 replaces the size just computed by pack().
                setSize(541, 317);
                ResourceMap resmap = Application.getInstance().getContext().getResourceMap(getClass());
                resmap.injectComponents(getContentPane());
    }


		@Override
		public void actionPerformed(ActionEvent e) {
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			if (actionCommand.equals("potvrdi")) {
				// A new EntityManager is taken on each click; done() closes it in its finally
				// block.
				em = PzEntityManager.getEm();
				// The status is hidden explicitly only in the failure branch of done().
				PzWorkerDialog.showStatus("Molimo sačekajte...", this);

					SwingWorker<Object, Object> sw = new SwingWorker<Object, Object>() {

					@Override
					protected Object doInBackground() throws Exception {					
						// Every change to the list and every table insert made by dopuniti falls
						// in this one transaction, so a failure rolls back all of them together.
						em.getTransaction().begin();
						try {
							dopuniti(em);
							em.getTransaction().commit();
						} catch (Exception ex) {
							if (em.getTransaction().isActive())
								em.getTransaction().rollback();
							// read anew, so that Potvrdi again doesn't add twice what this try added
							narudzbenica = PzEntityManager.find(Lista.class, narudzbenica.getIdLista());
							// Rethrowing makes get() in done() fail, which sends control to the
							// error handler instead of commitInsert.
							throw ex;
						}
					return null;	
				}

					@Override
					protected void done() {
						try {
							get();
							table.commitInsert();
							dispose();
						} catch (Exception ex) {
							PzMysqlExceptionHandler.handle(ex);
							PzWorkerDialog.hideStatus();
						} finally {
							// Runs in both outcomes; thisWindowClosing checks isOpen, so closing
							// the window afterwards does not close it a second time.
							em.close();
						}
					}
				};
				sw.execute();
			} 

		}
		
		private void dopuniti(EntityManager em){
			String upit = null;
			Query q = null;
			// The two queries differ only in the last condition (artikal.proizvodjac or
			// artikal.dobavljac). They join the unit's stock, invoice lines and archived invoices
			// of three types in the date range, and the LEFT JOIN keeps items that have no model,
			// with null model columns.
			if(radioGroup.getSelectedIndex() == 0) {
				upit = "SELECT s.sfrProizvod, artikal.dobSifra, artikal.naziv, artikal.bliziOpis, artikal.jedMere, s.prodCena, s.kolicina-s.alocKolicina, af.kolicina, f.storno, m.oznModel, m.naziv FROM Stanje s, Artikalfaktura af, Faktura f, Artikal artikal LEFT JOIN Model m ON artikal.oznModel = m.oznModel WHERE s.sfrProizvod = af.sfrProizvod and s.sfrProizvod = artikal.sfrProizvod and s.oznRj=?1 and af.iddok = f.iddok and f.datPrometa >=?2 and f.datPrometa <=?3 AND f.tip IN (?4, ?5, ?6) AND f.arhiviran=1 AND artikal.proizvodjac=?7";
				q = em.createNativeQuery(upit);
				postaviParametre(q);
			}
			else if (radioGroup.getSelectedIndex() == 1) {
				upit = "SELECT s.sfrProizvod, artikal.dobSifra, artikal.naziv, artikal.bliziOpis, artikal.jedMere, s.prodCena, s.kolicina-s.alocKolicina, af.kolicina, f.storno, m.oznModel, m.naziv FROM Stanje s, Artikalfaktura af, Faktura f, Artikal artikal LEFT JOIN Model m ON artikal.oznModel = m.oznModel WHERE s.sfrProizvod = af.sfrProizvod and s.sfrProizvod = artikal.sfrProizvod and s.oznRj=?1 and af.iddok = f.iddok and f.datPrometa >=?2 and f.datPrometa <=?3 AND f.tip IN (?4, ?5, ?6) AND f.arhiviran=1 AND artikal.dobavljac=?7";
				q = em.createNativeQuery(upit);
				postaviParametre(q);
			}
			// Each row is one invoice line, so a product sold on several invoices comes back
			// several times, and its later rows take the existing-item branch below.
			Vector<Object[]> stavke = (Vector<Object[]>)q.getResultList();
			for(Object[] obj:stavke){
				
				String sifra = (String)obj[0];
				String sifraDob = (String)obj[1];
				String naziv = (String)obj[2];
				String bliziOpis = (String)obj[3];
				String jm = (String)obj[4];
				BigDecimal cena = (BigDecimal)obj[5];
				// Columns 6 to 8 are unboxed directly, so each row must carry non-null values
				// there.
				double kolicina  = (Double)obj[6];
				double kolicinaNaFakturi = (Double)obj[7];
				int storno =(Integer) obj[8];
				String model = (String)obj[9];
				String nazivModela = (String)obj[10];
				
				// The counter is set to the next row number before the lookup, because a new item
				// uses it as the second part of its key.
				narudzbenica.setCounter(narudzbenica.getNextRBrojArtikli());
				// Example: product P on two invoices with 5 and 3 and not yet on the list; the
				// first row creates an item with 5 and the second raises it to 8, or lowers it to
				// 2 if the second invoice is cancelled.
				Artikallista al = narudzbenica.getArtikal(sifra);
				if(al != null){
					// a cancelled invoice reduces the quantity already on the list
					if(storno == 1){
						al.setKolicina(al.getKolicina()-kolicinaNaFakturi);
						continue;
					}
					// For an item already on the list only the quantity changes; price and
					// available stock stay as first set.
					al.setKolicina(al.getKolicina()+kolicinaNaFakturi);

					continue;
				}
				Artikallista artLista = new Artikallista();
		        ArtikallistaPK artPK = new ArtikallistaPK(narudzbenica.getIdLista(), narudzbenica.getCounter());	        
		        artLista.setId(artPK);
		        artLista.setSfrProizvod(sifra);
		        artLista.setDobSifra(sifraDob);
		        artLista.setNaziv(naziv);
		        artLista.setBliziOpis(bliziOpis);
		        artLista.setJm(jm);
		        artLista.setCena(BDConverter.getProdCena(cena.doubleValue()));
		        // A new item that comes from a cancelled invoice starts negative, so 3 units give
		        // -3.
		        artLista.setKolicina(storno == 1 ? -kolicinaNaFakturi : kolicinaNaFakturi);
		        // Holds the unit's available stock, which is stock minus allocated quantity from
		        // column 6.
		        artLista.setPomKolicina(kolicina);
		        artLista.setOznModel(model);
		        artLista.setNazivModel(nazivModela);
		        // For lists of the PONUDA type the stock figure is cleared and the item type is
		        // set to "1".
		        if(narudzbenica.getTip().equals(ListaUtil.getTipListe("PONUDA"))){
		        	
		        	artLista.setPomKolicina(0.0);
		        	artLista.setTip("1");
		        	
		        }

		        artLista.setLista(narudzbenica);
		        // Adding to the entity's collection lets getArtikal find this item for later rows
		        // of the same product.
		        narudzbenica.getArtikallistas().add(artLista);
		        table.insert(artLista, em);
		        
				
			}
			// One merge after the loop saves the quantity changes made to items that were already
			// on the list.
			em.merge(narudzbenica);
		}
		
		/**
		 * The bind order must match placeholders ?1 to ?7, which both queries share; the dates are
		 * bound as strings from getVal().toString().
		 */
		private void postaviParametre(Query q) {
			q.setParameter(1, rj.getId().getOznRj());
			q.setParameter(2, pocetniDatum.getVal().toString());
			q.setParameter(3, krajnjiDatum.getVal().toString());
			q.setParameter(4, String.valueOf(TipDokumentConfig.get().FAKTURA));
			q.setParameter(5, String.valueOf(TipDokumentConfig.get().FAKTURA_USLUGA));
			q.setParameter(6, String.valueOf(TipDokumentConfig.get().FAKTURA_SERVISA));
			// Both queries compare this komitent code with either the manufacturer or the supplier
			// column.
			q.setParameter(7, narudzbenica.getKomitent().getSfrKomitent());
		}
		
		/**
		 * The label order sets the indexes that dopuniti tests: 0 is Proizvođač and 1 is
		 * Dobavljač.
		 */
		public static PzRadioGroup createRadioGroup() {
			PzRadioGroup radiogroup = PzRadioGroup.create(new String[] {"Proizvođač", "Dobavljač"});
			radiogroup.setLayoutAxis(BoxLayout.Y_AXIS);
			return radiogroup;
		}
		
		@Override
		protected void thisWindowClosing(WindowEvent evt) {
			// em stays null until Potvrdi is first pressed, and done() may already have closed it.
			if(em!=null && em.isOpen()){
				em.close();
			}
			super.thisWindowClosing(evt);
		}
}
