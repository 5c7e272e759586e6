package com.norlabex.common.auto;

import com.norlabex.pk.ecmas.extensions.util.TabOrderDescriptor;

public interface ICommonObjectView
{
	String getName();

	TabOrderDescriptor getTabOrder();

	void setParent(ICommonObjectView arg0);
}

