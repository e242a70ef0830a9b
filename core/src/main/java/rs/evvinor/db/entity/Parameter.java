/*
 * A JPA entity mapping one row of table parameter to a name and a text value, where the name is
 * the primary key, so a lookup by name finds at most one row.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * One setting of the firm, kept by name, table parameter.
 */
@Entity
@Table(name = "parameter")
public class Parameter implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The name is not generated and must be set before the row is persisted, because the
	 * no-argument constructor leaves it null.
	 */
	@Id
	@Column(name = "name")
	private String name;

	@Column(name = "value")
	private String value;

	public Parameter() {
	}

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
