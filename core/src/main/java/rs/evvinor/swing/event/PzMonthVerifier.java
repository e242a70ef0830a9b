/*
 * Used as a Swing InputVerifier; it casts its input to a text component.
 */
package rs.evvinor.swing.event;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Accepts a text field holding a month, 1 to 12.
 */
public class PzMonthVerifier extends InputVerifier {

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextComponent) input).getText().trim();
		// Only one or two digits get past this, so "-1", "1.5" or "123" fail before parseInt could
		// throw.
		if (!text.matches("\\d{1,2}")) {
			return false;
		}
		int month = Integer.parseInt(text);
		return month >= 1 && month <= 12;
	}
}
