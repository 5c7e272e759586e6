/*
 * Decodes the confirmation of a conference request. unpack() reads the invoke id through the base
 * class, then the new call ID, device type and party count from fixed positions. After that it
 * walks tagged entries for the connected party and the new connection device ID. The getters and
 * log() return what unpack() stored, and they hold nulls and zeros if it has not run.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class ConferenceCallConf extends UCCXRawMessage {
  private long invokeId;
  
  private long newCallId;
  
  private int newConnectionDeviceType;
  
  private int numParties;
  
  private String newConnectionDeviceId;
  
  private long connectedPartyCallId;
  
  private int connectedPartyDeviceType;
  
  private String connectedPartyDeviceId;
  
  public ConferenceCallConf(byte[] message) {
    super(message);
  }
  
  /**
   * The reads follow the byte order of the message. The two shorts after numParties are read only
   * to reach the tagged section.
   */
  public void unpack() {
    super.unpack();
    // invokeId is taken from the base class's getInvokeID() rather than parsed here.
    this.invokeId = getInvokeID();
    this.newCallId = parseUInt();
    this.newConnectionDeviceType = parseUShort();
    this.numParties = parseUShort();
    parseUShort();
    parseUShort();
    // Loops while hasMore() reports unread data. Each entry is a one-byte tag followed directly by
    // its value. If a tag repeats, the last value wins.
    while (hasMore()) {
      int fieldDataId = parseUChar();
      switch (fieldDataId) {
        // Tags 39, 40 and 41 fill the connected party's call ID, device type and device ID. Tag 47
        // fills the new connection device ID.
        case 39:
          this.connectedPartyCallId = parseUInt();
          break;
        case 40:
          this.connectedPartyDeviceType = parseUShort();
          break;
        case 41:
          this.connectedPartyDeviceId = parseString();
          break;
        case 47:
          this.newConnectionDeviceId = parseString();
          break;
      } 
    } 
  }
  
  public long getInvokeId() {
    return this.invokeId;
  }
  
  public long getNewCallId() {
    return this.newCallId;
  }
  
  public int getNewConnectionDeviceType() {
    return this.newConnectionDeviceType;
  }
  
  public int getNumParties() {
    return this.numParties;
  }
  
  public String getNewConnectionDeviceId() {
    return this.newConnectionDeviceId;
  }
  
  public String getConnectedPartyDeviceId() {
    return this.connectedPartyDeviceId;
  }
  
  public int getConnectedPartyDeviceType() {
    return this.connectedPartyDeviceType;
  }
  
  public long getConnectedPartyCallId() {
    return this.connectedPartyCallId;
  }
  
  /**
   * Builds a header line followed by "Label: value" lines, each ending in a newline. Unset strings
   * print as "null".
   */
  public String log() {
    String logMsg = "**CONFERENCE_CALL_CONF**";
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "InvokeID: ";
    logMsg = logMsg + this.invokeId;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "NewConnectionDeviceType: ";
    logMsg = logMsg + this.newConnectionDeviceType;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "NumParties: ";
    logMsg = logMsg + this.numParties;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "NewConnectionDeviceID: ";
    logMsg = logMsg + this.newConnectionDeviceId;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "ConnectedPartyCallID: ";
    logMsg = logMsg + this.connectedPartyCallId;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "ConnectedPartyDeviceType: ";
    logMsg = logMsg + this.connectedPartyDeviceType;
    logMsg = logMsg + 
      '\n';
    logMsg = logMsg + "ConnectedPartyDeviceID: ";
    logMsg = logMsg + this.connectedPartyDeviceId;
    logMsg = logMsg + 
      '\n';
    return logMsg;
  }
}
