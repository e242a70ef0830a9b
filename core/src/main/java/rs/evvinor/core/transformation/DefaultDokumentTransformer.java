package rs.evvinor.core.transformation;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.util.PzDateUtility;

/**
 * The plain transformation between a list and a document of the given class whose items are of
 * the given class: each list row becomes an item (and back) with the article's code, its number
 * and every value both rows name alike (naziv, kolicina, cena...). The parts' transformers build
 * on it and fill in the rest.
 */
public class DefaultDokumentTransformer extends DokumentTransformer {

	private static final String LISTA_STAVKE = "artikallistas";

	private final Class<? extends PzDokument> dokumentClass;
	private final Class<?> stavkaClass;

	public DefaultDokumentTransformer(Class<? extends PzDokument> dokumentClass, Class<?> stavkaClass) {
		this.dokumentClass = dokumentClass;
		this.stavkaClass = stavkaClass;
	}

	@Override
	public PzDokument toDokument(Lista lista, HashMap<String, Object> parameters, EntityManager em) throws Exception {
		PzDokument dokument = dokumentClass.getDeclaredConstructor().newInstance();
		if (em != null && em.contains(lista)) {
			// the list as stored: its editor writes its rows through a manager of its own
			em.refresh(lista);
		}
		List<Object> stavke = new Vector<Object>();
		Collection<?> redovi = (Collection<?>) PropertyUtils.getProperty(lista, LISTA_STAVKE);
		int rBroj = 1;
		if (redovi != null) {
			for (Object red : redovi) {
				Object stavka = stavkaClass.getDeclaredConstructor().newInstance();
				PzEntityUtil.copyValues(red, stavka);
				PzEntityUtil.setKey(stavka, PzEntityUtil.sfrProizvod(red), rBroj++);
				PzEntityUtil.setReference(stavka, dokument);
				stavke.add(stavka);
			}
		}
		PzEntityUtil.setItems(dokument, stavkaClass, stavke);
		return dokument;
	}

	@Override
	public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception {
		Lista lista = new Lista();
		PzDokument stored = em == null ? null : em.find(dokument.getClass(), dokument.getIdDok());
		if (stored != null) {
			// the document as stored: a count made in the chooser writes its lines through a manager of its own
			em.refresh(stored);
			dokument = stored;
		}
		Class<?> redClass = PzEntityUtil.elementType(PropertyUtils.getPropertyDescriptor(lista, LISTA_STAVKE).getReadMethod());
		List<Object> redovi = new Vector<Object>();
		int rBroj = 1;
		for (Object stavka : PzEntityUtil.getItems(dokument, stavkaClass)) {
			Object red = redClass.getDeclaredConstructor().newInstance();
			PzEntityUtil.copyValues(stavka, red);
			if (PropertyUtils.getProperty(red, "cena") == null && PropertyUtils.isReadable(stavka, "cenaBezPoreza")) {
				// a document whose item keeps its price without tax under that name (consignment)
				PzEntityUtil.setValue(red, "cena", PropertyUtils.getProperty(stavka, "cenaBezPoreza"));
			}
			PzEntityUtil.setKey(red, PzEntityUtil.sfrProizvod(stavka), rBroj++);
			PzEntityUtil.setReference(red, lista);
			redovi.add(red);
		}
		PropertyUtils.setProperty(lista, LISTA_STAVKE, redovi);
		// the logged user's list in preparation, as "Moje liste" lists them, numbered on from its rows
		Pzuser user = PzApplication.getApplication().getSession().getLoggedUser();
		lista.setPzuser(user == null || em == null ? user : em.find(Pzuser.class, user.getPzusername()));
		lista.setArhiviran(0);
		lista.setCounter(redovi.size());
		if (PropertyUtils.isWriteable(lista, "datum")) {
			PropertyUtils.setProperty(lista, "datum", PzDateUtility.getCurrentDate());
		}
		return lista;
	}

	@Override
	public String getName() {
		return dokumentClass.getSimpleName() + " <-> Lista";
	}

	@Override
	public String getDescription() {
		return getName();
	}

	@Override
	public Class<? extends PzDokument> getDokumentClass() {
		return dokumentClass;
	}

	@Override
	public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista lista) {
		return new HashMap<String, Object>();
	}

	@Override
	public PzDokument getDokumentToTransform(PzDialog parent) {
		return null;
	}
}
