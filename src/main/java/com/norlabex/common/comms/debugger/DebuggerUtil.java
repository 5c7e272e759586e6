package com.norlabex.common.comms.debugger;

import com.norlabex.common.comms.IDebugChannelWriter;

/**
 * The debugger's state for this server: whether it debugs several sessions at once, whether it is
 * attached, the channel it is written to, and whether the current request is a batch run.
 */
public class DebuggerUtil
{
	private static final DebuggerUtil s_instance = new DebuggerUtil();

	private final boolean multiSessionEnabled = false;

	private final boolean attached = false;

	private volatile boolean batchprocess = false;

	private IDebugChannelWriter debugChannelWriter;

	private DebuggerUtil()
	{
	}

	public static DebuggerUtil getInstance()
	{
		return s_instance;
	}

	public boolean isMultiSessionEnabled()
	{
		return multiSessionEnabled;
	}

	public boolean isAttached()
	{
		return attached;
	}

	public boolean isBatchprocess()
	{
		return batchprocess;
	}

	public void setBatchprocess(boolean batchprocess)
	{
		this.batchprocess = batchprocess;
	}

	public IDebugChannelWriter getDebugChannelWriter()
	{
		return debugChannelWriter;
	}

}
