/*
 * Formats whole numbers with grouping separators and no decimals, e.g. 1234567 as 1,234,567 in an
 * English locale.
 */
package com.norlabex.common.util;

import java.text.DecimalFormat;

/**
 * Number formatting for logs.
 */
public final class DecimalFormatUtil {

	private DecimalFormatUtil() {
	}

	public static String formatWithThousandsSeparator(long value) {
		return new DecimalFormat("#,##0").format(value);
	}
}
