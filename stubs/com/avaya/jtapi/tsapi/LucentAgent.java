// Stand-in for the Avaya JTAPI/TSAPI client library, which no registry serves: only the members this project calls.
package com.avaya.jtapi.tsapi;

import javax.telephony.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

public interface LucentAgent
{
	public Object getStateInfo();
	public Object setState(int state, int workMode);
}
