package com.norlabex.common.channel.grasp;

import com.norlabex.common.client.grasp.FormItemTransportable;
import com.norlabex.common.client.grasp.Transportable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The transportables describing a form, grouped by transport code in the order they were added.
 */
public class TransportableLists
{
	/** The server objects the form defines. */
	public List SO_DEFINITION_list = new ArrayList();

	private final Map<Integer, List<Transportable>> lists = new LinkedHashMap<Integer, List<Transportable>>();

	public void add(Transportable transportable)
	{
		Integer code = Integer.valueOf(transportable.code());
		List<Transportable> list = lists.get(code);
		if (list == null)
		{
			list = new ArrayList<Transportable>();
			lists.put(code, list);
		}
		list.add(transportable);
	}

	/**
	 * @return the transportables of the code; an empty list for none
	 */
	public List getTransportablesListOfType(int code)
	{
		List<Transportable> list = lists.get(Integer.valueOf(code));
		return list == null ? new ArrayList<Transportable>() : list;
	}

	/**
	 * @return the form's components, every FormItemTransportable held, in order
	 */
	public Object[] getAsTransportableArray()
	{
		List<Transportable> components = new ArrayList<Transportable>();
		for (List<Transportable> list : lists.values())
		{
			for (Transportable t : list)
			{
				if (t instanceof FormItemTransportable)
				{
					components.add(t);
				}
			}
		}
		return components.toArray();
	}

	public int getComponentCount()
	{
		return getAsTransportableArray().length;
	}

	/**
	 * @return every transportable held, kind after kind in the order the kinds were first added
	 */
	public List<Transportable> getAll()
	{
		List<Transportable> all = new ArrayList<Transportable>();
		for (List<Transportable> list : lists.values())
		{
			all.addAll(list);
		}
		return all;
	}
}
