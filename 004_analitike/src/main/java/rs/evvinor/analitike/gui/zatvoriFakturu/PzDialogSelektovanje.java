/*
 * Lets the user enter the amount to close on one open document picked in a shared income/expense
 * table: a customer invoice when the party type is "Kupac", or a supplier calculation when it is
 * "Dobavljac". The constructor reads the table, party type and update flag from the session. It
 * fills read-only fields for the party, the document mark and the remaining debt. On OK, the
 * amount is written into the selected entity, the table row is updated, and the parent dialog is
 * told the selected amount.
 */
package rs.evvinor.analitike.gui.zatvoriFakturu;

import com.cloudgarden.layout.AnchorLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaopstidokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.PrihodRashod;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;

public class PzDialogSelektovanje extends PzDialogInsert {

	private PzPanel panel;
	private PzButton btnNazad;
	private PzButton btnOK;
	private JLabel jLabel4;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzDoubleField txtZatvaranje;
	private PzDoubleField txtDug;
	private PzTextField txtFaktura;
	private PzTextField txtKomitent;
	private PzTable table;
	/**
	 * Read from the session in both modes but not used by the shown methods.
	 */
	private PrihodRashod prihodRashod;
	private boolean izmena;
	/**
	 * Selected customer invoice; set only when the party type is "Kupac".
	 */
	private Faktura f;
	/**
	 * Selected supplier calculation; set only when the party type is "Dobavljac".
	 */
	private Kalkulacija k;
	private String oznKomitenta;
	private PzDialogPrihodRashod dlg;

	/**
	 * Auto-generated main method to display this JDialog
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogSelektovanje inst = new PzDialogSelektovanje(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogSelektovanje(JFrame frame) {
		super(frame);
		initGUI();
	}

	@SuppressWarnings("deprecation")
	public PzDialogSelektovanje(PzDialog dialog) {
		super(dialog);
		// The parent must be a PzDialogPrihodRashod, or this cast throws ClassCastException;
		// zatvoriFakturu later reports the amount back to it.
		this.dlg = (PzDialogPrihodRashod) dialog;
		// Unboxing a missing "update" parameter would throw NullPointerException.
		izmena = (Boolean) getSession().getParameter("update");
		// This constructor does not call initGUI, so the fields it fills must already exist when
		// super returns.
		if (izmena == false) {
			table = (PzTable) getSession().getParameter("tablePrihodRashod");
			oznKomitenta = (String) getSession().getParameter("oznKomitenta");
			prihodRashod = (PrihodRashod) getSession().getParameter(
					"prihodRashod");
			if (oznKomitenta.equalsIgnoreCase("Kupac")) {
				f = (Faktura) table.getSelectedEntity();
				txtKomitent.setVal(""
						+ ((Faktura) table.getSelectedEntity()).getKomitent()
								.getSfrKomitent()
						+ "/"
						+ ((Faktura) table.getSelectedEntity()).getKomitent()
								.getNaziv());
				txtFaktura.setVal(((Faktura) table.getSelectedEntity())
						.getOznDokumenta());
				// Remaining debt is amount minus storno minus payments already made, e.g. 1000 -
				// 100 - 300 = 600.
				txtDug.setVal(((Faktura) table.getSelectedEntity()).getIznos()
						.subtract(
								((Faktura) table.getSelectedEntity())
										.getStornoIznos()).subtract(
								((Faktura) table.getSelectedEntity())
										.getUplata()));
			} else if (oznKomitenta.equalsIgnoreCase("Dobavljac")) {
				k = (Kalkulacija) table.getSelectedEntity();
				txtKomitent.setVal(""
						+ ((Kalkulacija) table.getSelectedEntity())
								.getKomitent().getSfrKomitent()
						+ "/"
						+ ((Kalkulacija) table.getSelectedEntity())
								.getKomitent().getNaziv());
				txtFaktura.setVal(((Kalkulacija) table.getSelectedEntity())
						.getOznDokumenta());
				txtDug.setVal(((Kalkulacija) table.getSelectedEntity())
						.getIznos().subtract(
								((Kalkulacija) table.getSelectedEntity())
										.getStornoIznos()).subtract(
								((Kalkulacija) table.getSelectedEntity())
										.getUplata()));
			}
			// A new closing defaults to paying off the whole remaining debt, so 600 in the example
			// above.
			txtZatvaranje.setVal(txtDug.getVal());
		} else {
			// The update branch reads oznKomitenta and f or k without loading them here; in the
			// shown code only onUpdate assigns them, so it must have run first.
			if (this.oznKomitenta.equalsIgnoreCase("Kupac")) {
				txtKomitent.setVal("" + f.getKomitent().getSfrKomitent() + "/"
						+ f.getKomitent().getNaziv());
				txtFaktura.setVal(f.getOznDokumenta());
				txtDug.setVal(f.getIznos().subtract(f.getStornoIznos())
						.subtract(f.getUplata()));
				// When editing, the field shows the closing amount stored earlier instead of the
				// full debt.
				txtZatvaranje.setVal(f.getZatvaranje());
			} else if (oznKomitenta.equalsIgnoreCase("Dobavljac")) {
				txtKomitent.setVal("" + k.getKomitent().getSfrKomitent() + "/"
						+ k.getKomitent().getNaziv());
				txtFaktura.setVal(k.getOznDokumenta());
				txtDug.setVal(k.getIznos().subtract(k.getStornoIznos())
						.subtract(k.getUplata()));
				txtZatvaranje.setVal(k.getZatvaranje());
			}
		}
		// Focus is requested after construction finishes, so the amount field gets it once the
		// dialog is built.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setFirstComponentInFocus(txtZatvaranje);
			}
		});
	}

	/**
	 * Components use fixed pixel bounds; only txtZatvaranje is editable, and the other three value
	 * fields are disabled and read-only.
	 */
	protected void initGUI() {
		try {
			this.setTitle("Selektovanje");
			{
				panel = new PzPanel();
				AnchorLayout thisLayout = new AnchorLayout();
				panel.setLayout(thisLayout);
				getContentPane().add(panel);
				{
					txtKomitent = new PzTextField();
					panel.add(txtKomitent);
					txtKomitent.setBounds(98, 26, 252, 26);
					txtKomitent.setName("txtKomitent");
					txtKomitent.setEnabled(false);
					txtKomitent.setEditable(false);
				}
				{
					txtFaktura = new PzTextField();
					panel.add(txtFaktura);
					txtFaktura.setBounds(98, 62, 167, 26);
					txtFaktura.setEnabled(false);
					txtFaktura.setEditable(false);
				}
				{
					txtDug = new PzDoubleField();
					panel.add(txtDug);
					txtDug.setBounds(98, 100, 101, 26);
					txtDug.setName("txtDug");
					txtDug.setEnabled(false);
					txtDug.setEditable(false);
				}
				{
					txtZatvaranje = new PzDoubleField();
					panel.add(txtZatvaranje);
					txtZatvaranje.setBounds(130, 160, 171, 26);
				}
				{
					jLabel1 = new JLabel();
					panel.add(jLabel1);
					jLabel1.setBounds(12, 31, 68, 16);
					jLabel1.setName("jLabel1");
					jLabel1.setText("Komitent:");
				}
				{
					jLabel2 = new JLabel();
					panel.add(jLabel2);
					jLabel2.setBounds(12, 67, 42, 16);
					jLabel2.setName("jLabel2");
					jLabel2.setText("Faktura:");
				}
				{
					jLabel3 = new JLabel();
					panel.add(jLabel3);
					jLabel3.setBounds(12, 105, 25, 16);
					jLabel3.setName("jLabel3");
					jLabel3.setText("Dug:");
				}
				{
					jLabel4 = new JLabel();
					panel.add(jLabel4);
					jLabel4.setBounds(12, 165, 100, 16);
					jLabel4.setName("jLabel4");
					jLabel4.setText("Iznos za zatvaranje:");
				}
				{
					btnOK = new PzButton();
					panel.add(btnOK);
					btnOK.setBounds(86, 218, 101, 33);
					btnOK.setName("btnOK");
					btnOK.setText("OK");
					btnOK.addActionListener(this);
					btnOK.setActionCommand("ok");
					btnOK.setIcon(new ImageIcon(getClass()
							.getClassLoader()
							.getResource(
									"rs/evvinor/analitike/resource/img/check.png")));
				}
				{
					btnNazad = new PzButton();
					panel.add(btnNazad);
					btnNazad.setBounds(204, 218, 103, 33);
					btnNazad.setName("btnNazad");
					btnNazad.setText("Nazad");
					btnNazad.addActionListener(this);
					btnNazad.setActionCommand("nazad");
					btnNazad.setIcon(new ImageIcon(getClass()
							.getClassLoader()
							.getResource(
									"rs/evvinor/analitike/resource/img/forbidden.png")));
				}
			}
			this.setSize(400, 300);
			// The resource map injects properties by component name, so txtFaktura and
			// txtZatvaranje, which have no name, receive nothing from it.
			Application.getInstance().getContext().getResourceMap(getClass())
					.injectComponents(getContentPane());
		} catch (Exception e) {
			// A failure here is only printed, which can leave the dialog partly built.
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only PzButton sources are expected; any other source would fail this cast.
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		if (actionCommand.equalsIgnoreCase("nazad")) {
			this.dispose();
		}
		if (actionCommand.equalsIgnoreCase("ok")) {
			// zatvoriFakturu handles its own exceptions, so the dialog closes even when saving
			// fails.
			zatvoriFakturu();
			this.dispose();
		}
	}

	/**
	 * If the party type is neither "Kupac" nor "Dobavljac", no entity is changed, but the parent
	 * still receives the entered amount.
	 */
	public void zatvoriFakturu() {
		try {
			if (this.oznKomitenta.equalsIgnoreCase("Kupac")) {
				f.setZatvaranje(txtZatvaranje.getVal());
				table.updateSelectedEntity(f, false);
			} else if (oznKomitenta.equalsIgnoreCase("Dobavljac")) {
				// The supplier branch takes the value through getBigDecimal, while the customer
				// branch uses getVal.
				k.setZatvaranje(txtZatvaranje.getBigDecimal());
				table.updateSelectedEntity(k, false);
			}
			dlg.setSelektovano(txtZatvaranje.getVal());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}

	}

	/**
	 * Scans every link document and keeps the last one whose invoice id matches, returning null
	 * when none does.
	 */
	public Fakturaopstidokument findFO(Faktura f, PrihodRashod pr) {
		Fakturaopstidokument fo = null;
		for (int i = 0; i < pr.getFakturaopstidokuments().size(); i++) {
			if (pr.getFakturaopstidokuments().get(i).getFaktura().getIdDok() == f
					.getIdDok())
				fo = pr.getFakturaopstidokuments().get(i);
		}
		return fo;
	}

	public void setEntity(PzEntity entity, Component component) {
		return;
	}

	/**
	 * Builds no components and leaves all fields null; getGUIBuilderInstance uses it to get a bare
	 * instance.
	 */
	public PzDialogSelektovanje(Boolean initGUI) {

	}
	public static Object getGUIBuilderInstance() {
		return new PzDialogSelektovanje(false);
	}

	@Override
	protected void setHeaderOnUpdate() {
		return;
	}

	@Override
	protected void setHeaderOnInsert() {
		return;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onUpdate() {
		// Reloads the context from the session and caches the selected row as f or k according to
		// the party type.
		oznKomitenta = (String) getSession().getParameter("oznKomitenta");
		table = (PzTable) getSession().getParameter("tablePrihodRashod");
		prihodRashod = (PrihodRashod) getSession().getParameter("prihodRashod");
		if (oznKomitenta.equalsIgnoreCase("Kupac"))
			f = (Faktura) table.getSelectedEntity();
		else if (oznKomitenta.equalsIgnoreCase("Dobavljac"))
			k = (Kalkulacija) table.getSelectedEntity();
	}

	@Override
	protected void onInsert() {
		return;
	}

}
