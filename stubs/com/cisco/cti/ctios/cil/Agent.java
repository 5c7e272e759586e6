// Stand-in for the Cisco CTI OS client library (CIL), which no registry serves: only the members this project calls.
package com.cisco.cti.ctios.cil;

import standin.cti.Switch;

/**
 * The agent of a session: its values, and requests that go to the stand-in switch
 * (standin.cti.Switch). Its state is the switch's, in CTI OS numbers: 1 logged out, 2 not ready,
 * 3 ready, 4 talking.
 */
public class Agent extends Arguments
{
	private static final long serialVersionUID = 1L;
	static final int[] STATES = {1, 2, 3, 4};

	public int GetAgentState()
	{
		Switch.Agent agent = Switch.get().agent(GetValueString(367));
		return agent == null ? 1 : STATES[agent.state];
	}

	public Object GetValue(int key) { return get(key); }

	public void Login(Arguments args)
	{
		Switch.get().login(args.GetValueString(367), args.GetValueString(418), args.GetValueString(370));
	}

	public void Logout(Arguments args) { Switch.get().logout(GetValueString(367)); }

	public void SetAgentState(Arguments args)
	{
		int state = args.GetValueIntObj(10);
		for (int i = 0; i < STATES.length; i++)
		{
			if (STATES[i] == state)
			{
				Switch.get().setState(GetValueString(367), i);
			}
		}
	}

	public void MakeCall(Arguments args) { throw new UnsupportedOperationException("not offered by the stand-in switch"); }
}
