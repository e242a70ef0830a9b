/*
 * Action that shows a desktop notification. runAction reads MESSAGE and CORNER from the parameter
 * map, maps CORNER to a screen corner, wraps the message in an ActionNotificationDialog and adds
 * it, with that corner, to a notification queue owned by this instance. Its approval level is the
 * group's level, and runAction always returns true. The other methods report the id, description,
 * usage text and an example built from the current id.
 */
package rs.evvinor.service.msg.action.administrativegroup.notificationPopup;

import java.util.HashMap;

import net.sf.jcarrierpigeon.Notification;
import net.sf.jcarrierpigeon.NotificationQueue;
import net.sf.jcarrierpigeon.WindowPosition;

import rs.evvinor.msg.action.interfaces.ActionInterface;
import rs.evvinor.service.msg.action.administrativegroup.ActionGroupSetup;

/**
 *
 * Prikazuje lepu desktop notifikaciju korisniku obavestavajuci ga o dolasku
 * nove poruke ili nekog drugog dogadjaja.
 */
public class ActionShowNotificationPopup implements ActionInterface {

    /*
     * Desna donja strana ekrana
     */
    public static final String DOLE_DESNO = "DD";

    /*
     * Leva donja strana ekrana
     */
    public static final String DOLE_LEVO = "DL";

    /*
     * Leva gornja strana ekrana
     */
    public static final String GORE_LEVO = "GL";

    /*
     * Desna gornja strana ekrana
     */
    public static final String GORE_DESNO = "GD";
    final int CAN_EXECUTE_LEVEL = ActionGroupSetup.GROUP_EXECUTION_APPROVAL_LEVEL;
    final String USAGE = "ID:{Id}[;" +
            "CORNER:[DL][DD][GL][GD]][;" +
            "MESSAGE:{Poruka}]\n" +
            "Primer: ID:id;CORNER:DL;MESSAGE:Poruka obavestenja\n" +
            "CORNER - ugao prikaza na ekranu\n" +
            "DL - dole levo\n" +
            "DD - dole desno\n" +
            "GL - gore levo\n" +
            "GD -gore desno";
    String actionId;
    /**
     * One queue per action instance, so notifications from repeated calls to runAction all go
     * through the same queue.
     */
    NotificationQueue queue = new NotificationQueue();

    /**
     * Glavni konstruktor za ovu akciju.
     *
     * @param id identifikator akcije
     */
    public ActionShowNotificationPopup(String id) {
        this.actionId = id;
    }

    @Override
    public String getActionId() {
        return actionId;
    }

    @Override
    public void setActionId(String id) {
        actionId = id;
    }

    @Override
    public boolean runAction(HashMap<String, String> params) {
        String message = params.get("MESSAGE");

        String placeParam = params.get("CORNER");
        // Stays null when CORNER is absent, and in that case null is what is passed to
        // Notification.
        WindowPosition place = null;

        // Codes are compared ignoring case, so "gl" selects TOPLEFT; any other present value, such
        // as "XX", falls back to BOTTOMRIGHT.
        if (placeParam != null) {
            if (placeParam.equalsIgnoreCase(DOLE_DESNO)) {
                place = WindowPosition.BOTTOMRIGHT;
            } else if (placeParam.equalsIgnoreCase(DOLE_LEVO)) {
                place = WindowPosition.BOTTOMLEFT;
            } else if (placeParam.equalsIgnoreCase(GORE_LEVO)) {
                place = WindowPosition.TOPLEFT;
            } else if (placeParam.equalsIgnoreCase(GORE_DESNO)) {
                place = WindowPosition.TOPRIGHT;
            } else {
                place = WindowPosition.BOTTOMRIGHT;
            }
        }

        // A fresh dialog is built on each call; its text is null when MESSAGE is missing.
        ActionNotificationDialog notification = new ActionNotificationDialog(message);
        Notification notificationObject = new Notification(notification, place, 25, 25, 1000);
        queue.add(notificationObject);

        return true;
    }

    @Override
    public String getActionInfo() {
        return "Obave\u0161tava korisnika o raznim dogadjajima u sistemu.";
    }

    @Override
    public String getActionUsage() {
        return USAGE;
    }

    @Override
    public int getApprovedLevel() {
        return CAN_EXECUTE_LEVEL;
    }

    @Override
    public String getUsageExample() {
        return "ID:" + actionId + ";CORNER:" + DOLE_DESNO + ";MESSAGE:HI!";
    }
}
