/*
 * Builds a request to retrieve one held call. pack() writes the held call ID and its device type,
 * then the held device ID under tag 53 and the agent instrument under tag 6. It compacts the
 * buffer and returns whether the message was complete.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;

public class RetrieveCallReq extends UCCXRawMessage
{
  private String agentInstrument;
  private long heldCallID;
  private int heldConnectionDeviceType;
  private String heldConnectionDeviceID;

  public RetrieveCallReq(String agentInstrument, long heldCallID, int heldConnectionDeviceType, String heldConnectionDeviceID)
  {
    super(62);

    this.agentInstrument = agentInstrument;
    this.heldCallID = heldCallID;
    this.heldConnectionDeviceType = heldConnectionDeviceType;
    this.heldConnectionDeviceID = heldConnectionDeviceID;
  }

  @Override
  public boolean pack() throws BufferOverflowException
  {
    super.pack();
    setUInt(getNextId());
    setUInt(1L);
    // Only the held call is described; this request carries no active-call fields.
    setUInt(this.heldCallID);
    setUShort(this.heldConnectionDeviceType);
    setString(53, this.heldConnectionDeviceID);
    setString(6, this.agentInstrument);
    compactMessage();
    return !isTruncated();
  }
}
