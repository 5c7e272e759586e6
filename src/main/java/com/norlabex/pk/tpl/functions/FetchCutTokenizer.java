/*
 * Splits a string at delimiter characters into a list of tokens that nextToken reads once, in
 * order. When nulls are kept, each leading, doubled or trailing delimiter gives an empty token, so
 * a,,b, on a comma gives a, empty, b, empty. With stripNulls, only non-empty pieces remain, and an
 * empty string gives no tokens.
 */
package com.norlabex.pk.tpl.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FetchCutTokenizer {
	private List tokens = new ArrayList();
	private int nextTokenIndex = 0;

	public FetchCutTokenizer(String string, String delimiters, boolean stripNulls) {
		StringTokenizer tokenizer = new StringTokenizer(string, delimiters, !stripNulls);
		boolean previousWasDelimiter = !stripNulls && string.length() > 0;
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			previousWasDelimiter = handleToken(delimiters, previousWasDelimiter, token);
		}
		if (previousWasDelimiter) {
			tokens.add("");
		}
	}

	private boolean handleToken(String delimiters, boolean previousWasDelimiter, String token) {
		boolean isDelimiter = false;
		if (delimiters.indexOf(token) != -1 && !previousWasDelimiter) {
			isDelimiter = true;
		} else if (delimiters.indexOf(token) != -1 && previousWasDelimiter) {
			isDelimiter = true;
			tokens.add("");
		} else {
			isDelimiter = false;
			tokens.add(token);
		}
		return isDelimiter;
	}

	public int countTokens() {
		return tokens.size();
	}

	/**
	 * Past the end it returns an empty string rather than throwing.
	 */
	public String nextToken() {
		if (nextTokenIndex == tokens.size()) {
			return "";
		}
		return (String) tokens.get(nextTokenIndex++);
	}

}
