// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony.callcontrol;

import com.avaya.jtapi.tsapi.*;
import javax.telephony.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

public interface CallControlTerminalConnection extends TerminalConnection
{
	int RINGING = 65;
	int IDLE = 96;
	int TALKING = 98;
	int HELD = 99;
	int DROPPED = 102;
	public int getCallControlState();
	public Connection getConnection();
	public void hold();
	public void unhold();
}
