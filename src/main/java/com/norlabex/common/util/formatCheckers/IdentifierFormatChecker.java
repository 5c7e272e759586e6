package com.norlabex.common.util.formatCheckers;

/**
 * Checks that a name can be a script identifier.
 */
public class IdentifierFormatChecker {

	public boolean isWellFormed(String name) {
		if (name == null || name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0))) {
			return false;
		}
		for (int i = 1; i < name.length(); i++) {
			if (!Character.isJavaIdentifierPart(name.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
