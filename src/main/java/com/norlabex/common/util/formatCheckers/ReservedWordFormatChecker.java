package com.norlabex.common.util.formatCheckers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks that a name is not a reserved word of the script language.
 */
public class ReservedWordFormatChecker {

	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("break", "case", "catch", "class",
			"const", "continue", "debugger", "default", "delete", "do", "else", "enum", "export", "extends", "false",
			"finally", "for", "function", "if", "import", "in", "instanceof", "new", "null", "return", "super",
			"switch", "this", "throw", "true", "try", "typeof", "var", "void", "while", "with"));

	/** @return true when the name is not reserved. */
	public boolean isWellFormed(String name) {
		return name != null && !RESERVED.contains(name);
	}
}
