/*
 * Describes a list type by three parts: a display name, an optional description, and an ordered
 * array of printable reports. Each IzvestajDescriptor pairs a compiled JasperReport with a text of
 * its columns and with header variants. Each header variant has a display name and a resource
 * path. Both nested classes return their label from toString, so any component that renders
 * objects through toString shows those labels directly.
 */
package rs.evvinor.liste.tipovi;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;

public interface TipListe {

    String getNaziv();

    String getOpis();

    /**
     * Declared to throw JRException because the shown implementations load the compiled report
     * files inside this call. Array order is meaningful, since callers may index it directly.
     */
    IzvestajDescriptor[] getIzvestaji() throws JRException;

    class IzvestajDescriptor {

        private JasperReport izvestaj;
        private String opis;
        /**
         * No access modifier, so code in the same package can read or replace the array without
         * going through getHeaders.
         */
        IzvestajHeader[] headers;

        public IzvestajDescriptor(JasperReport izvestaj, String opis, IzvestajHeader[] headers) {
            this.izvestaj = izvestaj;
            this.opis = opis;
            this.headers = headers;
        }

        public JasperReport getIzvestaj() {
            return izvestaj;
        }

        public void setIzvestaj(JasperReport izvestaj) {
            this.izvestaj = izvestaj;
        }

        public String getOpis() {
            return opis;
        }

        public void setOpis(String opis) {
            this.opis = opis;
        }

        @Override
        public String toString() {
            return opis;
        }

        public IzvestajHeader[] getHeaders() {
            return headers;
        }

        public void setHeaders(IzvestajHeader[] headers) {
            this.headers = headers;
        }

        /**
         * A named header variant. It holds only a path to a compiled header file, not the loaded
         * report.
         */
        public static class IzvestajHeader {

            private String naziv;
            /**
             * Classpath resource path of the compiled header, such as header.koverat.jasper in the
             * shown types.
             */
            private String report;

            public IzvestajHeader(String naziv, String report) {
                this.naziv = naziv;
                this.report = report;
            }

            public String getNaziv() {
                return naziv;
            }

            public void setNaziv(String naziv) {
                this.naziv = naziv;
            }

            public String getReport() {
                return report;
            }

            public void setReport(String report) {
                this.report = report;
            }

            @Override
            public String toString() {
                return naziv;
            }
        }
    }
}
