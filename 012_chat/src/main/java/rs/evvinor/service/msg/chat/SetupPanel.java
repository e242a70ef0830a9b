/*
 * A Swing panel for joining named message topics through the loader's message protocol. It opens
 * one TopicWindow per joined topic and lists the joined topics in a one-column table.
 * setExtensionLoader must be called before init or any button press, because both read loader
 * without a null check. init installs a single DefaultTextMessageReceiver on the protocol. Joining
 * a topic registers it, adds its window to both the topics vector and that receiver, and stores
 * the name as a parameter so the next init pre-fills it. The table is always rebuilt from the
 * topics vector, and the show and hide buttons match the selected row against window names.
 */
package rs.evvinor.service.msg.chat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.msg.PzExtensionLoader;
import rs.evvinor.msg.chat.interfaces.SetupPanelInterface;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzWorkbench;
import rs.evvinor.swing.fields.PzTextField;

public class SetupPanel extends PzPanel implements SetupPanelInterface,ActionListener {
	/**
	 * Null until setExtensionLoader runs; init and onButtonPristupiPressed call methods on it
	 * directly.
	 */
	PzExtensionLoader loader;
	private static final String DEFAULT_CHAT_ROOM = "DEFAULT_CHAT_ROOM";
	private static final String ICON_SUCCESS = "rs/evvinor/service/msg/chat/resource/img/check_small.png";
	private static final String ICON_FAIL = "rs/evvinor/service/msg/chat/resource/img/warning_small.png";
	private PzButton pzPrikazi;
	private JScrollPane jScrollPane1;
	private JXTable table;
	private static final String ICON_DISCONNECTED = "rs/evvinor/service/msg/chat/resource/img/forbidden_small.png";
	private static final String DEFAULT_CHAT_ROOM_NAME = "topic.GrupnaRazmenaPoruka";
	private PzPanel panelChat;
	private JLabel lbPprijavljeno;
	private PzButton btnOdjava;
	private PzButton btnPristupi;
	private PzTextField textNazivTopica;
	private JLabel lblText;
	private TopicWindow defaultChatRoom;
	/**
	 * Holds the last topic name taken either from the stored parameter in init or from the text
	 * field when joining.
	 */
	private String chatRoom;
	private PzWorkbench workbench;
	/**
	 * One window per joined topic, in join order; after refreshTable, row i of the table shows the
	 * name of topics.get(i).
	 */
	private Vector<TopicWindow> topics;
	private int pos;
	/**
	 * Created lazily in init, and only when a protocol exists; joining and destroyAllChatWindows
	 * use it without a null check, so init must have run with a connected protocol first.
	 */
	private DefaultTextMessageReceiver textMessageReceiver;

	public SetupPanel() {
		super();
		try {

			// The look and feel is set before initGUI so the components built there pick it up; on
			// failure the trace is printed and the default look stays.
			javax.swing.UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		pos = 0;
		topics = new Vector<TopicWindow>();
		initGUI();
	}

	@Override
	public void activate() {


	}

	/**
	 * loader must be set through setExtensionLoader before this runs. With no protocol, only the
	 * status label changes and no receiver is installed. The room saved in the parameter is the
	 * one offered; a failed parameter read leaves chatRoom as it was.
	 */
	@Override
	public void init() {
	
		// Without a protocol only the status label changes and the text field keeps its default
		// name.
		if (loader.getMsgProtocol() == null) {
			lbPprijavljeno.setText("Konekcija sa serverom za razmenu poruka nije uspostavljena.");
			lbPprijavljeno.setIcon(new ImageIcon(getClass().getClassLoader().getResource(ICON_FAIL)));
		} else {
			try {
				// A missing parameter (null) keeps the default text; an exception is swallowed and
				// chatRoom keeps its previous value.
				chatRoom = PzParameter.getParameterValue(DEFAULT_CHAT_ROOM);
				if (chatRoom != null)
					textNazivTopica.setText(chatRoom);
			} catch (Exception e) {
			}
		}
		if (loader.getMsgProtocol() != null){
			// Reusing the existing receiver on repeated init calls keeps the windows already added
			// to it routed.
			if (textMessageReceiver == null) {
				textMessageReceiver = new DefaultTextMessageReceiver(
						loader.getMsgProtocol());
			}
			loader.getMsgProtocol().setMessageReceiver(textMessageReceiver);
			
		}
	}

	private void initGUI() {
		try {
			// With a null layout, every child is placed by its setBounds values, both here and
			// inside panelChat.
			setLayout(null);
			setPreferredSize(new java.awt.Dimension(686, 423));
			{
				panelChat = new PzPanel();
				add(panelChat);
				panelChat.setBounds(12, 5, 648, 398);
				panelChat.setBorder(BorderFactory.createTitledBorder("Razmena poruka"));
				panelChat.setLayout(null);
				{
					lblText = new JLabel();
					panelChat.add(lblText);
					lblText.setText("Standardna grupa za razmenu poruka:");
					lblText.setBounds(17, 21, 615, 14);
				}
				{
					// Starts with DEFAULT_CHAT_ROOM_NAME; init replaces it with the stored
					// parameter when one exists.
					textNazivTopica = new PzTextField(DEFAULT_CHAT_ROOM_NAME);
					panelChat.add(textNazivTopica);
					textNazivTopica.setBounds(17, 41, 615, 19);
					textNazivTopica.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,11));
					textNazivTopica.setHorizontalAlignment(SwingConstants.LEADING);
				}
				{
					btnPristupi = new PzButton();
					panelChat.add(btnPristupi);
					btnPristupi.setText("Prijavi se");
					btnPristupi.setBounds(510, 66, 120, 23);
					btnPristupi.addActionListener(this);
				}
				{
					btnOdjava = new PzButton();
					panelChat.add(btnOdjava);
					btnOdjava.setText("Odjavi se");
					btnOdjava.setBounds(510, 322, 120, 23);
					btnOdjava.addActionListener(this);
				}

				{
					lbPprijavljeno = new JLabel();
					panelChat.add(lbPprijavljeno);
					lbPprijavljeno.setText("Prijavljeno za grupnu razmenu");
					lbPprijavljeno.setBounds(16, 358, 614, 20);
					// The label shows the success text and icon until init or a button press
					// changes it.
					lbPprijavljeno.setIcon(new ImageIcon(getClass().getClassLoader().getResource(ICON_SUCCESS)));
				}
				{
					jScrollPane1 = new JScrollPane();
					panelChat.add(jScrollPane1);
					jScrollPane1.setBounds(18, 100, 612, 213);
					{
						// Empty model with a single column; refreshTable swaps in a new model on
						// every change.
						TableModel tableModel = new DefaultTableModel(null,new String[] { "Prijavljene Grupe" });
								table = new JXTable(tableModel);
						table.setEditable(false);
						jScrollPane1.setViewportView(table);
						table.setBounds(18, 105, 612, 213);
					}
				}
				{
					pzPrikazi = new PzButton();
					panelChat.add(pzPrikazi);
					pzPrikazi.setText("Prikaži");
					pzPrikazi.setBounds(393, 322, 107, 23);
					pzPrikazi.addActionListener(this);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// All three buttons share this listener, so the event source picks the handler.
		if (arg0.getSource().equals(btnPristupi)) {
			onButtonPristupiPressed();
		} else if (arg0.getSource().equals(btnOdjava)) {
			onButtonOdjavaPressed();
		} else if (arg0.getSource().equals(pzPrikazi)) {
			onButtonPrikaziPressed();
		}

	}

	private void onButtonOdjavaPressed(){
		// Windows whose name equals the selected cell are only hidden, not disposed or removed, so
		// they stay listed and Prikaži can show them again. With no selection nothing changes.
		for (int i = 0; i < topics.size(); i++) {
			if (table.getSelectedRow() != -1) {
				if (topics.get(i).getTopicName()
						.equals(table.getModel().getValueAt(table.getSelectedRow(), 0))) {
					topics.get(i).setVisible(false);
				}
			}
		}
		refreshTable();
	}

	private void onButtonPrikaziPressed() {

		// Same name match as the hide handler, but makes the matching windows visible.
		for (int i = 0; i < topics.size(); i++) {
			if (table.getSelectedRow() != -1) {
				if (topics.get(i).getTopicName()
						.equals(table.getModel().getValueAt(table.getSelectedRow(), 0))) {
					topics.get(i).setVisible(true);
				}
			}
		}
		refreshTable();
	}
	
	private void refreshTable(){
		// Builds a fresh model from topics. For example, topics named a and b give row 0 "a" and
		// row 1 "b"; the previous selection is lost.
		TableModel tableModel = new DefaultTableModel(null,
				new String[] { "Prijavljene Grupe" });
		for (int i = 0; i < topics.size(); i++) {
			String[] all = { topics.get(i).getTopicName()};
			((DefaultTableModel) tableModel).insertRow(i, all);
		}
		table.setModel(tableModel);
		table.getTableHeader().setEnabled(false);
		table.repaint();
	}

	private void onButtonPristupiPressed(){
		// Without a protocol the user gets an error dialog and nothing is registered.
		if (loader.getMsgProtocol() == null) {
			JOptionPane
					.showMessageDialog(
							this,
							"Morate biti konektovani na server za razmenu poruka.",
							"Greška", JOptionPane.ERROR_MESSAGE);
			setLabelFailed();
			return;
		}

		this.chatRoom = textNazivTopica.getText();
		// Exact, case-sensitive name match. Joining the same name twice shows an error and creates
		// no second window.
		if (checkIfTopicAlreadyExists(chatRoom)) {
			JOptionPane.showMessageDialog(this,
					"Grupa sa ovim imenom već postoji.", "Greška",
					JOptionPane.ERROR_MESSAGE);
			return;
		} else {
			try {
				// If registration fails, the label switches to the disconnected state and no
				// window is created.
				loader.getMsgProtocol().registerTopic(chatRoom);
			} catch (Exception e) {
				setLabelFailed();
				return;
			}
		}
		setLabelSuccess();
		
		TopicWindow defaultChatRoom;
		defaultChatRoom = new TopicWindow(loader.getMsgProtocol(), chatRoom);
		topics.add(defaultChatRoom);
		// Added to the shared receiver so incoming messages for this topic can reach this window.
		textMessageReceiver.addTopicWindow(defaultChatRoom);
		defaultChatRoom.setVisible(true);
		refreshTable();
		
		// A failed save only shows a dialog; the window and table entry made above remain.
		if (chatRoom != null) {
			try {
				PzParameter.setParameter(DEFAULT_CHAT_ROOM, chatRoom);
			} catch (Exception ex) {
				JOptionPane
						.showMessageDialog(this,
								"Greška, parametar za razmenu poruka ne može biti upisan u bazu.",
								"Greška", JOptionPane.ERROR_MESSAGE);
 
			}
		}
		
	}
	
	public void destroyAllChatWindows() {

		// Each window is removed from the receiver before it is disposed, so no further messages
		// are routed to it.
		for (TopicWindow topic : topics) {
			textMessageReceiver.removeTopicWindow(topic);
			topic.dispose();
		}

		topics.removeAllElements();

		((DefaultTableModel) table.getModel()).getDataVector()
				.removeAllElements();
		// topics is now empty, so the rebuilt table has no rows.
		refreshTable();
	}

	/**
	 * Linear scan with exact equals on window names; it returns false when no topics exist.
	 */
	public boolean checkIfTopicAlreadyExists(String topicName) {
		for (int i = 0; i < topics.size(); i++) {
			if (topics.get(i).getTopicName().equals(topicName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public PzExtensionLoader getExtensionLoader() {
		return loader;
	}

	@Override
	public void setExtensionLoader(PzExtensionLoader loader) {
		this.loader = loader;

	}

	@Override
	public void setWorkbench(PzWorkbench workbench) {
		this.workbench = workbench;

	}

	private void setLabelSuccess() {
		lbPprijavljeno.setText("Konekcija sa serverom za razmenu poruka uspešno uspostavljena.");
		lbPprijavljeno.setIcon(new ImageIcon(getClass().getClassLoader().getResource(ICON_SUCCESS)));
	}

	private void setLabelFailed() {
		// Uses the disconnected icon, while init's no-protocol case uses the warning icon with the
		// same text.
		lbPprijavljeno.setText("Konekcija sa serverom za razmenu poruka nije uspostavljena.");
		lbPprijavljeno.setIcon(new ImageIcon(getClass().getClassLoader().getResource(ICON_DISCONNECTED)));

	}

}
