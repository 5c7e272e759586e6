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
	public Agent addAgent(Address a0, Object a1, int a2, String a3, String a4);
	public void addCallObserver(CallObserver a0);
	public void addObserver(AgentTerminalObserver a0);
	public Agent[] getAgents();
	public CallObserver[] getCallObservers();
	public TerminalConnection[] getTerminalConnections();
	public void removeAgent(Agent a0);
	public void removeCallObserver(CallObserver a0);
	public void removeObserver(AgentTerminalObserver a0);
}
