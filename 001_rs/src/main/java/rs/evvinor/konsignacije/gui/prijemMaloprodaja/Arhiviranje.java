/*
 * Archives a received retail consignment document from a Swing dialog, where the user enters a
 * creation date, a document mark and a reason. On OK, one transaction writes those values onto the
 * Konsignacija, adds each line's quantity to the receiving unit's per-product stock, and archives
 * the document through PzDokumentManager. After the commit the dialog shows the document's report,
 * calls finish on the parent dialog and closes. The mark field's duplicate check and the stock
 * price come from tipPrijema and prodCena, which a subclass can override to change the receipt
 * kind and the price used.
 */
package rs.evvinor.konsignacije.gui.prijemMaloprodaja;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;

import javax.persistence.EntityManager;
import javax.persistence.Query;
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
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class Arhiviranje extends PzDialogInsert {

	private PzPanel mainPanel;
	private PzPanel pnlNorth;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private PzButton btnOk;
	private JLabel jLabel1;
	private PzPanel pnlButtons;
	private PzPanel pnlSouth;

	/**
	 * The document being archived; only the four-argument constructor sets it, and both the mark
	 * query and arhiviraj dereference it.
	 */
	private Konsignacija konsignacija;
	private Brojacrj brojac;

	private PzDateField datum;
	private PzTextField oznDokumenta;
	private PzTextAreaPanel razlog;
	private ButtonGroup buttonGroupNivelacija;
	private JRadioButton saNivelacijom;
	private JRadioButton bezNivelacije;
	/**
	 * Dialog whose finish is called once the archive has been committed and the report shown.
	 */
	private PzDialog parent;

	/**
	 * Auto-generated main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Builds the dialog through the frame constructor, so it shows only the layout, with no
		// document loaded and no gradient set.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				Arhiviranje inst = new Arhiviranje(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Lays out the components only; the radio buttons stay visible and paintPanel is not called.
	 */
	public Arhiviranje(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * data must be a Konsignacija, or the cast throws; dialog is finished after archiving. The
	 * mark check and arhiviraj both read konsignacija and parent.
	 */
	public Arhiviranje(PzDialog dialog, boolean izmena, Object table, Object data) {
		super(dialog, izmena, (PzTable) table, data);
		this.parent = dialog;
		konsignacija = (Konsignacija) data;
		saNivelacijom.setVisible(false);
		bezNivelacije.setVisible(false);
		paintPanel();
	}

	/**
	 * The session's "gradient" parameter wins when present and is cast to PzGradient; otherwise
	 * the default gradient is used.
	 */
	private void paintPanel() {
		// definisanje da li ce ovaj dialog imati gradijent
		mainPanel.setPaintGradient(true);
		// ucitavanje gradijenta
		if (getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * Creates and lays out all the GUI components of this dialog.
	 */
	@Override
	protected void initGUI() {
		try {
			this.setResizable(false);
			this.setTitle("Arhiviranje prijemnice u maloprodaju");
			{
				mainPanel = new PzPanel();

				GridBagLayout pnlMainLayout = new GridBagLayout();
				// One column and four rows: row 1 holds the north panel, row 2 the reason panel,
				// row 3 the buttons, and only row 3 has a weight (2), so it alone takes extra
				// height.
				pnlMainLayout.columnWidths = new int[] { 7 };
				pnlMainLayout.rowHeights = new int[] { 3, 80, 248, 3 };
				pnlMainLayout.columnWeights = new double[] { 0.1 };
				pnlMainLayout.rowWeights = new double[] { 0, 0, 0, 2 };
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(pnlMainLayout);
				{
					pnlNorth = new PzPanel();
					GridBagLayout pnlNorthLayout = new GridBagLayout();
					mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlNorthLayout.rowWeights = new double[] { 0.0, 0.0 };
					pnlNorthLayout.rowHeights = new int[] { 14, 27 };
					pnlNorthLayout.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.1 };
					pnlNorthLayout.columnWidths = new int[] { 123, 125, 7, 20 };
					pnlNorth.setLayout(pnlNorthLayout);
					pnlNorth.setOpaque(false);
					{
						jLabel7 = new JLabel();
						pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
						jLabel7.setText("Datum izrade:");
					}
					{
						datum = new PzDateField();
						pnlNorth.add(datum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						// Defaults the creation date to today, as a java.sql.Date built from the
						// current milliseconds.
						datum.setVal(new Date(new java.util.Date().getTime()));
					}
					{
						jLabel8 = new JLabel();
						pnlNorth.add(jLabel8,
								new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
						jLabel8.setText("Oznaka dokumenta:");
					}
					{
						oznDokumenta = new PzTextField() {

							@Override
							public boolean entityExists() {
								String q = "SELECT k FROM Konsignacija k "
								+ "WHERE k.oznDokumenta = :ozndok " 
								+ "AND k.radnajedinica.komitent = :komitent "
								+ "AND k.tip = :tip";
								EntityManager em = PzEntityManager.getEm();
								Query query = em.createQuery(q)
								.setParameter("ozndok", oznDokumenta.getVal())
								.setParameter("komitent", konsignacija.getRadnajedinica().getKomitent())
								.setParameter("tip", tipPrijema());
								// Any matching row counts, so one is enough to report the mark as
								// taken.
								if(query.getResultList().size()>0)
									return true;
								else return false;
							}
						};
						pnlNorth.add(oznDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						// Limits the mark to 15 characters.
						oznDokumenta.setMaxLength(15);
						oznDokumenta.setPKField(Konsignacija.class, null);
					}
					{
						this.buttonGroupNivelacija = new ButtonGroup();
						saNivelacijom = new JRadioButton("Sa nivelacijom");
						saNivelacijom.setActionCommand("saNivelacijom");
						saNivelacijom.setOpaque(false);
						bezNivelacije = new JRadioButton("Bez nivelacije");
						bezNivelacije.setActionCommand("bezNivelacije");
						bezNivelacije.setOpaque(false);
						buttonGroupNivelacija.add(saNivelacijom);
						buttonGroupNivelacija.add(bezNivelacije);
						// Both radio buttons share column 1, row 1 with the mark field; the
						// four-argument constructor hides them.
						pnlNorth.add(saNivelacijom, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
						pnlNorth.add(bezNivelacije, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
					}
				}
				{
					pnlSouth = new PzPanel();
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouthLayout.rowWeights = new double[] { 0, 0.1 };
					pnlSouthLayout.rowHeights = new int[] { 25, 7 };
					pnlSouthLayout.columnWeights = new double[] { 5.0 };
					pnlSouthLayout.columnWidths = new int[] { 0 };
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
						jLabel1.setText("Razlog izrade");
						jLabel1.setPreferredSize(new java.awt.Dimension(123, 14));
					}
					{
						razlog = new PzTextAreaPanel();
						// The reason area fills row 1 of the south panel with 6 pixel margins left
						// and right.
						pnlSouth.add(razlog, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));
						razlog.setOpaque(false);
					}
				}
				{
					pnlButtons = new PzPanel();
					GridBagLayout pnlButtonsLayout = new GridBagLayout();
					mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlButtons.setLayout(pnlButtonsLayout);
					pnlButtons.setPreferredSize(new java.awt.Dimension(583, 65));
					{
						btnOk = new PzButton();
						pnlButtons.add(btnOk,
								new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setText("OK");
						btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/check.png")));
						btnOk.setSize(100, 40);
						btnOk.setPreferredSize(new java.awt.Dimension(160, 40));
						// The "arhiva" command is what actionPerformed routes to arhiviraj; any
						// other command closes the dialog.
						btnOk.setActionCommand("arhiva");
						btnOk.addActionListener(this);
						// Ctrl+W triggers the same action as clicking OK.
						btnOk.setShortcut("ctrl+w");
					}
					pnlButtonsLayout.rowWeights = new double[] { 0, 0, 0.1 };
					pnlButtonsLayout.rowHeights = new int[] { 14, 35, 20 };
					pnlButtonsLayout.columnWeights = new double[] { 0.0 };
					pnlButtonsLayout.columnWidths = new int[] { 128 };
					pnlButtons.setOpaque(false);
				}
			}
			pack();
			// The fixed 559 by 445 size replaces the size that pack computed.
			this.setSize(559, 445);
		} catch (Exception e) {
			// An error while building is shown through the handler, and the dialog keeps whatever
			// components were created before it.
			PzMysqlExceptionHandler.handle(this,e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Assumes the source is a PzButton; any other source throws a ClassCastException,
			// which the catch below passes to the handler.
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			if (actionCommand.equals("arhiva")) {
				arhiviraj();
			} else {
				dispose();
			}
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this,e1);
		}
	}

	/**
	 * Archiving goes through actionPerformed, so this insert hook and the update and header hooks
	 * below do nothing.
	 */
	@Override
	protected void onInsert() {
	}

	@Override
	protected void onUpdate() {
	}

	@Override
	public void setEntity(PzEntity entity, Component component) {

	}

	@Override
	protected void setHeaderOnInsert() {

	}

	@Override
	protected void setHeaderOnUpdate() {
	}
	
	
	/**
	 * Validates the mark, then updates the header and stock and archives the document in one
	 * transaction on the EntityManager from PzEntityManager, and finally shows the report and
	 * notifies the parent.
	 */
	private void arhiviraj(){
		// * Moram da proverim da li je korisnik potvrdio da zeli da
        // dokument bude arhiviran
		if(saNivelacijom.isSelected() || bezNivelacije.isSelected()){
			
		}
		
		
		// An empty mark stops before any transaction starts, and focus goes back to the field so
		// the user can fill it in.
		if(oznDokumenta.isEmpty()){
			PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),"Nije uneta oznaka dokumenta po kome se radi prijemnica");
			
			oznDokumenta.requestFocus();
			return ;
		}
		
		
		Stanje stanje = null;
		
		EntityManager em = PzEntityManager.getEm();
		boolean arhivirano = false;
		
		try{
			
			em.getTransaction().begin();
			
			// The header values are set inside the transaction so they are saved by the same
			// commit; datArh is always the current time, while datum is what the user entered.
			konsignacija.setDatum(datum.getVal());
			konsignacija.setDatArh(new Date(new java.util.Date().getTime()));
			konsignacija.setOznDokumenta(oznDokumenta.getVal());
			konsignacija.setPoruka(razlog.getVal());
		
			for(Artikalkonsignacija akons : konsignacija.getArtikalkonsignacijas()){
				// Stock is keyed by product code plus the receiving unit, so each line updates the
				// row for its product in this document's unit.
				StanjePK stanjepk = new StanjePK(akons.getId().getSfrProizvod(),konsignacija.getRadnajedinica());
				stanje = em.find(Stanje.class, stanjepk);
				// With no stock row yet, both quantity and cumulative intake start at the line
				// quantity, allocated quantity is 0, and the price comes from prodCena; continue
				// skips the merge because persist has already registered the row.
				if(stanje == null){
					stanje = new Stanje();
					stanje.setId(stanjepk);
					stanje.setAlocKolicina(0D);
					stanje.setKolicina(akons.getKolicina());
					stanje.setDatZadUlaza(datum.getVal());
					stanje.setKumUlaza(akons.getKolicina());
					stanje.setProdCena(prodCena(akons));
					em.persist(stanje);
					continue;
				}
				// An existing row keeps its price and gains the line quantity in both totals, for
				// example quantity 10 and cumulative 40 plus a line of 5 give 15 and 45, and its
				// last-intake date becomes the entered date.
				stanje.setKolicina(stanje.getKolicina()+akons.getKolicina());
				stanje.setDatZadUlaza(datum.getVal());
				stanje.setKumUlaza(stanje.getKumUlaza()+akons.getKolicina());
				em.merge(stanje);
			}
			
			//* pozovemo metodu koja ce arhivirati dokument
			PzDokumentManager.getInstance().arhivirajDokument(konsignacija, true, null, em);
			
			// arhivirano is set only after the commit, which lets the catch tell whether the data
			// is already saved.
			em.getTransaction().commit();
			arhivirano = true;
			//* kreiramo report prijemnice
			PzReportManager.createAndShowReport(this,konsignacija);
			//* pozivamo metodu parenta za potvrdu
			parent.finish();
			
			dispose();
			
		}catch(Exception e){
			// A failure after commit, such as in the report, leaves no active transaction. The
			// archived data then stays saved, the error is shown and the dialog closes, so the
			// document cannot be archived twice. Before the commit it stays open for a retry.
			if(em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this,e);
			if(arhivirano)
				dispose();
		}
	}

	/** The kind of receipt whose marks may not repeat for the komitent. */
	protected String tipPrijema() {
		// Compared with k.tip in the mark query, so marks only have to be unique among receipts of
		// this kind.
		return "KONSIGNACIJA_PRIJEM_M";
	}

	/** The price a new stock row takes from the line: in retail, the one with tax. */
	protected Double prodCena(Artikalkonsignacija akons) {
		// Only read when a new stock row is created; existing rows keep their price.
		return akons.getCenaSaPorezom();
	}
}
