/*
 * Client calls for the company-account operations of one SOAP port. Every method passes three
 * things to the inherited invoke: the operation name, the Java type it expects back, and its
 * arguments as name, value pairs. invoke then builds, sends and converts the wrapped call. The
 * Count operations take the same filters as the paged ones, which add startItemNumber and
 * endItemNumber. A caller can therefore first ask how many items match and then fetch them range
 * by range. Primitive arguments are boxed and always sent; only String arguments can be dropped
 * from the request, by passing null.
 */
package rs.nbs.communicationoffice;

/**
 * Axis 1.4 client stub of the CompanyAccountXmlService port; each answer is an XML data set as a
 * string.
 */
public class CompanyAccountXmlServiceSoapStub extends XmlServiceSoapStub implements CompanyAccountXmlServiceSoap {

    /**
     * The base constructor keeps the endpoint and sets the authentication header, so the stub is
     * ready for calls once built.
     */
    public CompanyAccountXmlServiceSoapStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service);
    }

    public String getServiceVersion() throws java.rmi.RemoteException {
        return (String) invoke("GetServiceVersion", String.class);
    }

    public long getCompanyAccountCount(long nationalIdentificationNumber, String taxIdentificationNumber, long bankCode, long accountNumber, int controlNumber, String companyName, String city) throws java.rmi.RemoteException {
        // invoke converts the answer to Long and it is unboxed here. The seven filters are the
        // same ones that getCompanyAccount and getCompanyAccountTop send.
        return (Long) invoke("GetCompanyAccountCount", Long.class, "nationalIdentificationNumber", nationalIdentificationNumber, "taxIdentificationNumber", taxIdentificationNumber,
                "bankCode", bankCode, "accountNumber", accountNumber, "controlNumber", controlNumber, "companyName", companyName, "city", city);
    }

    public String getCompanyAccount(long nationalIdentificationNumber, String taxIdentificationNumber, long bankCode, long accountNumber, int controlNumber, String companyName, String city, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException {
        // The pairs are added to the request in the order given, so the child elements of the
        // wrapped request follow this order: the seven filters, then the item range.
        return (String) invoke("GetCompanyAccount", String.class, "nationalIdentificationNumber", nationalIdentificationNumber, "taxIdentificationNumber", taxIdentificationNumber,
                "bankCode", bankCode, "accountNumber", accountNumber, "controlNumber", controlNumber, "companyName", companyName, "city", city,
                "startItemNumber", startItemNumber, "endItemNumber", endItemNumber);
    }

    public String getCompanyAccountByNationalIdentificationNumber(long nationalIdentificationNumber) throws java.rmi.RemoteException {
        return (String) invoke("GetCompanyAccountByNationalIdentificationNumber", String.class, "nationalIdentificationNumber", nationalIdentificationNumber);
    }

    public String getCompanyAccountStatus(int companyAccountStatusID) throws java.rmi.RemoteException {
        return (String) invoke("GetCompanyAccountStatus", String.class, "companyAccountStatusID", companyAccountStatusID);
    }

    public String getCompanyAccountType(int companyAccountTypeID) throws java.rmi.RemoteException {
        return (String) invoke("GetCompanyAccountType", String.class, "companyAccountTypeID", companyAccountTypeID);
    }

    public long getCompanyAccountUpdatedCount(String dateFrom, String dateTo) throws java.rmi.RemoteException {
        // The two dates are handed on as plain strings with no formatting here, so the caller
        // chooses their layout.
        return (Long) invoke("GetCompanyAccountUpdatedCount", Long.class, "dateFrom", dateFrom, "dateTo", dateTo);
    }

    public String getCompanyAccountTop(long nationalIdentificationNumber, String taxIdentificationNumber, long bankCode, long accountNumber, int controlNumber, String companyName, String city) throws java.rmi.RemoteException {
        return (String) invoke("GetCompanyAccountTop", String.class, "nationalIdentificationNumber", nationalIdentificationNumber, "taxIdentificationNumber", taxIdentificationNumber,
                "bankCode", bankCode, "accountNumber", accountNumber, "controlNumber", controlNumber, "companyName", companyName, "city", city);
    }

    public String getCompanyAccountUpdated(String dateFrom, String dateTo, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException {
        // Paged counterpart of getCompanyAccountUpdatedCount over the same date range.
        return (String) invoke("GetCompanyAccountUpdated", String.class, "dateFrom", dateFrom, "dateTo", dateTo, "startItemNumber", startItemNumber, "endItemNumber", endItemNumber);
    }

    public String getCompanyAccountOriginByNationalIdNumber(long nationalIdentificationNumber) throws java.rmi.RemoteException {
        // The element is named nationalIdentificationNumber even though the operation name
        // shortens it. Only the operation name differs from the other lookups by that number.
        return (String) invoke("GetCompanyAccountOriginByNationalIdNumber", String.class, "nationalIdentificationNumber", nationalIdentificationNumber);
    }
}
