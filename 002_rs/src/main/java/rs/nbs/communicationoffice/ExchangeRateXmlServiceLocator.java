/*
 * Builds ExchangeRateXmlServiceSoapStub ports on top of the Axis client Service, each bound to
 * this locator and to the address and WSDD port name the locator holds at that moment. The address
 * is set per instance from a built-in default passed through Util.getAddress and may later be
 * replaced by the endpoint setters, which affect only stubs created afterwards. getPort routes
 * requests by interface or port QName to the same stub construction, and any failure along the way
 * surfaces as ServiceException.
 */
package rs.nbs.communicationoffice;

public class ExchangeRateXmlServiceLocator extends org.apache.axis.client.Service implements ExchangeRateXmlService {

    public ExchangeRateXmlServiceLocator() {
    }


    public ExchangeRateXmlServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public ExchangeRateXmlServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    /**
     * Field initialisers run after whichever super constructor was chosen, so every constructor
     * ends up with this address.
     */
    private java.lang.String ExchangeRateXmlServiceSoap_address = rs.evvinor.webservice.client.nbs.Util.getAddress("https://webservices.nbs.rs/CommunicationOfficeService1_0/ExchangeRateXmlService.asmx");

    public java.lang.String getExchangeRateXmlServiceSoapAddress() {
        return ExchangeRateXmlServiceSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String ExchangeRateXmlServiceSoapWSDDServiceName = "ExchangeRateXmlServiceSoap";

    public java.lang.String getExchangeRateXmlServiceSoapWSDDServiceName() {
        return ExchangeRateXmlServiceSoapWSDDServiceName;
    }

    public void setExchangeRateXmlServiceSoapWSDDServiceName(java.lang.String name) {
        ExchangeRateXmlServiceSoapWSDDServiceName = name;
    }

    public ExchangeRateXmlServiceSoap getExchangeRateXmlServiceSoap() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // The address is parsed on each call, so a malformed value set earlier is only
            // reported here, as a ServiceException wrapping MalformedURLException.
            endpoint = new java.net.URL(ExchangeRateXmlServiceSoap_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getExchangeRateXmlServiceSoap(endpoint);
    }

    public ExchangeRateXmlServiceSoap getExchangeRateXmlServiceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            ExchangeRateXmlServiceSoapStub _stub = new ExchangeRateXmlServiceSoapStub(portAddress, this);
            // Taking the name at stub creation means a later
            // setExchangeRateXmlServiceSoapWSDDServiceName call leaves existing stubs unchanged.
            _stub.setPortName(getExchangeRateXmlServiceSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault while building the stub is rethrown as a ServiceException.
            throw new javax.xml.rpc.ServiceException(e);
        }
    }

    public void setExchangeRateXmlServiceSoapEndpointAddress(java.lang.String address) {
        // No check happens here; parsing waits until the next stub is requested.
        ExchangeRateXmlServiceSoap_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Matches the port interface itself or any subtype of it; a null argument makes
            // isAssignableFrom throw, which the catch below wraps.
            if (ExchangeRateXmlServiceSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                ExchangeRateXmlServiceSoapStub _stub = new ExchangeRateXmlServiceSoapStub(new java.net.URL(ExchangeRateXmlServiceSoap_address), this);
                _stub.setPortName(getExchangeRateXmlServiceSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Catching Throwable folds URL errors, AxisFault and unchecked errors alike into one
            // ServiceException with the cause kept.
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * Get the stub for the given port name; unknown or missing port names
     * fall back to the lookup by interface.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace of portName is ignored; the known name
        // gets the stub with its default WSDD name.
        if ("ExchangeRateXmlServiceSoap".equals(inputPortName)) {
            return getExchangeRateXmlServiceSoap();
        }
        else  {
            // Any other name still gets the same stub by interface, then carries the caller's
            // QName as its port name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://communicationoffice.nbs.rs", "ExchangeRateXmlService");
    }

    /**
     * Built on first use by getPorts and reused afterwards; it holds the single port QName.
     */
    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://communicationoffice.nbs.rs", "ExchangeRateXmlServiceSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// The match is exact and case-sensitive; a null portName fails it and lands in the exception
// branch.
if ("ExchangeRateXmlServiceSoap".equals(portName)) {
            setExchangeRateXmlServiceSoapEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // A null QName throws NullPointerException here before any port name is checked.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
