/*
 * Edits the rows of one Lista entity. A dialog shows its Artikallista rows in a checkbox table fed
 * from an EclipseLink ScrollableCursor. A toolbar of shortcut-bound buttons adds, edits, deletes,
 * fills prices or quantities, imports or archives those rows. shouldBeShown must run first: it
 * takes the Lista and the shared EntityManager from the session, then builds the GUI and the
 * table. Most actions pass the checked rows, the list id and that EntityManager to DBManager, or
 * hand data to child dialogs through session parameters. The cursor field is shared: reloadTable
 * replaces it off the event thread, and it is closed before bulk adds and on window close.
 */
package rs.evvinor.liste.gui;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.util.AnalitikaUtil;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.liste.DBManager;
import rs.evvinor.liste.gui.importLista.UnosPutanje;
import rs.evvinor.liste.gui.izrada.Arhiviranje;
import rs.evvinor.liste.gui.izrada.AzuriranjeKolicine;
import rs.evvinor.liste.gui.izrada.DodavanjeExtended;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.artikli.NaprednaPretraga;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzGenericTableDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTableEntity;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;

public class PzDialogIzradaListe extends PzDialog {

	
	private static final long serialVersionUID = 1L;
	private JToolBar toolbar;
	private PzToolBarIcon icnBrisanje;
	private PzToolBarIcon icnPreuzmiCenu;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnDodavanje;
	private PzNumericOnlyTextField brojStavki;
	private JLabel lblBroj;
	private PzButton icnBrisiSifre;
	private PzButton icnBrisiNazive;
	private PzButton icnSelektuj;
	private PzButton icnInverznaSelekcija;
	private PzButton icnSelektujSve;
	private PzButton icnDeselektujSve;
	private PzButton icnBrisiKolicine;
	private PzButton icnBrisiCene;
	private JPanel pnlBrisanje;
	private JPanel pnlSelect;
	private PzToolBarIcon icnPreuzimanjeKolicine;
	private JScrollPane scrollPane;
	/**
	 * Checkbox table of Artikallista rows; most actions read its checked entities, while the
	 * article card and the quantity-update actions use the selected row instead.
	 */
	private PzScrollableTableEntity table;
	private PzPanel mainPanel;
	/**
	 * Shared EntityManager taken from the session in shouldBeShown; the cursor query and every
	 * DBManager call use it, while the article card opens its own.
	 */
	private EntityManager em;
	/**
	 * Lista whose rows are edited; its id scopes every DBManager operation, and it is handed to
	 * the import and archive dialogs through the session.
	 */
	private Lista lista;
	/**
	 * Open cursor over the current rows; it is replaced on each reload, its size feeds the
	 * row-count field, and it is closed before a bulk add and on window close.
	 */
	private ScrollableCursor cursor; 
	/**
	 * These three labels are offered in getCenaStanje and matched back by equals in
	 * preuzmiCenuAction, so changing one string changes both the shown choice and the match.
	 */
	private final String NAB_CENA = "Poslednja nabavna cena";
	private final String PROD_CENA = "Prodajna cena";
	private final String PRNC = "Prosečna nabavnu cena";
	private PzToolBarIcon icnGrupnoDodavanje;
	private PzPanel pnlContent;
	private PzToolBarIcon icnAzurirajKolicinu;
	private PzToolBarIcon icnKarticaArtikla;
	private PzToolBarIcon icnArhiviranje;
	private PzToolBarIcon icnPreuzmiPomocnuCenu;
	private PzToolBarIcon icnImportListe;
	
	/**
	 * Creates the dialog on the Swing event thread, as Swing requires for component construction.
	 */
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogIzradaListe inst = new PzDialogIzradaListe(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Builds no components; the GUI is constructed in shouldBeShown once the session holds the
	 * selected Lista and the EntityManager.
	 */
	public PzDialogIzradaListe(JFrame frame) {
		super(frame);
	}
	
	/**
	 * Order matters: lista must be set before setTitle reads it. initGUI must run before
	 * instantiateTable, because the table goes into scrollPane and reloadTable writes the row
	 * count into brojStavki. The session parameter table must hold a PzTable whose selected entity
	 * is a Lista, or the cast throws ClassCastException. Always returns true.
	 */
	public boolean shouldBeShown() {
		lista = (Lista) ((PzTable)getSession().getParameter("table")).getSelectedEntity();
		em = (EntityManager) getSession().getParameter("em");
		setTitle("Lista: " + lista.getNaslov());
		initGUI();
		instantiateTable();
		
		return true;
	}
	
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		// The parent's closing logic runs first. The cursor is then released only if it exists and
		// is still open, since it may already have been closed before a bulk add.
		super.thisWindowClosing(evt);
		
		if(cursor != null && !cursor.isClosed()) 
			cursor.close();
	}
	
	/**
	 * Like the JFrame constructor, leaves GUI construction to shouldBeShown.
	 */
	public PzDialogIzradaListe(PzDialog parent) {
		super(parent);
	}
	
	public PzDialogIzradaListe() {
		// Builds the components only; lista, em and the table stay unset here.
		initGUI();
	}
	
	/**
	 * Each PzToolBarIcon gets a keyboard shortcut string and an anonymous AbstractAction that
	 * forwards clicks to a named handler method. The selection and bulk-erase PzButtons register
	 * this dialog as their listener instead, so actionPerformed dispatches them by event source.
	 * Any exception is printed and leaves the dialog partly built.
	 */
	private void initGUI() {
		try {
			
			toolbar = new JToolBar();
			
			toolbar.setOpaque(false);
			
			FlowLayout toolbarLayout = new FlowLayout();
			
			toolbar.setLayout(toolbarLayout);
			
			toolbarLayout.setAlignment(FlowLayout.LEFT);
			
		
			pnlContent = new PzPanel();
			pnlContent.setPaintGradient(true);
			
			pnlContent.setLayout(new BorderLayout());
			getContentPane().add(pnlContent,
					BorderLayout.CENTER);
		
			// The toolbar sits at the top of the same BorderLayout panel, and mainPanel with the
			// table fills its center.
			pnlContent.add(toolbar, BorderLayout.NORTH);
			
			icnDodavanje = new PzToolBarIcon();
			toolbar.add(icnDodavanje);
			icnDodavanje.setText("Pojedinačno|dodavanje| (ins)");
			icnDodavanje.setIcon(new ImageIcon(getClass()
					.getClassLoader().getResource(
							"rs/evvinor/liste/resource/img/dodavanje_artikla.png")));
			icnDodavanje.setShortcut("insert");
			icnDodavanje.setPreferredSize(new Dimension(77, 101));
			

			
			
			icnDodavanje.addActionListener(new AbstractAction() {
				
				
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent evt) {
					icnDodavanjeActionPerformed(evt);
				}
			});
			
			icnGrupnoDodavanje = new PzToolBarIcon();
			toolbar.add(icnGrupnoDodavanje);
			icnGrupnoDodavanje.setText("Grupno|dodavanje| (alt+ins)");
			icnGrupnoDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/grupno_dodavanje.png")));
			icnGrupnoDodavanje.addActionListener(new AbstractAction() {
				
				
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent evt) {
					grupnoDodavanjeAction(evt);
				}
			});
			icnGrupnoDodavanje.setShortcut("alt+insert");
			
			
			icnIzmena = new PzToolBarIcon();
			toolbar.add(icnIzmena);
			icnIzmena.setText("Ažuriranje|(alt+f3)");
			icnIzmena.setIcon(new ImageIcon(getClass()
					.getClassLoader().getResource(
							"rs/evvinor/liste/resource/img/edit.png")));
			icnIzmena.setShortcut("alt+f3");
			icnIzmena.setBounds(-43, 7, 93, 80);
			icnIzmena.setPreferredSize(new Dimension(53, 98));
			icnIzmena.setSize(53, 100);
			
			
			icnIzmena.addActionListener(new AbstractAction() {
				
				
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent evt) {
					icnIzmenaActionPerformed(evt);
				}
			});
			
			icnAzurirajKolicinu = new PzToolBarIcon();
			icnAzurirajKolicinu.addActionListener(new AbstractAction() {
				
				
				
				

				private static final long serialVersionUID = 5139017486353318775L;

				public void actionPerformed(ActionEvent evt) {
					icnAzurirajKolicinuactionPerformed(evt);
				}
			});
			icnAzurirajKolicinu.setActionCommand("azuriraj_kolicinu");
			icnAzurirajKolicinu.setShortcut("f3");
			icnAzurirajKolicinu.setIcon(new ImageIcon(PzDialogIzradaListe.class.getResource("/rs/evvinor/liste/resource/img/edit.png")));
			icnAzurirajKolicinu.setText("Ažuriranje|količine|i cene (f3)");
			toolbar.add(icnAzurirajKolicinu);
			
			
			icnPreuzmiCenu = new PzToolBarIcon();
			toolbar.add(icnPreuzmiCenu);
			icnPreuzmiCenu.setText("Popuni cenu|iz RJ (f4)");
			icnPreuzmiCenu.setIcon(new ImageIcon(getClass()
					.getClassLoader().getResource(
							"rs/evvinor/liste/resource/img/preuzmi_cenu.png")));
			icnPreuzmiCenu.addActionListener(new AbstractAction() {
				
				
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent evt) {
					preuzmiCenuAction(evt);
				}
			});
			icnPreuzmiCenu.setShortcut("f4");
			icnPreuzmiCenu.setSize(72, 100);
			icnPreuzmiCenu.setPreferredSize(new Dimension(72, 97));
			
			icnPreuzimanjeKolicine = new PzToolBarIcon();
			toolbar.add(icnPreuzimanjeKolicine);
			icnPreuzimanjeKolicine.setText("Preuzmi količinu|iz RJ (f5)");
			icnPreuzimanjeKolicine.setIcon(new ImageIcon(getClass()
					.getClassLoader().getResource(
							"rs/evvinor/liste/resource/img/preuzimanje_kolicine.png")));
			icnPreuzimanjeKolicine.addActionListener(new AbstractAction() {
				
				
				private static final long serialVersionUID = 3374174074372158252L;

				public void actionPerformed(ActionEvent evt) {
					icnPreuzimanjeKolicineActionPerformed(evt);
				}
			});
			icnPreuzimanjeKolicine.setShortcut("f5");
			icnPreuzimanjeKolicine.setSize(88, 100);
			icnPreuzimanjeKolicine.setPreferredSize(new Dimension(85, 101));
			
			
			
			icnBrisanje = new PzToolBarIcon();
			toolbar.add(icnBrisanje);
			icnBrisanje.setText("Brisanje|označenih |(del)");
			icnBrisanje.setIcon(new ImageIcon(getClass()
					.getClassLoader().getResource(
							"rs/evvinor/liste/resource/img/brisanje_artikla.png")));
			icnBrisanje.setShortcut("delete");
			icnBrisanje.setPreferredSize(new Dimension(70, 100));
			icnBrisanje.setSize(73, 100);
			
			
			icnBrisanje.addActionListener(new AbstractAction() {
				
				
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent evt) {
					icnBrisanjeActionPerformed(evt);
				}
			});
			
			icnKarticaArtikla = new PzToolBarIcon();
			toolbar.add(icnKarticaArtikla);
			icnKarticaArtikla.setText("Kartica|artikla|(f6)");
			icnKarticaArtikla.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/address_book2.png")));
			icnKarticaArtikla.setActionCommand("kartica");
			icnKarticaArtikla.setShortcut("f6");
			icnKarticaArtikla.addActionListener(new AbstractAction() {
				
				
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent evt) {
					icnKarticaArtiklaActionPerformed(evt);
				}
			});
			
			icnArhiviranje = new PzToolBarIcon();
			toolbar.add(icnArhiviranje);
			icnArhiviranje.setText("Arhiviranje|(CTRL+W)");
			icnArhiviranje.setIcon(new ImageIcon(getClass()
					.getClassLoader().getResource(
							"rs/evvinor/liste/resource/img/printer_preferences.png")));
			icnArhiviranje.setShortcut("ctrl+w");
			icnArhiviranje.addActionListener(new AbstractAction() {
				
				
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent evt) {
					arhivirajListe();
				}
			});
			
			icnImportListe = new PzToolBarIcon();
			toolbar.add(icnImportListe);
			icnImportListe.setText("Import|(f7)");
			icnImportListe.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/import1.png")));
			icnImportListe.setActionCommand("Import");
			icnImportListe.setShortcut("f7");
			icnImportListe.addActionListener(new AbstractAction() {
				
				
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent evt) {
					icnImportListeActionPerformed(evt);
				}
			});
			
			
			// pnlSelect groups the four row-check buttons; their labels name the same F2
			// combinations that instantiateTable binds on the table.
			pnlSelect = new JPanel();
			FlowLayout pnlSelectLayout = new FlowLayout();
			pnlSelectLayout.setAlignment(FlowLayout.LEFT);
			pnlSelectLayout.setVgap(2);
			pnlSelect.setLayout(pnlSelectLayout);
			toolbar.add(pnlSelect);
			pnlSelect.setPreferredSize(new java.awt.Dimension(221, 113));
			pnlSelect.setOpaque(false);
			
			icnSelektuj = new PzButton();
			pnlSelect.add(icnSelektuj);
			icnSelektuj.setText("Selektuj trenutni (f2)");
			icnSelektuj.setBorder(BorderFactory
					.createEmptyBorder(0, 0, 0, 0));
			icnSelektuj.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource("rs/evvinor/liste/resource/img/selektuj.png")));
			icnSelektuj.setPreferredSize(new Dimension(207, 24));
			icnSelektuj.setHorizontalAlignment(SwingConstants.LEADING);
			// A non-focusable button does not take keyboard focus when clicked, so focus stays
			// where it was, such as on the table.
			icnSelektuj.setFocusable(false);
			icnSelektuj.setOpaque(false);
			icnSelektuj.addActionListener(this);
			
			icnSelektujSve = new PzButton();
			pnlSelect.add(icnSelektujSve);
			icnSelektujSve.setText("Selektuj sve (alt+f2)");
			icnSelektujSve.setOpaque(false);
			icnSelektujSve.setBorder(BorderFactory
					.createEmptyBorder(0, 0, 0, 0));
			icnSelektujSve.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource("rs/evvinor/liste/resource/img/selection_sve.png")));
			icnSelektujSve.setPreferredSize(new Dimension(207, 24));
			icnSelektujSve.setHorizontalAlignment(SwingConstants.LEADING);
			icnSelektujSve.setFocusable(false);
			
			icnSelektujSve.addActionListener(this);
			
			icnDeselektujSve = new PzButton();
			pnlSelect.add(icnDeselektujSve);
			icnDeselektujSve.setText("Deselektuj sve (ctrl+f2)");
			icnDeselektujSve.setOpaque(false);
			icnDeselektujSve.setBorder(BorderFactory
					.createEmptyBorder(0, 0, 0, 0));
			icnDeselektujSve.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource("rs/evvinor/liste/resource/img/deselektuj_sve.png")));
			icnDeselektujSve.setPreferredSize(new Dimension(207, 24));
			icnDeselektujSve.setHorizontalAlignment(SwingConstants.LEADING);
			icnDeselektujSve.setFocusable(false);
			icnDeselektujSve.addActionListener(this);
			
			icnInverznaSelekcija = new PzButton();
			pnlSelect.add(icnInverznaSelekcija);
			icnInverznaSelekcija.setText("Inverzna selekcija (ctrl+alt+f2)");
			icnInverznaSelekcija.setOpaque(false);
			icnInverznaSelekcija.setBorder(BorderFactory
					.createEmptyBorder(0, 0, 0, 0));
			icnInverznaSelekcija.setIcon(new ImageIcon(getClass()
					.getClassLoader().getResource(
							"rs/evvinor/liste/resource/img/selektuj inverzno.png")));
			icnInverznaSelekcija.setPreferredSize(new Dimension(208, 24));
			icnInverznaSelekcija.setHorizontalAlignment(SwingConstants.LEADING);
			icnInverznaSelekcija.setFocusable(false);
			icnInverznaSelekcija.addActionListener(this);
			
			// pnlBrisanje groups the four erase buttons; actionPerformed handles each one after a
			// confirmation.
			pnlBrisanje = new JPanel();
			FlowLayout pnlBrisanjeLayout = new FlowLayout();
			pnlBrisanjeLayout.setVgap(2);
			pnlBrisanjeLayout.setAlignment(FlowLayout.LEFT);
			pnlBrisanje.setLayout(pnlBrisanjeLayout);
			toolbar.add(pnlBrisanje);
			pnlBrisanje.setPreferredSize(new java.awt.Dimension(212, 113));
			pnlBrisanje.setOpaque(false);
			
			icnBrisiKolicine = new PzButton();
			pnlBrisanje.add(icnBrisiKolicine);
			icnBrisiKolicine.setText("Briši količine(ctrl+del)");
			icnBrisiKolicine.setFocusable(false);
			icnBrisiKolicine.setPreferredSize(new Dimension(184, 26));
			icnBrisiKolicine.setHorizontalAlignment(SwingConstants.LEADING);
			icnBrisiKolicine.setBorder(BorderFactory
					.createEmptyBorder(0, 0, 0, 0));
			icnBrisiKolicine.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource(
							"rs/evvinor/liste/resource/img/brisi_kolicine.png")));
			icnBrisiKolicine.addActionListener(this);
			icnBrisiKolicine.setShortcut("ctrl+delete");
			
			icnBrisiCene = new PzButton();
			pnlBrisanje.add(icnBrisiCene);
			icnBrisiCene.setText("Briši cene (alt+delete)");
			icnBrisiCene.setFocusable(false);
			icnBrisiCene.setPreferredSize(new Dimension(184, 26));
			icnBrisiCene.setHorizontalAlignment(SwingConstants.LEADING);
			icnBrisiCene.setBorder(BorderFactory
					.createEmptyBorder(0, 0, 0, 0));
			icnBrisiCene.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource("rs/evvinor/liste/resource/img/brisi_cene.png")));
			icnBrisiCene.addActionListener(this);
			icnBrisiCene.setShortcut("alt+delete");
			
			icnBrisiNazive = new PzButton();
			pnlBrisanje.add(icnBrisiNazive);
			icnBrisiNazive.setText("Briši nazive (shift+ctrl+del)");
			icnBrisiNazive.setFocusable(false);
			icnBrisiNazive.setPreferredSize(new Dimension(184, 26));
			icnBrisiNazive.setHorizontalAlignment(SwingConstants.LEADING);
			icnBrisiNazive.setBorder(BorderFactory
					.createEmptyBorder(0, 0, 0, 0));
			icnBrisiNazive.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource("rs/evvinor/liste/resource/img/brisi_nazive.png")));
			icnBrisiNazive.addActionListener(this);
			icnBrisiNazive.setShortcut("shift+ctrl+delete");
			
			icnBrisiSifre = new PzButton();
			pnlBrisanje.add(icnBrisiSifre);
			icnBrisiSifre.setText("Briši šifre (shift+alt+del)");
			icnBrisiSifre.setFocusable(false);
			icnBrisiSifre.setPreferredSize(new Dimension(185, 26));
			icnBrisiSifre.setHorizontalAlignment(SwingConstants.LEADING);
			icnBrisiSifre.setBorder(BorderFactory
					.createEmptyBorder(0, 0, 0, 0));
			icnBrisiSifre.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource("rs/evvinor/liste/resource/img/brisi_sifre.png")));
			icnBrisiSifre.addActionListener(this);
			icnBrisiSifre.setShortcut("shift+alt+delete");
			
			
			mainPanel = new PzPanel();
			AnchorLayout mainPanelLayout = new AnchorLayout();
			pnlContent.add(mainPanel, BorderLayout.CENTER);
			mainPanel.setLayout(mainPanelLayout);
			mainPanel.setOpaque(false);
			
			scrollPane = new JScrollPane();
			mainPanel.add(scrollPane, new AnchorConstraint(12, 11, 38, 10,
					2, 
					2, 
					2, 
					2));
			scrollPane.setPreferredSize(new Dimension(1137, 569));
			
			
			
			lblBroj = new JLabel();
			mainPanel.add(lblBroj, new AnchorConstraint(957, 904, 983, 821,
					1,
					1,
					1,
					1));
			lblBroj.setText("Broj stavki u listi:");
			lblBroj.setPreferredSize(new Dimension(96, 16));
			
			brojStavki = new PzNumericOnlyTextField();
			mainPanel.add(brojStavki, new AnchorConstraint(949, 990, 991, 920,
					1,
					1,
					1,
					1));
			brojStavki.setPreferredSize(new Dimension(81, 26));
			// Display only: setScrollableCursor writes the cursor size here, and child dialogs
			// receive this field through the session parameter brojStavki.
			brojStavki.setEditable(false);
			brojStavki.setFocusable(false);
			
			// The minimum equals the initial size, so the dialog can grow but never shrink below
			// it.
			setSize(1265, 767);
			this.setMinimumSize(new java.awt.Dimension(1265, 767));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void icnKarticaArtiklaActionPerformed(ActionEvent evt) {
		// Asks for a Radnajedinica first; a null result means no choice was made, and nothing
		// opens.
		Radnajedinica rj = PzDialogRJ.getRJ(this);
		
		if(rj == null)
			return;
		
		EntityManager em = null;
		try {
			// Uses a fresh EntityManager rather than the shared em, and closes it in finally on
			// every path, including when the find or the card throws.
			em = PzEntityManagerFactory.getInstance().createEm();
			// The selected row's getSfrProizvod value serves as the primary key for finding the
			// Artikal.
			AnalitikaUtil.karticaArtikla(this,em.find(
					Artikal.class,
					((Artikallista) table.getSelectedEntity())
							.getSfrProizvod()), rj, em);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			if(em != null)
				em.close();
		}
	}

	protected void icnImportListeActionPerformed(ActionEvent evt) {
		
		// The import dialog reads lista, the count field and this dialog from the session, so they
		// are stored before it opens.
		getSession().putParameter("lista",lista);
		getSession().putParameter("brojStavki", brojStavki);
		getSession().putParameter("dlg", this);
		Vector<String> skupZaIzbor= new Vector<String>();
		String xls=new String("Import iz xls fajla");
		String csv= new String("Import iz csv fajla");
		skupZaIzbor.add(xls);
		skupZaIzbor.add(csv);
		String izborKartice="";
		// The result is compared by equals against the offered strings. Null means the choice was
		// cancelled, and any result other than the xls string is treated as csv.
		izborKartice= PzDialogChoice.showPzDialogChoice(this, skupZaIzbor);
		if(izborKartice==null){
			return;
		}
		else if(izborKartice.equals(xls)){
			getSession().putParameter("izbor","xls");
			showDialog(UnosPutanje.class);
		}else{
			getSession().putParameter("izbor","csv");
			showDialog(UnosPutanje.class);	
		}
				
	}

	/**
	 * Must run after initGUI, since it fills scrollPane and reloadTable updates brojStavki.
	 */
	public void instantiateTable() {
		table = new PzScrollableTableEntity(Artikallista.class);
		
		// selection checkboxes in the first column, driven by F2 key combinations
		table.setCheckboxColumn(0,
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.ALT_DOWN_MASK),
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK),
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK
						| InputEvent.ALT_DOWN_MASK));
		
		// reloadTable fills the table asynchronously, so the table is published and placed in the
		// viewport before its rows arrive.
		reloadTable();
		
		
		// Child dialogs reach this table through this session key.
		getSession().putParameter("table_lista", table);
		
		scrollPane.setViewportView(table);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The four selection buttons act on the table's checkboxes directly; every other source
		// reaching this method is one of the four erase buttons.
		if(e.getSource() == icnSelektujSve) 
			table.checkAll();
		else if(e.getSource() == icnDeselektujSve)
			table.unCheckAll();
		else if(e.getSource() == icnInverznaSelekcija)
			table.inverseCheck();
		else if(e.getSource() == icnSelektuj) 
			table.switchIt();
		else if (e.getSource() == icnSelektuj)
			table.switchIt();
		else {
			// An erase button does nothing when no row is checked, and asks for confirmation
			// before any database work.
			if(table.getCheckedEntities().size() == 0)
				return;
		
			boolean rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Da li ste sigurni?!", "Brisanje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		
			if(!rez)
				return;
			
			// Prices and quantities share one DBManager method, as do names and codes, with a mode
			// constant telling them apart. Each branch shows a status window before the call.
			if(e.getSource() == icnBrisiCene) {
				PzWorkerDialog.showStatus("Brisanje cena je u toku. Molim, sačekajte.", this);
				DBManager.brisiCeneIliKolicine(table.getCheckedEntities(), lista.getIdLista(), em, DBManager.BRISANJE_CENA, this);
			} else if(e.getSource() == icnBrisiKolicine) {
				PzWorkerDialog.showStatus("Brisanje količina je u toku. Molim, sačekajte.", this);
				DBManager.brisiCeneIliKolicine(table.getCheckedEntities(), lista.getIdLista(), em, DBManager.BRISANJE_KOLICINA, this);
			} else if(e.getSource() == icnBrisiNazive) {
				PzWorkerDialog.showStatus("Brisanje naziva je u toku. Molim, sačekajte.", this);
				DBManager.brisiNaziveIliSifre(table.getCheckedEntities(), lista.getIdLista(), em, DBManager.BRISANJE_NAZIVA, this);
			} else if(e.getSource() == icnBrisiSifre) {
				PzWorkerDialog.showStatus("Brisanje šifara je u toku. Molim, sačekajte.", this);
				DBManager.brisiNaziveIliSifre(table.getCheckedEntities(), lista.getIdLista(), em, DBManager.BRISANJE_SIFARA, this);
			}
		}
	}

	public static Object getGUIBuilderInstance() {
		return new PzDialogIzradaListe(Boolean.FALSE);
	}
	
	/**
	 * Constructs the dialog without building any components; getGUIBuilderInstance uses it.
	 */
	public PzDialogIzradaListe(Boolean initGUI) {

		
	}

	/**
	 * The same DodavanjeExtended dialog opens here with update false, and in
	 * icnIzmenaActionPerformed with update true; only this path also passes brojStavki.
	 */
	private void icnDodavanjeActionPerformed(ActionEvent evt) {
		
		getSession().putParameter("update", false);
		getSession().putParameter("brojStavki", brojStavki);
		showDialog(DodavanjeExtended.class);
		
	}

	private void grupnoDodavanjeAction(ActionEvent evt) {
		
		// A null query means the search was cancelled, and nothing changes.
		String query = NaprednaPretraga.getQuery(
				this, null, 2);
		
		if(query != null) {
			
			PzWorkerDialog.showStatus("Sastavljanje liste je u toku. Molim sačekajte.",this);
			
			// The current cursor is closed before DBManager.loadTable runs its query on the shared
			// em.
			if(getScrollableCursor() != null)
				getScrollableCursor().close();

			DBManager.loadTable(query, em, this, lista);
			
		}
	}

	private void icnIzmenaActionPerformed(ActionEvent evt) {
		getSession().putParameter("update", true);
		showDialog(DodavanjeExtended.class);
	}

	private void icnBrisanjeActionPerformed(ActionEvent evt) {
		
		try {
			// svi is true when every model row is checked, e.g. 5 rows with 5 checked. With 0 rows
			// and 0 checked it is also true, but the empty check below returns first.
			boolean svi = false;
			if (table.getModel().getRowCount() == table.getCheckedEntities()
					.size()) {
				svi = true;
			}
			if (table.getCheckedEntities().size() == 0)
				return;
			// showOptionDialog returns the index of the chosen button, so Da at index 0 equals
			// YES_OPTION. Closing the prompt returns CLOSED_OPTION, and nothing is deleted.
			Object[] options = { "Da", "Ne" };
			int rez = JOptionPane.showOptionDialog(SwingUtilities
					.getRoot(this),

					"Da li ste sigurni?!", "Brisanje",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, options, options[0]);
			if (rez == JOptionPane.YES_OPTION) {
				DBManager.brisiStavke(table.getCheckedEntities(),
						lista.getIdLista(), em, this, svi);
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this,e);
		} 
	}
	
	/**
	 * Hides the table and shows a status window, then runs the query on a SwingWorker thread. done
	 * runs on the event thread, where the table may be updated.
	 */
	public void reloadTable() {
		table.setVisible(false);
		PzWorkerDialog.showStatus("Učitavanje liste je u toku. Molim sačekajte.", this);
		SwingWorker<ScrollableCursor, Integer> task = new SwingWorker<ScrollableCursor, Integer>() {
			@Override
			protected ScrollableCursor doInBackground() throws Exception {
				// The previous cursor is closed before a new one is opened on the same
				// EntityManager.
				if(getScrollableCursor() != null)
					getScrollableCursor().close();
				
				return DBManager.getArtikalsCursor(em, lista);
			}
			@Override
			protected void done() {
				try {
					// get rethrows a failure of doInBackground as ExecutionException. In that case
					// the cursor field is not replaced, the table is not reread, and the error is
					// only printed.
					setScrollableCursor(get());
					table.read(getScrollableCursor());
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} finally {
					// This finally block runs on success and failure alike, so the table is shown
					// again and the status window hidden either way.
					table.setVisible(true);
					PzWorkerDialog.hideStatus();
					table.requestFocus();
				}
			}
		};
		
		task.execute();
	}

	/**
	 * Also writes the cursor's size into brojStavki; a null cursor is stored but leaves the count
	 * unchanged.
	 */
	private void setScrollableCursor(ScrollableCursor cursor2) {
		cursor = cursor2;
		
		if(cursor != null)
			brojStavki.setVal(cursor.size());
	}
	
	private ScrollableCursor getScrollableCursor() {
		return cursor;
	}

	/**
	 * Nothing happens without checked rows; exceptions, including those from the selection
	 * dialogs, go to PzMysqlExceptionHandler.
	 */
	private void icnPreuzimanjeKolicineActionPerformed(ActionEvent evt) {
		if(table.getCheckedEntities().size() == 0)
			return;
		
		try {
			preuzmiKolicinu(table.getCheckedEntities());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this,e);
		} 
	}

	/**
	 * The user picks working units from all Radnajedinica records, and a null or empty pick stops
	 * here. IzborKolicine then builds a native query from those units, the list and the given
	 * rows; a null query cancels.
	 */
	private void preuzmiKolicinu(List<PzEntity> artikals) throws Exception {
		List<PzEntity> rj = PzGenericTableDialog.showDialog(this,
				Radnajedinica.class, PzEntityManager
						.selectAll(Radnajedinica.class),
						"Izbor radnih jedinica", "Izaberite radne jedinice iz kojih se uzimaju kolicine",
						0, null);
		
		if(rj != null && rj.size() != 0) {
			String query = IzborKolicine.getQuery(this,rj,lista,artikals);
		
			if(query == null)
				return;
			
			PzWorkerDialog.showStatus("Dobavljanje količina je u toku. Molim, sačekajte.", this);
			DBManager.executeNativeQuery(query, em, this);
		}
	}

	/**
	 * Collects three choices in order, and null at any step cancels: the Radnajedinica, the source
	 * price label and the list column. For example, Prodajna cena with Pomoćna cena passes
	 * s.prodCena and a.pomCena to DBManager.preuzmiCene.
	 */
	private void preuzmiCenuAction(ActionEvent e) {
		if(table.getCheckedEntities().size() == 0)
			return;
	
		Radnajedinica rj =  PzDialogRJ.getRJ(this); 

		if(rj == null)
			return;
		
		String choice = getCenaStanje();
		
		if(choice == null)
			return;
		
		String cena = "";
		
		// Maps the chosen label back to its expression; e.g. Poslednja nabavna cena gives
		// s.zadNabCena.
		if(choice.equals(NAB_CENA))
			cena = "s.zadNabCena";
		else if(choice.equals(PROD_CENA))
			cena = "s.prodCena";
		else if(choice.equals(PRNC))
			cena = "s.prosNabCena";
		
		String cenaLista = getCenaLista();
		
		if(cenaLista == null)
			return;
		
		PzWorkerDialog.showStatus("Preuzimanje cena je u toku. Molim, sačekajte.", this);
		DBManager.preuzmiCene(table.getCheckedEntities(), rj, cena, cenaLista, lista.getIdLista(), em,this);
	}

	/**
	 * Offers the three price labels in this order and returns the chosen string, or null when
	 * cancelled.
	 */
	private String getCenaStanje() {
		Vector<String> v = new Vector<String>();
		v.add(NAB_CENA);
		v.add(PROD_CENA);
		v.add(PRNC);
		return PzDialogChoice.showPzDialogChoice(this, v);
	}

	/**
	 * Offers two PzChoice entries whose second arguments are a.cena and a.pomCena. The result is
	 * cast to String and passed on by preuzmiCenuAction, with null meaning cancelled.
	 */
	private String getCenaLista() {
		PzChoice[] choices = {
				new PzChoice("Cena", "a.cena"),
				new PzChoice("Pomoćna cena", "a.pomCena")
				};
		return (String) PzDialogChoice.showPzDialogChoice(this, choices, "Izaberite koja se količina popunjava");
	}
	
	/**
	 * Needs a selected row, since -1 means none; AzuriranjeKolicine receives the table under
	 * table_artikli.
	 */
	protected void icnAzurirajKolicinuactionPerformed(ActionEvent evt) {

		if (table.getSelectedRow() == -1)
			return;

		getSession().putParameter("table_artikli", table);
		showDialog(AzuriranjeKolicine.class);

	}
	
	/**
	 * Asks for confirmation before putting lista in the session and opening Arhiviranje; answering
	 * no or closing the prompt stops here.
	 */
	private void arhivirajListe() {
		boolean rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nakon arhiviranja, više Vam neće biti omogućeno da ažurirate listu." +
				" Ova operacija je uvedena radi Vaše evidencije. Da li ste sigurni da želite da nastavite?", "Arhiviranje liste", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		
		if(!rez)
			return;
		
		getSession().putParameter("lista", lista);
		showDialog(Arhiviranje.class);
	}

	/**
	 * The parent dialog must be a PzDialogListe, or the cast throws ClassCastException; its
	 * ukloniListu runs before this dialog is disposed.
	 */
	public void finish() {
		((PzDialogListe)getParentDialog()).ukloniListu();
		dispose();
	}
}
