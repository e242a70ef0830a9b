/*
 * A fixed-size Swing dialog edits the tax base and VAT amount of one PzTaksaDokument.
 * passSelectedPorez fills three amount fields from the document, with the gross total shown as VAT
 * plus base. Moving focus into the base field splits the gross total back into base and VAT, using
 * the rate of the document's tariff group. modifyPorez writes the VAT and base fields back into
 * the selected document, OK calls the inherited confirmChanges, and Cancel only disposes the
 * dialog.
 */
package rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzDoubleField;

public class PzDialogPorez extends rs.evvinor.swing.custom.PzDialogPorez {
	private PzPanel pnlGlavni;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private PzDoubleField txtIznosSaPDV;
	private PzButton btnCancel;
	private PzButton btnOK;
	private PzDoubleField txtPDV;
	private PzDoubleField txtOsnovica;
	private JLabel jLabel1;
	private PzPanel pnlDonji;
	private PzPanelHeader pzPanelHeader1;
	private Dodavanje dialogDodavanje;

	public PzDialogPorez() {
		super();
		initGUI();
	}

	private void initGUI() {
		try {
			this.setResizable(false);
			pnlGlavni = new PzPanel();
			BorderLayout pnlGlavniLayout = new BorderLayout();
			pnlGlavni.setLayout(pnlGlavniLayout);
			getContentPane().add(pnlGlavni, BorderLayout.CENTER);
			{
				pzPanelHeader1 = new PzPanelHeader();
				pnlGlavni.add(pzPanelHeader1, BorderLayout.NORTH);
				pzPanelHeader1.setTitle("Ažuriranje osnovice i PDV-a");
			}
			{
				pnlDonji = new PzPanel();
				pnlGlavni.add(pnlDonji, BorderLayout.CENTER);
				// A null layout means every component is placed only by its setBounds call, so
				// moving one means editing its coordinates.
				pnlDonji.setLayout(null);
				{
					jLabel1 = new JLabel();
					pnlDonji.add(jLabel1);
					jLabel1.setBounds(89, 21, 92, 16);
					jLabel1.setName("jLabel1");
				}
				{
					jLabel2 = new JLabel();
					pnlDonji.add(jLabel2);
					jLabel2.setBounds(89, 52, 52, 16);
					jLabel2.setName("jLabel2");
				}
				{
					jLabel3 = new JLabel();
					pnlDonji.add(jLabel3);
					jLabel3.setBounds(89, 83, 25, 16);
					jLabel3.setName("jLabel3");
				}
				{
					txtIznosSaPDV = new PzDoubleField();
					pnlDonji.add(txtIznosSaPDV);
					txtIznosSaPDV.setBounds(193, 16, 137, 26);
					txtIznosSaPDV.setName("txtIznosSaPDV");
				}
				{
					txtOsnovica = new PzDoubleField();
					pnlDonji.add(txtOsnovica);
					txtOsnovica.setBounds(193, 47, 137, 26);
					txtOsnovica.setName("txtOsnovica");
					// Each time the base field gains focus, both base and VAT are recomputed from
					// the gross field, so a base typed by hand is replaced on the next focus.
					txtOsnovica.addFocusListener(new FocusAdapter() {
						@Override
						public void focusGained(FocusEvent evt) {
							iznosFocusGained(evt);
						}
					});
				}
				{
					txtPDV = new PzDoubleField();
					pnlDonji.add(txtPDV);
					txtPDV.setBounds(193, 78, 137, 26);
					txtPDV.setName("txtPDV");
				}
				{
					btnOK = new PzButton();
					pnlDonji.add(btnOK);
					btnOK.setBounds(99, 129, 88, 32);
					btnOK.setName("btnOK");
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/analitike/resource/img/check.png")));
					// OK is handled by this class's actionPerformed, which hands off to
					// confirmChanges.
					btnOK.addActionListener(this);
				}
				{
					btnCancel = new PzButton();
					pnlDonji.add(btnCancel);
					btnCancel.setBounds(203, 129, 116, 32);
					btnCancel.setName("btnCancel");
					btnCancel.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/analitike/resource/img/forbidden.png")));
					btnCancel.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							PzDialogPorez.this.dispose();
						}
					});
				}
			}
			setSize(450, 300);
			// The labels and buttons get no text here; the framework's resource map fills them in
			// by the component names set above.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(
					getContentPane());
		} catch (Exception e) {
			// A failure while building is only printed, so the dialog may open with some
			// components missing.
			e.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e) {
		confirmChanges();
	}

	public void passSelectedPorez(PzTaksaDokument porez) throws Exception {
		// The superclass keeps the document, and getSelectedPorez later returns it. This call must
		// come before the base field gets focus.
		super.passSelectedPorez(porez);
		txtPDV.setVal(porez.getIznos());
		txtOsnovica.setVal(porez.getOsnovica());
		// The gross total is derived, not stored: VAT 20 and base 100 show 120.
		txtIznosSaPDV.setVal(txtPDV.getVal() + txtOsnovica.getVal());
	}

	public void modifyPorez() {
		getSelectedPorez().setIznos(txtPDV.getBigDecimal());
		getSelectedPorez().setOsnovica(txtOsnovica.getBigDecimal());
	}

	private void iznosFocusGained(FocusEvent evt) {
		// Base is gross × 100 / (100 + rate). For example, gross 120 at rate 20 gives 12000 / 120
		// = 100, and VAT becomes 120 − 100 = 20. At rate 0 the base equals the gross and VAT is 0.
		txtOsnovica.setVal(txtIznosSaPDV.getVal() * 100 / (100 + getSelectedPorez().getTarifnagrupa().getStopa()));
		txtPDV.setVal(txtIznosSaPDV.getVal() - txtOsnovica.getVal());
	}
	
	/**
	 * This constructor skips initGUI, so no fields exist and no method that touches them may be
	 * called on the instance.
	 */
	public PzDialogPorez(Boolean initGUI) {
	}
	
	/**
	 * Returns a component-free instance built through the Boolean constructor.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogPorez(Boolean.FALSE);
	}

}
