// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony;

import com.avaya.jtapi.tsapi.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

public interface Connection
{
	int ALERTING = 529;
	int CONNECTED = 530;
	int DISCONNECTED = 531;
	int FAILED = 525;
	int IDLE = 532;
	int INPROGRESS = 533;
	int UNKNOWN = 534;
	public void disconnect();
	public Address getAddress();
	public Call getCall();
	public int getState();
	public TerminalConnection[] getTerminalConnections();
}
