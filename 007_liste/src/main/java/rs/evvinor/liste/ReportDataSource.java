/*
 * Data source that hands each progress count from the report fill to its ReportWorker, which
 * publishes it for the progress bar.
 */
package rs.evvinor.liste;

import java.util.List;

import rs.evvinor.reports.engine.standard.PzDataSourceExtended;

class ReportDataSource extends PzDataSourceExtended{
    final ReportWorker worker;

    ReportDataSource(ReportWorker worker, List eData, List data)
    {
        super(eData, data);
        this.worker = worker;
    }

    @Override
    protected void setProgress(int i)
    {
        worker.publishProgress(i);
    }
    
}
