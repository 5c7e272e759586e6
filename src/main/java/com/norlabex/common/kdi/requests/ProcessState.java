package com.norlabex.common.kdi.requests;

import java.util.List;

/**
 * The state of the process a location was reached in.
 */
public interface ProcessState {

	/** @return the names of the processes on the stack, outermost first. */
	List getProcessNamesOnStack();
}
