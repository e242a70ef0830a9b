package rs.evvinor.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A menu read from a part's menu.xml: {@code <menu id=".." text="..">} with one
 * {@code <item text=".." class="dialog class" parameter=".."/>} per entry.
 */
public class PzMenu extends JMenu {

	private static final long serialVersionUID = 1L;
	private final String id;

	public PzMenu(Element element, ClassLoader classLoader) {
		super(element.getAttribute("text"));
		id = element.getAttribute("id");
		NodeList items = element.getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			add(new PzMenuItem((Element) items.item(i), classLoader));
		}
	}

	public String getId() {
		return id;
	}

	public List<PzMenuItem> getItems() {
		List<PzMenuItem> items = new ArrayList<PzMenuItem>();
		for (int i = 0; i < getItemCount(); i++) {
			if (getItem(i) instanceof PzMenuItem) {
				items.add((PzMenuItem) getItem(i));
			}
		}
		return items;
	}
}
