package rs.evvinor.swing.exceptionhandlers;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows the user a database or program error and prints its trace.
 */
public class PzMysqlExceptionHandler {

	public static void handle(Exception e) {
		handle(null, e);
	}

	public static void handle(Component parent, Exception e) {
		e.printStackTrace();
		Throwable cause = e;
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		JOptionPane.showMessageDialog(parent, "Greška: " + cause.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
	}
}
