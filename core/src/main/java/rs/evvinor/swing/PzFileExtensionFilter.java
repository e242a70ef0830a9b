package rs.evvinor.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser's filter that shows folders and the files of one extension (".jpg").
 */
public class PzFileExtensionFilter extends FileFilter {

	private String extension = "";

	public void setExtension(String extension) {
		this.extension = extension == null ? "" : extension.toLowerCase();
	}

	public String getExtension() {
		return extension;
	}

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
	}

	@Override
	public String getDescription() {
		return "*" + extension;
	}
}
