/*
 * Turns one row of input VAT data, passed as an Object array, into the values of a JasperReports
 * report, one field per call to getDynamicValue. Each call reads the whole row again and replaces
 * missing amounts with zero or marker values. It then moves the amounts between the rate, exempt,
 * no-right-of-deduction and non-taxpayer columns according to the document type and the porez
 * code. Credit notes and reversals then flip signs, and the requested field name picks which
 * derived value is returned. The uvoz flag set in the constructor is the only instance state, and
 * the two private helpers build the document label and description text.
 */
package rs.evvinor.analitike.gui.porez.datasources;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

/**
 * Holds no per-row state, so the same instance can serve every row; all derived values live in
 * locals of getDynamicValue.
 */
public class AdapterUlazniPdvStari extends PzBeanDataSourceAdapter {

    /**
     * A value of 3 at row index 34 is reported in the carina field as 1; any other value passes
     * through unchanged.
     */
    private static final Integer TIP_KOMITENTA_CARINA = 3;
    /**
     * When true, the row is expected to carry a customer group at index 22, which is then returned
     * for the grupa field.
     */
    boolean uvoz = false;

    public AdapterUlazniPdvStari (boolean uvoz) {
        this.uvoz = uvoz;
    }

    /**
     * Recomputes every derived value from the row on each call and then returns only the one named
     * by fieldName. Asking for twenty fields of one row therefore repeats the whole calculation
     * twenty times. The row must have at least 40 elements, and index 1 and index 5 must be
     * non-null, because equals is called on the type and storno is unboxed in a comparison.
     */
    @Override
    public Object getDynamicValue(final String fieldName, final Object obj) throws JRException {

        //u obj se unosi:
        //oznakaDokumenta(String)[0], tipDokumenta(String)[1], podtipDokumenta(String)[2], datum(Date)[3], komitentSifra(String)[4],
        //storno(Integer)[5], redniBroj(Integer)[6], porez(String)[7], visaOsnovica(BigDecimal)[8], nizaOsnovica(BigDecimal)[9], naknadaOsnovica(BigDecimal)[10],
        //visaPorez(BigDecimal)[11], nizaPorez(BigDecimal)[12], naknadaPorez(BigDecimal)[13], komitentNaziv(String)[14], komitentAdresa(String)[15], komitentMesto(String)[16],
        //domaci(Integer)[19], iznos(BigDecimal)[20], obveznik(Integer)[21],
        //za uvoz grupa kupca(Integer)[22], uvozPlacenoT1(BigDecimal)[23], uvozPlacenoT2(BigDecimal)[24], uvozPlacenoT3(BigDecimal)[25],
        //bezPravaOdbitka(BigDecimal)[27], oslobodjenoPdv(BigDecimal)[28],
        //za knjizna odobrenja:
        //iznos_knj_odobrenje(BigDecimal)[29], oslob_ili_bezprava(String)[30], [31](String),
        //rj(String)[32], ogranak(String)[33], carina(Integer)[34],
        //t1UvozOsnovica, t2UvozOsnovica, t3UvozOsnovica [35-37]
        //sekundarne sirovine osnovica i pdv [38-39]

        if(obj == null) return null;

        Integer carina = -1;
        String sifraPibIMesto = null;
        
        String oznakaDokumenta = (String)((Object[])obj)[0];
        String tipDokumenta = (String)((Object[])obj)[1];
        String podtipDokumenta = (String)((Object[])obj)[2];
        Date datum = (Date)((Object[])obj)[3];
        // Built only when the partner code at index 4 is present; it joins code, place (index 16)
        // and address (index 15) as "[code], place, address", otherwise the f7 field is null.
        if(((Object[])obj)[4] != null) sifraPibIMesto = "[" + (String)((Object[])obj)[4] + "], " + (String)((Object[])obj)[16] + ", " + (String)((Object[])obj)[15];
        Integer storno = (Integer)((Object[])obj)[5];
        Integer redniBroj = (Integer)((Object[])obj)[6];
        // An absent tax code becomes the empty string, so the equals checks below can be called
        // safely and none of the porez branches match.
        String porez = (String)((((Object[])obj)[7] == null)? "": ((Object[])obj)[7]);
        BigDecimal visaStopaOsnovica = (((Object[])obj)[8] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[8];
        BigDecimal nizaStopaOsnovica = (((Object[])obj)[9] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[9];
        BigDecimal naknadaPoljoprOsnovica = (((Object[])obj)[10] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[10];
        BigDecimal visaStopaPorez = (((Object[])obj)[11] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[11];
        BigDecimal nizaStopaPorez = (((Object[])obj)[12] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[12];
        BigDecimal naknadaPoljoprPorez = (((Object[])obj)[13] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[13];
        String nazivKupca = (String)((((Object[])obj)[14] == null)? "": ((Object[])obj)[14]);
        // Both obveznik and domaci fall back to -1, which matches neither the 0 nor the 1 tests
        // further down, so a missing flag leaves the amounts as read.
        Integer obveznik = (Integer)((((Object[])obj)[21] == null)? -1: ((Object[])obj)[21]);
        Integer domaci = (Integer)((((Object[])obj)[19] == null)? -1: ((Object[])obj)[19]);

        // Unlike the other amounts, iznos is not defaulted to zero; values copied from it can
        // therefore be null, and the storno block maps such nulls to zero.
        BigDecimal iznos = (BigDecimal)((Object[])obj)[20];

        BigDecimal t1Uvoz = (((Object[])obj)[23] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[23];
        BigDecimal t2Uvoz = (((Object[])obj)[24] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[24];
        BigDecimal t3Uvoz = (((Object[])obj)[25] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[25];

        // Preliminary split by tax code alone, applied to every document type; the type branches
        // below may overwrite it. For porez "BEZ_PRAVA" and iznos 500 this gives 500 here and 0 in
        // the exempt column.
        BigDecimal bezPravanaOdbitak = (porez.equals("BEZ_PRAVA"))? iznos: new BigDecimal(0.0);
        BigDecimal oslobodjenoPdv = (porez.equals("OSLOBODJENO"))? iznos: new BigDecimal(0.0);
        BigDecimal nijeObveznikPdv = new BigDecimal(0.0);

        BigDecimal odobrenjeIznos = (((Object[])obj)[29] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[29];
        String odobrenjeOslobodjenje = (((Object[])obj)[30] == null)? "": ((String)((Object[])obj)[30]);
        String sekundarei = ((Object[])obj)[31] !=null ? ((String)((Object[])obj)[31]) : null;

        // Missing unit and branch values become the text "nema" rather than null, so the rj and
        // ogranak fields always return a string.
        String rj = (((Object[])obj)[32] == null)? "nema": (String)((Object[])obj)[32];
        String ogranak = (((Object[])obj)[33] == null)? "nema": (String)((Object[])obj)[33];

        // Overwrites the initial -1 with the customs marker from index 34, again using -1 when
        // that element is null.
        carina = (Integer)((((Object[])obj)[34] == null)? -1: ((Object[])obj)[34]);
        BigDecimal t1UvozOsnovica = (((Object[])obj)[35] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[35];
        BigDecimal t2UvozOsnovica = (((Object[])obj)[36] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[36];
        BigDecimal t3UvozOsnovica = (((Object[])obj)[37] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[37];

        BigDecimal s1Osnovica = (((Object[])obj)[38] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[38];
        BigDecimal s1Pdv = (((Object[])obj)[39] == null)? BigDecimal.ZERO: (BigDecimal)((Object[])obj)[39];

         // True when index 38 plus index 39 is nonzero as a double; an amount of 100 with a VAT of
         // -100 sums to 0 and leaves it false. It only affects the description text from the
         // helpers.
         Boolean sekundarneSirovine = false;
        if(s1Pdv.add(s1Osnovica).doubleValue() != 0 )
            sekundarneSirovine = true;
        else
            sekundarneSirovine = false;

        // Yields 0 only when all six import amounts are numerically zero. compareTo ignores
        // scale, so an amount read as 0.00 also counts as zero.
        Integer uvozni = (t1Uvoz.compareTo(BigDecimal.ZERO) == 0 &&
                                            t2Uvoz.compareTo(BigDecimal.ZERO) == 0 &&
                                            t3Uvoz.compareTo(BigDecimal.ZERO) == 0 &&
                                            t1UvozOsnovica.compareTo(BigDecimal.ZERO) == 0 &&
                                            t2UvozOsnovica.compareTo(BigDecimal.ZERO) == 0 &&
                                            t3UvozOsnovica.compareTo(BigDecimal.ZERO) == 0)? 0: 1;

        // Folds the secondary raw material base and VAT into the higher-rate columns before the
        // type branches run. Higher-rate base 1000 plus 200 gives 1200. Branches that zero these
        // columns discard the added amount too, except the KALKULACIJA BEZ_PRAVA case, which keeps
        // s1Pdv explicitly.
        visaStopaOsnovica = visaStopaOsnovica.add(s1Osnovica);
        visaStopaPorez = visaStopaPorez.add(s1Pdv);

        // Copies domaci before it is inverted at the end, so the tests below still see the
        // original flag.
        Integer strani = domaci;
        if(carina.equals(TIP_KOMITENTA_CARINA)) carina = 1;

        Integer grupa = null;
        // Read without a null default, so grupa may be null even when uvoz is set.
        if(uvoz) grupa = (Integer)(((Object[])obj)[22]);

        //KALKULACIJA KALKULACIJA KALKULACIJA Prijemnica repromaterijala
        if(tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA) || tipDokumenta.equals(TipDokumentConfig.get().PRIJEMNICA_REPRO)){

            // The full amount goes to the no-right-of-deduction column and all bases are cleared.
            // The higher-rate tax keeps only the secondary raw material VAT, so for s1Pdv 40 the
            // f10 field shows 40 and every other rate column shows zero.
            if(porez.equals("BEZ_PRAVA")){
                bezPravanaOdbitak = iznos;
                oslobodjenoPdv = BigDecimal.ZERO;
                nijeObveznikPdv = BigDecimal.ZERO;

                visaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;

                visaStopaPorez = s1Pdv;
                nizaStopaPorez = BigDecimal.ZERO;
                naknadaPoljoprPorez = BigDecimal.ZERO;
            }

            // The full amount becomes exempt, and every rate base and tax is cleared, including
            // the folded-in secondary raw material amounts.
            if(porez.equals("OSLOBODJENO")){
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
            
            // NIJE_OBVEZNIK
            if(porez.equals("NIJE_OBVEZNIK") && domaci.intValue() == 1){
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
            //INO
            if(porez.equals("INO")){
                // Foreign purchases keep their bases but report no deductible tax in any rate
                // column.
                visaStopaPorez = BigDecimal.ZERO;
                nizaStopaPorez = BigDecimal.ZERO;
                naknadaPoljoprPorez = BigDecimal.ZERO;
            }
            // nije domaci i nije obveznik
            if(porez.equals("NIJE_OBVEZNIK") && domaci.intValue() == 0){
                // Same treatment as INO: bases stay, taxes are cleared, and the non-taxpayer
                // column remains zero.
                visaStopaPorez = BigDecimal.ZERO;
                nizaStopaPorez = BigDecimal.ZERO;
                naknadaPoljoprPorez = BigDecimal.ZERO;
            }

        }

        //ZAPISNIK O OPREMNICE
        if(tipDokumenta.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE)){
            // Unlike the KALKULACIJA branch, this clears the higher-rate tax completely, so no
            // secondary raw material VAT survives.
            if(porez.equals("BEZ_PRAVA")){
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

            if(porez.equals("OSLOBODJENO")){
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
            //NIJE_OBVEZNIK
            if(porez.equals("NIJE_OBVEZNIK")){

                // Here the domestic flag is not checked, so domestic, foreign and unknown partners
                // alike are moved to the non-taxpayer column.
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
            //INO
            if(porez.equals("INO")){
                visaStopaPorez = BigDecimal.ZERO;
                nizaStopaPorez = BigDecimal.ZERO;
                naknadaPoljoprPorez = BigDecimal.ZERO;
            }

        }

        // RACUN DOBAVLJACA
        if(tipDokumenta.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA)){
            // Handles the four tax codes the same way as the ZAPISNIK_OTPREMNICE branch above: one
            // column takes the whole amount, or, for INO, only the taxes are cleared.
            if(porez.equals("BEZ_PRAVA")){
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
            if(porez.equals("OSLOBODJENO")){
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
            //NIJE_OBVEZNIK
            if(porez.equals("NIJE_OBVEZNIK")){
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
            //INO
            if(porez.equals("INO")){
                visaStopaPorez = BigDecimal.ZERO;
                nizaStopaPorez = BigDecimal.ZERO;
                naknadaPoljoprPorez = BigDecimal.ZERO;
            }
        }

        // TROSKOVI
        if(tipDokumenta.equals(TipDokumentConfig.get().TROSAK)){
            // Requires podtipDokumenta to be non-null for TROSAK rows, since equals is called on
            // it; the partner name shown in f0 is replaced by the fixed text.
            if(podtipDokumenta.equals("CARINA")){
                nazivKupca = "CARINA";
            }

            if(podtipDokumenta.equals("EKSTERNI")){

                bezPravanaOdbitak = (BigDecimal)((((Object[])obj)[27] == null)? BigDecimal.ZERO: ((Object[])obj)[27]);
                oslobodjenoPdv = (BigDecimal)((((Object[])obj)[28] == null)? BigDecimal.ZERO: ((Object[])obj)[28]);

                // Moves the amount to the non-taxpayer column only when no no-right amount came
                // from index 27; a cost with 0 there and iznos 300 reports 300 in f9, while the
                // exempt amount from index 28 is left as read.
                if(porez.equals("NIJE_OBVEZNIK") && bezPravanaOdbitak.doubleValue() == 0 )  {

                	nijeObveznikPdv = iznos;

                    visaStopaOsnovica = BigDecimal.ZERO;
                    visaStopaPorez = BigDecimal.ZERO;

                    nizaStopaOsnovica = BigDecimal.ZERO;
                    nizaStopaPorez = BigDecimal.ZERO;

                    naknadaPoljoprOsnovica = BigDecimal.ZERO;
                    naknadaPoljoprPorez = BigDecimal.ZERO;
                }

                // Runs after the check above and overrides the index 27 value with the full
                // amount, clearing all rate columns.
                if( porez.equals("BEZ_PRAVA") ) {
                    bezPravanaOdbitak = iznos;

                    visaStopaOsnovica = BigDecimal.ZERO;
                    visaStopaPorez = BigDecimal.ZERO;

                    nizaStopaOsnovica = BigDecimal.ZERO;
                    nizaStopaPorez = BigDecimal.ZERO;

                    naknadaPoljoprOsnovica = BigDecimal.ZERO;
                    naknadaPoljoprPorez = BigDecimal.ZERO;
                }

            }


        }

        //Knjizno odobrenje dobavljaca ili Knjizno zaduzenje dobavljaca; odobrenje se vodi sa negativnim iznosima
        if (tipDokumenta.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA)||tipDokumenta.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA)){

            if(odobrenjeOslobodjenje.equalsIgnoreCase("bez_prava"))
                bezPravanaOdbitak = odobrenjeIznos;
            else if(odobrenjeOslobodjenje.equalsIgnoreCase("oslobodjeno"))
                oslobodjenoPdv = odobrenjeIznos;

            // A partner marked as non-taxpayer (0) moves the whole credit amount to the
            // non-taxpayer column and clears the other columns; -1 from a missing flag skips this.
            if(obveznik.intValue() == 0){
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

            // Runs after the obveznik check, so for porez BEZ_PRAVA it sets the no-right column to
            // the credit amount even when that check has just cleared it.
            if( porez.equals("BEZ_PRAVA") ) {
                bezPravanaOdbitak = odobrenjeIznos;

                visaStopaOsnovica = BigDecimal.ZERO;
                visaStopaPorez = BigDecimal.ZERO;

                nizaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaPorez = BigDecimal.ZERO;

                naknadaPoljoprOsnovica = BigDecimal.ZERO;
                naknadaPoljoprPorez = BigDecimal.ZERO;
            }

            // Credit notes are reported as negative amounts, so all nine derived columns change
            // sign; 500 becomes -500.
            if (tipDokumenta.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA)) {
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

        // A reversal flips the signs once more, so a reversed credit note returns to positive: 500
        // becomes -500 above and 500 again here. Nulls, which only arise from a missing iznos,
        // become zero instead.
        if(storno==1){

            visaStopaOsnovica = (visaStopaOsnovica == null)? new BigDecimal(0.0): visaStopaOsnovica.negate();
            visaStopaPorez = (visaStopaPorez == null)? new BigDecimal(0.0): visaStopaPorez.negate();

            nizaStopaOsnovica = (nizaStopaOsnovica == null)? new BigDecimal(0.0): nizaStopaOsnovica.negate();
            nizaStopaPorez = (nizaStopaPorez == null)? new BigDecimal(0.0): nizaStopaPorez.negate();

            naknadaPoljoprOsnovica = (naknadaPoljoprOsnovica == null)? new BigDecimal(0.0): naknadaPoljoprOsnovica.negate();
            naknadaPoljoprPorez = (naknadaPoljoprPorez == null)? new BigDecimal(0.0): naknadaPoljoprPorez.negate();

            bezPravanaOdbitak = (bezPravanaOdbitak == null)? new BigDecimal(0.0): bezPravanaOdbitak.negate();
            oslobodjenoPdv = (oslobodjenoPdv == null)? new BigDecimal(0.0): oslobodjenoPdv.negate();

            nijeObveznikPdv = (nijeObveznikPdv == null)? new BigDecimal(0.0): nijeObveznikPdv.negate();
        }

        // Inverts the domestic flag: domaci 1 gives strani 0, while 0 and the missing-value -1
        // both give 1.
        if(strani==1) {
        	strani = 0;
        }else {
        	strani = 1;
        }

        
        if(fieldName.equals("f0")){
            return nazivKupca;
        }else if(fieldName.equals("f1")){
            return datum;
        }else if(fieldName.equals("f2")){
            // For calculations the label uses the sequence number from index 6, and for other
            // types the document mark from index 0; f17 below uses them the other way round.
            return getOznakaDokumenta(tipDokumenta, ((tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA))? String.valueOf(redniBroj): oznakaDokumenta), sekundarneSirovine);
        }else if(fieldName.equals("f3")){
            return visaStopaOsnovica;
        }else if(fieldName.equals("f4")){
            return nizaStopaOsnovica;
        }else if(fieldName.equals("f5")){
            return naknadaPoljoprOsnovica;
        }else if(fieldName.equals("f6")){
            return bezPravanaOdbitak;
        }else if(fieldName.equals("f7")){
            return sifraPibIMesto;
        }else if(fieldName.equals("f8")){
            return oslobodjenoPdv;
        }else if(fieldName.equals("f9")){
            return nijeObveznikPdv;
        }else if(fieldName.equals("f10")){
            return visaStopaPorez;
        }else if(fieldName.equals("f11")){
            return nizaStopaPorez;
        }else if(fieldName.equals("f12")){
            return naknadaPoljoprPorez;
        }else if(fieldName.equals("f13")){
            // Fields f13 to f15 are always a zero BigDecimal and f16 is always the Integer 0,
            // whatever the row holds.
            return new BigDecimal(0.0);
        }else if(fieldName.equals("f14")){
            return new BigDecimal(0.0);
        }else if(fieldName.equals("f15")){
            return new BigDecimal(0.0);
        }else if(fieldName.equals("f16")){
            return 0;
        }else if(fieldName.equals("f17")){
            // For a calculation with mark K-7 and secondary raw materials this yields "Po:
            // K-7(s.sirovine) ".
            return getOpisDokumenta(tipDokumenta, ((tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA))? oznakaDokumenta: String.valueOf(redniBroj)), sekundarneSirovine);
        }else if(fieldName.equals("rj")){
            return rj;
        }else if(fieldName.equals("ogranak")){
            return ogranak;
        }else if(fieldName.equals("grupa")){
            return grupa;
        }else if(fieldName.equals("sifra")){
            // Returns the raw partner code, which may be null, unlike the combined f7 text.
            return (String)((Object[])obj)[4];
        }else if(fieldName.equals("iznos")){
            return iznos;
        }else if(fieldName.equals("pri_uvozu")){
            // Returns the 0 or 1 import indicator worked out before the type branches.
            return uvozni;
        }else if(fieldName.equals("strani")){
            return strani;
        }else if(fieldName.equals("carina")){
            return carina;
        }else if(fieldName.equals("t1Uvoz")){
            return t1Uvoz;
        }else if(fieldName.equals("t2Uvoz")){
            return t2Uvoz;
        }else if(fieldName.equals("t3Uvoz")){
            return t3Uvoz;
        }else if(fieldName.equals("t1UvozOsnovica")){
            return t1UvozOsnovica;
        }else if(fieldName.equals("t2UvozOsnovica")){
            return t2UvozOsnovica;
        }else if(fieldName.equals("t3UvozOsnovica")){
            return t3UvozOsnovica;
        }
        
        return null;
    }


    /**
     * Builds the f2 label: calculations get the prefix "Kalkulacija " before the number, the other
     * six listed types return the given mark unchanged, and an unlisted type yields the empty
     * string.
     */
    private String getOznakaDokumenta(String tip, String oznaka, Boolean sekundarneSirovine){
        String temp = "";
        if(tip.equals(TipDokumentConfig.get().KALKULACIJA)){
            temp += "Kalkulacija " + oznaka;
        }
        else if(tip.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA)){
            temp += oznaka;
        }
        else if(tip.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA)){
            temp += oznaka;
        }
        else if(tip.equals(TipDokumentConfig.get().TROSAK)){
            temp += oznaka;
        }else if (tip.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE) ) {
            temp += oznaka;
        }else if (tip.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA) ) {
            temp += oznaka;
        }else if (tip.equals(TipDokumentConfig.get().PRIJEMNICA_REPRO) ) {
            temp += oznaka;
        }

        return temp;
    }

    /**
     * Builds the f17 description from a fixed text for each listed document type. Calculations,
     * costs and ZAPISNIK_OTPREMNICE documents get "(s.sirovine) " appended when the flag is set.
     * An unlisted type yields the empty string.
     */
    private String getOpisDokumenta(String tip, String oznaka, Boolean sekundarneSirovine){
        String temp = "";

        if(tip.equals(TipDokumentConfig.get().KALKULACIJA)){
            // Only calculations include the passed mark; every other description is fixed text.
            temp += "Po: " + oznaka + ((sekundarneSirovine)?"(s.sirovine) ":"");
        }
        else if(tip.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA)){
            temp += "Zaduženje dobavljača";
        }
        else if(tip.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA)){
            temp += "Odobrenje dobavljača";
        }
        else if(tip.equals(TipDokumentConfig.get().TROSAK)){
            temp += "Trošak " + ((sekundarneSirovine)?"(s.sirovine) ":"");
        }else if (tip.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE) ) {
            temp += "Naknadna faktura " + ((sekundarneSirovine)?"(s.sirovine) ":"");
        }else if (tip.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA) ) {
            temp += "Račun dobavljača";
        }else if (tip.equals(TipDokumentConfig.get().PRIJEMNICA_REPRO) ) {
            temp += "Prijemnica repromaterijala";
        }

        return temp;
    }
}
