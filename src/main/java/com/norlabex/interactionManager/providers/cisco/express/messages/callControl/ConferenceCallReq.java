/*
 * Builds an outbound conference request, using 48 for the base class. It carries held and active
 * call IDs, a fixed block of zero and false values, the active device ID, the agent instrument and
 * the dialled number. It can also carry caller-supplied call data. pack() maps CallVariable1 to
 * CallVariable10 onto their own tags and sends every other entry as a named variable.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;
import java.util.Iterator;
import java.util.List;

public class ConferenceCallReq extends UCCXRawMessage {
  private long heldCallId;
  
  private long activeCallId;
  
  private int heldConnectionDeviceType;
  
  private int activeConnectionDeviceType;
  
  private String activeConnectionDeviceId;
  
  private String agentInstrument;
  
  private String dialledNumber;
  
  /**
   * This is a raw List whose elements pack() casts to String. It may be null.
   */
  private List callData;
  
  /**
   * pack() writes this count as given by the caller. It is not derived from callData.
   */
  private int numNamedVars;
  
  public ConferenceCallReq(long heldCallId, long activeCallId, String activeConnectionDeviceId, String agentInstrument, String dialledNumber, List callData, int numNamedVars) {
    super(48);
    this.heldCallId = heldCallId;
    this.activeCallId = activeCallId;
    // Both device types are fixed at 1 because the constructor does not accept them.
    this.heldConnectionDeviceType = 1;
    this.activeConnectionDeviceType = 1;
    this.activeConnectionDeviceId = activeConnectionDeviceId;
    this.agentInstrument = agentInstrument;
    this.dialledNumber = dialledNumber;
    this.callData = callData;
    this.numNamedVars = numNamedVars;
  }
  
  /**
   * The fixed part is written in this order: a new id, the constant 1, both call IDs and both
   * device types. Then come six zero shorts, two false booleans, numNamedVars and a zero short.
   * After that the three tagged strings and the call data are written.
   */
  public boolean pack() throws BufferOverflowException {
    super.pack();
    setUInt(getNextId());
    setUInt(1L);
    setUInt(this.heldCallId);
    setUInt(this.activeCallId);
    setUShort(this.heldConnectionDeviceType);
    setUShort(this.activeConnectionDeviceType);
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
    setString(50, this.activeConnectionDeviceId);
    setString(6, this.agentInstrument);
    setString(11, this.dialledNumber);
    // When callData is null, only the fixed fields and the three tagged strings are sent.
    if (this.callData != null)
      for (Iterator itr = this.callData.iterator(); itr.hasNext(); ) {
        String nameValuePair = (String)itr.next();
        // Each element goes to NameValuePair with an empty second argument, and its getName() and
        // getValue() supply the name and value.
        NameValuePair nvp = new NameValuePair(nameValuePair, "");
        String name = nvp.getName();
        String value = nvp.getValue();
        // The matching uses equals, so it is exact. "CallVariable10" does not hit the
        // CallVariable1 branch. Names CallVariable1 to CallVariable10 map to tags 13 to 22 in
        // order; for example, CallVariable4 goes to tag 16.
        if (("CallVariable1").equals(name)) {
          setString(13, value);
          continue;
        } 
        if (("CallVariable2").equals(name)) {
          setString(14, value);
          continue;
        } 
        if (("CallVariable3").equals(name)) {
          setString(15, value);
          continue;
        } 
        if (("CallVariable4").equals(name)) {
          setString(16, value);
          continue;
        } 
        if (("CallVariable5").equals(name)) {
          setString(17, value);
          continue;
        } 
        if (("CallVariable6").equals(name)) {
          setString(18, value);
          continue;
        } 
        if (("CallVariable7").equals(name)) {
          setString(19, value);
          continue;
        } 
        if (("CallVariable8").equals(name)) {
          setString(20, value);
          continue;
        } 
        if (("CallVariable9").equals(name)) {
          setString(21, value);
          continue;
        } 
        if (("CallVariable10").equals(name)) {
          setString(22, value);
          continue;
        } 
        // Any name other than the ten call variables is written by setNamedVar under tag 82. Such
        // entries are not counted into numNamedVars here.
        setNamedVar(82, name, value);
      }  
    // compactMessage() runs after all the writes. The return value is false if the packed result
    // is truncated.
    compactMessage();
    return !isTruncated();
  }
}
