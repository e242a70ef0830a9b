package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzTaksaDokument;

/**
 * A tax row of the common document row, table dtaksa (the tax books read it).
 */
@Entity
@Table(name = "dtaksa")
public class Dtaksa implements PzTaksaDokument {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private DtaksaPK id;

	@ManyToOne
	@JoinColumn(name = "ozntargr", referencedColumnName = "ozntargr", insertable = false, updatable = false)
	private Tarifnagrupa tarifnagrupa;

	@Column(name = "osnovica")
	private BigDecimal osnovica;

	@Column(name = "iznos")
	private BigDecimal iznos;

	@Column(name = "vrsta")
	private String vrsta;

	// the document's row is stored with its document, not through its tax rows
	@OneToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Dokument dokument;

	@Column(name = "porezkoduvoza")
	private Short porezKodUvoza;

	@Column(name = "str1")
	private String str1;

	@Column(name = "str2")
	private String str2;

	public Dtaksa() {
	}

	public DtaksaPK getId() {
		return id;
	}

	public void setId(DtaksaPK id) {
		this.id = id;
	}

	public void setId(int idDok, String oznTarGr, String tip) {
		this.id = new DtaksaPK(idDok, oznTarGr, tip);
	}

	public Tarifnagrupa getTarifnagrupa() {
		return tarifnagrupa;
	}

	public void setTarifnagrupa(Tarifnagrupa tarifnagrupa) {
		this.tarifnagrupa = tarifnagrupa;
	}

	public BigDecimal getOsnovica() {
		return osnovica;
	}

	public void setOsnovica(BigDecimal osnovica) {
		this.osnovica = osnovica;
	}

	public BigDecimal getIznos() {
		return iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	public String getVrsta() {
		return vrsta;
	}

	public void setVrsta(String vrsta) {
		this.vrsta = vrsta;
	}

	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}

	public Short getPorezKodUvoza() {
		return porezKodUvoza;
	}

	public void setPorezKodUvoza(Short porezKodUvoza) {
		this.porezKodUvoza = porezKodUvoza;
	}

	public String getStr1() {
		return str1;
	}

	public void setStr1(String str1) {
		this.str1 = str1;
	}

	public String getStr2() {
		return str2;
	}

	public void setStr2(String str2) {
		this.str2 = str2;
	}


	/**
	 * The document's copy of a tax row of one of its own tables (nivelacija, popis...); a row
	 * without a type is the tax as the document states it (TIP_ULAZ).
	 */
	public Dtaksa(PzTaksaDokument taksa, Dokument dokument) {
		this.id = new DtaksaPK(dokument.getIdDok(), taksa.getTarifnagrupa() == null ? null : taksa.getTarifnagrupa().getOznTarGr(),
				taksa.getTip() == null ? PzTaksaDokument.TIP_ULAZ : taksa.getTip());
		this.dokument = dokument;
		this.tarifnagrupa = taksa.getTarifnagrupa();
		this.osnovica = taksa.getOsnovica();
		this.iznos = taksa.getIznos();
	}

	public String getTip() {
		return id == null ? null : id.getTip();
	}

	public void setTip(String tip) {
		if (id == null) {
			id = new DtaksaPK();
		}
		id.setTip(tip);
	}

	/** Sets the key from the tax group, the document and the type. */
	public void setId(String oznTarGr, int idDok, String tip) {
		if (id == null) {
			id = new DtaksaPK();
		}
		id.setOznTarGr(oznTarGr);
		id.setIdDok(idDok);
		setTip(tip);
	}
}
