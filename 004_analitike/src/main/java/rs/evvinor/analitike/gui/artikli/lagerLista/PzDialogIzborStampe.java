/*
 * Modal dialog that asks which stock-list print variant to produce. getIzborZaStampu builds it
 * over the parent and blocks until it closes. It returns the action command of the selected radio
 * button, one of four short keys, and not the displayed label. The first option is preselected.
 * Closing the window without pressing Potvrdi returns null, because only the button handler
 * records a choice.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;

public class PzDialogIzborStampe extends PzDialog {
	
	/**
	 * These texts are both the radio button labels and the keys used to find each child button and
	 * set its action command.
	 */
	public static final String STAMPA_KOLICINA_CENA_SA_L = "Štampa sa koliinom i cenom sa lokacijom";
	public static final String STAMPA_KOLICINA_CENA_BEZ_L = "Štampa sa koliinom i cenom bez lokacije";
	public static final String STAMPA_LOKACIJE_BEZ_CENE = "Lokacije: bez cene";
	public static final String STAMPA_LOKACIJE_BEZ_KOLICINE = "Lokacije: bez kolicine";
	
	private PzPanel mainPanel;
	private PzRadioGroup panelRBs;
	private JButton btnPotvrdi;
	
	/**
	 * Stays null unless Potvrdi is pressed.
	 */
	private String izbor;
	
	public PzDialogIzborStampe(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				mainPanelLayout.rowHeights = new int[] {15, 109, 10, 7};
				mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				mainPanelLayout.columnWidths = new int[] {15, 99, 98, 7};
				mainPanel.setLayout(mainPanelLayout);
				{
					panelRBs = new PzRadioGroup(new String[]{
							PzDialogIzborStampe.STAMPA_KOLICINA_CENA_SA_L, 
							PzDialogIzborStampe.STAMPA_KOLICINA_CENA_BEZ_L, 
							PzDialogIzborStampe.STAMPA_LOKACIJE_BEZ_CENE, 
							PzDialogIzborStampe.STAMPA_LOKACIJE_BEZ_KOLICINE});
					BoxLayout panelRBsLayout = new BoxLayout(panelRBs, javax.swing.BoxLayout.Y_AXIS);
					panelRBs.setLayout(panelRBsLayout);
					mainPanel.add(panelRBs, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 15), 0, 0));
					panelRBs.setBorder(BorderFactory.createTitledBorder("Izbor stampe"));
					// Preselected, so pressing Potvrdi at once returns "kolicinaIcenaSaL".
					panelRBs.setSelectedValue(PzDialogIzborStampe.STAMPA_KOLICINA_CENA_SA_L);
					panelRBs.setOpaque(false);
					// These action commands are the values callers receive from getIzborZaStampu.
					panelRBs.getChildButton(PzDialogIzborStampe.STAMPA_KOLICINA_CENA_SA_L).setActionCommand("kolicinaIcenaSaL");
					panelRBs.getChildButton(PzDialogIzborStampe.STAMPA_KOLICINA_CENA_BEZ_L).setActionCommand("kolicinaIcenaBezL");
					panelRBs.getChildButton(PzDialogIzborStampe.STAMPA_LOKACIJE_BEZ_CENE).setActionCommand("bezCene");
					panelRBs.getChildButton(PzDialogIzborStampe.STAMPA_LOKACIJE_BEZ_KOLICINE).setActionCommand("bezKolicine");
				}
				{
					btnPotvrdi = new PzButton();
					mainPanel.add(btnPotvrdi, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(14, 60, 14, 60), 0, 0));
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					btnPotvrdi.addActionListener(this);
				}
			}
			this.setSize(310, 242);
			this.setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The only listener is Potvrdi, so any event here records the current choice and closes
		// the dialog.
		izbor = panelRBs.getSelectedButton().getActionCommand();
		this.dispose();
	}

	public static String getIzborZaStampu(PzDialog parent) {
		PzDialogIzborStampe dlg = new PzDialogIzborStampe(parent);
		dlg.setLocationRelativeTo(parent);
		// Being modal, setVisible blocks until actionPerformed or a window close disposes the
		// dialog, so the choice can be read right after it.
		dlg.setModal(true);
		dlg.setVisible(true);
		return dlg.getIzbor();
	}
	
	private String getIzbor() {
		return izbor;
	}
	
}
