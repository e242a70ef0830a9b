/*
 * Unit tests of RuleKepu and RuleKep, built directly with no application or database from
 * hand-filled KepuElementiDokumenta values. The second constructor argument picks the discharge
 * form (one of the two RAZDUZENJE constants, or -1 for neither). The first argument is a unit
 * whose way of keeping goods decides the debit value of a calculation, and null is passed where
 * that does not matter.
 */
package rs.evvinor.analitike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import rs.evvinor.core.KepuElementiDokumenta;
import rs.evvinor.core.RuleKep;
import rs.evvinor.core.RuleKepu;
import rs.evvinor.db.entity.Radnajedinica;

/**
 * The rules the KEP and KEPU books rest on: which amount of a document goes to which column, in
 * the form KEPU_FORMA chooses, and that a cancelled document counts nothing.
 */
public class RuleKepuTest {

	/**
	 * Builds a fiscal report whose total 120, VAT 20 and net-of-VAT-and-discount 105 all differ,
	 * so each form's result shows which amount it picked.
	 */
	private static KepuElementiDokumenta sale(boolean storno) {
		KepuElementiDokumenta e = new KepuElementiDokumenta();
		e.setTipDokumenta("FISKALNI_IZVESTAJ");
		e.setIznosUkupno(new BigDecimal("120"));
		e.setPdv(new BigDecimal("20"));
		e.setiznosBezPdviRabata(new BigDecimal("105"));
		e.setStorno(storno);
		return e;
	}

	@Test
	public void salesDischargeInTheChosenForm() {
		// Without VAT the result is 100, which no field holds: it has to be derived as the total
		// 120 less the VAT 20.
		assertEquals(0, new BigDecimal("100").compareTo(new RuleKepu(null, RuleKepu.RAZDUZENJE_BEZ_PDV).getRazduzenje(sale(false))));
		assertEquals(0, new BigDecimal("105").compareTo(new RuleKepu(null, RuleKepu.RAZDUZENJE_BEZ_PDV_RABAT).getRazduzenje(sale(false))));
		// With -1 neither form applies and the full total of 120 is discharged, while a sale puts
		// nothing on the debit side.
		assertEquals(0, new BigDecimal("120").compareTo(new RuleKepu(null, -1).getRazduzenje(sale(false))));
		assertEquals(0, BigDecimal.ZERO.compareTo(new RuleKepu(null, -1).getZaduzenje(sale(false))));
		// The same sale marked as storno discharges zero.
		assertEquals(0, BigDecimal.ZERO.compareTo(new RuleKepu(null, -1).getRazduzenje(sale(true))));
	}

	@Test
	public void goodsAreTakenInAtSellingOrPurchaseValueAsTheUnitIsKept() {
		KepuElementiDokumenta e = new KepuElementiDokumenta();
		e.setTipDokumenta("KALKULACIJA");
		e.setProdajnaBezPdvIRabata(new BigDecimal("1200"));
		e.setNabavnaVrednost(new BigDecimal("1000"));
		// The same element object is reused: "PRODAJNA" must yield the selling value 1200 and
		// "NABAVNA" the purchase value 1000.
		Radnajedinica rj = new Radnajedinica();
		rj.setNacinVodjenja("PRODAJNA");
		assertEquals(0, new BigDecimal("1200").compareTo(new RuleKepu(rj, -1).getZaduzenje(e)));
		rj.setNacinVodjenja("NABAVNA");
		assertEquals(0, new BigDecimal("1000").compareTo(new RuleKepu(rj, -1).getZaduzenje(e)));
	}

	@Test
	public void onlyTheBooksOwnRowsChangeAndKepAlsoHoldsServices() {
		RuleKepu kepu = new RuleKepu(null, -1);
		assertTrue(kepu.isKepuDocumentChangeable("KEPU_DOKUMENT"));
		assertFalse(kepu.isKepuDocumentChangeable("KALKULACIJA"));
		// Type lists are comma-joined SQL-quoted strings, so membership is checked with the
		// quotes, and "KEPU_DOKUMENT" must be the first entry.
		assertFalse(kepu.getKepuDocumentTypes().contains("'FAKTURA_USLUGA'"));
		assertTrue(new RuleKep(null, -1).getKepuDocumentTypes().contains("'FAKTURA_USLUGA'"));
		assertEquals("KEPU_DOKUMENT", kepu.getKepuDocumentTypes().split(",")[0].replace("'", ""));
	}
}
