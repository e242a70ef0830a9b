/*
 * Maps the nzk table: a bookkeeping order header with its items (Stavkanzk), user, unit, date and
 * two stored totals. getDugujeSum and getPotrazujeSum add up the items' debit and credit each time
 * they are called; they never write duguje or potrazuje, so the stored totals change only through
 * their setters.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A bookkeeping order (nalog za knjizenje) with its entries, table nzk.
 */
@Entity
@Table(name = "nzk")
public class Nzk implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator: idNalog must be assigned before the order is persisted.
	 */
	@Id
	@Column(name = "idnalog")
	private Integer idNalog;

	@Column(name = "brsheme")
	private Integer brSheme;

	/** A new order's totals are zero (its dialog shows their difference at once). */
	@Column(name = "duguje")
	private BigDecimal duguje = BigDecimal.ZERO;

	@Column(name = "potrazuje")
	private BigDecimal potrazuje = BigDecimal.ZERO;

	@ManyToOne
	@JoinColumn(name = "pzuser", referencedColumnName = "pzusername")
	private Pzuser pzuser;

	/**
	 * Items own the link through their nzk field, which must point here for them to be saved;
	 * cascade ALL carries persist, merge and removal to them.
	 */
	@OneToMany(mappedBy = "nzk", cascade = CascadeType.ALL)
	private List<Stavkanzk> stavkanzks;

	@Column(name = "arhiviran")
	private Short arhiviran;

	@Column(name = "brojac")
	private Integer brojac;

	@Column(name = "datum")
	private Date datum;

	/**
	 * Unit link over the two columns oznogranak and oznrj together.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "oznrj", referencedColumnName = "oznrj")})
	private Radnajedinica radnajedinica;

	public Nzk() {
	}

	public Integer getIdNalog() {
		return idNalog;
	}

	public void setIdNalog(Integer idNalog) {
		this.idNalog = idNalog;
	}

	public Integer getBrSheme() {
		return brSheme;
	}

	public void setBrSheme(Integer brSheme) {
		this.brSheme = brSheme;
	}

	public BigDecimal getDuguje() {
		return duguje;
	}

	public void setDuguje(BigDecimal duguje) {
		this.duguje = duguje;
	}

	public BigDecimal getPotrazuje() {
		return potrazuje;
	}

	public void setPotrazuje(BigDecimal potrazuje) {
		this.potrazuje = potrazuje;
	}

	public Pzuser getPzuser() {
		return pzuser;
	}

	public void setPzuser(Pzuser pzuser) {
		this.pzuser = pzuser;
	}

	public List<Stavkanzk> getStavkanzks() {
		return stavkanzks;
	}

	public void setStavkanzks(List<Stavkanzk> stavkanzks) {
		this.stavkanzks = stavkanzks;
	}

	public Short getArhiviran() {
		return arhiviran;
	}

	public void setArhiviran(Short arhiviran) {
		this.arhiviran = arhiviran;
	}

	/**
	 * Convenience overload: the int is narrowed by a cast, so only values within the short range
	 * are kept unchanged.
	 */
	public void setArhiviran(int arhiviran) {
		this.arhiviran = (short) arhiviran;
	}

	public Integer getBrojac() {
		return brojac;
	}

	public void setBrojac(Integer brojac) {
		this.brojac = brojac;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public Radnajedinica getRadnajedinica() {
		return radnajedinica;
	}

	public void setRadnajedinica(Radnajedinica radnajedinica) {
		this.radnajedinica = radnajedinica;
	}


	/** Sum of the debit side of the items. */
	public BigDecimal getDugujeSum() {
		// Starts from zero, so an order without items sums to 0, and null item amounts count as
		// zero. Example: 100.00, null and 25.5 sum to 125.50, the result taking the largest scale
		// of the addends.
		BigDecimal s = BigDecimal.ZERO;
		if (stavkanzks != null) {
			for (Stavkanzk st : stavkanzks) {
				s = s.add(st.getDuguje() == null ? BigDecimal.ZERO : st.getDuguje());
			}
		}
		return s;
	}

	/** Sum of the credit side of the items. */
	public BigDecimal getPotrazujeSum() {
		// Same walk as getDugujeSum but over potrazuje, with the same zero start and null
		// handling.
		BigDecimal s = BigDecimal.ZERO;
		if (stavkanzks != null) {
			for (Stavkanzk st : stavkanzks) {
				s = s.add(st.getPotrazuje() == null ? BigDecimal.ZERO : st.getPotrazuje());
			}
		}
		return s;
	}
}
