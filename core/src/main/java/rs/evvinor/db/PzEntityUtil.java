package rs.evvinor.db;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.util.PzDateUtility;

/**
 * Documents made from other documents: the price change (nivelacija) a document's new prices
 * cause in its unit's stock, the reversal (storno) copy of a document; and the bean helpers they,
 * and the list transformations, copy rows with.
 */
public class PzEntityUtil {

	/** The document type being worked on (set by the stock count while it builds its document). */
	public static String currentType;

	/** The text left-padded with zeros to that length (e.g. "7", 3 gives "007"). */
	public static String strZero(String text, int length) {
		StringBuilder sb = new StringBuilder(text == null ? "" : text.trim());
		while (sb.length() < length) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	public static String strZero(int value, int length) {
		return strZero(String.valueOf(value), length);
	}

	/**
	 * The price change of the document's unit for the items whose price (prodCena, else
	 * planskaCena, cenaSaPorezom, cena) differs from the stock's sale price: old price the stock's,
	 * new price the item's; quantity the stock's (naUkupnu) or the item's. Where snimi, it is
	 * saved in em. Null where no price changes.
	 */
	public static Nivelacija createNivelacija(PzDokument dokument, boolean naUkupnu, boolean snimi, EntityManager em)
			throws Exception {
		List<Object[]> redovi = new Vector<Object[]>();
		for (Object stavka : dokument.getArtikalDocuments()) {
			redovi.add(new Object[] { sfrProizvod(stavka), number(stavka, "kolicina"), price(stavka), value(stavka, "naziv"),
					value(stavka, "bliziOpis"), value(stavka, "jm") });
		}
		return createNivelacija(dokument.getRadnajedinica(), redovi, naUkupnu, snimi, em);
	}

	/**
	 * As createNivelacija(dokument...), for a stock count whose rows the cursor gives as
	 * {sfrProizvod, kolicina, cenaSaPorezom, naziv, bliziOpis, jm}.
	 */
	public static Nivelacija createNivelacija(PzDokument popis, ScrollableCursor cursor, boolean naUkupnu, boolean snimi,
			EntityManager em) throws Exception {
		List<Object[]> redovi = new Vector<Object[]>();
		while (cursor.hasNext()) {
			Object[] red = (Object[]) cursor.next();
			redovi.add(new Object[] { red[0], toDouble(red[1]), toDouble(red[2]), red[3], red[4], red[5] });
		}
		return createNivelacija(popis.getRadnajedinica(), redovi, naUkupnu, snimi, em);
	}

	/**
	 * The price change of a transfer between articles: the quantity each item brings to its pair
	 * passes from the leaving article's sale price to the coming one's. Null where they are alike.
	 */
	public static Nivelacija createNivelacijaTransfer(Opstidokument transfer, EntityManager em) throws Exception {
		Radnajedinica rj = transfer.getRadnajedinica();
		List<Object[]> redovi = new Vector<Object[]>();
		for (Artikalopstidokument sa : transfer.getArtikalopstidokuments()) {
			Artikalopstidokument na = sa.getArtikalopstidokument();
			if (na == null) {
				continue;
			}
			Stanje stanjeSa = em.find(Stanje.class, new StanjePK(sa.getId().getSfrProizvod(), rj));
			Stanje stanjeNa = em.find(Stanje.class, new StanjePK(na.getId().getSfrProizvod(), rj));
			if (stanjeSa == null || stanjeNa == null) {
				continue;
			}
			double stara = toDouble(value(stanjeSa, "prodCena"));
			double nova = toDouble(value(stanjeNa, "prodCena"));
			if (stara != nova) {
				redovi.add(new Object[] { na.getId().getSfrProizvod(), sa.getKolicina(), stara, nova, na.getNaziv(),
						value(na, "bliziOpis"), value(na, "jm") });
			}
		}
		return nivelacija(rj, redovi, em, true);
	}

	/**
	 * The reversal copy of a document, in preparation: a new document (no id, not archived) of the
	 * same kind with the same values and copies of its items and tax rows, marked as a reversal and
	 * pointing at the original.
	 */
	public static PzDokument createStorno(PzDokument original) throws Exception {
		PzDokument storno = original.getClass().getDeclaredConstructor().newInstance();
		copyValues(original, storno);
		storno.setIdDok(0);
		storno.setArhiviran((short) 0);
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(original)) {
			Method read = pd.getReadMethod();
			if (read == null || pd.getWriteMethod() == null) {
				continue;
			}
			if (Collection.class.isAssignableFrom(pd.getPropertyType())) {
				Collection<?> items = (Collection<?>) read.invoke(original);
				List<Object> copies = new Vector<Object>();
				if (pd.getName().equals("originals")) {
					// the documents linked to the original stay with it
				} else if (PzDokument.class.isAssignableFrom(elementType(read))) {
					// linked documents (e.g. costs) are the same ones
					if (items != null) {
						copies.addAll(items);
					}
				} else if (items != null) {
					for (Object item : items) {
						Object copy = item.getClass().getDeclaredConstructor().newInstance();
						copyValues(item, copy);
						copyKey(item, copy);
						// the entities an item names (its article, its tax group) are the same ones
						for (PropertyDescriptor ipd : PropertyUtils.getPropertyDescriptors(item)) {
							if (ipd.getReadMethod() != null && ipd.getWriteMethod() != null && PzEntity.class.isAssignableFrom(ipd.getPropertyType())
									&& !ipd.getPropertyType().isAssignableFrom(storno.getClass())) {
								ipd.getWriteMethod().invoke(copy, ipd.getReadMethod().invoke(item));
							}
						}
						setReference(copy, storno);
						copies.add(copy);
					}
				}
				pd.getWriteMethod().invoke(storno, copies);
			} else if (!isSimple(pd.getPropertyType()) && !pd.getName().equals("dokument")) {
				pd.getWriteMethod().invoke(storno, read.invoke(original));
			}
		}
		setValue(storno, "original", original);
		setValue(storno, "storno", 1);
		return storno;
	}

	/** rows: {sfrProizvod, kolicina, nova cena, naziv, bliziOpis, jm}. */
	private static Nivelacija createNivelacija(Radnajedinica rj, List<Object[]> redovi, boolean naUkupnu, boolean snimi,
			EntityManager em) throws Exception {
		List<Object[]> promene = new Vector<Object[]>();
		for (Object[] red : redovi) {
			Stanje stanje = em.find(Stanje.class, new StanjePK((String) red[0], rj));
			double stara = stanje == null ? 0 : toDouble(value(stanje, "prodCena"));
			double nova = toDouble(red[2]);
			if (stara == nova) {
				continue;
			}
			double kolicina = naUkupnu ? (stanje == null ? 0 : toDouble(stanje.getKolicina())) : toDouble(red[1]);
			promene.add(new Object[] { red[0], kolicina, stara, nova, red[3], red[4], red[5] });
		}
		return nivelacija(rj, promene, em, snimi);
	}

	/** rows: {sfrProizvod, kolicina, cenaStara, cenaNova, naziv, bliziOpis, jm}. */
	private static Nivelacija nivelacija(Radnajedinica rj, List<Object[]> redovi, EntityManager em, boolean snimi)
			throws Exception {
		if (redovi.isEmpty()) {
			return null;
		}
		Nivelacija n = new Nivelacija();
		n.setTip(TipDokumentConfig.get().NIVELACIJA);
		n.setPodTip(TipDokumentConfig.get().PODTIP_NIVELACIJA_STANDARDNA);
		n.setDatum(PzDateUtility.getCurrentDate());
		n.setRadnajedinica(rj);
		n.setStorno(0);
		n.setArhiviran((short) 0);
		List<Object> stavke = new Vector<Object>();
		int rBroj = 1;
		for (Object[] red : redovi) {
			Artikalnivelacija an = new Artikalnivelacija();
			setKey(an, (String) red[0], rBroj++);
			setValue(an, "kolicina", red[1]);
			setValue(an, "cenaStara", red[2]);
			setValue(an, "cenaNova", red[3]);
			setValue(an, "naziv", red[4]);
			setValue(an, "bliziOpis", red[5]);
			setValue(an, "jm", red[6]);
			setReference(an, n);
			stavke.add(an);
		}
		setItems(n, Artikalnivelacija.class, stavke);
		if (snimi) {
			PzDokumentManager.getInstance().snimiDokument(n, true, null, em);
		}
		return n;
	}

	// ---- bean helpers: rows copied by the names of their values

	/** The article's code of an item: of its key, or its own. */
	public static String sfrProizvod(Object row) throws Exception {
		if (PropertyUtils.isReadable(row, "id")) {
			Object id = PropertyUtils.getProperty(row, "id");
			if (id != null && PropertyUtils.isReadable(id, "sfrProizvod")) {
				return (String) PropertyUtils.getProperty(id, "sfrProizvod");
			}
		}
		return (String) PropertyUtils.getProperty(row, "sfrProizvod");
	}

	/**
	 * Gives the row a key (where it has one) of the article's code and the row's number; each
	 * value goes to the key where the key has it, else to the row.
	 */
	public static void setKey(Object row, String sfrProizvod, int rBroj) throws Exception {
		PropertyDescriptor idPd = PropertyUtils.getPropertyDescriptor(row, "id");
		Object id = null;
		if (idPd != null && idPd.getReadMethod() != null && !isSimple(idPd.getPropertyType())) {
			id = idPd.getPropertyType().getDeclaredConstructor().newInstance();
			setValue(row, "id", id);
		}
		if (id == null || !setValue(id, "sfrProizvod", sfrProizvod)) {
			setValue(row, "sfrProizvod", sfrProizvod);
		}
		if (id == null || !setValue(id, "rBroj", rBroj)) {
			setValue(row, "rBroj", rBroj);
		}
	}

	/** Points the row at its owner, where it has a setter of the owner's type. */
	public static void setReference(Object row, Object owner) throws Exception {
		for (Method m : row.getClass().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (m.getName().startsWith("set") && types.length == 1 && types[0] != Object.class
					&& !types[0].isInterface() && types[0].isAssignableFrom(owner.getClass())) {
				m.invoke(row, owner);
			}
		}
	}

	/** Copies the simple values (texts, numbers, dates) both beans name alike, numbers converted. */
	public static void copyValues(Object from, Object to) throws Exception {
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(from)) {
			String name = pd.getName();
			if (pd.getReadMethod() != null && !name.equals("id") && !name.equals("class") && isSimple(pd.getPropertyType())) {
				setValue(to, name, pd.getReadMethod().invoke(from));
			}
		}
	}

	/**
	 * Sets the value, converted to the setter's type, where the bean has a setter of that name
	 * (whatever type its getter has); whether it had one.
	 */
	public static boolean setValue(Object bean, String name, Object value) throws Exception {
		String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method m : bean.getClass().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (types.length != 1 || m.isDefault() || !(m.getName().equals("set" + name) || m.getName().equals("set" + cap))) {
				continue;
			}
			Object converted = convert(value, types[0]);
			if (converted == null ? !types[0].isPrimitive() : wrap(types[0]).isInstance(converted)) {
				m.invoke(bean, converted);
				return true;
			}
		}
		return false;
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		return type == double.class ? Double.class : type == int.class ? Integer.class : type == long.class ? Long.class
				: type == short.class ? Short.class : type == float.class ? Float.class : type == boolean.class ? Boolean.class
						: type == char.class ? Character.class : Byte.class;
	}

	/** The list property of the owner whose elements are of that class. */
	public static PropertyDescriptor findItems(Class<?> ownerClass, Class<?> itemClass) throws Exception {
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(ownerClass)) {
			Method read = pd.getReadMethod();
			if (read != null && Collection.class.isAssignableFrom(pd.getPropertyType()) && elementType(read) == itemClass) {
				return pd;
			}
		}
		throw new IllegalArgumentException(ownerClass.getSimpleName() + " has no list of " + itemClass.getSimpleName());
	}

	public static Collection<?> getItems(Object owner, Class<?> itemClass) throws Exception {
		Collection<?> items = (Collection<?>) findItems(owner.getClass(), itemClass).getReadMethod().invoke(owner);
		return items == null ? new Vector<Object>() : items;
	}

	public static void setItems(Object owner, Class<?> itemClass, List<Object> items) throws Exception {
		findItems(owner.getClass(), itemClass).getWriteMethod().invoke(owner, items);
	}

	/** The element class of a getter's list (List<X> gives X). */
	public static Class<?> elementType(Method read) {
		Type type = read.getGenericReturnType();
		if (type instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (arg instanceof Class) {
				return (Class<?>) arg;
			}
		}
		return Object.class;
	}

	private static void copyKey(Object from, Object to) throws Exception {
		if (PropertyUtils.isReadable(from, "id") && PropertyUtils.isWriteable(to, "id")) {
			Object id = PropertyUtils.getProperty(from, "id");
			if (id != null && !isSimple(id.getClass())) {
				Object copy = id.getClass().getDeclaredConstructor().newInstance();
				copyValues(id, copy);
				setValue(copy, "idDok", 0);
				setValue(to, "id", copy);
			}
		}
	}

	private static boolean isSimple(Class<?> type) {
		return type.isPrimitive() || Number.class.isAssignableFrom(type) || type == String.class
				|| java.util.Date.class.isAssignableFrom(type) || type == Boolean.class || type == Character.class;
	}

	private static Object convert(Object value, Class<?> type) {
		if (!(value instanceof Number) || type.isInstance(value)) {
			return type == String.class && value != null ? value.toString() : value;
		}
		Number n = (Number) value;
		if (type == Double.class || type == double.class) {
			return n.doubleValue();
		}
		if (type == Integer.class || type == int.class) {
			return n.intValue();
		}
		if (type == Long.class || type == long.class) {
			return n.longValue();
		}
		if (type == Short.class || type == short.class) {
			return n.shortValue();
		}
		if (type == Float.class || type == float.class) {
			return n.floatValue();
		}
		if (type == BigDecimal.class) {
			return n instanceof BigDecimal ? n : new BigDecimal(n.toString());
		}
		return type == String.class ? n.toString() : value;
	}

	private static Object value(Object bean, String name) throws Exception {
		return PropertyUtils.isReadable(bean, name) ? PropertyUtils.getProperty(bean, name) : null;
	}

	private static Object number(Object bean, String name) throws Exception {
		return toDouble(value(bean, name));
	}

	/** The item's sale price: prodCena, else planskaCena, cenaSaPorezom, cena. */
	private static double price(Object item) throws Exception {
		for (String name : new String[] { "prodCena", "planskaCena", "cenaSaPorezom", "cena" }) {
			Object v = value(item, name);
			if (v != null) {
				return toDouble(v);
			}
		}
		return 0;
	}

	private static double toDouble(Object value) {
		return value == null ? 0 : ((Number) value).doubleValue();
	}
}
