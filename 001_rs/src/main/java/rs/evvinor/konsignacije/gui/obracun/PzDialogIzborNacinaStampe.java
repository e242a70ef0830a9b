/*
 * Shows a modal dialog that asks which product code to print: our code, the auxiliary code, or
 * both. getIzbor shows the dialog and waits for it to close. Pressing OK sets three static Boolean
 * flags from the radio buttons. getIzbor then returns the flags under the keys "nasa", "tudja" and
 * "obadvije" and resets them to null. The radio buttons have no listeners and belong to no
 * ButtonGroup, so only the OK handler reads them.
 */
package rs.evvinor.konsignacije.gui.obracun;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogIzborNacinaStampe  extends PzDialog  {
	private PzPanel mainPanel;
	private PzButton btnOk;
	private PzPanel pnlButtons;
	/**
	 * Null means no choice has been made. After a recognised OK, exactly one of the three flags is
	 * true and the other two are false.
	 */
	private static Boolean nasaSifra;
	private static Boolean tudjaSifra;
	private static Boolean obeSifre;
	private PzButtonPanel pzPanel11;
	private JRadioButton nasaSifraRB;
	private JRadioButton tudjaSifraRB;
	private JRadioButton obeSifreRB;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogIzborNacinaStampe inst = new PzDialogIzborNacinaStampe(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogIzborNacinaStampe(JFrame frame) {
		super(frame);
		initGUI();
		paintPanel();
	}
	
	/**
	 * initGUI creates mainPanel, so it has to run before paintPanel.
	 */
	public PzDialogIzborNacinaStampe(PzDialog frame) {
		super(frame);
		initGUI();
		paintPanel();
	}
	
	
	
	/**
	 * Takes the gradient from the session parameter "gradient" if one is present, otherwise the
	 * default gradient.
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
			setTitle("Izbor načina štampe");
			{
				mainPanel = new PzPanel();
				AnchorLayout mainPanelLayout = new AnchorLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout);
				{
					pzPanel11 = new PzButtonPanel();
					AnchorLayout pzPanel11Layout = new AnchorLayout();
					mainPanel.add(pzPanel11, new AnchorConstraint(2, 1001, 700, 1, 1, 1, 1, 1));
					pzPanel11.setLayout(pzPanel11Layout);
					pzPanel11.setOpaque(false);
					{
						nasaSifraRB = new JRadioButton();
						pzPanel11.add(nasaSifraRB, new AnchorConstraint(172, 736, 376, 284, 1, 1, 1, 1));
						nasaSifraRB.setText("Naša šifra");
						nasaSifraRB.setOpaque(false);
					}
					{
						tudjaSifraRB = new JRadioButton();
						pzPanel11.add(tudjaSifraRB, new AnchorConstraint(440, 690, 630, 284, 1, 1, 1, 1));
						tudjaSifraRB.setText("Pomoćna šifra");
						tudjaSifraRB.setOpaque(false);
					}
					{
						obeSifreRB = new JRadioButton();
						pzPanel11.add(obeSifreRB, new AnchorConstraint(637, 690, 919, 284, 1, 1, 1, 1));
						obeSifreRB.setText("Obadve šifre");
						obeSifreRB.setOpaque(false);
					}
				}
				{
					pnlButtons = new PzPanel();
					AnchorLayout pnlButtonsLayout = new AnchorLayout();
					mainPanel.add(pnlButtons, new AnchorConstraint(725, 1001, 1002, 1, 1, 1, 1, 1));
					pnlButtons.setLayout(pnlButtonsLayout);
					pnlButtons.setOpaque(false);
					{
						btnOk = new PzButton();
						pnlButtons.add(btnOk, new AnchorConstraint(201, 655, 780, 295, 1, 1, 1, 1));
						btnOk.setText("OK");
						btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/check.png")));
						btnOk.setPreferredSize(new Dimension(88, 33));
						btnOk.setActionCommand("OK");
						btnOk.addActionListener(this);
					}
				}
			}
			pack();
			// The dialog keeps a fixed 365 by 236 size, which overrides the size computed by pack.
			this.setResizable(false);
			this.setSize(365, 236);
		} catch (Exception e) {
			// Any failure while building the GUI is passed to the shared exception handler with
			// this dialog as the context.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	

	@Override
	public void actionPerformed(ActionEvent e) {
		PzEntityManager.getEm();
		String actionCommand = e.getActionCommand();

		
		if(actionCommand.equals("OK")){
			// Because the buttons are not grouped, several can be ticked at once, and the checks
			// run in order nasa, tudja, obe with the first match winning. For example, with both
			// "Naša šifra" and "Obadve šifre" ticked, only nasaSifra becomes true.
			if(nasaSifraRB.isSelected()){
				nasaSifra = true;
				tudjaSifra = false;
				obeSifre = false;
			}else
			if(tudjaSifraRB.isSelected()){
				nasaSifra = false;
				tudjaSifra = true;
				obeSifre = false;
			}else
			if(obeSifreRB.isSelected()){
				nasaSifra = false;
				tudjaSifra = false;
				obeSifre = true;
			}
			// If nothing is ticked, the flags keep their previous values, which are null after any
			// earlier getIzbor, so the caller receives null.
			dispose();
		}
		
	}
	
	/**
	 * setVisible blocks because the dialog is modal, and it returns once OK disposes the dialog or
	 * the window is closed. Returns null if no flag was set. Resetting the flags afterwards keeps
	 * one call's answer from leaking into the next.
	 */
	public static HashMap<String, Boolean> getIzbor(PzDialog parent){
		PzDialogIzborNacinaStampe dlg = new PzDialogIzborNacinaStampe(parent);
		dlg.setModal(true);
		dlg.restoreSize();
		dlg.setVisible(true);
		
		if(nasaSifra==null && tudjaSifra==null && obeSifre==null){
			return null;
		}
		HashMap<String, Boolean> hm = new HashMap<String, Boolean>();
		hm.put("nasa", nasaSifra);
		hm.put("tudja", tudjaSifra);
		hm.put("obadvije", obeSifre);
		nasaSifra = null;
		tudjaSifra = null;
		obeSifre = null;
		return hm;
	}
	

	public void setEntity(PzEntity entity, Component component) {}

	/**
	 * Returns an instance for the GUI builder, without building the GUI.
	 */
	public static Object getGUIBuilderInstance()
	{
		return new PzDialogIzborNacinaStampe(Boolean.FALSE);
	}

	/**
	 * Constructor that does not build the GUI.
	 */
	public PzDialogIzborNacinaStampe(Boolean initGUI)
	{
	}
}
