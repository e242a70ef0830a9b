/*
 * Gives callers a CompanyAccountXmlServiceSoap that forwards each operation to a stub obtained
 * from a newly created CompanyAccountXmlServiceLocator. The stub is requested during construction
 * and again whenever the delegate field is found null. _endpoint and the stub's endpoint-address
 * property are kept in step: an endpoint supplied by the caller overrides the stub's, and
 * otherwise the stub's value is copied into _endpoint. setEndpoint pushes a new address onto the
 * stub when one exists.
 */
package rs.nbs.communicationoffice;

public class CompanyAccountXmlServiceSoapProxy implements rs.nbs.communicationoffice.CompanyAccountXmlServiceSoap {
  /**
   * Holds the constructor argument or the latest setEndpoint value; with neither, initialization
   * fills it from the stub's own address property.
   */
  private String _endpoint = null;
  /**
   * The delegate that every interface method forwards to.
   */
  private rs.nbs.communicationoffice.CompanyAccountXmlServiceSoap companyAccountXmlServiceSoap = null;
  
  /**
   * Initialization runs here, so a ServiceException from the locator makes the constructor itself
   * throw IllegalStateException.
   */
  public CompanyAccountXmlServiceSoapProxy() {
    _initCompanyAccountXmlServiceSoapProxy();
  }
  
  public CompanyAccountXmlServiceSoapProxy(String endpoint) {
    // Assigned before initialization, because initialization checks _endpoint to decide whether to
    // push it onto the stub or read the stub's address back.
    _endpoint = endpoint;
    _initCompanyAccountXmlServiceSoapProxy();
  }
  
  private void _initCompanyAccountXmlServiceSoapProxy() {
    // A ServiceException from the locator is rethrown unchecked, with its cause, so a call never
    // runs on a null stub.
    try {
      // A fresh locator is created for each initialization, so address or WSDD-name changes made
      // on some other locator instance do not reach this proxy.
      companyAccountXmlServiceSoap = (new rs.nbs.communicationoffice.CompanyAccountXmlServiceLocator()).getCompanyAccountXmlServiceSoap();
      if (companyAccountXmlServiceSoap != null) {
        // Example: new CompanyAccountXmlServiceSoapProxy(e) sets the stub's address property to e;
        // the no-argument constructor keeps the locator's default address and records it, so
        // getEndpoint then returns that default.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)companyAccountXmlServiceSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)companyAccountXmlServiceSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {
      throw new IllegalStateException(serviceException);
    }
  }
  
  /**
   * Returns the constructor argument, the latest setEndpoint value, or the address read from the
   * stub during initialization.
   */
  public String getEndpoint() {
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    // When the delegate is null only the field changes; the next initialization applies it,
    // because _endpoint is then non-null.
    if (companyAccountXmlServiceSoap != null)
      ((javax.xml.rpc.Stub)companyAccountXmlServiceSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  /**
   * Hands out the delegate itself, so endpoint changes made directly on it bypass _endpoint and
   * are not reflected by getEndpoint.
   */
  public rs.nbs.communicationoffice.CompanyAccountXmlServiceSoap getCompanyAccountXmlServiceSoap() {
    // Each delegating method repeats this check. If initialization fails again, it throws
    // IllegalStateException.
    if (companyAccountXmlServiceSoap == null)
      _initCompanyAccountXmlServiceSoapProxy();
    return companyAccountXmlServiceSoap;
  }
  
  public java.lang.String getServiceVersion() throws java.rmi.RemoteException{
    if (companyAccountXmlServiceSoap == null)
      _initCompanyAccountXmlServiceSoapProxy();
    // When initialization has failed, this throws IllegalStateException rather than
    // RemoteException.
    return companyAccountXmlServiceSoap.getServiceVersion();
  }
  
  public long getCompanyAccountCount(long nationalIdentificationNumber, java.lang.String taxIdentificationNumber, long bankCode, long accountNumber, int controlNumber, java.lang.String companyName, java.lang.String city) throws java.rmi.RemoteException{
    if (companyAccountXmlServiceSoap == null)
      _initCompanyAccountXmlServiceSoapProxy();
    // All seven criteria reach the stub unchanged; this class does no validation, and a
    // RemoteException from the stub propagates to the caller as is.
    return companyAccountXmlServiceSoap.getCompanyAccountCount(nationalIdentificationNumber, taxIdentificationNumber, bankCode, accountNumber, controlNumber, companyName, city);
  }
  
  public java.lang.String getCompanyAccount(long nationalIdentificationNumber, java.lang.String taxIdentificationNumber, long bankCode, long accountNumber, int controlNumber, java.lang.String companyName, java.lang.String city, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException{
    if (companyAccountXmlServiceSoap == null)
      _initCompanyAccountXmlServiceSoapProxy();
    // The item range startItemNumber to endItemNumber is forwarded as given, without any check
    // that start is at most end.
    return companyAccountXmlServiceSoap.getCompanyAccount(nationalIdentificationNumber, taxIdentificationNumber, bankCode, accountNumber, controlNumber, companyName, city, startItemNumber, endItemNumber);
  }
  
  public java.lang.String getCompanyAccountByNationalIdentificationNumber(long nationalIdentificationNumber) throws java.rmi.RemoteException{
    if (companyAccountXmlServiceSoap == null)
      _initCompanyAccountXmlServiceSoapProxy();
    // Single-argument lookup forwarded directly after the initialization check.
    return companyAccountXmlServiceSoap.getCompanyAccountByNationalIdentificationNumber(nationalIdentificationNumber);
  }
  
  public java.lang.String getCompanyAccountStatus(int companyAccountStatusID) throws java.rmi.RemoteException{
    if (companyAccountXmlServiceSoap == null)
      _initCompanyAccountXmlServiceSoapProxy();
    return companyAccountXmlServiceSoap.getCompanyAccountStatus(companyAccountStatusID);
  }
  
  public java.lang.String getCompanyAccountType(int companyAccountTypeID) throws java.rmi.RemoteException{
    if (companyAccountXmlServiceSoap == null)
      _initCompanyAccountXmlServiceSoapProxy();
    // Status and type lookups pass their int identifiers through unchanged.
    return companyAccountXmlServiceSoap.getCompanyAccountType(companyAccountTypeID);
  }
  
  public long getCompanyAccountUpdatedCount(java.lang.String dateFrom, java.lang.String dateTo) throws java.rmi.RemoteException{
    if (companyAccountXmlServiceSoap == null)
      _initCompanyAccountXmlServiceSoapProxy();
    // The date strings are forwarded as text; nothing here parses them or checks their format.
    return companyAccountXmlServiceSoap.getCompanyAccountUpdatedCount(dateFrom, dateTo);
  }
  
  public java.lang.String getCompanyAccountTop(long nationalIdentificationNumber, java.lang.String taxIdentificationNumber, long bankCode, long accountNumber, int controlNumber, java.lang.String companyName, java.lang.String city) throws java.rmi.RemoteException{
    if (companyAccountXmlServiceSoap == null)
      _initCompanyAccountXmlServiceSoapProxy();
    return companyAccountXmlServiceSoap.getCompanyAccountTop(nationalIdentificationNumber, taxIdentificationNumber, bankCode, accountNumber, controlNumber, companyName, city);
  }
  
  public java.lang.String getCompanyAccountUpdated(java.lang.String dateFrom, java.lang.String dateTo, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException{
    if (companyAccountXmlServiceSoap == null)
      _initCompanyAccountXmlServiceSoapProxy();
    // Dates and the item range are forwarded exactly as received, in the same order as the
    // interface declares them.
    return companyAccountXmlServiceSoap.getCompanyAccountUpdated(dateFrom, dateTo, startItemNumber, endItemNumber);
  }
  
  public java.lang.String getCompanyAccountOriginByNationalIdNumber(long nationalIdentificationNumber) throws java.rmi.RemoteException{
    if (companyAccountXmlServiceSoap == null)
      _initCompanyAccountXmlServiceSoapProxy();
    // As in the other delegating methods, this relies on the check above having produced a
    // non-null delegate.
    return companyAccountXmlServiceSoap.getCompanyAccountOriginByNationalIdNumber(nationalIdentificationNumber);
  }
  
  
}
