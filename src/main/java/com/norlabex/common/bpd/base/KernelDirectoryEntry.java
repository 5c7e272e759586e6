package com.norlabex.common.bpd.base;

/**
 * Definition element <code>KernelDirectoryEntry</code> of the business process model.
 */
public class KernelDirectoryEntry extends Definition
{
	private String hostname;
	private String kernelID;
	private int rmiPort;

	public String getHostname()
	{
		return hostname;
	}

	public String getKernelID()
	{
		return kernelID;
	}

	public int getRmiPort()
	{
		return rmiPort;
	}
}
