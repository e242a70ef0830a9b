/*
 * Defines the offer list type: its display name is "Ponuda", it has no description, and it offers
 * five compiled Jasper reports loaded from the classpath. The reports differ in which columns they
 * print. Every descriptor carries the same envelope-formatted header path. All five files are
 * loaded again on each getIzvestaji call, and the first failing load aborts the whole call with
 * JRException.
 */
package rs.evvinor.liste.tipovi;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

public class Ponuda implements TipListe {

    @Override
    public String getNaziv() {
        return "Ponuda";
    }

    @Override
    public String getOpis() {
        // Null, not empty, so any display of the description must allow for null.
        return null;
    }

    @Override
    public TipListe.IzvestajDescriptor[] getIzvestaji()
            throws JRException {
        // Index 0 is ponuda4.jasper, which has Cena but no Vrednost; UzmiDrugu.showReport uses it
        // whenever the target list's type resolves to this class.
        return new TipListe.IzvestajDescriptor[]{
                    new TipListe.IzvestajDescriptor(
                            (JasperReport) JRLoader.loadObject(Ponuda.class.
                            getClassLoader().getResource(
                            "rs/evvinor/liste/resource/reports/compiled/ponuda4.jasper")),
                            "Naša šifra, Naziv artikla, Bliži opis, Rabat, Jed. mere, "
                                + "Količina, Cena",
                            new TipListe.IzvestajDescriptor.IzvestajHeader[]{
                                new TipListe.IzvestajDescriptor.IzvestajHeader("Formatiran za koverat",
                                "rs/evvinor/liste/resource/reports/compiled/header.koverat.jasper")}),
                    new TipListe.IzvestajDescriptor((JasperReport) JRLoader.loadObject(
                            Ponuda.class.getClassLoader().getResource(
                            "rs/evvinor/liste/resource/reports/compiled/ponuda2.jasper")),
                            "Naša šifra, Naziv artikla, Bliži opis, Rabat, Jed. mere, "
                                + "Količina, Cena, Vrednost",
                            new TipListe.IzvestajDescriptor.IzvestajHeader[]{
                                new TipListe.IzvestajDescriptor.IzvestajHeader("Formatiran za koverat",
                                "rs/evvinor/liste/resource/reports/compiled/header.koverat.jasper")}),
                    new TipListe.IzvestajDescriptor((JasperReport) JRLoader.loadObject(
                            Ponuda.class.getClassLoader().getResource(
                            "rs/evvinor/liste/resource/reports/compiled/ponuda3.jasper")),
                            "Naša šifra, Naziv artikla, Bliži opis, Katološki broj, "
                                + " Rabat, Jed. mere, Količina, Cena, Vrednost",
                            new TipListe.IzvestajDescriptor.IzvestajHeader[]{
                                new TipListe.IzvestajDescriptor.IzvestajHeader("Formatiran za koverat",
                                "rs/evvinor/liste/resource/reports/compiled/header.koverat.jasper")}),
                    new TipListe.IzvestajDescriptor((JasperReport) JRLoader.loadObject(
                            Ponuda.class.getClassLoader().getResource(
                            "rs/evvinor/liste/resource/reports/compiled/ponuda1.jasper")),
                            "Naša šifra, Naziv artikla, Rabat, Bliži opis, Jed. mere, "
                                + "Količina", new TipListe.IzvestajDescriptor.IzvestajHeader[]{
                                new TipListe.IzvestajDescriptor.IzvestajHeader("Formatiran za koverat",
                                "rs/evvinor/liste/resource/reports/compiled/header.koverat.jasper")}),
                    new TipListe.IzvestajDescriptor((JasperReport) JRLoader.loadObject(
                            Ponuda.class.getClassLoader().getResource(
                            "rs/evvinor/liste/resource/reports/compiled/ponuda5.jasper")),
                            "Katološki broj, Naziv artikla, Bliži opis, Rabat, Jed. mere, "
                                + "Količina, Cena",
                            new TipListe.IzvestajDescriptor.IzvestajHeader[]{
                                new TipListe.IzvestajDescriptor.IzvestajHeader("Formatiran za koverat",
                                "rs/evvinor/liste/resource/reports/compiled/header.koverat.jasper")})};
    }
}
