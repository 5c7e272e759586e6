// Stand-in for the Avaya JTAPI/TSAPI client library, which no registry serves: only the members this project calls.
package com.avaya.jtapi.tsapi;

/** An agent's state, work mode and reason code, as the switch reports them. */
public class LucentV5AgentStateInfo implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	public int state;
	public int workMode;
	public int reasonCode;

	public LucentV5AgentStateInfo(int state, int workMode, int reasonCode)
	{
		this.state = state;
		this.workMode = workMode;
		this.reasonCode = reasonCode;
	}
}
