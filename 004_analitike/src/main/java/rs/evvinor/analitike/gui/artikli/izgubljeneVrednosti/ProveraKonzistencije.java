/*
 * Contains only an empty entry point; running it does nothing.
 */
package rs.evvinor.analitike.gui.artikli.izgubljeneVrednosti;

public class ProveraKonzistencije {

	public static void main(String[] args) {
	}

}
