package rs.evvinor.webservice.client.nbs.jaxb.currencyDataSet;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB reads and writes the fields directly, not through the getters and setters, so logic added
 * to an accessor is skipped during unmarshalling. Each propOrder entry must name an existing field
 * exactly, or creating the JAXBContext fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "currency" })
@XmlRootElement(name = "CurrencyDataSet")
public class CurrencyDataSet {

	// Each repeated Currency child element becomes one list entry, in document order. The element
	// name is case-sensitive and must match the XML exactly.
	@XmlElement(name = "Currency")
	protected List<CurrencyDataSet.Currency> currency;

	// Never returns null, because a missing list is created empty on first call. There is no
	// setter, so entries are added through the returned list, which is the live field.
	public List<CurrencyDataSet.Currency> getCurrency() {
		if (currency == null) {
			currency = new ArrayList<>();
		}
		return this.currency;
	}

	// Static, so JAXB can build it with the no-argument constructor without an enclosing
	// CurrencyDataSet. propOrder fixes the child element order when marshalling.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "currencyID", "currencyCode", "currencyCodeNumChar", "currencyCodeAlfaChar",
			"unit", "convertible", "currencyNameSerCyrl", "currencyNameSerLat", "currencyNameEng", "indicator",
			"countryID", "countryCode", "countryCodeNumChar", "countryCodeAlfaChar3", "countryCodeAlfaChar2",
			"countryNameSerCyrl", "countryNameSerLat", "countryNameEng" })
	public static class Currency {

		// required = true only shapes a generated schema. Without a schema on the unmarshaller, a
		// missing CurrencyID leaves this null, so callers still need a null check. The same holds
		// for every other required field here.
		@XmlElement(name = "CurrencyID", required = true)
		protected String currencyID;
		// Primitive int, so an absent element leaves 0, which cannot be told apart from a real 0.
		// Fields declared as Short or Integer stay null instead.
		@XmlElement(name = "CurrencyCode")
		protected int currencyCode;
		// Bound independently of currencyCode, and nothing here checks that the two agree. Text
		// keeps leading zeros: "036" stays "036", while the int form holds 36.
		@XmlElement(name = "CurrencyCodeNumChar")
		protected String currencyCodeNumChar;
		@XmlElement(name = "CurrencyCodeAlfaChar", required = true)
		protected String currencyCodeAlfaChar;
		// Also primitive, so a missing Unit reads as 0. Any division by it has to guard against
		// zero.
		@XmlElement(name = "Unit")
		protected int unit;
		// Boxed so that a missing element shows as null. Unboxing it without a check throws
		// NullPointerException.
		@XmlElement(name = "Convertible")
		protected Short convertible;
		@XmlElement(name = "CurrencyNameSerCyrl", required = true)
		protected String currencyNameSerCyrl;
		@XmlElement(name = "CurrencyNameSerLat")
		protected String currencyNameSerLat;
		@XmlElement(name = "CurrencyNameEng")
		protected String currencyNameEng;
		// Integer rather than int, so null means the element was absent.
		@XmlElement(name = "Indicator")
		protected Integer indicator;
		@XmlElement(name = "CountryID")
		protected String countryID;
		// Boxed like indicator and may be null. It is bound separately from countryCodeNumChar, so
		// the two can disagree.
		@XmlElement(name = "CountryCode")
		protected Integer countryCode;
		@XmlElement(name = "CountryCodeNumChar")
		protected String countryCodeNumChar;
		@XmlElement(name = "CountryCodeAlfaChar3")
		protected String countryCodeAlfaChar3;
		@XmlElement(name = "CountryCodeAlfaChar2")
		protected String countryCodeAlfaChar2;
		@XmlElement(name = "CountryNameSerCyrl")
		protected String countryNameSerCyrl;
		@XmlElement(name = "CountryNameSerLat")
		protected String countryNameSerLat;
		@XmlElement(name = "CountryNameEng")
		protected String countryNameEng;

		/**
		 * Gets the value of the currencyID property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCurrencyID() {
			return currencyID;
		}

		/**
		 * Sets the value of the currencyID property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCurrencyID(String value) {
			this.currencyID = value;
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
		 * Gets the value of the convertible property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Short }
		 *     
		 */
		public Short getConvertible() {
			return convertible;
		}

		/**
		 * Sets the value of the convertible property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Short }
		 *     
		 */
		public void setConvertible(Short value) {
			this.convertible = value;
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
		 * Gets the value of the indicator property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Integer }
		 *     
		 */
		public Integer getIndicator() {
			return indicator;
		}

		/**
		 * Sets the value of the indicator property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Integer }
		 *     
		 */
		public void setIndicator(Integer value) {
			this.indicator = value;
		}

		/**
		 * Gets the value of the countryID property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCountryID() {
			return countryID;
		}

		/**
		 * Sets the value of the countryID property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCountryID(String value) {
			this.countryID = value;
		}

		/**
		 * Gets the value of the countryCode property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Integer }
		 *     
		 */
		public Integer getCountryCode() {
			return countryCode;
		}

		/**
		 * Sets the value of the countryCode property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Integer }
		 *     
		 */
		public void setCountryCode(Integer value) {
			this.countryCode = value;
		}

		/**
		 * Gets the value of the countryCodeNumChar property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCountryCodeNumChar() {
			return countryCodeNumChar;
		}

		/**
		 * Sets the value of the countryCodeNumChar property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCountryCodeNumChar(String value) {
			this.countryCodeNumChar = value;
		}

		/**
		 * Gets the value of the countryCodeAlfaChar3 property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCountryCodeAlfaChar3() {
			return countryCodeAlfaChar3;
		}

		/**
		 * Sets the value of the countryCodeAlfaChar3 property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCountryCodeAlfaChar3(String value) {
			this.countryCodeAlfaChar3 = value;
		}

		/**
		 * Gets the value of the countryCodeAlfaChar2 property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getCountryCodeAlfaChar2() {
			return countryCodeAlfaChar2;
		}

		/**
		 * Sets the value of the countryCodeAlfaChar2 property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setCountryCodeAlfaChar2(String value) {
			this.countryCodeAlfaChar2 = value;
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

	}

}
