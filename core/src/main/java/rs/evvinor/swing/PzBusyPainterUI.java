/*
 * A JXLayer UI that, while locked, paints a translucent grey over the wrapped component and
 * consumes its input events so clicks and keys do not reach it. setLocked marks the layer dirty so
 * the change is repainted.
 */
package rs.evvinor.swing;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;

import javax.swing.JComponent;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

/**
 * Locks the panel under it, greyed and deaf to input, while work runs in the background.
 */
public class PzBusyPainterUI<V extends JComponent> extends AbstractLayerUI<V> {

	private boolean locked;

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
		setDirty(true);
	}

	@Override
	protected void paintLayer(Graphics2D g2, JXLayer<? extends V> layer) {
		super.paintLayer(g2, layer);
		if (locked) {
			// The colour's alpha is 96 of 255, so the content stays visible under the grey.
			g2.setColor(new Color(128, 128, 128, 96));
			g2.fillRect(0, 0, layer.getWidth(), layer.getHeight());
		}
	}

	@Override
	public void eventDispatched(AWTEvent e, JXLayer<? extends V> layer) {
		if (locked && e instanceof InputEvent) {
			((InputEvent) e).consume();
			// A consumed input event stops here; other events, or any event while unlocked, go on
			// to the superclass.
			return;
		}
		super.eventDispatched(e, layer);
	}
}
