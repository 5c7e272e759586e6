package com.norlabex.common.util;

/**
 * Carries the HTML tag of a paragraph object to the client in the paragraph's transfer text.
 */
public final class HTMLTagsTeleporter {

	private HTMLTagsTeleporter() {
	}

	/** @return the tag as it travels, "" for none. */
	public static String getHTMLTagTransferString(String tag) {
		return tag == null ? "" : tag;
	}
}
