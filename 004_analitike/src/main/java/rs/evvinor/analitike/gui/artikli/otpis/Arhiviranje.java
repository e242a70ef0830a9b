/*
 * Collects an archiving date, a reason and a price-leveling choice for the write-off document held
 * in the session, then archives it in one JPA transaction. The transaction optionally creates and
 * archives a leveling document, then lowers the stock record of each item in the write-off. It
 * adds up the document's amounts and archives the write-off before committing. After the commit it
 * shows the reports and calls finish() on the parent PzDialogOtpis. Only the PzDialog constructor
 * sets parent and otpis, and arhiviraj needs both.
 */
package rs.evvinor.analitike.gui.artikli.otpis;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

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
	 * Write-off being archived, read from the session parameter "otpis"; arhiviraj edits its date,
	 * message and totals and merges its item rows.
	 */
	private Opstidokument otpis;
	private Brojacrj brojac;
	private PzDateField datum;
	private PzTextAreaPanel razlog;

	/**
	 * The group keeps exactly one of the two radio buttons selected, so arhiviraj always sees a
	 * definite choice.
	 */
	private ButtonGroup buttonGroupNivelacija;
	private JRadioButton saNivelacijom;
	private JRadioButton bezNivelacije;



	/**
	 * Notified through finish() only after a successful commit, so it is never told about a
	 * rolled-back archive.
	 */
	private PzDialogOtpis parent;






	public static void main(String[] args) {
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
	 * The given dialog must be a PzDialogOtpis, or the cast throws ClassCastException after the
	 * GUI is already built.
	 */
	public Arhiviranje(PzDialog dialog) {
		super(dialog);
		initGUI();
		parent=(PzDialogOtpis) dialog;
		otpis=(Opstidokument) getSession().getParameter("otpis");
	}

	protected void initGUI() {
		try {
			setTitle("Arhiviranje otpisa");

			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			GridBagLayout pnlMainLayout = new GridBagLayout();
			pnlMainLayout.columnWidths = new int[] { 7 };
			pnlMainLayout.rowHeights = new int[] { 3, 76, 247, 3 };
			pnlMainLayout.columnWeights = new double[] { 0.1 };
			// Row 3, which holds the OK button, is the only row with a nonzero weight, so it takes
			// all extra height when the dialog grows.
			pnlMainLayout.rowWeights = new double[] { 0, 0, 0, 2 };
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanel.setLayout(pnlMainLayout);
			{
				pnlNorth = new PzPanel();
				GridBagLayout pnlNorthLayout = new GridBagLayout();
				mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlNorthLayout.rowWeights = new double[] { 0.0, 0.0, 0.0 };
				pnlNorthLayout.rowHeights = new int[] { 38, 16, 24 };
				pnlNorthLayout.columnWeights = new double[] { 0, 0, 1, 0.1 };
				pnlNorthLayout.columnWidths = new int[] { 106, 125, 7, 20 };
				pnlNorth.setLayout(pnlNorthLayout);
				pnlNorth.setPreferredSize(new java.awt.Dimension(583, 44));
				pnlNorth.setOpaque(false);
				{
					jLabel7 = new JLabel();
					pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					jLabel7.setText("Datum izrade:");
				}
				{
					datum = new PzDateField();
					pnlNorth.add(datum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
				}

				buttonGroupNivelacija = new ButtonGroup();

				saNivelacijom = new JRadioButton("Sa nivelacijom na otpisanu količinu");
				saNivelacijom.setActionCommand("saNivelacijom");
				saNivelacijom.setOpaque(false);
				// Selected by default, so archiving creates a leveling document unless the user
				// switches to the other option.
				saNivelacijom.setSelected(true);
				
				bezNivelacije = new JRadioButton("Bez nivelacije");
				bezNivelacije.setActionCommand("bezNivelacije");
				bezNivelacije.setOpaque(false);

				buttonGroupNivelacija.add(saNivelacijom);
				buttonGroupNivelacija.add(bezNivelacije);

				pnlNorth.add(saNivelacijom, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
				pnlNorth.add(bezNivelacije, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
			}
			{
				pnlSouth = new PzPanel();
				GridBagLayout pnlSouthLayout = new GridBagLayout();
				mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlSouthLayout.rowWeights = new double[] { 0.0, 0.1 };
				pnlSouthLayout.rowHeights = new int[] { 25, 7 };
				pnlSouthLayout.columnWeights = new double[] { 5.0 };
				pnlSouthLayout.columnWidths = new int[] { 0 };
				pnlSouth.setLayout(pnlSouthLayout);
				pnlSouth.setOpaque(false);
				{
					jLabel1 = new JLabel();
					pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 18, 0, 0), 0, 0));
					jLabel1.setText("Razlog izrade");
					jLabel1.setPreferredSize(new java.awt.Dimension(123, 14));
				}
				{
					razlog = new PzTextAreaPanel();
					pnlSouth.add(razlog, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));
				}
			}
			{
				pnlButtons = new PzPanel();
				GridBagLayout pnlButtonsLayout = new GridBagLayout();
				mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlButtons.setLayout(pnlButtonsLayout);
				pnlButtons.setOpaque(false);
				pnlButtons.setPreferredSize(new java.awt.Dimension(583, 65));
				{
					btnOk = new PzButton();
					pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					btnOk.setText("OK");
					btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					btnOk.setSize(100, 40);
					btnOk.setPreferredSize(new java.awt.Dimension(160, 40));
					// The command "arhiva" is the one actionPerformed checks before calling
					// arhiviraj.
					btnOk.setActionCommand("arhiva");
					btnOk.addActionListener(this);
					btnOk.setShortcut("ctrl+w");
				}
				pnlButtonsLayout.rowWeights = new double[] { 0.1 };
				pnlButtonsLayout.rowHeights = new int[] { 7 };
				pnlButtonsLayout.columnWeights = new double[] { 0 };
				pnlButtonsLayout.columnWidths = new int[] { 325 };
			}

			this.pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e){
		try {
			String actionCommand = ((PzButton)e.getSource()).getActionCommand();
			if (actionCommand.equals("arhiva")) {
				arhiviraj();
			}
			// Runs whether arhiviraj committed or rolled back for insufficient quantity, so the
			// dialog closes in both cases.
			dispose();
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}






	/**
	 * Runs the whole archive as one transaction on the shared EntityManager; any exception or a
	 * failed stock check rolls back the leveling, the stock changes and the document edits
	 * together.
	 */
	private void arhiviraj() {
		boolean saNivel = false;
		if(saNivelacijom.isSelected()) {
			saNivel = true;
		} else if (bezNivelacije.isSelected()) {
			saNivel = false;
		}

		Stanje stanje = null;
		EntityManager em = PzEntityManager.getEm();


			try {
				em.getTransaction().begin();
				otpis.setDatum(datum.getVal());
				otpis.setDatArh(new Date(new java.util.Date().getTime()));
				otpis.setPoruka(razlog.getVal());;
				// Totals restart at zero here and grow per item in the loop, so amounts already on
				// the document are never added twice.
				otpis.setIznosBezPoreza(new BigDecimal("0.00"));
				otpis.setIznosSaPorezom(new BigDecimal("0.00"));
				otpis.setPdvIznos(new BigDecimal("0.00"));
				// For units kept in "PRNC" mode, each item's selling price is later copied from
				// its existing stock record.
				boolean cenePrnc=otpis.getRadnajedinica().getNacinVodjenja().equals("PRNC");
				Nivelacija nivelacija=null;
				if(saNivel){
					// createNivelacija may return null, in which case nothing is archived and no
					// leveling report is shown; when it does return one, it is archived inside the
					// same transaction.
					nivelacija=PzEntityUtil.createNivelacija(otpis,false, true, em);
					if(nivelacija!=null) {
						PzDokumentManager.getInstance().arhivirajDokument(nivelacija, true, null, em);
					}
				}
				for (Artikalopstidokument aotpis : otpis.getArtikalopstidokuments()) {

					// Stock is keyed by the item's product code together with the document's
					// business unit.
					StanjePK stanjepk = new StanjePK(aotpis.getId().getSfrProizvod(), otpis.getRadnajedinica());

					stanje = em.find(Stanje.class, stanjepk);
					// With no stock row yet, a new one is created without any availability check:
					// writing off 5 units gives kolicina -5 and kumIzlaza 5.
					if(stanje==null){
						stanje=new Stanje();
						stanje.setId(stanjepk);
						stanje.setAlocKolicina(0d);
						stanje.setKolicina(-aotpis.getKolicina());
						stanje.setDatZadIzlaza(datum.getVal());
						stanje.setKumIzlaza(aotpis.getKolicina());
						stanje.setProdCena(aotpis.getCenaSaPorezom());
						em.persist(stanje);

						aotpis.setProdCena(new BigDecimal(aotpis.getCenaSaPorezom()));
						em.merge(aotpis);

					}else{

						// && binds tighter than ||, so the quantity check is skipped only when
						// gTip is "E" and pTip is "V" or "W"; every other unit is checked.
						if (!otpis.getRadnajedinica().getgTip().equals("E") || !otpis.getRadnajedinica().getpTip().equals("V") && !otpis.getRadnajedinica().getpTip().equals("W")){

							// Available means kolicina minus alocKolicina: with 10 on hand and 3
							// allocated, writing off 8 fails. The rollback undoes all earlier
							// items and the leveling, and the return lets actionPerformed close
							// the dialog.
							if (stanje.getKolicina() - stanje.getAlocKolicina() < aotpis.getKolicina()) {
								JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nedovoljna količina na artiklu" + aotpis.getSifra(), "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
								em.getTransaction().rollback();
								return;
							}
						}

						// Lowers stock, records the last issue date and adds the written-off
						// quantity to the cumulative issues.
						stanje.setKolicina(stanje.getKolicina() - aotpis.getKolicina());
						stanje.setDatZadIzlaza(datum.getVal());
						stanje.setKumIzlaza(stanje.getKumIzlaza() + aotpis.getKolicina());
						if(cenePrnc){
							aotpis.setProdCena(new BigDecimal(stanje.getProdCena()));
						}
						em.merge(stanje);
						em.merge(aotpis);



					}




					// Each item adds quantity × price through BDConverter.getIznos. The VAT amount
					// is then recomputed from the running totals: 2 × 10.00 without tax and 2 ×
					// 12.00 with tax give 20.00, 24.00 and 4.00, before any rounding getIznos
					// applies.
					otpis.setIznosBezPoreza(otpis.getIznosBezPoreza().add(BDConverter.getIznos(aotpis.getKolicina() * aotpis.getCenaBezPoreza())));
					otpis.setIznosSaPorezom(otpis.getIznosSaPorezom().add(BDConverter.getIznos(aotpis.getKolicina() * aotpis.getCenaSaPorezom())));
					otpis.setPdvIznos(otpis.getIznosSaPorezom().subtract(otpis.getIznosBezPoreza()));


				}


		  		 // The write-off is archived only after every item has passed, inside the same
		  		 // transaction as the stock changes.
		  		 PzDokumentManager.getInstance().arhivirajDokument(otpis, true, null, em);
					em.getTransaction().commit();

					// Reports are produced after the commit, so a failure here reaches the catch
					// with no active transaction and the archived data stays saved.
					PzReportManager.createAndShowReport(this, otpis);
					if(saNivel&&nivelacija!=null) PzReportManager.createAndShowReport(this, nivelacija);

				
					parent.finish();

					dispose();

			} catch (Exception e) {
				// Rolls back only while the transaction is still open, which skips it when the
				// failure came after the commit.
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
				PzMysqlExceptionHandler.handle(this, e);
			}

	}

	/**
	 * Builds an instance through the Boolean constructor, which sets up no components and reads no
	 * session data.
	 */
	public static Object getGUIBuilderInstance(){
		return new Arhiviranje(Boolean.FALSE);
	}

	public Arhiviranje(Boolean initGUI) {
	}

}
