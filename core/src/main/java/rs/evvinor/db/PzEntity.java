package rs.evvinor.db;

import java.io.Serializable;

/**
 * A row of a table, mapped by JPA; the tables and lists of the program hold these.
 */
public interface PzEntity extends Serializable {
}
