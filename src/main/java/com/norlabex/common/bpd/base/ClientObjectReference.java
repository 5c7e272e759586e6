package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ClientObjectReference</code> of the business process model.
 */
public class ClientObjectReference extends ReferenceByScope
{
	private ClientObject clientObject;

	public ClientObject getClientObject()
	{
		return clientObject;
	}
}
