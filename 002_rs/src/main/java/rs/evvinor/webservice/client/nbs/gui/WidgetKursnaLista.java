/*
 * Wraps PnlKursnaLista as a dashboard widget under the ID "KURSNA_LISTA" and forwards initData to
 * the panel. The widget starts hidden.
 */
package rs.evvinor.webservice.client.nbs.gui;

import java.awt.BorderLayout;

import rs.evvinor.swing.PzWidget;

public class WidgetKursnaLista extends PzWidget {
	
	private static final long serialVersionUID = 3378501662160506719L;
	private PnlKursnaLista pnl;

	public WidgetKursnaLista() {
		setLayout(new BorderLayout());
		pnl = new PnlKursnaLista();
		add(pnl);
		setID("KURSNA_LISTA");
		setTitle("Kursna lista");
		setDefaultLocation(new PzWidget.Location(3, 0, 1, 3));
		setVisibleByDefault(false);
	}

	public void initData(){
		pnl.initData();
	}

	/**
	 * Always returns false, whatever setVisibleByDefault set.
	 */
	@Override
	public boolean isVisibleByDefault() {
		return false;
	}
	
}
