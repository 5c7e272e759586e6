package com.norlabex.common.auto;

import java.util.List;

/**
 * A record that a form is generated for.
 */
public interface ICommonRecordDescriptor
{
	String getName();

	/**
	 * @return the record's fields, each an ICommonFieldDescriptor
	 */
	List getFields();

	boolean isList();

	boolean isReadOnly(String fieldName);
}
