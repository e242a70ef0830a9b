/*
 * Edits the point value held by the parent IzradaNarudzbenice. The field is prefilled from
 * getVrednostPoena; on Potvrdi a positive value is written back through setVrednostPoena and the
 * dialog closes. Nothing is saved to the database here. The parent must be an IzradaNarudzbenice,
 * since both the prefill and the confirmation cast getParent() to that type.
 */
package rs.evvinor.liste.gui.narudzbenice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDoubleField;

public class PromenaVrednostiPoena extends PzDialog{
	private JLabel lblVrednostPoena;
	private PzDoubleField dfVrednostPoena;
	private PzButton btnPotvrdi;
	private PzPanel plGlavni;
	private Lista narudzbenica;
	
	public PromenaVrednostiPoena(PzDialog dialog) {
		super(dialog);
		narudzbenica = (Lista)getSession().getParameter("lista");
		initGUI();
				
	}

	private void initGUI() {
		try {
			setTitle("Promena vrednosti poena");
			plGlavni = new PzPanel();
			plGlavni.setPaintGradient(true);
			GridBagLayout plGlavniLayout = new GridBagLayout();
			getContentPane().add(plGlavni, BorderLayout.CENTER);

			plGlavniLayout.rowWeights = new double[] { 0.0, 0.1 };
			plGlavniLayout.rowHeights = new int[] { 42, 7 };
			plGlavniLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
			plGlavniLayout.columnWidths = new int[] { 130, 100, 20 };

			plGlavni.setLayout(plGlavniLayout);

			lblVrednostPoena = new JLabel();
			plGlavni.add(
					lblVrednostPoena,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
			lblVrednostPoena.setText("Vrednost poena");
			
			btnPotvrdi = new PzButton();
			plGlavni.add(
					btnPotvrdi,
					new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
									0), 0, 0));
			btnPotvrdi.setText("Potvrdi");
			btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/check.png")));
			btnPotvrdi.setPreferredSize(new Dimension(120, 30));
			btnPotvrdi.addActionListener(this);
			
			dfVrednostPoena = new PzDoubleField();
			plGlavni.add(
					dfVrednostPoena,
					new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
									0), 0, 0));
			dfVrednostPoena.setPreferredSize(new Dimension(60, 24));
			dfVrednostPoena.setFont(new Font("Tahoma",Font.PLAIN,14));
			// Values are shown and parsed with the format from getPrncFormat.
			dfVrednostPoena.setDecimalFormat(PzFormatFactory.getPrncFormat());
			// Focus cannot leave the field unless the value is above zero, which matches the check
			// in actionPerformed.
			dfVrednostPoena.setInputVerifier(new InputVerifier() {
				@Override
				public boolean verify(JComponent input) {
					if (dfVrednostPoena.getVal() > 0)
						return true;
					else return false;
				}
			});
			
			
			// This runs inside the try, so if the cast fails the stack trace is printed and pack,
			// setSize and setResizable below are skipped.
			dfVrednostPoena.setVal(((IzradaNarudzbenice)getParent()).getVrednostPoena());
			
			
			pack();
			setSize(300, 108);
			setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A zero or negative value is ignored and the dialog stays open; only a positive value
		// reaches the parent.
		if(dfVrednostPoena.getVal() > 0){
			
			((IzradaNarudzbenice)getParent()).setVrednostPoena(dfVrednostPoena.getVal());
			dispose();
		}
		
	}

	public static Object getGUIBuilderInstance() {
		// Uses the Boolean constructor, which builds no components and reads nothing from the
		// session.
		return new PromenaVrednostiPoena(Boolean.FALSE);
	}

	public PromenaVrednostiPoena(Boolean initGUI) {
	}
	
}
