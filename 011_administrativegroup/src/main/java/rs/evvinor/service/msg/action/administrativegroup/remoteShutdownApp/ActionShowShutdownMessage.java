package rs.evvinor.service.msg.action.administrativegroup.remoteShutdownApp;

import java.util.HashMap;

import rs.evvinor.msg.action.interfaces.ActionInterface;
import rs.evvinor.service.msg.action.administrativegroup.ActionGroupSetup;

/**
 *
 * Implementacija akcije koja korisniku prikazuje poruku i odbrojava
 * preostale sekunde do gasenja programa.
 */
public class ActionShowShutdownMessage implements ActionInterface {

    final int CAN_EXECUTE_LEVEL = ActionGroupSetup.GROUP_EXECUTION_APPROVAL_LEVEL;
    final String USAGE = "ID:{Id}[;" +
            "MESSAGE:{Poruka}][;" +
            "SECONDS:{Za koliko sekundi \u0107e se ugasiti}]\n" +
            "Primer: ID:1;MESSAGE:Program ce biti ugasen."
            + " Sa\ufffd?uvajte svoj rad.;SECONDS:80";
    String actionId;

    /*
     * Konstruktor za kreiranje objekta ove akcije.
     *
     * @param id
     */
    public ActionShowShutdownMessage(String id) {
        this.actionId = id;
    }

    @Override
    public String getActionId() {
        return actionId;
    }

    @Override
    public boolean runAction(HashMap<String, String> params) {
        
        // SECONDS is optional (USAGE): without it the countdown starts from the example's 80. A
        // non-numeric value throws NumberFormatException, before any dialog is built.
        String sekunde = params.get("SECONDS");
        Integer seconds = sekunde == null ? 80 : Integer.parseInt(sekunde);
        String message=params.get("MESSAGE");
        
        // The countdown starts when the dialog is constructed, before it is shown.
        ActionDialog dialog = new ActionDialog(seconds,message);
        // The dialog is non-modal, so setVisible returns at once and runAction returns true while
        // the countdown keeps running.
        dialog.setVisible(true);
        dialog.setModal(false);
        return true;
    }

    @Override
    public void setActionId(String id) {
        this.actionId=id;
    }
    
    @Override
    public String getActionInfo() {
        return "Obave\u0161tava primaoca da ce mu program biti uga\u0161en za "
                + "par minuta, zbog radova na serveru.";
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
        // Hardcodes ID:1, matching the id the group setup registers this action under; it does not
        // follow setActionId.
        return "ID:1;MESSAGE:Program ce biti ugasen. Sacuvajte svoj rad.;SECONDS:80";
    }
}
