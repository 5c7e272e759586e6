package com.norlabex.common.auto;

public interface ICommonFieldDescriptor
{
	Object getName();

	ICommonRecordDescriptor getRecordDescriptor();

	String getType();

	boolean isObject();
}

