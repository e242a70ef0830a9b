package rs.evvinor.webservice.client.nbs.jaxb.companyDataSet;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in this package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes in this package
     * 
     */
    public ObjectFactory() {
    }

    /**
     * The returned set starts with a null company list, which is created on the first getCompany
     * call.
     */
    public CompanyDataSet createCompanyDataSet() {
        return new CompanyDataSet();
    }

    /**
     * Create an instance of {@link CompanyDataSet.Company }
     * 
     */
    public CompanyDataSet.Company createCompanyDataSetCompany() {
        // A JAXBContext built from this package reaches Company through this method. Every field
        // of the new instance starts out null.
        return new CompanyDataSet.Company();
    }
}
