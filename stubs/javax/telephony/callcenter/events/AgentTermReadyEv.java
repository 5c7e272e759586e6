// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony.callcenter.events;

import com.avaya.jtapi.tsapi.*;
import javax.telephony.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcontrol.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

public interface AgentTermReadyEv
{
	int ID = 545;
}
