// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony.events;

import com.avaya.jtapi.tsapi.*;
import javax.telephony.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.*;
import javax.telephony.callcontrol.events.*;
import java.util.*;

public interface CallObservationEndedEv
{
	int META_CALL_ADDITIONAL_PARTY = 514;
	int META_CALL_ENDING = 516;
	int META_CALL_MERGING = 517;
	int META_CALL_PROGRESS = 513;
	int META_CALL_REMOVING_PARTY = 515;
	int META_CALL_STARTING = 512;
	int META_CALL_TRANSFERRING = 518;
	int META_SNAPSHOT = 519;
	int META_UNKNOWN = 520;
}
