/*
 * Defines the markup for one chat link and converts between it and a link object. codeHyperLink
 * wraps type, text and up to three parameters in pzhylink markers, and decodeHyperLink reads them
 * back from the content between those markers. An instance also carries the link's offset and
 * length in the displayed text, set by HyperlinkTextWorker. The PARAM constants are the attribute
 * keys under which link fields are stored on document runs, which the chat pane reads on hover and
 * click. getTextAttributes builds the orange, bold, underlined style for link runs.
 */
package rs.evvinor.service.msg.chat.textComponent.hyperlink;

import java.awt.Color;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.commons.lang.StringUtils;

public class HyperlinkText {

	//Pocetna boja hyperlink teksta
	public static Color COLOR = Color.ORANGE;
	public static Integer initialFontSize = 13;
	
	//Markeri u poruci za interpretiranje hyperlink teksta
	public static final String HYPERLINK_MAIN_BEGIN = "<pzhylink>";
	public static final String HYPERLINK_MAIN_END = "</pzhylink>";
	public static final String HYPERLINK_TYPE_BEGIN = "<type>";
	public static final String HYPERLINK_TYPE_END = "</type>";
	public static final String HYPERLINK_TEXT_BEGIN = "<text>";
	public static final String HYPERLINK_TEXT_END = "</text>";
	public static final String HYPERLINK_PARAM1_BEGIN = "<p1>";
	public static final String HYPERLINK_PARAM1_END = "</p1>";
	public static final String HYPERLINK_PARAM2_BEGIN = "<p2>";
	public static final String HYPERLINK_PARAM2_END = "</p2>";
	public static final String HYPERLINK_PARAM3_BEGIN = "<p3>";
	public static final String HYPERLINK_PARAM3_END = "</p3>";
	
	//Predefinisani type-ovi
	public static final String TYPE_DOCUMENT = "DOKUMENT";
	public static final String TYPE_DIALOG = "DIALOG";
	
	//Mogu se koristiti za realizaciju dodatnih funkcionalnosti
	public static final String PARAM_TYPE = "TYPE";
	/**
	 * These keys name attributes placed on link runs in the document; the chat pane reads TYPE on
	 * hover and TYPE, P1, P2 and P3 on click.
	 */
	public static final String PARAM_TEXT = "TEXT";
	public static final String PARAM_PARAM1 = "P1";
	public static final String PARAM_PARAM2 = "P2";
	public static final String PARAM_PARAM3 = "P3";

	//Tekst koji je zadat sa hyperlink markerima
	private String type;
	private String text;
	
	//Mogu se koristiti za realizaciju dodatnih funkcionalnosti
	private String param1;
	private String param2;
	private String param3;
	
	//Start i duzina hyperlinka u textPane komponenti
	private Integer position = 0;
	/**
	 * Position is the link's offset inside the message after all markup has been replaced by
	 * display text, and length equals the display text length; both are filled by
	 * HyperlinkTextWorker.
	 */
	private Integer length = 0;

	//Dekodiranje markera
	public static HyperlinkText decodeHyperLink(String text) {
		HyperlinkText temp = new HyperlinkText();

		// Expects the content between the pzhylink markers; each substringBetween returns null
		// when its marker pair is absent, and each field is found by its own markers, so field
		// order does not matter.
		String type = StringUtils.substringBetween(text, HyperlinkText.HYPERLINK_TYPE_BEGIN,
				HyperlinkText.HYPERLINK_TYPE_END);
		String txt = StringUtils.substringBetween(text, HyperlinkText.HYPERLINK_TEXT_BEGIN,
				HyperlinkText.HYPERLINK_TEXT_END);
		String param1 = StringUtils.substringBetween(text, HyperlinkText.HYPERLINK_PARAM1_BEGIN, HyperlinkText.HYPERLINK_PARAM1_END);
		String param2 = StringUtils.substringBetween(text, HyperlinkText.HYPERLINK_PARAM2_BEGIN, HyperlinkText.HYPERLINK_PARAM2_BEGIN);
		String param3 = StringUtils.substringBetween(text, HyperlinkText.HYPERLINK_PARAM3_BEGIN, HyperlinkText.HYPERLINK_PARAM3_BEGIN);
		
		// Example: "<type>DIALOG</type><text>Open</text><p1>42</p1>" gives type DIALOG, text Open,
		// param1 42, and param2 and param3 become empty strings; a blank or missing type or text
		// gives null.
		if(type == null && txt == null && param1 == null && param2 == null && param3 == null)
			return null;
		if(type == null || txt == null || type.trim().length() == 0 || txt.trim().length() == 0)
			return null;
		if(param1 == null) param1 = "";
		if(param2 == null) param2 = "";
		if(param3 == null) param3 = "";

		
		temp.setText(txt);
		temp.setType(type);
		temp.setParam1(param1);
		temp.setParam2(param2);
		temp.setParam3(param3);
		
		return temp;
	}

	//Kodiranje marera
	public static String codeHyperLink(HyperlinkText hyperlink) throws Exception{
		if(hyperlink == null || hyperlink.getText() == null || hyperlink.getType() == null || 
				hyperlink.getType().trim().length() == 0 || hyperlink.getType().trim().length() == 0) {
			throw new Exception("Polja text i type ne smeju biti null i ne smeju biti prazni karakteri");
		}
		String temp = "";
		
		// Fields are written as p1, text, p2, type, p3; any order decodes the same because each is
		// located by its own markers.
		if(hyperlink.getParam1() != null) {
			temp += (HyperlinkText.HYPERLINK_PARAM1_BEGIN + hyperlink.getParam1() + HyperlinkText.HYPERLINK_PARAM1_END);
		}
		if(hyperlink.getText() != null) {
			temp += (HyperlinkText.HYPERLINK_TEXT_BEGIN + hyperlink.getText() + HyperlinkText.HYPERLINK_TEXT_END);
		}
		if(hyperlink.getParam2() != null) {
			temp += (HyperlinkText.HYPERLINK_PARAM2_BEGIN + hyperlink.getParam2() + HyperlinkText.HYPERLINK_PARAM2_BEGIN);
		}
		if(hyperlink.getType() != null) {
			temp += (HyperlinkText.HYPERLINK_TYPE_BEGIN + hyperlink.getType() + HyperlinkText.HYPERLINK_TYPE_END);
		}
		if(hyperlink.getParam3() != null) {
			temp += (HyperlinkText.HYPERLINK_PARAM3_BEGIN + hyperlink.getParam3() + HyperlinkText.HYPERLINK_PARAM3_BEGIN);
		}

		
		// Example: text Open, type DIALOG, param1 42 and no other parameters give
		// "<pzhylink><p1>42</p1><text>Open</text><type>DIALOG</type></pzhylink>".
		temp = (HyperlinkText.HYPERLINK_MAIN_BEGIN + temp + HyperlinkText.HYPERLINK_MAIN_END);
		return temp;
	}

	/**
	 * Returns a new set on each call, with foreground COLOR, bold and underline, sized from
	 * initialFontSize at call time.
	 */
	public static SimpleAttributeSet getTextAttributes() {
		SimpleAttributeSet hyperLinkAttributeSet = new SimpleAttributeSet();
		StyleConstants.setForeground(hyperLinkAttributeSet, COLOR);
		StyleConstants.setBold(hyperLinkAttributeSet, true);
		StyleConstants.setFontSize(hyperLinkAttributeSet, initialFontSize);
		StyleConstants.setUnderline(hyperLinkAttributeSet, true);
		return hyperLinkAttributeSet;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@SuppressWarnings("unused")
	private String getCustomIcon(String type) {
		return null;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getParam3() {
		return param3;
	}

	public void setParam3(String param3) {
		this.param3 = param3;
	}
}
