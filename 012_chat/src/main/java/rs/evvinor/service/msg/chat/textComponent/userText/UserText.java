/*
 * Appends a sender header to a styled chat document: the name, the current hour and minute, and a
 * colon. The header is coloured with a colour derived from the name. Colours are made once per
 * name and kept in a static map, so a user keeps the same colour for the life of the class.
 */
package rs.evvinor.service.msg.chat.textComponent.userText;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class UserText {
	
	public static Color COLOR= new Color(83,172,128); 
	
	private static Integer initialFontSize=13;
	
	// hash z boja
	private static HashMap< String, Color> userColors = new HashMap<String, Color>();
	
	
	/**
	 * new Color(int) uses only the low 24 bits of the hash as RGB, so names whose hashes match in
	 * those bits share a colour.
	 */
	private static Color getUserTextColor(String user){
		Color userColor=userColors.get(user);
		Integer col=user.hashCode();
		if (userColor==null) {
			userColor=new Color((int)col);
			userColors.put(user,userColor);
		}
		return userColor;
	}
	
	
	
	/**
	 * Inserts the header with the root element's attributes, then restyles exactly that span. For
	 * example, user 'ana' at 09:05 inserts 'ana<09:05> : ', which is 13 characters, and restyles
	 * the last 13. The caller's attribute set is changed, because its foreground is overwritten.
	 */
	public static void addUserText(StyledDocument doc,String userText,SimpleAttributeSet userTextAttributeSet) {
		AttributeSet attr= doc.getDefaultRootElement().getAttributes().copyAttributes();
		
		String from1=userText+"<"+now()+">"+" : ";
		
		StyleConstants.setForeground(userTextAttributeSet, getUserTextColor(userText));
		
		try {
			doc.insertString(doc.getLength(), from1,attr);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		// Passing false merges these attributes into the existing ones instead of replacing them.
		doc.setCharacterAttributes(doc.getLength()-from1.length(),from1.length(), userTextAttributeSet, false);
		
	}
	
	private static String now() {
		Calendar cal = Calendar.getInstance();
		// Uses a 24-hour clock in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(cal.getTime());
	}
	
	public static SimpleAttributeSet getTextAttributes() {
		SimpleAttributeSet userAttributeSet = new SimpleAttributeSet();
		StyleConstants.setForeground(userAttributeSet, new Color(83,172,128));
		StyleConstants.setBold(userAttributeSet, true);
		StyleConstants.setFontSize(userAttributeSet, initialFontSize);
		return userAttributeSet;

	}

}
