package rs.evvinor.prostoKnjigovodstvo.engine;

/**
 * A document could not be turned into its journal order (no scheme, a wrong expression...).
 */
public class DokumentCompilerException extends Exception {

	private static final long serialVersionUID = 1L;

	public DokumentCompilerException(String message) {
		super(message);
	}

	public DokumentCompilerException(String message, Throwable cause) {
		super(message, cause);
	}
}
