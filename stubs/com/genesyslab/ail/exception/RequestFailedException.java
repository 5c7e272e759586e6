// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail.exception;

import com.genesyslab.ail.*;
import com.genesyslab.ail.event.*;
import java.util.*;

public class RequestFailedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	public RequestFailedException() { super(); }
	public RequestFailedException(String message) { super(message); }
	public RequestFailedException(String message, Throwable cause) { super(message, cause); }
}
