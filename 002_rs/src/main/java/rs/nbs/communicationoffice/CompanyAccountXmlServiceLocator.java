/*
 * Builds Axis client stubs for the company-account SOAP port and holds the endpoint address and
 * port name those stubs receive. The address field starts as the result of Util.getAddress on the
 * service's default URL, and setCompanyAccountXmlServiceSoapEndpointAddress or either
 * setEndpointAddress overload can replace it. The WSDD name field supplies each new stub's port
 * name. Every method that returns a stub reads these fields at the moment it builds a
 * CompanyAccountXmlServiceSoapStub, so a setting changed afterwards applies only to stubs built
 * later.
 */
package rs.nbs.communicationoffice;

public class CompanyAccountXmlServiceLocator extends org.apache.axis.client.Service implements rs.nbs.communicationoffice.CompanyAccountXmlService {

    /**
     * Relies on the implicit call to Axis Service's no-argument constructor for engine
     * configuration.
     */
    public CompanyAccountXmlServiceLocator() {
    }


    public CompanyAccountXmlServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    /**
     * Hands the WSDL location and service QName to the Axis Service constructor, whose
     * ServiceException propagates unchanged.
     */
    public CompanyAccountXmlServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    /**
     * The field initializer runs for each new locator, so each instance has its own address and
     * changing it on one locator leaves the others alone.
     */
    private java.lang.String CompanyAccountXmlServiceSoap_address = rs.evvinor.webservice.client.nbs.Util.getAddress("https://webservices.nbs.rs/CommunicationOfficeService1_0/CompanyAccountXmlService.asmx");

    public java.lang.String getCompanyAccountXmlServiceSoapAddress() {
        return CompanyAccountXmlServiceSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String CompanyAccountXmlServiceSoapWSDDServiceName = "CompanyAccountXmlServiceSoap";

    public java.lang.String getCompanyAccountXmlServiceSoapWSDDServiceName() {
        return CompanyAccountXmlServiceSoapWSDDServiceName;
    }

    /**
     * Only stubs built after this call get the new port name; existing stubs keep theirs.
     */
    public void setCompanyAccountXmlServiceSoapWSDDServiceName(java.lang.String name) {
        CompanyAccountXmlServiceSoapWSDDServiceName = name;
    }

    /**
     * Parses the stored address before any stub exists, so a malformed value surfaces as a
     * ServiceException whose cause is the MalformedURLException.
     */
    public rs.nbs.communicationoffice.CompanyAccountXmlServiceSoap getCompanyAccountXmlServiceSoap() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(CompanyAccountXmlServiceSoap_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getCompanyAccountXmlServiceSoap(endpoint);
    }

    /**
     * Ignores the stored address entirely: the stub targets portAddress, and only its port name
     * still comes from the WSDD name field.
     */
    public rs.nbs.communicationoffice.CompanyAccountXmlServiceSoap getCompanyAccountXmlServiceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            rs.nbs.communicationoffice.CompanyAccountXmlServiceSoapStub _stub = new rs.nbs.communicationoffice.CompanyAccountXmlServiceSoapStub(portAddress, this);
            _stub.setPortName(getCompanyAccountXmlServiceSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault while building the stub is rethrown as a ServiceException.
            throw new javax.xml.rpc.ServiceException(e);
        }
    }

    /**
     * Stores the string without checking it; a malformed value fails only when a later getter
     * parses it into a URL.
     */
    public void setCompanyAccountXmlServiceSoapEndpointAddress(java.lang.String address) {
        CompanyAccountXmlServiceSoap_address = address;
    }


    // Use to get a proxy class for CompanyAccountXmlServiceSoap
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // Anything thrown while testing the interface, parsing the stored address or constructing
        // the stub is caught as Throwable and wrapped in ServiceException.
        try {
            // Matches when the requested type is CompanyAccountXmlServiceSoap or a subtype of it;
            // java.rmi.Remote.class, a supertype, does not match and reaches the exception below.
            if (rs.nbs.communicationoffice.CompanyAccountXmlServiceSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                rs.nbs.communicationoffice.CompanyAccountXmlServiceSoapStub _stub = new rs.nbs.communicationoffice.CompanyAccountXmlServiceSoapStub(new java.net.URL(CompanyAccountXmlServiceSoap_address), this);
                _stub.setPortName(getCompanyAccountXmlServiceSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached only when the requested interface did not match.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // A null port name means the stub is chosen by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName in any namespace with this local part
        // returns the default stub and serviceEndpointInterface is not consulted.
        if ("CompanyAccountXmlServiceSoap".equals(inputPortName)) {
            return getCompanyAccountXmlServiceSoap();
        }
        else  {
            // Any other port name still needs a matching interface, and the stub returned carries
            // the caller's QName as its port name instead of the WSDD name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://communicationoffice.nbs.rs", "CompanyAccountXmlService");
    }

    /**
     * Filled lazily by getPorts and not modified after that.
     */
    private java.util.HashSet ports = null;

    /**
     * The set holds one port QName; each call returns a new iterator over the same set.
     */
    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://communicationoffice.nbs.rs", "CompanyAccountXmlServiceSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// The comparison is exact and case-sensitive, and a null port name also ends in the exception.
if ("CompanyAccountXmlServiceSoap".equals(portName)) {
            setCompanyAccountXmlServiceSoapEndpointAddress(address);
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
        // Drops the namespace, so any QName whose local part is CompanyAccountXmlServiceSoap
        // updates the stored address.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
