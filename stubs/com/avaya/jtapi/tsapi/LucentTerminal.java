// Stand-in for the Avaya JTAPI/TSAPI client library, which no registry serves: only the members this project calls.
package com.avaya.jtapi.tsapi;

import javax.telephony.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

public interface LucentTerminal
{
	public Agent addAgent(LucentAddress a0, Object a1, int a2, int a3, String a4, String a5);
}
