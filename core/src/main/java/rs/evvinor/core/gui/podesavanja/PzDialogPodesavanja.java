/*
 * At construction, each panel registered with the settings manager loads its parameters through
 * one short-lived EntityManager and is then shown as a tab. The dialog is its own action listener:
 * "Snimi" merges each parameter of each panel in a single transaction, so either all of them are
 * stored or none are. On failure the transaction is rolled back, the error is shown and the dialog
 * stays open.
 */
package rs.evvinor.core.gui.podesavanja;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Parameter;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanelInt;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * The program's settings: a tab for each panel the parts add (PzSettingsManager.getPanelIntList()),
 * showing the stored values of its parameters; "Snimi" stores what the user set.
 */
public class PzDialogPodesavanja extends PzDialog {

	private static final long serialVersionUID = 1L;
	private final JTabbedPane tabs = new JTabbedPane();

	public PzDialogPodesavanja(JFrame frame) {
		super(frame);
		setTitle("Podešavanja");
		getContentPane().add(tabs, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		PzButton snimi = new PzButton("Snimi");
		snimi.setActionCommand("snimi");
		snimi.addActionListener(this);
		buttons.add(snimi);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		EntityManager em = PzEntityManager.getEm();
		try {
			for (PzPanelInt panel : PzApplication.getApplication().getSettingsManager().getPanelIntList()) {
				// Each panel loads before it is added as a tab. The manager is closed in finally,
				// even when a panel throws, and the exception then leaves the constructor.
				panel.loadParamaters(em);
				tabs.addTab(panel.getTabName(), (Component) panel);
			}
		} finally {
			em.close();
		}
		setSize(500, 300);
	}

	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			for (PzPanelInt panel : PzApplication.getApplication().getSettingsManager().getPanelIntList()) {
				for (Parameter p : panel.getParameters()) {
					// merge inserts a parameter whose key is not stored yet and updates one whose
					// key is.
					em.merge(p);
				}
			}
			em.getTransaction().commit();
			dispose();
		} catch (Exception e1) {
			// The check skips the rollback when begin itself failed or the commit has already
			// ended the transaction.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			em.close();
		}
	}
}
