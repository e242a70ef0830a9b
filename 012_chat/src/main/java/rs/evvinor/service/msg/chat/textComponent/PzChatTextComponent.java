/*
 * Displays chat messages in a styled text pane, appending each message with attributes for user
 * names, plain text, clickable links and notifications. addText picks the path: notification text
 * goes to NotificationText, anything else gets a user label followed by text that
 * HyperlinkTextWorker splits into plain and link runs. The four attribute sets are built once and
 * kept in fields, so the font-size methods change them in place and reapply the size to the whole
 * document. Mouse handlers read a TYPE attribute on the character under the pointer to switch the
 * cursor and, on click, to run every matching text action with its P1 to P3 values.
 */
package rs.evvinor.service.msg.chat.textComponent;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import rs.evvinor.core.PzApplication;
import rs.evvinor.service.msg.chat.textComponent.chatText.ChatText;
import rs.evvinor.service.msg.chat.textComponent.hyperlink.HyperlinkText;
import rs.evvinor.service.msg.chat.textComponent.hyperlink.HyperlinkTextWorker;
import rs.evvinor.service.msg.chat.textComponent.notification.NotificationText;
import rs.evvinor.service.msg.chat.textComponent.userText.UserText;
import rs.evvinor.service.msg.chat.textComponentActions.TextActionInterface;
import rs.evvinor.service.msg.chat.textComponentActions.TextActionShowDialog;
import rs.evvinor.service.msg.chat.textComponentActions.TextActionShowDocument;

public class PzChatTextComponent extends JTextPane {

	/**
	 * Current size in points: starts at 13, is replaced by the CHAT_FONT_SIZE setting when one
	 * exists, and moves by exactly one per increase or decrease call.
	 */
	private Integer fontSize = 13;
	/**
	 * These sets are created once and kept, so changes to them in the font-size methods also apply
	 * to messages appended afterwards.
	 */
	private SimpleAttributeSet userAttributeSet;
	/**
	 * The pane's own document, through which every insertion and every attribute lookup in the
	 * mouse handlers goes.
	 */
	private StyledDocument doc = (StyledDocument) this.getDocument();
	private SimpleAttributeSet chatTextAttributeSet;
	private SimpleAttributeSet hyperLinkAttributeSet;
	private SimpleAttributeSet notificationAttributeSet;
	/**
	 * Click handlers; one runs when its getType equals the TYPE attribute of the clicked
	 * character.
	 */
	private Vector<TextActionInterface> textActions;

	public PzChatTextComponent() {
		userAttributeSet = UserText.getTextAttributes();
		chatTextAttributeSet = ChatText.getTextAttributes();
		hyperLinkAttributeSet = HyperlinkText.getTextAttributes();
		notificationAttributeSet = NotificationText.getTextAttributes();
		this.addMouseListener(this.getMouseAdapter());
		this.addMouseMotionListener(this.getMouseMotionAdapter());
		textActions = new Vector<TextActionInterface>();
		textActions.add(new TextActionShowDocument());
		textActions.add(new TextActionShowDialog());
		// The setting is kept as a string, so it is parsed here and written back with
		// String.valueOf.
		String fontsize = (String) PzApplication.getApplication().getLocalMachineUserSettings().getProperty("CHAT_FONT_SIZE");
		if(fontsize != null) {
			this.fontSize = Integer.parseInt(fontsize);
		}
		else {
			PzApplication.getApplication().getLocalMachineUserSettings().setProperty("CHAT_FONT_SIZE", String.valueOf(this.fontSize));//defaultno stanje
		}
		doc.setCharacterAttributes(0, doc.getLength(),
				chatTextAttributeSet, false);
	}

	/**
	 * Appends one message at the end of the document; each path adds a trailing newline so every
	 * message ends its own line.
	 */
	public void addText(String user, String text) throws BadLocationException {
		if(NotificationText.hasNotification(text))
			this.addNotificationText(text);
		else
			this.addHyperLinkedChatText(user, text);
	}

	/**
	 * A new worker per message keeps its link list limited to the links found in this message.
	 */
	private void addHyperLinkedChatText(String user, String text) throws BadLocationException {
		UserText.addUserText(doc, user, userAttributeSet);
		String message = text + "\n";
		HyperlinkTextWorker hlComp = new HyperlinkTextWorker();
		hlComp.addHyperlinkedText(doc, message, hyperLinkAttributeSet, chatTextAttributeSet);
	}

	private void addNotificationText(String text) {
		String message = text + "\n";
		NotificationText.addNotoficationText(doc, message, hyperLinkAttributeSet, notificationAttributeSet);
	}
	
	public void increaseFontSize() {
		fontSize++;
		StyleConstants.setFontSize(userAttributeSet, fontSize);
		StyleConstants.setFontSize(hyperLinkAttributeSet, fontSize);
		StyleConstants.setFontSize(chatTextAttributeSet, fontSize);
		// Merging with replace false over the whole document changes only the attributes held in
		// chatTextAttributeSet, the font size, so link colours, bold, underline and stored link
		// parameters stay; for example 13 becomes 14 on every existing character.
		doc.setCharacterAttributes(0, doc.getLength(),
				chatTextAttributeSet, false);
		// Persisting the new size makes the next component read it back in its constructor.
		PzApplication.getApplication().getLocalMachineUserSettings().setProperty("CHAT_FONT_SIZE", String.valueOf(this.fontSize));
	}
	
	public void decreaseFontSize() {
		// Mirror of increaseFontSize; each call lowers the size by one with no bound checked here.
		fontSize--;
		StyleConstants.setFontSize(userAttributeSet, fontSize);
		StyleConstants.setFontSize(hyperLinkAttributeSet, fontSize);
		StyleConstants.setFontSize(chatTextAttributeSet, fontSize);
		doc.setCharacterAttributes(0, doc.getLength(),
				chatTextAttributeSet, false);
		PzApplication.getApplication().getLocalMachineUserSettings().setProperty("CHAT_FONT_SIZE", String.valueOf(this.fontSize));
	}
	
	private MouseMotionAdapter getMouseMotionAdapter() {
		return new MouseMotionAdapter() {
			
			@Override
			public void mouseMoved(MouseEvent event) {
				Point pt = new Point(event.getPoint());
				// viewToModel maps the pixel position to the nearest character offset, whose run
				// is then inspected.
				int pos = viewToModel(pt);
				String type = (String) doc.getCharacterElement(pos).getAttributes().getAttribute("TYPE");
				// HyperlinkTextWorker puts a TYPE attribute on link text, so any run carrying TYPE
				// shows the hand cursor and all others the default one.
				if (type == null) {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				
				if (type != null) {
					setCursor(Cursor
							.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
			}
		};
	}

	private MouseListener getMouseAdapter() {
		return new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				Point pt = new Point(event.getPoint());
				int pos = viewToModel(pt);
				String type = (String) doc.getCharacterElement(pos).getAttributes().getAttribute("TYPE");

				// Clicks on plain text carry no TYPE and end here.
				if (type == null) {
					return;
				}

				// The loop does not stop at the first match, so every registered action with an
				// equal type runs; absent parameters arrive as null.
				for (int i = 0; i < textActions.size(); i++) {
					if (textActions.get(i).getType().equals(type)) {
						String param1 = (String) doc.getCharacterElement(pos).getAttributes().getAttribute("P1");
						String param2 = (String) doc.getCharacterElement(pos).getAttributes().getAttribute("P2");
						String param3 = (String) doc.getCharacterElement(pos).getAttributes().getAttribute("P3");
						textActions.get(i).run(param1, param2, param3);
					}
				}
				return;
			}

		};
	}

}
