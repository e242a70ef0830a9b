/*
 * Collects a document without analytics in a modal dialog (its number, a Faktura or Uplata choice,
 * a date and an amount) and returns it as a new Dokument. getBezAnalitike clears the static dok,
 * shows the dialog modally and returns dok once the window closes. Pressing OK runs
 * onBtnOkPressed, which reads the input fields, builds the Dokument into dok and disposes the
 * dialog. The input fields and dok are static, so they are shared by every instance, and each
 * initGUI call replaces them.
 */
package rs.evvinor.analitike.gui.komitenti.obracunKamate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rs.evvinor.analitike.gui.artikli.IzborArtikla;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class DodavanjeBezAnalitike extends PzDialogInsert
{
	private static final long serialVersionUID = 1L;
	private PzButton btnOK;
	private PzPanelHeader header;
	/**
	 * Static: holds the number field of the most recently built dialog, which onBtnOkPressed
	 * reads.
	 */
	private static PzTextField pztxtArtikal;
	private PzPanel pzPanel;
	private Artikal artikal;
	private PzPanel jPanel1;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JRadioButton rbtnFaktura;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private static PzDoubleField pzdoubleIznosDokumenta;
	private static PzDateField pzDatumValute;
	private JRadioButton rbtnUplata;
	private PzButtonPanel pzButtonPanel;
	private JLabel lblNaziv;
	private JLabel jLabel2;
	private JLabel jLabel1;
	/**
	 * Hands the result from onBtnOkPressed to getBezAnalitike; null means OK has not been pressed
	 * since the last reset.
	 */
	private static Dokument dok=null;

	/**
	 * Opens an IzborArtikla window on the event dispatch thread, with a new JFrame as its owner.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame();
				IzborArtikla inst = new IzborArtikla(frame);
				inst.setVisible(true);
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Every action event runs the OK handler without checking its command; in this file only
		// btnOK registers this listener.
		this.onBtnOkPressed();
	}

	public DodavanjeBezAnalitike(JFrame frame) 
	{
		super(frame);
		// This constructor builds the components itself by calling initGUI right after super.
		initGUI();
	}
	
	public DodavanjeBezAnalitike(PzDialog dialog, boolean izmena, Object data1, Object data2) 
	{
		// data1 is cast to PzTable, so it must be null or a PzTable; any other object throws
		// ClassCastException.
		super(dialog, izmena, (PzTable)data1, data2);
	}
	
	public DodavanjeBezAnalitike(javax.swing.JFrame frame,boolean izmena, Object data1,Object data2)
	{
		super(frame, izmena, (PzTable)data1, data2);
	}

	@Override
	protected void initGUI()
	{
		try
		{
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				pzPanel = new PzPanel();
				pzPanel.setPaintGradient(true);
				getContentPane().add(pzPanel, BorderLayout.CENTER);
				// With a null layout the header, the form panel and the OK button are placed by
				// their setBounds calls.
				pzPanel.setLayout(null);
				pzPanel.setPreferredSize(new java.awt.Dimension(338, 270));
				{
					header = new PzPanelHeader();
					pzPanel.add(header);
					header.setBounds(0, 0, 312, 70);
					header.setIcon(this.getHeaderIcon());
					header.setTitle(this.getHeaderTitle());
				}
				{
					jPanel1 = new PzPanel();
					GridBagLayout jPanel1Layout = new GridBagLayout();
					pzPanel.add(jPanel1);
					jPanel1.setBounds(18, 76, 287, 155);
					jPanel1.setBorder(BorderFactory.createTitledBorder("Dokument bez analitike"));
					jPanel1Layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
					jPanel1Layout.rowHeights = new int[] {30, -1, -1, -1, 36, 33, 7};
					jPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
					jPanel1Layout.columnWidths = new int[] {7, 44, 36, 12, -3};
					jPanel1.setLayout(jPanel1Layout);
					{
						pztxtArtikal = new PzTextField();
						jPanel1.add(pztxtArtikal, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						pztxtArtikal.setHorizontalAlignment(SwingConstants.RIGHT);
						// Keeps focus in the number field while it is empty: an empty value shows
						// an error and fails verification, and any other value passes. Components
						// that are not PzTextField always pass.
						pztxtArtikal.setInputVerifier(new InputVerifier()
						{					
									@Override
									public boolean verify(JComponent input) {
										if (input instanceof PzTextField) 
										{
					
										if (((PzTextField) input).getVal().equals("")) 
										{
											PzSwingUtility.showErrorMessage(input,"Broj fakture ne sme biti prazan.");
											return false;
										}
										else
										{
											return true;
										}
										}
										return true;
									}
								});
					}
					{
						jLabel1 = new JLabel();
						jPanel1.add(jLabel1, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						jLabel1.setText("Broj dokumenta");
					}
					{
						jLabel2 = new JLabel();
						jPanel1.add(jLabel2, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						jLabel2.setText("Naziv");
					}
					{
						jLabel3 = new JLabel();
						// The value -1 is GridBagConstraints.RELATIVE, so these text-less labels
						// are placed relative to the previously added component.
						jPanel1.add(jLabel3, new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	
					}
					{
						jLabel4 = new JLabel();
						jPanel1.add(jLabel4, new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	
					}
					{
						// Both type choices sit in this panel; onBtnOkPressed reads the selection
						// of each one separately.
						pzButtonPanel = new PzButtonPanel();
						jPanel1.add(pzButtonPanel, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						{
							rbtnFaktura = new JRadioButton();
							pzButtonPanel.add(rbtnFaktura);
							rbtnFaktura.setText("Faktura");
							rbtnFaktura.setOpaque(false);
						}
						{
							rbtnUplata = new JRadioButton();
							pzButtonPanel.add(rbtnUplata);
							rbtnUplata.setText("Uplata");
							rbtnUplata.setOpaque(false);
						}
					}
					{
						// This one date supplies both the value date and the document date in
						// onBtnOkPressed.
						pzDatumValute = new PzDateField();
						jPanel1.add(pzDatumValute, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						pzDatumValute.setHorizontalAlignment(SwingConstants.RIGHT);
	
					}
					{
						pzdoubleIznosDokumenta = new PzDoubleField();
						jPanel1.add(pzdoubleIznosDokumenta, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	
					}
					{
						lblNaziv = new JLabel();
						// Placed in cell 4,3, the same cell as the button panel; the setBounds
						// call below is overridden by GridBagLayout.
						jPanel1.add(lblNaziv, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						lblNaziv.setBounds(134, 127, 135, 14);
						lblNaziv.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					}
					{
						jLabel5 = new JLabel();
						jPanel1.add(jLabel5, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel5.setText("Datum Dokumenta");
					}
					{
						jLabel6 = new JLabel();
						jPanel1.add(jLabel6, new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel6.setText("Iznos Dokumenta");
					}
				}
				{
					btnOK = new PzButton();
					pzPanel.add(btnOK);
					btnOK.setText("OK");
					btnOK.setBounds(247, 237, 58, 24);
					// This dialog handles the click, and actionPerformed does not look at the OK
					// command string.
					btnOK.addActionListener(this);
					btnOK.setActionCommand("OK");
				}
			}
			// pack sizes the window from the preferred 338 by 270 size of the form panel.
			this.pack();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public static Object getGUIBuilderInstance()
	{
		return new IzborArtikla(false);
	}
	public DodavanjeBezAnalitike(Boolean initGUI)
	{
		
	}
	@Override
	protected void onInsert()
	{

	}

	@Override
	protected void onUpdate()
	{
		

	}

	@Override
	public void setEntity(PzEntity entity, Component component)
	{
		// Stores the chosen entity as an Artikal, then moves focus to OK.
		artikal=(Artikal)entity;
		this.btnOK.requestFocusInWindow();
		
	}

	@Override
	protected void setHeaderOnInsert()
	{
		this.setHeaderTitle("Dodavanje bez analitike");
		this.setHeaderIcon("rs/evvinor/analitike/resource/img/table_add.png");
		this.setTitle("Unos dokumenta bez analitike");
		this.setLocation(new Point(200,200));
		this.setLocationByPlatform(true);
		this.setResizable(false);		
	}

	@Override
	protected void setHeaderOnUpdate()
	{
		
	}
	
	public static Dokument getBezAnalitike(PzDialog parent) 
	{
		// clear the result of an earlier dialog so closing without OK returns null
		dok=null;
		// Built with no table and no data, in insert mode; setVisible on the modal dialog blocks
		// until onBtnOkPressed or a close disposes it.
		DodavanjeBezAnalitike dodavanje = new DodavanjeBezAnalitike(parent, false, null, null);
		dodavanje.setModal(true);
		dodavanje.setVisible(true);
		
		// dok is the Dokument built on OK, or still null if the window was closed another way.
		return dok;
	}
	
	private void onBtnOkPressed()
	{
		// Both selections are read before building. Faktura is checked first, so it wins if both
		// are selected, and with neither selected the type is left unset. Example: only Uplata
		// selected gives UPLATA_KUPCA.
		boolean uplata=this.rbtnUplata.isSelected();
		boolean faktura=this.rbtnFaktura.isSelected();
		// A fresh Dokument replaces any earlier one in the static dok.
		dok=new Dokument();
		dok.setOznDokumenta(pztxtArtikal.getVal());
		dok.setDatValute(pzDatumValute.getVal());
		// Same value as the value date above, because both come from the single date field.
		dok.setDatum(pzDatumValute.getVal());
		// The amount is read from the double field as a BigDecimal.
		dok.setIznos(pzdoubleIznosDokumenta.getBigDecimal());
		if(faktura)
			dok.setTip("FAKTURA");
		else if(uplata)
			dok.setTip("UPLATA_KUPCA");
		
		// Disposing here lets the blocked getBezAnalitike call continue and return dok.
		this.dispose();
	}


}
