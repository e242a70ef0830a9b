/*
 * Colours an import table row's text by column 4 and by how similar the texts in columns 2 and 9
 * are.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista.importListe;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import rs.evvinor.swing.renderers.PzTableCellRenderer;

public class ImportCellRenderer extends PzTableCellRenderer {

	private static final long serialVersionUID = 3714168948502252742L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component cp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);				
		
		// Column 4 must hold a non-null Double for this cast; zero greys the row and skips the
		// similarity test.
		if((double)table.getValueAt(row, 4) == 0){
			 cp.setForeground(Color.GRAY);	 
			 return cp;
		 }
		
		double similarity = ImportUtil.similarity(table.getValueAt(row, 2).toString(), table.getValueAt(row, 9).toString());
		// Green from 0.7 up, orange from 0.5 up; lower scores keep the colour the superclass set.
		if(similarity >= 0.7){
			 cp.setForeground(new Color(10, 140, 19));
		 } else if(similarity >= 0.5 && similarity < 0.7){
			 cp.setForeground(new Color(247, 135, 7));
		 }
		return cp;
	}

	
}
