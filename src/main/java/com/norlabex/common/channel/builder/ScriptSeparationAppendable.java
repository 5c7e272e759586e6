package com.norlabex.common.channel.builder;

import FESI.Util.IAppendable;

public class ScriptSeparationAppendable
{
	private boolean incrementalLoader;

	public ScriptSeparationAppendable(IAppendable arg0)
	{
	}

	public void setIncrementalLoader(boolean incrementalLoader)
	{
		this.incrementalLoader = incrementalLoader;
	}
}

