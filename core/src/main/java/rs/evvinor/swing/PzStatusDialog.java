package rs.evvinor.swing;

import java.awt.Component;

/**
 * The "please wait" window of the longer lists; the same window as PzWorkerDialog's.
 */
public class PzStatusDialog {

	public static void showStatus(String message, Component parent) {
		PzWorkerDialog.showStatus(message, parent);
	}

	public static void hideStatus() {
		PzWorkerDialog.hideStatus();
	}
}
