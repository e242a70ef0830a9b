/*
 * Starts this module: initExtension stores the application and a static self reference. A one-shot
 * java.util.Timer then calls PzDialogPotrazivajna.showDialogPotrazivanja five seconds later on the
 * timer's own thread, and the timer is cancelled in finally so its thread ends even if the call
 * throws.
 */
package rs.evvinor.potrazivanja;

import java.util.Timer;
import java.util.TimerTask;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;
import rs.evvinor.db.entity.Pzuser;

public class PzExtensionLoader implements PzExtension {
	
	private PzApplication application;
	private static PzExtensionLoader instance;

	public PzExtensionLoader() {
		
	}

	public void initExtension(PzApplication application) {
		try {
			instance = this;
			this.application = application;
			
			// show the dialog 5 seconds after startup
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						PzDialogPotrazivajna.showDialogPotrazivanja();
					} finally {
						timer.cancel();
					}
				}
			}, 1000 * 5);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void load() {
		
	}

	public void unload() {
		
	}

	/**
	 * @return the application
	 */
	public PzApplication getApplication() {
		return application;
	}
	
	/**
	 * Works only after initExtension has set instance; before that, instance is null.
	 */
	public static Pzuser getLoggedUser()
	{
		return instance.getApplication().getSession().getLoggedUser();
	}

	/**
	 * @return the instance
	 */
	public static PzExtensionLoader getInstance() {
		return instance;
	}
	
	
	
}
