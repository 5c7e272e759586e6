// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony.callcontrol;

import com.avaya.jtapi.tsapi.*;
import javax.telephony.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

/**
 * Unlike JTAPI's, this stub doesn't extend Call.
 */
public interface CallControlCall
{
	public void conference(CallControlCall other);
	public Connection[] consult(CallControlTerminalConnection terminalConnection, String number);
	public void drop();
	public Address getCalledAddress();
	public Address getCallingAddress();
	/**
	 * JTAPI returns a TerminalConnection here, not Object.
	 */
	public Object getConferenceController();
	public Connection[] getConnections();
	public Object getTransferController();
	public boolean getTransferEnable();
	public void setConferenceController(CallControlTerminalConnection controller);
	public void setTransferController(CallControlTerminalConnection controller);
	public void setTransferEnable(boolean enable);
	public void transfer(CallControlCall other);
	public void transfer(String address);
}
