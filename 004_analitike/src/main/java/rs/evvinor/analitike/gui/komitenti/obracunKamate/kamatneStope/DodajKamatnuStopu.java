/*
 * Dialog that inserts or edits one interest-rate row: year, month, first and last day of a range,
 * and a rate. On OK the fields are checked for emptiness and copied into a new Kamatnastopa whose
 * key holds year, month and the day range. That entity is then updated at the selected row in edit
 * mode or inserted into the table; the dialog closes only on success. In edit mode onUpdate loads
 * the selected entity and disables the key fields, so only the rate can change. The day range is
 * filled from year and month by the date button or when the year field loses focus.
 */
package rs.evvinor.analitike.gui.komitenti.obracunKamate.kamatneStope;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.artikli.IzborArtikla;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Kamatnastopa;
import rs.evvinor.db.entity.KamatnastopaPK;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzMonthVerifier;
import rs.evvinor.swing.event.PzYearVerifier;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.util.PzDateUtility;

public class DodajKamatnuStopu extends PzDialogInsert{
    

    private static final long serialVersionUID = 1L;
    private PzButton btnOK;
    private PzPanelHeader header;
    private PzNumericOnlyTextField pztxtMesec;
    private PzPanel pzPanel;
    /**
     * Article stored by setEntity and returned by getArtikalInstance; onBtnOkPressed uses a local
     * of the same name instead.
     */
    private Artikal a;
    private PzPanel jPanel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private PzButton btnpopuniDatum;
    private PzNumericOnlyTextField txtKrajnjiDan;
    private PzNumericOnlyTextField txtPocetniDan;
    private JLabel lblDan;
    private PzDoubleField pzDoubleStopa;
    private PzNumericOnlyTextField pztxtGodina;
    private JLabel lblNaziv;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private PzYearVerifier yearVerifier;
    private InputVerifier pzMonthVerifier;
    /**
     * Table passed to the two edit-capable constructors; it stays null for the others.
     */
    private PzTable tabl = null;
    
 
    
    /**
     * Shows the dialog on the Swing event thread with a bare JFrame parent, using the constructor
     * that builds the GUI itself.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                
                
                JFrame frame=new JFrame();
                
                DodajKamatnuStopu inst = new DodajKamatnuStopu(frame);
                
                inst.setVisible(true);
            }
        });
    }

    
    @Override
    public void actionPerformed(ActionEvent e) {
        
        // Dispatch is by source identity; events from any other source are ignored.
        if(e.getSource().equals(btnOK)){
            onBtnOkPressed();
        }
        else if(e.getSource().equals(btnpopuniDatum)){
            onPopuniDatumPressed();
        }
      
        
    }

    /**
     * Metoda se poziva kada se klikne na dugme btnpopuniDatum
     * ili kada polje za godinu izgubi fokus.
     */
    private void onPopuniDatumPressed() {
        //proveravamo dal su popunjene komponente
        if(pztxtGodina.getText().equals("") || pztxtMesec.getText().equals("")){
            // A confirm dialog with DEFAULT_OPTION serves here as a plain notice, and the day
            // fields are left unchanged.
            JOptionPane.showConfirmDialog(this, "Godina ili mesec nisu uneti.", "greska", JOptionPane.DEFAULT_OPTION);
            return;
        }
        
        // GregorianCalendar months are zero-based, so month 4 becomes 3; getActualMaximum(DATE)
        // then gives 30, and the fields become 1 and 30.
        GregorianCalendar cal = new GregorianCalendar(pztxtGodina.getIntVal(),pztxtMesec.getIntVal()-1,1);
        
        txtKrajnjiDan.setText(String.valueOf(cal.getActualMaximum(Calendar.DATE)));
        txtPocetniDan.setText("1");

    }
    
    /**
     * This is the only constructor that calls initGUI directly.
     */
    public DodajKamatnuStopu(JFrame frame) {
        super(frame);
        
        initGUI();
    }
    
    
    /**
     * Passes izmena, table and data to PzDialogInsert and keeps the table in tabl; initGUI is not
     * called here.
     */
    public DodajKamatnuStopu(PzDialog dialog,boolean izmena,Object table,Object data) {
        
        super(dialog,izmena,(PzTable)table,data);
        
       
        
        tabl = (PzTable)table;
        
      
        
        
        

    }
    
    public DodajKamatnuStopu(JFrame frmKamatneStope, boolean izmena, Object table, Object data) {
        super(frmKamatneStope,izmena,(PzTable)table,data);
        
        
        tabl = (PzTable)table;
 
      
    
        
      
    }

    
    /**
     * Builds an absolute-positioned outer panel holding the header, a GridBag panel with the
     * fields, and the two buttons. Any exception is printed rather than rethrown, so a failure
     * leaves the dialog partly built.
     */
    protected void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setPreferredSize(new Dimension(326, 354));
           
            pzPanel = new PzPanel();
            pzPanel.setPaintGradient(true);
            getContentPane().add(pzPanel, BorderLayout.CENTER);
            pzPanel.setLayout(null);
            pzPanel.setSize(322, 291);
            {
                header = new PzPanelHeader();
                pzPanel.add(header);
                header.setBounds(0, 0, 312, 70);
                
                header.setIcon(getHeaderIcon());
                header.setTitle(getHeaderTitle());
               
            }
            {
                jPanel1 = new PzPanel();
                GridBagLayout jPanel1Layout = new GridBagLayout();
                pzPanel.add(jPanel1);
                jPanel1.setBounds(5, 67, 297, 190);
                jPanel1.setBorder(BorderFactory.createTitledBorder("Kamatna Stopa"));
                // Seven rows and seven columns; only the last four rows and the last column carry
                // weight, so spare space collects there.
                jPanel1Layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1, 0.1, 0.1, 0.1};
                jPanel1Layout.rowHeights = new int[] {28, -1, -1, 7, 20, 20, 20};
                jPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                jPanel1Layout.columnWidths = new int[] {7, 44, 70, 26, 105, 28, 20};
                jPanel1.setLayout(jPanel1Layout);

              
                pzMonthVerifier = new PzMonthVerifier();
                
                {
                    
                    // The month field is created directly, while the other fields come from lazy
                    // getters that create them on first call.
                    pztxtMesec = new PzNumericOnlyTextField();
                    
                    // Starting-day field in column 4, row 4, beside the day label placed in
                    // columns 1 and 2 of the same row.
                    jPanel1.add(getTxtDan(), new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    jPanel1.add(getLblDan(), new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                    jPanel1.add(pztxtMesec, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    pztxtMesec.setHorizontalAlignment(SwingConstants.RIGHT);
                    pztxtMesec.setMaxLength(2);
                    pztxtMesec.setInputVerifier(pzMonthVerifier);
                    
                    {
                        jLabel1 = new JLabel();
                        jPanel1.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel1.setText("Mesec");
                    }
                    {
                        jLabel2 = new JLabel();
                        jPanel1.add(jLabel2, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel2.setText("Godina");
                    }
                    {
                        lblNaziv = new JLabel();
                        jPanel1.add(lblNaziv, new GridBagConstraints(3, 3, 2, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    jPanel1.add(getJLabel3(), new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    jPanel1.add(getPztxtGodina(), new GridBagConstraints(3, 3, 2, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    jPanel1.add(getPzDoubleStopa(), new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    jPanel1.add(getJLabel4(), new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                    jPanel1.add(getPzNumericOnlyTextField1(), new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                }
            }
            {
                lblNaziv.setBounds(134, 127, 135, 14);
                lblNaziv.setFont(new Font("Tahoma", Font.BOLD, 12));
            }
            {
                btnOK = new PzButton();
                pzPanel.add(btnOK);
                pzPanel.add(getBtnpopuniDatum());
                btnOK.setText("OK");
                btnOK.setBounds(244, 272, 58, 24);
                btnOK.addActionListener(this);
                btnOK.setActionCommand("OK");
            }

            // The explicit setSize after pack fixes the dialog at 326 by 354 regardless of the
            // packed size.
            pack();
                
            setSize(326, 354);
            
            // The application framework injects resources by component name, which is how named
            // components without text here, such as lblDan, jLabel4 and btnpopuniDatum, can get
            // their properties.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
       
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    
    /**
     * Returns an IzborArtikla built with Boolean.FALSE, not an instance of this dialog.
     */
    public static Object getGUIBuilderInstance(){
        
        return new IzborArtikla(Boolean.FALSE);
   
        
    }
    
    /**
     * Builds no components, so every field reference stays null for an instance made this way.
     */
    public DodajKamatnuStopu(Boolean initGUI){
        
     
    }

    
    /**
     * Nothing is prefilled in insert mode; the fields start empty.
     */
    protected void onInsert() {
        
        
        
        
    }

   
    /**
     * Year, month and both days make up KamatnastopaPK, so disabling them keeps the key fixed and
     * only the rate editable; this also stops the year field from gaining focus and refilling the
     * days.
     */
    protected void onUpdate() {
        
        pztxtGodina.setEnabled(false);
        pztxtMesec.setEnabled(false);
        txtPocetniDan.setEnabled(false);
        txtKrajnjiDan.setEnabled(false);
        
        // Each line reads the selected entity again, so a Kamatnastopa row must be selected in the
        // table when this runs.
        pztxtMesec.setVal(((Kamatnastopa)getTable().getSelectedEntity()).getId().getMesec());
        pztxtGodina.setVal(((Kamatnastopa)getTable().getSelectedEntity()).getId().getGodina());
        txtPocetniDan.setVal(((Kamatnastopa)getTable().getSelectedEntity()).getId().getPocetni());
        txtKrajnjiDan.setVal(((Kamatnastopa)getTable().getSelectedEntity()).getId().getKrajnji());
        pzDoubleStopa.setVal(((Kamatnastopa)getTable().getSelectedEntity()).getStopa());
        

        
    }

   
    /**
     * Casts the entity to Artikal and writes its product code into the given component, which must
     * implement PzFieldImpl. It shows the name in lblNaziv and then moves focus to OK.
     */
    public void setEntity(PzEntity entity, Component component) {
      
        a = (Artikal)entity;
        
        ((PzFieldImpl)(Object)component).setVal(a.getSfrProizvod());
       
        
        lblNaziv.setText(a.getNaziv());
        
        
        btnOK.requestFocusInWindow();
    }

   
    
    
    /**
     * Because setLocationByPlatform(true) comes after setLocation, the platform chooses the
     * position when the dialog is shown, not the point 200,200.
     */
    protected void setHeaderOnInsert() {
        
        setHeaderTitle("Dodaj kamatnu stopu");
        setHeaderIcon("rs/evvinor/analitike/resource/img/percent_add.png");
        
        setTitle("Dodaj kamatnu stopu");
        
        setLocation(new Point(200,200));
        setLocationByPlatform(true);
        setResizable(false);
        
    }

   
    protected void setHeaderOnUpdate() {
        
        setHeaderTitle("Izmena kamatne stope");
        setHeaderIcon("rs/evvinor/analitike/resource/img/percent_edit.png");
        
        
        setTitle("Izmena kamatne stope");
        
        setLocation(new Point(200,200));
        setLocationByPlatform(true);
        setResizable(false);
        
    }

    
    /**
     * A modal setVisible blocks until the chooser closes, so the article is read only after the
     * user has finished with it.
     */
    public static Artikal getArtikal(PzDialog parent){
        
        
        IzborArtikla izbor = new IzborArtikla(parent,false,null,null);
        izbor.setModal(true);
        izbor.setVisible(true);
        
        return izbor.getArtikalInstance();
        
    }
    
    /*
     * Potrebno je imati geter za instancu artikla
     */
    public Artikal getArtikalInstance(){
        
        // Returns null if setEntity was never called.
        return a;
    }
    
    /*
     * Poziva se iz actionPerformed za dugme OK.
     */
    private void onBtnOkPressed() {


        // Year, month, both day fields and rate are checked for emptiness.
        if (pztxtGodina.isEmpty() || pztxtMesec.isEmpty() || pzDoubleStopa.isEmpty()
                || txtPocetniDan.isEmpty() || txtKrajnjiDan.isEmpty()) {

            // Nothing is built or saved; the dialog stays open for correction.
            JOptionPane.showMessageDialog(this, "Niste ispravno uneli podatke", "Greska", JOptionPane.ERROR_MESSAGE);
            
            return;
        }
     
     

        // This local shadows the Artikal field of the same name and holds the new rate entity.
        Kamatnastopa a = new Kamatnastopa();
        a.setId(new KamatnastopaPK());
     
        
        a.setStopa(pzDoubleStopa.getVal());
        a.getId().setGodina(pztxtGodina.getIntVal());
        a.getId().setMesec(pztxtMesec.getIntVal());
        a.getId().setPocetni(txtPocetniDan.getIntVal());
        a.getId().setKrajnji(txtKrajnjiDan.getIntVal());
     
        try{
            // In edit mode the key fields are disabled and still hold the selected entity's
            // values, so the rebuilt entity carries the same key and replaces the row at the
            // selected index.
            if(isUpdate()){
                getTable().update(getTable().getSelectedRow(), a, true);
            }
            else{
                getTable().insert(a, true);
            }
      
        }
        catch(Exception e){
            
            // The handler runs first, then the generic message; returning here keeps the dialog
            // open with the entered values.
            PzMysqlExceptionHandler.handle(this, e);
            JOptionPane.showMessageDialog(this, "Niste ispravno uneli podatke ili podaci već postoje u bazi", "Greska", JOptionPane.ERROR_MESSAGE);
            return;
            
            
        }
        
      

        // Reached only after the insert or update finished without an exception.
        dispose();

    }
    
    private JLabel getJLabel3() {
        if(jLabel3 == null) {
            jLabel3 = new JLabel();
            jLabel3.setText("Stopa");
        }
        return jLabel3;
    }
    
    private PzNumericOnlyTextField getPztxtGodina() {
        if(pztxtGodina == null) {
            yearVerifier = new PzYearVerifier();
            pztxtGodina = new PzNumericOnlyTextField();
            // The year field may hold at most four characters.
            pztxtGodina.setBounds(28, -9, 10, 24);
            pztxtGodina.setMaxLength(4);
            // When the year field gains focus while empty, it is filled with the current year.
            pztxtGodina.addFocusListener(new FocusAdapter(){
                @Override
                public void focusGained(FocusEvent event){
                    super.focusGained(event);
                    
                    // An empty year field gaining focus is filled with the current year, so
                    // tabbing into it supplies a default.
                    if (pztxtGodina.isEmpty()) {
                        pztxtGodina.setVal(PzDateUtility.getCurrentYear());
                    }
                }
                
                @Override
                public void focusLost(FocusEvent event){
                    super.focusLost(event);
                    // Leaving the year field recomputes the day range; if the month is still
                    // empty, the error notice appears at that moment.
                    onPopuniDatumPressed();
                }
            });
        }
        return pztxtGodina;
    }
    
    private PzDoubleField getPzDoubleStopa() {
        if(pzDoubleStopa == null) {
            pzDoubleStopa = new PzDoubleField();
            // The pattern always shows four decimals with no forced leading zero, e.g. 1.5 shows
            // as "1.5000" and 0.25 as ".2500".
            pzDoubleStopa.setDecimalFormat(new DecimalFormat("##.0000"));
        }
        return pzDoubleStopa;
    }
    
    private JLabel getLblDan() {
        if(lblDan == null) {
            lblDan = new JLabel();
            lblDan.setName("lblDan");
        }
        return lblDan;
    }
    
    /**
     * Returns the starting-day field, limited to two characters like the month field.
     */
    private PzNumericOnlyTextField getTxtDan() {
        if(txtPocetniDan == null) {
            txtPocetniDan = new PzNumericOnlyTextField();
            txtPocetniDan.setMaxLength(2);
        }
        return txtPocetniDan;
    }
    
    private JLabel getJLabel4() {
        if(jLabel4 == null) {
            jLabel4 = new JLabel();
            jLabel4.setName("jLabel4");
        }
        return jLabel4;
    }
    
    /**
     * Returns the ending-day field, limited to two characters; it holds the last day that
     * onPopuniDatumPressed computes.
     */
    private PzNumericOnlyTextField getPzNumericOnlyTextField1() {
        if(txtKrajnjiDan == null) {
            txtKrajnjiDan = new PzNumericOnlyTextField();
            txtKrajnjiDan.setMaxLength(2);
        }
        return txtKrajnjiDan;
    }
    
    private PzButton getBtnpopuniDatum() {
        if(btnpopuniDatum == null) {
            btnpopuniDatum = new PzButton();
            btnpopuniDatum.setName("btnpopuniDatum");
            btnpopuniDatum.addActionListener(this);
            btnpopuniDatum.setShortcut("ctrl+d");
            btnpopuniDatum.setBounds(12, 273, 134, 21);
            // A non-focusable button does not take focus, so clicking it does not fire the year
            // field's focusLost and compute the days twice.
            btnpopuniDatum.setFocusable(false);
        }
        return btnpopuniDatum;
    }
    
  
}
