/*
 * Describes an item of an object view: its name, the pane it is placed on, the value it is shown
 * as, and whether it fills horizontally and vertically.
 */
package com.norlabex.common.auto;

public interface ICommonObjectViewItem
{
	String getName();

	String getPaneName();

	String getShowAsValue();

	boolean isFillHorzontally();

	boolean isFillVertically();

	void setFillHorzontally(boolean fillHorzontally);

	void setFillVertically(boolean fillVertically);

	void setName(String name);

	void setPaneName(String name);

	void setShowAsValue(String showAs);
}
