/*
 * Shows the logged-in user's lists (Lista entities) in a checkbox table and offers toolbar actions
 * to open, create, edit, delete, send, merge and transform them to or from documents.
 * shouldBeShown must run first: it opens the EntityManager that loads the table, puts it in the
 * session as "em", and then builds the GUI and table. The table is also stored in the session
 * under "table", so the dialogs opened from here share both objects. Merge and delete go through
 * DBManager with the checked rows. Both transformations run in a SwingWorker inside one
 * transaction on the shared EntityManager, with PzWorkerDialog status shown before and hidden in
 * done().
 */
package rs.evvinor.liste.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.TransformationException;
import rs.evvinor.core.transformation.TransformationExecuter;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.liste.DBManager;
import rs.evvinor.liste.DokumentTransformerCollector;
import rs.evvinor.liste.ListaUtil;
import rs.evvinor.liste.PzExtensionLoader;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogListe extends PzDialog{

	private static final long serialVersionUID = 1L;
	private JToolBar toolbar;
	private PzToolBarIcon icnBrisanje;
	private PzToolBarIcon icnListaToDokument;
	private PzToolBarIcon icnSpajanje;
	private PzToolBarIcon icnOtvori;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnDodavanje;
	private PzToolBarIcon icnArhiviraj;
	private JScrollPane scrollPane;
	private PzTable table;
	private PzPanel mainPanel;
	private PzToolBarIcon icnPosaljiKorisniku;
	/**
	 * Opened in shouldBeShown and closed in thisWindowClosing. The table load, the merge and
	 * delete calls and both background transformations all share this one instance.
	 */
	private EntityManager em;
	private PzToolBarIcon icnDokumentToLista;
	private JPanel pnlSelect;
	private PzButton icnSelektuj;
	private PzButton icnInverznaSelekcija;
	private PzButton icnSelektujSve;
	private PzButton icnDeselektujSve;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows the row count of the table, which is set only once, in instantiateTable.
	 */
	private final JLabel brDok = new JLabel();


	/**
	* Main method to display this 
	* JDialog
	*/
	public static void main(String[] args) {
		// Builds and shows the dialog on the event dispatch thread, with a bare JFrame as its
		// parent.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogListe inst = new PzDialogListe(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogListe(JFrame frame) {
		super(frame);
	}

	/**
	 * The entity manager must exist and be in the session before instantiateTable, because the
	 * table rows come from DBManager.getListe(em). Always returns true once setup is done.
	 */
	public boolean shouldBeShown(){
		em = PzExtensionLoader.getInstance().getApplication().getEmf().createEm();
		getSession().putParameter("em", em);
		initGUI();
		instantiateTable();
		
		return true;
	}
	
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		// Lets the base class handle the close first, then closes the entity manager opened in
		// shouldBeShown.
		super.thisWindowClosing(evt);
		em.close();
	}

	/**
	 * Sets a title and builds the GUI and table immediately, but initGUI then replaces this title
	 * with its own.
	 */
	public PzDialogListe(JFrame frame, String parameter) {
		super(frame);

		this.setTitle("Liste korisnika " + PzExtensionLoader.getInstance().
				getApplication().
				getSession().
				getLoggedUser().
				getFullName());

		initGUI();
		instantiateTable();
	}

	/**
	 * Builds a 4x4 grid: row 0 has weight 0 and a 125 px minimum, so the toolbar keeps its height.
	 * Rows 1 to 3 each have weight 0.1 and share all extra height with the scroll pane, which
	 * spans all 4 columns. Any exception while building is printed and swallowed, so the dialog
	 * can still open partly built.
	 */
	private void initGUI() {

		try {

			this.setTitle("Liste za korisnika " + PzExtensionLoader.getLoggedUser().getFullName());

			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);

			mainPanelLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
			mainPanelLayout.rowHeights = new int[] { 125, 7, 7, 7 };
			mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
			
			
			mainPanel.setLayout(mainPanelLayout);
			{
				scrollPane = new JScrollPane();
				mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 7, 7, 7), 0, 0));
				
			}
			{
				toolbar = new JToolBar();
				mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbar.setOpaque(false);
				{
					icnOtvori = new PzToolBarIcon();
					toolbar.add(icnOtvori);
					icnOtvori.setText("Otvori|listu (enter)");
					icnOtvori.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/scroll_run.png")));
					// Opens the highlighted list with the same target dialog as the table's Enter
					// action, but only when a row is selected.
					icnOtvori.addActionListener(new AbstractAction() {
						private static final long serialVersionUID = 1L;

						public void actionPerformed(ActionEvent evt) {
							icnOtvoriActionPerformed(evt);
						}
					});
				}
				{
					icnDodavanje = new PzToolBarIcon();
					toolbar.add(icnDodavanje);
					icnDodavanje.setText("Nova|lista (ins)");
					icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/scroll_add.png")));
					icnDodavanje.setShortcut("insert");
					icnDodavanje.setPreferredSize(new java.awt.Dimension(77, 80));
					icnDodavanje.addActionListener(new AbstractAction() {
						private static final long serialVersionUID = 1L;

						public void actionPerformed(ActionEvent evt) {
							icnDodavanjeActionPerformed(evt);
						}
					});
				}
				{
					icnIzmena = new PzToolBarIcon();
					toolbar.add(icnIzmena);
					icnIzmena.setText("Izmena na|listi(f3)");
					icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/scroll_edit.png")));
					icnIzmena.setShortcut("f3");
					icnIzmena.setPreferredSize(new java.awt.Dimension(78, 80));
					icnIzmena.addActionListener(new AbstractAction() {
						private static final long serialVersionUID = 1L;

						public void actionPerformed(ActionEvent evt) {
							icnIzmenaActionPerformed(evt);
						}
					});
				}
				{
					icnBrisanje = new PzToolBarIcon();
					toolbar.add(icnBrisanje);
					icnBrisanje.setText("Brisanje|liste(del)");
					icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/scroll_delete.png")));
					icnBrisanje.setShortcut("delete");
					icnBrisanje.setPreferredSize(new java.awt.Dimension(73, 80));
					icnBrisanje.addActionListener(new AbstractAction() {
						private static final long serialVersionUID = 1L;

						public void actionPerformed(ActionEvent evt) {
							icnBrisanjeActionPerformed(evt);
						}
					});
				}
				{
					icnPosaljiKorisniku = new PzToolBarIcon();
					toolbar.add(icnPosaljiKorisniku);
					icnPosaljiKorisniku.setText("Pošalji|korisniku (alt+f6)");
					icnPosaljiKorisniku.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/scroll_user.png")));
					icnPosaljiKorisniku.addActionListener(new AbstractAction() {
						private static final long serialVersionUID = 1L;

						public void actionPerformed(ActionEvent evt) {
							icnPosaljiKorisnikuActionPerformed(evt);
						}
					});
					icnPosaljiKorisniku.setShortcut("alt+f6");
				}
				{
					icnSpajanje = new PzToolBarIcon();
					toolbar.add(icnSpajanje);

					icnSpajanje.setText("Spoji liste|(f4)");

					// The merge icon has no action of its own. Its clicks go to this dialog's
					// actionPerformed, which tells buttons apart by event source.
					icnSpajanje.addActionListener(this);
					icnSpajanje.setShortcut("F4");

					icnSpajanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/spojiListe.png")));
				}
				{
					icnListaToDokument = new PzToolBarIcon();
					toolbar.add(icnListaToDokument);
					icnListaToDokument.setText("Transformacija|lista->dok. (f5)");
					// Both transformation icons get an anonymous AbstractAction. They do not go
					// through actionPerformed, so their logic lives in separate methods that also
					// catch their own errors.
					icnListaToDokument.addActionListener(new AbstractAction() {
						private static final long serialVersionUID = 6277254823259045431L;

						public void actionPerformed(ActionEvent evt) {
							icnListaToDokumentAction(evt);
						}
					});
					icnListaToDokument.setShortcut("f5");
					icnListaToDokument.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/listaToDoc.png")));
				}
				{
					icnDokumentToLista = new PzToolBarIcon();
					toolbar.add(icnDokumentToLista);
					icnDokumentToLista.setText("Transformacija|dok.->lista (f6)");
					icnDokumentToLista.addActionListener(new AbstractAction() {
						private static final long serialVersionUID = 6277254823259045431L;

						public void actionPerformed(ActionEvent evt) {
							icnDokumentToListaAction(evt);
						}
					});
					icnDokumentToLista.setShortcut("f6");
					icnDokumentToLista.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/docToLista.png")));
				}
				{
					// A fixed 221x113 panel inside the toolbar that stacks the four 207 to 208 px
					// wide selection buttons vertically under FlowLayout.
					pnlSelect = new JPanel();
					FlowLayout pnlSelectLayout = new FlowLayout();
					pnlSelectLayout.setAlignment(FlowLayout.LEFT);
					pnlSelectLayout.setVgap(2);
					pnlSelect.setLayout(pnlSelectLayout);
					toolbar.add(pnlSelect);

					pnlSelect.setPreferredSize(new java.awt.Dimension(221, 113));
					pnlSelect.setOpaque(false);
					{
						icnSelektuj = new PzButton();
						pnlSelect.add(icnSelektuj);
						icnSelektuj.setText("Selektuj trenutni (f2)");
						icnSelektuj.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
						icnSelektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/selektuj.png")));
						icnSelektuj.setPreferredSize(new java.awt.Dimension(207, 24));
						icnSelektuj.setHorizontalAlignment(SwingConstants.LEADING);
						// Non-focusable buttons do not take keyboard focus from the table when
						// clicked, so the F2 keystrokes bound on the table keep working
						// afterwards.
						icnSelektuj.setFocusable(false);
						icnSelektuj.setOpaque(false);
						// Like the other three selection buttons, this is dispatched by source in
						// actionPerformed, where it calls table.switchIt.
						icnSelektuj.addActionListener(this);
					}
					{
						icnSelektujSve = new PzButton();
						pnlSelect.add(icnSelektujSve);
						icnSelektujSve.setText("Selektuj sve (alt+f2)");
						icnSelektujSve.setOpaque(false);
						icnSelektujSve.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
						icnSelektujSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/selection_sve.png")));
						icnSelektujSve.setPreferredSize(new java.awt.Dimension(207, 24));
						icnSelektujSve.setHorizontalAlignment(SwingConstants.LEADING);
						icnSelektujSve.setFocusable(false);
						icnSelektujSve.addActionListener(this);
					}
					{
						icnDeselektujSve = new PzButton();
						pnlSelect.add(icnDeselektujSve);
						icnDeselektujSve.setText("Deselektuj sve (ctrl+f2)");
						icnDeselektujSve.setOpaque(false);
						icnDeselektujSve.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
						icnDeselektujSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/deselektuj_sve.png")));
						icnDeselektujSve.setPreferredSize(new java.awt.Dimension(207, 24));
						icnDeselektujSve.setHorizontalAlignment(SwingConstants.LEADING);
						icnDeselektujSve.setFocusable(false);
						icnDeselektujSve.addActionListener(this);
					}
					{
						icnInverznaSelekcija = new PzButton();
						pnlSelect.add(icnInverznaSelekcija);
						icnInverznaSelekcija.setText("Inverzna selekcija (ctrl+alt+f2)");
						icnInverznaSelekcija.setOpaque(false);
						icnInverznaSelekcija.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
						icnInverznaSelekcija.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/selektuj inverzno.png")));
						icnInverznaSelekcija.setPreferredSize(new java.awt.Dimension(208, 24));
						icnInverznaSelekcija.setHorizontalAlignment(SwingConstants.LEADING);
						icnInverznaSelekcija.setFocusable(false);
						icnInverznaSelekcija.addActionListener(this);
					}
				}

			}
			{
				// The status bar holds a fixed caption followed by brDok, which instantiateTable
				// fills with the row count.
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);

				statusBar.add(jlStatusBar);
				jlStatusBar.setText("Broj stavki");

				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			this.setSize(903, 647);
			// The minimum size equals the initial size, so the dialog can grow but never shrink
			// below 903x647.
			this.setMinimumSize(new java.awt.Dimension(903, 647));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads the lists through DBManager with the shared entity manager and wraps them in a PzTable
	 * of Lista. It also publishes the table in the session, where child dialogs such as
	 * PzDialogIzradaListe can find it.
	 */
	public void instantiateTable(){
		table = new PzTable(DBManager.getListe(em), Lista.class);
		getSession().putParameter("table", table);
		// Enter opens PzDialogIzradaListe with no selected-row check. Any exception goes to the
		// MySQL exception handler instead of escaping the key binding.
		table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 6277254823259045431L;

			public void actionPerformed(ActionEvent e) {
				try{
					showDialog(PzDialogIzradaListe.class);
				}catch(Exception ex){
					PzMysqlExceptionHandler.handle(PzDialogListe.this, ex);
				}
				
			}
		});

		// Column 0 becomes the checkbox column. The four F2 keystrokes (plain, Alt, Ctrl and
		// Ctrl+Alt) match the labels of the four selection buttons built in initGUI.
		table.setCheckboxColumn(0, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F2, 0), 
				KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F2, java.awt.event.InputEvent.ALT_DOWN_MASK),
				KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F2, java.awt.event.InputEvent.CTRL_DOWN_MASK),
				KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F2, java.awt.event.InputEvent.CTRL_DOWN_MASK | java.awt.event.InputEvent.ALT_DOWN_MASK));

		// Every row starts unchecked, so the checked-based actions (delete, merge, transform) do
		// nothing until the user checks rows.
		table.unCheckAll();

		try{
			// Replaces the raw value in the "Tip" column with a label looked up in reverse from
			// tip.properties. The cell value is matched against property values, and the matching
			// key is displayed.
			table.getColumn("Tip").setCellRenderer(new TableCellRenderer(){

				@Override
				public Component getTableCellRendererComponent(JTable table,
						Object value, boolean isSelected, boolean hasFocus,
						int row, int column) {

					Component renderer = null;
					// The properties file is read from the classpath again on every render call,
					// so no lookup table is kept between cells.
					Properties props = new Properties();
					// try-with-resources closes the stream. On an IOException the handler is
					// notified and props stays empty, so no key can match.
					try (InputStream in = getClass().getClassLoader().getResourceAsStream("rs/evvinor/liste/resource/tip.properties")) {
						props.load(in);
					} catch (IOException e) {
						PzMysqlExceptionHandler.handle(PzDialogListe.this, e);
					}
					// Example: if the file has key K with value V and the cell holds V, the loop
					// stops at K and renders a PzTextField showing K. The first matching key in
					// keySet order wins when several keys share one value.
					Object[] tipovi = props.keySet().toArray();
					for(int i = 0; i < tipovi.length; i++)
						if (value.toString().equals(props.get(tipovi[i]).toString())) {
							renderer = new PzTextField((String)tipovi[i]);
							break;
						}
					// Selected rows get a gray background and white text. Unselected rows keep the
					// PzTextField defaults.
					if (isSelected) {
						renderer.setBackground(Color.GRAY);
						renderer.setForeground(Color.white);
					} 

					((PzFieldImpl) renderer).setHorizontalAlignment(SwingConstants.LEFT);
					((PzFieldImpl) renderer).setBorder(new EmptyBorder(new Insets(0, 2, 0, 2)));
					renderer.setFocusable(false);
					renderer.setFont(new Font("SansSerif", Font.BOLD, 13));
					return renderer;
				}
			});

		}catch(Exception e){
			PzMysqlExceptionHandler.handle(this, e);
		}

		// The table must be placed in the scroll pane here because initGUI creates the scroll pane
		// empty.
		scrollPane.setViewportView(table);


		// Counts the rows loaded into the table and shows that number in the status bar.
		brDok.setText(Integer.toString(table.getRowCount()));
	}

	/**
	 * Handles events only from components registered with this dialog as their listener: the four
	 * selection buttons and the merge icon. Toolbar icons with their own AbstractAction never
	 * reach this method.
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == icnSelektujSve){
			table.checkAll();
		}else if(e.getSource() == icnDeselektujSve){
			table.unCheckAll();
		}else if(e.getSource() == icnInverznaSelekcija){
			table.inverseCheck();
		}else if(e.getSource() == icnSelektuj){
			table.switchIt();
		}else if(e.getSource() == icnSelektuj){
			table.switchIt();
		}else if(e.getSource() == icnSpajanje){
			// Merging needs at least one checked list. With none checked, it returns before any
			// status dialog is shown.
			if(table.getCheckedEntities().size() <= 0)
				return;
			PzWorkerDialog.showStatus("Spajanje listi je u toku. Molim, sačekajte.", this);

			// Passes the checked entities, the shared entity manager, the table and this dialog to
			// DBManager.spojiListe. The status window shown above is not hidden anywhere in this
			// method.
			DBManager.spojiListe(table.getCheckedEntities(), em, table, this);			
		}

	}

	/**
	 * Returns an instance made through the no-argument-like Boolean constructor, so no GUI is
	 * built and no entity manager is opened.
	 */
	public static Object getGUIBuilderInstance(){
		return new PzDialogListe(false);
	}		

	/**
	 * Does nothing beyond the implicit super call. Fields such as table and em stay null.
	 */
	public PzDialogListe(Boolean b){}

	private void icnOtvoriActionPerformed(ActionEvent evt) {
		// Uses the highlighted row, not the checked rows. With no row highlighted, nothing
		// happens.
		if(table.getSelectedEntity() == null) 
			return;

		showDialog(PzDialogIzradaListe.class);
	}

	private void icnDodavanjeActionPerformed(ActionEvent evt) {
		// PzDialogNovaLista serves both creating and editing. The session flag "update" set to
		// false selects the create case here.
		getSession().putParameter("update", false);
		showDialog(PzDialogNovaLista.class);
	}

	private void icnPosaljiKorisnikuActionPerformed(ActionEvent evt) {
		// Tells PosaljiDrugomUSERu, through the session key "parameter", that the object being
		// sent is a list.
		getSession().putParameter("parameter", "lista");
		showDialog(PosaljiDrugomUSERu.class);
	}

	private void icnIzmenaActionPerformed(ActionEvent evt) {
		// Sets "update" to true for the shared create/edit dialog, then resets it to false after
		// showDialog returns, so a later create that reads the flag sees false.
		getSession().putParameter("update", true);
		showDialog(PzDialogNovaLista.class);
		getSession().putParameter("update", false);
	}

	private void icnBrisanjeActionPerformed(ActionEvent evt) {
		// Deletion acts on checked rows, not the highlighted one. With nothing checked, it returns
		// silently without asking.
		if(table.getCheckedEntities().size() == 0)
			return;

		// Only an explicit Yes continues. No or closing the confirmation cancels before any status
		// is shown.
		boolean rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Da li ste sigurni?!", "Brisanje",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

		if (!rez)
			return;

		PzWorkerDialog.showStatus("Brisanje je u toku. Molim, sačekajte", this);
		// DBManager.brisiListe receives the checked entities, the shared entity manager, the table
		// and this dialog.
		DBManager.brisiListe(table.getCheckedEntities(), em, table, this);
	}


	/**
	 * Turns exactly one checked list into a document with a transformer the user picks by name.
	 * All EDT-side failures are caught at the end: a TransformationException shows its own
	 * message, and any other exception goes to the MySQL handler.
	 */
	private void icnListaToDokumentAction(ActionEvent evt) {

		try{

		List<DokumentTransformer> transformers = DokumentTransformerCollector.getInstance().getTransformers();

		if(table.getCheckedEntities().size() == 0)
			return;

		// Exactly one list must be checked. Zero returns silently, and two or more show an error.
		if(table.getCheckedEntities().size() > 1){
			PzSwingUtility.showErrorMessage(this, "Trenutno nije moguće transformisati vise listi istovremeno. Morate izabrati samo jednu.");
			return;
		} 

		if(transformers == null || transformers.size() == 0){
			JOptionPane.showMessageDialog(this, "Ni jedan transformator nije registrovan.");
			return;
		}

		Vector<String> tNames = new Vector<String>();
		for(DokumentTransformer t : transformers)
			tNames.addElement(t.getName());

		String userChoice = PzDialogChoice.showPzDialogChoice(this, tNames);
		if(userChoice == null)
			return;

		// Takes the first transformer whose name equals the chosen string. If names repeat, later
		// transformers with the same name cannot be reached.
		DokumentTransformer chosenOne = null;
		for(DokumentTransformer t : transformers)
			if(t.getName().equals(userChoice)){
				chosenOne = t;
				break;
			}

		if(chosenOne == null)
			return;



		final DokumentTransformer ref = chosenOne;

		Lista lista = (Lista) table.getCheckedEntities().get(0);
		
		
		// Counts the items of the checked list whose sfrProizvod has no matching Artikal row. The
		// list id is concatenated into the native SQL.
		Query q = em.createNativeQuery("SELECT COUNT(*) FROM Artikallista al WHERE al.idLista="+lista.getIdLista()+" " +
				"AND NOT EXISTS(SELECT a.sfrProizvod FROM Artikal a WHERE a.sfrProizvod=al.sfrProizvod)");
		// Missing articles block the transform unless the transformer accepts them. If it does, it
		// receives the offending Artikallista rows through handleNonExistent before parameters are
		// requested. The count query runs again in the else branch.
		if((Long)q.getSingleResult() > 0 && !ref.acceptsNonExistent()){
			PzSwingUtility.showErrorMessage(this, "Greška! Lista sadrži jedan ili više artikala sa šiframa koje ne postoje u bazi!");
			return;
		}else if((Long)q.getSingleResult() > 0 && ref.acceptsNonExistent()){
			List<Artikallista> nepostojeci = em.createQuery("SELECT al FROM Artikallista al WHERE al.id.idLista="+lista.getIdLista()+" " +
					"AND NOT EXISTS(SELECT a.sfrProizvod FROM Artikal a WHERE a.sfrProizvod=al.sfrProizvod)").getResultList();
			ref.handleNonExistent(this, nepostojeci, em);
		}

		final PzDialog dlg = this;
		// The transformer builds its own document parameters. A null result ends the action before
		// any status window or transaction starts.
		final HashMap<String, Object> parameters = chosenOne.getDokumentParameters(this, null);
		if(parameters == null)
			return;

		PzWorkerDialog.showStatus("Transformacija u toku. Molim sačekajte.", this);
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>(){

			@Override
			protected Object doInBackground() throws Exception {
				// All checked lists are transformed inside a single transaction on the shared
				// entity manager, so either every produced document is committed or none is.
				try{
					em.getTransaction().begin();

					List<Lista> liste = table.getCheckedEntities();
					for(Lista entity : liste){
						PzDokument dok = TransformationExecuter.execute(ref, entity, em, parameters);
						// A document returned with id 0 is saved through PzDokumentManager. A null
						// result or one with a non-zero id is left unsaved.
						if(dok != null && dok.getIdDok() == 0){
							PzDokumentManager.getInstance().snimiDokument(dok, true, null, em);
						}
					}

					em.getTransaction().commit();
					return null;
				}catch(Exception e){
					// Rolls back only if the transaction is still active, then rethrows so done()
					// receives the failure as an ExecutionException.
					if(em.getTransaction().isActive())
						em.getTransaction().rollback();
					throw e;
				} 
			}



			@Override
			protected void done() {
				// get() rethrows any worker failure. A TransformationException cause shows just
				// its message, and other causes go to the handler. The finally block hides the
				// status window in every case.
				try{
					get();
				} catch (InterruptedException e) {
					PzMysqlExceptionHandler.handle(dlg, e);
				} catch (ExecutionException e) {
					if(e.getCause() instanceof TransformationException){
						PzSwingUtility.showErrorMessage(PzDialogListe.this, e.getCause().getMessage());
					}else
						PzMysqlExceptionHandler.handle(PzDialogListe.this, e);

				}finally{
					PzWorkerDialog.hideStatus();
				}
			}
		};
		sw.execute();

		}catch(Exception e){
			if(e instanceof TransformationException)
				PzSwingUtility.showErrorMessage(this, e.getMessage());
			else{
			PzMysqlExceptionHandler.handle(this, e);
			}
		}

	}

	/**
	 * Builds a new list from a document the chosen transformer picks. Unlike the list-to-document
	 * action, it neither checks the transformer list nor catches EDT-side exceptions, and it runs
	 * the transformer with null parameters.
	 */
	protected void icnDokumentToListaAction(ActionEvent evt) {
		List<DokumentTransformer> transformers = DokumentTransformerCollector.getInstance().getTransformers();

		Vector<String> tNames = new Vector<String>();
		for(DokumentTransformer t : transformers)
			tNames.addElement(t.getName());

		String userChoice = PzDialogChoice.showPzDialogChoice(this, tNames);
		if(userChoice == null)
			return;

		DokumentTransformer chosenOne = null;
		for(DokumentTransformer t : transformers)
			if(t.getName().equals(userChoice)){
				chosenOne = t;
				break;
			}

		if(chosenOne == null)
			return;


		final DokumentTransformer ref = chosenOne;
		// The transformer chooses the source document itself. A null document, or a null list type
		// from ListaUtil, ends the action before the status window appears.
		final PzDokument d = chosenOne.getDokumentToTransform(this);
		if(d == null)
			return;

		final String tip = ListaUtil.getTipListe(this);
		if(tip == null)
			return;

		PzWorkerDialog.showStatus("Transformacija u toku. Molim sačekajte.", this);
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>(){

			@Override
			protected Object doInBackground() throws Exception {
				try{
					em.getTransaction().begin();
					// The transformation runs in the background inside one transaction. The
					// resulting list gets the type the user chose before it is inserted.
					Lista l = TransformationExecuter.execute(ref, d, em, null);
					// The items are detached before table.insert and put back only after each
					// item's composite id carries the new idLista. Example: if the flush assigns
					// list id 42, every Artikallista id gets idLista 42 before the items are
					// reattached.
					List<Artikallista> list = l.getArtikallistas();
					l.setArtikallistas(null);
					l.setTip(tip);
					table.insert(l, em);
					em.flush(); // da bi stavke dobile Lista id
					for(Artikallista al : list)
						al.getId().setIdLista(l.getIdLista());
					l.setArtikallistas(list);
					em.getTransaction().commit();
					// commitInsert is called only after the database commit succeeds. On failure
					// the rollback path skips it.
					table.commitInsert();

					return null;
				}catch(Exception e){
					if(em.getTransaction().isActive())
						em.getTransaction().rollback();
					throw e;
				}
			}

			// Handles failures the same way as the list-to-document worker and always hides the
			// status window.
			@Override
			protected void done() {
				try{
					get();
				} catch (InterruptedException e) {
					PzMysqlExceptionHandler.handle(PzDialogListe.this, e);
				} catch (ExecutionException e) {
					if(e.getCause() instanceof TransformationException){
						PzSwingUtility.showErrorMessage(PzDialogListe.this, e.getCause().getMessage());
					}else
						PzMysqlExceptionHandler.handle(PzDialogListe.this, e);

				}finally{
					PzWorkerDialog.hideStatus();
				}
			}
		};
		sw.execute();

	}

	/**
	 * Public hook that delegates to table.removeSelectedEntity with both flags false, acting on
	 * the highlighted row.
	 */
	public void ukloniListu(){
		table.removeSelectedEntity(false, false);
	}	

}
