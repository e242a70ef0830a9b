package rs.evvinor.swing.fields;

/**
 * An amount that the dialog computes and shows; it is not typed in.
 */
public class PzCalculatedField extends PzDoubleField {

	private static final long serialVersionUID = 1L;

	public PzCalculatedField() {
		setEditable(false);
		setFocusable(false);
		setVal(0.0);
	}
}
