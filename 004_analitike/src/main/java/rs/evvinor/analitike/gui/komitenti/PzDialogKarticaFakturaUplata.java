/*
 * Builds a partner card of invoices and their payments for the partner chosen in the inherited
 * picker, then shows it as a Jasper report. onOKPressed drives the flow: fillInTheInfo fills a
 * native SQL template according to isDobavljac or isKupac and runs it as an EclipseLink scrollable
 * cursor, then wraps that cursor in a table model. showReport passes that table, the komitent and
 * the firm entity to the report. The cursor field is shared state: it is replaced on each query
 * and closed when the window closes. The static getOpis turns a document type, subtype and label
 * into a description string using the uplata templates.
 */
package rs.evvinor.analitike.gui.komitenti;

import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.gui.komitenti.kartcaKomitenata.IzborKomitenta;
import rs.evvinor.analitike.tableModels.PzTableModelKarticaFakturaIUplata;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.swing.PzScrollableTable;

/**
 * Overrides the IzborKomitenta hooks onOKPressed and thisWindowClosing to run the query and
 * release the cursor.
 */
public class PzDialogKarticaFakturaUplata  extends IzborKomitenta{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Set in onOKPressed only when a komitent was chosen, and passed to the report as the "title"
	 * parameter.
	 */
	private String rtitle;
	/**
	 * Created only when the cursor returned rows, so showReport reads data from the latest
	 * successful query.
	 */
	private PzScrollableTable table;
	private Komitent komitent;
	
	/**
	 * Stays open after fillInTheInfo because the table model reads rows from it. It is closed
	 * before being replaced and again in thisWindowClosing.
	 */
	private ScrollableCursor  cursor;

	public PzDialogKarticaFakturaUplata( Boolean initGUI ) {
		super(initGUI);
	}
	
	public PzDialogKarticaFakturaUplata(JFrame parent) {
		super(parent);
	}

	
	/**
	 * Each template takes one %s for the document label. getOpis uses index 0 to 7 by payment
	 * subtype and index 8 for both advance-closing types.
	 */
	private final static String[] uplata = new String[]{"Virman %s",
				"Upl.ovl.po %s", "Upl. cek po %s", "Upl. komp.po %s",
				"Mult.komp. %s", "Ces.po %s", "Upl.menicom %s",
				"Got.upl. po %s", "Upl.av.po %s"};
	/**
	 * Returns 0 when the cursor holds at least one row and table has been rebuilt, otherwise -1,
	 * which onOKPressed reports as no data.
	 */
	private int fillInTheInfo(){
		Query  q = null;
		
		// The template has four %s slots, filled in order: the summed CASE column, the a.tip
		// filter, the c.tip filter inside the c join, and an optional date range. Alias a is the
		// listed document, b is every document with the same label and komitent that feeds the
		// sum, and c supplies the date used for sorting. Any literal percent sign added here must
		// be doubled, because String.format processes the whole text.
		final String baseQuery = new String(
				new StringBuilder()
				.append("SELECT ")
				.append("\ta.iddok, ")                   // idDokumenta
				.append("\ta.tip, ")                    // tip (RN, FA itd.)
				.append("\ta.datum, ")                   // datum
				.append("\ta.ozndokumenta, ")           // oznaka dokumenta
				.append("\ta.iznos, ")                  // iznos 
				.append("\ta.stornoIznos , ")           // stornoIznos
				.append("\t%s ,")                        // IZRAVNANJE
				.append("\ta.storno, ")                 // storno 
				.append("\t0.00, ")                      // potrazuje
				.append("\ta.podtip, ")                 // podtip
				.append("\t0.00, ")                      // duguje
				.append("\tc.datum AS dat ")            // sort DATUMA	
				.append("FROM ")
				.append("\tdokument a, dokument b, dokument c ")
				.append("WHERE ")
				.append("\t%s AND ")
				.append("a.arhiviran = 1 AND ")
				.append("a.storno = 0 AND ")
				.append("a.sfrkomitent = ?1 AND ")
				.append("a.arhiviran = '1' AND ")
				.append("b.ozndokumenta = a.ozndokumenta AND b.sfrKomitent = a.sfrKomitent ")
				.append("\tAND (c.ozndokumenta = a.ozndokumenta AND ( %s ) AND c.storno = 0 )  ")
				.append(" \t%s ")
				// todo validan a ID kupca
				.append("GROUP BY ")
				.append("a.iddok,")
				.append("a.iddok,")
				.append("a.tip, ")
				.append("a.datum, ")
				.append("a.ozndokumenta, ")
				.append("a.iznos, ")
				.append("a.stornoIznos,")
				.append("a.storno, ")
				.append("a.podtip,")
				.append("c.datum ")
				.append("ORDER BY ")
				.append("\tdat, a.oznDokumenta, a.tip")
				.toString()
				);
		
		// Used only to create the query; it is cleared and closed once the cursor is obtained.
		final EntityManager em = PzEntityManager.getEm();
		
		// In the supplier branch, payments, transfers onto an invoice and advance closings
		// subtract, while refunds and transfers off an invoice add. For example, a payment of 100
		// plus a refund of 20 under one label gives -100 + 20 = -80.
		if( isDobavljac() ){
			String uplata = new StringBuilder()
					.append("SUM( CASE ")
					.append("\t\tWHEN b.tip = '").append(  TipDokumentConfig.get().UPLATA_DOBAVLJACU ).append("' THEN -b.iznos ")
					.append("\t\tWHEN  b.tip='").append( TipDokumentConfig.get().PRENOS_NA_FAKTURU_DOBAVLJAC ).append("' THEN -b.iznos ")
					.append("\t\tWHEN  b.tip='").append( TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC ).append("' THEN -b.iznos ")
					.append("\t\tWHEN  b.tip='").append( TipDokumentConfig.get().UPLATA_DOBAVLJACU_POVRACAJ ).append("' THEN b.iznos ")
					.append("\t\tWHEN  b.tip='").append( TipDokumentConfig.get().PRENOS_SA_FAKTURE_DOBAVLJAC ).append("' THEN b.iznos ")
					.append("\t\tELSE 0 ")
					.append("\t\tEND)")
					.toString();
			
			// KALKULACIJA rows count only when their podtip equals FAKTURA. The other listed types
			// match on tip alone.
			String dokumenta = new StringBuilder()
					.append("(a.tip = '").append( TipDokumentConfig.get().RACUN_DOBAVLJACA ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().ZAPISNIK_OTPREMNICE ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().TROSAK ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().UPLATA_DOBAVLJACU ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().UPLATA_DOBAVLJACU_POVRACAJ ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().PRENOS_SA_FAKTURE_DOBAVLJAC ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().PRENOS_NA_FAKTURU_DOBAVLJAC ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC ).append("' OR ")
					.append("(a.tip = '").append( TipDokumentConfig.get().KALKULACIJA ).append("' AND a.podtip = '").append( TipDokumentConfig.get().FAKTURA ).append("'))")
					.toString();
			
			// Limits c to the invoice-like documents whose date orders the rows that share that
			// label.
			String nadjiDatumu = new StringBuilder()
					.append("c.tip = '").append( TipDokumentConfig.get().RACUN_DOBAVLJACA ).append("' OR ")
					.append("(c.tip = '").append( TipDokumentConfig.get().KALKULACIJA ).append("' AND c.podtip = '").append( TipDokumentConfig.get().FAKTURA ).append("') OR ")								
					.append("c.tip = '").append( TipDokumentConfig.get().TROSAK ).append("'")
					.toString();
			
			String datumi ;
			// The dates are appended as text from getVal(). When no period is chosen, the empty
			// string makes the fourth slot vanish, so every date is included.
			if( isPrikazUPeriodu() ){
				datumi = new StringBuilder()
							.append(" AND a.datum >= '").append(  getDatePocetni().getVal() ).append("' AND a.datum <= '").append( getDateKrajnji().getVal() ).append("'")
							.toString();
			}else{
				datumi = "";
			}
			
			// Argument order must match the slot order in baseQuery.
			final String query = String.format( baseQuery,uplata,dokumenta, nadjiDatumu,datumi );
			q = em.createNativeQuery( query );
			// Binds the positional ?1 in the template to the chosen partner's code.
			q.setParameter( 1, getKomitent().getSfrKomitent() );
			
			// With this hint, getSingleResult returns a ScrollableCursor instead of a row, and the
			// cast below relies on that.
			q.setHint("eclipselink.cursor.scrollable", "True"); 
			
			// Closes an earlier open cursor before a new query replaces the field.
			if( cursor != null && cursor.isClosed() == false )
			 cursor.close();
			
			cursor=(ScrollableCursor) q.getSingleResult();
			
			
			
		}else
		if( isKupac() ){
			
			// In the buyer branch, payments, daily takings, transfers onto an invoice and advance
			// closings subtract, while refunds and transfers off an invoice add. For example, a
			// payment of 500 and a transfer off of 50 give -500 + 50 = -450.
			String uplata = new StringBuilder()
								.append("SUM( CASE ")
								.append("\t\tWHEN b.tip = '").append( TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ ).append("' THEN b.iznos ")
								.append("\t\tWHEN  b.tip='").append( TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC ).append("' THEN b.iznos ")
								.append("\t\tWHEN  b.tip='").append( TipDokumentConfig.get().UPLATA_KUPCA ).append("' THEN -b.iznos ")
								.append("\t\tWHEN  b.tip='").append( TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC ).append("' THEN -b.iznos ")
								.append("\t\tWHEN  b.tip='").append( TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC ).append("' THEN -b.iznos ")
								.append("\t\tWHEN  b.tip='").append( TipDokumentConfig.get().UPLATA_PAZARA ).append("' THEN -b.iznos")
								.append("\t\tELSE 0 ")
								.append("\t\tEND)")
								.toString();				
			
			
			// Lists the buyer document types whose rows appear on the card. These include
			// invoices, payments, transfers, write-offs and the opening balance.
			String dokumenta =  new StringBuilder()
					.append("(a.tip = '").append( TipDokumentConfig.get().FAKTURA ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().FAKTURA_SERVISA ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().FAKTURA_USLUGA ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().FAKTURA_SERVISA ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().OTPIS_POTRAZIVANJA ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().UPLATA_KUPCA ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().POCETNO_STANJE_UPLATA ).append("' OR ")
					.append("a.tip = '").append( TipDokumentConfig.get().RACUN_KUPCA ).append("' OR ")
					.append("a.tip= '").append( TipDokumentConfig.get().UPLATA_PAZARA )
						.append("')")
						.toString();
			
			String datumi;
			if( isPrikazUPeriodu() ){
				datumi = new StringBuilder()
						.append(" AND a.datum >= '").append(  getDatePocetni().getVal() ).append("' AND a.datum <= '").append( getDateKrajnji().getVal() ).append("'")
						.toString();
			}else{
				datumi = "";
			}
			
			// Only the three invoice types supply the sort date for buyers.
			String nadjiDatumu = new StringBuilder()
					.append("c.tip = '").append( TipDokumentConfig.get().FAKTURA ).append("' OR ")
					.append("c.tip = '").append( TipDokumentConfig.get().FAKTURA_SERVISA ).append("' OR ")
					.append("c.tip = '").append( TipDokumentConfig.get().FAKTURA_USLUGA ).append("'")
					.toString();
			
			
			final String query = String.format( baseQuery, uplata, dokumenta, nadjiDatumu,datumi );
			q = em.createNativeQuery( query );
			q.setParameter( 1, getKomitent().getSfrKomitent() );
			
			q.setHint("eclipselink.cursor.scrollable", "True");
			
			if( cursor != null && cursor.isClosed() == false )
			 cursor.close();
			
			
			// If neither isDobavljac nor isKupac holds, no query runs and cursor keeps its earlier
			// value.
			cursor=(ScrollableCursor) q.getSingleResult();
	
		}
		
		
		// The entity manager is released here, while the cursor is still read later through the
		// model.
		em.clear();
		em.close();
		
		
		// The kupac flag tells the model which side's rules to apply to the rows.
		if( cursor != null && cursor.size() != 0 ){
			table = new PzScrollableTable();
			boolean kupac = isKupac();
			PzTableModelKarticaFakturaIUplata model = new PzTableModelKarticaFakturaIUplata( cursor,kupac );
			table.setModel( model );
			
			return 0;
		}
		return -1;
	}
	
	/**
	 * Builds the report from table, which must already be filled by a successful fillInTheInfo
	 * call.
	 */
	private void showReport(){
		
		// Holds the komitent first and then the firm entity. The data source receives these
		// together with the table rows.
		Vector<PzEntity> data = new Vector<PzEntity>();
		
		String additional = null;
		// If getFirma throws, the trace is printed and the report continues with only the entities
		// already added.
		try {
			
			data.add(komitent);
			data.add(PzFirma.getFirma());
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		PzTableDataSource ds = new PzTableDataSource( table  , data  );
			
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("title",rtitle);
		
		
		// Formats the period bounds as day.month.year for the heading text.
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		
		// The "additional" parameter is set only in period mode, so in other cases it is absent
		// from the map.
		if( isPrikazUPeriodu() ){
			additional =  String.format("U periodu: %s - %s",formatter.format(getDatePocetni().getVal()),formatter.format(getDateKrajnji().getVal()));		
			params.put("additional",  additional );
		}
		
	
		try {
			// The output name is "karticaKomitenta_" followed by the partner code. A failure is
			// printed and shown to the user as an error dialog.
			PzReportManager.createAndShowReport(this,ds,"rs/evvinor/reports/compiled/karticaFakturaIUplata.jasper", params,new StringBuilder("karticaKomitenta_").append(komitent.getSfrKomitent()).toString() );
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Izvestaj nije moguce prikazati", "Greska", JOptionPane.ERROR_MESSAGE);
		}
				
			
	
	}
	/**
	 * Steps run in order: read the chosen partner, pick the title, query, then show the report.
	 * When there are no rows, an info dialog appears and no report is built.
	 */
	@Override
	public void onOKPressed() {
		
		komitent = GetKomitentIstance();
		if( komitent != null  ){
			if( isKupac() ){
				rtitle = "kupca";
			}else{
				rtitle ="dobavlja\u010da";
			}
		}
		
		
		if( fillInTheInfo() != 0 ){
			JOptionPane.showMessageDialog(this, "Nema podataka za prikaz", "Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		showReport();
	
	}
	
	/**
	 * Releases the open cursor before the superclass handles the close.
	 */
	@Override
	protected void thisWindowClosing(java.awt.event.WindowEvent evt) {
	
		if( cursor != null){
			cursor.close();
		}
		
		super.thisWindowClosing(evt);
	}
	
	
	/**
	 * Checks tip first, then podtip. tip must be non-null because equals is called on it. Example:
	 * with PODTIP_UPLATA_CEK and label "123", the method returns "Upl. cek po 123".
	 */
	public static String getOpis(  final String tip, final String podtip, final String oznDokumenta){

		if( tip.equals( TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC ) ){
			return String.format(PzDialogKarticaFakturaUplata.uplata[8],oznDokumenta );
		}else
		if( tip.equals( TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC) ){
			return String.format(PzDialogKarticaFakturaUplata.uplata[8],oznDokumenta );		
		}
		else
		if( tip.equals( TipDokumentConfig.get().PRENOS_SA_FAKTURE_DOBAVLJAC ) || tip.equals( TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC ) ){
			return new StringBuilder().append("Prenos sa ").append(oznDokumenta ).toString();
		}else
		if( tip.equals( TipDokumentConfig.get().PRENOS_NA_FAKTURU_DOBAVLJAC ) || tip.equals( TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC ) ){
			return new StringBuilder().append("Prenos na ").append( oznDokumenta ).toString();
		}else
		if( tip.equals( TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA) || tip.equals( TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA ) ){
			return new StringBuilder().append("Odobrenje po ").append( oznDokumenta ).toString();
		}else
		if( tip.equals( TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA ) || tip.equals( TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA ) ){
			return new StringBuilder().append("Zaduzenje po ").append( oznDokumenta ).toString();
		}else
		if( ( podtip == null ) ){
			return  new StringBuilder().append("Upl. po ").append(oznDokumenta ).toString();
		}
		else
		if( podtip.equals( TipDokumentConfig.get().PODTIP_UPLATA_VIRMAN  ) ){
			return String.format( PzDialogKarticaFakturaUplata.uplata[0], oznDokumenta );
		}else
		if( podtip.equals( TipDokumentConfig.get().PODTIP_UPLATA_OVLASCENJE ) ){
			return String.format( PzDialogKarticaFakturaUplata.uplata[1], oznDokumenta );
		}else
		if( podtip.equals( TipDokumentConfig.get().PODTIP_UPLATA_CEK ) ){
			return String.format( PzDialogKarticaFakturaUplata.uplata[2], oznDokumenta );
		}else
		if( podtip.equals( TipDokumentConfig.get().PODTIP_UPLATA_KOMPENZACIJA ) ){
			return String.format( PzDialogKarticaFakturaUplata.uplata[3], oznDokumenta );
		}else
		if( podtip.equals( TipDokumentConfig.get().PODTIP_UPLATA_MULTIKOMPENZACIJA ) ){
			return String.format( PzDialogKarticaFakturaUplata.uplata[4], oznDokumenta );
		}else
		if( podtip.equals( TipDokumentConfig.get().PODTIP_UPLATA_CESIJA ) ){
			return String.format( PzDialogKarticaFakturaUplata.uplata[5], oznDokumenta );
		}else
		if(podtip.equals( TipDokumentConfig.get().PODTIP_UPLATA_MENICA ) ){
			return String.format( PzDialogKarticaFakturaUplata.uplata[6], oznDokumenta );
		}else
		if( podtip.equals( TipDokumentConfig.get().PODTIP_UPLATA_GOTOVINA ) ){
			return String.format( PzDialogKarticaFakturaUplata.uplata[7], oznDokumenta );
		}else
			return new StringBuilder().append("Upl. po ").append( oznDokumenta ).toString();

	
	}
}
