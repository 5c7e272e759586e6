// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface Place
{
	public void addPlaceListener(Object a0);
	public Object createInteraction(MediaType a0, Object a1, Object a2);
	public Collection getDns();
	public String getId();
	public Collection getInteractions();
	public Map login(String a0, String a1, String a2, Object a3, Object a4, Object a5);
	public void loginMultimedia(Agent a0, Collection a1, Object a2, Object a3);
	public Map logout(Object a0, Object a1, Map a2);
	public void logoutMultimedia(Object a0, String a1, String a2);
	public Map notReady(Object a0, Object a1, Map a2, Map a3);
	public void notReadyMultimedia(Object a0, String a1, Object a2);
	public Map ready(Object a0, Object a1, Map a2, Map a3);
	public void readyMultimedia(Object a0, String a1, Object a2);
	public void removePlaceListener(Object a0);
}
