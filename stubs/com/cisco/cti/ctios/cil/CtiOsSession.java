// Stand-in for the Cisco CTI OS client library (CIL), which no registry serves: only the members this project calls.
package com.cisco.cti.ctios.cil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cti.Switch;

/**
 * A session with the CTI OS server, here the in-process stand-in switch (standin.cti.Switch).
 * Connect and SetAgent answer with their events; the switch's events for the session's agent
 * become CTI OS events with the keyword IDs the listeners read.
 */
public class CtiOsSession extends Arguments implements Switch.Listener
{
	private static final long serialVersionUID = 1L;
	private final List<IGenericEvents> listeners = new CopyOnWriteArrayList<IGenericEvents>();
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private Agent agent;
	private Call current;
	private boolean connected;

	public int AddEventListener(Object listener, int list) { listeners.add((IGenericEvents) listener); return 1; }
	public int RemoveEventListener(Object listener, int list) { return listeners.remove(listener) ? 1 : -1; }

	private void fire(int eventID, Arguments args)
	{
		for (IGenericEvents listener : listeners)
		{
			listener.OnEvent(eventID, args);
		}
	}

	public int Connect(Arguments args)
	{
		if (args == null)
		{
			return -103;
		}
		if (args.GetValueString(529) == null && args.GetValueString(530) == null)
		{
			return -116;
		}
		if (connected)
		{
			return -351;
		}
		connected = true;
		boolean a = args.GetValueString(529) != null;
		SetValue(516, args.GetValueString(a ? 529 : 530));
		SetValue(517, args.GetValueIntObj(a ? 531 : 532));
		Switch.get().addListener(this);
		new Thread(() -> fire(536870913, new Arguments()), "ctios-connect").start();
		return 1;
	}

	public void Disconnect(Arguments args)
	{
		if (connected)
		{
			connected = false;
			Switch.get().removeListener(this);
			if (agent != null)
			{
				Switch.get().logout(agent.GetValueString(367));
			}
			fire(536870914, new Arguments());
		}
	}

	public int SetAgent(Agent agent)
	{
		if (!connected || agent == null)
		{
			return -1;
		}
		this.agent = agent;
		new Thread(() -> fire(536870923, new Arguments()), "ctios-setagent").start();
		return 1;
	}

	public Agent GetCurrentAgent() { return agent; }
	public synchronized Call GetCurrentCall() { return current; }
	public synchronized void SetCurrentCall(Call call) { current = call; }
	public synchronized Object GetObjectFromObjectID(String id) { return calls.get(id); }
	public int GetSystemStatus() { return connected ? 1 : 0; }
	/** The stand-in server keeps no desktop settings, so there are none to send. */
	public void RequestDesktopSettings(Arguments args) { }

	/** The switch's events on this session's agent and its line. */
	public void event(String type, Switch.Agent who, Switch.Call call)
	{
		if (agent == null || who == null || !who.id.equals(agent.GetValueString(367)) || call != null && !call.media.equals("voice"))
		{
			return;
		}
		Arguments args = new Arguments();
		if (call == null)
		{
			if (type.equals(Switch.LOGIN_REFUSED))
			{
				// the server's CTI OS failure event, with the failure code of a refused login
				args.SetValue(554, "Invalid agent ID or password");
				args.SetValue("FailureCode", "10");
				args.SetValue("MessageID", "536870918");
				fire(536870918, args);
				return;
			}
			args.SetValue(10, Agent.STATES[who.state]);
			args.SetValue(367, who.id);
			args.SetValue(370, who.extension);
			fire(30, args);
			return;
		}
		Call c;
		synchronized (this)
		{
			c = calls.computeIfAbsent(call.id, Call::new);
		}
		for (Arguments a : new Arguments[] {args, c})
		{
			a.SetValue(468, call.id);
			a.SetValue(14, 1);
			a.SetValue(390, call.ani);
			a.SetValue(371, call.ani);
			a.SetValue(391, call.dnis);
			a.SetValue(373, call.dnis);
		}
		switch (type)
		{
			case Switch.DELIVERED:
				args.SetValue(472, 2);
				fire(23, args);
				fire(9, args);
				break;
			case Switch.ESTABLISHED:
				args.SetValue(472, 3);
				fire(10, args);
				break;
			case Switch.HELD:
				args.SetValue(394, who.extension);
				fire(11, args);
				break;
			case Switch.RETRIEVED:
				args.SetValue(395, who.extension);
				fire(12, args);
				break;
			default:
				args.SetValue(472, 0);
				fire(13, args);
				fire(24, args);
				synchronized (this)
				{
					calls.remove(call.id);
				}
		}
	}
}
