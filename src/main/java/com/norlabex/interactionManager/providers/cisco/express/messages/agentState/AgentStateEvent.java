/*
 * Decodes an inbound agent state event from a raw byte array. The constructor hands the bytes to
 * UCCXRawMessage. unpack() reads a fixed run of numeric fields and then a tagged section, and
 * log() renders the decoded values as text. Call unpack() before log(); until then every field
 * keeps its Java default, so strings are null and numbers are zero.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.agentState;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class AgentStateEvent extends UCCXRawMessage {
  private String agentExtension;
  private String agentInstrument;
  private String agentID;
  private long csqID;
  private int csqState;
  private int agentState;
  private int eventReasonCode;
  private int numCSQs;
  private long stateDuration;
  private String ctiClientSignature;
  private long duration;
  private int nextAgentState;
  
  public AgentStateEvent(byte[] message) {
    super(message);
  }
  
  /**
   * Each parse call reads the next value in sequence. The reads whose results are dropped still
   * matter: they keep the later fields lined up with their positions in the buffer.
   */
  public void unpack() {
    super.unpack();
    parseUInt();
    parseUInt();
    parseUShort();
    this.csqState = parseUShort();
    // stateDuration comes from the fixed section. duration is only filled by tag 150 in the tagged
    // section.
    this.stateDuration = parseUInt();
    // This is an initial csqID. A tag 62 entry later in the buffer replaces it, and if several
    // appear the last one wins.
    this.csqID = parseUInt();
    parseUInt();
    parseUShort();
    this.agentState = parseUShort();
    this.eventReasonCode = parseUShort();
    parseInt();
    parseUInt();
    parseUShort();
    parseUInt();
    parseInt();
    parseInt();
    // numCSQs is only stored. It does not bound the tagged loop that follows.
    this.numCSQs = parseUShort();
    // The tagged section runs while hasMore() reports unread data. Each entry starts with a
    // one-byte tag that selects how the payload is read.
    while (hasMore()) {
      int fieldDataId = parseUChar();
      switch (fieldDataId) {
        case 4:
          this.agentExtension = parseString();
          break;
        case 6:
          this.agentInstrument = parseString();
          break;
        case 23:
          this.ctiClientSignature = parseString();
          break;
        // Numeric tags such as 62, 63, 64, 65, 150 and 123 have a one-byte value before their
        // number, and that byte is read and dropped. String tags read the string straight after
        // the tag.
        case 62:
          parseUChar();
          this.csqID = parseUInt();
          break;
        case 63:
          parseUChar();
          parseUInt();
          break;
        case 64:
          parseUChar();
          // Tags 63 and 64 are read only to move past their payload. Their values are not kept.
          parseUShort();
          break;
        case 65:
          parseUChar();
          // This overrides the csqState read from the fixed section, in the same way tag 62
          // overrides csqID.
          this.csqState = parseUShort();
          break;
        case 150:
          parseUChar();
          this.duration = parseUInt();
          break;
        case 194:
          this.agentID = parseString();
          break;
        case 123:
          parseUChar();
          this.nextAgentState = parseUShort();
          break;
        case 5:
          // Tag 5 is read and discarded so that the next tag starts at the right place.
          parseString();
          break;
        // Any other tag is ignored and the loop goes on with the next byte.
        default:
          break;
      } 
    } 
  }
  
  /**
   * Builds one "Label: value" line per field, each ending in a newline. Strings that were never
   * set print as "null".
   */
  public String log() {
    String logMsg = "**AGENT_STATE_EVENT**";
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
    logMsg = logMsg + "EventReasonCode: ";
    logMsg = logMsg + this.eventReasonCode;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "StateDuration: ";
    logMsg = logMsg + this.stateDuration;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "CTIClientSignature: ";
    logMsg = logMsg + this.ctiClientSignature;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "Duration: ";
    logMsg = logMsg + this.duration;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "NextAgentState: ";
    logMsg = logMsg + this.nextAgentState;
    logMsg = logMsg + 
      '\n';
    return logMsg;
  }
}
