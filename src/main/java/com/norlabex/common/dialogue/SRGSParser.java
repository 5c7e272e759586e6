package com.norlabex.common.dialogue;

/**
 * SRGSParser.
 */
public class SRGSParser {

	/**
	 * ParseResult.
	 */
	public static class ParseResult {
	}
}
