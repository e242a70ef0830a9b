package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;

/**
 * An item of a price change: old and new price of an article, table artikalnivelacija.
 */
@Entity
@Table(name = "artikalnivelacija")
public class Artikalnivelacija implements PzArtikalDokument {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikalnivelacijaPK id;

	@Column(name = "cenanova")
	private Double cenaNova;

	@Column(name = "cenastara")
	private Double cenaStara;

	@Column(name = "jm")
	private String jm;

	@Column(name = "kolicina")
	private Double kolicina;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "vrednost")
	private BigDecimal vrednost;

	@Column(name = "bliziopis")
	private String bliziOpis;

	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Nivelacija nivelacija;

	@Column(name = "cena")
	private Double cena;

	@ManyToOne
	@JoinColumn(name = "sfrproizvod", referencedColumnName = "sfrproizvod", insertable = false, updatable = false)
	private Artikal artikal;

	@OneToMany(mappedBy = "artikalnivelacija", cascade = CascadeType.ALL)
	private List<Antaksa> antaksas;

	public Artikalnivelacija() {
	}

	public ArtikalnivelacijaPK getId() {
		return id;
	}

	public void setId(ArtikalnivelacijaPK id) {
		this.id = id;
	}

	public void setId(int idDok, String sfrProizvod, int rBroj) {
		this.id = new ArtikalnivelacijaPK(idDok, sfrProizvod, rBroj);
	}

	public Double getCenaNova() {
		return cenaNova;
	}

	public void setCenaNova(double cenaNova) {
		this.cenaNova = cenaNova;
	}

	public Double getCenaStara() {
		return cenaStara;
	}

	public void setCenaStara(double cenaStara) {
		this.cenaStara = cenaStara;
	}

	public String getJm() {
		return jm;
	}

	public void setJm(String jm) {
		this.jm = jm;
	}

	public Double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public BigDecimal getVrednost() {
		return vrednost;
	}

	public void setVrednost(BigDecimal vrednost) {
		this.vrednost = vrednost;
	}

	public String getBliziOpis() {
		return bliziOpis;
	}

	public void setBliziOpis(String bliziOpis) {
		this.bliziOpis = bliziOpis;
	}

	public Nivelacija getNivelacija() {
		return nivelacija;
	}

	public void setNivelacija(Nivelacija nivelacija) {
		this.nivelacija = nivelacija;
	}

	public Double getCena() {
		return cena;
	}

	public void setCena(double cena) {
		this.cena = cena;
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}

	public List<Antaksa> getAntaksas() {
		return antaksas;
	}

	public void setAntaksas(List<Antaksa> antaksas) {
		this.antaksas = antaksas;
	}


	/** The item's tax group of the kind (e.g. "PDV"), or null. */
	public Tarifnagrupa getTaksa(String oznVrstaTG) {
		if (antaksas != null) {
			for (Antaksa t : antaksas) {
				Tarifnagrupa tg = t.getTarifnagrupa();
				if (tg != null && tg.getVrstatg() != null && oznVrstaTG.equals(tg.getVrstatg().getOznVrstaTG())) {
					return tg;
				}
			}
		}
		return null;
	}

	/** Adds the tax group to the item, with its current rate. */
	public void addTaksa(Tarifnagrupa tg) {
		if (antaksas == null) {
			antaksas = new ArrayList<Antaksa>();
		}
		Antaksa t = new Antaksa();
		t.setId(new AntaksaPK(id.getIdDok(), id.getSfrProizvod(), id.getrBroj(), tg.getOznTarGr()));
		t.setTarifnagrupa(tg);
		t.setStopa(tg.getStopa());
		t.setOznVrstaTG(tg.getOznVrstaTG());
		t.setArtikalnivelacija(this);
		antaksas.add(t);
	}

	/** Fills the item from the article: code, name, unit of measure; the key takes the document's id. */
	public void init(Artikal artikal, Nivelacija dokument) {
		if (getId() == null) {
			setId(new ArtikalnivelacijaPK(dokument.getIdDok() == null ? 0 : dokument.getIdDok(), artikal.getSfrProizvod(), 1));
		} else {
			getId().setSfrProizvod(artikal.getSfrProizvod());
		}
		setNivelacija(dokument);
		setArtikal(artikal);
		setNaziv(artikal.getNaziv());
		setJm(artikal.getJedMere());
		setKolicina(0.0);
	}

	/** Sets the key and the article's name, description and unit of measure. */
	public void init(Integer idDok, String sfrProizvod, int rBroj, String naziv, String bliziOpis, String jm) {
		setId(new ArtikalnivelacijaPK(idDok == null ? 0 : idDok, sfrProizvod, rBroj));
		setNaziv(naziv);
		setBliziOpis(bliziOpis);
		setJm(jm);
	}

	/** The document this item belongs to. */
	public PzDokument getDokument() {
		return nivelacija;
	}

	/**
	 * The price change's columns: the difference in value (quantity times the new price less the
	 * old) is column 6, which the price change's total sums.
	 */
	@Override
	public Object[] getValues() {
		double razlika = (kolicina == null ? 0 : kolicina) * ((cenaNova == null ? 0 : cenaNova) - (cenaStara == null ? 0 : cenaStara));
		return new Object[] { id == null ? null : id.getSfrProizvod(), naziv, jm, kolicina, cenaStara, cenaNova, BigDecimal.valueOf(razlika) };
	}

	/** In the stock journal: the new price and the change's value, as the archived price change has them. */
	@Override
	public Object[] getArtikalDokumentValues() {
		BigDecimal v = vrednost != null ? vrednost : ((BigDecimal) getValues()[6]).setScale(2, java.math.RoundingMode.HALF_UP);
		return new Object[] { id.getrBroj(), naziv, bliziOpis, jm, kolicina, cenaNova, "L", null, null, v };
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { "Šifra", "Naziv", "JM", "Količina", "Stara cena", "Nova cena", "Razlika" };
	}
}
