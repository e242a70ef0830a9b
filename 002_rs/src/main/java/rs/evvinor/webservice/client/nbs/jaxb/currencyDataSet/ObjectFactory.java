/*
 * Marked as a JAXB registry, it builds empty CurrencyDataSet roots and nested Currency entries
 * through no-argument factory methods.
 */
package rs.evvinor.webservice.client.nbs.jaxb.currencyDataSet;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public CurrencyDataSet createCurrencyDataSet() {
		return new CurrencyDataSet();
	}

	public CurrencyDataSet.Currency createCurrencyDataSetCurrency() {
		return new CurrencyDataSet.Currency();
	}

}
