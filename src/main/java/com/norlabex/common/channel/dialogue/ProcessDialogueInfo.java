/*
 * Describes one process in the dialogue tree: its definition and instance, name, node id, stack
 * instance id and thread, whether it is only looked ahead to, and the forms it shows. As a
 * NavigableDialogueInfo it also links to a child and to siblings. Of its own fields, only the form
 * list changes after construction.
 */
package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.ProcessDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A process of the dialogue: which process, in which thread, and the forms it shows.
 */
public class ProcessDialogueInfo extends NavigableDialogueInfo
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after deserialization. The process instance is not transient, so
	 * serializing this object needs that instance to be serializable.
	 */
	private final transient ProcessDefinition processDefinition;
	private final Object processInstance;
	private final String processName;
	private final int nodeID;
	private final int stackInstanceID;
	private final ThreadIdentifier threadID;
	private final boolean lookAhead;
	/**
	 * Raw list filled only through addFormDialogueInfo. The getter returns this list itself, so
	 * changes made through it show here.
	 */
	private final List forms = new ArrayList();

	public ProcessDialogueInfo(ProcessDefinition processDefinition, Object processInstance, String processName, int nodeID, int stackInstanceID,
		ThreadIdentifier threadID, boolean lookAhead)
	{
		this.processDefinition = processDefinition;
		this.processInstance = processInstance;
		this.processName = processName;
		this.nodeID = nodeID;
		this.stackInstanceID = stackInstanceID;
		this.threadID = threadID;
		this.lookAhead = lookAhead;
	}

	/**
	 * Adds the dialogue infos of forms the process shows.
	 */
	public void addFormDialogueInfo(List formInfos)
	{
		// Appends in the given order and keeps duplicates. A null list throws
		// NullPointerException.
		forms.addAll(formInfos);
	}

	public List getFormDialogueInfos()
	{
		return forms;
	}

	public ProcessDefinition getProcessDefinition()
	{
		return processDefinition;
	}

	public Object getProcessInstance()
	{
		return processInstance;
	}

	public String getProcessName()
	{
		return processName;
	}

	public int getNodeID()
	{
		return nodeID;
	}

	public int getStackInstanceID()
	{
		return stackInstanceID;
	}

	public ThreadIdentifier getThreadID()
	{
		return threadID;
	}

	public boolean isLookAhead()
	{
		return lookAhead;
	}
}
