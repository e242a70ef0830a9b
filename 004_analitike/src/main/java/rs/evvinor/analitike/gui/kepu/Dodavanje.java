/*
 * Collects the fields of one KEPU entry and writes them into a Dokument held in a static field.
 * getNewData is the entry point: it builds the dialog, whose initGUI creates the static header
 * panel, then sets the static dokument (a new one bound to the given Radnajedinica, or the passed
 * one, whose values popuni copies into the inputs), titles the header and shows the dialog
 * modally. Confirming fills dokument through onPotvrdiPressed and disposes; Odustani, Escape or
 * closing the window set it to null. When the modal dialog closes, getNewData returns that static
 * value, so callers get either the filled document or null.
 */
package rs.evvinor.analitike.gui.kepu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;

public class Dodavanje extends PzDialogInsert {
	/**
	 * Shared across instances: getNewData sets it before showing the dialog, onPotvrdiPressed
	 * writes into it, and onOdustani clears it; its value after the dialog closes is what
	 * getNewData returns.
	 */
	private static Dokument dokument;
	/**
	 * Static so getNewData can set its title; initGUI replaces it on every construction, so it
	 * refers to the latest dialog only after that dialog is built.
	 */
	private static PzPanelHeader phDodavanjeKepu;
	private PzPanel plDugmici;
	private PzButton btnOdustani;
	private PzTextField tfOpis;
	private PzDoubleField dfIznosUplate;
	private PzDateField dfDatumUplate;
	private PzDoubleField dfRazduzenje;
	private PzDoubleField dfZaduzenje;
	private PzDateField dfDatumKnjizenja;
	private JLabel lblZaduzenje;
	private PzNumericOnlyTextField nfRbrUKepu;
	private JLabel lblIznosUplate;
	private JLabel lblDatumUplate;
	private JLabel lblRazduzenje;
	private JLabel lblOpis;
	private JLabel lblDatumKnjizenja;
	private JLabel lblRbrUKepu;
	private PzPanel plGlavni;
	private PzButton btnPotvrdi;

	/**
	 * Displays this dialog in a standalone frame.
	 */
	public static void main(String[] args) {
		// Builds and shows the dialog on the Swing event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame();
				Dodavanje inst = new Dodavanje(frame);
				inst.setVisible(true);
			}
		});
	}

	public Dodavanje(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public Dodavanje(PzDialog parent) {
		super(parent);
		initGUI();
	}

	protected void initGUI() {
		try {
			{
				phDodavanjeKepu = new PzPanelHeader();
				phDodavanjeKepu.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_add.png")));
				this.getContentPane().add(phDodavanjeKepu, BorderLayout.NORTH);
			}
			{
				plDugmici = new PzPanel();
				GridBagLayout plDugmiciLayout = new GridBagLayout();
				getContentPane().add(plDugmici, BorderLayout.SOUTH);
				plDugmici.setPreferredSize(new java.awt.Dimension(492, 45));
				plDugmiciLayout.rowWeights = new double[] {0.1};
				plDugmiciLayout.rowHeights = new int[] {7};
				plDugmiciLayout.columnWeights = new double[] {0.0, 0.1};
				// Column 0 is 365 px wide with Potvrdi anchored east in it, so Potvrdi sits just
				// left of Odustani.
				plDugmiciLayout.columnWidths = new int[] {365, 7};
				plDugmici.setLayout(plDugmiciLayout);
				{
					btnPotvrdi = new PzButton();
					plDugmici.add(btnPotvrdi, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					btnPotvrdi.addActionListener(this);
				}
				{
					btnOdustani = new PzButton();
					plDugmici.add(btnOdustani, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					btnOdustani.setText("Odustani");
					btnOdustani.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/forbidden.png")));
					btnOdustani.addActionListener(this);
				}
			}
			{
				plGlavni = new PzPanel();
				GridBagLayout plGlavniLayout = new GridBagLayout();
				getContentPane().add(plGlavni, BorderLayout.CENTER);
				// Seven rows, labels in column 0 and inputs in column 1; only the last row and the
				// input column carry weight, so spare space goes below and to the right of the
				// form.
				plGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
				plGlavniLayout.rowHeights = new int[] {35, 35, 36, 35, 35, 35, 7};
				plGlavniLayout.columnWeights = new double[] {0.0, 0.1};
				plGlavniLayout.columnWidths = new int[] {140, 7};
				plGlavni.setLayout(plGlavniLayout);
				{
					lblRbrUKepu = new JLabel();
					plGlavni.add(lblRbrUKepu, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
					lblRbrUKepu.setText("Rbr. u KEPU");
					lblRbrUKepu.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					lblDatumKnjizenja = new JLabel();
					plGlavni.add(lblDatumKnjizenja, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
					lblDatumKnjizenja.setText("Datum knji\u017eenja");
					lblDatumKnjizenja.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					lblOpis = new JLabel();
					plGlavni.add(lblOpis, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
					lblOpis.setText("Opis");
					lblOpis.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					lblZaduzenje = new JLabel();
					plGlavni.add(lblZaduzenje, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
					lblZaduzenje.setText("Zadu\u017eenje");
					lblZaduzenje.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					lblRazduzenje = new JLabel();
					plGlavni.add(lblRazduzenje, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
					lblRazduzenje.setText("Razdu\u017eenje");
					lblRazduzenje.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					lblDatumUplate = new JLabel();
					plGlavni.add(lblDatumUplate, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
					lblDatumUplate.setText("Datum uplate");
					lblDatumUplate.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					lblIznosUplate = new JLabel();
					plGlavni.add(lblIznosUplate, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
					lblIznosUplate.setText("Iznos uplate");
					lblIznosUplate.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					nfRbrUKepu = new PzNumericOnlyTextField();
					plGlavni.add(nfRbrUKepu, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					nfRbrUKepu.setPreferredSize(new java.awt.Dimension(85, 21));
					nfRbrUKepu.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					dfDatumKnjizenja = new PzDateField();
					plGlavni.add(dfDatumKnjizenja, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					dfDatumKnjizenja.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					tfOpis = new PzTextField();
					plGlavni.add(tfOpis, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					tfOpis.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					tfOpis.setPreferredSize(new java.awt.Dimension(222, 24));
				}
				{
					dfZaduzenje = new PzDoubleField();
					plGlavni.add(dfZaduzenje, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					dfZaduzenje.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfZaduzenje.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					dfRazduzenje = new PzDoubleField();
					plGlavni.add(dfRazduzenje, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					dfRazduzenje.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfRazduzenje.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					dfDatumUplate = new PzDateField();
					plGlavni.add(dfDatumUplate, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					dfDatumUplate.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					dfIznosUplate = new PzDoubleField();
					plGlavni.add(dfIznosUplate, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					dfIznosUplate.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfIznosUplate.setPreferredSize(new java.awt.Dimension(115, 24));
				}
			}
			// Binding on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape cancel
			// whichever input has focus.
			KeyStroke strokeESC = KeyStroke.getKeyStroke ("ESCAPE");
			Action actionListener = new AbstractAction () {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed (ActionEvent actionEvent) {
			    	onOdustani();
			    }
			};
			InputMap inputMap = this.rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			inputMap.put(strokeESC, "ESCAPE");
			this.rootPane.getActionMap().put("ESCAPE", actionListener);
			this.setSize(500, 400);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the two buttons are routed; events from any other source do nothing.
		if(e.getSource().equals(btnPotvrdi)) {
			onPotvrdiPressed();
		}
		else if(e.getSource().equals(btnOdustani)) {
			onOdustani();
		}
	}
	
	/**
	 * Clearing dokument before dispose is what makes getNewData return null on cancel; dispose
	 * ends the modal wait there.
	 */
	private int onOdustani() {
		this.dokument = null;
		this.dispose();
		return 0;

	}
	
	/**
	 * Closing the window cancels, as Odustani does.
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		onOdustani();
	}
	
	/**
	 * Expects getNewData to have set dokument. Only the sequence number is checked; when it is
	 * empty a message is shown and the dialog stays open with dokument unchanged.
	 */
	private void onPotvrdiPressed() {
		if (nfRbrUKepu.getText().equals("")) {
			JOptionPane.showMessageDialog(this, "Morate upisati redni broj u kepu");
			return;
		}
		// Marks the entry archived (1) and of the KEPU type; the description text fills both
		// oznDokumenta and opis.
		this.dokument.setArhiviran((short)1);
		this.dokument.setTip(TipDokumentConfig.get().KEPU_DOKUMENT);
		this.dokument.setOznDokumenta(this.tfOpis.getText());
		this.dokument.setOpis(this.tfOpis.getText());
		this.dokument.setRazduzenje(this.dfRazduzenje.getVal());
		this.dokument.setZaduzenje(this.dfZaduzenje.getVal());
		// The document amount comes from the payment amount input.
		this.dokument.setIznos(this.dfIznosUplate.getBigDecimal());
		// Booking date becomes datum and payment date becomes datValute, the same pairs popuni
		// reads back.
		this.dokument.setDatum(this.dfDatumKnjizenja.getVal());
		this.dokument.setDatValute(this.dfDatumUplate.getVal());
		// parseInt throws NumberFormatException for text it cannot parse; the exception escapes
		// before dispose, so the dialog stays open.
		this.dokument.setRbrKepu(Integer.parseInt(this.nfRbrUKepu.getVal()));
		// Empty Vectors replace the taksadokuments and artikaldokuments lists, for new and edited
		// documents alike.
		this.dokument.setTaksadokuments(new Vector());
		this.dokument.setArtikaldokuments(new Vector());
		
		this.dokument.setVrsta("N");
		// Disposing ends the modal setVisible call in getNewData, which then returns the filled
		// dokument.
		this.dispose();
	}

	/**
	 * Left empty; this dialog stores its input through onPotvrdiPressed and getNewData instead.
	 */
	protected void onInsert() {
	}

	protected void onUpdate() {
	}

	public void setEntity(PzEntity entity, Component opener) {
	}

	protected void setHeaderOnInsert() {
	}

	protected void setHeaderOnUpdate() {
	}
	
	/**
	 * Blocks until the dialog closes, because it is modal, and returns the new or passed Dokument
	 * filled in, or null if cancelled; on edit, cancel leaves dok unchanged but still returns
	 * null. The dialog must be constructed before setTitle, since initGUI creates phDodavanjeKepu,
	 * and dokument must be set before popuni, which reads it.
	 */
	public static Dokument getNewData(PzDialog parent, Radnajedinica rj, Dokument dok) {
		Dodavanje dodavanje = null;
		if(dok == null) { // Dodavanje
			dodavanje = new Dodavanje(parent);
			dokument = new Dokument();
			dokument.setRadnajedinica(rj);
			phDodavanjeKepu.setTitle("DODAVANJE");
		} else {
			dodavanje = new Dodavanje(parent);
			dokument = dok;
			phDodavanjeKepu.setTitle("IZMENA");
			popuni(dodavanje);
		}
		dodavanje.setModal(true);
		dodavanje.setVisible(true);
		return dokument;
	}
	
	/**
	 * Copies the stored values from the static dokument into the dialog's inputs; oznDokumenta is
	 * not read back, and on confirm it is overwritten from the description.
	 */
	private static void popuni(Dodavanje dod) {
		dod.tfOpis.setText(Dodavanje.dokument.getOpis());
		dod.dfRazduzenje.setVal(Dodavanje.dokument.getRazduzenje());
		dod.dfZaduzenje.setVal(Dodavanje.dokument.getZaduzenje());
		dod.dfIznosUplate.setVal(Dodavanje.dokument.getIznos());
		dod.dfDatumKnjizenja.setVal(Dodavanje.dokument.getDatum());
		dod.nfRbrUKepu.setVal(Dodavanje.dokument.getRbrKepu());
		dod.dfDatumUplate.setVal(Dodavanje.dokument.getDatValute());
	}
}
