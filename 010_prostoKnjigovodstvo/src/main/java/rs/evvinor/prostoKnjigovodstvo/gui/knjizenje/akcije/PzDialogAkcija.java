package rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije;

import java.sql.Date;
import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.manager.UplataManager;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Base of the booking actions of a bank statement (akcije.xml): PzDialogIzradaNaloga gives it the
 * statement's table, the booking code and an EntityManager, shows it modally, and when it was
 * committed books the document(s) it makes (getNewDokument, else getNewDokuments) and runs its
 * UplataManager in the same transaction.
 */
public abstract class PzDialogAkcija extends PzDialog {

	private static final long serialVersionUID = 1L;
	/** The dates of the last booking, offered again by the next action. */
	private static Date datKnjizenjaTemp;
	private static Date datUplateTemp;

	private PzTable tblStavke;
	private Boolean update = Boolean.FALSE;
	private PzDokument dokument;
	private EntityManager em;
	private Integer sfrKnjizenja;
	private boolean commited;

	public PzDialogAkcija() {
		super();
	}

	public PzDialogAkcija(PzDialog parent) {
		super(parent);
	}

	/** The date the booking is made on. */
	public abstract Date getDatKnjizenja();

	/** The document this action books, or null where it books a list (getNewDokuments). */
	public abstract PzDokument getNewDokument() throws Exception;

	public List<PzDokument> getNewDokuments() {
		return null;
	}

	/** What the booking changes besides its documents (e.g. the paid invoice), or null. */
	public UplataManager getUplataManager() {
		return null;
	}

	/** Fills the form from the document being edited; nothing for a new booking. */
	public void initData(EntityManager em) {
	}

	/** A document chosen for the field (see PzComponentFactory); accepted. */
	public boolean setEntity(PzDokument dokument, PzTextField field) {
		return true;
	}

	/** The form is accepted: the caller books it once the dialog closes. */
	public void commit() {
		commited = true;
		dispose();
	}

	public boolean isCommited() {
		return commited;
	}

	public PzTable getTblStavke() {
		return tblStavke;
	}

	public void setTblStavke(PzTable tblStavke) {
		this.tblStavke = tblStavke;
	}

	public boolean isUpdate() {
		return Boolean.TRUE.equals(update);
	}

	public void setUpdate(Boolean update) {
		this.update = update;
	}

	public PzDokument getDokument() {
		return dokument;
	}

	public void setDokument(PzDokument dokument) {
		this.dokument = dokument;
	}

	public EntityManager getEm() {
		return em;
	}

	public void setEm(EntityManager em) {
		this.em = em;
	}

	public Integer getSfrKnjizenja() {
		return sfrKnjizenja;
	}

	public void setSfrKnjizenja(int sfrKnjizenja) {
		this.sfrKnjizenja = sfrKnjizenja;
	}

	public Date getDatKnjizenjaTemp() {
		return datKnjizenjaTemp;
	}

	public void setDatKnjizenjaTemp(Date datKnjizenja) {
		datKnjizenjaTemp = datKnjizenja;
	}

	public Date getDatUplateTemp() {
		return datUplateTemp;
	}

	public void setDatUplateTemp(Date datUplate) {
		datUplateTemp = datUplate;
	}
}
