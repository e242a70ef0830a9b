/*
 * Lets the user pick a date and one of three print forms (detailed, summary, or both) for the
 * order (Nzk) held in the session under "nzk". When the session parameter "arhiva" is
 * Boolean.TRUE, the order is first archived in its own transaction. That transaction reloads it,
 * sets the chosen date, the "duguje"/"potrazuje" totals from the session and the logged-in user,
 * marks it archived, and updates the account for each item through Tools.updateKonto. After that
 * the chosen report(s) are shown, the static EXECUTED and DATE fields record the result for the
 * caller, and the dialog closes. Any failure goes to PzMysqlExceptionHandler, and the finally
 * block rolls back an unfinished transaction and closes the EntityManager.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.knjizenje;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EntityManager;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Stavkanzk;
import rs.evvinor.prostoKnjigovodstvo.gui.util.Tools;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;

/**
 * Forma za biranje stampe u formi Pripremanje naloga za stampu
 *
 */
public class IzborStampe extends PzDialog{
	private static final long serialVersionUID = -5673051789312370519L;
	private final JPanel contentPanel = new JPanel();
	private PzPanelHeader pnlHeader;
	private PzPanel pnlForm;
	private PzDateField datDatum;
	private JLabel lblDatumNaloga;
	private PzRadioGroup<String> rgrIzbor;
	/**
	 * These three labels are both the radio button texts and the values actionPerformed compares
	 * against, so any change of text stays consistent between the two.
	 */
	private final String DETALJAN = "Detaljan nalog";
	private final String ZBIRNI = "Zbirni nalog";
	private final String OBA = "Oba oblika";
	/**
	 * Static, so the value is shared by every instance; it holds the date chosen in the last
	 * successful run.
	 */
	public static Date DATE;
	/**
	 * Set to true only after the reports have been shown without an exception; nothing in this
	 * class resets it to false.
	 */
	public static boolean EXECUTED = false; 
	
	/**
	 * Main
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			IzborStampe dialog = new IzborStampe();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Konstruktor
	 */
	public IzborStampe() {
		initGUI();
	}
	
	/**
	 * Konstruktor
	 */
	public IzborStampe(PzDialog parent){
		super(parent);
		initGUI();
	}
	
	/**
	 * Inicijalizacija forme
	 */
	private void initGUI() {
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
			contentPanel.add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.setIcon(new ImageIcon(IzborStampe.class.getResource("/rs/evvinor/finansije/resource/img/check.png")));
				// The dialog itself is the listener, so OK (also the default button, fired by
				// Enter) runs actionPerformed below.
				okButton.addActionListener(this);
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			
		}
		
		pnlHeader = new PzPanelHeader();
		pnlHeader.setText("Probno štampanje naloga u pripremi");
		pnlHeader.setTitle("Izbor štampe");
		pnlHeader.setIcon(new ImageIcon(IzborStampe.class.getResource("/rs/evvinor/finansije/resource/img/printer_preferences.png")));
		contentPanel.add(pnlHeader, BorderLayout.NORTH);
		
		pnlForm = new PzPanel();
		pnlForm.setBorder(null);
		contentPanel.add(pnlForm, BorderLayout.CENTER);
		GridBagLayout gbl_pnlForm = new GridBagLayout();
		// The trailing 0 width and Double.MIN_VALUE weight follow the usual GridBagLayout pattern
		// of an extra column and row that take up leftover space.
		gbl_pnlForm.columnWidths = new int[]{67, 100, 110, 84, 0};
		gbl_pnlForm.rowHeights = new int[]{0, 0, 0};
		gbl_pnlForm.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		// Row 1 has weight 1.0, so the radio group row gets the spare vertical space.
		gbl_pnlForm.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		pnlForm.setLayout(gbl_pnlForm);
		
		lblDatumNaloga = new JLabel("Datum naloga:");
		GridBagConstraints gbc_lblDatumNaloga = new GridBagConstraints();
		gbc_lblDatumNaloga.insets = new Insets(0, 0, 5, 5);
		gbc_lblDatumNaloga.anchor = GridBagConstraints.EAST;
		gbc_lblDatumNaloga.gridx = 1;
		gbc_lblDatumNaloga.gridy = 0;
		pnlForm.add(lblDatumNaloga, gbc_lblDatumNaloga);
		
		datDatum = new PzDateField();
		GridBagConstraints gbc_datDatum = new GridBagConstraints();
		gbc_datDatum.insets = new Insets(0, 0, 5, 5);
		gbc_datDatum.fill = GridBagConstraints.HORIZONTAL;
		gbc_datDatum.gridx = 2;
		gbc_datDatum.gridy = 0;
		pnlForm.add(datDatum, gbc_datDatum);
		
		rgrIzbor = PzRadioGroup.create(new String[]{DETALJAN, ZBIRNI, OBA});
		// Index 0 makes "Detaljan nalog" the preselected choice.
		rgrIzbor.setSelectedIndex(0);
		rgrIzbor.setLayoutAxis(BoxLayout.Y_AXIS);
		GridBagConstraints gbc_rgrIzbor = new GridBagConstraints();
		gbc_rgrIzbor.gridwidth = 2;
		gbc_rgrIzbor.insets = new Insets(0, 0, 0, 5);
		gbc_rgrIzbor.fill = GridBagConstraints.BOTH;
		gbc_rgrIzbor.gridx = 1;
		gbc_rgrIzbor.gridy = 1;
		pnlForm.add(rgrIzbor, gbc_rgrIzbor);
	}
	
	/**
	 * Po potrebi arhiviraj nalog i prikazi izabrani izvestaj
	 */
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		
		try {
			// Expects the session to hold "nzk", and to hold "arhiva" as a Boolean, because the
			// next check calls equals on it.
			Nzk nzk = (Nzk) getSession().getParameter("nzk");		
			
			/*
			 * Ako je trazeno arhiviranje, arhiviraj nalog
			 */
			if(getSession().getParameter("arhiva").equals(Boolean.TRUE)){
				em.getTransaction().begin();
				// The order is found again through this freshly created EntityManager, so the
				// changes below are tracked by it and written on commit.
				nzk = em.find(Nzk.class, nzk.getIdNalog());
				nzk.setDatum(datDatum.getVal());
				nzk.setDuguje((BigDecimal) getSession().getParameter("duguje"));
				nzk.setPotrazuje((BigDecimal) getSession().getParameter("potrazuje"));
				// The user is taken from the application-wide session's logged-in user and loaded
				// as a Pzuser entity in the same EntityManager.
				nzk.setPzuser(em.find(Pzuser.class, PzApplication.getApplication().getSession().getLoggedUser().getPzusername()));
				nzk.setArhiviran(1);
				
				// The account updates run inside the same transaction as the order change, so
				// either all of them commit or the finally block rolls them all back.
				for(Stavkanzk stavka : nzk.getStavkanzks()){
					Tools.updateKonto(em, stavka);
				}
				em.getTransaction().commit();
			}
			
			/*
			 * Prikaz izvestaja
			 */
			if(rgrIzbor.getSelectedValue().equals(DETALJAN))
				Tools.prikaziIzvestaj(nzk, this, true);
			else if (rgrIzbor.getSelectedValue().equals(ZBIRNI))
				Tools.prikaziIzvestaj(nzk, this, false);			
			else{
				Tools.prikaziIzvestaj(nzk, this, true);
				Tools.prikaziIzvestaj(nzk, this, false);
			}
			
			// Reached only if archiving and reports succeed; an exception skips these assignments
			// and leaves the dialog open.
			EXECUTED = true;
			DATE = datDatum.getVal();
			dispose();
			
		} catch (Exception exc) {
			PzMysqlExceptionHandler.handle(this, exc);
		}
		finally{
			// After a successful commit the transaction is no longer active, so rollback happens
			// only when an exception interrupted it.
			if(em.isOpen()){
				if(em.getTransaction().isActive())
					em.getTransaction().rollback();
				em.close();
			}
		}
	}
}
