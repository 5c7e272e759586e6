package com.norlabex.common.channel.dialogue;

public class ThreadDialogueInfo
{
	private ProcessDialogueInfo threadCurrentProcess;

	public ThreadDialogueInfo(ProcessDialogueInfo arg0)
	{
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
