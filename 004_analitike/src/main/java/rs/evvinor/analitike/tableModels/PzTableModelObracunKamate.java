/*
 * Shows a list of documents for an interest calculation as seven columns, one row per document.
 * getValueAt takes the row from the inherited entities vector and asks getValueSet for a
 * seven-slot array, then returns one slot of it. getValueSet sorts each document by its type using
 * the lists in Settings. Invoice-like types fill the invoice columns, customer-payment types fill
 * the payment columns, and the other slots stay null.
 */
package rs.evvinor.analitike.tableModels;

import java.util.Vector;

import rs.evvinor.analitike.gui.Settings;
import rs.evvinor.db.PzDokument;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.data.models.PzTableModel;

/**
 *
 * model tabele za formiranje obracuna kamate
 */
public class PzTableModelObracunKamate extends PzTableModel {

    private static final long serialVersionUID = 1L;

    //kolone
    public static final byte FIELD_TIP_FAKTURE = 0;
    public static final byte FIELD_BR_FAKTURE = 1;
    public static final byte FIELD_IZN_FAKTURE = 2;
    public static final byte FIELD_DAT_VALUTE = 3;
    public static final byte FIELD_IZN_UPLATE = 4;
    public static final byte FIELD_DAT_UPLATE = 5;
    public static final byte FIELD_SUMA_UPLATA = 6;
    /**
     * Order matches the FIELD_ indexes and the slots getValueSet fills; its length sets
     * getColumnCount.
     */
    public static final String[] kColNames = {"Tip Fakture", "Broj fakture", "Iznos fakture", "Datum valute", "Iznos uplate", "Datum uplate", "Suma uplata"};

    public PzTableModelObracunKamate(Vector<PzDokument> data) {
        super(data, PzDokument.class);
    }

    @Override
    public int getColumnCount() {

        return kColNames.length;
    }

    @Override
    public int getRowCount() {
        // A null entities vector reports zero rows rather than failing.
        return entities != null ? entities.size() : 0;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return kColNames[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            if (entities.size() <= 0) {
                return null;
            }
            PzDokument dokument = (PzDokument) entities.get(rowIndex);
            // For a document of neither type getValueSet returns null, so indexing it throws
            // NullPointerException, which the catch below turns into an empty cell.
            return getValueSet(dokument)[columnIndex];
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Invoice types are matched case-insensitively against obracunKamateDokumenta, payment types
     * exactly with contains; the payment check sits inside the loop, so it runs only while that
     * list has entries.
     */
    private Object[] getValueSet(PzDokument dok) {

        //provera da li je tip dokumenta validan ako nije vrati null
        for (int i = 0; i < Settings.obracunKamateDokumenta.size(); i++) {

            //ako je profaktura ili predracun ili otpremnica vrati ovaj value set 
            if (dok.getTip().equalsIgnoreCase(Settings.obracunKamateDokumenta.get(i))) {

                Object[] os = new Object[7];
                os[0] = dok.getTip();
                os[1] = dok.getOznDokumenta();
                os[2] = dok.getIznos();
                os[3] = dok.getDatValute();
                return os;

            } //ako je uplata kupca vrati ovaj value set
            else if (Settings.obracunKamateUplateKupac.contains(dok.getTip())) {

                // Refunds and transfers to an invoice are forced negative whatever their stored
                // sign, so 1500 and -1500 both become -1500 and repeated calls give the same
                // value; the change is written into the document itself.
                if (dok.getTip().equals(TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ)) {
                    dok.setIznos(dok.getIznos().abs().negate());
                }
                if (dok.getTip().equals(TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC)) {
                    dok.setIznos(dok.getIznos().abs().negate());
                }

                Object[] os = new Object[7];
                os[0] = dok.getTip();
                os[4] = dok.getIznos();
                os[5] = dok.getDatum();
                // Column 6 holds this row's own amount, the same value as column 4.
                os[6] = dok.getIznos();
                return os;
            }
        }

        return null;
    }
}
