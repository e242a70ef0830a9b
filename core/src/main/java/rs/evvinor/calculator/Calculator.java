/*
 * Works left to right with no precedence. result holds the total so far, operator holds the
 * operator still waiting for its right operand, and newNumber says whether the next digit starts a
 * fresh number. For 2 + 3 * 4 =, pressing * applies the waiting + to give 5, and = then gives 20.
 */
package rs.evvinor.calculator;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.math.MathContext;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import rs.evvinor.swing.PzDialog;

/**
 * A small calculator: digits, the four operations (each applied to the result so far), equals
 * and clear.
 */
public class Calculator extends PzDialog {

	private static final long serialVersionUID = 1L;
	private final JTextField display = new JTextField("0");
	private BigDecimal result = BigDecimal.ZERO;
	/**
	 * Starts as "=", which apply handles by taking the right operand alone, so the first operator
	 * pressed only loads the number typed.
	 */
	private String operator = "=";
	private boolean newNumber = true;

	public Calculator(PzDialog dialog) {
		super(dialog);
		initGUI();
	}

	public Calculator(JFrame frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		setTitle("Digitron");
		display.setEditable(false);
		display.setHorizontalAlignment(SwingConstants.RIGHT);
		display.setFont(display.getFont().deriveFont(Font.BOLD, 18f));
		// Five rows of four hold the 17 keys, so C sits alone in the last row.
		JPanel keys = new JPanel(new GridLayout(5, 4, 3, 3));
		for (String key : new String[] {"7", "8", "9", "/", "4", "5", "6", "*", "1", "2", "3", "-", "0", ".", "=", "+", "C"}) {
			JButton button = new JButton(key);
			button.setActionCommand(key);
			button.addActionListener(this);
			keys.add(button);
		}
		getContentPane().add(display, BorderLayout.NORTH);
		getContentPane().add(keys, BorderLayout.CENTER);
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		press(e.getActionCommand());
	}

	/** One key: a digit or point adds to the number shown, an operator applies the last one. */
	public void press(String key) {
		if (key.equals("C")) {
			result = BigDecimal.ZERO;
			operator = "=";
			newNumber = true;
			display.setText("0");
		} else if (Character.isDigit(key.charAt(0)) || key.equals(".")) {
			// A fresh number drops the shown text, so after clear or an operator, 5 shows 5 and
			// not 05.
			String text = newNumber ? "" : display.getText();
			if (!(key.equals(".") && text.contains("."))) {
				// A second point is ignored, and a point typed first shows as 0.
				display.setText(text.isEmpty() && key.equals(".") ? "0." : text + key);
			}
			newNumber = false;
		} else {
			// Two operators in a row reuse the result as the right operand: 5 + + shows 10.
			BigDecimal value = newNumber ? result : new BigDecimal(display.getText());
			try {
				result = apply(result, operator, value);
				// 2.50 shows as 2.5, and 100 shows as 100 rather than 1E+2.
				display.setText(result.stripTrailingZeros().toPlainString());
			} catch (ArithmeticException ex) {
				result = BigDecimal.ZERO;
				display.setText("Greška");
			}
			operator = key;
			newNumber = true;
		}
	}

	public String getDisplay() {
		return display.getText();
	}

	private static BigDecimal apply(BigDecimal left, String operator, BigDecimal right) {
		switch (operator) {
		case "+":
			return left.add(right);
		case "-":
			return left.subtract(right);
		case "*":
			return left.multiply(right);
		case "/":
			// DECIMAL64 limits the quotient to 16 significant digits, so 1 / 3 gives
			// 0.3333333333333333 rather than throwing for a decimal that never ends.
			return left.divide(right, MathContext.DECIMAL64);
		default:
			return right;
		}
	}
}
