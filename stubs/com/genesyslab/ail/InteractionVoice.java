// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface InteractionVoice extends Interaction
{
	public void alternateCall(HashMap a0, Object a1);
	public void answerCall(Object a0, Object a1);
	public void completeConference(HashMap a0, Object a1);
	public void completeTransfer(HashMap a0, Object a1);
	public Map<String, Object> getAttachedData();
	public Object getAttachedDataEx(String a0);
	public InteractionVoice getInitialInteraction();
	public int getTCallId();
	public void holdCall(Object a0, Object a1);
	public void initiateConference(String a0, String a1, HashMap a2, HashMap a3, Object a4);
	public void initiateTransfer(String a0, String a1, String a2, HashMap a3, HashMap a4, Object a5);
	public void makeCall(String a0, Object a1, Object a2, Object a3, Object a4, Object a5);
	public void markDone();
	public void releaseCall(Object a0, Object a1);
	public void retrieveCall(Object a0, Object a1);
	public void setAttachedData(Map a0);
	public void singleStepConference(String a0, Object a1, HashMap a2, HashMap a3, Object a4);
	public void singleStepTransfer(String a0, String a1, String a2, HashMap a3, HashMap a4, Object a5);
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
