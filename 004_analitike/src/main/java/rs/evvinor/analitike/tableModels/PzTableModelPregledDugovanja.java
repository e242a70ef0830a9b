/*
 * Shows per-partner debt totals read row by row from an EclipseLink ScrollableCursor, in one of
 * two column layouts chosen by the byte passed to the constructor. getValueAt moves the cursor to
 * the requested row, takes its Object[] and hands it to getValueSet, which turns the raw sums into
 * the layout's columns. Rows of six values are netted with BigDecimal. Wider rows go to one of two
 * helpers that net invoices, storno amounts, delivery notes, payments and advances as doubles. A
 * closed cursor makes the model report no rows and null column names.
 */
package rs.evvinor.analitike.tableModels;

import java.math.BigDecimal;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.swing.data.models.PzScrollableTableModelEntity;

/**
 *
 * model tabele za pregled dugovanja
 */
public class PzTableModelPregledDugovanja extends PzScrollableTableModelEntity {

    private static final long serialVersionUID = 1L;
    public static final byte TIP_PREGLED_DUGOVANJA = 0;
    public static final byte TIP_PREGLED_POTRAZIVANJA_I_OBAVEZA = 1;
    public static final String[] kColPregledDugovanja = {"Šifra", "Naziv komitenta", "Fakturisano", "Otpremnice", "Uplate", "Avans", "Ukupno"};
    public static final String[] kColPregledPortaivanjaIObaveza = {"Šifra", "Naziv komitenta", "Fakture i nefak. otp. kupca", "Upalte i ostatak avansa kupca", "Ukupno potraživanje od kupca",
        "Fakture i nefak. otp. dobavljača", "Upalte i ostatak avansa dobavljača", "Ukupno potraživanje dobavljača", "Razlika"};
    /**
     * Set once in the constructor; any value other than the two TIP_ constants gives zero columns
     * and null names.
     */
    byte tipKart;

    public PzTableModelPregledDugovanja(ScrollableCursor cursor, byte tipKartice) {
        super(cursor);
        tipKart = tipKartice;

    }

    @Override
    public synchronized String getColumnName(int columnIndex) {
        // Names are null while the cursor is closed, though getColumnCount still reports the
        // layout's width.
        if (getCursor().isClosed()) {
            return null;
        }
        switch (tipKart) {
            case TIP_PREGLED_DUGOVANJA:
                return kColPregledDugovanja[columnIndex];
            case TIP_PREGLED_POTRAZIVANJA_I_OBAVEZA:
                return kColPregledPortaivanjaIObaveza[columnIndex];

        }
        return null;
    }

    @Override
    public synchronized int getColumnCount() {
        switch (tipKart) {
            case TIP_PREGLED_DUGOVANJA:
                return kColPregledDugovanja.length;
            case TIP_PREGLED_POTRAZIVANJA_I_OBAVEZA:
                return kColPregledPortaivanjaIObaveza.length;
        }
        return 0;
    }

    @Override
    public synchronized int getRowCount() {
        if (getCursor().isClosed()) {
            return 0;
        }
        return getCursor().size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ScrollableCursor sc = getCursor();

        if (sc != null && !sc.isClosed()) {
            sc.size();
            if (sc.size() > 0) {
                // Positions the cursor at rowIndex and reads that row with next(); if positioning
                // fails the method falls through to null.
                if (sc.absolute(rowIndex)) {
                    Object e = (Object[]) sc.next();
                    return getValueSet((Object[]) e)[columnIndex];
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        return null;
    }

    private Object[] getValueSet(Object[] dok) {
        Object[] result = null;
        // UkupnoDugovanjeUtil's queries already sum each side (code, name and four sums); the
        // totals of the columns' layout are worked out from them.
        if (dok.length == 6) {
            // A null code is shown as a single space.
            String sifra = dok[0] == null ? " " : String.valueOf(dok[0]);
            BigDecimal[] n = new BigDecimal[6];
            for (int i = 2; i < 6; i++) {
                // Null sums become zero; the others are parsed from their string form, so any
                // numeric type the query returns is accepted.
                n[i] = dok[i] == null ? BigDecimal.ZERO : new BigDecimal(dok[i].toString());
            }
            if (tipKart == TIP_PREGLED_DUGOVANJA) {
                // Ukupno is invoiced plus delivery notes minus payments minus advances, e.g. 1000
                // + 200 - 500 - 100 = 600.
                return new Object[]{sifra, dok[1], n[2], n[3], n[4], n[5], n[2].add(n[3]).subtract(n[4]).subtract(n[5])};
            }
            // In the second layout sums 2 and 3 net to the customer side and 4 and 5 to the
            // supplier side, e.g. 1000 - 300 = 700 and 400 - 150 = 250 give a difference of 450.
            BigDecimal kupac = n[2].subtract(n[3]);
            BigDecimal dobavljac = n[4].subtract(n[5]);
            return new Object[]{sifra, dok[1], n[2], n[3], kupac, n[4], n[5], dobavljac, kupac.subtract(dobavljac)};
        }
        // Other row lengths are read by the helpers: at least ten values for the first layout,
        // eighteen for the second.
        switch (tipKart) {
            case TIP_PREGLED_DUGOVANJA:
                result = formPregledDugovanjaResultSet(dok);
                break;
            case TIP_PREGLED_POTRAZIVANJA_I_OBAVEZA:
                result = formkColPregledPortaivanjaIObavezaResultSet(dok);
                break;
        }
        return result;
    }

    /**
     * Expects code, name, six invoice and delivery-note sums, then payments and advances; null
     * sums count as zero and the others must be Numbers, while the name must be a String.
     */
    private Object[] formPregledDugovanjaResultSet(Object[] dok) {

        String sifra = (dok[0] == null) ? " " : String.valueOf(dok[0]);
        String nazivKomitenta = (String) dok[1];

        Double fakturisanoUkorist = (dok[2] == null ? 0 : ((Number) dok[2]).doubleValue());
        Double fakturisanoUkoristStorno = (dok[3] == null ? 0 : ((Number) dok[3]).doubleValue());
        Double fakturisanoNaGubitak = (dok[4] == null ? 0 : ((Number) dok[4]).doubleValue());
        Double fakturisanoNaGubitakStorno = (dok[5] == null ? 0 : ((Number) dok[5]).doubleValue());
        Double otpremniceUkorist = (dok[6] == null ? 0 : ((Number) dok[6]).doubleValue());
        Double otpremniceStorno = (dok[7] == null ? 0 : ((Number) dok[7]).doubleValue());

        Double uplate = (dok[8] == null ? 0 : ((Number) dok[8]).doubleValue());
        Double avans = (dok[9] == null ? 0 : ((Number) dok[9]).doubleValue());

        // Invoices count as the loss side minus its storno, less the gain side minus its storno,
        // e.g. (800 - 50) - (100 - 20) = 670.
        Double fakturisano = fakturisanoNaGubitak - fakturisanoNaGubitakStorno - (fakturisanoUkorist - fakturisanoUkoristStorno);
        Double otpremnice = otpremniceUkorist - otpremniceStorno;

        // Same total formula as the six-value path, but in double arithmetic.
        return new Object[]{sifra, nazivKomitenta, fakturisano, otpremnice, uplate, avans, fakturisano + otpremnice - uplate - avans};

    }

    /**
     * Reads two blocks of eight sums, positions 2 to 9 for the customer side and 10 to 17 for the
     * supplier side, and nets each block the same way as formPregledDugovanjaResultSet.
     */
    private Object[] formkColPregledPortaivanjaIObavezaResultSet(Object[] dok) {

        String sifra = (dok[0] == null) ? " " : String.valueOf(dok[0]);
        String nazivKomitenta = (String) dok[1];

        Double fakturisanoUkorist = (dok[2] == null ? 0 : ((Number) dok[2]).doubleValue());
        Double fakturisanoUkoristStorno = (dok[3] == null ? 0 : ((Number) dok[3]).doubleValue());
        Double fakturisanoNaGubitak = (dok[4] == null ? 0 : ((Number) dok[4]).doubleValue());
        Double fakturisanoNaGubitakStorno = (dok[5] == null ? 0 : ((Number) dok[5]).doubleValue());
        Double otpremniceUkorist = (dok[6] == null ? 0 : ((Number) dok[6]).doubleValue());
        Double otpremniceStorno = (dok[7] == null ? 0 : ((Number) dok[7]).doubleValue());

        Double uplate = (dok[8] == null ? 0 : ((Number) dok[8]).doubleValue());
        Double avans = (dok[9] == null ? 0 : ((Number) dok[9]).doubleValue());

        Double fakturisanoUkorist1 = (dok[10] == null ? 0 : ((Number) dok[10]).doubleValue());
        Double fakturisanoUkoristStorno1 = (dok[11] == null ? 0 : ((Number) dok[11]).doubleValue());
        Double fakturisanoNaGubitak1 = (dok[12] == null ? 0 : ((Number) dok[12]).doubleValue());
        Double fakturisanoNaGubitakStorno1 = (dok[13] == null ? 0 : ((Number) dok[13]).doubleValue());
        Double otpremniceUkorist1 = (dok[14] == null ? 0 : ((Number) dok[14]).doubleValue());
        Double otpremniceStorno1 = (dok[15] == null ? 0 : ((Number) dok[15]).doubleValue());

        Double uplate1 = (dok[16] == null ? 0 : ((Number) dok[16]).doubleValue());
        Double avans1 = (dok[17] == null ? 0 : ((Number) dok[17]).doubleValue());

        Double fakturisano = fakturisanoNaGubitak - fakturisanoNaGubitakStorno - (fakturisanoUkorist - fakturisanoUkoristStorno);
        Double otpremnice = otpremniceUkorist - otpremniceStorno;

        Double fakturisano1 = fakturisanoNaGubitak1 - fakturisanoNaGubitakStorno1 - (fakturisanoUkorist1 - fakturisanoUkoristStorno1);
        Double otpremnice1 = otpremniceUkorist1 - otpremniceStorno1;

        // Each side's balance is what was invoiced or delivered minus what was paid or advanced;
        // the last column is the customer balance minus the supplier balance, e.g. 670 - 250 =
        // 420.
        Double kupac = (fakturisano + otpremnice) - (uplate + avans);
        Double dobavljac = (fakturisano1 + otpremnice1) - (uplate1 + avans1);
        return new Object[]{sifra, nazivKomitenta, fakturisano + otpremnice, uplate + avans, kupac,
            fakturisano1 + otpremnice1, uplate1 + avans1, dobavljac, kupac - dobavljac};

    }
}
