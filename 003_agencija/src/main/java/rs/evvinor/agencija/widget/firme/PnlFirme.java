/*
 * Shows client firms as a tree grouped by year and lets the user switch the application to a
 * chosen firm's database. The constructor builds the layout and then resolves the config file path
 * in postInit; nothing is loaded until initData runs. initData locks the busy overlay, reads the
 * saved firm list on a SwingWorker, groups it by year on the event thread and fills the tree.
 * Enter on the tree, a double click on a node, or the change button all end in restart, which
 * writes a PostgreSQL URL for the selected Firma into local settings and restarts the application.
 */
package rs.evvinor.agencija.widget.firme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.swingx.JXTitledPanel;

import rs.evvinor.agencija.qui.entity.Firme;
import rs.evvinor.agencija.swing.custom.PzTreeFirme;
import rs.evvinor.agencija.swing.renderers.PzTreeCellRendererFirme;
import rs.evvinor.core.PzApplication;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.swing.PzBusyPainterUI;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class PnlFirme extends JXTitledPanel {

	private static final long serialVersionUID = -504871399794511530L;
	private PzPanel pnlContent;
	private GridBagConstraints gbc_scrollPane;
	private JScrollPane scrollPane;
	/**
	 * Wraps pnlContent with layerUI so the whole panel can be greyed and blocked while a load
	 * runs.
	 */
	private JXLayer<PzPanel> layer;
	private PzButton btnOsvezi;
	private PzPanel pnlFields;
	private PzTable table;
	private PzPanel pnlTable;
	private PzButton btnPromeni;
	private PzBusyPainterUI layerUI;
	private PzTreeFirme tree;
	private Properties localProperties;
	private File f;
	/**
	 * Path from the CONF_FILE parameter; its value decides which loadBufferedObject overload
	 * initData uses.
	 */
	private String confFile;

	/**
	 * Create the panel
	 */
	public PnlFirme() {
		setPaintBorderInsets(false);
		setTitleFont(new Font("Tahoma", Font.BOLD, 16));
		setTitle("Spisak firmi-klijenata");
		initGUI();
		paintGradient();
		// initGUI must come first because it creates pnlContent, which paintGradient styles.
		postInit();
	}

	private void postInit() {
		localProperties = new Properties();
			try {
				// Reads CONF_FILE, with the data folder's config path as the second argument; if
				// the lookup throws, the handler reports it against this panel.
				confFile = PzParameter.getParameterValue("CONF_FILE", PzApplication.getApplication().getDataFolder().getPath() + File.separator + "config");
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}
	}

	private void paintGradient() {
		pnlContent.setPaintGradient(true);
		pnlContent.setGradient(Color.LIGHT_GRAY, Color.WHITE,
				PzPanel.GRADIENT_SOUTH_NORTH);
	}

	private void initGUI() {
		try {
			pnlContent = new PzPanel();
			pnlContent.setBorder(new EmptyBorder(0, 5, 2, 5));
			// getLayer creates layerUI here, and initData depends on it being non-null.
			setContentContainer(getLayer(pnlContent));
			GridBagLayout gridBagLayout = new GridBagLayout();
			// Row 0 (the tree) takes all extra vertical space from a 200 px start, while row 1 is
			// the 20 px button strip.
			gridBagLayout.rowWeights = new double[] { 0.1, 0.0 };
			gridBagLayout.rowHeights = new int[] { 200, 20 };
			gridBagLayout.columnWeights = new double[] { 0.1 };
			gridBagLayout.columnWidths = new int[] { 7 };
			pnlContent.setLayout(gridBagLayout);

			pnlTable = new PzPanel();
			BorderLayout pnlTableLayout = new BorderLayout();
			pnlContent.add(pnlTable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			pnlTable.setLayout(pnlTableLayout);

			scrollPane = new JScrollPane();
			//layout
			pnlTable.add(scrollPane, BorderLayout.CENTER);
			// Hidden until initData's done() has filled the tree; a failed load hides it again.
			scrollPane.setVisible(false);
			//layout
			scrollPane.setPreferredSize(new Dimension(67, 62));
			tree = new PzTreeFirme();
			// With the root hidden, the year groups appear as the top-level rows.
			tree.setRootVisible(false);
			scrollPane.setViewportView(tree);
			//event
			tree.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent evt) {
					treeKeyReleased(evt);
				}
			});
			//event
			tree.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					doubleClick(e);
				}
			});
//pnlFields
			pnlFields = new PzPanel();
			GridBagLayout pnlFieldsLayout = new GridBagLayout();
			pnlContent.add(pnlFields, new GridBagConstraints(0, 1, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			pnlFieldsLayout.rowWeights = new double[] { 0.0 };
			pnlFieldsLayout.rowHeights = new int[] { 25 };
			// The weighted third column absorbs extra width, so the two 100 px buttons stay at the
			// left.
			pnlFieldsLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
			pnlFieldsLayout.columnWidths = new int[] { 100, 100, 7 };
			pnlFields.setLayout(pnlFieldsLayout);
//button
			btnOsvezi = new PzButton();
			//layout
			pnlFields.add(btnOsvezi, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 5), 0, 0));
			btnOsvezi.setText("Tekuća godina");
			btnOsvezi.setIcon(new ImageIcon(PnlFirme.class.getResource("/rs/evvinor/agencija/resource/img/refresh.png")));
			btnOsvezi.setFont(new Font("Tahoma", Font.PLAIN, 12));
			//event
			btnOsvezi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
						// Reloads the whole list from the saved file on each press.
						initData();
				}
			});
//button
			btnPromeni = new PzButton();
			pnlFields.add(btnPromeni, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 5), 0, 0));
			btnPromeni.setText("Promeni firmu");
			btnPromeni.setIcon(new ImageIcon(PnlFirme.class.getResource("/rs/evvinor/agencija/resource/img/refresh.png")));
			btnPromeni.setFont(new Font("Tahoma", Font.PLAIN, 12));
			btnPromeni.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					TreePath selPath = tree.getSelectionPath();
					// restart ignores a null selection, so pressing with nothing selected does
					// nothing.
					restart(selPath);
				}
			});
		} catch (Exception e) {
			// Construction errors go to the handler without a parent component.
			PzMysqlExceptionHandler.handle(e);
		}
	}

	 public void initData() {
	        // Blocks input on the panel until the finally block in done() unlocks it, on success
	        // or failure.
	        layerUI.setLocked(true);
	        SwingWorker<List<Firma>, Object> worker = new SwingWorker<List<Firma>, Object>() {
	                @Override
	                protected List<Firma> doInBackground() throws Exception {
	                	List<Firma> f = new ArrayList<Firma>();
	                	try {
	                		// An empty confFile uses the one-argument overload; otherwise the file
	                		// is read from the confFile location.
	                		if (PnlFirme.this.confFile.equals("")) {
	                			f = (List<Firma>) PzApplication.getApplication().getPropManager().loadBufferedObject("firme.sav");
	                		}
							else
								f = (List<Firma>) PzApplication.getApplication().getPropManager().loadBufferedObject("firme.sav", confFile);
							// Greater godina sorts first, newest year on top, so the grouping loop
							// in done() sees each year as one contiguous run.
							Collections.sort(f, new Comparator<Firma>() {

								@Override
								public int compare(Firma o1, Firma o2) {
									try {
										if (o1.getGodina() > o2.getGodina())
											return -1;
										else if (o1.getGodina() < o2.getGodina())
											return 1;
										else
											return 0;
									} catch (NumberFormatException e) {
										// If getGodina throws NumberFormatException, the pair
										// compares as equal.
										return 0;
									}
								}
							});
						} catch (FileNotFoundException e) {
							// A missing file is only printed, and the empty list is returned; for
							// that list, get(0) in done() throws and the catch there hides the
							// tree.
							e.printStackTrace();
						}
	                    return f;
	                }

	                @Override
	                protected void done() {
	                    try {
	                        List<Firma> firme = get();
	                        Vector<Firme> vFirme = new Vector<Firme>();
	                        Firme f = new Firme();
	                        f.setFirmas(new ArrayList<Firma>());
							// The first group takes the year of the first, newest, firm.
							int godina = firme.get(0).getGodina();
							f.setGodina(godina);
							// Runs one step past the end so the last open group is added at i ==
							// size. Example with godina 3, 3, 2: i=0 and i=1 join group 3; i=2
							// adds group 3 and starts group 2 with that firm; i=3 adds group 2,
							// giving two groups.
							for (int i = 0; i <= firme.size(); i++) {
								if (i == firme.size())
									vFirme.add(f);
								else {
									Firma k = firme.get(i);									
									if (godina == k.getGodina()){
										f.getFirmas().add(k);
									}
									else {
										vFirme.add(f);
										f = new Firme();
										f.setFirmas(new ArrayList<Firma>());
										f.setGodina(k.getGodina());
										f.getFirmas().add(k);
										godina = k.getGodina();
									}
								}
							}
							for (Firme fl : vFirme){
							// Within each year, firms are ordered by naziv using String.compareTo,
							// which is case-sensitive.
							Collections.sort(fl.getFirmas(), new Comparator<Firma>() {
								
								@Override
								public int compare(Firma o1, Firma o2) {
									return o1.getNaziv().compareTo(o2.getNaziv());
								}
							});
							
							}
	                        tree.loadDataFromDB(vFirme);
	                        scrollPane.setVisible(true);
	                        tree.setCellRenderer(new PzTreeCellRendererFirme());
	                        // With the root hidden, row 0 is the first group (the newest year), so
	                        // only that year opens.
	                        tree.expandRow(0);
	                    } catch (Exception e) {
	                        PzMysqlExceptionHandler.handle(e);
	                        // Any load or grouping error leaves the tree hidden rather than
	                        // showing partial data.
	                        scrollPane.setVisible(false);
	                    } finally {
	                        layerUI.setLocked(false);
	                    }
	                }

	            };
	        worker.execute();
	    }

	private void setRenderer(){
		if (table.getColumnByName("Status")==null)
			return;
		
	    table.getColumnByName("Status").setCellRenderer(new TableCellRenderer() {	    	
			
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				
					JLabel renderer = new JLabel();
					int ind = (Integer)value;
					
					if (ind==-1) 
						renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/nav_plain_red.png")));
					else if (ind==0)
						renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/nav_plain_green.png")));
				
					if (isSelected) {
					
				    Color col = PnlFirme.this.table.getDefaultRenderer(Object.class).getTableCellRendererComponent(PnlFirme.this.table, value, isSelected, hasFocus, row, column).getBackground();				
					renderer.setBackground(col);

					}
					
					renderer.setOpaque(true);
					renderer.setHorizontalAlignment(JLabel.CENTER);
				
				
				return renderer;
			}
		});
	}

	/**
	 * Only the first call creates the UI and the layer; later calls return that same layer
	 * whatever panel is passed.
	 */
	public JXLayer<PzPanel> getLayer(PzPanel pnl) {
		if ((layerUI == null)) {
			layerUI = new PzBusyPainterUI();
			layer = new JXLayer<PzPanel>(pnl, layerUI);
		}
		return layer;
	}
	
	private void treeKeyReleased(KeyEvent evt) {			
			// Enter acts on the current selection, whichever row has focus.
			if (evt.getKeyCode()==KeyEvent.VK_ENTER) {
					TreePath selPath = ((JTree)evt.getSource()).getSelectionPath();
					this.restart(selPath);
			}
	}
	
	protected void doubleClick(MouseEvent e) {		
		if (e.getClickCount() == 2) {
			// Uses the path under the pointer rather than the selection; this is null when the
			// click lands on empty space, and that case is skipped.
			TreePath selPath = ((JTree)e.getSource()).getPathForLocation(e.getX(), e.getY());
			 if (selPath != null) {
				 this.restart(selPath);
			 }
		}
	}
	
	private void restart(TreePath selPath) {
		// Only Firma nodes carry connection data, so group nodes and null paths return without
		// changing anything.
		if (selPath == null || !(selPath.getLastPathComponent() instanceof Firma))
				return;
		
		PzApplication.getApplication().getLocalMachineUserSettings().setProperty("SERVER_ADDRESS", "jdbc:postgresql://" + ((Firma)selPath.getLastPathComponent()).getServer() + "/" + ((Firma)selPath.getLastPathComponent()).getBaza());
		PzApplication.getApplication().restart();
		
	}
}
