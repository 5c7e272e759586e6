// Stand-in for the Avaya JTAPI/TSAPI client library, which no registry serves: only the members this project calls.
package com.avaya.jtapi.tsapi;

import javax.telephony.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

public interface LucentCall
{
	public Object connect(LucentTerminal terminal, LucentAddress address, String number, boolean priorityCall, UserToUserInfo userInfo);
	public Connection[] consult(LucentTerminalConnection terminalConnection, String number, boolean priorityCall, UserToUserInfo userInfo);
	public OriginalCallInfo getOriginalCallInfo();
	public UserEnteredCode getUserEnteredCode();
}
