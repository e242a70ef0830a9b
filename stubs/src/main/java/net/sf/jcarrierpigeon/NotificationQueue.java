// Stands in for net.sf.jcarrierpigeon.NotificationQueue (jCarrierPigeon desktop notifications), which no registry serves.
package net.sf.jcarrierpigeon;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Shows the notifications added to it; those still open in the same corner stack, each new one
 * beside the ones before it.
 */
public class NotificationQueue {

	private static final int GAP = 5;
	private final List<Notification> shown = new ArrayList<Notification>();

	public void add(Notification notification) {
		SwingUtilities.invokeLater(() -> {
			shown.removeIf(n -> !n.getWindow().isDisplayable());
			int offset = 0;
			for (Notification n : shown)
				offset += n.getWindow().getHeight() + GAP;
			shown.add(notification);
			notification.show(offset);
		});
	}
}
