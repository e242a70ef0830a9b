package rs.evvinor.swing;

import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.entity.Parameter;

/**
 * A tab of the settings dialog that a part adds (PzSettingsManager.getPanelIntList()): its
 * title, the parameters it edits, and reading their stored values.
 */
public interface PzPanelInt {

	/** The parameters with the values the user set, to be stored. */
	List<Parameter> getParameters();

	String getTabName();

	/** Shows the stored values of its parameters. */
	void loadParamaters(EntityManager em);
}
