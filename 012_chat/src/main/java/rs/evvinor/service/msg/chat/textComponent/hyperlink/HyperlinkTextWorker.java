/*
 * Turns one message containing link markup into displayed text with styled link runs.
 * parseAndReplaceHyperlinks replaces each marked block with its display text and records each
 * link's offset in the result. addHyperlinkedText then appends that text and overlays each link
 * range with the link attributes plus the link's own fields, which the chat pane later reads.
 */
package rs.evvinor.service.msg.chat.textComponent.hyperlink;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang.StringUtils;

public class HyperlinkTextWorker {

	/**
	 * Filled by parseAndReplaceHyperlinks and read by addHyperlinkedText; it stays null when the
	 * message has no links, and it grows across calls on the same instance.
	 */
	Vector<HyperlinkText> hyperLinks;
	
	public void addHyperlinkedText(StyledDocument doc, String hyperlinkedText, SimpleAttributeSet hyperAttributeSet, AttributeSet textAttributeSet) {
		String hl = parseAndReplaceHyperlinks(hyperlinkedText);
		
		try {
			doc.insertString(doc.getLength(), hl , textAttributeSet);
			// Merges the plain text attributes over exactly the range just appended, counted back
			// from the document end.
			doc.setCharacterAttributes(doc.getLength() - hl.length(), hl.length(), textAttributeSet, false);
			if(hyperLinks != null) {
				if(hyperLinks.size() > 0) {
					for(int i=0; i<hyperLinks.size(); i++) {
						HyperlinkText hlText = hyperLinks.get(i);
						addHyperlinkParams(hyperAttributeSet, hlText);
						// Start of the appended text plus the link's offset; for "see x now\n"
						// with the link at 4, the run starts four characters into this message.
						Integer begin = doc.getLength() - hl.length() + hlText.getPosition();
						// Replace true gives the link run exactly the link set's attributes,
						// including the TYPE and P1 to P3 values written just before.
						doc.setCharacterAttributes(begin, hlText.getText().length(), hyperAttributeSet, true);
					}
				}
			}
		} catch (Exception e) {
			// Failures are printed and not rethrown, so callers see no exception from this method.
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the text unchanged when it holds no complete pzhylink pair.
	 */
	private String parseAndReplaceHyperlinks(String hyperlinkedText) {
		String hlText = hyperlinkedText;
		String[] splitHyperlinks = StringUtils.substringsBetween(hyperlinkedText, HyperlinkText.HYPERLINK_MAIN_BEGIN, HyperlinkText.HYPERLINK_MAIN_END);
		if(splitHyperlinks != null) {
			for(int i=0; i<splitHyperlinks.length; i++) {
				if(hyperLinks == null) {
					hyperLinks = new Vector<HyperlinkText>();
				}
				HyperlinkText hltnew = HyperlinkText.decodeHyperLink(splitHyperlinks[i]);
				
				// indexOf runs on the partly replaced text: earlier links already show only their
				// display text, so the offset is already in final-text terms, and a repeated
				// identical block is found at its next occurrence.
				Integer begin = hlText.indexOf(HyperlinkText.HYPERLINK_MAIN_BEGIN + splitHyperlinks[i] + HyperlinkText.HYPERLINK_MAIN_END);
				hltnew.setPosition(begin);
				hltnew.setLength(hltnew.getText().length());
				
				hyperLinks.add(hltnew);
				
				// Marker and link text are literal, not regular expressions
				hlText = hlText.replaceFirst(Pattern.quote(HyperlinkText.HYPERLINK_MAIN_BEGIN + splitHyperlinks[i] + HyperlinkText.HYPERLINK_MAIN_END), Matcher.quoteReplacement(hyperLinks.get(i).getText()));
			}
			return hlText;
		}
		else
			return hlText;
	}

	/**
	 * Writes the link's fields into the shared set passed in, so they must be set before each
	 * setCharacterAttributes call for that link.
	 */
	private void addHyperlinkParams(SimpleAttributeSet hyperAttributeSet,
			HyperlinkText hlText) {
		hyperAttributeSet.addAttribute(HyperlinkText.PARAM_PARAM1, hlText.getParam1());
		hyperAttributeSet.addAttribute(HyperlinkText.PARAM_TEXT, hlText.getText());
		hyperAttributeSet.addAttribute(HyperlinkText.PARAM_PARAM2, hlText.getParam2());
		hyperAttributeSet.addAttribute(HyperlinkText.PARAM_TYPE, hlText.getType());
		hyperAttributeSet.addAttribute(HyperlinkText.PARAM_PARAM3, hlText.getParam3());
	}

}
