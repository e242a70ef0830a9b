package rs.evvinor.core.gui.defaultWidgets.mainView;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A node of the main view tree, read from a part's view.xml:
 * {@code <element text=".." class="dialog class" parameter="..">} with nested elements.
 */
public class TreeElement extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;
	private final String actionClass;
	private final String parameter;
	private final ClassLoader classLoader;

	public TreeElement(Element element, ClassLoader classLoader) {
		super(element.getAttribute("text"));
		this.actionClass = element.hasAttribute("class") ? element.getAttribute("class") : null;
		this.parameter = element.hasAttribute("parameter") ? element.getAttribute("parameter") : null;
		this.classLoader = classLoader;
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element && ((Element) child).getTagName().equals("element")) {
				add(new TreeElement((Element) child, classLoader));
			}
		}
	}

	/** A node of that text without an entry of its own (the tree's root). */
	public TreeElement(String text) {
		super(text);
		this.actionClass = null;
		this.parameter = null;
		this.classLoader = null;
	}

	/** The text the tree shows for the node. */
	public String getLabel() {
		return (String) getUserObject();
	}

	public boolean hasChildren() {
		return getChildCount() > 0;
	}

	public String getActionClass() {
		return actionClass;
	}

	public String getParameter() {
		return parameter;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}
}
