/*
 * The document arrives as data. Without a document no GUI is built, and shouldBeShown reports the
 * error and keeps the dialog closed. The line table lists that entity's lines; selecting a line
 * copies its new price into the field, and the first line is selected at start. Confirming loads
 * the document again through a new EntityManager, changes the matching line there, sums the
 * document, commits, and refreshes the caller's selected row with the loaded entity.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * "Ručna izmena" (ENTER) of PzDialogIzmanaCenaUEvrima: the lines of the price-level document
 * selected in its table; the new price in euros of the line chosen is typed and stored, and the
 * document's values are summed anew.
 */
public class rucnaizmena extends PzDialog {

	private static final long serialVersionUID = 1L;
	private final PzTable table;
	private final Nivelacija nivelacija;
	private PzTable tblStavke;
	private PzDoubleField dfCena;

	public rucnaizmena(PzDialog parent, boolean izmena, Object table, Object data) {
		super(parent);
		this.table = (PzTable) table;
		nivelacija = (Nivelacija) data;
		// Without a document, tblStavke and dfCena stay null, so the dialog must not be shown.
		if (nivelacija != null) {
			initGUI();
		}
	}

	@Override
	public boolean shouldBeShown() {
		if (nivelacija == null) {
			PzSwingUtility.showErrorMessage(getParentDialog(), "Izaberite nivelaciju");
		}
		return nivelacija != null;
	}

	private void initGUI() {
		setTitle("Ručna izmena cene u evrima: " + nivelacija.getOznDokumenta());
		getContentPane().setLayout(new BorderLayout());
		tblStavke = new PzTable();
		tblStavke.setFilter(new PzEntityFilter() {
			public Object[] getValues(PzEntity e) {
				Artikalnivelacija a = (Artikalnivelacija) e;
				return new Object[] {a.getId().getSfrProizvod(), a.getNaziv(), a.getKolicina(), a.getCenaStara(), a.getCenaNova()};
			}

			public String[] getColumnNames() {
				return new String[] {"Šifra", "Naziv", "Količina", "Stara cena", "Nova cena"};
			}
		});
		tblStavke.setData(nivelacija.getArtikalnivelacijas(), Artikalnivelacija.class);
		tblStavke.getSelectionModel().addListSelectionListener(e -> {
			Artikalnivelacija a = (Artikalnivelacija) tblStavke.getSelectedEntity();
			if (a != null) {
				dfCena.setVal(a.getCenaNova());
			}
		});
		getContentPane().add(new JScrollPane(tblStavke), BorderLayout.CENTER);
		PzPanel pnl = new PzPanel();
		pnl.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnl.add(new JLabel("Nova cena (EUR)"));
		dfCena = new PzDoubleField();
		dfCena.setColumns(10);
		pnl.add(dfCena);
		PzButton btnPotvrdi = new PzButton();
		btnPotvrdi.setText("Potvrdi");
		btnPotvrdi.setActionCommand("potvrdi");
		btnPotvrdi.addActionListener(this);
		pnl.add(btnPotvrdi);
		getContentPane().add(pnl, BorderLayout.SOUTH);
		setSize(700, 400);
		// Selecting the first line fires the listener, so the field opens with that line's new
		// price. A document with no lines leaves the field empty.
		if (tblStavke.getRowCount() > 0) {
			tblStavke.setRowSelectionInterval(0, 0);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Artikalnivelacija a = (Artikalnivelacija) tblStavke.getSelectedEntity();
		if (a == null) {
			PzSwingUtility.showErrorMessage(this, "Izaberite stavku");
			return;
		}
		// An empty field or a negative price is refused; 0 is accepted as a price.
		if (dfCena.getVal() == null || dfCena.getVal() < 0) {
			PzSwingUtility.showErrorMessage(this, "Cena ne može biti negativna!");
			return;
		}
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			// The document is loaded again inside this transaction. The line is therefore matched
			// by id equality, not by object identity, because the chosen line belongs to the
			// entity shown in tblStavke.
			Nivelacija n = em.find(Nivelacija.class, nivelacija.getIdDok());
			for (Artikalnivelacija an : n.getArtikalnivelacijas()) {
				if (an.getId().equals(a.getId())) {
					an.setCenaNova(dfCena.getVal());
				}
			}
			// The sum runs after the price change, so the document's totals include the new price
			// before the commit.
			n.sumVrednost();
			em.getTransaction().commit();
			// The caller's table must still have this document selected, because the refresh goes
			// to whichever row is selected.
			table.updateSelectedEntityGUI(n);
			dispose();
		} catch (Exception ex) {
			// Rollback only runs when the transaction is still open; it may already be gone if the
			// commit itself failed.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, ex);
		} finally {
			em.close();
		}
	}
}
