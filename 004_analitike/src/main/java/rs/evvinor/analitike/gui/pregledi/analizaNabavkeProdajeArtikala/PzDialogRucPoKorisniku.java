/*
 * Shows a dialog that asks for a date range and an optional foreign currency, then reports the
 * difference between purchase and sale values per user who created the documents. When Potvrdi is
 * pressed, actionPerformed builds a native SQL query by filling placeholders and runs it on a
 * SwingWorker background thread as a scrollable cursor. done() then either reports an empty result
 * or passes the cursor to showReports, which feeds it to a Jasper report. The cursor field and the
 * captured EntityManager are shared between the worker thread and the event thread, and both are
 * released at the end of done().
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.util.PzDateUtility;

/** Formular koji pita za pocetni i krajnji datum i valutu, pa prikazuje izvestaj o RUC-u po korisnicima */
public class PzDialogRucPoKorisniku extends PzDialog
{

    private PzPanel pnlGlavni;
    private PzPanel pnlDatum;
    /**
     * Holds a blank choice followed by one choice per currency; the blank choice's empty value
     * means amounts stay unconverted.
     */
    private PzComboBox cbValute;
    private PzPanel pnlValuta;
    private JLabel lblKrajnji;
    private PzDateField dfKrajnji;
    private PzDateField dfPocetni;
    private JLabel lblPocetni;
    private PzButton btnPotvrdi;

    /**
     * It is filled on the background thread, then read in done() and in showReports, and closed at
     * the end of done().
     */
    private ScrollableCursor cursor = null;

	
    /**
     * initGUI must run before postInit, because postInit adds items to cbValute, which initGUI
     * creates.
     */
    public PzDialogRucPoKorisniku(JFrame frame)
    {
		super(frame);
		initGUI();
                postInit();
        }

       /** Punimo komboe podacima */
       private void postInit()
       {
           // Loads every Valuta entity through JPQL to fill the currency combo.
           Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
           Iterator<Valuta> i = q.getResultList().iterator();

           // The blank item comes first, so it is the default selection; an empty value makes
           // doInBackground drop the rate join and conversion, and makes showReports label the
           // amounts as Dinar.
           cbValute.addItem(new PzChoice("", ""));

           while(i.hasNext())
           {
               Valuta v = i.next();
               // The shown text is the currency name, and the value is its code, which ends up in
               // the kurs.oznValuta filter of the query.
               cbValute.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
           }

       }

	
        /**
         * Any exception while building the layout goes to the shared handler instead of leaving
         * the constructor, so the dialog object still exists even if the layout is incomplete.
         */
        private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			setTitle("RUC po korisniku");
			pnlGlavni = new PzPanel();
                        pnlGlavni.setPaintGradient(true);
			GridBagLayout pnlGlavniLayout = new GridBagLayout();
			getContentPane().add(pnlGlavni, BorderLayout.CENTER);
			pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.1};
			pnlGlavniLayout.rowHeights = new int[] {46, 53, 7, 7};
			pnlGlavniLayout.columnWeights = new double[] {0.0, 0.1, 0.0, 0.0, 0.1};
			pnlGlavniLayout.columnWidths = new int[] {122, 20, 63, 65, 7};
			pnlGlavni.setLayout(pnlGlavniLayout);
			{
				pnlValuta = new PzPanel();
				// The currency panel starts at column 2 and the date panel at column 0; both span
				// rows 0 and 1, so they sit side by side above the button in row 2.
				pnlGlavni.add(pnlValuta, new GridBagConstraints(2, 0, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				GridBagLayout pnlValutaLayout = new GridBagLayout();
                                pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
				pnlValutaLayout.rowWeights = new double[] {0.0, 0.0};
				pnlValutaLayout.rowHeights = new int[] {9, 25};
				pnlValutaLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
				pnlValutaLayout.columnWidths = new int[] {7, 7, 7};
				pnlValuta.setLayout(pnlValutaLayout);
				{
					cbValute = new PzComboBox();
					pnlValuta.add(cbValute, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
				}
			}
			{
				pnlDatum = new PzPanel();
				GridBagLayout pnlDatumLayout = new GridBagLayout();
				pnlGlavni.add(pnlDatum, new GridBagConstraints(0, 0, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlDatumLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				pnlDatumLayout.rowHeights = new int[] {16, 14, 27, 27, 20};
				pnlDatumLayout.columnWeights = new double[] {0.0, 0.0};
				pnlDatumLayout.columnWidths = new int[] {104, 124};
				pnlDatum.setLayout(pnlDatumLayout);
				{
					lblPocetni = new JLabel();
					pnlDatum.add(lblPocetni, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 30, 0, 0), 0, 0));
					lblPocetni.setText("Početni datum");
				}
				{
					dfPocetni = new PzDateField();
					pnlDatum.add(dfPocetni, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
				}
				{
					dfKrajnji = new PzDateField();
					pnlDatum.add(dfKrajnji, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
				}
				{
					lblKrajnji = new JLabel();
					pnlDatum.add(lblKrajnji, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 30, 0, 0), 0, 0));
					lblKrajnji.setText("Krajnji datum");
				}
			}
			{
				btnPotvrdi = new PzButton();
				pnlGlavni.add(btnPotvrdi, new GridBagConstraints(1, 2, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				btnPotvrdi.setText("Potvrdi");
				btnPotvrdi.setBounds(195, 12, 133, 30);
				btnPotvrdi.setFont(new Font("Tahoma",Font.BOLD,12));
				btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
				btnPotvrdi.setPreferredSize(new Dimension(125, 35));
                                // actionPerformed matches on this command string; the dialog
                                // itself is the listener.
                                btnPotvrdi.setActionCommand("potvrdi");
                                btnPotvrdi.addActionListener(this);
			}
			pack();
			// The fixed size set after pack() replaces the packed size, and the window cannot be
			// resized.
			this.setSize(460, 195);
			this.setResizable(false);
			// Injects properties from the application's resource map for this class into the named
			// components.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
                    PzMysqlExceptionHandler.handle(this, e);
		}
	}


        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The cast holds because the only listener registration shown is on btnPotvrdi.
            PzButton button = (PzButton)e.getSource();
            String actionCommand = button.getActionCommand();

            if (actionCommand.equals("potvrdi"))
            {
               // The same EntityManager is used in doInBackground and is closed in done(), once
               // per press.
               final EntityManager em = PzEntityManager.getEm();
                // The wait dialog is hidden in done() when there is no data or an exception
                // occurs; on success it is left to the report path.
                PzWorkerDialog.showStatus("Molim, sačekajte...", this);
                final SwingWorker<Object, Object> worker = new SwingWorker<Object,Object>()
                {
                @Override
                protected Object doInBackground() throws Exception
                {
                    // The query runs inside a transaction; if anything throws before the commit,
                    // the finally block in done() rolls it back.
                    em.getTransaction().begin();

                    // Releases a cursor left from an earlier run before a new one is assigned.
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    String upit = "";
                    // This is an empty string when the blank choice is selected.
                    String valuta = cbValute.getSelectedChoice().getValue().toString();
                    Query q = null;

                    // === upit za fakture === //
                    upit = "SELECT d1.usernamepoc, d1.datum, k.sfrKomitent, k.naziv, d1.oznDokumenta, "+
                           "sum((ad1.kolicina*ad1.nabCena)%valuta%), sum((ad2.nabavna)%valuta%), "+
                           "sum((ad1.kolicina*ad1.prodCena)%valuta%), sum((ad2.iznos)%valuta%), "+
                           "sum(CASE WHEN (d1.tip = '%tipF%' or  d1.tip = '%tipFR%') THEN ((ad1.prodCena*ad1.kolicina)*ad1.procRabata/100)%valuta% ELSE 0 END), "+
                           "sum(coalesce(ad2.rabat, 0)%valuta%) "+
                           "FROM Radnajedinica rj, (Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Komitent k "+
                           "ON d1.sfrKomitent = k.sfrKomitent %valutaF%) LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina*ad2.nabCena) AS nabavna, sum(ad2.kolicina*ad2.prodCena) AS iznos, sum(CASE WHEN (d2.tip = '%tipF%' or  d2.tip = '%tipFR%') THEN (ad2.prodCena*ad2.kolicina)*ad2.procRabata/100 ELSE 0 END) AS rabat FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON "+
                           "d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena WHERE %valutaW% d1.storno = 0 and d1.arhiviran = 1 AND  "+
                           "rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and rj.oznRj IN (%listaRj%) and d1.datum>=':datumOd' "+
                           "AND d1.datum<=':datumDo' AND d1.tip  IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%' )"+
                           " AND not exists (select * from Fiskalniracun f where d1.idDok = f.idFakture) "+
                           " GROUP BY d1.usernamepoc, d1.oznDokumenta, k.sfrKomitent, k.naziv, d1.datum ORDER BY d1.usernamepoc, d1.oznDokumenta";

                    // The query groups rows by user, document, partner and date. It sums cost,
                    // sales value and rebate of the document's lines, plus those of documents
                    // whose original column points back to it, and it excludes documents that have
                    // a fiscal receipt row. The date placeholders sit inside quotes, so each
                    // date's toString() becomes a quoted SQL literal.
                    upit = upit.replace(":datumOd", dfPocetni.getVal().toString());
                    upit = upit.replace(":datumDo", dfKrajnji.getVal().toString());
                    // With a currency chosen, every amount is divided by that day's rate per unit.
                    // For example, kolicina 2 at nabCena 585 with srednji 117 and jedinica 1 gives
                    // 1170 * 1 / 117 = 10.
                    upit = upit.replace("%valuta%", valuta.equals("") ? " " : " *kurs.jedinica/kurs.srednji");
                    // The rate is joined on the document's datPrometa, inside the parentheses that
                    // precede the LEFT JOIN of the derived table.
                    upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
                    // With a currency chosen, the WHERE clause starts with the code filter
                    // followed by "and"; without one it starts directly at d1.storno.
                    upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta='"+valuta+"' and ");

                    // An empty list would leave IN () with nothing in it. The PzInfoException
                    // reaches done() through get() and goes to the handler there.
                    if (PzDialogRJ.getAvaliableRjString().equals(""))
                    {
                        throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                    }

                    upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                    // Document type codes come from configuration; "%tipF%" cannot match inside
                    // "%tipFI%" or "%tipFS%", so the order of these replacements does not matter.
                    upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                    upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                    upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                    upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                    q = em.createNativeQuery(upit);
                    // With this EclipseLink hint, getSingleResult returns a ScrollableCursor over
                    // all rows instead of a single row.
                    q.setHint("eclipselink.cursor.scrollable", "True");

                    cursor = (ScrollableCursor)q.getSingleResult();
                    System.out.println("Kursor je nasao faktura"+cursor.size());

                    // The commit happens before done() runs, yet the cursor is still read there.
                    em.getTransaction().commit();
                    return null;
                }

                @Override
                protected void done()
                {
                    // get() rethrows any exception from doInBackground wrapped in
                    // ExecutionException, so query failures land in the catch block.
                    try
                    {
                        get();
                        // With zero rows the method shows a message and returns; the finally block
                        // still closes the cursor and the EntityManager.
                        if (cursor.size() == 0)
                        {
                            JOptionPane.showMessageDialog(getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                            return;
                        }
                        // showReports reads the cursor before the finally block closes it.
                        showReports();
                    } catch (Exception e)
                    {
                        PzMysqlExceptionHandler.handle(PzDialogRucPoKorisniku.this, e);
                        PzWorkerDialog.hideStatus();
                    }
                    finally
                    {
                        // The transaction is still active only when doInBackground failed before
                        // its commit.
                        if (em.getTransaction().isActive()) em.getTransaction().rollback();
                        if (cursor != null) { cursor.close(); cursor = null; }
                        em.close();
                    }
                }

                };
                // Starts the background thread; actionPerformed returns at once and the dialog
                // stays responsive.
                worker.execute();
            } // kraj pritisaka na dugme potvrdi

        } // kraj actionPerformed(ActionEvent e) metode

        
        // Metoda koja prikazuje izvestaj
        private void showReports() throws Exception
        {
            // The list passed to the data source carries the firm object, added below, while the
            // cursor supplies the report rows.
            List<Object> data = new Vector<Object>();
            Date today = PzDateUtility.getCurrentDate();
            PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
            ds.setAdapter(new PzResultSetDataSourceAdapter());

            // The blank choice yields Dinar; any other choice uses the displayed currency name.
            String valuta = "Vrednosti su izražene u valuti: "+(cbValute.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValute.getSelectedChoice().getText());
            Map<String,Object> params = new HashMap<String,Object>();
            params.put("title", "ORENTACIONA RAZLIKA U CENI PO KORISNICIMA");
            params.put("datum", today);
            params.put("reklama", "");
            params.put("valuta", valuta);
            // Passes a true "korisnik" flag to the report along with the title, date and currency
            // label.
            params.put("korisnik", true);

            data.add(PzFirma.getFirma());

            // Loads the compiled report from the classpath and shows it over this dialog.
            PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/reports/compiled/RUC.komercijalista.jasper"), params, "ORENTACIONA RAZLIKA U CENI PO KORISNICIMA");
        }

        /**
         * Uses the Boolean constructor, which skips initGUI and postInit, so no components are
         * built and no database query runs.
         */
        public static Object getGUIBuilderInstance()
        {
            return new PzDialogRucPoKorisniku(Boolean.FALSE);
        }

        // Konstruktor za GUI builder, bez inicijalizacije komponenti
        public PzDialogRucPoKorisniku(Boolean initGUI)
        {
        }

}
