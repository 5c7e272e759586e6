/*
 * Holds the process a dialogue thread is in. AppDialogueInfo files the thread under that process's
 * thread identifier when it is added, and setting another process later does not re-file it.
 */
package com.norlabex.common.channel.dialogue;

import java.io.Serializable;

/**
 * A thread of the dialogue and the process it is in.
 */
public class ThreadDialogueInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ProcessDialogueInfo threadCurrentProcess;

	public ThreadDialogueInfo(ProcessDialogueInfo threadCurrentProcess)
	{
		this.threadCurrentProcess = threadCurrentProcess;
	}

	public ProcessDialogueInfo getThreadCurrentProcess()
	{
		return threadCurrentProcess;
	}

	public void setThreadCurrentProcess(ProcessDialogueInfo threadCurrentProcess)
	{
		this.threadCurrentProcess = threadCurrentProcess;
	}
}
