/*
 * Holds the included and excluded targets as two arrays, set and returned by reference, so a
 * caller that changes a returned array changes this object's contents.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TargetSet</code> of the business process model.
 */
public class TargetSet extends Definition
{
	private ExcludeTarget[] omittings;
	private IncludeTarget[] targetss;

	public ExcludeTarget[] getOmittings()
	{
		return omittings;
	}

	public IncludeTarget[] getTargetss()
	{
		return targetss;
	}

	public void setOmittings(ExcludeTarget[] value)
	{
		this.omittings = value;
	}

	public void setTargetss(IncludeTarget[] value)
	{
		this.targetss = value;
	}
}
