package rs.evvinor.swing;

import java.util.ArrayList;

import javax.swing.JMenuBar;

/**
 * The main window's menu bar; menus of the same id that several parts add become one.
 */
public class PzMenuBar extends JMenuBar {

	private static final long serialVersionUID = 1L;

	public PzMenu getMenuById(String id) {
		for (int i = 0; i < getMenuCount(); i++) {
			if (getMenu(i) instanceof PzMenu && id.equals(((PzMenu) getMenu(i)).getId())) {
				return (PzMenu) getMenu(i);
			}
		}
		return null;
	}

	public void addMenu(PzMenu menu) {
		PzMenu existing = getMenuById(menu.getId());
		if (existing == null) {
			add(menu);
		} else {
			for (PzMenuItem item : new ArrayList<PzMenuItem>(menu.getItems())) {
				existing.add(item);
			}
		}
		revalidate();
	}
}
