package rs.evvinor.swing.fields;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;

import javax.persistence.Embeddable;
import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzEntityChecker;

/**
 * The text field that the program's fields build on. Enter moves to the next field. When its
 * input is verified (setVerifyInput, setFKField, setPKField, a custom verifier), leaving the
 * field checks the value, shows the result on the field's indicator and keeps the focus while
 * the value is invalid. A foreign-key field looks its text up as the key of an entity (or asks
 * its entity checker), opens its code-list dialog when the entity is missing, and hands the
 * entity it finds to its window's (a PzDialog's) setEntity(entity, field). A primary-key field refuses a key
 * that is already taken.
 */
public abstract class PzFieldImpl extends JFormattedTextField implements PzField {

	/** The text that last passed isValueValid. */
	private String verifiedText;

	private static final long serialVersionUID = 1L;
	private static final String ENTER = "pzEnter";

	private PzFieldIndikator indikator;
	private boolean verifyInput;
	private InputVerifier customInputVerifier;
	/** Set while the custom check runs: a custom check that asks isValueValid gets the field's own checks. */
	private boolean inCustomCheck;
	private PzEntityChecker entityChecker;
	private Class<? extends PzEntity> fkClass;
	private Class<?> dialogClass;
	private boolean showDialog;
	private String msgNotFound;
	private Class<? extends PzEntity> pkClass;
	private String msgEntityExists;
	private String msgEmptyField;
	private Object paramToPass;
	/** The entity that entityExists found last. */
	protected PzEntity entity;
	private int maxLength;
	private boolean toUpperCase;

	public PzFieldImpl() {
		setDocument(new FieldDocument());
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER);
		getActionMap().put(ENTER, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				transferFocus();
			}
		});
	}

	/** The value shown in the field. */
	public abstract Object getVal();

	public abstract void setVal(Object value);

	public boolean isEmpty() {
		return getText().trim().length() == 0;
	}

	/** Enter no longer moves to the next field. */
	public void removeEnterBehaviour() {
		getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
	}

	public void setStateIndikator(PzFieldIndikator indikator) {
		this.indikator = indikator;
	}

	public PzFieldIndikator getStateIndikator() {
		return indikator;
	}

	public void setState(int state) {
		if (indikator != null) {
			indikator.setState(state);
		}
	}

	/** Whether leaving the field checks its value. */
	public void setVerifyInput(boolean verifyInput) {
		this.verifyInput = verifyInput;
		installVerifier();
	}

	/** A check of its own, made after the field's own checks have passed. */
	public void setCustomInputVerifier(InputVerifier verifier) {
		this.customInputVerifier = verifier;
		installVerifier();
	}

	public void setEntityChecker(PzEntityChecker entityChecker) {
		this.entityChecker = entityChecker;
	}

	public void setFKField(Class<? extends PzEntity> entityClass, Class<?> dialogClass, boolean showDialog,
			String msgNotFound) {
		this.fkClass = entityClass;
		this.dialogClass = dialogClass;
		this.showDialog = showDialog;
		this.msgNotFound = msgNotFound;
		installVerifier();
	}

	/** The value is a new key of entityClass; msgEntityExists is shown when it is taken. */
	public void setPKField(Class<? extends PzEntity> entityClass, String msgEntityExists) {
		this.pkClass = entityClass;
		if (msgEntityExists != null) {
			this.msgEntityExists = msgEntityExists;
		}
		installVerifier();
	}

	public void setMsgEntityExists(String msgEntityExists) {
		this.msgEntityExists = msgEntityExists;
	}

	public void setMsgEmptyField(String msgEmptyField) {
		this.msgEmptyField = msgEmptyField;
	}

	/** Handed to the code-list dialog that the field opens (e.g. the unit whose stock it shows). */
	public void setParamToPass(Object paramToPass) {
		this.paramToPass = paramToPass;
	}

	public Object getParamToPass() {
		return paramToPass;
	}

	/** The entity that a foreign-key field found last. */
	public PzEntity getEntity() {
		return entity;
	}

	/**
	 * Whether the text names an entity of the field's key class (its entity checker's, when it
	 * has one), which it keeps in entity: a foreign-key field needs one, a primary-key field
	 * refuses one. Subclasses look up what they need here.
	 */
	public boolean entityExists() {
		Class<? extends PzEntity> entityClass = fkClass != null ? fkClass : pkClass;
		entity = entityClass == null ? null : findEntity(entityClass);
		return entity != null;
	}

	/** At most this many characters (0: any). */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setToUpperCase(boolean toUpperCase) {
		this.toUpperCase = toUpperCase;
	}

	/**
	 * Checks the value as leaving the field does, and shows the result on the indicator. A value
	 * that passed and has not changed since passes again (when the form is validated) without its
	 * checks running anew (they may fill other fields, which the user has changed after).
	 */
	public boolean isValueValid() {
		if (verifiedText != null && verifiedText.equals(getText())) {
			return true;
		}
		boolean valid = check();
		verifiedText = valid ? getText() : null;
		setState(valid ? PzFieldIndikator.STATE_VALID : PzFieldIndikator.STATE_INVALID);
		return valid;
	}

	/** The part of typed or pasted text that the field takes; the subclasses narrow it. */
	protected String filterInput(int offset, String text) {
		return text;
	}

	/** Whether the text is a value of the field's kind; the subclasses narrow it. */
	protected boolean isFormatValid() {
		return true;
	}

	/** A verifier set from outside is the field's custom check, made after its own checks. */
	@Override
	public void setInputVerifier(InputVerifier verifier) {
		setCustomInputVerifier(verifier);
	}

	private void installVerifier() {
		super.setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				return true;
			}

			@Override
			public boolean shouldYieldFocus(JComponent input) {
				if (!isEnabled() || !isEditable()) {
					return true;
				}
				// leaving the field checks it anew: its checks may compute from fields changed since
				verifiedText = null;
				return isValueValid();
			}
		});
	}

	private boolean check() {
		if (isEmpty()) {
			if (fkClass != null && showDialog && dialogClass != null) {
				return chooseEntity();
			}
			if (fkClass != null || pkClass != null || verifyInput) {
				if (msgEmptyField != null) {
					showMessage(msgEmptyField);
				}
				return false;
			}
			return customCheck();
		}
		if (!isFormatValid()) {
			return false;
		}
		if (fkClass != null) {
			if (!entityExists()) {
				if (showDialog && dialogClass != null) {
					if (!chooseEntity()) {
						return false;
					}
				} else {
					showMessage(msgNotFound != null ? msgNotFound : "Uneta vrednost nije nađena!");
					return false;
				}
			} else {
				passEntity(entity);
			}
		}
		if (pkClass != null && entityExists()) {
			showMessage(msgEntityExists != null ? msgEntityExists : "Uneta šifra već postoji!");
			return false;
		}
		return customCheck();
	}

	private boolean customCheck() {
		if (customInputVerifier == null || inCustomCheck) {
			return true;
		}
		inCustomCheck = true;
		try {
			return customInputVerifier.verify(this);
		} finally {
			inCustomCheck = false;
		}
	}

	private PzEntity findEntity(Class<? extends PzEntity> entityClass) {
		if (entityChecker != null) {
			return entityChecker.getEntity();
		}
		EntityManager em = PzEntityManager.getEm();
		try {
			Class<?> idType = em.getMetamodel().entity(entityClass).getIdType().getJavaType();
			return em.find(entityClass, toKey(getText().trim(), idType));
		} catch (IllegalArgumentException e) {
			// text that is no key of this type (NumberFormatException too), or a composite key
			// without a checker
			return null;
		} finally {
			em.close();
		}
	}

	private static Object toKey(String text, Class<?> type) {
		if (type == Integer.class || type == int.class) {
			return Integer.valueOf(text);
		}
		if (type == Long.class || type == long.class) {
			return Long.valueOf(text);
		}
		if (type == Short.class || type == short.class) {
			return Short.valueOf(text);
		}
		if (type == BigDecimal.class) {
			return new BigDecimal(text);
		}
		return text;
	}

	/**
	 * Opens the code-list dialog (built with the field's window as its owner) through the window's
	 * launchSifarnik, and takes the entity chosen in it.
	 */
	private boolean chooseEntity() {
		Window window = SwingUtilities.getWindowAncestor(this);
		try {
			PzDialog dialog = null;
			for (Constructor<?> c : dialogClass.getConstructors()) {
				Class<?>[] types = c.getParameterTypes();
				if (types.length == 1 && window != null && types[0].isInstance(window)) {
					dialog = (PzDialog) c.newInstance(window);
					break;
				}
			}
			if (dialog == null) {
				dialog = (PzDialog) dialogClass.getConstructor().newInstance();
			}
			if (paramToPass != null) {
				for (Method m : dialog.getClass().getMethods()) {
					if (m.getName().equals("setParamToPass") && m.getParameterTypes().length == 1) {
						m.invoke(dialog, paramToPass);
					}
				}
			}
			PzEntity chosen;
			if (window instanceof PzDialog) {
				chosen = ((PzDialog) window).launchSifarnik(dialog, this);
			} else {
				PzTable.selectedEntity = null;
				dialog.setModal(true);
				dialog.setCloseOnEnter(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				chosen = PzTable.selectedEntity;
				PzTable.selectedEntity = null;
			}
			if (chosen == null) {
				return false;
			}
			if (fkClass.isInstance(chosen)) {
				EntityManager em = PzEntityManager.getEm();
				Object id;
				try {
					id = em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(chosen);
				} finally {
					em.close();
				}
				if (id != null && !id.getClass().isAnnotationPresent(Embeddable.class)) {
					setText(id.toString());
				}
			}
			entity = chosen;
			passEntity(chosen);
			return true;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot open " + dialogClass.getName(), e);
		}
	}

	/** Hands the entity to the window's setEntity(entity, field). */
	private void passEntity(PzEntity found) {
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window instanceof PzDialog) {
			((PzDialog) window).setEntity(found, this);
		}
	}

	private void showMessage(String message) {
		JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), message, "Greška",
				JOptionPane.ERROR_MESSAGE);
	}

	/** Applies the maximum length and the upper case. */
	private class FieldDocument extends PlainDocument {

		private static final long serialVersionUID = 1L;

		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null) {
				return;
			}
			str = filterInput(offs, str);
			if (toUpperCase) {
				str = str.toUpperCase();
			}
			if (maxLength > 0 && getLength() + str.length() > maxLength) {
				str = str.substring(0, Math.max(0, maxLength - getLength()));
			}
			super.insertString(offs, str, a);
		}
	}
}
