/*
 * Static helpers for bookkeeping posting orders (Nzk) and their items (Stavkanzk). One helper adds
 * an item's amounts to its account totals, and another prints orders to standard output. The
 * report path builds a header parameter map holding company data and an order parameter map
 * holding the items, merges them and fills a container JasperReports template, then opens the
 * result in a viewer. Building a report changes the order passed in: in summary mode its item list
 * is replaced by merged items, and the list is sorted in place in both modes. Two query helpers
 * load orders and bank statements through EclipseLink fetch groups.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.tree.xpath.XPathExpressionEngine;
import org.eclipse.persistence.queries.FetchGroup;

import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Izvodbanke;
import rs.evvinor.db.entity.Konto;
import rs.evvinor.db.entity.KontoPK;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Stavkanzk;
import rs.evvinor.reports.PzReportViewer;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.PzDialog;

/**
 * Sadrzi razna korisna sredstva.
 */
public class Tools {
  /**
   * Created on the first findReport call and reused by every later call.
   */
  private static XMLConfiguration reportConf;
  
  //Sub-izvestaji i kljucevi podataka za JasperReports
  public static String ID_HEADER_SUBREPORT = "headerSubreport";
  /**
   * Each *_SUBREPORT key holds a compiled JasperReport and the matching *_DATA key holds its data
   * source. They reach fillReport as parameter names, so the templates must use the same names.
   */
  public static String ID_HEADER_DATA = "headerData";
  public static String ID_DOKUMENT_SUBREPORT = "dokumentSubreport";
  public static String ID_DOKUMENT_DATA = "dokumentData";
  public static String ID_NZK_SUBREPORT = "nzkSubreport";
  public static String ID_NZK_DATA = "nzkData";  
  public static String ID_DOKUMENT_PARAMETERS = "dokumentParameters";
  
  private static Map<String, String> props;
  
  
  /**
   * Knjizi stavku na suma konto.
   * @param em Entity Manager
   * @param stavka Stavka naloga koja se knjizi
   */
  public static void updateKonto(EntityManager em, Stavkanzk stavka) {
    // The account key is built from the item's account code and analytics. The entity is changed
    // in memory only; it is written when the caller's persistence context flushes or commits.
    Konto konto = em.find(Konto.class, 
        new KontoPK(stavka.getId().getOznKonto(),stavka.getId().getAnalitika()));

    // Dug and pot are running totals, while zdug and zpot are overwritten with this item alone.
    // Example: dug 100 and an item with duguje 30 give dug 130 and zdug 30.
    konto.setDug(konto.getDug().add(stavka.getDuguje()));
    konto.setPot(konto.getPot().add(stavka.getPotrazuje()));
    konto.setZdug(stavka.getDuguje());
    konto.setZpot(stavka.getPotrazuje());
  }


  /**
   * Ispisuje datu listu naloga u standardni izlaz
   * @param nalozi Nalozi koji se ispisuju
   */
  public static void printajNaloge(List<Nzk> nalozi) {
    // An order with no items prints only the NALOG line and a blank line.
    for (Nzk n:nalozi) {
      System.out.println("NALOG");
      for (Stavkanzk stavka: n.getStavkanzks()) {
        System.out.println("-----------STAVKA-------------");
        System.out.println("  Konto: "+stavka.getId().getOznKonto()+"   "+stavka.getId().getAnalitika());
        System.out.println("  Duguje: "+stavka.getDuguje());
        System.out.println("  Potrazuje: "+stavka.getPotrazuje());
      }
      System.out.println();
    }
  }

  /**
   * Generise i prikazuje izvestaj objekta Nzk.
   * @param nalog Nzk objekat koji prikazuje
   * @param parent Roditeljski dijalog
   * @param detaljni Da li da bude detaljan
   * @throws JRException 
   * @throws Exception 
   */
  public static void prikaziIzvestaj(Nzk nalog, PzDialog parent, boolean detaljni) 
  throws JRException, Exception {
    // Merging must run before sastaviNzkSubreport, which sorts and wraps whatever list the order
    // holds at that point. It replaces the entity's own item list.
    if (!detaljni) sumirajStavke(nalog);
    JasperPrint izvestaj =
      sastaviIzvestaj(
          sastaviHeaderSubreport(),
          sastaviNzkSubreport(nalog,detaljni),
          new HashMap<>(),
          napraviDatasource(nalog)
      );
    PzReportViewer.viewReport(parent,izvestaj,"Nalog_za_knjizenja_"+nalog.getIdNalog());    
  }

    
  /**
   * The order is both the static content and the single row, so the container report runs its
   * detail once.
   */
  private static PzDataSourceExtended napraviDatasource(Nzk nalog) {
    Vector staticContent = new Vector();
    staticContent.add(nalog);
    PzDataSourceExtended ds = new PzDataSourceExtended(staticContent,staticContent);
    ds.setAdapter(new PzBeanDataSourceAdapter());    
    return ds;
  }
  
  private static void sumirajStavke(Nzk nalog) {
    List<Stavkanzk> stavke = nalog.getStavkanzks();
    // The list is emptied and refilled through dodajStavku, so items sharing account code and
    // analytics collapse. Example: (2010,A,100/0), (2010,A,50/0), (4350,B,0/150) become two items,
    // the first 150/0.
    nalog.setStavkanzks(new Vector<Stavkanzk>());
    for (Stavkanzk stavka: stavke) {
      dodajStavku(nalog,stavka);
    }
  }

  
  private static void dodajStavku(Nzk nalog, Stavkanzk stavka) {
    Iterator<Stavkanzk> i = nalog.getStavkanzks().iterator();
    Stavkanzk nStavka=null;
    boolean found = false;
    
    // Linear search over the items merged so far; it stops at the first item with the same account
    // code and analytics.
    while (i.hasNext() && !found) {
      nStavka = i.next();
      if (nStavka.getId().getOznKonto().equals(stavka.getId().getOznKonto()) &&
          nStavka.getId().getAnalitika().equals(stavka.getId().getAnalitika())) {
        // Amounts are added into the first-seen item object, and the later item is not kept in the
        // list.
        nStavka.setDuguje
          (nStavka.getDuguje().add(stavka.getDuguje()));
        nStavka.setPotrazuje
          (nStavka.getPotrazuje().add(stavka.getPotrazuje()));
        found = true;
      }
    }
    // The first item for a key is stored as is, so later merges change that same object.
    if (!found) {
      nalog.getStavkanzks().add(stavka);
    }
  }
  
  

  /**
   * Pages of every later print are appended to the first JasperPrint, which is changed and
   * returned. An empty list gives null.
   */
  private static JasperPrint spojiIzvestaje(List<JasperPrint> izvestaji) {
    JasperPrint jp=null;
    boolean first=true;
    for (JasperPrint izvestaj:izvestaji) {
      if (first) {
        jp = izvestaj;
        first = false;
      } else {
        List<JRPrintPage> pages = izvestaj.getPages();
        for (JRPrintPage page:pages) {
          jp.addPage(page);
        }
      }      
    }
    return jp;
  }
  
  private static JasperPrint sastaviIzvestaj(
      HashMap<String, Object> header, 
      HashMap<String, Object> nzk, 
      HashMap<String, Object> dokument,
      PzDataSourceExtended ds)
  throws JRException {
    JasperReport report = (JasperReport) JRLoader.loadObject
        (Tools.class.getClassLoader()
            .getResource("rs/evvinor/finansije/resource/reports/compiled/nzk_container.jasper"));
    HashMap<String, Object> params = new HashMap<>();
    // Keys are copied nzk first, then header, then dokument, so a later map wins on a duplicate
    // key. Null dokument is skipped; prikaziIzvestaj passes an empty map.
    params.putAll(nzk);
    params.putAll(header);
    if (dokument != null)
      params.putAll(dokument);   
    return JasperFillManager.fillReport
            (report,params,ds);
  }

  
  private static HashMap<String, Object> sastaviNzkSubreport
        (Nzk nalog, boolean detaljni) 
  throws JRException {
    // Sortiraj stavke
    if (!detaljni)
      Collections.sort(nalog.getStavkanzks(), new Comparator<Stavkanzk>() {
        // Summary mode orders items by account code, then by analytics, both compared as strings,
        // so the merged lines print grouped by account.
        @Override
        public int compare(Stavkanzk o1, Stavkanzk o2) {
          if (o1.getId().getOznKonto().equals(o2.getId().getOznKonto()))
            return o1.getId().getAnalitika().compareTo(o2.getId().getAnalitika());
          else
            return o1.getId().getOznKonto().compareTo(o2.getId().getOznKonto());            
        }        
      });
    else
      Collections.sort(nalog.getStavkanzks(), new Comparator<Stavkanzk>() {
        @Override
        public int compare(Stavkanzk o1, Stavkanzk o2) {
          // Detailed mode keeps entry order by comparing rBroj as int values.
          if (o1.getId().getrBroj().intValue() > o2.getId().getrBroj().intValue())
            return 1;
          else if (o1.getId().getrBroj().intValue() < o2.getId().getrBroj().intValue())
            return -1;
          else
            return 0;
          
        }        
      });
    
    HashMap<String,Object> res = new HashMap<String, Object>();
    String filename;
    // The template choice follows the same flag that chose the sort.
    if (detaljni)
      filename = "nzk_detaljno.jasper";
    else
      filename = "nzk.jasper";
    JasperReport nzkReport = (JasperReport) JRLoader.loadObject
      (Tools.class.getClassLoader().
         getResource("rs/evvinor/finansije/resource/reports/compiled/"+filename));
    Vector staticContent = new Vector();
    staticContent.add(nalog);
    // The order is static content for fields, while its sorted items are the rows of the
    // subreport.
    PzDataSourceExtended ds = new PzDataSourceExtended(staticContent,nalog.getStavkanzks());
    ds.setAdapter(new PzBeanDataSourceAdapter());
    res.put(ID_NZK_SUBREPORT,nzkReport);
    res.put(ID_NZK_DATA,ds);
    return res;
  }

  
  
  private static HashMap<String,Object> sastaviHeaderSubreport() throws Exception {
    HashMap<String,Object> res = new HashMap<String, Object>();
    JasperReport headerSubreport =
      (JasperReport) JRLoader.loadObject(Tools.class.getClassLoader()
          .getResource("rs/evvinor/finansije/resource/reports/compiled/header.standard.jasper"));
    Vector staticContent = new Vector();
    // The only row is the object returned by PzFirma.getFirma().
    staticContent.add(PzFirma.getFirma());
    PzDataSourceExtended ds = new PzDataSourceExtended(staticContent,staticContent);
    ds.setAdapter(new PzBeanDataSourceAdapter());
    
    res.put(ID_HEADER_SUBREPORT,headerSubreport);
    res.put(ID_HEADER_DATA,ds);    
    return res;
  }

  
  private static String findReport(
      String tipDok, String tipRj, String tipCene) throws Exception {
    if (reportConf == null)
       reportConf = new XMLConfiguration
          (Tools.class.getClassLoader().getResource("rs/evvinor/finansije/resource/reports.conf.xml"));
    // Set on every call so that getProperty reads the key as XPath and not with the default dotted
    // syntax.
    reportConf.setExpressionEngine(new XPathExpressionEngine());
    
    String cTipDok = tipDok != null ? "[@tipDok='"+tipDok+"']" : "";
    String cTipRj = tipRj != null ? "[@tipRj='"+tipRj+"']" : "";
    String cTipCene = tipCene != null ? "[@tipCene='"+tipCene+"']" : "";
    
    return (String) reportConf
                 .getProperty("report"+cTipDok+cTipRj+cTipCene);
  }

  
  /**
   * Loads orders with idNalog above zero, with the user fetched by join, sorted by archive flag
   * and then id. The fetch group loads only id, date, archive flag and username up front.
   */
  public static List<Nzk> getNalozi(EntityManager em) {
    Query q = em.createQuery
          ("SELECT nzk FROM Nzk nzk join fetch nzk.pzuser WHERE nzk.idNalog > 0 ORDER BY nzk.arhiviran, nzk.idNalog");
    FetchGroup grp = new FetchGroup();
    grp.addAttribute("idNalog");
    grp.addAttribute("datum");
    grp.addAttribute("arhiviran");
    grp.addAttribute("pzuser.pzusername");    
    q.setHint("eclipselink.fetch-group",grp);
    return q.getResultList();
  }

  
  /**
   * Statements for one account number in rBroj order; the fetch group limits the attributes loaded
   * up front to those the statement list needs.
   */
  public static List<Izvodbanke> getIzvod(EntityManager em, String racun) {
    Query q = em.createQuery
        ("SELECT izvod FROM Izvodbanke izvod join fetch izvod.userPoc WHERE izvod.brRacuna = :racun ORDER BY izvod.rBroj");    
    q.setParameter("racun", racun);
    FetchGroup grp = new FetchGroup();
    grp.addAttribute("oznDokumenta");
    grp.addAttribute("datum");
    grp.addAttribute("ulaz");
    grp.addAttribute("izlaz");
    grp.addAttribute("userPoc.pzusername");    
    q.setHint("eclipselink.fetch-group",grp);
    return q.getResultList();
  }
}
