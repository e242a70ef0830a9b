package rs.evvinor.exceptions;

/**
 * An error whose message is written for the user (a piece of information, not a fault): the
 * dialogs show its message as it is.
 */
public class PzInfoException extends Exception {

	private static final long serialVersionUID = 1L;

	public PzInfoException(String message) {
		super(message);
	}

	public PzInfoException(String message, Throwable cause) {
		super(message, cause);
	}
}
