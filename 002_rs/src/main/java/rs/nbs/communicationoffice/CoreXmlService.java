/*
 * Defines how callers obtain the auxiliary-data SOAP port: read the configured address, or get a
 * CoreXmlServiceSoap stub at that address or at one they supply.
 */
package rs.nbs.communicationoffice;

/**
 * This web service provides auxiliary data for other services.
 */
public interface CoreXmlService extends javax.xml.rpc.Service {

    public java.lang.String getCoreXmlServiceSoapAddress();

    public rs.nbs.communicationoffice.CoreXmlServiceSoap getCoreXmlServiceSoap() throws javax.xml.rpc.ServiceException;

    public rs.nbs.communicationoffice.CoreXmlServiceSoap getCoreXmlServiceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
