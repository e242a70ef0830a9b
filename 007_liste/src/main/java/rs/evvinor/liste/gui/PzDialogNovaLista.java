/*
 * Shows a form for creating or editing a list record, with a type, a title, an optional client
 * (komitent) and a comment, and saves it through DBManager. initGUI builds the layout. The
 * constructor that takes a parent dialog reads the session's "update" flag, fills the fields from
 * the table's selected row in edit mode, and then loads the type choices. Clicking the button
 * sends the session's EntityManager, table and flag, together with the field values, to
 * DBManager.insertOrUpdateLista. The fields lista and komitent carry the edited entity and the
 * chosen client from setup or picking through to that save.
 */
package rs.evvinor.liste.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.liste.DBManager;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.fields.PzTextField;

public class PzDialogNovaLista extends PzDialogInsert {

	private static final long serialVersionUID = -4940249220426070156L;
	private PzPanel panelContent;
	private PzNumericOnlyTextField txtKomitent;
	private PzPanel pnlGlavni;
	private JLabel lblTip;
	private JComboBox tip;
	private PzTextField txtNazivKomitenta;
	private PzFieldIndikator indKomitent;
	private JLabel lblKomitent;
	private PzButton btnOK;
	private JLabel lblKomentar;
	private PzTextAreaPanel txtKomentar;
	private JLabel lblNaziv;
	private PzTextField txtNaziv;
	private PzPanelHeader header;
	/**
	 * Entity being edited, set only by onUpdate; in insert mode it stays null and is passed to
	 * DBManager as null.
	 */
	private Lista lista;
	/**
	 * Client saved with the list, or null for none; onUpdate, setEntity and actionPerformed assign
	 * it.
	 */
	private Komitent komitent;
	
	/**
	* Auto-generated main method to display this JDialog
	*/
	public static void main(String[] args) {
		// Runs on the event thread with a bare frame; that constructor calls only initGUI, so no
		// session is read and the type combo stays empty.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogNovaLista inst = new PzDialogNovaLista(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogNovaLista(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * Only builds the layout; neither session-driven setup nor type loading runs.
	 */
	public PzDialogNovaLista() {
		initGUI();
	}
	
	public PzDialogNovaLista(PzDialog parent) {
		super(parent);
		// The session must hold a Boolean under "update", because unboxing a missing value fails.
		// Edit-mode prefill runs before setTip because setTip reads lista to reselect the stored
		// type.
		if ((Boolean)getSession().getParameter("update")) {
			onUpdate();
		}
		setTip();
	}
	
	
	protected void initGUI() {
		try {
			
			setTitle("Osnovni podaci o listi");
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				BorderLayout pnlGlavniLayout = new BorderLayout();
				pnlGlavni.setLayout(pnlGlavniLayout);
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				pnlGlavni.setPreferredSize(new java.awt.Dimension(539, 393));
				{
					panelContent = new PzPanel();
					pnlGlavni.add(panelContent, BorderLayout.CENTER);
					panelContent.setBorder(new EmptyBorder(10, 10, 10, 10));
					GridBagLayout gbl_panelContent = new GridBagLayout();
					// Five real columns: label, code, indicator, client name and a last column
					// whose weight of 1.0 takes all extra width. The trailing 0 and
					// Double.MIN_VALUE entries are the GridBagLayout end markers.
					gbl_panelContent.columnWidths = new int[] {102, 60, 15, 133, 267, 0};
					gbl_panelContent.rowHeights = new int[] {30, 22, 22, 16, 114, 33, 0};
					gbl_panelContent.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
					// Only row 4, the comment area, has weight, so extra height goes to the
					// comment.
					gbl_panelContent.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
					panelContent.setLayout(gbl_panelContent);
					panelContent.setOpaque(false);
					panelContent.setPreferredSize(new java.awt.Dimension(539, 259));
					{
						lblTip = new JLabel();
						GridBagConstraints gbc_lblTip = new GridBagConstraints();
						gbc_lblTip.fill = GridBagConstraints.HORIZONTAL;
						gbc_lblTip.anchor = GridBagConstraints.NORTH;
						gbc_lblTip.insets = new Insets(0, 0, 5, 5);
						gbc_lblTip.gridx = 0;
						gbc_lblTip.gridy = 0;
						panelContent.add(lblTip, gbc_lblTip);
						lblTip.setText("Tip:");
						lblTip.setPreferredSize(new java.awt.Dimension(72, 16));
					}
					{
						tip = new JComboBox();
						GridBagConstraints gbc_tip = new GridBagConstraints();
						gbc_tip.fill = GridBagConstraints.BOTH;
						gbc_tip.insets = new Insets(0, 0, 5, 5);
						gbc_tip.gridwidth = 3;
						gbc_tip.gridx = 1;
						gbc_tip.gridy = 0;
						panelContent.add(tip, gbc_tip);
						tip.setPreferredSize(new java.awt.Dimension(208, 25));
					}
					{
						lblNaziv = new JLabel();
						GridBagConstraints gbc_lblNaziv = new GridBagConstraints();
						gbc_lblNaziv.fill = GridBagConstraints.HORIZONTAL;
						gbc_lblNaziv.insets = new Insets(0, 0, 5, 5);
						gbc_lblNaziv.gridx = 0;
						gbc_lblNaziv.gridy = 1;
						panelContent.add(lblNaziv, gbc_lblNaziv);
						lblNaziv.setText("Naziv liste:");
						lblNaziv.setPreferredSize(new java.awt.Dimension(90, 18));
					}
					{
						txtNaziv = new PzTextField();
						GridBagConstraints gbc_txtNaziv = new GridBagConstraints();
						gbc_txtNaziv.fill = GridBagConstraints.BOTH;
						gbc_txtNaziv.insets = new Insets(0, 0, 5, 5);
						gbc_txtNaziv.gridwidth = 4;
						gbc_txtNaziv.gridx = 1;
						gbc_txtNaziv.gridy = 1;
						panelContent.add(txtNaziv, gbc_txtNaziv);
						txtNaziv.setPreferredSize(new java.awt.Dimension(417, 25));
					}
					{
						lblKomitent = new JLabel();
						GridBagConstraints gbc_lblKomitent = new GridBagConstraints();
						gbc_lblKomitent.anchor = GridBagConstraints.WEST;
						gbc_lblKomitent.insets = new Insets(0, 0, 5, 5);
						gbc_lblKomitent.gridx = 0;
						gbc_lblKomitent.gridy = 2;
						panelContent.add(lblKomitent, gbc_lblKomitent);
						lblKomitent.setText("Komitent:");
						lblKomitent.setPreferredSize(new java.awt.Dimension(72, 16));
					}
					{
						txtKomitent = new PzNumericOnlyTextField();
						GridBagConstraints gbc_txtKomitent = new GridBagConstraints();
						gbc_txtKomitent.fill = GridBagConstraints.BOTH;
						gbc_txtKomitent.insets = new Insets(0, 0, 5, 5);
						gbc_txtKomitent.gridx = 1;
						gbc_txtKomitent.gridy = 2;
						panelContent.add(txtKomitent, gbc_txtKomitent);
						txtKomitent.setPreferredSize(new java.awt.Dimension(72, 25));
						// Binds the code field to the Komitent entity and to the
						// PzDialogKomintenti dialog class; false and null are passed on to
						// PzNumericOnlyTextField unchanged.
						txtKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, false, null);
					}
					{
						indKomitent = new PzFieldIndikator();
						GridBagConstraints gbc_indKomitent = new GridBagConstraints();
						gbc_indKomitent.fill = GridBagConstraints.HORIZONTAL;
						gbc_indKomitent.insets = new Insets(0, 0, 5, 5);
						gbc_indKomitent.gridx = 2;
						gbc_indKomitent.gridy = 2;
						panelContent.add(indKomitent, gbc_indKomitent);
						indKomitent.setPreferredSize(new java.awt.Dimension(19, 23));
						// The indicator placed in column 2 is attached to the code field so it can
						// show that field's state.
						txtKomitent.setStateIndikator(indKomitent);
					}
					{
						txtNazivKomitenta = new PzTextField();
						GridBagConstraints gbc_txtNazivKomitenta = new GridBagConstraints();
						gbc_txtNazivKomitenta.gridwidth = 2;
						gbc_txtNazivKomitenta.fill = GridBagConstraints.BOTH;
						gbc_txtNazivKomitenta.insets = new Insets(0, 0, 5, 5);
						gbc_txtNazivKomitenta.gridx = 3;
						gbc_txtNazivKomitenta.gridy = 2;
						panelContent.add(txtNazivKomitenta, gbc_txtNazivKomitenta);
						// Display only: the client name is filled by onUpdate or setEntity, never
						// typed.
						txtNazivKomitenta.setFocusable(false);
						txtNazivKomitenta.setPreferredSize(new java.awt.Dimension(314, 25));
					}
					{
						lblKomentar = new JLabel();
						GridBagConstraints gbc_lblKomentar = new GridBagConstraints();
						gbc_lblKomentar.fill = GridBagConstraints.BOTH;
						gbc_lblKomentar.insets = new Insets(0, 0, 5, 5);
						gbc_lblKomentar.gridwidth = 2;
						gbc_lblKomentar.gridx = 0;
						gbc_lblKomentar.gridy = 3;
						panelContent.add(lblKomentar, gbc_lblKomentar);
						lblKomentar.setText("Komentar:");
						lblKomentar.setPreferredSize(new java.awt.Dimension(139, 18));
					}
					{
						txtKomentar = new PzTextAreaPanel();
						GridBagConstraints gbc_txtKomentar = new GridBagConstraints();
						gbc_txtKomentar.fill = GridBagConstraints.BOTH;
						gbc_txtKomentar.insets = new Insets(0, 0, 5, 5);
						gbc_txtKomentar.gridwidth = 5;
						gbc_txtKomentar.gridx = 0;
						gbc_txtKomentar.gridy = 4;
						panelContent.add(txtKomentar, gbc_txtKomentar);
						txtKomentar.setPreferredSize(new java.awt.Dimension(511, 126));
					}
					{
						btnOK = new PzButton();
						GridBagConstraints gbc_btnOK = new GridBagConstraints();
						gbc_btnOK.insets = new Insets(0, 0, 0, 5);
						gbc_btnOK.anchor = GridBagConstraints.WEST;
						gbc_btnOK.fill = GridBagConstraints.VERTICAL;
						gbc_btnOK.gridwidth = 3;
						gbc_btnOK.gridx = 2;
						gbc_btnOK.gridy = 5;
						// Added with its own constraints: column 0, row 5, spanning all five
						// columns, centered, filling vertically.
						panelContent.add(btnOK, new GridBagConstraints(0, 5, 5, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 5), 0, 0));
						btnOK.setText("Unesi");
						btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/check.png")));
						btnOK.setPreferredSize(new java.awt.Dimension(172, 36));
						// The dialog itself is the listener, so a click runs actionPerformed.
						btnOK.addActionListener(this);
					}
				}
				{
					header = new PzPanelHeader();
					pnlGlavni.add(header, BorderLayout.NORTH);
					header.setTitle(getHeaderTitle());
					header.setIcon(getHeaderIcon());
					header.setOpaque(false);
					header.setPreferredSize(new java.awt.Dimension(539, 70));
				}
			}
			setSize(554, 486);
			setResizable(false);
		} catch (Exception e) {
			// Any layout failure is only printed, and the dialog continues with whatever
			// components were created.
			e.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e) {
		
		
		// The same EntityManager is used for the save and for the rollback below.
		EntityManager em = (EntityManager) getSession().getParameter("em");
		
		
		// prazno polje sifre znaci da lista nema komitenta
		if (txtKomitent.getText().length() == 0) {
			// Clears a client that was prefilled or picked earlier, so emptying the code field
			// really saves the list without one.
			komitent = null;
			txtNazivKomitenta.setVal("");
		}
		
		
		try {
			// All argument evaluation happens inside the try. If the combo has no selection,
			// getSelectedItem returns null, and the failing cast is reported through the handler
			// like any save error.
			DBManager.insertOrUpdateLista(
					lista, 
					em, 
					(PzTable) getSession().getParameter("table"),
					(Boolean) getSession().getParameter("update"),
					(String) ((PzChoice) tip.getSelectedItem()).getValue(),
					txtNaziv.getVal(),
					txtKomentar.getVal(),
					komitent
					);
			// Closes only on success; on failure the dialog stays open with the input kept.
			dispose();
		} catch (Exception ex) {
			// Rolls back only an active transaction, since JPA throws IllegalStateException when
			// rollback is called on an inactive one.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}
	
	/**
	 * Needs a selected row in the session table; its Lista becomes the entity that actionPerformed
	 * later updates.
	 */
	protected void onUpdate() {
		lista = (Lista) ((PzTable) getSession().getParameter("table")).getSelectedEntity();
		
		
		txtKomentar.setVal(lista.getKomentar());
		txtNaziv.setVal(lista.getNaslov());
		// A list without a client leaves both client fields empty.
		if (lista.getKomitent() != null) {
			txtKomitent.setVal(lista.getKomitent().getSfrKomitent());
			txtNazivKomitenta.setVal(lista.getKomitent().getNaziv());
		}
		// Copied even when null, so saving unchanged keeps the list's existing client or lack of
		// one.
		komitent = lista.getKomitent();
	}
	
	/**
	 * Insert mode has nothing to prefill, so lista stays null.
	 */
	protected void onInsert() { }
	
	/**
	 * Expects a Komitent and casts without checking; the component argument is ignored. Sets the
	 * client used on save and shows its code and name.
	 */
	public void setEntity(PzEntity entity, Component component) {
		komitent = (Komitent) entity;
		
		txtKomitent.setVal(((Komitent)entity).getSfrKomitent());
		txtNazivKomitenta.setVal(((Komitent)entity).getNaziv());
	}
	
	/**
	 * Same icon as insert mode; only the title differs.
	 */
	protected void setHeaderOnUpdate() {
		setHeaderIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/scroll_add.png")));
		setHeaderTitle("Ispravka podataka liste");
	}
	
	protected void setHeaderOnInsert() {
		setHeaderIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/scroll_add.png")));
		setHeaderTitle("Otvaranje nove liste");
	}
	
	/**
	 * Fills the type combo from a properties resource. Each entry becomes a PzChoice built from
	 * its key and its property value. The order comes from the Properties key set, which is
	 * hash-based, so it need not match the order in the file.
	 */
	private void setTip() {
		try {
			Properties props =  new Properties();
			try (InputStream in = this.getClass().getClassLoader().getResourceAsStream("rs/evvinor/liste/resource/tip.properties")) {
				props.load(in);
			}
			Object[] tipovi = props.keySet().toArray();
			for(int i = 0, n = tipovi.length ; i < n ; i++) {
				tip.addItem(new PzChoice((String) tipovi[i], props.get(tipovi[i])));
				// The key "STANDARDNA" is the default selection whenever it is present.
				if (tipovi[i].equals("STANDARDNA")) {
					tip.setSelectedIndex(i);
				}
			}
			
			// In edit mode, the choice whose value equals the list's stored type replaces the
			// default. If none matches, the default stays.
			if ((Boolean)getSession().getParameter("update")) {
				for(int i = 0, n = tip.getItemCount() ; i < n ; i++) {
					if (((PzChoice) tip.getItemAt(i)).getValue().equals(lista.getTip())) {
						tip.setSelectedIndex(i);
					}
				}
			}
			
		} catch (IOException e) {
			// A read failure is only printed, which can leave the combo empty or only partly
			// filled.
			e.printStackTrace();
		}
	}
	
}
