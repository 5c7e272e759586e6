/*
 * Builds a request to place a new call to a dialed number from an agent instrument, with optional
 * call data. pack() writes the header, six zero shorts, two false flags and the named-variable
 * count. It then writes the instrument and the dialed number, followed by each call-data entry,
 * either as a fixed tagged field or as a named variable. Finally it compacts the buffer and
 * reports whether everything fit.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;
import java.util.Iterator;
import java.util.List;

public class MakeCallReq extends UCCXRawMessage
{
  private String dialedNumber;
  private String agentInstrument;
  private List callData;
  private int numNamedVars;

  /**
   * callData may be null; numNamedVars is sent as given and is not derived from callData.
   */
  public MakeCallReq(String dialedNumber, String agentInstrument, List callData, int numNamedVars)
  {
    super(56);
    this.dialedNumber = dialedNumber;
    this.agentInstrument = agentInstrument;
    this.callData = callData;
    this.numNamedVars = numNamedVars;
  }

  @Override
  public boolean pack() throws BufferOverflowException
  {
    super.pack();
    setUInt(getNextId());
    setUInt(1L);
    setUShort(0);
    setUShort(0);
    setUShort(0);
    setUShort(0);
    setUShort(0);
    setUShort(0);
    setBool(false);
    setBool(false);
    // Written as an unsigned short, whereas ConsultCallReq writes the same count with setShort.
    setUShort(this.numNamedVars);
    setUShort(0);
    setString(6, this.agentInstrument);
    setString(11, this.dialedNumber);
    // A null list skips call-data encoding, and the message ends after the dialed number.
    if (this.callData != null)
    {
      Iterator itr = this.callData.iterator();
      while (itr.hasNext()) {
        // List elements must be Strings; any other type throws ClassCastException in the middle of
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
    // Compacts before checking truncation, so the returned flag is true only when the compacted
    // content is complete.
    compactMessage();
    return !isTruncated();
  }
}
