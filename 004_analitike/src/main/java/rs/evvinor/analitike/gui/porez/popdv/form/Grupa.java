package rs.evvinor.analitike.gui.porez.popdv.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Grupa {

	private String id;
	private String naziv;
	private List<Grupa> podgrupe;
	private Grupa nadgrupa;
	private List<Red> redovi;
	private Vrednost vrednost;

	/**
	 * Rows get ids "1".."brRedova", and each row gets brKolona zero values with ids
	 * "1".."brKolona". For example, (id, 2, 3) gives rows "1" and "2", each with columns "1" to
	 * "3".
	 */
	public Grupa(String id, int brRedova, int brKolona) {
		this.id = id;
		podgrupe = new ArrayList<Grupa>();
		redovi = new ArrayList<Red>();
		for (int i = 0; i < brRedova; i++) {
			Red red = new Red(String.valueOf(i + 1));
			for (int j = 0; j < brKolona; j++) {
				red.addVrednost(new Vrednost(String.valueOf(j + 1), BigDecimal.ZERO));
			}
			addRed(red);
		}
	}

	/**
	 * A group with no rows that holds one total under an empty value id.
	 */
	public Grupa(String id, BigDecimal iznos) {
		this(id, 0, 0);
		vrednost = new Vrednost("", iznos);
	}

	public Grupa(String id) {
		this(id, 0, 0);

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public List<Red> getRedovi() {
		return redovi;
	}

	public void setRedovi(List<Red> redovi) {
		this.redovi = redovi;
	}

	public Vrednost getVrednost() {
		return vrednost;
	}

	public void setVrednost(Vrednost vrednost) {
		this.vrednost = vrednost;
	}

	public void addRed(Red red) {
		redovi.add(red);
	}

	public void addRed(int redId, BigDecimal... vrednosti) {
		addRed(new Red(redId, vrednosti));
	}

	/**
	 * Every row whose id equals redId gets new values numbered from "1". If no row matches,
	 * nothing changes.
	 */
	public void setRed(int redId, BigDecimal... vrednosti) {
		for (Red red : redovi) {
			if (red.getId().equals(String.valueOf(redId))) {
				// stari podaci se ne cuvaju jer korisniku nije interesantno sta je bilo
				// prethodno već šta je sada
				red.getVrednosti().clear();
				for (int i = 0; i < vrednosti.length; i++) {
					red.addVrednost(new Vrednost(String.valueOf(i + 1), vrednosti[i]));
				}
			}
		}
	}

	/**
	 * Ova metoda pre svega se koristi kada važi poslovno pravilo da se na jednom
	 * mestu postavlja vrednost koja se tamo samo veže.
	 * 
	 * MožE da se koristi i da se zameni predhodni red novim (viditi reverse
	 * charge).
	 * 
	 * @param redId
	 * @param noviRed
	 */
	public void setRed(int redId, Red noviRed) {

		// The new row takes redId as its id. If no row matches, redIndex stays 0 and the first row
		// is replaced. An empty list throws IndexOutOfBoundsException.
		noviRed.setId(String.valueOf(redId));
		int redIndex = 0;
		for (Red red : redovi) {
			if (noviRed.getId().equals(red.getId())) {
				redIndex = redovi.indexOf(red);
			}
		}
		redovi.set(redIndex, noviRed);
	}

	/**
	 * Marks the row with redId as a summary row and binds each source row into it. getRed returns
	 * null for an unknown id, so the id must already exist.
	 */
	public void setSumarniRed(int redId, Red... redovi) {

		Red red = getRed(redId);
		red.setSumarni(true);
		for (int i = 0; i < redovi.length; i++) {
			if (red.getVrednosti().size() == 1) {// Prvi sabirak deli dve kolone ... c. i d.
				for (int j = 0; j < redovi[i].getVrednosti().size(); j++) {
					red.getVrednosti().get(0).addAndBind(redovi[i].getVrednosti().get(j));
				}
			} else {
				// Equal value counts pair by position.
				if (red.getVrednosti().size() == redovi[i].getVrednosti().size()) {
					for (int k = 0; k < red.getVrednosti().size(); k++) {
						Vrednost v1 = red.getVrednosti().get(k);
						Vrednost v2 = redovi[i].getVrednosti().get(k);
						v1.addAndBind(v2);
					}
				} else {// poredi se element sa tabelom..broj elemenata izvora je kraci
					// Otherwise values pair by id, and source values whose id the target lacks are
					// skipped.
					for (Vrednost v1 : redovi[i].getVrednosti()) {
						Vrednost v2 = red.getVrednost(v1.getId());
						if (v2 != null) {
							v2.addAndBind(v1);
						}
					}
				}
			}
		}

	}

	/**
	 * Ids are compared as strings. Returns the first match, or null if there is none.
	 */
	public Red getRed(int id) {
		Red red = null;
		for (Iterator<Red> iterator = getRedovi().iterator(); iterator.hasNext() && red == null;) {
			Red tmp = iterator.next();
			if (String.valueOf(id).equals(tmp.getId())) {
				red = tmp;
			}
		}
		return red;
	}

	public List<Grupa> getPodgrupe() {
		return podgrupe;
	}

	public void setPodgrupe(List<Grupa> podgrupe) {
		this.podgrupe = podgrupe;
	}

	public Grupa getNadgrupa() {
		return nadgrupa;
	}

	public void setNadgrupa(Grupa nadgrupa) {
		this.nadgrupa = nadgrupa;
	}

	/**
	 * Sets the back-link directly so the parent and child refer to each other.
	 */
	public void addPodgrupa(Grupa podgrupa) {
		this.podgrupe.add(podgrupa);
		podgrupa.nadgrupa = this;
	}

}
