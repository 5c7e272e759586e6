// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public class Agent implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	public boolean checkPassword(String a0) { return false; }
	public Collection getLoginIds() { return null; }
}
