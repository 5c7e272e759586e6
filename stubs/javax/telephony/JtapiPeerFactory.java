// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony;

import com.avaya.jtapi.tsapi.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

public class JtapiPeerFactory implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	/** The default peer: the vendor implementation on the class path, here the stand-in switch's. */
	private static final String DEFAULT_PEER = "com.avaya.jtapi.tsapi.SwitchPeer";

	/** Loads the peer class named, or the default one when no name is given. */
	public static JtapiPeer getJtapiPeer(Object name)
	{
		try
		{
			return (JtapiPeer) Class.forName(name == null ? DEFAULT_PEER : name.toString()).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			throw new JtapiPeerUnavailableException("No JTAPI peer " + name, e);
		}
	}
}
