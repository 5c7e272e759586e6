package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.ILayoutManagerObject;

/**
 * Definition element <code>LayoutManagerObject</code> of the business process model.
 */
public class LayoutManagerObject extends ObjectDefinition implements ILayoutManagerObject
{
	public Superclass getISuperclass()
	{
		return getSuperclass();
	}
}
