/*
 * Builds a consult-call request from an active call ID, a consult type, a dialed number, an agent
 * instrument and a list of call data. pack() writes the base header, then fixed numeric fields in
 * a set order, then tagged strings. It then sends each call-data entry either to a fixed tagged
 * field or to a named variable. Finally it compacts the buffer and returns whether the message
 * fit. The order of the set calls is the byte layout.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;
import java.util.Iterator;
import java.util.List;

public class ConsultCallReq extends UCCXRawMessage
{
  /**
   * Values meant for consultType; the constructor stores whatever int it is given without checking
   * it against these.
   */
  public static final int UNSPECIFIED = 0;
  public static final int TRANSFER = 1;
  public static final int CONFERENCE = 2;
  private long activeCallID;
  private int consultType;
  private String dialedNumber;
  private String agentInstrument;
  private List callData;
  private int numNamedVars;

  /**
   * Stores all arguments as given; nothing is validated or copied here, so a later change to the
   * caller's list shows up in pack().
   */
  public ConsultCallReq(long activeCallID, int consultType, String dialedNumber, String agentInstrument, List callData, int numNamedVars)
  {
    super(50);
    this.activeCallID = activeCallID;
    this.consultType = consultType;
    this.dialedNumber = dialedNumber;
    this.agentInstrument = agentInstrument;
    this.callData = callData;
    this.numNamedVars = numNamedVars;
  }

  @Override
  public boolean pack() throws BufferOverflowException
  {
    // The base pack() runs first, so every field below is written after whatever it puts in the
    // buffer.
    super.pack();
    // Each pack() call asks getNextId() for a fresh ID, so packing the same object twice writes
    // two different IDs.
    setUInt(getNextId());
    setUInt(1L);
    setUInt(this.activeCallID);
    setUShort(1);
    setUShort(0);
    setUShort(0);
    setUShort(this.consultType);
    setUShort(0);
    setUShort(0);
    setUShort(0);
    setUShort(0);
    setBool(false);
    setBool(false);
    // The named-variable count is written as a signed short exactly as passed in; it is not
    // recounted from callData.
    setShort(this.numNamedVars);
    setShort(0);
    // The same agentInstrument value is written under two tags, 50 and 6.
    setString(50, this.agentInstrument);
    setString(11, this.dialedNumber);
    setString(6, this.agentInstrument);
    // With a null callData list, no call variables are written and the message ends after the
    // tag-6 string.
    if (this.callData != null)
    {
      Iterator itr = this.callData.iterator();
      while (itr.hasNext())
      {
        // Every element must be a String, or the cast throws ClassCastException partway through
        // packing.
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
    // Compacting happens before the truncation check, so the result reflects the final buffer.
    compactMessage();
    // Returns false instead of throwing when isTruncated() reports that the data did not fit.
    return !isTruncated();
  }
}
