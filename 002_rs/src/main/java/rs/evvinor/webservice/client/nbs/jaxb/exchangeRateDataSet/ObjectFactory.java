/*
 * Marked as a JAXB registry, it creates empty ExchangeRateDataSet roots and their nested
 * ExchangeRate rows, each call returning a new instance.
 */
package rs.evvinor.webservice.client.nbs.jaxb.exchangeRateDataSet;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public ExchangeRateDataSet.ExchangeRate createExchangeRateDataSetExchangeRate() {
		return new ExchangeRateDataSet.ExchangeRate();
	}

	public ExchangeRateDataSet createExchangeRateDataSet() {
		return new ExchangeRateDataSet();
	}

}
