package com.norlabex.common.auto;

import com.norlabex.common.bpd.base.FieldDummyData;
import java.util.List;

public interface ICommonRecordDescriptor
{
	List getFields();

	boolean isList();
}
