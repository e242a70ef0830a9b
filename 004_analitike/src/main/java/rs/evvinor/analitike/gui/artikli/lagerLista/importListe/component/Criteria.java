package rs.evvinor.analitike.gui.artikli.lagerLista.importListe.component;

import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzBooleanField;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzIntegerField;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Klasa za cuvanje kriterija orginalne liste za poredjenje.
 */
public class Criteria{
	
	private String fieldName;
	private String fieldText;
	
	private final int type;		  // Tip polja.
	
	private PzChoice[] choices;    // Svi elementi polja.
	private final Class<PzDialog> dialogClass;    // Klasa dijaloga.
	private final Class<PzEntity> entityClass;    // Klasa entiteta u dijalogu.
	
	public static class Type{
		
		public static final int DOUBLE = 0;
		public static final int STRING = 1;
		public static final int DATE = 2;
		public static final int INTEGER = 3;
		public static final int BOOLEAN = 4;
	}

	/**
	 * Konstruktor za prosta polja koja nemaju PzChoice elemente.
	 * 
	 * @param fieldName
	 * @param fieldText
	 * @param type
	 */
	public Criteria(String fieldName, String fieldText , int type){
		this.fieldName = fieldName;
		this.fieldText = fieldText;
		this.type = type;
		this.dialogClass = null;
		this.entityClass = null;
	}
	
	/**
	 * Konstruktor za polja koja imaju PzChoice elemente. 
	 * 
	 * @param fieldName
	 * @param fieldText
	 * @param type
	 * @param choices
	 */
	public Criteria(String fieldName, String fieldText,  int type, PzChoice[] choices){
		this.fieldName = fieldName;
		this.fieldText = fieldText;
		this.type = type;
		this.choices = choices;
		this.dialogClass = null;
		this.entityClass = null;
	}
	
	/**
	 * Konstruktor za polja koja imaju klasu entiteta i klasu dijaloga.
	 * 
	 * @param fieldName
	 * @param fieldText
	 * @param type
	 * @param entityClass
	 * @param dialogClass
	 * @param choices
	 */
	public Criteria(String fieldName, String fieldText, int type, Class<PzEntity> entityClass, Class<PzDialog> dialogClass, PzChoice[] choices){
		this.fieldName = fieldName;
		this.fieldText = fieldText;
		this.type = type;
		this.entityClass = entityClass;
		this.dialogClass = dialogClass;
		this.choices = choices;
	}
	
	/**
	 * Funkcija koja vraca polje koje odgovara tipu prosledjenom u konstruktoru klase,
	 * takodje ukoliko se prosledi klasa dijaloga i entiteta u konstruktoru klase, te klase ce se setovati kao parametar polja.
	 * 
	 * @return
	 */
	public PzField getPzField(){
		PzField field = null;
		
		switch(type){
			case Type.DOUBLE: field = new PzDoubleField();
					break;
			case Type.STRING : field = new PzTextField();
					break;
			case Type.DATE : field = new PzDateField();
					break;
			case Type.INTEGER : field = new PzIntegerField();
					break;
			case Type.BOOLEAN : field = new PzBooleanField();
					break;
		}
		
		
		if(dialogClass != null && entityClass != null)
			field.setFKField(entityClass, dialogClass, true, null);
		
		return field;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public void setFieldText(String fieldText){
		this.fieldText = fieldText;
	}
	
	public String getFieldText(){
		return this.fieldText;
	}
	
	@Override
	public String toString() {
		return this.fieldText;
	}
	
	
	/** Zamjenjuje sve pojave parametra <id> u imenu polja i poljima u <choices> sa prosledjenim id-em.
	 * 
	 * @param id
	 */
	public void setId(String id){
		this.fieldName = this.fieldName.replace("<id>", id);
		
		if(this.choices != null){
			for(PzChoice choice : this.choices){
				String val = choice.getValue().toString().replace("<id>", id);
				choice.setValue(val);
			}
		}
	}

	@Override
	public Criteria clone() {
		
		PzChoice[] choicesClone = null;
		
		if(this.choices != null){
			choicesClone = new PzChoice[this.choices.length];
			for(int i = 0; i < this.choices.length; i++){
				choicesClone[i] = new PzChoice(this.choices[i].getText(), this.choices[i].getValue());
			}
		}
		
		return new Criteria(this.getFieldName(), this.getFieldText(), this.type, this.entityClass, this.dialogClass, choicesClone);
	}
	
	
}
