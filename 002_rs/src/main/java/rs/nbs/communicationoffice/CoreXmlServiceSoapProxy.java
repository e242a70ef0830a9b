/*
 * Forwards every CoreXmlServiceSoap call to a port obtained from CoreXmlServiceLocator, adding no
 * logic of its own beyond endpoint handling and lazy creation. The endpoint address lives in two
 * places that the class keeps in step: the _endpoint field and the stub property
 * javax.xml.rpc.service.endpoint.address. A value given to the constructor or to setEndpoint is
 * written onto the stub, while with no value the field is filled from the stub's own property.
 * Each delegating method first rebuilds the port when the field holding it is null, then passes
 * its arguments and result through unchanged.
 */
package rs.nbs.communicationoffice;

public class CoreXmlServiceSoapProxy implements CoreXmlServiceSoap {
  /**
   * Null until a constructor argument or setEndpoint supplies it, or until initialisation copies
   * it from the stub; getEndpoint returns this cached value.
   */
  private String _endpoint = null;
  /**
   * The port every call is forwarded to; it is cast to javax.xml.rpc.Stub for endpoint handling,
   * so a port of another type would fail with ClassCastException.
   */
  private CoreXmlServiceSoap coreXmlServiceSoap = null;
  
  /**
   * With no endpoint given, initialisation adopts whatever address the stub already carries.
   */
  public CoreXmlServiceSoapProxy() {
    _initCoreXmlServiceSoapProxy();
  }
  
  public CoreXmlServiceSoapProxy(String endpoint) {
    // The field is set before initialisation so that the new stub is pointed at it; in the other
    // order the stub would keep its default address while the field claimed the new one.
    _endpoint = endpoint;
    _initCoreXmlServiceSoapProxy();
  }
  
  /**
   * A ServiceException from the locator is rethrown unchecked, with its cause, so a call never
   * runs on a null port.
   */
  private void _initCoreXmlServiceSoapProxy() {
    try {
      // A fresh locator is created on each attempt and not kept, so nothing but the port itself
      // survives initialisation.
      coreXmlServiceSoap = (new CoreXmlServiceLocator()).getCoreXmlServiceSoap();
      if (coreXmlServiceSoap != null) {
        // A caller-supplied endpoint wins over the stub's address; otherwise the stub's address is
        // copied into the field so getEndpoint reports the one actually used.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)coreXmlServiceSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)coreXmlServiceSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {
      // Because this is unchecked, it also escapes both constructors, so a failing lookup prevents
      // the proxy from being built at all.
      throw new IllegalStateException(serviceException);
    }
  }
  
  public String getEndpoint() {
    // Reads the cached field, not the stub, so a change made directly on the port returned by
    // getCoreXmlServiceSoap is not seen here.
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    // When no port exists yet only the field changes; the next initialisation then finds a
    // non-null _endpoint and applies it to the new stub.
    if (coreXmlServiceSoap != null)
      ((javax.xml.rpc.Stub)coreXmlServiceSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  /**
   * Throws IllegalStateException if initialisation fails again.
   */
  public CoreXmlServiceSoap getCoreXmlServiceSoap() {
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    // Returns the live port reference, so property changes made on it bypass the _endpoint field.
    return coreXmlServiceSoap;
  }
  
  /**
   * This and every delegating method below retry initialisation once. If that fails again, the
   * call throws IllegalStateException instead of RemoteException.
   */
  public String getServiceVersion() throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getServiceVersion();
  }
  
  /**
   * Returns a long count, while getActivity below takes a startItemNumber and endItemNumber; the
   * proxy checks neither value nor their order.
   */
  public long getActivityCount(String activityID, int activityCode) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getActivityCount(activityID, activityCode);
  }
  
  public String getActivity(String activityID, int activityCode, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getActivity(activityID, activityCode, startItemNumber, endItemNumber);
  }
  
  /**
   * All five lookup values, including the date string, go to the port untouched; no format check
   * or null handling happens here.
   */
  public String getBank(String bankID, int bankCode, int nationalIdentificationNumber, String taxIdentificationNumber, String date) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getBank(bankID, bankCode, nationalIdentificationNumber, taxIdentificationNumber, date);
  }
  
  public String getBankStatus(int bankStatusID) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getBankStatus(bankStatusID);
  }
  
  public String getBankType(int bankTypeID) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getBankType(bankTypeID);
  }
  
  /**
   * Shares its six filters with getCompany, which adds the two item-number bounds.
   */
  public long getCompanyCount(String companyID, int companyCode, String name, String city, int nationalIdentificationNumber, int taxIdentificationNumber) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getCompanyCount(companyID, companyCode, name, city, nationalIdentificationNumber, taxIdentificationNumber);
  }
  
  public String getCompany(String companyID, int companyCode, String name, String city, int nationalIdentificationNumber, int taxIdentificationNumber, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getCompany(companyID, companyCode, name, city, nationalIdentificationNumber, taxIdentificationNumber, startItemNumber, endItemNumber);
  }
  
  public String getCompanyStatus(int companyStatusID) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getCompanyStatus(companyStatusID);
  }
  
  public String getCompanyType(int companyTypeID) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getCompanyType(companyTypeID);
  }
  
  public String getCountry(String countryID, int countryCode, String countryCodeNumChar, String countryCodeAlfaChar3, String countryCodeAlfaChar2) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getCountry(countryID, countryCode, countryCodeNumChar, countryCodeAlfaChar3, countryCodeAlfaChar2);
  }
  
  public String getCountryByCurrency(String currencyID, int currencyCode, String currencyCodeNumChar, String currencyCodeAlfaChar) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getCountryByCurrency(currencyID, currencyCode, currencyCodeNumChar, currencyCodeAlfaChar);
  }
  
  public String getCurrencyConvertible(int currencyCode, short currencyGroupID) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getCurrencyConvertible(currencyCode, currencyGroupID);
  }
  
  public String getCurrencyGroup(short currencyGroupID) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getCurrencyGroup(currencyGroupID);
  }
  
  public String getCurrencyDenomination(String currencyDenominationID, int currencyDenominationCode, String currencyID, int currencyDenominationStatusID, int currencyDenominationTypeID) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getCurrencyDenomination(currencyDenominationID, currencyDenominationCode, currencyID, currencyDenominationStatusID, currencyDenominationTypeID);
  }
  
  public String getCurrencyDenominationStatus(int currencyDenominationStatusID) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getCurrencyDenominationStatus(currencyDenominationStatusID);
  }
  
  public String getCurrencyDenominationType(int currencyDenominationTypeID) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getCurrencyDenominationType(currencyDenominationTypeID);
  }
  
  /**
   * currencyCode is a boxed Integer here, unlike the int codes elsewhere, so null can be handed on
   * to the port unchanged.
   */
  public String getCurrency(String currencyID, Integer currencyCode, String currencyCodeNumChar, String currencyCodeAlfaChar) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getCurrency(currencyID, currencyCode, currencyCodeNumChar, currencyCodeAlfaChar);
  }
  
  public String getCurrencyByCountry(String countryID, int countryCode, String countryCodeNumChar, String countryCodeAlfaChar3, String countryCodeAlfaChar2) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getCurrencyByCountry(countryID, countryCode, countryCodeNumChar, countryCodeAlfaChar3, countryCodeAlfaChar2);
  }
  
  public String getRegion(String regionID, int regionCode) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getRegion(regionID, regionCode);
  }
  
  public String getMunicipality(String municipalityID, int municipalityCode) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getMunicipality(municipalityID, municipalityCode);
  }
  
  /**
   * Counterpart of getSettlement below, which adds startItemNumber and endItemNumber to the same
   * two filters.
   */
  public long getSettlementCount(String settlementID, int settlementCode) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getSettlementCount(settlementID, settlementCode);
  }
  
  public String getSettlement(String settlementID, int settlementCode, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException{
    if (coreXmlServiceSoap == null)
      _initCoreXmlServiceSoapProxy();
    return coreXmlServiceSoap.getSettlement(settlementID, settlementCode, startItemNumber, endItemNumber);
  }
  
  
}
