package com.norlabex.pk.ecmas.extensions.wrapper;

import com.norlabex.common.bpd.base.GTParagraphContent;
import com.norlabex.common.bpd.base.GTParagraphObject;

import java.io.Serializable;

/**
 * Exposes locale text and paragraph entries of one GTParagraphContent. Every setter changes the
 * wrapped content in place.
 */
public class GTParagraphContentWrapper implements Serializable {
	private static final long serialVersionUID = -3717897647655524819L;

	private GTParagraphContent content = null;

	/**
	 * Constructor that wraps given <code>GTParagraphContent</code>
	 * 
	 * @param content
	 */
	public GTParagraphContentWrapper(GTParagraphContent content) {
		this.content = content;
	}

	/**
	 * Allows to set textual content for specified locale.
	 * 
	 * @param textContent text content which will be set
	 * @param localeString locale
	 */
	public void setTextContent(String textContent, String localeString) {
		// Can add a new locale variant to the content as a side effect, through getLocale.
		GTParagraphContent.Locale localeToSetText = getLocale(localeString);
		localeToSetText.setTextContent(textContent);
	}

	/**
	 * Allows to retrieve textual content for specified locale.
	 * 
	 * @param localeString locale
	 * 
	 * @return text content
	 */
	public String getTextContent(String localeString) {
		// Read only: no variant is created, so an unmatched locale gives whatever
		// matchGTParagraphContentVariant returns.
		GTParagraphContent.Locale contentLocale = content.getGTParagraphContentLocale();
		contentLocale = contentLocale.matchGTParagraphContentVariant(localeString);
		return contentLocale.getTextContent();
	}

	/**
	 * Returns locale which matches given locale string.
	 * 
	 * @param localeString locale string
	 * 
	 * @return locale that matches given string
	 */
	protected GTParagraphContent.Locale getLocale(String localeString) {
		GTParagraphContent.Locale localeContent = content.getGTParagraphContentLocale();
		GTParagraphContent.Locale matched = localeContent.matchGTParagraphContentVariant(localeString);

		GTParagraphContent.Locale localeToReturn;
		// A null locale string always selects the base locale.
		if (localeString != null) {
			// A match that is the base locale itself, but with a different locale string, counts
			// as no match, so a variant is created for that string.
			if (matched == localeContent && !matched.getLocaleString().equals(localeString)) {
				localeToReturn = createNewLocaleVariant(localeContent, localeString);
			} else {
				localeToReturn = matched;
			}
		} else {
			localeToReturn = localeContent;
		}
		return localeToReturn;
	}

	/**
	 * Adds new text content locale.
	 * 
	 * @param localeContent parent content locale
	 * @param localeString locale string for new locale
	 * 
	 * @return locale for given locale string
	 */
	private GTParagraphContent.Locale createNewLocaleVariant(GTParagraphContent.Locale localeContent, String localeString) {
		// The new Locale is an inner instance bound to the wrapped content, and it is registered
		// as a variant of the base locale.
		GTParagraphContent.Locale newVariant = content.new Locale();
		newVariant.setLocaleString(localeString);
		localeContent.addVariant(newVariant);

		return newVariant;
	}

	/**
	 * Allows to append text content to specified locale.
	 * 
	 * @param textContent text content which will be appended
	 * @param localeString locale
	 */
	public void appendTextContent(String textContent, String localeString) {
		GTParagraphContent.Locale localeToAppendText = getLocale(localeString);
		String currentTextContent = localeToAppendText.getTextContent();

		// Without this, appending to a null text would start the result with "null".
		if (currentTextContent == null) {
			currentTextContent = "";
		}

		localeToAppendText.setTextContent(currentTextContent + textContent);
	}

	/**
	 * Sets locale for GTParagraphContent.
	 * 
	 * @param localeString locale string
	 */
	public void setLocale(String localeString) {
		// Replaces the base locale with a new Locale object instead of renaming the current one.
		GTParagraphContent.Locale localeContent = content.new Locale();
		localeContent.setLocaleString(localeString);
		content.setLocale(localeContent);
	}

	/**
	 * Puts <code>GTParagraphObject</code> at specified index.
	 * 
	 * @param index index
	 * @param entry paragraph object entry
	 */
	public void putParagraphEntry(int index, GTParagraphObject entry) {
		// Grows the array to index + 1 and copies the old entries. Slots in between stay null:
		// with 2 entries and index 4, the length becomes 5 and slots 2 and 3 are null.
		if (index >= content.getNumberParagraphEntries()) {
			GTParagraphObject[] paraObjs = content.getParagraphEntries();
			GTParagraphObject[] newParaObjs = new GTParagraphObject[index + 1];

			if (paraObjs != null) {
				System.arraycopy(paraObjs, 0, newParaObjs, 0, paraObjs.length);
			}

			content.setParagraphEntries(newParaObjs);
		}
		content.setParagraphEntrie(index, entry);
	}

	/**
	 * Appends <code>GTParagraphObject</code> to the end of paragraph object entries.
	 * 
	 * @param entry paragraph object entry
	 */
	public void appendParagraphEntry(GTParagraphObject entry) {
		// Putting at the current count grows the entries by exactly one.
		putParagraphEntry(content.getNumberParagraphEntries(), entry);
	}

	/**
	 * Returns all <code>GTParagraphObject</code> added to current <code>GTParagraphContent</code>.
	 * 
	 * @return array of paragraph objects
	 */
	public GTParagraphObject[] getParagraphEntries() {
		return content.getParagraphEntries();
	}

	/**
	 * Returns number of available paragraph objects.
	 * 
	 * @return number of paragraph objects
	 */
	public int getNumberParagraphEntries() {
		return content.getNumberParagraphEntries();
	}

}
