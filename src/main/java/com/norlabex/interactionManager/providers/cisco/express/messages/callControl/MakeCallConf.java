/*
 * Decodes a make-call confirmation into a new call ID, a device type and an optional device ID,
 * which log() formats. unpack() fills the fields that the getters return.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class MakeCallConf extends UCCXRawMessage
{
  private long newCallID;
  private int newConnectionDeviceType;
  private String newConnectionDeviceID;

  public MakeCallConf(byte[] message)
  {
    super(message);
  }

  @Override
  public void unpack()
  {
    int fieldTypeID;
    // The leading field is consumed through the base unpack() rather than a bare skip, so whatever
    // that reads must end where the new call ID begins.
    super.unpack();
    this.newCallID = parseUInt();
    this.newConnectionDeviceType = parseUShort();
    // Two 16-bit values are consumed without being kept.
    parseUShort();
    parseUShort();
    fieldTypeID = parseUChar();
    // The device ID is set only when the tag is 47; with any other tag it stays null.
    if (fieldTypeID == 47)
      this.newConnectionDeviceID = parseString();
  }

  public long getNewCallID()
  {
    return this.newCallID;
  }

  public int getNewConnectionDeviceType()
  {
    return this.newConnectionDeviceType;
  }

  public String getNewConnectionDeviceID()
  {
    return this.newConnectionDeviceID;
  }

  @Override
  public String log()
  {
    String logMsg = "**MAKE_CALL_CONF**";
    logMsg = logMsg + '\n';
    logMsg = logMsg + "NewCallID: ";
    logMsg = logMsg + this.newCallID;
    logMsg = logMsg + '\n';
    logMsg = logMsg + "NewConnectionDeviceType: ";
    logMsg = logMsg + this.newConnectionDeviceType;
    logMsg = logMsg + '\n';
    logMsg = logMsg + "NewConnectionDeviceID: ";
    logMsg = logMsg + this.newConnectionDeviceID;
    logMsg = logMsg + '\n';
    return logMsg;
  }
}
