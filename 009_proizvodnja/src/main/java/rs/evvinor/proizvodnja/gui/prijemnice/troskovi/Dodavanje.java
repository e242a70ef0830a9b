/*
 * Provides the Swing dialog for entering or correcting one cost document (Trosak) of the
 * calculation (Kalkulacija) read from the session. initGUI builds the form. The cost-type buttons
 * and the PDV radio group then enable or disable the amount, date and supplier fields through
 * their listeners. onInsert or onUpdate prepares the form and sets the action command of btnOK.
 * actionPerformed validates the form, fills a new Trosak or the selected one from the fields and
 * the tax rows of pzTablePorez, saves it through PzDokumentManager and refreshes the cost table
 * that the session holds as "table_trosak". The params map, the supplier in entDobavljac and the
 * izmena flag are shared by these steps.
 */
package rs.evvinor.proizvodnja.gui.prijemnice.troskovi;

import com.cloudgarden.resource.ArrayFocusTraversalPolicy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.event.PzButtonPanelSelectionListener;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * Subclass of PzDialogInsert that fills in its onInsert, onUpdate and header hooks. btnOK
 * registers this dialog as its action listener, so its "insert" or "update" command reaches
 * actionPerformed.
 */
public class Dodavanje extends PzDialogInsert {

	private static final long serialVersionUID = -3362895422040638148L;
	private PzPanel panel;
	private PzFieldIndikator indBrojFakture;
	private PzFieldIndikator indDobavljac;
	private PzPanel pnlTabela;
	private PzPanel pnlTrosak;
	private JScrollPane jScrollPane1;
	private PzTablePorez pzTablePorez;
	private PzButton btnOK;
	private PzButtonPanel pnlTip;
	private PzDateField datumValute;
	private PzNumericOnlyTextField valuta;
	private PzDateField datumDPO;
	private PzDateField datumDok;
	private PzDoubleField oslPDV;
	private PzDoubleField saPravom;
	private PzTextField brojFakture;
	private PzNumericOnlyTextField dobavljac;
	private PzDoubleField bezPrava;
	private JLabel jLabel5;
	private JLabel jLabel9;
	private JLabel jLabel8;
	private JLabel jLabel7;
	private JLabel jLabel6;
	private JLabel jLabel4;
	private JLabel jLabel3;
	private PzRadioGroup grpPdv;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanelHeader header;
	private ButtonGroup buttonGroupTip;
	private JRadioButton interni;
	private JRadioButton eksterni;
	private JRadioButton carina;
	/**
	 * The calculation the cost belongs to, taken from the session in the constructor. Its archive
	 * flag, date and exchange rate feed both the form and the saved cost.
	 */
	private Kalkulacija kalkulacija;
	/**
	 * The cost list table from the session. It is refreshed after each save, and for archived
	 * calculations the edited cost is put back into it directly.
	 */
	private PzTable table;
	/**
	 * The cost being edited. It is set only in onUpdate and stays null while inserting, which
	 * several checks use to tell the two modes apart.
	 */
	private Trosak trosak;
	/**
	 * Loop variable of the insert path, holding the tax row being attached to the new cost.
	 */
	private Taksakalkulacija tros;
	/**
	 * Loop variable of the update path, holding the tax row whose id is being set.
	 */
	private Taksakalkulacija trosakUpdate;
	/**
	 * Parameters handed to the tax table: the calculation, the cost type under "tip" and the
	 * supplier under "trosak_komitent". The type listener and setEntity keep the last two current.
	 */
	private HashMap<String, Object> params;
	/**
	 * True once onUpdate has run. The duplicate check of brojFakture then accepts the cost's own
	 * invoice number.
	 */
	private boolean izmena;
	private PzPanel mainPanel;
	private PzTextField nazivDobavljaca;
	/**
	 * Supplier picked through dobavljac or loaded from the edited cost. The Enter helper on the
	 * amount fields opens only when it is set and its getDomaciKomitent is not 1.
	 */
	private Komitent entDobavljac;

	/**
	 * Reads the session and adjusts widgets right after super(dialog), so every widget used here
	 * must already exist when super returns.
	 */
	public Dodavanje(PzDialog dialog){
		super(dialog);
		kalkulacija = (Kalkulacija)getSession().getParameter("kalkulacija");
		params = new HashMap<String, Object>();
		params.put("kalkulacija", kalkulacija);
		// The supplier goes into params here only if izmena is already true at this point.
		// Otherwise setEntity adds it once a supplier is picked.
		if (izmena){
			params.put("trosak_komitent", trosak.getKomitent());
		}
		pzTablePorez.setParameters(params);
		// Matches the default selection of the eksterni button.
		params.put("tip", Trosak.TIP_EKSTERNI);
		table = (PzTable)getSession().getParameter("table_trosak");
		// An archived calculation (flag 1) locks the type buttons, the supplier, the invoice
		// number and the date and term fields. The amount fields are not touched here.
		if (kalkulacija.getArhiviran()==1) {
			pnlTip.setEnabled(false);
			dobavljac.setEditable(false);
			brojFakture.setEditable(false);
			datumDok.setEditable(false);
			datumDPO.setEditable(false);
			datumValute.setEditable(false);
			valuta.setEditable(false);
			interni.setEnabled(false);
			eksterni.setEnabled(false);
			carina.setEnabled(false);
		} else
		if (trosak!=null)
			if (trosak.getPodTip().equals(Trosak.TIP_EKSTERNI))
				if (trosak.getKomitent().getDomaciKomitent()==1 && trosak.getKomitent().getObveznikPDV()==0) {
					// Editing an external cost from a domestic supplier that is not a PDV payer:
					// the single amount is relabelled as the invoice total, and the no-deduction
					// and exempt fields, the tax panel and the cost table are disabled.
					jLabel3.setText("Iznos fakture:");
					jLabel4.setEnabled(false);
					jLabel5.setEnabled(false);
					bezPrava.setEnabled(false);
					oslPDV.setEnabled(false);
					pnlTabela.setEnabled(false);
					table.setEnabled(false);
				}
	}

	/**
	 * Builds the form on a GridBagLayout. The type buttons sit in row 0, the supplier in row 2,
	 * the invoice number in row 3, the PDV group in row 4, the three amounts in rows 5 to 7, the
	 * dates and the term in rows 8 to 11 and the button in row 12. The tax table fills column 4
	 * from row 3 down.
	 */
	protected void initGUI() {
		try {
			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			BorderLayout mainPanelLayout = new BorderLayout();
			mainPanel.setLayout(mainPanelLayout);
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			header = new PzPanelHeader();
			header.setIcon(getHeaderIcon());
			header.setTitle(getHeaderTitle());
			mainPanel.add(header, BorderLayout.NORTH);
			header.setOpaque(false);
			
			panel = new PzPanel();
			mainPanel.add(panel, BorderLayout.CENTER);
			panel.setTransferFocusOnEnter(true);
			panel.setOpaque(false);
			GridBagLayout panelLayout = new GridBagLayout();
			panelLayout.rowWeights = new double[] {0.1};
			panelLayout.rowHeights = new int[] {7};
			panelLayout.columnWeights = new double[] {0.1};
			panelLayout.columnWidths = new int[] {7};
			panel.setLayout(panelLayout);
			{
				pnlTrosak = new PzPanel();
				pnlTrosak.setOpaque(false);
				GridBagLayout pnlTrosakLayout = new GridBagLayout();
				pnlTrosakLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
				pnlTrosakLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1, 0.1};
				pnlTrosakLayout.columnWidths = new int[] {13, 130, 130, 10, 7, 20};
				pnlTrosakLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 11, 11, 7};
				pnlTrosak.setLayout(pnlTrosakLayout);
				panel.add(pnlTrosak, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				{
					jLabel9 = new JLabel();
					pnlTrosak.add(jLabel9, new GridBagConstraints(1, 11, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 1, 0), 0, 0));
					jLabel9.setText("Datum valute");
				}
				{
					jLabel8 = new JLabel();
					pnlTrosak.add(jLabel8, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 3, 1, 0), 0, 0));
					jLabel8.setText("Valuta");
				}
				{
					jLabel7 = new JLabel();
					pnlTrosak.add(jLabel7, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 3, 1, 0), 0, 0));
					jLabel7.setText("Datum D.P.O.");
				}
				{
					jLabel6 = new JLabel();
					pnlTrosak.add(jLabel6, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 3, 1, 0), 0, 0));
					jLabel6.setText("Datum dokumenta");
				}
				{
					jLabel5 = new JLabel();
					pnlTrosak.add(jLabel5, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 3, 1, 0), 0, 0));
					jLabel5.setText("Oslobođeno PDV-a");
				}
				{
					jLabel4 = new JLabel();
					pnlTrosak.add(jLabel4, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 3, 1, 0), 0, 0));
					jLabel4.setText("Bez prava");
				}
				{
					jLabel3 = new JLabel();
					pnlTrosak.add(jLabel3, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 3, 1, 0), 0, 0));
					jLabel3.setText("Sa pravom (osnovica)");
				}
				{
					jLabel2 = new JLabel();
					pnlTrosak.add(jLabel2, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 3, 1, 0), 0, 0));
					jLabel2.setText("Broj fakture");
				}
				{
					jLabel1 = new JLabel();
					pnlTrosak.add(jLabel1, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 3, 1, 0), 0, 0));
					jLabel1.setText("Dobavljač");
				}
				{
					// The three type buttons share one ButtonGroup, so only one is selected at a
					// time. Their action commands are the Trosak type constants that
					// actionPerformed stores as podTip and that the selection listener compares.
					pnlTip = new PzButtonPanel();
					pnlTrosak.add(pnlTip, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout jPanel1Layout1 = new GridBagLayout();
					pnlTip.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED), "Tip troška", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Tahoma", Font.BOLD, 12)));
					jPanel1Layout1.rowWeights = new double[] {0.1};
					jPanel1Layout1.rowHeights = new int[] {7};
					jPanel1Layout1.columnWeights = new double[] {0.0, 0.0, 0.0};
					jPanel1Layout1.columnWidths = new int[] {80, 80, 80};
					pnlTip.setLayout(jPanel1Layout1);
					pnlTip.setOpaque(false);
					{
						buttonGroupTip = new ButtonGroup();
						eksterni = new JRadioButton("Eksterni");
						interni = new JRadioButton("Interni");
						carina = new JRadioButton("Carina (dir.uvoz)");
						pnlTip.add(interni, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
						pnlTip.add(eksterni, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
						pnlTip.add(carina, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
						// Eksterni is the default, matching the "tip" value the constructor puts
						// into params.
						eksterni.setSelected(true);
						interni.setActionCommand(Trosak.TIP_INTERNI);
						eksterni.setActionCommand(Trosak.TIP_EKSTERNI);
						carina.setActionCommand(Trosak.TIP_CARINA);
						buttonGroupTip.add(interni);
						buttonGroupTip.add(eksterni);
						buttonGroupTip.add(carina);
						eksterni.setOpaque(false);
						interni.setOpaque(false);
						carina.setOpaque(false);
						pnlTip.setSelectionListener(getSelectionListener());
					}
				}
				{
					dobavljac = new PzNumericOnlyTextField();
					pnlTrosak.add(dobavljac, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					// Links the field to the Komitent lookup dialog. A picked supplier comes back
					// through setEntity with this field as the component.
					dobavljac.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
				}
				{
					nazivDobavljaca = new PzTextField();
					pnlTrosak.add(nazivDobavljaca, new GridBagConstraints(4, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 1, 15), 0, 0));
					nazivDobavljaca.setFocusable(false);
					nazivDobavljaca.setEditable(false);
				}
				{
					// In edit mode an unchanged invoice number is not a duplicate. Otherwise any
					// row returned by entityExistsCheck for this number and supplier marks it as
					// existing.
					brojFakture = new PzTextField() {
						@Override
						public boolean entityExists() {
							if (izmena && trosak.getOznDokumenta().equals(brojFakture.getVal())) {
								return false;
							} else if(entityExistsCheck().size()>0){
								return true;
							} else {
								return false;
							}
						}
						
					};
					pnlTrosak.add(brojFakture, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					// Invoice numbers are limited to 25 characters and set to upper case.
					brojFakture.setMaxLength(25);
					brojFakture.setVerifyInput(true);
					brojFakture.setName("dokument");
					brojFakture.setToUpperCase(true);
					brojFakture.setPKField(Trosak.class, null);
				}
				{
					saPravom = new PzDoubleField();
					pnlTrosak.add(saPravom, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					saPravom.setName("osnovica");
					saPravom.addKeyListener(new KeyListener() {
						
						@Override
						public void keyTyped(KeyEvent e) {
						}
						
						@Override
						public void keyReleased(KeyEvent e) {
						}
						
						@Override
						public void keyPressed(KeyEvent e) {
							// For a supplier whose getDomaciKomitent is not
							// 1, Enter on a zero amount opens PzDialogTrosakPomocEuro. The
							// calculation date goes in through the session as "datum", and
							// "vrednost" is reset to 0 and read back afterwards. A null result
							// leaves the field as it was. This relies on entDobavljac, which
							// setEntity and onUpdate assign; without a supplier nothing opens.
							if (e.getKeyCode()==KeyEvent.VK_ENTER && entDobavljac != null && entDobavljac.getDomaciKomitent() != 1 && saPravom.getVal().doubleValue() == 0d) {
								System.out.println("1");
								getSession().putParameter("datum", kalkulacija.getDatum());
								 getSession().putParameter("vrednost",0d);
								 showDialog(PzDialogTrosakPomocEuro.class);
								 Double vrednost = (Double)getSession().getParameter("vrednost");
								 if (vrednost!=null){
									 saPravom.setVal(vrednost);
								 }
							}
						}
					});
				}
				{
					bezPrava = new PzDoubleField();
					pnlTrosak.add(bezPrava, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					bezPrava.setName("bezPrava");
					// Same Enter-on-zero exchange helper as on saPravom, writing its result into
					// bezPrava.
					bezPrava.addKeyListener(new KeyListener() {
						
						@Override
						public void keyTyped(KeyEvent e) {
						}
						
						@Override
						public void keyReleased(KeyEvent e) {
						}
						
						@Override
						public void keyPressed(KeyEvent e) {
							if (e.getKeyCode()==KeyEvent.VK_ENTER && entDobavljac != null && entDobavljac.getDomaciKomitent() != 1 && bezPrava.getVal().doubleValue() == 0d) {
								System.out.println("1");
								getSession().putParameter("datum", kalkulacija.getDatum());
								 getSession().putParameter("vrednost",0d);
								 showDialog(PzDialogTrosakPomocEuro.class);
								 Double vrednost = (Double)getSession().getParameter("vrednost");
								 if (vrednost!=null){
									 bezPrava.setVal(vrednost);
								 }
							}
						}
					});
				}
				{
					oslPDV = new PzDoubleField();
					pnlTrosak.add(oslPDV, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					oslPDV.setName("oslobodjeno");
					// Same Enter-on-zero exchange helper as on saPravom, writing its result into
					// oslPDV.
					oslPDV.addKeyListener(new KeyListener() {
						
						@Override
						public void keyTyped(KeyEvent e) {
						}
						
						@Override
						public void keyReleased(KeyEvent e) {
						}
						
						@Override
						public void keyPressed(KeyEvent e) {
							if (e.getKeyCode()==KeyEvent.VK_ENTER && entDobavljac != null && entDobavljac.getDomaciKomitent() != 1 && oslPDV.getVal().doubleValue() == 0d) {
								System.out.println("1");
								getSession().putParameter("datum", kalkulacija.getDatum());
								 getSession().putParameter("vrednost",0d);
								 showDialog(PzDialogTrosakPomocEuro.class);
								 Double vrednost = (Double)getSession().getParameter("vrednost");
								 if (vrednost!=null){
									 oslPDV.setVal(vrednost);
								 }
							}
						}
					});
				}
				{
					datumDok = new PzDateField();
					pnlTrosak.add(datumDok, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					datumDok.setVerifyInput(true);
					datumDok.setName("datFakture");
				}
				{
					datumDPO = new PzDateField();
					pnlTrosak.add(datumDPO, new GridBagConstraints(2, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					datumDPO.setVerifyInput(true);
					datumDPO.setName("datDPO");
				}
				{
					valuta = new PzNumericOnlyTextField();
					pnlTrosak.add(valuta, new GridBagConstraints(2, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					// At most two digits, so the payment term runs from 0 to 99 days.
					valuta.setMaxLength(2);
					// Each key release recomputes datumValute from datumDok and the typed number
					// of days.
					valuta.addKeyListener(new KeyAdapter() {
						public void keyReleased(KeyEvent evt) {
							valutaKeyReleased(evt);
						}
					});
				}
				{
					datumValute = new PzDateField();
					pnlTrosak.add(datumValute, new GridBagConstraints(2, 11, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					datumValute.setVerifyInput(true);
					datumValute.setName("datValute");
				}
				{
					indDobavljac = new PzFieldIndikator();
					pnlTrosak.add(indDobavljac, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
				}
				{
					indBrojFakture = new PzFieldIndikator();
					pnlTrosak.add(indBrojFakture, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
				}
				{
					pnlTabela = new PzPanel();
					pnlTabela.setOpaque(false);
					pnlTrosak.add(pnlTabela, new GridBagConstraints(4, 3, 2, 12, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					{
						jScrollPane1 = new JScrollPane();
						pnlTabela.add(jScrollPane1);
						{
							// Tax rows are Taksakalkulacija entities, added and edited through
							// PzDialogPorezTroskovi.
							pzTablePorez = new PzTablePorez(Taksakalkulacija.class, PzDialogPorezTroskovi.class, true);
							jScrollPane1.setViewportView(pzTablePorez);
							pzTablePorez.init();
						}
					}
				}
				{
					btnOK = new PzButton();
					pnlTrosak.add(btnOK, new GridBagConstraints(2, 12, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 0, 0, 0), 0, 0));
					btnOK.setText("Unesi");
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
					btnOK.addActionListener(this);
					btnOK.setShortcut("ctrl+w");
					// Starts as "insert". onUpdate switches it to "update", and actionPerformed
					// picks its branch from this command.
					btnOK.setActionCommand("insert");
				}
				{
					// The choice values are what setPdv stores and what onUpdate matches. Their
					// order fixes the indexes 0, 1 and 2 that actionPerformed and the type
					// listener test, so values and order must change together.
					grpPdv = new PzRadioGroup(new PzChoice[] {new PzChoice("Sa pravom na odbitak", "SA_PRAVOM"),
						new PzChoice("Bez prava na odbitak", "BEZ_PRAVA"), new PzChoice("Oslobođeno PDV-a", "OSLOBODJENO")});
					grpPdv.addRadioGroupListener(getRadioGroupListener());
					grpPdv.setSelectedIndex(0);
					grpPdv.setLayoutAxis(BoxLayout.Y_AXIS);
					grpPdv.setOpaque(false);
					pnlTrosak.add(grpPdv, new GridBagConstraints(2, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					grpPdv.setBorder(BorderFactory.createTitledBorder("PDV"));
				}
			}
			pnlTrosak.setName("pnlTrosak");
			// Ties the supplier and invoice fields to the state indicators placed beside them.
			dobavljac.setStateIndikator(indDobavljac);
			brojFakture.setStateIndikator(indBrojFakture);
			pnlTrosak.setFocusTraversalPolicyProvider(true);
			// Focus order for external costs. The type listener swaps in shorter orders for
			// internal and customs costs.
			pnlTrosak.setFocusTraversalPolicy(
					new ArrayFocusTraversalPolicy(
							new Component[]{
									pnlTip,
									dobavljac,
									brojFakture,
									saPravom,
									bezPrava,
									oslPDV,
									datumDok,
									datumDPO,
									valuta,
									datumValute,
									btnOK,
									pzTablePorez
									}
							)
					);
			setRestorable(false);
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each accepted choice opens one amount field, closes the other two and zeroes them. This way
	 * the total in actionPerformed picks up only the active amount.
	 */
	private PzRadioGroupListener getRadioGroupListener() {
		return 
		new PzRadioGroupListener(){
			@Override
			public void selectionChanged(PzRadioGroupEvent evt) {
				// Deselect events are ignored, so each change is handled once, for the new choice.
				if(evt.getStateChange()!=ItemEvent.SELECTED){
					return;
				}
				if (((PzChoice)evt.getValue()).getValue().equals("SA_PRAVOM")) {
					saPravom.setEnabled(true);
					bezPrava.setEnabled(false);
					bezPrava.setVal(0);
					oslPDV.setEnabled(false);
					oslPDV.setVal(0);
					pzTablePorez.setEnabled(true);
				} else if (((PzChoice)evt.getValue()).getValue().equals("BEZ_PRAVA")) {
					saPravom.setEnabled(false);
					saPravom.setVal(0);
					bezPrava.setEnabled(true);
					oslPDV.setEnabled(false);
					oslPDV.setVal(0);
					pzTablePorez.setEnabled(true);
				} else if (((PzChoice)evt.getValue()).getValue().equals("OSLOBODJENO")) {
					// An edited cost that still has tax rows cannot become exempt, and the choice
					// falls back to index 0, "SA_PRAVOM". The check reads the stored rows of
					// trosak, so while inserting (trosak null) it never blocks.
					if (trosak!=null && trosak.getTaksakalkulacijas()!=null && trosak.getTaksakalkulacijas().size() > 0){
						PzSwingUtility.showErrorMessage(Dodavanje.this, "Da biste izabrali ovu opciju morate prethodno ukloniti PDV sa dokumenta.");
						grpPdv.setSelectedIndex(0);
					} else {
						saPravom.setEnabled(false);
						saPravom.setVal(0);
						bezPrava.setEnabled(false);
						bezPrava.setVal(0);
						oslPDV.setEnabled(true);
						// Exempt costs take no tax rows from the table.
						pzTablePorez.setEnabled(false);
					}
				}
			}
		};
	}

	/**
	 * Handles btnOK. The whole pnlTrosak form must pass validateForm first, and then the action
	 * command picks insert or update. Any exception goes to PzMysqlExceptionHandler and skips
	 * dispose, so the dialog stays open.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			String actionCommand = ((PzButton)e.getSource()).getActionCommand();
			if (!pnlTrosak.validateForm(true)) {
				return;
			}
			if (actionCommand.equals("insert")) {
				// Builds a new cost. Its document date and invoice date both come from datumDok.
				Trosak t = new Trosak();
				t.setPodTip(pnlTip.getSelectedButtonActionCommand());
				t.setPoruka("");
				t.setTip(TipDokumentConfig.get().TROSAK);
				t.setOsnovica(saPravom.getBigDecimal());
				t.setBezPrava(bezPrava.getBigDecimal());
				t.setOslobodjeno(oslPDV.getBigDecimal());
				t.setOznDokumenta(brojFakture.getVal());
				t.setDatum(datumDok.getVal());
				t.setDatFakture(datumDok.getVal());
				t.setDatDPO(datumDPO.getVal());
				t.setDatValute(datumValute.getVal());
				t.setIznos(saPravom.getBigDecimal().add(bezPrava.getBigDecimal()).add(oslPDV.getBigDecimal()));
				t.setKurs(kalkulacija.getKurs());
				if (t.getTaksakalkulacijas() == null) {
					t.setTaksakalkulacijas(new Vector<Taksakalkulacija>());
				}
		        // Copies the table's rows, gives each the new cost as owner and an id built from
		        // its tariff group code and idDok, using 0 while the cost still has no id, and
		        // adds it to the cost.
		        IndirectList lista = new IndirectList();
		        lista.addAll(pzTablePorez.getPorezi());
		        for (int i = 0; i < lista.size(); i++) {
					tros = (Taksakalkulacija)lista.elementAt(i);
					tros.setKalkulacija(t);
					tros.setId(tros.getTarifnagrupa().getOznTarGr(), t.getIdDok() == null ? 0 : t.getIdDok(), PzTaksaDokument.TIP_ULAZ); // the id comes when the cost is saved
					t.getTaksakalkulacijas().add(tros);
					// Tax amounts count toward the total only under "SA_PRAVOM" (index 0). For
					// example, a base of 1000 with one row of 200 gives 1200, while under
					// "BEZ_PRAVA" the total stays 1000.
					if(grpPdv.getSelectedIndex() == 0)
						t.setIznos(t.getIznos().add(tros.getIznos()));
				}
				// These checks run after the rows are gathered. An internal cost may not carry tax
				// rows, and an external one must have some unless it is exempt (index 2). Customs
				// costs have neither rule.
				if(interni.isSelected() && t.getTaksakalkulacijas().size() > 0){
					PzSwingUtility.showErrorMessage(this, "Interni trosak ne moze imati PDV.");
					return;
				}
				if(eksterni.isSelected() && (grpPdv.getSelectedIndex()!=2) && t.getTaksakalkulacijas().size() == 0){
					PzSwingUtility.showErrorMessage(this, "Morate uneti PDV");
					return;
				}
				// The supplier is looked up by its code only while the field is enabled, which the
				// type listener allows only for external costs.
				if(dobavljac.isEnabled()){
	            	t.setKomitent(PzEntityManager.find(Komitent.class, dobavljac.getVal()));
	             }
				if (kalkulacija.getTrosaks() == null){
					kalkulacija.setTrosaks(new Vector<Trosak>());
				}
				// Links the cost to the calculation in both directions before saving; the
				// calculation's list is created first if it has none.
				kalkulacija.getTrosaks().add(t);
				t.setKalkulacija(kalkulacija);
				t.setPdv((String)((PzChoice) grpPdv.getSelectedValue()).getValue());
				// Saves the new cost, then reloads the session table and closes the dialog.
				PzDokumentManager.getInstance().snimiDokument(t,true,null);
				table.refreshData();
				dispose();
			} else if (actionCommand.equals("update")) {
				// Same type rules as insert, but the internal check reads the cost's stored rows
				// while the external check reads the table's rows.
				if(interni.isSelected() && trosak.getTaksakalkulacijas().size() > 0){
					PzSwingUtility.showErrorMessage(this, "Interni trosak ne moze imati PDV.");
					return;
				}
				if(eksterni.isSelected() && (grpPdv.getSelectedIndex()!=2) && pzTablePorez.getPorezi().size() == 0){
					PzSwingUtility.showErrorMessage(this, "Morate uneti PDV");
					return;
				}
				trosak.setPodTip(pnlTip.getSelectedButtonActionCommand());
				// Internal and customs costs have the supplier field disabled, so their supplier
				// is cleared.
				if(dobavljac.isEnabled()){
	            	trosak.setKomitent(PzEntityManager.find(Komitent.class, dobavljac.getVal()));
	            } else {
	            	trosak.setKomitent(null);
	            }
				if (trosak.getTaksakalkulacijas() == null) {
					trosak.setTaksakalkulacijas(new IndirectList());
				}
				// Each row taken from the table gets an id from its tariff group, the cost's idDok
				// and TIP_ULAZ. The total is recomputed from the three amounts plus, under
				// "SA_PRAVOM", each row's amount.
				IndirectList pomocna = new IndirectList();
		        IndirectList lista = new IndirectList();
		        lista.addAll(pzTablePorez.getPorezi());
		        trosak.getTaksakalkulacijas().clear();
				trosak.setIznos(saPravom.getBigDecimal().add(bezPrava.getBigDecimal()).add(oslPDV.getBigDecimal()));
		        for (int i = 0; i < lista.size(); i++) {
					trosakUpdate = (Taksakalkulacija)lista.elementAt(i);
					trosakUpdate.setId(trosakUpdate.getTarifnagrupa().getOznTarGr(), trosak.getIdDok(), PzTaksaDokument.TIP_ULAZ);
					pomocna.add(trosakUpdate);
					if(grpPdv.getSelectedIndex() == 0)
						trosak.setIznos(trosak.getIznos().add(trosakUpdate.getIznos()));
				}
		        trosak.getTaksakalkulacijas().clear();
		        trosak.setTaksakalkulacijas(pomocna);
				trosak.setOznDokumenta(brojFakture.getVal());
				trosak.setTaksakalkulacijas(pzTablePorez.getPorezi());
				trosak.setOsnovica(saPravom.getBigDecimal());
				trosak.setBezPrava(bezPrava.getBigDecimal());
				trosak.setOslobodjeno(oslPDV.getBigDecimal());
				trosak.setDatum(datumDok.getVal());
				trosak.setDatFakture(datumDok.getVal());
				trosak.setDatDPO(datumDPO.getVal());
				trosak.setDatValute(datumValute.getVal());
				trosak.setKurs(kalkulacija.getKurs());
				trosak.setPdv((String)((PzChoice) grpPdv.getSelectedValue()).getValue());
				// For an archived calculation the edited cost is only handed back to the table
				// through updateSelectedEntity, with no snimiDokument call. Otherwise adjust runs
				// before the save and the table reloads.
				if (kalkulacija.getArhiviran()==1){
					table.updateSelectedEntity(trosak, false);
				} else {
					trosak.adjust();
					PzDokumentManager.getInstance().snimiDokument(trosak,true,null);
					table.refreshData();
				}
				dispose();
			}
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}
	
	/**
	 * Instance for a GUI builder, made through the constructor below.
	 */
	public static Object getGUIBuilderInstance(){
		return new Dodavanje(Boolean.FALSE);
	}
	
	/**
	 * Empty body, so none of the session reads or widget setup of the dialog constructor happen
	 * here.
	 */
	public Dodavanje(Boolean initGUI){
		
	}

	/**
	 * Insert mode opens with only saPravom active, matching PDV index 0, and points btnOK at the
	 * insert branch.
	 */
	@Override
	protected void onInsert() {
		bezPrava.setEnabled(false);
		oslPDV.setEnabled(false);
		btnOK.setActionCommand("insert");
	}

	/**
	 * Loads the cost selected in the session table into the form. The type buttons are locked, so
	 * an edit keeps the cost type.
	 */
	@Override
	protected void onUpdate() {
		interni.setEnabled(false);
		eksterni.setEnabled(false);
		carina.setEnabled(false);
		izmena = true;
		trosak = (Trosak)((PzTable)getSession().getParameter("table_trosak")).getSelectedEntity();
		PzSwingUtility.setSelectedValue(trosak.getPodTip(), pnlTip.getButtonGroup());
		brojFakture.setVal(trosak.getOznDokumenta());
		// The PDV choice is set before the amounts are loaded, because its listener zeroes the
		// closed amount fields; loading the amounts first would wipe the stored values.
		if(trosak.getPdv().equals("SA_PRAVOM")){
			grpPdv.setSelectedIndex(0);
		} else if(trosak.getPdv().equals("BEZ_PRAVA")){
			grpPdv.setSelectedIndex(1);
		} else if(trosak.getPdv().equals("OSLOBODJENO")){
			grpPdv.setSelectedIndex(2);
		}
		saPravom.setVal(trosak.getOsnovica());
		bezPrava.setVal(trosak.getBezPrava());
		oslPDV.setVal(trosak.getOslobodjeno());
		datumDok.setVal(trosak.getDatFakture());
		datumDPO.setVal(trosak.getDatDPO());
		datumValute.setVal(trosak.getDatValute());
		valuta.setVal(PzDateUtility.subtract(trosak.getDatValute(), trosak.getDatFakture()));
		dobavljac.setVal((trosak.getKomitent()!=null)?trosak.getKomitent().getSfrKomitent():null);
		// Setting the supplier here lets the Enter helper on the amount fields work while editing.
		entDobavljac = trosak.getKomitent();
		// The loaded supplier is marked valid without a new lookup.
		indDobavljac.setState(PzFieldIndikator.STATE_VALID);
		nazivDobavljaca.setVal((trosak.getKomitent()!=null)?trosak.getKomitent().getNaziv():null);
		pzTablePorez.setPorezi(trosak.getTaksakalkulacijas(), false);
		// Deferred to the event queue, so focus lands on the button matching the cost type and the
		// field states are refreshed after the current setup finishes.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (trosak.getPodTip().equals(Trosak.TIP_INTERNI)) {
					setFirstComponentInFocus(interni);
				} else if (trosak.getPodTip().equals(Trosak.TIP_CARINA)) {
					setFirstComponentInFocus(carina);
				} else {
					setFirstComponentInFocus(eksterni);
				}
				pnlTrosak.updateAllFieldsState();
			}
		});
		btnOK.setActionCommand("update");
	}

	/**
	 * Receives entities chosen in lookup dialogs. Null is ignored and only the supplier field is
	 * handled: the Komitent is stored, its code and name are shown and it is added to params.
	 */
	@Override
	public void setEntity(PzEntity entity, Component component) {
		if (entity==null){
			return;
		}
		if (component == dobavljac) {
			entDobavljac = (Komitent)entity;
			dobavljac.setVal(entDobavljac.getSfrKomitent());
			nazivDobavljaca.setVal(entDobavljac.getNaziv());
			params.put("trosak_komitent", entity);
		}
	}

	/**
	 * Title and icon for insert mode.
	 */
	@Override
	protected void setHeaderOnInsert() {
		setHeaderTitle("Unos troškova");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/money_envelope_new.png")));
	}

	/**
	 * Title and icon for edit mode.
	 */
	@Override
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Ispravka troškova");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/money_envelope_edit.png")));
	}
	
	
	/**
	 * Reconfigures the form whenever the cost type changes and records the type in params under
	 * "tip", the map given to the tax table.
	 */
	private PzButtonPanelSelectionListener getSelectionListener(){
		return new PzButtonPanelSelectionListener() {
			@Override
			public void buttonSelected(AbstractButton b) {
				// Internal cost: no supplier, DPO date, term, value date, tax table or PDV choice,
				// and only saPravom stays open, relabelled as the document amount. The supplier is
				// cleared and marked invalid, and focus moves through the four remaining fields.
				if(b.getActionCommand().equals(Trosak.TIP_INTERNI)){
					dobavljac.setEnabled(false);
					indDobavljac.setEnabled(false);
					bezPrava.setEnabled(false);
					oslPDV.setEnabled(false);
					saPravom.setEnabled(true);
					datumDPO.setEnabled(false);
					valuta.setEnabled(false);
					datumValute.setEnabled(false);
					jLabel3.setText("Iznos dokumenta");
					pnlTabela.setEnabled(false);
					pzTablePorez.setEnabled(false);
					params.put("tip", Trosak.TIP_INTERNI);
					dobavljac.setText("");
					nazivDobavljaca.setText("");
					pnlTrosak.setFocusTraversalPolicy(
								new ArrayFocusTraversalPolicy(
										new Component[]{
												brojFakture,
												saPravom,
												datumDok,
												btnOK
												}
										)
								);
					indDobavljac.setState(PzFieldIndikator.STATE_INVALID);
					dobavljac.setState(PzFieldIndikator.STATE_INVALID);
					grpPdv.setEnabled(false);
					
				} else if(b.getActionCommand().equals(Trosak.TIP_EKSTERNI)){
					// External cost: the supplier and the dates reopen, and the amount fields
					// follow the current PDV index, 0 for saPravom, 1 for bezPrava and 2 for
					// oslPDV.
					dobavljac.setEnabled(true);
					indDobavljac.setState(PzFieldIndikator.STATE_INVALID);
					dobavljac.setState(PzFieldIndikator.STATE_INVALID);
					indDobavljac.setEnabled(true);
					datumDPO.setEnabled(true);
					valuta.setEnabled(true);
					datumValute.setEnabled(true);
					jLabel3.setText("Sa pravom (osnovica)");
					pnlTabela.setEnabled(true);
					pzTablePorez.setEnabled(true);
					if(grpPdv.getSelectedIndex()==0){
						saPravom.setEnabled(true);
						bezPrava.setEnabled(false);
						oslPDV.setEnabled(false);
					} else if(grpPdv.getSelectedIndex()==1){
						bezPrava.setEnabled(true);
						saPravom.setEnabled(false);
						oslPDV.setEnabled(false);
					} else if(grpPdv.getSelectedIndex()==2){
						oslPDV.setEnabled(true);
						saPravom.setEnabled(false);
						bezPrava.setEnabled(false);
					}
					params.put("tip", Trosak.TIP_EKSTERNI);
					pnlTrosak.setFocusTraversalPolicy(
							new ArrayFocusTraversalPolicy(
									new Component[]{
											dobavljac,
											brojFakture,
											saPravom,
											bezPrava,
											oslPDV,
											datumDok,
											datumDPO,
											valuta,
											datumValute,
											btnOK,
											pzTablePorez
											}
									)
							);
					// When editing a cost that has a supplier whose code is still shown, the
					// indicator just set invalid is restored to valid on a later event-queue pass.
					if(trosak!=null && trosak.getKomitent()!=null && dobavljac.getText().length()>0){
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								indDobavljac.setState(PzFieldIndikator.STATE_VALID);
							}
						});
					}
					grpPdv.setEnabled(true);
				} else if(b.getActionCommand().equals(Trosak.TIP_CARINA)){
					// Customs cost: the supplier is cleared and disabled and the dates and tax
					// table reopen. The amount fields keep whatever state the PDV choice left them
					// in.
					indDobavljac.setState(PzFieldIndikator.STATE_INVALID);
					dobavljac.setEnabled(false);
					indDobavljac.setEnabled(false);
					datumDPO.setEnabled(true);
					valuta.setEnabled(true);
					datumValute.setEnabled(true);
					jLabel3.setText("Sa pravom");
					pnlTabela.setEnabled(true);
					pzTablePorez.setEnabled(true);
					params.put("tip", Trosak.TIP_CARINA);
					dobavljac.setText("");
					nazivDobavljaca.setText("");
					grpPdv.setEnabled(true);
					pnlTrosak.setFocusTraversalPolicy(
							new ArrayFocusTraversalPolicy(
									new Component[]{
											brojFakture,
											saPravom,
											bezPrava,
											oslPDV,
											datumDok,
											datumDPO,
											valuta,
											datumValute,
											btnOK,
											pzTablePorez
											}
									)
							);
				}
			}
		};
	}
	
	/**
	 * Looks for a Kalkulacija row with the same invoice number and supplier code, skipping rows
	 * whose arhiviran is -1. A fresh EntityManager is cleared and closed before returning, and the
	 * cast needs the result list to be a Vector.
	 */
	private Vector entityExistsCheck() {
		Vector<Trosak> result = null;
		EntityManager em = PzEntityManager.getEm();
		Query q = em.createQuery("SELECT t FROM Kalkulacija t WHERE t.oznDokumenta=:brDok AND " +
				"t.komitent.sfrKomitent=:sfrKom and t.arhiviran != -1")
				.setParameter("brDok", brojFakture.getVal())
				.setParameter("sfrKom", dobavljac.getVal());
		result = (Vector)q.getResultList();
		em.clear();
		em.close();
		return result;
	}

	/**
	 * Runs on every key release, so the value date follows partial input: typing 3 and then 0
	 * first adds 3 days and then 30 days to the invoice date.
	 */
	private void valutaKeyReleased(KeyEvent evt) {
		datumValute.setVal(PzDateUtility.add(datumDok.getVal(), valuta.getIntVal()));
	}
}
