/*
 * Escapes or cleans text with the OWASP library: encodeHtmlValue escapes it as element content,
 * and cleanHtmlValue filters markup through one shared policy; both pass null through.
 */
package com.norlabex.common.security.sanitisation;

import java.io.IOException;

import org.owasp.html.Encoding;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.PolicyFactory;
import org.owasp.html.Sanitizers;

/**
 * Sanitises text with the OWASP Java HTML Sanitizer.
 */
public class OwaspHtmlSanitiser implements IOwaspHtmlSanitiser {

	/**
	 * Built once and shared by all calls; it adds span and font to the stock rule sets, with
	 * color, face and size allowed on font only.
	 */
	private static final PolicyFactory POLICY = Sanitizers.FORMATTING.and(Sanitizers.BLOCKS)
			.and(Sanitizers.LINKS).and(Sanitizers.STYLES).and(Sanitizers.TABLES).and(Sanitizers.IMAGES)
			.and(new HtmlPolicyBuilder().allowElements("span", "font").allowAttributes("color", "face", "size")
					.onElements("font").toFactory());

	public String encodeHtmlValue(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		try {
			Encoding.encodeRcdataOnto(text, sb);
		} catch (IOException e) {
			// a StringBuilder does not throw
		}
		return sb.toString();
	}

	public String cleanHtmlValue(String html) {
		return html == null ? null : POLICY.sanitize(html);
	}
}
