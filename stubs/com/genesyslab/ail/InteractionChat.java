// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface InteractionChat extends Interaction
{
	public void addChatListener(Object a0, boolean a1);
	public void answerCall(Object a0);
	public Map getAttachedData();
	public String getAttachedData(String key);
	public List<ChatMessage> getMessages();
	public String getNickName();
	public String getUserName();
	public boolean isDone();
	public boolean isOnLine();
	public void markDone();
	public void releaseCall(Object a0);
	public void sendMessage(String text);
	public void setAttachedData(Map<String,String> data);
	public void setNickName(String nickName, Object type);
	public Object transferAgent(String agentID, String reason);
	public Object transferQueue(String queueID, String reason);
}
