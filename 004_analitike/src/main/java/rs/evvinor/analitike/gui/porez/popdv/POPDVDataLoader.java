/*
 * Builds the POPDV tax-form groups and the PPPPDV summary for a date range. loadData first calls
 * popuniGrupe, which opens one EntityManager and runs five native SQL queries through scrollable
 * cursors: outgoing documents, received advances, imports, incoming documents and given advances.
 * Each row goes to the SummationGroup instances listed for its query. loadData then reads the
 * totals those groups hold, writes them into numbered rows of Grupa objects, derives summary rows
 * from earlier rows and groups, and copies selected values into the PPPPDV group. The summation
 * groups are instance fields shared by both methods, so they must be filled before any getter is
 * read.
 */
package rs.evvinor.analitike.gui.porez.popdv;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.gui.porez.core.Porez;
import rs.evvinor.analitike.gui.porez.popdv.form.Grupa;
import rs.evvinor.analitike.gui.porez.popdv.form.Red;
import rs.evvinor.analitike.gui.porez.popdv.form.SumarnaGrupa;
import rs.evvinor.analitike.gui.porez.popdv.form.Vrednost;
import rs.evvinor.analitike.gui.porez.popdv.proc.SumAvansDat;
import rs.evvinor.analitike.gui.porez.popdv.proc.SumAvansPrimljen;
import rs.evvinor.analitike.gui.porez.popdv.proc.SumIzlazOslobodjenoBezPrava;
import rs.evvinor.analitike.gui.porez.popdv.proc.SumIzlazOslobodjenoSaPravom;
import rs.evvinor.analitike.gui.porez.popdv.proc.SumIzlazSaPorezom;
import rs.evvinor.analitike.gui.porez.popdv.proc.SumUlazPoljoprivrednici;
import rs.evvinor.analitike.gui.porez.popdv.proc.SummationGroup;
import rs.evvinor.analitike.gui.porez.popdv.proc.SummationGroupUlaz;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.globals.TipDokumentConfig;

public class POPDVDataLoader {
	
	/**
	 * Accumulators for outgoing documents, fed through grupaIzlaz; loadData reads their totals for
	 * groups 1, 2 and 3. Each field is built once per loader instance, and nothing in this class
	 * clears it between loadData calls.
	 */
	private SummationGroup izlazOslSaPravom = new SumIzlazOslobodjenoSaPravom();
	private SummationGroup izlazOslSaPravomKosovo = new SumIzlazOslobodjenoSaPravom.Kosovo();
	private SummationGroup izlazOslSaPravomInostranstvo = new SumIzlazOslobodjenoSaPravom.Inostranstvo();
	private SummationGroup izlazOslSaPravomOstalo = new SumIzlazOslobodjenoSaPravom.Ostalo();
	private SummationGroup izlazOslBezPrava = new SumIzlazOslobodjenoBezPrava();
	private SummationGroup izlazSaPorezom = new SumIzlazSaPorezom();
	private SummationGroup izlazGradjevina = new SumIzlazSaPorezom.SumIzlazGradjevina();
	private SummationGroup izlazSaPorezomZaduzenje = new SumIzlazSaPorezom.SumIzlazSaPdvZaduzenje();
	private SummationGroup izlazSaPorezomOdobrenje = new SumIzlazSaPorezom.SumIzlazSaPdvOdobrenje();
	/**
	 * Received-advance accumulators, fed through grupaPrimljenAvans; they supply row 7 of groups 1
	 * and 2 and row 9 of group 3.
	 */
	private SummationGroup primljenAvansOslSaPravom = new SumAvansPrimljen.OslobodjenoSaPravom();
	private SummationGroup primljenAvansOslBezPrava = new SumAvansPrimljen.OslobodjenoBezPrava();
	private SummationGroup primljenAvansSaPorezom = new SumAvansPrimljen.SaPorezom();
	
	/**
	 * uvoz belongs to no group list; popuniGrupe passes it every row of the import query directly,
	 * without calling accept.
	 */
	private SummationGroup uvoz = new SummationGroupUlaz.SumUvoz();
	private SummationGroup ulazPoljoprovrednici = new SumUlazPoljoprivrednici();
	/**
	 * Incoming-document accumulators, fed through grupaUlaz; loadData uses them in groups 3a, 7
	 * and 8.
	 */
	private SummationGroup ulazDomaciSaPdv = new SummationGroupUlaz.DomaciSaPdv();
	private SummationGroup ulazDomaciZaduzenjeSaPdv = new SummationGroupUlaz.DomaciZaduzenjeSaPdv();
	private SummationGroup ulazDomaciOdobrenjeSaPdv = new SummationGroupUlaz.DomaciOdobrenjeSaPdv();
	private SummationGroup ulazDomaciBezPrava = new SummationGroupUlaz.DomaciBezPrava();
	private SummationGroup ulazDomaciOslobodjeno = new SummationGroupUlaz.DomaciOslobodjeno();
	private SummationGroup ulazDomaciZaduzenjeOslobodjeno = new SummationGroupUlaz.DomaciZaduzenjeOslobodjeno();
	private SummationGroup ulazDomaciOdobrenjeOslobodjeno = new SummationGroupUlaz.DomaciOdobrenjeOslobodjeno();
	private SummationGroup ulazDomaciInterni = new SummationGroupUlaz.DomaciInterniObracun();
	private SummationGroup ulazDomaciZaduzenjeInterni = new SummationGroupUlaz.DomaciInterniZaduzenje();
	private SummationGroup ulazDomaciOdobrenjeInterni = new SummationGroupUlaz.DomaciInterniOdobrenje();
	
	private SummationGroup ulazIno = new SummationGroupUlaz.Ino();
	private SummationGroup ulazInoZaduzenje = new SummationGroupUlaz.InoZaduzenje();
	private SummationGroup ulazInoOdobrenje = new SummationGroupUlaz.InoOdobrenje();
	private SummationGroup ulazNijeObveznik = new SummationGroupUlaz.DomaciNijeObveznik();
	private SummationGroup ulazS1 = new SummationGroupUlaz.S1();
	/**
	 * Given-advance accumulators, fed through grupaDatAvans; datAvansUkupno fills row 7 of group
	 * 8a and datAvansBezPrava is subtracted in row 1 of group 8e.
	 */
	private SummationGroup datAvansUkupno = new SumAvansDat();
	private SummationGroup datAvansBezPrava = new SumAvansDat.DatAvansBezPrava();
	private SummationGroup datAvansOslobodjeno = new SumAvansDat.DatAvansOslobodjeno();
	
	
	/**
	 * Each row of the outgoing query is offered to every group in this list in order, with no
	 * break after a match. One row can therefore be added to more than one group if several accept
	 * it.
	 */
	private List<? extends SummationGroup> grupaIzlaz = Arrays.asList(new SummationGroup[]
			{
					izlazOslSaPravom,
                    izlazOslSaPravomKosovo,
                    izlazOslSaPravomInostranstvo,
                    izlazOslSaPravomOstalo,
                    izlazOslBezPrava,
                    izlazSaPorezom,
                    izlazGradjevina,
                    izlazSaPorezomZaduzenje,
                    izlazSaPorezomOdobrenje
				
			});
	
	private List<? extends SummationGroup> grupaPrimljenAvans = Arrays.asList(new SummationGroup[]
			{
					primljenAvansOslSaPravom,
                    primljenAvansOslBezPrava,
                    primljenAvansSaPorezom
			});

	private List<? extends SummationGroup> grupaUlaz = Arrays.asList(new SummationGroup[]
			{
					ulazPoljoprovrednici,
                    
                    ulazDomaciSaPdv,
                    ulazDomaciZaduzenjeSaPdv,
                    ulazDomaciOdobrenjeSaPdv,                    
                    ulazDomaciBezPrava,
                    
                    ulazDomaciOslobodjeno,
                    ulazDomaciZaduzenjeOslobodjeno,
                    ulazDomaciOdobrenjeOslobodjeno,
                    
                    ulazIno,
                    ulazInoZaduzenje,
                    ulazInoOdobrenje,
                    
                    ulazNijeObveznik,
                    
                    ulazDomaciInterni,
                    ulazDomaciZaduzenjeInterni,
                    ulazDomaciOdobrenjeInterni,
                    ulazS1
			});
	
	private List<? extends SummationGroup> grupaDatAvans = Arrays.asList(new SummationGroup[]
			{
					datAvansUkupno,
                    datAvansBezPrava,
                    datAvansOslobodjeno
			});
	
	/**
	 * Both dates are used as an inclusive range (>= and <=) in every query. The returned list
	 * always has 14 groups in fixed order, ending with the PPPPDV group.
	 */
	public List<Grupa> loadData(Date datPoc, Date datKraj) {
		// populiraj SummationGroup-e
		popuniGrupe(datPoc, datKraj);
		
				
		Grupa g1 = new Grupa("1", 7, 1);
		// Rows 1, 2 and 4 come from the three variant groups of izlazOslSaPravom. Row 3 is not
		// filled here, but it is still included in the row 5 sum.
		g1.setRed(1, izlazOslSaPravomInostranstvo.getOslSP());
		g1.setRed(2, izlazOslSaPravomKosovo.getOslSP());
		g1.setRed(4, izlazOslSaPravomOstalo.getOslSP());
		g1.setSumarniRed(5, g1.getRed(1), g1.getRed(2), g1.getRed(3), g1.getRed(4));
		g1.setRed(7, primljenAvansOslSaPravom.getOslSP());

		Grupa g2 = new Grupa("2", 7, 1);
		g2.setRed(4, izlazOslBezPrava.getOslBP());
		g2.setSumarniRed(5, g2.getRed(1), g2.getRed(2), g2.getRed(3), g2.getRed(4));
		g2.setRed(7, primljenAvansOslBezPrava.getOslBP());
	
		Grupa g3 = new Grupa("3", 10, 4);
        // The four values go in the order osnHi, tHi, osnLo, tLo. Later kol(...) calls pick them
        // by that position: columns 1 and 3 hold bases, and columns 2 and 4 hold tax.
        g3.setRed(2, izlazSaPorezom.getOsnHi(), izlazSaPorezom.gettHi(), izlazSaPorezom.getOsnLo(), izlazSaPorezom.gettLo());
        g3.setRed(5, izlazSaPorezomZaduzenje.getOsnHi(), izlazSaPorezomZaduzenje.gettHi(), izlazSaPorezomZaduzenje.getOsnLo(), izlazSaPorezomZaduzenje.gettLo());
        g3.setRed(6, izlazSaPorezomOdobrenje.getOsnHi(), izlazSaPorezomOdobrenje.gettHi(), izlazSaPorezomOdobrenje.getOsnLo(), izlazSaPorezomOdobrenje.gettLo());
        g3.setSumarniRed(8, g3.getRed(1), g3.getRed(2), g3.getRed(3), g3.getRed(4), g3.getRed(5), g3.getRed(6), g3.getRed(7));
        g3.setRed(9, primljenAvansSaPorezom.getOsnHi(), primljenAvansSaPorezom.gettHi(), primljenAvansSaPorezom.getOsnLo(), primljenAvansSaPorezom.gettLo());
        // Row 10 adds only columns 2 and 4, the gettHi and gettLo positions, of summary row 8 and
        // advance row 9.
        g3.setSumarniRed(10, g3.getRed(8).kol(2, 4), g3.getRed(9).kol(2, 4));
        
	    
	    // Group 3a has two columns holding only tax amounts (tHi, tLo). Row 9 adds row 7 and row
	    // 8, and row 8 is never filled in this method.
	    Grupa g3a = new Grupa("3a", 9, 2);
	    g3a.setRed(3, ulazDomaciInterni.gettHi(), ulazDomaciInterni.gettLo());
	    g3a.setRed(4, ulazDomaciZaduzenjeInterni.gettHi(), ulazDomaciZaduzenjeInterni.gettLo());
	    g3a.setRed(5, ulazDomaciOdobrenjeInterni.gettHi(), ulazDomaciOdobrenjeInterni.gettLo());
	    g3a.setSumarniRed(7, g3a.getRed(1), g3a.getRed(2), g3a.getRed(3), g3a.getRed(4), g3a.getRed(5), g3a.getRed(6));
	    g3a.setSumarniRed(9, g3a.getRed(7), g3a.getRed(8));
	    
        // Group 4 is only a container. Subgroups 4.1 and 4.2 get no data here, and row 3 of each
        // is row 1 minus row 2 through negate.
        Grupa g4 = new Grupa("4", 0, 0);
        Grupa g41 = new Grupa("1", 4, 2);
        g41.setSumarniRed(3, g41.getRed(1), g41.getRed(2).negate());
        Grupa g42 = new Grupa("2", 4, 4);
        g42.setSumarniRed(3, g42.getRed(1), g42.getRed(2).negate());
        g4.addPodgrupa(g41);
        g4.addPodgrupa(g42);
        
        Grupa g5 = new Grupa("5", 7, 1);
        // Row 1 adds column 1 of group 3 row 8 and of row 1 in both group 4 subgroups. Row 2 does
        // the same for the tax columns from groups 3, 3a and 4.
        g5.setSumarniRed(1, g3.getRed(8).kol(1), g41.getRed(1).kol(1), g42.getRed(1).kol(1));
        g5.setSumarniRed(2, g3.getRed(10).kol(2), g3a.getRed(9).kol(1), g41.getRed(4).kol(2), g42.getRed(4).kol(2));
        // The reference to row 2 is taken before setRed stores the zeroIfNeg version. It is reused
        // later as g5r2.absIfNeg() in group 8e row 6, so a negative result still reaches group 8e.
        Red g5r2 = g5.getRed(2);
        g5.setRed(2, g5r2.zeroIfNeg());
        g5.setSumarniRed(4, g3.getRed(8).kol(3), g42.getRed(1).kol(3));
        g5.setSumarniRed(5, g3.getRed(10).kol(4), g3a.getRed(9).kol(2), g42.getRed(4).kol(4));
        // Same capture as for row 2: g5r5 keeps the value before clamping for use in group 8e row
        // 6.
        Red g5r5 = g5.getRed(5);
        g5.setRed(5, g5r5.zeroIfNeg());
        // Row 6 adds the row 5 summaries of groups 1 and 2 to rows 1 and 4 of group 5.
        g5.setSumarniRed(6, g1.getRed(5), g2.getRed(5), g5.getRed(1), g5.getRed(4));
        g5.setSumarniRed(7, g5.getRed(3), g5.getRed(5));
        
        Grupa g6 = new Grupa("6", 0, 0);
        // g61 holds the single oslSP value of uvoz. g63 is a SumarnaGrupa over g62 rows 1 to 3
        // plus g61's value, and its value is reused for code 006 and group 9.
        Grupa g61 = new Grupa("1", uvoz.getOslSP());
        Grupa g62 = new Grupa("2", 3, 2);
        g62.setRed(1, uvoz.getOsnHi(), uvoz.getOsnLo());
        Grupa g63 = new SumarnaGrupa("3")
        		.zaRedove(g62.getRed(1), g62.getRed(2), g62.getRed(3))
        		.zaVrednosti(g61.getVrednost());
        // g64 holds the total import tax tHi + tLo and feeds group 9a row 1.
        Grupa g64 = new Grupa("4", uvoz.gettHi().add(uvoz.gettLo()));
        g6.addPodgrupa(g61);
        g6.addPodgrupa(g62);
        g6.addPodgrupa(g63);
        g6.addPodgrupa(g64);
        
        Grupa g7 = new Grupa("7", 4, 2);
        // Only row 1 is filled, with base and tax. Row 3 is read by group 9a row 2 even though it
        // is not set here.
        g7.setRed(1, ulazPoljoprovrednici.getOsnHi(), ulazPoljoprovrednici.gettHi());        
        
        Grupa g8 = new Grupa("8", 0, 0);
        	Grupa g8a = new Grupa("a", 8, 4);
        	g8.addPodgrupa(g8a);
        	// Group 8a uses the same four-column layout as group 3: osnHi, tHi, osnLo, tLo.
        	g8a.setRed(2, ulazDomaciSaPdv.getOsnHi(), ulazDomaciSaPdv.gettHi(), ulazDomaciSaPdv.getOsnLo(), ulazDomaciSaPdv.gettLo());
        	g8a.setRed(4, ulazDomaciZaduzenjeSaPdv.getOsnHi(), ulazDomaciZaduzenjeSaPdv.gettHi(), ulazDomaciZaduzenjeSaPdv.getOsnLo(), ulazDomaciZaduzenjeSaPdv.gettLo());
        	g8a.setRed(5, ulazDomaciOdobrenjeSaPdv.getOsnHi(), ulazDomaciOdobrenjeSaPdv.gettHi(), ulazDomaciOdobrenjeSaPdv.getOsnLo(), ulazDomaciOdobrenjeSaPdv.gettLo());
        	// Row 6 adds the base columns 1 and 3 of rows 1 to 5. Row 8 adds the tax columns 2 and
        	// 4 of rows 1 to 5 and of advance row 7, so the advance enters only the tax total.
        	g8a.setSumarniRed(6, g8a.getRed(1).kol(1, 3), g8a.getRed(2).kol(1, 3), g8a.getRed(3).kol(1, 3), g8a.getRed(4).kol(1, 3), g8a.getRed(5).kol(1, 3));
        	g8a.setRed(7, datAvansUkupno.getOsnHi(), datAvansUkupno.gettHi(), datAvansUkupno.getOsnLo(), datAvansUkupno.gettLo());
        	g8a.setSumarniRed(8, g8a.getRed(1).kol(2, 4), g8a.getRed(2).kol(2, 4), g8a.getRed(3).kol(2, 4), g8a.getRed(4).kol(2, 4), g8a.getRed(5).kol(2, 4), g8a.getRed(7).kol(2, 4));
    	    Grupa g8b = new Grupa("b", 7, 2);
    	    g8.addPodgrupa(g8b);
    	    g8b.setRed(2, ulazS1.getOsnHi(), BigDecimal.ZERO);
    	    // Column 1 of row 2 combines the internal-calculation base with ulazS1's osnHi, and
    	    // column 2 takes the internal osnLo.
    	    g8b.setRed(2, ulazDomaciInterni.getOsnHi().add(ulazS1.getOsnHi()), ulazDomaciInterni.getOsnLo());
    	    g8b.setRed(4, ulazDomaciZaduzenjeInterni.getOsnHi(), ulazDomaciZaduzenjeInterni.getOsnLo());
    	    g8b.setRed(5, ulazDomaciOdobrenjeInterni.getOsnHi(), ulazDomaciOdobrenjeInterni.getOsnLo());
    	    g8b.setSumarniRed(6, g8b.getRed(1), g8b.getRed(2), g8b.getRed(3), g8b.getRed(4), g8b.getRed(5));
    	    Grupa g8v = new Grupa("v", 4, 1);
    	    g8.addPodgrupa(g8v);
    	    // Row 2 is the sum of the oslSP totals of the plain, debit and credit variants of
    	    // ulazDomaciOslobodjeno.
    	    g8v.setRed(2, ulazDomaciOslobodjeno.getOslSP()
    	    		.add(ulazDomaciZaduzenjeOslobodjeno.getOslSP())
    	    		.add(ulazDomaciOdobrenjeOslobodjeno.getOslSP()));
    	    g8v.setSumarniRed(4, g8v.getRed(1), g8v.getRed(2), g8v.getRed(3));
    	    Grupa g8g = new Grupa("g", 6, 2);
    	    g8.addPodgrupa(g8g);
    	    g8g.setSumarniRed(5, g8g.getRed(1), g8g.getRed(2), g8g.getRed(3), g8g.getRed(4));
    	    Grupa g8d = new Grupa("d", 3, 1);
    	    g8.addPodgrupa(g8d);
    	    g8d.setRed(2, ulazNijeObveznik.getOslSP());
    	    // Row 3 adds both bases (osnHi and osnLo) of ulazInoZaduzenje and ulazInoOdobrenje
    	    // into one value.
    	    g8d.setRed(3, ulazInoZaduzenje.getOsnHi().add(ulazInoZaduzenje.getOsnLo())
    	    		.add(ulazInoOdobrenje.getOsnHi()).add(ulazInoOdobrenje.getOsnLo()));
    	    // 8dj totals bases only. From 8a it takes columns 1 and 3 of row 6, and from the other
    	    // subgroups it takes their summary rows and 8d rows 1 to 3.
    	    Grupa g8dj = new SumarnaGrupa("dj")
    	    		.zaRedove(
    	    				g8a.getRed(6).kol(1, 3), g8b.getRed(6), g8v.getRed(4), g8g.getRed(5),
    	    				g8d.getRed(1), g8d.getRed(2), g8d.getRed(3));
    	g8.addPodgrupa(g8dj);
    	    Grupa g8e = new Grupa("e", 6, 1);
        	g8.addPodgrupa(g8e);
        	// A one-column row holding the negated tax (tHi + tLo) of ulazDomaciBezPrava plus
        	// datAvansBezPrava. Adding it in row 1 subtracts those amounts from 8a row 8's tax
        	// columns.
        	Red redUlazBezPrava = new Red(0, new BigDecimal[]{ulazDomaciBezPrava.gettHi().add(ulazDomaciBezPrava.gettLo())
        			.add(datAvansBezPrava.gettHi().add(datAvansBezPrava.gettLo())).negate()});
        	g8e.setSumarniRed(1, g8a.getRed(8).kol(2, 4), redUlazBezPrava);
        	g8e.setSumarniRed(5, g8e.getRed(1), g8e.getRed(2), g8e.getRed(3), g8e.getRed(4));
        	// Row 6 adds row 5 and the magnitudes from absIfNeg of group 5 rows 2 and 5, taken
        	// from the values captured before zeroIfNeg.
        	g8e.setSumarniRed(6, g8e.getRed(5), g5r2.absIfNeg(), g5r5.absIfNeg());
        	
        // Group 5 row 3 can only be set after group 8e row 6 exists, because it adds that row's
        // absIfNeg value to row 2.
        g5.setSumarniRed(3, g5.getRed(2), g8e.getRed(6).absIfNeg());

        // Group 9 totals group 7 row 1 plus the values of g63 (imports) and g8dj (the group 8
        // bases).
        Grupa g9 = new SumarnaGrupa("9")
        		.zaRedove(g7.getRed(1))
        		.zaVrednosti(g63.getVrednost(), g8dj.getVrednost());
        	Grupa g9a = new Grupa("9a", 4, 1);
        	// Row 1 takes the amount held by g64, the import tax total.
        	g9a.setRed(1, g64.getVrednost().getIznos());
        	g9a.setSumarniRed(2, g7.getRed(3));
        	g9a.setSumarniRed(3, g8e.getRed(5));
        	g9a.setSumarniRed(4, g9a.getRed(1), g9a.getRed(2), g9a.getRed(3));

        // Group 10 is group 5 row 7 minus group 9a row 4, done by adding the negated row.
        Grupa g10 = new SumarnaGrupa("10")
        		.zaRedove(g5.getRed(7), g9a.getRed(4).negate());
        	
        // Group 11 is created but no rows are filled here; it is returned as constructed.
        Grupa g11 = new Grupa("11", 3, 1);
        
        // Each PPPPDV row takes column "1" values from earlier summary rows or group values under
        // numbered codes. Rows 3 to 9 pair a 00x code with its 10x code.
        Grupa pppdv = new Grupa("PPPPDV");
        Vrednost v001 = new Vrednost("001", g1.getRed(5).getVrednost("1"));        
        Red pppdv1 = new Red("1", v001);
        pppdv.addRed(pppdv1);

        Vrednost v002 = new Vrednost("002", g2.getRed(5).getVrednost("1"));
        Red pppdv2 = new Red("2", v002);
        pppdv.addRed(pppdv2);
        Vrednost v003 = new Vrednost("003", g5.getRed(1).getVrednost("1"));
        Vrednost v103 = new Vrednost("103", g5.getRed(3).getVrednost("1"));
        Red pppdv3 = new Red("3", v003, v103);
        pppdv.addRed(pppdv3);

        Vrednost v004 = new Vrednost("004", g5.getRed(4).getVrednost("1"));
        Vrednost v104 = new Vrednost("104", g5.getRed(5).getVrednost("1"));
        Red pppdv4 = new Red("4", v004, v104);
        pppdv.addRed(pppdv4);
        Vrednost v005 = new Vrednost("005", g5.getRed(6).getVrednost("1"));
        Vrednost v105 = new Vrednost("105", g5.getRed(7).getVrednost("1"));
        Red pppdv5 = new Red("5", v005, v105);
        pppdv.addRed(pppdv5);

        Vrednost v006 = new Vrednost("006", g63.getVrednost());
        Vrednost v106 = new Vrednost("106", g9a.getRed(1).getVrednost("1"));
        Red pppdv6 = new Red("6", v006, v106);
        pppdv.addRed(pppdv6);
        
        Vrednost v007 = new Vrednost("007", g7.getRed(1).getVrednost("1"));
        Vrednost v107 = new Vrednost("107", g9a.getRed(2).getVrednost("1"));
        Red pppdv7 = new Red("7", v007, v107);
        pppdv.addRed(pppdv7);
        
        Vrednost v008 = new Vrednost("008", g8dj.getVrednost());
        Vrednost v108 = new Vrednost("108", g9a.getRed(3).getVrednost("1"));
        Red pppdv8 = new Red("8", v008, v108);
        pppdv.addRed(pppdv8);
        
        Vrednost v009 = new Vrednost("009", g9.getVrednost());
        Vrednost v109 = new Vrednost("109", g9a.getRed(4).getVrednost("1"));
        Red pppdv9 = new Red("9", v009, v109);
        pppdv.addRed(pppdv9);

        // Row 10 has only code 110, taken from group 10's value.
        Vrednost v110 = new Vrednost("110", g10.getVrednost());
        Red pppdv10 = new Red("10", v110);
        pppdv.addRed(pppdv10);
        
		return Arrays.asList(new Grupa[] {g1, g2, g3, g3a, g4, g5, g6, g7, g8, g9, g9a, g10, g11, pppdv});
	}
	
	private void popuniGrupe(Date datPoc, Date datKraj) {
		
		// One EntityManager serves all five passes. The finally block closes it, along with any
		// cursor still open.
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		ScrollableCursor sc = null;
		try {
		//obrada dokumenata
		sc = createCursor(em, getIzlazQuery(datPoc, datKraj));
		// size() gives the row count. Each index is positioned with absolute(), and the row is
		// read with next() only when that succeeds.
		for(int rowIndex = 0; rowIndex < sc.size(); rowIndex++) {
			if(sc.absolute(rowIndex)) {
				final Object[] dok = (Object[]) sc.next();
				
				for(SummationGroup g : grupaIzlaz)
					if(g.accept(dok)) g.process(dok);
			}
		}
		// Each pass closes its cursor before sc is reassigned, so only one cursor is open at a
		// time. If a pass throws, the finally block closes the one it left open.
		if(sc != null) sc.close();
		
		//obrada faktura primljenih avansa
		sc = createCursor(em, getPrimljeniAvansQuery(datPoc, datKraj)); 
		for(int rowIndex = 0; rowIndex < sc.size(); rowIndex++) {
			if(sc.absolute(rowIndex)) {
				final Object[] dok = (Object[]) sc.next();
				
				for(SummationGroup g : grupaPrimljenAvans)
					if(g.accept(dok)) g.process(dok);				
			}
		}
		if(sc != null) sc.close();
		
		//obrada uvoza
		sc = createCursor(em, getUvozQuery(datPoc, datKraj)); 
		for(int rowIndex = 0; rowIndex < sc.size(); rowIndex++) {
			if(sc.absolute(rowIndex)) {
				final Object[] dok = (Object[]) sc.next();
				
				// Import rows skip accept; every row from getUvozQuery is processed by uvoz.
				uvoz.process(dok);				
			}
		}
		if(sc != null) sc.close();
		
		//obrada ulaznih dok
		sc = createCursor(em, getUlazQuery(datPoc, datKraj));
		for (int rowIndex = 0; rowIndex < sc.size(); rowIndex++) {
			if (sc.absolute(rowIndex)) {
				final Object[] dok = (Object[]) sc.next();
				
				for(SummationGroup g : grupaUlaz)
					if(g.accept(dok)) g.process(dok);				
			}
		}
		if (sc != null) sc.close();
		
		//DatAvans
		sc = createCursor(em, getDatAvansQuery(datPoc, datKraj));
		for (int rowIndex = 0; rowIndex < sc.size(); rowIndex++) {
			if (sc.absolute(rowIndex)) {
				final Object[] dok = (Object[]) sc.next();
				
				for(SummationGroup g : grupaDatAvans)
					if(g.accept(dok)) g.process(dok);				
			}
		}
		if (sc != null) sc.close();
		
		} finally {
			// isClosed() avoids closing again a cursor that its pass already closed.
			if (sc != null && !sc.isClosed()) sc.close();
			if (em != null) em.close();
		}
	}
	
	/**
	 * The EclipseLink hint eclipselink.cursor.scrollable makes getSingleResult return a
	 * ScrollableCursor over the native query instead of a list. The caller owns the cursor and
	 * must close it.
	 */
	public ScrollableCursor createCursor(EntityManager em, String query) {
		
		Query q = em.createNativeQuery(query);
		q.setHint("eclipselink.cursor.scrollable", "True");
    	ScrollableCursor sc = (ScrollableCursor)q.getSingleResult();
    	
    	return sc;
    }
	
	// [Izlazna Dokumenta]
    private String getIzlazQuery(Date datPoc, Date datKraj) {
    	// Builds a quoted, comma-separated list of six configured document types for the SQL IN
    	// clause, in the form 'A','B',...,'F' with no trailing comma.
    	String dokumenta = new StringBuilder("'").append(TipDokumentConfig.get().FAKTURA).append("',")
                .append("'").append(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN).append("',")
                .append("'").append(TipDokumentConfig.get().FAKTURA_SERVISA).append("',")
                .append("'").append(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA).append("',")
                .append("'").append(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA).append("',")
                .append("'").append(TipDokumentConfig.get().FAKTURA_USLUGA).append("'")
                .toString();
        
    	// Fills the placeholders of the Porez.queueIzdateFakture template. {komitent},
    	// {radnajedinica} and {sort} get a single space, and the dates use java.sql.Date.toString,
    	// which gives yyyy-mm-dd.
    	String que = Porez.queueIzdateFakture.replace("{dokumenta}", dokumenta);
        que = que.replace("{komitent}", " ");
        que = que.replace("{pocetnidatum}", datPoc.toString());
        que = que.replace("{krajnjidatum}", datKraj.toString());
        que = que.replace("{radnajedinica}", " ");
        que = que.replace("{sort}", " ");
        
        return que;
    }
    
    // [UlazPrimljen Avans]
    private String getPrimljeniAvansQuery(Date datPoc, Date datKraj) {
    	String pdv = "";
    	String que = null;
		for (int i = 0; i < Porez.primljeniAvansi.length; i++) {
			if(Porez.primljeniAvansi[i] != null)
				pdv = new StringBuilder(pdv).append("'").append(Porez.primljeniAvansi[i]).append("',").toString();
		}
		
		pdv = pdv.substring(0, pdv.length()-1);	
		
		// Rows arrive as Object[] in this select order, so reordering columns changes what each
		// summation group gets at each index. The subqueries sum dtaksa osnovica and iznos per
		// document for the ozntargr sets 'T1'/'T11'/'U1' and 'T2'/'U2', and the last column sums
		// 'S1' bases. The OR with IS NULL keeps documents whose podtip is null, which the NOT
		// comparison alone would drop.
		que = "SELECT "
				+ "a.ozndokumenta, "
                + "a.tip, "
                + "a.podtip, "
                + "a.datprometa, "
                + "a.sfrkomitent, "
                + "a.storno, "
                + "od.iznossaporezom, "
                + "od.iznosbezporeza,"
                + "(select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and " +
    				"(p.ozntargr = 'T1' OR " +
    				"p.ozntargr = 'T11' " +
    				" or p.ozntargr = 'U1')), "
                + "(select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and " +
    				"(p.ozntargr = 'T2' or " +
    				"p.ozntargr = 'U2')), "
    			+ "(select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and " +
    				"(p.ozntargr = 'T1' OR " +
    				"p.ozntargr = 'T11' " +
    				" or p.ozntargr = 'U1')), "
    				
                + "(select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and " +
    				"(p.ozntargr = 'T2' or " +
    				"p.ozntargr = 'U2')), "
                
                + "k.naziv, "
                + "k.grad, "
                + "k.pib, "
                + "k.srbija, "
                + "k.zemljakomitenta, "
                + "k.domacikomitent, "
                + "od.str3, "
                + "a.oznrj, "
                + "a.oznOgranak,"
                + "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1') "
                //S1
                
                + " FROM dokument a, opstidokument od, komitent k WHERE"
                + " a.iddok = od.iddok AND a.sfrkomitent = k.sfrkomitent AND a.tip in (%s)"
                + " AND (NOT a.podtip = 'POCETNO' OR a.podtip IS NULL) AND a.arhiviran = 1 %s AND a.datprometa >= '%s' AND a.datprometa <= '%s'"
                + " ORDER BY k.domacikomitent";
		
		// The second %s gets an empty string, so no extra condition is inserted before the date
		// bounds.
		que = String.format(que, pdv, "", datPoc.toString(), datKraj.toString());  
		
		return que;
    }
    
    // [Ulaz]
    private String getUlazQuery(Date datPoc, Date datKraj) {
    	String dokumenta = new StringBuilder("'").append(TipDokumentConfig.get().KALKULACIJA).append("',")
                .append("'").append(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE).append("',")
                .append("'").append(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA).append("',")
                .append("'").append(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA).append("',")
                .append("'").append(TipDokumentConfig.get().RACUN_DOBAVLJACA).append("',")
                .append("'").append(TipDokumentConfig.get().TROSAK).append("',")
                .append("'").append(TipDokumentConfig.get().PRIJEMNICA_REPRO).append("'")
                .toString();
    	// The subtypes excluded from incoming documents are two configured values plus the
    	// literals 'INTERNI', 'Kupac' and 'POCETNO'.
    	String podtip = new StringBuilder("'").append(TipDokumentConfig.get().OTPREMNICA).append("',")
    			.append("'").append(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA).append("'")
    			.append(" , 'INTERNI', 'Kupac', 'POCETNO'")
    			.toString();
    	
        String que;
        
        // The inner select is wrapped as PDV, which lets the trailing {where} and ORDER BY refer
        // to the alias datpor. Tax subqueries leave out rows whose tip is 'UK', and the
        // taksakalkulacija sums count only rows with porezkoduvoza = 1, except the two 'S1'
        // columns. Because of NOT a.podtip IN (...) OR a.podtip IS NULL, documents with a null
        // podtip are kept.
        que = "SELECT * FROM ("
                + "SELECT "
               
                + "\ta.ozndokumenta, "
                + "\ta.tip, "
                + "\ta.podtip, "
                + "\ta.datPrometa datpor, "
                + "\ta.sfrkomitent, "
                + "\ta.storno, "
                
                + "\t(SELECT ka.rbroj FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
                + "\t(SELECT ka.pdv FROM kalkulacija ka WHERE ka.iddok = a.iddok) as pdvkalk, "
                
                + "\t(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), "
                + "\t(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), "
                + "\t(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), "
                + "\t(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), "
                + "\t(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), "
                + "\t(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), "
                
                + "\tk.naziv, "
                + "\tk.grad, "
                + "\tk.pib, "
                + "\tk.srbija, "
                + "\tk.zemljakomitenta, "
                + "\tk.domacikomitent, "
           
                + "\t(SELECT ka.iznos FROM kalkulacija ka WHERE ka.iddok = a.iddok), "   
                + "\tk.obveznikpdv, "
                + "\ta.iddok AS grupa, "
                
                + "\t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
                
                + "\t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
                
                + "\t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
                
                + "\t(SELECT t.osnovica FROM kalkulacija t WHERE a.iddok = t.iddok), "
                + "\t(SELECT t.bezprava FROM kalkulacija t WHERE a.iddok = t.iddok), "
                + "\t(SELECT t.oslobodjeno FROM kalkulacija t WHERE a.iddok = t.iddok), "
                + "\ta.iznos, "
                + "\t(SELECT p.str1 FROM opstidokument p WHERE a.iddok = p.iddok) as pdvodob, "
                + "\t(SELECT p.str2 FROM opstidokument p WHERE a.iddok = p.iddok), "
                + "\tCASE "
                	+ "\t\tWHEN a.oznrj IS NULL THEN 'nema' "
                	+ "\t\tELSE a.oznrj "
                + "\tEND AS rj, "
                + "\ta.oznOgranak,"
                + "\tk.tip, "
                + "   (select "
                + " sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
                
                + "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
                
                + "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
                
				+ "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'S1') AND NOT p.tip = 'UK'),"
				
				+ "\t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'S1') AND NOT p.tip = 'UK')"
                + " FROM "
                + "\tdokument a, komitent k"
                + " WHERE "
                + "\ta.sfrkomitent = k.sfrkomitent AND "
                + "\ta.tip IN (%s) AND "
                + "\t(NOT a.podtip IN (%s) OR a.podtip IS NULL) AND "
                + "\ta.arhiviran = 1 and not a.rbrdok = -1 "
                + "\t%s AND "
                + "\ta.datprometa >= '%s' "
                + "\tAND a.datprometa <= '%s' "
                + "\t%s ) as PDV    {where} "
                + " ORDER BY\t%s datpor ";
        
        // The arguments fill, in order: the document types, the excluded subtypes, an extra
        // condition (a space), the two dates, a space before ") as PDV", and a space as the ORDER
        // BY prefix before datpor.
        que = String.format(que, dokumenta, podtip, " ", datPoc, datKraj, " ", " ");
        // {where} is removed, so the outer select keeps every row of the inner one.
        que = que.replace("{where}", "");
        
        return que;
    }
    
    // [Uvoz]
    private String getUvozQuery(Date datPoc, Date datKraj) {
    	String pdv = "";
    	String que = null;
		for (int i = 0; i < Porez.ulaznaDokumentaZaUvoz.length; i++) {
			if(Porez.ulaznaDokumentaZaUvoz[i] != null)
				pdv = new StringBuilder(pdv).append("'").append(Porez.ulaznaDokumentaZaUvoz[i]).append("',").toString();
		}
		
		pdv = pdv.substring(0, pdv.length()-1);	
		// The excluded subtypes for imports are the configured OTPREMNICA value plus 'INTERNI',
		// 'Kupac' and 'POCETNO'.
		String podtip = new StringBuilder("'").append(TipDokumentConfig.get().OTPREMNICA).append("', 'INTERNI','Kupac','POCETNO'").toString();
			
		// The Porez.queuePrimljeneFaktureUvoz template is filled positionally with the type list,
		// the excluded subtypes, the start date and the end date.
		que = String.format(Porez.queuePrimljeneFaktureUvoz, pdv, podtip, datPoc, datKraj);
        
        return que;
    }

    // [Datih Avansa]
    private String getDatAvansQuery(Date datPoc, Date datKraj) {
    	String pdv = "";
    	String que = null;
		for (int i = 0; i < Porez.izdatiAvansi.length; i++) {
			if(Porez.izdatiAvansi[i] != null)
				pdv = new StringBuilder(pdv).append("'").append(Porez.izdatiAvansi[i]).append("',").toString();
		}
		
		pdv = pdv.substring(0, pdv.length()-1);
        
        // The date range here is checked against a.datum, not a.datprometa as in the other
        // queries. The fourth subquery's iznos sum includes 'S1' together with 'T1', 'T11' and
        // 'U1', while the last column sums 'S1' alone.
        que = "SELECT "
    			+ "a.ozndokumenta, "
                + "a.tip, "
                + "a.podtip, "
                + "a.datum, "
                + "a.sfrkomitent, "
                + "a.storno, "
                + "od.iznosbezporeza, "
                + "od.str3, "
                
                + "(select sum(p.osnovica) "
                + "FROM dtaksa p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1')), "
                
                + "(select sum(p.osnovica) "
                + "FROM dtaksa p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T2' OR p.ozntargr = 'U2')), "      
                
                + "(select sum(p.osnovica) "
                + "FROM dtaksa p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T3' OR p.ozntargr = 'U3')), "
                
                + "(select sum(p.iznos) "
                + "FROM dtaksa p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1' OR p.ozntargr = 'S1')), "
                
                + "(select sum(p.iznos) "
                + "FROM dtaksa p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T2' OR p.ozntargr = 'U2')), "  
                
                + "(select sum(p.iznos) "
                + "FROM dtaksa p WHERE p.iddok = a.iddok AND "
                + "(p.ozntargr = 'T3' OR p.ozntargr = 'U3')), "  
                
                + "k.naziv, "
                + "k.grad, "
                + "k.pib, "
                + "k.srbija, "
                + "k.zemljakomitenta, "
                + "k.domacikomitent, "
                + "od.iznossaporezom, "
                + "k.obveznikpdv, "
                + "a.oznrj, "
                + "a.oznOgranak, "
                
                + "(select sum(p.iznos) "
                + "FROM dtaksa p WHERE p.iddok = a.iddok AND "
                + "p.ozntargr = 'S1') "
                
                + "FROM "
                + "dokument a, "
                + "opstidokument od, "
                + "komitent k "
                + "WHERE "
                + "a.sfrkomitent = k.sfrkomitent "
                + "AND a.tip IN (%s) "
                + "AND (NOT a.podtip = 'POCETNO' OR a.podtip IS NULL) "
                + "AND od.iddok = a.iddok "
                
                + "AND a.arhiviran = 1 "
                
                + "%s "
                + "AND a.datum >= '%s' "
                + "AND a.datum <= '%s' "
                
                + " {where} "
                
                + "ORDER BY a.datum";
        
        // The empty second argument inserts no extra condition, and {where} is then removed,
        // leaving the query ordered only by a.datum.
        que = String.format(que, pdv, "", datPoc.toString(), datKraj.toString());
        que = que.replace("{where}", "");
        
        return que;
    }
}
