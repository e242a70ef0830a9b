/*
 * Reuses podelikursom's whole flow and overrides two of its hooks. dokumenti supplies every entity
 * in the table, all divided in one transaction. prikazi reloads the whole table from the list,
 * whose entries the parent has replaced with the freshly found documents.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije;

import java.util.List;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.swing.PzDialog;

/**
 * "Podeli kursom-sve" (F4) of PzDialogIzmanaCenaUEvrima: as podelikursom, for every document in
 * its table.
 */
public class podelikursomsve extends podelikursom {

	private static final long serialVersionUID = 1L;

	public podelikursomsve(PzDialog parent, boolean izmena, Object table, Object data) {
		super(parent, izmena, table, data);
	}

	@Override
	protected List<PzEntity> dokumenti() {
		// The result is a fresh Vector, because the parent replaces its entries with set.
		return new java.util.Vector<PzEntity>(table.getAllEntities());
	}

	@Override
	protected void prikazi(List<PzEntity> dokumenti) {
		table.setData(dokumenti, Nivelacija.class);
	}
}
