package rs.evvinor.webservice.client.nbs;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;
import rs.evvinor.core.log.PzLogger;
import rs.evvinor.webservice.client.nbs.gui.WidgetKursnaLista;
import rs.evvinor.webservice.client.nbs.nbsService.GetKomitentService;

/**
 * Extension entry point. initExtension first stores the application, because the widget
 * registration below reads it. It then records this object as the static instance, adds the
 * exchange-rate widget to the widget registry, logs that step, and registers GetKomitentService
 * under the key "NBS_GETKOMITENT" so generic callers can fetch companies. load and unload do
 * nothing.
 */
public class PzExtensionLoader implements PzExtension {

	private PzApplication application;	
	
	private WidgetKursnaLista widgetKursnaListaNBS;

	/**
	 * Holds null until initExtension runs, so getInstance returns null before that.
	 */
	private static PzExtensionLoader instance;
		
	
	/**
	 * Dodaje widget kursne liste i registruje generic servis za preuzimanje komitenta
	 */
	public void initExtension(PzApplication application) {
		// This must come before the registry call below, which reads the application field set
		// here.
		this.setApplication(application);			
		setInstance(this);
		
		/** GUI elementi */
		widgetKursnaListaNBS = new WidgetKursnaLista();
		this.application.getWidgetRegistry().add(widgetKursnaListaNBS);		
		
		PzLogger.getInstance().logInfo("rs.evvinor.webservice.client."+
				"nbs.ExtensionLoader.initExtension(): Dodata kursna lista widget");
		
		/** Generic servisi */		
		application.getGenericServiceRegistry().putService("NBS_GETKOMITENT", new GetKomitentService());
	}

	public PzApplication getApplication() {
		return application;
	}

	public void setApplication(PzApplication application) {
		this.application = application;
	}
	
	public static PzExtensionLoader getInstance() {
		return instance;
	}

	public static void setInstance(PzExtensionLoader instance) {
		PzExtensionLoader.instance = instance;
	}	
	
	public void load() {}
	public void unload() {}	
}
