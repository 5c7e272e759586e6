/*
 * Gives a child process's names, its parent and own process descriptors, and its transitions.
 */
package com.norlabex.common.auto;

import java.util.List;

public interface ICommonChildProcess
{
	String getDisplayName();

	String getName();

	ICommonProcessDescriptor getParent();

	ICommonProcessDescriptor getProcessDescriptor();

	List getTransitions();
}
