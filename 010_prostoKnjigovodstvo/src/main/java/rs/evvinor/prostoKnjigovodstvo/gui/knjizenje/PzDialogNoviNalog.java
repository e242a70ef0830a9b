/*
 * Inserts or edits one bank statement (Izvodbanke) row in a PzTable for a current account
 * (Tekuciracun). The mode is carried by the action command on the Potvrdi button: onInsert sets
 * "insert" and reads the table and account from the session, while onUpdate sets "update", loads
 * the selected statement into the fields and locks the number field. actionPerformed then runs the
 * matching branch in a single transaction and tells the table to commitInsert or commitUpdate only
 * after the database commit. An input verifier on the number field rejects an empty number or one
 * already used for the account.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.knjizenje;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Izvodbanke;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prostoKnjigovodstvo.PzExtensionLoader;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Forma za unosenje novog ili ispravljanje postojeceg sloga
 */
public class PzDialogNoviNalog extends PzDialogInsert {
	private PzPanel mainPanel;
	private JLabel lblDatum;
	private PzDateField dfDatum;
	private JLabel lblUlaz;
	private PzDoubleField dfIzlaz;
	private PzButton btnPotvrdi;
	private JLabel lblIzlaz;
	private PzDoubleField dfUlaz;
	private PzTextField tfBrojNaloga;
	private JLabel lblBroj;
	private PzTable tabela;
	private Tekuciracun racun;
	private Izvodbanke izvod;

	public PzDialogNoviNalog(PzDialog dialog) {
		super(dialog);
	}
	
	/**
	 * inicijalizacija forme 
	 */
	protected void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout mainPanelLayout1 = new GridBagLayout();
				// Only the last row (0.1) and the third column (0.1) carry weight, so extra space
				// goes there and the fields keep their packed size.
				mainPanelLayout1.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
				mainPanelLayout1.rowHeights = new int[] {20, 7, 7, 7, 20, 7};
				mainPanelLayout1.columnWeights = new double[] {0.0, 0.0, 0.1};
				mainPanelLayout1.columnWidths = new int[] {97, 7, 7};
				this.getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout1);
				{
					lblBroj = new JLabel();
					mainPanel.add(lblBroj, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
					// The labels are created without text; the component name set here is the key
					// the resource map injection at the end of initGUI uses to fill them.
					lblBroj.setName("lblBroj");
				}
				{
					tfBrojNaloga = new PzTextField();
					mainPanel.add(tfBrojNaloga, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
					// When verify returns false, Swing keeps focus in the number field, so the
					// user cannot leave it until the number is non-empty and unused.
					tfBrojNaloga.setInputVerifier(new InputVerifier(){
						@Override
						public boolean verify(JComponent input) {
							
							if(tfBrojNaloga.getVal().equals("")) {
								PzSwingUtility.showInformationMessage(PzDialogNoviNalog.this, "Niste uneli broj izvoda");
								return false;
							}
							
							// postojiIzvod is true when a statement with this number already
							// exists for the selected account.
							if(postojiIzvod(tfBrojNaloga.getVal())) {
								PzSwingUtility.showInformationMessage(PzDialogNoviNalog.this, "Izvod sa unetim brojem već postoji");
								return false;
							}
							
							return true;
						}					
					});
				}
				{
					lblDatum = new JLabel();
					mainPanel.add(lblDatum, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
					lblDatum.setName("lblDatum");
				}
				{
					dfDatum = new PzDateField();
					mainPanel.add(dfDatum, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
				}
				{
					lblUlaz = new JLabel();
					mainPanel.add(lblUlaz, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
					lblUlaz.setName("lblUlaz");
				}
				{
					dfUlaz = new PzDoubleField();
					mainPanel.add(dfUlaz, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
				}
				{
					lblIzlaz = new JLabel();
					mainPanel.add(lblIzlaz, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
					lblIzlaz.setName("lblIzlaz");
				}
				{
					dfIzlaz = new PzDoubleField();
					mainPanel.add(dfIzlaz, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
				}
				{
					btnPotvrdi = new PzButton();
					mainPanel.add(btnPotvrdi, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setBounds(195, 12, 133, 30);
					btnPotvrdi.setFont(new Font("Tahoma",Font.BOLD,12));
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prostoKnjigovodstvo/resource/img/check.png")));
					btnPotvrdi.setPreferredSize(new Dimension(120, 35));
					btnPotvrdi.addActionListener(this);
					btnPotvrdi.setActionCommand("potvrdi");
				}
			}
			pack();
			// Runs after pack(), so this fixed size replaces the packed size.
			this.setSize(312, 226);
			this.setMinimumSize(new Dimension(312, 226));
			// Injects resource-map values into the named components (lblBroj, lblDatum, lblUlaz,
			// lblIzlaz) from the resources for this class.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	*vezana metoda za dugme
	*radi insert ili izmenu sloga u tabeli
	*/
	public void actionPerformed(ActionEvent e) {
		// The cast relies on the event coming from a PzButton; btnPotvrdi is the only component
		// that registers this dialog as its listener here.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		try {
			if (actionCommand.equalsIgnoreCase("insert")){
				
				em.getTransaction().begin();
				
					izvod = new Izvodbanke();
					izvod.setArhiviran((short) 1);
					izvod.setBrRacuna(racun.getBrRacuna());
					// The entered number is used both as the document mark (also checked by
					// postojiIzvod) and, after parsing, as rBroj. Non-numeric text throws
					// NumberFormatException at parseInt, which the catch below handles with a
					// rollback.
					izvod.setOznDokumenta(tfBrojNaloga.getVal());
					izvod.setTip(TipDokumentConfig.get().IZVOD_BANKE);
					izvod.setPodTip("");
					izvod.setrBroj(Integer.parseInt(tfBrojNaloga.getVal()));
					izvod.setDatum(dfDatum.getVal());
					izvod.setUlaz(dfUlaz.getVal());
					izvod.setIzlaz(dfIzlaz.getVal());				
					// The logged-in user is recorded as both the starting and the finishing user
					// of the new statement.
					izvod.setUserPoc(PzExtensionLoader.getLoggedUser());
					izvod.setUserKraj(PzExtensionLoader.getLoggedUser());
					
					tabela.insert(izvod, em);
					izvod.setArhiviran((short) 1);
					// The Dokument is looked up by izvod.getIdDok() only after tabela.insert, on
					// the same EntityManager and inside the same transaction, and is marked
					// archived together with the statement.
					Dokument d = em.find(Dokument.class, izvod.getIdDok());
					d.setArhiviran((short) 1);
				
				em.getTransaction().commit();
				
				// The table is told about the new row only after the database commit succeeds, so
				// a failed insert leaves the table unchanged.
				tabela.commitInsert();
				dispose();
			}else{
				// Any command other than "insert" lands here, which in practice is the "update"
				// set by onUpdate. The selected entity itself is changed in place before
				// updateSelectedEntity.
				em.getTransaction().begin();
				izvod.setDatum(dfDatum.getVal());
				izvod.setUlaz(dfUlaz.getVal());
				izvod.setIzlaz(dfIzlaz.getVal());
				tabela.updateSelectedEntity(izvod,em);
				em.getTransaction().commit();
				tabela.commitUpdate();
				dispose();
			}

		} catch (Exception e1) {
			// Rolls back only a transaction that is still open, then reports the error while the
			// dialog stays open for correction.
			if(em.getTransaction().isActive()) em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
		}
		finally{
			// The EntityManager created for this click is closed on every path.
			em.close();
		}
	}
	
	/**
	 * Returns true if at least one Izvodbanke row matches the account number of racun and the
	 * number field's current text. It needs racun to be set, which onInsert does.
	 */
	private boolean postojiIzvod(String broj) {
		Boolean res = false;
		
		EntityManager em = PzEntityManager.getEm();
		Query q = null;
		q = em.createQuery("SELECT izvod FROM Izvodbanke izvod where izvod.brRacuna=:broj and izvod.oznDokumenta=:ozn ");
		q.setParameter("broj", racun.getBrRacuna());
		q.setParameter("ozn", tfBrojNaloga.getVal());
		Iterator iterator = q.getResultList().iterator();
		if(iterator.hasNext()) res=true;
		return res;
	}	

	/**
	*ova metoda je neophodna ali trenutno nema posao
	*/
	public void setEntity(PzEntity entity, Component component) {
		
	}

	@Override
	protected void setHeaderOnUpdate() {
		
	}

	@Override
	protected void setHeaderOnInsert() {
		
	}	

	@Override
	protected void onUpdate() {		
		btnPotvrdi.setActionCommand("update");
		tabela = (PzTable) getSession().getParameter("tabela");
		izvod = (Izvodbanke) tabela.getSelectedEntity();
		tfBrojNaloga.setVal(izvod.getOznDokumenta());
		// A field that cannot take focus never loses it either, so its verifier does not run while
		// editing, and the statement number cannot change.
		tfBrojNaloga.setFocusable(false);
		tfBrojNaloga.setEnabled(false);
		dfDatum.setVal(izvod.getDatum());
		dfIzlaz.setVal(izvod.getIzlaz());
		dfUlaz.setVal(izvod.getUlaz());
	}

	/**
	 * Priprema formu za unos novog izvoda
	 */
	@Override
	protected void onInsert() {		
		// Both the table and the account come from session parameters, which must be set before
		// this dialog opens for insert.
		tabela = (PzTable) getSession().getParameter("tabela");
		racun = (Tekuciracun) getSession().getParameter("racun");
		btnPotvrdi.setActionCommand("insert");
	}
}
