/*
 * Finds the window that owns parent (parent itself if it is a window, none if parent is null) and
 * opens a calculator over it.
 */
package rs.evvinor.calculator;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import rs.evvinor.swing.PzDialog;

/**
 * Opens the calculator over a window.
 */
public class Calc {

	public static void showCalculator(Component parent) {
		Window window = parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		// Only a PzDialog or a JFrame can own the calculator; any other window, or none, is passed
		// on as a null JFrame.
		Calculator calculator = window instanceof PzDialog ? new Calculator((PzDialog) window)
				: new Calculator(window instanceof JFrame ? (JFrame) window : null);
		calculator.setLocationRelativeTo(parent);
		calculator.setVisible(true);
	}
}
