/*
 * Builds an offset (compensation) proposal for one business partner and prints it as a report. The
 * user picks a partner in the code field, and "Prikaži" runs fillInTheInfo, which loads that
 * partner's open archived documents into the table as PredlogKompenzacijeEntity rows. Each row is
 * put on the customer or supplier side by its document type, using Settings.predlogkompenzacije.
 * Checking rows, selecting or editing an amount calls refreshSum, which stores the customer and
 * supplier totals in fields and shows them with their difference. onbtnKrajPressed reads those
 * stored totals to decide whether printing may go ahead, so it depends on the last refresh.
 */
package rs.evvinor.analitike.gui.komitenti;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.gui.Settings;
import rs.evvinor.analitike.gui.komitenti.predlogKompenzacije.IspravkaIznosa;
import rs.evvinor.analitike.gui.komitenti.predlogKompenzacije.PredlogKompenzacijeEntity;
import rs.evvinor.core.gui.menu.PzDialogTekuciRacuni;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.db.management.PzPorukeManager;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzDataSource;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Listens to its own buttons; actionPerformed routes each action command string to one handler
 * method.
 */
public class PzDialogPredlogKompenzacije extends PzDialog
{

	private static final long serialVersionUID = -7508393225648537427L;
	public static final String KUPAC = "Kupac";
	public static final String DOBAVLJAC = "Dobavljač";
	/**
	 * Totals of the checked rows on the customer and supplier side, replaced by each refreshSum
	 * and read by onbtnKrajPressed. They start at zero, so printing is refused until a refresh
	 * finds rows on both sides.
	 */
	BigDecimal kupac = new BigDecimal(0);
	BigDecimal dobavljac = new BigDecimal(0);
	BigDecimal razlika = new BigDecimal(0);
	private PzPanel pzPanel1;
	private JToolBar jToolBar1;
	private PzToolBarIcon pzToolBarIcon2;
	private JScrollPane jScrollPane1;
	private PzButton btnOk;
	private JLabel jLabel4;
	private PzDoubleField pzDoubleRazlika;
	private PzDoubleField pzDoubleDobavljac;
	private PzDoubleField pzDoubleKupac;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel lblNazivKupca;
	private PzTextField pzTextField1;
	private JLabel jLabel1;
	private PzPanel pzPanel3;
	private PzTable table;
	private PzPanel pzPanel2;
	private PzToolBarIcon pzToolBarIcon3;
	private PzToolBarIcon pzToolBarIcon1;
	/**
	 * Partner whose documents are loaded and printed; set by setEntity. fillInTheInfo and
	 * onbtnKrajPressed read it without a null check, so a partner must be chosen before either
	 * runs.
	 */
	private Komitent komitent;
	private ScrollableCursor cursor;
	/**
	 * Rows built by the last fillInTheInfo and handed to the table; each load replaces the whole
	 * vector.
	 */
	private Vector<PredlogKompenzacijeEntity> temp;

	public PzDialogPredlogKompenzacije(JFrame frame)
	{
		super(frame);
		initGUI();
	}

	

	/**
	 * Any exception thrown by a handler is passed to PzMysqlExceptionHandler with this dialog as
	 * parent, so it is reported here and does not escape the event dispatch.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try
		{
			String actionCommand = ((PzButton)e.getSource()).getActionCommand();
			if(actionCommand.equals("selektuj"))
				onbtnSelektujPressed();
			else if(actionCommand.equals("izmeni"))
				onbtnIzmeniPressed();
			else if(actionCommand.equals("kraj"))
				onbtnKrajPressed();
			else if(actionCommand.equals("OK"))
				onbtnOkPressed();
		} catch (Exception e1)
		{
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}

	/**
	 * Builds a toolbar, a partner panel, a totals panel and a scroll pane, then creates the table.
	 * An exception during construction is only printed, which leaves the dialog partly built.
	 */
	private void initGUI() {
		try {
			
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			this.setTitle("Predlog kompenzacije");
			this.setPreferredSize(new Dimension(626, 760));
			{
				pzPanel1 = new PzPanel();
				pzPanel1.setPaintGradient(true);
				this.getContentPane().add(pzPanel1, BorderLayout.CENTER);
				AnchorLayout pzPanel1Layout = new AnchorLayout();
				pzPanel1.setLayout(pzPanel1Layout);
				{
					jToolBar1 = new JToolBar();
				}
				jToolBar1 = new JToolBar();
				pzPanel1.add(jToolBar1, new AnchorConstraint(0, 989, 134, 0, 1, 1, 1, 1));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				jToolBar1.setLayout(toolbarLayout);
				jToolBar1.setPreferredSize(new java.awt.Dimension(611, 97));
				jToolBar1.setOpaque(false);
				{
					pzToolBarIcon1 = new PzToolBarIcon();
					jToolBar1.add(pzToolBarIcon1);
					pzToolBarIcon1.setText("Selektuj | (F2) / (Space)");
					pzToolBarIcon1.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/row_preferences.png")));
					pzToolBarIcon1.setActionCommand("slikadokumenta");
					pzToolBarIcon1.setToolTipText("Selektuje dokument u tabeli");
					pzToolBarIcon1.setPreferredSize(new java.awt.Dimension(75, 84));
					pzToolBarIcon1.setSize(86, 93);
					pzToolBarIcon1.addActionListener(this);
					// This second setActionCommand replaces "slikadokumenta", and "selektuj" is
					// the string actionPerformed matches. The same holds for the other two toolbar
					// icons.
					pzToolBarIcon1.setActionCommand("selektuj");
					pzToolBarIcon1.setShortcut("F2");
				}
				{
					pzToolBarIcon2 = new PzToolBarIcon();
					jToolBar1.add(pzToolBarIcon2);
					pzToolBarIcon2.setText("Izmeni | (F3)");
					pzToolBarIcon2.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/row_edit.png")));
					pzToolBarIcon2.setActionCommand("slikadokumenta");
					pzToolBarIcon2.setPreferredSize(new java.awt.Dimension(74, 80));
					pzToolBarIcon2.setSize(86, 93);
					pzToolBarIcon2.setToolTipText("Izmeni iznos na označenoj fakturi");
					pzToolBarIcon2.addActionListener(this);
					pzToolBarIcon2.setActionCommand("izmeni");
					pzToolBarIcon2.setShortcut("F3");
				}
				{
					pzToolBarIcon3 = new PzToolBarIcon();
					jToolBar1.add(pzToolBarIcon3);
					pzToolBarIcon3.setText("Kraj | (CTRL+W)");
					pzToolBarIcon3.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
					pzToolBarIcon3.setActionCommand("slikadokumenta");
					pzToolBarIcon3.setPreferredSize(new java.awt.Dimension(72, 80));
					pzToolBarIcon3.setSize(86, 93);
					pzToolBarIcon3.setToolTipText("Štampanje predloga kompenzacije (CTRL+W)");
					pzToolBarIcon3.addActionListener(this);
					pzToolBarIcon3.setActionCommand("kraj");
					pzToolBarIcon3.setShortcut("CTRL+W");
				}
				{
					pzPanel2 = new PzPanel();
					GridBagLayout pzPanel2Layout = new GridBagLayout();
					pzPanel1.add(pzPanel2, new AnchorConstraint(142, 337, 305, 12, 1, 1, 1, 1));
					pzPanel2Layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0};
					pzPanel2Layout.rowHeights = new int[] {-8, -11, 23, 7};
					pzPanel2Layout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.0};
					pzPanel2Layout.columnWidths = new int[] {7, 65, 7, 7};
					pzPanel2.setLayout(pzPanel2Layout);
					pzPanel2.setBorder(BorderFactory.createTitledBorder("Komitent"));
					pzPanel2.setPreferredSize(new Dimension(201, 118));
					{
						jLabel1 = new JLabel();
						pzPanel2.add(jLabel1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						jLabel1.setText("Šifra:");
					}
					{
						pzTextField1 = new PzTextField();
						pzPanel2.add(pzTextField1, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						pzTextField1.setHorizontalAlignment(SwingConstants.RIGHT);
						// Makes the code field a foreign-key field for Komitent, with
						// PzDialogKomintenti as its lookup dialog.
						pzTextField1.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
					}
					{
						lblNazivKupca = new JLabel();
						pzPanel2.add(lblNazivKupca, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						btnOk = new PzButton();
						pzPanel2.add(btnOk, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setText("Prikaži");
						btnOk.addActionListener(this);
						// "OK" is routed to onbtnOkPressed, which reloads the table for the
						// current partner.
						btnOk.setActionCommand("OK");
					}
				}
				{
					jScrollPane1 = new JScrollPane();
					pzPanel1.add(jScrollPane1, new AnchorConstraint(313, 1000, 1003, 12, 1, 1, 1, 1));
					jScrollPane1.setPreferredSize(new Dimension(611, 501));
				}
				{
					pzPanel3 = new PzPanel();
					pzPanel1.add(pzPanel3, new AnchorConstraint(142, 989, 305, 382, 1, 1, 1, 1));
					GridBagLayout pzPanel3Layout = new GridBagLayout();
					pzPanel3Layout.columnWidths = new int[] {7, 107, 45, 7, 7};
					pzPanel3Layout.rowHeights = new int[] {7, 19, 18, 20, 7};
					pzPanel3Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1, 0.0};
					pzPanel3Layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
					pzPanel3.setLayout(pzPanel3Layout);
					pzPanel3.setBorder(BorderFactory.createTitledBorder("Selektovani iznos"));
					pzPanel3.setPreferredSize(new java.awt.Dimension(375, 118));
					{
						jLabel2 = new JLabel();
						pzPanel3.add(jLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel2.setText("Kupac:");
					}
					{
						jLabel3 = new JLabel();
						pzPanel3.add(jLabel3, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel3.setText("Dobavljač:");
					}
					{
						jLabel4 = new JLabel();
						pzPanel3.add(jLabel4, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel4.setText("Razlika:");
					}
					{
						pzDoubleKupac = new PzDoubleField();
						pzPanel3.add(pzDoubleKupac, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						pzDoubleKupac.setEditable(false);
						pzDoubleKupac.setBackground(new Color(157,226,150));
					}
					{
						pzDoubleDobavljac = new PzDoubleField();
						pzPanel3.add(pzDoubleDobavljac, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						pzDoubleDobavljac.setEditable(false);
						pzDoubleDobavljac.setBackground(new Color(157,226,150));
					}
					{
						pzDoubleRazlika = new PzDoubleField();
						pzPanel3.add(pzDoubleRazlika, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						pzDoubleRazlika.setEditable(false);
						pzDoubleRazlika.setBackground(new Color(255,108,108));
					}
				}
			}
			pack();
			// Sets a fixed size after pack, so the packed size does not stay in effect.
			this.setSize(626, 760);

			// Must run after jScrollPane1 exists, because instantiateTable places the table in its
			// viewport.
			instantiateTable();


		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}




	/**
	 * The query template has a %s slot that is filled with an OR chain of document types. For
	 * example, types "A" and "B" give "a.tip = 'A' OR a.tip = 'B' OR ", and cutting three
	 * characters removes the trailing "OR ". With no configured types, substring gets a negative
	 * end and throws.
	 */
	private void fillInTheInfo() {
		// These locals hide the fields of the same names. They total every loaded row and are used
		// only for the "no conditions" message; the fields come from checked rows through
		// refreshSum.
		BigDecimal kupac = new BigDecimal(0.0);
		BigDecimal dobavljac = new BigDecimal(0.0);


		// Keeps documents that are archived, not cancelled, of a configured type, not of subtype
		// OTPREMNICA or PRENOSNICA, and whose unpaid remainder is above 1. Results are ordered by
		// value date.
		String query = "Select a  from Dokument a where ((%s) and a.komitent.sfrKomitent = :sifra and a.arhiviran = 1 and (not a.storno = 1)"
				+ "\tand (not (a.podTip = '"
				+ TipDokumentConfig.get().OTPREMNICA
				+ "') AND NOT (a.podTip = 'PRENOSNICA')  )) and (a.iznos - a.stornoIznos - a.uplata > 1) order by a.datValute ";

		String dokumenta = "";
		for (int i = 0; i < Settings.predlogkompenzacije.length; i++) {
			dokumenta += "a.tip = '" + Settings.predlogkompenzacije[i][0] + "' OR ";
		}
		// strip the trailing "OR "
		dokumenta = dokumenta.substring(0, dokumenta.length() - 3);
		query = String.format(query, dokumenta);
		EntityManager em = PzEntityManager.getEm();
		Query q = em.createQuery(query);
		// The partner code is bound as a parameter rather than pasted into the query text.
		q.setParameter("sifra",komitent.getSfrKomitent());
		Vector<Dokument> result = (Vector<Dokument> )q.getResultList();

		temp = new Vector<PredlogKompenzacijeEntity>();


		for (int i = 0; i < result.size(); i++) {
			// A null amount, cancelled amount or payment counts as zero. The proposed amount is
			// the remainder, for example 1000 - 100 - 300 = 600.
			BigDecimal iznos = result.get(i).getIznos() == null ? new BigDecimal(0.0):result.get(i).getIznos();
			BigDecimal stornoIznos = result.get(i).getStornoIznos() == null ? new BigDecimal(0.0):result.get(i).getStornoIznos();
			BigDecimal uplata = result.get(i).getUplata() == null ? new BigDecimal(0.0):result.get(i).getUplata();
			iznos = iznos.subtract(stornoIznos).subtract(uplata);

			PredlogKompenzacijeEntity kompenzacijaEntity = new PredlogKompenzacijeEntity();

			kompenzacijaEntity.setOznDokumenta(result.get(i).getOznDokumenta());
			kompenzacijaEntity.setIznosPredlog(iznos);
			kompenzacijaEntity.setKupacDobavljac(getKupacDobavljac(result.get(i)));
			kompenzacijaEntity.setDatum(result.get(i).getDatum());
			kompenzacijaEntity.setDatumValute(result.get(i).getDatValute());
			temp.add(kompenzacijaEntity);
			// getKupacDobavljac returns an empty string for an unmatched type, and such rows fall
			// into the supplier total here.
			if(getKupacDobavljac(result.get(i)).equals(KUPAC))
			{
				kupac = kupac.add(iznos);
			}else
				dobavljac = dobavljac.add(iznos);

		}
		table.setData(temp, Dokument.class);
		table.requestFocusInWindow();
		// Recomputes the stored totals and fields from whichever rows of the new data are checked.
		refreshSum();
		// Warns when the loaded documents have no amount on one side, because an offset needs both
		// a receivable and a payable. The table stays filled either way.
		if (kupac.doubleValue() == 0.0 || dobavljac.doubleValue() == 0.0)
		{
				JOptionPane.showMessageDialog(this, "Ne postoje uslovi za izradu predloga kompenzacije!", "Ne postoje uslovi", JOptionPane.INFORMATION_MESSAGE);
		}
	}



	/**
	 * Casts the entity to Komitent, then writes its code into the given component, which must be a
	 * PzField, and shows its name. A null entity clears komitent but leaves the field and label
	 * unchanged.
	 */
	public void setEntity(PzEntity entity, Component component)
	{
		komitent = (Komitent)entity;
		if(komitent !=null)
		{
			((PzField)component).setVal(komitent.getSfrKomitent());
			lblNazivKupca.setText(komitent.getNaziv());
		}
	}



	/**
	 * Scans the settings rows in order and returns on the first row whose type matches: "DUGUJE"
	 * gives the customer side, "POTRAZUJE" the supplier side. A matching row with another value is
	 * skipped, and no match returns an empty string. The entity must be a Dokument.
	 */
	private String getKupacDobavljac(PzEntity entity) {
		for (int i = 0; i < Settings.predlogkompenzacije.length; i++) {
			if (Settings.predlogkompenzacije[i][0].equals(((Dokument)entity).getTip()) && Settings.predlogkompenzacije[i][1].equals("DUGUJE"))
				return KUPAC;
			else if (Settings.predlogkompenzacije[i][0].equals(((Dokument)entity).getTip()) && Settings.predlogkompenzacije[i][1].equals("POTRAZUJE"))
				return DOBAVLJAC;
		}
		return "";

	}



	/**
	 * The filter maps each row to five columns in the order of getColumnNames. The checkbox
	 * listener recomputes the totals on every toggle, so the totals panel follows the ticks.
	 */
	private void instantiateTable() {
		PzEntityFilter filter = new PzEntityFilter() {
			public Object[] getValues(PzEntity entity) {
				return new Object[] { ((PredlogKompenzacijeEntity)entity).getKupacDobavljac(),
						((PredlogKompenzacijeEntity)entity).getDatum(),
						((PredlogKompenzacijeEntity)entity).getDatumValute(),
						((PredlogKompenzacijeEntity)entity).getOznDokumenta(), 
						((PredlogKompenzacijeEntity)entity).getIznosPredlog()};
			}
			public String[] getColumnNames(){
				return new String[] { "Kupac / Dobavljač", "Datum", "Datum Valute", "Broj Dokumenta", "Iznos"};
			}
		};

		PzTableCheckboxListener cbListener = new PzTableCheckboxListener(){

			public void valueChanged(int rowIndex, PzEntity entity, boolean newValue) {
				refreshSum();
				PzDialogPredlogKompenzacije.this.repaint();
			}
		};

		table = new PzTable();
		table.addCheckboxListener(cbListener);
        table.setFilter(filter);
        // Makes column 0 the checkbox column and registers F2 as its keystroke, the same key shown
        // on the Selektuj icon.
        table.setCheckboxColumn(0, KeyStroke.getKeyStroke("F2"));
        jScrollPane1.setViewportView(table);
	}

	/**
	 * Sums only checked rows. For example, customer rows of 600 and 400 with a supplier row of 700
	 * give customer 1000, supplier 700 and difference 300. A row not marked as customer, including
	 * one with an empty side, adds to the supplier total. A null list returns early and keeps the
	 * previous totals.
	 */
	public void refreshSum(){
		List l = table.getCheckedEntities();
		if(l == null) return;

		kupac = new BigDecimal(0);
		dobavljac = new BigDecimal(0);
		BigDecimal iznos = BigDecimal.ZERO;
		for(int i=0; i< l.size(); i++)
		{

			 iznos = ((PredlogKompenzacijeEntity)l.get(i)).getIznosPredlog();
			if (((PredlogKompenzacijeEntity)l.get(i)).getKupacDobavljac().equals(KUPAC))
			{
				kupac = kupac.add(iznos);
			}else
				dobavljac = dobavljac.add(iznos);

		}



		pzDoubleKupac.setVal(kupac);
		pzDoubleDobavljac.setVal(dobavljac);
		pzDoubleRazlika.setVal(kupac.subtract(dobavljac));
	}

	private void onbtnSelektujPressed()
	{
		refreshSum();
		this.repaint();
	}

	private void onbtnKrajPressed()
	{
		// BigDecimal.equals also compares scale. Printing is blocked when a side's total is still
		// the scale-0 zero left by the start or by refreshSum finding no rows on that side.
		if(kupac.equals(new BigDecimal(0)) || dobavljac.equals(new BigDecimal(0)))
		{
			JOptionPane.showMessageDialog(this, "Nema uslova za izradu kompenzacije", "Greska", JOptionPane.ERROR_MESSAGE);
			return;
		}
		Vector<PzEntity> data = new Vector<PzEntity>();
        Vector<List<? extends PzEntity>> ll = new Vector<List<? extends PzEntity>>();
        Vector<String> dokZaKupca = new Vector<String>();

        // Collects the types marked "DUGUJE" and passes them to the report as dokZaKupca, so the
        // report can tell customer documents apart.
        for (int i = 0; i < Settings.predlogkompenzacije.length; i++) {
			if(Settings.predlogkompenzacije[i][1].equals("DUGUJE"))
				dokZaKupca.add(Settings.predlogkompenzacije[i][0]);
		}

		// The user picks the firm's bank account for the report; cancelling returns null, and
		// printing stops.
		Tekuciracun tekuciRacun = PzDialogTekuciRacuni.getTekuciRacun(this, "Izberite tekuci racun");

		if(tekuciRacun == null)
			return;


		Map<String, Object> params = new HashMap<String, Object>();
		// Passes the partner's first bank account when it has one. Otherwise the komitenttekuci
		// parameter is left out of the map.
		if(komitent.getTekuciracuns().size()>0)
			params.put("komitenttekuci", komitent.getTekuciracuns().get(0).getBrRacuna());
        params.put("dokZaKupca", dokZaKupca);

        // Report texts come from the message store. Only the first entry of each is used, and a
        // missing list, empty list or null entry becomes an empty string.
        List<String> lista1 = PzPorukeManager.getPoruke("KOMPENZACIJA1");
        List<String> lista2 = PzPorukeManager.getPoruke("KOMPENZACIJA2");

        String poruka1;
        String poruka2;


		if(lista1 != null && lista1.size() > 0)
			poruka1 = lista1.get(0);
		else
			poruka1 = "";

		if(lista2!= null && lista2.size() > 0)
			poruka2 = lista2.get(0);
		else
			poruka2 = "";

		if(poruka1 == null) poruka1 = "";
		if(poruka2 == null) poruka2 = "";

		params.put("poruka1", poruka1);
        params.put("poruka2", poruka2);

        PzDataSource ds;
		try
		{
			// The data entries are in the order bank account, partner, firm. PzFirma.getFirma can
			// throw, which is why these adds sit in their own try block and abort printing.
			data.add(tekuciRacun);
			data.add(komitent);
			data.add(PzFirma.getFirma());
		} catch (Exception e1)
		{
			PzMysqlExceptionHandler.handle(this, e1);
			return;
		}

		// The checked rows are passed as the report's only sub-list, so unchecked rows never
		// appear in the printed proposal.
		ll.add(table.getCheckedEntities());

        ds = new PzDataSource(data, ll);
        try
		{
			PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/izjava.o.prebijanju.jasper", params, "PredlogKompenzacije", PzReportManager.REPORT_TYPE_JASPER);
		} catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}

	}
	private void onbtnIzmeniPressed()
	{
		table.getSelectedRow();
		// Returns when no row is selected or the selected index is past the end of the table.
		if(table.getSelectedRow() == -1 || table.getSelectedRow() >= table.getRowCount()) return;

		PredlogKompenzacijeEntity predlogEntity = (PredlogKompenzacijeEntity) table.getSelectedEntity();
		BigDecimal iznos = predlogEntity.getIznosPredlog();
		// Opens an amount dialog that starts from the current proposed amount and writes its
		// result back into the row entity.
		BigDecimal ispravljenIznos = IspravkaIznosa.getIznos(this, iznos);
		predlogEntity.setIznosPredlog(ispravljenIznos);
		this.repaint();
		// The edited row counts toward the totals only if it is checked, because refreshSum sums
		// only checked rows.
		this.refreshSum();

	}
	private void onbtnOkPressed()
	{
		fillInTheInfo();
	}

	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		// The cursor is closed only when one is set, before the dialog's own closing handling
		// runs.
		if(cursor != null)
		cursor.close();
		super.thisWindowClosing(evt);
	}


}
