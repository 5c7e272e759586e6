// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony.callcenter;

import com.avaya.jtapi.tsapi.*;
import javax.telephony.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

public interface AgentTerminal extends Terminal
{
	/**
	 * The group is typed Object here, where JTAPI's AgentTerminal takes an ACDAddress.
	 */
	public Agent addAgent(Address address, Object group, int state, String user, String password);
	public void addCallObserver(CallObserver observer);
	public void addObserver(AgentTerminalObserver observer);
	public Agent[] getAgents();
	public CallObserver[] getCallObservers();
	public TerminalConnection[] getTerminalConnections();
	public void removeAgent(Agent agent);
	public void removeCallObserver(CallObserver observer);
	public void removeObserver(AgentTerminalObserver observer);
}
