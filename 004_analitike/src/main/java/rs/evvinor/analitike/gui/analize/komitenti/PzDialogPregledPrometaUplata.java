/*
 * A modal dialog where the user picks a partner group (customers or suppliers) and an optional
 * foreign currency, then builds the native SQL that PzDialogPregled runs. getKriterijum creates
 * and shows the dialog and blocks until it closes. It then returns the string set by Potvrdi, or
 * null if the dialog was closed any other way. For customers the query sums invoices (Faktura) per
 * partner, limited to archived, non-storno documents of three invoice types in the user's
 * available units. For suppliers it sums calculation documents (Kalkulacija). When a currency is
 * chosen, both queries join the Kurs rate table on the document date and convert the amounts.
 */
package rs.evvinor.analitike.gui.analize.komitenti;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class PzDialogPregledPrometaUplata extends PzDialog {

	public static final String KUPAC = "Kupac";
	public static final String DOBAVLJAC = "Dobavljač";
	public static final String DETALJAN_PREGLED = "Detaljan pregled";
	public static final String ZBIRNI_PREGLED = "Zbirni pregled";
	private JPanel pnlValuta;
	private PzPanel mainPanel;
	private PzRadioGroup<String> panelRBs1;
	private JButton btnPotvrdi;
	private PzComboBox cbValuta;
	private Radnajedinica rj;
	private final ScrollableCursor cursor = null;
	/**
	 * Set only when Potvrdi completes without error; otherwise it stays null.
	 */
	private String kriterijum;

	public PzDialogPregledPrometaUplata(PzDialog dialog) {
		super(dialog);
		initGUI();
		postInit();
	}

	/**
	 * Must run after initGUI, because it fills cbValuta; the first choice has an empty value and
	 * stands for domestic amounts with no conversion.
	 */
	private void postInit() {
		Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
		Iterator<Valuta> i = q.getResultList().iterator();

		cbValuta.addItem(new PzChoice("", ""));
		while (i.hasNext()) {
			Valuta v = i.next();
			cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
		}
	}

	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			this.setTitle("Pregled prometa / uplata");
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
				mainPanelLayout.rowHeights = new int[] { 20, 84, 11, 7 };
				mainPanelLayout.columnWeights = new double[] { 0.0, 0.0 };
				mainPanelLayout.columnWidths = new int[] { 100, 121 };
				mainPanel.setLayout(mainPanelLayout);
				mainPanel.setPreferredSize(new Dimension(674, 317));
				{

					panelRBs1 = new PzRadioGroup<String>(new String[] { KUPAC, DOBAVLJAC });

					BoxLayout panelRBsLayout = new BoxLayout(panelRBs1, BoxLayout.Y_AXIS);
					panelRBs1.setLayout(panelRBsLayout);
					mainPanel.add(panelRBs1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					panelRBs1.setBorder(BorderFactory.createTitledBorder("Grupa"));
					panelRBs1.setSelectedValue(KUPAC);
					panelRBs1.setOpaque(false);

				}
				{
					pnlValuta = new PzPanel();
					// With a null layout, setBounds places the combo box, and the BorderLayout
					// constraint passed to add has no effect.
					pnlValuta.setLayout(null);
					mainPanel.add(pnlValuta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
					pnlValuta.setOpaque(false);
					{
						cbValuta = new PzComboBox();
						pnlValuta.add(cbValuta, BorderLayout.CENTER);
						cbValuta.setBounds(10, 31, 107, 27);
					}

				}
				{
					btnPotvrdi = new PzButton();
					mainPanel.add(btnPotvrdi, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.NORTH,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					btnPotvrdi.setBounds(195, 12, 133, 30);
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/analitike/resource/img/check.png")));
					btnPotvrdi.setPreferredSize(new Dimension(115, 33));
					btnPotvrdi.setActionCommand("potvrdi");
					btnPotvrdi.addActionListener(this);
				}
			}
			pack();
			this.setSize(290, 201);
			this.setResizable(false);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String upit = "";
		// The value is the currency code, an empty string for the first choice.
		String valuta = cbValuta.getSelectedChoice().getValue().toString();
		try {
			if (panelRBs1.getSelectedValue().equals(KUPAC)) {
				// This sums amount minus storno, payments, and their difference per customer. Each
				// %valuta% suffix divides by the rate; for example 11700*1/117 gives 100.
				upit = "SELECT k.sfrKomitent, k.naziv, SUM((f.iznos-f.stornoIznos)%valuta%), SUM(f.uplata%valuta%), SUM((f.iznos-f.stornoIznos-f.uplata)%valuta%)"
						+ "FROM Komitent k, Radnajedinica rj, Faktura f %valutaF% " + "WHERE %valutaW% "
						+ "f.sfrKomitent=k.sfrKomitent " + "and f.oznRj=rj.oznRj AND f.oznOgranak=rj.oznOgranak "
						+ "and rj.oznRj IN (%listaRj%) and f.arhiviran=1 " + "and f.storno=0 "
						+ "and f.tip IN ('%tipF%','%tipS%', '%tipU%' ) "
						+ "and f.podTip != '%podTip%' ";
				// With a currency chosen, each invoice joins the rate row whose datum equals its
				// datPrometa; otherwise the placeholder becomes a blank.
				upit = upit.replace("%valutaF%",
						(valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f.datPrometa"));
			} else {
				upit = "SELECT k.sfrKomitent, k.naziv, SUM((f.iznos-f.stornoIznos)%valuta%), SUM(f.uplata %valuta%), SUM((f.iznos-f.stornoIznos-f.uplata)%valuta%)"
						+ "FROM Komitent k, Kalkulacija f %valutaF% WHERE %valutaW% "
						+ "f.sfrKomitent=k.sfrKomitent and f.arhiviran=1 and f.storno= 0 and "
						+ "((f.tip='KALKULACIJA' and (f.podtip='FAKTURA')) or f.tip='TROSAK' or f.tip='RACUN_DOBAVLJACA' or f.tip='ZAPISNIK_OTPREMNICE')";
				// Supplier documents join rates on f.datum instead of a separate transaction date.
				upit = upit.replace("%valutaF%", (valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f.datum"));
			}
			// Appended after the branch text, which ends in a space or a closing parenthesis; the
			// replacements below then run over the whole string for both branches.
			upit += "GROUP BY k.sfrKomitent, k.naziv ORDER BY k.sfrKomitent ";
			upit = upit.replace("%valuta%", (valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji"));
			// Produces "kurs.oznValuta=?1 and", so the rate filter chains onto the following join
			// condition; for no currency it becomes a blank and the WHERE starts with that
			// condition.
			upit = upit.replace("%valutaW%", (valuta.equals("") ? " " : " kurs.oznValuta=?1 and"));
			// The %tip% and %podTip% placeholders occur only in the customer query, so these
			// replacements change nothing for suppliers.
			upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
			upit = upit.replace("%tipS%", TipDokumentConfig.get().FAKTURA_SERVISA);
			upit = upit.replace("%tipU%", TipDokumentConfig.get().FAKTURA_USLUGA);
			upit = upit.replace("%podTip%", "POCETNO");
			// An empty unit list would leave "IN ()" in the query, so an info exception is raised
			// instead; the handler shows it and the dialog stays open.
			if (PzDialogRJ.getAvaliableRjString().equals(""))
				throw new PzInfoException(
						"Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
			upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
			// The currency shown on the report is "Dinar" with no currency chosen, and otherwise
			// the combo text, e.g. the name of the Valuta.
			String val = cbValuta.getSelectedChoice().getValue().equals("") ? "Dinar"
					: cbValuta.getSelectedChoice().getText();
			// dispose ends the modal wait in getKriterijum, which then reads this value.
			kriterijum = upit + "|" + valuta + "|" + val;

			dispose();
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
			PzWorkerDialog.hideStatus();
		}
	}

	/**
	 * setVisible(true) blocks because the dialog is modal, so the criterion is read only after
	 * Potvrdi or closing.
	 */
	public static String getKriterijum(final PzDialog parent) {
		PzDialogPregledPrometaUplata dlg = new PzDialogPregledPrometaUplata(parent);
		dlg.setLocationRelativeTo(parent);
		dlg.setModal(true);
		dlg.setVisible(true);
		return dlg.getKriterijum();
	}

	private String getKriterijum() {
		return kriterijum;
	}
}
