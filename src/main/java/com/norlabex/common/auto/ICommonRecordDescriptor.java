package com.norlabex.common.auto;

import java.util.List;

public interface ICommonRecordDescriptor
{
	List getFields();

	boolean isList();
}

