/*
 * Defines the standard list type: its display name is "Standardna", it has no description, and it
 * has the same two reports as the order type. Those are narudzbenica.jasper and
 * izrada.narudzbenice.jasper, with identical column texts and the same envelope header path. Both
 * files are loaded from the classpath again on every getIzvestaji call.
 */
package rs.evvinor.liste.tipovi;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

public class Standardna implements TipListe {

    @Override
    public String getNaziv() {
        return "Standardna";
    }

    @Override
    public String getOpis() {
        // Returns null; callers must not assume a description string exists.
        return null;
    }

    @Override
    public TipListe.IzvestajDescriptor[] getIzvestaji()
            throws JRException {
        // Index 0 is the priced report with Vrednost and is the one UzmiDrugu.showReport prints.
        // Index 1 drops Cena and Vrednost.
        return new TipListe.IzvestajDescriptor[]{
                    new TipListe.IzvestajDescriptor(
                            (JasperReport) JRLoader.loadObject(Standardna.class.
                            getClassLoader().getResource(
                            "rs/evvinor/liste/resource/reports/compiled/narudzbenica.jasper")),
                            "Naša šifra, Vaša šifra, Naziv artikla, Bliži opis, Jed. mere, "
                                + "Količina, Cena, Vrednost",
                            new TipListe.IzvestajDescriptor.IzvestajHeader[]{
                                new TipListe.IzvestajDescriptor.IzvestajHeader("Formatiran za koverat",
                                "rs/evvinor/liste/resource/reports/compiled/header.koverat.jasper")}),
                    new TipListe.IzvestajDescriptor((JasperReport) JRLoader.loadObject(
                            Standardna.class.getClassLoader().getResource(
                            "rs/evvinor/liste/resource/reports/compiled/izrada.narudzbenice.jasper")),
                            "Naša šifra, Vaša šifra, Naziv artikla, Bliži opis, Jed. mere, Količina",
                            new TipListe.IzvestajDescriptor.IzvestajHeader[]{
                                new TipListe.IzvestajDescriptor.IzvestajHeader("Formatiran za koverat",
                                "rs/evvinor/liste/resource/reports/compiled/header.koverat.jasper")})};
    }
}
