/*
 * Builds the one-line Serbian text that describes an accounting document, from its type, subtype,
 * number, storno flag, partner code and dates. The eight-argument getOpis tests the type against
 * codes read from TipDokumentConfig.get() in a fixed order and returns the first matching template
 * filled in with String.format. The six-argument overload forwards to it. Text templates are
 * public constants, and payment types pick their template by subtype from the static uplata map,
 * which is filled once when the class loads. Any type that matches no branch gets a fixed
 * placeholder text.
 */
package rs.evvinor.analitike.gui.komitenti.kartcaKomitenata;

import java.sql.Date;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import rs.evvinor.globals.TipDokumentConfig;

public class PzOpisDokumenta {
    /**
     * In every template the first %s takes the document number; a second %s takes a formatted date
     * or a partner code, and %d takes rbr.
     */
    public static final String faktura = "Račun %s od %s";
    public static final String fakturaUsluga = "Račun usluga %s od %s";
    public static final String fakturaServisa = "Račun iz servisa %s od %s";
    public static final String fakturaTranzita = "Račun tranzita %s od %s";
    public static final String stornoFakture = "Storno računa: %s od %s";
    public static final String otpisPotrazivanja = "Otpis potraživanja po %s";
    public static final String zatvoriPrihodom = "Zatvaranje prihodom :%s";

    public static final String knjiznoZaduzenje = "Knjižno zaduženje br. %s";
    public static final String knjiznoOdobrenje = "Knjižno odobrenje br. %s";
    public static final String pocetnoStanjeUplata = "Početno stanje uplata";
    /**
     * Unlike the invoice templates, the second %s here is filled with sfrKomitenta, not with a
     * date.
     */
    public static final String prenosNAfakturu = "Prenos NA fakturu %s od %s";
    public static final String prenosSAfakture = "Prenos SA fakture %s od %s";
    public static final String avans = "Uplata avansom po %s ";
    public static final String saFaktureUAvans = "Sa fakture %s u avans";
    /**
     * If rbr is null, %d prints the word null instead of throwing.
     */
    public static final String kalkulacija = "Racun: %s od %s Kl: %d";
    public static final String stornoKalkulacija = "StRn: %s od %s Kl: %d";


    public static final String zatvaranjeRashodom = "Zatvaranje rashodom %s";

    public static final String racunDobavljaca = "Račun  dobavljača %s od %s";
    public static final String stRacunDobavljaca = "Storno Računa dob. %s od %s";

    public static final String prijemnicaRepromat = "Prijemnica repro.: %s od %s Kl: %d";
    public static final String strnPrijemnicaRepro = "StRn. prijemnice repro.: %s od %s Kl: %d";

    /**
     * Keys are payment subtype codes from TipDokumentConfig, and several subtypes share the same
     * text. If two of those codes are equal, the later put replaces the earlier text.
     */
    public static final HashMap<String, String> uplata = new HashMap<>();
    static {
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_VIRMAN, "Uplata virmanom po %s");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_VIRMAN, "Uplata virmanom po %s");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_OVLASCENJE, "Uplata ovlascenjem po %s");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_CEK, "Uplata cekom po %s");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_KOMPENZACIJA, "Uplata kompenzacijom po %s");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_MULTIKOMPENZACIJA, "Multi.komp. po %s");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_CESIJA, "Cesija po %s ");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_GARANCIJA, "Uplata garancije po %s");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_CEKOVI, "Uplata cekom po %s");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_MENICA, "Uplata menicom %s");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_K_KARTICA, "Uplata kred.karticom %s");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_D_KARTICA, "Uplata deb.karticom %s");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_GOTOVINA, "Gotovinska uplata po %s");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_GOTOVINA, "Gotovinska uplata po %s");
        uplata.put(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_PL_KARTICE, "Uplata karticom po %s");
    }

    public static final String zapisnikOtpremnice = "Faktura: %s, od %s (pokrivanje otpremnica)";
    public static final String nivelacija = "Nivelacija %s";

    HashMap<String, String> opis = new HashMap<>();

    /**
     * Callers that use this overload get an empty calculation date, so templates that read it
     * (supplier invoice, cost, calculation, receipt) end with an empty date slot.
     */
    public static String getOpis(String tip, String oznDokumenta, Integer rbr, String sfrKomitenta, Integer storno, Date datumDokumenta) {
        // Delegates with an empty subtype and no calculation date
        return getOpis(tip, "", oznDokumenta, rbr, sfrKomitenta, storno, datumDokumenta, null);
    }

    public static String getOpis(String tip, String podtip, String oznDokumenta, Integer rbr, String sfrKomitenta, Integer storno, Date datumDokumenta, Date datumKalkulacije) {

        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between callers. The day.month.year pattern zero-pads the day and the month.
        Format formatter = new SimpleDateFormat("dd.MM.yyyy");
        // A null date becomes an empty string, so the template still formats and simply leaves the
        // date slot blank.
        String datum = datumDokumenta != null ? formatter.format(datumDokumenta) : "";
        String datKalkulacije = datumKalkulacije != null ? formatter.format(datumKalkulacije) : "";
        // Branches are tested top to bottom, and the first match returns. storno is compared with
        // 0 or 1 by unboxing, so it must not be null when it is reached. Any other storno value
        // skips every storno-checked branch.
        if (tip.equals(TipDokumentConfig.get().RACUN_KUPCA) && storno == 0)
            return String.format(faktura, oznDokumenta, datum);
        if (tip.equals(TipDokumentConfig.get().RACUN_KUPCA) && storno == 1)
            return String.format(stornoFakture, oznDokumenta, datum);

        // Supplier invoices show the calculation date, not the document date.
        if (tip.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA) && storno == 0)
            return String.format(racunDobavljaca, oznDokumenta, datKalkulacije);
        if (tip.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA) && storno == 1)
            return String.format(stRacunDobavljaca, oznDokumenta, datKalkulacije);

        if ((tip.equals(TipDokumentConfig.get().FAKTURA) || tip.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA)) && storno == 0)
            return String.format(faktura, oznDokumenta, datum);
        if (tip.equals(TipDokumentConfig.get().FAKTURA) && storno == 1)
            return String.format(stornoFakture, oznDokumenta, datum);
        if (tip.equals(TipDokumentConfig.get().FAKTURA_SERVISA) && storno == 0)
            return String.format(fakturaServisa, oznDokumenta, datum);
        if (tip.equals(TipDokumentConfig.get().FAKTURA_SERVISA) && storno == 1)
            return String.format(stornoFakture, oznDokumenta, datum);

        if (tip.equals(TipDokumentConfig.get().FAKTURA_TRANZITA) && storno == 0)
            return String.format(fakturaTranzita, oznDokumenta, datum);
        if (tip.equals(TipDokumentConfig.get().FAKTURA_TRANZITA) && storno == 1)
            return String.format(stornoFakture, oznDokumenta, datum);

        // Example: oznDokumenta "K-12", no calculation date and rbr 3 give "Racun: K-12 od  Kl:
        // 3", with two spaces where the date would be.
        if (tip.equals(TipDokumentConfig.get().KALKULACIJA) && storno == 0)
            return String.format(kalkulacija, oznDokumenta, datKalkulacije, rbr);
        if (tip.equals(TipDokumentConfig.get().KALKULACIJA) && storno == 1)
            return String.format(stornoKalkulacija, oznDokumenta, datKalkulacije, rbr);

        // Cost documents reuse the customer invoice wording but fill it with the calculation date.
        if (tip.equals(TipDokumentConfig.get().TROSAK) && storno == 0)
            return String.format(faktura, oznDokumenta, datKalkulacije);
        if (tip.equals(TipDokumentConfig.get().TROSAK) && storno == 1)
            return String.format(stornoFakture, oznDokumenta, datKalkulacije);

        if (tip.equals(TipDokumentConfig.get().FAKTURA_USLUGA) && storno == 0)
            return String.format(fakturaUsluga, oznDokumenta, datum);
        if (tip.equals(TipDokumentConfig.get().FAKTURA_USLUGA) && storno == 1)
            return String.format(stornoFakture, oznDokumenta, datum);
        // Only storno 0 is described here. A storno write-off falls through to the placeholder
        // text.
        if (tip.equals(TipDokumentConfig.get().OTPIS_POTRAZIVANJA) && storno == 0)
            return String.format(otpisPotrazivanja, oznDokumenta);
        if (tip.equals(TipDokumentConfig.get().ZATVARANJE_PRIHODOM) && storno == 0)
            return String.format(zatvoriPrihodom, oznDokumenta);
        if ((tip.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA) || tip.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA))
                && storno == 0)
            return String.format(knjiznoZaduzenje, oznDokumenta);
        if ((tip.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA) || tip.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA))
                && storno == 0)
            return String.format(knjiznoOdobrenje, oznDokumenta);
        if (tip.equals(TipDokumentConfig.get().POCETNO_STANJE_UPLATA) && storno == 0)
            return pocetnoStanjeUplata;
        // Because of the parentheses, the supplier transfer matches with any storno value, while
        // the customer transfer needs storno 0. When the supplier code matches, storno is not
        // evaluated at all.
        if ((tip.equals(TipDokumentConfig.get().PRENOS_NA_FAKTURU_DOBAVLJAC))
                || (tip.equals(TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC) && storno == 0))
            return String.format(prenosNAfakturu, oznDokumenta, sfrKomitenta);
        // The same grouping is reversed here: the customer transfer matches with any storno value,
        // and the supplier transfer needs storno 0.
        if ((tip.equals(TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC))
                || (tip.equals(TipDokumentConfig.get().PRENOS_SA_FAKTURE_DOBAVLJAC) && storno == 0))
            return String.format(prenosSAfakture, oznDokumenta, sfrKomitenta);

        // Both advance closures share one template and ignore storno.
        if (tip.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC))
            return String.format(avans, oznDokumenta);
        if (tip.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC))
            return String.format(avans, oznDokumenta);

        if (tip.equals(TipDokumentConfig.get().SA_FAKTURE_U_AVANS) && storno == 0)
            return String.format(saFaktureUAvans, oznDokumenta);
        if (tip.equals(TipDokumentConfig.get().ZATVARANJE_RASHODOM) && storno == 0)
            return String.format(zatvaranjeRashodom, oznDokumenta);
        // The template is chosen by podtip from uplata. podtip must be one of the mapped subtype
        // codes, because a missing key hands null to String.format as the format.
        if ((tip.equals(TipDokumentConfig.get().UPLATA_KUPCA) || tip.equals(TipDokumentConfig.get().UPLATA_PAZARA))
                && storno == 0)
            return String.format(uplata.get(podtip), oznDokumenta);
        // The refund marker is appended to the number argument, so it lands where the number's %s
        // sits. Example: oznDokumenta "45" with the cheque subtype gives "Uplata cekom po 45
        // (povraćaj)".
        if (tip.equals(TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ) && storno == 0)
            return String.format(uplata.get(podtip), oznDokumenta + " (povraćaj)");
        if (tip.equals(TipDokumentConfig.get().UPLATA_DOBAVLJACU) && storno == 0)
            return String.format(uplata.get(podtip), oznDokumenta);
        // Here the marker is appended to the template instead. It lands after the whole text,
        // which differs from the customer refund only for a template whose %s is not last.
        if (tip.equals(TipDokumentConfig.get().UPLATA_DOBAVLJACU_POVRACAJ) && storno == 0)
            return String.format(uplata.get(podtip) + " (povraćaj)", oznDokumenta);
        // Levelling and dispatch-note records are described whatever the storno value.
        if (tip.equals(TipDokumentConfig.get().NIVELACIJA))
            return String.format(nivelacija, oznDokumenta);
        // The date slot of this template is filled from the calculation date.
        if (tip.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE))
            return String.format(zapisnikOtpremnice, oznDokumenta, datKalkulacije);
        if(tip.equals(TipDokumentConfig.get().PRIJEMNICA_REPRO) && storno == 0)
            return String.format(prijemnicaRepromat, oznDokumenta, datKalkulacije, rbr);
        if(tip.equals(TipDokumentConfig.get().PRIJEMNICA_REPRO) && storno == 1)
            return String.format(strnPrijemnicaRepro, oznDokumenta, datKalkulacije, rbr);

        // This is reached for unknown types and for known types whose storno value has no branch
        // of its own.
        return "Neimplementiran opis";
    }
}
