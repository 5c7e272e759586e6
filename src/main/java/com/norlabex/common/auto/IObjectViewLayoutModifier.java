/*
 * A layout modifier of an object view, distinguished by an integer type.
 */
package com.norlabex.common.auto;

public interface IObjectViewLayoutModifier
{
	int getType();
}
