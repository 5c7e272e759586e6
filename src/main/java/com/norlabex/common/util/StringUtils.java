/*
 * Null-tolerant character checks and trims: null input gives null or false, and only the exact
 * character given is removed, not other whitespace.
 */
package com.norlabex.common.util;

/**
 * String helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static String stripTrailingSpaces(String s) {
		if (s == null) {
			return null;
		}
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == ' ') {
			end--;
		}
		return s.substring(0, end);
	}

	/** Removes the character from both ends. */
	public static String strip(String s, char c) {
		if (s == null) {
			return null;
		}
		int start = 0;
		int end = s.length();
		while (start < end && s.charAt(start) == c) {
			start++;
		}
		// Stops at start, so a string made only of c, e.g. strip("xxx", 'x'), gives "" without the
		// indexes crossing.
		while (end > start && s.charAt(end - 1) == c) {
			end--;
		}
		return s.substring(start, end);
	}

	public static boolean startsWith(String s, char c) {
		return s != null && s.length() > 0 && s.charAt(0) == c;
	}

	public static boolean endsWith(String s, char c) {
		return s != null && s.length() > 0 && s.charAt(s.length() - 1) == c;
	}

	public static String nullAsBlank(String s) {
		return s == null ? "" : s;
	}
}
