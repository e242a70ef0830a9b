/*
 * A dialog where the user picks a Konto, given as oznKonto plus analitika, and on OK sees the
 * KepuEntry rows that KontrolaUtil.traziGresku reports for that konto between datOd and datDo. The
 * parent-taking constructor reads the entry list and both dates from session parameters. The konto
 * field's entity checker looks the Konto up, and the first time the Konto has a tipAnalitike it
 * offers a table of that konto's analitike instead. setEntity then fills both fields and stores
 * konto, which OK needs before it does anything.
 */
package rs.evvinor.analitike.gui.kepu.kontrola;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Konto;
import rs.evvinor.db.entity.KontoPK;
import rs.evvinor.sifarnici.gui.PzDialogKontniPlan;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzGenericTableDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzEntityChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;

public class KontrolaKonto extends PzDialog {
	private final JPanel kontoPanel = new JPanel();
	private PzTextField kontoField;
	private PzTextField jLabelAnalitika;
	private JPanel tablePanel;
	private PzTable table;
	private Konto konto;

	private List<KepuEntry> list;
	private Date datOd;
	private Date datDo;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			KontrolaKonto dialog = new KontrolaKonto();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public KontrolaKonto() {
		initGUI();
	}

	public KontrolaKonto(PzDialog parent) {
		super(parent);
		initGUI();
		// These keys must be set in the session by the opening dialog. The no-arg constructor
		// skips these reads, so list, datOd and datDo stay null there.
		list = (List<KepuEntry>) getSession().popParameter("KE_LIST");
		datOd = (Date) getSession().popParameter("KE_DATOD");
		datDo = (Date) getSession().popParameter("KE_DATDO");
	}

	private void initGUI() {
		setBounds(100, 100, 535, 539);
		getContentPane().setLayout(new BorderLayout());
		kontoPanel.setLayout(new FlowLayout());
		kontoPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(kontoPanel, BorderLayout.NORTH);
		{
			JLabel lblNewLabel = new JLabel("Konto:");
			kontoPanel.add(lblNewLabel);
		}
		{
			kontoField = new PzTextField();
			kontoField.setColumns(6);
			kontoPanel.add(kontoField);
			kontoField.setMaxLength(6);
			kontoField.setFKField(Konto.class, PzDialogKontniPlan.class, true, null);
			kontoField.setEntityChecker(new PzEntityChecker() {
				// This flag is cleared the first time the choice table is shown and is never set
				// again. Later lookups therefore go straight to a plain find with whatever
				// analitika the second field holds.
				boolean ponovo = true;

				@Override
				public PzEntity getEntity() {
					try {
						Konto kon = PzEntityManager.find(Konto.class, new KontoPK(kontoField.getVal(), jLabelAnalitika.getText()));
						// The choice table is shown only for a found Konto whose tipAnalitike is
						// not empty, and only while ponovo is still true.
						if (kon != null && !kon.getTipAnalitike().equals("") && ponovo) {
							ponovo = false;
							EntityManager em = PzEntityManager.getEm();
							// This query loads every Konto with the same oznKonto, ordered by
							// analitika, so the user can pick one of them.
							Query q = em.createQuery("SELECT k FROM Konto k WHERE  k.id.oznKonto=:oznkonta ORDER BY k.id.analitika");
							q.setParameter("oznkonta", kontoField.getVal());
							PzEntityFilter filter = new PzEntityFilter() {

								@Override
								public Object[] getValues(PzEntity entity) {
									Konto k = (Konto) entity;
									// A Konto with an empty analitika is shown as "Sve analitike"
									// rather than as a blank cell.
									return new Object[] { (k.getId().getAnalitika().equals("") ? "Sve analitike" : k.getId().getAnalitika()) };
								}

								@Override
								public String[] getColumnNames() {
									return new String[] { "Analitika" };
								}
							};
							// The row the user picks in this table becomes the checker's entity.
							return PzGenericTableDialog.showDialog(KontrolaKonto.this, Konto.class, q.getResultList(), "Izbor analitike", "", filter);
						} else
							return PzEntityManager.find(Konto.class, new KontoPK(kontoField.getVal(), jLabelAnalitika.getText()));
					} catch (Exception e) {
						// On any failure the error is reported against the konto field, and null
						// means no entity is taken.
						PzMysqlExceptionHandler.handle(kontoField, e);
						return null;
					}
				}
			});
			kontoField.requestFocus();
			// Typing a digit changes oznKonto, so the analitika left from the previous konto is
			// cleared. The next lookup then starts from an empty analitika.
			kontoField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					if (String.valueOf(e.getKeyChar()).matches("\\d")) {
						jLabelAnalitika.setText("");
					}
				}
			});
		}
		{
			jLabelAnalitika = new PzTextField();
			jLabelAnalitika.setColumns(3);
			kontoPanel.add(jLabelAnalitika);
			jLabelAnalitika.setText("");
		}
		{
			JButton okButton = new JButton("OK");
			kontoPanel.add(okButton);
			okButton.setActionCommand("OK");
			okButton.addActionListener(this);
			getRootPane().setDefaultButton(okButton);
		}
		{
			tablePanel = new JPanel();
			getContentPane().add(tablePanel, BorderLayout.CENTER);
			tablePanel.setLayout(new BorderLayout(0, 0));
			{
				JScrollPane sp = new JScrollPane();
				table = new PzTable();
				sp.setViewportView(table);
				tablePanel.add(sp, BorderLayout.CENTER);
			}
		}
	}

	@Override
	public void setEntity(PzEntity entity, Component component) {
		// The Konto is stored here because actionPerformed uses it for the check.
		konto = (Konto) entity;
		kontoField.setVal(konto.getId().getOznKonto());
		jLabelAnalitika.setVal(konto.getId().getAnalitika());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// OK is ignored until a Konto has been chosen through setEntity.
		if (konto == null)
			return;
		// traziGresku also sets stavkanzk on the list's own entries that it reports, so the shared
		// list entries are changed here.
		List<KepuEntry> problems = KontrolaUtil.traziGresku(list, datOd, datDo, konto);
		table.setData(problems, KepuEntry.class);
	}
}
