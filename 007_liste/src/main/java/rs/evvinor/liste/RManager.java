/*
 * Starts report generation for lists and offers helpers for numeric checks and for loading list
 * type classes by name.
 */
package rs.evvinor.liste;

import java.util.List;

import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import rs.evvinor.db.entity.Lista;
import rs.evvinor.liste.gui.izrada.Arhiviranje;
import rs.evvinor.liste.tipovi.TipListe;
import rs.evvinor.swing.PzWorkerDialog;

public class RManager
{
    private static RManager instance;

    public static final String HEADER_STANDARD = "rs/evvinor/liste/resource/reports/compiled/header.standard.jasper";
    public static final String HEADER_ENVELOPE = "rs/evvinor/liste/resource/reports/compiled/header.koverat.jasper";

    public static void showReports(List<Lista> liste, JasperReport jr, String headerTip, Arhiviranje dlg)
    {
        // The status dialog is shown before the worker starts; ReportWorker.done hides it again on
        // the event thread.
        PzWorkerDialog.showStatus("Arhiviranje dokumenta je u toku. Molim, sačekajte.", dlg);

        SwingWorker<JasperPrint, Integer> sw = new ReportWorker(liste, headerTip, jr, dlg);
        sw.execute();
    }
    
    public static boolean isNumeric(String str){
        // matches needs the whole string to fit: an optional minus and one or more digits. So
        // "-12" is true, while "", "1.5" and "+3" are false.
        return str.matches("-?\\d+?");
    }

    public static RManager getInstance()
    {
        if (instance == null){
            instance = new RManager();
        }
        return instance;
    }

    public TipListe getTipListe(String tip) throws Exception
    {
        // tip must be a fully qualified class name with a public no-argument constructor;
        // reflection errors and a failed cast go to the caller.
        return (TipListe)Class.forName(tip).newInstance();
    }
}
