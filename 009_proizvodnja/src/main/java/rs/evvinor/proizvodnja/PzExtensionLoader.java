/*
 * Plugs the production module into the host application. load reads view.xml into a tree element,
 * initExtension registers that element and adds the PnlCene settings panel, and unload removes the
 * element from the main view. The instance is kept in a static field so other classes can reach
 * the application and the logged-in user.
 */
package rs.evvinor.proizvodnja;

import org.w3c.dom.Document;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.proizvodnja.podesavanja.PnlCene;
import rs.evvinor.util.PzFileUtility;

/**
 * Application extension class of this module; the application calls it to
 * initialize, load and unload the module.
 */
public class PzExtensionLoader implements PzExtension
{
	/**
	 * Built by load and registered by initExtension, so load must run first or a null element is
	 * registered; unload clears it.
	 */
	private TreeElement element;

	private PzApplication application;
	// static reference to self
	private static PzExtensionLoader instance;

	@Override
	public void initExtension(PzApplication application)
	{
		try
		{
			instance = this;
			this.application = application;
			// register this module's tree element
			application.getTreeElementRegistry().add(element);
			// add panel for application settings
			application.getSettingsManager().getPanelIntList().add(new PnlCene());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void load()
	{
		Document dok;
		try
		{
			dok = PzFileUtility.loadXML("rs/evvinor/proizvodnja/resource/view.xml", this.getClass().getClassLoader());
			element = new TreeElement(dok.getDocumentElement(), this.getClass().getClassLoader());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void unload()
	{
		((MainViewWidget)application.getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID)).removeElement(element);
		element = null;
	}
	public PzApplication getApplication()
	{
		return application;
	}
	/**
	 * Goes through the static instance, which only initExtension sets, so this must not be called
	 * before that.
	 */
	public static Pzuser getLoggedUser() {
		return instance.getApplication().getSession().getLoggedUser();
	}
	public static PzExtensionLoader getInstance() {
		return instance;
	}
}
