package com.norlabex.common.auto;

/**
 * A view of an object that a form is generated from.
 */
public interface ICommonObjectView
{
	String getName();

	ICommonTabOrder getTabOrder();

	void setParent(ICommonObjectView parent);
}
