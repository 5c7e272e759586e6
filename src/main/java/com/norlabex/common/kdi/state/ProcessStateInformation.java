/*
 * Holds a process's field list and an int type code. The type is reachable only through this
 * class, because IProcessStateInformation declares only getProcessFields.
 */
package com.norlabex.common.kdi.state;

import java.util.List;

/**
 * The fields of a process.
 */
public class ProcessStateInformation implements IProcessStateInformation {

	private static final long serialVersionUID = 1L;

	private final List processFields;

	private final int type;

	public ProcessStateInformation(List processFields, int type) {
		this.processFields = processFields;
		this.type = type;
	}

	public List getProcessFields() {
		return processFields;
	}

	public int getType() {
		return type;
	}
}
