/*
 * Registers the four administrative actions once, in a static list shared by every instance, with
 * the ids "1" to "4". Callers reach that list, its size, the group id and a description through
 * ActionGroupInterface. Each action uses the group's approval level as its own execution level.
 */
package rs.evvinor.service.msg.action.administrativegroup;

import java.util.Vector;

import rs.evvinor.msg.action.interfaces.ActionGroupInterface;
import rs.evvinor.msg.action.interfaces.ActionInterface;
import rs.evvinor.service.msg.action.administrativegroup.achievementPopup.ActionAchievementPopup;
import rs.evvinor.service.msg.action.administrativegroup.notificationPopup.ActionShowNotificationPopup;
import rs.evvinor.service.msg.action.administrativegroup.remoteShutdownApp.ActionShowShutdownMessage;
import rs.evvinor.service.msg.action.administrativegroup.simplePopupMessage.ActionShowSimpleMessage;

/**
 *
 * Setup tabela za grupu administrativnih akcija. Nivo za izvrsavanje akcija
 * ove grupe je {@link #GROUP_EXECUTION_APPROVAL_LEVEL}.
 *
 */
public class ActionGroupSetup implements ActionGroupInterface {

    private static final String GROUP_DESCRIPTION = "Administrative tools group.";
    private static final String GROUP_ID = "ADMINGROUP";
    public static final int GROUP_EXECUTION_APPROVAL_LEVEL = 10;
    /**
     * Static, so all instances see the same list, and the static block fills it only once per
     * class load.
     */
    private static final Vector<ActionInterface> actions = new Vector<ActionInterface>();

    static {
        actions.add(new ActionShowShutdownMessage("1"));
        actions.add(new ActionShowSimpleMessage("2"));
        actions.add(new ActionShowNotificationPopup("3"));
        actions.add(new ActionAchievementPopup("4"));
    }

    @Override
    public Vector<ActionInterface> getGroup() {
        return actions;
    }

    @Override
    public String getInfoOnActionGroup() {
        return GROUP_DESCRIPTION;
    }

    @Override
    public int getNumerOfRegisteredActions() {
        return actions.size();
    }

    @Override
    public void destroyGroup() {
        // Clears the shared list for every instance, and nothing refills it afterwards, so
        // getGroup then returns an empty list and the count drops to 0.
        actions.clear();
    }

    @Override
    public String getGroupId() {
        return GROUP_ID;
    }
}
