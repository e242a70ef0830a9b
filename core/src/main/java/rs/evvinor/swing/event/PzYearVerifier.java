package rs.evvinor.swing.event;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Accepts a text field holding a year of four digits.
 */
public class PzYearVerifier extends InputVerifier {

	@Override
	public boolean verify(JComponent input) {
		return ((JTextComponent) input).getText().trim().matches("\\d{4}");
	}
}
