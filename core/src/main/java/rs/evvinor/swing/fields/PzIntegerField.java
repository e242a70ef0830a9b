package rs.evvinor.swing.fields;

/**
 * A field for a whole number.
 */
public class PzIntegerField extends PzNumericOnlyTextField {

	private static final long serialVersionUID = 1L;
}
