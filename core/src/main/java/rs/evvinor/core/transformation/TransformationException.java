package rs.evvinor.core.transformation;

/**
 * A transformation between a list and a document that cannot be done; its message is written for
 * the user.
 */
public class TransformationException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransformationException(String message) {
		super(message);
	}

	public TransformationException(String message, Throwable cause) {
		super(message, cause);
	}
}
