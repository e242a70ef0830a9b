/*
 * Unit tests of the posting engine's expression helpers. Every test runs against one sample
 * payment of 1200 with VAT of 200, mark U-7, sub-type UPLATA_VIRMAN and a komitent named Alfa. The
 * tests check arithmetic amounts with operator precedence, the refusal of malformed or non-numeric
 * expressions, an item's condition by its indikator, and a description template filled from the
 * document.
 */
package rs.evvinor.prostoKnjigovodstvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Stavkasheme;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.prostoKnjigovodstvo.engine.DokumentCompilerException;
import rs.evvinor.prostoKnjigovodstvo.engine.internal.CompilerUtility;
import rs.evvinor.prostoKnjigovodstvo.engine.internal.ExpressionParser;

/**
 * The rules a posting scheme's item is applied by: its amount expression, its condition and the
 * posting's description.
 */
public class PostingExpressionTest {

	/**
	 * A fresh payment is built on each call, so no assertion sees a change made by another.
	 */
	private static Uplata uplata() {
		Uplata u = new Uplata();
		u.setIznos(new BigDecimal("1200.00"));
		u.setPdvIznos(new BigDecimal("200.00"));
		u.setOznDokumenta("U-7");
		u.setPodTip("UPLATA_VIRMAN");
		Komitent k = new Komitent();
		k.setNaziv("Alfa");
		u.setKomitent(k);
		return u;
	}

	@Test
	public void amountIsComputedFromTheDocumentsValuesLeftToRightWithPrecedence() throws Exception {
		assertEquals(new BigDecimal("1000.00"), ExpressionParser.parseDoubleExpression("iznos-pdvIznos", uplata()));
		// Spaces are ignored and subtraction goes left to right: 1200 - 200 - 200 = 800.
		assertEquals(new BigDecimal("800.00"), ExpressionParser.parseDoubleExpression("iznos - pdvIznos - 200", uplata()));
		// Division binds first: 1200 - 200/2 = 1200 - 100 = 1100.
		assertEquals(new BigDecimal("1100.00"), ExpressionParser.parseDoubleExpression("iznos-pdvIznos/2", uplata()));
		// The bracket goes first, then left to right: 1000 * 2 = 2000, and 2000 / 4 = 500.
		assertEquals(new BigDecimal("500.00"), ExpressionParser.parseDoubleExpression("(iznos-pdvIznos)*2/4", uplata()));
		// a value the document does not hold counts as zero
		assertEquals(new BigDecimal("1200.00"), ExpressionParser.parseDoubleExpression("iznos+stornoIznos", uplata()));
	}

	@Test
	public void wrongExpressionsAreRefused() {
		// Each fails at evaluation: a trailing operator, an unknown name, an unclosed bracket,
		// division by zero, and a name whose value is text rather than a number.
		for (String izraz : new String[] {"iznos+", "nepostoji*2", "(iznos", "iznos/0", "oznDokumenta"}) {
			try {
				ExpressionParser.parseDoubleExpression(izraz, uplata());
				fail(izraz);
			} catch (DokumentCompilerException e) {
				// refused
			}
		}
		// validate refuses these on syntax alone, without any document.
		for (String izraz : new String[] {"", "iznos;1", "(iznos))("}) {
			try {
				CompilerUtility.validate(izraz);
				fail(izraz);
			} catch (DokumentCompilerException e) {
				// refused
			}
		}
	}

	@Test
	public void itemAppliesByItsIndikatorAndDescribesTheDocument() {
		Stavkasheme s = new Stavkasheme();
		// An item with no indikator applies. So does W, as the assertions show, and so does an
		// indikator equal to the document's sub-type; a different sub-type does not.
		assertTrue(CompilerUtility.condition(s, uplata()));
		s.setIndikator("W");
		assertTrue(CompilerUtility.condition(s, uplata()));
		s.setIndikator("UPLATA_VIRMAN");
		assertTrue(CompilerUtility.condition(s, uplata()));
		s.setIndikator("UPLATA_GOTOVINA");
		assertFalse(CompilerUtility.condition(s, uplata()));
		// Placeholders are filled from the document's properties, nested ones by a dotted path;
		// opis is not set on the sample and becomes empty, which leaves the trailing space.
		assertEquals("Uplata U-7 od Alfa ", CompilerUtility.formatirajOpis("Uplata {oznDokumenta} od {komitent.naziv} {opis}", uplata()));
	}
}
