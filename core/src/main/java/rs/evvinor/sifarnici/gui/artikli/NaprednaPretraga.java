package rs.evvinor.sifarnici.gui.artikli;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.swing.PzDialog;

/**
 * The advanced search of the articles: the user gives part of the name and the start of the code,
 * and gets back the query of the articles' stock (SELECT a FROM Stanjeartikal a ...) that match,
 * in the unit given where there is one.
 */
public class NaprednaPretraga extends PzDialog {

	private static final long serialVersionUID = 1L;
	private final JTextField tfNaziv = new JTextField(25);
	private final JTextField tfSifra = new JTextField(15);
	private final Radnajedinica rj;
	private String query;

	public NaprednaPretraga(Dialog parent, Radnajedinica rj) {
		super(parent);
		this.rj = rj;
		initGUI();
	}

	public NaprednaPretraga(JFrame parent, Radnajedinica rj) {
		super(parent);
		this.rj = rj;
		initGUI();
	}

	protected void initGUI() {
		setTitle("Napredna pretraga artikala");
		setModal(true);
		JPanel form = new JPanel(new GridLayout(0, 2, 5, 3));
		form.add(new JLabel("Naziv sadrži:"));
		form.add(tfNaziv);
		form.add(new JLabel("Šifra počinje sa:"));
		form.add(tfSifra);
		JButton btnTrazi = new JButton("Traži");
		btnTrazi.addActionListener(e -> {
			query = buildQuery();
			dispose();
		});
		JButton btnOdustani = new JButton("Odustani");
		btnOdustani.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnTrazi);
		buttons.add(btnOdustani);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(btnTrazi);
		setFirstComponentInFocus(tfNaziv);
		pack();
	}

	private String buildQuery() {
		StringBuilder q = new StringBuilder("SELECT a FROM Stanjeartikal a WHERE UPPER(a.naziv) LIKE ")
				.append(literal("%" + tfNaziv.getText().trim().toUpperCase() + "%"))
				.append(" AND a.id.sfrProizvod LIKE ").append(literal(tfSifra.getText().trim() + "%"));
		if (rj != null) {
			q.append(" AND a.id.oznRj = ").append(literal(rj.getId().getOznRj()));
		}
		return q.toString();
	}

	/** The text as a JPQL string literal. */
	private static String literal(String text) {
		return "'" + text.replace("'", "''") + "'";
	}

	/**
	 * Asks for the search and returns its query, or null where the user gave it up; the kind of
	 * search (nacin) is the caller's and changes nothing here.
	 */
	public static String getQuery(Component parent, Radnajedinica rj, int nacin) {
		Window owner = parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		NaprednaPretraga dialog = owner instanceof Dialog ? new NaprednaPretraga((Dialog) owner, rj)
				: new NaprednaPretraga(owner instanceof JFrame ? (JFrame) owner : null, rj);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		return dialog.query;
	}
}
