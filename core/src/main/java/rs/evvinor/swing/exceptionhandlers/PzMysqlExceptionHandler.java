package rs.evvinor.swing.exceptionhandlers;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows the user a database or program error and prints its trace.
 */
public class PzMysqlExceptionHandler {

	/** Where set, the errors are kept there instead of shown (see PzDialogInsert). */
	public static final ThreadLocal<java.util.List<Throwable>> HELD = new ThreadLocal<java.util.List<Throwable>>();

	public static void handle(Exception e) {
		handle(null, e);
	}

	public static void handle(Component parent, Exception e) {
		handle((Object) parent, e);
	}

	/** The same where the source of the error is not a component (its window, if it is one, is the parent). */
	public static void handle(Object source, Throwable e) {
		if (HELD.get() != null) {
			HELD.get().add(e);
			return;
		}
		Component parent = source instanceof Component ? (Component) source : null;
		e.printStackTrace();
		Throwable cause = e;
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		JOptionPane.showMessageDialog(parent, "Greška: " + cause.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
	}
}
