/*
 * Callback run when a new CriteriaComponent is added.
 */
package rs.evvinor.liste.gui.importLista.component;

public interface CriteriaListener {

	public void newCriteriaComponentAdded(CriteriaComponent cr);
}
