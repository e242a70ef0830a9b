/*
 * Edits one PzTaksaDokument entry, showing its getTarifnagrupa() label and rate, osnovica, PDV and
 * the sum of both. passSelectedPorez fills the fields from the entry, which the base class then
 * holds as the selected porez. Focusing the osnovica field recomputes osnovica and PDV from the
 * sum at that rate, and modifyPorez writes the edited osnovica and PDV back into the entry. OK
 * calls the base class's confirmChanges, and Nazad closes the dialog.
 */
package rs.evvinor.analitike.gui.zatvoriFakturu;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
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
import rs.evvinor.swing.fields.PzTextField;

public class PzDialogPorez
		extends
		rs.evvinor.swing.custom.PzDialogPorez {
	private PzPanel pnlGlavni;
	private PzDoubleField txtOsnovica;
	private PzDoubleField txtIznosSaPDV;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzButton btnCancel;
	private PzButton btnOK;
	private PzDoubleField txtPDV;
	private JLabel jLabel4;
	private PzTextField txtPorezPodaci;
	private PzPanel pnlDonji;
	private PzPanelHeader pzPanelHeader1;
	private PzDialogZatvoriFakturuAvansom dialogzatvoriFakturuAvansom;
	private PzDialogZatvoriFakturuAvansom dialog;

	public PzDialogPorez() {
		super();
		// Components are built here, so passSelectedPorez can be called as soon as the dialog
		// exists.
		initGUI();
	}

	private void initGUI() {
		try {
			setResizable(false);
			pnlGlavni = new PzPanel();
			BorderLayout pnlGlavniLayout = new BorderLayout();
			pnlGlavni.setLayout(pnlGlavniLayout);
			getContentPane().add(pnlGlavni, BorderLayout.CENTER);
			{
				pzPanelHeader1 = new PzPanelHeader();
				pnlGlavni.add(pzPanelHeader1, BorderLayout.NORTH);
				pzPanelHeader1.setTitle("Unos PDV-a za skidanje sa avansa");

			}
			{
				pnlDonji = new PzPanel();
				pnlGlavni.add(pnlDonji, BorderLayout.CENTER);
				pnlDonji.setLayout(null);
				{
					jLabel1 = new JLabel();
					pnlDonji.add(jLabel1);
					jLabel1.setBounds(89, 34, 92, 16);
					jLabel1.setName("jLabel1");
				}
				{
					jLabel2 = new JLabel();
					pnlDonji.add(jLabel2);
					jLabel2.setBounds(89, 66, 116, 16);
					jLabel2.setName("jLabel2");
				}
				{
					jLabel3 = new JLabel();
					pnlDonji.add(jLabel3);
					jLabel3.setBounds(89, 98, 80, 16);
					jLabel3.setName("jLabel3");
				}
				{
					txtIznosSaPDV = new PzDoubleField();
					pnlDonji.add(txtIznosSaPDV);
					txtIznosSaPDV.setBounds(205, 29, 137, 26);
					txtIznosSaPDV.setName("txtIznosSaPDV");
				}
				{
					txtOsnovica = new PzDoubleField();
					pnlDonji.add(txtOsnovica);
					txtOsnovica.setBounds(205, 61, 137, 26);
					txtOsnovica.setName("txtOsnovica");
					// Entering this field overwrites both osnovica and PDV from txtIznosSaPDV, so
					// earlier edits to those two are lost each time focus returns here.
					txtOsnovica.addFocusListener(new FocusAdapter() {
						public void focusGained(FocusEvent evt) {
							iznosFocusGained(evt);
						}
					});
				}
				{
					txtPDV = new PzDoubleField();
					pnlDonji.add(txtPDV);
					txtPDV.setBounds(205, 93, 137, 26);
					txtPDV.setName("txtPDV");
				}
				{
					btnOK = new PzButton();
					pnlDonji.add(btnOK);
					btnOK.setBounds(104, 138, 88, 32);
					btnOK.setName("btnOK");
					btnOK.setText("OK");
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					btnOK.addActionListener(this);
					// actionPerformed tells the two buttons apart only by these commands.
					btnOK.setActionCommand("ok");
				}
				{
					btnCancel = new PzButton();
					pnlDonji.add(btnCancel);
					btnCancel.setBounds(197, 138, 116, 32);
					btnCancel.setName("btnCancel");
					btnCancel.setText("Nazad");
					btnCancel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/forbidden.png")));
					btnCancel.addActionListener(this);
					btnCancel.setActionCommand("nazad");
				}
				{
					jLabel4 = new JLabel();
					pnlDonji.add(jLabel4);
					jLabel4.setBounds(89, 3, 92, 17);
					jLabel4.setName("jLabel4");
				}
				{
					txtPorezPodaci = new PzTextField();
					pnlDonji.add(txtPorezPodaci);
					txtPorezPodaci.setBounds(205, 0, 137, 24);
					// Display only; passSelectedPorez and modifyPorez fill it from the selected
					// entry.
					txtPorezPodaci.setEnabled(false);
				}
			}
			this.setSize(450, 300);
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Assumes the source is a PzButton, which holds for both registered buttons; any command
		// other than 'ok', compared ignoring case, closes the dialog without calling
		// confirmChanges.
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		if (actionCommand.equalsIgnoreCase("ok")) {
			confirmChanges();
		} else {
			dispose();
		}
	}

	@Override
	public void passSelectedPorez(PzTaksaDokument porez) throws Exception {
		// The base class stores the entry first; the lines below read it back through
		// getSelectedPorez, so this call must come before them.
		super.passSelectedPorez(porez);
		txtPorezPodaci.setVal(getSelectedPorez().getTarifnagrupa()
				.getOznTarGr()
				+ " "
				+ getSelectedPorez().getTarifnagrupa().getStopa()
				+ "%");
		txtPDV.setVal(porez.getIznos());
		txtOsnovica.setVal(porez.getOsnovica());
		// The sum is derived, not stored: PDV 200 plus osnovica 1000 shows 1200.
		txtIznosSaPDV.setVal(txtPDV.getVal() + txtOsnovica.getVal());
	}

	public void modifyPorez() {
		// Refreshes the label from the selected entry, then copies the edited PDV and osnovica
		// into it as BigDecimal values; txtIznosSaPDV is not stored anywhere.
		txtPorezPodaci.setVal(getSelectedPorez().getTarifnagrupa().getOznTarGr()
								+ " " + getSelectedPorez().getTarifnagrupa().getStopa() + "%");
		getSelectedPorez().setIznos(txtPDV.getBigDecimal());
		getSelectedPorez().setOsnovica(txtOsnovica.getBigDecimal());
	}

	// Splits the amount including VAT into base and VAT by the selected tax rate.
	private void iznosFocusGained(FocusEvent evt) {
		// Example at stopa 20: 1200 gives osnovica 1200 * 100 / 120 = 1000 and PDV 1200 - 1000 =
		// 200. The rate comes from the selected porez, so an entry must have been passed in before
		// this field gets focus.
		txtOsnovica.setVal((txtIznosSaPDV.getVal() * 100.0 / (100.0 + getSelectedPorez().getTarifnagrupa().getStopa())));
		txtPDV.setVal(txtIznosSaPDV.getVal() - txtOsnovica.getVal());
	}

	public static Object getGUIBuilderInstance() {
		// Returns a dialog without components; the Boolean constructor runs only the base class's
		// no-argument constructor.
		return new PzDialogPorez(Boolean.FALSE);
	}

	public PzDialogPorez(Boolean initGUI) {
	}

}
