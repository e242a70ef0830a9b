/*
 * A panel that pairs a combo box of field names with a short column entry, mapping one field to a
 * spreadsheet column. Input verifiers do the work. Picking a field asks PlanImporta whether that
 * combo index is already taken. Leaving the text box turns column letters or a one-based number
 * into the zero-based index kept in value. Index 0 of the combo means no field.
 */
package rs.evvinor.liste.gui.importLista.component;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.poi.ss.util.CellRangeAddress;

import rs.evvinor.liste.gui.importLista.PlanImporta;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;

public class CriteriaComponent extends PzPanel{
	private static final long serialVersionUID = 1031006653818452161L;
	
	private JComboBox cbField;
	private PzTextField tfValue;
	/**
	 * Zero-based column index, or -1 while no column is set; with a field chosen, -1 makes the
	 * component invalid.
	 */
	private int value = -1;
	
	/**
	 * Standalone preview showing the empty panel in its own frame.
	 */
	public static void main(String[] args){
		JFrame frame = new JFrame();
		frame.getContentPane().add(new CriteriaComponent());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	public CriteriaComponent(){
		super();
		initGUI();
	}
	/**
	 * Replaces the combo items with the given names; a null or empty array returns early and keeps
	 * the current items.
	 */
	public void setCriterias(String[] criterias){
		if(criterias==null || criterias.length==0)
			return;
		clear();
		for(String s : criterias){
			cbField.addItem(s);
		}
	}
	private void initGUI(){
		try{
			{
				// Absolute positioning: each child gets fixed bounds inside the 300 by 40
				// preferred size.
				setLayout(null);
				this.setPreferredSize(new java.awt.Dimension(300, 40));
				this.setOpaque(false);
				//Elements ComboBox
				{
					cbField = new JComboBox();
					this.add(cbField);
					cbField.setFont(new java.awt.Font("SansSerif",java.awt.Font.PLAIN,14));
					cbField.setBounds(25, 7, 155, 26);
					cbField.setInputVerifier(new InputVerifier() {
						public boolean verify(JComponent input) {
							if(cbField.getSelectedIndex()!=0){
								// A true answer means this index is already used; returning false
								// keeps focus in the combo until another field is picked.
								if(PlanImporta.checkComboBox(cbField.getSelectedIndex())){
									JOptionPane.showMessageDialog(CriteriaComponent.this, "Polje "+(cbField.getSelectedItem().toString())+" je već izabrano! Izaberite neko drugo polje.", "Informacija", JOptionPane.INFORMATION_MESSAGE);
									return false;
								}
							}else{
								// Choosing index 0 also clears the column, so an unused row counts
								// as valid.
								tfValue.setText("");
								value = -1;
							}
							return true;
						}
					});
				}
				
				
				//Elements TextField
				{
					tfValue = new PzTextField();
					tfValue.setBounds(186, 7, 80, 26);
					tfValue.setToUpperCase(true);
					// Two characters allow columns A to ZZ, or numbers up to 99.
					tfValue.setMaxLength(2);
					this.add(tfValue);
					tfValue.setInputVerifier(new InputVerifier() {
						public boolean verify(JComponent input) {
							if(cbField.getSelectedIndex() != 0 && !tfValue.getVal().equals("")){
								// getInteger gives -1 for text that is not a number, which is then
								// read as letters: "B" becomes "B1" and gives column 1. Entering
								// "0" gives value -1, so the row stays invalid.
								if(getInteger(tfValue.getVal()) == -1){
									// column letters are turned into a zero-based column index
									value = CellRangeAddress.valueOf(tfValue.getVal()+"1").getFirstColumn();
								}else{
									// A one-based number is turned into a zero-based column index:
									// "3" gives 2.
									value = getInteger(tfValue.getVal()) - 1;
								}
							}
							return true;
						}
					});
				}
			}
		}catch(Exception e){
			PzMysqlExceptionHandler.handle(e);
		}
	}
	/**
	 * Valid when no field is chosen, or when a field is chosen and a column index has been set.
	 */
	public boolean isValidComponent(){
		if(this.cbField.getSelectedIndex()!=0){
			if(value==-1)
				return false;
			else
				return true;
		}else
			return true;
	}
	public String getText(){
		return (String)this.cbField.getSelectedItem();
	}
	public int getChoice(){
		return this.cbField.getSelectedIndex();
	}
	public int getFieldValue(){
		return value;
	}
	public void clear(){
		cbField.removeAllItems();
	}
	/**
	 * Parses an integer and returns -1 for anything that fails to parse.
	 */
	public int getInteger(String txt){
		int broj;
		try{
			broj = Integer.parseInt(txt);
		}catch(Exception e){
			broj = -1;
		}
		return broj;
	}
}
