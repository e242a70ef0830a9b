package rs.evvinor.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.Constructor;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;

/**
 * The main window: the menu bar, the work area with the widgets (the main view tree first) and the
 * status bar. It shows what the parts register as they register it.
 */
public class PzWorkbench {

	private final JFrame mainFrame;
	private final PzMenuBar workbenchMenuBar = new PzMenuBar();
	private final PzWorkArea workArea;
	private final PzStatusBar statusBar = new PzStatusBar();

	public PzWorkbench(PzApplication application, JFrame mainFrame) {
		this.mainFrame = mainFrame;
		mainFrame.setTitle("evvinor - " + application.getSession().getLoggedUser().getPzusername());
		mainFrame.setJMenuBar(workbenchMenuBar);
		workArea = new PzWorkArea(mainFrame);
		mainFrame.getContentPane().add(workArea.getComponent(), BorderLayout.CENTER);
		mainFrame.getContentPane().add(statusBar, BorderLayout.SOUTH);
		statusBar.add(new JLabel("Korisnik: " + application.getSession().getLoggedUser().getPzusername()));
		((JComponent) mainFrame.getContentPane()).setPreferredSize(new Dimension(1024, 700));

		javax.swing.JMenu windows = workArea.getWidgetsMenu();
		javax.swing.JMenuItem settings = new javax.swing.JMenuItem("Podešavanja");
		settings.addActionListener(e -> showDialog(rs.evvinor.core.gui.podesavanja.PzDialogPodesavanja.class, null));
		windows.add(settings);
		workbenchMenuBar.add(windows);
		MainViewWidget mainView = new MainViewWidget(this);
		workArea.addWidget(mainView);
		application.getTreeElementRegistry().addListener(mainView::addElement);
		application.getMenuRegistry().addListener(workbenchMenuBar::addMenu);
		application.getWidgetRegistry().addListener(workArea::addWidget);
	}

	/**
	 * Opens the dialog of the class, built with the main window and the argument where it has such
	 * a constructor, else with the main window alone, else with none; a dialog that says it should
	 * not be shown (the user gave up its first question) is not.
	 */
	public void showDialog(Class<? extends PzDialog> dialogClass, String argument) {
		try {
			PzDialog dialog;
			if (argument != null && hasConstructor(dialogClass, JFrame.class, String.class)) {
				dialog = dialogClass.getConstructor(JFrame.class, String.class).newInstance(mainFrame, argument);
			} else if (hasConstructor(dialogClass, JFrame.class)) {
				dialog = dialogClass.getConstructor(JFrame.class).newInstance(mainFrame);
			} else {
				dialog = dialogClass.getConstructor().newInstance();
			}
			if (dialog.getWidth() == 0 || dialog.getHeight() == 0) {
				// a dialog that gives itself no size gets its layout's
				dialog.pack();
			}
			dialog.setLocationRelativeTo(mainFrame);
			if (dialog.shouldBeShown()) {
				dialog.restoreSize();
				dialog.setVisible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(mainFrame, "Dijalog se ne može prikazati: " + dialogClass.getName(), "Greška",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Opens the dialog of the class named by a part's menu or tree entry. */
	@SuppressWarnings("unchecked")
	public void showDialog(String className, ClassLoader classLoader, String argument) {
		try {
			showDialog((Class<? extends PzDialog>) Class.forName(className, true, classLoader), argument);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(mainFrame, "Dijalog se ne može prikazati: " + className, "Greška",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private static boolean hasConstructor(Class<?> c, Class<?>... parameterTypes) {
		for (Constructor<?> constructor : c.getConstructors()) {
			if (java.util.Arrays.equals(constructor.getParameterTypes(), parameterTypes)) {
				return true;
			}
		}
		return false;
	}

	public JFrame getMainFrame() {
		return mainFrame;
	}

	public PzMenuBar getWorkbenchMenuBar() {
		return workbenchMenuBar;
	}

	public PzWorkArea getWorkArea() {
		return workArea;
	}

	public PzStatusBar getStatusBar() {
		return statusBar;
	}
}
