/*
 * Registers the agency extension with the host application: load() parses the bundled menu.xml
 * into a PzMenu, initExtension() then adds that menu and a new WidgetFirme to the application's
 * registries and keeps this object as the static instance, and unload() removes the menu's items
 * from the workbench menu bar. load() has to run before initExtension() so that menu holds the
 * parsed menu, and getLoggedUser() needs initExtension() to have set the instance.
 */
package rs.evvinor.agencija;

import org.w3c.dom.Document;

import rs.evvinor.agencija.widget.firme.WidgetFirme;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;
import rs.evvinor.core.log.PzLogger;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.swing.PzMenu;
import rs.evvinor.swing.PzMenuItem;
import rs.evvinor.util.PzFileUtility;

/**
 * Resursi ekstenzije
 * - widget
 * - meni
 */
public class PzExtensionLoader implements PzExtension
{
	private static PzExtensionLoader instance;
	private WidgetFirme widgetFirme; 
	private PzApplication application;
	private PzMenu menu;
	
	public void initExtension(PzApplication application)
	{
		try
		{
			// getInstance() and getLoggedUser() return this static field, so until this line runs
			// they see null.
			instance = this;
			this.application = application;

			application.getMenuRegistry().add(menu);
			widgetFirme = new WidgetFirme();
			this.application.getWidgetRegistry().add(widgetFirme);
			
			PzLogger.getInstance().logInfo("rs.evvinor.agencija.ExtensionLoader.initExtension(): " +
				"Dodat duznici widget");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Cita meni i smesta u atribut menu
	 * @see PzExtension#load()
	 */
	public void load()
	{
		try
		{
			Document doc = PzFileUtility.loadXML("rs/evvinor/agencija/resource/menu.xml", getClass().getClassLoader());
			menu = new PzMenu(doc.getDocumentElement(), getClass().getClassLoader());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void unload()
	{
		// Finds the menu already in the workbench menu bar by this menu's id and removes from it
		// each item this extension loaded.
		PzMenu menu1 = PzApplication.getApplication().getWorkbench().getWorkbenchMenuBar().getMenuById(menu.getId());
		
		for(PzMenuItem i : menu.getItems())
		{
			menu1.remove(i);
		}
	}

	public PzApplication getApplication()
	{
		return application;
	}

	/**
	 * Vraca ulogvanog korisnika
	 */
	public static Pzuser getLoggedUser()
	{
		return instance.getApplication().getSession().getLoggedUser();
	}

	/**
	 * @return Returns the instance.
	 */
	public static PzExtensionLoader getInstance()
	{
		return instance;
	}
}
