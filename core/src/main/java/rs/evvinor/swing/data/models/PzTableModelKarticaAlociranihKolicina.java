package rs.evvinor.swing.data.models;

import java.util.List;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;

/**
 * The card of an article's allocated quantities: one row per item of a document not archived
 * yet, with the document's date, number, kind and client, and the item's quantity and price.
 */
public class PzTableModelKarticaAlociranihKolicina extends PzTableModel {

	private static final long serialVersionUID = 1L;

	public PzTableModelKarticaAlociranihKolicina(List<? extends PzArtikalDokument> data) {
		super(data, PzArtikalDokument.class);
		setFilter(new PzEntityFilter() {
			public Object[] getValues(PzEntity entity) {
				PzArtikalDokument stavka = (PzArtikalDokument) entity;
				PzDokument dok = stavka.getDokument();
				return new Object[] { dok.getDatum(), dok.getOznDokumenta(), dok.getTip(),
						dok.getKomitent() == null ? null : dok.getKomitent().getNaziv(), stavka.getKolicina(), stavka.getCena() };
			}

			public String[] getColumnNames() {
				return new String[] { "Datum", "Broj dokumenta", "Tip dokumenta", "Komitent", "Kolicina", "Cena" };
			}
		});
	}
}
