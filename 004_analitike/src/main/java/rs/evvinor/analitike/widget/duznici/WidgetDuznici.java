/*
 * Wraps PnlDuznici as a dashboard widget with ID "DUZNICI", a default grid location, and hidden by
 * default. initData passes the call to the panel, which loads no data until then.
 */
package rs.evvinor.analitike.widget.duznici;

import java.awt.BorderLayout;

import rs.evvinor.swing.PzWidget;

public class WidgetDuznici extends PzWidget {

	private static final long serialVersionUID = 3378501662160506719L;

	private final PnlDuznici pnl;
	
	public WidgetDuznici() {
		setLayout(new BorderLayout());
		pnl = new PnlDuznici();
		add(pnl, BorderLayout.CENTER);
		setID("DUZNICI");
		setTitle("Najveći dužnici");
		setDefaultLocation(new PzWidget.Location(3, 0, 1, 1));
		setVisibleByDefault(false);
	}
	
	public void initData() {
		pnl.initData();
	}

	public boolean isVisibleByDefault() {
		return false;
	}

}
