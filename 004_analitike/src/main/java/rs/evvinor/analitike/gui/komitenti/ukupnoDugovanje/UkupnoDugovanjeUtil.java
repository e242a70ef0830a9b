/*
 * Builds the SQL text for an outstanding-balance overview per komitent, grouped by komitent code
 * and name. The overview covers customers, suppliers or both, and the caller picks the scope with
 * the int constants below. createDependentQuery fills three string templates (customer, supplier
 * and a combined wrapper) with filters for komitent kind, a cut-off date and sort order. It
 * returns the finished query as a string and does not run it. The document type codes are read
 * from TipDokumentConfig.get() each time a template is built, so the SQL always reflects the
 * current configuration.
 */
package rs.evvinor.analitike.gui.komitenti.ukupnoDugovanje;

import java.sql.Date;

import rs.evvinor.globals.TipDokumentConfig;

/**
 * Holds only static constants and one static builder method, so it is used without creating an
 * instance.
 */
public class UkupnoDugovanjeUtil {

    /**
     * Selects komitents with domacikomitent = 1; any value other than this and TIP_KOMITENT_INO
     * adds no komitent-kind filter at all.
     */
    public static final int TIP_KOMITENT_DOMACI = 0;
    /**
     * Selects komitents with domacikomitent = 0.
     */
    public static final int TIP_KOMITENT_INO = 1;

    /**
     * View values are tested with == in createDependentQuery; a value outside 0, 1 and 2 makes the
     * method return null.
     */
    public static final int TIP_PREGLED_KUPCI = 1;
    /**
     * Produces only the supplier template; the kompenzacija flag has no effect in this view.
     */
    public static final int TIP_PREGLED_DOBAVLJACI = 2;
    /**
     * Zero means the combined view, which full-joins the customer and supplier results on the
     * komitent code.
     */
    public static final int TIP_PREGLED_KUPCI_I_DOBAVLJACI = 0;

    /**
     * Sorts by the sifra alias in a single view, or by sfr in the combined view.
     */
    public static final int TIP_SORT_SIFRA = 0;
    /**
     * Sorts by k.naziv in a single view, or by the nzv alias in the combined view; any other sort
     * value leaves the result unordered.
     */
    public static final int TIP_SORT_NAZIV = 1;

    /**
     * Assembles one SELECT per view in which every document row for a komitent is folded into
     * signed sums: fakturisano, otpremnice, uplate and avans. Each CASE has no ELSE, so rows that
     * match no branch yield NULL, and SUM skips them. If a group has no matching rows, its column
     * is NULL rather than 0, which is why the combined wrapper applies coalesce. The date
     * parameter goes in as its string form in 'yyyy-mm-dd' style, and the filter is inclusive
     * (datum <= date). When avansi is false, the avans column becomes the constant 0.00, so the
     * column set does not change. tipRj == 1 drops work units whose gtip is 'E', and only the
     * customer template does this. Example, customer view: a non-storno FAKTURA of 1000, a storno
     * FAKTURA of 1000 and an UPLATA_KUPCA of 400 give fakturisano 1000 - 1000 = 0 and uplate 400.
     */
    public static String  createDependentQuery(int tipKomitent, int tipPregleda, int tipRj, 
            int tipSort, Date date, boolean kompenzacija, boolean avansi) {

        /* Query pregeld KUPCI sa otpremanicama */
        String queryKupci = 
               "SELECT " + 
                "	CAST(d.sfrKomitent AS INT) AS sifra, " + 
                "	k.naziv AS naziv, " + 
                "	sum(CASE " + 
                "		WHEN d.storno = 0 and ( (d.tip = '"+ TipDokumentConfig.get().OTPIS_POTRAZIVANJA +"' AND d.podTip='OTPIS_FAKTURA' )OR d.tip = '"+TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA+"' OR d.tip = '" + TipDokumentConfig.get().ZATVARANJE_PRIHODOM + "') THEN -d.iznos " + // dobavljač nam duguje vraćamo dug
                "		WHEN d.storno = 1 and ( (d.tip = '"+ TipDokumentConfig.get().OTPIS_POTRAZIVANJA +"' AND d.podTip='OTPIS_FAKTURA' ) OR d.tip = '"+TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA+"' OR d.tip = '" + TipDokumentConfig.get().ZATVARANJE_PRIHODOM + "') THEN (d.iznos) " + // Stornira se prethodno zaduženje kupac ponovo duguje
                "		WHEN d.storno = 0 and (d.tip = '"+ TipDokumentConfig.get().FAKTURA +"' OR d.tip = '"+ TipDokumentConfig.get().FAKTURA_SERVISA + "' OR d.tip = '"+ TipDokumentConfig.get().FAKTURA_USLUGA + "' OR d.tip = '" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA + "' OR d.tip = '" + TipDokumentConfig.get().RACUN_KUPCA + "') THEN d.iznos " + //Izdajemo veću fakturu kupac nam duguje
                "		WHEN d.storno = 1 and (d.tip = '"+ TipDokumentConfig.get().FAKTURA +"' OR d.tip = '"+ TipDokumentConfig.get().FAKTURA_SERVISA + "' OR d.tip = '"+ TipDokumentConfig.get().FAKTURA_USLUGA + "' OR d.tip = '" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA + "' OR d.tip = '" + TipDokumentConfig.get().RACUN_KUPCA + "') THEN -(d.iznos) " + // Dolazi do poništenja fakture kupac nam vise ne duguje
                "		END) AS fakturisano, " + 
                "	(SELECT " + 
                "			sum(CASE b.storno " + 
                "				WHEN 0 THEN b.iznos " + //Saldo se smanjuje
                "				WHEN 1 THEN -(b.iznos) " + //Saldo se uvecava
                "				END) " + 
                "	FROM faktura b WHERE (b.tip = '"+TipDokumentConfig.get().OTPREMNICA+"' ) AND b.sfrkomitent = d.sfrkomitent " + 
                "	 AND  b.arhiviran = 1 " + 
                "	AND b.faktura IS null and b.datum <= '"+date+"') AS otpremnice, " + 
                "	sum(CASE " + 
                " 		WHEN d.tip ='" + TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ + "' THEN -d.iznos " +// Kupac nama duguje
                "		WHEN d.tip ='" + TipDokumentConfig.get().UPLATA_KUPCA + "' THEN d.iznos " +// Vraćamo dug
                "		WHEN d.tip ='" + TipDokumentConfig.get().UPLATA_PAZARA + "' THEN d.iznos " +// Vraćamo dug 
                "		WHEN d.tip ='" + TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC + "' THEN d.iznos " +// Vraćamo dug 
                "		WHEN d.tip ='" + TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC + "' THEN -d.iznos " +// Vraćamo dug         
                "		WHEN d.storno = 1 AND d.tip = '" + TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC + "' THEN -d.iznos " +
                "		WHEN d.storno = 0 AND d.tip = '" + TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC + "' THEN d.iznos " +
                "		END) AS uplate  , " + 
                (avansi ?                 
                "	sum(CASE " + 
                "		WHEN d.tip = '" + TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS + "' THEN d.iznos " + 
                "		WHEN d.tip = '" + TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ + "' THEN -d.iznos " + 
                "		WHEN d.storno = 1 AND d.tip = '" + TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC + "' THEN d.iznos " +
                "		WHEN d.storno = 0 AND d.tip = '" + TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC + "' THEN -d.iznos " +
                "		END) AS avans " : " 0.00 as avans ") +
                "FROM " + 
                "	dokument d, " + 
                "	komitent k, " + 
                "	radnajedinica rj " + 
                "WHERE " + 
                "	d.sfrkomitent = k.sfrkomitent " + 
                "	AND d.arhiviran = 1 " + 
                "	and d.oznrj = rj.oznrj " + 
                "	AND d.iznos != 0" + " %s %s" +
                "	and ((d.tip = '" + TipDokumentConfig.get().OTPIS_POTRAZIVANJA + "' OR d.tip = '" + TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA + "' OR d.tip = '" + TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC + "' OR "+
                "  d.tip = '"+ TipDokumentConfig.get().FAKTURA +"' OR d.tip = '"+ TipDokumentConfig.get().FAKTURA_SERVISA + "' OR d.tip = '"+ TipDokumentConfig.get().FAKTURA_USLUGA + "' OR d.tip = '" + TipDokumentConfig.get().ZATVARANJE_PRIHODOM + "' OR d.tip = '" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA + "' OR " +
                "  d.tip ='" + TipDokumentConfig.get().UPLATA_DOBAVLJACU_POVRACAJ + "' OR " +
                "  d.tip ='" + TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ + "' OR d.tip = '" + TipDokumentConfig.get().UPLATA_KUPCA + "' OR " +
                "  d.tip ='" + TipDokumentConfig.get().UPLATA_PAZARA + "' OR " +
                "  d.tip ='" + TipDokumentConfig.get().OTPREMNICA + "' OR " +
                " d.tip = '" + TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS + "'  OR d.tip = '" + TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ + "' OR " + 
                " d.tip = '" + TipDokumentConfig.get().RACUN_KUPCA + "' OR d.tip = '" + TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC + "' OR d.tip = '" + TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC + "' )" +
                "		AND d.sfrkomitent = d.sfrkomitent AND d.arhiviran = 1) " +
                ((tipRj == 1) ? " AND rj.gtip <> 'E' " : "") +
                "GROUP BY " + 
                "	d.sfrkomitent, " + 
                "	k.naziv " + 
                " %s ";

  
        /* Query pregeld DOBAVLJACI sa otpremanicama */
        String queryDobavljaci =
                "SELECT " + 
                "	CAST(d.sfrKomitent AS INT) AS sifra, " + 
                "	k.naziv AS naziv, " + 
                "	sum(CASE " + 
                "		 WHEN d.storno =0 AND ( (d.tip = '" + TipDokumentConfig.get().OTPIS_POTRAZIVANJA + "' AND d.podTip='OTPIS_RACUN_DOBAVLJACA' ) OR d.tip = '" + TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA + "' ) THEN -(d.iznos) " +// dobavljač nam duguje vraćamo dug - knjiženje obaveze.
                "		 WHEN d.storno =1 AND ( (d.tip = '" + TipDokumentConfig.get().OTPIS_POTRAZIVANJA + "' AND d.podTip='OTPIS_RACUN_DOBAVLJACA' ) OR d.tip = '" + TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA + "' ) THEN d.iznos " + // Stornira se prethodno zaduženje dobavljač ponovo duguje
                "		 WHEN d.storno =0 AND ((d.tip = '"+ TipDokumentConfig.get().KALKULACIJA + "' AND d.podtip = '" + TipDokumentConfig.get().FAKTURA + "') OR (d.tip = '" + TipDokumentConfig.get().KALKULACIJA + "' AND d.podtip = 'POCETNO')) THEN d.iznos " + //Izdajemo veću fakturu mi njemu dugujemo
                "		 WHEN d.storno =1 AND ((d.tip = '"+ TipDokumentConfig.get().KALKULACIJA + "' AND d.podtip = '" + TipDokumentConfig.get().FAKTURA + "') OR (d.tip = '" + TipDokumentConfig.get().KALKULACIJA + "' AND d.podtip = 'POCETNO')) THEN -(d.iznos) " + // Dolazi do poništenja fakture mi njemu vise ne duguje        
                "        WHEN d.storno =0 AND ((d.tip = '"+ TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND d.podtip = '" + TipDokumentConfig.get().FAKTURA + "') OR (d.tip = '" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND d.podtip = 'POCETNO')) THEN d.iznos " + //Izdajemo veću fakturu mi njemu dugujemo
                "        WHEN d.storno =1 AND ((d.tip = '"+ TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND d.podtip = '" + TipDokumentConfig.get().FAKTURA + "') OR (d.tip = '" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND d.podtip = 'POCETNO')) THEN -(d.iznos) " + // Dolazi do poništenja fakture mi njemu vise ne duguje
                "		 WHEN d.storno =0 AND (d.tip = '"+ TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "' OR d.tip = '"+ TipDokumentConfig.get().RACUN_DOBAVLJACA + "' OR d.tip = '"+ TipDokumentConfig.get().ZATVARANJE_RASHODOM + "' OR d.tip = '" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA + "' OR d.tip = '" + TipDokumentConfig.get().TROSAK + "')  " + // dobavljač nam duguje vraćamo dug - Priznanica
                "		 THEN d.iznos " + 
                "		 WHEN d.storno =1 AND (d.tip = '"+ TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "' OR d.tip = '"+ TipDokumentConfig.get().RACUN_DOBAVLJACA + "' OR d.tip = '"+ TipDokumentConfig.get().ZATVARANJE_RASHODOM + "' OR d.tip = '" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA + "' OR d.tip = '" + TipDokumentConfig.get().TROSAK + "')  " + // Stornira se prethodna priznanica dobavljač nam duguje
                "		 THEN -(d.iznos) " + 
                "		 END) AS fakturisano, " + 
                "	((SELECT " + 
                "		- COALESCE(sum(COALESCE(a.fakturisano,0) - COALESCE(a.stornirano,0)),0) " + 
                "	  FROM kalkulacijazapisnik a " + 
                "	  INNER JOIN kalkulacija b ON b.iddok = a.kalkulacija " + 
                "	  INNER JOIN kalkulacija c ON c.iddok = a.zapisnik " + 
                "	  WHERE b.sfrKomitent = d.sfrKomitent )) " + 
                "	  + COALESCE(sum(CASE " + 
                "		 	WHEN d.storno = 1 AND ( d.tip = '"+ TipDokumentConfig.get().KALKULACIJA + "' AND d.podtip = '" + TipDokumentConfig.get().OTPREMNICA + "')  THEN -(d.iznos) " +
                "			WHEN d.storno = 0 AND ( d.tip = '"+ TipDokumentConfig.get().KALKULACIJA + "' AND d.podtip = '" + TipDokumentConfig.get().OTPREMNICA + "')  THEN d.iznos " +
                "           WHEN d.storno = 1 AND ( d.tip = '"+ TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND d.podtip = '" + TipDokumentConfig.get().OTPREMNICA + "')  THEN -(d.iznos) " +
                "           WHEN d.storno = 0 AND ( d.tip = '"+ TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND d.podtip = '" + TipDokumentConfig.get().OTPREMNICA + "')  THEN d.iznos " +
                "			WHEN d.storno = 0 AND  d.tip = '"+ TipDokumentConfig.get().ZATVARANJE_OTPREMNICE_RAZLIKOM +"'  THEN -(d.iznos) " + // Dolazi do zatvaranja otpremnice mi njemu vise ne dugujemo
                "			WHEN d.storno = 1 AND  d.tip = '"+ TipDokumentConfig.get().ZATVARANJE_OTPREMNICE_RAZLIKOM +"'  THEN d.iznos " +// Dolazi do poništenja zatvaranja otpremnice
                "			END),0) AS otpremnice, " + 
                "	sum(CASE " + 
                "		 WHEN d.tip ='" + TipDokumentConfig.get().UPLATA_DOBAVLJACU_POVRACAJ + "' THEN -d.iznos " +// Dobavljaču nismo uplatili
                "		 WHEN d.tip ='" + TipDokumentConfig.get().UPLATA_DOBAVLJACU + "' THEN d.iznos " +// Dobavljaču je uplaćeno vraćamo dug
                "		 WHEN d.storno = 1 AND d.tip ='" + TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC + "' THEN -d.iznos " +
                "		 WHEN d.storno = 0 AND d.tip ='" + TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC + "' THEN d.iznos " +// Dobavljaču je uplaćeno vraćamo dug
                "		 WHEN d.tip ='" + TipDokumentConfig.get().PRENOS_NA_FAKTURU_DOBAVLJAC + "' THEN d.iznos " +// Vraćamo dug
                "		 WHEN d.tip ='" + TipDokumentConfig.get().PRENOS_SA_FAKTURE_DOBAVLJAC + "' THEN -d.iznos " +// Vraćamo dug                 
                "		 END) AS uplate, " + 
                (avansi ? 
                "	sum(CASE " +
                "		WHEN d.tip = '"+ TipDokumentConfig.get().UPLATA_DAT_AVANS +"'  THEN d.iznos " + // U ovom slučaju vraćamo dug našem komitentu jer je knjiženjem avansa transformisan dug u novac.
                "		WHEN d.tip = '" + TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ + "' THEN -(d.iznos) " + // Stornira se prethodna uplata i ponovo vraćamo dug dobavljaču
                "		WHEN d.storno = 0 AND d.tip = '" + TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC + "' THEN -(d.iznos) " + 
                "		WHEN d.storno = 1 AND d.tip = '" + TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC + "' THEN d.iznos " +
                "		END) AS avans " : " 0.00 as avans ")+
                "FROM " + 
                "	 dokument d, komitent k " + 
                "WHERE " + 
                "	 d.sfrkomitent = k.sfrkomitent " + 
                "	 and d.arhiviran = 1 " + 
                "	 AND d.iznos != 0" + " %s %s" +
                "	 AND (d.tip = '" + TipDokumentConfig.get().UPLATA_DAT_AVANS +"'" +
                " OR d.tip = '" + TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC + "'" +
                " OR d.tip = '"+ TipDokumentConfig.get().UPLATA_DOBAVLJACU + "'" +
                " OR d.tip = '" + TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC + "'" +
                " OR d.tip = '" + TipDokumentConfig.get().UPLATA_DOBAVLJACU_POVRACAJ + "'" +
                " OR d.tip = '" + TipDokumentConfig.get().OTPIS_POTRAZIVANJA + "'" +
                " OR d.tip = '" + TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA + "'" +
                " OR (d.tip = '"+ TipDokumentConfig.get().KALKULACIJA + "' AND d.podtip = '" + TipDokumentConfig.get().FAKTURA + "')" +
                " OR (d.tip = '"+ TipDokumentConfig.get().KALKULACIJA + "' AND d.podtip = 'POCETNO')" +
                " OR (d.tip = '"+ TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND d.podtip = '" + TipDokumentConfig.get().FAKTURA + "')" +
                " OR (d.tip = '"+ TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND d.podtip = 'POCETNO')" +
                " OR d.tip = '" + TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "'" +
                " OR d.tip = '" + TipDokumentConfig.get().RACUN_DOBAVLJACA + "'" +
                " OR d.tip = '" + TipDokumentConfig.get().ZATVARANJE_RASHODOM + "'" +
                " OR d.tip = '" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA + "'" +
                " OR d.tip = '" + TipDokumentConfig.get().TROSAK +"'" +
                " OR (d.tip = '"+ TipDokumentConfig.get().KALKULACIJA + "' AND d.podtip = '" + TipDokumentConfig.get().OTPREMNICA + "')" +
                " OR (d.tip = '"+ TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND d.podtip = '" + TipDokumentConfig.get().OTPREMNICA + "')" +
                " OR d.tip = '" + TipDokumentConfig.get().ZATVARANJE_OTPREMNICE_RAZLIKOM + "'" +
                " OR d.tip = '" + TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ + "'" +
                " OR d.tip = '" + TipDokumentConfig.get().PRENOS_NA_FAKTURU_DOBAVLJAC + "'" +
                " OR d.tip = '" + TipDokumentConfig.get().PRENOS_SA_FAKTURE_DOBAVLJAC + "')" +
                " AND d.arhiviran = 1 " +
                "GROUP BY " + 
                "	 d.sfrkomitent, " + 
                " 	 k.naziv " + 
                " %s " ; 
        /*deo UPITA preko kojeg su spojeni pregled kupaca i dobavljaca*/
        String queryKupciDobavljaci =
                "SELECT " + 
                "		CAST(coalesce(kupci.k_sifra, dobavljaci.d_sifra) AS INT) AS sfr, " + 
                "		coalesce(kupci.k_naziv, dobavljaci.d_naziv) AS nzv, " + 
                "		kupci.k_fakotp, " + 
                "		kupci.k_avupl, " + 
                "		dobavljaci.d_fakotp, " + 
                "		dobavljaci.d_avupl " + 
                "FROM " + 
                "( " + 
                "		SELECT " + 
                "			x.sifra AS k_sifra, " + 
                "			x.naziv AS k_naziv, " + 
                "			coalesce(x.fakturisano,0)+coalesce(	 x.otpremnice,0) AS k_fakotp, " + 
                "			coalesce(x.uplate,0)+coalesce(x.avans,0) AS k_avupl " + 
                "        FROM ( %s )x " + 
                "		 )kupci " + 
                "       FULL JOIN " +
                "      ( SELECT  " + 
                "       	 y.sifra AS d_sifra, " + 
                "			 y.naziv AS d_naziv, " + 
                "			 coalesce(y.fakturisano,0)+coalesce(	 y.otpremnice,0) AS d_fakotp, " + 
                "			 coalesce(y.uplate,0)+coalesce(y.avans,0) AS d_avupl " + 
                "       FROM (%s)y " + 
                "		 )dobavljaci ON kupci.k_sifra = dobavljaci.d_sifra " + 
                (!kompenzacija ? ""  : "where (kupci.k_fakotp - kupci.k_avupl <> 0) AND (dobavljaci.d_fakotp - dobavljaci.d_avupl <> 0) ") +
                " %s ";
           
                
        /*Pravljneje filtera po datumu*/
        String datum = String.format("AND d.datum <= '%s'", date);
        
        // Used inside each single-view template, where the columns are still named sifra and
        // k.naziv.
        String sort = "";
        // Used only by the combined wrapper, whose outer columns carry the aliases sfr and nzv, so
        // the inner sort names would not resolve there.
        String sort1 = "";
        // Stays null unless tipPregleda equals one of the three TIP_PREGLED values.
        String baseQuery = null;
        
        /*Pravljenje filtera tipa komitenta po odabranom tipu*/
        String tKomitent;
        // This if chain runs before the templates are formatted, because tKomitent fills their
        // first %s slot.
        if (tipKomitent == TIP_KOMITENT_DOMACI) {
            // Begins with AND because it is inserted straight after the "d.iznos != 0" condition
            // in the WHERE clause.
            tKomitent = "AND k.domacikomitent = 1";
        } else if (tipKomitent == TIP_KOMITENT_INO) {
            // Foreign komitents are those whose domacikomitent flag is 0.
            tKomitent = "AND k.domacikomitent = 0";
        } else {
            // An empty string leaves the WHERE clause valid and applies no komitent-kind
            // restriction.
            tKomitent = "";
        }
        
        // The sort strings go in the last %s slot, after GROUP BY. In the combined view, the inner
        // queries still get sort while the outer query gets sort1.
        if(tipSort == TIP_SORT_NAZIV){
            // k.naziv is part of the GROUP BY, so ordering by it is allowed in the grouped query.
            sort = "ORDER BY k.naziv";
            // nzv is coalesce(k_naziv, d_naziv), so a komitent found on only one side is still
            // sorted by its name.
            sort1 = "ORDER BY nzv";
        }else if(tipSort == TIP_SORT_SIFRA){
            // sifra is the CAST(... AS INT) alias, so ordering is numeric. For example, code 10
            // sorts after code 9, not between 1 and 2 as plain text would.
            sort = "ORDER BY sifra";
            // sfr is the integer coalesce of both sides' codes, so rows from either side
            // interleave by code.
            sort1 = "ORDER BY sfr";
        }else{
            // Any unknown sort value substitutes empty text, so the trailing %s leaves no ORDER BY
            // in the query.
            sort = "";
            // Kept in step with sort, so the combined query is also left unordered.
            sort1 = "";
        }
        
        // Each template has exactly three %s slots, filled in this order: komitent filter, date
        // filter, sort. Any literal percent sign added to a template would have to be written as
        // %% for String.format.
        if (tipPregleda == TIP_PREGLED_DOBAVLJACI) {
            // The supplier template needs no tipRj handling because it does not join
            // radnajedinica.
            baseQuery = String.format(queryDobavljaci, tKomitent, datum, sort);
        } else if (tipPregleda == TIP_PREGLED_KUPCI) {
            // The customer template already contains the tipRj condition, which was added when the
            // string was built.
            baseQuery = String.format(queryKupci, tKomitent, datum, sort);
        } else if (tipPregleda == TIP_PREGLED_KUPCI_I_DOBAVLJACI) {
            // Both inner queries are formatted first, with the same filters and sort, and then
            // become derived tables x and y in the wrapper.
            String baseQuery1 = String.format(queryKupci, tKomitent, datum, sort);
            // Fills the supplier template with the same komitent and date filters as the customer
            // one, so both sides of the join cover the same komitents and period.
            String baseQuery2 = String.format(queryDobavljaci, tKomitent, datum, sort);
            // In the wrapper, k_fakotp is fakturisano + otpremnice and k_avupl is uplate + avans,
            // with NULL treated as 0. The d_ columns are built the same way. With kompenzacija
            // set, a row is kept only when both differences are non-zero. For example, k_fakotp
            // 1000 and k_avupl 400 give 600, and the supplier side must also differ from 0. A
            // komitent present on only one side has NULLs on the other side, so the comparison is
            // not true and the row is dropped.
            baseQuery = String.format(queryKupciDobavljaci, baseQuery1, baseQuery2, sort1);
        }
        
        // Returns SQL text only, or null for an unrecognised view value; callers must execute the
        // query and handle a null result themselves.
        return baseQuery;
    }
}
