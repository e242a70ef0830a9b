package rs.evvinor.msg.chat.interfaces;

import rs.evvinor.msg.PzExtensionLoader;
import rs.evvinor.swing.PzWorkbench;

/**
 * The chat panel that the messaging extension puts into the workbench: it gets the loader and
 * the workbench, then init() and activate().
 */
public interface SetupPanelInterface {

	void activate();

	void init();

	PzExtensionLoader getExtensionLoader();

	void setExtensionLoader(PzExtensionLoader loader);

	void setWorkbench(PzWorkbench workbench);
}
