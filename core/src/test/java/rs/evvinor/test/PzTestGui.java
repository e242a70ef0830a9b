package rs.evvinor.test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintText;

import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.reports.PzReportManager.PzReportViewer;

/**
 * Drives the program's windows as a user would: starts it, finds windows and buttons, clicks.
 */
public class PzTestGui {

	private static boolean started;

	/**
	 * Starts the program as its start command does, and logs in as admin in its login dialog; once
	 * a test run.
	 */
	public static PzApplication start() throws Exception {
		if (started) {
			return PzApplication.getApplication();
		}
		started = true;
		Application.launch(PzApplication.class, new String[0]);
		login("admin", "admin");
		waitFor(() -> PzApplication.getApplication().getWorkbench() != null, "the main window");
		return PzApplication.getApplication();
	}

	/** Logs in as that user in the login dialog that shows (at the start, or after a restart). */
	public static void login(String user, String password) throws Exception {
		JDialog login = dialogWithButton(UIManager.getString("OptionPane.cancelButtonText"));
		SwingUtilities.invokeAndWait(() -> {
			text(login, JTextField.class).setText(user);
			text(login, JPasswordField.class).setText(password);
		});
		click(button(login, UIManager.getString("OptionPane.okButtonText")));
	}

	private static <T extends JTextField> T text(Container container, Class<T> fieldClass) {
		for (Component c : container.getComponents()) {
			if (fieldClass == c.getClass()) {
				return fieldClass.cast(c);
			}
			if (c instanceof Container && text((Container) c, fieldClass) != null) {
				return text((Container) c, fieldClass);
			}
		}
		return null;
	}

	public static void waitFor(BooleanSupplier condition, String what) throws Exception {
		for (int i = 0; i < 200; i++) {
			final boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
			if (ok[0]) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Timed out waiting for " + what);
	}

	/** The showing window of that class, once there is one. */
	public static <T extends Window> T window(Class<T> windowClass) throws Exception {
		final Object[] found = new Object[1];
		waitFor(() -> (found[0] = find(windowClass, null)) != null, windowClass.getSimpleName());
		return windowClass.cast(found[0]);
	}

	/** The showing dialog that holds a button with that text, once there is one. */
	public static JDialog dialogWithButton(String text) throws Exception {
		final Object[] found = new Object[1];
		waitFor(() -> (found[0] = find(JDialog.class, text)) != null, "dialog with " + text);
		return (JDialog) found[0];
	}

	private static Window find(Class<? extends Window> windowClass, String buttonText) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && windowClass.isInstance(w) && (buttonText == null || button(w, buttonText) != null)) {
				return w;
			}
		}
		return null;
	}

	/** The button with that action command (its text where it has none). */
	public static AbstractButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getActionCommand())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton b = button((Container) c, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Clicks later on the event thread, so that a dialog the click opens does not block the test. */
	public static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Closes every dialog that is showing. */
	public static void closeDialogs() throws Exception {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog) {
				close(w);
			}
		}
	}

	/** The texts of the first page of the report the viewer shows (those in its frames, a list's rows, too). */
	public static List<String> reportTexts(PzReportViewer viewer) {
		List<String> texts = new ArrayList<String>();
		addTexts(viewer.getJasperPrint().getPages().get(0).getElements(), texts);
		return texts;
	}

	private static void addTexts(List<JRPrintElement> elements, List<String> texts) {
		for (JRPrintElement e : elements) {
			if (e instanceof JRPrintText) {
				texts.add(((JRPrintText) e).getFullText());
			} else if (e instanceof JRPrintFrame) {
				addTexts(((JRPrintFrame) e).getElements(), texts);
			}
		}
	}

	public static void close(Window window) throws Exception {
		SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		SwingUtilities.invokeAndWait(window::dispose);
	}
}
