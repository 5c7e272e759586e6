package com.norlabex.common.util.html;

import com.norlabex.common.security.sanitisation.OwaspHtmlSanitiser;

/**
 * Cleans HTML that scripts parse, keeping only harmless markup.
 */
public final class HTMLSanitiser {

	private HTMLSanitiser() {
	}

	public static String parseHTML(String html) {
		return new OwaspHtmlSanitiser().cleanHtmlValue(html);
	}
}
