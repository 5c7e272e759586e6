package com.norlabex.common.client.grasp.utils;

/**
 * A call to a method of an ActiveX (server) object on a form, as the kernel packs it into an
 * SO_MESSAGE: the object and the operation.
 */
public class ActiveXRequest
{
	private final String objectName;
	private final String opName;

	public ActiveXRequest(String objectName, String opName)
	{
		this.objectName = objectName;
		this.opName = opName;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public String getOpName()
	{
		return opName;
	}
}
