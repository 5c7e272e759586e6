// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony.callcontrol;

import com.avaya.jtapi.tsapi.*;
import javax.telephony.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

public interface CallControlCall
{
	public void conference(CallControlCall a0);
	public Connection[] consult(CallControlTerminalConnection a0, String a1);
	public void drop();
	public Address getCalledAddress();
	public Address getCallingAddress();
	public Object getConferenceController();
	public Connection[] getConnections();
	public Object getTransferController();
	public boolean getTransferEnable();
	public void setConferenceController(CallControlTerminalConnection a0);
	public void setTransferController(CallControlTerminalConnection a0);
	public void setTransferEnable(boolean a0);
	public void transfer(CallControlCall a0);
	public void transfer(String a0);
}
