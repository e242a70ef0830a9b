/*
 * Shows rows read from a ScrollableCursor as a seven-column table. getValueSet expands each
 * six-field raw row by adding a computed difference column. getRowCount, getValueAt and both total
 * methods share the one cursor and move its position before each read. A null or closed cursor
 * yields null cells and zero totals.
 */
package rs.evvinor.service.stanja.obracunUplataiStorna.pzDialogPreracunUplata.tableModels;

import java.math.BigDecimal;
import java.sql.Date;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.swing.data.models.PzScrollableTableModel;

public class PzTableModelPreracun extends PzScrollableTableModel {
    private static final long serialVersionUID = 1L;
    /**
     * Column order matches the array built by getValueSet, so index 4 is "Preračunato", index 5 is
     * "Iz baze" and index 6 is their difference.
     */
    public static final String[] kColNames = {"ID Dok", "Tip", "Datum", "Ozn. dokumenta", "Preračunato", "Iz baze", "Razlika"};
    /**
     * Every read repositions this cursor with absolute before calling next, so no method depends
     * on where an earlier call left it.
     */
    private ScrollableCursor cursor;

    public PzTableModelPreracun(ScrollableCursor sc) {
        cursor = sc;
    }

    @Override
    public int getColumnCount() {
        return kColNames.length;
    }

    @Override
    public int getRowCount() {
        if (cursor.isClosed())
            return 0;
        return cursor.size();
    }

    @Override
    public String getColumnName(int column) {
        return kColNames[column];
    }

    /**
     * Sums column 4, the "Preračunato" value, over every cursor row; a null or closed cursor
     * gives zero.
     */
    public BigDecimal getPreracunatoUkupno() {
        ScrollableCursor sc = cursor;
        BigDecimal preracunato = new BigDecimal(0);
        if (sc == null || sc.isClosed()) {
            return new BigDecimal(0);
        }
        for (int i = 0; i < sc.size(); i++) {
            if (sc.size() > 0 && sc.absolute(i)) {
                Object[] e = (Object[]) sc.next();
                preracunato = preracunato.add((BigDecimal) getValueSet(e)[4]);
            }
        }
        return preracunato;
    }

    /**
     * Works like getPreracunatoUkupno but sums column 5, "Iz baze". A null or closed cursor gives
     * zero.
     */
    public BigDecimal getIzBazeUkupno() {
        ScrollableCursor sc = cursor;
        BigDecimal izBaze = new BigDecimal(0);
        if (sc == null || sc.isClosed()) {
            return new BigDecimal(0);
        }
        for (int i = 0; i < sc.size(); i++) {
            if (sc.size() > 0 && sc.absolute(i)) {
                Object[] e = (Object[]) sc.next();
                izBaze = izBaze.add((BigDecimal) getValueSet(e)[5]);
            }
        }
        return izBaze;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ScrollableCursor sc = cursor;
        if (sc == null || sc.isClosed()) {
            return null;
        }
        // An empty cursor or a failed absolute gives a null cell instead of reading a row.
        if (sc.size() > 0) {
            if (sc.absolute(rowIndex)) {
                Object[] e = (Object[]) sc.next();
                return getValueSet(e)[columnIndex];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Takes a raw row of Integer, String, java.sql.Date, String and two BigDecimals, and returns
     * those values plus preracunato minus izBaze. For example, 150.00 and 120.50 give 29.50. A
     * null in either amount throws at subtract.
     */
    private Object[] getValueSet(Object[] dok){
        Integer iddok = (Integer) dok[0];
        String tipFak = (String) dok[1];
        Date datum = (Date) dok[2];
        String oznFakture = (String) dok[3];
        BigDecimal preracunato = (BigDecimal) dok[4];
        BigDecimal izBaze = (BigDecimal) dok[5];

        return new Object[] {
                iddok, tipFak, datum, oznFakture, preracunato, izBaze, preracunato.subtract(izBaze)};
    }
}
