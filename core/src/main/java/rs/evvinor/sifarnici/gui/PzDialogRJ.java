package rs.evvinor.sifarnici.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.JFrame;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;

/**
 * The code list of the work units (Radnajedinica) the logged user may work in: those he or his
 * group holds an "RJ" permission (Dozvola) for, its option being the unit's oznRj. A unit's type
 * is its gTip followed by its pTip (e.g. "ET", "SR"); a Character names a gTip alone.
 */
public class PzDialogRJ extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;
	private static final String[] PROPERTIES = {"id.oznRj", "id.oznOgranak", "naziv", "gTip", "pTip"};
	private static final String[] HEADERS = {"RJ", "Ogranak", "Naziv", "Tip", "Podtip"};
	private Predicate<Radnajedinica> condition = rj -> true;
	private List<Radnajedinica> jedinice;

	public PzDialogRJ(Dialog parent) {
		super(parent, "Radne jedinice", Radnajedinica.class, PROPERTIES, HEADERS);
	}

	public PzDialogRJ(JFrame parent) {
		super(parent, "Radne jedinice", Radnajedinica.class, PROPERTIES, HEADERS);
	}

	@Override
	protected List<? extends PzEntity> loadRows() {
		List<PzEntity> rows = new ArrayList<PzEntity>();
		for (Radnajedinica rj : jedinice != null ? jedinice : getAvailableRj()) {
			if (condition == null || condition.test(rj)) {
				rows.add(rj);
			}
		}
		return rows;
	}

	/** Lets the user choose one of his units; null where none was chosen. */
	public static Radnajedinica getRJ(Component parent) {
		return choose(parent, null, rj -> true);
	}

	/** The same among the units of these types (gTip + pTip). */
	public static Radnajedinica getRJ(Component parent, String[] tipovi) {
		return choose(parent, null, rj -> Arrays.asList(tipovi).contains(tip(rj)));
	}

	/** The same among the units of these gTips. */
	public static Radnajedinica getRJ(Component parent, Character[] gTipovi) {
		return choose(parent, null, rj -> hasGTip(rj, gTipovi));
	}

	/** The same under the title given. */
	public static Radnajedinica getRJ(Component parent, String title, Character[] gTipovi) {
		return choose(parent, title, rj -> hasGTip(rj, gTipovi));
	}

	/** The same among the units of any type but these (gTip + pTip). */
	public static Radnajedinica getRJExcluding(Component parent, String[] tipovi) {
		return choose(parent, null, rj -> !Arrays.asList(tipovi).contains(tip(rj)));
	}

	/** The same among the units of any gTip but these. */
	public static Radnajedinica getRJExcluding(Component parent, Character[] gTipovi) {
		return choose(parent, null, rj -> !hasGTip(rj, gTipovi));
	}

	/** The same among the units of the list (the caller's own choice of units). */
	public static Radnajedinica getRj(Component parent, List<Radnajedinica> jedinice) {
		return choose(parent, null, jedinice, rj -> true);
	}

	/**
	 * The oznRj of the logged user's units, quoted and separated by commas for a query's
	 * "IN (...)" (e.g. '001', '002'); "" where he has none.
	 */
	public static String getAvaliableRjString() {
		Set<String> oznake = new HashSet<String>();
		StringBuilder s = new StringBuilder();
		for (Radnajedinica rj : getAvailableRj()) {
			if (oznake.add(rj.getId().getOznRj())) {
				s.append(s.length() == 0 ? "" : ", ").append('\'').append(rj.getId().getOznRj().replace("'", "''")).append('\'');
			}
		}
		return s.toString();
	}

	/** The units the logged user or his group holds an "RJ" permission for, ordered by oznRj. */
	@SuppressWarnings("unchecked")
	public static List<Radnajedinica> getAvailableRj() {
		Pzuser user = PzApplication.getApplication().getSession().getLoggedUser();
		List<Radnajedinica> available = new ArrayList<Radnajedinica>();
		for (Radnajedinica rj : (List<Radnajedinica>) PzEntityManager.getList("SELECT rj FROM Radnajedinica rj ORDER BY rj.id.oznRj, rj.id.oznOgranak")) {
			if (user != null && user.getDozvola("RJ", rj.getId().getOznRj()) != null) {
				available.add(rj);
			}
		}
		return available;
	}

	private static String tip(Radnajedinica rj) {
		return (rj.getgTip() == null ? "" : rj.getgTip().trim()) + (rj.getpTip() == null ? "" : rj.getpTip().trim());
	}

	private static boolean hasGTip(Radnajedinica rj, Character[] gTipovi) {
		return rj.getgTip() != null && !rj.getgTip().isEmpty() && Arrays.asList(gTipovi).contains(rj.getgTip().charAt(0));
	}

	private static Radnajedinica choose(Component parent, String title, Predicate<Radnajedinica> condition) {
		return choose(parent, title, null, condition);
	}

	private static Radnajedinica choose(Component parent, String title, List<Radnajedinica> jedinice, Predicate<Radnajedinica> condition) {
		Window owner = ownerOf(parent);
		PzDialogRJ dialog = owner instanceof Dialog ? new PzDialogRJ((Dialog) owner) : new PzDialogRJ(owner instanceof JFrame ? (JFrame) owner : null);
		dialog.condition = condition;
		dialog.jedinice = jedinice;
		dialog.refresh();
		if (title != null) {
			dialog.setTitle(title);
		}
		return (Radnajedinica) choose(dialog);
	}
}
