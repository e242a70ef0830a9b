/*
 * Helpers for list types and user messaging. List type keys and labels come from the
 * tip.properties classpath resource, and messages go to a user's queue through the shared
 * MsgProtocol instance. Lookups by key use a copy loaded once at class initialisation, while the
 * dialog variant rereads the resource on every call.
 */
package rs.evvinor.liste;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.jms.JMSException;

import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.msg.msg.MsgProtocol;
import rs.evvinor.service.msg.chat.textComponent.notification.NotificationText;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class ListaUtil
{
    private static Properties properties = new Properties();
    static{
        try{
            // A load failure goes to the handler and leaves the map empty, so later key lookups
            // find nothing.
            properties.load(ListaUtil.class.getClassLoader().getResourceAsStream("rs/evvinor/liste/resource/tip.properties"));
        }catch (IOException e){
            PzMysqlExceptionHandler.handle(e);
        }
    }
    
    public static final String TIP_NARUDZBENICA = "NARUDZBENICA";
    public static final String TIP_STANDARDNA = "STANDARDNA";
    public static final String TIP_PONUDA = "PONUDA";
    
    public static String getTipListe(PzDialog parent){
        Properties props = new Properties();
        try (InputStream in = ListaUtil.class.getClassLoader().getResourceAsStream("rs/evvinor/liste/resource/tip.properties")){
            props.load(in);
        }catch (IOException e){
            PzMysqlExceptionHandler.handle(e);
        }
        // Properties is a hashtable, so the choices appear in hash order, not file order; each key
        // is paired with its value.
        Object[] tipovi = props.keySet().toArray();
        PzChoice[] choices = new PzChoice[tipovi.length];
        for (int i = 0; i < tipovi.length; i++){
            choices[i] = new PzChoice((String)tipovi[i], props.get(tipovi[i]));
        }
        return (String)PzDialogChoice.showPzDialogChoice(parent, choices, "Izaberite tip liste koja se kreira");
    }
    
    public static String getTipListe(String tip){
        // The key must exist in tip.properties, because toString is called on the looked-up value.
        return properties.get(tip).toString();
    }
    
    public static void sendMessage(Pzuser user, String poruka){
        try{
            String text = NotificationText.codeNotification(poruka);
            // The queue name is built from the user's login name, first name and last name; with
            // no MsgProtocol instance the message is simply not sent.
            String queueName = MsgProtocol.getQueueNameFromUserName(user.getPzusername(), user.getIme(), user.getPrezime());
            if (MsgProtocol.getInstance() != null)
                MsgProtocol.getInstance().sendChatTextMessageToQueue(queueName, text);
        }catch (JMSException e){
            PzMysqlExceptionHandler.handle(e);
        }
    }
    
    public static void sendNotification(Pzuser user, String poruka){
        try{
            String queueName = MsgProtocol.getQueueNameFromUserName(user.getPzusername(), user.getIme(), user.getPrezime());
            if (MsgProtocol.getInstance() != null)
                MsgProtocol.getInstance().sendActionMessageToDestination(MsgProtocol.getInstance().createDestinationFromQueueName(queueName), "ID:3;CORNER:DD;MESSAGE:"+poruka);
        }catch (JMSException e){
            PzMysqlExceptionHandler.handle(e);
        }
    }
}
