package rs.evvinor.globals;

/**
 * The kinds of analytics an account (Konto.tipAnalitike) is kept by: by unit, by client, free,
 * or by tax.
 */
public class TipAnalitika {

	public static final String ANALITIKA_RJ = "RJ";
	public static final String ANALITIKA_KOMINTENTI = "KOMINTENTI";
	public static final String ANALITIKA_SLOBODNA = "SLOBODNA";
	public static final String ANALITIKA_POREZ = "POREZ";
}
