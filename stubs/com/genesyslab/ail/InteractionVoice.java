// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface InteractionVoice extends Interaction
{
	public void alternateCall(HashMap reasons, Object extensions);
	public void answerCall(Object reasons, Object extensions);
	public void completeConference(HashMap reasons, Object extensions);
	public void completeTransfer(HashMap reasons, Object extensions);
	public Map<String, Object> getAttachedData();
	public Object getAttachedDataEx(String key);
	public InteractionVoice getInitialInteraction();
	public int getTCallId();
	public void holdCall(Object reasons, Object extensions);
	public void initiateConference(String destination, String location, HashMap userData, HashMap reasons, Object extensions);
	public void initiateTransfer(String destination, String location, String a2, HashMap userData, HashMap reasons, Object extensions);
	public void makeCall(String destination, Object location, Object type, Object userData, Object reasons, Object extensions);
	public void markDone();
	public void releaseCall(Object reasons, Object extensions);
	public void retrieveCall(Object reasons, Object extensions);
	public void setAttachedData(Map data);
	public void singleStepConference(String destination, Object location, HashMap userData, HashMap reasons, Object extensions);
	public void singleStepTransfer(String destination, String location, String a2, HashMap userData, HashMap reasons, Object extensions);
	public static class MakeCallType implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final java.util.List<MakeCallType> VALUES = new java.util.ArrayList<MakeCallType>();
		public static final MakeCallType REGULAR = new MakeCallType(1, "REGULAR");
		private final int value;
		private final String name;
		private MakeCallType(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
		public int toInt() { return value; }
		public String toString() { return name; }
	}
}
