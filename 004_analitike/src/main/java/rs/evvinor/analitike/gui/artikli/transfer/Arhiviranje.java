/*
 * Builds a small dialog that archives a quantity transfer document. The user sets a document date
 * and types a reason, and pressing OK runs one JPA transaction. For each paired line it moves the
 * quantity from the source article's stock row to the destination article's stock row within the
 * document's unit, and sets prices on both lines. It can also create a price-levelling document,
 * then archives everything. The four-argument constructor supplies the transfer document and the
 * parent transfer dialog, which arhiviraj later reads from fields. After commit the reports are
 * shown, the parent is told to finish and the dialog closes; any exception rolls the transaction
 * back.
 */
package rs.evvinor.analitike.gui.artikli.transfer;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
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
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Dijalog koji se koristi za arhiviranje i stampanje transfera kolicina sa mogucnoscu dodavanja napomene i datuma.
 */
public class Arhiviranje extends PzDialogInsert {
	
	// <editor-fold defaultstate="collapsed" desc="initializers">
	public static void main(String[] args) {
		// Stand-alone launcher that shows the bare dialog inside an empty frame, without a
		// transfer document.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				JFrame frame = new JFrame();
				Arhiviranje inst = new Arhiviranje(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public Arhiviranje(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * Used when archiving a real transfer: the dialog argument must be a PzDialogTransfer and the
	 * entity an Opstidokument, since both are cast here and the casts fail otherwise. The radio
	 * buttons are touched right after super returns, so they must already exist by then.
	 */
	public Arhiviranje(PzDialog dialog, boolean izmena, Object table, Object transferEntity) {
		super(dialog, izmena, (PzTable)table, transferEntity);
		parent = (PzDialogTransfer)dialog;
		transfer = (Opstidokument)transferEntity;
		
		// po default-u je bez nivelacije
		saNivelacijom.setEnabled(false);
		// Both choices are disabled and "without levelling" is preselected, so on this path
		// arhiviraj always sees saNivel as false and never builds a levelling document.
		bezNivelacije.setEnabled(false);
		bezNivelacije.setSelected(true);
	}
	
	/**
	 * Metoda koja crta dijalog.
	 */
	protected void initGUI() {
		try {
			this.setTitle("Arhiviranje transfera");
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout pnlMainLayout = new GridBagLayout();
				pnlMainLayout.columnWidths = new int[] {7};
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
					pnlNorthLayout.columnWeights = new double[] {0.0, 0.0, 1.0, 0.1};
					pnlNorthLayout.columnWidths = new int[] {106, 125, 7, 20};
					pnlNorth.setLayout(pnlNorthLayout);
					{
						jLabel7 = new JLabel();
						pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel7.setText("Datum izrade:");
					}
					{
						datum = new PzDateField();
						pnlNorth.add(datum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
						// The document date defaults to today; the user may change it before
						// pressing OK.
						datum.setVal(new Date((new java.util.Date()).getTime()));
					}
					{
						buttonGroupNivelacija = new ButtonGroup();
						saNivelacijom = new JRadioButton("Sa nivelacijom");
						saNivelacijom.setActionCommand("saNivelacijom");
						saNivelacijom.setOpaque(false);
						bezNivelacije = new JRadioButton("Bez nivelacije");
						bezNivelacije.setActionCommand("bezNivelacije");
						bezNivelacije.setOpaque(false);
						buttonGroupNivelacija.add(saNivelacijom);
						buttonGroupNivelacija.add(bezNivelacije);
						
						pnlNorth.add(saNivelacijom, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
						pnlNorth.add(bezNivelacije, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
					}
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
					{
						btnOk = new PzButton();
						pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setText("OK");
						btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
						btnOk.setSize(100, 40);
						btnOk.setPreferredSize(new java.awt.Dimension(160, 40));
						// The action command "arhiva" is the only one actionPerformed acts on.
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
			pack();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	// </editor-fold>

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Only btnOk registers this dialog as a listener in this class, so the source is cast
			// to PzButton.
			PzButton btn = (PzButton)e.getSource();
			String actionCommand = btn.getActionCommand();
			if (actionCommand.equals("arhiva")) 
				arhiviraj();
			
			// The dialog is disposed after arhiviraj returns by any path, including when it rolled
			// back because of insufficient stock.
			dispose();
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}
	
	/**
	 * Archiving is driven only from actionPerformed, so these base-dialog hooks are left empty.
	 */
	@Override
	protected void onInsert() {
	}
	
	@Override
	protected void onUpdate() {
	}

	@Override
	public void setEntity(PzEntity entity, Component parent) {
	}
	
	protected void setHeaderOnInsert() {
	}
	
	protected void setHeaderOnUpdate() {
	}

	/**
	 * Runs the whole archive in one transaction on a fresh EntityManager. Header fields are set
	 * first, then each line adjusts stock, then the optional levelling document and the transfer
	 * are archived before commit.
	 */
	private void arhiviraj() {
		boolean saNivel = false;
		if (saNivelacijom.isSelected()) {
			saNivel = true;
		} else if (bezNivelacije.isSelected()) {
			saNivel = false;
		}
		
		Stanje stanje = null;
		Stanje stanjeUlaz = null;
		
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			
			// The chosen date becomes the document date, while the archive date is always the
			// current moment.
			transfer.setDatum(datum.getVal());
			transfer.setDatArh(new java.sql.Date((new java.util.Date()).getTime()));
			transfer.setPoruka(razlog.getVal());
			
			// Two unit settings steer the loop. "ZABRANJEN" forbids stock going below zero, and
			// "PRNC" means lines are priced at the average purchase price instead of the selling
			// price.
			boolean zabranjenMinus = transfer.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN");
			boolean ceneProsecne = transfer.getRadnajedinica().getNacinVodjenja().equals("PRNC");
			
			for (Artikalopstidokument arttran : transfer.getArtikalopstidokuments()) {
				// Only lines linked to a paired line (the destination article) are processed;
				// unpaired lines are left untouched.
				if (arttran.getArtikalopstidokument() != null) {
					StanjePK stanjepk = new StanjePK(arttran.getId().getSfrProizvod(), transfer.getRadnajedinica());
					stanje = em.find(Stanje.class, stanjepk);
					double prnc = stanje.getProsNabCena().doubleValue();
					double stCena = stanje.getProdCena();		
					if (ceneProsecne)
						arttran.setCenaSaPorezom(prnc);
					else
						arttran.setCenaSaPorezom(stCena);
					
					// Example: with 3 on stock and a line quantity of 5, 3 - 5 = -2 < 0. The error
					// is shown, the transaction is rolled back, and the method returns before any
					// further line is processed.
					if (zabranjenMinus && (stanje.getKolicina()-arttran.getKolicina() < 0)) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna koli\u010dina na artiklu " + arttran.getId().getSfrProizvod() + ". Koli\u010dina na stanju: " + stanje.getKolicina());
						em.getTransaction().rollback();
						return;
					}
					
					// The source row loses the line quantity both from its running inflow total
					// and from its current quantity.
					stanje.setKumUlaza(stanje.getKumUlaza()-arttran.getKolicina());
					stanje.setDatZadUlaza(new java.sql.Date((new java.util.Date()).getTime()));
					stanje.setKolicina(stanje.getKolicina()-arttran.getKolicina());
					em.merge(stanje);
					
					StanjePK stanjeUlazpk = new StanjePK(arttran.getArtikalopstidokument().getId().getSfrProizvod(), transfer.getRadnajedinica());
					stanjeUlaz = em.find(Stanje.class, stanjeUlazpk);
					if (ceneProsecne) {
						// If the destination has no stock row yet, or its price is zero, the
						// paired line takes the source price. Otherwise both lines take the
						// destination's existing price, so source and destination are valued
						// alike.
						if (stanjeUlaz == null || stanjeUlaz.getProsNabCena().doubleValue() == 0d) { // stanje jos ne postoji u tabeli stanje, daje se zadato stanje
							arttran.getArtikalopstidokument().setCenaSaPorezom(prnc);
						} else {
							arttran.getArtikalopstidokument().setCenaSaPorezom(stanjeUlaz.getProsNabCena().doubleValue());
							arttran.setCenaSaPorezom(stanjeUlaz.getProsNabCena().doubleValue());
						}
					} else {
						if (stanjeUlaz == null || stanjeUlaz.getProdCena() == 0d) { // stanje jos ne postoji u tabeli stanje, daje se zadato stanje
							arttran.getArtikalopstidokument().setCenaSaPorezom(stCena);
						} else {
							arttran.getArtikalopstidokument().setCenaSaPorezom(stanjeUlaz.getProdCena());
							arttran.setCenaSaPorezom(stanjeUlaz.getProdCena());
							arttran.setProdCena(new BigDecimal(stanjeUlaz.getProdCena()));
						}
					}
					
					// dodaj u stanje (ulazna kolicina)
					if (stanjeUlaz == null) {
						double prncNA = prnc;
						double kol_pren = 0;
						stanjeUlaz = new Stanje();
						stanjeUlaz.setId(stanjeUlazpk);
						stanjeUlaz.setProsNabCena(BDConverter.getPrnc(prncNA));
						stanjeUlaz.setProdCena(stCena);
						stanjeUlaz.setKumUlaza(arttran.getKolicina());
						stanjeUlaz.setDatZadUlaza(datum.getVal());
						stanjeUlaz.setAlocKolicina(0d);			
						stanjeUlaz.setKolicina(arttran.getKolicina());
						em.persist(stanjeUlaz);
					} else {
						double prncNA = 0d;
						// Weighted average of old and incoming stock. Example: 10 pieces at 100
						// plus 5 at 130 gives (1000 + 650) / 15 = 110. When the existing quantity
						// is zero or negative, the incoming price is used alone.
						if (stanjeUlaz.getKolicina() > 0)
							prncNA = (stanjeUlaz.getKolicina() * stanjeUlaz.getProsNabCena().doubleValue() + arttran.getKolicina() * arttran.getCenaSaPorezom()) / (stanjeUlaz.getKolicina() + arttran.getKolicina());
						else 
							prncNA = arttran.getCenaSaPorezom();
						
						double kol_pren = stanjeUlaz.getKolicina();
						stanjeUlaz.setKolicina(stanjeUlaz.getKolicina() + arttran.getKolicina());
						stanjeUlaz.setDatZadUlaza(datum.getVal());
						stanjeUlaz.setKumUlaza(stanjeUlaz.getKumUlaza()+arttran.getKolicina());
						stanjeUlaz.setProsNabCena(BDConverter.getPrnc(prncNA));
						// A destination that held nothing before this line also takes the source's
						// selling price.
						if (kol_pren == 0)
							stanjeUlaz.setProdCena(stCena);
						em.merge(stanjeUlaz);
					}
				}
			}

			Nivelacija nivelacija = null;
			if (saNivel) {
				// createNivelacijaTransfer may return null, in which case no levelling document is
				// archived or printed.
				nivelacija = PzEntityUtil.createNivelacijaTransfer(transfer, em);
				if (nivelacija != null) 
					PzDokumentManager.getInstance().arhivirajDokument(nivelacija, true, null, em);
			}
			// The transfer is archived on the same EntityManager, so it commits or rolls back
			// together with all stock changes.
			PzDokumentManager.getInstance().arhivirajDokument(transfer, true, null, em);
			em.getTransaction().commit();
			
			// Reports are produced only after commit, so they show archived data.
			PzReportManager.createAndShowReport(this, transfer);
			if (nivelacija != null)
				PzReportManager.createAndShowReport(this, nivelacija);
				
			parent.finish();
			dispose();
		} catch (Exception e) {
			// An exception thrown after commit, for example while building a report, finds no
			// active transaction, hence the check before rolling back.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			// The EntityManager is closed on every exit path, including the early return for
			// insufficient stock.
			em.close();
		}
	}
	
	/**
	 * Returns an instance built with the empty constructor, which skips initGUI and leaves every
	 * component null.
	 */
	public static Object getGUIBuilderInstance() {
		return new Arhiviranje(Boolean.FALSE);
	}
	
	public Arhiviranje(Boolean initGUI) {
	}
	
	// ================= Attributes ===================== //
	private PzPanel mainPanel;
	private PzPanel pnlNorth;
	private JLabel jLabel7;
	private PzButton btnOk;
	private JLabel jLabel1;
	private PzPanel pnlButtons;
	private PzPanel pnlSouth;
	/**
	 * Document being archived, set by the four-argument constructor and read throughout arhiviraj.
	 */
	private Opstidokument transfer;
	private Brojacrj brojac;
	private PzDateField datum;
	private PzTextAreaPanel razlog;
	private ButtonGroup buttonGroupNivelacija;
	private JRadioButton saNivelacijom;
	private JRadioButton bezNivelacije;
	/**
	 * Parent transfer dialog whose finish is called after a successful archive.
	 */
	private PzDialogTransfer parent;
}
