/*
 * Dialog that adds one line to a price-change document (Nivelacija) for a chosen article in the
 * document's work unit. The caller passes the document and the target table through the session.
 * Choosing an article in the code field calls setEntity, which loads that article's stock row
 * (Stanje) and shows its quantity and current sale price. Leaving the margin field fills in the
 * new price, and the confirm button, given the "insert" command by onInsert, runs actionPerformed.
 * There the new price is written to the stock row, and a line item is created only when a stock
 * row already exists with a nonzero quantity or the unit is of type EV; that line is saved with
 * the document and added to the table in one transaction.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije.IzmCena;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTableEntity;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Form state filled by setEntity is read by actionPerformed, so an article has to be chosen in the
 * code field before confirming.
 */
public class Dodaj extends PzDialogInsert {
  private static final long serialVersionUID = 1L;
  private PzPanel pzPanel1;
  private PzTextField pzSifraArtikla;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private PzPanel mainPanel;
  private PzTextField jTextFieldArtikal;
  private JPanel pnlButton;
  private PzPanel pnlLabel;
  private PzButton btnIzmeni;
  private PzDoubleField dblNovaCena;
  private PzDoubleField dblMarza;
  private PzDoubleField dblStaraCena;
  private PzDoubleField dblKolicina;
  private JLabel jLabel1;
  /**
   * Article picked in the code field. setEntity sets it at the same moment as sa, which holds the
   * same object.
   */
  private Stanjeartikal entArtikal;
  private Artikalnivelacija an;
  private PzFieldIndikator indpzSifraArtikla;
  /**
   * Price-change document the line is added to, read from the session key "nivelacija". Its work
   * unit decides which stock row is read and whether quantity and old price can be edited.
   */
  private Nivelacija n;
  private Radnajedinica rj;
  /**
   * Table showing the document's lines. New lines go into it inside the same transaction that
   * saves them.
   */
  private PzScrollableTableEntity table;
  /**
   * Same entity as entArtikal. Its code, name, description and unit of measure are copied into the
   * new line item.
   */
  private Stanjeartikal sa;
  /**
   * Stock row of the chosen article in the document's work unit, or null when none exists. Its
   * presence decides which branch actionPerformed takes.
   */
  private Stanje s;

  /**
  * Auto-generated main method to display this JDialog
  */
  public static void main(String[] args) {
    // Builds and shows the dialog on the Swing event thread, with a new frame as owner.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JFrame frame = new JFrame();
        frame.setResizable(true);
        Dodaj inst = new Dodaj(frame);
        inst.setVisible(true);
      }
    });
  }

  public Dodaj(JFrame frame) {
    super(frame);
    initGUI();
  }

  public Dodaj(PzDialog dialog) {
    super(dialog);
    // The session must carry the document under "nivelacija" and the target table under "table";
    // both are cast without checks.
    n = (Nivelacija) getSession().getParameter("nivelacija");
    table = (PzScrollableTableEntity) getSession().getParameter("table");
    // Limits article lookup and its checker to the document's own work unit, replacing the unit
    // taken from the "rj" session key in initGUI.
    pzSifraArtikla.setParamToPass(n.getRadnajedinica());
    pzSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(pzSifraArtikla, n.getRadnajedinica()));
    // For units whose type is not EV, quantity and old price only show the stock row's values and
    // cannot be edited.
    if (!n.getRadnajedinica().getTip().equals("EV")) {
      dblKolicina.setEnabled(false);
      dblStaraCena.setEnabled(false);
    }
  }

  public static Object getGUIBuilderInstance() {
    return new Dodaj(Boolean.FALSE);
  }

  /**
   * Builds no components, so every field stays null in an instance made this way.
   */
  public Dodaj(Boolean initGUI) {
  }

  protected void initGUI() {
    try {
      // Work unit from the session key "rj", given to the article field as its default parameter.
      rj = (Radnajedinica) getSession().getParameter("rj");
      BorderLayout thisLayout = new BorderLayout();
      getContentPane().setLayout(thisLayout);
      setTitle("Izmena Cena");
      {
        mainPanel = new PzPanel();
        mainPanel.setPaintGradient(true);
        GridBagLayout mainPanelLayout = new GridBagLayout();
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // Main panel rows: article selection at row 0, price fields at row 1, buttons at row 2.
        mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.1};
        mainPanelLayout.rowHeights = new int[] {72, 36, 7, 7};
        mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
        mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
        mainPanel.setLayout(mainPanelLayout);
        {
          pnlButton = new PzPanel();
          mainPanel.add(pnlButton, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.SOUTH,
                                                          GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
          GridBagLayout pnlButtonLayout = new GridBagLayout();
          pnlButtonLayout.rowWeights = new double[] {0.1, 0.1};
          pnlButtonLayout.rowHeights = new int[] {7, 7};
          pnlButtonLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
          pnlButtonLayout.columnWidths = new int[] {7, 7, 7};
          pnlButton.setOpaque(false);
          {
            btnIzmeni = new PzButton();
            pnlButton.add(btnIzmeni, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            btnIzmeni.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
            btnIzmeni.setText("Potvrdi");
            btnIzmeni.setPreferredSize(new java.awt.Dimension(133, 31));
            // The dialog handles the click itself. The action command that actionPerformed checks
            // is set in onInsert.
            btnIzmeni.addActionListener(this);
          }
        }
        {
          pzPanel1 = new PzPanel();
          
          mainPanel.add(pzPanel1, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
          GridBagLayout pzPanel1Layout = new GridBagLayout();
          pzPanel1.setLayout(pzPanel1Layout);
          pzPanel1.setBorder(BorderFactory.createTitledBorder("Izmena cena"));
          pzPanel1.setBounds(12, 57, 262, 175);
          pzPanel1.setPreferredSize(new java.awt.Dimension(439, 201));
          pzPanel1Layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
          pzPanel1Layout.rowHeights = new int[] {25, 25, 25, 25, 21};
          pzPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
          pzPanel1Layout.columnWidths = new int[] {165, 15, 104, 7};
          pzPanel1.setOpaque(false);
          {
            jLabel2 = new JLabel();
            pzPanel1.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.VERTICAL, new Insets(0, 0, 2, 0), 0, 0));
            jLabel2.setText("Količina:");
            jLabel2.setBounds(19, 31, 94, 21);
          }
          {
            jLabel3 = new JLabel();
            pzPanel1.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.VERTICAL, new Insets(0, 0, 2, 0), 0, 0));
            jLabel3.setText("Stara cena:");
            jLabel3.setBounds(19, 64, 94, 21);
          }
          {
            dblKolicina = new PzDoubleField();
            dblKolicina.setDecimalFormat(PzFormatFactory.getKolicinaFormat());
            pzPanel1.add(dblKolicina, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
            dblKolicina.setBounds(112, 31, 132, 21);
          }
          {
            dblStaraCena = new PzDoubleField();            
            pzPanel1.add(dblStaraCena, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
            dblStaraCena.setBounds(111, 64, 132, 21);
          }
          {
            jLabel4 = new JLabel();
            pzPanel1.add(jLabel4, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.VERTICAL, new Insets(0, 0, 2, 0), 0, 0));
            jLabel4.setText("Marža:");
            jLabel4.setBounds(17, 97, 94, 21);
          }
          {
            jLabel5 = new JLabel();
            pzPanel1.add(jLabel5, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.VERTICAL, new Insets(0, 0, 2, 0), 0, 0));
            jLabel5.setText("Nova cena:");
            jLabel5.setBounds(17, 130, 94, 21);
          }
          {
            dblMarza = new PzDoubleField();
            dblMarza.setDecimalFormat(PzFormatFactory.getProcMarzeFormat());
            pzPanel1.add(dblMarza, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
            dblMarza.setBounds(111, 97, 132, 21);
            // leaving the margin field recalculates the new price from the old one
            dblMarza.setInputVerifier(new InputVerifier() {

              @Override
              public boolean verify(JComponent input) {
                // New price is the old price raised by the margin percent. For example, an old
                // price of 200 and a margin of 25 give 200 + 200*25/100 = 250. The verifier always
                // returns true, so focus is never held here, and the new price can still be
                // overwritten by hand.
                double cenaM = dblStaraCena.getVal() + dblStaraCena.getVal() * dblMarza.getVal() / 100;
                dblNovaCena.setVal(cenaM);
                return true;
              }
            });
          }
          {
              dblNovaCena = new PzDoubleField();
          
              pzPanel1.add(dblNovaCena, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                  GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
              dblNovaCena.setBounds(111, 130, 132, 21);
          }
          
        }
        {
          pnlLabel = new PzPanel();
          mainPanel.add(pnlLabel, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                         GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
          GridBagLayout pnlLabelLayout = new GridBagLayout();
          pnlLabel.setBounds(12, 8, 256, 43);
          pnlLabelLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
          pnlLabelLayout.rowHeights = new int[] {9, 25, 7};
          pnlLabelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
          pnlLabelLayout.columnWidths = new int[] {77, 4, 86, 19, 219, 7};
          pnlLabel.setLayout(pnlLabelLayout);
          pnlLabel.setOpaque(false);
          {
            jLabel1 = new JLabel();
            pnlLabel.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                         GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
            jLabel1.setText("Šifra artikla:");
          }
          {
            pzSifraArtikla = new PzTextField();
            pnlLabel.add(pzSifraArtikla, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            // Read-only field at column 4 that shows the chosen article's name.
            pnlLabel.add(getJTextField1(), new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                                                  GridBagConstraints.BOTH, new Insets(0, 0, 0, 2), 0, 0));
            pzSifraArtikla.setBounds(98, 12, 132, 21);
            pzSifraArtikla.addActionListener(this);
            // Turns the code field into a lookup of Stanjeartikal entities through
            // PzArtikliBrowser. setEntity treats a call with this field as its component as an
            // article selection.
            pzSifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
            pzSifraArtikla.setParamToPass(rj);
          }
          {
            indpzSifraArtikla = new PzFieldIndikator();
            pnlLabel.add(indpzSifraArtikla, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                   GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
            pzSifraArtikla.setStateIndikator(indpzSifraArtikla);
          }
        }
        
        
      }
      // pack lays out the components first. The fixed 490x317 size then overrides that result, and
      // resizing is turned off.
      pack();
      setSize(490, 317);
      setResizable(false);
    } catch (Exception e) {
      // Any failure while reading the session or building the form is reported through the handler
      // instead of being thrown on.
      PzMysqlExceptionHandler.handle(this, e);
    }
  }
  
  public void actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    // Only the "insert" command, set on the confirm button by onInsert, does any work. Other
    // commands reaching this listener are ignored.
    if (actionCommand.equals("insert")) {
      // BigDecimal compareTo ignores scale, so 100.0 and 100.00 count as equal and the line is
      // refused.
      if (dblNovaCena.getBigDecimal().compareTo(dblStaraCena.getBigDecimal()) == 0) {
        PzSwingUtility.showErrorMessage(this, "Ne možete dodati stavku zato što su stara i nova cena iste!");
        return;
      }
      EntityManager em = PzEntityManager.getEm();
      // One transaction covers the stock price update, saving the document header and inserting
      // the line. The finally block closes the manager on every exit path.
      em.getTransaction().begin();
      try {
        // An existing stock row is loaded into this manager and given the new price, which is
        // committed together with the line below.
        if (s != null) {
            Stanje temp = em.find(Stanje.class, s.getId());
            temp.setProdCena(dblNovaCena.getVal());
            // Zero quantity in a non-EV unit leaves nothing to re-price. The price is saved
            // through PzEntityManager.update and the dialog closes. The PzInfoException then jumps
            // to the catch block, which rolls back this transaction and shows the message.
            if (temp.getKolicina() == 0 && !n.getRadnajedinica().getTip().equals("EV")) {
              PzEntityManager.update(temp);
              dispose();
              throw new PzInfoException("Ne postoje uslovi za izradu nivelacije ali je cena promenjena!");
            }
        } else {
            // With no stock row, a new one is inserted holding just the new price. The dialog then
            // ends the same way with the info message, so no line is added.
            Stanje temp = new Stanje();
            temp.setId(new StanjePK(entArtikal.getId().getSfrProizvod(), n.getRadnajedinica()));
            temp.setProdCena(dblNovaCena.getVal());
            PzEntityManager.insert(temp);
            dispose();
            throw new PzInfoException("Ne postoje uslovi za izradu nivelacije ali je cena promenjena!");
        }

        // A document whose idDok is 0 has not been saved yet. Its header is saved first and
        // flushed so the line below can refer to it.
        if (n.getIdDok() == 0) {
          PzDokumentManager.getInstance().snimiDokument(n, false, null, em);
          em.flush();
        }
        Integer rBroj = (Integer) em.createQuery("SELECT MAX(an.id.rBroj) FROM Artikalnivelacija an WHERE an.id.idDok=" + n.getId()).getSingleResult();
        if (rBroj == null) {
          rBroj = 0;
        }
        an = new Artikalnivelacija();
        // The line key combines the document id, the article code and the line number.
        an.setId(n.getIdDok(), sa.getId().getSfrProizvod(), rBroj + 1);
        an.setNaziv(sa.getNaziv());
        an.setBliziOpis(sa.getBliziOpis());
        an.setJm(sa.getJedMere());
        an.setNivelacija(n);
        an.setKolicina(dblKolicina.getVal());
        an.setCenaStara(dblStaraCena.getVal());
        an.setCenaNova(dblNovaCena.getVal());
        an.getId().setrBroj(rBroj + 1);
        
        // Every tax group linked to the article through its artikals relation is attached to the
        // line.
        List<Tarifnagrupa> list = em.createQuery("SELECT t FROM Tarifnagrupa t JOIN t.artikals a WHERE a.sfrProizvod = :sfrProizvod")
            .setParameter("sfrProizvod", an.getId().getSfrProizvod()).getResultList();
        for(Tarifnagrupa tgr:list) {
          an.addTaksa(tgr);
        }
          
        
        // The row goes into the table inside the transaction. table.commitInsert runs only after
        // commit succeeds, so a failed commit skips it and goes to the rollback path.
        table.insert(an, em);
        em.getTransaction().commit();
        table.commitInsert();
        dispose();


         
      } catch (Exception e1) {
        // The transaction is no longer active if commit itself failed, so rollback is called only
        // while it is still active.
        if (em.getTransaction().isActive()) {
          em.getTransaction().rollback();
        }
        PzMysqlExceptionHandler.handle(this, e1);
      } finally {
        em.close();
      }
    }
  }

  /**
   * Creates the read-only article name field once and then reuses it. It cannot take focus, so
   * tabbing skips it.
   */
  private JTextField getJTextField1() {
    if (jTextFieldArtikal == null) {
      jTextFieldArtikal = new PzTextField();
      jTextFieldArtikal.setEditable(false);
      jTextFieldArtikal.setFocusable(false);
    }
    return jTextFieldArtikal;
  }


  @Override
  protected void onInsert() {
    // Gives the confirm button the command that actionPerformed acts on.
    btnIzmeni.setActionCommand("insert");
    
    
  }

  /**
   * Editing existing lines is not handled by this dialog. The update and header overrides do
   * nothing.
   */
  @Override
  protected void onUpdate() {
  }

  @Override
  public void setEntity(PzEntity entity, Component component) {
    
    // A null entity changes nothing on the form.
    if (entity == null) {
      return;
    }
    try {
      // Only selections made from the article code field are handled.
      if (component == pzSifraArtikla) {
        pzSifraArtikla.setVal(((Stanjeartikal)entity).getId().getSfrProizvod());
        entArtikal = (Stanjeartikal)entity;
        // Looks up the stock row by article code and the document's work unit. When none exists,
        // quantity and old price are shown as 0.
        s = PzEntityManager.find(Stanje.class, new StanjePK(pzSifraArtikla.getVal(), n.getRadnajedinica()));
          jTextFieldArtikal.setVal(entArtikal.getNaziv());
          dblKolicina.setVal((s != null)? s.getKolicina() : 0 );
          dblStaraCena.setVal((s != null)? s.getProdCena(): 0);
          
          sa = (Stanjeartikal)entity;
          // Moves focus past the code field once the article's data is filled in.
          pzSifraArtikla.transferFocus();
      }
    } catch (Exception e) {
      
      // Lookup failures are reported through the handler rather than thrown to the caller.
      PzMysqlExceptionHandler.handle(this, e);
    }


  }

  @Override
  protected void setHeaderOnInsert() {
  }

  @Override
  protected void setHeaderOnUpdate() {
  }

}
