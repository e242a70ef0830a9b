/*
 * A dialog for reporting customers' overdue, unpaid invoices. The user picks a scope (the whole
 * firm, one work unit chosen on confirm, or one customer broken down by work unit) and optionally
 * a foreign currency. The constructor builds the form and then fills the currency combo, and the
 * radio listener enables or clears the customer and work-unit fields. On confirm, a SwingWorker
 * fills placeholders in a native SQL query, binds positional parameters and opens an EclipseLink
 * scrollable cursor. The cursor is kept in a field, then turned into a Jasper report data source
 * in showReports, and closed before the next query or on dispose.
 */
package rs.evvinor.analitike.gui.pregledi.analizaProdajeNaplateDugovanja;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * Shared state between the event handlers and the background worker is held in komitent, rj and
 * cursor, so a confirm run reads whatever those fields hold when the worker executes.
 */
public class PzDialogDugovanjeKupcaPoRj extends PzDialog {

  /**
   * These labels are also the values compared in the listener, actionPerformed and showReports, so
   * changing a label's text changes which branch runs.
   */
  private final static String NA_NIVOU_FIRME = "Na nivou firme";
  private final static String ODREDJENA_RJ = "Određena RJ";
  private final static String KUPAC_PO_RJ = "Kupac po PJ";

  private PzPanel pnlGlavni;
  private PzPanel pnlRadioButton;

  private JLabel lblKupac;

  private PzComboBox cbValuta;
  private PzPanel pnlValuta;

  private PzFieldIndikator indKupac;
  private PzTextField tfNazivKupca;
  private PzTextField tfKupac;
  private PzFieldIndikator indRadnaJedinica;
  private PzTextField tfNazivRadneJedinice;
  private PzNumericOnlyTextField tfRadnaJedinica;
  private JLabel lblRadnaJedinica;
  private PzRadioGroup<String> panelRbs;
  private PzButton btnPotvrdi;
  /**
   * Set by setEntity when a customer is picked and reset to null whenever the customer fields are
   * disabled; a null value blocks confirming in KUPAC_PO_RJ mode.
   */
  private Komitent komitent;
  /**
   * Assigned only in actionPerformed when ODREDJENA_RJ is selected; showReports reads it for the
   * caption and the data list in that mode.
   */
  private Radnajedinica rj;
  /**
   * Opened by the worker, replaced on each confirm after closing the old one, and closed in
   * dispose.
   */
  private ScrollableCursor cursor = null;

  public PzDialogDugovanjeKupcaPoRj(JFrame frame) {
    super(frame);
    // initGUI must run first because postInit fills cbValuta and calls the enable methods on
    // components that initGUI creates.
    initGUI();
    postInit();
  }

  private void postInit() {

    Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");

    Iterator<Valuta> i = q.getResultList().iterator();
    // The empty first entry stands for the domestic currency; its empty value later tells the
    // query builder to skip rate conversion and tells showReports to label values as Dinar.
    cbValuta.addItem(new PzChoice("", ""));
    while (i.hasNext()) {
      Valuta v = i.next();
      cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
    }

    // Both groups start disabled to match the default NA_NIVOU_FIRME selection; disabling the
    // customer also clears komitent and marks its indicator invalid.
    setEnabledKupac(false);
    setEnabledRj(false);
  }

  private void initGUI() {
    try {
      BorderLayout thisLayout = new BorderLayout();
      getContentPane().setLayout(thisLayout);
      {
        {
          setTitle("Dugovanje kupca");
        }
        {
          pnlGlavni = new PzPanel();

          pnlGlavni.setPaintGradient(true);
          GridBagLayout pnlGlavniLayout = new GridBagLayout();
          getContentPane().add(pnlGlavni, BorderLayout.CENTER);
          pnlGlavni.setPreferredSize(new Dimension(475, 204));
          pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
          pnlGlavniLayout.rowHeights = new int[] {51, 44, 36, 7};
          pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
          pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
          pnlGlavni.setLayout(pnlGlavniLayout);
          {
            pnlRadioButton = new PzPanel();
            GridBagLayout pnlRadioButtonLayout = new GridBagLayout();
            pnlGlavni.add(pnlRadioButton,
                          new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                 new Insets(0, 0, 0, 0), 0, 0));
            pnlRadioButtonLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
            pnlRadioButtonLayout.rowHeights = new int[] {39, 15, 25, 25, 10, 7};
            pnlRadioButtonLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
            pnlRadioButtonLayout.columnWidths = new int[] {12, 125, 100, 91, 90, 241, 20};
            pnlRadioButton.setLayout(pnlRadioButtonLayout);
            {
              // Each string is both the label and the value, and getSelectedValue returns it for
              // the comparisons below.
              panelRbs = new PzRadioGroup<String>(new String[] {NA_NIVOU_FIRME, ODREDJENA_RJ, KUPAC_PO_RJ});
              BoxLayout panelRBsLayout = new BoxLayout(panelRbs, javax.swing.BoxLayout.Y_AXIS);
              panelRbs.setLayout(panelRBsLayout);
              pnlRadioButton.add(panelRbs,
                                 new GridBagConstraints(2, 1, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
              panelRbs.setBorder(BorderFactory.createTitledBorder("Izbor"));
              panelRbs.setSelectedValue(NA_NIVOU_FIRME);
              panelRbs.setOpaque(false);
              panelRbs.addRadioGroupListener(new PzRadioGroupListener() {

                @Override
                public void selectionChanged(PzRadioGroupEvent evt) {
                  // Only the SELECTED event of the new choice acts; deselection events of the
                  // previous choice fall through.
                  if (evt.getStateChange() == ItemEvent.SELECTED) {
                    // In work-unit mode only the customer is cleared, because the work unit is
                    // chosen through a dialog when confirming rather than typed here.
                    if (evt.getValue().equals(ODREDJENA_RJ)) {
                      setEnabledKupac(false);
                    } else if (evt.getValue().equals(KUPAC_PO_RJ)) {
                      setEnabledRj(false);
                      setEnabledKupac(true);
                    } else if (evt.getValue().equals(NA_NIVOU_FIRME)) {
                      setEnabledRj(false);
                      setEnabledKupac(false);
                    }
                  }
                }
              });
            }
            {
              lblRadnaJedinica = new JLabel();
              pnlRadioButton.add(lblRadnaJedinica,
                                 new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
              lblRadnaJedinica.setText("Radne jedinica");
            }
            {
              tfRadnaJedinica = new PzNumericOnlyTextField();
              pnlRadioButton.add(tfRadnaJedinica,
                                 new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
              // The code field is read-only and filled by actionPerformed from the chosen work
              // unit; nine digits is the longest value it accepts.
              tfRadnaJedinica.setMaxLength(9);
              tfRadnaJedinica.setFocusable(false);
              tfRadnaJedinica.setEditable(false);
            }
            {
              tfNazivRadneJedinice = new PzTextField();
              pnlRadioButton.add(tfNazivRadneJedinice,
                                 new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH, new Insets(0, 20, 0, 10), 0, 0));
              tfNazivRadneJedinice.setFocusable(false);
              tfNazivRadneJedinice.setEditable(false);
            }
            {
              indRadnaJedinica = new PzFieldIndikator();
              // The indicator shares column 5 with the name field but is anchored WEST without
              // fill, so it sits over the field's 20-pixel left inset.
              pnlRadioButton.add(indRadnaJedinica,
                                 new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                        GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
            }
            {
              lblKupac = new JLabel();
              pnlRadioButton.add(lblKupac,
                                 new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
              lblKupac.setText("Kupac");
            }
            {
              tfKupac = new PzTextField();
              pnlRadioButton.add(tfKupac,
                                 new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
              // Binds the field as a lookup into Komitent through PzDialogKomintenti; setEntity
              // below accepts a Komitent and fills the code and name.
              tfKupac.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
            }
            {
              tfNazivKupca = new PzTextField();
              pnlRadioButton.add(tfNazivKupca,
                                 new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH, new Insets(0, 20, 0, 10), 0, 0));
              tfNazivKupca.setFocusable(false);
              tfNazivKupca.setEditable(false);
            }
            {
              indKupac = new PzFieldIndikator();
              pnlRadioButton.add(indKupac,
                                 new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                        GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
            }
            {
              btnPotvrdi = new PzButton();
              pnlRadioButton.add(btnPotvrdi,
                                 new GridBagConstraints(0, 5, 7, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
              btnPotvrdi.setBounds(195, 12, 133, 30);
              btnPotvrdi.setText("Potvrdi");
              btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
              btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader()
                                               .getResource("rs/evvinor/analitike/resource/img/check.png")));
              btnPotvrdi.setPreferredSize(new Dimension(115, 33));
              // actionPerformed checks this command string, and the dialog itself is registered as
              // the listener.
              btnPotvrdi.setActionCommand("potvrdi");
              btnPotvrdi.addActionListener(this);
            }
            {
              pnlValuta = new PzPanel();
              pnlRadioButton.add(pnlValuta,
                                 new GridBagConstraints(1, 1, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
              // With a null layout the combo is positioned only by the setBounds call below.
              pnlValuta.setLayout(null);
              pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
              cbValuta = new PzComboBox();
              pnlValuta.add(cbValuta);

              cbValuta.setBounds(7, 25, 102, 26);
            }
          }
        }
      }

      // Indicators are attached after both the fields and the indicators exist, outside the nested
      // build blocks.
      tfKupac.setStateIndikator(indKupac);

      tfRadnaJedinica.setStateIndikator(indRadnaJedinica);

      pack();
      // The fixed size set after pack replaces the packed size, and the dialog cannot be resized.
      this.setSize(678, 252);
      this.setResizable(false);
      // Injects properties from the class's resource map into the content pane's components.
      Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
    } catch (Exception e) {
      // Any failure while building the form goes to the shared handler, and the constructor still
      // goes on to postInit.
      PzMysqlExceptionHandler.handle(this, e);
    }
  }

  /**
   * The code and name texts are cleared on every call, whether enabling or disabling.
   */
  private void setEnabledRj(boolean enabled) {
    lblRadnaJedinica.setEnabled(enabled);
    tfRadnaJedinica.setFocusable(enabled);
    indRadnaJedinica.setEnabled(enabled);

    tfRadnaJedinica.setText("");
    tfNazivRadneJedinice.setText("");
  }

  /**
   * Clearing happens only on disable, so switching to KUPAC_PO_RJ keeps nothing from before while
   * leaving it never reuses a stale komitent.
   */
  private void setEnabledKupac(boolean enabled) {
    lblKupac.setEnabled(enabled);
    tfKupac.setEditable(enabled);
    tfKupac.setFocusable(enabled);
    indKupac.setEnabled(enabled);
    if (!enabled) {
      tfKupac.setText("");
      tfNazivKupca.setText("");
      komitent = null;
      indKupac.setState(PzFieldIndikator.STATE_INVALID);
    }

  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The missing-customer check runs before the action command is read, so it stops any action
    // while KUPAC_PO_RJ has no customer.
    if (panelRbs.getSelectedValue().equals(KUPAC_PO_RJ) && komitent == null) {
      PzSwingUtility.showInformationMessage(this, "Ne možete nastaviti dalje dok ne popunite sva neophodna polja.");
      indKupac.setState(PzFieldIndikator.STATE_INVALID);
      return;
    }
    PzButton button = (PzButton) e.getSource();
    String actionCommand = button.getActionCommand();
    if (actionCommand.equals("potvrdi")) {
      if (panelRbs.getSelectedValue().equals(ODREDJENA_RJ)) {
        // The work-unit picker opens on every confirm in this mode; a null result (no choice)
        // returns before any query or status dialog starts.
        rj = PzDialogRJ.getRJ(this);
        if (rj == null) {
          return;
        }
        tfRadnaJedinica.setVal(rj.getId().getOznRj());
        tfNazivRadneJedinice.setVal(rj.getNaziv());
      }

      // The entity manager is captured for the worker and closed in done(), so each confirm
      // obtains a new one from PzEntityManager.
      final EntityManager em = PzEntityManager.getEm();
      // The status dialog is hidden in done() on the empty-result and error paths.
      PzWorkerDialog.showStatus("Molim, sačekajte...", this);
      SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
        @Override
        protected Object doInBackground() throws Exception {
          // The transaction is committed at the end of doInBackground; if anything throws first,
          // the finally block in done() rolls it back.
          em.getTransaction().begin();

          // Closing the previous cursor before assigning a new one releases its result set when
          // the user confirms again.
          if (cursor != null) {
            cursor.close();
          }
          String upit = "";
          String avansi = "";
          List<Object> uslovi = new Vector<Object>();

          Query q = null;

          // An empty value means no currency was chosen; it decides the three %valuta%
          // replacements and whether a currency parameter is bound.
          String valuta = (cbValuta.getSelectedChoice().getValue()).toString();
          if (panelRbs.getSelectedValue().equals(ODREDJENA_RJ) ||
              panelRbs.getSelectedValue().equals(NA_NIVOU_FIRME)) {
            // Positional ? markers must stay in this order: the currency marker from %valutaW%
            // comes first in the WHERE clause, then the RJ or customer values held in uslovi. The
            // parameter list below is built in the same order. The advances are summed per
            // customer before the join, so each invoice is counted once and the customer's advances
            // once (with a currency, at the rate of one of its invoices).
            upit =
                "Select k.sfrKomitent, k.naziv,sum((f.iznos-f.stornoIznos)%valuta%), sum((f.uplata)%valuta%), max((u.iznosSaPorezom)%valuta%) From  Radnajedinica rj, Faktura f LEFT JOIN (SELECT u.sfrKomitent, sum(u.iznosSaPorezom) AS iznosSaPorezom FROM Opstidokument u WHERE u.str1= '%tipF%' AND u.tip= '%tipU%' AND u.discriminator='UPLATA' GROUP BY u.sfrKomitent) u ON f.sfrKomitent = u.sfrKomitent LEFT JOIN Komitent k ON k.sfrKomitent= f.sfrKomitent %valutaF% Where %valutaW% f.datValute <= ':datum' AND f.storno = 0 AND f.arhiviran = 1 AND f.iznos-f.stornoIznos-f.uplata <> 0 AND f.tip IN ('%tipF%', '%tipFS%', '%tipFU%') and f.oznRj = rj.oznRj AND f.oznOgranak = rj.oznOgranak  and rj.oznRj IN (%listaRj%) ";
            if (panelRbs.getSelectedValue().equals(ODREDJENA_RJ)) { //RJ
              // These two markers follow the currency marker, matching the order of uslovi, which
              // is appended after the currency in parametri.
              upit = upit + " AND rj.oznRj = ? AND rj.oznOgranak= ?";
              uslovi.add(rj.getId().getOznRj());
              uslovi.add(rj.getId().getOznOgranak());
            }
            // Padding codes to five characters with zeros makes them sort numerically, e.g. "7"
            // becomes "00007" and sorts before "12", which becomes "00012".
            upit = upit + " GROUP BY k.sfrKomitent, k.naziv ORDER BY  lpad(k.sfrKomitent, 5, '0')";
            // The placeholder sits inside quotes in the SQL, so the date's toString text becomes a
            // string literal compared with f.datValute.
            upit = upit.replace(":datum", PzDateUtility.getCurrentDate().toString());
            // An empty list would leave "IN ()" in the SQL, so the worker throws; get() in done()
            // surfaces it and the handler reports it.
            if (PzDialogRJ.getAvaliableRjString().equals("")) {
              throw new PzInfoException("Informacija! " +
                                        "Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! " +
                                        "Pokušajte ponovo!");
            }
            // String.replace substitutes every occurrence, so %tipF% is filled both in the advance
            // subquery and in the invoice type list.
            upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
            upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
            upit = upit.replace("%tipFU%", TipDokumentConfig.get().FAKTURA_USLUGA);
            upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
            upit = upit.replace("%tipU%", TipDokumentConfig.get().UPLATA_DAT_AVANS);

          } else if (panelRbs.getSelectedValue().equals(KUPAC_PO_RJ)) { //KUPAC
            avansi = avansi.replace(":komitent", komitent.getSfrKomitent().toString());
            // Grouped by work unit for one customer; its single ? marker binds the customer code
            // after the optional currency.
            upit =
                "Select rj.oznRj, rj.naziv,sum((f.iznos-f.stornoIznos)%valuta%), sum((f.uplata)%valuta%), max((u.iznosSaPorezom)%valuta%) From Komitent k, Radnajedinica rj, Faktura f LEFT JOIN (SELECT u.sfrKomitent, sum(u.iznosSaPorezom) AS iznosSaPorezom FROM Opstidokument u WHERE u.str1='%tipF%' AND u.tip= '%tipU%' AND u.discriminator='UPLATA' GROUP BY u.sfrKomitent) u ON f.sfrKomitent = u.sfrKomitent %valutaF% Where %valutaW% f.sfrKomitent = k.sfrKomitent AND f.datValute <= ':datum' AND f.storno = 0 and f.arhiviran = 1 AND f.iznos-f.stornoIznos-f.uplata <> 0 AND f.oznRj = rj.oznRj AND f.oznOgranak = rj.oznOgranak AND f.tip IN ('%tipF%', '%tipFS%', '%tipFU%') and rj.oznRj IN (%listaRj%) and k.sfrKomitent = ? GROUP BY rj.oznRj, rj.naziv ORDER BY rj.oznRj";
            upit = upit.replace(":datum", PzDateUtility.getCurrentDate().toString());
            // The customer code is bound as a string.
            uslovi.add(komitent.getSfrKomitent().toString());
            if (PzDialogRJ.getAvaliableRjString().equals("")) {
              throw new PzInfoException("Informacija! " +
                                        "Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! " +
                                        "Pokušajte ponovo!");
            }
            upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
            upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
            upit = upit.replace("%tipFU%", TipDokumentConfig.get().FAKTURA_USLUGA);
            upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
            upit = upit.replace("%tipU%", TipDokumentConfig.get().UPLATA_DAT_AVANS);
          }

          // With a currency, each sum becomes amount*kurs.jedinica/kurs.srednji; e.g. 11700 with
          // jedinica 1 and srednji 117 gives 100. Without one, a space is inserted and amounts
          // stay unconverted.
          upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
          // The inner join keeps only invoices that have a Kurs row dated on their datPrometa, so
          // invoices without a rate for that day drop out of the converted totals.
          upit =
              upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f.datPrometa");
          // This text lands directly after Where, so its trailing "and " links the currency filter
          // to the first fixed condition.
          upit =
              upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta= ? and ");

          // The currency, if present, goes first, then uslovi, matching the left-to-right order of
          // the ? markers built above.
          List<Object> parametri = new Vector<Object>();
          if (!valuta.equals("")) {
            parametri.add(valuta);
          }
          parametri.addAll(uslovi);

          q = em.createNativeQuery(upit);
          for (int p = 0; p < parametri.size(); p++) {
            // JPA positional parameters are numbered from 1, hence p + 1.
            q.setParameter(p + 1, parametri.get(p));
          }
          // With this EclipseLink hint, getSingleResult returns a ScrollableCursor over the rows
          // instead of a materialized result.
          q.setHint("eclipselink.cursor.scrollable", "True");
          cursor = (ScrollableCursor) q.getSingleResult();
          // Logs the row count to standard output.
          System.out.println("Kursor je nasao faktura" + cursor.size());
          em.getTransaction().commit();
          return null;
        }

        @Override
        protected void done() {
          try {
            get();
            // With no rows the user is told so and the status dialog is hidden; the finally block
            // still rolls back if needed and closes the manager.
            if (cursor.size() == 0) {
              JOptionPane
                  .showMessageDialog(PzDialogDugovanjeKupcaPoRj.this.getParent(), "Nema podataka za prikazivanje",
                                     "Informacija", JOptionPane.INFORMATION_MESSAGE);
              PzWorkerDialog.hideStatus();
              return;
            }
            showReports();
          } catch (Exception e) {
            PzMysqlExceptionHandler.handle(PzDialogDugovanjeKupcaPoRj.this, e);
            PzWorkerDialog.hideStatus();
            return;
          } finally {
            // The transaction is still active only if doInBackground failed before its commit.
            if (em.getTransaction().isActive()) {
              em.getTransaction().rollback();
            }
            // The cursor field stays set after the manager is closed and is closed later, on the
            // next confirm or in dispose.
            em.close();
          }
        }
      };
      worker.execute();

    }
  }

  /**
   * Wraps the open cursor in a report data source, sets caption and currency parameters for the
   * current mode, and opens the compiled Jasper report.
   */
  private void showReports() throws Exception {
    List<Object> data = new Vector<Object>();

    Date today = PzDateUtility.getCurrentDate();
    // The data list passed here receives the firm entry and, in work-unit mode, the chosen work
    // unit further down.
    PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
    ds.setAdapter(new PzResultSetDataSourceAdapter());
    String title = "";
    String fname = "";
    String izbor = "";
    String izborTekst = "";
    // Labels the report currency as Dinar when the empty choice is selected, otherwise with the
    // chosen currency's display name.
    String valuta = "Vrednosti su izražene u valuti: " +
                    (cbValuta.getSelectedChoice().getValue().equals("") ? "Dinar" :
                     cbValuta.getSelectedChoice().getText());
    title = "PREGLED KUPCA sa isteklom valutom plaćanja";
    fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.dugovanja.kupca.jasper";

    // izbor tells the report which mode produced the rows, and izborTekst is the bracketed code
    // and name of the chosen work unit or customer.
    if (panelRbs.getSelectedValue().equals(ODREDJENA_RJ)) { //RJ
      izbor = "rj";
      izborTekst = "[ " + rj.getId().getOznRj() + " ] " + rj.getNaziv();
    } else if (panelRbs.getSelectedValue().equals(NA_NIVOU_FIRME)) { //FIRMA
      izbor = "firma";
      izborTekst = "";
    } else { //KUPAC
      izbor = "izborTest";
      izborTekst = "[ " + komitent.getSfrKomitent() + " ] " + komitent.getNaziv();
    }

    Map<String, Object> params = new HashMap<String, Object>();

    params.put("title", title);
    params.put("datum", today);
    params.put("izborT", izborTekst);
    params.put("izbor", izbor);
    params.put("reklama", "");
    params.put("valuta", valuta);
    // The firm entry is always added; the work unit follows only in work-unit mode.
    data.add(PzFirma.getFirma());
    if (panelRbs.getSelectedValue().equals(ODREDJENA_RJ)) { //RJ
      data.add(rj);
    }
    // The report file is loaded as a class-path resource through the dialog's class loader.
    PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource(fname), params, title);
  }

  /**
   * Only Komitent entities are handled; any other entity leaves the fields and komitent unchanged.
   */
  public void setEntity(PzEntity entity, Component component) {
    if (entity instanceof Komitent) {
      komitent = (Komitent) entity;
      tfKupac.setVal(komitent.getSfrKomitent());
      tfNazivKupca.setVal(komitent.getNaziv());
    }
  }

  /**
   * Uses the constructor that builds no GUI, so a GUI builder can instantiate the class without
   * loading currencies.
   */
  public static Object getGUIBuilderInstance() {
    return new PzDialogDugovanjeKupcaPoRj(Boolean.FALSE);
  }

  @Override
  public void dispose() {
    // Closing and nulling the cursor releases the result set when the dialog goes away and keeps a
    // later dispose from closing it twice.
    if (cursor != null) {
      cursor.close();
      cursor = null;
    }
    super.dispose();
  }

  //konstruktor za GUI builder
  public PzDialogDugovanjeKupcaPoRj(Boolean initGUI) {

  }
}
