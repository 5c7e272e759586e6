/*
 * Builds a hold request for a single call. The constructor stores the call ID, the agent
 * instrument and the connection device ID. pack() writes them after the base header, a fixed 1 and
 * a false flag. It then compacts the buffer and returns false if the content was truncated.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;

public class HoldCallReq extends UCCXRawMessage
{
  private long callID;
  private String agentInstrument;
  private String connectionDeviceID;

  public HoldCallReq(long callID, String agentInstrument, String connectionDeviceID)
  {
    super(54);
    this.callID = callID;
    this.agentInstrument = agentInstrument;
    this.connectionDeviceID = connectionDeviceID;
  }

  @Override
  public boolean pack() throws BufferOverflowException
  {
    super.pack();
    setUInt(getNextId());
    setUInt(1L);
    setUInt(this.callID);
    setUShort(1);
    setBool(false);
    // The device ID comes before the agent instrument; swapping these calls changes the byte
    // layout.
    setString(25, this.connectionDeviceID);
    setString(6, this.agentInstrument);
    compactMessage();
    return !isTruncated();
  }
}
