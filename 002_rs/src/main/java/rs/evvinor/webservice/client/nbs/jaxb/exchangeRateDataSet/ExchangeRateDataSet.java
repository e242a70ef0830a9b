package rs.evvinor.webservice.client.nbs.jaxb.exchangeRateDataSet;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, as in CurrencyDataSet, so propOrder entries must match the field
 * names exactly. Serializing an instance also serializes the whole rate list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "exchangeRate" })
@XmlRootElement(name = "ExchangeRateDataSet")
public class ExchangeRateDataSet implements Serializable {

	// Changing this value makes instances serialized under the old value fail to deserialize.
	private static final long serialVersionUID = -7914606437017587227L;

	// Each ExchangeRate child element becomes one list entry, in document order. The element name
	// is case-sensitive.
	@XmlElement(name = "ExchangeRate")
	protected List<ExchangeRateDataSet.ExchangeRate> exchangeRate;

	// Never returns null, because a missing list is created empty on first call. There is no
	// setter, so callers add entries through this live list.
	public List<ExchangeRateDataSet.ExchangeRate> getExchangeRate() {
		if (exchangeRate == null) {
			exchangeRate = new ArrayList<>();
		}
		return this.exchangeRate;
	}

	// Static, so JAXB can instantiate it without an outer instance. It must stay Serializable, or
	// serializing the enclosing set throws NotSerializableException.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "exchangeRateListNumber", "date", "createDate", "dateTo", "exchangeRateListTypeID", "currencyGroupID", "currencyCode",
			"currencyCodeNumChar", "currencyCodeAlfaChar", "currencyNameSerCyrl", "currencyNameSerLat", "currencyNameEng", "countryNameSerCyrl",
			"countryNameSerLat", "countryNameEng", "unit", "buyingRate", "middleRate", "sellingRate", "fixingRate" })
	public static class ExchangeRate implements Serializable {

		// Versioned separately from the outer class; changing it breaks previously serialized
		// rates.
		private static final long serialVersionUID = -4265429474553028149L;

		// Primitive int, so an absent element leaves 0. The same applies to
		// exchangeRateListTypeID, currencyCode and unit.
		@XmlElement(name = "ExchangeRateListNumber")
		protected int exchangeRateListNumber;
		// Dates are kept as the raw element text. Nothing here parses or validates them, so a
		// malformed value only surfaces where a caller parses it.
		@XmlElement(name = "Date")
		protected String date;
		@XmlElement(name = "CreateDate")
		protected String createDate;
		@XmlElement(name = "DateTo")
		protected String dateTo;
		@XmlElement(name = "ExchangeRateListTypeID")
		protected int exchangeRateListTypeID;
		// Boxed, so null means the element was absent. Unboxing it without a check throws
		// NullPointerException.
		@XmlElement(name = "CurrencyGroupID")
		protected Short currencyGroupID;
		@XmlElement(name = "CurrencyCode")
		protected int currencyCode;
		@XmlElement(name = "CurrencyCodeNumChar")
		protected String currencyCodeNumChar;
		// required = true is not enforced when unmarshalling without a schema, so this and
		// currencyNameSerCyrl can still be null.
		@XmlElement(name = "CurrencyCodeAlfaChar", required = true)
		protected String currencyCodeAlfaChar;
		@XmlElement(name = "CurrencyNameSerCyrl", required = true)
		protected String currencyNameSerCyrl;
		@XmlElement(name = "CurrencyNameSerLat")
		protected String currencyNameSerLat;
		@XmlElement(name = "CurrencyNameEng")
		protected String currencyNameEng;
		@XmlElement(name = "CountryNameSerCyrl")
		protected String countryNameSerCyrl;
		@XmlElement(name = "CountryNameSerLat")
		protected String countryNameSerLat;
		@XmlElement(name = "CountryNameEng")
		protected String countryNameEng;
		// A missing Unit reads as 0. It is kept apart from the rates, and nothing here scales the
		// rates by it, so any division by it must guard against zero.
		@XmlElement(name = "Unit")
		protected int unit;
		// BigDecimal keeps the digits exactly as sent, with no binary rounding. Each rate is null
		// when its element is missing, independently of the others. Compare rates with compareTo,
		// not equals: equals treats 1.0 and 1.00 as different.
		@XmlElement(name = "BuyingRate")
		protected BigDecimal buyingRate;
		@XmlElement(name = "MiddleRate")
		protected BigDecimal middleRate;
		@XmlElement(name = "SellingRate")
		protected BigDecimal sellingRate;
		@XmlElement(name = "FixingRate")
		protected BigDecimal fixingRate;

		/**
		 * Gets the value of the exchangeRateListNumber property.
		 * 
		 */
		public int getExchangeRateListNumber() {
			return exchangeRateListNumber;
		}

		/**
		 * Sets the value of the exchangeRateListNumber property.
		 * 
		 */
		public void setExchangeRateListNumber(int value) {
			this.exchangeRateListNumber = value;
		}

		/**
		 * Gets the value of the date property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getDate() {
			return date;
		}

		/**
		 * Sets the value of the date property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setDate(String value) {
			this.date = value;
		}

		/**
		 * Gets the value of the createDate property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCreateDate() {
			return createDate;
		}

		/**
		 * Sets the value of the createDate property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCreateDate(String value) {
			this.createDate = value;
		}

		/**
		 * Gets the value of the dateTo property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getDateTo() {
			return dateTo;
		}

		/**
		 * Sets the value of the dateTo property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setDateTo(String value) {
			this.dateTo = value;
		}

		/**
		 * Gets the value of the exchangeRateListTypeID property.
		 * 
		 */
		public int getExchangeRateListTypeID() {
			return exchangeRateListTypeID;
		}

		/**
		 * Sets the value of the exchangeRateListTypeID property.
		 * 
		 */
		public void setExchangeRateListTypeID(int value) {
			this.exchangeRateListTypeID = value;
		}

		/**
		 * Gets the value of the currencyGroupID property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Short }
		 *     
		 */
		public Short getCurrencyGroupID() {
			return currencyGroupID;
		}

		/**
		 * Sets the value of the currencyGroupID property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Short }
		 *     
		 */
		public void setCurrencyGroupID(Short value) {
			this.currencyGroupID = value;
		}

		/**
		 * Gets the value of the currencyCode property.
		 * 
		 */
		public int getCurrencyCode() {
			return currencyCode;
		}

		/**
		 * Sets the value of the currencyCode property.
		 * 
		 */
		public void setCurrencyCode(int value) {
			this.currencyCode = value;
		}

		/**
		 * Gets the value of the currencyCodeNumChar property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCurrencyCodeNumChar() {
			return currencyCodeNumChar;
		}

		/**
		 * Sets the value of the currencyCodeNumChar property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCurrencyCodeNumChar(String value) {
			this.currencyCodeNumChar = value;
		}

		/**
		 * Gets the value of the currencyCodeAlfaChar property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCurrencyCodeAlfaChar() {
			return currencyCodeAlfaChar;
		}

		/**
		 * Sets the value of the currencyCodeAlfaChar property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCurrencyCodeAlfaChar(String value) {
			this.currencyCodeAlfaChar = value;
		}

		/**
		 * Gets the value of the currencyNameSerCyrl property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCurrencyNameSerCyrl() {
			return currencyNameSerCyrl;
		}

		/**
		 * Sets the value of the currencyNameSerCyrl property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCurrencyNameSerCyrl(String value) {
			this.currencyNameSerCyrl = value;
		}

		/**
		 * Gets the value of the currencyNameSerLat property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCurrencyNameSerLat() {
			return currencyNameSerLat;
		}

		/**
		 * Sets the value of the currencyNameSerLat property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCurrencyNameSerLat(String value) {
			this.currencyNameSerLat = value;
		}

		/**
		 * Gets the value of the currencyNameEng property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCurrencyNameEng() {
			return currencyNameEng;
		}

		/**
		 * Sets the value of the currencyNameEng property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCurrencyNameEng(String value) {
			this.currencyNameEng = value;
		}

		/**
		 * Gets the value of the countryNameSerCyrl property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCountryNameSerCyrl() {
			return countryNameSerCyrl;
		}

		/**
		 * Sets the value of the countryNameSerCyrl property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCountryNameSerCyrl(String value) {
			this.countryNameSerCyrl = value;
		}

		/**
		 * Gets the value of the countryNameSerLat property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCountryNameSerLat() {
			return countryNameSerLat;
		}

		/**
		 * Sets the value of the countryNameSerLat property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCountryNameSerLat(String value) {
			this.countryNameSerLat = value;
		}

		/**
		 * Gets the value of the countryNameEng property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCountryNameEng() {
			return countryNameEng;
		}

		/**
		 * Sets the value of the countryNameEng property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCountryNameEng(String value) {
			this.countryNameEng = value;
		}

		/**
		 * Gets the value of the unit property.
		 * 
		 */
		public int getUnit() {
			return unit;
		}

		/**
		 * Sets the value of the unit property.
		 * 
		 */
		public void setUnit(int value) {
			this.unit = value;
		}

		/**
		 * Gets the value of the buyingRate property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link BigDecimal }
		 *     
		 */
		public BigDecimal getBuyingRate() {
			return buyingRate;
		}

		/**
		 * Sets the value of the buyingRate property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link BigDecimal }
		 *     
		 */
		public void setBuyingRate(BigDecimal value) {
			this.buyingRate = value;
		}

		/**
		 * Gets the value of the middleRate property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link BigDecimal }
		 *     
		 */
		public BigDecimal getMiddleRate() {
			return middleRate;
		}

		/**
		 * Sets the value of the middleRate property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link BigDecimal }
		 *     
		 */
		public void setMiddleRate(BigDecimal value) {
			this.middleRate = value;
		}

		/**
		 * Gets the value of the sellingRate property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link BigDecimal }
		 *     
		 */
		public BigDecimal getSellingRate() {
			return sellingRate;
		}

		/**
		 * Sets the value of the sellingRate property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link BigDecimal }
		 *     
		 */
		public void setSellingRate(BigDecimal value) {
			this.sellingRate = value;
		}

		/**
		 * Gets the value of the fixingRate property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link BigDecimal }
		 *     
		 */
		public BigDecimal getFixingRate() {
			return fixingRate;
		}

		/**
		 * Sets the value of the fixingRate property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link BigDecimal }
		 *     
		 */
		public void setFixingRate(BigDecimal value) {
			this.fixingRate = value;
		}

	}

}
