/*
 * Builds an outbound request carrying a call ID, a connection device type, a connection device ID
 * and an agent instrument, using 46 for the base class. Its body layout is the same as
 * ClearCallReq's.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;

public class ClearConnectionReq extends UCCXRawMessage {
  private long callId;
  
  private int connectionDeviceType;
  
  private String connectionDeviceId;
  
  private String agentInstrument;
  
  public ClearConnectionReq(long callId, int connectionDeviceType, String connectionDeviceId, String agentInstrument) {
    super(46);
    this.callId = callId;
    this.connectionDeviceType = connectionDeviceType;
    this.connectionDeviceId = connectionDeviceId;
    this.agentInstrument = agentInstrument;
  }
  
  /**
   * Writes a new id, the constant 1, callId and connectionDeviceType. Then it writes
   * connectionDeviceId under tag 25 and agentInstrument under tag 6. It returns false if
   * compacting left the message truncated.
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
