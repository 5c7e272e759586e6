package com.norlabex.common.util.subtypes;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Helpers of range subtypes: their date format and the merging of overlapping ranges.
 */
public final class RangeSubtypeUtil {

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	private RangeSubtypeUtil() {
	}

	/** @return the date, or null when the text is in none of the range date formats */
	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		for (String pattern : DATE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text.trim(), position);
			if (date != null && position.getIndex() == text.trim().length()) {
				return date;
			}
		}
		return null;
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_PATTERNS[0]).format(date);
	}

	/**
	 * Sorts the ranges and merges those that overlap.
	 * 
	 * @return a new list of RangeModels
	 */
	public static List compressRanges(List ranges) {
		List<RangeModel> sorted = new ArrayList<RangeModel>(ranges);
		Collections.sort(sorted);
		List<RangeModel> result = new ArrayList<RangeModel>();
		RangeModel previous = null;
		for (RangeModel current : sorted) {
			if (previous != null && (previous.isEndUnbounded() || current.isStartUnbounded()
					|| previous.isInRange(current.getStart()))) {
				if (current.isEndUnbounded()) {
					previous.setEndUnbounded(true);
				} else if (!previous.isEndUnbounded() && !previous.isInRange(current.getEnd())) {
					previous.setEnd(current.getEnd());
				}
			} else {
				result.add(current);
				previous = current;
			}
		}
		return result;
	}
}
