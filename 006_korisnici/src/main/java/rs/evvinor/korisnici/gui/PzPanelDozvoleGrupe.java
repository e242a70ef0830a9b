/*
 * Edits the permission records (Dozvola) of one user group (Pzuser) across five tabs. The tabs are
 * a checkbox tree over the model of the main view's navigation tree, three checkbox lists of
 * document types for creating, archiving and deleting, a list of work units read from the
 * database, and a fixed list of special permissions. setUser splits the group's permissions by
 * their type string and checks the matching tree paths and boxes. saveData walks the same widgets
 * back, builds one Dozvola per checked item keyed by type, option and the group's username, and
 * hands the complete collection to PzUserUtil once every tab has contributed. The constructor must
 * fill the work unit map and the special permission map before initGUI, because those lists are
 * built from them; every button reports to the single actionPerformed by its action command.
 */
package rs.evvinor.korisnici.gui;

import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.intern.CDockable;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import it.cnr.imaa.essi.lablib.gui.checkboxtree.CheckboxTree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dozvola;
import rs.evvinor.db.entity.DozvolaPK;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentStructure.Tip;
import rs.evvinor.korisnici.PzUserUtil;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;

import static rs.evvinor.globals.TipDokumentStructure.loadStructure;

/**
 * Panel that loads and saves a group's permissions through PzInterfaceKorisnik and handles its own
 * buttons as the ActionListener registered on each of them.
 */
public class PzPanelDozvoleGrupe extends PzPanel implements PzInterfaceKorisnik,
		ActionListener {

	/**
	 * Identifier handed to the dockable created in getDockable and returned by getID.
	 */
	private final static String ID = "DOZVOLE_GRUPE";
	/**
	 * Checked paths captured by the last saveDozvolePristupa call; setDozvolePristupa declares its
	 * own local list with the same name and does not touch this field.
	 */
	private TreePath[] tp;
	private PzPanel pnlMain;
	private JTabbedPane tabbedPane;
	private PzPanel pnlDozvoleZaPristup;
	private JScrollPane scp;
	/**
	 * Checkbox tree built on the main view tree's model, so its nodes are the same TreeElement
	 * objects the navigation tree shows.
	 */
	private CheckboxTree stablo;
	private PzButtonPanel pnlButton;
	private PzButton btnExpand;
	private PzButton btnUncheck;
	private PzButton btnCollapse;
	private PzPanel pnlDozvoleZaDokumente;
	private PzPanel pnlSnimanje;
	private JScrollPane jScrollPane1;
	private PzCheckBoxList listSnimanje;
	private PzButtonPanel btnPnlSnimanje;
	private PzButton snimanjeSelektuj;
	private PzButton snimanjeDeselektuj;
	private PzPanel pnlArhiviranje;
	private JScrollPane jScrollPane2;
	private PzCheckBoxList listArhiviranje;
	private PzButtonPanel btnPnlArhiviranje;
	private PzButton arhiviranjeSelektuj;
	private PzButton arhiviranjeDeselektuj;
	private PzPanel pnlBrisanje;
	private JScrollPane jScrollPane3;
	private PzCheckBoxList listBrisanje;
	private PzButtonPanel btnPnlBrisanje;
	private PzButton brisanjeSelektuj;
	private PzButton brisanjeDeselektuj;
	private PzPanel pnlDozvoleRJ;
	private JScrollPane jScrollPane5;
	private PzCheckBoxList listRJ;
	private PzButtonPanel btnPnlDozvoleRJ;
	private PzButton rjSelektuj;
	private PzButton rjDeselektuj;
	private PzPanel pnlPosebneDozvole;
	private JScrollPane jScrollPane4;
	private PzCheckBoxList listPosebne;
	private PzButtonPanel btnPnlPosebneDozvole;
	private PzButton posebneSelektuj;
	private PzButton posebneDeselektuj;
	private PzPanelHeader pzPanelHeader1;
	/**
	 * Work unit code to name, filled by getRJ in the order of the query (by code), so the checkbox
	 * list shows units sorted by code and the lookups can rebuild each box's "code name" text from
	 * it.
	 */
	private LinkedHashMap<String, String> dozvoleRjMap = new LinkedHashMap<>();
	/**
	 * Special permission code to the description shown on its checkbox; being a HashMap, iteration
	 * order is the hash order, not the order of the put calls in the constructor.
	 */
	private HashMap<String, String> posebneDozvole;
	/**
	 * Created on the first getDockable call and reused afterwards.
	 */
	private DefaultSingleCDockable dockable;

	/**
	 * Auto-generated main method to display this JPanel inside a new JFrame.
	 */
	public static void main(String[] args) {
		// The constructor queries the database through PzEntityManager and looks up the main view
		// widget through PzApplication, so this frame depends on both being set up.
		JFrame frame = new JFrame();
		frame.getContentPane().add(new PzPanelDozvoleGrupe());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	public PzPanelDozvoleGrupe() {
		// Must run before initGUI: setDozvoleRJList reads dozvoleRjMap while the work unit tab is
		// built, and an empty map would give an empty list.
		getRJ();
		// Also filled before initGUI, since getPosebneDozvoleList turns the values into
		// checkboxes; keys are what gets stored, values are what the user sees, and saving maps a
		// description back to its key, so each description must be unique.
		posebneDozvole = new HashMap<>();
		posebneDozvole.put("FAKTURA_PROMENA_CENE",
				"Promena cene pri izradi fakture");
		posebneDozvole.put("FAKTURA_PROMENA_RABATA",
				"Promena rabata pri izradi fakture");
		posebneDozvole.put("ALARM_RACUNI_DOBAVLJACA",
				"Upozorenje o neplaćenim fakturama dobavljača");
		initGUI();
	}

	/**
	 * Builds the header and the tabbed body inside one try block; any exception stops construction
	 * at that point, is printed, and the panel keeps only the components created so far.
	 */
	private void initGUI() {
		try {
			AnchorLayout thisLayout = new AnchorLayout();
			this.setLayout(thisLayout);
			this.setPreferredSize(new java.awt.Dimension(622, 536));
			{
				pnlMain = new PzPanel();
				BorderLayout pnlMainLayout = new BorderLayout();
				// The body panel goes into the same AnchorLayout container as the header added at
				// the end of this method.
				this.add(pnlMain, new AnchorConstraint(81, 0, 1000, 0, 2, 2, 1,
						2));
				pnlMain.setLayout(pnlMainLayout);
				pnlMain.setPreferredSize(new java.awt.Dimension(622, 455));
				pnlMain.setBorder(BorderFactory
						.createEmptyBorder(5, 5, 5, 5));
				{
					tabbedPane = new JTabbedPane();
					pnlMain.add(tabbedPane, BorderLayout.CENTER);
					{
						pnlDozvoleZaPristup = new PzPanel();
						BorderLayout pnlDozvoleZaPristupLayout = new BorderLayout();
						pnlDozvoleZaPristup.setLayout(pnlDozvoleZaPristupLayout);
						tabbedPane.addTab("Dozvole za pristup", null,
								pnlDozvoleZaPristup, null);
						{
							scp = new JScrollPane();
							pnlDozvoleZaPristup.add(scp, BorderLayout.CENTER);
							scp.setPreferredSize(new java.awt.Dimension(607,
									370));
							{
								// The main view widget must already be registered in the
								// workbench; if the lookup yields null, the next line throws, the
								// catch below prints it, and none of the remaining tabs are built.
								MainViewWidget w = (MainViewWidget) PzApplication
										.getApplication().getWorkbench()
										.getWorkArea()
										.getWidgetById(MainViewWidget.ID);
								// The tree wraps the main view's existing model object rather than
								// a copy, so the checked paths here point at the navigation tree's
								// own nodes.
								stablo = new CheckboxTree(w.getStablo()
										.getModel());
								BorderLayout stabloLayout = new BorderLayout();
								stablo.setLayout(stabloLayout);
								PzCheckBoxTreeCellRenderer renderer = new PzCheckBoxTreeCellRenderer();
								stablo.setCellRenderer(renderer);
								// Fixed row height of 20 pixels for the custom checkbox renderer
								// set just above.
								stablo.setRowHeight(20);
								scp.setViewportView(stablo);
							}
						}
						{
							pnlButton = new PzButtonPanel();
							GridBagLayout pnlButtonLayout = new GridBagLayout();
							pnlDozvoleZaPristup.add(pnlButton,
									BorderLayout.SOUTH);
							pnlButton
									.setPreferredSize(new java.awt.Dimension(
											617, 35));
							// Three equal-weight columns: expand sits in column 0 anchored east,
							// collapse in column 1 centred and uncheck in column 2 anchored west,
							// so the three buttons gather in the middle with 5 pixel gaps.
							pnlButtonLayout.rowWeights = new double[] { 0.1 };
							pnlButtonLayout.rowHeights = new int[] { 7 };
							pnlButtonLayout.columnWeights = new double[] { 0.1,
									0.1, 0.1 };
							pnlButtonLayout.columnWidths = new int[] { 7, 7, 7 };
							pnlButton.setLayout(pnlButtonLayout);
							{
								btnExpand = new PzButton();
								pnlButton.add(btnExpand,
										new GridBagConstraints(0, 0, 1, 1, 0.0,
												0.0, GridBagConstraints.EAST,
												GridBagConstraints.NONE,
												new Insets(0, 0, 0, 5), 0, 0));
								btnExpand.setName("btnExpand");
								// Registration order does not matter here; actionPerformed tells
								// the buttons apart only by the action command set next.
								btnExpand.addActionListener(this);
								btnExpand.setActionCommand("expand");
								btnExpand.setText("Razvij stablo");
								btnExpand
										.setIcon(new ImageIcon(
												getClass()
														.getClassLoader()
														.getResource(
																"rs/evvinor/korisnici/resource/img/branch.png")));
							}
							{
								btnUncheck = new PzButton();
								pnlButton.add(btnUncheck,
										new GridBagConstraints(2, 0, 1, 1, 0.0,
												0.0, GridBagConstraints.WEST,
												GridBagConstraints.NONE,
												new Insets(0, 5, 0, 0), 0, 0));
								btnUncheck.setName("btnUncheck");
								btnUncheck.addActionListener(this);
								btnUncheck.setActionCommand("uncheck");
								btnUncheck.setText("Deselektuj sve");
								btnUncheck
										.setIcon(new ImageIcon(
												getClass()
														.getClassLoader()
														.getResource(
																"rs/evvinor/korisnici/resource/img/selection_delete.png")));
							}
							{
								btnCollapse = new PzButton();
								pnlButton.add(btnCollapse,
										new GridBagConstraints(1, 0, 1, 1, 0.0,
												0.0, GridBagConstraints.CENTER,
												GridBagConstraints.NONE,
												new Insets(0, 0, 0, 0), 0, 0));
								btnCollapse.setName("btnCollapse");
								btnCollapse.addActionListener(this);
								btnCollapse.setActionCommand("collapse");
								btnCollapse.setText("Skupi stablo");
								btnCollapse
										.setIcon(new ImageIcon(
												getClass()
														.getClassLoader()
														.getResource(
																"rs/evvinor/korisnici/resource/img/branch_delete.png")));
							}
						}
					}
					{
						pnlDozvoleZaDokumente = new PzPanel();
						GridBagLayout pnlDozvoleZaDokumenteLayout = new GridBagLayout();
						// One row and three equal-weight columns, one for each of the creating,
						// archiving and deleting panels, each filling its cell in both directions.
						pnlDozvoleZaDokumenteLayout.rowWeights = new double[] { 0.1 };
						pnlDozvoleZaDokumenteLayout.rowHeights = new int[] { 7 };
						pnlDozvoleZaDokumenteLayout.columnWeights = new double[] {
								0.1, 0.1, 0.1 };
						pnlDozvoleZaDokumenteLayout.columnWidths = new int[] {
								7, 7, 7 };
						pnlDozvoleZaDokumente
								.setLayout(pnlDozvoleZaDokumenteLayout);
						tabbedPane.addTab("Dozvole za rad sa dokumentima",
								null, pnlDozvoleZaDokumente, null);
						{
							pnlSnimanje = new PzPanel();
							BorderLayout pnlSnimanjeLayout = new BorderLayout();
							pnlSnimanje.setLayout(pnlSnimanjeLayout);
							pnlDozvoleZaDokumente.add(pnlSnimanje,
									new GridBagConstraints(0, 0, 1, 1, 0.0,
											0.0, GridBagConstraints.CENTER,
											GridBagConstraints.BOTH,
											new Insets(0, 0, 0, 0), 0, 0));
							pnlSnimanje
									.setBorder(BorderFactory
											.createTitledBorder("Dozvole za izradu dokumenta"));
							{
								jScrollPane1 = new JScrollPane();
								pnlSnimanje.add(jScrollPane1,
										BorderLayout.CENTER);
								{
									listSnimanje = new PzCheckBoxList();
									// Each list gets its own call to setDocumentList and thus its
									// own JCheckBox objects; sharing one vector would make a box's
									// selection appear in all three lists at once.
									listSnimanje.setListData(setDocumentList());
									jScrollPane1.setViewportView(listSnimanje);
								}
							}
							{
								btnPnlSnimanje = new PzButtonPanel();
								GridBagLayout btnPnlSnimanjeLayout = new GridBagLayout();
								pnlSnimanje.add(btnPnlSnimanje,
										BorderLayout.SOUTH);
								btnPnlSnimanjeLayout.rowWeights = new double[] { 0.1 };
								btnPnlSnimanjeLayout.rowHeights = new int[] { 7 };
								btnPnlSnimanjeLayout.columnWeights = new double[] {
										0.1, 0.1 };
								btnPnlSnimanjeLayout.columnWidths = new int[] {
										7, 7 };
								btnPnlSnimanje
										.setLayout(btnPnlSnimanjeLayout);
								{
									snimanjeSelektuj = new PzButton();
									btnPnlSnimanje.add(snimanjeSelektuj,
											new GridBagConstraints(0, 0, 1, 1,
													0.0, 0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.NONE,
													new Insets(0, 0, 0, 0), 0,
													0));
									// Component names set with setName are what the resource map
									// injection at the end of initGUI uses to find components.
									snimanjeSelektuj
											.setName("snimanjeSelektuj");
									snimanjeSelektuj.setText("Selektuj sve");
									snimanjeSelektuj.addActionListener(this);
									snimanjeSelektuj
											.setActionCommand("snimanjeSelektuj");
									snimanjeSelektuj
											.setIcon(new ImageIcon(
													getClass()
															.getClassLoader()
															.getResource(
																	"rs/evvinor/korisnici/resource/img/selection_check.png")));
								}
								{
									snimanjeDeselektuj = new PzButton();
									btnPnlSnimanje.add(snimanjeDeselektuj,
											new GridBagConstraints(1, 0, 1, 1,
													0.0, 0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.NONE,
													new Insets(0, 0, 0, 0), 0,
													0));
									snimanjeDeselektuj
											.setName("snimanjeDeselektuj");
									snimanjeDeselektuj.setText("Deselektuj sve");
									snimanjeDeselektuj.addActionListener(this);
									snimanjeDeselektuj
											.setActionCommand("snimanjeDeselektuj");
									snimanjeDeselektuj
											.setIcon(new ImageIcon(
													getClass()
															.getClassLoader()
															.getResource(
																	"rs/evvinor/korisnici/resource/img/selection_delete.png")));
								}
							}
						}
						{
							pnlArhiviranje = new PzPanel();
							BorderLayout pnlArhiviranjeLayout = new BorderLayout();
							pnlArhiviranje.setLayout(pnlArhiviranjeLayout);
							pnlDozvoleZaDokumente.add(pnlArhiviranje,
									new GridBagConstraints(1, 0, 1, 1, 0.0,
											0.0, GridBagConstraints.CENTER,
											GridBagConstraints.BOTH,
											new Insets(0, 0, 0, 0), 0, 0));
							pnlArhiviranje
									.setBorder(BorderFactory
											.createTitledBorder("Dozvole za arhiviranje dokumenta"));
							{
								jScrollPane2 = new JScrollPane();
								pnlArhiviranje.add(jScrollPane2,
										BorderLayout.CENTER);
								{
									listArhiviranje = new PzCheckBoxList();
									// Same document types as the creating list, but separate
									// checkbox instances, so archiving rights are chosen
									// independently.
									listArhiviranje.setListData(setDocumentList());
									jScrollPane2
											.setViewportView(listArhiviranje);
								}
							}
							{
								btnPnlArhiviranje = new PzButtonPanel();
								GridBagLayout btnPnlArhiviranjeLayout = new GridBagLayout();
								pnlArhiviranje.add(btnPnlArhiviranje,
										BorderLayout.SOUTH);
								btnPnlArhiviranjeLayout.rowWeights = new double[] { 0.1 };
								btnPnlArhiviranjeLayout.rowHeights = new int[] { 7 };
								btnPnlArhiviranjeLayout.columnWeights = new double[] {
										0.1, 0.1 };
								btnPnlArhiviranjeLayout.columnWidths = new int[] {
										7, 7 };
								btnPnlArhiviranje
										.setLayout(btnPnlArhiviranjeLayout);
								{
									arhiviranjeSelektuj = new PzButton();
									btnPnlArhiviranje.add(arhiviranjeSelektuj,
											new GridBagConstraints(0, 0, 1, 1,
													0.0, 0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.NONE,
													new Insets(0, 0, 0, 0), 0,
													0));
									arhiviranjeSelektuj
											.setName("arhiviranjeSelektuj");
									arhiviranjeSelektuj.setText("Selektuj sve");
									arhiviranjeSelektuj
											.addActionListener(this);
									arhiviranjeSelektuj
											.setActionCommand("arhiviranjeSelektuj");
									arhiviranjeSelektuj
											.setIcon(new ImageIcon(
													getClass()
															.getClassLoader()
															.getResource(
																	"rs/evvinor/korisnici/resource/img/selection_check.png")));
								}
								{
									arhiviranjeDeselektuj = new PzButton();
									btnPnlArhiviranje
											.add(arhiviranjeDeselektuj,
													new GridBagConstraints(1,
															0, 1, 1, 0.0, 0.0,
															GridBagConstraints.CENTER,
															GridBagConstraints.NONE,
															new Insets(0, 0, 0,
																	0), 0, 0));
									arhiviranjeDeselektuj
											.setName("arhiviranjeDeselektuj");
									arhiviranjeDeselektuj
											.setText("Deselektuj sve");
									arhiviranjeDeselektuj
											.addActionListener(this);
									arhiviranjeDeselektuj
											.setActionCommand("arhiviranjeDeselektuj");
									arhiviranjeDeselektuj
											.setIcon(new ImageIcon(
													getClass()
															.getClassLoader()
															.getResource(
																	"rs/evvinor/korisnici/resource/img/selection_delete.png")));
								}
							}
						}
						{
							pnlBrisanje = new PzPanel();
							BorderLayout pnlBrisanjeLayout = new BorderLayout();
							pnlBrisanje.setLayout(pnlBrisanjeLayout);
							pnlDozvoleZaDokumente.add(pnlBrisanje,
									new GridBagConstraints(2, 0, 1, 1, 0.0,
											0.0, GridBagConstraints.CENTER,
											GridBagConstraints.BOTH,
											new Insets(0, 0, 0, 0), 0, 0));
							pnlBrisanje
									.setBorder(BorderFactory
											.createTitledBorder("Dozvole za brisanje dokumenta u pripremi"));
							{
								jScrollPane3 = new JScrollPane();
								pnlBrisanje.add(jScrollPane3,
										BorderLayout.CENTER);
								{
									listBrisanje = new PzCheckBoxList();
									// Third independent copy of the document type checkboxes, for
									// the right to delete documents still in preparation.
									listBrisanje.setListData(setDocumentList());
									jScrollPane3.setViewportView(listBrisanje);
								}
							}
							{
								btnPnlBrisanje = new PzButtonPanel();
								GridBagLayout btnPnlBrisanjeLayout = new GridBagLayout();
								pnlBrisanje.add(btnPnlBrisanje,
										BorderLayout.SOUTH);
								btnPnlBrisanjeLayout.rowWeights = new double[] { 0.1 };
								btnPnlBrisanjeLayout.rowHeights = new int[] { 7 };
								btnPnlBrisanjeLayout.columnWeights = new double[] {
										0.1, 0.1 };
								btnPnlBrisanjeLayout.columnWidths = new int[] {
										7, 7 };
								btnPnlBrisanje
										.setLayout(btnPnlBrisanjeLayout);
								{
									brisanjeSelektuj = new PzButton();
									btnPnlBrisanje.add(brisanjeSelektuj,
											new GridBagConstraints(0, 0, 1, 1,
													0.0, 0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.NONE,
													new Insets(0, 0, 0, 0), 0,
													0));
									brisanjeSelektuj
											.setName("brisanjeSelektuj");
									brisanjeSelektuj.setText("Selektuj sve");
									brisanjeSelektuj.addActionListener(this);
									brisanjeSelektuj
											.setActionCommand("brisanjeSelektuj");
									brisanjeSelektuj
											.setIcon(new ImageIcon(
													getClass()
															.getClassLoader()
															.getResource(
																	"rs/evvinor/korisnici/resource/img/selection_check.png")));
								}
								{
									brisanjeDeselektuj = new PzButton();
									btnPnlBrisanje.add(brisanjeDeselektuj,
											new GridBagConstraints(1, 0, 1, 1,
													0.0, 0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.NONE,
													new Insets(0, 0, 0, 0), 0,
													0));
									brisanjeDeselektuj
											.setName("brisanjeDeselektuj");
									brisanjeDeselektuj.setText("Deselektuj sve");
									brisanjeDeselektuj.addActionListener(this);
									brisanjeDeselektuj
											.setActionCommand("brisanjeDeselektuj");
									brisanjeDeselektuj
											.setIcon(new ImageIcon(
													getClass()
															.getClassLoader()
															.getResource(
																	"rs/evvinor/korisnici/resource/img/selection_delete.png")));
								}
							}
						}
					}
					{
						pnlDozvoleRJ = new PzPanel();
						tabbedPane.addTab("Dozvole za rad sa radnim jedinicama",
								null, pnlDozvoleRJ, null);
						BorderLayout pnlDozvoleRJLayout = new BorderLayout();
						pnlDozvoleRJ.setLayout(pnlDozvoleRJLayout);
						pnlDozvoleRJ.setName("pnlDozvoleRJ");
						{
							jScrollPane5 = new JScrollPane();
							pnlDozvoleRJ.add(jScrollPane5,
									BorderLayout.CENTER);
							{
								listRJ = new PzCheckBoxList();
								// Built from dozvoleRjMap, which getRJ already filled in the
								// constructor; each box reads "code name".
								listRJ.setListData(setDozvoleRJList());
								jScrollPane5.setViewportView(listRJ);
							}
						}
						{
							btnPnlDozvoleRJ = new PzButtonPanel();
							GridBagLayout btnPnlDozvoleRJLayout = new GridBagLayout();
							pnlDozvoleRJ.add(btnPnlDozvoleRJ,
									BorderLayout.SOUTH);
							btnPnlDozvoleRJLayout.rowWeights = new double[] { 0.1 };
							btnPnlDozvoleRJLayout.rowHeights = new int[] { 7 };
							btnPnlDozvoleRJLayout.columnWeights = new double[] {
									0.1, 0.1 };
							btnPnlDozvoleRJLayout.columnWidths = new int[] { 7,
									7 };
							btnPnlDozvoleRJ.setLayout(btnPnlDozvoleRJLayout);
							{
								rjSelektuj = new PzButton();
								// Two equal columns with the left button anchored east and the
								// right one anchored west, 5 pixels apart, so the pair meets at
								// the centre.
								btnPnlDozvoleRJ.add(rjSelektuj,
										new GridBagConstraints(0, 0, 1, 1,
												0.0, 0.0,
												GridBagConstraints.EAST,
												GridBagConstraints.NONE,
												new Insets(0, 0, 0, 5), 0, 0));
								rjSelektuj.setName("rjSelektuj");
								rjSelektuj.addActionListener(this);
								rjSelektuj.setActionCommand("rjSelektuj");
								rjSelektuj
										.setIcon(new ImageIcon(
												getClass()
														.getClassLoader()
														.getResource(
																"rs/evvinor/korisnici/resource/img/selection_check.png")));
								rjSelektuj.setText("Selektuj sve");
							}
							{
								rjDeselektuj = new PzButton();
								btnPnlDozvoleRJ.add(rjDeselektuj,
										new GridBagConstraints(1, 0, 1, 1,
												0.0, 0.0,
												GridBagConstraints.WEST,
												GridBagConstraints.NONE,
												new Insets(0, 5, 0, 0), 0, 0));
								rjDeselektuj.setName("rjDeselektuj");
								rjDeselektuj.addActionListener(this);
								rjDeselektuj.setActionCommand("rjDeselektuj");
								rjDeselektuj
										.setIcon(new ImageIcon(
												getClass()
														.getClassLoader()
														.getResource(
																"rs/evvinor/korisnici/resource/img/selection_delete.png")));
								rjDeselektuj.setText("Deselektuj sve");
							}
						}
					}
					{
						pnlPosebneDozvole = new PzPanel();
						BorderLayout pnlPosebneDozvoleLayout = new BorderLayout();
						pnlPosebneDozvole.setLayout(pnlPosebneDozvoleLayout);
						tabbedPane.addTab("Posebne dozvole", null,
								pnlPosebneDozvole, null);
						{
							jScrollPane4 = new JScrollPane();
							pnlPosebneDozvole.add(jScrollPane4,
									BorderLayout.CENTER);
							{
								listPosebne = new PzCheckBoxList();
								// Box order follows the HashMap iteration of posebneDozvole, so it
								// may differ from the order the entries were put in.
								listPosebne.setListData(getPosebneDozvoleList());
								jScrollPane4.setViewportView(listPosebne);
							}
						}
						{
							btnPnlPosebneDozvole = new PzButtonPanel();
							GridBagLayout btnPnlPosebneDozvoleLayout = new GridBagLayout();
							pnlPosebneDozvole.add(btnPnlPosebneDozvole,
									BorderLayout.SOUTH);
							btnPnlPosebneDozvoleLayout.rowWeights = new double[] { 0.1 };
							btnPnlPosebneDozvoleLayout.rowHeights = new int[] { 7 };
							btnPnlPosebneDozvoleLayout.columnWeights = new double[] {
									0.1, 0.1 };
							btnPnlPosebneDozvoleLayout.columnWidths = new int[] {
									7, 7 };
							btnPnlPosebneDozvole
									.setLayout(btnPnlPosebneDozvoleLayout);
							{
								posebneSelektuj = new PzButton();
								btnPnlPosebneDozvole.add(posebneSelektuj,
										new GridBagConstraints(0, 0, 1, 1,
												0.0, 0.0,
												GridBagConstraints.EAST,
												GridBagConstraints.NONE,
												new Insets(0, 0, 0, 5), 0, 0));
								posebneSelektuj.setName("posebneSelektuj");
								posebneSelektuj.setText("Selektuj sve");
								posebneSelektuj.addActionListener(this);
								posebneSelektuj.setActionCommand("posebneSelektuj");
								posebneSelektuj
										.setIcon(new ImageIcon(
												getClass()
														.getClassLoader()
														.getResource(
																"rs/evvinor/korisnici/resource/img/selection_check.png")));
							}
							{
								posebneDeselektuj = new PzButton();
								btnPnlPosebneDozvole.add(posebneDeselektuj,
										new GridBagConstraints(1, 0, 1, 1,
												0.0, 0.0,
												GridBagConstraints.WEST,
												GridBagConstraints.NONE,
												new Insets(0, 5, 0, 0), 0, 0));
								posebneDeselektuj.setName("posebneDeselektuj");
								posebneDeselektuj.setText("Deselektuj sve");
								posebneDeselektuj.addActionListener(this);
								posebneDeselektuj.setActionCommand("posebneDeselektuj");
								posebneDeselektuj
										.setIcon(new ImageIcon(
												getClass()
														.getClassLoader()
														.getResource(
																"rs/evvinor/korisnici/resource/img/selection_delete.png")));
							}
						}
					}
				}
			}
			{
				pzPanelHeader1 = new PzPanelHeader();
				// The header is added last but occupies the top of the panel and shows the title
				// and icon.
				this.add(pzPanelHeader1, new AnchorConstraint(0, 0, 140, 0, 2,
						2, 0, 2));
				pzPanelHeader1.setPreferredSize(new java.awt.Dimension(
						622, 75));
				pzPanelHeader1.setTitle("Dozvole grupe korisnika");
				pzPanelHeader1.setIcon(new ImageIcon(this.getClass()
						.getClassLoader()
						.getResource("rs/evvinor/korisnici/resource/img/certificate.png")));
			}
			// Runs after every component is created, named and added, so resource injection by
			// name reaches all of them; calling it earlier would skip components not yet in the
			// hierarchy.
			Application
					.getInstance()
					.getContext()
					.getResourceMap(this.getClass())
					.injectComponents(this);
		} catch (Exception e) {
			// A failure only prints the stack trace; construction does not rethrow, so the caller
			// receives a partly built panel.
			e.printStackTrace();
			e.getLocalizedMessage();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * PzInterfaceKorisnik#setUser(rs.evvinor.db.entity.Pzuser)
	 */
	@Override
	public void setUser(Pzuser group) {
		// A group whose permission list is null or empty leaves every widget as it is, so nothing
		// from this call is checked or cleared.
		if (group.getDozvolas() == null || group.getDozvolas().size() == 0)
			return;
		// Tree first; as a side effect it leaves the whole tree expanded.
		setDozvolePristupa(group);
		// These type strings must equal the ones saveData writes, including the space in "POSEBNA
		// DOZVOLA"; TREE permissions are not split out because setDozvolePristupa compares every
		// permission's option against the tree.
		Vector<Dozvola> dozvoleSnimanja = getDocumentDozvolas(group,
				"DOK_SNIMANJE");
		Vector<Dozvola> dozvoleArhiviranja = getDocumentDozvolas(group,
				"DOK_ARHIVIRANJE");
		Vector<Dozvola> dozvoleBrisanja = getDocumentDozvolas(group,
				"DOK_BRISANJE");
		Vector<Dozvola> dozvolePosebne = getDocumentDozvolas(group,
				"POSEBNA DOZVOLA");
		Vector<Dozvola> dozvoleRJ = getDocumentDozvolas(group, "RJ");
		// These setters only turn matching boxes on; boxes that are already checked stay checked.
		setDozvoleDokumenata(dozvoleSnimanja, listSnimanje);
		setDozvoleDokumenata(dozvoleArhiviranja, listArhiviranje);
		setDozvoleDokumenata(dozvoleBrisanja, listBrisanje);
		setPosebneDozvole(dozvolePosebne);
		setDozvoleRJ(dozvoleRJ, listRJ);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * PzInterfaceKorisnik#saveData(rs.evvinor.db.entity.Pzuser,
	 * java.lang.Boolean, javax.persistence.EntityManager)
	 */
	@Override
	public void saveData(Pzuser group, Boolean update, EntityManager em) {
		// Collects every permission built on all five tabs in this save.
		Vector<Dozvola> dozvole = new Vector<Dozvola>();
		// Each helper both registers its new Dozvola on the group through PzUserUtil.addDozvola
		// and appends it to this vector.
		saveDozvolePristupa(group, dozvole);
		saveDozvoleDokumenata(group, listSnimanje, dozvole, "DOK_SNIMANJE");
		saveDozvoleDokumenata(group, listArhiviranje, dozvole,
				"DOK_ARHIVIRANJE");
		saveDozvoleDokumenata(group, listBrisanje, dozvole, "DOK_BRISANJE");
		savePosebneDozvole(group, listPosebne, dozvole, "POSEBNA DOZVOLA");
		// Work unit permissions read listRJ directly instead of taking the list as an argument.
		saveDozvoleRJ(group, dozvole, "RJ");
		// Called only after all tabs have contributed, so the vector passed in is the full set of
		// permissions currently checked.
		PzUserUtil.removeDozvolaUnlisted(group, dozvole);
	}

	/**
	 * Snima u definisanu grupu dozvole za pristup pojedinim akcijama
	 * 
	 * @param group
	 *            Pzuser (grupa) kojoj se dodeljuju dozvole
	 * @param dozvole
	 *            Vector u koji se smestaju snimljene dozvole
	 */
	private void saveDozvolePristupa(Pzuser group, Vector<Dozvola> dozvole) {
		// Every checked path is taken; the tests below drop any that do not end in a leaf with an
		// action class.
		tp = stablo.getCheckingPaths();
		for (TreePath path : tp) {
			// Nodes of other types carry no action class and produce no permission.
			if (!(path.getLastPathComponent() instanceof TreeElement))
				continue;
			// Inner nodes and leaves without an action class are skipped, so only actionable
			// leaves become TREE permissions.
			if (((TreeElement) path.getLastPathComponent()).hasChildren()
					|| ((TreeElement) path.getLastPathComponent())
							.getActionClass() == null)
				continue;
			// An empty action class is treated like a missing one.
			if (((TreeElement) path.getLastPathComponent())
					.getActionClass().equals(""))
				continue;
			// Option string is the action class followed by the parameter in square brackets, for
			// example class A with parameter p gives "A[p]"; a null parameter is concatenated as
			// "A[null]".
			String klasa = ((TreeElement) path.getLastPathComponent())
					.getActionClass()
					+ "["
					+ ((TreeElement) path.getLastPathComponent()).getParameter()
					+ "]";
			Dozvola newDozvola = new Dozvola();
			DozvolaPK newDozvolaPK = new DozvolaPK();
			// The key combines type TREE, the option string and the group's username, so the same
			// action checked for two groups gives two distinct keys.
			newDozvolaPK.setTip("TREE");
			newDozvolaPK.setOpcija(klasa);
			newDozvolaPK.setPzusername(group.getPzusername());
			newDozvola.setId(newDozvolaPK);
			newDozvola.setPzuser(group);
			PzUserUtil.addDozvola(group, newDozvola);
			dozvole.add(newDozvola);
		}
	}

	/**
	 * Postavlja selektovane dozvole pristupa grupe na stablo
	 * 
	 * @param group
	 *            Pzuser (grupa) čije se dozvole prikazuju
	 */
	private void setDozvolePristupa(Pzuser group) {
		// Expanding first is required because getRowCount and getPathForRow see only visible rows;
		// nodes inside collapsed branches would otherwise never be checked.
		stablo.expandAll();
		List<TreePath> tp = new ArrayList<>();
		Vector<TreePath> treePaths = new Vector<>();
		for (int i = 0; i < stablo.getRowCount(); i++) {
			// Rows whose last node is a Vector are left out; every other row is cast to
			// TreeElement below.
			if (!(stablo.getPathForRow(i).getLastPathComponent() instanceof Vector<?>))
				treePaths.add(stablo.getPathForRow(i));
		}
		// Options of all the group's permissions are gathered regardless of type, not only TREE
		// ones.
		Vector<String> dozvole = new Vector<>();
		for (int i = 0; i < group.getDozvolas().size(); i++) {
			dozvole.add(group.getDozvolas().get(i).getId().getOpcija());
		}
		// Each visible row is compared with each stored option, rows times permissions
		// comparisons; a row is added once for every option equal to its string.
		for (int i = 0; i < treePaths.size(); i++) {
			for (int j = 0; j < dozvole.size(); j++) {
				// Built exactly as in saveDozvolePristupa, so a saved "A[p]" finds its row again.
				String klasa = ((TreeElement) treePaths.get(i)
						.getLastPathComponent()).getActionClass()
						+ "["
						+ ((TreeElement) treePaths.get(i).getLastPathComponent())
								.getParameter() + "]";
				if (dozvole.get(j).equals(klasa))
					tp.add(treePaths.get(i));
			}
		}
		// Replaces the whole checking state with the collected paths, so paths checked before this
		// call are unchecked.
		stablo.setCheckingPaths(tp.toArray(new TreePath[tp.size()]));
	}

	/**
	 * <code>setDocumentList</code> Metoda kreira listu CheckBox-ova za sve
	 * tipove obrazaca
	 * 
	 * @return a <code>Vector<JCheckBox></code> value vector sa obrascima
	 */
	private Vector<JCheckBox> setDocumentList() {
		// One unchecked box per Tip from loadStructure, labelled with the Tip's name; that label
		// is later the only link back to the Tip, so names in the structure need to be unique.
		Vector<JCheckBox> cbList = new Vector<>();
		List<Tip> tipovi = loadStructure();
		for (Tip tip : tipovi) {
			JCheckBox cb = new JCheckBox();
			cb.setText(tip.getNaziv());
			cbList.add(cb);
		}
		return cbList;
	}

	/**
	 * <code>saveDozvoleDokumenata</code> Metoda snima definisane dozvole za
	 * obrasce i dodaje ih vektoru dozvola
	 * 
	 * @param group
	 *            a <code>Pzuser</code> grupa korisnika za koju se definišu dozvole
	 * @param list
	 *            a <code>PzCheckBoxList</code> odabrane dozvole
	 * @param dozvolas
	 *            a <code>Vector<Dozvola></code> value sva spoljašnja dodeljivanja
	 *            dozvola grupi korisnika
	 * @param tip
	 *            a <code>String</code> tip dozvole (DOK_SNIMANJE ili DOK_ARHIVIRANJE ili
	 *            DOK_BRISANJE)
	 */
	private void saveDozvoleDokumenata(Pzuser group, PzCheckBoxList list,
			Vector<Dozvola> dozvolas, String tip) {
		// Walks the list model by index and handles only selected boxes.
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (list.getModel().getElementAt(i).isSelected()) {
				Dozvola newDozvola = new Dozvola();
				DozvolaPK newDozvolaPK = new DozvolaPK();
				newDozvolaPK.setTip(tip);
				// Label to Tip through getTip, then the Tip's code is stored as the option, so the
				// database holds the code rather than the shown name.
				newDozvolaPK.setOpcija(getTip(
						list.getModel().getElementAt(i).getText()).getTip());
				newDozvolaPK.setPzusername(group.getPzusername());
				newDozvola.setId(newDozvolaPK);
				newDozvola.setPzuser(group);
				PzUserUtil.addDozvola(group, newDozvola);
				dozvolas.add(newDozvola);
			}
		}
	}
	
	/**
	 * Linear search over a freshly loaded structure for the first Tip whose name equals the label;
	 * returns null when none matches. It runs once per selected box, loading the structure each
	 * time.
	 */
	private Tip getTip(String naziv){
		List<Tip> tipovi = loadStructure();
		Tip tipReturn = null;
		for(Tip tipPom : tipovi){
			if(tipPom.getNaziv().equals(naziv)){
				tipReturn = tipPom;
				break;
			}
		}
		return tipReturn;
	}

	/**
	 * <code>getDocumentDozvolas</code> Metoda izdvaja ranije definisane dozvole
	 * grupe zadatog tipa
	 * 
	 * @param group
	 *            a <code>Pzuser</code> grupa korisnika za koju se definišu dozvole
	 * @param tip
	 *            a <code>String</code> tip dozvole koji se pregledava
	 * @return a <code>Vector</code> lista dozvola zadatog tipa
	 */
	private Vector<Dozvola> getDocumentDozvolas(Pzuser group, String tip) {
		// Exact, case-sensitive match on the permission type; returns an empty vector when the
		// group has none of that type.
		Vector<Dozvola> dozvole = new Vector<>();
		for (int i = 0; i < group.getDozvolas().size(); i++) {
			if (group.getDozvolas().get(i).getId().getTip().equals(tip))
				dozvole.add(group.getDozvolas().get(i));
		}

		return dozvole;
	}

	/**
	 * <code>setDozvoleDokumenata</code> Metoda definiše ranije dodeljene
	 * dozvole vidove obrazaca
	 * 
	 * @param dozvole
	 *            a <code>Vector<Dozvola></code> dozvole obrazaca
	 * @param list
	 *            a <code>PzCheckBoxList</code> lista sa tipovima obrazaca
	 */
	private void setDozvoleDokumenata(Vector<Dozvola> dozvole,
			PzCheckBoxList list) {
		// Reverse of saveDozvoleDokumenata: stored code to Tip through getNazivDokumenta, then Tip
		// name to box label.
		for (int j = 0; j < dozvole.size(); j++) {
			Tip tip = getNazivDokumenta(dozvole.get(j).getId().getOpcija());
			// tip obrasca koji vise ne postoji u strukturi se preskace
			if (tip == null)
				continue;
			// Every box with that label is selected, so duplicate labels would all be checked.
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (list.getModel().getElementAt(i)
						.getText().equals(tip.getNaziv()))
					list.getModel().getElementAt(i)
							.setSelected(true);
			}
		}
	}

	/**
	 * <code>getNazivDokumenta</code> Metoda pronalazi tip obrasca na osnovu
	 * njegove oznake
	 * 
	 * @param tip
	 *            a <code>String</code> oznaka tipa obrasca
	 * @return a <code>Tip</code> pronađeni tip obrasca ili null
	 */
	private Tip getNazivDokumenta(String tip){
		// Same search as getTip but matching the code from getTip() instead of the name; null when
		// the code is not in the loaded structure.
		List<Tip> tipovi = loadStructure();
		Tip tipReturn = null;
		for(Tip tipPom : tipovi){
			if (tipPom.getTip().equals(tip)) {
				tipReturn = tipPom;
				break;
			}
		}
		return tipReturn;
	}

	/**
	 * <code>getRJ</code> Metoda puni mapu dozvoleRjMap svim radnim jedinicama
	 * (oznaka RJ - naziv)
	 */
	private void getRJ() {
		// Uses its own EntityManager and closes it once the map is filled.
		EntityManager emRJ = PzEntityManager.getEm();
		// Ordering by code matters because the LinkedHashMap keeps insertion order, and that order
		// becomes the checkbox order.
		String query = "SELECT rj FROM Radnajedinica rj ORDER BY rj.id.oznRj";
		Query q = emRJ.createQuery(query);
		Vector<Radnajedinica> rj = (Vector<Radnajedinica>) q.getResultList();
		for (Radnajedinica temp : rj) {
			// If two rows share a code, the later row's name replaces the earlier one while the
			// key keeps its first position.
			dozvoleRjMap.put(temp.getId().getOznRj(), temp.getNaziv());
		}
		emRJ.close();
	}

	/**
	 * <code>setDozvoleRJList</code> Metoda kreira vektor dozvola za pristup
	 * pojedinim radnim jedinicama
	 * 
	 * @return a <code>Vector<JCheckBox></code> Vector sa CheckBox-om za svaku RJ
	 */
	private Vector<JCheckBox> setDozvoleRJList() {
		Vector<JCheckBox> cbList = new Vector<>();
		for (Map.Entry<String, String> temp : dozvoleRjMap.entrySet()) {
			JCheckBox cb = new JCheckBox();
			// Label is code, space, name; for example code "01" with name "Magacin" gives "01
			// Magacin", and the save and load paths rebuild this same text to match boxes.
			cb.setText(temp.getKey() + " " + temp.getValue());
			cbList.add(cb);
		}
		return cbList;
	}

	/**
	 * <code>saveDozvoleRJ</code> Metoda snima definisane dozvole za RJ u listi
	 * dozvola koje se prosleđuju roditelju
	 * 
	 * @param group
	 *            a <code>Pzuser</code> grupa korisnika
	 * @param dozvolas
	 *            a <code>Vector<Dozvola></code> Vector spoljašnjih dozvola
	 * @param tip
	 *            a <code>String</code> value tip dozvole
	 */
	private void saveDozvoleRJ(Pzuser group,
			Vector<Dozvola> dozvolas, String tip) {

		// For each selected box the text of every map entry is rebuilt and compared, boxes times
		// entries comparisons; for "01 Magacin" the matching entry's code "01" is saved as the
		// option.
		for (int i = 0; i < listRJ.getModel().getSize(); i++) {
			if (listRJ.getModel().getElementAt(i)
					.isSelected()) {
				for (Map.Entry<String, String> temp : dozvoleRjMap.entrySet()) {
					if (listRJ.getModel()
							.getElementAt(i).getText().equals(
							temp.getKey() + " " + temp.getValue())) {
						Dozvola newDozvola = new Dozvola();
						DozvolaPK newDozvolaPK = new DozvolaPK();
						newDozvolaPK.setTip(tip);
						newDozvolaPK.setOpcija(temp.getKey());
						newDozvolaPK.setPzusername(group.getPzusername());
						newDozvola.setId(newDozvolaPK);
						newDozvola.setPzuser(group);
						PzUserUtil.addDozvola(group, newDozvola);
						dozvolas.add(newDozvola);
					}
				}
			}
		}
	}

	/**
	 * <code>getEntry</code> Metoda pronalazi u mapi objekat na osnovu prosleđenog
	 * ključa
	 * 
	 * @param key a <code>String</code> ključ za objekat koji se traži
	 * @return a <code>Map.Entry<String, String></code> pronađeni objekat ili
	 *         null
	 */
	private Map.Entry<String, String> getEntry(String key) {
		// Linear scan by key; returns null when the stored code no longer exists among the loaded
		// work units.
		for (Map.Entry<String, String> entry : dozvoleRjMap.entrySet()) {
			if (entry.getKey().equals(key))
				return entry;
		}
		return null;
	}

	/**
	 * <code>setDozvoleRJ</code> Metoda definiše dozvole za RJ
	 * 
	 * @param dozvoleRJ
	 *            a <code>Vector<Dozvola></code> lista svih dozvola nad RJ
	 * @param list
	 *            a <code>PzCheckBoxList</code> value lista sa CheckBoxovima
	 */
	private void setDozvoleRJ(Vector<Dozvola> dozvoleRJ,
			PzCheckBoxList list) {
		// Each stored option is a work unit code, turned back into a "code name" label through
		// getEntry.
		for (int j = 0; j < dozvoleRJ.size(); j++) {
			String dozvola = dozvoleRJ.get(j).getId().getOpcija();
			Map.Entry<String, String> entry = getEntry(dozvola);
			// RJ koja vise ne postoji se preskace
			if (entry == null)
				continue;
			// Every box whose text equals the rebuilt label is selected.
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (list.getModel().getElementAt(i)
						.getText()
						.equals(entry.getKey() + " " + entry.getValue()))
					list.getModel().getElementAt(i)
							.setSelected(true);
			}
		}

	}

	/**
	 * <code>savePosebneDozvole</code> Metoda snima odabrane dozvole u listu
	 * dozvola za grupu korisnika
	 * 
	 * @param group
	 *            a <code>Pzuser</code> grupa korisnika
	 * @param list
	 *            a <code>PzCheckBoxList</code> lista definisanih CheckBoxova
	 * @param dozvolas
	 *            a <code>Vector<Dozvola></code> Vector vanjskih dozvola korisnika
	 * @param tip
	 *            a <code>String</code> value tip dozvole
	 */
	private void savePosebneDozvole(Pzuser group, PzCheckBoxList list,
			Vector<Dozvola> dozvolas, String tip) {
		// One permission per selected special permission box, with the type passed in by saveData.
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (list.getModel().getElementAt(i)
					.isSelected()) {
				Dozvola newDozvola = new Dozvola();
				DozvolaPK newDozvolaPK = new DozvolaPK();
				newDozvolaPK.setTip(tip);
				// Label to code through getPosebnaDozvola; for a box showing "Promena rabata pri
				// izradi fakture" the option stored is FAKTURA_PROMENA_RABATA.
				newDozvolaPK.setOpcija(getPosebnaDozvola(list.getModel()
						.getElementAt(i).getText()));
				newDozvolaPK.setPzusername(group.getPzusername());
				newDozvola.setId(newDozvolaPK);
				newDozvola.setPzuser(group);
				PzUserUtil.addDozvola(group, newDozvola);
				dozvolas.add(newDozvola);
			}
		}
	}

	/**
	 * <code>getPosebnaDozvola</code> Metoda pronalazi identifikator posebne dozvole na
	 * osnovu njenog naziva
	 * 
	 * @param naziv a <code>String</code> naziv posebne dozvole
	 * @return a <code>String</code> identifikator posebne dozvole
	 */
	private String getPosebnaDozvola(String naziv) {
		// Reverse lookup by value, returning the first key whose description equals the label, or
		// null when no description matches.
		for (Map.Entry<String, String> entry : posebneDozvole.entrySet()) {
			if (naziv.equals(entry.getValue()))
				return entry.getKey();
		}
		return null;
	}

	/**
	 * <code>setPosebneDozvole</code> Metoda postavlja na formu odabrane posebne dozvole
	 * 
	 * @param dozvolePosebne
	 *            a <code>Vector<Dozvola></code> lista posebnih dozvola
	 *            neke grupe
	 */
	private void setPosebneDozvole(Vector<Dozvola> dozvolePosebne) {
		// For each stored code, the entry with that key gives the description, and the box showing
		// it is selected; codes missing from posebneDozvole select nothing.
		for (int j = 0; j < dozvolePosebne.size(); j++) {
			String dozvola = dozvolePosebne.get(j).getId().getOpcija();
			String tempValue = "";
			for (Map.Entry<String, String> entry : posebneDozvole.entrySet()) {
				if (dozvola.equals(entry.getKey())) {
					tempValue = entry.getValue();
					for (int i = 0; i < listPosebne.getModel().getSize(); i++) {
						if (listPosebne.getModel()
								.getElementAt(i).getText().equals(tempValue))
							listPosebne.getModel().getElementAt(
									i).setSelected(true);
					}
				}
			}

		}
	}

	/**
	 * <code>getPosebneDozvoleList</code> Metoda vraća dozvole za rad sa odabranim
	 * resursima sistema
	 * 
	 * @return a <code>Vector<JCheckBox></code> lista definisanih dozvola
	 */
	private Vector<JCheckBox> getPosebneDozvoleList() {
		Vector<JCheckBox> cbList = new Vector<>();
		ArrayList<String> nazivi = new ArrayList<>();
		// Values are copied into a list before boxes are made; their order is the HashMap
		// iteration order.
		nazivi.addAll(posebneDozvole.values());
		for (String dozvola : nazivi) {
			JCheckBox cb = new JCheckBox();
			cb.setText(dozvola);
			cbList.add(cb);
		}
		return cbList;
	}

	/**
	 * <code>getDockable</code> Metoda za povratak  DefaultSingleCDockable-a koji
	 * sadrži sve komponente neophodne za korišćenje panela u Dock radnom
	 * okruženju
	 * 
	 * @return a <code>DefaultSingleCDockable</code> koji sadrži sve komponente
	 *         neophodne za korišćenje panela u Dock radnom okruženju
	 */
	public DefaultSingleCDockable getDockable() {
		// Built once with the panel's ID, title, this panel as content and no actions; later calls
		// return the same instance.
		if (dockable == null) {
			dockable = new DefaultSingleCDockable(getID(), getTitle(), this,
					new CAction[0]);
			// isCloseable returns false, so the dockable is created without a close option.
			dockable.setCloseable(isCloseable());
			// Both focus callbacks return immediately, so focus changes have no effect on this
			// panel.
			dockable.addFocusListener(new CFocusListener() {

				@Override
				public void focusLost(CDockable dockable) {
					return;
				}

				@Override
				public void focusGained(CDockable dockable) {
					return;
				}
			});
		}

		return dockable;
	}

	/**
	 * <code>isCloseable</code> Metoda koja određuje da li se panel može
	 * zatvoriti
	 * 
	 * @return a <code>boolean</code> uvek vraća false
	 */
	public boolean isCloseable() {
		// Fixed result read by getDockable when it sets up the dockable.
		return false;
	}

	/**
	 * <code>getID</code> Metoda za povratak ID vrednosti panela
	 * 
	 * @return a <code>String</code> ID vrednost panela
	 */
	public String getID() {
		return ID;
	}

	/**
	 * <code>getTitle</code> Metoda za povratak imena panela
	 * 
	 * @return a <code>String</code> imena panela
	 */
	public String getTitle() {
		// Fixed title used as the dockable's caption.
		return "Dozvole grupe";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Every component registered with this listener in initGUI is a PzButton; commands are
		// compared ignoring case against the strings set with setActionCommand.
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		if (actionCommand.equalsIgnoreCase("expand")) {
			stablo.expandAll();
		} else if (actionCommand.equalsIgnoreCase("uncheck")) {
			// Unchecks only the tree; the lists on the other tabs are not touched.
			stablo.clearChecking();
		} else if (actionCommand.equalsIgnoreCase("collapse")) {
			// Rows are collapsed from the last to the first because collapsing a row removes its
			// descendants and shifts the rows below it; walking upward keeps the indices still to
			// be visited valid.
			for (int row = stablo.getRowCount() - 1; row >= 0; row--) {
				stablo.collapseRow(row);
			}
		} else if (actionCommand.equalsIgnoreCase("snimanjeSelektuj")) {
			// Each select and deselect command affects only the list on its own tab.
			listSnimanje.setSelectedAll();
		} else if (actionCommand.equalsIgnoreCase("snimanjeDeselektuj")) {
			listSnimanje.setDeselectAll();
		} else if (actionCommand.equalsIgnoreCase("arhiviranjeSelektuj")) {
			listArhiviranje.setSelectedAll();
		} else if (actionCommand.equalsIgnoreCase("arhiviranjeDeselektuj")) {
			listArhiviranje.setDeselectAll();
		} else if (actionCommand.equalsIgnoreCase("brisanjeSelektuj")) {
			listBrisanje.setSelectedAll();
		} else if (actionCommand.equalsIgnoreCase("brisanjeDeselektuj")) {
			listBrisanje.setDeselectAll();
		} else if (actionCommand.equalsIgnoreCase("posebneSelektuj")) {
			listPosebne.setSelectedAll();
		} else if (actionCommand.equalsIgnoreCase("posebneDeselektuj")) {
			listPosebne.setDeselectAll();
		} else if (actionCommand.equalsIgnoreCase("rjSelektuj")) {
			listRJ.setSelectedAll();
		} else if (actionCommand.equalsIgnoreCase("rjDeselektuj")) {
			listRJ.setDeselectAll();
		}
	}

}
