package com.norlabex.pk.ecmas.extensions.format;

import java.util.Locale;

/**
 * Formats a value with a printf pattern in a locale.
 */
public class PrintfFormat {

	private final Locale locale;

	private final String pattern;

	public PrintfFormat(Locale locale, String pattern) {
		this.locale = locale;
		this.pattern = pattern;
	}

	public String sprintf(Object value) {
		if (value instanceof Object[]) {
			return String.format(locale, pattern, (Object[]) value);
		}
		return String.format(locale, pattern, value);
	}
}
