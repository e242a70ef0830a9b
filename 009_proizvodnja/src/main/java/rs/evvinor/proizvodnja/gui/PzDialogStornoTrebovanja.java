/*
 * A dialog for reversing a requisition or handover document. The constructor reads the original
 * and storno documents from the shared session and records the original's item quantities. It then
 * builds a table of the storno document's items with a checkbox column, and paints a gradient.
 * Toolbar actions check rows, open a quantity dialog, or open an archiving dialog chosen by the
 * original's type. That dialog receives the checked items and both documents through session
 * parameters, which must be put before showDialog is called.
 */
package rs.evvinor.proizvodnja.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.proizvodnja.gui.trebovanje.Arhiviranje;
import rs.evvinor.proizvodnja.gui.trebovanje.Kolicina;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;

/**
 * Prozor za storniranje trebovanja ili predajnice.
 * Prikazuje stavke storno dokumenta, omogucava selektovanje stavki i izmenu kolicina,
 * a zatim otvara arhiviranje za selektovane artikle.
 */
@SuppressWarnings("serial")
public class PzDialogStornoTrebovanja extends PzDialogInsert {

	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnSelektiranje;
	private PzToolBarIcon icnIzmena;
	private PzPanel pzPanelC;
	private JToolBar jToolBar;
	/**
	 * Set only in the dialog constructor, from the session keys "original" and "storno"; initGUI
	 * builds nothing while stornirani is null.
	 */
	private Opstidokument original;
	private Opstidokument stornirani;
	private PzPanel mainPanel;
	/**
	 * initGUI sets the window title only when this is true.
	 */
	private boolean izmena;
	private PzTable table;
	private PzDialogTrebovanjeArhiva parent;
	/**
	 * Quantities of the original's items keyed "product/ordinal"; for example, product A12 with
	 * ordinal 3 gives key "A12/3". It is filled once in the constructor, and Double values are
	 * immutable, so later changes to the items do not reach it.
	 */
	private HashMap<String,Double> mapaKolicina = null;
	private PzStatusBar statusBar;
	private JLabel jlStatusBar = new JLabel();
	private JLabel brDok = new JLabel();
	/*
	 * Konstruktor za GUI builder.
	 */
	public PzDialogStornoTrebovanja(Boolean initGUI){}

	/**
	 * Uses the Boolean constructor, whose body is empty, so no session is read and no form is
	 * built.
	 */
	public static Object getGUIBuilderInstance(){
		return new PzDialogStornoTrebovanja(false);
	}    

	/**
	 * Runs on the event dispatch thread with a blank frame; the JFrame constructor only calls
	 * super, so the documents stay null and initGUI returns without building the form.
	 */
	public static void main(String[] args){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogStornoTrebovanja inst = new PzDialogStornoTrebovanja(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogStornoTrebovanja(JFrame frame) {
		super(frame);
	}

	/**
	 * The order matters: the documents must be read before initGUI, which returns early while
	 * stornirani is null, and paintPanel comes last because it uses mainPanel, which initGUI
	 * creates.
	 */
	public PzDialogStornoTrebovanja(PzDialog dialog){
		super(dialog);

		original = (Opstidokument)getSession().getParameter("original");
		stornirani = (Opstidokument)getSession().getParameter("storno");
		// Requires a non-null original with a non-null item list, since setMapaKolicina iterates
		// it directly.
		mapaKolicina = setMapaKolicina(original);
		initGUI();
		paintPanel();
	}

	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		// A gradient stored in the session overrides the default one.
		if (getSession().getParameter("gradient")!=null){
			mainPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	protected void initGUI() {
		// The host's constructor calls initGUI before this constructor has read the documents;
		// the form is built by the second call.
		if (stornirani == null)
			return;
		try {			
			if(izmena)				
				setTitle("STORNO TREBOVANJA IZ " +original.getRadnajedinica().getId().getOznRj() +"(" +original.getRadnajedinica().getgTip() +") " + original.getRadnajedinica().getNaziv());
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				// The five-by-five grid places the toolbar in row 0 across four columns and the
				// central panel in rows 1 to 3 across all five columns.
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1, 0.1};
				mainPanelLayout.rowHeights = new int[] {116, 62, 114, 7, 7};
				mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1};
				mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7, 7};
				mainPanel.setLayout(mainPanelLayout);
					pzPanelC = new PzPanel();
					mainPanel.add(pzPanelC, new GridBagConstraints(0, 1, 5, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pzPanelCLayout = new GridBagLayout();
					pzPanelCLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					pzPanelCLayout.rowHeights = new int[] {7, 7, 7, 7};
					pzPanelCLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					pzPanelCLayout.columnWidths = new int[] {7, 7, 7, 7};
					pzPanelC.setLayout(pzPanelCLayout);
					pzPanelC.setOpaque(false);
					{
						jScrollPane = new JScrollPane();
						pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
							// A storno document without items gets an empty list, so the table
							// shows zero rows and the status bar shows 0.
							if(stornirani.getArtikalopstidokuments() == null)
								stornirani.setArtikalopstidokuments(new IndirectList<Artikalopstidokument>());
							table = new PzTable(stornirani.getArtikalopstidokuments(),Artikalopstidokument.class);
	            			// Column 0 holds the checkboxes: the Selektiranje action calls
	            			// switchIt, and the Arhiviranje action reads getCheckedEntities.
	            			table.setCheckboxColumn(0);
							jScrollPane.setViewportView(table);
					}
					{
						jToolBar = new JToolBar();
						mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						FlowLayout jToolBarLayout = new FlowLayout();
						jToolBar.setLayout(jToolBarLayout);
						jToolBarLayout.setAlignment(FlowLayout.LEFT);
						jToolBar.setOpaque(false);
						{
							icnSelektiranje = new PzToolBarIcon();
							jToolBar.add(icnSelektiranje);
							icnSelektiranje.setText("Selektiranje|(F2)");
							icnSelektiranje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_add.png")));
							// These command strings are the ones actionPerformed compares, so
							// renaming one here without renaming it there leaves the button doing
							// nothing.
							icnSelektiranje.setActionCommand("Selektiranje");
							icnSelektiranje.addActionListener(this);
							icnSelektiranje.setShortcut("f2");
						}
						{
							icnIzmena = new PzToolBarIcon();
							jToolBar.add(icnIzmena);
							icnIzmena.setText("Izmena|količine|(F3)");
							icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_edit.png")));
							icnIzmena.setActionCommand("Izmena");
							icnIzmena.addActionListener(this);
							icnIzmena.setShortcut("f3");
						}
						{
							icnArhiva = new PzToolBarIcon();
							jToolBar.add(icnArhiva);
							icnArhiva.setText("Arhiva|(ctrl+W)");
							icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/printer_preferences.png")));
							icnArhiva.setActionCommand("Arhiviranje");
							icnArhiva.addActionListener(this);
							icnArhiva.setShortcut("ctrl+w");
						}
					}
				{
					statusBar = new PzStatusBar();
					getContentPane().add(statusBar,BorderLayout.SOUTH);
					statusBar.add(jlStatusBar);
					jlStatusBar.setText("  Broj stavki ");
					statusBar.add(brDok);
					// The count reflects the rows at build time; kreirajTabelu refreshes it when
					// the table is rebuilt.
					brDok.setText(""+table.getRowCount());
					brDok.setFocusable(false);
					brDok.setOpaque(false);
				}
			}

			// pack sizes the window from the layout, then the minimum size keeps it at least 900
			// by 700.
			pack();
			this.setMinimumSize(new Dimension(900,700));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A fresh entity manager is taken for every action and closed in finally; here it serves
		// only to roll back a transaction left active by a failure.
		EntityManager em = PzEntityManager.getEm();
		try{
			String actionCommand = ((PzButton)e.getSource()).getActionCommand();
			// proveravaju se dugmad
			if(actionCommand.equals("Selektiranje")){
				// getSelectedRow returns -1 when no row is selected, so the user is told and
				// nothing is toggled.
				if(table.getSelectedRow()==-1){
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),"Niste odabrali stavku.","Obavestenje",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				table.switchIt();
			}else if(actionCommand.equals("Izmena")){
				// tabela i izabrani artikal se prosledjuju dijalogu za kolicinu
				getSession().putParameter("tabela",table);
				getSession().putParameter("artikal", table.getSelectedEntity());
				showDialog(Kolicina.class);
			}else if(actionCommand.equals("Arhiviranje")){
				// With nothing checked, the action returns before any session parameter is
				// written.
				if(table.getCheckedEntities().size()==0){
					JOptionPane.showMessageDialog(getParent(), "Mora biti selektovan barem jedan artikal!" , "Informacija" , JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				Vector<Artikalopstidokument> artikli = (Vector<Artikalopstidokument>) table.getCheckedEntities();
				getSession().putParameter("artikli",artikli);
				getSession().putParameter("trebovanje",original);
				getSession().putParameter("storno",stornirani);
				// The archiving dialogs see this flag while they are open; it is popped after
				// showDialog returns.
				getSession().putParameter("storniranje",true);
				// A type other than TREBOVANJE or PREDAJNICA opens no dialog, but the parameters
				// are still set and the flag is still popped.
				if(original.getTip().equals("TREBOVANJE"))
					showDialog(Arhiviranje.class);
				else if(original.getTip().equals("PREDAJNICA"))
					showDialog(rs.evvinor.proizvodnja.gui.predajnice.Arhiviranje.class);
				// The storno is done: the next archiving of a requisition or handover is none.
				getSession().popParameter("storniranje");
			}
		}catch (Exception e1) {
			// The rollback runs only when a transaction is active, so a failure before one began
			// goes straight to the handler.
			if(em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
		}finally {
			em.close();
		}
	}

	/**
	 * Builds the key from the item's id as product code, slash, ordinal; if two items share a key,
	 * the later one's quantity replaces the earlier.
	 */
	private HashMap<String,Double> setMapaKolicina(Opstidokument t) {
		HashMap<String,Double> rez = new HashMap<String,Double>();
		for(Artikalopstidokument a : t.getArtikalopstidokuments())
			rez.put(a.getId().getSfrProizvod()+"/"+  a.getId().getrBroj(),a.getKolicina());

		return rez;
	}

	/**
	 * Looks up the quantity the item had in the original, using the same key format as
	 * setMapaKolicina. If the key is absent, get returns null and unboxing it to double throws
	 * NullPointerException.
	 */
	public double getKolicinaFor(Artikalopstidokument a) {
		return mapaKolicina.get(a.getId().getSfrProizvod()+"/"+a.getId().getrBroj());
	}

	/**
	 * The insert and update hooks of PzDialogInsert and setEntity are left empty, since this
	 * dialog only reads documents and hands them on.
	 */
	protected void onInsert() {
	}

	protected void onUpdate() {
	}

	public void setEntity(PzEntity entity, Component component) { }
	
	protected void setHeaderOnInsert() {
	}

	protected void setHeaderOnUpdate() {
		
	}
	
	
	/**
	 * Closes the dialog and releases its window resources.
	 */
	public void finish(){
		dispose();
	}
	
	/**
	 * Replaces the table with a new one built from the storno document's current items and updates
	 * the row count.
	 */
	private void kreirajTabelu(){
		table = new PzTable(stornirani.getArtikalopstidokuments(),Artikalopstidokument.class);
		jScrollPane.setViewportView(table);
		brDok.setText(""+table.getRowCount());
        
	}
}
