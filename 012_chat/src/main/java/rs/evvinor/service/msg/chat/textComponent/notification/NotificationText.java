/*
 * Wraps notification strings in a tag pair, finds tagged sections in chat text and appends each
 * one to a styled document through the hyperlink worker. codeNotification produces the tags.
 * hasNotification, addNotoficationText and decodeNotification all search for the same begin/end
 * pair. getTextAttributes builds a bold, coloured style for such lines.
 */
package rs.evvinor.service.msg.chat.textComponent.notification;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang.StringUtils;

import rs.evvinor.service.msg.chat.textComponent.hyperlink.HyperlinkTextWorker;

public class NotificationText {

	
	// tag
	public static String NOTIFICATION_MAIN_BEGIN="<pznotify>";
	public static String NOTIFICATION_MAIN_END="</pznotify>";
	
	// boja teksta
	public static Color COLOR= new Color(27,168,19); 
	
	private static Integer initialFontSize=13;
	
	
	/**
	 * A non-null result from substringsBetween means at least one closed tag pair was found; null
	 * input, or a begin tag with no end tag, gives null.
	 */
	public static boolean hasNotification(String text) {
		if (StringUtils.substringsBetween(text,NOTIFICATION_MAIN_BEGIN,NOTIFICATION_MAIN_END)!=null) return true;
		return false;
	}
	
	/**
	 * Each tagged section becomes its own line, for example
	 * '<pznotify>a</pznotify><pznotify>b</pznotify>' appends ' >>a\n' then ' >>b\n'; with no
	 * closed pair nothing is appended.
	 */
	public static void addNotoficationText(StyledDocument document,String notificationText,SimpleAttributeSet hyperAttributeSet,AttributeSet textAttributeSet) {
		String temp[] = getNotificationText(notificationText);
		if (temp!=null){
		for (int i=0;i<temp.length;i++){
			// hyperlinkedText
			HyperlinkTextWorker hlComp = new HyperlinkTextWorker();
			hlComp.addHyperlinkedText(document, " >>"+temp[i]+"\n", hyperAttributeSet, textAttributeSet);
		}
		}
	}
	
	private static String[] getNotificationText(String text){
		return StringUtils.substringsBetween(text,NOTIFICATION_MAIN_BEGIN,NOTIFICATION_MAIN_END);
	}
	
	/**
	 * Returns only the first tagged section, or null if there is none.
	 */
	public static String decodeNotification(String text){
		return StringUtils.substringBetween(text,NOTIFICATION_MAIN_BEGIN,NOTIFICATION_MAIN_END);
	}
	
	/**
	 * For text without the tags inside it, this is the inverse of decodeNotification: "x" becomes
	 * "<pznotify>x</pznotify>", which decodes back to "x".
	 */
	public static String codeNotification(String notification) {
		return NOTIFICATION_MAIN_BEGIN+notification+NOTIFICATION_MAIN_END;
	}
	
	/**
	 * Each call builds a new set, so callers can change it without affecting others.
	 */
	public static SimpleAttributeSet getTextAttributes() {
		SimpleAttributeSet notificationAttributeSet = new SimpleAttributeSet();
		StyleConstants.setForeground(notificationAttributeSet, COLOR);
		StyleConstants.setBold(notificationAttributeSet, true);
		StyleConstants.setFontSize(notificationAttributeSet, initialFontSize);
		StyleConstants.setBold(notificationAttributeSet, true);
		return notificationAttributeSet;

	}

}
