// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony;

import com.avaya.jtapi.tsapi.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

public interface Provider
{
	int IN_SERVICE = 526;
	int SHUTDOWN = 539;
	public void addObserver(ProviderObserver observer);
	public Call createCall();
	public Object getAddress(String name);
	public ProviderObserver[] getObservers();
	public int getState();
	public Terminal getTerminal(String name);
	public void removeObserver(ProviderObserver observer);
	public void shutdown();
}
