package rs.evvinor.swing;

import javax.swing.JPanel;

/**
 * A panel of the work area (the main view tree, the parts' small views), placed on a grid of
 * four columns and three rows.
 */
public class PzWidget extends JPanel {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private Location defaultLocation = new Location(0, 0, 1, 3);
	private boolean visibleByDefault = true;

	/** Column, row, width and height on the work area's grid. */
	public static class Location {
		public final int x, y, width, height;

		public Location(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Location getDefaultLocation() {
		return defaultLocation;
	}

	public void setDefaultLocation(Location defaultLocation) {
		this.defaultLocation = defaultLocation;
	}

	public boolean isVisibleByDefault() {
		return visibleByDefault;
	}

	public void setVisibleByDefault(boolean visibleByDefault) {
		this.visibleByDefault = visibleByDefault;
	}

	/** Called once the widget stands in the work area. */
	public void initData() {
	}
}
