/*
 * Checked exception whose message is shown to the user as written.
 */
package rs.evvinor.korisnici;

public class PzUserException extends Exception {
	private static final long serialVersionUID = -8032285088553646866L;
	
	public PzUserException() {}
	public PzUserException(String message) {
		super(message);
	}
}
