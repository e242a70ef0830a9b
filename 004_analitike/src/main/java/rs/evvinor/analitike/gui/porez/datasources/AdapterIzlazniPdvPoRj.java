/*
 * Maps one output-VAT query row, an Object[] read by fixed column positions, to report fields
 * grouped by business unit and branch. Each call to getDynamicValue rereads the row and splits the
 * exempt amount by the with-right flag. It then negates everything for a storno, zeroes the rate
 * columns for exempt documents and returns the field asked for.
 */
package rs.evvinor.analitike.gui.porez.datasources;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class AdapterIzlazniPdvPoRj extends PzBeanDataSourceAdapter {

    /**
     * Columns 5 and 6 are unboxed, as is column 7 when column 6 is 0, so they must not be null.
     * The amount columns are used as read, so outside a storno a null amount can reach the report
     * as null.
     */
    @Override
    public Object getDynamicValue(String fieldName, Object obj) throws JRException {
        if (obj == null) {
            return null;
        }

        BigDecimal visaStopaOsnovica = (BigDecimal) ((Object[]) obj)[8];
        BigDecimal visaStopaPorez = (BigDecimal) ((Object[]) obj)[10];
        BigDecimal nizaStopaOsnovica = (BigDecimal) ((Object[]) obj)[9];
        BigDecimal nizaStopaPorez = (BigDecimal) ((Object[]) obj)[11];
        Integer saPravom = (Integer) ((Object[]) obj)[7];
        Integer bezPoreza = (Integer) ((Object[]) obj)[6];
        BigDecimal iznosBezPoreza = (BigDecimal) ((Object[]) obj)[18];
        // With bezPoreza 0 and saPravom 0, a column 18 of 300 gives oslSaPravom 0 and oslBezPrava
        // 300. A nonzero bezPoreza leaves both at zero.
        BigDecimal oslSaPravom = (bezPoreza == 0 ? (saPravom == 1 ? iznosBezPoreza : new BigDecimal(0)) : new BigDecimal(0));
        BigDecimal oslBezPrava = (bezPoreza == 0 ? (saPravom == 0 ? iznosBezPoreza : new BigDecimal(0)) : new BigDecimal(0));
        Integer storno = (Integer) ((Object[]) obj)[5];
        String radnaJedinica = (String) ((Object[]) obj)[19];
        String nazivRj = (String) ((Object[]) obj)[20];
        String mestoRj = (String) ((Object[]) obj)[21];
        String ogranak = (String) ((Object[]) obj)[22];
        String nazivOgranka = (String) ((Object[]) obj)[23];
        String mestoOgranka = (String) ((Object[]) obj)[24];
        String nazivKupca = (String) ((Object[]) obj)[12];
        String sifraPibIMesto = "[" + (String) ((Object[]) obj)[4] + "], " + (String) ((Object[]) obj)[14] + ", " + (String) ((Object[]) obj)[13];
        Date datum = (Date) ((Object[]) obj)[3];
        String brFakture = (String) ((Object[]) obj)[0];
        Integer domaci = (Integer) ((Object[]) obj)[17];
        // The group key is the business-unit code joined directly to the branch code, so "01" and
        // "7" give "017". A null code prints as "null".
        String grupa = radnaJedinica + ogranak;
        String tip = grupa;

        // Storno negates every amount and turns a null amount into zero.
        if (storno == 1) {
            visaStopaOsnovica = (visaStopaOsnovica == null ? new BigDecimal(0) : visaStopaOsnovica.negate());
            visaStopaPorez = (visaStopaPorez == null ? new BigDecimal(0) : visaStopaPorez.negate());
            nizaStopaOsnovica = (nizaStopaOsnovica == null ? new BigDecimal(0) : nizaStopaOsnovica.negate());
            nizaStopaPorez = (nizaStopaPorez == null ? new BigDecimal(0) : nizaStopaPorez.negate());
            iznosBezPoreza = (iznosBezPoreza == null ? new BigDecimal(0) : iznosBezPoreza.negate());
            oslSaPravom = (oslSaPravom == null ? new BigDecimal(0) : oslSaPravom.negate());
            oslBezPrava = (oslBezPrava == null ? new BigDecimal(0) : oslBezPrava.negate());
        }

        // Exempt documents report no amounts in the rate columns, and no document type is excepted
        // here.
        if (bezPoreza == 0) {
            visaStopaOsnovica = new BigDecimal(0);
            visaStopaPorez = new BigDecimal(0);
            nizaStopaOsnovica = new BigDecimal(0);
            nizaStopaPorez = new BigDecimal(0);
        }

        // f0 and f7 are built as labels for the business unit and the branch. f10 and f11 are
        // always zero, tip equals grupa, and an unknown name yields null.
        if (fieldName.equals("f0")) {
            return "Radna jedinica: " + radnaJedinica + " Naziv: " + nazivRj + " Mesto: " + mestoRj;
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
            return "Ogranak: " + ogranak + " Naziv: " + nazivOgranka + " Mesto:" + mestoOgranka;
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
        } else if (fieldName.equals("tip")) {
            return tip;
        } else {
            return null;
        }
    }
}
