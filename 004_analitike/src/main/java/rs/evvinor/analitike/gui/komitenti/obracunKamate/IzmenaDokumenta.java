/*
 * Modal Swing dialog that edits the value date and amount of one PzDokument. The document-taking
 * constructors copy its mark, value date and amount into the form. Pressing OK goes through
 * actionPerformed to onBtnOkPressed, which writes the edited date and amount back into that same
 * document object and disposes the dialog. The static IzmenaDokumenta method opens the dialog
 * modally and, once it closes, returns the artikal field. The layout puts a header and a button at
 * fixed positions on a null-layout panel, and a GridBagLayout places the labels and fields.
 */
package rs.evvinor.analitike.gui.komitenti.obracunKamate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rs.evvinor.analitike.gui.artikli.IzborArtikla;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;

public class IzmenaDokumenta extends PzDialogInsert {

	private static final long serialVersionUID = 1L;
	private PzButton btnOK;
	private PzPanelHeader header;
	private PzPanel pzPanel;
	/**
	 * Assigned only in setEntity and read back by getArtikalInstance.
	 */
	private Artikal artikal;
	private PzPanel jPanel1;
	private JLabel lblFaktura;
	private JLabel jLabel3;
	private PzDoubleField pzDoubleField1;
	private PzDateField pzDatumValute;
	private JLabel jLabel2;
	private JLabel jLabel1;
	/**
	 * The document being edited, set only by the four-argument constructors. onBtnOkPressed
	 * changes it in place, so the caller sees the edits through its own reference.
	 */
	private PzDokument dok;

	/**
	 * Shows an IzborArtikla dialog on the event thread, under a new empty frame.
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
	 * Every action event that reaches this listener counts as OK, whatever its command. In this
	 * class, btnOK is the only component that registers it.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		onBtnOkPressed();
	}

	/**
	 * Builds the form with no document attached; dok is left unset.
	 */
	public IzmenaDokumenta(JFrame frame) {
		super(frame);
		initGUI();
	}

	public IzmenaDokumenta(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	/**
	 * data2 must be a PzDokument, or the cast throws. data1 is not read, and the base gets null
	 * for both the table and the data. The form fields are used right after super, so they must
	 * already exist by then, because this constructor does not call initGUI itself.
	 */
	public IzmenaDokumenta(PzDialog dialog, boolean izmena,Object data1,Object data2) {
		super(dialog, izmena,null, null);
		dok=(PzDokument) data2;
		lblFaktura.setText(dok.getOznDokumenta());
		pzDatumValute.setVal(dok.getDatValute());
		pzDoubleField1.setVal(dok.getIznos());
		
	}
	
	
	/**
	 * Like the dialog variant, but data1 must be a PzTable, and both arguments are passed on to
	 * the base.
	 */
	public IzmenaDokumenta(JFrame frame, boolean izmena,Object data1,Object data2) {
		super(frame, izmena, (PzTable) data1, data2);
		dok=(PzDokument) data2;
		lblFaktura.setText(dok.getOznDokumenta());
		pzDatumValute.setVal(dok.getDatValute());
		pzDoubleField1.setVal(dok.getIznos());
	}

	protected void initGUI() {
		// Any exception while building is printed and swallowed, which leaves the dialog only
		// partly built.
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			setPreferredSize(new java.awt.Dimension(309, 261));
			{
				pzPanel = new PzPanel();
				pzPanel.setPaintGradient(true);
				// With a null layout, the header, the titled panel and the button keep the exact
				// bounds given to them.
				pzPanel.setLayout(null);
				getContentPane().add(pzPanel, BorderLayout.CENTER);
				pzPanel.setPreferredSize(new java.awt.Dimension(307, 190));
				{
					header = new PzPanelHeader();
					pzPanel.add(header);
					header.setBounds(0, 0, 312, 70);
					header.setIcon(getHeaderIcon());
					header.setTitle(getHeaderTitle());
				}
				{
					jPanel1 = new PzPanel();
					GridBagLayout jPanel1Layout = new GridBagLayout();
					pzPanel.add(jPanel1);
					jPanel1.setBounds(5, 67, 288, 112);
					jPanel1.setBorder(BorderFactory
							.createTitledBorder("Izmena dokumenta"));
					// Six rows by five columns. The components sit in rows 0, 3 and 4 and columns
					// 1 to 3. The other rows and columns only add padding through their minimum
					// sizes, and the 0.1 weights give any extra space to rows 3 and 4 and the last
					// column.
					jPanel1Layout.rowWeights = new double[] { 0.0, 0.0, 0.0,
							0.1, 0.1, 0.0 };
					jPanel1Layout.rowHeights = new int[] { 28, -1, -1, 7, 20, 7 };
					jPanel1Layout.columnWeights = new double[] { 0.0, 0.0, 0.0,
							0.0, 0.1 };
					jPanel1Layout.columnWidths = new int[] { 7, 87, 35, 142, 20 };
					jPanel1.setLayout(jPanel1Layout);
					{
						jLabel1 = new JLabel();
						jPanel1.add(jLabel1, new GridBagConstraints(1, 0, 1, 1,
								0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL, new Insets(0,
										0, 0, 0), 0, 0));
						jLabel1.setText("Broj Fakture");
					}
					{
						jLabel2 = new JLabel();
						jPanel1.add(jLabel2, new GridBagConstraints(1, 3, 1, 1,
								0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL, new Insets(0,
										0, 0, 0), 0, 0));
						jLabel2.setText("Datum valute");
					}
					{
						lblFaktura = new JLabel();
						// Spans columns 2 and 3 and is right-aligned, so the invoice mark lines up
						// with the date and amount fields in column 3.
						jPanel1.add(lblFaktura, new GridBagConstraints(2, 0, 2,
								1, 0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0,
										0, 0), 0, 0));
						lblFaktura.setHorizontalTextPosition(SwingConstants.CENTER);
						lblFaktura.setHorizontalAlignment(SwingConstants.RIGHT);
						lblFaktura.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
					}
					{
						pzDatumValute = new PzDateField();
						jPanel1.add(pzDatumValute, new GridBagConstraints(3, 3,
								1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0,
										0, 0), 0, 0));
						pzDatumValute.setHorizontalAlignment(SwingConstants.RIGHT);
					}
					{
						jLabel3 = new JLabel();
						jPanel1.add(jLabel3, new GridBagConstraints(1, 4, 1, 1,
								0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(0,
										0, 0, 0), 0, 0));
						jLabel3.setText("Iznos Fakture");
					}
					{
						pzDoubleField1 = new PzDoubleField();
						jPanel1.add(pzDoubleField1, new GridBagConstraints(3, 4, 1, 1,
								0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0,
										0, 0), 0, 0));
					}
				}
				{
					btnOK = new PzButton();
					pzPanel.add(btnOK);
					btnOK.setText("OK");
					btnOK.setBounds(235, 197, 58, 24);
					// The dialog is its own listener, so clicks arrive in actionPerformed.
					btnOK.addActionListener(this);
					btnOK.setActionCommand("OK");
				}
			}
			pack();
			// Replaces the packed size with a fixed 309x261, the same value set as the preferred
			// size earlier.
			this.setSize(309, 261);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Object getGUIBuilderInstance() {
		// Goes through the Boolean constructor, which creates no components.
		return new IzmenaDokumenta(Boolean.FALSE);
	}
	/**
	 * Only the implicit no-argument super constructor runs, so every component field stays null.
	 */
	public IzmenaDokumenta(Boolean initGUI) {}

	/**
	 * Left empty; the edit is saved by onBtnOkPressed, which changes dok directly.
	 */
	protected void onInsert() {
		
	}

	protected void onUpdate() {
		
	}

	/**
	 * Expects an Artikal and a PzFieldImpl, or the casts throw. It puts the article's product code
	 * into that field, keeps the entity for getArtikalInstance, and moves focus to OK.
	 */
	public void setEntity(PzEntity entity, Component component) {
		artikal = (Artikal) entity;
		((PzFieldImpl) component).setVal(artikal.getSfrProizvod());
		btnOK.requestFocusInWindow();
	}

	protected void setHeaderOnInsert() {
		
		
	}

	protected void setHeaderOnUpdate() {
		setHeaderTitle("Izmena fakture");
		setHeaderIcon("rs/evvinor/analitike/resource/img/row_edit.png");
		setTitle("Izmena fakture");
		setLocation(new Point(200,200));
		// Requested after the fixed point is set, so platform placement governs where the dialog
		// first appears.
		setLocationByPlatform(true);
        setResizable(false);
	}
/**
 * Opens the editor for dok. The modal setVisible blocks until the dialog is disposed. The returned
 * Artikal is only ever set by setEntity.
 */
public static Artikal IzmenaDokumenta(PzDialog parent, PzDokument dok) {
		

		// The PzDialog overload is used, and it ignores the null data1.
		IzmenaDokumenta izmena = new IzmenaDokumenta(parent,true,null,dok);
		izmena.setModal(true);
		izmena.setVisible(true);

		return izmena.getArtikalInstance();
	}

	public Artikal getArtikalInstance() {
		return artikal;
	}

	private void onBtnOkPressed() {
		// Stores the value date and the amount as a BigDecimal straight into the document, with no
		// checks in this method.
		dok.setDatValute(pzDatumValute.getVal());
		dok.setIznos(pzDoubleField1.getBigDecimal());
		dispose();
	}

	
}
