/*
 * Wraps a TabOrder definition element and reports how many items it orders.
 */
package com.norlabex.common.auto;

import com.norlabex.common.bpd.base.TabOrder;

public interface ICommonTabOrder
{
	int getNumberItems();

	TabOrder getTabOrder();

	void setTabOrder(TabOrder order);
}
