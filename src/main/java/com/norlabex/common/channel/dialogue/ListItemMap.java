package com.norlabex.common.channel.dialogue;

import java.util.List;

public class ListItemMap
{
	private List mainViewItems;

	public void addAlternativeItems(List arg0)
	{
	}

	public void addItem(String arg0, int arg1)
	{
	}

	public int[] getIndices(String arg0)
	{
		return null;
	}

	public void setMainViewItems(List mainViewItems)
	{
		this.mainViewItems = mainViewItems;
	}
}
