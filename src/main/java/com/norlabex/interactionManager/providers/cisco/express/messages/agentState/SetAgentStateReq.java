/*
 * Builds the outbound request that changes an agent's state. It is constructed with 38 for the
 * base class. pack() writes a fixed block followed by the instrument, password and agent ID as
 * tagged strings. The short constructor leaves those three strings empty, but pack() still writes
 * them as empty tagged strings.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.agentState;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;

public class SetAgentStateReq extends UCCXRawMessage {
  private static final int FORCED_FALSE = 0;
  
  private char agentStateReady = ' ';
  
  /**
   * Stays -1 only if a constructor does not set it. Both constructors do set it.
   */
  private int reasonCode = -1;
  
  private String agentID = "";
  
  private String agentInstrument = "";
  
  private String agentPassword = "";
  
  public SetAgentStateReq(char agentStateReady, int reasonCode, String agentID, String agentInstrument, String agentPassword) {
    super(38);
    this.agentStateReady = agentStateReady;
    this.reasonCode = reasonCode;
    this.agentID = agentID;
    this.agentInstrument = agentInstrument;
    this.agentPassword = agentPassword;
  }
  
  /**
   * The order is fixed: a new id, the constant 1, the state char, two zero shorts, the reason
   * code, a zero byte and the constant 1, then tags 6, 49 and 194. It returns false when the
   * packed message was truncated.
   */
  public boolean pack() throws BufferOverflowException {
    super.pack();
    setUInt(getNextId());
    setUInt(1L);
    // The char widens to its numeric code. For example, the default space character would be
    // written as 32.
    setUShort(this.agentStateReady);
    setUShort(0);
    setUShort(0);
    setUShort(this.reasonCode);
    setUChar(0);
    setUInt(1L);
    setString(6, this.agentInstrument);
    setString(49, this.agentPassword);
    setString(194, this.agentID);
    compactMessage();
    return !isTruncated();
  }
  
  /**
   * Only the state and reason are set here. agentID, agentInstrument and agentPassword keep their
   * "" initial values.
   */
  public SetAgentStateReq(char agentStateReady, int reasonCode) {
    super(38);
    this.agentStateReady = agentStateReady;
    this.reasonCode = reasonCode;
  }
  
  public char getAgentStateReady() {
    return this.agentStateReady;
  }
}
