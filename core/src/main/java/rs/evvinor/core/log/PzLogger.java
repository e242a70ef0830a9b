/*
 * One shared instance, made when the class loads, passes info messages, and severe messages with
 * their exception, to the java.util.logging logger, whose handlers and level decide the output.
 */
package rs.evvinor.core.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's log (java.util.logging under the name "rs.evvinor").
 */
public class PzLogger {

	private static final PzLogger instance = new PzLogger();
	private final Logger logger = Logger.getLogger("rs.evvinor");

	public static PzLogger getInstance() {
		return instance;
	}

	public void logInfo(String message) {
		logger.info(message);
	}

	public void logError(String message, Throwable e) {
		logger.log(Level.SEVERE, message, e);
	}
}
