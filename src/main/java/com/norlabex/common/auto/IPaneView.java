/*
 * Describes a pane of an object view backed by a PaneView definition element: its name, layout
 * policy, defaults, layout properties, widest label width, and a box that can be shown with a
 * title.
 */
package com.norlabex.common.auto;

import com.norlabex.common.bpd.base.PaneView;

public interface IPaneView
{
	String getBoxTitle();

	int getDefaults();

	int getLayoutPolicy();

	CommonFormProperties getLayoutProperties();

	int getMaxLabelWidth();

	String getName();

	PaneView getPaneView();

	void setBoxTitle(String boxTitle);

	void setLayoutPolicy(int layoutPolicy);

	void setMaxLabelWidth(int maxLabelWidth);

	void setName(String name);

	void setShowBox(boolean showBox);

	boolean showBox();
}
