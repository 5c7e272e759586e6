package com.norlabex.httpClient.cache;

import com.norlabex.common.client.grasp.DISPLAY_MESSAGE_CLEAR_Transportable;
import com.norlabex.common.client.grasp.DISPLAY_MESSAGE_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.comms.SendCommandDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages displayed on each form, kept so that they can be sent again when the form is sent
 * again.
 */
public class DisplayMessageFormMap implements IDisplayMessageFormMapReadOnly, Serializable
{
	private static final long serialVersionUID = 1L;

	private final Map<Integer, List<DISPLAY_MESSAGE_Transportable>> messages = new HashMap<Integer, List<DISPLAY_MESSAGE_Transportable>>();

	/**
	 * Remembers a displayed message, or forgets a form's messages on a clear.
	 */
	public synchronized void update(Transportable transportable)
	{
		if (transportable instanceof DISPLAY_MESSAGE_Transportable)
		{
			DISPLAY_MESSAGE_Transportable message = (DISPLAY_MESSAGE_Transportable) transportable;
			Integer formID = Integer.valueOf(message.getFormID());
			List<DISPLAY_MESSAGE_Transportable> list = messages.get(formID);
			if (list == null)
			{
				list = new ArrayList<DISPLAY_MESSAGE_Transportable>();
				messages.put(formID, list);
			}
			list.add(message);
		}
		else if (transportable instanceof DISPLAY_MESSAGE_CLEAR_Transportable)
		{
			messages.remove(Integer.valueOf(((DISPLAY_MESSAGE_CLEAR_Transportable) transportable).FormID));
		}
	}

	/**
	 * Inserts a descriptor for each message displayed on the form at the index, and returns the
	 * index after them.
	 */
	public synchronized int appendTransportablesForForm(ISendCommandDescriptorsList descriptors, int index, int formID)
	{
		List<DISPLAY_MESSAGE_Transportable> list = messages.get(Integer.valueOf(formID));
		for (int i = 0; list != null && i < list.size(); i++)
		{
			DISPLAY_MESSAGE_Transportable message = list.get(i);
			descriptors.add(index++, new SendCommandDescriptor(message.code(), new Transportable[] { message }));
		}
		return index;
	}
}
