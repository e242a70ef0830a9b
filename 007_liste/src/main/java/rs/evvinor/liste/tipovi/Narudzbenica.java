/*
 * Defines the order list type: its display name is "Narudžbenica", it has no description, and it
 * offers two printable reports. Each call to getIzvestaji loads both compiled Jasper files from
 * the classpath again. Each report comes with its column description text and one
 * envelope-formatted header variant.
 */
package rs.evvinor.liste.tipovi;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

public class Narudzbenica implements TipListe {

    @Override
    public String getNaziv() {
        return "Narudžbenica";
    }

    @Override
    public String getOpis() {
        // Returns null rather than an empty string, so callers showing the description must handle
        // null.
        return null;
    }

    @Override
    public TipListe.IzvestajDescriptor[] getIzvestaji()
            throws JRException {
        // Order is significant: index 0 is the full report with Cena and Vrednost, and
        // UzmiDrugu.showReport always picks it. Index 1 stops at Količina. A load failure
        // propagates as JRException.
        return new TipListe.IzvestajDescriptor[]{
                    new TipListe.IzvestajDescriptor(
                            (JasperReport) JRLoader.loadObject(Narudzbenica.class.
                            getClassLoader().getResource(
                            "rs/evvinor/liste/resource/reports/compiled/narudzbenica.jasper")),
                            "Naša šifra, Vaša šifra, Naziv artikla, Bliži opis, Jed. mere, "
                            + "Količina, Cena, Vrednost",
                            new TipListe.IzvestajDescriptor.IzvestajHeader[]{
                                new TipListe.IzvestajDescriptor.IzvestajHeader("Formatiran za koverat",
                                "rs/evvinor/liste/resource/reports/compiled/header.koverat.jasper")}),
                    new TipListe.IzvestajDescriptor((JasperReport) JRLoader.loadObject(
                            Narudzbenica.class.getClassLoader().getResource(
                            "rs/evvinor/liste/resource/reports/compiled/izrada.narudzbenice.jasper")),
                            "Naša šifra, Vaša šifra, Naziv artikla, Bliži opis, Jed. mere, Količina",
                            new TipListe.IzvestajDescriptor.IzvestajHeader[]{
                                new TipListe.IzvestajDescriptor.IzvestajHeader("Formatiran za koverat",
                                "rs/evvinor/liste/resource/reports/compiled/header.koverat.jasper")})};
    }
}
