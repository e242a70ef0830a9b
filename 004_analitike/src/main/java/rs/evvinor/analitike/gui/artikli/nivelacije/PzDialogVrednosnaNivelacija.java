/*
 * A dialog for entering a value-only price-change document for a work unit. It records a date, a
 * difference amount and, for work units whose type is "E", a tax table. shouldBeShown asks the
 * user for the work unit, keeps it in rj and disables the tax inputs for units of other types. It
 * returns false when no unit is chosen. The OK button validates the amounts, builds a Nivelacija,
 * archives it through PzDokumentManager inside one transaction and commits. rj is set only in
 * shouldBeShown, so that method must run before the button is used.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Taksanivelacija;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.custom.PzDialogPorezIznos;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogVrednosnaNivelacija extends PzDialog {
	private static final long serialVersionUID = 6418074900050518935L;
	private PzPanel pnlContent;
	private PzPanelHeader pnlHeader;
	private JLabel lblRazlika;
	private JScrollPane scp;
	private PzDoubleField dblObracun;
	private JLabel lblObracunato;
	private PzButton btnOk;
	private PzDateField datum;
	private JLabel lblDatum;
	private PzDoubleField dblRazlika;
	/**
	 * Work unit chosen in shouldBeShown. Its type decides whether the tax table is checked and
	 * saved.
	 */
	private Radnajedinica rj;
	private PzTablePorez tblPorez;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogVrednosnaNivelacija inst = new PzDialogVrednosnaNivelacija(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogVrednosnaNivelacija(JFrame frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		try {
			{
				pnlContent = new PzPanel();
				GridBagLayout pnlContentLayout = new GridBagLayout();
				getContentPane().add(pnlContent, BorderLayout.CENTER);
				// Rows, from top: 0 header, 1 date, 2 difference, 3 tax table, 4 computed total, 5
				// button. Only row 3 has a weight, so the table absorbs extra height.
				pnlContentLayout.rowHeights = new int[] { 7, 20, 7, 7, 20, 7};
				pnlContentLayout.columnWeights = new double[] { 0.0, 0.0 };
				pnlContentLayout.columnWidths = new int[] { 103, 176 };
				pnlContentLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.1, 0.0, 0.0 };
				pnlContent.setLayout(pnlContentLayout);
				pnlContent.setPreferredSize(new Dimension(602, 220));
				{
					pnlHeader = new PzPanelHeader();
					GridBagLayout pnlHeaderLayout = new GridBagLayout();
					pnlHeader.setTitle("Unos vrednosne nivelacije");
					pnlHeader.setText("Unesite iznos za koji se nivelise vrednost magacina");
					pnlContent.add(pnlHeader, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST,
							GridBagConstraints.BOTH, new Insets(0, 0, 20, 0), 0, 0));
				}
				{
					dblRazlika = new PzDoubleField();
					dblRazlika.setColumns(10);
					pnlContent.add(dblRazlika, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 10), 0, 0));
				}
				{
					lblRazlika = new JLabel("Razlika:");
					pnlContent.add(lblRazlika, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));
				}
				{
					lblDatum = new JLabel("Datum izrade:");
					pnlContent.add(lblDatum, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));
				}
				{
					datum = new PzDateField();
					pnlContent.add(datum, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 10), 0, 0));
				}
				{
					btnOk = new PzButton("Unos");
					pnlContent.add(btnOk, new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 15, 10), 0, 0));
					btnOk.setName("btnOk");
					btnOk.setIcon(new ImageIcon(PzDialogVrednosnaNivelacija.class.getResource("/rs/evvinor/analitike/resource/img/check.png")));
					btnOk.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							btnOkActionPerformed(evt);
						}
					});
				}
				{
					scp = new JScrollPane();
					tblPorez = createTablePorez();
					scp.setViewportView(tblPorez);
					pnlContent.add(scp, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				}
				{
					lblObracunato = new JLabel("Obračunato:");
					pnlContent.add(lblObracunato, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
				}
				{
					// The table keeps this field's value computed from the given expression over
					// its columns. It is read-only and serves only to check the entered
					// difference.
					dblObracun = tblPorez.createExpresionField("$2$+$3$");
					dblObracun.setEditable(false);
					dblObracun.setFocusable(false);
					pnlContent.add(dblObracun, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 10), 0, 0));
				}
			}
			this.setSize(350, 500);
			setRestorable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void btnOkActionPerformed(ActionEvent evt) {
		// Both sides pass through getIznos, so the test compares formatted amounts rather than
		// using BigDecimal.equals, which would treat 0 and 0.00 as different.
		if (BDConverter.getIznos(dblRazlika.getBigDecimal()).equals(BDConverter.getIznos(new BigDecimal(0)))) {
			PzSwingUtility.showErrorMessage(this, "Vrednost razlike ne može biti 0");
			dblRazlika.requestFocusInWindow();
			return;
		} else if (rj.getgTip().equals("E") && !BDConverter.getIznos(dblObracun.getVal().doubleValue())
				.equals(BDConverter.getIznos(dblRazlika.getVal().doubleValue()))) {
			PzSwingUtility.showErrorMessage(this, "Obračunata i uneta vrednost se ne slažu");
			dblRazlika.requestFocusInWindow();
			return;
		}

		// A new EntityManager is used for each save and is closed in the finally block, whatever
		// the outcome.
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();

		try {
			em.getTransaction().begin();

			Nivelacija n = new Nivelacija();
			n.setRadnajedinica(rj);
			n.setTip(TipDokumentConfig.get().NIVELACIJA);
			n.setPodTip(TipDokumentConfig.get().PODTIP_NIVELACIJA_VREDNOSNA);
			n.setDatum(datum.getVal());
			// The old value is zero and the new value and goods value are both the difference, so
			// the whole entered amount is recorded as the change.
			n.setStaraVrednost(new BigDecimal(0));
			n.setNovaVrednost(dblRazlika.getBigDecimal());
			n.setVrednostRobe(dblRazlika.getBigDecimal());
			n.setOpis("VREDNOSNA NIVELACIJA");

			if (rj.getgTip().equals("E")) {
				// Tax rows are attached only for "E" units. For other units the table is disabled
				// and the document carries no tax rows.
				n.setTaksanivelacijas(tblPorez.getPorezi());
				for (Taksanivelacija t : n.getTaksanivelacijas()) {
					t.setTip("UK");
					// Each row is marked "UK" and its base grows by its own amount, for example
					// base 100 with amount 20 becomes 120. This edits the row objects before
					// archiving.
					t.setOsnovica(t.getOsnovica().add(t.getIznos()));
				}

			}
			// Archiving runs on the same EntityManager, so the commit below covers it, and a
			// failure rolls it back.
			PzDokumentManager.getInstance().arhivirajDokument(n, true, null, em);

			em.getTransaction().commit();

			PzSwingUtility.showInformationMessage(this, "Nivelacija uspešno uneta u sistem.");
			dispose();
		} catch (Exception e) {
			// The transaction may already be inactive if the exception came after the commit, so
			// rollback is attempted only while it is still active.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(e);
		} finally {
			em.close();
		}

	}

	/**
	 * Left empty because the OK button uses its own listener that calls btnOkActionPerformed.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {}

	@Override
	public boolean shouldBeShown() {
		// A null result, meaning no unit was chosen, makes the method return false. For a unit
		// whose type is not "E" the tax inputs are disabled before the method returns true.
		rj = PzDialogRJ.getRJ(this);
		if (rj != null && !rj.getgTip().equals("E")) {
			tblPorez.setEnabled(false);
			dblObracun.setEnabled(false);
		}
		if (rj != null) {
			return true;
		}
		return false;
	}

	private PzTablePorez createTablePorez() {
		// Built with Taksanivelacija rows and PzDialogPorezIznos for editing, with column control
		// hidden and the columns packed to fit.
		PzTablePorez pzTablePorez = new PzTablePorez(Taksanivelacija.class, PzDialogPorezIznos.class, true);
		pzTablePorez.setColumnControlVisible(false);
		pzTablePorez.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		pzTablePorez.packAll();
		return pzTablePorez;
	}

}
