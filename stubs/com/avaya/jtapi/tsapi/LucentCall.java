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
	public Object connect(LucentTerminal a0, LucentAddress a1, String a2, boolean a3, UserToUserInfo a4);
	public Connection[] consult(LucentTerminalConnection a0, String a1, boolean a2, UserToUserInfo a3);
	public OriginalCallInfo getOriginalCallInfo();
	public UserEnteredCode getUserEnteredCode();
}
