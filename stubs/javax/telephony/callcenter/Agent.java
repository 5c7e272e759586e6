// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony.callcenter;

/** An ACD agent logged in on a terminal. */
public interface Agent
{
	public String getAgentID();
	public AgentTerminal getAgentTerminal();
	public int getState();
}
