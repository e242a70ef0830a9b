/*
 * Models one form row as an ordered list of column values and builds derived rows whose values
 * follow their sources. add, abs, absIfNeg, zeroIfNeg and negate create new Vrednost objects and
 * register listeners on the source values, so later edits to a source reach the derived row. kol
 * instead reuses the source objects themselves. Updates arrive on the Swing event thread after the
 * source changes, because property notifications are queued there.
 */
package rs.evvinor.analitike.gui.porez.popdv.form;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Red {
	private String id;
	private String naziv;

	private List<Vrednost> vrednosti;
	private boolean sumarni;

	public Red(String id) {
		this.id = id;
		vrednosti = new ArrayList<Vrednost>();
	}

	/**
	 * Values that already carry an id keep it, so a row may have gaps such as ids "1" and "3".
	 */
	public Red(String id, Vrednost... vrednosti) {
		this(id);
		for (int i = 0; i < vrednosti.length; i++) {
			if (vrednosti[i].getId() == null) {
				vrednosti[i].setId(String.valueOf(i + 1));
			}
			addVrednost(vrednosti[i]);
		}

	}

	public Red(String id, BigDecimal... vrednosti) {
		this(id);
		for (int i = 0; i < vrednosti.length; i++) {
			addVrednost(new Vrednost(String.valueOf(i + 1), vrednosti[i]));
		}

	}

	public Red(int id, BigDecimal... vrednosti) {
		this(String.valueOf(id), vrednosti);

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

	public List<Vrednost> getVrednosti() {
		return vrednosti;
	}

	public void setVrednosti(List<Vrednost> vrednosti) {
		this.vrednosti = vrednosti;
	}

	public void addVrednost(Vrednost v) {
		vrednosti.add(v);
	}

	public void setSumarni(boolean sumarni) {
		this.sumarni = sumarni;
	}

	public boolean isSumarni() {
		return sumarni;
	}

	/**
	 * Linear search that returns the first value with a matching id, or null if none matches; id
	 * must not be null because equals is called on it.
	 */
	public Vrednost getVrednost(String id) {
		Vrednost v = null;
		for (Iterator<Vrednost> iterator = getVrednosti().iterator(); iterator.hasNext() && v == null;) {
			Vrednost tmp = iterator.next();
			if (id.equals(tmp.getId())) {
				v = tmp;
			}
		}
		return v;
	}

	/**
	 * Binds column i of this row to element i of the list by position, ignoring ids, so the list
	 * needs at least as many elements as this row.
	 */
	public void setSumarneVrednosti(List<Vrednost> add) {
		for (int i = 0; i < this.getVrednosti().size(); i++) {
			this.getVrednosti().get(i).addAndBind(add.get(i));
		}

	}

	/**
	 * Picks columns by 1-based position, so kol(3, 1) gives the third value and then the first.
	 * The new row shares the same objects rather than copies, keeps this row's id and leaves the
	 * sumarni flag false.
	 */
	public Red kol(int... kol) {
		Red red = new Red(this.getId());
		for (int i = 0; i < kol.length; i++) {

			red.addVrednost(this.getVrednosti().get(kol[i] - 1));
		}
		return red;
	}

	/**
	 * Unlike absIfNeg and zeroIfNeg, the derived row does not carry over the sumarni flag.
	 */
	public Red abs() {
		Red red = new Red(this.getId());
		for (Vrednost v1 : this.getVrednosti()) {
			Vrednost v2 = new Vrednost(v1.getId(), v1.getIznos().abs());
			v1.addListener(new PropertyChangeListener() { // veza nije data
															// jedna-jedna

				public void propertyChange(PropertyChangeEvent e) {
					v2.setIznos(v1.getIznos().abs());

				}
			});
			red.addVrednost(v2);
		}
		return red;
	}

	/**
	 * Keeps only the size of negative amounts: -7 becomes 7, while 5 becomes 0.
	 */
	public Red absIfNeg() {
		Red red = new Red(this.getId());
		red.setSumarni(isSumarni());
		for (Vrednost v1 : this.getVrednosti()) {
			Vrednost v2 = new Vrednost(v1.getId(),
					v1.getIznos().compareTo(BigDecimal.ZERO) < 0 ? v1.getIznos().abs() : BigDecimal.ZERO);
			v1.addListener(new PropertyChangeListener() { // veza nije data
															// jedna-jedna

				public void propertyChange(PropertyChangeEvent e) {
					BigDecimal iznos = v1.getIznos().compareTo(BigDecimal.ZERO) < 0 ? v1.getIznos().abs()
							: BigDecimal.ZERO;
					v2.setIznos(iznos);

				}
			});
			red.addVrednost(v2);
		}
		return red;
	}

	/**
	 * Clamps negative amounts to 0: -7 becomes 0, while 5 stays 5.
	 */
	public Red zeroIfNeg() {
		Red red = new Red(this.getId());
		red.setSumarni(isSumarni());
		for (Vrednost v1 : this.getVrednosti()) {
			Vrednost v2 = new Vrednost(v1.getId(),
					v1.getIznos().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : v1.getIznos());
			v1.addListener(new PropertyChangeListener() { // veza nije data
															// jedna-jedna

				public void propertyChange(PropertyChangeEvent e) {
					BigDecimal iznos = v1.getIznos().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : v1.getIznos();
					v2.setIznos(iznos);

				}
			});
			red.addVrednost(v2);
		}
		return red;
	}

	/**
	 * The result has exactly this row's columns. Each starts at zero and is bound to this row's
	 * value, and also to the other row's value with the same id if there is one. For example,
	 * columns "1" and "2" added to a row holding only "2" give a1 and a2 + b2. Ids are joined, so
	 * "3" and "4" give "34".
	 */
	public Red add(Red drugiRed) {
		// TODO da li da genericki postavim id na neki koordinantni system da bih
		// razlikovao kolone
		Red noviRed = new Red(this.getId() + drugiRed.getId());
		for (Vrednost v : this.getVrednosti()) {
			Vrednost vNova = new Vrednost(v.getId(), BigDecimal.ZERO);
			vNova.addAndBind(v);
			Vrednost vDruga = drugiRed.getVrednost(v.getId());
			if (vDruga != null) {
				vNova.addAndBind(vDruga);
			}
			noviRed.addVrednost(vNova);
		}
		return noviRed;
	}

	/**
	 * Mirror row with the opposite sign, for example 10 gives -10, kept in step by a listener on
	 * each source value.
	 */
	public Red negate() {
		Red red = new Red(this.getId());
		for (Vrednost v : this.getVrednosti()) {
			Vrednost vNova = new Vrednost(v.getId(), v.getIznos().negate());
			v.addListener(new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent e) {
					vNova.setIznos(v.getIznos().negate());

				}
			});
			red.addVrednost(vNova);
		}
		return red;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Red: " + this.id + "\r\n");
		for (Vrednost element : vrednosti) {
			sb.append("\t" + element.toString());
			sb.append("\r\n");
		}
		return sb.toString();
	}

}
