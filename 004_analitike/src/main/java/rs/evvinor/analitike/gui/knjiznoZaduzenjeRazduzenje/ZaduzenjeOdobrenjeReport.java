/*
 * Builds and shows a Jasper report for a ZaduzenjeOdobrenje document, in a customer variant and a
 * supplier variant. Each static method fills a parameter map with the place name, the document's
 * tax list, a title picked by the parameter string, three compiled subreports, an optional logo
 * URL and a header data source. It then builds the main data source and hands everything to
 * PzReportManager.createAndShowReport. The static fields tekuciRacun and mesto are shared by both
 * methods and are overwritten on every call.
 */
package rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;

import net.sf.jasperreports.engine.util.JRLoader;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.db.entity.ZaduzenjeOdobrenje;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzSingleListDataSource;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.util.PzFileUtility;

public class ZaduzenjeOdobrenjeReport {

    /**
     * Reset to null at the start of each report method, then filled from the company's accounts
     * and added to the header rows.
     */
    private static Tekuciracun tekuciRacun;
    ZaduzenjeOdobrenje zaduzenjeOdobrenje;
    String parameter;
    PzDialog parent;
    /**
     * Reassigned on each call from the MESTO parameter. Only a null value falls back to the
     * company's city, so an empty MESTO is used as it is.
     */
    static String mesto = null;

    public ZaduzenjeOdobrenjeReport(ZaduzenjeOdobrenje dokument, String parameter, PzDialog parent) {
        this.zaduzenjeOdobrenje = dokument;
        this.parameter = parameter;
        this.parent = parent;
    }

    /**
     * Any exception is printed and shown over parent, and no report window appears.
     */
    public static void showReportKupci(ZaduzenjeOdobrenje dokument, String parameter, PzDialog parent) {
        try {

            // Holds only the company, and only data.get(0) is read later, as the last row of the
            // main list.
            Vector data = new Vector();
            data.add(PzFirma.getFirma());

            Map<String, Object> params = new HashMap<String, Object>();
            String title = null;
            String fname = null;

            if (PzParameter.getParameterValue("MESTO") == null) {
                mesto = PzFirma.getFirma().getGrad();
            } else {
                mesto = PzParameter.getParameterValue("MESTO");
            }

            params.put("mesto", mesto);

            // The taxes are copied into a fresh Vector, so a document without taxes yields an
            // empty data source rather than a null one.
            Vector<Taksaopstidokument> porezi = new Vector();

            if (dokument.getTaksaopstidokuments() != null) {
                porezi.addAll(dokument.getTaksaopstidokuments());
            }

            PzSingleListDataSource ulPorez = new PzSingleListDataSource(porezi);

            params.put("ulPorez", ulPorez);

            // The match is case-insensitive, and every other value selects the ODOBRENJE title.
            // With document number 15 and ZADUZENJE, the title is "KNJIŽNO ZADUŽENJE BR. 15". A
            // null parameter throws here and ends in the catch.
            if (parameter.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE)) {
                title = "KNJIŽNO ZADUŽENJE BR. " + dokument.getrBrDokumenta();
            } else {
                title = "KNJIŽNO ODOBRENJE BR. " + dokument.getrBrDokumenta();
            }

            params.put("title", title);

            // Each subreport is read from a compiled .jasper classpath resource through
            // PzReportManager's class loader and cast to JasperReport. A missing resource surfaces
            // as an exception in the catch.
            params.put("porezSubreport", (net.sf.jasperreports.engine.JasperReport) JRLoader.loadObject(PzFileUtility.getReportFileAsInputStream("rs/evvinor/reports/compiled/subreport.porez.jasper", new PzReportManager().getClass().getClassLoader())));

            params.put("porezTblSubreport", (net.sf.jasperreports.engine.JasperReport) JRLoader.loadObject(PzFileUtility.getReportFileAsInputStream("rs/evvinor/reports/compiled/subreport.porez.tbl.bigdecimal.jasper", new PzReportManager().getClass().getClassLoader())));

            params.put("headerZaduzenjeOdobrenjeSubreport", (net.sf.jasperreports.engine.JasperReport) JRLoader.loadObject(PzFileUtility.getReportFileAsInputStream("rs/evvinor/reports/compiled/header.zaduzenje_odobrenje.jasper", new PzReportManager().getClass().getClassLoader())));

            // The logo is set only for a non-empty LOGOTIP; a malformed URL throws and ends up in
            // the catch, so only the error is shown.
            String logoStr = PzParameter.getParameterValue("LOGOTIP");
            if (logoStr != null && !logoStr.equals("")) {
                params.put("logo", new URL(logoStr));
            }

            params.put("reklama", "");

            // The field is static, so without this reset a default account from an earlier call
            // could carry over.
            tekuciRacun = null;
            // Copy of the company's default bank account, if one is marked
            for (int i = 0; i < PzFirma.getFirma().getTekuciracuns().size(); i++) {

                if (PzFirma.getFirma().getTekuciracuns().get(i).getPodrazumevani() == 1) {

                    tekuciRacun = new Tekuciracun();

                    tekuciRacun.setBanka(PzFirma.getFirma().getTekuciracuns().get(i).getBanka());
                    tekuciRacun.setBrRacuna(PzFirma.getFirma().getTekuciracuns().get(i).getBrRacuna());

                    break;
                }
            }
            // When no account is marked default, the first account itself is used rather than a
            // copy. A company with no accounts makes get(0) throw, so no report is shown.
            if (tekuciRacun == null) {
                tekuciRacun = PzFirma.getFirma().getTekuciracuns().get(0);
            }

            // Header rows in order: the document, the title, the recipient and the bank account.
            // The company goes into din.
            List stat = new Vector();
            List din = new Vector();

            stat.add(dokument);
            stat.add(title);
            // For a komitent of type 2, the recipient is the fizickolice of the first linked
            // invoice's faktura. That needs at least one fakturaopstidokument, or get(0) throws.
            stat.add((dokument.getKomitent().getTip() == 2) ? (dokument.getFakturaopstidokuments().get(0).getFaktura().getFizickolice()) : dokument.getKomitent());

            stat.add(tekuciRacun);

            din.add(PzFirma.getFirma());

            // Unlike the supplier header, this data source gets no PzBeanDataSourceAdapter.
            PzDataSourceExtended dsHeader = new PzDataSourceExtended(stat, din);

            params.put("headerData", dsHeader);

            fname = "rs/evvinor/reports/compiled/zaduzenjeodobrenje.kupci.jasper";

            // The main list starts with the document. For each linked item, it adds the item
            // itself if the item has no taxes. Otherwise it adds the item's faktura once per tax
            // entry. The company comes last. Two items, the first without taxes and the second
            // with two taxes, give [document, item1, faktura, faktura, company].
            List s = new Vector();

            s.add(dokument);

            for (int i = 0; i < dokument.getFakturaopstidokuments().size(); i++) {
                if (dokument.getFakturaopstidokuments().get(i).getTaksafods() == null || dokument.getFakturaopstidokuments().get(i).getTaksafods().size() == 0) {

                    s.add(dokument.getFakturaopstidokuments().get(i));

                } else {
                    for (int j = 0; j < dokument.getFakturaopstidokuments().get(i).getTaksafods().size(); j++) {
                        s.add(dokument.getFakturaopstidokuments().get(i).getTaksafods().get(j).getFakturaopstidokument().getFaktura());
                    }
                }
            }

            s.add(data.get(0));

            // Collects every tax entry of every linked item, skipping null lists, as the second
            // list of the main data source.
            List<PzEntity> d = new Vector<PzEntity>();

            for (int i = 0; i < dokument.getFakturaopstidokuments().size(); i++) {
                if (dokument.getFakturaopstidokuments().get(i).getTaksafods() != null) {
                    d.addAll(dokument.getFakturaopstidokuments().get(i).getTaksafods());
                }
            }

            PzDataSourceExtended dse = new PzDataSourceExtended(s, d);

            dse.setAdapter(new PzBeanDataSourceAdapter());

            PzReportManager.createAndShowReport(parent, dse, fname, params, title, PzReportManager.REPORT_TYPE_JASPER);
        } catch (Exception e) {
            e.printStackTrace();
            PzMysqlExceptionHandler.handle(parent, e);
        }
    }

    /**
     * Follows the customer flow with supplier templates. It adds a title2 amount label and a
     * podokumentu line taken from the linked Kalkulacija. The header rows are the document, the
     * komitent and the account, and the main data source holds only the document and the company.
     */
    public static void showReportDobavljaci(ZaduzenjeOdobrenje dokument, String parameter, PzDialog parent) {
        try {
            Vector data = new Vector();
            data.add(PzFirma.getFirma());

            Map<String, Object> params = new HashMap<String, Object>();

            String title = null;
            String podokumentu = null;
            String title2 = null;
            String fname = null;

            Vector<Taksaopstidokument> porezi = new Vector();

            if (dokument.getTaksaopstidokuments() != null) {
                porezi.addAll(dokument.getTaksaopstidokuments());
            }

            PzSingleListDataSource ulPorez = new PzSingleListDataSource(porezi);

            params.put("ulPorez", ulPorez);

            if (PzParameter.getParameterValue("MESTO") == null) {
                mesto = PzFirma.getFirma().getGrad();
            } else {
                mesto = PzParameter.getParameterValue("MESTO");
            }

            params.put("mesto", mesto);

            if (parameter.equalsIgnoreCase(ZaduzenjeOdobrenjeEngine.ZADUZENJE)) {
                title = "KNJIŽNO ZADUŽENJE BR. " + dokument.getrBrDokumenta();
                // The amount label follows the same ZADUZENJE test as the title.
                title2 = "Iznos zaduženja:";
            } else {
                title = "KNJIŽNO ODOBRENJE BR. " + dokument.getrBrDokumenta();
                title2 = "Iznos odobrenja:";
            }

            params.put("title", title);

            params.put("title2", title2);

            // If no Kalkulacija exists for the id, find returns null and the next line throws, so
            // only the error is shown. A null id makes find throw IllegalArgumentException.
            Kalkulacija k = findKalkulacija(dokument);

            podokumentu = "Rađeno po dokumentu: " + k.getOznDokumenta();

            params.put("porezSubreport", (net.sf.jasperreports.engine.JasperReport) JRLoader.loadObject(PzFileUtility.getReportFileAsInputStream("rs/evvinor/reports/compiled/subreport.porez.jasper", new PzReportManager().getClass().getClassLoader())));

            params.put("porezTblSubreport", (net.sf.jasperreports.engine.JasperReport) JRLoader.loadObject(PzFileUtility.getReportFileAsInputStream("rs/evvinor/reports/compiled/subreport.porez.tbl.bigdecimal.jasper", new PzReportManager().getClass().getClassLoader())));

            // Uses the supplier header template, not the one used for customers.
            params.put("headerZaduzenjeOdobrenjeSubreport", (net.sf.jasperreports.engine.JasperReport) JRLoader.loadObject(PzFileUtility.getReportFileAsInputStream("rs/evvinor/reports/compiled/header.zaduzenje_odobrenje_dobavljaci.jasper", new PzReportManager().getClass().getClassLoader())));

            tekuciRacun = null;
            // Copy of the company's default bank account, if one is marked
            for (int i = 0; i < PzFirma.getFirma().getTekuciracuns().size(); i++) {

                if (PzFirma.getFirma().getTekuciracuns().get(i).getPodrazumevani() == 1) {

                    tekuciRacun = new Tekuciracun();

                    tekuciRacun.setBanka(PzFirma.getFirma().getTekuciracuns().get(i).getBanka());
                    tekuciRacun.setBrRacuna(PzFirma.getFirma().getTekuciracuns().get(i).getBrRacuna());

                    break;
                }
            }

            // As in the customer report, a malformed LOGOTIP URL throws and skips the report.
            String logoStr = PzParameter.getParameterValue("LOGOTIP");
            if (logoStr != null && !logoStr.equals("")) {
                params.put("logo", new URL(logoStr));
            }

            params.put("podokumentu", podokumentu);

            // Same fallback to the first account as for customers, with the same failure when the
            // company has no accounts.
            if (tekuciRacun == null) {
                tekuciRacun = PzFirma.getFirma().getTekuciracuns().get(0);
            }

            List stat = new Vector();
            List din = new Vector();

            stat.add(dokument);
            // The komitent is used directly, with no type-2 substitution, and no title row is
            // added to the header.
            stat.add(dokument.getKomitent());

            stat.add(tekuciRacun);

            din.add(PzFirma.getFirma());

            PzDataSourceExtended dsHeader = new PzDataSourceExtended(stat, din);
            dsHeader.setAdapter(new PzBeanDataSourceAdapter());

            params.put("headerData", dsHeader);

            params.put("reklama", "");

            fname = "rs/evvinor/reports/compiled/zaduzenjeodobrenje.dobavljaci.jasper";

            List s = new Vector();

            s.add(dokument);
            s.add(data.get(0));

            // Left empty, so the second list of the main data source has no rows.
            List<PzEntity> d = new Vector<PzEntity>();

            PzDataSourceExtended dse = new PzDataSourceExtended(s, d);
            dse.setAdapter(new PzBeanDataSourceAdapter());

            PzReportManager.createAndShowReport(parent, dse, fname, params, title, PzReportManager.REPORT_TYPE_JASPER);
        } catch (Exception e) {
            e.printStackTrace();
            PzMysqlExceptionHandler.handle(parent, e);
        }
    }

    /**
     * Opens an EntityManager from PzEntityManager, finds the Kalkulacija by the document's
     * kalkulacijaId, then clears and closes it. The returned entity is detached, so changes to it
     * are not tracked.
     */
    private static Kalkulacija findKalkulacija(ZaduzenjeOdobrenje dokument) {

        EntityManager em = PzEntityManager.getEm();

        Kalkulacija k = em.find(Kalkulacija.class, dokument.getKalkulacijaId());
        em.clear();

        em.close();

        return k;
    }
}
