package rs.evvinor.swing;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * A form that inserts a row into a table of its parent or updates the table's selected row. Built
 * with (parent, update, table, data), it sets its header (setHeaderOnInsert / setHeaderOnUpdate),
 * builds its components (initGUI) and then prepares them (onInsert / onUpdate).
 */
public class PzDialogInsert extends PzDialog {

	private static final long serialVersionUID = 1L;
	private boolean update;
	private PzTable table;
	private Object data2;
	private String headerTitle;
	private ImageIcon headerIcon;

	public PzDialogInsert() {
		super();
	}

	public PzDialogInsert(JFrame frame) {
		super(frame);
	}

	/**
	 * A form made with its parent alone is built at once, for a change when the session's "update"
	 * is true, of the session's table ("table", else "tabela").
	 */
	public PzDialogInsert(PzDialog dialog) {
		super(dialog);
		setContentPane(new FormPane());
		if (!Boolean.TRUE.equals(BUILDS_ITSELF.get())) {
			// a form whose constructor builds it again may fail here, its fields not yet set: the
			// errors of this build are shown only where no second build follows (addNotify)
			PzMysqlExceptionHandler.HELD.set(heldErrors);
			try {
				Object table = getSession().getParameter("table");
				if (!(table instanceof PzTable)) {
					table = getSession().getParameter("tabela");
				}
				setUp(Boolean.TRUE.equals(getSession().getParameter("update")), table instanceof PzTable ? (PzTable) table : null, null);
			} finally {
				PzMysqlExceptionHandler.HELD.remove();
			}
		}
	}

	private final java.util.List<Throwable> heldErrors = new java.util.ArrayList<Throwable>();

	@Override
	public void addNotify() {
		super.addNotify();
		if (getContentPane() instanceof FormPane && !((FormPane) getContentPane()).rebuilt) {
			for (Throwable e : heldErrors) {
				PzMysqlExceptionHandler.handle(this, e);
			}
		}
		heldErrors.clear();
	}

	/**
	 * True while showDialog makes a form with (parent, update, data1, data2): such a form sets its
	 * fields from them and builds itself, so the constructor above leaves it unbuilt.
	 */
	static final ThreadLocal<Boolean> BUILDS_ITSELF = new ThreadLocal<Boolean>();

	/**
	 * The content pane of a form built by the constructor above: a component added to a region of
	 * its BorderLayout takes the place of the one there, so that a form whose own constructor
	 * builds it once more shows its second build.
	 */
	private static class FormPane extends javax.swing.JPanel {

		private static final long serialVersionUID = 1L;
		private boolean rebuilt;

		FormPane() {
			super(new java.awt.BorderLayout());
		}

		@Override
		protected void addImpl(java.awt.Component comp, Object constraints, int index) {
			if (constraints instanceof String && getLayout() instanceof java.awt.BorderLayout) {
				java.awt.Component old = ((java.awt.BorderLayout) getLayout()).getLayoutComponent(constraints);
				if (old != null && old != comp) {
					remove(old);
					rebuilt = true;
				}
			}
			super.addImpl(comp, constraints, index);
		}
	}

	public PzDialogInsert(PzDialog dialog, boolean update, PzTable table, Object data2) {
		super(dialog);
		setUp(update, table, data2);
	}

	public PzDialogInsert(JFrame frame, boolean update, PzTable table, Object data2) {
		super(frame);
		setUp(update, table, data2);
	}

	private void setUp(boolean update, PzTable table, Object data2) {
		this.update = update;
		this.table = table;
		this.data2 = data2;
		setModal(true);
		if (update) {
			setHeaderOnUpdate();
		} else {
			setHeaderOnInsert();
		}
		initGUI();
		if (update) {
			onUpdate();
		} else {
			onInsert();
		}
	}

	/** Builds the form's components. */
	protected void initGUI() {
	}

	/** Prepares the fields for a new row. */
	protected void onInsert() {
	}

	/** Fills the fields from the table's selected row. */
	protected void onUpdate() {
	}

	/** Sets the header's title and icon for a new row. */
	protected void setHeaderOnInsert() {
	}

	/** Sets the header's title and icon for a change. */
	protected void setHeaderOnUpdate() {
	}

	/** Whether the form changes the selected row (true) or adds a new one. */
	public boolean isUpdate() {
		return update;
	}

	/** The table the form inserts into or updates. */
	public PzTable getTable() {
		return table;
	}

	/** The data the parent handed on with the table (the document the rows belong to). */
	public Object getData2() {
		return data2;
	}

	public String getHeaderTitle() {
		return headerTitle;
	}

	public void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;
	}

	public ImageIcon getHeaderIcon() {
		return headerIcon;
	}

	public void setHeaderIcon(ImageIcon headerIcon) {
		this.headerIcon = headerIcon;
	}

	/** The header's icon from the image at that class path. */
	public void setHeaderIcon(String resource) {
		URL url = getClass().getClassLoader().getResource(resource);
		this.headerIcon = url == null ? null : new ImageIcon(url);
	}
}
