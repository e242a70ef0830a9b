/*
 * Action that turns the MESSAGE parameter into an achievement-style popup by adding it to a queue
 * owned by this action instance. It takes its approval level from the group and always reports
 * success.
 */
package rs.evvinor.service.msg.action.administrativegroup.achievementPopup;

import java.util.HashMap;

import net.sf.jachievement.Achievement;
import net.sf.jachievement.AchievementQueue;

import rs.evvinor.msg.action.interfaces.ActionInterface;
import rs.evvinor.service.msg.action.administrativegroup.ActionGroupSetup;

public class ActionAchievementPopup implements ActionInterface {

    final int CAN_EXECUTE_LEVEL = ActionGroupSetup.GROUP_EXECUTION_APPROVAL_LEVEL;
    final String USAGE="ID:{Id}[;" +
            "MESSAGE:{Poruka}]\n" +
            "Primer: ID:id;MESSAGE:Dostignu\u0107e";
    String actionId;
    AchievementQueue queue=new AchievementQueue();

    public ActionAchievementPopup(String id){
        this.actionId=id;
    }

    @Override
    public String getActionId() {
        return actionId;
    }

    @Override
    public void setActionId(String id) {
        actionId=id;
    }

    @Override
    public boolean runAction(HashMap <String,String> params) {
        // A missing MESSAGE yields null, which is passed on to Achievement unchanged.
        String message=params.get("MESSAGE");
        Achievement achievement= new Achievement(message);
        queue.add(achievement);
        return true;
    }

    @Override
    public String getActionInfo() {
        return "Xbox360-like obave\u0161tenje - just for fun :)";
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
        // Built from the current actionId, so it follows setActionId; for id "4" it starts with
        // "ID:4;".
        return "ID:"+actionId+";MESSAGE:NAPA\u0106ENI KORISNIK ";
    }

}
