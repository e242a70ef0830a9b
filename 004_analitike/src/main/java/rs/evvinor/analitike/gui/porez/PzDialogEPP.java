/*
 * Shows a small dialog with a start and an end date and one button that builds a report for that
 * range. Pressing the button runs a native SQL query joining kalkulacija, komitent and
 * taksakalkulacija rows inside the date range, limited to archived documents of five listed types
 * and to tax rows of type 'U'. Each result row becomes a Data bean, and the bean list goes to
 * PzReportManager together with the date texts and the company name. The query, mapping and report
 * creation all run inside actionPerformed.
 */
package rs.evvinor.analitike.gui.porez;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzDateField;

public class PzDialogEPP extends PzDialog {

	private static final long serialVersionUID = -2842904921637076753L;

	private JLabel lblPocetniDatum;
	private JLabel jLabel1;
	private PzDateField dfPocetniDatum;
	private JLabel lblKrajnjiDatum;
	private PzButton btnPrikazi;
	private PzDateField dfKrajnjiDatum;

	/**
	* Main method to display this JDialog
	*/
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogEPP inst = new PzDialogEPP(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogEPP(JFrame frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		try {
			AnchorLayout thisLayout = new AnchorLayout();
			getContentPane().setLayout(thisLayout);
			{
				btnPrikazi = new PzButton("Prika\u017ei");
				btnPrikazi.addActionListener(this);
				getContentPane().add(btnPrikazi, new AnchorConstraint(348, 981, 690, 802, 1, 1, 1, 1));
				btnPrikazi.setPreferredSize(new java.awt.Dimension(103, 26));
			}
			{
				dfKrajnjiDatum = new PzDateField();
				getContentPane().add(dfKrajnjiDatum, new AnchorConstraint(322, 781, 690, 600, 1, 1, 1, 1));
				dfKrajnjiDatum.setPreferredSize(new java.awt.Dimension(104, 28));
			}
			{
				dfPocetniDatum = new PzDateField();
				getContentPane().add(dfPocetniDatum, new AnchorConstraint(309, 411, 690, 221, 1, 1, 1, 1));
				dfPocetniDatum.setPreferredSize(new java.awt.Dimension(109, 29));
			}
			{
				lblPocetniDatum = new JLabel("Po\u010detni datum:");
				getContentPane().add(lblPocetniDatum, new AnchorConstraint(414, 221, 572, 20, 1, 1, 1, 1));
				lblPocetniDatum.setPreferredSize(new java.awt.Dimension(116, 12));
			}
			{
				lblKrajnjiDatum = new JLabel("Krajnji datum:");
				getContentPane().add(lblKrajnjiDatum, new AnchorConstraint(427, 600, 585, 426, 1, 1, 1, 1));
				lblKrajnjiDatum.setPreferredSize(new java.awt.Dimension(100, 12));
			}

			this.setSize(591, 115);
			this.setRestorable(false);
			
			// Fills component properties from the application's resource map for this class. Any
			// exception here, as anywhere in initGUI, is only printed, and the dialog keeps
			// whatever was built before it.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only btnPrikazi registers this listener, so the event source is not checked. The whole query
	 * and report build run synchronously in the listener, so the dialog does not respond until
	 * they finish.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

													
			// Column order fixes the indexes read in the loop below. A storno row gets ' (Storno)'
			// appended after an extra space and both amounts negated, so "K-12" with osnovica 100
			// becomes "K-12  (Storno)" with -100. Rows are sorted by the raw kategorija value, not
			// by the uppercased form the bean returns.
			String que = "select " +
				    "d.datDPO, " +
				    "(case when d.storno = 0 then d.ozndokumenta else d.ozndokumenta || ' ' || ' (Storno)' end), " +
				    "k.sfrkomitent, " +
				    "k.naziv, " +
				    "d.kategorija, " +
				    "t.oznTarGr, " +
				    "(case when d.storno = 0 then t.osnovica else -t.osnovica end), " +
				    "(case when d.storno = 0 then t.iznos else -t.iznos end)" +
				"from " +
				    "kalkulacija d, " +
				    "komitent k, " +
				    "taksakalkulacija t " +
				"where " +
				    "d.arhiviran = 1 and " +
				    "d.sfrkomitent = k.sfrkomitent and " +
				    "d.iddok = t.iddok and " +
				    "d.datDPO >= ':datOd' and " +
				    "d.datDPO <= ':datDo' and " +
				    "d.tip in ('KALKULACIJA', 'TROSAK', 'RACUN_DOBAVLJACA', 'ZAPISNIK_OTPREMNICE', 'PRIJEMNICA_REPRO') and " +
				    "t.tip = 'U' " +
				"order by " +
				    "d.kategorija ASC, " +
				    "d.datDPO ASC";

		// The substitution is plain text replacement. The placeholders already sit inside quotes,
		// so each date becomes a string literal in whatever form toString of getVal produces.
		que = que.replace(":datOd", dfPocetniDatum.getVal().toString());
		que = que.replace(":datDo", dfKrajnjiDatum.getVal().toString());
	    
		EntityManager em = PzEntityManager.getEm();
		
		Query q = em.createNativeQuery(que);
		
		// Each element is one Object[] with the eight columns in select order.
		List<Object[]> result = q.getResultList();
		
		List<Data> beans = new ArrayList<Data>();
		
		for(Object[] objects: result) {
			
			Data d = new Data();
			
			// The casts assume the types the JDBC driver returns for each column. If a column's
			// SQL type changes, this line throws ClassCastException.
			d.setDatum((Date) objects[0]);
			d.setOznDokumenta((String) objects[1]);
			d.setSfrKomitent((String) objects[2]);
			d.setNazivKomitenta((String) objects[3]);
			d.setKategorija((String) objects[4]);
			d.setOznTarGr((String) objects[5]);
			d.setOsnovica((BigDecimal) objects[6]);
			d.setPorez((BigDecimal) objects[7]);
			
			beans.add(d);
			
		}
		
		// The report reads fields through the bean getters, so the kategorija substitution in
		// getKategorija applies to the printed rows.
		JRBeanCollectionDataSource source = new JRBeanCollectionDataSource(beans);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		// The report shows the fields' display text, while the query used getVal.
		params.put("OD_DATUMA", dfPocetniDatum.getText());
		params.put("DO_DATUMA", dfKrajnjiDatum.getText());

		// If the company lookup fails, the trace is printed and the report still opens without
		// FIRMA.
		try {
			params.put("FIRMA", PzFirma.getFirma().getNaziv());
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		String izvestaj = "rs/evvinor/reports/compiled/pregled.pdv.epp.jasper";
		
		// A report failure is printed only; the user sees no message.
		try {
			PzReportManager.createAndShowReport(this, source, izvestaj, params, "pregled_pdv_epp", PzReportManager.REPORT_TYPE_JASPER);
		} catch (JRException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Holds one report row. The loop in actionPerformed fills it through the setters, and the
	 * Jasper data source reads it through the getters.
	 */
	static public class Data {
		
		private Date datum;
		private String oznDokumenta;
		private String sfrKomitent;
		private String nazivKomitenta;
		private String kategorija;
		private String oznTarGr;
		private BigDecimal osnovica;
		private BigDecimal porez;
		
		public Date getDatum() {
			return datum;
		}
		public void setDatum(Date datum) {
			this.datum = datum;
		}
		public String getOznDokumenta() {
			return oznDokumenta;
		}
		public void setOznDokumenta(String oznDokumenta) {
			this.oznDokumenta = oznDokumenta;
		}
		public String getSfrKomitent() {
			return sfrKomitent;
		}
		public void setSfrKomitent(String sfrKomitent) {
			this.sfrKomitent = sfrKomitent;
		}
		public String getNazivKomitenta() {
			return nazivKomitenta;
		}
		public void setNazivKomitenta(String nazivKomitenta) {
			this.nazivKomitenta = nazivKomitenta;
		}
		public String getKategorija() {
			// A null category becomes "NEPOZNATO"; any other value is uppercased, so "roba" is
			// returned as "ROBA".
			return kategorija == null ? "NEPOZNATO" : kategorija.toUpperCase();
		}
		public void setKategorija(String kategorija) {
			this.kategorija = kategorija;
		}
		public String getOznTarGr() {
			return oznTarGr;
		}
		public void setOznTarGr(String oznTarGr) {
			this.oznTarGr = oznTarGr;
		}
		public BigDecimal getOsnovica() {
			return osnovica;
		}
		public void setOsnovica(BigDecimal osnovica) {
			this.osnovica = osnovica;
		}
		public BigDecimal getPorez() {
			return porez;
		}
		public void setPorez(BigDecimal porez) {
			this.porez = porez;
		}

	}
}
