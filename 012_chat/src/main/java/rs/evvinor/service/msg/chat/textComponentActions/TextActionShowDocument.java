/*
 * Parses target as a document id, loads that Dokument and opens a report for it. A non-numeric id
 * or a report failure shows an error message.
 */
package rs.evvinor.service.msg.chat.textComponentActions;

import javax.swing.JOptionPane;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.reports.PzReportManager;

public class TextActionShowDocument implements TextActionInterface {
	
	
	private String type="DOKUMENT";
	
	@Override
	public void run(String target, String task,String args) {
		try {
			Integer iddok=Integer.parseInt(target);
			PzDokument d=null;
			try {
				d=PzEntityManager.find(Dokument.class, iddok);
			}catch(Exception e){
				e.printStackTrace();	
			}
			PzReportManager.createAndShowReport(null,d);
		}catch(Exception e){
			JOptionPane.showMessageDialog(null,"Dokument se ne može prikazati!","Greška",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public String getType() {
		return type;
	}

}
