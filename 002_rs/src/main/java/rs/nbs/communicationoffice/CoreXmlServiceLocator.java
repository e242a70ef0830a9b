/*
 * Creates Axis client stubs for the auxiliary-data SOAP port, keeping per-instance state for the
 * endpoint address and the port name given to new stubs. The address is initialized from
 * Util.getAddress on the default service URL and can be replaced with
 * setCoreXmlServiceSoapEndpointAddress or either setEndpointAddress overload. Stub-returning
 * methods read both fields each time they construct a CoreXmlServiceSoapStub, so later changes
 * affect only stubs created afterwards.
 */
package rs.nbs.communicationoffice;

public class CoreXmlServiceLocator extends org.apache.axis.client.Service implements rs.nbs.communicationoffice.CoreXmlService {

    /**
     * Uses the Axis Service no-argument constructor implicitly.
     */
    public CoreXmlServiceLocator() {
    }


    public CoreXmlServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    /**
     * Passes the WSDL location and service QName to Axis; any ServiceException from there
     * propagates.
     */
    public CoreXmlServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    /**
     * Evaluated for each new locator, giving each instance its own independent address value.
     */
    private java.lang.String CoreXmlServiceSoap_address = rs.evvinor.webservice.client.nbs.Util.getAddress("https://webservices.nbs.rs/CommunicationOfficeService1_0/CoreXmlService.asmx");

    public java.lang.String getCoreXmlServiceSoapAddress() {
        return CoreXmlServiceSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String CoreXmlServiceSoapWSDDServiceName = "CoreXmlServiceSoap";

    public java.lang.String getCoreXmlServiceSoapWSDDServiceName() {
        return CoreXmlServiceSoapWSDDServiceName;
    }

    /**
     * Changes the port name assigned to stubs built later, not to ones already returned.
     */
    public void setCoreXmlServiceSoapWSDDServiceName(java.lang.String name) {
        CoreXmlServiceSoapWSDDServiceName = name;
    }

    /**
     * A malformed stored address is reported as ServiceException wrapping the
     * MalformedURLException, before any stub is built.
     */
    public rs.nbs.communicationoffice.CoreXmlServiceSoap getCoreXmlServiceSoap() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(CoreXmlServiceSoap_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getCoreXmlServiceSoap(endpoint);
    }

    /**
     * Uses portAddress instead of the stored address; only the port name is taken from this
     * locator's WSDD name field.
     */
    public rs.nbs.communicationoffice.CoreXmlServiceSoap getCoreXmlServiceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            rs.nbs.communicationoffice.CoreXmlServiceSoapStub _stub = new rs.nbs.communicationoffice.CoreXmlServiceSoapStub(portAddress, this);
            _stub.setPortName(getCoreXmlServiceSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault while building the stub is rethrown as a ServiceException.
            throw new javax.xml.rpc.ServiceException(e);
        }
    }

    /**
     * Stored without validation; a malformed value is reported only when a getter later turns it
     * into a URL.
     */
    public void setCoreXmlServiceSoapEndpointAddress(java.lang.String address) {
        CoreXmlServiceSoap_address = address;
    }


    // Use to get a proxy class for CoreXmlServiceSoap
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // Any Throwable from the interface test, URL parsing or stub construction is rethrown
        // wrapped in ServiceException.
        try {
            // True for CoreXmlServiceSoap itself or any subtype of it; a broader type such as
            // java.rmi.Remote.class does not match.
            if (rs.nbs.communicationoffice.CoreXmlServiceSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                rs.nbs.communicationoffice.CoreXmlServiceSoapStub _stub = new rs.nbs.communicationoffice.CoreXmlServiceSoapStub(new java.net.URL(CoreXmlServiceSoap_address), this);
                _stub.setPortName(getCoreXmlServiceSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Only reached when the requested interface did not match.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // With no port name, selection falls back to the interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Namespace is ignored here: a matching local part returns the default stub regardless of
        // serviceEndpointInterface.
        if ("CoreXmlServiceSoap".equals(inputPortName)) {
            return getCoreXmlServiceSoap();
        }
        else  {
            // Other port names still require a matching interface, and the caller's QName then
            // replaces the WSDD name as the stub's port name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://communicationoffice.nbs.rs", "CoreXmlService");
    }

    /**
     * Created lazily on the first getPorts call and left unchanged thereafter.
     */
    private java.util.HashSet ports = null;

    /**
     * Holds the one CoreXmlServiceSoap port QName; every call returns a new iterator over it.
     */
    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://communicationoffice.nbs.rs", "CoreXmlServiceSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Exact, case-sensitive match; a null or different port name throws instead of changing anything.
if ("CoreXmlServiceSoap".equals(portName)) {
            setCoreXmlServiceSoapEndpointAddress(address);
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
        // Only the local part is passed on, so the namespace of portName has no effect on which
        // address is set.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
