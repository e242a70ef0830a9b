/*
 * Edits one user's permission records (Dozvola) in four tabs: a checkbox copy of the main view's
 * navigation tree, three checkbox lists of document types (create, archive, delete), a list of
 * work units read from the Radnajedinica table, and a fixed set of special permissions. setUser
 * splits the user's Dozvola list by the tip part of each key and checks the matching items.
 * saveData walks the same widgets and builds one Dozvola per checked item, keyed by tip, opcija
 * and username. Each tab encodes opcija its own way: tree leaves as actionClass[parameter],
 * document types by their code, work units by their code, and special permissions by their map
 * key.
 */
package rs.evvinor.korisnici.gui;

import bibliothek.gui.dock.common.DefaultSingleCDockable;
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
import java.util.Map.Entry;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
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
import rs.evvinor.globals.TipDokumentStructure;
import rs.evvinor.globals.TipDokumentStructure.Tip;
import rs.evvinor.korisnici.PzUserUtil;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;

/**
 * Serves as both the PzInterfaceKorisnik page for a user's permissions and the single
 * ActionListener for all of its own buttons, which actionPerformed tells apart by action command.
 */
public class PzPanelDozvoleKorisnika extends PzPanel implements PzInterfaceKorisnik, ActionListener
{
	private static final long serialVersionUID = -3590064304632661367L;
	/**
	 * Returned by getID and used as the dockable's identifier in getDockable.
	 */
	private static final String ID = "DEFINICIJE_KORISNIKA";
	private PzPanelHeader pzPanelHeader1;
	private PzPanel pnlMain;
	private DefaultSingleCDockable dockable;
	/**
	 * Checkbox tree whose checked leaf nodes become permissions with tip "TREE".
	 */
	private CheckboxTree stablo;
	private JScrollPane scp;
	private PzButton btnCollapse;
	private PzPanel pnlPosebneDozvole;
	private PzButton posebneDeselektuj;
	private PzButton posebneSelektuj;
	private PzButtonPanel btnPnlPosebneDozvole;
	private JScrollPane jScrollPane4;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JScrollPane jScrollPane1;
	private PzPanel pnlBrisanje;
	private PzPanel pnlArhiviranje;
	private PzPanel pnlSnimanje;
	private PzCheckBoxList listSnimanje;
	private PzPanel pnlDozvoleZaDokumente;
	private PzPanel pnlDozvoleZaPristup;
	private JTabbedPane tabbedPane;
	private PzButton btnUncheck;
	private PzButtonPanel pnlButton;
	private PzButton btnExpand;
	/**
	 * Filled by saveDozvolePristupa with the tree's checked paths from the most recent save;
	 * setDozvolePristupa uses a local list of the same name instead.
	 */
	private TreePath[] tp;
	private String tip="TREE";
	private PzCheckBoxList listArhiviranje;
	private PzCheckBoxList listBrisanje;
	private PzButtonPanel btnPnlSnimanje;
	private PzButton snimanjeSelektuj;
	private PzButton snimanjeDeselektuj;
	private PzButtonPanel btnPnlArhiviranje;
	private PzButton arhiviranjeSelektuj;
	private PzButton arhiviranjeDeselektuj;
	private PzButtonPanel btnPnlBrisanje;
	private PzButton brisanjeSelektuj;
	private PzButton brisanjeDeselektuj;
	private PzCheckBoxList listPosebne;
	/**
	 * Maps each special-permission code (stored as opcija) to its display label. Because it is a
	 * plain HashMap, the checkbox order in the special tab follows hash iteration, not the order
	 * of the put calls.
	 */
	private HashMap<String, String> posebneDozvole;
	/**
	 * Maps work-unit code (oznRj) to its name. The LinkedHashMap keeps the ORDER BY oznRj order of
	 * getRJ, so the RJ tab lists units sorted by code.
	 */
	private HashMap<String, String> dozvoleRjMap = new LinkedHashMap<String, String>();
	private PzPanel pnlDozvoleRJ;
	private JScrollPane jScrollPane5;
	private PzButtonPanel btnPnlDozvoleRJ;
	private PzButton rjSelektuj;
	private PzButton rjDeselektuj;
	private PzCheckBoxList listRJ;

	/**
	 * Shows the panel alone in a frame. The constructor still queries the database and looks up
	 * the main view widget, so those must be available.
	 */
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		frame.getContentPane().add(new PzPanelDozvoleKorisnika());
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * Order matters here: dozvoleRjMap and posebneDozvole must be filled before initGUI, because
	 * initGUI builds the RJ and special lists from them.
	 */
	public PzPanelDozvoleKorisnika()
	{
		super();
		// Loads work units into dozvoleRjMap; setDozvoleRJList reads it during initGUI.
		getRJ();
		
		//posebne dozvole
		posebneDozvole=new HashMap<String, String>();
		// Labels are matched back to codes by getPosebnaDozvola, so every label must be unique.
		// Adding a permission here is enough to show it and to save it.
		posebneDozvole.put("FAKTURA_PROMENA_CENE", "Promena cene pri izradi fakture");
		posebneDozvole.put("FAKTURA_PROMENA_RABATA", "Promena rabata pri izradi fakture");
		posebneDozvole.put("ALARM_RACUNI_DOBAVLJACA", "Upozorenje o nepla\u0107enim fakturama dobavlja\u010da");
		posebneDozvole.put("PREUZIMANJE_PORUDZBINE", "Preuzimanje porud\u017ebine");
		
		// Builds every component, including the lists filled from the maps prepared above.
		initGUI();
	}
	
	/**
	 * Builds the header and the four-tab body in one pass, wiring every button to actionPerformed
	 * through a distinct action command.
	 */
	private void initGUI() 
	{
		try
		{
			// AnchorLayout places the two children, the header and pnlMain, by the constraints
			// given when they are added.
			AnchorLayout thisLayout = new AnchorLayout();
			setLayout(thisLayout);
			
			setPreferredSize(new Dimension(622, 536));
			{
				pnlMain = new PzPanel();
				BorderLayout pnlMainLayout = new BorderLayout();
				pnlMain.setLayout(pnlMainLayout);
				// The top edge is 81 pixels down, below the 75-pixel header. The relative bottom
				// anchor of 1000 stretches the body to the panel's full height.
				add(pnlMain, new AnchorConstraint(81, 0, 1000, 0, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_ABS));
				pnlMain.setPreferredSize(new java.awt.Dimension(622, 455));
				pnlMain.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
				{
					tabbedPane = new JTabbedPane();
					pnlMain.add(tabbedPane, BorderLayout.CENTER);
					{
						pnlDozvoleZaPristup = new PzPanel();
						BorderLayout pnlDozvoleZaPristupLayout = new BorderLayout();
						pnlDozvoleZaPristup.setLayout(pnlDozvoleZaPristupLayout);
						tabbedPane.addTab("Dozvole za pristup", null, pnlDozvoleZaPristup, null);
						{
							scp=new JScrollPane();
							pnlDozvoleZaPristup.add(scp, BorderLayout.CENTER);
							scp.setPreferredSize(new Dimension(607, 370));
							// The workbench must already hold a MainViewWidget under
							// MainViewWidget.ID. Its tree provides the node structure shown here.
							MainViewWidget w=(MainViewWidget)PzApplication.getApplication().getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID);
							// The checkbox tree is built on the same model object as the main view
							// tree, so it shows the same nodes, and saved tree permissions refer
							// to those nodes' action class and parameter.
							stablo=new CheckboxTree(w.getStablo().getModel());
							BorderLayout stabloLayout = new BorderLayout();
							stablo.setLayout(stabloLayout);
							// Custom renderer for the checkbox rows; the fixed row height of 20
							// keeps rows uniform.
							PzCheckBoxTreeCellRenderer renderer = new PzCheckBoxTreeCellRenderer();
					        stablo.setCellRenderer(renderer);
					        stablo.setRowHeight(20);
							scp.setViewportView(stablo);
						}
						{
							pnlButton = new PzButtonPanel();
							GridBagLayout pnlButtonLayout = new GridBagLayout();
							pnlDozvoleZaPristup.add(pnlButton, BorderLayout.SOUTH);
							pnlButton.setPreferredSize(new Dimension(617, 35));
							pnlButtonLayout.rowWeights = new double[] {0.1};
							pnlButtonLayout.rowHeights = new int[] {7};
							pnlButtonLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
							pnlButtonLayout.columnWidths = new int[] {7, 7, 7};
							pnlButton.setLayout(pnlButtonLayout);
							{
								btnExpand = new PzButton();
								// Grid columns are 0 expand, 1 collapse and 2 uncheck. The buttons
								// are created in a different order than they appear.
								pnlButton.add(btnExpand, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
								btnExpand.setName("btnExpand");
								btnExpand.addActionListener(this);
								btnExpand.setActionCommand("expand");
								btnExpand.setText("Razvij stablo");
								// Icons come from the classpath. If a resource is missing,
								// getResource returns null and the ImageIcon constructor throws.
								// The catch at the end of initGUI then swallows that, leaving the
								// remaining components unbuilt.
								btnExpand.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/branch.png")));
							}
							{
								btnUncheck = new PzButton();
								pnlButton.add(btnUncheck, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
								btnUncheck.setName("btnUncheck");
								btnUncheck.addActionListener(this);
								btnUncheck.setActionCommand("uncheck");
								btnUncheck.setText("Deselektuj sve");
								btnUncheck.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/selection_delete.png")));
							}
							{
								btnCollapse = new PzButton();
								pnlButton.add(btnCollapse, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
								btnCollapse.setName("btnCollapse");
								btnCollapse.addActionListener(this);
								btnCollapse.setActionCommand("collapse");
								btnCollapse.setText("Skupi stablo");
								btnCollapse.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/branch_delete.png")));
							}
						}
					}
					{
						pnlDozvoleZaDokumente = new PzPanel();
						// Three equally weighted columns hold the create, archive and delete
						// panels side by side.
						GridBagLayout pnlDozvoleZaDokumenteLayout = new GridBagLayout();
						pnlDozvoleZaDokumenteLayout.rowWeights = new double[] {0.1};
						pnlDozvoleZaDokumenteLayout.rowHeights = new int[] {7};
						pnlDozvoleZaDokumenteLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
						pnlDozvoleZaDokumenteLayout.columnWidths = new int[] {7, 7, 7};
						pnlDozvoleZaDokumente.setLayout(pnlDozvoleZaDokumenteLayout);
						tabbedPane.addTab("Dozvole za rad sa dokumentima", null, pnlDozvoleZaDokumente, null);
						{
							pnlSnimanje = new PzPanel();
							BorderLayout pnlSnimanjeLayout = new BorderLayout();
							pnlSnimanje.setLayout(pnlSnimanjeLayout);
							pnlDozvoleZaDokumente.add(pnlSnimanje, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							pnlSnimanje.setBorder(BorderFactory.createTitledBorder("Dozvole za izradu dokumenta"));
							{
								jScrollPane1 = new JScrollPane();
								pnlSnimanje.add(jScrollPane1, BorderLayout.CENTER);
								{
									listSnimanje = new PzCheckBoxList();
									// setDocumentList is called once per list so that each list
									// gets its own JCheckBox instances and its own checked state.
									// The labels are the document type names that
									// saveDozvoleDokumenata later maps back to codes.
									listSnimanje.setListData(setDocumentList());
									jScrollPane1.setViewportView(listSnimanje);
								}
							}
							{
								btnPnlSnimanje = new PzButtonPanel();
								GridBagLayout btnPnlSnimanjeLayout = new GridBagLayout();
								pnlSnimanje.add(btnPnlSnimanje, BorderLayout.SOUTH);
								btnPnlSnimanjeLayout.rowWeights = new double[] {0.1};
								btnPnlSnimanjeLayout.rowHeights = new int[] {7};
								btnPnlSnimanjeLayout.columnWeights = new double[] {0.1, 0.1};
								btnPnlSnimanjeLayout.columnWidths = new int[] {7, 7};
								btnPnlSnimanje.setLayout(btnPnlSnimanjeLayout);
								{
									snimanjeSelektuj = new PzButton();
									// The select and deselect buttons of the document panels have
									// icons only. Any text can come only from the resource
									// injection at the end of initGUI.
									btnPnlSnimanje.add(snimanjeSelektuj, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
									snimanjeSelektuj.setName("snimanjeSelektuj");
									snimanjeSelektuj.addActionListener(this);
									snimanjeSelektuj.setActionCommand("snimanjeSelektuj");
									snimanjeSelektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/selection_check.png")));
								}
								{
									snimanjeDeselektuj = new PzButton();
									btnPnlSnimanje.add(snimanjeDeselektuj, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
									snimanjeDeselektuj.setName("snimanjeDeselektuj");
									snimanjeDeselektuj.addActionListener(this);
									snimanjeDeselektuj.setActionCommand("snimanjeDeselektuj");
									snimanjeDeselektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/selection_delete.png")));
								}
							}
						}
						{
							pnlArhiviranje = new PzPanel();
							BorderLayout pnlArhiviranjeLayout = new BorderLayout();
							pnlArhiviranje.setLayout(pnlArhiviranjeLayout);
							pnlDozvoleZaDokumente.add(pnlArhiviranje, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							pnlArhiviranje.setBorder(BorderFactory.createTitledBorder("Dozvole za arhiviranje dokumenta"));
							{
								jScrollPane2 = new JScrollPane();
								pnlArhiviranje.add(jScrollPane2, BorderLayout.CENTER);
								{
									listArhiviranje = new PzCheckBoxList();
									listArhiviranje.setListData(setDocumentList());
									jScrollPane2.setViewportView(listArhiviranje);
								}
							}
							{
								btnPnlArhiviranje = new PzButtonPanel();
								GridBagLayout btnPnlArhiviranjeLayout = new GridBagLayout();
								pnlArhiviranje.add(btnPnlArhiviranje, BorderLayout.SOUTH);
								btnPnlArhiviranjeLayout.rowWeights = new double[] {0.1};
								btnPnlArhiviranjeLayout.rowHeights = new int[] {7};
								btnPnlArhiviranjeLayout.columnWeights = new double[] {0.1, 0.1};
								btnPnlArhiviranjeLayout.columnWidths = new int[] {7, 7};
								btnPnlArhiviranje.setLayout(btnPnlArhiviranjeLayout);
								{
									arhiviranjeSelektuj = new PzButton();
									btnPnlArhiviranje.add(arhiviranjeSelektuj, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
									arhiviranjeSelektuj.setName("arhiviranjeSelektuj");
									arhiviranjeSelektuj.addActionListener(this);
									arhiviranjeSelektuj.setActionCommand("arhiviranjeSelektuj");
									arhiviranjeSelektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/selection_check.png")));
								}
								{
									arhiviranjeDeselektuj = new PzButton();
									btnPnlArhiviranje.add(arhiviranjeDeselektuj, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
									arhiviranjeDeselektuj.setName("arhiviranjeDeselektuj");
									arhiviranjeDeselektuj.addActionListener(this);
									arhiviranjeDeselektuj.setActionCommand("arhiviranjeDeselektuj");
									arhiviranjeDeselektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/selection_delete.png")));
								}
							}
						}
						{
							pnlBrisanje = new PzPanel();
							BorderLayout pnlBrisanjeLayout = new BorderLayout();
							pnlBrisanje.setLayout(pnlBrisanjeLayout);
							pnlDozvoleZaDokumente.add(pnlBrisanje, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							pnlBrisanje.setBorder(BorderFactory.createTitledBorder("Dozvole za brisanje dokumenta u pripremi"));
							{
								jScrollPane3 = new JScrollPane();
								pnlBrisanje.add(jScrollPane3, BorderLayout.CENTER);
								{
									listBrisanje = new PzCheckBoxList();
									listBrisanje.setListData(setDocumentList());
									jScrollPane3.setViewportView(listBrisanje);
								}
							}
							{
								btnPnlBrisanje = new PzButtonPanel();
								GridBagLayout btnPnlBrisanjeLayout = new GridBagLayout();
								pnlBrisanje.add(btnPnlBrisanje, BorderLayout.SOUTH);
								btnPnlBrisanjeLayout.rowWeights = new double[] {0.1};
								btnPnlBrisanjeLayout.rowHeights = new int[] {7};
								btnPnlBrisanjeLayout.columnWeights = new double[] {0.1, 0.1};
								btnPnlBrisanjeLayout.columnWidths = new int[] {7, 7};
								btnPnlBrisanje.setLayout(btnPnlBrisanjeLayout);
								{
									brisanjeSelektuj = new PzButton();
									btnPnlBrisanje.add(brisanjeSelektuj, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
									brisanjeSelektuj.setName("brisanjeSelektuj");
									brisanjeSelektuj.addActionListener(this);
									brisanjeSelektuj.setActionCommand("brisanjeSelektuj");
									brisanjeSelektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/selection_check.png")));
								}
								{
									brisanjeDeselektuj = new PzButton();
									btnPnlBrisanje.add(brisanjeDeselektuj, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
									brisanjeDeselektuj.setName("brisanjeDeselektuj");
									brisanjeDeselektuj.addActionListener(this);
									brisanjeDeselektuj.setActionCommand("brisanjeDeselektuj");
									brisanjeDeselektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/selection_delete.png")));
								}
							}
						}
					}
					{
						pnlDozvoleRJ = new PzPanel();
						// The work-unit tab lists one checkbox per row of dozvoleRjMap, labelled
						// "code name".
						tabbedPane.addTab("Dozvole za rad sa radnim jedinicama", null, pnlDozvoleRJ, null);
						BorderLayout pnlDozvoleRJLayout = new BorderLayout();
						pnlDozvoleRJ.setLayout(pnlDozvoleRJLayout);
						pnlDozvoleRJ.setName("pnlDozvoleRJ");
						{
							jScrollPane5 = new JScrollPane();
							pnlDozvoleRJ.add(jScrollPane5, BorderLayout.CENTER);
							{
								listRJ = new PzCheckBoxList();
								listRJ.setListData(setDozvoleRJList());
								jScrollPane5.setViewportView(listRJ);
							}
						}
						{
							btnPnlDozvoleRJ = new PzButtonPanel();
							GridBagLayout btnPnlDozvoleRJLayout = new GridBagLayout();
							pnlDozvoleRJ.add(btnPnlDozvoleRJ, BorderLayout.SOUTH);
							btnPnlDozvoleRJLayout.rowWeights = new double[] {0.1};
							btnPnlDozvoleRJLayout.rowHeights = new int[] {7};
							btnPnlDozvoleRJLayout.columnWeights = new double[] {0.1, 0.1};
							btnPnlDozvoleRJLayout.columnWidths = new int[] {7, 7};
							btnPnlDozvoleRJ.setLayout(btnPnlDozvoleRJLayout);
							{
								rjSelektuj = new PzButton();
								btnPnlDozvoleRJ.add(rjSelektuj, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
								rjSelektuj.setName("rjSelektuj");
								rjSelektuj.addActionListener(this);
								rjSelektuj.setActionCommand("rjSelektuj");
								rjSelektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/selection_check.png")));
								rjSelektuj.setText("Selektuj sve");
							}
							{
								rjDeselektuj = new PzButton();
								btnPnlDozvoleRJ.add(rjDeselektuj, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
								rjDeselektuj.setName("rjDeselektuj");
								rjDeselektuj.addActionListener(this);
								rjDeselektuj.setActionCommand("rjDeselektuj");
								rjDeselektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/selection_delete.png")));
								rjDeselektuj.setText("Deselektuj sve");
							}
						}
					}
					{
						pnlPosebneDozvole = new PzPanel();
						BorderLayout pnlPosebneDozvoleLayout = new BorderLayout();
						pnlPosebneDozvole.setLayout(pnlPosebneDozvoleLayout);
						tabbedPane.addTab("Posebne dozvole", null, pnlPosebneDozvole, null);
						{
							jScrollPane4 = new JScrollPane();
							pnlPosebneDozvole.add(jScrollPane4, BorderLayout.CENTER);
							{
								listPosebne = new PzCheckBoxList();
								// Labels come from the values of posebneDozvole, in that map's
								// iteration order.
								listPosebne.setListData(getPosebneDozvoleList());
								jScrollPane4.setViewportView(listPosebne);
							}
						}
						{
							btnPnlPosebneDozvole = new PzButtonPanel();
							GridBagLayout btnPnlPosebneDozvoleLayout = new GridBagLayout();
							pnlPosebneDozvole.add(btnPnlPosebneDozvole, BorderLayout.SOUTH);
							btnPnlPosebneDozvoleLayout.rowWeights = new double[] {0.1};
							btnPnlPosebneDozvoleLayout.rowHeights = new int[] {7};
							btnPnlPosebneDozvoleLayout.columnWeights = new double[] {0.1, 0.1};
							btnPnlPosebneDozvoleLayout.columnWidths = new int[] {7, 7};
							btnPnlPosebneDozvole.setLayout(btnPnlPosebneDozvoleLayout);
							{
								posebneSelektuj = new PzButton();
								btnPnlPosebneDozvole.add(posebneSelektuj, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
								posebneSelektuj.setName("posebneSelektuj");
								posebneSelektuj.addActionListener(this);
								posebneSelektuj.setActionCommand("posebneSelektuj");
								posebneSelektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/selection_check.png")));
							}
							{
								posebneDeselektuj = new PzButton();
								btnPnlPosebneDozvole.add(posebneDeselektuj, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
								posebneDeselektuj.setName("posebneDeselektuj");
								posebneDeselektuj.addActionListener(this);
								posebneDeselektuj.setActionCommand("posebneDeselektuj");
								posebneDeselektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/selection_delete.png")));
							}
						}
					}
				}
			}
			{
				pzPanelHeader1 = new PzPanelHeader();
				// The header is anchored to the top and both sides with no bottom anchor, so it
				// keeps its preferred height of 75.
				add(pzPanelHeader1, new AnchorConstraint(0, 0, 140, 0, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
				pzPanelHeader1.setPreferredSize(new java.awt.Dimension(622, 75));
				pzPanelHeader1.setTitle("Dozvole korisnika");
				pzPanelHeader1.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/certificate.png")));
				
			}
			// Swing Application Framework injects resource values into components by their names,
			// which is why each button gets setName. Injected text or icons replace those set
			// above.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this);
		}
		catch (Exception e) 
		{
			// Any exception while building is printed and otherwise ignored, so the constructor
			// still returns a panel, possibly incomplete.
			e.printStackTrace();
			e.getLocalizedMessage();
	    }
	}

	/**
	 * Postavlja dozvole korisnika na tree i u listu dozvola za rad sa dokumentima
	 * @param user
	 */
	@Override
	public void setUser(Pzuser user) 
	{
		// A user with no permissions returns here without touching the widgets. Nothing is
		// unchecked, so checks set for an earlier user stay in place.
		if (user.getDozvolas()==null || user.getDozvolas().size()==0)
		{
			return;
		}
		else
		{
			// Checks the tree first; this expands the whole tree as a side effect.
			setDozvolePristupa(user);
			// Each call filters the user's permissions by the exact tip literal. These literals
			// must stay identical to the ones saveData writes, or saved permissions will not be
			// shown again.
			Vector<Dozvola> dozvoleSnimanja=getDocumentDozvolas(user, "DOK_SNIMANJE");
			Vector<Dozvola> dozvoleArhiviranja=getDocumentDozvolas(user, "DOK_ARHIVIRANJE");
			Vector<Dozvola> dozvoleBrisanja=getDocumentDozvolas(user, "DOK_BRISANJE");
			Vector<Dozvola> dozvolePosebne=getDocumentDozvolas(user, "POSEBNA DOZVOLA");
			Vector<Dozvola> dozvoleRJ=getDocumentDozvolas(user, "RJ");
			// These setters only ever check boxes; none of them clears the lists first.
			setDozvoleDokumenata(dozvoleSnimanja, listSnimanje);
			setDozvoleDokumenata(dozvoleArhiviranja, listArhiviranje);
			setDozvoleDokumenata(dozvoleBrisanja, listBrisanje);
			setPosebneDozvole(dozvolePosebne);
			setDozvoleRJ(dozvoleRJ, listRJ);
		}
		
	}

	/**
	 * Snima sve izabrane dozvole korisnika i uklanja one koje nisu izabrane
	 * @param user
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void saveData(Pzuser user, Boolean update, EntityManager em) 
	{
		// Collects every permission built in this save. Each one is also added to the user right
		// away through PzUserUtil.addDozvola.
		Vector<Dozvola> dozvole=new Vector<Dozvola>();
		saveDozvolePristupa(user, dozvole);
		// Each list is saved under its own tip, so the same document type code can appear once per
		// tip without key clashes.
		saveDozvoleDokumenata(user, listSnimanje, dozvole, "DOK_SNIMANJE");
		saveDozvoleDokumenata(user, listArhiviranje, dozvole, "DOK_ARHIVIRANJE");
		saveDozvoleDokumenata(user, listBrisanje, dozvole, "DOK_BRISANJE");
		savePosebneDozvole(user, listPosebne, dozvole, "POSEBNA DOZVOLA");
		saveDozvoleRJ(user, dozvole, "RJ");
		// Runs last so that it receives the complete list from all five tabs.
		PzUserUtil.removeDozvolaUnlisted(user, dozvole);
	}
	
	/**
	 * Turns each checked tree path into a TREE permission whose opcija is the node's actionClass
	 * followed by its parameter in brackets.
	 */
	private void saveDozvolePristupa(Pzuser user, Vector<Dozvola> dozvole)
	{
		// The CheckboxTree returns the paths currently checked; the result is kept in the field
		// tp.
		tp = stablo.getCheckingPaths();
		for (TreePath path:tp)
		{
			if (path.getLastPathComponent() instanceof TreeElement)
			{
				// Only leaf nodes with a non-empty action class produce permissions. A checked
				// folder node adds nothing by itself, and only its checked leaves are saved.
				if (!((TreeElement)path.getLastPathComponent()).hasChildren())
				{
					if (((TreeElement)path.getLastPathComponent()).getActionClass()!=null && !((TreeElement)path.getLastPathComponent()).getActionClass().equals(""))
					{
						// For example, actionClass "PzOpen" with parameter "X" gives "PzOpen[X]".
						// A null parameter concatenates as "PzOpen[null]", and setDozvolePristupa
						// rebuilds the same string when matching.
						String klasa=((TreeElement)path.getLastPathComponent()).getActionClass()+"["+((TreeElement)path.getLastPathComponent()).getParameter()+"]";
						
						Dozvola newDozvola=new Dozvola();
						DozvolaPK newDozvolaPK=new DozvolaPK();
						newDozvolaPK.setTip("TREE");
						newDozvolaPK.setOpcija(klasa);
						newDozvolaPK.setPzusername(user.getPzusername());
						newDozvola.setId(newDozvolaPK);
						newDozvola.setPzuser(user);
						PzUserUtil.addDozvola(user, newDozvola);
						dozvole.add(newDozvola);
						
									
					}						
				}
			}			
		}
	}
	
	/**
	 * Checks every tree row whose actionClass[parameter] string equals the opcija of one of the
	 * user's permissions.
	 */
	private void setDozvolePristupa(Pzuser user)
	{
		// Expanding first is required. getRowCount and getPathForRow see only visible rows, so
		// nodes inside collapsed branches would otherwise never be matched.
		stablo.expandAll();
		List<TreePath> tp=new ArrayList<TreePath>();
		Vector<TreePath> treePaths=new Vector<TreePath>();
		for (int i=0; i<stablo.getRowCount(); i++)
		{
			// Rows whose last component is a Vector are skipped; every other row is then cast to
			// TreeElement below.
			if (!(stablo.getPathForRow(i).getLastPathComponent() instanceof Vector))
				treePaths.add(stablo.getPathForRow(i));
		}
		Vector<String>dozvole=new Vector<String>();
		// Collects the opcija of every permission the user has, whatever its tip; only strings in
		// the bracket form can match a tree node.
		for (int i=0; i<user.getDozvolas().size(); i++)
		{
			dozvole.add(user.getDozvolas().get(i).getId().getOpcija());
		}
		for (int i=0; i<treePaths.size(); i++)
		{
			for (int j=0; j<dozvole.size(); j++)
			{
				// The key is built exactly as in saveDozvolePristupa, so a saved permission and
				// its node produce equal strings.
				String klasa=((TreeElement)treePaths.get(i).getLastPathComponent()).getActionClass()+"["+((TreeElement)treePaths.get(i).getLastPathComponent()).getParameter()+"]";
				if (dozvole.get(j).equals(klasa))
				{
					tp.add(treePaths.get(i));
				}
			}
		}
		// Replaces the tree's whole checking state with the matched paths.
		stablo.setCheckingPaths(tp.toArray(new TreePath[tp.size()]));
	}
	
	/**
	 * Builds one unchecked checkbox per document type, labelled with the type's name and kept in
	 * the structure's order.
	 */
	private Vector<JCheckBox> setDocumentList()
	{
		Vector<JCheckBox> cbList=new Vector<JCheckBox>();
		List<TipDokumentStructure.Tip> tipovi=TipDokumentStructure.loadStructure();
		for (Tip tip:tipovi)
		{
			JCheckBox cb=new JCheckBox();
			cb.setText(tip.getNaziv());
			cbList.add(cb);
		}
		return cbList;
	}
	
	/**
	 * Saves one permission of the given tip for each checked document type, storing the type's
	 * code rather than its label.
	 */
	private void saveDozvoleDokumenata(Pzuser user, PzCheckBoxList list, Vector<Dozvola> dozvolas, String tip)
	{
		for (int i=0; i<list.getModel().getSize(); i++)
		{
			if (list.getModel().getElementAt(i).isSelected())
			{
				Dozvola newDozvola=new Dozvola();
				DozvolaPK newDozvolaPK=new DozvolaPK();
				newDozvolaPK.setTip(tip);
				// The label is mapped back to its Tip through getTip. This relies on the type
				// names in TipDokumentStructure being unique.
				newDozvolaPK.setOpcija(getTip((list.getModel().getElementAt(i).getText())).getTip());
				newDozvolaPK.setPzusername(user.getPzusername());
				newDozvola.setId(newDozvolaPK);
				newDozvola.setPzuser(user);
				PzUserUtil.addDozvola(user, newDozvola);
				dozvolas.add(newDozvola);
			}
		}
	}
	
	/**
	 * Linear search of the freshly loaded type structure by display name. It returns the first
	 * match, or null when no type has that name.
	 */
	private Tip getTip(String naziv)
	{
		List<TipDokumentStructure.Tip> tipovi=TipDokumentStructure.loadStructure();
		Tip tipReturn = null;
		for (TipDokumentStructure.Tip tipPom:tipovi)
		{
			if (tipPom.getNaziv().equals(naziv))
			{
				tipReturn= tipPom;
				break;
			}
		}
		return tipReturn;
	}
	
	/**
	 * Returns, in their original order, the user's permissions whose key tip equals the given
	 * string exactly; the comparison is case-sensitive.
	 */
	private Vector<Dozvola> getDocumentDozvolas(Pzuser user, String tip)
	{
		Vector<Dozvola> dozvole=new Vector<Dozvola>();
		for (int i=0; i<user.getDozvolas().size(); i++)
		{
			if (user.getDozvolas().get(i).getId().getTip().equals(tip))
				dozvole.add(user.getDozvolas().get(i));
		}
		return dozvole;
	}
	
	/**
	 * For each document permission, finds its type by code and checks every box in the list whose
	 * label equals that type's name.
	 */
	private void setDozvoleDokumenata(Vector<Dozvola> dozvole, PzCheckBoxList list)
	{
		for (int j=0; j<dozvole.size();j++)
		{	
			Tip tip=getNazivDokumenta(dozvole.get(j).getId().getOpcija());
			for (int i=0; i<list.getModel().getSize(); i++)
			{
				if (list.getModel().getElementAt(i).getText().equals(tip.getNaziv()))
				{
					list.getModel().getElementAt(i).setSelected(true);
				}
			}
		}
			
	}
	
	/**
	 * Reverse of getTip: finds a document type by its code and returns the first match, or null.
	 */
	private Tip getNazivDokumenta(String tip)
	{
		List<TipDokumentStructure.Tip> tipovi=TipDokumentStructure.loadStructure();
		Tip tipReturn = null;
		for (TipDokumentStructure.Tip tipPom:tipovi)
		{
			if (tipPom.getTip().equals(tip))
			{
				tipReturn= tipPom;
				break;
			}
		}
		return tipReturn;
	}
	
	@SuppressWarnings("unchecked")
	private void getRJ()
	{
		// Uses its own entity manager for this one read and closes it after the results are copied
		// into the map.
		EntityManager emRJ=PzEntityManager.getEm();
		// Sorting by oznRj fixes the order of the RJ checkbox list, because dozvoleRjMap keeps
		// insertion order.
		String query="SELECT rj FROM Radnajedinica rj ORDER BY rj.id.oznRj";
		Query q=emRJ.createQuery(query);
		Vector<Radnajedinica>rj=(Vector<Radnajedinica>)q.getResultList();
		// A duplicate code would overwrite the earlier name in the map, leaving a single checkbox
		// for that code.
		for (Radnajedinica temp:rj)
			dozvoleRjMap.put(temp.getId().getOznRj(), temp.getNaziv());
		emRJ.close();
	}
	
	/**
	 * Builds one checkbox per work unit, labelled code, space, name. For example, code "01" with
	 * name "Centrala" gives "01 Centrala".
	 */
	private Vector<JCheckBox> setDozvoleRJList()
	{
		Vector<JCheckBox> cbList=new Vector<JCheckBox>();
		for (Map.Entry<String, String> temp:dozvoleRjMap.entrySet())
		{
			JCheckBox cb=new JCheckBox();
			cb.setText(temp.getKey()+" "+temp.getValue());
			cbList.add(cb);
		}
		return cbList;
	}
	
	/**
	 * For each checked work-unit box, finds the map entry whose rebuilt label matches and saves
	 * that entry's code as opcija.
	 */
	private void saveDozvoleRJ(Pzuser user, Vector<Dozvola> dozvolas, String tip)
	{
		for (int i=0; i<listRJ.getModel().getSize(); i++)
		{
			if (listRJ.getModel().getElementAt(i).isSelected())
			{
				// Recovers the code by rebuilding each entry's label rather than parsing the box
				// text. "01 Centrala" matches only the entry whose key is "01" and whose name is
				// "Centrala".
				for (Map.Entry<String, String> temp:dozvoleRjMap.entrySet())
				{
					if (listRJ.getModel().getElementAt(i).getText().equals(temp.getKey()+" "+temp.getValue()))
					{
						Dozvola newDozvola=new Dozvola();
						DozvolaPK newDozvolaPK=new DozvolaPK();
						newDozvolaPK.setTip(tip);
						newDozvolaPK.setOpcija(temp.getKey());
						newDozvolaPK.setPzusername(user.getPzusername());
						newDozvola.setId(newDozvolaPK);
						newDozvola.setPzuser(user);
						PzUserUtil.addDozvola(user, newDozvola);
						dozvolas.add(newDozvola);
					}
				}
				
			}
		}
	}
	
	/**
	 * Linear scan of dozvoleRjMap that returns the entry whose key equals the given code, or null
	 * when the code is not present.
	 */
	private Entry<String, String> getEntry(String key)
	{
		Iterator<Entry<String, String>> iterator=dozvoleRjMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<String, String> entry=iterator.next();
			if (entry.getKey().equals(key))
				return entry;
		}
		return null;
	}
	
	/**
	 * Checks the work-unit boxes whose label matches the code of each RJ permission.
	 */
	private void setDozvoleRJ(Vector<Dozvola> dozvoleRJ, PzCheckBoxList list)
	{
		for (int j=0; j<dozvoleRJ.size();j++)
		{	
			String dozvola=dozvoleRJ.get(j).getId().getOpcija();
			Entry<String, String> entry=getEntry(dozvola);
			// A saved code with no unit in the table is skipped, so permissions for units no
			// longer present are not shown.
			if (entry==null)
				continue;
			for (int i=0; i<list.getModel().getSize(); i++)
			{
				if (list.getModel().getElementAt(i).getText().equals(entry.getKey()+" "+entry.getValue()))
				{
					list.getModel().getElementAt(i).setSelected(true);
				}
			}
		}
			
	}
	
	/**
	 * Saves one permission of the given tip for each checked special-permission box, storing the
	 * map key found from the box's label.
	 */
	private void savePosebneDozvole(Pzuser user, PzCheckBoxList list, Vector<Dozvola> dozvolas, String tip)
	{
		for (int i=0; i<list.getModel().getSize(); i++)
		{
			if (list.getModel().getElementAt(i).isSelected())
			{
				Dozvola newDozvola=new Dozvola();
				DozvolaPK newDozvolaPK=new DozvolaPK();
				newDozvolaPK.setTip(tip);
				// Translates the label back to its code; a label missing from the map yields null.
				newDozvolaPK.setOpcija(getPosebnaDozvola(list.getModel().getElementAt(i).getText()));
				newDozvolaPK.setPzusername(user.getPzusername());
				newDozvola.setId(newDozvolaPK);
				newDozvola.setPzuser(user);
				PzUserUtil.addDozvola(user, newDozvola);
				dozvolas.add(newDozvola);
			}
		}
	}
	
	/**
	 * Reverse lookup in posebneDozvole, from label to code. It returns the key of the first entry
	 * whose value matches, or null.
	 */
	private String getPosebnaDozvola(String naziv)
	{
		Iterator iterator=posebneDozvole.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, String> entry=(Entry<String, String>) iterator.next();
			if (naziv.equals(entry.getValue()))
				return entry.getKey();
		}
		return null;
	}
	
	private void setPosebneDozvole(Vector<Dozvola> dozvolePosebne)
	{
		for (int j=0; j<dozvolePosebne.size();j++)
		{	
			String dozvola=dozvolePosebne.get(j).getId().getOpcija();
			String tempValue="";
			// Finds the label for the saved code, then checks every box with that label. Codes not
			// present in posebneDozvole check nothing.
			for (Map.Entry<String, String> entry:posebneDozvole.entrySet())
			{
				if (dozvola.equals(entry.getKey()))
				{
					tempValue=entry.getValue();
					for (int i=0; i<listPosebne.getModel().getSize(); i++)
					{
						if (listPosebne.getModel().getElementAt(i).getText().equals(tempValue))
						{
							listPosebne.getModel().getElementAt(i).setSelected(true);
						}
					}
				}
			}
		}
			
	}
	
	/**
	 * Copies the map's labels into a list first, then builds one unchecked checkbox per label.
	 */
	private Vector<JCheckBox> getPosebneDozvoleList()
	{
		Vector<JCheckBox> cbList=new Vector<JCheckBox>();
		ArrayList<String> nazivi=new ArrayList<String>();
		nazivi.addAll(posebneDozvole.values());
		for (String dozvola:nazivi)
		{
			JCheckBox cb=new JCheckBox();
			cb.setText(dozvola);
			cbList.add(cb);
		}
		return cbList;
	}
	
	/**
	 * Creates the dockable on first call and returns that same instance afterwards. Its id and
	 * title come from getID and getTitle, and its closeable flag from isCloseable.
	 */
	public DefaultSingleCDockable getDockable() 
	{
		if (dockable==null)
		{
			dockable=new DefaultSingleCDockable(getID(), getTitle(), this);
			dockable.setCloseable(isCloseable());
			dockable.addFocusListener(new CFocusListener() 
			{
				@Override
				public void focusLost(CDockable cdockable) {}
				@Override
				public void focusGained(CDockable cdockable) 
				{
				}
			});
		}
		return dockable;
	}
	
	/**
	 * Always false, so the dockable created in getDockable cannot be closed by the user.
	 */
	public boolean isCloseable()
	{
		return false;
	}
	
	public String getID()
	{
		return ID;
	}
	
	/**
	 * The same text as the header title set in initGUI.
	 */
	public String getTitle()
	{
		return "Dozvole korisnika";
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Every listener registration in this class is on a PzButton, so the cast holds. Commands
		// are compared without regard to case.
		String actionCommand=((PzButton)e.getSource()).getActionCommand();
		if (actionCommand.equalsIgnoreCase("expand"))
			stablo.expandAll();
		else if (actionCommand.equalsIgnoreCase("uncheck"))
			stablo.clearChecking();
		else if (actionCommand.equalsIgnoreCase("collapse"))
		{
			// Rows are collapsed from the bottom up. Collapsing a row removes only rows below it,
			// so the indices still to be visited stay valid; a top-down loop would skip rows as
			// they shift.
			for (int row=stablo.getRowCount()-1; row>=0; row--)
			{
				stablo.collapseRow(row);
			}	
		}
		else if (actionCommand.equalsIgnoreCase("snimanjeSelektuj"))
			listSnimanje.setSelectedAll();
		else if (actionCommand.equalsIgnoreCase("snimanjeDeselektuj"))
			listSnimanje.setDeselectAll();
		else if (actionCommand.equalsIgnoreCase("arhiviranjeSelektuj"))
			listArhiviranje.setSelectedAll();
		else if (actionCommand.equalsIgnoreCase("arhiviranjeDeselektuj"))
			listArhiviranje.setDeselectAll();
		else if (actionCommand.equalsIgnoreCase("brisanjeSelektuj"))
			listBrisanje.setSelectedAll();
		else if (actionCommand.equalsIgnoreCase("brisanjeDeselektuj"))
			listBrisanje.setDeselectAll();
		else if (actionCommand.equalsIgnoreCase("posebneSelektuj"))
			listPosebne.setSelectedAll();
		else if (actionCommand.equalsIgnoreCase("posebneDeselektuj"))
			listPosebne.setDeselectAll();
		else if (actionCommand.equalsIgnoreCase("rjSelektuj"))
			listRJ.setSelectedAll();
		else if (actionCommand.equalsIgnoreCase("rjDeselektuj"))
			listRJ.setDeselectAll();
	}

	
}
