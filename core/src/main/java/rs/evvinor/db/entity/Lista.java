/*
 * Maps the lista table: a list header with its items, a partner, a user and a counter used to
 * number the items. getNextRBrojArtikli derives the next item number from the counter and the
 * items, and kopirajArtikleSaListe relies on it to append copies of another list's missing
 * articles, so both read and advance the same counter and item list. getValues and getColumnNames
 * give a table row and its captions in matching order.
 */
package rs.evvinor.db.entity;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import rs.evvinor.db.PzEntity;

/**
 * A list of articles (order, offer...), table lista; its type names the class that handles it.
 */
@Entity
@Table(name = "lista")
public class Lista implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1 makes the generator read and bump the LISTA_ID row of id_gen for each new
	 * list; idLista stays null until the list is persisted.
	 */
	@Id
	@TableGenerator(name = "LISTA_ID", table = "id_gen", pkColumnName = "idname", valueColumnName = "idval", pkColumnValue = "LISTA_ID", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "LISTA_ID")
	@Column(name = "idlista")
	private Integer idLista;

	/**
	 * The item side owns the link (mappedBy), so each Artikallista needs its lista set to be
	 * saved; cascade ALL persists, merges and removes the items together with the list.
	 */
	@OneToMany(mappedBy = "lista", cascade = CascadeType.ALL)
	private List<Artikallista> artikallistas;

	@Column(name = "counter")
	private Integer counter = 0;

	@Column(name = "datum")
	private Date datum;

	@Column(name = "komentar")
	private String komentar;

	@ManyToOne
	@JoinColumn(name = "sfrkomitent", referencedColumnName = "sfrkomitent")
	private Komitent komitent;

	@Column(name = "naslov")
	private String naslov;

	@Column(name = "tip")
	private String tip;

	@Column(name = "rbroj")
	private Integer rBroj;

	@Column(name = "arhiviran")
	private Short arhiviran;

	@ManyToOne
	@JoinColumn(name = "pzuser", referencedColumnName = "pzusername")
	private Pzuser pzuser;

	public Lista() {
	}

	public Integer getIdLista() {
		return idLista;
	}

	public void setIdLista(Integer idLista) {
		this.idLista = idLista;
	}

	public List<Artikallista> getArtikallistas() {
		return artikallistas;
	}

	public void setArtikallistas(List<Artikallista> artikallistas) {
		this.artikallistas = artikallistas;
	}

	public Integer getCounter() {
		return counter;
	}

	public void setCounter(Integer counter) {
		this.counter = counter;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public String getKomentar() {
		return komentar;
	}

	public void setKomentar(String komentar) {
		this.komentar = komentar;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public void setKomitent(Komitent komitent) {
		this.komitent = komitent;
	}

	public String getNaslov() {
		return naslov;
	}

	public void setNaslov(String naslov) {
		this.naslov = naslov;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public Integer getrBroj() {
		return rBroj;
	}

	public void setrBroj(Integer rBroj) {
		this.rBroj = rBroj;
	}

	public Short getArhiviran() {
		return arhiviran;
	}

	public void setArhiviran(Short arhiviran) {
		this.arhiviran = arhiviran;
	}

	public void setArhiviran(int arhiviran) {
		this.arhiviran = (short) arhiviran;
	}

	public Pzuser getPzuser() {
		return pzuser;
	}

	public void setPzuser(Pzuser pzuser) {
		this.pzuser = pzuser;
	}


	/** The lists' table: the type column ("Tip") shows the type's class, which the dialogs render by name. */
	@Override
	public Object[] getValues() {
		// A missing partner shows as null in the Komitent column instead of failing; the six
		// values line up with the six captions of getColumnNames.
		return new Object[] { idLista, datum, naslov, komitent == null ? null : komitent.getNaziv(), tip, komentar };
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { "Broj", "Datum", "Naslov", "Komitent", "Tip", "Komentar" };
	}

	/** The item of the list with the article code, or null. */
	public Artikallista getArtikal(String sfrProizvod) {
		// A null item list gives null; sfrProizvod must not be null, since equals is called on it,
		// and the first match wins when a code repeats.
		if (artikallistas != null) {
			for (Artikallista a : artikallistas) {
				if (sfrProizvod.equals(a.getSfrProizvod())) {
					return a;
				}
			}
		}
		return null;
	}

	/** The next item number: one more than the highest of the items and the counter. */
	public int getNextRBrojArtikli() {
		// A null counter counts as 0 and items without an id or rBroj are ignored; for example
		// counter 5 with items 1, 2 and 3 gives 6, while counter 2 with items 1 and 4 gives 5.
		int max = counter == null ? 0 : counter;
		if (artikallistas != null) {
			for (Artikallista a : artikallistas) {
				if (a.getId() != null && a.getId().getrBroj() != null && a.getId().getrBroj() > max) {
					max = a.getId().getrBroj();
				}
			}
		}
		return max + 1;
	}

	/** Copies the items of another list that this one lacks, numbered after its own. */
	public void kopirajArtikleSaListe(Lista druga, Radnajedinica rj) {
		// Creates the item list on first use so the copies have somewhere to go; druga must have a
		// non-null item list.
		if (artikallistas == null) {
			artikallistas = new ArrayList<Artikallista>();
		}
		for (Artikallista a : druga.getArtikallistas()) {
			// Articles already on this list are skipped, including a second item with the same
			// code in druga, because the first copy is added before the next check.
			if (getArtikal(a.getSfrProizvod()) != null) {
				continue;
			}
			Artikallista n = new Artikallista();
			// The counter is advanced before each copy: with items 1 and 2 and counter 0, the
			// first copy gets 3, the next 4, and the counter ends at the last number used.
			counter = getNextRBrojArtikli();
			n.setId(new ArtikallistaPK(idLista, counter));
			n.setLista(this);
			n.setSfrProizvod(a.getSfrProizvod());
			n.setNaziv(a.getNaziv());
			n.setJm(a.getJm());
			// A missing quantity is copied as zero; the other fields are copied as they are.
			n.setKolicina(a.getKolicina() == null ? 0 : a.getKolicina());
			n.setCena(a.getCena());
			n.setTip(a.getTip());
			n.setDobSifra(a.getDobSifra());
			artikallistas.add(n);
		}
	}
}
