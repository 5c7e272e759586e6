// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail.exception;

import com.genesyslab.ail.*;
import com.genesyslab.ail.event.*;
import java.util.*;

public class TelephonyServiceException extends RequestFailedException
{
	private static final long serialVersionUID = 1L;
	public TelephonyServiceException() { super(); }
	public TelephonyServiceException(String message) { super(message); }
	public TelephonyServiceException(String message, Throwable cause) { super(message, cause); }
}
