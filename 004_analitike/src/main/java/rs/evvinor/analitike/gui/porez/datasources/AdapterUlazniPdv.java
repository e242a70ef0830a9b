/*
 * Turns one row of an input-VAT query, an Object array with values at fixed positions, into the
 * named fields of a JasperReports report. Each call to getDynamicValue unpacks the whole row again
 * and replaces nulls with zero, "" or -1. It then rewrites the base and tax columns according to
 * the document type and the tax-kind code at index 7, and negates amounts for knjizno odobrenje
 * and storno rows. Finally it returns the single value that fieldName asks for. The helper methods
 * build the document label, the description and the readable tax-kind text. The only instance
 * state is the uvoz flag from the constructor.
 */
package rs.evvinor.analitike.gui.porez.datasources;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

/**
 * Report data-source adapter whose only override is getDynamicValue; it keeps no per-row state
 * between calls.
 */
public class AdapterUlazniPdv extends PzBeanDataSourceAdapter {

    /**
     * Customer-type code read from index 34: a 3 is rewritten to 1 before the carina field is
     * returned, a 2 passes through as 2, and a null becomes -1.
     */
    private final static Integer TIP_KOMITENTA_CARINA = 3;

    /**
     * Only read to decide whether the grupa field is taken from index 22; when false, grupa is
     * always returned as null.
     */
    boolean uvoz = false;

	public AdapterUlazniPdv(boolean uvoz) {
		super();
		this.uvoz = uvoz;
	}

	/**
	 * Recomputes every column for each requested field, so asking for twenty fields of one row
	 * repeats the same work twenty times. Index 39 is read unconditionally, so the row needs at
	 * least 40 elements. Index 5 (storno) and index 1 (document type) must not be null, because
	 * they are unboxed or dereferenced below.
	 */
	@Override
	public Object getDynamicValue(String fieldName, Object red)
			throws JRException {
		// A null row yields null for every field name.
		if (red == null) {
			return null;
		}
		String sifraPibIMesto = null;
		
		Object[] ulazniPdv = (Object[]) red;
		// 0-oznakaDokumenta, 1-tipDokumenta, 2-podtip dokumenta, 3.date,
		// 4.sifra dobavljaca, 5.storno, 6.redni broj
		// 7-vrsta porez
		// 8-osnovica visa stopa, 9-osn.niza stopa, 10-osn.naknada poljopr,
		// 11.porez visa stopa, 12-porez niza stopa, 13-porez naknada poljopr
		String oznakaDokumenta = (String) ulazniPdv[0];
		String tipDokumenta = (String) ulazniPdv[1];
		String podtipDokumenta = (String) ulazniPdv[2];
		Date datum = (Date) ulazniPdv[3];
		// The supplier text is built only when index 4 is present, as "[code], value at 16, value
		// at 15"; for example "0042", "X", "Y" gives "[0042], X, Y". A null at index 15 or 16
		// shows up as the text "null".
		if (ulazniPdv[4] != null) {// sifra komitenta
			sifraPibIMesto = "[" + (String)ulazniPdv[4] + "], " + (String)ulazniPdv[16] + ", " 
                    + (String)ulazniPdv[15];
		}
		Integer storno = (Integer) ulazniPdv[5];
		Integer redniBroj = (Integer) ulazniPdv[6];
		// Null becomes "", so none of the porez.equals checks below can match such a row.
		String porez = (String) (ulazniPdv[7] == null ? "" : ulazniPdv[7]);
		BigDecimal visaStopaOsnovica = ulazniPdv[8] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[8];
		BigDecimal nizaStopaOsnovica = ulazniPdv[9] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[9];
		BigDecimal naknadaPoljoprOsnovica = ulazniPdv[10] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[10];
		BigDecimal visaStopaPorez = ulazniPdv[11] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[11];
		BigDecimal nizaStopaPorez = ulazniPdv[12] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[12];
		BigDecimal naknadaPoljoprPorez = ulazniPdv[13] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[13];
		String nazivKupca = (String) (ulazniPdv[14] == null ? "" : ulazniPdv[14]);
		// The -1 default marks a missing value: the obveznik == 0 branch and both domaci checks
		// then stay false.
		Integer obveznik = (Integer) (ulazniPdv[21] == null ? -1 : ulazniPdv[21]);
		Integer domaci = (Integer) (ulazniPdv[19] == null ? -1 : ulazniPdv[19]);
		// Left as null when absent, and copied as is into the BEZ_PRAVA, OSLOBODJENO and
		// NIJE_OBVEZNIK columns.
		BigDecimal iznos = (BigDecimal) ulazniPdv[20];
		
		// uvoz
		BigDecimal t1Uvoz = ulazniPdv[23] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[23];
		BigDecimal t2Uvoz = ulazniPdv[24] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[24];
		BigDecimal t3Uvoz = ulazniPdv[25] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[25];

		// Starting values for every document type; types without a block below keep them
		// unchanged.
		BigDecimal bezPravanaOdbitak = porez.equals("BEZ_PRAVA") ? iznos : new BigDecimal(0.0);
		BigDecimal oslobodjenoPdv = porez.equals("OSLOBODJENO") ? iznos : new BigDecimal(0.0);
		// Stays zero unless a type-specific block below moves the amount into this column.
		BigDecimal nijeObveznikPdv = new BigDecimal(0.0);

		BigDecimal odobrenjeIznos = ulazniPdv[29] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[29];
		String odobrenjeOslobodjenje = ulazniPdv[30] == null ? "" : (String) ulazniPdv[30];
		if (ulazniPdv[31] != null ) {
			String pomocna = (String)ulazniPdv[31];
		}
		
		// Radna jedinica
		String rj = ulazniPdv[32] == null ? "nema" : (String)ulazniPdv[32];
		String ogranak = ulazniPdv[33] == null ? "nema" : (String)ulazniPdv[33];
		Integer carina = (Integer)(ulazniPdv[34] == null ? -1 : ulazniPdv[34]);
		
		// uvoz osnovica
		BigDecimal t1UvozOsnovica = ulazniPdv[35] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[35];
		BigDecimal t2UvozOsnovica = ulazniPdv[36] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[36];
		BigDecimal t3UvozOsnovica = ulazniPdv[37] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[37];
		
        BigDecimal s1Osnovica = ulazniPdv[38] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[38];
        BigDecimal s1Pdv = ulazniPdv[39] == null ? BigDecimal.ZERO : (BigDecimal) ulazniPdv[39];
        Boolean sekundarneSirovine = false;
        
        // Tests the sum, not each value, so a base of 100 with a tax of -100 gives false even
        // though both are set. The flag only affects the f17 description.
        if (s1Pdv.add(s1Osnovica).doubleValue() != 0) {
            sekundarneSirovine = true;
        } else {
            sekundarneSirovine = false;
        }
		
		Integer uvozni;
		// A null import amount was read as zero. pri_uvozu is 0 only when all six import amounts
		// are zero, whatever their scale.
		if (t1Uvoz.signum() == 0 && t2Uvoz.signum() == 0
				&& t3Uvoz.signum() == 0
				&& t1UvozOsnovica.signum() == 0 
				&& t2UvozOsnovica.signum() == 0
				&& t3UvozOsnovica.signum() == 0) {
			uvozni = 0;
		} else {
			uvozni = 1;
		}
		// sekundarne sirovine se pridodaju visoj stopi
		visaStopaOsnovica = visaStopaOsnovica.add(s1Osnovica);
		visaStopaPorez = visaStopaPorez.add(s1Pdv);

		// Starts as a copy of domaci and is flipped near the end of the method, after the amounts
		// are settled.
		Integer strani = domaci;
		if (carina.equals(TIP_KOMITENTA_CARINA)) {
			carina = 1;
		}
		
		Integer grupa = null;
		if (uvoz) {
			grupa = (Integer)ulazniPdv[22];
		}

		// For calculations and raw-material receipts, each porez code moves iznos into its own
		// column, zeroes the other two special columns and clears the bases and taxes. Because
		// porez holds a single value, at most one of these ifs applies.
		if (tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA) || tipDokumenta.equals(TipDokumentConfig.get().PRIJEMNICA_REPRO)) {
			
			if (porez.equals("BEZ_PRAVA")) {// intervencija
				bezPravanaOdbitak = iznos;
				oslobodjenoPdv = BigDecimal.ZERO;
				nijeObveznikPdv = BigDecimal.ZERO;
                
                visaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;
                

				// Only the secondary raw-material tax survives here. For example, a higher-rate
				// tax of 180 plus s1Pdv of 20 became 200 above and is reset to 20.
				visaStopaPorez = s1Pdv;
				nizaStopaPorez = BigDecimal.ZERO;
				naknadaPoljoprPorez = BigDecimal.ZERO;
                
                
			}
			if (porez.equals("OSLOBODJENO")) {// intervencija
				oslobodjenoPdv = iznos;
				bezPravanaOdbitak = BigDecimal.ZERO;
				nijeObveznikPdv = BigDecimal.ZERO;
                
                visaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;

				visaStopaPorez = BigDecimal.ZERO;
				nizaStopaPorez = BigDecimal.ZERO;
				naknadaPoljoprPorez = BigDecimal.ZERO;
			}
			// NIJE_OBVEZNIK is split by domaci. With 1, the amount goes to the non-taxpayer
			// column. With 0, the block below zeroes only the taxes and keeps the bases. With the
			// -1 default, neither applies and the row keeps its starting values.
			if (porez.equals("NIJE_OBVEZNIK") && domaci == 1) {// intervencija
				nijeObveznikPdv = iznos;
				oslobodjenoPdv = BigDecimal.ZERO;
				bezPravanaOdbitak = BigDecimal.ZERO;
                
                visaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;

				visaStopaPorez = BigDecimal.ZERO;
				nizaStopaPorez = BigDecimal.ZERO;
				naknadaPoljoprPorez = BigDecimal.ZERO;
			}
			if (porez.equals("INO")) {// intervencija
				nijeObveznikPdv = iznos;
				oslobodjenoPdv = BigDecimal.ZERO;
				bezPravanaOdbitak = BigDecimal.ZERO;
                
                visaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;

				visaStopaPorez = BigDecimal.ZERO;
				nizaStopaPorez = BigDecimal.ZERO;
				naknadaPoljoprPorez = BigDecimal.ZERO;
			}
			if(porez.equals("NIJE_OBVEZNIK") && domaci==0){
				visaStopaPorez = BigDecimal.ZERO;
				nizaStopaPorez = BigDecimal.ZERO;
				naknadaPoljoprPorez = BigDecimal.ZERO;
			}
		}
		// Same pattern as the block above, but NIJE_OBVEZNIK applies whatever domaci is, and
		// BEZ_PRAVA clears every tax, including the secondary raw-material part.
		if (tipDokumenta.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE)) {

			if (porez.equals("BEZ_PRAVA")) {// intervencija
				bezPravanaOdbitak = iznos;
				oslobodjenoPdv = BigDecimal.ZERO;
				nijeObveznikPdv = BigDecimal.ZERO;
                
                visaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;

				visaStopaPorez = BigDecimal.ZERO;
				nizaStopaPorez = BigDecimal.ZERO;
				naknadaPoljoprPorez = BigDecimal.ZERO;
			}
			if (porez.equals("OSLOBODJENO")) {// intervencija
				oslobodjenoPdv = iznos;
				bezPravanaOdbitak = BigDecimal.ZERO;
				nijeObveznikPdv = BigDecimal.ZERO;
                
                visaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;

				visaStopaPorez = BigDecimal.ZERO;
				nizaStopaPorez = BigDecimal.ZERO;
				naknadaPoljoprPorez = BigDecimal.ZERO;
			}
			if (porez.equals("NIJE_OBVEZNIK")) {// intervencija
				nijeObveznikPdv = iznos;
				oslobodjenoPdv = BigDecimal.ZERO;
				bezPravanaOdbitak = BigDecimal.ZERO;
                
                visaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;

				visaStopaPorez = BigDecimal.ZERO;
				nizaStopaPorez = BigDecimal.ZERO;
				naknadaPoljoprPorez = BigDecimal.ZERO;
			}
			if (porez.equals("INO")) {// intervencija
				nijeObveznikPdv = iznos;
				oslobodjenoPdv = BigDecimal.ZERO;
				bezPravanaOdbitak = BigDecimal.ZERO;
				
                visaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;

				visaStopaPorez = BigDecimal.ZERO;
				nizaStopaPorez = BigDecimal.ZERO;
				naknadaPoljoprPorez = BigDecimal.ZERO;
			}
		}
        // For supplier invoices, BEZ_PRAVA keeps the higher- and lower-rate bases and taxes and
        // clears only the agricultural compensation pair; the other codes clear all six.
        if (tipDokumenta.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA)) {

			if (porez.equals("BEZ_PRAVA")) {// intervencija
				bezPravanaOdbitak = iznos;
				oslobodjenoPdv = BigDecimal.ZERO;
				nijeObveznikPdv = BigDecimal.ZERO;
                
				
				naknadaPoljoprOsnovica = BigDecimal.ZERO;
				naknadaPoljoprPorez = BigDecimal.ZERO;
			}
			if (porez.equals("OSLOBODJENO")) {// intervencija
				oslobodjenoPdv = iznos;
				bezPravanaOdbitak = BigDecimal.ZERO;
				nijeObveznikPdv = BigDecimal.ZERO;
                
                visaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;

				visaStopaPorez = BigDecimal.ZERO;
				nizaStopaPorez = BigDecimal.ZERO;
				naknadaPoljoprPorez = BigDecimal.ZERO;
			}
			if (porez.equals("NIJE_OBVEZNIK")) {// intervencija
				nijeObveznikPdv = iznos;
				oslobodjenoPdv = BigDecimal.ZERO;
				bezPravanaOdbitak = BigDecimal.ZERO;
                
                visaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;

				visaStopaPorez = BigDecimal.ZERO;
				nizaStopaPorez = BigDecimal.ZERO;
				naknadaPoljoprPorez = BigDecimal.ZERO;
			}
			if (porez.equals("INO")) {// intervencija
				nijeObveznikPdv = iznos;
				oslobodjenoPdv = BigDecimal.ZERO;
				bezPravanaOdbitak = BigDecimal.ZERO;
				
                visaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;

				visaStopaPorez = BigDecimal.ZERO;
				nizaStopaPorez = BigDecimal.ZERO;
				naknadaPoljoprPorez = BigDecimal.ZERO;
			}
		}
		
		// podtipDokumenta is dereferenced here, so cost rows need a non-null subtype. EKSTERNI
		// replaces the porez-based defaults with the amounts at indexes 27 and 28.
		if (tipDokumenta.equals(TipDokumentConfig.get().TROSAK)) {

			if (podtipDokumenta.equals("CARINA")) {// intervencija
				nazivKupca = "CARINA";
			}
			if (podtipDokumenta.equals("EKSTERNI")) {
				bezPravanaOdbitak = (BigDecimal) (ulazniPdv[27] == null ? BigDecimal.ZERO : ulazniPdv[27]);
				oslobodjenoPdv = (BigDecimal) (ulazniPdv[28] == null ? BigDecimal.ZERO : ulazniPdv[28]);
				// The non-taxpayer treatment applies only when no no-deduction amount was found at
				// index 27; otherwise the bases and taxes are kept.
				if (porez.equals("NIJE_OBVEZNIK")&& bezPravanaOdbitak.doubleValue()==0) {// intervencija
					nijeObveznikPdv = iznos;
					visaStopaOsnovica = BigDecimal.ZERO;
					visaStopaPorez = BigDecimal.ZERO;
					nizaStopaOsnovica = BigDecimal.ZERO;
					nizaStopaPorez = BigDecimal.ZERO;
					naknadaPoljoprOsnovica = BigDecimal.ZERO;
					naknadaPoljoprPorez = BigDecimal.ZERO;
				}
			}
		}
		
		// Credit and debit notes take their special column from the text at index 30, compared
		// without case, so "bez_prava" and "BEZ_PRAVA" both match. obveznik == 0 then overrides it
		// and moves the whole amount to the non-taxpayer column.
		if (tipDokumenta.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA)
				|| tipDokumenta.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA)) {
			if (odobrenjeOslobodjenje.equalsIgnoreCase("bez_prava")) {
				bezPravanaOdbitak = odobrenjeIznos;
			} else if (odobrenjeOslobodjenje.equalsIgnoreCase("oslobodjeno")) {
				oslobodjenoPdv = odobrenjeIznos;
			}
			if (obveznik == 0) {// intervencija
				bezPravanaOdbitak = BigDecimal.ZERO;
				oslobodjenoPdv = BigDecimal.ZERO;
				nijeObveznikPdv = odobrenjeIznos;
                
                visaStopaOsnovica = BigDecimal.ZERO;
                visaStopaPorez = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaPorez = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;
                naknadaPoljoprPorez = BigDecimal.ZERO;
			}
			// Credit notes are reported with the opposite sign: 500 without deduction right
			// becomes -500 in f6.
			if (tipDokumenta.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA)) {// intervencija
				bezPravanaOdbitak = bezPravanaOdbitak.negate();
				oslobodjenoPdv = oslobodjenoPdv.negate();
				nijeObveznikPdv = nijeObveznikPdv.negate();
                
                visaStopaOsnovica = visaStopaOsnovica.negate();
                visaStopaPorez = visaStopaPorez.negate();
                nizaStopaOsnovica = nizaStopaOsnovica.negate();
                nizaStopaPorez = nizaStopaPorez.negate();
                naknadaPoljoprOsnovica = naknadaPoljoprOsnovica.negate();
                naknadaPoljoprPorez = naknadaPoljoprPorez.negate();
                
			}
			
		}
		// STORNO - negativni znak
		if (storno == 1) {
			visaStopaOsnovica = visaStopaOsnovica==null ? new BigDecimal(0.0) : visaStopaOsnovica.negate();
			visaStopaPorez = visaStopaPorez==null ? new BigDecimal(0.0) : visaStopaPorez.negate();
			nizaStopaOsnovica = nizaStopaOsnovica==null ? new BigDecimal(0.0) : nizaStopaOsnovica.negate();
			nizaStopaPorez = nizaStopaPorez==null ? new BigDecimal(0.0) : nizaStopaPorez.negate();
			naknadaPoljoprOsnovica = naknadaPoljoprOsnovica==null ? new BigDecimal(0.0) : naknadaPoljoprOsnovica.negate();
			naknadaPoljoprPorez = naknadaPoljoprPorez==null ? new BigDecimal(0.0) : naknadaPoljoprPorez.negate();
			bezPravanaOdbitak = bezPravanaOdbitak==null ? new BigDecimal(0.0) : bezPravanaOdbitak.negate();
			oslobodjenoPdv = oslobodjenoPdv==null ? new BigDecimal(0.0) : oslobodjenoPdv.negate();
			nijeObveznikPdv = nijeObveznikPdv==null ? new BigDecimal(0.0) : nijeObveznikPdv.negate();
		}

		/*-------------- INTERVENCIJE ZA UVOZ-------------------*/
		// domaci komitent dobija vrednost 0, svi ostali 1
		if(strani == 1){
			strani = 0;
		} else {
			strani = 1;
		}
		
		/*-------------- KRAJ INTERVENCIJE ZA UVOZ -------------*/
		
		if (fieldName.equals("f0")) {
			return nazivKupca; 
		}
		if (fieldName.equals("f1")) {
			return datum;
		}
		// Calculations are labelled with the serial number and other types with the document mark;
		// f17 uses the opposite pairing. A null serial number becomes the text "null".
		if (fieldName.equals("f2")) {
			return getOznakaDokumenta(
					tipDokumenta,
					tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA) ? String.valueOf(redniBroj)
							: oznakaDokumenta, sekundarneSirovine);
		}
		if (fieldName.equals("f3")) {
			return visaStopaOsnovica;
		}
		if (fieldName.equals("f4")) {
			return nizaStopaOsnovica;
		}
		if (fieldName.equals("f5")) {
			return naknadaPoljoprOsnovica;
		}
		if (fieldName.equals("f6")) {
			return bezPravanaOdbitak;
		}
		if (fieldName.equals("f7")) {
			return sifraPibIMesto;
		}
		if (fieldName.equals("f8")) {
			return oslobodjenoPdv;
		}
		if (fieldName.equals("f9")) {
			return nijeObveznikPdv;
		}
		if (fieldName.equals("f10")) {
			return visaStopaPorez;
		}

		if (fieldName.equals("f11")) {
			return nizaStopaPorez;
		}
		if (fieldName.equals("f12")) {
			return naknadaPoljoprPorez;
		}
		// f13 to f16 are fixed zeros that never depend on the row.
		if (fieldName.equals("f13")) {
			return new BigDecimal(0.0);
		}
		if (fieldName.equals("f14")) {
			return new BigDecimal(0.0);
		}
		if (fieldName.equals("f15")) {
			return new BigDecimal(0.0);
		}
		if (fieldName.equals("f16")) {
			return 0;
		}
		if (fieldName.equals("f17")) {
			return getOpisDokumenta(
					tipDokumenta,
					tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA) ? oznakaDokumenta : String.valueOf(redniBroj), sekundarneSirovine);
		}
		// Reads the raw row, so it sees index 7 before the null-to-"" substitution and can fall
		// back to index 30.
		if (fieldName.equals("f18")) {
			return getVrsta((Object[])red);
		}
		
		if(fieldName.equals("rj")) {
			return rj;
		}
		if(fieldName.equals("ogranak")) {
			return ogranak;
		}
		if(fieldName.equals("grupa")) {
			return grupa;
		}
		
		/*------------------------------------------*/
		// Polja za uvoz (ulazni PDV)
		if (fieldName.equals("sifra")) {
			return (String) ((Object[]) red)[4];// sifra dobavljaca
		}
		if (fieldName.equals("iznos")) {
			return iznos;
		}
		// 0 only when all six import amounts are zero, as decided above.
		if (fieldName.equals("pri_uvozu")) {
          return uvozni;
            
		}
		if (fieldName.equals("strani")) {
			return strani;
		}
		if (fieldName.equals("carina")) {
			return carina;
		}
		if (fieldName.equals("t1Uvoz")) {
			return t1Uvoz;
		}
		if (fieldName.equals("t2Uvoz")) {
			return t2Uvoz;
		}
		if (fieldName.equals("t3Uvoz")) {
			return t3Uvoz;
		}
		if (fieldName.equals("t1UvozOsnovica")) {
			return t1UvozOsnovica;
		}
		if (fieldName.equals("t2UvozOsnovica")) {
			return t2UvozOsnovica;
		}
		if (fieldName.equals("t3UvozOsnovica")) {
			return t3UvozOsnovica;
		}

		// Any field name not listed above yields null.
		return null;
	}

	/**
	 * Uses index 7 and falls back to index 30 only when 7 is null. The comparison is
	 * case-sensitive, so "bez_prava" at index 30 yields "". OBRACUNAT_SA_PRAVOM shows as "INTERNI
	 * OBRACUN", and unknown or null codes give "".
	 */
	private String getVrsta(Object[] dok) {

		String vrsta = (String)(dok[7] != null ? dok[7] : dok[30]);

		if ("SA_PRAVOM".equals(vrsta)) return "SA PRAVOM";
		if ("BEZ_PRAVA".equals(vrsta)) return "BEZ PRAVA";
		if ("OSLOBODJENO".equals(vrsta)) return "OSLOBODJENO";
		if ("OBRACUNAT_SA_PRAVOM".equals(vrsta)) return "INTERNI OBRACUN";
		if ("INO".equals(vrsta)) return "INO KOMITENT";
        if ("NIJE_OBVEZNIK".equals(vrsta)) return "NIJE OBVEZNIK";
		return "";

	}

	/**
	 * Only calculations get a prefix, for example "Kalkulacija 7". The other listed types return
	 * the mark unchanged, and any other type returns "".
	 */
	private String getOznakaDokumenta(String tip, String oznaka, Boolean sekundarneSirovine) {
		String temp = "";
		if (tip.equals(TipDokumentConfig.get().KALKULACIJA)) {
			temp += "Kalkulacija " + oznaka;
		} else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA)) {
			temp += oznaka;
		} else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA)) {
			temp += oznaka;
		} else if (tip.equals(TipDokumentConfig.get().TROSAK)) {
			temp += oznaka;
		} else if (tip.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE)) {
			temp += oznaka;
		} else if (tip.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA)) {
            temp += oznaka;
        } else if (tip.equals(TipDokumentConfig.get().PRIJEMNICA_REPRO)) {
            temp += oznaka;
        }
		return temp;
	}

	/**
	 * Calculations, costs and delivery-note records append "(s.sirovine) " when the secondary
	 * raw-material flag is set. For example, a calculation with mark K-7 gives "Po:
	 * K-7(s.sirovine) ". Types not listed give "".
	 */
	private String getOpisDokumenta(String tip, String oznaka, Boolean sekundarneSirovine) {
		String temp = "";
		if (tip.equals(TipDokumentConfig.get().KALKULACIJA)) {
			temp += "Po: " + oznaka + (sekundarneSirovine ? "(s.sirovine) " : "");
		} else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA)) {
			temp += "Zaduženje dobavljača";
		} else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA)) {
			temp += "Odobrenje dobavljača";
		} else if (tip.equals(TipDokumentConfig.get().TROSAK)) {
			temp += "Trošak " + (sekundarneSirovine ? "(s.sirovine) " : "");
		} else if (tip.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE)) {
			temp += "Naknadna faktura " + (sekundarneSirovine ? "(s.sirovine) " : "");
		} else if (tip.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA)) {
            temp += "Račun dobavljača";
        } else if (tip.equals(TipDokumentConfig.get().PRIJEMNICA_REPRO)) {
            temp += "Prijemnica repromaterijala";
        }
		return temp;
	}

}
