/*
 * Edits one tax line of a cost document: its base, its amount and a flag for tax charged at
 * import. passSelectedPorez has to run first. It reads the calculation, cost type and cost partner
 * from the dialog parameters, uses them to decide whether the flag is shown and locked, and copies
 * the tax's stored values into the fields. modifyPorez writes the fields and the flag back onto
 * the selected tax, and the OK button hands over to confirmChanges. Entering the amount field
 * recomputes the amount from the base and the tariff rate.
 */
package rs.evvinor.proizvodnja.gui.prijemnice.troskovi;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.custom.PzDialogPorez;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogPorezTroskovi extends PzDialogPorez {
	
	private static final long serialVersionUID = 3754714125154376114L;
	private PzPanelHeader header;
	private PzPanel panel;
	private PzButton btnOK;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzDoubleField iznos;
	private PzDoubleField osnovica;
	private JCheckBox chckbxPorezkoduvoza;
	private PzPanel mainPanel;
	
	public PzDialogPorezTroskovi() {
		initGUI();
		paintPanel();   
	}


	@Override
	public void passSelectedPorez(PzTaksaDokument porez) throws Exception {
		super.passSelectedPorez(porez);
	
		Taksakalkulacija tt = (Taksakalkulacija) porez;
		Kalkulacija k = (Kalkulacija) this.getParameters().get("kalkulacija");
		
		String tip = (String) this.getParameters().get("tip");
		Komitent komitent = (Komitent) this.getParameters().get("trosak_komitent");
		
		// Without a cost partner nothing else is set up, and the message tells the user to enter
		// the partner code first.
		if(komitent == null){
			throw new PzInfoException("Za trenutni trošak nije definisan komitent. Morate prvo uneti šifru komitenta!");
		}
		
		// carina or komitent of type 3: tax at import is always on and locked
		if(tip.equals(Trosak.TIP_CARINA) || komitent.getTip() == 3){
			chckbxPorezkoduvoza.setVisible(true);
			chckbxPorezkoduvoza.setSelected(true);
			chckbxPorezkoduvoza.setEnabled(false);
		} else{
			// For other costs the flag is offered only when the calculation's partner has
			// domaciKomitent 0, and it is ticked only when the stored value is exactly 1, so a
			// null or 0 leaves it clear.
			chckbxPorezkoduvoza.setVisible(k.getKomitent().getDomaciKomitent() == 0);
			chckbxPorezkoduvoza.setSelected(Short.valueOf((short) 1).equals(tt.getPorezKodUvoza()));
		}
			
		iznos.setVal(porez.getIznos());
		osnovica.setVal(porez.getOsnovica());
	}
	
	/**
	 * Copies both fields and the flag onto the selected tax; the flag is written even while the
	 * box is hidden, so a hidden box saves back the value loaded in passSelectedPorez, turned into
	 * 1 or 0.
	 */
	public void modifyPorez() {
		getSelectedPorez().setIznos(iznos.getBigDecimal());
		getSelectedPorez().setOsnovica(osnovica.getBigDecimal());
		
		((Taksakalkulacija) getSelectedPorez()).setPorezKodUvoza((short)(chckbxPorezkoduvoza.isSelected() ? 1 : 0));
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the OK button is registered with this listener, so confirming is the only action
		// event handled.
		confirmChanges();
	}
	
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		// Uses the session's gradient when there is a session and it holds one; otherwise the
		// default gradient is used, so the dialog also paints without a session.
		if (getSession() != null && getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) getSession().getParameter(
					"gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	protected void initGUI() {
		try {
			mainPanel = new PzPanel();
			BorderLayout thisLayout = new BorderLayout();
			mainPanel.setLayout(thisLayout);
			getContentPane().add(mainPanel, BorderLayout.CENTER);
		
			{
				header = new PzPanelHeader();
				header.setTitle("Unos poreza");
				header.setOpaque(false);
				mainPanel.add(header, BorderLayout.NORTH);
			}
			{
				panel = new PzPanel();
				panel.setOpaque(false);
				mainPanel.add(panel, BorderLayout.CENTER);
				GridBagLayout gbl_panel = new GridBagLayout();
				// Three columns (label, field, stretching spacer) and six rows: flag, base,
				// amount, a 5-pixel gap, the button and a bottom margin.
				gbl_panel.columnWidths = new int[]{80, 130, 10};
				gbl_panel.rowHeights = new int[]{5, 24, 24, 5, 30, 20};
				gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.1};
				gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
				panel.setLayout(gbl_panel);
				{
					chckbxPorezkoduvoza = new JCheckBox("Porez kod uvoza");
					// Stays hidden until passSelectedPorez decides whether the flag applies; the
					// -4 left inset shifts it 4 pixels left.
					chckbxPorezkoduvoza.setVisible(false);
					GridBagConstraints gbc_chckbxPorezkoduvoza = new GridBagConstraints();
					gbc_chckbxPorezkoduvoza.anchor = GridBagConstraints.WEST;
					gbc_chckbxPorezkoduvoza.insets = new Insets(0, -4, 5, 0);
					gbc_chckbxPorezkoduvoza.gridx = 1;
					gbc_chckbxPorezkoduvoza.gridy = 0;
					panel.add(chckbxPorezkoduvoza, gbc_chckbxPorezkoduvoza);
				}
				{
					jLabel1 = new JLabel();
					GridBagConstraints gbc_jLabel1 = new GridBagConstraints();
					gbc_jLabel1.fill = GridBagConstraints.HORIZONTAL;
					gbc_jLabel1.insets = new Insets(0, 20, 5, 5);
					gbc_jLabel1.gridx = 0;
					gbc_jLabel1.gridy = 1;
					panel.add(jLabel1, gbc_jLabel1);
					jLabel1.setText("Osnovica:");
				}
				{
					osnovica = new PzDoubleField();
					GridBagConstraints gbc_osnovica = new GridBagConstraints();
					gbc_osnovica.fill = GridBagConstraints.BOTH;
					gbc_osnovica.insets = new Insets(0, 0, 5, 0);
					gbc_osnovica.gridx = 1;
					gbc_osnovica.gridy = 1;
					panel.add(osnovica, gbc_osnovica);
				}
				{
					jLabel2 = new JLabel();
					GridBagConstraints gbc_jLabel2 = new GridBagConstraints();
					gbc_jLabel2.fill = GridBagConstraints.HORIZONTAL;
					gbc_jLabel2.insets = new Insets(0, 20, 5, 5);
					gbc_jLabel2.gridx = 0;
					gbc_jLabel2.gridy = 2;
					panel.add(jLabel2, gbc_jLabel2);
					jLabel2.setText("Iznos:");
				}
				{
					iznos = new PzDoubleField();
					GridBagConstraints gbc_iznos = new GridBagConstraints();
					gbc_iznos.fill = GridBagConstraints.BOTH;
					gbc_iznos.insets = new Insets(0, 0, 5, 0);
					gbc_iznos.gridx = 1;
					gbc_iznos.gridy = 2;
					panel.add(iznos, gbc_iznos);
					// Each time the amount field gains focus its content is replaced by the
					// computed value, so a typed amount lasts only until the field is entered
					// again.
					iznos.addFocusListener(new FocusAdapter() {
						public void focusGained(FocusEvent evt) {
							iznosFocusGained(evt);
						}
					});
				}
				{
					btnOK = new PzButton();
					GridBagConstraints gbc_btnOK = new GridBagConstraints();
					gbc_btnOK.fill = GridBagConstraints.BOTH;
					gbc_btnOK.gridx = 1;
					gbc_btnOK.gridy = 4;
					panel.add(btnOK, gbc_btnOK);
					btnOK.setText("Potvrdi");
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
					btnOK.addActionListener(this);
				}
			}
		
			pack();
			this.setResizable(false);
		
		} catch (Exception e) {
			// Build errors are only printed, and the constructor still goes on to paintPanel.
			e.printStackTrace();
		}
	}

    // fills the amount from the base and the tariff group's rate (percent)
    private void iznosFocusGained(FocusEvent evt) {
    	// Example: base 1000 and rate 20 give 1000 * 20 / 100 = 200. A selected tax with a tariff
    	// group must exist, so passSelectedPorez has to have run before the field can be focused.
    	iznos.setVal(osnovica.getVal()*Double.valueOf(this.getSelectedPorez().getTarifnagrupa().getStopa())/100);
    }

}
