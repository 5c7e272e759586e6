package com.norlabex.common.security.sanitisation;

/**
 * Makes text safe to show in a page.
 */
public interface IOwaspHtmlSanitiser {

	/**
	 * @return the text with every character that has a meaning in HTML encoded, so it shows as
	 *         typed.
	 */
	String encodeHtmlValue(String text);

	/**
	 * @return the HTML with only harmless formatting kept: scripts, event handlers and other
	 *         active content are removed.
	 */
	String cleanHtmlValue(String html);
}
