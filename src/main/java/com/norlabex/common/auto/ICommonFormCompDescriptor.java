/*
 * Describes one component placed on a form: its name, type, width, height and x and y position,
 * backed by a FormItem definition element.
 */
package com.norlabex.common.auto;

import com.norlabex.common.bpd.base.FormItem;

public interface ICommonFormCompDescriptor
{
	/**
	 * The copy is returned as Object, so callers must cast it back to the descriptor type.
	 */
	Object clone();

	FormItem getFormComponent();

	int getHeight();

	String getName();

	String getType();

	int getWidth();

	void setHeight(int height);

	void setLabelFor(String idMatchOfPKField);

	void setName(String name);

	void setReadOnly(boolean readonlyFlag);

	void setWidth(int width);

	void setXCoord(int xcoord);

	void setYCoord(int ycoord);
}
