package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PackageEntryReference</code> of the business process model.
 */
public class PackageEntryReference extends ReferenceByScope
{
	private PackageEntry packageEntry;

	public PackageEntry getPackageEntry()
	{
		return packageEntry;
	}
}
