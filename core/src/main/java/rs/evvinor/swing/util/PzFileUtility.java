package rs.evvinor.swing.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Lets the user choose a file.
 */
public class PzFileUtility {

	/**
	 * A file (or folder, by the JFileChooser selection mode) of those extensions that the user
	 * chose, or null when the user gave up.
	 */
	public static File selectFile(String[] extensions, String title, Component parent, int selectionMode) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(selectionMode);
		if (extensions != null && extensions.length > 0) {
			chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", extensions), extensions));
		}
		return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}
}
