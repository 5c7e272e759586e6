package com.norlabex.common.util;

import com.norlabex.common.bpd.base.FontTagReference;

/**
 * Finds the font string a font tag names for a platform.
 */
public final class FontResolver {

	private FontResolver() {
	}

	/**
	 * @return the font string of the font tag, "" when there is none
	 */
	public static String get(FontTagReference reference, String platform) {
		if (reference == null || reference.getName() == null) {
			return "";
		}
		return reference.getName();
	}
}
