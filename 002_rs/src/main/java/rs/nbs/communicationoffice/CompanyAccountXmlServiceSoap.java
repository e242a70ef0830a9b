package rs.nbs.communicationoffice;

/**
 * This web service provides a list of company accounts.
 */
public interface CompanyAccountXmlServiceSoap extends java.rmi.Remote {

    public java.lang.String getServiceVersion() throws java.rmi.RemoteException;

    /**
     * This operation is used to get the total number of records obtained by a particular
     * search criteria.
     */
    public long getCompanyAccountCount(long nationalIdentificationNumber, java.lang.String taxIdentificationNumber, long bankCode, long accountNumber, int controlNumber, java.lang.String companyName, java.lang.String city) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the list of company accounts.
     */
    public java.lang.String getCompanyAccount(long nationalIdentificationNumber, java.lang.String taxIdentificationNumber, long bankCode, long accountNumber, int controlNumber, java.lang.String companyName, java.lang.String city, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException;

    /**
     * This operation is used to get all company accounts for a single enterprise.
     * Used parameter is company national identification number.
     */
    public java.lang.String getCompanyAccountByNationalIdentificationNumber(long nationalIdentificationNumber) throws java.rmi.RemoteException;

    /**
     * This operation is used to get data about company account status
     */
    public java.lang.String getCompanyAccountStatus(int companyAccountStatusID) throws java.rmi.RemoteException;

    /**
     * The operation is used to get information about company account type
     */
    public java.lang.String getCompanyAccountType(int companyAccountTypeID) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the number of records obtained by a particular changes
     * period in the register of company accounts.
     */
    public long getCompanyAccountUpdatedCount(java.lang.String dateFrom, java.lang.String dateTo) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the most relevant company account by search criteria
     */
    public java.lang.String getCompanyAccountTop(long nationalIdentificationNumber, java.lang.String taxIdentificationNumber, long bankCode, long accountNumber, int controlNumber, java.lang.String companyName, java.lang.String city) throws java.rmi.RemoteException;

    /**
     * This operation is used to get the list of company accounts which have changes during
     * the particular period.
     */
    public java.lang.String getCompanyAccountUpdated(java.lang.String dateFrom, java.lang.String dateTo, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException;

    /**
     * This operation is used to get all company accounts origin for a single enterprise.
     * Used parameter is company national identification number.
     */
    public java.lang.String getCompanyAccountOriginByNationalIdNumber(long nationalIdentificationNumber) throws java.rmi.RemoteException;
}
