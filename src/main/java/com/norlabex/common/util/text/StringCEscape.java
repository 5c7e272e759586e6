package com.norlabex.common.util.text;

/**
 * C-style escapes for text shown in test reports.
 */
public final class StringCEscape {

	private StringCEscape() {
	}

	/** @return the text with tabs, new lines and carriage returns written as \\t, \\n and \\r. */
	public static String escapeWhiteSpace(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
