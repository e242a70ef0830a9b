package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A posting of simple bookkeeping outside the analytics (a cost, income or transfer typed in by
 * hand), booked from a bank statement like the other payments, in table opstidokument: iznos is
 * uplata - isplata; podTip says whether it goes into book PK1.
 */
@Entity
@DiscriminatorValue("VAN_ANALITIKE")
public class Vananalitike extends Uplata {

	private static final long serialVersionUID = 1L;

	@Column(name = "isplata")
	private Double isplata;

	public Vananalitike() {
	}

	public void setUplata(Double uplata) {
		setUplata(uplata == null ? null : BigDecimal.valueOf(uplata));
	}

	public Double getIsplata() {
		return isplata;
	}

	public void setIsplata(Double isplata) {
		this.isplata = isplata;
	}
}
