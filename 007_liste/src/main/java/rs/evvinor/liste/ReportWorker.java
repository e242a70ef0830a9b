/*
 * Fills one Jasper report per list on a background thread and merges the results into a single
 * print for the report viewer. Each list supplies header beans and its article rows from the
 * database. The data source reports row progress through publishProgress, and process moves it to
 * the progress bar on the event thread. done shows the result, closes the entity manager opened in
 * doInBackground and hides the status dialog.
 */
package rs.evvinor.liste;

import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.liste.gui.izrada.Arhiviranje;
import rs.evvinor.liste.tipovi.TipListe;
import rs.evvinor.reports.PzReportViewer;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

class ReportWorker extends SwingWorker<JasperPrint, Integer>
{
    private EntityManager em;
    List<Artikallista> data;
    private final List liste;
    private final String headerTip;
    private final JasperReport jr;
    private final Arhiviranje dlg;
    ReportWorker(List list, String s, JasperReport report, Arhiviranje arhiviranje){
        liste = list;
        headerTip = s;
        jr = report;
        dlg = arhiviranje;
    }

    // publish() is protected in SwingWorker, so the data source reports progress through here
    void publishProgress(int i)
    {
        publish(new Integer[]{i});
    }

    @SuppressWarnings("unchecked")
    @Override
    protected JasperPrint doInBackground() throws Exception
    {
        data = null;
        // One entity manager serves all lists and stays open until done closes it.
        em = PzEntityManagerFactory.getInstance().createEm();
        JasperPrint jp = new JasperPrint();
        boolean firstTime = true;
        for (Lista lista : (List<Lista>)liste){
            // Header beans go in a fixed order: company, then the list, then the client only when
            // one is set.
            List<Object> eData = new Vector<Object>();
            eData.add(PzFirma.getFirma());
            eData.add(lista);
            if (lista.getKomitent() != null) eData.add(lista.getKomitent());

            data = DBManager.getArtikals(em, lista);

            if (PzWorkerDialog.getDialogInstance() != null){
                PzWorkerDialog.getDialogInstance().getProgressBar().setIndeterminate(false);
                PzWorkerDialog.getDialogInstance().getProgressBar().setMinimum(0);
                // The bar range is reset for each list, so progress restarts from zero for that
                // list's rows.
                PzWorkerDialog.getDialogInstance().getProgressBar().setMaximum(data.size());
            }
            
            // Sorting by code is the default when SORT_NARUDZBENICE is unset; DUZINA_SIFRE,
            // default 9, is the width passed to strZero.
            String sort = PzParameter.getParameterValue("SORT_NARUDZBENICE", "sifra");
            if (sort.equals("sifra")){
                final Integer brNula = Integer.parseInt(PzParameter.getParameterValue("DUZINA_SIFRE", "9", em));
                Collections.sort(data, new Comparator<Artikallista>(){
                    @Override
                    public int compare(Artikallista o1, Artikallista o2)
                    {
                        try{
                            String sifra1 = PzEntityUtil.strZero(o1.getSfrProizvod(), brNula);
                            String sifra2 = PzEntityUtil.strZero(o2.getSfrProizvod(), brNula);
                            return sifra1.compareTo(sifra2);
                        }catch (NumberFormatException e){
                            return 0;
                        }
                    }
                });
            }
            
            PzDataSourceExtended ds = new ReportDataSource(this, eData, data);
            ds.setAdapter(new PzBeanDataSourceAdapter());

            HashMap<String, Object> params = new HashMap<String, Object>();
            TipListe tip = (TipListe)Class.forName(lista.getTip()).newInstance();
            // A type name X, list number 5 and a TEKUCA_GODINA value Y give the title "X broj
            // 5/Y".
            params.put("title", tip.getNaziv() + " broj " + lista.getrBroj() + "/" + PzParameter.getParameterValue("TEKUCA_GODINA"));
            // The header subreport gets the same header beans with an empty detail list.
            PzDataSourceExtended headerData = new PzDataSourceExtended(eData, new Vector<Object>());
            headerData.setAdapter(new PzBeanDataSourceAdapter());
            params.put("headerData", headerData);
            params.put("headerReport", JRLoader.loadObject(RManager.class.getClassLoader().getResource(headerTip)));
            String logotip = PzParameter.getParameterValue("LOGOTIP");
            // The logo is added only for a non-empty LOGOTIP value; a malformed URL throws and
            // fails the whole job.
            if (logotip != null && !logotip.equals("")) params.put("logo", new URL(PzParameter.getParameterValue("LOGOTIP")));
            JasperPrint jpTemp = JasperFillManager.fillReport(jr, params, ds);
            
            // The first filled print becomes the result, and the pages of later lists are appended
            // to it in list order. With no lists, the empty new JasperPrint is returned.
            if (firstTime){
                jp = jpTemp;
                firstTime = false;
            }else{
                List<JRPrintPage> pages = jpTemp.getPages();
                for (JRPrintPage page : pages){
                    jp.addPage(page);
                }
            }
            
        }
        return jp;
    }
    
    @Override
    protected void process(List<Integer> chunks)
    {
        // A chunk can hold several counts; applying them in order leaves the bar at the latest
        // one.
        for (Integer i : chunks){
            if (PzWorkerDialog.getDialogInstance() != null) PzWorkerDialog.getDialogInstance().getProgressBar().setValue(i);
        }
    }


    @Override
    protected void done()
    {
        try{
            String title = "Liste";
            // A single list gets a title of type name, number, current year and company name;
            // otherwise the title stays "Liste".
            if (liste.size() == 1){
                TipListe tip = (TipListe)Class.forName(((Lista)liste.get(0)).getTip()).newInstance();
                title = tip.getNaziv() + " broj " + ((Lista)liste.get(0)).getrBroj() + "/" + PzParameter.getParameterValue("TEKUCA_GODINA") + " " + PzFirma.getFirma().getNaziv();
            }
            // get returns the merged print or rethrows a background failure wrapped in
            // ExecutionException, which lands in the handler without calling finished.
            PzReportViewer.viewReport(dlg, get(), title);
            if (dlg != null) dlg.finished();
        }catch (Exception e){
            e.printStackTrace();
            PzMysqlExceptionHandler.handle(dlg, e);
        }finally{
            // Runs after both success and failure, so the entity manager is closed and the status
            // dialog hidden either way.
            em.close();
            PzWorkerDialog.hideStatus();
        }
    }
}
