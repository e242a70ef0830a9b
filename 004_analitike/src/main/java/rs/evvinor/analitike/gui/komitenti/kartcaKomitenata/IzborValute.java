/*
 * Shows a modal dialog that lets the user pick one currency code from the database and hands that
 * code back to the caller. The constructor builds a header with icon, title and separator, then
 * loads every Valuta row through JPA and fills the combo box with their codes. The Ok button
 * stores the chosen code and closes the dialog, while Escape clears it and closes.
 * getValutaFromUser opens the dialog modally and reads the result once it has closed; a null
 * result means nothing was chosen.
 */
package rs.evvinor.analitike.gui.komitenti.kartcaKomitenata;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;

public class IzborValute extends PzDialog{
	
	// kontrole
	private final PzButton pzbtnOk;
	private final PzComboBox pzComboBox;
	
	/**
	 * Holds the returned code; it starts null and only the Ok handler gives it a value, so any
	 * other way of closing leaves it null.
	 */
	private String selected = null;


	/**
	 *  konstruktor
	 * @param parent
	 */
	public IzborValute(PzDialog parent) {
		super(parent);
		setTitle("Izbor valute");
		
		PzPanel pzPanel = new PzPanel();
		pzPanel.setPaintGradient(true);
		getContentPane().add(pzPanel, BorderLayout.CENTER);
		GridBagLayout gbl_pzPanel = new GridBagLayout();
		gbl_pzPanel.columnWidths = new int[]{0, 0};
		// The first row is fixed at 72 pixels for the header, and its row weight of 0 keeps it
		// from growing, so only the second row takes extra height.
		gbl_pzPanel.rowHeights = new int[]{72, 0, 0};
		gbl_pzPanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_pzPanel.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		pzPanel.setLayout(gbl_pzPanel);
		
		PzPanel pzPanel_1 = new PzPanel();
		GridBagConstraints gbc_pzPanel_1 = new GridBagConstraints();
		gbc_pzPanel_1.insets = new Insets(0, 0, 5, 0);
		gbc_pzPanel_1.fill = GridBagConstraints.BOTH;
		gbc_pzPanel_1.gridx = 0;
		gbc_pzPanel_1.gridy = 0;
		pzPanel.add(pzPanel_1, gbc_pzPanel_1);
		GridBagLayout gbl_pzPanel_1 = new GridBagLayout();
		gbl_pzPanel_1.columnWidths = new int[]{65, 48, 11, 0};
		gbl_pzPanel_1.rowHeights = new int[]{46, 6, 0};
		gbl_pzPanel_1.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_pzPanel_1.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		pzPanel_1.setLayout(gbl_pzPanel_1);
		
		JLabel label = new JLabel("");
		label.setBorder(new EmptyBorder(10, 10, 10, 10));
		label.setIcon(new ImageIcon(IzborValute.class.getResource("/rs/evvinor/analitike/resource/img/currency_euro.png")));
		GridBagConstraints gbc_label = new GridBagConstraints();
		// Spanning two rows lets the icon sit beside both the title and the separator below it.
		gbc_label.gridheight = 2;
		gbc_label.insets = new Insets(0, 0, 0, 5);
		gbc_label.anchor = GridBagConstraints.NORTHWEST;
		gbc_label.gridx = 0;
		gbc_label.gridy = 0;
		pzPanel_1.add(label, gbc_label);
		
		JLabel lblIzborValute = new JLabel("Izbor valute");
		lblIzborValute.setHorizontalTextPosition(SwingConstants.LEFT);
		lblIzborValute.setHorizontalAlignment(SwingConstants.LEFT);
		lblIzborValute.setFont(new Font("Tahoma", Font.BOLD, 18));
		GridBagConstraints gbc_lblIzborValute = new GridBagConstraints();
		gbc_lblIzborValute.anchor = GridBagConstraints.SOUTHWEST;
		gbc_lblIzborValute.insets = new Insets(0, 0, 5, 5);
		gbc_lblIzborValute.gridx = 1;
		gbc_lblIzborValute.gridy = 0;
		pzPanel_1.add(lblIzborValute, gbc_lblIzborValute);
		
		JSeparator separator = new JSeparator();
		separator.setBorder(new EmptyBorder(0, 0, 0, 10));
		GridBagConstraints gbc_separator = new GridBagConstraints();
		gbc_separator.insets = new Insets(0, 0, 0, 5);
		gbc_separator.fill = GridBagConstraints.HORIZONTAL;
		gbc_separator.gridx = 1;
		gbc_separator.gridy = 1;
		pzPanel_1.add(separator, gbc_separator);
		
		PzPanel pzPanel_2 = new PzPanel();
		pzPanel_2.setBorder(new EmptyBorder(0, 0, 10, 0));
		GridBagConstraints gbc_pzPanel_2 = new GridBagConstraints();
		gbc_pzPanel_2.fill = GridBagConstraints.BOTH;
		gbc_pzPanel_2.gridx = 0;
		gbc_pzPanel_2.gridy = 1;
		pzPanel.add(pzPanel_2, gbc_pzPanel_2);
		GridBagLayout gbl_pzPanel_2 = new GridBagLayout();
		gbl_pzPanel_2.columnWidths = new int[]{93, 222, 93, 0};
		gbl_pzPanel_2.rowHeights = new int[]{19, 30, 37, 0};
		gbl_pzPanel_2.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_pzPanel_2.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		pzPanel_2.setLayout(gbl_pzPanel_2);
		
		pzComboBox = new PzComboBox();
		// A narrow preferred width is enough here because the BOTH fill stretches the combo across
		// the weighted middle column.
		pzComboBox.setPreferredSize(new Dimension(28, 25));
		GridBagConstraints gbc_pzComboBox = new GridBagConstraints();
		gbc_pzComboBox.insets = new Insets(0, 0, 5, 5);
		gbc_pzComboBox.fill = GridBagConstraints.BOTH;
		gbc_pzComboBox.gridx = 1;
		gbc_pzComboBox.gridy = 1;
		pzPanel_2.add(pzComboBox, gbc_pzComboBox);
		
		 pzbtnOk = new PzButton();
		 pzbtnOk.setText("Ok");
		 // The dialog itself listens for the click, so the event goes to actionPerformed below,
		 // which checks the source.
		 pzbtnOk.addActionListener(this);
		GridBagConstraints gbc_pzbtnOk = new GridBagConstraints();
		gbc_pzbtnOk.anchor = GridBagConstraints.SOUTH;
		gbc_pzbtnOk.insets = new Insets(0, 0, 0, 5);
		gbc_pzbtnOk.gridx = 1;
		gbc_pzbtnOk.gridy = 2;
		pzPanel_2.add( pzbtnOk, gbc_pzbtnOk);
		 
		 KeyStroke strokeESC = KeyStroke.getKeyStroke("ESCAPE");
			Action actionListener = new AbstractAction() {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					onOdustani();
				}
			};
			// Binding in the focused-window map makes Escape cancel whichever component has focus.
			InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			inputMap.put(strokeESC, "ESCAPE");
			rootPane.getActionMap().put("ESCAPE", actionListener);

			// popunimo combo stavkama
			EntityManager em = PzEntityManager.getEm();
			// The query has no filter or ordering, so the combo lists every currency in the order
			// the query returns them.
			Query q = em.createQuery("Select a from Valuta a");
			Vector<Valuta> result = (Vector<Valuta>) q.getResultList();
			// The rows are already loaded into the result list before the manager is closed, and
			// afterwards only the currency codes are read from them.
			em.close();
			
			Valuta valuta;
			for( Iterator it = result.iterator(); it.hasNext(); )
			{
				valuta = (Valuta) it.next();
				pzComboBox.addItem( valuta.getOznValuta() );
			}
			
			// Packing runs after the combo is filled, so the dialog is sized to fit its contents.
			pack();
	}
	
	public String getSelected() {
		return selected;
	}
	
		
	// zatvaranje dijaloga bez izbora valute
    private void onOdustani()
    {
        selected = null;
        dispose();
    }
	
	/**
	 * Returns the chosen currency code, or null if the dialog was cancelled.
	 */
	public static String getValutaFromUser( PzDialog parent )
	{	
		IzborValute izb = new IzborValute(parent);
		// Setting modal before setVisible makes setVisible block until dispose is called, so
		// getSelected then reads the final value.
		izb.setModal(true);
		izb.setVisible(true);
		return izb.getSelected();
	}
	
	@Override
	public void actionPerformed( ActionEvent e )
	{
		// Only the Ok button is registered with this listener, and the source check keeps any
		// other event from changing the selection.
		if( e.getSource().equals( pzbtnOk ))
		{
			// The item is cast to String because the combo is filled only with the codes from
			// getOznValuta.
			selected = (String)pzComboBox.getSelectedItem();
			dispose();
		}

	}


    public static void main(String[] args)
    {
        // With a null parent the dialog opens on its own, and the chosen code, or null, is
        // printed.
        String vrednost = getValutaFromUser(null);

        System.out.println( vrednost );

    }

	
	
}
