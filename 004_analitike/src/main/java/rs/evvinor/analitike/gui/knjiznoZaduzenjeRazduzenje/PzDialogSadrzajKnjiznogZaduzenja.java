/*
 * Shows and edits one customer debit or credit note, where each item refers to an invoice. The
 * dialog runs in two modes, chosen by session values that init reads at the start of initGUI: a
 * new note, or the note selected in the parent list. In the new mode the header (customer, due
 * date) must be saved before the toolbar can add, edit or delete items. Items travel to and from a
 * child dialog through the "fod" session value, and the totals are recomputed after each change.
 * Printing gives the note a sequence number and locks it; archiving files the note and each item,
 * can send an electronic credit note, and then removes the row from the parent list.
 */
package rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzDefaultDokumentCustomizer;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.EDokument;
import rs.evvinor.db.entity.Fakturaopstidokument;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksafod;
import rs.evvinor.db.entity.ZaduzenjeOdobrenje;
import rs.evvinor.db.entity.Zapisnik;
import rs.evvinor.efaktura.EDokumentTransport;
import rs.evvinor.efaktura.EDokumentValidator;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextArea;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

@SuppressWarnings("serial")
public class PzDialogSadrzajKnjiznogZaduzenja extends PzDialogInsert{

	/**
	 * Values kept in the note's print indicator. STAMPANO blocks add, edit and delete; archiving
	 * replaces either value with ARHIVIRANO.
	 */
	public static String PRINT_INDICATOR_STAMPANO = "STAMPANO";
	public static String PRINT_INDICATOR_ARHIVIRANO = "ARHIVIRANO";

	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Builds the dialog on the event dispatch thread with the frame constructor, which sets
		// only the customer mark and an empty note.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogSadrzajKnjiznogZaduzenja inst = new PzDialogSadrzajKnjiznogZaduzenja(frame);
				inst.setVisible(true);
			}
		});
	}
	
	private PzToolBarIcon icnDodavanje;
	private JLabel lblSifraKupca;
	private PzButton btnSnimiDokument;
	private PzFieldIndikator indDatum;
	private PzDateField txtDatum;
	private JLabel lblDatum;
	private PzFieldIndikator indSfrKomitenta;
	private PzTextField txtNazivKomitenta;
	private PzTextField txtSfrKomitenta;
	private PzPanel pnlRight;
	private JSplitPane jSplitPane1;
	private PzToolBarIcon icnBrisanje;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private PzPanel pnlMain;
	private PzPanel pnlUnos;
	private PzPanelHeader pzPanelHeader1;
	private PzPanel pnlIcons;
	private JScrollPane jScrollPane3;
	private PzDoubleField txtUkupno;
	private PzDoubleField txtBezPDVSaPr;
	private PzDoubleField txtBezPDVBezPr;
	private PzDoubleField txtSaPDV;
	private JLabel jLabel4;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzTextArea txtOpis;
	private PzPanel pnlOpis;
	private PzTable table;
	private PzPanel pnlDonji;
	private PzPanel pnlTable;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnStampanje;
	private PzToolBarIcon icnIzmena;
	/**
	 * The note being edited. In the edit mode the item table is bound to its item list, and
	 * addDataZaduzenjeOdobrenje merges returned items into that list.
	 */
	private ZaduzenjeOdobrenje opstiDok;
	private String oznKomitenta;
	/**
	 * Copied from the session value "update" and unboxed in setStartData, so that value must be
	 * present before the dialog is built.
	 */
	private Boolean izmena;
	/**
	 * Only "zaduzenje" (compared ignoring case) gives the debit title in setStartData. onInsert,
	 * onUpdate and snimiDokument compare against ZaduzenjeOdobrenjeEngine.ZADUZENJE instead, and
	 * any other value means a credit note.
	 */
	private String parameter;
	/**
	 * List of notes in the owning dialog. Saving inserts a row into it, closing after changes
	 * updates the selected row, and archiving removes that row.
	 */
	private PzTable tableDialogZaduzenje;
	/**
	 * Set only through setEntity when the customer lookup returns a choice; snimiDokument stores
	 * it on the note.
	 */
	private Komitent komitent;
	private Zapisnik opstiDokZapisnik;
	
	/**
	 * Last command handled. thisWindowClosing reads it so that no totals are written back to the
	 * parent row after an archive.
	 */
	private String actionCommand;
	
	/**
	 * Set when the item list changes. On close it triggers the recomputation of the note amounts
	 * and the update of the parent row, and it is reset afterwards.
	 */
	private boolean marker = false;
	/**
	 * Date chosen in the archive date dialog. Because it is a field, it keeps the earlier value if
	 * that dialog returns neither "ok" nor "cancel".
	 */
	private Date date;

	/**
	 * Sets only the customer mark and a fresh note; this constructor itself calls neither initGUI
	 * nor setStartData.
	 */
	public PzDialogSadrzajKnjiznogZaduzenja(JFrame frame) {
		super(frame);
		oznKomitenta = ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI;
		opstiDok = new ZaduzenjeOdobrenje();
	}
      
	/**
	 * The order matters: initGUI reads the session values and builds the components, and
	 * setStartData needs both.
	 */
	public PzDialogSadrzajKnjiznogZaduzenja(PzDialog dialog) {
		super(dialog);
		initGUI();
		this.oznKomitenta = ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI;
		setStartData();
	}
	
	/**
	 * Chooses the mode from izmena, fills the header and table, picks the field that gets focus
	 * first, and always installs the table column filter.
	 */
	public void setStartData(){
		if ( izmena == false ){
			opstiDok = new ZaduzenjeOdobrenje();
			if ( parameter.equalsIgnoreCase("zaduzenje") ){
				pzPanelHeader1.setTitle("Knjižno zaduženje");
			}
			else{
				pzPanelHeader1.setTitle("Knji\u017eno odobrenje");
			}
			// The item and output icons stay off until snimiDokument saves the header and switches
			// them on.
			icnDodavanje.setEnabled(false);
			icnIzmena.setEnabled(false);
			icnBrisanje.setEnabled(false);		
			icnStampanje.setEnabled(false);
			icnArhiva.setEnabled(false);
			setFirstComponentInFocus(txtSfrKomitenta);
		}
		else {
			// In edit mode the note is the selected row of the parent table that the caller put in
			// the session.
			opstiDok = (ZaduzenjeOdobrenje) ((PzTable)getSession().getParameter("tableDialogZaduzenje")).getSelectedEntity();
			setUpdateData();
			setFirstComponentInFocus(table);
		}//else
		setTableFilter(table);
	}
	
	/**
	 * Fills the fields from an existing note. The header fields and the save button are locked in
	 * every case. A printed note also disables the add, edit and delete icons and the description.
	 */
	public void setUpdateData(){
		if(opstiDok.getPrintIndicator()!=null && opstiDok.getPrintIndicator().equalsIgnoreCase(PRINT_INDICATOR_STAMPANO)){
			txtSfrKomitenta.setEnabled(false);
			txtDatum.setEnabled(false);
			indDatum.setState(PzFieldIndikator.STATE_VALID);
			btnSnimiDokument.setEnabled(false);
			indSfrKomitenta.setState(PzFieldIndikator.STATE_VALID);
			icnBrisanje.setEnabled(false);
			icnDodavanje.setEnabled(false);
			icnIzmena.setEnabled(false);
			txtOpis.setEnabled(false);
			}
		txtSfrKomitenta.setEnabled(false);
		txtDatum.setEnabled(false);
		indDatum.setState(PzFieldIndikator.STATE_VALID);
		btnSnimiDokument.setEnabled(false);
		indSfrKomitenta.setState(PzFieldIndikator.STATE_VALID);
	
		txtNazivKomitenta.setVal(opstiDok.getKomitent().getNaziv());
		txtSfrKomitenta.setVal(opstiDok.getKomitent().getSfrKomitent());
		txtOpis.setVal(opstiDok.getOpis());
		txtDatum.setVal(opstiDok.getDatValute());
		// The table shows the note's own item list, so changes to that list appear in the table.
		table.setData((List) opstiDok.getFakturaopstidokuments(), Fakturaopstidokument.class);
		// The totals come from a fresh lookup by id, not from the fields filled above.
		calculateValues(opstiDok);
		// Overwrites the value set from getOpis, so the description area shows the note's message.
		txtOpis.setVal(opstiDok.getPoruka());
}

	
	/**
	 * Reads the mode, the document kind and the parent table from the session. It runs first in
	 * initGUI so that setStartData can use these values.
	 */
	private void init(){
		parameter = (String) getSession().getParameter("parameter");
		izmena = (Boolean) getSession().getParameter("update");
		tableDialogZaduzenje = (PzTable) getSession().getParameter("tableDialogZaduzenje");
	}
	
	/**
	 * Builds the layout. The left side of the split pane holds the toolbar icons; the right side
	 * holds the header fields, the item table, and a bottom panel with the description and four
	 * read-only totals. Any exception is only printed.
	 */
	protected void initGUI() {
		try {
			
			init();
			
			pnlMain = new PzPanel();
			BorderLayout pnlMainLayout = new BorderLayout();
			pnlMain.setLayout(pnlMainLayout);
			getContentPane().add(pnlMain, BorderLayout.CENTER);
			{
				pzPanelHeader1 = new PzPanelHeader();
				pnlMain.add(pzPanelHeader1, BorderLayout.NORTH);
			}
			{
				jSplitPane1 = new JSplitPane();
				pnlMain.add(jSplitPane1, BorderLayout.CENTER);
				{
					jScrollPane3 = new JScrollPane();
					jSplitPane1.add(jScrollPane3, "left");
					jScrollPane3.setPreferredSize(new java.awt.Dimension(77, 497));
					{
						pnlIcons = new PzPanel();
						jScrollPane3.setViewportView(pnlIcons);
						pnlIcons.setPreferredSize(new java.awt.Dimension(64, 285));
						{
							icnDodavanje = new PzToolBarIcon();
							pnlIcons.add(icnDodavanje);
							icnDodavanje.setName("icnDodavanje");
							// Each icon reports to actionPerformed, which matches the action
							// command ignoring case. The shortcut strings are handed to
							// PzToolBarIcon as they stand.
							icnDodavanje.addActionListener(this);
							icnDodavanje.setActionCommand("dodaj");
							icnDodavanje.setShortcut("INSERT");
							icnDodavanje.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_add.png")));
							icnDodavanje.setPreferredSize(new java.awt.Dimension(56, 91));
						}
						{
							icnIzmena = new PzToolBarIcon();
							pnlIcons.add(icnIzmena);
							icnIzmena.setName("icnIzmena");
							icnIzmena.addActionListener(this);
							icnIzmena.setActionCommand("izmeni");
							icnIzmena.setShortcut("F3");
							icnIzmena.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_edit.png")));
							icnIzmena.setPreferredSize(new java.awt.Dimension(48, 95));
						}
						{
							icnBrisanje = new PzToolBarIcon();
							pnlIcons.add(icnBrisanje);
							icnBrisanje.setName("icnBrisanje");
							icnBrisanje.addActionListener(this);
							icnBrisanje.setActionCommand("obrisi");
							icnBrisanje.setShortcut("DELETE");
							icnBrisanje.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_delete.png")));
							icnBrisanje.setPreferredSize(new java.awt.Dimension(48, 95));
						}
						{
							icnStampanje = new PzToolBarIcon();
							pnlIcons.add(icnStampanje);
							icnStampanje.setName("icnStampanje");
							icnStampanje.addActionListener(this);
							icnStampanje.setActionCommand("stampaj");
							icnStampanje.setShortcut("ALT+S");
							icnStampanje.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/documents.png")));
							icnStampanje.setPreferredSize(new java.awt.Dimension(56, 94));
						}
						{
							icnArhiva = new PzToolBarIcon();
							pnlIcons.add(icnArhiva);
							icnArhiva.setName("icnArhiva");
							icnArhiva.addActionListener(this);
							icnArhiva.setActionCommand("arhiviraj");							
							icnArhiva.setShortcut("CTRL+W");
							icnArhiva.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
							icnArhiva.setPreferredSize(new java.awt.Dimension(55, 95));
						}
					}
				}
				{
					pnlRight = new PzPanel();
					GridBagLayout pnlRightLayout = new GridBagLayout();
					jSplitPane1.add(pnlRight, "right");
					pnlRight.setPreferredSize(new java.awt.Dimension(811, 497));
					// Three rows: fixed header, item table, and a bottom panel that takes the
					// extra height through its 0.1 weight.
					pnlRightLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
					pnlRightLayout.rowHeights = new int[] {74, 266, 7};
					pnlRightLayout.columnWeights = new double[] {0.1};
					pnlRightLayout.columnWidths = new int[] {7};
					pnlRight.setLayout(pnlRightLayout);
					{
						pnlUnos = new PzPanel();
						pnlRight.add(pnlUnos, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						pnlUnos.setPreferredSize(new java.awt.Dimension(824, 74));
						pnlUnos.setBorder(BorderFactory.createTitledBorder("Zaglavlje"));
						// A null layout, so every child in the header is placed by the setBounds
						// pixel values.
						pnlUnos.setLayout(null);
						{
							lblSifraKupca = new JLabel();
							pnlUnos.add(lblSifraKupca);							
							lblSifraKupca.setBounds(17, 33, 81, 16);							
							lblSifraKupca.setName("lblSifraKupca");
						}
						{
							txtSfrKomitenta = new PzTextField();
							pnlUnos.add(txtSfrKomitenta);
							txtSfrKomitenta.setBounds(98, 28, 120, 26);
							// Foreign-key field for Komitent that opens the customer dialog. The
							// chosen entity comes back through setEntity.
							txtSfrKomitenta.setFKField(Komitent.class,PzDialogKomintenti.class ,true, null);
						}
						{
							txtNazivKomitenta = new PzTextField();
							pnlUnos.add(txtNazivKomitenta);
							txtNazivKomitenta.setBounds(247, 28, 218, 26);
							txtNazivKomitenta.setEditable(false);
							txtNazivKomitenta.setFocusable(false);
						}
						{
							indSfrKomitenta = new PzFieldIndikator();
							pnlUnos.add(indSfrKomitenta);
							indSfrKomitenta.setBounds(224, 28, 16, 26);
						}
						{
							lblDatum = new JLabel();
							pnlUnos.add(lblDatum);
							lblDatum.setBounds(500, 27, 50, 26);
							lblDatum.setName("lblDatum");
						}
						{
							txtDatum = new PzDateField();
							pnlUnos.add(txtDatum);
							txtDatum.setBounds(550, 26, 82, 28);
						}
						{
							indDatum = new PzFieldIndikator();
							pnlUnos.add(indDatum);
							indDatum.setBounds(637, 29, 22, 20);
						}
						{
							btnSnimiDokument = new PzButton();
							pnlUnos.add(btnSnimiDokument);
							btnSnimiDokument.setBounds(677, 28, 130, 25);
							btnSnimiDokument.setName("txtSnimiDokument");
							btnSnimiDokument.addActionListener(this);
							// This command string is matched literally in actionPerformed to call
							// snimiDokument.
							btnSnimiDokument.setActionCommand("Snimi dokument");
						}
					}
					{
						pnlTable = new PzPanel();
						pnlRight.add(pnlTable, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						GridBagLayout pnlTableLayout = new GridBagLayout();
						pnlTableLayout.rowWeights = new double[] {0.1};
						pnlTableLayout.rowHeights = new int[] {7};
						pnlTableLayout.columnWeights = new double[] {0.1};
						pnlTableLayout.columnWidths = new int[] {7};
						pnlTable.setLayout(pnlTableLayout);
						pnlTable.setPreferredSize(new java.awt.Dimension(808, 300));
						{
							jScrollPane1 = new JScrollPane();
							pnlTable.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 10, 5), 0, 0));
							{
								table = new PzTable();
								jScrollPane1.setViewportView(table);
							}
						}
					}
					{
						pnlDonji = new PzPanel();
						pnlRight.add(pnlDonji, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						GridBagLayout pnlDonjiLayout = new GridBagLayout();
						pnlDonjiLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
						pnlDonjiLayout.rowHeights = new int[] {7, 7, 7, 7};
						pnlDonjiLayout.columnWeights = new double[] {0.1, 0.0, 0.0, 0.1};
						pnlDonjiLayout.columnWidths = new int[] {7, 269, 191, 7};
						pnlDonji.setLayout(pnlDonjiLayout);
						pnlDonji.setPreferredSize(new java.awt.Dimension(846, 124));
						{
							pnlOpis = new PzPanel();
							GridBagLayout pnlOpisLayout = new GridBagLayout();
							pnlDonji.add(pnlOpis, new GridBagConstraints(0, 0, 2, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							pnlOpisLayout.rowWeights = new double[] {0.1};
							pnlOpisLayout.rowHeights = new int[] {7};
							pnlOpisLayout.columnWeights = new double[] {0.1};
							pnlOpisLayout.columnWidths = new int[] {7};
							pnlOpis.setLayout(pnlOpisLayout);
							pnlOpis.setBorder(BorderFactory.createTitledBorder("Opis na dokumentu"));
							{
								jScrollPane2 = new JScrollPane();
								pnlOpis.add(jScrollPane2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								{
									txtOpis = new PzTextArea();
									jScrollPane2.setViewportView(txtOpis);
									txtOpis.setWrapStyleWord(true);
								}
							}
						}
						{
							jLabel1 = new JLabel();
							pnlDonji.add(jLabel1, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 5, 0), 0, 0));
							jLabel1.setName("jLabel1");
						}
						{
							jLabel2 = new JLabel();
							pnlDonji.add(jLabel2, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 5, 0), 0, 0));
							jLabel2.setName("jLabel2");
						}
						{
							jLabel3 = new JLabel();
							pnlDonji.add(jLabel3, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 5, 0), 0, 0));
							jLabel3.setName("jLabel3");
						}
						{
							jLabel4 = new JLabel();
							pnlDonji.add(jLabel4, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 5, 0), 0, 0));
							jLabel4.setName("jLabel4");
						}
						{
							// The totals are display-only and are filled by calculateValues.
							// Printing and archiving read txtUkupno as the note amount.
							txtSaPDV = new PzDoubleField();
							pnlDonji.add(txtSaPDV, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 5, 5), 0, 0));
							txtSaPDV.setEditable(false);
							txtSaPDV.setFocusable(false);
						}
						{
							txtBezPDVBezPr = new PzDoubleField();
							// The grid rows do not follow creation order: txtSaPDV is row 0,
							// txtBezPDVSaPr row 1, txtBezPDVBezPr row 2 and txtUkupno row 3.
							pnlDonji.add(txtBezPDVBezPr, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 5, 5), 0, 0));
							txtBezPDVBezPr.setName("txtBezPDVBezPr");
							txtBezPDVBezPr.setEditable(false);
							txtBezPDVBezPr.setFocusable(false);
						}
						{
							txtBezPDVSaPr = new PzDoubleField();
							pnlDonji.add(txtBezPDVSaPr, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 5, 5), 0, 0));
							txtBezPDVSaPr.setName("txtBezPDVSaPr");
							txtBezPDVSaPr.setEditable(false);
							txtBezPDVSaPr.setFocusable(false);
						}
						{
							txtUkupno = new PzDoubleField();
							pnlDonji.add(txtUkupno, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 5, 5), 0, 0));
							txtUkupno.setName("txtUkupno");
							txtUkupno.setEditable(false);
							txtUkupno.setFocusable(false);
						}
					}
				}
			}
			// Links each input to its indicator, which setUpdateData later forces to the valid
			// state.
			txtSfrKomitenta.setStateIndikator(indSfrKomitenta);
			txtDatum.setStateIndikator(indDatum);
			this.setSize(934, 607);
			// Label texts and other properties are injected from the application resource map by
			// component name, which is why the labels get names but no text here.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches the toolbar and save button commands. Every source is cast to PzButton, and any
	 * exception that escapes an inner handler goes to PzMysqlExceptionHandler.
	 */
	public void actionPerformed(ActionEvent e){
		try {
			PzButton button = (PzButton)e.getSource();
			actionCommand = button.getActionCommand();
			// The child dialog reads the customer mark from the session.
			getSession().putParameter("oznKomitenta",oznKomitenta);
			if( actionCommand.equalsIgnoreCase("dodaj")){
				// A printed note ignores add.
				if(opstiDok.getPrintIndicator() != null && opstiDok.getPrintIndicator().equalsIgnoreCase(PRINT_INDICATOR_STAMPANO)){
					return;
				}
				getSession().putParameter("update",false);
				// The customer is looked up again by the code in the field, not taken from the
				// komitent field.
				getSession().putParameter("komitent",PzEntityManager.find(Komitent.class, txtSfrKomitenta.getVal()));
				getSession().putParameter("tableDialogSadrzaj", table);
				getSession().putParameter("opstiDok", opstiDok);
				// Any earlier "fod" item is popped so that, if the child dialog returns no item,
				// addDataZaduzenjeOdobrenje finds nothing and leaves the list unchanged.
				getSession().popParameter("fod");
				// The lines that follow read the child dialog's result from the session, so they
				// rely on showDialog returning only after that dialog is finished.
				showDialog(Dodavanje.class);
				// the item added is handed on to the note, which the list of notes shows
				addDataZaduzenjeOdobrenje(opstiDok);
				calculateValues(opstiDok);
				

			}
			else if( actionCommand.equalsIgnoreCase("Snimi dokument")){
				snimiDokument();
			}
			else if(actionCommand.equalsIgnoreCase("izmeni")){
				// Edit needs a note that is not printed and a selected row.
				if ((opstiDok.getPrintIndicator() != null && opstiDok.getPrintIndicator().equalsIgnoreCase(PRINT_INDICATOR_STAMPANO))||table.getSelectedEntity()==null){
					return;
				}
				getSession().putParameter("update",true);
				getSession().putParameter("tableDialogSadrzaj", table);
				getSession().putParameter("komitent",PzEntityManager.find(Komitent.class, txtSfrKomitenta.getVal()));
				// The child dialog opens only when the customer mark equals "Kupac" ignoring case;
				// otherwise only the session values above are set.
				if(oznKomitenta.equalsIgnoreCase("Kupac")){
					getSession().putParameter("opstiDok", opstiDok);
					// Puts the selected item under "fod" so the child dialog opens with it.
					sendFOD(opstiDok);
					showDialog(Dodavanje.class);
					// Ensures that closing the dialog writes the recomputed amounts to the parent
					// row.
					marker = true;
					calculateValues(opstiDok);
				}

			}
			else if(actionCommand.equalsIgnoreCase("obrisi")){
				if((opstiDok.getPrintIndicator() != null && opstiDok.getPrintIndicator().equalsIgnoreCase(PRINT_INDICATOR_STAMPANO))||table.getSelectedEntity()==null){
					return;
				}				
				int ind = JOptionPane.showConfirmDialog(this,"Da li ste sigurni?","Brisanje",JOptionPane.YES_NO_OPTION);
				if(ind == JOptionPane.YES_OPTION){
					// After the user confirms, the row is removed and the totals are recomputed
					// from the stored note.
					table.removeSelectedEntity(false,true);
					marker = true;
					calculateValues(opstiDok);
				}
			}
			else if( actionCommand.equalsIgnoreCase("stampaj")){

		 		// Printing reloads the note by id and uses its own entity manager, which the
		 		// finally block closes.
		 		ZaduzenjeOdobrenje opstiStampa = PzEntityManager.find(ZaduzenjeOdobrenje.class, opstiDok.getIdDok());
		 		EntityManager emStampa = PzEntityManager.getEm();
				try{
		 			// Only the first print writes anything: the amount from the total field, the
		 			// message, the next sequence number for this document kind, the STAMPANO mark
		 			// and the taxes, all in one transaction. A reprint goes straight to the
		 			// report.
		 			if (opstiStampa.getPrintIndicator()==null || opstiStampa.getPrintIndicator().equals("")){
						emStampa.getTransaction().begin();
						opstiStampa.setIznos(txtUkupno.getBigDecimal());
						opstiStampa.setPoruka(txtOpis.getVal().toString());
						opstiStampa.setrBrDokumenta(ZaduzenjeOdobrenjeEngine.getRBroj(parameter, emStampa).getrBroj());
						opstiStampa.setPrintIndicator(PRINT_INDICATOR_STAMPANO);
						ZaduzenjeOdobrenjeEngine.setPorezi(opstiStampa);
						PzEntityManager.update(opstiStampa, emStampa);
						emStampa.getTransaction().commit();
		 			}
					// After the report, the item icons are disabled to match the now printed note.
					PzReportManager.createAndShowReport(this, opstiStampa);
		 			icnBrisanje.setEnabled(false);
		 			icnDodavanje.setEnabled(false);
		 			icnIzmena.setEnabled(false);
				}
				catch(Exception x){
					// Rolls back only a transaction still open, so a failure raised before begin
					// or after commit causes no rollback call.
					if(emStampa.getTransaction().isActive()){
						emStampa.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(this, x);
				}
				finally{
					emStampa.close();
				}
		 	}
		 	else if ( actionCommand.equalsIgnoreCase("arhiviraj")){
				// Element 0 of the returned vector is "ok" or "cancel", element 1 is the date and
				// element 2 is the e-invoice flag.
				Vector datum = PzDialogDatum.getDatum(this);
				boolean efaktura = false;
				if(  datum.get(0).equals("cancel") ){
					return;
				}
				else if ( datum.get(0).equals("ok") ){
					date = (Date)datum.get(1);
					efaktura = (Boolean) datum.get(2);
				}

		 		EntityManager ema = PzEntityManager.getEm();
				try{
					// The note is loaded in this entity manager. The header changes below are
					// written by the transaction that starts after the registration check and
					// validation.
					ZaduzenjeOdobrenje opstiArhiva = ema.find(ZaduzenjeOdobrenje.class, opstiDok.getIdDok() );
					opstiArhiva.setDatum(date);
					opstiArhiva.setIznos(txtUkupno.getBigDecimal());
					opstiArhiva.setPoruka(txtOpis.getVal().toString());
					// A printed note already has a sequence number from printing, so a new number
					// is drawn only for a note that was never printed.
					if ( opstiArhiva.getPrintIndicator()==null || !opstiArhiva.getPrintIndicator().equals(PRINT_INDICATOR_STAMPANO) ){
						opstiArhiva.setrBrDokumenta(ZaduzenjeOdobrenjeEngine.getRBroj(parameter, ema).getrBroj());
					}
					opstiArhiva.setPrintIndicator(PRINT_INDICATOR_ARHIVIRANO);
					// The label and rBroj both copy the sequence number; for example, number 17
					// gives the label "17".
					opstiArhiva.setOznDokumenta(Integer.toString(opstiArhiva.getrBrDokumenta()));
					opstiArhiva.setrBroj(opstiArhiva.getrBrDokumenta());

					// When an e-invoice is requested and the customer is not registered for one,
					// an error is shown and the dialog closes before any transaction starts; the
					// finally block still clears and closes the manager.
					if(efaktura&& ! EDokumentTransport.createTransport().isCompanyRegistered(opstiArhiva.getKomitent()))
					{
						PzSwingUtility.showErrorMessage(this, "Kupac nema registrovan nalog za primanje E-Faktura. Slanje fakture nije moguce!");
						this.dispose();
						return;
					}
					// Validation runs before begin, so a validation failure reaches the catch
					// block with no active transaction.
					EDokumentValidator.create(opstiArhiva).validate();
					ema.getTransaction().begin();
					ZaduzenjeOdobrenjeEngine.setPorezi(opstiArhiva);
					ZaduzenjeOdobrenjeEngine.setOriginalStorno(opstiArhiva, ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI, opstiArhiva.getTip(), ema);
					
					// This customizer makes archiving return the number already stored on the
					// document, instead of any number the default customizer would supply.
					PzDefaultDokumentCustomizer defCust = new PzDefaultDokumentCustomizer()
					{
						@Override
						public int getRBroj(PzDokument dokument, EntityManager em) throws Exception
						{
							return ((ZaduzenjeOdobrenje)dokument).getrBrDokumenta();
						}
					};
					
					PzDokumentManager.getInstance().arhivirajDokument(opstiArhiva, true, defCust, ema);
										
					// Each item is turned into its own document by getStavkaZaduzenja and archived
					// in the same transaction. Its customizer casts the document it receives to
					// ZaduzenjeOdobrenje.
					for ( int i=0;i<opstiArhiva.getFakturaopstidokuments().size();i++ )
					{
						PzDefaultDokumentCustomizer cust = new PzDefaultDokumentCustomizer()
						{
							@Override
							public int getRBroj(PzDokument dokument, EntityManager em) throws Exception
							{
								return ((ZaduzenjeOdobrenje)dokument).getrBrDokumenta();
							}
						};
						PzDokumentManager.getInstance().arhivirajDokument(ZaduzenjeOdobrenjeEngine.getStavkaZaduzenja(opstiArhiva.getFakturaopstidokuments().get(i), ema,parameter), true, cust, ema);
					}
					//Ako je uspesno, salje se e-faktura
					if ( efaktura )
						posaljiEFakturu(opstiArhiva, ema);
					
					ema.getTransaction().commit();
					// After the commit the row leaves the parent list, the report is shown and the
					// dialog closes.
					tableDialogZaduzenje.removeSelectedEntity(false, false);
					
					PzReportManager.createAndShowReport(this, opstiArhiva);
					this.dispose();
				}		 		
		 		catch(Exception x){
					if(ema.getTransaction().isActive()){
						ema.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(this, x);
				}
		 		finally{
		 			// Clearing before close detaches everything loaded during the archive.
		 			ema.clear();
		 			ema.close();
		 		}
		 	}
		}
		catch(Exception x){
			PzMysqlExceptionHandler.handle(this,x);
		}
	}
	
	
	
	/**
	 * Does nothing while the EFAKTURA parameter is false, which is also its default; the archive
	 * still commits. Otherwise it uploads the note as a credit note and persists the returned
	 * document in the caller's manager, so the document commits with the archive. The status
	 * window is hidden even when the upload throws, and the exception goes back to the caller.
	 */
	private void posaljiEFakturu(ZaduzenjeOdobrenje f, EntityManager em)throws Exception
	{
		if (!PzParameter.getBoolean("EFAKTURA",false))
			return;
		
		PzWorkerDialog.showStatus("Slanje E-Fakture u toku, molim\u043e sa\u010dekajte", this);
		try
		{
			EDokument ef= null;
			EDokumentTransport t = EDokumentTransport.createTransport();
			ef = t.uploadCreditNote(f);
			em.persist(ef);
		}
		finally
		{
			PzWorkerDialog.hideStatus();
		}
	}
	
	/**
	 * Saves only the header: type, due date and customer. The row is inserted into the parent
	 * table after the commit. After success the header fields lock and the toolbar is enabled,
	 * because items can be added only to a saved document.
	 */
	private void snimiDokument(){
		// The header is built and saved in one transaction. The kind of note is chosen by
		// comparing parameter with ZaduzenjeOdobrenjeEngine.ZADUZENJE; both branches set the same
		// customer mark.
		EntityManager ems = PzEntityManager.getEm();		
		try{
			ems.getTransaction().begin();
			
				if (opstiDok == null){
					opstiDok = new ZaduzenjeOdobrenje();
				}
				
				if ( parameter.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE)){
					opstiDok.setTip(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA);
					opstiDok.setOznKomitenta(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI);
				} else{
					opstiDok.setTip(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA);
					opstiDok.setOznKomitenta(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI);
				}
				
				opstiDok.setDatValute(txtDatum.getVal());
				opstiDok.setKomitent(komitent);
				PzDokumentManager.getInstance().snimiDokument(opstiDok, true, null, ems);
				ems.getTransaction().commit();
				// The parent list is updated only after commit, so a failed save leaves it
				// unchanged.
				tableDialogZaduzenje.insert(opstiDok, false);

				txtSfrKomitenta.setEnabled(false);
				txtNazivKomitenta.setEnabled(false);
				txtDatum.setEnabled(false);
				btnSnimiDokument.setEnabled(false);
				icnDodavanje.setEnabled(true);
				icnIzmena.setEnabled(true);
				icnBrisanje.setEnabled(true);
				icnStampanje.setEnabled(true);
				icnArhiva.setEnabled(true);
		}
		catch(Exception x){
			if(ems.getTransaction().isActive()){
				ems.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, x);
		}
		finally{
			ems.clear();
			ems.close();
		}
	}
	
	/**
	 * Callback from the customer lookup. It keeps the entity for snimiDokument, writes its code
	 * into the component that asked and its name into the name field; other entity types are
	 * ignored.
	 */
	public void setEntity(PzEntity entity,java.awt.Component component){
		if(entity instanceof Komitent){
			komitent = (Komitent) entity;
			((PzTextField)component).setVal(((Komitent)entity).getSfrKomitent());
			txtNazivKomitenta.setVal(((Komitent)entity).getNaziv());
		}
	}


	/**
	 * Rereads the document kind from the session and sets both the window title and the header
	 * title; onUpdate does exactly the same.
	 */
	protected void onInsert(){
		parameter = (String)getSession().getParameter("parameter");
		if (parameter.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE)){
			setTitle("Knji\u017eno zadu\u017eenje");
			pzPanelHeader1.setTitle("Knji\u017eno zadu\u017eenje");
		}
		else{
			setTitle("Knjižno odobrenje");
			pzPanelHeader1.setTitle("Knji\u017eno odobrenje");
		}
	}
	
	protected void onUpdate(){
		parameter = (String)getSession().getParameter("parameter");
		if (parameter.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE)){
			setTitle("Knji\u017eno zadu\u017eenje");
			pzPanelHeader1.setTitle("Knji\u017eno zadu\u017eenje");
		}
		else{
			setTitle("Knjižno odobrenje");
			pzPanelHeader1.setTitle("Knji\u017eno odobrenje");
		}
	}
	
	protected void setHeaderOnInsert() {
	}
	
	protected void setHeaderOnUpdate() {
	}
	
	/**
	 * Splits the note's item amounts into three totals and their sum. The note is read again by id
	 * rather than taken from the object passed in. Only the customer mark is handled, and a null
	 * entity leaves the fields unchanged. For example, items of 120 SA_PDV, 50 BEZ_PDV/SA_PRAVOM
	 * and 30 BEZ_PDV/BEZ_PRAVA give 120, 50 and 30, with a total of 200. A BEZ_PDV item with any
	 * other right value is counted in none of the totals.
	 */
	public void calculateValues(PzEntity entity){
		BigDecimal sa_pdv = new BigDecimal(0.0);
		BigDecimal bez_sa_pravom = new BigDecimal(0.0);
		BigDecimal bez_bez_prava = new BigDecimal(0.0);
		List<Fakturaopstidokument> vektorPom;
		if(entity!=null){
			try{
				ZaduzenjeOdobrenje doc = PzEntityManager.find(ZaduzenjeOdobrenje.class, ((ZaduzenjeOdobrenje)entity).getIdDok());
				if(oznKomitenta.equalsIgnoreCase( ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI)){
					vektorPom = doc.getFakturaopstidokuments();
					for ( Fakturaopstidokument fo : vektorPom ){
						if (fo.getPorez().equalsIgnoreCase("SA_PDV") ){
							sa_pdv = sa_pdv.add(fo.getIznos());
						}
						if (fo.getPorez().equalsIgnoreCase("BEZ_PDV") && fo.getSapravom().equalsIgnoreCase("SA_PRAVOM") ){
							bez_sa_pravom = bez_sa_pravom.add(fo.getIznos());						
						}
						if (fo.getPorez().equalsIgnoreCase("BEZ_PDV") && fo.getSapravom().equalsIgnoreCase("BEZ_PRAVA") ){
							bez_bez_prava = bez_bez_prava.add(fo.getIznos());						
						}
					}
					txtSaPDV.setVal(sa_pdv);
					txtBezPDVBezPr.setVal(bez_bez_prava);
					txtBezPDVSaPr.setVal(bez_sa_pravom);
					txtUkupno.setVal(sa_pdv.add(bez_bez_prava).add(bez_sa_pravom));
				}					
				
				}
			catch(Exception x){
				PzMysqlExceptionHandler.handle(this,x);
			}
		}
	}

	/**
	 * When items changed and the last command was not an archive, recomputes the note amounts from
	 * the in-memory item list and updates the parent row. iznosSaPDV adds every item, pdv adds the
	 * taxes of SA_PDV items, and iznosBezPDV is reset to the running total minus pdv after each
	 * item. For example, 120 SA_PDV with tax 20 followed by 50 BEZ_PDV ends with 170, 150 and 20.
	 */
	protected void thisWindowClosing(java.awt.event.WindowEvent evt){
		super.thisWindowClosing(evt);
		if(marker){
			if(actionCommand!=null)
			{
				EntityManager em = PzEntityManager.getEm();
				if(!actionCommand.equalsIgnoreCase("arhiviraj"))
				{
					BigDecimal iznosSaPDV = new BigDecimal(0);
					BigDecimal iznosBezPDV = new BigDecimal(0);
					BigDecimal pdv = new BigDecimal(0);
				
					opstiDok.setPoruka(txtOpis.getVal().toString());
					for(int i=0;i<opstiDok.getFakturaopstidokuments().size();i++){
						iznosSaPDV = iznosSaPDV.add((opstiDok.getFakturaopstidokuments().get(i)).getIznos());
						if((opstiDok.getFakturaopstidokuments().get(i)).getPorez().equalsIgnoreCase("SA_PDV")){
							for(int j=0;j<opstiDok.getFakturaopstidokuments().get(i).getTaksafods().size();j++){
								pdv = pdv.add(((opstiDok.getFakturaopstidokuments().get(i)).getTaksafods().get(j)).getIznos());
							}
							iznosBezPDV = iznosSaPDV.subtract(pdv);
						}
						else{
							iznosBezPDV = iznosSaPDV.subtract(pdv);
						}
					}
					opstiDok.setIznosSaPorezom(iznosSaPDV);
					opstiDok.setIznosBezPoreza(iznosBezPDV);
					opstiDok.setPdvIznos(pdv);	
					ZaduzenjeOdobrenjeEngine.setPorezi(opstiDok);
					tableDialogZaduzenje.updateSelectedEntity(opstiDok,true);
				}
				em.clear();
				em.close();
			}
		marker = false;
		}
		
	}
	
	/**
	 * Maps each item to six columns: invoice label, amount minus VAT, VAT, total, exempt with
	 * right, and exempt without right. VAT is the sum of the item's taxes, and only for SA_PDV
	 * items. For example, 120 SA_PDV with a tax of 20 shows 100, 20, 120, 0, 0, and 50
	 * BEZ_PDV/SA_PRAVOM shows 50, 0, 50, 50, 0. Any item that is neither SA_PDV nor
	 * BEZ_PDV/SA_PRAVOM goes to the last column.
	 */
	private void setTableFilter(PzTable table){
		table.setFilter(new PzEntityFilter() {

			public Object[] getValues(PzEntity entity) {		
				Fakturaopstidokument fo = (Fakturaopstidokument)entity;
				BigDecimal bezPDV = new BigDecimal(0.0);
				BigDecimal bezPDVsaPravom = new BigDecimal(0.0);
				BigDecimal bezPDVbezPrava = new BigDecimal(0.0);
				BigDecimal pdv = new BigDecimal(0.0);
				if (fo.getPorez().equalsIgnoreCase("SA_PDV")){
					for (int i=0;i<fo.getTaksafods().size();i++){
						pdv = pdv.add(fo.getTaksafods().get(i).getIznos());
					}
					bezPDV = fo.getIznos();
				}	
				else if ( fo.getPorez().equalsIgnoreCase("BEZ_PDV") && fo.getSapravom().equalsIgnoreCase("SA_PRAVOM")){
					bezPDVsaPravom = fo.getIznos();
				}
				else{
					bezPDVbezPrava = fo.getIznos();
				}
				Object[] o = {fo.getFaktura().getOznDokumenta(),fo.getIznos().subtract(pdv),pdv,fo.getIznos(),bezPDVsaPravom,bezPDVbezPrava};
				return o;
			}

			public String[] getColumnNames() {
				final String[] columns = {"Faktura","Iznos bez PDV-a","PDV","Ukupan iznos", "Oslobo\u0111eno sa pravom", "Oslobo\u0111eno bez prava", };
				return columns;
			}
			
		});
	}
	
	/**
	 * Takes the item that the child dialog left under "fod" and merges it into the note: it is
	 * appended when no item has the same id, and otherwise the matching item gets its taxes,
	 * amount, tax kind and right flag.
	 */
	private void addDataZaduzenjeOdobrenje(ZaduzenjeOdobrenje opstDok){		
		boolean novaFO = false;
		if ( oznKomitenta.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE_ODOBRENJE_KUPCI) ){
			Fakturaopstidokument newFo = new Fakturaopstidokument();
			Fakturaopstidokument fo = (Fakturaopstidokument)getSession().getParameter("fod");
			if(fo==null)
				return;
			if(fo.getPorez().equalsIgnoreCase("SA_PDV")){
				if(newFo.getTaksafods()==null){
					newFo.setTaksafods(new IndirectList<Taksafod>());
				}
				// The taxes are first copied into a separate list. When fo shares its tax list
				// with the matching item, clearing that item's list at the merge step would
				// otherwise also wipe the source being copied.
				newFo.getTaksafods().addAll(fo.getTaksafods());
			}
				
			if(opstDok.getFakturaopstidokuments()==null){
				opstDok.setFakturaopstidokuments(new IndirectList<Fakturaopstidokument>());
			}
			marker = true;
			// An empty list takes the item directly, with no id search.
			if( opstDok.getFakturaopstidokuments().size() ==0 ){
				opstDok.getFakturaopstidokuments().add(fo);
				return;
			}
			for(int i=0;i<opstDok.getFakturaopstidokuments().size();i++){
				if ( opstDok.getFakturaopstidokuments().get(i).getId() == fo.getId() ){
					if(fo.getPorez().equalsIgnoreCase("SA_PDV")){
						opstDok.getFakturaopstidokuments().get(i).getTaksafods().clear();
						for(int j=0;j<newFo.getTaksafods().size();j++){
							opstDok.getFakturaopstidokuments().get(i).getTaksafods().add(newFo.getTaksafods().get(j));
						}
					}
					opstDok.getFakturaopstidokuments().get(i).setIznos(fo.getIznos());
					opstDok.getFakturaopstidokuments().get(i).setPorez(fo.getPorez());
					opstDok.getFakturaopstidokuments().get(i).setSapravom(fo.getSapravom());
					novaFO = true;
				}
			}	
			if(!novaFO)
				opstDok.getFakturaopstidokuments().add(fo);	

		}
	}
	
	/**
	 * Puts the selected item under "fod" only if an item with its id is in the note. Otherwise
	 * "fod" keeps its earlier value. The caller has already checked that a row is selected.
	 */
	private void sendFOD(ZaduzenjeOdobrenje zod){
		for(int i=0;i<zod.getFakturaopstidokuments().size();i++){
			if(zod.getFakturaopstidokuments().get(i).getId()==((Fakturaopstidokument)table.getSelectedEntity()).getId()){
				Fakturaopstidokument fod = (Fakturaopstidokument)table.getSelectedEntity();
				getSession().putParameter("fod", fod);
			}
		}
	}
	
	/**
	 * Removes the first item whose id matches the selected row from the note's list and marks the
	 * note as changed so that closing updates the parent row.
	 */
	private void removeDocument(){
		if(table.getSelectedEntity() instanceof Fakturaopstidokument){
			for(int i=0;i<opstiDok.getFakturaopstidokuments().size();i++){
				if (  opstiDok.getFakturaopstidokuments().get(i).getId() == ((Fakturaopstidokument)table.getSelectedEntity()).getId() ){
					opstiDok.getFakturaopstidokuments().remove(i);
					marker = true;
					return ;
				}
			}
		}
	}

	
	/**
	 * Gives a GUI builder an instance made with the Boolean constructor, which has an empty body:
	 * it builds no components and reads no session values.
	 */
	public static Object getGUIBuilderInstance(){return new PzDialogSadrzajKnjiznogZaduzenja(Boolean.FALSE);}; public PzDialogSadrzajKnjiznogZaduzenja(Boolean initGUI){};
}
