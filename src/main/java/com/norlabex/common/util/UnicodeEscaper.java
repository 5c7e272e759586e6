package com.norlabex.common.util;

/**
 * Writes the characters outside ASCII as Java unicode escapes; line breaks and tabs of a procedure's
 * source stay as they are, so its statements keep their lines.
 */
public final class UnicodeEscaper {

	private UnicodeEscaper() {
	}

	public static String getEscapedString(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
