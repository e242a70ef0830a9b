/*
 * Callback for when a new CriteriaComponent has been added.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista.importListe.component;

public interface CriteriaListener {

	public void newCriteriaComponentAdded(CriteriaComponent criteriaComponent);
}
