/*
 * Builds an undecorated 330 by 120 window that shows one read-only text inside a titled panel with
 * a gradient background, and closes itself when the small close button in the title bar is
 * clicked. The text is fixed when the constructor runs, since initGUI reads it only once. Nothing
 * here makes the window visible, so the caller decides when it appears.
 */
package rs.evvinor.service.msg.action.administrativegroup.notificationPopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXTitledPanel;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzPanel;

/**
 *
 * JWindow koji predstavlja okvir
 * u koji ce biti smestena poruka
 * koju saljemo korisniku
 *
 */
public class ActionNotificationDialog extends JWindow implements ActionListener {

    private static final long serialVersionUID = 6332830359204524325L;
    String text;
    private JXTitledPanel titledPanel;
    private PzPanel pnlContent;
    private PzButton btnClose;

    public ActionNotificationDialog(String text) {
        this.text=text;
        initGUI();
    }

    /**
     * Any exception while building is printed and swallowed, so the constructor still returns a
     * possibly half-built window.
     */
    private void initGUI() {
        try {
            this.setSize(330,120);
            titledPanel = new JXTitledPanel();
            titledPanel.setTitleFont(new Font("SansSerif", Font.BOLD, 12));
            titledPanel.setTitle("Notifikacija - EVVINOR");
            getContentPane().add(titledPanel, BorderLayout.CENTER);
            titledPanel.getContentContainer().setLayout(new BorderLayout(0, 0));
            pnlContent = new PzPanel();
            pnlContent.setPaintGradient(true);
            pnlContent.setGradient(Color.LIGHT_GRAY, Color.WHITE,PzPanel.GRADIENT_SOUTH_NORTH);
            titledPanel.getContentContainer().add(pnlContent);
            JTextPane textPane = new JTextPane();
            pnlContent.add(textPane);
            textPane.setFont(new Font("Tahoma", Font.BOLD, 13));
            textPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // Not focusable by request and not editable, so the pane works as a plain label for
            // the message.
            textPane.setRequestFocusEnabled(false);
            textPane.setText(text);
            textPane.setOpaque(false);
            textPane.setEditable(false);
            btnClose = new PzButton();
            btnClose.setBorder(new EmptyBorder(0, 0, 0, 0));
            btnClose.setOpaque(false);
            // The icon is loaded from the classpath before the button is placed in the title bar
            // and given its listener; if this step throws, both are skipped and the window has no
            // close button.
            btnClose.setIcon(new ImageIcon(getClass().getClassLoader().getResource
            ("rs/evvinor/service/msg/action/administrativegroup/notificationPopup/fileclose_small.png")));
            titledPanel.setRightDecoration(btnClose);
            btnClose.addActionListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(btnClose)) {
            this.dispose();
        }

    }
}
