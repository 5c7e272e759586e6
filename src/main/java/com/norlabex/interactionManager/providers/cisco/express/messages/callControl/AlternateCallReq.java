/*
 * Builds an outbound request that names an active call and another call, each with a connection
 * device type and ID. It is constructed with 40 for the base class. pack() writes the two call IDs
 * and two types as fixed fields, then the device IDs as tagged strings.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;

public class AlternateCallReq extends UCCXRawMessage {
  private long activeCallId;
  
  private long otherCallId;
  
  private int activeConnectionDeviceType;
  
  private int otherConnectionDeviceType;
  
  private String activeConnectionDeviceId;
  
  private String otherConnectionDeviceId;
  
  public AlternateCallReq(long activeCallId, long otherCallId, String activeConnectionDeviceId, String otherConnectionDeviceId) {
    super(40);
    this.activeCallId = activeCallId;
    this.otherCallId = otherCallId;
    // The constructor takes no device types. Both are always 1 for this request.
    this.activeConnectionDeviceType = 1;
    this.otherConnectionDeviceType = 1;
    this.activeConnectionDeviceId = activeConnectionDeviceId;
    this.otherConnectionDeviceId = otherConnectionDeviceId;
  }
  
  /**
   * Writes a new id, the constant 1, activeCallId, otherCallId and the two device types. Then it
   * writes activeConnectionDeviceId under tag 50 and otherConnectionDeviceId under tag 52. It
   * returns false if the result was truncated.
   */
  public boolean pack() throws BufferOverflowException {
    super.pack();
    setUInt(getNextId());
    setUInt(1L);
    setUInt(this.activeCallId);
    setUInt(this.otherCallId);
    setUShort(this.activeConnectionDeviceType);
    setUShort(this.otherConnectionDeviceType);
    setString(50, this.activeConnectionDeviceId);
    setString(52, this.otherConnectionDeviceId);
    compactMessage();
    return !isTruncated();
  }
}
