/*
 * Supplies plain chat text attributes: each call returns a new set holding only a font size, read
 * from the static initialFontSize at call time.
 */
package rs.evvinor.service.msg.chat.textComponent.chatText;

import java.awt.Color;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ChatText {

	//Initial Values
	public static Integer initialFontSize = 13;
	public static Color COLOR = Color.black;
	
	public static SimpleAttributeSet getTextAttributes() {
		SimpleAttributeSet chatTextAttributeSet = new SimpleAttributeSet();
		StyleConstants.setFontSize(chatTextAttributeSet, initialFontSize);
		return chatTextAttributeSet;
	}

}
