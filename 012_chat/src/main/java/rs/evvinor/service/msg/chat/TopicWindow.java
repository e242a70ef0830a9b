/*
 * A frame for a single topic. Text typed into the input field is sent to the topic through
 * MsgProtocol, and onNewMessage appends incoming lines to the chat area. The constructor registers
 * a RefreshListener with the protocol's control before building the GUI, and setOnlineUsers fills
 * the side list from that control's user lookup for the topic. The Korisnici button sends a
 * discover message for the topic and toggles the user panel, which onNewMessage hides again.
 * Double-clicking another user in the list asks the protocol's receiver, cast to
 * DefaultTextMessageReceiver, to open a direct message window.
 */
package rs.evvinor.service.msg.chat;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import listeners.RefreshListener;

import rs.evvinor.msg.chat.interfaces.TopicWindowInterface;
import rs.evvinor.msg.msg.MsgProtocol;
import rs.evvinor.swing.PzPanel;

/**
 * Simple chat window for a single topic.
 */
public class TopicWindow extends JFrame implements TopicWindowInterface,
		ActionListener {
	private JList listUsers;
	private JTextField textWrite;
	private JTextArea textChat;
	private MsgProtocol msgProt;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private PzPanel btnpanel;
	private PzPanel pnlUsers;
	private PzPanel chatPanel;
	private JButton btnRefresh;
	private String topicName;
	/**
	 * Tracks whether the online users panel is shown; it starts hidden.
	 */
	boolean visible = false;
	@SuppressWarnings("rawtypes")
	private KeyListener l = new KeyListener() {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER
					&& !textWrite.getText().equals("")) {
				sendNewMessage(msgProt.getUser(), textWrite.getText());
				textWrite.setText("");
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}
	};
	private RefreshListener listener;
	private DefaultListModel listUsersModel;

	/**
	 * Create a new topic window.
	 * 
	 */
	public TopicWindow(MsgProtocol msgProtocol,String chatTopicName) {
		super();
		msgProt = msgProtocol;
		topicName = chatTopicName;
		listener = new RefreshListener(this);
		// The listener is created with this window and registered with the protocol's control
		// before any GUI exists.
		msgProtocol.getControl().addRefreshUsersListener(listener);
		initGUI();
	}

	@Override
	public void sendNewMessage(String user, String text) {
		try {
			// Send failures are only printed; callers clear the input field anyway, so the text is
			// gone.
			msgProt.sendChatTextMessageToTopic(topicName, text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewMessage(String fromUser, String message,
			boolean popup) {
		// Every incoming message hides the users panel and resets the toggle state.
		this.visible = false;
		this.pnlUsers.setVisible(visible);
		textChat.append(fromUser + " : " + message + "\n");
		// Scrolling to the last pixel row of the text area keeps the newest line in view.
		textChat.scrollRectToVisible(new Rectangle(0, textChat
				.getHeight() - 1, 1, 1));
		if (popup) {
			// When popup is set, NORMAL restores the frame if it was minimized.
			this.setExtendedState(JFrame.NORMAL);
		}

		
	}

	@SuppressWarnings("unchecked")
	public void setOnlineUsers() {

		Vector<String> temp = new Vector<String>();
		try {
			// If the wait is interrupted, temp stays the empty vector, so the list below ends up
			// cleared.
			temp = msgProt.getControl().getUsersByDestination(topicName);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		// The list is cleared and then refilled in the order returned, so it mirrors the latest
		// lookup exactly.
		this.listUsersModel.clear();
		
		for (int i = 0; i < temp.size(); i++) {
			this.listUsersModel.add(i, temp.get(i));
		}
	}

	public String getTopicName() {
		return this.topicName;
	}

	public void refresh() throws InterruptedException {
		try {
			
			// Sends a discover message for this topic; any failure is printed and not rethrown.
			msgProt.sendDiscoverMessage(topicName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initGUI() {
		try {

			this.textWrite = new JTextField();
			// Children are added while the content pane still has its default BorderLayout; it is
			// switched to null later, after which each setBounds value decides placement.
			getContentPane().add(textWrite, BorderLayout.CENTER);
			textWrite.setFocusable(true);
			textWrite.setBounds(0, 440, 598, 59);
			textWrite.setBorder(BorderFactory
					.createTitledBorder("Upiši poruku:"));
			textWrite.requestFocusInWindow();
			textWrite.addKeyListener(this.l);
			{
				pnlUsers = new PzPanel();
				getContentPane().add(pnlUsers);
				BorderLayout pnlUsersLayout = new BorderLayout();
				pnlUsers.setLayout(pnlUsersLayout);
				pnlUsers.setBounds(483, 169, 224, 259);
				pnlUsers.setBorder(BorderFactory
						.createTitledBorder("Online korisnici"));
				pnlUsers.setBackground(new java.awt.Color(255, 255, 255));
				{
					jScrollPane2 = new JScrollPane();
					pnlUsers.add(jScrollPane2, BorderLayout.CENTER);
					jScrollPane2
							.setPreferredSize(new java.awt.Dimension(198, 203));
					jScrollPane2.getVerticalScrollBar().setAutoscrolls(true);
					jScrollPane2.getVerticalScrollBar().setValueIsAdjusting(
							true);
				}
			}
			{
				chatPanel = new PzPanel();
				BorderLayout chatPanelLayout = new BorderLayout();
				chatPanel.setLayout(chatPanelLayout);
				getContentPane().add(chatPanel);
				chatPanel.setBounds(0, 0, 708, 433);
				{
					// The model must exist before setOnlineUsers runs, because that method clears
					// and fills it.
					listUsersModel = new DefaultListModel();
					listUsers = new JList();
					jScrollPane2.setViewportView(listUsers);
					listUsers.setModel(listUsersModel);
					listUsers.setFixedCellWidth(188);
					listUsers.setSize(51, 50);
					listUsers.addMouseListener(new MouseListener() {

						@Override
						public void mouseReleased(MouseEvent arg0) {
						}

						@Override
						public void mousePressed(MouseEvent arg0) {
						}

						@Override
						public void mouseExited(MouseEvent event) {
						}

						@Override
						public void mouseEntered(MouseEvent arg0) {
						}

						@Override
						public void mouseClicked(MouseEvent event) {
							// Reacts only to a double click on a selected entry, and ignores the
							// current user's own name.
							if (event.getClickCount() == 2
									&& listUsers.getSelectedIndex() != -1) {
								if (!(msgProt.getUser()).equals(listUsers
										.getModel()
										.getElementAt(
												listUsers
														.getSelectedIndex())
										.toString())) {
									((DefaultTextMessageReceiver) msgProt
											.getMessageReceiver())
											.createNewMessageWindow(listUsers
													.getModel()
													.getElementAt(
															listUsers
																	.getSelectedIndex())
													.toString());
								}
							}
						}
					});
				}
				{
					jScrollPane1 = new JScrollPane();
					chatPanel.add(jScrollPane1, BorderLayout.CENTER);
					jScrollPane1
							.setPreferredSize(new java.awt.Dimension(397, 255));
					jScrollPane1.setDebugGraphicsOptions(4);
					jScrollPane1
							.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
					{
						textChat = new JTextArea();
						jScrollPane1.setViewportView(textChat);
						textChat.setEditable(false);
						textChat.setPreferredSize(null);
					}
				}
			}
			{
				btnpanel = new PzPanel();
				getContentPane().add(btnpanel);
				btnpanel.setBounds(598, 440, 109, 59);
				btnpanel.setLayout(null);
				btnpanel.setBackground(new java.awt.Color(255, 255, 255));
				{
					btnRefresh = new JButton();
					btnpanel.add(btnRefresh);
					btnRefresh.setText("Korisnici");
					btnRefresh.addActionListener(this);
					btnRefresh.setActionCommand("osvezi");
					btnRefresh.setBounds(12, 17, 78, 26);
				}
			}

			this.setTitle(this.topicName);
			// Closing disposes only the frame; SetupPanel still keeps it in its topics list.
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			getContentPane().setLayout(null);
			this.setPreferredSize(new java.awt.Dimension(719, 535));
			this.textWrite.requestFocus();
			this.pnlUsers.setVisible(visible);
			pack();
			// Calling setSize after pack fixes the frame at 719 by 535 regardless of the packed
			// size.
			this.setSize(719, 535);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// The refresh button sets the command "osvezi".
		if (arg0.getActionCommand().equals("osvezi")) {
			try {
				refresh();
				// Each press flips the panel's visibility after the discover message is sent, e.g.
				// hidden becomes shown.
				if (visible) {
					visible = false;
				} else {
					visible = true;
				}

				pnlUsers.setVisible(visible);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (arg0.getActionCommand().equals("posalji")) {
			if (!textWrite.getText().equals("")) {
				sendNewMessage(this.msgProt.getUser(), textWrite.getText());
				textWrite.setText("");
			}
		}

	}

}
