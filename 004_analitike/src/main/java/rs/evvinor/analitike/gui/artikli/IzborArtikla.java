/*
 * A modal dialog for choosing one article: its code field is bound to the Artikal entity with
 * PzDialogArtikliExtended as the lookup dialog. setEntity receives the chosen entity together with
 * the field it came from, writes the article code into that field and the name into the bold
 * label, and keeps the article. The OK button only disposes the dialog. The static getArtikal
 * opens the dialog modally, waits until it is disposed, and then returns whatever setEntity last
 * stored.
 */
package rs.evvinor.analitike.gui.artikli;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.sifarnici.gui.PzDialogArtikliExtended;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Izbor artikla.
 * 
 *
 */
public class IzborArtikla extends PzDialogInsert {

	private static final long serialVersionUID = 1L;
	private PzButton btnOK;
	private PzPanelHeader header;
	private PzTextField pztxtArtikal;
	private PzPanel pzPanel;
	/**
	 * Last non-null article passed to setEntity. It stays null until a non-null entity arrives, and it is
	 * returned as is whether or not OK was pressed.
	 */
	private Artikal artikal;
	private JPanel jPanel1;
	private JLabel lblNaziv;
	private JLabel jLabel2;
	private JLabel jLabel1;

	/**
	 * Opens the dialog with an invisible owner frame, so the layout can be viewed on its own.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				IzborArtikla inst = new IzborArtikla(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * The action command is not checked because btnOK is the only component here that registers
	 * this dialog as its listener.
	 */
	public void actionPerformed(ActionEvent e) {
		onBtnOkPressed();		
	}
  
	/**
	 * Of the constructors shown, only this one calls initGUI. The table and data constructors
	 * below hand their arguments to the superclass and build no form here.
	 */
	public IzborArtikla(JFrame frame) {
		super(frame);
		initGUI();
	}
    
    /**
     * A null table passes the PzTable cast unchanged, which is how getArtikal calls this
     * constructor.
     */
    public IzborArtikla(PzDialog dialog, boolean izmena, Object table, Object data) {
		super(dialog, izmena, (PzTable)table, data);
	}

	public IzborArtikla(JFrame frame, boolean izmena, Object table, Object data){
		super(frame, izmena, (PzTable)table, data);
	}

	protected void initGUI() {
		try {
			
			pzPanel = new PzPanel();
			pzPanel.setPaintGradient(true);
			// With a null layout, children are placed by their setBounds calls. pack then sizes
			// the window from the 379x205 preferred size.
			pzPanel.setLayout(null);
			getContentPane().add(pzPanel, BorderLayout.CENTER);
			pzPanel.setPreferredSize(new java.awt.Dimension(379, 205));
			{
				header = new PzPanelHeader();
				pzPanel.add(header);
				header.setBounds(0, 0, 377, 70);
				header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/box_view.png")));
				header.setTitle("Izbor artikla");
				header.setOpaque(false);
			}
			{
				jPanel1 = new PzPanel();
				GridBagLayout jPanel1Layout = new GridBagLayout();
				pzPanel.add(jPanel1);
				jPanel1.setBounds(5, 67, 362, 96);
				jPanel1.setBorder(BorderFactory.createTitledBorder("Artikal"));
				jPanel1Layout.rowWeights = new double[] {0.0, 0.0, 0.1};
				jPanel1Layout.rowHeights = new int[] {-1, 25, 7};
				// There are six columns of widths 7, 44, 36, 35, 160 and 20, and only the last has
				// weight, so any extra width goes there. Labels sit in column 1, and the field and
				// name label span columns 3 to 5.
				jPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
				jPanel1Layout.columnWidths = new int[] {7, 44, 36, 35, 160, 20};
				jPanel1.setLayout(jPanel1Layout);
				jPanel1.setOpaque(false);
				{
					jLabel1 = new JLabel();
					jPanel1.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
					jLabel1.setText("Šifra");
				}
				{
					pztxtArtikal = new PzTextField();
					jPanel1.add(pztxtArtikal, new GridBagConstraints(3, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
					pztxtArtikal.setHorizontalAlignment(SwingConstants.RIGHT);
					pztxtArtikal.setFKField(Artikal.class, PzDialogArtikliExtended.class, true, null);
				}
				{
					jLabel2 = new JLabel();
					jPanel1.add(jLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
					jLabel2.setText("Naziv");
				}
				{
					lblNaziv = new JLabel();
					lblNaziv.setHorizontalAlignment(SwingConstants.RIGHT);
					jPanel1.add(lblNaziv, new GridBagConstraints(3, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
					lblNaziv.setBounds(134, 127, 135, 14);
					lblNaziv.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
				}
			}
			{
				btnOK = new PzButton();
				pzPanel.add(btnOK);
				btnOK.setText("OK");
				btnOK.setBounds(309, 170, 58, 24);
				btnOK.addActionListener(this);
				btnOK.setActionCommand("OK");
			}

			// An exception anywhere above is only printed, so the dialog can be left partly built
			// and unsized.
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Object getGUIBuilderInstance() {
		return new IzborArtikla(Boolean.FALSE);
	}
	
	/**
	 * Builds nothing, and the superclass no-argument constructor runs implicitly.
	 */
	public IzborArtikla(Boolean initGUI){}
	
	@Override
	protected void onInsert() {}

	@Override
	protected void onUpdate() {}
		
	/**
	 * Any non-Artikal entity fails the cast with a ClassCastException. On null, the stored article
	 * and the shown code and name stay as they were.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if(entity!=null){
			artikal = (Artikal)entity;
			((PzFieldImpl)component).setVal(artikal.getSfrProizvod());
			lblNaziv.setText(artikal.getNaziv());
    		btnOK.requestFocusInWindow();
		}
	}

	@Override
	protected void setHeaderOnInsert() {
	
		this.setHeaderTitle("Izbor Artikla");
		this.setHeaderIcon("rs/evvinor/analitike/resource/img/box_view.png");
		this.setTitle("Izbor artikla");
		this.setLocation(new Point(200, 200));		
		// Because this comes after setLocation, the platform chooses the position. A later
		// setLocation call would clear the flag again.
		this.setLocationByPlatform(true);
		this.setResizable(false);
	}

	@Override
	protected void setHeaderOnUpdate() {}
	
	/**
	 * setVisible on a modal dialog blocks until dispose, so this returns null if no entity was
	 * ever chosen.
	 */
	public static Artikal getArtikal(PzDialog parent){
		IzborArtikla izbor = new IzborArtikla(parent, false,	null, null);
		izbor.setModal(true);
		izbor.setVisible(true);		
		return izbor.getArtikalInstance();
	}
	
	public Artikal getArtikalInstance(){
		return artikal;
	}
	
	private void onBtnOkPressed(){
		dispose();
	}
	
}
