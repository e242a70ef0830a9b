/*
 * Totals money values over a calculation's item lines: one method sums purchase value minus
 * planned value, the other sums purchase value alone. Both return zero when the item list is null
 * or empty, and each item amount goes through BDConverter.getIznos before it is added to the
 * running total.
 */
package rs.evvinor.proizvodnja.util;

import java.math.BigDecimal;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;

public class PzProizvodnjaUtil {
	
    public PzProizvodnjaUtil() {
    }

    public static BigDecimal getRazlikaUCeni(Kalkulacija kalkulacija) {
    	BigDecimal ukRazlika = new BigDecimal("0.00");
    	BigDecimal razlUCeni = null;
        if (kalkulacija.getArtikalkalkulacijas() != null && kalkulacija.getArtikalkalkulacijas().size() != 0) {
        	BigDecimal kolicina;
        	BigDecimal nabVrednost;
        	BigDecimal planskaVrednost;
        	for (Artikalkalkulacija artikalKalkulacija : kalkulacija.getArtikalkalkulacijas()) {
        		kolicina = BDConverter.getKolicina(artikalKalkulacija.getKolicina());
        		nabVrednost = artikalKalkulacija.calculateNabVrednost();
        		// ako je za poslednji artikal
        		if (kalkulacija.getArtikalkalkulacijas().indexOf(artikalKalkulacija) == kalkulacija.getArtikalkalkulacijas().size() -1) {
        			BigDecimal razl = kalkulacija.calculateRazlikaTroskova();
        			nabVrednost = nabVrednost.add(razl);
        		}
        		// Planned value is the planned unit price times the quantity, computed as doubles,
        		// or zero when the price is 0; for example, price 12.5 and quantity 4 give 50.
        		planskaVrednost = BDConverter.getIznos(
                       artikalKalkulacija.getArtikal().getCenaPlanska() == 0 ? new BigDecimal(0.0) : new BigDecimal(artikalKalkulacija.getArtikal()
                                .getCenaPlanska() * kolicina.doubleValue()));

        		razlUCeni = BDConverter.getIznos(nabVrednost.subtract(planskaVrednost));
        		ukRazlika = ukRazlika.add(razlUCeni);
        	}
        	
        	return ukRazlika;
            
        } else {
            return ukRazlika;
        }
    }
    
    public static BigDecimal getNabavnaVrednost(Kalkulacija kalkulacija) {
    	BigDecimal res = new BigDecimal(0);
    	if (kalkulacija.getArtikalkalkulacijas() == null || kalkulacija.getArtikalkalkulacijas().size() <= 0) {
    		return res;
    	}
    	BigDecimal nabVrednost;
    	for(Artikalkalkulacija artikalKalkulacija : kalkulacija.getArtikalkalkulacijas()) {
			// Each item adds purchase unit price times quantity; unlike getRazlikaUCeni, no cost
			// difference is added to the last item.
			nabVrednost = BDConverter.getIznos(artikalKalkulacija.calculateNabCena().multiply(BDConverter.getKolicina(artikalKalkulacija.getKolicina())));
			res = res.add(nabVrednost);
		}
    	return res;
    }
}
