/*
 * Client calls for the exchange-rate operations, sent through the base stub's invoke like the
 * other ports. One family works on rate lists, found by list number and year, by date, by type or
 * as the current list, and includes a Count and a paged list. The other family gives the RSD/EUR
 * rate by date, by period or the current one. Date arguments are handed on unchanged as strings.
 * The two rate-type operations ask invoke for BigDecimal, which xmlType maps to xsd:decimal.
 */
package rs.nbs.communicationoffice;

import java.math.BigDecimal;

/**
 * Axis 1.4 client stub of the ExchangeRateXmlService port; dates go as yyyyMMdd strings, and each
 * answer is an XML data set as a string (two rate operations answer a number).
 */
public class ExchangeRateXmlServiceSoapStub extends XmlServiceSoapStub implements ExchangeRateXmlServiceSoap {

    public ExchangeRateXmlServiceSoapStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service);
    }

    public String getServiceVersion() throws java.rmi.RemoteException {
        return (String) invoke("GetServiceVersion", String.class);
    }

    public long getExchangeRateListCount(int exchangeRateListNumber, int year, String date, int exchangeRateListTypeID) throws java.rmi.RemoteException {
        // Uses the same four filters as getExchangeRateList, so the caller can size the
        // startItemNumber and endItemNumber range before paging.
        return (Long) invoke("GetExchangeRateListCount", Long.class, "exchangeRateListNumber", exchangeRateListNumber, "year", year, "date", date, "exchangeRateListTypeID", exchangeRateListTypeID);
    }

    public String getExchangeRateList(int exchangeRateListNumber, int year, String date, int exchangeRateListTypeID, long startItemNumber, long endItemNumber) throws java.rmi.RemoteException {
        return (String) invoke("GetExchangeRateList", String.class, "exchangeRateListNumber", exchangeRateListNumber, "year", year, "date", date, "exchangeRateListTypeID", exchangeRateListTypeID, "startItemNumber", startItemNumber, "endItemNumber", endItemNumber);
    }

    public String getExchangeRateListComment(String exchangeRateListID) throws java.rmi.RemoteException {
        // The list is identified here by a String ID, not by the number and year pair that the
        // other list lookups use.
        return (String) invoke("GetExchangeRateListComment", String.class, "exchangeRateListID", exchangeRateListID);
    }

    public String getExchangeRateListType(int exchangeRateListTypeID) throws java.rmi.RemoteException {
        return (String) invoke("GetExchangeRateListType", String.class, "exchangeRateListTypeID", exchangeRateListTypeID);
    }

    public String getExchangeRateByCurrency(int currencyCode, String dateFrom, String dateTo, int exchangeRateListTypeID) throws java.rmi.RemoteException {
        // The currency is given by its numeric code as an int, and the period by two date strings.
        return (String) invoke("GetExchangeRateByCurrency", String.class, "currencyCode", currencyCode, "dateFrom", dateFrom, "dateTo", dateTo, "exchangeRateListTypeID", exchangeRateListTypeID);
    }

    public String getExchangeRateByDate(String date, int exchangeRateListTypeID) throws java.rmi.RemoteException {
        return (String) invoke("GetExchangeRateByDate", String.class, "date", date, "exchangeRateListTypeID", exchangeRateListTypeID);
    }

    public String getExchangeRateByListNumber(int exchangeRateListNumber, int year, int exchangeRateListTypeID) throws java.rmi.RemoteException {
        // A list number only identifies a list together with its year, so both are always sent.
        return (String) invoke("GetExchangeRateByListNumber", String.class, "exchangeRateListNumber", exchangeRateListNumber, "year", year, "exchangeRateListTypeID", exchangeRateListTypeID);
    }

    public String getCurrentExchangeRateList(int exchangeRateListTypeID) throws java.rmi.RemoteException {
        return (String) invoke("GetCurrentExchangeRateList", String.class, "exchangeRateListTypeID", exchangeRateListTypeID);
    }

    public String getCurrentExchangeRate(int exchangeRateListTypeID) throws java.rmi.RemoteException {
        return (String) invoke("GetCurrentExchangeRate", String.class, "exchangeRateListTypeID", exchangeRateListTypeID);
    }

    public BigDecimal getCurrentExchangeRateByRateType(int currencyCode, int exchangeRateListTypeID, int rateType) throws java.rmi.RemoteException {
        // The answer element GetCurrentExchangeRateByRateTypeResult is read as xsd:decimal, and
        // JavaUtils.convert turns it into a BigDecimal.
        return (BigDecimal) invoke("GetCurrentExchangeRateByRateType", BigDecimal.class, "currencyCode", currencyCode, "exchangeRateListTypeID", exchangeRateListTypeID, "rateType", rateType);
    }

    public BigDecimal getExchangeRateByRateType(int currencyCode, String date, int exchangeRateListTypeID, int rateType) throws java.rmi.RemoteException {
        return (BigDecimal) invoke("GetExchangeRateByRateType", BigDecimal.class, "currencyCode", currencyCode, "date", date, "exchangeRateListTypeID", exchangeRateListTypeID, "rateType", rateType);
    }

    public String getExchangeRateRsdEur(String date, int typeID) throws java.rmi.RemoteException {
        // The RSD/EUR operations name their type filter typeID, not exchangeRateListTypeID as the
        // list operations do.
        return (String) invoke("GetExchangeRateRsdEur", String.class, "date", date, "typeID", typeID);
    }

    public String getExchangeRateRsdEurByPeriod(String dateFrom, String dateTo, int typeID) throws java.rmi.RemoteException {
        return (String) invoke("GetExchangeRateRsdEurByPeriod", String.class, "dateFrom", dateFrom, "dateTo", dateTo, "typeID", typeID);
    }

    public String getCurrentExchangeRateRsdEur() throws java.rmi.RemoteException {
        // Besides getServiceVersion, the only call with no parameters, so the wrapped request
        // element is empty.
        return (String) invoke("GetCurrentExchangeRateRsdEur", String.class);
    }

    public String getExchangeRateRsdEurType(int typeID) throws java.rmi.RemoteException {
        return (String) invoke("GetExchangeRateRsdEurType", String.class, "typeID", typeID);
    }
}
