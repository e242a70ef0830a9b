/*
 * Dialog for archiving a Konsignacija record that is opened from a PzDialogPovratnicaMaloprodaja,
 * taking stock out of the Stanje table as it does so. The owning dialog builds it with the record,
 * and the user confirms the date and types a reason. OK then routes through actionPerformed to
 * arhiviraj. In one JPA transaction, arhiviraj stamps the record and lowers the Stanje row for
 * each article line in the record's radnajedinica, creating a negative row when none exists. It
 * then hands the record to PzDokumentManager.arhivirajDokument. The report, the parent's finish
 * and the dialog's closing happen only after commit, and any failure rolls back and goes to
 * PzMysqlExceptionHandler.
 */
package rs.evvinor.konsignacije.gui.povratnicaMaloprodaja;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;

import javax.persistence.EntityManager;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalkonsignacija;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Konsignacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.konsignacije.gui.PzDialogPovratnicaMaloprodaja;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzGradient;

public class Arhiviranje extends PzDialogInsert {

	private PzPanel mainPanel;
	private PzPanel pnlNorth;
	private JLabel jLabel7;
	private PzButton btnOk;
	private JLabel jLabel1;
	private PzPanel pnlButtons;
	private PzPanel pnlSouth;
	/**
	 * The record being processed. Only the dialog constructor sets it, from its record argument,
	 * and arhiviraj changes and saves it.
	 */
	private Konsignacija konsignacija;
	private Brojacrj brojac;
	/**
	 * Prefilled with today. arhiviraj writes it to the record's datum and to datZadUlaza of every
	 * Stanje row it touches.
	 */
	private PzDateField datum;
	/**
	 * The text typed here is stored on the record as poruka.
	 */
	private PzTextAreaPanel razlog;
	private ButtonGroup buttonGroupNivelacija;
	private JRadioButton saNivelacijom;
	private JRadioButton bezNivelacije;
	/**
	 * Owning dialog. Its finish() runs only after a successful commit.
	 */
	private PzDialogPovratnicaMaloprodaja parent;

	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Layout preview only: the JFrame constructor leaves konsignacija and parent unset, skips
		// paintPanel and keeps both radio buttons visible.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				Arhiviranje inst = new Arhiviranje(frame);
				inst.setVisible(true);
			}
		});
	}

	public Arhiviranje(JFrame frame){
		super(frame);
		initGUI();
	}

	/**
	 * The casts require dialog to be a PzDialogPovratnicaMaloprodaja and record a Konsignacija,
	 * otherwise ClassCastException is thrown here.
	 */
	public Arhiviranje(PzDialog dialog, boolean izmena, Object table, Object record) {
		super(dialog, izmena, (PzTable)table, record);
		parent = (PzDialogPovratnicaMaloprodaja)dialog;
		konsignacija = (Konsignacija)record;
		// The radio buttons are assigned only in initGUI, so these calls depend on initGUI having
		// already run inside super(...). They sit in datum's grid cell, and hiding them leaves
		// just the date field showing.
		saNivelacijom.setVisible(false);
		bezNivelacije.setVisible(false);
		paintPanel();
	}

	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		// A PzGradient stored in the session under "gradient" takes precedence, and the default
		// gradient is used when none is stored.
		if(this.getSession().getParameter("gradient")!=null){
			mainPanel.setGradient((PzGradient)this.getSession().getParameter("gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	protected void initGUI() {
		try {
			setResizable(false);
			setTitle("Arhiviranje povratnice iz maloprodaje");
			{
				mainPanel = new PzPanel();
				GridBagLayout pnlMainLayout = new GridBagLayout();
				pnlMainLayout.columnWidths = new int[] {7};
				// Row 0 is a 3-pixel spacer, rows 1 and 2 hold the date panel (76) and the reason
				// panel (247), and the button row (index 3) has weight 2.0, so it absorbs any
				// extra height.
				pnlMainLayout.rowHeights = new int[] {3, 76, 247, 3};
				pnlMainLayout.columnWeights = new double[] {0.1};
				pnlMainLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 2.0};
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(pnlMainLayout);
				{
					pnlNorth = new PzPanel();
					GridBagLayout pnlNorthLayout = new GridBagLayout();
					mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlNorthLayout.rowWeights = new double[] {0};
					pnlNorthLayout.rowHeights = new int[] {25};
					pnlNorthLayout.columnWeights = new double[] {0.0, 0.0, 1.0, 0.1};
					pnlNorthLayout.columnWidths = new int[] {93, 125, 7, 20};
					pnlNorth.setLayout(pnlNorthLayout);
					pnlNorth.setOpaque(false);
					{
						jLabel7 = new JLabel();
						pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
						jLabel7.setText("Datum izrade:");
					}
					{
						datum = new PzDateField();
						pnlNorth.add(datum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						datum.setVal(new java.sql.Date(new java.util.Date().getTime()));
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
						// Same cell as datum (column 1, row 0). The dialog constructor hides both
						// buttons.
						pnlNorth.add(saNivelacijom, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
						pnlNorth.add(bezNivelacije, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
					}
				}

				{
					pnlSouth = new PzPanel();
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouthLayout.rowWeights = new double[] {0.0, 0.1};
					pnlSouthLayout.rowHeights = new int[] {25, 7};
					pnlSouthLayout.columnWeights = new double[] {5.0};
					// One column with a minimum width of 0 that stretches by its weight, so the
					// reason area below fills the dialog's width.
					pnlSouthLayout.columnWidths = new int[1];
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);

					{
						jLabel1 = new JLabel();
						pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
						jLabel1.setText("Razlog izrade");
						jLabel1.setPreferredSize(new java.awt.Dimension(123, 14));
					}
					{
						razlog = new PzTextAreaPanel();
						pnlSouth.add(razlog, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));
						razlog.setOpaque(false);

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
						btnOk.setIcon(
								new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/check.png")));
						btnOk.setSize(100, 40);
						btnOk.setPreferredSize(new java.awt.Dimension(160, 40));
						// actionPerformed dispatches on this command, and ctrl+w triggers the same
						// button.
						btnOk.setActionCommand("arhiva");
						btnOk.addActionListener(this);
						btnOk.setShortcut("ctrl+w");
					}
					pnlButtonsLayout.rowWeights = new double[] {0.1};
					pnlButtonsLayout.rowHeights = new int[] {7};
					pnlButtonsLayout.columnWeights = new double[] {0.0};
					pnlButtonsLayout.columnWidths = new int[] {325};
					pnlButtons.setOpaque(false);
				}
			}


			pack();
			// The fixed 559x445 size replaces whatever pack() computed, and the dialog cannot be
			// resized.
			this.setSize(559, 445);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this,  e);
		}
	}

	@Override
	  public void actionPerformed(ActionEvent e) {
	    try {
	    	// The cast expects a PzButton source. Anything else throws into the catch below, and
	    	// the dialog then stays open.
	    	String actionCommand = ((PzButton)e.getSource()).getActionCommand();
	      if (actionCommand.equals("arhiva")) {
	        arhiviraj();
	      }
	      // This runs for every command, including after arhiviraj has reported its own failure,
	      // because arhiviraj catches its exceptions rather than rethrowing. The dialog therefore
	      // closes either way.
	      this.dispose();
	    } catch (Exception e1){
	    	PzMysqlExceptionHandler.handle(this,  e1);
	    }
	  }

	/**
	 * The insert, update and header hooks do nothing here, and every write happens in arhiviraj.
	 */
	protected void onInsert(){

	}

	protected void onUpdate(){

	}

	public void setEntity(PzEntity entity, Component component){

	}

	protected void setHeaderOnInsert() {

	}

	protected void setHeaderOnUpdate() {

	}

	private void arhiviraj(){
		if (saNivelacijom.isSelected()){
		}
		if (bezNivelacije.isSelected()){
		}

		Stanje stanje = null;
		// The same EntityManager goes to arhivirajDokument, so the stock changes and the archiving
		// commit or roll back together.
		EntityManager em = PzEntityManager.getEm();
		try{
			em.getTransaction().begin();
			konsignacija.setDatum(datum.getVal());
			// datArh is always the current moment, whatever date the user picked.
			konsignacija.setDatArh(new Date(new java.util.Date().getTime()));
			konsignacija.setPoruka(razlog.getVal());

			for(Artikalkonsignacija akons : konsignacija.getArtikalkonsignacijas()){

				// The Stanje key is the article code plus the record's radnajedinica. Two lines
				// for the same article therefore hit one row, and the second find returns the
				// instance already changed in this transaction.
				StanjePK stanjepk = new StanjePK(akons.getId().getSfrProizvod(), konsignacija.getRadnajedinica());
				stanje = em.find(Stanje.class, stanjepk);
				// With no stock row yet, a new one starts at the negative of the line quantity,
				// e.g. a line of 12 gives kolicina -12 and kumUlaza -12. alocKolicina is 0 and
				// prodCena comes from getCenaSaPorezom.
				if (stanje == null){
					stanje = new Stanje();
				    stanje.setId(stanjepk);
					stanje.setAlocKolicina(0.0);
					stanje.setKolicina(-akons.getKolicina());
	  				stanje.setDatZadUlaza(datum.getVal());
					stanje.setKumUlaza(-akons.getKolicina());
					stanje.setProdCena(akons.getCenaSaPorezom());
				    em.persist(stanje);
				} else {
					// An existing row has kolicina and kumUlaza both lowered by the line quantity,
					// e.g. 50 and 200 become 38 and 188 for a line of 12. prodCena and
					// alocKolicina are untouched.
					stanje.setKolicina(stanje.getKolicina() - akons.getKolicina());
					stanje.setDatZadUlaza(datum.getVal());
	  				stanje.setKumUlaza(stanje.getKumUlaza() - akons.getKolicina());
					em.merge(stanje);
				}

			}//foreach akon
			// This runs before commit so the archiving is part of the same transaction.
			PzDokumentManager.getInstance().arhivirajDokument(konsignacija, true, null, em);
			em.getTransaction().commit();

			PzReportManager.createAndShowReport(this, konsignacija);
			parent.finish();
			dispose();
		}
		catch (Exception e){
			// The transaction may be inactive if begin() itself failed, hence the check before
			// rollback.
			if (em.getTransaction().isActive()) em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this,  e);
		}
	}
}
