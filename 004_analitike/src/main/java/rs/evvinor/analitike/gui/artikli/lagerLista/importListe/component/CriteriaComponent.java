package rs.evvinor.analitike.gui.artikli.lagerLista.importListe.component;

import java.awt.Dimension;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import org.apache.poi.ss.util.CellRangeAddress;

import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.PlanImporta;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Klasa za pravljenje kriterijuma za poredjenje.
 */
public class CriteriaComponent extends PzPanel{

	private static final long serialVersionUID = 1031006653818452161L;
	
	private JComboBox cbField;
	private PzTextField tfValue;
	private int value = -1;
	
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new CriteriaComponent());
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * Default konstruktor.
	 */
	public CriteriaComponent(){
		initGUI();
	}
	
	/**
	 * Dodaje polja za moguce kriterijume za poredjenje.
	 * @param criterias
	 */
	public void setCriterias(String[] criterias){
		
		if(criterias == null || criterias.length == 0) return;
		
		this.clear();
		for(String criteria : criterias){
			cbField.addItem(criteria);
		}
	}
	
	/**
	 * Postavlja izabrani kriterijum za poredjenje.
	 * @param criteria
	 */
	public void setCriteria(String criteria){
		cbField.setSelectedItem(criteria);
	}
	
	
	private void initGUI(){
		try{		
			this.setLayout(null);
			
			this.setPreferredSize(new Dimension(300, 40));
			this.setOpaque(false);
			
			cbField = new JComboBox();
			this.add(cbField);
			cbField.setFont(new java.awt.Font("SansSerif",java.awt.Font.PLAIN,14));
			cbField.setBounds(25, 7, 155, 26);
			cbField.setInputVerifier(new InputVerifier(){
				public boolean verify(JComponent input){
					
					System.out.println("Index je:" + cbField.getSelectedIndex());
					
					// Ako je index razlicit od nule proveravamo da li je taj element vec izabran.
					if(cbField.getSelectedIndex() != 0){
						if(PlanImporta.checkComboBox(cbField.getSelectedIndex())) {
							JOptionPane.showMessageDialog(CriteriaComponent.this, "Polje "+cbField.getSelectedItem().toString()+" je već izabrano! Izaberite neko drugo polje.", "Informacija", JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
					// Ukoliko je izabrani index nula zanacava da nije izabrano nijedno polje i resetujemo value i tf Value.
					} else {
						tfValue.setText("");
						value = -1;
					}
					return true;
				}
			});
					
			tfValue = new PzTextField();
			tfValue.setBounds(186, 7, 80, 26);
			tfValue.setToUpperCase(true);
			tfValue.setMaxLength(2);
			add(tfValue);
			tfValue.setInputVerifier(new InputVerifier(){
				@Override
				public boolean verify(JComponent inputComponent) {
					//ako je izabran index nula, nema potrebe dalje da se proverava
					if(cbField.getSelectedIndex() == 0)
						return true;
					
					// Slovna oznaka kolone se pretvara u indeks kolone, a broj (pocevsi od 1) se pretvara u indeks kolone.
					if(!tfValue.getVal().equals("")){
						if(getInteger(tfValue.getVal()) == -1){
							value = CellRangeAddress.valueOf(tfValue.getVal() + "1").getFirstColumn();
						} else
							value = getInteger(tfValue.getVal()) - 1;
					}
					return true;
				}		
			});
		} catch (Exception e){
			PzMysqlExceptionHandler.handle(e);
		}
	}
	
	/**
	 * Funkcija koja proverava validnost komponente
	 * @return
	 */
	public boolean isValidComponent(){
		System.out.println("Index je:" + cbField.getSelectedIndex());
		if(cbField.getSelectedIndex() != 0)
			if(value != -1) return true;
			else return false;
		else return true;
	}
	
	@Override
	public void setEnabled(boolean enabled){
		this.cbField.setEnabled(enabled);
	}
	
	/**
	 * Vraca naziv izabranog kriterijuma.
	 * @return
	 */
	public String getText(){
		return (String)cbField.getSelectedItem();
	}
	
	/**
	 * Dodaje novo polje za kriterijum za poredjenje.
	 * @param text
	 */
	public void setText(String text){
		cbField.addItem(text);
	}
	
	/**
	 * Vraca da li je i koji kriterijum za poredjenje odabran.
	 * @return
	 */
	public int getChoice(){
		return cbField.getSelectedIndex();
	}
	
	
	/**
	 * Vraca unijetu vrijednost.
	 * @return
	 */
	public int getFieldValue(){
		return value;
	}
	
	/**
	 * Brisanje svih elemenata 
	 */
	public void clear(){
		cbField.removeAllItems();
	}
	
	public int getInteger(String val){
		
		try{
			return Integer.parseInt(val);
		} catch(Exception e){
			return -1;
		}
	}
}
