/*
 * Shows the session client's plain properties as name labels beside read-only text fields, in a
 * two-column grid inside a scroll pane, with a button that closes the dialog. initGUI reads the
 * client once, while the dialog is built, so a later change to the session parameter does not show
 * until a new dialog is made.
 */
package rs.evvinor.sifarnici.util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.beans.PropertyDescriptor;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.PzDialog;

/**
 * The query of a client's data: each of his own fields, read only. The client is the session's
 * parameter "komitent".
 */
public class UpitUPodatke extends PzDialog {

	private static final long serialVersionUID = 1L;

	public UpitUPodatke(Dialog parent) {
		super(parent);
		initGUI();
	}

	public UpitUPodatke(JFrame parent) {
		super(parent);
		initGUI();
	}

	protected void initGUI() {
		setTitle("Podaci komitenta");
		Object komitent = getSession().getParameter("komitent");
		JPanel form = new JPanel(new GridLayout(0, 2, 5, 3));
		if (komitent != null) {
			// BeanUtils lists the client's properties from its getters and setters, including the
			// class property that getClass gives.
			for (PropertyDescriptor property : PropertyUtils.getPropertyDescriptors(komitent)) {
				Class<?> type = property.getPropertyType();
				// Skips write-only properties, indexed ones with no plain type, the class
				// property, collections and related entities, leaving one row per simple value.
				if (property.getReadMethod() == null || type == null || type == Class.class
						|| Collection.class.isAssignableFrom(type) || PzEntity.class.isAssignableFrom(type)) {
					continue;
				}
				Object value;
				try {
					value = PropertyUtils.getProperty(komitent, property.getName());
				} catch (Exception e) {
					// A getter that throws shows as an empty field rather than stopping the dialog
					// from opening.
					value = null;
				}
				// A null value shows as empty text; any other value shows through its toString.
				JTextField field = new JTextField(value == null ? "" : value.toString(), 30);
				field.setEditable(false);
				form.add(new JLabel(property.getName()));
				form.add(field);
			}
		}
		JButton btnZatvori = new JButton("Zatvori");
		btnZatvori.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnZatvori);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(form), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}
}
