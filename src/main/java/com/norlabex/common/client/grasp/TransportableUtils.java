package com.norlabex.common.client.grasp;

import com.norlabex.common.comms.SendCommandDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes and copies transportables.
 */
public class TransportableUtils
{
	/**
	 * @return a copy of the transportable holding the same values
	 */
	public static Transportable copyTransportable(Transportable transportable)
	{
		try
		{
			return transportable == null ? null : (Transportable) transportable.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// every Transportable is Cloneable
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * @return copies of the transportables, in an array of the code's class
	 */
	public static Transportable[] copyTransportables(int code, Transportable[] transportables)
	{
		Transportable[] copies = TransportableFactory.newTransportableArray(code, transportables.length);
		for (int i = 0; i < transportables.length; i++)
		{
			copies[i] = copyTransportable(transportables[i]);
		}
		return copies;
	}

	public static CLIENT_EVENT_Transportable createCLIENT_EVENT_Transportable(int subObjectID, int eventType, int parentID, int objectID,
		String param1, String param2)
	{
		CLIENT_EVENT_Transportable t = new CLIENT_EVENT_Transportable();
		t.SubObjectID = subObjectID;
		t.EventType = eventType;
		t.ParentID = parentID;
		t.ObjectID = objectID;
		t.Param1 = param1;
		t.Param2 = param2;
		return t;
	}

	public static ENVIRONMENT_Transportable createENVIRONMENTTransportable(String localeCode, String display)
	{
		ENVIRONMENT_Transportable t = new ENVIRONMENT_Transportable();
		t.LocaleCode = localeCode;
		t.Display = display;
		t.OperatingSystem = System.getProperty("os.name");
		return t;
	}

	/**
	 * @return the descriptors a client sends to start its session: its environment (code 16), then
	 *         the initialise command (200) with the user, the password and the kind of session
	 */
	public static List createInitialisationTransportables(String user, String password, String platform, String locale, int initialiseType)
	{
		List descriptors = new ArrayList();
		descriptors.add(new SendCommandDescriptor(16, new Transportable[] { createENVIRONMENTTransportable(locale, platform) }));
		COMMAND_Transportable command = new COMMAND_Transportable();
		command.CommandID = 200;
		command.CommandCharArg = user;
		command.CommandCharArg2 = password;
		command.CommandArg2 = initialiseType;
		descriptors.add(new SendCommandDescriptor(14, new Transportable[] { command }));
		return descriptors;
	}
}
