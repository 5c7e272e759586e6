// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface Place
{
	public void addPlaceListener(Object listener);
	public Object createInteraction(MediaType type, Object a1, Object a2);
	public Collection getDns();
	public String getId();
	public Collection getInteractions();
	public Map login(String user, String password, String queue, Object workmode, Object reasons, Object extensions);
	public void loginMultimedia(Agent person, Collection media, Object a2, Object a3);
	public Map logout(Object queue, Object reasons, Map extensions);
	public void logoutMultimedia(Object a0, String reason, String description);
	public Map notReady(Object queue, Object workmode, Map reasons, Map extensions);
	public void notReadyMultimedia(Object a0, String reason, Object a2);
	public Map ready(Object queue, Object workmode, Map reasons, Map extensions);
	public void readyMultimedia(Object a0, String reason, Object a2);
	public void removePlaceListener(Object listener);
}
