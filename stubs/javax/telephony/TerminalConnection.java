// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony;

import com.avaya.jtapi.tsapi.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

public interface TerminalConnection
{
	int ACTIVE = 527;
	int DROPPED = 535;
	int IDLE = 536;
	int PASSIVE = 538;
	int RINGING = 528;
	int UNKNOWN = 537;
	public void answer();
	public Connection getConnection();
	public int getState();
	public Terminal getTerminal();
}
