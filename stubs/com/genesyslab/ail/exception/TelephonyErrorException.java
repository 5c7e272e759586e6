// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail.exception;

import com.genesyslab.ail.*;
import com.genesyslab.ail.event.*;
import java.util.*;

public class TelephonyErrorException extends RequestFailedException
{
	private static final long serialVersionUID = 1L;
	public TelephonyErrorException() { super(); }
	public TelephonyErrorException(String message) { super(message); }
	public TelephonyErrorException(String message, Throwable cause) { super(message, cause); }
	public Object getTServerError() { return null; }
	public Object getTServerErrorCode() { return null; }
	public Object getType() { return null; }
}
