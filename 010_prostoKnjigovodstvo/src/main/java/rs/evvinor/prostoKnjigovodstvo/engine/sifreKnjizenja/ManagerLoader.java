package rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.manager.UplataManager;
import rs.evvinor.util.PzFileUtility;

/**
 * The UplataManager of a booking code: the attribute manager of its akcija in akcije.xml (none
 * where the booking changes nothing besides its payment).
 */
public class ManagerLoader {

	public static UplataManager getManagerBySfr(String sfr) throws Exception {
		NodeList nl = PzFileUtility.loadXML("rs/evvinor/prostoKnjigovodstvo/resource/akcije.xml", ManagerLoader.class.getClassLoader())
				.getDocumentElement().getElementsByTagName("akcija");
		for (int i = 0; i < nl.getLength(); i++) {
			Element el = (Element) nl.item(i);
			if (el.getAttribute("sfr").equals(sfr) && !el.getAttribute("manager").isEmpty()) {
				return (UplataManager) Class.forName(el.getAttribute("manager"), true, ManagerLoader.class.getClassLoader())
						.getConstructor().newInstance();
			}
		}
		return null;
	}
}
