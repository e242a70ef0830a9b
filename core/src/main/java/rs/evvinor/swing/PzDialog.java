package rs.evvinor.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGlobalKeyboardShortcutRegistry;
import rs.evvinor.core.PzSession;
import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.util.PzUtil;

/**
 * The program's dialog: it listens to its own buttons, and closing the window goes through
 * thisWindowClosing. It opens its child dialogs (showDialog), remembers its size between openings
 * when restorable, and receives the entity a lookup chose (setEntity).
 */
public class PzDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	/** The last size of each restorable dialog class, for restoreSize. */
	private static final Map<String, Dimension> SIZES = new HashMap<String, Dimension>();
	private String id;
	private boolean restorable = true;
	private boolean closeOnEnter;
	private Component firstComponentInFocus;
	private PzDialog parentDialog;
	private PzDialog childDialog;

	public PzDialog() {
		super();
		init();
	}

	public PzDialog(Frame frame) {
		super(frame);
		init();
	}

	public PzDialog(Dialog parent) {
		super(parent);
		if (parent instanceof PzDialog) {
			parentDialog = (PzDialog) parent;
		}
		init();
	}

	private void init() {
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// the parts' shortcuts for the whole program (ctrl+shift+K opens the client card, ...)
		for (PzGlobalKeyboardShortcutRegistry.Entry entry : PzApplication.getApplication().getShortcutRegistry().getShortcuts()) {
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(PzUtil.shortcutToKeyStroke(entry.getShortcut()), entry.getName());
			getRootPane().getActionMap().put(entry.getName(), entry.getAction());
		}
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				thisWindowClosing(evt);
			}

			public void windowOpened(WindowEvent evt) {
				if (firstComponentInFocus != null) {
					firstComponentInFocus.requestFocusInWindow();
				}
			}
		});
	}

	protected void thisWindowClosing(WindowEvent evt) {
		dispose();
	}

	public void actionPerformed(ActionEvent e) {
	}

	/** Receives the entity the user chose in a lookup opened from the component; none here. */
	public void setEntity(PzEntity entity, Component component) {
	}

	/** Called by a child dialog when its work is done (e.g. its document archived); nothing here. */
	public void finish() {
	}

	/** Whether showDialog shows the dialog once built; a dialog that first asks something says no when the user gives up. */
	public boolean shouldBeShown() {
		return true;
	}

	/**
	 * Shows a code-list dialog modally over the component and returns the entity the user chose
	 * in it (Enter on its table, see PzTable.selectedEntity), or null.
	 */
	public PzEntity launchSifarnik(PzDialog sifarnik, Component parent) {
		PzTable.selectedEntity = null;
		sifarnik.setLocationRelativeTo(parent == null ? this : parent);
		sifarnik.setModal(true);
		sifarnik.setCloseOnEnter(true);
		sifarnik.restoreSize();
		sifarnik.setVisible(true);
		PzEntity entity = PzTable.selectedEntity;
		PzTable.selectedEntity = null;
		return entity;
	}

	public PzSession getSession() {
		return PzApplication.getApplication().getSession();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The component that gets the focus when the dialog opens. */
	public void setFirstComponentInFocus(Component component) {
		this.firstComponentInFocus = component;
	}

	public void setRestorable(boolean restorable) {
		this.restorable = restorable;
	}

	public boolean isRestorable() {
		return restorable;
	}

	/** Gives the dialog the size it had when one of its class was last closed. */
	public void restoreSize() {
		Dimension size = SIZES.get(sizeKey());
		if (restorable && size != null) {
			setSize(size);
		}
	}

	private String sizeKey() {
		return getClass().getName() + (id == null ? "" : "#" + id);
	}

	@Override
	public void dispose() {
		if (restorable && isDisplayable()) {
			SIZES.put(sizeKey(), getSize());
		}
		if (parentDialog != null && parentDialog.childDialog == this) {
			parentDialog.childDialog = null;
		}
		super.dispose();
	}

	/** With it, Enter on a table of the dialog chooses its row (PzTable.selectedEntity) and closes the dialog. */
	public void setCloseOnEnter(boolean closeOnEnter) {
		this.closeOnEnter = closeOnEnter;
	}

	public boolean isCloseOnEnter() {
		return closeOnEnter;
	}

	public PzDialog getParentDialog() {
		return parentDialog;
	}

	public void setParentDialog(PzDialog parentDialog) {
		this.parentDialog = parentDialog;
	}

	public PzDialog getChildDialog() {
		return childDialog;
	}

	public void setChildDialog(PzDialog childDialog) {
		this.childDialog = childDialog;
	}

	/** Opens the dialog of the class as this one's modal child and returns it once it is closed. */
	public PzDialog showDialog(Class<?> dialogClass) {
		return showDialog(dialogClass, this, true, true, true);
	}

	/**
	 * Opens the dialog of the class as this one's modal child with its constructor (parent,
	 * update, data1, data2) (a form: update false inserts, data1 the table, data2 the document) and
	 * returns it once it is closed.
	 */
	public PzDialog showDialog(Class<?> dialogClass, boolean update, Object data1, Object data2) {
		try {
			PzDialog dialog;
			PzDialogInsert.BUILDS_ITSELF.set(Boolean.TRUE);
			try {
				dialog = (PzDialog) construct(dialogClass, new Object[] {this, update, data1, data2});
				if (dialog == null && PzApplication.getApplication() != null) {
					dialog = (PzDialog) construct(dialogClass, new Object[] {PzApplication.getApplication().getMainFrame(), update, data1, data2});
				}
			} finally {
				PzDialogInsert.BUILDS_ITSELF.remove();
			}
			if (dialog == null) {
				return showDialog(dialogClass);
			}
			show(dialog, true, true);
			return dialog;
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			return null;
		}
	}

	/** The same for a dialog named by its class name (a simple name is looked up in this dialog's package). */
	public PzDialog showDialog(String className, boolean update, Object data1, Object data2) {
		try {
			String name = className.contains(".") ? className : getClass().getPackage().getName() + "." + className;
			return showDialog(Class.forName(name, true, getClass().getClassLoader()), update, data1, data2);
		} catch (ClassNotFoundException e) {
			PzMysqlExceptionHandler.handle(this, e);
			return null;
		}
	}

	/**
	 * Builds the dialog of the class with the parent (its constructor taking the parent dialog,
	 * else the main window, else none), makes it modal, centres it over the parent and shows it
	 * when asked and when it shouldBeShown. Returns the dialog.
	 */
	public PzDialog showDialog(Class<?> dialogClass, PzDialog parent, boolean modal, boolean center, boolean visible) {
		try {
			PzDialog dialog = parent == null ? null : (PzDialog) construct(dialogClass, new Object[] {parent});
			JFrame frame = PzApplication.getApplication() == null ? null : PzApplication.getApplication().getMainFrame();
			if (dialog == null && frame != null) {
				dialog = (PzDialog) construct(dialogClass, new Object[] {frame});
			}
			if (dialog == null) {
				dialog = (PzDialog) dialogClass.getConstructor().newInstance();
			}
			dialog.setModal(modal);
			if (center) {
				dialog.setLocationRelativeTo(parent);
			}
			if (parent != null) {
				dialog.setParentDialog(parent);
				parent.setChildDialog(dialog);
			}
			if (visible && dialog.shouldBeShown()) {
				dialog.restoreSize();
				dialog.setVisible(true);
			}
			return dialog;
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			return null;
		}
	}

	private void show(PzDialog dialog, boolean modal, boolean center) {
		dialog.setModal(modal);
		if (center) {
			dialog.setLocationRelativeTo(this);
		}
		dialog.setParentDialog(this);
		setChildDialog(dialog);
		if (dialog.shouldBeShown()) {
			dialog.restoreSize();
			dialog.setVisible(true);
		}
	}

	/** A new instance through the public constructor whose parameters take the arguments, or null. */
	static Object construct(Class<?> c, Object[] args) throws Exception {
		for (Constructor<?> constructor : c.getConstructors()) {
			Class<?>[] types = constructor.getParameterTypes();
			if (types.length != args.length) {
				continue;
			}
			boolean fits = !(types.length == 1 && types[0] == Boolean.class);
			for (int i = 0; i < types.length && fits; i++) {
				fits = args[i] == null ? !types[i].isPrimitive()
						: types[i].isPrimitive() ? types[i] == boolean.class && args[i] instanceof Boolean
								: types[i].isInstance(args[i]);
			}
			if (fits) {
				return constructor.newInstance(args);
			}
		}
		return null;
	}

	/** The PzDialog that holds the component, or null. */
	public static PzDialog getDialogOf(Component component) {
		Window window = component instanceof Window ? (Window) component : javax.swing.SwingUtilities.getWindowAncestor(component);
		return window instanceof PzDialog ? (PzDialog) window : null;
	}
}
