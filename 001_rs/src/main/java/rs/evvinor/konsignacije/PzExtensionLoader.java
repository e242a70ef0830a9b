/*
 * Plugs the consignment module into the host application. load builds a tree element from an XML
 * resource on this class's class loader. initExtension stores the application and a static
 * reference to this object, then registers that element. unload removes the element from the main
 * view widget. The static getLoggedUser lets other classes reach the session through the stored
 * instance.
 */
package rs.evvinor.konsignacije;

import org.w3c.dom.Document;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.util.PzFileUtility;

public class PzExtensionLoader implements PzExtension {

	private TreeElement element;
	private PzApplication application;
	/**
	 * Set only by initExtension, so getInstance and getLoggedUser see null until that call has
	 * run.
	 */
	private static PzExtensionLoader instance;

	@Override
	public void initExtension(PzApplication application) {
		try {
			instance = this;
			this.application = application;

			// dodavanje u glavno stablo
			application.getTreeElementRegistry().add(element);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void load() {
		try {
			Document dok = PzFileUtility
					.loadXML(
							"rs/evvinor/konsignacije/resource/view.xml",
							this.getClass().getClassLoader()
					);

			// If loading or parsing the XML throws, the exception is only printed and element
			// keeps its previous value.
			element = new TreeElement(dok.getDocumentElement(), this.getClass().getClassLoader());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void unload() {
        ((MainViewWidget)this.application.getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID)).removeElement(this.element);
        // Clearing the field after removal means a later initExtension without a new load
        // registers null.
        this.element = null;
	}


    public PzApplication getApplication() {
        return application;
    }

    public static Pzuser getLoggedUser(){
        return getInstance().getApplication().getSession().getLoggedUser();
    }

    public static PzExtensionLoader getInstance() {
        return instance;
    }


}
