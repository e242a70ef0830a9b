package rs.evvinor.core.transformation;

/**
 * A transformation the user broke off (e.g. by cancelling a dialog it asked): nothing is done and
 * no error is shown.
 */
public class TransformationBreakException extends TransformationException {

	private static final long serialVersionUID = 1L;

	public TransformationBreakException(String message) {
		super(message);
	}
}
