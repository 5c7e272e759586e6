package com.norlabex.common.kdi.state;

import java.util.List;

/**
 * The fields of the plug-in contexts a process runs in.
 */
public class ContextStateInformation implements IContextStateInformation {

	private static final long serialVersionUID = 1L;

	private final List contextFields;

	public ContextStateInformation(List contextFields) {
		this.contextFields = contextFields;
	}

	public List getContextFields() {
		return contextFields;
	}
}
