/*
 * Turns one output-VAT query row, an Object[] read by fixed column positions, into the values of a
 * Jasper report's fields. For each requested field, getDynamicValue rereads the whole row and
 * defaults missing amounts to zero. It then splits the exempt amount into with-right and
 * without-right columns and adjusts signs and columns by document type, credit-note status and
 * storno flag before returning the one value asked for. getGrupa and getBliziOpis supply the
 * grouping label and the short document description from the same row. The adapter keeps no state
 * between calls.
 */
package rs.evvinor.analitike.gui.porez.datasources;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class AdapterIzlazniPDV extends PzBeanDataSourceAdapter {

    /**
     * Called once per field per row, and every call rebuilds all values from obj. The steps below
     * must stay in this order: defaulting, type-specific overrides, credit-note negation, storno
     * negation, exempt zeroing, then labels.
     */
    @Override
    public Object getDynamicValue(String fieldName, Object obj) throws JRException {
        if (obj == null) {
            return null;
        }

        BigDecimal visaStopaOsnovica = (((Object[]) obj)[8] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[8]);
        BigDecimal visaStopaPorez = (((Object[]) obj)[10] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[10]);
        BigDecimal nizaStopaOsnovica = (((Object[]) obj)[9] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[9]);
        BigDecimal nizaStopaPorez = (((Object[]) obj)[11] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[11]);
        Integer saPravom = (((Object[]) obj)[7] == null ? 0 : (Integer) ((Object[]) obj)[7]);
        Integer bezPoreza = (((Object[]) obj)[6] == null ? 0 : (Integer) ((Object[]) obj)[6]);
        BigDecimal iznosBezPoreza = (((Object[]) obj)[18] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[18]);
        // When the document is exempt (bezPoreza 0), its net amount goes to exactly one of the two
        // exempt columns, chosen by saPravom. For example, bezPoreza 0, saPravom 1 and column 18 =
        // 500 give oslSaPravom 500 and oslBezPrava 0. Any other bezPoreza leaves both at zero.
        BigDecimal oslSaPravom = (bezPoreza == 0 ? (saPravom == 1 ? iznosBezPoreza : new BigDecimal(0)) : new BigDecimal(0));
        BigDecimal oslBezPrava = (bezPoreza == 0 ? (saPravom == 0 ? iznosBezPoreza : new BigDecimal(0)) : new BigDecimal(0));
        Integer storno = (((Object[]) obj)[5] == null ? 0 : (Integer) ((Object[]) obj)[5]);
        String tipDokumenta = (String) ((Object[]) obj)[1];
        String podTipDokumenta = (String) ((Object[]) obj)[2];
        String nazivKupca = (String) ((Object[]) obj)[12];
        // Plain concatenation: columns 4, 14 and 13 holding "123", "X" and "Y" give "[123], X, Y",
        // and a null column prints as "null".
        String sifraPibIMesto = "[" + (String) ((Object[]) obj)[4] + "], " + (String) ((Object[]) obj)[14] + ", " + (String) ((Object[]) obj)[13];
        Date datum = (Date) ((Object[]) obj)[3];
        String brFakture = (String) ((Object[]) obj)[0];
        // A missing column 17 becomes -1, which getGrupa labels as an internal invoice unless
        // column 19 is null.
        Integer domaci = (((Object[]) obj)[17] == null ? -1 : (Integer) ((Object[]) obj)[17]);
        String grupa = getGrupa((String) ((Object[]) obj)[19], domaci);
        String tip = grupa;
        String rj = (String) ((Object[]) obj)[21];
        String ogranak = (String) ((Object[]) obj)[22];
        BigDecimal iznosDokumenta = (((Object[]) obj)[20] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[20]);

        BigDecimal s1osnovica = (((Object[]) obj)[24] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[24]);
        BigDecimal s1pdv = (((Object[]) obj)[25] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[25]);

        // The column 24 base is folded into the higher-rate base before any negation or zeroing,
        // so it follows the same sign and exemption rules. A nonzero value also marks the row as
        // secondary raw materials.
        visaStopaOsnovica = visaStopaOsnovica.add(s1osnovica);
        //sredjivanje obracunatog opisa dokumenta
        Boolean sekundarneSirovine = (s1osnovica.doubleValue() != 0);

        String bliziOpis = getBliziOpis(tipDokumenta, storno, sekundarneSirovine);

        // For service invoices and invoices of the from-order subtype, the exempt columns take the
        // full document amount (column 20) instead of the amount without tax (column 18).
        if (tipDokumenta.equals(TipDokumentConfig.get().FAKTURA_USLUGA) || (tipDokumenta.equals(TipDokumentConfig.get().FAKTURA) && podTipDokumenta.equals(TipDokumentConfig.get().PODTIP_FAKTURA_SA_NALOGA))) {
            if (bezPoreza == 0) {
                if (saPravom == 1) {
                    oslSaPravom = iznosDokumenta;
                }
                if (saPravom == 0) {
                    oslBezPrava = iznosDokumenta;
                }
            }
        }

        if (tipDokumenta.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ)) {
            // Checks the raw columns, not the zero-defaulted locals. A fiscal report with no rate
            // amounts at all therefore puts its whole document amount in the with-right column,
            // whatever bezPoreza says.
            if (((Object[]) obj)[8] == null &&
                    ((Object[]) obj)[10] == null &&
                    ((Object[]) obj)[9] == null &&
                    ((Object[]) obj)[11] == null) {
                oslSaPravom = (((Object[]) obj)[20] == null ? BigDecimal.ZERO : (BigDecimal) ((Object[]) obj)[20]);
            }
        }

        // Credit-note lines are negated, and their exempt split is driven by the text in column 26
        // rather than by the saPravom flag. Any other text leaves both exempt columns at zero.
        if (TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA.equals(tipDokumenta)) {
            visaStopaOsnovica = visaStopaOsnovica == null ? new BigDecimal(0) : visaStopaOsnovica.negate();
            visaStopaPorez = visaStopaPorez == null ? new BigDecimal(0) : visaStopaPorez.negate();
            nizaStopaOsnovica = nizaStopaOsnovica == null ? new BigDecimal(0) : nizaStopaOsnovica.negate();
            nizaStopaPorez = nizaStopaPorez == null ? new BigDecimal(0) : nizaStopaPorez.negate();
            iznosBezPoreza = iznosBezPoreza == null ? new BigDecimal(0) : iznosBezPoreza.negate();
            oslSaPravom = "SA_PRAVOM".equals(((Object[]) obj)[26]) ? iznosDokumenta.negate() : new BigDecimal(0);
            oslBezPrava = "BEZ_PRAVA".equals(((Object[]) obj)[26]) ? iznosDokumenta.negate() : new BigDecimal(0);
        }

        // Storno negates whatever the steps above produced, so a stornoed credit note ends with
        // its original signs: a base of 100 becomes -100 at the credit-note step and 100 again
        // here.
        if (storno == 1) {
            visaStopaOsnovica = (visaStopaOsnovica == null ? new BigDecimal(0) : visaStopaOsnovica.negate());
            visaStopaPorez = (visaStopaPorez == null ? new BigDecimal(0) : visaStopaPorez.negate());
            nizaStopaOsnovica = (nizaStopaOsnovica == null ? new BigDecimal(0) : nizaStopaOsnovica.negate());
            nizaStopaPorez = (nizaStopaPorez == null ? new BigDecimal(0) : nizaStopaPorez.negate());
            iznosBezPoreza = (iznosBezPoreza == null ? new BigDecimal(0) : iznosBezPoreza.negate());
            oslSaPravom = (oslSaPravom == null ? new BigDecimal(0) : oslSaPravom.negate());
            oslBezPrava = (oslBezPrava == null ? new BigDecimal(0) : oslBezPrava.negate());
        }

        // Exempt documents report no amounts in the rate columns, so an amount is not counted both
        // as exempt and as taxed. Credit and debit note lines keep theirs.
        if (bezPoreza == 0 && !TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA.equals(tipDokumenta) && !TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA.equals(tipDokumenta)) {
            visaStopaOsnovica = new BigDecimal(0);
            visaStopaPorez = new BigDecimal(0);
            nizaStopaOsnovica = new BigDecimal(0);
            nizaStopaPorez = new BigDecimal(0);
        }

        // Fiscal reports and internal invoices get a fixed name in place of the customer, and the
        // code, tax number and place text is dropped.
        if (tipDokumenta.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ)) {
            nazivKupca = "DNEVNI FISKALNI IZVESTAJ";
            sifraPibIMesto = null;
        } else if (tipDokumenta.equals(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN)) {
            nazivKupca = "INTERNI RAČUN";
            sifraPibIMesto = null;
        }

        // Runs after the zeroing above, so s1pdv is kept even for exempt documents. For a storno,
        // s1pdv is negated before it is added.
        if (tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA) || tipDokumenta.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE) || tipDokumenta.equals(TipDokumentConfig.get().TROSAK)) {
            if (storno == 1) {
                s1pdv = s1pdv.negate();
            }
            visaStopaPorez = visaStopaPorez.add(s1pdv);
        }

        // Field names map to the values computed above. f10 and f11 are always zero, tip is the
        // same text as grupa, and an unknown name yields null.
        if (fieldName.equals("f0")) {
            return nazivKupca;
        } else if (fieldName.equals("f1")) {
            return datum;
        } else if (fieldName.equals("f2")) {
            return brFakture;
        } else if (fieldName.equals("f3")) {
            return visaStopaOsnovica;
        } else if (fieldName.equals("f4")) {
            return nizaStopaOsnovica;
        } else if (fieldName.equals("f5")) {
            return oslSaPravom;
        } else if (fieldName.equals("f6")) {
            return oslBezPrava;
        } else if (fieldName.equals("f7")) {
            return sifraPibIMesto;
        } else if (fieldName.equals("f8")) {
            return visaStopaPorez;
        } else if (fieldName.equals("f9")) {
            return nizaStopaPorez;
        } else if (fieldName.equals("f10")) {
            return new BigDecimal(0);
        } else if (fieldName.equals("f11")) {
            return new BigDecimal(0);
        } else if (fieldName.equals("grupa")) {
            return grupa;
        } else if (fieldName.equals("f12")) {
            return bliziOpis;
        } else if (fieldName.equals("tip")) {
            return tip;
        } else if (fieldName.equals("rj")) {
            return rj;
        } else if (fieldName.equals("ogranak")) {
            return ogranak;
        } else {
            return null;
        }
    }

    /**
     * Maps the document type to a short description, or to an empty string for types not listed.
     * It prefixes "Storno: " when storno is 1, so a stornoed invoice gives "Storno: Faktura".
     */
    private String getBliziOpis(String tip, Integer storno, Boolean sekundarneSirovine) {
        String result = "";
        if (tip.equals(TipDokumentConfig.get().KALKULACIJA)) {
            result = "Kalkulacija (s.sirovine)";
        } else if (tip.equals(TipDokumentConfig.get().FAKTURA)) {
            result = "Faktura";
        } else if (tip.equals(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN)) {
            result = "Interni račun";
        } else if (tip.equals(TipDokumentConfig.get().FAKTURA_SERVISA)) {
            result = "Faktura servisa";
        } else if (tip.equals(TipDokumentConfig.get().FAKTURA_USLUGA)) {
            result = "Faktura usluga";
        } else if (tip.equals(TipDokumentConfig.get().FAKTURA_ZA_OTPREMNICE)) {
            result = "Faktura po otpremnici";
        } else if (tip.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ)) {
            result = "Dnevni fisk. izv.";
        } else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA)) {
            result = "Knjižno odobr.";
        } else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA)) {
            result = "Knjižno zaduž.";
        }
        if (storno == 1) {
            result = "Storno: " + result;
        }
        return result;
    }

    /**
     * Checks run in order. A null type gives "Nepoznato" before domaciKom is looked at, then
     * domaciKom 0 or -1 overrides the type text, and an unrecognised type yields an empty string.
     */
    private String getGrupa(String tipDok, Integer domaciKom) {

        String result = "";
        if (tipDok == null) {
            return "Nepoznato";
        }
        if (domaciKom == 0) {
            return "Izvoz";
        } else if (domaciKom == -1) {
            return "Interni račun";
        } else if (tipDok.equals("roba")) {
            return "Prodaja robe";
        } else if (tipDok.equals("ssirovine")) {
            return "Sekundarne sirovine";
        } else if (tipDok.equals("interniracun")) {
            return "Interni račun";
        } else if (tipDok.equals("usluge")) {
            return "Usluge";
        } else if (tipDok.equals("maloprodaja")) {
            return "Maloprodaja";
        } else if (tipDok.equals("ostalo")) {
            return "Ostalo";
        }
        return result;

    }
}
