/*
 * A dialog for adding or editing one Knjigapausalnihobveznika row: a date, an opis stored as
 * oznDokumenta, a roba value and a usluge value. onInsert or onUpdate sets the button's action
 * command, and onUpdate also loads kpo from the session parameter "kpo". actionPerformed then
 * works in one transaction. It either saves a new document through PzDokumentManager, or it merges
 * the edited kpo and copies the same values into its Dokument row. On success it refreshes the
 * parent PzDialogKnjigaPausalnihObveznika and closes. On failure it rolls back, reports the error
 * and stays open.
 */
package rs.evvinor.analitike.gui.knjigaPausalnihObveznika;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Knjigapausalnihobveznika;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class DodavanjeKPO extends PzDialogInsert {
	private PzPanel mainPanel;
	private PzDateField dfDatum;
	private JLabel lblOpis;
	private PzTextField tfOpis;
	private PzButton btnPotvrdi;
	private PzDoubleField dfUsluge;
	private JLabel lblUsluge;
	private PzDoubleField dfProizvodi;
	private JLabel lblProizvodi;
	private JLabel lblDatum;

	private Knjigapausalnihobveznika kpo;

	public DodavanjeKPO(PzDialog dialog) {
		super(dialog);
	}

	protected void initGUI() {
		BorderLayout bLayout = new BorderLayout();
		setLayout(bLayout);
		setTitle("Dodavanje u KPO");

		mainPanel = new PzPanel();
		mainPanel.setPaintGradient(true);
		GridBagLayout mainPanelLayout = new GridBagLayout();
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// Only rows 0 and 5 and columns 2 and 3 have weight, so spare space goes to those edges.
		// The labels and fields in columns 0 and 1 keep their set sizes.
		mainPanelLayout.rowWeights = new double[] { 0.1, 0.0, 0.0, 0.0, 0.0, 0.1 };
		mainPanelLayout.rowHeights = new int[] { 7, 7, 7, 7, 20, 20 };
		mainPanelLayout.columnWeights = new double[] { 0.0, 0.0, 0.1, 0.1 };
		mainPanelLayout.columnWidths = new int[] { 119, 150, 7, 7 };
		mainPanel.setLayout(mainPanelLayout);

		lblDatum = new JLabel();
		mainPanel.add(lblDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
				10, 3, 0), 0, 0));
		// The labels are created without text. injectComponents at the end of initGUI fills them
		// from the resource map by these names.
		lblDatum.setName("lblDatum");

		dfDatum = new PzDateField();
		mainPanel.add(dfDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
				0, 3, 0), 0, 0));

		lblOpis = new JLabel();
		mainPanel.add(lblOpis, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
				10, 3, 0), 0, 0));
		lblOpis.setName("lblOpis");

		tfOpis = new PzTextField();
		mainPanel.add(tfOpis, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
				0, 3, 0), 0, 0));

		lblProizvodi = new JLabel();
		mainPanel.add(lblProizvodi, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
				0, 10, 3, 0), 0, 0));
		lblProizvodi.setName("lblProizvodi");

		dfProizvodi = new PzDoubleField();
		mainPanel.add(dfProizvodi, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
				0, 3, 0), 0, 0));

		lblUsluge = new JLabel();
		mainPanel.add(lblUsluge, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
				10, 3, 0), 0, 0));
		lblUsluge.setName("lblUsluge");

		dfUsluge = new PzDoubleField();
		mainPanel.add(dfUsluge, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
				0, 3, 0), 0, 0));

		btnPotvrdi = new PzButton();
		mainPanel.add(btnPotvrdi, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
				0, 0), 0, 0));
		btnPotvrdi.setText("Potvrdi");
		btnPotvrdi.setBounds(195, 12, 133, 30);
		btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
		btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
		btnPotvrdi.addActionListener(this);
		btnPotvrdi.setShortcut("Ctrl+W");

		pack();
		// This fixed size replaces the size that pack computed.
		this.setSize(350, 234);
		setResizable(false);
		this.setRestorable(false);
		// The resource map is injected after every component exists and is named, so each named
		// label gets its text.
		Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());

	}

	protected void setHeaderOnUpdate() {

	}

	protected void setHeaderOnInsert() {

	}

	protected void onUpdate() {
		// actionPerformed sends every command other than "insert" to the update branch, so this
		// value only needs to differ from "insert".
		btnPotvrdi.setActionCommand("upadate");

		// This object is the one later edited and merged, so the session must hold "kpo" before an
		// update dialog opens.
		kpo = (Knjigapausalnihobveznika) getSession().getParameter("kpo");

		// The date field is filled only on update. The insert branch ignores it and uses the
		// current date.
		dfDatum.setVal(kpo.getDatum());
		tfOpis.setVal(kpo.getOznDokumenta());
		dfProizvodi.setVal(kpo.getVrednostRobe());
		dfUsluge.setVal(kpo.getVrednostUsluga());

	}

	protected void onInsert() {
		btnPotvrdi.setActionCommand("insert");
	}

	public void setEntity(PzEntity entity, Component component) {

	}

	public void actionPerformed(ActionEvent e) {
		// Only btnPotvrdi is registered on this listener, so the source is always that PzButton.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();

		// Each click gets its own EntityManager, and the finally block closes it on every path.
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		try {
			if (actionCommand.equals("insert")) {
				em.getTransaction().begin();
				kpo = new Knjigapausalnihobveznika();
				// A new entry starts with arhiviran 1, storno 0 and the KPO document type from the
				// configuration.
				kpo.setArhiviran((short) 1);
				kpo.setTip(TipDokumentConfig.get().KPO_DOKUMENT);
				kpo.setStorno(0);
				kpo.setOznDokumenta(tfOpis.getVal());
				kpo.setDatum(PzDateUtility.getCurrentDate());
				// iznos is the sum of the two values. For example, roba 1200.00 plus usluge 300.50
				// gives 1500.50. The update branch applies the same rule to both kpo and its
				// Dokument.
				kpo.setIznos(dfProizvodi.getBigDecimal().add(dfUsluge.getBigDecimal()));
				kpo.setVrednostRobe(dfProizvodi.getBigDecimal());
				kpo.setVrednostUsluga(dfUsluge.getBigDecimal());
				// The save runs in this transaction through the same em. Afterwards kpo carries
				// the idDok used to find its Dokument row.
				PzDokumentManager.getInstance().snimiDokument(kpo, false, null, em);
				Dokument d = em.find(Dokument.class, kpo.getIdDok());
				// The Dokument found here is managed by em, so this change is written when the
				// transaction commits.
				d.setArhiviran((short) 1);
				// The commit happens only if the transaction is still active after snimiDokument
				// has used it.
				if (em.getTransaction().isActive())
					em.getTransaction().commit();
			} else {
				em.getTransaction().begin();
				kpo.setOznDokumenta(tfOpis.getVal());
				// Unlike insert, an update takes the date the user entered.
				kpo.setDatum(dfDatum.getVal());
				kpo.setIznos(dfProizvodi.getBigDecimal().add(dfUsluge.getBigDecimal()));
				kpo.setVrednostRobe(dfProizvodi.getBigDecimal());
				kpo.setVrednostUsluga(dfUsluge.getBigDecimal());
				// The merge comes first: it carries kpo's Dokument as it was loaded. The Dokument
				// row then gets the same values as kpo, so the two stay in step.
				em.merge(kpo);
				// The Dokument is found in the same em after the merge, and the values set on it
				// are written at the commit below.
				Dokument d = em.find(Dokument.class, kpo.getIdDok());
				d.setOznDokumenta(tfOpis.getVal());
				d.setDatum(dfDatum.getVal());
				d.setIznos(dfProizvodi.getBigDecimal().add(dfUsluge.getBigDecimal()));
				d.setVrednostRobe(dfProizvodi.getBigDecimal());
				d.setVrednostUsluga(dfUsluge.getBigDecimal());
				em.getTransaction().commit();
			}

			((PzDialogKnjigaPausalnihObveznika) getParent()).fillInTheInfo();
			((PzDialogKnjigaPausalnihObveznika) getParent()).setUkupno();

			// The dialog closes only after a successful save and refresh. On failure it stays open
			// with the entered values.
			dispose();
		} catch (Exception e1) {
			// The rollback is guarded because the failure may come after the commit, for example
			// in the parent refresh, when no transaction is active any more.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
			return;
		} finally {
			// The EntityManager is closed here in every case, including after the early return in
			// the catch.
			em.close();
		}
	}

}
