package rs.evvinor.swing.event;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;

/**
 * A change of a PzRadioGroup's button: the button's choice is the value, and the change is
 * SELECTED or DESELECTED.
 */
public class PzRadioGroupEvent extends ItemEvent {

	private static final long serialVersionUID = 1L;
	private final Object value;

	public PzRadioGroupEvent(ItemSelectable source, Object item, Object value, int stateChange) {
		super(source, ITEM_STATE_CHANGED, item, stateChange);
		this.value = value;
	}

	/** The choice (PzChoice) of the button whose state changed. */
	public Object getValue() {
		return value;
	}
}
