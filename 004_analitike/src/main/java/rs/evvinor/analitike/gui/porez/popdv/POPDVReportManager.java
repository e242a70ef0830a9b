/*
 * Fills the POPDV print-out from the amounts in a tree of Grupa objects and shows it.
 * createAndShowReport puts the company name, tax number, period bounds and year into a parameter
 * map. It then walks every group recursively through addParams, which adds one Integer entry per
 * amount under a key built from the ids on its path. createJasperPrint fills two compiled reports
 * with that same map and an empty data source, so all content comes from parameters, and joins
 * their pages into one print for the viewer.
 */
package rs.evvinor.analitike.gui.porez.popdv;

import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import rs.evvinor.analitike.gui.porez.popdv.form.Grupa;
import rs.evvinor.analitike.gui.porez.popdv.form.Red;
import rs.evvinor.analitike.gui.porez.popdv.form.Vrednost;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.reports.PzReportViewer;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.util.PzFileUtility;

public class POPDVReportManager {

    public static void createAndShowReport(List<Grupa> grupe, PzDialog parent, Date datPoc, Date datKraj) {

        try {
            Map<String, Object> params = new HashMap<String, Object>();

            Firma firma = PzFirma.getFirma();
            params.put("naziv", firma.getNaziv());
            params.put("pib", firma.getPib());
            // Only day and month are printed, e.g. "01.07."; the year is passed separately as
            // godina.
            params.put("datum_od", new SimpleDateFormat("dd.MM.").format(datPoc));
            params.put("datum_do", new SimpleDateFormat("dd.MM.").format(datKraj));
            // This is the calendar year of the period, taken from datPoc.
            Calendar cal = Calendar.getInstance();
            cal.setTime(datPoc);
            params.put("godina", cal.get(Calendar.YEAR));

            for (Grupa grupa : grupe) {
                addParams(grupa, params);
            }

            JasperPrint jp = createJasperPrint("rs/evvinor/analitike/resource/reports/compiled/popdv.jasper,rs/evvinor/analitike/resource/reports/compiled/ppppdv.jasper ",
                    "Obrazac POPDV", params);
            PzReportViewer.viewReport(parent, jp, "POPDV");
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(e);
        }
    }

    /**
     * Keys are the direct parent's id (if any) plus the group id, then the row id, then the value
     * id for multi-value rows. Example: parent "8", group "2" and row "1" give the prefix "82";
     * values "1" and "2" become "8211" and "8212", while a single value becomes "821".
     */
    private static void addParams(Grupa grupa, Map<String, Object> params) {

        StringBuilder paramId = new StringBuilder();

        if (grupa.getNadgrupa() != null) {
            paramId.append(grupa.getNadgrupa().getId());
        }

        paramId.append(grupa.getId());

        // A group's own amount is stored under the bare prefix, e.g. "82".
        if (grupa.getVrednost() != null) {
            params.put(paramId.toString(), grupa.getVrednost().getIznosAsInt());
        }

        if (grupa.getPodgrupe().size() > 0) {
            for (Grupa podgrupa : grupa.getPodgrupe()) {
                addParams(podgrupa, params);
            }
        }

        for (Red red : grupa.getRedovi()) {

            if (red.getVrednosti().size() > 1) {

                for (Vrednost vrednost : red.getVrednosti()) {
                    params.put(paramId.toString() + red.getId() + vrednost.getId(), vrednost.getIznosAsInt());
                }

            } else {
                // These rows are keyed without a value id, and only the first entry of the list is
                // read.
                params.put(paramId.toString() + red.getId(), red.getVrednosti().get(0).getIznosAsInt());
            }
        }
    }

    public static JasperPrint createJasperPrint(String compiledFile, String title, Map<String, Object> params) throws Exception {

        // Copying into a fresh map lets params be null.
        HashMap<String, Object> reportParams = new HashMap<String, Object>();

        if (params != null) {
            reportParams.putAll(params);
        }

        // Paths are comma-separated; trim drops surrounding spaces, such as the trailing one in
        // the caller's string.
        String[] paths = compiledFile.split(",");

        JasperReport[] jrArray = new JasperReport[paths.length];

        for (int j = 0; j < paths.length; j++) {

            InputStream is = PzFileUtility.getReportFileAsInputStream(paths[j].trim(), POPDVReportManager.class.getClassLoader());

            jrArray[j] = (JasperReport) JRLoader.loadObject(is);
            is.close();
        }

        // Only the first two loaded reports are filled, so compiledFile must name at least two
        // paths.
        JasperReport firstReport = jrArray[0];

        JasperPrint jp = JasperFillManager.fillReport(firstReport, reportParams, new JREmptyDataSource());

        JasperReport secondReport = jrArray[1];

        JasperPrint secondPrint = JasperFillManager.fillReport(secondReport, reportParams, new JREmptyDataSource());
        List<JRPrintPage> pages = secondPrint.getPages();
        // Pages of the second report are appended after those of the first, giving one JasperPrint
        // for both.
        for (JRPrintPage page : pages) {
            jp.addPage(page);
        }

        return jp;
    }
}
