/*
 * Builds an outbound request carrying a call ID, a connection device type, a connection device ID
 * and an agent instrument, using 44 for the base class. Its packed body has the same layout as
 * ClearConnectionReq, which is sent with 46 instead.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;

public class ClearCallReq extends UCCXRawMessage {
  private long callId;
  
  private int connectionDeviceType;
  
  private String connectionDeviceId = "";
  
  private String agentInstrument = "";
  
  public ClearCallReq(long callId, int connectionDeviceType, String connectionDeviceId, String agentInstrument) {
    super(44);
    this.callId = callId;
    this.connectionDeviceType = connectionDeviceType;
    this.connectionDeviceId = connectionDeviceId;
    this.agentInstrument = agentInstrument;
  }
  
  /**
   * Writes a new id, the constant 1, callId and connectionDeviceType. Then it writes
   * connectionDeviceId under tag 25 and agentInstrument under tag 6. It returns false when the
   * packed message was truncated.
   */
  public boolean pack() throws BufferOverflowException {
    super.pack();
    setUInt(getNextId());
    setUInt(1L);
    setUInt(this.callId);
    setUShort(this.connectionDeviceType);
    setString(25, this.connectionDeviceId);
    setString(6, this.agentInstrument);
    compactMessage();
    return !isTruncated();
  }
}
