package rs.evvinor.webservice.client.nbs;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * Postavlja zaglavlje za autentifikaciju na web servisima NBS
 */
public class Util {
    /**
     * Must be called on a stub before its service calls. Axis then sends this header with every
     * request made through that stub.
     */
    public static void setAuthenticationHeader(Stub stub) throws javax.xml.soap.SOAPException {
        SOAPHeaderElement header = new SOAPHeaderElement(
                                                "http://communicationoffice.nbs.rs",
                                                "AuthenticationHeader");
        header.setPrefix("q0");
        // With mustUnderstand false, a service that does not process the header does not reject
        // the call because of it.
        header.setMustUnderstand(false);
        SOAPElement element = null;
        
        element = header.addChildElement("UserName");
        element.addTextNode("<USERNAME>");

        element = header.addChildElement("Password");
        element.addTextNode("<PASSWORD>");

        element = header.addChildElement("LicenceID");
        element.addTextNode("<LICENCE_ID>");
        
        stub.setHeader(header);
    }
}
