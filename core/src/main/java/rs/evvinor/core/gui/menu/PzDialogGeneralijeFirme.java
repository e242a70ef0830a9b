/*
 * The form is built from the Firma bean's properties when the dialog is made: each String property
 * that has a setter gets a labelled text field, kept by property name in insertion order. The
 * dialog edits the first Firma row the manager returns, or a new, unstored Firma when the table is
 * empty. Saving writes each field's text back under the same property name, stores the firm
 * through PzEntityManager.update and closes the dialog. A failure goes to the exception handler
 * and leaves the dialog open with the user's input.
 */
package rs.evvinor.core.gui.menu;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * The firm's general data (the Firma row): each text field of the firm, saved with "Snimi".
 */
public class PzDialogGeneralijeFirme extends PzDialog {

	private static final long serialVersionUID = 1L;
	private final Map<String, JTextField> fields = new LinkedHashMap<String, JTextField>();
	private Firma firma;

	public PzDialogGeneralijeFirme(JFrame frame) {
		super(frame);
		initGUI();
	}

	protected void initGUI() {
		setTitle("Generalije firme");
		List<PzEntity> firme = PzEntityManager.selectAll(Firma.class);
		// Only the first row is edited; any further Firma rows are not shown.
		firma = firme.isEmpty() ? new Firma() : (Firma) firme.get(0);
		JPanel form = new JPanel(new GridLayout(0, 2, 5, 3));
		for (PropertyDescriptor property : PropertyUtils.getPropertyDescriptors(Firma.class)) {
			// Properties of other types, and those without a setter, get no field, so save never
			// writes them.
			if (property.getPropertyType() == String.class && property.getWriteMethod() != null) {
				JTextField field = new JTextField(30);
				try {
					Object value = PropertyUtils.getProperty(firma, property.getName());
					// A null value shows as an empty field, and saving writes that empty text back
					// as "".
					field.setText(value == null ? "" : value.toString());
				} catch (Exception e) {
					PzMysqlExceptionHandler.handle(this, e);
				}
				fields.put(property.getName(), field);
				form.add(new JLabel(property.getName()));
				form.add(field);
			}
		}
		JButton btnSnimi = new JButton("Snimi");
		btnSnimi.addActionListener(e -> save());
		JButton btnOdustani = new JButton("Odustani");
		btnOdustani.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnSnimi);
		buttons.add(btnOdustani);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(form), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	private void save() {
		try {
			for (Map.Entry<String, JTextField> field : fields.entrySet()) {
				PropertyUtils.setProperty(firma, field.getKey(), field.getValue().getText());
			}
			// The firm returned by update replaces the one being edited.
			firma = PzEntityManager.update(firma);
			dispose();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
}
