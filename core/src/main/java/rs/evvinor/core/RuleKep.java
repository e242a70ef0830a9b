package rs.evvinor.core;

import java.math.BigDecimal;
import java.util.Vector;

import rs.evvinor.db.entity.Radnajedinica;

/**
 * The rules of the KEP book (the turnover book of a shop that sells and serves on invoice): as
 * KEPU, and besides its invoices for services and from the service shop go to razduženje (their
 * bases without tax) and customers' payments to uplata.
 */
public class RuleKep extends RuleKepu {

	public RuleKep(Radnajedinica rj, int opcija) {
		super(rj, opcija);
	}

	@Override
	public Vector<String> getRazduzenjeValuedDocuments() {
		Vector<String> v = super.getRazduzenjeValuedDocuments();
		v.add(t.FAKTURA_USLUGA);
		v.add(t.FAKTURA_SERVISA);
		return v;
	}

	@Override
	public Vector<String> getUplataValuedDocuments() {
		Vector<String> v = super.getUplataValuedDocuments();
		v.add(t.UPLATA_KUPCA);
		v.add(t.GOTOVINSKA_UPLATA_KUPCA);
		return v;
	}

	@Override
	public BigDecimal getRazduzenje(KepuElementiDokumenta e) {
		if (!e.isStorno() && (t.FAKTURA_USLUGA.equals(e.getTipDokumenta()) || t.FAKTURA_SERVISA.equals(e.getTipDokumenta()))) {
			return e.getOsnovicaRoba().add(e.getOsnovicaUsluge());
		}
		return super.getRazduzenje(e);
	}
}
