/*
 * Dashboard widget with ID FIRME that fills its area with a PnlFirme. initData forwards to the
 * panel's background load, and the widget stays hidden by default.
 */
package rs.evvinor.agencija.widget.firme;

import java.awt.BorderLayout;

import rs.evvinor.swing.PzWidget;

public class WidgetFirme extends PzWidget {

	private PnlFirme pnl;

	public WidgetFirme() {
		setLayout(new BorderLayout());
		pnl = new PnlFirme();
		add(pnl, BorderLayout.CENTER);
		setID("FIRME");
		setTitle("Spisak firmi za vođenje knjiga");
		setDefaultLocation(new Location(3, 0, 1, 1));
		setVisibleByDefault(false);
	}

	public void initData(){
		pnl.initData();
	}


	@Override
	public boolean isVisibleByDefault() {
		return false;
	}

}
