/*
 * Dialog for archiving a Konsignacija record that is opened from a
 * PzDialogPovratnicaVelikoprodaja, lowering stock in the Stanje table as it does so. The owning
 * dialog creates it with the record, and the user sets the date and a reason. OK then leads
 * through actionPerformed to arhiviraj. Inside one JPA transaction, arhiviraj stamps the record
 * and takes each article line's quantity off the Stanje row for the record's radnajedinica,
 * opening a negative row if none exists. It then calls PzDokumentManager.arhivirajDokument. The
 * report, the parent's finish and closing follow only a successful commit, while failures roll
 * back and are passed to PzMysqlExceptionHandler.
 */
package rs.evvinor.konsignacije.gui.povratnicaVelikoprodaja;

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
import rs.evvinor.konsignacije.gui.PzDialogPovratnicaVelikoprodaja;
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
	 * Record being archived. It is set only by the dialog constructor, then changed and saved in
	 * arhiviraj.
	 */
	private Konsignacija konsignacija;
	private Brojacrj brojac;
	/**
	 * Starts at today's date. arhiviraj copies it to the record's datum and to datZadUlaza on
	 * every Stanje row it updates.
	 */
	private PzDateField datum;
	/**
	 * Its text becomes the record's poruka.
	 */
	private PzTextAreaPanel razlog;
	private ButtonGroup buttonGroupNivelacija;
	private JRadioButton saNivelacijom;
	private JRadioButton bezNivelacije;
	/**
	 * Owning dialog, told to finish() only once the commit has succeeded.
	 */
	private PzDialogPovratnicaVelikoprodaja parent;

	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Preview path: the JFrame constructor sets no record or parent, does not call paintPanel
		// and leaves the radio buttons visible.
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
	 * dialog must be a PzDialogPovratnicaVelikoprodaja and record a Konsignacija, or these casts
	 * throw ClassCastException.
	 */
	public Arhiviranje(PzDialog dialog, boolean izmena, Object table, Object record) {
		super(dialog, izmena, (PzTable)table, record);
		parent = (PzDialogPovratnicaVelikoprodaja)dialog;
		konsignacija = (Konsignacija)record;
		// Both radio buttons are created only in initGUI, so these lines assume super(...) has
		// already run it. Hiding them uncovers the date field that shares their cell.
		saNivelacijom.setVisible(false);
		bezNivelacije.setVisible(false);
		paintPanel();
	}

	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		// A session-stored "gradient" is used when present, and PzGradient.DEFAULT_GRADIENT
		// otherwise.
		if(this.getSession().getParameter("gradient")!=null){
			mainPanel.setGradient((PzGradient)this.getSession().getParameter("gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	protected void initGUI() {
		try {
			setResizable(false);
			setTitle("Arhiviranje povratnice iz velikoprodaje");
			{
				mainPanel = new PzPanel();
				GridBagLayout pnlMainLayout = new GridBagLayout();
				pnlMainLayout.columnWidths = new int[] {7};
				// A 3-pixel top spacer, then the 76-pixel date panel and the 247-pixel reason
				// panel. The button row (index 3) has weight 2.0 and takes any leftover height.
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
					// Label column is 91 pixels and the date field column 125, while the third
					// column takes the spare width.
					pnlNorthLayout.columnWidths = new int[] {91, 125, 7, 20};
					pnlNorth.setLayout(pnlNorthLayout);
					pnlNorth.setOpaque(false);
					{
						jLabel7 = new JLabel();
						pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						jLabel7.setText("Datum izrade:");
					}
					{
						datum = new PzDateField();
						pnlNorth.add(datum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
						// Both buttons share datum's cell (column 1, row 0) and are hidden by the
						// dialog constructor.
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
					// Single column of minimum width 0, widened by its weight so the reason area
					// spans the dialog.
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
						// actionPerformed keys on this command, and the ctrl+w shortcut fires the
						// same button.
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
			// The explicit 559x445 overrides the packed size, and resizing is disabled above.
			this.setSize(559, 445);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this,  e);
		}
	}

	@Override
	  public void actionPerformed(ActionEvent e) {
	    try {
	    	// A non-PzButton source fails this cast, is handled by the catch and leaves the dialog
	    	// open.
	    	String actionCommand = ((PzButton)e.getSource()).getActionCommand();
	      if (actionCommand.equals("arhiva")) {
	        arhiviraj();
	      }
	      // This is reached for every command, and also after arhiviraj has handled its own error
	      // internally, so the dialog closes whether or not archiving worked.
	      this.dispose();
	    } catch (Exception e1){
	    	PzMysqlExceptionHandler.handle(this,  e1);
	    }
	  }

	/**
	 * These hooks are empty, and all persistence for this dialog is done in arhiviraj.
	 */
	protected void onInsert() {

	}

	protected void onUpdate() {

	}

	public void setEntity(PzEntity entity, Component component) {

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
		// Sharing this EntityManager with arhivirajDokument makes the stock updates and the
		// archiving one atomic unit.
		EntityManager em = PzEntityManager.getEm();
		try{
			em.getTransaction().begin();
			konsignacija.setDatum(datum.getVal());
			// datArh takes the current time, not the user's date.
			konsignacija.setDatArh(new Date(new java.util.Date().getTime()));
			konsignacija.setPoruka(razlog.getVal());

			for(Artikalkonsignacija akons : konsignacija.getArtikalkonsignacijas()){

				// Rows are keyed by article code and the record's radnajedinica. Repeated lines
				// for one article meet the same row, and a later find returns the managed instance
				// changed earlier in this loop.
				StanjePK stanjepk = new StanjePK(akons.getId().getSfrProizvod(), konsignacija.getRadnajedinica());
				stanje = em.find(Stanje.class, stanjepk);
				// New row for an article without stock: quantities start negative, e.g. a line of
				// 8 yields kolicina -8 and kumUlaza -8. alocKolicina is 0 and prodCena is taken
				// from getCenaBezPoreza.
				if (stanje == null){
					stanje = new Stanje();
				    stanje.setId(stanjepk);
					stanje.setAlocKolicina(0.0);
					stanje.setKolicina(-akons.getKolicina());
	  				stanje.setDatZadUlaza(datum.getVal());
					stanje.setKumUlaza(-akons.getKolicina());
					stanje.setProdCena(akons.getCenaBezPoreza());
				    em.persist(stanje);
				} else {
					// For an existing row the line quantity comes off both totals, e.g. kolicina
					// 30 and kumUlaza 120 become 22 and 112 for a line of 8. Price and allocation
					// stay as they were.
					stanje.setKolicina(stanje.getKolicina() - akons.getKolicina());
					stanje.setDatZadUlaza(datum.getVal());
	  				stanje.setKumUlaza(stanje.getKumUlaza() - akons.getKolicina());
					em.merge(stanje);
				}

			}//foreach akon
			// Called before commit so the archiving runs inside this transaction.
			PzDokumentManager.getInstance().arhivirajDokument(konsignacija, true, null, em);
			em.getTransaction().commit();

			// Reached only when commit succeeded. On failure, the catch below runs instead.
			PzReportManager.createAndShowReport(this, konsignacija);
			parent.finish();
			dispose();
		}
		catch (Exception e){
			// The isActive check covers a failure in begin() itself, where there is nothing to
			// roll back.
			if (em.getTransaction().isActive()) em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this,  e);
		}
	}
}
