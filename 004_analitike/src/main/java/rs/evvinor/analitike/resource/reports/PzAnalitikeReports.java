/*
 * Collects classpath locations of compiled JasperReports templates (.jasper) for the analytics
 * reports as string constants, so callers load a report by constant instead of repeating its path.
 */
package rs.evvinor.analitike.resource.reports;

/**
 * Holds only static constants and no state; every path points into the same compiled folder.
 */
public class PzAnalitikeReports {
    /**
     * Folder prefix with no leading slash and a trailing slash, so PATH plus a file name gives a
     * full resource name. The constants below spell the same prefix out in full instead of
     * building on PATH, so changing PATH does not move them.
     */
    public static final String PATH = "rs/evvinor/analitike/resource/reports/compiled/";
    /**
     * Each string must match the packaged file name exactly, including case and dots; since these
     * are plain strings, a mismatch only shows when the report is loaded at runtime.
     */
    public static final String OTVORENE_STAVKE_FAKTURA = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.faktura.jasper";
    /**
     * The file name keeps IOS in upper case, as IUD below does; resource lookup inside a jar is
     * case-sensitive.
     */
    public static final String OTVORENE_STAVKE_IOS = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.IOS.jasper";
    public static final String OTVORENE_STAVKE_VALUTA = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.valuta.jasper";
    public static final String OTVORENE_STAVKE_DATUM = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.datum.jasper";
    public static final String OTVORENE_STAVKE_ZBIRNO = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.zbirno.jasper";
    public static final String OTVORENE_STAVKE_ZBIRNO_GRUPA = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.zbirno.grupa.jasper";
    /**
     * Here the file name differs from the constant: VALUTA_DUG points to valutaUkupanDug, and the
     * two ZBIRNO variants below drop valuta and use dug.zbirno.
     */
    public static final String OTVORENE_STAVKE_VALUTA_DUG = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.valutaUkupanDug.jasper";
    public static final String OTVORENE_STAVKE_VALUTA_DUG_ZBIRNO = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.dug.zbirno.jasper";
    public static final String OTVORENE_STAVKE_VALUTA_DUG_ZBIRNO_GRUPA = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.dug.zbirno.grupa.jasper";
    public static final String OTVORENE_STAVKE_IUD = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.IUD.jasper";
    public static final String OTVORENE_STAVKE_VALUTA_PERIOD = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.valuta.period.jasper";
    public static final String OTVORENE_STAVKE_VALUTA_PERIOD_GRUPA = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.valuta.period.grupa.jasper";
    /**
     * The four POCETNO_STANJE paths share the pocetno.stanje prefix; the part after it selects
     * konto, avansa or artikla, and the plain one has no suffix.
     */
    public static final String POCETNO_STANJE = "rs/evvinor/analitike/resource/reports/compiled/pocetno.stanje.jasper";
    public static final String POCETNO_STANJE_KONTO = "rs/evvinor/analitike/resource/reports/compiled/pocetno.stanje.konto.jasper";
    public static final String POCETNO_STANJE_AVANSA = "rs/evvinor/analitike/resource/reports/compiled/pocetno.stanje.avansa.jasper";
    public static final String POCETNO_STANJE_ARTIKLA = "rs/evvinor/analitike/resource/reports/compiled/pocetno.stanje.artikla.jasper";
    /**
     * Word order differs from the constant: OBRACUN_CENA_MALOPRODAJE points to
     * obracun.maloprodajne.cene.
     */
    public static final String OBRACUN_CENA_MALOPRODAJE = "rs/evvinor/analitike/resource/reports/compiled/obracun.maloprodajne.cene.jasper";
    /**
     * PREGLED_PRODAJE_ARTIKALA uses the bare pregled.prodaje file, while PREGLED_PRODAJE further
     * down points to pregled.prodaje.robGr.kupac, so constant names do not track file names.
     */
    public static final String PREGLED_NABAVKE_I_PRODAJE_ARTIKALA = "rs/evvinor/analitike/resource/reports/compiled/pregled.nabavke.i.prodaje.jasper";
    public static final String PREGLED_PRODAJE_ARTIKALA = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.jasper";
    public static final String PREGLED_PRODAJE_ARTIKALA_ZBIRNO = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.zbirno.jasper";
    public static final String PREGLED_NABAVKE_PRODAJE_ARTIKALA_RJ = "rs/evvinor/analitike/resource/reports/compiled/pregled.nabavke.prodaje.rj.jasper";
    /**
     * RUC file names begin with upper-case RUC, and the DETALJNO and ZBIRNO suffixes map to
     * .detaljno and .zbirno.
     */
    public static final String RUC_ROBNA_GRUPA_DETALJNO = "rs/evvinor/analitike/resource/reports/compiled/RUC.robna.grupa.detaljno.jasper";
    public static final String RUC_ROBNA_GRUPA_ZBIRNO = "rs/evvinor/analitike/resource/reports/compiled/RUC.robna.grupa.zbirno.jasper";
    /**
     * RUC_NIVO_FAKTURA_DETALJNO resolves to RUC.nivo.fakture.detaljno, with the file spelling
     * fakture.
     */
    public static final String RUC_NIVO_FAKTURA_DETALJNO = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.fakture.detaljno.jasper";
    public static final String RUC_NIVO_USERA_DETALJNO = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.usera.detaljno.jasper";
    public static final String RUC_NIVO_USERA_ZBIRNO = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.usera.zbirno.jasper";
    public static final String RUC_NIVO_KUPCA_DETALJNO = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.kupca.detaljno.jasper";
    public static final String RUC_NIVO_KUPCA_ZBIRNO = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.kupca.zbirno.jasper";
    public static final String RUC_NIVO_ARTIKAL_DETALJNO = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.artikal.detaljno.jasper";
    public static final String RUC_NIVO_ARTIKAL_ZBIRNO = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.artikal.zbirno.jasper";
    public static final String RUC_KOMERCIJALISTA = "rs/evvinor/analitike/resource/reports/compiled/RUC.komercijalista.jasper";
    public static final String PRODAJA_KUPCU_DETALJNO = "rs/evvinor/analitike/resource/reports/compiled/prodaja.kupcu.detaljno.jasper";
    public static final String PRODAJA_KUPCU_ZBIRNO = "rs/evvinor/analitike/resource/reports/compiled/prodaja.kupcu.zbirno.jasper";
    public static final String NABAVKA_DOBAVLJACA_DETALJNO = "rs/evvinor/analitike/resource/reports/compiled/nabavka.dobavljaca.detaljno.jasper";
    public static final String PREGLED_NABAVKE = "rs/evvinor/analitike/resource/reports/compiled/pregled.nabavke.jasper";
    public static final String PREGLED_PRODAJE = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.robGr.kupac.jasper";
    public static final String PREGLED_PRODAJE_KUPAC = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.robGr.konkretan.kupac.jasper";
    /**
     * Both PRO_DOB_ROB_GR constants resolve to pregled.prodaje.kupcu files, the second with
     * .zbirno; that suffix in the constant name has no counterpart in the file name.
     */
    public static final String PREGLED_PRODAJE_KUPAC_PRO_DOB_ROB_GR = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.kupcu.jasper";
    public static final String PREGLED_PRODAJE_KUPAC_PRO_DOB_ROB_GR_ZBIRNO = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.kupcu.zbirno.jasper";
    /**
     * The resource name is spelled proizvidjacu while the constant says PROIZVODJACU; the string,
     * not the constant name, has to match the packaged file.
     */
    public static final String PREGLED_NABAVKE_I_PRODAJE_PO_PROIZVODJACU = "rs/evvinor/analitike/resource/reports/compiled/nabavka.prodaja.po.proizvidjacu.jasper";
    public static final String KUMULATIV_PRODAJE = "rs/evvinor/analitike/resource/reports/compiled/kumulativ.prodaje.jasper";
    public static final String PREGLED_DUGOVANJA_KUPCA = "rs/evvinor/analitike/resource/reports/compiled/pregled.dugovanja.kupca.jasper";
    public static final String PREGLED_DUGOVANJA_KUPCA_NA_NIVOU_FIRME = "rs/evvinor/analitike/resource/reports/compiled/pregled.dugovanja.kupca.na.nivou.firme.jasper";
    public static final String FAKTURISANO_NAPLACENO = "rs/evvinor/analitike/resource/reports/compiled/fakturisano.naplaceno.jasper";
    public static final String FAKTURISANO_NAPLACENO_ZBIRNO = "rs/evvinor/analitike/resource/reports/compiled/fakturisano.naplaceno.zbirno.jasper";
    public static final String ANALIZA_PRODAJE_NABAVKE = "rs/evvinor/analitike/resource/reports/compiled/analiza.prodaje.nabavke.jasper";
    public static final String PREGLED_ARTIKALA_BEZ_PRODAJE = "rs/evvinor/analitike/resource/reports/compiled/pregled.artikala.bez.prodaje.jasper";
    /**
     * PREGLED_PRODAJE_PO_MESECIMA and its KOLICINA and VREDNOST variants further down are three
     * separate files; the plain one carries no suffix.
     */
    public static final String PREGLED_PRODAJE_PO_MESECIMA = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.po.mesecima.jasper";
    public static final String PREGLED_PRODAJE_PO_NEDELJAMA = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.po.nedeljama.jasper";
    public static final String LAGER_LISTA_ANALIZA_CENA_I_KOLICINA = "rs/evvinor/analitike/resource/reports/compiled/lager.lista.analiza.cena.i.kolicina.jasper";
    public static final String PREGLED_PRODAJE_KOMERCIJALISTA = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.komercijalista.jasper";
    public static final String PREGLED_DUGOVANJA_PO_KOMERCIJALISTIMA = "rs/evvinor/analitike/resource/reports/compiled/pregled.dugovanja.po.komercijalistima.jasper";
    public static final String PREGLED_OTVORENIH_STAVKI_PO_KOMERCIJALISTIMA = "rs/evvinor/analitike/resource/reports/compiled/pregled.otvorenih.stavki.po.komercijalistima.jasper";
    public static final String PREGLED_PRODAJE_PO_MESECIMA_KOLICINA = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.po.mesecima.kolicina.jasper";
    public static final String PREGLED_PRODAJE_PO_MESECIMA_VREDNOST = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.po.mesecima.vrednost.jasper";
    /**
     * PREGLED_PROVIZIJE_PO_KOMERCIJALISTIMA resolves to pregled.provizije.komercijalista, and the
     * next constant to pregled.robne.grupe.po.komercijalistima, so name and file again differ in
     * word order.
     */
    public static final String PREGLED_PROVIZIJE_PO_KOMERCIJALISTIMA = "rs/evvinor/analitike/resource/reports/compiled/pregled.provizije.komercijalista.jasper";
    public static final String PREGLED_KOMERCIJALISTA_ROBNA_GRUPA = "rs/evvinor/analitike/resource/reports/compiled/pregled.robne.grupe.po.komercijalistima.jasper";
    public static final String PREGLED_NABAVKE_PO_DOBAVLJACU = "rs/evvinor/analitike/resource/reports/compiled/pregled.nabavke.po.dobavljacu.jasper";
    public static final String PREGLED_NABAVKE_PO_DOBAVLJACU_ZBIRNO = "rs/evvinor/analitike/resource/reports/compiled/pregled.nabavke.po.dobavljacu.zbirno.jasper";
    public static final String PREGLED_PROMETA = "rs/evvinor/analitike/resource/reports/compiled/pregled.prometa.jasper";
    /**
     * In these four constants the _D suffix maps to a .deteljno file and _Z to .zbirno, for the
     * artikal and model variants.
     */
    public static final String PREGLED_PRNC_ARTIKAL_D = "rs/evvinor/analitike/resource/reports/compiled/pregled.prnc.artikal.deteljno.jasper";
    public static final String PREGLED_PRNC_ARTIKAL_Z = "rs/evvinor/analitike/resource/reports/compiled/pregled.prnc.artikal.zbirno.jasper";
    public static final String PREGLED_PRNC_MODEL_D = "rs/evvinor/analitike/resource/reports/compiled/pregled.prnc.model.deteljno.jasper";
    public static final String PREGLED_PRNC_MODEL_Z = "rs/evvinor/analitike/resource/reports/compiled/pregled.prnc.model.zbirno.jasper";
    public static final String PREGLED_CENOVNIK = "rs/evvinor/analitike/resource/reports/compiled/pregled.cenovnik.jasper";
    public static final String SPECIFIKACIJA_KUPCA_DOBAVLJACA = "rs/evvinor/analitike/resource/reports/compiled/specifikacija.kupca.dobavljaca.jasper";
    public static final String PREGLED_PROMETA_KUPACA_SVE = "rs/evvinor/analitike/resource/reports/compiled/pregled.prometa.kupaca.sve.jasper";
    /**
     * Unlike every other entry, this file name has no dots between its words, only the one before
     * the extension.
     */
    public static final String KNJIGA_PAUSALNIH_OBVEZNIKA = "rs/evvinor/analitike/resource/reports/compiled/knjigapausalnihobveznika.jasper";
}
