/*
 * Opens the dialog class named by target. It searches each registered extension's class loader in
 * turn. If no loader yields a PzDialog subtype, it shows an error message.
 */
package rs.evvinor.service.msg.chat.textComponentActions;

import javax.swing.JOptionPane;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtensionManager;
import rs.evvinor.swing.PzDialog;

public class TextActionShowDialog implements TextActionInterface {
	
	
	private String type="DIALOG";
	
	
	@Override
	public void run(String target, String argument,String extra) {
		Integer size=PzExtensionManager.getInstance().getExtensions().size();
		Class<PzDialog>  clss=null;
		for (int i=0;i<size;i++){
			ClassLoader cl=null;
			cl=PzExtensionManager.getInstance().getExtensions().get(i).getClass().getClassLoader();
			try {
				// Passing false loads the class without running its static initializers. A class
				// that is not a PzDialog leaves clss null, so the search moves on to the next
				// extension.
				Class<?> found=Class.forName(target,false,cl);
				if (PzDialog.class.isAssignableFrom(found)) clss=(Class<PzDialog>) found;
			} catch (ClassNotFoundException e) {
				// not in this extension, try the next one
			}
			if (clss!=null) break;
		}
		if (clss==null) JOptionPane.showMessageDialog(null,"Dijalog se ne može prikazati!","Greška",JOptionPane.ERROR_MESSAGE);
		else 
		PzApplication.getApplication().getWorkbench().showDialog(clss,argument);
	}
	
	public String getType() {
		return type;
	}

}
