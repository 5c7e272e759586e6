package com.norlabex.common.auto;

import com.norlabex.common.channel.PaneDescriptor;

public class CommonLayout <C, N>
{
	public int compsToStretchHoriz;
	public int compsToStretchVert;
	public int currentColumnsStartX;
	public int currentCompCompHeight;
	public int currentCompCompWidth;
	public int currentLabelWidth;
	public int currentMaxCompCompHeight;
	public int currentMaxCompCompWidth;
	public int currentMaxComponentHeight;
	public int currentMaxComponentWidth;
	public int currentMaxSingleCompWidth;
	public int currentXCoord;
	public int currentYCoord;
	public int labelsAdded;
	public int layout;
	public int layoutProperties;
	public int linksNeedingUpdate;
	public int maxLabelWidth;
	public int nonLabelComponentsAdded;
	public int seperatorsAdded;
	public int takeNewLine;

	public CommonLayout(PaneDescriptor arg0, IPaneView arg1)
	{
	}

	public void resetLayoutVariables()
	{
	}

	public void startNewColumn()
	{
	}

	public void startNewRow()
	{
	}

	/**
	 * A chain of components to stretch together, and its index among the chains.
	 */
	public static class IndexedChain<C>
	{
		public final int index;
		private final C[] components;

		public IndexedChain(C[] components, int index)
		{
			this.components = components;
			this.index = index;
		}

		public C[] getComponents()
		{
			return components;
		}
	}
}

