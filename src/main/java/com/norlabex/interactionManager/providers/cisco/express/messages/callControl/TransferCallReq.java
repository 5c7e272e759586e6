/*
 * Builds a transfer request linking an active call to a held call, with a dialed number, an agent
 * instrument, the active device ID and optional call data. pack() writes both call IDs and both
 * device types. It then writes six zero shorts, two false flags and the named-variable count,
 * followed by the tagged strings and the call-data fields. It finishes by compacting the buffer
 * and returning whether it fit.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;
import java.util.Iterator;
import java.util.List;

public class TransferCallReq extends UCCXRawMessage
{
  private long activeCallID;
  private String dialedNumber;
  private String agentInstrument;
  private List callData;
  private long heldCallID;
  private String activeConnectionDeviceID;
  private int activeConnectionDeviceType;
  private int heldConnectionDeviceType;
  private int numNamedVars;

  /**
   * There is no parameter for either device type or for a held device ID; the types are fixed
   * below, and no held device ID is written.
   */
  public TransferCallReq(long activeCallID, long heldCallID, String dialedNumber, String agentInstrument, String activeConnectionDeviceID, List callData, int numNamedVars)
  {
    super(64);
    this.activeCallID = activeCallID;
    this.heldCallID = heldCallID;
    this.dialedNumber = dialedNumber;
    this.agentInstrument = agentInstrument;
    this.callData = callData;

    this.activeConnectionDeviceID = activeConnectionDeviceID;
    // Both device types are always 1, whatever the calls are.
    this.activeConnectionDeviceType = 1;
    this.heldConnectionDeviceType = 1;
    this.numNamedVars = numNamedVars;
  }

  @Override
  public boolean pack() throws BufferOverflowException
  {
    super.pack();
    setUInt(getNextId());
    setUInt(1L);
    setUInt(this.activeCallID);
    setUInt(this.heldCallID);
    setUShort(this.activeConnectionDeviceType);
    setUShort(this.heldConnectionDeviceType);
    setUShort(0);
    setUShort(0);
    setUShort(0);
    setUShort(0);
    setUShort(0);
    setUShort(0);
    setBool(false);
    setBool(false);
    setUShort(this.numNamedVars);
    setUShort(0);
    // Only the active device ID is sent, under tag 50; tag 53 is not written by this request.
    setString(50, this.activeConnectionDeviceID);
    setString(6, this.agentInstrument);
    setString(11, this.dialedNumber);
    // A null callData list leaves out all call-variable fields.
    if (this.callData != null)
    {
      Iterator itr = this.callData.iterator();
      while (itr.hasNext()) {
        // Non-String elements throw ClassCastException partway through packing.
        String nameValuePair = (String)itr.next();
        NameValuePair nvp = new NameValuePair(nameValuePair, "");

        String name = nvp.getName();
        String value = nvp.getValue();

        // CallVariable1 to CallVariable10 have fixed fields; other names go as named variables
        if ("CallVariable1".equals(name)) {
          setString(13, value);
        } else if ("CallVariable2".equals(name)) {
          setString(14, value);
        } else if ("CallVariable3".equals(name)) {
          setString(15, value);
        } else if ("CallVariable4".equals(name)) {
          setString(16, value);
        } else if ("CallVariable5".equals(name)) {
          setString(17, value);
        } else if ("CallVariable6".equals(name)) {
          setString(18, value);
        } else if ("CallVariable7".equals(name)) {
          setString(19, value);
        } else if ("CallVariable8".equals(name)) {
          setString(20, value);
        } else if ("CallVariable9".equals(name)) {
          setString(21, value);
        } else if ("CallVariable10".equals(name)) {
          setString(22, value);
        } else
          setNamedVar(82, name, value);
      }
    }
    // Compacts the buffer before the truncation check, so false means the compacted message is
    // incomplete.
    compactMessage();
    return !isTruncated();
  }
}
