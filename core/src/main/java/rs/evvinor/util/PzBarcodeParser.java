package rs.evvinor.util;

import rs.evvinor.db.commons.PzParameter;

/**
 * Reads scale (weight) bar codes: a prefix, the article's code and the quantity, at the places
 * the parameters BARKOD_PREFIKS, BARKOD_SIFRA_POCETAK/DUZINA, BARKOD_KOLICINA_POCETAK/DUZINA and
 * BARKOD_KOLICINA_DECIMALE name (by default EAN-13 "2x CCCCC QQQQQ K", quantity in thousandths).
 */
public class PzBarcodeParser {

	public static final int SIFRA = 1;
	public static final int KOLICINA = 2;

	private String prefiks = "2";
	private int duzina = 13;
	private int sifraPocetak = 2;
	private int sifraDuzina = 5;
	private int kolicinaPocetak = 7;
	private int kolicinaDuzina = 5;
	private int kolicinaDecimale = 3;

	public void loadSettingsFromDB() {
		prefiks = PzParameter.getParameterValue("BARKOD_PREFIKS", prefiks);
		duzina = PzParameter.getInteger("BARKOD_DUZINA", duzina);
		sifraPocetak = PzParameter.getInteger("BARKOD_SIFRA_POCETAK", sifraPocetak);
		sifraDuzina = PzParameter.getInteger("BARKOD_SIFRA_DUZINA", sifraDuzina);
		kolicinaPocetak = PzParameter.getInteger("BARKOD_KOLICINA_POCETAK", kolicinaPocetak);
		kolicinaDuzina = PzParameter.getInteger("BARKOD_KOLICINA_DUZINA", kolicinaDuzina);
		kolicinaDecimale = PzParameter.getInteger("BARKOD_KOLICINA_DECIMALE", kolicinaDecimale);
	}

	/** Whether the code is a scale bar code: all digits, of the length and with the prefix. */
	public boolean isTezinskiBarkod(String barkod) {
		return barkod != null && barkod.length() == duzina && barkod.startsWith(prefiks) && barkod.matches("[0-9]+");
	}

	/** The article's code (SIFRA, a String) or the quantity (KOLICINA, a Double) of a scale bar code. */
	public Object getValue(String barkod, int polje) {
		if (polje == SIFRA) {
			return barkod.substring(sifraPocetak, sifraPocetak + sifraDuzina);
		}
		if (polje == KOLICINA) {
			long value = Long.parseLong(barkod.substring(kolicinaPocetak, kolicinaPocetak + kolicinaDuzina));
			return value / Math.pow(10, kolicinaDecimale);
		}
		throw new IllegalArgumentException("Polje " + polje);
	}
}
