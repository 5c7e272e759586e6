// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony.callcontrol.events;

import com.avaya.jtapi.tsapi.*;
import javax.telephony.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.*;
import javax.telephony.events.*;
import java.util.*;

public interface CallCtlConnEstablishedEv
{
	public Call getCall();
	public Connection getConnection();
	public int getMetaCode();
}
