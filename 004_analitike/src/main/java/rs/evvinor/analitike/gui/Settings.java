/*
 * Holds fixed lookup tables that tell, for each document type, whether and on which side it counts
 * on a customer or supplier card, in debt overviews, in compensation proposals and in interest or
 * delay calculations. It also has helpers that turn these type lists into quoted, OR-joined
 * condition strings and test whether a value is in a list. Every table is filled once, in textual
 * order, while the class is initialized, from the strings returned by TipDokumentConfig.get(). If
 * that call throws, loading the class fails, and later changes to that configuration are not seen
 * by these tables. The getQueueShaped overloads and isIn take the same String[] and String[][]
 * shapes as the tables.
 */
package rs.evvinor.analitike.gui;

import java.util.HashMap;
import java.util.Vector;

import rs.evvinor.globals.TipDokumentConfig;

public class Settings {
    
    /**
     * The four Byte codes 0 to 3 are the values stored in karticaKupca and karticaDobavljaca. Code
     * 0 and code 2 share the KDUGUJE name stem, and code 1 and code 3 share KPOTRAZUJE, with codes
     * 2 and 3 adding the MINUS prefix.
     */
    public static final Byte KDUGUJE = 0;
    public static final Byte KPOTRAZUJE = 1;
    public static final Byte MINUS_KDUGUJE = 2;
    public static final Byte MINUS_KPOTRAZUJE = 3;
    /**
     * KUPAC and DUGUJE hold the same text, as do DOBAVLJAC and POTRAZUJE, so an equals check
     * cannot tell a party constant from a side constant.
     */
    public static final String KUPAC = "DUGUJE";
    public static final String DOBAVLJAC = "POTRAZUJE";
    public static final String DUGUJE = "DUGUJE";
    public static final String POTRAZUJE = "POTRAZUJE";
    
    /**
     * Maps a customer-card document type string to one of the four Byte codes. A type that is not
     * a key returns null from get, so callers must treat null as "not on the card".
     */
    public static final HashMap<String,Byte> karticaKupca;
    static {
        // HashMap.put overwrites, so if two config fields resolve to the same string, the later
        // line's code wins.
        karticaKupca = new HashMap<>();
        karticaKupca.put(TipDokumentConfig.get().FAKTURA,KDUGUJE);
        karticaKupca.put(TipDokumentConfig.get().FAKTURA_SERVISA,KDUGUJE);
        karticaKupca.put(TipDokumentConfig.get().FAKTURA_USLUGA,KDUGUJE);
        // The same type maps to KPOTRAZUJE here but to KDUGUJE on the supplier card, so the side
        // depends on which map is asked.
        karticaKupca.put(TipDokumentConfig.get().OTPIS_POTRAZIVANJA,KPOTRAZUJE);
        // Code 2 (MINUS_KDUGUJE) rather than 0 is stored for closing by revenue and, below, for
        // the customer credit-note item.
        karticaKupca.put(TipDokumentConfig.get().ZATVARANJE_PRIHODOM,MINUS_KDUGUJE);
        karticaKupca.put(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA,KDUGUJE);
        karticaKupca.put(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA,MINUS_KDUGUJE);
        karticaKupca.put(TipDokumentConfig.get().POCETNO_STANJE_UPLATA,KPOTRAZUJE);
        karticaKupca.put(TipDokumentConfig.get().UPLATA_KUPCA,KPOTRAZUJE);
        karticaKupca.put(TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ,MINUS_KPOTRAZUJE);
        karticaKupca.put(TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC,MINUS_KPOTRAZUJE);
        karticaKupca.put(TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC,KPOTRAZUJE);
        karticaKupca.put(TipDokumentConfig.get().UPLATA_PAZARA,KPOTRAZUJE);
        karticaKupca.put(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC,KPOTRAZUJE);
        karticaKupca.put(TipDokumentConfig.get().RACUN_KUPCA,KDUGUJE);
    }
    
    /**
     * Supplier counterpart of karticaKupca with the same Byte codes. Purchase documents sit mostly
     * on code 1, and payments to the supplier sit on code 0.
     */
    public static final HashMap<String,Byte> karticaDobavljaca;
    static {
        karticaDobavljaca = new HashMap<>();
        karticaDobavljaca.put(TipDokumentConfig.get().KALKULACIJA,KPOTRAZUJE);
        karticaDobavljaca.put(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE,KPOTRAZUJE);
        karticaDobavljaca.put(TipDokumentConfig.get().RACUN_DOBAVLJACA,KPOTRAZUJE);
        karticaDobavljaca.put(TipDokumentConfig.get().ZATVARANJE_RASHODOM,KPOTRAZUJE);
        karticaDobavljaca.put(TipDokumentConfig.get().OTPIS_POTRAZIVANJA,KDUGUJE);
        karticaDobavljaca.put(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA,KPOTRAZUJE);
        karticaDobavljaca.put(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA,MINUS_KPOTRAZUJE);
        // POCETNO_STANJE_UPLATA is also a key in karticaKupca, where it carries code 1 instead of
        // code 0.
        karticaDobavljaca.put(TipDokumentConfig.get().POCETNO_STANJE_UPLATA,KDUGUJE);
        karticaDobavljaca.put(TipDokumentConfig.get().UPLATA_DOBAVLJACU,KDUGUJE);
        karticaDobavljaca.put(TipDokumentConfig.get().PRENOS_SA_FAKTURE_DOBAVLJAC,KDUGUJE);
        karticaDobavljaca.put(TipDokumentConfig.get().PRENOS_NA_FAKTURU_DOBAVLJAC,MINUS_KDUGUJE);
        karticaDobavljaca.put(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC,KDUGUJE);
        karticaDobavljaca.put(TipDokumentConfig.get().TROSAK,KPOTRAZUJE);
        karticaDobavljaca.put(TipDokumentConfig.get().UPLATA_DOBAVLJACU_POVRACAJ,MINUS_KDUGUJE);
        karticaDobavljaca.put(TipDokumentConfig.get().PRIJEMNICA_REPRO,KPOTRAZUJE);
    }
    
    // kod kupca
    public static final String[] karticaFakturaIUplataKupacFakture = {
        TipDokumentConfig.get().FAKTURA, TipDokumentConfig.get().FAKTURA_SERVISA,
        TipDokumentConfig.get().FAKTURA_USLUGA, TipDokumentConfig.get().RACUN_KUPCA
    };
    /**
     * Lists the customer-side types that are not invoices, mixing payments, refunds, credit and
     * debit notes, transfers and opening balances, all in one array.
     */
    public static final String[] karticaFakturaIUplataKupacUplate = {
        TipDokumentConfig.get().OTPIS_POTRAZIVANJA, TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC,
        TipDokumentConfig.get().UPLATA_KUPCA, TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ,
        TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA, TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA,
        TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC, TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC,
        TipDokumentConfig.get().POCETNO_STANJE_UPLATA, TipDokumentConfig.get().UPLATA_PAZARA
    };
    // kod dobavljaca
    public static final String[] karticaFakturaIUplataDobavljacFakture = {
        TipDokumentConfig.get().RACUN_DOBAVLJACA, TipDokumentConfig.get().ZAPISNIK_OTPREMNICE,
        TipDokumentConfig.get().TROSAK, TipDokumentConfig.get().RACUN_DOBAVLJACA
    };
    public static final String[] karticaFakturaIUplataDobavljacUplate = {
        TipDokumentConfig.get().UPLATA_DOBAVLJACU, TipDokumentConfig.get().UPLATA_DOBAVLJACU_POVRACAJ,
        TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA, TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA,
        TipDokumentConfig.get().PRENOS_SA_FAKTURE_DOBAVLJAC, TipDokumentConfig.get().PRENOS_NA_FAKTURU_DOBAVLJAC,
        TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC
        // ukljucuje i ZATVARANJE_AVANSOM_DOBAVLJAC
    };
    // u slucaju FakturaUlaz uzima se u obzir i Podtip FakturaUlaza
    public static final String[][] karticaFakturaIUplataDobavljacPodtipFakture = {
        {TipDokumentConfig.get().KALKULACIJA, TipDokumentConfig.get().FAKTURA}
    };
    
    // dokumenta koja imaju uticaj na karton alociranih
    public static final String[][] karticaAlociranihKolicina = {
        {"Artikalfaktura","FAKTURA"}, {"Artikalfaktura","FAKTURA_IZ_SERVISA"},
        {"Artikalfaktura","AVANSNI_RACUN_KOLICINA"}, {"Artikalfaktura","OTPREMNICA"}
    };
    
    // pregled dugovanja ima samo sa dokumenata sledecih
    public static final String[][] dugovanjeFakturisanoKupcu = {
        // DUGOVANJE datum koji se uzima u obzir
        {TipDokumentConfig.get().FAKTURA, DUGUJE}, {TipDokumentConfig.get().FAKTURA_SERVISA, DUGUJE},
        {TipDokumentConfig.get().FAKTURA_USLUGA, DUGUJE}, {TipDokumentConfig.get().OTPIS_POTRAZIVANJA, POTRAZUJE},
        {TipDokumentConfig.get().ZATVARANJE_PRIHODOM, DUGUJE},
        {TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA, DUGUJE},
        {TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA, POTRAZUJE},
        {TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC, POTRAZUJE},
        {TipDokumentConfig.get().RACUN_KUPCA, DUGUJE}
    };
    
    /**
     * Starts empty and gets no entries here, so get returns null for every key unless entries are
     * added elsewhere.
     */
    public static final HashMap<String,String> dugovanjeFakturisanoKupcuPodtip = new HashMap<>();
    
    /**
     * A literal type name, not a TipDokumentConfig value, so it stays fixed whatever that
     * configuration returns.
     */
    public static final String[] dugovanjeOtpremnicezaKupca = { "OTPREMNICA" };
    
    /**
     * Payments in this array and refunds in the Neg array below are kept apart, so each can be
     * applied with its own sign.
     */
    public static final String[] dugovanjeUplateKupca = {TipDokumentConfig.get().UPLATA_KUPCA};
    public static final String[] dugovanjeUplateKupcaNeg = {TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ};
    
    /**
     * Also a literal name, like the OTPREMNICA arrays.
     */
    public static final String[] dugovanjeAvansKupca = {"PRIM_AVANS"};
    
    // pregled dugovanja ima samo sa dokumenata sledecih
    public static final String[][] dugovanjeFakturisanoDobavljac = {
        // POTRAZUJE datum koji se uzima u obzir
        {TipDokumentConfig.get().KALKULACIJA, POTRAZUJE}, 
        {TipDokumentConfig.get().ZAPISNIK_OTPREMNICE, POTRAZUJE},
        {TipDokumentConfig.get().RACUN_DOBAVLJACA, POTRAZUJE},
        {TipDokumentConfig.get().ZATVARANJE_RASHODOM, POTRAZUJE},
        {TipDokumentConfig.get().OTPIS_POTRAZIVANJA, DUGUJE},
        {TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA, POTRAZUJE},
        {TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA, DUGUJE},
        {TipDokumentConfig.get().TROSAK, POTRAZUJE},
        {TipDokumentConfig.get().RACUN_DOBAVLJACA, POTRAZUJE}
    };
    
    /**
     * Pairs a document type with a subtype. Only KALKULACIJA is a key, paired with FAKTURA, and
     * any other type returns null.
     */
    public static final HashMap<String,String> dugovanjeFakturisanoDobavljacPodtip = new HashMap<>();
    static {
        dugovanjeFakturisanoDobavljacPodtip.put(TipDokumentConfig.get().KALKULACIJA, TipDokumentConfig.get().FAKTURA);
    }
    
    public static final String[] dugovanjeOtpremniceDobavljaca = { "OTPREMNICA" };
    
    /**
     * Mixes two config values with the literal "ZATVARANJE_AVANSOM", which does not come from
     * TipDokumentConfig.
     */
    public static final String[] dugovanjeUplateDobavljacu = {TipDokumentConfig.get().UPLATA_DOBAVLJACU, 
        "ZATVARANJE_AVANSOM", TipDokumentConfig.get().UPLATA_DOBAVLJACU_POVRACAJ};
    
    public static final String[] dugovanjeAvansDobavljaca = {TipDokumentConfig.get().UPLATA_DAT_AVANS, 
        TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC};
    
    // tip dokumenta i strana (DUGUJE/POTRAZUJE) za predlog kompenzacije
    public static final String[][] predlogkompenzacije = {
        {TipDokumentConfig.get().KALKULACIJA, POTRAZUJE},{TipDokumentConfig.get().PRIJEMNICA_REPRO, POTRAZUJE},
        {TipDokumentConfig.get().ZAPISNIK_OTPREMNICE, POTRAZUJE}, {TipDokumentConfig.get().RACUN_DOBAVLJACA, POTRAZUJE},
        {TipDokumentConfig.get().TROSAK, POTRAZUJE}, {TipDokumentConfig.get().FAKTURA, DUGUJE},
        {TipDokumentConfig.get().FAKTURA_USLUGA, DUGUJE},{TipDokumentConfig.get().FAKTURA_SERVISA, DUGUJE},
        {TipDokumentConfig.get().RACUN_KUPCA, DUGUJE}
    };
    
    /**
     * Vector is synchronized, so contains and iteration from several threads go through its own
     * lock.
     */
    public static final Vector<String> obracunKamateUplateKupac = new Vector<>();
    static {
        obracunKamateUplateKupac.add(TipDokumentConfig.get().UPLATA_KUPCA);
        obracunKamateUplateKupac.add(TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ);
        obracunKamateUplateKupac.add(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC);
        obracunKamateUplateKupac.add(TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC);
        obracunKamateUplateKupac.add(TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC);
    }
    /**
     * Holds both customer invoice types and supplier purchase types in one list, so a membership
     * test does not tell the party.
     */
    public static final Vector<String> preracunKasnjenjaKupacDobavljac = new Vector<>();
    static {
        preracunKasnjenjaKupacDobavljac.add(TipDokumentConfig.get().FAKTURA);
        preracunKasnjenjaKupacDobavljac.add(TipDokumentConfig.get().FAKTURA_SERVISA);
        preracunKasnjenjaKupacDobavljac.add(TipDokumentConfig.get().FAKTURA_USLUGA);
        preracunKasnjenjaKupacDobavljac.add(TipDokumentConfig.get().RACUN_KUPCA);
        preracunKasnjenjaKupacDobavljac.add(TipDokumentConfig.get().KALKULACIJA);
        preracunKasnjenjaKupacDobavljac.add(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE);
        preracunKasnjenjaKupacDobavljac.add(TipDokumentConfig.get().RACUN_DOBAVLJACA);
        preracunKasnjenjaKupacDobavljac.add(TipDokumentConfig.get().TROSAK);
        preracunKasnjenjaKupacDobavljac.add(TipDokumentConfig.get().RACUN_DOBAVLJACA);
    }
    /**
     * Only the three FAKTURA variants are listed, so RACUN_KUPCA, which is in the delay list
     * above, is not in this one.
     */
    public static final Vector<String> obracunKamateDokumenta = new Vector<>();
    static {
        obracunKamateDokumenta.add(TipDokumentConfig.get().FAKTURA);
        obracunKamateDokumenta.add(TipDokumentConfig.get().FAKTURA_SERVISA);
        obracunKamateDokumenta.add(TipDokumentConfig.get().FAKTURA_USLUGA);
    }
    
    // vrednosti pod navodnicima, razdvojene sa " OR "
    public static final String getQueueShaped(String[] queueName){
        String temp = "";
        for (int i = 0; i < queueName.length; i++) {
            // The first element gets no leading " OR ", so the separator only ever appears between
            // values.
            if (i == 0) {
                // Values are inserted as they are, so a value that contains a quote ends up inside
                // the quotes unchanged.
                temp += "'" + queueName[i] + "'";
            } else {
                temp += " OR '" + queueName[i] + "'";
            }
        }
        return temp;
    }
    
    // uslovi oblika polje = 'vrednost', razdvojeni sa " OR "
    public static final String getQueueShaped(String polje, String[] queueName){
        String temp = "";
        for (int i = 0; i < queueName.length; i++) {
            if (i == 0) {
                temp += polje + " = " + "'" + queueName[i] + "'";
            } else {
                temp += " OR " + polje + " = "+ "'" + queueName[i] + "'";
            }
        }
        return temp;
    }
    
    /**
     * Same output as the String[] version, but it reads only column 0 of each row, so the DUGUJE
     * or POTRAZUJE side in column 1 is ignored.
     */
    public static final String getQueueShaped(String[][] queueName){
        String temp = "";
        for (int i = 0; i < queueName.length; i++) {
            if (i == 0) {
                // A row with no elements throws ArrayIndexOutOfBoundsException at index 0.
                temp += "'" + queueName[i][0] + "'";
            } else {
                temp += " OR '" + queueName[i][0] + "'";
            }
        }
        return temp;
    }
    
    /**
     * Field form over column 0. For example, field "t" with {{"X","DUGUJE"},{"Y","POTRAZUJE"}}
     * gives "t = 'X' OR t = 'Y'".
     */
    public static final String getQueueShaped(String polje, String[][] queueName){
        String temp = "";
        for (int i = 0; i < queueName.length; i++) {
            if (i == 0) {
                temp += polje + " = "+ "'" + queueName[i][0] + "'";
            } else {
                temp += " OR " + polje + " = "+ "'" + queueName[i][0] + "'";
            }
        }
        return temp;
    }
    
    /**
     * Returns true on the first exact, case-sensitive equals match. It returns false when nothing
     * matches or the array is empty, and it returns a boxed Boolean.
     */
    public static final Boolean isIn(String[] queueName, String equivalent){
        // A null value never matches, even if the array holds a null entry.
        if(equivalent == null)
            return false;
        for (int i = 0; i < queueName.length; i++) {
            // Null entries are skipped, so they do not throw when equals is called.
            if (queueName[i] != null)
                if (queueName[i].equals(equivalent)) {
                    return true;
                }
        }
        return false;
    }
}
