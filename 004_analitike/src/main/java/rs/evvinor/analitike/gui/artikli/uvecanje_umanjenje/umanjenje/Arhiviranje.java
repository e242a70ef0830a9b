/*
 * Dialog that archives a stock-reduction document read from the session under "umanjenje". The
 * user sets the document date and a reason, and chooses whether to level prices and on which
 * quantity. Pressing OK runs arhiviraj in one JPA transaction. It lowers or creates each article's
 * Stanje row for the document's radnajedinica, re-totals the document amounts, archives the
 * document and, if chosen, a Nivelacija. It then commits, shows reports for both and tells the
 * parent PzDialogUmanjenje to finish.
 */
package rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje.umanjenje;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EntityManager;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje.PzDialogUmanjenje;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;

public class Arhiviranje extends PzDialog {

	private PzPanel mainPanel;
	private PzPanel pnlNorth;
	private JLabel jLabel7;
	private PzButton btnOk; 
	private JLabel jLabel1;
	private PzPanel pnlButtons;
	private PzPanel pnlSouth;
	/**
	 * Document being archived. Its items, amounts and radnajedinica drive every step of arhiviraj,
	 * which also writes the chosen date, the archive date and the reason into it.
	 */
	private Opstidokument umanjenje;
	private Brojacrj brojac;
	private PzDateField datum;
	private PzTextAreaPanel razlog;
	/**
	 * Each group keeps its two radio buttons mutually exclusive, so arhiviraj sees at most one
	 * selected per question.
	 */
	private javax.swing.ButtonGroup buttonGroupNivelacija;
	private javax.swing.ButtonGroup buttonGroupKolicina;
	private javax.swing.JRadioButton saNivelacijom;
	private javax.swing.JRadioButton bezNivelacije;
	private javax.swing.JRadioButton naUkupnu;
	private javax.swing.JRadioButton naIzlaznu;

	/**
	 * The document is taken from the session before initGUI. After the components exist, the
	 * defaults are set to leveling on the output quantity.
	 */
	public Arhiviranje(PzDialog dialog) {
		super(dialog);
		umanjenje=(Opstidokument) getSession().getParameter("umanjenje");
		initGUI();
		saNivelacijom.setVisible(true);
		bezNivelacije.setVisible(true);
		saNivelacijom.setSelected(true);		
		naUkupnu.setVisible(true);
		naIzlaznu.setVisible(true);
		naIzlaznu.setSelected(true);		
	}

	protected void initGUI(){
		try {
			setTitle("Arhiviranje umanjenja lagera");
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout pnlMainLayout = new GridBagLayout();
				pnlMainLayout.columnWidths = new int[] {7}; 
				// Row 0 is a 3-pixel spacer; rows 1, 2 and 3 hold the north fields, the reason
				// area and the button panel. Only the last row has weight, so extra height goes
				// below the button.
				pnlMainLayout.rowHeights = new int[] {3, 76, 247, 3};
				pnlMainLayout.columnWeights = new double[] {0.1};
				pnlMainLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 2.0};
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(pnlMainLayout);
				{
					pnlNorth = new PzPanel();
					GridBagLayout pnlNorthLayout = new GridBagLayout();
					mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0)); 
					pnlNorthLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
					pnlNorthLayout.rowHeights = new int[] {38, 16, 24};
					pnlNorthLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
					pnlNorthLayout.columnWidths = new int[] {106, 125, 154, 20};
					pnlNorth.setLayout(pnlNorthLayout);
					pnlNorth.setPreferredSize(new java.awt.Dimension(583, 44));
					pnlNorth.setOpaque(false);	
					{
						jLabel7 = new JLabel();
						pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel7.setText("Datum izrade:");
					}
					{
						datum = new PzDateField();
						pnlNorth.add(datum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
						// Defaults the document date to today, as a java.sql.Date built from the
						// current time.
						datum.setVal(new java.sql.Date(new java.util.Date().getTime()));
					}
					buttonGroupNivelacija = new javax.swing.ButtonGroup();
					{
						saNivelacijom = new JRadioButton("Sa nivelacijom");
						saNivelacijom.setActionCommand("saNivelacijom");
						saNivelacijom.setOpaque(false);
					}
					{
						bezNivelacije = new JRadioButton("Bez nivelacije");
						bezNivelacije.setActionCommand("bezNivelacije");
						bezNivelacije.setOpaque(false);
					}
					buttonGroupNivelacija.add(saNivelacijom);
					buttonGroupNivelacija.add(bezNivelacije);
					pnlNorth.add(saNivelacijom, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
					pnlNorth.add(bezNivelacije, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
					buttonGroupKolicina = new javax.swing.ButtonGroup();
					{
						naUkupnu = new JRadioButton("Na ukupnu količinu");
						naUkupnu.setActionCommand("naUkupnu");
						naUkupnu.setOpaque(false);
					}
					{
						naIzlaznu = new JRadioButton("Na izlaznu količinu");
						naIzlaznu.setActionCommand("naIzlaznu");
						naIzlaznu.setOpaque(false);
					}
					buttonGroupKolicina.add(naUkupnu);
					buttonGroupKolicina.add(naIzlaznu);
					pnlNorth.add(naUkupnu, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
					pnlNorth.add(naIzlaznu, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
				}
				{
					pnlSouth = new PzPanel();
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouthLayout.rowWeights = new double[] {0.0, 0.1};
					pnlSouthLayout.rowHeights = new int[] {25, 7};
					pnlSouthLayout.columnWeights = new double[] {5.0};
					pnlSouthLayout.columnWidths = new int[] {0};
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);	
					{
						jLabel1 = new JLabel();
						pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 18, 0, 0), 0, 0));
						jLabel1.setText("Razlog izrade");
						jLabel1.setPreferredSize(new java.awt.Dimension(123, 14));
					}
					{
						razlog = new PzTextAreaPanel();
						pnlSouth.add(razlog, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));
					}					
				}
				{
					pnlButtons = new PzPanel();
					GridBagLayout pnlButtonsLayout = new GridBagLayout();
					mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlButtons.setLayout(pnlButtonsLayout);
					pnlButtons.setPreferredSize(new java.awt.Dimension(583, 65));
					pnlButtons.setOpaque(false);
					{
						btnOk = new PzButton();
						pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setText("OK");
						btnOk.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
						btnOk.setSize(100, 40);
						btnOk.setPreferredSize(new java.awt.Dimension(130, 33));
						// This command is what actionPerformed matches to start archiving.
						btnOk.setActionCommand("arhiva");
						btnOk.addActionListener(this);
						btnOk.setShortcut("ctrl+w");
					}
					pnlButtonsLayout.rowWeights = new double[] {0.1};
					pnlButtonsLayout.rowHeights = new int[] {7};
					pnlButtonsLayout.columnWeights = new double[] {0.0};
					pnlButtonsLayout.columnWidths = new int[] {325};
				}
			}
			this.pack();
			// The fixed size set after pack replaces the packed size, and resizing is then
			// disabled.
			this.setSize(485, 424);
			this.setResizable(false);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this,e);
		}
	}
	
	/**
	 * The source is cast to PzButton, and this dialog registers itself only on btnOk. arhiviraj
	 * handles its own exceptions, so dispose is reached after it returns, whether it committed,
	 * rolled back on low stock or failed.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			String actionCommand = ((PzButton)e.getSource()).getActionCommand();
			if (actionCommand.equals("arhiva")){
				arhiviraj();
			}
			dispose();
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this,e1);
		}
	}
		
	private void arhiviraj() {		
		// If neither button were selected, saNivel would stay false; the constructor selects
		// saNivelacijom, so leveling is on by default.
		boolean saNivel=false;
		if(saNivelacijom.isSelected()){saNivel=true;}
		else if(bezNivelacije.isSelected()){saNivel=false;}
		Stanje stanje=null;
		Nivelacija nivelacija = null;
		// All reads and writes below share this EntityManager and the single transaction begun
		// next, so one rollback undoes every item processed so far.
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			umanjenje.setDatum(datum.getVal());
			umanjenje.setDatArh(new java.sql.Date(new java.util.Date().getTime()));
			umanjenje.setPoruka(razlog.getVal());
			// The totals are zeroed before the loop, so archiving recomputes them from the items
			// rather than adding to stored values.
			umanjenje.setIznosBezPoreza(new BigDecimal("0.00"));
			umanjenje.setIznosSaPorezom(new BigDecimal("0.00"));
			umanjenje.setPdvIznos(new BigDecimal("0.00"));
			// Compared against the exact string "ZABRANJEN"; any other value allows stock to go
			// negative after a confirmation.
			boolean minusZabranjen=umanjenje.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN");
			for(Artikalopstidokument artumanjenje: umanjenje.getArtikalopstidokuments()){
				// A stock row is keyed by the item's product code together with the document's
				// radnajedinica.
				StanjePK stanjepk=new StanjePK(artumanjenje.getId().getSfrProizvod(), umanjenje.getRadnajedinica());	
				stanje=em.find(Stanje.class, stanjepk);
				// With no stock row yet, a new one is persisted with a negative quantity and no
				// availability check. For example, reducing 5 gives kolicina -5 and kumIzlaza 5.
				if(stanje==null){
					stanje=new Stanje();
					stanje.setId(stanjepk);
					stanje.setAlocKolicina(0.0);
					stanje.setKolicina(- artumanjenje.getKolicina());
					stanje.setDatZadIzlaza(datum.getVal());
					stanje.setKumIzlaza(artumanjenje.getKolicina());
					stanje.setProdCena(artumanjenje.getCenaSaPorezom());;					
					em.persist(stanje);	
				}
				else{					
					// raspoloziva kolicina se ne proverava za radne jedinice tipa E sa pTip V ili W
					if(!umanjenje.getRadnajedinica().getgTip().equals("E")
						|| !(umanjenje.getRadnajedinica().getpTip().equals("V")
								|| umanjenje.getRadnajedinica().getpTip().equals("W")))
					{
						if(minusZabranjen){
							// Available stock is quantity minus allocated quantity. For example,
							// kolicina 10 with 4 allocated leaves 6, so a reduction of 7 is
							// refused and the whole transaction is rolled back.
							if(stanje.getKolicina()-stanje.getAlocKolicina() < artumanjenje.getKolicina()){
								JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nedovoljna količina na artiklu"+artumanjenje.getSifra(),"Obavestenje",JOptionPane.INFORMATION_MESSAGE);
								em.getTransaction().rollback();
								return;
							}
						}
						else {
							if(stanje.getKolicina()-stanje.getAlocKolicina() < artumanjenje.getKolicina()){
								int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nedovoljna količina na artiklu"+artumanjenje.getSifra(),"Informacija",JOptionPane.YES_NO_OPTION);
								// Any result other than YES_OPTION (NO or a closed dialog) means the
								// user declined, so everything is undone. YES keeps going and lets the stock go below available.
								if (rez!=JOptionPane.YES_OPTION){
									em.getTransaction().rollback();	
									return;
								}
							}
						}
					}				
						// An existing row is lowered by the item quantity, and the cumulative
						// intake is lowered too, unlike the new-row branch, which records
						// kumIzlaza. For example, kolicina 10 and kumUlaza 50 reduced by 3 become
						// 7 and 47.
						stanje.setKolicina(stanje.getKolicina() - artumanjenje.getKolicina());
						stanje.setDatZadUlaza(datum.getVal());
						stanje.setKumUlaza(stanje.getKumUlaza()-artumanjenje.getKolicina());
						em.merge(stanje);	
				}
				// Each item adds quantity times unit price, converted by BDConverter.getIznos, to
				// the running totals. VAT is recomputed as their difference on each pass. For
				// example, 2 units at 100 without tax and 120 with tax give 200, 240 and VAT 40.
				umanjenje.setIznosBezPoreza(umanjenje.getIznosBezPoreza().add(BDConverter.getIznos( artumanjenje.getKolicina() * artumanjenje.getCenaBezPoreza())));
				umanjenje.setIznosSaPorezom(umanjenje.getIznosSaPorezom().add(BDConverter.getIznos(artumanjenje.getKolicina() * artumanjenje.getCenaSaPorezom())));
				umanjenje.setPdvIznos(umanjenje.getIznosSaPorezom().subtract(umanjenje.getIznosBezPoreza()));
			}
			// The reduction is archived inside the same transaction before any leveling is created
			// from it.
			PzDokumentManager.getInstance().arhivirajDokument(umanjenje,true,null,em);
			if(saNivel){				
				// naUkupnu passes true and naIzlaznu passes false as the second argument to
				// createNivelacija. The button group lets at most one of the two branches run.
				if(naUkupnu.isSelected()){
					nivelacija=PzEntityUtil.createNivelacija(umanjenje,true,true,em);
				}
				if(naIzlaznu.isSelected()){
					nivelacija = PzEntityUtil.createNivelacija(umanjenje,false,true,em);
				}
				// A null result from createNivelacija means no leveling document is archived or
				// reported.
				if(nivelacija!=null){
					PzDokumentManager.getInstance().arhivirajDokument(nivelacija,true,null,em);
				}
			}
			// Commit happens before the reports, so a report failure reaches the catch with no
			// active transaction and the archived data stays saved.
			em.getTransaction().commit();
			PzReportManager.createAndShowReport(this, umanjenje);
			if(saNivel){
				if(nivelacija != null)
				PzReportManager.createAndShowReport(this, nivelacija);
			}
			((PzDialogUmanjenje)getParent()).finish();
			this.dispose();
		} catch (Exception e) {
			// Rollback is attempted only while the transaction is active; the low-stock paths have
			// already rolled back and returned.
			if(em.getTransaction().isActive()) em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Returns an instance made by the Boolean constructor, so no document is read and no
	 * components are built.
	 */
	public static Object getGUIBuilderInstance(){	
		return new Arhiviranje(Boolean.FALSE);
	}

	/**
	 * Runs only the implicit superclass constructor. initGUI is not called and every component
	 * field stays null.
	 */
	public Arhiviranje(Boolean initGUI) {
	}
	
}
