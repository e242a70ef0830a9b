/*
 * Wraps a stub from ExchangeRateXmlServiceLocator and forwards each ExchangeRateXmlServiceSoap
 * call to it unchanged. Initialisation builds a new locator, asks it for a stub at the locator's
 * default address, then either overrides that address with a caller-supplied endpoint or records
 * the stub's address in _endpoint. Every delegating method repeats the null check on the stub,
 * rebuilding it if needed, before forwarding arguments and result as they are.
 */
package rs.nbs.communicationoffice;

import java.math.BigDecimal;

public class ExchangeRateXmlServiceSoapProxy implements ExchangeRateXmlServiceSoap {
  /**
   * Kept in step with the stub's endpoint property by initialisation and setEndpoint; read back by
   * getEndpoint without consulting the stub.
   */
  private String _endpoint = null;
  /**
   * Cast to javax.xml.rpc.Stub whenever the endpoint is read or written.
   */
  private ExchangeRateXmlServiceSoap exchangeRateXmlServiceSoap = null;
  
  /**
   * Leaves _endpoint null so initialisation copies in the address the locator gave the stub.
   */
  public ExchangeRateXmlServiceSoapProxy() {
    _initExchangeRateXmlServiceSoapProxy();
  }
  
  public ExchangeRateXmlServiceSoapProxy(String endpoint) {
    // Assigned before initialisation so the fresh stub is redirected; assigning afterwards would
    // leave the stub on the locator's default address.
    _endpoint = endpoint;
    _initExchangeRateXmlServiceSoapProxy();
  }
  
  /**
   * A ServiceException from the locator is rethrown unchecked, with its cause, so a call never
   * runs on a null delegate.
   */
  private void _initExchangeRateXmlServiceSoapProxy() {
    try {
      // The locator parses its address and builds a new stub, wrapping a bad URL or an AxisFault
      // in ServiceException, which the catch below turns into IllegalStateException.
      exchangeRateXmlServiceSoap = (new ExchangeRateXmlServiceLocator()).getExchangeRateXmlServiceSoap();
      if (exchangeRateXmlServiceSoap != null) {
        // A non-null _endpoint replaces the locator's address on the stub; only when none was
        // given does the field take the stub's address.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)exchangeRateXmlServiceSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)exchangeRateXmlServiceSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {
      // Thrown from the constructors too, so a bad default address stops construction of the
      // proxy.
      throw new IllegalStateException(serviceException);
    }
  }
  
  public String getEndpoint() {
    // Returns the cached value; an address changed directly on the stub is not reflected.
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    // With no stub yet, only the field is updated, and the next initialisation applies it.
    if (exchangeRateXmlServiceSoap != null)
      ((javax.xml.rpc.Stub)exchangeRateXmlServiceSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  /**
   * Throws IllegalStateException if the lookup still fails.
   */
  public ExchangeRateXmlServiceSoap getExchangeRateXmlServiceSoap() {
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    // Hands out the live stub, so endpoint changes made on it bypass _endpoint.
    return exchangeRateXmlServiceSoap;
  }
  
  /**
   * Like every method below, this retries initialisation when the delegate is null. If that fails
   * again, the call throws IllegalStateException, not RemoteException.
   */
  public String getServiceVersion() throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    return exchangeRateXmlServiceSoap.getServiceVersion();
  }
  
  public long getExchangeRateListCount(int exchangeRateListNumber, int year, String date, int exchangeRateListTypeID) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    // Count and list share four filters; the list call adds startItemNumber and endItemNumber,
    // passed on without range or order checks.
    return exchangeRateXmlServiceSoap.getExchangeRateListCount(exchangeRateListNumber, year, date, exchangeRateListTypeID);
  }
  
  public String getExchangeRateList(int exchangeRateListNumber, int year, String date, int exchangeRateListTypeID, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    return exchangeRateXmlServiceSoap.getExchangeRateList(exchangeRateListNumber, year, date, exchangeRateListTypeID, startItemNumber, endItemNumber);
  }
  
  public String getExchangeRateListComment(String exchangeRateListID) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    return exchangeRateXmlServiceSoap.getExchangeRateListComment(exchangeRateListID);
  }
  
  public String getExchangeRateListType(int exchangeRateListTypeID) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    return exchangeRateXmlServiceSoap.getExchangeRateListType(exchangeRateListTypeID);
  }
  
  public String getExchangeRateByCurrency(int currencyCode, String dateFrom, String dateTo, int exchangeRateListTypeID) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    // Both date strings go through untouched; no parsing or ordering check happens in the proxy.
    return exchangeRateXmlServiceSoap.getExchangeRateByCurrency(currencyCode, dateFrom, dateTo, exchangeRateListTypeID);
  }
  
  public String getExchangeRateByDate(String date, int exchangeRateListTypeID) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    return exchangeRateXmlServiceSoap.getExchangeRateByDate(date, exchangeRateListTypeID);
  }
  
  public String getExchangeRateByListNumber(int exchangeRateListNumber, int year, int exchangeRateListTypeID) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    return exchangeRateXmlServiceSoap.getExchangeRateByListNumber(exchangeRateListNumber, year, exchangeRateListTypeID);
  }
  
  public String getCurrentExchangeRateList(int exchangeRateListTypeID) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    return exchangeRateXmlServiceSoap.getCurrentExchangeRateList(exchangeRateListTypeID);
  }
  
  public String getCurrentExchangeRate(int exchangeRateListTypeID) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    return exchangeRateXmlServiceSoap.getCurrentExchangeRate(exchangeRateListTypeID);
  }
  
  public BigDecimal getCurrentExchangeRateByRateType(int currencyCode, int exchangeRateListTypeID, int rateType) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    // The BigDecimal comes straight from the stub; the proxy does no rounding or scaling.
    return exchangeRateXmlServiceSoap.getCurrentExchangeRateByRateType(currencyCode, exchangeRateListTypeID, rateType);
  }
  
  public BigDecimal getExchangeRateByRateType(int currencyCode, String date, int exchangeRateListTypeID, int rateType) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    return exchangeRateXmlServiceSoap.getExchangeRateByRateType(currencyCode, date, exchangeRateListTypeID, rateType);
  }
  
  public String getExchangeRateRsdEur(String date, int typeID) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    return exchangeRateXmlServiceSoap.getExchangeRateRsdEur(date, typeID);
  }
  
  /**
   * dateFrom and dateTo are forwarded as given, like every other argument.
   */
  public String getExchangeRateRsdEurByPeriod(String dateFrom, String dateTo, int typeID) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    return exchangeRateXmlServiceSoap.getExchangeRateRsdEurByPeriod(dateFrom, dateTo, typeID);
  }
  
  public String getCurrentExchangeRateRsdEur() throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    // No arguments, so the only failures possible here come from initialisation and the remote
    // call itself.
    return exchangeRateXmlServiceSoap.getCurrentExchangeRateRsdEur();
  }
  
  public String getExchangeRateRsdEurType(int typeID) throws java.rmi.RemoteException{
    if (exchangeRateXmlServiceSoap == null)
      _initExchangeRateXmlServiceSoapProxy();
    return exchangeRateXmlServiceSoap.getExchangeRateRsdEurType(typeID);
  }
  
  
}
