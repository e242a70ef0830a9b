/*
 * Lets the user change the commission percentage of one item in a consignment settlement. The
 * dialog works on three session parameters: "stavka" (the item), "obracun" (the settlement) and
 * "table" (the table showing the items). The PzDialog constructor fills the fields from the item.
 * On OK the dialog stores the new percentage on the item and swaps the item's old commission
 * amount for the new one in the settlement total. It then recomputes the amount payable and saves
 * the settlement and the item in one transaction before telling the table to refresh. The JFrame
 * constructor only builds the GUI and does not read the session.
 */
package rs.evvinor.konsignacije.gui.obracun;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalobracunkonsignacije;
import rs.evvinor.db.entity.Obracunkonsignacije;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzMathUtility;

public class PzDialogIzmenaProvizije  extends PzDialogInsert  {
	private PzPanel mainPanel;
	private PzPanel pnlCenter;
	private PzButton btnOk;
	private PzDoubleField iznosProvizijeField;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JLabel jLabelNazivArtikla;
	private JLabel jLabelNaziv;
	private PzPanel pnlButtons;
	private PzTextField tfSifraArtikla;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogIzmenaProvizije inst = new PzDialogIzmenaProvizije(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogIzmenaProvizije(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * The session must already hold an Artikalobracunkonsignacije under "stavka" before this
	 * constructor runs. The name label joins getNaziv and getBliziOpis with no separator between
	 * them.
	 */
	public PzDialogIzmenaProvizije(PzDialog frame) {
		super(frame);
		initGUI();
		
		Artikalobracunkonsignacije artob = (Artikalobracunkonsignacije)getSession().getParameter("stavka");
		tfSifraArtikla.setVal(artob.getSifra());
		jLabelNazivArtikla.setText(artob.getNaziv()+artob.getBliziOpis());
		
		iznosProvizijeField.setVal(artob.getProvizija());
		
		// The code field cannot take focus, so the user cannot tab into it or type in it, and the
		// focus request lands on the commission field.
		tfSifraArtikla.setFocusable(false);
		iznosProvizijeField.requestFocus();
		
		paintPanel();
	}
	
	
	
	/**
	 * Uses the session's "gradient" parameter if it is set, otherwise PzGradient.DEFAULT_GRADIENT.
	 */
	private void paintPanel(){
		mainPanel.setPaintGradient(true);
		if(getSession().getParameter("gradient")!=null){
			mainPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
		}else{
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	protected void initGUI() {
		try {
			setTitle("Izmena provizije");
			{
				mainPanel = new PzPanel();
				AnchorLayout mainPanelLayout = new AnchorLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout);
				{
					pnlCenter = new PzPanel();
					GridBagLayout pnlCenterLayout = new GridBagLayout();
					mainPanel.add(pnlCenter, new AnchorConstraint(86, 1001, 636, 1, 1, 1, 1, 1));
					pnlCenterLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
					pnlCenterLayout.rowHeights = new int[] {13, 24, 25, 25, 20};
					// Column 4 has weight 2.0 and column 0 has 0.1, so most extra width goes to
					// the right edge and the labels and fields stay near the left.
					pnlCenterLayout.columnWeights = new double[] {0.1, 0.0, 0.0, 0.0, 2.0};
					pnlCenterLayout.columnWidths = new int[] {20, 126, 129, 91, 7};
					pnlCenter.setLayout(pnlCenterLayout);
					pnlCenter.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pnlCenter.add(jLabel1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel1.setText("Šifra artikla:");
					}
					{
						jLabel2 = new JLabel();
						pnlCenter.add(jLabel2, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel2.setText("Provizija:");
					}
					{
						jLabelNaziv = new JLabel();
						pnlCenter.add(jLabelNaziv, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabelNaziv.setText("Naziv artikla");
					}
					{
						jLabelNazivArtikla = new JLabel();
						pnlCenter.add(jLabelNazivArtikla, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						jLabelNazivArtikla.setText(" ");
					}
					{
						iznosProvizijeField = new PzDoubleField();
						pnlCenter.add(iznosProvizijeField, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						iznosProvizijeField.setFont(new Font("Tahoma",Font.PLAIN,14));
					}
					{
						tfSifraArtikla = new PzTextField();
						pnlCenter.add(tfSifraArtikla, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						tfSifraArtikla.setFont(new Font("Tahoma",Font.PLAIN,14));
						tfSifraArtikla.setSize(60, 24);
					}
				}
				{
					pnlButtons = new PzPanel();
					GridBagLayout pnlButtonsLayout = new GridBagLayout();
					mainPanel.add(pnlButtons, new AnchorConstraint(664, 1001, 997, 1, 1, 1, 1, 1));
					pnlButtonsLayout.rowWeights = new double[] {0.1};
					pnlButtonsLayout.rowHeights = new int[] {7};
					pnlButtonsLayout.columnWeights = new double[] {0.1, 0.0, 0.0, 0.1, 0.1};
					pnlButtonsLayout.columnWidths = new int[] {20, 77, 132, 20, 20};
					pnlButtons.setLayout(pnlButtonsLayout);
					pnlButtons.setOpaque(false);
					{
						btnOk = new PzButton();
						pnlButtons.add(btnOk, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setText("OK");
						btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/check.png")));
						btnOk.setPreferredSize(new Dimension(120, 32));
						btnOk.setActionCommand("OK");
						btnOk.setSize(120, 40);
						btnOk.addActionListener(this);
					}
				}
			}
			pack();
			this.setResizable(false);
			this.setSize(424, 233);
		} catch (Exception e) {
			// Any exception while building the GUI goes to the shared handler instead of
			// propagating out of the constructor.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	

	@Override
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		// The cast assumes the event comes from a PzButton, and btnOk is the only component
		// registered with this listener.
		String actionCommand = ((PzButton)e.getSource()).getActionCommand();
		
		if(actionCommand.equals("OK")){
			// The new value is a percentage, just like the one already stored on the item.
			double novaProvizija = iznosProvizijeField.getVal();
			Artikalobracunkonsignacije ao = (Artikalobracunkonsignacije) getSession().getParameter("stavka");
			// The old percentage has to be read before setProvizija overwrites it, because the
			// settlement correction needs both values.
			double staraProvizija = ao.getProvizija();
			Obracunkonsignacije obracunKons = (Obracunkonsignacije) getSession().getParameter("obracun");
			
			// replace the old commission amount of this item with the new one in the settlement total
			ao.setProvizija(novaProvizija);
			// Each amount is quantity times price times percentage divided by 100, rounded
			// separately by roundToBigDecimal. For example, with quantity 10, price 50, old
			// percentage 5 and new percentage 8, the code subtracts 25 and adds 40, so the
			// settlement commission rises by 15.
			obracunKons.setProvizija(obracunKons.getProvizija().subtract(PzMathUtility.roundToBigDecimal(ao.getKolicina()*ao.getCena()*staraProvizija/100)).add(PzMathUtility.roundToBigDecimal(ao.getKolicina()*ao.getCena()*novaProvizija/100)));
			// The amount payable is always recomputed as the settlement amount minus its
			// commission, so in the example above it falls by 15.
			obracunKons.setZaPlacanje(obracunKons.getIznos().subtract(obracunKons.getProvizija()));
			// The settlement merge and the item update share this EntityManager, so they commit or
			// roll back together.
			em.getTransaction().begin();
			try {
				em.merge(obracunKons);
				((PzTable)getSession().getParameter("table")).updateSelectedEntity(ao, em);
				em.getTransaction().commit();
			} finally {
				// This branch is reached only if commit did not run. The exception then
				// propagates, so the table refresh and dispose are skipped, and the item and
				// settlement objects in memory still hold the new values.
				if(em.getTransaction().isActive()){
					em.getTransaction().rollback();
				}
			}
			((PzTable)getSession().getParameter("table")).commitUpdate();
			
			// The dialog closes only after a successful commit and the table refresh.
			dispose();
		}
		
	}
	
	

	public void setEntity(PzEntity entity, Component component) {}

	/**
	 * Returns an instance for the GUI builder, without building the GUI.
	 */
	public static Object getGUIBuilderInstance()
	{
		return new PzDialogIzmenaProvizije(Boolean.FALSE);
	}

	/**
	 * Constructor that does not build the GUI.
	 */
	public PzDialogIzmenaProvizije(Boolean initGUI)
	{
	}

	protected void onInsert() {
	}

	protected void onUpdate() {
	}

	protected void setHeaderOnInsert() {
	}

	protected void setHeaderOnUpdate() {
	}
}
