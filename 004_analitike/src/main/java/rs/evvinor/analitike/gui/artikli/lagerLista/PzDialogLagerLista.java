/*
 * Shows a stock list for one work unit, chosen in dialogs when the window opens. shouldBeShown
 * collects the unit and a pipe-separated criterion, then starts a background thread that builds
 * two native SQL strings from them. The first string sums the stock value and the second is read
 * through a scrollable cursor into the table. The unit, criterion, filter clause, cursor and
 * entity manager live in fields shared by the opening path, the toolbar actions and window
 * closing. Filter reruns both queries with a new clause, print passes the table to a report, and
 * the card action opens the selected article; closing releases the cursor and manager.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.util.AnalitikaUtil;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.rf.LagerListaRF;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusDialog;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Dialog whose content is produced by shouldBeShown and query; initGUI only lays out empty,
 * read-only fields and an empty scroll pane.
 */
public class PzDialogLagerLista extends PzDialog {

    private static final long serialVersionUID = 1824157487300032779L;

    private PzPanel plLabeleDugmici;
    private JToolBar toolbar;
    private PzToolBarIcon btnNadjiArtikal;
    private PzTextField tfRj;
    private PzTextField tfCena;
    private PzTextField tfKolicina;
    private JLabel jLabel1;
    private JLabel lblOpKolicina;
    private PzScrollableTable tblLagerLista;
    private JScrollPane scPane;
    private PzPanel plTabela;
    private JLabel lblOpRJ;
    private PzNumericOnlyTextField nfBrojSifara;
    private JLabel lblBrojSifara;
    private JLabel lblCena;
    private JLabel lblOpCena;
    private JLabel lblKolicina;
    private PzDoubleField dfUkupnaVrednost;
    private JLabel lblUkupnaVrednost;
    private PzToolBarIcon btnStampanje;
    private PzToolBarIcon btnFilter;
    private PzToolBarIcon btnUpitURJ;
    private PzToolBarIcon btnKartica;
    
    /**
     * Work unit picked in shouldBeShown; its unit and branch codes restrict both queries, and it
     * is passed on to the report and the article card.
     */
    private Radnajedinica rj;
    /**
     * Open cursor behind the table rows; it stays open while the table is shown and is closed
     * before each new query and when the window closes.
     */
    private ScrollableCursor cursor;
    /**
     * Entity manager that owns the cursor, so it is kept in a field and closed only together with
     * the cursor, never right after the query.
     */
    private EntityManager em;
    /**
     * SQL fragment appended after the quantity checks; the empty default means the first load has
     * no extra condition.
     */
    private String qFilter="";
    /**
     * Pipe-separated choice read by index: 0 stock kind ("trenutna" or other), 1 price ("po_prnc"
     * or other), 2 quantity ("raspoloziva", "ukupna" or other), 3 sort ("sifra" or other).
     */
    private String kriterijum;
    /**
     * Company read when the dialog opens; it is used only as the second entry of the report data.
     */
    private Firma firma;

 

    /**
    * Shows this dialog in a new frame.
    */
    public static void main(String[] args) {
        // Creates the dialog on the event thread with a bare frame as its owner, so the window can
        // be tried on its own.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                PzDialogLagerLista inst = new PzDialogLagerLista(frame);
                inst.setVisible(true);
            }
        });
    }
    
    public PzDialogLagerLista(JFrame frame) {
        super(frame);
        initGUI();
    }
    
    /**
     * Relies on the no-argument PzDialog constructor, so the dialog has no owner frame.
     */
    public PzDialogLagerLista() {
        initGUI();
    }

    /**
     * Only builds the three areas of the window: toolbar on top, summary fields in the center,
     * table pane at the bottom. Any exception is printed and the dialog stays partly built.
     */
    private void initGUI() {
        try {
        	setTitle("Lager lista");
        	{
        		toolbar = new JToolBar();
        		getContentPane().add(toolbar, BorderLayout.NORTH);
        		FlowLayout toolbarLayout = new FlowLayout();
        		toolbarLayout.setAlignment(FlowLayout.LEFT);
        		toolbarLayout.setHgap(20);
        		toolbar.setLayout(toolbarLayout);
        		toolbar.setPreferredSize(new Dimension(892, 104));
        		{
        			btnKartica = new PzToolBarIcon();
        			toolbar.add(btnKartica);
        			// The text before "|" is the caption and the part after it shows the key;
        			// setShortcut binds that key to the same action listener.
        			btnKartica.setText("Kartica|(F2)");
        			btnKartica.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_header.png")));
        			btnKartica.addActionListener(this);
        			btnKartica.setShortcut("f2");
        		}
        		{
        			btnUpitURJ = new PzToolBarIcon();
        			toolbar.add(btnUpitURJ);
        			btnUpitURJ.setText("Upit u RJ|(F3)");
        			btnUpitURJ.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/message.png")));
        		}
        		{
        			btnFilter = new PzToolBarIcon();
        			toolbar.add(btnFilter);
        			btnFilter.setText("Filter|(F4)");
        			btnFilter.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/funnel.png")));
        			btnFilter.addActionListener(this);
        			btnFilter.setShortcut("f4");
        		}
        		{
        			btnNadjiArtikal = new PzToolBarIcon();
        			toolbar.add(btnNadjiArtikal);
        			btnNadjiArtikal.setText("Nađi artikal|(F8)");
        			btnNadjiArtikal.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find_text.png")));
        		}
        		{
        			btnStampanje = new PzToolBarIcon();
        			toolbar.add(btnStampanje);
        			btnStampanje.setText("Štampanje|(Alt+S)");
        			btnStampanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
        			btnStampanje.addActionListener(this);
        			btnStampanje.setShortcut("alt+s");
        		}
        	}
        	{
        		plLabeleDugmici = new PzPanel();
        		AnchorLayout plLabeleDugmiciLayout = new AnchorLayout();
        		getContentPane().add(plLabeleDugmici, BorderLayout.CENTER);
        		plLabeleDugmici.setLayout(plLabeleDugmiciLayout);
        		plLabeleDugmici.setPreferredSize(new Dimension(892, 111));
        		plLabeleDugmici.setBorder(BorderFactory.createTitledBorder(null, "LAGER LISTA", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 18)));
        		{
        			// Read-only, unfocusable display fields; shouldBeShown and query fill them, so
        			// users cannot type into them.
        			tfRj = new PzTextField();
        			plLabeleDugmici.add(tfRj, new AnchorConstraint(353, 963, 580, 453, 1, 1, 1, 1));
        			tfRj.setPreferredSize(new java.awt.Dimension(455, 24));
        			tfRj.setEditable(false);
        			tfRj.setFocusable(false);
        			tfRj.setFont(new Font("Tahoma", Font.BOLD, 14));
        		}
        		{
        			tfCena = new PzTextField();
        			plLabeleDugmici.add(tfCena, new AnchorConstraint(617, 262, 844, 116, 1, 1, 1, 1));
        			tfCena.setPreferredSize(new java.awt.Dimension(131, 24));
        			tfCena.setFont(new Font("Tahoma", Font.BOLD, 14));
        			tfCena.setEditable(false);
        			tfCena.setFocusable(false);
        		}
        		{
        			tfKolicina = new PzTextField();
        			plLabeleDugmici.add(tfKolicina, new AnchorConstraint(344, 262, 570, 116, 1, 1, 1, 1));
        			tfKolicina.setPreferredSize(new java.awt.Dimension(131, 24));
        			tfKolicina.setFocusable(false);
        			tfKolicina.setEditable(false);
        			tfKolicina.setFont(new Font("Tahoma", Font.BOLD, 14));
        		}
        		{
        			jLabel1 = new JLabel();
        			plLabeleDugmici.add(jLabel1, new AnchorConstraint(387, 444, 520, 277, 1, 1, 1, 1));
        			jLabel1.setText("Radna jedinica:");
        			jLabel1.setPreferredSize(new java.awt.Dimension(149, 16));
        			jLabel1.setFont(new Font("Tahoma", Font.BOLD, 14));
        			jLabel1.setForeground(new Color(0, 0, 255));
        		}
        		{
        			lblUkupnaVrednost = new JLabel();
        			plLabeleDugmici.add(lblUkupnaVrednost, new AnchorConstraint(655, 440, 797, 272, 1, 1, 1, 1));
        			lblUkupnaVrednost.setText("Ukupna vrednost:");
        			lblUkupnaVrednost.setFont(new Font("Tahoma", Font.BOLD, 14));
        			lblUkupnaVrednost.setPreferredSize(new Dimension(149, 15));
        			lblUkupnaVrednost.setForeground(new Color(0, 0, 255));
        		}
        		{
        			dfUkupnaVrednost = new PzDoubleField();
        			plLabeleDugmici.add(dfUkupnaVrednost, new AnchorConstraint(617, 616, 844, 453, 1, 1, 1, 1));
        			dfUkupnaVrednost.setFont(new Font("Tahoma", Font.BOLD, 14));
        			dfUkupnaVrednost.setPreferredSize(new java.awt.Dimension(145, 24));
        			dfUkupnaVrednost.setEditable(false);
        			dfUkupnaVrednost.setFocusable(false);
        		}
        		{
        			lblKolicina = new JLabel();
        			plLabeleDugmici.add(lblKolicina, new AnchorConstraint(379, 110, 520, 18, 1, 1, 1, 1));
        			lblKolicina.setText("Količina:");
        			lblKolicina.setFont(new Font("Tahoma", Font.BOLD, 14));
        			lblKolicina.setPreferredSize(new java.awt.Dimension(82, 17));
        			lblKolicina.setForeground(new Color(0, 0, 255));
        		}
        		{
        			lblOpCena = new JLabel();
        			// These description labels are hidden and tiny, so they add nothing visible to
        			// the layout.
        			plLabeleDugmici.add(lblOpCena, new AnchorConstraint(-79, 0, 4, -10, 1, 1, 1, 1));
        			lblOpCena.setText("Opis cene");
        			lblOpCena.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
        			lblOpCena.setVisible(false);
        			lblOpCena.setPreferredSize(new java.awt.Dimension(10, 10));
        		}
        		{
        			lblOpKolicina = new JLabel();
        			plLabeleDugmici.add(lblOpKolicina, new AnchorConstraint(-79, 0, 4, -10, 1, 1, 1, 1));
        			lblOpKolicina.setText("Opis kolicine");
        			lblOpKolicina.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
        			lblOpKolicina.setVisible(false);
        			lblOpKolicina.setPreferredSize(new java.awt.Dimension(10, 10));
        		}
        		{
        			lblCena = new JLabel();
        			plLabeleDugmici.add(lblCena, new AnchorConstraint(655, 110, 797, 18, 1, 1, 1, 1));
        			lblCena.setText("Cena:");
        			lblCena.setFont(new Font("Tahoma", Font.BOLD, 14));
        			lblCena.setPreferredSize(new Dimension(82, 15));
        			lblCena.setForeground(new Color(0, 0, 255));
        		}
        		{
        			lblBrojSifara = new JLabel();
        			plLabeleDugmici.add(lblBrojSifara, new AnchorConstraint(646, 759, 787, 653, 1, 1, 1, 1));
        			lblBrojSifara.setText("Broj šifara:");
        			lblBrojSifara.setFont(new Font("Tahoma", Font.BOLD, 14));
        			lblBrojSifara.setPreferredSize(new Dimension(95, 15));
        			lblBrojSifara.setForeground(new Color(0, 0, 255));
        		}
        		{
        			nfBrojSifara = new PzNumericOnlyTextField();
        			plLabeleDugmici.add(nfBrojSifara, new AnchorConstraint(617, 963, 844, 787, 1, 1, 1, 1));
        			nfBrojSifara.setFont(new Font("Tahoma", Font.BOLD, 14));
        			nfBrojSifara.setPreferredSize(new java.awt.Dimension(157, 24));
        			nfBrojSifara.setEditable(false);
        			nfBrojSifara.setFocusable(false);
        		}
        		{
        			lblOpRJ = new JLabel();
        			plLabeleDugmici.add(lblOpRJ, new AnchorConstraint(-79, 0, 4, -10, 1, 1, 1, 1));
        			lblOpRJ.setText("Opis radne jedinice");
        			lblOpRJ.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
        			lblOpRJ.setVisible(false);
        			lblOpRJ.setPreferredSize(new java.awt.Dimension(10, 10));
        		}
        	}
        	{
        		plTabela = new PzPanel();
        		AnchorLayout plTabelaLayout = new AnchorLayout();
        		getContentPane().add(plTabela, BorderLayout.SOUTH);
        		plTabela.setLayout(plTabelaLayout);
        		plTabela.setPreferredSize(new Dimension(892, 510));
        		{
        			// Left empty here; query places the table in this pane's viewport after each
        			// load.
        			scPane = new JScrollPane();
        			plTabela.add(scPane, new AnchorConstraint(37, 987, 976, 14, 1, 1, 1, 1));
        			scPane.setPreferredSize(new Dimension(868, 466));
        		}
        	}
            setSize(900, 740);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Handles the toolbar buttons with listeners. Errors from any branch go to
	 * PzMysqlExceptionHandler with this dialog as parent.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource()==btnFilter) {
				// A null result from the filter dialog stops here with no new query; otherwise the
				// returned text is spliced into both queries by createQuery and getVrednostQuery.
				qFilter = PzDialogFilter.getQuery(this);
				if (qFilter==null)
					return;
				// A fresh table is created first, so query takes its read branch and fills this
				// new instance instead of the old one.
				tblLagerLista = new PzScrollableTable();
				final PzDialogLagerLista instance = this;
				Thread t = new Thread(new Runnable() {
					public void run() {
						// The status message is shown inside the worker thread, and it is hidden
						// on both the success and the failure path so it never stays open.
						PzStatusDialog.showStatus("Filtriranje lager liste je u toku. Molim, sačekajte.", instance);
						try {
							query(createQuery(kriterijum), getVrednostQuery(kriterijum));
							PzStatusDialog.hideStatus();
						} catch (Exception ex) {
							PzStatusDialog.hideStatus();
							PzMysqlExceptionHandler.handle(instance, ex);
						}
					}
				});
				t.start();
			} else if (e.getSource()==btnStampanje) {
				// Report data order is work unit first, then company; the raw Vector cast skips
				// the generic type check when rj is added.
				Vector<PzEntity> eData = new Vector<PzEntity>();
				((Vector) eData).add(rj);
				eData.add(firma);
				// The report title is the text of the center panel's titled border.
				LagerListaRF.showReport(tblLagerLista, eData, ((TitledBorder)plLabeleDugmici.getBorder()).getTitle(), this);
			} else if (e.getSource()==btnKartica) {
				// Maps the selected view row to the model row so the correct row is read even
				// after the table is sorted.
				int selectedRow=tblLagerLista.convertRowIndexToModel(tblLagerLista.getSelectedRow());
				if (selectedRow==-1)
					JOptionPane.showMessageDialog(this, "Morate obeležiti artikal u tabeli.");
				else {
					// Column 0 holds a.sfrProizvod, the article code, which is the key used to
					// look up the Artikal.
					String sifraArtikla= tblLagerLista.getModel().getValueAt(selectedRow, 0).toString();
					Artikal artikal = PzEntityManager.find(Artikal.class, sifraArtikla);
					AnalitikaUtil.karticaArtikla(this, artikal, rj, (String) null);
				}
			}
		} catch (Exception ex) {
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}

	@Override
	public boolean shouldBeShown() {
		try {
			rj = PzDialogRJ.getRJ(this);
			if (rj == null)
				return false;
			kriterijum=PzDialogKriterijum.getKriterijum(this);
			if (kriterijum==null)
				return false;
			firma=PzFirma.getFirma();
			PzStatusDialog.showStatus("Sastavljanje lager liste u toku. Ova operacija može da potraje. Molim, sačekajte", this);
			// The long query runs off the event thread while this method goes on to fill the
			// caption fields, so the dialog can open before the rows arrive.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						query(createQuery(kriterijum), getVrednostQuery(kriterijum));
						PzStatusDialog.hideStatus();
					} catch (Exception ex) {
						PzStatusDialog.hideStatus();
						PzMysqlExceptionHandler.handle(PzDialogLagerLista.this, ex);
					}
				}
			});
			t.start();
			// Only indexes 1 and 2 are needed for the captions; an index-2 value other than
			// "raspoloziva" or "ukupna" is shown as allocated quantity.
			String[] krit = kriterijum.split("\\|");
			if (krit[1].equals("po_prnc"))
				tfCena.setVal("PROS. NABAVNA");
			else
				tfCena.setVal("PRODAJNA");
			if (krit[2].equals("raspoloziva"))
				tfKolicina.setVal("RASPOLOŽIVA");
			else if (krit[2].equals("ukupna"))
				tfKolicina.setVal("UKUPNA");
			else
				tfKolicina.setVal("ALOCIRANA");
			// Shows the unit as "[code] name", e.g. code 01 and name Magacin gives "[01] Magacin".
			tfRj.setVal(new StringBuilder("[").append(rj.getId().getOznRj()).append("] ").append(rj.getNaziv()).toString());
			return true;
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			PzStatusDialog.hideStatus();
			return false;
		}
	}
	
	/**
	 * Builds the row query by text substitution. Example: "trenutna|po_prnc|raspoloziva|sifra"
	 * gives quantity "(a.kolicina - a.alocKolicina)", price a.prosNabCena, value their product,
	 * and ORDER BY a.sfrProizvod.
	 */
	private String createQuery(String kriterijum) {
		String[] krit = kriterijum.split("\\|");
		// The column order here must match the column names in query, and column 0 must stay the
		// article code used by the card action.
		String query = "SELECT a.sfrProizvod, a.naziv, a.bliziOpis, a.jedMere, %kolicina%, %cena%, %kolicina%*%cena%, a.oznRobGr, a.oznModel, a.proizvodjac " 
						+ "FROM StanjeArtikal a WHERE %kolicina%<>0 AND %kolicina% IS NOT NULL %filter% ";
		// The filter is substituted before the placeholders, so any %kolicina% or %cena% inside
		// the filter text is expanded too.
		query=query.replaceAll("%filter%", qFilter);
		if (krit[0].equals("trenutna")) {
			query=query.replaceAll("%kolicina%", krit[2].equals("raspoloziva")? "(a.kolicina - a.alocKolicina)" : krit[2].equals("ukupna")? "a.kolicina" : "a.alocKolicina");
			query=query.replaceAll("%cena%", krit[1].equals("po_prnc")?"a.prosNabCena":"a.prodCena");
		} else {
			// Any index-0 value other than "trenutna" uses the opening-state quantity and price
			// columns; then indexes 1 and 2 are ignored.
			query=query.replaceAll("%kolicina%","a.kolPop").replaceAll("%cena%","a.cenaNaPs");;
		}
		// The unit and branch conditions are appended after the filter, and only index 3 decides
		// the sort: "sifra" sorts by code, anything else by name.
		query=query + " AND a.oznRj = %oznRj% AND a.oznOgranak = %oznOgranak% ORDER BY "+( krit[3].equals("sifra")? "a.sfrProizvod" : "a.naziv");
		// Both codes are wrapped in single quotes as SQL string literals.
		query=query.replaceAll("%oznRj%", new StringBuilder("'").append(rj.getId().getOznRj()).append("'").toString()).replaceAll("%oznOgranak%", new StringBuilder("'").append(rj.getId().getOznOgranak()).append("'").toString());
		return query;
	}
	
	/**
	 * Uses the same substitutions and conditions as createQuery, so the total matches the listed
	 * rows, but it has no ORDER BY because it returns one sum.
	 */
	private String getVrednostQuery(String kriterijum) {
		String[] krit = kriterijum.split("\\|");
		// Each row value is rounded to 2 decimals before summing; for example 2 × 1.234 adds 2.47,
		// not 2.468.
		String query = "SELECT SUM(ROUND(CAST(%kolicina%*%cena% AS NUMERIC), 2)) FROM StanjeArtikal a WHERE %kolicina%<>0 AND %kolicina% IS NOT NULL %filter% AND a.oznRj = %oznRj% AND a.oznOgranak = %oznOgranak%";
		query=query.replaceAll("%filter%", qFilter);
		if (krit[0].equals("trenutna")) {
			query=query.replaceAll("%kolicina%", krit[2].equals("raspoloziva")? "(a.kolicina - a.alocKolicina)" : krit[2].equals("ukupna")? "a.kolicina" : "a.alocKolicina");
			query=query.replaceAll("%cena%", krit[1].equals("po_prnc")?"a.prosNabCena":"a.prodCena");
		} else {
			query=query.replaceAll("%kolicina%","a.kolPop").replaceAll("%cena%","a.cenaNaPs");;
		}
		query=query.replaceAll("%oznRj%", new StringBuilder("'").append(rj.getId().getOznRj()).append("'").toString()).replaceAll("%oznOgranak%", new StringBuilder("'").append(rj.getId().getOznOgranak()).append("'").toString());
		return query;
	}
	
	/**
	 * Both queries run on one new entity manager. The total is read first, then the rows through a
	 * scrollable cursor whose size gives the count of article codes.
	 */
	private void query(String queryGlavni, String queryVrednost) {
		// The previous cursor is closed before its manager, since the old table's rows still
		// depend on both.
		if (cursor!=null && !cursor.isClosed())
			cursor.close();
		if (em!=null && em.isOpen())
			em.close();
		em=PzEntityManager.getEm();
		Query q=em.createNativeQuery(queryVrednost);
		dfUkupnaVrednost.setVal(q.getSingleResult());
		q=em.createNativeQuery(queryGlavni);
		// With this EclipseLink hint, getSingleResult returns a ScrollableCursor instead of a
		// loaded list, so rows are fetched as the table reads them.
		q.setHint("eclipselink.cursor.scrollable", true);
		cursor=(ScrollableCursor) q.getSingleResult();
		nfBrojSifara.setVal(cursor.size());
		String[] columnNames = {"Šifra", "Naziv", "Bliži opis", "JM", "Količina", "Cena", "Vrednost", "Robna grupa", "Model", "Proizvođač"};

		// The table is created once and refilled through read on later loads.
		if (tblLagerLista==null)
			tblLagerLista = new PzScrollableTable(cursor, columnNames);
		else
			tblLagerLista.read(cursor, columnNames);
		scPane.setViewportView(tblLagerLista);
	}
	
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		if (cursor!=null && !cursor.isClosed())
			cursor.close();
		if (em!=null && em.isOpen())
			em.close();
		super.thisWindowClosing(evt);		
	}
}
