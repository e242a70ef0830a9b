/*
 * Shows a small modal picker that lets the user choose one invoice document for a given Komitent
 * and hands the chosen entity back to the caller. getDokument builds the dialog with the Komitent,
 * shows it modally, and returns whatever the dokument field holds once the window is disposed. The
 * document field gets a custom existence check that searches archived Faktura and then archived
 * Fakturausluga records by the typed number. setEntity receives the selected entity, keeps it in
 * dokument and writes its number into the field. Escape clears the selection before closing, while
 * OK closes and keeps it.
 */
package rs.evvinor.analitike.gui.komitenti.obracunKamate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import rs.evvinor.analitike.gui.artikli.IzborArtikla;
import rs.evvinor.analitike.gui.izborDokumenta.PzDialogIzborDokumenta;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzTextField;

public class DodajDokument extends PzDialogInsert
{
	private static final long serialVersionUID = 1L;
	private PzButton btnOK;
	private PzPanelHeader header;
	private PzTextField pztxtDokument;
	private PzPanel pzPanel;
	/**
	 * Selection returned by getDokumentInstance; set by setEntity, cleared by the Escape action,
	 * and null until something is chosen.
	 */
	private PzDokument dokument;
	private PzPanel jPanel1;
	private JLabel lblNaziv;
	private JLabel jLabel1;
	/**
	 * Taken from data1 in the constructor and passed on to the document field as its parameter.
	 */
	private Komitent komitent;

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			String actionCommand;
			// The source is assumed to be a button, and its command string tells which button
			// fired.
			actionCommand = ((AbstractButton)e.getSource()).getActionCommand();
			// Must match the command set on btnOK in initGUI; any other command is ignored.
			if(actionCommand.equals("ok545"))
			{
				this.onBtnOkPressed();
			}
			
		} catch (Exception e1)
		{
			// Any exception from the handler is reported here with the dialog as owner instead of
			// propagating to the event thread.
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}
	
	public DodajDokument(PzDialog dialog, boolean izmena, Object data1, Object data2) 
	{
		// Null is passed for the table argument, and data1 is kept as the Komitent instead.
		super(dialog, izmena, null, data2);
		komitent=(Komitent)data1;
		// Escape clears both dokument and the text before disposing, so getDokument then returns
		// null.
		this.rootPane.getActionMap().put("ESCAPE",new AbstractAction() {
	
			@Override
		public void actionPerformed(ActionEvent e) {
			dokument=null;
			pztxtDokument.setText("");
			DodajDokument.this.dispose();
			
		}
		});
		// pztxtDokument is used right after super, so it has to exist by this point; the field is
		// given the Dokument class, the PzDialogIzborDokumenta dialog and, next, the Komitent.
		pztxtDokument.setFKField(Dokument.class,PzDialogIzborDokumenta.class,true,null);
		pztxtDokument.setParamToPass(komitent);
	}
	
	@Override
	protected void initGUI()
	{
		try
		{
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			this.setPreferredSize(new Dimension(324, 198));
			{
				pzPanel = new PzPanel();
				pzPanel.setPaintGradient(true);
				// With a null layout every child below is placed only by its setBounds call.
				pzPanel.setLayout(null);
				getContentPane().add(pzPanel, BorderLayout.CENTER);
				pzPanel.setPreferredSize(new java.awt.Dimension(307, 190));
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
					jPanel1.setBounds(5, 67, 297, 58);
					jPanel1.setBorder(BorderFactory.createTitledBorder("Dokument"));
					// Only the last row and the last column carry weight, so extra space goes
					// there and the field row keeps its size.
					jPanel1Layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
					jPanel1Layout.rowHeights = new int[] {28, -1, -1, 7};
					jPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					jPanel1Layout.columnWidths = new int[] {7, 44, 36, 5, 174, 20};
					jPanel1.setLayout(jPanel1Layout);
					{
						pztxtDokument = new PzTextField()
						{
							@SuppressWarnings("unchecked")
							@Override
							public boolean entityExists()
							{
								Query q=null;
								Vector<PzDokument> tempVector=new Vector <PzDokument>();
								EntityManager em=PzEntityManager.getEm();			
								// Archived Faktura rows are searched first; the first match
								// becomes the field's entity and the lookup stops. Example: a
								// number present in both tables selects the Faktura row.
								q=em.createQuery("Select a from Faktura a where a.oznDokumenta = :oznDok and a.arhiviran = 1");
								q.setParameter("oznDok", this.getVal());
								tempVector=(Vector<PzDokument>)q.getResultList();
								if(tempVector.size()!=0)
								{
									this.entity=tempVector.elementAt(0);
									em.close();
									return true;
								}
								// Reached only when no Faktura matched; the same number is then
								// looked up among archived Fakturausluga rows.
								q=em.createQuery("Select a from Fakturausluga a where a.oznDokumenta = :oznDok and a.arhiviran = 1");
								q.setParameter("oznDok", this.getVal());
								tempVector=(Vector<PzDokument>)q.getResultList();
								// The manager is closed before the result is checked, so it is
								// closed whether or not the second query finds a row.
								em.close();
								if(tempVector.size()!=0)
								{
									this.entity=tempVector.elementAt(0);
									return true;
								}				

								// Neither table holds an archived document with this number.
								return false;								
							}
						};
						jPanel1.add(pztxtDokument, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						pztxtDokument.setHorizontalAlignment(SwingConstants.RIGHT);
					}
					{
						jLabel1 = new JLabel();
						jPanel1.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						jLabel1.setText("Broj fakture");
					}
					{
						lblNaziv = new JLabel();
						jPanel1.add(lblNaziv, new GridBagConstraints(3, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// GridBagLayout positions this label from its grid cell, so these bounds
						// are overridden.
						lblNaziv.setBounds(134, 127, 135, 14);
						lblNaziv.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					}
				}
				{
					btnOK = new PzButton();
					pzPanel.add(btnOK);
					btnOK.setText("OK");
					btnOK.setBounds(244, 131, 58, 24);
					// The dialog itself handles the click in actionPerformed, which dispatches on
					// the ok545 command.
					btnOK.addActionListener(this);
					btnOK.setActionCommand("ok545");
				}
				
			}
			this.pack();
			// setSize after pack replaces the packed size, fixing the window at 324 by 198.
			this.setSize(324, 198);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public static Object getGUIBuilderInstance()
	{
		return new IzborArtikla(false);
	}
	public DodajDokument(Boolean initGUI)
	{
		
	}
	@Override
	protected void onInsert()
	{

	}

	@Override
	/**
	 * IZMENA NE POSTOJI
	 */
	protected void onUpdate()
	{
		

	}

	@Override
	public void setEntity(PzEntity entity, Component component)
	{
		// A null entity clears the field; otherwise the field shows the document's number. Focus
		// then moves to OK so the choice can be confirmed.
		dokument=(PzDokument)entity;
		((PzFieldImpl)component).setVal((dokument==null)?"":dokument.getOznDokumenta());
		this.btnOK.requestFocusInWindow();
		
	}

	@Override
	protected void setHeaderOnInsert()
	{
		this.setHeaderTitle("Izbor Fakture");
		this.setHeaderIcon("rs/evvinor/analitike/resource/img/documents.png");
		this.setTitle("Izbor Fakture");
		this.setLocation(new Point(200,200));
		// Called after setLocation, so the platform's placement takes over when the dialog is
		// first shown.
		this.setLocationByPlatform(true);
		this.setResizable(false);		
	}

	@Override
	protected void setHeaderOnUpdate()
	{
		
	}
	public static PzDokument getDokument(PzDialog parent, Komitent kom)
	{
		// The Komitent goes in as data1; setVisible on the modal dialog blocks until OK or Escape
		// disposes it.
		DodajDokument dodajDok = new DodajDokument(parent, false,kom, null);
		dodajDok.setModal(true);
		dodajDok.setVisible(true);
		// Returns the entity stored by setEntity, or null if nothing was chosen or Escape was
		// pressed.
		return dodajDok.getDokumentInstance();
	}
	
	public PzDokument getDokumentInstance()
	{
		return dokument;
	}	
	private void onBtnOkPressed()
	{
		// Only closes the window; dokument keeps whatever setEntity last stored.
		this.dispose();
	}


}
