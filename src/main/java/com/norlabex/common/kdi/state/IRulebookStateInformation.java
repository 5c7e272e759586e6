package com.norlabex.common.kdi.state;

import java.io.Serializable;
import java.util.List;

/**
 * The state of a rule book: its rules by state and its objects.
 */
public interface IRulebookStateInformation extends Serializable {

	List getAbleToFire();

	List getUnableToFire();

	List getFired();

	List getFields();
}
