/*
 * A read-only table model backed by an XML DOM. Each "akcija" element under the root is a row, and
 * the sfr and naziv attributes are its two columns. Every call queries the document again with
 * `getElementsByTagName`, so rows follow the document's current state and include nested matches
 * at any depth. The extra methods map a row, or an sfr value, to the class named in the element's
 * class attribute.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.util;

import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije.PzDialogAkcija;

public class TableModelAkcije extends AbstractTableModel {

	private static final long serialVersionUID = -71610888560515148L;
	
	private Document dok;
	private String[] columns = new String[]{"Šifra", "Naziv knjičenja"};

	public TableModelAkcije(Document dok) {
		super();
		this.dok = dok;
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}
	
	@Override
	public String getColumnName(int column) {
		return columns[column];
	}

	@Override
	public int getRowCount() {
		return dok.getDocumentElement().getElementsByTagName("akcija").getLength();
	}

	@Override
	public Object getValueAt(int row, int column) {
		Element el = (Element) dok.getDocumentElement().getElementsByTagName("akcija").item(row);
		if (column == 0) {
			return el.getAttribute("sfr");
		} else if (column == 1) {
			return el.getAttribute("naziv");
		}

		// Any column other than 0 or 1 yields null.
		return null;
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public Class<PzDialogAkcija> getActionClass(int row) throws ClassNotFoundException {
		Element el = (Element) dok.getDocumentElement().getElementsByTagName("akcija").item(row);
		// Passing `false` loads the class without running its static initializers. The cast to
		// `PzDialogAkcija` is unchecked, so a wrong type only fails when the class is used.
		return (Class<PzDialogAkcija>) Class.forName(el.getAttribute("class"), false, getClass().getClassLoader());
	}
	
	/**
	 * `parseInt` throws `NumberFormatException` when the sfr attribute is not an integer.
	 */
	public int getSfr(int row) throws ClassNotFoundException {
		Element el = (Element) dok.getDocumentElement().getElementsByTagName("akcija").item(row);
		return Integer.parseInt(el.getAttribute("sfr"));
	}
	
	@SuppressWarnings("unchecked")
	public Class<PzDialogAkcija> getClassBySfr(int sfr) throws ClassNotFoundException {
		NodeList nl = dok.getDocumentElement().getElementsByTagName("akcija");
		String className = null;
		// The loop does not stop at the first match, so with duplicate sfr values the last element
		// wins. For example, with elements whose sfr values are 3, 7 and 7, a lookup of 7 returns
		// the second 7's class. If nothing matches, the method returns null.
		for (int i = 0; i < nl.getLength(); i++) {
			Element el = (Element) nl.item(i);
			if (Integer.parseInt(el.getAttribute("sfr")) == sfr) {
				className = el.getAttribute("class");
			}
		}
		if (className == null) {
			return null;
		}
		return (Class<PzDialogAkcija>) Class.forName(className, false, getClass().getClassLoader());
	}
 
}
