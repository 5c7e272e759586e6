/*
 * Builds a request that writes call data onto an existing call. pack() writes the IDs, the
 * named-variable count, the call type and the disposition. It then writes the connection device
 * ID, two empty strings, and one field per call-data entry. Ten CallVariable names and
 * CallWrapupData map to fixed tags; every other name becomes a named variable. It finishes by
 * compacting the buffer and reporting truncation.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;
import java.util.Iterator;
import java.util.List;

public class SetCallDataReq extends UCCXRawMessage
{
  private List callData;
  private long callID;
  private int calledPartyDisposition;
  private int callType;
  /**
   * The empty-string default is always replaced, since the only constructor assigns the argument,
   * which may be null.
   */
  private String connectionDeviceID = "";
  private int numNamedVariables;

  public SetCallDataReq(long callID, String connectionDeviceID, int callType,
                        int calledPartyDisposition, List nameValuePairList, int numNamedVariables)
  {
    super(26);
    this.callID = callID;
    this.connectionDeviceID = connectionDeviceID;
    this.callType = callType;
    this.calledPartyDisposition = calledPartyDisposition;
    this.callData = nameValuePairList;
    this.numNamedVariables = numNamedVariables;
  }

  @Override
  public boolean pack() throws BufferOverflowException
  {
    super.pack();
    setUInt(getNextId());
    setUInt(1L);
    // In this request a fixed 1 comes before the call ID, unlike the other requests, which write
    // the call ID right after the two 32-bit header values.
    setUShort(1);
    setUInt(this.callID);
    setUShort(this.numNamedVariables);
    setUShort(0);
    setUShort(this.callType);
    setUShort(this.calledPartyDisposition);
    setUInt(0L);
    setUInt(1L);
    setString(25, this.connectionDeviceID);
    // Tags 8 and 12 are always sent with empty values.
    setString(8, "");
    setString(12, "");

    // This loop has no null check, so nameValuePairList must be non-null; null throws
    // NullPointerException after the header is already written.
    Iterator itr = this.callData.iterator();
    while (itr.hasNext())
    {
      String nameValuePair = (String)itr.next();
      NameValuePair nvp = new NameValuePair(nameValuePair, "");
      String name = nvp.getName();
      String value = nvp.getValue();
      // CallVariable1 to CallVariable10 and CallWrapupData have fixed fields; other names go as named variables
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
      } else if ("CallWrapupData".equals(name))
        setString(46, value);
      else
        setNamedVar(82, name, value);
    }
    // Compacts and then returns false if the content was truncated.
    compactMessage();
    return !isTruncated();
  }
}
