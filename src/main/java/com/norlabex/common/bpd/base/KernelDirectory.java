package com.norlabex.common.bpd.base;

/**
 * Definition element <code>KernelDirectory</code> of the business process model.
 */
public class KernelDirectory extends Definition
{
	private KernelDirectoryEntry[] directoryEntries;

	public KernelDirectoryEntry[] getDirectoryEntries()
	{
		return directoryEntries;
	}
}
