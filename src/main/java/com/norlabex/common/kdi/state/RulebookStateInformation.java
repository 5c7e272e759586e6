/*
 * Holds the rule book's rules in three lists, split into those able to fire, those unable to fire
 * and those that have fired, together with a fourth list of its fields. All four are kept exactly
 * as given, null included, and are never copied.
 */
package com.norlabex.common.kdi.state;

import java.util.List;

/**
 * The state of a rule book: its rules by state and its objects.
 */
public class RulebookStateInformation implements IRulebookStateInformation {

	private static final long serialVersionUID = 1L;

	private final List ableToFire;

	private final List unableToFire;

	private final List fired;

	private final List fields;

	public RulebookStateInformation(List ableToFire, List unableToFire, List fired, List fields) {
		this.ableToFire = ableToFire;
		this.unableToFire = unableToFire;
		this.fired = fired;
		this.fields = fields;
	}

	public List getAbleToFire() {
		return ableToFire;
	}

	public List getUnableToFire() {
		return unableToFire;
	}

	public List getFired() {
		return fired;
	}

	public List getFields() {
		return fields;
	}
}
