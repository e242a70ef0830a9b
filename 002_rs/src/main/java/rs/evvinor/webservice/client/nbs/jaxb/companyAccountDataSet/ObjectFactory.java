package rs.evvinor.webservice.client.nbs.jaxb.companyAccountDataSet;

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
     * Create an instance of {@link CompanyAccountDataSet.CompanyAccount }
     * 
     */
    public CompanyAccountDataSet.CompanyAccount createCompanyAccountDataSetCompanyAccount() {
        // A JAXBContext built from this package reaches CompanyAccount through this method. The
        // new instance has its strings and wrappers null and its primitives 0.
        return new CompanyAccountDataSet.CompanyAccount();
    }

    /**
     * The returned set starts with a null list, which is created on the first getCompanyAccount
     * call.
     */
    public CompanyAccountDataSet createCompanyAccountDataSet() {
        return new CompanyAccountDataSet();
    }

}
