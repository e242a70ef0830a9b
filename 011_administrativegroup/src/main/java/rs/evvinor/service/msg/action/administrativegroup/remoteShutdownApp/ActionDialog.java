/*
 * Dialog that stays on top, cannot be closed by the user, and counts down from a given number of
 * seconds, showing the remaining time in a large label under the message. A java.util.Timer ticks
 * once a second on its own thread. When the count has reached zero, the next tick disposes the
 * dialog and ends the whole JVM with System.exit(0).
 */
package rs.evvinor.service.msg.action.administrativegroup.remoteShutdownApp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

public class ActionDialog extends JDialog {

    private JPanel jPanel1;
    private JTextPane txtPoruka;
    private JLabel lblVreme;
    private Timer timer;
    TimerTask t;
    /**
     * Remaining seconds, decremented by the timer task and used for the label text.
     */
    Integer seconds;
    String textMesssage;

    public ActionDialog(Integer sec,String message) {
        super();
        seconds=sec;
        timer = new Timer();
        textMesssage=message;
        // Odbrojava svake sekunde; kada vreme istekne, gasi program
        t = new TimerTask() {

            @Override
            public void run() {
                // With sec 3, the ticks at 1, 2 and 3 seconds show 2, 1 and 0, and the tick at 4
                // seconds exits, so the program ends about sec+1 seconds after construction. A
                // value of 0 or less exits on the first tick. The label stays empty until the
                // first tick.
                if (seconds > 0) {
                    seconds--;
                    lblVreme.setText(String.valueOf(seconds+" Sekundi"));
                }else{
                    dispose();
                    System.exit(0);
                }
            }
        };
        // The first tick comes after one second, then one follows every second.
        timer.schedule(t, 1000,1000);
        initGUI();
    }

    private void initGUI() {
        // The window's close button does nothing, so only the countdown ends this dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.setResizable(false);
        this.setAlwaysOnTop(true);
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            this.setTitle("Administratorska poruka");
            {
                jPanel1 = new JPanel();
                getContentPane().add(jPanel1, BorderLayout.CENTER);
                // With a null layout, the children use the absolute bounds set below, and pack
                // sizes the window from this panel's 394 by 190 preferred size.
                jPanel1.setLayout(null);
                jPanel1.setPreferredSize(new Dimension(394, 190));
                {
                    txtPoruka = new JTextPane();
                    txtPoruka.setText(textMesssage);
                    jPanel1.add(txtPoruka);
                    txtPoruka.setBounds(12, 12, 370, 57);
                    txtPoruka.setEditable(false);
                    txtPoruka.setOpaque(false);
                    txtPoruka.setFont(new Font("Tahoma",Font.BOLD,11));
                }
                {
                    lblVreme = new JLabel();
                    jPanel1.add(lblVreme);
                    lblVreme.setBounds(12, 99, 370, 64);
                    lblVreme.setFont(new Font("Tahoma",Font.PLAIN,28));
                    lblVreme.setHorizontalAlignment(SwingConstants.CENTER);
                    lblVreme.setBorder(BorderFactory.createTitledBorder("Preostalo vreme"));
                }
            }
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
