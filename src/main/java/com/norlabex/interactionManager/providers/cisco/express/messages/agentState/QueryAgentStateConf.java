/*
 * Decodes the reply to an agent state query. unpack() reads agentState and numCSQs from fixed
 * positions, skips six more fixed values, then walks tagged entries for the agent's extension,
 * instrument, ID and CSQ data. The getters and log() expose whatever unpack() filled. Before
 * unpack() runs they return nulls and zeros.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.agentState;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferUnderflowException;

public class QueryAgentStateConf extends UCCXRawMessage {
  private String agentExtension;
  
  private String agentInstrument;
  
  private String agentID;
  
  private long csqID;
  
  private int csqState;
  
  private int agentState;
  
  private int numCSQs;
  
  public QueryAgentStateConf(byte[] message) {
    super(message);
  }
  
  /**
   * Reading is sequential, so the discarded reads keep the tagged section aligned. In this reply
   * agentState comes right after the base header, unlike in AgentStateEvent.
   */
  public void unpack() {
    super.unpack();
    this.agentState = parseUShort();
    this.numCSQs = parseUShort();
    parseUInt();
    parseUInt();
    parseUShort();
    parseUInt();
    parseUInt();
    parseUInt();
    // Tags 62 to 65 carry a one-byte value before their number, which is read and dropped. If a
    // tag repeats, the later value overwrites the earlier one.
    while (hasMore()) {
      int fieldDataId = parseUChar();
      switch (fieldDataId) {
        case 4:
          this.agentExtension = parseString();
          break;
        case 6:
          this.agentInstrument = parseString();
          break;
        case 62:
          parseUChar();
          this.csqID = parseUInt();
          break;
        case 63:
          parseUChar();
          // Tags 63 and 64 are consumed only to advance past them.
          parseUInt();
          break;
        case 64:
          parseUChar();
          parseUShort();
          break;
        case 65:
          parseUChar();
          this.csqState = parseUShort();
          break;
        case 194:
          this.agentID = parseString();
          break;
        case 5:
          // Tag 5 is read only to skip it. If the string runs past the end of the buffer, the
          // BufferUnderflowException is swallowed and unpack returns with the fields already
          // parsed.
          try {
            parseString();
          } catch (BufferUnderflowException e) {
            return;
          } 
          break;
      } 
    } 
  }
  
  public String getAgentExtension() {
    return this.agentExtension;
  }
  
  public String getAgentInstrument() {
    return this.agentInstrument;
  }
  
  public String getAgentID() {
    return this.agentID;
  }
  
  public long getCsqID() {
    return this.csqID;
  }
  
  public int getCsqState() {
    return this.csqState;
  }
  
  public int getAgentState() {
    return this.agentState;
  }
  
  public int getNumCSQs() {
    return this.numCSQs;
  }
  
  /**
   * Emits a header line followed by one "Label: value" line per field. Unset strings print as
   * "null".
   */
  public String log() {
    String logMsg = "**QUERY_AGENT_STATE_CONF**";
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "AgentExtension: ";
    logMsg = logMsg + this.agentExtension;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "AgentInstrument: ";
    logMsg = logMsg + this.agentInstrument;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "AgentID: ";
    logMsg = logMsg + this.agentID;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "CSQID: ";
    logMsg = logMsg + this.csqID;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "CSQState: ";
    logMsg = logMsg + this.csqState;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "AgentState: ";
    logMsg = logMsg + this.agentState;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "NumCSQs: ";
    logMsg = logMsg + this.numCSQs;
    logMsg = logMsg + 
      '\n';
    return logMsg;
  }
}
