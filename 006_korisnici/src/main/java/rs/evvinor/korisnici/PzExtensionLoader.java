/*
 * Loads a menu definition from an XML resource bundled with the module, registers that menu with
 * the application, and on unload takes its items back out of the workbench menu bar. load builds
 * the menu field that initExtension registers, so load is expected to run first. A failed load
 * only prints the stack trace and leaves the menu null.
 */
package rs.evvinor.korisnici;

import org.w3c.dom.Document;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;
import rs.evvinor.swing.PzMenu;
import rs.evvinor.swing.PzMenuItem;
import rs.evvinor.util.PzFileUtility;

public class PzExtensionLoader implements PzExtension {
	private PzMenu menu;
	private PzApplication application;
	
	@Override
	public void initExtension(PzApplication application) {
		setApplication(application);
		application.getMenuRegistry().add(menu);
	}
	
	@Override
	public void load() {
		try {
			Document document = PzFileUtility.loadXML("rs/evvinor/korisnici/resource/menu.xml", getClass().getClassLoader());
			menu = new PzMenu(document.getDocumentElement(), getClass().getClassLoader());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void unload() {
		// The workbench menu is looked up by this extension's menu id, and each of this menu's own
		// items is removed from it.
		PzMenu workbenchMenu = PzApplication.getApplication().getWorkbench().getWorkbenchMenuBar().getMenuById(menu.getId());
		for(PzMenuItem i : menu.getItems()) {
			workbenchMenu.remove(i);
		}
	}
	
	public PzApplication getApplication() {
		return application;
	}

	public void setApplication(PzApplication application) {
		this.application = application;
	}
}
