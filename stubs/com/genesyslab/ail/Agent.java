// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import java.util.Collection;
import java.util.Collections;

import standin.cti.Switch;

/** A person known to the stand-in switch (standin.cti.Switch), by its login ID. */
public class Agent implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	final String id;

	Agent(String id)
	{
		this.id = id;
	}

	public boolean checkPassword(String password) { return Switch.get().checkPassword(id, password); }
	public Collection getLoginIds() { return Collections.singleton(id); }
}
