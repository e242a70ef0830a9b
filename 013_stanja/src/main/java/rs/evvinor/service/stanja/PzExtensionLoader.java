/*
 * Plugs this module into the application: load reads a menu from an XML resource on the
 * extension's class loader, initExtension registers that menu and publishes this object as the
 * shared instance, and unload removes the menu's items from the workbench menu bar, so load must
 * run before initExtension.
 */
package rs.evvinor.service.stanja;

import org.w3c.dom.Document;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;
import rs.evvinor.swing.PzMenu;
import rs.evvinor.swing.PzMenuItem;
import rs.evvinor.util.PzFileUtility;

public class PzExtensionLoader implements PzExtension {

	private PzApplication application;
	private PzMenu menu = null;
	private static PzExtensionLoader instance = null;

	@Override
	public void initExtension(PzApplication application) {
		try {
			PzExtensionLoader.instance = this;
			this.application = application;
			// Registers the menu that load built; any exception is printed and swallowed.
			application.getMenuRegistry().add(this.menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	@Override
	public void load() {
		try {
			Document doc = PzFileUtility.loadXML("rs/evvinor/service/stanja/resource/menu/menu.xml", getClass().getClassLoader());
			this.menu = new PzMenu(doc.getDocumentElement(), getClass().getClassLoader());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void unload() {		
		// Finds the live menu by the id of the menu built in load.
		PzMenu menu1 = getApplication().getWorkbench().getWorkbenchMenuBar().getMenuById(menu.getId());
		for(PzMenuItem i: this.menu.getItems()) {
			menu1.remove(i);
		}
	}

	public PzApplication getApplication() {
		return application;
	}
	
	public static PzExtensionLoader getInstance() {
		return instance;
	}
}
