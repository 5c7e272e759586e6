package com.norlabex.common.auto;

/**
 * A field that a form is generated for.
 */
public interface ICommonFieldDescriptor
{
	String getName();

	String getType();

	boolean isObject();

	ICommonRecordDescriptor getRecordDescriptor();
}
