package com.norlabex.common.util;

/**
 * Facts of the platform the kernel runs on.
 */
public final class OS {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private OS() {
	}
}
