/*
 * Builds an outbound request for one call ID, a connection device type and an instrument, using 42
 * for the base class. pack() writes the numeric fields in a fixed order and the instrument under
 * tag 6.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;

public class AnswerCallReq extends UCCXRawMessage {
  private short connectionDeviceType;
  
  private long callID;
  
  private String instrument;
  
  public AnswerCallReq(long callID, short connectionDeviceType, String instrument) {
    super(42);
    this.callID = callID;
    this.connectionDeviceType = connectionDeviceType;
    this.instrument = instrument;
  }
  
  /**
   * The short connectionDeviceType is written through setUShort after the call ID. The return
   * value is false when isTruncated() reports the message was cut short after compacting.
   */
  public boolean pack() throws BufferOverflowException {
    super.pack();
    setUInt(getNextId());
    setUInt(1L);
    setUInt(this.callID);
    setUShort(this.connectionDeviceType);
    setString(6, this.instrument);
    compactMessage();
    return !isTruncated();
  }
}
