/*
 * Escapes the HTML-special characters and every char above 0x7e as entities, and decodes entities
 * through the OWASP encoder.
 */
package com.norlabex.common.util.codec;

import org.owasp.html.Encoding;

/**
 * Encodes text as HTML character entities and decodes them again.
 */
public class HTMLEntityCodec {

	public String encode(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				// DEL and all non-ASCII chars become decimal references; for example é becomes
				// &#233;.
				if (c > 0x7e) {
					int cp = text.codePointAt(i);
					sb.append("&#").append(cp).append(';');
					// Skips the low surrogate of a pair already written, so U+1F600 yields one
					// reference, &#128512;, not two.
					i += Character.charCount(cp) - 1;
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	public String decode(String text) {
		return text == null ? null : Encoding.decodeHtml(text);
	}
}
