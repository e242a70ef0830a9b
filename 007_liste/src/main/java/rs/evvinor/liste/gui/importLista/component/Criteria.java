/*
 * Holds one import criterion: a target field name, its display text, a value type, and optional
 * choices and foreign-key classes. getPzField turns the type code into a matching input field.
 * setId fills the "<id>" placeholder in the name and in the choice values. clone makes a copy
 * whose choices can be filled in this way without touching the original.
 */
package rs.evvinor.liste.gui.importLista.component;

import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzBooleanField;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzIntegerField;
import rs.evvinor.swing.fields.PzTextField;

public class Criteria {
	
	private String fieldName;
	private String fieldText;
	private int type;
	/**
	 * Stays null when the first constructor is used.
	 */
	private PzChoice[] choices;
	private Class<PzDialog> dialogClass;
	private Class<PzEntity> entityClass;
	
	public Criteria(String fieldName, String fieldText, int type){
		this.fieldName = fieldName;
		this.fieldText = fieldText;
		this.type = type;
		dialogClass = null;
		entityClass = null;
	}
	public Criteria(String fieldName, String fieldText, int type, PzChoice[] choices){
		this.fieldName = fieldName;
		this.fieldText = fieldText;
		this.type = type;
		this.choices = choices;
		dialogClass = null;
		entityClass = null;
	}
	public Criteria(String fieldName, String fieldText, int type, Class<PzEntity> entityClass, Class<PzDialog> dialogClass, PzChoice[] choices){
		this.fieldName = fieldName;
		this.fieldText = fieldText;
		this.type = type;
		this.entityClass = entityClass;
		this.dialogClass = dialogClass;
		this.choices = choices;
	}
	/**
	 * Builds a new field on each call, with the type code picking one of the five field classes in
	 * Type. When both the entity and the dialog classes are set, the field is also set up through
	 * setFKField with those classes.
	 */
	public PzField getPzField(){
		PzField field = null;
		switch(type){
		case Type.BOOLEAN:
			field = new PzBooleanField();
			break;
		case Type.DATE:
			field = new PzDateField();
			break;
		case Type.DOUBLE:
			field = new PzDoubleField();
			break;
		case Type.INTEGER:
			field = new PzIntegerField();
			break;
		case Type.STRING:
			field = new PzTextField();
			break;
		}
		if(this.dialogClass!=null && this.entityClass!=null){
			field.setFKField(entityClass, dialogClass, true, null);
		}
		return field;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fName) {
		this.fieldName = fName;
	}

	public void setFieldText(String text){
		this.fieldText = text;
	}
	public String getFieldText(){
		return this.fieldText;
	}
	
	public static class Type{
		public static final int DOUBLE = 0;
		public static final int STRING = 1;
		public static final int DATE = 2;
		public static final int INTEGER = 3;
		public static final int BOOLEAN = 4;
	}

	public String toString() {
		return this.fieldText;
	}
	/**
	 * Replaces every "<id>" in the field name and in each choice value, changing this object and
	 * its choices in place. For example, "x_<id>" with id "7" becomes "x_7", and a second call
	 * finds no placeholder left.
	 */
	public void setId(String id){
		fieldName = fieldName.replace("<id>", id);
		if(choices!=null){
			for(PzChoice ch : choices){
				String val = ch.getValue().toString().replace("<id>", id);
				ch.setValue(val);
			}
		}
	}
	/**
	 * Builds a new PzChoice for each choice, so setId on the copy leaves this object's choices as
	 * they were, while the entity and dialog classes are shared. Each choice value is cast to
	 * String.
	 */
	public Criteria clone(){
		PzChoice[] temp = null;
		if(choices!=null){
			temp = new PzChoice[choices.length];
			for(int i=0; i<choices.length; i++){
				temp[i] = new PzChoice(choices[i].getText(), (String)choices[i].getValue());
			}
		}
		return new Criteria(getFieldName(), getFieldText(), type, entityClass, dialogClass, temp);
	}
}
