/*
 * Static pass-through to htmlparser's ParserUtils.trimAllTags for the script-level trimAllTags
 * builtin.
 */
package com.norlabex.pk.ecmas.extensions.util;

import org.htmlparser.util.ParserUtils;

public class GTHtmlParserUtilsImplementation {
    public static String trimAllTags(String input, boolean inside) {
		return ParserUtils.trimAllTags(input, inside);
	}
}
