/*
 * A graphics line of an object view, with an integer type that can be changed.
 */
package com.norlabex.common.auto;

public interface IObjectViewGraphicsLine
{
	int getType();

	void setType(int type);
}
