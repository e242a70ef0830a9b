/*
 * Shows a small dialog where the user types a note and sends a goods-receipt order (Nalogprijem)
 * to the warehouse. The constructor builds the form first and then applies the session's gradient.
 * On the button click, actionPerformed reads the kalkulacija left in the session under
 * "kalkulacija_nalog" and creates the order from it and the typed note. It commits the order in
 * one transaction, then posts a text message naming the new order to the "topic.users" topic. The
 * dialog closes only when that whole path finishes without an exception.
 */
package rs.evvinor.proizvodnja.gui.prijemnice;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Nalogprijem;
import rs.evvinor.msg.msg.MsgProtocol;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzMagacinUtil;

/**
 * 
 * PosaljiNalogZaPrijem klasa prikazuje dialog za unos novog naloga, koji se odmah salje u magacin 
 * putem poruke na topic korisnika
 * 
 *
 */
public class PosaljiNalogZaPrijem extends PzDialog {

	private static final long serialVersionUID = -9018300363136515711L;
	private JScrollPane scp;
	private JLabel lblNapomena;
	private JTextArea txtArea;
	private JButton btnOK;
	private PzPanelHeader header;
	private PzPanel pnlContent;
	
	public PosaljiNalogZaPrijem(PzDialog parent) {
		super(parent);
		initGUI();	
		paintPanel();
	}

	/**
	 * Uses the gradient stored in the session under "gradient" when there is one, and the default
	 * gradient otherwise.
	 */
	private void paintPanel() {
		pnlContent.setPaintGradient(true);
		if(getSession().getParameter("gradient") != null){
			pnlContent.setGradient((PzGradient)getSession().getParameter("gradient"));
		}else {
			pnlContent.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}
	
	private void initGUI() {
		try {
			setTitle("Slanje naloga za prijem robe");
			pnlContent = new PzPanel();
			GridBagLayout pnlContentLayout = new GridBagLayout();
			getContentPane().add(pnlContent, BorderLayout.CENTER);
			// From top to bottom, the rows hold the header, the note label, the text area and the
			// send button. Only the text-area row has a weight, so it alone takes any extra
			// height.
			pnlContentLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.0};
			pnlContentLayout.rowHeights = new int[] {7, 20, 7, 7};
			pnlContentLayout.columnWeights = new double[] {0.1};
			pnlContentLayout.columnWidths = new int[] {7};
			pnlContent.setLayout(pnlContentLayout);
			pnlContent.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
			{
				header = new PzPanelHeader();
				header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/briefcase2_document.png")));
				header.setTitle("Nalog za prijem");
				header.setOpaque(false);
				header.setText("Slanje naloga magacinu da primi i spakuje robu");
				pnlContent.add(header, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				scp = new JScrollPane();
				pnlContent.add(scp, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				{
					txtArea = new JTextArea();
					scp.setViewportView(txtArea);
				}
			}
			{
				btnOK = new JButton();
				btnOK.addActionListener(this);
				btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
				btnOK.setText("Pošalji nalog");
				pnlContent.add(btnOK, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
			}
			{
				lblNapomena = new JLabel("Napomena:");
				pnlContent.add(lblNapomena, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			
			setSize(500, 350);
			setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void actionPerformed(ActionEvent e) {
		// The kalkulacija is taken from the session and cleared only after the commit. If
		// saving fails, a second click finds the same kalkulacija here.
		Kalkulacija k = (Kalkulacija)getSession().getParameter("kalkulacija_nalog");
		// A fresh EntityManager is made for each click, and the finally block closes it whatever
		// the outcome.
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		try {
			em.getTransaction().begin();
			// The order is built from the session's kalkulacija and the note text while the
			// transaction is open.
			Nalogprijem n = PzMagacinUtil.createNalogPrijem(k, txtArea.getText(), em);
			em.getTransaction().commit();
			getSession().putParameter("kalkulacija_nalog", null);
			MsgProtocol msgProtocol = MsgProtocol.getInstance();
			// With no messaging instance the order is already committed, so the user is only told
			// that the warehouse list needs a manual refresh, and the dialog still closes.
			if(msgProtocol == null) {
				PzSwingUtility.showErrorMessage(this, 
					"Došlo je do greške pri pokušaju signaliziranja magacinu o poslatom nalogu, ali je nalog uspešno dostavljen!\nMagacioner će morati ručno da osveži listu da bi ga video");
			} else {
				if(n != null) {
					// The message text is a fixed prefix followed by the new order's designation;
					// nothing is sent when the order came back null.
					msgProtocol.sendActionMessageToDestination(msgProtocol.createDestinationFromTopicName("topic.users"), 
						"ID:printmag-2;NALOG:" + n.getOznNalogPrijem());
				}
			}
			dispose();
		} catch (Exception e1) {
			// An exception from the messaging step comes after the commit, when the transaction is
			// no longer active. Nothing is rolled back, the order stays saved and the dialog stays
			// open.
			if(em.getTransaction().isActive())em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			em.close();
		}
	
	}

}
