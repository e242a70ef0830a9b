package rs.evvinor.db;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A row of a table, mapped by JPA; the tables and lists of the program hold these. A row shows
 * its values under its column names: by default those of its own fields, in their order.
 */
public interface PzEntity extends Serializable {

	default Object[] getValues() {
		List<Object> values = new ArrayList<Object>();
		for (Field field : shownFields()) {
			try {
				values.add(field.get(this));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return values.toArray();
	}

	default String[] getColumnNames() {
		List<String> names = new ArrayList<String>();
		for (Field field : shownFields()) {
			names.add(field.getName());
		}
		return names.toArray(new String[0]);
	}

	private List<Field> shownFields() {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
					&& !Collection.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
