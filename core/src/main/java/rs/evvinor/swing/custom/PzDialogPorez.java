package rs.evvinor.swing.custom;

import java.util.HashMap;
import java.util.Map;

import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.swing.PzDialog;

/**
 * The dialog that edits one tax row of a PzTablePorez: the table hands it the row
 * (passSelectedPorez) and its parameters; confirmChanges writes the fields back (modifyPorez)
 * and closes it.
 */
public abstract class PzDialogPorez extends PzDialog {

	private static final long serialVersionUID = 1L;
	private PzTaksaDokument selectedPorez;
	private Map<String, Object> parameters = new HashMap<String, Object>();
	private boolean confirmed;

	public PzDialogPorez() {
		super();
		setModal(true);
	}

	/** Takes the row to edit; a subclass fills its fields here, or refuses it with an exception. */
	public void passSelectedPorez(PzTaksaDokument porez) throws Exception {
		this.selectedPorez = porez;
	}

	public PzTaksaDokument getSelectedPorez() {
		return selectedPorez;
	}

	/** Writes the dialog's fields into the selected row. */
	public abstract void modifyPorez();

	/** Writes the fields back and closes the dialog. */
	public void confirmChanges() {
		modifyPorez();
		confirmed = true;
		dispose();
	}

	/** Whether the dialog was closed with confirmChanges. */
	public boolean isConfirmed() {
		return confirmed;
	}

	/** What the table's owner gave it (the document, the cost's partner...). */
	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}
}
