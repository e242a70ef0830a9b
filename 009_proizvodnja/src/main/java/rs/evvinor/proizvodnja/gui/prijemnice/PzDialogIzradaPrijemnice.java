/*
 * Builds and runs the Swing dialog for entering a goods receipt (a Kalkulacija of type
 * PRIJEMNICA_REPRO): a header form, a table of item lines, running totals and a column of action
 * buttons. The caller passes its document table, an edit flag and a mode string through session
 * parameters. The dialog either loads the selected Kalkulacija or fills a new one. Saving the
 * header inserts or updates the row through that caller's table and unlocks the item table and
 * toolbar. The Kalkulacija goes to child dialogs as the session parameter "kalkulacija". arhiviraj
 * finally writes cost totals, item prices and stock levels in one JPA transaction, then prints and
 * closes.
 */
package rs.evvinor.proizvodnja.gui.prijemnice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Kurs;
import rs.evvinor.db.entity.KursPK;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.proizvodnja.PzExtensionLoader;
import rs.evvinor.proizvodnja.util.PzProizvodnjaUtil;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.event.PzTablePropertyListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.renderers.PzDoubleCellRenderer;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzMathUtility;
import rs.evvinor.util.PzUlazniRacunKategorijaUtil;

/**
 * Every button registers this dialog as its ActionListener, so all toolbar and header clicks
 * arrive in actionPerformed and are told apart only by their action command strings.
 */
public class PzDialogIzradaPrijemnice extends PzDialog
{
  /**
   * Mode value of the session "parameter". With it, shouldBeShown offers work units of type SR
   * instead of S.
   */
  private static final String RESTORAN = "restoran";
  private static final long serialVersionUID = 1L;

  private PzPanelHeader header;

  private PzPanel mainPanel;

  private PzPanel pnlZaglavlje;

  /**
   * Status indicator next to the document number. It is attached to brDokumenta through
   * setStateIndikator at the end of initGUI.
   */
  private PzFieldIndikator indBrDokumenta;

  /**
   * Status indicator next to the supplier code. It is attached to sfrKomitent at the end of
   * initGUI.
   */
  private PzFieldIndikator indSfrk;

  /**
   * Receipt category. saveDokument stores the id of the selected value on the Kalkulacija, and
   * fillDokument selects it again when a stored category exists.
   */
  private PzRadioGroup<PzUlazniRacunKategorijaUtil.UlazniRacunKategorija> rgrKategorija;

  /**
   * Read-only PDV total, written by calculatePDV. calculateSum adds it into the purchase total
   * shown in nabavna.
   */
  private PzDoubleField pdvIznos;

  private JLabel labelPDVIznos;

  private JTextField nazivDobavljaca;

  private JLabel labelBrutoIznos;

  /**
   * Read-only cost total, written by calculateTrosak as trosakBezPdv plus every Trosak amount.
   */
  private PzDoubleField troskovi;

  /**
   * Read-only planned sales value: the sum of kolicina times prodCena over the item lines.
   */
  private PzDoubleField prodajna;

  /**
   * Read-only purchase total from calculateSum. listanje passes it as the document amount, and the
   * arhiva action hands it to the archive dialog.
   */
  private PzDoubleField nabavna;

  private PzPanel pnlRight;

  private JLabel labelKomitent;

  private JLabel labelDatDokumenta;

  private JLabel labelDatPrometa;

  private JLabel labelRabat;

  private JLabel labelDatValute;

  private PzTextField brDokumenta;

  /**
   * Holds two PzChoice items, Faktura then Otpremnica. The value of the selected item becomes the
   * document podTip on save.
   */
  private JComboBox tipDokumenta;

  /**
   * Exchange rate. Its verifier refuses a zero rate for a foreign supplier. The verifier from
   * getInputVerifier can overwrite it with the middle rate for the turnover date.
   */
  private PzDoubleField kursEvra;

  private PzDoubleField procRabata;

  private PzDateField datValute;

  private PzDoubleField trosakBezPdv;

  private JLabel labelTrosak;

  /**
   * Number field kept in step with datValute by keyRel. Editing either field recomputes the other.
   */
  private PzNumericOnlyTextField valuta;

  private JLabel labelValuta;

  private PzDateField datDPO;

  /**
   * Gross document amount. The user types it, or the tfIznosUValuti verifier sets it from the
   * foreign amount times kursEvra.
   */
  private PzDoubleField iznos;

  /**
   * Supplier code with a foreign-key lookup to Komitent. A match comes back through setEntity,
   * which sets komitent and the PDV-related visibility.
   */
  private PzNumericOnlyTextField sfrKomitent;

  private PzToolBarIcon icnBrisanje;

  private PzToolBarIcon icnIzmena;

  private PzToolBarIcon icnDodavanje;

  private JPanel pnlTable;

  private JPanel pnlIcons2;

  private PzToolBarIcon icnArhiva;

  private PzButton icnAzurPdv;

  private PzToolBarIcon icnProbnoListanje;

  private PzToolBarIcon icnAzurTroskova;

  private PzToolBarIcon icnAzurZaglavlja;

  private JPanel pnlIcons1;

  private JScrollPane scpIcons;

  private PzTable table;

  private JScrollPane scpArtikli;

  private JLabel labelTroskovi;

  private JLabel labelPlanska;

  private JLabel labelNabavna;

  private JPanel pnlSumarneVrednosti;

  private PzButton btnZaglavlje;

  private JSplitPane splitPane;

  private PzRadioGroup<PzChoice> pnlPDV;

  private JLabel labelBroj;

  private JLabel labelTip;

  private JLabel labelKurs;

  private PzDateField datDokumenta;

  private PzDateField datIzrade;

  private JLabel labelDatIzrade;

  /**
   * All components of the header panel. They are locked after a successful header save and
   * unlocked again by the azuriraj_zaglavlje action.
   */
  private PzComponentGroup compGroupZaglavlje;

  /**
   * Components of the item panel (table and item buttons). They start disabled and are unlocked
   * only after the header is saved or when PDV handling does not apply.
   */
  private PzComponentGroup compGroupTable;

  /**
   * The document being edited. Child dialogs get this same reference through session parameters,
   * and they add items, costs and taxes to it.
   */
  private Kalkulacija kalkulacija;

  /**
   * Work unit for a new receipt. shouldBeShown sets it, from the document in edit mode or from the
   * user's pick otherwise.
   */
  private Radnajedinica rj;

  /**
   * Work unit picked in nadjiPrenosnicu. azurirajStanjeKonsignacije reduces stock there.
   */
  private Radnajedinica rjPrenosnica;

  /**
   * Caller's table of documents, taken from the session. Header inserts and updates go through it,
   * and arhiviraj removes its selected row after a commit.
   */
  private PzTable tableKalk;

  /**
   * True when an existing document is edited. It starts from session "update", and
   * azuriraj_zaglavlje also sets it for a document that already has an id, so the next save
   * updates instead of inserting.
   */
  private boolean izmena;

  /**
   * PDV button, PDV label and PDV amount. They are shown or hidden together, depending on the PDV
   * choice and on the supplier.
   */
  private PzComponentGroup compGroupPDV;

  /**
   * Supplier code from the loaded document, or from the first header save when it was still null.
   */
  private String sfrKom;

  /**
   * Supplier chosen through setEntity. saveDokument and several verifiers read its domaciKomitent
   * and obveznikPDV flags, so it must be set before the header is saved.
   */
  private Komitent komitent;

  /**
   * Scratch item line. nadjiPrenosnicu rebuilds it for each transfer line before inserting it into
   * the table.
   */
  private Artikalkalkulacija artdok;

  private JLabel lblIznosUValuti;

  private PzDoubleField tfIznosUValuti;

  private PzToolBarIcon icnNalog;

  private JLabel lblNijeObveznikPDV;

  private JLabel lblInoKomitent;

  /**
   * Supplier flag read back from the Komitent. Value 0 shows the foreign-supplier label; values
   * other than 1 show the foreign-currency fields.
   */
  private Short domaciKomitent;

  /**
   * Mode string from session "parameter". shouldBeShown compares it with "restoran" and reads it
   * without a null check.
   */
  private String parameter;

  /**
   * Code of the default foreign currency from parameter DEF_VALUTA, with EUR as the default. It is
   * used in the currency label and in the missing-rate message.
   */
  private String stranaValuta;

  /**
   * Rate row loaded by the getInputVerifier verifier for the default currency on the turnover
   * date.
   */
  private Kurs kurs;

  /**
   * The session must already hold "table" (PzTable), "update" (Boolean) and "parameter" (String).
   * A missing "update" makes booleanValue() throw a NullPointerException.
   */
  public PzDialogIzradaPrijemnice(PzDialog parentDialog)
  {
    super(parentDialog);

    this.tableKalk = ((PzTable)getSession().getParameter("table"));

    this.izmena = ((Boolean)getSession().getParameter("update")).booleanValue();

    this.parameter = ((String)getSession().getParameter("parameter"));

    // In edit mode the document is whatever row is selected in the caller's table, so the caller
    // must have a selection.
    if (this.izmena == true)
      this.kalkulacija = ((Kalkulacija)this.tableKalk.getSelectedEntity());
    else {
      this.kalkulacija = new Kalkulacija();
    }
    // The GUI must exist before paintPanel and fillDokument, because both write into mainPanel and
    // the form fields.
    initGUI();
    paintPanel();
    try
    {
      if (this.izmena == true) {
        // The loaded header is shown read-only and the items are editable at once, since the
        // document already exists in the database.
        fillDokument(this.tableKalk.getSelectedEntity());
        this.compGroupZaglavlje.disableAll();
        this.compGroupTable.enableAll();

        this.nazivDobavljaca.setText(this.kalkulacija.getKomitent().getNaziv());
        this.icnAzurPdv.setEnabled(true);
        // Rebuilds pdvIznos from the stored tax lines. It also refreshes nabavna, which includes
        // the PDV amount.
        calculatePDV();

        // The PDV button and amount only make sense for PDV with the right of deduction (code
        // SA_PRAVOM). Every other stored code hides them.
        if (!this.kalkulacija.getPdv().equalsIgnoreCase("SA_PRAVOM")) {
          this.compGroupPDV.hideAll();
        }

        // A deductible invoice with no tax lines yet keeps the item table locked, unless the work
        // unit's gTip is V.
        if ((this.kalkulacija.getPdv().equalsIgnoreCase("SA_PRAVOM")) && ((this.kalkulacija.getTaksakalkulacijas() == null) || (this.kalkulacija.getTaksakalkulacijas().size() == 0)) && (this.kalkulacija.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA)) && (!this.kalkulacija.getRadnajedinica().getgTip().equals("V"))) {
          this.compGroupTable.disableAll();
        }

        this.header.setText("RJ: " + this.kalkulacija.getRadnajedinica().getPunNaziv() + ", za korisnika " + PzExtensionLoader.getLoggedUser().getFullName());

        // For a delivery note, a foreign supplier (domaciKomitent 0) or a supplier outside PDV
        // (obveznikPDV 0), all PDV controls are hidden and the item table is unlocked. This
        // overrides the lock applied just above.
        if ((this.kalkulacija.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA)) || (this.kalkulacija.getKomitent().getDomaciKomitent() == 0) || (this.kalkulacija.getKomitent().getObveznikPDV() == 0))
        {
          this.icnAzurPdv.setEnabled(false);
          this.labelPDVIznos.setVisible(false);
          this.pdvIznos.setVisible(false);
          this.compGroupTable.enableAll();
          this.pnlPDV.setVisible(false);
        }
        // Any supplier flag other than 1 shows the amount in foreign currency.
        if (this.kalkulacija.getKomitent().getDomaciKomitent() != 1)
        {
          this.lblIznosUValuti.setVisible(true);
          this.tfIznosUValuti.setVisible(true);
        }
      } else {
        // For a new document, saveDokument assigns the work unit again from rj just before insert.
        this.kalkulacija.setRadnajedinica(this.rj);

        // The toolbar stays off until the first header save turns it on with enableButtons(true).
        enableButtons(false);
      }

      // The initial totals come from whatever cost and item lists the document holds. Both methods
      // accept a null list, which a new Kalkulacija may have.
      calculateTrosak((Vector)this.kalkulacija.getTrosaks());
      calculateSum((Vector)this.kalkulacija.getArtikalkalkulacijas());
      setFirstComponentInFocus(this.sfrKomitent);

      // Read after the fields are filled. Only the label text and the missing-rate message depend
      // on it.
      this.stranaValuta = PzParameter.getParameterValue("DEF_VALUTA", "EUR");
      this.lblIznosUValuti.setText("Iznos u valuti-" + this.stranaValuta);
    }
    catch (Exception ee) {
      // Any failure while loading is reported through the handler. The dialog object still exists
      // with whatever state was reached.
      PzMysqlExceptionHandler.handle(this, ee);
    }
  }

  /**
   * Switches all eight document and item action buttons together; icnAzurZaglavlja is not among
   * them. Because icnAzurPdv is included, callers that turn the buttons on disable it again when
   * PDV does not apply.
   */
  private void enableButtons(boolean b)
  {
    this.icnArhiva.setEnabled(b);
    this.icnAzurPdv.setEnabled(b);
    this.icnProbnoListanje.setEnabled(b);
    this.icnAzurTroskova.setEnabled(b);

    this.icnNalog.setEnabled(b);
    this.icnBrisanje.setEnabled(b);
    this.icnIzmena.setEnabled(b);
    this.icnDodavanje.setEnabled(b);
  }

  /**
   * Copies the stored header into the form, sets the supplier indicator labels, binds the item
   * table and publishes the document as TRENUTNI_DOKUMENT. It assumes the document has a Komitent.
   */
  private void fillDokument(PzEntity e)
  {
    Kalkulacija k = (Kalkulacija)e;
    // Category is optional on stored documents; with none, the group keeps its default selection.
    if (k.getKategorija() != null)
     this.rgrKategorija.setSelectedValue(PzUlazniRacunKategorijaUtil.getKategorija(k.getKategorija()));
    this.datIzrade.setVal(k.getDatum());
    this.brDokumenta.setVal(k.getOznDokumenta());
    PzSwingUtility.setSelectedValue(k.getPodTip(), this.tipDokumenta);
    this.kursEvra.setVal(k.getKurs());
    this.procRabata.setVal(k.getProcRabata());
    this.datValute.setVal(k.getDatValute());
    this.trosakBezPdv.setVal(k.getTrosakBezPdv());
    this.datDPO.setVal(k.getDatDPO());
    // The days field is derived as the difference between datValute and datDPO, computed by
    // PzDateUtility.subtract, rather than being stored.
    this.valuta.setVal(PzDateUtility.subtract(this.datValute
      .getVal(), this.datDPO.getVal()));
    this.iznos.setVal(k.getIznos());
    this.sfrKomitent.setVal(k.getKomitent().getSfrKomitent());
    this.domaciKomitent = k.getKomitent().getDomaciKomitent();
    // Value 0 marks a foreign supplier. Only a domestic supplier with obveznikPDV 0 gets the
    // not-a-PDV-payer label instead.
    if ((this.domaciKomitent).shortValue() == 0) {
      this.lblInoKomitent.setVisible(true);
    }
    else if (k.getKomitent().getObveznikPDV() == 0) {
      this.lblNijeObveznikPDV.setVisible(true);
    }
    this.datDokumenta.setVal(k.getDatFakture());

    // Selects the radio choice whose code equals the stored pdv. Codes such as INO or KOSOVO match
    // none, so the group keeps index 0 from initGUI.
    for (PzChoice pz : this.pnlPDV.getValues())
      if (((String)pz.getValue()).equals(k.getPdv()))
        this.pnlPDV.setSelectedValue(pz);
    this.compGroupZaglavlje.disableAll();
    this.compGroupTable.enableAll();
    PzSwingUtility.setSelectedValue(k.getTip(), this.tipDokumenta);
    // The table shows and edits the document's own item list, so additions and removals made
    // through the table land in the Kalkulacija.
    this.table.setData((List)this.kalkulacija.getArtikalkalkulacijas(), Artikalkalkulacija.class);
    this.table.getTableHeader().setFocusable(false);
    this.sfrKom = k.getKomitent().getSfrKomitent();
    this.pnlZaglavlje.updateAllFieldsState();
    // Other dialogs can read the open document from the session under TRENUTNI_DOKUMENT.
    getSession().putParameter("TRENUTNI_DOKUMENT", this.kalkulacija);
  }

  /**
   * A PzGradient stored under session "gradient" overrides the default background.
   */
  private void paintPanel()
  {
    this.mainPanel.setPaintGradient(true);
    if (getSession().getParameter("gradient") != null)
      this.mainPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
    else
      this.mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
  }

  /**
   * Lays out the header, the summary row and the item table on the right of a split pane, and the
   * vertical toolbar on the left. It also builds the component groups and injects resources. Any
   * exception is only printed.
   */
  protected void initGUI()
  {
    try
    {
      this.mainPanel = new PzPanel();
      BorderLayout mainPanelLayout = new BorderLayout();
      this.mainPanel.setLayout(mainPanelLayout);
      getContentPane().add(this.mainPanel, "Center");
      {
        this.header = new PzPanelHeader();
        this.header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/document_prijemnica.png")));
        this.header.setTitle("Izrada prijemnice repromaterijala");
        this.header.setOpaque(false);
        this.mainPanel.add(this.header, "North");
      }
      {
        this.pnlRight = new PzPanel();
        this.pnlRight.setOpaque(false);
        GridBagLayout pnlTableLayout = new GridBagLayout();
        // Single column with three rows: header 280, summaries 62 and table 300. Only the table
        // row has weight, so it takes extra height.
        pnlTableLayout.columnWeights = new double[] { 0.1D };
        pnlTableLayout.columnWidths = new int[] { 7 };
        pnlTableLayout.rowWeights = new double[] { 0.0D, 0.0D, 1.0D };
        pnlTableLayout.rowHeights = new int[] { 280, 62, 300 };
        this.pnlRight.setLayout(pnlTableLayout);
        this.pnlRight.setPreferredSize(new Dimension(792, 330));
        {
          this.pnlZaglavlje = new PzPanel();
          this.pnlZaglavlje.setOpaque(false);
          this.pnlRight.add(this.pnlZaglavlje, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
          this.pnlZaglavlje.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Zaglavlje", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
          // With a null layout, Container.add ignores the GridBagConstraints passed below; only
          // the setBounds calls position the header components.
          this.pnlZaglavlje.setLayout(null);
          this.pnlZaglavlje.setTransferFocusOnEnter(true);
          {
            this.labelDatIzrade = new JLabel();
            this.pnlZaglavlje.add(this.labelDatIzrade, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            this.labelDatIzrade.setText("Datum izrade");
            this.labelDatIzrade.setBounds(18, 86, 109, 14);
          }
          {
            this.labelKomitent = new JLabel();
            this.pnlZaglavlje.add(this.labelKomitent, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            this.labelKomitent.setText("Šifra dobavljača");
            this.labelKomitent.setBounds(18, 34, 109, 14);
          }
          {
            this.labelDatDokumenta = new JLabel();
            this.pnlZaglavlje.add(this.labelDatDokumenta, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            this.labelDatDokumenta.setText("Datum dokumenta");
            this.labelDatDokumenta.setBounds(322, 59, 124, 14);
          }
          {
            this.datIzrade = new PzDateField();
            this.pnlZaglavlje.add(this.datIzrade, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.datIzrade.setBounds(134, 80, 103, 25);
          }
          {
            this.datDokumenta = new PzDateField();
            this.pnlZaglavlje.add(this.datDokumenta, new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.datDokumenta.setBounds(457, 54, 109, 25);
          }
          {
            this.sfrKomitent = new PzNumericOnlyTextField();
            this.pnlZaglavlje.add(this.sfrKomitent, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // Lookups on this field use PzDialogKomintenti. A chosen Komitent comes back through
            // setEntity.
            this.sfrKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
            this.sfrKomitent.setBounds(134, 28, 103, 25);
            // Only shows the foreign-currency amount fields for a non-domestic supplier and always
            // returns true, so focus is never held here. Nothing here hides them again.
            this.sfrKomitent.setInputVerifier(new InputVerifier()
            {
              public boolean verify(JComponent input)
              {
                if ((PzDialogIzradaPrijemnice.this.komitent != null) && (PzDialogIzradaPrijemnice.this.komitent.getDomaciKomitent() != 1))
                {
                  PzDialogIzradaPrijemnice.this.lblIznosUValuti.setVisible(true);
                  PzDialogIzradaPrijemnice.this.tfIznosUValuti.setVisible(true);
                }
                return true;
              }
            });
          }
          {
            this.iznos = new PzDoubleField();
            this.pnlZaglavlje.add(this.iznos, new GridBagConstraints(3, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.iznos.setBounds(457, 132, 109, 25);
          }
          {
            this.labelDatPrometa = new JLabel();
            this.pnlZaglavlje.add(this.labelDatPrometa, new GridBagConstraints(2, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            this.labelDatPrometa.setText("Datum prometa");
            this.labelDatPrometa.setBounds(322, 85, 124, 14);
          }
          {
            this.datDPO = new PzDateField();
            this.pnlZaglavlje.add(this.datDPO, new GridBagConstraints(3, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.datDPO.setBounds(457, 80, 109, 25);
          }
          {
            this.labelValuta = new JLabel();
            this.pnlZaglavlje.add(this.labelValuta, new GridBagConstraints(4, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.labelValuta.setText("Valuta");
            this.labelValuta.setBounds(630, 58, 128, 14);
          }
          {
            this.valuta = new PzNumericOnlyTextField();
            this.pnlZaglavlje.add(this.valuta, new GridBagConstraints(5, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.valuta.setText("0");
            this.valuta.setBounds(766, 52, 102, 24);
            // Typing a number of days recomputes datValute through keyRel.
            this.valuta.addKeyListener(new KeyAdapter()
            {
              public void keyReleased(KeyEvent evt)
              {
                PzDialogIzradaPrijemnice.this.keyRel(evt);
              }

            });
          }
          {
            this.trosakBezPdv = new PzDoubleField();
            this.pnlZaglavlje.add(this.trosakBezPdv, new GridBagConstraints(1, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.trosakBezPdv.setBounds(766, 78, 102, 24);
            // trosakBezPdv also enters calculateSum, but only calculateTrosak is rerun from this
            // key handler.
            this.trosakBezPdv.addKeyListener(new KeyAdapter()
            {
              public void keyReleased(KeyEvent evt)
              {
                // Only Enter recomputes the cost total.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                  PzDialogIzradaPrijemnice.this.calculateTrosak((Vector)PzDialogIzradaPrijemnice.this.kalkulacija.getTrosaks());
              }
            });
          }
          {
            // Overrides the duplicate check. A number counts as taken if another non-cancelled
            // document (arhiviran not -1) of the same supplier already uses it within the document
            // family chosen below.
            this.brDokumenta = new PzTextField()
            {
              public boolean entityExists() {
                // An edited document that keeps its own number must not count as a duplicate of
                // itself.
                if ((PzDialogIzradaPrijemnice.this.izmena == true) && (PzDialogIzradaPrijemnice.this.brDokumenta.getVal().equals(PzDialogIzradaPrijemnice.this.kalkulacija.getOznDokumenta()))) {
                  return false;
                }

                String q = null;

                // For invoices, the number clashes with calculations or receipts of invoice or
                // POCETNO subtype, and with any document of the otpremnica record, cost or
                // supplier-invoice types. The outer parentheses keep the number and supplier
                // filters on all of these alternatives.
                if (PzDialogIzradaPrijemnice.this.tipDokumenta.getSelectedItem().toString().equals("Faktura"))
                {
                  q = "SELECT k FROM Kalkulacija k WHERE k.arhiviran<>-1 and k.oznDokumenta = :brdok AND k.komitent = :komitent AND ((k.tip in :tipKalk AND k.podTip IN ('" + TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA + "', 'POCETNO')) OR k.tip ='" + TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "'" + " OR k.tip = '" + TipDokumentConfig.get().TROSAK + "' OR k.tip = '" + TipDokumentConfig.get().RACUN_DOBAVLJACA + "')";
                }
                else
                {
                  // For delivery notes, only calculations and receipts of the otpremnica subtype
                  // count.
                  q = "SELECT k FROM Kalkulacija k WHERE k.arhiviran<>-1 and k.oznDokumenta = :brdok AND k.komitent = :komitent AND k.tip in (:tipKalk) AND k.podTip='" + TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA + "'";
                }

                EntityManager em = PzEntityManager.getEm();
                // :tipKalk is bound to the list {KALKULACIJA, PRIJEMNICA_REPRO}, and :komitent to
                // the supplier from setEntity.
                Query query = em.createQuery(q).setParameter("brdok", PzDialogIzradaPrijemnice.this.brDokumenta.getVal()).setParameter("komitent", PzDialogIzradaPrijemnice.this.komitent).setParameter("tipKalk", Arrays.asList(new String[] { TipDokumentConfig.get().KALKULACIJA, TipDokumentConfig.get().PRIJEMNICA_REPRO }));
                Vector result = (Vector)query.getResultList();
                // The manager is cleared and closed right after the query. The answer rests only
                // on whether any row came back.
                em.clear();
                em.close();

                if (result.size() > 0) {
                  return true;
                }

                return false;
              }
            };
            this.brDokumenta.setMsgEntityExists("Račun dobavljača sa izabranim brojem već postoji u bazi. Molim izaberite drugi broj dokumenta.");
            this.brDokumenta.setMsgEmptyField("Polje sa brojem dokumenta ne može ostati prazno.");
            this.pnlZaglavlje.add(this.brDokumenta, new GridBagConstraints(3, 1, 2, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.brDokumenta.setBounds(134, 54, 158, 25);
            // The number is forced to upper case and limited to 30 characters before entityExists
            // sees it.
            this.brDokumenta.setPKField(Kalkulacija.class, null);
            this.brDokumenta.setToUpperCase(true);
            this.brDokumenta.setMaxLength(30);
          }
          {
            this.datValute = new PzDateField();
            this.pnlZaglavlje.add(this.datValute, new GridBagConstraints(1, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.datValute.setBounds(134, 106, 103, 25);
            this.datValute.addKeyListener(new KeyAdapter()
            {
              public void keyReleased(KeyEvent evt)
              {
                PzDialogIzradaPrijemnice.this.keyRel(evt);
              }
            });
          }
          {
            this.procRabata = new PzDoubleField();
            // The rate uses the discount format. The verifier compares the parsed BigDecimal with
            // the stored rate.
            this.procRabata.setDecimalFormat(PzFormatFactory.getProcRabataFormat());
            this.pnlZaglavlje.add(this.procRabata, new GridBagConstraints(3, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.procRabata.setBounds(457, 106, 109, 24);
            this.procRabata.setInputVerifier(new InputVerifier()
            {
              public boolean verify(JComponent input)
              {
                // compareTo ignores scale, so 10 and 10.00 compare equal; the stored value goes
                // through BDConverter.getProcRabata first. The prompt appears only when the rate
                // changed, and only YES_OPTION reapplies it. Focus always moves on.
                if (PzDialogIzradaPrijemnice.this.procRabata.getBigDecimal().compareTo(BDConverter.getProcRabata(PzDialogIzradaPrijemnice.this.kalkulacija.getProcRabata())) != 0)
                {
                  int rez = PzSwingUtility.daNeDijalog(PzDialogIzradaPrijemnice.this, "Da li želite da preažurirate sve stavke novim procentom rabata?", "Novi procenat rabata", null, true);
                  if (rez == JOptionPane.YES_OPTION)
                    PzDialogIzradaPrijemnice.this.azurirajRabatNaStavkama();
                }
                return true;
              }
            });
          }
          {
            this.kursEvra = new PzDoubleField();
            this.kursEvra.setDecimalFormat(PzFormatFactory.getKursFormat());
            this.pnlZaglavlje.add(this.kursEvra, new GridBagConstraints(6, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.kursEvra.setBounds(766, 103, 102, 24);
            this.kursEvra.setInputVerifier(new InputVerifier()
            {
              public boolean verify(JComponent input)
              {
                // For a foreign supplier (flag 0) a zero rate is refused and focus stays in the
                // field. Domestic suppliers may leave it at zero.
                if ((PzDialogIzradaPrijemnice.this.komitent != null) && (PzDialogIzradaPrijemnice.this.komitent.getDomaciKomitent() == 0) && (PzDialogIzradaPrijemnice.this.kursEvra.getVal() == 0.0D))
                {
                  PzSwingUtility.showErrorMessage(PzDialogIzradaPrijemnice.this.kursEvra, "Kurs evra je nelogičan.");
                  return false;
                }
                return true;
              }
            });
          }
          {
            this.tipDokumenta = new JComboBox();
            this.pnlZaglavlje.add(this.tipDokumenta, new GridBagConstraints(3, 0, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.tipDokumenta.setBounds(766, 26, 102, 25);
            // Selection changes go to tipDokumentaItemStateChanged, which shows or hides the PDV
            // controls.
            this.tipDokumenta.addItemListener(new ItemListener()
            {
              public void itemStateChanged(ItemEvent evt)
              {
                PzDialogIzradaPrijemnice.this.tipDokumentaItemStateChanged(evt);
              }
            });
            // Faktura is index 0. setEntity uses selected index 0 as its test for an invoice.
            // Adding the first item to the empty combo already selects it and fires the item
            // listener, before pnlPDV exists.
            this.tipDokumenta.addItem(new PzChoice("Faktura", TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA));
            this.tipDokumenta.addItem(new PzChoice("Otpremnica", TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA));
          }
          {
            this.labelDatValute = new JLabel();
            this.pnlZaglavlje.add(this.labelDatValute, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            this.labelDatValute.setText("Datum valute");
            this.labelDatValute.setBounds(18, 112, 109, 14);
          }
          {
            this.labelRabat = new JLabel();
            this.pnlZaglavlje.add(this.labelRabat, new GridBagConstraints(2, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.labelRabat.setText("% rabata");
            this.labelRabat.setBounds(322, 110, 98, 14);
          }
          {
            this.labelKurs = new JLabel();
            this.pnlZaglavlje.add(this.labelKurs, new GridBagConstraints(4, 4, 2, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.labelKurs.setText("Kurs evra");
            this.labelKurs.setBounds(630, 110, 124, 14);
          }
          {
            this.labelTip = new JLabel();
            this.pnlZaglavlje.add(this.labelTip, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            this.labelTip.setText("Tip dokumenta");
            this.labelTip.setBounds(630, 32, 109, 14);
          }
          {
            this.labelBroj = new JLabel();
            this.pnlZaglavlje.add(this.labelBroj, new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            this.labelBroj.setText("Broj dokumenta");
            this.labelBroj.setBounds(18, 60, 109, 14);
          }
          // Three PDV modes with codes SA_PRAVOM, BEZ_PRAVA and OSLOBODJENO, at indexes 0, 1 and
          // 2. actionPerformed tests the indexes 1 and 2 directly.
          this.pnlPDV = new PzRadioGroup(new PzChoice[] { new PzChoice("Sa pravom na odbitak", "SA_PRAVOM"), new PzChoice("Bez prava na odbitak", "BEZ_PRAVA"), new PzChoice("Oslobođeno PDV-a", "OSLOBODJENO") });

          this.pnlPDV.setOpaque(false);
          // New documents start with PDV with the right of deduction.
          this.pnlPDV.setSelectedIndex(0);
          this.pnlPDV.setLayoutAxis(1);
          this.pnlZaglavlje.add(this.pnlPDV);
          this.pnlPDV.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "PDV", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));

          this.pnlPDV.setBounds(18, 160, 173, 91);
          // The listener refuses the non-deductible modes while tax lines exist on the document.
          this.pnlPDV.addRadioGroupListener(getRadioGroupListener());
          {
            this.btnZaglavlje = new PzButton();
            this.pnlZaglavlje.add(this.btnZaglavlje);
            this.btnZaglavlje.setText("Snimi zaglavlje");
            this.btnZaglavlje.setBounds(417, 169, 149, 33);
            // The save-header button triggers saveDokument through actionPerformed.
            this.btnZaglavlje.setActionCommand("snimi_zaglavlje");
            this.btnZaglavlje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
            this.btnZaglavlje.addActionListener(this);
          }
          {
            this.labelBrutoIznos = new JLabel();
            this.pnlZaglavlje.add(this.labelBrutoIznos);
            this.labelBrutoIznos.setText("Bruto iznos");
            this.labelBrutoIznos.setBounds(322, 138, 98, 14);
          }
          {
            this.nazivDobavljaca = new JTextField();
            this.pnlZaglavlje.add(this.nazivDobavljaca);
            this.nazivDobavljaca.setBounds(259, 27, 307, 25);
            this.nazivDobavljaca.setEditable(false);
            this.nazivDobavljaca.setFocusable(false);
          }
          {
            // The PDV button, label and amount field join this group, so the radio listener can
            // show or hide them together.
            this.compGroupPDV = new PzComponentGroup();
            this.icnAzurPdv = new PzButton();
            this.compGroupPDV.add(this.icnAzurPdv);
            this.pnlZaglavlje.add(this.icnAzurPdv);
            this.icnAzurPdv.setText("Ažuriranje|PDV-a|(F8)");
            this.icnAzurPdv.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/pdv_edit.png")));
            this.icnAzurPdv.setActionCommand("PzDialogPDV");
            this.icnAzurPdv.addActionListener(this);
            // F8 runs the PDV dialog, as does a click with command PzDialogPDV.
            this.icnAzurPdv.setShortcut("f8");
            this.icnAzurPdv.setBounds(417, 202, 149, 46);
          }
          {
            this.labelPDVIznos = new JLabel();
            this.compGroupPDV.add(this.labelPDVIznos);
            this.pnlZaglavlje.add(this.labelPDVIznos);
            this.labelPDVIznos.setText("Iznos PDV-a:");
            this.labelPDVIznos.setBounds(588, 189, 111, 26);
            this.labelPDVIznos.setFont(new Font("Tahoma", Font.BOLD, 16));
            this.labelPDVIznos.setForeground(new Color(128, 0, 0));
          }
          {
            this.pdvIznos = new PzDoubleField();
            this.compGroupPDV.add(this.pdvIznos);
            this.pnlZaglavlje.add(this.pdvIznos);
            this.pdvIznos.setBounds(699, 189, 168, 26);
            this.pdvIznos.setEditable(false);
            this.pdvIznos.setFocusable(false);
            this.pdvIznos.setForeground(new Color(0, 0, 128));
            this.pdvIznos.setFont(new Font("Tahoma", Font.BOLD, 16));
          }
          {
            this.indSfrk = new PzFieldIndikator();
            this.pnlZaglavlje.add(this.indSfrk);
            this.indSfrk.setBounds(239, 32, 16, 16);
          }
          {
            this.indBrDokumenta = new PzFieldIndikator();
            this.pnlZaglavlje.add(this.indBrDokumenta);
            this.indBrDokumenta.setBounds(296, 59, 16, 16);
          }
          {
            // No text is set here. The named label gets its properties from the resource map
            // injected at the end of initGUI. It sits in the same area as the PDV amount, which is
            // hidden whenever this label is shown.
            this.lblInoKomitent = new JLabel();
            this.pnlZaglavlje.add(this.lblInoKomitent);
            this.lblInoKomitent.setBounds(600, 191, 279, 26);
            this.lblInoKomitent.setName("lblInoKomitent");
            this.lblInoKomitent.setVisible(false);
          }
          {
            // Also gets its properties from the resource map by name. setEntity keeps at most one
            // of this label and lblInoKomitent visible.
            this.lblNijeObveznikPDV = new JLabel();
            this.pnlZaglavlje.add(this.lblNijeObveznikPDV);
            this.lblNijeObveznikPDV.setBounds(600, 191, 279, 24);
            this.lblNijeObveznikPDV.setName("lblNijeObveznikPDV");
            this.lblNijeObveznikPDV.setVisible(false);
          }
          {
            this.labelTrosak = new JLabel();
            this.pnlZaglavlje.add(this.labelTrosak);
            this.labelTrosak.setBounds(630, 84, 124, 12);
            this.labelTrosak.setText("Trošak");
          }
          {
            this.tfIznosUValuti = new PzDoubleField();
            this.pnlZaglavlje.add(this.tfIznosUValuti);
            this.tfIznosUValuti.setBounds(134, 132, 103, 25);
            this.tfIznosUValuti.setVisible(false);
            // Converts the foreign amount into iznos as amount times rate, e.g. 100 × 117.2 =
            // 11720. It does so only when both values are non-zero, and always lets focus move on.
            this.tfIznosUValuti.setInputVerifier(new InputVerifier()
            {
              public boolean verify(JComponent input)
              {
                if ((PzDialogIzradaPrijemnice.this.tfIznosUValuti.getVal() != 0.0D) && (PzDialogIzradaPrijemnice.this.kursEvra.getVal() != 0.0D))
                {
                  PzDialogIzradaPrijemnice.this.iznos.setVal(PzDialogIzradaPrijemnice.this.tfIznosUValuti.getVal() * PzDialogIzradaPrijemnice.this.kursEvra.getVal());
                }
                return true;
              }
            });
          }
          {
            this.lblIznosUValuti = new JLabel();
            this.pnlZaglavlje.add(this.lblIznosUValuti);
            this.lblIznosUValuti.setBounds(18, 136, 98, 18);
            this.lblIznosUValuti.setName("lblIznosUValuti");
            this.lblIznosUValuti.setVisible(false);
          }
          {
            // The category radio group is supplied ready-made by PzUlazniRacunKategorijaUtil.
            this.rgrKategorija = PzUlazniRacunKategorijaUtil.getKategorijeKalkulacija();
            this.pnlZaglavlje.add(this.rgrKategorija);
            this.rgrKategorija.setBounds(197, 159, 188, 108);
          }
        }
        {
          this.pnlSumarneVrednosti = new JPanel();
          this.pnlSumarneVrednosti.setOpaque(false);
          FlowLayout pnlSumarneVrednostiLayout = new FlowLayout();
          pnlSumarneVrednostiLayout.setHgap(5);
          this.pnlSumarneVrednosti.setLayout(pnlSumarneVrednostiLayout);
          // Summary row with three read-only totals: purchase, planned and costs.
          this.pnlRight.add(this.pnlSumarneVrednosti, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
          this.pnlSumarneVrednosti.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Sumarne vrednosti", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
          {
            this.labelNabavna = new JLabel();
            this.pnlSumarneVrednosti.add(this.labelNabavna);
            this.labelNabavna.setText("Nabavna:");
            this.labelNabavna.setHorizontalAlignment(SwingConstants.RIGHT);
            this.labelNabavna.setFont(new Font("Tahoma", Font.BOLD, 16));
          }
          {
            this.nabavna = new PzDoubleField();
            this.pnlSumarneVrednosti.add(this.nabavna);
            this.nabavna.setEditable(false);
            this.nabavna.setPreferredSize(new Dimension(150, 25));
            this.nabavna.setFont(new Font("Tahoma", Font.BOLD, 14));
            this.nabavna.setForeground(new Color(0, 0, 255));
            this.nabavna.setSize(150, 25);
            this.nabavna.setFocusable(false);
          }
          {
            this.labelPlanska = new JLabel();
            this.pnlSumarneVrednosti.add(this.labelPlanska);
            this.labelPlanska.setText("Planska:");
            this.labelPlanska.setFont(new Font("Tahoma", Font.BOLD, 16));
            this.labelPlanska.setPreferredSize(new Dimension(90, 14));
            this.labelPlanska.setHorizontalAlignment(SwingConstants.RIGHT);
          }
          {
            this.prodajna = new PzDoubleField();
            this.pnlSumarneVrednosti.add(this.prodajna);
            this.prodajna.setEditable(false);
            this.prodajna.setEnabled(true);
            this.prodajna.setPreferredSize(new Dimension(150, 25));
            this.prodajna.setFont(new Font("Tahoma", Font.BOLD, 14));
            this.prodajna.setForeground(new Color(0, 0, 255));
            this.prodajna.setSize(150, 25);
            this.prodajna.setFocusable(false);
          }
          {
            this.labelTroskovi = new JLabel();
            this.labelTroskovi.setHorizontalAlignment(SwingConstants.RIGHT);
            this.pnlSumarneVrednosti.add(this.labelTroskovi);
            this.labelTroskovi.setText("Troškovi:");
            this.labelTroskovi.setFont(new Font("Tahoma", Font.BOLD, 16));
            this.labelTroskovi.setPreferredSize(new Dimension(90, 14));
          }
          {
            this.troskovi = new PzDoubleField();
            this.pnlSumarneVrednosti.add(this.troskovi);
            this.troskovi.setEditable(false);
            this.troskovi.setEnabled(true);
            this.troskovi.setPreferredSize(new Dimension(150, 25));
            this.troskovi.setFont(new Font("Tahoma", Font.BOLD, 14));
            this.troskovi.setForeground(new Color(0, 0, 255));
            this.troskovi.setSize(150, 25);
            this.troskovi.setFocusable(false);
          }
        }
        {
          this.pnlTable = new JPanel();
          this.pnlTable.setOpaque(false);
          GridBagLayout pnlTableLayout1 = new GridBagLayout();
          this.pnlRight.add(this.pnlTable, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
          // The table row takes the height; the row of item buttons keeps its preferred size.
          pnlTableLayout1.rowWeights = new double[] { 0.1D, 0.0D };
          pnlTableLayout1.rowHeights = new int[] { 150, 7 };
          pnlTableLayout1.columnWeights = new double[] { 0.1D };
          pnlTableLayout1.columnWidths = new int[] { 7 };
          this.pnlTable.setLayout(pnlTableLayout1);
          this.pnlTable.setBackground(new Color(192, 192, 192));
          this.pnlTable.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
          {
            this.scpArtikli = new JScrollPane();
            this.pnlTable.add(this.scpArtikli, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
            {
              this.table = new PzTable();
              // Defines the seven visible columns and their values from each Artikalkalkulacija
              // line. Column 5 is the discount rate.
              this.table.setFilter(new PzEntityFilter()
              {
                public Object[] getValues(PzEntity e) {
                  Artikalkalkulacija ak = (Artikalkalkulacija)e;
                  return new Object[] { ak.getId().getSfrProizvod(), ak
                    .getNaziv(), ak.getJm(), ak.getKolicina(), ak.getFakturnaCena(), ak
                    .getProcRabata(), ak.getProdCena() };
                }

                public String[] getColumnNames()
                {
                  return new String[] { "Šifra", "Naziv", "JM", "Količina", "Fakturna cena", "% rabata", "Planska cena" };
                }
              });
              this.scpArtikli.setViewportView(this.table);
              // Adding or removing a line through the table recomputes the purchase and planned
              // totals from the document's item list.
              this.table.setPropertyListener(new PzTablePropertyListener()
              {
                public void entityRemoved(PzEntity entity) {
                  PzDialogIzradaPrijemnice.this.calculateSum((Vector)PzDialogIzradaPrijemnice.this.kalkulacija.getArtikalkalkulacijas());
                }

                public void entityAdded(PzEntity entity) {
                  PzDialogIzradaPrijemnice.this.calculateSum((Vector)PzDialogIzradaPrijemnice.this.kalkulacija.getArtikalkalkulacijas());
                }
              });
              // The discount column is shown with the exchange-rate format.
              this.table.getColumn(5).setCellRenderer(new PzDoubleCellRenderer(PzFormatFactory.getKursFormat()));
              // Enter on the table clicks the add button, so it opens the Dodavanje dialog in
              // insert mode.
              this.table.setEnterAction(new AbstractAction()
              {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                  PzDialogIzradaPrijemnice.this.showDialogDodavanje();
                }
              });
            }
          }
          {
            this.pnlIcons2 = new JPanel();
            this.pnlIcons2.setOpaque(false);
            FlowLayout pnlIcons2Layout = new FlowLayout();
            pnlIcons2Layout.setAlignment(FlowLayout.LEFT);
            pnlIcons2Layout.setHgap(5);
            this.pnlIcons2.setLayout(pnlIcons2Layout);
            this.pnlTable.add(this.pnlIcons2, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.pnlIcons2.setOpaque(false);
            {
              // Insert key shortcut; command Dodavanje opens the item dialog for a new line.
              this.icnDodavanje = new PzToolBarIcon();
              this.pnlIcons2.add(this.icnDodavanje);
              this.icnDodavanje.setText("Dodavanje|(Insert)");
              this.icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_add_small.png")));
              this.icnDodavanje.setActionCommand("Dodavanje");
              this.icnDodavanje.addActionListener(this);
              this.icnDodavanje.setShortcut("insert");

              this.icnDodavanje.setPreferredSize(new Dimension(70, 70));
            }
            {
              // F3 edits the selected line; command Izmena does nothing without a selection.
              this.icnIzmena = new PzToolBarIcon();
              this.pnlIcons2.add(this.icnIzmena);
              this.icnIzmena.setText("Izmena|(F3)");
              this.icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_edit_small.png")));
              this.icnIzmena.setActionCommand("Izmena");
              this.icnIzmena.addActionListener(this);
              this.icnIzmena.setShortcut("F3");

              this.icnIzmena.setPreferredSize(new Dimension(70, 70));
            }
            {
              // Delete key removes the selected line from the table.
              this.icnBrisanje = new PzToolBarIcon();
              this.pnlIcons2.add(this.icnBrisanje);
              this.icnBrisanje.setText("Brisanje|(Delete)");
              this.icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_delete_small.png")));
              this.icnBrisanje.setActionCommand("brisanje");
              this.icnBrisanje.addActionListener(this);
              this.icnBrisanje.setShortcut("delete");

              this.icnBrisanje.setPreferredSize(new Dimension(70, 70));
            }
          }
        }
      }
      {
        this.scpIcons = new JScrollPane();
        this.scpIcons.setOpaque(false);
        {
          this.pnlIcons1 = new JPanel();
          this.pnlIcons1.setOpaque(false);
          this.scpIcons.setViewportView(this.pnlIcons1);
          this.pnlIcons1.setPreferredSize(new Dimension(40, 400));
          {
            // F4 reopens the header for editing and locks the item table.
            this.icnAzurZaglavlja = new PzToolBarIcon();
            this.pnlIcons1.add(this.icnAzurZaglavlja);
            this.icnAzurZaglavlja.setText("Ažiriranje|zaglavlja|(F4)");
            this.icnAzurZaglavlja.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/document_header.png")));
            this.icnAzurZaglavlja.setActionCommand("azuriraj_zaglavlje");
            this.icnAzurZaglavlja.addActionListener(this);
            this.icnAzurZaglavlja.setShortcut("f4");

            this.icnAzurZaglavlja.setPreferredSize(new Dimension(60, 100));
          }
          {
            // F5 opens the cost dialog and recomputes the cost total afterwards.
            this.icnAzurTroskova = new PzToolBarIcon();
            this.pnlIcons1.add(this.icnAzurTroskova);
            this.icnAzurTroskova.setText("Ažuriranje|troškova|(F5)");
            this.icnAzurTroskova.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/money_envelope.png")));
            this.icnAzurTroskova.setActionCommand("troskovi");
            this.icnAzurTroskova.addActionListener(this);
            this.icnAzurTroskova.setShortcut("F5");

            this.icnAzurTroskova.setPreferredSize(new Dimension(60, 100));
          }
          {
            // F7 prints a trial report without archiving.
            this.icnProbnoListanje = new PzToolBarIcon();
            this.pnlIcons1.add(this.icnProbnoListanje);
            this.icnProbnoListanje.setText("Probno|listanje|(F7)");
            this.icnProbnoListanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/documents.png")));
            this.icnProbnoListanje.setActionCommand("listanje");
            this.icnProbnoListanje.addActionListener(this);
            this.icnProbnoListanje.setShortcut("F7");

            this.icnProbnoListanje.setPreferredSize(new Dimension(60, 100));
          }
          {
            // Alt+F4 sends at most one receiving order to the warehouse.
            this.icnNalog = new PzToolBarIcon();
            this.pnlIcons1.add(this.icnNalog);
            this.icnNalog.setText("Pošalji|nalog|(ALT+F4)");
            this.icnNalog.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/briefcase2_document.png")));
            this.icnNalog.addActionListener(this);
            this.icnNalog.setActionCommand("nalog");
            this.icnNalog.setShortcut("alt+f4");

            this.icnNalog.setPreferredSize(new Dimension(60, 100));
          }
          {
            // Ctrl+W opens the archive-and-print dialog once its preconditions hold.
            this.icnArhiva = new PzToolBarIcon();
            this.pnlIcons1.add(this.icnArhiva);
            this.icnArhiva.setText("Arhiva|i štampa|(CTRL+W)");
            this.icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/printer_preferences.png")));
            this.icnArhiva.addActionListener(this);
            this.icnArhiva.setActionCommand("arhiva");
            this.icnArhiva.setShortcut("ctrl+w");

            this.icnArhiva.setPreferredSize(new Dimension(60, 100));
          }
        }
      }
      {
        this.splitPane = new JSplitPane();
        // Disabling the split pane keeps the divider fixed at 70 pixels, so the toolbar column
        // cannot be resized.
        this.splitPane.setEnabled(false);
        // F8 inside the split pane is bound to the "ENTER" action key
        this.splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, false), "ENTER");
        // JSplitPane accepts the strings "right" and "left" as constraints for its two sides.
        this.splitPane.add(this.pnlRight, "right");
        this.splitPane.add(this.scpIcons, "left");
        this.splitPane.setOpaque(false);
        this.scpIcons.setOpaque(false);
        this.scpIcons.getVerticalScrollBar().setFocusable(false);

        this.mainPanel.add(this.splitPane, "Center");
        this.splitPane.setDividerLocation(70);
      }

      // Built from the components present at this point, so anything added to the header panel
      // later is not covered by disableAll or enableAll.
      this.compGroupZaglavlje = new PzComponentGroup();
      this.compGroupZaglavlje.add(this.pnlZaglavlje.getComponents());

      this.compGroupTable = new PzComponentGroup();
      this.compGroupTable.add(this.pnlTable.getComponents());
      // Items stay locked until a header exists in the database.
      this.compGroupTable.disableAll();

      this.sfrKomitent.setStateIndikator(this.indSfrk);
      this.brDokumenta.setStateIndikator(this.indBrDokumenta);

      this.iznos.setName("iznos");

      setSize(1024, 768);
      setMinimumSize(new Dimension(1000, 670));
      // Sets label texts and other properties from the resource map, using component names such as
      // lblInoKomitent.
      Application.getInstance().getContext().getResourceMap(getClass())
        .injectComponents(getContentPane());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Deferred with invokeLater so it runs after the rate verifier returns. It then sets every item
   * line to the header rate and refreshes the table. It does nothing when the document or its item
   * list is null.
   */
  protected void azurirajRabatNaStavkama() {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        if ((PzDialogIzradaPrijemnice.this.kalkulacija == null) || (PzDialogIzradaPrijemnice.this.kalkulacija.getArtikalkalkulacijas() == null)) {
          return;
        }

        for (Artikalkalkulacija ak : PzDialogIzradaPrijemnice.this.kalkulacija.getArtikalkalkulacijas()) {
          ak.setProcRabata(PzDialogIzradaPrijemnice.this.procRabata.getVal());
        }
        PzDialogIzradaPrijemnice.this.table.refreshData();
      }
    });
  }

  /**
   * Builds an instance through the test constructor, which sets up no GUI and reads no session
   * parameters.
   */
  public static Object getGUIBuilderInstance()
  {
    return new PzDialogIzradaPrijemnice(Boolean.valueOf(false));
  }

  /**
   * Runs only the no-argument PzDialog constructor. Every field stays null or false.
   */
  public PzDialogIzradaPrijemnice(Boolean test)
  {
  }

  /**
   * Reacts only to SELECTED events. SA_PRAVOM shows the PDV group. BEZ_PRAVA and OSLOBODJENO hide
   * it only when the document has no tax lines; otherwise an error is shown and the selection goes
   * back to index 0.
   */
  private PzRadioGroupListener getRadioGroupListener()
  {
    return new PzRadioGroupListener() {
      public void selectionChanged(PzRadioGroupEvent evt) {
        if (evt.getStateChange() != ItemEvent.SELECTED) {
          return;
        }
        if (((PzChoice)evt.getValue()).getValue().equals("SA_PRAVOM"))
        {
          PzDialogIzradaPrijemnice.this.compGroupPDV.showAll();

        }
        else if (((PzChoice)evt.getValue()).getValue().equals("BEZ_PRAVA")) {
          if ((PzDialogIzradaPrijemnice.this.kalkulacija.getTaksakalkulacijas() != null) && (PzDialogIzradaPrijemnice.this.kalkulacija.getTaksakalkulacijas().size() > 0))
          {
            PzSwingUtility.showErrorMessage(PzDialogIzradaPrijemnice.this, "Da biste izabrali ovu opciju morate prethodno ukloniti PDV sa kalkulacije.");
            PzDialogIzradaPrijemnice.this.pnlPDV.setSelectedIndex(0);
          }
          else {
            PzDialogIzradaPrijemnice.this.compGroupPDV.hideAll();
          }
        }
        else if (((PzChoice)evt.getValue()).getValue().equals("OSLOBODJENO"))
          if ((PzDialogIzradaPrijemnice.this.kalkulacija.getTaksakalkulacijas() != null) && (PzDialogIzradaPrijemnice.this.kalkulacija.getTaksakalkulacijas().size() > 0))
          {
            PzSwingUtility.showErrorMessage(PzDialogIzradaPrijemnice.this, "Da biste izabrali ovu opciju morate prethodno ukloniti PDV sa kalkulacije.");
            PzDialogIzradaPrijemnice.this.pnlPDV.setSelectedIndex(0);
          }
          else
            PzDialogIzradaPrijemnice.this.compGroupPDV.hideAll();
      }
    };
  }

  /**
   * Dispatches on the source button's action command, so the source must be an AbstractButton.
   * Exceptions from any branch go to PzMysqlExceptionHandler.
   */
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      String actionCommand = ((AbstractButton)e.getSource()).getActionCommand();

      // Removal passes through the table. Its property listener recalculates the totals.
      if (actionCommand.equals("brisanje")) {
        if (this.table.getSelectedEntity() != null)
          this.table.removeSelectedEntity(true, true);
        return;
      }
      // Supplier code and document number are required. An empty value in either stops the save
      // before anything is written.
      if ((actionCommand.equals("snimi_zaglavlje")) && (this.sfrKomitent.getVal().equals("") || this.brDokumenta.getVal().equals(""))) {
        PzSwingUtility.showErrorMessage(this, "Pre snimanja zaglavlja morate uneti vrednosti u obavezna polja.");
        return;
      }
      if (actionCommand.equals("snimi_zaglavlje"))
      {
        // Only the first save fills sfrKom; a later supplier change does not update it.
        if (this.sfrKom == null)
          this.sfrKom = this.sfrKomitent.getVal();
        saveDokument();
        // With a PDV amount already entered, the items can be edited straight away.
        if (!this.pdvIznos.getVal().equals(Double.valueOf(0.0D)))
          this.compGroupTable.enableAll();
        enableButtons(true);

        // Same PDV shutdown as in the constructor, extended to the prenosnica subtype: no PDV
        // controls and the items unlocked.
        if ((this.kalkulacija.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA)) || (this.kalkulacija.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA)) || (this.kalkulacija.getKomitent().getDomaciKomitent() == 0) || (this.kalkulacija.getKomitent().getObveznikPDV() == 0))
        {
          this.icnAzurPdv.setEnabled(false);
          this.labelPDVIznos.setVisible(false);
          this.pdvIznos.setVisible(false);
          this.compGroupTable.enableAll();
          this.pnlPDV.setVisible(false);
        }

        // Indexes 1 and 2 are BEZ_PRAVA and OSLOBODJENO, which need no PDV entry before items.
        if ((this.pnlPDV.getSelectedIndex() == 1) || (this.pnlPDV.getSelectedIndex() == 2))
        {
          this.compGroupTable.enableAll();
        }
        return;
      }
      else if (actionCommand.equals("azuriraj_zaglavlje"))
      {
        // Reopens the header and locks items and toolbar until the next save.
        this.compGroupZaglavlje.enableAll();
        this.compGroupTable.disableAll();
        // Only invoices carry an extra cost without PDV, so the field is disabled for delivery
        // notes.
        if (!this.tipDokumenta.getSelectedItem().toString().equals("Faktura"))
        {
          this.trosakBezPdv.setEnabled(false);
        }
        // An id above 0 means the document is already stored, so the next save takes the update
        // path.
        if (this.kalkulacija.getId() > 0)
          this.izmena = true;
        this.sfrKomitent.requestFocus();

        enableButtons(false);
        return;
      }
      else if (actionCommand.equals("Izmena"))
      {
        // The item dialog gets the document, update mode and this item table through the session.
        if (this.table.getSelectedEntity() != null) {
          getSession().putParameter("kalkulacija", this.kalkulacija);
          getSession().putParameter("update", Boolean.valueOf(true));
          getSession().putParameter("table", this.table);
          showDialog(Dodavanje.class);
        }
      }
      else if (actionCommand.equals("Dodavanje"))
      {
        // Same hand-off with update false, so Dodavanje creates a new line.
        getSession().putParameter("kalkulacija", this.kalkulacija);
        getSession().putParameter("update", Boolean.valueOf(false));
        getSession().putParameter("table", this.table);
        showDialog(Dodavanje.class);
      }
      else if (actionCommand.equals("listanje"))
      {
        // The purchase total serves as the document amount, so listanje records a rounding
        // difference of zero.
        listanje(this.nabavna.getBigDecimal());
        return;
      }
      // The cost total is recomputed as soon as showDialog returns.
      if (actionCommand.equals("troskovi"))
      {
        getSession().putParameter("kalkulacija", this.kalkulacija);
        showDialog(PzDialogTroskovi.class);
        calculateTrosak((Vector)this.kalkulacija.getTrosaks());
        return;
      }
      if (actionCommand.equals("arhiva")) {
        // When NALOG_ZA_PRIJEM_OBAVEZAN is on, archiving requires an issued receiving order whose
        // first entry has status 2.
        if (PzParameter.getBoolean("NALOG_ZA_PRIJEM_OBAVEZAN", false)) {
          if ((this.kalkulacija.getDokument().getNalogprijems() == null) || (this.kalkulacija.getDokument().getNalogprijems().size() == 0)) {
            JOptionPane.showMessageDialog(this, "Da biste arhivirali prijemnicu prvo morate poslati nalog magacinu da primi robu!", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);

            return;
          }

          if (this.kalkulacija.getDokument().getNalogprijems().get(0).getStatus() != 2) {
            JOptionPane.showMessageDialog(this, "Roba još uvek nije spakovana u magacin. Ne možete arhivirati prijemnicu pre nego se roba spakuje!", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);

            return;
          }

        }

        // At least one item line is required. The archive dialog receives the document, the
        // entered gross amount and the purchase total.
        if ((this.kalkulacija.getArtikalkalkulacijas() != null) && (this.kalkulacija.getArtikalkalkulacijas().size() != 0)) {
          getSession().putParameter("kalkulacija", this.kalkulacija);
          getSession().putParameter("iznos_dokumenta", this.iznos.getVal());
          getSession().putParameter("nabavna", this.nabavna.getVal());
          showDialog(PzDialogPrijemnicaArhiviranje.class);
          return;
        } else {
          JOptionPane.showMessageDialog(this, "Ne možete arhivirati prijemnicu jer nije uneta nijedna stavka!", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);

          return;
        }
      }
      else if (actionCommand.equalsIgnoreCase("PzDialogPDV"))
      {
        // The PDV dialog is opened with storno false.
        getSession().putParameter("kalkulacija", this.kalkulacija);
        getSession().putParameter("storno", Boolean.valueOf(false));
        showDialog(PzDialogPDV.class);
        return;
      }
      else if (actionCommand.equalsIgnoreCase("nalog"))
      {
        // Only one receiving order per document. A second attempt is refused.
        if ((this.kalkulacija.getDokument().getNalogprijems() != null) && (this.kalkulacija.getDokument().getNalogprijems().size() > 0)) {
          JOptionPane.showMessageDialog(this, "Već je izdat jedan nalog magacinu za prijem robe. Ne možete izdati dva!", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);

          return;
        }

        // The order needs article documents on the calculation, not just item lines.
        if ((this.kalkulacija.getArtikalDocuments() != null) && (this.kalkulacija.getArtikalDocuments().size() != 0)) {
          getSession().putParameter("kalkulacija_nalog", this.kalkulacija);
          showDialog(PosaljiNalogZaPrijem.class);
          return;
        } else {
          JOptionPane.showMessageDialog(this, "Nema podataka za izradu naloga!", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);

          return;
        }
      }
      // Reached after Izmena, Dodavanje or an unknown command. It scrolls the table back to the
      // selected row.
      this.table.scrollRowToVisible(this.table.getSelectedRow());
    }
    catch (Exception e1) {
      PzMysqlExceptionHandler.handle(this, e1);
    }
  }

  /**
   * Goes through doClick so Enter follows exactly the same path as a click on the add button.
   */
  private void showDialogDodavanje()
  {
    this.icnDodavanje.doClick();
  }

  /**
   * Copies the form into the Kalkulacija, derives its PDV code, and inserts or updates it through
   * the caller's table. On success the header is locked. Declining the tax-removal prompt returns
   * before any field is copied.
   */
  private void saveDokument()
    throws Exception
  {
    // Tax lines on a document whose supplier is foreign or outside PDV must be dropped. The user
    // must confirm that first.
    if ((this.kalkulacija != null) && (this.kalkulacija.getTaksakalkulacijas() != null) && (this.kalkulacija.getTaksakalkulacijas().size() > 0) && ((this.komitent.getDomaciKomitent() == 0) || (this.komitent.getObveznikPDV() == 0)))
    {
      int option = JOptionPane.showConfirmDialog(this, "Izabrali ste komitenta koji nije u sistemu PDV-a, a na prijemnici postoji porez. \nUkoliko nastavite porez će biti uklonjen sa prijemnice prilikom snimanja zaglavlja. \nDa li želite da nastavite?", "Postoji porez", JOptionPane.YES_NO_OPTION);

      if (option != JOptionPane.YES_OPTION) {
        return;
      }
      // The tax list is replaced with an empty one, and calculatePDV then resets pdvIznos and the
      // totals to match.
      this.kalkulacija.setTaksakalkulacijas(new Vector());
      calculatePDV();
    }

    if (this.kalkulacija == null) {
      this.kalkulacija = new Kalkulacija();
    }
    // Refreshes the cost total from the current field and cost lines before the header is stored.
    calculateTrosak((Vector)this.kalkulacija.getTrosaks());
    this.kalkulacija.setOznDokumenta(this.brDokumenta.getVal());
    this.kalkulacija.setDatFakture(this.datDokumenta.getVal());
    this.kalkulacija.setKurs(this.kursEvra.getVal());
    this.kalkulacija.setDatum(this.datIzrade.getVal());
    this.kalkulacija.setDatDPO(this.datDPO.getVal());
    this.kalkulacija.setDatValute(this.datValute.getVal());
    this.kalkulacija.setIznos(this.iznos.getBigDecimal());
    // Derives the PDV code from the supplier rather than the radio group: flag 0 gives INO;
    // obveznikPDV 0 with srbija 1 gives NIJE_OBVEZNIK; obveznikPDV 0 with srbija 0 gives KOSOVO.
    // Only PDV-registered domestic suppliers use the radio selection.
    if (this.komitent.getDomaciKomitent() == 0) {
      this.kalkulacija.setPdv("INO");
    } else if ((this.komitent.getObveznikPDV() == 0) && (this.komitent.getSrbija() == 1))
      this.kalkulacija.setPdv("NIJE_OBVEZNIK");
    else if ((this.komitent.getObveznikPDV() == 0) && (this.komitent.getSrbija() == 0))
      this.kalkulacija.setPdv("KOSOVO");
    else {
      this.kalkulacija.setPdv((String)this.pnlPDV.getSelectedValue().getValue());
    }
    this.kalkulacija.setProcRabata(this.procRabata.getVal());
    this.kalkulacija.setTrosakBezPdv(this.trosakBezPdv.getBigDecimal());
    // A saved header is always active (arhiviran 0) with an empty message.
    this.kalkulacija.setArhiviran(Short.valueOf((short)0));
    this.kalkulacija.setPoruka("");
    // The combo's code, not its label, becomes the subtype.
    this.kalkulacija.setPodTip((String)((PzChoice)this.tipDokumenta.getSelectedItem()).getValue());

    this.kalkulacija.setKomitent(this.komitent);
    // Needs a selected category; getSelectedValue must not be null here.
    this.kalkulacija.setKategorija(this.rgrKategorija.getSelectedValue().getId());
    calculateSum((Vector)this.kalkulacija.getArtikalkalkulacijas());

    this.domaciKomitent = this.komitent.getDomaciKomitent();

    if (this.izmena)
    {
      // On a successful update the header is locked and PDV enabled. For a foreign supplier the
      // items are unlocked and PDV disabled instead.
      if (this.tableKalk.updateSelectedEntity(this.kalkulacija, true))
      {
        this.domaciKomitent = this.kalkulacija.getKomitent().getDomaciKomitent();

        this.compGroupZaglavlje.disableAll();
        this.compGroupPDV.enableAll();
        if (this.komitent.getDomaciKomitent() == 0) {
          this.compGroupTable.enableAll();
          this.compGroupPDV.disableAll();
        }
      }
    }
    else {
      // New receipts always get type PRIJEMNICA_REPRO and the work unit chosen in shouldBeShown.
      this.kalkulacija.setTip(TipDokumentConfig.get().PRIJEMNICA_REPRO);
      this.kalkulacija.setRadnajedinica(this.rj);

      if (this.tableKalk.insert(this.kalkulacija, true))
      {
        this.compGroupZaglavlje.disableAll();
        this.compGroupPDV.enableAll();
        if (this.komitent.getDomaciKomitent() == 0) {
          this.compGroupTable.enableAll();
          this.compGroupPDV.disableAll();
        }
      }

      // The table is bound to the document's item list even when insert returned false.
      this.table.setData((List)this.kalkulacija.getArtikalkalkulacijas(), Artikalkalkulacija.class);
    }
    // Publishes the saved document for other dialogs under TRENUTNI_DOKUMENT.
    getSession().putParameter("TRENUTNI_DOKUMENT", this.kalkulacija);
  }

  protected void onInsert()
  {
  }

  /**
   * Refreshes the state of every header field, including the indicators attached in initGUI.
   */
  protected void onUpdate() {
    this.pnlZaglavlje.updateAllFieldsState();
  }

  /**
   * Callback from a lookup field with the chosen entity. Only a Komitent is handled. It fills the
   * source field with the code, shows the name, and stores the supplier.
   */
  public void setEntity(PzEntity entity, Component source) {
    if ((entity instanceof Komitent)) {
      ((PzFieldImpl)source).setVal(((Komitent)entity).getSfrKomitent());
      this.nazivDobavljaca.setText(((Komitent)entity).getNaziv());
      this.komitent = ((Komitent)entity);

      int selIndex = this.tipDokumenta.getSelectedIndex();
      // PDV controls appear only for a domestic PDV payer while Faktura (index 0) is selected.
      // Every other case hides them and shows at most one explanatory label.
      if ((this.komitent.getDomaciKomitent() != 0) && (this.komitent.getObveznikPDV() != 0) && (selIndex == 0))
      {
        this.pnlPDV.setVisible(true);
        this.labelPDVIznos.setVisible(true);
        this.pdvIznos.setVisible(true);
        this.lblInoKomitent.setVisible(false);
        this.lblNijeObveznikPDV.setVisible(false);
      }
      else {
        this.pnlPDV.setVisible(false);
        this.labelPDVIznos.setVisible(false);
        this.pdvIznos.setVisible(false);
        this.lblNijeObveznikPDV.setVisible(false);
        this.lblInoKomitent.setVisible(false);
        // A foreign supplier wins over the non-payer case; obveznikPDV is checked only for
        // domestic suppliers.
        if (this.komitent.getDomaciKomitent() == 0) {
          this.lblInoKomitent.setVisible(true);
          this.lblNijeObveznikPDV.setVisible(false);
        } else if (this.komitent.getObveznikPDV() == 0) {
          this.lblInoKomitent.setVisible(false);
          this.lblNijeObveznikPDV.setVisible(true);
        }
      }
      this.domaciKomitent = this.komitent.getDomaciKomitent();
    }
  }

  protected void setHeaderOnInsert()
  {
  }

  protected void setHeaderOnUpdate()
  {
  }

  private void tipDokumentaItemStateChanged(ItemEvent evt)
  {
    // Each change also fires a deselection for the old item; only the selection is handled.
    if (evt.getStateChange() != ItemEvent.SELECTED) {
      return;
    }
    // Compares the choice's value with "FAKTURA" to decide whether the PDV controls and the extra
    // cost field are available.
    PzChoice choice = (PzChoice)evt.getItem();
    // Adding the first item in initGUI fires this before pnlPDV is built, so that first event is
    // skipped.
    if (this.pnlPDV != null) {
      if (choice.getValue().equals("FAKTURA")) {
        this.pnlPDV.setVisible(true);
        this.pnlPDV.setFocusable(true);
        this.trosakBezPdv.setEnabled(true);
        this.icnAzurPdv.setEnabled(true);
        this.labelPDVIznos.setVisible(true);
        this.pdvIznos.setVisible(true);
      } else {
        this.pnlPDV.setVisible(false);
        this.pnlPDV.setFocusable(false);
        this.trosakBezPdv.setEnabled(false);
        this.icnAzurPdv.setEnabled(false);
        this.labelPDVIznos.setVisible(false);
        this.pdvIznos.setVisible(false);
      }
    }
  }

  /**
   * Keeps datValute and the days field consistent, both measured from datDokumenta. Typing days
   * sets datValute to datDokumenta plus those days; editing datValute sets the days to their
   * difference.
   */
  private void keyRel(KeyEvent evt)
  {
    int val = this.valuta.getIntVal();
    Date date1 = this.datDokumenta.getVal();
    if (evt.getSource() == this.valuta)
      this.datValute.setVal(PzDateUtility.add(date1, val));
    else
      this.valuta.setVal(PzDateUtility.subtract(this.datValute.getVal(), this.datDokumenta.getVal()));
  }

  /**
   * Decides whether the dialog opens. Editing always opens it and takes the unit from the
   * document. A new receipt opens only if the user picks a unit of type SR in restoran mode, or S
   * otherwise; cancelling the pick returns false.
   */
  public boolean shouldBeShown() {
    if (this.izmena == true) {
      this.rj = this.kalkulacija.getRadnajedinica();
      return true;
    }

    boolean result = false;
    if (this.parameter.equals("restoran")) {
      this.rj = PzDialogRJ.getRJ(this, new String[] { "SR" });
    }
    else this.rj = PzDialogRJ.getRJ(this, new String[] { "S" });

    if (this.rj != null) {
      result = true;
    }
    return result;
  }

  /**
   * The purchase total starts from trosakBezPdv plus pdvIznos; with 20 and 90 it is 110 before any
   * item. Each line then adds its invoice value (price × quantity) minus the discount, rounded by
   * BDConverter.getIznos. The planned total sums quantity × prodCena per line, e.g. 10 × 60 = 600.
   */
  private void calculateSum(Vector<Artikalkalkulacija> art)
  {
    BigDecimal nabSum = this.trosakBezPdv.getBigDecimal().add(this.pdvIznos.getBigDecimal());
    BigDecimal prodSum = new BigDecimal(0);

    if (art != null) {
      for (Artikalkalkulacija a : art) {
        BigDecimal fakturnaCena = BDConverter.getFakturnaCena(a.getFakturnaCena());
        BigDecimal kolicina = BDConverter.getKolicina(a.getKolicina());
        BigDecimal fakturnaVrednost = fakturnaCena.multiply(kolicina);
        BigDecimal procRabata = BDConverter.getProcRabata100(a.getProcRabata());
        BigDecimal vredRabata = BDConverter.getIznos(fakturnaVrednost.multiply(procRabata));
        BigDecimal nabVred = BDConverter.getIznos(fakturnaVrednost.subtract(vredRabata));
        nabSum = nabSum.add(nabVred);
        prodSum = prodSum.add(BDConverter.getIznos(a.getKolicina() * a.getProdCena().doubleValue()));
      }
    }
    this.nabavna.setVal(nabSum);
    this.prodajna.setVal(prodSum);
  }

  /**
   * Starts at trosakBezPdv and adds each cost's osnovica, bezPrava and oslobodjeno. With 100 and
   * one cost of 40 + 10 + 0, the total is 150. A null list leaves just the field value.
   */
  public void calculateTrosak(Vector<Trosak> vector)
  {
    BigDecimal trSum = this.trosakBezPdv.getBigDecimal();
    if (vector != null)
    {
      for (Trosak t : vector) {
        trSum = trSum.add(t.getOsnovica());
        trSum = trSum.add(t.getBezPrava());
        trSum = trSum.add(t.getOslobodjeno());
      }
    }
    this.troskovi.setVal(trSum);
  }

  /**
   * Returns the shown total, so the value is only as fresh as the last calculateTrosak call.
   */
  public double getTrosak() {
    return this.troskovi.getVal();
  }

  public double getIznos() {
    return this.iznos.getVal();
  }

  /**
   * The shown PDV total, as last set by calculatePDV.
   */
  public double getPDV() {
    return this.pdvIznos.getVal();
  }

  public Short getDomaciKomitent() {
    return this.domaciKomitent;
  }

  public double getKursEvra() {
    return this.kursEvra.getVal();
  }

  public double getNabavna() {
    return this.nabavna.getVal();
  }

  /**
   * Sums only tax lines whose vrsta is PDV; other kinds are skipped. With PDV lines of 18 and 72,
   * pdvIznos becomes 90. The purchase total is then rebuilt, because it includes this amount.
   */
  public void calculatePDV() {
    BigDecimal pdvSum = new BigDecimal(0.0D);
    if (this.kalkulacija.getTaksakalkulacijas() != null) {
      for (Taksakalkulacija pdv : this.kalkulacija.getTaksakalkulacijas()) {
        if (pdv.getVrsta().equals("PDV")) {
          pdvSum = pdvSum.add(pdv.getIznos());
        }
      }
    }
    this.pdvIznos.setVal(pdvSum);
    calculateSum((Vector)this.kalkulacija.getArtikalkalkulacijas());
  }

  /**
   * Lets other dialogs lock or unlock the item table.
   */
  public PzComponentGroup getTableGroup() {
    return this.compGroupTable;
  }

  /**
   * Returns the radio group's code, which can differ from the stored pdv, such as INO or KOSOVO,
   * set by saveDokument.
   */
  public String getPdvChoice()
  {
    return (String)this.pnlPDV.getSelectedValue().getValue();
  }
  public double getRabat() {
    return this.procRabata.getVal();
  }

  /**
   * Fills the computed values on the document in memory and shows the report without a
   * transaction. Called with the purchase total, it records a rounding difference of zero.
   * sumirajTroskove gets no manager, so the cost lines are only flagged in memory.
   */
  private void listanje(BigDecimal iznos)
  {
    if ((this.kalkulacija.getArtikalkalkulacijas() == null) || (this.kalkulacija.getArtikalkalkulacijas().size() == 0)) {
      PzSwingUtility.showInformationMessage(this, "Prijemnica ne sadrži stavke.");

      return;
    }
    this.kalkulacija.setIznos(iznos);
    this.kalkulacija.setProdVrednost(this.prodajna.getBigDecimal());
    this.kalkulacija.setRazlUCeni(PzProizvodnjaUtil.getRazlikaUCeni(this.kalkulacija));
    this.kalkulacija.setZaokruzenje(iznos.subtract(this.nabavna.getBigDecimal()));
    this.kalkulacija.setTrosakBezPdv(this.trosakBezPdv.getBigDecimal());

    sumirajTroskove(this.kalkulacija, null);

    PzReportManager.createAndShowReport(this, this.kalkulacija);
  }

  /**
   * Archives in one transaction. Steps in order: store the amounts, sum and merge the costs,
   * recompute the item prices, derive the price difference and purchase value, archive the costs,
   * optionally create a price levelling (nivelacija), update stock, archive the document. After
   * commit it prints, removes the row from the caller's table and closes. Any failure rolls back.
   */
  public void arhiviraj(boolean value, BigDecimal iznos) {
    if ((this.kalkulacija.getArtikalkalkulacijas() == null) || (this.kalkulacija.getArtikalkalkulacijas().size() == 0)) {
      PzSwingUtility.showErrorMessage(this, "Ne postoji mogućnost za arhiviranje prijemnice jer nije unet ni jedan artikal.");

      return;
    }
    EntityManager em = PzEntityManager.getEm();
    try {
      em.getTransaction().begin();
      this.kalkulacija.setIznos(iznos);
      this.kalkulacija.setArhiviran(Short.valueOf((short)1));
      this.kalkulacija.setProdVrednost(this.prodajna.getBigDecimal());
      // The rounding difference is the final amount minus the purchase total, e.g. 1000.00 −
      // 999.97 = 0.03.
      this.kalkulacija.setZaokruzenje(iznos.subtract(this.nabavna.getBigDecimal()));

      sumirajTroskove(this.kalkulacija, em);
      // Item purchase prices must be recomputed before azurirajStanje, which writes them into
      // stock.
      preraspodeliTroskove(iznos, em);

      this.kalkulacija.setRazlUCeni(PzProizvodnjaUtil.getRazlikaUCeni(this.kalkulacija));
      this.kalkulacija.setNabavnaVrednost(PzProizvodnjaUtil.getNabavnaVrednost(this.kalkulacija));
      // Delivery-note receipts get kepu set to 1 on their Dokument.
      if (((PzChoice)this.tipDokumenta.getSelectedItem()).getValue().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA)) {
        this.kalkulacija.getDokument().setKepu(Short.valueOf((short)1));
      }

      if ((this.kalkulacija.getTrosaks() != null) && (this.kalkulacija.getTrosaks().size() > 0)) {
        for (Trosak tr : this.kalkulacija.getTrosaks()) {
          tr.setKurs(this.kalkulacija.getKurs());
          PzDokumentManager.getInstance().arhivirajDokument(tr, false, null);
        }
      }

      Nivelacija nivelacija = null;
      // value true also builds a price levelling document, archived in the same transaction and
      // printed after the receipt.
      if (value == true) {
        nivelacija = PzEntityUtil.createNivelacija(this.kalkulacija, true, true, em);
      }
      azurirajStanje(this.kalkulacija, em);

      PzDokumentManager.getInstance().arhivirajDokument(this.kalkulacija, true, null, em);
      if (nivelacija != null) {
        PzDokumentManager.getInstance().arhivirajDokument(nivelacija, true, null, em);
      }
      em.getTransaction().commit();
      PzReportManager.createAndShowReport(this, this.kalkulacija);
      if (nivelacija != null)
        PzReportManager.createAndShowReport(this, nivelacija);
      this.tableKalk.removeSelectedEntity(false, false);
      dispose();
    } catch (Exception e) {
      // The rollback is attempted only while the transaction is still active. The manager is
      // closed in every case by the finally block.
      if (em.getTransaction().isActive()) {
        em.getTransaction().rollback();
      }
      PzMysqlExceptionHandler.handle(this, e);
    } finally {
      em.close();
    }
  }

  /**
   * Each line gets a new purchase price and dependent-cost amount from its own calculate methods,
   * which work on the totals already set on the document.
   */
  private void preraspodeliTroskove(BigDecimal iznos, EntityManager em)
  {
    for (Artikalkalkulacija ak : this.kalkulacija.getArtikalkalkulacijas()) {
      ak.setNabCena(ak.calculateNabCena().doubleValue());
      ak.setZavTroskovi(ak.calculateZavTrosak().doubleValue());
    }
  }

  /**
   * Applies each line to the stock row keyed by product, branch (ogranak) and work unit. A missing
   * row is created with the receipt's quantity and price. A row with zero or negative quantity
   * gets the quantity added and its average reset to the incoming price. Otherwise a weighted
   * average is used, e.g. 10 at 100 plus 5 at 130 gives (1000 + 650) / 15 = 110, with quantity 15.
   */
  private void azurirajStanje(Kalkulacija kalkulacija, EntityManager em)
  {
    Stanje s = null;
    for (Artikalkalkulacija ak : kalkulacija.getArtikalkalkulacijas()) {
      StanjePK spk = new StanjePK(ak.getId().getSfrProizvod(), kalkulacija
        .getRadnajedinica().getId().getOznOgranak(), kalkulacija
        .getRadnajedinica().getId().getOznRj());
      s = em.find(Stanje.class, spk);
      if (s == null) {
        s = new Stanje();
        s.setId(spk);
        s.setArtikal(ak.getArtikal());
        s.setRadnajedinica(kalkulacija.getRadnajedinica());
        s.setKolicina(ak.getKolicina());
        s.setProsNabCena(BDConverter.getPrnc(ak.getNabCena()));
        s.setZadNabCena(ak.getNabCena());
      } else if (s.getKolicina() <= 0.0D) {
        s.setKolicina(s.getKolicina() + ak.getKolicina());
        s.setZadNabCena(ak.getNabCena());
        s.setProsNabCena(BDConverter.getPrnc(ak.getNabCena()));
      } else {
        // The last price is set first because the average formula below reads it back as the
        // incoming price.
        s.setZadNabCena(ak.getNabCena());
        s.setProsNabCena(BDConverter.getPrnc((s.getKolicina() * s
          .getProsNabCena().doubleValue() + ak.getKolicina() * s
          .getZadNabCena()) / (s.getKolicina() + ak.getKolicina())));
        s.setKolicina(s.getKolicina() + ak.getKolicina());
      }
      s.setProdCena(ak.getProdCena().doubleValue());
      s.setDatZadUlaza(kalkulacija.getDatFakture());
      // Cumulative inflow grows on every path, including for new rows.
      s.setKumUlaza(s.getKumUlaza() + ak.getKolicina());
      // The line keeps the resulting average, so the stored receipt shows the same value as stock.
      ak.setProsNabCena(s.getProsNabCena());

      em.merge(s);
    }
  }

  /**
   * Takes each line's quantity out of both the quantity and the allocated quantity of the
   * rjPrenosnica stock. It stops with a message at the first product without a stock row; rows
   * merged before that stay in the manager.
   */
  private void azurirajStanjeKonsignacije(Kalkulacija kalkulacija, EntityManager em)
  {
    Stanje s = null;
    for (Artikalkalkulacija ak : kalkulacija.getArtikalkalkulacijas()) {
      StanjePK spk = new StanjePK(ak.getId().getSfrProizvod(), this.rjPrenosnica
        .getId().getOznOgranak(), this.rjPrenosnica
        .getId().getOznRj());
      s = em.find(Stanje.class, spk);
      if (s == null) {
        PzSwingUtility.showErrorMessage(this, "Artikal nije pronadjen u tabeli Stanje!");
        return;
      }

      s.setKolicina(s.getKolicina() - ak.getKolicina());
      s.setAlocKolicina(s.getAlocKolicina() - ak.getKolicina());

      em.merge(s);
    }
  }

  /**
   * Splits costs into internal, external and customs totals, each line counting osnovica +
   * bezPrava + oslobodjeno. Lines of other subtypes are not counted but are still flagged
   * archived. The cost list must not be null.
   */
  private void sumirajTroskove(Kalkulacija kalkulacija, EntityManager em) {
    BigDecimal interni = new BigDecimal(0.0D);
    BigDecimal eksterni = new BigDecimal(0.0D);
    BigDecimal carina = new BigDecimal(0.0D);
    for (Trosak t : kalkulacija.getTrosaks()) {
      if (t.getPodTip().equals(Trosak.TIP_INTERNI)) {
        interni = interni.add(t.getOsnovica().add(t.getBezPrava().add(t.getOslobodjeno())));
      }
      else if (t.getPodTip().equals(Trosak.TIP_EKSTERNI)) {
        eksterni = eksterni.add(t.getOsnovica().add(t.getBezPrava().add(t.getOslobodjeno())));
      }
      else if (t.getPodTip().equals(Trosak.TIP_CARINA)) {
        carina = carina.add(t.getOsnovica().add(t.getBezPrava().add(t.getOslobodjeno())));
      }
      t.setArhiviran(Short.valueOf((short)1));
      // Changes are merged only when a manager is given; listanje passes null.
      if (em != null) em.merge(t);
    }
    kalkulacija.setTroskoviCarina(carina);
    kalkulacija.setTroskoviInterni(interni);
    kalkulacija.setTroskoviEksterni(eksterni);
  }

  /**
   * Sums the amounts of tax lines with vrsta PDV in the given list.
   */
  private BigDecimal sumirajTaksaTrosak(List<Taksakalkulacija> takse) {
    BigDecimal sum = new BigDecimal(0);
    for (Taksakalkulacija t : takse) {
      if (t.getVrsta().equals("PDV")) {
        sum = sum.add(t.getIznos());
      }
    }
    return sum;
  }

  /**
   * Fills the item table from an archived, non-cancelled konsignacija transfer. The transfer must
   * carry the same number as brDokumenta in a unit of type T or ET that the user picks. Nothing
   * happens if the pick is cancelled or no single matching document exists.
   */
  private void nadjiPrenosnicu()
  {
    this.rjPrenosnica = PzDialogRJ.getRJ(this, new String[] { "T", "ET" });
    if (this.rjPrenosnica == null) {
      return;
    }
    String upit = null;

    Faktura prenosnica = null;
    upit = "SELECT f FROM Faktura f WHERE f.oznDokumenta= :oznDok AND f.radnajedinica.id= :rjId AND f.tip= :tipDok AND f.arhiviran=1 AND f.storno=0";

    EntityManager em = PzEntityManager.getEm();
    Query q = em.createQuery(upit).setParameter("oznDok", this.brDokumenta.getVal()).setParameter("rjId", this.rjPrenosnica.getId()).setParameter("tipDok", TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE);
    try
    {
      // getSingleResult throws both when nothing matches and when several do; both cases end in
      // the same message.
      prenosnica = (Faktura)q.getSingleResult();
    } catch (Exception e) {
      PzSwingUtility.showErrorMessage(this, "Ne postoji prenosnica sa ovom oznakom u radnoj jedinici " + this.rjPrenosnica.getPunNaziv());

      return;
    }

    for (int i = 0; i < prenosnica.getArtikalfakturas().size(); i++) {
      this.artdok = new Artikalkalkulacija();
      Stanje s = null;
      s = em.find(Stanje.class, new StanjePK(prenosnica.getArtikalfakturas().get(i).getArtikal().getSfrProizvod(), this.rj));

      // The planned price comes from the receiving unit's stock when a row exists, otherwise from
      // the transfer price. Double.toString keeps the decimal form, so 0.1 stays 0.1 in the
      // BigDecimal.
      if (s != null)
        this.artdok.setProdCena(new BigDecimal(Double.toString(s.getProdCena())));
      else {
        this.artdok.setProdCena(new BigDecimal(Double.toString(prenosnica.getArtikalfakturas().get(i).getCena())));
      }
      this.artdok.init(prenosnica.getArtikalfakturas().get(i).getArtikal(), this.kalkulacija);
      this.artdok.setKolicina(prenosnica.getArtikalfakturas().get(i).getKolicina());
      this.artdok.setFakturnaCena(prenosnica.getArtikalfakturas().get(i).getCena());
      this.artdok.setNaziv(prenosnica.getArtikalfakturas().get(i).getNaziv());
      this.artdok.setProcRabata(prenosnica.getArtikalfakturas().get(i).getProcRabata());
      // Net purchase price is the invoice price minus the discount percent, rounded: 200 at 10 %
      // gives 180.
      this.artdok.setNabCena(PzMathUtility.round(this.artdok.getFakturnaCena() * (1.0D - this.artdok.getProcRabata() / 100.0D)));
      this.table.insert(this.artdok, true);
    }
  }

  /**
   * Verifier for foreign or other non-domestic suppliers. It loads the DEF_VALUTA rate for the
   * turnover date and writes its middle rate into kursEvra. A missing rate blocks focus with a
   * message; a domestic supplier (flag 1) passes without a lookup.
   */
  private InputVerifier getInputVerifier()
  {
    return new InputVerifier()
    {
      public boolean verify(JComponent input) {
        if (PzDialogIzradaPrijemnice.this.komitent.getDomaciKomitent() != 1)
        {
          EntityManager em = PzEntityManagerFactory.getInstance().createEm();
          PzDialogIzradaPrijemnice.this.kurs = em.find(Kurs.class, new KursPK(PzParameter.getParameterValue("DEF_VALUTA", "EUR", em), PzDialogIzradaPrijemnice.this.datDPO.getVal()));

          em.close();
          if (PzDialogIzradaPrijemnice.this.kurs == null)
          {
            PzSwingUtility.showErrorMessage(PzDialogIzradaPrijemnice.this, "Na datum prometa ne postoji kurs valute! Preuzmite kurs za valutu - " + PzDialogIzradaPrijemnice.this.stranaValuta + " na datum prometa kroz opciju: Šifarnici->Kursna lista");

            return false;
          }
          PzDialogIzradaPrijemnice.this.kursEvra.setVal(PzDialogIzradaPrijemnice.this.kurs.getSrednji());
        }
        return true;
      }
    };
  }
}
