/*
 * Frame for a one-to-one chat with one user, which sends and shows text messages for the queue
 * named "queue." plus that user. Pressing Enter in the input field sends the text and appends it
 * to the chat area. Incoming messages arrive through onNewMessage, which appends them, can play a
 * sound and can bring the window forward, based on two local settings. All windows share one
 * static lock for appends, and the up and down buttons change the chat font size.
 */
package rs.evvinor.service.msg.chat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.BadLocationException;

import rs.evvinor.core.PzApplication;
import rs.evvinor.msg.chat.interfaces.QueueWindowInterface;
import rs.evvinor.msg.msg.MsgProtocol;
import rs.evvinor.service.msg.chat.textComponent.PzChatTextComponent;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.util.AudioUtility;

/**
 * Window for direct one-to-one messages.
 * 
 *
 */
public class QueueWindow extends JFrame implements QueueWindowInterface, ActionListener {
	
	private PzChatTextComponent pzChatText;
	private JTextField textWrite;
	/**
	 * Setting keys read and, when missing, written as "true" in the local machine user settings.
	 */
	public static String CHAT_SOUND_ENABLED = "CHAT_SOUND_ENABLED";
	public static String CHAT_POPUP_ENABLED = "CHAT_POPUP_ENABLED";
	private MsgProtocol msgProt;
	private String queueName;
	private String writeToUser;
	private String localUser;
	/**
	 * Queue name of the local user, built like queueName: "queue." followed by the user name.
	 */
	private String localUserQueue;
	private JScrollPane jScrollPane1;
		
	/**
	 * Static, so one lock is shared by every QueueWindow and appends to any chat area do not run
	 * at the same time.
	 */
	private static final Object mutex = new Object();
	private PzPanel pzPanel;
	private PzPanel pzPanel_1;
	private JLabel lblNewLabel;
	private KeyListener keyListener = new KeyListener() {
		
		@Override
		public void keyTyped(KeyEvent e) {
		}
		
		@Override
		public void keyReleased(KeyEvent e) {
		}
		
		@Override
		public void keyPressed(KeyEvent e) {
			// Only Enter sends; empty input is skipped, and the field is cleared after the send
			// attempt whether or not it succeeded.
			if(e.getKeyCode() == KeyEvent.VK_ENTER) {
				if (!textWrite.getText().equals("")) {
					sendNewMessage(msgProt.getUser(), textWrite.getText());
					textWrite.setText("");
	            }
			} 
		}
	};
	private PzPanel pzPanel_2;
	private PzButton btnUp;
	private PzButton btnDown;
	private JLabel label;
	
	/**
	 * Constructor.
	 * @param msgProtocol
	 * @param toUser
	 */
	public QueueWindow(MsgProtocol msgProtocol, String toUser) {
		setIconImage(Toolkit.getDefaultToolkit().getImage(QueueWindow.class.getResource("/rs/evvinor/service/msg/chat/resource/img/Chat_bubble_small.png")));
		this.msgProt = msgProtocol;
		// For toUser "ana" this gives "queue.ana", the queue that messages are sent to.
		this.queueName = "queue." + toUser;
		this.writeToUser = toUser;
		// The local user is taken from the protocol when the window is built, so it stays fixed
		// unless setLocalUser is called.
		this.localUser = msgProtocol.getUser();
		this.localUserQueue = "queue." + localUser;
		
		initGUI();
	}
	
	/**
	 * GUI init.
	 */
	private void initGUI() {
		try {
			getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
			
			pzPanel = new PzPanel();
			pzPanel.setMaximumSize(new Dimension(32767, 55));
			pzPanel.setPreferredSize(new Dimension(10, 50));
			pzPanel.setSize(new Dimension(0, 55));
			pzPanel.setGradient(SystemColor.activeCaption, UIManager.getColor("InternalFrame.inactiveTitleGradient"), PzPanel.GRADIENT_NORTH_SOUTH);
			pzPanel.setPaintGradient(true);
			getContentPane().add(pzPanel);
			GridBagLayout gbl_pzPanel = new GridBagLayout();
			// Header grid has three columns: the peer name label (534 wide, takes all extra width
			// through weight 1.0), the font icon (30) and the up/down button stack (27).
			gbl_pzPanel.columnWidths = new int[]{534, 30, 27, 0};
			gbl_pzPanel.rowHeights = new int[]{48, 0};
			gbl_pzPanel.columnWeights = new double[]{1.0, 0.0, 0.0, Double.MIN_VALUE};
			gbl_pzPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			pzPanel.setLayout(gbl_pzPanel);
			
			lblNewLabel = new JLabel(writeToUser);
			lblNewLabel.setIcon(new ImageIcon(QueueWindow.class.getResource("/rs/evvinor/service/msg/chat/resource/img/Chat_bubble_big.png")));
			lblNewLabel.setBackground(SystemColor.textText);
			lblNewLabel.setFont(new Font("Tahoma", Font.BOLD, 13));
			GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
			gbc_lblNewLabel.insets = new Insets(0, 0, 0, 5);
			gbc_lblNewLabel.anchor = GridBagConstraints.NORTHWEST;
			gbc_lblNewLabel.gridx = 0;
			gbc_lblNewLabel.gridy = 0;
			pzPanel.add(lblNewLabel, gbc_lblNewLabel);
			
			label = new JLabel("");
			label.setIcon(new ImageIcon(QueueWindow.class.getResource("/rs/evvinor/service/msg/chat/resource/img/font.png")));
			GridBagConstraints gbc_label = new GridBagConstraints();
			gbc_label.insets = new Insets(0, 0, 0, 5);
			gbc_label.gridx = 1;
			gbc_label.gridy = 0;
			pzPanel.add(label, gbc_label);
			
			pzPanel_2 = new PzPanel();
			GridBagConstraints gbc_pzPanel_2 = new GridBagConstraints();
			gbc_pzPanel_2.gridx = 2;
			gbc_pzPanel_2.gridy = 0;
			pzPanel.add(pzPanel_2, gbc_pzPanel_2);
			pzPanel_2.setLayout(new BoxLayout(pzPanel_2, BoxLayout.Y_AXIS));
			
			btnUp = new PzButton();
			btnUp.setBorderPainted(false);
			btnUp.setBorder(new LineBorder(new Color(0, 0, 0)));
			btnUp.setIcon(new ImageIcon(QueueWindow.class.getResource("/rs/evvinor/service/msg/chat/resource/img/navigate_up.png")));
			pzPanel_2.add(btnUp);
			btnUp.addActionListener(this);
			
			btnDown = new PzButton();
			btnDown.setBorderPainted(false);
			btnDown.setIcon(new ImageIcon(QueueWindow.class.getResource("/rs/evvinor/service/msg/chat/resource/img/navigate_down.png")));
			btnDown.setBorder(new LineBorder(new Color(0, 0, 0)));
			
			pzPanel_2.add(btnDown);
			btnDown.addActionListener(this);
			
			jScrollPane1 = new JScrollPane();
			getContentPane().add(jScrollPane1);
			jScrollPane1.setPreferredSize(new java.awt.Dimension(629, 253));
			
			pzChatText = new PzChatTextComponent();
			pzChatText.setEditable(false);
			pzChatText.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			pzChatText.setMaximumSize(new Dimension(500, Integer.MAX_VALUE));
			jScrollPane1.setViewportView(pzChatText);
			pzChatText.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			pzChatText.setMargin(new Insets(0,0,0,0));
					
			pzPanel_1 = new PzPanel();
			pzPanel_1.setBackground(UIManager.getColor("InternalFrame.inactiveTitleGradient"));
			pzPanel_1.setBorder(new EmptyBorder(5, 5, 5, 5));
			pzPanel_1.setPreferredSize(new Dimension(10, 40));
			pzPanel_1.setMaximumSize(new Dimension(32767, 40));
			getContentPane().add(pzPanel_1);
			pzPanel_1.setLayout(new BorderLayout(0, 0));
			
			textWrite = new JTextField();
			textWrite.setCaretColor(SystemColor.textText);
			textWrite.setAlignmentX(3.0f);
			textWrite.setAlignmentY(3.0f);
			pzPanel_1.add(textWrite);
			textWrite.setPreferredSize(new java.awt.Dimension(629, 44));
			textWrite.setBorder(new LineBorder(new Color(212, 208, 200)));
			textWrite.setMargin(new Insets(3, 3, 3, 3));
			textWrite.addKeyListener(keyListener);
			
			this.setTitle(writeToUser);
			this.setPreferredSize(new Dimension(637, 311));
			pack();
			this.setSize(637, 311);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Closing only hides the frame, so the same object stays in the receiver's list and can be
		// shown again with its history.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);   
		
		textWrite.requestFocus();
	}
		
	public String getLocalUser() {
		return localUser;
	}
	
	public void setLocalUser(String localUser) {
		this.localUser = localUser;
	}
	
	public String getLocalUserQueue() {
		return localUserQueue;
	}
	
	public void setLocalUserQueue(String localUserQueue) {
		this.localUserQueue = localUserQueue;
	}
	
	/**
	 * Sending new message
	 */
	public void sendNewMessage(String user, String message) {
		try {
			 // Sends through MsgProtocol.getInstance() rather than the msgProt field. The text is
			 // appended locally only after this call returns; if it throws, nothing is appended
			 // and the error is printed.
			 MsgProtocol.getInstance().sendChatTextMessageToQueue(this.queueName, message);
			 synchronized(mutex) {
				 pzChatText.addText(user, message);
				 // A 1×1 rectangle placed at the component's full height scrolls the view to the
				 // bottom, so the newest line stays visible.
				 pzChatText.scrollRectToVisible(new Rectangle(1,pzChatText.getHeight(),1,1));
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set queue name.
	 */
	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}
	
	/**
	 * Get user to write to.
	 */
	public String getWriteToUser() {
		return this.writeToUser;
	}
	
	/**
	 * Set user to write to.
	 */
	public void setWriteToUser(String user) {
		this.writeToUser = user;
	}
	
	/**
	 * OnNewMessage checks if window should be visible and does correct updates, signals etc.
	 */
	public void onNewMessage(String user, String message, boolean popup) {
		String sChatSound = (String) PzApplication.getApplication().getLocalMachineUserSettings().getProperty(CHAT_SOUND_ENABLED);  
		String sPopup = (String) PzApplication.getApplication().getLocalMachineUserSettings().getProperty(CHAT_POPUP_ENABLED);
		
		// A missing setting counts as enabled and is saved as "true", so later calls find it set.
		if (sChatSound == null) {
			PzApplication.getApplication().getLocalMachineUserSettings().setProperty(CHAT_SOUND_ENABLED, "true");
			sChatSound = "true";
		}
		
		if (sPopup == null) {
			PzApplication.getApplication().getLocalMachineUserSettings().setProperty(CHAT_POPUP_ENABLED, "true");
			sPopup = "true";
		}
		
		// The text is appended whatever the settings are; only the sound and bringing the window
		// forward depend on them.
		synchronized(mutex) {
			try {
				pzChatText.addText(user, message);
				pzChatText.scrollRectToVisible(new Rectangle(1,pzChatText.getHeight(),1,1));
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		
		if (sChatSound.equals("true")) {
			playSound();
		}
		
		// Both the popup argument and the setting must be true. For example, an existing window is
		// called with popup false and is not changed here, while a new window from an unknown
		// sender has popup true and appears only when CHAT_POPUP_ENABLED is "true".
		if (popup && sPopup.equals("true")) {
			setVisible(true);
			setExtendedState(JFrame.NORMAL);
		}
		// Gives the input field focus once the window is focused, so the user can answer right
		// away.
		textWrite.requestFocusInWindow();
	}
	
	/**
	 * Getting queue name.
	 */
	public String getQueueName() {
		return this.queueName;
	}
	
	/**
	 * Plays new message arrived sound.
	 */
	private synchronized void playSound() {
		try {
	    	// Loads the sound from the classpath on each call; any loading or playback error is
	    	// printed and the message is still shown.
	    	AudioInputStream audioStream = AudioSystem.getAudioInputStream(getClass().getClassLoader().getResource("rs/evvinor/service/msg/chat/resource/wav/sound.wav"));
	        AudioUtility.playAudioStream(audioStream);
	    } catch (Exception e) {
	       e.printStackTrace();
	    }
	}
	
	 /**
	  * ActionListener for all buttons on Panel 
	  */
	 @Override
	 public void actionPerformed(ActionEvent e) {
	    	// Up makes the chat text larger and down makes it smaller; other sources are ignored.
	    	if (e.getSource().equals(btnUp))
	    		pzChatText.increaseFontSize();
	    	else if (e.getSource().equals(btnDown))
	    		pzChatText.decreaseFontSize();
	    }
	 
}
