/*
 * A checked exception whose two constructors just pass an optional message to Exception.
 */
package rs.evvinor.analitike.gui.artikli.izgubljeneVrednosti;

public class ExceptionIzgubljeneVrednosti extends Exception {

	public ExceptionIzgubljeneVrednosti() {	}

	public ExceptionIzgubljeneVrednosti(String message) {
		super(message);
	}
}
