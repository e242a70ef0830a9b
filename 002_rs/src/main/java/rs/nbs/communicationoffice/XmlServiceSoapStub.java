/*
 * Shared call machinery for the three port stubs. The constructor keeps the endpoint and service
 * and sets the authentication header once. invoke then builds a fresh operation description on
 * every call. Each parameter's XML type comes from the runtime class of its value, so no
 * per-operation metadata is stored.
 */
package rs.nbs.communicationoffice;

import java.math.BigDecimal;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

import rs.evvinor.webservice.client.nbs.Util;

/**
 * Axis 1.4 client stub shared by the three NBS ports: each operation is one document/literal
 * wrapped SOAP 1.1 call in the namespace http://communicationoffice.nbs.rs, with the SOAP action
 * namespace + "/" + operation, carrying the authentication header of Util.
 */
abstract class XmlServiceSoapStub extends org.apache.axis.client.Stub {

	static final String NS = "http://communicationoffice.nbs.rs";

	XmlServiceSoapStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
		// With no service given, a new Axis Service is made so that _createCall has one to create
		// calls from.
		super.service = service != null ? service : new org.apache.axis.client.Service();
		super.cachedEndpoint = endpointURL;
		try {
			// The header is set on the stub, so setRequestHeaders in invoke copies it onto every
			// call.
			Util.setAuthenticationHeader(this);
		} catch (javax.xml.soap.SOAPException e) {
			// Wrapping the SOAPException lets the constructor declare only AxisFault.
			throw AxisFault.makeFault(e);
		}
	}

	/**
	 * Calls the operation with the parameters given as name, value pairs; a null value is left out
	 * of the request. The answer (GetXxxResult) is converted to returnClass: String, Long or
	 * BigDecimal.
	 */
	protected Object invoke(String operation, Class<?> returnClass, Object... parameters) throws java.rmi.RemoteException {
		OperationDesc oper = new OperationDesc();
		oper.setName(operation);
		java.util.List<Object> values = new java.util.ArrayList<Object>();
		// parameters must alternate a String name and a value. For example, ("statusID", 3,
		// "city", null) yields one parameter, statusID as xsd:int, and the value list [3].
		for (int i = 0; i < parameters.length; i += 2) {
			Object value = parameters[i + 1];
			if (value != null) {
				ParameterDesc param = new ParameterDesc(new QName(NS, (String) parameters[i]), ParameterDesc.IN, xmlType(value.getClass()), value.getClass(), false, false);
				param.setOmittable(true);
				oper.addParameter(param);
				// values grows in step with the descriptors, so the positional array given to
				// call.invoke matches them one to one.
				values.add(value);
			}
		}
		oper.setReturnType(xmlType(returnClass));
		oper.setReturnClass(returnClass);
		// The answer element is the operation name plus "Result", for example GetBankResult.
		oper.setReturnQName(new QName(NS, operation + "Result"));
		oper.setStyle(Style.WRAPPED);
		oper.setUse(Use.LITERAL);
		try {
			Call call = _createCall();
			if (cachedEndpoint != null) call.setTargetEndpointAddress(cachedEndpoint);
			if (cachedTimeout != null) call.setTimeout(cachedTimeout);
			if (cachedPortName != null) call.setPortName(cachedPortName);
			call.setOperation(oper);
			call.setUseSOAPAction(true);
			call.setSOAPActionURI(NS + "/" + operation);
			// A null encoding style means no SOAP encoding is used, as literal use requires.
			call.setEncodingStyle(null);
			// xsi:type attributes and multi-ref serialization are both turned off, so the request
			// body holds only the plain elements.
			call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
			call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
			call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
			call.setOperationName(new QName(NS, operation));
			setRequestHeaders(call);
			setAttachments(call);
			Object response = call.invoke(values.toArray());
			// Axis can hand back a RemoteException as the result object instead of throwing it, so
			// it is rethrown here.
			if (response instanceof java.rmi.RemoteException) {
				throw (java.rmi.RemoteException) response;
			}
			extractAttachments(call);
			// The answer is converted to the class the caller asked for, such as Long for the
			// Count operations.
			return JavaUtils.convert(response, returnClass);
		} catch (javax.xml.rpc.ServiceException e) {
			throw AxisFault.makeFault(e);
		}
	}

	private static QName xmlType(Class<?> c) {
		// Maps Integer, Long, Short and BigDecimal to their XSD types. Every other class, String
		// included, goes out as xsd:string.
		if (c == Integer.class) return XMLType.XSD_INT;
		if (c == Long.class) return XMLType.XSD_LONG;
		if (c == Short.class) return XMLType.XSD_SHORT;
		if (c == BigDecimal.class) return XMLType.XSD_DECIMAL;
		return XMLType.XSD_STRING;
	}
}
