/*
 * Shows a dialog that collects the criteria for building a stock list: list type, price basis,
 * quantity basis and sort order, each chosen with radio buttons in its own titled panel. The
 * static getKriterijum methods build the dialog, make it modal and show it, so they block until
 * the dialog is disposed. Pressing OK runs actionPerformed, which joins the four selected action
 * commands with "|" into one string, stores it in kriterijum and disposes the dialog. The static
 * method then returns that string. When a Radnajedinica is passed, updateGUI may lock the price
 * choice before the dialog is shown.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;

/**
 * Sadrzi sve pojmove neophodne za kreiranje lager liste
 */
public class PzDialogKriterijum extends PzDialog {

	private static final long serialVersionUID = 2619006927501208333L;
	/**
	 * Each of the four PzButtonPanel fields holds one group of radio buttons, and actionPerformed
	 * reads back the selected button of each group.
	 */
	private PzButtonPanel pnlVrsta;
	private PzButtonPanel pnlCena;
	private JRadioButton rbtnLeksikografski;
	private JRadioButton rbtnSifra;
	private PzButtonPanel pnlSort;
	private PzPanel pnlIzbor;
	private PzPanel mainPanel;
	private PzPanelHeader header;
	private PzButton btnOK;
	private JRadioButton rbtnAlocirana;
	private JRadioButton rbtnUkupna;
	private JRadioButton rbtnRaspoloziva;
	private PzButtonPanel pnlKolicina;
	private JRadioButton rbtnProsNabCena;
	private JRadioButton rbtnProdCena;
	private JRadioButton rbtnPocStanje;
	private JRadioButton rbtnTrenutna;
	/**
	 * Set only in actionPerformed, so it stays null unless OK was handled before the dialog
	 * closed.
	 */
	private String kriterijum;
	private JRadioButton rbtnBezKolicine;


	/**
	 * Auto-generated main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Swing components must be built and shown on the event dispatch thread, so construction
		// is queued there instead of running on the main thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogKriterijum inst = new PzDialogKriterijum(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogKriterijum(JFrame frame) {
		super(frame);
		initGUI();
		// Must follow initGUI, because btnOK is only created there and would still be null before
		// it.
		setFirstComponentInFocus(btnOK);
	}

	public PzDialogKriterijum(PzDialog parent) {
		super(parent);
		initGUI();
		setFirstComponentInFocus(btnOK);
	}
	
	public PzDialogKriterijum(PzDialog parent, Radnajedinica rj) {
		super(parent);
		initGUI();
		// Runs after initGUI, since it changes radio buttons that initGUI creates, and before the
		// dialog is shown.
		updateGUI(rj);
		setFirstComponentInFocus(btnOK);
	}
	
	private void updateGUI(Radnajedinica rj) {
		// The unit's type is compared first, and getNacinVodjenja is only called when that type is
		// not "S". Both rj and its type must be non-null, or equals throws NullPointerException.
		if (rj.getTip().equals("S") || rj.getNacinVodjenja().equals("PRNC")){
			rbtnProsNabCena.setSelected(true);
			rbtnProdCena.setSelected(false);
			// Disabling both price buttons stops the user from switching back, so the price part
			// of the criterion stays "po_prnc" for these units.
			rbtnProsNabCena.setEnabled(false);
			rbtnProdCena.setEnabled(false);
		}
	}

	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			this.setTitle("Lager lista");
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				BorderLayout mainPanelLayout = new BorderLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout);
				{
					header = new PzPanelHeader();
					mainPanel.add(header, BorderLayout.NORTH);
					header.setTitle("Kriterijum za formiranje liste");
					// If the image resource is missing, getResource returns null and the ImageIcon
					// constructor throws. The catch at the end of initGUI then swallows the error,
					// and every component after this point is left unbuilt.
					header.setIcon(new ImageIcon(getClass().
							getClassLoader()
								.getResource("rs/evvinor/analitike/resource/img/document.png")));
					header.setPreferredSize(new java.awt.Dimension(392, 98));
					header.setOpaque(false);
				}
				{
					pnlIzbor = new PzPanel();
					mainPanel.add(pnlIzbor, BorderLayout.CENTER);
					pnlIzbor.setOpaque(false);
					{
						pnlCena = new PzButtonPanel();
						pnlIzbor.add(pnlCena);
						GridBagLayout pnlCenaLayout = new GridBagLayout();
						pnlCena.setPreferredSize(new Dimension(187, 80));
						pnlCena.setBorder(BorderFactory.createTitledBorder("Izbor cene"));
						pnlCenaLayout.rowWeights = new double[] {0.1, 0.1};
						pnlCenaLayout.rowHeights = new int[] {7, 7};
						pnlCenaLayout.columnWeights = new double[] {0.1};
						pnlCenaLayout.columnWidths = new int[] {7};
						pnlCena.setLayout(pnlCenaLayout);
						pnlCena.setOpaque(false);
						{
							rbtnProdCena = new JRadioButton();
							pnlCena.add(rbtnProdCena, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
							rbtnProdCena.setText("Po prodajnoj");
							rbtnProdCena.setActionCommand("po_prodajnoj");
							// The preselected buttons in the four groups (Po prodajnoj, Trenutna,
							// Raspoloživa, Šifra) make up the criterion returned when the user
							// presses OK without changing anything.
							rbtnProdCena.setSelected(true);
							rbtnProdCena.setOpaque(false);
						}
						{
							rbtnProsNabCena = new JRadioButton();
							pnlCena.add(rbtnProsNabCena, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
							rbtnProsNabCena.setText("Po prosečnoj nabavnoj");
							// Each action command is the exact token that ends up in the criterion
							// string, so changing one changes what callers parse.
							rbtnProsNabCena.setActionCommand("po_prnc");
							rbtnProsNabCena.setOpaque(false);
						}
					}
					{
						pnlVrsta = new PzButtonPanel();
						pnlIzbor.add(pnlVrsta);
						GridBagLayout pnlVrstaLayout = new GridBagLayout();
						pnlVrsta.setPreferredSize(new Dimension(176, 80));
						pnlVrsta.setBorder(BorderFactory.createTitledBorder("Izbor tipa lager liste"));
						pnlVrstaLayout.rowWeights = new double[] {0.1, 0.1};
						pnlVrstaLayout.rowHeights = new int[] {7, 7};
						pnlVrstaLayout.columnWeights = new double[] {0.1};
						pnlVrstaLayout.columnWidths = new int[] {7};
						pnlVrsta.setLayout(pnlVrstaLayout);
						pnlVrsta.setOpaque(false);
						{
							rbtnTrenutna = new JRadioButton();
							pnlVrsta.add(rbtnTrenutna, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
							rbtnTrenutna.setText("Trenutna");
							rbtnTrenutna.setActionCommand("trenutna");
							rbtnTrenutna.setSelected(true);
							rbtnTrenutna.setOpaque(false);
						}
						{
							rbtnPocStanje = new JRadioButton();
							pnlVrsta.add(rbtnPocStanje, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
							rbtnPocStanje.setText("Početno stanje");
							rbtnPocStanje.setActionCommand("poc_stanje");
							rbtnPocStanje.setOpaque(false);
						}
					}
					{
						pnlKolicina = new PzButtonPanel();
						pnlIzbor.add(pnlKolicina);
						GridBagLayout pnlKolicinaLayout = new GridBagLayout();
						pnlKolicinaLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
						pnlKolicinaLayout.rowHeights = new int[] {7, 7, 7};
						pnlKolicinaLayout.columnWeights = new double[] {0.1};
						pnlKolicinaLayout.columnWidths = new int[] {7};
						pnlKolicina.setLayout(pnlKolicinaLayout);
						pnlKolicina.setBorder(BorderFactory.createTitledBorder("Izbor količine"));
						pnlKolicina.setPreferredSize(new java.awt.Dimension(369, 102));
						pnlKolicina.setOpaque(false);
						{
							rbtnRaspoloziva = new JRadioButton();
							pnlKolicina.add(rbtnRaspoloziva, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
							// The label describes the quantity as the total minus the allocated
							// amount.
							rbtnRaspoloziva.setText("Raspoloživa (ukupna umanjena za alociranu)");
							rbtnRaspoloziva.setActionCommand("raspoloziva");
							rbtnRaspoloziva.setSelected(true);
							rbtnRaspoloziva.setOpaque(false);
						}
						{
							rbtnUkupna = new JRadioButton();
							pnlKolicina.add(rbtnUkupna, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
							rbtnUkupna.setText("Ukupna");
							rbtnUkupna.setActionCommand("ukupna");
							rbtnUkupna.setOpaque(false);
						}
						{
							rbtnAlocirana = new JRadioButton();
							pnlKolicina.add(rbtnAlocirana, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
							rbtnAlocirana.setText("Alocirana");
							rbtnAlocirana.setActionCommand("alocirana");
							rbtnAlocirana.setOpaque(false);
						}
						{
							rbtnBezKolicine = new JRadioButton();
							pnlKolicina.add(rbtnBezKolicine, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
							rbtnBezKolicine.setText("Bez kolicine");
							rbtnBezKolicine.setActionCommand("bez_kolicine");
							rbtnBezKolicine.setOpaque(false);
						}
					}
					{
						pnlSort = new PzButtonPanel();
						pnlIzbor.add(pnlSort);
						GridBagLayout pnlSortLayout = new GridBagLayout();
						pnlSort.setPreferredSize(new java.awt.Dimension(367, 81));
						pnlSort.setBorder(BorderFactory.createTitledBorder("Sortni pojmovi"));
						pnlSortLayout.rowWeights = new double[] {0.1, 0.1};
						pnlSortLayout.rowHeights = new int[] {7, 7};
						pnlSortLayout.columnWeights = new double[] {0.1};
						pnlSortLayout.columnWidths = new int[] {7};
						pnlSort.setLayout(pnlSortLayout);
						pnlSort.setOpaque(false);
						{
							rbtnSifra = new JRadioButton();
							pnlSort.add(rbtnSifra, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
							rbtnSifra.setText("U rastućem redosledu šifre");
							rbtnSifra.setActionCommand("sifra");
							rbtnSifra.setSelected(true);
							rbtnSifra.setOpaque(false);
						}
						{
							rbtnLeksikografski = new JRadioButton();
							pnlSort.add(rbtnLeksikografski, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
							rbtnLeksikografski.setText("Leksikografski (po nazivu)");
							rbtnLeksikografski.setActionCommand("naziv");
							rbtnLeksikografski.setOpaque(false);
						}
					}
					{
						btnOK = new PzButton();
						pnlIzbor.add(btnOK);
						btnOK.setText("OK");
						btnOK.setPreferredSize(new java.awt.Dimension(130, 35));
						btnOK.setIcon(new ImageIcon(getClass().getClassLoader().
								getResource("rs/evvinor/analitike/resource/img/check.png")));
						btnOK.addActionListener(this);
						// As the root pane's default button, btnOK is also triggered by Enter, so
						// pressing Enter builds the criterion just as a click does.
						getRootPane().setDefaultButton(btnOK);	
					}
				}
			}
			// The layout is packed first, then the fixed size below replaces the packed size, and
			// resizing is disabled so the panels keep their arrangement.
			pack();
			this.setSize(435, 477);
			this.setResizable(false);
		} catch (Exception e) {
			// Any exception during construction is only printed, so the dialog can still open with
			// some components missing.
			e.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The four tokens are always in the order type, price, quantity, sort. For example, with
		// the default selections, and if each panel returns its selected button's action command,
		// the result is "trenutna|po_prodajnoj|raspoloziva|sifra".
		kriterijum = pnlVrsta.getSelectedButtonActionCommand() + "|"
			 + pnlCena.getSelectedButtonActionCommand() + "|"
			 + pnlKolicina.getSelectedButtonActionCommand() + "|"
			 + pnlSort.getSelectedButtonActionCommand();
		
		// Disposing the dialog ends the blocking setVisible call in getKriterijum, which then
		// reads kriterijum.
		this.dispose();
	}

	/*-----------------------------------------------------------------------------------
	 ****************  METODE KOJIM IZ KODA DEFINISEMO IZBOR KRITERIJUMA  ***************
	 -----------------------------------------------------------------------------------
	 */
	
	/**
	 * Ova metoda sluzi GUI builderu
	 * @return
	 */
	public static Object getGUIBuilderInstance(){
		// Uses the Boolean constructor, which skips initGUI, so the returned instance has no
		// components and all its panel and button fields are null.
		return new PzDialogKriterijum(Boolean.FALSE);
	}
	
	/**
	 * Ovaj konstruktor sluzi GUI builderu
	 */
	public PzDialogKriterijum(Boolean initGUI){
		
	}
	
	/**
	 * Ova staticka metoda sluzi za pozivanje PzDialogKriterijum kako bi se izabrao
	 * zeljeni kriterijum.
	 * @param parent
	 * @return
	 */
	public static String getKriterijum(PzDialog parent){
		// Uses the parent-only constructor, so all four defaults stay selected and enabled.
		PzDialogKriterijum dlg = new PzDialogKriterijum(parent);
		dlg.setLocationRelativeTo(parent);
		// Modality has to be set before setVisible, so that setVisible blocks and the next line
		// reads kriterijum only after the dialog is disposed.
		dlg.setModal(true);
		
		dlg.setVisible(true);
		// Returns whatever actionPerformed stored, or null if the dialog closed without OK being
		// handled.
		return dlg.getKriterijum();
	}
	
	/**
	 * Sluzi za pozivanje iz RadneJedinice za podesavanje kriterijuma, shodno
	 * nacinu vodjenja jedinice i njenom tipu.
	 * @param parent
	 * @param rj
	 * @return
	 */
	public static String getKriterijum(PzDialog parent, Radnajedinica rj){
		// The Radnajedinica is used to preselect and lock the price choice before the dialog
		// becomes visible.
		PzDialogKriterijum dlg = new PzDialogKriterijum(parent, rj);
		dlg.setLocationRelativeTo(parent);
		dlg.setModal(true);
		
		// Blocks like the single-argument version, so the returned string reflects the user's
		// final selection.
		dlg.setVisible(true);
		return dlg.getKriterijum();
	}
	
	/**
	 * Reads the field after disposal; a disposed dialog keeps its field values, so the string is
	 * still available.
	 */
	private String getKriterijum() {
		if (pnlVrsta.getSelectedButton()==rbtnPocStanje){
			
		}
		return kriterijum;
	}
}
