package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ActiveXFormObject</code> of the business process model.
 */
public class ActiveXFormObject extends FormObject
{
	private ClientObjectReference objectReference;

	public ClientObjectReference getObjectReference()
	{
		return objectReference;
	}
}
