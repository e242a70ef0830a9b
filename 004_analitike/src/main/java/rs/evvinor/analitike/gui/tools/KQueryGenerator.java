/*
 * Builds a JPQL query string over archived Dokument rows of one komitent, adding type filters and
 * a date range step by step before formQuery renders it. Type clauses collect in doks, while query
 * gets a single ' and ( %s )' placeholder that formQuery fills with doks. The get*Name methods
 * return the parameter names the caller must bind.
 */
package rs.evvinor.analitike.gui.tools;

public class KQueryGenerator {

    private static final String baseQuery;
    private String query;
    private String doks;

    static {
        // Every query starts here: :sifra must be bound to the komitent code, and only rows with
        // arhiviran = 1 match.
        baseQuery = "Select a from Dokument a where a.komitent.sfrKomitent = :sifra and "
                + "a.arhiviran = 1 ";
    }

    public KQueryGenerator() {
        query = baseQuery;
        doks = "";
    }

    public void addKomitent(String komitent) {
        // baseQuery has no format specifier, so this sets query back to baseQuery and drops
        // anything appended earlier; call it before the other add methods.
        query = String.format(baseQuery, komitent);
    }

    public void addDok(int nrOfDoks) {

        for (int i = 0; i < nrOfDoks; i++) {

            // The placeholder is appended only while doks is empty, so query keeps one %s however
            // many clauses follow; for nrOfDoks = 2, doks becomes 'a.tip = :d0 or a.tip = :d1'.
            if (doks.equals("")) {
                query += " and ( %s )";
                doks += "a.tip = :" + getDokName(i);
            } else {
                doks += " or a.tip = :d" + String.valueOf(i);
            }
        }
    }

    // Document types with a matching subtype entry are filtered by type and subtype, the rest by type only.
    public void addDok(String[][] documentArray,
            String[][] subtypeDocumentArray) {

        boolean found = false;
        for (int i = 0; i < documentArray.length; i++) {
            found = false;
            for (int j = 0; j < subtypeDocumentArray.length; j++) {
                // Example: types [X],[Y] with subtypes [X],[X] give (tip :a_0 and podTip :b_0) or
                // (tip :a_0 and podTip :b_1) or tip :a_1, because every matching subtype row adds
                // its own clause.
                if (documentArray[i][0].equals(subtypeDocumentArray[j][0])) {
                    if (doks.equals("")) {
                        query += " and ( %s )";
                        doks += "(a.tip = :a_" + i + " and "
                                + "a.podTip =:b_" + j + ") ";
                    } else {
                        doks += " or (a.tip = :a_" + i + " and "
                                + "a.podTip = :b_" + j + ") ";
                    }
                    found = true;
                }
            }
            if (found == false) {
                if (doks.equals("")) {
                    query += " and ( %s )";
                    doks += "a.tip = :a_" + i;
                } else {
                    doks += " or a.tip = :a_" + i;
                }
            }
        }
    }

    public void addExclusiveDok(int nrOfDoks) {
        for (int i = 0; i < nrOfDoks; i++) {

            if (doks.equals("")) {
                query += " and ( %s )";
                doks += "(a.tip = :" + getDokName(i)
                        + " and a.podTip = :" + getSubDokName(i) + ") ";
            } else {
                doks += " or (a.tip = :d" + String.valueOf(i)
                        + " and a.podTip = :b" + String.valueOf(i) + ") ";
            }
        }
    }

    public void addDates() {
        // The current query is passed as an argument, not as the format, so its ' and ( %s )'
        // placeholder survives for formQuery.
        query = String.format("%s and (a.datum >= :datum1 and a.datum <= :datum2)",
                query);
    }

    public String formQuery() {
        return String.format(query + " ORDER BY a.idDok",
                doks);
    }

    public String formQuery1(String criteria) {
        return String.format(query + " ORDER BY " + criteria,
                doks);
    }

    public String getDokName(int i) {
        return "d" + String.valueOf(i);
    }

    public String getSubDokName(int i) {
        return "b" + String.valueOf(i);
    }

    public String getKomitentName() {
        return "sifra";
    }

    public String getLowerDate() {
        return "datum1";
    }

    public String getUpperDate() {
        return "datum2";
    }
}
