/*
 * Builds a reconnect request that names both an active call and a held call, each with its own ID,
 * device type and device ID, plus the agent instrument. pack() writes the two call IDs, then the
 * two device types, then the device IDs under tags 50 and 53, and then the instrument. It finishes
 * by compacting the buffer and returning false on truncation.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;

public class ReconnectCallReq extends UCCXRawMessage
{
  private String agentInstrument;
  private long activeCallID;
  private long heldCallID;
  private int activeConnectionDeviceType;
  private int heldConnectionDeviceType;
  private String heldConnectionDeviceID;
  private String activeConnectionDeviceID;

  /**
   * The constructor takes the active device ID before the held one, and so does pack(); mixing
   * them up swaps which call each tag describes.
   */
  public ReconnectCallReq(String agentInstrument, long activeCallID, long heldCallID, int activeConnectionDeviceType, int heldConnectionDeviceType, String activeConnectionDeviceID, String heldConnectionDeviceID)
  {
    super(60);
    this.agentInstrument = agentInstrument;
    this.activeCallID = activeCallID;
    this.heldCallID = heldCallID;
    this.activeConnectionDeviceType = activeConnectionDeviceType;
    this.heldConnectionDeviceType = heldConnectionDeviceType;
    this.activeConnectionDeviceID = activeConnectionDeviceID;
    this.heldConnectionDeviceID = heldConnectionDeviceID;
  }

  @Override
  public boolean pack() throws BufferOverflowException
  {
    super.pack();
    setUInt(getNextId());
    setUInt(1L);
    setUInt(this.activeCallID);
    setUInt(this.heldCallID);
    // The active-call values always precede the held-call values in each pair.
    setUShort(this.activeConnectionDeviceType);
    setUShort(this.heldConnectionDeviceType);
    setString(50, this.activeConnectionDeviceID);
    setString(53, this.heldConnectionDeviceID);
    setString(6, this.agentInstrument);
    compactMessage();
    return !isTruncated();
  }
}
