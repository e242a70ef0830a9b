package rs.evvinor.msg;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.jms.JMSException;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;
import rs.evvinor.core.PzSettingsManager;
import rs.evvinor.msg.action.interfaces.ActionGroupInterface;
import rs.evvinor.msg.chat.interfaces.SetupPanelInterface;
import rs.evvinor.msg.msg.MsgProtocol;
import rs.evvinor.swing.PzWidget;

/**
 * The messaging extension: connects the logged user to the JMS broker (setting pz.msg.url),
 * loads the action group and puts the chat panel into the workbench, where those parts are on
 * the class path.
 */
public class PzExtensionLoader implements PzExtension {

	public static final String MSG_URL = "pz.msg.url";
	/** The highest approved level of the actions that this program runs when they arrive. */
	public static final String MSG_LEVEL = "pz.msg.level";
	private static final String SETUP_PANEL = "rs.evvinor.service.msg.chat.SetupPanel";
	private static final String ACTION_GROUP = "rs.evvinor.service.msg.action.administrativegroup.ActionGroupSetup";

	private MsgProtocol msgProtocol;
	private ActionGroupInterface actionGroup;

	@Override
	public void initExtension(PzApplication application) {
		PzSettingsManager settings = application.getSettingsManager();
		try {
			msgProtocol = MsgProtocol.connect(settings.get(MSG_URL, "tcp://127.0.0.1:61616"),
					application.getSession().getLoggedUser().getPzusername());
			msgProtocol.setApprovedLevel(Integer.parseInt(settings.get(MSG_LEVEL, "10")));
			actionGroup = (ActionGroupInterface) create(ACTION_GROUP);
			if (actionGroup != null)
				msgProtocol.addActionGroup(actionGroup);
		} catch (JMSException e) {
			System.err.println("Server za razmenu poruka nije dostupan: " + e.getMessage());
			msgProtocol = null;
		}
		SetupPanelInterface panel = (SetupPanelInterface) create(SETUP_PANEL);
		if (panel != null) {
			panel.setExtensionLoader(this);
			panel.setWorkbench(application.getWorkbench());
			panel.init();
			PzWidget widget = new PzWidget();
			widget.setID("msg.chat");
			widget.setTitle("Razmena poruka");
			widget.setDefaultLocation(new PzWidget.Location(1, 0, 3, 3));
			widget.setLayout(new BorderLayout());
			widget.add((Component) panel);
			application.getWidgetRegistry().add(widget);
			panel.activate();
		}
	}

	@Override
	public void unload() {
		if (msgProtocol != null)
			msgProtocol.close();
	}

	/** The messaging of the logged user, or null where the broker could not be reached. */
	public MsgProtocol getMsgProtocol() {
		return msgProtocol;
	}

	private static Object create(String className) {
		try {
			return Class.forName(className, true, PzExtensionLoader.class.getClassLoader()).getConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
