/*
 * Builds a menu entry from an XML element's text, class and parameter attributes. Choosing the
 * entry asks the application's workbench to show that class's dialog, using the stored class
 * loader and parameter.
 */
package rs.evvinor.swing;

import javax.swing.JMenuItem;

import org.w3c.dom.Element;

import rs.evvinor.core.PzApplication;

/**
 * A menu entry that opens its dialog through the workbench.
 */
public class PzMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;
	private final String actionClass;
	private final String parameter;
	private final ClassLoader classLoader;

	public PzMenuItem(Element element, ClassLoader classLoader) {
		super(element.getAttribute("text"));
		this.actionClass = element.getAttribute("class");
		// An absent parameter attribute becomes null rather than an empty string.
		this.parameter = element.hasAttribute("parameter") ? element.getAttribute("parameter") : null;
		this.classLoader = classLoader;
		addActionListener(e -> open());
	}

	private void open() {
		PzApplication.getApplication().getWorkbench().showDialog(actionClass, classLoader, parameter);
	}

	public String getActionClass() {
		return actionClass;
	}
}
