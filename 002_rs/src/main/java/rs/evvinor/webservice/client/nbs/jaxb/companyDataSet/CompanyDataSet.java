/*
 * Maps an XML document with root element CompanyDataSet and repeated Company elements onto Java
 * objects through JAXB field annotations. The root object owns a lazily created list of Company
 * entries, and each entry carries one company's identifiers, names, contact details, dates and
 * numeric type and status codes. An unmarshaller fills the fields directly from the element names
 * given in the annotations. A marshaller writes them back in the propOrder sequence, leaving out
 * fields that are null.
 */
package rs.evvinor.webservice.client.nbs.jaxb.companyDataSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "company"
})
@XmlRootElement(name = "CompanyDataSet")
public class CompanyDataSet {

    // Repeated Company elements are collected here in document order. The field may be null when
    // no Company element was read.
    @XmlElement(name = "Company")
    protected List<CompanyDataSet.Company> company;

    /**
     * Gets the value of the company property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the company property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCompany().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CompanyDataSet.Company }
     * 
     * 
     */
    public List<CompanyDataSet.Company> getCompany() {
        // Creating the list on demand means callers never get null back, so they can add entries
        // before marshalling without setting the list up first.
        if (company == null) {
            company = new ArrayList<CompanyDataSet.Company>();
        }
        // The list is returned live and is not copied, so any change made through it is part of
        // what a marshaller writes.
        return this.company;
    }


    // Child elements are written in exactly this order. Each mapped field must appear here, or
    // JAXB reports an error when the context is built.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "companyID",
        "externalMark",
        "nationalIdentificationNumber",
        "taxIdentificationNumber",
        "name",
        "shortName",
        "address",
        "city",
        "municipality",
        "region",
        "state",
        "country",
        "postalCode",
        "phone",
        "phone2",
        "fax",
        "email",
        "webAddress",
        "activityName",
        "registrationDate",
        "foundingDate",
        "startStatusDate",
        "companyTypeID",
        "companyStatusID",
        "nbsDate",
        "resource",
        "description"
    })
    public static class Company {

        // CompanyID and Name are the only elements marked required. Without schema validation, a
        // document missing them still unmarshals and leaves these fields null.
        @XmlElement(name = "CompanyID", required = true)
        protected String companyID;
        @XmlElement(name = "ExternalMark")
        protected Integer externalMark;
        @XmlElement(name = "NationalIdentificationNumber")
        protected Integer nationalIdentificationNumber;
        // Tax identification number is bound as Integer here, while the account data set keeps it
        // as a String. The element text must therefore be a whole number within int range. A
        // nine-digit value such as 100123456 fits.
        @XmlElement(name = "TaxIdentificationNumber")
        protected Integer taxIdentificationNumber;
        @XmlElement(name = "Name", required = true)
        protected String name;
        @XmlElement(name = "ShortName")
        protected String shortName;
        @XmlElement(name = "Address")
        protected String address;
        @XmlElement(name = "City")
        protected String city;
        @XmlElement(name = "Municipality")
        protected String municipality;
        @XmlElement(name = "Region")
        protected String region;
        @XmlElement(name = "State")
        protected Integer state;
        @XmlElement(name = "Country")
        protected Integer country;
        // Postal code is parsed as a BigDecimal, so leading zeros are not kept. For example, the
        // text 01000 becomes the number 1000 and is written back as 1000.
        @XmlElement(name = "PostalCode")
        protected BigDecimal postalCode;
        @XmlElement(name = "Phone")
        protected String phone;
        @XmlElement(name = "Phone2")
        protected String phone2;
        @XmlElement(name = "Fax")
        protected String fax;
        @XmlElement(name = "Email")
        protected String email;
        @XmlElement(name = "WebAddress")
        protected String webAddress;
        @XmlElement(name = "ActivityName")
        protected String activityName;
        // Registration, founding, start-status and NBSDate values use XML Schema dateTime form.
        // Each keeps whatever timezone the input text carried.
        @XmlElement(name = "RegistrationDate")
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar registrationDate;
        @XmlElement(name = "FoundingDate")
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar foundingDate;
        @XmlElement(name = "StartStatusDate")
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar startStatusDate;
        @XmlElement(name = "CompanyTypeID")
        protected Integer companyTypeID;
        @XmlElement(name = "CompanyStatusID")
        protected Integer companyStatusID;
        // The element name NBSDate comes from this annotation, not from the getNBSDate/setNBSDate
        // accessor names, so renaming the accessors does not change the XML.
        @XmlElement(name = "NBSDate")
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar nbsDate;
        @XmlElement(name = "Resource")
        protected Integer resource;
        // Description is bound as an Integer, so its element text must be a whole number. A
        // missing element leaves null.
        @XmlElement(name = "Description")
        protected Integer description;

        public String getCompanyID() {
            return companyID;
        }

        public void setCompanyID(String value) {
            this.companyID = value;
        }

        public Integer getExternalMark() {
            return externalMark;
        }

        public void setExternalMark(Integer value) {
            this.externalMark = value;
        }

        public Integer getNationalIdentificationNumber() {
            return nationalIdentificationNumber;
        }

        public void setNationalIdentificationNumber(Integer value) {
            this.nationalIdentificationNumber = value;
        }

        public Integer getTaxIdentificationNumber() {
            return taxIdentificationNumber;
        }

        public void setTaxIdentificationNumber(Integer value) {
            this.taxIdentificationNumber = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String value) {
            this.shortName = value;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String value) {
            this.address = value;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String value) {
            this.city = value;
        }

        public String getMunicipality() {
            return municipality;
        }

        public void setMunicipality(String value) {
            this.municipality = value;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String value) {
            this.region = value;
        }

        public Integer getState() {
            return state;
        }

        public void setState(Integer value) {
            this.state = value;
        }

        public Integer getCountry() {
            return country;
        }

        public void setCountry(Integer value) {
            this.country = value;
        }

        // Returns null when the PostalCode element was absent. Otherwise it returns the parsed
        // number, without any leading zeros.
        public BigDecimal getPostalCode() {
            return postalCode;
        }

        public void setPostalCode(BigDecimal value) {
            this.postalCode = value;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String value) {
            this.phone = value;
        }

        public String getPhone2() {
            return phone2;
        }

        public void setPhone2(String value) {
            this.phone2 = value;
        }

        public String getFax() {
            return fax;
        }

        public void setFax(String value) {
            this.fax = value;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String value) {
            this.email = value;
        }

        public String getWebAddress() {
            return webAddress;
        }

        public void setWebAddress(String value) {
            this.webAddress = value;
        }

        public String getActivityName() {
            return activityName;
        }

        public void setActivityName(String value) {
            this.activityName = value;
        }

        public XMLGregorianCalendar getRegistrationDate() {
            return registrationDate;
        }

        public void setRegistrationDate(XMLGregorianCalendar value) {
            this.registrationDate = value;
        }

        public XMLGregorianCalendar getFoundingDate() {
            return foundingDate;
        }

        public void setFoundingDate(XMLGregorianCalendar value) {
            this.foundingDate = value;
        }

        public XMLGregorianCalendar getStartStatusDate() {
            return startStatusDate;
        }

        public void setStartStatusDate(XMLGregorianCalendar value) {
            this.startStatusDate = value;
        }

        public Integer getCompanyTypeID() {
            return companyTypeID;
        }

        public void setCompanyTypeID(Integer value) {
            this.companyTypeID = value;
        }

        public Integer getCompanyStatusID() {
            return companyStatusID;
        }

        public void setCompanyStatusID(Integer value) {
            this.companyStatusID = value;
        }

        // Returns the stored calendar object itself. Changing it changes the value that will be
        // marshalled for this company.
        public XMLGregorianCalendar getNBSDate() {
            return nbsDate;
        }

        public void setNBSDate(XMLGregorianCalendar value) {
            this.nbsDate = value;
        }

        public Integer getResource() {
            return resource;
        }

        public void setResource(Integer value) {
            this.resource = value;
        }

        // Returns null when the Description element was absent. The value is numeric, not text.
        public Integer getDescription() {
            return description;
        }

        public void setDescription(Integer value) {
            this.description = value;
        }

    }

}
