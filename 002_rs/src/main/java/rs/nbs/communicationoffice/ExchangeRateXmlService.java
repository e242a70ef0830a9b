/*
 * Declares how a JAX-RPC client obtains the exchange-rate SOAP port, either at its configured
 * address or at a caller-given URL.
 */
package rs.nbs.communicationoffice;

public interface ExchangeRateXmlService extends javax.xml.rpc.Service {
    public String getExchangeRateXmlServiceSoapAddress();

    public ExchangeRateXmlServiceSoap getExchangeRateXmlServiceSoap() throws javax.xml.rpc.ServiceException;

    public ExchangeRateXmlServiceSoap getExchangeRateXmlServiceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
