/*
 * Turns a frame into a docking area: each widget added becomes a closeable dockable under its ID,
 * placed from its default location on a four-by-three grid and kept in an ID map for lookup. The
 * widget menu is built from the same control, so it lists the dockables added to it.
 */
package rs.evvinor.swing;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.menu.SingleCDockableListMenuPiece;
import bibliothek.gui.dock.facile.menu.RootMenuPiece;

/**
 * The dockable area of the main window that holds the widgets.
 */
public class PzWorkArea {

	/**
	 * Default locations count in grid cells; x=2, y=1, width 2, height 1 becomes the fractions
	 * 0.5, 0.333, 0.5, 0.333 of the area.
	 */
	private static final double COLUMNS = 4, ROWS = 3;
	private final CControl control;
	private final Map<String, PzWidget> widgets = new LinkedHashMap<String, PzWidget>();

	public PzWorkArea(JFrame frame) {
		control = new CControl(frame);
	}

	public Component getComponent() {
		return control.getContentArea();
	}

	public void addWidget(PzWidget widget) {
		// A later widget with the same ID replaces the earlier one in the map, so lookups return
		// the later one.
		widgets.put(widget.getID(), widget);
		DefaultSingleCDockable dockable = new DefaultSingleCDockable(widget.getID(), widget.getTitle(), widget);
		PzWidget.Location l = widget.getDefaultLocation();
		dockable.setCloseable(true);
		dockable.setLocation(CLocation.base().normalRectangle(l.x / COLUMNS, l.y / ROWS, l.width / COLUMNS, l.height / ROWS));
		control.addDockable(dockable);
		dockable.setVisible(widget.isVisibleByDefault());
		// Data is loaded only once the widget is placed and registered.
		widget.initData();
	}

	/** The menu "Prozori": a check item for each widget, to show or hide it. */
	public JMenu getWidgetsMenu() {
		return new RootMenuPiece("Prozori", false, new SingleCDockableListMenuPiece(control)).getMenu();
	}

	public PzWidget getWidgetById(String id) {
		return widgets.get(id);
	}
}
