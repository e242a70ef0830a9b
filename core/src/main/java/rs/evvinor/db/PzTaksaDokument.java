package rs.evvinor.db;

import java.math.BigDecimal;

import rs.evvinor.db.entity.Tarifnagrupa;

/**
 * A tax row of a document (Taksakalkulacija, Taksafaktura, Taksaopstidokument...): the base and
 * the tax of one tax group. Its type says how it came about: entered from the supplier's invoice
 * (TIP_ULAZ), computed by the program (TIP_IZRACUNATI) or calculated into the sale price
 * (TIP_UKALKULISANI).
 */
public interface PzTaksaDokument extends PzEntity {

	String TIP_ULAZ = "U";
	String TIP_IZRACUNATI = "I";
	String TIP_UKALKULISANI = "UK";

	Tarifnagrupa getTarifnagrupa();

	void setTarifnagrupa(Tarifnagrupa tarifnagrupa);

	/** The key: the tax group, the document and the type. */
	void setId(String oznTarGr, int idDok, String tip);

	/** The kind of the tax group (e.g. PDV). */
	void setVrsta(String vrsta);

	String getTip();

	void setTip(String tip);

	BigDecimal getOsnovica();

	void setOsnovica(BigDecimal osnovica);

	BigDecimal getIznos();

	void setIznos(BigDecimal iznos);
}
