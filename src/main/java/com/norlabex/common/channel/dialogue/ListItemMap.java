package com.norlabex.common.channel.dialogue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The texts a caller can say for the items of a list, each mapped to the indices of the items that
 * show it, in the main view or an alternative one.
 */
public class ListItemMap implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Map<String, List<Integer>> indices = new HashMap<String, List<Integer>>();
	private List mainViewItems = new ArrayList();
	private final List<List> alternativeItems = new ArrayList<List>();

	public void addItem(String text, int index)
	{
		List<Integer> list = indices.get(text);
		if (list == null)
		{
			list = new ArrayList<Integer>();
			indices.put(text, list);
		}
		if (!list.contains(Integer.valueOf(index)))
		{
			list.add(Integer.valueOf(index));
		}
	}

	/**
	 * @return the indices of the items showing the text, or null for a text no item shows
	 */
	public int[] getIndices(String text)
	{
		List<Integer> list = indices.get(text);
		if (list == null)
		{
			return null;
		}
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = list.get(i).intValue();
		}
		return result;
	}

	public void setMainViewItems(List mainViewItems)
	{
		this.mainViewItems = mainViewItems;
	}

	public List getMainViewItems()
	{
		return mainViewItems;
	}

	public void addAlternativeItems(List items)
	{
		alternativeItems.add(items);
	}

	public List<List> getAlternativeItems()
	{
		return alternativeItems;
	}
}
