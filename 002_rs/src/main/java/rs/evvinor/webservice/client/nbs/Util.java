package rs.evvinor.webservice.client.nbs;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;

import rs.evvinor.core.PzSettingsManager;

/**
 * Postavlja zaglavlje za autentifikaciju na web servisima NBS
 */
public class Util {

    /** Setting: scheme, host and port of the NBS web services; by default the stand-in server on this machine. */
    public static final String NBS_URL = "pz.nbs.url";

    /**
     * The service's address with its scheme, host and port taken from the setting pz.nbs.url
     * (https://webservices.nbs.rs for the real services).
     */
    public static String getAddress(String address) {
        return PzSettingsManager.getInstance().get(NBS_URL, "http://127.0.0.1:8095") + address.replaceFirst("^[a-z]+://[^/]+", "");
    }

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
