/*
 * Defines how callers obtain the company-account SOAP port: read the configured address, or get a
 * CompanyAccountXmlServiceSoap stub at that address or at one they pass in.
 */
package rs.nbs.communicationoffice;

/**
 * This web service provides a list of company accounts.
 */
public interface CompanyAccountXmlService extends javax.xml.rpc.Service {

    public java.lang.String getCompanyAccountXmlServiceSoapAddress();

    public rs.nbs.communicationoffice.CompanyAccountXmlServiceSoap getCompanyAccountXmlServiceSoap() throws javax.xml.rpc.ServiceException;

    public rs.nbs.communicationoffice.CompanyAccountXmlServiceSoap getCompanyAccountXmlServiceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
