package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Reference</code> of the business process model.
 */
public class Reference extends Definition
{
	public static final int esIFnameHash = "name".hashCode();

	protected Object object;

	public <T> T getObject()
	{
		return (T) object;
	}

	public void setObject(Object value)
	{
		this.object = value;
	}
}
