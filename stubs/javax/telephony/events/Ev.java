// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony.events;

import com.avaya.jtapi.tsapi.*;
import javax.telephony.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.*;
import javax.telephony.callcontrol.events.*;
import java.util.*;

public interface Ev
{
	int CAUSE_CALL_CANCELLED = 501;
	int CAUSE_DEST_NOT_OBTAINABLE = 502;
	int CAUSE_INCOMPATIBLE_DESTINATION = 503;
	int CAUSE_LOCKOUT = 504;
	int CAUSE_NETWORK_CONGESTION = 508;
	int CAUSE_NETWORK_NOT_OBTAINABLE = 509;
	int CAUSE_NEW_CALL = 505;
	int CAUSE_NORMAL = 506;
	int CAUSE_RESOURCES_NOT_AVAILABLE = 507;
	int CAUSE_UNKNOWN = 511;
}
