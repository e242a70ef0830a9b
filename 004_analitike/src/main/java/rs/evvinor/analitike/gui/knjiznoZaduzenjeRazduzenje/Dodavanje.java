/*
 * A dialog that adds a Fakturaopstidokument row, or edits one, linking a chosen Faktura to the
 * ZaduzenjeOdobrenje held in the session. The constructor reads the update flag, the document, the
 * komitent and the caller's content table from session parameters. initGUI builds a left panel
 * with the invoice fields and tax-mode radio buttons, and a right panel with the tax table. An
 * invoice reaches the dialog through setEntity, or through onUpdate when editing. actionPerformed
 * then checks the entered amount against the tax total and, depending on the button's action
 * command, inserts into the caller's table or persists an update.
 */
package rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaopstidokument;
import rs.evvinor.db.entity.FakturaopstidokumentPK;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksafod;
import rs.evvinor.db.entity.ZaduzenjeOdobrenje;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.event.PzButtonPanelSelectionListener;
import rs.evvinor.swing.event.PzEntityChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * The OK button's action command decides between adding and editing; onInsert and onUpdate switch
 * it between "insert" and "update".
 */
public class Dodavanje extends PzDialogInsert {
    
    /**
     * None of these fields has an initializer. Widgets that a superclass constructor creates
     * through initGUI therefore keep their values, because an explicit "= null" here would run
     * after super and clear them.
     */
    private PzPanelHeader pzPanelHeader1;
    private PzPanel pnlButton;
    private PzPanel pnlPorez;
    private JScrollPane jScrollPane1;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JRadioButton rbtnSaPorezom;
    private JRadioButton rbtnSaPravom;
    private JRadioButton rbtnBezPoreza;
    private PzButtonPanel pnlRbtn;
    private PzDoubleField txtIznos;
    private PzDoubleField txtOstajeZaUplatu;
    private PzDoubleField txtDoSadaPlaceno;
    private PzDoubleField txtIznosFakture;
    private PzPanel pnlPorezDonji;
    private JRadioButton rbtnBezPrava;
    private PzTextField txtOznFakture;
    private JLabel jLabel6;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private PzPanel pnlLevi;
    private PzDoubleField txtObracunato;
    private JLabel jLabel1;
    private PzTablePorez tablePorez;
    private PzButton btnCancel;
    private PzButton btnOK;
    private PzPanel pnlGlavni;
    private ButtonGroup btnGroupPorez;
    private ButtonGroup btnGroupPrava;
    /**
     * The invoice currently selected. setEntity or onUpdate sets it, and a duplicate invoice
     * clears it. Both save branches read its id for the composite key, so a save with it null
     * throws and lands in the outer catch.
     */
    private Faktura f;
    /**
     * The document being filled. Its id is the second half of every row key and tax key built
     * here.
     */
    private ZaduzenjeOdobrenje opstiDok;
    /**
     * Rebuilt from the tax table on each insert before its items are copied into the new row.
     */
    private IndirectList lista;
    private PzFieldIndikator indIznos;
    private PzFieldIndikator indOznFakture;
    private Taksafod taksaFod;
    private PzTable tableDialogSadrzaj;
    /**
     * Loaded only by onUpdate; the "update" branch of actionPerformed edits and persists this
     * instance.
     */
    private Fakturaopstidokument fakturaOD;
    private Komitent komitent;
    /**
     * Unboxed with "!" in the constructor and in the focus listener, so the "update" session
     * parameter must be present or those lines throw.
     */
    private Boolean izmena;
    
    /**
     * Opens the dialog on the Swing event thread with a bare frame as owner. That constructor's
     * body is empty, so no session parameters are read.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                Dodavanje inst = new Dodavanje(frame);
                inst.setVisible(true);
            }
        });
    }
    
    public Dodavanje(JFrame frame) {
    }
    /** Creates new form Dodavanje */
    public Dodavanje(PzDialog dialog) {
        // The lines below call methods on the radio buttons and the text field right after super
        // returns, so they rely on those widgets already existing at that point.
        super(dialog);
        izmena = (Boolean)getSession().getParameter("update");
        opstiDok=(ZaduzenjeOdobrenje)getSession().getParameter("opstiDok");
        komitent =(Komitent)getSession().getParameter("komitent");
        tableDialogSadrzaj=(PzTable)getSession().getParameter("tableDialogSadrzaj");
        // When adding, the right-to-deduct buttons start hidden and focus starts on the invoice
        // field. When editing, onUpdate decides their visibility from the stored row.
        if(!izmena){
            rbtnBezPrava.setVisible(false);
            rbtnSaPravom.setVisible(false);
            setFirstComponentInFocus(txtOznFakture);
            
        }
    }
    
    @Override
	protected void initGUI() {
		try {
			setTitle("Dodavanje dokumenta");
			pzPanelHeader1 = new PzPanelHeader();
			getContentPane().add(pzPanelHeader1, BorderLayout.NORTH);
			pzPanelHeader1.setTitle("Dodavanje fakture");
			{
				pnlButton = new PzPanel();
				getContentPane().add(pnlButton, BorderLayout.SOUTH);
				pnlButton.setPreferredSize(new java.awt.Dimension(694, 56));
				{
					btnOK = new PzButton();
					pnlButton.add(btnOK);
					btnOK.setName("btnOK");
					btnOK.setIcon(new ImageIcon(getClass()
							.getClassLoader()
							.getResource("rs/evvinor/analitike/resource/img/check.png")));
					btnOK.addActionListener(this);
                                        btnOK.setActionCommand("insert");
					
				}
				{
					btnCancel = new PzButton();
					pnlButton.add(btnCancel);
					btnCancel.setName("btnCancel");
					btnCancel
							.setIcon(new ImageIcon(
									getClass().getClassLoader()
											.getResource(
													"rs/evvinor/analitike/resource/img/forbidden.png")));
					btnCancel.addActionListener(this);
                                        btnCancel.setActionCommand("nazad");
				}
			}
			{
				pnlGlavni = new PzPanel();
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				// Two columns: the left one is fixed at 320 px with weight 0, and the right one
				// takes all spare width through its 0.1 weight.
				pnlGlavniLayout.rowWeights = new double[] { 0.1 };
				pnlGlavniLayout.rowHeights = new int[] {7};
				pnlGlavniLayout.columnWeights = new double[] { 0.0, 0.1 };
				pnlGlavniLayout.columnWidths = new int[] { 320, 7 };
				pnlGlavni.setLayout(pnlGlavniLayout);
				{
					pnlPorez = new PzPanel();
					GridBagLayout pnlPorezLayout = new GridBagLayout();
					pnlGlavni.add(pnlPorez, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlPorezLayout.rowWeights = new double[] { 0.0,0.1 };
					// Row 0 is a fixed 250 px strip for the tax table, and row 1 absorbs the
					// remaining height for the total field.
					pnlPorezLayout.rowHeights = new int[] { 250,7 };
					pnlPorezLayout.columnWeights = new double[] {0.1  };
					pnlPorezLayout.columnWidths = new int[] {7 };
					pnlPorez.setLayout(pnlPorezLayout);
					{
						jScrollPane1 = new JScrollPane();
						pnlPorez.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
						{
							// The tax table edits Taksafod items through PzDialogPorez. Its list
							// is what both save branches read through getPorezi.
							tablePorez = new PzTablePorez(Taksafod.class,PzDialogPorez.class,true);
							jScrollPane1.setViewportView(tablePorez);
                                                        tablePorez.init();
						}
					}
					{
						pnlPorezDonji = new PzPanel();
						pnlPorez.add(pnlPorezDonji, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// With a null layout, the GridBagConstraints passed when adding
						// txtObracunato are ignored, and its setBounds call fixes the position.
						pnlPorezDonji.setLayout(null);
						{
							jLabel1 = new JLabel();
							pnlPorezDonji.add(jLabel1);
							jLabel1.setName("jLabel1");
							jLabel1.setBounds(12, 10, 66, 16);
						}
						{
							// A read-only total computed by the tax table from the given
							// expression. Saving compares txtIznos against this value unless
							// "without tax" is selected.
							txtObracunato =tablePorez.createExpresionField("$2$+$3$");
							pnlPorezDonji.add(txtObracunato, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 0, 0));
							txtObracunato.setEditable(false);
							txtObracunato.setFocusable(false);
							txtObracunato.setBounds(90, 5, 121, 26);
						}
					}
				}
				{
					pnlLevi = new PzPanel();
					pnlGlavni.add(pnlLevi, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlLevi.setLayout(null);
					{
						jLabel2 = new JLabel();
						pnlLevi.add(jLabel2);
						jLabel2.setBounds(9, 19, 106, 16);
						jLabel2.setName("jLabel2");
					}
					{
						jLabel3 = new JLabel();
						pnlLevi.add(jLabel3);
						jLabel3.setBounds(9, 53, 106, 16);
						jLabel3.setName("jLabel3");
					}
					{
						jLabel4 = new JLabel();
						pnlLevi.add(jLabel4);
						jLabel4.setBounds(8, 88, 90, 16);
						jLabel4.setName("jLabel4");
					}
					{
						jLabel5 = new JLabel();
						pnlLevi.add(jLabel5);
						jLabel5.setBounds(8, 123, 87, 16);
						jLabel5.setName("jLabel5");
					}
					{
						jLabel6 = new JLabel();
						pnlLevi.add(jLabel6);
						jLabel6.setBounds(8, 158, 160, 16);
						jLabel6.setName("jLabel6");
					}
					{
						txtOznFakture =new PzTextField();
                                                
                                                // Looks up the typed invoice mark as a single
                                                // Faktura for the current komitent. The invoice must
                                                // be archived (1) and not cancelled (0), and of one
                                                // of the three configured invoice types.
                                                txtOznFakture.setEntityChecker(new PzEntityChecker(){
                                                                @Override
                                                                public PzEntity getEntity() {
                                                                    
                                                                    // AND binds tighter than OR, so the gTip != 'E'
                                                                    // condition limits only the FAKTURA type.
                                                                    // FAKTURA_SERVISA and FAKTURA_USLUGA match whatever
                                                                    // their unit.
                                                                    String query = "SELECT f FROM Faktura f WHERE f.oznDokumenta= :oznDok "
                                                                                   + "AND f.arhiviran =1 "
                                                                                   + "AND f.storno=0 "
                                                                                   + "AND f.komitent.sfrKomitent="+komitent.getSfrKomitent()
                                                                                   +" AND (f.tip='"+TipDokumentConfig.get().FAKTURA+"' AND f.radnajedinica.gTip != 'E'"
                                                                                   +" OR f.tip='"+TipDokumentConfig.get().FAKTURA_SERVISA+"'"
                                                                                   +" OR f.tip='"+TipDokumentConfig.get().FAKTURA_USLUGA+"')";
                                                                    PzEntity p=null;
                                                                    EntityManager em =PzEntityManager.getEm();
                                                                    Query q = em.createQuery(query).setParameter("oznDok",txtOznFakture.getVal());

                                                                    try {
                                                                        p = (PzEntity) q.getSingleResult();
                                                                    } catch (Exception e) {
                                                                        // No match, or more than one, throws from
                                                                        // getSingleResult. Either case yields null here,
                                                                        // which the field treats as no entity found.
                                                                        return null;
                                                                    }
                                                                    return (PzEntity) q.getSingleResult();
                                                                    
                                                                }
                                                            } );
						pnlLevi.add(txtOznFakture);
						txtOznFakture.setBounds(118, 14, 166, 26);
						// Binds the field to Faktura with PzDialogIzborDokumenata as its picker.
						// setEntity below writes into the component it receives, treating it as a
						// PzTextField.
						txtOznFakture.setFKField(Faktura.class,
                                                        PzDialogIzborDokumenata.class, true,null);
                                                txtOznFakture.addFocusListener(new FocusListener(){
                                                    @Override
                                                    public void focusGained(FocusEvent e) {
                                                        // Entering the field re-enables the amount, which
                                                        // the duplicate check below disables.
                                                        txtIznos.setEnabled(true);
                                                    }

                                                    @Override
                                                    public void focusLost(FocusEvent e) {
                                                               // Only when adding: leaving the field scans every
                                                               // row already in the caller's table. A mark matching
                                                               // an existing row's invoice rejects the choice.
                                                               if(!izmena)
                                                    for(int i=0;i<tableDialogSadrzaj.getRowCount();i++)
                                            {
                                                Fakturaopstidokument fod=(Fakturaopstidokument)tableDialogSadrzaj.getEntity(i);
                                                if(fod.getFaktura().getOznDokumenta().equals(txtOznFakture.getVal()))
                                                {
                                                    PzSwingUtility.showErrorMessage(txtOznFakture, "Faktura je već uneta.");
                                                    indOznFakture.setState(PzFieldIndikator.STATE_INVALID);
                                                    // Resets the invoice, its amounts and the selection,
                                                    // so a save attempted now fails on the null invoice.
                                                    // Focus is sent back to the mark field.
                                                    txtOznFakture.setVal("");
                                                    txtIznosFakture.setVal(0.0);
                                                    txtDoSadaPlaceno.setVal(0.0);
                                                    txtOstajeZaUplatu.setVal(0.0);
                                                    txtIznos.setEnabled(false);
                                                    f = null;
                                                    setFirstComponentInFocus(txtOznFakture);
                                                    return;
                                                }
                                            }
                                                    }
                                                });
					}
					{
						txtIznosFakture = new PzDoubleField();
						pnlLevi.add(txtIznosFakture);
						txtIznosFakture.setBounds(118, 48, 107, 26);
						// The three amount fields are display-only. setEntity or onUpdate fill
						// them from the selected invoice.
						txtIznosFakture.setEditable(false);
						txtIznosFakture.setFocusable(false);
					}
					{
						txtDoSadaPlaceno = new PzDoubleField();
						pnlLevi.add(txtDoSadaPlaceno);
						txtDoSadaPlaceno.setBounds(118, 83, 107, 26);
						txtDoSadaPlaceno.setName("txtDoSadaPlaceno");
						txtDoSadaPlaceno.setEditable(false);
						txtDoSadaPlaceno.setFocusable(false);
					}
					{
						txtOstajeZaUplatu = new PzDoubleField();
						pnlLevi.add(txtOstajeZaUplatu);
						txtOstajeZaUplatu.setBounds(118, 118, 107, 26);
						txtOstajeZaUplatu.setName("txtOstajeZaUplatu");
						txtOstajeZaUplatu.setEditable(false);
						txtOstajeZaUplatu.setFocusable(false);
					}
					{
						txtIznos = new PzDoubleField();
						pnlLevi.add(txtIznos);
						txtIznos.setBounds(166, 153, 118, 26);
						txtIznos.setName("txtIznos");
                                                txtIznos.setVerifyInput(true);
					}
					{
						pnlRbtn = new PzButtonPanel();
						pnlLevi.add(pnlRbtn);
						pnlRbtn.setBounds(12, 194, 296, 144);
						pnlRbtn.setLayout(null);
                                                // The panel reports button selections to
                                                // getSelectionListener, which shows or hides the
                                                // right-to-deduct pair and toggles the tax table.
                                                pnlRbtn.setSelectionListener(getSelectionListener());
                                                
                                                // Two separate groups keep "with/without tax" and
                                                // "with/without right" each mutually exclusive,
                                                // while letting one choice from each group be
                                                // selected at once.
                                                btnGroupPorez = new ButtonGroup();
                                                btnGroupPrava = new ButtonGroup();
                                                {
                                                        rbtnSaPorezom = new JRadioButton();
                                                        pnlRbtn.add(rbtnSaPorezom);
                                                        rbtnSaPorezom.setName("rbtnSaPorezom");
                                                        rbtnSaPorezom.setBounds(0, 10, 101, 20);
                                                        // "With tax" is the default. On insert the saved tax
                                                        // mode is read from the panel's selected command,
                                                        // compared with "sa_pdv".
                                                        rbtnSaPorezom.setSelected(true);
                                                        rbtnSaPorezom.setActionCommand("sa_pdv");

                                                    }
                                                    {
                                                        rbtnBezPoreza = new JRadioButton();
                                                        pnlRbtn.add(rbtnBezPoreza);
                                                        rbtnBezPoreza.setBounds(0, 31, 101, 20);
                                                        rbtnBezPoreza.setName("rbtnBezPoreza");
                                                        rbtnBezPoreza.setActionCommand("bez_pdv");
                                                    }
                                                    {
                                                        rbtnSaPravom = new JRadioButton();
                                                        pnlRbtn.add(rbtnSaPravom);
                                                        rbtnSaPravom.setBounds(0, 69, 147, 20);
                                                        rbtnSaPravom.setName("rbtnSaPravom");
                                                        rbtnSaPravom.setActionCommand("sa_pravom");
                                                    }
                                                    {
                                                        rbtnBezPrava = new JRadioButton();
                                                        pnlRbtn.add(rbtnBezPrava);
                                                        rbtnBezPrava.setBounds(0, 90, 127, 20);
                                                        rbtnBezPrava.setName("rbtnBezPrava");
                                                        rbtnBezPrava.setActionCommand("bez_prava");
                                                    }
                                                    btnGroupPorez.add(rbtnBezPoreza);
                                                    btnGroupPorez.add(rbtnSaPorezom);
                                                    btnGroupPrava.add(rbtnBezPrava);
                                                    btnGroupPrava.add(rbtnSaPravom);
					}
					{
						indOznFakture = new PzFieldIndikator();
						pnlLevi.add(indOznFakture);
						indOznFakture.setBounds(293, 19, 16, 16);
					}
					{
						indIznos = new PzFieldIndikator();
						pnlLevi.add(indIznos);
						indIznos.setBounds(292, 158, 16, 16);
					}
				}
			}

			// Ties each validated field to its small indicator icon, which shows the field's valid
			// or invalid state.
			txtOznFakture.setStateIndikator(indOznFakture);
			txtIznos.setStateIndikator(indIznos);

			this.setSize(710, 502);

			// Fills texts and other properties from this class's resource map, matched by
			// component name. This is why labels and fields are given names above.
			Application
					.getInstance()
					.getContext()
					.getResourceMap(getClass())
					.injectComponents(getContentPane());
                    
		} catch (Exception e) {
                    e.printStackTrace();
		}

	}
        
        @Override
    public void actionPerformed(ActionEvent e) {
     
       try {
           // Only PzButton sources are expected; another source type throws ClassCastException and
           // goes to the handler.
           String actionCommand = ((PzButton)e.getSource()).getActionCommand();
           
           if(actionCommand.equalsIgnoreCase("nazad"))
               dispose();
           
           if(actionCommand.equalsIgnoreCase("insert"))
       {
           // Rejects zero and negative amounts. For example, an amount of 0.0 or -5.0 stops here
           // with an error and the dialog stays open.
           if(txtIznos.getVal()<=new Double(0.0))
           {
                PzSwingUtility.showErrorMessage(this, "Iznos dokumenta ne može biti 0.");
                return;
           }
           // Exact double comparison: an amount of 120.00 against a total of 120.00 passes, while
           // 119.99 against 120.00 is rejected. The check is skipped when "without tax" is
           // selected.
           if(txtIznos.getVal().doubleValue()!=txtObracunato.getVal().doubleValue()&&!rbtnBezPoreza.isSelected())
           {
                PzSwingUtility.showErrorMessage(this, "Iznos dokumenta se NE slaže sa obračunatim iznosom.");
                return;
           }
            Fakturaopstidokument fod = new Fakturaopstidokument();
            // The row key is the pair (invoice id, document id). Both sides of the relation are
            // also set on the entity.
            FakturaopstidokumentPK fodPK =new FakturaopstidokumentPK();
            fodPK.setFaktura(f.getIdDok());
            fodPK.setOpstidokument(opstiDok.getIdDok());
            fod.setId(fodPK);
            fod.setZaduzenjeodobrenje(opstiDok);
            fod.setFaktura(f);
            fod.setIznos(txtIznos.getBigDecimal());
            // Example: with "bez_pdv" selected and "without right" chosen, the row gets porez
            // "BEZ_PDV" and sapravom "BEZ_PRAVA". With "sa_pdv" selected, it gets "SA_PDV" and an
            // empty sapravom.
            if(pnlRbtn.getSelectedButtonActionCommand().equalsIgnoreCase("sa_pdv"))
            {
               fod.setPorez("SA_PDV");
               fod.setSapravom("");
            }
            else
            {
                fod.setPorez("BEZ_PDV");
                if(rbtnBezPrava.isSelected())
                    fod.setSapravom("BEZ_PRAVA");
                else fod.setSapravom("SA_PRAVOM");
            }
            // Taxes are attached only when "without tax" is not selected. In that case at least
            // one tax item is required.
            if(!rbtnBezPoreza.isSelected())//ukoliko sve nije obračunato bez poreza...
            {
                if(fod.getTaksafods()==null)
                    fod.setTaksafods(new IndirectList());
                lista= new IndirectList();//ovo je glavna lista
                lista.addAll(tablePorez.getPorezi());
                if(lista.size()==0)
                {
                    PzSwingUtility.showErrorMessage(this, "Morate uneti PDV.");
                    return;
                }
                for(int i=0;i<lista.size();i++)
                {
                    taksaFod=(Taksafod)lista.elementAt(i);
                    // Under BEZ_PDV, any tax item whose tariff group has a non-zero rate aborts
                    // the save before the row is inserted.
                    if(fod.getPorez().equals("BEZ_PDV")&&taksaFod.getTarifnagrupa().getStopa()!=0)
                    {
                        PzSwingUtility.showErrorMessage(this, "Izabrani tip poreza na stavci nije u skladu sa izabranim porezom.");
                        return;
                    }
                    // Each tax item is keyed by (document id, invoice id, tariff group mark), so
                    // two items with the same tariff group get equal keys.
                    taksaFod.setId(opstiDok.getIdDok(), f.getIdDok(), taksaFod.getTarifnagrupa().getOznTarGr());
                    fod.getTaksafods().add(taksaFod);
                }
            }
            // Adding only inserts into the caller's table; no database write happens here. The new
            // row is also left in the session under "fod" for the caller.
            tableDialogSadrzaj.insert(fod,true);
            getSession().putParameter("fod", fod);
            dispose();
            return;
        }
           // Same amount checks as adding. It differs in that the tax mode comes from
           // rbtnSaPorezom directly and the entity is persisted.
           if(actionCommand.equalsIgnoreCase("update"))
            {
               if(txtIznos.getVal()<=new Double(0.0))
               {
                    PzSwingUtility.showErrorMessage(this, "Iznos dokumenta ne može biti 0.");
                    return;
               }
               if(txtIznos.getVal().doubleValue()!=txtObracunato.getVal().doubleValue()&&!rbtnBezPoreza.isSelected())
               {
                    PzSwingUtility.showErrorMessage(this, "Iznos dokumenta se NE slaže sa obračunatim iznosom.");
                    return;
               }
                fakturaOD.setIznos(txtIznos.getBigDecimal());
                if(rbtnSaPorezom.isSelected())
                {
                   fakturaOD.setPorez("SA_PDV");
                   fakturaOD.setSapravom("");
                }
                else
                {
                    fakturaOD.setPorez("BEZ_PDV");
                    if(rbtnBezPrava.isSelected())
                        fakturaOD.setSapravom("BEZ_PRAVA");
                    else fakturaOD.setSapravom("SA_PRAVOM");
                }
                if(rbtnSaPorezom.isSelected())
                {
                    Taksafod taksaPomocna = new Taksafod();
                    IndirectList listaPomocna= new IndirectList();
                    IndirectList lista = new IndirectList();

                    if(fakturaOD.getTaksafods()==null)
                        fakturaOD.setTaksafods(new IndirectList());
                    // The stored tax list is emptied before the new list is built, then replaced
                    // by the rebuilt listaPomocna.
                    fakturaOD.getTaksafods().clear();
                    lista= new IndirectList();
                    lista.addAll(tablePorez.getPorezi());

                    if(lista.size()==0)
                    {
                        PzSwingUtility.showErrorMessage(this, "Morate uneti PDV.");
                        return;
                    }
                    for(int i=0;i<lista.size();i++)
                    {
                        taksaPomocna =(Taksafod)lista.elementAt(i);
                        if(fakturaOD.getPorez().equals("BEZ_PDV")&&taksaPomocna.getTarifnagrupa().getStopa()!=0)
                        {
                            PzSwingUtility.showErrorMessage(this, "Izabrani tip poreza na stavci nije u skladu sa izabranim porezom.");
                            return;
                        }
                        taksaPomocna.setId(opstiDok.getIdDok(), f.getIdDok(), taksaPomocna.getTarifnagrupa().getOznTarGr());
                        listaPomocna.add(taksaPomocna);
                    }
                    fakturaOD.setTaksafods(listaPomocna);
                }
                // "Without tax" drops the tax collection entirely by setting it to null rather
                // than to an empty list.
                if(rbtnBezPoreza.isSelected())
                    fakturaOD.setTaksafods(null);
                // Persists first, then refreshes the selected row of the caller's table and puts
                // the same entity back in the session under "fod".
                PzEntityManager.update(fakturaOD);
                tableDialogSadrzaj.updateSelectedEntity(fakturaOD, true);
                getSession().putParameter("fod", fakturaOD);
                dispose();

                return;
            }
            if(actionCommand.equalsIgnoreCase("nazad"))
                    dispose();
           
           
           
       } catch (Exception ex) {
                // Prints the trace and also shows the error through the shared handler, so the
                // dialog stays open on failure.
                ex.printStackTrace();
                PzMysqlExceptionHandler.handle(this, ex);
            }
 
        
    }
        /**
         * Compares action commands ignoring case, so "bez_pdv" and "sa_pdv" from the radio buttons
         * match here. Other commands, such as the right-to-deduct ones, change nothing.
         */
        private PzButtonPanelSelectionListener getSelectionListener() {
               return new PzButtonPanelSelectionListener() {
                 
                   @Override
                   public void buttonSelected(AbstractButton b) {
                    
                        if(b.getActionCommand().equalsIgnoreCase("BEZ_PDV"))
                        {
                            rbtnBezPrava.setVisible(true);
                            rbtnSaPravom.setVisible(true);
                            // Switching to "without tax" makes "with right" the default and
                            // disables tax editing.
                            rbtnSaPravom.setSelected(true);
                            tablePorez.setEnabled(false);
                        }
                        if(b.getActionCommand().equalsIgnoreCase("SA_PDV"))
                        {
                            rbtnBezPrava.setVisible(false);
                            rbtnSaPravom.setVisible(false);
                            tablePorez.setEnabled(true);
                        }
                   }
               };
	}	
        @Override
    protected void onInsert() {
        btnOK.setActionCommand("insert");
    }

    @Override
    protected void onUpdate() {
        btnOK.setActionCommand("update");
        btnOK.setText("Izmeni");
        Fakturaopstidokument fodUpdate=(Fakturaopstidokument)getSession().getParameter("fod");
        try {
            // Reloads by key so the edit works on a managed instance. A lookup failure is
            // reported, leaves fakturaOD null, and the next check stops filling the form.
            fakturaOD = PzEntityManager.find(Fakturaopstidokument.class,fodUpdate.getId());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
        if(fakturaOD==null)
            return;
        f =fakturaOD.getFaktura();
        txtOznFakture.setVal(fakturaOD.getFaktura().getOznDokumenta());
        // The invoice of an existing row can't be changed; only amount and tax mode are editable.
        txtOznFakture.setEnabled(false);
        
        indOznFakture.setState(PzFieldIndikator.STATE_VALID);

        txtIznosFakture.setVal(f.getIznos().subtract(f.getStornoIznos()));
        txtDoSadaPlaceno.setVal(fakturaOD.getFaktura().getUplata());
        // Remaining = amount - cancelled amount - paid. For example, 1000 - 200 - 300 = 500, with
        // 800 shown as the invoice amount and 300 as paid.
        txtOstajeZaUplatu.setVal(fakturaOD.getFaktura().getIznos().subtract(fakturaOD.getFaktura().getStornoIznos()).subtract(fakturaOD.getFaktura().getUplata()));
        
        if(fakturaOD.getPorez().equalsIgnoreCase("SA_PDV"))
        {
            rbtnSaPorezom.setSelected(true);
            rbtnBezPrava.setVisible(false);
            rbtnSaPravom.setVisible(false);
        }
        else
        {
            rbtnBezPoreza.setSelected(true);
            // Any stored sapravom other than "SA_PRAVOM" (case-insensitive) selects "without
            // right".
            if(fakturaOD.getSapravom().equalsIgnoreCase("SA_PRAVOM"))
                rbtnSaPravom.setSelected(true);
            else
                rbtnBezPrava.setSelected(true);
        }
        
        txtIznos.setVal(fakturaOD.getIznos());
        
        // The cast relies on the stored tax collection being a Vector; false is passed through to
        // the table's setPorezi.
        if(fakturaOD.getTaksafods()!=null)
            tablePorez.setPorezi((Vector) fakturaOD.getTaksafods(), false);
        
        // Edit mode starts focus on the amount, since the invoice field is disabled.
        setFirstComponentInFocus(txtIznos);
    }
        @Override
    public void setEntity(PzEntity entity, Component component) {
        if(entity!=null)
        {
            f=(Faktura)entity;
            ((PzTextField)component).setVal(((Faktura)entity).getOznDokumenta());
            txtIznosFakture.setVal(((Faktura)entity).getIznos().subtract(((Faktura)entity).getStornoIznos()));
            txtDoSadaPlaceno.setVal(((Faktura)entity).getUplata());
            // Remaining is computed from the paid value just written to txtDoSadaPlaceno. Example:
            // amount 500, cancelled 0, paid 150 gives 350.
            txtOstajeZaUplatu.setVal(((Faktura)entity).getIznos().subtract(((Faktura)entity).getStornoIznos()).subtract(txtDoSadaPlaceno.getBigDecimal()));
            
            // The invoice's saPorezom flag presets the tax mode: 1 selects "with tax" and 0
            // selects "without tax". The tax table is editable only when the flag is 1.
            rbtnSaPorezom.setSelected(f.getSaPorezom()==1?true:false);
            rbtnBezPoreza.setSelected(f.getSaPorezom()==0?true:false);
            tablePorez.setEnabled((f.getSaPorezom()==1?true:false)); 
            setFirstComponentInFocus(txtOznFakture);
        }
        
    }

    @Override
    protected void setHeaderOnInsert() {
    }

    @Override
    protected void setHeaderOnUpdate() {
    }
    /**
     * Adds to the current total rather than replacing it. A total of 100 and an argument of 20
     * give 120.
     */
    public void setObracunato(double obracunato)
    {
        txtObracunato.setVal(txtObracunato.getVal()+obracunato);
    }
    
    /**
     * Returns an instance made by the Boolean constructor, whose body is empty.
     */
    public static Object getGUIBuilderInstance() {
   		Dodavanje inst = new Dodavanje(false);
   		return inst;
   	}
   	
   	public Dodavanje(Boolean initGUI) {
   	}
    
}
