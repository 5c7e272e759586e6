package com.norlabex.common.channel;

import com.norlabex.common.bpd.base.Layout;

/**
 * A pane of a form as a client lays it out: either a leaf holding components, or a pane split into
 * child panes by rows and columns.
 */
public interface IPaneDescriptor
{
	String getName();

	int getWidth();

	int getHeight();

	Layout getLayout();

	IPaneDescriptor[] getChildPanes();

	IComponentDescriptor[] getComponents();

	String getRows();

	String getCols();

	int getResizePolicy();
}
