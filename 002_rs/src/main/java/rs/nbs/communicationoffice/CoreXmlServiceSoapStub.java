/*
 * Client calls for the core reference lookups: activities, banks, companies, countries, currencies
 * and their denominations, regions, municipalities and settlements. Each method hands its
 * operation name, answer type and name, value pairs to invoke of XmlServiceSoapStub. Activities,
 * companies and settlements come as a Count operation plus a paged one with startItemNumber and
 * endItemNumber. The other lookups return the whole matching set in one answer. Statuses and types
 * are separate lookups keyed by an int ID, whose values the caller takes from those answers.
 */
package rs.nbs.communicationoffice;

/**
 * Axis 1.4 client stub of the CoreXmlService port; each answer is an XML data set as a string.
 */
public class CoreXmlServiceSoapStub extends XmlServiceSoapStub implements CoreXmlServiceSoap {

    public CoreXmlServiceSoapStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service);
    }

    public String getServiceVersion() throws java.rmi.RemoteException {
        return (String) invoke("GetServiceVersion", String.class);
    }

    public long getActivityCount(String languageCode, int statusID) throws java.rmi.RemoteException {
        // Activities are looked up per languageCode. The count uses the same two filters as
        // getActivity, so it sizes that method's item range.
        return (Long) invoke("GetActivityCount", Long.class, "languageCode", languageCode, "statusID", statusID);
    }

    public String getActivity(String languageCode, int statusID, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException {
        return (String) invoke("GetActivity", String.class, "languageCode", languageCode, "statusID", statusID, "startItemNumber", startItemNumber, "endItemNumber", endItemNumber);
    }

    public String getBank(String namePrefix, int statusID, int typeID, String partyCode, String city) throws java.rmi.RemoteException {
        // The three String filters can each be left out with null. statusID and typeID are ints
        // and are always sent.
        return (String) invoke("GetBank", String.class, "namePrefix", namePrefix, "statusID", statusID, "typeID", typeID, "partyCode", partyCode, "city", city);
    }

    public String getBankStatus(int statusID) throws java.rmi.RemoteException {
        return (String) invoke("GetBankStatus", String.class, "statusID", statusID);
    }

    public String getBankType(int typeID) throws java.rmi.RemoteException {
        return (String) invoke("GetBankType", String.class, "typeID", typeID);
    }

    public long getCompanyCount(String namePrefix, int statusID, String taxId, String city, int typeID, int countryID) throws java.rmi.RemoteException {
        // The Java parameter taxId goes out under the element name taxID. The wire name is always
        // the string literal here, not the Java name, so renaming a Java parameter changes nothing
        // on the wire.
        return (Long) invoke("GetCompanyCount", Long.class, "namePrefix", namePrefix, "statusID", statusID, "taxID", taxId, "city", city, "typeID", typeID, "countryID", countryID);
    }

    /**
     * The filters go by the names that CoreXmlServiceSoapProxy and NBS.getKomitenti give them:
     * name, city, the company's national identification number (MBR) and tax number (PIB).
     */
    public String getCompany(String companyID, int companyCode, String name, String city, int nationalIdentificationNumber, int taxIdentificationNumber, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException {
        // companyID is a String and can be omitted with null, while companyCode is an int and is
        // always sent. Both identification numbers are ints here, so they also go out as xsd:int.
        return (String) invoke("GetCompany", String.class, "companyID", companyID, "companyCode", companyCode, "name", name, "city", city,
                "nationalIdentificationNumber", nationalIdentificationNumber, "taxIdentificationNumber", taxIdentificationNumber,
                "startItemNumber", startItemNumber, "endItemNumber", endItemNumber);
    }

    public String getCompanyStatus(int statusID) throws java.rmi.RemoteException {
        return (String) invoke("GetCompanyStatus", String.class, "statusID", statusID);
    }

    public String getCompanyType(int typeID) throws java.rmi.RemoteException {
        return (String) invoke("GetCompanyType", String.class, "typeID", typeID);
    }

    public String getCountry(String namePrefix, int statusID, String alpha2Code, String alpha3Code, String CEPCOCode) throws java.rmi.RemoteException {
        // Any of the four String filters can be omitted by passing null; statusID is always
        // present.
        return (String) invoke("GetCountry", String.class, "namePrefix", namePrefix, "statusID", statusID, "alpha2Code", alpha2Code, "alpha3Code", alpha3Code, "CEPCOCode", CEPCOCode);
    }

    public String getCountryByCurrency(String currencyCode, int statusID, String languageCode, String name) throws java.rmi.RemoteException {
        return (String) invoke("GetCountryByCurrency", String.class, "currencyCode", currencyCode, "statusID", statusID, "languageCode", languageCode, "name", name);
    }

    public String getCurrencyConvertible(int statusID, short statusConvertible) throws java.rmi.RemoteException {
        // statusConvertible is a short, which xmlType sends as xsd:short rather than xsd:int.
        return (String) invoke("GetCurrencyConvertible", String.class, "statusID", statusID, "statusConvertible", statusConvertible);
    }

    public String getCurrencyGroup(short typeID) throws java.rmi.RemoteException {
        // typeID is a short here, unlike the int type IDs of the other lookups, so it goes out as
        // xsd:short.
        return (String) invoke("GetCurrencyGroup", String.class, "typeID", typeID);
    }

    public String getCurrencyDenomination(String name, int statusID, String code, int typeID, int currencyID) throws java.rmi.RemoteException {
        return (String) invoke("GetCurrencyDenomination", String.class, "name", name, "statusID", statusID, "code", code, "typeID", typeID, "currencyID", currencyID);
    }

    public String getCurrencyDenominationStatus(int statusID) throws java.rmi.RemoteException {
        return (String) invoke("GetCurrencyDenominationStatus", String.class, "statusID", statusID);
    }

    public String getCurrencyDenominationType(int typeID) throws java.rmi.RemoteException {
        return (String) invoke("GetCurrencyDenominationType", String.class, "typeID", typeID);
    }

    public String getCurrency(String namePrefix, Integer currencyNOM, String currencyALFA, String languageCode) throws java.rmi.RemoteException {
        // currencyNOM is an Integer rather than an int. Passing null leaves the numeric code out
        // of the request, whereas the int filters of the other methods are always sent.
        return (String) invoke("GetCurrency", String.class, "namePrefix", namePrefix, "currencyNOM", currencyNOM, "currencyALFA", currencyALFA, "languageCode", languageCode);
    }

    public String getCurrencyByCountry(String countryALFA, int statusID, String languageCode, String name, String alphaCode) throws java.rmi.RemoteException {
        return (String) invoke("GetCurrencyByCountry", String.class, "countryALFA", countryALFA, "statusID", statusID, "languageCode", languageCode, "name", name, "alphaCode", alphaCode);
    }

    public String getRegion(String namePrefix, int regionID) throws java.rmi.RemoteException {
        // Regions and municipalities both filter by an element named regionID. For municipalities
        // it selects those within that region.
        return (String) invoke("GetRegion", String.class, "namePrefix", namePrefix, "regionID", regionID);
    }

    public String getMunicipality(String namePrefix, int regionID) throws java.rmi.RemoteException {
        return (String) invoke("GetMunicipality", String.class, "namePrefix", namePrefix, "regionID", regionID);
    }

    public long getSettlementCount(String namePrefix, int municipalityID) throws java.rmi.RemoteException {
        // Counts the settlements of one municipality, matching the filters of getSettlement, so
        // the count bounds the item range asked for there.
        return (Long) invoke("GetSettlementCount", Long.class, "namePrefix", namePrefix, "municipalityID", municipalityID);
    }

    public String getSettlement(String namePrefix, int municipalityID, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException {
        return (String) invoke("GetSettlement", String.class, "namePrefix", namePrefix, "municipalityID", municipalityID, "startItemNumber", startItemNumber, "endItemNumber", endItemNumber);
    }
}
