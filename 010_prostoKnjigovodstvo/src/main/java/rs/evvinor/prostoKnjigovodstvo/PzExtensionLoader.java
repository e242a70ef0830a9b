package rs.evvinor.prostoKnjigovodstvo;

import org.w3c.dom.Document;

import rs.evvinor.analitike.PzFinansijeManager;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.prostoKnjigovodstvo.engine.NzkService;
import rs.evvinor.util.PzFileUtility;

/**
 * Extension of simple bookkeeping: its tree of entries (view.xml) and the service NZK_SERVICE that
 * shows a document's journal order to the archives of the other parts and, as their
 * PzFinansijeHelper, to the analytics.
 */
public class PzExtensionLoader implements PzExtension {

	private TreeElement element;
	private PzApplication application;
	private static PzExtensionLoader instance;

	@Override
	public void initExtension(PzApplication application) {
		try {
			instance = this;
			this.application = application;
			application.getTreeElementRegistry().add(element);
			NzkService nzkService = new NzkService();
			application.getGenericServiceRegistry().putService(NzkService.NAME, nzkService);
			// the analytics show a document's journal order through the helper their manager hands out
			new PzFinansijeManager().setHelper(nzkService);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void load() {
		try {
			Document dok = PzFileUtility.loadXML("rs/evvinor/prostoKnjigovodstvo/resource/view.xml", getClass().getClassLoader());
			element = new TreeElement(dok.getDocumentElement(), getClass().getClassLoader());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void unload() {
		((MainViewWidget) application.getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID)).removeElement(element);
		application.getGenericServiceRegistry().removeService(NzkService.NAME);
		element = null;
	}

	public PzApplication getApplication() {
		return application;
	}

	public static Pzuser getLoggedUser() {
		return instance.getApplication().getSession().getLoggedUser();
	}

	public static PzExtensionLoader getInstance() {
		return instance;
	}
}
