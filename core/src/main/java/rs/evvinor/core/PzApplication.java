package rs.evvinor.core;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import rs.evvinor.core.gui.PzDialogLogin;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.db.PzDokumentFinalizer;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.swing.PzMenu;
import rs.evvinor.swing.PzWidget;
import rs.evvinor.swing.PzWorkbench;

/**
 * The program: reads the settings, connects to the database, lets a user log in, builds the
 * workbench and starts the parts.
 */
public class PzApplication extends SingleFrameApplication {

	private PzSession session;
	private PzWorkbench workbench;
	private PropertiesConfiguration localMachineUserSettings;
	private PzRegistry<TreeElement> treeElementRegistry = new PzRegistry<TreeElement>();
	private PzRegistry<PzMenu> menuRegistry = new PzRegistry<PzMenu>();
	private PzRegistry<PzWidget> widgetRegistry = new PzRegistry<PzWidget>();
	private PzRegistry<ImageIcon> iconRegistry = new PzRegistry<ImageIcon>();
	private PzRegistry<PzDokumentFinalizer> dokumentFinalizerRegistry = new PzRegistry<PzDokumentFinalizer>();
	private PzGenericServiceRegistry genericServiceRegistry = new PzGenericServiceRegistry();
	private PzGlobalKeyboardShortcutRegistry shortcutRegistry = new PzGlobalKeyboardShortcutRegistry();
	private PzPropManager propManager;

	public static void main(String[] args) {
		launch(PzApplication.class, args);
	}

	public static PzApplication getApplication() {
		return Application.getInstance(PzApplication.class);
	}

	@Override
	protected void startup() {
		try {
			getSettingsManager().getDataFolder().mkdirs();
			PzEntityManagerFactory.getInstance().createEm().close();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Nije moguće povezati se sa bazom: " + getSettingsManager().getDbUrl(),
					"Greška", JOptionPane.ERROR_MESSAGE);
			exit();
			return;
		}
		Pzuser user = PzDialogLogin.login();
		if (user == null) {
			exit();
			return;
		}
		open(user);
	}

	/** Builds the workbench for the user who logged in, starts the parts and shows the window. */
	public void open(Pzuser user) {
		getSession().setLoggedUser(user);
		workbench = new PzWorkbench(this, getMainFrame());
		PzExtensionManager.getInstance().loadExtensions(this);
		show(getMainFrame());
	}

	@Override
	protected void shutdown() {
		PzExtensionManager.getInstance().unloadExtensions();
		super.shutdown();
	}

	public PzSession getSession() {
		if (session == null) {
			session = new PzSession(getContext().getSessionStorage());
		}
		return session;
	}

	public PzWorkbench getWorkbench() {
		return workbench;
	}

	public PzSettingsManager getSettingsManager() {
		return PzSettingsManager.getInstance();
	}

	public File getDataFolder() {
		return getSettingsManager().getDataFolder();
	}

	/** This user's settings on this machine, kept in the data folder. */
	public PropertiesConfiguration getLocalMachineUserSettings() {
		if (localMachineUserSettings == null) {
			try {
				localMachineUserSettings = new PropertiesConfiguration(new File(getDataFolder(), "local.properties"));
				localMachineUserSettings.setAutoSave(true);
			} catch (ConfigurationException e) {
				throw new IllegalStateException(e);
			}
		}
		return localMachineUserSettings;
	}

	public PzEntityManagerFactory getEmf() {
		return PzEntityManagerFactory.getInstance();
	}

	public PzRegistry<TreeElement> getTreeElementRegistry() {
		return treeElementRegistry;
	}

	public PzRegistry<PzMenu> getMenuRegistry() {
		return menuRegistry;
	}

	public PzRegistry<PzWidget> getWidgetRegistry() {
		return widgetRegistry;
	}

	public PzRegistry<ImageIcon> getIconRegistry() {
		return iconRegistry;
	}

	/** The finalizers the document manager runs on each document it archives. */
	public PzRegistry<PzDokumentFinalizer> getDokumentFinalizerRegistry() {
		return dokumentFinalizerRegistry;
	}

	public PzGenericServiceRegistry getGenericServiceRegistry() {
		return genericServiceRegistry;
	}

	public PzGlobalKeyboardShortcutRegistry getShortcutRegistry() {
		return shortcutRegistry;
	}

	/** Objects the parts keep between runs, in the data folder. */
	public PzPropManager getPropManager() {
		if (propManager == null) {
			propManager = new PzPropManager(getDataFolder());
		}
		return propManager;
	}

	/**
	 * Starts over on the database this machine's settings name under SERVER_ADDRESS (the agency
	 * switches firms so): the parts are unloaded, the window emptied, the connection made anew and
	 * the user logs in again.
	 */
	public void restart() {
		String url = getLocalMachineUserSettings().getString("SERVER_ADDRESS");
		if (url != null && !url.isEmpty()) {
			System.setProperty(PzSettingsManager.DB_URL, url);
		}
		PzExtensionManager.getInstance().unloadExtensions();
		getMainFrame().setVisible(false);
		getMainFrame().getContentPane().removeAll();
		getMainFrame().setJMenuBar(null);
		treeElementRegistry = new PzRegistry<TreeElement>();
		menuRegistry = new PzRegistry<PzMenu>();
		widgetRegistry = new PzRegistry<PzWidget>();
		iconRegistry = new PzRegistry<ImageIcon>();
		dokumentFinalizerRegistry = new PzRegistry<PzDokumentFinalizer>();
		genericServiceRegistry = new PzGenericServiceRegistry();
		shortcutRegistry = new PzGlobalKeyboardShortcutRegistry();
		PzEntityManagerFactory.reset();
		startup();
	}
}
