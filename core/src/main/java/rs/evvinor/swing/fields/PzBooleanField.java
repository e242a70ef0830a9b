package rs.evvinor.swing.fields;

import javax.swing.JCheckBox;

import rs.evvinor.db.PzEntity;

/**
 * A yes/no field (a check box); its value is a Boolean. It names no entity, so a foreign key
 * given to it is ignored.
 */
public class PzBooleanField extends JCheckBox implements PzField {

	private static final long serialVersionUID = 1L;
	private PzFieldIndikator indikator;

	public Boolean getVal() {
		return Boolean.valueOf(isSelected());
	}

	public void setVal(Object value) {
		setSelected(Boolean.TRUE.equals(value) || "true".equals(value) || Integer.valueOf(1).equals(value));
	}

	public void setState(int state) {
		if (indikator != null) {
			indikator.setState(state);
		}
	}

	public void setStateIndikator(PzFieldIndikator indikator) {
		this.indikator = indikator;
	}

	public void setFKField(Class<? extends PzEntity> entityClass, Class<?> dialogClass, boolean showDialog,
			String msgNotFound) {
	}

	public boolean isValueValid() {
		return true;
	}

	public boolean isEmpty() {
		return false;
	}
}
