/*
 * An immutable record of a pended request. It names the method either by name or by numeric ID,
 * and carries whether the exchange is ASCII.
 */
package com.norlabex.common.comms.broker;

import java.io.Serializable;

/**
 * A pended request: the service object class and method whose reply a
 * session awaits.
 */
public class Request implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String objectName;
	private final String methodName;
	private final int methodID;
	private final boolean ascii;

	public Request(String objectName, String methodName, boolean ascii)
	{
		this.objectName = objectName;
		this.methodName = methodName;
		// -1 marks a request that is named by method name rather than by ID.
		this.methodID = -1;
		this.ascii = ascii;
	}

	public Request(int methodID, String objectName, boolean ascii)
	{
		this.objectName = objectName;
		// A null name marks the ID form, and toString relies on it to print the ID instead.
		this.methodName = null;
		this.methodID = methodID;
		this.ascii = ascii;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public int getMethodID()
	{
		return methodID;
	}

	public boolean isAscii()
	{
		return ascii;
	}

	@Override
	public String toString()
	{
		// For example, ("Account", "debit") prints "Account.debit", while (42, "Account") prints
		// "Account.42".
		return objectName + "." + (methodName != null ? methodName : String.valueOf(methodID));
	}
}
