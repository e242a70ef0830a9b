/*
 * Builds classpath locations of compiled report templates by appending each file name to one
 * shared folder path.
 */
package rs.evvinor.proizvodnja.resource.reports;

public class PzProizvodnjaReports {
    public static final String PATH = "rs/evvinor/proizvodnja/resource/reports/compiled/";
    
    /**
     * COPY constants like this
     */
    public static final String RADNI_NALOG = PATH + "radni.nalog.jasper";
}
