package rs.nbs.communicationoffice;

/**
 * This web service provides auxiliary data for other services.
 */
public interface CoreXmlServiceSoap extends java.rmi.Remote {

    public java.lang.String getServiceVersion() throws java.rmi.RemoteException;

    /**
     * This operation is used to get the total number of records obtained by a particular
     * search criteria.
     */
    public long getActivityCount(java.lang.String languageCode, int statusID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the list of NACE rev2 activities.
     */
    public java.lang.String getActivity(java.lang.String languageCode, int statusID, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException;

    /**
     * This operation is used to search bank by specific filter. For example, by name, status,
     * code, etc.
     */
    public java.lang.String getBank(java.lang.String namePrefix, int statusID, int typeID, java.lang.String partyCode, java.lang.String city) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the list of bank status.
     */
    public java.lang.String getBankStatus(int statusID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the list of bank types.
     */
    public java.lang.String getBankType(int typeID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the total number of records obtained by a particular
     * search criteria.
     */
    public long getCompanyCount(java.lang.String namePrefix, int statusID, java.lang.String taxId, java.lang.String city, int typeID, int countryID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the list of companies by specific filter (namePrefix,
     * status, taxId, city, type, country).
     */
    public java.lang.String getCompany(java.lang.String namePrefix, int statusID, java.lang.String taxID, java.lang.String city, int typeID, int countryID, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the list of company status.
     */
    public java.lang.String getCompanyStatus(int statusID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get information about company types.
     */
    public java.lang.String getCompanyType(int typeID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get information about countries.
     */
    public java.lang.String getCountry(java.lang.String namePrefix, int statusID, java.lang.String alpha2Code, java.lang.String alpha3Code, java.lang.String CEPCOCode) throws java.rmi.RemoteException;

    /**
     * This operation is used to get a list of countries with a particular currency as a
     * basis for search.
     */
    public java.lang.String getCountryByCurrency(java.lang.String currencyCode, int statusID, java.lang.String languageCode, java.lang.String name) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the list of currencies which are convertible or non-convertible
     * (based on statusConvertible parameter).
     */
    public java.lang.String getCurrencyConvertible(int statusID, short statusConvertible) throws java.rmi.RemoteException;

    /**
     * This operation is used to get a list of currencies in the appropriate group.
     */
    public java.lang.String getCurrencyGroup(short typeID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get a list of all the currency notes and coins.
     */
    public java.lang.String getCurrencyDenomination(java.lang.String name, int statusID, java.lang.String code, int typeID, int currencyID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get info about currency denomination status.
     */
    public java.lang.String getCurrencyDenominationStatus(int statusID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get info about currency denomination type.
     */
    public java.lang.String getCurrencyDenominationType(int typeID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the list of currencies.
     */
    public java.lang.String getCurrency(java.lang.String namePrefix, java.lang.Integer currencyNOM, java.lang.String currencyALFA, java.lang.String languageCode) throws java.rmi.RemoteException;

    /**
     * This operation is used to get a list of currencies with a particular country as a
     * basis for search.
     */
    public java.lang.String getCurrencyByCountry(java.lang.String countryALFA, int statusID, java.lang.String languageCode, java.lang.String name, java.lang.String alphaCode) throws java.rmi.RemoteException;

    /**
     * This operation is used to get information about the regions.
     */
    public java.lang.String getRegion(java.lang.String namePrefix, int regionID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get a list of municipalities.
     */
    public java.lang.String getMunicipality(java.lang.String namePrefix, int regionID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the total number of records obtained by a particular
     * search criteria.
     */
    public long getSettlementCount(java.lang.String namePrefix, int municipalityID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the list of settlements.
     */
    public java.lang.String getSettlement(java.lang.String namePrefix, int municipalityID, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException;
}
