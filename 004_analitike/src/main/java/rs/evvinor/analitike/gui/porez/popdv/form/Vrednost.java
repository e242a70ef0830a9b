/*
 * Holds one whole-number amount of a form cell together with the Swing text field that shows and
 * edits it. The amount lives in a LongProperty, which notifies listeners on the Swing event
 * thread. Each key release in the field writes the typed text back into that property. addAndBind
 * turns a value into a running sum of other values and recomputes the sum whenever one of them
 * changes.
 */
package rs.evvinor.analitike.gui.porez.popdv.form;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;

import rs.evvinor.swing.util.RegexFormatter;

public class Vrednost {

	private String id;
	/**
	 * setIznos writes this property and the field text together.
	 */
	private LongProperty iznos;
	private IntegerField polje;
	/**
	 * Values this one sums; duplicates are allowed, and a value bound twice counts twice.
	 */
	private List<Vrednost> vezaneVrednosti = new ArrayList<Vrednost>();

	public Vrednost(String id, BigDecimal iznos) {
		this.id = id;
		this.polje = new IntegerField(15);
		this.iznos = new LongProperty(polje);
		setIznos(iznos);
	}

	public Vrednost(String id, Vrednost bind) {
		this.id = id;
		this.polje = new IntegerField(15);
		this.iznos = new LongProperty(polje);
		addAndBind(bind);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BigDecimal getIznos() {
		return new BigDecimal(iznos.get().longValue());
	}

	public Long getIznosAsInt() {
		return iznos.get();
	}

	/**
	 * longValue drops any fraction, so 12.7 is stored as 12.
	 */
	public void setIznos(BigDecimal iznos) {
		this.iznos.set(iznos.longValue());
		this.polje.setVal(new Long(iznos.longValue()));
	}

	public IntegerField getPolje() {
		return polje;
	}

	/**
	 * The bound value's amount is added at once. A listener on that value, and on each value it
	 * already sums, then recomputes this value as the sum of its bound list whenever any of them
	 * changes.
	 */
	public void addAndBind(Vrednost v) {
		vezaneVrednosti.add(v);
		setIznos(getIznos().add(v.getIznos()));

		v.iznos.addPropertyChangeListener(getPropChangeListener());
		if (v.vezaneVrednosti.size() > 0) {
			for (Vrednost vezanaVrednost : v.vezaneVrednosti) {
				vezanaVrednost.iznos.addPropertyChangeListener(getPropChangeListener());
			}

		}
	}

	public void addListener(PropertyChangeListener listener) {
		this.iznos.addPropertyChangeListener(listener);
	}

	/**
	 * Each call makes a new listener, which reads the bound list as it stands at the moment the
	 * event runs.
	 */
	private PropertyChangeListener getPropChangeListener() {
		return new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent e) {
				BigDecimal sum = BigDecimal.ZERO;
				for (Vrednost vrednost : vezaneVrednosti) {
					sum = sum.add(vrednost.getIznos());
				}
				setIznos(sum);
			}
		};
	}

	@Override
	public String toString() {
		return "ID: " + this.id + " , " + "IZN: " + this.iznos.get();
	}

	public static class IntegerField extends JFormattedTextField {
		private static final long serialVersionUID = 1L;

		public IntegerField(int length) {
			// Accepts an optional leading minus and up to length digits, such as "-123". With
			// allowsInvalid false, any keystroke that would break the pattern is refused.
			RegexFormatter formatter = new RegexFormatter("-{0,1}\\d{0," + length + "}"); // neku nece mo¹da i
			// regex.negative
			DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter, formatter, formatter);
			formatter.setAllowsInvalid(false);
			formatter.setCommitsOnValidEdit(true);
			setFormatterFactory(factory);
			setHorizontalAlignment(JTextField.RIGHT);
			setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12)); // velika rezolucija lose
			// prikazuje napisano.

		}

		public Long getVal() {
			// Empty text reads as 0.
			return new Long(!this.getText().equals("") ? this.getText() : "0");
		}

		public void setVal(Long value) {
			// A null value leaves the text unchanged.
			if (value == null) {
				return;
			}
			this.setText(value.toString());
		}

	}

	static class LongProperty {

		private Long value = new Long(0);
		List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
		IntegerField field;

		public LongProperty(final IntegerField fld) {
			field = fld;
			// Every key release stores the field text, with empty text or a lone minus as 0, and
			// notifies listeners.
			fld.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent e) {
					String text = fld.getText();
					set(new Long(!text.equals("") && !text.equals("-") ? text : "0"));
				}
			});
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) {
			listeners.add(listener);
		}

		public Long get() {
			return value;
		}

		/**
		 * The new value is stored at once, but listeners run later on the Swing event thread and
		 * receive the old value, the new value and the field as source. They are notified even
		 * when the value is unchanged, and nothing is queued when there are no listeners.
		 */
		public void set(final Long newValue) {
			final Long oldValue = value;
			value = newValue;
			if (listeners.size() > 0) {
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						for (PropertyChangeListener listener : listeners) {
							listener.propertyChange(new PropertyChangeEvent(field, "value", oldValue, newValue));
						}
					}
				});
			}
		}
	}

}
