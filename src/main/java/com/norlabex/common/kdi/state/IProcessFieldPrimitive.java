package com.norlabex.common.kdi.state;

import java.io.Serializable;

/**
 * A field of a process as the debugger shows it.
 */
public interface IProcessFieldPrimitive extends Serializable {

	String getName();

	String getValue();

	/** @return the kind of value (null, string, number, object, ...). */
	int getType();
}
