// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface AilFactory
{
	public void addServiceListener(Object type, Object listener);
	public InteractionManager getInteractionManager();
	public Object getPerson(String id);
	public Place getPlace(String name);
}
