/*
 * Builds the outbound request that asks for one agent's state. The constructor passes 36 to the
 * base class and stores the agent ID. pack() serialises it.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.agentState;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;

public class QueryAgentStateReq extends UCCXRawMessage {
  private String agentID = "";
  
  public QueryAgentStateReq(String agentID) {
    super(36);
    this.agentID = agentID;
  }
  
  /**
   * Writes a fresh id from getNextId(), three fixed constants and then the agent ID under tag 194.
   * After compactMessage() it returns false if isTruncated() reports that the message was cut
   * short.
   */
  public boolean pack() throws BufferOverflowException {
    super.pack();
    setUInt(getNextId());
    setUInt(1L);
    setUInt(1L);
    setUInt(0L);
    setString(194, this.agentID);
    compactMessage();
    return !isTruncated();
  }
}
