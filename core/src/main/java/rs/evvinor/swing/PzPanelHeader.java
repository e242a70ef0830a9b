/*
 * Builds a white dialog header with an icon label on the left and, beside it, a transparent panel
 * that stacks a bold title over a line of text. The three setters only change the text or icon of
 * those fixed labels.
 */
package rs.evvinor.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The head of a dialog: an icon, a title and a line of text.
 */
public class PzPanelHeader extends JPanel {

	private static final long serialVersionUID = 1L;
	private final JLabel lblIcon = new JLabel();
	private final JLabel lblTitle = new JLabel();
	private final JLabel lblText = new JLabel();

	public PzPanelHeader() {
		super(new BorderLayout(10, 2));
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
		lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD, 14f));
		add(lblIcon, BorderLayout.WEST);
		JPanel texts = new JPanel(new BorderLayout());
		// Not opaque, so the header's white background shows behind the title and text.
		texts.setOpaque(false);
		texts.add(lblTitle, BorderLayout.NORTH);
		texts.add(lblText, BorderLayout.CENTER);
		add(texts, BorderLayout.CENTER);
	}

	public void setIcon(Icon icon) {
		lblIcon.setIcon(icon);
	}

	public void setTitle(String title) {
		lblTitle.setText(title);
	}

	public void setText(String text) {
		lblText.setText(text);
	}
}
