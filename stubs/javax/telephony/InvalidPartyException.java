// Stand-in for JTAPI (Java Telephony API), which no registry serves: only the members this project calls.
package javax.telephony;

import com.avaya.jtapi.tsapi.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

public class InvalidPartyException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	public InvalidPartyException() { super(); }
	public InvalidPartyException(String message) { super(message); }
	public InvalidPartyException(String message, Throwable cause) { super(message, cause); }
	public InvalidPartyException(int type, String message) { super(String.valueOf(message)); }
}
