/*
 * Maps an XML document whose root element CompanyAccountDataSet holds repeated CompanyAccount
 * elements onto Java objects through JAXB annotations, so an unmarshaller can build it from XML
 * and a marshaller can write it back. The outer class only owns the list of accounts. Each nested
 * CompanyAccount is a flat holder of one account's values. Because access is set to FIELD, JAXB
 * binds the annotated fields directly, and the getters and setters exist for calling code. Output
 * element order follows the propOrder lists, and the account list is created on first access, so
 * callers get an empty list instead of null.
 */
package rs.evvinor.webservice.client.nbs.jaxb.companyAccountDataSet;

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
    "companyAccount"
})
@XmlRootElement(name = "CompanyAccountDataSet")
public class CompanyAccountDataSet {

    // Each CompanyAccount child element becomes one entry, kept in document order. The field can
    // stay null when the input has no such element, which is why reads go through
    // getCompanyAccount.
    @XmlElement(name = "CompanyAccount")
    protected List<CompanyAccountDataSet.CompanyAccount> companyAccount;

    /**
     * Gets the value of the companyAccount property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the companyAccount property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCompanyAccount().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CompanyAccountDataSet.CompanyAccount }
     * 
     * 
     */
    public List<CompanyAccountDataSet.CompanyAccount> getCompanyAccount() {
        // Lazy creation lets callers iterate over or add to the result without a null check, even
        // on a data set unmarshalled from XML that had no CompanyAccount element.
        if (companyAccount == null) {
            companyAccount = new ArrayList<CompanyAccountDataSet.CompanyAccount>();
        }
        // The same list object is returned on every call once it exists. Entries added through it
        // are the ones a marshaller writes, in list order.
        return this.companyAccount;
    }


    // propOrder fixes the order in which the child elements are written. A field added to this
    // class must also be listed here, because JAXB refuses a propOrder that leaves out a mapped
    // property.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "account",
        "bankCode",
        "accountNumber",
        "controlNumber",
        "companyName",
        "nationalIdentificationNumber",
        "taxIdentificationNumber",
        "address",
        "city",
        "municipalityCode",
        "activityCode",
        "municipalityName",
        "activityName",
        "bankName",
        "companyAccountStatusID",
        "companyAccountBlockadeStatusID",
        "companyAccountTypeID",
        "legalUserTypeID",
        "initializationDate",
        "changeDate",
        "updateDate",
        "bankID"
    })
    public static class CompanyAccount {

        @XmlElement(name = "Account")
        protected String account;
        // BankCode, AccountNumber and ControlNumber are primitives, so when an element is absent
        // the field keeps its default of 0. A zero here therefore cannot be told apart from a
        // missing value.
        @XmlElement(name = "BankCode")
        protected long bankCode;
        @XmlElement(name = "AccountNumber")
        protected long accountNumber;
        @XmlElement(name = "ControlNumber")
        protected int controlNumber;
        // required = true marks CompanyName as mandatory in the schema view. Unless schema
        // validation is enabled on the unmarshaller, a missing element still leaves this field
        // null.
        @XmlElement(name = "CompanyName", required = true)
        protected String companyName;
        // Wrapper Integer fields such as this one hold null when the element is absent. The
        // national identification number is bound as a number here, while the tax identification
        // number below is kept as text.
        @XmlElement(name = "NationalIdentificationNumber")
        protected Integer nationalIdentificationNumber;
        @XmlElement(name = "TaxIdentificationNumber")
        protected String taxIdentificationNumber;
        @XmlElement(name = "Address")
        protected String address;
        @XmlElement(name = "City")
        protected String city;
        @XmlElement(name = "MunicipalityCode")
        protected Integer municipalityCode;
        @XmlElement(name = "ActivityCode")
        protected Integer activityCode;
        @XmlElement(name = "MunicipalityName")
        protected String municipalityName;
        @XmlElement(name = "ActivityName")
        protected String activityName;
        @XmlElement(name = "BankName")
        protected String bankName;
        @XmlElement(name = "CompanyAccountStatusID")
        protected Integer companyAccountStatusID;
        @XmlElement(name = "CompanyAccountBlockadeStatusID")
        protected Integer companyAccountBlockadeStatusID;
        @XmlElement(name = "CompanyAccountTypeID")
        protected Integer companyAccountTypeID;
        @XmlElement(name = "LegalUserTypeID")
        protected Integer legalUserTypeID;
        // The three dateTime fields are written in XML Schema dateTime form. A value keeps the
        // timezone given in the input, and its timezone field stays undefined if none was given.
        @XmlElement(name = "InitializationDate")
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar initializationDate;
        @XmlElement(name = "ChangeDate")
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar changeDate;
        @XmlElement(name = "UpdateDate")
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar updateDate;
        @XmlElement(name = "BankID")
        protected String bankID;

        public String getAccount() {
            return account;
        }

        public void setAccount(String value) {
            this.account = value;
        }

        // Returns 0 both for an unset bank code and for an account whose BankCode element really
        // was 0.
        public long getBankCode() {
            return bankCode;
        }

        public void setBankCode(long value) {
            this.bankCode = value;
        }

        public long getAccountNumber() {
            return accountNumber;
        }

        public void setAccountNumber(long value) {
            this.accountNumber = value;
        }

        public int getControlNumber() {
            return controlNumber;
        }

        public void setControlNumber(int value) {
            this.controlNumber = value;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String value) {
            this.companyName = value;
        }

        public Integer getNationalIdentificationNumber() {
            return nationalIdentificationNumber;
        }

        public void setNationalIdentificationNumber(Integer value) {
            this.nationalIdentificationNumber = value;
        }

        public String getTaxIdentificationNumber() {
            return taxIdentificationNumber;
        }

        public void setTaxIdentificationNumber(String value) {
            this.taxIdentificationNumber = value;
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

        public Integer getMunicipalityCode() {
            return municipalityCode;
        }

        public void setMunicipalityCode(Integer value) {
            this.municipalityCode = value;
        }

        public Integer getActivityCode() {
            return activityCode;
        }

        public void setActivityCode(Integer value) {
            this.activityCode = value;
        }

        public String getMunicipalityName() {
            return municipalityName;
        }

        public void setMunicipalityName(String value) {
            this.municipalityName = value;
        }

        public String getActivityName() {
            return activityName;
        }

        public void setActivityName(String value) {
            this.activityName = value;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String value) {
            this.bankName = value;
        }

        public Integer getCompanyAccountStatusID() {
            return companyAccountStatusID;
        }

        public void setCompanyAccountStatusID(Integer value) {
            this.companyAccountStatusID = value;
        }

        public Integer getCompanyAccountBlockadeStatusID() {
            return companyAccountBlockadeStatusID;
        }

        public void setCompanyAccountBlockadeStatusID(Integer value) {
            this.companyAccountBlockadeStatusID = value;
        }

        public Integer getCompanyAccountTypeID() {
            return companyAccountTypeID;
        }

        public void setCompanyAccountTypeID(Integer value) {
            this.companyAccountTypeID = value;
        }

        public Integer getLegalUserTypeID() {
            return legalUserTypeID;
        }

        public void setLegalUserTypeID(Integer value) {
            this.legalUserTypeID = value;
        }

        // Returns the stored calendar itself rather than a copy, so changing the returned object
        // changes this account's initialization date.
        public XMLGregorianCalendar getInitializationDate() {
            return initializationDate;
        }

        public void setInitializationDate(XMLGregorianCalendar value) {
            this.initializationDate = value;
        }

        public XMLGregorianCalendar getChangeDate() {
            return changeDate;
        }

        public void setChangeDate(XMLGregorianCalendar value) {
            this.changeDate = value;
        }

        public XMLGregorianCalendar getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(XMLGregorianCalendar value) {
            this.updateDate = value;
        }

        // BankID is held as free text and is separate from the numeric bankCode. Nothing in this
        // class keeps the two consistent.
        public String getBankID() {
            return bankID;
        }

        public void setBankID(String value) {
            this.bankID = value;
        }

    }

}
