/*
 * Declares the remote operations of the exchange-rate SOAP port, each able to throw
 * RemoteException; dates travel as strings, counts come back as long, two rate-type lookups return
 * BigDecimal and the rest return String.
 */
package rs.nbs.communicationoffice;

import java.math.BigDecimal;

public interface ExchangeRateXmlServiceSoap extends java.rmi.Remote {
    public String getServiceVersion() throws java.rmi.RemoteException;
    /**
     * Takes the same four filters as getExchangeRateList, which adds the two item-number bounds.
     */
    public long getExchangeRateListCount(int exchangeRateListNumber, int year, String date, int exchangeRateListTypeID) throws java.rmi.RemoteException;
    public String getExchangeRateList(int exchangeRateListNumber, int year, String date, int exchangeRateListTypeID, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException;
    public String getExchangeRateListComment(String exchangeRateListID) throws java.rmi.RemoteException;
    public String getExchangeRateListType(int exchangeRateListTypeID) throws java.rmi.RemoteException;
    public String getExchangeRateByCurrency(int currencyCode, String dateFrom, String dateTo, int exchangeRateListTypeID) throws java.rmi.RemoteException;
    public String getExchangeRateByDate(String date, int exchangeRateListTypeID) throws java.rmi.RemoteException;
    public String getExchangeRateByListNumber(int exchangeRateListNumber, int year, int exchangeRateListTypeID) throws java.rmi.RemoteException;
    public String getCurrentExchangeRateList(int exchangeRateListTypeID) throws java.rmi.RemoteException;
    public String getCurrentExchangeRate(int exchangeRateListTypeID) throws java.rmi.RemoteException;
    /**
     * The only two operations returning a number; this one has no date argument, the next takes a
     * date string.
     */
    public BigDecimal getCurrentExchangeRateByRateType(int currencyCode, int exchangeRateListTypeID, int rateType) throws java.rmi.RemoteException;
    public BigDecimal getExchangeRateByRateType(int currencyCode, String date, int exchangeRateListTypeID, int rateType) throws java.rmi.RemoteException;
    /**
     * These four use a typeID parameter rather than exchangeRateListTypeID.
     */
    public String getExchangeRateRsdEur(String date, int typeID) throws java.rmi.RemoteException;
    public String getExchangeRateRsdEurByPeriod(String dateFrom, String dateTo, int typeID) throws java.rmi.RemoteException;
    /**
     * Takes no arguments at all, unlike its dated counterparts around it.
     */
    public String getCurrentExchangeRateRsdEur() throws java.rmi.RemoteException;
    public String getExchangeRateRsdEurType(int typeID) throws java.rmi.RemoteException;
}
