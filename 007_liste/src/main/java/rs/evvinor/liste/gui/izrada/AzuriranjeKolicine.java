/*
 * A small dialog that edits quantity, auxiliary quantity, price and auxiliary price of the article
 * row selected in a table. The parent-taking constructor builds the form, takes the table from the
 * session under table_artikli, and copies the selected Artikallista's four values into the fields.
 * Pressing OK writes the field values back into that same entity, asks the table to update its
 * selected row, and closes the dialog.
 */
package rs.evvinor.liste.gui.izrada;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTableEntity;
import rs.evvinor.swing.fields.PzDoubleField;

public class AzuriranjeKolicine extends PzDialog{
	private static final long serialVersionUID = 5757085793588104332L;
	private final PzPanel contentPanel = new PzPanel();
	private JLabel lblKolicina;
	private PzDoubleField dblKolicina;
	private JLabel lblPomocnaKolicina;
	private PzDoubleField dblPomKolicina;
	private JLabel lblCena;
	private PzDoubleField dblCena;
	private PzScrollableTableEntity table;
	/**
	 * The selected row's entity; it is edited in place and handed back to the table on OK.
	 */
	private Artikallista al;
	private PzDoubleField dblPomCena;
	private JLabel lblPomCena;
	private JButton okButton;

	/**
	 * Opens the bare form with no table or entity loaded.
	 */
	public static void main(String[] args) {
		try {
			AzuriranjeKolicine dialog = new AzuriranjeKolicine();
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Create the dialog.
	 */
	public AzuriranjeKolicine() {
		initGUI();
	}
	
	@SuppressWarnings("unchecked")
	public AzuriranjeKolicine(PzDialog dialog){
		super(dialog);
		initGUI();

		table = (PzScrollableTableEntity) getSession().getParameter("table_artikli");
		al = (Artikallista)table.getSelectedEntity();
		
		dblKolicina.setVal(al.getKolicina());			
		dblPomKolicina.setVal(al.getPomKolicina());			
		// Prices go in through setVal, but on OK they are read back with getBigDecimal.
		dblCena.setVal(al.getCena());
		dblPomCena.setVal(al.getPomCena());
		
		
		
	}
	
	/**
	 * Lays out four label and field rows plus the OK button on a GridBag grid: labels in column 1,
	 * fields spanning columns 3 and 4, and the button in row 4 across five columns. Only column 5
	 * and row 4 have weight, so any extra space collects there.
	 */
	private void initGUI() {
		setTitle("Ažuriranje količine i cene");
		setSize(382, 213);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		
		contentPanel.setPaintGradient(true);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[] {0, 123, 0, 56, 57, 20, 0, 0};
		gbl_contentPanel.rowHeights = new int[] {28, 25, 25, 25, 20, 0};
		gbl_contentPanel.columnWeights = new double[]{0.0,0.0, 0.0, 0.0, 0.0, 0.1,0.0, Double.MIN_VALUE};
		gbl_contentPanel.rowWeights = new double[]{0.0,0.0,0.0, 0.0, 0.1, Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);
		{
			lblKolicina = new JLabel("Količina:");
			GridBagConstraints gbc_lblKolicina = new GridBagConstraints();
			gbc_lblKolicina.anchor = GridBagConstraints.EAST;
			gbc_lblKolicina.insets = new Insets(0, 0, 5, 5);
			gbc_lblKolicina.gridx = 1;
			gbc_lblKolicina.gridy = 0;
			contentPanel.add(lblKolicina, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		}
		{
			dblKolicina = new PzDoubleField();
			dblKolicina.removeEnterBehaviour();
			GridBagConstraints gbc_dblKolicina = new GridBagConstraints();
			gbc_dblKolicina.insets = new Insets(0, 0, 5, 5);
			gbc_dblKolicina.fill = GridBagConstraints.HORIZONTAL;
			gbc_dblKolicina.gridx = 3;
			gbc_dblKolicina.gridy = 0;
			// Spans two columns, 3 and 4, so all four fields line up with the same width.
			contentPanel.add(dblKolicina, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 2, 0), 0, 0));
		}
		{
			lblPomocnaKolicina = new JLabel("Pomoćna količina:");
			GridBagConstraints gbc_lblPomocnaKolicina = new GridBagConstraints();
			gbc_lblPomocnaKolicina.anchor = GridBagConstraints.EAST;
			gbc_lblPomocnaKolicina.insets = new Insets(0, 0, 5, 5);
			gbc_lblPomocnaKolicina.gridx = 1;
			gbc_lblPomocnaKolicina.gridy = 1;
			contentPanel.add(lblPomocnaKolicina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		
		}
		{
			dblPomKolicina = new PzDoubleField();
			dblPomKolicina.removeEnterBehaviour();
			GridBagConstraints gbc_dblPomKolicina = new GridBagConstraints();
			gbc_dblPomKolicina.insets = new Insets(0, 0, 5, 5);
			gbc_dblPomKolicina.fill = GridBagConstraints.HORIZONTAL;
			gbc_dblPomKolicina.gridx = 3;
			gbc_dblPomKolicina.gridy = 1;
			contentPanel.add(dblPomKolicina,  new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 2, 0), 0, 0));
		}
		{
			lblCena = new JLabel("Cena:");
			GridBagConstraints gbc_lblCena = new GridBagConstraints();
			gbc_lblCena.anchor = GridBagConstraints.EAST;
			gbc_lblCena.insets = new Insets(0, 0, 0, 5);
			gbc_lblCena.gridx = 1;
			gbc_lblCena.gridy = 2;
			contentPanel.add(lblCena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		}
		{
			dblCena = new PzDoubleField();
			dblCena.removeEnterBehaviour();
			GridBagConstraints gbc_dblCena = new GridBagConstraints();
			gbc_dblCena.insets = new Insets(0, 0, 0, 5);
			gbc_dblCena.fill = GridBagConstraints.HORIZONTAL;
			gbc_dblCena.gridx = 3;
			gbc_dblCena.gridy = 2;
			contentPanel.add(dblCena, new GridBagConstraints(3, 2, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 2, 0), 0, 0));
		}
		{
			okButton = new JButton("OK");
			contentPanel.add(okButton, new GridBagConstraints(1, 4, 5, 1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
							0, 0, 0), 0, 0));
			okButton.setIcon(new ImageIcon(AzuriranjeKolicine.class
					.getResource("/rs/evvinor/liste/resource/img/check.png")));
			okButton.setActionCommand("OK");
			// The dialog itself is the listener, so actionPerformed below handles OK.
			okButton.addActionListener(this);

			// With fill NONE the button keeps this preferred size of 115 by 31 instead of
			// stretching across its five columns.
			okButton.setPreferredSize(new Dimension(115, 31));
			// Made the default button, so Enter in the dialog presses OK.
			getRootPane().setDefaultButton(okButton);
		}
		{
			lblPomCena = new JLabel("Pomoćna cena:");
			contentPanel.add(lblPomCena, new GridBagConstraints(1, 3, 1, 1, 0, 0,
					GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
		}
		{
			dblPomCena = new PzDoubleField();
			contentPanel.add(dblPomCena, new GridBagConstraints(3, 3, 2, 1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 2, 0), 0, 0));
		}
	}
	
	/**
	 * Copies the fields into the entity, quantities via getVal and prices via getBigDecimal, then
	 * passes it to updateSelectedEntity with true. The dialog closes whether that call returns
	 * true or false.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		
		al.setKolicina(dblKolicina.getVal());
		al.setPomKolicina(dblPomKolicina.getVal());
		al.setCena(dblCena.getBigDecimal());
		al.setPomCena(dblPomCena.getBigDecimal());
		
		if(table.updateSelectedEntity(al, true)){
		}
		dispose();
		
	}
}
