/*
 * Turns one row of a query result, passed as an Object array, into named report fields for a
 * JasperReports data source. getDynamicValue reads the row by fixed column positions and defaults
 * missing amounts to zero. It then reclassifies the base and tax amounts through document-type and
 * tax-status branches, and finally flips signs for credit notes and reversals. Each call
 * recomputes everything from the row and returns only the value that fieldName names, so the
 * report may ask for fields in any order. Two private helpers build the document label and
 * description from the document type.
 */
package rs.evvinor.analitike.gui.porez.popdv.datasource;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

/**
 * Overrides getDynamicValue from PzBeanDataSourceAdapter; the only per-instance state is the uvoz
 * flag fixed at construction.
 */
public class AdapterPOPDVUlaz extends PzBeanDataSourceAdapter {

    /**
     * Column 34 value that getDynamicValue rewrites to 1 before returning the carina field; every
     * other value, including the -1 used for null, passes through unchanged.
     */
    private final static Integer TIP_KOMITENTA_CARINA = 3;

    /**
     * When true the grupa field is read from column 22, otherwise grupa is null for every row.
     */
    boolean uvoz = false;

    public AdapterPOPDVUlaz(boolean uvoz) {

        this.uvoz = uvoz;
    }

    /**
     * Returns the value of one field for the row obj, which must be an Object[] with at least 40
     * columns because indexes up to 39 are read; a column of the wrong type fails with
     * ClassCastException.
     */
    @Override
    public Object getDynamicValue(String fieldName, Object obj) throws JRException {

        // A null row yields null for every field name.
        if (obj == null) {

            return null;
        }

        Integer grupa = null;

        String sifraPibIMesto = null;
        // tipDokumenta must be non-null because every branch calls equals on it; podtipDokumenta
        // only needs to be non-null when the type is TROSAK.
        String oznakaDokumenta = (String) ((Object[]) obj)[0];
        String tipDokumenta = (String) ((Object[]) obj)[1];
        String podtipDokumenta = (String) ((Object[]) obj)[2];
        Date datum = (Date) ((Object[]) obj)[3];

        // The label uses column 16 before column 15, so columns 4, 16 and 15 holding "123", "A"
        // and "B" give "[123], A, B"; if column 4 is null, f7 is null even when the others are
        // set.
        if (((Object[]) obj)[4] != null) {

            sifraPibIMesto = "[" + (String) ((Object[]) obj)[4] + "], " + (String) ((Object[]) obj)[16] + ", " + (String) ((Object[]) obj)[15];
        }

        // Neither value is defaulted; storno is unboxed by the storno == 1 test below, so that
        // column must not be null.
        Integer storno = (Integer) ((Object[]) obj)[5];
        Integer redniBroj = (Integer) ((Object[]) obj)[6];
        // A null tax status becomes "", which matches none of the porez branches, so the row keeps
        // the amounts as read.
        String porez = (String) (((Object[]) obj)[7] == null ? "" : ((Object[]) obj)[7]);
        BigDecimal visaStopaOsnovica = ((Object[]) obj)[8] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[8];
        BigDecimal nizaStopaOsnovica = ((Object[]) obj)[9] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[9];
        BigDecimal naknadaPoljoprOsnovica = ((Object[]) obj)[10] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[10];
        BigDecimal visaStopaPorez = ((Object[]) obj)[11] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[11];
        BigDecimal nizaStopaPorez = ((Object[]) obj)[12] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[12];
        BigDecimal naknadaPoljoprPorez = ((Object[]) obj)[13] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[13];
        String nazivKupca = (String) (((Object[]) obj)[14] == null ? "" : ((Object[]) obj)[14]);
        // Null obveznik or domaci becomes -1 so that it fails both the == 0 and == 1 tests below.
        Integer obveznik = (Integer) (((Object[]) obj)[21] == null ? Integer.valueOf(-1) : ((Object[]) obj)[21]);
        Integer domaci = (Integer) (((Object[]) obj)[19] == null ? Integer.valueOf(-1) : ((Object[]) obj)[19]);
        // iznos has no default; when a branch copies it into an amount field, a null iznos comes
        // out as null.
        BigDecimal iznos = (BigDecimal) ((Object[]) obj)[20];

        BigDecimal t1Uvoz = ((Object[]) obj)[23] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[23];
        BigDecimal t2Uvoz = ((Object[]) obj)[24] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[24];
        BigDecimal t3Uvoz = ((Object[]) obj)[25] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[25];

        // Starting classification only; the document-type branches below may overwrite these. A
        // NIJE_OBVEZNIK row starts with nijeObveznikPdv at zero and only gets iznos from a branch.
        BigDecimal bezPravanaOdbitak = porez.equals("BEZ_PRAVA") ? iznos : new BigDecimal(0);
        BigDecimal oslobodjenoPdv = porez.equals("OSLOBODJENO") ? iznos : new BigDecimal(0);
        BigDecimal nijeObveznikPdv = new BigDecimal(0);

        // Used only for the two KNJIZNO document types.
        BigDecimal odobrenjeIznos = ((Object[]) obj)[29] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[29];
        String odobrenjeOslobodjenje = ((Object[]) obj)[30] == null ? "" : (String) ((Object[]) obj)[30];

        String opis = ((Object[]) obj)[31] == null ? "" : (String) ((Object[]) obj)[31];

        // Missing values come back as the literal "nema" rather than null.
        String rj = ((Object[]) obj)[32] == null ? "nema" : (String) ((Object[]) obj)[32];
        String ogranak = ((Object[]) obj)[33] == null ? "nema" : (String) ((Object[]) obj)[33];
        Integer carina = (Integer) (((Object[]) obj)[34] == null ? Integer.valueOf(-1) : ((Object[]) obj)[34]);

        BigDecimal t1UvozOsnovica = ((Object[]) obj)[35] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[35];
        BigDecimal t2UvozOsnovica = ((Object[]) obj)[36] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[36];
        BigDecimal t3UvozOsnovica = ((Object[]) obj)[37] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[37];

        BigDecimal s1Osnovica = ((Object[]) obj)[38] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[38];
        BigDecimal s1Pdv = ((Object[]) obj)[39] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[39];

        Boolean sekundarneSirovine = false;

        // The test is on the sum, so s1Pdv 10 with s1Osnovica -10 gives a sum of 0 and leaves the
        // flag false.
        if ((s1Pdv.add(s1Osnovica)).doubleValue() != 0) {

            sekundarneSirovine = true;
        } else {

            sekundarneSirovine = false;
        }

        // Zeros in all six columns give 0, whatever their scale (0.00 counts as zero).
        Integer uvozni = (t1Uvoz.signum() == 0 && t2Uvoz.signum() == 0 && t3Uvoz.signum() == 0
                && t1UvozOsnovica.signum() == 0 && t2UvozOsnovica.signum() == 0 && t3UvozOsnovica.signum() == 0 ? 0 : 1);

        // The s1 amounts are folded into the visaStopa fields before the branches run, so any
        // branch that zeroes visaStopa also drops them; only the KALKULACIJA/PRIJEMNICA_REPRO
        // BEZ_PRAVA case puts s1Pdv back as the tax.
        visaStopaOsnovica = visaStopaOsnovica.add(s1Osnovica);
        visaStopaPorez = visaStopaPorez.add(s1Pdv);

        // Takes domaci before the inversion near the end, after the amount logic that still reads
        // domaci directly.
        Integer strani = domaci;

        if (carina.equals(TIP_KOMITENTA_CARINA)) {

            carina = 1;
        }

        // Column 22 is read only in this mode and is cast without a null default.
        if (uvoz) {

            grupa = (Integer) ((Object[]) obj)[22];
        }

        // The document-type checks are separate ifs, not else-ifs, so each one is tested against
        // the same tip value.
        if (tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA) || tipDokumenta.equals(TipDokumentConfig.get().PRIJEMNICA_REPRO)) {

            if (porez.equals("BEZ_PRAVA")) {

                bezPravanaOdbitak = iznos;
                oslobodjenoPdv = BigDecimal.ZERO;
                nijeObveznikPdv = BigDecimal.ZERO;

                visaStopaOsnovica = BigDecimal.ZERO;
                nizaStopaOsnovica = BigDecimal.ZERO;
                naknadaPoljoprOsnovica = BigDecimal.ZERO;

                // Keeps the s1 VAT but not the s1 base, so a BEZ_PRAVA row with s1Pdv 20 reports
                // f10 as 20 and f3 as 0.
                visaStopaPorez = s1Pdv;
                nizaStopaPorez = BigDecimal.ZERO;
                naknadaPoljoprPorez = BigDecimal.ZERO;
            }

            if (porez.equals("OSLOBODJENO")) {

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

            // domestic non-payer: whole amount goes to "nije obveznik"
            if (porez.equals("NIJE_OBVEZNIK") && domaci == 1) {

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

            // INO keeps all three bases and zeroes only the tax amounts.
            if (porez.equals("INO")) {

                visaStopaPorez = BigDecimal.ZERO;
                nizaStopaPorez = BigDecimal.ZERO;
                naknadaPoljoprPorez = BigDecimal.ZERO;

            }

            // Here the bases stay and nijeObveznikPdv stays zero. A NIJE_OBVEZNIK row with domaci
            // null (-1) matches neither this block nor the domaci == 1 block, so its amounts stay
            // as read.
            if (porez.equals("NIJE_OBVEZNIK") && domaci == 0) {

                visaStopaPorez = BigDecimal.ZERO;
                nizaStopaPorez = BigDecimal.ZERO;
                naknadaPoljoprPorez = BigDecimal.ZERO;

            }

        }

        // Unlike KALKULACIJA, BEZ_PRAVA here also zeroes visaStopaPorez, and NIJE_OBVEZNIK applies
        // whatever domaci is.
        if (tipDokumenta.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE)) {

            if (porez.equals("BEZ_PRAVA")) {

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

            if (porez.equals("OSLOBODJENO")) {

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

            if (porez.equals("NIJE_OBVEZNIK")) {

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

            if (porez.equals("INO")) {

                visaStopaPorez = BigDecimal.ZERO;
                nizaStopaPorez = BigDecimal.ZERO;
                naknadaPoljoprPorez = BigDecimal.ZERO;
            }

        }

        // Same rules as ZAPISNIK_OTPREMNICE: each status except INO moves iznos into one column
        // and zeroes all bases and taxes.
        if (tipDokumenta.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA)) {

            if (porez.equals("BEZ_PRAVA")) {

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

            if (porez.equals("OSLOBODJENO")) {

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

            if (porez.equals("NIJE_OBVEZNIK")) {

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

            if (porez.equals("INO")) {

                visaStopaPorez = BigDecimal.ZERO;
                nizaStopaPorez = BigDecimal.ZERO;
                naknadaPoljoprPorez = BigDecimal.ZERO;
            }
        }

        if (tipDokumenta.equals(TipDokumentConfig.get().TROSAK)) {

            //carina
            if (podtipDokumenta.equals("CARINA")) {

                nazivKupca = "CARINA";
            }

            // Columns 27 and 28 replace the porez-based values from earlier; either column being
            // null gives zero.
            if (podtipDokumenta.equals("EKSTERNI")) {

                bezPravanaOdbitak = ((Object[]) obj)[27] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[27];
                oslobodjenoPdv = ((Object[]) obj)[28] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[28];

                // A nonzero column 27 blocks this reclassification. oslobodjenoPdv from column 28
                // is kept even when the row is reclassified.
                if (porez.equals("NIJE_OBVEZNIK") && bezPravanaOdbitak.doubleValue() == 0) {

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

        // The credit amount from column 29 replaces bezPravanaOdbitak or oslobodjenoPdv only when
        // column 30 names that status; any other value keeps the porez-based values.
        if (tipDokumenta.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA) || tipDokumenta.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA)) {


            // Case-insensitive, so "BEZ_PRAVA" and "bez_prava" both match.
            if (odobrenjeOslobodjenje.equalsIgnoreCase("bez_prava")) {

                bezPravanaOdbitak = odobrenjeIznos;
            } else if (odobrenjeOslobodjenje.equalsIgnoreCase("oslobodjeno")) {

                oslobodjenoPdv = odobrenjeIznos;
            }

            // Runs after the status assignment and overrides it, moving the credit amount to
            // nijeObveznikPdv; a null obveznik (-1) skips this.
            if (obveznik == 0) {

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

            // Only odobrenje is negated: an amount of 100 is reported as -100, while zaduzenje
            // stays positive.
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


        // Runs after the odobrenje negation, so a reversed odobrenje of 100 goes to -100 and back
        // to 100. The import amounts t1 to t3 are never negated.
        if (storno == 1) {

            visaStopaOsnovica = visaStopaOsnovica == null ? new BigDecimal(0) : visaStopaOsnovica.negate();
            visaStopaPorez = visaStopaPorez == null ? new BigDecimal(0) : visaStopaPorez.negate();
            nizaStopaOsnovica = nizaStopaOsnovica == null ? new BigDecimal(0) : nizaStopaOsnovica.negate();
            nizaStopaPorez = nizaStopaPorez == null ? new BigDecimal(0) : nizaStopaPorez.negate();
            naknadaPoljoprOsnovica = naknadaPoljoprOsnovica == null ? new BigDecimal(0) : naknadaPoljoprOsnovica.negate();
            naknadaPoljoprPorez = naknadaPoljoprPorez == null ? new BigDecimal(0) : naknadaPoljoprPorez.negate();

            bezPravanaOdbitak = bezPravanaOdbitak == null ? new BigDecimal(0) : bezPravanaOdbitak.negate();
            oslobodjenoPdv = oslobodjenoPdv == null ? new BigDecimal(0) : oslobodjenoPdv.negate();
            nijeObveznikPdv = nijeObveznikPdv == null ? new BigDecimal(0) : nijeObveznikPdv.negate();

        }

        // Komitent: strani is the inverse of domaci
        if (strani == 1) {

            strani = 0;
        } else {

            strani = 1;
        }

        // Field lookup: the first matching name wins, and f13, f14 and f15 each return a new zero
        // BigDecimal.
        if (fieldName.equals("f0")) {

            return nazivKupca;
        }


        if (fieldName.equals("f1")) {

            return datum;
        }

        if (fieldName.equals("f2")) {

            // For KALKULACIJA the label uses the sequence number from column 6; for other types it
            // uses the document mark from column 0.
            return getOznakaDokumenta(tipDokumenta, tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA) ? String.valueOf(redniBroj) : oznakaDokumenta, sekundarneSirovine);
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

        if (fieldName.equals("f13")) {

            return new BigDecimal(0);
        }

        if (fieldName.equals("f14")) {

            return new BigDecimal(0);
        }

        if (fieldName.equals("f15")) {

            return new BigDecimal(0);
        }

        if (fieldName.equals("f15")) {

            return 0;
        }

        if (fieldName.equals("f17")) {

            // The reverse choice from f2: KALKULACIJA passes the mark from column 0, and other
            // types pass the sequence number, which getOpisDokumenta ignores for them.
            return getOpisDokumenta(tipDokumenta, tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA) ? oznakaDokumenta : String.valueOf(redniBroj), sekundarneSirovine);
        }

        if (fieldName.equals("rj")) {

            return rj;
        }

        if (fieldName.equals("ogranak")) {

            return ogranak;
        }

        //grupa
        if (fieldName.equals("grupa")) {
            return grupa;
        }

        // Returns column 4 raw, without the bracketed form used for f7.
        if (fieldName.equals("sifra")) {
            return (String) ((Object[]) obj)[4];
        }

        if (fieldName.equals("iznos")) {
            return iznos;
        }

        if (fieldName.equals("pri_uvozu")) {
            return uvozni;
        }

        // domaci 1 gives 0; domaci 0 or null gives 1.
        if (fieldName.equals("strani")) {
            return strani;
        }

        if (fieldName.equals("carina")) {
            return carina;
        }

        // The six import amounts are returned as read, after only the null-to-zero default.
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

        // Any field name not listed above gets null.
        return null;
    }

    /**
     * For KALKULACIJA the label is "Kalkulacija " plus oznaka, so "15" gives "Kalkulacija 15". For
     * the other six listed types it is oznaka unchanged, and any other type gives "".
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
     * Only KALKULACIJA uses oznaka: "K-7" with the flag set gives "Po: K-7(s.sirovine) ". TROSAK
     * and ZAPISNIK_OTPREMNICE add the same suffix to fixed text, the other listed types get fixed
     * text only, and an unlisted type gives "".
     */
    private String getOpisDokumenta(String tip, String oznaka, Boolean sekundarneSirovine) {

        String temp = "";

        if (tip.equals(TipDokumentConfig.get().KALKULACIJA)) {

            temp += "Po: " + oznaka + (sekundarneSirovine ? "(s.sirovine) " : "");
        } else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA)) {

            temp += "Zadu\u017eenje dobavlja\u010da";
        } else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA)) {

            temp += "Odobrenje dobavlja\u010da";
        } else if (tip.equals(TipDokumentConfig.get().TROSAK)) {

            temp += "Tro\u0161ak " + (sekundarneSirovine ? "(s.sirovine) " : "");
        } else if (tip.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE)) {

            temp += "Naknadna faktura " + (sekundarneSirovine ? "(s.sirovine) " : "");
        } else if (tip.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA)) {

            temp += "Ra\u010dun dobavlja\u010da";
        } else if (tip.equals(TipDokumentConfig.get().PRIJEMNICA_REPRO)) {

            temp += "Prijemnica repromaterijala";
        }

        return temp;
    }
}
