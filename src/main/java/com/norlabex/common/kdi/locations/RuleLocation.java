/*
 * Names a rule by the rule book's address and the rule name, joined by "#", for example
 * "book#check". Two rules are equal when that text matches.
 */
package com.norlabex.common.kdi.locations;

/**
 * A rule of a rule book.
 */
public class RuleLocation extends TypeLocation {

	private static final long serialVersionUID = 1L;

	private final String ruleName;

	public RuleLocation(String rulebookURL, String ruleName) {
		super(rulebookURL);
		this.ruleName = ruleName;
	}

	public String getRuleName() {
		return ruleName;
	}

	public String getDescription() {
		return getURL() + "#" + ruleName;
	}
}
