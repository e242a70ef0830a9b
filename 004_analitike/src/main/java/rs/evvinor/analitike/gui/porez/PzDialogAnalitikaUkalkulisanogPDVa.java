/*
 * Shows a table of rows from one native query, filtered by an optional work unit and an optional
 * date range, and shows totals of four money columns in fields above it. initGUI builds the window
 * and runs the first load. After that, each refresh, filter change or edit calls fillInTheInfo,
 * which rebuilds the SQL, opens a scrollable EclipseLink cursor and gives it to a new table model.
 * refreshSum then adds up the rows. The fields cursor and em hold the open result between loads
 * and must stay open while the table reads from them. They are closed before each new query and
 * when the window closes. Add, edit and delete hand a PodaciAnalitike to DodajAnalitiku and reload
 * afterwards, and the toolbar can also print a Jasper report or show an archived document.
 */
package rs.evvinor.analitike.gui.porez;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.porez.analitikaUkalkulisanogPDVa.DodajAnalitiku;
import rs.evvinor.analitike.gui.porez.analitikaUkalkulisanogPDVa.PodaciAnalitike;
import rs.evvinor.analitike.gui.porez.analitikaUkalkulisanogPDVa.PzTableModelAnalitikaUKP;
import rs.evvinor.analitike.gui.porez.core.Porez;
import rs.evvinor.core.RuleKepu;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzCheckbox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * A dialog built on PzDialog. It registers itself as the ActionListener of every button and
 * checkbox, so all clicks are routed through actionPerformed, which checks the event source.
 */
public class PzDialogAnalitikaUkalkulisanogPDVa extends PzDialog {
	
	private PzPanel plDugmici;
	private PzToolBarIcon btnBrisanje;
	private PzToolBarIcon btnIzmena;
	private PzToolBarIcon btnDodaj;
	private JToolBar toolbar;
	private PzDoubleField dblVisaOsn;
	private JLabel jLabel1;
	private JLabel lblNizaPdv;
	private JLabel lblvisaPdv;
	private JLabel lblVisaOsnovica;
	private PzPanel pzPanel;
	private PzCheckbox chkRadnaJedinica;
	private PzCheckbox chkDatum;
	private JLabel lblRadnaJedinica;
	private JLabel lblOd;
	private PzDateField pzdtfldA;
	private JLabel lblDo;
	private PzDateField pzDateField;
	private PzNumericOnlyTextField nfRJ;
	/**
	 * The unit set by loadRadnaJedinica. It narrows the query only while chkRadnaJedinica is
	 * ticked, but it is added to the report data whenever it is non-null, even with the box
	 * unticked.
	 */
	private Radnajedinica radnaJedinica;
	private JLabel lblNazivRadneJedinice;
	/**
	 * The open result of the last query. The table model reads rows from it, so it has to stay
	 * open as long as the table is shown.
	 */
	private ScrollableCursor cursor;
	/**
	 * The entity manager that created cursor. It is kept open together with the cursor and closed
	 * on the next load or on window close.
	 */
	private EntityManager em;
	private List<Radnajedinica> radnejedinice;
	private JScrollPane scrollPane;
	private PzTable  pzTable;
	private PzToolBarIcon btnOsvezi;
	private PzToolBarIcon btnStampaj;
	private PzDoubleField dblVisaPdv;
	private PzDoubleField dblNizaOsn;
	private PzDoubleField dblNizaPdv;
	private PzToolBarIcon btnPrikaziDokument;

	/**
	 * Opens the dialog on the Swing event thread, with a bare JFrame as its owner.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogAnalitikaUkalkulisanogPDVa inst = new PzDialogAnalitikaUkalkulisanogPDVa(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * The whole layout is built and the first query is run in the constructor, so a new dialog
	 * already shows data when it first appears.
	 */
	public PzDialogAnalitikaUkalkulisanogPDVa(JFrame frame) {
		super(frame);
		initGUI();		
	}
	
	/**
	 * Any exception during building or the first load is only printed. The dialog can then open
	 * half-built or with an empty table.
	 */
	private void initGUI() {
		try {
			setTitle("Analitika ukalkulisanog PDV-a");
			GridBagLayout thisLayout = new GridBagLayout();
			thisLayout.columnWidths = new int[] {926, 0};
			// The content pane has three rows: toolbar, filter panel and table. Only the third row
			// has weight 1.0, so when the dialog is resized, all extra height goes to the table.
			thisLayout.rowHeights = new int[] {93, 90, 384, 0};
			thisLayout.columnWeights = new double[] {1.0, Double.MIN_VALUE};
			thisLayout.rowWeights = new double[] {0.0, 0.0, 1.0, Double.MIN_VALUE};
			getContentPane().setLayout(thisLayout);
				{
					plDugmici = new PzPanel();
					GridBagConstraints gbc_plDugmici = new GridBagConstraints();
					gbc_plDugmici.anchor = GridBagConstraints.NORTH;
					gbc_plDugmici.fill = GridBagConstraints.HORIZONTAL;
					gbc_plDugmici.insets = new Insets(0, 0, 5, 0);
					gbc_plDugmici.gridx = 0;
					gbc_plDugmici.gridy = 0;
					getContentPane().add(plDugmici, gbc_plDugmici);
					GridBagLayout plDugmiciLayout = new GridBagLayout();
					plDugmiciLayout.rowWeights = new double[] {0.1};
					plDugmiciLayout.rowHeights = new int[] {7};
					plDugmiciLayout.columnWeights = new double[] {0.1};
					plDugmiciLayout.columnWidths = new int[] {7};
					plDugmici.setLayout(plDugmiciLayout);
					{
						toolbar = new JToolBar();
						plDugmici.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						FlowLayout toolbarLayout = new FlowLayout();
						toolbarLayout.setAlignment(FlowLayout.LEFT);
						toolbarLayout.setHgap(10);
						toolbar.setLayout(toolbarLayout);
							{
								btnOsvezi = new PzToolBarIcon();
								toolbar.add(btnOsvezi);
				                // The button text holds the caption and the shortcut hint,
				                // separated by a bar. The real key binding is set on the next
				                // line.
				                btnOsvezi.setText("Osve\u017ei|(ctrl+r)");
				                btnOsvezi.setShortcut("CTRL+R");
				                btnOsvezi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/refresh_1.png")));
				                // Each toolbar button is handled in actionPerformed by comparing
				                // the event source against this field.
				                btnOsvezi.addActionListener(this);
							}
							{
				                btnPrikaziDokument = new PzToolBarIcon();
				                toolbar.add(btnPrikaziDokument);
				                btnPrikaziDokument.setText("Prikaz dokumenta|(f2)");
				                btnPrikaziDokument.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
				                btnPrikaziDokument.addActionListener(this);
				                btnPrikaziDokument.setShortcut("f2");
							}
							{
								btnDodaj = new PzToolBarIcon();
								toolbar.add(btnDodaj);
				                btnDodaj.setText("Dodaj|(Ins)");
				                btnDodaj.setShortcut("INSERT");
				                btnDodaj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_add.png")));
				                btnDodaj.addActionListener(this);
							}
							{
								btnIzmena = new PzToolBarIcon();
								toolbar.add(btnIzmena);
				                btnIzmena.setText("Izmena |(F3)");
				                btnIzmena.setShortcut("F3");
				                btnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_edit.png")));
				                btnIzmena.addActionListener(this);
							}
							{
								btnBrisanje = new PzToolBarIcon();
								toolbar.add(btnBrisanje);
				                btnBrisanje.setText("Brisanje |(Del)");
				                btnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_delete.png")));
				                btnBrisanje.setShortcut("DELETE");
				                btnBrisanje.addActionListener(this);
							}
							{
								btnStampaj = new PzToolBarIcon();
								toolbar.add(btnStampaj);
				                btnStampaj.setText("\u0160tampaj|(alt+s)");
				                btnStampaj.setShortcut("ALT+S");
				                btnStampaj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_view.png")));
				                btnStampaj.addActionListener(this);
							}
					}
				}
				{
					pzPanel = new PzPanel();
					GridBagConstraints gbc_pzPanel = new GridBagConstraints();
					gbc_pzPanel.fill = GridBagConstraints.BOTH;
					gbc_pzPanel.insets = new Insets(0, 0, 5, 0);
					gbc_pzPanel.gridx = 0;
					gbc_pzPanel.gridy = 1;
					getContentPane().add(pzPanel, gbc_pzPanel);
					GridBagLayout gbl_pzPanel = new GridBagLayout();
					// Columns 7 and 9 hold the four total fields and are the only ones with
					// weight, so they take any extra width of the panel.
					gbl_pzPanel.columnWidths = new int[] {37, 30, 90, 32, 144, 7, 49, 20, 48, 20, 7, 0};
					gbl_pzPanel.rowHeights = new int[] {0, 32, 0};
					gbl_pzPanel.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0, 0.1, 0.0, Double.MIN_VALUE};
					gbl_pzPanel.rowWeights = new double[] {0.0, 0.0, Double.MIN_VALUE};
					pzPanel.setLayout(gbl_pzPanel);
					{
						chkRadnaJedinica = new PzCheckbox();
						GridBagConstraints gbc_chkRadnaJedinica = new GridBagConstraints();
						gbc_chkRadnaJedinica.insets = new Insets(0, 0, 5, 5);
						gbc_chkRadnaJedinica.gridx = 0;
						gbc_chkRadnaJedinica.gridy = 0;
						pzPanel.add(chkRadnaJedinica, gbc_chkRadnaJedinica);
						// Ticking or unticking this box only enables or disables the unit controls
						// through selectRadnaJedinica. The table is not reloaded until the next
						// refresh or unit lookup.
						chkRadnaJedinica.addActionListener(this);
					}
					{
						lblRadnaJedinica = new JLabel("Radna jedinica:");
						GridBagConstraints gbc_lblRadnaJedinica = new GridBagConstraints();
						gbc_lblRadnaJedinica.anchor = GridBagConstraints.EAST;
						gbc_lblRadnaJedinica.insets = new Insets(0, 0, 5, 5);
						gbc_lblRadnaJedinica.gridx = 1;
						gbc_lblRadnaJedinica.gridy = 0;
						pzPanel.add(lblRadnaJedinica, gbc_lblRadnaJedinica);
					}
					{
						lblNazivRadneJedinice = new JLabel();
						lblNazivRadneJedinice.setBackground(new Color(172,234,175));
						lblNazivRadneJedinice.setOpaque(true);
						lblNazivRadneJedinice.setBorder(new LineBorder(new Color(0,0,0), 1, false));
						GridBagConstraints gbc_lblNazivRadneJedinice = new GridBagConstraints();
						gbc_lblNazivRadneJedinice.gridwidth = 3;
						gbc_lblNazivRadneJedinice.anchor = GridBagConstraints.EAST;
						gbc_lblNazivRadneJedinice.insets = new Insets(0, 0, 5, 5);
						gbc_lblNazivRadneJedinice.gridx = 3;
						gbc_lblNazivRadneJedinice.gridy = 0;
						pzPanel.add(lblNazivRadneJedinice, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 5, 1, 5), 0, 0));
						lblNazivRadneJedinice.setName("lblNazivRadneJedinice");
					}
					{
						// A numeric-only field for the unit code. Its value is read as text in
						// loadRadnaJedinica and used as the oznRj part of the key.
						nfRJ = new PzNumericOnlyTextField();
						GridBagConstraints gbc_nfRJ = new GridBagConstraints();
						gbc_nfRJ.anchor = GridBagConstraints.EAST;
						gbc_nfRJ.insets = new Insets(0, 0, 5, 5);
						gbc_nfRJ.gridx = 2;
						gbc_nfRJ.gridy = 0;
						pzPanel.add(nfRJ, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
						nfRJ.setFont(new Font("Tahoma",Font.PLAIN,14));
						nfRJ.setPreferredSize(new Dimension(68, 24));
						// Enter in the field looks up the entered unit, or opens the picker when empty
						nfRJ.addKeyListener(new KeyListener() {
							
							@Override
							public void keyTyped(KeyEvent e) {
							}
							
							@Override
							public void keyReleased(KeyEvent e) {
							}
							
							@Override
							public void keyPressed(KeyEvent e) {
								if(e.getKeyCode() == KeyEvent.VK_ENTER){
									loadRadnaJedinica();
								}
								
							}
						});
					}
				{
					chkDatum = new PzCheckbox();
					GridBagConstraints gbc_chkDatum = new GridBagConstraints();
					gbc_chkDatum.insets = new Insets(0, 0, 0, 5);
					gbc_chkDatum.gridx = 0;
					gbc_chkDatum.gridy = 1;
					pzPanel.add(chkDatum, gbc_chkDatum);
					// Like the unit checkbox, this only changes which date fields are enabled. The
					// new date range is used only when fillInTheInfo runs next.
					chkDatum.addActionListener(this);
				}
				{
					lblOd = new JLabel("od:");
					GridBagConstraints gbc_lblOd = new GridBagConstraints();
					gbc_lblOd.anchor = GridBagConstraints.EAST;
					gbc_lblOd.insets = new Insets(0, 0, 0, 5);
					gbc_lblOd.gridx = 1;
					gbc_lblOd.gridy = 1;
					pzPanel.add(lblOd, gbc_lblOd);
				}
				{
					pzdtfldA = new PzDateField();
					// The start date defaults to the first day of the current year. That is the
					// same value fillInTheInfo uses when the date filter is off.
					pzdtfldA.setVal(PzDateUtility.getFirstDayOfCurrentYear());
					GridBagConstraints gbc_pzdtfldA = new GridBagConstraints();
					gbc_pzdtfldA.insets = new Insets(0, 0, 0, 5);
					gbc_pzdtfldA.fill = GridBagConstraints.HORIZONTAL;
					gbc_pzdtfldA.gridx = 2;
					gbc_pzdtfldA.gridy = 1;
					pzPanel.add(pzdtfldA, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
				}
				{
					lblDo = new JLabel("do:");
					GridBagConstraints gbc_lblDo = new GridBagConstraints();
					gbc_lblDo.anchor = GridBagConstraints.EAST;
					gbc_lblDo.insets = new Insets(0, 0, 0, 5);
					gbc_lblDo.gridx = 3;
					gbc_lblDo.gridy = 1;
					pzPanel.add(lblDo, gbc_lblDo);
				}
				{
					// No value is set for the end date here. If the date filter is ticked and this
					// field is left empty, getVal supplies whatever it returns for an empty field.
					pzDateField = new PzDateField();
					GridBagConstraints gbc_pzDateField = new GridBagConstraints();
					gbc_pzDateField.insets = new Insets(0, 0, 0, 5);
					gbc_pzDateField.fill = GridBagConstraints.HORIZONTAL;
					gbc_pzDateField.gridx = 4;
					gbc_pzDateField.gridy = 1;
					pzPanel.add(pzDateField, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
				}
				{
					// These labels get no text in code. Their text and any other properties come
					// from the resource map in injectComponents, which matches components by the
					// names set with setName.
					lblVisaOsnovica = new JLabel();
					pzPanel.add(lblVisaOsnovica, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
					lblVisaOsnovica.setName("lblVisaOsnovica");
				}
				{
					lblvisaPdv = new JLabel();
					pzPanel.add(lblvisaPdv, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
					lblvisaPdv.setName("lblvisaPdv");
				}
				{
					lblNizaPdv = new JLabel();
					pzPanel.add(lblNizaPdv, new GridBagConstraints(8, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
					lblNizaPdv.setName("lblNizaPdv");
				}
				{
					jLabel1 = new JLabel();
					pzPanel.add(jLabel1, new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
					jLabel1.setName("jLabel1");
				}
				{
					dblVisaOsn = new PzDoubleField();
					pzPanel.add(dblVisaOsn, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
					dblVisaOsn.setBorder(new LineBorder(new Color(0,0,0),1,false));
					dblVisaOsn.setName("dblVisaOsn");
				}
				{
					dblVisaPdv = new PzDoubleField();
					pzPanel.add(dblVisaPdv, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
					dblVisaPdv.setBorder(new LineBorder(new Color(0,0,0),1,false));
					// The resource map finds this field under the name pzDoubleField1, not under
					// its field name. Renaming it here would break that match.
					dblVisaPdv.setName("pzDoubleField1");
				}
				{
					dblNizaOsn = new PzDoubleField();
					pzPanel.add(dblNizaOsn, new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
					dblNizaOsn.setBorder(new LineBorder(new Color(0,0,0),1,false));
					dblNizaOsn.setName("dblNizaOsnovica");
				}
				{
					dblNizaPdv = new PzDoubleField();
					pzPanel.add(dblNizaPdv, new GridBagConstraints(9, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
					dblNizaPdv.setBorder(new LineBorder(new Color(0,0,0),1,false));
					dblNizaPdv.setName("dblNizaPdv");
				}

			}
			{
				scrollPane = new JScrollPane();
				GridBagConstraints gbc_scrollPane = new GridBagConstraints();
				gbc_scrollPane.fill = GridBagConstraints.BOTH;
				gbc_scrollPane.gridx = 0;
				gbc_scrollPane.gridy = 2;
				getContentPane().add(scrollPane, gbc_scrollPane);
				{
					pzTable = new PzTable();
					scrollPane.setViewportView(pzTable);
				}
			}
			// Both filters start disabled, so the first load uses no unit filter and covers the
			// first day of the current year through today.
			selectRadnaJedinica(false);
			selectDatum(false);
			fillInTheInfo();
			// This runs after all components have names, so that injectComponents can find them
			// and fill in the label texts.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * There are two paths. An empty field opens the unit picker. Otherwise the typed code is
	 * looked up directly. Both paths reload the table only when a unit was found.
	 */
	private void loadRadnaJedinica(){
		if(nfRJ.getText().equals("")){
			// If the picker returns null, radnaJedinica is left null while the field and name
			// label keep their old contents. The next load then falls back to the condition for
			// all units.
			radnaJedinica = PzDialogRJ.getRJ(PzDialogAnalitikaUkalkulisanogPDVa.this, new Character[] {'E'});
			if(radnaJedinica == null){
				return;
			}
			
			nfRJ.setText(radnaJedinica.getId().getOznRj());
			lblNazivRadneJedinice.setText(radnaJedinica.getPunNaziv());
			if(cursor != null){
				cursor.close();
			}
			fillInTheInfo();
		}
		else{
			EntityManager emRj = PzEntityManager.getEm();
			RadnajedinicaPK pk = new RadnajedinicaPK();
			pk.setOznRj(nfRJ.getText());
			// The branch part of the key is always "1". A code that exists only under another
			// branch is reported as not found.
			pk.setOznOgranak("1");
			radnaJedinica = emRj.find(Radnajedinica.class, pk);
			// On failure, radnaJedinica is now null and the table is not reloaded. The error
			// message tells the user to clear the field and press Enter, which opens the picker.
			if(radnaJedinica == null){
				emRj.close();
				PzSwingUtility.showErrorMessage(PzDialogAnalitikaUkalkulisanogPDVa.this, "Oznaka radne jedinice nije pronadjena medju dozvoljenim oznakama. Ukoliko niste sigurni, obrisite sadr\u017eaj polja i pritisnite enter.");
				return;
			}
			lblNazivRadneJedinice.setText(radnaJedinica.getPunNaziv());
			emRj.close();
			if(cursor != null){
				cursor.close();
			}
			fillInTheInfo();
		}
	}
	
	/**
	 * Builds the query from the current filter state, replaces the table model, and then
	 * recomputes the totals. The old cursor and entity manager are released first, so that only
	 * one result is open at a time.
	 */
	private void fillInTheInfo(){
		
		String pdv = "";
		// A unit that is never saved. Only its tip of "E" is set, and it is passed to RuleKepu to
		// get the list of document types for the query.
		Radnajedinica rj = new Radnajedinica();
		rj.setTip("E");
		String radnajedinica = "";
		Date datumOd = null;
		Date datumDo = null;
		if(cursor != null){
			cursor.close();
		}
		
		if(em != null && em.isOpen()){
			em.close();
		}

		RuleKepu rk = new RuleKepu(rj, RuleKepu.RAZDUZENJE_BEZ_PDV_RABAT);
		Vector<String> documents = rk.getZaduzenjeValuedDocuments();
		// Turns the non-null document types into a quoted SQL list. For example, types A, null and
		// B produce 'A','B', and the trailing comma is removed two lines below.
		for(int i = 0;i<documents.size();i++){
			if(documents.get(i) != null){
				pdv += "'"+documents.get(i)+"',";
			}
		}
		// The second SQL list: two subtypes from TipDokumentConfig followed by three literal
		// values, each already quoted for the IN clause.
		String podtip =  "'" + TipDokumentConfig.get().OTPREMNICA + "','" + TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA + "' , 'INTERNI', 'Kupac', 'POCETNO'" ;
		pdv = pdv.substring(0, pdv.length()-1); 
		
		// The query is narrowed to one unit only when a unit is loaded and the box is ticked.
		// Otherwise it keeps rows whose unit has gtip 'E', plus rows with no unit at all.
		if(radnaJedinica != null && chkRadnaJedinica.isSelected()){
			radnajedinica = " AND N.rj = '" + radnaJedinica.getId().getOznRj() + "' ";
		}
		else{
			radnajedinica = "AND ( ((select r.gtip from radnajedinica r where N.RJ  = r.oznrj and N.oznogranak = r.oznogranak) = 'E') OR (N.RJ IS NULL))";
		}
		// With the box unticked, the date fields are ignored and the range is the first day of the
		// current year through today.
		if(chkDatum.isSelected()){
			datumOd = pzdtfldA.getVal();
			datumDo = pzDateField.getVal();
		}
		else{
			datumOd = PzDateUtility.getFirstDayOfCurrentYear();
			datumDo = PzDateUtility.getCurrentDate();
		}
		
		// The five arguments fill the template in this order: document types, subtypes, from date,
		// to date, unit clause. java.sql.Date formats as yyyy-mm-dd when it is put into the SQL
		// text.
		String que = String.format(Porez.queueUkalkulisaniPorez, pdv,podtip,datumOd, datumDo, radnajedinica);
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que);
		// With this EclipseLink hint, getSingleResult returns a ScrollableCursor instead of a
		// list. Rows are read from the database as the table model asks for them.
		q.setHint("eclipselink.cursor.scrollable", "True");
		
		cursor = (ScrollableCursor) q.getSingleResult();
		PzTableModelAnalitikaUKP tableModel = new PzTableModelAnalitikaUKP(cursor);
		pzTable.setModel(tableModel);
		scrollPane.setViewportView(pzTable);
		refreshSum();
	}
	
	/**
	 * Adds up four columns over every model row. Sorting or filtering in the table view does not
	 * change the totals. For example, niza osnovica values 100.00 and 50.50 give 150.50 in
	 * dblNizaOsn. Each summed cell has to be a non-null BigDecimal, or the cast or add fails.
	 */
	private void refreshSum(){
		BigDecimal nizaOsnovica = BigDecimal.ZERO;
		BigDecimal nizaPdv = BigDecimal.ZERO;
		BigDecimal visaOsnovica = BigDecimal.ZERO;
		BigDecimal visaPdv = BigDecimal.ZERO;
		for (int i = 0; i < pzTable.getModel().getRowCount(); i++) {
			nizaOsnovica = nizaOsnovica.add((BigDecimal) pzTable.getModel().getValueAt(i, PzTableModelAnalitikaUKP.FIELD_NOSN));
			nizaPdv = nizaPdv.add((BigDecimal) pzTable.getModel().getValueAt(i, PzTableModelAnalitikaUKP.FIELD_NPDV));
			visaOsnovica = visaOsnovica.add((BigDecimal) pzTable.getModel().getValueAt(i, PzTableModelAnalitikaUKP.FIELD_VOSN));
			visaPdv = visaPdv.add((BigDecimal) pzTable.getModel().getValueAt(i, PzTableModelAnalitikaUKP.FIELD_VPDV));
			
		}
		dblVisaOsn.setVal(visaOsnovica);
		dblVisaPdv.setVal(visaPdv);
		dblNizaOsn.setVal(nizaOsnovica);
		dblNizaPdv.setVal(nizaPdv);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(nfRJ)){
			loadRadnaJedinica();
		}
		
		else if(e.getSource().equals(btnDodaj)){
			onBtnDodaj();
			fillInTheInfo();
		}
		else if(e.getSource().equals(btnBrisanje)){
			if(pzTable.getSelectedRow() == -1){
				JOptionPane.showMessageDialog(this, "Morate selektovati dokument iz tabele.", "Info", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			onBtnBrisanje();
			fillInTheInfo();
			
		}
		else if(e.getSource().equals(btnIzmena)){
			if(pzTable.getSelectedRow() == -1){
				JOptionPane.showMessageDialog(this, "Morate selektovati dokument iz tabele.", "Info", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			onBtnIzmena();
			fillInTheInfo();
		}
		else if(e.getSource().equals(btnOsvezi)){
			fillInTheInfo();
		}
		else if(e.getSource().equals(btnStampaj)){
			showReport();
		}
		
		else if(e.getSource().equals(chkDatum)){
			// Only the enabled state changes here. The query is rerun on the next refresh.
			selectDatum(chkDatum.isSelected());
		}
		else if(e.getSource().equals(chkRadnaJedinica)){
			selectRadnaJedinica(chkRadnaJedinica.isSelected());
		}
		else if(e.getSource().equals(btnPrikaziDokument)){
			onSlikaDokumentaPressed();
		}
	}
	
	/**
	 * Each of the three handlers puts a different obrisan value (2, 1 or 0) into the
	 * PodaciAnalitike it passes. Add passes false as the last argument, while edit and delete pass
	 * true.
	 */
	private void onBtnDodaj(){
		PodaciAnalitike podaci = new PodaciAnalitike();
		podaci.setObrisan(2);
		
		DodajAnalitiku.getDodajAnalitikaDialog(this, podaci, false);
	}
	/**
	 * The row data is read before the confirmation, so that the message can show the document
	 * code.
	 */
	private void onBtnBrisanje(){
		PodaciAnalitike podaci = getData();
		podaci.setObrisan(1);
		int option = JOptionPane.showConfirmDialog(this, "Da li ste sigurni da \u017eelite obrisati " + podaci.getOznDokumenta() + " dokument?", "Brisanje", JOptionPane.YES_NO_OPTION);
		// Any answer other than Yes, including closing the window, returns without opening the dialog.
		if(option != JOptionPane.YES_OPTION){
			return;
		}
		DodajAnalitiku.getDodajAnalitikaDialog(this, podaci, true);
	}
	private void onBtnIzmena(){
		// Copies the selected row into a PodaciAnalitike and marks it with obrisan 0 before
		// opening the dialog.
		PodaciAnalitike podaci = getData();
		podaci.setObrisan(0);
		
		DodajAnalitiku.getDodajAnalitikaDialog(this, podaci, true);
	}
	
	/**
	 * Copies every column of the selected row into a new PodaciAnalitike. convertRowIndexToModel
	 * maps the view row to the model row, so a sorted table still gives the right record. Each
	 * cast has to match the type the table model returns for that column.
	 */
	private PodaciAnalitike getData(){
		PodaciAnalitike podaci = new PodaciAnalitike();
		podaci.setDatum(((Date) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), PzTableModelAnalitikaUKP.FIELD_DATUM)));
		podaci.setSfrKomitenta(((String) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), PzTableModelAnalitikaUKP.FIELD_KOMITENT)));
		podaci.setIddok(((Integer) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), PzTableModelAnalitikaUKP.FIELD_IDDOK)));
		podaci.setOznDokumenta(((String) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), PzTableModelAnalitikaUKP.FIELD_OZNAKA_DOKUMENTA)));
		podaci.setOpis(((String) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), PzTableModelAnalitikaUKP.FIELD_OPIS)));
		podaci.setOznrj(((String) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), PzTableModelAnalitikaUKP.FIELD_RJ)));
		podaci.setNeoporezivo(((BigDecimal) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), PzTableModelAnalitikaUKP.FIELD_NEOPOREZIVO)));
		podaci.setNizaOsnovica(((BigDecimal) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), PzTableModelAnalitikaUKP.FIELD_NOSN)));
		podaci.setNizaPdv(((BigDecimal) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), PzTableModelAnalitikaUKP.FIELD_NPDV)));
		podaci.setVisaOsnovica(((BigDecimal) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), PzTableModelAnalitikaUKP.FIELD_VOSN)));
		podaci.setVisaPdv(((BigDecimal) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), PzTableModelAnalitikaUKP.FIELD_VPDV)));
		podaci.setIdpdv(((Integer) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), PzTableModelAnalitikaUKP.FIELD_IDPDV)));
		return podaci;
	}
	
	/**
	 * Only changes enabled state and the label background. radnaJedinica and the field text are
	 * kept, so ticking the box again brings back the earlier unit.
	 */
	private void selectRadnaJedinica(boolean select){
		
		lblNazivRadneJedinice.setEnabled(select);
		if(select){
			lblNazivRadneJedinice.setBackground(new Color(172,234,175));
		}
		else{
			lblNazivRadneJedinice.setBackground(Color.GRAY);
		}
		lblRadnaJedinica.setEnabled(select);
		nfRJ.setEnabled(select);
	}
	
	/**
	 * Enables or disables both date fields and their labels together.
	 */
	private void selectDatum(boolean select){
		lblDo.setEnabled(select);
		lblOd.setEnabled(select);
		pzDateField.setEnabled(select);
		pzdtfldA.setEnabled(select);
	}
	
	/**
	 * The report receives the table rows plus a data vector: the firm first, then the unit and its
	 * branch when a unit is loaded. NIVO is "firma" when the unit filter is off. The date
	 * parameters come from the field text whether or not the date filter is ticked.
	 */
	private void showReport() {
		Firma firma = null;
		String godina = null;
		try {
			firma = PzFirma.getFirma();

			Vector<PzEntity> data = new Vector<>();

			try {
				// If this parameter cannot be read, it is passed to the report as null and the
				// report is still produced.
				godina = PzParameter.getParameterValue("TEKUCA_GODINA");
			} catch (Exception e2) {
				e2.printStackTrace();
			}
	
			data.add(firma);
			if(radnaJedinica != null){
				((Vector) data).add(radnaJedinica);

				data.add(radnaJedinica.getOgranak());
			}

			HashMap<String, Object> params = new HashMap<>();
			
			params.put("TEKUCA_GODINA", godina);
			params.put("OD_DATUMA", pzdtfldA.getText());
			params.put("DO_DATUMA", pzDateField.getText());
			// Only the checkbox decides NIVO. A unit loaded while the box is unticked is still in
			// the data vector.
			if(!chkRadnaJedinica.isSelected()){
				params.put("NIVO", "firma");
			}
			else{
				params.put("NIVO", "");
			}
			

			// JasperReports
			PzTableDataSource ds = new PzTableDataSource(pzTable, data);
			PzReportManager.createAndShowReport(PzDialogAnalitikaUkalkulisanogPDVa.this, ds,
					"rs/evvinor/reports/compiled/pregled.pdv.ukalkulisaniPDV.jasper", params, "ukalkulisaniPdv",
					PzReportManager.REPORT_TYPE_JASPER);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens the archived document for the selected row. Nothing happens without a selection, and
	 * nothing happens for rows whose iddok is null or 0.
	 */
	private void onSlikaDokumentaPressed(){
		
		if(pzTable.getSelectedRow() == -1){
			JOptionPane.showMessageDialog(this, "Morate selektovati dokument iz tabele.", "Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Integer iddok = null;
		iddok = ((Integer) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), PzTableModelAnalitikaUKP.FIELD_IDDOK));
		
		// A document id of null or 0 means there is no archived image to show, so the user gets an
		// info message instead.
		if(iddok == null || iddok == 0){
			JOptionPane.showMessageDialog(this, "Izabrani dokument nema sliku iz arhive.", "Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		PzDokument d = null;
		
		try {
			// A lookup that throws is only printed. d stays null, and the method returns without
			// telling the user.
			d = PzEntityManager.find(Dokument.class, iddok);
		}
		catch (Exception e) {
			e.printStackTrace();
			
		}

		if(d == null){
			return;
		}
		PzReportManager.createAndShowReport(PzDialogAnalitikaUkalkulisanogPDVa.this, d);
		
	}
	/**
	 * The cursor is closed before the entity manager that created it, and both are released before
	 * the dialog itself closes.
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {	         
		
   	    if(cursor != null){
   		    cursor.close();
   	    }
   	    if(em != null && em.isOpen()){
   	    	em.close();
   	    }
   	    super.thisWindowClosing(evt);
    }
	
}
