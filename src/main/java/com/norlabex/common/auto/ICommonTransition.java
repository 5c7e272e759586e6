/*
 * Describes a transition between two processes named by their process names: its event, the
 * transition before it and those after it, whether it forks or joins, and a settable condition.
 */
package com.norlabex.common.auto;

import com.norlabex.common.bpd.base.Transition;
import java.util.List;

public interface ICommonTransition
{
	void addDefaultEvent(String eventName, String buttonName, String fromProcessName);

	/**
	 * Pairs with addDefaultEvent, taking the same button and source process names.
	 */
	boolean defaultEventAlreadyGenerated(String buttonName, String fromProcessName);

	ICommonEventDescriptor getEvent();

	String getFromProcessName();

	List getPostTransitions();

	ICommonTransition getPreTransition();

	String getToProcessName();

	Transition getTransition();

	boolean isFork();

	boolean isJoin();

	void setCondition(String condition);
}
