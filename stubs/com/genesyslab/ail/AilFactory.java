// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface AilFactory
{
	public void addServiceListener(Object a0, Object a1);
	public InteractionManager getInteractionManager();
	public Object getPerson(String a0);
	public Place getPlace(String a0);
}
