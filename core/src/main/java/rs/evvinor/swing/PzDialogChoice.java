package rs.evvinor.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Asks the user to pick one of several choices (from a list or radio buttons), or several of them
 * (check boxes), and answers with the chosen value, or null when the user gives up.
 */
public class PzDialogChoice extends JDialog {

	private static final long serialVersionUID = 1L;
	public static final int TYPE_LIST = 0;
	public static final int TYPE_RADIOBUTTON = 1;
	/** Several choices: the answer is their values joined by commas. */
	public static final int TYPE_CHECKBOX = 2;
	private final PzChoice[] choices;
	private final List<AbstractButton> buttons = new ArrayList<AbstractButton>();
	private JList<PzChoice> list;
	private Object result;

	private PzDialogChoice(Window owner, PzChoice[] choices, String title, int type) {
		super(owner, title == null ? "Izbor" : title, DEFAULT_MODALITY_TYPE);
		this.choices = choices;
		JPanel center = new JPanel();
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		if (type == TYPE_LIST) {
			list = new JList<PzChoice>(choices);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			if (choices.length > 0) {
				list.setSelectedIndex(0);
			}
			center.setLayout(new BorderLayout());
			center.add(new JScrollPane(list), BorderLayout.CENTER);
		} else {
			center.setLayout(new GridLayout(0, 1));
			ButtonGroup group = new ButtonGroup();
			for (PzChoice choice : choices) {
				AbstractButton b = type == TYPE_CHECKBOX ? new JCheckBox(choice.getText()) : new JRadioButton(choice.getText());
				if (type == TYPE_RADIOBUTTON) {
					group.add(b);
				}
				buttons.add(b);
				center.add(b);
			}
			if (type == TYPE_RADIOBUTTON && !buttons.isEmpty()) {
				buttons.get(0).setSelected(true);
			}
		}
		JButton ok = new JButton("U redu");
		ok.addActionListener(e -> {
			result = answer(type);
			dispose();
		});
		JButton cancel = new JButton("Odustani");
		cancel.addActionListener(e -> dispose());
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(ok);
		south.add(cancel);
		getRootPane().setDefaultButton(ok);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
	}

	private Object answer(int type) {
		if (type == TYPE_LIST) {
			PzChoice choice = list.getSelectedValue();
			return choice == null ? null : choice.getValue();
		}
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).isSelected()) {
				if (type == TYPE_RADIOBUTTON) {
					return choices[i].getValue();
				}
				joined.append(joined.length() == 0 ? "" : ",").append(choices[i].getValue());
			}
		}
		return type == TYPE_CHECKBOX ? joined.toString() : null;
	}

	/** The value of the choice picked from a list, or null. */
	public static <T> T showPzDialogChoice(Component parent, PzChoice[] choices, String title) {
		return showPzDialogChoice(parent, choices, title, TYPE_LIST);
	}

	/** The value picked in the way of the type (TYPE_...), or null. */
	@SuppressWarnings("unchecked")
	public static <T> T showPzDialogChoice(Component parent, PzChoice[] choices, String title, int type) {
		Window owner = parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		PzDialogChoice dialog = new PzDialogChoice(owner, choices, title, type);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		return (T) dialog.result;
	}

	/** The text picked from a list, or null. */
	public static String showPzDialogChoice(Component parent, Vector<String> choices) {
		return showPzDialogChoice(parent, choices, null, TYPE_LIST);
	}

	/** The text(s) picked in the way of the type, or null. */
	public static String showPzDialogChoice(Component parent, Vector<String> choices, String title, int type) {
		PzChoice[] c = new PzChoice[choices.size()];
		for (int i = 0; i < c.length; i++) {
			c[i] = new PzChoice(choices.get(i), choices.get(i));
		}
		return showPzDialogChoice(parent, c, title, type);
	}
}
