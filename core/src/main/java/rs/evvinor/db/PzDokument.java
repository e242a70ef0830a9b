package rs.evvinor.db;

/**
 * A document (invoice, receipt, payment...): an entity that has a printed report of its own.
 */
public interface PzDokument extends PzEntity {
}
